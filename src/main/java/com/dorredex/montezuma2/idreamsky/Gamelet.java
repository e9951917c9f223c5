/*
 * Starts the app. The constructor creates GameView, which starts its loop thread. startApp runs
 * one-time setup and shows the view on its first call, and resumes the game on every call.
 * pauseApp, destroyApp and exit pause the game or save it and shut down; GameView's loop calls
 * exit when nadoExit is set.
 */
package com.dorredex.montezuma2.idreamsky;

public class Gamelet extends MIDlet {

	public static String strVersion;

	public static boolean nadoExit = false;
	private static boolean firstShow = true;

	public Gamelet() {
		instance = this;

		Gamelet.gameView = new GameView();
		// Replaces the byte array in this field with its String form, built with the platform
		// default charset.
		Game.trialLogicHTKeyArr = new String((byte[])Game.trialLogicHTKeyArr);
	}

	protected static Gamelet instance = null;
	public static GameView gameView = null;

	public int i1MoDefence = 1;

	public void startApp() {
		if (firstShow) {
			firstShow = false;
			
			GetResource.androidDefence();
			// Falls back to "1.0" when the property is missing.
			strVersion = getAppProperty("MIDlet-Version");
			if (strVersion == null) {
				strVersion = "1.0";
			}
			
			Game.GGG();

			Display.getDisplay(this).setCurrent(gameView);
		}
		Game.start();
	}

	public void pauseApp() {
		if (!Game.konec && !Game.nepause) {
			Game.setPause();

			notifyPaused();
		}
	}
	
	public void destroyApp(boolean unconditional) {
		// Game.konec guards against a second pass, so data is saved or deleted at most once.
		if (!Game.konec) {
			Game.konec = true;
			if (GameView.isInited) {
				// When Game.bDEFENCE111 is set, stored data is deleted instead of saved.
				if (Game.bDEFENCE111)
					Game.deleteAllData();
				else
					Game.saveGame();
				GameView.setCurrent(null);
				Game.destroySound();
			}
			GameView.isStart = false;
			System.gc();
		}
		notifyDestroyed();
	}

	public void exit() {
		GameView.isActive = false;
		Game.destroySound();
		instance.destroyApp(true);
	}

	public boolean equals(Object obj) {
		try {
			// Null gives false, and any exception falls back to Object's identity comparison.
			return obj == null ? false : Game.getTrialLogicResult(obj);
		} catch (Exception e) {
			return super.equals(obj);
		}
	}

}
