/*
 * Runs the WAP Push jobs. It sends a push and checks both the gateway's decoded line and the
 * response. It checks DELIVERs on the WAP link, the reconnect behaviour and resending. The link is
 * started once for the class and shared by all tests.
 */
import static org.junit.Assert.assertEquals;


import message.wappush.WapPushDELIVER;
import message.wappush.WapPushSUBMIT;
import message.wappush.WapPushSUBMIT_RESP;

import org.junit.BeforeClass;
import org.junit.Test;

import common.ComFun;
import common.WapPushClient;
import common.wappush.WapPushPowerFlag;

/** Job 9 through WapPushClient and ComFun against the gateway stand-in. */
public class WapPushTest extends GatewayTest {

	@BeforeClass
	public static void startLink() throws Exception {
		new WapPushClient().start();
		mustAwait("WAP Push link up", () -> WapPushPowerFlag.getInstance().getConnFlag() == 0 ? true : null);
	}

	/**
	 * Fills only the numbers, URL and text; other fields keep their defaults.
	 */
	static WapPushSUBMIT push(String url, String text) {
		WapPushSUBMIT mt = new WapPushSUBMIT();
		mt.setSrc_id("10657001");
		mt.setDest_terminal_Id("13900000001");
		mt.setURL_Content(url);
		mt.setMsg_Content(text);
		return mt;
	}

	@Test
	public void wapPushGoesOutAndIsAnswered() throws Exception {
		String sendId = ComFun.sendWapPush(push("http://wap.example/news", "WAP推送"));
		assertEquals(1, gateway.await(1, 10000, "WAP PUSH", "src=10657001 dest=13900000001",
				"url=http://wap.example/news text=WAP推送").size());
		// The response is matched by sendId and echoes the destination, URL and text.
		WapPushSUBMIT_RESP resp = mustFind(ComFun::getWapPushSUBMIT_RESP, r -> sendId.equals(r.getSendId()));
		assertEquals("13900000001", resp.getDest_terminal_Id());
		assertEquals("http://wap.example/news", resp.getURL_Content());
		assertEquals("WAP推送", resp.getMsg_Content());

		assertEquals("1", ComFun.sendWapPush(push("http://wap.example/" + new String(new char[120]).replace('\0', 'u'), "twenty-one characters")));
	}

	@Test
	public void deliverOnTheWapPushLinkComesBack() throws Exception {
		// A DELIVER on the WAP link reaches the client as a WapPushDELIVER read through
		// getWapPush.
		gateway.deliverSms(GatewayStub.WAP, "13900000006", "10657001", "wap link mo", 0);
		WapPushDELIVER mo = mustFind(ComFun::getWapPush, d -> "13900000006".equals(d.getSrcID()));
		assertEquals("wap link mo", mo.getMsgContent());

		// Checks that the client rebuilds a frame whose body arrives 200 ms after its header.
		gateway.splitBodies = true; // one that comes in two TCP segments
		gateway.deliverSms(GatewayStub.WAP, "13900000008", "10657001", "in two segments", 0);
		gateway.splitBodies = false;
		assertEquals("in two segments", mustFind(ComFun::getWapPush, d -> "13900000008".equals(d.getSrcID())).getMsgContent());
	}

	@Test
	public void linkTriesAgainWhenItCannotConnectOrBind() throws Exception {
		WapPushClient client = new WapPushClient();
		// The link counts as up when its flag reads 0.
		linkTriesAgain(GatewayStub.WAP, client::pause, client::start, () -> WapPushPowerFlag.getInstance().getConnFlag() == 0);
	}

	@Test
	public void unansweredWapPushIsSentAgainWithItsSendId() throws Exception {
		gateway.answerSubmits = false;
		String sendId = ComFun.sendWapPush(push("http://wap.example/again", "again"));
		// The second word of "WAP seq=N left without response" is "seq=N".
		String seq = gateway.await(1, 10000, "WAP seq=", "left without response").get(0).split(" ")[1];
		gateway.answerSubmits = true;
		// Two PUSH lines with the same seqno: the first try and the resend; the trailing space
		// keeps "seq=1" from matching "seq=12".
		assertEquals(2, gateway.await(2, 10000, "WAP PUSH " + seq + " ", "url=http://wap.example/again").size());
		assertEquals("again", mustFind(ComFun::getWapPushSUBMIT_RESP, r -> sendId.equals(r.getSendId())).getMsg_Content());
	}
}
