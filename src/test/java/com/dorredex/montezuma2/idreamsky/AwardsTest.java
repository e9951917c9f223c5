package com.dorredex.montezuma2.idreamsky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Awards: the 29 awards in the three tabs with their progress, an award earned in play shown
 * as earned, and the online sync of awards with a registration through the YourCraft stand-in,
 * and its error window.
 */
@RunWith(RobolectricTestRunner.class)
public class AwardsTest {

	/** Atlas colours (tools/lfile.py): locked and earned rows, progress fill and background. */
	static final int GREY = 0x6e6e6e, GREEN = 0x2e9e4f, GOLD = 0xffc107, BLACK = 0x000000;

	private final M3Play p = new M3Play();

	@Test
	public void awardsInTabsEarnedAndSynced() {
		p.toMainMenu();
		Awards screen = Game.awards;
		p.tapItem(Game.menu, 6);
		p.host.until("the awards", 5000, () -> GameView.getCurrent() == screen);
		p.host.run(300);
		assertEquals(29, sort(screen).length);
		assertColor(p.host, GREY, 440, 60);

		// A run of 12 in play (Match3 passes the count) earns award 1: its row turns green.
		Awards.checkAward(Awards.AWARD_1, new int[] {12});
		p.host.run(300);
		assertEquals(1, Awards.awards[Awards.AWARD_1][0]);
		assertColor(p.host, GREEN, 440, 60);

		p.tapTouch(screen, 2);                                // earned
		assertEquals(Awards.AWARD_1, sort(screen)[0]);
		assertEquals(1, sort(screen).length);
		p.tapTouch(screen, 3);                                // not earned
		assertEquals(28, sort(screen).length);
		assertColor(p.host, GREY, 440, 60);

		// Award 19 counts points toward 10000: a quarter shows as a quarter-filled bar.
		p.tapTouch(screen, 1);
		Awards.checkAward(Awards.AWARD_19, new int[] {2500});
		final int rowH = 60;
		int top;
		for (int i = 0; ; i++) {
			p.host.until("the list still", 3000, () -> (int) M3Play.get(screen, "scrollY") % rowH == 0);
			top = 38 + 18 * rowH - (int) M3Play.get(screen, "scrollY");
			if (top + rowH <= 278) {
				break;
			}
			assertTrue("the list does not scroll", i < 10);
			dragUp(150, 270, 40);
		}
		assertTrue("row 19 scrolled past", top >= 38);
		assertColor(p.host, GOLD, 100, top + 50);
		assertColor(p.host, BLACK, 280, top + 50);

		// Online: not registered yet, so the game registers, then syncs the awards.
		p.tapTouch(screen, 5);
		p.answer(0, 0);                                       // sync? yes
		p.answer(1, 0);                                       // register? yes
		p.host.until("the sync result", 5000, () -> GameView.netWND(2));
		assertTrue(Game.player.isReg);
		assertEquals(StringManager.getProperty("er0"), window().text);
		p.tapItem(window(), 0);

		// A server that answers an error code: its "er" text is shown.
		System.setProperty("yourcraft.error", "1");
		try {
			p.tapTouch(screen, 5);
			p.answer(0, 0);
			p.host.until("the error", 5000, () -> GameView.netWND(2));
			assertEquals(StringManager.getProperty("er1"), window().text);
			assertNotEquals("er1", window().text);
			p.host.key(KeyEvent.KEYCODE_BACK);                // Back closes it
			p.host.until("the error closed", 3000, () -> window() == null);
		} finally {
			System.clearProperty("yourcraft.error");
		}
		p.host.key(KeyEvent.KEYCODE_BACK);                    // Back: the main menu
		p.host.until("the main menu", 5000, () -> GameView.getCurrent() == Game.menu);
	}

	private static int[] sort(Awards screen) {
		return (int[]) M3Play.get(screen, "sort");
	}

	static Window window() {
		return (Window) M3Play.window();
	}

	/** The frame's pixel turns the atlas colour (give or take its PNG's few steps), after fades. */
	static void assertColor(Host host, int rgb, int x, int y) {
		host.until(Integer.toHexString(rgb) + " at " + x + "," + y, 3000, () -> {
			int pixel = host.frame().getPixel(x, y), d = 0;
			for (int shift = 0; shift < 24; shift += 8) {
				d = Math.max(d, Math.abs(((rgb >> shift) & 0xff) - ((pixel >> shift) & 0xff)));
			}
			return d <= 8;
		});
	}

	/** A finger moved up in small steps, as the list follows a drag. */
	private void dragUp(int x, int y, int toY) {
		p.host.touch(MotionEvent.ACTION_DOWN, x, y);
		p.host.run(100);
		for (int yy = y; yy > toY; yy -= 20) {
			p.host.touch(MotionEvent.ACTION_MOVE, x, yy);
			p.host.run(80);
		}
		p.host.touch(MotionEvent.ACTION_UP, x, toY);
		p.host.run(400);
	}
}
