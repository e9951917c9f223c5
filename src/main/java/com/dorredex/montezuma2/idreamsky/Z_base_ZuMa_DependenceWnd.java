/*
 * Shows a centred notice naming a required item, with its level and price and one button labelled
 * by T104. The constructor widens the frame to fit the item title and measures the content. It
 * then sizes and centres the frame before placing the button and setting textY for paintUI.
 */
package com.dorredex.montezuma2.idreamsky;

public class Z_base_ZuMa_DependenceWnd extends UI_Window 
{
	private int item, ptr;
	private String levelString, priceString;
	
	//---------------------------------------------------------------------------
	public Z_base_ZuMa_DependenceWnd(UI_GameScreen screen, int w, int h, int item, int level, int style, int ID)
	{
		super(screen, w, h, null, null, style, ID);
		this.item = item;
		// Uses the same five-key block per item as the buy window; ptr is the item's title key.
		ptr = (20 + 5 * item);

		//---------------------------------------------------------------------
		int[] tmp8 = getFrameParam();
		frameW = tmp8[0];
		frameH = tmp8[1];

		int ww = Game.imgFnt[0].stringWidth(UI_StringManager.getProperty("T" + ptr)) + frameW;

		// The width grows to the title width plus frame, but a larger requested width is kept;
		// getFrameWidth then fits the result to the screen.
		if(Width > ww) ww = Width;	
		Width = UI_Loader.getFrameWidth(ww, screen.getWidth(), style);
		
		int hh, textH = getContentHeight();

		hh = frameH + textH + Game.imgFnt[4].getHeight();
		Height = UI_Loader.getFrameHeight(hh, screen.getHeight(), style);

		x = (screen.getWidth() - Width) >> 1;
		y = (screen.getHeight() - Height) >> 1;
		calcOffset();

		//---------------------------------------------------------------------
		int[] tmp = getButtonsParam();
		int bw = UI_Loader.getButtonWidth(Game.imgFnt[5], UI_StringManager.getProperty("T104"));
		int bh = tmp[3];
		addButton(new int[]{0, frameH, bw, bh}, 104, bw >> 1, 0, 33);

		levelString = UI_StringManager.getProperty("T100") + " " + Integer.toString(level);
		// The price index is level-1, so level 1 shows the first price entry.
		priceString = UI_StringManager.getProperty("T101") + " " + Integer.toString(Z_base_ZuMa_Town.getItemPrice(item, level - 1));

		textY = (Height - textH - frameH) >> 1;
	}
	
	//---------------------------------------------------------------------------
	protected int getContentHeight()
	{
		// Must match paintUI's steps: a heading line and a title line, each followed by a quarter
		// font-4 gap, then the level and price lines.
		int y = 0;
		
		y += Game.imgFnt[4].getHeight() + (Game.imgFnt[4].getHeight() >> 2);
		y += Game.imgFnt[0].getHeight() + (Game.imgFnt[4].getHeight() >> 2);
		y += Game.imgFnt[4].getHeight();
		y += Game.imgFnt[4].getHeight();
		
		return y;
	}	
	
	//---------------------------------------------------------------------------
	public void paintUI()
	{
		int y = textY;
		UI_ImageFont[] imgFnt = Game.imgFnt;
		
		imgFnt[4].drawString(UI_StringManager.getProperty("T257"), Width >> 1, y, 1);
		y += imgFnt[4].getHeight() + (imgFnt[4].getHeight() >> 2);
		imgFnt[0].drawString(UI_StringManager.getProperty("T" + ptr), Width >> 1, y, 1);
		y += imgFnt[0].getHeight() + (imgFnt[4].getHeight() >> 2);

		imgFnt[4].drawString(levelString, Width >> 1, y, 1);
		y += imgFnt[4].getHeight();
		imgFnt[4].drawString(priceString, Width >> 1, y, 1);
	}
}
