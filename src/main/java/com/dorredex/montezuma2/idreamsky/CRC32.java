package com.dorredex.montezuma2.idreamsky;

/**
 * CRC-32 of a string, for the ids sent to servers.
 *
 * DEFENCE_SERVER and DEFENCE_SMS_XOR_PARAM are the activation server and the key of the hidden
 * activation values. Nothing in this program supplies them, and no key is made here: they are
 * empty and zero.
 */
public class CRC32 {

	static final byte[][] DEFENCE_SERVER = { {} };

	static final int DEFENCE_SMS_XOR_PARAM = 0;

	public static long calculate(String s) {
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(s.getBytes());
		return crc.getValue();
	}
}
