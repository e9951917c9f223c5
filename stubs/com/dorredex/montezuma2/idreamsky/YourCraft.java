package com.dorredex.montezuma2.idreamsky;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * Stand-in for the game's online server: registration, scores, sync and awards, and the
 * activation (licence) server. The score server is kept in this process: it registers the
 * player, keeps the best score of each player in each mode and answers the online table from
 * them; with the setting yourcraft.error it answers that error code instead, as a server that
 * is down. As the activation server it always refuses. httpRequest is a real HTTP request. The
 * pages it names are under the setting yourcraft.url.
 */
public class YourCraft {

	public static int UID;

	/** The online table of the last getScores: its rows, with ETOT marking the player's. */
	public static int KOLVO_SCORES;
	public static int[] PLACE = new int[Records.RECORDS];
	public static String[] NAME = new String[Records.RECORDS];
	public static int[] SCORE = new int[Records.RECORDS];
	public static boolean[] ETOT = new boolean[Records.RECORDS];

	/** Code of a score the server took. */
	static final int SCORE_ACCEPTED = 202;
	/** Code of an activation the server refused. */
	static final int ACTIVATION_REFUSED = 1;

	/** Per mode: profile ID to {ID, name, best score}. */
	private static final Hashtable[] scores = { new Hashtable(), new Hashtable(), new Hashtable() };

	/**
	 * A server that is down or refuses answers its error code to every score call: the code is
	 * the setting yourcraft.error (0 or unset: the server works).
	 */
	private static int fault() {
		return Integer.getInteger("yourcraft.error", 0);
	}

	private static String url(String page) {
		return System.getProperty("yourcraft.url", "http://localhost/") + page;
	}

	public static int registr() {
		if (fault() != 0) {
			return fault();
		}
		Profile player = Game.player;
		player.login = player.name;
		player.isReg = true;
		return 0;
	}

	public static int sinProc(boolean full) {
		return fault();
	}

	public static int getAwards() {
		return fault();
	}

	public static synchronized int sendScores(int mode, int score) {
		if (fault() != 0) {
			return fault();
		}
		Profile player = Game.player;
		Object[] best = (Object[]) scores[mode].get(player.ID);
		if (best == null || (Integer) best[2] < score) {
			scores[mode].put(player.ID, new Object[] { player.ID, player.name, score });
		}
		return SCORE_ACCEPTED;
	}

	/** The best scores of a mode, highest first. */
	public static synchronized int getScores(int mode) {
		if (fault() != 0) {
			return fault();
		}
		Object[][] rows = (Object[][]) scores[mode].values().toArray(new Object[0][]);
		Arrays.sort(rows, (a, b) -> (Integer) b[2] - (Integer) a[2]);
		KOLVO_SCORES = Math.min(rows.length, PLACE.length);
		for (int i = 0; i < KOLVO_SCORES; i++) {
			PLACE[i] = i + 1;
			NAME[i] = (String) rows[i][1];
			SCORE[i] = (Integer) rows[i][2];
			ETOT[i] = rows[i][0].equals(Game.player.ID);
		}
		return 0;
	}

	public static String getProfileURL() {
		return url("profile?login=" + Game.player.login);
	}

	public static String getRecordiURL(int mode) {
		return url("records?mode=" + mode);
	}

	public static String getObsuURL() {
		return url("obsu");
	}

	public static boolean jNeedActivation(Hashtable items, String server, int xorParam) {
		return true;
	}

	public static int lActivateURL(Hashtable items, String server, int xorParam) {
		return ACTIVATION_REFUSED;
	}

	/** The body of the answer, or null when the server does not answer 200. */
	public static byte[] httpRequest(String url, String method, byte[] body) throws Exception {
		HttpConnection conn = (HttpConnection) Connector.open(url);
		try {
			conn.setRequestMethod(method);
			if (body != null) {
				OutputStream os = conn.openOutputStream();
				os.write(body);
				os.close();
			}
			if (conn.getResponseCode() != 200) {
				return null;
			}
			InputStream is = conn.openInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = is.read(buf)) > 0;) {
				data.write(buf, 0, n);
			}
			is.close();
			return data.toByteArray();
		} finally {
			conn.close();
		}
	}
}
