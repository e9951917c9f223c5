/*
 * Tracks progress on a fixed set of 29 awards, totals the points of earned ones into a global
 * score, saves and restores that state, and shows it as a scrollable, tabbed awards table with a
 * server sync prompt. AWARDS holds each award's fixed {target, points} and the static awards array
 * holds its live {earned flag, progress}, so gameplay can call checkAward without an instance.
 * checkAward ends in toGlobalScore, which raises needSort and updateBackground; paintUI consumes
 * both flags, re-sorting the current tab and redrawing the offscreen layer. validate must run
 * before paintUI because it computes all table geometry, and process drives drag-and-snap
 * scrolling and the sync steps started from modalResult.
 */
package com.dorredex.montezuma2.idreamsky;

public class Awards extends GameScreen {
	/**
	 * Live state per award, same index as AWARDS: [0] is 1 once earned, 0 otherwise, and [1] is
	 * the progress counter shown on the bar. Both constructors replace it with a fresh array.
	 */
	public static int[][] awards;
	/**
	 * Fixed table per award: [0] is the target drawn as "progress/target" with a bar (0 means no
	 * bar is drawn), and [1] is the points added to globalScore once the award is earned. init can
	 * raise some point values in place.
	 */
	public static int[][] AWARDS = new int[][]{
        {0, 15}, //AWARD_1
        {0, 20}, //AWARD_2
        {0, 20}, //AWARD_3
        {0, 15}, //AWARD_4
        {0, 20}, //AWARD_5
        {0, 30}, //AWARD_6
        {0, 10}, //AWARD_7
        {0, 25}, //AWARD_8
        {0, 15}, //AWARD_9
        {0, 20}, //AWARD_10
        {0, 20}, //AWARD_11
        {30, 15}, //AWARD_12
        {0, 15}, //AWARD_13
        {20, 10}, //AWARD_14
        {0, 20}, //AWARD_15
        {0, 15}, //AWARD_16
        {0, 15}, //AWARD_17
        {60, 20}, //AWARD_18
        {10000, 25}, //AWARD_19
        {2500, 20}, //AWARD_20
        {0, 20}, //AWARD_21
        {1000000, 20}, //AWARD_22
        {40, 25}, //AWARD_23
        {5, 30}, //AWARD_24
        {0, 20}, //AWARD_25
        {0, 30}, //AWARD_26
        {0, 20}, //AWARD_27
        {0, 25}, //AWARD_28
        {0, 30}, //AWARD_29
	};

	/**
	 * Zero-based indexes into AWARDS and awards, also used as the case labels in checkAward and as
	 * the base for each award's string keys and icon frame.
	 */
	public static final int AWARD_1 = 0;
	public static final int AWARD_2 = 1;
	public static final int AWARD_3 = 2;
	public static final int AWARD_4 = 3;
	public static final int AWARD_5 = 4;
	public static final int AWARD_6 = 5;
	public static final int AWARD_7 = 6;
	public static final int AWARD_8 = 7;
	public static final int AWARD_9 = 8;
	public static final int AWARD_10 = 9;
	public static final int AWARD_11 = 10;
	public static final int AWARD_12 = 11;
	public static final int AWARD_13 = 12;
	public static final int AWARD_14 = 13;
	public static final int AWARD_15 = 14;
	public static final int AWARD_16 = 15;
	public static final int AWARD_17 = 16;
	public static final int AWARD_18 = 17;
	public static final int AWARD_19 = 18;
	public static final int AWARD_20 = 19;
	public static final int AWARD_21 = 20;
	public static final int AWARD_22 = 21;
	public static final int AWARD_23 = 22;
	public static final int AWARD_24 = 23;
	public static final int AWARD_25 = 24;
	public static final int AWARD_26 = 25;
	public static final int AWARD_27 = 26;
	public static final int AWARD_28 = 27;
	public static final int AWARD_29 = 28;

	/**
	 * Sum of AWARDS[i][1] over every earned award; rebuilt from scratch by the byte constructor,
	 * init and toGlobalScore rather than updated incrementally.
	 */
	private static int globalScore;
	private static int globalScoreX;
	private static int globalScoreY;

	/**
	 * Running totals for the two timed series (AWARD_3 and AWARD_4); each time field holds the
	 * moment its current series started, not the last event.
	 */
	private static int crystals;
	private static long crystalsTime;
	private static int destroy;
	private static long destroyTime;

	/**
	 * When true, paintUI repaints the static offscreen layer (background, tabs, table frame) once
	 * and clears the flag; tab changes, score changes and dialogs set it.
	 */
	public static boolean updateBackground;
	
	/**
	 * Pixel layout computed once in validate. textY, infoY, progY, progTextY and scoreY are
	 * offsets added to each row's top y in paintUI, while the X values are absolute.
	 */
	private int tableX;
	private int rowX;
	private int rowY;
	private int rowW;
	private int rowH;
	private int textX;
	private int textY;
	private int infoX;
	private int infoY;
	private int infoW;
	private int scoreX;
	private int scoreY;
	private int progX;
	private int progY;
	private int progW;
	private int progTextX;
	private int progTextY;
	/**
	 * Visible row count, read from GameData.var(3); a value of 1 switches to a single centred card
	 * with a "n / total" counter.
	 */
	private int rows;
	
	/**
	 * Award indexes listed in the current tab, in table order; null when the tab has no entries.
	 */
	private int[] sort;
	
	/**
	 * scrollY runs from 0 to scrollMax in pixels; scrollMax is rowH times the entries that do not
	 * fit, and scrollHeight is the track length available to the scroller thumb.
	 */
	private int scrollMax;
	private int scrollerX;
	private int scrollY;
	private int scrollHeight;
	private int scrollerSize;
	
	/**
	 * Visible table area as {left, top, right, bottom}; used both as the drawing clip and as the
	 * hit area that starts a drag.
	 */
	private int[] scrollBox;
	
	/**
	 * Current tab passed to sortAwards: 0 lists all awards, 1 earned ones, 2 not yet earned ones.
	 */
	private int tab;
	
	/**
	 * Set while a press that began inside scrollBox stays inside it; scrolling itself waits for
	 * isScroll, which needs a move of more than 10 pixels.
	 */
	private boolean fScroll;
		
	/**
	 * sY is the latest pointer y, oldY the y already applied to scrollY, and oldDy the last
	 * nonzero step, reused as the starting snap speed after release.
	 */
	private int sY;
	private int oldY;
	private int oldDy;
	
	/**
	 * Snap speed after release; doubles each frame until the view lands on a row boundary.
	 */
	private int speed;
	
	private boolean isScroll;
	
	public static String[] strDefenceParamID = null;
	public static String buildId = "";
	public static String uniqId = "";
	/**
	 * Sync state: -1 idle, 0 show the notice, 1 wait one frame, 2 or more run the request chosen
	 * by kudaPosleGdite (1 fetch awards, 2 register, 3 fetch after registering).
	 */
	private int synchronizeStep = -1;
	private static int nError;
	/**
	 * Window ids passed to showWindow and read back from wnd.ID in modalResult.
	 */
	private static final int WND_SYNC = 3;
	private static final int WND_VIP_REG = 1;
	private static final int WND_XOTITE_SINX = 0;
	private static final int WND_ERR_YCR = 2;
	private int kudaPosleGdite = 0;
	
	private int frameDiv = 1;
	/**
	 * Advanced by process on each non-sync frame; drives the arrow wobble through GameData.sin.
	 */
	private int frame;

	/**
	 * Starts with every award unearned, zero progress and a zero score.
	 */
	public Awards () {
		globalScore = 0;

		awards = new int[AWARDS.length][2];
	}

	/**
	 * Restores state written by getData: for each award in AWARDS order one byte flag then one int
	 * progress, then recomputes globalScore from the flags.
	 */
	public Awards (byte[] data) {
		DataBuffer db = new DataBuffer (data);
		
		awards = new int[AWARDS.length][2];
		
		globalScore = 0;
		
		int l = AWARDS.length;
		for (int i=0; i<l; i++) {
			awards[i][0] = db.read ();
			awards[i][1] = db.readInt ();
		}
		
		for (int i=0; i<l; i++) {
			if (awards[i][0] == 1) {
				globalScore += AWARDS[i][1];
			}
		}
	}

	/**
	 * Writes the same layout the byte constructor reads, flag as a byte and progress via
	 * write(int), so adding or reordering awards changes the meaning of existing saves.
	 */
	public byte[] getData () {
		DataBuffer db = new DataBuffer (256);
		
		int l = AWARDS.length;
		for (int i=0; i<l; i++) {
			db.write ((byte) awards[i][0]);
			db.write (awards[i][1]);
		}
		
		return db.getData ();
	}
	
	/**
	 * Recomputes the score and starts the screen. The point bonus below is applied in place to the
	 * static AWARDS table, so it affects every later read and is added again on each call that
	 * sees var(73) equal to 0.
	 */
	public void init () {
		int l = awards.length;

		// Применяем возможные изменения к наградам
		if (GameData.var (73) == 0) {
			AWARDS[AWARD_12][1] += 5;
			AWARDS[AWARD_13][1] += 5;
			AWARDS[AWARD_14][1] += 5;

			AWARDS[AWARD_17][1] += 5;
		}

		globalScore = 0;
		for (int i=0; i<l; i++) {
			if (awards[i][0] == 1) {
				globalScore += AWARDS[i][1];
			}
		}
		
		start ();
	}
	
	/**
	 * Loads resources and, only on the first call (touch still null), computes all layout; every
	 * call resets to tab 0 at the top of the list.
	 */
	public void validate () {
		Loader.init ("/c.l", 1);
		
		Awards.updateBackground = true;
		
		if (touch == null) {
			touch = Loader.getAnimationRect (0, Game.stageTouch);
			
			// Moves button 0 to the bottom-right corner keeping its size; for example a rect
			// 10..60 wide on a 240-pixel screen becomes 190..240.
			touch[0][0] = Width - (touch[0][2] - touch[0][0]);
			touch[0][2] = Width;
			touch[0][1] = Height - (touch[0][3] - touch[0][1]);
			touch[0][3] = Height;
			
			// Button 5 is bottom-aligned only vertically; its x stays as loaded.
			touch[5][1] = Height - (touch[5][3] - touch[5][1]);
			touch[5][3] = Height;
			

			GameUtil.correctRects (touch, 1, 0, Game.correctStageY);
			
			// correctRects starts at index 1, so button 5 gets its own shift here by the same
			// correctStageY, while button 0 is left unshifted.
			touch[5][1] -= Game.correctStageY;
			touch[5][3] -= Game.correctStageY;
			
			int[][] tmp;

			
			tmp = Loader.getAnimationRect (3, 0);
			
			// Centres the table horizontally using the width of its frame rect.
			tableX = (Width - tmp[0][2]) >> 1;
		
			rows = GameData.var (3);
			
			tmp = Loader.getAnimationRect (3, 1);

			rowX = tableX + tmp[0][0];
			// Rows begin right under the bottom edge of touch[2], the tab button row.
			rowY = touch[2][3] + tmp[0][1];
			rowW = tmp[0][2] - tmp[0][0];
			rowH = tmp[0][3] - tmp[0][1];
		
			textX = tableX + tmp[1][0];
			// Text, info and progress positions are stored relative to the row rect's top so they
			// can be added to each row's y.
			textY = tmp[1][1] - tmp[0][1];
		
			infoX = textX;
			infoY = tmp[2][1] - tmp[0][1];
			
			progX = tableX + tmp[3][0];
			progY = tmp[3][1] - tmp[0][1];
			
			progW = tmp[3][2] - tmp[3][0];
			
			// Progress text is centred on the bar, both horizontally and vertically.
			progTextX = progX + (progW >> 1);
			progTextY = progY + ((tmp[3][3] - tmp[3][1]) >> 1);
			
			// Score column x is the centre of rect 4 of the row.
			scoreX = rowX + tmp[4][0] + ((tmp[4][2] - tmp[4][0]) >> 1);
			scoreY = infoY;
			
			// With several rows the description wraps before the score column, leaving room for
			// half of a two-digit score plus a space; with one row text is centred and the score
			// moves to rect 4's vertical centre.
			if (rows > 1) {
				infoW = (scoreX - Game.imgFnt[0].stringWidth ("00") / 2 - Game.imgFnt[0].stringWidth (" ")) - rowX - tmp[1][0];
			} else {
				textX = Width >> 1;
				infoX = Width >> 1;
				infoW = (tmp[0][2] + tmp[0][0] - (tmp[2][0] << 1));
				scoreY = tmp[4][1] - tmp[0][1] + ((tmp[4][3] - tmp[4][1]) >> 1);
			}

			scoreX += GameData.var (82);
			scoreY += GameData.var (83);

			scrollBox = new int[4];

			scrollBox[0] = rowX;
			scrollBox[1] = rowY;
			scrollBox[2] = rowX + rowW;
			// The box spans exactly the visible rows, e.g. rowY 80, rowH 50 and 4 rows give a
			// bottom of 280.
			scrollBox[3] = rowY + rowH * rows;

			tmp = Loader.getAnimationRect (3, 2);
			
			scrollerX = tableX + tmp[0][0];
			
			scrollerSize = tmp[0][3] - tmp[0][1];
			// Subtracting the thumb size keeps the thumb inside the box when scrollY reaches
			// scrollMax.
			scrollHeight = scrollBox[3] - scrollBox[1] - scrollerSize;
			
			globalScoreX = GameData.var (97);
			// Stage 2 moves the global score label 20 pixels left; its y sits half a font height
			// above the screen bottom.
			if (GameData.STAGE == 2) {
				globalScoreX -= 20;
			}
			globalScoreY = Height - (Game.imgFnt[0].getHeight () >> 1);
		}
		
		tab = 0;
		
		fScroll = false;
		isScroll = false;
		scrollY = 0;
		
		speed = 0;
		
		sortAwards (tab);
		
		Loader.setFrameStyle (6);
	}
	
	/**
	 * Rebuilds sort for the given tab and resets scrollY to 0. Each branch leaves AWARD_11 out
	 * while GameData.var(73) is 0. Example: tab 0 with var(73) equal to 0 lists 28 awards; with 4
	 * rows of 50 pixels scrollMax becomes 50 * 24 = 1200.
	 */
	private void sortAwards (int type) {
		sort = null;
		scrollY = 0;
		
		int l = AWARDS.length;
		
		int ptr;

		if (type == 0) {
			ptr = 0;

			// When GameData.var(73) returns 0, AWARD_11 is left out of every list. The "all" tab is then
			// one entry shorter.
			if (GameData.var (73) == 0) {
				l--;
			}

			sort = new int[l];

			// AWARD_11 пропускается, поэтому перебираем все награды
			for (int i=0; i<AWARDS.length; i++) {
                            if (i != AWARD_11 || GameData.var (73) != 0) {
                                    sort[ptr++] = i;
                            }
			}
		} else if (type == 1) {
			// Earned and unearned tabs count first and then fill, so the array is sized exactly;
			// the count and fill tests apply the same AWARD_11 rule.
			int cnt = 0;
			int[][] awd = awards;
			for (int i=0; i<l; i++) {
				if (awd[i][0] == 1 && !(GameData.var (73) == 0 && i == AWARD_11)) {
					cnt++;
				}
			}
			
			// With no matching awards sort stays null, and paintUI then draws only empty filler
			// rows.
			if (cnt > 0) {
				ptr = 0;

				sort = new int[cnt];

				for (int i=0; i<l; i++) {
					if (awd[i][0] == 1) {
                                            if (GameData.var (73) != 0 || i != AWARD_11) {
                                                sort[ptr++] = i;
                                            }
					}
				}
			}

		} else {
			int cnt = 0;
			int[][] awd = awards;
			for (int i=0; i<l; i++) {
				if (awd[i][0] == 0 && !(GameData.var (73) == 0 && i == AWARD_11)) {
					cnt++;
				}
			}
			
			if (cnt > 0) {
				ptr = 0;

				sort = new int[cnt];

				for (int i=0; i<l; i++) {
					if (awd[i][0] == 0) {
						if (GameData.var (73) != 0 || i != AWARD_11) {
							sort[ptr++] = i;
						}
					}
				}
			}
		}
		
		// Entries that do not fit in the visible rows; fewer entries than rows clamp to 0, so no
		// scrolling.
		l = sort != null ? sort.length : 0;
		l -= rows;
		if (l < 0) {
			l = 0;
		}
		
		scrollMax = rowH * l;
	}
	
	/**
	 * Draws in a fixed order: pending re-sort, cached background, tab arrows, clipped award rows,
	 * filler rows, scroller thumb, card counter, global score and buttons.
	 */
	public void paintUI () {
		ImageFont[] imgFnt = Game.imgFnt;
		
		// needSort comes from toGlobalScore, so an award earned while this screen is open moves
		// between tabs on the next paint.
		if (needSort) {
			needSort = false;
			sortAwards (tab);
		}
		
		if (updateBackground) {
			updateBackground = false;
			
			Graphics gr = Game.getGraphics ();
			Game.setOffscreen ();
			
			if (GameData.var (108) == 1) {
				Loader.drawImage (Game.backImg, 0, 0, 0);
			}
			
			Loader.drawAnimation (4, Game.stageTouch, 0, 0);
			
			Loader.drawAnimation (1, tab, touch[1][0], touch[1][1]);
			
			int ty = touch[4][1];
			
			// With var(41) equal to 0 all three tab labels T121 to T123 are drawn centred on tab
			// buttons 1 to 3; otherwise only the current tab's label is drawn on button 1, between
			// the arrows.
			if (GameData.var (41) == 0) {
				for (int i=0; i<3; i++) {
					int tx = touch[i + 1][0] + ((touch[i + 1][2] - touch[i + 1][0]) >> 1);
					imgFnt[1].drawString (StringManager.getProperty ("T" + (i + 121)), tx, ty, 1);
				}
			} else {
				
				int tx = touch[1][0] + ((touch[1][2] - touch[1][0]) >> 1);
				imgFnt[1].drawString (StringManager.getProperty ("T" + (tab + 121)), tx, ty, 1);
			}
			
			Loader.drawAnimation (1, 38, tableX, touch[2][3]);
			
			Game.setGraphics (gr);
		}
		
		Game.drawOffscreen ();
		
		if (GameData.var (41) == 1) {
			// Вычисляем смещение стрелок
			int sx = GameData.var (43) * GameData.sin[frame % GameData.sin.length] / 1024;
			
			Loader.drawAnimation (1, 39, touch[6][0] - sx, touch[6][1]);
			
			Loader.drawAnimation (1, 40, touch[7][0] + sx, touch[7][1]);
		}
		
		
		// n is the first visible entry and dy how far it is scrolled out; e.g. scrollY 130 with
		// rowH 50 gives n 2, dy 30, the first row drawn 30 pixels above rowY and one extra row to
		// fill the gap.
		int n = scrollY / rowH;
		
		int dy = scrollY % rowH;
		
		int ry = rowY - dy;
		
		int[][] awd = awards;
		
		int rows = this.rows;
		
		int align;
		int scoreAlign;
		
		if (rows == 1) {
			align = 1;
			scoreAlign = 3;
		} else {
			align = 0;
			scoreAlign = 1;
		}
		
		if (dy != 0) {
			rows++;
		}
		
		int sortN = sort != null ? sort.length : 0;
                
		Loader.canvasClip (scrollBox[0], scrollBox[1], scrollBox[2] - scrollBox[0], scrollBox[3] - scrollBox[1]);
        for (int i=0; i<rows; i++) {
			int a = n + i;
			// Stops at the end of the list; the a > 28 test also keeps the position within the 29
			// awards.
			if (a >= sortN || a > 28) {
				break;
			}
			a = sort[a];
			
			// Row frame 3 marks an unearned award and frame 4 an earned one, which also gets its
			// icon frame a + 8.
			int r = awd[a][0] == 1 ? 1 : 0;
            if (GameData.STAGE == 2) {
            	Loader.drawAnimation (1, 3 + r, tableX, ry);
				
				// Stage 2 draws the row a second time 8 pixels lower, clipped to skip the top 11
				// pixels of the box, and places the icon and description on that lower copy.
				Loader.canvasClip (scrollBox[0], scrollBox[1] + 11, scrollBox[2] - scrollBox[0], scrollBox[3] - scrollBox[1] - 11);
				Loader.drawAnimation (1, 3 + r, tableX, ry + 8);
				
				
				if (r == 1) {
				Loader.drawAnimation (1, (a) + 8, tableX, ry + 8);
                }
				
				Loader.canvasRestore ();
                
                // Each award uses two string keys: T(125 + 2a) for the title and the next one for
                // the description, e.g. a = 3 gives T131 and T132.
                Loader.drawBlockText (StringManager.getProperty ("T" + (125 + ((a) << 1))), 5, textX, textY + ry, align, infoW, 0);
                Loader.drawBlockText (StringManager.getProperty ("T" + (125 + ((a) << 1) + 1)), 5, infoX, infoY + ry + 8, align, infoW, 0);
                
              	imgFnt[0].drawString (Integer.toString (AWARDS[a][1]), scoreX, scoreY + ry, scoreAlign);
                
                if (AWARDS[a][0] > 0) {
                    Loader.drawAnimation (1, 6, tableX, ry);
                    
                    int val = awd[a][1];
                    
                    // AWARD_24's counter runs to 18000 but its target is 5, so dividing by 3600
                    // puts both on the same scale: 18000 / 3600 = 5.
                    if (a == AWARD_24) {
                        val /= 3600;
                    }
                    
                    // Bar width in pixels is progress times bar width over target, computed in
                    // long; e.g. 500 of 2500 on a 120-pixel bar gives 24, and the clip reveals
                    // only that part of frame 7.
                    long pr = (long) val * progW / AWARDS[a][0];
                    
                    Loader.canvasClip (progX, scrollBox[1], (int) pr, scrollBox[3] - scrollBox[1]);
                    Loader.drawAnimation (1, 7, progX, progY + ry);
                    Loader.canvasRestore ();
                    
                    String s;
                    // AWARD_22, or GameData.var(28) equal to 1, shows only the count without "/target".
                    if (!(a == AWARD_22 || GameData.var (28) == 1)) {
                        s = Integer.toString (val) + "/" + Integer.toString (AWARDS[a][0]);
                    } else {
                        s = Integer.toString (val);
                    }
                    // Alignment 3 centres the text on the bar; var(15) adds a vertical adjustment.
                    imgFnt[3].drawString (s, progTextX, progTextY + ry + GameData.var (15), 3);
                }
            } else if (GameData.STAGE == 9 && StringManager.getProperty ("ILANG", 0) == 7) {
                Loader.drawAnimation (1, 3 + r, tableX, ry);
				if (r == 1) {
                    Loader.drawAnimation (1, (a) + 8, tableX, ry);
                }
                imgFnt[GameData.var(88)].drawString (StringManager.getProperty ("T" + (125 + ((a) << 1))), textX, textY + ry, align);
                Loader.drawBlockText (StringManager.getProperty ("T" + (125 + ((a) << 1) + 1)), 5, infoX, infoY + ry, align, infoW, 0);
                
              	imgFnt[0].drawString (Integer.toString (AWARDS[a][1]), scoreX, scoreY + ry, scoreAlign);
                
                if (AWARDS[a][0] > 0) {
                    Loader.drawAnimation (1, 6, tableX + 40, ry);
                    
                    int val = awd[a][1];
                    
                    if (a == AWARD_24) {
                        val /= 3600;
                    }
                    
                    long pr = (long) val * progW / AWARDS[a][0];
                    
                    Loader.canvasClip (progX + 40, scrollBox[1], (int) pr, scrollBox[3] - scrollBox[1]);
                    Loader.drawAnimation (1, 7, progX + 40, progY + ry);
                    Loader.canvasRestore ();
                    
                    String s;
                    if (!(a == AWARD_22 || GameData.var (28) == 1)) {
                        s = Integer.toString (val) + "/" + Integer.toString (AWARDS[a][0]);
                    } else {
                        s = Integer.toString (val);
                    }
                    imgFnt[3].drawString (s, progTextX + 40, progTextY + ry + GameData.var (15), 3);
                }
            } else {
                Loader.drawAnimation (1, 3 + r, tableX, ry);
                
                if (r == 1) {
                    Loader.drawAnimation (1, (a) + 8, tableX, ry);
                }
                imgFnt[GameData.var(88)].drawString (StringManager.getProperty ("T" + (125 + ((a) << 1))), textX, textY + ry, align);
                Loader.drawBlockText (StringManager.getProperty ("T" + (125 + ((a) << 1) + 1)), 5, infoX, infoY + ry, align, infoW, 0);
                
                // Stage 6 draws the score at 5 pixels below the row top, and moves the bar block 2
                // pixels right and scoreY + 12 pixels down.
                imgFnt[0].drawString (Integer.toString (AWARDS[a][1]), scoreX, (GameData.STAGE == 6 ? 5 : scoreY) + ry, scoreAlign);
                
                if (AWARDS[a][0] > 0) {
                    Loader.drawAnimation (1, 6, tableX + (GameData.STAGE == 6 ? 2 : 0), (GameData.STAGE == 6 ? scoreY + 12 : 0) + ry);
                    
                    int val = awd[a][1];
                    
                    if (a == AWARD_24) {
                        val /= 3600;
                    }
                    
                    long pr = (long) val * progW / AWARDS[a][0];
                    
                    Loader.canvasClip (progX + (GameData.STAGE == 6 ? 2 : 0), scrollBox[1], (int) pr, scrollBox[3] - scrollBox[1]);
                    Loader.drawAnimation (1, 7, progX + (GameData.STAGE == 6 ? 2 : 0), (GameData.STAGE == 6 ? scoreY + 12 : 0) + (progY + ry));
                    Loader.canvasRestore ();
                    
                    String s;
                    if (!(a == AWARD_22 || GameData.var (28) == 1)) {
                        s = Integer.toString (val) + "/" + Integer.toString (AWARDS[a][0]);
                    } else {
                        s = Integer.toString (val);
                    }
                    
                    imgFnt[3].drawString (s, progTextX + (GameData.STAGE == 6 ? 2 : 0), (GameData.STAGE == 6 ? scoreY + 12 : 0) + (progTextY + ry + GameData.var (15)), 3);
                }
            }
			
			ry += rowH;
        }
		
		
		// When the tab has fewer entries than visible rows, the rest are filled with empty frame 5
		// rows starting where the list ended.
		if (sortN < this.rows) {
			int c = this.rows - sortN;
			for (int i=0; i<c; i++) {
				Loader.drawAnimation (1, 5, tableX, ry);
				ry += rowH;
			}
		}
		
		Loader.canvasRestore ();
		
		// Рисуем полоску скроллинга
		if (scrollMax > 0) {
			// Thumb offset is scrollY * scrollHeight / scrollMax, e.g. 600 of 1200 on a 150-pixel
			// track gives 75; the scrollMax check also keeps the division away from zero.
			Loader.drawAnimation (1, 37, scrollerX, scrollBox[1] + (scrollY * scrollHeight / scrollMax));
		}
		
		// The single-card layout shows the card position, e.g. "3 / 28".
		if (this.rows == 1 && sort != null) {
                    imgFnt[1].drawString (Integer.toString (n + 1) + " / " + Integer.toString (sort.length), Width >> 1, touch[8][1], 1);
		}
		

		// Label is the score caption T(var(102)) with optional "." marks on either side from the
		// two sign helpers.
		String temp = getDemoSign(Gamelet.strVersion) + (StringManager.getProperty ("T" + GameData.var (102))) + getDefenceSign(Gamelet.strVersion);

		
		
		// Stage 3 appends the score to the label and wraps it between equal side margins; text
		// wider than one line is lifted a line so two lines still end at the same place.
		if (GameData.STAGE == 3) {
			temp += " " + Integer.toString (globalScore);
			int ww = GameView.Width - (globalScoreX << 1);
			int top = globalScoreY;
			if (imgFnt[GameData.var (18)].stringWidth (temp) > ww) {
				top -= imgFnt[GameData.var (18)].getHeight ();
			}
			Loader.drawBlockText (temp, GameData.var (18), globalScoreX + (ww >> 1), top, 3, ww, 0);
		} else if (GameData.STAGE == 5 && StringManager.getProperty ("ILANG", 0) == 2) {
			// Stage 5 with ILANG 2 shifts the label and score 15 pixels left; the score follows
			// the caption width plus one space.
			imgFnt[GameData.var (18)].drawString (temp, globalScoreX - 15, globalScoreY, 2);
			imgFnt[GameData.var (18)].drawString (Integer.toString (globalScore), globalScoreX - 15 + imgFnt[GameData.var (18)].stringWidth ((StringManager.getProperty ("T" + GameData.var (102))) + " "), globalScoreY, 2);
		} else {
			imgFnt[GameData.var (18)].drawString (temp, globalScoreX, globalScoreY, 2);
			// The score is placed after the width of the bare caption plus a space; the sign marks
			// are not included in that width.
			imgFnt[GameData.var (19)].drawString (Integer.toString (globalScore), globalScoreX + imgFnt[GameData.var (18)].stringWidth ((StringManager.getProperty ("T" + GameData.var (102))) + " "), globalScoreY, 2);
		}
		
		// Frame 1 is the pressed look of a button, shown while it is the selected touch.
		int sel = selected == 0 ? 1 : 0;
		Loader.drawAnimation (2, sel, touch[0][0], touch[0][1]);

		// The sync button 5 is drawn only while StringManager.iYourCraft is positive, matching the
		// touch filtering in the pointer handlers.
		if (StringManager.iYourCraft > 0) {
			sel = (selected == 5) ? 1 : 0;
			Loader.drawAnimation (5, sel, touch[5][0], touch[5][1]);
		}

	}
	
	/**
	 * While a sync is in progress Window animation is paused and scrolling and the frame counter
	 * stand still; otherwise it runs drag scrolling or the snap to the nearest row.
	 */
	public void process () {
            if (synchronizeStep >= 0) {
                Window.animate = false;
                // Step 0 shows the sync notice unless it is already open; step 1 only advances, so
                // at least one frame passes before the request in step 2.
                if (synchronizeStep == 0) {
                    // Вначале нужно показать надпись о синхронизации
                    if (!GameView.netWND(WND_SYNC)) {
                        showWindow(WND_SYNC);
                    }
                    
                    synchronizeStep++;
                } else if (synchronizeStep >= 2) {
                    synchronizeStep = -1;
                    // Animation was turned off for the whole sync and is restored from GameData.var(78).
                    Window.animate = (GameData.var (78) == 1);
                                        
                    // Fetch path: the request's result code goes through Game.proEr14 into nError,
                    // and the result window then shows the string "er" + nError.
                    if (kudaPosleGdite == 1) {
                        Game.neNadoVMenu = true;

                        nError = YourCraft.getAwards();
                        nError = Game.proEr14(nError);

                        GameView.closeModal ();
                        showWindow(WND_ERR_YCR);
                        Game.neNadoVMenu = false;

                    } else if (kudaPosleGdite == 2) {
                        // Попытка регистрации
                        Game.neNadoVMenu = true;
                        nError = YourCraft.registr();
                        nError = Game.proEr14(nError);
                        // After registering, 9191 just closes the dialog; 0 restarts the machine
                        // at step 0 with a fetch (path 3), returning early so neNadoVMenu stays
                        // true until that fetch ends; other codes show the error window.
                        if (nError != 9191) {
                            if (nError == 0) {
                                // Нужно освежить статистику
                                synchronizeStep = 0;
                                kudaPosleGdite = 3;
				return;
                            } else {
                                GameView.closeModal ();
                                showWindow(WND_ERR_YCR);
                            }
                        } else {
                            GameView.closeModal();
                        }
                        Game.neNadoVMenu = false;
                    } else if (kudaPosleGdite == 3) {
                        // Обновляем результаты после регистрации
                        Game.neNadoVMenu = true;

                        nError = YourCraft.getAwards();
                        nError = Game.proEr14(nError);

                        GameView.closeModal ();
                        showWindow(WND_ERR_YCR);
                        Game.neNadoVMenu = false;

                    }
                } else {
                    synchronizeStep++;
                }

            } else {
		// dy = oldY - sY is positive when the pointer moves up, which scrolls the list forward.
		// Movement must exceed 10 pixels before scrolling starts, and oldY is then reset so that
		// first jump is not applied.
		if (fScroll) {
			int dy = oldY - sY;
			if (dy != 0) {
				oldDy = dy;
			}
			
			if (!isScroll) {
				if (GameUtil.abs (dy) > 10) {
					isScroll = true;
					oldY = sY;
				}
			}
			if (isScroll) {
				scrollY += dy;
				if (scrollY < 0) {
					scrollY = 0;
				} else if (scrollY >= scrollMax) {
					scrollY = scrollMax;
				}
				oldY = sY;
			}
		
		} else {
			// After release the view snaps to a row boundary in the direction of the last move.
			// Example with rowH 50, offset 30 and speed 4: moves 4 (offset 34), then 8 (42), then
			// 16 would pass 50, so it jumps to the boundary and stops. A negative speed snaps back
			// to the row's top.
			int dy = scrollY % rowH;
			if (dy == 0) {
				speed = 0;
			} else {
				if (speed == 0) {
					speed = oldDy;
				}
				if (speed != 0) {
					// Проверяем позицию
					if (speed + dy <= 0) {
						scrollY -= dy;
						speed = 0;
					} else if (speed + dy >= rowH) {
						scrollY += rowH - dy;
						speed = 0;
					} else {
						scrollY += speed;
					}
					
					
					if (scrollY < 0) {
						scrollY = 0;
					} else if (scrollY >= scrollMax) {
						scrollY = scrollMax;
					}
					
					if (speed != 0) {
						speed *= 2;
					}
				
				}
			}
		}
		frame++;
            }
	}
	
	/**
	 * Inclusive on all four edges.
	 */
	private boolean inScrollBox (int x, int y) {
		return (x >= scrollBox[0]) & (y >= scrollBox[1]) & (x <= scrollBox[2]) & (y <= scrollBox[3]);
	}
	
	public void keyRepeated (int keyCode) {
		this._keyPressed (keyCode);
	}

	
	/**
	 * Converted keys: 6 returns to the menu, 8 opens the sync prompt when available, 1 and 0
	 * switch to the previous or next tab, 2 and 3 scroll by rowH/16 pixels and set oldDy so the
	 * snap in process keeps going the same way.
	 */
	public void keyPressed (int keyCode) {
		int key = Gamelet.gameView.convertKey (keyCode);
		
		// Обрабатываем выход
		if (key == 6) {

			Game.vibrate(); // Вибрируем при переходе в меню

			GameView.setCurrent(Game.menu);
		} else if (key == 8) {
			if (StringManager.iYourCraft > 0) {

				Game.vibrate(); // Вибрируем при переходе

			    showWindow(0);
			}
		} else if (key == 1) {
			
			Game.vibrate();//Вибрируем при переключении таба

			// Предыдущую таблицу
			prevTab();
			
		} else if (key == 0) {
			
			Game.vibrate();//Вибрируем при переключении таба

			// Следующую таблицу

			nextTab();
		} else if (key == 2) {
			oldDy = -4;
			scrollY -= rowH >> 4;
			
			if (scrollY < 0) {
				scrollY = 0;
			}
		} else if (key == 3) {
			oldDy = 4;
			scrollY += rowH >> 4;
			
			if (scrollY >= scrollMax) {
				scrollY = scrollMax;
			}
		}
	}

	/**
	 * Tab stays within 0..2; the list is re-sorted and scrolled to the top even when the tab did
	 * not change.
	 */
	private void prevTab () {
		if (tab > 0) {
			tab--;
		}
		
		sortAwards (tab);
		updateBackground = true;
	}
	
	private void nextTab () {
        if (tab < 2) {
			tab++;
		}
	        
		sortAwards (tab);
		updateBackground = true;
	}
	
	/**
	 * Hit-tests the buttons. Button 5 is ignored without YourCraft. With tab buttons, touch 4
	 * selects tab 1 and touches 1 to 3 pick tabs 0 to 2; with arrows, touches 6 and 7 step the
	 * tab. A press on no button may start a drag.
	 */
	public void pointerPressed (int x, int y) {
		selected = Loader.downTouch (touch, x, y);

		if (StringManager.iYourCraft <= 0 && selected == 5) {
			selected = -1;
		}
		
		if (GameData.var (41) == 0) {
			if (selected == 4) {
				selected = 1;
			}
			
			if (selected > 0 && selected < 4) {
				Awards.updateBackground = true;

				tab = selected - 1;
				sortAwards (tab);
			}
		} else {
			if (selected == 6 && GameData.var (41) == 1) {
			
				prevTab ();
				
			} else if (selected == 7 && GameData.var (41) == 1) {
				
				nextTab ();
				
			}
		}
		
		if (selected >= 0) {
			Game.vibrate();//Вибрируем при нажатии в области


			Game.playSound (Game.SOUND_CLICK);
		}



		speed = 0;
		if (selected < 0) {
			fScroll = inScrollBox (x, y);
			isScroll = false;
			sY = y;
			oldY = y;
		
			if (!fScroll) {
				// The click sound plays for any button hit and again for a press outside both the
				// buttons and the scroll box.
				Game.playSound (Game.SOUND_CLICK);
			}
		}
	}
	
	/**
	 * A drag ends as soon as the pointer leaves scrollBox; process then starts the snap.
	 */
	public void pointerDragged (int x, int y) {
		if (fScroll) {
			fScroll = inScrollBox (x, y);
			sY = y;
		}
	}
	
	/**
	 * An action fires only when the release lands on the same button that was pressed: 0 returns
	 * to the menu, 5 opens the sync prompt.
	 */
	public void pointerReleased (int x, int y) {
		if (fScroll) {
			sY = y;
			
			fScroll = false;
			isScroll = false;
		}
		
		released = Loader.downTouch (touch, x, y);

		if (StringManager.iYourCraft <= 0 && released == 5) {
			released = -1;
		}
		
		if (released != selected) {
			released = -1;
		}
		
		if (released == 0) {
			GameView.setCurrent (Game.menu);
		} else if (released == 5) {
			showWindow (0);
		}
		
		selected = -1;
	}
	
	/**
	 * Updates one award from an event and its params, whose meaning differs per type. Most cases
	 * change nothing once the award is earned; AWARD_13, 15, 16, 19 and 20 test progress instead.
	 * Afterwards the score is rebuilt, and a changed score marks a registered player's awards for
	 * sending.
	 */
	public static void checkAward (int type, int[] params) {
		long t = Game.currentTimeMillis;
		
		switch (type) {
			case AWARD_1 :
				if (awards[type][0] == 0) {
					if (params[0] >= 10) {
						awards[type][0] = 1;
					}
				}
				
				break;

			case AWARD_2 :
				if (awards[type][0] == 0) {
					if (params[0] >= 10) {
						awards[type][0] = 1;
					}
				}
				
				break;
			
			case AWARD_3 :
				// Серия в пределах 5 секунд
				if (awards[type][0] == 0) {
					// A series starts when none is running or more than 5000 ms passed since the
					// series began. Example: 4 at t=0, 3 at 2000 and 3 at 4500 reach 10 and earn
					// it; an event at 5200 would start over.
					if (crystals == 0 || t - crystalsTime > 5000) {
						crystals = params[0];
						crystalsTime = t;
					} else {
						crystals += params[0];
						if (crystals >= 10) {
							awards[type][0] = 1;
						}
					}
				}
				
				break;
			
			case AWARD_4 :
				// Серия в пределах 5 секунд
				if (awards[type][0] == 0) {
					if (destroy == 0 || t - destroyTime > 5000) {
						destroy = params[0];
						destroyTime = t;
					} else {
						destroy += params[0];
						if (destroy >= 25) {
							awards[type][0] = 1;
						}
					}
				}
				
				break;
			
			case AWARD_5 :
				if (awards[type][0] == 0) {
					if (params[0] >= 40) {
						awards[type][0] = 1;
					}
				}
				
				break;
			
			case AWARD_6 :
				if (awards[type][0] == 0) {
					// A params[0] of 0 breaks the streak; five nonzero events in a row earn the
					// award.
					if (params[0] == 0) {
						awards[type][1] = 0;
					} else {
						if (awards[type][1] < 5) {
							awards[type][1]++;
							if (awards[type][1] >= 5) {
								awards[type][0] = 1;
							}
						}
					}
				}
				
				break;
			
			case AWARD_7 :
				if (awards[type][0] == 0) {
					if (params[0] >= 7) {
						awards[type][0] = 1;
					}
				}
				
				break;
			
			case AWARD_8 :
				if (awards[type][0] == 0) {
					if (params[0] >= 5) {
						awards[type][0] = 1;
					}
				}
				
				break;
			
			case AWARD_9 :
				if (awards[type][0] == 0) {
					if (params[0] >= 7) {
						awards[type][0] = 1;
					}
				}
				
				break;
			
			case AWARD_10 :
				if (awards[type][0] == 0) {
					if (params[0] == 0) {
						awards[type][1] = 0;
					} else {
						if (awards[type][1] < 15) {
							awards[type][1]++;
							if (awards[type][1] == 15) {
								awards[type][0] = 1;
							}
						}
					}
				}
				
				break;
			
			case AWARD_11 :
				if (awards[type][0] == 0) {
					// Unlike the others this one is earned by a value at or below 60.
					if (params[0] <= 60) {
						awards[type][0] = 1;
					}
				}
				
				break;
			
			case AWARD_12 :
				if (awards[type][0] == 0) {
					if (awards[type][1] < 30) {
						awards[type][1]++;
						if (awards[type][1] == 30) {
							awards[type][0] = 1;
						}
					}
				}
				
				break;
			
			case AWARD_13 :
				// Progress is replaced by how many of the first 3 params are at least 1, so params
				// needs 3 entries here, 6 for AWARD_15 and 7 for AWARD_16.
				if (awards[type][1] < 3) {
					int n = 0;
					for (int i=0; i<3; i++) {
						if (params[i] >= 1) {
							n++;
						}
					}
					awards[type][1] = n;

					if (awards[type][1] == 3) {
						awards[type][0] = 1;
					}
				}
				
				break;
			
			case AWARD_14 :
				if (awards[type][0] == 0) {
					if (awards[type][1] < 20) {
						awards[type][1]++;
						if (awards[type][1] == 20) {
							awards[type][0] = 1;
						}
					}
				}
				
				break;
			
			case AWARD_15 :
				if (awards[type][1] < 6) {
					int n = 0;
					for (int i=0; i<6; i++) {
						if (params[i] >= 1) {
							n++;
						}
					}
					awards[type][1] = n;

					if (awards[type][1] == 6) {
						awards[type][0] = 1;
					}
				}
				
				break;
			
			case AWARD_16 :
				if (awards[type][1] < 7) {
					int n = 0;
					for (int i=0; i<7; i++) {
						if (params[i] >= 1) {
							n++;
						}
					}
					awards[type][1] = n;

					if (awards[type][1] == 7) {
						awards[type][0] = 1;
					}
				}
				
				break;
			
			case AWARD_17 :
				if (awards[type][0] == 0) {
					if (params[0] == 0) {
						awards[type][1] = 0;
					} else {
						if (awards[type][1] < 50) {
							awards[type][1]++;
							if (awards[type][1] >= 50) {
								
                                awards[type][0] = 1;
							}
						}
					}
				}
				
				break;
			
			case AWARD_18 :
				if (awards[type][0] == 0) {
					if (awards[type][1] < 60) {
						awards[type][1]++;
						if (awards[type][1] >= 60) {
							awards[type][0] = 1;
						}
					}
				}
				
				break;
			
			case AWARD_19 :
				// Adds params[0] and caps progress at the 10000 target so the bar never exceeds
				// full.
				if (awards[type][1] < 10000) {
					awards[type][1] += params[0];
					
					if (awards[type][1] >= 10000) {
						awards[type][0] = 1;
						awards[type][1] = 10000;
					}
				}

				break;
			
			case AWARD_20 :
				if (awards[type][1] < 2500) {
					awards[type][1]++;
					if (awards[type][1] >= 2500) {
						awards[type][0] = 1;
						awards[type][1] = 2500;
					}
				}
				
				break;
			
			case AWARD_21 :
				if (awards[type][0] == 0) {
					if (awards[type][1] < 40) {
						awards[type][1]++;
						if (awards[type][1] == 40) {
							awards[type][0] = 1;
						}
					}
				}
				
				break;
			
			case AWARD_22 :
				if (awards[type][0] == 0) {
					// Accumulates params[0] up to 1000000; paintUI shows this one as a bare count
					// without "/target".
					awards[type][1] += params[0];
					if (awards[type][1] >= 1000000) {
						awards[type][0] = 1;
						awards[type][1] = 1000000;
					}
				}
				
				break;
			
			case AWARD_23 :
				if (awards[type][0] == 0) {
					// Progress is overwritten with the latest value rather than added.
					awards[type][1] = params[0];
					if (awards[type][1] >= 40) {
						awards[type][0] = 1;
					}
				}
				
				break;
			
			case AWARD_24 :
				if (awards[type][0] == 0) {
					// Counts to 18000; paintUI divides by 3600 to show progress against the target
					// of 5.
					if (awards[type][1] < 18000) {
						awards[type][1]++;
						if (awards[type][1] == 18000) {
							awards[type][0] = 1;
						}
					}
				}
				
				break;
			
			case AWARD_25 :
				if (awards[type][0] == 0) {
					// Earned only when every param is at least 3; the early return skips the score
					// refresh, and nothing has changed at that point.
					int l = params.length;
					for (int i=0; i<l; i++) {
						if (params[i] < 3) {
							return;
						}
					}
					awards[type][0] = 1;
				}
				
				break;
			
			case AWARD_26 :
				if (awards[type][0] == 0) {
					if (params[0] == 0) {
						awards[type][1] = 0;
					} else {
						
						if (awards[type][1] < 15) {
							awards[type][1]++;
							if (awards[type][1] == 15) {
								awards[type][0] = 1;
							}
						}

					}
				}
				
				break;
			
			case AWARD_27 :
				if (awards[type][0] == 0) {
					awards[type][0] = 1;
				}
				
				break;
			
			case AWARD_28 :
				if (awards[type][0] == 0) {
					awards[type][0] = 1;
				}
				
				break;
			
			case AWARD_29 :
				if (awards[type][0] == 0) {
					if (awards[type][1] < 120) {
						awards[type][1]++;
						if (awards[type][1] == 120) {
							awards[type][0] = 1;
						}
					}
				}
				
				break;
			default: 
			break;
		}
		
		// Comparing the old and new totals detects a newly earned award.
		int temp = globalScore;
		toGlobalScore ();

		if (temp != globalScore) {
			if (Game.player.isReg)
				Game.player.awardNadoSlat = true;	
		}
	}

	/**
	 * Builds the dialogs: 0 asks whether to sync, 1 tells the user they are not registered, 2
	 * shows the server result text "er" + nError when YourCraft is on, 3 shows the non-modal sync
	 * notice with id WND_SYNC.
	 */
	private void showWindow (int arg) {
            if (arg == 0) {
                // Спрашиваем - точно ли он хочет синхронизировать?
                Window wnd = new Window (this, Width >> 1, Height / 3, StringManager.getProperty ("T502"), StringManager.getProperty ("T512"), new int[] {14, 15}, 0);
                GameView.showModal (wnd);
            } else if (arg == 1) {
                // Выводим сообщение о том, что в данный момент пользователь не зареган
                Window wnd = new Window (this, Width >> 1, Height / 3, StringManager.getProperty ("T502"), StringManager.getProperty ("T514"), new int[] {14, 15}, 1);
                GameView.showModal (wnd);
            } else if (arg == 2) {
                // Результат обмена с сервером
                if (StringManager.iYourCraft > 0) {

                    
                    Window wnd = new Window (this, Width >> 1, Height / 3, StringManager.getProperty("T502"), StringManager.getProperty ("er"+nError), new int[] {104}, 2);
                    GameView.showModal (wnd);
                }
            } else if (arg == 3) {
                // Надпись о том, что сейчас произойдет синхронизация
                GameView.show(new Window(this, GameData.var(101), Height >> 2, StringManager.getProperty("T502"), StringManager.getProperty("T314"), 0, WND_SYNC), GameView.WM_STAY_ON_TOP);

            }
	}

	/**
	 * Result 0 on the sync question starts a fetch for registered players or asks about
	 * registering; result 0 on that dialog starts registration. Every result closes the dialog and
	 * repaints the background.
	 */
	public void modalResult (Window wnd, int mr) {
                GameView.closeModal ();
                
                updateBackground = true;

                if (wnd.ID == 0) {
                    if (mr == 0) {
                        if (Game.player.isReg){
                            synchronizeStep = 0;
                            kudaPosleGdite = 1;
                        }
                        else
                            showWindow(1);
                    }

                } else if (wnd.ID == 1) {
                    if (mr == 0) {
                        synchronizeStep = 0;
                        kudaPosleGdite = 2;
                    }
                }
		
	}
	
	/**
	 * Rebuilds globalScore from the earned flags, always marks the background for repaint, and
	 * asks for a re-sort only when the total changed.
	 */
	public static void toGlobalScore () {
		int temp = globalScore;
		globalScore = 0;
		int l = AWARDS.length;
		for (int i=0; i<l; i++) {
			if (awards[i][0] == 1) {
				globalScore += AWARDS[i][1];
			}
		}
		
		Awards.updateBackground = true;

		if (temp != globalScore) {
			needSort = true;
		}
	}
	
	/**
	 * Set by toGlobalScore and consumed by paintUI, so static award updates reach the instance's
	 * sort list.
	 */
	private static boolean needSort;
        
        /**
         * Returns "." once any property named in strDefenceParamID reads above zero; any
         * exception, including a null array, leaves the empty string.
         */
        private static final String getDefenceSign(String not_used) {
            String ret_val = "";
            try {
                    int lDefenceDly = Heroes.getRandomDelay();
                    for (int i = 0; i < Awards.strDefenceParamID.length; i++) {
                        if (StringManager.getProperty(Awards.strDefenceParamID[i], Math.abs(lDefenceDly)) > 0) {
                            ret_val = ".";
                            if (!ret_val.equals(not_used)) return ret_val;
                        }
                    }
            } catch (Exception e) {}
            return ret_val;
        }

        /**
         * Returns "." when Game.isDemoVersion is true and an empty string otherwise; a null
         * argument only makes the loop run twice.
         */
        private static final String getDemoSign(String not_used) {
            String ret_val = "";
            for (int i = 0; i < (not_used == null ? 2 : 1); i++)
                if (Game.isDemoVersion()) {
                    ret_val = ".";
                    if (!ret_val.equals(not_used)) return ret_val;
                }
            return ret_val;
        }
}
