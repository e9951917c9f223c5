package com.dorredex.montezuma2.idreamsky;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Options: the switches and the volume sliders change the settings, which the profile keeps. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

	// Row centres and slider tracks (x 262-462) of the options layout in m.n.
	private static final int ROW_X = 110, MUSIC_Y = 68, SOUND_Y = 112, VIBRA_Y = 156, LANG_Y = 200,
			PROFILES_Y = 244;

	@Test
	public void settingsChangeAndAreSaved() {
		Host host = new Host();
		MenuSteps.start(host, "OPT");
		MenuSteps.tapMain(host, 4);
		host.until("options", 3000, () -> MenuSteps.on(MainMenu.MENU_OPTIONS));
		assertArrayEquals(new byte[] {1, 1, 1, 0, 50, 50}, Game.isOption);

		host.drag(362, MUSIC_Y, 412, MUSIC_Y); // the knob is at 50 %: (362 - 262) / 200
		assertEquals("music volume", 75, Game.isOption[4]);
		host.drag(362, SOUND_Y, 312, SOUND_Y);
		assertEquals("sound volume", 25, Game.isOption[5]);
		host.drag(440, SOUND_Y, 280, SOUND_Y); // a press far from the knob does not grab it
		assertEquals(25, Game.isOption[5]);

		host.tap(ROW_X, MUSIC_Y);
		host.tap(ROW_X, SOUND_Y);
		host.tap(ROW_X, VIBRA_Y);
		host.tap(ROW_X, LANG_Y); // one language: the row does nothing
		assertEquals(MainMenu.MENU_OPTIONS, Game.menu.numMenu);
		byte[] expected = {0, 0, 0, 0, 75, 25};
		assertArrayEquals(expected, Game.isOption);
		host.drag(312, SOUND_Y, 412, SOUND_Y); // sound off: its slider is still
		assertEquals(25, Game.isOption[5]);
		host.tap(ROW_X, MUSIC_Y);
		assertEquals("music on again", 1, Game.isOption[0]);
		host.tap(ROW_X, MUSIC_Y);

		host.tap(ROW_X, PROFILES_Y);
		host.until("profiles", 3000, () -> GameView.getCurrent() == Game.heroes);
		host.key(KeyEvent.KEYCODE_BACK);
		host.until("options again", 3000, () -> MenuSteps.on(MainMenu.MENU_OPTIONS));
		host.key(KeyEvent.KEYCODE_BACK);
		host.until("the main menu", 3000, () -> MenuSteps.on(MainMenu.MENU_MAIN));

		byte[] saved = new DataBuffer(Game.loadData(Game.player.ID)).readArray();
		assertArrayEquals("the profile record keeps them", expected, saved);
	}
}
