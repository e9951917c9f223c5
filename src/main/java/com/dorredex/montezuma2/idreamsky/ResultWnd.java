/*
 * Shows the end-of-level results for one of three layouts: a Match3 quest, a Match3 puzzle or a
 * BonusLevel. The constructor picks the layout from the owner and the game mode, copies the
 * owner's final figures into the max* fields, sizes and centres the window, and adds one or two
 * buttons. Each frame, process() advances the step machine for that layout: it turns on one row at
 * a time, counts numbers up with counter(), and waits in steps 50 and 51 between rows. paintUI()
 * draws only the rows whose show flag is set. The first modalResult during the sequence jumps to
 * the final step; a later one reaches Window.
 */
package com.dorredex.montezuma2.idreamsky;

public class ResultWnd
    extends Window
{
    /**
     * Selects both the draw method and the step machine; it stays 0 (WND_MATCH3) when no
     * constructor branch sets it.
     */
    private int         type;

    /**
     * Pause time still to wait, counted down by Game.deltaT in step 51.
     */
    private int         delay;

    /**
     * step is the current state of the reveal sequence; nextStep is the state that step 51 resumes
     * once its pause ends.
     */
    private int         step, nextStep;

    /**
     * counter is the value shown by the row that is counting up; counterAdd is what still has to
     * be added to reach that row's target.
     */
    private int         counter, counterAdd;

    private int         items, score, gold, bonus, totem, combo, moves, accuracy;

    /**
     * Each flag enables one row in the draw methods; the draw methods still advance y for rows
     * that are off, so rows do not shift as they appear.
     */
    private boolean     showItems, showScore, showGold, showBonus, showTotem, showCombo, showTime, showMoves,
                    showMinMoves, showAccuracy, showMask;

    /**
     * Row texts start empty and are rewritten on every counting step, then set to their final
     * values by modalResult.
     */
    private String      scoreString = "";

    private String      time = "";

    private String      goldString = "";

    private String      bestCombo = "";

    private String      destroyed = "";

    private String      usedBonus = "";

    private String      usedTotem = "";

    private String      accuracyString = "";

    private String      movesString = "";

    private String      minMovesString = "";

    private final int   WND_MATCH3 = 0;

    private final int   WND_BONUS_LEVEL = 1;

    private final int   WND_PUZZLE = 2;

    /**
     * Pause length, in the same units as Game.deltaT.
     */
    private final int   DELAY = 200;

    /**
     * Final figures read from the owner; each counting row runs counter up to one of these.
     */
    private int         maxScore, maxGold, maxItems, maxBonus, maxTotem, maxCombo, maxMoves, maxAccuracy;

    /**
     * Puzzle minimum from the owner; the min-moves row is shown only when it is positive.
     */
    private int         minMoves;

    /**
     * iconW and iconH are the width and height of the first rectangle of animation 33; timeIcon is
     * the icon index used for the time icon and the puzzle mask.
     */
    private int         iconW, iconH, timeIcon;

    private int         offsY;

    /**
     * Starts with a frame the size of the screen, then resizes it from GameData vars chosen for
     * the owner type.
     */
    public ResultWnd(GameScreen screen, int method, int w)
    {
        super(screen, Loader.getFrameWidth(screen.getWidth(), screen.getWidth(), 0), Loader.getFrameHeight(
                        screen.getHeight(), screen.getHeight(), 0), StringManager.getProperty("T260"), null, 0, w);
        // For a Match3 owner in any mode other than quest or puzzle, neither branch runs, so type
        // stays WND_MATCH3 and every figure but the score stays 0.
        if (owner instanceof Match3)
        {
            int icon[][] = Loader.getAnimationRect(33, 0);
            iconW = icon[0][2];
            iconH = icon[0][3];
            Match3 match3 = (Match3) owner;
            maxScore = match3.score;
            time = match3.timeString;
            timeIcon = match3.mask;

            if (Game.gameMode == Game.GM_QUEST)
            {
                this.Width = Loader.getFrameWidth(GameData.var(9), 0, 0);
                this.Height = Loader.getFrameHeight(GameData.var(10), 0, 0);
                type = WND_MATCH3;
                maxGold = match3.gold;
                maxCombo = match3.bestCombo;
                maxItems = match3.destroyed;
                maxBonus = match3.usedBonus;
                maxTotem = match3.usedTotem;
                offsY = GameData.var(33);
            }
            else if (Game.gameMode == Game.GM_PUZZLE)
            {
                this.Width = Loader.getFrameWidth(GameData.var(13), 0, 0);
                this.Height = Loader.getFrameHeight(GameData.var(14), 0, 0);
                type = WND_PUZZLE;
                maxMoves = match3.moves;
                minMoves = match3.minMoves;
                maxItems = match3.destroyed;
                // A negative minimum also makes the mask draw icon index 0.
                if (minMoves < 0) timeIcon = 0;
                offsY = GameData.var(35);
            }
        }
        else if (owner instanceof BonusLevel)
        {
            this.Width = Loader.getFrameWidth(GameData.var(11), screen.getWidth(), 0);
            this.Height = Loader.getFrameHeight(GameData.var(12), screen.getHeight(), 0);
            type = WND_BONUS_LEVEL;
            maxScore = ((BonusLevel) owner).score;
            time = ((BonusLevel) owner).timeString;
            maxAccuracy = ((BonusLevel) owner).accuracy;
            offsY = GameData.var(34);
        }
        // The subtraction binds tighter than the shift, so this centres the window: on a screen
        // 320 wide, with Width 200, x = 60.
        this.x = screen.getWidth() - Width >> 1;
        this.y = screen.getHeight() - Height >> 1;

        // Button width is the width of the T117 text in font 5 plus tmp[2]; the height is tmp[3].
        int tmp[] = this.getButtonsParam();
        int bw = Loader.getButtonWidth(Game.imgFnt[5], StringManager.getProperty("T117"))
                        + tmp[2];
        int bh = tmp[3];
        int space = GameData.var(36) >> 1;

        // Shrink the buttons when two of them don't fit on the screen
        if ((GameData.STAGE == 3) && ((bw << 1) > screen.getWidth()))
        {
            // Each of the two buttons then takes half the screen minus three spaces: a screen 320
            // wide with space 8 gives bw = 136. space is already half of GameData.var(36).
            bw = (screen.getWidth() >> 1) - (space << 1) - space;
            // The gaps are already taken out of bw, so no further offset is applied.
            space = 0;
        }

        int sdvig = 0;
        // On stage 3 the first of the two buttons gets an extra 2-pixel shift.
        if (GameData.STAGE == 3) sdvig = 2;
        // When GameData.var(89) is 0 only the button with argument 104 is added; kolvoKnop records how
        // many buttons were added.
        if (GameData.var(89) == 0)
        {
            this.addButton(0, 0, bw, bh, 104, bw >> 1, this.frameH, 33);
            kolvoKnop = 1;
        }
        else
        {
            this.addButton(space + sdvig, 0, bw, bh, 104, 0, this.frameH, 33);
            this.addButton(-space, 0, bw, bh, 117, bw, this.frameH, 33);
            kolvoKnop = 2;
        }
    }

    /**
     * Animation frames are shifted by one, so index 0 draws frame 1, and the gold index 3 draws
     * frame 4.
     */
    private void drawIcon(int sx, int sy, int index)
    {
        Loader.drawAnimation(33, index + 1, sx, sy);
    }

    private void drawMatch3Results()
    {
        // Lays out a centred score, a two-column line for time and gold at a quarter and three
        // quarters of the width, then caption/value rows for combo, items, bonuses and totems.
        int cx = Width >> 1;
        // tx1 is frameW shifted right by GameData.var(46). tx2 mirrors it, so captions and values sit at
        // equal margins from the edges.
        int tx1 = frameW >> GameData.var(46);
        int tx2 = Width - tx1;
        int y = frameH + offsY;
        int sdvig;

        ImageFont f0 = Game.imgFnt[GameData.var(5)];
        ImageFont f4 = Game.imgFnt[4];
        int f0h = f0.getHeight();
        int f4h = f4.getHeight();
        // Starts half an f4 line lower, where the other layouts start a full line lower.
        y += f4h >> 1;

        // Draw score
        if (showScore)
        {
            sdvig = 0;
            // For some stages and ILANG values, the centred score pair is moved right by 20 or 10
            // pixels.
            int nIzik = StringManager.getProperty("ILANG", 0);
            if ((GameData.STAGE == 2) && (nIzik == 4 || nIzik == 6)) sdvig = 20;
            if ((GameData.STAGE == 3) && (nIzik == 4 || nIzik == 6)) sdvig = 20;
            if ((GameData.STAGE == 5) && (nIzik == 4 || nIzik == 6)) sdvig = 10;

            // Caption and value share the same x and differ only in anchor (10 and 2), the same
            // pair used below for values at tx2 and captions at tx1.
            f4.drawString(StringManager.getProperty("T263"), cx + sdvig, y, 10);
            f0.drawString(scoreString, cx + sdvig, y, 2);
        }
        y += f0h;

        // Draw time caption
        if (showTime)
        {
            sdvig = 0;
            int nIzik = StringManager.getProperty("ILANG", 0);
            if ((GameData.STAGE == 2) && (nIzik == 3  || nIzik == 4)) sdvig = 5;
            // cx >> 1 is the centre of the left half; the gold caption uses the centre of the
            // right half.
            f4.drawString(StringManager.getProperty("T264"), (cx >> 1)+sdvig, y, 3);
        }

        // Draw gold caption
        if (showGold) f4.drawString(StringManager.getProperty("T265"), (cx >> 1) + cx,
                        y, 3);
        // Gap of two thirds of an f4 line: with f4h 12 the step is 8.
        y += ((f4h << 1) / 3);

        int space = f0.stringWidth(" ");

        // Draw time
        if (showTime)
        {
            // Centres icon, space and time text within the left half: cx 100, iconW 16, space 4
            // and text width 40 give iconX = (100 - 60) >> 1 = 20.
            int iconX = (cx - (iconW + space + f0.stringWidth(time))) >> 1;
            drawIcon(iconX, y, timeIcon);
            // The text is drawn half an icon lower, beside the icon's middle; y is restored so
            // that the gold column starts from the same y.
            y += iconH >> 1;
            f0.drawString(time, iconX + iconW + space, y, 2);
            y -= iconH >> 1;
        }

        // Draw gold
        if (showGold)
        {
            // Space is reserved for "000" rather than for the current gold text, so the icon stays
            // put while the number counts up.
            int iconX = cx + ((cx - (iconW + space + f0.stringWidth("000"))) >> 1);
            drawIcon(iconX, y, 3);
            y += iconH >> 1;
            f0.drawString(goldString, iconX + iconW + space, y, 2);
            y -= iconH >> 1;
        }
        // Moves below the icon row by its height plus another two-thirds gap.
        y += iconH + ((f4h << 1) / 3);

        // Draw combo
        if (showCombo)
        {
            f4.drawString(StringManager.getProperty("T266"), tx1, y, 2);
            f0.drawString(bestCombo, tx2, y, 10);
        }
        y += f0h;

        // Draw destroyed praposkow
        if (showItems)
        {
            f4.drawString(StringManager.getProperty("T267"), tx1, y, 2);
            f0.drawString(destroyed, tx2, y, 10);
        }
        y += f0h;

        // Draw bonuses
        if (showBonus)
        {
            f4.drawString(StringManager.getProperty("T268"), tx1, y, 2);
            f0.drawString(usedBonus, tx2, y, 10);
        }
        y += f0h;

        // Draw totems
        if (showTotem)
        {
            f4.drawString(StringManager.getProperty("T269"), tx1, y, 2);
            f0.drawString(usedTotem, tx2, y, 10);
        }
    }

    private void drawBonusResults()
    {
        // Same layout as the quest rows without icons, using font GameData.var(8) for the values.
        int cx = Width >> 1;
        int tx1 = frameW >> GameData.var(46);
        int tx2 = Width - tx1;
        int y = frameH + offsY;
        int sdvig;

        ImageFont f0 = Game.imgFnt[GameData.var(8)];
        ImageFont f4 = Game.imgFnt[4];
        int f0h = f0.getHeight();
        int f4h = f4.getHeight();
        y += f4h;

        // Draw score
        if (showScore)
        {
            sdvig = 0;
            int nIzik = StringManager.getProperty("ILANG", 0);
            if ((GameData.STAGE == 2) && (nIzik == 4 || nIzik == 6)) sdvig = 20;
            if ((GameData.STAGE == 3) && (nIzik == 4 || nIzik == 6)) sdvig = 20;
            if ((GameData.STAGE == 5) && (nIzik == 4 || nIzik == 6)) sdvig = 10;

            f4.drawString(StringManager.getProperty("T263"), cx + sdvig, y, 10);
            f0.drawString(scoreString, cx + sdvig, y, 2);
        }
        y += f0h;

        // Draw time
        if (showTime)
        {
            f4.drawString(StringManager.getProperty("T264"), tx1, y, 2);
            f0.drawString(time, tx2, y, 10);
        }
        y += f0h;

        // Draw accuracy
        if (showAccuracy)
        {
            f4.drawString(StringManager.getProperty("T270"), tx1, y, 2);
            f0.drawString(accuracyString, tx2, y, 10);
        }
    }

    private void drawPuzzleResults()
    {
        // Rows run in order: score, moves, minimum moves, centred mask icon, time, then the
        // destroyed percentage.
        int cx = Width >> 1;
        int tx1 = frameW >> GameData.var(46);
        int tx2 = Width - tx1;
        int y = frameH + offsY;
        int sdvig;

        ImageFont f0 = Game.imgFnt[GameData.var(5)];
        ImageFont f4 = Game.imgFnt[4];
        int f0h = f0.getHeight();
        int f4h = f4.getHeight();
        y += f4h;

        // Draw score
        if (showScore)
        {
            sdvig = 0;
            int nIzik = StringManager.getProperty("ILANG", 0);
            if ((GameData.STAGE == 2) && (nIzik == 4 || nIzik == 6)) sdvig = 20;
            if ((GameData.STAGE == 3) && (nIzik == 4 || nIzik == 6)) sdvig = 20;
            if ((GameData.STAGE == 5) && (nIzik == 4 || nIzik == 6)) sdvig = 10;

            f4.drawString(StringManager.getProperty("T263"), cx + sdvig, y, 10);
            f0.drawString(scoreString, cx + sdvig, y, 2);
        }
        y += f0h;

        // Draw move count
        if (showMoves)
        {
            f4.drawString(StringManager.getProperty("T271"), tx1, y, 2);
            f0.drawString(movesString, tx2, y, 10);
        }
        y += f0h;

        // Draw minimum move count
        if (showMinMoves)
        {
            // The T272 caption wraps within the width from tx1 to tx2, less the room for a
            // three-digit value.
            int ww = tx2 - tx1 - f4.stringWidth("000");
            
            int nIzik = StringManager.getProperty("ILANG", 0);

            // For some stage and language pairs the caption is drawn a few pixels higher and with
            // -2 as the last argument.
            if ((GameData.STAGE == 2) && (nIzik == 3 || nIzik == 4)) Loader.drawBlockText(StringManager.getProperty("T272"),
                            4, tx1, y - 4, 2, ww, -2);
            else
            if ((GameData.STAGE == 3) && (nIzik == 3)) Loader.drawBlockText(StringManager.getProperty("T272"), 4,
                            tx1, y - 3, 2, ww, -2);
            else
            Loader.drawBlockText(StringManager.getProperty("T272"), 4, tx1, y, 2, ww, 0);
            f0.drawString(minMovesString, tx2, y, 10);
        }
        // This row advances by an f4 line, unlike the f0 lines used elsewhere.
        y += f4h;

        // Draw mask
        if (showMask)
        {
            // The mask icon is centred across the whole window.
            int iconX = (this.Width - iconW) >> 1;
            drawIcon(iconX, y, timeIcon);
        }
        y += iconH + (f0h >> 1);

        // Draw time
        if (showTime)
        {
            f4.drawString(StringManager.getProperty("T264"), tx1, y, 2);
            f0.drawString(time, tx2, y, 10);
        }
        y += f0h;

        // Draw destroyed praposkows
        if (showItems)
        {
            f4.drawString(StringManager.getProperty("T267"), tx1, y, 2);
            f0.drawString(destroyed, tx2, y, 10);
        }
    }

    public void paintUI()
    {
        if (type == WND_MATCH3) drawMatch3Results();
        else if (type == WND_BONUS_LEVEL) drawBonusResults();
        else if (type == WND_PUZZLE) drawPuzzleResults();
    }

    /**
     * Moves counter one stride toward its target and returns true once nothing is left to add; a
     * zero or negative target returns true at once, and counter stays 0. Strides are 1 at 10 or
     * less, 10 up to 50, and above that a fifth of the remainder rounded to a multiple of 10. For
     * example, 1234 gives 1234/5 = 246, rounded to 250, leaving 984; 30 takes two strides of 10,
     * then ten strides of 1.
     */
    private boolean counter()
    {
        boolean res = false;
        if (counterAdd > 0)
        {
            int minStep = 10;
            if (counterAdd <= 10) minStep = 1;
            int add = minStep;
            if (counterAdd > 50)
            {
                add = counterAdd / 5;
                // Rounds the fifth to a multiple of ten: a last digit of 5 or more rounds up (here
                // minStep is always 10), a smaller digit rounds down.
                int digit = add % 10;
                if (digit > 0)
                {
                    if (digit >= 5) add = add - digit + minStep;
                    else add -= digit;
                }
                if (add < minStep) add = minStep;
            }

            // The clamp makes the counter land exactly on its target.
            if (counterAdd < add) add = counterAdd;
            counter += add;
            counterAdd -= add;
        }
        if (counterAdd <= 0) res = true;
        return res;
    }

    /**
     * Parks the sequence in the pause states 50 and 51, which then continue at next. The parameter
     * d shadows the d used for GameData.var elsewhere; here it is only an int.
     */
    private void nextStep(int next, int d)
    {
        step = 50;
        nextStep = next;
        // Step 50 sets delay back to DELAY before the countdown, so the d given here does not set
        // the pause length.
        delay = d;
    }

    /**
     * Called once per frame; each call runs one step. Set-up steps set a flag and load
     * counter/counterAdd, counting steps call counter() once per frame, and step 14 has no case,
     * so the machine idles there.
     */
    private void processMatch3()
    {
        switch (step)
        {
            case 0:
                showScore = true;
                counter = 0;
                counterAdd = maxScore;
                step = 1;
                break;
            case 1:
                // On the call that finishes, nextStep moves step to 50, but the lines below still
                // run, so the final value is written on that same call.
                if (counter()) nextStep(2, DELAY);
                score = counter;
                // The score text carries three leading spaces, here and in every other place that
                // builds it.
                scoreString = ("   " + score);
                break;
            case 2:
                showTime = true;
                step = 3;
                break;
            case 3:
                // Time is not counted, so this step only inserts the pause before gold.
                this.nextStep(4, DELAY);
                break;
            case 4:
                showGold = true;
                counter = 0;
                counterAdd = maxGold;
                step = 5;
                break;
            case 5:
                if (counter()) nextStep(6, DELAY);
                gold = counter;
                goldString = Integer.toString(gold);
                break;
            case 6:
                showCombo = true;
                counter = 0;
                counterAdd = maxCombo;
                step = 7;
                break;
            case 7:
                if (counter()) nextStep(8, DELAY);
                combo = counter;
                bestCombo = Integer.toString(combo);
                break;
            case 8:
                showItems = true;
                counter = 0;
                counterAdd = maxItems;
                step = 9;
                break;
            case 9:
                if (counter()) nextStep(10, DELAY);
                items = counter;
                destroyed = Integer.toString(items);
                break;
            case 10:
                showBonus = true;
                counter = 0;
                counterAdd = maxBonus;
                step = 11;
                break;
            case 11:
                if (counter()) nextStep(12, DELAY);
                bonus = counter;
                usedBonus = Integer.toString(bonus);
                break;
            case 12:
                showTotem = true;
                counter = 0;
                counterAdd = maxTotem;
                step = 13;
                break;
            case 13:
                // The last row goes straight to the final step 14 with no pause.
                if (counter()) step = 14;
                totem = counter;
                usedTotem = Integer.toString(totem);
                break;
            case 50:
                // Entry to the pause: it loads the full delay, then counts it down in step 51.
                delay = DELAY;
                step = 51;
                break;
            case 51:
                delay -= Game.deltaT;
                // Resumes at the step stored by nextStep once the elapsed frame times reach DELAY.
                if (delay <= 0) step = nextStep;
                break;
        }
    }

    /**
     * Same pattern for the bonus level: score, time, then accuracy counted up as a percentage; 6
     * is the final step.
     */
    private void processBonus()
    {
        switch (step)
        {
            case 0:
                showScore = true;
                counter = 0;
                counterAdd = maxScore;
                step = 1;
                break;
            case 1:
                if (counter()) this.nextStep(2, DELAY);
                score = counter;
                scoreString = ("   " + score);
                break;
            case 2:
                showTime = true;
                step = 3;
                break;
            case 3:
                this.nextStep(4, DELAY);
                break;
            case 4:
                showAccuracy = true;
                counter = 0;
                counterAdd = maxAccuracy;
                step = 5;
                break;
            case 5:
                if (counter()) step = 6;
                accuracy = counter;
                accuracyString = Integer.toString(accuracy) + "%";
                break;
            case 50:
                delay = DELAY;
                step = 51;
                break;
            case 51:
                delay -= Game.deltaT;
                if (delay <= 0) step = nextStep;
                break;
        }
    }

    /**
     * Same pattern for the puzzle: score and moves count up; min moves, mask and time are simply
     * shown after pauses; the destroyed percentage counts last; 12 is the final step.
     */
    private void processPuzzle()
    {
        switch (step)
        {
            case 0:
                showScore = true;
                counter = 0;
                counterAdd = maxScore;
                step = 1;
                break;
            case 1:
                if (counter()) this.nextStep(2, DELAY);
                score = counter;
                scoreString = ("   " + score);
                break;
            case 2:
                showMoves = true;
                counter = 0;
                counterAdd = maxMoves;
                step = 3;
                break;
            case 3:
                if (counter()) this.nextStep(4, DELAY);
                moves = counter;
                movesString = Integer.toString(moves);
                break;
            case 4:
                // Minimum moves is shown at once, without counting, and only if positive.
                showMinMoves = (minMoves > 0);
                minMovesString = Integer.toString(minMoves);
                step = 5;
                break;
            case 5:
                this.nextStep(6, DELAY);
                break;
            case 6:
                showMask = true;
                step = 7;
                break;
            case 7:
                this.nextStep(8, DELAY);
                break;
            case 8:
                showTime = true;
                step = 9;
                break;
            case 9:
                this.nextStep(10, DELAY);
                break;
            case 10:
                showItems = true;
                counter = 0;
                counterAdd = maxItems;
                step = 11;
                break;
            case 11:
                if (counter()) step = 12;
                items = counter;
                destroyed = Integer.toString(items) + "%";
                break;
            case 50:
                delay = DELAY;
                step = 51;
                break;
            case 51:
                delay -= Game.deltaT;
                if (delay <= 0) step = nextStep;
                break;
        }
    }

    public void process()
    {
        // Runs Window processing before advancing this window's sequence.
        super.process();
        if (type == WND_MATCH3) processMatch3();
        else if (type == WND_BONUS_LEVEL) processBonus();
        else if (type == WND_PUZZLE) processPuzzle();
    }

    /**
     * Any result that arrives before the final step completes the display with the final figures
     * and is absorbed; only once the final step is reached is the result passed to Window.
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
            scoreString = ("   " + maxScore);
            goldString = Integer.toString(maxGold);
            bestCombo = Integer.toString(maxCombo);
            destroyed = Integer.toString(maxItems);
            usedBonus = Integer.toString(maxBonus);
            usedTotem = Integer.toString(maxTotem);
            this.step = 14;
        }
        else if (this.type == WND_BONUS_LEVEL && step != 6)
        {
            this.showScore = true;
            this.showTime = true;
            this.showAccuracy = true;
            scoreString = ("   " + maxScore);
            accuracyString = Integer.toString(maxAccuracy) + "%";
            this.step = 6;
        }
        else if (type == WND_PUZZLE && step != 12)
        {
            showScore = true;
            scoreString = ("   " + maxScore);
            showMoves = true;
            movesString = Integer.toString(maxMoves);
            // Keeps the row hidden for a minimum of zero or less, matching step 4.
            showMinMoves = (minMoves > 0);
            minMovesString = Integer.toString(minMoves);
            showMask = true;
            showTime = true;
            showItems = true;
            destroyed = Integer.toString(maxItems) + "%";
            this.step = 12;
        }
        else super.modalResult(mr);
    }
}
