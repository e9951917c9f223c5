/*
 * Runs one match-3 game screen on an 8×8 board held in a Z_base_ZuMa_Match3Board (mb), in quest
 * (gameMode 0), endless (1) and puzzle (2) modes. Each frame process() advances the clock, input,
 * board, scoring, combo and super-bar state and a pooled queue of animation tasks, and paintUI()
 * draws the layout that validate() measured. Cleared groups in mb.group become score, crystals and
 * super-bar units, and a full crystal bar calls gameOver. Totems and bonuses owned by the town
 * queue flying effects whose landing changes the board or clock. Modal windows and modalResult()
 * handle menus, results and score sending.
 */
package com.dorredex.montezuma2.idreamsky;

import com.idreamsky.gamecenter.DGC;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen for one level: it owns the board, the task pool and the time, score and combo state, and
 * reads layout rectangles from UI_Loader once per instance.
 */
public class Z_base_ZuMa_Match3 extends UI_GameScreen {
	
	Z_base_ZuMa_Match3Solution match3;
	
	/**
	 * Task kinds stored in t[0] of a task record. TASK_NONE (-1) marks a finished record;
	 * taskAction and deleteTask test for -1 directly.
	 */
	public static final int 
		TASK_ADD_CRYSTAL = 0,
		TASK_MOVE_TOTEM = 1,
		TASK_SHOW_LEVEL = 2,
		TASK_SHOW_AWARD = 3,
		TASK_SHOW_TEXT = 4,
		TASK_SHOW_SCORE = 5,
		TASK_FIREPOST = 8,
		TASK_SOLIDARITY = 9, 
		TASK_DEC_TIME = 10, 
		TASK_FLY_BONUS = 11,
		TASK_FLY_SNAKE = 12, 
		TASK_CHANGE_ITEM = 13,
		TASK_NONE = -1,
		TASK_FIREBALL = 14, 
		TASK_EXPLOSION = 6, 
		TASK_DETONATION = 7;
	
	public static final int 
		TT_LEVEL = 0,
		TT_COMBO = 1,
		TT_SUPERMODE = 2,
		TT_NOMOVES = 3;
	
	public static final boolean TOYEEB_DEFENCE_ON_OFF = false;
	
	/**
	 * Result code of the last YourCraft call after Game.proEr14; WND_ERR_YCR shows the string "er"
	 * + nError, and 202 makes the score record get saved.
	 */
	private static int nError;
	
	/**
	 * Index of the music track picked for this screen; -1 until the first validate picks one from
	 * music.
	 */
	private int curMusic;
	/**
	 * Highest-priority sound requested during the current frame, or -1; played and cleared by
	 * playSound() at the end of process.
	 */
	private int curSound;
	/**
	 * Amount taken off superProgress each frame outside super mode, read from column 11 of the
	 * level table.
	 */
	private int dust_out_speed;
	
	/**
	 * Snapshot of column 0 of Z_base_ZuMa_Awards.awards taken by pushAwards at the start of the
	 * frame's game step; testAwards compares it at the end of the frame to queue a display for
	 * every award that changed.
	 */
	private byte[] awards;	
	/**
	 * Static cursor over the award table, advanced by testAwards_ and wrapped to 0 at the table
	 * length.
	 */
	private static int awardIndex = 0;
    
    private boolean autoHint;
	public int destroyed;
	public int minMoves;
	public int moves;
	/**
	 * Whole seconds played, kept equal to minutes * 60 + seconds; the clock arc and the medal
	 * tiers are computed from it.
	 */
	public int gameTime;
	public int level;
    public int score;
    public int bestCombo;
    public String timeString;
    public String levelString;
	/**
	 * -1 while the level is running; gameOver sets the medal tier (0, 1, 2 in quest, 0 or 1 in
	 * puzzle), and the replay and menu windows set 3 or 4 before leaving.
	 */
	public int endGame;
	public int gold;
	public int globalScore;
	private String scoreString;
	/**
	 * Gold and silver limits in seconds, taken from the level table in init and stretched by the
	 * town's time upgrade.
	 */
	private int goldTime;
	private int silverTime;
	/**
	 * Limit of the tier the clock is in now; process calls initClock once gameTime passes it.
	 */
	private int gameTimeTotal;
	/**
	 * Millisecond remainder below one second, built up from deltaT.
	 */
	private int miliseconds;
	private int minutes;
	private int seconds;
	private int totemCombination;
    public Z_base_ZuMa_Town town;
    /**
     * crystals counts crystals already sent flying (raised in addTask and capped at maxCrystals);
     * crystalsCount counts those that have landed, and only crystalsCount sets the bar height.
     */
    public int maxCrystals;
    public int crystals;
    private int crystalsCount;
    public int usedBonus;
    public int usedTotem;
    /**
     * Milliseconds the hint arrows stay visible; when it reaches zero the arrows are cleared.
     */
    private int hintTime;
    /**
     * Cooldown in milliseconds before the hint button works again; hintIntervalMax keeps the first
     * cooldown given, used as 100% when drawing the button's refill.
     */
    private int hintInterval;
    private int hintIntervalMax;
    /**
     * Number of entries of mb.moves drawn as hint arrows; 0 draws none.
     */
    private int hintCount;
    /**
     * Shuffles left; reset to 2 on a new board or a new endless level.
     */
    private int mixCount;
    /**
     * Copy of the end tier that gameOver writes together with endGame.
     */
    public int mask;
    private Z_base_ZuMa_Match3Board mb;
    
	/**
	 * Combo state: combo counts consecutive frames that cleared groups, the combo* sums collect
	 * totals for award checks, superAdd counts super-bar steps still to add, and scoreAdd is score
	 * not yet rolled into the display.
	 */
	private int 
		combo, 
		comboItems, 
		comboCrystals, 
		comboFrozen,
		comboBonus, 
		superAdd,
		scoreAdd;
	/**
	 * Becomes true once combo reaches 2; only then does the combo close show text and update
	 * bestCombo.
	 */
	private boolean comboStart;
		
	/**
	 * Indices of the six town bonuses the player owns (town.bonus[i] > 0); only the first bonusNum
	 * entries are valid.
	 */
	public int[] bonusList = new int[6];
	public int bonusNum; 
	/**
	 * Item kinds allowed on this level, filled by getItemList from the level's bit mask; only the
	 * first itemNum entries are valid.
	 */
	public int[] itemList = new int[8];
	public int itemNum;
	/**
	 * Scratch list of board indices (8*8 cells) that the board's kill, pick and bonus calls fill.
	 */
	private int[] tmpList = new int[8*8];

	/**
	 * A combo closes once this many milliseconds pass with no cleared group; calcScore and
	 * startMove reset comboTime to 0.
	 */
	private final int comboTimeMax = 1100;
	public long comboTime;
	/**
	 * Super-bar fill, full at 0x19000 (100 << 10).
	 */
	private int superProgress;
	private boolean superMode;
	/**
	 * Window ids handed to UI_Window and read back as wnd.ID in modalResult.
	 */
	private static final int WND_RESULTS = 0;
	private static final int WND_REPLAY = 1;
	private static final int WND_MENU = 2;
	private static final int WND_ERR_YCR = 7; 
	private static final int WND_SEND_RESULT = 5;
	private static final int WND_XOTITE_SINX = 8;
	private static final int WND_VIP_REG = 6;
	
	private static int defenceParam;
	private static final int WND_VSEM_KONEC = 9;
	
	private static int lDefenceDly = Z_base_ZuMa_Heroes.getRandomDelay();
	
	/**
	 * Index into mb.moves of the highlighted hint move, or -1.
	 */
	private int hint = -1;
	
	/**
	 * Percent added per frame for each unit of superAdd, so 20 units fill an empty bar.
	 */
	private int superProgressInc = 5;

	/**
	 * Shared argument array for Z_base_ZuMa_Awards.checkAward; each call site writes its value
	 * into index 0 just before the call.
	 */
	private int[] awardParam = new int[10];

	/**
	 * Milliseconds since the previous frame, copied from Game.deltaT at the start of process and
	 * used by all task motion.
	 */
	private long deltaT;
	/**
	 * Totem panel origin and the random offsets that shake the raised totem each frame.
	 */
	public int
		totemShakeX,
		totemShakeY,
		totemX, totemY;
	/**
	 * Index of the totem that is raised and waiting for a second tap, or -1.
	 */
	private int currentTotem;

	/**
	 * Screen layout in pixels, filled once in validate from the loader's rectangles; board cells
	 * are itemSize wide and the board is 8 cells across.
	 */
	private int
		boardTouch,
		boardX, 
		boardY, 
		itemSize,
		boardWidth,
		lightingOffs,
		explosionOffs,
		bonusOffs,
		superBarX,
		superBarY,
		superBarW,
		superBarH,
		crystalBarX, 
		crystalBarY,
		crystalText1X, 
		crystalText1Y,
		crystalText2X, 
		crystalText2Y,
		crystalBlockX, 
		crystalBlockY, 
		crystalBarMax, 
		crystalBarH, 
		crystalBarCurH, 
		crystalBarSpeed,
		clockX, 
		clockY,
		clockW, 
		clockH,
    	scoreX,
    	scoreY,
    	menuButtonX,
    	menuButtonY;
	
	public int
		bonusSize,
		clockCenterX, 
		clockCenterY;
	
	/**
	 * Hint button rectangle {left, top, right, bottom}, copied from touch[3].
	 */
	public int[] hintButton;

	/**
	 * When true, drawStatic redraws the offscreen background before blitting it; set by validate
	 * and by every modalResult.
	 */
	private boolean updateBackground;
	private int 
		gameFieldX,
		gameFieldY, 
		textFrameWidth,
		textFrameHeight;
	
	/**
	 * Frame counter; sprite frames use frame >> frameDiv, so with frameDiv 1 they change every
	 * second frame.
	 */
	private int frame;
	private int frameDiv = 1;
	
	/**
	 * Totem rectangles relative to the panel: entries 0-6 are resting positions and entries 7-13
	 * the raised positions of the same totems (index + 7).
	 */
	public int[][] totemPos;
	/**
	 * totemPos moved to screen coordinates, for hit tests.
	 */
	private int[][] totemTouch;
	/**
	 * True while a TASK_MOVE_TOTEM sprite is flying, so the resting icon is not drawn twice.
	 */
	private boolean[] hideTotem = new boolean[7];	
	
	private int[][] path = new int[ 16 ][ 10 ];
	/**
	 * Pool of MAX_TASK records of TASK_SIZE ints; the first taskN slots are live. t[0] holds the
	 * kind or -1, t[1] is 0 before initAction and 1 after, and the other slots depend on the kind.
	 */
	private int[][] 
      task,
      taskTmp;
	/**
	 * Record that initAction and processAction work on, set by taskAction before each call.
	 */
	private int[] currentTask;
    /**
     * scoreTmp totals the points rolled in since scoreAdd was last empty, for award 21; taskN is
     * the number of live task records.
     */
    private int 
    	scoreTmp,
    	taskN;
    private final static int TASK_SIZE = 20;
    private final static int MAX_TASK = 200;
    
    /**
     * ARGB pixels of the clock face, clockW * clockH long, reused every frame.
     */
    private int[] rgbBuf; 
	
	/**
	 * Pointer position when a board item was selected; pointerDragged measures drag distance from
	 * it.
	 */
	private int oldX, oldY;
	private int cursorFrame;
	/**
	 * Key-mode cursor cell, column and row 0..7.
	 */
	private int cursorX, cursorY;

	/**
	 * Set by calcScore when groups score; process closes the combo once comboTime passes
	 * comboTimeMax.
	 */
	private boolean checkCombo;
	/**
	 * True while a totem is rising; selectTotem will not raise another one until the rising move
	 * ends.
	 */
	private boolean forbidTotem;
	/**
	 * Offscreen image for the clock face, created on first use at clockW by clockH.
	 */
	private Image clockBuf;
	/**
	 * Clock tier: 2 inside the gold time (and in every mode but quest), 1 inside the silver time,
	 * 0 beyond it.
	 */
	private int clockType;
	
	/**
	 * One-shot flags set by init and used by the next validate to queue the level banner and play
	 * the start sound.
	 */
	private boolean showLevelNumber;

	/**
	 * Offsets in pixels by step for the four explosion pieces; TASK_EXPLOSION moves t[9] one step
	 * per frame up to the last entry.
	 */
	private int[] pathX = new int[]{ 5, 10, 15, 20, 25, 30, 35, 40, 45, 50};
	private int[] pathY = new int[]{ 5, 10, 15, 20, 25, 30, 35, 40, 45, 50};
	private boolean newLevel;
	/**
	 * Music track ids; one is chosen at random the first time validate runs.
	 */
	private int[] music = new int[]{2, 3, 4};
	
    //***************************************************
	
	public Z_base_ZuMa_Match3( Z_base_ZuMa_Town town, int lev ){
		// Fresh level: the board comes from the level table, and award checks 5 and 16 get a 0
		// argument at the start.
		this.town = town;
		mixCount = 2;
		level = lev;
		// Column 11 of the level row sets how fast the super bar drains outside super mode.
		dust_out_speed = Z_base_ZuMa_Levels.levels[ lev ][ 11 ];
		initBoard();
		updateTimeString();
		awardParam[ 0 ] = 0;
		Z_base_ZuMa_Awards.checkAward( 5, awardParam );
		awardParam[ 0 ] = 0;
		Z_base_ZuMa_Awards.checkAward( 16, awardParam );
	}
	
    //***************************************************
	 
	public Z_base_ZuMa_Match3( Z_base_ZuMa_Town town, byte[] data){
		// Restores a saved game from bytes produced by getData; the reads must stay in the same
		// order and widths as the writes there.
		this.town = town;
		DataBuffer db = new DataBuffer( data );
		mixCount = db.read();
		level = db.read();
		// Only landed crystals are saved, so crystals and crystalsCount restart equal and no
		// crystal is in flight.
		crystalsCount = crystals = db.readShort();
		dust_out_speed=Z_base_ZuMa_Levels.levels[level][11];
		byte[] state = db.readArray();
		byte[] bonusForce = db.readArray();
		mb = new Z_base_ZuMa_Match3Board( this, level, state, bonusForce, false );
		// Milliseconds are not saved, so the clock resumes at the start of the saved second.
		minutes = db.readShort();
		seconds = db.readByte();
		gameTime = minutes * 60 + seconds;
		score = db.readInt();
		updateTimeString();
	}
	
    //***************************************************
	
	private void getItemList( int level ){
		// Column 1 of the level row is a mask where a set bit removes that item kind. For caps 5
		// (binary 101), kinds 0 and 2 are dropped and itemList becomes {1, 3, 4, 5, 6} with
		// itemNum 5.
		int caps = Z_base_ZuMa_Levels.levels[ level ][ 1 ];
		itemNum = 0;
		for( int i = 0; i < 7; i++ ){
			if(( caps & 1 ) == 0 )
				itemList[ itemNum++ ] = i;
			caps >>= 1;
		}
	}

	//***************************************************

	private void initBoard(){ 
		// Column 15 picks a fixed board layout; a negative value lets the board build a random
		// layout from null data.
		int l = Z_base_ZuMa_Levels.levels[ level ][ 15 ];
		if( l >= 0 ){
			// bonusForce holds one byte per cell, -1 where no bonus is forced.
			int bs = 8*8;
			byte[] bonusForce = new byte[ bs ];
			for( int i = 0; i < bs; i++ )
				bonusForce[ i ] = -1;

			byte[] bonus = Z_base_ZuMa_Levels.bonusData[ l ];
			if( bonus != null ){
				// bonusData holds byte pairs (cell, bonus); a trailing odd byte is ignored by the
				// halving.
				int s = bonus.length >> 1;
				for( int i = 0; i < s; i++ ){
					// A cell byte packs row in the high bits and column in the low three: 27 gives
					// row 3, column 3, cell 27.
					int r = bonus[ i << 1 ] >> 3, c = bonus[ i << 1 ] & 7;
					bonusForce[ r * 8 + c ] = bonus[( i << 1 ) + 1 ];
				}
			}
			// Puzzle mode (gameMode 2) passes true to the board.
			mb = new Z_base_ZuMa_Match3Board( this, level, Z_base_ZuMa_Levels.levelsData[ l ], bonusForce, ( Game.gameMode == 2 )? true : false );
		}
		else
			mb = new Z_base_ZuMa_Match3Board( this, level, null, null, false );
	}
	
	//***************************************************
	
	public byte[] getData(){
		// Saved layout: mixCount byte, level byte, crystals short, board state, bonus state,
		// minutes short, seconds byte, score int; the byte constructor reads it back in this
		// order.
		DataBuffer db = new DataBuffer( 516 );
		db.write(( byte )mixCount );
		db.write(( byte )level );
		db.write(( short )crystals );
		db.write( mb.boardState );
		db.write( mb.bonusState  );
		db.write(( short )minutes );
		db.write(( byte )seconds );
		db.write( score );
		return db.getData();
	}
	
	//***************************************************
	
	public void init(){
		curMusic = -1;
		curSound = -1;
		// Column 0 is the crystal count that fills the bar; columns 4-5 and 7-8 are gold and
		// silver limits in minutes and seconds.
		maxCrystals = Z_base_ZuMa_Levels.levels[ level ][ 0 ];
		goldTime = Z_base_ZuMa_Levels.levels[ level ][ 4 ] * 60 + Z_base_ZuMa_Levels.levels[ level ][ 5 ];
		silverTime = Z_base_ZuMa_Levels.levels[ level ][ 7 ] * 60 + Z_base_ZuMa_Levels.levels[ level ][ 8 ];		
		// Town upgrade 2 lengthens both limits by a percent from upgradeParam; for example 120 s
		// with 10% becomes 120 + 1200/100 = 132 s.
		int inc = 0, ul = town.upgrade[ 2 ];
		if( ul > 0 )
			inc = Z_base_ZuMa_Town.upgradeParam[ 2 ][ ul - 1 ];
		
		goldTime += ( goldTime * inc ) / 100;
		silverTime += ( silverTime * inc ) / 100;
		// initClock needs the stretched limits, so it runs after them.
		initClock();
		// The task pools are created here, so addTask can only be used after init.
		task = new int[ MAX_TASK ][];
		taskTmp = new int[ MAX_TASK ][];
		getItemList( level );

		for( int i = 0, l = path.length; i < l; i++ )
			path[ i ][ 0 ] = -1;
		
		currentTotem = -1;
		awards = new byte[ Z_base_ZuMa_Awards.awards.length ];
		initScore();
		initBonus();
		showLevelNumber = true;
		newLevel = true;
		// start() is inherited from UI_GameScreen.
		start();
	}
	
	//***************************************************

	private void initBonus(){
		// Lists only bonuses the town owns; selBonus picks from this list.
		bonusNum = 0;
		for( int i = 0; i < 6; i++ )
			if( town.bonus[ i ] > 0 )
				bonusList[ bonusNum++ ] = i;
	}
	
	//***************************************************

	private void initScore(){
		// The displayed score is this session's score plus the saved total of the current mode.
		if( Game.gameMode == 0 )
			globalScore = Game.questScore;
		else if( Game.gameMode == 1 )
			globalScore = Game.endlessScore;	
		else if( Game.gameMode == 2 )
			globalScore = Game.puzzleScore;	
		
		scoreString = Integer.toString( score + globalScore );
	}
	
	private void initCrystalBar(){
		// Bar height is crystalBarMax scaled by landed crystals: 100 pixels, 3 of 12 crystals
		// gives 25.
		crystalBarH = ( crystalBarMax * crystalsCount ) / maxCrystals;
		crystalBarCurH = crystalBarH;
	}
	
	//***************************************************

	public void validate(){
		// The loader is initialised on every validate, but the layout block below runs only while
		// touch is still null, once per screen instance.
		UI_Loader.init( D.putgra + "/e.l", 5 );
		updateBackground = true;
		// Touch rects by index: 0 menu, 1 board, 2 shuffle or restart, 3 hint, 4 hero, 5 score, 6
		// clock, 7 menu label, 8 totem panel, 9 time text, 10 crystal block; orientation picks
		// landscape or portrait sets.
		if( touch == null ){
			if(Game.orientation == 0){
				touch = UI_Loader.getAnimationRect( 0, Game.stageTouch);
				this.totemPos = UI_Loader.getAnimationRect( 12, 0 );
				
			}else{ //portrate
				touch = UI_Loader.getAnimationRect( 35, 0);
				this.totemPos = UI_Loader.getAnimationRect( 36, 0 );
			}
			// Item, bonus, explosion and lightning sizes come from group 15 frames; the offsets
			// center smaller sprites in an item cell.
			int[][] itemAnimSize = UI_Loader.getAnimationRect( 15, 0 );
			itemSize = itemAnimSize[ 0 ][ 2 ];
			// Board and item classes keep itemSize in static fields, so they share the size
			// measured here.
			Z_base_ZuMa_Match3Board.itemSize = itemSize;
			Z_base_ZuMa_Match3Item.itemSize = itemSize;
			itemAnimSize = UI_Loader.getAnimationRect( 15, 1 );
			bonusSize = itemAnimSize[ 0 ][ 2 ];
			bonusOffs = ( itemSize - itemAnimSize[ 0 ][ 2 ] ) / 2;
			itemAnimSize = UI_Loader.getAnimationRect( 15, 2 );
			explosionOffs = ( itemSize - itemAnimSize[ 0 ][ 2 ] ) / 2;
			itemAnimSize = UI_Loader.getAnimationRect( 15, 4 );
			lightingOffs =( itemSize - itemAnimSize[ 0 ][ 2 ] ) / 2;	
			boardWidth = itemSize * 8;
			int[][] tmp = UI_Loader.getAnimationRect( 11, 0 );

			// Board and super bar rects in group 11 are relative to the game field's corner.
			gameFieldX = touch[1][0];
			gameFieldY = touch[1][1];
			
			boardX = gameFieldX + tmp[ 0 ][ 0 ];
			boardY = gameFieldY + tmp[ 0 ][ 1 ];
			// Rect 1 is resized to the full 8×8 board, so any press on the board hits boardTouch.
			touch[1][2] = boardX + boardWidth;
			touch[1][3] = boardY + boardWidth;
			boardTouch = 1;
			mb.boardX = boardX;
			mb.boardY = boardY;
			
			superBarX = gameFieldX + tmp[ 1 ][ 0 ];
			superBarY = gameFieldY + tmp[ 1 ][ 1 ];			
			superBarW = tmp[ 1 ][ 2 ] - tmp[ 1 ][ 0 ];
			superBarH = tmp[ 1 ][ 3 ] - tmp[ 1 ][ 1 ];
			
			crystalBlockX = touch[10][0];
			crystalBlockY = touch[10][1];

			// D.var(32) selects the horizontal (39) or vertical (38) crystal bar group; index 0 is
			// the bar, 1 and 2 the two number boxes, whose centers get the text.
			tmp = UI_Loader.getAnimationRect( D.var( 32 ) + 38, 0 );
			crystalBarMax = tmp[ 0 ][ 3 ] - tmp[ 0 ][ 1 ];
			crystalBarX = crystalBlockX + tmp[ 0 ][ 0 ];
			crystalBarY = crystalBlockY + tmp[ 0 ][ 1 ];
			crystalText1X = crystalBlockX + tmp[ 1 ][ 0 ] + ( ( tmp[ 1 ][ 2 ] - tmp[ 1 ][ 0 ] ) >> 1 );
			crystalText1Y = crystalBlockY + tmp[ 1 ][ 1 ]  + ( ( tmp[ 1 ][ 3 ] - tmp[ 1 ][ 1 ] ) >> 1 );
			
			crystalText2X = crystalBlockX + tmp[ 2 ][ 0 ] + ( ( tmp[ 2 ][ 2 ] - tmp[ 2 ][ 0 ] ) >> 1 );
			crystalText2Y = crystalBlockY + tmp[ 2 ][ 1 ]  + ( ( tmp[ 2 ][ 3 ] - tmp[ 2 ][ 1 ] ) >> 1 );
			
			initCrystalBar();
			clockX = touch[6][0];
			clockY = touch[6][1];
			clockCenterX = touch[9][0] + ( ( touch[9][2] - touch[9][0] ) >> 1 );
			clockCenterY = touch[9][1] + ( ( touch[9][3] - touch[9][1] ) >> 1 );
			clockW = touch[6][2] - touch[6][0];
			clockH = touch[6][3] - touch[6][1];
			
			hintButton = new int[]{ touch[3][0], touch[3][1], touch[3][2], touch[3][3]};

			menuButtonX = touch[0][0] + (( touch[0][2] - touch[0][0] ) >> 1 );
			menuButtonY = touch[0][1] + (( touch[0][3] - touch[0][1] ) >> 1 );
			
			scoreX = touch[5][0];
			scoreY = touch[5][1] + (( touch[5][3] - touch[5][1] ) >> 1 );
			// In landscape the score is centered in its rect; in portrait it stays at the left
			// edge.
			if(Game.orientation == 0){
				scoreX +=(touch[5][2]-touch[5][0]) >>1;
			}
			
			totemX = touch[8][0];
			totemY = touch[8][1];
			// Totem rects are shifted by the panel origin into absolute touch rects.
			int l = totemPos.length;
			totemTouch = new int[ l ][ 4 ];
			for( int i = 0; i < l; i++ ) {
				this.totemTouch[ i ][ 0 ] = this.totemPos[ i ][ 0 ] + totemX;
				this.totemTouch[ i ][ 1 ] = this.totemPos[ i ][ 1 ] + totemY;
				this.totemTouch[ i ][ 2 ] = this.totemPos[ i ][ 2 ] + totemX;
				this.totemTouch[ i ][ 3 ] = this.totemPos[ i ][ 3 ] + totemY;
			}
			
			tmp = UI_Loader.getAnimationRect( 27, 0 );
			textFrameWidth = tmp[ 0 ][ 2 ];
			textFrameHeight = tmp[ 0 ][ 3 ];

			// The board is filled after its origin and item size are known.
			mb.fillBoard(( Game.gameMode == 2 )? true : false );
		}
		updateLevelString();
		UI_Loader.setFrameStyle( 2 );
		UI_Loader.setFrameStyle( 1, 34 );
		// Every validate, including a return from a modal window, sets the level back to running.
		endGame = -1;
		// The track is chosen once and replayed on each later validate.
		if( curMusic < 0 )
			curMusic = music[ GameUtil.getRandom( music.length )];
		Game.playMusic( curMusic );
		if( newLevel ){
			newLevel = false;
			playSound( 2 );
		}
		if( showLevelNumber ){
 			addTask( new int[]{ TASK_SHOW_LEVEL, 3000 });
			showLevelNumber = false;				
		}
	}
	
	//***************************************************

	private void drawBoard(){
		// Items store pixel positions relative to the board; bx and by shift them to the screen.
		int bx = boardX;
		int by = boardY;
		drawSuperBar();
		
		if( !Game.isStaticDraw )
			UI_Loader.drawAnimation( 11, 1, gameFieldX, gameFieldY );
		
		// mb.items is indexed row * 8 + column; empty cells are null.
		Z_base_ZuMa_Match3Item[] items = mb.items;
		int l = items.length;
		int selItem = mb.selectedItem;
		for( int i = 0; i < l; i++ ){
			if( items[ i ] != null ){
				Z_base_ZuMa_Match3Item item = items[ i ];
				int
					ix = item.x,
					iy = item.y;
				// the selected item trembles when played with keys
				if(( Game.isTouch == false ) && ( selItem >= 0 ) && ( item == items[ selItem ])){
					ix += GameUtil.getRandom( 3 ) - 1;
					iy += GameUtil.getRandom( 3 ) - 1;
				}
				// t >> 1 selects the item kind's row of eight frames in group 16; items with bonus
				// 0 are drawn there, others from group 4 by type.
				int t = item.type;
				if( item.bonus == 0 )
					UI_Loader.drawAnimation( 16, (( t >> 1 ) << 3 ) + (( item.frame >> frameDiv ) & 7 ), ix + bx + bonusOffs , iy + by + bonusOffs );
				else
					UI_Loader.drawAnimation( 4, t, ix + bx, iy + by );
				
				// Positive bonus kinds draw an overlay from group bonus + 16; kinds 1 and 3 add a
				// level badge, for kind 1 blinking between two frames.
				if( item.bonus >= 0 && item.bonus != 0 ){
					int 
						bonusX = ix + bx + bonusOffs , 
						bonusY = iy + by + bonusOffs;
            		if( item.bonus == 3 ){
            			UI_Loader.drawAnimation( item.bonus + 16, item.frame >> frameDiv & 7, bonusX, bonusY );
            			UI_Loader.drawAnimation( item.bonus + 16, item.bonusLevel + 8, bonusX, bonusY );
            		}
            		else{
            			UI_Loader.drawAnimation( item.bonus + 16, item.frame >> frameDiv & 7, bonusX, bonusY );
						if( item.bonus == 1 )
							UI_Loader.drawAnimation( item.bonus + 16, (( item.bonusLevel ) << 1 ) + 8 + ( item.frame >> frameDiv & 1 ), bonusX, bonusY );
            		}
				}
				else
					if( item.frozen )
						UI_Loader.drawAnimation( 4, 15, ix + bx, iy + by );
					else
						if(( t & 1 ) == 1 )
							UI_Loader.drawAnimation( 4, 16 + (( item.frame >> frameDiv ) % 10 ), ix + bx, iy + by );	
				
				// Action 4 draws group 22 twice, one copy advancing at frameDiv rate and one at
				// half rate.
				if( item.action == 4 ){
					UI_Loader.drawAnimation( 22, (( frame >> frameDiv ) % 6 ), ix + bx, iy + by );
					UI_Loader.drawAnimation( 22, (( frame >> 1 ) % 6 ), ix + bx, iy + by );
				}
				
			}
		}
		
		// Hint arrows: each mb.moves entry is {row, column, direction}, and the direction chooses
		// group 9 - direction.
		if( hintCount > 0 ){
			if( hintCount == 1 ){
				UI_Loader.drawAnimation( 9 - mb.moves[ hint ][ 2 ], 
						( frame >> frameDiv ) & 3, mb.moves[ hint ][ 1 ] * itemSize + bx, mb.moves[ hint ][ 0 ] * itemSize + by );
			}
			for( int i = 0; i < hintCount; i++ )
				UI_Loader.drawAnimation( 9 - mb.moves[ i ][ 2 ], 
					( frame >> frameDiv ) & 3, mb.moves[ i ][ 1 ] * itemSize + bx, mb.moves[ i ][ 0 ] * itemSize + by );
		}

		// Touch play draws the selection frame on the selected item; key play draws it on the
		// cursor cell.
		if( Game.isTouch ){
			if(( selItem >= 0 ) && ( items[ selItem ] != null ))
				UI_Loader.drawAnimation( 6, ( frame >> frameDiv ) & 3, items[ selItem ].x + bx + bonusOffs, items[ selItem ].y + by + bonusOffs );
		}
		else
			UI_Loader.drawAnimation( 6, ( frame >> frameDiv ) & 3, cursorX * itemSize + bx + bonusOffs, cursorY * itemSize + by + bonusOffs );
	}
	
	//***************************************************
	
	private void drawSuperBar(){
		UI_Loader.drawAnimation( 11, 2, superBarX, superBarY );
		// Filled width is superBarW * superProgress / 100 shifted down by 10: at 50% (51200) on a
		// 200 pixel bar that is 100 pixels; super mode blinks between frames 3 and 4.
		if( superProgress > 0 ){
			if( superMode )
				UI_Loader.drawAnimationClip( 11, 3 + ( frame >> frameDiv & 1 ), superBarX, superBarY, ( superBarW * superProgress / 100 ) >> 10, superBarH, -1 );
			else
				UI_Loader.drawAnimationClip( 11, 3, superBarX, superBarY, ( superBarW * superProgress / 100 ) >> 10, superBarH, -1 );
		}
	}
	
	//***************************************************
		
	private void drawCrystalBarH(){
		// The horizontal bar is clipped to width h from its left edge, so it fills left to right.
		final int 
			h = crystalBarCurH;
		if( !Game.isStaticDraw )
			UI_Loader.drawAnimation( 39, 1, crystalBlockX, crystalBlockY );
		UI_Loader.canvasClip( crystalBarX, 0, h, Height );
		
			UI_Loader.drawAnimation( 39, 2, crystalBarX, crystalBarY );
		UI_Loader.canvasRestore();
		Game.imgFnt[3].drawString( Integer.toString( crystalsCount ), crystalText1X, crystalText1Y, 3);
		Game.imgFnt[3].drawString( Integer.toString( maxCrystals ), crystalText2X, crystalText2Y, 3);
	}

	//***************************************************

	private void drawCrystalBarV() {
		// The clip starts h pixels above the bar's bottom (crystalBarY + crystalBarMax - h), so
		// the vertical bar fills upward.
		final int h = this.crystalBarCurH;
		if( !Game.isStaticDraw )
			UI_Loader.drawAnimation( 38, 1, this.crystalBlockX, this.crystalBlockY );
		UI_Loader.canvasClip( 0, this.crystalBarY + this.crystalBarMax - h, Width, h );
		
			UI_Loader.drawAnimation( 38, 2, this.crystalBarX, this.crystalBarY );
		UI_Loader.canvasRestore();
		Game.imgFnt[3].drawString(Integer.toString(this.crystalsCount), this.crystalText1X, this.crystalText1Y, 3);
		Game.imgFnt[3].drawString(Integer.toString(this.maxCrystals), this.crystalText2X, this.crystalText2Y, 3);
	}

 	//***************************************************

	private void drawSectorLo( final int x, final int y, final int w, final int h, final int ang ){
		if( clockType == 2 )
			UI_Loader.setColor( 0xFFF400 );
		else
			UI_Loader.setColor( 0x0AD4DC );
		UI_Loader.fillArc( x + 8, y + 8, w - 16, h - 16, 90, -ang );
	}

	//***************************************************
	 
	private void drawSectorHi( final int x, final int y, final int w, final int h, final int ang ){
		// The buffer is sized from clockW and clockH once; callers pass the same sizes as w and h.
		if( clockBuf == null ){
			clockBuf = Image.createImage( clockW, clockH );
			rgbBuf = new int[ clockW * clockH ];
		}
		// Drawing is redirected into the clock image and the screen's Graphics is put back before
		// the final drawRGB.
		Graphics gtmp = Game.getGraphics();
		Graphics dg = clockBuf.getGraphics();
		Game.setGraphics( dg );
		// magenta marks the pixels that become transparent
		UI_Loader.setColor( 0xFFFF00FF );
		UI_Loader.fillRect( 0, 0, w, h );
		// Face frame (clockType - 1) * 2: 2 for gold, 0 for silver.
		UI_Loader.drawAnimation( 10, ( clockType - 1 ) << 1, 0, 0 );
		UI_Loader.setColor( 0xFFFF00FF );
		// Magenta covers 360 - ang degrees counterclockwise from twelve o'clock, so only the
		// elapsed ang degrees clockwise from the top keep the face.
		UI_Loader.fillArc( 5, 5, w-10, h-10, 90, 360 - ang );
		// Pixels are read back so the magenta ones can be set to fully transparent for drawRGB
		// with alpha.
		clockBuf.getRGB( rgbBuf, 0, w, 0, 0, w, h );
		for( int i = 0, l = rgbBuf.length; i < l; i++ )
			if( rgbBuf[ i ] == 0xFFFF00FF )
				rgbBuf[ i ] = 0;
        Game.setGraphics( gtmp );
        UI_Loader.drawRGB( rgbBuf, 0, w, x, y, w, h, true );
	}

	//***************************************************

	private void drawClock(){
		// Layer order: base frame clockType * 2, quest-mode arc, ring 6, tier marker clockType +
		// 7, cover clockType * 2 + 1, then time text or undo mark.
		int
			x = this.clockX,
			y = this.clockY;
		// hi is always true, so drawSectorHi draws the arc.
		boolean hi = true;

		UI_Loader.drawAnimation( 10, clockType << 1, x, y );

		if( Game.gameMode == 0 )
			if(( clockType > 0 )){
				int ang;
				// Arc within the current tier: gold 120 s at 30 s gives 90°; past gold, silver 180
				// s at 150 s gives (30 * 360) / 60 = 180°.
				if( gameTime <= goldTime )
					ang = ( gameTime * 360 ) / goldTime;
				else
					ang = ( ( gameTime - goldTime ) * 360 ) / ( silverTime - goldTime );
				
				if( hi )
					drawSectorHi( x, y, clockW, clockH, ang );
				else
					drawSectorLo( x, y, clockW, clockH, ang );
			}
		
		UI_Loader.drawAnimation( 10, 6, x, y );
	
	        UI_Loader.drawAnimation( 10, clockType + 7, x, y );
       
		UI_Loader.drawAnimation( 10, ( clockType << 1 ) + 1, x, y );   

		// Puzzle mode shows an undo mark in place of the time when the board can undo.
		if( Game.gameMode == 2 ){
			if( mb.hasUndo())
				UI_Loader.drawAnimation( 10, 10, x, y );
		}
		else
			Game.imgFnt[3].drawString( timeString, clockCenterX, clockCenterY, 3 );

	}
	
	//***************************************************
	
	private void drawTotems(){
		// Resting icons are drawn for owned totems that are neither raised nor flying; the raised
		// totem is drawn at its i + 7 slot with shake offsets.
		final int x = this.totemX, y = this.totemY;
		if( !Game.isStaticDraw )
			UI_Loader.drawAnimation( 12, 1, x, y );
		// Puzzle mode has no totems.
		if( Game.gameMode != 2 ){
			for( int i = 0; i < 7; i++ )
				if(( this.currentTotem != i ) && !this.hideTotem[ i ] && ( this.town.totem[ i ] > 0 ))
					UI_Loader.drawAnimation( 12, i + 2, this.totemPos[ i ][ 0 ] + x, this.totemPos[ i ][ 1 ] + y );
			int t = this.currentTotem;
			if( t >= 0 )
				UI_Loader.drawAnimation( 12, t + 2, this.totemPos[ t + 7][ 0 ] + x + this.totemShakeX, this.totemPos[ t + 7 ][ 1 ] + y + this.totemShakeY );
		}
	}
	/**
	 * Portrait variant; only the panel background uses group 36.
	 */
	private void drawTotemsH(){
		final int x = this.totemX, y = this.totemY;
		if( !Game.isStaticDraw )
			UI_Loader.drawAnimation( 36, 1, x, y );
		if( Game.gameMode != 2 ){
			for( int i = 0; i < 7; i++ )
				if(( this.currentTotem != i ) && !this.hideTotem[ i ] && ( this.town.totem[ i ] > 0 ))
					UI_Loader.drawAnimation( 12, i + 2, this.totemPos[ i ][ 0 ] + x, this.totemPos[ i ][ 1 ] + y );
			int t = this.currentTotem;
			if( currentTotem >= 0 )
				UI_Loader.drawAnimation( 12, t + 2, this.totemPos[ t + 7][ 0 ] + x + this.totemShakeX, this.totemPos[ t + 7 ][ 1 ] + y + this.totemShakeY );
		}
	}
	
	//***************************************************

	private void drawLevelNum( int charSpace ){

		// The level banner is centered on the board, with letter spacing from the TASK_SHOW_LEVEL
		// record.
		final int 
			tx = this.boardX + ( this.boardWidth >> 1 ),
			ty = this.boardY + ( this.boardWidth >> 1 );
			// Font tracing is saved and restored so the banner's animated spacing does not leak
			// into other text.
			int  
			tmp = Game.imgFnt[0].tracing;
			if( charSpace > 0 )
				Game.imgFnt[0].tracing = charSpace;
		Game.imgFnt[0].drawString(levelString, tx, ty, 3);
		Game.imgFnt[0].tracing = tmp;
	}

	//***************************************************
	private void drawAward(int numAward) {
		// The award frame sits centered near the board's bottom edge, 10 pixels up.
		final int 
			x = this.boardX + (this.boardWidth - this.textFrameWidth >> 1),
			y = this.boardY + this.boardWidth - this.textFrameHeight - 10,
			tx = x + (this.textFrameWidth >> 1),
			ty = y + (this.textFrameHeight >> 1);
		UI_Loader.drawAnimation(27, 1, x, y);
		// Award n uses string key "T" + (125 + 2n); award 3 gives "T131".
		Game.imgFnt[1].drawString(UI_StringManager.getProperty("T" + (125 + (numAward << 1))), tx, ty, 3); 
		
	}
	
	//***************************************************

	private void drawText( int x, int y, int numText, int charSpace ){
		// Draws string "T" + numText centered at (x, y) with the same temporary tracing as
		// drawLevelNum.
		int  
			tmp = Game.imgFnt[0].tracing;
		if( charSpace > 0 )
			Game.imgFnt[0].tracing = charSpace;
		Game.imgFnt[0].drawString(UI_StringManager.getProperty("T" + numText), x, y, 3);
		Game.imgFnt[0].tracing = tmp;

	}
	
	
	//***************************************************
	
	private void drawGameButtons(){
		// The shuffle button looks pressed only while held and only if shuffles remain.
		int sel = 0;
		if( this.selected == 2 )
			sel = 1;
		
		if( this.mixCount == 0 )
			sel = 0;
		UI_Loader.drawAnimation( 7, 0 + sel, touch[2][0], touch[2][1] );

		// In puzzle mode button 2 shows icon 4 (restart); elsewhere it shows the shuffle icon and,
		// with shuffles left, their count at the corner, with offsets that depend on D.STAGE.
		if(( Game.gameMode == 2 ))
			UI_Loader.drawAnimation( 7, 4, touch[2][0], touch[2][1] );
		else{
			if( this.mixCount > 0 ){
				UI_Loader.drawAnimation( 7, 2, touch[2][0], touch[2][1] );

				if( this.mixCount > 0 ){
					int dx = 15, dy = 5;
					if( D.STAGE == 6 ) {
						dx = 5;
						dy = 4;
					} else if( D.STAGE == 10 ) {
						dx = 8;
						dy = 3;
					}
					Game.imgFnt[5].drawString( Integer.toString( this.mixCount ), 
							this.touch[2][2]-dx, this.touch[2][3]-dy, 
							33);
				}
			}
		}

		// The hint button looks pressed while held or cooling down, never in puzzle mode.
		if(( this.selected == 3 ) || ( this.hintInterval > 0 ))
			sel = 1;
		else
			sel = 0;
		if(( Game.gameMode == 2 ))
			sel = 0;

		UI_Loader.drawAnimation( 7, 0 + sel, touch[3][0], touch[3][1] );
		
		if( this.hintInterval > 0 ){
			// pr is the refill percent: max 10000 ms with 2500 left gives 75, so 75% of the button
			// width is redrawn.
			int pr = ( this.hintIntervalMax - this.hintInterval ) * 100 / this.hintIntervalMax;
			UI_Loader.drawAnimation( 7, 0, this.touch[3][0], this.touch[3][1], ( this.touch[3][2] - this.touch[3][0] ) * pr / 100, -1, -1 );
		}

		// The hint icon appears only when the cooldown is over.
		if(( Game.gameMode != 2 ) && ( this.hintInterval == 0 ))
			UI_Loader.drawAnimation( 7, 3, this.hintButton[0], this.hintButton[1] );
		
		// When the background is static, the menu plate and label are already in the offscreen
		// image.
		if( !Game.isStaticDraw ){
			UI_Loader.drawAnimation( 13, Game.orientation, this.touch[7][0], this.touch[7][1] );
			
			Game.imgFnt[1].drawString( UI_StringManager.getProperty( "T201" ), this.menuButtonX, this.menuButtonY, 3 );
		}
	}
	
	//***************************************************
	
	private void drawStatic(){
		// Static mode puts fixed art into an offscreen once and blits it every frame; per-element
		// background draws elsewhere check Game.isStaticDraw.
		Graphics gr = Game.getGraphics();
		
		if( updateBackground ){
			updateBackground = false;
			// Layers baked here are hero, totem panel, crystal block, board frame and menu label,
			// in the current orientation.
			Game.setOffscreen();
				if(Game.orientation == 0){
					UI_Loader.drawAnimation(14, 0, 0, 0);
					UI_Loader.drawAnimation(3, 0, touch[4][0], touch[4][1]);
					UI_Loader.drawAnimation(3, 1 + Game.player.sex, touch[4][0], touch[4][1]); 
				}else{
					UI_Loader.drawAnimation(41, 0, 0, 0);
					UI_Loader.drawAnimation(40, 0, touch[4][0], touch[4][1]);
				}
				if(Game.orientation == 0){
					UI_Loader.drawAnimation( 12, 1, totemX, totemY );	
				}else{
					UI_Loader.drawAnimation( 36, 1, totemX, totemY );	
				}
				UI_Loader.drawAnimation( D.var( 32 ) + 38, 1, crystalBlockX, crystalBlockY );
				UI_Loader.drawAnimation( 11, 1, gameFieldX, gameFieldY );
				UI_Loader.drawAnimation( 11, 5, gameFieldX, gameFieldY );
				
				UI_Loader.drawAnimation( 13, Game.orientation, touch[7][0], touch[7][1] );
				
				Game.imgFnt[1].drawString( UI_StringManager.getProperty( "T201" ), menuButtonX, menuButtonY, 3 );
		
			Game.setGraphics( gr );
		}
		
		
		// The offscreen is blitted every frame, redrawn or not.
		Game.drawOffscreen();
	}
	
	
	//***************************************************

	private void drawLandscape() {
		// Draw order sets layering: background, score, clock, board, crystal bar, totems, buttons,
		// then task animations on top.
		if( Game.isStaticDraw ) 
			drawStatic();
		else{
			UI_Loader.drawAnimation( 14, 0, 0, 0 );
			UI_Loader.drawAnimation( 3, 0, this.touch[4][0], this.touch[4][1] );
			UI_Loader.drawAnimation( 3, 1 + Game.player.sex, this.touch[4][0], this.touch[4][1] );
		}
		// scoreString is rebuilt whenever score or globalScore changes.
		Game.imgFnt[3].drawString( scoreString, this.scoreX, this.scoreY, 3 );
		drawClock();
		drawBoard();
		if( D.var( 32 ) == 0 )
			drawCrystalBarV();
		else
			drawCrystalBarH();

		drawTotems();
		drawGameButtons();

		drawAction();
	}
	
	//***************************************************
	
	private void drawPortrate() {
		// Portrait order draws the board after the side panels, with task animations still last.
		if( Game.isStaticDraw ) 
			drawStatic();
		else{
			UI_Loader.drawAnimation( 41, 0, 0, 0 );
			UI_Loader.drawAnimation( 40, 0, this.touch[4][0], this.touch[4][1] );
		}
		// Portrait uses a plain clock from group 37 by tier and the time text, with no arc.
		UI_Loader.drawAnimation(37, clockType, clockX, clockY	);
		
		Game.imgFnt[0].drawString( timeString, this.clockCenterX, this.clockCenterY, 3 );
		
		Game.imgFnt[0].drawString( scoreString, this.scoreX, this.scoreY, 2 );
		
		if( D.var( 32 ) == 0 )
			drawCrystalBarV();
		else
			drawCrystalBarH();
		drawTotemsH();
		drawGameButtons();

		drawBoard();
		drawAction();
	}
	
	//***************************************************
	public void paintUI(){
		// Orientation 0 is landscape.
		if( Game.orientation == 0 )
			drawLandscape();
		else
			drawPortrate();
	}
	
	//***************************************************
	
	public void process(){
		// lDefenceDly is refreshed every frame from Z_base_ZuMa_Heroes.getRandomDelay().
		lDefenceDly = Z_base_ZuMa_Heroes.getRandomDelay();

		deltaT = Game.deltaT;
		miliseconds += deltaT;
		
		// Game.iiDEFENCE_PLUS is built on the first frame in which it is still null.
		if(Game.iiDEFENCE_PLUS == null)
			initDefPlus();
		
		// At most one second is added per frame; any extra milliseconds stay in miliseconds and
		// are added on later frames.
		if( miliseconds >= 1000 ){
			miliseconds -= 1000;
			seconds++;
			gameTime++;
			// In quest mode, passing the current tier's limit moves the clock to the next tier.
			if(( Game.gameMode == 0 ) && ( gameTime > gameTimeTotal ))
				initClock();
			Z_base_ZuMa_Awards.checkAward( 23, null );	

			if( seconds >= 60 ){
				seconds -= 60;
				minutes++;
			}
			updateTimeString();
		}
		
		if( cursorFrame > 0 )
			cursorFrame++;
		
		// Key input is mapped by convertKey: 6 opens the menu, 4 selects, 1 and 0 move left and
		// right, 2 and 3 move up and down.
		if( keyCode != 0 ){
			int selItem = mb.selectedItem;
			Z_base_ZuMa_Match3Item[] items = mb.items;
			int d = itemSize >> 1;
			// d is half a cell, so cell positions are passed as cell centers relative to the
			// board.
			int key = Gamelet.gameView.convertKey( keyCode );
			if( key == 6 )
				showWindow( WND_MENU );
			else
			if( key == 4 ){
				// Selecting the cell that is already selected leaves selectedItem unchanged, and
				// that clears the selection.
				mb.selectItem( cursorX * itemSize + d, cursorY * itemSize + d );
				if( selItem == mb.selectedItem )
					mb.selectedItem = -1;
			}
			else
				if( key == 1 ){
					// With an item selected, the neighbor in the move direction is also passed to
					// mb.selectItem before the cursor moves; the cursor stays within columns and
					// rows 0..7.
					if( cursorX > 0 ){
						if(( selItem >= 0 ) && ( items[ selItem ] != null ))
							mb.selectItem(( cursorX - 1 ) * itemSize + d, cursorY * itemSize + d );
						cursorX--;
					}
				}
				else
					if( key == 0 ){
						if( cursorX < 7 ){
							if(( selItem >= 0 ) && ( items[ selItem ] != null ))
								mb.selectItem(( cursorX + 1 ) * itemSize + d, cursorY * itemSize + d );
							cursorX++;
						}
					}
					else
						if( key == 2 ){
							if( cursorY > 0 ){
								if(( selItem >= 0 ) && ( items[ selItem ] != null ))
									mb.selectItem( cursorX * itemSize + d, ( cursorY - 1 ) * itemSize + d );
								cursorY--;
							}
						}
						else
							if( key == 3 )
							if( cursorY < 7 ){
								if(( selItem >= 0 ) && ( items[ selItem ] != null ))
									mb.selectItem( cursorX * itemSize + d, ( cursorY + 1 ) * itemSize + d );
								cursorY++;
							}				
			
			// One key is handled per frame, then keyCode is cleared.
			keyCode = 0;
		}
		
		// The award snapshot is taken before the board step so testAwards later in this frame sees
		// every change it causes.
		pushAwards();
		// A result of 1 from mb.next opens the replay window, as does quest level 40 or higher
		// once the clock passes the silver tier.
		if( mb.next( deltaT ) == 1 
			|| ( Game.gameMode == 0 && level >= 40 && clockType == 0 ))
			showWindow( WND_REPLAY );
		
		// calcScore reads mb.group right after mb.next.
		calcScore();
		
		// comboTime only grows between scoring frames, so the combo closes comboTimeMax
		// milliseconds after the last cleared group.
		if( checkCombo && ( comboTime > comboTimeMax )){
			checkCombo = false;
			
			// Combo text by length: 4 or more shows string 204, 6 or more 205, 9 or more 206, all
			// sliding in from the top for 3000 ms.
			if( comboStart ){
				if( combo >= 9 )
					addTask( new int[]{ TASK_SHOW_TEXT, 1, 206, 3000 });
				else if( combo >= 6 )
					addTask( new int[] { TASK_SHOW_TEXT, 1, 205, 3000 });
				else if( combo >= 4 )
					addTask( new int[] { TASK_SHOW_TEXT, 1, 204, 3000 });
				if( combo > bestCombo )
					bestCombo = combo;
			}
			// Every combo counter is reset together, ready for the next chain.
			combo = 0;
			 comboStart = false;
			 comboItems = 0;
			 comboCrystals = 0;
			 comboBonus = 0;
			 comboFrozen = 0;
			comboTime = 0;
		}
		
		comboTime += deltaT;
		
		// Any board animation removes the hint arrows, since the moves they point to may no longer
		// exist.
		if( mb.isAnimation ){
			hint = -1;
			hintCount = 0;
		}
		
		if( hintTime > 0 ){
			hintTime -= deltaT;
			if( hintTime <= 0 ){
				hintTime = 0;
				hint = -1;
				hintCount = 0;
			}
		}
		
		if( hintInterval > 0 ){
			hintInterval -= deltaT;
			if( hintInterval <= 0 )
				hintInterval = 0;
		}
		
		// An automatic hint that was cleared is recomputed while its display time runs.
		if(( hintTime > 0 ) && ( hintCount == 0 ) && ( autoHint ))
			showHint( 100, hintTime, hintInterval, true );
		
		// Tasks are stepped after the board and scoring so effects queued this frame start on the
		// next one.
		taskAction();
		
		// the score counter rolls up in steps rounded to tens
		if( scoreAdd > 0 ){
			// Up to 50 points go 10 per frame; above that a fifth per frame, rounded to tens: 730
			// gives 146, rounded to 150, while 7 is added whole.
			int add, minStep = 10;
			add = minStep;
			if( scoreAdd > 50 ){
				add = scoreAdd / 5;
				int d = add % 10;
				if( d > 0 )
					if( d >= 5 )
						add = add - d + minStep;
					else
						add -= d;
				
				if( add < minStep )
					add = minStep;
			}
			
			if( scoreAdd < add )
				add = scoreAdd;
			
			score += add;
			scoreTmp += add;
			scoreAdd -= add;
			// Once the pending score is gone, the total rolled in is passed to award 21.
			if( scoreAdd <= 0 ){
				awardParam[ 0 ] = scoreTmp;
				scoreTmp = 0;
				Z_base_ZuMa_Awards.checkAward( 21, awardParam );			
			}
			scoreString = Integer.toString( score + globalScore );

			
		}
		if( this.currentTotem >= 0 ){
			totemShakeX = GameUtil.getRandom( 3 ) - 2;
			totemShakeY = GameUtil.getRandom( 3 ) - 2;
		}
		
		// The bar grows toward crystalBarH by crystalBarSpeed per frame; reaching crystalBarMax
		// ends the level through gameOver.
		if( crystalBarCurH < crystalBarH ){
			crystalBarCurH += crystalBarSpeed;
			if( crystalBarCurH >= crystalBarH )
				crystalBarCurH = crystalBarH;
			if( crystalBarCurH >= crystalBarMax )
				gameOver();
		}
		
		// superProgress is a percentage in 22.10 fixed point
		if( superAdd > 0 ){
			// Each frame consumes one superAdd unit and adds 5% (5 << 10).
			superProgress += superProgressInc << 10;
			superAdd--;
			// At 100% the bar enters super mode, drops the remaining units, checks awards, shows
			// string 203 from below and plays sound 4.
			if( superProgress >= 0x19000 ){
				superProgress = 0x19000;
				superAdd = 0;
				superMode = true;
				awardParam[ 0 ] = 1;
				Z_base_ZuMa_Awards.checkAward( 5, awardParam );
				Z_base_ZuMa_Awards.checkAward( 17, null );
				addTask( new int[] { TASK_SHOW_TEXT, 2, 203, 3000 });
				playSound( 4 );
			}
		}
		else 
			if( superProgress > 0 ){
				// In super mode the full bar drains over a fixed time, so dec = 0x19000 * deltaT /
				// duration; with 10000 ms and 50 ms frames that is 512 per frame.
				int dec;
				if( superMode ){
					int lev = town.upgradeLevel[ 1 ];
					if( lev > 0 ){
						// Upgrade 1 replaces the 10000 ms duration with upgradeParam[1][lev - 1].
						dec = ( int )( 0x19000 * deltaT / Z_base_ZuMa_Town.upgradeParam[ 1 ][ lev - 1 ]);
						superProgress -= dec;
					}
					else{
						dec = ( int )( 0x19000 * deltaT / 10000 );
						superProgress -= dec;
					}
				}
				else{
					// Outside super mode the drain is a fixed amount per frame, independent of
					// deltaT.
					superProgress -=(dust_out_speed);
				}
					
				// Super mode ends when the bar empties.
				if( superProgress <= 0 ){
					if( superMode )
						superMode = false;
					superProgress = 0;
				}
				
			}

		// Any award that changed since pushAwards is queued for display.
		this.testAwards();
		
		frame++;
		// Plays at most one sound, the highest-priority one requested this frame.
		playSound();
	}
	
	 //***************************************************

	private void cheat() {
		// With the CHEAT property set, button 4 ends the level at once.
		if( selected == 4 ){
			gameOver();
			selected = -1;
		}
		else
		if( selected == 9 )
			if( Game.gameMode == 0 ){
				// Button 9 in quest mode moves the clock to the end of the current tier: the gold
				// limit if within gold, else the silver limit.
				if( gameTime <= goldTime ){
					gameTime = goldTime;
					gameTimeTotal = goldTime;
				}
				else
					if( gameTime <= silverTime ){
						gameTime = silverTime;
						gameTimeTotal = silverTime;
					}
				minutes = gameTime / 60;
				seconds = gameTime % 60;
				selected = -1;
			}
		// With no button hit, tapping one of the first seven totem rects calls testAwards_.
		if( selected < 0 ){
			int t = UI_Loader.downTouch( this.totemTouch, this.pX, this.pY );
			if( t >= 0 && t < 7 )
				testAwards_();
		}
	}

	//***************************************************

	private void testAwards_() {
		// Steps to the next award, wrapping at the table size, marks it earned and queues its
		// banner for 2500 ms.
		int l = awards.length;
		awardIndex++;
	    if( awardIndex >= l )
		    awardIndex = 0;
        Z_base_ZuMa_Awards.awards[ awardIndex ][ 0 ] = 1;
        Z_base_ZuMa_Awards.awards[ awardIndex ][ 1 ] = Z_base_ZuMa_Awards.AWARDS[ awardIndex ][ 0 ]; 
        addTask( new int[] { TASK_SHOW_AWARD, awardIndex, 2500 });
	}
		
	//***************************************************
	
	public void startMove(){ 
		// A new move restarts the combo window.
		comboTime = 0; 
	}
	
	//***************************************************

	public void showHint( int numHint, int time, int interval, boolean auto ){
        // Manual hints pass auto false, a 5000 ms display and a 10000 ms cooldown; automatic hints
        // use numHint 100.
        autoHint = auto;
        hintTime = time;
        hintInterval = interval;
        // The first interval given becomes the 100% mark for the hint button refill.
        if( hintIntervalMax == 0 )
        	hintIntervalMax = interval;
        
        // mb.getMoves refills mb.moves; entries with a negative row are empty.
        if( mb.getMoves()){
        	int l = mb.moves.length;
        	hintCount = 0;
        	for( int i = 0; i < l; i++ )
        		if( mb.moves[ i ][ 0 ] >= 0 )
        			hintCount++;
        	// Manual hints show one move; the cap keeps hintCount at most numHint.
        	if( hintCount > numHint )
        		hintCount = numHint;
      		hint = 0;
    		awardParam[ 0 ] = 0; 
    		Z_base_ZuMa_Awards.checkAward( 9, awardParam );
    		playSound( 11 );
        }
        else
        	if( !auto )
        		hintInterval = 0;
	}
	
	//***************************************************

	private void undo(){
		  // After the board undo, crystals becomes maxCrystals minus the crystals mb.getCrystals()
		  // reports, and in-flight tasks are dropped so no old effect lands on the restored board.
		  mb.undo();
		  crystals = maxCrystals - mb.getCrystals();
		  crystalsCount = crystals;
		  taskN = 0;
		  superMode = false;
		  superProgress = 0;
		  superAdd = 0;
		  initCrystalBar();
	  }

	//***************************************************

	private void pushAwards(){
		// Copies column 0 of the global award table into the per-frame snapshot.
		int l = awards.length;
		for( int i = 0; i < l; i++ )
			awards[ i ] = (byte)Z_base_ZuMa_Awards.awards[ i ][ 0 ];
	}
	
	//***************************************************

	private void testAwards(){
		// Each index whose state differs from the snapshot queues a 2500 ms award banner.
		int l = awards.length;
        int[][] gameAwards = Z_base_ZuMa_Awards.awards;
        for( int i = 0; i < l; i++ )
        	if( awards[ i ] != gameAwards[ i ][ 0 ] )
        		addTask( new int[] { TASK_SHOW_AWARD, i, 2500 });
	}
	
	//***************************************************

	public void selectTotem( int totem ) {
		// Tapping a totem raises it, taps it again to activate it, or lowers it; each movement is
		// a 300 ms TASK_MOVE_TOTEM between its resting slot and its i + 7 slot.
		if( Game.gameMode != 2 ){
			int x = this.totemX, y = this.totemY;
			// The check reduces to a non-negative index of an owned totem (town.totem[totem] >=
			// 1); anything else lowers the raised totem.
			if(( totem >= 0 ) && (( totem < 0 ) || ( this.town.totem[ totem ] >= 1 ))){
				// A tap on the raised totem activates it with the tap count. Totems at level 3 or
				// more stay up for a second tap and drop on the third, so taps 2 and 3 activate
				// with combination 2 and 3.
				if( this.currentTotem == totem ){
					int lev = this.town.totem[ totem ];
					this.totemCombination++;
					if( lev >= 3 ){
						if( this.totemCombination > 2 ){
							this.addTask( new int[] { TASK_MOVE_TOTEM, this.currentTotem, this.totemPos[ this.currentTotem + 7 ][ 0 ] + x, this.totemPos[ this.currentTotem + 7 ][ 1 ] + y, this.totemPos[ this.currentTotem ][ 0 ] + x, this.totemPos[ this.currentTotem ][ 1 ] + y, 300, 0 });
							this.currentTotem = -1;
						}
					}else{
						this.addTask( new int[] { TASK_MOVE_TOTEM, this.currentTotem, this.totemPos[ this.currentTotem + 7 ][ 0 ] + x, this.totemPos[ this.currentTotem + 7 ][ 1 ] + y, this.totemPos[ this.currentTotem ][ 0 ] + x, this.totemPos[ this.currentTotem ][ 1 ] + y, 300, 0 });
						this.currentTotem = -1;
					}
					// Activation runs right away, while the lowering animation starts.
					activateTotem( totem, this.totemCombination );
				}else{
					// Tapping a different totem first lowers the raised one.
					if( this.currentTotem >= 0 ){
						this.addTask( new int[] { TASK_MOVE_TOTEM, this.currentTotem, this.totemPos[ this.currentTotem + 7 ][ 0 ] + x, this.totemPos[ this.currentTotem + 7 ][ 1 ] + y, this.totemPos[ this.currentTotem ][ 0 ] + x, this.totemPos[ this.currentTotem ][ 1 ] + y, 300, 0 });
						this.currentTotem = -1;
					}
					// A new totem only rises when no other is still rising; currentTotem is set
					// when its move ends, and totemCombination restarts at 1.
					if( this.forbidTotem == false ){
						this.addTask( new int[] { TASK_MOVE_TOTEM, totem, this.totemPos[ totem ][ 0] + x, this.totemPos[ totem ][ 1] + y, this.totemPos[ totem + 7 ][ 0] + x, this.totemPos[ totem + 7 ][ 1] + y, 300, 1 });
						this.totemCombination = 1;
						playSound( 16 );
					}
				}
			}else
				if( this.currentTotem >= 0 ){
					this.addTask( new int[] { TASK_MOVE_TOTEM, this.currentTotem, this.totemPos[ this.currentTotem + 7 ][ 0 ] + x, this.totemPos[ this.currentTotem + 7 ][ 1 ] + y, this.totemPos[ this.currentTotem ][ 0 ] + x, this.totemPos[ this.currentTotem ][ 1 ] + y, 300, 0 });
					this.currentTotem = -1;
				}
		}
	}
		

	//***************************************************

	private void activateTotem( int totem, int combination ){
		// group is totem + 30, handed to killItemsType; each use counts in usedTotem.
		int num, group = totem + 30, lev = this.town.totem[ totem ];
		this.usedTotem++;
		switch( totem ){
			case 0:
				// Totem 0 at level 3 or more with a third tap turns on the board's steel shield;
				// otherwise it kills the items killItemsType selects with 7 (and with 79 from
				// level 2 up), sending a flight to each.
				if(( this.town.totem[ 0 ] >= 3 ) && ( combination == 3 )){
					mb.steelShield = true;
				}
				else{
					num = mb.killItemsType( 7, group, tmpList );
					for( int i = 0; i < num; i++ ){
						Z_base_ZuMa_Match3Item item = mb.items[ tmpList[ i ]];
						this.addTask( new int[] { TASK_FLY_SNAKE, 28, this.totemX + this.totemPos[ totem + 7 ][ 0 ], this.totemY + this.totemPos[ totem + 7 ][ 1 ], item.x + this.boardX, item.y + this.boardY, 500 });
					}
					if( this.town.totem[ 0 ] >= 2 ){
						num = mb.killItemsType( 79, group, tmpList );
						for( int i = 0; i < num; i++ ){
							Z_base_ZuMa_Match3Item item = mb.items[ tmpList[ i ]];
							this.addTask( new int[] { TASK_FLY_SNAKE, 28, this.totemX + this.totemPos[ totem + 7 ][ 0 ], this.totemY + this.totemPos[ totem + 7 ][ 1 ], item.x + this.boardX, item.y + this.boardY, 500 });
						}
					}
				}
			break;
			
			case 1:
				// Totem 1 sends fireballs: level 1 sends 2 of kind 0, level 2 sends 4, level 3
				// sends 1..4 of kind 1 plus the rest of 4 as kind 0, level 4 sends 4 of kind 1.
				num = 2;
				int numB = 0;
				if( lev == 2 )
					num = 4;
				else
					if( lev == 3 ){
						numB = GameUtil.getRandom( 4 ) + 1;
						num = 4 - numB;
					}
					else
						if( lev == 4 ){
							num = 0;
							numB = 4;
						}
				
				// mb.getItems may return fewer items than asked; the loop uses the returned count.
				if( num > 0 ){
					num = mb.getItems( num, tmpList );
				
					for( int i = 0; i < num; i++ ){
						Z_base_ZuMa_Match3Item item = mb.items[ tmpList[ i ]];
						this.addTask( new int[] { TASK_FIREBALL, tmpList[ i ], 0, 29, this.totemX + this.totemPos[ totem + 7 ][ 0 ], this.totemY + this.totemPos[ totem + 7 ][ 1 ], item.x + this.boardX, item.y + this.boardY, 500 });
					}
				}
				
				if( numB > 0 ){
					numB = mb.getItems( numB, tmpList );
					for( int i = 0; i < numB; i++ ){
						Z_base_ZuMa_Match3Item item = mb.items[ tmpList[ i ]];
						this.addTask( new int[] { TASK_FIREBALL, tmpList[ i ], 1, 28, this.totemX + this.totemPos[ totem + 7 ][ 0 ], this.totemY + this.totemPos[ totem + 7 ][ 1 ], item.x + this.boardX, item.y + this.boardY, 500 });
					}
				}
			break;
		 
			case 2:
				// Totem 2 takes seconds off the clock: 15 or 20 at levels 1-2; at levels 3-4 only
				// taps 2 and 3 count (45/60 and 60/90), so the first tap gives 0.
				int dec = 0;
				if( lev == 1 )
					dec = 15;
				else
					if( lev == 2 )
						dec = 20;
					else
						if( lev == 3 ){
							if( combination == 2 )
								dec = 15 * 3;
							else
								if( combination == 3 )
									dec = 15 * 4;
						}
						else
							if( lev == 4 ){
								if( combination == 2 )
									dec = 15 * 4;
								else
									if( combination == 3 )
										dec = 15 * 6;
							}
				
				playSound( 12 );
				// Three pieces fly to the clock center in 450 ms, each 25% slower than the one
				// before; decTime runs when all have landed.
				int x = this.clockCenterX - ( this.bonusSize >> 1 ), y = this.clockCenterY - ( this.bonusSize >> 1 );
				addTask( new int[] { TASK_DEC_TIME, dec, this.totemX + this.totemPos[ totem + 7 ][ 0 ], this.totemY + this.totemPos[ totem + 7 ][ 1 ], x, y, 450, 3, 25 } );
				break;
			
			case 3:
				// Totem 3 changes totemParam[3][lev - 1] items into one allowed kind chosen at
				// random; type kind << 1 clears the low bit.
				num = Z_base_ZuMa_Town.totemParam[ totem ][ lev - 1 ];
				
				int type = itemList[ GameUtil.getRandom( itemNum )] << 1;
				
				if( num > 0 )
					num = mb.getItems( num, tmpList );
				for( int i = 0; i < num; i++ ){
					Z_base_ZuMa_Match3Item item = mb.items[ tmpList[ i ]];
					// sleep() is called on each picked item before its 1000 ms lightning flight;
					// the type change is applied on landing.
					item.sleep();
					this.addTask( new int[] { TASK_CHANGE_ITEM, tmpList[ i ], type, 30, type >> 1, this.totemX + this.totemPos[  totem + 7 ][ 0 ], this.totemY + this.totemPos[  totem + 7 ][ 1 ], item.x + lightingOffs + boardX, item.y + lightingOffs + boardY, 1000 });
				}
				break;
			
			case 4:
				// Totem 4 kills the items killItemsType selects with 47, calls killFrozen, then
				// sets the low type bit on totemParam[4][lev - 1] items, keeping their kind.
				num = mb.killItemsType( 47, group, tmpList );
				for( int i = 0; i < num; i++ ){
					Z_base_ZuMa_Match3Item item = mb.items[ tmpList[ i ]];
					this.addTask( new int[] { TASK_FLY_SNAKE, 28, this.totemX + this.totemPos[  totem + 7 ][ 0 ], this.totemY + this.totemPos[  totem + 7 ][ 1 ], item.x + this.boardX, item.y + this.boardY, 500 });
				}
				
				mb.killFrozen( tmpList );

				num = Z_base_ZuMa_Town.totemParam[ totem ][ lev - 1 ];
				
				if( num > 0 )
					num = mb.getItems( num, tmpList );
									
				for( int i = 0; i < num; i++ ){
					Z_base_ZuMa_Match3Item item = mb.items[ tmpList[ i ]];
					item.sleep();

					this.addTask( new int[] { TASK_CHANGE_ITEM, tmpList[ i ], item.type | 1, 5, item.type >> 1, this.totemX + this.totemPos[  totem + 7 ][ 0 ], this.totemY + this.totemPos[  totem + 7 ][ 1 ], item.x + boardX + lightingOffs, item.y + boardY + lightingOffs, 1000 });
					
				}
				break;
			
			case 5:
				// Totem 5 adds totemParam[5][lev - 1] points; above level 1, outside super mode,
				// it also queues 100 super units, more than enough to fill the bar.
				this.scoreAdd += Z_base_ZuMa_Town.totemParam[ totem ][ lev - 1 ];
				this.addTask( new int[] { TASK_FLY_SNAKE, 28, totemX + this.totemPos[  totem + 7 ][ 0 ], this.totemY + this.totemPos[  totem + 7 ][ 1 ], this.scoreX, this.scoreY, 300 });
				if(( lev > 1 ) && ( !superMode )){
					this.superAdd = 100;
					this.addTask( new int[] { TASK_FLY_SNAKE, 28, totemX + this.totemPos[  totem + 7 ][ 0 ], this.totemY + this.totemPos[  totem + 7 ][ 1 ], this.superBarX, this.superBarY, 300 });
				}
			break;
			
			case 6:
				// Totem 6 places bonuses: one at level 1, two at level 2 and level 3 tap 2, and at
				// level 3 tap 3 and level 4 one from each selBonus set; bonus level is the town's
				// level minus 1.
				if( lev == 1 ){
					int bonus = selBonus( true );
					this.addBonus( totem, bonus, this.town.bonus[ bonus ] - 1 );
				}else
					if( lev == 2 ){
						int bonus = selBonus( true );
						addBonus( totem, bonus, this.town.bonus[ bonus ] - 1 );
						bonus = selBonus( true );
						addBonus( totem, bonus, this.town.bonus[ bonus ] - 1 );
					}else
						if( lev == 3 ){
							if( combination == 2 ){
								int bonus = selBonus( true );
								addBonus( totem, bonus, this.town.bonus[ bonus ] - 1 );
								bonus = selBonus( true );
								addBonus( totem, bonus, this.town.bonus[ bonus ] - 1 );
							}
							else if( combination == 3 ){
									int bonus = selBonus( true );
									addBonus( totem, bonus, this.town.bonus[ bonus ] - 1 );
									bonus = selBonus( false );
									addBonus( totem, bonus, this.town.bonus[ bonus ] - 1 );
								}
						}
						else
							if( lev == 4 ){
								int bonus = selBonus( true );
								addBonus( totem, bonus, this.town.bonus[ bonus ] - 1 );
								bonus = selBonus( false );
								addBonus( totem, bonus, this.town.bonus[ bonus ] - 1 );								
							}
			break;
		}
		// Every activation reports 1 to award 16.
		awardParam[ 0 ] = 1;
		Z_base_ZuMa_Awards.checkAward( 16, awardParam );
	}
	
	//***************************************************

	public int selBonus( boolean pr ) {
		// Bonuses fall in set A {0, 1, 3} and set B {2, 4, 5}. When the player owns both, pr true
		// picks from A and false from B; otherwise any owned bonus is picked at random.
		int nb;
		int countA = 0, countB = 0;
		for( int ii = 0; ii < bonusNum; ii++ ) {
			if( this.bonusList[ii] == 0
				|| this.bonusList[ii] == 1
				|| this.bonusList[ii] == 3)
				countA++;
			if( this.bonusList[ii] == 2
				|| this.bonusList[ii] == 4
				|| this.bonusList[ii] == 5)
				countB++;	
		}
		if( countB == 0 || countA == 0)
			nb = this.bonusList[ GameUtil.getRandom( this.bonusNum ) ];
		else {
			if( pr == false ) {
				int index = 0;
				int[] bonusi = new int[countB];
				for( int ii = 0; ii < bonusNum; ii++ ) {
					if( this.bonusList[ii] == 2
						|| this.bonusList[ii] == 4
						|| this.bonusList[ii] == 5) {
						bonusi[index++] = bonusList[ii];
					}
				}
				nb = bonusi[ GameUtil.getRandom( countB ) ];
			} else {
				int[] bonusi = new int[countA];
				int index = 0;
				for( int ii = 0; ii < bonusNum; ii++ ) {
					if( this.bonusList[ii] == 0
						|| this.bonusList[ii] == 1
						|| this.bonusList[ii] == 3) {
						bonusi[index++] = bonusList[ii];
					}
				}
				nb = bonusi[ GameUtil.getRandom( countA ) ];
			}
		}
		return nb;
	}
	
	//***************************************************

	private void addBonus( int totem, int bonus, int bonusLevel ) {
		// mb.addBonus writes the chosen cell index to tmpList[0], negative when nothing was
		// placed, and the flight is queued only for a placed bonus.
		mb.addBonus( bonus, bonusLevel, tmpList );
		if( tmpList[ 0 ] >= 0 ){
			Z_base_ZuMa_Match3Item item = mb.items[ tmpList[ 0 ]];
			this.addTask( new int[] { TASK_FLY_SNAKE, 28, this.totemX + this.totemPos[  totem + 7 ][ 0 ], this.totemY + this.totemPos[  totem + 7 ][ 1 ], item.x + this.boardX, item.y + this.boardY, 500 } );
		}
	}
	
	//***************************************************

	public void decTime( int dec ){
		// Time is cut in whole seconds and floored at 0: 2:10 minus 45 gives 85 s, shown as 1:25.
		// The tier is recomputed, so the clock can return to gold.
		int t = minutes * 60 + seconds - dec;
		if( t < 0 )
			t = 0;
		minutes = t / 60;
		seconds = t % 60;
		gameTime = t;
		initClock();
		updateTimeString();
		// The partial second is dropped so the next tick is a full second away.
		miliseconds = 0;
	}
	
	//***************************************************

	private void initClock(){
		// Tiers apply in quest mode only; past silver gameTimeTotal keeps its last value.
		if( Game.gameMode == 0 ){
			if( gameTime < goldTime ){
				gameTimeTotal = goldTime;
				clockType = 2;
			}
			else
				if( gameTime < silverTime ){
					gameTimeTotal = silverTime;
					clockType = 1;
				}
				else
					clockType = 0;
		}	
		else
			clockType = 2;
	}

	//***************************************************
	
	private void updateTimeString(){
		// The text always comes from minutes and seconds, so every change to them must be followed
		// by this call.
		timeString = GameUtil.formatTimeString(( minutes * 60 + seconds ));
	}
	
	//***************************************************
	
	private void updateLevelString(){
		// Quest levels run in blocks of 40 (0-39, 40-79, 80 on), shown as chapter-step with 8
		// steps per chapter: level 53 becomes 13, "2-6".
		levelString = UI_StringManager.getProperty("T110")+" "; 
		if(Game.gameMode == 0){
			int l = level;
			if(l >= 80) l -= 80;
			else
			if(l >= 40) l -= 40;
			levelString += Integer.toString((l >> 3)+1)+"-";
			levelString += Integer.toString((l & 7)+1);
		}else
			if( Game.gameMode == 2 ){
				// Puzzle levels use the same 8-per-chapter form without the block shift: level 10
				// gives "2-3"; endless shows the level modulo the table size plus 1.
				levelString+= Integer.toString(( level >> 3 ) + 1 )+"-";
				levelString += Integer.toString(( level & 7 ) + 1 );
			}
				else levelString += Integer.toString((level % Z_base_ZuMa_Levels.levels.length)+1);
	}

	//***************************************************
	
	private void calcScore(){
		// Each active mb.group row reads [1] item count, [2] crystals, [3] multiplier, [4]
		// bonuses, [5] frozen items, [6] and [7] board position; [0] below 0 marks an empty row.
		int
			count = 0,
			crystalNum = 0;
		int[][] group = mb.group;
		for( int i = 0, l = group.length; i < l; i++ ){
			if( group[ i ][ 0 ] >= 0 ){
				int gr = group[ i ][ 1 ];
				count += gr;
				crystalNum += group[ i ][ 2 ];
				comboItems += gr;
				comboCrystals += group[ i ][ 2 ];
				comboBonus += group[ i ][ 4 ];
				comboFrozen += group[ i ][ 5 ];
				// Points: 50 for fewer than 3 items, else 100 per item past 2; +50 per crystal,
				// +50 per bonus when more than one, +100 per combo step past the first, doubled in
				// super mode. Five items, one crystal, combo 3: 300 + 50 + 200 = 550.
				int add;
				if( gr < 3 )
					add = 50;
				else
					add = ( gr - 2 ) * 100;
				if( group[ i ][ 2 ] > 0 )
					add += group[ i ][ 2 ] * 50;
				if( group[ i ][ 4 ] > 1 )
					add += group[ i ][ 4 ] * 50;
				if( combo > 1 )
					add += ( combo - 1 ) * 100;
				if( superMode )
					add += add;
				// The score added is the points times the multiplier, while the floating text
				// shows both factors.
				addScore( group[ i ][ 3 ] * add );
				addTask( new int[] { TASK_SHOW_SCORE, add, group[ i ][ 3 ], group[ i ][ 6 ], group[ i ][ 7 ], 1500, 1 } );
				awardParam[ 0 ] = group[ i ][ 1 ];
				Z_base_ZuMa_Awards.checkAward( 6, awardParam );
			}
		}
		// combo grows once per frame with any cleared group, not per group, and never in puzzle
		// mode; the points above used the previous frame's combo.
		if( count > 0 ){
			if( Game.gameMode != 2 )
				combo++;
			if((combo >= 2) && (!comboStart)) 
				comboStart = true;
			checkCombo = true;
			comboTime = 0;
			// Outside super mode, each cleared item adds one super-bar unit.
			if( !superMode )
				superAdd += count;
			awardParam[ 0 ] = count;
			Z_base_ZuMa_Awards.checkAward( 3, awardParam );
			Z_base_ZuMa_Awards.checkAward( 18, awardParam );
			if( crystalNum > 0 ){
				awardParam[ 0 ] = crystalNum;
        		Z_base_ZuMa_Awards.checkAward( 2, awardParam );
			}
			
			awardParam[ 0 ] = comboItems;
			Z_base_ZuMa_Awards.checkAward( 0, awardParam );
			Z_base_ZuMa_Awards.checkAward( 4, awardParam );
			awardParam[ 0 ] = comboCrystals;
			Z_base_ZuMa_Awards.checkAward( 1, awardParam );
			awardParam[ 0 ] = comboFrozen;
			Z_base_ZuMa_Awards.checkAward( 7, awardParam );
			awardParam[ 0 ] = comboBonus;
			Z_base_ZuMa_Awards.checkAward( 8, awardParam );
		}
	}

	//***************************************************

	public void addScore( int n ){ 
		// Points are only queued here; process rolls them into score over several frames.
		scoreAdd += n; 
	}

	//***************************************************
	
	public void restart(){ 
		// Resets every counter, rebuilds the board and reapplies the geometry by hand, because the
		// layout block in validate does not run again once touch is set.
		score = 0;		
		bestCombo = 0;
		destroyed = 0;
		usedBonus = 0;
		usedTotem = 0;
		superMode = false;
		superProgress = 0;
		superAdd = 0;
		currentTotem = -1;
		mixCount = 2;
		miliseconds = 0;
		seconds = 0;
		minutes = 0;
		gameTime = 0;
		// gameTime is zero here, so initClock returns to the gold tier.
		initClock();
		updateTimeString();
			
		autoHint = false;
		hintTime = 0;
		hintInterval = 0;
		hintIntervalMax = 0;
		taskN = 0;
		crystals = 0;
		crystalsCount = 0;
		initCrystalBar();
		endGame = -1;
		// initBoard builds a new board, which then needs its origin and item size before
		// fillBoard.
		mb = null;
		initBoard(); 
		mb.boardX = boardX;
		mb.boardY = boardY;
		Z_base_ZuMa_Match3Board.itemSize = itemSize;
		mb.fillBoard(( Game.gameMode == 2 )? true : false );
		
	    moves = 0;
	    initScore();
		addTask( new int[] { TASK_SHOW_LEVEL, 3000 });
		playSound( 2 );
	}
	
	//***************************************************

	private void gameOver(){
		// Endless mode does not end on a full bar: it saves and reports the score, empties the
		// bar, moves to the next level when there is one and keeps the current board.
		if( Game.gameMode == 1 ){
			awardParam[ 0 ] = 1;
			Z_base_ZuMa_Awards.checkAward( 25, awardParam );
			Game.endlessScore = score;
			
			DGC.reportScore( score, "com.dorredex.mtzuma.highscores.survival" );
			crystalBarCurH = crystalBarH = 0;
			crystals = 0;
			crystalsCount = 0;

			// Column 12 of the new level names a building to open, with column 13 as its argument;
			// a negative id opens nothing.
			if( level < Z_base_ZuMa_Levels.levels.length - 1 ){
				level++;
				int ID  = Z_base_ZuMa_Levels.levels[ level ][ 12 ];
				if( ID >= 0 )
					town.openBuilding( ID, Z_base_ZuMa_Levels.levels[ level ][ 13 ]);
				initBonus();
			}
			Game.records.addRecord( Game.gameMode, level, gameTime, Game.endlessScore );
			Game.saveGame();
			getItemList( level );
			// The board keeps its items and only takes the new level's parameters.
			mb.initLevelParams( level );
			mixCount = 2;
			maxCrystals = Z_base_ZuMa_Levels.levels[ level ][ 0 ];
			updateLevelString();
			addTask( new int[] { TASK_SHOW_LEVEL, 3000 });
		}
		else
			if( Game.gameMode == 0 ){
				playSound( 3 );
				// Quest tier by total time: within gold gives tier 0 and column 6 gold, within
				// silver tier 1 and column 9, otherwise tier 2 and column 10.
				int time = minutes * 60 + seconds;
				if( time <= goldTime ){
					gold = Z_base_ZuMa_Levels.levels[ level ][ 6 ];
					endGame = mask = 0;
				}
				else
					if( time <= silverTime ){
						gold = Z_base_ZuMa_Levels.levels[ level ][ 9 ];
						endGame = mask = 1;
					}
					else{
						gold = Z_base_ZuMa_Levels.levels[ level ][ 10 ];
						endGame = mask = 2;
					}
				showWindow( WND_RESULTS );
			}
		else
			if( Game.gameMode == 2 ){
				playSound( 3 );
				// Puzzle success: destroyed is the percent of items cleared, for example 40 of 50
				// gives 80.
				minMoves = Z_base_ZuMa_Levels.levels[ level ][ 14 ];
				int d = mb.maxItems - mb.getItemsLast();
				destroyed = d * 100 / mb.maxItems;
				// Tier 0 when moves did not exceed column 14, or when column 14 is negative.
				if(( this.moves <= this.minMoves ) || ( this.minMoves < 0 ))
					endGame = mask = 0; 
				else
					endGame = mask = 1;
				showWindow( WND_RESULTS );
			}
	}
	
	//***************************************************
	 
	private void drawAction(){
		// Only records with t[1] != 0 are drawn, so a task added this frame appears after its
		// initAction.
		if( taskN != 0 ){
			int[] t;
			int 
				x, y, j,
				n = taskN;
			for( int i = 0; i < n; i++ ){
				t = task[ i ];
				if( t[ 1 ] != 0 ){
					switch( t[ 0 ]){
						case TASK_ADD_CRYSTAL:
							// A crystal flight is a head sprite (group 5, frame t[2]) at progress
							// t[9] plus four trail sparks at t[10..13]; each is drawn only until
							// it reaches the full length t[8].
							for( j = 1; j < 5; j++ )
								if( t[ 8 ] != t[ j + 9 ]){
									x = GameUtil.getPos( t[ 3 ], t[ 6 ], t[ 8 ], t[ j + 9 ]);
									y = GameUtil.getPos( t[ 4 ], t[ 7 ], t[ 8 ], t[ j + 9 ]);
									UI_Loader.drawAnimation( 31, 2, x, y );
								}
							if( t[ 8 ] != t[ 9 ]){
								x = GameUtil.getPos( t[ 3 ], t[ 6 ], t[ 8 ], t[ 9 ]);
								y = GameUtil.getPos( t[ 4 ], t[ 7 ], t[ 8 ], t[ 9 ]);
								UI_Loader.drawAnimation( 5, t[ 2 ], x, y );
							}							
						break;
						
						// Totem flight from (t[3], t[4]) to (t[5], t[6]), t[10] of t[9] pixels
						// covered.
						case TASK_MOVE_TOTEM:
							x = GameUtil.getPos( t[ 3 ], t[ 5 ], t[ 9 ], t[ 10 ]);
							y = GameUtil.getPos( t[ 4 ], t[ 6 ], t[ 9 ], t[ 10 ]);
							UI_Loader.drawAnimation( 12, t[ 2 ] + 2, x, y );
						break;
							
						case TASK_SHOW_LEVEL:
							drawLevelNum( t[ 4 ]);
						break;
	
				    	case TASK_SHOW_AWARD: 
				    		drawAward( t[ 2 ]); 
				    	break;
	
				    	case TASK_SHOW_TEXT: 
				    		x = GameUtil.getPos( t[ 6 ], t[ 8 ] , t[ 10 ], t[ 11 ]);
				    		y = GameUtil.getPos( t[ 7 ], t[ 9 ] , t[ 10 ], t[ 11 ]);
				    		drawText( x, y, t[ 3 ], t[ 12 ]); 
				    	break;
	
				    	case TASK_SHOW_SCORE: 
				    		// Score text waits until its delay counter t[6] is 0; with a
				    		// multiplier above 1 it reads "points X mult = total".
				    		if( t[ 6 ] == 0 ){ 
				    			String s = Integer.toString( t[ 2 ]);
				    			if( t[ 8 ] > 1 )
				    				s += " X " + Integer.toString( t[ 8 ]) + " = " + Integer.toString( t[ 2 ] * t[ 8 ]);
						    	Game.imgFnt[ 1 ].drawString( s, t[ 3 ], t[ 4 ], 3 );
						    }
						break;
							
						case TASK_EXPLOSION:
							// Four pieces per explosion kind (t[2] * 4) move apart by pathX and
							// pathY as t[9] grows.
							j = t[ 2 ] << 2;
							// A piece that passes the board's left edge is mirrored back in:
							// boardX 20 and x 10 give 30; the right edge mirrors the same way.
							x = t[ 3 ] - pathX[ t[ 9 ]];
							if( x < this.boardX )
								x = this.boardX - x + this.boardX;
							
							UI_Loader.drawAnimation( 23, j, x, t[ 4 ]);
							UI_Loader.drawAnimation( 23, j + 1, t[ 3 ], t[ 4 ] - pathY[ t[ 9 ]]);
							x = t[ 3 ] + pathX[ t[ 9 ]];
							int 
								rx = this.boardX + this.boardWidth - itemSize;
									
							if( x > rx )
								x = rx - x + rx;
														
							UI_Loader.drawAnimation( 23, j + 2, x, t[ 4 ]);
							UI_Loader.drawAnimation( 23, j + 3, t[ 3 ], t[ 4 ] + pathY[ t[ 9 ]]);						
						break;
							
						case TASK_DETONATION:
							UI_Loader.drawAnimation( t[ 2 ], t[ 5 ], t[ 3 ], t[ 4 ]);
						break;
							
						// Fire runs from its start along direction t[2] (0 left, 1 up, 2 right, 3
						// down) by t[9] pixels.
						case TASK_FIREPOST:
							if( t[ 2 ] == 0 )
								UI_Loader.drawAnimation( 25, ( t[ 2 ] << 1 ) + ( frame >> frameDiv & 1 ), t[ 3 ] - t[ 9 ], t[ 4 ]);
							else
								if( t[ 2 ] == 1 )
									UI_Loader.drawAnimation( 25, ( t[ 2 ] << 1 ) + ( frame >> frameDiv & 1 ), t[ 3 ], t[ 4 ] - t[ 9 ]);
								else
									if( t[ 2 ] == 2 )
										UI_Loader.drawAnimation( 25, ( t[ 2 ] << 1 ) + ( frame >> frameDiv & 1 ), t[ 3 ] + t[ 9 ], t[ 4 ]);
									else
										if( t[ 2 ] == 3 )
											UI_Loader.drawAnimation( 25, ( t[ 2 ] << 1 ) + ( frame >> frameDiv & 1 ), t[ 3 ], t[ 4 ] + t[ 9 ]);
						break;
							
						case TASK_SOLIDARITY:
							// The sprite is drawn only after the start delay in t[4] runs out.
							if( t[ 4 ] == 0 )
								UI_Loader.drawAnimation( 26, t[ 5 ], t[ 2 ], t[ 3 ]);
						break;
								
						case TASK_DEC_TIME:
							// Draws all t[16] time pieces along their line, each at its own
							// progress.
							for( j = 0; j < t[ 16 ]; j++ ){
								x = GameUtil.getPos( t[ 3 ], t[ 5 ], t[ 9 ], t[ j + 10 ]);
								y = GameUtil.getPos( t[ 4 ], t[ 6 ], t[ 9 ], t[ j + 10 ]);
								UI_Loader.drawAnimation( 20, t[ 8 ] & 7, x, y );
							}
						break;
	
						case TASK_FLY_BONUS:
							for( j = 0; j < 5; j++ ){
								x = GameUtil.getPos( t[ 3 ], t[ 5 ], t[ 9 ], t[ j + 10 ]);
								y = GameUtil.getPos( t[ 4 ], t[ 6 ], t[ 9 ], t[ j + 10 ]);
								UI_Loader.drawAnimation( t[ 2 ], ( t[ 8 ]) & 7, x, y );
							}
						break;

						case TASK_FLY_SNAKE:
							x = GameUtil.getPos( t[ 3 ], t[ 5 ], t[ 9 ], t[ 10 ]);
							y = GameUtil.getPos( t[ 4 ], t[ 6 ], t[ 9 ], t[ 10 ]);
							// The head is drawn only until it arrives; the five trail sprites use
							// frame 2.
							if( t[ 9 ] != t[ 10 ])
								UI_Loader.drawAnimation( t[ 2 ], t[ 8 ], x, y );
							for( j = 0; j < 5; j ++){
								x = GameUtil.getPos( t[ 3 ], t[ 5 ], t[ 9 ], t[ j + 10 ]);
								y = GameUtil.getPos( t[ 4 ], t[ 6 ], t[ 9 ], t[ j + 10 ]);
								UI_Loader.drawAnimation( t[ 2 ], 2, x, y );
							}
						break;

						// The lightning flash blinks between frames 0 and 1 under the icon of the
						// target kind, with sparks trailing behind.
						case TASK_CHANGE_ITEM:
							x = GameUtil.getPos( t[ 3 ], t[ 5 ], t[ 9 ], t[ 10 ]);
							y = GameUtil.getPos( t[ 4 ], t[ 6 ], t[ 9 ], t[ 10 ]);
							UI_Loader.drawAnimation( 31, frame >> frameDiv & 1, x, y );
							UI_Loader.drawAnimation( t[ 2 ], t[ 8 ], x, y );
							for( j = 1; j < 5; j ++ )
								if( t[ 9 ] != t[ j + 10 ]){
									x = GameUtil.getPos( t[ 3 ], t[ 5 ], t[ 9 ], t[ j + 10 ]);
									y = GameUtil.getPos( t[ 4 ], t[ 6 ], t[ 9 ], t[ j + 10 ]);
									UI_Loader.drawAnimation( 31, 2, x, y );
								}
						break;
							
						case TASK_FIREBALL:
							x = GameUtil.getPos( t[ 3 ], t[ 5 ], t[ 9 ], t[ 10 ]);
							y = GameUtil.getPos( t[ 4 ], t[ 6 ], t[ 9 ], t[ 10 ]);
							if( t[ 9 ] != t[ 10 ])
								UI_Loader.drawAnimation( t[ 2 ], t[ 8 ], x, y );
							for( j = 0; j < 5; j ++){
								x = GameUtil.getPos( t[ 3 ], t[ 5 ], t[ 9 ], t[ j + 10 ]);
								y = GameUtil.getPos( t[ 4 ], t[ 6 ], t[ 9 ], t[ j + 10 ]);
								UI_Loader.drawAnimation( t[ 2 ], 2, x, y );
							}
						break;
					}
				}
			}
		}
	}

	//***************************************************
	 
	private void initAction(){
		// Sets up a new record in place; t[1] = 1 means the next frames use processAction.
		int[] t = currentTask;
		t[ 1 ] = 1;
		switch( t[ 0 ]){
			case TASK_ADD_CRYSTAL:
				// Path length is the rounded-down Euclidean distance from start to end, and every
				// trail progress starts at 0.
				t[ 8 ] = GameUtil.sqrt(( t[ 6 ] - t[ 3 ] ) * ( t[ 6] - t[ 3] ) + ( t[ 7 ] - t[ 4 ] ) * ( t[ 7 ] - t[ 4 ] ));
				for( int i = 0; i < 5; i++ )
					t[ i + 9 ] = 0;
				t[ 14 ] = 0;
			break;
				
			case TASK_MOVE_TOTEM:
				// The resting icon is hidden for the flight and shown again when the move ends.
				hideTotem[ t[ 2 ]] = true;
				t[ 9 ] = GameUtil.sqrt(( t[ 5 ] - t[ 3 ] ) * ( t[ 5] - t[ 3] ) + ( t[ 6 ] - t[ 4 ] ) * ( t[ 6 ] - t[ 4 ] ));
				t[ 10 ] = 0;
			break;
				
			case TASK_SHOW_LEVEL:
				// t[3] is elapsed time, t[4] the letter spacing starting at D.var(25), t[5] the
				// spacing step.
				t[ 3 ] = 0;
				t[ 4 ] = D.var( 25 );
				t[ 5 ] = -1;
			break;

			case TASK_SHOW_AWARD:
				t[ 4 ] = 0;
			break;

			case TASK_SHOW_TEXT:
				t[ 5 ] = 0;
				// Text slides t[10] pixels, then pulses its spacing from D.var(26) with step
				// t[13].
				t[ 10 ] = GameUtil.sqrt(( t[ 8 ] - t[ 6 ] ) * ( t[ 8] - t[ 6] ) + ( t[ 9 ] - t[ 7 ] ) * ( t[ 9 ] - t[ 7 ] ));
				t[ 11 ] = 0;
				t[ 12 ] = D.var( 26 );
				t[ 13 ] = 1;
			break;
			
			case TASK_SHOW_SCORE:
				t[ 7 ] = 0;
			break;
			
			// t[6] and t[7] hold the board edge in the fire's direction; t[8] caps the run at one
			// board width.
			case TASK_FIREPOST:
				if( t[ 2 ] == 0 ){
					t[ 6 ] = boardX;
					t[ 7 ] = t[ 4 ];
				} else
					if( t[ 2 ] == 1){
						t[ 6 ] = t[ 3 ];
						t[ 7 ] = boardY;
					} else
						if( t[ 2 ] == 2 ){
							t[ 6 ] = boardX + boardWidth - itemSize;
							t[ 7 ] = t[ 4 ];
						}
						else
							if( t[ 2 ] == 3 ){
								t[ 6 ] = t[ 3 ];
								t[ 7 ] = boardY + boardWidth - itemSize;
							}

				// Fire runs at most one board width; t[9] is the distance covered.
				t[ 8 ] = boardWidth;
				t[ 9 ] = 0;
			break;
			
			// The pieces start 2 pixels per frame apart vertically and speed up in processAction.
			case TASK_EXPLOSION:
				t[ 7 ] = 0;
				t[ 8 ] = 2;
				t[ 9 ] = 0;
			break;
			
			case TASK_DETONATION:
				t[ 5 ] = 0;
				t[ 6 ] = 0;
				t[ 7 ] = 0;			
			break;

			case TASK_SOLIDARITY:
				t[ 5 ] = 0;
				t[ 6 ] = 0;
			break;
			
			// Only the t[16] pieces that exist get their progress reset.
			case TASK_DEC_TIME:
				t[ 8 ] = 0;
				t[ 9 ] = GameUtil.sqrt(( t[ 5 ] - t[ 3 ] ) * ( t[ 5] - t[ 3] ) + ( t[ 6 ] - t[ 4 ] ) * ( t[ 6 ] - t[ 4 ] ));
				for( int i  = 0; i < t[ 16 ]; i++ ){
					t[ i + 10 ] = 0;
				} 
			break;

			case TASK_FLY_BONUS:
				t[ 8 ] = 0;
				t[ 9 ] = GameUtil.sqrt(( t[ 5 ] - t[ 3 ] ) * ( t[ 5] - t[ 3] ) + ( t[ 6 ] - t[ 4 ] ) * ( t[ 6 ] - t[ 4 ] ));
				for( int i  = 0; i < 5; i++ )
					t[ i + 10 ] = 0;
			break;

			case TASK_FLY_SNAKE:
				t[ 8 ] = 0;
				t[ 9 ] = GameUtil.sqrt(( t[ 5 ] - t[ 3 ] ) * ( t[ 5] - t[ 3] ) + ( t[ 6 ] - t[ 4 ] ) * ( t[ 6 ] - t[ 4 ] ));
				for( int i  = 0; i < 5; i++ )
					t[ i + 10 ] = 0;
			break;

			case TASK_CHANGE_ITEM:
				t[ 9 ] = GameUtil.sqrt(( t[ 5 ] - t[ 3 ] ) * ( t[ 5] - t[ 3] ) + ( t[ 6 ] - t[ 4 ] ) * ( t[ 6 ] - t[ 4 ] ));
				for( int i  = 0; i < 5; i++ )
					t[ i + 10 ] = 0;
			break;

			case TASK_FIREBALL:
				t[ 8 ] = 0;
				t[ 9 ] = GameUtil.sqrt(( t[ 5 ] - t[ 3 ] ) * ( t[ 5] - t[ 3] ) + ( t[ 6 ] - t[ 4 ] ) * ( t[ 6 ] - t[ 4 ] ));
				for( int i  = 0; i < 5; i++ )
					t[ i + 10 ] = 0;
			break;
	    }	
	}

	//***************************************************
	 
	private void processAction(){
		int[] t = currentTask;
		switch( t[ 0 ]){
			case TASK_ADD_CRYSTAL:
				// Speed keeps the flight time t[5]: 200 pixels in 500 ms with 50 ms frames is 20
				// pixels per frame; trail pieces move 10-40% slower.
				int ds = ( int )( deltaT * t[ 8 ] / t[ 5 ]);
				t[ 9 ] += ds;
				// The trail thins out behind the head because each spark keeps a smaller part of
				// ds.
				t[ 10 ] += ds - ( ds * 10 / 100 );
				t[ 11 ] += ds - ( ds * 20 / 100 );
				t[ 12 ] += ds - ( ds * 30 / 100 );
				t[ 13 ] += ds - ( ds * 40 / 100 );
				boolean end = true;
				for( int i = 0; i < 5; i++ )
					if( t[ i + 9 ] >= t[ 8 ])
						t[ i + 9 ] = t[ 8 ];
					else
						end = false;
				// When the head lands, the crystal counts once (t[14] guards it), the bar target
				// is recomputed and the bar speed is set so the gap closes in about one second.
				if(( t[ 9 ] == t[ 8 ]) && ( t[ 14 ] == 0 )){
					t[ 14 ] = 1;
					crystalsCount++;
					awardParam[ 0 ] = 1;
					Z_base_ZuMa_Awards.checkAward( 19, null );
					crystalBarH = ( crystalBarMax * crystalsCount ) / maxCrystals;
					// A gap of 25 pixels at 50 ms frames gives 1.25, truncated to 1; speeds below
					// 1 are raised to 1.
					crystalBarSpeed = ( int )( deltaT * ( crystalBarH - crystalBarCurH ) / 1000 );
					if( crystalBarSpeed < 1 )
						crystalBarSpeed = 1;
					playSound( 11 );
				}
				// The task ends once all five pieces have arrived.
				if( end )
					 t[ 0 ] = TASK_NONE;
			break;
				
			case TASK_MOVE_TOTEM:
				// On arrival a raise (t[8] == 1) becomes the current totem and lifts the block on
				// raising others.
				ds = ( int )( deltaT * t[ 9 ] / t[ 7 ]);
				t[ 10 ] += ds;
				if( t[ 10 ] >= t[ 9 ]){
					t[ 0 ] = TASK_NONE;
					if( t[ 8 ] == 1 ){
						this.currentTotem = t[ 2 ];
						this.forbidTotem = false;
					}
					this.hideTotem[ t[ 2 ]] = false;
				}
			break;
				
			case TASK_SHOW_LEVEL:
				// The banner lasts t[2] milliseconds.
				t[ 3 ] += deltaT;
				if( t[ 3 ] >= t[ 2 ])
					t[ 0 ] = TASK_NONE;
				// Spacing moves by t[5] each frame and bounces between the font's own tracing and
				// D.var(25).
				t[ 4 ] += t[ 5 ];
				if( t[ 4 ] < Game.imgFnt[ 0 ].tracing ){
					t[ 4 ] = Game.imgFnt[ 0 ].tracing;
					t[ 5 ] = 1;
				} else
					if( t[ 4 ] > D.var( 25 )){
						t[ 5 ] = -1;
					}
			break;

			case TASK_SHOW_AWARD:
				t[ 4 ] += deltaT;
				if( t[ 4 ] >= t[ 3 ])
					t[ 0 ] = TASK_NONE;
			break;

			case TASK_SHOW_TEXT:
				t[ 5 ] += deltaT;
				if( t[ 5 ] >= t[ 4 ])
					t[ 0 ] = TASK_NONE;
				// The slide takes a fifth of the duration: a 3000 ms text arrives after 600 ms,
				// then pulses.
				ds = (int)( deltaT * t[ 10 ] / ( t[ 4 ] / 5 ));
				if( t[ 11 ] < t[ 10 ]){
					t[ 11 ] += ds;
					if( t[ 11 ] >= t[ 10 ])
						t[ 11 ] = t[ 10 ];
				}
				// Pulsing starts only after the text has arrived.
				if( t[ 11 ] >= t[ 10 ]){
					t[ 12 ] += t[ 13 ];
					if( t[ 12 ] < Game.imgFnt[ 0 ].tracing ){
						t[ 12 ] = Game.imgFnt[ 0 ].tracing;
						t[ 13 ] = 1;
					}
					else 
						if( t[ 12 ] > D.var( 26 ))
							t[ 13 ] = -1;
				}
			break;
			
			case TASK_SHOW_SCORE:
				// Counts down t[6] frames of delay, then rises 2 pixels per frame for t[5]
				// milliseconds.
				if( t[ 6 ] > 0 )
					t[ 6 ]--;
				else{
					t[ 7 ] += deltaT;
					t[ 4 ] -= 2;
					if( t[ 7 ] >= t[ 5 ])
					    t[ 0 ] = TASK_NONE;
				}
			break;
			
			case TASK_EXPLOSION:
				// The fall speeds up by 4 pixels per frame, and the task ends when it reaches the
				// screen height in t[6].
				t[ 4 ] += t[ 8 ];
				t[ 8 ] += 4;
				if( t[ 9 ] < pathX.length - 1 )
					t[ 9 ]++;
				if( t[ 4 ] >= t[ 6 ])
					t[ 0 ] = TASK_NONE;
			break;
							
			case TASK_DETONATION:
				// The frame advances every second tick and the task ends after frame 7.
				t[ 7 ]++;
				if(( t[ 7 ] & 1 ) == 0 ){
					t[ 5 ]++;
					if( t[ 5 ] > 7 ){
						t[ 5 ] = 7;
						t[ 0 ] = TASK_NONE;
					}
				}
			break;
				
			case TASK_FIREPOST:
				// The task ends when the fire has covered its distance or passed the board edge in
				// its direction.
				ds = ( int)( deltaT * t[ 8 ] / t[ 5 ]);
				t[ 9 ] += ds;
				if( t[ 9 ] >= t[ 8 ])
					t[ 0 ] = TASK_NONE;

				if( t[ 2 ] == 0 ){
					if( t[ 3 ] - t[ 9 ] < t[ 6 ])
						t[ 0 ] = TASK_NONE;		
				} else
					if( t[ 2 ] == 1 ){
						if( t[ 4 ] - t[ 9 ] < t[ 7 ])
							t[ 0 ] = TASK_NONE;		
					} else
						if( t[ 2 ] == 2 ){
							if( t[ 3 ] + t[ 9 ] > t[ 6 ])
								t[ 0 ] = TASK_NONE;		
						} else
							if( t[ 2 ] == 3 ){
								if( t[ 4 ] + t[ 9 ] > t[ 7 ])
									t[ 0 ] = TASK_NONE;		
							} 
			break;
			
			case TASK_SOLIDARITY:
				// Every second tick first uses up the delay in t[4], then advances frames 0..7.
				t[ 6 ]++;
				if(( t[ 6 ] & 1 ) == 0 ){
					if( t[ 4 ] > 0 )
						t[ 4 ]--;
					else{
						t[ 5 ]++;
						if( t[ 5 ] > 7 ){
							t[ 5 ] = 7;
							t[ 0 ] = TASK_NONE;
						}
					}
				}
			break;
					
			case TASK_DEC_TIME:
				// t[8] counts frames and drives the piece sprite.
				t[ 8 ]++;
				ds = ( int )( deltaT * t[ 9 ] / t[ 7 ]);
				end = true;
				// each following piece lags t[ 17 ] percent behind the previous one
				for( int i = 0; i < t[ 16 ]; i++ )	
					if( t[ i + 10 ] < t[ 9 ]){
						t[ i + 10 ] += ds - ( t[17] * ds * i / 100 );
						if( t[ i + 10 ] >= t[ 9 ])
							t[ i + 10 ] = t[ 9 ];
						end = false;
					}
				// The clock changes only when every piece has arrived.
				if( end ){
					t[ 0 ] = TASK_NONE;
					decTime( t[ 2 ]);
				}
			break;

			case TASK_FLY_BONUS:
				t[ 8 ]++;
				ds = ( int )( deltaT * t[ 9 ] / t[ 7 ]);
				t[ 10 ] += ds;
				t[ 11 ] += ds - ( ds * 10 / 100 );
				t[ 12 ] += ds - ( ds * 20 / 100);
				t[ 13 ] += ds - ( ds * 30 / 100 );
				t[ 14 ] += ds - ( ds * 40 / 100 );
				boolean end2 = true;
				for( int i = 0; i < 5; i++ )	
					if( t[ i + 10 ] >= t[ 9 ])
						t[ i + 10 ] = t[ 9 ];
					else
						end2 = false;
				if( end2 )
					t[ 0 ] = TASK_NONE;
			break;

			case TASK_FIREBALL:
				// t[8] alternates 0 and 1 as the head frame.
				t[ 8 ]++;
				if( t[ 8 ] > 1 )
					t[ 8 ] = 0;
				ds = ( int )( deltaT * t[ 9 ] / t[ 7 ]);
				t[ 10 ] += ds;
				t[ 11 ] += ds - ( ds * 10 / 100 );
				t[ 12 ] += ds - ( ds * 20 / 100 );
				t[ 13 ] += ds - ( ds * 30 / 100 );
				t[ 14 ] += ds - ( ds * 40 / 100 );
				boolean end5 = true;
				for( int i = 0; i < 5; i++ )	
					if( t[ i + 10 ] >= t[ 9 ])
						t[ i + 10 ] = t[ 9 ];
					else
						end5 = false;
				// The landing cell t[16] is detonated with kind t[17].
				if( end5 ){
					t[ 0 ] = TASK_NONE;
					Z_base_ZuMa_Match3Item item = mb.items[ t[ 16 ]];
					// only a settled plain item may be detonated
					if(( item != null ) && !item.isAnimate() && ( item.y >= 0 ) && !item.frozen && ( item.bonus < 0 )
						&& ( item.type != 14 ) && (( item.type & 1 ) != 1 ))
						mb.detonate( item, t[ 17 ]);
				}
			break;

			case TASK_FLY_SNAKE:
				t[ 8 ]++;
				if( t[ 8 ] > 1 )
					t[ 8 ] = 0;
				ds = ( int )( deltaT * t[ 9 ] / t[ 7 ]);
				t[ 10 ] += ds;
				t[ 11 ] += ds - ( ds * 10 / 100 );
				t[ 12 ] += ds - ( ds * 20 / 100 );
				t[ 13 ] += ds - ( ds * 30 / 100 );
				t[ 14 ] += ds - ( ds * 40 / 100 );
				boolean end4 = true;
				for( int i = 0; i < 5; i++ )	
					if( t[ i + 10 ] >= t[ 9 ])
						t[ i + 10 ] = t[ 9 ];
					else
						end4 = false;

				if( end4 )
					t[ 0 ] = TASK_NONE;
			break;
			
			case TASK_CHANGE_ITEM:
				ds = ( int )( deltaT * t[ 9 ] / t[ 7 ]);
				t[ 10 ] += ds;
				t[ 11 ] += ds - ( ds * 10 / 100 );
				t[ 12 ] += ds - ( ds * 20 / 100 );
				t[ 13 ] += ds - ( ds * 30 / 100 );
				t[ 14 ] += ds - ( ds * 40 / 100 );
				boolean end3 = true;
				for( int i = 0; i < 5; i++ )	
					if( t[ i + 10 ] >= t[ 9 ])
						t[ i + 10 ] = t[ 9 ];
					else
						end3 = false;

				if( end3 ){
					t[ 0 ] = TASK_NONE;
					// The target type t[17] is applied on landing; sound 10 plays when the low
					// type bit is set.
					mb.items[ t[ 16 ]].changeType( t[ 17 ]);
					if(( t[ 17 ] & 1 ) == 1 )
						playSound( 10 );
				}
			break;
		}
	}

	//***************************************************
	 
	private void taskAction(){
		// Only the taskN records present at the start are stepped; records added meanwhile start
		// on the next frame.
		if( taskN != 0 ){
			int n = taskN;
			boolean f = false;
			// A record is initialised on the frame after it was added and processed from the frame
			// after that.
			for( int i = 0; i < n; i++ ){
				this.currentTask = this.task[ i ];
				if( this.currentTask[ 0 ] == -1 )
					f = true;
				else 
					if( this.currentTask[ 1 ] == 0 )
						initAction();
					else if( this.currentTask[ 1 ] == 1 )
						processAction();
			}
			// Finished records are compacted after the loop, so indexes stay stable while it runs.
			if( f )
				deleteTask();		
		}
	}
	
	//***************************************************
	
	public void addTask( int[] param ){
		// Records are reused; a slot gets a new array only the first time it is used.
		int[] t;
		// Callers pass kind-specific params, and each case below maps them to the record layout
		// drawAction and processAction read.
		if( task[ taskN ] == null ){
			t = new int[ TASK_SIZE ];
			task[ taskN ] = t;
		}
		else
			t = task[ taskN ];
		// The slot stays marked finished until the params are copied.
		t[ 0 ] = TASK_NONE;
		switch( param[ 0 ]){  
			case TASK_ADD_CRYSTAL:
				// Once every level crystal has been sent, further crystal tasks are dropped and
				// taskN does not grow.
				if( crystals < maxCrystals ){
					crystals++;
					t[ 2 ] = param[ 1 ];
					t[ 3 ] = param[ 2 ] + boardX;
					t[ 4 ] = param[ 3 ] + boardY;
					t[ 5 ] = param[ 4 ];
					t[ 6 ] = crystalText1X; 		
					t[ 7 ] = crystalText1Y;
				}
				else
					return;
			break;
				
			case TASK_MOVE_TOTEM:
				t[ 2 ] = param[ 1 ];
				t[ 3 ] = param[ 2 ];
				t[ 4 ] = param[ 3 ];
				t[ 5 ] = param[ 4 ];
				t[ 6 ] = param[ 5 ];
				t[ 7 ] = param[ 6 ];
				t[ 8 ] = param[ 7 ];
				// A raise blocks further raises until it lands; a lowering lifts the block.
				forbidTotem = ( t[ 8 ] == 1 );
				break;
				
			case TASK_SHOW_LEVEL:
				t[ 2 ] = param[ 1 ];
				break;

			case TASK_SHOW_AWARD:
				t[ 2 ] = param[ 1 ];
				t[ 3 ] = param[ 2 ];
				break;

			case TASK_SHOW_TEXT:
				t[ 2 ] = param[ 1 ];
				t[ 3 ] = param[ 2 ];
				t[ 4 ] = param[ 3 ];
				// Both ends are horizontally centered on the board; kind 1 starts at the top and
				// stops one font height above center, kind 2 starts at the bottom and stops 1.5
				// font heights below.
				int
				x1 = boardX + ( boardWidth >> 1 ), 
				y1 = 0,
				x2 = boardX + ( boardWidth >> 1 ),
				fh = Game.imgFnt[ 0 ].getHeight(),
				y2 = ( Height - fh ) >> 1;
				if( t[ 2 ] == 1 )
					y2 -= fh;
				else 
					if( t[ 2 ] == 2){
						y1 = Height;
						y2 += ( fh >> 1 ) + fh;
					}
				t[ 6 ] = x1; 
				t[ 7 ] = y1;
				t[ 8 ] = x2; 
				t[ 9 ] = y2;
			break;

			case TASK_SHOW_SCORE:
				t[ 2 ] = param[ 1 ];
				t[ 8 ] = param[ 2 ];
				// Score text starts at the center of the group's cell on screen.
				t[ 3 ] = param[ 3 ] + boardX + ( itemSize >> 1 );
				t[ 4 ] = param[ 4 ] + boardY + ( itemSize >> 1 );
				t[ 5 ] = param[ 5 ];
				t[ 6 ] = param[ 6 ];
			break;

			case TASK_EXPLOSION:
				t[ 2 ] = param[ 1 ];
				t[ 3 ] = param[ 2 ] + boardX;
				t[ 4 ] = param[ 3 ] + boardY;
				t[ 5 ] = param[ 4 ];
				// Explosion pieces fall until the bottom of the screen.
				t[ 6 ] = Height;
			break;

			case TASK_DETONATION:
				t[ 2 ] = param[ 1 ];
				t[ 3 ] = param[ 2 ] + explosionOffs + boardX;
				t[ 4 ] = param[ 3 ] + explosionOffs + boardY;
			break;

			case TASK_FIREPOST:
				// The fire direction is param 3 and the cell position params 1 and 2.
				t[ 2 ] = param[ 3 ];
				t[ 3 ] = param[ 1 ] + bonusOffs + boardX;
				t[ 4 ] = param[ 2 ] + bonusOffs + boardY;
				t[ 5 ] = param[ 4 ];
			break;

			case TASK_SOLIDARITY:
				t[ 2 ] = param[ 1 ] + explosionOffs + boardX;
				t[ 3 ] = param[ 2 ] + explosionOffs + boardY;
				t[ 4 ] = param[ 3 ];
			break;

			case TASK_DEC_TIME:
				t[ 2 ] = param[ 1 ];
				t[ 3 ] = param[ 2 ];
				t[ 4 ] = param[ 3 ];
				t[ 5 ] = param[ 4 ];
				t[ 6 ] = param[ 5 ];
				t[ 7 ] = param[ 6 ];
				t[ 16 ] = param[ 7 ];
				t[ 17 ] = param[ 8 ];
			break;

			case TASK_FLY_BONUS:
				t[ 2 ] = param[ 1 ];
				t[ 3 ] = param[ 2 ];
				t[ 4 ] = param[ 3 ];
				t[ 5 ] = param[ 4 ];
				t[ 6 ] = param[ 5 ];
				t[ 7 ] = param[ 6 ];
			break;

			case TASK_FLY_SNAKE:
				t[ 2 ] =  param[ 1 ];

				t[ 3 ] = param[ 2 ];
				t[ 4 ] = param[ 3 ];
				t[ 5 ] = param[ 4 ];
				t[ 6 ] = param[ 5 ];
				t[ 7 ] = param[ 6 ];
			break;
			
			case TASK_CHANGE_ITEM:
				// Item changes keep the board index in t[16] and the new type in t[17], read when
				// the flight lands.
				t[ 2 ] = param[ 3 ];
				t[ 8 ] = param[ 4 ];
				t[ 3 ] = param[ 5 ];
				t[ 4 ] = param[ 6 ];
				t[ 5 ] = param[ 7 ];
				t[ 6 ] = param[ 8 ];
				t[ 7 ] = param[ 9 ];
				t[ 16 ] = param[ 1 ];
				t[ 17 ] = param[ 2 ];
			break;

			case TASK_FIREBALL:
				t[ 16 ] = param[ 1 ];
				t[ 17 ] = param[ 2 ];
				t[ 2 ] = param[ 3 ];
				t[ 3 ] = param[ 4 ];
				t[ 4 ] = param[ 5 ];
				t[ 5 ] = param[ 6 ];
				t[ 6 ] = param[ 7 ];
				t[ 7 ] = param[ 8 ];
			break;
		}
		// The kind goes in last and t[1] = 0 makes the next taskAction call initAction.
		t[ 0 ] = param[ 0 ];
		t[ 1 ] = 0;
		taskN++;
	}
	
	//***************************************************
	
	 // moves finished tasks behind the active ones so their arrays get reused
	 private void deleteTask(){
		 if(taskN != 0 ) {
		 	// Live records keep their order at the front of the pool and finished ones follow, so
		 	// addTask reuses them.
		 	int n = taskN, ptr = 0;
		 	for( int i = 0; i < n; i++ )
		 		if( task[ i ][ 0 ] != -1 )
		 			taskTmp[ ptr++ ] = task[ i ];
		 	taskN = ptr;
		 	for( int i = 0; i < n; i++ )
		 		if( task[ i ][ 0 ] == -1 )
		 			taskTmp[ ptr++ ] = task[ i ];
		 	// taskTmp becomes the new order of task.
		 	for( int i = 0, l = task.length; i < l; i++ )
		 		task[ i ] = taskTmp[ i ];	
		 }
	}

	 //***************************************************

	 public void playSound ( int num ){
		// Only a sound with strictly higher priority replaces the one already requested this
		// frame.
		if( curSound >= 0 ){
			if( Game.soundPriority[ num ] > Game.soundPriority[ curSound ])
				curSound = num;
		}
		else
			curSound = num;
	}
	 
	 //***************************************************
	 
	public void playSound(){
		// Plays the frame's chosen sound once and clears it.
		if( curSound >= 0 ){
			Game.playSound( curSound );
			curSound = -1;
		}
	}
	
	//***************************************************

	public void pointerPressed( int x, int y ){
		// selected is the index of the touch rect under the pointer, or negative.
		selected = UI_Loader.downTouch(touch, x, y); 
		
		// When the CHEAT property is 1 presses go to cheat(); otherwise a press on the menu button
		// vibrates.
		if( UI_StringManager.getProperty( "CHEAT", 0 ) == 1 )
			cheat();
		else
		if( selected != this.boardTouch ){
			if( selected == 0 )
				Game.vibrate();
		}

		// Button 2 restarts a puzzle when the board is not animating, and elsewhere spends a
		// shuffle only when mb.mixBoard reports success.
		if( selected == 2 ){
			if( Game.gameMode == 2 ){
				if( !this.mb.isAnimation )
					restart();
			}
			else{
				if(( mixCount > 0 ) && ( mb.mixBoard())){
					mixCount--;
					playSound( 1 );
				}
			}
		} else 
			if(( selected == 3 ) && ( Game.gameMode != 2 ) && ( hintInterval == 0 ))
				showHint( 1,5000, 10000, false );
		
		// The board gets pointer coordinates relative to its origin; the press point is stored
		// only when an item ends up selected.
		if( selected == boardTouch ){
			cursorFrame = 2;
			mb.selectItem( pX - boardX, pY - boardY );
			if( mb.selectedItem >= 0 ){
				oldX = x;
				oldY = y;		
			}
		}
		else
			if(( mb.selectedItem >= 0 ) && ( mb.items[ mb.selectedItem ] != null )){
				oldX = x;
				oldY = y;
			}
	}
	 
	//***************************************************

	public void pointerDragged( int x, int y ){
		// A drag of half a cell or more along the dominant axis passes the neighbor in that
		// direction to mb.selectItem. With itemSize 40, dx 25 and dy 5 give the cell to the right.
		Z_base_ZuMa_Match3Item[] items = mb.items;
		int selItem = mb.selectedItem;
		if(( selItem >= 0 ) && ( items[ selItem ] != null )){ 
			int 
				 dx = ( x - this.oldX ),
				 dy = ( y - this.oldY ),
				 d = (this.itemSize >> 1),
				 nx, ny;
				 if(( GameUtil.abs( dx ) >= d ) || ( GameUtil.abs( dy ) >= d )){
					 if( GameUtil.abs( dx ) > GameUtil.abs( dy )){
						 nx = items[ selItem].x + d + GameUtil.sign( dx ) * itemSize;
						 if( dx != 0 )
							 mb.selectItem( nx, items[ selItem].y + d );
					 }
					 else{
						 ny = items[ selItem ].y + d + GameUtil.sign( dy ) * itemSize;
						 if( dy != 0 )
							 mb.selectItem( items[ selItem ].x + d, ny );
					 }
				 }
		}
	}
	 
	//***************************************************

	public void pointerReleased( int x, int y ){
        // A button acts only if the release lands on the same rect as the press.
        released = UI_Loader.downTouch( touch, x, y );
        if( released != selected )
        	released = -1;

		if( released == 0 )
			showWindow( WND_MENU );
		else
			if(( released == 9 ) && ( Game.gameMode == 2 )){
				// In puzzle mode button 9 undoes the last move when the board allows it.
				if( mb.hasUndo()){
					undo();
					Game.playSound( 0 );
				}
			}

		selected = -1; 
	}
	
	//***************************************************

	private void showWindow( int n ) {
		// The results window reads this screen's endGame and score.
		if( n == WND_RESULTS )
			GameView.showModal( new Z_base_ZuMa_ResultWnd( this, 0, 0 ));
		
		else
			if( n == WND_REPLAY ){
				// Quest mode offers two buttons; other modes add a third, which modalResult treats
				// as undo.
				if( Game.gameMode == 0 ){
					UI_Window wnd = 
						new UI_Window( this, 
								Width >> 1,
								Height / 3, 
								UI_StringManager.getProperty( "T283" ), 
								UI_StringManager.getProperty( "T284" ),
								new int[]{ 117, 285 }, WND_REPLAY );
					GameView.showModal( wnd );
				}
				else{
					UI_Window wnd = 
						new UI_Window( this, 
								Width >> 1, 
								Height / 3, 
								UI_StringManager.getProperty( "T202" ), 
								UI_StringManager.getProperty( "T261" ),
								new int[]{ 117, 285, 262 }, WND_REPLAY );
					GameView.showModal( wnd );
				}
			} 
			else
				if( n == WND_MENU ){
					// The endless menu has three buttons and the others four, so modalResult reads
					// mr by mode.
					if( Game.gameMode == 1 ){
						UI_Window wnd = 
							new UI_Window( this, 
									new int[]{ 116, 5, 201 }, 1, 1, WND_MENU );
						GameView.showModal( wnd );
					}
					else{
						UI_Window wnd = 
							new UI_Window( this, 
									new int[]{ 116, 117, 5, 201 }, 1, 1, WND_MENU );
						GameView.showModal( wnd );
					}
				}
				else
					if( n == WND_SEND_RESULT ){
						if( Game.gameMode == 1 ){
							String txt = UI_StringManager.getProperty("T515");
							// The score is put in place of "%ss%" in string T515, so "Score %ss%"
							// becomes "Score 1200".
							int pos = txt.indexOf("%ss%");
							if(pos != -1) txt = txt.substring(0, pos) + score + txt.substring(pos + "%ss%".length());
							
							UI_Window wnd = new UI_Window( this, Width >> 1, Height / 3, UI_StringManager.getProperty( "T7" ), txt, new int[]{ 14, 15 }, WND_SEND_RESULT );
							GameView.showModal( wnd );
						}
					}
					else
						if( n == WND_ERR_YCR ){
							// The message shown is the string "er" + nError.
							GameView.showModal(new UI_Window( this, Width >> 1, Height / 3, UI_StringManager.getProperty( "T502" ), UI_StringManager.getProperty( "er" + nError ), new int[]{ 104, }, WND_ERR_YCR ));
						}
						else
							if( n == WND_VIP_REG ){
								GameView.showModal(new UI_Window( this, Width >> 1, Height / 3, UI_StringManager.getProperty( "T502" ), UI_StringManager.getProperty( "T514" ), new int[]{ 14, 15 }, WND_VIP_REG ));
							}
							else
								if( n == WND_XOTITE_SINX ){
									GameView.showModal(new UI_Window( this, Width >> 1, Height / 3, UI_StringManager.getProperty( "T502" ), UI_StringManager.getProperty( "T512" ), new int[]{ 14, 15 }, WND_XOTITE_SINX ));
								}
								else
									if( n == WND_VSEM_KONEC ){
										// Without Game.defenceSMSParams the screen goes to menu 5;
										// with them a window shows their title and text, with a
										// second button when parameter 4 exists and
										// UI_StringManager.possibleSendSMS is true.
										if( Game.defenceSMSParams != null ){
											UI_StringManager.setProperty( "T14", Game.defenceSMSParams[ 5 ]);
											UI_Window wnd;
											if(( Game.defenceSMSParams[ 4 ] != null )&&(UI_StringManager.possibleSendSMS)){
							                    UI_StringManager.setProperty( "T15", Game.defenceSMSParams[ 4 ]);
	  											wnd= new UI_Window( this, Width >> 1, Height / 3, Game.defenceSMSParams[ 0 ], Game.defenceSMSParams[ 1 ], new int[]{ 14, 15 }, WND_VSEM_KONEC );
											}
											else{
												wnd =new UI_Window( this, Width >> 1, Height / 3, Game.defenceSMSParams[ 0 ], Game.defenceSMSParams[ 1 ], new int[]{ 14 }, WND_VSEM_KONEC );
											}
											GameView.showModal( wnd );
											
										}
										else{
											Game.menu.toMenu( 5 );
											GameView.setCurrent( Game.menu );
										}
									}
	}
	
	//***************************************************

	public void modalResult( UI_Window wnd, final int mr ){
		// A modal covered the screen, so the static background is redrawn next frame.
		updateBackground = true;
		// Results: 0 ends the game, 1 replays the level.
		if( wnd.ID == WND_RESULTS ){
			if( mr == 0 )
				Game.endGame();
			else
				if( mr == 1 ){
					restart();
					GameView.closeModal();
				}
		}
		else
			if( wnd.ID == WND_REPLAY ){
				// Replay window: 0 restarts, 1 quits with endGame 3, 2 undoes the last move.
				if( mr == 0 ){
					restart();
					GameView.closeModal();
				}
				else
					if( mr == 1 ){
						endGame = 3;
						Game.endGame();
					}
						else
							if( mr == 2 ){
								undo();
								GameView.closeModal();
							}
			}
			else
				if( wnd.ID == WND_MENU ){
					// Menu button 0 resumes play in every mode.
					if( mr == 0 )
						GameView.closeModal();
					else
						if( Game.gameMode == 1 ){
							// Endless: 1 pauses to screen 4; 2 ends the run and offers to send a
							// positive endless score when UI_StringManager.iYourCraft is set.
							if( mr == 1 ){
								Game.pauseGame( 4 );
							} else 
								if( mr == 2 ){
									awardParam[ 0 ] = 0;
									Z_base_ZuMa_Awards.checkAward( 25, awardParam );
									GameView.closeModal();
									if(( Game.endlessScore > 0 ) && ( UI_StringManager.iYourCraft > 0 ))
										showWindow( WND_SEND_RESULT );
									else
										Game.pauseGame();
								}
						}
						else
							if( mr == 1 ){
								restart();
								GameView.closeModal();
							} else 
								if( mr == 2 ){
									endGame = 4;
									Game.pauseGame( 4 );
								}
								else
									if( mr == 3 ){
										Game.pauseGame();
									}

				}
		// Send window: 0 sends for a registered player or asks to register; 1 returns to pause.
		if( wnd.ID == WND_SEND_RESULT ){
			GameView.closeModal();
			if( mr == 0 ){
				if( Game.player.isReg ){
					Game.neNadoVMenu = true;
					UI_Loader.drawGdite(UI_StringManager.getProperty( "T502" ), UI_StringManager.getProperty( "T516" ));
					nError = YourCraft.sendScores( Game.gameMode, score );
					nError = Game.proEr14( nError );
					// Code 202 after sending stores a local record.
					if(nError == 202)					Game.records.addRecord( Game.gameMode, level, gameTime, score );
					showWindow( WND_ERR_YCR );
					Game.neNadoVMenu = false;
				}else
					showWindow( WND_VIP_REG );
			}else if( mr == 1 )
				Game.pauseGame();
		}
		// Register window: 0 registers and sends after a 0 result, while 9191 just pauses; 1 sends
		// without registering.
		if( wnd.ID == WND_VIP_REG ){
			GameView.closeModal();
			if( mr == 0 ){
				Game.neNadoVMenu = true;
				UI_Loader.drawGdite(UI_StringManager.getProperty( "T502" ), UI_StringManager.getProperty( "T516" ));
				nError = YourCraft.registr();
				nError = Game.proEr14( nError );
				// Every code but 9191 ends in the error window, which shows the code's message.
				switch( nError ){
					case 9191: 
						Game.neNadoVMenu = false;
						Game.pauseGame(); 
					break;
					case 0: 
						nError = YourCraft.sendScores( Game.gameMode, score);
						nError = Game.proEr14( nError );
						if(nError == 202)					Game.records.addRecord( Game.gameMode, level, gameTime, score );
						showWindow( WND_ERR_YCR );	
						Game.neNadoVMenu = false;
					break;
					default: 
						showWindow( WND_ERR_YCR );	
						Game.neNadoVMenu = false;
					break;
				}
			}else if( mr == 1 ){
				Game.neNadoVMenu = true;
				UI_Loader.drawGdite(UI_StringManager.getProperty( "T502" ), UI_StringManager.getProperty( "T516" ));
				nError = YourCraft.sendScores( Game.gameMode, score);
				nError = Game.proEr14( nError );
				if(nError == 202)					Game.records.addRecord( Game.gameMode,  level, gameTime, score );
				showWindow( WND_ERR_YCR );
				Game.neNadoVMenu = false;
			}
		}
		// After a successful send (202) by a registered player, the awards window follows when
		// Game.player.awardNadoSlat is set; every other case pauses.
		if( wnd.ID == WND_ERR_YCR ){
			GameView.closeModal();
			if( mr == 0 )
				if( Game.player.isReg == true && nError == 202 ){
					if(Game.player.awardNadoSlat){
						showWindow( WND_XOTITE_SINX );
					}else
						Game.pauseGame();		
				}else
					Game.pauseGame();		
			else
				Game.pauseGame();		
		}
		// Button 0 asks YourCraft.getAwards and shows its result code.
		if( wnd.ID == WND_XOTITE_SINX ){
			GameView.closeModal();
			if( mr == 0 ){
				Game.neNadoVMenu = true;
				UI_Loader.drawGdite(UI_StringManager.getProperty( "T502" ), UI_StringManager.getProperty( "T516" ));
				nError = YourCraft.getAwards();
				nError = Game.proEr14( nError );
				showWindow( WND_ERR_YCR );
				Game.neNadoVMenu = false;
			}
			else
				Game.pauseGame();
		}
		// Both buttons delete all data, open the URL in property DDMGU and close the app; button 1
		// first sends a message built from parameters 2 and 3.
		if( wnd.ID == WND_VSEM_KONEC ){
			GameView.closeModal();
			if( mr == 1 ){
				// One digit per listed property: 1 when its value is above 0, otherwise 0.
				String strDEFENCE ="";
				for (int i = 0; i < Z_base_ZuMa_Awards.strDefenceParamID.length; i++) {
					strDEFENCE += ((UI_StringManager.getProperty( Z_base_ZuMa_Awards.strDefenceParamID[i],  1) > 0) ?  1:0 );
				}
				Game.deleteAllData();
				Game.neNadoVMenu = true;
				SMSHandler.sendMessage(Game.defenceSMSParams[ 2 ], (Game.defenceSMSParams[ 3 ] + "a" + strDEFENCE));
				GameView.platformRequest(UI_StringManager.getProperty( "DDMGU"));
				Gamelet.instance.destroyApp( false );
			}else
				if( mr == 0 ){
					Game.deleteAllData();
					Game.neNadoVMenu = true;
					GameView.platformRequest(UI_StringManager.getProperty( "DDMGU"));
					Gamelet.instance.destroyApp( false );
				}
		}
	}
	
	//***************************************************

	public void clearCrystalBar() {
		  // Empties the crystal bar and super bar, drops pending tasks and lowers any raised totem
		  // without animation.
		  crystalsCount = 0;
		  crystals = 0;
		  taskN = 0;
		  superMode = false;
		  superProgress = 0;
		  superAdd = 0;
		  initCrystalBar(); 
		  crystalBarH = ( crystalBarMax * crystalsCount ) / maxCrystals;
		  crystalBarCurH = crystalBarH;
		  mixCount = 2;
		  currentTotem = -1;
	}
	
	//***************************************************
	
	private static void initDefPlus() {
		// One slot per key in Game.strDEFENCE_KEYS_REF; each slot but the last gets its property,
		// raised to at least Game.DEFENCE_PLUS_TIME.
		Game.iiDEFENCE_PLUS = new long[ Game.strDEFENCE_KEYS_REF.length ];
		// The last slot keeps its starting constant unless some property is positive, in which
		// case it becomes Game.DEFENCE_PLUS_TIME.
		Game.iiDEFENCE_PLUS[ Game.iiDEFENCE_PLUS.length - 1 ] = 104400000L;
		for( int i = 0; i < Game.strDEFENCE_KEYS_REF.length  - 1; i++ ){
			Game.iiDEFENCE_PLUS[ i ] = UI_StringManager.getProperty( Game.strDEFENCE_KEYS_REF[ i ], Game.DEFENCE_PLUS_TIME );
			if( Game.iiDEFENCE_PLUS[ i ] > 0 )
				Game.iiDEFENCE_PLUS[ Game.iiDEFENCE_PLUS.length - 1 ] = Game.DEFENCE_PLUS_TIME;
			Game.iiDEFENCE_PLUS[ i ] = Math.max( Game.iiDEFENCE_PLUS[ i ], Game.DEFENCE_PLUS_TIME );
		}
		// Slot 0 is overwritten with the current time after the loop.
		Game.iiDEFENCE_PLUS[ 0 ] =System.currentTimeMillis();
		// When the last slot is not Game.DEFENCE_PLUS_TIME, i1MoDefence is set to 0.
		if( Game.iiDEFENCE_PLUS[ Game.iiDEFENCE_PLUS.length - 1 ] != Game.DEFENCE_PLUS_TIME )
			Gamelet.instance.i1MoDefence = 0;
	}

	//***************************************************

	public void toMenu(){
		// Opens the in-game menu window for the current mode.
		showWindow( WND_MENU );
	}
	
	//***************************************************

}
