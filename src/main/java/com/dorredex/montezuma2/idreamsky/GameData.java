/*
 * Holds the game's shared settings: fixed timing constants, per-level lookup tables, a sine table,
 * and sprite and layout values that Init rewrites to suit the screen width. Callers must run Init
 * only after GameView.Width is known. Widths below 480 match no branch, so the initializer
 * defaults stay in force. A separate int array is copied in through setData and then read by index
 * through var, which Window uses for button spacing.
 */
package com.dorredex.montezuma2.idreamsky;

public class GameData
{
	
	public static final String STR_ACTIVATION = "STR0";


	public static final int TIME_TITLE= 2000;

	public static final int TIME_SHOW_SCORE = 1500;

	public static final int TIME_FIREPOST = 800;

	public static final int TIME_SHOW_LEVEL = 3000;
	public static final int TIME_SHOW_COMBO = 3000;
	
	public static final int TIME_SHOW_SUPERMODE = 3000;
	
	public static final int TIME_DETONATION = 5;
	

	public static final String CHEAT_STRING = "IDKFA";

	/**
	 * Stays null until setData runs, so var throws NullPointerException before then, and an index
	 * out of range throws ArrayIndexOutOfBoundsException.
	 */
	private static int[] data;

	public static int STAGE = 6;

	public static int otstupNeLezet = 1;
	

	/**
	 * Init overwrites these arrays element by element rather than replacing them, so any code
	 * holding the same array reference sees the new values.
	 */
	public static int[] globusID=new int[]{156,155};
	public static int suppID=19;
	public static int[] strelkiID=new int[]{137,138};
	public static int[] strelkiPos=new int[]{2,8};	
	
	public static int AWARD_BOX_MINUS_KUB=56;
	public static int AWARD_BOX_SDVIG=16;
	public static int TIME_EXPLOSION=8;
	

	   public static final int MAX_FINGER=30;
	   
	   
	   /**
	    * Has 17 entries, the same count as the rows of help and stat below.
	    */
	   public static int[] itemSpeed = {0,0, 350,500,500,700,550,900,550, 800,800, 1200,1400,1400,1400,1400,1400};

		/**
		 * Row 2 is the only row that differs from the others, here and in stat.
		 */
		public static int[][] help = 
		{

			 {4,9,10,11,12,13,14},  {4,9,10,11,12,13,14},  {4,15,9,16,10,17,11,18,12,13,19,14},
			 {4,9,10,11,12,13,14},  {4,9,10,11,12,13,14},  {4,9,10,11,12,13,14},
			 {4,9,10,11,12,13,14},{4,9,10,11,12,13,14},{4,9,10,11,12,13,14},
			 {4,9,10,11,12,13,14},{4,9,10,11,12,13,14},{4,9,10,11,12,13,14},
			 {4,9,10,11,12,13,14},{4,9,10,11,12,13,14},{4,9,10,11,12,13,14},
			 {4,9,10,11,12,13,14},{4,9,10,11,12,13,14}

		};
		
		public static int[][] stat = 
		{

			 {15,16,17},  {15,16,17},  {20,21,22},
			 {15,16,17},  {15,16,17},  {15,16,17},
			 {15,16,17},{15,16,17},{15,16,17},
			 {15,16,17},{15,16,17},{15,16,17},
			 {15,16,17},{15,16,17},{15,16,17},
			 {15,16,17},{15,16,17}

		};

		
		public static final boolean OLDDATA=true;	   
		public static final boolean ANDROID = true;
		
		public static void setData(int[] data)
		{
			// Copies element by element, so later writes to the caller's array do not change the
			// stored values; a null argument throws at data.length.
			int n = data.length;
			GameData.data = new int[n];
			for (int i = 0; i < n; i++)
				GameData.data[i] = data[i];
		}

		public final static int var(int num)
		{
			return data[num];
		}

		public static void Init()
		{
			// Each band includes its lower bound and excludes its upper one. The 800 and 900 bands
			// set the same values except STAGE (11 and 14). Widths from 1200 up share the 1000
			// band's sprite IDs but use a wider strelkiPos pair.
			if (GameView.Width >= 480 && GameView.Width < 800)
			{
				TIME_EXPLOSION=5;
				Match3Board.processDelayMin=100;
				
				STAGE = 10;
				globusID[0]=152;
				globusID[1]=151;
				suppID=19;
				strelkiID[0]=137;
				strelkiID[1]=138;
				strelkiPos[0]=2;
				strelkiPos[1]=10;
				
				AWARD_BOX_MINUS_KUB=58;
				AWARD_BOX_SDVIG=17;
				
				
			}
			else
				if (GameView.Width >= 800 && GameView.Width < 900)
			{
				STAGE = 11;

				otstupNeLezet = 3;
				globusID[0]=137;
				globusID[1]=151;
				suppID=18;
				strelkiID[0]=152;
				strelkiID[1]=138;
				strelkiPos[0]=5;
				strelkiPos[1]=14;
				AWARD_BOX_MINUS_KUB=76;
				AWARD_BOX_SDVIG=22;
			}
			
				else
					if (GameView.Width >= 900 && GameView.Width < 1000)
					{
					STAGE = 14;

					otstupNeLezet = 3;
					globusID[0]=137;
					globusID[1]=151;
					suppID=18;
					strelkiID[0]=152;
					strelkiID[1]=138;
					strelkiPos[0]=5;
					strelkiPos[1]=14;
					AWARD_BOX_MINUS_KUB=76;
					AWARD_BOX_SDVIG=22;
				}
				else
					if (GameView.Width >= 1000 && GameView.Width < 1200)
					{
					STAGE = 12;

					otstupNeLezet = 3;
					globusID[0]=147;
					globusID[1]=146;
					suppID=18;
					strelkiID[0]=138;
					strelkiID[1]=137;
					
					strelkiPos[0]=5;
					strelkiPos[1]=13;
					AWARD_BOX_MINUS_KUB=76;
					AWARD_BOX_SDVIG=22;
				}
					else
						if (GameView.Width >= 1200)
						{
						STAGE = 16;

						otstupNeLezet = 3;
						globusID[0]=147;
						globusID[1]=146;
						suppID=18;
						strelkiID[0]=138;
						strelkiID[1]=137;
						
						strelkiPos[0]=6;
						strelkiPos[1]=20;
						
						AWARD_BOX_MINUS_KUB=76;
						AWARD_BOX_SDVIG=22;
					}
	        }
		
	      /**
	       * Twenty steps of 18 degrees, scaled by 1024: index 5 holds 1024 for 90 degrees, and
	       * index 15 holds -1024 for 270 degrees.
	       */
	      public static final int[] sin=
		   {
		        0,316,601,828,973,1024,973,828,601,316,
		        0,-317,-602,-829,-974,-1024,-974,-829,-602,-317
		   };	      
	   
	      
}
