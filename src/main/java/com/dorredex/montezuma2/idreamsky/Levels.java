/*
 * Parses one binary level resource into static tables that the rest of the game reads. The
 * resource holds a header of difficulty and level counts, then three arrays: per-level parameters,
 * optional layouts and per-difficulty cap generation options. loadLevels must run before these
 * tables are read, and it replaces levels and capsOptions on every call.
 */
package com.dorredex.montezuma2.idreamsky;

/**
 * load levels data
 */
public class Levels {

	public static byte[][] levelsData;	// данные уровней
	public static byte[][] bonusData;		// бонусные ¤чейки уровней
	public static int[][] levels;         // уровни и их параметры
	public static int[][] capsOptions;    // 4 типа на каждый уровень сложности

	// -- usage notes -- //

	/** levels[x][...]:
	 * 0 - has gems on level
	 * 12 Ч ID of building for upgrade
	 * 13 Ч min level of ID building for entering
	 * 14 Ч MOVES_TO_WIN
	 * 15 Ч LevelID */
	public static final int PARAM_GEMS = 0;
	public static final int PARAM_FORBID_CAPS = 1;
	public static final int PARAM_FORBID_STEEL = 2;
	public static final int PARAM_FORBID_CHAIN = 3;
	/**
	 * Slots 5 and 8 of a levels row are filled by loadLevels but have no named constant.
	 */
	public static final int PARAM_GOLD_TIME = 4;
	public static final int PARAM_SILVER_TIME = 7;
	public static final int PARAM_GOLD_MONEY = 6;
	public static final int PARAM_SILVER_MONEY = 9;
	public static final int PARAM_DEF_MONEY = 10;
	public static final int PARAM_DUST_OUT_SPEED = 11;
	public static final int PARAM_BUILDING_ID = 12;
	public static final int PARAM_BUILDING_LEVEL = 13;
	public static final int PARAM_MOVES_TO_WIN = 14;
	public static final int PARAM_LEVEL_ID = 15;

	/**
	 * Column indexes of a capsOptions row: two flags split from one byte, then four groups, each a
	 * base, step and koef read with readInt plus a level read with read.
	 */
	public static final int CHAIN_ON_STEEL				= 0;
	public static final int BONUS_ON_STEEL				= 1;
	// >1 Ч - steel data
	public static final int STEEL_PROBABILITY_BASE		= 2;
	public static final int STEEL_PROBABILITY_STEP		= 3;
	public static final int STEEL_PROBABILITY_KOEF		= 4;
	public static final int STEEL_PROBABILITY_LEVEL		= 5;
	public static final int STEEL_MAX_BASE				= 6;
	public static final int STEEL_MAX_STEP				= 7;
	public static final int STEEL_MAX_KOEF				= 8;
	public static final int STEEL_MAX_LEVEL				= 9;
	// >9 Ч chain data
	public static final int CHAIN_PROBABILITY_BASE		= 10;
	public static final int CHAIN_PROBABILITY_STEP		= 11;
	public static final int CHAIN_PROBABILITY_KOEF		= 12;
	public static final int CHAIN_PROBABILITY_LEVEL		= 13;
	public static final int CHAIN_MAX_BASE				= 14;
	public static final int CHAIN_MAX_STEP				= 15;
	public static final int CHAIN_MAX_KOEF				= 16;
	public static final int CHAIN_MAX_LEVEL				= 17;

	/** load levels data */
	public static void loadLevels(String name) {
		DataBuffer db, struct, levelInfo, capsParams;
		byte[] data = Loader.readData(name);
		db = new DataBuffer(data);
		// read header
		int difLevelCount = (int)db.read();
		int levelCount = (int)db.read();
		// read levels data
		struct = new DataBuffer(db.readArray());
		// read levels map
		levelInfo = null;
		byte[] levelInf = db.readArray();
		// The layout array may be absent, and then levelInfo stays null.
		if (levelInf != null) levelInfo = new DataBuffer(levelInf);
		// read caps params
		capsParams = new DataBuffer(db.readArray());
		// fill levels data
		levels = new int[levelCount][16];
		int max = 0;
		int forbid;
		for ( int i = 0; i < levelCount; i++ ) {
			levels[i][PARAM_GEMS]				= struct.read();
			levels[i][PARAM_FORBID_CAPS]		= struct.read();
			forbid = struct.read();
			levels[i][PARAM_FORBID_STEEL]		= forbid & 1;
			// One byte packs both flags: bit 0 forbids steel and the bits above it forbid chain,
			// e.g. 3 gives steel 1 and chain 1, while 2 gives steel 0 and chain 1.
			levels[i][PARAM_FORBID_CHAIN]		= forbid >> 1;
			levels[i][PARAM_GOLD_TIME]			= struct.read();
			levels[i][5]						= struct.read();
			levels[i][PARAM_GOLD_MONEY]			= struct.readShort();
			levels[i][PARAM_SILVER_TIME]		= struct.read();
			levels[i][8]						= struct.read();
			levels[i][PARAM_SILVER_MONEY]		= struct.readShort();
			levels[i][PARAM_DEF_MONEY]			= struct.readShort();
			levels[i][PARAM_DUST_OUT_SPEED]		= struct.readShort();
			
			// The last four fields use readByte; a negative LEVEL_ID means the level takes no
			// layout pair.
			levels[i][PARAM_BUILDING_ID]		= struct.readByte();
			levels[i][PARAM_BUILDING_LEVEL]		= struct.readByte();
			levels[i][PARAM_MOVES_TO_WIN]		= struct.readByte();
			levels[i][PARAM_LEVEL_ID]			= struct.readByte();
			// count levels that have layout data
			if (levels[i][PARAM_LEVEL_ID] >= 0) max++;
		}
		//  read levels layout
		if (max > 0) {
			// For each counted level, a layout array and then a bonus array are read in turn, in
			// file order.
			levelsData = new byte[max][];
			bonusData = new byte[max][];
			for (int i = 0; i < max; i++) {
				levelsData[i] = levelInfo.readArray();
				bonusData[i] = levelInfo.readArray();
			}
		}
		// fill caps parameters
		capsOptions = new int[difLevelCount][18];
		int pos;
		for (int i = 0; i < difLevelCount;i++) {
			pos = 0;
			forbid = capsParams.read();
			capsOptions[i][pos++] = forbid & 1;
			capsOptions[i][pos++] = forbid >> 1;
			for (int j = 0; j < 4; j++) {
				capsOptions[i][pos++] = capsParams.readInt();
				capsOptions[i][pos++] = capsParams.readInt();
				capsOptions[i][pos++] = capsParams.readInt();
				capsOptions[i][pos++] = capsParams.read();
			}
		}
	}
}
