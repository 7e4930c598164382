/*
 * Checks that a refused BIND keeps the SMS link down: the client tries again, and sends fail while
 * it is down.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import message.sms.SUBMIT;

import org.junit.Test;

import common.ComFun;
import common.SmsClient;

/** Job 1: a wrong password leaves the SMS link down. */
public class SmsBindRefusedTest extends GatewayTest {

	@Test
	public void wrongPasswordLeavesTheLinkDown() throws Exception {
		SmsClient client = new SmsClient();
		client.setPASSWD("wrong");
		client.start();
		// Two or more refusals show the client retrying rather than giving up after one.
		assertTrue(gateway.await(2, 10000, "SMS BIND user=smsuser refused").size() >= 2);
		SUBMIT mt = new SUBMIT();
		mt.setMsgContent("hello");
		// "2" is the answer while the link is not up.
		assertEquals("2", ComFun.sendSMS(mt));
		client.pause();
	}
}
