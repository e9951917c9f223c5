/*
 * Holds the whole game's shared state in static fields and drives it through static methods. init
 * reads device properties and the stage.d constant table, and builds the fonts. It then loads the
 * shared record and the current profile, picks a language and shows the main menu. startGame,
 * endGame, saveGame and setPause move between the map, match-3 and menu screens, and turn live
 * screen objects into byte arrays that saveProfile and save write to record stores. The sound
 * methods, license checks and SMS parameter parsing read and write these same fields, so call
 * order matters: init first, then the rest.
 */
package com.dorredex.montezuma2.idreamsky;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * All members are static, so the class acts as one global holder and is never used through an
 * instance.
 */
public final class Game implements TouchScreen {


    /**
     * Name of the record store holding the shared data that save writes and load reads; the two
     * older names are only read by load to migrate data into this one and are then deleted.
     */
    public static final String RSNAME = "montezuma022";
    public static final String RSNAME_OLD = "montezuma020";
    public static final String RSNAME_OLD1 = "montezuma021";
    /**
     * Colors as 0xRRGGBB ints.
     */
    public static final int COLOR_WHITE = 0xFFFFFF;
    public static final int COLOR_LIGHT = 0x990000;
    public static final int COLOR_BLACK = 0x000000;

    //Orientation
    public static final byte LANDSCAPE = 0;
    public static final byte PORTRAIT = 1;
    //Game modes
    public static final byte GM_QUEST = 0;
    /**
     * Values stored in gameMode and passed to startGame: GM_QUEST is 0, GM_ENDLESS 1, GM_PUZZLE 2.
     */
    public static final byte GM_ENDLESS = 1;
    public static final byte GM_PUZZLE = 2;

    /**
     * Indexes into TRIAL_LOGIC_ARR; slot 10 is the counter that getTrialLogicResult increments,
     * and slots 0, 2 and 9 are the ones GGG and init rewrite.
     */
    public static final int TRIAL_LOGIC_RETURN_INDEX = 10;
    public static final int TRIAL_LOGIC_FAKE_INDEX_1 = 0;
    public static final int TRIAL_LOGIC_FAKE_INDEX_2 = 9;
    public static final int TRIAL_LOGIC_CONTINENT_INDEX = 2;
    /**
     * Not final; init overwrites the 3 here with TRIAL_LOGIC_RETURN_INDEX, so after init it holds
     * 10.
     */
    public static int TRIAL_LOGIC_RETURN_INDEX_ = 3;

    /**
     * Row indexes into ANDROID_CRC_DEFENCE_MESSAGES, in row order 0 to 3.
     */
    public static final int ANDROID_CRC_DEFENCE_MESS_IND_HEADER = 0;
    public static final int ANDROID_CRC_DEFENCE_MESS_IND_SMS_OK_MESSAGE = 1;
    public static final int ANDROID_CRC_DEFENCE_MESS_IND_SMS_FAIL_MESSAGE = 2;
    public static final int ANDROID_CRC_DEFENCE_MESS_IND_BUTTON = 3;

    /**
     * Current drawing target; setGraphics keeps it and Loader.g pointing at the same Graphics.
     */
    private static Graphics g;

    //Game modes
    public static final byte MODE_MENU = 0;
    /**
     * Screen mode ids.
     */
    public static final byte MODE_AWARDS = 1;
    public static final byte MODE_RECORDS = 2;
    public static final byte MODE_MAP = 3;
    public static final byte MODE_TOWN = 4;
    public static final byte MODE_GAME = 5;
    public static final byte MODE_BONUSLEVEL = 6;

    /**
     * Indexes into isOption: music, sound and vibra hold 0 or 1, LANG holds a language index or -1
     * when none is chosen yet, and the two volumes default to 50.
     */
    public static final int OPTION_MUSIC = 0;
    public static final int OPTION_SOUND = 1;
    public static final int OPTION_VIBRA = 2;
    public static final int OPTION_LANG = 3;
    public static final int OPTION_MUSIC_VOLUME = 4; // priglushennost' muzyki
    public static final int OPTION_SOUND_VOLUME = 5; // priglushennost' SOUND

    /**
     * Sound ids; playSound plays only ids up to 15, matching the 16 entries of soundNames, so ids
     * 16 to 22 make no sound through it.
     */
    public static final byte SOUND_CLICK = 0;
    public static final byte SOUND_BUY_MIX_ADDHINT = 1;
    public static final byte SOUND_LEVEL_START = 2;
    public static final byte SOUND_LEVEL_END = 3;
    public static final byte SOUND_SUPERMODE = 4;
    public static final byte SOUND_ADD_BONUS = 5;
    public static final byte SOUND_BONUS_DETONATION = 6;
    public static final byte SOUND_CAP_CLICK = 7;
    public static final byte SOUND_CAP_DROP = 8;
    public static final byte SOUND_CAP_DESTROY = 9;
    public static final byte SOUND_FLY_GEM = 10;
    public static final byte SOUND_ADDGEM_HINT = 11;
    public static final byte SOUND_BONUS_TIME = 12;
    public static final byte SOUND_BONUS_SOLIDARITY = 13;
    public static final byte SOUND_BONUS_FIREPOST = 14;
    public static final byte SOUND_BONUS_MULTIPLIER = 15;
    public static final byte SOUND_SELECT_TOTEM = 16;
    public static final byte SOUND_COMBO2 = 17;
    public static final byte SOUND_COMBO3 = 18;
    public static final byte SOUND_COMBO4 = 19;
    public static final byte SOUND_COMBO5 = 20;
    public static final byte SOUND_COMBO6 = 21;
    public static final byte SOUND_COMBO7 = 22;

    /**
     * Indexes into musicNames and loop.
     */
    public static final byte MUSIC_MENU = 0;
    public static final byte MUSIC_MAP = 1;
    public static final byte MUSIC_GAME1 = 2;
    public static final byte MUSIC_GAME2 = 3;
    public static final byte MUSIC_GAME3 = 4;
    public static final byte MUSIC_BONUS = 5;

    public static Image iNotRotate = null;
    /**
     * ORIENT property: 1 expects a screen taller than wide and 2 one wider than tall; init sets
     * bWrongOrient when the screen does not match, and then skips creating the menu.
     */
    public static int             nNotRotate = 0;
    public static boolean         bWrongOrient = false;
    public static int iSizeChangedW = -1, iSizeChangedH = -1;
    public static boolean ustanOrient = false;
    /**
     * Set from the VIBRA property; vibrate does nothing unless this is true, whatever the player's
     * vibra option says.
     */
    public static boolean bVIBRATE = false;
    /**
     * While either flag is true, setPause returns without pausing.
     */
    public static boolean konec = false, nepause = false;
    public static boolean         bShowServerAd = false;
    public static String          strBannerURL = null;
    /**
     * Set by init when it chooses the language by itself on a first run.
     */
    public static boolean         proLang = false;
    /**
     * When true, setPause still pauses and mutes but leaves the current screen in place.
     */
    public static boolean         neNadoVMenu = false;

    /**
     * All profiles in saved order; playerNum indexes this array, and player is kept equal to
     * profiles[playerNum].
     */
    public static Profile[] profiles;
    public static Profile player;
    /**
     * town is the quest-side town and endlessTown the one handed to the endless Match3; both are
     * saved inside the profile record.
     */
    public static Town town, endlessTown;
    public static Heroes heroes;
    public static MainMenu menu;
    public static Map quest;
    public static Map puzzle;
    public static Match3 match3;
    public static Awards awards;
    public static Records records;

    /**
     * loadStrings sets this to false once a string table has loaded without an exception.
     */
    public static boolean IMAGE_FONT = true;
    /**
     * Built by getFont with FONT_NUM entries, one per /fN/ resource folder.
     */
    public static ImageFont[] imgFnt = null;
    public static Image[] Img = null;
    public static int[] imgName = null;
    /**
     * Created once by setOffscreen at the screen size of that first call and reused after.
     */
    public static Image offscreen = null;
    public static Graphics offscreenGr = null;

    public static boolean isFade = false;
    public static boolean isStaticDraw = false;
    //Game mode (quest, endless, puzzle)
    public static int gameMode = -1;

    /**
     * init sets this to 6; getFont indexes fonts 0 to 5 directly, so it must stay at least 6.
     */
    public static int FONT_NUM;
    public static int LOGO_NUM;
    public static int LOGO_TIME;

    //images: mode, trial, background, logo, head, gamemode, gamesubmode
    public static int[][] images = {{-1, -1, 2, 3, 4, -1, -1}, {-1, 3, 4, -1, -1, -1, -1},
                                    {-1, 3, 4, -1, -1, -1, -1}, {-1, 3, 4, -1, -1, -1, -1},
                                    {-1, 3, 5, -1, -1, -1, -1}, {-1, 3, 6, 7, -1, -1, -1},
                                    {-1, 3, 8, -1, -1, -1, -1}};
    public static int[][] extImages = { {-1,1,-1,-1,-1,-1,-1}};

    /**
     * Filled by init from the GameData table, except isCacheImg, which init always sets to true.
     */
    public static boolean isTouch;
    public static boolean isCacheImg;
    public static boolean isVolumeEnable;
    public static boolean isBonusEnable;

    /**
     * Loaded from /img/bg.png only when table entry 108 is 1; otherwise it stays null.
     */
    public static Image backImg = null;

    /**
     * isCheat comes from the CHEAT property; isCheatMode is set only by setCheatMode.
     */
    public static boolean isCheat = false;
    public static boolean isCheatMode = false;

    /**
     * True only when SMS sending is possible and a VIP number survived processCountryCodes;
     * loadStrings then builds the T287 text.
     */
    public static boolean isVIP = false;
    public static boolean isFadeLogo = false;
    public static boolean isScrollAbout = false;
    public static boolean isFirstStart = false;
    /**
     * Per-profile options indexed by the OPTION_ constants; loadProfile replaces the whole array
     * with the stored one, so code must not keep a reference to the old array.
     */
    public static byte[] isOption = {1, 1, 1, -1, 50, 50};
    public static int puzzleLevel, questLevel, endlessLevel;  // cur levels
    public static int puzzleScore, questScore, endlessScore;
    public static int questTime, endlessTime, puzzleTime;
    /**
     * Serialized progress of each mode; null means no saved game, and startGame then builds a
     * fresh Map or Match3 instead.
     */
    public static byte[] questData, endlessData, puzzleData;
    /**
     * Despite the names these are counts: loadProfileOld adds one for each quest level whose
     * levelTime is 0, 1 or 2 respectively.
     */
    public static int greenMask, yelloMask, blueMask;
    /**
     * One flag per puzzle level; stored in the shared record, not per profile.
     */
    public static boolean[] pokupPuzzleLevels = new boolean[40];
    public static int orientation;
    /**
     * Set from the TSS property, default 1.
     */
    public static int prokrutStep = 1;

    public static long deltaT, currentTimeMillis;

    public static int playerNum = 0;

    public static int iLastSizeChangingW = 0;
    public static int iLastSizeChangingH = 0;

    /**
     * Offsets between the stage size and the screen size, computed once in init.
     */
    public static int correctStageX = 0;
    public static int correctStageY = 0;
    /**
     * init sets this to 1 and then to 0 for the stage and screen combinations it lists.
     */
    public static int stageTouch;

    /**
     * currentMusic is the last track asked for; currentPlayMusic is the track actually started, or
     * -1 when none plays, and playMusic restarts only when the two differ.
     */
    public static int currentMusic = -1;
    public static int currentPlayMusic = -1;
    /**
     * Resource paths indexed by the MUSIC_ constants.
     */
    private static String[] musicNames = {"/m/0", "/m/1", "/m/2", "/m/3", "/m/4", "/m/5"};
    /**
     * Per-track value passed as the second argument to musicManager.play; every track uses -1.
     */
    private static int[] loop = {-1, -1, -1, -1, -1, -1};
    /**
     * Sixteen paths; the index is the sound id used by playSound.
     */
    private static String[] soundNames = {"/s/0.ogg", "/s/1.ogg", "/s/2.ogg", "/s/3.ogg", "/s/4.ogg",
                                          "/s/5.ogg", "/s/6.ogg", "/s/7.ogg", "/s/8.ogg", "/s/9.ogg",
                                          "/s/10.ogg", "/s/11.ogg", "/s/12.ogg", "/s/13.ogg", "/s/14.ogg",
                                          "/s/15.ogg"};
    /**
     * One entry per file in soundNames, in the same order, handed with it to SoundPoolManager.
     */
    private static int[] soundLength = {200, 1500, 3000, 4000, 3000,
                                        600, 800, 100, 50, 200,
                                        1200, 1500, 2200, 400, 400,
                                        400};

    /**
     * Twenty-three entries, one for each SOUND_ constant from 0 to 22.
     */
    public static int[] soundPriority = {0, 0, 6, 6, 5, 2, 4, 0, 0, 1,
                                         3, 4, 4, 4, 4, 4, 0, 2, 2, 2,
                                         2, 2, 2};


    /**
     * Saved at the end of each profile record; initNewGame replaces it with a fresh zeroed array.
     */
    public static byte[] lessons = new byte[32];  // 1-31 flags
    public static final int[] lessonsText = {
        297, 298, 299, 300, 301,
        302, 303, 304, 306, 307,
        305, 308, 319, 320, 321,
        322, 323, 324, 325, 326,
        327, 328, 329, 330};

    public static int mode;

    /**
     * Set by setPause and cleared by start; while it is true a second setPause does nothing.
     */
    public static boolean paused = false;
    /**
     * start sets this to 5.
     */
    public static int TickBeforeSound = 0;
    public static boolean startMusic = false;
    /**
     * After setSoundOptions this equals isOption[OPTION_MUSIC] == 1.
     */
    public static boolean nadoMusic = false;

    /**
     * 15 * 60 * 1000 = 900000, which is fifteen minutes if read as milliseconds.
     */
    public static int DEFENCE_PLUS_TIME = 15 * 60 * 1000;

    /**
     * Created by initSound according to soundMode and nulled by destroySound; every user checks
     * for null, since either may be absent in a given mode.
     */
    public static SoundManager musicManager;
    public static SoundPoolManager soundManager;

    /**
     * init sets this to screen width / 3 (480 gives 160), or to the property value / 3 when that
     * property is positive; getFont and init pass it to the verify calls.
     */
    public  static int iDefence_xorParam = 0;
    public static boolean bDEFENCE111 = false;

    /**
     * Sets both fields so that Loader draws onto the same target as the game.
     */
    public static void setGraphics (Graphics gr) {
        g = gr;
        Loader.g = gr;
    }

    public final static Graphics getGraphics () {
        return g;
    }

    /**
     * Creates the buffer and its Graphics on the first call only, then redirects all drawing to
     * it; a later screen size change does not resize it.
     */
    public static void setOffscreen () {
        if (offscreen == null) {
            offscreen = Image.createImage(GameView.Width, GameView.Height);
            offscreenGr = offscreen.getGraphics ();
        }
        setGraphics (offscreenGr);
    }

    /**
     * Draws onto whatever g currently is; after setOffscreen g is the buffer's own Graphics, so
     * the caller must setGraphics to the screen first.
     */
    public static void drawOffscreen () {
        g.drawImage (offscreen, 0, 0, 0);
    }

    public static void getFont () {
        // Fills slots 2 and 1 of StringManager.iDefenceParam; both calls use iDefence_xorParam,
        // which init computes before it calls getFont.
        StringManager.iDefenceParam[2] = StringManager.mVerifyJarSize(
            StringManager.items,
            new String(StringManager.JarSize_DEFENCE_PARAM),
            iDefence_xorParam
        );
        StringManager.iDefenceParam[1] = ImageFont.hVerifyMEPlatform(
            Gamelet.instance,
            StringManager.items,
            new String(StringManager.MEP_DEFENCE_PARAM),
            iDefence_xorParam
        );

        // Loads one font per index from the folder "/f" plus the index, so font 3 reads from
        // "/f3/".
        imgFnt = new ImageFont[FONT_NUM];

        for (int i = 0; i < imgFnt.length; i++) {
            imgFnt[i] = new ImageFont();
            imgFnt[i].init("/f" + Integer.toString(i) + "/", false);
        }
        
        // Fonts 0 and 1 share one color pair, font 2 draws from images only, and fonts 3 to 5 each
        // get their own pair.
        imgFnt[0].fontColor = ImageFont.font01Color;
        imgFnt[0].ramkaColor = ImageFont.ramka01Color;
        imgFnt[1].fontColor = ImageFont.font01Color;
        imgFnt[1].ramkaColor = ImageFont.ramka01Color;
        imgFnt[2].onlyImageFont = true;

        imgFnt[3].fontColor = ImageFont.font3Color;
        imgFnt[3].ramkaColor = ImageFont.ramka3Color;
        imgFnt[4].fontColor = ImageFont.font4Color;
        imgFnt[4].ramkaColor = ImageFont.ramka4Color;
        imgFnt[5].fontColor = ImageFont.font5Color;
        imgFnt[5].ramkaColor = ImageFont.ramka5Color;
    }

    /**
     * drawDebug shows this divided by 1000.
     */
    public static long l_DEBUG_DEFENCE_TimeToDefence = 9999999L;

    /**
     * proEr14 stores this string in StringManager.items.
     */
    public static String lOnlineDefenceTime = "122139";

    /**
     * Read from the DBGDFNC property in init; drawDebug draws nothing unless it is true.
     */
    public static boolean DEBUG_DEFENCE = false;
    public static String[] strDEFENCE_KEYS_REF = null;
    public static Hashtable htDEFENCE_HT_REF = null;
    /**
     * init overwrites this with a string built from Heroes.str_c2AndroidCRC.
     */
    public static String strAndroidDefenceCRCKey = "YUGUY";

    /**
     * Writes fixed values into slots 0, 2 and 9; if init's last three lines run after this, the
     * slots become 1, 17 - 10 = 7 and 10 + 1 = 11.
     */
    public static void GGG() {
        Game.TRIAL_LOGIC_ARR[TRIAL_LOGIC_FAKE_INDEX_1] = 0;  // nollification
        Game.TRIAL_LOGIC_ARR[TRIAL_LOGIC_CONTINENT_INDEX] = 17;  // dublification
        Game.TRIAL_LOGIC_ARR[TRIAL_LOGIC_FAKE_INDEX_2] = 10;  // nollification
    }

    /**
     * init sets this to a string literal.
     */
    public static Object Game_trialLogicHTKeyArr_ref = null;
    /**
     * Order matters here. Strings must be loaded before any property read, stage.d must be read
     * before any GameData.var call, and profiles must be loaded before the language pick, because that
     * pick reads isOption from the profile.
     */
    public static void init() {
        // GameData.Init runs first because later steps read GameData.
        GameData.Init();
        try {
            // A failure is only printed and init goes on, so later getProperty calls may fall back
            // to their defaults.
            StringManager.init("translate", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stores a property whose key is built from Heroes bytes; its value is the negated random
        // delay, as text.
        StringManager.setProperty(new String(Heroes.str_c2AndroidCRC), Integer.toString(-Heroes.getRandomDelay()));
        // Soft key codes default to -6 and -7, and each second code defaults to the first one.
        GameView.KEY_LEFTSOFT = StringManager.getProperty("LSK1", -6);
        GameView.KEY_LEFTSOFT2 = StringManager.getProperty("LSK2", GameView.KEY_LEFTSOFT);
        GameView.KEY_RIGHTSOFT = StringManager.getProperty("RSK1", -7);
        GameView.KEY_RIGHTSOFT2 = StringManager.getProperty("RSK2", GameView.KEY_RIGHTSOFT);
        nNotRotate = StringManager.getProperty("ORIENT", 0);
        bVIBRATE = StringManager.getProperty("VIBRA", 0) == 1;
        prokrutStep = StringManager.getProperty("TSS", 1);

        // With USKOR set to 1 the board uses a fixed processing delay of 100 for both its minimum
        // and its maximum.
        StringManager.uskor = StringManager.getProperty("USKOR", 0) == 1;
        if (StringManager.uskor) { // uskoriaem!!
            Match3Board.processDelayMax = 100;
            Match3Board.processDelayMin = 100;
        }
        // For example, ORIENT 1 on an 800x480 screen marks the orientation as wrong.
        if ((nNotRotate == 1 && GameView.Width > GameView.Height) ||
            (nNotRotate == 2 && GameView.Width < GameView.Height)) {
            bWrongOrient = true;
        }
        // Records the starting size so later size-change handling can compare against it.
        iSizeChangedW = iSizeChangedH = -1;
        iLastSizeChangingW = GameView.Width;
        iLastSizeChangingH = GameView.Height;
        iDefence_xorParam = GameView.Width / 3;
        // The property whose key is built from these bytes overrides the width-based value when
        // positive, again divided by 3.
        String ww3 = new String(new byte[]{87, 87, 51});
        if (StringManager.getProperty(ww3, 0) > 0) {
            iDefence_xorParam = StringManager.getProperty(ww3, 0) / 3;
        }

        DEBUG_DEFENCE = StringManager.getProperty("DBGDFNC", false);
        if (StringManager.getProperty("WJ").equals("1")) {
            String tmp = StringManager.getProperty("DMGU");
            if (tmp.startsWith("http://") || tmp.startsWith("market://")) {
                StringManager.isMoreGame = true;
            } else {
                try {
                    tmp = Gamelet.instance.getAppProperty(tmp);
                    StringManager.setProperty("DMGU", tmp);
                    StringManager.isMoreGame = true;
                } catch (Exception e) {
                    StringManager.isMoreGame = false;
                }
            }
            tmp = StringManager.getProperty("DURL");
            // A value equal to the key name itself counts as unset; the same test is used for
            // LANGUAGES and FRNDT.
            if (tmp != null && tmp.length() > 0 && !"DURL".equals(tmp)) {
                StringManager.isObsu = true;
            }
        }
        // YCRT is kept only when WJ is "1" and the value is positive; otherwise it is forced to 0.
        StringManager.iYourCraft = StringManager.getProperty("YCRT", 0);
        if (StringManager.getProperty("WJ").equals("1") && (StringManager.iYourCraft > 0)) {
            StringManager.isRecordy = true;
        } else {
            StringManager.iYourCraft = 0;
        }
        StringManager.supportEnabled = (StringManager.getProperty("SE", 0) == 1);

        // stage.d holds an int count followed by that many ints. They become the table behind
        // GameData.var.
        byte[] data = Loader.readData("stage.d");
        DataBuffer db = new DataBuffer(data);
        // stage.d is read as an int count followed by that many ints; a count of 0 gives an empty
        // table, and a negative count throws when the array is created.
        int n = db.readInt();
        int[] gameConst = new int[n];
        for (int i = 0; i < n; i++) {
            gameConst[i] = db.readInt();
        }
        GameData.setData(gameConst);
        // Fixed values; FONT_NUM must be set before getFont runs below.
        FONT_NUM = 6;
        LOGO_NUM = 3;
        LOGO_TIME = 30;
        // Each flag reads one entry of the table just loaded, so these lines must stay after
        // setData.
        isTouch = GameData.var(70) == 1;
        isCacheImg = true;
        isVolumeEnable = GameData.var(72) == 1;
        isBonusEnable = GameData.var(73) == 1;
        orientation = GameData.var(74);
        isStaticDraw = GameData.var(75) == 1;
        isFade = GameData.var(76) == 1;
        isFadeLogo = GameData.var(77) == 1;
        Window.animate = GameData.var(78) == 1;
        soundMode = GameData.var(79);
        isScrollAbout = GameData.var(63) == 1;
        isCheat = StringManager.getProperty("CHEAT", 0) == 1;

        try {
            // correctStageX centres the stage horizontally: a 480-wide stage on a 320-wide screen
            // gives 80. correctStageY uses screen minus stage, the opposite sign, and only when
            // table entry 1 is 0.
            GameView.stageWidth = GameData.var(68);
            GameView.stageHeight = GameData.var(69);

            correctStageX = (GameView.stageWidth - GameView.Width) / 2;
            if (GameData.var(1) == 0) {
                correctStageY = (GameView.Height - GameView.stageHeight) / 2;
            } else {
                correctStageY = 0;
            }
            stageTouch = 1;
            // && binds tighter than ||, so each size test applies only to the STAGE beside it:
            // stage 5 clears stageTouch only when the height is not 320, while stages 2, 3, 4, 7,
            // 8, 9, 12, 14 and 16 always clear it.
            if (GameData.STAGE == 10 && GameView.Height == 360 ||
                GameData.STAGE == 2 || GameData.STAGE == 3 || GameData.STAGE == 4 || GameData.STAGE == 5 && GameView.Height != 320 ||
                GameData.STAGE == 6 && GameView.Width == 400 || GameData.STAGE == 7 || GameData.STAGE == 8 || GameData.STAGE == 9 ||
                GameData.STAGE == 12 || GameData.STAGE == 14 || GameData.STAGE == 16 || GameData.STAGE == 11 && GameView.Width == 854) {
                stageTouch = 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        getFont();

        // Built only once; the six keys come from Heroes byte arrays and are read by
        // getDefenceSMSPostfix and drawDebug.
        if (Awards.strDefenceParamID == null) {
            Awards.strDefenceParamID = new String[]{
                    new String(Heroes.str_b1Vendor),
                    new String(Heroes.str_b4Platform),
                    new String(Heroes.str_b7JarSize),
                    new String(Heroes.str_b8JarURL),
                    new String(Heroes.activateURLRes),
                    new String(Heroes.str_c2AndroidCRC)
            };
        }

        // load must come first because loadProfile reads profiles and playerNum, which load fills
        // in; any failure here is only printed.
        try {
            load();
            loadProfile(playerNum);
            if (GameData.var(108) == 1) {
                backImg = Image.createImage("/img/bg.png");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The demo check turns off support and YourCraft even when the properties enabled them.
        if (isDemoVersion ()) {
            StringManager.supportEnabled = false;
            StringManager.iYourCraft = 0;
        }

        // SMS sending needs both platform support and a non-zero SMS property; the friend feature
        // also needs FRNDT to be set.
        bShowServerAd = StringManager.getProperty("SSAD", false);
        if (SMSHandler.isSupported() && (StringManager.getProperty("SMS", 0) != 0)) {
            StringManager.possibleSendSMS = true;
        }
        String ttt = StringManager.getProperty("FRNDT");
        if (StringManager.possibleSendSMS && ttt != null && ttt.length() > 0 && !"FRNDT".equals(ttt)) {
            StringManager.isToFriend = true;
        }

        // A leading "+" is stripped, so "+123" becomes "123", matching the prefix tests in
        // parseSmsParams.
        strSMSC = getSMSC();
        if ((strSMSC != null) && strSMSC.startsWith("+")) {
            strSMSC = strSMSC.substring(1);
        }

        try {
            // The property key is built from bytes; any exception leaves defenceSMSParams null.
            defenceSMSParams = parseSmsParams(StringManager.getProperty(new String(new byte[]{89, 65, 89})));
        } catch (Exception e) {
        }

        // The suffix is the app property with a leading space, or an empty string when the
        // property is absent.
        String suffix = "";
        if ((suffix = Gamelet.instance.getAppProperty("HC-MP-suffix")) != null) {
            suffix = " " + suffix;
        } else {
            suffix = "";
        }

        processCountryCodes("VIP_SMS_NUM", "VIP_SMS_MSG", "VIP_SMS_PR", suffix);

        // VIP needs SMS support and a VIP number that processCountryCodes left non-empty.
        if ((StringManager.possibleSendSMS) && SMSHandler.isSupported() && (StringManager.getProperty("VIP_SMS_NUM", "").length() > 0)) {
            isVIP = true;
        } else {
            isVIP = false;
        }

        // The menu is created only when the orientation is right; until then menu stays null, and
        // showMenu and pauseGame need it non-null.
        if (!bWrongOrient) {
            ustanOrient = true;
            menu = new MainMenu();
            GameView.setCurrent(menu);
        }

        // LANGUAGES is a comma list of codes; for each code, LANG_<code> gives the menu name and
        // ILANG_<code> a number, default 0.
        String langi = StringManager.getProperty("LANGUAGES");
        if (!langi.equals("LANGUAGES")) {
            StringManager.langs = StringManager.SplitValue(langi, ',');
            int i;
            LANG_NUM = StringManager.langs.length;
            StringManager.langMenu = new String[LANG_NUM];
            StringManager.nLangMenu = new int[LANG_NUM];
            for (i = 0; i < LANG_NUM; i++) {
                StringManager.langMenu[i] = StringManager.getProperty("LANG_" + StringManager.langs[i]);
                StringManager.nLangMenu[i] = StringManager.getProperty("ILANG_" + StringManager.langs[i], 0);
            }
            // The match is made against the menu names, not the codes: with menu names {"de",
            // "en"} the option becomes 1, and with no "en" it falls back to 0.
            if (isOption[Game.OPTION_LANG] == -1) { // 1-y zapusk- uztanavlivaem AVTO parametr yaz
                proLang = true;
                String str = "en";
                for (i = 0; i < LANG_NUM; i++) {
                    if (StringManager.langMenu[i].equals(str)) {
                        isOption[Game.OPTION_LANG] = (byte)i;
                        break;
                    }
                }
                if (isOption[Game.OPTION_LANG] == -1) {
                    isOption[Game.OPTION_LANG] = 0;
                }
                // The profile is saved so the automatic pick is kept on the next start.
                saveProfile(playerNum);
            }
            loadStrings(isOption[OPTION_LANG]);
        } else {
            // Without a LANGUAGES list only one language exists; loadStrings(-1) then loads the
            // default table.
            LANG_NUM = 1;
            if (isOption[Game.OPTION_LANG] == -1) {
                isOption[Game.OPTION_LANG] = 0;
            }
            loadStrings(-1);
        }


        // Copies references into Game fields; these share the objects and do not copy them.
        strDEFENCE_KEYS_REF = Awards.strDefenceParamID;
        TRIAL_LOGIC_RETURN_INDEX_ = TRIAL_LOGIC_RETURN_INDEX;
        Game_trialLogicHTKeyArr_ref = "34KKZ";
        htDEFENCE_HT_REF = StringManager.items;
        strAndroidDefenceCRCKey = new String(Heroes.str_c2AndroidCRC);

        // Fills slots 3 and 0 of iDefenceParam; slots 1 and 2 were filled by getFont.
        StringManager.iDefenceParam[3] = KeyboardWnd.qVerifyURL();
        StringManager.iDefenceParam[0] = Heroes.eVerifyVendor(
            Gamelet.instance,
            StringManager.items,
            new String(StringManager.Vendor_DEFENCE_PARAM),
            iDefence_xorParam
        );
        // With the initial array values slot 0 becomes 96, slot 2 becomes -55 - 454 = -509 and
        // slot 9 becomes 454 + 96 = 550; the order matters because each line reads a slot changed
        // earlier.
        TRIAL_LOGIC_ARR[TRIAL_LOGIC_FAKE_INDEX_1] += 1;
        TRIAL_LOGIC_ARR[TRIAL_LOGIC_CONTINENT_INDEX] -= TRIAL_LOGIC_ARR[TRIAL_LOGIC_FAKE_INDEX_2];
        TRIAL_LOGIC_ARR[TRIAL_LOGIC_FAKE_INDEX_2] += TRIAL_LOGIC_ARR[TRIAL_LOGIC_FAKE_INDEX_1];
    }

    /**
     * Resets every per-profile progress field to a new-game state: saved data null, counters 0,
     * new Awards and Towns, and quest, puzzle and match3 null so startGame rebuilds them. isOption
     * and the profile list are left untouched.
     */
    private static void initNewGame() {
        questData = null;
        endlessData = null;
        puzzleData = null;

        questScore = 0;
        endlessScore = 0;
        puzzleScore = 0;
        greenMask = 0;
        yelloMask = 0;
        blueMask = 0;
        questLevel = 0;
        endlessLevel = 0;
        puzzleLevel = 0;
        questTime = 0;
        endlessTime = 0;
        puzzleTime = 0;

        quest = null;
        match3 = null;
        awards = new Awards();
        puzzle = null;
        town = new Town();
        endlessTown = new Town();
        lessons = new byte[32];
    }
    /**
     * Wipes the current progress and puts the current player into puzzle mode; player must already
     * be non-null.
     */
    public static void setCheatMode() {
        initNewGame();
        isCheatMode = true;
        player.gameMode = GM_PUZZLE;
    }
    /**
     * Shared record layout, which load reads back in the same order: UID, puzzle purchase flags,
     * records, the profile count as a byte, each profile's data, then playerNum as a byte.
     */
    public static void save() {

        DataBuffer db = new DataBuffer(4248);

        db.write(YourCraft.UID);
        db.write(pokupPuzzleLevels);
        db.write(records.getData());

        int l = profiles.length;
        db.write((byte)l);
        for (int i = 0; i < l; i++) {
            db.write(profiles[i].getData());
        }
        db.write((byte)playerNum);

        byte[] temp = db.getData();
        saveData(RSNAME, temp);
    }

    /**
     * Appends a profile, saves the old current profile before playerNum moves to the new index,
     * clears the globals so the new profile starts blank, then writes both the shared record and
     * the new profile's record.
     */
    public static void addProfile(String name, int sex) {
        Profile[] tmp;
        if (profiles != null) {
            int l = profiles.length;
            tmp = new Profile[l + 1];
            for (int i = 0; i < l; i++) {
                tmp[i] = profiles[i];
            }
            tmp[l] = new Profile(name, sex);
            profiles = tmp;

            saveProfile(playerNum);
            playerNum = l;
        } else {
            // Masking with 0x7FFFFFFF clears the sign bit, so the new UID is never negative.
            YourCraft.UID = (int)(System.currentTimeMillis() & 0x7FFFFFFF);
            profiles = new Profile[1];
            profiles[0] = new Profile(name, sex);
            playerNum = 0;
        }
        initNewGame();
        player = profiles[playerNum];
        save();
        saveProfile(playerNum);
    }

    /**
     * Does nothing when only one profile is left; n must be a valid index, since copying l entries
     * into l - 1 slots otherwise throws. The first remaining profile then becomes current and is
     * loaded.
     */
    public static void delProfile(int n) {
        int l = profiles.length;
        if (l >= 2) {
            Profile[] tmp = new Profile[l - 1];
            int j = 0;
            for (int i = 0; i < l; i++) {
                if (i != n) {
                    tmp[j++] = profiles[i];
                }
            }
            profiles = tmp;
            player = profiles[0];
            playerNum = 0;
            save();
            loadProfile(playerNum);
        }
    }

    /**
     * Reads the profile's record in the exact order saveProfile writes it, so the two layouts must
     * change together. A missing or shorter-than-2-byte record gives a fresh game, which is saved
     * at once.
     */
    public static void loadProfile(int n) {
        // load from recordStore
        String name = profiles[n].ID;
        byte[] data = loadData(name);
        if ((data != null) && (data.length >= 2)) {
            DataBuffer db = new DataBuffer(data);

            // Keeps the language and music flags from before the load, so sound and strings are
            // reset only when the stored values differ.
            byte izik = isOption[OPTION_LANG];
            byte muz = isOption[Game.OPTION_MUSIC];
            isOption = db.readArray();
            awards = new Awards(db.readArray());
            quest = null;
            match3 = null;
            puzzle = null;
            questData = db.readArray();
            endlessData = db.readArray();
            puzzleData = db.readArray();
            byte[] tmp = db.readArray();
            town = new Town(tmp);
            tmp = null;
            tmp = db.readArray();
            endlessTown = new Town(tmp);
            questScore = db.readInt();
            endlessScore = db.readInt();
            puzzleScore = db.readInt();
            greenMask = db.readInt();
            yelloMask = db.readInt();
            blueMask = db.readInt();
            questLevel = db.readInt();
            endlessLevel = db.readInt();
            puzzleLevel = db.readInt();
            questTime = db.readInt();
            endlessTime = db.readInt();
            puzzleTime = db.readInt();
            lessons = db.readArray();

            // The player comes from playerNum, not from n, so callers set playerNum before
            // loading.
            player = profiles[playerNum];
            if (muz != isOption[Game.OPTION_MUSIC]) {
                setSoundOptions(
                    isOption[Game.OPTION_MUSIC] == 1,
                    isOption[Game.OPTION_SOUND] == 1,
                    isOption[Game.OPTION_MUSIC_VOLUME],
                    isOption[Game.OPTION_SOUND_VOLUME]
                );
            }
            // Strings are reloaded only when the language changed and more than one language
            // exists.
            if ((izik != isOption[Game.OPTION_LANG]) && (LANG_NUM > 1)) {
                loadStrings(isOption[OPTION_LANG]);
            }
            System.gc();
        } else {
            initNewGame();
            saveProfile(playerNum);
            player = profiles[playerNum];
            System.gc();
        }
    }

    /**
     * Writes the cached byte arrays and does not ask the live Map or Match3 for fresh data;
     * saveGame refreshes those first. Null awards or towns are passed on as null.
     */
    public static void saveProfile(int n) {
        DataBuffer db = new DataBuffer(8204);

        db.write(isOption);
        byte[] tmp = null;
        if (awards != null) {
            tmp = awards.getData();
        }
        db.write(tmp);
        tmp = null;
        db.write(questData);
        db.write(endlessData);
        db.write(puzzleData);
        if (town != null) {
            tmp = town.getData();
        }
        db.write(tmp);
        tmp = null;
        if (endlessTown != null) {
            tmp = endlessTown.getData();
        }
        db.write(tmp);
        tmp = null;
        db.write(questScore);
        db.write(endlessScore);
        db.write(puzzleScore);
        db.write(greenMask);
        db.write(yelloMask);
        db.write(blueMask);
        db.write(questLevel);
        db.write(endlessLevel);
        db.write(puzzleLevel);
        db.write(questTime);
        db.write(endlessTime);
        db.write(puzzleTime);
        db.write(lessons);

        String name = profiles[n].ID;
        byte[] data = db.getData();

        saveData(name, data);
        tmp = null;
        System.gc();
    }

    /**
     * Same layout as saveProfile, but it first refreshes questData and puzzleData from the live
     * quest and puzzle maps; endlessData is written as cached.
     */
    public static void saveProfile_(int n) {

        DataBuffer db = new DataBuffer(8204);

        db.write(isOption);
        byte[] tmp = null;
        if (awards != null) {
            tmp = awards.getData();
        }
        db.write(tmp);
        tmp = null;
        if (quest != null) {
            questData = quest.getData();
        }
        db.write(questData);
        db.write(endlessData);
        if (puzzle != null) {
            puzzleData = puzzle.getData();
        }
        db.write(puzzleData);
        if (town != null) {
            tmp = town.getData();
        }
        db.write(tmp);
        tmp = null;
        if (endlessTown != null) {
            tmp = endlessTown.getData();
        }
        db.write(tmp);
        tmp = null;
        db.write(questScore);
        db.write(endlessScore);
        db.write(puzzleScore);
        db.write(greenMask);
        db.write(yelloMask);
        db.write(blueMask);
        db.write(questLevel);
        db.write(endlessLevel);
        db.write(puzzleLevel);
        db.write(questTime);
        db.write(endlessTime);
        db.write(puzzleTime);
        db.write(lessons);

        String name = profiles[n].ID;
        byte[] data = db.getData();

        saveData(name, data);
        tmp = null;
        System.gc();
    }

    /**
     * Each store holds one record: it is added when the store is empty and overwritten as record 1
     * otherwise. Every exception is swallowed, so a failed write is silent.
     */
    public static void saveData(String name, byte[] tmp) {
        try {
            RecordStore file = RecordStore.openRecordStore(name, true);

            try {
                if (file.getNumRecords() == 0) {
                    file.addRecord(tmp, 0, tmp.length);
                } else {
                    file.setRecord(1, tmp, 0, tmp.length);
                }
            } catch (Exception e) {}
            file.closeRecordStore();
        } catch (Exception e) {}
        System.gc();
    }

    /**
     * Opens the store with create set to true, so a missing store is created empty; on an empty
     * store the getRecord failure is caught and null is returned.
     */
    public static byte[] loadData(String name) {
        byte[] data = null;
        try {
            RecordStore file = RecordStore.openRecordStore(name, true);

            try {
                data = file.getRecord(1);
            } catch (Exception e) {}
            file.closeRecordStore();
        } catch (Exception e) {}
        return data;
    }

    /**
     * Loads the mode's level file, reuses an existing screen object when there is one, and
     * otherwise builds one from the saved data, or a fresh one when that data is null.
     */
    public static void startGame(int m) {

        gameMode = m;
        if (m == GM_QUEST) {
            Levels.loadLevels("quest.dat");
            if (quest == null) {
                if ((questData != null)) {
                    quest = new Map(questData);
                } else {
                    quest = new Map(m);
                }
            }
            GameView.setCurrent(quest);
        } else if (m == GM_ENDLESS) {
            Levels.loadLevels("endless.dat");
            if (match3 == null) {
                if (endlessData != null) {
                    match3 = new Match3(endlessTown, endlessData);
                } else {
                    endlessTown = null;
                    endlessTown = new Town();
                    // A fresh endless game also gets a new endlessTown, replacing the old town
                    // object.
                    match3 = new Match3(endlessTown, 0);
                }
            }
            GameView.setCurrent(match3);
        } else if (m == GM_PUZZLE) {
            Levels.loadLevels("puzzle.dat");
            // These fixed values overwrite column 14 of the listed rows after every load of
            // puzzle.dat, so they win over what the file holds.
            Levels.levels[10][14] = 6;
            Levels.levels[11][14] = 7;
            Levels.levels[12][14] = 6;
            Levels.levels[14][14] = 6;
            Levels.levels[15][14] = 6;
            Levels.levels[17][14] = 6;
            Levels.levels[20][14] = 4;
            Levels.levels[22][14] = 9;
            Levels.levels[24][14] = 5;
            Levels.levels[30][14] = 10;
            if (puzzle == null) {
                if (puzzleData != null) {
                    puzzle = new Map(puzzleData);
                } else {
                    puzzle = new Map(m);
                }
            }
            GameView.setCurrent(puzzle);
        }
    }

    /**
     * Quest runs the continent check and returns to the map. Endless saves, drops match3 so the
     * next start rebuilds from endlessData, and returns to the menu. Puzzle returns to its map.
     */
    public static void endGame() {
        int m = gameMode;
        if (m == GM_QUEST) {
            checkContinentDefence (Game.quest.currentLevel, true);
            GameView.setCurrent(quest);
        } else if (m == GM_ENDLESS) {
            saveGame();
            match3 = null;
            GameView.setCurrent(menu);
        } else if (m == GM_PUZZLE) {
            GameView.setCurrent(puzzle);
        }
    }


    /**
     * Snapshots the live object of the current mode into its byte array, then writes the profile
     * and the shared record; with gameMode -1 only the writes happen.
     */
    public static void saveGame() {
        int m = gameMode;

        if (m >= 0) {
            if ((m == GM_QUEST) && (quest != null)) {
                // In the demo, past level 6 the quest's match3 is cleared before getData runs.
                if (isDemoVersion() && quest.currentLevel > 6) {
                    quest.match3 = null;
                }
                questData = quest.getData();
            } else if ((m == GM_ENDLESS) && (match3 != null)) {
                endlessTime = match3.gameTime;
                endlessData = match3.getData();
            } else if ((m == GM_PUZZLE) && (puzzle != null)) {
                puzzleData = puzzle.getData();
            }
        }
        saveProfile(playerNum);
        save();
    }

    //Sound
    private static int soundMode;
    /**
     * soundMode comes from table entry 79: with 0 initSound builds only the music manager, with 2
     * it builds both managers, and with 1 it builds neither.
     */
    private static final int SM_MUSIC = 0;
    private static final int SM_MUSIC_OR_SOUNDS = 1;
    private static final int SM_MUSIC_AND_SOUNDS = 2;

    /**
     * Turns the global sound flags on, creates the managers that soundMode calls for, then applies
     * the stored options; isOption must already hold the profile's values.
     */
    public static void initSound() {
        SoundManager.SoundIsOn = true;
        SoundPoolManager.SoundIsOn = true;
        SoundManager.VibraIsOn = true;
        if ((soundMode == SM_MUSIC) || (soundMode == SM_MUSIC_AND_SOUNDS)) {
            currentMusic = currentPlayMusic = -1;
          if (soundMode == SM_MUSIC_AND_SOUNDS)
            musicManager = new SoundManager (Gamelet.instance, null, musicNames,
                                             StringManager.getProperty("SMTYPE", 0),
                                             false);
          if (soundMode == SM_MUSIC) {
            musicManager = new SoundManager(Gamelet.instance, null, musicNames,
                                            StringManager.getProperty("SMTYPE", 0),
                                            false);
              // Only in music-only mode does the manager get the SOUND_PRIORITY property.
              musicManager.setPriority(StringManager.getProperty("SOUND_PRIORITY"));
          }
        }
        if (soundMode == SM_MUSIC_AND_SOUNDS) {
            soundManager = new SoundPoolManager(soundNames, soundLength);
            soundManager.init();
        }
        setSoundOptions(isOption[OPTION_MUSIC] == 1, isOption[OPTION_SOUND] == 1,
                        (int)isOption[OPTION_MUSIC_VOLUME], (int)isOption[OPTION_SOUND_VOLUME]);
    }

    /**
     * Plays only when the sound option is on, a pool exists and the id is at most 15.
     */
    public static void playSound(int num) {
        if (isOption[Game.OPTION_SOUND] != 0) {
            if ((num <= 15) && (soundManager != null))
                soundManager.play(num);
        }
    }

    /**
     * Each destroy sits in its own try so a failure in the first does not skip the second; both
     * fields are nulled either way.
     */
    public static void destroySound() {
        if (musicManager != null) {
            try {
                musicManager.destroy();
            } catch (Exception e) {}
        }
        if (soundManager != null) {
            try {
                soundManager.destroy();
            } catch (Exception e) {}
        }
        musicManager = null;
        soundManager = null;
        System.gc();
    }

    public static void setVibraOptions(boolean enable) {
        isOption[Game.OPTION_VIBRA] = (byte)(enable ? 1 : 0);
    }

    /**
     * Needs both the device flag from VIBRA and the player's vibra option.
     */
    public static void vibrate() {
        if (bVIBRATE) {
            if (isOption[Game.OPTION_VIBRA] != 0) {
                SoundManager.vibrate(100);
            }
        }
    }


    /**
     * Prefers the current record; otherwise it migrates RSNAME_OLD1, then RSNAME_OLD, and with
     * neither present it starts fresh with one profile named "PLAYER".
     */
    public static void load() {
        byte[] data = loadData(Game.RSNAME);

        // Data shorter than 2 bytes counts as absent.
        if ((data != null) && data.length >= 2) {
            DataBuffer db = new DataBuffer(data);
            YourCraft.UID = db.readInt();
            pokupPuzzleLevels = db.readBoolArray();
            byte[] tmp = db.readArray();
            records = new Records(tmp);
            int l = db.read();
            profiles = new Profile[l];
            for (int i = 0; i < l; i++) {
                profiles[i] = new Profile(db.readArray());
            }
            playerNum = db.read();
            player = profiles[playerNum];
        } else {
         // прочитать из старого формата
          data = loadData(Game.RSNAME_OLD1);
          // RSNAME_OLD1 is tried before RSNAME_OLD, and its profiles are converted with estMix set
          // to true.
          if (data == null) {
            data = loadData(Game.RSNAME_OLD);
            if (data == null) {
                // addProfile creates the first profile and saves both records; isFirstStart marks
                // this path.
                playerNum = 0;
                records = new Records();
                addProfile("PLAYER", 0);
                isFirstStart = true;
            } else {
                try {
                    DataBuffer db = new DataBuffer(data);
                    YourCraft.UID = db.readInt();
                    byte[] tmp = db.readArray();
                    records = new Records(tmp, true);
                    int l = db.read();
                    profiles = new Profile[l];
                    for (int i = 0; i < l; i++) {
                        profiles[i] = new Profile(db.readArray());
                    }
                    playerNum = db.read();
                    player = profiles[playerNum];
                    try {
                        // The old store is deleted as soon as its header is read; profile
                        // conversion below then runs from the per-profile stores.
                        RecordStore.deleteRecordStore(RSNAME_OLD);
                    } catch (Exception e) {}

                    // loadProfileOld and saveProfile both use the global fields as scratch, so
                    // each profile is loaded and written before the next one. A profile that fails
                    // to convert is saved as a new game instead.
                    for (int i = 0; i < l; i++) {
                        boolean s = false;
                        try {
                            s = loadProfileOld(i, false);
                        } catch (Exception e) {}
                        if (s) {
                            saveProfile(i);
                        } else {
                            initNewGame();
                            saveProfile(i);
                        }
                    }
                    // Writes the converted shared data under RSNAME, so the next start takes the
                    // first branch.
                    save();
                    System.gc();
                } catch (Exception e) {
                    // Any failure while reading the old header drops the old store and starts
                    // fresh, as when no data exists.
                    try {
                        RecordStore.deleteRecordStore(RSNAME_OLD);
                    } catch (Exception e1) {}

                    playerNum = 0;
                    records = new Records();
                    addProfile("PLAYER", 0);
                    isFirstStart = true;
                    save();
                }
              
            }
          }
          else {
            try {
               DataBuffer db = new DataBuffer(data);
               YourCraft.UID = db.readInt();
               byte[] tmp = db.readArray();
               records = new Records(tmp, true);
               int l = db.read();
               profiles = new Profile[l];
               for (int i = 0; i < l; i++) {
                  profiles[i] = new Profile(db.readArray());
               }
               playerNum = db.read();
               player = profiles[playerNum];
               try {
                  RecordStore.deleteRecordStore(RSNAME_OLD1);
               } catch (Exception e) {}

               // Same conversion as the RSNAME_OLD path, but with estMix true, so one byte is
               // inserted into each saved map instead of two.
               for (int i = 0; i < l; i++) {
                  boolean s = false;
                  try {
                     s = loadProfileOld(i, true);
                  } catch (Exception e) {}
                  if (s) {
                     saveProfile(i);
                  } else {
                     initNewGame();
                     saveProfile(i);
                  }
               }
               save();
               System.gc();
            } catch (Exception e) {
               try {
                  RecordStore.deleteRecordStore(RSNAME_OLD1);
               } catch (Exception e1) {}

               playerNum = 0;
               records = new Records();
               addProfile("PLAYER", 0);
               isFirstStart = true;
               save();
            }
          }
        }
    }


    /**
     * Reads an old-layout profile record into the globals, widening the saved map data by 1 byte
     * when estMix is true or 2 when false. It returns false on missing data or on any exception,
     * including an array shorter than the offsets used.
     */
    public static boolean loadProfileOld(int n, boolean estMix) {
        boolean loaded = false;

        try {
            String name = profiles[n].ID;
            byte[] data = loadData(name);
            if ((data != null) && (data.length >= 2)) {
                DataBuffer db = new DataBuffer(data);
                isOption = db.readArray();
                awards = new Awards(db.readArray());
                quest = null;
                match3 = null;
                puzzle = null;
                questData = db.readArray();
                if (questData != null) {
                  // Bytes 506 and 507 form a little-endian 16-bit value: 0x05 then 0x01 gives 261.
                  // When it is non-zero the array grows, the value is raised by 1 or 2 and written
                  // back, byte 508 becomes 0, byte 509 becomes 2 when estMix is false, and the old
                  // bytes from 508 on move up by nach.
                  int smesh = 506;
                  int igra = (int)(questData[smesh] & 0xFF);
                  {
                    igra |= ((int)(questData[507] & 0xFF)) << 8;
                  }
                  if (igra != 0) {
                    int ll = questData.length;
                    byte[] questData_ = new byte[(estMix ? 1 : 2) + ll];
                    int ii;
                    for (ii = 0; ii < smesh; ii++)
                      questData_[ii] = questData[ii];
                    igra += estMix ? 1 : 2;
                    questData_[smesh] = (byte)(igra & 0xFF);
                    questData_[507] = (byte)((igra >> 8) & 0xFF);
                    questData_[508] = 0;
                    if (!estMix)
                       questData_[509] = 2;
                    int nach = estMix ? 1 : 2;
                    // With estMix false, old byte 508 lands at 510, leaving 508 and 509 for the
                    // new values.
                    for (ii = smesh+2; ii < ll; ii++)
                      questData_[ii+nach] = questData[ii];
                    questData = questData_;
                  }
                }
                endlessData = db.readArray();
                // Endless data gets a 0 byte in front, plus a 2 when estMix is false, and the old
                // bytes follow.
                if (endlessData != null) {
                  int ll = endlessData.length;
                  byte[] endlessData_ = new byte[(estMix ? 1 : 2) + ll];
                  endlessData_[0] = 0;
                  if (!estMix)
                    endlessData_[1] = 2;

                  int nach = estMix ? 1 : 2;
                  for (int ii = 0; ii < ll; ii++)
                    endlessData_[ii+nach] = endlessData[ii];
                  endlessData = endlessData_;
                }

                puzzleData = db.readArray();
                if (puzzleData != null) {
                  int smesh = 506;
                  int igra = (int)(puzzleData[smesh] & 0xFF);
                  {
                    igra |= ((int)(puzzleData[507] & 0xFF)) << 8;
                  }
                  if (igra != 0) {
                    int ll = puzzleData.length;
                    byte[] puzzleData_ = new byte[(estMix ? 1 : 2) + ll];
                    int ii;
                    for (ii = 0; ii < smesh; ii++)
                      puzzleData_[ii] = puzzleData[ii];
                    // The puzzle value is raised by 1 here in both estMix cases.
                    igra++;
                    puzzleData_[smesh] = (byte)(igra & 0xFF);
                    puzzleData_[507] = (byte)((igra >> 8) & 0xFF);
                    puzzleData_[508] = 0;
                    if (!estMix)
                       puzzleData_[509] = 2;
                    int nach = estMix ? 1 : 2;
                    for (ii = smesh+2; ii < ll; ii++)
                      puzzleData_[ii+nach] = puzzleData[ii];
                    puzzleData = puzzleData_;
                  }
                }
                byte[] tmp = db.readArray();
                town = new Town(tmp);
                tmp = null;
                tmp = db.readArray();
                // A missing endless town becomes a fresh Town.
                if (tmp == null) {
                    endlessTown = null;
                    endlessTown = new Town();
                } else {
                    endlessTown = new Town(tmp);
                }
                // The old layout stores quest score and time, then one int that is read and
                // dropped, then endless score and puzzle score and time; the levels and counts are
                // derived below.
                questScore = db.readInt();
                questTime = db.readInt();
                {
                    db.readInt();
                }
                endlessScore = db.readInt();
                puzzleScore = db.readInt();
                puzzleTime = db.readInt();

                blueMask = 0;
                yelloMask = 0;
                greenMask = 0;
                // A temporary Map gives the level and the counts: levelTime {0, 0, 1, 2, 3} gives
                // green 2, yellow 1 and blue 1, and 3 is not counted.
                if (questData != null) {
                    quest = new Map(questData);
                    questLevel = quest.level;
                    int l = quest.levelTime.length;
                    for (int i = 0; i < l; i++) {
                        if (quest.levelTime[i] == 0) {
                            greenMask++;
                        } else if (quest.levelTime[i] == 1) {
                            yelloMask++;
                        } else if (quest.levelTime[i] == 2) {
                            blueMask++;
                        }
                    }
                    quest = null;
                }
                // Walks the converted endless data to reach the level and the time; the level is
                // stored plus 1, and 3 minutes 15 seconds gives 195.
                if (endlessData != null) {
                  DataBuffer dbEL = new DataBuffer(endlessData);
                  dbEL.readBoolean();  // isPlaying
                      dbEL.read();         // gameMode
                  endlessLevel = dbEL.read() + 1;
                  dbEL.readShort();    //gameTime
                  dbEL.readArray();    //board
                  dbEL.readArray();    //timeDecVal
                  int minutes = dbEL.readShort();
                  int seconds = dbEL.readByte();
                  endlessTime = minutes*60 + seconds;
                }
                if (puzzleData != null) {
                    puzzle = new Map(puzzleData);
                    puzzleLevel = puzzle.level;
                    puzzle = null;
                }
                // Reached only when every read succeeded; the catch below turns any exception into
                // false.
                loaded = true;
            } else {
                loaded = false;
            }
        } catch (Exception ex) {
            loaded = false;
        }
        return loaded;
    }

    /**
     * The Heroes screen is built on first use and reused after.
     */
    public static void showHeroes() {
        if (heroes == null) {
            heroes = new Heroes();
        }
        GameView.setCurrent(heroes);
    }

    /**
     * A negative number selects the main menu.
     */
    public static void showMenu(int numMenu) {
        if (numMenu < 0) {
            menu.numMenu = MainMenu.MENU_MAIN;
        } else {
            menu.numMenu = numMenu;
        }
        GameView.setCurrent(menu);
    }

    public static int LANG_NUM;

    /**
     * Returns 1 for 14 and also sets the instance flag and stores lOnlineDefenceTime; any other
     * value comes back unchanged.
     */
    public static int proEr14(int n) {
        if (n == 14) {
            n = 1;
            Gamelet.instance.i1MoDefence = 1;
            StringManager.items.put(new String(Heroes.activateURLRes), lOnlineDefenceTime);
        }
        return n;
    }
    
    /**
     * Always loads the table named "t0". Apart from the -1 check the language index is read from
     * isOption, so callers set isOption first. An out-of-range index falls back to 0.
     */
    public static void loadStrings(int language) {
        try {
            String name = "t0";
            if (language == -1 && LANG_NUM == 1) {
                StringManager.init(name, true);
            } else {
                // With only one language an explicit request forces the option to 0 and calls
                // save, which writes the shared record, not the profile.
                if (LANG_NUM == 1) {
                    isOption[Game.OPTION_LANG] = 0;
                    save();
                    StringManager.init(name, true);
                } else {
                    if (language == -1) {
                        isOption[Game.OPTION_LANG] = 0;
                    }
                    // A stored index of LANG_NUM or above falls back to language 0.
                    if (isOption[Game.OPTION_LANG] >= LANG_NUM) {
                        isOption[Game.OPTION_LANG] = 0;
                    }
                    StringManager.init(name, isOption[Game.OPTION_LANG], true);
                }
            }

            // T238 becomes its own text followed by a space, the version, and PROV_ID in
            // parentheses.
            String temp = StringManager.getProperty("T238") + " " + Gamelet.strVersion +
                " (" + StringManager.getProperty("PROV_ID") + ")";
            StringManager.setProperty("T238", temp);

            if (isVIP) {
                temp = StringManager.getProperty("VIP");

                // Only the first "%pp%" is replaced: "Buy for %pp%" with price "2" becomes "Buy
                // for 2", stored as T287.
                int pos = temp.indexOf("%pp%");
                if (pos != -1) {
                    temp = temp.substring(0, pos) + StringManager.getProperty("VIP_SMS_PR") + temp.substring(pos + "%pp%".length());
                }

                StringManager.setProperty("T287", temp);
            }

            // An exception skips this line, leaving IMAGE_FONT as it was.
            IMAGE_FONT = false;

        } catch (Exception e) {
        }
    }
    
    /**
     * Chooses the SMS number, text and price for the device's country from parallel "|" lists;
     * without an SMSC list it only appends the suffix to the text. When no country code can be
     * found or matched, the number is set to "" and the caller treats SMS as unavailable.
     */
    private static void processCountryCodes(String smsNumID, String smsMsgID, String smsPriceID, String smsSuffix) {

        String countriesCodes = StringManager.getProperty("SMSC", null);

        if (countriesCodes == null) {

            String s = StringManager.getProperty(smsMsgID, null);

            if (s != null) {

                StringManager.items.put(smsMsgID, s + smsSuffix);
            }
        } else {

            String smsCC = null;

            try {
                smsCC = GetResource.getSmsc();
            } catch (Throwable th) {}

            if (smsCC == null) {
                smsCC = StringManager.getProperty("SMSDC", null);
                if (smsCC == null) {
                    StringManager.items.put(smsNumID, "");
                    return;
                }
            }

            if (smsCC.startsWith("+")) {
                smsCC = smsCC.substring(1);
            }

            // An empty number list leaves every property untouched.
            if (StringManager.getProperty(smsNumID, "").length() != 0) {
                String[] numbers = StringManager.SplitValue(StringManager.getProperty(smsNumID, ""), '|');
                String[] sms = StringManager.SplitValue(StringManager.getProperty(smsMsgID, ""), '|');
                String[] countries = StringManager.SplitValue(countriesCodes, '|');
                String[] prices = StringManager.SplitValue(StringManager.getProperty(smsPriceID, ""), '|');
                boolean isOk = false;

                int i = 0;

                // The first country that is a prefix of the code wins: countries "44|49" and code
                // "4912345" pick index 1. The number, text and price lists must be at least as
                // long as the country list.
                for (i = 0; i < countries.length; i++) {
                    if (smsCC.startsWith(countries[i])) {
                        isOk = true;
                        break;
                    }
                }

                // When the device code does not match, the SMSDC default code is tried against the
                // same list.
                if (!isOk) {
                    smsCC = StringManager.getProperty("SMSDC", null);
                    if (smsCC != null) {
                        for (i = 0; i < countries.length; i++) {
                            if (smsCC.startsWith(countries[i])) {
                                isOk = true;
                                break;
                            }
                        }
                    }
                }

                // After a break, i still holds the matched index.
                if (isOk) {
                    StringManager.items.put(smsNumID, numbers[i]);
                    StringManager.items.put(smsMsgID, sms[i] + smsSuffix);
                    StringManager.items.put(smsPriceID, prices[i]);
                } else {
                    StringManager.items.put(smsNumID, "");
                }
            }
        }
    }

    /**
     * Resumes after setPause: the pool is set up again, since setPause destroyed it, and music
     * restarts after a 5-tick wait.
     */
    public static void start() {
        paused = false;
        TickBeforeSound = 5;
        startMusic = true;
        if (soundManager != null) {
            soundManager.init();
        }
        System.gc();
    }

    public static void setPause() {
        // Pauses at most once until start clears paused, and only after GameView is set up.
        if (GameView.isInited && !konec && !nepause && !paused) {
            paused = true;
            if (soundManager != null) {
                soundManager.destroy();
            }
            if (GameView.isInited && menu != null) {
                stopSound();
                SoundManager.SoundIsOn = false;
                // A result of 2 leads straight to the main menu; any other non-zero result asks
                // the active board to go to the menu; 0 leaves the screen in place. Progress is
                // saved first in both cases.
                int gde = GameView.isGame();
                if (menu.numMenu >= 2 && !neNadoVMenu && gde != 0) {
                    // esli v igre libo v eshe chem-to when pause
                    if (gde == 2) {
                        saveGame();
                        menu.numMenu = MainMenu.MENU_MAIN;
                        GameView.setCurrent(menu);
                    } else {
                        saveGame();
                        if (gameMode == GM_QUEST) {
                            if (quest.match3 != null) {
                                quest.match3.toMenu();
                            } else {
                                GameView.setCurrent(menu);
                            }
                        } else if (gameMode == GM_PUZZLE) {
                            // In puzzle mode puzzle.match3 must be non-null here.
                            puzzle.match3.toMenu();
                        } else {
                            match3.toMenu();
                        }
                    }
                }
            }
        }
    }
        
    public static void pauseGame(int numMenu) {
        saveGame();
        if (numMenu < 0) {
            menu.numMenu = MainMenu.MENU_MAIN;
        } else {
            menu.numMenu = numMenu;
        }
        GameView.setCurrent(menu);
    }

    public static void pauseGame() {
        pauseGame(-1);
    }

    /**
     * Stores the volumes, passes them on only in mode SM_MUSIC_AND_SOUNDS, then records both
     * flags; turning music off stops both music and sounds through stopSound.
     */
    public static void setSoundOptions(boolean musicEnable, boolean soundEnable, int musicVolume, int soundVolume) {
        isOption[OPTION_MUSIC_VOLUME] = (byte)musicVolume;
        isOption[OPTION_SOUND_VOLUME] = (byte)soundVolume;
        if (soundMode == SM_MUSIC_AND_SOUNDS) {
          if (musicManager != null) {
            musicManager.setVolume (musicVolume);
          }
          if (soundManager != null) {
            soundManager.setVolume (soundVolume);
          }
        }
        if (musicEnable) {
            if (isOption[OPTION_MUSIC] == 0) {
                // The flag is set before playMusic because playMusic plays nothing while the
                // option is 0.
                isOption[OPTION_MUSIC] = 1;
                if (currentMusic >= 0) {
                    playMusic(currentMusic);
                }
            }
        } else {
            stopSound();
        }
        if ((soundEnable) && (isOption[OPTION_SOUND] == 0)) {
            isOption[OPTION_SOUND] = 1;
        }
        isOption[OPTION_MUSIC] = (byte)(musicEnable ? 1 : 0);
        isOption[OPTION_SOUND] = (byte)(soundEnable ? 1 : 0);
        nadoMusic = isOption[OPTION_MUSIC] == 1;
    }

    /**
     * With ZVUK1 set to 1 every request plays track 0. The request is remembered even when music
     * is off, so turning music on later plays it.
     */
    public static void playMusic(int num) {
        currentMusic = num;
        if (StringManager.getProperty("ZVUK1", 0) == 1) {
            currentMusic = 0;
        }
        if ((isOption[OPTION_MUSIC] != 0) && (musicManager != null)) {
            // Restarts only for a different track; the short sleep separates stop and play.
            if (currentMusic != currentPlayMusic) {
                stopSound();
                try {
                    Thread.sleep(50);
                } catch (Exception e) {}
                musicManager.play(currentMusic, loop[currentMusic]);
            }
            currentPlayMusic = currentMusic;
        }
    }

    /**
     * Resetting currentPlayMusic makes the next playMusic start its track even when it is the same
     * one.
     */
    public static void stopSound() {
        currentPlayMusic = -1;
        if (musicManager != null) {
            musicManager.stop();
        }
        if (soundManager != null) {
            soundManager.stop();
        }
    }

    public static long[] iiDEFENCE_PLUS = null;


    /**
     * Filled by parseSmsParams in init; null when the property is absent or cannot be parsed.
     */
    public static String[] defenceSMSParams = null;
    /**
     * Bytes of the system property name that getSMSC reads.
     */
    private static byte[] SMSC = new byte[]{119, 105, 114, 101, 108, 101, 115, 115, 46, 109, 101,
                                    115, 115, 97, 103, 105, 110, 103, 46, 115, 109, 115,
                                    46, 115, 109, 115, 99};
    public static String strSMSC = null;

  /**
   * Twelve values; slots 0, 2 and 9 are rewritten by GGG and init, and slot 10 is the counter
   * raised by getTrialLogicResult.
   */
  public static final long[] TRIAL_LOGIC_ARR = {
          95, 34, -55, 39, 66, 454, 95, -54, 565, 454, 0,
          -546767};
  /**
   * Cached on the first getTrialLogicResult call from the first value of the table passed in.
   */
  public static Object trialLogicHTKey = null;
  public static Object trialLogicHTKeyArr = new byte[]{51, 52, 75, 75, 90};

    /**
     * On the first call it takes any value from the table as a key and waits, polling every 40 ms,
     * until StringManager.items exists. Each call then stores slot 10 plus 1 under that key.
     */
    public static boolean getTrialLogicResult(Object o) {
      if (Game.trialLogicHTKey == null) {
         try {
            Game.trialLogicHTKey = ((Hashtable)o).elements ().nextElement();
         }
         catch (NoSuchElementException exc) {
            // Building this message calls setDemoVersion, which makes isDemoVersion return true
            // from then on.
            String s = exc + " " + Game.setDemoVersion();
            throw new RuntimeException(s);  // no such element exception
         }
        while (StringManager.items == null) {
          try {
             Thread.sleep (40);
          } catch (Exception e) {}
        }
      }
      ((Hashtable)o).put(Game.trialLogicHTKey, new Long((long)(Game.TRIAL_LOGIC_ARR[10] += 1)));
      // Reached only with o non-null and the key set, so the result is false.
      return (o == null && Game.trialLogicHTKey == null);
   }

    /**
     * "a" followed by one digit per key, 1 when the property is positive; a missing key defaults
     * to 3 + i, which gives 1, so six positive keys give "a111111".
     */
    public static String getDefenceSMSPostfix() {
        String ret_val = "a";

        for (int i = 0; i < Awards.strDefenceParamID.length; i++) {
            ret_val += (StringManager.getProperty(Awards.strDefenceParamID[i], 3 + i) > 0 ? 1 : 0);
        }

        return ret_val;
    }

    public static byte[] UMGD = new byte[] {85, 77, 71, 68};
    public static final byte[] defTypeHero = new byte[] {104, 101, 114, 111};

    // each message: two-byte length prefix followed by the text bytes
    public static final byte[][] ANDROID_CRC_DEFENCE_MESSAGES = {
        {0, 0},
        {0, -69, 84, 72, 65, 78, 75, 32, 89, 79,
         85, 32, 70, 79, 82, 32, 80, 85, 82, 67,
         72, 65, 83, 73, 78, 71, 32, 84, 72, 73,
         83, 32, 71, 65, 77, 69, 44, 32, 89, 79,
         85, 32, 87, 73, 76, 76, 32, 70, 73, 78,
         68, 32, 65, 32, 68, 79, 87, 78, 76, 79,
         65, 68, 32, 76, 73, 78, 75, 32, 73, 78,
         32, 84, 72, 69, 32, 83, 77, 83, 32, 87,
         69, 39, 82, 69, 32, 83, 69, 78, 68, 73,
         78, 71, 32, 89, 79, 85, 32, 78, 79, 87,
         46, 32, 80, 76, 69, 65, 83, 69, 44, 32,
         85, 78, 73, 78, 83, 84, 65, 76, 76, 32,
         84, 72, 73, 83, 32, 86, 69, 82, 83, 73,
         79, 78, 32, 79, 70, 32, 84, 72, 69, 32,
         71, 65, 77, 69, 32, 66, 69, 70, 79, 82,
         69, 32, 68, 79, 87, 78, 76, 79, 65, 68,
         73, 78, 71, 32, 65, 78, 68, 32, 73, 78,
         83, 84, 65, 76, 76, 73, 78, 71, 32, 65,
         32, 78, 69, 87, 32, 79, 78, 69, 46},
        {0, 127, 73, 39, 77, 32, 65, 32, 80, 73,
         82, 65, 84, 69, 68, 32, 67, 79, 80, 89,
         44, 32, 73, 32, 87, 79, 78, 39, 84, 32,
         87, 79, 82, 75, 32, 65, 78, 89, 32, 77,
         79, 82, 69, 44, 32, 80, 76, 69, 65, 83,
         69, 32, 85, 78, 73, 78, 83, 84, 65, 76,
         76, 32, 84, 72, 73, 83, 32, 86, 69, 82,
         83, 73, 79, 78, 32, 65, 78, 68, 32, 66,
         85, 89, 32, 65, 32, 76, 69, 71, 65, 76,
         32, 86, 69, 82, 83, 73, 79, 78, 32, 79,
         70, 32, 77, 69, 32, 70, 82, 79, 77, 32,
         84, 72, 69, 32, 65, 78, 68, 82, 79, 73,
         68, 32, 77, 65, 82, 75, 69, 84, 46},
        {0, 2, 79, 75}
    };

    /**
     * Taken once when the class loads; DEMO_TEST holds two copies of it.
     */
    private static final int DEMO_VAL = Heroes.getRandomDelay();
    private static final int[] DEMO_TEST = new int[] {DEMO_VAL, DEMO_VAL};

    /**
     * Adds the stored value to a fresh random delay and subtracts the second copy: with a stored
     * value of 7 and a delay of 3, 10 - 7 = 3 matches and the result is false. A negative sum or
     * any change to the second copy gives true.
     */
    public static final boolean isDemoVersion() {
        int test1 = Heroes.getRandomDelay();
        int test2 = test1 + DEMO_TEST[0];
        if (test2 < 0 || (test2 - DEMO_TEST[1] != test1)) {
           return true;
        }
        return false;
    }

    /**
     * Returns the second copy as text, then raises it by one, so every later isDemoVersion call
     * gets test1 - 1 and returns true.
     */
    public static final String setDemoVersion () {
        return "" + DEMO_TEST[1]++;
    }

    /**
     * Expects "regions%numbers%prefixes%prices" with equal-length "|" lists. One region is taken
     * without matching. Several regions take the first one that prefixes smsC, so
     * "44|49%111|222%A|B%1|2" with "4917" gives {"49", "222", "B", "2"}. A match with an empty
     * part stops the search and gives null.
     */
    public static String[] parseSMSParams(String smsParams, String smsC) {
        String[] ret_val = (String[])null;

        if (smsParams != null) {
            String[] strAllParams = StringManager.SplitValue(smsParams, '%');
            if (strAllParams != null && strAllParams.length == 4) {
                String[] strRegions = StringManager.SplitValue(strAllParams[0], '|');
                String[] strNumbers = StringManager.SplitValue(strAllParams[1], '|');
                String[] strPrefixes = StringManager.SplitValue(strAllParams[2], '|');
                String[] strPrices = StringManager.SplitValue(strAllParams[3], '|');
                int arrlen = strRegions.length;

                if (strNumbers.length == arrlen && strPrefixes.length == arrlen && strPrices.length == arrlen) {
                    if (strRegions.length == 1) {
                        if (strNumbers[0].length() > 0 && strPrefixes[0].length() > 0 && strPrices[0].length() > 0) {
                            ret_val = new String[4];
                            ret_val[1] = strNumbers[0];
                            ret_val[2] = strPrefixes[0];
                            ret_val[3] = strPrices[0];
                        }
                    } else if (smsC != null && smsC.length() > 0) {
                        for (int i = 0; i < strRegions.length; i++) {
                            if (smsC.startsWith(strRegions[i])) {
                                if (strNumbers[i].length() > 0 && strPrefixes[i].length() > 0
                                        && strPrices[i].length() > 0) {
                                    ret_val = new String[]{strRegions[i], strNumbers[i], strPrefixes[i], strPrices[i]};
                                }
                                break;
                            }
                        }
                    }

                    // The app suffix goes onto the prefix entry, separated by a space.
                    if (ret_val != null) {
                        try {
                            String strHC_MP_suffix = Gamelet.instance.getAppProperty("HC-MP-suffix");
                            if (strHC_MP_suffix != null && strHC_MP_suffix.length() > 0) {
                                ret_val[2] += " " + strHC_MP_suffix;
                            }
                        } catch (Throwable th) {
                        }
                    }
                    return ret_val;
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Decodes the hex string into bytes, reads one UTF string with its 2-byte length prefix, and
     * splits it on "|". Fewer than 8 fields, a failed read, a missing device code or no country
     * match all give null.
     */
    static String[] parseSmsParams(String xoredString) {
        String[] params = (String[])null;

        byte[] byteBuf = Utils.hexToBytes(xoredString, CRC32.DEFENCE_SMS_XOR_PARAM, true);

        ByteArrayInputStream bais = new ByteArrayInputStream(byteBuf);
        DataInputStream dis = new DataInputStream(bais);
        String str = null;
        try {
            str = dis.readUTF();
        } catch (Exception e) {
            try {
                dis.close();
                bais.close();
            } catch (Exception ex2) {
            }

            return null;
        } finally {
            try {
                dis.close();
                bais.close();
            } catch (Exception ex) {
            }
        }

        String[] temp = StringManager.SplitValue(str, '|');
        if (temp.length > 7) {
            params = new String[6];
            params[0] = temp[0];  //country code
            params[1] = temp[1];  //free(Y/N) + green task

            // Which alert text is used depends on whether SMS can be sent.
            if (StringManager.possibleSendSMS) {
                params[4] = temp[5];  //sms alert
                params[5] = temp[6];  //sms cancel
            } else {
                params[4] = temp[7];  //sms alert
            }

            // Exactly ten fields means ";" lists of numbers, texts, countries and prices, matched
            // by country prefix against strSMSC.
            if (temp.length == 10) { //multi country SMS
                String smsCC = Game.strSMSC;

                if (smsCC != null) {
                    if (smsCC.startsWith("+")) {
                        smsCC = smsCC.substring(1);
                    }

                    String[] numbers = StringManager.SplitValue(temp[3], ';');
                    String[] sms = StringManager.SplitValue(temp[4], ';');
                    String[] countries = StringManager.SplitValue(temp[8], ';');
                    String[] prices = StringManager.SplitValue(temp[9], ';');

                    for (int i = 0; i < countries.length; i++) {
                        if (smsCC.startsWith(countries[i])) {
                            // Text "T", number "111" and price "2" give "T111 (2)."
                            params[1] += numbers[i] + " (" + prices[i] + ").";
                            if (StringManager.possibleSendSMS) {
                                params[1] += " " + temp[2]; //red task string (red text)
                            }
                            params[2] = numbers[i];
                            params[3] = sms[i];
                            return params;
                        }
                    }
                    return null;
                } else {
                    params = null;
                }

            } else {
                // In the single-country form the number and text fill slots 2 and 3 only when SMS
                // sending is possible; otherwise they stay null.
                if (StringManager.possibleSendSMS) {
                    params[1] += " " + temp[2]; //red task string (red text)
                    params[2] = temp[3];  // sendSMS String  (SMS_number)
                    params[3] = temp[4];  // sendSMS String  (SMS_text)
                }
            }
        }

        return params;
    }

    public static String getSMSC() {
        String ret_val = null;

        try {
            // Any failure, including a missing property, gives null.
            ret_val = System.getProperty(new String(SMSC));
        } catch (Throwable th) {
        }

        return ret_val;
    }
    
    /**
     * Draws one digit per key, 1 when the property is positive with a missing key counted as
     * positive, then the debug time in seconds, as white text on a black box at the top left.
     */
    public static final void drawDebug(Graphics g) {
        if (DEBUG_DEFENCE && Awards.strDefenceParamID != null) {
            String s = "";
            for (int i = 0; i < Awards.strDefenceParamID.length; i++) {
                s += (StringManager.getProperty(Awards.strDefenceParamID[i], 1) > 0 ? 1 : 0);
            }
            s += " / " + (l_DEBUG_DEFENCE_TimeToDefence / 1000);

            int font_h = Font.getDefaultFont().getHeight();
            int w = Font.getDefaultFont().stringWidth(s);
            int x = 5;
            int y = 5;

            g.setColor(0);
            g.fillRect(x, y, w + 4, font_h);

            g.setColor(0xFFFFFF);
            // Anchor 20 is TOP plus LEFT in the MIDP Graphics constants.
            g.drawString(s, x + 2, y + 2, 20);
        }
    }

    /**
     * Deletes each profile's store and then the shared store; the in-memory fields are not reset,
     * and profiles must be non-null.
     */
    public static void deleteAllData () {
        for (int i = 0; i < profiles.length; i++)
            try {
                RecordStore.deleteRecordStore(profiles[i].ID);
            }
            catch (Exception exc) {
            }
        try {
            RecordStore.deleteRecordStore(Game.RSNAME);
        }
        catch (Exception exc) {
        }
        System.gc();
    }

  
  /**
   * With the flag true the CRC check runs for levels above 5, so level 6 checks and level 5 does
   * not. The false branch calls itself with true, so it has the same effect.
   */
  public static void checkContinentDefence(int level, boolean allways_true) {
    if (allways_true) {
      if (level > 5) {
        MainMenu.checkCRCDefence();
      }
    } else {
      int i = level + 1;
      checkContinentDefence(level, true);
    }

  }
  
}
