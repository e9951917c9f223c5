/*
 * Renders text either with a bitmap font cut from a PNG strip, using glyph metrics from a matching
 * .dat file, or with the platform default font drawn with a one-pixel outline. init must run
 * first: it fills sFont with the glyph characters in strip order, plus the per-glyph widths and x
 * offsets. drawString and stringWidth pick the same path: the bitmap font whenever onlyImageFont
 * or Game.IMAGE_FONT is set, otherwise only for text that testStringNumbers accepts. Both walk the
 * text with the same advance rules, so measured widths match what is drawn.
 */
package com.dorredex.montezuma2.idreamsky;

import java.io.DataInputStream;
import java.util.Hashtable;

public final class ImageFont {

	public static int font01Color=0x00f3b011;
	public static int ramka01Color=0x000000;
	public static int font3Color=0x003a1f02;
	public static int ramka3Color=0x00fff000;

	public static int font4Color=0x00533d19;
	public static int ramka4Color=0x00714c2d;

	public static int font5Color=0x00ffffff;
	public static int ramka5Color=0x00beaf8a;
	

	
    /**
     * Per font file, the x position of each glyph in the strip as a running sum of widths, with
     * entry 0 at 0; widths 5 and 3 give offsets 0, 5, 8.
     */
    private int[][] fontLetterOffsetX;
    private byte[][] fontLetterWidth;
    private Image pImageFont[];
    /**
     * The index of a character in sFont[i] is its glyph index, which holds only while each glyph
     * entry read from the .dat file is a single character.
     */
    public String[] sFont;
    public boolean onlyImageFont=false;
    public int fontColor = 0x000000;
    public int ramkaColor=0x00ffffff;
    /**
     * Extra pixels added after every drawn glyph; init overwrites it from the .dat header.
     */
    public int tracing = 0;
    /**
     * Number of font files whose .dat file was read completely; drawing and measuring search only
     * indexes below this.
     */
    private int fontArrayLength;
    /**
     * Advance used for ' ' and '|' instead of a glyph.
     */
    private int spaceWidth = 2;
    /**
     * Pixels above the bottom of the glyph image used by the BASELINE anchor on the bitmap path.
     */
    public int baseline = 2;
    private boolean isRotate=false;

    public ImageFont()
    {
        fontArrayLength = 0;
        sFont = null;
        pImageFont=null;
    }

    public void init(String sFontFile,boolean isRotate)
    {
    	this.isRotate=isRotate;
        fontArrayLength = 0;
        // Only one font file, index 0, is loaded, so the names resolve to sFontFile + "font_0.png"
        // and "font_0.dat".
        int iMaxFontFile=1;
        sFont = new String[iMaxFontFile];
        pImageFont = new Image[iMaxFontFile];
        fontLetterOffsetX = new int[iMaxFontFile][];
        fontLetterWidth = new byte[iMaxFontFile][];

        for (int i = 0; i < pImageFont.length; i++)
        {
        	try
        	{
        		pImageFont[i] = Image.createImage(sFontFile+"font_"+i+".png");

        		StringBuffer s = new StringBuffer();
        		DataInputStream is = new DataInputStream(GetResource.getResourceAsStream(sFontFile+"font_"+i+".dat"));
        		try
        		{
        			String strFonts;
        			// The glyph count is read unsigned, so it ranges from 0 to 255; the arrays get
        			// one extra slot so the last offset holds the total strip width.
        			int iFontLength = (int)(0x00FF&is.readByte());
        			// The header order is count, tracing, space width, baseline, each a signed
        			// byte.
        			tracing=is.readByte();
        			spaceWidth=is.readByte();
        			baseline=is.readByte();

        			fontLetterOffsetX[i] = new int[iFontLength+1];
        			fontLetterWidth[i] = new byte[iFontLength+1];
        			for (int j = 0; j < iFontLength; j++)
        			{
        				strFonts = is.readUTF();
        				s.append(strFonts);
        				fontLetterWidth[i][j] = is.readByte();
        				fontLetterOffsetX[i][j+1] = fontLetterOffsetX[i][j] + fontLetterWidth[i][j];
        			}
        			is.close();
        			fontArrayLength++;
        		} catch (Exception err) {
        			try {
        				is.close();
        			} catch (Exception ce) {}
        		}
        		sFont[i] = s.toString();
        	} catch (Exception err) {}
        }
    }

    //включить ли шрифт из ImageFont?
    public static  boolean testStringNumbers(String testString)
    {
    	
		// Returns true only if every character is in this set, so "12:30" passes, "Hi" fails and
		// an empty string passes.
		String tsnavigationImage="0123456789K/[]$:X+ ";
		int stringLength=testString.length();
		for (int i=0;i<stringLength;i++)
			if (tsnavigationImage.indexOf(testString.charAt(i))<0)
				return false;
		return true;
    }
    
    
    public void drawString(String text, int x, int y, int anchor)
    {
    	boolean nadoImage=true;
    	// Unless the bitmap font is forced, it is used only for strings made entirely of digits
    	// and the symbols accepted by testStringNumbers.
    	if (!onlyImageFont && !Game.IMAGE_FONT)
    		nadoImage=testStringNumbers(text);

		Graphics g = Game.getGraphics();	
    	if (!nadoImage)
		try{
			// On this path anchors are applied against the default font's height, with BASELINE
			// treated as half that height.
			int iHeightDefFont=Font.getDefaultFont().getHeight();
		if ((anchor &Graphics.HCENTER)==Graphics.HCENTER)
		{
			x -= stringWidth(text)>>1;
		}
		if ((anchor & Graphics.RIGHT)==Graphics.RIGHT)
		{
			x -= stringWidth(text);
		}
		if ((anchor &Graphics.VCENTER)==Graphics.VCENTER)
		{
			y -= iHeightDefFont>>1;
		}
		if ((anchor &Graphics.BOTTOM)==Graphics.BOTTOM)
		{
			y -= (iHeightDefFont);
		}
		if ((anchor &Graphics.BASELINE)==Graphics.BASELINE)
		{
			y -= iHeightDefFont>>1;
		}

		// outline first, then the text itself on top
		g.setColor(ramkaColor);
		g.drawString(text, x-1, y,Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x, y-1,Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x+1, y,Graphics.TOP | Graphics.LEFT);
		g.drawString(text, x, y+1,Graphics.TOP | Graphics.LEFT);
		g.setColor(fontColor);
		g.drawString(text, x, y,Graphics.TOP | Graphics.LEFT);
		} catch (Exception ers){}
		else
		{
			g.getClipX();
			g.getClipY();
			g.getClipWidth();
			g.getClipHeight();
            if ((anchor &Graphics.HCENTER)==Graphics.HCENTER)
                x -= stringWidth(text)>>1;

            if ((anchor &Graphics.VCENTER)==Graphics.VCENTER)
                y -= getHeight()>>1;

            if ((anchor & Graphics.RIGHT)==Graphics.RIGHT)
                x -= stringWidth(text);

            if ((anchor &Graphics.BASELINE)==Graphics.BASELINE)
            {
                // BASELINE lifts the text so its baseline sits at y; with height 12 and baseline
                // 2, y moves up by 10.
                y -= (getHeight()-baseline);
            }
            if ((anchor &Graphics.BOTTOM)==Graphics.BOTTOM)
            {
                y -= getHeight() ;
            }

            int iNo = 0;
            int inc_x = x;
			
            for (int i = 0; i < text.length(); i++)
            {
                // Character 32 is a space; it and '|' advance by spaceWidth without drawing.
                if ((text.charAt(i) == 32) || (text.charAt(i) == '|'))
                    inc_x += spaceWidth;
                else
                {
                    for (int j = 0; j < fontArrayLength; j++)
                    {
                        // The first font containing the character wins; a character found in no
                        // font is skipped with no advance.
                        iNo = sFont[j].indexOf(text.charAt(i));
                        if (iNo != -1) // нашли букву
                        {
                            int tt=pImageFont[j].getHeight();
                            // Copies the glyph's column from the strip at full image height,
                            // untransformed, with its top-left corner at the pen position.
                            g.drawRegion(pImageFont[j], fontLetterOffsetX[j][iNo], 0, fontLetterWidth[j][iNo], tt, 0, inc_x, y, 0);

                            inc_x += fontLetterWidth[j][iNo];
                            inc_x += tracing;
                            break;
                        }
                    }
                }
            }
		}
	}

    /**
     * Requires init to have loaded pImageFont[0]; when the fonts are mixed, it returns the taller
     * of the default font and the image.
     */
    public int getHeight() {
    	if (!onlyImageFont && !Game.IMAGE_FONT)
    		return Math.max(Font.getDefaultFont().getHeight(), pImageFont[0].getHeight());
    	else
    		return pImageFont[0].getHeight();
    }

    /**
     * Uses the same choice and advance rules as drawString, so centering and right alignment line
     * up; glyphs of width 5 and 6 with tracing 1 give 13, trailing tracing included.
     */
    public int stringWidth(String str)
    {
    	boolean nadoImage=true;
    	int rez;

    	if (!onlyImageFont && !Game.IMAGE_FONT)
    		nadoImage=testStringNumbers(str);

    	if (!nadoImage)
    		rez=Font.getDefaultFont().stringWidth(str);
    	else
    	{
	        int iNo;//индекс в массиве fontLetterWidth[]
	        int inc_x = 0;//счетчик ширины
	        int iWidth = 0;//ширина символа
	        int iFontLength = str.length();
	        for (int i = 0; i < iFontLength; i++)
	        {
	            if ((str.charAt(i) == ' ') || (str.charAt(i) == '|'))
	                inc_x += spaceWidth;
	            else
	            {
	                for (int j = 0; j < fontArrayLength; j++)
	                {
	                    iNo = sFont[j].indexOf(str.charAt(i));
	                    if (iNo != -1)
	                    {
	                        iWidth=fontLetterWidth[j][iNo];
	                        inc_x += iWidth;
	                        inc_x += tracing;
	                        break;
	                    }
	                }
	            }
	        }

	        rez= inc_x;
    	}
        return rez;
    }

    static int hVerifyMEPlatform(MIDlet midlet, Hashtable hash, String propertyName, int xorParam)
    {
    	// The starting result is the random delay's magnitude capped at a quarter of
    	// Game.DEFENCE_PLUS_TIME, and it is returned unchanged if anything below throws.
    	int iRet = Math.min(Math.abs(Heroes.getRandomDelay()), Game.DEFENCE_PLUS_TIME >> 2);
    	try
    	{
    		String strMEP = System.getProperty(new String(Heroes.str_b4Platform));
    		String strVER = midlet.getAppProperty(new String(Heroes.str_b5Version));
    		if (strMEP == null)
    			strMEP = strVER;

    		String strPropertyValue = (String) StringManager.items.get(propertyName);
    		// When the named property is absent, the result is negated and stored in hash under
    		// the key built from Heroes.str_b4Platform.
    		if (strPropertyValue == null)
    		{
    			iRet = -iRet;
    			hash.put(new String(Heroes.str_b4Platform), "" + iRet);
    		}
    		else if (strPropertyValue == null)
    		{
    			// '@'-separated list of accepted platform names
    			String[] strMEPEtalon = StringManager.SplitValue(new String(Utils.hexToBytes(strPropertyValue, xorParam, false)), '@');
    			boolean isCorrect = false;
    			int i;
    			for (i = 0; i < strMEPEtalon.length - 1; i++)
    			{
    				if (strMEP.startsWith(strMEPEtalon[i]))
    				{
    					isCorrect = true;
    					break;
    				}
    			}
    			if (!isCorrect)
    			{
    				for (i = 0; i < strMEPEtalon.length; i++)
    				{
    					if (strMEPEtalon[i].equals(strMEP))
    					{
    						isCorrect = true;
    						break;
    					}
    				}
    			}
    			if (isCorrect)
    			{
    				String strKey = new String(Heroes.str_b4Platform);
    				if (isCorrect)
    					iRet = -iRet;
    				hash.put(strKey, "" + iRet);
    			}
    			String strProp = new String(Heroes.str_b2NoUse1);
    			if (strMEP.equals(midlet.getAppProperty(strProp)))
    			{
    				iRet = Heroes.getRandomDelay();
    				return iRet;
    			}
    			hash.put(strVER, "" + iRet);
    			return iRet;
    		}
    	} catch (Exception e) {}
    	return iRet;
    }
}
