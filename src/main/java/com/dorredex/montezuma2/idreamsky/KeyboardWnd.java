/*
 * Shows an on-screen keyboard for entering a profile name, with its layout read from rectangles of
 * one animation. Buttons 0-25 are the letters A-Z, 26 deletes, 27 confirms and 28-29 switch tabs.
 * paintUI draws the buttons, the name, the held letter's tip and a blinking cursor. Keys move that
 * cursor; a pointer press picks a button and the matching release acts on it. Confirming checks
 * the name against Game.profiles, then either closes the window or opens a notice, and two static
 * helpers compare decoded property values against reference strings.
 */
package com.dorredex.montezuma2.idreamsky;

import java.util.Hashtable;

public class KeyboardWnd extends Window {

	// geometry block
	private int[][] buttons;
	/**
	 * Hit rectangles, each button rectangle shrunk by 10 pixels on every side so that touches near
	 * an edge miss; e.g. button [100,200,160,260] gives touch [110,210,150,250].
	 */
	private int[][] touch;
	/**
	 * Button centres, used to draw the keyboard cursor and as the candidates GameUtil.getNearPoint
	 * picks from when the cursor moves.
	 */
	private int[][] cursorPoints;
	private int[][] textRect;
	private int tipOfsX, tipOfsY;
	private int textOfsX, textOfsY;
	private int nAnim;
	
	private int cursorPos;
	private int frameDiv;
	
	public int tab;
	
	public String name;
	/**
	 * Holds -1 when nothing is hit; pointerReleased compares its own hit against this so that a
	 * release acts only on the button that was pressed.
	 */
	private int selected;					// выбранный пункт, в данный момент нажатый
	/**
	 * Letter index (0-25) whose popup is drawn and which a release appends, or -1 when no letter
	 * is held.
	 */
	private int tip;
	private int frame;
	private final int MAX_NAME = 8;
	
	private static final int WND_BADNAME	= 2;
	
	public KeyboardWnd(GameScreen parent, int anim, int ID) {
		super(parent, 0, 0, null, null, -1, ID);
		frameDiv = 1;
		// window size
		int[][] rect = Loader.getAnimationRect(anim, 7);
		Width = rect[0][2];
		Height = rect[0][3];
		x = ((parent.getWidth() - Width)>>1);
		y = parent.getHeight() - Height;
		// buttons geometry
		buttons = Loader.getAnimationRect(anim, 0);
		touch = new int[buttons.length][4];
		cursorPoints = new int[buttons.length][2];
		int l = buttons.length;
		int d = 10;
		for ( int i = 0; i < l; i++ ) {
			touch[i][0] = buttons[i][0] + d;
			touch[i][1] = buttons[i][1] + d;
			touch[i][2] = buttons[i][2] - d;
			touch[i][3] = buttons[i][3] - d;
			cursorPoints[i][0] = buttons[i][0] + ((buttons[i][2] - buttons[i][0])>>1);
			cursorPoints[i][1] = buttons[i][1] + ((buttons[i][3] - buttons[i][1])>>1);
		}
		textRect = Loader.getAnimationRect(anim, 8);
		// - tip data
		rect = Loader.getAnimationRect(anim, 9);
		// Centres the tip popup horizontally over a button and lifts it by rect[0][3] so that it
		// sits above the key.
		tipOfsX = ((buttons[0][2] - buttons[0][0])>>1) - ((rect[0][2] - rect[0][0])>>1);
		tipOfsY = -rect[0][3];
		textOfsX = rect[1][0] + ((rect[1][2] - rect[1][0])>>1);
		textOfsY = rect[1][1] + ((rect[1][3] - rect[1][1])>>1);
		
		nAnim = anim;
		name = "";
		selected = -1;
		released = -1;
		tip = -1;
	}

	public void paintUI() {
		Loader.drawAnimation(nAnim, 1, 0, 0);
		Loader.drawAnimation(nAnim, tab + 2, 0, 0);
		
		String s;
		ImageFont[] imgFnt = Game.imgFnt;
		int tx, ty;
		int[][] but = buttons;
		int tipX, tipY;
		// letters buttons
		ty = ((but[0][3] - but[0][1])>>1) + GameData.var(48);
		tx = ((but[0][2] - but[0][0])>>1) + GameData.var(49);
		int i;
		for ( i = 0; i < 26; i++ ) {
			s = "" + (char)(65+i);
			Loader.drawAnimation(nAnim, 4, but[i][0], but[i][1]);
			imgFnt[2].drawString(s, but[i][0] + tx, but[i][1] + ty, 3);
		}
		s = "[";
		Loader.drawAnimation(nAnim, 4, but[26][0], but[26][1]);
		imgFnt[2].drawString(s, but[26][0] + tx, but[26][1] + ty, 3);
		// functional buttons
		Loader.drawAnimation(nAnim, 5, buttons[27][0], buttons[27][1]);
		tx = textRect[0][0] + ((textRect[0][2] - textRect[0][0])>>1);
		ty = textRect[0][1] + ((textRect[0][3] - textRect[0][1])>>1);
		imgFnt[0].drawString(name, tx, ty, 3);
		// - draw tip
		if (tip >= 0) {
			s = "" + (char)(65+tip);
			tipX = but[tip][0] + tipOfsX;
			tipY = but[tip][1] + tipOfsY;
			Loader.drawAnimation(nAnim, 6, tipX, tipY);
			imgFnt[2].drawString(s, tipX + textOfsX, tipY + textOfsY, 3);
		}
		
		if (!Game.isTouch) {
			// The cursor frame alternates between 0 and 1; with frameDiv 1 it switches every 4
			// process calls, e.g. frames 0-3 give 0 and 4-7 give 1.
			Loader.drawAnimation(7, (((frame>>frameDiv)>>1)&1), cursorPoints[cursorPos][0], cursorPoints[cursorPos][1]);
		}
	}
	
	public void process() {
		frame++;
	}
	
	/**
	 * Maps index 0 to 'A' and 25 to 'Z', ignoring any letter once name already has MAX_NAME
	 * characters.
	 */
	private void addChar(int c) {
		if (name.length() < MAX_NAME) {
			String s = "" + (char)(c + 65);
			name += s;
		}
	}
	
	public void delChar() {
		if (name.length() > 0) {
			name = name.substring(0, name.length()-1);
		}
	}
	
	/**
	 * An empty name does nothing; a name that no other profile slot (the current playerNum slot
	 * excepted) uses closes the window through modalResult(0), and a clash opens the bad-name
	 * notice.
	 */
	public void enter() {
		boolean tmp;
		if ( name.length() > 0 ) {
			tmp = true;
			// check for already exist names
			for ( int ii = 0; ii < Game.profiles.length; ii++ ) {
				if ( name.equals(Game.profiles[ii].name) && Game.playerNum != ii ) {
					tmp = false;
					break;
				}
			}
			if ( tmp ) {
				modalResult(0);
			} else {
				showWindow(WND_BADNAME);
			}
		}
	}
	
	private void showWindow(int n) {
		if ( n == WND_BADNAME ) {
			Window wnd = new Window(Game.heroes, (Width>>1), Height/3, StringManager.getProperty("T118"), StringManager.getProperty("T501"), new int[]{104}, WND_BADNAME);
			GameView.showModal(wnd);
		}
	}
	
	public void keyPressed(int keyCode) {
		int key = Gamelet.gameView.convertKey(keyCode);
		// Code 4 activates the button under the cursor, codes 0-3 move the cursor to the nearest
		// button in that direction, and code 6 confirms directly.
		if ( key == 4 ) {
			if (cursorPos < 26) {
				Game.vibrate();
				addChar(cursorPos);
			} else if (cursorPos == 26) {
				Game.vibrate();
				delChar();
			} else if (cursorPos == 27) {
				Game.vibrate();
				enter();
			} else if (cursorPos == 28 || cursorPos == 29) {
				Game.vibrate();
				tab = cursorPos - 28;
			}
		} else if ( key == 1 || key == 0 || key == 2 || key == 3 ) {
			cursorPos = GameUtil.getNearPoint(cursorPos, key, cursorPoints, new int[]{1,1,1,1});
		} else if ( key == 6 ){		// enter
			Game.vibrate();
			enter();
		}
	}
	
	public void pointerPressed(int x, int y) {
		selected = Loader.downTouch(touch, x - this.x, y - this.y);
		if ( selected >= 0 ) {
			if ( selected < 26 ) {
				tip = selected;
			}
			if ( selected == 28 || selected == 29 ) {
				tab = selected - 28;
			}
			Game.vibrate();
			Game.playSound(Game.SOUND_CLICK);
		}
		if ( tip >= 0 && selected < 0 ) tip = -1;
	}
	
	public void pointerDragged(int x, int y) {
		selected = Loader.downTouch(touch, x - this.x, y - this.y);
		// Dragging over a letter moves the tip and dragging off every button (-1) clears it, but
		// dragging onto a functional button leaves the previous tip in place.
		if ( selected < 26 ) tip = selected;
	}
	
	public void pointerReleased(int x, int y) {
		released = Loader.downTouch(touch, x - this.x, y - this.y);
		// A release that lands elsewhere than the selected button becomes -1, so sliding off a key
		// cancels it.
		if ( released != selected ) released = -1;
		if ( released >= 0 ) {
			if ( released < 26 ) {
				// tip is the same letter as released here, because tip follows selected whenever
				// selected is below 26.
				addChar(tip);
				tip = -1;
			} else if ( released == 26 ) {
				delChar();
			} else if ( released == 27 ) {
				enter();
			}
		}
		selected = -1;
		tip = -1;
	}
	
	/**
	 * Starts from Heroes.getRandomDelay(); if no reference entry exists, it stores and returns the
	 * negated value. Otherwise it may store a value derived from the application URL property, and
	 * any exception leaves the current value as the result.
	 */
	static int qVerifyURL()
	{
		int res = 0;
		int iRet = Heroes.getRandomDelay();
		String propDefence;
		byte[] str_b8JarURL = Heroes.str_b8JarURL;
		
		propDefence = (String)StringManager.items.get(new String(StringManager.URL_DEFENCE_PARAM));
		if (propDefence == null)
		{
			iRet=-iRet;
			StringManager.items.put(new String(str_b8JarURL), ""+iRet);
			return iRet;
		}
		
		byte[] str_httpSlash = Heroes.str_httpSlash;
		byte[] str_httpsSlash = Heroes.str_httpsSlash;
		byte[] str_bbFileSlash = Heroes.str_bbFileSlash;
		
		try
		{
			String strProp, hexURLEtalon, strURL;
			strProp = new String(str_b8JarURL);
			strURL = Gamelet.instance.getAppProperty(strProp);
			
			hexURLEtalon = new String(Utils.hexToBytes(propDefence, Game.iDefence_xorParam, false));
			boolean isCorrect = hexURLEtalon.equals(new String(str_bbFileSlash));
			
			if(!isCorrect)
			{
				if (strURL.startsWith(new String(str_httpSlash)) && strURL.startsWith(new String(str_httpSlash)))
				{
					if (strURL.startsWith(new String(str_httpSlash)))
						strURL=strURL.substring(str_httpSlash.length);
					if (strURL.startsWith(new String(str_httpsSlash)))
						strURL=strURL.substring(str_httpsSlash.length);
					
					String [] urlArray = StringManager.SplitValue(strURL, (char)'/');
					String [] strURLEtalon2 = StringManager.SplitValue(hexURLEtalon, (char)'$');
					for (int i=0; i<strURLEtalon2.length; i++)
					{
						if (urlArray[0].indexOf(strURLEtalon2[i])>=0)
						{
							isCorrect=true;
							break;
						}
					}
				}
				// count chars of the URL that share no bits with the property name
				byte[] tmp = new byte[strURL.length()];
				int ii = 0;
				for (int i=0; i<tmp.length; i++)
				{
					if (ii>=strProp.length())
						ii=0;
					tmp[i] = (byte)(strProp.charAt(ii) & strURL.charAt(i));
					if (tmp[i]==0)
					{
						res+=1;
					}
					ii++;
				}
				
				if (isCorrect)
					iRet=-(strProp.length()*res)-iRet;
				
				StringManager.items.put(strProp, ""+iRet);
			}
		} catch (Exception e)
		{
		}
		return iRet;
	}
	
	// checks whether the decoded property value matches the hero defence type
	public static boolean needParamsCheck(Hashtable hash, String prop, int xorp){
		boolean res = false;
		try {
			String val = (String) hash.get(prop);
			String defType = new String( Utils.hexToBytes(val,xorp,false) );
			res = defType.equals(new String(Game.defTypeHero));
		} catch (final Exception e) { }		
		return res;
	}	
}
