/*
 * Runs the SMS jobs through ComFun on one link that is shared by every test. The gateway is
 * started once for the class. Each test sends or injects messages and matches GatewayStub's
 * printed lines. It also polls ComFun for responses and DELIVERs, filtered by number or sendId.
 * Tests that change gateway flags or Config set them back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import message.sms.DELIVER;
import message.sms.SUBMIT;
import message.sms.SUBMIT_RESP;

import org.junit.BeforeClass;
import org.junit.Test;

import common.ComFun;
import common.Config;
import common.SmsClient;
import common.sms.PowerFlag;

/** Jobs 2 to 5 and 10 through SmsClient and ComFun against the gateway stand-in. */
public class SmsTest extends GatewayTest {
	/**
	 * Eight characters times 19 plus one gives 153; at 67 UCS-2 characters per part that is
	 * ceil(153/67) = 3 parts.
	 */
	static final String LONG_TEXT = repeat("长短信分段测试。", 19) + "完"; // 153 characters: three UCS-2 parts

	@BeforeClass
	public static void startLink() throws Exception {
		new SmsClient().start();
		mustAwait("SMS link up", () -> PowerFlag.getInstance().getConnFlag() == 0 ? true : null);
	}

	static String repeat(String s, int n) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++)
			b.append(s);
		return b.toString();
	}

	static SUBMIT sms(String text) {
		SUBMIT mt = new SUBMIT();
		mt.setSrcID("10657001");
		mt.setDestID("13900000001");
		mt.setMsgContent(text);
		return mt;
	}

	static SUBMIT_RESP respFor(String sendId) throws Exception {
		// Drops responses for other sends until this sendId turns up, or fails after 15 s.
		return mustFind(ComFun::getSubmitResp, r -> sendId.equals(r.getSendId()));
	}

	/** the next DELIVER from `src` that is (report) or is not (MO) a status report */
	static DELIVER deliverFrom(String src, boolean report, long millis) throws Exception {
		// A message flag of 1 marks a status report, so one predicate serves for both reports and
		// MO messages.
		return first(millis, ComFun::getSMS, d -> src.equals(d.getSrcID()) && (d.getMsgFlag() == 1) == report);
	}

	@Test
	public void shortSmsIsSentAnsweredAndReported() throws Exception {
		SUBMIT ascii = sms("Hello gateway");
		ascii.setLinkID("LINK42");
		String asciiId = ComFun.sendSMS(ascii);
		String chineseId = ComFun.sendSMS(sms("你好，网关！"));
		// A sendId rather than a short result code.
		assertTrue(asciiId, asciiId.length() > 14);

		// 363 is the gateway's count of header plus body for one SUBMIT; ASCII goes as format 0
		// and short Chinese as format 15.
		assertEquals(1, gateway.await(1, 10000, "bytes=363", "fmt=0 pk=1/1", "linkID=LINK42", "text=Hello gateway").size());
		assertEquals(1, gateway.await(1, 10000, "fmt=15 pk=1/1", "text=你好，网关！").size());

		SUBMIT_RESP resp = respFor(asciiId);
		assertEquals("10657001", resp.getSrcID());
		assertEquals("13900000001", resp.getDestID());
		assertEquals("Hello gateway", resp.getMsgContent());
		assertEquals("你好，网关！", respFor(chineseId).getMsgContent());

		// The report comes back with the destination number as its source.
		DELIVER report = deliverFrom("13900000001", true, 10000);
		assertEquals("DELIVRD", report.getReserve());
		assertEquals(0, report.getReportState());
	}

	@Test
	public void longSmsGoesInUcs2PartsWithOneSendId() throws Exception {
		SUBMIT mt = sms(LONG_TEXT);
		mt.setAppName("app1");
		String sendId = ComFun.sendSMS(mt);
		List<String> parts = gateway.await(3, 10000, "fmt=8", "/3 ref=", "appName=app1");
		assertEquals(parts.toString(), 3, parts.size());
		assertEquals(1, gateway.await(1, 10000, "joined 3 parts", "text=" + LONG_TEXT).size());
		assertEquals(sendId, respFor(sendId).getSendId());

		// 335 times two characters gives 670, which is expected to answer "4".
		assertEquals("4", ComFun.sendSMS(sms(repeat("太长", 335))));
	}

	@Test
	public void moSmsComesBack() throws Exception {
		gateway.deliverSms(GatewayStub.SMS, "13900000002", "10657001", "上行短信", 0);
		DELIVER mo = deliverFrom("13900000002", false, 10000);
		assertEquals("10657001", mo.getDestID());
		assertEquals("上行短信", mo.getMsgContent());

		// Checks that the client reassembles a body split across two reads.
		gateway.splitBodies = true; // one that comes in two TCP segments
		gateway.deliverSms(GatewayStub.SMS, "13900000004", "10657001", "分两段到达", 0);
		gateway.splitBodies = false;
		assertEquals("分两段到达", deliverFrom("13900000004", false, 10000).getMsgContent());
	}

	@Test
	public void longMoSmsIsJoinedOnce() throws Exception {
		gateway.deliverSms(GatewayStub.SMS, "13900000003", "10657001", LONG_TEXT, 0);
		assertEquals(LONG_TEXT, deliverFrom("13900000003", false, 10000).getMsgContent());
		// Nothing more within 6 s shows the three parts were joined into one message, not passed
		// on again.
		assertNull(deliverFrom("13900000003", false, 6000));
	}

	@Test
	public void longMoSmsWithAPartMissingIsJoinedAfterConnLongSmsSleep() throws Exception {
		List<String> expected = new ArrayList<String>();
		// Replacing the first character makes the three texts distinct and makes them sort as 0,
		// 1, 2.
		for (int i = 0; i < 3; i++) { // three from one phone, each without its last part
			String text = i + LONG_TEXT.substring(1);
			gateway.deliverSms(GatewayStub.SMS, "13900000009", "10657001", text, 3);
			// Parts 1 and 2 carry 2 × 67 = 134 characters; the missing part is marked by the
			// appended text.
			expected.add(text.substring(0, 134) + "（短信丢失）");
		}
		List<String> got = new ArrayList<String>();
		// Collects until 8 s pass with nothing more from that number.
		for (DELIVER mo; (mo = deliverFrom("13900000009", false, 8000)) != null;)
			got.add(mo.getMsgContent());
		Collections.sort(got);
		assertEquals(expected, got);
	}

	@Test
	public void unansweredSubmitIsSentAgainAsItFirstWent() throws Exception {
		int before = gateway.printed("left without response").size();
		gateway.answerSubmits = false;
		// 100 Chinese characters make two UCS-2 parts (67 + 33), hence "/2 ref=" below.
		String sendId = ComFun.sendSMS(sms(LONG_TEXT.substring(0, 100)));
		gateway.await(before + 2, 10000, "left without response");
		gateway.answerSubmits = true;
		List<String> again = gateway.await(2, 10000, "/2 ref=", "resend=1");
		assertEquals(again.toString(), 2, again.size());
		for (String line : again) { // each sent again as it first went, and answered before the test ends
			assertEquals(1, gateway.printed(line.replace("resend=1", "resend=0")).size());
			// Extracts "seq=N" to find the report sent for that SUBMIT.
			String seq = line.replaceAll(".*SUBMIT (seq=\\d+) .*", "$1");
			assertEquals(1, gateway.await(1, 10000, "report DELIVRD sent for " + seq + " ").size());
		}
		assertEquals(sendId, respFor(sendId).getSendId());
	}

	@Test
	public void overFluxNumSendsInOneSecondAnswers3() throws Exception {
		boolean over = false;
		// At 400 ms into a second this sleeps 610 ms, landing 10 ms into the next second.
		Thread.sleep(1010 - System.currentTimeMillis() % 1000); // all 25 in the second that starts now
		for (int i = 0; i < 25 && !over; i++)
			over = "3".equals(ComFun.sendSMS(sms("flux " + i)));
		assertTrue(over);
		// Leaves the next test a fresh one-second count.
		Thread.sleep(1100); // the next second starts a new count
	}

	@Test
	public void fullWaitPoolAnswers1() throws Exception {
		// With room for three waiting submissions, three unanswered ones fill it.
		Config.getInstance().setDefault_poolNum("3");
		gateway.answerSubmits = false;
		try {
			int before = gateway.printed("left without response").size();
			for (int i = 0; i < 3; i++)
				ComFun.sendSMS(sms("waiting " + i));
			assertEquals(before + 3, gateway.await(before + 3, 10000, "left without response").size());
			assertEquals("1", ComFun.sendSMS(sms("one too many")));
		} finally {
			gateway.answerSubmits = true;
			// Restores the pool size and answering even if an assertion fails.
			Config.getInstance().setDefault_poolNum("500");
		}
	}
}
