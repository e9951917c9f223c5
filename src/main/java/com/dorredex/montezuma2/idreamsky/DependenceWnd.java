/*
 * Popup window that shows an item's description, level and price, with one button. The constructor
 * sizes the window to fit the text, centres it in the parent and places the button. paintUI draws
 * the lines in the same order that getContentHeight measures them.
 */
package com.dorredex.montezuma2.idreamsky;

public class DependenceWnd extends Window {
	private int item;
	private int ptr;
	private String levelString;
	private String priceString;

	public DependenceWnd(GameScreen cParent, int w, int h, int item, int level,
			int type, int id) {
		super(cParent,w,h,null,null,type,id);
		this.item=item;			
		// Selects the description string key; for example, item 2 gives ptr 30, which is drawn
		// from "T30".
		ptr=item*5+20;
		
		int[] tmp=getFrameParam();
		frameW=tmp[0];
		frameH=tmp[1];		
		int ww=Game.imgFnt[0].stringWidth(StringManager.getProperty("T"+ptr))+frameW;		
		// The requested size acts as a minimum, and Loader then fits the result to the parent.
		if (Width>ww)
			ww=Width;
		Width=Loader.getFrameWidth(ww,cParent.getWidth(),type);		
		// Width must be settled before this call, because the content height depends on the text
		// wrap width.
		int textH=getContentHeight();
		int hh=textH+frameH+1*Game.imgFnt[4].getHeight();
		if (Height>hh)
			hh=Height;		
		Height=Loader.getFrameHeight(hh,cParent.getHeight(),type);
		
		x=(cParent.getWidth()-Width)>>1;
		y=(cParent.getHeight()-Height)>>1;		
		calcOffset();
					
		tmp=getButtonsParam();
		int bw=Loader.getButtonWidth(Game.imgFnt[5],StringManager.getProperty("T104"));
		int bh=tmp[3];
		int by = frameH;
		// anchor 33: horizontally centred, bottom
		addButton(new int[]{0,by,bw,bh},104,bw>>1,0,33);
		
		levelString=StringManager.getProperty("T100")+" "+Integer.toString(level);

		// The price is looked up with level-1, so level 1 uses index 0.
		priceString=StringManager.getProperty("T101")+" "+Integer.toString(Town.getItemPrice(item,level-1));								
		// Centres the content block vertically within the frame.
		textY=(Height-textH-frameH)>>1;		
	}

	/**
	 * Must follow paintUI's layout step for step: the title plus a quarter line, the wrapped text,
	 * a half-line gap, then the level and price lines. Changing one without the other misplaces
	 * the text.
	 */
	protected int getContentHeight() {
		int y=0;
		y+=Game.imgFnt[4].getHeight()+(Game.imgFnt[4].getHeight()>>2);		
		int textf=GameData.var(66);
		int textW=Width-frameW;
		int th=Loader.getBlockTextHeight(StringManager.getProperty("T"+ptr),textf,textX,0,0,textW,0)*Game.imgFnt[textf].getHeight();		
		y+=(Game.imgFnt[4].getHeight()>>1)+th;		
		y+=Game.imgFnt[4].getHeight();		
		y+=Game.imgFnt[4].getHeight();
		return y;					
	}

	public void paintUI() {
		int cx=Width>>1;
		int y =textY;
		ImageFont[] imgFnt=Game.imgFnt;		
		imgFnt[4].drawString(StringManager.getProperty("T257"),cx,y,1);
		y+=imgFnt[4].getHeight()+(Game.imgFnt[4].getHeight()>>2);
		int textf=GameData.var(66);
		int textW=Width-frameW;		
		int th=Loader.getBlockTextHeight(StringManager.getProperty("T"+ptr),textf,textX,0,0,textW,0)*imgFnt[textf].getHeight();
		Loader.drawBlockText(StringManager.getProperty("T"+ptr),textf,Width>>1,y,1,textW,0);							
		y+=(imgFnt[4].getHeight()>>1)+th;		
		imgFnt[4].drawString(levelString,cx,y,1);
		y+=imgFnt[4].getHeight();		
		imgFnt[4].drawString(priceString,cx,y,1);				
	}
}
