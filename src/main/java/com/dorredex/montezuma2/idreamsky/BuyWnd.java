/*
 * Builds a centred pop-up that shows one shop item's name, icon, level, price and description,
 * with close, buy and extra "T286" buttons. The constructor picks the level, price and description
 * strings. It then measures the text with getContentHeight, sizes and centres the frame, and
 * places the buttons either in one horizontal row or in a vertical stack, as set by
 * GameData.var(44). paintUI draws text in the same steps and order that getContentHeight measures,
 * so the two must be changed together. drawIcon picks animation frames from the item index and the
 * owning Town's type.
 */
package com.dorredex.montezuma2.idreamsky;

public class BuyWnd extends Window{
	
	public static final int WN_INFO = 0, WN_BUY = 1, WN_BUY_DISABLED = 2;

	private static final int B_CLOSE = 0, B_BUY = 1, B_BUYSMS = 2;

	private int item, ptr, iconW, iconH, level;
	private String levelString, priceString, infoString;

	public BuyWnd(Town screen, int type, int w, int h, int item, int style, int ID){
		super(screen, w, h, null, null, style, ID);
		this.item = item;

		// Base of the item's string keys: the name is "T"+ptr and the description is
		// "T"+(ptr+level), or ptr+level+1 when offering the next level. For item 2 at level 1, ptr
		// is 30, the info window reads T31 and the buy windows read T32.
		ptr = 20 + item * 5;
		int[] tmp = screen.getIconSize(item);
		iconW = tmp[0];
		iconH = tmp[1];
		level = ((Town)owner).getItemLevel(item);
		
		if(type == WN_INFO){
			levelString = StringManager.getProperty("T100") + " " + Integer.toString(level);
			// The info window shows the current level, so it reads the price at index level-1; the
			// buy windows show level+1 and read index level.
			priceString = StringManager.getProperty("T101") + " " + Integer.toString(Town.getItemPrice(item, level - 1));
			infoString = StringManager.getProperty("T" + (ptr + level));			
		} else {
			levelString = StringManager.getProperty("T100") + " " + Integer.toString(level + 1);
			priceString = StringManager.getProperty("T101") + " " + Integer.toString(Town.getItemPrice(item, level));
			infoString = StringManager.getProperty("T" + (ptr + level + 1));
		}
		
		// Must run after ptr, iconH and infoString are set, because getContentHeight reads them.
		int textH = getContentHeight();
		
		int layoutType = GameData.var(44); //1-vert, 0-horiz
		int blockH = 0;

		tmp = getButtonsParam();
		
		// All buttons share one width: the widest of the T19 and T18 labels, plus T286 for VIP
		// players.
		int bw = Loader.getButtonWidth(Game.imgFnt[5], StringManager.getProperty("T19"));
		int t = Loader.getButtonWidth(Game.imgFnt[5], StringManager.getProperty("T18"));
		if(bw < t) bw = t;
		if(Game.isVIP){
			t = Loader.getButtonWidth(Game.imgFnt[5], StringManager.getProperty("T286"));
			if(bw < t) bw = t;
		}
		
		if(layoutType == 1){
			// In the vertical layout, a button narrower than two thirds of the window gets a width
			// that Loader derives from two thirds of Width and Width.
			if(bw < Width * 2 / 3) bw = Loader.getButtonWidth(Width * 2/3, Width);
		}
		
		int bh = tmp[3];
		int space = GameData.var(36);
		
		// A horizontal row of three buttons needs 3*bw plus four gaps. If that exceeds w, the gap
		// shrinks to fit: with w=300 and bw=90, space becomes (300-270)/4=7. A negative result is
		// clamped to 0.
		if(layoutType == 0 && type != WN_INFO && Game.isVIP){
			if(bw * 3 + space * 4 > w) {
				space = (w - bw * 3) / 4;
				if(space < 0) space = 0;
			}
		}
		
		// Minimum height: frame, measured content and one extra line of font 4.
		int hh = frameH + textH + Game.imgFnt[4].getHeight();
		
		if(layoutType == 1){
			int bn;

			// Number of stacked buttons. The info window adds the T286 button only for VIP players
			// below level 4. The buy windows show buy and close, plus T286 for VIP players.
			if(type == WN_INFO){
				if(level < 4 && Game.isVIP) bn = 2; else bn = 1;
			} else if(Game.isVIP) bn = 3; else bn = 2;
			
			// The first button's height is already allowed for, so only the rest of the stack is
			// added. With bh=40, space=10 and bn=3, blockH is 140 and hh grows by 100.
			blockH = bh * bn + (bn - 1) * space;
			hh += blockH - bh;
		}
		// The requested height h acts as a lower bound.
		if(h > hh) hh = h;

		Height = Loader.getFrameHeight(hh, screen.getHeight(), style);
		y = (screen.getHeight() - Height) >> 1;
		calcOffset();


		int bw2 = bw >> 1;
		if(layoutType == 0){
		int by;
		by = frameH;
		// Horizontal layout: the content is centred in the height left after one frame margin.
		textY = ((Height - textH - frameH) >> 1);
		
		if(type == WN_INFO){
			if(level < 4 && Game.isVIP){
				bw2 = bw;
				// These two buttons sit at offsets -space and +space; bw2 is set to bw to match
				// that pairing.
				addButton(-space, by, bw, bh, 19, 0, bw2, 0, 33);
				addButton(space, by, bw, bh, 286, B_BUYSMS, 1, 0, 0, 33);
				kolvoKnop = 2;
			} else {
				addButton(0, by, bw, bh, 19, 0, bw2, 0, 33);
				}
		} else {
			int bStyle;

			if(type == WN_BUY_DISABLED) bStyle = 2; else bStyle = 0;
			
			if(!Game.isVIP){
				addButton(-space, by, bw, bh, 19, B_CLOSE, bw, 0, 33);
				addButton(space, by, bw, bh, 18, B_BUY, bStyle, 0, 0, 33);
				kolvoKnop = 2;
			} else {
				addButton(0, by, bw, bh, 19, 0, bw2, 0, 33);
				// The buy and T286 buttons flank the close button at ±(bw/2+space).
				addButton(-((bw >> 1) + space), by, bw, bh, 18, 1, bStyle, bw, 0, 33);
				addButton((bw >> 1) + space, by, bw, bh, 286, 2, 1, 0, 0, 33);
			}
		}} else {
		int by, step;
		by = Height - frameH + bh - blockH;
		// The content is centred in the area above the button stack.
		textY = ((by - textH) >> 1);
		
		step = bh + space;
		
		if(type == WN_INFO){
			if(level < 4 && Game.isVIP){
				addButton(0, by, bw, bh, 286, 2, 1, bw2, 0, 1);by += step;
				addButton(0, by, bw, bh, 19, 0, bw2, 0, 1);
			} else {
				addButton(0, by, bw, bh, 19, 0, bw2, 0, 1);
			}
		} else {
			int bStyle;

			if(type == WN_BUY_DISABLED) bStyle = 2; else bStyle = 0;
			
			if(!Game.isVIP){
				addButton(0, by, bw, bh, 18, 1, bStyle, bw2, 0, 1); by += step;
				addButton(0, by, bw, bh, 19, 0, bw2, 0, 1);
			} else {
				addButton(0, by, bw, bh, 18, 1, bStyle, bw2, 0, 1); by += step;
				addButton(0, by, bw, bh, 286, 2, 1, bw2, 0, 1); by += step;
				addButton(0, by, bw, bh, 19, 0, bw2, 0, 1);
			}
		}}
		
		// A configured vertical nudge is applied after both layouts.
		textY += GameData.var(45);
	}
	
	/**
	 * Mirrors paintUI's steps in the same order. The icon step adds iconH/2 minus one line and
	 * then one line, a net iconH/2. With iconH=60 and a 20-pixel font, that is +40 then +20, so 30
	 * in total. The description height is its wrapped line count times the font 4 height.
	 */
	@Override
	protected int getContentHeight(){
		int y = 0;
		
		ImageFont[] imgFnt = Game.imgFnt;

		// [0] - spacer from top
		// [1] - item name
		// [2] - icon
		// [3] - "level"
		// [4] - price (if need)
		// [5] - "info"
		
		int textf = GameData.var(66);
		int textW = Width - frameW;
		int th = Loader.getBlockTextHeight(StringManager.getProperty("T" + ptr), textf, textX, 0, 0, textW, 0) * imgFnt[textf].getHeight();
		y += (Game.imgFnt[4].getHeight() >> 1) + th;;
		
		y += (iconH >> 1) - Game.imgFnt[4].getHeight();
				
		y += imgFnt[4].getHeight();
		
		int w = Width - frameW;
		y += imgFnt[4].getHeight() + (Game.imgFnt[4].getHeight() >> 1);
		y += imgFnt[4].getHeight() >> 1;
		
		int h = Loader.getBlockTextHeight(infoString, 4, Width >> 1, y, 1, w, 0) * Game.imgFnt[4].getHeight();
		
		y += h;
		
		return y;
	}
	
	@Override
	public void paintUI(){
		int y = textY;

		ImageFont[] imgFnt = Game.imgFnt;

		int space = imgFnt[4].stringWidth(" ");
		
		////////////// item name
		int textf = GameData.var(66);
		int textW = Width - frameW;
		int th = Loader.getBlockTextHeight(StringManager.getProperty("T" + ptr), textf, textX, 0, 0, textW, 0) * imgFnt[textf].getHeight();
		Loader.drawBlockText(StringManager.getProperty("T" + ptr), textf, Width >> 1, y, 1, textW, 0);
		y += (imgFnt[4].getHeight() >> 1) + th;;

		//////////////// icon
		int w = iconW + (space << 1) + imgFnt[4].stringWidth(levelString);
		int tx1 = (Width - w) >> 1;
		drawIcon(tx1, y); tx1 += iconW + (space << 1);
		
		////////////// level and price(if need)
		if(level < 4) y += (iconH >> 1) - imgFnt[4].getHeight();
		else y += (iconH >> 1) - (imgFnt[4].getHeight() >> 1);
		imgFnt[4].drawString(levelString, tx1, y, 0);
		if(level < 4) y += imgFnt[4].getHeight(); else y += imgFnt[4].getHeight() >> 1;
		if(level < 4) imgFnt[4].drawString(priceString, tx1, y, 0);
		
		////////////// info
		y += imgFnt[4].getHeight() + (imgFnt[4].getHeight() >> 1);
		y += imgFnt[4].getHeight() >> 1;
		
		Loader.drawBlockText(infoString, 4, Width >> 1, y, 1, textW, 0);

	}
	
	/**
	 * Items 0-6, 7-12 and 13 upward get different background frames. Town type 0 draws frames from
	 * animation 3, and other types use animation 29 plus a separate animation per item. For type
	 * 0, item 9 gives n=2 and draws frame 3, then frame 21+5=26.
	 */
	private void drawIcon(int x, int y){
		int i = item;
		
		if(((Town)owner).type == 0){
		if(i < 7){
			///////// towers
			Loader.drawAnimation(3, 1, x, y);
			Loader.drawAnimation(3, 7 + (i << 1) + 1, x, y);
			
		} else if(i < 13){
			///////// barriers
			int n = i - 7;
			Loader.drawAnimation(3, 3, x, y);
			
			if(n == 3){
				Loader.drawAnimation(3, 1 + 2, x, y);
				// The frame offset comes from the owner's bonusLevel entry for this barrier, minus
				// one.
				Loader.drawAnimation(3, 39 + ((Town)owner).bonusLevel[n] - 1, x, y);
			} else Loader.drawAnimation(3, 21 + (n << 1) + 1, x, y);
			if(n == 1) Loader.drawAnimation(3, 43 + ((Town)owner).bonusLevel[n] - 1, x, y);
			
		} else {
			///////// powerups, etc
			int n = i - 13;
			Loader.drawAnimation(3, 5, x, y);
			Loader.drawAnimation(3, 33 + (n << 1) + 1, x, y);
		}
		} else {
			if(i < 7){
			    // Towers
				Loader.drawAnimation(29, 0, x, y);
				Loader.drawAnimation(4 + (i), 1, x, y);
			} else if(i < 13){
			    // Barriers
				int n = i - 7;
				Loader.drawAnimation(29, 2, x, y);
				// Here the bonusLevel entry is used directly as the frame index.
				Loader.drawAnimation(11 + n, ((Town)owner).bonusLevel[n], x, y);
			} else {
			    // Power-Ups
				int n = i - 13;
				Loader.drawAnimation(29, 4, x, y);
				Loader.drawAnimation(17 + n, 1, x, y);
			}
		}
	}
}
