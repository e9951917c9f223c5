/*
 * Shows a modal dialog over a GameScreen. The constructors size and centre the frame through
 * Loader and, if asked, lay out a horizontal or vertical set of equal-width buttons with
 * addButton. They also place the text block, which scrolls inside a clipped strip when it does not
 * fit. The first paint runs init and then calcOffset; later paints draw the frame, and once any
 * grow animation has ended, the caption, text and items, relative to the window origin. _process
 * either advances the grow animation or runs process and replays queued touch or key events.
 * Choices end in modalResult, which forwards to GameView.modalResult.
 */
package com.dorredex.montezuma2.idreamsky;


public class Window extends BaseView
{
	protected GameScreen owner;
	protected int textY;
	protected int textX;
	protected int style;
	/**
	 * When false, paint switches to scrolling: textOknoH is the visible strip height, textVesH the
	 * full text height and textVerx the current drawing y.
	 */
	protected boolean lezet = true;
	protected int textOknoH;
	protected int textVerx;
	protected int textVesH;
	/**
	 * Stays -1 unless createWindowH sets it; the two-button key shortcuts in keyPressed need it to
	 * equal 2.
	 */
	protected int kolvoKnop = -1;
	protected String caption;
	protected String text;
	public int ID;
	public boolean isInited;
	public static final int MR_NONE = -1;
	public static final int MR_OK = -2;
	public static final int MR_CANCEL = -3;
	/**
	 * Shares the value -2 with MR_OK, so a result handler cannot tell the two apart.
	 */
	public static final int MR_YES = -2;
	public static final int MR_NO = -4;
	public static boolean animate;
	/**
	 * A negative style skips both frame drawing and the grow animation.
	 */
	public static final int FT_NONE = -1;
	public static final int FT_TITLE = 0;
	public static final int FT_NOTITLE = 1;
	protected int frameW;
	protected int frameH;
	protected int headerY;
	protected int headerH;
	private boolean isWindowH = false;
	private int curWidth;
	private int curHeight;
	private int offsX;
	private int offsY;
	private boolean grow;
	
	static
	{
		animate = false;
	}

	public Window(GameScreen owner, int x, int y, int width, int height, String caption, String text, int style, int ID)
	{
		this.owner = owner;
		this.x = x;
		this.y = y;
		this.Width = Loader.getFrameWidth(width, owner.Width, style);
		this.Height = Loader.getFrameHeight(height, owner.Height, style);
		this.caption = caption;
		this.text = text;
		this.style = style;
		this.ID = ID;
		int[] tmp;
		// If Loader returns null for this style, frameW, frameH, headerY and headerH stay 0.
		tmp = getFrameParam();
		if (tmp != null)
		{
			frameW = tmp[0];
			frameH = tmp[1];
			headerY = tmp[2];
			headerH = tmp[3];
		}
		// The animated frame starts at three frames wide and two frames high; _process grows it up
		// to Width and Height.
		if (animate && style >= 0)
		{
			curWidth = frameW * 3;
			curHeight = frameH * 2;
			grow = true;
		}
		else
		{
			curWidth = Width;
			curHeight = Height;
			grow = false;
		}
		int textH = getContentHeight();
		// Shift binds looser than minus, so this is headerH plus half of (Height - frameH -
		// textH): with Height 200, frameH 20, textH 100 and headerH 30, textY is 70.
		textY = headerH + (Height - frameH - textH >> 1);
		if (GameData.STAGE == 2 && textY < frameH)
			textY = frameH - 2;
		// Touch mode starts with no item selected; key mode starts on the first item.
		if (Game.isTouch)
			selected = -1;
		else
			selected = 0;
		released = -1;
	}

	public Window(GameScreen owner, int width, int height, String caption, String text, int style, int ID)
	{
		// Centres the window in the owner: x is half of (owner width minus framed width), and y is
		// computed the same way from the heights.
		this(owner, owner.Width - Loader.getFrameWidth(width, owner.Width, style) >> 1,
				owner.Height - Loader.getFrameHeight(height, owner.Height, style) >> 1, Loader.getFrameWidth(width,
						owner.Width, style), Loader.getFrameHeight(height, owner.Height, style), caption, text, style,
				ID);
	}

	public Window(GameScreen owner, int[] param, String caption, String text, int style, int ID)
	{
		this(owner, param[0], param[1], param[2], param[3], caption, text, style, ID);
	}

	public Window(GameScreen owner, int[] stringID, int align, int style, int ID)
	{
		// Passes width and height 0, so the button layout in createWindowH or createWindowV
		// decides the size.
		this(owner, 0, 0, null, null, stringID, null, null, align, style, ID);
	}

	public Window(GameScreen owner, int[] stringID, int[] ID, int[] styles, int align, int s, int id)
	{
		this(owner, 0, 0, null, null, stringID, ID, styles, align, s, id);
	}

	public Window(GameScreen owner, int width, int height, String caption, String text, int[] stringID, int ID)
	{
		this(owner, width, height, caption, text, stringID, null, null, 0, 0, ID);
	}

	public Window(GameScreen owner, int width, int height, String caption, String text, int[] stringID, int align, int ID)
	{
		this(owner, width, height, caption, text, stringID, null, null, align, 0, ID);
	}

	protected int getMaxButtonWidth(int[] stringID)
	{
		// Measures each label, fetched as property "T" plus the id, in font 5 and keeps the
		// widest; the button width for that label is then used for every button. An empty array
		// makes stringID[0] throw.
		int textN = 0, l = stringID.length, textW = 0;
		for (int i = 0; i < l; i++)
		{
			int tw = Game.imgFnt[5].stringWidth(StringManager.getProperty("T" + stringID[i]));
			if (tw > textW)
			{
				textW = tw;
				textN = i;
			}
		}
		return Loader.getButtonWidth(Game.imgFnt[5],
				StringManager.getProperty("T" + stringID[textN]));
	}

	protected int getButtonBlockWidth(int[] stringID)
	{
		int l = stringID.length;
		int bw = getMaxButtonWidth(stringID),
		space = GameData.var(36),
			blockW = bw * l + (l - 1) * space;
		return blockW;
	}

	protected int getButtonBlockHeight(int[] stringID)
	{
		int l = stringID.length, space = GameData.var(37);
		int bh = getButtonsParam()[3],
			blockH = bh * l + (l - 1) * space;
		return blockH;
	}
	
	public Window(GameScreen owner, int width, int height, String caption, String text, int[] stringID, int[] ID,
			int[] styles, int align, int style, int id)
	{
		this(owner, width, height, caption, text, style, id);
		// The delegated constructor has already set a provisional size; createWindowH or
		// createWindowV now overwrites Width, Height, x, y and textY. An align of 0 picks the
		// horizontal layout, and any other value picks the vertical one.
		if (align == 0)
			createWindowH(width, height, stringID, ID, styles);
		else
			createWindowV(width, height, stringID, ID, styles);
	}

	protected void createWindowH(int width, int height, int[] stringID, int[] ID, int[] styles)
	{
		isWindowH = true;
		int l = stringID.length;
		kolvoKnop = l;
		int bw = getMaxButtonWidth(stringID),
			space = GameData.var(36);
		int blockW = getButtonBlockWidth(stringID);
		int ww = 0;
		if (this.caption != null)
		{
			// Adds one frame width of margin to the caption before comparing it with the button
			// block.
			ww = Game.imgFnt[0].stringWidth(this.caption) + frameW;
		}
		if (blockW > ww)
			ww = blockW;
		ww += frameW << 1;
		if (width > ww)
		{
			ww = width;
		}
		this.Width = Loader.getFrameWidth(ww, owner.getWidth(), style);
		int textH = getContentHeight();
		int hh;
		// The no-title style pads with one and a half frames; any other style pads with two.
		if (style == FT_NOTITLE)
			hh = frameH + textH + (frameH / 2);
		else
			hh = textH + (frameH << 1);
		this.Height = Loader.getFrameHeight(hh, owner.getHeight(), style);
		this.x = owner.getWidth() - this.Width >> 1;
		this.y = owner.getHeight() - this.Height >> 1;

		int bh = getButtonsParam()[3],
			bx = -(blockW >> 1);

		for (int i = 0; i < l; i++)
		{
			int bID, i1;
			if (ID == null)
				bID = -1;
			else
				bID = ID[i];
			if (styles == null)
				i1 = 0;
			else
				i1 = styles[i];
			addButton(bx, frameH, bw, bh, stringID[i], bID, i1, 0, 0, 0x21);

			bx = bx + bw + space;

		}
		// Checks whether top frame, text, bottom frame and the two margins fit; if not, the text
		// scrolls.
		if (frameH + textH + frameH + (GameData.otstupNeLezet << 1) > Height)
		// content does not fit: text scrolls inside a clipped area
		{
			textY = frameH + GameData.otstupNeLezet;
			lezet = false;
			textOknoH = Height - frameH - frameH - (GameData.otstupNeLezet << 1);
			textVesH = textH;
			// Scrolling starts with the text just below the visible strip, so it enters from the
			// bottom.
			textVerx = textY + textOknoH;
		}
		else
		{
			textY = Height - textH >> 1;
			lezet = true;
		}
	}

	protected void createWindowV(int width, int height, int[] stringID, int[] ID, int[] styles)
	{

		int bw, bh, blockH, blockW, bx, by, space;

		bh = getButtonsParam()[3];
		int l = stringID.length;
		bw = getMaxButtonWidth(stringID);
		space = GameData.var(37);

		blockW = bw;
		blockH = bh * l + (l - 1) * space;

		int wW = 0;
		if (this.caption != null)
		{
			wW = Game.imgFnt[0].stringWidth(this.caption);
		}

		int ww = 0;
		ww = wW;
		if (blockW > ww)
			ww = blockW;
		// Only FT_TITLE and an uncaptioned FT_NOTITLE add frame padding here; other styles use the
		// bare content width.
		if (style == FT_TITLE)
			ww += frameW << 1;
		else if (style == FT_NOTITLE && caption == null)
			ww += frameW;
		if (width > ww)
		{
			ww = width;
		}
		this.Width = Loader.getFrameWidth(ww, owner.getWidth(), style);

		// When the caption is wider than the buttons, the buttons are resized by
		// Loader.getButtonWidth from two-thirds of the window width and the width inside the
		// frames.
		if (bw < wW)
		{

			bw = Loader.getButtonWidth((this.Width * 2) / 3, this.Width - (frameW << 1));

			blockW = bw;

		}

		int textH = getContentHeight();
		int tH = Loader.getFrameHeight(textH, owner.getHeight(), style);

		int hh = 0;
		if (this.style == FT_TITLE)
			hh = tH + blockH + frameH;
		else if (this.style == FT_NOTITLE && caption == null)
		{
			hh = Loader.getFrameHeight(tH + blockH, owner.getHeight(),
					style);
			// Adds a full frame when less than half a frame would be left above the buttons. For
			// styles not matched above, hh stays 0, so the requested height alone applies.
			if (hh - blockH < frameH >> 1)
				hh += frameH;
		}
		if (height > hh)
		{
			hh = height;
		}

		this.Height = Loader.getFrameHeight(hh, owner.getHeight(), style);
		this.x = owner.getWidth() - this.Width >> 1;

		this.y = owner.getHeight() - this.Height >> 1;
		bx = -(blockW >> 1);
		// Windows with no caption and no text centre the buttons vertically. Otherwise the block
		// is placed from the bottom: with Height 300, frameH 20, bh 40 and blockH 130, the first
		// button sits at y 190.
		if (this.style == FT_NOTITLE && caption == null && text == null)
			by = Height - blockH >> 1;
		else
			by = Height - frameH + bh - blockH;
		// Centres the text between the header and the top of the button block.
		textY = headerH + (by - headerH - textH >> 1);
		for (int i = 0; i < l; i++)
		{
			int bID, i1;
			if (ID == null)
				bID = -1;
			else
				bID = ID[i];
			if (styles == null)
				i1 = 0;
			else
				i1 = styles[i];
			addButton(bx, by, bw, bh, stringID[i], bID, i1, 0, 0, 1);
			by = by + bh + space;
		}
	}

	protected int getContentHeight()
	{
		int textH;
		int w = Width - frameW;
		textH = Loader.getBlockTextHeight(text, 4, Width >> 1, 0,
				1, w, 0);
		// The Loader result is multiplied by the font-4 line height, so it is taken as a line
		// count; the wrap width is Width minus one frame width.
		textH *= Game.imgFnt[4].getHeight();
		return textH;
	}
	
	protected void calcOffset()
	{
		if (animate)
		{
			// Keeps the growing frame centred within the final bounds.
			offsX = Width - curWidth >> 1;
			offsY = Height - curHeight >> 1;
		}
		else
		{
			offsX = 0;
			offsY = 0;
		}
	}

	public GameScreen getOwner()
	{
		return owner;
	}

	public void init()
	{
	}

	public final void paint()
	{
		// init runs before calcOffset on the first paint, so a subclass may change its size in
		// init.
		if (!isInited)
		{
			init();
			calcOffset();
			isInited = true;
		}
		if (style >= 0)
		{
			if (animate == true)
			{
				Loader.drawFrame(x+offsX, y+offsY, curWidth, curHeight, style);
			}
			else
				Loader.drawFrame(x, y, Width, Height, style);
		}
		// While the frame is still growing, only the frame is drawn.
		if (grow == false)
		{
			Graphics g = Game.getGraphics();
			// Moves the origin to the window corner so caption, text and items use window-relative
			// coordinates; the translate after paintUI_konec undoes it.
			g.translate(x, y);
			if (caption != null && style == FT_TITLE)
			{
				Game.imgFnt[0].drawString(caption, Width >> 1, headerY + (headerH >> 1),
						3);
			}
			if (text != null)
			{
				int w = Width - frameW;
				if (style == FT_TITLE)
				{
					if (lezet)
						Loader.drawBlockText(text, 4, Width >> 1, textY, 1, w, 0);
					else
					{
						Loader.canvasClip(0, textY, GameView.Width, textOknoH);
						Loader.drawBlockText(text, 4, Width >> 1, textVerx, 1, w, 0);
						Loader.canvasRestore();
						// Moves the text up by prokrutStep on each paint. Once the whole text has
						// passed above the strip, it restarts at the bottom: with textY 30,
						// textOknoH 100 and textVesH 250, it starts at 130 and wraps once below
						// -220.
						textVerx -= Game.prokrutStep;
						if (textVerx < textY - textVesH)
							textVerx = textY + textOknoH;
					}
				}

			}
			paintUI();
			drawItems();
			paintUI_konec();
			g.translate(-x, -y);
		}

	}

	public void process()
	{
	}

	public void _process()
	{
		// Each call grows the frame by one frame size per axis and clamps it at the target; input
		// is ignored until the growth ends.
		if (animate && (style >= 0) && ((curWidth != Width) || (curHeight != Height)))
		{
			if (curWidth < Width)
			{
				curWidth += frameW;
				if (curWidth >= Width)
					curWidth = Width;
			}
			if (curHeight < Height)
			{
				curHeight += frameH;
				if (curHeight >= Height)
					curHeight = Height;
			}
			calcOffset();
			if (curWidth == Width && curHeight == Height)
				grow = false;
		}
		else
		{
			process();
			// Each queued event flag is handled once per call and then cleared.
			if (Game.isTouch)
			{
				if (isPressed)
				{
					pointerPressed(pressedPos[0], pressedPos[1]);
					// Click feedback plays only when the press landed on an item.
					if (selected >= 0)
					{
						Game.vibrate();
						Game.playSound(Game.SOUND_CLICK);
					}
					isPressed = false;
				}
				if (isDragged)
				{
					pointerDragged(draggedPos[0], draggedPos[1]);
					isDragged = false;
				}
				if (isReleased)
				{
					pointerReleased(releasedPos[0], releasedPos[1]);
					isReleased = false;
				}
			}
			else
			{
				if (isKeyPressed)
				{
					keyPressed(keyCodePressed);
					isKeyPressed = false;
				}
				if (isKeyReleased)
				{
					keyReleased(keyCodeReleased);
					isKeyReleased = false;
				}
			}
		}
	}

	@Override
	public void keyPressed(int keyCode)
	{
		super.keyPressed(keyCode);
		if (items != null)
		{
			// Key 4 confirms the selected item and keys 0 to 3 move the selection. Keys 8 and 6
			// pick the first or second of exactly two buttons, with ResultWnd using the reverse
			// order. BuyWnd takes these keys only while var(44) is 0.
			int key = convertKey(keyCode);
			if (key == 4)
			{
				modalResult(items[selected].ID);
			}
			else if (key == 1 || key == 0 || key == 2 || key == 3)
			// direction keys move the selection
			{
				selected = GameUtil.getNearPoint(selected, key, items, itemsCount,
						new int[] { 1, 1, 1, 1 });
			}
			else if (key == 8 && isWindowH && kolvoKnop == 2)
			{
				modalResult(items[0].ID);
			}
			else if (key == 6 && isWindowH && kolvoKnop == 2)
			{
				modalResult(items[1].ID);
			}
			else if (key == 8 && this instanceof HintWnd && kolvoKnop == 2)
			{
				modalResult(items[0].ID);
			}
			else if (key == 6 && this instanceof HintWnd && kolvoKnop == 2)
			{
				modalResult(items[1].ID);
			}
			else if (key == 8 && this instanceof ResultWnd && kolvoKnop == 2)
			{
				modalResult(items[1].ID);
			}
			else if (key == 6 && this instanceof ResultWnd && kolvoKnop == 2)
			{
				modalResult(items[0].ID);
			}
			else if (key == 8 && this instanceof BuyWnd && GameData.var(44) == 0 && kolvoKnop == 2)
			{
				modalResult(items[0].ID);
			}
			else if (key == 6 && this instanceof BuyWnd && GameData.var(44) == 0 && kolvoKnop == 2)
			{
				modalResult(items[1].ID);
			}
			else if (owner instanceof Match3 && ID == 2)
			{
				if (Game.gameMode == Game.GM_ENDLESS || Game.gameMode == Game.GM_QUEST)
				{
					if (key == 9)
					{
						for (int ii = 0; ii < items.length; ii++)
						{
							if (items[ii].ID == 4)
							{
								modalResult(items[ii].ID);
								break;
							}
						}
					}
					else if (key == 10)
					{
						for (int ii = 0; ii < items.length; ii++)
						{
							if (items[ii].ID == 5)
							{
								modalResult(items[ii].ID);
								break;
							}
						}
					}
				}
				else if (Game.gameMode == Game.GM_PUZZLE)
				{
					if (key == 9)
					{
						for (int ii = 0; ii < items.length; ii++)
						{
							if (items[ii].ID == 6)
							{
								modalResult(items[ii].ID);
								break;
							}
						}
					}
				}
			}
		}
	}

	public final int[] getFrameParam()
	{
		return Loader.getFrameParam(style);
	}

	public final int[] getButtonsParam()
	{
		return Loader.getButtonsParam();
	}

	public void pointerReleased(int x, int y)
	{
		super.pointerReleased(x, y);
		// released holds the index of the item the pointer was released on, or a negative value
		// for none.
		if (released >= 0)
			modalResult(items[released].ID);
	}

	public void modalResult(int mr)
	{
		// On touch devices the vibration already happens on press in _process, so only key input
		// vibrates here.
		if (!Game.isTouch)
			Game.vibrate();
		GameView.modalResult(mr);
	}

	public void paintUI_konec()
	{

	}

}
