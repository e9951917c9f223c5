package com.dorredex.montezuma2.idreamsky;

import java.lang.reflect.Field;

/** Steps on the menus that the menu tests share: the first start, and taps on windows. */
final class MenuSteps {

	private MenuSteps() {
	}

	/** The open window (GameView keeps it private), or null. */
	static Window window() {
		return (Window) get(GameView.class, null, "window");
	}

	/** A field of the object (static when of is null), declared in type or a superclass. */
	static Object get(Class<?> type, Object of, String name) {
		try {
			return field(type, name).get(of);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** Sets a field of the object, declared in its class or a superclass. */
	static void set(Object of, String name, Object value) {
		try {
			field(of.getClass(), name).set(of, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> type, String name) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				continue;
			}
		}
		throw new AssertionError("no field " + name + " in " + type);
	}

	/** Taps button i of the open window at its centre. */
	static void tapButton(Host host, int i) {
		Window w = window();
		int[] r = w.items[i].rect;
		host.tap(w.x + (r[0] + r[2]) / 2, w.y + (r[1] + r[3]) / 2);
	}

	/** Taps keys of the name keyboard: A-Z, '<' delete, '.' enter, '0'/'1' the sex tabs. */
	static void type(Host host, String keys) {
		Window w = window();
		int[][] buttons = (int[][]) get(KeyboardWnd.class, w, "buttons");
		for (char c : keys.toCharArray()) {
			int[] r = buttons[c == '<' ? 26 : c == '.' ? 27 : c == '0' ? 28 : c == '1' ? 29 : c - 'A'];
			host.tap(w.x + (r[0] + r[2]) / 2, w.y + (r[1] + r[3]) / 2);
		}
	}

	static boolean on(int numMenu) {
		return GameView.getCurrent() == Game.menu && Game.menu.numMenu == numMenu && window() == null;
	}

	static boolean keyboard() {
		return GameView.getCurrent() == Game.heroes && window() instanceof KeyboardWnd;
	}

	/** A first start up to the main menu: activation notice, the name, sound kept on. */
	static void start(Host host, String name) {
		host.until("the activation notice", 30000, () -> GameView.netWND(MainMenu.WND_ACTI));
		tapButton(host, 0);
		host.until("the name keyboard", 5000, MenuSteps::keyboard);
		type(host, "<<<<<<" + name + ".");
		host.until("the sound question", 5000, () -> GameView.netWND(MainMenu.WND_SOUNDS));
		tapButton(host, 1);
		host.until("the main menu", 5000, () -> on(MainMenu.MENU_MAIN));
	}

	/** Taps main-menu button id at its centre. */
	static void tapMain(Host host, int id) {
		int[] r = Game.menu.items[id].rect;
		host.tap((r[0] + r[2]) / 2, (r[1] + r[3]) / 2);
	}
}
