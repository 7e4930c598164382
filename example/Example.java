/*
 * Drives all four client links end to end. It starts each link and waits briefly on their
 * connection flags. It then submits two SMS, one plain MMS, one SMIL MMS and one WAP Push through
 * ComFun's send methods. Finally it drains every ComFun receive getter in a timed loop, printing
 * responses, deliveries and reports, before stopping the links by flag and ending the JVM.
 */
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import message.mms.MmsDELIVER;
import message.mms.MmsSUBMIT;
import message.mms.MmsSUBMIT_RESP;
import message.mmssmil.MmsSmilSUBMIT;
import message.sms.DELIVER;
import message.sms.SUBMIT;
import message.sms.SUBMIT_RESP;
import message.wappush.WapPushDELIVER;
import message.wappush.WapPushSUBMIT;
import message.wappush.WapPushSUBMIT_RESP;

import common.ComFun;
import common.MmsClient;
import common.MmsSmilClient;
import common.SmsClient;
import common.WapPushClient;
import common.mms.MmsPowerFlag;
import common.mmssmil.MmsSmilPowerFlag;
import common.sms.PowerFlag;
import common.wappush.WapPushPowerFlag;

/**
 * The application's part, against the gateway (or its stand-in, stubs/GatewayStub.java):
 * starts the four links, sends one of each message, then polls ComFun for what comes back.
 * Argument: how many seconds to poll (default 30); received MMS files go to ./received.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		int seconds = args.length > 0 ? Integer.parseInt(args[0]) : 30;
		SmsClient sms = new SmsClient();
		MmsClient mms = new MmsClient();
		MmsSmilClient smil = new MmsSmilClient();
		WapPushClient wap = new WapPushClient();
		sms.start();
		mms.start();
		smil.start();
		wap.start();
		// Waits in 100 ms steps while the four connection flags sum above zero, but gives up after
		// 150 steps (about 15 s) and sends either way.
		for (int i = 0; i < 150 && PowerFlag.getInstance().getConnFlag() + MmsPowerFlag.getInstance().getConnFlag()
				+ MmsSmilPowerFlag.getInstance().getConnFlag() + WapPushPowerFlag.getInstance().getConnFlag() > 0; i++)
			Thread.sleep(100);

		SUBMIT shortSms = new SUBMIT();
		shortSms.setSrcID("10657001");
		shortSms.setDestID("13900000001");
		shortSms.setMsgContent("Hello from Back end");
		System.out.println("sendSMS short -> " + ComFun.sendSMS(shortSms));
		SUBMIT longSms = new SUBMIT();
		longSms.setSrcID("10657001");
		longSms.setDestID("13900000001");
		// A String of 12 NUL chars, with every NUL replaced by the phrase, yields the phrase 12
		// times, so this body is far longer than the short one.
		longSms.setMsgContent(new String(new char[12]).replace("\0", "这是一条较长的中文短信，") + "完。");
		System.out.println("sendSMS long  -> " + ComFun.sendSMS(longSms));

		File dir = Files.createTempDirectory("example").toFile();
		File picture = new File(dir, "picture.jpg"), text = new File(dir, "text.txt");
		// A fresh TYPE_INT_RGB image has all pixels zero, so this writes a small black 32x32 JPEG
		// as the picture part.
		ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		// The text part is stored as GBK bytes rather than in the platform default encoding.
		Files.write(text.toPath(), "彩信的文字".getBytes("GBK"));
		MmsSUBMIT mt = new MmsSUBMIT();
		MmsSmilSUBMIT smilMt = new MmsSmilSUBMIT();
		// Both messages get the same picture and text; smilMt fits in this array because
		// MmsSmilSUBMIT is an MmsSUBMIT.
		for (MmsSUBMIT m : new MmsSUBMIT[] { mt, smilMt }) {
			m.setSenderAddress("10657001");
			m.setTo("13900000001");
			m.setSubject("Example MMS");
			m.addFile(picture.getPath(), text.getPath(), "", "5000ms");
		}
		System.out.println("sendMMS       -> " + ComFun.sendMMS(mt));
		System.out.println("sendMmsSmil   -> " + ComFun.sendMmsSmil(smilMt));

		WapPushSUBMIT push = new WapPushSUBMIT();
		push.setSrc_id("10657001");
		push.setDest_terminal_Id("13900000001");
		push.setURL_Content("http://wap.example/news");
		push.setMsg_Content("Today's news");
		System.out.println("sendWapPush   -> " + ComFun.sendWapPush(push));

		System.out.println("polling for " + seconds + " s (type a delivery into the gateway stand-in now)");
		// The deadline multiplies by 1000L, so seconds is widened to long first and a large
		// argument cannot overflow int.
		for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end;) {
			SUBMIT_RESP r = ComFun.getSubmitResp();
			DELIVER d = ComFun.getSMS();
			MmsSUBMIT_RESP mr = ComFun.getMmsSUBMIT_RESP(), sr = ComFun.getMmsSmilSUBMIT_RESP();
			MmsDELIVER md = ComFun.getMMS(), sd = ComFun.getSmilMMS();
			WapPushSUBMIT_RESP wr = ComFun.getWapPushSUBMIT_RESP();
			WapPushDELIVER wd = ComFun.getWapPush();
			if (r != null)
				System.out.println("SMS response  sendId=" + r.getSendId() + " to=" + r.getDestID() + " text=" + r.getMsgContent());
			if (d != null)
				System.out.println((d.getMsgFlag() == 1 ? "SMS report    " + d.getReserve() + " id=" : "SMS received  from="
						+ d.getSrcID() + " text=") + d.getMsgContent());
			// The label comes from reference identity: m == mr tells the plain MMS response apart
			// from the SMIL one.
			for (MmsSUBMIT_RESP m : new MmsSUBMIT_RESP[] { mr, sr })
				if (m != null)
					System.out.println((m == mr ? "MMS" : "MMS (SMIL)") + " response sendId=" + m.getSendId() + " subject=" + m.getSubject());
			for (MmsDELIVER m : new MmsDELIVER[] { md, sd })
				if (m != null)
					System.out.println((m == md ? "MMS" : "MMS (SMIL)") + " received from=" + m.getSenderAddress() + " subject="
							+ m.getSubject() + " files written to ./received: " + m.getFile("received"));
			if (wr != null)
				System.out.println("WAP Push response sendId=" + wr.getSendId() + " url=" + wr.getURL_Content());
			if (wd != null)
				System.out.println("WAP Push link received from=" + wd.getSrcID() + " text=" + wd.getMsgContent());
			// Sleeps only on a pass where all eight getters returned null, so a burst of traffic
			// is drained without pauses.
			if (r == null && d == null && mr == null && sr == null && md == null && sd == null && wr == null && wd == null)
				Thread.sleep(200);
		}
		// stop only changes each link's flag, and System.exit then ends the process even if link
		// threads are still running.
		sms.stop();
		mms.stop();
		smil.stop();
		wap.stop();
		System.exit(0);
	}
}
