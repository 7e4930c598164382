/*
 * Holds up to MAX_APPENDIX attachment frames. Each frame has three slots, and each slot has a
 * type, length, name and byte content, kept in parallel arrays indexed [frame][slot]. count starts
 * at 0 and is only changed by its setter.
 */
package message.mms;

import common.Config;

public class MmsAppendix {
	/**
	 * Read once when the class loads, so every instance uses the same configured maximum.
	 */
	private static Config config = Config.getInstance();

	private static String MAX_APPENDIX = config.getMAX_APPENDIX();

	public int count;// APPENDIX的数量
	public  String frame[];// 每次Appendix的帧
	
	public int type2[][];
	public int len2[][];
	public String name2[][];
	public byte appBuff2[][][];
	public MmsAppendix(){
		// Integer.parseInt throws NumberFormatException for a value that is not a decimal integer;
		// a value of 5 gives 5 frames of 3 slots each.
		int maxAppendix = Integer.parseInt(MAX_APPENDIX);
		count = 0;
		frame = new String[maxAppendix];
		
		type2 = new int[maxAppendix][3];
		len2 = new int[maxAppendix][3];
		name2 = new String[maxAppendix][3];
		// Only the first two dimensions are allocated, so each slot's byte array stays null until
		// content is stored.
		appBuff2 = new byte[maxAppendix][3][];
	}
	public void setCount(int count) {
		this.count = count;
	}
	public int getCount() {
		return count;
	}
	public String[] getFrame() {
		return frame;
	}
	public void setFrame(String[] frame) {
		this.frame = frame;
	}
	public byte[][][] getAppBuff2() {
		return appBuff2;
	}
	public void setAppBuff2(byte[][][] appBuff2) {
		this.appBuff2 = appBuff2;
	}
	public int[][] getLen2() {
		return len2;
	}
	public void setLen2(int[][] len2) {
		this.len2 = len2;
	}
	public String[][] getName2() {
		return name2;
	}
	public void setName2(String[][] name2) {
		this.name2 = name2;
	}
	public int[][] getType2() {
		return type2;
	}
	public void setType2(int[][] type2) {
		this.type2 = type2;
	}
}
