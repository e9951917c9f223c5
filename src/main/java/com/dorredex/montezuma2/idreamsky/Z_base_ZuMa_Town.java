/*
 * Runs the town shop screen, where gold buys levels for 16 items: 7 totems (items 0–6), 6 bonuses
 * (7–12) and 3 upgrades (13–15). Each item has a built level (0–4) and an unlocked level, and it
 * can be bought only while unlocked exceeds built. The byte constructor and getData share a save
 * format that packs both levels into one int. validate fetches layout rectangles and builds the
 * cursor targets, paintUI and process draw and animate the screen, and key or pointer input goes
 * through processSelected to a modal window. modalResult then acts on the window's answer, and
 * buyBuilding applies the purchase and saves.
 */
package com.dorredex.montezuma2.idreamsky;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Z_base_ZuMa_Town extends UI_GameScreen {
    public static final int BONUS_SOLIDARITY = 2;
    public static final int BONUS_DETONATION = 0;
    public static final int BONUS_FIREPOST = 1;
    public static final int BONUS_MULTIPLIER = 3;
    public static final int BONUS_TIME_DESCREASE = 4;
    public static final int BONUS_HINT = 5;
    /**
     * One row per bonus index, one column per built level: buyBonus and getItemPrice read
     * [n][bonus[n]], so a bonus at level 2 costs 200 to raise to 3.
     */
    public static final int[][] bonusPrice = { { 80, 120, 200, 300 },
            { 80, 120, 200, 300 }, { 80, 120, 200, 300 }, { 80, 120, 200, 300 },
            { 80, 120, 200, 300 }, { 80, 120, 200, 300 } };
    /**
     * Rows follow the BONUS_ indices and columns the four levels, in the same layout as
     * bonusPrice.
     */
    public static final int[][] bonusParam = { { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
            { 0, 0, 0, 0 }, { 3, 5, 7, 10 }, { 10, 15, 20, 25 },
            { 15000, 20000, 25000, 30000 } };
    /**
     * The same values come back as wnd.ID in modalResult, which dispatches on them.
     */
    private static final int WND_INFO = 0;
    private static final int WND_BUY = 1;
    private static final int WND_BUY_DISABLED = 2;
    private static final int WND_NOTAVAILABLE = 3;
    private static final int WND_BUYSMS = 4;
    public static final int TOTEM_BLUE = 0;
    public static final int TOTEM_RED = 1;
    public static final int TOTEM_ORANGE = 2;
    public static final int TOTEM_WHITE = 3;
    public static final int TOTEM_GREEN = 4;
    public static final int TOTEM_YELLO = 5;
    public static final int TOTEM_VIOLET = 6;
    public static final int[][] totemPrice = { { 80, 120, 200, 300 },
            { 80, 120, 200, 300 }, { 80, 120, 200, 300 }, { 80, 120, 200, 300 },
            { 80, 120, 200, 300 }, { 80, 120, 200, 300 }, { 80, 120, 200, 300 } };
    public static final int[][] totemParam = { { 0, 0, 0, 0 }, { 0, 0, 0, 0 },
            { 0, 0, 0, 0 }, { 6, 9, 12, 15 }, { 0, 3, 7, 10 },
            { 1000, 1500, 2500, 3000 }, { 9, 36, 56, 83 } };
    public static final int UPGRADE_TREASURES = 0;
    public static final int UPGRADE_MERCY_OF_GODS = 1;
    public static final int UPGRADE_PRICELESS_TIME = 2;
    public static final int[][] upgradePrice = { { 80, 120, 200, 300 },
            { 80, 120, 200, 300 }, { 80, 120, 200, 300 } };
    public static final int[][] upgradeParam = { { 5, 6, 7, 8 },
            { 15000, 20000, 25000, 30000 }, { 10, 15, 50, 60 } };
    /**
     * openBuildings scans each row for the given level; a match in column j unlocks that totem up
     * to level j+1, so openBuildings(41) raises totemLevel[0] to at least 2.
     */
    public static final int[][] totemDependence = { { 25, 41, 70, 96 },
            { 2, 23, 27, 77 }, { 7, 17, 47, 81 }, { 24, 33, 63, 85 },
            { 9, 20, 38, 76 }, { 21, 30, 58, 87 }, { 9, 36, 56, 83 } };
    public static final int[][] bonusDependence = { { 1, 8, 29, 60 },
            { 12, 21, 43, 91 }, { 3, 16, 45, 80 }, { 14, 35, 68, 90 },
            { 6, 26, 66, 88 }, { 14, 49, 74, 93 } };
    public static final int[][] upgradeDependence = { { 2, 12, 22, 32 },
            { 5, 15, 25, 35 }, { 3, 13, 23, 33 } };
    /**
     * Loaded on demand in validate and kept across later validate calls.
     */
    public Image backImg;
    /**
     * Item rectangles from the layout; [0],[1] are the top-left corner and [3] the bottom edge,
     * which buyBuilding uses as the drop height.
     */
    private int[][] building;
    /**
     * Vertical offset per item, negative while its building is falling and 0 once landed.
     */
    private int[] buildingY;
    /**
     * Order in which paintUI draws the 16 item buildings, so later entries paint over earlier
     * ones; it is a permutation of 0–15.
     */
    private static int[] sort = { 13, 14, 5, 6, 10, 11, 3, 0, 12, 2, 8, 9, 1,
            15, 4, 7 };
    /**
     * Falling speed per item in pixels per second, grown by process each tick.
     */
    private int[] fallingSpeed;
    /**
     * Built levels live here in the low 4 bits; the matching *Level arrays hold unlocked levels.
     */
    public int[] totem = new int[7];
    public int[] bonus = new int[6];
    public int[] upgrade = new int[3];
    public int[] totemLevel = new int[7];
    public int[] bonusLevel = new int[6];
    public int[] upgradeLevel = new int[3];
    /**
     * Count of bought levels: one per gold purchase, or the skipped levels on an SMS purchase;
     * drawProgress maps it onto the progress bar.
     */
    public int level;
    public int gold;
    /**
     * Gold already spent but still shown: process subtracts it from goldTmp step by step, so the
     * on-screen counter runs down toward gold.
     */
    private int goldAdd;
    private int goldTmp;
    private int goldX;
    private int goldY;
    private int[][] levelPos;
    private int lx;
    private int ly;
    /**
     * Window to reopen when the SMS window is cancelled; showWindow records it.
     */
    private int oldWnd;
    private int curWnd = -1;
    /**
     * Item index 0–15 that the open window acts on, or -1.
     */
    private int toBuy;
    /**
     * Cursor targets: the first block holds shop-icon centres and the second the level badges of
     * built items, with null where a slot can't be picked.
     */
    private int[][] cursorPoints;
    /**
     * Index into cursorPoints, or -1 when no slot can be picked.
     */
    private int cursorPos;
    private int frame;
    /**
     * Animation steps use frame >> frameDiv, so with 1 each step lasts two frames.
     */
    private int frameDiv = 1;
    private boolean hideCursor;

    /**
     * Reads gold, level, then the three item arrays, in the same order getData writes them.
     */
    public Z_base_ZuMa_Town(byte[] res) {
        DataBuffer db = new DataBuffer(res);
        gold = db.readInt();
        level = db.readInt();

        totem = db.readIntArray();
        bonus = db.readIntArray();
        upgrade = db.readIntArray();

        // high bits hold the unlocked level, low 4 bits the built level
        for (int i = 0; i < 7; i++) {
            // A negative saved value would give a negative level after the shift, so it is clamped
            // to 0 first; a stored 0x42 splits into unlocked 4 and built 2.
            if (totem[i] < 0) {
                totem[i] = 0;
            }
            totemLevel[i] = (totem[i] >> 4);
            totem[i] &= 0xf;
            // Keeps the unlocked level at or above the built level, so a save lacking high bits
            // still counts built levels as unlocked.
            if (totemLevel[i] < totem[i]) {
                totemLevel[i] = totem[i];
            }
        }

        for (int i = 0; i < 6; i++) {
            if (bonus[i] < 0) {
                bonus[i] = 0;
            }
            bonusLevel[i] = (bonus[i] >> 4);
            bonus[i] &= 0xf;
            if (bonusLevel[i] < bonus[i]) {
                bonusLevel[i] = bonus[i];
            }
        }

        for (int i = 0; i < 3; i++) {
            if (upgrade[i] < 0) {
                upgrade[i] = 0;
            }
            upgradeLevel[i] = (upgrade[i] >> 4);
            upgrade[i] &= 0xf;
            if (upgradeLevel[i] < upgrade[i]) {
                upgradeLevel[i] = upgrade[i];
            }
        }
    }

    /**
     * Starts a fresh game with every item unbuilt and locked; gold stays at its default 0.
     */
    public Z_base_ZuMa_Town() {
        level = 0;
        for (int i = 0; i < 7; i++) {
            totem[i] = 0;
            totemLevel[i] = 0;
        }
        for (int i = 0; i < 6; i++) {
            bonus[i] = 0;
            bonusLevel[i] = 0;
        }
        for (int i = 0; i < 3; i++) {
            upgrade[i] = 0;
            upgradeLevel[i] = 0;
        }
    }

    /**
     * Serialises the screen state into the format the byte constructor reads.
     */
    public byte[] getData() {
        DataBuffer db = new DataBuffer(512);
        // pack unlocked levels into the high bits for saving
        for (int i = 0; i < 7; i++) {
            // Temporarily ORs the unlocked level into bits 4 and up; built 2 with unlocked 4
            // becomes 0x42.
            totem[i] |= (totemLevel[i] << 4);
        }
        for (int i = 0; i < 6; i++) {
            bonus[i] |= (bonusLevel[i] << 4);
        }
        for (int i = 0; i < 3; i++) {
            upgrade[i] |= (upgradeLevel[i] << 4);
        }
        db.write(gold);
        db.write(level);
        db.write(totem);
        db.write(bonus);
        db.write(upgrade);
        // Masks the arrays back to built levels, since drawing, buying and processSelected read
        // totem, bonus and upgrade directly.
        for (int i = 0; i < 7; i++) {
            totem[i] &= 0xf;
        }
        for (int i = 0; i < 6; i++) {
            bonus[i] &= 0xf;
        }
        for (int i = 0; i < 3; i++) {
            upgrade[i] &= 0xf;
        }
        return db.getData();
    }

    /**
     * Allocates per-item animation arrays before start(); in cheat mode it grants 20000 gold and
     * unlocks every item to level 4.
     */
    public void init() {
        buildingY = new int[16];
        fallingSpeed = new int[16];
        if (Game.isCheat) {
            gold = 20000;
            for (int i = 0; i < 7; i++) {
                totemLevel[i] = 4;
            }
            for (int i = 0; i < 6; i++) {
                bonusLevel[i] = 4;
            }
            for (int i = 0; i < 3; i++) {
                upgradeLevel[i] = 4;
            }
        }
        start();
    }

    /**
     * Rebuilds the cursor targets after the layout loads and after each purchase.
     */
    private void updateCursorPoints() {
        int t = touch.length;
        int b = building.length;
        cursorPoints = new int[t - 1 + b][];

        int ptr = 0;
        // Slot i-1 belongs to shop icon touch[i]; touch[0] is the back button and gets no slot.
        // Only icons that can still be bought get a point.
        for (int i = 1; i < t; i++) {
            boolean add = false;
            int n = i - 1;
            if (n < 7) {
                if (totemLevel[n] > totem[n]) {
                    add = true;
                }
            } else if (n < 13) {
                n -= 7;
                if (bonusLevel[n] > bonus[n]) {
                    add = true;
                }
            } else {
                n -= 13;
                if (upgradeLevel[n] > upgrade[n]) {
                    add = true;
                }
            }
            if (add) {
                // The centre is x1 + ((x2 - x1) >> 1), since minus binds tighter than shift:
                // x1=10, x2=50 gives 30.
                cursorPoints[ptr] = new int[] {
                        touch[i][0] + (touch[i][2] - touch[i][0] >> 1),
                        touch[i][1] + (touch[i][3] - touch[i][1] >> 1) };
            }
            // ptr advances even for null slots, so each slot index stays tied to its item;
            // keyPressed and buyBuilding treat slots below 16 as icons and 16 upward as badges.
            ptr++;
        }

        // Badge slots follow the icon slots, one per item, pointing at the level badge of each
        // built item.
        for (int i = 0; i < b; i++) {
            boolean add = false;
            int n = i;
            if (n < 7) {
                if (totem[n] > 0) {
                    add = true;
                }
            } else if (n < 13) {
                n -= 7;
                if (bonus[n] > 0) {
                    add = true;
                }
            } else {
                n -= 13;
                if (upgrade[n] > 0) {
                    add = true;
                }
            }
            if (add) {
                cursorPoints[ptr] = new int[] { levelPos[i][0], levelPos[i][1] };
            }
            ptr++;
        }

        // Starts on the first usable slot; -1 means none, and paintUI then draws no cursor.
        cursorPos = -1;
        for (int i = 0; i < ptr; i++) {
            if (cursorPoints[i] != null) {
                cursorPos = i;
                break;
            }
        }
    }

    public void validate() {
        // Loads the layout first; the rectangles are fetched only once, while touch is still null.
        UI_Loader.init(D.putgra + "/a.l", 4);
        if (touch == null) {
            touch = UI_Loader.getAnimationRect(0, Game.stageTouch);
            building = UI_Loader.getAnimationRect(0, Game.stageTouch + 2);
            levelPos = UI_Loader.getAnimationRect(0, Game.stageTouch + 4);
            // Half the size of the first level badge; paintUI adds it to centre each level number
            // on its badge.
            lx = levelPos[0][2] - levelPos[0][0] >> 1;
            ly = levelPos[0][3] - levelPos[0][1] >> 1;
            goldX = D.var(6);
            goldY = D.var(7);
        }
        if (backImg == null) {
            try {
                String names = D.putgra + "/img/b1.png";
                backImg = javax.microedition.lcdui.Image.createImage(names);
            } catch (Exception e) {
            }
        }

        // Lands any building still falling, so reopening the screen shows no drop animation.
        for (int i = 0; i < 16; i++) {
            buildingY[i] = 0;
        }

        // Shows the real gold at once and drops any counter run-down still pending.
        goldTmp = gold;
        goldAdd = 0;
        updateCursorPoints();
        UI_Loader.setFrameStyle(1);
        UI_Loader.setFrameStyle(1, 22);
    }

    /**
     * Draws the background, the built items, the buyable shop icons, the gold counter, the
     * progress bar, the keypad cursor and the back button, in that order.
     */
    public void paintUI() {
        int bx = 0;
        int by = 0;
        int w = backImg.getWidth();
        int h = backImg.getHeight();
        // Alignment bits: 1 centres horizontally, 2 vertically, 8 aligns right and 32 bottom;
        // later checks override earlier ones, so with Width 240 and w 200 centring gives 20 but
        // right alignment gives 40.
        int align = D.var(27);

        if ((align & 1) == 1) {
            bx = Width - w >> 1;
        }
        if ((align & 2) == 2) {
            by = Height - h >> 1;
        }
        if ((align & 8) == 8) {
            bx = Width - w;
        }
        if ((align & 32) == 32) {
            by = Height - h;
        }
        UI_Loader.drawImage(backImg, bx, by, 0);

        UI_ImageFont fNum = Game.imgFnt[D.var(16)];

        // Each built item is drawn with its building animation, using the built level as the
        // frame, plus badge frame 47 and the level number.
        for (int i = 0; i < 16; i++) {
            int s = sort[i];
            int x = building[s][0];
            int y = building[s][1];
            if (s < 7) {// totem
                if (totem[s] > 0) {
                    UI_Loader.drawAnimation(s + 4, totem[s], x, buildingY[s]
                            + y);
                    UI_Loader.drawAnimation(3, 47, levelPos[s][0],
                            levelPos[s][1]);
                    fNum.drawString(Integer.toString(totem[s]), levelPos[s][0]
                            + lx, levelPos[s][1] + ly, Graphics.HCENTER
                            | Graphics.VCENTER);
                }
            } else if (s < 13) {// bonuses
                if (bonus[s - 7] > 0) {
                    int n = s - 7;
                    int tmp = 0;
                    // Bonus index 3 shifts its building, badge and number 5 pixels right on stage
                    // 9.
                    if (n == 3 && D.STAGE == 9) {
                        tmp = 5;
                    }
                    UI_Loader.drawAnimation(n + 11, bonus[n], x + tmp, buildingY[s] + y);
                    UI_Loader.drawAnimation(3, 47, levelPos[s][0] + tmp, levelPos[s][1]);
                    fNum.drawString(Integer.toString(bonus[n]), levelPos[s][0] + lx + tmp, levelPos[s][1] + ly,
                            Graphics.HCENTER | Graphics.VCENTER);
                }
            } else { // upgrades
                if (upgrade[s - 13] > 0) {
                    int n = s - 13;
                    // Upgrades are drawn at their layout y without the buildingY offset.
                    UI_Loader.drawAnimation(n + 17, upgrade[n], x, y);
                    UI_Loader.drawAnimation(3, 47, levelPos[s][0], levelPos[s][1]);
                    fNum.drawString(Integer.toString(upgrade[n]), levelPos[s][0] + lx, levelPos[s][1] + ly, Graphics.HCENTER
                            | Graphics.VCENTER);
                }
            }
        }

        // Shop icons appear only for items whose unlocked level exceeds the built level. f cycles
        // 0–10 for the highlight animation 23, each step lasting two frames.
        for (int i = 0; i < 16; i++) {
            int x = touch[i + 1][0];
            int y = touch[i + 1][1];
            int f = frame >> frameDiv;
            f %= 11;
            if (i < 7) {
                if (totemLevel[i] > totem[i]) {
                    int add = 0;
                    // add is always 1 here, so totem i uses icon frame 2i+8; totem 2 gets frame
                    // 12.
                    add++;
                    UI_Loader.drawAnimation(3, 1, x, y);
                    UI_Loader.drawAnimation(3, (i * 2) + 7 + add, x, y);
                    UI_Loader.drawAnimation(23, f, x, y);
                }
            } else if (i < 13) {
                int n = i - 7;
                if (bonusLevel[n] > bonus[n]) {
                    int add = 0;
                    add++;
                    UI_Loader.drawAnimation(3, 3, x, y);
                    // Bonus 3 picks its icon by unlocked level (frame 39 + level - 1) instead of
                    // 2n+22, and bonus 1 gets an extra level overlay from frame 43.
                    if (n == 3) {
                        UI_Loader.drawAnimation(3, 3, x, y);
                        UI_Loader.drawAnimation(3,
                                (bonusLevel[n] - 1) + 39, x, y);
                    } else {
                        UI_Loader.drawAnimation(3, (n * 2) + 21 + add, x, y);
                    }
                    if (n == 1) {
                        UI_Loader.drawAnimation(3,
                                (bonusLevel[n] - 1) + 43, x, y);
                    }
                    UI_Loader.drawAnimation(23, f, x, y);
                }
            } else {
                int n = i - 13;
                if (upgradeLevel[n] > upgrade[n]) {
                    int add = 0;
                    add++;

                    UI_Loader.drawAnimation(3, 5, x, y);
                    UI_Loader.drawAnimation(3, (n * 2) + 33 + add, x, y);
                    UI_Loader.drawAnimation(23, f, x, y);
                }
            }
        }
        UI_Loader.drawAnimation(20, 0, 0, 0);
        // draw player gold
        Game.imgFnt[D.var(17)].drawString(Integer.toString(goldTmp), goldX,
                goldY, 2);

        drawProgress();
        // The blinking cursor shows only for keypad play outside modal windows; f toggles between
        // 0 and 1 every four frames when frameDiv is 1.
        if (!Game.isTouch && !hideCursor) {
            if (cursorPos >= 0) {
                int f = frame >> frameDiv;
                f >>= 1;
                f &= 1;
                UI_Loader.drawAnimation(24, f, cursorPoints[cursorPos][0],
                        cursorPoints[cursorPos][1]);
            }
        }
        // The back button shows frame 1 while pressed.
        UI_Loader.drawAnimation(2, selected == 0 ? 1 : 0, touch[0][0], touch[0][1]);
    }

    /**
     * Draws a bar anchored at the right edge with three fill layers over the frame drawn first,
     * then a marker chosen by level range.
     */
    private void drawProgress() {
        int px = Width - D.var(20);
        UI_Loader.drawAnimation(21, 0, px, 0);
        int pw = D.var(21);
        int n;
        // The first layer fills in 14 steps over levels 1–15 and is full from 16: with pw 140 and
        // level 8, n = 7 and the width is 140*7/14 = 70.
        if (level > 0) {
            n = level - 1;
            if (n > 14) {
                UI_Loader.drawAnimation(21, 1, px, 0, pw, -1, -1);
            } else {
                n = pw * n / 14;
                UI_Loader.drawAnimation(21, 1, px, 0, n, -1, -1);
            }
        }
        // The second layer fills over levels 17–31 and the third over 33–63 in 30 steps, each full
        // once n passes its step count.
        if (level > 16) {
            n = level - 17;
            if (n > 14) {
                UI_Loader.drawAnimation(21, 2, px, 0, pw, -1, -1);
            } else {
                n = pw * n / 14;
                UI_Loader.drawAnimation(21, 2, px, 0, n, -1, -1);
            }
        }
        if (level > 32) {
            n = level - 33;
            if (n > 30) {
                UI_Loader.drawAnimation(21, 3, px, 0, pw, -1, -1);
            } else {
                n = pw * n / 30;
                UI_Loader.drawAnimation(21, 3, px, 0, n, -1, -1);
            }
        }
        if (level == 0) {
            UI_Loader.drawAnimation(21, 4, px, 0);
        } else if (level < 16) {
            UI_Loader.drawAnimation(21, 5, px, 0);
        } else if (level < 32) {
            UI_Loader.drawAnimation(21, 6, px, 0);
        } else if (level < 64) {
            UI_Loader.drawAnimation(21, 7, px, 0);
        } else {
            UI_Loader.drawAnimation(21, 8, px, 0);
        }
    }

    /**
     * Advances the frame counter, the building drops and the gold counter by Game.deltaT
     * milliseconds.
     */
    public void process() {
        frame++;
        long dt = Game.deltaT;
        for (int i = 0; i < 16; i++) {
            if (buildingY[i] < 0) {
                // Integer maths: at speed 1 and dt 50 the first move is 0 pixels, then speed grows
                // by Height*4*dt/1000 (64 for Height 320), so the next move is 65*50/1000 = 3.
                buildingY[i] += fallingSpeed[i] * dt / 1000;
                fallingSpeed[i] += Height * 4 * dt / 1000;
                // On reaching the ground the offset is clamped to 0 and the speed reset, so the
                // next drop starts slow.
                if (buildingY[i] >= 0) {
                    buildingY[i] = 0;
                    fallingSpeed[i] = 1;
                }
            }
        }

        // change gold value
        if (goldAdd > 0) {
            // Steps 50 while more than 50 remain, else 10, never beyond the remainder: 120 runs
            // down as 50, 50, 10, 10 over four ticks.
            int add = 10;
            if (goldAdd > 50) {
                add = 50;
            }
            if (goldAdd < add) {
                add = goldAdd;
            }
            goldTmp -= add;
            goldAdd -= add;
            if (goldAdd <= 0) {
                goldAdd = 0;
            }
        }
    }

    /**
     * Width and height of item's shop icon; item is 0–15 and is offset by one past the back
     * button.
     */
    public int[] getIconSize(int item) {
        int[] res = { touch[item + 1][2] - touch[item + 1][0],
                touch[item + 1][3] - touch[item + 1][1] };
        return res;
    }

    /**
     * Returns the built level for a combined item index 0–15.
     */
    public int getItemLevel(int item) {
        return item < 7 ? totem[item] : item < 13 ? bonus[item
                - 7]
                : upgrade[item - 13];
    }

    /**
     * Raises an item's built level to at least the given level, never lowering it; unlocked levels
     * and the level counter are left unchanged.
     */
    public void openBuilding(int item, int level) {
        if (item < 7) {
            if (totem[item] < level) {
                totem[item] = level;
            }
        } else if (item < 13) {
            if (bonus[item - 7] < level) {
                bonus[item - 7] = level;
            }
        } else {
            if (upgrade[item - 13] < level) {
                upgrade[item - 13] = level;
            }
        }
    }

    /**
     * Unlocks every item whose dependence table lists the given level. Items can share a level:
     * openBuildings(14) unlocks bonuses 3 and 5 to level 1, and 9 unlocks totems 4 and 6.
     */
    public void openBuildings(int level) {
        for (int i = 0; i < TOTEM_VIOLET + 1; i++) {
            for (int j = 0; j < 4; j++) {
                if (totemDependence[i][j] == level) {
                    if (totemLevel[i] < j + 1) {
                        totemLevel[i] = j + 1;
                    }
                    // Stops at the first matching column and only raises the unlocked level, so a
                    // replayed level never relocks anything.
                    break;
                }
            }
        }

        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 4; j++) {
                if (bonusDependence[i][j] == level) {
                    if (bonusLevel[i] < j + 1) {
                        bonusLevel[i] = j + 1;
                    }
                    break;
                }
            }
        }

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                if (upgradeDependence[i][j] == level) {
                    if (upgradeLevel[i] < j + 1) {
                        upgradeLevel[i] = j + 1;
                    }
                    break;
                }
            }
        }
    }

    private int[] getAllLevels() {
        int[] ret = new int[16];
        for (int i = 0; i < 16; i++) {
            ret[i] = getItemLevel(i);
        }
        return ret;
    }

    /**
     * level is the built level before purchase and must be 0–3, the column range of the price
     * tables.
     */
    public static int getItemPrice(int item, int level) {
        int price = item < 7 ? totemPrice[item][level]
                : item < 13 ? bonusPrice[item - 7]
                [level]
                : upgradePrice[item - 13][level];
        return price;
    }

    /**
     * Starts a drop from just above the top: buildingY = -bottom edge, so the building is drawn at
     * y1 - y2, its height above 0.
     */
    private void buyBuilding(int n, boolean sms) {
        buildingY[n] = -building[n][3];
        fallingSpeed[n] = 1;
        if (n < 7) {
            buyTotem(n, sms);
        } else if (n < 13) {
            buyBonus(n - 7, sms);
        } else {
            buyUpgrade(n - 13, sms);
        }

        // The bought icon may vanish and its badge appear; if the cursor sat on an icon slot that
        // is now null, it moves 16 slots on to the same item's badge, e.g. from slot 2 to 18.
        int cp = cursorPos;
        updateCursorPoints();
        cursorPos = cp < 16 && cursorPoints[cp] == null ? cp + 16 : cp;
        // Plays the sound and saves even when an SMS purchase did not go through.
        Game.playSound(1);
        Game.saveGame();
    }

    /**
     * Sends the VIP message to the number, both read from string properties, and returns what
     * sendMessage reports.
     */
    private boolean buySMS() {
        String msg = UI_StringManager.getProperty("VIP_SMS_MSG");
        String num = UI_StringManager.getProperty("VIP_SMS_NUM");
        return com.dorredex.montezuma2.idreamsky.SMSHandler.sendMessage(num, msg);
    }

    /**
     * Only acts below level 4. An SMS purchase jumps straight to 4 and adds the skipped levels to
     * level (from 1 that adds 3); a gold purchase pays for one level.
     */
    private void buyTotem(int n, boolean sms) {
        if (totem[n] < 4) {
            if (sms) {
                if (buySMS()) {
                    int l = totem[n];
                    totem[n] = 4;
                    level += 4 - l;
                }
            } else {
                // Gold is not checked here: processSelected offers the buy window only when gold
                // covers this price. The same amount goes into goldAdd so the counter runs down.
                int price = totemPrice[n][totem[n]];
                gold -= price;
                goldAdd += price;
                totem[n]++;
                level++;
            }
            // The award checks run after either path, even when the SMS failed.
            Z_base_ZuMa_Awards.checkAward(15, totem);
            Z_base_ZuMa_Awards.checkAward(24, getAllLevels());
        }
    }

    /**
     * Same flow as buyTotem, over the bonus arrays and prices.
     */
    private void buyBonus(int n, boolean sms) {
        if (bonus[n] < 4) {
            if (sms) {
                if (buySMS()) {
                    int l = bonus[n];
                    bonus[n] = 4;
                    level += 4 - l;
                }
            } else {
                int price = bonusPrice[n][bonus[n]];
                gold -= price;
                goldAdd += price;
                bonus[n]++;
                level++;
            }
            Z_base_ZuMa_Awards.checkAward(14, bonus);
            Z_base_ZuMa_Awards.checkAward(24, getAllLevels());
        }
    }

    /**
     * Same flow as buyTotem, over the upgrade arrays and prices.
     */
    private void buyUpgrade(int n, boolean sms) {
        if (upgrade[n] < 4) {
            if (sms) {
                if (buySMS()) {
                    int l = upgrade[n];
                    upgrade[n] = 4;
                    level += 4 - l;
                }
            } else {
                int price = upgradePrice[n][upgrade[n]];
                gold -= price;
                goldAdd += price;
                upgrade[n]++;
                level++;
            }
            Z_base_ZuMa_Awards.checkAward(12, upgrade);
            Z_base_ZuMa_Awards.checkAward(24, getAllLevels());
        }
    }

    /**
     * selected 1–16 is a shop icon for item selected-1; values above touch.length come from
     * building or badge taps, so touch.length is subtracted and info is set. With touch.length 17,
     * building 3 arrives as 21 and becomes 4, i.e. item 3.
     */
    private void processSelected(int selected) {
        toBuy = -1;
        boolean info = false;
        if (selected > touch.length) {
            selected -= touch.length;
            info = true;
        }
        int wn = -1;

        // The window chosen is info for a built item tapped directly; buy or buy-disabled, by gold
        // against price, while the item can be bought; otherwise info if built, or nothing.
        if (selected < 8) {
            int n = selected - 1;
            if (info && totem[n] > 0) {
                wn = 0;
            } else if (totemLevel[n] > totem[n]) {
                if (gold >= totemPrice[n][totem[n]]) {
                    wn = 1;
                } else {
                    wn = 2;
                }
            } else {
                if (totem[n] > 0) {
                    wn = 0;
                }
            }
        } else if (selected < 14) {
            int n = selected - 8;
            if (info && bonus[n] > 0) {
                wn = 0;
            } else if (bonusLevel[n] > bonus[n]) {
                if (gold >= bonusPrice[n][bonus[n]]) {
                    wn = 1;
                } else {
                    wn = 2;
                }
            } else {
                if (bonus[n] > 0) {
                    wn = 0;
                }
            }
        } else {
            int n = selected - 14;
            if (info && upgrade[n] > 0) {
                wn = 0;
            } else if (upgradeLevel[n] > upgrade[n]) {
                if (gold >= upgradePrice[n][upgrade[n]]) {
                    wn = 1;
                } else {
                    wn = 2;
                }
            } else {
                if (upgrade[n] > 0) {
                    wn = 0;
                }
            }
        }
        if (wn >= 0) {
            Game.vibrate();
            Game.playSound(0);
            // toBuy is zero-based, one less than the one-based selection.
            toBuy = selected - 1;
            showWindow(wn);
        }
    }

    /**
     * Key 6 returns to the quest screen, key 4 selects the cursor slot, and keys 0–3 move the
     * cursor to the nearest non-null point.
     */
    public void keyPressed(int keyCode) {
        int key = Gamelet.gameView.convertKey(keyCode);
        if (key == 6) {
            GameView.setCurrent(Game.quest);
        } else if (key == 4) {
            // Icon slots map to touch indices 1–16, badge slots past touch.length as in
            // pointerPressed; with cursorPos -1, selected is 0 and nothing happens.
            if (cursorPos < 16) {
                selected = cursorPos + 1;
            } else {
                selected = cursorPos - 16 + 1 + touch.length;
            }
            if (selected > 0) {
                processSelected(selected);
            }
        } else if (key == 1 || key == 0
                || key == 2
                || key == 3) {
            cursorPos = GameUtil.getNearPoint(cursorPos, key, cursorPoints,
                    new int[] { 1, 1, 1, 1 });
        }
    }

    /**
     * Pressing the back button only gives feedback; pointerReleased does the navigation.
     */
    public void pointerPressed(int x, int y) {
        selected = UI_Loader.downTouch(touch, x, y);
        if (selected == 0) {
            Game.vibrate();
            Game.playSound(0);
        }
        if (selected < 0) {
            selected = UI_Loader.downTouch(building, x, y);
            if (selected >= 0) {
                // Building hits are shifted past touch.length so processSelected can tell them
                // from icon hits.
                selected += touch.length + 1;
            }
        }
        if (selected > 0) {
            processSelected(selected);
        }
    }

    public void pointerReleased(int x, int y) {
        // Returns to the quest screen only when the release lands on the same rectangle as the
        // press and that is the back button.
        released = UI_Loader.downTouch(touch, x, y);
        if (released != selected) {
            released = -1;
        }
        if (released == 0) {
            GameView.setCurrent(Game.quest);
        }
        selected = -1;
    }

    /**
     * Opens window n as a modal and records the previous window, so cancelling the SMS window can
     * reopen it.
     */
    private void showWindow(final int n) {
        hideCursor = true;
        oldWnd = curWnd;
        if (n == WND_INFO) {
            com.dorredex.montezuma2.idreamsky.UI_Window wnd = new Z_base_ZuMa_BuyWnd(this, 0, D.var(22), D.var(23), toBuy, 1, 0);
            GameView.showModal(wnd);

        } else if (n == WND_BUY) {
            com.dorredex.montezuma2.idreamsky.UI_Window wnd = new Z_base_ZuMa_BuyWnd(this, 1, D.var(22), D.var(23), toBuy, 1, 1);
            GameView.showModal(wnd);
        } else if (n == WND_BUY_DISABLED) {
            com.dorredex.montezuma2.idreamsky.UI_Window wnd = new Z_base_ZuMa_BuyWnd(this, 2, D.var(22), D.var(23), toBuy, 1, 2);
            GameView.showModal(wnd);

        } else if (n == WND_NOTAVAILABLE) {
            com.dorredex.montezuma2.idreamsky.UI_Window wnd = new com.dorredex.montezuma2.idreamsky.UI_Window(
                    this,
                    Width >> 1,
                    Height / 3,
                    UI_StringManager.getProperty("T16"),
                    UI_StringManager.getProperty("T17"),
                    new int[] { 104 }, 3);
            GameView.showModal(wnd);
        } else if (n == WND_BUYSMS) {
            com.dorredex.montezuma2.idreamsky.UI_Window wnd = new com.dorredex.montezuma2.idreamsky.UI_Window(
                    this,
                    Width >> 1,
                    Height / 3,
                    UI_StringManager.getProperty("T286"),
                    UI_StringManager.getProperty("T287"),
                    new int[] { 105, 18 }, 4);
            GameView.showModal(wnd);
        }
        curWnd = n;
    }

    /**
     * Closes the modal before acting, since an answer may open another window. The buy, info and
     * buy-disabled windows send result 2 to the SMS offer; buy's 1 buys with gold; buy-disabled's
     * 1 shows the not-available note, which always leads back to buy-disabled.
     */
    public void modalResult(com.dorredex.montezuma2.idreamsky.UI_Window wnd, final int mr) {
        hideCursor = false;
        final int wndID = wnd.ID;
        GameView.closeModal();
        if (wndID == 0) {
            if (mr == 2) {
                showWindow(WND_BUYSMS);
            }
        } else if (wndID == 1) {
            if (mr == 1) {
                buyBuilding(toBuy, false);
            } else if (mr == 2) {
                showWindow(WND_BUYSMS);
            }
        } else if (wndID == 2) {
            if (mr == 1) {
                showWindow(WND_NOTAVAILABLE);
            } else if (mr == 2) {
                showWindow(WND_BUYSMS);
            }
        } else if (wndID == 3) {
            showWindow(WND_BUY_DISABLED);
        } else if (wndID == 4) {
            // Cancelling reopens the window that led here: from the buy window, oldWnd is 1, so
            // the buy window shows again.
            if (mr == 0) {
                if (oldWnd >= 0) {
                    showWindow(oldWnd);
                }
            } else if (mr == 1) {
                buyBuilding(toBuy, true);
                toBuy = -1;
            }
        }
    }
}
