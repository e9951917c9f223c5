package com.dorredex.montezuma2.idreamsky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The links open the browser: more games and the forum (obsu) from the main menu, where the game
 * stays, and support from About, after which the program ends.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

	private Host host;

	@Test
	public void mainMenuLinksOpenTheBrowser() throws Exception {
		host = new Host();
		MenuSteps.start(host, "LNK");

		MenuSteps.tapMain(host, 8);
		assertEquals(StringManager.getProperty("DMGU"), opened());
		MenuSteps.tapMain(host, 11);
		assertEquals(YourCraft.getObsuURL(), opened());
		host.run(300);
		host.save(new File("target/frames/links-menu.png"));
		assertTrue(MenuSteps.on(MainMenu.MENU_MAIN));
		assertFalse(host.activity.get().isFinishing());

		// Support (SE: 1): About shows its button, which opens the support page with the game's
		// details and ends the program.
		MenuSteps.tapMain(host, 5);
		host.until("help", 3000, () -> MenuSteps.on(MainMenu.MENU_HELP1));
		tapRect(((int[][]) MenuSteps.get(MainMenu.class, Game.menu, "helpCoord"))[1]);
		host.until("about", 3000, () -> MenuSteps.on(MainMenu.HELP_ABOUT));
		assertTrue(StringManager.supportEnabled);
		host.save(new File("target/frames/links-about.png"));
		tapRect(((int[][]) MenuSteps.get(MainMenu.class, Game.menu, "suppRect"))[0]);
		assertTrue(opened().startsWith("http://updates.example/jad/"));
		host.until("the program ends", 3000, () -> host.activity.get().isFinishing());
	}

	private void tapRect(int[] r) {
		host.tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
	}

	/** The address of the browser intent the game starts. */
	private String opened() {
		ShadowActivity activity = shadowOf(host.activity.get());
		Intent[] started = new Intent[1];
		host.until("the browser", 3000, () -> (started[0] = activity.getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertTrue(started[0].hasCategory(Intent.CATEGORY_BROWSABLE));
		return started[0].getDataString();
	}
}
