/*
 * Runs the game's front-end screens: the logo sequence, the loading title, the main menu, options,
 * the language picker, help pages, the about text and the result-statistics pages, each identified
 * by the int held in numMenu. toMenu switches screens, resets per-screen state and loads that
 * screen's layout through Loader.init; paintUI and process then run once per frame. paintUI hands
 * the screen to Loader.drawItemMenu, and the overridden onDrawMenuAnimation and onDrawMenuText
 * hooks reposition, re-frame or hide layout items, caching each screen's touch rectangles the
 * first time its first item is drawn. Touch and key input are routed by numMenu to mainMenuSelect,
 * optionMenuSelect, helpMenuSelect or statMenuSelect, and modal windows report back through
 * modalResult. In process, a small state machine (synchronizeStep with kudaPosleGdite) puts up a
 * waiting window a few frames before it makes a blocking server call.
 */
package com.dorredex.montezuma2.idreamsky;

import android.util.Log;

/*****************************************************************************
 *
 * Класс меню игры
 *
 ****************************************************************************/

public class MainMenu extends Menu implements CommandListener {

	/**
	 * Screen identifiers stored in numMenu and passed to toMenu; help pages use 4 and 9 to 14,
	 * which leaves 5 for the about screen and 8 for the language picker.
	 */
	public static final int MENU_LOGO = 0;
	public static final int MENU_TITLE = 1;
	public static final int MENU_MAIN = 2;
	public static final int MENU_OPTIONS = 3;
	public static final int MENU_HELP1 = 4;
	public static final int MENU_HELP2 = 9;
	public static final int MENU_HELP3 = 10;
	public static final int MENU_HELP4 = 11;
	public static final int MENU_HELP5 = 12;
	public static final int MENU_HELP6 = 13;
	public static final int MENU_HELP7 = 14;
	public static final int HELP_ABOUT = 5;
	/**
	 * Not final: the constructor sets it to the first statistics page of the current stage.
	 */
	public static int MENU_STAT;
	public static final int OPTIONS_LANG = 8;

	// окна
	public static final int WND_CONTINUE = 0;
	/**
	 * Window IDs: showWindow builds a Window carrying one of these IDs, and modalResult branches
	 * on wnd.ID to act on the index of the button that was pressed.
	 */
	public static final int WND_EXIT = 1;
	public static final int WND_ACTI = 2;
	public static final int WND_SOUNDS = 3;
	public static final int WND_NA1 = 4;
	public static final int WND_NA2 = 5;
	public static final int WND_TOFRIEND = 6;
	public static final int WND_REZTOFRIEND = 7;
	private static final int WND_VIP_REG = 8;
	private static final int WND_ERR_YCR = 9;
	private static final int WND_XOTITE_SINX = 10;
	private static final int WND_SYNC = 11;

	/**
	 * Error code from the last sync or registration call after it passes through Game.proEr14; the
	 * error window shows the string property "er" followed by this number.
	 */
	private static int nError;
	//
	private static Image obsu = null;

	// выбранный пункт меню опций
	public static int optionMenuSel = 1;

	// выбранный пункт меню языка
	public static int langMenuSel = 1;

	// времы работы анимации заставки
	private static int allTimeLogo = -1;

	// переменные для приветствия после активации
	public static boolean askSound = false;
	/**
	 * Cleared together with askSound once the sound question has been shown; askSound set to true
	 * makes process show the sound window on the next main-menu frame and makes validate skip
	 * starting the menu music.
	 */
	public static boolean neAskSound = true;

	// параметры главного меню и меню языка
	private Image logoImg;
	/**
	 * menuX and menuY are recorded by onDrawMenuAnimation when the main background is drawn in
	 * list layout, and they serve as the origin for the list clip bands in drawListV and
	 * drawListH.
	 */
	private int animMainButton, menuX, menuY;
	/**
	 * The three game-mode buttons with IDs 0 to 2 in button layout; updateButtons keeps their
	 * enabled flag in step with Game.player.gameMode.
	 */
	private Button[] modeButtons;
	/**
	 * Set once initMenuButtons has run on the first main-menu paint; it is never cleared, so the
	 * menu items are added only once however often the main screen is re-entered.
	 */
	private boolean menuInited;

	// параметры меню загрузки
	private int progressTime, progress;
	/**
	 * Progress-bar rectangle read lazily from the title layout; its left edge and full width
	 * define the bar that item 1 of the title screen fills.
	 */
	private int[][] progressBar;

	// параметры меню опций
	public int[][] slider;
	/**
	 * Copy of the music slider's track rectangle (optionsCoord[9]); getSliderPos uses it for both
	 * sliders, so both tracks are treated as having this track's x range.
	 */
	public int[] sliderPos;
	/**
	 * Set on press only when the touch lands within 9 percent of the current volume; while set,
	 * drags change the volume and the release on the slider commits it and clears the flag.
	 */
	private boolean isSliderPressed;

	// координаты кнопки поддержки
	private int[][] suppRect = null;

	// шаг синхронизации с сервером и действие после ожидания
	private int synchronizeStep = -1;
	/**
	 * Selects the work done when the sync wait ends: 1 synchronise, 2 register and then
	 * synchronise, 3 the synchronise that follows a successful registration.
	 */
	private int kudaPosleGdite = 0;

	/**
	 * Frames shown of the current logo; reset to 0 each time curLogo advances.
	 */
	private int logoTime;
	/**
	 * Logo index: -1 while the provider image loaded by toMenu is shown, then 0 upward for the
	 * images /img/l0.png, /img/l1.png and so on.
	 */
	private int curLogo = -1;

	/**
	 * Counts process calls; the logo screen ends once it reaches allTimeLogo.
	 */
	private int isFlash = 0;

	/**
	 * While true, onDrawMenuText hides every text; set when the options rectangles were cached
	 * from an item other than 0, and cleared by the next process call on a normal screen.
	 */
	private boolean skipFrame;
	// The music setting held while the tell-a-friend box is open.
	private boolean nadoSoundTut;
	/**
	 * Options touch rectangles: index 0 is the back button, moved into the bottom-right corner;
	 * the other indices follow the layout frame and are shifted by the stage correction.
	 */
	private int[][] optionsCoord, optionsFrame;

	// параметры анимации бабочек
	private final int MAX_BUTTERFLY = 5;
	/**
	 * Fixed pool of MAX_BUTTERFLY particles created by init; initButterflies fills it and
	 * moveButterfly respawns members that leave the screen.
	 */
	private Particle[] butterfly;
	private int animButterfly = -1;

	// стартовые фазы синусов для анимации кнопок с размеренным покачиванием.
	private int[] di = new int[] {
		0,
	3, 6, 9, 12
	};

	// индексы кнопок с размеренным покачиванием
	private int[] but = new int[] {
		4, 5, 6, 7, 10
	};

	// текст меню "Об игре"
	private int[] ABOUT_TEXT = new int[] {
		237, -1, 238, 239, 240, 241, 242, 243, 244, 245, 246, 247, 248, 249, 291, 292, 252, 253
	};
	/**
	 * Row type for each about-text line: it picks the row height from GameData vars 54 to 57, and
	 * type 3 draws the icon instead of a string.
	 */
	private int[] ABOUT_TEXT_TYPE = new int[] {
		0, 3, 1, 2, 1, 2, 1, 2, 1, 1, 2, 1, 1, 2, 1, 2, 1, 1
	};
	/**
	 * GameData var index whose value is the font index for each about-text line; the -1 entry
	 * belongs to the icon row and is not read, because icon rows draw no text.
	 */
	private int[] ABOUT_TEXT_FONT = new int[] {
		61, -1, 62, 62, 62, 62, 62, 62, 62, 62, 62, 62, 62, 62, 62, 62, 62, 62
	};

	// параметры меню "Об игре"
	private int[][] aboutCoord, aboutFrame;
	/**
	 * Row 0 is the scroll window, converted to x, y, width, height; row 1 supplies the icon width
	 * used to centre the icon.
	 */
	private int[][] aboutBox;
	/**
	 * aboutY is the current top of the scrolling text; -50000 marks "restart from the bottom of
	 * the box" and is reset by toMenu and when the text has scrolled out.
	 */
	private int aboutY = -50000, aboutIcon = -1;

	// координаты кнопок меню языка
	private int[][] langCoord;
	/**
	 * Cached language-screen rectangles; index 0 is the back button, placed at the bottom-right
	 * like the other secondary screens.
	 */
	private int[][] langFrame;
	/**
	 * Row 0 is the back button (langCoord[0]) and rows 1 onward are language entries, so a
	 * downTouch hit index equals the 1-based langMenuSel numbering.
	 */
	private int[][] langRect;
	/**
	 * Centre point of each language entry, from index 1 up to LANG_NUM, used by getNearPoint for
	 * key navigation in grid layout; index 0 and entries past LANG_NUM stay null.
	 */
	private int[][] langPoints;
	/**
	 * Scrolling-list clip as x, y, width, height, so its bottom edge is langClip[1] + langClip[3].
	 */
	private int[] langClip;
	private int langX, langY, animLang;
	/**
	 * Scrolling-list geometry used only in list layout (GameData var 87 equal to 1): row height,
	 * distance between rows and visible row count.
	 */
	private int langRowH, langRowStep, langRowCount;
	/**
	 * Scroll state for the language list: langListOfs is the first visible row, langListY the
	 * pixel offset, langListDY the distance still to move and langListSpeed the step, which
	 * doubles each frame.
	 */
	private int langListDY, langListSpeed, langListOfs, langListY;
	private int langArrow1X, langArrow1Y, langArrow2X, langArrow2Y;

	// ввод номера телефона для рекомендации другу
	public TextBox tbEnterSMSNumber = null;
	/**
	 * The input box and its commands exist only while run_tell_to_friend is waiting; commandAction
	 * compares incoming commands against these references.
	 */
	private Command cmdOK = null;
	private Command cmdCancel = null;
	/**
	 * Written by commandAction and polled by run_tell_to_friend's wait loop; it is volatile so
	 * that the loop sees the write made on the other thread.
	 */
	private volatile int iInputFormStatus = TB_STAT_WAIT;
	private static final int TB_STAT_WAIT = 0;
	private static final int TB_STAT_OK = 1;
	private static final int TB_STAT_CANCEL = 2;
	private String strEnterSMSNumberNum = null;
	// параметры скроллируемого списка уровней
	private List list;
	/**
	 * Previous and next arrow buttons, created only for the horizontal list on touch devices.
	 */
	private Button[] buttons;
	/**
	 * Row geometry of the main-menu list taken from the layout; rowStep is the distance between
	 * neighbouring entries, vertical or horizontal depending on the layout.
	 */
	private int rowH, rowW, rowStep, rowCount;
	private int listClip[];
	/**
	 * Scroll state of the main-menu list: listOfs is the first visible or leftmost entry, listY
	 * and listX the pixel offsets, listDY the distance left to travel and listSpeed the step,
	 * which doubles each frame.
	 */
	private int listOfs, listX, listY, listDY, listSpeed;

	// с какого режима игры пришли в помощь
	private int retGame;

	// кол-во кнопок в основном меню
	private int menuCount = 12;

	// список страниц с помощью
	private int[] help = GameData.help[GameData.STAGE];
	/**
	 * Index into help of the page being shown; toMenu resets it to 0 on entering the first help
	 * page.
	 */
	private int helpPtr;
	private int[][] helpCoord;
	private int[][] helpFrame;
	// количество страниц с помощью
	private int helpLen = help.length;

	// список страниц с итогами игры
	private int[] stat = GameData.stat[GameData.STAGE];
	/**
	 * Index into stat of the page being shown; toMenu resets it to 0 on entering the first
	 * statistics page.
	 */
	private int statPtr;
	private int[][] statCoord;
	private int[][] statFrame;
	// количество страниц с итогами игры
	private int statLen = stat.length;

		/**
		 * Publishes the first statistics page of the current stage so other code can open it
		 * through MENU_STAT.
		 */
		public MainMenu() {
			MENU_STAT = stat[0];
		}

		/**
		 * Вызывается перед началом работы
		 */
		public void init() {
			// Must run before the main menu is entered, because toMenu(MENU_MAIN) fills this array
			// through initButterflies.
			butterfly = new Particle[MAX_BUTTERFLY];
			numMenu = MENU_LOGO;
		}

		/**
		 * Вызывается при начале показа формы
		 */
		public void validate() {

			// Screen 4 is the first help page; when the form is shown on it, the current game mode
			// is remembered so helpBack returns to that game rather than to the main menu.
			retGame = -1;
			if (numMenu == 4) {
				retGame = Game.gameMode;
			}

			// Refreshes the locked and unlocked state of the mode entries before re-entering the
			// screen, since the player's progress may have changed while another form was shown.
			updateButtons();
			toMenu(numMenu);

			if (!askSound) {
				Game.playMusic(Game.MUSIC_MENU);
			}
		}

		/**
		 * Обновление прозрачности кнопок уровней
		 */
		private void updateButtons() {
			// No items means initMenuButtons has not run yet, so modeButtons and list are still
			// null.
			if (itemsCount == 0) {
				return;
			}

			// Button layout toggles enabled, while list layout writes the entry's base frame (1
			// unlocked, 0 locked) that drawList draws; for example gameMode 1 unlocks modes 0 and
			// 1 and locks mode 2. The first three list rows are the modes, because initMenuButtons
			// adds them first.
			if (GameData.var(0) == 0) {
				for (int i = 0; i < 3; i++) {
					modeButtons[i].enabled = Game.player.gameMode >= i;
				}
			} else if (list != null) {
				for (int i = 0; i < 3; i++) {
					list.items[i][2] = Game.player.gameMode >= i ? 1: 0;
				}
			}

		}

		/**
		 * Инициализация кнопок уровней
		 */
		private void initMenuButtons() {

			// Builds the main-menu items from the rectangles of frame Game.stageTouch of the first
			// layout animation; in button layout rectangle i belongs to the button with ID i.
			animMainButton = animModel[0];
			int[][] r = Loader.getAnimationRect(animMainButton, Game.stageTouch);

			modeButtons = new Button[3];
			int len = menuCount;

			if (GameData.var(0) == 0) {
				for (int i = 0; i < len; i++) {
					if (i < 3) {
						modeButtons[i] = new Button(this,r[i][0], r[i][1], r[i][2] - r[i][0], r[i][3] - r[i][1], i, 0, 0, 0);
						addItem(modeButtons[i], i);
					} else if (i == 8 && !StringManager.isMoreGame ) {
						// Disabled features still get a button, parked at -100,-100, so that each
						// item index keeps matching its ID.
						addButton(-100, -100, r[i][2] - r[i][0], r[i][3] - r[i][1], i);
					} else if (i == 10 && !StringManager.isToFriend ) {
						addButton(-100, -100, r[i][2] - r[i][0], r[i][3] - r[i][1], i);
					} else if (i == 11) {
						// The optional button with ID 11 is added only when its flag is on and
						// /img/obsu.png loaded; it takes the x and size of rectangle 3 with y 0,
						// and the image is kept in a static field so it is loaded at most once.
						if (StringManager.isObsu) {

							if (obsu == null) {
								try {
									obsu = Image.createImage("/img/obsu.png");
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (obsu != null) {
								addButton(r[3][0], 0, r[3][2] - r[3][0], r[3][3] - r[3][1], i);
							}
						}
					} else {
						addButton(r[i][0], r[i][1], r[i][2] - r[i][0], r[i][3] - r[i][1], i);
					}

				}
			} else {
				// List layout: the clip comes from frame 1 of layout animation 2 and is moved down
				// by corY, the difference between the screen and stage heights, like the list
				// itself.
				listClip = Loader.getAnimationRect(animModel[2], 1)[0];

				int corY = GameView.Height - GameView.stageHeight;

				listClip[1] += corY;
				listClip[3] += corY;

				rowH = r[0][3] - r[0][1];
				rowW = r[0][2] - r[0][0];

				// Vertical layout (GameData var 38 equal to 0) shows one row per layout rectangle
				// spaced by their y distance; horizontal layout shows a single entry and steps by
				// the clip width.
				if (GameData.var(38) == 0) {
					rowCount = r.length;
					rowStep = r[1][1] - r[0][1];
				} else {
					rowCount = 1;
					rowStep = listClip[2] - listClip[0];
					if (Game.isTouch) {
						buttons = new Button[2];
						// Touch-only arrows; mainMenuSelect treats IDs 100 and 101 as previous and
						// next list entry.
						buttons[0] = new Button(this, r[1][0], r[1][1] + corY, r[1][2] - r[1][0], r[1][3] - r[1][1], -1, 100, -1, 0, 0, 0);
						buttons[1] = new Button(this, r[2][0], r[2][1] + corY, r[2][2] - r[2][0], r[2][3] - r[2][1], -1, 101, -1, 0, 0, 0);
						addItem(buttons[0]);
						addItem(buttons[1]);
					}
				}
				list = new List(this,r[0][0], r[0][1] + corY, r[0][2] - r[0][0], r[0][3] - r[0][1], GameData.var(38), 0, 0, 0);

				// Each list.add takes a text ID and an item ID; entries 8 and 9 swap IDs, so the
				// heroes entry appears before "more games", and entries for disabled features are
				// skipped, so the list can be shorter than menuCount.
				for (int i = 0; i < len; i++) {
					if (i == 8) {
						list.add(315, 9);
					} else
					if (i == 9) {
						if (StringManager.isMoreGame) {
							list.add(288, 8);
						}
					} else
						if (i == 10) {
						if (StringManager.isToFriend) {
							list.add(316, i);
						}
					} else if (i == 11) {
						// obsu
						if (StringManager.isObsu) {
							list.add(521, i);
						}
					} else if (i != 3) {
						list.add(i, i);
					}

				}
				// кнопка выхода всегда последняя
				list.add(3, 3);

				addItem(list, 0);
			}
			// Applies the unlocked state now that the items exist.
			updateButtons();
		}

		/**
		 * Рисование кнопки
		 *
		 * @param b
		 *            Button
		 * @param state
		 *            0 не выбрано, 1 выбрано
		 */
		protected void drawButton(Button b, int state) {

			// Frame choice: unselected or selected maps to 1 or 2, buttons with ID 3 and up add 6
			// to give 7 or 8, and a locked mode button uses frame 0; for example ID 2 with
			// gameMode 1 draws frame 0.
			int i = b.ID;
			if (i < 100 && numMenu == MENU_MAIN) {
				state = state == 1 ? 1: 0;

				state += 1;

				if (i >= 3) {
					state += 6;
				} else if (i > 0 && Game.player.gameMode < i) {
					state = 0;
				}

				int sy = 0;
				int n = but.length;

				// Buttons listed in but bob vertically: offset = amplitude (GameData var 31) times
				// the sine table entry at phase di[j], divided by 1024. The phase advances on
				// every draw and wraps at the table length, and the selected button is drawn
				// without offset while its phase keeps moving.
				for (int j = 0; j < n; j++) {
					if (i == but[j]) {
						if (selected != i) {
							sy = GameData.var(31) * GameData.sin[di[j]]/1024;
						}
						di[j]++;
						if (di[j] >= GameData.sin.length) {
							di[j] = 0;
						}
					}
				}

				Loader.drawAnimation(animModel[3], state, b.rect[0], b.rect[1] + sy);
 
				// Mode buttons draw their label centred on the button; button 11 draws its image
				// centred with the bob offset; the others draw icon frame ID + 6, so ID 4 uses
				// frame 10.
				if (i < 3) {
					int x = b.rect[0] + ((b.rect[2] - b.rect[0]) >> 1);
					int y = b.rect[1] + ((b.rect[3] - b.rect[1]) >> 1);

					Game.imgFnt[i < 3 ? 0: 1].drawString(StringManager.getProperty("T" + b.textID), x, y, 3);
				} else if ( i == 11 ) {
					Loader.drawImage(obsu, b.rect[0] + ((b.rect[2] - b.rect[0]) >> 1), b.rect[1] + ((b.rect[3] - b.rect[1]) >> 1)+sy, 3);
				} else {
					Loader.drawAnimation(animModel[3], i + 9 - 3, b.rect[0], b.rect[1] + sy);
				}
			}

		}

		/**
		 * Рисование скроллируемого списка уровней с вертикальной прокруткой
		 *
		 * @param list
		 *            List
		 */
		protected void drawListV(List list, int state) {
			// len is the number of visible rows, at most rowCount. When the selection moves above
			// the first visible row, listDY gains the distance to scroll down; below the last, it
			// loses enough to bring it to the bottom row. Example: rowCount 4, listOfs 0,
			// selection 5 gives listDY -= 2 rows and listOfs 2.
			int i;
			int len = menuCount, bx = list.rect[0], by = list.rect[1], tx = bx
			+ ((list.rect[2] - list.rect[0]) >> 1), tdy = rowH >> 1, dy = rowStep;

			if (len > rowCount) {
				len = rowCount;
			}

			int cur = list.selected;

			if (cur < listOfs) {
				if (listDY == 0) {
					listSpeed = 2;
				}

				listDY += (listOfs - cur) * rowStep;
				listOfs = cur;
			} else {
				if (cur >= listOfs + len) {
					if (listDY == 0) {
						listSpeed = 2;
					}

					listDY -= (cur - (listOfs + len) + 1) * rowStep;
					listOfs = cur - len + 1;
				}
			}

			// Moves listY toward the target by listSpeed, doubling the step each frame (2, 4, 8,
			// ...), and when a step overshoots, adds the overshoot back so listY lands exactly and
			// listDY becomes 0.
			if (listDY != 0) {
				if (listDY < 0) {
					listDY += listSpeed;
					listY -= listSpeed;

					if (listDY > 0) {
						listY += listDY;
						listDY = 0;
					}
				} else if (listDY > 0) {
					listDY -= listSpeed;
					listY += listSpeed;

					if (listDY < 0) {
						listY += listDY;
						listDY = 0;
					}
				}

				listSpeed += listSpeed;
			}

			by += listY;

			// Draws only inside the clip band; rows entirely above it are skipped but still
			// advance by, and rows at or past its bottom are skipped without advancing, so every
			// later row is skipped too.
			Loader.canvasClip(0, menuY + listClip[1], Width, listClip[3] - listClip[1]);

			for (i = 0; i < menuCount; i++) {
				if (by + rowH <= menuY + listClip[1]) {
					by += dy;
					continue;
				}

				if (by >= menuY + listClip[3]) {
					continue;
				}

				int sel;
				// State 0 draws each row's base frame; otherwise the row under the selection adds
				// 1 to show as highlighted.
				if (state == 0) {
					sel = list.items[i][2];
				} else {
					sel = list.items[i][2] + (cur == i ? 1: 0);
				}

				Loader.drawAnimation(animModel[3], sel, bx, by);

				Game.imgFnt[0].drawString(StringManager.getProperty("T" + list.items[i][0]), tx, by + tdy, 3);

				by += dy;

			}
			Loader.canvasRestore();
		}

		/**
		 * Рисование скроллируемого списка уровней с горизонтальной прокруткой
		 *
		 * @param list
		 *            List
		 */
		protected void drawListH(List list, int state) {
			// Horizontal variant: one entry is visible and ty adds the text offset from GameData
			// var 93. Any change of selection scrolls by the number of entries moved times
			// rowStep, leaving the selected entry at listOfs.
			int i;
			int len = menuCount, bx = list.rect[0], by = list.rect[1], ty = by
			+ (rowH >> 1) + GameData.var(93), tdx = rowW >> 1, dx = rowStep;

			int cur = list.selected;

			if (cur >= 0) {
				if (cur < listOfs) {
					if (listDY == 0) {
						listSpeed = 2;
					}

					if (cur - listOfs == menuCount - 1) {
						listDY += rowStep;
					} else {
						listDY += (listOfs - cur) * rowStep;
					}

					listOfs = cur;
				} else if (cur > listOfs) {
					if (listDY == 0) {
						listSpeed = 2;
					}

					listDY -= (cur - listOfs) * rowStep;
					listOfs = cur;
				}
			}

			// Same doubling-step animation as the vertical list, applied to listX.
			if (listDY != 0) {
				if (listDY < 0) {
					listDY += listSpeed;
					listX -= listSpeed;

					if (listDY > 0) {
						listX += listDY;
						listDY = 0;
					}
				} else if (listDY > 0) {
					listDY -= listSpeed;
					listX += listSpeed;

					if (listDY < 0) {
						listX += listDY;
						listDY = 0;
					}
				}

				listSpeed += listSpeed;
			}

			bx += listX;

			// Clips to the horizontal band of the list so neighbouring entries slide in and out at
			// the frame edges.
			Loader.canvasClip(menuX + listClip[0], 0, listClip[2] - listClip[0], Height);

			for (i = 0; i < menuCount; i++) {
				if (bx + rowW <= menuX + listClip[0]) {
					bx += dx;
					continue;
				}

				if (bx >= menuX + listClip[2]) {
					continue;
				}

				// The passed state is replaced by the entry's own base frame; an unlocked entry
				// (1) becomes frame 2 while the menu's selected field is 2.
				state = list.items[i][2];

				if (state == 1 && selected == 2) {
					state++;
				}

				Loader.drawAnimation(animModel[3], state, bx, by);

				Game.imgFnt[0].drawString(StringManager.getProperty("T" + list.items[i][0]), bx + tdx, ty, 3);

				bx += dx;
			}

			Loader.canvasRestore();

		}

		/**
		 * Рисование скроллируемого списка уровней
		 *
		 * @param list
		 *            List
		 */
		protected void drawList(List list, int state) {
			// Must match the layout initMenuButtons built, which used the same GameData var 38
			// test.
			if (GameData.var(38) == 0) {
				drawListV(list, state);
			} else {
				drawListH(list, state);
			}

		}

		/**
		 * Рисование элемента меню
		 *
		 * @param item
		 *            ItemMon
		 * @param state
		 *            0 не выбрано, 1 выбрано
		 */
		protected void drawItem(ItemMon item, int state) {

			// Only the main screen draws items here; button 8 is skipped when "more games" is off.
			if (numMenu == MENU_MAIN) {
				if (item instanceof Button) {
					if ( ((Button)item).ID != 8 || StringManager.isMoreGame ) {
						drawButton((Button) item, state );
					}
				} else if (item instanceof List) {
					drawList((List) item, state);
				}
			}

		}

		/**
		 * Same scroll scheme as drawListV, with the 1-based langMenuSel converted to a 0-based row
		 * and clipped to langClip.
		 */
		protected void drawLangList() {
			int i;
			int langs = Game.LANG_NUM;
			int len = langs, bx = langRect[1][0], by = langRect[1][1], tx = bx
			+ ((langRect[1][2] - langRect[1][0]) >> 1), tdy = langRowH >> 1, dy = langRowStep;

			if (len > langRowCount) {
				len = langRowCount;
			}

			int cur = langMenuSel - 1;

			if (cur < langListOfs) {
				if (langListDY == 0) {
					langListSpeed = 2;
				}

				langListDY += (langListOfs - cur) * langRowStep;
				langListOfs = cur;
			} else if (cur >= langListOfs + len) {

				if (langListDY == 0) {
					langListSpeed = 2;
				}

				langListDY -= (cur - (langListOfs + len) + 1) * langRowStep;
				langListOfs = cur - len + 1;
			}

			if (langListDY != 0) {
				if (langListDY < 0) {
					langListDY += langListSpeed;
					langListY -= langListSpeed;

					if (langListDY > 0) {
						langListY += langListDY;
						langListDY = 0;
					}
				} else if (langListDY > 0) {
					langListDY -= langListSpeed;
					langListY += langListSpeed;

					if (langListDY < 0) {
						langListY += langListDY;
						langListDY = 0;
					}
				}

				langListSpeed += langListSpeed;
			}

			by += langListY;

			Loader.canvasClip(langClip[0], langClip[1], langClip[2], langClip[3]);

			for (i = 0; i < langs; i++) {
				if (by + langRowH <= langClip[1]) {
					by += dy;
					continue;
				}

				if (by >= langClip[1] + langClip[3]) {
					continue;
				}

				int state = 0;

				if (langMenuSel - 1 == i) {
					state = 1;
				}

				Loader.drawAnimation(animModel[5], state, bx, by);
				Game.imgFnt[1].drawString(StringManager.langMenu[i], tx, by + tdy, 3);

				by += dy;

			}

			Loader.canvasRestore();
		}

		/**
		 * Рисование кнопок для меню выбора языка
		 */
		private void drawLang() {
			// Layout is computed once, on the first draw. Note that the - is applied before >>
			// here, so langX is (Width - tmp[0][0]) / 2. Grid layout applies fixed per-stage
			// offsets for stages 6, 10 and 5.
			int i;
			if (langRect == null) {

				animLang = animModel[4];
				int[][] tmp = Loader.getAnimationRect(animLang, 0);

				if (GameData.var(87) == 0) {
					langX = Width - tmp[0][0] >> 1;
					langY = Height - tmp[0][1] >> 1;
					if (GameData.STAGE == 6) {
						langX -= 20;
						langY -= 8 + 6;
					} else if (GameData.STAGE == 10) {
						langX -= 21;
					} else if (GameData.STAGE == 5) {
						langX -= 13;
					}

				} else {
					// List layout centres the frame at fX, fY, places both arrows relative to it,
					// and clips from the top of rectangle 3 to the bottom of rectangle 4 across
					// Width - 2 * fX.
					int fW = tmp[0][2];
					int fH = tmp[0][3];

					int fX = Width - fW >> 1, fY = Height - fH >> 1;

					langArrow1X = tmp[1][0] + fX;
					langArrow1Y = tmp[1][1] + fY;

					langArrow2X = tmp[2][0] + fX;
					langArrow2Y = tmp[2][1] + fY;

					langClip = new int[4];

					langClip[0] = fX;
					langClip[1] = tmp[3][1] + fY;
					langClip[2] = Width - fX * 2;
					langClip[3] = tmp[4][3] - tmp[3][1];

					langX = Width - tmp[0][2] >> 1;
					langY = Height - tmp[0][3] >> 1;
				}

				// Frame 1 holds the language entry rectangles; in list layout it also gives the
				// row count, the row height and the step between the first two rows.
				tmp = Loader.getAnimationRect(animLang, 1);
				if (GameData.var(87) == 1) {
					langRowCount = tmp.length;
					langRowH = tmp[0][3] - tmp[0][1];
					langRowStep = tmp[1][1] - tmp[0][1];
				}

				int l = tmp.length;

				langRect = new int[l + 1][4];
				langPoints = new int[l + 1][];
				for (i = 0; i < l; i++) {
					langRect[i + 1][0] = tmp[i][0] + langX;
					langRect[i + 1][1] = tmp[i][1] + langY;
					langRect[i + 1][2] = tmp[i][2] + langX;
					langRect[i + 1][3] = tmp[i][3] + langY;

					if (i < Game.LANG_NUM) {
						langPoints[i + 1] = new int[] {
							langRect[i + 1][0] + ((langRect[i + 1][2] - langRect[i + 1][0]) >> 1),
						langRect[i + 1][1] + ((langRect[i + 1][3] - langRect[i + 1][1]) >> 1)};
					}
				}

				// The back button shares index 0 so one downTouch over langRect covers both the
				// back button and the entries.
				langRect[0] = langCoord[0];

			}

			// Grid layout highlights by langMenuSel when using keys and by the touched index when
			// on touch; langRect[i] and langMenu[i - 1] line up because the entries start at index
			// 1.
			if (GameData.var(87) == 0) {

				int len = Game.LANG_NUM;

				for (i = 1; i <= len; i++) {
					int state = 0;

					if (Game.isTouch == false) {
						if (langMenuSel == i) {
							state = 1;
						}
					} else if (i == selected) {
						state = 1;
					}

					Loader.drawAnimation(animModel[5], state, langRect[i][0], langRect[i][1]);

					int x = langRect[i][0] + ((langRect[i][2] - langRect[i][0]) >> 1);

					int y = langRect[i][1] + ((langRect[i][3] - langRect[i][1]) >> 1);

					Game.imgFnt[1].drawString(StringManager.langMenu[i - 1], x, y, 3);
				}

			} else {
				// The up arrow shows when entries are hidden above, the down arrow when entries
				// remain below the visible rows.
				if (langListOfs > 0) {
					Loader.drawAnimation(animModel[6], 0, langArrow1X, langArrow1Y);
				}

				if (langListOfs + langRowCount < Game.LANG_NUM) {
					Loader.drawAnimation(animModel[6], 1, langArrow2X, langArrow2Y);
				}

				Loader.canvasClip(langClip[0], langClip[1], langClip[2], langClip[3]);

				drawLangList();

				Loader.canvasRestore();

			}

		}


		/**
		 * Exceptions are printed and swallowed, so an error in one frame's drawing does not
		 * propagate out of the paint call.
		 */
		public void paintUI() {
			try {

				if (numMenu == MENU_LOGO) {
					// The background colour comes from the ProvColor property only while the
					// provider image is shown, and is 0 for the other logos.
					int color_ = 0;
					if ( curLogo==-1 ){
						color_=StringManager.getProperty("ProvColor", 0);
					}
					Loader.drawBackground(color_);
					drawIntroLogo();
				} else {

					if (numMenu == MENU_TITLE) {
						Loader.drawBackground(0);
					}

					// When GameData var 108 is 1, secondary screens get the shared back image
					// under their layout; the title and main screens do not.
					if (GameData.var(108) == 1 && numMenu != MENU_TITLE && numMenu != MENU_MAIN) {
						Loader.drawImage(Game.backImg, 0, 0, 0);
					}

					Loader.drawItemMenu(this, numMenu);

					if (numMenu == MENU_MAIN) {
						if (menuInited == false) {
							// Runs after drawItemMenu has drawn the main layout once and only on
							// the first main-menu frame, because menuInited is never cleared.
							initMenuButtons();
							menuInited = true;
						}

					} else if (numMenu == HELP_ABOUT) {
						if (Game.isScrollAbout) {
							drawAbout();
						}

						if (StringManager.supportEnabled && suppRect != null) {
							// The support button uses animation 2000 + GameData.suppID, with frame
							// 1 while it is the touched element.
							Loader.drawAnimation(2000 + GameData.suppID, selected == 1 ? 1: 0, suppRect[0][0],
									suppRect[0][1]);
						}

					} else if (numMenu == OPTIONS_LANG) {
						drawLang();
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Butterflies are drawn after the rest of the UI so they appear over the menu.
		 */
		public void onAfterPaintUI() {
			if ( numMenu == MENU_MAIN ) {
				drawButterfly();
			}
		}

		/**
		 * Игровой цикл
		 */
		public void process() {
			// The counter is advanced on every call, whichever screen is shown.
			isFlash++;

			if (synchronizeStep >= 0) {

				Window.animate = false;

				// Step 0 shows the wait window and step 1 only advances, so the blocking work
				// starts on the third call, after the window has had frames to appear.
				// Window.animate is off while waiting and restored from GameData var 78.
				if (synchronizeStep == 0) {
					if (!GameView.netWND(WND_SYNC)) {
						showWindow(WND_SYNC);
					}
					synchronizeStep++;
				} else if (synchronizeStep >= 2) {
					synchronizeStep = -1;
					Window.animate = GameData.var(78) == 1;

					// neNadoVMenu is held true around the blocking call; the result window then
					// leads to the exit question, because modalResult follows WND_ERR_YCR with
					// WND_EXIT.
					if (kudaPosleGdite == 1) {

						Game.neNadoVMenu = true;
						nError = YourCraft.sinProc(true);
						nError = Game.proEr14(nError);
						updateButtons();
						GameView.closeModal();
						showWindow(WND_ERR_YCR);
						Game.neNadoVMenu = false;
					} else if (kudaPosleGdite == 2) {

						Game.neNadoVMenu = true;
						// Registration: code 9191 goes straight to the exit question, 0 queues a
						// sync (step 0, action 3) with the modal and neNadoVMenu left as they are,
						// and any other code shows the error window.
						nError = YourCraft.registr();
						nError = Game.proEr14(nError);
						if (nError != 9191) {
							if (nError == 0) {
								synchronizeStep = 0;
								kudaPosleGdite = 3;
							} else {
								GameView.closeModal();
								showWindow(WND_ERR_YCR);
								Game.neNadoVMenu = false;
							}
						} else {
							Game.neNadoVMenu = false;
							GameView.closeModal();
							showWindow(WND_EXIT);
						}
					} else if (kudaPosleGdite == 3) {
						Game.neNadoVMenu = true;
						nError = YourCraft.sinProc(true);
						nError = Game.proEr14(nError);
						updateButtons();
						GameView.closeModal();
						showWindow(WND_ERR_YCR);
						Game.neNadoVMenu = false;

					}
				} else {
					synchronizeStep++;
				}
			} else {

				if (numMenu == MENU_LOGO) {
					// allTimeLogo counts frames for every logo, including the provider image when
					// it was found.
					if (isFlash >= allTimeLogo) {
						toMenu(MENU_TITLE);
					}
				} else if (numMenu == MENU_TITLE) {

					// Loading fills over 2000 ms of accumulated deltaT. Progress is (t * 4096 *
					// 100 / 2000) >> 12; t = 500 gives 25, and t stays at or below 2000, so the
					// product stays under the int limit.
					progressTime += Game.deltaT;

					if (progressTime >= 2000) {
						progressTime = 2000;
						progress = 100;

						// On a first launch that still needs a language (proLang), the picker
						// comes first; otherwise the main menu opens and either the activation
						// window or the activation URL call follows.
						if (Game.proLang) {
							toMenu(OPTIONS_LANG);
						} else {
							toMenu(MENU_MAIN);
							if (YourCraft.jNeedActivation(StringManager.items,
									new String(CRC32.DEFENCE_SERVER[0]),
									CRC32.DEFENCE_SMS_XOR_PARAM)) {// Нужна активация
								showWindow(WND_ACTI);
							} else {
								StringManager.iDefenceParam[4] = YourCraft.lActivateURL(StringManager.items,
										new String(CRC32.DEFENCE_SERVER[0]),
										CRC32.DEFENCE_SMS_XOR_PARAM);
								if (Game.isFirstStart) {
									Game.showHeroes();
								}

								else
									askSound = true;
							}
						}

					} else {
						progress = (progressTime << 12) * 100 / 2000 >> 12;
					}

				} else {

					if (numMenu == MENU_MAIN) {
						// The sound question is shown once, on the first main-menu frame after
						// askSound was set.
						if (askSound) {
							showWindow(WND_SOUNDS);
							askSound = false;
							neAskSound = false;
						}

						moveButterfly();
					}

					skipFrame = false;

				}
			}

		}

		/**
		 * Рисование текста "про игру"
		 */
		private void drawAbout() {
			// Text rows are laid out from aboutY downward, with row heights set by type. Rows are
			// drawn only where they overlap the box; icon rows are centred using the width of
			// aboutBox row 1 (the - again binds before >>).
			if (aboutY == -50000) {
				aboutY = aboutBox[0][1] + aboutBox[0][3];
			}

			int i, l, step = 0, add = 0;
			ImageFont[] fnt = Game.imgFnt;

			Loader.canvasClip(aboutBox[0][0], aboutBox[0][1], aboutBox[0][2], aboutBox[0][3]);

			l = ABOUT_TEXT.length;

			for (i = 0; i < l; i++) {
				if (ABOUT_TEXT_TYPE[i] == 0) {
					add = GameData.var(54);
				} else if (ABOUT_TEXT_TYPE[i] == 1) {
					add = GameData.var(55);
				} else if (ABOUT_TEXT_TYPE[i] == 2) {
					add = GameData.var(56);
				} else if (ABOUT_TEXT_TYPE[i] == 3) {
					add = GameData.var(57);
				}

				if (aboutY + step + add >= aboutBox[0][1] && aboutY + step <= aboutBox[0][1] + aboutBox[0][3]) {
					if (ABOUT_TEXT_TYPE[i] != 3) {
						fnt[GameData.var(ABOUT_TEXT_FONT[i])].drawString(StringManager.getProperty("T" + ABOUT_TEXT[i]),
								Width >> 1, aboutY + step, 17);
					} else {
						Loader.drawAnimation(aboutIcon, 0,
								Width - (aboutBox[1][2] - aboutBox[1][0]) >> 1, aboutY
								+ step);
					}
				}

				step += add;

			}

			Loader.canvasRestore();

			// Scrolls up by Game.prokrutStep per frame; once the whole block (total height step)
			// is above the box top, the sentinel makes the next frame restart at the box bottom.
			aboutY -= Game.prokrutStep;

			if (aboutY + step < aboutBox[0][1]) {
				aboutY = -50000;
			}
		}

		/**
		 * Проверка является ли текущий пункт меню страницей помощи
		 *
		 * @param num
		 *            int
		 * @return boolean
		 */
		private boolean isHelpScreen(int num) {
			// Linear search of this stage's help page list; the list is small, so it is repeated
			// on every call.
			int i;
			for (i = 0; i < helpLen; i++) {
				if (num == help[i]) {
					return true;
				}
			}

			return false;

		}

		/**
		 * Проверка является ли текущий пункт меню страницей итогов игры
		 *
		 * @param num
		 *            int
		 * @return boolean
		 */
		private boolean isStatScreen(int num) {
			// Same search over this stage's statistics pages.
			int i;
			for (i = 0; i < statLen; i++) {
				if (num == stat[i]) {
					return true;
				}
			}

			return false;

		}

		@Override
		public int onDrawMenuAnimation(int menu, int item, int anim, int data[]) {
			// Returns the frame to draw for layout item item of screen menu, or -1 to hide it, and
			// may move the item by writing data[1] (x) and data[2] (y); data[0] is the item's
			// animation ID. prM and prS are the stage corrections.
			int prM = Game.correctStageX, prS = Game.correctStageY;
			int state = Game.stageTouch;
			boolean isVis = true;

			// The title's item 0 caches the bar rectangle from frame state + 4, picks frame state
			// * 2 plus 1 when the ILANG property is nonzero, and draws it itself, returning -1.
			if (menu == MENU_TITLE && item == 0) {
				if (progressBar == null) {
					progressBar = Loader.getAnimationRect(data[0], state + 4);
					progressBar[0][1] += prS;
				}

				anim = (state << 1) + (StringManager.getProperty("ILANG", 0) != 0 ? 1: 0);

				Loader.drawAnimation(data[0], anim, data[1], data[2] + prS);
				isVis = false;
			} else if (menu == MENU_TITLE && item == 1) {
				// Needs progressBar, which item 0 cached earlier in the same pass; the bar width
				// is scaled by progress, so a 200-pixel bar at 25 percent draws 50 pixels.
				Loader.drawAnimation(data[0], anim, progressBar[0][0], progressBar[0][1], (progressBar[0][2] - progressBar[0][0]) * progress / 100, -1, -1);
				isVis = false;
			} else if (menu == MENU_MAIN) {
				if (item == 2) {
					// The main background is shifted left by the extra stage width; in list layout
					// its position becomes the list origin and overlay frames 2 and 3 are drawn on
					// it.
					data[1] -= GameView.stageWidth - GameView.Width;

					Loader.drawAnimation(data[0], 0, data[1], data[2]);

					if (GameData.var(0) == 1) {
						menuX = data[1];
						menuY = data[2];
						Loader.drawAnimation(data[0], 2, data[1], data[2]);
						Loader.drawAnimation(data[0], 3, data[1], data[2]);
					}

					isVis = false;
				} else if (item == 3) {
					isVis = false;
				} else if (item == 4) {
					anim = Game.player.sex;
				} else if (item == 5) {
					isVis = false;

					if (Loader.animFrame[0] < 0) {
						Loader.setFrameStyle(data[0]);
					}

				} else if (item == 8) {
					isVis = false;
				}

			}

			// Each secondary screen caches its rectangles once: rectangle 0 (the back button) is
			// moved to the bottom-right corner at its own size, the others are shifted by the
			// stage correction, and the frame position comes from frame state + 2.
			if (menu == MENU_OPTIONS && item == GameData.var(99) && optionsCoord == null) {
				optionsCoord = Loader.getAnimationRect(data[0], state);
				optionsCoord[0][0] = Width - (optionsCoord[0][2] - optionsCoord[0][0]);
				optionsCoord[0][2] = Width;
				optionsCoord[0][1] = Height - (optionsCoord[0][3] - optionsCoord[0][1]);
				optionsCoord[0][3] = Height;

				GameUtil.correctRects(optionsCoord, 1, 0, prS);

				optionsFrame = Loader.getPosFromAnimation(data[0], state + 2, data[1], data[2]);
				optionsFrame[0][1] += prS;

				sliderPos = new int[] {
					optionsCoord[9][0], optionsCoord[9][1], optionsCoord[9][2], optionsCoord[9][3]
				};

				// If the cache was filled while drawing an item other than 0, texts are hidden for
				// this frame, since some of them may have been placed before the rectangles
				// existed.
				skipFrame = item != 0;

			} else if (menu == help[0] && item == 0 && helpCoord == null) {
				helpCoord = Loader.getAnimationRect(data[0], state);
				helpCoord[0][0] = Width - (helpCoord[0][2] - helpCoord[0][0]);
				helpCoord[0][2] = Width;
				helpCoord[0][1] = Height - (helpCoord[0][3] - helpCoord[0][1]);
				helpCoord[0][3] = Height;

				if (GameData.STAGE == 16) {
					GameUtil.correctRects(helpCoord, 1, 0, -50);
				} else {
					GameUtil.correctRects(helpCoord, 1, 0, prS * 2);
				}

				helpFrame = Loader.getPosFromAnimation(data[0], state + 2, data[1], data[2]);
				helpFrame[0][1] += prS;
			} else if (menu == HELP_ABOUT && item == 0 && aboutCoord == null) {
				aboutCoord = Loader.getAnimationRect(data[0], state);

				// The support rectangle is derived from the back button's rectangle before that
				// rectangle is moved to the corner, so this block must stay ahead of the
				// reassignment below.
				if (StringManager.supportEnabled) {
					if (suppRect == null) {
						int[] suppDims = {1, 4};
						suppRect = new int[suppDims[0]][suppDims[1]];
						suppRect[0][0] = Width - aboutCoord[0][2];
						suppRect[0][1] = Height - (aboutCoord[0][3] - aboutCoord[0][1]);
						suppRect[0][2] = suppRect[0][0] + aboutCoord[0][2] - aboutCoord[0][0];
						suppRect[0][3] = Height;
					}
				} else {
					suppRect = null;
				}

				aboutCoord[0][0] = Width - (aboutCoord[0][2] - aboutCoord[0][0]);
				aboutCoord[0][2] = Width;
				aboutCoord[0][1] = Height - (aboutCoord[0][3] - aboutCoord[0][1]);
				aboutCoord[0][3] = Height;

				aboutFrame = Loader.getPosFromAnimation(data[0], state + 2, data[1], data[2]);
				aboutFrame[0][1] += prS;

				if (Game.isScrollAbout) {
					// Converted from edges to x, y, width, height, which drawAbout and canvasClip
					// expect.
					aboutBox = Loader.getAnimationRect(data[0], 4);

					aboutBox[0][2] -= aboutBox[0][0];
					aboutBox[0][3] -= aboutBox[0][1];
					aboutBox[0][1] += prS;
				}

			} else if (menu == OPTIONS_LANG && item == 0 && langCoord == null) {
				langCoord = Loader.getAnimationRect(data[0], state);
				langCoord[0][0] = Width - (langCoord[0][2] - langCoord[0][0]);
				langCoord[0][2] = Width;
				langCoord[0][1] = Height - (langCoord[0][3] - langCoord[0][1]);
				langCoord[0][3] = Height;

				GameUtil.correctRects(langCoord, 1, 0, prS);

				langFrame = Loader.getPosFromAnimation(data[0], state + 2, data[1], data[2]);
				langFrame[0][1] += prS;
			} else if (menu == stat[0] && item == 0 && statCoord == null) {
				statCoord = Loader.getAnimationRect(data[0], state);
				statCoord[0][0] = Width - (statCoord[0][2] - statCoord[0][0]);
				statCoord[0][2] = Width;
				statCoord[0][1] = Height - (statCoord[0][3] - statCoord[0][1]);
				statCoord[0][3] = Height;

				if (GameData.STAGE == 16) {
					GameUtil.correctRects(statCoord, 1, 0, -50);
				} else {
					GameUtil.correctRects(statCoord, 1, 0, prS * 2);
				}

				statFrame = Loader.getPosFromAnimation(data[0], state + 2, data[1], data[2]);
				statFrame[0][1] += prS;
			}

			// Nothing on the options screen is drawn until its rectangles are cached.
			if (menu == MENU_OPTIONS && optionsCoord == null) {
				return -1;
			}

			boolean isHelp = isHelpScreen(menu), isStat = isStatScreen(menu);

			// Items shared by options, about, language, help and statistics screens: item 1 takes
			// the layout state, item 3 is the back button placed at the cached corner, and item 2
			// is the frame.
			if (menu == MENU_OPTIONS || menu == HELP_ABOUT || menu == OPTIONS_LANG || isHelp || isStat) {

				if (item == 1) {
					anim = state;
				} else {
					if (item == 3) {
						if (Game.isTouch && selected == 0) {
							anim = 1;
						} else {
							anim = 0;
						}
						if (menu == MENU_OPTIONS) {
							data[1] = optionsCoord[0][0];
							data[2] = optionsCoord[0][1];
						} else
							if (isHelp) {
							data[1] = helpCoord[0][0];
							data[2] = helpCoord[0][1];
						} else
							if (menu == HELP_ABOUT) {
							data[1] = aboutCoord[0][0];
							data[2] = aboutCoord[0][1];
						} else
							if (menu == OPTIONS_LANG) {
							// On first start the language back button is hidden, matching the
							// input handlers that ignore back before a language is chosen.
							if (Game.isFirstStart) {
								isVis = false;
							} else {
								data[1] = langCoord[0][0];
								data[2] = langCoord[0][1];
							}
						} else
							if (isStat) {
							data[1] = statCoord[0][0];
							data[2] = statCoord[0][1];
						}

					} else if (item == 2) {
						// Stage 6 on screens narrower than 400 pixels uses frame 1 of the
						// background frame.
						if (GameData.STAGE == 6 && Width < 400) {
							anim = 1;
						} else {
							anim = 0;
						}

						if (menu == MENU_OPTIONS) {
							data[1] = optionsFrame[0][0];
							data[2] = optionsFrame[0][1];
						} else
							if (isHelp) {
							data[1] = helpFrame[0][0];
							data[2] = helpFrame[0][1];
						} else
							if (menu == HELP_ABOUT) {
							data[1] = aboutFrame[0][0];
							data[2] = aboutFrame[0][1];
						} else
							if (menu == OPTIONS_LANG) {
							data[1] = langFrame[0][0];
							data[2] = langFrame[0][1];
						} else
							if (isStat) {
							data[1] = statFrame[0][0];
							data[2] = statFrame[0][1];
						}

					} else {
						if (isHelp) {
							if (item == 4) {
								if (selected == 1) {
									anim = 1;
								} else {
									anim = 0;
								}
							} else if (item == 5) {
								// Previous and next page arrows hide on the first and last page
								// and move to the x of help rectangles 2 and 3.
								if (helpPtr == 0) {
									isVis = false;
								} else {
									data[1] = helpCoord[2][0];

									if (GameData.STAGE == 16) {
										data[2] -= 45;
									}
								}
							} else if (item == 6) {
								if (helpPtr == helpLen - 1) {
									isVis = false;
								} else {
									data[1] = helpCoord[3][0];

									if (GameData.STAGE == 16) {
										data[2] -= 45;
									}

								}
							} else if (item > 6) {
								data[1] -= prM;
								data[2] += prS;
							}

						} else if (item == 4 & menu == HELP_ABOUT) {

							// With scrolling about text, the icon's animation ID is handed to
							// drawAbout and the layout copy is hidden.
							if (Game.isScrollAbout) {
								aboutIcon = data[0];

								anim = -1;

							} else {
								data[1] -= prM;
								data[2] += prS;

								if (GameData.STAGE == 5) {
									data[1] -= 15;
								}

							}
						} else if (menu == OPTIONS_LANG && (item == 4 || item == 5)) {
							isVis = false;
						} else if (menu == OPTIONS_LANG && item == 6) {
							isVis = false;
						} else if (isStat) {
							// Statistics arrows follow the same first and last page rule, using
							// stat rectangles 2 and 3.
							if (item == 4) {
								if (statPtr == 0) {
									isVis = false;
								} else {
									data[1] = statCoord[2][0];

									if (GameData.STAGE == 16) {
										data[2] -= 45;
									}
								}
							} else if (item == 5) {
								if (statPtr == statLen - 1) {
									isVis = false;
								} else {
									data[1] = statCoord[3][0];

									if (GameData.STAGE == 16) {
										data[2] -= 45;
									}

								}
							} else if (item == 6) {

								anim = Game.player.sex;

								data[1] -= prM;
								data[2] += prS;
							} else if (item == 7) {
								data[1] -= prM;
								data[2] += prS;
							}

						}

					}
				}

			}

			// Options items 4 to 7 sit on rectangles 1 to 4 and highlight by the touched index on
			// touch or by optionMenuSel on keys; item 5 (rectangle 2, vibration) hides when
			// vibration is unsupported.
			if (menu == MENU_OPTIONS) {
				if (item >= 4 && item <= 7) {
					data[1] = optionsCoord[item - 3][0];
					data[2] = optionsCoord[item - 3][1];

					if (Game.isTouch) {
						if (selected == item - 3) {
							anim = 1;
						} else {
							anim = 0;
						}

					} else {
						if (item - 3 == optionMenuSel) {
							anim = 1;
						} else {
							anim = 0;
						}

					}

					if (Game.bVIBRATE == false && item == 5) {
						isVis = false;
					}

				} else if (item == 8) {
					data[1] = optionsCoord[10][0];
					data[2] = optionsCoord[10][1];
					if (Game.isTouch) {
						if (selected == 10) {
							anim = 1;
						} else {
							anim = 0;
						}
					} else {
						if (10 == optionMenuSel) {
							anim = 1;
						} else {
							anim = 0;
						}
					}

				} else if (item == 9) {

					// Toggle icons show frame 0 when the option is on and 1 when off.
					data[1] = optionsCoord[5][0];
					data[2] = optionsCoord[5][1];
					if (Game.isOption[Game.OPTION_MUSIC] == 1) {
						anim = 0;
					} else {
						anim = 1;
					}

				} else if (item == 10) {
					data[1] = optionsCoord[6][0];
					data[2] = optionsCoord[6][1];
					if (Game.isOption[Game.OPTION_VIBRA] == 1) {
						anim = 0;
					} else {
						anim = 1;
					}

					if (Game.bVIBRATE == false) {
						isVis = false;
					}

				}

				else if ( item == 11 ) { // 11 12 - слайдеры

					// Sliders draw both tracks and knobs here and return -1. Knob offset = (track
					// width - knob width) * volume / 100; a 200-pixel track with a 20-pixel knob
					// at volume 50 gives 90. The knob uses frame 2 when the channel is on and 3
					// when off.
					if (slider == null) {
						slider = Loader.getAnimationRect(data[0], 0);
					}

					if (Game.isVolumeEnable) {
						data[1] = optionsCoord[9][0];
						data[2] = optionsCoord[9][1];

						Loader.drawAnimation(data[0], 1, data[1], data[2]);

						if (Game.isOption[Game.OPTION_MUSIC] == 1) {
							anim = 2;
						} else {
							anim = 3;
						}

						int dx = (optionsCoord[9][2] - optionsCoord[9][0]) - slider[1][2];

						dx = dx * Game.isOption[Game.OPTION_MUSIC_VOLUME] / 100;

						Loader.drawAnimation(data[0], anim, data[1] + dx, data[2]);

						data[1] = optionsCoord[12][0];
						data[2] = optionsCoord[12][1];

						Loader.drawAnimation(data[0], 1, data[1], data[2]);

						if (Game.isOption[Game.OPTION_SOUND] == 1) {
							anim = 2;
						} else {
							anim = 3;
						}

						dx = (optionsCoord[12][2] - optionsCoord[12][0]) - slider[1][2];

						dx = dx * Game.isOption[Game.OPTION_SOUND_VOLUME] / 100;

						Loader.drawAnimation(data[0], anim, data[1] + dx, data[2]);

					}

					isVis = false;
				} else if (item == 12) {
					data[1] = optionsCoord[11][0];
					data[2] = optionsCoord[11][1];
					if (Game.isOption[Game.OPTION_SOUND] == 1) {
						anim = 0;
					} else {
						anim = 1;
					}
				}

			}

			if (isVis == false) {
				anim = -1;
			}

			return anim;
		}

		@Override
		public String onDrawMenuText(int menu, int item, int[] textParam) {
			// Returns replacement text for layout text item item, or null to keep the layout's
			// own; setting textParam[1] to -1 hides the text. textParam[0] is the font index (2 is
			// remapped to 4), textParam[2] and textParam[3] are x and y.
			String text = null;

			if (textParam[0] == 2) {
				textParam[0] = 4;
			}

			// The x correction is skipped when textParam[5] is 1 or 4.
			if (textParam[5] != 1 && textParam[5] != 4) {
				textParam[2] -= Game.correctStageX;
			}

			// Texts are hidden during a skipped frame and before the options rectangles exist,
			// because several branches below index optionsCoord.
			if (skipFrame == false && (menu != MENU_OPTIONS || optionsCoord != null)) {

				// Text 9 is hidden on devices without vibration.
				if (Game.bVIBRATE == false && textParam[1] == 9) {
					textParam[1] = -1;
				} else {

					boolean isStat = isStatScreen(menu);

					if (menu == MENU_MAIN && item == 0) {
						// The player name on the main screen undoes the x correction applied
						// above.
						textParam[2] += Game.correctStageX;
						text = Game.player.name;
					} else if (menu == MENU_OPTIONS && item >= 1 && item <= 4) {
						// Options labels are centred in their rectangle: x at the middle, y = top
						// + (height - font height) / 2.
						textParam[2] = optionsCoord[item][0] + ((optionsCoord[item][2] - optionsCoord[item][0]) >> 1);

						textParam[3] = optionsCoord[item][1] + ((optionsCoord[item][3] - optionsCoord[item][1] - Game.imgFnt[textParam[0]].getHeight()) >> 1);

					} else if (menu == MENU_OPTIONS && item == 5) {
						// When GameData var 90 is 0 these two texts are hidden; otherwise item 5
						// shows text 186 and item 6 the player name at rectangles 7 and 8.
						if (GameData.var(90) == 0) {
							text = null;
							textParam[1] = -1;
						} else {
							textParam[0] = 4;
							textParam[1] = 186;
							textParam[2] = optionsCoord[7][0];
							textParam[3] = optionsCoord[7][1] + ((optionsCoord[7][3] - optionsCoord[7][1] - Game.imgFnt[textParam[0]].getHeight()) >> 1);
						}

					} else if (menu == MENU_OPTIONS && item == 6) {
						if (GameData.var(90) == 0) {
							text = null;
							textParam[1] = -1;
						} else {
							textParam[0] = 4;
							textParam[2] = optionsCoord[8][0];
							textParam[3] = optionsCoord[8][1] + ((optionsCoord[8][3] - optionsCoord[8][1] - Game.imgFnt[textParam[0]].getHeight()) >> 1);
							text = Game.player.name;
						}
					} else if (menu == MENU_OPTIONS && item == 7) {
						textParam[2] = optionsCoord[10][0] + ((optionsCoord[10][2] - optionsCoord[10][0]) >> 1);

						textParam[3] = optionsCoord[10][1] + ((optionsCoord[10][3] - optionsCoord[10][1] - Game.imgFnt[textParam[0]].getHeight()) >> 1);

					} else if (isHelpScreen(menu) && item == 1) {
						// The page counter reads "current / total", with the current page counted
						// from 1.
						text = Integer.toString(helpPtr + 1) + " / " + Integer.toString(helpLen);

						if (GameData.STAGE == 16) {
							textParam[3] -= 45;
						}

					} else if (isStat && item == 1) {
						text = Integer.toString(statPtr + 1) + " / " + Integer.toString(statLen);

						if (GameData.STAGE == 16) {
							textParam[3] -= 45;
						}

					} else if (isStat && item == 2) {
						text = Game.player.name;

						textParam[3] += Game.correctStageY;

					} else if (isStat && statPtr == 0 && item == 9) {
						// Quest rank text ID is 106 plus questLevel / 40, so questLevel 85 selects
						// text 108.
						text = StringManager.getProperty("T" + (106 + Game.questLevel / 40));
						textParam[3] += Game.correctStageY;

					} else if (isStat && statPtr == 0 && item == 10) {
						text = GameUtil.formatTimeStringDHM(Game.questTime);
						textParam[3] += Game.correctStageY;

					} else if (isStat && statPtr == 0 && item == 11) {
						text = Integer.toString(Game.questScore);
						textParam[3] += Game.correctStageY;

					} else if (isStat && statPtr == 0 && item == 12) {
						// Town progress as a percentage of 64 levels; level 32 shows "50%".
						text = Integer.toString(Game.town.level * 100 / 64) + "%";
						textParam[3] += Game.correctStageY;
					} else if (isStat && statPtr == 0 && item == 13) {
						text = Integer.toString(Game.greenMask);
						textParam[3] += Game.correctStageY;

					} else if (isStat && statPtr == 0 && item == 14) {
						text = Integer.toString(Game.yelloMask);
						textParam[3] += Game.correctStageY;
					}

					else if (isStat && statPtr == 0 && item == 15) {
						text = Integer.toString(Game.blueMask);
						textParam[3] += Game.correctStageY;
					}

					// endless
					else if (isStat && statPtr == 1 && item == 8) {
						text = GameUtil.formatTimeStringDHM(Game.endlessTime);
						textParam[3] += Game.correctStageY;
					} else if (isStat && statPtr == 1 && item == 9) {
						text = Integer.toString(Game.endlessScore);
						textParam[3] += Game.correctStageY;
					} else if (isStat && statPtr == 1 && item == 10) {
						text = Integer.toString(Game.endlessLevel);
						textParam[3] += Game.correctStageY;
					}
					else if (isStat && statPtr == 2 && item == 8) {
						text = GameUtil.formatTimeStringDHM(Game.puzzleTime);
						textParam[3] += Game.correctStageY;
					} else if (isStat && statPtr == 2 && item == 9) {
						text = Integer.toString(Game.puzzleScore);
						textParam[3] += Game.correctStageY;
					} else if (isStat && statPtr == 2 && item == 10) {
						// Puzzle progress as a percentage of 40 levels; level 10 shows "25%".
						text = Integer.toString(Game.puzzleLevel * 100 / 40) + "%";
						textParam[3] += Game.correctStageY;
					}
					else {
						// Any other text on these screens only gets the vertical stage correction.
						textParam[3] += Game.correctStageY;
					}

					// With scrolling about text, drawAbout draws the lines, so layout texts other
					// than item 0 are hidden.
					if ( menu == HELP_ABOUT && Game.isScrollAbout && item > 0 ) {
						text = null;
						textParam[1] = -1;
					}

					if ( menu == HELP_ABOUT && Game.isScrollAbout == false && GameData.STAGE == 5 && ( textParam[1] == 238 || textParam[1] == 239 ) ) {
						textParam[2] -= 15;
					}
				}
			} else {
				textParam[1] = -1;
			}

			return text;
		}



		// ----------------------------------------------

		public void initButterflies() {
			// Fills every slot of the array that init created.
			int l = MAX_BUTTERFLY;

			for (int i = 0; i < l; i++) {
				butterfly[i] = new Particle();
				initButterfly(butterfly[i]);
			}

		}

		public void initButterfly(Particle b) {
			// Speed per axis is Width/128 (or Height/128) plus a random share of Width/32 (or
			// Height/32), in fixed point, with a random sign.
			int sx = GameUtil.int2Fixed((Width >> 7) + GameUtil.getRandom(Width >> 5));

			if (GameUtil.getRandom(20) < 10) {
				sx = -sx;
			}

			int x;

			// Start point is up to 50 pixels beyond the edge opposite to the direction of travel,
			// so the butterfly flies into view; y is random across the screen.
			if (sx > 0) {
				x = -GameUtil.int2Fixed(GameUtil.getRandom(50));
			} else {
				x = GameUtil.int2Fixed(Width + GameUtil.getRandom(50));
			}

			int sy = GameUtil.int2Fixed((Height >> 7) + GameUtil.getRandom(Height >> 5));

			if (GameUtil.getRandom(20) < 10) {
				sy = -sy;
			}

			int y = GameUtil.int2Fixed(GameUtil.getRandom(Height));

			// dx and dy are the distance covered in one fixed-point time unit; s is their length,
			// and the frame rate is proportional to 4000 / s, so a faster butterfly gets a smaller
			// value. The start frame is 0, 10 or 20.
			int dt = GameUtil.int2Fixed(1);
			int dx = GameUtil.fixed2Int(GameUtil.fixMul(sx, dt));
			int dy = GameUtil.fixed2Int(GameUtil.fixMul(sy, dt));

			int s = GameUtil.sqrt(dx * dx + dy * dy);
			int startFrame = GameUtil.getRandom(3) * 10;
			int frameRate = GameUtil.int2Fixed(4000 / s) / 1000;

			b.setParam(x, y, sx, sy, 0, 0, startFrame, 5, frameRate);
		}

		/**
		 * The animation ID is taken once, from layout animation slot 8; butterflies moving right
		 * use frames offset by 5.
		 */
		private void drawButterfly() {

			if (animButterfly < 0) {
				animButterfly = animModel[8];
			}

			int l = MAX_BUTTERFLY;

			for (int i = 0; i < l; i++) {
				Particle b = butterfly[i];

				int x = GameUtil.fixed2Int(b.getX());
				int y = GameUtil.fixed2Int(b.getY());

				int add = 0;

				if (b.getSpeedX() > 0) {
					add = 5;
				}

				Loader.drawAnimation(animButterfly, b.getFrame() + add, x, y);
			}

		}

		private void moveButterfly() {
			int l = MAX_BUTTERFLY;
			// deltaT milliseconds converted to a fixed-point time step for Particle.update.
			int dt = GameUtil.int2Fixed((int) Game.deltaT ) / 1000;
			for (int i = 0; i < l; i++) {
				Particle b = butterfly[i];
				b.update(dt);

				int x = GameUtil.fixed2Int(b.getX());
				int y = GameUtil.fixed2Int(b.getY());

				// Respawns once more than 50 pixels outside the screen, the same margin used for
				// spawning.
				if (x < -50 || y < -50 || x > Width + 50 || y > Height + 50) {
					initButterfly(b);
				}
			}

		}

		// ------------------------------------------------------------------------------
		// ----------------------------------------------
		public void drawIntroLogo() {
			// After each logo the image is dropped and the next /img/l<curLogo>.png is loaded on
			// demand; the provider image is already present while curLogo is -1.
			if (logoImg == null ) {
				loadLogo(curLogo);
			}

			Loader.drawImage(logoImg, (Width - logoImg.getWidth()) >> 1, (Height - logoImg.getHeight()) >> 1, 0);
			if (Game.isFadeLogo) {
				GetResource.forLogo( logoTime, Loader.g);
			}

			logoTime++;

			// Each logo stays for Game.LOGO_TIME frames before curLogo moves on.
			if (logoTime >= Game.LOGO_TIME) {
				curLogo++;
				logoTime = 0;
				logoImg = null;
			}

		}

		private void loadLogo(int n) {

			try {

				String names = "/img/l" + Integer.toString(n)+ ".png";

				logoImg = Image.createImage(names);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Maps a touch x to a volume of 0 to 100 by clamping it to the track; for a track from 100
		 * to 300, x = 250 gives 150 * 100 / 200 = 75.
		 */
		private int getSliderPos(int x) {
			x = x < sliderPos[0] ? sliderPos[0]: x;
			x -= sliderPos[0];

			int w = sliderPos[2] - sliderPos[0];

			if (x > w) {
				x = w;
			}

			return x * 100 / w;
		}

		@Override
		public void pointerPressed(int x, int y) {

			// The main screen delegates hit testing to Menu, then drops a hit on button 8 when
			// "more games" is off.
			if (numMenu == MENU_MAIN) {
				super.pointerPressed(x, y);
				if (selected == 8 && !StringManager.isMoreGame) {
					selected = -1;
				}
			} else if (numMenu == MENU_OPTIONS) {

				// The hit index doubles as the option code; the language entry (3) is inert with
				// one language and vibration (2) without vibration support.
				selected = Loader.downTouch(optionsCoord, x, y);
				// ЕСЛИ ТОЛЬКО 1 язык то название языка не нажимается
				if (Game.LANG_NUM == 1 && selected == 3) {
					selected = -1;
				}
				// если вибра не работает
				if (!Game.bVIBRATE&& selected == 2) {
					selected = -1;
				}

				// A slider is grabbed only when it is enabled and the touch is within 9 percent of
				// the current value, so tapping elsewhere on the track does not jump the volume.
				if (selected == 9) {
					if (Game.isVolumeEnable && Game.isOption[Game.OPTION_MUSIC] == 1) {
						int pr = getSliderPos(x);

						int dt = Game.isOption[Game.OPTION_MUSIC_VOLUME] - pr;

						if (dt > -10 && dt < 10) {
							isSliderPressed = true;
						}
					}
				} else if (selected == 12 && Game.isVolumeEnable && Game.isOption[Game.OPTION_SOUND] == 1) {
					int pr = getSliderPos(x);

					int dt = Game.isOption[Game.OPTION_SOUND_VOLUME] - pr;

					if (dt > -10 && dt < 10) {
						isSliderPressed = true;
					}

				}

			} else if (isHelpScreen(numMenu)) {
				// Page arrows act on press: hit 2 goes to the previous page and hit 3 to the next.
				// At the first or last page the selection is cleared for feedback, but
				// helpMenuSelect still runs and keeps the page in range.
				selected = Loader.downTouch(helpCoord, x, y);

				if (selected == 2) {
					if (numMenu == help[0]) {
						selected = -1;
					}

					helpMenuSelect(1);

				} else if (selected == 3) {
					if (numMenu == help[helpLen - 1]) {
						selected = -1;
					}
					helpMenuSelect(0);
				}

			} else if (numMenu == HELP_ABOUT) {
				// The support rectangle is tested only when no layout rectangle was hit, and maps
				// to selection 1.
				selected = Loader.downTouch(aboutCoord, x, y);

				if (selected == -1 && StringManager.supportEnabled && suppRect != null) {
					selected = Loader.downTouch(suppRect, x, y) == 0 ? 1: -1;
				}
			} else if (numMenu != 6 && numMenu != 7) {

				// Back button first, then the language rectangles, whose index 0 is also the back
				// button; back is ignored on first start.
				if (numMenu == OPTIONS_LANG) {
					selected = Loader.downTouch(langCoord, x, y);

					if (selected < 0) {
						selected = Loader.downTouch(langRect, x, y);
					}

					if (selected == 0 && Game.isFirstStart) {
						selected = -1;
					}

				} else if (isStatScreen(numMenu)) {
					selected = Loader.downTouch(statCoord, x, y);

					if (selected == 2) {
						if (numMenu == stat[0]) {
							selected = -1;
						}

						statMenuSelect(1);

					} else if (selected == 3) {
						if (numMenu == stat[statLen - 1]) {
							selected = -1;
						}
						statMenuSelect(0);
					}

				}
			}

			// Click sound and vibration for any accepted press.
			if (selected >= 0) {
				Game.playSound(Game.SOUND_CLICK);
				Game.vibrate();
			}

		}

		@Override
		public void pointerDragged(int x, int y) {
			// While a slider is held, each drag applies the new volume at once, keeping the other
			// channel's settings.
			if (numMenu == MENU_OPTIONS && isSliderPressed) {
				if (selected == 9) {
					Game.setSoundOptions(Game.isOption[Game.OPTION_MUSIC] == 1, Game.isOption[Game.OPTION_SOUND] == 1, getSliderPos(x), Game.isOption[Game.OPTION_SOUND_VOLUME]);
				} else if (selected == 12) {
					Game.setSoundOptions(Game.isOption[Game.OPTION_MUSIC] == 1, Game.isOption[Game.OPTION_SOUND] == 1, Game.isOption[Game.OPTION_MUSIC_VOLUME], getSliderPos(x));
				}
			}

		}

		@Override
		public void pointerReleased(int x, int y) {

			if (numMenu == MENU_MAIN) {
				super.pointerReleased(x, y);
				if (selected == 8 && !StringManager.isMoreGame) {
					selected = -1;
				}
			} else if (numMenu == MENU_OPTIONS) {
				// An action fires only when the release hits the element that was pressed;
				// otherwise the selection is cancelled.
				int rel = Loader.downTouch(optionsCoord, x, y);

				if (rel != selected) {
					selected = -1;
				}
				if (selected != -1) {
					optionMenuSelect(selected);
				}

			} else if (isHelpScreen(numMenu)) {
				int rel = Loader.downTouch(helpCoord, x, y);

				if (rel != selected) {
					selected = -1;
				}

				// Release on the back button maps to key 6 (back), on button 1 to key 8 (about).
				if (selected == 0) {
					helpMenuSelect(6);
				} else if (selected == 1) {
					helpMenuSelect(8);
				}

			} else if (numMenu == HELP_ABOUT) {

				int rel = Loader.downTouch(aboutCoord, x, y);

				if (rel == -1 && StringManager.supportEnabled && suppRect != null) {
					rel = Loader.downTouch(suppRect, x, y) == 0 ? 1: -1;
				}

				if (rel != selected) {
					selected = -1;
				}

				if (selected == 0) {
					// When Game.bDEFENCE111 is set, the back button opens the DDMGU URL and closes
					// the app instead of returning to help.
					if (Game.bDEFENCE111) {
						Game.neNadoVMenu = true;
						Game.nepause = true;

						String tmp = StringManager.getProperty("DDMGU");

						GameView.platformRequest(tmp);
						Gamelet.instance.destroyApp(false);
					} else {
						toMenu(MENU_HELP1);
					}
				} else if (selected == 1) {
					StringManager.toSupport();
				}

			} else if (numMenu == OPTIONS_LANG) {
				// The language screen uses the selection from the press without a new hit test;
				// entry n selects code 149 + n, the zero-based language index plus 150.
				if (selected == 0) {

					if (Game.proLang == false) {
						toMenu(MENU_OPTIONS);
					}

				} else if (selected > 0 && selected <= Game.LANG_NUM) {
					optionMenuSelect(selected - 1 + 150);
				}
			} else if (isStatScreen(numMenu)) {
				int rel = Loader.downTouch(statCoord, x, y);

				if (rel != selected) {
					selected = -1;
				}

				if (selected == 0) {
					statMenuSelect(6);
				} else if (selected == 1) {
					statMenuSelect(8);
				}

			}

			// Cleared after every release so no element stays highlighted.
			selected = -1;
		}

		/**
		 * retGame is set by validate when the form opens on the first help page.
		 */
		private void helpBack() {

			if (retGame < 0) {
				toMenu(MENU_MAIN);
			} else {
				Game.startGame(retGame);

			}
		}

		/**
		 * Buttons report their ID and the list reports the ID of its selected entry, so both
		 * layouts end in the same mainMenuSelect codes.
		 */
		@Override
		public void onItemPressed(ItemMon item) {
			if (numMenu == MENU_MAIN) {
				if (item instanceof Button) {
					if (!(selected == 8 && !StringManager.isMoreGame)) {
						mainMenuSelect(item.ID);	
					}
					
				} else if (item instanceof List) {
					int id = ((List) item).getSelectedID();
					mainMenuSelect(id);
				}

			}

		}

		@Override
		public void keyPressed(int keyCode) {

			if (numMenu == MENU_MAIN) {
				// Stage 6 on key devices adds shortcuts: converted key 8 presses "more games" when
				// enabled and key 6 presses exit (items[3]).
				if (GameData.STAGE == 6 && !Game.isTouch) {

					int kk = Gamelet.gameView.convertKey(keyCode);

					if (kk == 8 && StringManager.isMoreGame) {
						Game.vibrate();
						onItemPressed(items[8]);
					} else if (kk == 6) {
						Game.vibrate();
						onItemPressed(items[3]);
					} else {
						super.keyPressed(keyCode);
					}

				} else {
					super.keyPressed(keyCode);
				}
			} else 
			{
				// Secondary screens take the converted key code; the stored keyCode is then
				// cleared.
				int keyDown = convertKey(keyCode);
				menuKey(keyDown);
				this.keyCode = 0;
			}
		}

		/**
		 * Обработка клавиш в меню
		 *
		 * @param keyDown
		 */
		public void menuKey(int keyDown) {
			// Key codes used: 6 back, 4 select, 2 up, 3 down, 0 next page, 1 previous page, 8
			// about or support.
			if (numMenu != MENU_MAIN) {
				if (numMenu == MENU_OPTIONS) {
					if (keyDown == 6) {
						Game.vibrate();
						toMenu(MENU_MAIN);
					}

					// Options selection runs from 1 to 4 and steps over vibration (2) without
					// vibration support and language (3) with one language; with both missing,
					// down from 1 goes to 4 and up from 4 to 1.
					if (keyDown == 3 && optionMenuSel < 4) {
						optionMenuSel++;

						// если вибра не работает

						if (Game.bVIBRATE == false && optionMenuSel == 2) {
							optionMenuSel++;
						}

						// ЕСЛИ ТОЛЬКО 1 язык то название языка не нажимается
						if (Game.LANG_NUM == 1 && optionMenuSel == 3) {
							optionMenuSel++;
						}

					} else if (keyDown == 2 && optionMenuSel > 1) {
						optionMenuSel--;

						// ЕСЛИ ТОЛЬКО 1 язык то название языка не нажимается
						if (Game.LANG_NUM == 1 && optionMenuSel == 3) {
							optionMenuSel--;

						}

						// если вибра не работает
						if (Game.bVIBRATE == false && optionMenuSel == 2) {
							optionMenuSel--;
						}

					}

					if (keyDown == 4) {
						Game.vibrate();
						optionMenuSelect(optionMenuSel);
					}

				} else if (isHelpScreen(numMenu)) {
					helpMenuSelect(keyDown);
				} else if (numMenu == HELP_ABOUT) {
					if (keyDown == 6) {
						Game.vibrate();
						toMenu(MENU_HELP1);
					} else
						if (StringManager.supportEnabled && keyDown == 8) {
						Game.vibrate();
						StringManager.toSupport();
					}

				} else if (isStatScreen(numMenu)) {
					statMenuSelect(keyDown);
				} else if (numMenu == OPTIONS_LANG) {
					if (keyDown == 6) {
						if (!Game.isFirstStart) {
							Game.vibrate();
							toMenu(MENU_OPTIONS);
						}
					} else if (keyDown == 4) {
						Game.vibrate();
						optionMenuSelect(langMenuSel + 150 - 1);
					} else {
						// Grid layout moves to the nearest language point in the key's direction;
						// list layout steps up or down within 1 to LANG_NUM.
						if (GameData.var(87) == 0) {
							langMenuSel = GameUtil.getNearPoint(langMenuSel, keyDown, langPoints, new int[] {1, 1, 1, 1});
						} else {
							if (keyDown == 3) {
								if (langMenuSel < Game.LANG_NUM) {
									langMenuSel++;
								}
							} else
								if (keyDown == 2) {
								if (langMenuSel > 1) {
									langMenuSel--;
								}
							}

						}
					}

				}

			}
		}

		/**
		 * Codes 0 to 2 are the game modes: 1 needs gameMode above 0 and asks to continue when a
		 * saved match exists; 2 needs gameMode above 1. Locked modes show an info window.
		 */
		private void mainMenuSelect(int select) {
			if (select == 0) {
				Game.startGame(select);
			} else if (select == 1) {
				if (Game.player.gameMode > 0) {
					if (Game.match3 != null || Game.endlessData != null) {
						showWindow(WND_CONTINUE);
					} else {
						Game.startGame(select);
					}

				} else {
					showWindow(WND_NA1);
				}
			} else if (select == 2) {
				if (Game.player.gameMode > 1) {
					Game.startGame(select);
				} else {
					showWindow(WND_NA2);
				}
			} else if (select == 3) {
				// Exit asks about syncing first when StringManager.iYourCraft is nonzero.
				if (StringManager.iYourCraft != 0) {
					showWindow(WND_XOTITE_SINX);
				} else {
					showWindow(WND_EXIT);
				}

			} else if (select == 4) {
				toMenu(MENU_OPTIONS);
			} else if (select == 5) {
				toMenu(MENU_HELP1);
			} else if (select == 6) {
				GameView.setCurrent(Game.awards);
			} else if (select == 7) {
				GameView.setCurrent(Game.records);
			} else if (select == 8 && StringManager.isMoreGame) {
				// Uses the DMGU URL unless any property named in Awards.strDefenceParamID is
				// positive, in which case DDMGU is used; the app closes only when platformRequest
				// returns true.
				String tmp = StringManager.getProperty("DMGU");
				boolean pr = true;

				for (int i = 0; i < Awards.strDefenceParamID.length; i++) {
					if (StringManager.getProperty(Awards.strDefenceParamID[i], 1) > 0) {
						pr = false;
					}
				}

				if (pr == false) {
					tmp = StringManager.getProperty("DDMGU");
				}

				if (GameView.platformRequest(tmp)) {
					Gamelet.instance.destroyApp( true ); // exit
				}

				return;
			}
			else if (select == 11 && StringManager.isObsu) {
				String tmp = YourCraft.getObsuURL();
				if (tmp != null) {
					if (GameView.platformRequest(tmp)) {
						Gamelet.instance.destroyApp( false ); // exit
					}
				}
			}
			else if (select == 9) {
				Game.showHeroes();
			}
			else if (select == 10 && StringManager.isToFriend) {
				showWindow(WND_TOFRIEND);
			}
			// стрелки прокрутки списка
			else if (select == 100) {
				// IDs 100 and 101 come from the touch arrow buttons of the horizontal list.
				list.prevItem();
			} else if (select == 101) {
				list.nextItem();
			}

		}

		/**
		 * Codes come from options rectangle indices or menuKey: 0 back with profile save, 1 music,
		 * 2 vibration, 3 language, 4 heroes, 9 and 12 slider release, 10 sound, 150 and up a
		 * language choice.
		 */
		private void optionMenuSelect(int select) {
			boolean no = false, yes = true;

			if (select == 0) {
				toMenu(MENU_MAIN);
				Game.saveProfile(Game.playerNum);
			} else if (select == 1) {

				Game.setSoundOptions(Game.isOption[Game.OPTION_MUSIC] != 1, Game.isOption[Game.OPTION_SOUND] == 1, Game.isOption[Game.OPTION_MUSIC_VOLUME], Game.isOption[Game.OPTION_SOUND_VOLUME]);

			} else if (select == 2) { // вибра

				Game.setVibraOptions(Game.isOption[Game.OPTION_VIBRA] == 1 ? no: yes);

			} else if (select == 3) { // язык
				toMenu(OPTIONS_LANG);
			} else if (select == 4) {
				Game.showHeroes();
			} else if (select == 9 && isSliderPressed) { // слайдер
				// The drag already applied the volume; the release re-applies the current values
				// and drops the grab.
				Game.setSoundOptions(Game.isOption[Game.OPTION_MUSIC] == 1, Game.isOption[Game.OPTION_SOUND] == 1, Game.isOption[Game.OPTION_MUSIC_VOLUME], Game.isOption[Game.OPTION_SOUND_VOLUME]);
				isSliderPressed = false;
			} else if (select == 10) {
				Game.setSoundOptions(Game.isOption[Game.OPTION_MUSIC] == 1, Game.isOption[Game.OPTION_SOUND] == 1 ? no: yes, Game.isOption[Game.OPTION_MUSIC_VOLUME], Game.isOption[Game.OPTION_SOUND_VOLUME]);
			} else if (select == 12 && isSliderPressed) { // слайдер
				Game.setSoundOptions(Game.isOption[Game.OPTION_MUSIC] == 1, Game.isOption[Game.OPTION_SOUND] == 1, Game.isOption[Game.OPTION_MUSIC_VOLUME], Game.isOption[Game.OPTION_SOUND_VOLUME]);
				Game.playSound(Game.SOUND_CLICK);
				isSliderPressed = false;
			} else if (select >= 150) {

				// The new language is loaded and saved only when it differs and more than one
				// language exists; otherwise the previous value is put back.
				byte izik = Game.isOption[Game.OPTION_LANG];
				Game.isOption[Game.OPTION_LANG] = (byte) (select - 150);

				if (izik != Game.isOption[Game.OPTION_LANG] && Game.LANG_NUM > 1) {
					Game.loadStrings(Game.isOption[Game.OPTION_LANG]);
					Game.saveProfile(Game.playerNum);
				} else {
					Game.isOption[Game.OPTION_LANG] = izik;
				}

				// Ends the first-run language flow the same way the title screen would have: main
				// menu, then the activation window or the activation URL call.
				if (Game.proLang) {
					Game.proLang = false;
					toMenu(MENU_MAIN);
					if (YourCraft.jNeedActivation(StringManager.items,
							new String(CRC32.DEFENCE_SERVER[0]),
							CRC32.DEFENCE_SMS_XOR_PARAM)) {// Нужна активация
						showWindow(WND_ACTI);
					} else {
						StringManager.iDefenceParam[4] = YourCraft.lActivateURL(
								StringManager.items,
								new String(CRC32.DEFENCE_SERVER[0]),
								CRC32.DEFENCE_SMS_XOR_PARAM);
						if (Game.isFirstStart) {
							Game.showHeroes();
						} else {
							askSound = true;
						}
					}
				} else {
					toMenu(MENU_OPTIONS);
				}
			}

		}

		/**
		 * Paging keeps helpPtr within 0 to helpLen - 1 and reopens the page even when the pointer
		 * did not move.
		 */
		private void helpMenuSelect(int keyDown) {

			if (keyDown == 6) {
				Game.vibrate();
				helpBack();
			} else if (keyDown == 8) {
				Game.vibrate();
				toMenu(HELP_ABOUT);
			} else if (keyDown == 0) {
				Game.vibrate();

				if (helpPtr < helpLen - 1) {
					helpPtr++;
				}

				toMenu(help[helpPtr]);
			} else if (keyDown == 1) {
				Game.vibrate();
				if (helpPtr > 0) {
					helpPtr--;
				}

				toMenu(help[helpPtr]);
			}
		}

		/**
		 * Back (6) opens the heroes screen; paging keeps statPtr in range and, unlike help, does
		 * not vibrate.
		 */
		private void statMenuSelect(int keyDown) {

			if (keyDown == 6) {
				Game.vibrate();
				Game.showHeroes();
			} else if (keyDown == 0) {

				if (statPtr < statLen - 1) {
					statPtr++;
				}

				toMenu(stat[statPtr]);
			} else if (keyDown == 1) {

				if (statPtr > 0) {
					statPtr--;
				}

				toMenu(stat[statPtr]);
			}
		}

		/**
		 * Показать окно
		 *
		 * @param n
		 *            int
		 */
		private void showWindow(int n) {

			// Most windows are centred horizontally at a third of the height, with button labels
			// given as text IDs; the continue window uses a different constructor with extra
			// GameData-driven arguments.
			if (n == WND_CONTINUE) {

				Window wnd = new Window(this, Width >> 1, Height / 3,
						StringManager.getProperty("T" + GameData.var(47)), StringManager.getProperty("T115"),
						new int[] {
							116, 117, 105
						}, GameData.var(24), 0);

				GameView.showModal(wnd);

			} else if (n == WND_EXIT) {
				Window wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T3"),
						StringManager.getProperty("T13"), new int[] {
							14, 15
						}, 1);
				GameView.showModal(wnd);
			} 
			else if (n == WND_SOUNDS) {
				Window wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T111"),
						StringManager.getProperty("T520"), new int[] {
							14, 15
						}, WND_SOUNDS);
				GameView.showModal(wnd);
			}

			else if (n == WND_ACTI) {
				// Sets a frame style (8 on stage 5, 7 otherwise) only if none has been set yet.
				if (Loader.animFrame[0] < 0) {
					Loader.setFrameStyle( GameData.STAGE == 5 ? 8: 7);
				}

				Window wnd = new Window(this, Width - (Width >> 2), Height
						>> 1, StringManager.getProperty("T502"), StringManager.getProperty("STR0"), new int[] {
							104
				}, WND_ACTI);
				GameView.showModal(wnd);
			} else if (n == WND_NA1) {
				Window wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T16"),
						StringManager.getProperty("T295"), new int[] {
							104
						}, WND_NA1);
				GameView.showModal(wnd);
			} else if (n == WND_NA2) {
				Window wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T16"),
						StringManager.getProperty("T296"), new int[] {
							104
						}, WND_NA2);
				GameView.showModal(wnd);
			}
			// + рек
			else if (n == WND_TOFRIEND) {
				Window wnd = new Window(this, Width >> 1, Height / 3,
						StringManager.getProperty("T316"), StringManager.getProperty("FRNDQ"), new int[] {
							14, 15
						}, WND_TOFRIEND);
				GameView.showModal(wnd);
			}
			// - рек
			else if (n == WND_XOTITE_SINX) {
				Window wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T502"),
						StringManager.getProperty("T522"), new int[] {
							14, 15
						}, WND_XOTITE_SINX);
				GameView.showModal(wnd);
			}
			// А не хочешь ли ты быть VIP ???
			else if (n == WND_VIP_REG) {
				Window wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T502"),
						StringManager.getProperty("T514"), new int[] {
							14, 15
						}, WND_VIP_REG);
				GameView.showModal(wnd);
			}
			// Ошибка YourCraft
			else if (n == WND_ERR_YCR) {
				// The message is the string property "er" followed by nError.
				Window wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T502"),
						StringManager.getProperty("er" + nError), new int[] {
							104
				}, WND_ERR_YCR);
				GameView.showModal(wnd);
			}
			// Синхронизация параметров игрока с сервером
			else if (n == WND_SYNC) {

				// The wait window has no buttons and is shown stay-on-top rather than modally;
				// process removes it with closeModal when the wait ends.
				Window wnd = new Window(this, GameData.var(101), Height >> 2, StringManager.getProperty("T502"),
						StringManager.getProperty("T314"), 0,
						WND_SYNC);
				GameView.show(wnd, GameView.WM_STAY_ON_TOP);

			}

		}

		/**
		 * Методы обработки результатов показа окон
		 *
		 * @param wnd
		 *            Window
		 * @param mr
		 *            int
		 */
		@Override
		public void modalResult(Window wnd, int mr) {
			// The modal is closed first so follow-up windows open on a clear stack; mr is the
			// index of the pressed button.
			final int id = wnd.ID;
			GameView.closeModal();

			if (id == WND_CONTINUE) {
				// Button 0 continues the saved game; button 1 clears the saved match and endless
				// state before starting mode 1.
				if (mr == 0) {
					Game.startGame(1);
				} else if (mr == 1) {
					Game.match3 = null;
					Game.endlessData = null;
					Game.endlessScore = 0;
					Game.startGame(1);
				}
			} else if (id == WND_EXIT) {
				if (mr == 0) {
					Gamelet.nadoExit = true;
				}
			} else if (wnd.ID == WND_ACTI) {
				if (mr == 0) // ок
				{
					StringManager.iDefenceParam[4] = YourCraft.lActivateURL(
							StringManager.items,
							new String(CRC32.DEFENCE_SERVER[0]),
							CRC32.DEFENCE_SMS_XOR_PARAM);
					if (Game.isFirstStart) {
						Game.showHeroes();
					} else {
						askSound = true;
					}
				}
			} else if (id == WND_SOUNDS) {
				// Declining sound turns music, sound and vibration off and saves; either answer
				// then initialises sound and starts the menu music.
				if (mr == 0) // звук отключается
				{
					Game.isOption[Game.OPTION_MUSIC] = 0;
					Game.isOption[Game.OPTION_SOUND] = 0;
					Game.isOption[Game.OPTION_VIBRA] = 0;
					Game.saveProfile(Game.playerNum);
				}
				Game.initSound();
				Game.playMusic(Game.MUSIC_MENU);

			}
			// + rek
			else if ( id == WND_TOFRIEND && mr == 0) {
				// run_tell_to_friend blocks until the number box is confirmed or cancelled; 1 and
				// 2 show the sent and failed messages, 0 shows nothing.
				int temp = run_tell_to_friend();
				if ( temp == 1 ) {
					Window wnd1 = new Window( this, Width >> 1, Height / 3, StringManager.getProperty("T316"), StringManager.getProperty("sms_ok"), new int[] { 104 }, WND_REZTOFRIEND);
					GameView.showModal(wnd1);
				} else if ( temp == 2 ) {					
					Window wnd1 = new Window( this, Width >> 1, Height / 3, StringManager.getProperty("T316"), StringManager.getProperty("sms_fail"), new int[] { 104 }, WND_REZTOFRIEND);
					GameView.showModal(wnd1);
				}	
				
				if ( nadoSoundTut == true ) {
					SoundManager.SoundIsOn = true;
					Game.setSoundOptions( nadoSoundTut, Game.isOption[Game.OPTION_SOUND] == 1, Game.isOption[Game.OPTION_MUSIC_VOLUME], Game.isOption[Game.OPTION_SOUND_VOLUME]);
				}
			}			
			// - rek
			if (id == WND_XOTITE_SINX) { // А ты хочешь обменятся с ними ????

				if (mr == 0) // Да
				{
					if (Game.player.isReg) { // зарегистрирован
						synchronizeStep = 0;
						kudaPosleGdite = 1;
					} else { // не зарегистрирован

						showWindow(WND_VIP_REG);
					}
				} else { // Нет
					showWindow(WND_EXIT);
				}
			}
			// Every error window leads to the exit question.
			if (id == WND_ERR_YCR) {
				showWindow(WND_EXIT);
			}
			if (id == WND_VIP_REG) { // А не хочешь ли ты быть VIP ???
				if (mr == 0) { // Да
					synchronizeStep = 0;
					kudaPosleGdite = 2;
				} else if (mr == 1) {

					showWindow(WND_EXIT);
				}
			}
		}

		/**
		 * Переход в пункт меню
		 */

		public void toMenu(int num) {

			// Numbers above 100 mean "this screen, and release stage images": toMenu(102) opens
			// the main menu and sets Game.Img to null.
			stop();

			if (num > 100) {
				num -= 100;
				Game.Img = null; // Освобождаем ресурсы стадии.
			}

			// The provider image is optional; without it the sequence starts at logo 0 and lasts
			// one LOGO_TIME less.
			if (num == MENU_LOGO) {
				try {
					String names = "/prov.png";

					logoImg = Image.createImage(names);

					allTimeLogo = ((Game.LOGO_NUM + 1) * Game.LOGO_TIME);

				} catch (Exception e) {
					curLogo = 0;
					allTimeLogo = (Game.LOGO_NUM) * Game.LOGO_TIME;
				}

			} else if (num == MENU_TITLE) {
				logoImg = null;
				progress = 0;
			} else if (num == MENU_MAIN) {
				initButterflies();
			} else if (num == MENU_OPTIONS) {
				// Options opened from the main menu start on the first entry; coming back from the
				// language screen keeps the old selection.
				if (numMenu == MENU_MAIN) {
					optionMenuSel = 1;
				}
				Log.d("-------a-------", "MENU_OPTIONS");
			} else if (num == help[0]) {

				// Support is switched off for the session once any property named in
				// Awards.strDefenceParamID is positive.
				if (StringManager.supportEnabled) {
					for (int i = 0; i < Awards.strDefenceParamID.length; i++) {
						if (StringManager.getProperty(Awards.strDefenceParamID[i], 1) > 0) {
							StringManager.supportEnabled = false;
						}
					}
				}

				helpPtr = 0;
			} else if (num == HELP_ABOUT) {
				Log.d("-------b-------", "HELP_ABOUT");
				if (StringManager.supportEnabled) {
					for (int i = 0; i < Awards.strDefenceParamID.length; i++) {
						if (StringManager.getProperty(Awards.strDefenceParamID[i], 1) > 0) {
							StringManager.supportEnabled = false;
						}
					}
				}

				aboutY = -50000;
			} else if (num == OPTIONS_LANG) {
				Log.d("-------c-------", "OPTIONS_LANG");
				// isOption[OPTION_LANG] is zero-based and langMenuSel 1-based.
				langMenuSel = Game.isOption[Game.OPTION_LANG] + 1;
			} else if (num == stat[0]) {
				statPtr = 0;
			}

			numMenu = num;

			// The logo screen uses no layout; every other screen loads its layout from /m.n before
			// start().
			if (numMenu > MENU_LOGO) {
				Loader.init("/m.n", 0, numMenu);
			}
			start();

		}
		
		public static final void checkCRCDefence()
		{
			// Reads the property named by Heroes.str_c2AndroidCRC, passing Math.abs of
			// Heroes.getRandomDelay() as the default, and stores "1" under that name when the
			// result is positive.
			if ((StringManager.getProperty(new String( Heroes.str_c2AndroidCRC), Math.abs(Heroes.getRandomDelay())))>0){
				StringManager.setProperty(new String( Heroes.str_c2AndroidCRC),"1");
			}
		}
		
		
		
		/**
		 * Mutes audio, remembering the music setting in nadoSoundTut, then shows a phone-number
		 * box limited to 12 characters with OK and Cancel commands. The calling thread polls every
		 * 5 ms until commandAction changes the status, restores the previous screen and sends the
		 * message when a number was entered. Returns 1 when sent, 2 when sending failed and 0 on
		 * cancel.
		 */
		private int run_tell_to_friend() {
			int ret_val = 0;

			nadoSoundTut = Game.nadoMusic;
			Game.stopSound();
			Game.nadoMusic = false;
			Game.isOption[Game.OPTION_MUSIC] = 0;
			SoundManager.SoundIsOn = false;

			iInputFormStatus = TB_STAT_WAIT;

			tbEnterSMSNumber = new TextBox( "ЗАГОЛОВОКSSHLSFJH", "", 12, 3 );
			cmdOK = new Command( StringManager.getProperty("T" + 104), 4, 1 );
			cmdCancel = new Command( StringManager.getProperty("T" + 105), 3, 2 );
			tbEnterSMSNumber.addCommand( cmdOK );
			tbEnterSMSNumber.addCommand( cmdCancel );
			tbEnterSMSNumber.setCommandListener( this );

			Display display = Display.getDisplay( Gamelet.instance);
			Displayable dispPrev = display.getCurrent();

			Display.getDisplay( Gamelet.instance ).setCurrent( tbEnterSMSNumber );

			// ждём, пока пользователь подтвердит или отменит ввод номера
			while (iInputFormStatus == TB_STAT_WAIT) {
				try {
					Thread.sleep(5);
				} catch (Exception e) {}
			}

			display.setCurrent(dispPrev);

			tbEnterSMSNumber = null;
			cmdCancel = null;
			cmdOK = null;

			if( strEnterSMSNumberNum != null) {
				if( SMSHandler.sendMessage( strEnterSMSNumberNum , StringManager.getProperty("FRNDT") ))
					ret_val = 1;
				else
					ret_val = 2;
			}

			return ret_val;

		}

		/**
		 * OK with blank text leaves the status waiting, so the box stays up; Cancel clears the
		 * number so no message is sent.
		 */
		public void commandAction( Command cmd, Displayable disp ) {
			if( disp == tbEnterSMSNumber ) {
				if( cmd == cmdOK ) {
					strEnterSMSNumberNum = tbEnterSMSNumber.getString().trim();
					if( strEnterSMSNumberNum.length() > 0 ) {
						iInputFormStatus = TB_STAT_OK;
					}
				} else if( cmd == cmdCancel ) {
					strEnterSMSNumberNum = null;
					iInputFormStatus = TB_STAT_CANCEL;
				}
			}
		}
		// - rek
	}
