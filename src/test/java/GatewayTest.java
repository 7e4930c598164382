import static org.junit.Assert.assertNotNull;

import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.Callable;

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

	protected static <T> T mustAwait(String what, Callable<T> poll) throws Exception {
		T found = await(15000, poll);
		assertNotNull(what, found);
		return found;
	}
}
