package com.dorredex.montezuma2.idreamsky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Town powers in play and the cheats. With the CHEAT setting off as shipped, the test turns it on
 * itself; the profile name IDKFA then opens every level. Totems owned in the town rise on a match
 * of their colour and fire on the next; bonuses owned are placed by a match of four and fire when
 * matched. Cheat taps on a totem, the clock and the portrait, and keys 1, 3 and 0 (with keypad
 * input) show an award, move the clock on and end the level.
 */
@RunWith(RobolectricTestRunner.class)
public class PowersTest {

	private static final int[] TOTEM_OF_KIND = {4, 5, 1, 0, 2, 3, 6}; // Match3Board.item2Totem

	private final M3Play p = new M3Play();

	@Test
	public void totemsBonusesAndCheats() throws Exception {
		p.host.until("the name keyboard", 120000, () -> {
			Object wnd = M3Play.window();
			if (wnd != null && !(wnd instanceof KeyboardWnd)) {
				p.tapItem((BaseView) wnd, 0);
			}
			return wnd instanceof KeyboardWnd;
		});
		assertFalse("CHEAT is off in the shipped settings", Game.isCheat);
		Game.isCheat = true;
		p.toMainMenu("IDKFA");
		assertTrue(Game.isCheatMode);
		p.mode(0);
		p.toScreen(() -> Game.quest);
		assertEquals(120, Game.quest.level);
		for (int i = 0; i < 7; i++) {
			Game.town.totem[i] = 1;
		}
		for (int i = 0; i < 6; i++) {
			Game.town.bonus[i] = 1;
		}
		p.tapTouch(Game.quest, 2); // the first tab: no time limit on its levels
		p.host.run(500);
		Match3 m = p.level(Game.quest, 39);
		assertEquals(39, m.level);

		// A match raises the totem of its colour; the next match of that colour fires it.
		p.ready(m);
		int[] s = null;
		int kind = 0;
		for (; s == null; kind++) {
			s = M3Play.findSwap(m, kind);
		}
		int totem = TOTEM_OF_KIND[kind - 1];
		p.swap(m, s);
		p.until("the totem up", () -> (int) M3Play.get(m, "currentTotem") == totem);
		p.playUntil(m, "the totem fired", 120000, () -> kindOf((int) M3Play.get(m, "currentTotem")),
				() -> m.usedTotem > 0);

		// A match of four places a bonus gem; matched, it fires.
		p.playUntil(m, "a bonus used", 180000, 8, () -> m.usedBonus > 0);

		// Cheats: a totem tap and key 3 show awards, the clock tap moves the clock to the next
		// limit, key 0 ends the level.
		p.ready(m);
		int[][] totems = (int[][]) M3Play.get(m, "totemTouch");
		int award = (int) M3Play.get(m, "cheatAward");
		p.tap(m, totems[1]);
		assertEquals(award + 1, M3Play.get(m, "cheatAward"));
		assertEquals(1, Awards.awards[award + 1][0]);
		p.ready(m);
		int limit = m.gameTime < goldTime(39) ? goldTime(39) : silverTime(39);
		p.tapTouch(m, 9);
		assertEquals(limit, m.gameTime, 2);
		p.ready(m);
		Game.isTouch = false; // keys reach the game only with keypad input
		p.host.key(KeyEvent.KEYCODE_3);
		assertEquals(award + 2, M3Play.get(m, "cheatAward"));
		p.host.key(KeyEvent.KEYCODE_0);
		p.host.until("the result window", 5000, () -> GameView.netWND(0));
		Game.isTouch = true;
		p.host.until("the map", 20000, () -> {
			if (M3Play.window() instanceof ResultWnd) {
				p.tapItem((BaseView) M3Play.window(), 0);
			}
			return GameView.getCurrent() == Game.quest;
		});
		p.toScreen(() -> Game.quest);

		// Next level: key 1 moves the clock to the gold limit, the portrait tap ends the level.
		p.tapTouch(Game.quest, 2);
		p.host.run(500);
		Match3 next = p.level(Game.quest, 38);
		assertEquals(38, next.level);
		p.ready(next);
		Game.isTouch = false;
		p.host.key(KeyEvent.KEYCODE_1);
		Game.isTouch = true;
		assertEquals(goldTime(38), next.gameTime, 2);
		p.ready(next);
		p.tapTouch(next, 4);
		p.host.until("the result window", 5000, () -> GameView.netWND(0));
		assertEquals(next.gameTime <= goldTime(38) ? 0 : 1, next.mask);
	}

	/** The gem kind whose match fires the raised totem, -1 (any match) with none raised. */
	private static int kindOf(int totem) {
		for (int kind = 0; kind < TOTEM_OF_KIND.length; kind++) {
			if (TOTEM_OF_KIND[kind] == totem) {
				return kind;
			}
		}
		return -1;
	}

	private static int goldTime(int level) {
		return Levels.levels[level][4] * 60 + Levels.levels[level][5];
	}

	private static int silverTime(int level) {
		return Levels.levels[level][7] * 60 + Levels.levels[level][8];
	}
}
