/*
 * An on-screen letter keyboard window for typing a name of up to eight capital letters, using
 * either keys that move a cursor or touch. The constructor reads button rectangles from the
 * animation's rectangle sets and derives shrunken touch areas and centre points from them. paintUI
 * draws the buttons, the typed name and an enlarged tip above the pressed letter. Button indices
 * 0–25 are the letters A–Z, 26 deletes, 27 confirms and 28–29 switch tab; key and pointer handlers
 * both feed addChar, delChar and enter. Two static helpers check stored hex-encoded properties.
 */
package com.dorredex.montezuma2.idreamsky;

import java.util.Hashtable;

public class Z_base_ZuMa_KeyboardWnd extends UI_Window
{
	private static final int WND_BADNAME = 2;
	/**
	 * addChar ignores letters once the name holds this many.
	 */
	private final int MAX_NAME = 8;

	private int frame, frameDiv = 1;
	private int nAnim;
	private int cursorPos;
	/**
	 * Rectangles are {left, top, right, bottom}, since widths are taken as [2] minus [0]; touch
	 * and cursorPoints share the same indices.
	 */
	private int[][] buttons;
	private int[][] touch;
	private int[][] cursorPoints;
	private int[][] textRect;

	private int tipOfsX;
	private int tipOfsY;
	private int textOfsX;
	private int textOfsY;

	private int selected, tip;
	public int tab;
	public String name;

	public Z_base_ZuMa_KeyboardWnd(UI_GameScreen screen, int anim, int ID)
	{
		super(screen, 0, 0, null, null, -1, ID);

		// The first rectangle of set 7 sizes the window, which is centred horizontally and placed
		// against the bottom edge of the screen.
		int[][] rect = UI_Loader.getAnimationRect(anim, 7);

		Width = rect[0][2];
		Height = rect[0][3];
		x = (screen.getWidth() - Width) >> 1;
		y = screen.getHeight() - Height;
		buttons = UI_Loader.getAnimationRect(anim, 0);
		touch = new int[buttons.length][4];
		cursorPoints = new int[buttons.length][2];
		// Each touch area is shrunk inward by s on every side, so button (0,0,60,60) accepts
		// touches only in (10,10,50,50); its cursor point is its centre (30,30).
		int s = 10;
		for (int i = 0, l = buttons.length; i < l; i++)
		{
			touch[i][0] = buttons[i][0] + s;
			touch[i][1] = buttons[i][1] + s;
			touch[i][2] = buttons[i][2] - s;
			touch[i][3] = buttons[i][3] - s;

			cursorPoints[i][0] = buttons[i][0]
					+ ((buttons[i][2] - buttons[i][0]) >> 1);
			cursorPoints[i][1] = buttons[i][1]
					+ ((buttons[i][3] - buttons[i][1]) >> 1);
		}

		textRect = UI_Loader.getAnimationRect(anim, 8);

		rect = UI_Loader.getAnimationRect(anim, 9);
		// Centres the tip image (set 9, rectangle 0) horizontally over a button and places it its
		// own height above; every button is assumed to be the size of button 0.
		tipOfsX = ((buttons[0][2] - buttons[0][0]) >> 1)
				- ((rect[0][2] - rect[0][0]) >> 1);
		tipOfsY = -rect[0][3];

		// The centre of rectangle 1 in set 9 is where the tip letter is drawn, relative to the tip
		// image.
		textOfsX = rect[1][0] + ((rect[1][2] - rect[1][0]) >> 1);
		textOfsY = rect[1][1] + ((rect[1][3] - rect[1][1]) >> 1);

		nAnim = anim;
		name = "";

		selected = -1;
		// released is inherited from UI_Window.
		released = -1;
		tip = -1;
	}

	public void paintUI()
	{
		UI_Loader.drawAnimation(nAnim, 1, 0, 0);
		// tab is 0 or 1, so this draws frame 2 or 3 of the keyboard animation.
		UI_Loader.drawAnimation(nAnim, tab + 2, 0, 0);

		UI_ImageFont[] f = Game.imgFnt;
		int x = 0, y = 0;

		int[][] but = buttons;

		// Half the size of button 0 is used as the centring offset for every label.
		x = but[0][2] - but[0][0];
		x = x >> 1;
		y = but[0][3] - but[0][1];
		y = y >> 1;

		String s;

		for (int i = 0; i < 26; i++)
		{
			s = "" + (char) ('A' + i);
			UI_Loader.drawAnimation(nAnim, 4, but[i][0], but[i][1]);
			f[2].drawString(s, but[i][0] + x, but[i][1] + y, 3);
		}
		// Button 26 shows the "[" label and button 27 gets frame 5 with no text.
		UI_Loader.drawAnimation(nAnim, 4, but[26][0], but[26][1]);
		f[2].drawString("[", but[26][0] + x, but[26][1] + y, 3);
		UI_Loader.drawAnimation(nAnim, 5, buttons[27][0], buttons[27][1]);

		x = textRect[0][0] + ((textRect[0][2] - textRect[0][0]) >> 1);
		y = textRect[0][1] + ((textRect[0][3] - textRect[0][1]) >> 1);
		f[0].drawString(name, x, y, 3);

		// tip holds a letter index 0–25 only while a letter is pressed on the touch screen.
		if (tip >= 0)
		{
			s = "" + (char) ('A' + tip);
			x = but[tip][0] + tipOfsX;
			y = but[tip][1] + tipOfsY;
			UI_Loader.drawAnimation(nAnim, 6, x, y);
			f[2].drawString(s, textOfsX + x, textOfsY + y, 3);
		}

		if (!Game.isTouch)
		{
			// Cursor blink: with frameDiv 1 this is (frame >> 2) & 1, so frames 0–3 draw frame 0
			// and frames 4–7 draw frame 1.
			UI_Loader.drawAnimation(7, (frame >> frameDiv >> 1) & 1,
					cursorPoints[cursorPos][0], cursorPoints[cursorPos][1]);
		}
	}

	public void process()
	{
		frame++;
	}

	private void addChar(int c)
	{
		if (name.length() >= MAX_NAME)
			return;
		// Maps a letter index to its letter, e.g. 2 becomes "C".
		String s = "" + (char) ('A' + c);
		name = name + s;
	}

	public void delChar()
	{
		if (name.length() <= 0)
			return;
		name = name.substring(0, name.length() - 1);
	}

	public void enter()
	{
		if (name.length() <= 0)
			return;

		boolean tmp = true;
		// A name is refused only if a profile other than the current player's (index playerNum)
		// already holds it, so re-entering your own name is accepted.
		for (int ii = 0, ll = Game.profiles.length; ii < ll; ii++)
		{
			if (name.equals(Game.profiles[ii].name))
			{
				if (Game.playerNum != ii)
				{
					tmp = false;
					break;
				}
			}
		}
		if (tmp)
		{
			modalResult(0);
		}
		else
		{
			// On a duplicate, a message window opens and this keyboard stays open.
			showWindow(WND_BADNAME);
		}
	}

	private void showWindow(int n)
	{

		UI_Window wnd;
		if (n == WND_BADNAME)
		{
			wnd = new UI_Window((Z_base_ZuMa_Heroes) p, Width >> 1, Height / 3,
					UI_StringManager.getProperty("T118"), // title
					UI_StringManager.getProperty("T501"),
					new int[]
					{ 104 }, 2);
			GameView.showModal(wnd);
		}

	}

	public void keyPressed(int keyCode)
	{
		// Converted key 4 confirms and 0–3 are directions that move the cursor to the nearest
		// button point.
		int key = Gamelet.gameView.convertKey(keyCode);

		if (key == 4)
		{ // ENTER
			if (cursorPos < 26)
			{
				addChar(cursorPos);
			}
			else if (cursorPos == 26)
			{
				delChar();
			}
			else if (cursorPos == 27)
			{
				enter();
			}
			else if (cursorPos == 28 || cursorPos == 29)
			{
				tab = cursorPos - 28;
			}
		}
		else if (key == 1
				|| key == 0
				|| key == 2
				|| key == 3)
		{
			cursorPos = GameUtil.getNearPoint(cursorPos, key, cursorPoints,
					new int[]
					{ 1, 1, 1, 1 });
		}

	}

	public void pointerPressed(int x, int y)
	{

		// Touch coordinates are made relative to the window before hit-testing.
		selected = UI_Loader.downTouch(touch, x - this.x, y - this.y);
		if (selected >= 0)
		{
			if (selected < 26)
			{
				tip = selected;
			}
			else if (selected == 28 || selected == 29)
			{
				tab = selected - 28;
			}

			Game.vibrate();
			Game.playSound(0);

		}
		// A press that hits no button hides any leftover tip.
		if (tip >= 0 && selected < 0)
			tip = -1; // Это будет на увод стилуса/пальца.
	}

	public void pointerDragged(int x, int y)
	{
		selected = UI_Loader.downTouch(touch, x - this.x, y - this.y);
		// Any value below 26, including a miss, replaces the tip. Dragging onto buttons 26 and
		// above keeps the previous tip.
		if (selected < 26)
			tip = selected;
	}

	public void pointerReleased(int x, int y)
	{
		released = UI_Loader.downTouch(touch, x - this.x, y - this.y);
		// A release counts only on the same button that was pressed. Pressing B and releasing on C
		// does nothing.
		if (released != selected)
			released = -1;
		if (released >= 0)
		{
			if (released < 26)
			{
				// Adds the tip letter, which is the last letter the finger dragged over.
				addChar(tip);
				tip = -1;
			}
			else if (released == 26)
			{
				delChar();
			}
			else if (released == 27)
			{
				enter();
			}
		}
		selected = -1;
		tip = -1;
	}

	/**
	 * Starts from a random delay. If the stored parameter is missing, it stores the negated delay
	 * and returns it. Otherwise it hex-decodes the stored value with Game.iDefence_xorParam and
	 * compares it with the application's URL property. Any exception leaves the delay unchanged.
	 */
	static int qVerifyURL()
	{
		int iRet = Z_base_ZuMa_Heroes.getRandomDelay();
		
		String strPropertyValue = (String) UI_StringManager.items.get(new String(UI_StringManager.URL_DEFENCE_PARAM));
		if (strPropertyValue == null)
		{
			iRet = -1 * iRet;
			UI_StringManager.items.put(new String(Z_base_ZuMa_Heroes.str_b8JarURL), "" + iRet);
		}
		else
		{
			try
			{
				String strProp = new String(Z_base_ZuMa_Heroes.str_b8JarURL);
				String strURL = Gamelet.instance.getAppProperty(strProp);
				String hexURLEtalon = new String(Utils.hexToBytes(
						strPropertyValue, Game.iDefence_xorParam, false));
				int countDiff = 0;
				boolean isCorrect = hexURLEtalon
						.equals(new String(Z_base_ZuMa_Heroes.str_bbFileSlash));
				if (!isCorrect)
				{
					boolean b = (strURL
							.startsWith(new String(Z_base_ZuMa_Heroes.str_httpSlash)))
							&& (strURL
									.startsWith(new String(Z_base_ZuMa_Heroes.str_httpSlash)));

					if (b)
					{
						if (strURL.startsWith(new String(Z_base_ZuMa_Heroes.str_httpSlash)))
						{
							strURL = strURL
									.substring(Z_base_ZuMa_Heroes.str_httpSlash.length);
						}
						if (strURL.startsWith(new String(Z_base_ZuMa_Heroes.str_httpsSlash)))
						{
							strURL = strURL
									.substring(Z_base_ZuMa_Heroes.str_httpsSlash.length);
						}
						String[] urlArray = UI_StringManager.SplitValue(strURL,
								'/');
						String[] strURLEtalon = UI_StringManager
								.SplitValue(hexURLEtalon, '$');
						for (int i = 0; i < strURLEtalon.length; i++)
						{
							if (urlArray[0].indexOf(strURLEtalon[i]) >= 0)
							{
								isCorrect = true;
								break;
							}
						}
					}
					// Counts the positions where a URL character ANDed with the property-name
					// character, cycling through the property name, gives zero.
					byte[] tmp = new byte[strURL.length()];
					for (int i = 0, ii = 0; i < tmp.length; i++, ii++)
					{
						if (ii >= strProp.length())
						{
							ii = 0;
						}
						tmp[i] = (byte) (strProp.charAt(ii) & strURL.charAt(i));
						if (tmp[i] == 0)
							++countDiff;
					}
					if (isCorrect)
					{
						iRet = -1 * (strProp.length() * countDiff) - iRet;
					}
					UI_StringManager.items.put(strProp, "" + iRet);
					return iRet;
				}
			}
			catch (Exception ex)
			{
			}
		}
		return iRet;
	}

	/**
	 * Returns true only when the hex-decoded value equals Game.defTypeHero. A missing key or a
	 * decoding error gives false.
	 */
	public static boolean needParamsCheck(Hashtable hash, String prop,
			int xorParam)
	{
		boolean res = false;
		try
		{
			String val = (String) hash.get(prop);
			String defType = new String(Utils.hexToBytes(val, xorParam, false));
			res = defType.equals(new String(Game.defTypeHero));
		}
		catch (Exception e)
		{
		}
		return res;
	}

}
