/*
 * Runs an 8x8 match-three board whose pieces are Z_base_ZuMa_Match3Item objects kept in a 64-slot
 * array. buildBoard() rebuilds the cell-to-slot grid from piece positions whenever matching,
 * swapping or bonuses need cell lookups. The owner calls next() each frame: it advances
 * animations, removes killed pieces and fires their bonuses, and re-runs
 * Z_base_ZuMa_Match3Solution matching once motion settles. It then refills gaps and, when no move
 * remains, either clears and refills the board or, in game mode 2, returns 1. selectItem() turns
 * taps into swaps, and the kill and bonus methods mark pieces that processItems() later finishes.
 * Snapshots pack one byte per cell, and in game mode 2 they form an undo stack of up to 16 states.
 */
package com.dorredex.montezuma2.idreamsky;

public class Z_base_ZuMa_Match3Board {
	public static final int BOARD_SIZE = 8;
	public static final int BOARD_LENGTH = BOARD_SIZE*BOARD_SIZE;
	/**
	 * Pixel side of one cell; piece coordinates are divided by it to get row and column. Static,
	 * so it is shared by every board.
	 */
	public static int itemSize;
	/**
	 * processDelay is reset to this while any piece shakes; idle pieces only advance once
	 * processDelay has counted down to zero.
	 */
	public static int processDelayMin = 400;
	/**
	 * Pieces by slot, null for a free slot. A slot is not tied to a grid cell; buildBoard() maps
	 * cells to slots.
	 */
	public Z_base_ZuMa_Match3Item items[] = new Z_base_ZuMa_Match3Item[BOARD_LENGTH];
	/**
	 * Packed snapshot, one byte per cell in row-major order (index row*8+col); it always aliases
	 * one row of boardUndo.
	 */
	public byte boardState[];
	/**
	 * Up to 16 snapshots; undoPos selects the current one.
	 */
	public byte boardUndo[][] = new byte[16][BOARD_LENGTH];
	/**
	 * Bonus level per cell restored from a snapshot, or -1 to use the town's bonus level minus
	 * one.
	 */
	public byte bonusForce[][] = new byte[8][8];
	/**
	 * Bonus level per cell parallel to boardState, -1 where the cell holds no bonus.
	 */
	public byte bonusState[];
	public byte bonusUndo[][] = new byte[16][BOARD_LENGTH];
	public int selectedItem;
	public int undoPos;
	public int maxItems;
	/**
	 * Move counter and score saved alongside each snapshot, restored by undo().
	 */
	public int movesUndo[] = new int[16];
	public int scoresUndo[] = new int[16];
	/**
	 * Slots of live pieces ordered by descending y, rebuilt by every processItems(); touch
	 * rectangle k belongs to slot sort[k].
	 */
	private int sort[] = new int[BOARD_LENGTH];
	/**
	 * Delayed kill per slot: 0 means none, otherwise shake time plus one, consumed by the next
	 * processItems().
	 */
	private int toKill[] = new int[BOARD_LENGTH];
	/**
	 * After buildBoard() this holds slot indices or -1, but undo(), fillBoard() and mixBoard()
	 * temporarily fill it with packed codes.
	 */
	public int board[][] = new int[BOARD_SIZE][BOARD_SIZE];			// Индексы.
	public int mask[][] = new int[BOARD_SIZE][BOARD_SIZE];			// Маска map, заполняется 0 или -1;
	private int calcTmp[][] = new int[BOARD_SIZE][BOARD_SIZE];
	private int tmpItems[] = new int[BOARD_LENGTH];
	/**
	 * Filled by match3.getMove(); moves[0][0] < 0 is read as no move available.
	 */
	public int moves[][] = new int[64][4];
	/**
	 * Kill statistics per match group, reset at the start of every next(); columns are described
	 * at killItem(int).
	 */
	public int group[][] = new int[50][8];

	/**
	 * Hit box {left, top, right, bottom} per sorted piece; rows without a piece are parked at
	 * 10000.
	 */
	private int touch[][] = new int[64][4];
	private int awardParam[] = new int[10];

	public int boardX, boardY;
	private int selectedRow, selectedCol;
	private int selectedForTotem;
	private boolean isMove, isShake;
	public boolean isUserSelect;
	private int processDelay;
	public boolean isChange;
	public boolean isAnimation;
	/**
	 * needCheck asks for a delayed match check after animations end; forceCheck asks for one
	 * immediately when movement stops.
	 */
	private boolean needCheck;
	private boolean forceCheck;
	private boolean isClear;
	private boolean needAdd;
	private boolean needSave;
	private int oldAnim, stopTime, checkTime;
	private final int stopTimeMax = 500;
	private final int checkTimeMax = 100;
	private final int processDelayMax = 400;
	private int levelParams[];
	private int capsOption[];
	public boolean steelShield;		// Защита стальных блоков.
	public int maxSteel;			// Максимум стальных блоков на поле.
	public int steelProbability;	// Вероятность появления стального блока.
	public int maxFrozen;			// Замороженных.
	public int frozenProbability;
	/**
	 * Maps a piece type (type>>1) to a key into enabledTotem; type 7, which is stored as item type
	 * 14, maps to -1.
	 */
	private int[] item2Totem = {4, 5, 1, 0, 2, 3, 6, -1};
	private int[] enabledTotem = {0, 1, 2, 3, 4, 5, 6};
	private Z_base_ZuMa_Match3Solution match3;
	private Z_base_ZuMa_Match3 p;
	public int level;
	private int sortCount;
	// Смещения клеток {столбец, строка}, поражаемых бомбой, для каждого уровня бонуса.
	private int tnt[][][] = {{{0, 0}, {-1, 0}, {1, 0}, {0, -1}, {0, 1}},
							 {{0, 0}, {-1, 0}, {1, 0}, {0, -1}, {0, 1}, {-1, -1}, {1, -1}, {-1, 1}, {1, 1}},
							 {{0, 0}, {-1, 0}, {1, 0}, {0, -1}, {0, 1}, {-1, -1}, {1, -1}, {-1, 1}, {1, 1}, {-2, 0}, {2, 0}},
							 {{0, 0}, {-1, 0}, {1, 0}, {0, -1}, {0, 1}, {-1, -1}, {1, -1}, {-1, 1}, {1, 1}, {-2, 0}, {2, 0}, {-2, -1}, {-2, 1}, {2, -1}, {2, 1}, { -1, -2}, {0, -2}, {1, -2}, {-1, 2}, {0, 2}, {1, 2}}};

	/**
	 * Counts occupied cells (low nibble not 15) in the current snapshot; the constructor stores
	 * this as maxItems in mode 2.
	 */
	public int getItemsLast() {
		int n = 0;
		int l = boardState.length;
		for (int i = 0; i < l; i++) {
			if ((boardState[i]&0xf)!=15) {
				n++;
			}
		}
		return n;
	}

	/**
	 * In mode 2 undoPos starts at -1 so the first saveBoard() advances it to slot 0. A non-null
	 * state or bon must hold at least 64 entries, and bon is read row-major into bonusForce (i>>3
	 * is the row, i&7 the column).
	 */
	public Z_base_ZuMa_Match3Board(Z_base_ZuMa_Match3 parent, int lev, byte[] state, byte[] bon, boolean calcItems) {
		p = parent;
		level = lev;
		match3 = new Z_base_ZuMa_Match3Solution(BOARD_SIZE);

		selectedItem = -1;
		if (Game.gameMode == 2) {
			undoPos = -1;
		} else {
			undoPos = 0;
		}

		// Aliasing the first undo row means the copy below fills snapshot 0 directly.
		boardState = boardUndo[0];
		bonusState = bonusUndo[0];

		initLevelParams(lev);

		int l = boardState.length;
		if (state != null) {
			for (int i = 0; i < l; i++) {
				boardState[i] = state[i];
			}
		} else {
			for (int i = 0; i < l; i++) {
				boardState[i] = 15;
			}
		}
		int s = BOARD_SIZE;
		if (bon != null) {
			for (int i = 0; i < l; i++) {
				bonusForce[i>>3][i&0x7] = bon[i];
			}
		} else {
			for (int i = 0; i < s; i++) {
				for (int j = 0; j < s; j++) {
					bonusForce[i][j] = -1;
				}
			}
		}

		if (Game.gameMode == 2 && calcItems) {
			maxItems = getItemsLast();
		}

		isChange = true;
	}

	/**
	 * capsOption has one row per block of 40 levels, and lev%40 is the progress within the block.
	 * Each maximum keeps base + progress*step with its low 16 bits shifted off. The probabilities
	 * are compared with getRandom(20000) in addItems(). Zeroing levelParams[3] or levelParams[2]
	 * enables frozen or steel spawning there, and it writes into the row held in
	 * Z_base_ZuMa_Levels.levels.
	 */
	public void initLevelParams(int lev) {
		levelParams = Z_base_ZuMa_Levels.levels[lev];
		capsOption = Z_base_ZuMa_Levels.capsOptions[(lev/40)];
		if (lev>=capsOption[13]) {
			levelParams[3] = 0;
		}
		int koef = GameUtil.fixMul(capsOption[15], capsOption[16]);
		maxFrozen = (capsOption[14]+(lev%40)*koef)>>16;		// Максимум на уровне.
		koef = GameUtil.fixMul(capsOption[11], capsOption[12]);
		frozenProbability = capsOption[10]+((lev%40)*koef);	// Шанс появления.
		if (lev>=capsOption[5]) {
			levelParams[2] = 0;
		}
		koef = GameUtil.fixMul(capsOption[7], capsOption[8]);
		maxSteel = (capsOption[6]+(lev%40)*koef)>>16;		// Максимум на уровне.
		koef = GameUtil.fixMul(capsOption[3], capsOption[4]);
		steelProbability = capsOption[2]+((lev%40)*koef);	// Шанс появления.
		steelShield = false;
	}

	/**Сохраняет упрощённое состояние доски. В младших 4 битах тип предмета.
	 * Бит 4 означает бонус, номер бонуса хранится начиная с бита 5.
	 * Иначе бит 5 означает кристалл, бит 6 - заморозку.
	 */
	private void saveBoard() {
		// Rebuilding first makes the encoding reflect only resting pieces; animating or off-grid
		// pieces are saved as empty (15).
		buildBoard();
		int brd[][] = board;
		int s = BOARD_SIZE;
		int l;
		int n = 0;

		// Each save in mode 2 pushes a slot. When all 16 are used, every row shifts down one,
		// dropping the oldest, and undoPos stays at 15.
		if (Game.gameMode == 2) {
			l = boardUndo.length;
			if (undoPos<l-1) {
				undoPos++;
			} else {
				for (int i = 1; i < l; i++) {
					for (int j = 0; j < BOARD_LENGTH; j++) {
						boardUndo[i-1][j] = boardUndo[i][j];
						bonusUndo[i-1][j] = bonusUndo[i][j];
					}
					movesUndo[i-1] = movesUndo[i];
					scoresUndo[i-1] = scoresUndo[i];
				}
			}
			boardState = boardUndo[undoPos];
			bonusState = bonusUndo[undoPos];
			movesUndo[undoPos] = p.moves;
			scoresUndo[undoPos] = p.score;
		}

		for (int i = 0; i < s; i++) {
			for (int j = 0; j < s; j++) {
				int item = 15;
				int bon = -1;
				// Example: a frozen crystal of type 3 encodes as 3|32|64 = 99; bomb-free bonus 2
				// on type 3 encodes as 3|16|(2<<5) = 83, so the bonus number reuses bits 5 and up
				// and decoders must test bit 4 first.
				if (brd[i][j] >= 0) {
					Z_base_ZuMa_Match3Item m3i = items[brd[i][j]]; 
					item = m3i.type>>1;
					int bo = m3i.bonus;
					if (bo<0) {
						if ((m3i.type&0x1)==1) {
							item |= 1<<5;
						}
						if (m3i.frozen) {
							item |= 1<<6;
						}
					} else {
						item |= 1<<4;
						item |= bo<<5;
						bon = m3i.bonusLevel;
					}
				}
				boardState[n] = (byte)item;
				bonusState[n] = (byte)bon;
				n++;
			}
		}
	}

	public void undo() {
		// Slot 0 is the oldest state kept, so at least two saved slots are needed to step back.
		if (undoPos<1) {
			return;
		}

		undoPos--;

		boardState = boardUndo[undoPos];
		bonusState = bonusUndo[undoPos];

		p.moves = movesUndo[undoPos];
		p.score = scoresUndo[undoPos];
		int n = 0;
		int s = BOARD_SIZE;
		int[][] brd = board;
		for (int i = 0; i < s; i++) {
			for (int j = 0; j < s; j++) {
				// board receives packed codes rather than slot indices so addItems() can decode
				// them; buildBoard() must run before board is used for lookups again.
				brd[i][j] = boardState[n]&0xff;
				bonusForce[i][j] = bonusState[n];
				n++;
			}
		}
		// Every piece is replaced and rebuilt directly on its grid cell from the restored
		// snapshot.
		items = null;
		items = new Z_base_ZuMa_Match3Item[BOARD_LENGTH];
		addItems(brd, true);
	}

	public boolean hasUndo() {
		return (undoPos>0);
	}

	public int getCrystals() {
		int n = 0;
		for (int i = 0; i < BOARD_LENGTH; i++) {
			// Bit 5 with bit 4 clear marks a crystal, since a bonus cell reuses bit 5. Example: 99
			// & 0x30 = 0x20 counts, 83 & 0x30 = 0x10 does not.
			if ((boardState[i]&0x30)==0x20) {
				n++;
			}
		}
		return n;
	}

	public void debugBoard(int[][] brd) {
		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				System.out.print(brd[i][j]+", ");
			}
			System.out.println(" ");
		}
	}

	/**Заполнение игрового поля
	 * @param forceFill Заполняет поле как есть не меняя значений.
	 */
	public void fillBoard(boolean forceFill) {
		int brd[][] = board;
		int tmp[][] = calcTmp;
		int fix[][] = new int[8][8];
		int s = BOARD_SIZE;
		int max = p.itemNum;
		int itemList[] = p.itemList;
		int c = 0;
		// forceFill copies the packed codes unchanged.
		if (forceFill) {
			for (int i = 0; i < s; i++) {
				for (int j = 0; j < s; j++) {
					brd[i][j] = boardState[c++]&0xff;
				}
			}
		} else {
			// Empty cells get a random type from p.itemList while keeping their upper bits; fix
			// records each cell's given type, or 15 where it was drawn at random.
			for (int i = 0; i < s; i++) {
				for (int j = 0; j < s; j++) {
					int item = boardState[c++]&0xff;
					if ((item&0xf)==15) {
						brd[i][j] = item&0xf0|itemList[GameUtil.getRandom(max)];
					} else {
						brd[i][j] = item;
					}
					fix[i][j] = item&0xf;
				}
			}
		}

		int rep = 0;
		boolean repeat = true;
		// Repeats until calc marks no cell: marked cells with a given type receive it again, the
		// rest are redrawn.
		while (repeat) {
			convertItems(brd, tmp);
			match3.calc(tmp);
			repeat = false;
			for (int i = 0; i < s; i++) {
				for (int j = 0; j < s; j++) {
					if (tmp[i][j]>0) {
						int item;
						if (fix[i][j]!=15) {
							item = fix[i][j];
						} else {
							item = itemList[GameUtil.getRandom(max)];
						}
						brd[i][j] = brd[i][j]&0xf0|item;
						repeat = true;
					}
				}
			}
			rep++;
		}

		// All slots are cleared and new pieces are spawned above the board from the final codes.
		for (int i = 0; i < items.length; i++) {
			items[i] = null;
		}
		addItems(brd, false);
	}

	public boolean mixBoard() {
		// Returns false while animating or when any cell lacks a resting piece, so only a full,
		// still board is shuffled.
		if (isAnimation) {
			return false;
		}
		buildBoard();
		int[] tmp = new int[BOARD_LENGTH];
		int[] itemTmp = new int[BOARD_LENGTH];
		int[] indexes = new int[BOARD_LENGTH];
		int[] itemList = new int[BOARD_LENGTH];
		int[][] brd = board;
		int[][] boardIndexes = new int[BOARD_SIZE][BOARD_SIZE];
		int nSize = itemSize/3;
		int s = BOARD_SIZE;
		int n = 0;
		// Each cell's piece is packed with the same encoding saveBoard() uses, except that the
		// bonus level is left out.
		for (int i = 0; i < s; i++) {
			for (int j = 0; j < s; j++) {
				tmp[n] = brd[i][j];
				if (brd[i][j]<0) {
					return false;
				}
				Z_base_ZuMa_Match3Item m3i = items[brd[i][j]]; 
				int item = m3i.type>>1;
				int bonus = m3i.bonus;
				if (bonus<0) {
					if ((m3i.type&0x1)==1) {
						item |= 1<<5;
					}
					if (m3i.frozen) {
						item |= 1<<6;
					}
				} else {
					item |= 1<<4;
					item |= bonus<<5;
				}
				itemTmp[n] = item;
				n++;
			}
		}

		int r, c;
		int count = BOARD_LENGTH;
		int max = count;
		// Random permutation: each step draws one remaining entry, then compacts the rest. A slot
		// index and its code move as a pair, so every piece keeps its own type and flags.
		for (int i = 0; i < count; i++) {
			int rab = GameUtil.getRandom(max);
			indexes[i] = tmp[rab];
			itemList[i] = itemTmp[rab];
			tmp[rab] = -1;
			n = 0;
			for (int j = 0; j < max; j++) {
				if (tmp[j]<0) {
					continue;
				}
				tmp[n] = tmp[j];
				itemTmp[n] = itemTmp[j];
				n++;
			}
			max = n;
		}

		n = 0;
		for (int i = 0; i < s; i++) {
			for (int j = 0; j < s; j++) {
				board[i][j] = itemList[n];
				boardIndexes[i][j] = indexes[n++];
			}
		}

		int rep = 0;
		int[][] tbrd = calcTmp;
		boolean repeat = true;
		// Each pass swaps the first matched cell with a random cell, possibly itself, and
		// recomputes until no match remains.
		while (repeat) {
			convertItems(brd, tbrd);
			match3.calc(tbrd);
			repeat = false;
			for (int i = 0; i < s; i++) {
				for (int j = 0; j < s; j++) {
					if (tbrd[i][j]>0) {
						c = GameUtil.getRandom(s);
						r = GameUtil.getRandom(s);
						tmp[0] = brd[r][c];
						brd[r][c] = brd[i][j];
						brd[i][j] = tmp[0];
						tmp[0] = boardIndexes[r][c];
						boardIndexes[r][c] = boardIndexes[i][j];
						boardIndexes[i][j] = tmp[0];
						repeat = true;
						break;
					}
				}
				if (repeat) {
					break;
				}
			}
			rep++;
		}

		
		// Start points lie in a centred box of cells one third the size. Example: itemSize 60
		// gives nSize 20 and ofs (480-160)/2 = 160, so starts fall between 160 and 300.
		int ofs = (itemSize*s-s*nSize)>>1;
		for (int i = 0; i < s; i++) {
			for (int j = 0; j < s; j++) {
				// Types and flags are rewritten from the permuted codes. A bonus level comes from
				// bonusForce at the new cell or from the town, not from the piece's old level.
				Z_base_ZuMa_Match3Item m3i = items[boardIndexes[i][j]]; 
				m3i.type = (brd[i][j]&0xf)<<1;
				if ((brd[i][j]&0x10)==0x10) {
					m3i.bonus = brd[i][j]>>5;
					if (bonusForce[i][j]>=0) {
						m3i.bonusLevel = bonusForce[i][j]; 
					} else {
						m3i.bonusLevel = p.town.bonus[(int)m3i.bonus] - 1;
					}
				} else {
					if ((brd[i][j]&0x20)==0x20) {
						m3i.type++;
					}
					if ((brd[i][j]&0x40)==0x40) {
						m3i.frozen = true;
					}
				}
				m3i.directMove(GameUtil.getRandom(s)*nSize+ofs, GameUtil.getRandom(s)*nSize+ofs, itemSize*j, itemSize*i);
				
			}
		}
		isChange = true;
		return true;
	}

	/** Преобразует доску состояний в доску типов для поиска совпадений.
	 */
	private void convertItems(int[][] src, int[][] dst) {
		// Turns packed codes into calc input. Example: 7 becomes 101, the same code
		// getBoardItems() gives a type-14 piece; 15 becomes -1; 99 becomes 3.
		int s = BOARD_SIZE; 
		for (int i = 0; i < s; i++) {
			for (int j = 0; j < s; j++) {
				int item = src[i][j];
				if (item==7) {
					dst[i][j] = 101;
				} else if (item==15) {
					dst[i][j] = -1;
				} else {
					dst[i][j] = item&0xf;
				}
			}
		}
	}

	/**
	 * Slot n equals col*8 + rows counted from the bottom; for example, column 2's bottom cell (r =
	 * 7) uses slot 16.
	 */
	public void addItems(int[][] brd, boolean forceAdd) {
		int size = itemSize;
		int n = 0;
		int r;
		int s = BOARD_SIZE; 
		for (int i = 0; i < s; i++) {
			int c = 0;
			for (int j = 0; j < s; j++) {
				r = s-j-1;
				int item = brd[r][i]&0xf; 
				if (item!=15) {
					if (forceAdd) {
						// forceAdd puts the piece on its cell. Otherwise pieces stack above y =
						// -boardY, with the bottom row's piece lowest.
						items[n] = new Z_base_ZuMa_Match3Item(i*size, r*size, item<<1, items);
					} else {
						items[n] = new Z_base_ZuMa_Match3Item(i*size, -boardY-(c+1)*size, item<<1, items);
					}
					items[n].frame = GameUtil.getRandom(65536);
					if ((brd[r][i]&0x10)==0x10) {
						items[n].bonus = brd[r][i]>>5;
						if (bonusForce[r][i]>=0) {
							items[n].bonusLevel = bonusForce[r][i]; 
						} else {
							items[n].bonusLevel = p.town.bonus[(int)items[n].bonus] - 1;
						}
					} else {
						if ((brd[r][i]&0x20)==0x20) {
							items[n].type++;
						}
						if ((brd[r][i]&0x40)==0x40) {
							items[n].frozen = true;
						}
					}
				}
				c++;
				n++;
			}
		}
	}

	/**
	 * Refills free slots and returns true if any piece was created. Crystal, steel and frozen
	 * rolls apply only to the new pieces.
	 */
	private boolean addItems() {
		boolean f = false;
		int count = items.length;
		int size = itemSize;
		int boardSize = BOARD_SIZE;
		int x = 0;
		int n = 0;
		int m;
		int itemNum = p.itemNum;
		int[] itemList = p.itemList;
		int[] col = new int[boardSize];	// Сколько в колонке предметов.
		int[] min = new int[boardSize];
		int availableChrystals = p.maxCrystals-p.crystals; 
		int nCrystal = 0;
		int nFrozen = 0;
		int nSteel = 0;
		n = 0;
		// col counts pieces per column from x. min starts at 0, so it goes negative only when a
		// piece sits above the grid. Crystals already on the board reduce the crystals still
		// available.
		for (int i = 0; i < count; i++) {
			if (items[i]!=null) {
				m = (items[i].x)/size;
				col[m]++;
				if (items[i].y<min[m]) {
					min[m] = items[i].y;
				}
				if ((items[i].type&1)==1) {
					availableChrystals--;
					nCrystal++;
				}
				if (items[i].frozen) {
					nFrozen++;
				}
				if (items[i].type==14) {
					nSteel++;
				}
				continue;
			}
			tmpItems[n] = itemList[GameUtil.getRandom(itemNum)]<<1;
			n++;
		}
		int max = 4;
		
		int upgrade = p.town.upgrade[0];
		if (upgrade>0) {
			max = Z_base_ZuMa_Town.upgradeParam[0][upgrade-1];
		}
		
		
		// Example: maxCrystals 12, crystals 2 and one crystal on board give 9 available. With max
		// 4 this is capped to 3, and with at least 3 new pieces 0 to 3 of them become crystals.
		if (nCrystal<max) {
			if (availableChrystals>0) {
				if (availableChrystals>max-nCrystal) {
					availableChrystals = max-nCrystal;
				}
			}
			if (availableChrystals>0) {
				if (availableChrystals>n) {
					availableChrystals = n;
				}
				int num = GameUtil.getRandom(availableChrystals+1);
				m = 0;
				while (m<num) {
					int ind = GameUtil.getRandom(n);
					// Only non-crystal entries are picked, so each pick is distinct. A steel code
					// uses up a pick without becoming a crystal.
					if ((tmpItems[ind]&1)==0) {
						if (tmpItems[ind]!=14) {
							tmpItems[ind] |= 1;
						}
						m++;
					}
				}
			}
		}
		int it = 0;
		int fr = -1;
		int st = -1;
		// Steel and frozen each pick at most one new piece (st and fr index tmpItems) on a
		// successful getRandom(20000) draw.
		if (!steelShield && levelParams[2]==0 && nSteel<maxSteel) {
			if (GameUtil.getRandom(20000)<=steelProbability) {
				st = GameUtil.getRandom(n);
			}
		}
		
		if (levelParams[3]==0 && nFrozen<maxFrozen) {
			if (GameUtil.getRandom(20000)<=frozenProbability) {
				fr = GameUtil.getRandom(n);
			}
		}
		int y;
		int ofs = 0;
		int k;
		int x1 = x;
		for (int i = 0; i < boardSize; i++) {
			if (col[i]<boardSize) {
				// A column with no piece above the grid starts two cells above y = -boardY;
				// otherwise new pieces stack directly above its highest piece.
				if (min[i]>=0) {		// В колонке нет предметов выше поля.
					y = -boardY-size*2;
				} else {
					y = min[i]-size;
				}
				while (col[i]<boardSize) {
					k = ofs;
					// The free-slot search resumes after the last slot filled, so each slot is
					// taken once per call.
					while (k<count) {
						if (items[k]!=null) {
							k++;
						} else {
							items[k] = new Z_base_ZuMa_Match3Item(x1, y, tmpItems[it], items);
							items[k].frame = GameUtil.getRandom(65536);
							// Steel is never applied to a crystal, and frozen is never applied to
							// steel.
							if (st==it && items[k].type!=14 && (items[k].type&1)!=1) {
								items[k].type = 14;
							}
							if (fr==it && items[k].type!=14) {
								items[k].frozen = true;
							}
							it++;
							f = true;
							break;
						}
					}
					ofs = k+1;
					col[i]++;
					y -= size;
				}
			}
			x1 += size;
		}

		return f;
	}

	private void clearItems() {
		int count = items.length;
		int size = itemSize;
		int boardSize = BOARD_SIZE;
		int height = p.getHeight(); 
		
		for (int i = 0; i < count; i++) {
			if (items[i]!=null) {
				// Every piece is sent down to y = p.getHeight(), with its row counted from the
				// bottom as the third argument; isClear makes next() refill once all motion stops.
				items[i].moveTo(items[i].x, height, boardSize-1-items[i].y/size);
			}
		}
		isClear = true;
	}

	public void buildBoard() {
		int count = items.length;
		int size = itemSize;
		int boardSize = BOARD_SIZE;
		int c, r;

		for (int i = 0; i < boardSize; i++) {
			for (int j = 0; j < boardSize; j++) {
				board[i][j] = -1;
			}
		}
		for (int i = 0; i < count; i++) {
			if (items[i]==null || items[i].isAnimate()) {
				continue;
			}
			// Java division truncates toward zero, so y from -(size-1) to -1 still maps to row 0.
			c = (items[i].x)/size;
			r = items[i].y/size;
			if (r<0 || r>=boardSize || c<0 || c>=boardSize) {
				continue;
			}
			board[r][c] = i;
		}
	}
	
	/**
	 * Produces calc input from live pieces: steel (type 14) becomes 101, empty or animating cells
	 * become -1, others become type>>1.
	 */
	private void getBoardItems(int[][] brd) {
		int s = BOARD_SIZE;
		for (int i = 0; i < s; i++) {
			for (int j = 0; j < s; j++) {
				int item = board[i][j];
				if (item>=0 && items[item]!=null && !items[item].isAnimate()) {
					if (items[item].type==14) {
						brd[i][j] = 101; 
					} else {
						brd[i][j] = items[item].type>>1;
					}
				} else {
					brd[i][j] = -1; 
				}
			}
		}
	}

	/**
	 * Builds the getMove() mask: -1 for frozen or empty cells, 0 for free pieces.
	 */
	private void getFrozenItems(int[][] brd) {
		int s = BOARD_SIZE;
		for (int i = 0; i < s; i++) {
			for (int j = 0; j < s; j++) {
				int item = board[i][j];
				if (item>=0 && items[item]!=null && !items[item].isAnimate()) {
					if (items[item].frozen) {
						brd[i][j] = -1; 
					} else {
						brd[i][j] = 0; 
					}
				} else {
					brd[i][j] = -1; 
				}
			}
		}
	}

	private void calcBoard() {
		int brd[][] = calcTmp;
		getBoardItems(brd);
		// calc marks matched cells with positive numbers; a piece's group becomes that number
		// minus one and indexes the group table.
		match3.calc(brd);
		int totem = -1;
		int rTotem = -1;
		int c = 0;
		boolean select = false;
		int s = BOARD_SIZE;
		for (int i = 0; i < s; i++) {
			for (int j = 0; j < s; j++) {
				int item = board[i][j];
				if (brd[i][j]>0) {
					// Without a user swap the first matched piece picks the totem. After a swap, a
					// matched totem equal to the swapped piece's is preferred, and a totem the
					// town has none of is discarded.
					if (selectedForTotem==-1) {
						if (totem<0) {
							totem = enabledTotem[item2Totem[items[item].type>>1]];
						}
					} else {
						if (totem<0) {
							rTotem = enabledTotem[item2Totem[items[item].type>>1]]; 
							if (rTotem<0 || (rTotem>=0 && p.town.totem[rTotem]<=0)) {
								rTotem = -1;
							}
							if (rTotem==selectedForTotem) {
								totem = rTotem;
							}
						}
					}
					if (items[item].bonus>=0) {
						items[item].shake(D.TIME_EXPLOSION+1);
					} else {
						items[item].shake(D.TIME_EXPLOSION);
					}
					c++;
					items[item].group = brd[i][j]-1;
					select = true;
					isChange = true;
				}
			}
		}
		// rTotem keeps the value from the last matched cell examined, so this fallback applies
		// only when that cell's totem was available.
		if (totem<0 && rTotem>=0) {
			totem = rTotem;
		}
		// Only a match caused by the user's swap selects a totem. Four matched cells in total ask
		// p.selBonus(true) and more than four ask p.selBonus(false); the result is placed on a
		// random plain piece.
		if (isUserSelect && select) {
			p.selectTotem(totem);
			if (c>=4 && Game.gameMode!=2 && p.bonusNum>0) {
				int bonus = -1;
				if (c>4) {
					bonus = p.selBonus(false);
				} else {
					bonus = p.selBonus(true);
				}
				addBonus(bonus, p.town.bonus[bonus] - 1, tmpItems);
			}
			isUserSelect = false;
		}
	}

	/**
	 * Swaps two cells in a scratch type grid and reports whether calc marks either swapped cell;
	 * board must be current.
	 */
	private boolean needChange(int r1, int c1, int r2, int c2) {
		int brd[][] = calcTmp;
		getBoardItems(brd);
		int tmp = brd[r1][c1];
		brd[r1][c1] = brd[r2][c2];
		brd[r2][c2] = tmp;
		match3.calc(brd);
		int s = BOARD_SIZE;
		for (int i = 0; i < s; i++) {
			for (int j = 0; j < s; j++) {
				if (brd[i][j]>=1 && ((i==r1 && j==c1) || (i==r2 && j==c2))) {
					return true;
				}
			}
		}
		return false;
	}

	public void selectItem(int x, int y) {
		// downTouch returns a position in the sorted hit-box list, which sort[] maps back to a
		// slot.
		int item = UI_Loader.downTouch(touch, x, y);
		if (item<0) {
			return;
		}
		item = sort[item];
		int ds = 2;
		if (items[item]==null) {
			selectedItem = -1;
			return;
		}
		// Taps on the selected, animating or frozen pieces are ignored.
		if (item!=selectedItem && !items[item].isAnimate() && !items[item].frozen) {
			int col = items[item].x/itemSize;
			int row = items[item].y/itemSize;
			int dx = 0, dy = 0;
			if (selectedItem>=0) {
				if (items[selectedItem].isAnimate()) {
					selectedItem = -1;
				} else {
					dx = items[item].x - items[selectedItem].x;
					dy = items[item].y - items[selectedItem].y;
				}
			}
			if (selectedItem<0) {
				selectedItem = item;
				selectedRow = row;
				selectedCol = col;
			} else if (GameUtil.abs(dx)<=itemSize && items[item].y==items[selectedItem].y) {
				buildBoard();
				// A valid swap moves both pieces, counts a move and marks the next match as the
				// user's. The selected piece's type chooses selectedForTotem, and the bounds check
				// covers the -1 entry of item2Totem.
				if (needChange(row, col, selectedRow, selectedCol)) {
					items[item].moveTo(items[selectedItem].x, items[selectedItem].y);
					items[selectedItem].moveTo(items[item].x, items[item].y);
					isUserSelect = true;
					p.moves++;
					int totemKey = item2Totem[items[selectedItem].type>>1];
					if (totemKey>=0 && totemKey<enabledTotem.length) {
						selectedForTotem = enabledTotem[totemKey]; 
					} else {
						selectedForTotem = -1;
					}
				} else {
					// For a swap that makes no match, each piece gets moveBackTo toward a point ds
					// = 2 pixels short of the other's position.
					items[item].moveBackTo(items[selectedItem].x+GameUtil.sign(dx)*ds, items[selectedItem].y);
					items[selectedItem].moveBackTo(items[item].x-GameUtil.sign(dx)*ds, items[item].y);
					selectedForTotem = -1;
				}
				p.startMove();
				selectedItem = -1;
			} else if (GameUtil.abs(dy)<=itemSize && items[item].x==items[selectedItem].x) {
				buildBoard();
				if (needChange(row, col, selectedRow, selectedCol)) {
					items[item].moveTo(items[selectedItem].x, items[selectedItem].y);
					items[selectedItem].moveTo(items[item].x, items[item].y);
					isUserSelect = true;
					p.moves++;
					int totemKey = item2Totem[items[selectedItem].type>>1];
					if (totemKey>=0 && totemKey<enabledTotem.length) {
						selectedForTotem = enabledTotem[totemKey]; 
					} else {
						selectedForTotem = -1;
					}
				} else {
					items[item].moveBackTo(items[selectedItem].x, items[selectedItem].y+GameUtil.sign(dy)*ds);
					items[selectedItem].moveBackTo(items[item].x, items[item].y-GameUtil.sign(dy)*ds);
					selectedForTotem = -1;
				}
				p.startMove();
				selectedItem = -1;
			} else {
				selectedItem = item;
				selectedRow = row;
				selectedCol = col;
			}
			p.playSound(7);
		}
	}
	
    /**
     * Быстрая сортировка индексов предметов по убыванию координаты y.
     */
	private void SortObjects(int[] arr, int iLo, int iHi) {
		int lo = iLo;
		int hi = iHi;
		Z_base_ZuMa_Match3Item[] _items = items;
		// The pivot is the middle entry's y; every entry of arr must refer to a non-null piece.
		int mid = _items[arr[(lo + hi) >> 1]].y;
		do {
			while (_items[arr[lo]].y > mid) lo++;
			while (_items[arr[hi]].y < mid) hi--;
			if (lo <= hi) {
				int temp = arr[lo];
				arr[lo++] = arr[hi];
				arr[hi--] = temp;
			}
			if (!(lo <= hi)) {
				if (hi > iLo)
					SortObjects(arr, iLo, hi);
				if (lo < iHi)
					SortObjects(arr, lo, iHi);
				return;
			}
		} while (true);
	} 

	private int processItems(long deltaT) {
		int count = items.length;
		int size = itemSize;
		// size equals itemSize, so ofs1 is 0 and ofs2 is itemSize: each hit box is the piece's own
		// cell square.
		int ofs1 = (itemSize-size)>>1;
		int ofs2 = ofs1+size;
		int n = 0;
		int anim = 0;
		sortCount = 0;
		isMove = false;
		isShake = false;

		// Поиск предметов и сортировка по вертикали.
		for (int i = 0; i < count; i++) {
			if (items[i]!=null) {
				sort[sortCount++] = i;
				int a = items[i].action;
				if (!isMove) {
					// 2 - движение, 3 - возврат, 6 - прямое перемещение.
					if (a==2 || a==3 || a==6) {
						isMove = true;
					}
				}
				if (!isShake) {
					// 4 - тряска.
					if (a==4) {
						isShake = true;
					}
				}
			}
		}
		// Shaking overrides moving, so processDelay becomes processDelayMin when both occur.
		if (isMove) {
			processDelay = processDelayMax;
		}
		if (isShake) {
			processDelay = processDelayMin;
		}
		if (sortCount>0) {
			SortObjects(sort, 0, sortCount-1);
		}
		// Обработка отсортированных предметов.
		n = sortCount;
		for (int i = 0; i < n; i++) {
			if (items[sort[i]]==null) {
				continue;
			}
			// While anything moves or shakes, only active pieces advance; otherwise idle pieces
			// advance only after processDelay reaches zero.
			if (isMove || isShake) {
				if (items[sort[i]].action!=0) {
					items[sort[i]].next(deltaT);
				}
			} else {
				if (items[sort[i]].action==0) {
					if (processDelay==0) {
						items[sort[i]].next(deltaT);
					}
				} else {
					items[sort[i]].next(deltaT);
				}
			}
			items[sort[i]].frame++;
			touch[i][0] = items[sort[i]].x+ofs1;
			touch[i][1] = items[sort[i]].y+ofs1;
			touch[i][2] = items[sort[i]].x+ofs2;
			touch[i][3] = items[sort[i]].y+ofs2;
			// An animating selected piece loses its selection; a resting piece flagged kill is
			// removed here.
			if (items[sort[i]].isAnimate()) {
				anim++;
				if (selectedItem==sort[i]) {
					selectedItem = -1;
				}
			} else if (items[sort[i]].kill) {
				killItem(sort[i]);
			}
		}
		// Delayed kills from killItem(c, r, ...) start shaking now with their stored timer minus
		// one and count as animation.
		for (int i = 0; i < count; i++) {
			if (toKill[i]>0) {
				if (items[i]!=null) {
					anim++;
					items[i].shake(toKill[i]-1);
				}
				toKill[i] = 0; 
			}
		}
		if (n<count) {
			for (int i = n; i < count; i++) {
				touch[i][0] = 10000;
				touch[i][1] = 10000;
				touch[i][2] = 10001;
				touch[i][3] = 10001;
			}
		}
		// Returns animating pieces plus newly scheduled kills; next() compares this with oldAnim.
		return anim;
	}

	/**
	 * Group columns: 0 piece type, 1 kills, 2 crystals, 3 at least 1 (a rainbow bonus overwrites
	 * it), 4 bonuses fired, 5 thaws, 6/7 position of the group's first kill.
	 */
	private void killItem(int n) {
		Z_base_ZuMa_Match3Item item = items[n];
		int gr = item.group;
		p.comboTime = 0;
		if (group[gr][6]<0 || group[gr][7]<0) {
			group[gr][6] = item.x;
			group[gr][7] = item.y;
		}
		// A frozen piece only thaws: it stays on the board and leaves its group, but still counts
		// in p.destroyed.
		if (item.frozen) {
			item.frozen = false;
			item.kill = false;
			group[gr][1]++;
			group[gr][5]++;
			item.group = -1;
		} else {
			// needAdd asks next() to refill once motion allows.
			needAdd = true;
			group[gr][0] = item.type>>1;
			group[gr][1]++;
			if (group[gr][3]==0) {
				group[gr][3] = 1;
			}
			boolean snd = true; 
			p.addTask(new int[]{6, item.type>>1, item.x, item.y, 1000});
			if (item.bonus>=0) {
				snd = false;
				useBonus(item);
				group[gr][4]++;
			} else if ((item.type&1)==1) {
				snd = false;
				p.addTask(new int[]{0, item.type>>1, item.x, item.y, 800});
				group[gr][2]++;
				p.playSound(10);
			}
			if (snd) {
				p.playSound(9);
			}
			items[n] = null;
		}
		p.destroyed++;
	}

	private void clearGroup() {
		// Rows return to their empty values every frame, so each row describes only kills made
		// during the current next().
		int l = group.length;
		for (int i = 0; i < l; i++) {
			group[i][0] = -1;
			group[i][1] = 0;
			group[i][2] = 0;
			group[i][3] = 0;
			group[i][4] = 0;
			group[i][5] = 0;
			group[i][6] = -1;
			group[i][7] = -1;
		}
	}
	
	public int next(long deltaT) {
		clearGroup();
		boolean wasMove = isMove; 
		int a = processItems(deltaT);
		// When movement has just stopped, a match check is forced at once.
		if (!isMove & wasMove) {
			forceCheck = true;
		}
		processDelay -= deltaT;
		if (processDelay<0) {
			processDelay = 0;
		}
		if (a>0) {
			isAnimation = true;
		}
		// Matching runs when requested and more than checkTimeMax has passed, or when forced;
		// refill waits until nothing moves and is skipped in mode 2.
		if ((needCheck & checkTime>checkTimeMax) || forceCheck) {
			checkTime = 0;
			needCheck = false;
			forceCheck = false;
			buildBoard();
			calcBoard();
			if (needAdd && !isMove) {
				needAdd = false;
				if (Game.gameMode!=2) {
					addItems();
					isChange = true;
				}
			}
		} else {
			checkTime += deltaT;
		}
		
		// A drop in the animation count schedules a delayed check; any change restarts the
		// still-time counter.
		if (a!=oldAnim) {
			if (a<oldAnim) {
				checkTime = 0;
				needCheck = true;
			}
			oldAnim = a;
			stopTime = 0;
		} else if (a==0) {
			stopTime += deltaT;
			// The still-time counter returns to 0 after exceeding stopTimeMax. Example: with
			// deltaT 16, the 32nd still frame reaches 512 and resets it.
			if (stopTime>stopTimeMax) {
				stopTime = 0;
				isAnimation = false;
			}
			if (needAdd) {
 				needAdd = false;
				if (Game.gameMode!=2) {
					addItems();
					isChange = true;
				}
			} else if (isClear) {
				isClear = false;
				isChange = true;
				int l = boardState.length;
				for (int i = 0; i < l; i++) {
					boardState[i] = 15;
				}
				if (Game.gameMode!=2) {
					fillBoard(false);
				}
			} else if (isChange && stopTime==0) {
				isChange = false;
				buildBoard();
				getBoardItems(calcTmp);
				getFrozenItems(mask);
				match3.getMove(calcTmp, mask, moves);
				if (moves[0][0]<0) {
					// With crystals still missing and no move left, mode 2 saves and returns 1.
					// Other modes clear the board, and clearing ends in a refill.
					if (p.crystals!=p.maxCrystals) {
						if (Game.gameMode==2) {
							saveBoard();
							return 1;
						} else {
							clearItems();
							if (Game.gameMode==1) {
								p.clearCrystalBar();
							}
							p.addTask(new int[]{4, 3, 202, 3000});
						}
					}
				} else {
					needSave = true;
				}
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
	 * Returns false while animating or when getMove() finds nothing; moves then holds the result.
	 */
	public boolean getMoves() {
		if (isAnimation) {
			return false;
		}
		buildBoard();
		getBoardItems(calcTmp);
		getFrozenItems(mask);
		match3.getMove(calcTmp, mask, moves);
		if (moves[0][0]<0) {
			return false;
		}
		return true;
	}

	/**
	 * Counts resting, on-grid pieces not flagged kill.
	 */
	public int getItemCount() {
		int n = 0;
		int count = items.length;
		for (int i = 0; i < count; i++) {
			Z_base_ZuMa_Match3Item item = items[i];
			if (item==null || item.isAnimate() || item.y<0 || item.kill) {
				continue;
			}
			n++;
		}
		return n;
	}
	
	/**
	 * Draws random slots until n plain pieces (not frozen, bonus, steel or crystal) are stored in
	 * num. n is first capped at getItemCount(), and the capped n is returned.
	 */
	public int getItems(int n, int[] num) {
		int j = 0;
		int c;
		c = getItemCount();
		if (n>c) {
			n = c;
		}
		while (j<n) {
			c = GameUtil.getRandom(64);
			Z_base_ZuMa_Match3Item item = items[c]; 
			if (item==null || item.isAnimate() || item.y<0) {
				continue;
			}
			if (item.frozen) {
				continue;
			}
			if (item.bonus>=0) {
				continue;
			}
			if (item.type==14 || (item.type&1)==1) {
				continue;
			}
			num[j] = c;
			j++;
		}
		return n;
	}
	
	/**
	 * Collects resting pieces whose type>>1 matches, so crystal variants are included. num must
	 * hold items.length entries, since the tail is filled with -1.
	 */
	public int getItemsType(int type, int[] num) {
		int n = 0;
		Z_base_ZuMa_Match3Item item;
		int j = 0;
		int t;
		int count = items.length;
		for (int i = 0; i < count; i++) {
			item = items[i]; 
			if (item==null || item.isAnimate() || item.y<0 || item.kill) {
				continue;
			}
			t = item.type>>1; 
			if (t==type) {
				num[j] = i;
				j++;
				n++;
			}
		}
		for (int i = j; i < count; i++) {
			num[i] = -1;
		}
		return n;
	}

	/**
	 * Off-grid or empty cells are ignored. The kill is stored as timer+1 so 0 can mean none, and
	 * board must be current.
	 */
	public void killItem(int c, int r, int group, int timer) {
		if (c<0 || r<0 || c>=BOARD_SIZE || r>=BOARD_SIZE) {
			return;
		}
		if (board[r][c]<0) {
			return;
		}
		toKill[board[r][c]] = (timer+1);
		Z_base_ZuMa_Match3Item item = items[board[r][c]];
		item.group = group;
	}

	/**
	 * Shakes n random resting pieces that are neither bonus nor steel, assigning them to group; n
	 * is capped at getItemCount().
	 */
	public void killItems(int n, int group, int[] num) {
		int i = 0;
		int c = getItemCount();
		if (n>c) {
			n = c;
		}
		while (i<n) {
			c = GameUtil.getRandom(64);
			Z_base_ZuMa_Match3Item item = items[c]; 
			if (item==null || item.isAnimate() || item.y<0) {
				continue;
			}
			if (item.bonus>=0 || item.type==14) {
				continue;
			}
			item.shake(10);
			item.group = group;
			num[i] = c;
			i++;
		}
	}
	
	public int killItemsType(int type, int group, int[] num) {
		int j = 0;
		int t;
		int count = items.length;
		for (int i = 0; i < count; i++) {
			Z_base_ZuMa_Match3Item item = items[i]; 
			if (item==null || item.isAnimate() || item.y<0) {
				continue;
			}
			// type is a packed code: low nibble 15 matches any piece type. Bonus adds 16 first,
			// else frozen adds 64, else crystal adds 32. Example: 79 selects every frozen
			// non-bonus piece.
			t = (type&0xf)==15?15:item.type>>1;
			if (item.bonus>=0) {
				t += 16;
			} else if (item.frozen) {
				t += 64;
			} else if ((item.type&1)==1) {
				t += 32;
			}
			if (t==type) {
				item.shake(10);
				item.group = group;
				num[j] = i;
				j++;
			}
		}
		return j;
	}

	public void killFrozen(int[] num) {
		Z_base_ZuMa_Match3Item item;
		for (int i = 0; i < 64; i++) {
			item = items[i]; 
			if (item==null || item.isAnimate() || item.y<0) {
				continue;
			}
			// Only frozen crystals are thawed here.
			if (item.frozen) {
				if ((item.type&1)==1) {
					item.frozen = false;
				}
			}
		}
	}

	public void addBonus(int bonus, int level, int[] num) {
		int n = 0;
		int num2 = 1;
		int[] rab = new int[64];
		Z_base_ZuMa_Match3Item item;
		int m = 0;
		for (int i = 0; i < 64; i++) {
			item = items[i];
			// Candidates are resting plain pieces: not frozen, no bonus, not steel, not crystal.
			if (item!=null && !item.isAnimate() && item.y>=0 && !item.frozen && item.bonus<0 && item.type!=14 && (item.type&1)!=1) {
				rab[n] = i;
				n++;
			}
		}
		if (n==0) {
			return;
		}
		// One piece is chosen (num2 is 1) and its slot is written to num[0]; with no candidate
		// nothing changes.
		for (int i = 0; i < num2; i++) {
			m = GameUtil.getRandom(n);
			items[rab[m]].addBonus(bonus, level, 10);
			num[i] = rab[m];
			isChange = true;
		}
	}

	public void detonate(Z_base_ZuMa_Match3Item item, int level) {
		if (level<0) {
			level = 0;
		}
		int gr = 40;
		int r, c, i, l;
		// killItem(c, r, ...) reads board, so it must be rebuilt first.
		buildBoard();
		r = item.y/itemSize;
		c = item.x/itemSize;
		p.addTask(new int[]{7, 24, item.x, item.y});
		l = tnt[level].length;
		for (i = 0; i < l; i++) {
			// The delay grows with distance: |dc|+|dr|+5. The centre goes at 5, a side cell at 6
			// and a diagonal at 7.
			killItem(c+tnt[level][i][0], r+tnt[level][i][1], gr, GameUtil.abs(tnt[level][i][0])+5+GameUtil.abs(tnt[level][i][1]));
		}
		p.playSound(6);
	}

	private void useBonus(Z_base_ZuMa_Match3Item item) {
		int bon = item.bonus;
		// Bonus kills use group 40 plus the bonus number.
		int gr = 40+bon;
		p.usedBonus++;
		int i, l;
		int delay;
		int distance;
		if (bon==0) {	// Бомба.
			detonate(item, item.bonusLevel);
		} else if (bon==1) {	// Ракета.
			buildBoard();
			int t = item.bonusLevel;
			int r = item.y/itemSize;
			int c = item.x/itemSize;
			delay = 1;
			distance = 800;
			// Levels: 0 clears upward only, 1 the whole row, 2 the row and downward, 3 the row and
			// both directions. The delay is 1 + 2*distance.
			if (t==0 || t==3) {
				p.addTask(new int[]{8, item.x, item.y, 1, distance});
				for (i = r; i>=0; i--) {
					killItem(c, i, gr, delay+((r-i)<<1));
				}
			}
			if (t>0) {
				p.addTask(new int[]{8, item.x, item.y, 0, distance});
				p.addTask(new int[]{8, item.x, item.y, 2, distance});
				for (i = c; i>=0; i--) {
					killItem(i, r, gr, delay+((c-i)<<1)); 
				}
				for (i = c+1; i<8; i++) {
					killItem(i, r, gr, delay+((i-c)<<1));
				}
			}
			if (t>1) {
				p.addTask(new int[]{8, item.x, item.y, 3, distance});
				for (i = r+1; i<8; i++) {
					killItem(c, i, gr, delay+((i-r)<<1));
				}
			}
			p.playSound(14);
		} else if (bon==2) {	// Уничтожитель.
			int num = getItemsType(item.type>>1, tmpItems);
			p.addTask(new int[]{9, item.x, item.y, 0});
			int lev = item.bonusLevel;
			// At level 0 only (num-1)*2/3 of the same-type pieces are taken, in slot order; for
			// example 10 found gives 6. Kills are staggered by j.
			if (lev==0) {
				num = (num-1)*2/3; 
			}
			int j = 0;
			for (i = 0; i < num; i++) {
				Z_base_ZuMa_Match3Item killed = items[tmpItems[i]];
				killed.shake(j+1);
				killed.group = gr;
				p.addTask(new int[]{9, killed.x, killed.y, j>>1});
				p.addTask(new int[]{5, 100, 1, killed.x, killed.y, 1500, j+1});
				j++;
			}
			// Above level 1 every steel piece is destroyed as well.
			if (lev>1) {
				l = items.length;
				for (i = 0; i < l; i++) {
					if (items[i]==null || items[i].isAnimate() || items[i].kill) {
						continue;
					}
					if (items[i].type==14) {
						Z_base_ZuMa_Match3Item killed = items[i];
						killed.shake(j+1);
						killed.group = gr;
						p.addTask(new int[]{9, killed.x, killed.y, j>>1});
						p.addTask(new int[]{5, 100, 1, killed.x, killed.y, 1500, j+1});
						j++;
					}
				}
			}
			p.playSound(13);
		} else if (bon==3) {	// Радуга.
			// The rainbow writes its parameter into column 3 of the piece's own group row.
			group[item.group][3] = Z_base_ZuMa_Town.bonusParam[bon][item.bonusLevel]; 
			p.playSound(15);
		} else if (bon==4) {	// Часы.
			// Clock and lamp tasks fly from the piece's screen position (board offset added) to
			// the top-left of a bonusSize box centred on their target.
			int x = p.clockCenterX-(p.bonusSize>>1);
			int y = p.clockCenterY-(p.bonusSize>>1);
			int time = Z_base_ZuMa_Town.bonusParam[bon][item.bonusLevel];
			p.addTask(new int[]{10, time, item.x+boardX, item.y+boardY, x, y, 600, 5, 10});
			p.playSound(12);
		} else if (bon==5) {	// Лампочка.
			int x = p.hintButton[0]+((p.hintButton[2]-p.hintButton[0]-p.bonusSize)>>1);
			int y = p.hintButton[1]+((p.hintButton[3]-p.hintButton[1]-p.bonusSize)>>1);
			p.addTask(new int[]{11, 0x15, item.x+boardX, item.y+boardY, x, y, 800});
			int time = Z_base_ZuMa_Town.bonusParam[bon][item.bonusLevel];
			p.showHint(100, time, time, true);
			p.playSound(1);
		}
	}
}
