package com.dorredex.montezuma2.idreamsky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bonus hidden-object level (g.l, img/bl1-5.png), played from the quest map: the first bonus
 * cell opens BonusLevel 4; parts fly to the panel, misses count, hint and replay work, and the
 * result window leads back to the map with the cell done.
 */
@RunWith(RobolectricTestRunner.class)
public class BonusTest {

	private final M3Play play = new M3Play();
	private final Host host = play.host;

	@Test
	public void bonusCellOpensTheLevelPlayedToItsEnd() throws Exception {
		play.toMainMenu();
		play.mode(0);
		play.toScreen(() -> Game.quest);
		// The game's own progress field: 8 quest levels passed opens bonus cell 40.
		Game.quest.level = 8;
		host.run(500);
		int[] cell = ((int[][]) M3Play.get(Game.quest, "mask"))[40];
		Bitmap mapBefore = host.frame();
		play.tap(Game.quest, cell);
		host.until("the bonus level", 5000, () -> GameView.getCurrent() instanceof BonusLevel);
		BonusLevel bonus = (BonusLevel) GameView.getCurrent();
		assertEquals(4, bonus.level);
		host.until("its info window", 5000, () -> GameView.netWND(1));
		host.run(500);
		host.key(KeyEvent.KEYCODE_BACK);                      // Back closes the window
		host.until("the info window to close", 5000, () -> M3Play.window() == null);
		// Back in the level leaves for the main menu; the map offers the level to continue.
		host.key(KeyEvent.KEYCODE_BACK);
		host.until("the main menu", 5000, () -> MenuSteps.on(MainMenu.MENU_MAIN));
		play.mode(0);
		play.answer(Map.WND_CONTINUE, 0);
		host.until("the same level", 5000, () -> GameView.getCurrent() == bonus && bonus._isValid());
		assertNotNull("background", bonus.backImg);

		int[][] parts = (int[][]) M3Play.get(bonus, "touchObj");
		int[][] slots = (int[][]) M3Play.get(bonus, "posObjPart");
		int[][] buttons = bonus.touch;
		boolean[] hide = (boolean[]) M3Play.get(bonus, "hide"), show = (boolean[]) M3Play.get(bonus, "show");
		assertEquals(22, parts.length);
		int px = (parts[0][0] + parts[0][2]) / 2, py = (parts[0][1] + parts[0][3]) / 2;
		int sx = buttons[3][0] + slots[0][0] + 11, sy = buttons[3][1] + slots[0][1] + 11;
		host.run(300);
		Bitmap before = host.frame();

		// A tap on a part flies it to its place on the panel.
		play.tap(bonus, parts[0]);
		assertTrue(hide[0]);
		host.until("the part on the panel", 5000, () -> show[0]);
		host.run(1500);
		Bitmap after = host.frame();
		assertEquals(before.getPixel(px, py), after.getPixel(sx, sy));
		assertNotEquals(before.getPixel(sx, sy), after.getPixel(sx, sy));
		assertNotEquals(before.getPixel(px, py), after.getPixel(px, py));

		// A tap beside every part and button is a miss: counted, nothing taken; so is a second
		// tap on a part already taken.
		int[] miss = besidePart(parts, buttons);
		play.tap(bonus, miss);
		assertEquals(2, M3Play.get(bonus, "click"));
		play.tap(bonus, parts[0]);
		assertEquals(3, M3Play.get(bonus, "click"));
		assertEquals(1, count(hide));

		// Replay, confirmed, starts again.
		play.tap(bonus, buttons[1]);
		host.until("the replay window", 5000, () -> GameView.netWND(2));
		host.run(500);
		play.tapItem((BaseView) M3Play.window(), 0);
		host.until("the replay", 5000, () -> M3Play.window() == null && !show[0]);
		assertEquals(0, count(hide));
		assertEquals(0, M3Play.get(bonus, "click"));

		// Hint: an arrow over the first part not taken.
		host.run(300);
		before = host.frame();
		play.tap(bonus, buttons[2]);
		assertEquals(0, M3Play.get(bonus, "hint"));
		host.run(300);
		assertNotEquals(before.getPixel(px, parts[0][1] - 12), host.frame().getPixel(px, parts[0][1] - 12));

		// One miss, then every part: the result window, accuracy 22 of 23 taps.
		play.tap(bonus, miss);
		for (int[] part : parts) {
			play.tap(bonus, part);
		}
		host.until("the result window", 10000, () -> GameView.netWND(0));
		assertEquals(22 * 100 / 23, bonus.accuracy);
		host.run(500);
		// OK: the first tap ends the counting, the next returns to the map.
		host.until("the quest map", 10000, () -> {
			if (M3Play.window() instanceof ResultWnd) {
				play.tapItem((BaseView) M3Play.window(), 0);
			}
			return GameView.getCurrent() == Game.quest;
		});
		assertEquals(0, Game.quest.bonusLevelTime[0]);
		// The first bonus cell opens endless mode: its notice, then the map with the cell done.
		host.until("the new-mode notice", 5000, () -> GameView.netWND(Map.WND_NEWMODE));
		host.run(500);
		play.tapItem((BaseView) M3Play.window(), 0);
		host.until("the notice to close", 5000, () -> M3Play.window() == null);
		host.run(500);
		assertFalse("cell 40 looks done", same(mapBefore, host.frame(), cell));
	}

	/** A point 20 px beside a part whose 30x30 touch box meets no part and no button. */
	private static int[] besidePart(int[][] parts, int[][] buttons) {
		for (int[] p : parts) {
			int cx = (p[0] + p[2]) / 2, cy = (p[1] + p[3]) / 2;
			for (int[] xy : new int[][] {{p[2] + 20, cy}, {p[0] - 20, cy}, {cx, p[3] + 20}, {cx, p[1] - 20}}) {
				if (clear(xy[0], xy[1], parts) && clear(xy[0], xy[1], buttons)) {
					return new int[] {xy[0], xy[1], xy[0], xy[1]};
				}
			}
		}
		throw new AssertionError("no free point");
	}

	private static boolean clear(int x, int y, int[][] rects) {
		for (int[] r : rects) {
			if (x + 15 > r[0] && x - 15 < r[2] && y + 15 > r[1] && y - 15 < r[3]) {
				return false;
			}
		}
		return true;
	}

	private static boolean same(Bitmap a, Bitmap b, int[] r) {
		for (int x = r[0]; x < r[2]; x++) {
			for (int y = r[1]; y < r[3]; y++) {
				if (a.getPixel(x, y) != b.getPixel(x, y)) {
					return false;
				}
			}
		}
		return true;
	}

	private static int count(boolean[] flags) {
		int n = 0;
		for (boolean f : flags) {
			n += f ? 1 : 0;
		}
		return n;
	}
}
