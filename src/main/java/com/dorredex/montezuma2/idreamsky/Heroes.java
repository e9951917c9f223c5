/*
 * Runs the profile screen. It tiles a background and draws the add, edit and delete buttons, an
 * optional online button and one icon per profile. It turns taps or keypad moves into profile
 * switches or modal windows. validate() must run before painting or input, because it loads the
 * touch rectangles, icons and cursor points that the other methods index. Window answers come back
 * through modalResult(), which opens follow-up windows or sets isDelete or synchronizeStep;
 * process() then acts on those flags on later frames, either deleting the profile or running the
 * blocking online call behind a sync window. onlineMenu and nError are static, so all instances
 * share them.
 */
package com.dorredex.montezuma2.idreamsky;

import java.util.Hashtable;
import java.util.Random;

public class Heroes extends GameScreen {
  /**
   * Window IDs: showWindow() builds a window for each one, and modalResult() branches on the same
   * value read back through wnd.ID.
   */
  private static final int
    WND_DELETE    = 0,
    WND_KEYBOARD  = 1,
    WND_ONLINE_MENU = 3,
    WND_PRO_YCR   = 4,
    WND_ERR_YCR   = 5,
    WND_NADO_REG = 6,
    WND_XOTITE_SINX = 7,
    WND_SYNC = 8;

  /**
   * Button ids of the online menu, built by the constructor. modalResult() does nothing for the
   * answer equal to onlineMenu.length - 1, so the last entry only closes the menu.
   */
  private static int[] onlineMenu;
  /**
   * Error code shown by WND_ERR_YCR as the text property "er" + nError, already passed through
   * Game.proEr14().
   */
  private static int nError;

  public Heroes() {
    // With iYourCraft 1 the menu is {503, 3}; with 2 it is {503, 505, 3}. Entry 0 is rewritten to
    // 503 or 504 each time the menu opens, depending on registration state.
    if(StringManager.iYourCraft > 0) {
      int temp = 3;
      if(StringManager.iYourCraft == 1)
        temp--;
      onlineMenu = new int[temp];
      onlineMenu[0] = 503;
      if(StringManager.iYourCraft == 2) {
        onlineMenu[1] = 505;
        onlineMenu[2] = 3;
      }
      else
        onlineMenu[1] = 3;
    }
  }


  static final int timeDelay = 320987;
  static final int timeMinimumDelay = 290876;
  
  /**
   * Property keys and prefixes kept as byte arrays and turned into Strings with new String(bytes)
   * where used, as eVerifyVendor() does with str_b1Vendor, str_b3NoUse2, str_b6NoUse3 and
   * str_b9NoUse4.
   */
  static byte[] str_b0NoUse0 = new byte[] {
                                          77, 73, 68, 108, 101, 116,
                                          45, 72, 101, 97, 112, 45, 83,
                                          105, 122, 101
                                        };
  static byte[] str_b1Vendor = new byte[] {
                                          77, 73, 68, 108, 101, 116,
                                          45, 86, 101, 110, 100, 111,
                                          114
                                        };
  static byte[] str_b2NoUse1 = new byte[] {
                                              77, 105, 99, 114, 111, 69,
                                              100, 105, 116, 105, 111,
                                              110, 46, 86, 101, 114, 115,
                                              105, 111, 110
                                            };
  static byte[] str_b3NoUse2 = new byte[] {
                                          77, 105, 99, 114, 111, 69,
                                          100, 105, 116, 105, 111,
                                          110, 46, 83, 68, 75
                                        };
  static byte[] str_b4Platform = new byte[] {
                                          109, 105, 99, 114, 111, 101,
                                          100, 105, 116, 105, 111,
                                          110, 46, 112, 108, 97, 116,
                                          102, 111, 114, 109
                                        };
  static byte[] str_b5Version = new byte[] {
                                          77, 73, 68, 108, 101, 116,
                                          45, 86, 101, 114, 115,
                                          105, 111, 110
                                        };
  static byte[] str_b6NoUse3 = new byte[] {
                                          77, 73, 68, 108, 101, 116,
                                          45, 67, 76, 68, 67
                                        };
  static byte[] str_b7JarSize = new byte[] {
                                          77, 73, 68, 108, 101, 116,
                                          45, 74, 97, 114, 45, 83, 105,
                                          122, 101
                                        };
  static byte[] str_b8JarURL = new byte[] {
                                          77, 73, 68, 108, 101, 116,
                                          45, 74, 97, 114, 45, 85, 82, 76
                                        };
  static byte[] str_b9NoUse4 = new byte[] {
                                          77, 73, 68, 108, 101, 116,
                                          45, 77, 73, 68, 80
                                        };
  static final byte[] activateURLRes = {
                                          15, 18, 81, 9, 14, 21, 34, 30, 97, 17
                                        };
  static byte[] str_baMANIFEST_Path = new byte[] {
                                              47, 77, 69, 84, 65, 45, 73,
                                              78, 70, 47, 77, 65, 78, 73,
                                              70, 69, 83, 84, 46, 77, 70
                                            };
  static byte[] str_bbFileSlash = new byte[] {
                                      102, 105, 108, 101, 58, 47, 47
                                    };
  static byte[] str_httpSlash = new byte[] {
                                      104, 116, 116, 112, 58, 47, 47
                                    };
  static byte[] str_httpsSlash = new byte[] {
                                      104, 116, 116, 112, 115, 58, 47, 47
                                    };

  static byte[] str_c2AndroidCRC = new byte[] {
                                      65, 67, 68, 70, 78
                                    };

  // Compares the MIDlet vendor with the expected value kept in the string table
  static int eVerifyVendor(final MIDlet midlet, final Hashtable hash, final String propertyName, final int xorParam) {
    // iRet starts as a random value in 290876..320986 capped at Game.DEFENCE_PLUS_TIME >> 2. It
    // stays positive unless that cap is zero or less; in that case the comparison is skipped and
    // 10 is returned.
    int iRet = Math.min(Math.abs(getRandomDelay()), Game.DEFENCE_PLUS_TIME >> 2);
    String strPropertyValue = null;

    try {
      final String strVendorKey = new String(str_b1Vendor);
      final String strVendor = midlet.getAppProperty(strVendorKey);

      // The expected vendor is stored hex-encoded in the string table under propertyName and
      // decoded with xorParam.
      strPropertyValue = (String) StringManager.items.get(propertyName);

      final String strVendorEtalon = new String(Utils.hexToBytes(strPropertyValue, xorParam, false));

      // On a mismatch the hash gets -iRet only if the second property equals the expected value;
      // otherwise nothing is stored.
      if(iRet > 0) {
        if (!strVendor.equals(strVendorEtalon)) {
          final String temp = new String(str_b3NoUse2);

          if (midlet.getAppProperty(temp).equals(strVendorEtalon)) {
            hash.put(strVendorKey, "" + -iRet);
          }
        } else {
          // Each later put under the same key replaces this one, so the value left in hash is
          // "1.0" or "2.0", decided by the last property compared.
          hash.put(strVendorKey, "" + iRet);

          String temp = new String(str_b6NoUse3);

          if (midlet.getAppProperty(temp).equals("1.1")) {
            hash.put(strVendorKey, "1.1");
          } else {
            hash.put(strVendorKey, "1.0");
          }

          temp = new String(str_b9NoUse4);

          if (midlet.getAppProperty(temp).equals("1.0")) {
            hash.put(strVendorKey, "1.0");
          } else {
            hash.put(strVendorKey, "2.0");
          }
        }
      }
      else {
        iRet = 10;
      }
    } catch (final Exception e) {
      // Only a failure while strPropertyValue is still null stores the negated iRet. A later
      // failure, such as an app property value of null reaching equals(), returns iRet unchanged
      // and leaves hash as it was.
      if(strPropertyValue == null) {
        iRet = -iRet;
        hash.put(new String(str_b1Vendor), "" + iRet);
      }
    }

    return iRet;
  }

  public static final Random rand = new Random(System.currentTimeMillis());

  /**
   * rand.nextInt() % 30111 lies in -30110..30110. Taking abs after the remainder gives 0..30110,
   * so the result is timeMinimumDelay plus that, always in 290876..320986.
   */
  public static final int getRandomDelay() {
    return Math.abs(rand.nextInt() % 30111) + timeMinimumDelay;
  }

  /**
   * One rectangle {left, top, right, bottom} per profile slot; its length caps how many profiles
   * addProfile() will create.
   */
  private int[][] icons;
  /**
   * Keypad targets in cursorPos order: button centres first, then profile icon centres.
   */
  private int[][] cursorPoints;

  /**
   * Set by confirming WND_DELETE; process() performs the deletion on its next frame and clears the
   * flag.
   */
  private boolean isDelete;

  private boolean hideCursor;
  private int frame;
  /**
   * -1 when idle. Step 0 opens the sync window, step 1 waits one frame, and step 2 runs the online
   * call chosen by kudaPosleGdite (1 for registr(), 2 for sinProc()).
   */
  private int synchronizeStep = -1;
  private int  kudaPosleGdite = 0;
  private int bgW, bgH;

  private int frameDiv = 1;
  private int cursorPos;

  /**
   * Menu to return to on leaving. -1 means not yet taken, so validate() copies Game.menu.numMenu
   * once, and every exit resets it.
   */
  private int numMenu = -1;

  private int iconWidth;

  @Override
  public void init() { start(); }

  private void updateCursorPoints() {
	// t counts the button targets: add, edit and delete, plus the online button when iYourCraft is
	// not 0. Index 3 maps to touch[5] because touch[4] is where the hint text is drawn, not a
	// button. Example: online with two profiles gives six points, with the profiles at cursorPos 4
	// and 5.
	int t = 4;
	if (StringManager.iYourCraft == 0)
      t = 3;

    // Must be rebuilt whenever the profile count changes, or cursorPos could index past the array;
    // addProfile() and the deletion in process() both rebuild it.
    cursorPoints = new int[t + Game.profiles.length][2];

    int ptr = 0;

    for (int i = 0; i < t; i++) {
      if (i == 3) {
        cursorPoints[ptr][0] = touch[5][0] + ((touch[5][2] - touch[5][0])>>1);
        cursorPoints[ptr][1] = touch[5][1] + ((touch[5][3] - touch[5][1])>>1);
      } else {
        cursorPoints[ptr][0] = touch[i + 1][0]
                              + ((touch[i + 1][2] - touch[i + 1][0])>>1);
        cursorPoints[ptr][1] = touch[i + 1][1]
                              + ((touch[i + 1][3] - touch[i + 1][1])>>1);
      }
      ptr++;
    }

    for (int i = 0, p = Game.profiles.length; i < p; i++) {
      cursorPoints[ptr][0] = icons[i][0] + ((icons[i][2] - icons[i][0])>>1);
      cursorPoints[ptr][1] = icons[i][1] + ((icons[i][3] - icons[i][1])>>1);
      ptr++;
    }
  }

  @Override
  public void validate() {
    Loader.init("/f.l", 5);

    // Layout is read only on the first validate(); later visits reuse touch, icons, iconWidth and
    // the tile size.
    if (touch == null) {
      touch = Loader.getAnimationRect(0, Game.stageTouch);

      // Moves touch[0] to the bottom-right corner and keeps its size; a 40x30 rect on a 240x320
      // screen becomes {200, 290, 240, 320}.
      touch[0][0] = Width - (touch[0][2] - touch[0][0]);
      touch[0][2] = Width;
      touch[0][1] = Height - (touch[0][3] - touch[0][1]);
      touch[0][3] = Height;

      // Keeps the hint text's distance from the screen bottom equal to its distance from the stage
      // bottom.
      touch[4][1] = Height - (GameView.stageHeight - touch[4][1]);

      int[][] tmp = Loader.getAnimationRect(1, 17);
      bgW = tmp[0][2];
      bgH = tmp[0][3];

      icons = Loader.getAnimationRect(6, 0);
      
      iconWidth = Loader.getAnimationRect(4, 5)[0][2];
    }


    updateCursorPoints();

    isDelete = false;
    if (numMenu < 0)
      numMenu = Game.menu.numMenu;
    Loader.setFrameStyle(1);

    // First start forces the main menu as the exit target and opens name entry at once.
    if (Game.isFirstStart) {
      numMenu = MainMenu.MENU_MAIN;
      editProfile();
    }
  }

  @Override
  public void paintUI() {
    // One extra tile per axis covers the remainder: Width 240 with bgW 64 gives 4 columns, 256
    // pixels.
    int w = (Width / bgW) + 1;
    int h = (Height / bgH) + 1;

    int y = 0;
    int i, j, x;
    for (i = 0; i < h; i++) {
      x = 0;
      for (j = 0; j < w; j++) {
        Loader.drawAnimation(1, 17, x, y);
        x += bgW;
      }
      y += bgH;
    }

    if(GameData.var(86) == 1) {
      Loader.drawAnimation(3, 0,  0, 0);
      Loader.drawAnimation(3, 1, 0, GameView.Height - GameView.stageHeight);
    } else
      Loader.drawAnimation(3, Game.stageTouch, 0, 0);
    ImageFont[] imgFnt = Game.imgFnt;

    boolean sel;
    // Touch mode highlights by touch index (1..3) and keypad mode by cursorPos (0..2), so both
    // name the same button.
    for (i = 0; i < 3; i++) {
      if (Game.isTouch) {
        sel = (selected == i + 1);
      } else {
        sel = (cursorPos == i);
      }
      Loader.drawAnimation(4, sel ? 1 : 0, touch[i + 1][0], touch[i + 1][1]);
      Loader.drawAnimation(4, i + 2, touch[i + 1][0], touch[i + 1][1]);
    }

    if(StringManager.iYourCraft > 0) {
      if(Game.isTouch) {
      	sel = selected == 5;
      } else {
      	sel = cursorPos == 3;
      }
      Loader.drawAnimation(4, sel ? 1 : 0, touch[5][0], touch[5][1]);
      Loader.drawAnimation(4, 7, touch[5][0], touch[5][1]);
    }

    // The hint key is "T" + (253 + touch index) or "T" + (254 + cursorPos); touch 2 and cursor 1
    // both give "T255".
    if(Game.isTouch) {
      if(selected > 0 && selected < 4)
        imgFnt[4].drawString(
          StringManager.getProperty("T" + (selected + 254 - 1)),
          touch[4][0], touch[4][1],0
        );
	  if(selected == 5 && StringManager.iYourCraft > 0)
        imgFnt[4].drawString(
          StringManager.getProperty("T502"),
          touch[4][0], touch[4][1],0
        );
    } else {
      if(cursorPos >= 0 && cursorPos < 3)
        imgFnt[4].drawString(
          StringManager.getProperty("T" + (cursorPos+ 254)),
          touch[4][0], touch[4][1],0
        );
	  if(cursorPos == 3 && StringManager.iYourCraft > 0)
        imgFnt[4].drawString(
          StringManager.getProperty("T502"),
          touch[4][0], touch[4][1],0
        );
    }
    int l = Game.profiles.length;
    int cur = Game.playerNum;
    for (i = 0; i < l; i++) {
      y = 0;
      if (i == cur) {
        // GameData.sin is scaled by 1024, so this bobs the current profile's icon by up to GameData.var(92)
        // pixels.
        y = GameData.var(92) * GameData.sin[frame % GameData.sin.length] / 1024;
      }
      int cx = icons[i][0]
               + ((icons[i][2] - icons[i][0])>>1);
      Loader.drawAnimation(4,
                           Game.profiles[i].sex + 5,
                           cx - (iconWidth>>1),
                           icons[i][1] + y);
      if (i == cur) {
        Loader.drawAnimation(4,
                             8,
                             cx - (iconWidth>>1),
                             icons[i][1]);
      }
      int ty = icons[i][3];
      imgFnt[4].drawString(Game.profiles[i].name, cx, ty, 3);
    }

    // With frameDiv 1 the cursor animation frame flips every 4 frames.
    if (!Game.isTouch && !hideCursor) {
      Loader.drawAnimation(7,
                           (frame>>frameDiv>>1) & 1,
                           cursorPoints[cursorPos][0] + GameData.var(39),
                           cursorPoints[cursorPos][1] + GameData.var(40));
    }

    // The back button in touch[0] is drawn pressed while it is the touched rect.
    Loader.drawAnimation(2, selected == 0 ? 1 : 0, touch[0][0], touch[0][1]);
  }

  @Override
  public void process() {
    if (synchronizeStep >= 0) {
      Window.animate = false;

      // Shows WND_SYNC unless GameView.netWND(WND_SYNC) returns true, then advances. The plain
      // increment in the last branch takes step 1 to 2, so the blocking call runs on a later frame
      // than the one that opened the window.
      if (synchronizeStep == 0) {
        if(GameView.netWND(WND_SYNC) == false) {
          showWindow(WND_SYNC);
        }
        synchronizeStep++;
      }
      else if(synchronizeStep >= 2){
        synchronizeStep = -1;
        Window.animate = GameData.var(78) == 1;
        // Registration result: 9191 reopens the online menu, 0 asks whether to sync, and any other
        // code is mapped by Game.proEr14() and shown as an error. Game.neNadoVMenu is true only
        // around this call.
        if(kudaPosleGdite == 1) {
          Game.neNadoVMenu = 		true;
          int temp = YourCraft.registr();
          GameView.closeModal();
          if (temp == 9191)
            showWindow(WND_ONLINE_MENU);
          else
            if (temp == 0)
              showWindow(WND_XOTITE_SINX);
            else {
              nError = temp;
              nError = Game.proEr14(nError);
              showWindow(WND_ERR_YCR);
            }
          Game.neNadoVMenu = false;
        }
        else if(kudaPosleGdite == 2) {
          (Game.neNadoVMenu) = true;
          // The sync result is always shown through WND_ERR_YCR as "er" plus the mapped code,
          // whatever that code is.
          nError = YourCraft.sinProc(true);
          nError = Game.proEr14(nError);
          GameView.closeModal();
          showWindow(WND_ERR_YCR);
          Game.neNadoVMenu = false;
        }
      }
      else {
        synchronizeStep++;
      }

    } else {
      // Deletion waits for this frame instead of running in modalResult(). frame only advances
      // while no sync is in progress, which also freezes the icon bob and the cursor blink.
      if (isDelete) {
        Game.delProfile(Game.playerNum);
        isDelete = false;
        updateCursorPoints();
      }
      frame++;
    }
  }

  private void selectProfile(int selected) {
    // Choosing the current profile opens the stats menu. A different valid index saves the current
    // profile, switches playerNum, loads the new one and saves. Indices at or past the profile
    // count are ignored.
    if (selected == Game.playerNum)
      Game.showMenu(MainMenu.MENU_STAT);
    if (selected < Game.profiles.length && selected != Game.playerNum) {
      Game.vibrate();
      Game.playSound(Game.SOUND_CLICK);
      Game.saveProfile(Game.playerNum);
      Game.playerNum = selected;
      Game.loadProfile(Game.playerNum);
      Game.save();
    }
  }

  private void addProfile() {
    // The new name uses the count before adding, so with two profiles it is "PLAYER2"; the
    // keyboard then edits Game.player.
    if (Game.profiles.length < icons.length) {
      Game.addProfile("PLAYER" + Integer.toString(Game.profiles.length), 0);
      updateCursorPoints();
      showWindow(WND_KEYBOARD);
    }
  }

  private void editProfile() {
    showWindow(WND_KEYBOARD);
  }

  private void deleteProfile() {
    // The last remaining profile cannot be deleted. This only asks for confirmation; isDelete is
    // set in modalResult().
    if (Game.profiles.length > 1) {
      isDelete = false;
      showWindow(WND_DELETE);
    }
  }


  private void showWindow(int n) {
    // Every window hides the keypad cursor until modalResult() clears hideCursor.
    hideCursor = true;
    Window wnd;
    if (n == WND_DELETE) {
      wnd = new Window(this,
                       Width >> 1, Height / 3,
                       StringManager.getProperty("T258"),
                       StringManager.getProperty("T259"),
                       new int[]{14, 15},
                       WND_DELETE);
      GameView.showModal(wnd);
    }
    else 
    if (n == WND_KEYBOARD) {
      KeyboardWnd kbd = new KeyboardWnd(this, 5, 1);
      kbd.name = Game.player.name;
      kbd.tab = Game.player.sex;
      GameView.showModal(kbd);
    }
    else
    if (n == WND_ONLINE_MENU) {
      if(StringManager.iYourCraft > 0) {
        // Entry 0 reflects registration: 504 when Game.player.isReg is true, otherwise 503.
        if(Game.player.isReg) {
          onlineMenu[0] = 504;
        }
        else {
          onlineMenu[0] = 503;
        }

        wnd = new Window(this,
                       0, 0,
                       StringManager.getProperty("T502"), null,
                       onlineMenu,
                       null,
                       null,
                       1,
                       0,
                       WND_ONLINE_MENU);
        GameView.showModal(wnd);
      }
    }
    else 
    if (n == WND_PRO_YCR) {
      if(StringManager.iYourCraft > 0) {
        wnd = new Window(this,
                       Width, Height<<1,
                       StringManager.getProperty("T502"),
                       StringManager.getProperty("YCR_TXT"),
                       new int[]{14, 15},
                       WND_PRO_YCR);
        GameView.showModal(wnd);
      }
    }
    else 
    if (n == WND_ERR_YCR) {
      if(StringManager.iYourCraft > 0) {
        wnd = new Window(this,
                       Width >> 1, Height / 3,
                       StringManager.getProperty("T502"),
                       StringManager.getProperty("er"+nError),
                       new int[]{104},
                       WND_ERR_YCR);
        GameView.showModal(wnd);
      }
    }
    else 
    if (n == WND_NADO_REG) {
      if(StringManager.iYourCraft > 0) {
        wnd = new Window(this,
                       Width >> 1, Height / 3,
                       StringManager.getProperty("T502"),
                       StringManager.getProperty("T513"),
                       new int[]{104},
                       WND_NADO_REG);
        GameView.showModal(wnd);
      }
    }
    else
   if (n == WND_XOTITE_SINX) {
   wnd = new Window(this,
                       Width >> 1, Height / 3,
                       StringManager.getProperty("T502"),
                       StringManager.getProperty("T522"),
                       new int[]{14, 15},
                       WND_XOTITE_SINX);
        GameView.showModal(wnd);
    }
    else
      if (n == WND_SYNC) {
        // The sync window has no buttons and is shown on top rather than modal; process() calls
        // GameView.closeModal() after the online call.
        wnd = new Window(this,
          GameData.var(101), Height >> 2,
          StringManager.getProperty("T502"),
          StringManager.getProperty("T314"),
          0,
          WND_SYNC);
        GameView.show(wnd, GameView.WM_STAY_ON_TOP);
      }
  }

  @Override
  public void keyPressed(int keyCode) {
    keyCode = Gamelet.gameView.convertKey(keyCode);
    // Converted key 6 leaves to numMenu, 4 activates the item under cursorPos, and 0..3 go to
    // GameUtil.getNearPoint() to pick the next cursor point.
    if (keyCode == 6) {
      Game.vibrate();
      Game.showMenu(numMenu);
      numMenu = -1;
    } else if (keyCode == 4) {
      if (cursorPos == 0) {
        Game.vibrate();
        addProfile();
      } else if (cursorPos == 1) {
        Game.vibrate();
        editProfile();
      } else if (cursorPos == 2) {
        Game.vibrate();
        deleteProfile();
      }
      else if (cursorPos == 3 && StringManager.iYourCraft != 0) {
        Game.vibrate();
        toOnlineMenu();
      }
      else {
      	// Profile entries start after the 3 or 4 button targets, so cursorPos 4 with the online
      	// button present is profile 0.
      	int i = StringManager.iYourCraft == 0 ? 3 : 4;
        selectProfile(cursorPos - i);
      }
    } else if(keyCode == 1
              || keyCode == 0
              || keyCode == 2
              || keyCode == 3) {
      cursorPos = GameUtil.getNearPoint(cursorPos,
                                        keyCode,
                                        cursorPoints,
                                        new int[]{1, 1, 1, 1});
    }
  }
	
  @Override
  public void pointerPressed(int x, int y) {
    selected = Loader.downTouch(touch, x, y);

    // The online rect (5) counts only when iYourCraft is positive. A tap that misses every button
    // switches profile at once, on press.
    if(StringManager.iYourCraft <=  0 && selected == 5)
      selected = -1;

    if (selected < 0) {
      int prof = Loader.downTouch(icons, x, y);
      if (prof >= 0) {
        selectProfile(prof);
      }
    }
    if (selected >= 0) {
      Game.vibrate();
      Game.playSound(Game.SOUND_CLICK);
    }
  }

  @Override
  public void pointerReleased(int x, int y) {
    released = Loader.downTouch(touch, x, y);

    if(StringManager.iYourCraft <=  0 && released == 5)
      selected = -1;

    // An action fires only when the release lands on the rect that was pressed; sliding off
    // cancels it.
    if (released != selected) {
      released = -1;
    }
    if (released == 0) {
      Game.showMenu(numMenu);
      numMenu = -1;
    } else if (released > 0) {
      if (released == 1) {
        addProfile();
      } else if (released == 2) {
        editProfile();
      } else if (released == 3) {
        deleteProfile();
      }
      else if (released == 5 && StringManager.iYourCraft != 0) {
        toOnlineMenu();
      }
    }

    selected = -1;
  }

	private void toOnlineMenu() {
	  showWindow(WND_ONLINE_MENU);
	}
	
	private void toOnlineProf() {
		// If the platform request returns true, the app is destroyed with destroyApp(false).
		final String tmp = YourCraft.getProfileURL();
		if (tmp != null)
			if (GameView.platformRequest(tmp))
				Gamelet.instance.destroyApp(false);
	}


  @Override
  public void modalResult(Window wnd, int mr) {
    hideCursor = false;
    GameView.closeModal();
    if (wnd.ID == WND_DELETE) {
      if (mr == 0) {
        isDelete = true;
      }
    }
    else
    if (wnd.ID == WND_KEYBOARD) {
      final String name = ((KeyboardWnd)wnd).name;
      // The cheat name turns on cheat mode only when Game.isCheat is set; the name is stored
      // either way.
      if (name.equals("IDKFA") && Game.isCheat) {
        Game.setCheatMode();
      }
      Game.player.name = name;
      Game.player.sex = ((KeyboardWnd)wnd).tab;
      Game.save();
      // After the first-start name entry, the screen leaves to numMenu, which validate() set to
      // the main menu, and sets MainMenu.askSound.
      if (Game.isFirstStart) {
        Game.isFirstStart = false;
        MainMenu.askSound = true;
        Game.showMenu(numMenu);
        numMenu = -1;
      }
    }
    else
    if (wnd.ID == WND_ONLINE_MENU) {
      // Answer 0 opens WND_PRO_YCR and the last entry just closes. Any other answer opens the
      // online profile when registered, or asks for registration first.
      if(mr == 0) {
        showWindow(WND_PRO_YCR);
      }
      else if (mr != onlineMenu.length - 1) {
        if(Game.player.isReg) {
          (Game.neNadoVMenu) = true;
          toOnlineProf();
          (Game.neNadoVMenu) = false;
        }
        else {
          showWindow(WND_NADO_REG);
        }
      }
    }
    else
    if(wnd.ID == WND_PRO_YCR) {
      // Confirming starts the sync steps in process() with registration as the call.
      if(mr == 0) {
        synchronizeStep = 0;
        kudaPosleGdite = 1;
        
      }
      else if (mr == 1) {
        showWindow(WND_ONLINE_MENU);
      }
    }
    else
    if(wnd.ID == WND_ERR_YCR) {
      // Only iYourCraft 2 returns to the online menu after an error; otherwise the window just
      // closes.
      if(mr == 0 && StringManager.iYourCraft == 2)
        showWindow(WND_ONLINE_MENU);
    }
    else
    if (wnd.ID == WND_NADO_REG) {
      if(mr == 0)
        showWindow(WND_ONLINE_MENU);
    }
    // Answer 0 runs the sync call through process(); any other answer returns to the online menu.
    if (wnd.ID == WND_XOTITE_SINX) {
      if(mr == 0) {
        synchronizeStep = 0;
        kudaPosleGdite = 2;
      }
      else
        showWindow(WND_ONLINE_MENU);
    }
  }
}
