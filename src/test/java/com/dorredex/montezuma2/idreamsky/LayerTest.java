/*
 * Robolectric tests check the J2ME-style drawing layer that renders into Android bitmaps. setUp
 * gives AppCtrl.context a built activity, makes a 100x100 Image as the screen and points Loader.g
 * at its Graphics, so Loader's static calls draw into that bitmap and pixel reads it back. Each
 * test draws through Loader, Graphics or GraphicsCanvas and asserts single pixels, except the
 * last, which switches a TextField's constraints and checks the views it builds.
 */
package com.dorredex.montezuma2.idreamsky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.widget.LinearLayout;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The J2ME layer under the game's drawing calls: images from the assets, Loader's clip stack,
 * the MIDP anchors and arc angles, a clip that lasts from one frame's canvas to the next, and the
 * text field's modes set again.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerTest {

	/**
	 * Both colours carry an opaque alpha byte because getPixel returns full ARGB values, so the
	 * comparisons must include it.
	 */
	private static final int RED = 0xffff0000, BLUE = 0xff0000ff;

	private Image screen;

	@Before
	public void setUp() {
		AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
		screen = Image.createImage(100, 100);
		Loader.g = screen.getGraphics();
	}

	private int pixel(int x, int y) {
		return screen.bitmap.getPixel(x, y);
	}

	@Test
	public void assetImagesLoadAndMissingOnesThrow() throws Exception {
		Image atlas = Image.createImage("/img/b.png");
		assertEquals(2400, atlas.getWidth());
		try {
			Image.createImage("/img/none.png");
			fail("a missing image must throw, MainMenu and BonusLevel catch it");
		} catch (IOException expected) {
		}
	}

	@Test
	public void imagesAreDrawnAtTheirAnchor() {
		Image block = Image.createImage(20, 10);
		Graphics g = block.getGraphics();
		g.setColor(RED);
		g.fillRect(0, 0, 20, 10);
		Loader.drawImage(block, 50, 50, Graphics.HCENTER | Graphics.VCENTER);
		// With HCENTER|VCENTER at (50, 50), the 20x10 block's top-left corner lands at (40, 45),
		// so it covers x 40-59 and y 45-54. (61, 50) lies right of it and (50, 44) lies above it.
		assertEquals(RED, pixel(41, 46));
		assertEquals(RED, pixel(59, 54));
		assertNotEquals(RED, pixel(61, 50));
		assertNotEquals(RED, pixel(50, 44));
		// Anchor 0 is read as the top-left corner, so the block covers x 0-19 and y 80-89.
		Loader.drawImage(block, 0, 80, 0);
		assertEquals(RED, pixel(0, 80));
		assertEquals(RED, pixel(19, 89));
	}

	@Test
	public void loaderClipsAndRestoresTheWholeSurface() {
		Loader.g.translate(10, 10);
		// After translate(10, 10), this clip covers surface pixels 10-29 on each axis. The
		// oversized fill paints only that square, leaving (30, 30) and (5, 5) untouched.
		Loader.canvasClip(0, 0, 20, 20);
		Loader.setColor(RED);
		Loader.fillRect(-10, -10, 100, 100);
		assertEquals(RED, pixel(10, 10));
		assertEquals(RED, pixel(29, 29));
		assertNotEquals(RED, pixel(30, 30));
		assertNotEquals(RED, pixel(5, 5));
		// The clip is popped and the translation undone, so the blue fill must reach both corners
		// of the whole surface.
		Loader.canvasRestore();
		Loader.g.translate(-10, -10);
		Loader.setColor(BLUE);
		Loader.fillRect(0, 0, 100, 100);
		assertEquals(BLUE, pixel(0, 0));
		assertEquals(BLUE, pixel(99, 99));
	}

	@Test
	public void aClipLastsIntoTheNextFramesCanvas() {
		GraphicsCanvas g = new GraphicsCanvas();
		g.canvas = new android.graphics.Canvas(screen.bitmap);
		g.setClip(0, 0, 10, 10);
		Image next = Image.createImage(100, 100);
		// The clip set on the first canvas still limits drawing on this new canvas, so red covers
		// only x 0-9 and y 0-9.
		g.canvas = new android.graphics.Canvas(next.bitmap);
		g.setColor(RED);
		g.fillRect(0, 0, 100, 100);
		assertEquals(RED, next.bitmap.getPixel(9, 9));
		assertNotEquals(RED, next.bitmap.getPixel(10, 10));
	}

	@Test
	public void arcsRunCounterClockwiseFromThreeOClock() {
		Loader.setColor(RED);
		// The clock's sector: from 12 o'clock, a negative angle sweeps clockwise.
		Loader.fillArc(0, 0, 100, 100, 90, -90);
		// Only the upper-right quarter is filled. (25, 25) is in the upper left and (75, 75) is in
		// the lower right.
		assertEquals(RED, pixel(75, 25));
		assertNotEquals(RED, pixel(25, 25));
		assertNotEquals(RED, pixel(75, 75));
	}

	@Test
	public void textFieldModesCanBeSetAgainAndPasswordsStayMasked() {
		TextField field = new TextField(null, "", 12, TextField.PHONENUMBER);
		field.setMaxSize(16);
		assertPhoneRow(field);
		// In URL mode the EditText alone is the main view, with no contacts button, and PASSWORD
		// adds masking.
		field.setConstraints(TextField.URL | TextField.PASSWORD);
		assertSame(field.txtEdit, field.getMainView());
		assertTrue(field.txtEdit.getTransformationMethod() instanceof PasswordTransformationMethod);
		// Going back to phone mode rebuilds the row, and the masking still holds.
		field.setConstraints(TextField.PHONENUMBER | TextField.PASSWORD);
		assertPhoneRow(field);
		assertTrue(field.txtEdit.getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	/** The phone mode's row: the EditText, then the contacts button. */
	private static void assertPhoneRow(TextField field) {
		LinearLayout row = (LinearLayout) field.getMainView();
		assertSame(field.txtEdit, row.getChildAt(0));
		assertSame(field.btnPhoneBook, row.getChildAt(1));
	}
}
