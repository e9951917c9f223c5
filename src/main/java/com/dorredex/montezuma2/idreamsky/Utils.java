package com.dorredex.montezuma2.idreamsky;

/**
 * hexToBytes would decode the hidden licence values of the string tables. No decoder is written
 * for them: it refuses every value, and each caller catches that as a failed check.
 */
public class Utils {

	public static byte[] hexToBytes(String hex, int xorParam, boolean readUTF) {
		throw new UnsupportedOperationException("hidden values are not decoded");
	}
}
