import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import common.Config;

/** Starts the gateway stand-in (stubs/GatewayStub.java) on the ports of the test thirdparty.properties. */
public abstract class GatewayTest {
	/**
	 * One gateway is shared by every test of a class. It is started before the first test and
	 * closed after the last, so flags a test sets stay set for the next test.
	 */
	protected static GatewayStub gateway;

	@BeforeClass
	public static void startGateway() throws Exception {
		Properties p = new Properties();
		// The test properties must be on the class path; otherwise load gets null and throws.
		try (InputStream in = GatewayTest.class.getResourceAsStream("/thirdparty.properties")) {
			p.load(in);
		}
		gateway = new GatewayStub(p);
		gateway.start();
	}

	@AfterClass
	public static void stopGateway() throws Exception {
		gateway.close();
	}

	/** calls `poll` until it answers something other than null, for at most `millis` */
	protected static <T> T await(long millis, Callable<T> poll) throws Exception {
		long end = System.currentTimeMillis() + millis;
		T found;
		// Polls at least once, then every 50 ms. On timeout it returns null, which callers must
		// check.
		while ((found = poll.call()) == null && System.currentTimeMillis() < end)
			Thread.sleep(50);
		return found;
	}

	/** the first thing `next` answers within `millis` that is `wanted` (what is not wanted is dropped) */
	protected static <T> T first(long millis, Callable<T> next, Predicate<T> wanted) throws Exception {
		return await(millis, () -> {
			// Drains `next` until it answers null. Each unwanted item is consumed and lost to
			// later callers.
			for (T t; (t = next.call()) != null;)
				if (wanted.test(t))
					return t;
			return null;
		});
	}

	protected static <T> T mustFind(Callable<T> next, Predicate<T> wanted) throws Exception {
		T found = first(15000, next, wanted);
		assertNotNull("nothing wanted came", found);
		return found;
	}

	protected static <T> T mustAwait(String what, Callable<T> poll) throws Exception {
		T found = await(15000, poll);
		assertNotNull(what, found);
		return found;
	}

	/**
	 * Job 1 on the link of `kind`, paused and started again: against a gateway host that does not resolve, its tries
	 * to connect leave no file open; against a gateway that refuses its BIND and leaves the connection open, it
	 * binds again; then it is up as before.
	 */
	protected static void linkTriesAgain(String kind, Runnable pause, Runnable start, Callable<Boolean> up) throws Exception {
		Config config = Config.getInstance();
		String ip = config.getSERVER_IP();
		config.setSERVER_IP("no-such-host.invalid");
		pause.run();
		Thread.sleep(3000); // the link's threads end
		// Counts open descriptors through /proc/self/fd, which exists only on Linux.
		int files = new File("/proc/self/fd").list().length;
		start.run();
		Thread.sleep(5000); // a try every default_reConn
		// Allows one extra descriptor, for a try still under way.
		assertTrue("files left open by tries to connect", new File("/proc/self/fd").list().length - files <= 1);
		// The host is restored before the bind part, which needs a real connection.
		config.setSERVER_IP(ip);

		String bind = kind.toUpperCase() + " BIND user=";
		// Accepted binds so far, so that exactly one more can be expected below.
		int accepted = gateway.printed(bind, "accepted").size();
		gateway.refuseBinds = true;
		pause.run();
		Thread.sleep(3000);
		start.run();
		// Two refusals show the link binds again on its own. refuseBinds must be cleared only
		// after that, or the bind is accepted first.
		assertTrue(gateway.await(2, 10000, bind, "refused").size() >= 2);
		gateway.refuseBinds = false;
		assertEquals(accepted + 1, gateway.await(accepted + 1, 10000, bind, "accepted").size());
		mustAwait("link up again", () -> up.call() ? true : null);
	}
}
