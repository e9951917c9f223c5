package com.dorredex.montezuma2.idreamsky;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Puzzle play (puzzle.dat level 1, e.l): the fixed board as stored, with no refill; undo on the
 * clock and the restart button; a move that leaves no move opens the replay window, whose undo
 * goes one move back; taking the crystal in more moves than the target ends with the second
 * medal.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {

	private final M3Play p = new M3Play();

	// (row, col) pairs of puzzle level 1 (tools/match3.py): the crystal swap, a swap of yellows
	// that takes nothing, a swap of reds that leaves no move.
	private static final int[] WIN = {7, 3, 7, 4}, NEUTRAL = {6, 7, 7, 7}, WRONG = {6, 0, 7, 0};

	@Test
	public void fixedBoardWithMovesUndoAndReplay() throws Exception {
		p.toMainMenu();
		Game.player.gameMode = 2; // the progress that opens puzzle mode (quest level 16 or bonus 2)
		p.mode(2);
		p.toScreen(() -> Game.puzzle);
		Match3 m = p.level(Game.puzzle, 0);
		// Lessons: the restart button at once, the undo on the clock after the first move.
		p.until("the restart lesson", () -> Game.lessons[8] == 1);
		p.ready(m);
		int[][] start = M3Play.kinds(m);
		assertArrayEquals(new int[] {1, 0, 0, 2, 0, 2, 1, 3}, start[7]);
		assertArrayEquals(new int[] {0, -1, -1, -1, -1, -1, -1, 2}, start[6]);
		assertEquals(-1, start[0][0]);
		assertEquals(1, m.maxCrystals);

		// A move that takes three yellows: nothing falls in; undo on the clock puts them back.
		p.swap(m, NEUTRAL);
		p.ready(m);
		assertEquals(1, m.moves);
		assertEquals(-1, M3Play.kind(m, 4, 7));
		assertEquals(2, M3Play.kind(m, 7, 7));
		p.until("the undo lesson", () -> Game.lessons[9] == 1);
		p.ready(m);
		p.tapTouch(m, 9);
		p.ready(m);
		assertEquals(0, m.moves);
		assertArrayEquals(start, M3Play.kinds(m));

		// Restart after a move gives the stored board again.
		p.swap(m, NEUTRAL);
		p.ready(m);
		p.tapTouch(m, 2);
		p.ready(m);
		assertEquals(0, m.moves);
		assertArrayEquals(start, M3Play.kinds(m));

		// No move left: the replay window; its undo takes back the last move only.
		p.swap(m, NEUTRAL);
		p.ready(m);
		int[][] afterNeutral = M3Play.kinds(m);
		p.swap(m, WRONG);
		p.host.until("the replay window", 10000, () -> GameView.netWND(1));
		assertEquals(2, m.moves);
		p.answer(1, 2);
		p.ready(m);
		assertEquals(1, m.moves);
		assertArrayEquals(afterNeutral, M3Play.kinds(m));

		// The crystal in two moves, one over the target: the result has the second medal.
		p.swap(m, WIN);
		p.host.until("the result window", 10000, () -> GameView.netWND(0));
		assertEquals(1, m.crystals);
		assertEquals(1, m.minMoves);
		assertEquals(2, m.moves);
		assertEquals(1, m.mask);
		assertTrue(M3Play.window() instanceof ResultWnd);
		p.host.until("the map", 20000, () -> {
			if (M3Play.window() instanceof ResultWnd) {
				p.tapItem((BaseView) M3Play.window(), 0);
			}
			return GameView.getCurrent() == Game.puzzle;
		});
		p.toScreen(() -> Game.puzzle);
		assertEquals(1, Game.puzzle.levelTime[0]);
	}
}
