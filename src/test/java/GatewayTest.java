import static org.junit.Assert.assertNotNull;

import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Starts the gateway stand-in (stubs/GatewayStub.java) on the ports of the test thirdparty.properties. */
public abstract class GatewayTest {
	protected static GatewayStub gateway;

	@BeforeClass
	public static void startGateway() throws Exception {
		Properties p = new Properties();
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
		while ((found = poll.call()) == null && System.currentTimeMillis() < end)
			Thread.sleep(50);
		return found;
	}

	/** the first thing `next` answers within `millis` that is `wanted` (what is not wanted is dropped) */
	protected static <T> T first(long millis, Callable<T> next, Predicate<T> wanted) throws Exception {
		return await(millis, () -> {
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
}
