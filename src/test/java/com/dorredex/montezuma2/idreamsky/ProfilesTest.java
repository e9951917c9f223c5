package com.dorredex.montezuma2.idreamsky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Profiles: create, rename, switch, the stats pages, delete, and the keys that go back. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

	// Buttons and the first two profile slots of f.l; the stats pages' arrows in m.n.
	private static final int BUTTON_X = 65, ADD_Y = 80, EDIT_Y = 130, DELETE_Y = 180, SLOT0_X = 200,
			SLOT1_X = 310, SLOT_Y = 80, PREV_X = 45, NEXT_X = 435, ARROW_Y = 150;

	@Test
	public void createRenameSwitchDelete() {
		Host host = new Host();
		MenuSteps.start(host, "ANN");
		MenuSteps.tapMain(host, 9);
		host.until("profiles", 3000, () -> GameView.getCurrent() == Game.heroes);

		host.tap(BUTTON_X, ADD_Y);
		host.until("the keyboard for the new profile", 3000, MenuSteps::keyboard);
		assertEquals(2, Game.profiles.length);
		assertEquals(1, Game.playerNum);
		MenuSteps.type(host, "<<<<<<<."); // "PLAYER1" deleted: an empty name is not taken
		assertTrue(MenuSteps.keyboard());
		MenuSteps.type(host, "BOB.");
		host.until("the keyboard closed", 3000, () -> MenuSteps.window() == null);
		assertEquals("BOB", Game.profiles[1].name);

		host.tap(BUTTON_X, EDIT_Y);
		host.until("the keyboard to rename", 3000, MenuSteps::keyboard);
		MenuSteps.type(host, "<X1.");
		host.until("the keyboard closed", 3000, () -> MenuSteps.window() == null);
		assertEquals("BOX", Game.player.name);
		assertEquals(1, Game.player.sex);
		host.tap(BUTTON_X, EDIT_Y);
		host.until("the keyboard to rename", 3000, MenuSteps::keyboard);
		host.key(KeyEvent.KEYCODE_BACK); // closes the keyboard, keeping the name
		host.until("the keyboard closed by Back", 3000, () -> MenuSteps.window() == null);
		assertEquals("BOX", Game.player.name);

		host.tap(SLOT0_X, SLOT_Y);
		assertEquals("switched", 0, Game.playerNum);
		assertEquals("ANN", Game.player.name);
		host.tap(SLOT0_X, SLOT_Y); // the current profile: its stats
		host.until("stats page 1", 3000, () -> MenuSteps.on(15));
		host.tap(NEXT_X, ARROW_Y);
		host.until("stats page 2", 3000, () -> MenuSteps.on(16));
		host.tap(NEXT_X, ARROW_Y);
		host.until("stats page 3", 3000, () -> MenuSteps.on(17));
		host.tap(NEXT_X, ARROW_Y); // no page after the last
		host.tap(PREV_X, ARROW_Y);
		host.until("stats page 2 again", 3000, () -> MenuSteps.on(16));
		host.key(KeyEvent.KEYCODE_BACK);
		host.until("profiles from the stats", 3000, () -> GameView.getCurrent() == Game.heroes);

		host.tap(SLOT1_X, SLOT_Y);
		assertEquals("BOX", Game.player.name);
		host.tap(BUTTON_X, DELETE_Y);
		host.until("the delete question", 3000, () -> MenuSteps.window() != null);
		MenuSteps.tapButton(host, 0);
		host.until("one profile left", 3000, () -> Game.profiles.length == 1);
		assertEquals("ANN", Game.player.name);
		host.tap(BUTTON_X, DELETE_Y); // the last profile stays
		assertNull(MenuSteps.window());

		host.key(KeyEvent.KEYCODE_DPAD_CENTER); // not Back: the profiles screen stays
		assertEquals(Game.heroes, GameView.getCurrent());
		host.key(KeyEvent.KEYCODE_BACK);
		host.until("the main menu", 3000, () -> MenuSteps.on(MainMenu.MENU_MAIN));
	}
}
