/*
 * Drives the first start up to the sound question and answers it with its first button.
 * SoundTest.start records every MediaPlayer made, so after a second on the main menu the six
 * tracks exist but none plays. Opening the options must then make no click and no vibration.
 */
package com.dorredex.montezuma2.idreamsky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

/** The sound question answered to turn sound off: the tracks are made but none plays; no click, no vibration. */
@RunWith(RobolectricTestRunner.class)
public class SoundOffTest {

	@Test
	public void soundTurnedOff() {
		Host host = SoundTest.start().host;
		host.until("the activation notice", 30000, () -> GameView.netWND(MainMenu.WND_ACTI));
		MenuSteps.tapButton(host, 0);
		host.until("the name keyboard", 5000, MenuSteps::keyboard);
		MenuSteps.type(host, "NED.");
		host.until("the sound question", 5000, () -> GameView.netWND(MainMenu.WND_SOUNDS));
		MenuSteps.tapButton(host, 0);
		host.until("the main menu", 5000, () -> MenuSteps.on(MainMenu.MENU_MAIN));
		host.run(1000);
		assertEquals("six tracks", 6, SoundTest.music.size());
		assertEquals("none playing", 0, SoundTest.tracksPlaying());

		// Clears earlier vibration so the count checked last covers only the tap that opens the
		// options.
		ShadowVibrator.reset();
		MenuSteps.tapMain(host, 4);
		host.until("the options", 3000, () -> MenuSteps.on(MainMenu.MENU_OPTIONS));
		assertFalse("no click", SoundTest.played(Game.SOUND_CLICK));
		assertEquals("no vibration", 0, SoundTest.vibrated());
	}
}
