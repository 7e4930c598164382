/*
 * Runs the shared MMS jobs over the MMS (SMIL) link. Each hook maps to the SMIL entry points of
 * ComFun and to MmsSmilClient.
 */
import message.mms.MmsDELIVER;
import message.mms.MmsSUBMIT;
import message.mms.MmsSUBMIT_RESP;
import message.mmssmil.MmsSmilSUBMIT;

import org.junit.BeforeClass;

import common.ComFun;
import common.MmsSmilClient;
import common.mmssmil.MmsSmilPowerFlag;

/** Job 8 through MmsSmilClient and ComFun against the gateway stand-in. */
public class MmsSmilTest extends MmsLinkJobs {

	@BeforeClass
	public static void startLink() throws Exception {
		// Brings the link up once for the whole class; each test then reuses it.
		new MmsSmilClient().start();
		// A connection flag of 0 is taken as the link being up.
		mustAwait("MMS (SMIL) link up", () -> MmsSmilPowerFlag.getInstance().getConnFlag() == 0 ? true : null);
	}

	MmsSUBMIT newSubmit() {
		return new MmsSmilSUBMIT();
	}

	String send(MmsSUBMIT mt) {
		// The cast holds because newSubmit always returns an MmsSmilSUBMIT.
		return ComFun.sendMmsSmil((MmsSmilSUBMIT) mt);
	}

	MmsSUBMIT_RESP resp() {
		return ComFun.getMmsSmilSUBMIT_RESP();
	}

	MmsDELIVER mms() {
		return ComFun.getSmilMMS();
	}

	void pause() {
		new MmsSmilClient().pause();
	}

	void start() {
		new MmsSmilClient().start();
	}

	boolean up() {
		return MmsSmilPowerFlag.getInstance().getConnFlag() == 0;
	}
}
