/*
 * Runs the town screen, where gold buys levels for 16 items indexed 0–6 (totems), 7–12 (bonuses)
 * and 13–15 (upgrades), each with a built level and an unlocked level from 0 to 4. validate lays
 * out the touch rectangles from Loader and prepares either the drawn town (type 0) or a scrolling
 * list (type 1). process then advances falling buildings, list scrolling and the gold counter each
 * frame, and paintUI draws whichever view is active. Taps and keys are reduced to an item number
 * and passed to processSelected, which opens a purchase window; modalResult sends the answer to
 * buyBuilding, which charges gold or an SMS, raises the item and saves. Quest progress unlocks
 * levels through openBuildings, and getData with the byte[] constructor packs both levels of each
 * item into one int.
 */
package com.dorredex.montezuma2.idreamsky;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.waps.AppConnect;

public class Town
extends GameScreen {
    public static final int TOTEM_BLUE = 0;
    public static final int TOTEM_RED = 1;
    public static final int TOTEM_ORANGE = 2;
    public static final int TOTEM_WHITE = 3;
    public static final int TOTEM_GREEN = 4;
    public static final int TOTEM_YELLO = 5;
    public static final int TOTEM_VIOLET = 6;
    public static final int BONUS_DETONATION = 0;
    public static final int BONUS_FIREPOST = 1;
    public static final int BONUS_SOLIDARITY = 2;
    public static final int BONUS_MULTIPLIER = 3;
    public static final int BONUS_TIME_DESCREASE = 4;
    public static final int BONUS_HINT = 5;
    public static final int UPGRADE_TREASURES = 0;
    public static final int UPGRADE_MERCY_OF_GODS = 1;
    public static final int UPGRADE_PRICELESS_TIME = 2;
    private static final int WND_INFO = 0;
    private static final int WND_BUY = 1;
    private static final int WND_BUY_DISABLED = 2;
    private static final int WND_NOTAVAILABLE = 3;
    private static final int WND_BUYSMS = 4;
    private static final int WND_HINT = 5;
    /**
     * Price tables are indexed [item within its group][current built level], so column 0 is the
     * price of level 1 and column 3 the price of level 4; getItemPrice and the buy methods read
     * them that way.
     */
    public static final int[][] totemPrice = 
      		      {{80,120,200,300},
		       {80,120,200,300},
		       {80,120,200,300},
		       {80,120,200,300},
		       {80,120,200,300},
		       {80,120,200,300},
		       {80,120,200,300}};
    public static final int[][] bonusPrice =
    		      {
                      		       {80,120,200,300},
                      		       {80,120,200,300},
                      		       {80,120,200,300},
                      		       {80,120,200,300},
                      		       {80,120,200,300},
                      		       {80,120,200,300}
    				  };
    public static final int[][] upgradePrice =
		      {
			       {80,120,200,300},
			       {80,120,200,300},
			       {80,120,200,300}
                              };
    /**
     * Per-item parameters, one row per item and four columns, one for each level.
     */
    public static final int[][] totemParam = { {0,0,0,0}, //Blue  
                                               {0,0,0,0}, //Red  
                                               {0,0,0,0}, //Orange  
                                               {6,9,12,15}, //White  
                                               {0,3,7,10}, //Green 
                                               {1000,1500,2500,3000}, //Yellow  
                                               {9,36,56,83} //Violet    
                                               } ;
    public static final int[][] bonusParam = { {0,0,0,0},        //Распада
                                               {0,0,0,0},        //Огненая связь
                                               {0,0,0,0},        //Единство
                                               {3,5,7,10},      //Мультипликатор
                                               {10,15,20,25},   //Замедление времени
                                               {15000,20000,25000,30000}
                                            };
    /**
     * Each row lists four milestone values for one bonus; openBuildings unlocks level j+1 of that
     * bonus when it receives the value in column j.
     */
    public static final int[][] bonusDependence = { {1,8,29,60}, //Цепь взрывов
                                                    {12,21,43,91}, //Огненная связь 
				                    {3,16,45,80}, //Единство
                                                    {14,35,68,90},//Множитель
                                                    {6,26,66,88},//Замедление времени
                                                    {14,49,74,93}//Подсказка
    } ; 
    
    public static final int[][] upgradeParam = { {5,6,7,8},                    //Чудеса света
                                                 {15000,20000,25000,30000},    //Милость богов
                                                 {10,15,50,60}                 //Бесценное время                                               
    } ; 
    /**
     * Same milestone layout as bonusDependence, for the three upgrades.
     */
    public static final int[][] upgradeDependence = { {2,12,22,32},//Чудеса света
                                                      {5,15,25,35},  //Милость богов
                                                      {3,13,23,33}   //Бесценное время 
    } ;
    /**
     * Same milestone layout for the seven totems; a value may appear in more than one row (9
     * appears for Green and Violet), and one call to openBuildings then unlocks both.
     */
    public static final int[][] totemDependence = { {25,41,70,96}, //Blue      
                                                    {2,23,27,77}, //Red     
                                                    {7,17,47,81}, //Orange  
                                                    {24,33,63,85}, //White   
                                                    {9,20,38,76}, //Green   
                                                    {21,30,58,87}, //Yellow  
                                                    {9,36,56,83}, //Violet  
    } ;

    /**
     * Static, so the activity passed to the last Town(Activity) constructor is shared by all
     * instances.
     */
    public static Activity context;


    /**
     * Display order of the 16 items for the town's draw order and the list's rows; it is static
     * and is rewritten in place by sortList and sortListMy, so every Town instance sees the latest
     * order.
     */
    private static int[] sort = {13,14,5,6,10,11,3,0,12,2,8,9,1,15,4,7};

    /**
     * Total number of purchased item levels; each bought level adds one, and drawProgress turns it
     * into the progress bars.
     */
    public int level = 0;
    /**
     * Built levels (0–4); the matching *Level arrays hold the unlocked levels, and an item is
     * purchasable while its unlocked level is above its built level.
     */
    public int[] totem = new int[7];
    public int[] bonus = new int[6];
    public int[] upgrade = new int[3];
    public int[] totemLevel = new int[7];
    public int[] bonusLevel = new int[6];
    public int[] upgradeLevel = new int[3];
    /**
     * 0 selects the drawn town view and any other value the scrolling list; it is read from
     * GameData in init.
     */
    public int type;
    private int[][] levelPos;
    private int[][] building;
    /**
     * Vertical offset of each falling building, negative while it is still dropping, with
     * fallingSpeed as its current speed in pixels per second.
     */
    private int[] buildingY;
    private int[] fallingSpeed;
    /**
     * Screen points the keyboard cursor can jump to: one slot per icon touch area followed by one
     * slot per building, with null in slots that are not selectable.
     */
    private int[][] cursorPoints;
    /**
     * In town view an index into cursorPoints (or -1 when none exists); in list view the row index
     * into sort.
     */
    private int cursorPos;
    private int lx;
    private int ly;
    /**
     * List clip area as left, top, right, bottom; both drawing and drag detection use it.
     */
    private int[] scrollBox;
    private int rows;
    private int tableX;
    private int rowX;
    private int rowY;
    private int iconY;
    private int textX;
    private int textY;
    private int textW;
    private int rowW;
    private int rowH;
    /**
     * True while a press that began in the list is being tracked, with isScroll set once it has
     * moved far enough to count as a drag.
     */
    private boolean fScroll;
    /**
     * Set by a tap on a list row and cleared when that tap turns into a drag, so only an undragged
     * tap selects on release.
     */
    private boolean needSelect;
    private int sY;
    private int oldY;
    private int scrollY;
    private int scrollMax;
    /**
     * Snap speed used after release; a nonzero value also blocks the up and down keys until the
     * snap ends.
     */
    private int speed;
    private int oldDy;
    private boolean isScroll;
    /**
     * Id of the window last opened and of the one before it, so cancelling the SMS window can
     * reopen the previous window.
     */
    private int curWnd = -1;
    private int oldWnd;
    /**
     * Item index (0–15) that the open window refers to, or -1.
     */
    private int toBuy;
	/**
	 * Gold figure shown on screen; it lags behind the real gold by goldAdd, which process counts
	 * down after a purchase.
	 */
	private int goldTmp;
	private int goldAdd;
    private int iconW;
    private int iconH;
    /**
     * Frame counter; animations use frame >> frameDiv so they advance every second frame.
     */
    private int frame;
    private int frameDiv = 1;
    private int scrollerX;
    private int scrollHeight;
    private int scrollerSize;
    private int goldX;
    private int goldY;
	public Image backImg;
	private boolean hideCursor;
	private int currentLesson = -1;
	/**
	 * Advances on about half the frames and drives the blinking of the quest target.
	 */
	private int counter = 0;
	
	
    /**
     * Starts with every item at built and unlocked level 0.
     */
    public Town() {
        level = 0;
        for (int i = 0; i < 7; ++i) {
            totem[i] = 0;
            totemLevel[i] = 0;
        }
        for (int i2 = 0; i2 < 6; ++i2) {
            bonus[i2] = 0;
            bonusLevel[i2] = 0;
        }
        for (int i = 0; i < 3; ++i) {
            upgrade[i] = 0;
            upgradeLevel[i] = 0;
        }
    }
    /**
     * Only stores the activity in the static context field; the item arrays keep their default
     * zeros.
     */
    public Town(Activity context) {
        if (context == null) throw new RuntimeException("activity == null, sex impossible!");
        Town.context = context;

    }

    /**
     * Restores a town from the bytes written by getData, in the same order: gold, level, then the
     * three packed arrays. gold is static, so this also overwrites the gold shared by every Town.
     */
    public Town(byte [] v)
	{
		DataBuffer db = new DataBuffer(v);
		gold = db.readInt();
		level = db.readInt();
		totem = db.readIntArray();
		bonus = db.readIntArray();
		upgrade = db.readIntArray();
		// low 4 bits hold the built level, the rest the unlocked level
		for (int i = 0; i < 7; i++) {
			// Worked example: a stored 0x23 (35) gives unlocked level 2 and built level 3, and the
			// unlocked level is then raised to 3 so it is never below the built level. Negative
			// values are first treated as 0.
			if (totem[i] < 0) totem[i] = 0;
			totemLevel[i] = totem[i] >> 4;
			totem[i] &= 15;
			if (totemLevel[i] < totem[i]) totemLevel[i] = totem[i];
		}
		for (int i = 0; i < 6; i++) {
			if (bonus[i] < 0) bonus[i] = 0;
			bonusLevel[i] = bonus[i] >> 4;
			bonus[i] &= 15;
			if (bonusLevel[i] < bonus[i]) bonusLevel[i] = bonus[i];
		}
		for (int i = 0; i < 3; i++) {
			if (upgrade[i] < 0) upgrade[i] = 0;
			upgradeLevel[i] = upgrade[i] >> 4;
			upgrade[i] &= 15;
			if (upgradeLevel[i] < upgrade[i]) upgradeLevel[i] = upgrade[i];
		}
	}


    /**
     * Shared by all instances; purchases subtract from it directly while goldTmp only changes on
     * screen.
     */
    public static  int gold;
    public static  int gold_temp;
    public static SharedPreferences gold_Info;

    /**
     * Adds the points pending in AppCtrl.goldnumber_temp to gold, reports the same amount as spent
     * through AppConnect, and then clears the pending amount so it cannot be added twice.
     */
    public static void addWanPuGold() {

    	gold=gold+AppCtrl.goldnumber_temp;

		System.out.println("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA gold = "+gold);
		DataBuffer db = new DataBuffer(512);
		db.write(gold);

		AppConnect.getInstance(AppCtrl.context).spendPoints(AppCtrl.goldnumber_temp, AppCtrl.appcontrol);//消费游戏币，这里告诉应用墙，我们消费了多少积分
		AppCtrl.goldnumber_temp = 0;//执行了消费方法后，再来将本地积分清零

    }
    /**
     * Packs each item as built level | (unlocked level << 4) for writing, then masks the arrays
     * back to their low 4 bits so the in-memory built levels are unchanged after the call.
     * Example: built 1, unlocked 3 is written as 49. Both levels must stay below 16 to survive the
     * packing.
     */
    public  byte[] getData()
	{
		DataBuffer db = new DataBuffer(512);
		for (int i = 0; i < 7; i++) totem[i] |= (totemLevel[i] << 4);
		for (int i = 0; i < 6; i++) bonus[i] |= (bonusLevel[i] << 4);
		for (int i = 0; i < 3; i++) upgrade[i] |= (upgradeLevel[i] << 4);
		db.write(gold);
		db.write(level);
		db.write(totem);
		db.write(bonus);
		db.write(upgrade);
		for (int i = 0; i < 7; i++) totem[i] &= 15;
		for (int i = 0; i < 6; i++) bonus[i] &= 15;
		for (int i = 0; i < 3; i++) upgrade[i] &= 15;
		return db.getData();
	}

    
    /**
     * Picks the view type, allocates the per-building animation arrays and, in cheat mode, sets
     * gold to 20000 and unlocks every item to level 4, then hands over to start().
     */
    @Override
    public void init() {
    	Log.d("town init", "------town init------");
    	type = GameData.var(58);

		buildingY = new int[16];
        fallingSpeed = new int[16];
        if (Game.isCheatMode) {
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
        this.start();
     }
     
    /**
     * Rebuilds cursorPoints. The first loop gives touch area i the slot i-1, non-null only while
     * that item is purchasable; the second gives building i the slot after all icon slots,
     * non-null only when it is built and has nothing left to buy. Empty slots still advance ptr so
     * slot positions stay fixed, which lets keyPressed and buyBuilding compute item numbers from a
     * slot. The cursor then starts on the first non-null slot, or -1 if none exists.
     */
    public void updateCursorPoints() {
        int touchCount = this.touch.length;
        int buildingCount = this.building.length;
        this.cursorPoints = new int[touchCount - 1 + buildingCount][];
        int ptr = 0;
        int i = 1;
        while (i < touchCount) {
            boolean add = false;
            int idx = i - 1;
            // The idx -= 7 and idx -= 13 inside the condition turn the item index into an index
            // within the bonus or upgrade group before the arrays are read.
            if (idx < 7 ? this.totemLevel[idx] > this.totem[idx] : (idx < 13 ? this.bonusLevel[idx -= 7] > this.bonus[idx] : this.upgradeLevel[idx -= 13] > this.upgrade[idx])) {
                add = true;
            }
            if (add) {
                // Stores the centre of the touch rectangle, (left + half the width, top + half the
                // height).
                this.cursorPoints[ptr++] = new int[]{this.touch[i][0] + (this.touch[i][2] - this.touch[i][0] >> 1), this.touch[i][1] + (this.touch[i][3] - this.touch[i][1] >> 1)};
            } else {
                ++ptr;
            }
            ++i;
        }
        i = 0;
        while (i < buildingCount) {
            boolean add = false;
            int idx = i;
            if (idx < 7 ? this.totem[idx] > 0 && this.totemLevel[idx] <= this.totem[idx] : (idx < 13 ? this.bonus[idx -= 7] > 0 && this.bonusLevel[idx] <= this.bonus[idx] : this.upgrade[idx -= 13] > 0 && this.upgradeLevel[idx] <= this.upgrade[idx])) {
                add = true;
            }
            if (add) {
                this.cursorPoints[ptr++] = new int[]{this.levelPos[i][0] + (this.levelPos[i][2] - this.levelPos[i][0] >> 1), this.levelPos[i][1] + (this.levelPos[i][3] - this.levelPos[i][1] >> 1)};
            } else {
                ++ptr;
            }
            ++i;
        }
        this.cursorPos = -1;
        i = 0;
        while (i < ptr) {
            if (this.cursorPoints[i] != null) {
                this.cursorPos = i;
                break;
            }
            ++i;
        }
    }

    /**
     * Lays out the screen once (while touch is still null) and then resets scrolling, the gold
     * display and the cursor on every call.
     */
    @Override
    public void validate() {

        
        Loader.init("/a.l",4);


        int i;
        if (touch == null)
        {
            touch = Loader.getAnimationRect(0, Game.stageTouch);
            // Falls back to animation 0's rectangles when the stage-specific set is empty for
            // stageTouch 1.
            if (touch.length == 0 && Game.stageTouch == 1)
                touch = Loader.getAnimationRect(0, 0);

            // Moves the back button into the bottom-right corner while keeping its size; a
            // 60-pixel-wide rectangle ends up spanning Width-60 to Width.
            touch[0][0] = Width - (touch[0][2] - touch[0][0]);
            touch[0][2] = Width;
            touch[0][1] = Height - (touch[0][3] - touch[0][1]);
            touch[0][3] = Height;

           
            if (type == 0)
            {
                GameUtil.correctRects(touch, 1, 0, Game.correctStageY);//这里对stage进行了correctStageY
                building =Loader.getAnimationRect(0, Game.stageTouch + 2);
                GameUtil.correctRects(building, 0, 0, Game.correctStageY);
                levelPos = Loader.getAnimationRect(0, Game.stageTouch + 4);
                
                if ((!Game.isTouch) && GameData.STAGE == 5)
                {
                	
                    // Shifts the level badge of item 12 23 pixels right for stage 5 without touch
                    // input.
                    levelPos[12][0] += 23;
                    levelPos[12][2] += 23;
                }
                
                GameUtil.correctRects(levelPos, 0, 0, Game.correctStageY);
                // lx and ly are half the badge size, so badge position plus (lx, ly) centres the
                // level number.
                lx = levelPos[0][2] - levelPos[0][0] >> 1;
                ly = levelPos[0][3] - levelPos[0][1] >> 1;

                goldX = GameData.var(6);
                goldY = GameData.var(7);
            }
            
            else
            {
                // List view: touch[1] goes to the bottom-left corner, touch[2] (the table) is
                // shifted by the stage correction and touch[3] is kept at the same distance from
                // the bottom edge as on a stage of GameView.stageHeight.
                touch[1][0] = 0;
                touch[1][1] = Height - (touch[1][3] - touch[1][1]);
                touch[1][3] = Height;

                touch[2][1] += Game.correctStageY;
                touch[2][3] += Game.correctStageY;

                touch[3][1] = Height - (GameView.stageHeight - touch[3][1]);
                touch[3][3] = Height - (GameView.stageHeight - touch[3][3]);

                // Rectangles of list animation 25 frame 0: [0] a row, [1] its icon, [2] the level
                // badge and [3] the text area. Offsets below are measured from the row's top-left
                // corner.
                int[][] arect = Loader.getAnimationRect(25,0);
                tableX = touch[2][0];
                rows = GameData.var(64);
                rowX = tableX + arect[0][0];
                rowY = touch[2][1] + arect[0][1];
                rowW = arect[0][2] - arect[0][0];
                rowH = arect[0][3] - arect[0][1];
                iconY = arect[1][1] - arect[0][1];
                iconW = arect[1][2] - arect[1][0];
                iconH = arect[1][3] - arect[1][1];
                lx = (arect[2][0] - arect[0][0]) + (arect[2][2] - arect[2][0] >> 1);
                ly = (arect[2][1] - arect[0][1]) + (arect[2][3] - arect[2][1] >> 1);
                textX = tableX + arect[3][0];
                textY = arect[3][1] - arect[0][1];
                textW = arect[2][0] - arect[3][0];
                scrollBox = new int[4];
                scrollBox[0] = rowX;
                scrollBox[1] = rowY;
                scrollBox[2] = rowX + rowW;
                scrollBox[3] = rowY + rowH * rows;
                // Scrolling range covers the rows that do not fit; with 4 visible rows of 80
                // pixels, (16-4)*80 = 960.
                int mrows = 16-rows;
                scrollMax = (mrows) * rowH;
                arect = Loader.getAnimationRect(25, 3);
                scrollerX = tableX + arect[0][0];
                scrollerSize = arect[0][3] - arect[0][1];
                // Track length left for the scroller once its own height is removed, so the
                // scroller's top stays inside the list box.
                scrollHeight = scrollBox[3] - scrollBox[1] - scrollerSize;
                // GameData.var(91) chooses whether the gold text is placed relative to the gold
                // panel's top-left corner or to its centre.
                if(GameData.var(91) == 0){
                    goldX = touch[3][0] + GameData.var(6);
                    goldY = touch[3][1] + GameData.var(7);
                }else{
                    goldX = touch[3][0] + (touch[3][2] - touch[3][0] >> 1) + GameData.var(6);
                    goldY = touch[3][1] + (touch[3][3] - touch[3][1] >> 1) + GameData.var(7);
                }
            }
        }

        scrollY = 0;
        speed = 0;
        fScroll = isScroll = false;
        // The background image is loaded only once; if loading throws, the exception is ignored
        // and backImg stays null.
        if (type == 0&&backImg==null) {
        	try {
                  String names = "/img/b1.png";
              backImg=Image.createImage(names);
              
			} catch (Exception e) {
			}
		}
        
        for (i = 0; i < 16; i++)
            buildingY[i] = 0;

        // With goldAdd at 0 the displayed gold starts equal to the real gold.
        goldTmp = gold;//进入游戏的时候先把goldTmp设置成gold
        goldAdd = 0;
        if(type == 0)
        {
            updateCursorPoints();
            // on some quest levels point the cursor at the building the level asks for
            int id = Game.quest.level;
            if (id == 9 || id == 17 || id == 25 || id == 28 || id == 31)
            {
                // Levels.levels[id][12] is the item the quest level targets and [13] the level it
                // needs; the cursor moves to that item's icon slot only if the target matches the
                // item expected for this quest level and is not yet built high enough. Example:
                // for id 17 with target 9, the cursor goes to slot 9.
                int targetBuilding = Levels.levels[id][12];
                int targetLevel = Levels.levels[id][13];
                int wanted = 0;
                if (id == 9 || id == 31)
                    wanted = 7;
                else if (id == 17)
                    wanted = 9;
                else if (id == 25)
                    wanted = 3;
                else if (id == 28)
                    wanted = 11;
                if (targetBuilding >= 0 && targetBuilding == wanted && getItemLevel(targetBuilding) < targetLevel)
                    cursorPos = wanted;
            }
        }
        else {
            // In the list the cursor starts on the first row, and the rows are reordered for the
            // current quest level.
            cursorPos = 0;
            sortListMy();
        }
        Loader.setFrameStyle(1);
        Loader.setFrameStyle(1,22);

        // Shows lesson 11 the first time the first bonus (item 7) can be bought.
        if (Game.lessons[11] == 0 && bonusLevel[0] > bonus[0])
        {
            showLesson(11);
        }
    }

    /**
     * Rewrites sort in three passes: purchasable items first, then built items with nothing left
     * to buy, then items that are neither built nor unlocked, each pass in index order. When
     * unlocked levels are never below built levels, each of the 16 items meets exactly one pass
     * and sort ends up a full permutation.
     */
    private void sortList(){
	int n = 0;
        int i;
        for(i=0;i<16;i++)
        {
            if(i < 7)
            {
                if(totemLevel[i] > totem[i])
                    sort[n++] = i;
            }
            else
            if(i < 13)
            {
                if(bonusLevel[i - 7] > bonus[i - 7])
                    sort[n++] = i;
            } else
            if(upgradeLevel[i - 13] > upgrade[i - 13])
                sort[n++] = i;
        }

        if(n < 16)
        {
            for(i=0;i<16;i++)
                if(i < 7)
                {
                    if(totemLevel[i] <= totem[i] && totem[i] > 0)
                        sort[n++] = i;
                }
                else
                if(i < 13)
                {
                    if(bonusLevel[i - 7] <= bonus[i - 7] && bonus[i - 7] > 0)
                        sort[n++] = i;
                } else
                if(upgradeLevel[i - 13] <= upgrade[i - 13] && upgrade[i - 13] > 0)
                    sort[n++] = i;

        }
        if(n < 16)
        {
            for(i=0;i<16;i++)
                if(i < 7)
                {
                    if(totemLevel[i] < 1 && totem[i] < 1)
                        sort[n++] = i;
                }
                else
                if(i < 13)
                {
                    if(bonusLevel[i - 7] < 1 && bonus[i - 7] < 1)
                        sort[n++] = i;
                } else
                if(upgradeLevel[i - 13] < 1 && upgrade[i - 13] < 1)
                    sort[n++] = i;

        }
	}
    
    /**
     * Draws the background, then every built item in sort order so later entries overdraw earlier
     * ones, then the icon for each touch area, the gold counter and, for key input, the blinking
     * cursor.
     */
    public void drawTown()
    {
        // Sends an empty message 1 to AppCtrl.handler every time the town is drawn.
        AppCtrl.handler.sendEmptyMessage(1);
        int x=0;
        int y=0;
        // Alignment bits of GameData.var(27): 1 centres x, 2 centres y, 8 right-aligns and 0x20
        // bottom-aligns. A later bit overrides an earlier one on the same axis.
        int backImg_w=backImg.getWidth();
        int backImg_h=backImg.getHeight();
        int backImg_type=GameData.var(27);
		if ((backImg_type&1)==1) {
			x=(Width-backImg_w)>>1;
		}
		if ((backImg_type&2)==2) {
			y=(Height-backImg_h)>>1;
		}
		if ((backImg_type&8)==8) {
			x=Width-backImg_w;
		}
		if ((backImg_type&0x20)==32) {
			y=(Height-backImg_h);
		}
		Loader.drawImage(backImg, x, y,0x0);
    	
        int sortedTotem;

        ImageFont numFnt = Game.imgFnt[GameData.var(16)];
        for (int i = 0; i < 16; i++) {
            sortedTotem = sort[i];
            int posX = building[sortedTotem][0];
            int posY = building[sortedTotem][1];

                if (sortedTotem < 7) {
                    if (totem[sortedTotem] > 0) {
                        // Building animations are item+4 for totems, bonus+11 for bonuses and
                        // upgrade+17 for upgrades, with the built level as frame. Totems and
                        // bonuses are offset by buildingY so they fall in after purchase; upgrades
                        // are drawn at their fixed place.
                        Loader.drawAnimation(sortedTotem + 4, totem[sortedTotem], posX,
                                             posY + buildingY[sortedTotem]);
                        Loader.drawAnimation(3, 47,
                                levelPos[sortedTotem][0], levelPos[sortedTotem][1]);
                        numFnt.drawString(Integer.toString(totem[
                                              sortedTotem]),
                                          levelPos[sortedTotem][0] + lx,
                                          levelPos[sortedTotem][1] + ly,
                                          3);
                    }
                } else if (sortedTotem < 13) {
                    if (bonus[sortedTotem - 7] > 0) {
                    	  int size = sortedTotem - 7;
                        Loader.drawAnimation(size  + 11,
                                             bonus[size], posX,
                                             posY + buildingY[sortedTotem]);
                        Loader.drawAnimation(3, 47,
                                levelPos[sortedTotem][0], levelPos[sortedTotem][1]);
                        numFnt.drawString(Integer.toString(bonus[size]),
                                          levelPos[sortedTotem][0] + lx,
                                          levelPos[sortedTotem][1] + ly,
                                          3);
                    }
                } else {
                    if (upgrade[sortedTotem - 13] > 0) {
                    	 int size = sortedTotem - 13;
                        Loader.drawAnimation(size + 17,
                                             upgrade[size],
                                             posX, posY);
                        Loader.drawAnimation(3, 47,
                                levelPos[sortedTotem][0], levelPos[sortedTotem][1]);
                        numFnt.drawString(Integer.toString(upgrade[size]),
                                          levelPos[sortedTotem][0] + lx,
                                          levelPos[sortedTotem][1] + ly,
                                          3);
                    }
                }
        }

       // On stage 5 item 4 at level 4 is drawn a second time after all buildings so it sits on top
       // of any building it overlaps.
       if(GameData.STAGE==5){
        for (int i = 0; i < 16; i++) {
                sortedTotem = sort[i];
                int posX = building[sortedTotem][0];
                int posY = building[sortedTotem][1];
               	  if(sortedTotem==4&&totem[sortedTotem]==4){

                  	 Loader.drawAnimation(sortedTotem + 4, totem[sortedTotem], posX,
                               posY + buildingY[sortedTotem]);
                       Loader.drawAnimation(3,
                                            47, levelPos[sortedTotem][0],
                                            levelPos[sortedTotem][1]);

                       numFnt.drawString(Integer.toString(totem[
                                             sortedTotem]),
                                         levelPos[sortedTotem][0] + lx,
                                         levelPos[sortedTotem][1] + ly,
                                         3);
                  	 
                  }   
     }
    	}
       

        for (int i = 0; i < 16; i++) {
            // touch[i + 1] is the icon area of item i, because touch[0] is the back button.
            drawIcon(touch[i + 1][0], touch[i + 1][1], i);
        }
        Loader.drawAnimation(20,
                             0, 0, 0);
        Game.imgFnt[GameData.var(17)].drawString(Integer.toString(
                goldTmp),
                goldX, goldY,
                2);

        // frame >> frameDiv >> 1 & 1 alternates between frames 0 and 1 every four frames when
        // frameDiv is 1.
        if (!Game.isTouch && !hideCursor && cursorPos >= 0)
            Loader.drawAnimation(24,
                    frame >> frameDiv >> 1 & 1,
                    cursorPoints[cursorPos][0], cursorPoints[cursorPos][1]);

    }

    /**
     * Draws the icon of item idx at (x, y). In town view only purchasable items get an icon, with
     * a frame chosen per item and a glow from animation 23; in list view every item is drawn, with
     * the glow only when purchasable.
     */
    public void drawIcon(int x, int y, int idx) {
        int index;
        int n;
        // Glow frame cycling 0–10, one step every two frames.
        n = (frame >> frameDiv) % 11;
        index = 0;
        
        int id = Game.quest.level;
	// index becomes 1 on alternate blink periods when idx is the quest's target item and is still
	// below the required level, which switches the icon background to its highlighted frame.
	if(id >= 0 && id < Levels.levels.length)
	{
	    int targetBuilding = Levels.levels[id][12];
	    int level = Levels.levels[id][13];

	    // blink the building the current quest level asks for
	    if(targetBuilding >= 0 && targetBuilding == idx && getItemLevel(targetBuilding) < level)
	        index = (counter >> 2) & 1;
	}

        if(type == 0)
        {
	    if(idx < 7)
	    {
	        if(totemLevel[idx] > totem[idx])
	        {
	            Loader.drawAnimation(3,
	                                 (index != 0 ? 48 : 1),
	                                 x, y);
	            Loader.drawAnimation(3,
	                                 idx * 2 + 7 + 1,
	                                 x, y);
	            Loader.drawAnimation(23, n, x, y);
	        }
	    } else
	    if(idx < 13)
	    {
	        if(bonusLevel[idx - 7] > bonus[idx - 7])
	        {
		    int size = idx - 7;
		    // Bonus backgrounds use frame 3, or 49 while blinking; totems use 1 or 48 and upgrades
		    // 3 or 50.
		    int idx3 = index == 0 ? 3 : 49;
                    Loader.drawAnimation(3,idx3,x, y);
                    // Bonus 3 shows a frame that depends on its unlocked level (levels 1–4 give
                    // frames 39–42) instead of the per-bonus frame; bonus 1 also adds an overlay
                    // frame from 43 upward.
                    if(size==3){//加成倍率
                    	//加成倍率是39起始
                    	Loader.drawAnimation(3,bonusLevel[size] -1 + 39,x, y);
                    }else{
                        Loader.drawAnimation(3,size * 2 + 21 + 1,x, y);
                    }
                    if(size==1)//火焰连接
	            Loader.drawAnimation(3,bonusLevel[size] -1 + 43,x, y);
                    	
	            Loader.drawAnimation(23, n, x, y);
	        }
	    }  else
	    {
		int size = idx - 13;
	        if(upgradeLevel[size] > upgrade[size])
	        {
		    int idx3 = index == 0 ? 3 : 50;
                    Loader.drawAnimation(3, idx3,x, y);
                    Loader.drawAnimation(3, size * 2 + 33 + 1,x, y);
                    Loader.drawAnimation(23, n, x, y);
	        }
	    }
        } else
	{
	    if(idx < 7)
	    {
	        if(totem[idx] > 0){
	            Loader.drawAnimation(idx+4, totem[idx], x, y);
	        }else{
				Loader.drawAnimation(4, totem[idx], x, y);
			}
	        if(totemLevel[idx] > totem[idx])
	            Loader.drawAnimation(23,
	                                 n, x, y);
	        
	    } else
	    if(idx < 13)
	    {
		int size = idx - 7;
		 if(bonus[size] > 0){
	            Loader.drawAnimation(size + 11, bonus[size], x, y);
	        }else {
				Loader.drawAnimation(11, bonus[size], x, y);
			}
		if(bonusLevel[size] > bonus[size])
		    Loader.drawAnimation(23, n, x, y);
	    } 
	    else
	    {
		int size = idx - 13;
		 if(upgrade[size] > 0){

	            Loader.drawAnimation(size + 17, upgrade[size], x, y);
	        }else {
				Loader.drawAnimation(size + 17, upgrade[size], x, y);
			}
	      
	        if(upgradeLevel[size] > upgrade[size])
	            Loader.drawAnimation(23, n, x, y);
	    }
	}
    }    
    
    /**
     * Draws the scrolling list: background, table, the visible rows clipped to scrollBox, the
     * scroller, the gold panel and the bottom-left button.
     */
    private void drawList() {
        Loader.drawAnimation(26,
                             0, 0, (Height - GameData.var(65)) / 2);
        Loader.drawAnimation(25,
                             5, touch[2][0], touch[2][1]);


        ImageFont numFnt = Game.imgFnt[GameData.var(16)];
        int textf = GameData.var(59);
        ImageFont textFnt = Game.imgFnt[textf];

        // Example: rowH 80 and scrollY 200 give first row 2 and offset 40, so drawing starts 40
        // pixels above rowY and one extra row is drawn to fill the partly shown bottom row.
        int baseRow = scrollY / rowH;
        int offset = scrollY % rowH;
        int y = rowY - offset;
        int mrows = rows;
        
        if (offset != 0)
            mrows++;

        Loader.canvasClip(scrollBox[0], scrollBox[1],
                          scrollBox[2] - scrollBox[0],
                          scrollBox[3] - scrollBox[1]);
        int n = (frame >> frameDiv) % 11;
        int x = rowX;

        int id = Game.quest.level;

	for (int i = 0; i < mrows; i++) {
            int index = baseRow + i;
            if (index > 16)
                break;
            Loader.drawAnimation(25,
                    index == cursorPos ? 2 : 1, x, y);
            int ii = sort[index];
            int iconY = y + this.iconY;
            int n1 = 0;


	    if(id >= 0 && id < Levels.levels.length)
	    {
	        int targetBuilding = Levels.levels[id][12];
	        int level = Levels.levels[id][13];

	        // n1 blinks between 0 and 1 for the quest's target item, picking alternate badge
	        // frames of animation 29.
	        if(targetBuilding >= 0 && targetBuilding == ii && getItemLevel(targetBuilding) < level)
	            n1 = (counter >> 2) & 1;
	    }
	        
        	if (ii < 7) {
			// Items never unlocked show the first totem (or bonus) animation with the item's built
			// level as frame and no badge; unlocked ones show the badge, the unlocked level's
			// picture with a glow while purchasable, and the built level number once above 0.
			if(totemLevel[ii]==0){
				Loader.drawAnimation(4, totem[ii], x, iconY);
			}else{
				Loader.drawAnimation(29,
                                             n1, x, iconY);
	      	 	if (totemLevel[ii] > totem[ii]) {
	        	    Loader.drawAnimation(ii+4, totemLevel[ii], x, iconY);
                                    Loader.drawAnimation(23,
                                                         n, x, iconY);
                                } else{
                                    Loader.drawAnimation(ii+4, totem[ii], x, iconY);
                                }
            		if(totem[ii]>0)
	     			 numFnt.drawString(Integer.toString(totem[ii]),
		             		          x + lx, y + ly,
			                          3);
			}
        	} else if (ii < 13) {
            		int size=ii - 7;
			if(bonusLevel[size]==0){
				Loader.drawAnimation(11, bonus[size], x, iconY);
			}else{
				Loader.drawAnimation(29, n1+2,
                                             x, iconY);
                                if (bonusLevel[size] > bonus[size]) {
                                    Loader.drawAnimation(size + 11,
                                                         bonusLevel[size],
                                                         x, iconY);
                                    Loader.drawAnimation(23, n, x, iconY);
                                } else
                                    Loader.drawAnimation(size + 11, bonus[size], x, iconY);
            		if(bonus[size]>0)
            			numFnt.drawString(Integer.toString(bonus[size]),
		        	                  x + lx, y + ly,
		                        	  3);
			}
       		} else {

            		int size =ii - 13;
			if(upgrade[size]>0){
				Loader.drawAnimation(29, 4, x, iconY);
				Loader.drawAnimation(size + 17, upgrade[size],x, iconY);
            			numFnt.drawString(Integer.toString(upgrade[size]),
		        	                  lx+x, y + ly,
		                        	  3);
			}else{
				Loader.drawAnimation(size + 17, upgrade[size],x, iconY);
			}
                                if (upgradeLevel[size] > upgrade[size]) {
                                    Loader.drawAnimation(size + 17,
                                                         1, x, iconY);
                                    Loader.drawAnimation(23, n, x, iconY);
                                } 
       		}
      	 	// Each item's description key is "T" + (20 + item*5), so item 3 reads T35; the text
      	 	// block is centred vertically in the row using its line count times the font height.
      	 	int sHeight = Loader.getBlockTextHeight(StringManager.getProperty("T"+(20+ii*5)),
                             textf,
                             textX, 0, 0,
                             textW, 0) *
                    textFnt.getHeight();

                Loader.drawBlockText(StringManager.getProperty("T"+(20+ii*5)),
                                     textf,
                                     textX, y +
                                     ((rowH - sHeight) >> 1), 0,
                                     textW, 0);
                y += rowH;

            
        }

        Loader.canvasRestore();
        // Scroller top moves linearly from scrollBox[1] at scrollY 0 to scrollBox[1] +
        // scrollHeight at scrollMax.
        if (scrollMax > 0)
            Loader.drawAnimation(25,
                                 4,
                                 scrollerX,
                                 scrollBox[1] + scrollHeight * scrollY /
                                 scrollMax);
        
        
        Loader.drawAnimation(20,
        		0,touch[3][0],touch[3][1]);
        int num;
        num = 2;
        // Alignment of the gold text matches the placement chosen in validate: 2 for the
        // corner-based position, 3 for the centre-based one.
        if(GameData.var(91)  == 1)
        	num = 3;
        
        Game.imgFnt[GameData.var(17)].drawString(Integer.toString(
                goldTmp),
                goldX, goldY,
                num);

    Loader.drawAnimation(27,
                                     selected == 1 ?  1:
                                     0,
                                     touch[1][0], touch[1][1]);
    }

    /**
     * Draws the active view, the progress bars and, while no window hides it, the back button with
     * its pressed frame.
     */
    @Override
    public void paintUI() {
        if (type == 0)
            drawTown();
        else
            drawList();

        drawProgress();
        if(!hideCursor)
            Loader.drawAnimation(2,
                selected == 0 ? 1 : 0,
                                 touch[0][0], touch[0][1]);
    }

    /**
     * Draws three progress bars filled from level and an emblem chosen by level range. The first
     * bar fills over levels 1–15, the second over 17–31 and the third over 33–63; example: level 8
     * with w 140 fills 140*7/14 = 70 pixels of the first bar.
     */
    public void drawProgress() {
        int px, py = 0;
        if (type == 0) {
            px = Width - GameData.var(20);
        } else {
            px = touch[4][0]; 
            py = touch[4][1];
        }
        Loader.drawAnimation(21,
                             0, px, py);

        int w = GameData.var(21);
        int id;
		
	 if (GameData.STAGE == 5 && type == 1) {
	  w = 40;
	 }
        
        int mx;
        int level = this.level;
        if (level>0) {
          mx =  (level-1) ;
          if(mx > 14){
        	  Loader.drawAnimation(21, 1,px, py, w, -1, -1);
          }else
        		  Loader.drawAnimation(21, 1,px, py, w*mx/14, -1, -1);
        }

    	 mx = (level-17);
    	    if(level > 16)
    	    {
    	    	if(mx > 14)
			{
				Loader.drawAnimation(21,
						2, px, py, w, -1, -1);
			}else
    	    		Loader.drawAnimation(21,
                            2, px, py, w*mx/14, -1, -1);
		}
       
		    mx = (level-33);
		  	    if(level > 32)
		  	    {
		  	    	if(mx > 30)
				{
					Loader.drawAnimation(21,
							3, px, py, w, -1, -1);
				}else
		  	    		Loader.drawAnimation(21,
	                            3, px, py, w*mx/30, -1, -1);
			}
		  	 
        	 // Emblem frame 4 at level 0, then 5, 6 and 7 below 16, 32 and 64, and 8 from 64, the
        	 // total reached with all 16 items at level 4.
        	 if (level == 0)
	        	    id = 4;
	        	else if (level < 16)
	        	        id = 5;
	        	else if (level < 32)
	        	        id = 6;
	        	else if (level < 64)
	        	        id = 7;
	        	else  id = 8;	     
	  Loader.drawAnimation(21,
	                 id, px, py);   
	    }

    /**
     * Advances the frame counters, then either the falling buildings (town view) or the list
     * scrolling, and finally the displayed gold.
     */
    @Override
    public void process() {
		        frame++;
		        counter += frame >> frameDiv & 1;

		        if (type == 0)
		        {
		            long delta = Game.deltaT;

		            // newly bought buildings fall into place
		            for (int i = 0; i < 16; i++)
		                if (buildingY[i] < 0)
		                {
		                    // Speed in pixels per second is integrated over Game.deltaT
		                    // milliseconds, and the speed itself grows by 4 screen heights per
		                    // second each second, so a building accelerates until it lands at
		                    // offset 0 and is clamped there.
		                    buildingY[i] += (fallingSpeed[i] * delta) / 1000L;
		                    fallingSpeed[i] += (Height * 4 * delta) /1000L;
		                    if (buildingY[i] >= 0)
		                    {
		                        buildingY[i] = 0;
		                        fallingSpeed[i] = 1;
		                    }
		                }
		        } else
		        {
		            if (fScroll)
		            {
		                // Finger moving up gives a positive dy and scrolls further down the list;
		                // the last nonzero dy is kept in oldDy to decide which way to snap after
		                // release.
		                int dy = oldY - sY;
		                if (dy != 0)
		                    oldDy = dy;
		                // Movement only counts as scrolling after more than 10 pixels, which also
		                // cancels the pending tap selection.
		                if (!isScroll && GameUtil.abs(dy) > 10)
		                {
		                    isScroll = true;
		                    needSelect = false;
		                    oldY = sY;
		                }
		                if (isScroll)
		                {
		                    scrollY += dy;
		                    if (scrollY < 0)
		                        scrollY = 0;
		                    else
		                    if (scrollY >= scrollMax)
		                        scrollY = scrollMax;
		                    oldY = sY;
		                }
		            } else
		            {
		                // snap the list to whole rows
		                int dy = scrollY % rowH;
		                // When aligned to a row the cursor is pulled into the rows s to s+3.
		                if (dy == 0)
		                {
		                    speed = 0;
		                    int s = scrollY / rowH;
		                    if (cursorPos < s)
		                        cursorPos = s;
		                    else
		                    if (cursorPos > s + 3)
		                        cursorPos = s + 3;
		                } else
		                {
		                    // Snapping starts at the last drag direction and doubles each frame.
		                    // Example with rowH 80: scrollY 130 and speed 8 move to 138, then 154
		                    // with speed 32; at dy 74 the sum passes 80, so scrollY jumps to 160,
		                    // the next row. A negative speed instead falls back to the row start
		                    // once speed + dy reaches 0.
		                    if (speed == 0)
		                        speed = oldDy;
		                    if (speed != 0)
		                    {
		                        if (speed + dy <= 0)
		                        {
		                            scrollY -= dy;
		                            speed = 0;
		                        } else
		                        if (speed + dy >= rowH)
		                        {
		                            scrollY += rowH - dy;
		                            speed = 0;
		                        } else
		                        {
		                            scrollY += speed;
		                        }
		                        if (scrollY < 0)
		                            scrollY = 0;
		                        else
		                        if (scrollY >= scrollMax)
		                            scrollY = scrollMax;
		                        if (speed != 0)
		                            speed *= 2;
		                    }
		                }
		            }
		        }
		        // count the shown gold down to the real amount
		        if (goldAdd > 0)
		        {
		            // Example: goldAdd 120 is taken off the displayed gold as 50, 50, 10 and 10
		            // over four frames; steps are 50 while more than 50 remains, otherwise 10 or
		            // whatever is left.
		            int cnt = 10;
		            if (goldAdd > 50)
		                cnt = 50;
		            if (goldAdd < cnt)
		                cnt = goldAdd;
		            goldTmp -= cnt;
		            goldAdd -= cnt;
		            if (goldAdd <=0 )
		                goldAdd = 0;
		        }
    }

    /**
     * Returns icon width and height: the item's touch rectangle in town view, the list icon size
     * otherwise. n is the item index 0–15.
     */
    public int[] getIconSize(int n) {
        int[] size = new int[2];
        if (type == 0) {
            size[0] = touch[n + 1][2] - touch[n + 1][0];
            size[1] = touch[n + 1][3] - touch[n + 1][1];
        } else {
            size[0] = iconW;
            size[1] = iconH;
        }
        return size;
    }
    /**
     * Built level of item index 0–15, choosing the group by range.
     */
    public int getItemLevel(int index)
    {
        return (index < 7) ? totem[index] : (index < 13) ? bonus[index - 7] : upgrade[index - 13];
    }

    /**
     * Raises the built level of an item to at least lvl; a lower lvl leaves it unchanged.
     */
    public void openBuilding(int index, int lvl)
    {
        if(index < 7)
        {
            if(totem[index] < lvl)
                totem[index] = lvl;
        } else
        if(index < 13)
        {
            if(bonus[index - 7] < lvl)
                bonus[index - 7] = lvl;
        } else
        if(upgrade[index - 13] < lvl)
            upgrade[index - 13] = lvl;
    }

    /**
     * Unlocks item levels for milestone value n: in each dependence row the first column equal to
     * n raises that item's unlocked level to the column number plus one, never lowering it.
     * Example: n 21 unlocks level 2 of totem 5 and of bonus 1.
     */
    public void openBuildings(int n)
    {
        int i;
        for(i=0;i<7;i++)
        {
            for(int j=0;j<4;j++)
                if(totemDependence[i][j] == n)
                {
                    if(totemLevel[i] < j + 1)
                        totemLevel[i] = j + 1;
                    break;
                }

        }
        for(i=0;i<6;i++)
        {
            for(int j=0;j<4;j++)
                if(bonusDependence[i][j] == n)
                {
                    if(bonusLevel[i] < j + 1)
                        bonusLevel[i] = j + 1;
                    break;
                }

        }
        for(i=0;i<3;i++)
        {
            for(int j=0;j<4;j++)
                if(upgradeDependence[i][j] == n)
                {
                    if(upgradeLevel[i] < j + 1)
                        upgradeLevel[i] = j + 1;
                    break;
                }
        }

    }
    
    private int[] getAllLevels()
    {
        int ret[] = new int[16];
        for(int i=0;i<16;i++)
        {
            ret[i] = getItemLevel(i);
        }

        return ret;
    }

    /**
     * level must be the item's current built level, 0–3.
     */
    public static int getItemPrice(int item, int level){
	return item < 7 ? totemPrice[item][level] : item < 13 ? bonusPrice[item - 7][level] : upgradePrice[item - 13][level];
    }
    
    /**
     * Buys one level (or, with s set, all remaining levels by SMS) of item 0–15, then updates the
     * view and saves the game.
     */
    private void buyBuilding(int item, boolean s)
    {
        if(item < 7)
            buyTotem(item, s);
        else
        if(item < 13)
            buyBonus(item - 7, s);
        else
            buyUpgrade(item - 13, s);
        // Kept locally because updateCursorPoints resets this.cursorPos to the first free slot. If
        // the item's icon slot is now empty, the cursor moves 16 slots on to the building slot of
        // the same item, which follows the 16 icon slots.
        int cursorPos = this.cursorPos;
        if(type == 0)
        {
            // Starts the building one rectangle-bottom above its place, so it is drawn off the top
            // of the screen and falls in through process.
            buildingY[item] = -building[item][3];
            fallingSpeed[item] = 1;
            updateCursorPoints();
            if(cursorPos < 16 && cursorPoints[cursorPos] == null)
            {
                this.cursorPos = cursorPos + 16;
            } else
            {
                this.cursorPos = cursorPos;
            }
        } else
        {
            // The list is reordered so the bought item moves to its new group.
            sortList();
        }
	Game.playSound(Game.SOUND_BUY_MIX_ADDHINT);

        Game.saveGame();
}

    /**
     * Sends the SMS text and number read from StringManager and returns whether SMSHandler reports
     * success.
     */
    private boolean buySMS()
    {
        String msg = StringManager.getProperty("VIP_SMS_MSG");

        return SMSHandler.sendMessage(StringManager.getProperty("VIP_SMS_NUM"), msg);
    }

    /**
     * Returns early at level 4. The SMS path raises the totem straight to level 4 and adds the
     * levels gained to level; the gold path charges the price of the current level, adds it to
     * goldAdd so the display counts down, and raises one level. It does not check gold itself;
     * processSelected offers the buy window only when gold covers the price.
     */
    private void buyTotem(int tot, boolean WEB)
    {
        boolean kupili = false;
        if(totem[tot] >= 4)
            return;
        if(WEB)
        {
            if(buySMS())
            {
                int l = totem[tot];
                totem[tot] = 4;
                level+=4-l;
                kupili = true;
            }
        } else
        {
            int price = totemPrice[tot][totem[tot]];
            gold -= price;
            goldAdd += price;
            totem[tot]++;
            level++;
            kupili= true;
        }
        if(kupili)
        {
            // Any purchase marks lesson 10 as done.
            Game.lessons[10] = 1;
        }
        // Awards are checked after every call that passes the level-4 check, even when the SMS
        // fails.
        Awards.checkAward(15, totem);
        Awards.checkAward(24, getAllLevels());
    }

    /**
     * Same steps as buyTotem for a bonus index 0–5, with award 14.
     */
    private void buyBonus(int bon, boolean WEB)
    {
        boolean kupili = false;
        if(bonus[bon] >= 4)
            return;
        if(WEB)
        {
            if(buySMS())
            {
                int l = bonus[bon];
                bonus[bon] = 4;
                level+=4-l;
                kupili = true;
            }
        } else
        {
            int price = bonusPrice[bon][bonus[bon]];
            gold -= price;
            goldAdd += price;
            bonus[bon]++;
            level++;
            kupili = true;
        }
        if(kupili)
        {
            Game.lessons[10] = 1;
        }
        Awards.checkAward(14, bonus);
        Awards.checkAward(24, getAllLevels());
    }

    /**
     * Same steps as buyTotem for an upgrade index 0–2, with award 12.
     */
    private void buyUpgrade(int upg, boolean WEB)
    {
        boolean kupili = false;
        if(upgrade[upg] >= 4)
            return;
        if(WEB)
        {
            if(buySMS())
            {
                int l = upgrade[upg];
                upgrade[upg] = 4;
                level+=4-l;
                kupili = true;
            }
        } else
        {
            int price = upgradePrice[upg][upgrade[upg]];
            gold -= price;
            goldAdd += price;
            upgrade[upg]++;
            level++;
            kupili = true;
        }
        if(kupili)
        {
            Game.lessons[10] = 1;
        }
        Awards.checkAward(12, upgrade);
        Awards.checkAward(24, getAllLevels());
    }

    /**
     * sel is an item number plus one (1–16), or in town view a larger value from a building tap,
     * which is rebased by touch.length and marked as an info request. Built items requested as
     * info show WND_INFO; purchasable items show WND_BUY or WND_BUY_DISABLED depending on gold;
     * other built items show WND_INFO; anything else opens nothing.
     */
    private void processSelected(int sel)
    {
    	int wn;

    	toBuy = -1;
    	boolean info = false;
    	// selections past the touch areas are taps on the buildings themselves
    	if(type == 0 && sel > touch.length)
    	{
    	    sel -= touch.length;
    	    info = true;
    	}
    	
        wn = -1;
        if(sel < 8)
        {
            int n = sel - 1;
            if(info && totem[n] > 0)
                wn = WND_INFO;
            else
            if(totemLevel[n] > totem[n])
            {
                if(gold >= totemPrice[n][totem[n]])
                    wn = WND_BUY;
                else
                    wn = WND_BUY_DISABLED;
            } else
            if(totem[n] > 0)
                wn = WND_INFO;
        } else
        if(sel < 14)
        {
            int n = sel - 8;
            if(info && bonus[n] > 0)
                wn = WND_INFO;
            else
            if(bonusLevel[n] > bonus[n])
            {
                if(gold >= bonusPrice[n][bonus[n]])
                    wn = WND_BUY;
                else
                    wn = WND_BUY_DISABLED;
            } else
            if(bonus[n] > 0)
                wn = WND_INFO;
        } else
        {
            int n = sel - 14;
            if(info && upgrade[n] > 0)
                wn = WND_INFO;
            else
            if(upgradeLevel[n] > upgrade[n])
            {
                if(gold >= upgradePrice[n][upgrade[n]])
                    wn = WND_BUY;
                else
                    wn = WND_BUY_DISABLED;
            } else
            if(upgrade[n] > 0)
                wn = 0;
        }
        if(wn >= 0)
        {
	    Game.vibrate();
	    Game.playSound(Game.SOUND_CLICK);
            // toBuy becomes the item index the window and a later purchase refer to.
            toBuy = sel - 1;
            showWindow(wn);
        }
    }

    /**
     * Only the list view acts on repeated keys, so holding a key keeps moving the cursor.
     */
    @Override
    public void keyRepeated(int n) {
        if(type == 1)
            _keyPressed(n);
    }

    /**
     * Key 6 returns to the quest screen. Key 4 (or 8 in list view) selects the cursor's item;
     * direction keys 0–3 move the cursor to a nearby point in town view, while 2 and 3 move it one
     * row in the list.
     */
    @Override
    public void keyPressed(int n) {
        n = Gamelet.gameView.convertKey(n);
        if(n == 6)
        {
        Log.d("come back game", "------come back game------");
	    Game.vibrate();
            GameView.setCurrent(Game.quest);
            return;
        }
        if(n == 4 || n == 8 && type != 0)
        {
            // Cursor slots below 16 are icons; higher slots are buildings and are turned into
            // building tap numbers past touch.length for processSelected.
            if(cursorPos < 16)
            {
                if(type == 0)
                    selected = cursorPos + 1;
                else
                    selected = sort[cursorPos] + 1;
            } else
            {
                selected = (cursorPos - 16) + 1 + touch.length;
            }
            if(selected > 0)
                processSelected(selected);
        } else
        if(type == 0)
        {
            if(n == 1 || n == 0 || n == 2 || n == 3)
                cursorPos = GameUtil.getNearPoint(cursorPos, n, cursorPoints, new int[] {1,1,1,1});
        } else
        if(n == 2 && cursorPos > 0 && speed == 0)
        {
            cursorPos--;
            int n1 = scrollY / rowH;
            if(cursorPos < n1)
            {
                // Nudges the list by rowH/16 and sets oldDy so the snapping in process finishes
                // the move to the neighbouring row; with rowH 80 the nudge is 5 pixels.
                oldDy = -4;
                scrollY -= rowH >> 4;
                if(scrollY < 0)
                    scrollY = 0;
            }
        } else
        if(n == 3 && cursorPos < 15 && speed == 0)
        {
            cursorPos++;
            int n1 = scrollY / rowH;
            if(cursorPos >= n1 + rows)
            {
                oldDy = 4;
                scrollY += rowH >> 4;
                if(scrollY >= scrollMax)
                    scrollY = scrollMax;
            }
        }
    }

    /**
     * Bounds are inclusive on all four sides.
     */
    private boolean inScrollBox(int x, int y)
    {
        return x < scrollBox[0] || y < scrollBox[1] || x > scrollBox[2] || y > scrollBox[3] ? false : true;
    }

    /**
     * Town view: the touch areas are tested first, and a miss is tested against the building
     * rectangles, whose indices are shifted past touch.length. List view: a press on the table
     * (touch area 2) inside scrollBox puts the cursor on the row under the finger and starts drag
     * tracking.
     */
    @Override
    public void pointerPressed(int x, int y) {
    	if(type == 0)
	{
            selected = Loader.downTouch(touch, x, y);
            if(selected == 0)
            {Game.vibrate();
        	    Game.playSound(Game.SOUND_CLICK);
            
            }
            if(selected < 0)
            {
                selected = Loader.downTouch(building, x, y);
                if(selected >= 0)
                    selected += touch.length + 1;
            }
            if(selected > 0)
                processSelected(selected);
	} else
	{
	    selected = Loader.downTouch(touch, x, y);
	    if(selected == 0){
	    	Game.vibrate();
	    	Game.playSound(Game.SOUND_CLICK);
	    }
	    speed = 0;
	    if(selected == 2)
	    {
                fScroll = inScrollBox(x, y);
                if(fScroll)
                {
                    needSelect = true;
		    int n = scrollY / rowH;
		    // Row under the finger: for scrollY 160 and rowH 80, a press 90 pixels below the box
		    // top gives row 2 + 1 = 3.
		    int c = (y - scrollBox[1]) / rowH;	
	            cursorPos = n + c;
                }
                oldY = sY = y;
	    	Game.vibrate();
	    	if(!fScroll)
	    	    Game.playSound(Game.SOUND_CLICK);
	    }
	    } 
    }

    @Override
    public void pointerDragged(int x, int y)
    {
		    // Leaving the list box ends the drag and stops scrolling.
		    if(fScroll)
		    {
		        fScroll = inScrollBox(x, y);
		        if(!fScroll)
		            isScroll = false;
		        sY = y;
		    }
    }

    @Override
    public void pointerReleased(int x, int y) {
	// A release counts only on the same area that was pressed; releasing on the back button
	// returns to the quest.
	released = Loader.downTouch(touch, x, y);
	if(released != selected)
	    released = -1;
	if(released == 0)
	    GameView.setCurrent(Game.quest);
	if(type == 1)
	{
	    if (fScroll)
	    {
	        sY = y;
	        fScroll = false;
	        isScroll = false;
	    }
	    // In the list, releasing on button 1 or ending an undragged tap on a row acts on the item
	    // in the cursor's row.
	    if(released == 1 || needSelect)
	    {
	        processSelected(sort[cursorPos] + 1);
	    }
	}
	selected = -1;
	needSelect = false;
    }

    /**
     * Opens window n as a modal and hides the cursor; the id of the previous window is saved in
     * oldWnd first.
     */
    public void showWindow(int n)
    {
        Window wnd = null;
        
        hideCursor = true;
        oldWnd = curWnd;
        

        if (n == WND_INFO){
        Log.d("WND_INFO", "-----WND_INFO-----");
        wnd=new BuyWnd(this, WND_INFO, GameData.var(22), GameData.var(23), toBuy, 1, 0) ;
        GameView.showModal(wnd);
    
        }
        else if (n == WND_BUY){
        Log.d("WND_BUY", "-----WND_BUY-----");
        wnd=new BuyWnd(this, WND_BUY, GameData.var(22), GameData.var(23), toBuy, 1, 1);
        GameView.showModal(wnd);
        }else if (n == WND_BUY_DISABLED){
        Log.d("WND_BUY_DISABLED", "-----WND_BUY_DISABLED-----");
        wnd=new BuyWnd(this, WND_BUY_DISABLED, GameData.var(22), GameData.var(23), toBuy, 1, 2);
        GameView.showModal(wnd);
        }else if (n == WND_NOTAVAILABLE){
            Log.d("WND_NOTAVAILABLE", "-----WND_NOTAVAILABLE-----");
            wnd=new Window(this, Width>>1, Height/3, StringManager.getProperty("T16"),StringManager.getProperty("T17"),new int[]{104},WND_NOTAVAILABLE);
            GameView.showModal(wnd);
            }else if (n == WND_BUYSMS){
                Log.d("WND_BUYSMS", "-----WND_BUYSMS-----");
                wnd=new Window(this, Width>>1, Height/3, StringManager.getProperty("T286"),StringManager.getProperty("T287"),new int[]{105,18},WND_BUYSMS);
                GameView.showModal(wnd);
                }
        curWnd = n;
    }

    /**
     * Closes the window and routes its result code. Buy windows buy with code 1 and switch to the
     * SMS offer with code 2; the SMS offer buys with code 1 or reopens the previous window with
     * code 0; the not-available notice returns to the disabled buy window.
     */
    @Override
    public void modalResult(Window wnd, int code) {
    	hideCursor = false;
        int n = wnd.ID;
        GameView.closeModal();
        if(n == WND_INFO)
        {
            Log.d("modalResult WND_INFO", "-----WND_INFO-----");
            if(code == 2)
            {
                showWindow(WND_BUYSMS);
            }
        } else if(n == WND_BUY)
        {
            Log.d("modalResult WND_BUY", "-----WND_BUY-----");
            if(code == 1)
                buyBuilding(toBuy, false);
            else
            if(code == 2)
                showWindow(WND_BUYSMS);
        } else if(n == WND_BUY_DISABLED)
        {
            Log.d("modalResult WND_BUY_DISABLED", "-----WND_BUY_DISABLED-----");
            if(code == 1)
                showWindow(WND_NOTAVAILABLE);
            else
            if(code == 2)
                showWindow(WND_BUYSMS);
        } else if(n == WND_NOTAVAILABLE)
        {
            Log.d("modalResult WND_NOTAVAILABLE", "-----WND_NOTAVAILABLE-----");
            showWindow(WND_BUY_DISABLED);
        } else if(n == WND_BUYSMS)
        {
            if(code == 0)
            {
                if(oldWnd >= 0)
                    showWindow(oldWnd);
            } else
            if(code == 1)
            {
                buyBuilding(toBuy, true);
                toBuy = -1;
            }
        }else if(wnd.ID == WND_HINT){
    		  GameView.closeModal();
              Game.lessons[currentLesson] = 1;//currentLesson在showLesson时赋值
              if (currentLesson == 11)
            	  showLesson(14);
              else
            	  currentLesson = -1;//别删，否则点击关闭提示后又弹出提示。
    	}
    }
    
    /**
     * Shows hint lessons 11 and 14, each only while not yet seen and the game is not paused. The
     * bubble points at the centre of touch area 8 (the first bonus's icon) in town view, or at the
     * first row's icon in the list.
     */
    private void showLesson(int lesson)
    {
    	if (!Game.paused) {
    		currentLesson = lesson;//存当前的提示信息值,在提示关闭时使用
    		int x, y;
    		if (lesson == 11 && Game.lessons[11] == 0) {
    			if (type == 0) {
    				x = touch[8][0] + ((touch[8][2] - touch[8][0]) / 2);
    				y = touch[8][1] + ((touch[8][3] - touch[8][1]) / 2);
    				
    			} else {
    				x = rowX + iconW / 2;
					y = rowY + iconH / 2;

				}
    		} else if (lesson == 14 && Game.lessons[14] == 0) {
    			if (type == 0) {
    				x = touch[8][0] + ((touch[8][2] - touch[8][0]) / 2);
    				y = touch[8][1] + ((touch[8][3] - touch[8][1]) / 2);
					
				} else {
					x = rowX + iconW / 2;
					y = rowY + iconH / 2;

				}
				
			} else {
				
				return;
			}
    		int bubbleAnim;
    		if (type == 0)
    			bubbleAnim = 25;
    		else
    			bubbleAnim = 28;
    		Window wnd = new HintWnd(this, x, y, GameData.var(95), GameData.var(96), Game.lessonsText[lesson], bubbleAnim, WND_HINT);
    		GameView.showModal(wnd);
    		
    }
    	}
    
    /**
     * Same three-pass ordering as sortList, except that the purchasable pass is reordered for some
     * quest levels: bonuses before totems for 9, 17, 28 and 31, and totems in reverse index order
     * for 25.
     */
    private void sortListMy() {
        int n = 0;
        int id = Game.quest.level;

        if(id == 9 || id == 17 || id == 28 || id == 31 )
        {
            for(int i=7;i<13;i++)
                if(bonusLevel[i - 7] > bonus[i - 7])
                    sort[n++] = i;

            for(int i=0;i<7;i++)
                if(totemLevel[i] > totem[i])
                    sort[n++] = i;

            for(int i=13;i<16;i++)
                if(upgradeLevel[i - 13] > upgrade[i - 13])
                    sort[n++] = i;

        } else
        if(id == 25)
        {
            for(int i=6;i>=0;i--)
                if(totemLevel[i] > totem[i])
                    sort[n++] = i;

            for(int i=7;i<13;i++)
                if(bonusLevel[i - 7] > bonus[i - 7])
                    sort[n++] = i;

            for(int i=13;i<16;i++)
                if(upgradeLevel[i - 13] > upgrade[i - 13])
                    sort[n++] = i;

        } else
        {
            for(int i=0;i<16;i++)
                if(i < 7)
                {
                    if(totemLevel[i] > totem[i])
                        sort[n++] = i;
                }
                else
                if(i < 13)
                {
                    if(bonusLevel[i - 7] > bonus[i - 7])
                        sort[n++] = i;
                } else
                if(upgradeLevel[i - 13] > upgrade[i - 13])
                    sort[n++] = i;

        }
        if(n < 16)
        {
            for(int i=0;i<16;i++)
                if(i < 7)
                {
                    if(totemLevel[i] <= totem[i] && totem[i] > 0)
                        sort[n++] = i;
                }
                else
                if(i < 13)
                {
                    if(bonusLevel[i - 7] <= bonus[i - 7] && bonus[i - 7] > 0)
                        sort[n++] = i;
                } else
                if(upgradeLevel[i - 13] <= upgrade[i - 13] && upgrade[i - 13] > 0)
                    sort[n++] = i;

        }
        if(n < 16)
        {
            for(int i=0;i<16;i++)
                if(i < 7)
                {
                    if(totemLevel[i] < 1 && totem[i] < 1)
                        sort[n++] = i;
                }
                else
                if(i < 13)
                {
                    if(bonusLevel[i - 7] < 1 && bonus[i - 7] < 1)
                        sort[n++] = i;
                } else
                if(upgradeLevel[i - 13] < 1 && upgrade[i - 13] < 1)
                    sort[n++] = i;

        }
    }
    
    
    
    @Override
    public void otmenaHint(){
    	currentLesson = -1;//在用户处取消提示后需要将该参数重置
    }
    

}
