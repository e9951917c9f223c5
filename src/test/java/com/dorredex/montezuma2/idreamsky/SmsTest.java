package com.dorredex.montezuma2.idreamsky;

import static com.dorredex.montezuma2.idreamsky.MenuSteps.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.os.Binder;
import android.telephony.SmsManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.android.internal.telephony.ISms;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Texts sent through SMSHandler: telling a friend from the main menu (the phone-number box, an
 * empty number, cancel, a text sent and one that fails), and the town's VIP purchase, a payment
 * that only an SMS answered as sent completes. Nothing answers an SMS but this test's own call.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsTest {

	private Host host;

	@Test
	public void tellAFriendAndVipPurchase() throws Exception {
		// Robolectric has no SMS service, which SmsManager.divideMessage asks for the subscription;
		// one that answers every question with 1, false or nothing lets SmsManager run on.
		ISms service = (ISms) Proxy.newProxyInstance(ISms.class.getClassLoader(), new Class<?>[] {ISms.class},
				(proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
						: method.getReturnType() == int.class ? 1 : method.getReturnType() == boolean.class ? false : null);
		ShadowServiceManager.addBinderService("isms", ISms.class, service);
		host = new Host();
		MenuSteps.start(host, "SMS");
		assertTrue(StringManager.isToFriend && Game.isVIP);

		// Cancel: the box closes, nothing is sent and no window follows.
		Dialog box = openNumberBox();
		click(box, "T105");
		host.until("box closed", 5000, () -> !box.isShowing());
		host.run(300);
		assertNull(window());
		assertNull(sms().getLastSentMultipartTextMessageParams());

		// An empty number keeps the box open; a number sends the text, answered as sent.
		Dialog box2 = openNumberBox();
		click(box2, "T104");
		host.run(300);
		assertTrue(box2.isShowing());
		assertNull(sms().getLastSentMultipartTextMessageParams());
		number(box2).setText("5550123");
		click(box2, "T104");
		answer("5550123", StringManager.getProperty("FRNDT"), Activity.RESULT_OK);
		host.until("sent window", 5000, () -> window() != null && window().ID == MainMenu.WND_REZTOFRIEND);
		assertEquals(StringManager.getProperty("sms_ok"), window().text);
		host.run(300);
		host.save(new File("target/frames/sms-sent.png"));
		assertTrue(!box2.isShowing());
		tap(MainMenu.WND_REZTOFRIEND, 0);

		// A text the network does not deliver: the failed window.
		Dialog box3 = openNumberBox();
		number(box3).setText("+15550124000999");
		click(box3, "T104");
		answer("+15550124000", StringManager.getProperty("FRNDT"), SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		host.until("failed window", 5000, () -> window() != null && window().ID == MainMenu.WND_REZTOFRIEND);
		assertEquals(StringManager.getProperty("sms_fail"), window().text);
		tap(MainMenu.WND_REZTOFRIEND, 0);

		// The town: totem 0 can be built, and its window offers the VIP purchase by SMS.
		Town town = Game.town;
		town.totemLevel[0] = 1;
		MenuSteps.tapMain(host, 0);
		host.until("the map", 5000, () -> GameView.getCurrent() == Game.quest);
		closeHints();
		host.save(new File("target/frames/sms-map.png"));
		tapRect(Game.quest.touch[1]);
		host.until("the town", 5000, () -> GameView.getCurrent() == town);
		closeHints();
		tapRect(town.touch[1]);
		host.until("the buy window", 5000, () -> window() instanceof BuyWnd);
		int buyWindow = window().ID;
		// Cancel goes back to the buy window.
		tap(buyWindow, 2);
		host.until("the VIP window", 5000, () -> window() != null && window().ID == 4);
		assertTrue(window().text.contains(StringManager.getProperty("VIP_SMS_PR")));
		host.save(new File("target/frames/sms-vip.png"));
		tap(4, 0);
		host.until("the buy window again", 5000, () -> window() instanceof BuyWnd);
		assertNull(sms().getLastSentMultipartTextMessageParams());
		// Not delivered: unpaid, nothing built.
		tap(buyWindow, 2);
		tap(4, 1);
		answer(StringManager.getProperty("VIP_SMS_NUM"), StringManager.getProperty("VIP_SMS_MSG"),
				SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		host.until("the window closed", 5000, () -> window() == null);
		host.run(300);
		assertEquals(0, town.totem[0]);
		// Delivered: the totem goes to its top level at once.
		tapRect(town.touch[1]);
		tap(buyWindow, 2);
		tap(4, 1);
		answer(StringManager.getProperty("VIP_SMS_NUM"), StringManager.getProperty("VIP_SMS_MSG"), Activity.RESULT_OK);
		host.until("the totem built", 5000, () -> town.totem[0] == 4);
		host.until("the window closed", 5000, () -> window() == null);
		host.run(1500);
		host.save(new File("target/frames/sms-built.png"));
	}

	private void closeHints() {
		for (host.run(500); window() instanceof HintWnd; host.run(500)) {
			MenuSteps.tapButton(host, 0);
		}
	}

	/** Taps the button with that ID in the window with that ID, once it is open. */
	private void tap(int windowId, int buttonId) {
		host.until("window " + windowId, 5000, () -> window() != null && window().ID == windowId);
		Window w = window();
		for (int i = 0; i < w.itemsCount; i++) {
			if (w.items[i].ID == buttonId) {
				int[] r = w.items[i].rect;
				host.tap(w.x + (r[0] + r[2]) / 2, w.y + (r[1] + r[3]) / 2);
				return;
			}
		}
		throw new AssertionError("no button " + buttonId + " in window " + windowId);
	}

	private void tapRect(int[] r) {
		host.tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
	}

	/** Tell a friend, yes: the phone-number box opens over the game. */
	private Dialog openNumberBox() {
		ShadowDialog.reset();
		MenuSteps.tapMain(host, 10);
		host.until("friend window", 5000, () -> window() != null && window().ID == MainMenu.WND_TOFRIEND);
		assertEquals(StringManager.getProperty("FRNDQ"), window().text);
		tap(MainMenu.WND_TOFRIEND, 0);
		host.until("number box", 5000,
				() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	/** Waits for the text to that number and answers its sent reports with the result. */
	private void answer(String number, String text, int result) throws Exception {
		host.until("sms", 5000, () -> sms().getLastSentMultipartTextMessageParams() != null);
		ShadowSmsManager.TextMultipartParams params = sms().getLastSentMultipartTextMessageParams();
		sms().clearLastSentMultipartTextMessageParams();
		assertEquals(number, params.getDestinationAddress());
		assertEquals(text, String.join("", params.getParts()));
		for (PendingIntent sent : params.getSentIntents()) {
			sent.send(result);
		}
	}

	/** Clicks the dialog's command button labelled with that text. */
	private void click(Dialog dialog, String textKey) {
		String label = StringManager.getProperty(textKey);
		View button = find(dialog, v -> v instanceof Button && label.equals(((Button) v).getText().toString()));
		assertTrue(textKey, button.performClick());
		host.run(100);
	}

	/** The phone-number field: at most 12 characters. */
	private static EditText number(Dialog dialog) {
		EditText edit = (EditText) find(dialog, v -> v instanceof EditText);
		assertEquals(InputType.TYPE_CLASS_PHONE, edit.getInputType() & InputType.TYPE_MASK_CLASS);
		return edit;
	}

	private static View find(Dialog dialog, Predicate<View> match) {
		ArrayDeque<View> views = new ArrayDeque<View>();
		views.add(dialog.getWindow().getDecorView());
		while (!views.isEmpty()) {
			View view = views.poll();
			if (match.test(view)) {
				return view;
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				views.add(((ViewGroup) view).getChildAt(i));
			}
		}
		throw new AssertionError("not in the box");
	}
}
