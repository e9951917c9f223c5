/*
 * Tracks the game's awards and draws the screen that lists them. Two shared static tables drive
 * everything: AWARDS holds each award's progress target and score, and awards holds the player's
 * earned flag and progress for each award. Gameplay code calls checkAward, which updates one
 * entry, recomputes the global score and sets the static flags that the screen reads on its next
 * paintUI. On the screen, validate lays out the list once, sortAwards builds the row list for the
 * chosen tab, and paintUI draws the rows visible at scrollY. The pointer handlers and process
 * drive drag scrolling and the snap to whole rows, and a button leads to a chain of modal windows
 * for the online award calls.
 */
package com.dorredex.montezuma2.idreamsky;

import com.idreamsky.gamecenter.DGC;

import javax.microedition.lcdui.Graphics;

/**
 * Award state is static, so every instance and the static checkAward share one awards table, and
 * each constructor replaces that table.
 */
public class Z_base_ZuMa_Awards extends UI_GameScreen {
    private static final int WND_XOTITE_SINX = 0;
    private static final int WND_VIP_REG = 1;
    private static final int WND_ERR_YCR = 2;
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

    // Per award: {progress target (0 = no progress bar), score}
    public static int[][] AWARDS;

    static {
        // Indexed by the AWARD_ constants, so the table must keep exactly one entry per constant;
        // AWARDS.length sets how many entries are saved, loaded and drawn.
        AWARDS = new int[29][];
        AWARDS[AWARD_1] = new int[]{0, 15};
        AWARDS[AWARD_2] = new int[]{0, 20};
        AWARDS[AWARD_3] = new int[]{0, 20};
        AWARDS[AWARD_4] = new int[]{0, 15};
        AWARDS[AWARD_5] = new int[]{0, 20};
        AWARDS[AWARD_6] = new int[]{0, 30};
        AWARDS[AWARD_7] = new int[]{0, 10};
        AWARDS[AWARD_8] = new int[]{0, 25};
        AWARDS[AWARD_9] = new int[]{0, 15};
        AWARDS[AWARD_10] = new int[]{0, 20};
        AWARDS[AWARD_11] = new int[]{0, 20};
        AWARDS[AWARD_12] = new int[]{30, 15};
        AWARDS[AWARD_13] = new int[]{0, 15};
        AWARDS[AWARD_14] = new int[]{20, 10};
        AWARDS[AWARD_15] = new int[]{0, 20};
        AWARDS[AWARD_16] = new int[]{0, 15};
        AWARDS[AWARD_17] = new int[]{0, 15};
        AWARDS[AWARD_18] = new int[]{60, 20};
        AWARDS[AWARD_19] = new int[]{10000, 25};
        AWARDS[AWARD_20] = new int[]{2500, 20};
        AWARDS[AWARD_21] = new int[]{0, 20};
        AWARDS[AWARD_22] = new int[]{1000000, 20};
        AWARDS[AWARD_23] = new int[]{40, 25};
        AWARDS[AWARD_24] = new int[]{5, 30};
        AWARDS[AWARD_25] = new int[]{0, 20};
        AWARDS[AWARD_26] = new int[]{0, 30};
        AWARDS[AWARD_27] = new int[]{0, 20};
        AWARDS[AWARD_28] = new int[]{0, 25};
        AWARDS[AWARD_29] = new int[]{0, 30};
    }

    public static String[] strDefenceParamID = null;

    // Per award: {1 if earned, current progress}
    public static int[][] awards;
    private static int globalScore;

    public static String buildId = "";

    public static String uniqId = "";

    private int tab = 0;
    private int rows;
    /**
     * Indices into AWARDS for the rows of the current tab, in ascending order; null when the tab
     * has no awards.
     */
    private int[] sort;
    private int rowY, rowX, rowW, rowH;
    private int tableX;
    private int textX, textY, infoY;
    private int progX, progY, progW;
    private int progTextX, progTextY;
    private int scoreY, scoreX;
    private int infoW;
    /**
     * Holds {left, top, right, bottom} of the scrolling list area, used both as the touch area for
     * dragging and as the clip rectangle for the rows.
     */
    private int[] scrollBox;
    /**
     * Pixel offset of the list, kept between 0 and scrollMax.
     */
    private int scrollY;
    private int scrollMax;
    private int scrollerX;
    private int scrollHeight;
    private int scrollerSize;
    /**
     * True while a press that started inside scrollBox is still held and has stayed inside it.
     */
    private boolean fScroll;
    /**
     * Becomes true once the finger has moved more than 10 px, so small jitters on a press do not
     * scroll the list.
     */
    private boolean isScroll;
    /**
     * sY is the latest pointer y, oldY is the y already applied to scrollY, and oldDy is the last
     * non-zero step, which seeds the snap speed in process.
     */
    private int sY, oldY, oldDy;
    /**
     * Snap step in pixels per process call; it doubles after each step and is reset to 0 once the
     * list sits on a row boundary.
     */
    private int speed;
    private int globalScoreX, globalScoreY;

    /**
     * Starts with no awards earned: the new zeroed table replaces the shared static one and the
     * score is cleared.
     */
    public Z_base_ZuMa_Awards() {
        globalScore = 0;
        awards = new int[AWARDS.length][2];
    }

    /**
     * Reads, for each award in index order, a flag through read() and then progress through
     * readInt(); this must match the write order in getData exactly, or every later entry is
     * misread. The global score is then summed from the earned flags.
     */
    public Z_base_ZuMa_Awards(byte[] data) {
        DataBuffer buffer = new DataBuffer(data);
        int n = AWARDS.length;
        awards = new int[n][2];
        globalScore = 0;
        for (int i = 0; i < n; i++) {
            awards[i][0] = buffer.read();
            awards[i][1] = buffer.readInt();
        }
        for (int i = 0; i < n; i++) {
            if (awards[i][0] == 1)
                globalScore += AWARDS[i][1];
        }
    }

    /**
     * Writes one byte flag and then the int progress for each award, in the same order the byte[]
     * constructor reads them; 0x100 is only the buffer's starting size.
     */
    public byte[] getData() {
        DataBuffer buffer = new DataBuffer(0x100);
        int n = AWARDS.length;
        for (int i = 0; i < n; i++) {
            buffer.write((byte)awards[i][0]);
            buffer.write(awards[i][1]);
        }
        return buffer.getData();
    }

    /**
     * Recomputes the score before start() so that the total shown reflects any awards earned since
     * the last recount.
     */
    public void init() {
        int n = awards.length;
        globalScore = 0;
        for (int i = 0; i < n; i++) {
            if (awards[i][0] == 1)
                globalScore += AWARDS[i][1];
        }
        start();
    }

    /**
     * Loads the screen's layout file each time, but computes the row geometry only on the first
     * call, while touch is still null; the tab, scroll and snap state are reset on every call.
     */
    public void validate() {
        UI_Loader.init(D.putgra + "/c.l", 1);
        updateBackground = true;

        if (touch == null) {
            touch = UI_Loader.getAnimationRect(0, Game.stageTouch);
            int[][] tmp = UI_Loader.getAnimationRect(3, 0);
            // Centres the table horizontally: the free width left beside the table frame is split
            // evenly.
            tableX = (Width - tmp[0][2]) >> 1;
            rows = D.var(3);
            tmp = UI_Loader.getAnimationRect(3, 1);
            rowX = tableX + tmp[0][0];
            // Rows start just below the bottom edge of touch rectangle 2, which is also where the
            // table frame is drawn in paintUI.
            rowY = touch[2][3] + tmp[0][1];
            rowW = tmp[0][2] - tmp[0][0];
            rowH = tmp[0][3] - tmp[0][1];

            textX = tableX + tmp[1][0];
            // textY, infoY and progY are offsets relative to the top of a row, so paintUI adds the
            // current row y to each of them.
            textY = tmp[1][1] - tmp[0][1];
            infoY = tmp[2][1] - tmp[0][1];

            progX = tableX + tmp[3][0];
            progY = tmp[3][1] - tmp[0][1];
            progW = tmp[3][2] - tmp[3][0];
            progTextX = progX + (progW >> 1);
            progTextY = progY + ((tmp[3][3] - tmp[3][1]) >> 1);

            scoreX = rowX + tmp[4][0] + ((tmp[4][2] - tmp[4][0]) >> 1);
            scoreY = infoY;

            // The description's wrap width ends before the centred score column, leaving half the
            // width of "00" and one space; this assumes scores of at most two digits.
            infoW = scoreX - (Game.imgFnt[0].stringWidth("00") >> 1) - Game.imgFnt[0].stringWidth(" ") - rowX - tmp[1][0];

            scrollBox = new int[] { rowX, rowY, rowX + rowW, rowY + rowH * rows };
            tmp = UI_Loader.getAnimationRect(3, 2);
            scrollerX = tableX + tmp[0][0];
            scrollerSize = tmp[0][3] - tmp[0][1];
            // The scroller thumb travels the list height minus its own size, so at scrollY ==
            // scrollMax it sits flush with the bottom of the list.
            scrollHeight = scrollBox[3] - scrollBox[1] - scrollerSize;

            globalScoreX = tableX;
            globalScoreY = Height - (Game.imgFnt[0].getHeight() >> 1);
        }

        tab = 0;
        fScroll = false;
        isScroll = false;
        scrollY = 0;
        speed = 0;
        // Rebuilds the row list for tab 0 and sets scrollMax before the first paint.
        sortAwards(tab);

        UI_Loader.setFrameStyle(5);
    }

    // tab 0: all awards, 1: earned ones, 2: not yet earned ones
    private void sortAwards(int tab) {
        // Also resets scrollY, so switching tabs always starts at the top of the list.
        sort = null;
        scrollY = 0;
        int n = AWARDS.length;

        if (tab == 0) {
            sort = new int[n];
            for (int i = 0; i < n; i++) sort[i] = i;
        }
        else if (tab == 1) {
            // Counts first so the array is sized exactly; when no award matches, sort stays null
            // and paintUI draws only empty rows.
            int cnt = 0;
            int[][] awd = awards;
            for (int i = 0; i < n; i++) {
                if (awd[i][0] == 1) cnt++;
            }
            if (cnt > 0) {
                sort = new int[cnt];
                int p = 0;
                for (int i = 0; i < n; i++) {
                    if (awd[i][0] == 1) sort[p++] = i;
                }
            }
        }
        else {
            int cnt = 0;
            int[][] awd = awards;
            for (int i = 0; i < n; i++) {
                if (awd[i][0] == 0) cnt++;
            }
            if (cnt > 0) {
                sort = new int[cnt];
                int p = 0;
                for (int i = 0; i < n; i++) {
                    if (awd[i][0] == 0) sort[p++] = i;
                }
            }
        }
        // scrollMax is the height of the rows that do not fit on screen, for example 29 awards, 6
        // visible rows and rowH 50 give (29 - 6) * 50 = 1150; when the list fits, scrollMax is 0.
        int max = sort != null ? sort.length : 0;
        max -= rows;
        if (max < 0) max = 0;
        scrollMax = rowH * max;
    }

    public void paintUI() {
        UI_ImageFont[] imgFnt = Game.imgFnt;
        // checkAward can change the earned set at any time through toGlobalScore, so the tab list
        // is rebuilt here on the next frame instead of from the static method.
        if (needSort) {
            needSort = false;
            sortAwards(tab);
        }

        // The background, the tab strip, the tab labels and the table frame are drawn into the
        // offscreen image only when flagged, and are then copied to the screen on every frame.
        if (updateBackground) {
            updateBackground = false;
            Graphics gr = Game.getGraphics();
            Game.setOffscreen();
            UI_Loader.drawAnimation(4, Game.stageTouch, 0, 0);
            UI_Loader.drawAnimation(1, tab, touch[1][0], touch[1][1]);
            int ty = touch[4][1];
            for (int i = 0; i < 3; i++) {
                int tx = touch[i + 1][0] + ((touch[i + 1][2] - touch[i + 1][0]) >> 1);
                // Tab labels come from the keys T121 to T123, each centred over its touch
                // rectangle.
                imgFnt[1].drawString(UI_StringManager.getProperty("T" + (121 + i)), tx, ty, 1);
            }
            UI_Loader.drawAnimation(1, 38, tableX, touch[2][3]);
            Game.setGraphics(gr);
        }
        Game.drawOffscreen();

        // n is the first visible list entry and dy is how many pixels of it are scrolled off; for
        // example rowH 60 and scrollY 130 give n = 2 and dy = 10, so drawing starts 10 px above
        // rowY.
        int n = scrollY / rowH;
        int dy = scrollY % rowH;
        int ry = rowY - dy;

        int ai, t, val;
        int[][] awd = awards;
        // When a row is partly scrolled off, one extra row is drawn so the bottom edge is not left
        // empty; the clip set next trims both partial rows.
        int i = rows + (dy != 0 ? 1 : 0);
        int sortN = sort != null ? sort.length : 0;
        UI_Loader.canvasClip(scrollBox[0], scrollBox[1], scrollBox[2] - scrollBox[0], scrollBox[3] - scrollBox[1]);
        for (int j = 0; j < i; j++) {
            ai = n + j;
            if (ai >= sortN || ai > AWARD_29) break;
            ai = sort[ai];
            int anim = 0;
            if (awd[ai][0] == 1) {
                anim = 1;
            }
            // Row background 3 is used for awards not yet earned and 4 for earned ones, and only
            // earned rows also get the award's own icon, animation 8 + index.
            anim += 3;
            UI_Loader.drawAnimation(1, anim, tableX, ry);
            if (anim == 4) {
                UI_Loader.drawAnimation(1, 8 + ai, tableX, ry);
            }
            // Each award uses two consecutive text keys, the title at T(125 + 2*index) and the
            // description after it; for example award index 3 uses T131 and T132.
            t = 125 + ((ai << 1));
            imgFnt[1].drawString(UI_StringManager.getProperty("T" + t), textX, ry + textY, 0);
            t += 1;
            UI_Loader.drawBlockText(UI_StringManager.getProperty("T" + t), 5, textX, ry + infoY, 0, infoW, 0);
            imgFnt[0].drawString(Integer.toString(AWARDS[ai][1]), scoreX, ry + scoreY, 1);
            int rspos = 0;
            // Under these two conditions the progress bar, its fill and its text are all shifted
            // 40 px to the right.
            if (D.STAGE == 9 && UI_StringManager.getProperty("ILANG", 0) == 7) {
                rspos = 40;
            }
            // Only awards with a non-zero target get a progress bar.
            if (AWARDS[ai][0] > 0) {
                UI_Loader.drawAnimation(1, 6, tableX + rspos, ry);
                val = awd[ai][1];
                if (ai == AWARD_24) {
                    // AWARD_24 counts up to 18000 in checkAward but has a target of 5, so the
                    // count is divided by 3600 for display, and 18000 maps to 5.
                    val = val / 3600;
                }
                // The fill width is progW scaled by progress over target; the product is computed
                // in long so that large counts such as AWARD_22's, up to 1000000, cannot overflow
                // int before the division.
                long pr = ((long)val * (long)progW) / (long)AWARDS[ai][0];
                // The fill animation is drawn at full width and cut to pr pixels by this clip.
                UI_Loader.canvasClip(progX + rspos, scrollBox[1], (int)pr, scrollBox[3] - scrollBox[1]);
                UI_Loader.drawAnimation(1, 7, progX + rspos, ry + progY);
                UI_Loader.canvasRestore();
                String s;
                // AWARD_22, and every award when D.var(28) is 1, shows only the count; other
                // awards show the count and target, for example "12/30".
                if (ai == AWARD_22 || D.var(28) == 1) {
                    s = Integer.toString(val);
                } else {
                    s = Integer.toString(val) + "/" + Integer.toString(AWARDS[ai][0]);
                }
                imgFnt[3].drawString(s, progTextX + rspos, ry + progTextY + D.var(15), 3);
            }
            ry += rowH;
        }
        UI_Loader.canvasRestore();
        // When the tab has fewer awards than visible rows, the remaining slots are filled with
        // empty row art; for example 6 rows and 2 awards give 4 empty rows, drawn below the last
        // real row.
        if (sortN < rows) {
            n = rows - sortN;
            for (i = 0; i < n; i++) {
                UI_Loader.drawAnimation(1, 5, tableX, ry);
                ry += rowH;
            }
        }
        // The thumb is drawn only when the list can scroll, which also keeps scrollMax from being
        // a divisor of zero; its position is scrollY scaled into scrollHeight.
        if (scrollMax > 0) {
            UI_Loader.drawAnimation(1, 37, scrollerX, scrollBox[1] + (scrollY * scrollHeight) / scrollMax);
        }
        t = 0;
        // When the online option is on, the score line moves right by the width of the online
        // button drawn at the bottom left.
        if (UI_StringManager.iYourCraft > 0) {
            t = D.KNOPI_RAZ[1][0];
        }
        imgFnt[D.var(18)].drawString(UI_StringManager.getProperty("T280"), globalScoreX+t, globalScoreY, 2);
        // The number is placed after the label plus one space, measured in the label's own font.
        imgFnt[D.var(19)].drawString(Integer.toString(globalScore), globalScoreX+t+imgFnt[D.var(18)].stringWidth(UI_StringManager.getProperty("T280") + " "), globalScoreY, 2);
        int anim = 0;
        // Animation 1 draws the back button as pressed while it is held.
        if (selected == 0) {
            anim = 1;
        }
        UI_Loader.drawAnimation(2, anim, touch[0][0], touch[0][1]);
        if (UI_StringManager.iYourCraft > 0) {
            UI_Loader.drawMyKnop(1, 0, GameView.Height - D.KNOPI_RAZ[1][1], selected == 9191);
        }
    }

    /**
     * Runs once per frame. While a finger is down it applies drag movement; otherwise it eases the
     * list onto the nearest whole row.
     */
    public void process() {
        if (fScroll) {
            // Moving the finger up (sY below oldY) gives a positive dy, which scrolls the list
            // down toward higher entries.
            int dy = oldY - sY;
            if (dy != 0) {
                oldDy = dy;
            }
            if (!isScroll) {
                if (GameUtil.abs(dy) > 10) {
                    isScroll = true;
                    // Resets the reference point when the threshold is crossed, so the list does
                    // not jump by the 10 px already moved.
                    oldY = sY;
                }
            }
            if (isScroll) {
                scrollY += dy;
                if (scrollY < 0)
                    scrollY = 0;
                else if (scrollY >= scrollMax)
                    scrollY = scrollMax;
                oldY = sY;
            }
        } else {
            // snap the list to a whole row, accelerating each step
            int dy = scrollY % rowH;
            if (dy == 0) {
                speed = 0;
            } else {
                // The snap starts in the direction of the last drag or key step; when oldDy is 0
                // the list stays where it is.
                if (speed == 0) speed = oldDy;
                if (speed != 0) {
                    // When the next step would cross a row boundary, the list lands exactly on
                    // that boundary, downward or upward.
                    if (speed + dy <= 0) {
                        scrollY -= dy;
                        speed = 0;
                    } else if (speed + dy >= rowH) {
                        scrollY += rowH - dy;
                        speed = 0;
                    } else
                        scrollY += speed;
                    if (scrollY < 0)
                        scrollY = 0;
                    else if (scrollY >= scrollMax)
                        scrollY = scrollMax;
                    if (speed != 0) speed *= 2;
                }
            }
        }
    }

    /**
     * Key 6 returns to the menu, keys 1 and 0 move the tab left and right within 0 to 2, and keys
     * 2 and 3 scroll.
     */
    public void keyPressed(int keyCode) {
        int key = Gamelet.gameView.convertKey(keyCode);
        if (key == 6) {
            GameView.setCurrent(Game.menu);
        } else if (key == 1) {
            if (tab > 0) tab--;
            sortAwards(tab);
            updateBackground = true;
        } else if (key == 0) {
            if (tab < 2) tab++;
            sortAwards(tab);
            updateBackground = true;
        } else if (key == 2) {
            // Sets oldDy as well, so that after the key step process snaps on in the same
            // direction.
            oldDy = -4;
            // Each key press moves a sixteenth of a row, for example 4 px when rowH is 64.
            scrollY -= rowH >> 4;
            if (scrollY < 0) scrollY = 0;
        }
        else if (key == 3) {
            oldDy = 4;
            scrollY += rowH >> 4;
            if (scrollY >= scrollMax) scrollY = scrollMax;
        }
    }

    private boolean inScrollBox(int x, int y) {
        // Both edges are inclusive.
        return x >= scrollBox[0] & y >= scrollBox[1] & x <= scrollBox[2] & y <= scrollBox[3];
    }

    public void pointerPressed(int x, int y) {
        // downTouch gives the index of the touched rectangle, or a negative value when none is
        // hit.
        selected = UI_Loader.downTouch(touch, x, y);
        // 9191 marks the online awards button
        if (UI_StringManager.iYourCraft > 0) {
            if (x >= 0 && x <= D.KNOPI_RAZ[1][0] && y >= GameView.Height - D.KNOPI_RAZ[1][1] && y <= GameView.Height) {
                selected = 9191;
            }
        }
        // Touch rectangle 4 is treated as the first tab.
        if (selected == 4) selected = 1;
        // Indices 1 to 3 are the tabs, which map to tabs 0 to 2.
        if (selected > 0 && selected < 4) {
            updateBackground = true;
            tab = selected - 1;
            sortAwards(tab);
        }
        if (selected >= 0) {
            Game.vibrate();
            Game.playSound(0);
        }
        speed = 0;
        // A press that hits no button may start a drag, but only inside the list; speed is cleared
        // just before this, which stops any snap already running.
        if (selected < 0) {
            fScroll = inScrollBox(x, y);
            isScroll = false;
            sY = y;
            oldY = y;
            Game.vibrate();
            if (!fScroll) {
                Game.playSound(0);
            }
        }
    }

    public void pointerDragged(int x, int y) {
        if (fScroll) {
            fScroll = inScrollBox(x, y);
            sY = y;
        }
    }

    /**
     * Ends any drag, so process goes back to snapping.
     */
    public void pointerReleased(int x, int y) {
        if (fScroll) {
            fScroll = inScrollBox(x, y);
            sY = y;
            fScroll = false;
            isScroll = false;
        }
        released = UI_Loader.downTouch(touch, x, y);
        if (UI_StringManager.iYourCraft > 0) {
            if (x >= 0 && x <= D.KNOPI_RAZ[1][0] && y >= GameView.Height - D.KNOPI_RAZ[1][1] && y <= GameView.Height) {
                released = 9191;
            }
        }
        // A button acts only when the press and the release land on the same target.
        if (released != selected) {
            released = -1;
        }
        if (released == 0) {
            GameView.setCurrent(Game.menu);
        } else if (released == 9191) {
            // Opens the first window of the online award chain.
            showWindow(0);
        }
        selected = -1;
    }

    /**
     * Called from gameplay with an award index and values whose meaning depends on the award. Most
     * cases do nothing once the award is earned, and the counting cases stop at their target.
     * After the switch, the score is recounted and the player is flagged if it changed.
     */
    public static void checkAward(int award, int[] param) {
        long time = Game.currentTimeMillis;
        switch (award) {
            case AWARD_1:
                if (awards[award][0] == 0) {
                    if (param[0] >= 10) {
                        awards[award][0] = 1;
                        // Only AWARD_1, AWARD_4 and AWARD_5 also report completion, with value 1f,
                        // to DGC.
                        DGC.updateAchievement(1f, "com.dorredex.mtzuma.achievement.supercombo");
                    }
                }
                break;

            case AWARD_2:
                if (awards[award][0] == 0) {
                    if (param[0] >= 10) {
                        awards[award][0] = 1;
                    }
                }
                break;

            case AWARD_3:
                if (awards[award][0] == 0) {
                    // The window starts at the first call: for example 4 at t = 0, 3 at t = 2000
                    // and 3 at t = 4000 reach 10 and earn the award, but a call after t = 5000
                    // starts a new window with its own count. The timestamp is not moved by calls
                    // inside the window.
                    if (crystals_cnt == 0 || time - crystals_time > 5000) {
                        crystals_cnt = param[0];
                        crystals_time = time;
                    } else {
                        crystals_cnt += param[0];
                        if (crystals_cnt >= 10) {
                            awards[award][0] = 1;
                        }
                    }
                }
                break;

            case AWARD_4:
                if (awards[award][0] == 0) {
                    if (destroy_zum_cnt == 0 || time - destroy_time > 5000) {
                        destroy_zum_cnt = param[0];
                        destroy_time = time;
                    } else {
                        destroy_zum_cnt += param[0];
                        if (destroy_zum_cnt >= 25) {
                            awards[award][0] = 1;
                            DGC.updateAchievement(1f, "com.dorredex.mtzuma.achievement.lightingspeed");
                        }
                    }
                }
                break;

            case AWARD_5:
                if (awards[award][0] == 0) {
                    if (param[0] >= 40) {
                        awards[award][0] = 1;
                        DGC.updateAchievement(1f, "com.dorredex.mtzuma.achievement.reactor");
                    }
                }
                break;

            case AWARD_6:
                if (awards[award][0] == 0) {
                    // A streak counter: any zero param resets it, and five non-zero calls in a row
                    // earn the award. The cases for AWARD_10, AWARD_17 and AWARD_26 work the same
                    // way with 15, 50 and 15.
                    if (param[0] == 0) awards[award][1] = 0;
                    else if (awards[award][1] < 5) {
                        awards[award][1]++;
                        if (awards[award][1] >= 5) {
                            awards[award][0] = 1;
                        }
                    }
                }
                break;

            case AWARD_7:
                if (awards[award][0] == 0) {
                    if (param[0] >= 7) {
                        awards[award][0] = 1;
                    }
                }
                break;

            case AWARD_8:
                if (awards[award][0] == 0) {
                    if (param[0] >= 5) {
                        awards[award][0] = 1;
                    }
                }
                break;

            case AWARD_9:
                if (awards[award][0] == 0) {
                    if (param[0] >= 7) {
                        awards[award][0] = 1;
                    }
                }
                break;

            case AWARD_10:
                if (awards[award][0] == 0) {
                    if (param[0] == 0) awards[award][1] = 0;
                    else if (awards[award][1] < 15) {
                        awards[award][1]++;
                        if (awards[award][1] == 15) {
                            awards[award][0] = 1;
                        }
                    }
                }
                break;

            case AWARD_11:
                if (awards[award][0] == 0) {
                    // Unlike most cases, this one is met by a small value: param[0] of 60 or less.
                    if (param[0] <= 60) {
                        awards[award][0] = 1;
                    }
                }
                break;

            case AWARD_12:
                if (awards[award][0] == 0) {
                    if (awards[award][1] < 30) {
                        awards[award][1]++;
                        if (awards[award][1] == 30)
                            awards[award][0] = 1;
                    }
                }
                break;

            case AWARD_13:
                // This case is gated on progress, not on the earned flag. Progress is set, not
                // added, to the number of the first three params that are at least 1, so param
                // must hold at least three values. AWARD_15 and AWARD_16 do the same with 6 and 7.
                if (awards[award][1] < 3) {
                    int n = 0;
                    for (int i = 0; i < 3; i++) {
                        if (param[i] >= 1) n++;
                    }
                    awards[award][1] = n;
                    if (awards[award][1] == 3) {
                        awards[award][0] = 1;
                    }
                }
                break;

            case AWARD_14:
                if (awards[award][0] == 0) {
                    if (awards[award][1] < 20) {
                        awards[award][1]++;
                        if (awards[award][1] == 20)
                            awards[award][0] = 1;
                    }
                }
                break;

            case AWARD_15:
                if (awards[award][1] < 6) {
                    int n = 0;
                    for (int i = 0; i < 6; i++) {
                        if (param[i] >= 1) n++;
                    }
                    awards[award][1] = n;
                    if (awards[award][1] == 6) {
                        awards[award][0] = 1;
                    }
                }
                break;

            case AWARD_16:
                if (awards[award][1] < 7) {
                    int n = 0;
                    for (int i = 0; i < 7; i++) {
                        if (param[i] >= 1) n++;
                    }
                    awards[award][1] = n;
                    if (awards[award][1] == 7) {
                        awards[award][0] = 1;
                    }
                }
                break;

            case AWARD_17:
                if (awards[award][0] == 0) {
                    if (param[0] == 0) awards[award][1] = 0;
                    else if (awards[award][1] < 50) {
                        awards[award][1]++;
                        if (awards[award][1] >= 50) {
                            awards[award][0] = 1;
                        }
                    }
                }
                break;

            case AWARD_18:
                if (awards[award][0] == 0) {
                    if (awards[award][1] < 60) {
                        awards[award][1]++;
                        if (awards[award][1] >= 60) {
                            awards[award][0] = 1;
                        }
                    }
                }
                break;

            case AWARD_19:
                if (awards[award][1] < 10000) {
                    // Adds param[0] and clamps at 10000, so that the bar and the saved value never
                    // pass the target.
                    awards[award][1] += param[0];
                    if (awards[award][1] >= 10000) {
                        awards[award][0] = 1;
                        awards[award][1] = 10000;
                    }
                }
                break;

            case AWARD_20:
                if (awards[award][1] < 2500) {
                    awards[award][1]++;
                    if (awards[award][1] >= 2500) {
                        awards[award][0] = 1;
                        awards[award][1] = 2500;
                    }
                }
                break;

            case AWARD_21:
                if (awards[award][0] == 0) {
                    if (awards[award][1] < 40) {
                        awards[award][1]++;
                        if (awards[award][1] == 40)
                            awards[award][0] = 1;
                    }
                }
                break;

            case AWARD_22:
                if (awards[award][0] == 0) {
                    // Stores the running total capped at 1000000, which paintUI shows as a number
                    // without a target.
                    awards[award][1] += param[0];
                    if (awards[award][1] >= 1000000) {
                        awards[award][0] = 1;
                        awards[award][1] = 1000000;
                    }
                }
                break;

            case AWARD_23:
                if (awards[award][0] == 0) {
                    // Progress is overwritten with the latest value, so it can go down as well as
                    // up.
                    awards[award][1] = param[0];
                    if (awards[award][1] >= 40) {
                        awards[award][0] = 1;
                    }
                }
                break;

            case AWARD_24:
                if (awards[award][0] == 0) {
                    if (awards[award][1] < 18000) {
                        awards[award][1]++;
                        if (awards[award][1] == 18000)
                            awards[award][0] = 1;
                    }
                }
                break;

            case AWARD_25:
                if (awards[award][0] == 0) {
                    // Earned only when every param is at least 3; an empty array earns it at once.
                    // A failing value returns straight away, which skips the score recount below.
                    int l = param.length;
                    for (int j = 0; j < l; j++) {
                        if (param[j] < 3) return;
                    }
                    awards[award][0] = 1;
                }
                break;

            case AWARD_26:
                if (awards[award][0] == 0) {
                    if (param[0] == 0) awards[award][1] = 0;
                    else if (awards[award][1] < 15) {
                        awards[award][1]++;
                        if (awards[award][1] == 15) {
                            awards[award][0] = 1;
                        }
                    }
                }
                break;

            case AWARD_27:
                if (awards[award][0] == 0) {
                    awards[award][0] = 1;
                }
                break;

            case AWARD_28:
                if (awards[award][0] == 0) {
                    awards[award][0] = 1;
                }
                break;

            case AWARD_29:
                if (awards[award][0] == 0) {
                    if (awards[award][1] < 120) {
                        awards[award][1]++;
                        if (awards[award][1] == 120)
                            awards[award][0] = 1;
                    }
                }
                break;
        }

        int temp = globalScore;
        toGlobalScore();
        if (temp != globalScore) {
            // Sets the player's flag only for a registered player and only when this call changed
            // the total.
            if (Game.player.isReg)
                Game.player.awardNadoSlat = true;
        }
    }

    /**
     * Window ids are passed to UI_Window, so modalResult can tell which window answered. The error
     * window shows the text for key "er" + nError and only appears when the online option is on.
     */
    private void showWindow(int n) {
        if (n == WND_XOTITE_SINX) {
            UI_Window wnd = new UI_Window(this, Width >> 1, Height / 3, UI_StringManager.getProperty("T502"), UI_StringManager.getProperty("T512"), new int[] {14, 15}, WND_XOTITE_SINX);
            GameView.showModal(wnd);
        }
        else if (n == WND_VIP_REG) {
            UI_Window wnd = new UI_Window(this, Width >> 1, Height / 3, UI_StringManager.getProperty("T502"), UI_StringManager.getProperty("T514"), new int[] {14, 15}, WND_VIP_REG);
            GameView.showModal(wnd);
        }
        else if (n == WND_ERR_YCR) {
            if (UI_StringManager.iYourCraft > 0) {
                UI_Window wnd = new UI_Window(this, Width >> 1, Height / 3, UI_StringManager.getProperty("T502"), UI_StringManager.getProperty("er" + nError), new int[] {104}, WND_ERR_YCR);
                GameView.showModal(wnd);
            }
        }
    }

    private static int  nError;
    /**
     * Result 0 is treated as the confirm answer; any other result just closes the window. For a
     * registered player, confirming fetches awards online and shows the result; otherwise it opens
     * the registration window. Confirming that registers, then fetches awards if nError is 0, and
     * shows the error window unless nError is 9191.
     */
    public void modalResult(UI_Window wnd, int mr) {
        GameView.closeModal();
        updateBackground = true;
        if (wnd.ID == WND_XOTITE_SINX) {
            if (mr == 0) {
                if (Game.player.isReg) {
                    Game.neNadoVMenu = true;
                    // The message is drawn first, and the calls that follow run while it is on
                    // screen; neNadoVMenu stays true until they return.
                    UI_Loader.drawGdite(UI_StringManager.getProperty("T502"), UI_StringManager.getProperty("T516"));
                    nError = YourCraft.getAwards();
                    nError = Game.proEr14(nError);
                    showWindow(WND_ERR_YCR);
                    Game.neNadoVMenu = false;
                } else {
                    showWindow(WND_VIP_REG);
                }
            }
        }
        else if (wnd.ID == WND_VIP_REG) {
            if (mr == 0) {
                Game.neNadoVMenu = true;
                UI_Loader.drawGdite(UI_StringManager.getProperty("T502"), UI_StringManager.getProperty("T516"));
                nError = YourCraft.registr();
                nError = Game.proEr14(nError);
                if (nError != 9191) {
                    if (nError == 0) {
                        nError = YourCraft.getAwards();
                        nError = Game.proEr14(nError);
                        showWindow(WND_ERR_YCR);
                    } else {
                        showWindow(WND_ERR_YCR);
                    }
                }
                Game.neNadoVMenu = false;
            }
        }
    }

    /**
     * These are static so that the static checkAward and toGlobalScore can signal the screen
     * instance that draws them.
     */
    private static boolean updateBackground;
    private static boolean needSort;
    /**
     * State for the rolling five-second windows of AWARD_4 and AWARD_3, kept only in memory and
     * not saved by getData.
     */
    private static int destroy_zum_cnt;
    private static long destroy_time;
    private static int crystals_cnt;
    private static long crystals_time;

    /**
     * Recounts the total from the earned flags. It always asks for a background redraw, and it
     * asks for the tab list to be rebuilt only when the total changed, since a change in score
     * means the earned set changed.
     */
    public static void toGlobalScore() {
        int temp = globalScore;
        globalScore = 0;
        int n = AWARDS.length;
        for (int i = 0; i < n; i++) {
            if (awards[i][0] == 1)
                globalScore += AWARDS[i][1];
        }
        updateBackground = true;
        if (temp != globalScore) {
            needSort = true;
        }
    }

}
