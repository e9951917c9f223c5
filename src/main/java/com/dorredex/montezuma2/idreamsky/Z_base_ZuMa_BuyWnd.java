/*
 * Shows a centred popup for one shop item: a title, the item's icon, a level line, a price line
 * and wrapped description text, with buttons picked by window type and Game.isVIP. The constructor
 * builds the three strings first, because getContentHeight measures the wrapped description. That
 * height then sets the frame height, the vertical position and textY, and paintUI starts drawing
 * from textY.
 */
package com.dorredex.montezuma2.idreamsky;

public class Z_base_ZuMa_BuyWnd extends UI_Window
{
	private static final int B_CLOSE = 0, B_BUY = 1, B_BUYSMS = 2;
	public static final int WN_INFO = 0, WN_BUY = 1, WN_BUY_DISABLED = 2;
	
	//----------------------------------------------------------------------------
	private int item, ptr;
	private int iconW, iconH;	
	private int level;
	private String levelString, priceString, infoString;
	private int winType;
	
	//----------------------------------------------------------------------------
	public Z_base_ZuMa_BuyWnd(Z_base_ZuMa_Town screen, int type, int w, int h, int item, int style, int ID)
	{
		super(screen, w, h, null, null, style, ID);
		winType = type;
		this.item = item;
		// Each item owns a block of five string keys starting at T(20+5*item): the title at ptr
		// and per-level texts after it. For item 2, ptr is 30, the title is T30 and the level-1
		// info is T31.
		ptr = (20 + 5 * item);
		
		int[] tmp = screen.getIconSize(item);
		iconW = tmp[0];
		iconH = tmp[1];

		level = ((Z_base_ZuMa_Town)p).getItemLevel(item);
		
		// Info mode describes the current level and its price (price index level-1). The other
		// modes preview the next level, so at level 1 they show "level 2", price index 1 and info
		// key ptr+2.
		if(type == WN_INFO) // info
		{
			levelString = UI_StringManager.getProperty("T100") + " " + Integer.toString(level);
			priceString = UI_StringManager.getProperty("T101") + " " + Integer.toString(Z_base_ZuMa_Town.getItemPrice(item, level - 1));
			infoString = UI_StringManager.getProperty("T" + (ptr + level));
		}
		else
		{
			levelString = UI_StringManager.getProperty("T100") + " " + Integer.toString(level+1);
			priceString = UI_StringManager.getProperty("T101") + " " + Integer.toString(Z_base_ZuMa_Town.getItemPrice(item, level));
			infoString = UI_StringManager.getProperty("T" + (ptr + level + 1));
		}
		
		//---------------------------------------------------------------------
		int textH = getContentHeight(), hh = frameH + textH + Game.imgFnt[4].getHeight();
		if(h > hh) hh = h;
		Height = UI_Loader.getFrameHeight(hh, screen.getHeight(), style);
		
		y = (screen.getHeight() - Height) >> 1;
		
		calcOffset();
		
		//---------------------------------------------------------------------
		int[] tmp1 = getButtonsParam();
		int bw = UI_Loader.getButtonWidth(Game.imgFnt[5], UI_StringManager.getProperty("T19"));
		int bh = tmp1[3], space = (bw / 8);
		
		if(type == WN_INFO) // info
		{
			// With level below 4 and Game.isVIP, the info window gets close and SMS-buy side by
			// side; otherwise it gets a single close button, passed half the button width.
			if(level < 4 && Game.isVIP) addButton(-10, frameH, bw, bh, 19, B_CLOSE, bw, 0, 33);
			else addButton(0, frameH, bw, bh, 19, B_CLOSE, bw >> 1, 0, 33);
			if(level < 4 && Game.isVIP) addButton(10, frameH, bw, bh, 18, B_BUYSMS, 0, 0, 33);
		}
		else // buy
		{
			// Game.isVIP buy windows get close, buy and SMS-buy, with the last two offset from
			// centre by half a button plus an eighth of a button width; other buy windows get
			// close and buy only.
			if(Game.isVIP)
			{
				addButton(0, frameH, bw, bh, 19, B_CLOSE, bw >> 1, 0, 33);
				addButton(-((bw >> 1) + space), frameH, bw, bh, 18, B_BUY, bw, 0, 33);
				addButton((bw >> 1) + space, frameH, bw, bh, 18, B_BUYSMS, 0, 0, 33);
			}
			else
			{
				addButton(10, frameH, bw, bh, 19, B_CLOSE, 0, 0, 33);
				addButton(-10, frameH, bw, bh, 18, B_BUY, bw, 0, 33);
			}
		}

		// Centres the content block vertically in the space left after the frame height.
		textY = (Height - textH - frameH) >> 1;
	}
	
	//---------------------------------------------------------------------------
	protected int getContentHeight()
	{
		// Repeats paintUI's vertical steps for the level-below-4 case (title, icon-centred level
		// line, price line and gaps), then adds the wrapped description as line count times font-4
		// height.
		UI_ImageFont[] imgFnt = Game.imgFnt;
		
		int y = 0, w, h;
		
		y += imgFnt[0].getHeight() + (imgFnt[4].getHeight() >> 1);
		y += (iconH >> 1) - imgFnt[4].getHeight();
		y += imgFnt[4].getHeight();
		
		w = Width - frameW;
		y += imgFnt[4].getHeight() + (imgFnt[4].getHeight() >> 1);
		y += imgFnt[4].getHeight() >> 1;
		h = UI_Loader.getBlockTextHeight(infoString, 4, (Width >> 1), y, 1, w, 0) * Game.imgFnt[4].getHeight();
		y += h;
		
		return y;
	}

	//---------------------------------------------------------------------------
	public void paintUI()
	{
		int x, y = textY, w;
		UI_ImageFont[] imgFnt = Game.imgFnt;
		int space = imgFnt[4].stringWidth(" ");

		imgFnt[0].drawString(UI_StringManager.getProperty("T" + ptr), (Width >> 1), y, 1);
		y += imgFnt[0].getHeight() + (imgFnt[4].getHeight() >> 1);
		
		w = iconW + (space << 1) + imgFnt[4].stringWidth(levelString);
		x = ((Width - w) >> 1);
		drawIcon(x, y);
		x += iconW + (space << 1);
		// Below level 4, the level and price lines sit around the icon's middle; at level 4 or
		// above, only the level line is drawn, centred on the icon, and the price is skipped.
		if(level < 4) y += (iconH >> 1) - imgFnt[4].getHeight();
		else y += (iconH >> 1) - (imgFnt[4].getHeight() >> 1);
		imgFnt[4].drawString(levelString, x, y, 0);
		
		if(level < 4) y += imgFnt[4].getHeight();
		else y += imgFnt[4].getHeight() >> 1;
		
		w = Width - frameW;
		if(level < 4) imgFnt[4].drawString(priceString, x, y, 0);
		y += imgFnt[4].getHeight() + (imgFnt[4].getHeight() >> 1);
		
		y += imgFnt[4].getHeight() >> 1;
		UI_Loader.drawBlockText(infoString, 4, (Width >> 1), y, 1, w, 0);
	}
	
	//---------------------------------------------------------------------------
	private void drawIcon(int x, int y)
	{
		// Items fall into three bands, 0-6, 7-12 and 13 up, each with its own background frame (1,
		// 3 or 5) and an overlay frame two steps apart per item; item 2 draws frames 1 and 12.
		int i = item;
		if(i < 7)
		{
			UI_Loader.drawAnimation(3, 1, x, y);
			UI_Loader.drawAnimation(3, (i * 2) + 7 + 1, x, y);
		}
		else if(i < 13)
		{
			i -= 7;								
			UI_Loader.drawAnimation(3, 3, x, y);
			// Item 10 takes its overlay from bonusLevel[3], and item 8 adds a second overlay from
			// bonusLevel[1], so these icons follow the town's bonus levels.
			if(i == 3)
			{
				UI_Loader.drawAnimation(3, 3, x, y);
				UI_Loader.drawAnimation(3, ((Z_base_ZuMa_Town)p).bonusLevel[i] - 1 + 39, x, y);
			}
			else UI_Loader.drawAnimation(3, (i * 2) + 21 + 1, x, y);
			if(i == 1) UI_Loader.drawAnimation(3, ((Z_base_ZuMa_Town)p).bonusLevel[i] - 1 + 43, x, y);
		}
		else
		{
			i -= 13;
			UI_Loader.drawAnimation(3, 5, x, y);
			UI_Loader.drawAnimation(3, (i * 2) + 33 + 1, x, y);
		}		
	}
	
	//---------------------------------------------------------------------------
	protected void drawButton(UI_Button button, int state)
	{
    	// SMS buttons use button style 1 and the buy button of a WN_BUY_DISABLED window uses style
    	// 2; every other button keeps the base look.
    	if(button.ID == B_BUYSMS) // SMS
    	{
			int w = button.rect[2] - button.rect[0];
			int h = button.rect[3] - button.rect[1];
			UI_Loader.drawButton(button.rect[0], button.rect[1], w, h, UI_StringManager.getProperty("T" + button.textID), 1, state);	
    	}
    	else if(winType == WN_BUY_DISABLED && button.ID == B_BUY) // BUY
    	{
			int w = button.rect[2] - button.rect[0];
			int h = button.rect[3] - button.rect[1];
			UI_Loader.drawButton(button.rect[0], button.rect[1], w, h, UI_StringManager.getProperty("T" + button.textID), 2, state);	
    	}
    	else super.drawButton(button, state);
	}
}
