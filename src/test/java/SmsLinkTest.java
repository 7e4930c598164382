/*
 * Brings the SMS link up and checks BIND and ACTIVE_TEST in both directions. It then pauses the
 * link and checks that it is down.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import message.sms.SUBMIT;

import org.junit.Test;

import common.ComFun;
import common.SmsClient;
import common.sms.PowerFlag;

/** Job 1: the SMS link comes up with BIND, keeps ACTIVE_TEST both ways, and pause() takes it down. */
public class SmsLinkTest extends GatewayTest {

	@Test
	public void linkBindsKeepsActiveTestAndPauses() throws Exception {
		SmsClient client = new SmsClient();
		client.start();
		mustAwait("SMS link up", () -> PowerFlag.getInstance().getConnFlag() == 0 ? true : null);
		assertEquals(1, gateway.await(1, 5000, "SMS BIND user=smsuser accepted").size());
		// The client's own ACTIVE_TEST, answered by the gateway.
		assertEquals(1, gateway.await(1, 5000, "SMS ACTIVE_TEST", "answered").size());
		// Now the gateway asks; the client must reply with ACTIVE_TEST_RESP.
		gateway.activeTest(GatewayStub.SMS);
		assertEquals(1, gateway.await(1, 5000, "SMS ACTIVE_TEST_RESP").size());

		client.pause();
		// Flag 1 is taken as down, the opposite of 0 for up.
		mustAwait("SMS link down", () -> PowerFlag.getInstance().getConnFlag() == 1 ? true : null);
		assertEquals("2", ComFun.sendSMS(new SUBMIT()));
		// The gateway logs that the client closed the socket.
		assertFalse(gateway.await(1, 5000, "SMS client closed").isEmpty());
	}
}
