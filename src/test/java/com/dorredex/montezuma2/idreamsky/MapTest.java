package com.dorredex.montezuma2.idreamsky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The quest level map (b.l): cells open up to the reached level and show their results, a locked
 * cell starts nothing, a level that asks for a town building opens the dependence window (then
 * lesson 10, then the town), tabs of 40 levels open with the quest, and an open cell starts its
 * level. The reached level and results are set on the map as a finished quest would leave them.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	static final int LOCKED = 0x6e6e6e, OPEN = 0x2f5fa8, GOLD = 0xffc107, SILVER = 0xeeeeee,
			BRONZE = 0xe08a1e, TAB_ON = 0xf2d24b, TAB_OFF = 0x2f5fa8;

	private final Host host = new Host();

	@Test
	public void levelMap() throws Exception {
		MenuSteps.start(host, "MAP");
		MenuSteps.tapMain(host, 0);
		Map map = at(host, () -> Game.quest);
		host.until("the first level open", 3000, () -> shows(OPEN, cell(map, 0, 5, 5)));
		assertEquals(View.GONE, AppCtrl.layout_mumayi.getVisibility());
		see(LOCKED, cell(map, 1, 5, 5));
		tapCell(map, 1);
		assertSame(map, GameView.getCurrent());
		// Back saves the quest and goes to the main menu; the quest button shows the same map.
		byte[] saved = Game.questData;
		host.key(KeyEvent.KEYCODE_BACK);
		host.until("the main menu", 3000, () -> MenuSteps.on(MainMenu.MENU_MAIN));
		assertNotSame(saved, Game.questData);
		host.run(500);
		MenuSteps.tapMain(host, 0);
		assertSame(map, at(host, () -> Game.quest));

		// Twelve levels done: three with results, the first bonus level done.
		map.level = 12;
		map.levelTime[0] = 0;
		map.levelTime[1] = 1;
		map.levelTime[2] = 2;
		map.bonusLevelTime[0] = 0;
		host.until("the results", 3000, () -> shows(GOLD, cell(map, 0, 22, 20)));
		see(SILVER, cell(map, 1, 22, 20));
		see(BRONZE, cell(map, 2, 22, 20));
		see(OPEN, cell(map, 12, 5, 5));
		see(LOCKED, cell(map, 13, 5, 5));
		tapCell(map, 13);
		assertSame(map, GameView.getCurrent());

		// Level 11 (cell 10) needs a building the town does not have yet.
		tapCell(map, 10);
		host.until("the dependence window", 5000, () -> MenuSteps.window() instanceof DependenceWnd);
		MenuSteps.tapButton(host, 0);
		host.until("lesson 10", 5000, () -> MenuSteps.window() instanceof HintWnd);
		MenuSteps.tapButton(host, 0);
		host.until("the lesson closed", 5000, () -> MenuSteps.window() == null);
		assertEquals(1, Game.lessons[10]);
		tapCell(map, 10);
		host.until("the dependence window", 5000, () -> GameView.netWND(Map.WND_DEPENDENCE));
		MenuSteps.tapButton(host, 0);
		at(host, () -> Game.town);
		host.tap(470, 310);
		at(host, () -> map);

		// Tabs: level 45 with the bonus levels done opens the second tab, not the third.
		map.level = 45;
		for (int i = 0; i < 5; i++) {
			map.bonusLevelTime[i] = 0;
		}
		host.tap(240, 22);
		host.until("tab 2", 3000, () -> (int) MenuSteps.get(Map.class, map, "tab") == 1);
		host.tap(360, 22);
		host.run(200);
		assertEquals(1, MenuSteps.get(Map.class, map, "tab"));
		host.until("tab 2 shown", 3000, () -> shows(TAB_ON, pixel(185, 34)));
		see(TAB_OFF, pixel(65, 34));
		see(LOCKED, pixel(305, 34));
		see(OPEN, cell(map, 5, 5, 5));
		see(LOCKED, cell(map, 6, 5, 5));
		tapCell(map, 6);
		assertSame(map, GameView.getCurrent());
		tapCell(map, 5);
		host.until("level 46", 5000, () -> GameView.getCurrent() instanceof Match3);
		assertEquals(45, ((Match3) GameView.getCurrent()).level);
		assertSame(GameView.getCurrent(), map.match3);
	}

	/** Waits for the screen to be current and loaded (input sent while it loads is dropped). */
	static <S extends GameScreen> S at(Host host, java.util.function.Supplier<S> screen) {
		host.until("the screen", 5000, () -> screen.get() != null && GameView.getCurrent() == screen.get()
				&& screen.get()._isValid());
		host.run(100);
		return screen.get();
	}

	private int[] mask(Map map, int n) {
		return ((int[][]) MenuSteps.get(Map.class, map, "mask"))[n];
	}

	private void tapCell(Map map, int n) {
		int[] r = mask(map, n);
		host.tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
		host.run(150);
	}

	private int cell(Map map, int n, int dx, int dy) {
		int[] r = mask(map, n);
		return pixel(r[0] + dx, r[1] + dy);
	}

	/** The frame shows the colour there (the drawn colour may be a few steps off). */
	static void see(int rgb, int pixel) {
		assertTrue(String.format("%06x is not %06x", pixel, rgb), shows(rgb, pixel));
	}

	static boolean shows(int rgb, int pixel) {
		for (int shift = 0; shift < 24; shift += 8) {
			int d = (rgb >> shift & 255) - (pixel >> shift & 255);
			if (d * d > 100) {
				return false;
			}
		}
		return true;
	}

	private int pixel(int x, int y) {
		return host.frame().getPixel(x, y) & 0xffffff;
	}
}
