/*
 * Runs the game as a full-screen canvas. A thread started in the constructor loops while it is
 * still the registered thread. Once showNotify has set isStart, each pass initializes the game
 * once, calls process() to advance logic and swap screens, then repaints and sleeps to hold about
 * a 50 ms frame. Input goes to the shown window if there is one, otherwise to the current screen
 * when it is valid. Static state holds the current and pending screens, the shown window with one
 * remembered previous window, and a fade level that paint() steps toward a target to dim what lies
 * behind a window.
 */
package com.dorredex.montezuma2.idreamsky;

public final class GameView extends Canvas implements Runnable, CommandListener {
	/**
	 * Set true right after the first Game.init and set false by Gamelet.exit.
	 */
	public static boolean isActive = false;
	
	// 逻辑设计分辨率
	public static int STAGE_SIZE[][] = {
		{ 0, 0 }, { 128, 128 }, { 128, 160 }, { 176, 220 },
		{ 208, 208 }, { 240, 320 },
		{ 400, 240 }, { 352, 416 }, { 220, 220 },
		{ 640, 360 }, { 480, 320 },
		{ 854, 480 }
	};
	// 实际分辨率
	public static int Width = 480, Height = 320;
	public static int realWidth = 480, realHeight = 320;
	// 逻辑设计分辨率
	public static int stageWidth = 480, stageHeight = 320;
	// 命令键值
	public static final byte KEY_RIGHT = 0;
	/**
	 * Values returned by convertKey; they are not in declaration order, so compare by value only.
	 */
	public static final byte KEY_LEFT = 1;
	public static final byte KEY_UP = 2;
	public static final byte KEY_DOWN = 3;
	public static final byte KEY_SELECT = 4;
	public static final byte KEY_CHANGE = 5;
	public static final byte KEY_BACK = 6;
	public static final byte KEY_MIX = 9;
	public static final byte KEY_HINT = 10;
	public static final byte KEY_SOFTLEFT = 8;
	public static final byte KEY_CHEAT_TIME = 11;
	public static final byte KEY_CHEAT_AWARD = 12;
	public static final byte KEY_CHEAT = 7;
	
	/**
	 * Device codes for the soft keys: convertKey maps them to KEY_SOFTLEFT and KEY_BACK, and
	 * commandAction feeds them into keyPressed.
	 */
	public static int KEY_RIGHTSOFT, KEY_LEFTSOFT;
	public static int KEY_RIGHTSOFT2, KEY_LEFTSOFT2;

	/**
	 * Codes that androidProcessKey matches for the Android Menu and Back keys as they arrive in
	 * keyPressed and keyReleased.
	 */
	private static final int ANDROID_KEY_MENU = 1048561;
	private static final int ANDROID_KEY_BACK = 1048560;
		
	// window操作模式
	public final static int WM_MODAL = 0; // modal操作
	public final static int WM_STAY_ON_TOP = 1; // 无明显的关闭动作，但总会显示在最前

	private static int modalResult; // 模态操作的结果
	/**
	 * process() keeps the current screen running behind a window only when this is WM_STAY_ON_TOP.
	 */
	private static int windowMode; // window操作的模式
	private static Window window = null;
	// copyOffscreen为true时，下一次绘制把当前画面复制到Offscreen，之后只显示Offscreen
	private static boolean copyOffscreen, showOffscreen;
	/**
	 * Only one level is remembered, so showing a third window forgets the first.
	 */
	private static Window window_ = null; // modal场景下的前一操作Window
	/**
	 * The run loop continues only while this equals the running thread, so giving it another value
	 * ends the loop after the current frame.
	 */
	private volatile Thread thread = null;
	private Graphics gr;
	private static boolean isFirst = true;
	public static boolean isInited = false;
	/**
	 * Brightness from 0 to 255, where 255 means no dimming; paint() draws black at alpha 255 -
	 * fade and moves fade by fadeStep toward fadeTo on each frame.
	 */
	private static int fade = 255;
	private static int fadeTo = 255;
	private static int fadeStep;
	public static boolean isStart = false;

	/**
	 * Start of the current frame; paint() subtracts lastTime from it to get Game.deltaT.
	 */
	long startTime;
	public final static long INTERVAL = 50;
	private long lastTime;
	/**
	 * When true, the two soft commands report each other's key code.
	 */
	boolean bInvertCommands = false;
	Command Soft1Command = new Command("", 4, 1);
	Command Soft2Command = new Command("", 1, 2);

	// 当程序暂停时，window显示类
	// 当无window显示类时，current应显示类
	private static GameScreen current, nextScreen;

	private int screenX, screenY;

	// 得到当前应显示类
	public static GameScreen getCurrent() {
		return current;
	}

	// 设置当前应显示类,强制
	public static void setCurrent(GameScreen next) {
		// This only queues the screen; process() makes the switch on its next pass, so getCurrent
		// returns the old screen until then. Passing the current screen leaves any other queued
		// screen pending.
		if (next != current) {
			nextScreen = next;
		}
	}

	// modal提示
	public static void showModal(Window wnd) {
		show(wnd, WM_MODAL);
	}

	// 提示
	public static void show(Window wnd, int mode) {
		// Null is ignored, and so is any window while Game.konec and Game.nepause are both set.
		if (wnd != null && (!Game.konec || !Game.nepause)) {
			// While paused, a hint window is not shown and the current screen's otmenaHint is
			// called instead.
			if (Game.paused && wnd instanceof HintWnd) {
				current.otmenaHint();
				return;
			}
			if (Game.paused && wnd instanceof DependenceWnd)
				return;
			// Remembers the window being covered so that closeModal can return to it.
			if (window != null) {
				window_ = window;
			} else {
				window_ = null;
			}
			windowMode = mode;
			// Restarts dimming from full brightness toward 85 at 25 per frame: 255, 230, ..., 105,
			// then 80 is clamped to 85.
			fade = 255;
			fadeTo = 85;
			fadeStep = 25;
			window = wnd;

			// When Game.isStaticDraw is set, the next paint snapshots the screen into the
			// offscreen buffer once and then shows only that snapshot.
			copyOffscreen = Game.isStaticDraw;
		}
	}

	// modal返回
	public static void modalResult(int mr) {
		// Has no effect when no window is shown.
		if (window != null)
			window.getOwner().modalResult(window, mr);
	}

	public static void closeModal() {
		// With a remembered window, that window comes back and the dimming stays as it is.
		// Otherwise the window is cleared and brightness fades back up to 255 at 30 per frame.
		// Both paths drop the offscreen snapshot, so the screen paints live again.
		if (window_ != null) {
			window = window_;
			window_ = null;
			showOffscreen = false;
		} else {
			fadeTo = 255;
			fadeStep = 30;
			window = null;
			showOffscreen = false;
		}
	}
	
	/**
	 * Returns a game key code, or -1 when nothing matches. Soft keys are checked first, then digit
	 * characters, then game actions. For example '2' always gives KEY_UP. '0', '1' and '3' give
	 * cheat codes only when Game.isCheat is set; otherwise they fall through to the game-action
	 * checks.
	 */
	public int convertKey(int iCode) {
		int keyCode = -1;
		if (iCode == KEY_LEFTSOFT || iCode == KEY_LEFTSOFT2) {
			keyCode = KEY_SOFTLEFT;
		} else if (iCode == KEY_RIGHTSOFT || iCode == KEY_RIGHTSOFT2) {
			keyCode = KEY_BACK;
		}
		if (keyCode == -1 && iCode != 0) {
			int gameAction = 0;
			try {
				// Any exception is swallowed and leaves 0, so a failed lookup never stops key
				// handling.
				gameAction = getGameAction(iCode);
			} catch (Exception e) {
			}
			if (Game.isCheat && iCode == '0') {
				keyCode = KEY_CHEAT;
			} else if (Game.isCheat && iCode == '1') {
				keyCode = KEY_CHEAT_TIME;
			} else if (iCode == '2') {
				keyCode = KEY_UP;
			} else if (Game.isCheat && iCode == '3') {
				keyCode = KEY_CHEAT_AWARD;
			} else if (iCode == '4') {
				keyCode = KEY_LEFT;
			} else if (iCode == '5') {
				keyCode = KEY_SELECT;
			} else if (iCode == '6') {
				keyCode = KEY_RIGHT;
			} else if (iCode == '8') {
				keyCode = KEY_DOWN;
			} else if (iCode == '7') {
				keyCode = KEY_MIX;
			} else if (iCode == '9') {
				keyCode = KEY_HINT;
			} else if (gameAction == Canvas.UP) {
				keyCode = KEY_UP;
			} else if (gameAction == Canvas.LEFT) {
				keyCode = KEY_LEFT;
			} else if (gameAction == Canvas.RIGHT) {
				keyCode = KEY_RIGHT;
			} else if (gameAction == Canvas.DOWN) {
				keyCode = KEY_DOWN;
			} else if (gameAction == Canvas.FIRE) {
				keyCode = KEY_SELECT;
			}
		}
		return keyCode;
	}
	
	/**
	 * Width and Height are read after switching to full screen, so they cover the whole display.
	 */
	public GameView() {
		setFullScreenMode(true);

		current = null;
		nextScreen = null;
		
		Width = getWidth();
		Height = getHeight();

		// gr is still null here; paint() hands Game the real Graphics on the first frame that
		// finds none set.
		Game.setGraphics(gr);

		// 启动程序的线程
		thread = new Thread(this);
		thread.start();
	}

	public static boolean netWND(int id) {
		// True when the window with this ID is either shown or remembered as the previous one.
		return (window != null && window.ID == id) || (window_ != null && window_.ID == id);
	}

	public void run() {
		try {

			while (Thread.currentThread() == thread) {
				startTime = System.currentTimeMillis();
				Game.currentTimeMillis = startTime;
				if (isStart) {
					if (!isInited) {
						// Runs once, on the first frame after showNotify sets isStart.
						Game.init();
						isInited = true;
						isActive = true;
					}

					// Exit requests are checked once per frame, and returning ends this thread.
					if (Gamelet.nadoExit) {
						Gamelet.instance.exit();
						return;
					}

					process();

					repaint();
					// Frame pacing: 20 ms of work sleeps 30 ms, while 50 ms or more does not
					// sleep.
					long delta = System.currentTimeMillis() - startTime;
					if (delta < INTERVAL) {
						synchronized (this) {
							Thread.sleep(INTERVAL - delta);
						}
					}
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	public void commandAction(Command command, Displayable displayable) {
		if (command == Soft1Command) {
			if (bInvertCommands) {
				keyPressed(KEY_RIGHTSOFT);
			} else {
				keyPressed(KEY_LEFTSOFT);
			}
		} else if (command == Soft2Command) {
			if (bInvertCommands) {
				keyPressed(KEY_LEFTSOFT);
			} else {
				keyPressed(KEY_RIGHTSOFT);
			}
		}
	}
	
	// 当有键按下时
	protected void keyPressed(int _keyCode) {

		// Runs before normal dispatch and does not stop it, so the window or screen also receives
		// the key.
		androidProcessKey(_keyCode, true);
		
		// A shown window takes all input, and the screen under it receives none.
		if (window != null)
			window._keyPressed(_keyCode);
		else if (current != null && current._isValid())
			current._keyPressed(_keyCode);
	}

	// 当有键松开时
	protected void keyReleased(int _keyCode) {

		androidProcessKey(_keyCode, false);
		
		if (window != null)
			window._keyReleased(_keyCode);
		else if (current != null && current._isValid())
			current._keyReleased(_keyCode);
	}

	protected void keyRepeated(int _keyCode) {
		if (window != null)
			window._keyRepeated(_keyCode);
		else if (current != null && current._isValid())
			current._keyRepeated(_keyCode);
	}

	protected void pointerPressed(int _x, int _y) {
		if (window != null)
			window._pointerPressed(_x, _y);
		else if (current != null && current._isValid())
			current._pointerPressed(_x, _y);
	}
	
	protected void pointerDragged(int _x, int _y) {
		if (window != null)
			window._pointerDragged(_x, _y);
		else if (current != null && current._isValid())
			current._pointerDragged(_x, _y);
	}

	protected void pointerReleased(int _x, int _y) {
		if (window != null)
			window._pointerReleased(_x, _y);
		else if (current != null && current._isValid())
			current._pointerReleased(_x, _y);
	}
	
	public static boolean platformRequest(String URL) {
		boolean result = false;
		try {
			result = Gamelet.instance.platformRequest(URL);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Hiding the canvas pauses the game.
	 */
	protected void hideNotify() {
		Game.setPause();
	}

	public void showNotify() {
		// 游戏初始化
		if (isFirst) {
			isStart = true;
			isFirst = false;
		}
		Game.start();
	}

	private void process() {
		// 第一次循环播放音乐过程逻辑判断
		if (Game.startMusic && !Game.paused) {
			// Counts frames down until 0, then sets up the music system once and clears
			// startMusic.
			if (Game.TickBeforeSound == 0) {
				if (Game.musicManager != null) { // 初始化音乐系统
					SoundManager.SoundIsOn = true;
					Game.isOption[Game.OPTION_MUSIC] = 0;
					Game.setSoundOptions(Game.nadoMusic,
							Game.isOption[Game.OPTION_SOUND] == 1,
							Game.isOption[Game.OPTION_MUSIC_VOLUME], Game.isOption[Game.OPTION_SOUND_VOLUME]);
				}
				Game.startMusic = false;
			} else
				if (Game.TickBeforeSound > 0)
					Game.TickBeforeSound--;
		}

		// The window processes first. The screen then runs normally with no window, or with true
		// while a stay-on-top window is shown.
		if (window != null)
			window._process();
		if (current != null) {
			if (window == null)
				current._process(false);
			else if (windowMode == WM_STAY_ON_TOP)
				current._process(true);
		}

		// A pending screen switch releases the old screen, closes any window, then prepares the
		// new one.
		if (current != nextScreen) {
			if (current != null)
				current._invalidate(); // 旧的释放资源

			if (window != null) { // 切换屏幕时，强制关闭window
				// Clearing window_ first makes closeModal fade out instead of returning to a
				// remembered window.
				window_ = null;
				closeModal();
			}

			current = nextScreen;
			if (current != null)
				current._validate(); // 新的分配资源
			// Resetting the timers keeps loading time out of the next Game.deltaT.
			startTime = System.currentTimeMillis();
			Game.currentTimeMillis = startTime;
			lastTime = startTime;
		}
	}

	public void paint(Graphics g) {

		gr = g;
		if (Game.getGraphics() == null)
			Game.setGraphics(gr);
		// Time between frame starts, about INTERVAL (50) at normal speed.
		Game.deltaT = startTime - lastTime;
		lastTime = startTime;

		// 先处理Current控制块
		if (current != null && !showOffscreen) {
			// Done once after show: the screen is drawn into the offscreen buffer, and later
			// frames only copy that buffer.
			if (copyOffscreen) { // 在show Window时会复制当前画面一次
				copyOffscreen = false;
				showOffscreen = true;
				// 首先，保存当前Graphics, 切换到Offscreen画家
				Graphics gr = Game.getGraphics();
				Game.setOffscreen(); // 从这里，画家就换成Offscreen了

				current.paint();
				// Bakes a half-transparent black layer into the snapshot.
				if (Game.isFade) {
					Game.getGraphics().drawARGB(128, 0, 0, 0);
				}
				// 然后，回到真实画面坐标
				Game.setGraphics(gr);
			} else {
				current.paint();
			}
		}

		if (showOffscreen) {
			Game.drawOffscreen(); // 画一次Offscreen
		}

		if (Game.DEBUG_DEFENCE) {
			Game.drawDebug(gr);
		}

		// Steps fade toward fadeTo and clamps it to 0..255, then darkens the whole frame.
		if (Game.isFade) {
			if (fade != fadeTo) {
				if (fade > fadeTo) {
					fade -= fadeStep;
					if (fade <= fadeTo)
						fade = fadeTo;
					if (fade < 0)
						fade = 0;
				} else {
					fade += fadeStep;
					if (fade >= fadeTo)
						fade = fadeTo;
					if (fade > 255)
						fade = 255;
				}
			}
			if (fade != 255)
				g.drawARGB(255 - fade, 0, 0, 0);
		}
		
		// window在最后画
		Window w = window;
		// window is read once into w, so a window closed while painting is not read twice.
		if (w != null)
			w.paint();
	}

	/**
	 * Returns 1 for a match-3 screen and 2 for a bonus level, but only when no window is shown;
	 * otherwise 0.
	 */
	public static int isGame() {
		if (current instanceof Match3 && window == null) {
			return 1;
		} else if (current instanceof BonusLevel && window == null) {
			return 2;
		}
		return 0;
	}

	/**
	 * Works only after init and while none of the listed game flags block it. During play with no
	 * window, Menu or Back saves and leaves on release. On other screens Back either closes the
	 * shown window on release, except for the listed window IDs, or with no window simulates a tap
	 * 2 px inside the bottom-right corner: press on key down, release on key up.
	 */
	public static void androidProcessKey(int keyCode, boolean _2Press) {
		if (!Game.konec && !Game.nepause && isInited && !Game.neNadoVMenu && !MainMenu.neAskSound) {
			int gde = isGame();
			if (gde > 0 && (keyCode == ANDROID_KEY_MENU || keyCode == ANDROID_KEY_BACK)) {
				// 游戏中按下Menu或Back
				if (!_2Press) {
					// 松开时处理
					if (gde == 2) { // Bonus关
						// A bonus level saves and goes to the main menu.
						Game.saveGame();
						// 进入主菜单
						Game.menu.numMenu = MainMenu.MENU_MAIN;
						setCurrent(Game.menu);
					} else { // 返回菜单
						Game.saveGame();
						// A match-3 game saves and leaves through the match-3 instance of the
						// current game mode.
						if (Game.gameMode == Game.GM_QUEST) {
							Game.quest.match3.toMenu();
						} else if (Game.gameMode == Game.GM_PUZZLE) {
							Game.puzzle.match3.toMenu();
						} else {
							Game.match3.toMenu();
						}
					}
				}
				// Also returns on press, so the key down does nothing further.
				return ;
			}
			
			if (keyCode == ANDROID_KEY_BACK) {
				if (current instanceof Awards) {
					if (window == null) {
						if (_2Press)
							Gamelet.gameView.pointerPressed(Width - 2, Height - 2);
						else 
							Gamelet.gameView.pointerReleased(Width - 2, Height - 2);
					} else {
						if (_2Press)
							return ;
						// A window with ID 3 stays open on Back, and Awards.updateBackground is
						// set after a close.
						if (window.ID != 3) {
							closeModal();
							Awards.updateBackground = true;
						}
					}
					return ;
				}
				if (current instanceof BonusLevel) {
					if (_2Press)
						return ;
					if (window != null) {
						if (window.ID == 0) {
							// On a bonus level, a window with ID 0 ends the game before it closes.
							Game.endGame();
						}
						closeModal();
					}
					return ;
				}
				if (current instanceof Heroes) {
					if (window == null) {
						if (_2Press)
							Gamelet.gameView.pointerPressed(Width - 2, Height - 2);
						else 
							Gamelet.gameView.pointerReleased(Width - 2, Height - 2);
					} else {
						if (_2Press)
							return ;
						if (window.ID != 8) {
							closeModal();
						}
					}
					return ;
				}
				if (current instanceof Map) {
					if (window == null) {
						if (_2Press)
							Gamelet.gameView.pointerPressed(Width - 2, Height - 2);
						else 
							Gamelet.gameView.pointerReleased(Width - 2, Height - 2);
					} else {
						if (_2Press)
							return ;
						if (window.ID != 11) {
							closeModal();
						}
					}
					return ;
				}
				if (current instanceof Match3) {
					if (_2Press)
						return ;
					// Windows with IDs 10, 9 and 2 ignore Back.
					if (window != null && window.ID != 10 && window.ID != 9 && window.ID != 2) {
						if (window.ID == 0) {
							Game.endGame();
						}
						
						
						closeModal();
					}
					return ;
				}
			}
			
			// By this point the Back cases above have returned, so only Records, Town and Menu are
			// left.
			if (keyCode != ANDROID_KEY_BACK)
				return ;
			// Records里，Back键模拟
			if (current instanceof Records) {
				if (window == null) {
					if (_2Press)
						Gamelet.gameView.pointerPressed(Width - 2, Height - 2);
					else 
						Gamelet.gameView.pointerReleased(Width - 2, Height - 2);
				} else {
					if (_2Press)
						return ;
					if (window.ID != 0) {
						closeModal();
					}
				}
			} else if (current instanceof Town) {
				if (window == null) {
					if (_2Press)
						Gamelet.gameView.pointerPressed(Width - 2, Height - 2);
					else 
						Gamelet.gameView.pointerReleased(Width - 2, Height - 2);
				} else {
					if (_2Press)
						return ;
					// Town closes any window.
					closeModal();
				}
			} else if (current instanceof Menu) {
				if (window == null) {
					if (_2Press)
						Gamelet.gameView.pointerPressed(Width - 2, Height - 2);
					else 
						Gamelet.gameView.pointerReleased(Width - 2, Height - 2);
				} else {
					if (_2Press)
						return ;
					// Windows with IDs 2, 3 and 11 stay open on Back.
					if (window.ID != 2 && window.ID != 3 && window.ID != 11)
						closeModal();
				}
			}
		}
	}
	
}
