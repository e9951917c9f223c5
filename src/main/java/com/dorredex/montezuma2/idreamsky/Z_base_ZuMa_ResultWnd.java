/*
 * Shows an end-of-level results window whose rows appear one after another with their numbers
 * counting up. The constructor picks one of three layouts from the class of p and Game.gameMode,
 * and copies the final figures into the max fields. In the two match-three modes it also reports
 * the score through DGC.reportScore. Each process call advances the chosen layout's step state
 * machine, which reveals a row, counts counter toward that row's target through counter(), and
 * pauses through steps 50 and 51. paintUI draws only the rows whose show flag is set, and a button
 * press goes through modalResult, which first jumps to the finished state.
 */
package com.dorredex.montezuma2.idreamsky;

import com.idreamsky.gamecenter.DGC;

public class Z_base_ZuMa_ResultWnd extends UI_Window
{
	private int score;
	private int counter;
	private int counterAdd;
	private int gold;
	private int combo;
	private int items;
	private int bonus;
	private int totem;
	private int step;
	private int nextStep;
	private int delay;
	private int moves;
	private int accuracy;
	
	private boolean showScore;
	private boolean showTime;
	private boolean showGold;
	private boolean showAccuracy;
	private boolean showCombo;
	private boolean showItems;
	private boolean showBonus;
	private boolean showTotem;
	private boolean showMoves;
	private boolean showMinMoves;
	private boolean showMask;
	
	private String scoreString = "";
	private String time = "";
	private String goldString = "";
	private String bestCombo = "";
	private String destroyed = "";
	private String usedBonus = "";
	private String usedTotem = "";
	private String accuracyString = "";
	private String movesString = "";
	private String minMovesString = "";
	
	/**
	 * These are the layout ids held in type. Its default 0 means that a Z_base_ZuMa_Match3 owner
	 * in a gameMode other than 0 or 2 also gets the match-three layout, at full-screen size.
	 */
	private final int WND_MATCH3 = 0;
	private final int WND_BONUS_LEVEL = 1;
	private final int WND_PUZZLE = 2;
	/**
	 * Pause between rows, in the units of Game.deltaT; step 51 counts it down.
	 */
	private final int DELAY = 200;
	
	private int iconW;
	private int iconH;
	
	private int maxScore;
	private int timeIcon;
	private int type;
	private int maxGold;
	private int maxCombo;
	private int maxItems;
	private int maxBonus;
	private int maxTotem;
	private int maxMoves;
	private int minMoves;
	private int maxAccuracy;

	public Z_base_ZuMa_ResultWnd(UI_GameScreen screen, int anim, int ID)
	{
		// The full-screen frame size given here is replaced below for each recognised layout, and
		// x and y are centred afterwards.
		super(screen, UI_Loader.getFrameWidth(screen.getWidth(), screen.getWidth(), 0), UI_Loader.getFrameHeight(screen.getHeight(), screen.getHeight(), 0), UI_StringManager.getProperty("T260"), null, 0, ID);

		if (p instanceof Z_base_ZuMa_Match3)
		{
			int[][] icon = UI_Loader.getAnimationRect(33, 0);
			iconW = icon[0][2];
			iconH = icon[0][3];
			
			Z_base_ZuMa_Match3 match3 = (Z_base_ZuMa_Match3)p;
			
			maxScore = match3.score;
			time = match3.timeString;
			// mask becomes the icon drawn beside the time in the match-three layout and centred in
			// the puzzle layout.
			timeIcon = match3.mask;
			
			if (Game.gameMode == 0)
			{
				Width = UI_Loader.getFrameWidth(D.var(9), screen.getWidth(), 0);
				Height = UI_Loader.getFrameHeight(D.var(10), screen.getHeight(), 0);
				type = WND_MATCH3;
				maxGold = match3.gold;
				maxCombo = match3.bestCombo;
				maxItems = match3.destroyed;
				maxBonus = match3.usedBonus;
				maxTotem = match3.usedTotem;
				
				DGC.reportScore(maxScore, "com.dorredex.mtzuma.highscores.adventure");
			}
			else if (Game.gameMode == 2)
			{
				Width = UI_Loader.getFrameWidth(D.var(13), screen.getWidth(), 0);
				Height = UI_Loader.getFrameHeight(D.var(14), screen.getHeight(), 0);
				type = WND_PUZZLE;
				maxMoves = match3.moves;
				minMoves = match3.minMoves;
				maxItems = match3.destroyed;
				
				// A negative minMoves switches the icon to index 0.
				if (minMoves < 0) timeIcon = 0;
				
				DGC.reportScore(maxScore, "com.dorredex.mtzuma.highscores.puzzle");
			}
		}
		else if (p instanceof Z_base_ZuMa_BonusLevel)
		{
			Width = UI_Loader.getFrameWidth(D.var(11), screen.getWidth(), 0);
			Height = UI_Loader.getFrameHeight(D.var(12), screen.getHeight(), 0);
			type = WND_BONUS_LEVEL;
			
			Z_base_ZuMa_BonusLevel level = (Z_base_ZuMa_BonusLevel)p;
			
			maxScore = level.score;
			time = level.timeString;
			maxAccuracy = level.accuracy;
		}

		x = (screen.getWidth() - Width) >> 1;
		y = (screen.getHeight() - Height) >> 1;
		
		// Both buttons share width bw: the width of the T117 label plus the padding from
		// getButtonsParam.
		int[] tmp = getButtonsParam();
		int bw = UI_Loader.getButtonWidth(Game.imgFnt[5], UI_StringManager.getProperty("T117")) + tmp[2];
		int bh = tmp[3];
		addButton(20, 0, bw, bh, 104, 0, frameH, 33);
		addButton(-20, 0, bw, bh, 117, bw, frameH, 33);
	}

	private void drawIcon(int x, int y, int icon)
	{
		// Draws frame icon+1 of animation 33, so icon 0 is frame 1; the constructor reads frame 0
		// of the same animation for iconW and iconH.
		UI_Loader.drawAnimation(33, icon + 1, x, y);
	}
	
	private void drawMatch3Results()
	{
		int cx = Width >> 1;
		int tx1 = frameW;
		int tx2 = Width - tx1;
		int y;
		
		y = frameH;

		UI_ImageFont f0 = Game.imgFnt[D.var(5)];
		UI_ImageFont f4 = Game.imgFnt[4];
		int f0h = f0.getHeight();
		int f4h = f4.getHeight();

		// y advances whether or not a row is shown, so revealing a row never shifts the rows below
		// it.
		y += f4h >> 1;
		
		if (showScore)
		{
			f4.drawString(UI_StringManager.getProperty("T263"), cx, y, 10);
			f0.drawString(scoreString, cx, y, 2);
		}

		y += f0h;
		
		// Time and gold labels are centred in the left and right halves, at cx/2 and cx + cx/2.
		if (showTime) // time
			f4.drawString(UI_StringManager.getProperty("T264"), cx >> 1, y, 3);

		if (showGold)
			f4.drawString(UI_StringManager.getProperty("T265"), (cx >> 1) + cx, y, 3);

		y += f4h * 2 / 3;
		
		int space = f0.stringWidth(" ");
		int iconX;
		
		if (showTime)
		{
			// Puts the icon at the left edge of the time label. Example: cx 100 and a label 60
			// wide give iconX 20.
			iconX = (cx - f4.stringWidth(UI_StringManager.getProperty("T264"))) >> 1;
			drawIcon(iconX, y, timeIcon);
			// y moves down to the icon's middle only for the value text, then is restored so the
			// gold column starts on the same line.
			y += iconH >> 1;
			f0.drawString(time, iconW + iconX + space, y, 2);
			y -= iconH >> 1;
		}
		
		if (showGold)
		{
			iconX = cx + ((cx - f4.stringWidth(UI_StringManager.getProperty("T265"))) >> 1);
			drawIcon(iconX, y, 3);
			y += iconH >> 1;
			f0.drawString(goldString, iconW + iconX + space, y, 2);
			y -= iconH >> 1;
		}

		y += iconH + (f4h * 2 / 3);

		if (showCombo) // best combo
		{
			f4.drawString(UI_StringManager.getProperty("T266"), tx1, y, 2);
			f0.drawString(bestCombo, tx2, y, 10);
		}

		y += f0h;
		
		if (showItems) // items
		{
			f4.drawString(UI_StringManager.getProperty("T267"), tx1, y, 2);
			f0.drawString(destroyed, tx2, y, 10);
		}

		y += f0h;
		
		if (showBonus) // used bonus
		{
			f4.drawString(UI_StringManager.getProperty("T268"), tx1, y, 2);
			f0.drawString(usedBonus, tx2, y, 10);
		}

		y += f0h;
		
		if (showTotem) // used totem
		{
			f4.drawString(UI_StringManager.getProperty("T269"), tx1, y, 2);
			f0.drawString(usedTotem, tx2, y, 10);
		}
	}
	
	private void drawBonusResults()
	{
		int cx = Width >> 1;
		int tx1 = frameW;
		int tx2 = Width - tx1;
		int y;
		
		y = frameH;

		UI_ImageFont f0 = Game.imgFnt[D.var(8)];
		UI_ImageFont f4 = Game.imgFnt[4];
		int f0h = f0.getHeight();
		int f4h = f4.getHeight();

		y += f4h;

		if (showScore) // score
		{
			f4.drawString(UI_StringManager.getProperty("T263"), cx, y, 10);
			f0.drawString(scoreString, cx, y, 2);
		}

		y += f0h;
		
		if (showTime) // time
		{
			f4.drawString(UI_StringManager.getProperty("T264"), tx1, y, 2);
			f0.drawString(time, tx2, y, 10);
		}

		y += f0h;
		
		if (showAccuracy)
		{
			f4.drawString(UI_StringManager.getProperty("T270"), tx1, y, 2);
			f0.drawString(accuracyString, tx2, y, 10);
		}

		y += f0h;
	}
	
	private void drawPuzzleResults()
	{
		int cx = Width >> 1;
		int tx1 = frameW;
		int tx2 = Width - tx1;
		int y;
		
		y = frameH;

		UI_ImageFont f0 = Game.imgFnt[D.var(5)];
		UI_ImageFont f4 = Game.imgFnt[4];
		int f0h = f0.getHeight();
		int f4h = f4.getHeight();

		y += f4h;

		if (showScore) // score
		{
			f4.drawString(UI_StringManager.getProperty("T263"), cx, y, 10);
			f0.drawString(scoreString, cx, y, 2);
		}

		y += f0h;
		
		if (showMoves)
		{
			f4.drawString(UI_StringManager.getProperty("T271"), tx1, y, 2);
			f0.drawString(movesString, tx2, y, 10);
		}

		y += f0h;
		
		if (showMinMoves)
		{
			f4.drawString(UI_StringManager.getProperty("T272"), tx1, y, 2);
			f0.drawString(minMovesString, tx2, y, 10);
		}

		y += f4h;
		
		int iconX;
		
		// The mask icon is centred across the whole window, and its height is added to y even
		// while it is hidden.
		if (showMask)
		{
			iconX = (Width - iconW) >> 1;
			drawIcon(iconX, y, timeIcon);
		}

		y += iconH + (f0h >> 1);
		
		if (showTime) // time
		{
			f4.drawString(UI_StringManager.getProperty("T264"), tx1, y, 2);
			f0.drawString(time, tx2, y, 10);
		}

		y += f0h;
		
		if (showItems) // items
		{
			f4.drawString(UI_StringManager.getProperty("T267"), tx1, y, 2);
			f0.drawString(destroyed, tx2, y, 10);
		}

		y += f0h;
	}
	
	public void paintUI()
	{
		if (type == WND_MATCH3)
			drawMatch3Results();
		else if (type == WND_BONUS_LEVEL)
			drawBonusResults();
		else if (type == WND_PUZZLE)
			drawPuzzleResults();
	}

	/**
	 * Moves part of counterAdd into counter on each call and returns true once nothing remains,
	 * which includes the first call when the target is 0. The step is 1 while 10 or less remain,
	 * and 10 while up to 50 remain. Above 50 it is a fifth of the rest rounded to the nearest ten,
	 * at least 10, and never more than what remains. Example: with 237 left, 237/5 = 47 rounds to
	 * 50, leaving 187; then 37 rounds to 40.
	 */
	private boolean counter()
	{
		boolean res = false;

		if (counterAdd > 0)
		{
			int add = 10;
			if (counterAdd <= 10) add = 1;

			if (counterAdd > 50)
			{
				add = counterAdd / 5;
				int d = add % 10;
				
				if (d > 0)
					if (d >= 5)
						add = add - d + 10;
					else
						add -= d;

				if (add < 10) add = 10;
			}

			if (counterAdd < add) add = counterAdd;

			counter += add;
			counterAdd -= add;
		}

		if (counterAdd <= 0) res = true;

		return res;
	}
	
	/**
	 * On the next call step 50 reloads delay with DELAY. Step 51 then subtracts Game.deltaT until
	 * delay is 0 or less, and jumps to n.
	 */
	private void nextStep(int n, int d)
	{
		step = 50;
		nextStep = n;
		delay = d;
	}
	
	/**
	 * Does one action per call. Even steps reveal a row and load its target into counterAdd; odd
	 * steps count it up, or only pause for the time row, which has no counter. Step 13 ends at 14,
	 * which no case handles, so the window stops changing, and modalResult treats 14 as finished.
	 */
	private void processMatch3()
	{
		switch (step)
		{
			case 0:
				showScore = true;
				counter = 0;
				counterAdd = maxScore;
				step++;
				break;
			case 1:
				if (counter())
					nextStep(2, DELAY);
				// The value is assigned on every call, so the last call before the pause shows the
				// full maxScore.
				score = counter;
				scoreString = "   " + score;
				break;
			case 2:
				showTime = true;
				step++;
				break;
			case 3:
				nextStep(4, DELAY);
				break;
			case 4:
				showGold = true;
				counter = 0;
				counterAdd = maxGold;
				step++;
				break;
			case 5:
				if (counter())
					nextStep(6, DELAY);
				gold = counter;
				goldString = Integer.toString(gold);
				break;
			case 6:
				showCombo = true;
				counter = 0;
				counterAdd = maxCombo;
				step++;
				break;
			case 7:
				if (counter())
					nextStep(8, DELAY);
				combo = counter;
				bestCombo = Integer.toString(combo);
				break;
			case 8:
				showItems = true;
				counter = 0;
				counterAdd = maxItems;
				step++;
				break;
			case 9:
				if (counter())
					nextStep(10, DELAY);
				items = counter;
				destroyed = Integer.toString(items);
				break;
			case 10:
				showBonus = true;
				counter = 0;
				counterAdd = maxBonus;
				step++;
				break;
			case 11:
				if (counter())
					nextStep(12, DELAY);
				bonus = counter;
				usedBonus = Integer.toString(bonus);
				break;
			case 12:
				showTotem = true;
				counter = 0;
				counterAdd = maxTotem;
				step++;
				break;
			case 13:
				if (counter())
					step++;
				totem = counter;
				usedTotem = Integer.toString(totem);
				break;
			
			case 50:
				delay = DELAY;
				step++;
				break;
				
			case 51:
				delay -= Game.deltaT;
				if (delay <= 0) step = nextStep;
				break;
		}
	}
	
	/**
	 * Same pattern for score, time and accuracy; step 5 finishes at 6, which modalResult treats as
	 * final.
	 */
	private void processBonus()
	{
		switch (step)
		{
			case 0:
				showScore = true;
				counter = 0;
				counterAdd = maxScore;
				step++;
				break;
			case 1:
				if (counter())
					nextStep(2, DELAY);
				score = counter;
				scoreString = "   " + score;
				break;
			case 2:
				showTime = true;
				step++;
				break;
			case 3:
				nextStep(4, DELAY);
				break;
			case 4:
				showAccuracy = true;
				counter = 0;
				counterAdd = maxAccuracy;
				step++;
				break;
			case 5:
				if (counter())
					step++;
				accuracy = counter;
				accuracyString = Integer.toString(accuracy) + "%";
				break;
			
			case 50:
				delay = DELAY;
				step++;
				break;
				
			case 51:
				delay -= Game.deltaT;
				if (delay <= 0) step = nextStep;
				break;
		}
	}
	
	/**
	 * Score, moves and items count up, while min moves, the mask icon and time only appear after
	 * pauses; the last step finishes at 12.
	 */
	private void processPuzzle()
	{
		switch (step)
		{
			case 0:
				showScore = true;
				counter = 0;
				counterAdd = maxScore;
				step++;
				break;
			case 1:
				if (counter())
					nextStep(2, DELAY);
				score = counter;
				scoreString = "   " + score;
				break;
			case 2:
				showMoves = true;
				counter = 0;
				counterAdd = maxMoves;
				step++;
				break;
			case 3:
				if (counter())
					nextStep(4, DELAY);
				moves = counter;
				movesString = Integer.toString(moves);
				break;
			case 4:
				// The row stays hidden when minMoves is 0 or negative, though its string is still
				// built.
				showMinMoves = (minMoves > 0);
				minMovesString = Integer.toString(minMoves);
				step++;
				break;
			case 5:
				nextStep(6, DELAY);
				break;
			case 6:
				showMask = true;
				step++;
				break;
			case 7:
				nextStep(8, DELAY);
				break;
			case 8:
				showTime = true;
				step++;
				break;
			case 9:
				nextStep(10, DELAY);
				break;
			case 10:
				showItems = true;
				counter = 0;
				counterAdd = maxItems;
				step++;
				break;
			case 11:
				if (counter())
					step++;
				items = counter;
				destroyed = Integer.toString(items) + "%";
				break;
			
			case 50:
				delay = DELAY;
				step++;
				break;
				
			case 51:
				delay -= Game.deltaT;
				if (delay <= 0) step = nextStep;
				break;
		}
	}
	
	public void process()
	{
		// The base window's processing runs first on every frame, then the chosen layout's state
		// machine.
		super.process();
		
		if (type == WND_MATCH3)
			processMatch3();
		else if (type == WND_BONUS_LEVEL)
			processBonus();
		else if (type == WND_PUZZLE)
			processPuzzle();
	}
	
	/**
	 * The first press while a layout is still animating, including during a pause at step 50 or
	 * 51, fills every row with its final max value. It then sets the layout's terminal step, so
	 * that press only skips the animation. Once step is terminal, presses reach
	 * UI_Window.modalResult.
	 */
	public void modalResult(int mr)
	{
		if (type == WND_MATCH3 && step != 14)
		{
			showScore = true;
			showTime = true;
			showGold = true;
			showCombo = true;
			showItems = true;
			showBonus = true;
			showTotem = true;
			
			scoreString = "   " + maxScore;
			goldString = Integer.toString(maxGold);
			bestCombo = Integer.toString(maxCombo);
			destroyed = Integer.toString(maxItems);
			usedBonus = Integer.toString(maxBonus);
			usedTotem = Integer.toString(maxTotem);

			step = 14;
		}
		else
		if (type == WND_BONUS_LEVEL && step != 6)
		{
			showScore = true;
			showTime = true;
			showAccuracy = true;
			
			scoreString = "   " + maxScore;
			accuracyString = Integer.toString(maxAccuracy) + "%";

			step = 6;
		}
		else
		if (type == WND_PUZZLE && step != 12)
		{
			showScore = true;
			scoreString = "   " + maxScore;

			showMoves = true;
			movesString = Integer.toString(maxMoves);
			
			showMinMoves = (minMoves > 0);
			minMovesString = Integer.toString(minMoves);
			
			showMask = true;
			showTime = true;
			showItems = true;
			
			// The percent sign matches the one processPuzzle appends to the items row.
			destroyed = Integer.toString(maxItems) + "%";
			
			step = 12;
		}
		else
		{
			super.modalResult(mr);
		}
	}
}
