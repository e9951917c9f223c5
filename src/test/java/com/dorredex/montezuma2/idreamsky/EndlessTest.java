package com.dorredex.montezuma2.idreamsky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Endless play (endless.dat, e.l), started from the main menu: a full crystal bar goes on to the
 * next level in place, with more crystals to take, its own drain of the super bar and a town
 * building opened; the app paused mid-game saves it and shows the pause window; the game left to
 * the menu is offered again, read back from its saved record.
 */
@RunWith(RobolectricTestRunner.class)
public class EndlessTest {

	private final M3Play p = new M3Play();

	@Test
	public void endlessGoesOnAndIsContinued() throws Exception {
		p.toMainMenu();
		Game.player.gameMode = 1; // the progress that opens endless mode (quest level 8 or bonus 1)
		p.mode(1);
		p.host.until("the game", 5000, () -> GameView.getCurrent() instanceof Match3);
		Match3 m = (Match3) GameView.getCurrent();
		assertEquals(Game.match3, m);
		p.ready(m);
		assertEquals(0, m.level);
		assertEquals(Levels.levels[0][0], m.maxCrystals);

		// A full bar: the next level in the same game, the bar begun again (the last swap's cascade
		// may already have added a crystal to it), the level's building open.
		p.playUntil(m, "level 2", 300000, () -> m.level == 1 && m.maxCrystals == Levels.levels[1][0]);
		p.ready(m);
		assertEquals(GameView.getCurrent(), m);
		assertEquals(2, Game.endlessLevel);
		assertTrue(m.crystals < Levels.levels[0][0]);
		assertEquals(Levels.levels[1][11], (int) M3Play.get(m, "dust_out_speed"));
		assertEquals(Levels.levels[1][13], Game.endlessTown.getItemLevel(Levels.levels[1][12]));
		assertTrue(Game.endlessScore > 0);

		// The app paused: the game is saved (its level in the record) and the pause window shown.
		p.ready(m);
		int score = m.score;
		Game.endlessData = null;
		p.host.activity.pause();
		p.host.until("the pause window", 5000, () -> GameView.netWND(2));
		assertNotNull(Game.endlessData);
		assertEquals(1, Game.endlessData[2]);
		p.host.activity.resume();
		p.host.run(500);
		p.tapItem((BaseView) M3Play.window(), 0);

		// Main menu (no score sent online), the record read back, endless again: continue gives the same level and score.
		p.pause(m, 3);
		p.answer(5, 1);
		p.host.until("the main menu", 5000, () -> GameView.getCurrent() == Game.menu && Game.menu.numMenu == 2);
		Game.loadProfile(Game.playerNum);
		assertNull(Game.match3);
		p.mode(1);
		p.answer(0, 0);
		p.host.until("the saved game", 5000, () -> GameView.getCurrent() instanceof Match3);
		Match3 m2 = (Match3) GameView.getCurrent();
		assertNotEquals(m, m2);
		assertEquals(1, m2.level);
		assertEquals(score, m2.score);
	}
}
