package com.dorredex.montezuma2.idreamsky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Music, effects and vibration with the sound question answered to keep sound on: the options'
 * toggles and music slider, pausing the activity, a button's click, the map's track and a match's
 * effect, as they reach Android's MediaPlayer, SoundPool and Vibrator under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundTest {

	/** The MediaPlayers made, in order: SoundManager makes one a track, m/0 to m/5. */
	static final List<MediaPlayer> music = new CopyOnWriteArrayList<>();

	/** Starts the program, keeping the MediaPlayers it makes. */
	static M3Play start() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> music.add(player));
		return new M3Play();
	}

	static boolean playing(int track) {
		return music.size() > track && music.get(track).isPlaying();
	}

	static int tracksPlaying() {
		int n = 0;
		for (MediaPlayer p : music) {
			n += p.isPlaying() ? 1 : 0;
		}
		return n;
	}

	private static final String[] effects = new String[16];

	/** Whether effect s/n.ogg played since the pool was made or cleared. */
	static boolean played(int n) {
		try {
			if (effects[n] == null) {
				// Not closed: Robolectric cannot close it (no access to FileDescriptor.fd).
				effects[n] = String.valueOf(RuntimeEnvironment.getApplication().getAssets()
						.openFd("s/" + n + ".ogg").getStartOffset());
			}
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		return Host.Pool.last != null && Host.Pool.last.wasPathPlayed(effects[n]);
	}

	static long vibrated() {
		Context c = RuntimeEnvironment.getApplication();
		return shadowOf((Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
	}

	static int[] option(int i) {
		return ((int[][]) MenuSteps.get(MainMenu.class, Game.menu, "optionsCoord"))[i];
	}

	static void tapOption(Host host, int i) {
		int[] r = option(i);
		host.tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
	}

	/** Clears the click and vibration records, taps option i, and says whether it clicked. */
	static boolean clicks(Host host, int i) {
		Host.Pool.last.clearPlayed();
		ShadowVibrator.reset();
		tapOption(host, i);
		return played(Game.SOUND_CLICK);
	}

	@Test
	public void soundKeptOn() throws Exception {
		M3Play p = start();
		Host host = p.host;
		MenuSteps.start(host, "SAM");
		host.until("the menu track", 3000, () -> playing(Game.MUSIC_MENU));
		assertEquals("one track at a time", 1, tracksPlaying());

		MenuSteps.tapMain(host, 4);
		host.until("the options", 3000, () -> MenuSteps.on(MainMenu.MENU_OPTIONS));
		assertTrue("a button clicks", played(Game.SOUND_CLICK));
		assertEquals("and vibrates", 100, vibrated());

		tapOption(host, 1);
		host.until("the music off", 3000, () -> !playing(Game.MUSIC_MENU));
		tapOption(host, 1);
		host.until("the music on again", 3000, () -> playing(Game.MUSIC_MENU));

		// The slider's knob starts at 50 (volume 0.378); dragged to the end it gives full volume.
		int[] r = option(9);
		ShadowMediaPlayer menuPlayer = shadowOf(music.get(Game.MUSIC_MENU));
		assertEquals(0.378f, menuPlayer.getLeftVolume(), 0.01f);
		host.drag((r[0] + r[2]) / 2, (r[1] + r[3]) / 2, r[2] + 10, (r[1] + r[3]) / 2);
		assertEquals(100, Game.isOption[Game.OPTION_MUSIC_VOLUME]);
		assertEquals(1f, menuPlayer.getLeftVolume(), 0.01f);

		// Each toggle's second press comes while it is off: no click, then no vibration.
		assertTrue(clicks(host, 10));
		assertFalse("sound off: no click", clicks(host, 10));
		assertEquals(100, vibrated());
		assertTrue(clicks(host, 2));
		assertEquals(100, vibrated());
		assertTrue(clicks(host, 2));
		assertEquals("vibration off", 0, vibrated());
		assertEquals(1, Game.isOption[Game.OPTION_VIBRA]);
		tapOption(host, 0);
		host.until("the main menu", 3000, () -> MenuSteps.on(MainMenu.MENU_MAIN));

		// Pausing the activity stops the music and releases the effects; resuming brings both back.
		host.activity.pause();
		assertEquals(0, tracksPlaying());
		host.run(1000);
		assertEquals(0, tracksPlaying());
		host.activity.resume();
		host.until("the menu track after resume", 3000, () -> playing(Game.MUSIC_MENU));
		Host.Pool.last.clearPlayed();
		MenuSteps.tapMain(host, 4);
		assertTrue("a click after resume", played(Game.SOUND_CLICK));
		tapOption(host, 0);
		host.until("the main menu", 3000, () -> MenuSteps.on(MainMenu.MENU_MAIN));

		// The map plays its own track; a match on the board plays the destroy effect.
		p.mode(0);
		p.toScreen(() -> Game.quest);
		host.until("the map track", 3000, () -> playing(Game.MUSIC_MAP) && tracksPlaying() == 1);
		Match3 m = p.level(Game.quest, 0);
		p.ready(m);
		Host.Pool.last.clearPlayed();
		p.swap(m, M3Play.findSwap(m, true));
		host.until("the match effect", 3000, () -> played(Game.SOUND_CAP_DESTROY));
	}
}
