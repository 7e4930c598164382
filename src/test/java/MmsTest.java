/*
 * Runs the shared MMS jobs over the plain MMS link. Each hook maps to the MMS entry points of
 * ComFun and to MmsClient.
 */
import message.mms.MmsDELIVER;
import message.mms.MmsSUBMIT;
import message.mms.MmsSUBMIT_RESP;

import org.junit.BeforeClass;

import common.ComFun;
import common.MmsClient;
import common.mms.MmsPowerFlag;

/** Jobs 6 and 7 through MmsClient and ComFun against the gateway stand-in. */
public class MmsTest extends MmsLinkJobs {

	@BeforeClass
	public static void startLink() throws Exception {
		new MmsClient().start();
		// Every test needs the bound link, so the class waits here until the connection flag reads
		// 0.
		mustAwait("MMS link up", () -> MmsPowerFlag.getInstance().getConnFlag() == 0 ? true : null);
	}

	MmsSUBMIT newSubmit() {
		return new MmsSUBMIT();
	}

	String send(MmsSUBMIT mt) {
		// Returns the sendId that the matching response carries.
		return ComFun.sendMMS(mt);
	}

	MmsSUBMIT_RESP resp() {
		return ComFun.getMmsSUBMIT_RESP();
	}

	MmsDELIVER mms() {
		return ComFun.getMMS();
	}

	void pause() {
		new MmsClient().pause();
	}

	void start() {
		new MmsClient().start();
	}

	boolean up() {
		return MmsPowerFlag.getInstance().getConnFlag() == 0;
	}
}
