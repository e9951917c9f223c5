package com.dorredex.montezuma2.idreamsky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The server banner slideshow against a slideshow server on this machine: init with its
 * address, the XML and its images, a slide whose image is missing left out, the banner sliding
 * in when drawn, its touch box, the next slide, the image cache on a second init, and a server
 * with no slideshow.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerAdTest {

	private final List<String> requests = new CopyOnWriteArrayList<String>();

	@Test
	public void slideshow() throws Exception {
		AppCtrl.context = Robolectric.buildActivity(Activity.class).setup().get();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		String xml = "<slideshow width=\"200\" height=\"40\">"
				+ "<slide game_id=\"1\" link=\"http://one.test/\" src=\"" + base + "/one.png\" timestamp=\"5\"/>"
				+ "<slide game_id=\"2\" link=\"http://gone.test/\" src=\"" + base + "/gone.png\" timestamp=\"5\"/>"
				+ "<slide game_id=\"3\" link=\"http://two.test/\" src=\"" + base + "/two.png\" timestamp=\"5\"/>"
				+ "</slideshow>";
		serve(server, "/slides", xml.getBytes("UTF-8"));
		serve(server, "/one.png", png(200, 40, 0xffff0000));
		serve(server, "/two.png", png(100, 30, 0xff0000ff));
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		try {
			ServerAd.init(base + "/slides", "adtest", 480, 320, 7, 3, 0, 0);
			assertTrue(ServerAd.waitInit());
			assertEquals("/slides?width=480&port=7&prod=3", requests.get(0));
			waitFor(() -> requests.contains("/two.png"));
			Thread.sleep(300);
			assertEquals(200, ServerAd.getImagesSize()[0]);
			assertEquals(40, ServerAd.getImagesSize()[1]);
			waitFor(() -> "http://one.test/".equals(ServerAd.getURL()));

			// Shown, it slides in from the top, centred: x 140..340, y 0..40.
			Image screen = Image.createImage(480, 320);
			assertNull(ServerAd.testTouchPoint(240, 20));
			ServerAd.play();
			draw(screen);
			assertEquals(0xffff0000, pixel(screen, 240, 20));
			assertEquals(0xffffffff, pixel(screen, 240, 45));
			assertEquals("http://one.test/", ServerAd.testTouchPoint(240, 20));
			assertNull(ServerAd.testTouchPoint(130, 20));
			assertNull(ServerAd.testTouchPoint(240, 60));

			// Stopped, it slides out and the next slide (the missing one left out) is loaded.
			ServerAd.stop();
			draw(screen);
			assertNull(ServerAd.testTouchPoint(240, 20));
			waitFor(() -> "http://two.test/".equals(ServerAd.getURL()));
			ServerAd.play();
			screen = Image.createImage(480, 320);
			draw(screen);
			assertEquals(0xff0000ff, pixel(screen, 240, 15));
			assertEquals("http://two.test/", ServerAd.testTouchPoint(240, 15));
			assertNull(ServerAd.testTouchPoint(180, 15));

			// next() moves on to the following slide, back to the first.
			ServerAd.next();
			waitFor(() -> "http://one.test/".equals(ServerAd.getURL()));
			assertEquals(200, ServerAd.getImage().getWidth());

			// A second init reuses the stored images: only the slideshow is asked for again.
			ServerAd.deinit();
			requests.clear();
			ServerAd.init(base + "/slides", "adtest", 480, 320, 7, 3, 0, 0);
			assertTrue(ServerAd.waitInit());
			waitFor(() -> "http://one.test/".equals(ServerAd.getURL()));
			Thread.sleep(300);
			assertEquals("[/slides?width=480&port=7&prod=3, /gone.png, /gone.png]",
					requests.toString());

			// A server with no slideshow: the init fails and nothing is shown.
			ServerAd.deinit();
			ServerAd.init(base + "/none?x=1", "adtest", 480, 320, 7, 3, 0, 0);
			assertFalse(ServerAd.waitInit());
			assertNull(ServerAd.getImage());
			assertTrue(requests.contains("/none?x=1&width=480&port=7&prod=3"));
		} finally {
			ServerAd.deinit();
			server.stop(0);
		}
	}

	private void serve(HttpServer server, String path, byte[] body) {
		server.createContext(path, exchange -> {
			requests.add(exchange.getRequestURI().toString());
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
	}

	private static byte[] png(int w, int h, int color) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Enough frames for a slide in or out to end. */
	private static void draw(Image screen) {
		Graphics g = screen.getGraphics();
		for (int i = 0; i < 60; i++) {
			ServerAd.draw(g);
		}
	}

	private static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0];
	}

	private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}
}
