package com.dorredex.montezuma2.idreamsky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.idreamsky.gamecenter.payment.PayableProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The products screen: it lists the billing stand-in's catalogue; buying fails unpaid and
 * unlocks nothing; consuming works only for a product the test marks as owned, and its row
 * shows the new count.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsTest {

	private ProductsActivity activity;
	private ListView list;

	@Test
	public void syncBuyAndConsume() {
		activity = Robolectric.buildActivity(ProductsActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.lv_products);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Full game", text(0, R.id.tv_product_name));
		assertEquals("Gold", text(1, R.id.tv_product_name));
		assertTrue(text(1, R.id.tv_product_num).contains("0"));

		// Buying: the stand-in answers unpaid, the screen stays open and nothing is unlocked.
		click(0, R.id.b_purchase);
		assertEquals("Not paid", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertFalse(activity.getSharedPreferences("settings", 0).getBoolean("hasUnlocked", false));

		// Consuming what is not owned fails and leaves the count.
		click(1, R.id.b_consume);
		assertEquals("Not owned", ShadowToast.getTextOfLatestToast());
		assertTrue(text(1, R.id.tv_product_num).contains("0"));

		// The test marks two gold as owned: one is consumed and the gold row, now last, shows 1.
		((PayableProduct) list.getAdapter().getItem(1)).num = 2;
		click(1, R.id.b_consume);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("1"));
		assertEquals("Gold", text(1, R.id.tv_product_name));
		assertTrue(text(1, R.id.tv_product_num).contains("1"));
		assertFalse(activity.isFinishing());
	}

	private View row(int position) {
		shadowOf(Looper.getMainLooper()).idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	private void click(int position, int id) {
		assertTrue(row(position).findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
