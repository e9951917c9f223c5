/*
 * Holds three ten-entry high-score tables in static parallel arrays, saves them to bytes and loads
 * them back, and runs the screen that shows them. Each table is kept sorted by descending score,
 * and addRecord inserts or moves the current player's entry within that order. The screen draws
 * the table for the current tab, or the YourCraft online scores once a fetch has succeeded. Key 8
 * or touch region 1 starts that fetch, and process carries it out over several frames. paintUI
 * relies on the layout that validate computes.
 */
package com.dorredex.montezuma2.idreamsky;

public class Records extends GameScreen
{
	/**
	 * Entries per table; the first array dimension of size 3 picks the table (tab or game mode).
	 */
	public static final int	RECORDS	= 10;

	/**
	 * When true, paintUI draws the YourCraft scores instead of the local table; it is set only
	 * after a successful fetch in process and cleared by any tab change or by leaving the screen.
	 */
	private static boolean	etoOnline	= false;
	private static int		nError;

	/**
	 * Parallel arrays indexed [table][rank], where rank 0 holds the highest score and ID -1 marks
	 * a slot reset by clearRecords; every constructor overwrites these shared statics.
	 */
	public static String[][] recordsName	= new String[3][RECORDS];
	public static int[][] recordsScore	= new int[3][RECORDS];
	public static int[][] recordsID	= new int[3][RECORDS];

	/**
	 * Layout rects from animation 1, frames 9 and 10; rowX centres the row strip and curH is the
	 * height of the taller highlighted row.
	 */
	private int[][] header;
	private int[][] row;
	private int rowX;
	private int rowH;
	private int curH;

	private int rows;

	/**
	 * Sync state: -1 idle, 0 shows the sync window, 1 lets one more frame pass, and 2 or more
	 * performs the request.
	 */
	private int synchronizeStep = -1;
	private static final int	WND_SYNC		= 0;
	private static final int	WND_ERR_YCR		= 1;

	private int tab;
	/**
	 * Counts process calls; paintUI uses it to step through the sine table that animates the
	 * arrows.
	 */
	private int frame;
	private int frameDiv = 1;

	public Records()
	{
		// clearRecords only resets the current tab, so tab is pointed at each table in turn.
		for (int i = 0; i < 3; i++)
		{
			tab = i;
			clearRecords();
		}
		tab = 0;
	}

	public Records(byte[] data)
	{
		tab = 0;
		// Reads name, score and ID for each of the 30 entries, in the same order getData writes
		// them.
		DataBuffer db = new DataBuffer(data);
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < RECORDS; j++)
			{
				recordsName[i][j] = db.readString();
				recordsScore[i][j] = db.readInt();
				recordsID[i][j] = db.readInt();
			}
	}

	// Old save format: each record also holds two extra values that are read and discarded
	public Records(byte[] data, boolean old)
	{
		selected = -1;
		tab = 0;
		// Only absorbs the two extra values; the second read overwrites the first, and the score
		// read sits between them.
		int[][] recordsDay = new int[3][RECORDS];
		DataBuffer db = new DataBuffer(data);
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < RECORDS; j++)
			{
				recordsName[i][j] = db.readString();
				recordsDay[i][j] = db.readInt();
				recordsScore[i][j] = db.readInt();
				recordsDay[i][j] = db.readInt();
				recordsID[i][j] = db.readInt();
			}
	}

	public byte[] getData()
	{
		// Writes the entries in the order the byte[] constructor reads them back.
		DataBuffer db = new DataBuffer(1064);
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < RECORDS; j++)
			{
				db.write(recordsName[i][j]);
				db.write(recordsScore[i][j]);
				db.write(recordsID[i][j]);
			}
		return db.getData();
	}

	public void init()
	{
		start();
	}

	public void validate()
	{
		Loader.init("/d.l", 2);
		if (touch == null)
		{
			touch = Loader.getAnimationRect(0, Game.stageTouch);
			// Moves region 0 to the bottom-right corner while keeping its size, e.g. a rect 50
			// wide on a 320-wide screen ends up spanning x 270..320; region 1 gets the bottom-left
			// corner the same way.
			touch[0][0] = Width - (touch[0][2] - touch[0][0]);
			touch[0][2] = Width;
			touch[0][1] = Height - (touch[0][3] - touch[0][1]);
			touch[0][3] = Height;
			touch[1][0] = 0;
			touch[1][1] = Height - (touch[1][3] - touch[1][1]);
			touch[1][3] = Height;
			GameUtil.correctRects(touch, 2, 0, Game.correctStageY);

			header = Loader.getAnimationRect(1, 9);
			row = Loader.getAnimationRect(1, 10);
			// The subtraction binds before the shift, so this is (Width - rowWidth) / 2, e.g. (320
			// - 300) >> 1 = 10.
			rowX = Width - row[0][2] >> 1;
			rowH = row[0][3];

			int[][] tmp = Loader.getAnimationRect(1, 12);
			curH = tmp[0][3];

			rows = GameData.var(4);
			// Caps the configured row count so indexing stays within the ten-entry arrays.
			if (rows > RECORDS) rows = RECORDS;
		}
		tab = 0;
		Loader.setFrameStyle(3);
	}

	public void paintUI()
	{
		ImageFont[] imgFnt = Game.imgFnt;

		if (GameData.var(108) == 1) Loader.drawImage(Game.backImg, 0, 0, 0);
		Loader.drawAnimation(4, Game.stageTouch, 0, 0);
		Loader.drawAnimation(1, tab, touch[2][0], touch[2][1]);

		int tx, ty;
		ty = touch[5][1];
		// Setting 41 at 0 shows all three tab labels in regions 2..4; otherwise only the current
		// tab's label is shown, between two arrows.
		if (GameData.var(41) == 0)
		{
			for (int i = 0; i < 3; i++)
			{
				tx = touch[i + 2][0] + (touch[i + 2][2] - touch[i + 2][0] >> 1);
				imgFnt[1].drawString(StringManager.getProperty("T" + i), tx, ty, 1);
			}
		}
		else
		{
			tx = touch[2][0] + (touch[2][2] - touch[2][0] >> 1);
			imgFnt[1].drawString(StringManager.getProperty("T" + tab), tx, ty, 1);

			// The offset cycles with frame, and the two arrows move in opposite directions by it.
			int sx = GameData.var(43) * GameData.sin[frame % GameData.sin.length] / 1024;
			Loader.drawAnimation(1, 13, touch[6][0] - sx, touch[6][1]);
			Loader.drawAnimation(1, 14, touch[7][0] + sx, touch[7][1]);
		}

		int ry = touch[2][3];
		Loader.drawAnimation(1, 3, rowX, ry);
		Loader.drawAnimation(1, 6, rowX, ry);
		int hy = ry + (header[0][3] >> 1);
		imgFnt[1].drawString(StringManager.getProperty("T273"), rowX + header[1][0], hy, 2);

		if (GameData.STAGE == 2)
		{
			String temp = StringManager.getProperty("T275");
			tx = rowX + header[2][0];
			// Keep the header text inside the screen
			if (imgFnt[1].stringWidth(temp) > Width - tx - 5) tx = Width - 5 - imgFnt[1].stringWidth(temp);
			imgFnt[1].drawString(temp, tx, hy, 2);
		}
		else imgFnt[1].drawString(StringManager.getProperty("T275"), rowX + header[2][0], hy, 2);

		ry += header[0][3];
		hy = (rowH >> 1) + GameData.var(105);

		int f = GameData.var(42);

		int i, rows_;
		String s;
		// Width reserved for the rank number plus a gap; a second digit is added when ten rows can
		// show, since rank 10 has two digits.
		int space = imgFnt[5].stringWidth("0") + GameData.var(98);
		if (GameData.var(4) >= RECORDS) space += imgFnt[5].stringWidth("0");

		if (etoOnline)
		{
			// The search for the player's own online entry stays within both the visible rows and
			// the fetched count.
			if (rows < YourCraft.KOLVO_SCORES)
				rows_ = rows;
			else
				rows_ = YourCraft.KOLVO_SCORES;

			// The first flagged entry is skipped in the loop below and then drawn afterwards as a
			// highlighted row on top of the others.
			int temp = -1;
			for (int ii = 0; ii < rows_; ii++)
				if (YourCraft.ETOT[ii])
				{
					temp = ii;
					break;
				}

			// Online places can run to several digits, so six digit widths are reserved.
			int space_ = imgFnt[5].stringWidth("000000") + GameData.var(98);

			for (i = 0; i < rows; i++)
			{
				if (i == temp) {ry += rowH;  continue;}
				Loader.drawAnimation(1, 4, rowX, ry);
				if ( i + 1 == rows)
					Loader.drawAnimation(1, 8, rowX, ry);
				else
					Loader.drawAnimation(1, 7, rowX, ry);

				// Rows past the fetched count get only their background.
				if (i < YourCraft.KOLVO_SCORES)
				{
					s = "" + YourCraft.PLACE[i];
					imgFnt[5].drawString(s, rowX + row[1][0], ry + hy, 2);
					imgFnt[f].drawString(YourCraft.NAME[i], rowX + row[1][0] + space_, ry + hy, 2);
					imgFnt[f].drawString("" + YourCraft.SCORE[i], rowX + row[2][0], ry + hy, 2);
				}

				ry += rowH;
			}

			if (temp >= 0)
			{
				// Centres the taller highlight on its slot, e.g. rowH 20, curH 30 and index 2 give
				// top + 40 - 5.
				ry = touch[2][3] + header[0][3] + rowH * temp - (curH - rowH) / 2;
				hy = curH >> 1;

				Loader.drawAnimation(1, 5, rowX, ry);
				Loader.drawAnimation(1, 11, rowX, ry);

				s = "" + YourCraft.PLACE[temp];
				imgFnt[5].drawString(s, rowX + row[1][0], ry + hy, 2);
				if (temp > rows)
				{
					int placeWidth = imgFnt[5].stringWidth(s) + GameData.var(98);
				}

				imgFnt[f].drawString(YourCraft.NAME[temp], rowX + row[1][0] + space_, ry + hy, 2);
				imgFnt[f].drawString("" + YourCraft.SCORE[temp], rowX + row[2][0], ry + hy, 2);
			}

			Loader.drawAnimation(2, selected == 0 ? 1 : 0, touch[0][0], touch[0][1]);

			return;
		}

		// Rows whose ID matches the player are not drawn in the loop; the last such row is then
		// drawn highlighted. parseInt throws NumberFormatException if ID is not numeric.
		int n = Integer.parseInt(Game.player.ID);

		int nom = -1;

		for (i = 0; i < rows; i++)
		{
			if (recordsID[tab][i] != n)
			{
				Loader.drawAnimation(1, 4, rowX, ry);
				if ( i + 1 == rows)
					Loader.drawAnimation(1, 8, rowX, ry);
				else
					Loader.drawAnimation(1, 7, rowX, ry);

				s = Integer.toString(i + 1);
				imgFnt[5].drawString(s, rowX + row[1][0], ry + hy, 2);
				imgFnt[f].drawString(recordsName[tab][i], rowX + row[1][0] + space, ry + hy, 2);
				imgFnt[f].drawString(Integer.toString(recordsScore[tab][i]), rowX + row[2][0], ry + hy, 2);
			}
			else nom = i;
			ry += rowH;
		}

		if (nom >= 0)
		{
			ry = touch[2][3] + header[0][3] + rowH * nom - (curH - rowH) / 2;
			hy = curH >> 1;
			Loader.drawAnimation(1, 5, rowX, ry);
			Loader.drawAnimation(1, 11, rowX, ry);

			s = Integer.toString(nom + 1);
			imgFnt[5].drawString(s, rowX + row[1][0], ry + hy, 2);
			imgFnt[f].drawString(recordsName[tab][nom], rowX + row[1][0] + space, ry + hy, 2);
			imgFnt[f].drawString(Integer.toString(recordsScore[tab][nom]), rowX + row[2][0], ry + hy, 2);
		}

		// The sync button appears only when iYourCraft is positive, with a different animation
		// when it is 2.
		if (StringManager.iYourCraft > 0)
			Loader.drawAnimation(StringManager.iYourCraft == 2 ? 1005 : 5, (selected == 1) ? 1 : 0, touch[1][0], touch[1][1]);

		Loader.drawAnimation(2, selected == 0 ? 1 : 0, touch[0][0], touch[0][1]);
	}

	public void process()
	{
		frame++;
		if (synchronizeStep >= 0)
		{
			Window.animate = false;
			if (synchronizeStep == 0)
			{
				if (!GameView.netWND(WND_SYNC)) showWindow(WND_SYNC);
				synchronizeStep = synchronizeStep + 1;
			}
			else if (synchronizeStep >= 2)
			{
				synchronizeStep = -1;
				Window.animate = GameData.var(78) == 1;

				// Mode 2 opens a web page for the current tab instead of fetching scores in the
				// game.
				if (StringManager.iYourCraft == 2)
				{
					Game.neNadoVMenu = true;
					GameView.closeModal();
					toRecordi();
					Game.neNadoVMenu = false;
				}
				else
				{
					Game.neNadoVMenu = true;

					nError = YourCraft.getScores(tab);
					// After mapping by proEr14, 0 means success; any other code selects the
					// message string "er" + code.
					nError = Game.proEr14(nError);

					GameView.closeModal();
					if (nError == 0)
					{
						etoOnline = true;
					}
					else
					{
						Window wnd = new Window(this, Width >> 1, Height / 3, StringManager.getProperty("T502"),
												StringManager.getProperty("er" + nError), new int[]
												{
													104
												}, 1);
						GameView.showModal(wnd);
					}

					Game.neNadoVMenu = false;
				}
			}
			else
			{
				synchronizeStep = synchronizeStep + 1;
			}
		}
	}

	public void keyPressed(int keyCode)
	{
		int key = Gamelet.gameView.convertKey(keyCode);
		// Key 6 leaves the screen, 8 starts a sync, and 1 and 0 change tab; each tab change clears
		// etoOnline so the local table shows again.
		if (key == 6)
		{
			Game.vibrate();
			etoOnline = false;
			GameView.setCurrent(Game.menu);
		}
		else if (key == 8 && StringManager.iYourCraft > 0 && !etoOnline)
		{
			Game.vibrate();
			synchronizeStep = 0;
		}
		else if (key == 1)
		{
			Game.vibrate();
			etoOnline = false;
			prevTab();
		}
		else if (key == 0)
		{
			Game.vibrate();
			etoOnline = false;
			nextTab();
		}
	}

	private void prevTab()
	{
		// The tab index clamps to 0..2 with no wraparound.
		if (tab > 0) tab--;
	}

	private void nextTab()
	{
		if (tab < 2) tab++;
	}

	public void pointerPressed(int x, int y)
	{
		// Region 0 is back, 1 is sync, 2..4 are tabs, 5 is mapped to tab 0, and 6 and 7 are the
		// arrows.
		selected = Loader.downTouch(touch, x, y);
		if (selected == 1 && StringManager.iYourCraft <= 0) selected = -1;
		if (GameData.var(41) == 0)
		{
			if (selected == 5) selected = 2;
			if (selected > 1 && selected < 5)
			{
				etoOnline = false;
				tab = selected - 2;
			}
		}
		else if (selected == 6 && GameData.var(41) == 1)
		{
			etoOnline = false;
			prevTab();
		}
		else if (selected == 7 && GameData.var(41) == 1)
		{
			etoOnline = false;
			nextTab();
		}

		if (selected >= 0)
		{
			Game.vibrate();
			Game.playSound(Game.SOUND_CLICK);
		}
	}

	public void pointerReleased(int x, int y)
	{
		released = Loader.downTouch(touch, x, y);
		if (released == 1 && StringManager.iYourCraft <= 0) released = -1;
		// The action fires only when the release lands on the same region as the press.
		if (released !=  selected) released = -1;

		if (released == 0)
		{
			etoOnline = false;
			GameView.setCurrent(Game.menu);
		}
		else if (released == 1 && !etoOnline)
		{
			synchronizeStep = 0;
		}
		selected = -1;
	}

	public void addRecord(int gameMode, int score)
	{
		int i;
		int ptr = -1;
		Profile player = Game.player;
		int temp = Integer.parseInt(player.ID);

		// The player's existing entry is found by ID first, so each player keeps at most one slot
		// added here.
		for (i = 0; i < RECORDS; i++)
			if (recordsID[gameMode][i] == temp)
			{
				ptr = i;
				break;
			}

		if (ptr < 0)
		{
			// A new player goes into the first slot with a strictly lower score, and the last
			// entry is dropped; e.g. [500,300,300,0,...] with 300 inserts at index 3.
			for (i = 0; i < RECORDS; i++)
			{
				if (score > recordsScore[gameMode][i])
				{
					ptr = i;
					break;
				}
			}

			if (ptr >= 0)
			{
				for (i = RECORDS - 1; i > ptr; i--)
				{
					recordsName[gameMode][i] = recordsName[gameMode][i - 1];
					recordsScore[gameMode][i] = recordsScore[gameMode][i - 1];
					recordsID[gameMode][i] = recordsID[gameMode][i - 1];
				}
				recordsName[gameMode][ptr] = player.name;
				recordsScore[gameMode][ptr] = score;
				recordsID[gameMode][ptr] = temp;
			}
		}
		else
		{
			// An existing entry changes only if the new score is at least as high; it then moves
			// up past entries that score no higher. E.g. [900,400,200*] with 500: the scan stops
			// at 900, so ptr_ = 1, 400 shifts down and the result is [900,500,400].
			if (score >= recordsScore[gameMode][ptr])
			{
				int ptr_ = ptr;

				if (ptr > 0)
				{
					ptr_ = 0;
					for (i = ptr - 1; i >= 0; i--)
						if (score < recordsScore[gameMode][i])
						{
							ptr_ = i + 1;
							break;
						}
				}

				if (ptr_ < ptr)
				{
					for (i = ptr; i > ptr_; i--)
					{
						recordsName[gameMode][i] = recordsName[gameMode][i - 1];
						recordsScore[gameMode][i] = recordsScore[gameMode][i - 1];
						recordsID[gameMode][i] = recordsID[gameMode][i - 1];
					}
				}

				recordsName[gameMode][ptr_] = player.name;
				recordsScore[gameMode][ptr_] = score;
				recordsID[gameMode][ptr_] = temp;
			}
		}
	}

	public void clearRecords()
	{
		for (int j = 0; j < RECORDS; j++)
		{
			// Only the current tab is reset.
			recordsName[tab][j] = "PLAYER";
			recordsScore[tab][j] = 0;
			recordsID[tab][j] = -1;
		}
	}

	private void showWindow(int n)
	{
		if (n == WND_SYNC)
		{
			// Shown stay-on-top while the sync runs; process closes it through
			// GameView.closeModal.
			GameView.show(new Window(this, GameData.var(101), Height >> 2, StringManager.getProperty("T502"), StringManager.getProperty("T314"), 0, WND_SYNC), GameView.WM_STAY_ON_TOP);
		}
	}

	public void modalResult(Window wnd, int mr)
	{
		// Closes whatever modal is open, including the error window shown after a failed fetch.
		GameView.closeModal();

	}

	private void toRecordi()
	{

		String tmp = YourCraft.getRecordiURL(tab);


		// The app is destroyed only when a URL exists and GameView.platformRequest reports true.
		if (tmp != null && GameView.platformRequest(tmp))
		Gamelet.instance.destroyApp(false);

	}
}
