/*
 * Runs the profile-selection screen: three action buttons (add, edit, delete), one icon per saved
 * profile and, when UI_StringManager.iYourCraft is positive, an extra online button. validate must
 * run before painting or input, because it loads the static touch rectangles, tile size and icon
 * slots and then builds the keyboard cursor targets. Key presses move a cursor over cursorPoints,
 * while touches go through the shared static selected and released fields. Modal windows opened by
 * showWindow report back through modalResult, keyed by window ID. A confirmed delete is only
 * flagged there and carried out on the next process tick.
 */
package com.dorredex.montezuma2.idreamsky;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.midlet.MIDlet;

public class Z_base_ZuMa_Heroes extends UI_GameScreen {
    /**
     * getRandomDelay returns values from timeMinimumDelay up to timeDelay - 1, that is
     * 290876..320986.
     */
    static final int timeDelay = 320987;
    static final int timeMinimumDelay = 290876;
    /**
     * Window numbers passed to showWindow and read back as wnd.ID in modalResult; the code uses no
     * window 2.
     */
    private static final int WND_DELETE = 0;
    private static final int WND_KEYBOARD = 1;
    private static final int WND_ONLINE_MENU = 3;
    private static final int WND_PRO_YCR = 4;
    private static final int WND_ERR_YCR = 5;
    private static final int WND_NADO_REG = 6;
    /**
     * Text IDs of the online menu items, built in the constructor; item 0 switches between 503 and
     * 504 by registration state, and picking the last item does nothing in modalResult.
     */
    private static int[] onlineMenu;
    /**
     * Top of the online button, placed one gap below the third action button in validate; it is
     * also used for the button's hit test.
     */
    private static int OFFSET_Y = 0;
    // Vertical bounce offsets for the icon of the current profile
    private static int[] JUMP = new int[]{0, 2, 4, 2, 0, -2, -4, -2};
    /**
     * Error number shown by window 5 through the property "er" + nError, after Game.proEr14 maps
     * the registration result.
     */
    private static int nError;
    /**
     * Seeded with the current time, so delays differ between runs.
     */
    public static final Random rand = new Random(System.currentTimeMillis());
    /**
     * Turned into strings with new String(byte[]) where used; eVerifyVendor uses str_b1Vendor as
     * both app-property key and hash key, and str_b3NoUse2, str_b6NoUse3 and str_b9NoUse4 as
     * further property keys.
     */
    static byte[] str_b0NoUse0;
    static byte[] str_b1Vendor;
    static byte[] str_b2NoUse1;
    static byte[] str_b3NoUse2;
    static byte[] str_b4Platform;
    static byte[] str_b5Version;
    static byte[] str_b6NoUse3;
    static byte[] str_b7JarSize;
    static byte[] str_b8JarURL;
    static byte[] str_b9NoUse4;
    static final byte[] activateURLRes;
    static byte[] str_baMANIFEST_Path;
    static byte[] str_bbFileSlash;
    static byte[] str_httpSlash;
    static byte[] str_httpsSlash;
    /**
     * Extra shift in the cursor blink; with 1 the blink frame is (frame >> 2) & 1, so it flips
     * every 4 ticks.
     */
    private int frameDiv = 1;
    /**
     * Tick counter raised in process; it picks the JUMP entry and the blink frame.
     */
    private int frame;
    /**
     * Background tile size; paintUI divides by it, so validate must have set it first.
     */
    private int bgW;
    private int bgH;
    /**
     * Index into cursorPoints: 0..2 are add, edit and delete, and 3 + n is profile n.
     */
    private int cursorPos;
    /**
     * Set while a modal window is open so the cursor is not drawn; modalResult clears it.
     */
    private boolean hideCursor;
    /**
     * Rectangles {x1, y1, x2, y2} of the profile icon slots; their count caps how many profiles
     * addProfile allows.
     */
    private int[][] icons;
    private int iconWidth;
    /**
     * Centre points that getNearPoint moves between, in the same order as cursorPos.
     */
    private int[][] cursorPoints;
    /**
     * Set by a confirmed delete in modalResult and consumed by process.
     */
    private boolean isDelete;

    static {
        Z_base_ZuMa_Heroes.str_b0NoUse0 = new byte[]{77, 73, 68, 108, 101, 116, 45, 72, 101, 97, 112, 45, 83, 105, 122, 101};
        Z_base_ZuMa_Heroes.str_b1Vendor = new byte[]{77, 73, 68, 108, 101, 116, 45, 86, 101, 110, 100, 111, 114};
        Z_base_ZuMa_Heroes.str_b2NoUse1 = new byte[]{77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 86, 101, 114, 115, 105, 111, 110};
        Z_base_ZuMa_Heroes.str_b3NoUse2 = new byte[]{77, 105, 99, 114, 111, 69, 100, 105, 116, 105, 111, 110, 46, 83, 68, 75};
        Z_base_ZuMa_Heroes.str_b4Platform = new byte[]{109, 105, 99, 114, 111, 101, 100, 105, 116, 105, 111, 110, 46, 112, 108, 97, 116, 102, 111, 114, 109};
        Z_base_ZuMa_Heroes.str_b5Version = new byte[]{77, 73, 68, 108, 101, 116, 45, 86, 101, 114, 115, 105, 111, 110};
        Z_base_ZuMa_Heroes.str_b6NoUse3 = new byte[]{77, 73, 68, 108, 101, 116, 45, 67, 76, 68, 67};
        Z_base_ZuMa_Heroes.str_b7JarSize = new byte[]{77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 83, 105, 122, 101};
        Z_base_ZuMa_Heroes.str_b8JarURL = new byte[]{77, 73, 68, 108, 101, 116, 45, 74, 97, 114, 45, 85, 82, 76};
        Z_base_ZuMa_Heroes.str_b9NoUse4 = new byte[]{77, 73, 68, 108, 101, 116, 45, 77, 73, 68, 80};
        activateURLRes = new byte[]{(byte) 15, (byte) 18, (byte) 81, (byte) 9, (byte) 14, (byte) 21, (byte) 34, (byte) 30, (byte) 97, (byte) 17};
        Z_base_ZuMa_Heroes.str_baMANIFEST_Path = new byte[]{47, 77, 69, 84, 65, 45, 73, 78, 70, 47, 77, 65, 78, 73, 70, 69, 83, 84, 46, 77, 70};
        Z_base_ZuMa_Heroes.str_bbFileSlash = new byte[]{102, 105, 108, 101, 58, 47, 47};
        Z_base_ZuMa_Heroes.str_httpSlash = new byte[]{104, 116, 116, 112, 58, 47, 47};
        Z_base_ZuMa_Heroes.str_httpsSlash = new byte[]{104, 116, 116, 112, 115, 58, 47, 47};
    }

    /**
     * With iYourCraft 1 the menu is {503, 3}, with 2 it is {503, 505, 3}, and any other positive
     * value gets three slots as {503, 3, 0}; zero or below builds no menu.
     */
    public Z_base_ZuMa_Heroes() {
        super();
        if (UI_StringManager.iYourCraft > 0) {
            int temp = 3;
            if (UI_StringManager.iYourCraft == 1) {
                --temp;
            }
            Z_base_ZuMa_Heroes.onlineMenu = new int[temp];
            Z_base_ZuMa_Heroes.onlineMenu[0] = 503;
            if (UI_StringManager.iYourCraft == 2) {
                Z_base_ZuMa_Heroes.onlineMenu[1] = 505;
                Z_base_ZuMa_Heroes.onlineMenu[2] = 3;
            } else {
                Z_base_ZuMa_Heroes.onlineMenu[1] = 3;
            }
        }
    }

    public void init() {
        this.start();
    }

    /**
     * Each centre is x1 + ((x2 - x1) >> 1), for example x1 10 and x2 50 give 30. Buttons come from
     * touch[1..3] (touch[0] is the back button), then one point per existing profile. It reads
     * icons, so validate must have loaded them, and it must run again whenever the profile count
     * changes or cursorPos may point past the list.
     */
    private void updateCursorPoints() {
        int ptr = 0;
        final int s = Game.profiles.length;
        this.cursorPoints = new int[3 + s][2];
        for (int i = 0; i < 3; ++i) {
            this.cursorPoints[ptr][0] = Z_base_ZuMa_Heroes.touch[i + 1][0] + (Z_base_ZuMa_Heroes.touch[i + 1][2] - Z_base_ZuMa_Heroes.touch[i + 1][0] >> 1);
            this.cursorPoints[ptr][1] = Z_base_ZuMa_Heroes.touch[i + 1][1] + (Z_base_ZuMa_Heroes.touch[i + 1][3] - Z_base_ZuMa_Heroes.touch[i + 1][1] >> 1);
            ++ptr;
        }
        for (int i = 0; i < s; ++i) {
            this.cursorPoints[ptr][0] = this.icons[i][0] + (this.icons[i][2] - this.icons[i][0] >> 1);
            this.cursorPoints[ptr][1] = this.icons[i][1] + (this.icons[i][3] - this.icons[i][1] >> 1);
            ++ptr;
        }
    }

    public void validate() {
        UI_Loader.init(String.valueOf(D.putgra) + "/f.l", 5);
        // The layout is read only while the static touch is null; the tile size, icon slots and
        // icon width are read in the same block.
        if (Z_base_ZuMa_Heroes.touch == null) {
            Z_base_ZuMa_Heroes.touch = UI_Loader.getAnimationRect(0, Game.stageTouch);
            if (UI_StringManager.iYourCraft > 0) {
                // Spreads the three buttons and the online button evenly. The free height is the
                // screen minus the frame, the button sizes in D.KNOPI_RAZ[1][1] and four times
                // D.KNOPI_RAZ[0][1], split into 5 gaps. For example 320 - 20 - 40 - 120 = 140
                // gives step 28, button tops at 48, 106 and 164, and OFFSET_Y 222.
                final int hh = GameView.Height - D.RAMKA - D.KNOPI_RAZ[1][1] - (D.KNOPI_RAZ[0][1] << 2);
                final int step = hh / 5;
                Z_base_ZuMa_Heroes.touch[1][1] = D.RAMKA + step;
                Z_base_ZuMa_Heroes.touch[2][1] = Z_base_ZuMa_Heroes.touch[1][1] + D.KNOPI_RAZ[0][1] + step;
                Z_base_ZuMa_Heroes.touch[3][1] = Z_base_ZuMa_Heroes.touch[2][1] + D.KNOPI_RAZ[0][1] + step;
                Z_base_ZuMa_Heroes.OFFSET_Y = Z_base_ZuMa_Heroes.touch[3][1] + D.KNOPI_RAZ[0][1] + step;
                if (D.STAGE == 9 || D.STAGE == 11) {
                    final int offs = Z_base_ZuMa_Heroes.OFFSET_Y;
                    Z_base_ZuMa_Heroes.OFFSET_Y = offs + 2;
                }
            }
            final int[][] tmp = UI_Loader.getAnimationRect(1, 17);
            this.bgW = tmp[0][2];
            this.bgH = tmp[0][3];
            this.icons = UI_Loader.getAnimationRect(6, 0);
            this.iconWidth = UI_Loader.getAnimationRect(4, 5)[0][2];
        }
        // Rebuilt on every validate because profiles may have been added or removed while the
        // screen was hidden.
        this.updateCursorPoints();
        this.isDelete = false;
        UI_Loader.setFrameStyle(1);
    }

    public void paintUI() {
        // One extra tile each way covers any remainder, for example Width 240 and bgW 64 give 4
        // tiles, 256 px.
        final int w = Z_base_ZuMa_Heroes.Width / this.bgW + 1;
        final int h = Z_base_ZuMa_Heroes.Height / this.bgH + 1;
        int y = 0;
        for (int i = 0; i < h; ++i) {
            int x = 0;
            for (int j = 0; j < w; ++j) {
                UI_Loader.drawAnimation(1, 17, x, y);
                x += this.bgW;
            }
            y += this.bgH;
        }
        UI_Loader.drawAnimation(3, Game.stageTouch, 0, 0);
        final UI_ImageFont[] imgFnt = Game.imgFnt;
        for (int i = 0; i < 3; ++i) {
            // In touch mode button i is lit when selected equals i + 1, because touch index 0 is
            // the back button; with keys the cursor index is compared directly.
            UI_Loader.drawAnimation(4, Game.isTouch ? ((Z_base_ZuMa_Heroes.selected == i + 1) ? 1 : 0) : ((this.cursorPos == i) ? 1 : 0), Z_base_ZuMa_Heroes.touch[i + 1][0], Z_base_ZuMa_Heroes.touch[i + 1][1]);
            UI_Loader.drawAnimation(4, i + 2, Z_base_ZuMa_Heroes.touch[i + 1][0], Z_base_ZuMa_Heroes.touch[i + 1][1]);
        }
        if (UI_StringManager.iYourCraft > 0) {
            // 9191 is the selection value reserved for the online button, set by the pointer
            // handlers.
            UI_Loader.drawMyKnop(0, Z_base_ZuMa_Heroes.touch[3][0], Z_base_ZuMa_Heroes.OFFSET_Y, Z_base_ZuMa_Heroes.selected == 9191);
        }
        if (Game.isTouch) {
            if (Z_base_ZuMa_Heroes.selected > 0 && Z_base_ZuMa_Heroes.selected < 4) {
                // Hint text keys run T254..T256, one per action button, shown at touch[4].
                imgFnt[4].drawString(UI_StringManager.getProperty("T" + (254 + Z_base_ZuMa_Heroes.selected - 1)), Z_base_ZuMa_Heroes.touch[4][0], Z_base_ZuMa_Heroes.touch[4][1], 0);
            }
            if (Z_base_ZuMa_Heroes.selected == 9191) {
                imgFnt[4].drawString(UI_StringManager.getProperty("T502"), Z_base_ZuMa_Heroes.touch[4][0], Z_base_ZuMa_Heroes.touch[4][1], 0);
            }
        } else if (this.cursorPos >= 0 && this.cursorPos < 3) {
            imgFnt[4].drawString(UI_StringManager.getProperty("T" + (254 + this.cursorPos)), Z_base_ZuMa_Heroes.touch[4][0], Z_base_ZuMa_Heroes.touch[4][1], 0);
        }
        final int l = Game.profiles.length;
        final int cur = Game.playerNum;
        for (int i = 0; i < l; ++i) {
            y = 0;
            if (i == cur) {
                // Only the current profile bounces; frame & 7 walks the eight JUMP offsets in a
                // loop.
                y = Z_base_ZuMa_Heroes.JUMP[this.frame & 0x7];
            }
            final int cx = this.icons[i][0] + (this.icons[i][2] - this.icons[i][0] >> 1);
            // Icon frame is the profile's sex plus 5, drawn centred on the slot by subtracting
            // half the icon width.
            UI_Loader.drawAnimation(4, Game.profiles[i].sex + 5, cx - (this.iconWidth >> 1), this.icons[i][1] + y);
            final int ty = this.icons[i][3];
            imgFnt[4].drawString(Game.profiles[i].name, cx, ty, 3);
        }
        if (!Game.isTouch && !this.hideCursor) {
            // The cursor is drawn only for key input and while no modal window is open.
            UI_Loader.drawAnimation(7, this.frame >> this.frameDiv >> 1 & 0x1, this.cursorPoints[this.cursorPos][0], this.cursorPoints[this.cursorPos][1]);
        }
        // The back button at touch[0] is lit while it is pressed.
        UI_Loader.drawAnimation(2, (Z_base_ZuMa_Heroes.selected == 0) ? 1 : 0, Z_base_ZuMa_Heroes.touch[0][0], Z_base_ZuMa_Heroes.touch[0][1]);
    }

    public void process() {
        // The delete runs here, outside the modal callback, and the cursor targets are rebuilt
        // because the list is now one shorter.
        if (this.isDelete) {
            Game.delProfile(Game.playerNum);
            this.isDelete = false;
            this.updateCursorPoints();
        }
        ++this.frame;
    }

    private void selectProfile(final int selected) {
        // Ignores indexes past the profile list and the profile already in use; the current
        // profile is saved before the switch, and everything is saved after it.
        if (selected < Game.profiles.length && selected != Game.playerNum) {
            Game.vibrate();
            Game.playSound(0);
            Game.saveProfile(Game.playerNum);
            Game.playerNum = selected;
            Game.loadProfile(Game.playerNum);
            Game.save();
        }
    }

    private void addProfile() {
        // Adds a profile named from the current count, for example "PLAYER2" when two exist, then
        // opens the keyboard window to edit it.
        if (Game.profiles.length < this.icons.length) {
            Game.addProfile("PLAYER" + Integer.toString(Game.profiles.length), 0);
            this.updateCursorPoints();
            this.showWindow(1);
        }
    }

    private void editProfile() {
        this.showWindow(1);
    }

    private void deleteProfile() {
        // Delete is offered only while more than one profile exists; the flag is cleared so only a
        // fresh confirmation sets it.
        if (Game.profiles.length > 1) {
            this.isDelete = false;
            this.showWindow(0);
        }
    }

    /**
     * The keyboard window starts from Game.player's name and sex. Windows 3 to 6 open only when
     * the online feature is on; window 3 shows 504 as its first item for a registered player and
     * 503 otherwise.
     */
    private void showWindow(final int n) {
        this.hideCursor = true;
        UI_Window wnd = null;
        if (n == 0) {
            wnd = new UI_Window(this, Z_base_ZuMa_Heroes.Width >> 1, Z_base_ZuMa_Heroes.Height / 3, UI_StringManager.getProperty("T258"), UI_StringManager.getProperty("T259"), new int[]{14, 15}, 0);
            GameView.showModal(wnd);
        } else if (n == 1) {
            final Z_base_ZuMa_KeyboardWnd kbd = new Z_base_ZuMa_KeyboardWnd(this, 5, 1);
            kbd.name = Game.player.name;
            kbd.tab = Game.player.sex;
            wnd = kbd;
            GameView.showModal(wnd);
        } else if (n == 3) {
            if (UI_StringManager.iYourCraft > 0) {
                if (Game.player.isReg) {
                    Z_base_ZuMa_Heroes.onlineMenu[0] = 504;
                } else {
                    Z_base_ZuMa_Heroes.onlineMenu[0] = 503;
                }
                wnd = new UI_Window(this, 0, 0, UI_StringManager.getProperty("T502"), null, Z_base_ZuMa_Heroes.onlineMenu, 1, 0, 3);
                GameView.showModal(wnd);
            }
        } else if (n == 4) {
            if (UI_StringManager.iYourCraft > 0) {
                wnd = new UI_Window(this, Z_base_ZuMa_Heroes.Width, Z_base_ZuMa_Heroes.Height << 1, UI_StringManager.getProperty("T502"), UI_StringManager.getProperty("YCR_TXT"), new int[]{14, 15}, 4);
                GameView.showModal(wnd);
            }
        } else if (n == 5) {
            if (UI_StringManager.iYourCraft > 0) {
                wnd = new UI_Window(this, Z_base_ZuMa_Heroes.Width >> 1, Z_base_ZuMa_Heroes.Height / 3, UI_StringManager.getProperty("T502"), UI_StringManager.getProperty("er" + Z_base_ZuMa_Heroes.nError), new int[]{104}, 5);
                GameView.showModal(wnd);
            }
        } else if (n == 6) {
            if (UI_StringManager.iYourCraft > 0) {
                wnd = new UI_Window(this, Z_base_ZuMa_Heroes.Width >> 1, Z_base_ZuMa_Heroes.Height / 3, UI_StringManager.getProperty("T502"), UI_StringManager.getProperty("T513"), new int[]{104}, 6);
                GameView.showModal(wnd);
            }
        }
    }

    public void keyPressed(int keyCode) {
        // After conversion, 6 returns to the menu, 4 activates the cursor target, and 0..3 move
        // the cursor to the nearest point in that direction.
        keyCode = Gamelet.gameView.convertKey(keyCode);
        if (keyCode == 6) {
            GameView.setCurrent(Game.menu);
        } else if (keyCode == 4) {
            if (this.cursorPos == 0) {
                this.addProfile();
            } else if (this.cursorPos == 1) {
                this.editProfile();
            } else if (this.cursorPos == 2) {
                this.deleteProfile();
            } else {
                // Cursor targets from 3 up map to profile index cursorPos - 3.
                this.selectProfile(this.cursorPos - 3);
            }
        } else if (keyCode == 1 || keyCode == 0 || keyCode == 2 || keyCode == 3) {
            this.cursorPos = GameUtil.getNearPoint(this.cursorPos, keyCode, this.cursorPoints, new int[]{1, 1, 1, 1});
        }
    }

    public void pointerPressed(final int x, final int y) {
        // Negative means no button was hit. The online button's hit test overrides the result with
        // 9191, and a miss falls through to the profile icons, which switch profile at once on
        // press.
        Z_base_ZuMa_Heroes.selected = UI_Loader.downTouch(Z_base_ZuMa_Heroes.touch, x, y);
        if (UI_StringManager.iYourCraft > 0) {
            if (x >= Z_base_ZuMa_Heroes.touch[3][0] && x <= Z_base_ZuMa_Heroes.touch[3][0] + D.KNOPI_RAZ[0][0] && y >= Z_base_ZuMa_Heroes.OFFSET_Y && y <= Z_base_ZuMa_Heroes.OFFSET_Y + D.KNOPI_RAZ[0][1]) {
                Z_base_ZuMa_Heroes.selected = 9191;
            }
        }
        if (Z_base_ZuMa_Heroes.selected < 0) {
            final int prof = UI_Loader.downTouch(this.icons, x, y);
            if (prof >= 0) {
                this.selectProfile(prof);
            }
        }
        // Sound and vibration come only for a button hit; selectProfile gives its own feedback.
        if (Z_base_ZuMa_Heroes.selected >= 0) {
            Game.vibrate();
            Game.playSound(0);
        }
    }

    public void pointerReleased(final int x, final int y) {
        Z_base_ZuMa_Heroes.released = UI_Loader.downTouch(Z_base_ZuMa_Heroes.touch, x, y);
        if (UI_StringManager.iYourCraft > 0) {
            if (x >= Z_base_ZuMa_Heroes.touch[3][0] && x <= Z_base_ZuMa_Heroes.touch[3][0] + D.KNOPI_RAZ[0][0] && y >= Z_base_ZuMa_Heroes.OFFSET_Y && y <= Z_base_ZuMa_Heroes.OFFSET_Y + D.KNOPI_RAZ[0][1]) {
                Z_base_ZuMa_Heroes.released = 9191;
            }
        }
        // An action fires only if the finger lifts on the same button it went down on; otherwise
        // released becomes -1.
        if (Z_base_ZuMa_Heroes.released != Z_base_ZuMa_Heroes.selected) {
            Z_base_ZuMa_Heroes.released = -1;
        }
        if (Z_base_ZuMa_Heroes.released == 0) {
            GameView.setCurrent(Game.menu);
        } else if (Z_base_ZuMa_Heroes.released > 0) {
            if (Z_base_ZuMa_Heroes.released == 1) {
                this.addProfile();
            } else if (Z_base_ZuMa_Heroes.released == 2) {
                this.editProfile();
            } else if (Z_base_ZuMa_Heroes.released == 3) {
                this.deleteProfile();
            } else if (Z_base_ZuMa_Heroes.released == 9191) {
                this.toOnlineMenu();
            }
        }
        // Clearing selected drops the highlight once the touch ends.
        Z_base_ZuMa_Heroes.selected = -1;
    }

    public void modalResult(final UI_Window wnd, final int mr) {
        this.hideCursor = false;
        GameView.closeModal();
        // mr 0 is the window's first button. For the delete window it confirms, and the work
        // happens in process.
        if (wnd.ID == 0) {
            if (mr == 0) {
                this.isDelete = true;
            }
        } else if (wnd.ID == 1) {
            final String name = ((Z_base_ZuMa_KeyboardWnd) wnd).name;
            // The name "IDKFA" turns on cheat mode when the CHEAT property is 1; the name is
            // stored either way.
            if (name.equals("IDKFA")) {
                Game.isCheat = (UI_StringManager.getProperty("CHEAT", 0) == 1);
                if (Game.isCheat) {
                    Game.setCheatMode();
                }
            }
            Game.player.name = name;
            Game.player.sex = ((Z_base_ZuMa_KeyboardWnd) wnd).tab;
            Game.save();
        } else if (wnd.ID == 3) {
            // Online menu: item 0 opens the registration prompt, the last item closes, and other
            // items open the online profile for a registered player or the must-register notice
            // otherwise.
            if (mr == 0) {
                this.showWindow(4);
            } else if (mr != Z_base_ZuMa_Heroes.onlineMenu.length - 1) {
                if (Game.player.isReg) {
                    Game.neNadoVMenu = true;
                    this.toOnlineProf();
                    Game.neNadoVMenu = false;
                } else {
                    this.showWindow(6);
                }
            }
        } else if (wnd.ID == 4) {
            if (mr == 0) {
                // neNadoVMenu stays set for the blocking registration call. A return of 9191 means
                // success and goes back to the online menu, and any other value is mapped to an
                // error number for window 5.
                Game.neNadoVMenu = true;
                UI_Loader.drawGdite(UI_StringManager.getProperty("T502"), UI_StringManager.getProperty("T516"));
                final int temp = YourCraft.registr();
                if (temp == 9191) {
                    this.showWindow(3);
                } else {
                    Z_base_ZuMa_Heroes.nError = temp;
                    Z_base_ZuMa_Heroes.nError = Game.proEr14(Z_base_ZuMa_Heroes.nError);
                    this.showWindow(5);
                }
                Game.neNadoVMenu = false;
            } else if (mr == 1) {
                this.showWindow(3);
            }
        } else if (wnd.ID == 5) {
            if (mr == 0) {
                // Closing the error window goes back to the online menu only when iYourCraft is 2.
                if (UI_StringManager.iYourCraft == 2) {
                    this.showWindow(3);
                }
            }
        } else if (wnd.ID == 6 && mr == 0) {
            this.showWindow(3);
        }
    }

    private void toOnlineMenu() {
        this.showWindow(3);
    }

    private void toOnlineProf() {
        final String tmp = YourCraft.getProfileURL();
        // Under MIDP, platformRequest returns true when the MIDlet must exit before the request
        // can be served, so the app is then destroyed.
        if (tmp != null && GameView.platformRequest(tmp)) {
            Gamelet.instance.destroyApp(false);
        }
    }

    public static final int getRandomDelay() {
        // nextInt() % 30111 lies in -30110..30110, so its absolute value plus 290876 gives
        // 290876..320986.
        return Math.abs(Z_base_ZuMa_Heroes.rand.nextInt() % 30111) + 290876;
    }

    // Compares the MIDlet vendor with the expected value and records the result in the hash table
    static int eVerifyVendor(final MIDlet midlet, final Hashtable hash, final String propertyName, final int xorParam) {
        final int iRnd = getRandomDelay();
        // The delay is always positive, so iRet is the smaller of it and DEFENCE_PLUS_TIME / 4. If
        // that quarter is zero or below, iRet becomes 10 further down and the property is not
        // compared.
        int iRet = Math.min(Math.abs(iRnd), Game.DEFENCE_PLUS_TIME >> 2);
        String strPropertyValue = null;
        try {
            final String strVendorKey = new String(Z_base_ZuMa_Heroes.str_b1Vendor);
            final String strVendor = midlet.getAppProperty(strVendorKey);
            strPropertyValue = (String) UI_StringManager.items.get(propertyName);
            // The expected vendor comes from a hex string property, decoded with xorParam.
            final String strVendorEtalon = new String(Utils.hexToBytes(strPropertyValue, xorParam, false));
            if (iRet <= 0) {
                iRet = 10;
            } else if (strVendor.equals(strVendorEtalon)) {
                hash.put(strVendorKey, "" + iRet);
                final String temp = new String(Z_base_ZuMa_Heroes.str_b6NoUse3);
                if (midlet.getAppProperty(temp).equals("1.1")) {
                    hash.put(strVendorKey, "1.1");
                } else {
                    hash.put(strVendorKey, "1.0");
                }
                final String temp2 = new String(Z_base_ZuMa_Heroes.str_b9NoUse4);
                if (midlet.getAppProperty(temp2).equals("1.0")) {
                    hash.put(strVendorKey, "1.0");
                } else {
                    hash.put(strVendorKey, "2.0");
                }
            } else {
                // On a mismatch, -iRet is stored only if the str_b3NoUse2 property equals the
                // expected value; the returned iRet stays positive.
                final String temp3 = new String(Z_base_ZuMa_Heroes.str_b3NoUse2);
                if (midlet.getAppProperty(temp3).equals(strVendorEtalon)) {
                    hash.put(strVendorKey, "" + -iRet);
                }
            }
        } catch (Exception e) {
            // Only a failure before the expected-value property is read stores and returns a
            // negative iRet; later failures keep the positive value.
            if (strPropertyValue == null) {
                iRet = -iRet;
                hash.put(new String(Z_base_ZuMa_Heroes.str_b1Vendor), "" + iRet);
            }
        }
        return iRet;
    }
}
