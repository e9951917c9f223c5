/*
 * Reads a packed binary UI resource into a shared byte buffer and draws its contents onto the
 * shared Graphics g: sprites, mosaics made of sprites, multi-piece animation frames, menu screens,
 * wrapped text, tiled frames, buttons and a scrolling level view. init must run first, because it
 * loads the buffer, the images for the current mode and the eight offset tables in ptr that later
 * lookups index into. All reads go through the single static cursor index. Most drawing methods
 * save and restore that cursor, so a caller partway through a record (drawMosaic, drawLevel,
 * drawItemMenu) keeps its place. Focus fields turn a target point into a clamped camera offset
 * that drawLevel subtracts, and the touch helpers pick the piece most covered by a touch box.
 */
package com.dorredex.montezuma2.idreamsky;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class UI_Loader {
	/**
	 * When true, drawMosaic replaces getMosaicPos with a new array holding the absolute x,y of
	 * each piece it draws.
	 */
	public static boolean isGetMosaicPos = false;
	public static int[][] getMosaicPos = null;
	/**
	 * Eight offset tables filled by init. This file uses 0 for sprite entries per collection, 1
	 * for mosaics, 2 for animations, 4 for menu items and the level animation list, 5 for the
	 * level size and 6 for walls.
	 */
	public static int[][] ptr = new int[8][];
	/**
	 * A nonzero value is a screen y at which drawCollection stops: pieces starting at or below it
	 * are skipped, and pieces crossing it are trimmed.
	 */
	public static int isCut = 0;
	private static final int FOCUS_ALIGN = 0;
	public static final int FOCUS_CENTER = 0;
	public static final int FOCUS_LEFT = 1;
	public static final int FOCUS_RIGHT = 2;
	private static final int STEP_DIRECT = 0;
	/**
	 * Current frame of each animation slot of the active menu item or level, indexed by position
	 * in its list.
	 */
	private static int[] cadrAnim = new int[16];
	/**
	 * Menu item drawn last; a change resets cadrAnim and rereads key.
	 */
	private static int lastItem = -1;
	private static int[] textParam = new int[16];
	private static boolean isKey = true;
	/**
	 * Ten bytes from the end of a menu item record; key[8] and key[9] drive automatic menu
	 * switching.
	 */
	public static int[] key = new int[10];
	/**
	 * Camera offset subtracted from level coordinates, computed by calcVelocity.
	 */
	public static int velocityX = 0;
	public static int velocityY = 0;
	/**
	 * Current focus point, which calcVelocity moves toward focusNewX/focusNewY by at most
	 * focusSlow per call.
	 */
	private static int focusX = 0;
	private static int focusY = 0;
	private static int focusWidth = 0;
	private static int focusHeight = 0;
	private static int focusSlow = 0;
	private static int focusType = 0;
	private static int focusNewX = 0;
	private static int focusNewY = 0;
	/**
	 * Target of all drawing; it must be set before any draw call.
	 */
	public static Graphics g;
	private static int currentSlowDirect = 0;
	private static int newSlowDirect = 0;
	/**
	 * Animation number for each of four frame styles, or -1 when unset; init clears all four.
	 */
	public static int[] animFrame = new int[]{-1, -1, -1, -1};
	/**
	 * Per style: tile width, tile height, header y and header height, taken from frame 16 of the
	 * style animation.
	 */
	private static int[][] frameParam = new int[4][4];
	/**
	 * Left cap width, right cap width, middle tile width and height of buttons, taken from frame
	 * 15.
	 */
	private static int[] buttonParams = new int[] {10,10,10,10};
	/**
	 * Saved clip rectangles for canvasClip; there are four slots, so clips can nest at most four
	 * deep.
	 */
	private static int[][] clipRect = new int[4][4];
	private static int clipPtr;
	/**
	 * Animations that drawLevel defers for drawLevelPrev: animation, x, y and cadrAnim slot.
	 */
	private static int[][] prev_layer = new int[4][4];
	private static int prevN = 0;
	public static int widthLevel;
	public static int heightLevel;
	/**
	 * Fixed 12000-byte buffer filled by readData.
	 */
	private static byte[] data;
	private static int index;
	private static final int MAX_BYTE = 12000;
	public static final int MAX_FINGER = 20;

	public UI_Loader() {
	}

	public static void init(String name, int mode) {
		init(name, mode, -1);
	}

	/**
	 * numMenu selects the alternate image list only for mode 0 with numMenu 1; the two-argument
	 * form passes -1.
	 */
	public static void init(String name, int mode, int numMenu) {
		animFrame[0] = -1;
                animFrame[1] = -1;
                animFrame[2] = -1;
                animFrame[3] = -1;
		data = readData(name);
		index = 0;
		// The header byte is read only to advance the cursor.
		byte header = (byte)getByte();
		Game.mode = mode;
		if(Game.Img == null) {
			Game.Img = new Image[10];
		}

		// Skips a block whose length is given by this byte.
		int n = getByte();
		index += n;
		if(mode == 0 && numMenu == 1) {
			Game.imgName = Game.extImages[mode];
		} else {
			Game.imgName = Game.images[mode];
		}

		loadImg(Game.imgName);

		int i;
		// Each table is a count byte followed by that many 16-bit offsets, read sequentially from
		// table 0 to table 7.
		for(int j = 0; j < ptr.length; ++j) {
			ptr[j] = new int[getByte()];

			for(i = 0; i < ptr[j].length; ++i) {
				ptr[j][i] = getInt();
			}
		}

		// In level mode the level size sits at the offset in table 5, and calcVelocity later uses
		// it to bound the camera.
		if(Game.mode == 5) {
			index = ptr[5][0];
			widthLevel = (int)getInt();
			heightLevel = (int)getInt();
		}

		for(i = 0; i < cadrAnim.length; ++i) {
			cadrAnim[i] = 0;
		}

	}

	/**
	 * Drops the images and the buffer; init must run again before drawing.
	 */
	public static void clear() {
		Game.Img = null;
		data = null;
		System.gc();
	}

	/**
	 * imgName holds one image slot per collection, or -1 for none.
	 */
	public static void loadImg(int[] imgName) {
		int i;
		// Without caching, any slot not named in imgName is released first. del marks requested
		// slots with -1, and slots left at 0 are nulled. Slot numbers must be below
		// Game.Img.length.
		if(!Game.isCacheImg) {
			int imgCount = Game.Img.length;
			int[] del = new int[imgCount];

			for(i = 0; i < imgName.length; ++i) {
				if(imgName[i] >= 0) {
					del[imgName[i]] = -1;
				}
			}

			for(i = 0; i < imgCount; ++i) {
				if(del[i] == 0) {
					Game.Img[i] = null;
				}
			}

			System.gc();
		}

		// Loads each requested slot that is empty: slot 0 maps to a.png, 1 to b.png and so on,
		// under D.putgra/img. A failed load leaves the slot null, and drawCollection skips null
		// slots.
		for(i = 0; i < imgName.length; ++i) {
			if(imgName[i] != -1 && Game.Img[imgName[i]] == null) {
				try {
					String names = D.putgra + "/img/" + (char)(imgName[i] + 97) + ".png";
					Game.Img[imgName[i]] = Image.createImage(names);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

	}

	/**
	 * Reads at most 12000 bytes, so a larger resource is cut off.
	 */
	public static byte[] readData(String name) {
		byte[] d = new byte[12000];
		DataInputStream dis = null;

		try {
			dis = new DataInputStream(GetResource.getResourceAsStream(name));
			// readFully asks for all 12000 bytes, so a shorter resource ends in an EOFException,
			// which is swallowed; the bytes already read stay in d and the rest stay zero.
			dis.readFully(d);
			dis.close();
			// Nulling dis keeps the finally block from closing it a second time.
			dis = null;
		} catch (Exception e) {
			;
		} finally {
			if(dis != null) {
				try {
					dis.close();
				} catch (IOException e1) {
					;
				}
			}

		}

		return d;
	}

	/**
	 * Unsigned byte, 0..255, advancing the cursor.
	 */
	private static int getByte() {
		return data[index++] & 255;
	}

	/**
	 * Big-endian unsigned 16-bit value, so bytes 0x01,0x2C give 300. Java evaluates the left
	 * getByte first, so the high byte is read first.
	 */
	private static int getInt() {
		return (getByte() << 8) + getByte();
	}

	/**
	 * Reads an 8-byte placement (id, type, height, x, y) and returns id, x, y. Type 1 measures y
	 * from the screen bottom: Height 320, height 40 and y 10 give 270.
	 */
	private static int[] getData() {
		int[] ret = new int[3];
		ret[0] = getByte();
		int type = getByte();
		int height = getInt();
		ret[1] = getInt();
		ret[2] = getInt();
		if(type == 1) {
			ret[2] = GameView.Height - height - ret[2];
		}

		return ret;
	}

	/**
	 * Pushes the current clip and then sets the new one; every call needs a matching
	 * canvasRestore.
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
	 * The sprite entry is 9 bytes at ptr[0][col] + num*9: a skipped byte, then source x, y, width
	 * and height. lX and lY replace the width and height when they are not negative, so a smaller
	 * value draws only the top-left part.
	 */
	public static void drawCollection(int col, int num, int x, int y, int lX, int lY) {
		int restore = index;
		index = ptr[0][col] + num * 9;
		getByte();
		int sX = getInt();
		int sY = getInt();
		int sDX = getInt();
		int sDY = getInt();
		if(lX >= 0) {
			sDX = lX;
		}

		if(lY >= 0) {
			sDY = lY;
		}

		// The cursor is restored before drawing so callers walking a record keep their place.
		index = restore;
		// Skips pieces that lie fully off the left or top, or that start past the right or bottom
		// edge.
		if(x + sDX >= 0 && y + sDY >= 0 && x <= GameView.Width && y <= GameView.Height) {
			if(isCut != 0) {
				if(y >= isCut) {
					return;
				}

				if(y + sDY > isCut) {
					sDY = isCut - y;
				}
			}

			// The collection number maps through Game.imgName to an image slot; a negative or
			// unloaded slot draws nothing.
			int gg = Game.imgName[col];
			if(gg >= 0 && Game.Img[gg] != null) {
				// Trims the part below the screen: y 300, height 40 and Height 320 give cdy 20, so
				// 20 rows are drawn.
				int cdy = y + sDY - GameView.Height;
				if(cdy > 0) {
					g.drawRegion(Game.Img[gg], sX, sY, sDX, sDY - cdy, 0, x, y, 0);
				} else {
					g.drawRegion(Game.Img[gg], sX, sY, sDX, sDY, 0, x, y, 0);
				}
			}

		} else {
			index = restore;
		}
	}

	/**
	 * Mosaic record: a count byte, then 7-byte pieces (collection byte, sprite, x, y) drawn at
	 * offsets from x,y.
	 */
	public static void drawMosaic(int num, int x, int y) {
		int restore = index;
		index = ptr[1][num];
		int n = getByte();
		if(isGetMosaicPos) {
			getMosaicPos = new int[n][2];
		}

		for(int i = 0; i < n; ++i) {
			int sCol = getByte();
			int sNum = getInt();
			int sX = getInt() + x;
			int sY = getInt() + y;
			if(isGetMosaicPos) {
				getMosaicPos[i][0] = sX;
				getMosaicPos[i][1] = sY;
			}
			drawCollection(sCol, sNum, sX, sY);
		}

		index = restore;
	}

	public static int drawAnimation(int num, int cadr, int x, int y) {
		return drawAnimation(num, cadr, x, y, -1, -1, -1);
	}

	public static int drawAnimationTopLeft(int num, int cadr, int x, int y) {
		return drawAnimationTopLeft(num, cadr, x, y, -1, -1, -1);
	}

	/**
	 * The animation record at ptr[2][num] holds a frame count, one more byte, a 3-byte entry per
	 * frame, then 7-byte pieces. Returns the next frame number, wrapping to 0 after the last.
	 */
	public static int drawAnimation(int num, int cadr, int x, int y, int lX, int lY, int allFlakes) {
		// skip the vertical line piece (130) in frames 6..8 of animation 1 when requested
		boolean q = false;
		if(num == 1 && cadr >= 6 && cadr <= 8 && Records.neNadoVertLine) {
			q = true;
		}

		int restore = index;
		index = ptr[2][num];
		int cadrAll = getByte();
		// An out-of-range frame draws frame 0.
		if(cadr >= cadrAll) {
			cadr = 0;
		}

		// frame table entry: 2-byte flake offset followed by the flake count
		int ind = index + cadr * 3 + 1;
		// The count is read as a signed byte, unlike getByte, so the loop runs only for counts up
		// to 127. An allFlakes other than -1 draws just the first pieces.
		int flakesN = data[ind + 2];
		if(allFlakes != -1 && allFlakes < flakesN) {
			flakesN = allFlakes;
		}

		// Pieces start after the frame table, and the entry's 16-bit value counts pieces, hence
		// the *7. For example, 4 frames and offset 5 give ptr + 2 + 12 + 35.
		index = ptr[2][num] + 2 + cadrAll * 3 + (((data[ind] & 255)
				<< 8) + (data[ind + 1] & 255)) * 7;

		for(int i = 0; i < flakesN; ++i) {
			int sCol = getByte();
			int sNum = getInt();
			int sX = getInt() + x;
			int sY = getInt() + y;
			if(!q || sNum != 130) {
				drawCollection(sCol, sNum, sX, sY, lX, lY);
			}
		}

		index = restore;
		// With four frames, frame 3 returns 0 and frame 1 returns 2. An out-of-range frame was
		// already set to 0, so it returns 1.
		--cadrAll;
		if(cadrAll <= cadr) {
			cadr = 0;
		} else {
			++cadr;
		}

		return cadr;
	}

	/**
	 * Walks the record the same way as drawAnimation, but draws every piece at x,y itself; the
	 * piece offsets are read only to advance the cursor.
	 */
	public static int drawAnimationTopLeft(int num, int cadr, int x, int y, int lX, int lY, int allFlakes) {
		int restore = index;
		index = ptr[2][num];
		int cadrAll = getByte();
		if(cadr >= cadrAll) {
			cadr = 0;
		}

		int ind = index + cadr * 3 + 1;
		int flakesN = data[ind + 2];
		if(allFlakes != -1 && allFlakes < flakesN) {
			flakesN = allFlakes;
		}

		int sDY1 = data[ind] & 255;
		sDY1 = sDY1 << 8;
		sDY1 += data[ind + 1] & 255;
		index = ptr[2][num] + 2 + cadrAll * 3 + sDY1 * 7;

		for(int i = 0; i < flakesN; ++i) {
			int sCol = getByte();
			int sNum = getInt();
			int sX = getInt() + x;
			int sY = getInt() + y;
			drawCollection(sCol, sNum, x, y, lX, lY);
		}

		index = restore;
		--cadrAll;
		if(cadrAll <= cadr) {
			cadr = 0;
		} else {
			++cadr;
		}

		return cadr;
	}

	/**
	 * Draws the frame at natural size inside a clip box of lX by lY at x,y, using one canvasClip
	 * slot.
	 */
	public static int drawAnimationClip(int num, int cadr, int x, int y, int lX, int lY, int allFlakes) {
		int restore = index;
		index = ptr[2][num];
		int cadrAll = getByte();
		if(cadr >= cadrAll) {
			cadr = 0;
		}

		int ind = index + cadr * 3 + 1;
		int flakesN = data[ind + 2];
		if(allFlakes != -1 && allFlakes < flakesN) {
			flakesN = allFlakes;
		}

		int sDY1 = data[ind] & 255;
		sDY1 = sDY1 << 8;
		sDY1 += data[ind + 1] & 255;
		index = ptr[2][num] + 2 + cadrAll * 3 + sDY1 * 7;
		canvasClip(x, y, lX, lY);

		for(int i = 0; i < flakesN; ++i) {
			int sCol = getByte();
			int sNum = getInt();
			int sX = getInt() + x;
			int sY = getInt() + y;
			drawCollection(sCol, sNum, sX, sY, -1, -1);
		}

		canvasRestore();
		index = restore;
		--cadrAll;
		if(cadrAll <= cadr) {
			cadr = 0;
		} else {
			++cadr;
		}

		return cadr;
	}

	/**
	 * Draws str wrapped to width carry and returns the number of lines. Each line steps down by
	 * font height plus baseline plus stringF.
	 */
	public static int drawBlockText(String str, int font, int x, int y, int ancor, int carry, int stringF) {
		int n = 0;
		int h = 0;
		UI_ImageFont fnt = Game.imgFnt[font];
		// Wraps only when a string containing a space is too wide, or when it holds '^' or '~';
		// otherwise it draws one line. && binds tighter than ||.
		if(fnt.stringWidth(str) >= carry && str.indexOf(" ", 0) != -1 || str.indexOf(94, 0) != -1 || str.indexOf('~', 0) != -1) {
			// Each part that SplitValue returns for '^' is wrapped separately and starts its own
			// line.
			String[] sTemp = UI_StringManager.SplitValue(str, '^');

			for(int partIdx = 0; partIdx < sTemp.length; ++partIdx) {
				String s = sTemp[partIdx];
				String str_cur_string = "";
				boolean bl_end_of_string = false;
				int n_start = 0;

				int n_cur_str_width;
				int n_end;
				// Greedy fill: each pass takes the word up to the next space, and n_start moves
				// past it at the end of the loop.
				for(n_cur_str_width = 0; !bl_end_of_string; n_start = n_end + 1) {
					int n_space = s.indexOf(' ', n_start);
					if(n_space == -1) {
						n_space = s.length();
						bl_end_of_string = true;
					}

					String str_cur_word = s.substring(n_start, n_space);
					int len;
					// The first word on a line gets no leading space in its width.
					if(n_cur_str_width == 0) {
						len = n_cur_str_width + fnt.stringWidth(str_cur_word);
					} else {
						len = n_cur_str_width + fnt.stringWidth(" " + str_cur_word);
					}

					// When the word fits it is appended, and the last word flushes the line.
					if(len <= carry) {
						if(n_cur_str_width == 0) {
							str_cur_string = str_cur_string + str_cur_word;
						} else {
							str_cur_string = str_cur_string + " " + str_cur_word;
						}

						n_cur_str_width = len;
						if(bl_end_of_string) {
							// A trailing backquote marks a break inserted at '^' and prints as a
							// hyphen.
							if(str_cur_string.endsWith("`")) {
								str_cur_string = str_cur_string.substring(0, str_cur_string.length() - 1) + "-";
							}

							++n;
							fnt.drawString(str_cur_string, x, y + h, ancor);
							h += fnt.getHeight() + fnt.baseline + stringF;
						}

						n_end = n_space;
					} else {
						// The word overflows, so the collected line is drawn and a new line starts
						// with this word.
						if(fnt.stringWidth(str_cur_string) > 0) {
							if(str_cur_string.endsWith("`")) {
								str_cur_string = str_cur_string.substring(0, str_cur_string.length() - 1) + "-";
							}

							++n;
							fnt.drawString(str_cur_string, x, y + h, ancor);
							h += fnt.getHeight() + fnt.baseline + stringF;
						}

						n_end = n_space;
						len = fnt.stringWidth(str_cur_word);
						// A single word wider than carry is shortened from the right until it
						// fits: to its last '~', or to its last '^' turned into a backquote, or
						// else one character at a time.
						if(len > carry) {
							// word is wider than the line: break it at '~' or '^' hints, else cut chars
							for(String tmp = s.substring(n_start, n_end); len > carry; len = fnt.stringWidth(str_cur_word)) {
								tmp = s.substring(n_start, n_end);
								if(tmp.startsWith("~") || tmp.startsWith("^")) {
									++n_start;
									tmp = s.substring(n_start, n_end);
								}

								if(tmp.lastIndexOf('~') != -1) {
									n_end = n_start + tmp.lastIndexOf('~');
								} else if(tmp.lastIndexOf('^') != -1) {
									n_end = n_start + tmp.lastIndexOf('^');
									s = s.substring(0, n_end) + "`" + s.substring(n_end + 1);
									++n_end;
								} else {
									--n_end;
								}

								str_cur_word = s.substring(n_start, n_end);
								// The rest of the word is still unread, so the part is not
								// finished even if this was the last word.
								bl_end_of_string = false;
							}

							// Steps back so that the next pass, starting at n_end + 1, begins at
							// the break point.
							--n_end;
						}

						// The word, possibly shortened, begins the new line.
						str_cur_string = str_cur_word;
						n_cur_str_width = fnt.stringWidth(str_cur_word);
						if(bl_end_of_string) {
							if(str_cur_string.endsWith("`")) {
								str_cur_string = str_cur_string.substring(0, str_cur_string.length() - 1) + "-";
							}

							++n;
							fnt.drawString(str_cur_string, x, y + h, ancor);
							h += fnt.getHeight() + fnt.baseline + stringF;
						}
					}
				}
			}
		} else {
			fnt.drawString(str, x, y, ancor);
			n = 1;
		}

		return n;
	}

	/**
	 * Runs the same wrapping as drawBlockText without drawing and returns the line count, not
	 * pixels; null gives 0. x, y and ancor are unused. Changes to either method must be mirrored
	 * so that measured sizes match the drawn text.
	 */
	public static int getBlockTextHeight(String str, int font, int x, int y, int ancor, int carry, int stringF) {
		if(str == null) {
			return 0;
		} else {
			int n = 0;
			UI_ImageFont fnt = Game.imgFnt[font];
			if(fnt.stringWidth(str) >= carry && str.indexOf(" ", 0) != -1 || str.indexOf(94, 0) != -1 || str.indexOf('~', 0) != -1) {
				String[] sTemp = UI_StringManager.SplitValue(str, '^');

				for(int partIdx = 0; partIdx < sTemp.length; ++partIdx) {
					String s = sTemp[partIdx];
					String str_cur_string = "";
					boolean bl_end_of_string = false;
					int n_start = 0;

					int n_cur_str_width;
					int n_end;
					for(n_cur_str_width = 0; !bl_end_of_string; n_start = n_end + 1) {
						int n_space = s.indexOf(' ', n_start);
						if(n_space == -1) {
							n_space = s.length();
							bl_end_of_string = true;
						}

						String str_cur_word = s.substring(n_start, n_space);
						int len;
						if(n_cur_str_width == 0) {
							len = n_cur_str_width + fnt.stringWidth(str_cur_word);
						} else {
							len = n_cur_str_width + fnt.stringWidth(" " + str_cur_word);
						}

						if(len <= carry) {
							if(n_cur_str_width == 0) {
								str_cur_string = str_cur_string + str_cur_word;
							} else {
								str_cur_string = str_cur_string + " " + str_cur_word;
							}

							n_cur_str_width = len;
							if(bl_end_of_string) {
								if(str_cur_string.endsWith("`")) {
									str_cur_string = str_cur_string.substring(0, str_cur_string.length() - 1) + "-";
								}

								++n;
							}

							n_end = n_space;
						} else {
							if(fnt.stringWidth(str_cur_string) > 0) {
								if(str_cur_string.endsWith("`")) {
									str_cur_string = str_cur_string.substring(0, str_cur_string.length() - 1) + "-";
								}

								++n;
							}

							n_end = n_space;
							len = fnt.stringWidth(str_cur_word);
							if(len > carry) {
								for(String tmp = s.substring(n_start, n_end); len > carry; len = fnt.stringWidth(str_cur_word)) {
									tmp = s.substring(n_start, n_end);
									if(tmp.startsWith("~") || tmp.startsWith("^")) {
										++n_start;
										tmp = s.substring(n_start, n_end);
									}

									if(tmp.lastIndexOf('~') != -1) {
										n_end = n_start + tmp.lastIndexOf('~');
									} else if(tmp.lastIndexOf('^') != -1) {
										n_end = n_start + tmp.lastIndexOf('^');
										s = s.substring(0, n_end) + "`" + s.substring(n_end + 1);
										++n_end;
									} else {
										--n_end;
									}

									str_cur_word = s.substring(n_start, n_end);
									bl_end_of_string = false;
								}

								--n_end;
							}

							str_cur_string = str_cur_word;
							n_cur_str_width = fnt.stringWidth(str_cur_word);
							if(bl_end_of_string) {
								if(str_cur_string.endsWith("`")) {
									str_cur_string = str_cur_string.substring(0, str_cur_string.length() - 1) + "-";
								}

								++n;
							}
						}
					}
				}
			} else {
				n = 1;
			}

			return n;
		}
	}

	/**
	 * Clips to the whole screen so the fill is not limited by an active clip; the old clip comes
	 * back afterwards.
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
	 * Draws the animations that drawLevel deferred and advances their cadrAnim slots even when
	 * paused; call it after drawLevel in the same frame.
	 */
	public static void drawLevelPrev() {
		for(int i = 0; i < prevN; ++i) {
			cadrAnim[prev_layer[i][3]] = drawAnimation(prev_layer[i][0], cadrAnim[prev_layer[i][3]], prev_layer[i][1], prev_layer[i][2]);
		}

	}

	/**
	 * Limits value to within step of target: target 100, value 130 and step 8 give 108, while
	 * value 104 stays. With step 0 the result is target.
	 */
	public static int slowEffect(int target, int value, int step) {
		if(value != target) {
			if(value > target) {
				if(value > target + step) {
					value = target + step;
				}
			} else if(value < target && value < target - step) {
				value = target - step;
			}
		}

		return value;
	}

	/**
	 * Draws the level mosaic shifted by the camera, then the animation list at ptr[4][0]. Each
	 * entry is 15 bytes: animation byte, x, y, a condition byte and nine more skipped bytes. num
	 * is unused.
	 */
	public static void drawLevel(int num, boolean isPause) {
		int restore = index;
		int i = 0;
		drawMosaic(0, -velocityX, -velocityY);
		index = ptr[4][0];
		int animN = getByte();
		prev_layer = new int[4][4];
		prevN = 0;

		for(int animIndex = 0; animIndex < animN; ++animIndex) {
			int animLvl = getByte();
			int X = getInt();
			int Y = getInt();
			// i stays 0, so this reads the byte right after y.
			byte condition = data[index + i];
			index += 10;
			int cadr = cadrAnim[animIndex];
			boolean lock = false;
			// in level mode the second animation is deferred to drawLevelPrev
			if(animIndex == 1 && Game.mode == 5) {
				prev_layer[prevN][0] = animLvl;
				prev_layer[prevN][1] = X - velocityX;
				prev_layer[prevN][2] = Y - velocityY;
				prev_layer[prevN][3] = animIndex;
				++prevN;
				lock = true;
			}

			if(condition == 1 && !lock) {
				int anim = drawAnimation(animLvl, cadr, X - velocityX, Y - velocityY);
				if(!isPause) {
					// While paused the frame is drawn but not advanced.
					cadrAnim[animIndex] = anim;
				}
			}
		}

		index = restore;
	}

	/**
	 * Returns the absolute x,y of each piece of a frame, using frame 0 for an out-of-range cadr;
	 * sizes are not looked up.
	 */
	public static int[][] getPosFromAnimation(int num, int cadr, int x, int y) {
		int restore = index;
		index = ptr[2][num];
		int cadrAll = getByte();
		int i;
		if(cadr >= cadrAll) {
			i = 0;
		} else {
			i = cadr;
		}

		int ind = index + i * 3 + 1;
		int flakesN = data[ind + 2];
		int[][] ret = new int[flakesN][2];
		int sDY1 = data[ind] & 255;
		sDY1 = sDY1 << 8;
		sDY1 += data[ind + 1] & 255;
		index = ptr[2][num] + 2 + cadrAll * 3 + sDY1 * 7;

		for(i = 0; i < flakesN; ++i) {
			int sCol = getByte();
			int sNum = getInt();
			int sX = getInt() + x;
			int sY = getInt() + y;
			ret[i][0] = sX;
			ret[i][1] = sY;
		}

		index = restore;
		return ret;
	}

	/**
	 * Returns each piece of frame cadr as left, top, right, bottom relative to the animation
	 * origin; cadr is not range-checked.
	 */
	public static int[][] getAnimationRect(int num, int cadr) {
		int restore = index;
		index = ptr[2][num];
		int cadrAll = getByte();
		int ind = index + cadr * 3 + 1;
		int flakesN = data[ind + 2];
		int[][] res = new int[flakesN][4];
		int sDY1 = data[ind] & 255;
		sDY1 = sDY1 << 8;
		sDY1 += data[ind + 1] & 255;
		index = ptr[2][num] + 2 + cadrAll * 3 + sDY1 * 7;

		for(int i = 0; i < flakesN; ++i) {
			int sCol = getByte();
			int sNum = getInt();
			int x = getInt();
			int y = getInt();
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
	 * Returns the width and height of a sprite entry without drawing it.
	 */
	public static int[] getSizeColl(int col, int num) {
		int restore = index;
		index = ptr[0][col] + num * 9;
		getByte();
		int sX = getInt();
		int sY = getInt();
		int sDX = getInt();
		int sDY = getInt();
		index = restore;
		return new int[]{sDX, sDY};
	}

	/**
	 * Rectangles are left, top, right, bottom. [0,0,10,10] and [5,5,20,20] give [5,5,10,10], while
	 * touching or disjoint rectangles give null.
	 */
	public static int[] intersect(int[] r1, int[] r2) {
		int[] ret = new int[4];
		if(r1[0] < r2[0]) {
			ret[0] = r2[0];
		} else {
			ret[0] = r1[0];
		}

		if(r1[1] < r2[1]) {
			ret[1] = r2[1];
		} else {
			ret[1] = r1[1];
		}

		if(r1[2] > r2[2]) {
			ret[2] = r2[2];
		} else {
			ret[2] = r1[2];
		}

		if(r1[3] > r2[3]) {
			ret[3] = r2[3];
		} else {
			ret[3] = r1[3];
		}

		if(ret[0] >= ret[2] || ret[1] >= ret[3]) {
			ret = null;
		}

		return ret;
	}

	public static int getS(int[] r) {
		return (r[2] - r[0]) * (r[3] - r[1]);
	}

	/**
	 * Square centred on x,y with half-side size/2, or 10 when size is zero or negative: 50,60,0
	 * gives [40,50,60,70].
	 */
	public static int[] getTouchRect(int x, int y, int size) {
		int i;
		if(size > 0) {
			i = size >> 1;
		} else {
			i = 10;
		}

		return new int[]{x - i, y - i, x + i, y + i};
	}

	public static int downTouch(int num, int xx, int yy) {
		return downTouch(num, 0, xx, yy);
	}

	/**
	 * Returns the index of the piece of frame cadr whose rectangle is most covered by the 20-pixel
	 * touch box, or -1 if none is touched. Piece coordinates are relative to the animation origin,
	 * so xx,yy must be relative too.
	 */
	public static int downTouch(int num, int cadr, int xx, int yy) {
		int restore = index;
		index = ptr[2][num];
		int cadrAll = getByte();
		int ind = index + cadr * 3 + 1;
		int flakesN = data[ind + 2];
		int sDY1 = data[ind] & 255;
		sDY1 = sDY1 << 8;
		sDY1 += data[ind + 1] & 255;
		index = ptr[2][num] + 2 + cadrAll * 3 + sDY1 * 7;
		int[] downBox = getTouchRect(xx, yy, 0);
		int[] r = new int[4];
		int maxS = 0;
		int id = -1;

		for(int i = 0; i < flakesN; ++i) {
			int sCol = getByte();
			int sNum = getInt();
			int x = getInt();
			int y = getInt();
			int[] size = getSizeColl(sCol, sNum);
			r[0] = x;
			r[1] = y;
			r[2] = size[0] + x;
			r[3] = size[1] + y;
			int[] inter = intersect(r, downBox);
			if(inter != null) {
				int rS = getS(r);
				int interS = getS(inter);
				if(interS > 0) {
					// share of the piece covered by the touch box, fixed point
					long s = (long)interS * 65536L / (long)rS * 100L;
					// The comparison is strictly greater, so on a tie the earlier piece wins.
					if(s > (long)maxS) {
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
	 * Makes the same choice over the given rectangles and returns the index into rect.
	 */
	public static int downTouch(int[][] rect, int xx, int yy) {
		int[] downBox = getTouchRect(xx, yy, 0);
		int[] r = new int[4];
		int maxS = 0;
		int id = -1;
		int n = rect.length;

		for(int i = 0; i < n; ++i) {
			r[0] = rect[i][0];
			r[1] = rect[i][1];
			r[2] = rect[i][2];
			r[3] = rect[i][3];
			int[] inter = intersect(r, downBox);
			if(inter != null) {
				int rS = getS(r);
				int interS = getS(inter);
				if(interS > 0) {
					long s = (long)interS * 65536L / (long)rS * 100L;
					if(s > (long)maxS) {
						maxS = (int)s;
						id = i;
					}
				}
			}
		}

		return id;
	}

	/**
	 * The menu item record at ptr[4][num] is read in order: mosaics and animations as 8-byte
	 * getData placements, texts as 11-byte entries, then 10 key bytes. Each section must be walked
	 * fully so the cursor reaches the next one.
	 */
	public static void drawItemMenu(UI_Menu menu, int num) {
		int restore = index;
		index = ptr[4][num];
		int mosN = getByte();

		int i;
		for(i = 0; i < mosN; ++i) {
			// This local data shadows the buffer field; getByte still reads the field.
			int[] data = getData();
			drawMosaic(data[0], data[1], data[2]);
		}

		int animN = getByte();
		// Entering a new item restarts its animations and rereads its keys.
		if(lastItem != num) {
			for(i = 0; i < cadrAnim.length; ++i) {
				cadrAnim[i] = 0;
			}

			lastItem = num;
			isKey = true;
		}

		int[] animData;
		for(i = 0; i < animN; ++i) {
			animData = getData();
			// The menu picks the frame to draw; a negative result skips the animation for this
			// call.
			int anim = menu.onDrawMenuAnimation(num, i, cadrAnim[i], animData);
			if(anim >= 0) {
				cadrAnim[i] = drawAnimation(animData[0], anim, animData[1], animData[2]);
			}

			// animModel is replaced when missing or of the wrong length, then records each
			// animation number.
			if(menu.animModel == null || menu.animModel != null && menu.animModel.length != animN) {
				menu.animModel = new int[animN];
			}

			menu.animModel[i] = animData[0];
		}

		int textN = getByte();
		int[] tp = textParam;

		String text;
		for(i = 0; i < textN; ++i) {
			// tp holds font, string id, x, y, anchor, alignment, wrap width and line spacing.
			tp[0] = getByte();
			tp[1] = getByte();
			tp[2] = getInt();
			tp[3] = getInt();
			tp[4] = getByte();
			tp[5] = getByte();
			tp[6] = getInt();
			tp[7] = getByte();
			// Alignments 3..5 measure y from the bottom, 1 and 4 measure x from the centre, and 2
			// and 5 measure it from the right. Width 480, alignment 2 and x 30 give 450.
			if(tp[5] >= 3) {
				tp[3] = GameView.Height - tp[3];
			}

			if(tp[5] == 1 || tp[5] == 4) {
				tp[2] += GameView.Width >> 1;
			}

			if(tp[5] == 2 || tp[5] == 5) {
				tp[2] = GameView.Width - tp[2];
			}

			// The line spacing from the record is replaced with -1.
			tp[7] = -1;
			// Sets a per-stage anchor and x for string 252, and a wrap width for string 242 in
			// some stages and languages.
			if(tp[1] == 252) {
				tp[4] = 24;
				if(D.STAGE == 9) {
					tp[2] = 360;
				} else if(D.STAGE == 6) {
					tp[2] = 170;
				} else if(D.STAGE == 10) {
					tp[2] = 240;
				}
			}

			if(tp[1] == 242) {
				int lang = UI_StringManager.getProperty("ILANG", 0);
				if(D.STAGE == 6 && (lang == 6 || lang == 7 || lang == 8)) {
					tp[6] = 70;
				}

				if(D.STAGE == 10 && (lang == 7 || lang == 8)) {
					tp[6] = 90;
				}
			}

			// Text from the menu takes precedence; otherwise the resource string T followed by the
			// id is drawn.
			text = menu.onDrawMenuText(num, i, tp);
			if(text != null) {
				drawBlockText(text, tp[0], tp[2], tp[3], tp[4], tp[6], tp[7]);
			} else if(tp[1] >= 0) {
				drawBlockText(UI_StringManager.getProperty("T" + tp[1]), tp[0], tp[2], tp[3], tp[4], tp[6], tp[7]);
			}
		}

		// Key bytes are read only when isKey is set, so they must sit right after the texts.
		if(isKey) {
			for(i = 0; i < 10; ++i) {
				key[i] = getByte();
			}

			isKey = false;
		}

		// key[8] is the menu to switch to, key[9] the countdown before switching
		if(key[8] != 255 && --key[9] <= 0) {
			menu.numMenu = key[8];
		}

		index = restore;
	}

	/**
	 * Uses frame 15 of the style animation: piece 0 gives both cap widths and the height, and
	 * piece 1 gives the middle tile width.
	 */
	private static void updateButtonParams(int style) {
		int[][] tmp = getAnimationRect(animFrame[style], 15);
		buttonParams[0] = tmp[0][2] - tmp[0][0];
		buttonParams[1] = buttonParams[0];
		buttonParams[2] = tmp[1][2] - tmp[1][0];
		buttonParams[3] = tmp[0][3] - tmp[0][1];
	}

	/**
	 * Binds style to animation anim and reads its sizes. Frame 16 gives tile width and height from
	 * piece 0, and header y and height from piece 1. The data loaded by init must contain anim.
	 */
	public static void setFrameStyle(int style, int anim) {
		animFrame[style] = anim;
		int[][] tmp = getAnimationRect(anim, 16);
		frameParam[style][0] = tmp[0][2] - tmp[0][0];
		frameParam[style][1] = tmp[0][3] - tmp[0][1];
		frameParam[style][2] = tmp[1][1];
		frameParam[style][3] = tmp[1][3] - tmp[1][1];
		updateButtonParams(style);
	}

	public static void setFrameStyle(int anim) {
		setFrameStyle(0, anim);
	}

	/**
	 * Returns null when style is negative or has no animation.
	 */
	public static int[] getFrameParam(int style) {
		return style >= 0 && animFrame[style] >= 0?frameParam[style]:null;
	}

	public static int[] getButtonsParam() {
		return buttonParams;
	}

	/**
	 * Clamps w to maxW, rounds up to whole tiles, then drops one tile if that went over. With tile
	 * 16, w 100 and max 120 give 112, while max 110 gives 96.
	 */
	public static int getFrameWidth(int w, int maxW, int style) {
		if(w > maxW) {
			w = maxW;
		}

		if(style >= 0 && animFrame[style] >= 0) {
			int fw = frameParam[style][0];
			int dw = w % fw;
			if(dw > 0) {
				w += fw - dw;
			}

			if(w > maxW) {
				w -= fw;
			}
		}

		return w;
	}

	/**
	 * Works like getFrameWidth, using the tile height.
	 */
	public static int getFrameHeight(int h, int maxH, int style) {
		if(h > maxH) {
			h = maxH;
		}

		if(style >= 0 && animFrame[style] >= 0) {
			int fh = frameParam[style][1];
			int dh = h % fh;
			if(dh > 0) {
				h += fh - dh;
			}

			if(h > maxH) {
				h -= fh;
			}
		}

		return h;
	}

	/**
	 * Rounds the middle up to whole tiles and drops one tile if the total exceeds maxW. With caps
	 * 10 and 10 and tile 8, w 45 gives 52, or 44 when maxW is 50.
	 */
	public static int getButtonWidth(int w, int maxW) {
		int dw = w - buttonParams[0] - buttonParams[1];
		int tw = buttonParams[2];
		// round the middle part up to whole tiles
		int rest = dw % tw;
		if(rest > 0) {
			dw += tw - rest;
		}

		int total = buttonParams[0] + dw + buttonParams[1];
		return total > maxW?total - tw:total;
	}

	/**
	 * Caps plus one tile fewer than fit the text width, with at least one tile. Tile 10 and text
	 * width 45 give caps plus 30.
	 */
	public static int getButtonWidth(UI_ImageFont font, String text) {
		int res = buttonParams[0] + buttonParams[1];
		int textW = font.stringWidth(text);
		int n = textW / buttonParams[2] - 1;
		if(n <= 0) {
			n = 1;
		}

		res += buttonParams[2] * n;
		return res;
	}

	/**
	 * Frames are chosen per state and type: base = state*3 plus 9, or plus 17 for type 1, or plus
	 * 23 for type 2. base is the left cap, base+1 the right cap and base+2 the middle tile, so
	 * state 1 type 0 uses 12, 13 and 14. Nothing is drawn without frame style 0.
	 */
	public static void drawButton(int x, int y, int w, int h, String caption, int type, int state) {
		if(animFrame[0] >= 0) {
			int tx = x;
			int num = animFrame[0];
			int ptr = state * 3;
			if(type == 1) {
				ptr += 17;
			} else if(type == 2) {
				ptr += 23;
			} else {
				ptr += 9;
			}

			drawAnimation(num, ptr, x, y);
			x += buttonParams[0];
			// Only whole tiles are drawn; a remainder is dropped, so the button ends short of w
			// unless getButtonWidth sized it.
			int n = (w - buttonParams[0] - buttonParams[1]) / buttonParams[2];

			for(int k = 0; k < n; ++k) {
				drawAnimation(num, ptr + 2, x, y);
				x += buttonParams[2];
			}

			drawAnimation(num, ptr + 1, x, y);
			x = tx;
			Game.imgFnt[5].drawString(caption, (w >> 1) + x, (h >> 1) + y, 3);
		}
	}

	/**
	 * Truncates w and h to whole tiles and tiles the box: corners are frames 0, 2, 4, 6 clockwise
	 * from top-left, edges 1, 3, 5, 7, and fill 8. w 100 with tile 16 becomes 96 with 4 inner
	 * columns. Always returns null.
	 */
	public static int[] drawFrame(int x, int y, int w, int h, int style) {
		if(animFrame[style] >= 0) {
			int num = animFrame[style];
			int fw = frameParam[style][0];
			int fh = frameParam[style][1];
			w -= w % fw;
			h -= h % fh;
			drawAnimation(num, 0, x, y);
			drawAnimation(num, 2, x + w - fw, y);
			drawAnimation(num, 4, x + w - fw, y + h - fh);
			drawAnimation(num, 6, x, y + h - fh);
			int tx = w / fw - 2;

			int k;
			int j;
			for(k = 0; k < tx; ++k) {
				drawAnimation(num, 1, (k + 1) * fw + x, y);
				drawAnimation(num, 5, (k + 1) * fw + x, y + h - fh);
			}

			k = h / fh - 2;

			for(j = 0; j < k; ++j) {
				drawAnimation(num, 7, x, (j + 1) * fh + y);
				drawAnimation(num, 3, x + w - fw, (j + 1) * fh + y);
			}

			x += fw;
			y += fh;

			for(j = 0; j < tx; ++j) {
				int cy = y;

				for(int row = 0; row < k; ++row) {
					drawAnimation(num, 8, x, cy);
					cy += fh;
				}

				x += fw;
			}

			return null;
		} else {
			return null;
		}
	}

	/**
	 * Places the current and target focus at the same point, so the camera jumps there.
	 */
	public static void initFocus(int x, int y) {
		focusNewX = x;
		focusNewY = y;
		focusX = x;
		focusY = y;
	}

	/**
	 * With focusSlow 0 the focus jumps; otherwise only the target moves and calcVelocity eases
	 * toward it. A new direct recomputes newSlowDirect: 0 centres, 1 aligns to the right edge, 2
	 * to the left edge.
	 */
	public static void setFocus(int x, int y, int direct) {
		if(focusSlow == 0) {
			focusNewX = x;
			focusNewY = y;
			focusX = x;
			focusY = y;
		} else {
			focusNewX = x;
			focusNewY = y;
		}

		if(focusType != direct) {
			focusType = direct;
			if(focusType == 0) {
				// Shift binds looser than minus, so this is (Width - focusWidth) / 2.
				newSlowDirect = GameView.Width - focusWidth >> 1;
			} else if(focusType == 1) {
				newSlowDirect = GameView.Width + FOCUS_ALIGN - focusWidth;
			} else if(focusType == 2) {
				newSlowDirect = FOCUS_ALIGN;
			}
		}

	}

	/**
	 * Sets focusType directly, so a later setFocus with the same direct leaves newSlowDirect
	 * unchanged.
	 */
	public static void setParamFocus(int width, int height, int slow, int type) {
		focusWidth = width;
		focusHeight = height;
		focusSlow = slow;
		focusType = type;
	}

	/**
	 * Moves the focus by at most focusSlow toward its target, then turns it into a camera offset
	 * clamped to between 0 and the level size minus the screen size.
	 */
	public static void calcVelocity() {
		if(currentSlowDirect != newSlowDirect) {
			currentSlowDirect = slowEffect(currentSlowDirect, newSlowDirect, 0);
		}

		if(focusX != focusNewX) {
			focusX = slowEffect(focusX, focusNewX, focusSlow);
		}

		// The offset centres the focus box: focusX 600, width 32 and screen 480 give 376, which is
		// clamped to 320 for a level 800 wide.
		velocityX = focusX - (GameView.Width - focusWidth >> 1);
		if(velocityX < 0) {
			velocityX = 0;
		}

		if(velocityX > widthLevel - GameView.Width) {
			velocityX = widthLevel - GameView.Width;
		}

		if(focusY != focusNewY) {
			focusY = slowEffect(focusY, focusNewY, focusSlow);
		}

		velocityY = focusY - (GameView.Height - focusHeight >> 1);
		if(velocityY < 0) {
			velocityY = 0;
		}

		if(velocityY > heightLevel - GameView.Height) {
			velocityY = heightLevel - GameView.Height;
		}

		// A level smaller than the screen gets a negative offset that centres it: 400 inside 480
		// gives -40.
		if(widthLevel < GameView.Width) {
			velocityX = widthLevel - GameView.Width >> 1;
		}

		if(heightLevel < GameView.Height) {
			velocityY = heightLevel - GameView.Height >> 1;
		}

	}

	/**
	 * Wall list at ptr[6][0]: a count byte, then per wall two 16-bit values and three bytes,
	 * flattened to five ints each.
	 */
	public static int[] getAllWall() {
		int restore = index;
		index = ptr[6][0];
		int all = getByte();
		int[] ret = new int[all * 5];
		int k = 0;

		for(int i = 0; i < all; ++i) {
			ret[k++] = getInt();
			ret[k++] = getInt();
			ret[k++] = getByte();
			ret[k++] = getByte();
			ret[k++] = getByte();
		}

		index = restore;
		return ret;
	}

	/**
	 * Draws one cell of the button strip Game.iKnopi by clipping to the button size and shifting
	 * the strip left by D.KNOPI_X[nom*2 + sel]. Draw errors are ignored, and the clip is reset to
	 * the full screen rather than popped from the canvasClip stack.
	 */
	public static void drawMyKnop(int nom, int x, int y, boolean sel) {
		int knopIdx = (nom << 1) + (sel ? 1 : 0);
		g.setClip(x, y, D.KNOPI_RAZ[nom][0], D.KNOPI_RAZ[nom][1]);

		try {
			g.drawImage(Game.iKnopi, x - D.KNOPI_X[knopIdx], y, 20);
		} catch (Throwable e) {
			;
		}

		g.setClip(0, 0, GameView.Width, GameView.Height);
	}

	/**
	 * Draws a centred dialog with title zag and wrapped text in frame style 0; it does nothing if
	 * that style is unset.
	 */
	public static void drawGdite(String zag, String text) {
		int[] tmp = getFrameParam(0);
		if(tmp != null) {
			int frameW = tmp[0];
			int frameH = tmp[1];
			int headerY = tmp[2];
			int headerH = tmp[3];
			// FOCUS_ALIGN serves as 0 for the font, style and y here. The width is the title width
			// plus three tile widths, at least half the screen, snapped to tiles.
			int ww = Game.imgFnt[FOCUS_ALIGN].stringWidth(zag) + frameW;
			ww += frameW << 1;
			int w = GameView.Width >> 1;
			if(w > ww) {
				ww = w;
			}

			int Width = getFrameWidth(ww, GameView.Width, FOCUS_ALIGN);
			// Line count times the font 4 height; the wrap width is the box width less one tile,
			// as in the drawBlockText call below.
			int textH = getBlockTextHeight(text, 4, Width >> 1, FOCUS_ALIGN, 1, Width - frameW, FOCUS_ALIGN) * Game.imgFnt[4].getHeight();
			int hh = textH + (frameH << 1);
			int h = GameView.Height >> 1;
			if(h > hh) {
				hh = h;
			}

			int Height = getFrameHeight(hh, GameView.Height, FOCUS_ALIGN);
			int x = GameView.Width - Width >> 1;
			int y = GameView.Height - Height >> 1;
			// Centres the text block vertically inside the box.
			int textY = Height - textH >> 1;
			drawFrame(x, y, Width, Height, FOCUS_ALIGN);
			// Centres the title in the header band given by frame style 0.
			Game.imgFnt[FOCUS_ALIGN].drawString(zag, (Width >> 1) + x, (headerH >> 1) + headerY + y, 3);
			drawBlockText(text, 4, x + (Width >> 1), y + textY, 1, Width - frameW, FOCUS_ALIGN);
		}
	}
}
