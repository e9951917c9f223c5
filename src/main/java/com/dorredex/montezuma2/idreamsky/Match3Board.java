/*
 * Runs an 8x8 match-three board whose pieces are animated Match3Item objects kept in a 64-slot
 * array and located by pixel position rather than by cell. Each frame next() advances and sorts
 * the items, rebuilds a row/column grid of item indexes when a check is due, asks Match3Solution
 * for matches, shakes matched items and kills them once their animation ends, then refills short
 * columns and searches for remaining moves. User taps go through selectItem, which tests a swap
 * with needChange before moving the two items; bonus items fire their effects from killItem
 * through useBonus. The grid is also packed into bytes by saveBoard, which in puzzle mode keeps up
 * to 16 snapshots for undo, and is unpacked again by undo, fillBoard and addItems(int[][],
 * boolean).
 */
package com.dorredex.montezuma2.idreamsky;

public class Match3Board {

	/**
	 * The local bs = 8 and the literal 64 used throughout the methods do not refer to these
	 * constants, so changing these alone does not resize the board.
	 */
	public static final int		BOARD_SIZE = 8;
	public static final int		BOARD_LENGTH = 64;

	/**
	 * Pixel size of one cell; methods turn an item's x or y into a column or row by dividing by
	 * it, so items are expected to rest on multiples of it.
	 */
	public static int			itemSize;			// item size (to screen)

	/**
	 * processDelay is reset to these whenever any item moves or shakes; idle items advance again
	 * only after next() has counted it down to 0.
	 */
	public static int			processDelayMax = 300;
	public static int			processDelayMin = 300;
	
	/**
	 * One slot per item, null meaning free; board, sort and toKill all store indexes into this
	 * array.
	 */
	public Match3Item[]			items = new Match3Item[BOARD_LENGTH];
	
	/**
	 * Puzzle-mode snapshots of the packed board; bonusUndo, movesUndo and scoresUndo hold the
	 * matching bonus levels, move counts and scores at the same index.
	 */
	public byte[][]				boardUndo = new byte[16][BOARD_LENGTH];
	/**
	 * Bonus level per cell from a loaded state, indexed [row][col]; -1 means the town's level for
	 * that bonus is used.
	 */
	public byte[][]				bonusForce = new byte[8][8];
	public byte[][]				bonusUndo = new byte[16][BOARD_LENGTH];

	/**
	 * Alias of boardUndo[undoPos], so writing it fills the current snapshot. Per cell: the low
	 * nibble is the color, 0x0f an empty cell; 0x10 marks a bonus whose index is stored from bit 5
	 * up; without 0x10, 0x20 marks a crystal and 0x40 a frozen item. Example: a frozen crystal of
	 * color 3 is 0x63, bonus 2 on color 3 is 0x53.
	 */
	public byte[]				boardState;
	public byte[]				bonusState;
	public int[]				movesUndo = new int[16];
	public int[]				scoresUndo = new int[16];
	/**
	 * Index of the current snapshot; starts at -1 in puzzle mode so the first saveBoard writes
	 * slot 0, and stays 0 elsewhere because only puzzle mode advances it.
	 */
	public int					undoPos;			// position for undo
	public int					maxItems;
	
	/**
	 * Besides repaint, a set flag lets next() run a move search once the board has been still.
	 */
	public boolean				isChange;			// is board changed, need repaint
	public int					boardX;				// board position
	public int					boardY;
	
	private Match3				parent;

	private int[]				sort = new int[BOARD_LENGTH];
	private int[]				toKill = new int[BOARD_LENGTH];
	
	// work variables
	private int[]				levelParams;
	private int[]				capsOption;
	
	public boolean				steelShield = false;
	
	/**
	 * Normally board[row][col] holds an item index or -1, rebuilt by buildBoard; fillBoard,
	 * mixBoard and undo temporarily store packed cell codes in it instead.
	 */
	public int[][]				board = new int[BOARD_SIZE][BOARD_SIZE];
	/**
	 * Movability grid for the move search: 0 for a free item, -1 for frozen, empty or animating
	 * cells.
	 */
	public int[][]				mask = new int[BOARD_SIZE][BOARD_SIZE];
	
	/**
	 * Scratch grid for Match3Solution; after calc a positive value marks a matched cell and equals
	 * its group index plus one.
	 */
	private int[][]				calcTmp = new int[BOARD_SIZE][BOARD_SIZE];
	/**
	 * Shared scratch list: new item types in addItems(), same-colored item indexes in useBonus,
	 * and the output slot of addBonus in calcBoard.
	 */
	private int[]				tmpItems = new int[BOARD_LENGTH];
	
	/**
	 * Filled by match3.getMove; moves[0][0] < 0 means no move exists.
	 */
	public int[][]				moves = new int[BOARD_LENGTH][4];
	/**
	 * Match groups use the low indexes, bonus kills use 40 plus the bonus index and detonations
	 * 40; all 50 rows are reset at the start of every next().
	 */
	public int[][]				group = new int[50][8];			// 0: type, 1: items, 2: crystals, 3: bonus param, 4: bonuses, 5: unfrozen, 6-7: position
	/**
	 * Screen rectangle per sorted position, so touch[i] belongs to items[sort[i]]; rebuilt in
	 * processItems each frame.
	 */
	private int[][]				touch = new int[BOARD_LENGTH][4];

	private int[]				awardParam = new int[10];

	private boolean				isShake;
	private boolean				isMove;

	public boolean				isUserSelect;		// move made by the user
	public int					selectedItem;		// index of selected item
	private int					selectedRow;
	private int					selectedCol;
	/**
	 * Totem chosen by needChange for the pending swap, -1 for none; calcBoard consumes it once a
	 * matched cell of that totem's color is found.
	 */
	private int					selectedForTotem = -1;
	
	private int					sortCount;			// sorted total items
	private int					processDelay;		// delay before idle items animate
	
	public boolean				isAnimation;		// board is animated
	private boolean				isClear;			// need clear board
	private boolean				needAdd;			// need adding new items
	private boolean				needCheck;
	private boolean				forceCheck;
	private boolean				needSave;
	
	/**
	 * Number of items animated in the previous frame; a drop means some animation ended and
	 * schedules a delayed check.
	 */
	private int					oldAnim;			// old value of anim
	private int					stopTime;
	private final int			stopTimeMax = 500;	// max OFF of animation time before we not force OFF it
	private int					checkTime;
	private final int			checkTimeMax = 100;	// max ON of needCheck time before we not clear it
	
	private Match3Solution		match3;
	
	public int					level;
	
	/**
	 * These four are derived per level in initLevelParams; the probabilities are compared with
	 * GameUtil.getRandom(20000) in addItems().
	 */
	public int					maxSteel;			// max steel on current level
	public int					steelProbability;	// probability of steel when adding
	public int					maxFrozen;
	public int					frozenProbability;

	/**
	 * Maps item color (type >> 1) to a totem slot; color 7, the steel type 0x0e, maps to -1 and
	 * has no totem.
	 */
	private int[]				item2Totem = new int[]{4, 5, 1, 0, 2, 3, 6, -1};
	private int[]				enabledTotem = new int[]{0, 1, 2, 3, 4, 5, 6};
	
	// offsets for TNT explosions
	private int[][][]			tnt = new int[][][]{
		{new int[]{0, 0}, new int[]{-1, 0}, new int[]{1, 0}, new int[]{0,-1}, new int[]{0, 1}},
		{new int[]{0, 0}, new int[]{-1, 0}, new int[]{1, 0}, new int[]{0,-1}, new int[]{0, 1},
			new int[]{-1,-1}, new int[]{1,-1}, new int[]{-1, 1}, new int[]{1, 1}},
			{new int[]{0, 0}, new int[]{-1, 0}, new int[]{1, 0}, new int[]{0,-1}, new int[]{0, 1},
				new int[]{-1,-1}, new int[]{1,-1}, new int[]{-1, 1}, new int[]{1, 1}, new int[]{-2, 0}, new int[]{2, 0}},
			{new int[]{0, 0}, new int[]{-1, 0}, new int[]{1, 0}, new int[]{0,-1}, new int[]{0, 1},
				new int[]{-1,-1}, new int[]{1,-1}, new int[]{-1, 1}, new int[]{1, 1}, new int[]{-2, 0}, new int[]{2, 0},
				new int[]{-2,-1}, new int[]{-2, 1}, new int[]{2,-1}, new int[]{2, 1},
				new int[]{-1,-2}, new int[]{0,-2}, new int[]{1,-2}, new int[]{-1, 2}, new int[]{0, 2}, new int[]{1, 2}}
	};

	/**
	 * Copies the 64-byte packed state (every cell empty when null) and the per-cell bonus levels
	 * (every entry -1 when null); no items are created here.
	 */
	public Match3Board(Match3 parent, int level, byte[] state, byte[] bonus, boolean calcItems) {

		this.parent = parent;
		this.level = level;

		match3 = new Match3Solution(BOARD_SIZE);

		selectedItem = -1;
		
		if (Game.gameMode == Game.GM_PUZZLE) undoPos = -1;
			else undoPos = 0;
		
		// Points the live state at slot 0 in every mode, even while the puzzle undoPos is still
		// -1.
		boardState = boardUndo[0];
		bonusState = bonusUndo[0];
		
		initLevelParams(level);
		
		int s = boardState.length;
		
		if (state != null) {
			for (int i = 0; i < s; i++) boardState[i] = state[i];
		} else {
			for (int i = 0; i < s; i++) boardState[i] = 0x0f;
		}
		
		int bs = 8;
		if (bonus == null)
			for (int i = 0; i < bs; i++)
				for (int j = 0; j < bs; j++)
					bonusForce[i][j] = -1;
		else
			for (int i = 0; i < s; i++)
				bonusForce[i >> 3][i & 7] = bonus[i];
		
		// calculate max items num
		if (Game.gameMode == Game.GM_PUZZLE) {
			// Counts the non-empty cells of the loaded state.
			if (calcItems) maxItems = getItemsLast();
		}

		isChange = true;
	}
	
	public void initLevelParams(int level) {
		
		// levelParams is the Levels.levels row itself, so the writes below change it for later
		// boards too; entry 2 set to 0 enables steel and entry 3 set to 0 enables frozen items in
		// addItems().
		levelParams = Levels.levels[level];
		// Options come in blocks of 40 levels; the counts and probabilities below grow linearly
		// with the level's position inside its block.
		capsOption = Levels.capsOptions[level / 40];
		
		// Frozen items turn on from the level in option 13, with level 4 kept off.
		if (level >= capsOption[13]) levelParams[3] = 0;
		if (level == 4) levelParams[3] = 1;
		
		int koef = GameUtil.fixMul(capsOption[15], capsOption[16]);
		// The shift drops 16 fraction bits, so base and slope carry 16 fractional bits. Example:
		// base 0x10000 and koef 0x8000 at level 44 (position 4) give (65536 + 131072) >> 16 = 3.
		maxFrozen = (capsOption[14] + ((level % 40) * koef)) >> 16;
		koef = GameUtil.fixMul(capsOption[11], capsOption[12]);
		// Not shifted: the probability stays on the scale of getRandom(20000).
		frozenProbability = capsOption[10] + ((level % 40) * koef);
		
		// Same pattern for steel, turned on from the level in option 5, with level 12 kept off.
		if (level >= capsOption[5]) levelParams[2] = 0;
		if (level == 12) levelParams[2] = 1;

		koef = GameUtil.fixMul(capsOption[7], capsOption[8]);
		maxSteel = (capsOption[6] + ((level % 40) * koef)) >> 16;
		koef = GameUtil.fixMul(capsOption[3], capsOption[4]);
		steelProbability = capsOption[2] + ((level % 40) * koef);
	}

	/**
	 * Counts occupied cells of the current packed state, not of the live items.
	 */
	public int getItemsLast() {
		
		int n = 0;
		int s = boardState.length;
		
		for (int i = 0; i < s; i++) if ((boardState[i] & 0x0f) != 0x0f) n++;
		
		return n;
	}

	/**
	 * Packs the live items into the current state slot; in puzzle mode it first opens a new slot,
	 * so undoPos addresses the newest snapshot.
	 */
	private void saveBoard() {
		
		// Needed so board holds indexes of settled items; animating items are left out and saved
		// as empty cells.
		buildBoard();
		int[][] brd = board;
		
		int bs = 8;
		int n = 0;

		if (Game.gameMode == Game.GM_PUZZLE) {
			int ul = boardUndo.length;
			// With all 16 slots used, every snapshot shifts down one place, dropping the oldest,
			// and slot 15 is reused.
			if (undoPos < ul - 1) undoPos++;
			else {
				for (int i = 1; i < ul; i++) {
					movesUndo[i - 1] = movesUndo[i];
					scoresUndo[i - 1] = scoresUndo[i];
					for (int j = 0; j < BOARD_LENGTH; j++) {
						boardUndo[i - 1][j] = boardUndo[i][j];
						bonusUndo[i - 1][j] = bonusUndo[i][j];
					}
				}
			}
			boardState = boardUndo[undoPos];
			bonusState = bonusUndo[undoPos];
			
			// Stores the move count and score that go with this snapshot, restored by undo.
			movesUndo[undoPos] = parent.moves;
			scoresUndo[undoPos] = parent.score;
		}

		for (int i = 0; i < bs; i++) {
			for (int j = 0; j < bs; j++) {
				
				int item = 0x0f;
				int bonusLevel = -1;
				
				if (brd[i][j] >= 0) {
					Match3Item m3i = items[brd[i][j]];
					
					// Color without the crystal bit; the bonus branch stores the bonus index and
					// level, the other branch the crystal and frozen flags.
					item = (m3i.type >> 1);
					int bonus = m3i.bonus;
					if (bonus < 0) {
						if ((m3i.type & 1) == 1) item |= 0x20;		// bomb (crystal)
						if (m3i.frozen) item |= 0x40;
					} else {
						item |= 0x10;
						item |= bonus << 5;
						bonusLevel = m3i.bonusLevel;
					}
				}
				
				boardState[n] = (byte)item;
				// Bonus level as a byte, -1 for cells without a bonus.
				bonusState[n] = (byte)bonusLevel;
				
				n++;
			}
		}
	}
	
	/**
	 * Steps back one snapshot and recreates every item directly at its cell, without a drop.
	 * Nothing happens at slot 0, so undo cannot go past the oldest stored snapshot.
	 */
	public void undo() {
		
		if (undoPos < 1) return;
		undoPos--;
					
		boardState = boardUndo[undoPos];
		bonusState = bonusUndo[undoPos];
		parent.moves = movesUndo[undoPos];
		parent.score = scoresUndo[undoPos];
		
		int ptr = 0;
		int bs = 8;
		int[][] brd = board;
		
		for (int i = 0; i < bs; i++) {
			for (int j = 0; j < bs; j++) {
				// Masked with 0xff because bonus codes such as 5 << 5 | 0x10 exceed 127 and are
				// negative as bytes.
				brd[i][j] = boardState[ptr] & 0xff;
				bonusForce[i][j] = bonusState[ptr];
				ptr++;
			}
		}

		// A fresh array is needed because addItems fills only occupied cells.
		items = null;
		items = new Match3Item[BOARD_LENGTH];
		addItems(brd, true);
	}
	
	/**
	 * True only when an older snapshot exists.
	 */
	public boolean hasUndo() {
		
		return (undoPos > 0);
	}
	
	public int getCrystals() {
		
		int n = 0;

		for (int i = 0; i < 64; i++) {
			// 0x20 set and 0x10 clear means a crystal without a bonus; a bonus code such as 1 << 5
			// | 0x10 gives 0x30 and is not counted.
			if ((boardState[i] & 0x30) == 0x20) n++;
		}
		
		return n;
	}
	
	public void debugBoard(int[][] brd) {
		
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) System.out.print(brd[i][j] + ", ");
			System.out.println(" ");
		}
	}
	
	/**
	 * Builds a board from the packed state and drops fresh items in. With forceFill every cell
	 * takes its saved code; otherwise empty cells get random colors from parent.itemList, and fix
	 * records each cell's saved color, 0x0f meaning free to reroll.
	 */
	public void fillBoard(boolean forceFill) {
		
		int[][] brd = board;
		int[][] tmp = calcTmp;
		int fix[][] = new int[8][8];
		
		int bs = 8;
		
		int max = parent.itemNum;
		int[] itemList = parent.itemList;
		
		int ptr = 0;
		
		if (forceFill) {
			for (int i = 0; i < bs; i++) {
				for (int j = 0; j < bs; j++) {
					brd[i][j] = boardState[ptr++] & 0xff;
				}
			}
		} else {
			for (int i = 0; i < bs; i++) {
				for (int j = 0; j < bs; j++) {
					int item = boardState[ptr] & 0xff;
					if ((item & 0x0f) == 0x0f) {
						int r = GameUtil.getRandom(max);
						brd[i][j] = (item & 0xf0) | itemList[r];
					} else brd[i][j] = item;
					fix[i][j] = item & 0x0f;
					ptr++;
				}
			}
		}

		int rep = 0;
		boolean repeat = true;

		// Repeats until no match remains: every matched cell whose fix entry is 0x0f gets a random
		// color, others take their fix value, and the upper flag bits are kept.
		while (repeat) {
			
			convertItems(brd, tmp);
			match3.calc(tmp);
			
			repeat = false;
			for (int i = 0; i < bs; i++) {
				for (int j = 0; j < bs; j++) {
					if (tmp[i][j] > 0) {
						int item;
						if (fix[i][j] != 0x0f) item = fix[i][j];
							else item = itemList[GameUtil.getRandom(max)];
						brd[i][j] = (brd[i][j] & 0xf0) | item;
						repeat = true;
					}
				}
			}
			rep++;
		}

		// Items are removed here and recreated by addItems above the board, so they fall into
		// place.
		for (int i = 0; i < items.length; i++) items[i] = null;
		
		addItems(brd, false);
	}

	/**
	 * Shuffles all items to new cells, keeping their packed attributes. Returns false unchanged
	 * while animating or when any cell is empty.
	 */
	public boolean mixBoard() {
		
		if (isAnimation) return false;
		
		buildBoard();
		
		int bs = 8;

		int l = 64;
		int[] tmp = new int[l];
		int[] itemTmp = new int[l];
		int[] indexes = new int[l];
		int[] itemList = new int[l];
		
		int[][] brd = board;
		int[][] boardIndexes = new int[bs][bs];
		int n = 0;
		
		// Packs each cell like saveBoard but without the bonus level; tmp keeps the item index so
		// it travels with its code.
		for (int i = 0; i < bs; i++) {
			for (int j = 0; j < bs; j++) {
				tmp[n] = brd[i][j];
				if (brd[i][j] < 0) return false;
				Match3Item m3i = items[brd[i][j]];
				int item = (m3i.type >> 1);
				int bonus = m3i.bonus;
				if (bonus < 0) {
					if ((m3i.type & 1) == 1) item |= 0x20;			// bomb (crystal)
					if (m3i.frozen) item |= 0x40;
				} else {
					item |= 0x10;
					item |= bonus << 5;
				}
				itemTmp[n] = item;
				n++;
			}
		}
		
		int max = l;
		
		// Random permutation: pick a random remaining entry, mark it -1, then compact the rest so
		// the next pick draws from max - 1 entries.
		for (int i = 0; i < l; i++) {
			int pos = GameUtil.getRandom(max);
			indexes[i] = tmp[pos];
			itemList[i] = itemTmp[pos];
			tmp[pos] = -1;
			n = 0;
			for (int j = 0; j < max; j++) {
				if (tmp[j] >= 0) {
					tmp[n] = tmp[j];
					itemTmp[n] = itemTmp[j];
					n++;
				}
			}
			max = n;
		}
		
		n = 0;
		for (int i = 0; i < bs; i++) {
			for (int j = 0; j < bs; j++) {
				board[i][j] = itemList[n];
				boardIndexes[i][j] = indexes[n];
				n++;
			}
		}
		
		int[][] tbrd = calcTmp;
		
		int rep = 0;
		boolean repeat = true;

		// While any match exists, the first matched cell in row order is swapped with a random
		// cell, together with its item index, and the check repeats.
		while (repeat) {
			
			convertItems(brd, tbrd);
			match3.calc(tbrd);
			
			repeat = false;
			for (int i = 0; i < bs; i++) {
				for (int j = 0; j < bs; j++) {
					if (tbrd[i][j] > 0) {
						int c = GameUtil.getRandom(bs), r = GameUtil.getRandom(bs);
						int t = brd[r][c];
						brd[r][c] = brd[i][j];
						brd[i][j] = t;
						t = boardIndexes[r][c];
						boardIndexes[r][c] = boardIndexes[i][j];
						boardIndexes[i][j] = t;
						repeat = true;
						break;
					}
				}
				if (repeat) break;
			}
			rep++;
		}
		
		// Items start from random points on a grid of eight positions nSize apart, centered on the
		// board. Example: itemSize 48 gives nSize 16 and ofs (384 - 128) >> 1 = 128, so starts lie
		// between 128 and 240.
		int nSize = itemSize / 3;
		int ofs = ((itemSize * bs) - (nSize * bs)) >> 1;

		for (int i = 0; i < bs; i++) {
			for (int j = 0; j < bs; j++) {
				Match3Item m3i = items[boardIndexes[i][j]];

				// Rewrites the item's type and bonus from the code that landed in its new cell;
				// the bonus level follows the addItems rule without the puzzle cases.
				m3i.type = (brd[i][j] & 0x0f) << 1;
				
				if ((brd[i][j] & 0x10) == 0x10) {
					m3i.bonus = brd[i][j] >> 5;
					if (bonusForce[i][j] >= 0) {
						m3i.bonusLevel = bonusForce[i][j];
						if (m3i.bonusLevel < parent.town.bonus[m3i.bonus] - 1)
							m3i.bonusLevel = parent.town.bonus[m3i.bonus] - 1;
					} else m3i.bonusLevel = parent.town.bonus[m3i.bonus] - 1; 
				} else {
					if ((brd[i][j] & 0x20) == 0x20) m3i.type++;
					if ((brd[i][j] & 0x40) == 0x40) m3i.frozen = true;
				}
				
				m3i.directMove(ofs + (GameUtil.getRandom(bs) * nSize),
						ofs + (GameUtil.getRandom(bs) * nSize),
						itemSize * j, itemSize * i);
			}
		}
		
		isChange = true;
		
		return true;
	}
	
	/**
	 * Turns packed codes into Match3Solution input: exactly 0x07 becomes 101, the value
	 * getBoardItems gives steel, 0x0f becomes -1 for empty, anything else keeps its color nibble.
	 */
	private void convertItems(int[][] src, int[][] dst) {
		
		int bs = 8;
		
		for (int i = 0; i < bs; i++) {
			for (int j = 0; j < bs; j++) {
				int item = src[i][j];
				if (item == 0x07) dst[i][j] = 100 + 1;
				else if (item == 0x0f) dst[i][j] = -1;
				else dst[i][j] = item & 0x0f;
			}
		}
		
	}
	
	/**
	 * Creates one item per occupied cell, walking columns left to right and rows bottom to top, so
	 * slot n is column * 8 + (7 - row), counted for empty cells too. With forceAdd items appear at
	 * their cells; otherwise each column is stacked above the board, bottom cell lowest, so it
	 * falls in.
	 */
	public void addItems(int[][] brd, boolean forceAdd) {

		int s = itemSize;
		int n = 0;

		int bs = 8;
		
		for (int i = 0; i < bs; i++) {
			int c = 0;
			for (int j = 0; j < bs; j++) {
				int r = bs - j - 1;
				int item = brd[r][i] & 0x0f;
				
				if (item != 0x0f) {
					if (forceAdd) items[n] = new Match3Item(i * s, r * s, item << 1, items);
						else items[n] = new Match3Item(i * s, -boardY - ((c + 1) * s), item << 1, items);
					items[n].frame = GameUtil.getRandom(65536);
					if ((brd[r][i] & 0x10) == 0x10) {
						items[n].bonus = brd[r][i] >> 5;
						// The saved level is used, but outside puzzle mode it is raised to at
						// least the town's level minus one; puzzle level 17 gets level 2.
						if (bonusForce[r][i] >= 0) {
							items[n].bonusLevel = bonusForce[r][i];
							if (Game.gameMode == Game.GM_PUZZLE && level == 17)
								items[n].bonusLevel = 2;
							if (items[n].bonusLevel < parent.town.bonus[items[n].bonus] - 1 && Game.gameMode != Game.GM_PUZZLE)
								items[n].bonusLevel = parent.town.bonus[items[n].bonus] - 1;
						} else items[n].bonusLevel = parent.town.bonus[items[n].bonus] - 1; 
					} else {
						if ((brd[r][i] & 0x20) == 0x20) items[n].type++;
						if ((brd[r][i] & 0x40) == 0x40) items[n].frozen = true;
					}
				}

				c++; n++;
			}
		}
	}
	
	/**
	 * Refills free slots with new items that drop into columns holding fewer than eight; returns
	 * true when any item was added.
	 */
	private boolean addItems() {
		
		boolean f = false;

		int l = items.length;
		int s = itemSize;

		int bs = 8;
		int x = 0, ptr = 0;

		int max = parent.itemNum;
		int[] itemList = parent.itemList;

		int[] col = new int[bs];		// filled
		int[] min = new int[bs];		// minimum Y-pos
		
		// Crystals still allowed for this level, reduced below by each crystal already on the
		// board.
		int maxCrystals = (parent.maxCrystals - parent.crystals);
		int numCrystals = 0;
		int numFrozen = 0;
		int numSteel = 0;

		int n = 0;
		
		// n counts free slots, each given a random type code (color << 1) in tmpItems in advance;
		// live items are tallied per column together with the column's lowest y and the crystal,
		// frozen and steel counts.
		for (int i = 0; i < l; i++) {		// check current items and count
			if (items[i] == null) {
				tmpItems[n++] = (itemList[GameUtil.getRandom(max)] << 1);
				continue;
			}
			int c = items[i].x / s;
			col[c]++;
			if (items[i].y < min[c]) min[c] = items[i].y;
			if (((items[i].type & 1) == 1)) { maxCrystals--; numCrystals++; }
			if (items[i].frozen) numFrozen++;
			if (items[i].type == 14) numSteel++;
		}
		
		// Crystals on the board are limited to 4, or to the Town.upgradeParam value for the level
		// of upgrade 0 once it is above 0.
		int maxOnBoard = 4;
		int ul = parent.town.upgrade[0];
		if (ul > 0) maxOnBoard = Town.upgradeParam[0][ul - 1];

		// add new crystals
		if (numCrystals < maxOnBoard) {
			if (maxCrystals > 0) {
				if (maxCrystals > maxOnBoard - numCrystals) maxCrystals = maxOnBoard - numCrystals;
				if (maxCrystals > 0) {
					if (maxCrystals > n) maxCrystals = n;		// what can we add?
					// Example: maxCrystals 10 and crystals 7 with one crystal on board leave 2 and
					// numCrystals 1; the cap 4 - 1 = 3 and n = 5 keep 2, so 0 to 2 new crystals.
					int cnum = GameUtil.getRandom(maxCrystals + 1);
					for (int i = 0; i < cnum; i++) {
						int pos;
						while (true) {		// anti-loop possible!
							pos = GameUtil.getRandom(n);
							// Sets the crystal bit on a random slot that is not yet a crystal; a
							// slot holding steel code 14 ends the try without a crystal, so cnum
							// is an upper bound.
							if ((tmpItems[pos] & 1) == 0) {
								if (tmpItems[pos] != 14) tmpItems[pos] |= 1;
								break;
							}
						}
					}
				}
			}
		}
		
		int pi = 0;
		int frozen = -1;
		int steel = -1;

		// setup steel item
		if (!steelShield && levelParams[2] == 0 && numSteel < maxSteel) {
			int prob = GameUtil.getRandom(20000);
			if (prob <= steelProbability) {
				steel = GameUtil.getRandom(n);
			}
		}

		// setup frozen item
		if (levelParams[3] == 0 && numFrozen < maxFrozen) {
			int prob = GameUtil.getRandom(20000);
			if (prob <= frozenProbability) {
				frozen = GameUtil.getRandom(n);
			}
		}
		
		for (int i = 0; i < bs; i++) {
			if (col[i] < bs) {
				int y;
				
				// A column with nothing above the top starts new items two cells above the board's
				// screen top; otherwise they stack on the highest item, each one cell higher.
				if (min[i] >= 0) y = -boardY - (2 * s);
					else y = min[i] - s;

				while (col[i] < bs) {
					// Takes the next free slot after the last one used, so each free slot is
					// filled at most once per call; pi follows the order of tmpItems.
					for (int k = ptr; k < l; k++) {
						if (items[k] != null) continue;
						items[k] = new Match3Item(x, y, tmpItems[pi], items);
						items[k].frame = GameUtil.getRandom(65536);
						
						if (steel == pi) {
							// Steel replaces the chosen item unless it is a crystal; frozen is
							// skipped on steel.
							if (items[k].type != 0x0e && (items[k].type & 1) != 1)
								items[k].type = 0x0e;
						}
						if (frozen == pi && items[k].type != 0x0e) {
							items[k].frozen = true;
						}
						
						pi++; f = true;
						ptr = k + 1;
						break;
					}
					y -= s; col[i]++;
				}
			}
			x += s;
		}
		
		return f;
	}
	
	/**
	 * Sends every item down to the screen height, passing 7 - row as the third argument, 7 for the
	 * top row and 0 for the bottom. isClear makes next() refill the board after motion ends.
	 */
	private void clearItems() {
		
		int l = items.length;
		int s = itemSize;
		int h = parent.getHeight();
		
		for (int i = 0; i < l; i++) {
			if (items[i] == null) continue;
			items[i].moveTo(items[i].x, h, 7 - items[i].y / s);
		}
		isClear = true;
	}
	
	/**
	 * Maps each settled item to the cell given by x / itemSize and y / itemSize; moving, shaking
	 * or off-board items leave their cell -1. Must run before methods that read board.
	 */
	public void buildBoard() {
		
		int l = items.length;
		int s = itemSize;

		int bs = 8;

		for (int i = 0; i < bs; i++) {
			for (int j = 0; j < bs; j++) {
				board[i][j] = -1;
			}
		}

		for (int i = 0; i < l; i++) {
			if (items[i] == null || items[i].isAnimate()) continue;
			int c = items[i].x / s;
			int r = items[i].y / s;
			if (r >= 0 && r < bs && c >= 0 && c < bs)
				board[r][c] = i;
		}
	}
	
	/**
	 * Match3Solution input from board: color without crystal bit, steel type 0x0e as 101, -1 for
	 * empty or animating cells.
	 */
	private void getBoardItems(int[][] brd) {
		
		int bs = 8;
		
		for (int i = 0; i < bs; i++) {
			for (int j = 0; j < bs; j++) {
				int item = board[i][j];
				if (item >= 0 && items[item] != null && !items[item].isAnimate()) {
					if (items[item].type == 0x0e) brd[i][j] = 100 + 1;
						else brd[i][j] = (items[item].type >> 1);
				} else brd[i][j] = -1;
			}
		}
	}

	private void getFrozenItems(int[][] brd) {
		
		int bs = 8;
		
		for (int i = 0; i < bs; i++) {
			for (int j = 0; j < bs; j++) {
				int item = board[i][j];
				if (item >= 0 && items[item] != null && !items[item].isAnimate()) {
					if (items[item].frozen) brd[i][j] = -1;
						else brd[i][j] = 0;
				} else brd[i][j] = -1;
			}
		}
	}

	/**
	 * Finds matches on the settled board and starts them exploding. Each matched item shakes for
	 * the explosion time, halved when StringManager.uskor is set and one tick longer for bonuses
	 * other than index 3, and gets group = match value - 1.
	 */
	private void calcBoard() {
		
		if (parent.boardTouch == -8) parent.boardTouch = 1;
		
		int[][] brd = calcTmp;
		getBoardItems(brd);
		match3.calc(brd);
		
		int totem = -1;
		int cnt = 0;
		boolean select = false;

		int bs = 8;
		
		for (int i = 0; i < bs; i++) {
			for (int j = 0; j < bs; j++) {
				int item = board[i][j];
				if (brd[i][j] > 0) {
					// With a totem pending from needChange, matched cells are tested in row order
					// until one's color maps to that totem; then the totem is consumed and select
					// is set. Without a pending totem any match sets select.
					if (selectedForTotem >= 0) {
						if (totem < 0) {
							totem = enabledTotem[item2Totem[(items[item].type >> 1)]];	// select THIS totem
							if (totem == selectedForTotem) {
								selectedForTotem = -1; select = true;
							} else totem = -1;
						}
					} else {
						select = true;
					}
					int temp;
					if (StringManager.uskor) temp = GameData.TIME_EXPLOSION >> 1;
					else temp = GameData.TIME_EXPLOSION;
					if ((items[item].bonus >= 0) && (items[item].bonus != 3)) items[item].shake(temp + 1);
						else items[item].shake(temp);
					cnt++;
					items[item].group = brd[i][j] - 1;
					isChange = true;
				}
			}
		}
		// Runs once per user move, when select is set; if no matched cell fits the pending totem,
		// isUserSelect stays set for the next check.
		if (isUserSelect && select) {
			parent.selectTotem(totem);
			// cnt counts every matched cell on the board, not one line; parent.selBonus is asked
			// with true for exactly 4 cells and false for more, and the bonus goes on a random
			// plain item at the town's level minus one.
			if (cnt >= 4 && Game.gameMode != Game.GM_PUZZLE && parent.bonusNum > 0) {
				int bonus;
				if (cnt > 4) bonus = parent.selBonus(false);
					else bonus = parent.selBonus(true);
				addBonus(bonus, (parent.town.bonus[bonus] - 1), tmpItems);
			}
			isUserSelect = false;
		}
	}

	/**
	 * Decides whether swapping item0 at (r0, c0) with item1 at (r1, c1) makes a match, on a copy
	 * of the board built by buildBoardMy. Also sets selectedForTotem: item0's totem if item0
	 * matches in its new cell and the town owns it, else item1's owned totem if item1 matches,
	 * else -1.
	 */
	private boolean needChange(int item0, int r0, int c0, int item1, int r1, int c1) {
		
		boolean mogu0 = false, mogu1 = false;
		int totem0 = -1, totem1 = -1;
		
		int ii = item2Totem[(items[item0].type >> 1)];
		if (ii >= 0 && ii < enabledTotem.length)
			if (parent.town.totem[enabledTotem[ii]] > 0) {
				mogu0 = true; totem0 = enabledTotem[ii];
			}

		ii = item2Totem[(items[item1].type >> 1)];
		if (ii >= 0 && ii < enabledTotem.length)
			if (parent.town.totem[enabledTotem[ii]] > 0) {
				mogu1 = true; totem1 = enabledTotem[ii];
			}

		int[][] brd = this.calcTmp;
		getBoardItems(brd);

		int tmp = brd[r0][c0]; brd[r0][c0] = brd[r1][c1]; brd[r1][c1] = tmp;
		
		match3.calc(brd);
		
		int bs = 8;
		boolean est0 = false, est1 = false;
		
		for (int i = 0; i < bs; i++) {
			for (int j = 0; j < bs; j++) {
				// Cell (r1, c1) now holds item0 and (r0, c0) holds item1; a match on item0 with an
				// owned totem returns at once.
				if (brd[i][j] >= 1 && i == r1 && j == c1) {
					est0 = true;
					if (mogu0) { selectedForTotem = totem0; return true; }
				} else if (brd[i][j] >= 1 && i == r0 && j == c0) {
					est1 = true;
					if (!mogu0 && mogu1) { selectedForTotem = totem1; return true; }
				}
			}
		}
		
		if (est1 && mogu1) { selectedForTotem = totem1; return true; }
		else if (est0 || est1) { selectedForTotem = -1; return true;}
		else { selectedForTotem = -1; return false; }
	}
	
	/**
	 * Handles a tap at screen point (x, y). The first valid tap selects an item; a tap on an item
	 * in the same row or column within one cell tries the swap, and any other tap moves the
	 * selection. Frozen or animating items cannot be picked.
	 */
	public void selectItem(int x, int y) {
		
		// get selected item index
		int item = Loader.downTouch(touch, x, y);
		
		if (item < 0) {
			// On touch devices a miss keeps the current selection.
			if (!Game.isTouch) selectedItem = -1;
			return;
		}
		
		// downTouch returns a position in touch, which processItems filled in sort order, so sort
		// maps it back to a slot.
		item = sort[item];
		if (items[item] == null) { selectedItem = -1; return; }		// safe anti-hang
		if (item == selectedItem || items[item].isAnimate() || items[item].frozen) {
			if (!Game.isTouch) selectedItem = -1;
			return;
		}
		
		int col = items[item].x / itemSize;
		int row = items[item].y / itemSize;
			
		int dx = 0;
		int dy = 0;
		
		int ds = 2;
		
		if (selectedItem >= 0) {
			if (items[selectedItem].isAnimate())
				selectedItem = -1;
			else {
				dx = items[item].x - items[selectedItem].x;
				dy = items[item].y - items[selectedItem].y;
			}
		}
		
		if (selectedItem < 0) {
			selectedItem = item;
			selectedRow = row;
			selectedCol = col;
		} else if (GameUtil.abs(dx) <= itemSize && items[item].y == items[selectedItem].y) {
			buildBoardMy();
			if (needChange(selectedItem, selectedRow, selectedCol, item, row, col)) {
				
				// Accepted swap: each item moves to the other's position and the move is counted.
				items[item].moveTo(items[selectedItem].x, items[selectedItem].y);
				items[selectedItem].moveTo(items[item].x, items[item].y);
				isUserSelect = true;
				parent.moves++;
				
			} else {
				
				// Rejected swap: each item heads via moveBackTo for the other's position offset by
				// ds = 2 px toward its own side.
				items[item].moveBackTo(items[selectedItem].x + GameUtil.sign(dx) * ds, items[selectedItem].y);
				items[selectedItem].moveBackTo(items[item].x - GameUtil.sign(dx) * ds, items[item].y);
			}
			
			parent.startMove();
			selectedItem = -1;
			
		} else if (GameUtil.abs(dy) <= itemSize && items[item].x == items[selectedItem].x) {
			
			buildBoardMy();
			if (needChange(selectedItem, selectedRow, selectedCol, item, row, col)) {
				
				items[item].moveTo(items[selectedItem].x, items[selectedItem].y);
				items[selectedItem].moveTo(items[item].x, items[item].y);
				isUserSelect = true;
				parent.moves++;
				
			} else {
				
				items[item].moveBackTo(items[selectedItem].x, items[selectedItem].y + GameUtil.sign(dy) * ds);
				items[selectedItem].moveBackTo(items[item].x, items[item].y - GameUtil.sign(dy) * ds);
			}
			
			parent.startMove();
			selectedItem = -1;
			
		} else {
			selectedItem = item;
			selectedRow = row;
			selectedCol = col;
		}
		
		parent.playSound(Game.SOUND_CAP_CLICK);
	}
	
	// sorts item indexes by descending y
	private void SortObjects(int[] A, int iLo,int iHi) {
		// Hoare partition around the middle element's y, recursing on both sides; every index in A
		// must refer to a non-null item.
		int L = iLo;
		int H = iHi;
		Match3Item[] _items = items;
		int Mid = items[A[(L + H) >> 1]].y;
		do {
			while (_items[A[L]].y > Mid) L++;
			while (_items[A[H]].y < Mid) H--;
			int T;
			if (L <= H) {
				T = A[L];
				A[L] = A[H];
				A[H] = T;
				L++;
				H--;
			}
		} while (!(L > H));
		if (H > iLo) SortObjects(A, iLo, H);
		if (L < iHi) SortObjects(A, L, iHi);
	}
	
	/**
	 * Advances every item one frame and returns how many are animating. Items are sorted bottom
	 * first, their touch rectangles rebuilt in that order, finished items with the kill flag
	 * passed to killItem, and delayed kills from toKill started.
	 */
	private int processItems(long deltaT) {
		
		int anim = 0;		// items animated

		int l = items.length;
		int touchSize = itemSize;
		// touchSize equals itemSize, so the offset is 0 and each rectangle covers one cell.
		int touchOfs1 = (itemSize - touchSize) >> 1;
		int touchOfs2 = touchOfs1 + touchSize;
		
		int action;

		int actionNone = 0;
		int actionMove = 2;
		int actionMoveBack = 3;
		int actionShake = 4;
		int actionDirectMove = 6;
		
		sortCount = 0;
		isMove = false;
		isShake = false;
		
		// build SORT array and check moving state
		for (int i = 0; i < l; i++) {
			if (items[i] == null) continue;
			
			sort[sortCount++] = i;

			action = items[i].action;
			if (!isMove && (action == actionMove || action == actionMoveBack || action == actionDirectMove))
				isMove = true;
			if (!isShake && action == actionShake) isShake = true;
		}
		
		if (isMove) processDelay = processDelayMax;
		if (isShake) processDelay = processDelayMin;

		if (sortCount > 0)
			SortObjects(sort, 0, sortCount - 1);
		
		int n = sortCount;
		long dt = deltaT;

		// Caps long frames: 100 ms or more becomes 50, so 120 becomes 50 while 99 stays 99.
		if (dt / 50 >= 2) dt = 50;
		
		for (int i = 0; i < n; i++) {
			
			Match3Item item = items[sort[i]];
			if (item == null) continue;		// safe work with item list!
			
			// While anything moves or shakes only active items advance; otherwise idle items also
			// advance, but only once processDelay is 0.
			if (isMove || isShake) {		// only items with an action animate
				if (item.action != actionNone) item.next(dt);
			} else {
				if (item.action == actionNone) {
					// add some delay for animation
					if (processDelay == 0) item.next(dt);
				} else item.next(dt);
			}
			
			item.frame++;
			
			touch[i][0] = item.x + touchOfs1;
			touch[i][1] = item.y + touchOfs1;
			touch[i][2] = item.x + touchOfs2;
			touch[i][3] = item.y + touchOfs2;
			
			if (item.isAnimate()) {
				anim++;
				if (selectedItem == sort[i]) selectedItem = -1;		// unselect animated item!
			} else if (item.kill) {
				killItem(sort[i]);
			}
		}

		// toKill holds delay + 1, so 0 means no kill; the item shakes for the stored delay and
		// counts as animating this frame.
		for (int i = 0; i < l; i++) {
			if (toKill[i] > 0) {
				if (items[i] != null) {
					anim++;
					Match3Item item = items[i];
					item.shake(toKill[i] - 1);
				}
				toKill[i] = 0;
			}
		}
		
		// Unused rectangles are parked at 10000 so stale positions cannot be hit.
		if (n < l) for (int i = n; i < l; i++) {	// move unused touch areas off-screen
			touch[i][0] = 10000;
			touch[i][1] = 10000;
			touch[i][2] = 10001;
			touch[i][3] = 10001;
		}

		return anim;
	}
	
	/**
	 * Applies a finished kill and adds it to its group's tallies. A frozen item is only thawed and
	 * stays on the board; otherwise the slot is nulled, needAdd set, and bonus or crystal effects
	 * are started first.
	 */
	private void killItem(int num) {

		Match3Item item = items[num];

		int itemGroup = item.group;
		parent.comboTime = 0;
		
		// The first item killed in a group sets the group's position.
		if (group[itemGroup][6] < 0 || group[itemGroup][7] < 0) {
			group[itemGroup][6] = item.x; group[itemGroup][7] = item.y;
		}
		
		if (item.frozen) {		// unfreeze item and quit
			item.frozen = false;
			item.kill = false;
			group[itemGroup][1]++;
			group[itemGroup][5]++;
			item.group = -1;
		} else {
			needAdd = true;
			
			group[itemGroup][0] = item.type >> 1;
			group[itemGroup][1]++;
			// Multiplier defaults to 1; a timer bonus in the same group overwrites it afterwards
			// through useBonus.
			if (group[itemGroup][3] == 0) group[itemGroup][3] = 1;
			
			boolean sndDestroy = true;
			
			parent.addTask(new int[]{6, item.type >> 1, item.x, item.y, 1000});
			
			if (item.bonus >= 0) {		// bonus
				sndDestroy = false;
				useBonus(item);
				group[itemGroup][4]++;
			} else if ((item.type & 1) == 1) {	// crystal
				sndDestroy = false;
				parent.addTask(new int[]{0, item.type >> 1, item.x, item.y, 800});
				group[itemGroup][2]++;
				parent.playSound(Game.SOUND_FLY_GEM);
			}
			
			if (sndDestroy) parent.playSound(Game.SOUND_CAP_DESTROY);
			
			items[num] = null;
		}
		
		// Counts thawed items as well.
		parent.destroyed++;
	}

	private void clearGroup() {
		// clear active group - type, num, bomb, etc.
		int l = group.length;
		for (int i = 0; i < l; i++) {
			group[i][0] = -1; group[i][1] = 0; group[i][2] = 0; group[i][3] = 0; group[i][4] = 0;
			group[i][5] = 0;		// counter of unfreezed items
			group[i][6] = -1; group[i][7] = -1;
		}
	}

	/**
	 * Per-frame driver: advances items, runs a match check when a pending check has waited over
	 * checkTimeMax ms or motion just ended, and refills after kills. While the animated count
	 * stays at 0 it refills, rebuilds a cleared board, or, when isChange is set and the board has
	 * been still for 500 ms, searches for moves and saves. Returns 1 only in puzzle mode with no
	 * move left and crystals missing, else 0.
	 */
	public int next(long deltaT) {
		
		int anim;
		clearGroup();
		
		boolean m = isMove;

		anim = processItems(deltaT);		// move & animation

		// force board checking
		if (!isMove & m) forceCheck = true;		// animation ends

		processDelay -= deltaT;
		if (processDelay < 0) processDelay = 0;

		if (anim > 0) isAnimation = true;
		
		boolean needCheck = this.needCheck;

		if ((checkTime > checkTimeMax & needCheck) || forceCheck) {
			checkTime = 0;
			this.needCheck = false;
			forceCheck = false;
			buildBoard();
			calcBoard();	// explode/add bonus/KILL, etc.
			// Refill waits until nothing moves; otherwise needAdd stays set and a later frame
			// refills.
			if (needAdd && !isMove) {		// wait move animation!
				needAdd = false;
				if (Game.gameMode != Game.GM_PUZZLE) {
					addItems();		// creates new items
					isChange = true;
				}
			}
		} else checkTime += deltaT;
		
		if (anim != oldAnim) {
			// Fewer animating items than last frame means some animation finished, so a check is
			// scheduled checkTimeMax ms later.
			if (anim < oldAnim) {
				checkTime = 0;
				this.needCheck = true;		// animation finished, we must check
			}
			oldAnim = anim; stopTime = 0;
		} else if (anim == 0) {
			// stopTime resets whenever anim changes; on this path it is 0 just after passing
			// stopTimeMax, which is when the move search below may run.
			stopTime += deltaT;
			// check turn off of animation
			if (stopTime > stopTimeMax) {
				stopTime = 0;
				isAnimation = false;
			}
			if (needAdd) {
				needAdd = false;
				if (Game.gameMode != Game.GM_PUZZLE) {
					addItems();		// creates new items
					isChange = true;
				}
			} else if (isClear) {		// refill cleared board
				isClear = false;
				isChange = true;
				// clear board state
				int s = boardState.length; for (int i = 0; i < s; i++) boardState[i] = 0x0f;
				if (Game.gameMode != Game.GM_PUZZLE) fillBoard(false);
			} else if (isChange && stopTime == 0) {
				isChange = false;
				buildBoard();
				getBoardItems(calcTmp);
				getFrozenItems(mask);
				match3.getMove(calcTmp, mask, moves);
				// No move left: puzzle mode saves and returns 1; elsewhere the items fall off, the
				// endless crystal bar is cleared and a parent task queued, and isClear later
				// refills the board. Nothing happens when all crystals are collected.
				if (moves[0][0] < 0) {		// no moves - clear the board
				    if (parent.crystals != parent.maxCrystals) {
				    	if (Game.gameMode == Game.GM_PUZZLE) {
				    		saveBoard();
				    		return 1;
				    	}
				    	clearItems();
				    	if (Game.gameMode == Game.GM_ENDLESS) parent.clearCrystalBar();
				    	parent.addTask(new int[]{4, 3, 202, 3000});
					}
				} else {
					needSave = true;
				}
				// The board is saved after every search, whether or not a move was found.
				needSave = true;
			}
			if (needSave) {
				needSave = false;
				saveBoard();
				isAnimation = false;
			}
		}
		
		return 0;
	}
	
	/**
	 * Same move search as next(), refused while animating.
	 */
	public boolean getMoves() {		// check whether any move is available
		
		if (isAnimation) return false;
		
		buildBoard();
		getBoardItems(calcTmp);
		getFrozenItems(mask);
		match3.getMove(calcTmp, mask, moves);
	    
		return (moves[0][0] >= 0);
	}

	/**
	 * Lists slots of settled, on-board items not marked for killing; list must hold up to 64
	 * entries.
	 */
	public int getItemCount(int[] list) {
		int l = items.length;
		int n = 0;
		for (int i = 0; i < l; i++) {
			Match3Item item = items[i];
			if (item == null) continue;
			if (item.isAnimate() || item.y < 0 || item.kill) continue;
			list[n++] = i;
		}
		
		return n;
	}
	
	// get all suitable weak items, if less - get all available, shuffle it and return num
	public int getItems(int num, int[] list) {
		// find all normal items on board
		int n = 0;
		// Keeps only plain items: no frozen, bonus, steel or crystal.
		n = getItemCount(list);
		int s = 0;
		for (int i = 0; i < n; i++) {
			Match3Item item = items[list[i]];
			if (item.frozen || item.bonus >= 0 || item.type == 0x0e || (item.type & 1) == 1) continue;
			list[s++] = list[i];
		}

		if (num >= s) return s;		// less or equal than needed - fast exit
		// move num random items to the front
		int i = 0;
		// Moves num random entries to the front one by one; the chosen entry goes to i and those
		// between shift right, so the rest keep their order. Example: s = 5, num = 2, first r = 3
		// puts list[3] at list[0].
		while (i < num) {
			int r = i + GameUtil.getRandom(s - i);
			if (list[r] != -1) {
				int t = list[r];
				if (r > i) System.arraycopy(list, i, list, i + 1, r - i);
				list[i] = t;
				i++;
			}
		}
		
		return num;
	}
	
	// get all items by type.
	public int getItemsType(int type, int[] list) {
		int n = 0, s = 0;
		int l = items.length;
		for (int i = 0; i < l; i++) {
			Match3Item item = items[i];
			if (item == null) continue;
			if (item.isAnimate() || item.y < 0 || item.kill) continue;
			s = item.type >> 1;
			if (s == type) {
				list[n++] = i;
			}
		}
		// Pads the rest of list with -1, so list must be as long as items.
		for (int i = n; i < l; i++) list[i] = -1;
		return n;
	}
	
	// get all items by mask.
	public int getItemsByMask(int mask, int[] list) {
		int n = 0, s = 0;
		
		int l = items.length;
		for (int i = 0; i < l; i++) {
			Match3Item item = items[i];
			if (item == null) continue;
			if (item.isAnimate() || item.y < 0 || item.kill) continue;
			// Builds a code for the item: its color, or 0x0f for any item when the mask's color is
			// 0x0f; bonus items add 0x10 and bonus << 5, others 0x100 if frozen and 0x80 if
			// crystal.
			int item_type;
			if ((mask & 0x0f) == 0x0f) item_type = 0x0f;
			else item_type = (item.type >> 1);
			if (item.bonus >= 0) {
				item_type += 16;
				item_type += (item.bonus << 5);
			} else {
				if (item.frozen) item_type += 256;		// 0x100
				if ((item.type & 1) == 1) item_type += 128;		// 0x80
			}
			if ((item_type & 0x0f) != (mask & 0x0f)) continue;
			// With 0x10 the code must equal the mask, bonus index included; without it colors must
			// agree and any 0x80 or 0x100 flag in the mask must be present, extra item flags
			// allowed. Example: mask 0x83 finds all crystals of color 3, frozen or not.
			if ((mask & 0x10) != 0) {		// with bonus (with bonus level)
				if (item_type != mask) continue;
			} else {		// bonus can missing
				if ((mask & 0x80) != 0 && (item_type & 0x80) == 0) continue;
				if ((mask & 0x100) != 0 && (item_type & 0x100) == 0) continue;
			}
			list[n++] = i;
		}
		for (int i = n; i < l; i++) list[i] = -1;
		return n;
	}
	
	// kill single item by pos
	public void killItem(int c, int r, int group, int delay) {
		// Cells off the board or empty are ignored; board must be current, so callers run
		// buildBoard first. delay + 1 lets processItems tell a zero delay from no kill.
		if (!(c >= 0 && r >= 0 && c < 8 && r < 8)) return;
		if (this.board[r][c] < 0) return;
		this.toKill[this.board[r][c]] = delay + 1;
		Match3Item item = items[board[r][c]];
		item.group = group;
	}
	
	// kill all items by type; if type=FROZEN - kill frozen items; if type=bonus kill items with bonus
	public int killItemsType(int type, int group, int[] list) {
		
		int n = 0;
		int l = items.length;
		
		for (int i = 0; i < l; i++) {
			Match3Item item = items[i];
			if (item == null) continue;
			if (item.isAnimate() || item.y < 0) continue;
			int t;
			// Code uses the packed-state flags: 0x10 for any bonus, else 0x40 frozen or 0x20
			// crystal, frozen first; it must equal type exactly. Example: 0x4f selects every
			// frozen item, 0x23 non-frozen crystals of color 3.
			if ((type & 0x0f) == 0x0f) t = 0x0f;
				else t = (item.type >> 1);
			if (item.bonus >= 0) t += 0x10;
				else {
				if (item.frozen) t += 0x40;
				else if ((item.type & 1) == 1) t += 0x20;
			}
			if (t == type) {
				item.shake(10);
				item.group = group;
				list[n++] = i;
			}
		}
		
		// Unlike getItemsType, list is not padded with -1.
		return n;
	}
	
	// unfreeze all frozen crystals
	public void killFrozen(int[] list) {
		
		int l = items.length;
		
		for (int i = 0; i < l; i++) {
			Match3Item item = items[i];
			if (item == null) continue;
			if (item.isAnimate() || item.y < 0) continue;
			if (item.frozen) {
				if ((item.type & 1) == 1) {
					item.frozen = false;
				}
			}
		}
	}
	
	/**
	 * Puts the bonus on one random settled plain item and stores its slot in list[0]; with no
	 * candidate nothing changes and list is untouched.
	 */
	public void addBonus(int bonus, int bonusLevel, int[] list) {
		
		int l = items.length;
		int kol = 0;
		int[] rab = new int[BOARD_LENGTH];

		for (int i = 0; i < l; i++) {
			Match3Item item = items[i];
			if (item == null) continue;
			if (item.isAnimate() || item.y < 0 || item.frozen) continue;
			if (item.bonus < 0 && item.type != 0x0e && (item.type & 1) != 1) {		// add bonus here!
				rab[kol++] = i;
			}
		}

		// select any bonus
		if (kol == 0) return;
		int ptr;
		for (int i = 0; i < 1; i++) {
			ptr = GameUtil.getRandom(kol);
			items[rab[ptr]].addBonus(bonus, bonusLevel, 10);
			list[0] = rab[ptr];
			isChange = true;
		}
	}

	/**
	 * Destroys the cells around item given by the offsets in tnt[power], each pair a column and
	 * row offset; powers 0 to 3 select patterns of 5, 9, 11 or 21 cells. Kill delay grows with
	 * distance: 5 at the center, 6 beside it, 7 diagonally, 8 at (2, 1).
	 */
	public void detonate(Match3Item item, int power) {
		
		if (power < 0) power = 0;
		if (item == null) return;
		item.wakeUp();
		int gr = 40;
		
		// Rebuilds board so killItem finds the items now in the blast area.
		buildBoard();
		
		int t = power;
		int r = item.y / itemSize;
		int c = item.x / itemSize;

		parent.addTask(new int[]{7, 24, item.x, item.y});
		
		int l = tnt[t].length;
		for (int i = 0; i < l; i++) {
			killItem(c + tnt[t][i][0], r + tnt[t][i][1], gr, GameUtil.abs(tnt[t][i][0]) + 5 + GameUtil.abs(tnt[t][i][1]));
		}
		
		parent.playSound(Game.SOUND_BONUS_DETONATION);

	}
	
	/**
	 * Fires the effect of a bonus item being killed; group 40 + bonus collects everything it
	 * destroys.
	 */
	private void useBonus(Match3Item item) {
		
		int bonus = item.bonus;
		int gr = bonus + 40;
		parent.usedBonus++;
		
		if (bonus == 0) {			// bomb
			detonate(item, item.bonusLevel);
		} else if (bonus == 1) {		// rocket
			
			buildBoard();
			int t = item.bonusLevel;
			int r = item.y / itemSize;
			int c = item.x / itemSize;

			int delay = 1;
			int time = 800;
			
			// Rocket level picks the directions: 0 up, 1 left and right, 2 left, right and down, 3
			// all four. Each cell's delay is twice its distance plus 1, so the blast travels
			// outward; the rocket's own cell is included.
			if (t == 0 || t == 3) {
				parent.addTask(new int[]{8, item.x, item.y, 1, time});
				for (int i = r; i >= 0; i--) killItem(c, i, gr, ((r - i) << 1) + delay);
			}
			if (t > 0) {
				parent.addTask(new int[]{8, item.x, item.y, 0, time});
				parent.addTask(new int[]{8, item.x, item.y, 2, time});
				for (int i = c; i >= 0; i--) killItem(i, r, gr, ((c - i) << 1) + delay);
				for (int i = c + 1; i < 8; i++) killItem(i, r, gr, ((i - c) << 1) + delay);
			}
			if (t > 1) {
				parent.addTask(new int[]{8, item.x, item.y, 3, time});
				for (int i = r + 1; i < 8; i++) killItem(c, i, gr, ((i - r) << 1) + delay);
			}
			
			parent.playSound(Game.SOUND_BONUS_FIREPOST);
			
		} else if (bonus == 2) {			// eye!
			
			int num = getItemsType(item.type >> 1, tmpItems);
			int n = 0;
			parent.addTask(new int[]{9, item.x, item.y, 0});
			int lev = item.bonusLevel;
			// Level 0 keeps two thirds of one less than the count found, rounded down: 7 found
			// gives 4.
			if (lev == 0) num = ((num - 1) * 2) / 3;		// destroy 2/3 items
			
			// Each affected item shakes one tick later than the previous one; from level 2 every
			// settled steel item follows.
			for (int i = 0; i < num; i++) {
				Match3Item tem = items[tmpItems[i]];		// tmpItems - list of items with same type
				tem.shake(1 + n);
				tem.group = gr;
				parent.addTask(new int[]{9, tem.x, tem.y, n >> 1});
				parent.addTask(new int[]{5, 100, 1, tem.x, tem.y, 1500, n + 1});
				n++;
			}
			if (lev > 1) {
				int l = items.length;
				for (int i = 0; i < l; i++) {
					if (items[i] == null || items[i].isAnimate() || items[i].kill) continue;
					if (items[i].type == 0x0e) {
						Match3Item tem = items[i];
						tem.shake(1 + n);
						tem.group = gr;
						parent.addTask(new int[]{9, tem.x, tem.y, n >> 1});
						parent.addTask(new int[]{5, 100, 1, tem.x, tem.y, 1500, n + 1});
						n++;
					}
				}
			}
			
			parent.playSound(Game.SOUND_BONUS_SOLIDARITY);
			
		} else if (bonus == 3) {		// timer
			// Runs after killItem set the default of 1, so the group's multiplier becomes the
			// timer value.
			group[item.group][3] = Town.bonusParam[bonus][item.bonusLevel];
			parent.playSound(Game.SOUND_BONUS_MULTIPLIER);
		} else if (bonus == 4) {		// hourglass
			
			// Centers the flying icon of bonusSize on the clock.
			int x = parent.clockCenterX - (parent.bonusSize >> 1);
			int y = parent.clockCenterY - (parent.bonusSize >> 1);
			int dec = Town.bonusParam[bonus][item.bonusLevel];
			parent.addTask(new int[]{10, dec, item.x + boardX, item.y + boardY, x, y, 600, 5, 10});
			parent.playSound(Game.SOUND_BONUS_TIME);
			
		} else if (bonus == 5) {		// exclamation
			// Centers the icon inside the hint button: width 60 and bonusSize 40 give an offset of
			// 10.
			int x = parent.hintButton[0] + (((parent.hintButton[2] - parent.hintButton[0]) - parent.bonusSize) >> 1);
			int y = parent.hintButton[1] + (((parent.hintButton[3] - parent.hintButton[1]) - parent.bonusSize) >> 1);
			parent.addTask(new int[]{11, 21, item.x + boardX, item.y + boardY, x, y, 800});
			int time = Town.bonusParam[bonus][item.bonusLevel];
			parent.showHint(100, time, time, true);
			parent.playSound(Game.SOUND_BUY_MIX_ADDHINT);
		}
	}

	/**
	 * Variant of buildBoard for swap testing: items still moving are placed at their target cells,
	 * then delVse removes each target cell and any line it completes, so needChange sees the board
	 * as it will be after pending matches.
	 */
	public void buildBoardMy() {
		
		int l = items.length;
		int s = itemSize;

		int bs = 8;

		for (int i = 0; i < bs; i++) {
			for (int j = 0; j < bs; j++) {
				board[i][j] = -1;
			}
		}
		int kolMove = 0;
		byte moviki[][] = new byte[BOARD_LENGTH][2];		// для значений рядов и столбцов поля куда пошли кубики
		
		for (int i = 0; i < l; i++) {
			if (items[i] == null) continue;
			if (!items[i].isAnimate()) {
				int c = items[i].x / s;
				int r = items[i].y / s;
				if (r >= 0 && r < bs && c >= 0 && c < bs)
					board[r][c] = i;			// нашли неподвижные кубики
			} else if(items[i].isMove()) {
				int c = items[i].toX / s;
				int r = items[i].toY / s;
				if (r >= 0 && r < bs && c >= 0 && c < bs) {
					board[r][c] = i;			// кубики находящиеся в движении
					moviki[kolMove][0] = (byte)r;
					moviki[kolMove][1] = (byte)c;
					kolMove++;
				}
			}
		}
		if (kolMove > 0) {
			// нужно проверить на самоуничтожение образованное за счёт движущихся кубиков
			for (int ii = 0; ii < kolMove; ii++) {
				delVse(moviki[ii][0], moviki[ii][1]);
			}

		}
	}
	/**
	 * Takes a row (cc) and column (rr) despite the names. Removes runs of the cell's color,
	 * ignoring the crystal bit: two or more equal neighbors next to it in its column, counted
	 * across both sides, then likewise in its row; the cell itself is cleared whenever it holds an
	 * item.
	 */
	private void delVse(byte cc, byte rr) {
		// мы знаем ряд и столбец ПОСЛЕ движения 
		int k = 0;		// количество одноцветных кубиков в ряду и колонке
		int item = board[cc][rr];
		if (item < 0)
			return;
		boolean mi = false, pl = false;

		int cvet = (items[item].type & 0x0f) >> 1;
		for (int ii = cc - 1; ii >= 0; ii--) {
			item = board[ii][rr];
			if (item < 0 || ((items[item].type & 0x0f) >> 1) != cvet)
				break;
			// Example: a target at row 4 with the same color at rows 2 and 3 gives k = 2, so rows
			// 2 and 3 are cleared, then row 4 at the end.
			k++; mi = true;
		}
		for (int ii = cc + 1; ii < 8; ii++) {
			item = board[ii][rr];
			if (item < 0 || ((items[item].type & 0x0f) >> 1) != cvet)
				break;
			k++; pl = true;
		}
		if (k >= 2) {		// нужно взорвать
			if (mi) {
				for (int ii = cc - 1; ii >= 0; ii--) {
					item = board[ii][rr];
					if (item < 0 || ((items[item].type & 0x0f) >> 1) != cvet)
						break;
					board[ii][rr] = -1;
				}
			}
			if (pl) {
				for (int ii = cc + 1; ii < 8; ii++) {
					item = board[ii][rr];
					if (item < 0 || ((items[item].type & 0x0f) >> 1) != cvet)
						break;
					board[ii][rr] = -1;
				}
			}
		}
		// теперь колонку
		k = 0; mi = false; pl = false;
		for (int ii = rr-1; ii >= 0; ii--) {
			item = board[cc][ii];
			if (item < 0 || ((items[item].type & 0x0f) >> 1) != cvet)
				break;
			k++; mi = true;
		}
		for (int ii = rr + 1; ii < 8; ii++) {
			item = board[cc][ii];
			if (item < 0 || ((items[item].type & 0x0f) >> 1) != cvet)
				break;
			k++; pl = true;
		}
		if (k >= 2) {		// нужно взорвать
			if (mi) {
				for (int ii = rr - 1; ii >= 0; ii--) {
					item = board[cc][ii];
					if (item < 0 || ((items[item].type & 0x0f) >> 1) != cvet)
						break;
					board[cc][ii] = -1;
				}
			}
			if (pl) {
				for (int ii = rr + 1; ii < 8; ii++) {
					item = board[cc][ii];
					if (item < 0 || ((items[item].type & 0x0f) >> 1) != cvet)
						break;
					board[cc][ii] = -1;
				}
			}
		}
		// нужно взорвать и исчезнуть
		board[cc][rr] = -1;
	}
}
