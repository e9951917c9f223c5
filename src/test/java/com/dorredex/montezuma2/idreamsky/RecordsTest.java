package com.dorredex.montezuma2.idreamsky;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Records: the local table of each mode with the player's best score in its place; a
 * score sent from an endless game with a registration, the online table read back with the
 * player's row marked, the sync on leaving, and an error of the YourCraft stand-in in its window.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	/** Atlas colours (tools/lfile.py): the player's row and the other rows. */
	static final int ORANGE = 0xe08a1e, FILL = 0x3b2a1f;

	private final M3Play p = new M3Play();

	@Test
	public void localTableOnlineTableAndSync() {
		p.toMainMenu();
		// Two other profiles of this phone hold the quest table; level ends add this player's.
		Records.recordsName[0][0] = "ANN";
		Records.recordsScore[0][0] = 900;
		Records.recordsID[0][0] = 1;
		Records.recordsName[0][1] = "BOB";
		Records.recordsScore[0][1] = 300;
		Records.recordsID[0][1] = 2;
		Records.recordsName[0][2] = "CID";
		Records.recordsScore[0][2] = 200;
		Records.recordsID[0][2] = 3;
		Game.records.addRecord(0, 100);                       // a new player goes in its place
		Game.records.addRecord(0, 50);                        // a lower score changes nothing
		assertArrayEquals(new int[] {900, 300, 200, 100}, Arrays.copyOf(Records.recordsScore[0], 4));
		Game.records.addRecord(0, 1000);                      // a higher one moves the row up, to the top
		assertArrayEquals(new int[] {1000, 900, 300, 200}, Arrays.copyOf(Records.recordsScore[0], 4));
		assertEquals(Integer.parseInt(Game.player.ID), Records.recordsID[0][0]);

		Records screen = Game.records;
		p.tapItem(Game.menu, 7);
		p.host.until("the records", 5000, () -> GameView.getCurrent() == screen);
		AwardsTest.assertColor(p.host, ORANGE, 240, row(0));
		AwardsTest.assertColor(p.host, FILL, 240, row(1));
		p.tapTouch(screen, 3);                                // endless: not played yet
		AwardsTest.assertColor(p.host, FILL, 240, row(0));

		// A server that answers an error code: its "er" text is shown over the local table.
		System.setProperty("yourcraft.error", "1");
		try {
			p.tapTouch(screen, 1);
			p.host.until("the error", 5000, () -> GameView.netWND(1));
			assertEquals(StringManager.getProperty("er1"), AwardsTest.window().text);
			p.host.key(KeyEvent.KEYCODE_BACK);            // Back closes it
			p.host.until("the error closed", 3000, () -> AwardsTest.window() == null);
		} finally {
			System.clearProperty("yourcraft.error");
		}
		p.host.key(KeyEvent.KEYCODE_DPAD_DOWN);               // an arrow key stays on the table
		assertEquals(screen, GameView.getCurrent());
		p.host.key(KeyEvent.KEYCODE_BACK);                    // Back: the main menu
		p.host.until("the main menu", 5000, () -> GameView.getCurrent() == Game.menu);

		// An endless game left from its menu offers the score (this profile has played endless).
		Game.player.gameMode = 1;
		Game.endlessScore = 1;
		p.mode(1);
		p.host.until("the endless game", 10000, () -> GameView.getCurrent() instanceof Match3);
		Match3 m = (Match3) GameView.getCurrent();
		p.ready(m);
		p.swap(m, M3Play.findSwap(m, true));
		p.ready(m);
		int score = m.score;
		assertTrue(score > 0);
		p.pause(m, 3);
		p.answer(5, 0);                                       // send? yes
		p.answer(6, 0);                                       // register? yes
		p.host.until("the score sent", 5000, () -> GameView.netWND(7));
		assertTrue(Game.player.isReg);
		assertEquals(StringManager.getProperty("er202"), AwardsTest.window().text);
		assertEquals(score, Records.recordsScore[1][0]);
		p.tapItem(AwardsTest.window(), 0);
		p.host.until("the main menu", 5000, () -> GameView.getCurrent() == Game.menu);

		// The online endless table: the player's row, marked.
		p.host.run(500);
		p.tapItem(Game.menu, 7);
		p.host.until("the records", 5000, () -> GameView.getCurrent() == screen);
		p.tapTouch(screen, 3);
		p.tapTouch(screen, 1);
		p.host.until("the online table", 5000, () -> (boolean) M3Play.get(screen, "etoOnline"));
		assertEquals(1, YourCraft.KOLVO_SCORES);
		assertEquals(score, YourCraft.SCORE[0]);
		assertTrue(YourCraft.ETOT[0]);
		AwardsTest.assertColor(p.host, ORANGE, 240, row(0));
		p.tapTouch(screen, 0);

		// Leaving the game offers a sync first; its answer, then the exit question (no).
		p.host.until("the main menu", 5000, () -> GameView.getCurrent() == Game.menu);
		p.host.run(500);
		p.tapItem(Game.menu, 3);
		p.answer(10, 0);
		p.host.until("the sync result", 5000, () -> GameView.netWND(9));
		assertEquals(StringManager.getProperty("er0"), AwardsTest.window().text);
		p.tapItem(AwardsTest.window(), 0);
		p.answer(MainMenu.WND_EXIT, 1);
		p.host.run(300);
		assertFalse(Gamelet.nadoExit);
	}

	/** Middle of table row i (header 34..58, rows of 28). */
	private static int row(int i) {
		return 58 + 28 * i + 14;
	}
}
