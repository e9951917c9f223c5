/*
 * Runs one match-3 level: it owns a Match3Board, steps it from process() every frame, and turns
 * the board's cleared groups into score, combos, super-bar progress and crystal-bar growth. It
 * also draws the board, clock, crystal bar, totems, buttons and timed effects. Effects live in a
 * fixed pool of int arrays: addTask fills a slot, taskAction runs initAction once and then
 * processAction each frame, drawAction paints the live ones, and deleteTask compacts out the
 * finished ones. init() must run before validate(), which computes the screen layout once and
 * queues the level banner through the task pool. A full crystal bar ends the level in gameOver;
 * endless mode continues in place, while quest and puzzle modes open a results window. getData and
 * the byte-array constructor save and restore a game in progress.
 */
package com.dorredex.montezuma2.idreamsky;

/**
 * Extends GameScreen and uses its inherited touch rectangles, selected and released indexes,
 * pointer position pX and pY, and screen Width and Height; all of these are set outside this file.
 */
public class Match3 extends GameScreen{
	
	public Town town;
	public int level;
	
	/**
	 * Amount taken off superProgress each frame outside super mode, in the same fixed-point units;
	 * read from column 11 of the level row by both constructors and on each endless level-up.
	 */
	private int dust_out_speed;
	/**
	 * Crystals already sent flying to the bar; addTask raises it when it accepts a crystal task
	 * and refuses new ones once it reaches maxCrystals, so it never passes the cap.
	 */
	public int crystals;
	public int maxCrystals;
	/**
	 * Crystals that have actually landed; it lags crystals by those still in flight and drives the
	 * bar height and the counter text.
	 */
	private int crystalsCount;
	/**
	 * crystalBarH is the target length in pixels, crystalBarCurH the drawn length that process()
	 * grows toward it, and crystalBarMax the full length read from the bar animation in validate.
	 */
	private int crystalBarH, crystalBarCurH, crystalBarMax;
	/**
	 * Pixels per frame the drawn bar grows; set when a crystal lands so the bar catches up in
	 * about one second.
	 */
	private int crystalBarSpeed;
	private int crystalBarX, crystalBarY;
	public int boardX, boardY;
	/**
	 * Compared with the touch index from Loader.downTouch in pointerPressed to detect a board
	 * press; every constructor, validate and restart set it to -8.
	 */
	public int boardTouch;
	/**
	 * Off-screen image and pixel array for drawSectorHi, created on first use at the clock size
	 * and then reused.
	 */
	private Image clockBuf;
	private int[] rgbBuf;
    /**
     * In quest mode 2 while under the gold limit, 1 while under silver and 0 after; initClock sets
     * 2 in every other mode. It picks the clock frames, and at 0 on quest levels 40 and up
     * process() offers the replay dialog.
     */
    private int clockType;
    private int clockW, clockH;
	private int clockX, clockY;
	public int clockCenterX, clockCenterY;
	
	/**
	 * Written only by gameOver: gold is the reward from the level row, and mask is the medal tier.
	 */
	public int gold, mask;
	/**
	 * Seconds played on this level; once it passes gameTimeTotal, the limit of the current clock
	 * stage, process() calls initClock again.
	 */
	public int gameTime;
	private int gameTimeTotal;
	/**
	 * Gold and silver limits in seconds, set in init.
	 */
	private int goldTime, silverTime;
	
	public String timeString;
	private int seconds, minutes;
	
	/**
	 * Score carried in from the mode's running total; the displayed number is score plus this.
	 */
	public int globalScore;
	public int score;
	private String scoreString;
	/**
	 * Points counted up since scoreAdd last emptied; handed to award 21 as one amount when the
	 * count-up finishes, then reset.
	 */
	private int scoreTmp;
	private int scoreX, scoreY;
	
	public String levelString;
	
	private int cursorX, cursorY;
	private int cursorFrame;
	private int oldX, oldY;
	
	/**
	 * Milliseconds without a new scoring group after which process() closes the combo.
	 */
	private final int comboTimeMax = 1100;
	/**
	 * Milliseconds since the last scoring group; calcScore and startMove reset it.
	 */
	public long comboTime;
	private int combo;
	public int bestCombo;
    /**
     * Totals over the running combo, reported to award checks in calcScore and cleared when the
     * combo closes.
     */
    private int comboItems, comboCrystals, comboBonus, comboFrozen;
    private boolean comboStart;
    private boolean checkCombo;

    /**
     * Taps in a row on the raised totem; selectTotem counts from 1 and passes the count to
     * activateTotem as the combination.
     */
    private int totemCombination;

    /**
     * Board shuffles left; mixPressed spends one only when the board reports a shuffle, and
     * restart and clearCrystalBar refill it to 2.
     */
    private int mixCount = 2;
    public int usedBonus;
    public int usedTotem;
    
    /**
     * When set, process() keeps requesting a fresh hint while hint time remains and no arrow is
     * shown.
     */
    private boolean autoHint;

	/**
	 * Milliseconds the current hint stays visible; at zero the arrows are cleared.
	 */
	private int hintTime;
	/**
	 * Index into mb.moves of the arrow drawn when hintCount is 1; -1 when there is none.
	 */
	private int hint = -1;
	public int[] hintButton;
	private int menuButtonX, menuButtonY; 
	private int hintCount;
	
	/**
	 * Cooldown before the hint button works again; hintIntervalMax keeps the length of the
	 * cooldown that started from zero, for the progress fill on the button.
	 */
	private int hintInterval;
	private int hintIntervalMax;
	
	/**
	 * Number of live tasks; they sit at the front of task, and deleteTask keeps them there.
	 */
	private int taskN;
	private static final int TASK_SIZE = 20;
	/**
	 * Capacity of the task pool; slots are allocated lazily and then reused.
	 */
	private static final int MAX_TASK = 200;
	/**
	 * task is the pool; taskTmp is scratch space for the reorder in deleteTask.
	 */
	private int[][] task, taskTmp;

	public static final int TT_LEVEL = 0, TT_COMBO = 1, TT_SUPERMODE = 2, TT_NOMOVES = 3;
	
	public static final int TASK_NONE = -1;
	public static final int TASK_ADD_CRYSTAL = 0;
	public static final int TASK_MOVE_TOTEM = 1;
	public static final int TASK_SHOW_LEVEL = 2;
	public static final int TASK_SHOW_AWARD = 3;
	public static final int TASK_SHOW_TEXT  = 4;
	public static final int TASK_SHOW_SCORE = 5;
	public static final int TASK_EXPLOSION	= 6;
	public static final int TASK_DETONATION = 7;
	public static final int TASK_FIREPOST = 8;
	public static final int TASK_SOLIDARITY = 9;
	public static final int TASK_DEC_TIME = 10;
	public static final int TASK_FLY_BONUS = 11;
	public static final int TASK_FLY_SNAKE = 12;
	public static final int TASK_CHANGE_ITEM = 13;
	public static final int TASK_FIREBALL = 14;
	
	/**
	 * Slot being run by initAction or processAction; taskAction sets it before each call.
	 */
	private int[] currentTask;

	/**
	 * superMode turns on when superProgress reaches 100 percent and doubles every group's points
	 * while it lasts.
	 */
	private int superProgress;
    private boolean superMode;
    /**
     * Pending fill steps, each adding superProgressInc percent on one frame; calcScore adds one
     * per cleared item outside super mode.
     */
    private int superAdd;
    
    private int superProgressInc = 5;
    
    /**
     * Screen rectangle of the super bar, taken from the second rect of the board-frame animation
     * in validate.
     */
    private int superBarX, superBarY, superBarW, superBarH;
    /**
     * bonusOffs, explosionOffs and lightingOffs centre smaller sprites inside an item cell; for
     * example, itemSize 40 with bonusSize 32 gives an offset of 4.
     */
    private int bonusOffs;
    public int bonusSize;
    private int explosionOffs;
    private int lightingOffs;
    private int itemSize;
    /**
     * Frame counter raised once per process(); animations read frame >> frameDiv, so they advance
     * every second frame.
     */
    private int frame;
    public int boardWidth;

	private int crystalBlockX, crystalBlockY;
	/**
	 * Percent of the puzzle board cleared, set by gameOver in puzzle mode.
	 */
	public int destroyed;
	
	private int crystalText1X, crystalText1Y;
	private int crystalText2X, crystalText2Y;
	
    /**
     * -1 while playing; gameOver sets 0 to 2, and the replay dialog and menu set 3 or 4.
     */
    public int endGame;
    /**
     * Milliseconds collected toward the next whole second.
     */
    private int millis;
    
    /**
     * Totem rectangles relative to totemX and totemY: entries 0 to 6 are rest positions, and entry
     * t+7 is the raised position of totem t.
     */
    public int[][] totemPos;

    public  int totemX, totemY;
    /**
     * Screen-space copies of totemPos, built once in validate for hit tests and lesson anchors.
     */
    private int[][] totemTouch;
    
    /**
     * Random jitter added to the raised totem each frame when GameData.var(60) is 1.
     */
    public int totemShakeX, totemShakeY;
    private int[][] path = new int[16][10];

	/**
	 * Set when the cached background must be redrawn; drawStatic clears it.
	 */
	private boolean updateBackground;

	/**
	 * Scratch parameter array passed to Awards.checkAward.
	 */
	private int[] awardParam = new int[10];

	/**
	 * Points still to be counted into score; addScore and totem 5 add to it, and process() drains
	 * it in steps.
	 */
	private int	scoreAdd;
	/**
	 * Per-award state copied from Awards.awards before the board step, so testAwards can spot
	 * awards changed during the frame.
	 */
	private byte[] awards;
	
	private static int cheatAward = 0;

	private Match3Board mb;
	
    private int frameDiv = 1;
	
    private int currentTotem = -1;
    /**
     * Set true when a raise is queued and false when a lowering is queued or a raise finishes;
     * while true, tapping another totem does not raise it.
     */
    private boolean forbidTotem;
    /**
     * Totems hidden at their rest place while a move task draws them in flight.
     */
    private boolean hideTotem[] = new boolean[7];

    /**
     * Item colours allowed on this level, filled by getItemList; itemNum is the count.
     */
    public int[] itemList = new int[8];
    public int itemNum;
    
    /**
     * Bonus kinds of which the town owns at least one, filled by initBonus.
     */
    public int[] bonusList = new int[6];
    public int bonusNum;
    
    /**
     * Scratch list of board indexes filled by board queries.
     */
    private int[] tmpList = new int[64];
	
	private long deltaT;
	
    /**
     * Per-step sideways and vertical offsets of the four explosion pieces, indexed by the task's
     * step counter, which stops at the last entry.
     */
    private int[] pathX = {5, 10, 15, 20, 25, 30, 35, 40, 45, 50};
    private int[] pathY = {5, 10, 15, 20, 25, 30, 35, 40, 45, 50};
	
    /**
     * Music tracks; one is picked at random the first time validate runs.
     */
    private int[] music = {2, 3, 4};
    private int curMusic;
    /**
     * Highest-priority sound requested this frame, or -1; it is played and cleared at the end of
     * process().
     */
    private int curSound;
    
    /**
     * Lesson whose hint window is open, or -1; while one is set, checkLesson does nothing.
     */
    private int currentLesson = -1;
    /**
     * Milliseconds until the next lesson check.
     */
    private int lessonCheckTime = 500;
    private static final int lessonCheckTimeMax =  500;
    
    /**
     * -1 during play; from 0 upward it counts frames of the network sequence handled in process().
     */
    private int synchronizeStep = -1;
    
    /**
     * Network action, from 1 to 5, that process() runs once the sync window has been shown.
     */
    private int kudaPosleGdite = 0;
    
    private String maxCrystalsString;
    private String crystalsCountString;
    
    private static int nError;
    
    private static final int WND_RESULTS		= 0;
	private static final int WND_REPLAY 		= 1;
	private static final int WND_MENU 			= 2;
	private static final int WND_HINT 			= 3;
	
	private static final int WND_SEND_RESULT 	= 5;
	private static final int WND_VIP_REG 		= 6;
	private static final int WND_ERR_YCR 		= 7;
	private static final int WND_XOTITE_SINX 	= 8;
	private static final int WND_VSEM_KONEC 	= 9;
	private static final int WND_SYNC 			= 10;

	private boolean showLevelNumber, newLevel;
	private boolean showAward;

	private int gameFieldX;
	private int gameFieldY;

	private int textFrameHeight;
	private int textFrameWidth;

	public int minMoves;
	public int moves;

	/**
	 * Random delay refreshed every frame, used below as the fallback for a missing stored
	 * countdown.
	 */
	private static int lDefenceDly = Heroes.getRandomDelay();
	private static int defenceParam;
    
	/**
	 * Starts a fresh level: copies the decay speed, builds the board from level data and reports
	 * awards 5 and 16 with 0. init() and validate() must follow before drawing.
	 */
	public Match3 (Town t, int lev){	
		this.town = t;
		this.boardTouch = -8;
		
		level = lev;
		dust_out_speed = Levels.levels[lev][11];
		initBoard();
		
		updateTimeString();
		awardParam[0] = 0;Awards.checkAward(5, awardParam);
		awardParam[0] = 0;Awards.checkAward(16, awardParam);
	}
	/**
	 * Restores a game saved by getData; fields are read in exactly the order getData writes them,
	 * so changing one side means changing the other.
	 */
	public Match3 (Town t, byte[] data){	
		this.town = t;
		this.boardTouch = -8;
		
		DataBuffer db = new DataBuffer(data);
		// The steel-shield flag comes first in the data but can only be applied once the board
		// exists.
		boolean tmp = db.readBoolean();
		mixCount = db.read();
		level = db.read();
		crystals = db.readShort();
		// Only the queued crystal count is saved; on restore every crystal counts as landed, a
		// case initCrystalBar handles.
		crystalsCount = crystals;
		dust_out_speed = Levels.levels[level][11];
		
		byte[] state = db.readArray();
		byte[] bonusForce = db.readArray();
		mb = new Match3Board (this, level, state, bonusForce, false); 
		mb.steelShield = tmp;

		minutes = db.readShort();
		seconds = db.readByte();
		// For example, 3 minutes and 15 seconds restore gameTime as 195.
		gameTime = minutes*60+seconds;
		score = db.readInt();
		
		updateTimeString();
	}

	/**
	 * Each clear bit among the low seven bits of column 1 enables that colour; for example, caps 5
	 * (binary 101) rules out colours 0 and 2, leaving 1, 3, 4, 5 and 6.
	 */
	private void getItemList(int lev){
		int caps = Levels.levels[lev][1];
		itemNum = 0;
		
		for (int i=0; i<7; i++) {
			if ( (caps & 1) == 0 )  itemList[itemNum++] = i;
			caps = caps >> 1;
		}

	}
	
	/**
	 * Column 15 of the level row names a fixed layout and its bonus table; a negative value builds
	 * a board with no preset layout or bonuses.
	 */
	private void initBoard(){
		int l = Levels.levels[level][15];
		if ( l >= 0 ){
			int bs = 8*8;
			byte[] bonusForce = new byte[bs];
			// -1 marks a cell with no forced bonus.
			for (int i = 0 ; i<bs; i++) bonusForce[i] = -1;
			byte[] bonus = Levels.bonusData[l]; 
			if (bonus != null) {
				// pairs of (row << 3 | column, bonus)
				int  s = bonus.length >> 1; 
				for (int i = 0; i< s; i++){
					// For example, a position byte of 26 gives row 3, column 2, which is cell 26.
					int r = bonus[(i << 1)] >> 3;
					int c = bonus[(i << 1)] & 7;
					bonusForce[r*8+c] = bonus[(i << 1)+1];
				}
			}
			// The last argument is true only in puzzle mode.
			mb = new Match3Board (this, level, Levels.levelsData[l], bonusForce, Game.gameMode == Game.GM_PUZZLE);
		}
		else {
			mb = new Match3Board (this, level, null, null, false); 
		}
	}

	/**
	 * Writes the state read back by the byte-array constructor, in the same order; the buffer
	 * starts with room for 516 bytes.
	 */
	public byte[] getData(){
		DataBuffer db = new DataBuffer( 516 );
		db.write(mb.steelShield);
		db.write((byte)mixCount);
		db.write((byte)level);
		db.write((short)crystals);
		db.write(mb.boardState);
		db.write(mb.bonusState);
		db.write( (short)(minutes) );
		db.write( (byte)seconds );
		db.write(score);
		return db.getData();
	}
	
	
	/**
	 * Reads the level limits, stretches the medal times by the town upgrade, creates the task pool
	 * and item lists, then starts the screen. It must run before validate, whose level banner goes
	 * through addTask and the task pool.
	 */
	public void init() {
		
		curMusic = -1;
		curSound = -1;

		maxCrystals = Levels.levels[level][0];
		maxCrystalsString = Integer.toString( maxCrystals );
		
		// Columns 4 and 5 hold the gold minutes and seconds, columns 7 and 8 the silver ones.
		goldTime = Levels.levels[level][4] * 60 + Levels.levels[level][5];
		silverTime = Levels.levels[level][7] * 60 + Levels.levels[level][8];
		

		// Town upgrade 2 lengthens both limits by a percentage; for example, goldTime 120 with 25
		// percent becomes 150.
		int inc = 0, ul = town.upgrade[2];
		if (ul>0) inc = Town.upgradeParam[2][ul-1];
		goldTime += goldTime*inc/100;
		silverTime += silverTime*inc/100;

		
		// Needs goldTime and silverTime, which are set just above.
		initClock();
		
		task = new int[MAX_TASK][];
		taskTmp = new int[MAX_TASK][];
		
		getItemList(level);
		
		int l = path.length;
		for (int i=0; i<l; i++){
			path[i][0] = -1;
		}
		
        currentTotem = -1;
		awards = new byte[ Awards.awards.length ];
		
		initScore();
		initBonus();
		
		showLevelNumber = true;
		newLevel = true;
		start();
	}
	/**
	 * For example, owned counts {0, 2, 0, 1, 0, 0} give bonusList {1, 3} and bonusNum 2.
	 */
	private void initBonus(){
		bonusNum = 0;
		for (int i = 0; i< 6; i++){
			if ( town.bonus[i] > 0 ) {
				bonusList[bonusNum++] = i;
			}
		}
	}
	
	/**
	 * Endless play always starts from zero, while quest and puzzle carry their mode totals; any
	 * other mode keeps the previous globalScore.
	 */
	private void initScore(){
		if ( Game.gameMode == Game.GM_QUEST ) globalScore = Game.questScore;
		else if ( Game.gameMode == Game.GM_ENDLESS ) globalScore = 0;
		else if ( Game.gameMode == Game.GM_PUZZLE ) globalScore = Game.puzzleScore;
		scoreString = Integer.toString(score+globalScore);
	}
	
	private void initCrystalBar(){
		// For example, a 200-pixel bar with 3 of 10 crystals gives 60.
		crystalBarH = crystalBarMax * crystalsCount / maxCrystals;
		crystalBarCurH = crystalBarH;
		// Only a growing bar ends the level. A game saved with every crystal counted but its bar
		// not yet full starts one step short, so its first frame fills the bar.
		if (crystalsCount == maxCrystals) {
			crystalBarCurH--;
			crystalBarSpeed = 1;
		}
		crystalsCountString = Integer.toString( crystalsCount);
	}
	
	/**
	 * Loads the screen's resources. The layout block runs only while touch is null, so later calls
	 * only redraw the background, restart the music and show any pending level banner.
	 */
	public void validate() {
		Loader.init("/e.l", 5); 
		
		updateBackground = true;
		if (touch == null) {
			
			if (Game.orientation == 0) {
				touch = Loader.getAnimationRect(0, Game.stageTouch);
				totemPos = Loader.getAnimationRect(12,0);
			}
			else {
				touch = Loader.getAnimationRect(35,0);
				totemPos = Loader.getAnimationRect(36,0);
			}
			
			
			// Keeps the menu button and touch rect 7 (and rect 8 when var(85) is 1) at the same
			// distance from the bottom on the real screen height; a rect whose top was 20 above
			// the stage bottom ends up 20 above Height.
			if ( GameData.var(84)==1 ){
				int dy = GameView.stageHeight - touch[7][1];
				touch[0][1] = Height - dy;
				touch[0][3] = Height;
				touch[7][1] = Height - dy;
				touch[7][3] = Height;
				
				if ( GameData.var(85)==1 ){
					dy = GameView.stageHeight - touch[8][1];
					touch[8][1] = Height - dy;
					touch[8][3] = Height;
				}

				touch[1][1] += Game.correctStageY;
				touch[10][1]+= Game.correctStageY;
			}
			
			if (GameData.STAGE == 16){
				touch[1][1]-=2;
			}
			
			
			// Item size is the width of the first rect of animation 15, frame 0; the board and
			// item classes receive it through static fields.
			int[][] itemAnimSize = Loader.getAnimationRect(15, 0);
			itemSize = itemAnimSize[0][2];
			Match3Board.itemSize = itemSize;
			
			Match3Item.itemSize = itemSize;
			// Item speed depends on the stage and is multiplied by four when StringManager.uskor
			// is set.
			Match3Item.maxSpeed = GameData.itemSpeed[GameData.STAGE]; 
			if (StringManager.uskor ) Match3Item.maxSpeed*=4; 

			
			itemAnimSize = Loader.getAnimationRect (15, 1);
			bonusSize = itemAnimSize[0][2];
			bonusOffs = (itemSize - bonusSize) / 2;
			
			itemAnimSize = Loader.getAnimationRect (15, 2);
			explosionOffs = (itemSize - itemAnimSize[0][2]) / 2;			
			
			itemAnimSize = Loader.getAnimationRect (15, 4);
			lightingOffs = (itemSize - itemAnimSize[0][2]) / 2;			
			
			
			// The board is eight cells each way.
			boardWidth = itemSize*8;
			
			int[][] tmp = Loader.getAnimationRect(11, 0);
			gameFieldX = touch[1][0];
			gameFieldY = touch[1][1];
			boardX = gameFieldX +tmp[0][0]; 
			boardY	= gameFieldY+tmp[0][1];
			
			// The board touch rect is cut down to the board's exact area.
			touch[1][2] = boardX + boardWidth;
			touch[1][3] = boardY + boardWidth;
			
			boardTouch = -8;
			mb.boardX = boardX;
			mb.boardY = boardY;
			
			superBarX = gameFieldX +tmp[1][0]; 
			superBarY = gameFieldY+tmp[1][1];
			superBarW = tmp[1][2]-tmp[1][0];
			superBarH = tmp[1][3]-tmp[1][1];
			
			crystalBlockX = touch[10][0];
			crystalBlockY = touch[10][1];

			// The bar animation supplies three rects: the bar itself, then the boxes for the
			// landed-count and total-count texts.
			tmp = Loader.getAnimationRect(GameData.var(32) + 38, 0);
			// GameData.var(32) picks a vertical bar (animation 38, measured by height) or a horizontal
			// one (animation 39, measured by width).
			if ( GameData.var(32)==0 ) crystalBarMax = tmp[0][3]-tmp[0][1];
			else crystalBarMax = tmp[0][2]-tmp[0][0];
			
			
			crystalBarX = crystalBlockX+tmp[0][0];
			crystalBarY = crystalBlockY+tmp[0][1];
			
			// Both counter texts are drawn centred in their rects.
			crystalText1X = crystalBlockX+tmp[1][0] + ((tmp[1][2]-tmp[1][0]) >> 1);
			crystalText1Y = crystalBlockY+tmp[1][1] + ((tmp[1][3]-tmp[1][1]) >> 1);
			crystalText2X = crystalBlockX+tmp[2][0] + ((tmp[2][2]-tmp[2][0]) >> 1);
			crystalText2Y = crystalBlockY+tmp[2][1] + ((tmp[2][3]-tmp[2][1]) >> 1);

			
			// Needs crystalBarMax, set just above.
			initCrystalBar();

			
			clockX = touch[6][0];
			clockY = touch[6][1];
			clockCenterX = touch[9][0]+ ((touch[9][2]-touch[9][0]) >> 1);
            clockCenterY = touch[9][1]+ ((touch[9][3]-touch[9][1]) >> 1);
            
            clockW = touch[6][2] - touch[6][0];
            clockH = touch[6][3] - touch[6][1];

			hintButton = new int[] {touch[3][0], touch[3][1], touch[3][2], touch[3][3]};
			
			menuButtonX = touch[0][0] + ( (touch[0][2]-touch[0][0]) >> 1 );
			menuButtonY = touch[0][1] + ( (touch[0][3]-touch[0][1]) >> 1 );
			
			
			scoreX = touch[5][0] + ( (touch[5][2]-touch[5][0]) >> 1 );
			scoreY = touch[5][1] + ( (touch[5][3]-touch[5][1]) >> 1 );

			totemX = touch[8][0];
			totemY = touch[8][1];
			
			{
				// Screen-space totem hit rects, used by cheat and showLesson.
				int l = totemPos.length;
				totemTouch = new int[l][4]; 
				for (int i = 0; i< l; i++){
					totemTouch[i][0]= totemPos[i][0] + totemX;
					totemTouch[i][1]= totemPos[i][1] + totemY;
					totemTouch[i][2]= totemPos[i][2] + totemX;
					totemTouch[i][3]= totemPos[i][3] + totemY;
				}
			}
			
			tmp = Loader.getAnimationRect(27, 0);
			
			textFrameWidth = tmp[0][2];
			textFrameHeight = tmp[0][3];
			
			// The board is filled only after it has received boardX and boardY.
			mb.fillBoard(Game.gameMode == Game.GM_PUZZLE);
		}
		
		updateLevelString();
		
		// The endless level is shown 1-based.
		if (Game.gameMode == Game.GM_ENDLESS) Game.endlessLevel = level + 1;
		
		Loader.setFrameStyle(2);
		Loader.setFrameStyle(1, 34);
		
		endGame = -1;
		// The track is chosen once; later validate calls replay the same one.
		if (curMusic < 0) {
			curMusic = music[GameUtil.getRandom(music.length)];
		}
		Game.playMusic(curMusic);
		if (newLevel) {
			newLevel = false;
			playSound(Game.SOUND_LEVEL_START);
		}
		if (showLevelNumber) {
			// The level banner shows for 3000 ms, once after each init.
			addTask(new int[]{ TASK_SHOW_LEVEL, 3000 });
			showLevelNumber = false;
		}
	}
	
	/**
	 * Draws each item at its board-relative position plus the board origin, then its overlays, the
	 * hint arrows, and the cursor or selection ring.
	 */
	private void drawBoard() {
		int bx = boardX, by = boardY;
		
		
		if (!Game.isStaticDraw) 
			Loader.drawAnimation(11, 1, gameFieldX, gameFieldY);

		drawSuperBar();

			Match3Item[] items = mb.items;
			int l = items.length, f = frame >> frameDiv, selItem = mb.selectedItem;
			for (int i=0; i<l; i++){
				if (items[i] == null) continue;
				Match3Item item = items[i];
				int ix = item.x, iy = item.y;
				// Under key control the selected item jitters each frame to mark it.
				if ( !Game.isTouch && selItem >= 0 && item == items[selItem]) {
					ix += GameUtil.getRandom(3) - 1;
					iy += GameUtil.getRandom(3) - 1;
				}
				int t = item.type, itemFrame = item.frame >> frameDiv;
				// Plain items come from animation 16, in blocks of eight frames per colour: colour
				// t >> 1 picks the block and the item frame picks the step, so t 6 at frame 11
				// gives (3 << 3) | 3 = 27. Items with a bonus use frame t of animation 4.
				if (item.bonus == 0) Loader.drawAnimation(16, (t >> 1) << 3 | (itemFrame & 7), ix+bx + bonusOffs, iy+by + bonusOffs);
				else 
				Loader.drawAnimation(4, t, ix+bx, iy+by);
				
				// Bonus kinds above zero draw their own animation (16 plus the kind) over the
				// item; kind 3 adds a level frame and kind 1 a two-frame level marker.
				if (item.bonus >= 0 && item.bonus != 0) {
					int bonusX = ix+bx+bonusOffs, bonusY = iy+by+bonusOffs;
					if (item.bonus == 3) {
						Loader.drawAnimation(item.bonus+16, itemFrame & 7, bonusX, bonusY);
						Loader.drawAnimation(item.bonus+16, item.bonusLevel+8, bonusX, bonusY);
					} else {
						Loader.drawAnimation(item.bonus+16, itemFrame & 7, bonusX, bonusY);
						if (item.bonus == 1)	Loader.drawAnimation(item.bonus+16, 8+(item.bonusLevel<<1)+(itemFrame & 1), bonusX, bonusY);
					}
				} 
				else if (item.frozen) Loader.drawAnimation(4, 0xf,ix+bx, iy+by);
				else if ( (t & 1) == 1 ) Loader.drawAnimation(4, 0x10+(itemFrame % 10),ix+bx, iy+by);
					
				
				// Action 4 adds animation 22, cycling through six frames.
				if (item.action == 4) {
						Loader.drawAnimation(22, f % 6, ix+bx, iy+by);
				}
			}
			
			f &= 3;
			// A move is a row, a column and a direction; direction d uses arrow animation 9 - d at
			// the move's cell. With one arrow mb.moves[hint] is shown, otherwise the first
			// hintCount moves.
			if ( hintCount > 0 ) {
			if (hintCount == 1) {
				Loader.drawAnimation(9 - mb.moves[hint][2], f, mb.moves[hint][1]*itemSize + bx, mb.moves[hint][0]*itemSize+by);
			} else {
				for (int i = 0; i< hintCount; i++){

					Loader.drawAnimation(9 - mb.moves[i][2], f, mb.moves[i][1]*itemSize + bx, mb.moves[i][0]*itemSize+by);
				}
			}
			}
			
			// Touch play rings the selected item; key play rings the cursor cell.
			if (Game.isTouch) {				
				if ( selItem >= 0 && items[selItem] != null) {
					Loader.drawAnimation(6, f, items[selItem].x+bx+ bonusOffs, items[selItem].y+by+ bonusOffs);
					
				}
			}
			else Loader.drawAnimation(6, f, cursorX*itemSize+bx + bonusOffs, cursorY*itemSize+by + bonusOffs);
			
	}
	
	/**
	 * Draws the empty bar, then the filled part clipped to the progress; in super mode the fill
	 * alternates between two frames.
	 */
	private void drawSuperBar() {
		Loader.drawAnimation(11, 2, superBarX, superBarY);
		
		// superProgress is a percentage in 22.10 fixed point
		if (superProgress > 0) {
    		// When var(81) is 0 the bar fills left to right by width, otherwise bottom to top by
    		// height; a width of 100 at 50 percent (51200) clips to (100 * 51200 / 100) >> 10 =
    		// 50.
    		if ( GameData.var(81)==0 )
				if (superMode) 
					Loader.drawAnimationClip (11, 3+(frame >> frameDiv & 1), superBarX, superBarY,
							(superBarW * superProgress / 100 ) >> 10, superBarH, -1);
				else Loader.drawAnimationClip (11, 3, superBarX, superBarY,
						(superBarW * superProgress / 100) >> 10, superBarH, -1);
    		else {
    			int h = (superBarH * superProgress / 100) >> 10;
    			Loader.canvasClip(0,	superBarY+superBarH-h, Width, h);

    			if (superMode) 
    				Loader.drawAnimation(11, 3+(frame >> frameDiv & 1),  superBarX, superBarY);
    			else Loader.drawAnimation(11, 4,  superBarX, superBarY);
    				
    			Loader.canvasRestore();
    			}    		
    	}
	}



	/**
	 * Horizontal bar: the full sprite is clipped to the drawn length from the bar's left edge.
	 */
	private void drawCrystalBarH(){
		int h = crystalBarCurH;
        if (!Game.isStaticDraw) Loader.drawAnimation(39, 1, crystalBlockX,  crystalBlockY);
		Loader.canvasClip(crystalBarX, 0, h, Height);
		Loader.drawAnimation(39, 2, crystalBarX, crystalBarY);
		Loader.canvasRestore();
		Game.imgFnt[3].drawString(crystalsCountString, crystalText1X, crystalText1Y, 3);
		Game.imgFnt[3].drawString(maxCrystalsString, crystalText2X, crystalText2Y, 3);
	}
	/**
	 * Vertical bar: the clip keeps the lowest crystalBarCurH pixels of the sprite, so the bar
	 * rises from the bottom.
	 */
	private void drawCrystalBarV(){
		int h = crystalBarCurH;
        if (!Game.isStaticDraw) Loader.drawAnimation(38, 1, crystalBlockX,  crystalBlockY);
		Loader.canvasClip(0, crystalBarY + crystalBarMax - h, Width, h);
		Loader.drawAnimation(38, 2, crystalBarX, crystalBarY);
		Loader.canvasRestore();
		Game.imgFnt[3].drawString(crystalsCountString, crystalText1X, crystalText1Y, 3);
		Game.imgFnt[3].drawString(maxCrystalsString, crystalText2X, crystalText2Y, 3);
	}
	
	/**
	 * Flat-arc alternative to drawSectorHi, inset 8 pixels, yellow in the gold stage and cyan
	 * otherwise, sweeping ang degrees clockwise from the top.
	 */
	private void drawSectorLo(int x, int y, int w, int h, int ang) {
		if (clockType == 2) Loader.setColor(0xfff400);
		else Loader.setColor(0x0ad4dc);
		Loader.fillArc(x+8, y+8, w - 16, h - 16, 90, -ang);
	}
	/**
	 * Composes the clock face into clockBuf, paints all but an ang-degree sector in the key
	 * colour, turns key pixels transparent and blits the result, so only that sector of the face
	 * shows.
	 */
	private void drawSectorHi(int x, int y, int w, int h, int ang) {
		if (clockBuf == null) {
			clockBuf = Image.createImage(clockW, clockH);
			rgbBuf = new int[clockW * clockH];
		}
		
		Graphics gtmp = Game.getGraphics(), dg = clockBuf.getGraphics();
		Game.setGraphics(dg);
		
		// magenta is the transparent key colour
		Loader.setColor(0xffff00ff);
		Loader.fillRect(0, 0, w, h);
		
				// Face frame for the current stage.
				Loader.drawAnimation(10, (clockType-1)<<1, 0, 0);
				
			Loader.setColor(0xffff00ff);
			// Start angle 90 is the top; the key colour covers 360 - ang degrees, leaving ang
			// degrees visible.
			Loader.fillArc(5, 5, w - 10, h - 10, 90, 360-ang);
			
		clockBuf.getRGB(rgbBuf, 0, w, 0, 0, w, h);

		int l = rgbBuf.length;
		for (int i = 0; i<l; i++)
			if (rgbBuf[i] == 0xffff00ff) rgbBuf[i] = 0;
		
		// The screen target is restored before the blit so the result lands on screen.
		Game.setGraphics(gtmp);		
		Loader.drawRGB(rgbBuf, 0, w, x, y, w, h, true);
		
	}
	
	/**
	 * Draws the clock frame; in quest mode adds the sector for time used in this stage, then
	 * overlays and the time text, or in puzzle mode an undo marker.
	 */
	private void drawClock() {
    	int x = clockX, y = clockY;
    	boolean hi = true;

    	Loader.drawAnimation(10, clockType<<1, x, y);
    	
    	if (Game.gameMode == Game.GM_QUEST && clockType > 0) {
    		int ang;
    		// The sector measures only the current stage: goldTime 120 at gameTime 30 gives 90
    		// degrees, and past gold the span is silver minus gold.
    		if (gameTime <= goldTime) ang = gameTime * 360 / goldTime;
    		else ang = (gameTime - goldTime) * 360 / (silverTime - goldTime);
    		
    		if (hi) drawSectorHi(x, y, clockW, clockH, ang);
    		else drawSectorLo(x, y, clockW, clockH, ang);
    	}
    	Loader.drawAnimation(10, 0x6, x, y);
    	
    	Loader.drawAnimation(10, 0x7+clockType, x, y);
    	Loader.drawAnimation(10, 1+(clockType<<1), x, y);

    	if ( Game.gameMode == Game.GM_PUZZLE ) { 
    		if ( mb.hasUndo() ) Loader.drawAnimation(10, 0xa, x, y);
    	} else Game.imgFnt[3].drawString(timeString, clockCenterX, clockCenterY, 3);
	}

	/**
	 * Draws owned totems at rest, except the raised one and any in flight, then the raised one at
	 * its up position plus the shake offset; no totems appear in puzzle mode.
	 */
	private void drawTotems(){
		int x = totemX, y = totemY;
		     
        if (!Game.isStaticDraw) Loader.drawAnimation(12, 1, x, y);
        if ( Game.gameMode != Game.GM_PUZZLE ) {
        	for (int i = 0; i< 7; i++){
        		if (currentTotem != i && !hideTotem[i] && town.totem[i] > 0) 
        			Loader.drawAnimation(12, 2+i, totemPos[i][0]+x, totemPos[i][1]+y);
        	}
        	int t = currentTotem;
        	if (t >= 0) Loader.drawAnimation(12, 2+t, totemPos[t+7][0]+x+totemShakeX, totemPos[t+7][1]+y+totemShakeY);
        }
	}
	
	/**
	 * Portrait version of drawTotems, using animation 36.
	 */
	private void drawTotemsH(){
		int x = totemX, y = totemY;
        if ( Game.gameMode != Game.GM_PUZZLE ) {
        	if (!Game.isStaticDraw) Loader.drawAnimation(36, 1, x, y);
        	for (int i = 0; i< 7; i++){
        		if (currentTotem != i && !hideTotem[i] && town.totem[i] > 0) 
        			Loader.drawAnimation(36, 2+i, totemPos[i][0]+x, totemPos[i][1]+y);
        	}
        	int t = currentTotem;
        	if (currentTotem >= 0) Loader.drawAnimation(36, 2+t, totemPos[t+7][0]+x+totemShakeX, totemPos[t+7][1]+y+totemShakeY);
        }
	}
	
	/**
	 * Draws levelString centred on the board, with the font tracing temporarily set to sdvig and
	 * then restored.
	 */
	private void drawLevelNum(int sdvig){
		int tx = boardX+(boardWidth >> 1), ty = boardY + (boardWidth >> 1);
		int tmp = Game.imgFnt[0].tracing;
		if (sdvig > 0) Game.imgFnt[0].tracing = sdvig;
		Game.imgFnt[0].drawString(levelString, tx, ty, 3);
		Game.imgFnt[0].tracing = tmp;
	}
	
	/**
	 * Draws an award's text in a frame near the bottom of the board; the text key is T plus 125 +
	 * 2 * numAward, so award 3 reads T131.
	 */
	private void drawAward(int numAward) {
		int x = boardX+((boardWidth-textFrameWidth)>>1);
		int y = boardY + boardWidth-textFrameHeight - 10;
		int tx = boardX+(boardWidth >> 1), ty = y+(textFrameHeight >> 1);

		
		Loader.drawAnimation(27, 1,x ,y);
		String temp = StringManager.getProperty("T" + (125 + (numAward<<1)) );
		int ww = textFrameWidth-GameData.AWARD_BOX_MINUS_KUB;
		
		int top = ty;
		// Text wider than the frame wraps, so the block starts half a line higher to stay centred.
		if (Game.imgFnt[GameData.var(106)].stringWidth(temp) > ww) top-=Game.imgFnt[GameData.var(106)].getHeight() >> 1;  
		
		Loader.drawBlockText(temp, GameData.var(106), GameData.AWARD_BOX_SDVIG+tx, top, 3, ww, 0);
	}
	
	/**
	 * Same tracing swap as drawLevelNum, for text key T plus numText.
	 */
	private void drawText(int x, int y, int numText, int sdvig){
		int tmp = Game.imgFnt[0].tracing;
		if (sdvig > 0) Game.imgFnt[0].tracing = sdvig;
		Game.imgFnt[0].drawString(StringManager.getProperty("T" + numText), x, y, 3);
		Game.imgFnt[0].tracing = tmp;
	}
	
	/**
	 * Draws the mix and hint buttons (restart and undo in puzzle mode) in one of two layouts
	 * chosen by var(51), then the menu button unless the background is cached.
	 */
	private void drawGameButtons() {
		if ( GameData.var(51)==0 ) {
				// The pressed frame shows only while touch 2 is held and shuffles remain.
				int sel = selected == 2 ? 1 : 0;
				if ( mixCount == 0 ) sel = 0;
				
				Loader.drawAnimation(7, 0 + sel, touch[2][0], touch[2][1]);
				
				if ( Game.gameMode == Game.GM_PUZZLE ) {
					if (Game.isTouch)  Loader.drawAnimation(7, 4, touch[2][0], touch[2][1]);
				}
				else if ( mixCount > 0 ){
					if ( mixCount == 1 ) Loader.drawAnimation(7, 2, touch[2][0], touch[2][1]);
					else Loader.drawAnimation(7, 2+3, touch[2][0], touch[2][1]);
				}

			if ( Game.gameMode == Game.GM_PUZZLE ) 
				Loader.drawAnimation(7, 0, touch[3][0], touch[3][1]);
			else {
				sel = (selected != 3 && hintInterval <= 0) ? 0 : 1; 
				Loader.drawAnimation(7, 0 + sel, touch[3][0], touch[3][1]);
			
				if ( hintInterval>0 ) {
				// The cooldown fill is the fraction already elapsed: a maximum of 10000 with 4000
				// left gives 60 percent of the button width.
				int pr = (hintIntervalMax-hintInterval)*100/hintIntervalMax;
	            Loader.drawAnimation(7, 0, touch[3][0], touch[3][1], (touch[3][2]-touch[3][0])*pr/100, -1, -1);
				}
				
				if ( hintInterval==0 ) Loader.drawAnimation(7, 3, hintButton[0], hintButton[1]);
			}			

		} else {

			if ( Game.gameMode == Game.GM_PUZZLE ) {
				// In puzzle mode with keys, some stages leave these buttons out.
				if (Game.isTouch || (GameData.STAGE!=2 && GameData.STAGE!=3 && GameData.STAGE!=4 && GameData.STAGE!=5) ) Loader.drawAnimation(7, 6, touch[2][0], touch[2][1]);
				if (Game.isTouch || (GameData.STAGE!=2 && GameData.STAGE!=3 && GameData.STAGE!=4) ) Loader.drawAnimation(7, mb.hasUndo() ? 8 : 7, touch[3][0], touch[3][1]);
			
			} else {
				
				if ( mixCount > 0 ){
					int sel = 0;
					// Frame 1 marks the button as usable: shuffles remain and the board is still.
					if ( mixCount>0 && !mb.isAnimation ) sel = 1; 
					if ( mixCount == 1 ) Loader.drawAnimation(7, sel, touch[2][0], touch[2][1]);
					else Loader.drawAnimation(7, sel+4, touch[2][0], touch[2][1]);
				}

				int sel = (hintInterval<=0 && !mb.isAnimation) ? 1 : 0; 
				Loader.drawAnimation(7, 2+sel, touch[3][0], touch[3][1]);
			
				if ( hintInterval>0 ) {
				int pr = (hintIntervalMax-hintInterval)*100/hintIntervalMax;
	            Loader.drawAnimation(7, 3, touch[3][0], touch[3][1], (touch[3][2]-touch[3][0])*pr/100, -1, -1);
				}
			
			}
		
		}

        if ( !Game.isStaticDraw ) {
    		Loader.drawAnimation(13, Game.orientation, touch[7][0], touch[7][1]);
    		if ( GameData.var(50)==0 ) Game.imgFnt[1].drawString(StringManager.getProperty("T201"), menuButtonX, menuButtonY, 3);
    	}
			
	}
	
	/**
	 * Paints the unchanging background into the off-screen buffer only when updateBackground is
	 * set, then copies the buffer every frame.
	 */
	private void drawStatic(){
		
		Graphics gr = Game.getGraphics();
		if (updateBackground) {
			updateBackground = false;
			Game.setOffscreen();
			
			if (GameData.var(108) == 1 ) Loader.drawImage(Game.backImg, 0, 0, 0);
			
			if (Game.orientation == 0) {	
				Loader.drawAnimation(14, 0, 0, 0);
				
				Loader.drawAnimation(3, 0, touch[4][0], touch[4][1]);
				Loader.drawAnimation(3, Game.player.sex + 1 , touch[4][0], touch[4][1]);
			} else {
				Loader.drawAnimation(41, 0, 0, 0);
				
				Loader.drawAnimation(40, 0, touch[4][0], touch[4][1]);
			}
			
			if (Game.orientation == 0) {
				Loader.drawAnimation(12, 1, totemX, totemY); 
			} else {
				Loader.drawAnimation(36, 1, totemX, totemY); 
			}
			
			Loader.drawAnimation(GameData.var(32) + 38, 1, crystalBlockX, crystalBlockY);
			Loader.drawAnimation(11, 1, gameFieldX, gameFieldY);
			Loader.drawAnimation(11, 5, gameFieldX, gameFieldY);
			
			Loader.drawAnimation(13, Game.orientation, touch[7][0], touch[7][1]);
			if ( GameData.var(50)==0 ) Game.imgFnt[1].drawString(StringManager.getProperty("T201"), menuButtonX, menuButtonY, 3);
			// Restores the drawing target so later draws go to the screen.
			Game.setGraphics(gr);
		}
		Game.drawOffscreen();
	}

	/**
	 * Landscape frame: background, score, clock, board, crystal bar, totems and buttons, then
	 * tasks last so effects sit on top.
	 */
	private void drawLandscape() {
		
		if (Game.isStaticDraw) drawStatic();
		else {
			if (GameData.var(108) == 1 ) Loader.drawImage(Game.backImg, 0, 0, 0);
			Loader.drawAnimation(14, 0, 0, 0);
			Loader.drawAnimation(3, 0, touch[4][0], touch[4][1]);
			Loader.drawAnimation(3, Game.player.sex + 1 , touch[4][0], touch[4][1]);
		}
		
		
		Game.imgFnt[3].drawString(scoreString, scoreX, scoreY, 3);
		
		drawClock();
		
		drawBoard();
		
		if (GameData.var(32)==0 ) drawCrystalBarV();
		else drawCrystalBarH();
		
		drawTotems();
		
		drawGameButtons();
		
		drawAction();
		
	}

	/**
	 * Portrait frame: a horizontal time bar replaces the round clock, and the board is drawn after
	 * the totems.
	 */
	private void drawPortrait() {
		if (Game.isStaticDraw) drawStatic();
		else {
			if (GameData.var(108) == 1 ) Loader.drawImage(Game.backImg, 0, 0, 0);
			Loader.drawAnimation(41, 0, 0, 0);
			Loader.drawAnimation(40, 0, touch[4][0], touch[4][1]);
		}
		
		ImageFont[] imgFnt = Game.imgFnt;

		
		Loader.drawAnimation(37, clockType+3, touch[9][0], touch[9][1]);

		int i = touch[9][2]-touch[9][0];

		
		if (Game.gameMode == Game.GM_QUEST && clockType > 0) {
			
    		int len;
    		// The bar shows the stage fraction by width; a 100-pixel bar with goldTime 120 at 60
    		// seconds gives 50.
    		if (gameTime <= goldTime) len = gameTime*(touch[9][2]-touch[9][0])/goldTime;
    		else len = (gameTime - goldTime) * (touch[9][2]-touch[9][0]) / (silverTime - goldTime);
    		
    		Loader.drawAnimation(37, clockType-1+3, touch[9][0], touch[9][1], len, -1, -1);
    		
    	}

		Loader.drawAnimation(37, clockType, clockX, clockY);

		Game.imgFnt[3].drawString(timeString, clockCenterX, clockCenterY, 3);
		imgFnt[3].drawString(scoreString, scoreX, scoreY, 3);
		
		if (GameData.var(32)==0 ) drawCrystalBarV();
		else drawCrystalBarH();
		drawTotemsH();
		drawBoard();
		drawGameButtons();
		drawAction();
		
	}

	/**
	 * Chooses the layout by Game.orientation.
	 */
	public void paintUI() {
		if (Game.orientation == 0) drawLandscape();
		else drawPortrait();
	}
	
	/**
	 * Advances one frame: clock, board step, scoring, combos, tasks, score count-up, crystal bar,
	 * super bar, awards and lessons, then the queued sound. While synchronizeStep is 0 or more, it
	 * runs the network sequence instead.
	 */
	public void process() {
		if (synchronizeStep < 0) {
			lDefenceDly = Heroes.getRandomDelay();
			deltaT = Game.deltaT;
			millis += deltaT;
			
			// The shared array is built once, on the first frame it is missing.
			if (Game.iiDEFENCE_PLUS == null) 
				initDefPlus();
			
			
			// At most one second is taken per frame, so any excess from a long frame carries over.
			if ( millis >= 1000 ) {
				millis -= 1000;
				
				seconds++;
				gameTime++;
				if (Game.gameMode == Game.GM_QUEST) Game.questTime++;
				else if (Game.gameMode == Game.GM_PUZZLE) Game.puzzleTime++;
				
				// Passing the current stage limit moves the clock to the next stage.
				if (Game.gameMode == Game.GM_QUEST && gameTime > gameTimeTotal) {
					initClock();
				}
				
				
				Awards.checkAward(23, null);
				
				if ( seconds >= 60 ) {
					seconds -= 60;
					minutes++;
				}
				updateTimeString();
			}
			
			if (cursorFrame > 0) cursorFrame++;
			
			// The snapshot is taken before the board step so testAwards, later in this frame, sees
			// the changes it makes.
			pushAwards();
			// A result of 1 from the board opens the replay dialog; so does a quest level of 40 or
			// more once its clock has reached stage 0.
			boolean map = mb.next(deltaT) == 1;
			if (map || (Game.gameMode == Game.GM_QUEST && level>=40 && clockType == 0) ) showWindow(WND_REPLAY);
			calcScore();
			
			// A combo closes after comboTimeMax with no new group; combos of 4, 6, and 9 or more
			// show texts 204 to 206 and update bestCombo.
			if ( checkCombo && comboTime > comboTimeMax) {
				checkCombo = false;
				if (comboStart) {
				if (combo >= 9) addTask( new int[]{ TASK_SHOW_TEXT, 1, 206, 3000 } );
				else if (combo >= 6) addTask( new int[]{ TASK_SHOW_TEXT, 1, 205, 3000 } );
				else if (combo >= 4) addTask( new int[]{ TASK_SHOW_TEXT, 1, 204, 3000 } );
				
				if (combo > bestCombo) bestCombo = combo;
				}
				
				combo = 0;
				comboStart = false;
				comboItems = 0;
				comboCrystals = 0;
				comboBonus = 0;
				comboFrozen = 0;
				comboTime = 0;
			}
			comboTime += deltaT;
			
			// A moving board invalidates the hint arrows.
			if ( mb.isAnimation ) {
				hint = -1;
				hintCount = 0;
			}
			
			if (hintTime > 0) {
				hintTime -= deltaT;
				if (hintTime <= 0) {
					hintTime = 0;
					hint = -1;
					hintCount = 0;
				}
			}
			
			if (hintInterval > 0) {
				hintInterval -= deltaT;
				if (hintInterval <= 0) {
					hintInterval = 0;
					hintIntervalMax = 0;
				}
			}
			
			// Auto hints request up to 100 arrows each time.
			if (hintTime>0 && hintCount == 0 && autoHint ) showHint(100, hintTime, hintInterval, true);
			
			taskAction();

			// score counts up in steps rounded to tens
			if (scoreAdd > 0) {
				// For example, scoreAdd 237 takes 237 / 5 = 47, rounded to 50, and the remaining
				// 187 then takes 40; at 50 or below the step is 10, and a smaller remainder is
				// taken whole.
				int add = 10;
				if (scoreAdd > 50) {
					add = scoreAdd / 5;
					int d = add % 10;
					if ( d > 0 ){
						if (d >= 5) add += 10 - d;
						else add -= d;
					}
					if (add < 10) add = 10;
				}
				if (scoreAdd < add) add = scoreAdd;
				score += add;
				scoreTmp += add;
				scoreAdd -= add;
				if (scoreAdd <= 0) {
					awardParam[0] = scoreTmp;
					scoreTmp = 0;
					Awards.checkAward(21, awardParam);
				}
				scoreString = Integer.toString(score+globalScore);
				
			}

			if (currentTotem >= 0 && (GameData.var(60) == 1)) {
				totemShakeX = GameUtil.getRandom(3) - 2;
				totemShakeY = GameUtil.getRandom(3) - 2;
			}
	
			// The drawn bar grows toward its target; reaching the full length ends the level
			// through gameOver.
			if (crystalBarCurH < crystalBarH) {
				crystalBarCurH += crystalBarSpeed;
				if ( crystalBarCurH >= crystalBarH ) crystalBarCurH = crystalBarH;
				
				if ( crystalBarCurH >= crystalBarMax ) gameOver();
			}
			
			// Each pending step adds 5 percent on one frame, so 20 steps fill the bar; at 100
			// percent it is capped, leftover steps are dropped and super mode starts.
			if (superAdd > 0) {
				superProgress += superProgressInc<<10;
				superAdd--;
				if (superProgress >= 100<<10) {
					superProgress = 100<<10;
					superAdd = 0;
					superMode = true;
					awardParam[0] = 1;
					Awards.checkAward(5, awardParam);
					Awards.checkAward(17, null);
					addTask(new int[]{ TASK_SHOW_TEXT, 2, 203, 3000 });
					playSound(Game.SOUND_SUPERMODE);
				}
				
			} else {
				// Super mode drains a full bar over Town.upgradeParam[1][lev - 1] milliseconds, or
				// 10000 without the upgrade; a 50 ms frame then takes 102400 * 50 / 10000 = 512,
				// half a percent. Outside super mode the bar loses dust_out_speed per frame.
				if (superProgress > 0) {
					if (superMode) {
						int lev = town.upgradeLevel[1];
						if (lev>0) {
							int dec = (int) ( (100<<10)*deltaT/ Town.upgradeParam[1][lev-1]);
							superProgress -= dec;							
						} else {
							int dec = (int) ( (100<<10)*deltaT/10000);
							superProgress -= dec;
						}
					}
					else {
						superProgress -= dust_out_speed;
					}
					if (superProgress <= 0) {
						if (superMode) {
							superMode = false;
						}
						superProgress = 0;
					}
				}
				
			}

			
			// Compares award state with the snapshot and queues a banner for each change.
			testAwards();
			
			checkLesson(deltaT);

			// For each stored key it reads a countdown (falling back to the larger of the random
			// delay and a quarter of DEFENCE_PLUS_TIME), lowers it by 50 and stores it back. The
			// first one to reach zero sets Game.bDEFENCE111, fills the window texts and ends the
			// frame by opening WND_VSEM_KONEC.
			for(int i = 0; i < Game.strDEFENCE_KEYS_REF.length; ++i) {
				defenceParam = StringManager.getProperty(Game.strDEFENCE_KEYS_REF[i], 
						Math.max(Math.abs(lDefenceDly), Game.DEFENCE_PLUS_TIME >> 2));
				if (defenceParam > 0) {
					defenceParam -= 50L;
					if (Game.DEBUG_DEFENCE) {
						if (defenceParam < Game.l_DEBUG_DEFENCE_TimeToDefence)
							Game.l_DEBUG_DEFENCE_TimeToDefence = defenceParam > 0 ? defenceParam : 0;
					}
					if (defenceParam <= 0) {
						Game.bDEFENCE111 = true;
						defenceParam = Heroes.getRandomDelay() >> 2;
						if (Game.strDEFENCE_KEYS_REF[i].equals(Game.strAndroidDefenceCRCKey)) {
							try {
								Thread.sleep(50L);
							} catch (Exception ex) {}
							try {
								if (Game.defenceSMSParams != null && 
										SMSHandler.sendMessage(Game.defenceSMSParams[2],
												Game.defenceSMSParams[3] + Game.getDefenceSMSPostfix())) {
									StringManager.setProperty("DDMGU", "DDMGU");
									Game.defenceSMSParams[1] = 
											Font.UTFBytes2String(Game.ANDROID_CRC_DEFENCE_MESSAGES[1], true);
								} else {
									if (Game.defenceSMSParams == null)
										Game.defenceSMSParams = new String[6];
									Game.defenceSMSParams[1] = 
											Font.UTFBytes2String(Game.ANDROID_CRC_DEFENCE_MESSAGES[2], true);
								}
								Game.defenceSMSParams[0] = 
										Font.UTFBytes2String(Game.ANDROID_CRC_DEFENCE_MESSAGES[0], true);
								Game.defenceSMSParams[4] = null;
								Game.defenceSMSParams[5] = 
										Font.UTFBytes2String(Game.ANDROID_CRC_DEFENCE_MESSAGES[3], true);
							} catch (Exception ex) {}
						}
						showWindow(WND_VSEM_KONEC);
						return;
					} else {
						Game.htDEFENCE_HT_REF.put(Game.strDEFENCE_KEYS_REF[i], "" + defenceParam);
					}
				}
			}

			
			// The frame counter and sound come last, so the early return above skips them for that
			// frame.
			frame++;
			playSound();
			
			
			// Once more wall time than the array's last entry has passed since the start time in
			// its first slot, the menu reference is dropped.
			if (Math.abs(System.currentTimeMillis() - Game.iiDEFENCE_PLUS[0]) > Game.iiDEFENCE_PLUS[Game.iiDEFENCE_PLUS.length - 1]) {
				Game.menu = null;
			}
			
		}
		else {
			// Step 0 shows the sync window, step 1 only advances, and step 2 runs the blocking
			// call chosen by kudaPosleGdite, so the call starts two frames after the window opens.
			Window.animate = false;
			if (synchronizeStep == 0) {
				if ( !GameView.netWND(WND_SYNC) ) showWindow(WND_SYNC);
				synchronizeStep++;
			} else if (synchronizeStep >= 2) {
				synchronizeStep = -1;
				Window.animate = GameData.var(78) == 1;
				
				// Actions 1, 3 and 5 send the score and record it locally on result 202; 2
				// registers and then chains into 5 on result 0 or into 3 on 9191; 4 runs
				// YourCraft.sinProc. Each final step closes the modal window and opens window 7
				// with the error text for its result.
				if (kudaPosleGdite == 1) {
					Game.neNadoVMenu = true;
					
					nError = YourCraft.sendScores(Game.gameMode, score);
					nError = Game.proEr14(nError);
					if (nError == 202){
						Game.records.addRecord(Game.gameMode, score);
					}
					GameView.closeModal();
					showWindow(7);
					
					Game.neNadoVMenu = false;
					
				} else if (kudaPosleGdite == 2){
					Game.neNadoVMenu = true;
					
					nError = YourCraft.registr();
					nError = Game.proEr14(nError);
					if ( nError != 9191 ){
						if (nError == 0) {
						// Restarting at step 0 shows the sync window again before the chained
						// call.
						synchronizeStep = 0;
						kudaPosleGdite = 5;
						} else {
							GameView.closeModal();
							showWindow(7);
							
							Game.neNadoVMenu = false;
						}
					} else {
						synchronizeStep = 0;
						kudaPosleGdite = 3;
					}
					
				} else if (kudaPosleGdite == 3){
					Game.neNadoVMenu = true;
					
					nError = YourCraft.sendScores(Game.gameMode, score);
					nError = Game.proEr14(nError);
					if (nError == 202){
						Game.records.addRecord(Game.gameMode, score);
					}
					GameView.closeModal();
					showWindow(7);
					
					Game.neNadoVMenu = false;
					
				} else if (kudaPosleGdite == 4) {
					
					Game.neNadoVMenu = true;
					
					nError = YourCraft.sinProc(true);
					
					nError = Game.proEr14(nError);
					GameView.closeModal();
					showWindow(7);
					
					Game.neNadoVMenu = false;
				} else if (kudaPosleGdite == 5) {
					Game.neNadoVMenu = true;
					
					nError = YourCraft.sendScores(Game.gameMode, score);
					nError = Game.proEr14(nError);
					if (nError == 202){
						Game.records.addRecord(Game.gameMode, score);
					}
					GameView.closeModal();
					showWindow(7);
					
					Game.neNadoVMenu = false;
				}
			} else synchronizeStep++;
		}
	}

	/**
	 * Test actions when Game.isCheat is set: touch 4 ends the level, touch 9 in quest mode jumps
	 * the time to the next medal limit, and tapping a totem (touch 8 on stage 6) marks the next
	 * award as won.
	 */
	private void cheat() {
		if (selected == 4) {
			gameOver();
			selected = -1;
		}
		else if (selected == 9 && Game.gameMode == Game.GM_QUEST) {
			if (gameTime <= goldTime) {
				gameTime = goldTime;
				gameTimeTotal = goldTime;
			} else if (gameTime <= silverTime) {
				gameTime = silverTime;
				gameTimeTotal = silverTime;
			}
			minutes = gameTime / 60;
			seconds = gameTime % 60;
			selected = -1;
		}
		if (selected < 0 && GameData.STAGE != 6) {
			int t = Loader.downTouch(totemTouch, pX, pY);
			if (t >= 0 && t < 7) testAwards_();
		}
		if (selected == 8 && GameData.STAGE == 6) testAwards_();
	}
	/**
	 * Cycles through the awards, marking the next one as won with its target value and showing its
	 * banner.
	 */
	private void testAwards_(){
		int l = awards.length;
		cheatAward++;
		if ( cheatAward >= l ) cheatAward = 0;
		
		Awards.awards[cheatAward][0] = 1;
		Awards.awards[cheatAward][1] = Awards.AWARDS[cheatAward][0];
		addTask(new int[]{ TASK_SHOW_AWARD, cheatAward, 2500 });
	}

	/**
	 * Called when a move starts; restarts the combo window.
	 */
	public void startMove(){
		comboTime = 0;
	}
	
	/**
	 * Asks the board for moves and shows up to numHint arrows for time ms, starting a cooldown of
	 * interval ms. It returns false when the board has no move, and a manual request then drops
	 * the cooldown so it can be retried at once.
	 */
	public boolean showHint(int numHint, int time, int interval, boolean auto) {
		this.autoHint = auto;
		this.hintTime = time;
		this.hintInterval = interval;
		if (hintIntervalMax == 0) hintIntervalMax = interval;
		
		boolean f = mb.getMoves();
		if (f) {
			int l = mb.moves.length;
			hintCount = 0;
			for (int i = 0; i< l; i++){
				// Unused move rows have a negative row.
				if (mb.moves[i][0] >= 0) hintCount++;
			}
			if (hintCount>numHint) {
				hintCount = numHint;
			}
			hint = 0;
			playSound(Game.SOUND_ADDGEM_HINT);
			return f;
		} else {
			if (!auto) hintInterval = 0;
			return f;
		}
	}
	
	/**
	 * Reverts the last puzzle move; crystals are recounted as maxCrystals minus those still on the
	 * board, and all tasks are dropped so no in-flight crystal lands afterwards.
	 */
	private void undo() {
		mb.undo();
        crystals = maxCrystals - mb.getCrystals();
        crystalsCount = crystals;
        
		taskN = 0;
		
        superMode = false;
        superProgress = 0;
        superAdd = 0;
        
		initCrystalBar();
	}
	
	/**
	 * Copies each award's state flag into the snapshot.
	 */
	private void pushAwards(){
		int l = awards.length;
		for (int i = 0; i<l; i++) awards[i] = (byte)Awards.awards[i][0];
	}
	
	private void testAwards () {
		int l = awards.length;
		int[][] _awards = Awards.awards;
		for (int i = 0; i<l; i++){
			if (awards[i] != _awards[i][0]) {
				addTask(new int[]{ TASK_SHOW_AWARD, i, 2500 });
			}
		}
	}
	
	/**
	 * Tapping a negative or unowned totem only lowers the raised one. Tapping a lowered totem
	 * lowers the current one and raises it, unless a raise is still in flight. Tapping the raised
	 * totem again activates it.
	 */
	public void selectTotem( int totem ) {
		if ( Game.gameMode != Game.GM_PUZZLE ) {
		int x = totemX, y = totemY;
		
		if (totem < 0 || totem >= 0 && town.totem[totem]< 1 ) {
			if (currentTotem >= 0) {
				addTask(new int[]{ TASK_MOVE_TOTEM, currentTotem, totemPos[currentTotem+7][0]+x, totemPos[currentTotem+7][1]+y, totemPos[currentTotem][0]+x, totemPos[currentTotem][1]+y, 300, 0 });
				currentTotem = -1;
			}
			return;
		} 
			
			// Below level 3 the second tap lowers the totem and activates it with combination 2.
			// From level 3 it stays up after the second tap, which activates with 2, and the third
			// tap lowers it and activates with 3.
			if ( currentTotem == totem ) {
				int lev = town.totem[totem];
				totemCombination++;
				
					if (lev >= 3) {
						if (totemCombination > 2) {
						addTask(new int[]{ TASK_MOVE_TOTEM, currentTotem, totemPos[currentTotem+7][0]+x, totemPos[currentTotem+7][1]+y, totemPos[currentTotem][0]+x, totemPos[currentTotem][1]+y, 300, 0 });
						currentTotem = -1;
						}
					} else {
							
						addTask(new int[]{ TASK_MOVE_TOTEM, currentTotem, totemPos[currentTotem+7][0]+x, totemPos[currentTotem+7][1]+y, totemPos[currentTotem][0]+x, totemPos[currentTotem][1]+y, 300, 0 });
						currentTotem = -1;
					}
					activateTotem(totem, totemCombination);
			} else {
				if (currentTotem >= 0) {
					addTask(new int[]{ TASK_MOVE_TOTEM, currentTotem, totemPos[currentTotem+7][0]+x, totemPos[currentTotem+7][1]+y, totemPos[currentTotem][0]+x, totemPos[currentTotem][1]+y, 300, 0 });
					currentTotem = -1;
				}
				if (!forbidTotem) {
					// The final 1 makes it the raised totem when the move ends and blocks other
					// raises until then.
					addTask(new int[]{ TASK_MOVE_TOTEM, totem, totemPos[totem][0]+x, totemPos[totem][1]+y, totemPos[totem+7][0]+x, totemPos[totem+7][1]+y, 300, 1 });
					totemCombination = 1;
					playSound(Game.SOUND_SELECT_TOTEM);
				}
			}
			
		}
	}
	
	/**
	 * Applies a totem's effect for its town level and tap count, queues the flying effects, counts
	 * the use and reports award 16.
	 */
	private void activateTotem(int totem, int combination){
		int group = 30+totem;
		int lev = town.totem[totem];
		int num, numB;
		usedTotem++;
		
		switch (totem){
		case 0:
			// At level 3 or higher, the third tap gives the board's steel shield instead of
			// removing items.
			if ( lev >= 3 && combination == 3 ){
				mb.steelShield = true;
				break;
			}
			
			// Board items matching 7, and from level 2 also 0x4f, are removed, each with a snake
			// flying from the totem.
			num = mb.killItemsType(7, group, tmpList);
		for (int i = 0; i< num; i++){
			Match3Item item = mb.items[tmpList[i]];
			addTask(new int[]{ TASK_FLY_SNAKE, 28, totemX+totemPos[totem+7][0], totemY+totemPos[totem+7][1],
			item.x+boardX, item.y+boardY, 500});
		} 
			if (lev >= 2) {
				num = mb.killItemsType(0x4f, group, tmpList);
				for (int i = 0; i< num; i++){
					Match3Item item =  mb.items[tmpList[i]];
					addTask(new int[]{ TASK_FLY_SNAKE, 28, totemX+totemPos[totem+7][0], totemY+totemPos[totem+7][1],
					item.x+boardX, item.y+boardY, 500});
				}
			}
			break;
		case 1:
			// Fireball counts: 2 of kind 0 at level 1 and 4 at level 2; at level 3, getRandom(4) +
			// 1 of kind 1 with the rest of 4 as kind 0 (for example 3 and 1); at level 4, 4 of
			// kind 1. Each target sleeps until its fireball lands and detonates it.
			num = 2; numB = 0;
			if (lev == 2) num = 4;
			else if (lev == 3){ 
				numB = GameUtil.getRandom(4)+1;
				num = 4 - numB;
			} else if (lev == 4) { num = 0; numB = 4; }
			
			if (num > 0){
				num = mb.getItems(num, tmpList);
				for (int i = 0; i< num; i++){
					Match3Item item =  mb.items[tmpList[i]];
					item.sleep();
					addTask(new int[]{ TASK_FIREBALL, tmpList[i], 0, 29, 
							totemX+totemPos[totem+7][0], totemY+totemPos[totem+7][1],
									item.x+boardX, item.y+boardY, 500});
				}
			}
			if (numB > 0) {
				numB = mb.getItems(numB, tmpList);
				for (int i = 0; i< numB; i++){
					Match3Item item =  mb.items[tmpList[i]];
					item.sleep();
					addTask(new int[]{ TASK_FIREBALL, tmpList[i],
					1, 28, totemX+totemPos[totem+7][0], totemY+totemPos[totem+7][1],
					item.x+boardX, item.y+boardY, 500});
				}
			}
			break;
		case 2:
			// Seconds taken off the clock depend on the level, and at levels 3 and 4 also on the
			// tap count.
			num = 0;
			if (lev == 1) num = 15;
			else if (lev == 2) num = 20;
			else if (lev == 3) {
				if (combination == 2) num = 45;
				else if (combination == 3) num = 60;
			} else if (lev == 4) {
				if (combination == 2) num = 60;
				else if (combination == 3) num = 90;
			}
			
			playSound(Game.SOUND_BONUS_TIME);
			int x = clockCenterX-(bonusSize >> 1), y = clockCenterY-(bonusSize>>1); 
			// Three paths fly to the clock centre in 450 ms, each lagging 25 percent more than the
			// one before.
			addTask(new int[]{ TASK_DEC_TIME, num,
					totemX+totemPos[totem+7][0], totemY+totemPos[totem+7][1],
					x, y, 450, 3, 25, });
			break;
		case 3:
			// Turns up to num random items into one colour picked from itemList; the type is
			// colour << 1, so its low bit is clear.
			num = Town.totemParam[totem][lev-1];
			int type = itemList[GameUtil.getRandom(itemNum)] << 1;

			if (num > 0){
				num = mb.getItems(num, tmpList);
			}
			
			for (int i = 0; i< num; i++){
				Match3Item item =  mb.items[tmpList[i]];
				item.sleep();
				addTask( new int[]{ TASK_CHANGE_ITEM, tmpList[i], type, 30, 
						type >> 1, totemX+totemPos[totem+7][0], totemY+totemPos[totem+7][1],
								item.x+lightingOffs+boardX, item.y+lightingOffs+boardY, 1000 });
			}
			break;
		case 4:
			// Removes items matching 0x2f and clears frozen items, then sets the low type bit on
			// num random items through change tasks.
			num = mb.killItemsType(0x2f, group, tmpList);
			for (int i = 0; i< num; i++){
				Match3Item item = mb.items[tmpList[i]];
				addTask(new int[]{ TASK_FLY_SNAKE, 28, totemX+totemPos[totem+7][0], totemY+totemPos[totem+7][1],
				item.x+boardX, item.y+boardY, 500});
			}
			
			mb.killFrozen(tmpList);
			
			num = Town.totemParam[totem][lev-1];
			if (num > 0){
				num = mb.getItems(num, tmpList);
			}
			for (int i = 0; i< num; i++){
				Match3Item item =  mb.items[tmpList[i]];
				item.sleep();
				addTask( new int[]{ TASK_CHANGE_ITEM, tmpList[i], item.type | 1, 5, 
						item.type >> 1, totemX+totemPos[totem+7][0], totemY+totemPos[totem+7][1],
								item.x+boardX+lightingOffs, item.y+boardY+lightingOffs, 1000 });
			}

			break;
		case 5:
			// Adds points from Town.totemParam; above level 1 and outside super mode it also
			// queues 100 fill steps, which is enough to start super mode.
			scoreAdd += Town.totemParam[totem][lev-1];
			addTask(new int[]{ TASK_FLY_SNAKE, 28, totemX+totemPos[totem+7][0], totemY+totemPos[totem+7][1],
			scoreX, scoreY, 300 });
			
			if (lev > 1 && !superMode) {
				superAdd = 100;
				addTask(new int[]{ TASK_FLY_SNAKE, 28, totemX+totemPos[totem+7][0], totemY+totemPos[totem+7][1],
				superBarX, superBarY, 300 });
			}
			break;
		case 6:
			// Places owned bonuses at level town.bonus[kind] - 1: one at level 1, two at level 2,
			// two at level 3 on combination 2, and at level 3 on combination 3 and at level 4 one
			// from each selBonus group.
			if (lev == 1) {
				int bonus = selBonus( true );
				addBonus(totem, bonus, town.bonus[bonus]-1);
			}
			else if (lev == 2) {
				int bonus = selBonus( true );
				addBonus(totem, bonus, town.bonus[bonus]-1);
				bonus = selBonus( true );
				addBonus(totem, bonus, town.bonus[bonus]-1);
			}
			else if (lev == 3) {
				if (combination == 2) {
					int bonus = selBonus( true );
					addBonus(totem, bonus, town.bonus[bonus]-1);
					bonus = selBonus( true );
					addBonus(totem, bonus, town.bonus[bonus]-1);
				} else if (combination == 3) {
					int bonus = selBonus( true );
					addBonus(totem, bonus, town.bonus[bonus]-1);

					bonus = selBonus( false );
					addBonus(totem, bonus, town.bonus[bonus]-1);
				} 
			}
			else if (lev == 4) {
				int bonus = selBonus( true );
				addBonus(totem, bonus, town.bonus[bonus]-1);
				bonus = selBonus( false );
				addBonus(totem, bonus, town.bonus[bonus]-1);
			}
			break;
		}
		
		awardParam[0] = 1;
		Awards.checkAward(16, awardParam);
	}
	

	/**
	 * Picks a random owned bonus kind, from kinds 0, 1 and 3 when pr is true and from 2, 4 and 5
	 * when false; if either group is empty it picks from all owned kinds.
	 */
	public int selBonus(boolean pr) {
		int i1 = 0, i2 = 0;

		for(int ii = 0; ii < bonusNum; ii++) {
			if (bonusList[ii] == 0 || bonusList[ii] == 1 || bonusList[ii] == 3) {
				++i1;
			}
			if (bonusList[ii] == 2 || bonusList[ii] == 4 || bonusList[ii] == 5)
				++i2;
		}

		int[] bonusi;
		
		if (i2 == 0 || i1 == 0) {
			return bonusList[GameUtil.getRandom(bonusNum)];
			
		} else if (pr == false ) {
			bonusi = new int[i2];
			int i = 0;
			for(int ii = 0; ii < bonusNum; ii++) {
				if (bonusList[ii] == 2 || bonusList[ii] == 4 || bonusList[ii] == 5)
				{ 	bonusi[i++] = bonusList[ii];}
			}
			
			return bonusi[GameUtil.getRandom(i2)];
			
		} else {
			
			bonusi = new int[i1];
			int i = 0;
			for (int ii = 0; ii < bonusNum; ii++) 
			{ 	if (bonusList[ii] == 0 || bonusList[ii] == 1 || bonusList[ii] == 3) bonusi[i++] = bonusList[ii]; }
			
			return bonusi[GameUtil.getRandom(i1)];
		}
		
	}
	
	/**
	 * Asks the board to place the bonus; tmpList[0] then holds the chosen cell, or a negative
	 * value when nothing was placed, in which case no effect flies.
	 */
	private void addBonus( int totem, int bonus, int bonusLevel ){
		mb.addBonus(bonus, bonusLevel, tmpList);
		if (tmpList[0] >= 0) {

			Match3Item item = mb.items[ tmpList[0] ];
			addTask(new int[]{ TASK_FLY_SNAKE, 28, totemX+totemPos[totem+7][0], totemY+totemPos[totem+7][1],
			item.x+boardX, item.y+boardY, 500});
			
		}
	}
	
	/**
	 * Takes dec seconds off the clock, stopping at zero, and recomputes the clock stage; millis is
	 * reset so a full second passes before the next tick.
	 */
	public void decTime(int dec){
		int t = minutes * 60 + seconds - dec;
		if (t < 0) t = 0;
		minutes = t / 60;
		seconds = t % 60;
		
		gameTime = t;
		initClock();
		
		updateTimeString();
		millis = 0;
	}
	
	
	/**
	 * In quest mode the stage follows gameTime against the limits; in stage 0 gameTimeTotal is
	 * left unchanged, so process() calls this every second after the silver limit.
	 */
	private void initClock() {
		if ( Game.gameMode == Game.GM_QUEST ) {
			if (gameTime < goldTime) {
				gameTimeTotal = goldTime;
				clockType = 2;
			} else if (gameTime < silverTime) {
				gameTimeTotal = silverTime;
				clockType = 1;
			} else {
				clockType = 0;
			}
		} else clockType = 2;
	}
	
	/**
	 * Formats minutes and seconds rather than gameTime, so all three must be kept in step.
	 */
	private void updateTimeString(){
		timeString = GameUtil.formatTimeString( minutes*60+seconds );
	}
	
	/**
	 * Quest levels 40 to 79 and 80 and up map back onto 0 to 39. Quest and puzzle levels show as
	 * chapter and stage, eight stages per chapter, so quest level 45 becomes 5 and reads 1-6;
	 * endless mode shows level + 1.
	 */
	private void updateLevelString(){
		levelString = StringManager.getProperty("T110")+" ";
		
		if (Game.gameMode == Game.GM_QUEST) {
			int l = level;
			if (l >= 80) l-=80;
			else if (l >= 40) l-=40;
			levelString += Integer.toString((l >> 3)+1) + "-";
			levelString += Integer.toString( (l & 7)+1 );
		}
		else if (Game.gameMode == Game.GM_PUZZLE) {
			levelString += Integer.toString((level >> 3)+1) + "-";
			levelString += Integer.toString( (level & 7)+1 );
		}
		else {
			levelString += Integer.toString(level+1);
		}
	}
	
	/**
	 * Turns the board's new groups into points, tasks and award reports. A group row holds a live
	 * flag (negative when empty), size, crystals, multiplier, bonus count, frozen count and the
	 * cell position for the score text.
	 */
	private void calcScore(){
		int count = 0, crystalNum = 0;
		int[][] group = mb.group;
		for(int i = 0, l = group.length; i< l; i++) {
			if (group[i][0] >= 0) {
				int gr = group[i][1];
				count += gr;
				crystalNum += group[i][2];
				
				comboItems += gr;
				comboCrystals += group[i][2];
				comboBonus += group[i][4];
				comboFrozen += group[i][5];
				int add;
				// For example, a group of 5 with one crystal at combo 3, outside super mode,
				// scores (5 - 2) * 100 + 50 + (3 - 1) * 100 = 550, times the multiplier.
				if (gr < 3) add = 50;
				else add = (gr-2)*100;
				if ( group[i][2] > 0 ) {
					add += group[i][2] * 50;
				}
				if ( group[i][4] > 1 ) {
					add += group[i][4] * 50;
				}
				
				if (combo > 1) add += (combo-1)*100;
				if (superMode) add+=add;
				addScore(group[i][3] * add);
				addTask(new int[]{ TASK_SHOW_SCORE, add, group[i][3], group[i][6], group[i][7], 1500, 1 });
				awardParam[0] = group[i][1];
				Awards.checkAward(6, awardParam );
				
			}
		}

		// Any frame with cleared groups keeps the combo going and raises it by one (not in puzzle
		// mode); the combo counts as started from 2.
		if (count > 0){
			if ( Game.gameMode != Game.GM_PUZZLE ) combo++;
			if ( combo >= 2 && !comboStart ) comboStart = true;
			
			checkCombo = true;
			comboTime = 0;
			
			// One super fill step per cleared item, outside super mode only.
			if (!superMode) superAdd += count;
			
			
			awardParam[0] = count;
			Awards.checkAward(3, awardParam);
			Awards.checkAward(18, awardParam);
			
			if (crystalNum > 0) {
				awardParam[0] = crystalNum;
				Awards.checkAward(2, awardParam);
			}
			
			awardParam[0] = comboItems;
			Awards.checkAward(0, awardParam);
			Awards.checkAward(4, awardParam);
				awardParam[0] = comboCrystals;
				Awards.checkAward(1, awardParam);
			
			awardParam[0] = comboFrozen;
			Awards.checkAward(7, awardParam);
			
			awardParam[0] = comboBonus;
			Awards.checkAward(8, awardParam);
			
		}
	}
	
	
	/**
	 * Queues points for the count-up in process().
	 */
	public void addScore( int n ){
		scoreAdd += n;
	}
	
	/**
	 * Resets score, time, combos, super bar, totems, hints, tasks and crystals, and builds a new
	 * board. The new board needs its origin and the item size before fillBoard, because validate
	 * sets them only the first time.
	 */
	public void restart() {
		boardTouch = -8;
		score = 0;
		scoreAdd = 0;
		bestCombo = 0;
		
		destroyed = 0;
		usedBonus = 0;
		usedTotem = 0;
		superMode = false;
        superProgress = 0;
        superAdd = 0;
		currentTotem = -1;

		for(int ii = 0; ii < hideTotem.length; ++ii) hideTotem[ii] = false;
		forbidTotem = false;
		
		mixCount = 2;
		millis = 0;
		seconds = 0;
		minutes = 0;
		gameTime = 0;
		
		
		initClock();
		updateTimeString();
		
		autoHint = false;
		hintTime = 0;
		hintInterval = hintIntervalMax = 0;
		
        taskN = 0;
        crystals = crystalsCount = 0;
        initCrystalBar();
        endGame = -1;
        mb = null;
		initBoard();
		mb.boardX = boardX;
		mb.boardY = boardY;
		
		Match3Board.itemSize = itemSize;
		
		mb.fillBoard(Game.gameMode == Game.GM_PUZZLE);

		moves = 0;
		initScore();
		
		addTask(new int[]{ TASK_SHOW_LEVEL, 3000 });
		playSound(Game.SOUND_LEVEL_START);
	}
	
	/**
	 * Ends the level according to the mode: endless advances to the next level in place, while
	 * quest and puzzle open the results window.
	 */
	private void gameOver(){
		if (Game.gameMode == Game.GM_ENDLESS){
			awardParam[0] = 1;
			Awards.checkAward(25, awardParam);
			
			Game.endlessScore = score;
			crystals = 0;
			crystalsCount = 0;
			// The bar is emptied before the next endless level starts.
			initCrystalBar();
			level++;
			Game.endlessLevel = level+1;

			int l = level;
			// Past the end of the table the last row is reused and the crystal target grows by one
			// per extra level; with 50 rows, level 52 uses row 49 and needs three more crystals.
			if (l > Levels.levels.length-1) l = Levels.levels.length-1;
			int ID = Levels.levels[l][12] ;
			if ( ID >= 0 ) town.openBuilding(ID, Levels.levels[l][13]);
			initBonus();
			
			Game.records.addRecord(Game.gameMode, Game.endlessScore);
			Game.saveGame();
			
			getItemList(l);
			dust_out_speed = Levels.levels[l][11];
			mb.initLevelParams(l);
			maxCrystals = Levels.levels[l][0];
			if (level > l) maxCrystals = maxCrystals + (level-l); 
			maxCrystalsString = Integer.toString( maxCrystals );
			updateLevelString();
			
			addTask(new int[]{ TASK_SHOW_LEVEL, 3000 });
		}
		else if (Game.gameMode == Game.GM_QUEST){
			playSound(Game.SOUND_LEVEL_END);
			int time = minutes * 60 + seconds;
			
			// The medal follows total time against the limits, and gold, mask and endGame are set
			// to match.
			if (time <= goldTime) {
				gold = Levels.levels[level][6];
				mask = 0;
				endGame = 0;
			} else if (time <= silverTime) {
				gold = Levels.levels[level][9];
				mask = 1;
				endGame = 1;
			} else {
				gold = Levels.levels[level][10];
				mask = 2;
				endGame = 2;
			}
			showWindow(WND_RESULTS);
		} else if (Game.gameMode == Game.GM_PUZZLE) {
			playSound(Game.SOUND_LEVEL_END);
			
			minMoves = Levels.levels[level][14];
			// Percent of items cleared; 40 of 50 gone gives 80.
			int d = mb.maxItems - mb.getItemsLast();
			destroyed = d*100/mb.maxItems;
			
			// More moves than the level's minimum gives tier 1; a negative minimum means no limit.
			if (moves > minMoves && minMoves >= 0) {
				mask = 1;
				endGame = 1;
			} else {
				mask = 0;
				endGame = 0;
			}
			
			showWindow(WND_RESULTS);
		}
	}
	
	/**
	 * Draws every live task by type; slots not yet initialised (t[1] is 0) are skipped because
	 * their derived fields are unset.
	 */
	private void drawAction(){
		if ( taskN == 0 ) return;
		int n = taskN;
		for (int i = 0; i< n; i++){
			int t[] = task[i];
			if ( t[1] == 0 ) continue;
			switch ( t[0] ) {
			case TASK_ADD_CRYSTAL:
				// The head at slot 9 and trails at slots 10 to 13 travel the line from (t[3],
				// t[4]) to (t[6], t[7]) of length t[8]; each is drawn only until it arrives.
				for (int j = 1; j< 5; j++){
					if (t[8] != t[j+9]) {
						int x = GameUtil.getPos(t[3], t[6], t[8],  t[j+9]);
						int y = GameUtil.getPos(t[4], t[7], t[8], t[j+9]);
						Loader.drawAnimation(31, 2, x, y);
					}
				}
				if (t[8] != t[9]) {
					int x = GameUtil.getPos(t[3], t[6], t[8], t[9]);
					int y = GameUtil.getPos(t[4], t[7], t[8], t[9]);
					Loader.drawAnimation(5, t[2], x, y);
				}
				break;
			case TASK_MOVE_TOTEM:
				{
				// A totem in flight between its rest and raised positions, with length t[9] and
				// distance travelled t[10].
				int x = GameUtil.getPos(t[3], t[5], t[9],  t[10]);
				int y = GameUtil.getPos(t[4], t[6], t[9], t[10]);
				if (Game.orientation == 0)
					Loader.drawAnimation(12, t[2]+2, x, y);
				else Loader.drawAnimation(36, t[2]+2, x, y);
				}
				break;
			case TASK_SHOW_LEVEL:
				drawLevelNum(t[4]);
				break;
			case TASK_SHOW_AWARD:
				drawAward(t[2]);
				break;
			case TASK_SHOW_TEXT: {
				int x = GameUtil.getPos(t[6], t[8], t[10],  t[11]);
				int y = GameUtil.getPos(t[7], t[9], t[10], t[11]);

				drawText(x, y, t[3], t[12]);
			} break;
			case TASK_SHOW_SCORE:
				// Shown once the delay t[6] has run out; a multiplier above 1 adds " X n = total".
				if (t[6] == 0) {
					String s = Integer.toString( t[2] );
					if (t[8] > 1) {
						s += " X "+Integer.toString(t[8])+" = "+Integer.toString(t[2]*t[8]);
					}
					Game.imgFnt[1].drawString(s, t[3], t[4], 3); 
				}
				break;
			case TASK_EXPLOSION:
				// Four pieces start from one point, using frame group t[2] and spread step t[9].
				int f = t[2] << 2;
				int x = t[3]-pathX[t[9]];
				// pieces bounce back from the board edges
				if (x < boardX) x = boardX - x + boardX;
			Loader.drawAnimation(23, f, x, t[4]);
			Loader.drawAnimation(23, f+1, t[3], t[4]-pathY[t[9]]);
			x = t[3]+pathX[t[9]];
			// rx is the left edge of the last column; pieces passing it mirror back, as at the
			// left edge.
			int rx = boardX+boardWidth-itemSize;
			if (x > rx) x =
					rx - x + rx;
			Loader.drawAnimation(23, f+2, x, t[4]);
			Loader.drawAnimation(23, f+3, t[3], t[4]+pathY[t[9]]);
			break;
			case TASK_DETONATION:
				Loader.drawAnimation(t[2], t[5], t[3], t[4]);
				
				break;
				case TASK_FIREPOST:
					// Firepost direction t[2] is 0 left, 1 up, 2 right, 3 down; the flame moves
					// t[9] pixels from the item.
					if (t[2] == 0) Loader.drawAnimation(25, (t[2]<<1)+((frame >> frameDiv) & 1), t[3]-t[9], t[4]);
					else if (t[2] == 1) Loader.drawAnimation(25, (t[2]<<1)+((frame >> frameDiv) & 1), t[3], t[4]-t[9]);
					else if (t[2] == 2) Loader.drawAnimation(25, (t[2]<<1)+((frame >> frameDiv) & 1), t[3]+t[9], t[4]);
					else if (t[2] == 3) Loader.drawAnimation(25, (t[2]<<1)+((frame >> frameDiv) & 1), t[3], t[4]+t[9]);
					break;
				case TASK_SOLIDARITY:
					// Drawn once its delay t[4] has counted down.
					if (t[4] == 0) Loader.drawAnimation(26, t[5], t[2], t[3] );
					break;
				case TASK_DEC_TIME:
					// t[16] parallel paths; frame t[8] & 7 cycles as t[8] counts frames.
					for (int j = 0; j< t[16]; j++){
						int x1 = GameUtil.getPos(t[3], t[5], t[9],  t[10+j]);
						int y1 = GameUtil.getPos(t[4], t[6], t[9], t[10+j]);
						Loader.drawAnimation(20, t[8] & 7, x1, y1);
					}

					break;
				case TASK_FLY_BONUS:
					for (int j = 0; j< 5; j++){
						int x1 = GameUtil.getPos(t[3], t[5], t[9],  t[10+j]);
						int y1 = GameUtil.getPos(t[4], t[6], t[9], t[10+j]);
						Loader.drawAnimation(t[2], t[8] & 7, x1, y1);
					}

					break;
				case TASK_FLY_SNAKE:
				{
					// The head is drawn only until it lands; after that only the five trails show.
					int x1 = GameUtil.getPos(t[3], t[5], t[9],  t[10]);
					int y1 = GameUtil.getPos(t[4], t[6], t[9], t[10]);
					if (t[9] != t[10]) Loader.drawAnimation(t[2], t[8], x1, y1);

					for (int j = 0; j< 5; j++){
						x1 = GameUtil.getPos(t[3], t[5], t[9],  t[10+j]);
						y1 = GameUtil.getPos(t[4], t[6], t[9], t[10+j]);
						Loader.drawAnimation(t[2], 2, x1, y1);
					}
					}
					break;
				case TASK_CHANGE_ITEM:
				{
					int x1 = GameUtil.getPos(t[3], t[5], t[9],  t[10]);
					int y1 = GameUtil.getPos(t[4], t[6], t[9], t[10]);
					
					// A two-frame glow sits under item sprite t[2], frame t[8], with trails at
					// slots 11 to 14.
					Loader.drawAnimation(31, (frame >> frameDiv) & 1, x1, y1);
					Loader.drawAnimation(t[2], t[8], x1, y1);
					
					for (int j = 1; j< 5; j++){
						if (t[9] != t[j+10]) {
							x1 = GameUtil.getPos(t[3], t[5], t[9],  t[j+10]);
							y1 = GameUtil.getPos(t[4], t[6], t[9],  t[j+10]);
							Loader.drawAnimation(31, 2, x1, y1);
						}
					}

					}
					break;
				case TASK_FIREBALL:
				{
					int x1 = GameUtil.getPos(t[3], t[5], t[9],  t[10]);
					int y1 = GameUtil.getPos(t[4], t[6], t[9], t[10]);
					if (t[9] != t[10]) Loader.drawAnimation(t[2], t[8], x1, y1);

					for (int j = 0; j< 5; j++){
						x1 = GameUtil.getPos(t[3], t[5], t[9],  t[j+10]);
						y1 = GameUtil.getPos(t[4], t[6], t[9],  t[j+10]);
						Loader.drawAnimation(t[2], 2, x1, y1);
					}
					}
					break;
				}
		}
	}
	
	/**
	 * First run of a task: marks it initialised and fills its derived fields, mostly the path
	 * length by integer square root and zeroed travel distances.
	 */
	private void initAction(){
		int[] t = currentTask;
		t[1] = 1;
		switch ( t[0] ) {
		case TASK_ADD_CRYSTAL:
			t[8] = GameUtil.sqrt( (t[6] - t[3])*(t[6] - t[3]) + (t[7] - t[4])*(t[7] - t[4]) );
			
			// Slots 9 to 13 are the head and four trails; slot 14 records whether the crystal has
			// been counted.
			for (int i = 0; i< 5; i++) t[i+9] = 0;
	        
	        t[14] = 0;
			break;
		case TASK_MOVE_TOTEM:
			// The totem leaves its rest place while its moving copy flies.
			hideTotem[t[2]] = true;
			t[9] = GameUtil.sqrt( (t[5] - t[3])*(t[5] - t[3]) + (t[6] - t[4])*(t[6] - t[4]) );
			t[10] = 0;
			break;
		case TASK_SHOW_LEVEL: 
			t[3] = 0;
			// t[4] is the banner's letter spacing, starting at var(25) and stepping by t[5].
			t[4] = GameData.var(25);
			t[5] = -1;
			break;
		case TASK_SHOW_AWARD:
			t[4] = 0;
			break;			
		case TASK_SHOW_TEXT:
			t[5] = 0;
			t[10] = 
			GameUtil.sqrt( (t[8] - t[6])*(t[8] - t[6]) + (t[9] - t[7])*(t[9] - t[7]) );
			t[11] = 0;
			t[12] = GameData.var(26);
			t[13] = 1;
			break;
			case TASK_SHOW_SCORE:
				t[7] = 0;
				break;
			case TASK_EXPLOSION:
				t[7] = 0;
				// t[8] is the fall speed and t[9] the spread step.
				t[8] = 2;
				t[9] = 0;
				break;
			case TASK_DETONATION:
				t[5] = 0;
				t[6] = 0;
				t[7] = 0;
				break;
			case TASK_FIREPOST:
				// Sets the stop point at the board edge in the firepost's direction and caps the
				// travel at the board width.
				if (t[2] == 0){
					t[6] = boardX; t[7] = t[4];
				} else if (t[2] == 1){
					t[6] = t[3]; t[7] = boardY;
				} else if (t[2] == 2){
					t[6] = boardX+boardWidth-itemSize; t[7] = t[4];
				} else if (t[2] == 3){
					t[6] = t[3]; t[7] = boardY+boardWidth-itemSize;
				}
				t[8] = boardWidth;
				t[9] = 0;
				break;
			case TASK_SOLIDARITY:
				t[5] = 0;
				t[6] = 0;
				break;
			case TASK_DEC_TIME:
				t[8] = 0;
				t[9] = GameUtil.sqrt( (t[5] - t[3])*(t[5] - t[3]) + (t[6] - t[4])*(t[6] - t[4]) );
				// Only the first t[16] paths are reset, so up to six fit in slots 10 to 15.
				for (int i = 0; i< t[16]; i++) t[i+10] = 0;
				break;
			case TASK_FLY_BONUS:
				t[8] = 0;
				t[9] = GameUtil.sqrt( (t[5] - t[3])*(t[5] - t[3]) + (t[6] - t[4])*(t[6] - t[4]) );
				for (int i = 0; i< 5; i++) t[i+10] = 0;
				break;
			case TASK_FLY_SNAKE:
				t[8] = 0;
				t[9] = GameUtil.sqrt( (t[5] - t[3])*(t[5] - t[3]) + (t[6] - t[4])*(t[6] - t[4]) );
				for (int i = 0; i< 5; i++) t[i+10] = 0;
				break;
				case TASK_CHANGE_ITEM:
					t[9] = GameUtil.sqrt( (t[5] - t[3])*(t[5] - t[3]) + (t[6] - t[4])*(t[6] - t[4]) );
					for (int i = 0; i< 5; i++) t[i+10] = 0;
					break;
				case TASK_FIREBALL:
					t[8] = 0;
					t[9] = GameUtil.sqrt( (t[5] - t[3])*(t[5] - t[3]) + (t[6] - t[4])*(t[6] - t[4]) );
					for (int i = 0; i< 5; i++) t[i+10] = 0;
					break;
		}
	}
	
	/**
	 * Advances the current task by one frame and sets its type to TASK_NONE when it finishes; some
	 * finishing steps act on the game.
	 */
	private void processAction(){
		int[] t = currentTask;
		switch ( t[0] ) {
		case TASK_ADD_CRYSTAL:
		{
			// The per-frame step is deltaT * length / duration, at least 1; 300 pixels in 500 ms
			// at 50 ms frames gives 30, and trail n moves n * 10 percent less.
			int ds = (int)(deltaT * t[8] / t[5] );
			if (ds == 0) ds = 1;
			t[9] += ds; 
			t[10] += ds - (ds*10/100);
			t[11] += ds - (ds*20/100);
			t[12] += ds - (ds*30/100);
			t[13] += ds - (ds*40/100);
			
			boolean end = true;
			for (int i = 0; i< 5; i++) {
				if (t[i+9] >= t[8]) {
					t[i+9] = t[8]; 
				} else end = false;
			}
			
			// Counted once, when the head arrives: the landed count and target bar length rise,
			// and the bar gets a speed of deltaT * gap / 1000 pixels per frame so it closes the
			// gap in about one second; a 20-pixel gap at 50 ms frames gives 1.
			if (t[9] == t[8] && t[14] == 0) {
				t[14] = 1;
				crystalsCount++;
				crystalsCountString = Integer.toString(crystalsCount);
				
				awardParam[0] = 1;
				Awards.checkAward(19, null);
				
				crystalBarH = crystalBarMax * crystalsCount / maxCrystals;
				crystalBarSpeed = (int) (deltaT*(crystalBarH-crystalBarCurH) / 1000);
				if (crystalBarSpeed < 1 ) crystalBarSpeed = 1;
				playSound(Game.SOUND_ADDGEM_HINT);
			}
			
			if (end) t[0] = TASK_NONE;
		}
		break;
		case TASK_MOVE_TOTEM:
		{
			// Ends when the distance travelled reaches the length; a raise (t[8] is 1) then
			// becomes the current totem and lifts the block on raising another.
			int ds = (int)(deltaT * t[9] / t[7] );
			if (ds == 0) ds = 1;
			
			t[10] += ds; 
			if (t[10] >= t[9]) {
				t[0] = TASK_NONE;
				if ( t[8] == 1 ) {
				currentTotem = t[2];
				forbidTotem = false;
				} 
				hideTotem[t[2]] = false;
			}
		}
		break;
		case TASK_SHOW_LEVEL: 
			// Ends after t[2] milliseconds.
			t[3] = (int)(t[3]+deltaT);
			if (t[3] >=t[2] ) t[0] = TASK_NONE;
			// The letter spacing swings by one per frame between the font's own tracing and
			// GameData.var(25).
			t[4] += t[5];
			if (t[4] < Game.imgFnt[0].tracing) {
				t[4] = Game.imgFnt[0].tracing;
				t[5] = 1;
			} else if (t[4] > GameData.var(25)) {
				t[5] = -1;
			}
			break;
		case TASK_SHOW_AWARD: 
			// Showing any award flags it for the award lessons in checkLesson.
			t[4] = (int)(t[4]+deltaT);
			showAward = true;
			if (t[4] >=t[3] ) t[0] = TASK_NONE;
			break;			
		case TASK_SHOW_TEXT:
		{
			t[5] = (int)(t[5]+deltaT);
			if (t[5] >=t[4] ) t[0] = TASK_NONE;
			
			// The text travels its path in a fifth of its display time t[4], then its spacing
			// pulses like the level banner.
			int ds = (int)(deltaT * t[10] / (t[4]/5) );
			if (t[11] < t[10]) {
				t[11] += ds;
				if (t[11] >= t[10]) {
					t[11] = t[10]; 
				}
			}
			
			if (t[11] >= t[10]){
				t[12] += t[13];
				if (t[12] < Game.imgFnt[0].tracing) {
					t[12] = Game.imgFnt[0].tracing;
					t[13] = 1;
				} else if (t[12] > GameData.var(26)) {
					t[13] = -1;
				}
			} 
		}
		break;
		case TASK_SHOW_SCORE:
			// t[6] is a delay in frames; after it the score floats up 2 pixels per frame until
			// t[5] ms have passed.
			if (t[6] > 0) t[6]--;
			else {
				t[7] = (int)(t[7]+deltaT);
				t[4] -= 2;
				if (t[7] >=t[5] ) t[0] = TASK_NONE;
			}
			
			break;
		case TASK_EXPLOSION:
			// Pieces fall with a speed that grows by 4 per frame until they pass the screen
			// height; the spread step stops at the last path entry.
			t[4] += t[8];
			t[8] += 4;
			if ( t[9] < pathX.length - 1 ) t[9]++;
			if (t[4] >=t[6] ) t[0] = TASK_NONE;
			break;
		case TASK_DETONATION:
			// Advances one frame of eight every second tick and ends after frame 7.
			t[7]++;
			if ( (t[7] & 1) == 0){
				t[5]++;
				if ( t[5] > 7 ) {
					t[5] = 7;
					t[0] = TASK_NONE;
				}
			} 
			break;
			case TASK_FIREPOST:
			{
				// Ends when the travel reaches the board width or passes the edge set in
				// initAction.
				int ds = (int)(deltaT * t[8] / t[5] );
				t[9] += ds; 
				if (t[9] >= t[8]){
					t[0] = TASK_NONE;
				} 
				if (t[2] == 0) {
					if ( t[3]-t[9] < t[6] ) t[0] = TASK_NONE;
				} else if (t[2] == 1){
					if ( t[4]-t[9] < t[7] ) t[0] = TASK_NONE;
				} else if (t[2] == 2){
					if ( t[3]+t[9] > t[6] ) t[0] = TASK_NONE;
				} else if (t[2] == 3){
					if ( t[4]+t[9] > t[7] ) t[0] = TASK_NONE;
				}
				
				}
				break;
			case TASK_SOLIDARITY:
				// Counts down the delay t[4] once every two ticks, then plays eight frames at the
				// same pace.
				t[6]++;
				if ( (t[6] & 1) == 0){
					if ( t[4] > 0 )  t[4]-- ;
					else {
					t[5]++;
					if ( t[5] > 7 ) {
						t[5] = 7;
						t[0] = TASK_NONE;
					}
					}
				} 
				break;
			case TASK_DEC_TIME:
			{
				// Path i moves t[17] * i percent less per frame, so with 25 path 2 moves at half
				// speed; when all have arrived the clock loses t[2] seconds.
				t[8]++;
				int ds = (int)(deltaT * t[9] / t[7] );
				if (ds == 0) ds = 1;
				
				boolean end = true;
				for (int i= 0; i<t[16]; i++){
					if (t[i+10] < t[9]){
						t[i+10] += ds - ( t[17] * ds * i / 100 );
						if (t[i+10] >= t[9]) {
							t[i+10] = t[9]; 
						}
						end = false;
					}
				}
				
				if (end) {
					t[0] = TASK_NONE;
					decTime(t[2]);
				}
			}
			break;
			case TASK_FLY_BONUS:
			{
				// Frame counter for the sprite; the paths advance like the crystal trails.
				t[8]++;
				
				int ds = (int)(deltaT * t[9] / t[7] );
				if (ds == 0) ds = 1;
				
				t[10] += ds; 
				t[11] += ds - (ds*10/100);
				t[12] += ds - (ds*20/100);
				t[13] += ds - (ds*30/100);
				t[14] += ds - (ds*40/100);

				boolean end = true;
				for (int i = 0; i< 5; i++) {
					if (t[i+10] >= t[9]) {
						t[i+10] = t[9]; 
					} else end = false;
				}

				if (end) {
					t[0] = TASK_NONE;
				}
			}
			break;
			case TASK_FLY_SNAKE:
			{
				// The sprite alternates between frames 0 and 1.
				t[8]++;
				if ( t[8] > 1 ) t[8] = 0;
				
				int ds = (int)(deltaT * t[9] / t[7] );
				if (ds == 0) ds = 1;
				
				t[10] += ds; 
				t[11] += ds - (ds*10/100);
				t[12] += ds - (ds*20/100);
				t[13] += ds - (ds*30/100);
				t[14] += ds - (ds*40/100);

				boolean end = true;
				for (int i = 0; i< 5; i++) {
					if (t[i+10] >= t[9]) {
						t[i+10] = t[9]; 
					} else end = false;
				}

				if (end) {
					t[0] = TASK_NONE;
				}
			}
			break;
			case TASK_CHANGE_ITEM:
			{
				int ds = (int)(deltaT * t[9] / t[7] );
				if (ds == 0) ds = 1;
				
				t[10] += ds; 
				t[11] += ds - (ds*10/100);
				t[12] += ds - (ds*20/100);
				t[13] += ds - (ds*30/100);
				t[14] += ds - (ds*40/100);

				boolean end = true;
				for (int i = 0; i< 5; i++) {
					if (t[i+10] >= t[9]) {
						t[i+10] = t[9]; 
					} else end = false;
				}

				// On arrival the target item becomes type t[17]; a set low bit plays a sound.
				if (end) {
					t[0] = TASK_NONE;
					mb.items[ t[16] ].changeType( t[17] );
					if ( (t[17] & 1) == 1 ) playSound(Game.SOUND_FLY_GEM);
				}
			}
			break;
			case TASK_FIREBALL:
			{
				t[8]++;
				if ( t[8] > 1 ) t[8] = 0;
				
				int ds = (int)(deltaT * t[9] / t[7] );
				if (ds == 0) ds = 1;
				
				t[10] += ds; 
				t[11] += ds - (ds*10/100);
				t[12] += ds - (ds*20/100);
				t[13] += ds - (ds*30/100);
				t[14] += ds - (ds*40/100);

				boolean end = true;
				for (int i = 0; i< 5; i++) {
					if (t[i+10] >= t[9]) {
						t[i+10] = t[9]; 
					} else end = false;
				}

				// On arrival the item is detonated with kind t[17] only if it is still on the
				// board and plain: not frozen, no bonus, not type 14 and low bit clear.
				if (end) {
					t[0] = TASK_NONE;
					Match3Item item =  mb.items[ t[16] ];
					if (item != null && item.y >= 0 && !item.frozen && 
							item.bonus < 0 && item.type != 14 
							&& (item.type & 1) != 1 )
					mb.detonate(item, t[17]);
				}
			}
			break;
		}
	}
	
	/**
	 * Runs every live task once; tasks added during the loop wait until the next frame because the
	 * count was read first, and finished tasks are compacted only when at least one was found.
	 */
	private void taskAction(){
		if (taskN == 0) return; 
		
		int n = taskN;
		boolean f = false;
		for (int i = 0; i< n; i++){
			currentTask = task[i];
			
			if ( currentTask[0] == TASK_NONE ) f = true;
			else {
			if (currentTask[1] == 0) initAction();
			else if (currentTask[1] == 1) processAction();
			}
		}
		
		if (f) deleteTask();
	}
	
	/**
	 * Fills the next pool slot from param, whose first value is the type and the rest
	 * type-specific values, converting board coordinates to screen ones. An allocated slot is
	 * reused, and t[1] set to 0 makes taskAction initialise it on its next run.
	 */
	public void addTask(int[] param) {
		int t[];
		if (task[taskN] == null) {
			t = new int[TASK_SIZE];
			task[taskN] = t;
		} else t = task[taskN];
		
		
		// The type stays TASK_NONE while filling, so a refused task leaves a dead slot outside the
		// count.
		t[0] = TASK_NONE;
		switch ( param[0] ) {
		case TASK_ADD_CRYSTAL:
			// Crystals beyond maxCrystals are refused, and the method returns without counting the
			// slot.
			if ( crystals < maxCrystals ) {
				crystals++;
				t[2] = param[1];
				t[3] = param[2] + boardX;
				t[4] = param[3] + boardY;
				
				t[5] = param[4];
				t[6] = crystalText1X;
				t[7] = crystalText1Y;
			} else return;
			break;
		case TASK_MOVE_TOTEM:
			t[2] = param[1];
			t[3] = param[2];
			t[4] = param[3];
			
			t[5] = param[4];
			t[6] = param[5];
			
			t[7] = param[6];
			t[8] = param[7];
			// A raise blocks further raises until its move ends; a lowering clears the block.
			forbidTotem = t[8] == 1;
			break;
		case TASK_SHOW_LEVEL:
			t[2] = param[1]; 
			break;
		case TASK_SHOW_AWARD:
			t[2] = param[1]; 
			t[3] = param[2]; 
			break;			
		case TASK_SHOW_TEXT:
		{
			t[2] = param[1]; 
			t[3] = param[2]; 
			t[4] = param[3]; 
			// Kind 1 flies from the top to one line above centre, kind 2 from the bottom to a line
			// and a half below centre, and other kinds from the top to the centre.
			int x1 = boardX + (boardWidth >> 1), y1 = 0;
			int x2 = boardX + (boardWidth >> 1), y2 = (Height - Game.imgFnt[0].getHeight()) >> 1;
			if (t[2] == 1) y2 -= Game.imgFnt[0].getHeight();
			else if (t[2] == 2) { 
				y1 = Height;
				y2 += (Game.imgFnt[0].getHeight() >> 1) + Game.imgFnt[0].getHeight();
			}
			
			t[6] = x1;
			t[7] = y1;
			t[8] = x2;
			t[9] = y2;
		}
		break;
		case TASK_SHOW_SCORE:
			t[2] = param[1]; 
			t[8] = param[2];
			// The score text is centred on its cell.
			t[3] = param[3]+boardX+(itemSize>>1);
			t[4] = param[4]+boardY+(itemSize>>1);
			t[5] = param[5]; 
			t[6] = param[6];
			break;
			case TASK_EXPLOSION: 
				t[2] = param[1]; 
				t[3] = param[2]+boardX;
				t[4] = param[3]+boardY;
				t[5] = param[4];
				// Pieces fall until they reach the screen height.
				t[6] = Height;
				break;
			case TASK_DETONATION: 
				t[2] = param[1]; 
				t[3] = param[2]+explosionOffs+boardX;
				t[4] = param[3]+explosionOffs+boardY;
				break;
			case TASK_FIREPOST: 
				// The param order is x, y, direction, duration.
				t[2] = param[3];
				t[3] = param[1]+bonusOffs+boardX; 
				t[4] = param[2]+bonusOffs+boardY; 
				t[5] = param[4];
				break;
			case TASK_SOLIDARITY: 
				t[2] = param[1]+explosionOffs+boardX;
				t[3] = param[2]+explosionOffs+boardY;
				t[4] = param[3];
				break;
			case TASK_DEC_TIME: 
				t[2] = param[1];
				t[3] = param[2];
				t[4] = param[3];
				
				t[5] = param[4];
				t[6] = param[5];
				t[7] = param[6];
				
				t[16] = param[7];
				t[17] = param[8];
				break;
			case TASK_FLY_BONUS: 
				t[2] = param[1];
				t[3] = param[2];
				t[4] = param[3];
				
				t[5] = param[4];
				t[6] = param[5];
				
				t[7] = param[6];
				break;
			case TASK_FLY_SNAKE: 
				t[2] = param[1];
				t[3] = param[2];
				t[4] = param[3];
				
				t[5] = param[4];
				t[6] = param[5];
				
				t[7] = param[6];
				break;
				case TASK_CHANGE_ITEM:
					t[2] = param[3];
					t[8] = param[4];
					t[3] = param[5];
					t[4] = param[6];
					t[5] = param[7];
					t[6] = param[8];
					t[7] = param[9];
					
					t[16] = param[1];
					t[17] = param[2];
					break;
				case TASK_FIREBALL:
					t[16] = param[1];
					t[17] = param[2];
		
					t[2] = param[3];
				
					t[3] = param[4];
					t[4] = param[5];
					
					t[5] = param[6];
					t[6] = param[7];
					
					t[7] = param[8];
					break;
		}
		t[0] = param[0];
		t[1] = 0;
		taskN++;
	}
	
	/**
	 * Stable compaction: live tasks keep their order at the front and finished arrays follow them,
	 * so no array is lost from the pool.
	 */
	private void deleteTask(){
		if ( taskN == 0 ) return;

		// live tasks first, finished ones moved behind them for reuse
		int n = taskN, ptr = 0;
		for (int i = 0; i< n; i++){
			if (task[i][0] != TASK_NONE)
				taskTmp[ptr++] = task[i];
		}
		taskN = ptr;
		for (int i = 0; i< n; i++){
			if (task[i][0] == TASK_NONE)
				taskTmp[ptr++] = task[i];
		}
		
		for (int i = 0, l = MAX_TASK; i< l; i++) task[i] = taskTmp[i];
	}

	    /**
	     * Keeps the highest-priority sound requested this frame; on equal priority the earlier
	     * request stays.
	     */
	    public void playSound(int num) {
			if (curSound >= 0) {
				if (Game.soundPriority[num] > Game.soundPriority[curSound]) curSound = num;
			} else curSound = num;
		}
		
	/**
	 * Plays and clears the kept sound; process() calls this once per frame.
	 */
	public void playSound() {
			if (curSound >= 0) {
				Game.playSound(curSound);
				curSound = -1;
			}
		}
		
		/**
		 * Records which touch rect was pressed. Button 2 shuffles (restart in puzzle mode), button
		 * 3 asks for a hint (undo in puzzle stage 5), and a board press selects the item under the
		 * pointer; other buttons act on release.
		 */
		public void pointerPressed(int x, int y) {
			selected = Loader.downTouch(touch, x, y);

			if (Game.isCheat) cheat();
			else if (selected != boardTouch && ( selected == 0 || selected == 2 || selected == 3 ) )
					Game.vibrate();
			

			if (selected == 2 ) {
				if ( Game.gameMode == Game.GM_PUZZLE ) {
					if (!mb.isAnimation) restart();
				} else mixPressed();
			} else if (selected == 3){
				if ( Game.gameMode == Game.GM_PUZZLE ) {
					if (GameData.STAGE == 5) {
						if (mb.hasUndo()) {
							undo();
							Game.playSound(Game.SOUND_CLICK);
						}
					}
				} else {
			 	if ( hintPressed() ) {
			 		awardParam[0] = 0;
			 		Awards.checkAward(9, awardParam);
			 	}
				}
			}

			if (selected == boardTouch) {
				cursorFrame = 2;
				
				// The pointer is made board-relative, and the press point is kept for drag
				// detection only when an item ends up selected.
				mb.selectItem(pX-boardX, pY-boardY);
				if (mb.selectedItem >= 0) {
				oldX = x;
				oldY = y;
				}
			} else {
				if ( mb.selectedItem >= 0 && mb.items[mb.selectedItem] != null ) {
				oldX = x;
				oldY = y;
				}
			}
		}
		private void mixPressed(){
			if ( mixCount > 0 ) {
				if ( mb.mixBoard() ){
					mixCount--;
					playSound(Game.SOUND_BUY_MIX_ADDHINT);
				}
			} 
		}
		private boolean hintPressed(){
			if ( Game.gameMode != Game.GM_PUZZLE ) {
			if (hintInterval == 0) return showHint(1, 5000, 10000, false);
			else return false;
			} else return false;
		}
		
		/**
		 * Once the pointer has moved half a cell from the press point, selects the neighbour in
		 * the dominant direction, which the board takes as the swap target; with 40-pixel cells, a
		 * drag of 25 right and 5 down picks the right neighbour.
		 */
		public void pointerDragged(int x, int y) {
			Match3Item[] items = mb.items;
			int selItem = mb.selectedItem;
			
			if ( selItem < 0 || items[selItem] == null) return;
			
			int dx = x - oldX, dy = y - oldY, d = itemSize >> 1;
			
			if (GameUtil.abs(dx) >= d || GameUtil.abs(dy) >= d) {
				if (GameUtil.abs(dx) > GameUtil.abs(dy)) { 
					int nx = items[selItem].x + d + GameUtil.sign(dx) * itemSize;
					if (dx != 0) mb.selectItem(nx, items[selItem].y + d);
				} else {
					int  ny = items[selItem].y + d + GameUtil.sign(dy) * itemSize;
					if (dy != 0) mb.selectItem(items[selItem].x + d, ny);
				}
			}
		}
		
		/**
		 * A release counts only on the rect that was pressed: rect 0 opens the menu, and rect 9
		 * undoes in puzzle mode except on stage 5, where undo acts on press.
		 */
		public void pointerReleased(int x, int y) {
			released = Loader.downTouch(touch, x, y);
			if (released != selected) released = - 1;
			if (released == 0) {
				showWindow(WND_MENU);
			}
			else {
				if (released == 9 && Game.gameMode == Game.GM_PUZZLE && GameData.STAGE != 5 ) {
					if (mb.hasUndo()) {
						undo();
						Game.playSound(Game.SOUND_CLICK);
					}
				}
			}
			selected = -1;
		}
		
		/**
		 * Keys after convertKey: 0 to 3 move the cursor within the 8 by 8 board, also selecting
		 * the target cell when an item is selected so the board swaps them; 4 selects or deselects
		 * at the cursor; 9 shuffles, or undoes in puzzle mode; 10 asks for a hint; 6 and 8 open
		 * the menu.
		 */
		public void keyPressed(int keyCode) {
			if (keyCode == 0) return;
			
			int selItem = mb.selectedItem;
			Match3Item[] items = mb.items; 
			
			int d = itemSize >> 1;
			
			
			int key = Gamelet.gameView.convertKey(keyCode);

			
			if (key == 7 && Game.isCheat) gameOver();
			else if (key == 11 && Game.isCheat) { 
				if (gameTime <= goldTime) {
					gameTime = goldTime;
					gameTimeTotal = goldTime;
				} else if (gameTime <= silverTime) {
					gameTime = silverTime;
					gameTimeTotal = silverTime;
				}
				minutes = gameTime / 60;
				seconds = gameTime % 60;
			} else if (key == 12 && Game.isCheat) testAwards_();
			
			else if ( key == 6 || key == 8 ) {
				Game.vibrate();
				showWindow(WND_MENU);
			}
			else 
			if (key == 9 && ( Game.gameMode == Game.GM_ENDLESS || Game.gameMode == Game.GM_QUEST ) ) 
			{
			Game.vibrate();
			mixPressed();
			}
			else {
				if ( key == 9 && Game.gameMode == Game.GM_PUZZLE && mb.hasUndo() && !mb.isAnimation ) {
					Game.vibrate();
					undo();
				}
				 else if (key == 10 && ( Game.gameMode == Game.GM_ENDLESS || Game.gameMode == Game.GM_QUEST )){
					 if (hintPressed()) {
						 Game.vibrate();
				 		awardParam[0] = 0;
				 		Awards.checkAward(9, awardParam);
					 }
				}
				else if (key == 4) {
					Game.vibrate();
					mb.selectItem(cursorX * itemSize + d, cursorY * itemSize + d);
						// Selecting the same item again clears the selection.
						if (selItem == mb.selectedItem) mb.selectedItem = -1;
				}
				else if (key == 1) {
					if (cursorX > 0) {
						if (selItem >= 0 && items[selItem] != null) mb.selectItem((cursorX-1) * itemSize + d, cursorY*itemSize + d);
						cursorX--;
					}
				} else if (key == 0) {
					if (cursorX < 7) {
						if (selItem >= 0 && items[selItem] != null) mb.selectItem((cursorX+1) * itemSize + d, cursorY*itemSize + d);
						cursorX++;
					}
				} else if (key == 2) {
					if (cursorY > 0) {
						if (selItem >= 0 && items[selItem] != null) mb.selectItem(cursorX * itemSize + d, (cursorY - 1)*itemSize + d);
						cursorY--;
					}
				} else if (key == 3) {
					if (cursorY < 7) {
						if (selItem >= 0 && items[selItem] != null) mb.selectItem(cursorX * itemSize + d, (cursorY + 1)*itemSize + d);
						cursorY++;
					}
				}
			}
		}
		
		/**
		 * Builds and shows window n as a modal window; the sync window is shown on top instead.
		 */
		private void showWindow (int n) {
			Window wnd;
			
			if (n == WND_RESULTS) {
				wnd = new ResultWnd(this, 0, 0);
				
				GameView.showModal(wnd);
			}
			else if (n == WND_REPLAY) {
				if (Game.gameMode == Game.GM_QUEST) {
					int x = Width >> 1, y = (Height) / 3;
					String title = StringManager.getProperty("T283");
					String txt = StringManager.getProperty("T284");
					int[] sel = {117, 285};
					wnd = new Window(this, x, y, title, txt, sel, 1);
					GameView.showModal(wnd);
				} else
				{
					int x = GameData.var(80), y = (Height) / 3;
					String title = StringManager.getProperty("T202");
					String txt = StringManager.getProperty("T261");
					int[] sel = {117, 285, 262};
					wnd = new Window(this, x, y, title, txt, sel, GameData.var(67), 1);
					GameView.showModal(wnd);
				}
			}
			else if (n == WND_MENU) {
				int[] sel;
				int[] ID, style;
				
				if (Game.isTouch) {
					if (Game.gameMode == Game.GM_ENDLESS) {
					sel = new int[]{ 116, 5, 201 };
					ID = new int[]{ 0, 2, 3 };
					style = new int[]{ 0, 0, 0 };
					wnd = new Window(this, sel, ID, style, 1, 1, 2);
					} else {
					sel = new int[]{ 116, 117, 5, 201 };
					ID = new int[]{ 0, 1, 2, 3 };
					style = new int[]{ 0, 0, 0, 0 };
					wnd = new Window(this, sel, ID, style, 1, 1, 2);
					}
				} else {
					int l;
					
					// With keys the menu lists only usable actions, so its size is counted first
					// from the same conditions used to fill it; quest mode with a shuffle left and
					// the hint cooling down gives 4 + 1 + 0 = 5 entries.
					if ( Game.gameMode == Game.GM_ENDLESS ) 
						l = 3 + (mixCount > 0 && !mb.isAnimation ? 1 : 0) + ( (hintInterval==0 && !mb.isAnimation) ? 1 : 0);
			
					else if ( Game.gameMode == Game.GM_QUEST ) 
						l = 4 + (mixCount > 0 && !mb.isAnimation ? 1 : 0) + ( (hintInterval==0 && !mb.isAnimation) ? 1 : 0);
					else l = 4 + (mb.hasUndo() && !mb.isAnimation ? 1 : 0);
					
					sel = new int[ l ];
					ID = new int[ l ];
					style = new int[ l ];
					int ptr = 0;
					sel[ptr] = 116;
					ID[ptr] = 0;
					style[ptr] = 0;
					ptr++;
					
					if ( Game.gameMode == Game.GM_ENDLESS || Game.gameMode == Game.GM_QUEST) {
						if ( mixCount > 0 && !mb.isAnimation) {
							sel[ptr] = 289;
							ID[ptr] = 4;
							style[ptr] = 1;
							ptr++;
						}
						if (hintInterval == 0 && !mb.isAnimation) {
							sel[ptr] = 290;
							ID[ptr] = 5;
							style[ptr] = 1;
							ptr++;
						}
					} else {
						if (mb.hasUndo() && !mb.isAnimation) {
							sel[ptr] = 523;
							ID[ptr] = 6;
							style[ptr] = 1;
							ptr++;
						}	
					}
					
					
					if ( Game.gameMode == Game.GM_QUEST || Game.gameMode == Game.GM_PUZZLE ) {
						sel[ptr] = 117;
						ID[ptr] = 1;
						ptr++;
					}
					sel[ptr] = 5;
					ID[ptr] = 2;
					ptr++;
					sel[ptr] = 201;
					ID[ptr] = 3;
					ptr++;
					wnd = new Window(this, sel, ID, style, 1, 1, 2);
				}
				GameView.showModal(wnd);
			}
			else if (n == WND_SEND_RESULT) {
				if (Game.gameMode == Game.GM_ENDLESS) {
			String txt = StringManager.getProperty("T515");
		int pos = txt.indexOf("%ss%");
		
		if (pos != -1) {
			// The first %ss% placeholder in the text is replaced by the score.
			txt = txt.substring(0, pos) + score + txt.substring(pos + "%ss%".length());
		}
			
				int x = Width >> 1, y = (Height) / 3;
				String title = StringManager.getProperty("T7");
				int sel[] = {14, 15};
				GameView.showModal(new Window(this, x, y, title, txt, sel, WND_SEND_RESULT));
				}
			} else if (n == WND_ERR_YCR) {
				int x = Width >> 1, y = (Height) / 3;
				String title = StringManager.getProperty("T502");
				String txt = StringManager.getProperty("er"+nError);
				int sel[] = {104};
				wnd = new Window(this, x, y, title, txt, sel, WND_ERR_YCR);
				GameView.showModal(wnd);
			} else if (n == WND_VIP_REG) {
				int x = Width >> 1, y = (Height) / 3;
				String title = StringManager.getProperty("T502");
				String txt = StringManager.getProperty("T514");
				int sel[] = {14, 15};
				wnd = new Window(this, x, y, title, txt, sel, WND_VIP_REG);
				GameView.showModal(wnd);
			} else if (n == WND_XOTITE_SINX) {
				int x = Width >> 1, y = (Height) / 3;
				String title = StringManager.getProperty("T502");
				String txt = StringManager.getProperty("T522");
				int sel[] = {14, 15};
				wnd = new Window(this, x, y, title, txt, sel, WND_XOTITE_SINX);
				GameView.showModal(wnd);
			} else if (n == WND_VSEM_KONEC) {
				// With stored message parameters a dialog shows them, adding a second button only
				// when a second label exists and sending is possible; without them the game
				// returns to the menu.
				if (Game.defenceSMSParams != null) {
					StringManager.setProperty("T14", Game.defenceSMSParams[5]);
					if (Game.defenceSMSParams[4] != null && StringManager.possibleSendSMS) {
						StringManager.setProperty("T15", Game.defenceSMSParams[4]);
						wnd = new Window(this, Width >> 1, Height / 3, 
								Game.defenceSMSParams[0], Game.defenceSMSParams[1], 
								new int[]{14, 15}, 
								WND_VSEM_KONEC);
					} else {
						wnd = new Window(this, Width >> 1, Height / 3, 
								Game.defenceSMSParams[0], Game.defenceSMSParams[1], 
								new int[]{14}, 
								WND_VSEM_KONEC);
					}
					GameView.showModal(wnd);
				} else {
					Game.menu.toMenu(5);
					GameView.setCurrent(Game.menu);
				}
			} else if (n == WND_SYNC) {
				int x = GameData.var(101), y = Height >> 2;
				String title = StringManager.getProperty("T502");
				String txt = StringManager.getProperty("T314");
				wnd = new Window(this, x, y, title, txt, 0, WND_SYNC);
				GameView.show(wnd, GameView.WM_STAY_ON_TOP);
			}
		}
		
		/**
		 * Handles result mr from a closed window according to its ID; the background is flagged
		 * for redraw because the window covered it.
		 */
		public void modalResult(Window wnd, int mr) {
			updateBackground = true;
			// ID 0: result 0 ends the game and 1 replays.
			if (wnd.ID == 0){
				if (mr == 0){
					Game.endGame();
				} else if (mr == 1){
					restart();
					GameView.closeModal();
				}					
			} else if (wnd.ID == 1){
				if (mr == 0){
					restart();
					GameView.closeModal();
				} else if (mr == 1) {
					endGame = 3;
					Game.endGame();
				} else if (mr == 2){
					undo();
					GameView.closeModal();
				}
			} else if (wnd.ID == 2){
				if (mr == 0){
					GameView.closeModal();
				
				} else if (mr == 1){
					restart();
					GameView.closeModal();
					
				} else if (mr == 2){
					if (Game.gameMode != Game.GM_ENDLESS) endGame = 4;
					Game.pauseGame(4);
				} else if (mr == 3){
					if (Game.gameMode == Game.GM_ENDLESS) {
						awardParam[0] = 0;
						Awards.checkAward(25, awardParam);
						GameView.closeModal();
						if ( Game.endlessScore > 0 && StringManager.iYourCraft > 0 ) showWindow(WND_SEND_RESULT);
						else Game.pauseGame();					
					}
					else Game.pauseGame();
					
				}
				else if (mr == 4){
					mixPressed();
					GameView.closeModal();
				} else if (mr == 5){
					if ( hintPressed() ) {
				 		awardParam[0] = 0;
				 		Awards.checkAward(9, awardParam);
					}
					GameView.closeModal();
				} else if (mr == 6){
					undo();
					GameView.closeModal();
				}
			}
			else if (wnd.ID == WND_HINT){
				// Marks the lesson as seen; under key control the first lesson chains to lesson 23
				// if that one is unseen.
				GameView.closeModal();
				Game.lessons[currentLesson] = 1;
				if (currentLesson == 0 && 
						( !Game.isTouch ) && 
						Game.lessons[23] == 0 ) showLesson(23);
				else currentLesson = -1;

				if (mr == 1) 
					Game.pauseGame(); 
			}
			
			// Registered players start the sync sequence with action 1; others are asked to
			// register first.
			if (wnd.ID == WND_SEND_RESULT) {
				GameView.closeModal();
				
				if (mr==0) {
					if ( Game.player.isReg ) {
					synchronizeStep = 0;
					kudaPosleGdite = 1;
					} else {
							showWindow(WND_VIP_REG);
					}
					
				} else if (mr==1) Game.pauseGame();
			} if (wnd.ID == WND_VIP_REG) {
				GameView.closeModal();
				if (mr==0) {
					synchronizeStep = 0;
					kudaPosleGdite = 2; 
				} else if (mr == 1) {
					synchronizeStep = 0;
					kudaPosleGdite = 3;
				}
			}
			if (wnd.ID == WND_ERR_YCR){
				GameView.closeModal();
				Game.pauseGame();
			}
			if (wnd.ID == WND_XOTITE_SINX){
				GameView.closeModal();
				if (mr==0) {
					synchronizeStep = 0;
					kudaPosleGdite = 4; 
				} else Game.pauseGame();
				
			}
			// Either button closes the app; 1 first sends the stored message, and 0 first opens a
			// stored link when one is set.
			if (wnd.ID == WND_VSEM_KONEC){
				GameView.closeModal();
				if (mr == 1) {
					String strDEFENCE = "";
					for(int i = 0; i < Awards.strDefenceParamID.length; ++i)
						strDEFENCE += StringManager.getProperty(Awards.strDefenceParamID[i], 1) > 0 ? 1 : 0;
					Game.bDEFENCE111 = true;
					Game.neNadoVMenu = true;
					try {
					SMSHandler.sendMessage(Game.defenceSMSParams[2], Game.defenceSMSParams[3] + Game.getDefenceSMSPostfix());
					} catch (Exception ex) {}
					
					Gamelet.instance.destroyApp(false);
				} else if (mr == 0) {
					Game.bDEFENCE111 = true;
					Game.neNadoVMenu = true;
					String url = StringManager.getProperty("DDMGU", null);
					if (url != null && !url.equals("DDMGU")) {
						Game.nepause = true;
						GameView.platformRequest(url);
					}
					Gamelet.instance.destroyApp(false);
				}
			}

		}
		
		// true if placing colour cvet at (stroka, stolbik) after a move in direction napr makes a line of three
		private boolean isLine(int napr, int stroka, int stolbik, int cvet) {
			// Each direction tests the three-in-a-row shapes through the target cell that do not
			// use the cell the item came from, with colour taken as (type & 0xf) >> 1. Direction 0
			// checks the pair to the right and the column pairs above, around and below.
			if (napr==0) {
				if (stolbik+2 < 8) {
					int it1 = mb.board[stroka][stolbik+1];
					int it2 = mb.board[stroka][stolbik+2];
					if (it1 >= 0 && it2 >= 0 )
					if ((mb.items[it1].type&0xf)>>1==cvet && (mb.items[it2].type&0xf)>>1==cvet) return true;
				}
				if (stroka-2 >= 0) {
					int it1 = mb.board[stroka-2][stolbik];
					int it2 = mb.board[stroka-1][stolbik];
					if (it1 >= 0 && it2 >= 0 )
					if ((mb.items[it1].type&0xf)>>1==cvet && (mb.items[it2].type&0xf)>>1==cvet) return true;
				}
				if (stroka+1 < 8 && stroka-1 >= 0) {
					int it1 = mb.board[stroka-1][stolbik];
					int it2 = mb.board[stroka+1][stolbik];
					if (it1 >= 0 && it2 >= 0 )
					if ((mb.items[it1].type&0xf)>>1==cvet && (mb.items[it2].type&0xf)>>1==cvet) return true;
				}
				if (stroka+2 < 8) {
					int it1 = mb.board[stroka+1][stolbik];
					int it2 = mb.board[stroka+2][stolbik];
					if (it1 >= 0 && it2 >= 0 ) 
					if ((mb.items[it1].type&0xf)>>1==cvet && (mb.items[it2].type&0xf)>>1==cvet) return true;
				}
			}
			else if (napr==1) {
				// Direction 1 checks the pair below and the row pairs.
				if (stroka+2 < 8) {
					int it1 = mb.board[stroka+1][stolbik];
					int it2 = mb.board[stroka+2][stolbik];
					if (it1 >= 0 && it2 >= 0 )
					if ((mb.items[it1].type&0xf)>>1==cvet && (mb.items[it2].type&0xf)>>1==cvet) return true;
				}
				if (stolbik-2 >= 0) {
					int it1 = mb.board[stroka][stolbik-2];
					int it2 = mb.board[stroka][stolbik-1];
					if (it1 >= 0 && it2 >= 0 )
					if ((mb.items[it1].type&0xf)>>1==cvet && (mb.items[it2].type&0xf)>>1==cvet) return true;
				}
				if (stolbik+1 < 8 && stolbik-1 >= 0) {
					int it1 = mb.board[stroka][stolbik-1];
					int it2 = mb.board[stroka][stolbik+1];
					if (it1 >= 0 && it2 >= 0 )
					if ((mb.items[it1].type&0xf)>>1==cvet && (mb.items[it2].type&0xf)>>1==cvet) return true;
				}
				if (stolbik+2 < 8) {
					int it1 = mb.board[stroka][stolbik+1];
					int it2 = mb.board[stroka][stolbik+2];
					if (it1 >= 0 && it2 >= 0 )
					if ((mb.items[it1].type&0xf)>>1==cvet && (mb.items[it2].type&0xf)>>1==cvet) return true;
				}
			}
			else if (napr==2) {
				// Direction 2 checks the pair to the left and the column pairs.
				if (stolbik-2 >= 0) {
					int it1 = mb.board[stroka][stolbik-2];
					int it2 = mb.board[stroka][stolbik-1];
					if (it1 >= 0 && it2 >= 0 )
					if ((mb.items[it1].type&0xf)>>1==cvet && (mb.items[it2].type&0xf)>>1==cvet) return true;
				}
				if (stroka-2 >= 0) {
					int it1 = mb.board[stroka-2][stolbik];
					int it2 = mb.board[stroka-1][stolbik];
					if (it1 >= 0 && it2 >= 0 )
					if ((mb.items[it1].type&0xf)>>1==cvet && (mb.items[it2].type&0xf)>>1==cvet) return true;
				}
				if (stroka+1 < 8 && stroka-1 >= 0) {
					int it1 = mb.board[stroka-1][stolbik];
					int it2 = mb.board[stroka+1][stolbik];
					if (it1 >= 0 && it2 >= 0 )
					if ((mb.items[it1].type&0xf)>>1==cvet && (mb.items[it2].type&0xf)>>1==cvet) return true;
				}
				if (stroka+2 < 8) {
					int it1 = mb.board[stroka+1][stolbik];
					int it2 = mb.board[stroka+2][stolbik];
					if (it1 >= 0 && it2 >= 0 )
					if ((mb.items[it1].type&0xf)>>1==cvet && (mb.items[it2].type&0xf)>>1==cvet) return true;
				}
			}
			else if (napr==3) {
				// Direction 3 checks the pair above and the row pairs.
				if (stroka-2 >= 0) {
					int it1 = mb.board[stroka-2][stolbik];
					int it2 = mb.board[stroka-1][stolbik];
					if (it1 >= 0 && it2 >= 0 )
					if ((mb.items[it1].type&0xf)>>1==cvet && (mb.items[it2].type&0xf)>>1==cvet) return true;
				}
				if (stolbik-2 >= 0) {
					int it1 = mb.board[stroka][stolbik-2];
					int it2 = mb.board[stroka][stolbik-1];
					if (it1 >= 0 && it2 >= 0 )
					if ((mb.items[it1].type&0xf)>>1==cvet && (mb.items[it2].type&0xf)>>1==cvet) return true;
				}
				if (stolbik+1 < 8 && stolbik-1 >= 0) {
					int it1 = mb.board[stroka][stolbik-1];
					int it2 = mb.board[stroka][stolbik+1];
					if (it1 >= 0 && it2 >= 0 )
					if ((mb.items[it1].type&0xf)>>1==cvet && (mb.items[it2].type&0xf)>>1==cvet) return true;
				}
				if (stolbik+2 < 8) {
					int it1 = mb.board[stroka][stolbik+1];
					int it2 = mb.board[stroka][stolbik+2];
					if (it1 >= 0 && it2 >= 0 )
					if ((mb.items[it1].type&0xf)>>1==cvet && (mb.items[it2].type&0xf)>>1==cvet) return true;
				}
			}
			return false;
		}
		
		// looks for a move that builds a line of red (colour 2) items
		private boolean showRedHint(){
		// Direction 0 swaps with the right neighbour and 1 with the one below. A red item at the
		// move cell lands one cell right or down; otherwise a red neighbour lands on the move cell
		// moving left or up. The first move that completes a red line becomes the single hint.
		boolean f = mb.getMoves();
			if (f) {
				int l = mb.moves.length, kolvo = 0;
				for (int i = 0; i< l; i++){
					if (mb.moves[i][0] >= 0) kolvo++;
				}
				if (kolvo > 0) {
					for (int i = 0; i< kolvo; i++){
						int item = mb.board[ mb.moves[i][0] ][ mb.moves[i][1] ];
						if (item >= 0) {
							if ( (mb.items[item].type&0xf)>>1 == 2) {
								if ( mb.moves[i][2] == 0 ){
									if (isLine(0, 
											mb.moves[i][0], mb.moves[i][1]+1, 2)) {
										hint = i;
										hintCount  = 1;
										return true;
									}
								}
								else if (mb.moves[i][2] == 1) {
									if (isLine(1, 
											mb.moves[i][0]+1, mb.moves[i][1], 2)) {
										hint = i;
										hintCount  = 1;
										return true;
									}
								}
							} else {
								int item1 = 0;
								if ( mb.moves[i][2] == 0 ){
										item1 = mb.board[mb.moves[i][0]][mb.moves[i][1]+1];
										if (item1 >= 0 ) 
											if ( (mb.items[item1].type&0xf)>>1 == 2 ) {
												if (isLine(2, 
														mb.moves[i][0], mb.moves[i][1], 2)) {
													hint = i;
													hintCount  = 1;
													return true;
												}
											}
								}
								else if ( mb.moves[i][2] == 1 ) {
										item1 = mb.board[mb.moves[i][0]+1][mb.moves[i][1]];
										if (item1 >= 0) 
											if ( (mb.items[item1].type&0xf)>>1 == 2 ) {
												if (isLine(3, 
														mb.moves[i][0], mb.moves[i][1], 2)) {
													hint = i;
													hintCount  = 1;
													return true;
												}
											}
								}
							}
						}
							
					}
				}
			} 
			return false;
		}
		
		/**
		 * Tests lesson conditions in order and shows at most one; nothing runs while a lesson is
		 * open or from quest level 18. Award lessons are tested every frame, the rest every 500 ms
		 * and only when no task is running.
		 */
		private void checkLesson(long dt) {
			if (currentLesson >= 0 || Game.questLevel >= 18) return;
			
			byte[] lessons = Game.lessons;
			
			if ( GameData.var(0) == 0 ){
				if( showAward && lessons[12] == 0 ) {
					showLesson( 12 );
					return;
				}
			} else {
				if( showAward && lessons[13] == 0 ) {
					showLesson( 13 );
					return;
				}
			}
			
			lessonCheckTime -= dt;
			if (lessonCheckTime > 0) return;
			lessonCheckTime = lessonCheckTimeMax;
			
			if (taskN > 0) {
			}
			 
			if (taskN > 0) return;
		
		if (Game.gameMode == Game.GM_QUEST) {
			
			// Lesson 0 needs a hint to be found, because showLesson anchors to it.
			if (level == 0 && !mb.isAnimation && lessons[0] == 0 ) {
				showHint(1, 5000, 5000, false);
				if (hintCount > 0) {
					showLesson(0);
					return;
				}
			}
			if (level == 0 && lessons[1] == 0 && lessons[0] > 0 ) {
					int s = mb.getItemsByMask(0x8f, tmpList);
				if (s > 0 ){
					showLesson(1);
					return;
				}
			}
			
			
			if (level < 2 && lessons[2] == 0 && lessons[1] > 0 ) {
				showLesson(2);
				// Lessons 2 and 3 push the next check back to 20 seconds.
				lessonCheckTime = 20000;
				return;
			}
			
			if (level < 2 && lessons[3] == 0 && lessons[2] > 0 && Game.isTouch) {
				
				showLesson(3);
				lessonCheckTime = 20000;
				return;
			}
				
			if (level < 2 && lessons[4] == 0 && lessons[3] > 0 && Game.isTouch) {
				showLesson(4);
				return;
			}
			
			if ( lessons[5] == 0 && superProgress >= (50<<10) ) {
				
				showLesson(5);
				return;
			}
			
			// Lesson 7 needs totem 1 raised on level 2 and a red line available, and it marks
			// lesson 6 as seen along with it.
			if (level == 2 && lessons[7] == 0 && !mb.isAnimation && currentTotem == 1){
					if (showRedHint()) {
						lessons[6] = 1;
						Game.lessons[6] = 1;
						showLesson(7);
						return;
					}
			}
			
			
			// Lessons 15 to 22 each fire the first time the board holds an item matching their
			// mask; tmpList then holds that item as the anchor.
			if (!mb.isAnimation && lessons[15] == 0) {
				int n = mb.getItemsByMask(0x07, tmpList);
			if (n > 0) {
				showLesson(15);
				return;
			}
			}
			if (!mb.isAnimation && lessons[16] == 0) {
				int n = mb.getItemsByMask(0x10f, tmpList);
			if (n > 0) {
				showLesson(16);
				return;
			}
			}

			
			if (!mb.isAnimation && lessons[17] == 0) {
				int n = mb.getItemsByMask(0x1f, tmpList);
			if (n > 0) {
				showLesson(17);
				return;
			}
			}
			
			if (!mb.isAnimation && lessons[18] == 0) {
				int n = mb.getItemsByMask(0x5f, tmpList);
			if (n > 0) {
				showLesson(18);
				return;
			}
			}
			
			if (!mb.isAnimation && lessons[19] == 0) {
				int n = mb.getItemsByMask(0x3f, tmpList);
			if (n > 0) {
				showLesson(19);
				return;
			}
			}
			
			if (!mb.isAnimation && lessons[20] == 0) {
				int n = mb.getItemsByMask(0x7f, tmpList);
			if (n > 0) {
				showLesson(20);
				return;
			}
			}
			
			if (!mb.isAnimation && lessons[21] == 0) {
				int n = mb.getItemsByMask(0x9f, tmpList);
			if (n > 0) {
				showLesson(21);
				return;
			}
			}
			
			if (!mb.isAnimation && lessons[22] == 0) {
				int n = mb.getItemsByMask(0xbf, tmpList);
			if (n > 0) {
				showLesson(22);
				return;
			}
			}
			
			
		} else if (Game.gameMode == Game.GM_PUZZLE) {
			
			// Puzzle lessons 8 and 9 appear only on the first level with touch control.
			if (level == 0 && !mb.isAnimation && lessons[8] == 0 && Game.isTouch ) {
				showLesson(8);
				return;
			} else if (level == 0 && !mb.isAnimation && lessons[9] == 0 && mb.hasUndo() && Game.isTouch ) {
				showLesson(9);
				return;
			}
			
		}
			
	}
		
		/**
		 * Opens lesson n's hint window anchored at a screen point chosen per lesson; nothing
		 * happens while the game is paused.
		 */
		private void showLesson(int n) {
			if (Game.paused) return;
			
			currentLesson = n;
			int x, y;
		
			
			if ( n == 0 || n == 23 ){
				// Lessons 0 and 23 point at the hint cell, which needs hint set by an earlier hint
				// search.
				x =  mb.moves[hint][1]*itemSize + itemSize/2+boardX;
				y =  mb.moves[hint][0]*itemSize + itemSize/2+boardY ;
			} else if ( n == 1 ) {
				x = mb.items[tmpList[0]].x + (itemSize >> 1)+ boardX;
				y = mb.items[tmpList[0]].y + (itemSize >> 1)+ boardY;
			} else if ( n == 2 ) {
				x = crystalText2X; y = crystalText2Y;
			} else if ( n == 3 ) {
				x = touch[2][0] + ( ( touch[2][2]-touch[2][0] ) >>1 );
				y = touch[2][1] + ( ( touch[2][3]-touch[2][1] ) >>1 );
			} else if ( n == 4 ) {
				x = touch[3][0] + ( ( touch[3][2]-touch[3][0] ) >>1 );
				y = touch[3][1] + ( ( touch[3][3]-touch[3][1] ) >>1 );
			} else if ( n == 5 ) {
				x = superBarX + (superBarW >> 1);
				y = superBarY + (superBarH >> 1);
			} else if ( n == 6 ) {
				x =  mb.moves[hint][1]*itemSize + itemSize/2+boardX;
				y =  mb.moves[hint][0]*itemSize + itemSize/2+boardY ;
			} else if ( n == 7 ) {
				// Lesson 7 points at totem rect 8, the raised position of totem 1.
				int t = 8;
				x = totemTouch[t][0] + ( ( totemTouch[t][2]-totemTouch[t][0] ) >>1 );
				y = totemTouch[t][1] + ( ( totemTouch[t][3]-totemTouch[t][1] ) >>1 );
			} else if ( n == 8 ) {
				x = touch[2][0] + ( ( touch[2][2]-touch[2][0] ) >>1 );
				y = touch[2][1] + ( ( touch[2][3]-touch[2][1] ) >>1 );
			} else if ( n == 9 ) {
				if (GameData.STAGE == 5){
					x = touch[3][0] + ( ( touch[3][2]-touch[3][0] ) >>1 );
					y = touch[3][1] + ( ( touch[3][3]-touch[3][1] ) >>1 );
				} else {
					x = clockCenterX;
					y = clockCenterY;
				}
			} else if ( n == 12 || n == 13 ) {
			// Award lessons use a two-button window over the award frame, with an extra image only
			// for lesson 12.
			int x1 = boardX+((boardWidth-textFrameWidth) >> 1);
			y =  boardY + boardWidth-textFrameHeight - 10;
			x = x1 + (boardWidth >> 1);
			y += (textFrameHeight >> 1);
			Window wnd = new HintWnd(this, x, y, GameData.var(95), GameData.var(96), Game.lessonsText[n], 42,
					n == 12 ? 43 : -1, new int[]{ 201, 105 }, new int[]{ 1, 0 }, 3);
			GameView.showModal(wnd);
				return;
			} else if ( n == 15 ) {
				x = mb.items[tmpList[0]].x + (itemSize >> 1)+ boardX;
				y = mb.items[tmpList[0]].y + (itemSize >> 1)+ boardY;
			} else if ( n == 16 ) {
				x = mb.items[tmpList[0]].x + (itemSize >> 1)+ boardX;
				y = mb.items[tmpList[0]].y + (itemSize >> 1)+ boardY;
			} else if ( n == 17 ) {
				x = mb.items[tmpList[0]].x + (itemSize >> 1)+ boardX;
				y = mb.items[tmpList[0]].y + (itemSize >> 1)+ boardY;
			} else if ( n == 18 ) {
				x = mb.items[tmpList[0]].x + (itemSize >> 1)+ boardX;
				y = mb.items[tmpList[0]].y + (itemSize >> 1)+ boardY;
			} else if ( n == 19 ) {
				x = mb.items[tmpList[0]].x + (itemSize >> 1)+ boardX;
				y = mb.items[tmpList[0]].y + (itemSize >> 1)+ boardY;
			} else if ( n == 20 ) {
				x = mb.items[tmpList[0]].x + (itemSize >> 1)+ boardX;
				y = mb.items[tmpList[0]].y + (itemSize >> 1)+ boardY;
			} else if ( n == 21 ) {
				x = mb.items[tmpList[0]].x + (itemSize >> 1)+ boardX;
				y = mb.items[tmpList[0]].y + (itemSize >> 1)+ boardY;
			} else if ( n == 22 ) {
				x = mb.items[tmpList[0]].x + (itemSize >> 1)+ boardX;
				y = mb.items[tmpList[0]].y + (itemSize >> 1)+ boardY;
			}
			else return;
			
			
			GameView.showModal(new HintWnd(this, x, y, GameData.var(95), GameData.var(96), Game.lessonsText[n], 42, 3));
		}

		/**
		 * Empties the crystal and super bars and drops all tasks; shuffles and the raised totem
		 * are reset too.
		 */
		public void clearCrystalBar(){
			crystalsCount = 0;
			
			crystals = 0;
			
			taskN = 0;
	        
	        superMode = false;
	        superProgress = 0;
	        superAdd = 0;
			
			initCrystalBar();
			crystalBarH = crystalBarMax * crystalsCount / maxCrystals;
			crystalBarCurH = crystalBarH;
			
			mixCount = 2;
			currentTotem = -1;
		}

		/**
		 * Clears the open lesson so checkLesson can run again.
		 */
		public void otmenaHint() {
			currentLesson = -1;
		}

		/**
		 * Builds the shared array once: the first slot gets the current time, the last slot a
		 * limit in milliseconds, and the slots between are stored values raised to at least
		 * DEFENCE_PLUS_TIME. Any stored value above zero sets the limit to DEFENCE_PLUS_TIME
		 * instead of the default.
		 */
		private static void initDefPlus() {
			Game.iiDEFENCE_PLUS = new long[Game.strDEFENCE_KEYS_REF.length];
			Game.iiDEFENCE_PLUS[Game.iiDEFENCE_PLUS.length - 1] = 104400000L;
			for(int i = 0; i < Game.strDEFENCE_KEYS_REF.length - 1; ++i) {
				Game.iiDEFENCE_PLUS[i] = StringManager.getProperty(Game.strDEFENCE_KEYS_REF[i], 
						Game.DEFENCE_PLUS_TIME);
				if (Game.iiDEFENCE_PLUS[i] > 0L)
					Game.iiDEFENCE_PLUS[Game.iiDEFENCE_PLUS.length - 1] = Game.DEFENCE_PLUS_TIME;
				Game.iiDEFENCE_PLUS[i] = Math.max(Game.iiDEFENCE_PLUS[i], Game.DEFENCE_PLUS_TIME);
			}
			Game.iiDEFENCE_PLUS[0] = System.currentTimeMillis();
			if (Game.iiDEFENCE_PLUS[Game.iiDEFENCE_PLUS.length - 1] != Game.DEFENCE_PLUS_TIME) {
				Gamelet.instance.i1MoDefence = 0;
			}
		}

		/**
		 * Opens the in-game menu.
		 */
		public void toMenu() {
			showWindow(WND_MENU);
		}
}
