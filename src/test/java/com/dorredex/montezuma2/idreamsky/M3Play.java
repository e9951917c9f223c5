package com.dorredex.montezuma2.idreamsky;

/** Drives the match-3 screen through the host, as a player: taps, drags, windows. */
class M3Play {

	final Host host = new Host();

	/** First run (a profile name, the first button of any window), then the main menu. */
	void toMainMenu() {
		toMainMenu("A");
	}

	void toMainMenu(String name) {
		host.until("the main menu", 120000, () -> {
			Object wnd = window();
			if (wnd instanceof KeyboardWnd) {
				int[][] keys = (int[][]) get(wnd, "touch");
				for (int i = ((KeyboardWnd) wnd).name.length(); i > 0; i--) {
					tap((BaseView) wnd, keys[26]);
				}
				for (char ch : name.toCharArray()) {
					tap((BaseView) wnd, keys[ch - 'A']);
				}
				tap((BaseView) wnd, keys[27]);
			} else if (wnd != null) {
				tapItem((BaseView) wnd, 0);
			}
			return Game.menu != null && GameView.getCurrent() == Game.menu && Game.menu.numMenu == 2
					&& window() == null && !MainMenu.askSound && !MainMenu.neAskSound;
		});
		host.run(300);
	}

	/** A main-menu mode button: 0 quest, 1 endless, 2 puzzle. */
	void mode(int id) {
		tapItem(Game.menu, id);
		host.run(300);
	}

	/** Waits for the screen, answering windows on the way: first button, no score sent. */
	void toScreen(java.util.function.Supplier<Object> screen) {
		host.until("the screen", 20000, () -> {
			if (window() != null) {
				host.run(300);
				tapItem((BaseView) window(), GameView.getCurrent() instanceof Map && GameView.netWND(7) ? 1 : 0);
			}
			return GameView.getCurrent() == screen.get() && window() == null;
		});
		host.run(300);
	}

	/**
	 * Answers lessons (their first button) and waits until the board is still. The next timed
	 * lesson check is then held off for five seconds, so the helper's next tap or swap reaches the
	 * board and not a lesson that opens meanwhile.
	 */
	void ready(Match3 m) {
		until("a still board", () -> {
			if (window() != null || !idle(m)) {
				return false;
			}
			MenuSteps.set(m, "lessonCheckTime", Math.max((int) get(m, "lessonCheckTime"), 5000));
			return window() == null && idle(m);
		});
	}

	/** Waits, answering lessons with their first button. */
	void until(String what, java.util.function.BooleanSupplier done) {
		host.until(what, 30000, () -> {
			if (GameView.netWND(3)) {
				host.run(300);
				tapItem((BaseView) window(), 0);
			}
			return done.getAsBoolean();
		});
	}

	/** Opens the pause window with the menu button and taps its item. */
	void pause(Match3 m, int id) {
		ready(m);
		tapTouch(m, 0);
		answer(2, id);
	}

	/** Taps the cell of a level on the map shown and waits for its game. */
	Match3 level(Map map, int cell) {
		tap(map, ((int[][]) get(map, "mask"))[cell]);
		host.until("the level", 5000, () -> GameView.getCurrent() instanceof Match3);
		Match3 m = (Match3) GameView.getCurrent();
		host.until("the board", 5000, () -> board(m) != null && idle(m));
		return m;
	}

	static Match3Board board(Match3 m) {
		return (Match3Board) get(m, "mb");
	}

	static boolean idle(Match3 m) {
		Match3Board b = board(m);
		return b != null && !b.isAnimation && !b.isChange && (int) get(m, "taskN") == 0;
	}

	/** The kind (colour 0-6, 7 steel) of the item resting at a cell, -1 if none. */
	static int kind(Match3 m, int r, int c) {
		int q = Match3Board.itemSize;
		for (Match3Item i : board(m).items) {
			if (i != null && i.x == c * q && i.y == r * q) {
				return i.frozen ? -1 : i.type >> 1;
			}
		}
		return -1;
	}

	static int[][] kinds(Match3 m) {
		int[][] k = new int[8][8];
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				k[r][c] = kind(m, r, c);
			}
		}
		return k;
	}

	/** A swap of neighbours {r, c, r2, c2} that makes a run of three (match true) or none. */
	static int[] findSwap(Match3 m, boolean match) {
		return findSwap(m, match ? -1 : -2);
	}

	/**
	 * want -2: a swap that makes no run; -1: any run; 0-6: the gem of that kind, dragged, lands
	 * in a run and the other gem does not; 8: a run holds a bonus gem; 9: four or more go; 10: a
	 * run, the one nearest a bonus gem; 12: a run that holds a crystal.
	 */
	static int[] findSwap(Match3 m, int want) {
		int[][] k = kinds(m);
		boolean[][] b = new boolean[8][8], x = new boolean[8][8];
		int[] best = null;
		int bestDistance = Integer.MAX_VALUE;
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				Match3Item i = item(m, r, c);
				b[r][c] = i != null && i.bonus >= 0;
				x[r][c] = i != null && (i.type & 1) == 1;
			}
		}
		for (int r = 7; r >= 0; r--) { // from the bottom: a run there moves the whole column above
			for (int c = 0; c < 8; c++) {
				for (int d = 0; d < 2; d++) {
					int r2 = r + d, c2 = c + 1 - d;
					if (r2 > 7 || c2 > 7 || k[r][c] < 0 || k[r2][c2] < 0 || k[r][c] == k[r2][c2]) {
						continue;
					}
					swapCells(k, b, x, r, c, r2, c2);
					int a = run(k, r, c), e = run(k, r2, c2);
					boolean bonus = a > 0 && inRun(k, b, r, c) || e > 0 && inRun(k, b, r2, c2);
					boolean crystal = a > 0 && inRun(k, x, r, c) || e > 0 && inRun(k, x, r2, c2);
					swapCells(k, b, x, r, c, r2, c2);
					int distance = want == 10 && a + e > 0 ? distanceToBonus(b, r, c) : Integer.MAX_VALUE;
					if (distance < bestDistance) {
						best = new int[] {r, c, r2, c2};
						bestDistance = distance;
					}
					if (want == -2 && a + e == 0 || want == -1 && a + e > 0 || want == 8 && bonus
							|| want == 9 && a + e >= 4 || want == 12 && crystal
							|| want == k[r][c] && e > 0 && a == 0) {
						return new int[] {r, c, r2, c2};
					}
					if (want == k[r2][c2] && a > 0 && e == 0) {
						return new int[] {r2, c2, r, c};
					}
				}
			}
		}
		return best;
	}

	private static void swapCells(int[][] k, boolean[][] b, boolean[][] x, int r, int c, int r2, int c2) {
		int t = k[r][c];
		k[r][c] = k[r2][c2];
		k[r2][c2] = t;
		for (boolean[][] g : new boolean[][][] {b, x}) {
			boolean u = g[r][c];
			g[r][c] = g[r2][c2];
			g[r2][c2] = u;
		}
	}

	/** Whether the row or column run of three or more through the cell holds a marked gem. */
	private static boolean inRun(int[][] k, boolean[][] b, int r, int c) {
		int t = k[r][c], c0 = c, c1 = c, r0 = r, r1 = r;
		while (c0 > 0 && k[r][c0 - 1] == t) c0--;
		while (c1 < 7 && k[r][c1 + 1] == t) c1++;
		while (r0 > 0 && k[r0 - 1][c] == t) r0--;
		while (r1 < 7 && k[r1 + 1][c] == t) r1++;
		boolean found = false;
		for (int i = c0; c1 - c0 >= 2 && i <= c1; i++) found |= b[r][i];
		for (int i = r0; r1 - r0 >= 2 && i <= r1; i++) found |= b[i][c];
		return found;
	}

	private static int distanceToBonus(boolean[][] b, int r, int c) {
		int distance = Integer.MAX_VALUE;
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				if (b[i][j]) {
					distance = Math.min(distance, Math.abs(i - r) + Math.abs(j - c));
				}
			}
		}
		return distance;
	}

	static Match3Item item(Match3 m, int r, int c) {
		int q = Match3Board.itemSize;
		for (Match3Item i : board(m).items) {
			if (i != null && i.x == c * q && i.y == r * q) {
				return i;
			}
		}
		return null;
	}

	/** The length of the longest run through the cell, 0 if under three. */
	private static int run(int[][] k, int r, int c) {
		int t = k[r][c];
		if (t < 0 || t > 6) {
			return 0;
		}
		int h = 1, v = 1;
		for (int i = c - 1; i >= 0 && k[r][i] == t; i--) h++;
		for (int i = c + 1; i < 8 && k[r][i] == t; i++) h++;
		for (int i = r - 1; i >= 0 && k[i][c] == t; i--) v++;
		for (int i = r + 1; i < 8 && k[i][c] == t; i++) v++;
		int n = Math.max(h, v);
		return n >= 3 ? n : 0;
	}

	/** Drags the gem at (r, c) onto (r2, c2). */
	void swap(Match3 m, int[] s) {
		int q = Match3Board.itemSize;
		host.drag(m.boardX + s[1] * q + q / 2, m.boardY + s[0] * q + q / 2, m.boardX + s[3] * q + q / 2,
				m.boardY + s[2] * q + q / 2);
	}

	/** Plays found matches until the condition holds. */
	void playUntil(Match3 m, String what, long ms, java.util.function.BooleanSupplier done) {
		playUntil(m, what, ms, -1, done);
	}

	void playUntil(Match3 m, String what, long ms, int prefer, java.util.function.BooleanSupplier done) {
		playUntil(m, what, ms, () -> prefer, done);
	}

	/** Plays, preferring swaps of that kind (see findSwap), until the condition holds. */
	void playUntil(Match3 m, String what, long ms, java.util.function.IntSupplier preferred,
			java.util.function.BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out playing until " + what);
			}
			if (GameView.netWND(3)) {
				host.run(300);
				tapItem((BaseView) window(), 0);
			} else if (window() == null && idle(m)) {
				int prefer = preferred.getAsInt();
				int[] s = findSwap(m, prefer);
				s = s != null || prefer != 8 ? s : findSwap(m, 9);
				s = s != null || prefer != 8 ? s : findSwap(m, 10);
				s = s != null ? s : findSwap(m, true);
				if (s != null) {
					swap(m, s);
				}
			}
			host.run(100);
		}
	}

	/** The rect of a layout touch area of the screen, tapped at its centre. */
	void tapTouch(GameScreen s, int n) {
		tap(s, ((int[][]) get(s, "touch"))[n]);
	}

	void tap(BaseView view, int[] r) {
		host.tap(view.x + (r[0] + r[2]) / 2, view.y + (r[1] + r[3]) / 2);
	}

	/** Taps a window or screen item by its ID. */
	void tapItem(BaseView view, int id) {
		for (int i = 0; view != null && i < view.itemsCount; i++) {
			if (view.items[i].ID == id) {
				tap(view, view.items[i].rect);
				return;
			}
		}
		throw new AssertionError("no item " + id + " in " + view);
	}

	/** Waits for the window with this ID and taps its item. */
	void answer(int wnd, int id) {
		host.until("window " + wnd, 10000, () -> GameView.netWND(wnd));
		host.run(300);
		tapItem((BaseView) window(), id);
	}

	static Object window() {
		return MenuSteps.window();
	}

	/** A field of the object, or of GameView when o is null. */
	static Object get(Object o, String name) {
		return MenuSteps.get(o == null ? GameView.class : o.getClass(), o, name);
	}
}
