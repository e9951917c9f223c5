/*
 * Level-selection map for the quest (mode 0) and puzzle (mode 2) games. It draws up to three tabs
 * of 40 level cells plus a column of five bonus cells, and turns taps or cursor keys into a
 * pending choice in toGame. process() consumes that choice, checks that the level is unlocked and
 * that any building it depends on is built, then starts a Z_base_ZuMa_Match3 or
 * Z_base_ZuMa_BonusLevel screen. When that screen returns, validate() records the result, grants
 * awards, unlocks levels, saves, and offers to resume an unfinished session or send scores.
 * Progress and any unfinished session round-trip through getData() and the byte[] constructor.
 */
package com.dorredex.montezuma2.idreamsky;

public class Z_base_ZuMa_Map extends UI_GameScreen {
	/**
	 * Ids of the modal windows this screen opens; modalResult() dispatches on them. The value 0 is
	 * also compared with mode and Game.gameMode to mean the quest game.
	 */
	public static final int WND_DEPENDENCE = 4;
	private static final int WND_SEND_RESULT = 5;
	private static final int WND_VIP_REG = 6;
	private static final int WND_ERR_YCR = 7;
	private static final int WND_XOTITE_SINX = 8;
	
	public static final int WND_NEWMODE = 0;
	public static final int WND_CONTINUE = 2;
	
	public Z_base_ZuMa_Match3 match3;
	private Z_base_ZuMa_BonusLevel bonusLevel;
	
	/**
	 * level is the highest unlocked level index, since enabled() rejects any num above it;
	 * currentLevel is the index of the last level launched or finished.
	 */
	public int level, currentLevel;
	/**
	 * -1 marks a level or bonus row not yet completed. A level otherwise holds its best endGame
	 * value 0..2, and validate() only ever lowers it; a bonus row holds 0 once done.
	 */
	public int[] levelTime = new int[120], bonusLevelTime = new int[5];
	
	private int mode;
	private int[] awardParam = new int[10];
	
	/**
	 * One centre point per cursor slot: slots 0..2 are the tab buttons, 3..42 the level cells, and
	 * 43..47 the bonus cells. A slot stays null while its target is locked.
	 */
	private int[][] cursorPoints;
	/**
	 * toGame is a tab-relative cell index 0..44 waiting for process(), or -1 for none; tab selects
	 * which block of 40 levels is shown.
	 */
	private int toGame, tab, cursorPos;
	/**
	 * Serialized unfinished sessions, kept until a live screen is rebuilt from them or the player
	 * discards them.
	 */
	private byte[] match3Data, bonusLevelData;
	private boolean hideCursor;
	private int frame, frameDiv = 1;
	/**
	 * Set when a returning game asked to be resumed at once; paintUI skips drawing and process()
	 * clears it on its next call.
	 */
	private boolean forceContinue;
	
	/**
	 * mask holds 45 cell rectangles: 0..39 for the 5x8 level grid and 40..44 for the bonus cell of
	 * each row.
	 */
	private int[][] mask, row;
	private int rowX, rowH;
	
	private int buildingID, buildingLevel;
	private static int nError;
    
	public Z_base_ZuMa_Map(int _mode) {
		mode = _mode;
		// Puzzle mode starts with the first block of eight levels, indexes 0..7, already open.
		if(mode == 2) level = 7;
		toGame = -1;
		tab = 0;
		int l = levelTime.length;
		for(int i=0; i<l; i++) levelTime[i] = -1;
		l = bonusLevelTime.length;
		for(int i=0; i<l; i++) bonusLevelTime[i] = -1;
    }
	
	/**
	 * Fields are read in the same order getData() writes them. The starting tab is derived from
	 * progress: level 45 with bonus row 4 unfinished gives tab 0, and level 85 gives tab 2.
	 */
	public Z_base_ZuMa_Map(byte[] data) {
		toGame = -1;
		DataBuffer db = new DataBuffer(data);
		mode = db.read();
		level = db.read();
		levelTime = db.readIntArray();
		bonusLevelTime = db.readIntArray();
		if(level >= 80) {
			tab = 2;
		} else {
			if(level >= 40 && bonusLevelTime[4] >= 0) tab = 1;
			else tab = 0;
		}
		match3Data = db.readArray();
		bonusLevelData = db.readArray();
	}
	
	/**
	 * Writes mode and level as single bytes, which holds up to level 120. A null array is written
	 * when no session is active, and readArray() reads it back. The bonus level is kept only in
	 * quest mode.
	 */
	public byte[] getData() {
		DataBuffer db = new DataBuffer(8196);
		db.write((byte)mode);
		db.write((byte)level);
		db.write(levelTime);
		db.write(bonusLevelTime);
		byte[] data = null;
		if(match3 != null) data = match3.getData();
		db.write(data);
		data = null;
		if(mode == 0 && bonusLevel != null) data = bonusLevel.getData();
		db.write(data);
		return db.getData();
	}
	
	@Override
	public void init() {
// The cheat flag unlocks every level of the current mode before the screen starts.
if(Game.isCheat) {
    if(mode == 0) {
	level = 120;
}else if(mode == 2) {
level = 40;
	
    }
}
		// Cursor slot 3 is the first level cell, because slots 0..2 are the tabs.
		cursorPos = 3;
		start();
	}
	
	private void updateCursorPoints() {
		// Slot count is 3 tabs plus 40 cells, plus 5 bonus cells only on quest tab 0 with bonuses
		// on. This condition must match the fill loop at the end, or that loop writes past the
		// array.
		int t = 3;
		if(Game.gameMode == WND_NEWMODE && tab == 0) {
			if(Game.isBonusEnable) {
				t += 45;
			} else {
				t += 40;
			}
		} else {
			t += 40;
		}
		cursorPoints = new int[t][];
		int ptr = 0;
		// Tab slots use the centre of touch[2..4]. x0 + (x1 - x0 >> 1) is the midpoint, because
		// the shift binds looser than the minus. Tab 1 needs bonus row 4 (or level 40 without
		// bonuses), and tab 2 needs level 80.
		if(Game.gameMode == WND_NEWMODE) {
			for(int i=2; i<5; i++) {
				int n = i - 2;
				boolean add = true;
				if(n == 1) {
					if(Game.isBonusEnable) {
						if(bonusLevelTime[4] < 0 && !Game.isCheat) add = false;
					} else {
						if(level < 40) add = false;
					}
				} else if(n == 2) {
					if(level < 80) add = false;
				}
				if(add) cursorPoints[ptr] = new int[] {
					touch[i][0] + (touch[i][2] - touch[i][0] >> 1),
					touch[i][1] + (touch[i][3] - touch[i][1] >> 1)
				};
				ptr++;
			}
		}
		// ptr is reset to 3 so level slots line up even when tab slots were skipped or never
		// filled outside quest mode.
		ptr = 3;
		for(int i=0; i<40; i++) {
			if(enabled(tab * 40 + i)) {
				cursorPoints[ptr] = new int[] {
					mask[i][0] + (mask[i][2] - mask[i][0] >> 1),
					mask[i][1] + (mask[i][3] - mask[i][1] >> 1)
				};
			}
			ptr++;
		}
		if(Game.gameMode == WND_NEWMODE && tab == 0 && Game.isBonusEnable) {
			for(int i=0; i<5; i++) {
				// Bonus cell i opens once the whole row above it is unlocked. For example, level
				// 17 gives 17 >> 3 = 2, so bonus cells 0 and 1 open.
				if((level >> 3) > i) {
					cursorPoints[ptr] = new int[] {
						mask[i + 40][0] + (mask[i + 40][2] - mask[i + 40][0] >> 1),
						mask[i + 40][1] + (mask[i + 40][3] - mask[i + 40][1] >> 1)
					};
				}
				ptr++;
			}
		}
	}
	
	@Override
	public void validate() {
		// Runs when this screen is shown again, including after a game returns. endGame 0..2 is a
		// finished level, 3 is an abandoned one that is discarded unscored, and 4 asks to resume
		// at once.
		if(match3 != null) {
			int endGame = match3.endGame;
			if(endGame >= 0 && endGame < 3) {
				currentLevel = match3.level;
				if(Game.gameMode == WND_NEWMODE) {
					if(endGame == 0) {
						if(levelTime[currentLevel] < 0) {
							Z_base_ZuMa_Awards.checkAward(11, null);
							Z_base_ZuMa_Awards.checkAward(13, null);
							Z_base_ZuMa_Awards.checkAward(28, null);
						} else if(levelTime[currentLevel] > 0) {
							Z_base_ZuMa_Awards.checkAward(13, null);
							Z_base_ZuMa_Awards.checkAward(28, null);
						}
					} else if(endGame == 1) {
						if(levelTime[currentLevel] < 0 || levelTime[currentLevel] > 1) Z_base_ZuMa_Awards.checkAward(11, null);
					}
					awardParam[0] = 1;
					Z_base_ZuMa_Awards.checkAward(9, awardParam);
				}
				// Keeps the lowest result: a stored 2 followed by an endGame of 1 becomes 1, and
				// -1 always yields to the new value.
				if(levelTime[currentLevel] < 0 || endGame < levelTime[currentLevel]) levelTime[currentLevel] = endGame;
				if(Game.gameMode == WND_NEWMODE) {
					Game.questScore += match3.score;
					Game.questTime += match3.gameTime;
					Game.questMaxLevel = Game.questMaxLevel < currentLevel ? currentLevel : Game.questMaxLevel;
					Game.records.addRecord(Game.gameMode, Game.questMaxLevel, Game.questTime, Game.questScore);
					Game.town.gold += match3.gold;
					// Only finishing the frontier level advances progress, so replaying an earlier
					// level leaves level and tab unchanged.
					if(currentLevel == level) {
						level++;
						Game.town.openBuildings(level);
						if(level == 40) Z_base_ZuMa_Awards.checkAward(26, null);
						if(level == 120) Z_base_ZuMa_Awards.checkAward(27, null);
						if(level >= 80) tab = 2;
						else if(level >= 40 && bonusLevelTime[4] >= 0) tab = 1; 
						else tab = 0;
					}
					// The "%ss%" token in the T515 text is replaced by the total score, and a
					// window asks whether to send it.
					if(Game.questScore >0 && UI_StringManager.iYourCraft>0) {
						String txt = UI_StringManager.getProperty("T515");
		        		final String NAME_SCORES_2 = "%ss%";
		        		int i = txt.indexOf(NAME_SCORES_2);
		                if(i != -1) txt = txt.substring(0, i) + Game.questScore + txt.substring(i + NAME_SCORES_2.length());
						UI_Window wnd = new UI_Window(this, Width >> 1, Height / 3, UI_StringManager.getProperty("T7"), txt,
			        		new int[]{14, 15}, WND_SEND_RESULT);
			        	GameView.showModal(wnd);
					}
				} else if(Game.gameMode == 2) {
					int cnt = 0, min = 0;
					// cnt counts finished puzzle levels and min counts those with result 0.
					for (int i = 0; i < 40; i++) {
						if(levelTime[i] >= 0) cnt++;
						if(levelTime[i] == 0) min++;
					}
					Game.puzzleScore += match3.score;
					Game.puzzleTime += match3.gameTime;
					Game.records.addRecord(Game.gameMode, cnt, Game.puzzleTime, Game.puzzleScore);
					if(Game.isCheat) level = 40;
					else {
						// Unlocks up to the end of the next block of eight. With cnt 13: (13 &
						// 0xF8) + 8 - 1 = 15. With cnt 40 the sum is 47, which is capped to 40.
						level = ((cnt & 0xF8) + 8) - 1;
						if(level > 40) level = 40;
					}
					Z_base_ZuMa_Awards.checkAward(20, null);
					awardParam[0] = min;
					Z_base_ZuMa_Awards.checkAward(22, awardParam);
					if(Game.puzzleScore >0 && UI_StringManager.iYourCraft>0) {
						String txt = UI_StringManager.getProperty("T515");
		        		final String NAME_SCORES_3 = "%ss%";
		        		int i = txt.indexOf(NAME_SCORES_3);
		                if(i != -1) txt = txt.substring(0, i) + Game.puzzleScore + txt.substring(i + NAME_SCORES_3.length());
						UI_Window wnd = new UI_Window(this, Width >> 1, Height / 3, UI_StringManager.getProperty("T7"), txt,
			        		new int[]{14, 15}, WND_SEND_RESULT);
			        	GameView.showModal(wnd);
					}
				}
				// Both the live game and its saved bytes are dropped before saving, so the
				// continue prompt does not offer a finished level.
				match3 = null;
				match3Data = null;
				Game.saveGame();
			} else if(endGame == 3) {
				match3 = null;
				match3Data = null;
				Game.saveGame();
			} else if(endGame == 4) {
				forceContinue = true;
			}
		} else if(bonusLevel != null) {
			int endGame = bonusLevel.endGame;
			if(endGame >= 0) {
				int l = bonusLevel.level;
				// This mapping is the inverse of the one in newGame(), so bonusLevelTime is
				// indexed by map row. For example, row 1 launches bonus 2, and 2 maps back to row
				// 1 here.
				switch (l) {
				case 0: l  = 4; break;
				case 1: l = 3; break;
				case 2: l = 1; break;
				case 3: l = 2; break;
				case 4: l = 0; break;
				default: break;
				}
				// обработка награда для переключения на шкали
				if(!Game.isCheat) {
					if(l == 0 && bonusLevelTime[0] < 0) {
						Game.player.gameMode = 1;
						showWindow(WND_NEWMODE);
					} else if(l == 1 && bonusLevelTime[1] < 0) {
						Game.player.gameMode = 2;
						showWindow(WND_NEWMODE);
					}
				}
				// The first completion of row 4 is what opens tab 1, so the map switches to it and
				// puts the cursor on its first cell.
				if(l == 4 && bonusLevelTime[l] < 0) {
					tab = 1;
					cursorPos = 3;
				}
				bonusLevelTime[l] = 0;
				awardParam[0] = bonusLevel.gameTime;
				Z_base_ZuMa_Awards.checkAward(10, awardParam);
				bonusLevel = null;
				bonusLevelData = null;
				Game.saveGame();
			}
		}
		if(forceContinue) {
			continueGame();
		} else {
			// loadData() must run before updateCursorPoints(), which reads the touch and mask
			// rectangles it builds.
			loadData();
			updateCursorPoints();
			if(match3 != null || match3Data != null) showWindow(WND_CONTINUE);
			else if(bonusLevel != null || bonusLevelData != null) showWindow(WND_CONTINUE);
			Game.playMusic(1);
		}
	}
	
	private void loadData() {
		UI_Loader.init(D.putgra + "/b.l", 3);
		// Rectangles are built only on the first call, because touch stays set afterwards.
		if(touch == null) {
			touch = UI_Loader.getAnimationRect(0, Game.stageTouch);
			row = UI_Loader.getAnimationRect(1, 1);
			// Centres the row strip horizontally; the subtraction happens before the shift.
			rowX = Width - row[0][2] >> 1;
			rowH = row[0][3];
			int[][] tmp;
			int col = 9;
			if(mode == 0 && Game.isBonusEnable) {
				tmp = UI_Loader.getAnimationRect(1, 0);
			} else {
				col = 8;
				tmp = UI_Loader.getAnimationRect(1, 2);
			}
			// The grid starts at the bottom edge of the tab button and moves down by rowH per row.
			// Column 8, present only when bonuses are on, goes to mask[40 + row] without advancing
			// n, so the level cells stay 0..39 in order. With 8 columns, mask[40..44] stay zero.
			mask = new int[45][4];
			int n = 0;
			int ry = touch[2][3];
			for(int i=0; i<5; i++) {
				for(int j=0; j<col; j++) {
					int ptr = n;
					if(j == 8) ptr = i + 40;
					else n++;
					mask[ptr][0] = rowX + tmp[j][0];
					mask[ptr][1] = ry + tmp[j][1];
					mask[ptr][2] = rowX + tmp[j][2];
					mask[ptr][3] = ry + tmp[j][3];
				}
				ry += rowH;
			}
		}
		UI_Loader.setFrameStyle(3);
		UI_Loader.setFrameStyle(1, 7);
	}
	
	@Override
	public void paintUI() {
		if(forceContinue) return;
		UI_Loader.drawAnimation(6, Game.stageTouch, 0, 0);
		if(Game.gameMode == WND_NEWMODE) {
			// Lock frame 22 covers each tab that updateCursorPoints would leave null.
			UI_Loader.drawAnimation(2, tab, touch[2][0], touch[2][1]);
			if(!Game.isCheat) {
				if(Game.isBonusEnable) {
					if(bonusLevelTime[4] < 0) UI_Loader.drawAnimation(2, 22, touch[3][0], touch[3][1]);
				} else {
					if(level < 40) UI_Loader.drawAnimation(2, 22, touch[3][0], touch[3][1]);
				}
				if(level < 80) UI_Loader.drawAnimation(2, 22, touch[4][0], touch[4][1]);
			}
			int ty = touch[5][1];
			for (int i = 0; i < 3; i++) {
				int tx = touch[i+2][0] + (touch[i+2][2] - touch[i+2][0] >> 1);
				Game.imgFnt[1].drawString(UI_StringManager.getProperty("T" + (106 + i)), tx, ty, 1);
			}
		}
		int n = 0, ofs = 0;
		if(tab == 1) ofs = 40;
		else if(tab == 2) ofs = 80;
		int lev = ofs;
		// Per row: frame 3 or 4 for the row state, then i + 5 for the row label. Each cell shows
		// frame 10 when locked, 11 when unplayed, or 12 + best result, which gives frames 12..14.
		int ry = touch[2][3];
		for(int i=0; i<5; i++) {
			int r;
			if(Game.isCheat) r = 1;
			else {
				if(tab == 0 && mode == 0 && Game.isBonusEnable) r = bonusLevelTime[i] >= 0 ? 1 : 0;
				else r = ((level - ofs) >> 3) > i ? 1 : 0;
			}
			UI_Loader.drawAnimation(2, r + 3, rowX, ry);
			UI_Loader.drawAnimation(2, i + 5, rowX, ry);
			for(int j=0; j<8; j++) {
				if(enabled(lev)) {
					int t = levelTime[lev];
					if(t < 0) {
						UI_Loader.drawAnimation(2, 11, mask[n][0], mask[n][1]);
					} else {
						UI_Loader.drawAnimation(2, t + 12, mask[n][0], mask[n][1]);
					}
				} else {
					UI_Loader.drawAnimation(2, 10, mask[n][0], mask[n][1]);
				}
				n++;
				if(!(tab > 0 && j == 8 && mode == 0)) lev++;
			}
			if(tab == 0 && mode == 0 && Game.isBonusEnable) {
				if((level >> 3) > i) {
					UI_Loader.drawAnimation(2, i + 15, rowX, ry);
					if(bonusLevelTime[i] >= 0) UI_Loader.drawAnimation(2, 21, rowX, ry);
				} else {
					UI_Loader.drawAnimation(2, 20, rowX, ry);
				}
			}
			ry += rowH;
		}
		if(!Game.isTouch && !hideCursor) {
			// With frameDiv 1 the blink phase is frame >> 2 & 1: frames 0..3 show 0 and frames
			// 4..7 show 1.
			UI_Loader.drawAnimation(8, frame >> frameDiv >> 1 & 1, cursorPoints[cursorPos][0], cursorPoints[cursorPos][1]);
		}
		// The town button at touch[1] exists only in quest mode; the pause button at touch[0] is
		// always drawn. Each is highlighted while pressed.
		if(mode == WND_NEWMODE) UI_Loader.drawAnimation(5, selected == 1 ? 1 : 0, touch[1][0], touch[1][1]);
		UI_Loader.drawAnimation(4, selected == 0 ? 1 : 0, touch[0][0], touch[0][1]);
	}
	
	/**
	 * num is a level index across all tabs. On tab 0, values of 40 and above are bonus rows: row k
	 * opens when (k + 1) * 8 <= level, so row 1 needs level 16. In quest mode with bonuses on,
	 * levels 8, 16, 24 and 32 also need the bonus row before them, so level 16 needs
	 * bonusLevelTime[1].
	 */
	private boolean enabled(int num) {
		if(tab == 0) {
			if(num >= 40) return ((num - 40 + 1) << 3) <= level && Game.isBonusEnable;
			if(num > level) return false;
			if(num == 8 || num == 16 || num == 24 || num == 32) {
				if(mode == 0) {
					if(!Game.isCheat && Game.isBonusEnable) return bonusLevelTime[(num >> 3) - 1] >= 0;
					else return true;
				}
			}
		} else {
			if(num > level) return false;
		}
		return true;
	}
	
	private void selectTab(int tabN) {
		tab = tabN;
		updateCursorPoints();
	}
	
	@Override
	public void process() {
		// Skips one tick after validate() has already resumed the game.
		if(forceContinue) {
			forceContinue = false;
			return;
		}
		if(toGame >= 0) {
			if(mode == 0) {
				if(tab == 0) {
					if(enabled(toGame)) {
						if(toGame >= 40) newGame(toGame);
						else {
							// Columns 12 and 13 of the level table give a required building and
							// its level. A negative id means no requirement; otherwise a shortfall
							// opens the dependence window instead of the game.
							buildingID = Z_base_ZuMa_Levels.levels[toGame][12];
							buildingLevel = Z_base_ZuMa_Levels.levels[toGame][13];
							if(buildingID >= 0) {
								if(Game.town.getItemLevel(buildingID) >= buildingLevel) newGame(toGame);
								else showWindow(WND_DEPENDENCE);
							} else {
								newGame(toGame);
							}
						}
					}
				} else {
					// On tabs 1 and 2 the cell index is shifted by tab * 40 into a global level
					// index.
					if(toGame + tab * 40 <= level) {
						toGame += tab * 40;
						newGame(toGame);
					}
				}
			} else if(mode == 2) {
				if(toGame <= level) newGame(toGame);
			}
			toGame = -1;
		}
		// Reset every tick so a release is handled only once.
		released = -1;
		frame++;
	}
	
	/**
	 * The parameter shadows the field level. On tabs 1 and 2 it is already global, so 40 there is
	 * a normal level, not a bonus row.
	 */
	private void newGame(int level) {
		currentLevel = level;
		match3 = null;
		bonusLevel = null;
		// Old screens are released before the new one is built.
		System.gc();
		UI_GameScreen screen;
		if(tab == 0) {
			if(level < 40) {
				screen = match3 = new Z_base_ZuMa_Match3(Game.town, currentLevel);
			} else {
				// корректировка порядка бонус-уровней
				int temp = level - 40;
				switch (temp) {
				case 0: temp = 4; break;
				case 1: temp = 2; break;
				case 2: temp = 3; break;
				case 3: temp = 1; break;
				case 4: temp = 0; break;
				default: break;
				}
				screen = bonusLevel = new Z_base_ZuMa_BonusLevel(temp);
			}
		} else {
			screen = match3 = new Z_base_ZuMa_Match3(Game.town, currentLevel);
		}
		GameView.setCurrent(screen);
	}
	
	private void continueGame() {
		// A live screen is preferred over its saved bytes, and the bytes are rebuilt into a screen
		// only when no live one exists.
		if(match3 != null) {
			GameView.setCurrent(match3);
		} else if(match3Data != null) {
			match3 = new Z_base_ZuMa_Match3(Game.town, match3Data);
			GameView.setCurrent(match3);
		} else if(bonusLevel != null) {
			GameView.setCurrent(bonusLevel);
		} else if(bonusLevelData != null) {
			bonusLevel = new Z_base_ZuMa_BonusLevel(bonusLevelData);
			GameView.setCurrent(bonusLevel);
		}
	}
	
	private void killGame() {
		match3 = null;
		match3Data = null;
		bonusLevel = null;
		bonusLevelData = null;
		Game.saveGame();
	}
	
	@Override
	public void keyPressed(int keyCode) {
		if(keyCode == GameView.KEY_LEFTSOFT || keyCode== GameView.KEY_LEFTSOFT2) {
			GameView.setCurrent(Game.town);
			return;
		}
		int key = Gamelet.gameView.convertKey(keyCode);
		// Fire on a tab slot switches tabs; on a cell slot, slot s becomes cell s - 3. Direction
		// keys 0..3 move to a nearby non-locked slot.
		if(key == 6) {
			GameView.setCurrent(Game.menu);
		} else if(key == 4) {
			if(cursorPos < 3) selectTab(cursorPos);
			else toGame = cursorPos - 3;
		} else if(key == 1 || key == 0 || key == 2 || key == 3) {
			cursorPos = GameUtil.getNearPoint(cursorPos, key, cursorPoints, new int[]{1, 1, 1, 1});
		}
	}
	
	@Override
	public void pointerPressed(int x, int y) {
		// Level cells are tested first, and the buttons only when no cell was hit. touch[5] is
		// treated as the first tab button, so it is folded to index 2.
		toGame = UI_Loader.downTouch(mask, x, y);
		if(toGame < 0) selected = UI_Loader.downTouch(touch, x, y);
		if(selected >= 0) {
			Game.vibrate();
			Game.playSound(0);
		}
		if(selected == 5) selected = 2;
		// Tab presses act at once and clear selected, so the release does nothing for them. The
		// tab 1 check matches the lock drawn in paintUI.
		if(selected > 1 && Game.gameMode == WND_NEWMODE) {
			int t = selected - 2;
			selected = -1;
			if(t == 0) selectTab(0);
			if(t == 1 && level >= 40 && (bonusLevelTime[4] >= 0 || Game.isCheat || !Game.isBonusEnable)) selectTab(1);
			else if(t == 2 && level >= 80) selectTab(2);
		}
	}
	
	@Override
	public void pointerReleased(int x, int y) {
		released = UI_Loader.downTouch(touch, x, y);
		// A button fires only if the finger is released on the same rectangle it pressed.
		if(released != selected) released = -1;
		if(released == 0) {
			Game.pauseGame();
		} else if(released == 1 && mode == WND_NEWMODE) {
			GameView.setCurrent(Game.town);
		}
		selected = -1;
	}
	
	private void showWindow(int windowType) {
		// The cursor stays hidden until modalResult() closes the window.
		hideCursor = true;
		if(windowType == WND_NEWMODE) {
			UI_Window wnd = new UI_Window(this, Width >> 1, Height / 3, UI_StringManager.getProperty("T102"), 
	        		UI_StringManager.getProperty("T103"), new int[]{104}, WND_NEWMODE);
	        	GameView.showModal(wnd);
		} else if(windowType == WND_CONTINUE) {
			UI_Window wnd = new UI_Window(this, Width >> 1, Height / 3, UI_StringManager.getProperty("T112"), 
	        		UI_StringManager.getProperty("T113"), new int[]{14, 15}, WND_CONTINUE);
	        	GameView.showModal(wnd);
		} else if(windowType == WND_DEPENDENCE) {
			UI_Window wnd = new Z_base_ZuMa_DependenceWnd(this, Width >> 1, Height / 3, buildingID, buildingLevel, 1, WND_DEPENDENCE);
			GameView.showModal(wnd);
		}
	}
	
	@Override
	public void modalResult(UI_Window wnd, int result) {
		toGame = -1;
		hideCursor = false;
		// Button 0 resumes the unfinished game; any other button discards it and saves.
		if(wnd.ID == WND_CONTINUE) { // продолжить / нет
			if(result == 0) {
				continueGame();
			} else {
				killGame();
			}
		}
		// The current window is closed before any follow-up window below is opened.
		GameView.closeModal();
		if(wnd.ID == WND_SEND_RESULT) { // отправить рекорды / нет
			if(result == 0) {
				// Registered players send the score of the current game mode at once. The service
				// code goes through Game.proEr14 and picks the message key "er" + code.
				// Unregistered players are offered registration first.
				if(Game.player.isReg) {
					Game.neNadoVMenu = true;
					UI_Loader.drawGdite(UI_StringManager.getProperty("T502"),UI_StringManager.getProperty("T516"));
		             int score_ = 0;
						if(Game.gameMode==0){
		            score_ =  Game.questScore;
					}else if(Game.gameMode==2){
		            score_ =  Game.puzzleScore;
					}else if(Game.gameMode==1){
		            score_ =  Game.endlessScore;
					}
					nError=YourCraft.sendScores(Game.gameMode, score_);
					nError=Game.proEr14(nError);
					UI_Window wnd_ = new UI_Window(this, Width >> 1, Height / 3, UI_StringManager.getProperty("T502"), 
			        		UI_StringManager.getProperty("er"+nError), new int[]{104}, WND_ERR_YCR);
			        	GameView.showModal(wnd_);
			        	Game.neNadoVMenu = false;
				}else
				{
					UI_Window wnd_ = new UI_Window(this, Width >> 1, Height / 3, UI_StringManager.getProperty("T502"), 
			        		UI_StringManager.getProperty("T514"),
			        		new int[]{14, 15}, WND_VIP_REG);
			        	GameView.showModal(wnd_);
				}
			}
		}
		if(wnd.ID == WND_VIP_REG) { // регистрировать / нет
			if(result == 0) {
				Game.neNadoVMenu = true;
				UI_Loader.drawGdite(UI_StringManager.getProperty("T502"),UI_StringManager.getProperty("T516"));
				// Scores are sent only after a registration that returns 0. No result window is
				// shown for code 9191. Button 1 sends the score without registering.
				nError=YourCraft.registr();
				nError=Game.proEr14(nError);
				if(nError!=9191)
				{
				if(nError==0)
				{
					int score_ = 0;
		            if(Game.gameMode==0){
		          score_ =  Game.questScore;
					}else if(Game.gameMode==2){
		          score_ =  Game.puzzleScore;
					}else if(Game.gameMode==1){
		          score_ =  Game.endlessScore;
					}
					nError=YourCraft.sendScores(Game.gameMode, score_);
					nError=Game.proEr14(nError);
				}
				UI_Window wnd_ = new UI_Window(this, Width >> 1, Height / 3, UI_StringManager.getProperty("T502"), 
		        		UI_StringManager.getProperty("er"+nError), new int[]{104}, WND_ERR_YCR);
		        	GameView.showModal(wnd_);
				}
				Game.neNadoVMenu = false;
			}else if(result == 1)
			{
			Game.neNadoVMenu = true;
			UI_Loader.drawGdite(UI_StringManager.getProperty("T502"),UI_StringManager.getProperty("T516"));
	             int score_ = 0;
				if(Game.gameMode==0){
	            score_ =  Game.questScore;
				}else if(Game.gameMode==2){
	            score_ =  Game.puzzleScore;
				}else if(Game.gameMode==1){
	            score_ =  Game.endlessScore;
				}
				nError=YourCraft.sendScores(Game.gameMode, score_);
				nError=Game.proEr14(nError);
				UI_Window wnd_ = new UI_Window(this, Width >> 1, Height / 3, UI_StringManager.getProperty("T502"), 
		        		UI_StringManager.getProperty("er"+nError), new int[]{104}, WND_ERR_YCR);
		        	GameView.showModal(wnd_);
		        	Game.neNadoVMenu = false;
			}
		}
		if(wnd.ID == WND_ERR_YCR) {
			if(result == 0) {
	// After a result window, registered players with code 202 and awardNadoSlat set are offered
	// the awards request.
	if(Game.player.isReg  && nError==202 && Game.player.awardNadoSlat)
			{
				UI_Window wnd_ = new UI_Window(this, Width >> 1, Height / 3, UI_StringManager.getProperty("T502"), 
		        		UI_StringManager.getProperty("T512"), 
		        		new int[]{14, 15}, WND_XOTITE_SINX);
		        	GameView.showModal(wnd_);
			}
	
			}
        }
		if(wnd.ID == WND_XOTITE_SINX) {
			if(result == 0) {
				Game.neNadoVMenu = true;
				UI_Loader.drawGdite(UI_StringManager.getProperty("T502"),UI_StringManager.getProperty("T516"));
				nError=YourCraft.getAwards();
				nError=Game.proEr14(nError);
				UI_Window wnd_ = new UI_Window(this, Width >> 1, Height / 3, UI_StringManager.getProperty("T502"), 
		        		UI_StringManager.getProperty("er"+nError), new int[]{104}, WND_ERR_YCR);
		        	GameView.showModal(wnd_);
		        	Game.neNadoVMenu = false;
			}
        }
		// Closing the dependence window in quest mode returns to the town.
		if(wnd.ID == WND_DEPENDENCE && mode == 0) GameView.setCurrent(Game.town);
	}

	
}
