/*
 * Walks a new Host through the first start, waiting on each step with a limit in ms: a lit pixel
 * while menu 0 shows a logo, the title, green in the loading bar, the activation notice, the name
 * keyboard and the sound question. Back is pressed at both windows and must leave each open. The
 * run ends on the main menu with one profile, named ZED, and its first three options all 0.
 */
package com.dorredex.montezuma2.idreamsky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first start: logos, the title's loading bar, the activation notice, the name, the sound question. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartReachesTheMainMenu() {
		Host host = new Host();
		host.until("a logo on screen", 20000, () -> Game.menu != null && Game.menu.numMenu == 0
				&& bright(pixel(host, 240, 200)));
		host.until("the title", 20000, () -> Game.menu.numMenu == MainMenu.MENU_TITLE);
		host.until("the loading bar filling", 5000, () -> Color.green(pixel(host, 95, 258)) > 120);

		host.until("the activation notice", 10000, () -> GameView.netWND(MainMenu.WND_ACTI));
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue("Back leaves the notice open", GameView.netWND(MainMenu.WND_ACTI));
		MenuSteps.tapButton(host, 0);
		host.until("the name keyboard of the first profile", 5000, MenuSteps::keyboard);
		assertTrue(Game.isFirstStart);

		// Six < clear the six letters of PLAYER; the name kept is ZED, without the dot.
		MenuSteps.type(host, "<<<<<<ZED."); // the keyboard starts with "PLAYER"
		host.until("the sound question", 5000, () -> GameView.netWND(MainMenu.WND_SOUNDS));
		assertEquals("ZED", Game.player.name);
		assertFalse(Game.isFirstStart);
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue("Back leaves the question open", GameView.netWND(MainMenu.WND_SOUNDS));

		MenuSteps.tapButton(host, 0);
		host.until("the main menu", 5000, () -> MenuSteps.on(MainMenu.MENU_MAIN));
		assertEquals("sound off", 0, Game.isOption[0] + Game.isOption[1] + Game.isOption[2]);
		assertEquals(1, Game.profiles.length);
		assertEquals("ZED", Game.profiles[0].name);
	}

	private static boolean bright(int p) {
		// The brightest channel must be over 80: (90,10,10) counts, (60,60,60) does not.
		return Math.max(Color.red(p), Math.max(Color.green(p), Color.blue(p))) > 80;
	}

	private static int pixel(Host host, int x, int y) {
		return host.frame().getPixel(x, y);
	}
}
