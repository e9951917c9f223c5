package com.dorredex.montezuma2.idreamsky;

import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The data assets made from tools/*.txt: one bad record in t0 or translate (no value after its
 * colon) makes StringManager throw and drops the rest of the file, and stage.d must hold every
 * GameData.var index with usable font indices.
 */
public class DataTest {

	private static final String ASSETS = "src/main/assets/";

	@Test
	public void everyStringRecordHasAKeyAndAValue() throws Exception {
		for (String name : new String[] { "translate", "t0" }) {
			try (DataInputStream in = new DataInputStream(new FileInputStream(ASSETS + name))) {
				for (;;) {
					String s;
					try {
						s = in.readUTF();
					} catch (EOFException end) {
						break;
					}
					int colon = s.indexOf(':');
					assertTrue(name + ": \"" + s + "\"", colon > 0 && s.length() > colon + 2
							&& s.charAt(colon + 1) == ' ');
				}
			}
		}
	}

	@Test
	public void stageHoldsEveryIndexAndFontsThatDrawText() throws Exception {
		ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(Paths.get(ASSETS + "stage.d")))
				.order(ByteOrder.LITTLE_ENDIAN);
		int n = b.getInt();
		assertTrue("count " + n, n >= 109 && b.remaining() == 4 * n);
		for (int i : new int[] { 5, 8, 16, 17, 18, 19, 42, 59, 61, 62, 66, 88, 106 }) {
			int font = b.getInt(4 + 4 * i);
			assertTrue("var " + i + " font " + font, font >= 0 && font <= 5 && font != 2);
		}
		assertTrue("480x320 touch", b.getInt(4 + 4 * 68) == 480 && b.getInt(4 + 4 * 69) == 320
				&& b.getInt(4 + 4 * 70) == 1);
	}
}
