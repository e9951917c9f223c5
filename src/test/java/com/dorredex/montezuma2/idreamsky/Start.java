package com.dorredex.montezuma2.idreamsky;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the program in its host for start.seconds, taps at the points of start.taps
 * ("ms:x,y;ms:x,y", times from the start) and writes a frame every start.frames ms to
 * target/frames, printing the current screen with each.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		long seconds = Long.parseLong(property("start.seconds", "15"));
		long every = Long.parseLong(property("start.frames", "1000"));
		String[] taps = property("start.taps", "").split(";");
		Host host = new Host();
		long begin = System.currentTimeMillis(), next = 0;
		int tap = 0;
		for (long t = 0; t <= seconds * 1000; t = System.currentTimeMillis() - begin) {
			if (tap < taps.length && taps[tap].contains(":")
					&& t >= Long.parseLong(taps[tap].split(":")[0])) {
				String[] xy = taps[tap++].split(":")[1].split(",");
				System.out.println(t + " ms: tap " + xy[0] + "," + xy[1]);
				host.tap(Integer.parseInt(xy[0].trim()), Integer.parseInt(xy[1].trim()));
			}
			if (t >= next) {
				File file = new File("target/frames", String.format("frame-%05d.png", next));
				host.save(file);
				GameScreen screen = GameView.getCurrent();
				System.out.println(next + " ms: " + file + " "
						+ (screen == null ? "-" : screen.getClass().getSimpleName()));
				next += every;
			}
			host.run(20);
		}
	}

	private static String property(String name, String fallback) {
		String value = System.getProperty(name);
		return value == null || value.isEmpty() || value.startsWith("${") ? fallback : value;
	}
}
