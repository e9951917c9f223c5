package com.dorredex.montezuma2.idreamsky;

import static com.dorredex.montezuma2.idreamsky.MapTest.see;
import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.View;

import com.waps.AppConnect;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The town (a.l, img/b1.png), opened from the quest map: the items the quest has unlocked are
 * offered with their prices; buying one takes its price and raises its level, rank and progress
 * bar; a built item at its unlocked level only shows its info; too little gold is refused; the
 * offer-wall button shows in the town only, and the points the ad service reports become gold.
 * The unlocks come from Town.openBuildings, as the map calls it when a level is won.
 */
@RunWith(RobolectricTestRunner.class)
public class TownTest {

	static final int GREY = 0x6e6e6e, ORANGE = 0xe08a1e, YELLOW = 0xf2d24b, RED = 0xe53935,
			GREEN = 0x2e9e4f, FILL = 0x3b2a1f;

	private final Host host = new Host();

	@Test
	public void buildWithGold() throws Exception {
		MenuSteps.start(host, "TOWN");
		MenuSteps.tapMain(host, 0);
		MapTest.at(host, () -> Game.quest);
		Town town = Game.town;
		// Levels 1 and 2 won: bonus 0 (item 7) and the red totem (item 1) can be built.
		town.openBuildings(1);
		town.openBuildings(2);
		Town.gold = 100;
		host.tap(45, 305);
		MapTest.at(host, () -> town);
		host.until("the offer-wall button", 3000, () -> AppCtrl.layout_mumayi.getVisibility() == View.VISIBLE);
		host.until("the bonus lesson", 3000, () -> MenuSteps.window() instanceof HintWnd);
		while (MenuSteps.window() instanceof HintWnd) { // lessons 11 and 14
			MenuSteps.tapButton(host, 0);
			host.run(300);
		}
		host.until("rank 0", 3000, () -> MapTest.shows(GREY, pixel(317, 20)));
		see(YELLOW, pixel(icon(town, 1)[0] + 1, icon(town, 1)[1] + 1));
		see(YELLOW, pixel(icon(town, 7)[0] + 1, icon(town, 7)[1] + 1));
		tapIcon(town, 1);
		host.until("the buy window", 5000, () -> GameView.netWND(1));
		MenuSteps.tapButton(host, 1);
		host.until("the window closed", 5000, () -> MenuSteps.window() == null);
		assertEquals(20, Town.gold);
		assertEquals(1, town.totem[1]);
		assertEquals(1, town.level);
		int[] plot = ((int[][]) MenuSteps.get(Town.class, town, "building"))[1];
		host.until("the red totem built", 3000, () -> MapTest.shows(RED, pixel((plot[0] + plot[2]) / 2, plot[3] - 22)));
		host.until("rank 1", 3000, () -> MapTest.shows(ORANGE, pixel(317, 20)));

		// Built to its unlocked level: only its info. Too little gold: refused.
		tapIcon(town, 1);
		host.until("the info window", 5000, () -> GameView.netWND(0));
		MenuSteps.tapButton(host, 0);
		host.until("the window closed", 5000, () -> MenuSteps.window() == null);
		tapIcon(town, 7);
		host.until("the buy window, disabled", 5000, () -> GameView.netWND(2));
		MenuSteps.tapButton(host, 1);
		host.until("not available", 5000, () -> GameView.netWND(3));
		MenuSteps.tapButton(host, 0);
		host.until("the buy window, disabled", 5000, () -> GameView.netWND(2));
		MenuSteps.tapButton(host, 0);
		host.until("the window closed", 5000, () -> MenuSteps.window() == null);
		assertEquals(20, Town.gold);
		assertEquals(0, town.bonus[0]);

		// The offer wall: its button opens the offers; the points it reports become gold.
		AppConnect ads = AppConnect.getInstance(AppCtrl.context);
		Field points = AppConnect.class.getDeclaredField("points");
		points.setAccessible(true);
		points.setInt(ads, 500);
		synchronized (host) { // the answer draws the town on this thread: keep the game's paint out
			AppCtrl.button.performClick();
		}
		assertEquals("No offers", ShadowToast.getTextOfLatestToast());
		assertEquals(520, Town.gold);
		assertEquals(0, points.getInt(ads));
		tapIcon(town, 7);
		host.until("the buy window", 5000, () -> GameView.netWND(1));
		MenuSteps.tapButton(host, 1);
		host.until("the window closed", 5000, () -> MenuSteps.window() == null);
		assertEquals(440, Town.gold);
		assertEquals(1, town.bonus[0]);
		assertEquals(2, town.level);
		host.until("the progress bar", 3000, () -> MapTest.shows(GREEN, pixel(330, 10)));
		see(FILL, pixel(345, 10));

		host.key(KeyEvent.KEYCODE_BACK); // Back: the map
		MapTest.at(host, () -> Game.quest);
		host.until("no offer-wall button", 3000, () -> AppCtrl.layout_mumayi.getVisibility() == View.GONE);
	}

	private static int[] icon(Town town, int item) {
		return ((int[][]) MenuSteps.get(GameScreen.class, town, "touch"))[item + 1];
	}

	private void tapIcon(Town town, int item) {
		int[] r = icon(town, item);
		host.tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
	}

	private int pixel(int x, int y) {
		return host.frame().getPixel(x, y) & 0xffffff;
	}
}
