package com.dorredex.montezuma2.idreamsky;

/**
 * Loads the level table and per-difficulty piece options from a binary resource. The PARAM_
 * constants index rows of levels. The CHAIN_, STEEL_ and BONUS_ constants index rows of
 * capsOptions.
 */
public class Z_base_ZuMa_Levels
{
	public static final int PARAM_GEMS = 0; // 0 - выдавать кристаллы
	public static final int PARAM_FORBID_CAPS = 1; // 1 - запретить колпаки
	public static final int PARAM_FORBID_STEEL = 2; // 2 - запретить стальные шарики
	public static final int PARAM_FORBID_CHAIN = 3; // 3 - запретить тройные шарики
	public static final int PARAM_GOLD_TIME = 4; // 4 - время золота
	public static final int PARAM_GOLD_MONEY = 6; // 6 - сколько заработать за уровень для золота
	public static final int PARAM_SILVER_TIME = 7; // 7 - время серебра
	public static final int PARAM_SILVER_MONEY = 9; // 9 - сколько заработать за уровень для серебра
	public static final int PARAM_DEF_MONEY = 10; // 10 - сколько за уровень предложить
	public static final int PARAM_DUST_OUT_SPEED = 11; // 11 - скорость пыли

	public static final int CHAIN_ON_STEEL = 0; // 0 - тройные шарики падают на стальные
	public static final int CHAIN_PROBABILITY_BASE = 10; // 10 - тройные базовый шанс
	public static final int CHAIN_PROBABILITY_LEVEL = 13; // 13 - тройные шанс на уровне
	public static final int CHAIN_PROBABILITY_STEP = 11; // 11 - тройные шанс на шаге
	public static final int CHAIN_PROBABILITY_KOEF = 12; // 12 - тройные шанс на коэффициенте
	public static final int CHAIN_MAX_BASE = 14; // 14 - максимум тройных базовый
	public static final int CHAIN_MAX_LEVEL = 17; // 17 - максимум тройных на уровне
	public static final int CHAIN_MAX_STEP = 15; // 15 - максимум тройных на шаге
	public static final int CHAIN_MAX_KOEF = 16; // 16 - максимум тройных на коэффициенте

	public static final int BONUS_ON_STEEL = 1; // 1 - бонусы падают на стальные

	public static final int STEEL_PROBABILITY_BASE = 2; // 2 - базовый шанс
	public static final int STEEL_PROBABILITY_LEVEL = 5; // 5 - шанс на уровне
	public static final int STEEL_PROBABILITY_STEP = 3; // 3 - шанс на шаге
	public static final int STEEL_PROBABILITY_KOEF = 4; // 4 - шанс на коэффициенте
	public static final int STEEL_MAX_BASE = 6; // 6 - максимум стальных базовый
	public static final int STEEL_MAX_LEVEL = 9; // 9 - максимум стальных на уровне
	public static final int STEEL_MAX_STEP = 7; // 7 - максимум стальных на шаге
	public static final int STEEL_MAX_KOEF = 8; // 8 - максимум стальных на коэффициенте

	public static final int PARAM_LEVEL_ID = 15; // 15 - id уровня
	public static final int PARAM_MOVES_TO_WIN = 14; // 14 - ходов для победы
	public static final int PARAM_BUILDING_ID = 12; // id здания для улучшения
	public static final int PARAM_BUILDING_LEVEL = 13; // уровень улучшения

	public static int[][] levels;
	public static int[][] capsOptions;
	public static byte[][] levelsData;
	public static byte[][] bonusData;
	
	public static void loadLevels(String name)
	{
		byte[] data = UI_Loader.readData(name);
		DataBuffer db = new DataBuffer(data);
		
		// The read order must match the file: difficulty count, level count, level structs, an
		// optional level-info block, then the difficulty params.
		int difLevelCount = db.read();
		int levelCount = db.read();
		
		DataBuffer struct = new DataBuffer(db.readArray());
		DataBuffer levelInfo = null;
		byte[] levelInf = db.readArray();
		if (levelInf != null) levelInfo = new DataBuffer(levelInf);
		
		DataBuffer capsParams = new DataBuffer(db.readArray());
		
		levels = new int[levelCount][16];
		int forbid;
		int max = 0;
		for (int i = 0; i < levelCount; i++)
		{
			levels[i][0] = struct.read();
			levels[i][1] = struct.read();
			forbid = struct.read();
			// Bit 0 of the forbid byte goes to index 2 and the remaining bits to index 3. For
			// example, forbid 5 gives 1 and 2.
			levels[i][2] = forbid & 1;
			levels[i][3] = forbid >>= 1;
			levels[i][4] = struct.read();
			levels[i][5] = struct.read();
			levels[i][6] = struct.readShort();
			levels[i][7] = struct.read();
			levels[i][8] = struct.read();
			levels[i][9] = struct.readShort();
			levels[i][10] = struct.readShort();
			levels[i][11] = struct.readShort();
			// These four are signed bytes, so negative values are possible. Only levels whose
			// index 15 is non-negative own an entry in levelsData and bonusData.
			levels[i][12] = struct.readByte();
			levels[i][13] = struct.readByte();
			levels[i][14] = struct.readByte();
			levels[i][15] = struct.readByte();
			if (levels[i][15] >= 0) max++;
		}
		// The level-info block holds one level array and one bonus array per counted level, in
		// level order. With no counted levels, both tables are left as they were.
		if (max > 0)
		{
			levelsData = new byte[max][];
			bonusData = new byte[max][];
			for (int i = 0; i < max; i++)
			{
				levelsData[i] = levelInfo.readArray();
				bonusData[i] = levelInfo.readArray();
			}
		}
		
		// Each row holds 2 flags plus 4 groups of 3 ints and 1 byte, 18 values in all. The groups
		// are steel chance (2-5), steel maximum (6-9), chain chance (10-13) and chain maximum
		// (14-17). Each group stores base, step and koef as ints, then level as a byte.
		capsOptions = new int[difLevelCount][6 + 4 * 3];
		
		for (int i = 0; i < difLevelCount; i++)
		{
			int c = 0;
			forbid = capsParams.read();
			capsOptions[i][c++] = forbid & 1;
			capsOptions[i][c++] = forbid >>= 1;
			for (int i1 = 0; i1 < 4; i1++)
			{
				capsOptions[i][c++] = capsParams.readInt();
				capsOptions[i][c++] = capsParams.readInt();
				capsOptions[i][c++] = capsParams.readInt();
				capsOptions[i][c++] = capsParams.read();
			}
		}
	}
}
