/*
 * Runs the MMS jobs once for each MMS link. A concrete subclass supplies the link through the
 * abstract hooks: how to build and send a submission, poll responses and incoming MMS, and pause,
 * start and check the link. Each test drives the client through those hooks and checks the lines
 * GatewayStub printed. It also checks what comes back to the client.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import message.mms.MmsDELIVER;
import message.mms.MmsSUBMIT;
import message.mms.MmsSUBMIT_RESP;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Jobs 6 to 8, the same for the MMS link (MmsTest) and the MMS (SMIL) link (MmsSmilTest). */
public abstract class MmsLinkJobs extends GatewayTest {
	/**
	 * Gives each test a new directory for the attachment files, deleted after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Must return the submission type that send accepts.
	 */
	abstract MmsSUBMIT newSubmit();

	/**
	 * Returns the sendId, or a short result code such as "1" when the submission is refused.
	 */
	abstract String send(MmsSUBMIT mt);

	abstract MmsSUBMIT_RESP resp();

	abstract MmsDELIVER mms();

	abstract void pause();

	abstract void start();

	abstract boolean up();

	/**
	 * Set only by makeFiles, which a test must call before using them.
	 */
	File picture, text;

	File file(String name, byte[] content) throws Exception {
		File f = folder.newFile(name);
		Files.write(f.toPath(), content);
		return f;
	}

	void makeFiles() throws Exception {
		byte[] jpg = new byte[3000];
		// The fixed seed gives the same 3000 bytes on every run.
		new Random(7).nextBytes(jpg);
		picture = file("photo.jpg", jpg);
		// Four Chinese characters in GBK take two bytes each, hence ".txt length=8" below.
		text = file("note.txt", "彩信正文".getBytes("GBK"));
	}

	@Test
	public void mmsGoesOutWithItsSmilAndFiles() throws Exception {
		makeFiles();
		MmsSUBMIT mt = newSubmit();
		mt.setTo("13900000001");
		mt.setSenderAddress("10657001");
		mt.setSubject("Hello MMS");
		// The picture path goes in the first argument and the text path in the second; "5000ms"
		// becomes the SMIL par duration.
		mt.addFile(picture.getPath(), "", "", "5000ms");
		mt.addFile("", text.getPath(), "", "5000ms");
		String sendId = send(mt);

		// Three attachments: the two files plus the SMIL the client builds for them.
		assertEquals(1, gateway.await(1, 10000, "MMS SUBMIT", "from=10657001 to=13900000001 subject=Hello MMS attachments=3").size());
		assertEquals(1, gateway.await(1, 5000, ".jpg length=3000").size());
		assertEquals(1, gateway.await(1, 5000, ".txt length=8").size());
		List<String> smil = gateway.await(1, 5000, ".smil length=", "<img src=", "<text src=");
		assertEquals(1, smil.size());
		assertTrue(smil.get(0), smil.get(0).contains("<par dur=\"5000ms\">"));

		MmsSUBMIT_RESP resp = mustFind(this::resp, r -> sendId.equals(r.getSendId()));
		assertEquals("10657001", resp.getFromaddr());
		assertEquals("13900000001", resp.getTo());
		assertEquals("Hello MMS", resp.getSubject());

		MmsSUBMIT tooLong = newSubmit();
		tooLong.setSubject(new String(new char[121]).replace('\0', 's'));
		// A 121-character subject, one more than the 120-byte field the gateway reads, is expected
		// to answer "1".
		assertEquals("1", send(tooLong));

		// A 100 KB attachment must make addFile throw.
		File big = file("big.jpg", new byte[100 * 1024]); // MAX_SIZE KB
		assertThrows(Exception.class, () -> newSubmit().addFile(big.getPath(), "", "", "5000ms"));
	}

	@Test
	public void mmsDeliverComesBackWithItsFiles() throws Exception {
		makeFiles();
		gateway.deliverMms("13900000005", "10657001", "MO MMS", picture, text);
		MmsDELIVER mms = mustFind(this::mms, m -> "13900000005".equals(m.getSenderAddress()));
		assertEquals("10657001", mms.getTo());
		assertEquals("MO MMS", mms.getSubject());

		File dir = folder.newFolder("in");
		// Writes the received attachments into dir under their original names.
		assertTrue(mms.getFile(dir.getPath()));
		assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(new File(dir, "photo.jpg").toPath()));
		assertArrayEquals(Files.readAllBytes(text.toPath()), Files.readAllBytes(new File(dir, "note.txt").toPath()));
	}

	@Test
	public void linkTriesAgainWhenItCannotConnectOrBind() throws Exception {
		linkTriesAgain(GatewayStub.MMS, this::pause, this::start, this::up);
	}

	@Test
	public void unansweredMmsIsSentAgainWithItsSendId() throws Exception {
		gateway.answerSubmits = false;
		MmsSUBMIT mt = newSubmit();
		mt.setTo("13900000001");
		mt.setSubject("Again");
		String sendId = send(mt);
		// The second word of "MMS seq=N left without response" is "seq=N".
		String seq = gateway.await(1, 10000, "MMS seq=", "left without response").get(0).split(" ")[1];
		gateway.answerSubmits = true;
		// The trailing space stops "seq=1" from also matching "seq=12"; two lines mean the first
		// try and the resend used the same seqno.
		assertEquals(2, gateway.await(2, 10000, "MMS SUBMIT " + seq + " ", "subject=Again").size());
		assertEquals("Again", mustFind(this::resp, r -> sendId.equals(r.getSendId())).getSubject());
	}
}
