/*
 * Runs the level-selection map for the quest and puzzle modes, starts or resumes the match-three
 * and bonus levels picked on it, and records their results. Input handlers only store a pending
 * choice in toGame or a tab change; process consumes toGame on the next tick and opens the level
 * through newGame. When play returns here, validate reads endGame from the level object, updates
 * levelTime, bonusLevelTime and level, saves, and rebuilds the rects and cursor points. A
 * score-sending exchange runs as a small state machine: modalResult sets synchronizeStep and
 * kudaPosleGdite, and process advances them.
 */
package com.dorredex.montezuma2.idreamsky;

public class Map extends GameScreen {
	
	public static final int WND_NEWMODE = 0;
	public static final int WND_CONTINUE = 2;
	public static final int WND_DEPENDENCE = 5;
	
	private static final int WND_HINT = 6;
	private static final int WND_SEND_RESULT = 7;
	private static final int WND_VIP_REG = 8;
	private static final int WND_ERR_YCR = 9;
	private static final int WND_XOTITE_SINX = 10;
	private static final int WND_SYNC = 11;
	
	/**
	 * Index of the level last started, or of the one whose result validate just recorded.
	 */
	public int currentLevel;
	/**
	 * Highest unlocked level index; a cell num is playable when num <= level. The puzzle path caps
	 * it at 40.
	 */
	public int level;
	/**
	 * Page of 40 levels shown, 0..2; a cell index i on the page maps to the global level tab * 40
	 * + i.
	 */
	private int tab;
	/**
	 * Pending cell index set by input and consumed in process; -1 means nothing is pending.
	 */
	private int toGame;
	
	/**
	 * One slot per quest level, 3 tabs of 40. The value is -1 if unplayed, else the best endGame
	 * result 0..2, where lower is better.
	 */
	public int[] levelTime = new int[120];
	/**
	 * One slot per bonus row: -1 until that bonus level is finished, then 0.
	 */
	public int[] bonusLevelTime = new int[5];
	
	/**
	 * Serialized state of an unfinished match, read from the save; continueGame rebuilds a Match3
	 * from it.
	 */
	private byte[] match3Data;
	private byte[] bonusLevelData;
	
	/**
	 * Scratch argument for Awards.checkAward; this class only fills slot 0.
	 */
	private int[] awardParam = new int[10];
	
	private int buildingID;
	private int buildingLevel;
	private boolean forceContinue;
	
	/**
	 * -1 when idle; otherwise the step of the score-sending sequence run in process.
	 */
	private int synchronizeStep = -1;
	private int kudaPosleGdite = 0;
	private static int nError;
	
	/**
	 * Tick counter advanced in process; drives the cursor blink and the arrow sway.
	 */
	private int frame;
	private int frameDiv = 1;

	/**
	 * Rects as {left, top, right, bottom}, built once in loadData and used for both drawing and
	 * hit tests.
	 */
	private int[][] mask;
	private int[][] row;
	
	private int cursorPos;
	/**
	 * Centre point per cursor stop; null marks a stop the cursor must skip.
	 */
	private int[][] cursorPoints;
	
	private int mode;
	
	private int currentLesson = -1;
	
	private boolean hideCursor;

	private int rowX, rowH;
	
	public Match3 match3;
	private BonusLevel bonusLevel;

	/**
	 * Fresh map with no results: every levelTime and bonusLevelTime slot starts at -1. Mode 2
	 * starts at level 7, so the whole first row of eight is open.
	 */
	public Map(int mode_) {
		mode = mode_;
		if (mode == 2) {
			level = 7;
		}
		
		toGame = -1;
		tab = 0;
		
		for (int i = 0, l = levelTime.length; i < l; ++i) {
			levelTime[i] = -1;
		}
		for (int i = 0, l = bonusLevelTime.length; i < l; ++i) {
			bonusLevelTime[i] = -1;
		}
	}
	
	/**
	 * Reads fields in exactly the order getData writes them; changing one side without the other
	 * corrupts every save.
	 */
	public Map(byte[] data) {
		toGame = -1;
		
		DataBuffer db = new DataBuffer(data);
		
		mode = db.read();
		level = db.read();
		
		levelTime = db.readIntArray();
		bonusLevelTime = db.readIntArray();
		
		match3Data = db.readArray();
		bonusLevelData = db.readArray();
	}
	
	public byte[] getData() {
		DataBuffer db = new DataBuffer(8196);
		
		db.write((byte)mode);
		db.write((byte)level);
		db.write(levelTime);
		db.write(bonusLevelTime);
		
		// A null array is written when no match is in progress, so the constructor's readArray
		// slot stays aligned.
		byte[] tmp = null;
		if (match3 != null) {
			tmp = match3.getData();
		}
		db.write(tmp);
		
		tmp = null;
		// Bonus level state is saved only in mode 0; in other modes a null is written in its
		// place.
		if ((mode == 0) && (bonusLevel != null)) {
			tmp = bonusLevel.getData();
		}
		db.write(tmp);
		
		return db.getData();
	}
	
	@Override
	public void init() {
		if (Game.isCheatMode) {
			if (mode == 0) {
				level = 120;
			} else if (mode == 2) {
				level = 40;
			}
		}
		
		tab = 0;
		// Picks the page holding the frontier level. Example: level 45 gives tab 1, unless bonus
		// levels are enabled and the last bonus slot (4) is still -1, in which case it stays on
		// tab 0.
		if (mode == 0) {
			if (level >= 80) {
				tab = 2;
			} else if (level >= 40) {
				if (!Game.isBonusEnable || bonusLevelTime[4] >= 0) {
					tab = 1;
				}
			}
		}
		
		if (mode == 2) {
			// Puts the cursor on the first cell of the level's row. Example: level 15 gives (15 &
			// 0xF8) + 3 = 8 + 3 = 11.
			cursorPos = (level & 0xF8) + 3;
		}
		
		start();
	}
	
	private void updateCursorPoints() {
		// Gives 3 + 45 = 48 stops when the bonus column is shown, otherwise 3 + 40 = 43.
		int t = 3;
		if (Game.isBonusEnable && (tab == 0) && (Game.gameMode == Game.GM_QUEST)) {
			t += 8 * 5 + 5;
		} else {
			t += 21 + 19;
		}
		
		cursorPoints = new int[t][];
		// the first three points are the tab buttons, level cells start at 3
		for (int i = 0, ptr = 3; i < 40; ++i, ++ptr) {
			// The centre is left plus half the width; in Java, minus binds tighter than >>, so the
			// shift halves the difference.
			if (enabled(tab * 40 + i)) {
				cursorPoints[ptr] = new int[] { 
					mask[i][0] + (mask[i][2] - mask[i][0] >> 1),
					mask[i][1] + (mask[i][3] - mask[i][1] >> 1) 
				};
			}
		}
		
		int cnt = 0;
		// Bonus stops go to indexes 43..47, one per finished row. Example: level 17 gives 17 >> 3
		// = 2, so rows 0 and 1 get a bonus stop.
		if ((Game.gameMode == Game.GM_QUEST) && (tab == 0) && Game.isBonusEnable) {
			for (int i = 0; i < 5; ++i, ++cnt) {
				if ((level >> 3) > i) {
					cursorPoints[40 + cnt + 3] = new int[] {
							mask[40 + i][0] + (mask[40 + i][2] - mask[40 + i][0] >> 1),
							mask[40 + i][1] + (mask[40 + i][3] - mask[40 + i][1] >> 1) 
					};
				}
			}
		}
		
		if (Game.gameMode == Game.GM_QUEST) {
			for (int i = 0; i < 3; ++i) {
				// When GameData.var(41) is 1, only point 0 is added.
				if ((GameData.var(41) == 1) && (i > 0)) {
					break;
				}
				
				boolean add = true;
				
				// Tab 1 needs level 40 or, with bonus levels on, a finished last bonus; tab 2
				// needs level 80. These match the locks drawn in paintUI.
				if (i == 1) {
					if (Game.isBonusEnable) {
						if ((bonusLevelTime[4] < 0) && !Game.isCheatMode) {
							add = false;
						}
					} else if (level < 40) {
						add = false;
					}
				} else if ((i == 2) && (level < 80)) {
					add = false;
				}
				
				if (add) {
					// touch[2..4] are the three tab buttons, so stop i is the centre of tab button
					// i.
					cursorPoints[i] = new int[] {
							touch[i + 2][0] + (touch[i + 2][2] - touch[i + 2][0] >> 1), 
							touch[i + 2][1] + (touch[i + 2][3] - touch[i + 2][1] >> 1) 
					};
				}
			}
		}
		
		// Quest mode moves the cursor to the frontier level within its page. Example: level 85
		// gives 85 - 80 + 3 = 8.
		if (Game.gameMode == Game.GM_QUEST) {
			if (level >= 80) {
				cursorPos = level - 80 + 3;
			} else if (level >= 40) {
				cursorPos = level - 40 + 3;
			} else {
				cursorPos = level + 3;
			}
		}
		
		// Keeps the cursor within the 40 level cells, so it never starts on a bonus stop.
		if (cursorPos > 2 + 40) {
			cursorPos = 2 + 40;
		}
		
		// Step back to the nearest enabled level cell.
		while ((cursorPos > 3) && (cursorPoints[cursorPos] == null)) {
			--cursorPos;
		}
	}

	@Override
	public void validate() {
		if (match3 != null) {
			// endGame 0..2 is a finished level with its result; 3 drops the match; 4 means the
			// player returns to it. A negative value records nothing.
			int endGame = match3.endGame;
			if ((endGame >= 0) && (endGame < 3)) {
				currentLevel = match3.level;
				
				if (Game.gameMode == Game.GM_QUEST) {
					if (endGame == 0) {
						Game.greenMask++;
						// A first completion (slot still -1) checks one more award than a replay
						// that beats an earlier result.
						if (levelTime[currentLevel] < 0) {
							Awards.checkAward(11, null);
							Awards.checkAward(13, null);
							Awards.checkAward(28, null);
						} else if (levelTime[currentLevel] > 0) {
							Awards.checkAward(13, null);
							Awards.checkAward(28, null);
						}
					} else if (endGame == 1) {
						Game.yelloMask++;
						if ((levelTime[currentLevel] < 0) || (levelTime[currentLevel] > 1)) {
							Awards.checkAward(11, null);
						}
					} else {
						Game.blueMask++;
					}
					
					awardParam[0] = 1;
					Awards.checkAward(9, awardParam);
				}
				
				// keep the best result for the level
				if ((levelTime[currentLevel] < 0) || (endGame < levelTime[currentLevel])) {
					levelTime[currentLevel] = endGame;
				}
				
				if (Game.gameMode == Game.GM_QUEST) {
					Game.questScore += match3.score;
					Game.records.addRecord(Game.gameMode, Game.questScore);
		
					Town.gold += match3.gold;
					
					// Only finishing the frontier level unlocks the next one; replays of older
					// levels leave level unchanged.
					if (currentLevel == level) {
						++level;
						Game.questLevel = level;
						
						Game.town.openBuildings(level);
						
						if (!Game.isBonusEnable) {
							if (level == 8) {
								Game.player.gameMode = 1;
								showWindow(WND_NEWMODE);
							} else if (level == 16) {
								Game.player.gameMode = 2;
								showWindow(WND_NEWMODE);
							}
						}
						
						if (level == 40) {
							Awards.checkAward(26, null);
						}
						
						if (level == 120) {
							Awards.checkAward(27, null);
						}
						
						// Follows the player to the page of the new frontier, with the same bonus
						// rule as init.
						if (level >= 80) {
							tab = 2;
						} else if (level >= 40) {
							if (!Game.isBonusEnable || bonusLevelTime[4] >= 0) {
								tab = 1;
							}
						} else {
							tab = 0;
						}
					}
					
					// The score popup only appears when there is a score and
					// StringManager.iYourCraft is positive. The %ss% marker in the text, if
					// present, is replaced by the score.
					if ((Game.questScore > 0) && (StringManager.iYourCraft > 0)) {
						String txt = StringManager.getProperty("T515");
						String find = "%ss%";
						int pos = txt.indexOf(find);
						if (pos != -1) {
							txt = txt.substring(0, pos) + Game.questScore + txt.substring(pos + find.length());								 
						}						
						
						Window wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T7"),
								txt, new int[] {14, 15}, WND_SEND_RESULT);
			        	GameView.showModal(wnd);
					}
				} else if (Game.gameMode == Game.GM_PUZZLE) {
					// cnt counts played levels on the first 40 and min counts those with the best
					// result 0; min is passed to award 22.
					int cnt = 0;
					int min = 0;
					for (int i = 0; i < 40; ++i) {
						if (levelTime[i] >= 0) {
							++cnt;
						}
						if (levelTime[i] == 0) {
							++min;
						}
					}
					
					Game.puzzleLevel = cnt;
					
					Game.puzzleScore += match3.score;
					Game.records.addRecord(Game.gameMode, Game.puzzleScore);
					
					int oldLevel = level;
					if (Game.isCheatMode) {
						level = 40;
					} else {
						// Unlocks through the end of the row after the played count. Example: cnt
						// 10 gives (10 & 0xF8) + 7 = 15, and cnt 0 gives 7.
						level = (cnt & 0xF8) + 8 - 1;
					}
					if (level > 40) {
						level = 40;
					}
					
					// Moves the cursor only when a new row opens, so a replay does not move it.
					if (level > oldLevel) {
						cursorPos = (level & 0xF8) + 3;
					}
					
					Awards.checkAward(20, null);
					
					awardParam[0] = min;
					Awards.checkAward(22, awardParam);
					
					if ((Game.puzzleScore > 0) && (StringManager.iYourCraft > 0)) {
						String txt = StringManager.getProperty("T515");
						String find = "%ss%";
						int pos = txt.indexOf(find);
						if (pos != -1) {
							txt = txt.substring(0, pos) + Game.puzzleScore + txt.substring(pos + find.length());
						}						
						
						Window wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T7"),
								txt, new int[] {14, 15}, WND_SEND_RESULT);
			        	GameView.showModal(wnd);
					}
				}
				
				// Drops the finished match and its saved state before saving, so the continue
				// prompt is not offered for it.
				match3 = null;
				match3Data = null;
				
				Game.saveGame();
			} else if (endGame == 3) {
				match3 = null;
				match3Data = null;
				
				Game.saveGame();
			} else if (endGame == 4) {
				// Makes the map skip its own setup and hand control straight back to the match;
				// process clears the flag on the next tick.
				forceContinue = true;
			}
		} else if (bonusLevel != null) {
			int endGame = bonusLevel.endGame;
			if (endGame >= 0) {
				// map the bonus level number to its slot in bonusLevelTime
				int l = bonusLevel.level;
				// Inverse of the mapping in newGame. Example: bonus cell 1 starts BonusLevel 2,
				// which this switch turns back into slot 1, so slot numbers equal the bonus cell
				// rows.
				switch (l) {
					case 0: l = 4; break;
					case 1: l = 3; break;
					case 2: l = 1; break;
					case 3: l = 2; break;
					case 4: l = 0; break;
				}
				
				// The first completion of slot 0 or 1 switches Game.player.gameMode and announces
				// it, unless cheat mode is on.
				if (!Game.isCheatMode) {
					if ((l == 0) && (bonusLevelTime[0] < 0)) {
						Game.player.gameMode = 1;
						showWindow(WND_NEWMODE);
					} else if ((l == 1) && (bonusLevelTime[1] < 0)) {
						Game.player.gameMode = 2;
						showWindow(WND_NEWMODE);
					}
				}
				
				// Finishing slot 4 for the first time unlocks tab 1 and moves the map there.
				if ((l == 4) && (bonusLevelTime[4] < 0)) {
					tab = 1;
				}
				
				bonusLevelTime[l] = 0;
				
				awardParam[0] = bonusLevel.gameTime;
				Awards.checkAward(10, awardParam);
				
				bonusLevel = null;
				bonusLevelData = null;
				
				Game.saveGame();
			}
		}
		
		// When resuming, no map data is loaded and the game returns directly to the level.
		if (forceContinue) {
			continueGame();
		} else {
			loadData();
			
			updateCursorPoints();
			
			// A stored or serialized unfinished game is offered for resume through the continue
			// window.
			if ((match3 != null) || (match3Data != null))  {
				showWindow(WND_CONTINUE);
			} else if ((bonusLevel != null) || (bonusLevelData != null)) {
				showWindow(WND_CONTINUE);
			}
			
			Game.playMusic(Game.MUSIC_MAP);
		}
	}
	
	private void loadData() {
		Loader.init("/b.l", 3);
		
		// The rects are built only once per Map; later calls just reapply the frame styles.
		if (touch == null) {
			touch = Loader.getAnimationRect(0, Game.stageTouch);
			// Moves button 0 to the bottom-right corner, keeping its size; button 1 is then pinned
			// to the bottom-left.
			touch[0][0] = Width - (touch[0][2] - touch[0][0]);
			touch[0][2] = Width;
			touch[0][1] = Height - (touch[0][3] - touch[0][1]);
			touch[0][3] = Height;
	
			touch[1][0] = 0;
			touch[1][1] = Height - (touch[1][3] - touch[1][1]);
			touch[1][3] = Height;
			if (GameData.STAGE == 10 && GameView.Height == 360 && mode == 2)
				GameUtil.correctRects(touch, 2, 0, Game.correctStageY - 10);
			else GameUtil.correctRects(touch, 2, 0, Game.correctStageY);
			
			row = Loader.getAnimationRect(1, 1);
			// Centres the row image: rowX = (Width - row width) / 2, since minus binds before >>.
			rowX = Width - row[0][2] >> 1;
			rowH = row[0][3];
			
			int[][] tmp;
			int col = 9;
			// With bonus levels in mode 0 the row layout has 9 columns, the ninth being the bonus
			// cell; otherwise 8.
			if (mode == 0 && Game.isBonusEnable) {
				tmp = Loader.getAnimationRect(1, 0);
			} else {
				col = 8;
				tmp = Loader.getAnimationRect(1, 2);
			}
			
			// 40 level cells followed by 5 bonus cells
			mask = new int[5 * 9][4];
			int n = 0;
			// Rows start just below the tab bar (bottom of touch[2]) and step down by rowH.
			for (int i = 0, ry = touch[2][3]; i < 5; ++i) {
				for (int j = 0; j < col; ++j) {
					int ptr = n;
					// Column 8 goes to the bonus part of mask, while other columns fill 0..39 in
					// order. Example: row 1 puts columns 0..7 at 8..15 and column 8 at 41.
					if (j == 8) {
						ptr = i + 40;
					} else {
						++n;
					}
					
					mask[ptr][0] = rowX + tmp[j][0];
					mask[ptr][1] = ry + tmp[j][1];
					mask[ptr][2] = rowX + tmp[j][2];
					mask[ptr][3] = ry + tmp[j][3];
				}
				
				ry += rowH;
			}
		}
		
		Loader.setFrameStyle(3);
		Loader.setFrameStyle(1, 7);
	}	
	
	@Override
	public void paintUI() {
		// Nothing is drawn while control is being handed back to a running game.
		if (!forceContinue) {
			if (GameData.var(108) == 1)
				Loader.drawImage(Game.backImg, 0, 0 ,0);
			Loader.drawAnimation(6, Game.stageTouch, 0, 0);
			
			if (Game.gameMode == Game.GM_QUEST) {
				Loader.drawAnimation(2, tab, touch[2][0], touch[2][1]);
				
				int ty = touch[5][1];
				// Frame 22 is drawn over tab buttons 1 and 2 while they are locked, using the same
				// rules as updateCursorPoints.
				if (GameData.var(41) == 0) {
					if (!Game.isCheatMode) {
						if (Game.isBonusEnable) {
							if (bonusLevelTime[4] < 0) {
								Loader.drawAnimation(2, 22, touch[3][0], touch[3][1]);
							}
						} else if (level < 40) {
							Loader.drawAnimation(2, 22, touch[3][0], touch[3][1]);
						}
						
						if (level < 80) {
							Loader.drawAnimation(2, 22, touch[4][0], touch[4][1]);
						}
					}
					
					// Labels use properties T106..T108, one per tab, centred on each button.
					for (int i = 0; i < 3; ++i) {
						int tx = touch[i + 2][0] + (touch[i + 2][2] - touch[i + 2][0] >> 1);
						Game.imgFnt[1].drawString(StringManager.getProperty("T" + (106 + i)), tx, ty, 1);
					}
				} else {
					int tx = touch[2][0] + (touch[2][2] - touch[2][0] >> 1);
					Game.imgFnt[1].drawString(StringManager.getProperty("T" + (106 + tab)), tx, ty, 1);
					
					int sx = 0;
					// Arrow sway: sx follows the sine table indexed by frame, scaled by
					// GameData.var(43) and divided by 1024. It moves only once there is a second
					// page.
					if ((Game.isTouch || cursorPos == 0) && (level >= 40)) {
						sx = GameData.var(43) * GameData.sin[frame % GameData.sin.length] / 1024;
					}
					
					boolean nadoL = false;
					boolean nadoR = false;
					
					// An arrow is shown only toward a page that exists and is unlocked.
					if (tab == 0) {
						if (level >= 40) {
							nadoR = true;						
						}
					} else if (tab == 1) {
						nadoL = true;
						if (level >= 80) {
							nadoR = true;									
						}
					} else if (tab == 2) {
						nadoL = true;						
					}
					
					if (nadoL) {
						Loader.drawAnimation(2, 23, touch[6][0] - sx, touch[6][1]);
					}
					
					if (nadoR) {
						Loader.drawAnimation(2, 24, touch[7][0] + sx, touch[7][1]);				
					}				
				}
			}
			
			// ofs turns row and column on the page into the global level index lev.
			int ofs = 0;
			if (tab == 1) {
				ofs = 40;
			} else if (tab == 2) {
				ofs = 80;
			}
			
			for (int i = 0, n = 0, lev = ofs, ry = touch[2][3]; i < 5; ++i) {
				int r;
				// Row background: lit when, on the bonus page, that row's bonus is done, or
				// otherwise when the whole row is behind the frontier. Example: level 20 on tab 0
				// lights rows 0 and 1.
				if (Game.isCheatMode) {
					r = 1;
				} else if ((tab == 0) && (mode == 0) && Game.isBonusEnable) {
					if (bonusLevelTime[i] >= 0) {
						r = 1;
					} else {
						r = 0;
					}
				} else if (((level - ofs) / 8) > i) {
					r = 1;
				} else {
					r = 0;
				}
				Loader.drawAnimation(2, 3 + r, rowX, ry);			
				Loader.drawAnimation(2, 5 + i, rowX, ry);
				
				for (int j = 0; j < 8; ++j, ++n, ++lev) {
					if (enabled(lev)) {
						int t = levelTime[lev];
						// Unplayed cells draw frame 11 and played ones 12 + result, so 12..14 for
						// results 0..2; locked cells draw frame 10.
						if (t < 0) {
							Loader.drawAnimation(2, 11, mask[n][0], mask[n][1]);
						} else {
							Loader.drawAnimation(2, 12 + t, mask[n][0], mask[n][1]);
						}
					} else {
						Loader.drawAnimation(2, 10, mask[n][0], mask[n][1]);
					}
					
					if ((tab > 0) && (j == 8) && (mode == 0)) {
						--lev;
					}
				}
				
				// A bonus cell is shown open once its row is passed, with frame 21 on top when it
				// is finished, and shown locked with frame 20 otherwise.
				if ((tab == 0) && (mode == 0) && Game.isBonusEnable) {
					if ((level >> 3) > i) {
						Loader.drawAnimation(2, 15 + i, rowX, ry);
						if (bonusLevelTime[i] >= 0) {
							Loader.drawAnimation(2, 21, rowX, ry);
						}
					} else {
						Loader.drawAnimation(2, 20, rowX, ry);
					}
				}
				
				ry += rowH;
			}
			
			if (!Game.isTouch && !hideCursor) {
				// With frameDiv 1, frame >> 1 >> 1 & 1 flips every 4 ticks, giving the cursor
				// blink.
				Loader.drawAnimation(8, frame >> frameDiv >> 1 & 1, cursorPoints[cursorPos][0], cursorPoints[cursorPos][1]);
			}
			
			if (mode == 0) {
				// The town button exists only in mode 0; each button draws its pressed frame while
				// selected.
				Loader.drawAnimation(5, selected == 1 ? 1 : 0, touch[1][0], touch[1][1]);
			}
			Loader.drawAnimation(4, selected == 0 ? 1 : 0, touch[0][0], touch[0][1]);			
		}
	}
	
	/**
	 * num is a global level index, or 40..44 for the bonus cells of tab 0.
	 */
	private boolean enabled(int num) {
		boolean v = true;
		
		if (tab == 0) {
			if (num >= 40) { // bonus levels
				// Bonus cell k opens once level reaches 8 * (k + 1). Example: num 41 needs level
				// 16.
				v = ((num - 40 + 1) << 3) <= level && Game.isBonusEnable;
			} else {
				if (num > level) {
					v = false;
				} else if (((num == 8) || (num == 16) || (num == 24) || (num == 32))
						&& (mode == 0) && !Game.isCheatMode && Game.isBonusEnable
						&& (bonusLevelTime[(num >> 3) - 1] < 0)) {
					v = false;
				}
			}
		} else {
			if (num > level) {
				v = false;
			}			
		}
		return v;
	}
	
	private void selectTab(int tabN) {
		// Tab 0 is always accepted; a locked tab leaves tab unchanged.
		if (tabN == 0) {tab = tabN;}

		if (tabN == 1) {
			if ((level >= 40) && ((bonusLevelTime[4] >= 0) || Game.isCheatMode || !Game.isBonusEnable))
				tab = tabN;
		} else if (tabN == 2) {
			if (level >= 80) tab = tabN;
		}
		
		// Only keypad play needs the stops rebuilt; the cursor goes to the tab button (var 41 is
		// 1) or the first cell.
		if (!Game.isTouch) {
			updateCursorPoints();
			
			if (GameData.var(41) == 1) {
				cursorPos = 0;
			} else {
				cursorPos = 3;
			}
		}
	}
	
	@Override
	public void process() {
		if (AppCtrl.layout_mumayi.isShown()) {
			AppCtrl.handler.sendEmptyMessage(2);
		}
		
		// Step 0 shows the sync window and step 1 only increments. The network action runs at step
		// 2 or later, so the window is on screen for at least one tick before it.
		if (synchronizeStep >= 0) {
			Window.animate = false;
			
			if (synchronizeStep == 0) {
				
				if (!GameView.netWND(WND_SYNC)) {
					showWindow(WND_SYNC);
				}					
				
				synchronizeStep++;

			} else if (synchronizeStep >= 2) {

				synchronizeStep  = -1;
	            // Window animation comes back only when GameData.var(78) is 1.
	            Window.animate = GameData.var(78) == 1;

				if (kudaPosleGdite == 1) {
					Game.neNadoVMenu = true;
					int score_ = 0;
					if (Game.gameMode == Game.GM_QUEST) {
						score_ = Game.questScore;						
					} else if (Game.gameMode == Game.GM_PUZZLE) {
						score_ = Game.puzzleScore;						
					} else if (Game.gameMode == Game.GM_ENDLESS) {
						score_ = Game.endlessScore;
					}
					// The code from Game.proEr14 picks the message text "er" + code for the result
					// window.
					nError = YourCraft.sendScores(Game.gameMode, score_);
					nError = Game.proEr14(nError);
					Window wnd_ = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T502"),
							StringManager.getProperty("er" + nError), new int[] {104}, WND_ERR_YCR);
		        	
					GameView.closeModal();
					GameView.showModal(wnd_);						
					Game.neNadoVMenu = false;

				} else if (kudaPosleGdite == 2) {
					Game.neNadoVMenu = true;
					nError = YourCraft.registr();
					nError = Game.proEr14(nError);
					// 9191 leads to another sync pass that sends scores (3). A 0 starts another
					// pass with action 5, and other codes show an error.
					if (nError !=9191) {
						if (nError == 0) {
							synchronizeStep  = 0;
							kudaPosleGdite = 5;
						} else {
							Window wnd_ = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T502"),
									StringManager.getProperty("er" + nError), new int[] {104}, WND_ERR_YCR);
				        	
							GameView.closeModal();
							GameView.showModal(wnd_);						
							Game.neNadoVMenu = false;
						}
					} else {
						synchronizeStep  = 0;
						kudaPosleGdite = 3; 
					}

				} else if (kudaPosleGdite == 3) {
					Game.neNadoVMenu = true;
					int score_ = 0;
					if (Game.gameMode == Game.GM_QUEST) {
						score_ = Game.questScore;						
					} else if (Game.gameMode == Game.GM_PUZZLE) {
						score_ = Game.puzzleScore;						
					} else if (Game.gameMode == Game.GM_ENDLESS) {
						score_ = Game.endlessScore;
					}
					nError = YourCraft.sendScores(Game.gameMode, score_);
					nError = Game.proEr14(nError);
					Window wnd_ = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T502"),
							StringManager.getProperty("er" + nError), new int[] {104}, WND_ERR_YCR);
		        	
					GameView.closeModal();
					GameView.showModal(wnd_);						
					Game.neNadoVMenu = false;
				}else if (kudaPosleGdite == 4) {
					Game.neNadoVMenu = true;
					nError = YourCraft.sinProc(true);
					nError = Game.proEr14(nError);
					Window wnd_ = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T502"),
							StringManager.getProperty("er" + nError), new int[] {104}, WND_ERR_YCR);
		        	
					GameView.closeModal();
					GameView.showModal(wnd_);						
					Game.neNadoVMenu = false;
				} else if (kudaPosleGdite == 5) {
					Game.neNadoVMenu = true;
					int score_ = 0;
					if (Game.gameMode == Game.GM_QUEST) {
						score_ = Game.questScore;						
					} else if (Game.gameMode == Game.GM_PUZZLE) {
						score_ = Game.puzzleScore;						
					} else if (Game.gameMode == Game.GM_ENDLESS) {
						score_ = Game.endlessScore;
					}
					nError = YourCraft.sendScores(Game.gameMode, score_);
					nError = Game.proEr14(nError);
					Window wnd_ = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T502"),
							StringManager.getProperty("er" + nError), new int[] {104}, WND_ERR_YCR);
		        	
					GameView.closeModal();
					GameView.showModal(wnd_);						
					Game.neNadoVMenu = false;
				}

			}else {
				synchronizeStep++;
			}
		} else {
			
			if (forceContinue) {
				forceContinue = false;
			} else {
				// Mode 0 cell numbers are page-relative: tab 0 uses enabled and the building
				// check, and other tabs add tab * 40. Mode 2 uses the raw index.
				if (toGame >= 0) {
					if (mode == 0) {
						if (tab == 0) {
							if (enabled(toGame)) {
								if (toGame >= 40) {
									newGame(toGame);												
								} else {
									// Columns 12 and 13 of the level table give a required
									// building and its level; a negative ID means there is no
									// requirement.
									buildingID = Levels.levels[toGame][12];
									buildingLevel = Levels.levels[toGame][13];
									if (buildingID >= 0) {
										if (Game.town.getItemLevel(buildingID) >= buildingLevel) {
											newGame(toGame);
										} else {
											showWindow(WND_DEPENDENCE);
										}
									} else {
										newGame(toGame);
									}
								}
							}
						} else {
							if ((toGame + (tab * 40)) <= level) {
								toGame += (tab * 40);
								newGame(toGame);
							}
						}
					} else if (mode == 2) {
						if (toGame <= level) {
							newGame(toGame);
						}
					}

					// The choice is consumed even if the level was refused, so it is not retried
					// every tick.
					toGame = -1;
				}

				released = -1;

				++frame;
			}
		}
	}

	/**
	 * The parameter shadows the field level, so the changes below never touch the unlocked level.
	 */
	private void newGame(int level) {
		currentLevel = level;
		match3 = null;
		bonusLevel = null;

		System.gc();

		GameScreen screen;
		if (tab == 0) {
			if (level < 40) {
				screen = new Match3(Game.town, currentLevel);
				match3 = (Match3) screen;
			} else {
				// Maps bonus cell k to its BonusLevel number. Example: cell 3 (level 43) gives 3,
				// which becomes BonusLevel 1.
				level -= 40;
				switch (level) {
					case 0: level = 4; break;
					case 1: level = 2; break;
					case 2: level = 3; break;
					case 3: level = 1; break;
					case 4: level = 0; break;
				}
				screen = new BonusLevel(level);
				bonusLevel = (BonusLevel) screen;
			}
		} else {
			screen = new Match3(Game.town, currentLevel);
			match3 = (Match3) screen;
		}

		GameView.setCurrent(screen);		
	}

	/**
	 * Prefers a live object over saved bytes, and the match over the bonus level.
	 */
	private void continueGame() {		
		if (match3 != null) {
			GameView.setCurrent(match3);
		} else if (match3Data != null) {
			match3 = new Match3(Game.town, match3Data);
			GameView.setCurrent(match3);
		} else if (bonusLevel != null) {
			GameView.setCurrent(bonusLevel);
		} else if (bonusLevelData != null) {
			bonusLevel = new BonusLevel(bonusLevelData);
			GameView.setCurrent(bonusLevel);
		}
	}
	
	/**
	 * Drops every unfinished game and saves at once, so it cannot be resumed later.
	 */
	private void killGame() {		
		match3 = null;
		match3Data = null;
		bonusLevel = null;
		bonusLevelData = null;
		
		Game.saveGame();
	}
	
	@Override
	public void keyPressed(int keyCode) {
		// Key 8 returns to town (mode 0 only), key 6 opens the main menu and key 4 activates the
		// cursor stop. Keys 0..3 move the cursor.
		int key = Gamelet.gameView.convertKey(keyCode);
		if (key == 8) {
			if (mode == 0) {
				Game.vibrate();
				GameView.setCurrent(Game.town);
			}
		} else if (key == 6) {
			   Game.vibrate();
	            
			Game.menu.numMenu = MainMenu.MENU_MAIN;
			GameView.setCurrent(Game.menu);			
		} else if (key == 4) {
			Game.vibrate();
			
			// Points 0..2 are tab buttons, unless GameData.var(41) is 1. From point 3 on, they are level
			// cells.
			if ((cursorPos < 3) && (GameData.var(41) != 1)) {
				selectTab(cursorPos);
			} else {
				// Stops from 3 on become a page-relative cell, or 40..44 for a bonus stop; process
				// checks and starts it.
				toGame = cursorPos - 3;
			}
		} else if ((key == 1) || (key == 0) 
				|| (key == 2) || (key == 3)) {
			// With var 41 at 1, stop 0 is a single page switcher: keys 1 and 0 change the page and
			// key 3 leaves it for the grid.
			if (GameData.var(41) == 1) {
				if (cursorPos == 0) {
					if ((key == 1) && (tab > 0)) {
						selectTab(tab - 1);
					} else if ((key == 0) && (tab < 2)) {
						selectTab(tab + 1);
					} else if (key == 3) {
						cursorPos = GameUtil.getNearPoint(cursorPos, key, cursorPoints, new int[] {1, 1, 1, 1});
						if (cursorPos == 0) {
							// If no stop lies in direction 3, it tries direction 1 so the cursor
							// still leaves stop 0.
							cursorPos = GameUtil.getNearPoint(cursorPos, 1, cursorPoints, new int[] {1, 1, 1, 1});
						}
					}
				} else if ((cursorPos > 2) && (cursorPos < 11)
						&& (key == 2)) {
					if (Game.gameMode == Game.GM_QUEST) {
						cursorPos = 0;
					}
				} else {
					cursorPos = GameUtil.getNearPoint(cursorPos, key, cursorPoints, new int[] {1, 1, 1, 1});
				}
			} else {
				// On stage 6 the three tab stops are moved through by hand: key 0 goes right only
				// to unlocked tabs, key 1 goes left, and key 3 enters the grid.
				if (GameData.STAGE == 6) {
					if (cursorPos <= 2) {
						if (key == 3) {
							cursorPos = 3;
						} else if (key == 0) {
							if (cursorPos == 0){
								if (level >= 40)
									cursorPos = 1;
							} else if (cursorPos == 1) {
								if (level >= 80)
									cursorPos = 2;
							}
						} else if (key == 1) {
							if (cursorPos > 0)
								cursorPos = cursorPos - 1;
						}
					} else if ((cursorPos > 2) && (cursorPos <= 10)
							&& (key == 2)) {
						// From the first row, key 2 lands on the current tab's button.
						cursorPos = tab;
					} else {
						cursorPos = GameUtil.getNearPoint(cursorPos, key, cursorPoints, new int[] {1, 1, 1, 1});
					}
				}else {
					cursorPos = GameUtil.getNearPoint(cursorPos, key, cursorPoints, new int[] {1, 1, 1, 1});
				}
			}
		}
	}
	
	@Override
	public void pointerPressed(int x, int y) {
		// Level cells are tested before buttons; bonus cells only count on tab 0.
		toGame = Loader.downTouch(mask, x, y);		
		if ((tab > 0) && (toGame >= 40)) {
			toGame = -1;
		}
		
		if (toGame < 0) {
			selected = Loader.downTouch(touch, x, y);
		}
		
		if (selected >= 0) {
			Game.vibrate();
			
			Game.playSound(Game.SOUND_CLICK);
		}
		
		// With var 41 at 0, touch 5 counts as tab 0, and buttons 2..4 change the tab right away.
		// This also clears selected, so pointerReleased does nothing for them.
		if (GameData.var(41) == 0) {
			if (selected == 5) {
				selected = 2;
			}
			if ((selected > 1) && (Game.gameMode == Game.GM_QUEST)) {
				int t = selected - 2; 
				selected = -1;
				selectTab(t);
			}
		} else if (selected == 6 && GameData.var(41) == 1) {
			selectTab(tab - 1);
		} else if (selected == 7 && GameData.var(41) == 1) {
			selectTab(tab + 1);
		}
	}
	
	@Override
	public void pointerReleased(int x, int y) {
		// The action runs only when press and release hit the same rect, so dragging off a button
		// cancels it.
		released = Loader.downTouch(touch, x, y);
		if (released != selected) {
			released = -1;
		}
		
		if (released == 0) {
			Game.pauseGame();
		} else if ((released == 1) && (mode == 0)) {
			GameView.setCurrent(Game.town);
		}
		
		selected = -1;
	}
	
	private void showWindow(int n) {
		// The cursor stays hidden until modalResult runs for the window.
		hideCursor = true;
		
		if (n == WND_NEWMODE) {
			Window wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T102"),
					StringManager.getProperty("T103"), new int[] {104}, WND_NEWMODE);
        	GameView.showModal(wnd);
		} else if (n == WND_CONTINUE) {
			Window wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T112"),
					StringManager.getProperty("T113"), new int[] {14, 15}, WND_CONTINUE);
        	GameView.showModal(wnd);
		} else if (n == WND_DEPENDENCE) {
			Window wnd = new DependenceWnd(this, GameData.var(52), GameData.var(53), buildingID, buildingLevel, 1, WND_DEPENDENCE);
        	GameView.showModal(wnd);
		} else if (n == WND_SYNC) {
			// The sync window has no buttons and is shown on top rather than as a modal.
			GameView.show(new Window(this, GameData.var(101), Height >> 2, 
					StringManager.getProperty("T502"), StringManager.getProperty("T314"), 0, WND_SYNC), GameView.WM_STAY_ON_TOP);
		}
	}
	
	@Override
	public void modalResult(Window wnd, int mr) {
		// Clears a cell choice made while the window was open, so closing it does not start a
		// level.
		toGame = -1;
		hideCursor = false;
		
		int id = wnd.ID;
		GameView.closeModal();
		
		if (id == WND_CONTINUE) {
			// mr 0 is the first button (ids 14 or 104); for the continue prompt it resumes, and
			// any other answer discards the saved game.
			if (mr == 0) {
				continueGame();
			} else {
				killGame();
			}
		} else if (id == WND_DEPENDENCE) {
			// The lesson for dependencies (lesson 10) appears only while it is unseen and the
			// quest level is below 18; otherwise mode 0 returns to town.
			if ((Game.lessons[10] == 0) && (Game.questLevel < 18)) {
				showLesson(10);
			} else {
				if (mode == 0) {
					GameView.setCurrent(Game.town);
				}
			}			
		} else if (id == WND_HINT) {
			Game.lessons[currentLesson] = 1;
			currentLesson = -1;		
		} else if (id == WND_SEND_RESULT) {
			
			if (mr == 0) {
				// Registered players go straight to sending scores; others are first asked to
				// register.
				if (Game.player.isReg) {
					synchronizeStep  = 0;
					kudaPosleGdite = 1;
				} else {
					Window wnd_ = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T502"),
							StringManager.getProperty("T514"), new int[] {14, 15}, WND_VIP_REG);
	
					GameView.showModal(wnd_);

				}
			}
		} else if (id == WND_VIP_REG) {
			
			// mr 0 registers before sending (2); mr 1 sends without registering (3).
			if (mr == 0) {
				synchronizeStep  = 0;
				kudaPosleGdite = 2;
			} else if (mr == 1) {
				synchronizeStep  = 0;
				kudaPosleGdite = 3;
			}
			
		} else if (id == WND_ERR_YCR) {
			
			if (mr == 0) {
				// For a registered player, code 202 offers a sync pass that runs YourCraft.sinProc
				// (action 4).
				if (Game.player.isReg && (nError == 202)) {
					Window wnd_ = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T502"),
							StringManager.getProperty("T522"), new int[] {14, 15}, WND_XOTITE_SINX);
		
					GameView.showModal(wnd_);
				}						
			}	
			
		} else if (id == WND_XOTITE_SINX) {
			
			if (mr == 0) {
				synchronizeStep  = 0;
				kudaPosleGdite = 4;
			}
			
		}
	}
	
	private void showLesson(int num) {
		// Skipped while the game is paused; the hint points at the centre of button 1.
		if (!Game.paused) {
			currentLesson = num;
			
			if ((num == 10) && (Game.lessons[10] == 0)) {
				int lx = touch[1][0] + (touch[1][2] - touch[1][0]) / 2;
				int ly = touch[1][1] + (touch[1][3] - touch[1][1]) / 2;
				
				Window wnd = new HintWnd(this, lx, ly,
						GameData.var(95), GameData.var(96), Game.lessonsText[num], 9, Map.WND_HINT);
	        	GameView.showModal(wnd);
			}
		}
	}
	
	@Override
	public void otmenaHint(){
		
		// Closes the lesson without marking it seen, so it can appear again.
		currentLesson = -1;
	}
}
