package com.dorredex.montezuma2.idreamsky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Quest play (quest.dat, e.l): level 1 opens from the map with its first lesson; a swap that
 * makes no row is undone; hint, shuffle and the pause window (continue, restart with no points
 * left counting, help and back, main menu) work; a swap that makes a row is scored; the game left
 * to the menu as its last crystal is collected is saved and loaded from its record, and its bar
 * then fills up to the result window, which shows the gold won; the map then opens the next level.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestTest {

	private final M3Play p = new M3Play();

	@Test
	public void questLevelFromMapToResult() throws Exception {
		p.toMainMenu();
		p.mode(0);
		p.toScreen(() -> Game.quest);
		Match3 m = p.level(Game.quest, 0);

		// The first lesson points at a move; its OK marks it seen.
		p.host.until("the first lesson", 10000, () -> GameView.netWND(3));
		p.tapItem((BaseView) M3Play.window(), 0);
		p.host.until("the lesson closed", 5000, () -> M3Play.window() == null);
		assertEquals(1, Game.lessons[0]);

		// A swap without a row goes back. No row goes before the restart below, so no cascade can
		// take the level's crystals and end it before the pause steps.
		p.ready(m);
		int[] s = M3Play.findSwap(m, false);
		int a = M3Play.kind(m, s[0], s[1]), b = M3Play.kind(m, s[2], s[3]);
		p.swap(m, s);
		p.ready(m);
		assertEquals(0, m.moves);
		assertEquals(a, M3Play.kind(m, s[0], s[1]));
		assertEquals(b, M3Play.kind(m, s[2], s[3]));

		// Hint: an arrow on a move, then the button waits; shuffle: a new board, one mix less.
		p.until("the hint ready", () -> (int) M3Play.get(m, "hintInterval") == 0);
		p.ready(m);
		p.tapTouch(m, 3);
		assertTrue((int) M3Play.get(m, "hintCount") > 0);
		assertTrue((int) M3Play.get(m, "hintInterval") > 0);
		p.ready(m);
		int[][] before = M3Play.kinds(m);
		p.tapTouch(m, 2);
		p.ready(m);
		assertEquals(1, M3Play.get(m, "mixCount"));
		assertFalse(Arrays.deepEquals(before, M3Play.kinds(m)));

		// Back saves and opens the pause window; Back there leaves it open. Then continue,
		// restart, help and back to the same game.
		p.ready(m);
		byte[] saved = Game.questData;
		p.host.key(KeyEvent.KEYCODE_BACK);
		p.host.until("the pause window", 5000, () -> GameView.netWND(2));
		assertNotSame(saved, Game.questData);
		p.host.key(KeyEvent.KEYCODE_BACK);
		assertTrue("Back leaves the pause window open", GameView.netWND(2));
		p.tapItem((BaseView) M3Play.window(), 0);
		p.until("the game again", () -> M3Play.window() == null);
		// Restart while points still count up: the new game starts with none.
		p.ready(m);
		m.addScore(1000000);
		p.pause(m, 1);
		p.until("the restart", () -> M3Play.window() == null);
		p.host.run(500);
		assertEquals(0, m.score);
		p.pause(m, 2);
		p.host.until("help", 5000, () -> GameView.getCurrent() == Game.menu && Game.menu.numMenu == 4);
		p.host.until("the game after help", 10000, () -> {
			if (GameView.getCurrent() == Game.menu) {
				p.host.run(500);
				p.host.tap(Host.WIDTH - 2, Host.HEIGHT - 2);
			}
			return GameView.getCurrent() == m;
		});

		// A swap with a row is counted and scored. Main menu, chosen as the last crystal is
		// collected, saves the game before its bar is full; the record read back gives the map the
		// same game, whose bar then fills and ends the level with time, money and medal.
		int gold = Town.gold;
		p.ready(m);
		p.swap(m, M3Play.findSwap(m, true));
		p.until("the move", () -> m.moves == 1);
		p.playUntil(m, "the last crystal", 480000, 12,
				() -> m.crystals == m.maxCrystals && M3Play.window() == null);
		MenuSteps.set(m, "lessonCheckTime", 5000);
		p.tapTouch(m, 0);
		p.answer(2, 3);
		p.host.until("the main menu", 5000, () -> GameView.getCurrent() == Game.menu && Game.menu.numMenu == 2);
		Game.loadProfile(Game.playerNum);
		assertNotNull(Game.questData);
		assertEquals(null, Game.quest);
		p.mode(0);
		p.answer(2, 0);
		p.host.until("the saved game", 10000, () -> GameView.getCurrent() instanceof Match3);
		Match3 m2 = (Match3) GameView.getCurrent();
		assertNotEquals(m, m2);
		assertTrue(m.score > 0);
		assertEquals(m.score, m2.score);
		assertEquals(0, m2.level);
		p.until("the result window", () -> GameView.netWND(0));
		assertEquals(m2.maxCrystals, m2.crystals);
		int[] row = Levels.levels[0];
		int medal = m2.gameTime <= row[4] * 60 + row[5] ? 0 : m2.gameTime <= row[7] * 60 + row[8] ? 1 : 2;
		assertEquals(medal, m2.mask);
		assertEquals(row[new int[] {6, 9, 10}[medal]], m2.gold);
		ResultWnd r = (ResultWnd) M3Play.window();
		assertEquals(m2.timeString, M3Play.get(r, "time"));
		// Once all is counted, the gold column shows the amount beside its icon: without the
		// amount the frame changes.
		p.host.until("the counts", 20000, () -> (int) M3Play.get(r, "step") == 14);
		p.host.run(300);
		Bitmap counted = p.host.frame();
		MenuSteps.set(r, "goldString", "");
		p.host.run(300);
		assertFalse("the gold amount is drawn", counted.sameAs(p.host.frame()));
		p.host.until("the map", 20000, () -> {
			if (M3Play.window() instanceof ResultWnd) {
				p.tapItem((BaseView) M3Play.window(), 0);
			}
			return GameView.getCurrent() == Game.quest;
		});
		p.toScreen(() -> Game.quest);
		assertEquals(1, Game.quest.level);
		assertEquals(gold + m2.gold, Town.gold);
		assertEquals(medal, Game.quest.levelTime[0]);
		Match3 next = p.level(Game.quest, 1);
		assertEquals(1, next.level);
	}
}
