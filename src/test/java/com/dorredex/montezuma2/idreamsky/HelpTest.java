package com.dorredex.montezuma2.idreamsky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Help pages forward and back, About, the keys that go back, and Exit (no, then yes). */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	// Previous and next page, and About, in the help layout of m.n.
	private static final int PREV_X = 45, NEXT_X = 435, ARROW_Y = 150, ABOUT_X = 65, ABOUT_Y = 302;

	@Test
	public void helpAboutAndExit() {
		Host host = new Host();
		MenuSteps.start(host, "HLP");
		MenuSteps.tapMain(host, 5);
		host.until("help page 1", 3000, () -> MenuSteps.on(MainMenu.MENU_HELP1));
		host.tap(PREV_X, ARROW_Y); // no page before the first
		assertEquals(MainMenu.MENU_HELP1, Game.menu.numMenu);
		host.tap(NEXT_X, ARROW_Y);
		host.until("help page 2", 3000, () -> MenuSteps.on(MainMenu.MENU_HELP2));
		host.tap(NEXT_X, ARROW_Y);
		host.until("help page 3", 3000, () -> MenuSteps.on(MainMenu.MENU_HELP3));
		host.tap(PREV_X, ARROW_Y);
		host.until("help page 2 again", 3000, () -> MenuSteps.on(MainMenu.MENU_HELP2));

		host.tap(ABOUT_X, ABOUT_Y);
		host.until("about", 3000, () -> MenuSteps.on(MainMenu.HELP_ABOUT));
		host.key(KeyEvent.KEYCODE_BACK);
		host.until("help from about", 3000, () -> MenuSteps.on(MainMenu.MENU_HELP1));
		host.key(KeyEvent.KEYCODE_BACK);
		host.until("the main menu from help", 3000, () -> MenuSteps.on(MainMenu.MENU_MAIN));

		host.key(KeyEvent.KEYCODE_BACK); // the exit button covers the bottom-right corner
		exitQuestion(host); // "sync first?" (online scores are on): no, then the exit question
		MenuSteps.tapButton(host, 1);
		host.until("no: the main menu", 3000, () -> MenuSteps.on(MainMenu.MENU_MAIN));
		MenuSteps.tapMain(host, 3);
		exitQuestion(host);
		host.key(KeyEvent.KEYCODE_BACK);
		host.until("Back closes it", 3000, () -> MenuSteps.on(MainMenu.MENU_MAIN));
		assertFalse(host.activity.get().isFinishing());

		MenuSteps.tapMain(host, 3);
		exitQuestion(host);
		MenuSteps.tapButton(host, 0);
		host.until("the program ends", 5000, () -> host.activity.get().isFinishing());
	}

	private static void exitQuestion(Host host) {
		host.until("the sync question", 3000, () -> GameView.netWND(10));
		MenuSteps.tapButton(host, 1);
		host.until("the exit question", 3000, () -> GameView.netWND(MainMenu.WND_EXIT));
	}
}
