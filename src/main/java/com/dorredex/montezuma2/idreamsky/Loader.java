/*
 * Reads a binary resource of up to 12000 bytes into a static buffer and treats it as offset tables
 * of sprite regions, mosaics, animations, level and menu layouts, and wall records, then draws
 * them through the shared Graphics g onto a GameView-sized screen. init must run first: it loads
 * the buffer, the images named for the mode and the eight tables in ptr that every later lookup
 * jumps through. Drawing and query methods move the shared cursor index to an entry, read
 * big-endian fields with getByte and getInt, and put the cursor back before returning, so nested
 * calls leave an outer reader's position intact. Other methods wrap text, hit-test touches against
 * piece rectangles, build framed dialogs and buttons from animation frames, and ease a camera
 * offset toward a focus point inside the level bounds.
 */
package com.dorredex.montezuma2.idreamsky;

import java.io.DataInputStream;
import java.io.IOException;


/**
 * All state is static, so a new init replaces the buffer and tables that every caller reads from.
 */
public final class Loader {

		public static final int FOCUS_CENTER = 0;
		public static final int FOCUS_LEFT = 1;
		public static final int FOCUS_RIGHT = 2;

		/**
		 * Equal to FOCUS_CENTER, so setFocus with direct 0 takes the centring branch.
		 */
		private static final int FOCUS_ALIGN = FOCUS_CENTER;
		private static final int STEP_DIRECT = 0;
		/**
		 * readData always allocates exactly this many bytes; readFully throws if the resource is
		 * shorter, and the partly filled, zero-padded buffer is returned anyway.
		 */
		private static final int MAX_BYTE = 12000;

		/**
		 * When true, drawMosaic allocates a fresh getMosaicPos for each mosaic it draws, one
		 * screen [x, y] per piece, so only the last mosaic drawn is kept.
		 */
		public static boolean isGetMosaicPos = false;
		public static int[][] getMosaicPos = null;

		/**
		 * Eight offset tables read by init; the shown code uses ptr[0] for 9-byte region records,
		 * ptr[1] for mosaics, ptr[2] for animations, ptr[4] for menu items and the level animation
		 * list, ptr[5][0] for the level size and ptr[6][0] for walls.
		 */
		public static int[][] ptr = new int[8][];
		/**
		 * When nonzero, drawCollection skips regions whose top is at or below this y and crops the
		 * ones crossing it.
		 */
		public static int isCut = 0;

		/**
		 * Read only when mode is 5; calcVelocity clamps the camera against them, so other modes
		 * keep whatever values the last mode-5 load left.
		 */
		public static int widthLevel, heightLevel;
		
		public static Graphics g;
		
		private static byte[] data;
		/**
		 * Shared read cursor into data; every reader saves and restores it around its own seek.
		 */
		private static int index;

		/**
		 * Current frame per animation slot for drawLevel and drawItemMenu; cleared on init and
		 * whenever drawItemMenu switches to a different item.
		 */
		private static int[] cadrAnim = new int[16];
		/**
		 * Starts at -1 so the first drawItemMenu call always resets frames and rereads the key
		 * block.
		 */
		private static int lastItem = -1;
		private static int[] textParam = new int[16];

		private static boolean isKey = true;
		/**
		 * Ten bytes read after an item's text records; drawItemMenu uses key[8] as the next menu
		 * number (255 meaning none) and counts key[9] down once per draw.
		 */
		public static int[] key = new int[10];

		/**
		 * Camera offset that drawLevel subtracts from every level position; set by calcVelocity.
		 */
		public static int velocityX = 0;
		public static int velocityY = 0;

		private static int focusX = 0;
		private static int focusY = 0;
		private static int focusWidth = 0;
		private static int focusHeight = 0;
		/**
		 * Largest distance focusX and focusY move per calcVelocity call; 0 makes setFocus jump
		 * straight to the target.
		 */
		private static int focusSlow = 0;
		private static int focusType = 0;
		private static int focusNewX = 0;
		private static int focusNewY = 0;
		private static int currentSlowDirect = 0;
		private static int newSlowDirect = 0;

		/**
		 * Animation number per frame style; -1 means the style has no frame and the frame and
		 * button methods fall back or do nothing.
		 */
		public static int[] animFrame = { -1, -1, -1, -1 };
		/**
		 * Per style: tile width, tile height, top y of the second piece and its height, all taken
		 * from frame 16 of the style's animation.
		 */
		private static int[][] frameParam = new int[4][4];
		/**
		 * Start piece width, end piece width (set equal to the start), middle tile width and
		 * height, taken from frame 15 of the style's animation.
		 */
		private static int[] buttonParams = new int[] {10, 10, 10, 10};
		
		/**
		 * Stack of saved clip rectangles; its depth of 4 limits how many canvasClip calls may be
		 * open at once.
		 */
		private static int[][] clipRect = new int[4][4];
		private static int clipPtr = 0;
		
		/**
		 * Animations deferred by drawLevel for drawLevelPrev, each as animation, x, y and cadrAnim
		 * slot; it holds four entries.
		 */
		private static int[][] prev_layer = new int[4][4];
		private static int prevN = 0;
		
		/**
		 * Scratch arrays reused by getTouchRect, downTouch and intersect; the arrays those methods
		 * return are overwritten by the next call.
		 */
		private static int[] downBox = new int[4];
		private static int[] r = new int[4];
		private static int[] inter = new int[4]; 

		public static void init(String name, int mode) { init(name, mode, -1); }
		/**
		 * numMenu picks the alternate image list only for mode 0 with numMenu 1; every other
		 * combination uses Game.images[mode].
		 */
		public static void init(String name, int mode, int numMenu) {
		
			// Frame styles hold animation numbers of the previous file, so they are cleared before
			// the new tables are read.
			animFrame[0] = -1; animFrame[1] = -1; animFrame[2] = -1; animFrame[3] = -1;

			data = readData(name);
			index = 0;
			// The first byte is consumed only to move the cursor past it.
			final byte b = (byte)getByte();

			Game.mode = mode;

			if(Game.Img == null)
			{
				Game.Img = new Image[10];
			}

			// A length byte followed by that many bytes the loader skips without reading.
			int n = getByte();
			index += n;

			if (mode == 0 && numMenu == 1)
				Game.imgName = Game.extImages[mode];
			else
				Game.imgName = Game.images[mode];

			loadImg(Game.imgName);
			
			// Each table is a count byte followed by that many 16-bit offsets; bytes 02 00 10 01
			// 00 give ptr[j] = {16, 256}.
			for (int j = 0; j < ptr.length; ++j) {
				ptr[j] = new int[getByte()];
				for (int i = 0; i < ptr[j].length; ++i)
				{
					ptr[j][i] = getInt();
				}
			}

			// Mode 5 reads the level width and height from the start of table 5; this moves the
			// cursor, which no later step of init needs.
			if(Game.mode == 5) {
				index = ptr[5][0];
				widthLevel = getInt();
				heightLevel = getInt();
			}

			for (int i = 0; i < cadrAnim.length; ++i) cadrAnim[i] = 0;

		}

		/**
		 * Drops the images and the buffer; init must run again before any draw or lookup, and it
		 * recreates Game.Img.
		 */
		public static void clear() {
			Game.Img = null;
			data = null;
			System.gc();

		}
		

		
		/**
		 * Unless Game.isCacheImg is set, first frees every loaded image not listed in imgName,
		 * then loads the listed ones still missing. Each index maps to a lowercase letter file
		 * name: 0 gives "/img/a.png", 2 gives "/img/c.png". A failed load is printed and leaves
		 * the slot null, which drawCollection silently skips.
		 */
		public static void loadImg(int[] imgName) {
			if (!Game.isCacheImg)
			{
				int l = Game.Img.length;
				// Slots marked -1 are kept; slots left at 0 are released before System.gc.
				int[] del = new int[l];
				for (int i = 0; i < imgName.length; ++i)
				{
					if(imgName[i] >= 0 ) del[imgName[i]] = -1;
				}
				for (int i = 0; i < l; ++i)
				{
					if (del[i] == 0) Game.Img[i] = null;
				}
				System.gc();
			}
			for (int i = 0; i < imgName.length; ++i)
			{
				if (imgName[i] != -1 && Game.Img[imgName[i]] == null)
				{
					try
					{
						String names = "/img/" + (char)(imgName[i] + 97) + ".png";

						Game.Img[imgName[i]] = Image.createImage(names);
					}
					catch(Exception ex) { ex.printStackTrace();	}
				}
			}
		}

		public static byte[] readData(String name) {
			byte[] d = new byte[MAX_BYTE];

			DataInputStream dis = null;
			
			try
			{
				dis = new DataInputStream(GetResource.getResourceAsStream(name));
				// Fills the whole MAX_BYTE buffer regardless of the resource's real length.
				dis.readFully(d);
				dis.close();
				dis = null;
				
				if (0 == 0)
				{
					return d;
				}
			}
			catch (Exception e)
			{
				return d;
			}
			finally
			{
				if (dis != null)
				{
					try { dis.close(); }
					catch (IOException e1) { }
				}
			}
			return d;
		}

		private static int getByte()  {
			// Masks to an unsigned value in 0..255.
			return data[index++] & 0xFF;
		}
		
		private static int getInt()  {
			// Big-endian unsigned 16-bit read; bytes 0x01 0x2C give 300.
			return (getByte() << 8) + getByte();
		}
		
		/**
		 * Reads an 8-byte placement record: number, type, height, x, y. Type 1 measures y up from
		 * the screen bottom: with Height 320, height 40 and y 10 the returned y is 270.
		 */
		private static int[] getData() {
			final int[] ret = new int[3];

			ret[0] = getByte();
			final int type = getByte();
			final int height = getInt();
			ret[1] = getInt();
			ret[2] = getInt();

			if (type == 1)
			{
				ret[2] = GameView.Height - height - ret[2];
			}
			return ret;
		}

		/**
		 * Pushes the current clip before narrowing it; each call must be matched by canvasRestore,
		 * which pops in reverse order.
		 */
		public static final void canvasClip(int x, int y, int w, int h) {
			clipRect[clipPtr][0] = g.getClipX();
			clipRect[clipPtr][1] = g.getClipY();
			clipRect[clipPtr][2] = g.getClipWidth();
			clipRect[clipPtr][3] = g.getClipHeight();
			++clipPtr;	
			g.setClip(x, y, w, h);
		}

		public static final void canvasRestore() {
			--clipPtr;	
			g.setClip(clipRect[clipPtr][0], clipRect[clipPtr][1], clipRect[clipPtr][2], clipRect[clipPtr][3]);
		}
		
		public static void drawCollection(int col, int num, int x, int y) {
			drawCollection(col, num, x, y, -1, -1);
		}
		
		/**
		 * Each region record is 9 bytes: a skipped byte, then source x, y, width and height within
		 * the image chosen by Game.imgName[col]. lX only ever narrows the width, while lY replaces
		 * the height outright. Regions wholly off screen are skipped, and rows past the screen
		 * bottom are cut: with Height 320, y 300 and height 40, cdy is 20 and 20 rows are drawn.
		 */
		public static void drawCollection(int col, int num, int x, int y, int lX, int lY) {
			int restore = index;
			index = ptr[0][col] + num * 9;
			getByte();
			int sX = getInt();
			int sY = getInt();
			int sDX = getInt();
			int sDY = getInt();
			if (lX >= 0) { if (lX < sDX) sDX = lX; }
			if (lY >= 0) { sDY = lY; }
			
			// The cursor is restored before drawing because everything after this point works from
			// locals.
			index = restore;
			
			if (x+sDX < 0 || y+sDY < 0 || x > GameView.Width || y > GameView.Height) { index = restore; return; }
			
			if (isCut != 0)
			{
				if (y >= isCut) return;
				if (y+sDY > isCut) sDY = isCut - y;
			}
			int gg = Game.imgName[col];
			if(gg >= 0) {
				if(Game.Img[gg] != null) {
					int cdy = y+sDY - GameView.Height;
					if (cdy > 0) g.drawRegion(Game.Img[gg], sX, sY, sDX, sDY-cdy, 0, x, y, 0);
					else g.drawRegion(Game.Img[gg], sX, sY, sDX, sDY, 0, x, y, 0);
				}
			}
		}

		/**
		 * A mosaic is a count byte followed by 7-byte pieces: collection byte, region number and
		 * x, y offsets added to the given origin.
		 */
		public static void drawMosaic(int num, int x, int y) {
			int restore = index;
			index = ptr[1][num];
		
			final int n = getByte();
			if(isGetMosaicPos) getMosaicPos = new int[n][2];
			for (int i = 0; i < n; ++i) {
				final int sCol = getByte();
				final int sNum = getInt();
				final int sX = getInt() + x;
				final int sY = getInt() + y;
				if(isGetMosaicPos) { getMosaicPos[i][0] = sX; getMosaicPos[i][1] = sY; }
				drawCollection(sCol, sNum, sX, sY);
			}
				
			index = restore;
		}
		
		public static int drawAnimation(int num, int cadr, int x, int y) { return drawAnimation(num, cadr, x, y, -1, -1, -1); }

		public static int drawAnimationTopLeft(int num, int cadr, int x, int y) { return drawAnimationTopLeft(num, cadr, x, y, -1, -1, -1); }
		
		/**
		 * Numbers above 2000 and above 1000 are reduced by that amount and switch on a special
		 * last piece. An animation holds a frame count, one skipped byte, a 3-byte entry per frame
		 * (16-bit first piece index, piece count) and then 7-byte pieces. With 4 frames and frame
		 * 2 starting at piece 5, pieces are read from ptr + 2 + 12 + 35. The result is the next
		 * frame, wrapping: frame 1 returns 2, frame 3 returns 0.
		 */
		public static int drawAnimation(int num, int cadr, int x, int y, int lX, int lY, int allFlakes) {
			
				boolean isGlobus = false;
				boolean isStrelki = false;
				if (num > 2000)
				{
					num -= 2000;
					isStrelki = true;
				}
				else if (num > 1000)
				{
					num -= 1000;
					isGlobus = true;
				}

				final int restore = index;
				index = ptr[2][num];
				int cadrAll = getByte();
				if (cadr >= cadrAll) cadr = 0;
				final int ind = index + cadr * 3 + 1;
				// The piece count is read as a signed byte, and allFlakes can lower it to draw
				// only the first pieces.
				int flakesN = data[ind+2];
				if (allFlakes != -1 && allFlakes < flakesN) flakesN = allFlakes;
				index = ptr[2][num] + 2 + cadrAll * 3 + ((((data[ind] & 0xFF) << 8) + (data[ind+1] & 0xFF)) * 7);
	
				for (int i = 0; i < flakesN; ++i) {
					final int sCol = getByte();
					int sNum = getInt();
					int sX = getInt() + x;
					int sY = getInt() + y;

					// The last piece takes its item number from GameData.globusID for the current frame
					// instead of from the file.
					if (isGlobus && i == flakesN - 1)
					{
						sNum = GameData.globusID[cadr];
					}
					// The last piece of an isStrelki animation also ignores the file offsets and
					// uses GameData.strelkiPos relative to the origin.
					if (isStrelki && i == flakesN - 1)
					{
						sNum = GameData.strelkiID[cadr];
						sX = GameData.strelkiPos[0] + x;
						sY = GameData.strelkiPos[1] + y;
					}

					drawCollection(sCol, sNum, sX, sY, lX, lY);
				}
				index = restore;
				--cadrAll;
				if (cadrAll <= cadr) cadr = 0;
				else ++cadr;
				return cadr;
		}

		/**
		 * Reads pieces like drawAnimation but draws every one at x, y itself; their stored offsets
		 * are read only to advance the cursor.
		 */
		public static int drawAnimationTopLeft(int num, int cadr, int x, int y, int lX, int lY, int allFlakes) {
			final int restore = index;
			index = ptr[2][num];
			int cadrAll = getByte();
			if (cadr >= cadrAll) cadr = 0;
			final int ind = index + cadr * 3 + 1;
			int flakesN = data[ind+2];
			if (allFlakes != -1 && allFlakes < flakesN) flakesN = allFlakes;
			index = ptr[2][num] + 2 + cadrAll * 3 + ((((data[ind] & 0xFF) << 8) + (data[ind+1] & 0xFF)) * 7);

			for (int i = 0; i < flakesN; ++i) {
				final int sCol = getByte();
				final int sNum = getInt();
				final int sX = getInt() + x;
				final int sY = getInt() + y;
				drawCollection(sCol, sNum, x, y, lX, lY);
			}
			index = restore;
			--cadrAll;
			if (cadrAll <= cadr) cadr = 0;
			else ++cadr;
			return cadr;
		}

		

		/**
		 * Clips to the rectangle x, y, lX, lY for the whole frame and draws each piece at full
		 * size; the clip is popped before returning.
		 */
		public static int drawAnimationClip(int num, int cadr, int x, int y, int lX, int lY, int allFlakes) {
			final int restore = index;
			index = ptr[2][num];
			int cadrAll = getByte();
			if (cadr >= cadrAll) cadr = 0;
			final int ind = index + cadr * 3 + 1;
			int flakesN = data[ind+2];
			if (allFlakes != -1 && allFlakes < flakesN) flakesN = allFlakes;
			index = ptr[2][num] + 2 + cadrAll * 3 + ((((data[ind] & 0xFF) << 8)+(data[ind+1] & 0xFF)) * 7);

			canvasClip(x, y, lX, lY);

			for (int i = 0; i < flakesN; ++i) {
				final int sCol = getByte();
				final int sNum = getInt();
				final int sX = getInt()+x;
				final int sY = getInt()+y;

				drawCollection(sCol, sNum, sX, sY, -1, -1);
			}
			canvasRestore();
			index = restore;
			--cadrAll;
			if (cadrAll <= cadr) cadr = 0;
			else ++cadr;
			return cadr;
		}



		/**
		 * Breaks str into lines no wider than carry, draws each at y plus the running height,
		 * stepping by font height, baseline and stringF, and returns the number of lines. '^'
		 * forces a break, spaces separate words, and when the font is not an image font a segment
		 * counts as one word. With carry 100 and "aaa bbb" whose words are 60 wide each, "aaa" and
		 * "bbb" go on separate lines. A trailing '`' on a line is drawn as '-'.
		 */
		public static int drawBlockText(final String str, final int font, final int x, final int y, final int ancor, final int carry, final int stringF) {

			final ImageFont fnt = Game.imgFnt[font];

			boolean isDirect = Game.IMAGE_FONT ? false : true;

			// && binds tighter than ||, so any '^', '~' or '|' forces the wrapping path even for a
			// string narrower than carry.
			if ((fnt.stringWidth(str) >= carry) && ((str.indexOf(" ", 0) != -1) || isDirect) || (str.indexOf('^', 0) != -1) || (str.indexOf('~', 0) != -1) || (str.indexOf('|', 0) != -1)) {

				final String[] sTemp = StringManager.SplitValue(str, '^');

				int n = 0;
				int h = 0;
					
				for (int ii = 0; ii < sTemp.length; ii++)
				{
					String s = sTemp[ii];
					String str_cur_string = "";
					boolean bl_end_of_string = false;
					int n_start = 0;
					int n_cur_str_width = 0;
					String str_cur_word;
					
					while (!bl_end_of_string)
					{
						int n_len;
						int n_end = s.indexOf(' ', n_start);
						if (isDirect) n_end = -1;
						if (n_end == -1){
							n_end = s.length();
							bl_end_of_string = true;
						}
						str_cur_word = s.substring(n_start, n_end);
						if (n_cur_str_width == 0) n_len = n_cur_str_width + fnt.stringWidth(str_cur_word);
						else n_len = n_cur_str_width + fnt.stringWidth(" "+str_cur_word);
						
						if (n_len <= carry)
						{
							if (n_cur_str_width == 0) str_cur_string += str_cur_word;
							else str_cur_string += " "+str_cur_word;
							n_cur_str_width = n_len;
							if (bl_end_of_string)
							{
								if(str_cur_string.endsWith("`"))
								{ 
									str_cur_string = str_cur_string.substring(0, str_cur_string.length()-1)+"-";
								}
								
								++n;
								fnt.drawString(str_cur_string, x, y + h, ancor);
								h += fnt.getHeight() + fnt.baseline + stringF;
							}
						}
						else
						{
							// An empty current line is not emitted, so a first word that is
							// already too wide doesn't leave a blank line.
							if (fnt.stringWidth(str_cur_string) > 0)
							{
								if(str_cur_string.endsWith("`")){ 
									str_cur_string = str_cur_string.substring(0, str_cur_string.length()-1)+"-";
								}
								
								++n;
								fnt.drawString(str_cur_string, x, y + h, ancor);
								h += fnt.getHeight() + fnt.baseline + stringF;
							}

							n_len = fnt.stringWidth(str_cur_word);
							if (n_len > carry)
							{
								String tmp;
								// обрезаем step by step - то есть буквы
								while (n_len > carry) 
								{
									// A word wider than carry is trimmed until it fits: cut before
									// the last '|', or turn the last '~' into '`' and cut after
									// it, or else drop one character.
									tmp = s.substring(n_start, n_end);
									
									//skip ~ and |
									if((tmp.startsWith("~")) || (tmp.startsWith("|"))){ n_start++; tmp = s.substring(n_start, n_end); }
									
									if(tmp.lastIndexOf('|') != -1 ) 
										{ n_end = n_start+tmp.lastIndexOf('|'); }
									else if(tmp.lastIndexOf('~') != -1 ) { 
										n_end = n_start+tmp.lastIndexOf('~'); 
										s = s.substring(0, n_end)+"`"+s.substring(n_end+1);
										n_end++;
									}
									else{ n_end--; }

									str_cur_word = s.substring(n_start, n_end);
									n_len = fnt.stringWidth(str_cur_word);
									// Cleared so the rest of the segment is still processed after
									// the cut part is taken as a word.
									bl_end_of_string = false;
								}
								// Stepping back one lets n_start = n_end + 1 resume at the first
								// character not yet drawn; a leading '~' or '|' there is skipped
								// on the next pass.
								n_end--; 
							}
							// The word that did not fit starts the new line.
							str_cur_string = str_cur_word;
							
							n_cur_str_width = fnt.stringWidth(str_cur_string);
							if (bl_end_of_string) {
								if(str_cur_string.endsWith("`"))
								{ 
									str_cur_string = str_cur_string.substring(0, str_cur_string.length()-1)+"-";
								}
								++n;
								fnt.drawString(str_cur_string, x, y + h, ancor);
								h += fnt.getHeight() + fnt.baseline + stringF;
							}
						}
						n_start = n_end + 1;
					}
				}

				return n;
			} else { fnt.drawString(str, x, y, ancor); return 1; }
			 
		}

		/**
		 * Repeats drawBlockText's wrapping step by step but only counts lines, so the two must be
		 * changed together for measured and drawn text to agree. The result is a line count, not
		 * pixels; null gives 0 and a string that needs no wrapping gives 1.
		 */
		public static int getBlockTextHeight(final String str, final int font, final int x, final int y, final int ancor, final int carry, final int stringF) {
				if (str == null) return 0;
				final ImageFont fnt = Game.imgFnt[font];

				boolean isDirect = Game.IMAGE_FONT ? false : true;

				if ((fnt.stringWidth(str) >= carry) && ((str.indexOf(" ", 0) != -1) || isDirect) || (str.indexOf('^', 0) != -1) || (str.indexOf('~', 0) != -1) || (str.indexOf('|', 0) != -1)) {

					final String[] sTemp = StringManager.SplitValue(str, '^');

					int n = 0;

					for (int ii = 0; ii < sTemp.length; ii++)
					{
						String s = sTemp[ii];
						String str_cur_string = "";
						boolean bl_end_of_string = false;
						int n_start = 0;
						int n_cur_str_width = 0;
						String str_cur_word;

						while (!bl_end_of_string)
						{
							int n_len;
							int n_end = s.indexOf(' ', n_start);
							if (isDirect) n_end = -1;
							if (n_end == -1){
								n_end = s.length();
								bl_end_of_string = true;
							}
							str_cur_word = s.substring(n_start, n_end);
							if (n_cur_str_width == 0) n_len = n_cur_str_width + fnt.stringWidth(str_cur_word);
							else n_len = n_cur_str_width + fnt.stringWidth(" "+str_cur_word);

							if (n_len <= carry)
							{
								if (n_cur_str_width == 0) str_cur_string += str_cur_word;
								else str_cur_string += " "+str_cur_word;
								n_cur_str_width = n_len;
								if (bl_end_of_string)
								{
									if(str_cur_string.endsWith("`")){
										str_cur_string = str_cur_string.substring(0, str_cur_string.length()-1)+"-";
									}
									
									++n;
								}
							}
							else
							{
								if (fnt.stringWidth(str_cur_string) > 0)
								{
									if(str_cur_string.endsWith("`")){
										str_cur_string = str_cur_string.substring(0, str_cur_string.length()-1)+"-";
									}
									
									++n;
								}

								n_len = fnt.stringWidth(str_cur_word);
								if (n_len > carry)
								{
									String tmp;
									// обрезаем step by step - то есть буквы
									while (n_len > carry)
									{
										tmp = s.substring(n_start, n_end);
										
										//skip ~ and |
										if((tmp.startsWith("~")) || (tmp.startsWith("|"))){ n_start++; tmp = s.substring(n_start, n_end); }
										
										if(tmp.lastIndexOf('|') != -1 )
											{ n_end = n_start+tmp.lastIndexOf('|'); }
										else if(tmp.lastIndexOf('~') != -1 ) { 
											n_end = n_start+tmp.lastIndexOf('~'); 
											s = s.substring(0, n_end)+"`"+s.substring(n_end+1);
											n_end++;
										}
										else{ n_end--; }

										str_cur_word = s.substring(n_start, n_end);
										n_len = fnt.stringWidth(str_cur_word);
										bl_end_of_string = false;
									}
									n_end--;
								}
								str_cur_string = str_cur_word;

								n_cur_str_width = fnt.stringWidth(str_cur_string);
								if (bl_end_of_string) {
									if(str_cur_string.endsWith("`"))
									{	
										str_cur_string = str_cur_string.substring(0, str_cur_string.length()-1)+"-";
									}
									++n;
								}
							}
							n_start = n_end + 1;
						}
					}

					return n; 
				} else return 1;
			 

		}



		/**
		 * Fills the whole screen inside a temporary clip that is popped afterwards.
		 */
		public static void drawBackground(int color) {
			g.setColor(color);
			canvasClip(0, 0, GameView.Width, GameView.Height);
			g.fillRect(0, 0, GameView.Width, GameView.Height);
			canvasRestore();
		}
			
		public static void setColor(int color) {
			g.setColor(color);
		}
			
		public static void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
			g.fillArc(x, y, width, height, startAngle, arcAngle);
		}
			
		public static void fillRect(int x, int y, int width, int height) {
			g.fillRect(x, y, width, height);
		}
			
		public static void drawImage(Image img, int x, int y, int anchor) {
			g.drawImage(img, x, y, anchor);
		}

		public static void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height, boolean processAlpha) {
			g.drawRGB(rgbData, offset, scanlength, x, y, width, height, processAlpha);
		}

		/**
		 * Draws the animations drawLevel deferred, with the camera offset captured at that time,
		 * and always advances their frames; call it after drawLevel in the same frame.
		 */
		public static void drawLevelPrev() {
			for(int i = 0; i < prevN; i++) cadrAnim[prev_layer[i][3]] = drawAnimation(prev_layer[i][0], cadrAnim[prev_layer[i][3]], prev_layer[i][1], prev_layer[i][2]);
		}

		/**
		 * Returns a clamped to lie within step of b: with b 100, step 8 and a 130 the result is
		 * 108, while a 104 is returned unchanged. A step of 0 always yields b when the two differ.
		 */
		public static int slowEffect(final int b, int a, int step) {
			if(a != b) {
				if(a > b) {
					if(a > b + step) a = b + step;
				} 
				else if(a < b) {
					if(a < b - step) a = b - step;
				}
			}
			return a;
		}

		/**
		 * Draws mosaic 0 offset by the camera, then the level animation list at ptr[4][0]: a count
		 * byte and 15-byte records of animation byte, x, y and a condition byte followed by nine
		 * skipped bytes. Only records with condition 1 are drawn. The frame slot is the record's
		 * position, so cadrAnim's 16 entries bound the list.
		 */
		public static void drawLevel(int num, boolean isPause) {
			int restore = index;
			drawMosaic(0, -velocityX, -velocityY);

			index = ptr[4][0];
			int animN = getByte();
			// Deferred entries are rebuilt on every call, so drawLevelPrev sees only this frame's
			// camera position.
			prev_layer = new int[4][4];
			prevN = 0;
			for (int i = 0; i < animN; ++i) {
				int animLvl = getByte();
				int X = getInt();
				int Y = getInt();
				byte condition = data[index];
				// The condition byte is peeked without advancing; adding 10 skips it and the nine
				// bytes after it.
				index += 10;
				
				int cadr = cadrAnim[i];
				boolean lock = false;
				// in mode 5 the second animation is deferred to drawLevelPrev
				if (i == 1 && Game.mode == 5)
				{
					prev_layer[prevN][0] = animLvl;
					prev_layer[prevN][1] = X - velocityX;
					prev_layer[prevN][2] = Y - velocityY;
					prev_layer[prevN][3] = i;
					++prevN; lock = true;
				}

				if (condition == 1)
				{
					if (!lock)
					{	
						int anim = drawAnimation(animLvl, cadr, X - velocityX, Y - velocityY);
						// While paused the current frame is drawn but the stored frame is not
						// advanced.
						if (!isPause) cadrAnim[i] = anim;
					}
				}
			}

			index = restore;
		}

		/**
		 * Returns the screen position of each piece of frame cadr, one [x, y] per piece, without
		 * drawing; an out-of-range frame reads frame 0.
		 */
		public static int[][] getPosFromAnimation(int num, int cadr, int x, int y) {
			final int restore = index;
			index = ptr[2][num];
			int cadrAll = getByte();
			if (cadr >= cadrAll) cadr = 0;
			int[][] ret = new int[data[index + cadr * 3 + 1 + 2]][2];
			int ind = index + cadr * 3 + 1;
			int flakesN = ret.length;
			index = ptr[2][num] + 2 + cadrAll * 3 + ((((data[ind] & 0xFF) << 8) + (data[ind+1] & 0xFF)) * 7);

			for (int i = 0; i < flakesN; ++i) {
				final int sCol = getByte();
				final int sNum = getInt();
				final int sX = getInt()+x;
				final int sY = getInt()+y;
				ret[i][0] = sX;
				ret[i][1] = sY;
			}
			index = restore;

			return ret;
		}

		/**
		 * Returns each piece of frame cadr as [left, top, right, bottom] relative to the animation
		 * origin. Unlike the drawing methods it does not fall back to frame 0 for an out-of-range
		 * frame.
		 */
		public static int[][] getAnimationRect(final int num, final int cadr) {

			int restore = index;
			index = ptr[2][num];
			int cadrAll = getByte();
			int[][] res = new int[data[index + cadr * 3 + 1 + 2]][4];
			int ind = index + cadr * 3 + 1;
			int flakesN = res.length;
			index = ptr[2][num] + 2 + cadrAll * 3 + ((((data[ind] & 0xFF) << 8) + (data[ind+1] & 0xFF)) * 7);

			for (int i = 0; i < flakesN; ++i)
			{
				final int sCol = getByte();
				final int sNum = getInt();
				final int x = getInt();
				final int y = getInt();

				int[] size = getSizeColl(sCol, sNum);
				
				res[i][0] = x;
				res[i][1] = y;
				res[i][2] = size[0] + x;
				res[i][3] = size[1] + y;
			}
			index = restore;

			return res;
		}

		/**
		 * Reads only the width and height of a region record; the source coordinates are read to
		 * move the cursor.
		 */
		public static int[] getSizeColl(int col, int num) {
			int restore = index;
			index = ptr[0][col] + num * 9;
			getByte();
			int sX = getInt(); //не по назначению
			int sY = getInt(); //не по назначению
			int sDX = getInt();
			int sDY = getInt();
			index = restore;
			return new int[] {sDX, sDY};
		}

		/**
		 * Writes the overlap into the shared inter array and returns it, or null when the
		 * rectangles don't overlap with positive area. [0,0,10,10] and [5,5,20,20] give
		 * [5,5,10,10]; rectangles that only touch at an edge give null.
		 */
		public static int[] intersect(int[] r1, int[] r2) {
			int[] ret = inter;

			if (r1[0] < r2[0]) ret[0] = r2[0];
			else ret[0] = r1[0];
			if (r1[1] < r2[1]) ret[1] = r2[1];
			else ret[1] = r1[1];
			if (r1[2] > r2[2]) ret[2] = r2[2];
			else ret[2] = r1[2];
			if (r1[3] > r2[3]) ret[3] = r2[3];
			else ret[3] = r1[3];
			if (
				ret[0] >= ret[2] ||
				ret[1] >= ret[3]
			) { ret = null; }
	
			return ret;
		}
		
		/**
		 * Area of a [left, top, right, bottom] rectangle.
		 */
		public static int getS(int[] r) {
			return (r[2] - r[0]) * (r[3] - r[1]);
		}

		/**
		 * A positive size is halved into a half-side; 0 or less uses 15, giving a 30-pixel box.
		 * Touch (100, 50) with size 0 gives [85, 35, 115, 65].
		 */
		public static int[] getTouchRect(int x, int y, int size) {
			if (size > 0) size = size >> 1;
			else size = 15;
			downBox[0] = x - size;
			downBox[1] = y - size;
			downBox[2] = x + size;
			downBox[3] = y + size;		
			return downBox;
		}

		public static int downTouch(int num, int xx, int yy) { return downTouch(num, 0, xx, yy); }
		
		/**
		 * Returns the index of the piece whose own area is covered most by a touch box around xx,
		 * yy, or -1 if none overlaps. Pieces are measured relative to the animation origin, so xx
		 * and yy must be in that space too. Ties keep the earlier piece because only a larger
		 * score replaces it.
		 */
		public static int downTouch(int num, int cadr, final int xx, final int yy) {
			final int restore = index;
			index = ptr[2][num];
			final int cadrAll = getByte();
			final int ind = index + cadr * 3 + 1;
			final int flakesN = data[ind+2];
			index = ptr[2][num] + 2 + cadrAll * 3 + ((((data[ind] & 0xFF) << 8) + (data[ind+1] & 0xFF)) * 7);
			int[] clip;
			
			getTouchRect(xx, yy, 0);
			int maxS = 0;
			int id = -1;
			
			for (int i = 0; i < flakesN; ++i) {
				final int sCol = getByte();
				final int sNum = getInt();
				final int x = getInt();
				final int y = getInt();

				final int[] size = getSizeColl(sCol, sNum);
				
				r[0] = x;
				r[1] = y;
				r[2] = size[0] + x;
				r[3] = size[1] + y;
				
				clip = intersect(r, downBox);
				if (clip != null) {
					final int rS = getS(r);
					final int interS = getS(inter);
					
					if (interS > 0) {
						// The covered share is scaled by 65536 and then 100 in long arithmetic: a
						// 20 by 20 piece with 200 pixels covered scores 3276800. A full cover
						// scores 6553600, which still fits the int cast.
						long s = (interS * 65536L / rS) * 100L;
						if (s > maxS) {
							maxS = (int)s;
							id = i;
						}
					}
				}
			}
			
			index = restore;
			
			return id;
		}
		
		/**
		 * Same best-coverage search over caller rectangles given as [left, top, right, bottom].
		 */
		public static int downTouch(final int[][] rect, int xx, int yy) {
			int i;
			final int n = rect.length;
			long s;
			
			getTouchRect(xx, yy, 0);
			int maxS = 0;
			int id = -1;
			int[] clip;
			
			for (i = 0; i < n; ++i) {
				r[0] = rect[i][0];
				r[1] = rect[i][1];
				r[2] = rect[i][2];
				r[3] = rect[i][3];
				
				clip = intersect(r, downBox);
				if (clip != null) {
					final int rS = getS(r);
					final int interS = getS(inter);

					if (interS > 0)
					{
						s = (interS * 65536L / rS) * 100L;
						if (s > maxS) {
							maxS = (int)s;
							id = i;
						}
					}
				}
			}
			return id;
		}

		/**
		 * Item num at ptr[4][num] holds mosaics and animations as placement records, then 11-byte
		 * text records, then the 10-byte key block. Menu callbacks choose each animation's frame
		 * and may replace each text. Frames restart and the key block is reread only when num
		 * differs from the last item drawn.
		 */
		public static void drawItemMenu(Menu menu, int num) {
			int restore = index;
			index = ptr[4][num];
			int[] data;

			final int mosN = getByte();
			
			for (int i = 0; i < mosN; ++i) {
				data = getData();
				drawMosaic(data[0], data[1], data[2]);
			}
			
			final int animN = getByte();

			if (lastItem != num) {
				for (int i = 0; i < cadrAnim.length; ++i) cadrAnim[i] = 0;
				lastItem = num;
				isKey = true;
			}

			for (int i = 0; i < animN; ++i) {
				data = getData();
				
				// A negative result from the menu skips drawing that animation for this frame.
				final int anim = menu.onDrawMenuAnimation(num, i, cadrAnim[i], data);
				
				if (anim >= 0)
				{
					cadrAnim[i] = drawAnimation(data[0], anim, data[1], data[2]);
				}
				
				// animModel is reallocated whenever its length differs from this item's animation
				// count, then filled with the animation numbers.
				if ((menu.animModel == null) || (menu.animModel != null && menu.animModel.length != animN)) menu.animModel = new int[animN];
				menu.animModel[i] = data[0];
			}
			
			final int textN = getByte();
			final int[] tp = textParam;

			// Text record: font, string number, x, y, anchor, alignment mode, wrap width and line
			// spacing.
			for (int i = 0; i < textN; ++i) {
				tp[0] = getByte();
				tp[1] = getByte();
				tp[2] = getInt();
				tp[3] = getInt();
				tp[4] = getByte(); //ancor
				tp[5] = getByte();
				tp[6] = getInt();
				tp[7] = getByte();
	
				// Modes 3 to 5 measure y up from the screen bottom; modes 1 and 4 measure x from
				// the centre, modes 2 and 5 from the right edge. With Width 240, mode 2 and x 20
				// the text is placed at 220.
				if (tp[5]>=3) tp[3] = GameView.Height - tp[3];
				if (tp[5]==1 || tp[5]==4) tp[2] += GameView.Width >> 1;
				if (tp[5]==2 || tp[5]==5) tp[2] = GameView.Width - tp[2];
				// The stored spacing is always overridden, so wrapped lines advance by font height
				// plus baseline minus 1.
				tp[7] = -1;
	
				// A non-null callback text takes precedence; otherwise the string is looked up as
				// property "T" plus the number, and a negative number draws nothing.
				final String text = menu.onDrawMenuText(num, i, tp);
				if (text != null)
				{
					drawBlockText(text, tp[0], tp[2], tp[3], tp[4], tp[6], tp[7]);
				}
				else if (tp[1] >= 0)
				{
					// Fixed x shifts for one set of string numbers, depending on GameData.STAGE,
					// applied before the lookup.
					if (GameData.STAGE==3 && (tp[1]==234 || tp[1]==214 || tp[1]==219 || tp[1]==224 || tp[1]==236 || tp[1]==229)) tp[2] -= 18;
					if (GameData.STAGE==2 && (tp[1]==234 || tp[1]==214 || tp[1]==219 || tp[1]==224 || tp[1]==236 || tp[1]==229)) tp[2] -= 8;
					if (GameData.STAGE==5 && (tp[1]==234 || tp[1]==214 || tp[1]==219 || tp[1]==224 || tp[1]==236 || tp[1]==229)) tp[2] -= 15;
					if (GameData.STAGE==10 && (tp[1]==234 || tp[1]==214 || tp[1]==219 || tp[1]==224 || tp[1]==236 || tp[1]==229)) tp[2] -= 15;
					if (GameData.STAGE==11 && (tp[1]==234 || tp[1]==214 || tp[1]==219 || tp[1]==224 || tp[1]==236 || tp[1]==229)) tp[2] -= 60;
					if (GameData.STAGE==12 && (tp[1]==234 || tp[1]==214 || tp[1]==219 || tp[1]==224 || tp[1]==236 || tp[1]==229)) tp[2] -= 35;
					if (GameData.STAGE==9  && (tp[1]==234 || tp[1]==214 || tp[1]==219 || tp[1]==224 || tp[1]==236 || tp[1]==229)) tp[2] -= 35;
					if (GameData.STAGE==14 && (tp[1]==234 || tp[1]==214 || tp[1]==219 || tp[1]==224 || tp[1]==236 || tp[1]==229)) tp[2] -= 30;
	
					// The ILANG property, defaulting to 0, selects further per-stage shifts of
					// position and wrap width for particular string numbers.
					int nIzik = StringManager.getProperty("ILANG", 0);
					
					if (GameData.STAGE==5 && (nIzik==5 || nIzik==6)) {
						if (tp[1]==252) { tp[2] += 5; tp[3] -= 5; }
						if (tp[1]==253) { tp[3] += 5; }
					}
	
	
					if (GameData.STAGE==6 && (nIzik==5 || nIzik==6)) {
						if (tp[1]==252) { tp[2] -= 25; }
						if (tp[1]==253) { tp[2] += 15; }
					}
	
					if (GameData.STAGE==10 && (nIzik==5 || nIzik==6)) {
						if (tp[1]==252) { tp[2] -= 25; }
					}
	
					if (GameData.STAGE==11 && (nIzik==5 || nIzik==6)) {
						if (tp[1]==252) { tp[2] -= 100; }
					}
	
					if (GameData.STAGE==12 && (nIzik==5 || nIzik==6)) {
						if (tp[1]==252) { tp[2] -= 40; }
					}
	
					if (GameData.STAGE==9 && (nIzik==5 || nIzik==6)) {
						if (tp[1]==252) { tp[2] -= 50; }
					}
	
					if (GameData.STAGE==14 && (nIzik==5 || nIzik==6)) {
						if (tp[1]==252) { tp[2] -= 50; }
					}
	
					if (GameData.STAGE==16 && (nIzik==5 || nIzik==6)) {
						if (tp[1]==252) { tp[2] -= 70; }
					}
	
					if (GameData.STAGE==10 && (nIzik==7 || nIzik==8)) {
						if (tp[1]==242) { tp[2] -= 25; }
					}
	
					if (GameData.STAGE==6 &&  nIzik==6) {
						if (tp[1]==242) { tp[2] += 10; }
					}
	
					if (GameData.STAGE==6 &&  (nIzik==7 || nIzik==8)) {
						if (tp[1]==242) { tp[2] -= 15; }
						if (tp[1]==244) { tp[2] -= 5; }
					}
	
					if (GameData.STAGE==5 && (nIzik==6 || nIzik==2)) {
						if (tp[1] == 208) { tp[2] -= 15; tp[6] += 30; }
					}
					if (GameData.STAGE==9 && nIzik==6) {
						if (tp[1] == 208) { tp[2] -= 25; tp[6] += 50; }
					}
					if (GameData.STAGE==5 && nIzik==5) {
						if (tp[1] == 216 || tp[1] == 218) { tp[2] -= 15; tp[6] += 30; }
					}
	
					drawBlockText(StringManager.getProperty("T" + tp[1]), tp[0], tp[2], tp[3], tp[4], tp[6], tp[7]);
				}
			}

			// The key block follows the text records and is read once per item; when skipped,
			// restoring the cursor below keeps later reads correct.
			if (isKey)
			{
				for (int i = 0; i < 10; ++i) key[i] = getByte();
				isKey = false;
			}

			// 255 disables automatic switching; otherwise key[9] is decremented each draw and, on
			// reaching 0 or less, numMenu becomes key[8]. A count of 3 switches on the third draw.
			if (key[8] == 255) { }
			else if (--key[9] <= 0)
			{
				menu.numMenu = key[8];
			}

			index = restore;
		}
		

		/**
		 * Frame 15 of the style's animation must have at least two pieces: the first gives the end
		 * widths and height, the second the middle tile width.
		 */
		private static void updateButtonParams(int style) {
			int[][] tmp = getAnimationRect(animFrame[style], 15);
			buttonParams[0] = tmp[0][2] - tmp[0][0];
			buttonParams[1] = buttonParams[0];
			buttonParams[2] = tmp[1][2] - tmp[1][0];
			buttonParams[3] = tmp[0][3] - tmp[0][1];
		}
		
		/**
		 * Frame 16 of the animation must have at least two pieces; their sizes define the style's
		 * tile grid, after which the button sizes are refreshed from frame 15.
		 */
		public static void setFrameStyle(int style, int anim)
		{
			animFrame[style] = anim;
			int[][] tmp = getAnimationRect(anim, 16);
			frameParam[style][0] = tmp[0][2] - tmp[0][0];
			frameParam[style][1] = tmp[0][3] - tmp[0][1];
			frameParam[style][2] = tmp[1][1];
			frameParam[style][3] = tmp[1][3] - tmp[1][1];
			updateButtonParams(style);
		}
		
		public static void setFrameStyle(int anim) { setFrameStyle(0, anim); }
		
		/**
		 * Returns the stored array itself, so changes by the caller alter the style.
		 */
		public static int[] getFrameParam(int style) {
			if (style < 0 || animFrame[style] < 0) return null;
			return frameParam[style];
		}

		public static int[] getButtonsParam() { return buttonParams; }
		
		/**
		 * Rounds w up to a whole number of tiles, dropping one tile if that exceeds maxW. Tile 16
		 * and w 100 give 112; with maxW 105 the result is 96. A maxW of 0 or less sets no limit.
		 */
		public static int getFrameWidth(int w, int maxW, int style) {
		//расчитывает ширину диалога
			int fw, dw;
			if (maxW > 0 && w > maxW) w = maxW;
			if (style < 0 || animFrame[style] < 0) return w;
		
			fw = frameParam[style][0];
			dw = w % fw;
					
			if (dw > 0) w += fw - dw;
			if (maxW > 0 && w > maxW) w -= fw;
	
				return w;
		}

		/**
		 * Height counterpart of getFrameWidth, rounding to whole tile heights.
		 */
		public static int getFrameHeight(int h, int maxH, int style) {
			int fh, dh;
			
			if (maxH > 0 && h > maxH) h = maxH;
			if (style < 0 || animFrame[style] < 0) return h;
			
			fh = frameParam[style][1];
			dh = h % fh;
		
			if (dh > 0) h += fh - dh;
			if (maxH > 0 && h > maxH) h -= fh;
		
				return h;
		}

		/**
		 * Rounds the middle part up to whole tiles, then drops one tile if the total passes maxW.
		 * Ends of 10, tile 8 and w 45 give 52; with maxW 50 the result is 44.
		 */
		public static int getButtonWidth(int w, int maxW) {
			int i = w - buttonParams[0] - buttonParams[1];
			int bw = buttonParams[2];
			int dw = i % bw;
			if (dw > 0)
				i += bw - dw;
			i = buttonParams[0] + i + buttonParams[1];
			if (i > maxW)
				i -= bw;
			return i;
		}
		
		/**
		 * Uses one tile fewer than the text width holds, never below one: tile 8 and text width 40
		 * give both ends plus 32.
		 */
		public static int getButtonWidth(ImageFont font, String text) {
			int res = buttonParams[0] + buttonParams[1];
			int textW = font.stringWidth(text);
			int n = (textW / buttonParams[2]) - 1;
			if (n <= 0)
				n = 1;
			return res + buttonParams[2] * n;
		}

		/**
		 * Uses three consecutive frames of style 0, starting at state * 3 plus 9, 17 or 23 by
		 * type: start piece, end piece and middle tile. Middle tiles fill the whole tiles that fit
		 * between the ends, and the end piece follows the last one. The caption is drawn with font
		 * 5 at the button centre.
		 */
		public static void drawButton(int x, int y, int w, int h, String caption, int type, int state)
		{
			if (animFrame[0] >= 0)
			{
				int tx = x;
				int num = animFrame[0];
				int i;
				int n;
				int i1;
				int ptr = (state * 3);
				if (type == 1)
					ptr += 17;
				else if (type == 2)
					ptr += 23;
				else
					ptr += 9;
				Loader.drawAnimation(num, ptr, x, y);
				i = x + buttonParams[0];
				n = (w - buttonParams[0] - buttonParams[1]) / buttonParams[2];
				for (i1 = 0; i1 < n; i1++)
				{
					Loader.drawAnimation(num, ptr + 2, i, y);
					i += buttonParams[2];
				}
				Loader.drawAnimation(num, ptr + 1, i, y);
				if (caption != null)
					Game.imgFnt[5].drawString(caption, (w >> 1) + tx, (h >> 1) + y, 3);
			}
		}

		/**
		 * Draws style frames 0, 2, 4 and 6 as corners, 1 and 5 along the top and bottom, 7 and 3
		 * down the left and right, and tiles the inside with frame 8. w and h are rounded down to
		 * whole tiles: tile 16 and w 100 give 96 with 4 tiles between corners. Both branches
		 * return null.
		 */
		public static int[] drawFrame(int x, int y, int w, int h, int style) {

			if (animFrame[style] >= 0 ) {
				int num = animFrame[style];
				int cx, cy;
				int i, j, fw, fh, tx, ty, i1, i2;
	
				fw = frameParam[style][0];
				fh = frameParam[style][1];
				i = w - w % fw;
				i1 = h - h % fh;
	
				drawAnimation(num, 0, x, y); 
				drawAnimation(num, 2, x+i-fw, y);
				drawAnimation(num, 4, x+i-fw, y+i1-fh);
				drawAnimation(num, 6, x, y+i1-fh);
	
				tx = i / fw - 2;
				for (i2 = 0; i2 < tx; i2++) {
					drawAnimation(num, 1, (i2 + 1) * fw + x, y);
					drawAnimation(num, 5, (i2 + 1) * fw + x, y+i1-fh);
				}
	
				ty = i1 / fh - 2;
				for (i2 = 0; i2 < ty; i2++) {
					drawAnimation(num, 7, x, (i2 + 1) * fh + y);
					drawAnimation(num, 3, x+i-fw, (i2 + 1) * fh + y);
				}

				cx = x + fw;
				int i3 = y + fh;
				for (i2 = 0; i2 < tx; i2++) {
					cy = y + fh;
					for (j = 0; j < ty; j++) {
						drawAnimation(num, 8, cx, cy);
						cy += fh;
					}
					cx += fw;
				}
				return null;
			} else {
				return null;
			}
		}

		/**
		 * Places the focus and its target at the same point, so no easing follows.
		 */
		public static void initFocus(int x, int y) {
			focusNewX = x;
			focusNewY = y;
			focusX = x;
			focusY = y;
		}

		/**
		 * With focusSlow 0 the focus jumps; otherwise only the target moves and calcVelocity eases
		 * toward it. A change of direct recomputes newSlowDirect for the new alignment.
		 */
		public static void setFocus(int x, int y, int direct) {
			if (focusSlow == 0) {
				focusNewX = x;
				focusNewY = y;
				focusX = x;
				focusY = y;
			} else
				{
					focusNewX = x;
					focusNewY = y;
				}
			
			if (focusType != direct) { focusType = direct;
				if (focusType == FOCUS_ALIGN) {
					newSlowDirect = ((GameView.Width - focusWidth) >> 1) + STEP_DIRECT;
				} else if (focusType == FOCUS_LEFT) {
					newSlowDirect = GameView.Width + STEP_DIRECT - focusWidth;
				} else if (focusType == FOCUS_RIGHT) {
					newSlowDirect = 0;
				}
			}
		}

		/**
		 * Sets focusType directly, so a later setFocus with the same direct does not recompute
		 * newSlowDirect.
		 */
		public static void setParamFocus(int width, int height, int slow, int type) {
			focusWidth = width;
			focusHeight = height;
			focusSlow = slow;
			focusType = type;
		}

		/**
		 * Call once per frame before drawing: it eases focus toward its target, then offsets the
		 * camera so the focus box sits mid-screen, clamped to the level. With Width 240,
		 * focusWidth 40 and focusX 300 the offset is 200, cut to 160 for a 400-wide level. A level
		 * narrower than the screen gets a negative offset that centres it: 200 wide gives -20.
		 */
		public static void calcVelocity() {
			if (currentSlowDirect != newSlowDirect) currentSlowDirect = slowEffect(currentSlowDirect, newSlowDirect, STEP_DIRECT);
			if (focusX != focusNewX) focusX = slowEffect(focusX, focusNewX, focusSlow);
			
			
			velocityX = focusX  - ((GameView.Width - focusWidth) >> 1);
			
			if(velocityX < 0) velocityX = 0;
			
			if(velocityX > widthLevel - GameView.Width) 
			{ 
				velocityX = widthLevel - GameView.Width;
			}
			
			if(focusY != focusNewY) focusY = slowEffect(focusY, focusNewY, focusSlow);
			
			velocityY = focusY - ((GameView.Height - focusHeight) >> 1) ;
			if (velocityY < 0) velocityY = 0;
			if (velocityY > heightLevel - GameView.Height) velocityY = heightLevel - GameView.Height;
			
			
			if(widthLevel < GameView.Width){
				// Overrides both clamps above, which yield a negative bound when the level is
				// narrower than the screen.
				velocityX = (widthLevel - GameView.Width) >> 1;
			}

			if(heightLevel < GameView.Height){
				velocityY = (heightLevel - GameView.Height) >> 1;
			}

		}

		/**
		 * Table 6 holds a count byte and 7-byte records of two 16-bit values and three bytes; each
		 * becomes five ints in a flat array, so 2 records give 10 ints.
		 */
		public static int[] getAllWall() {
			final int restore = index;
			index = ptr[6][0];
			final int all = getByte();
			final int ret[] = new int[all * 5];

			int idx = 0;
			for(int i = 0; i < all; ++i) {
				ret[idx++] = getInt();
				ret[idx++] = getInt();
				ret[idx++] = getByte();
				ret[idx++] = getByte();
				ret[idx++] = getByte();
			}	
			index = restore;
			return ret;
		}


}
