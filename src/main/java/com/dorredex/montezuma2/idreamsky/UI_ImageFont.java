/*
 * Draws text with bitmap fonts: `init` loads, for each font slot, a PNG strip and a data file
 * listing the slot's characters and each glyph's pixel width, then builds running x offsets into
 * the strip. `drawString` and `stringWidth` look up each character by its position in a slot's
 * character string, search the slots in order and use the first hit. When `defaultFont` is set,
 * both use the platform default `Font` instead. When `Game.IMAGE_FONT` is false, `init` loads
 * nothing, the image path of `drawString` draws nothing and `stringWidth` returns 0. `init` must
 * run before drawing, because the drawing code reads the arrays it fills.
 */
package com.dorredex.montezuma2.idreamsky;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class UI_ImageFont {
    private int doubleByteFontImageColCount, doubleByteFontImageRowCount;	//双字节字体列数和行数
    private Image pImageFont[];
    /**
     * `fontLetterOffsetX[slot][k]` is the x of glyph k in that slot's strip, as a running sum of
     * the widths before it. Each row has length+1 entries, so the entry after the last glyph holds
     * the strip's total glyph width.
     */
    private int fontLetterOffsetX[][], fontArrayLength, fontLetterWidth[][];//fontArrayLength=1时为普通的字库，＝2时为双字节字库
    /**
     * Default gap used for ' ' and '|' until `init` replaces it with the value read from the data
     * file.
     */
    private int spaceWidth = 2;
    /**
     * When true, `getHeight` uses the font image's width instead of its height.
     */
    private boolean isRotate = false;
    /**
     * Used only for the BASELINE anchor in `drawString`, where y moves up by height minus
     * baseline.
     */
    public int baseline = 2;

    public boolean defaultFont = false;
    public String sFont[];
    public int tracing = 0;			//letter interspace
    public boolean isUsedoubleByteFont = false;//true:变长双字节文字效果，false为普通单字节文字效果
    /**
     * Field initialisers run before this body, so the flag is still false here and
     * `fontArrayLength` becomes 1. `init` recomputes it, so callers must set `isUsedoubleByteFont`
     * before calling `init`.
     */
    public UI_ImageFont() {
        doubleByteFontImageColCount = 30;	//双字节字体列数
        fontArrayLength = isUsedoubleByteFont ? 2 : 1;
    }
    public void init(String name, boolean rotate) {
        isRotate = rotate;
        // Returns before any array is built, so the image path of `drawString` must not run in
        // this state. The `defaultFont` path only needs `Font`.
        if (!Game.IMAGE_FONT || defaultFont) {
            return;
        }
        fontArrayLength = isUsedoubleByteFont ? 2 : 1;
        sFont       = new String[fontArrayLength];
        pImageFont    = new Image[fontArrayLength];
        fontLetterOffsetX = new int[fontArrayLength][];
        fontLetterWidth   = new int[fontArrayLength][];
        int length = 0;
        // Slot i reads name + "font_i.png" and name + "font_i.dat".
        for (int i = 0; i < pImageFont.length; i++) {
            try{
                pImageFont[i] = Image.createImage(name + "font_" + i + ".png");

                StringBuffer lins = new StringBuffer();
                DataInputStream reader = new DataInputStream(GetResource.getResourceAsStream(name + "font_" + i + ".dat"));

                try {
                    // Slot 0's data file stores the header and the widths as single bytes, with
                    // the count read unsigned (0–255). Other slots store them as 4-byte ints. Each
                    // slot overwrites `tracing`, `spaceWidth` and `baseline`, so the last slot
                    // that loads sets them.
                    if (i == 0) {
                        length = reader.readByte() & 0xff;

                        //读字库的字符串，并求出左上角坐标（字库图片）
                        tracing = reader.readByte();
                        spaceWidth = reader.readByte();
                        baseline = reader.readByte();
                        fontLetterOffsetX[i] = new int[length + 1];
                        fontLetterWidth[i]   = new int[length + 1];
                        for (int j = 0; j < length;j++) {
                            // Each entry is appended to the slot's character string, and
                            // `drawString` uses `indexOf` on that string as the glyph index j. The
                            // two positions line up only while each entry adds exactly one
                            // character.
                            String line = reader.readUTF();
                            lins.append(line);
                            fontLetterWidth[i][j] = reader.readByte();                     //letter's width
                            // Example: widths 5, 7, 4 give offsets 0, 5, 12, 16.
                            fontLetterOffsetX[i][j + 1] = fontLetterOffsetX[i][j] + fontLetterWidth[i][j];//letter pixel's offset x(offset of the image font)
                        }
                    } else {
                        length = reader.readInt();

                        //读字库的字符串，并求出左上角坐标（字库图片）
                        tracing = reader.readInt();
                        spaceWidth = reader.readInt();
                        baseline = reader.readInt();
                        fontLetterOffsetX[i] = new int[length + 1];
                        fontLetterWidth[i]   = new int[length + 1];
                        for (int j = 0; j < length;j++) {
                            String line = reader.readUTF();
                            lins.append(line);
                            fontLetterWidth[i][j] = reader.readInt();             //letter's width
                            fontLetterOffsetX[i][j + 1] = fontLetterOffsetX[i][j] + fontLetterWidth[i][j];//letter pixel's offset x(offset of the image font)
                        }
                    }
                    reader.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    try {
                        reader.close();
                    } catch (Exception ce) { }
                }

                sFont[i] = lins.toString();
            } catch(Exception e) {
                System.out.println("ERORR ImageFont.init(): " + e);
            }
        }

        if (isUsedoubleByteFont) {
            // The row count rounds up. For example, 65 characters over 30 columns gives 65/30 = 2
            // with 5 left over, so 3 rows.
            int temp = sFont[1].length() / doubleByteFontImageColCount;	//取双字节字库的行数

            //如果还有多余的字，则双字节字库行数自动加一
            if (sFont[1].length() - doubleByteFontImageColCount * temp > 0) {
                temp++;
            }
            doubleByteFontImageRowCount = temp;

            System.out.println("doubleByteFontImageRowCount = " + doubleByteFontImageRowCount);
        }
    }

    public void drawString(String textString, int x, int y, int anchor) {
        Graphics g = Game.getGraphics();
        if (defaultFont) {
            // `anchor & 2` isolates the VCENTER bit. The system `drawString` is given 17
            // (HCENTER|TOP) instead, with y raised by half the height. This also forces horizontal
            // centring whatever horizontal anchor was passed.
            int k = anchor & 2;

            try {
                if (k ==Graphics.VCENTER) {
                    anchor = 17;
                    y = y - (getHeight() / 2);
                }
                g.drawString(textString, x, y, anchor);
            } catch (Exception e) { }
            return;
        }

        if (!Game.IMAGE_FONT) {
            return;
        }

        // `drawRegion` is called with anchor 0, so these steps turn the anchor into a top-left
        // origin. For example, HCENTER text 40 pixels wide at x=100 starts at x=80.
        if ((anchor & Graphics.HCENTER) ==Graphics.HCENTER) {
            x -= stringWidth(textString) >> 1;
        }
        if ((anchor & Graphics.VCENTER) ==Graphics.VCENTER) {
            y -= getHeight() >> 1;
        }
        if ((anchor & Graphics.RIGHT) ==Graphics.RIGHT) {
            x -= stringWidth(textString);
        }
        if ((anchor & Graphics.BASELINE) ==Graphics.BASELINE) {
            y -= getHeight() - baseline;
        }
        if ((anchor & Graphics.BOTTOM) ==Graphics.BOTTOM) {
            y -= getHeight();
        }

        //draw
        for (int i = 0, inc_x = x; i < textString.length(); i++) {
            // Spaces and '|' advance by `spaceWidth` only, with no `tracing`, matching
            // `stringWidth`.
            if (textString.charAt(i) == ' ' || textString.charAt(i) == '|') {
                inc_x += spaceWidth;     //space letter
                continue;
            }
            // A character found in no slot draws nothing and does not advance x.
            for (int j = 0; j < fontArrayLength; j++) {
                int num = sFont[j].indexOf(textString.charAt(i));//search index of the letter in the sFont string

                //出现在当前字符集中
                if(num != -1) {
                    int tt = 0;

                    // Every glyph region uses slot 0's image height, even for slot 1 glyphs.
                    tt =pImageFont[0].getHeight();

                    int i1 = 0;
                    int cutX = fontLetterOffsetX[j][num];
                    int cutY = 0;

                    // Slot 1 glyphs past the first row sit in row num/30. cutY drops by whole font
                    // heights, and cutX loses one strip width per row, because the offsets keep
                    // accumulating across rows. For example, num=35 is in row 1, so cutY = height
                    // and cutX = offset − strip width.
                    if (j == 1 && num >= doubleByteFontImageColCount) {//双字节字体
                        i1 = num / doubleByteFontImageColCount;	//提前保存行数
                        cutY = getHeight() * i1;

                        //如果不是第一行，则应将原坐标减去该行(前i－＝个)的宽度
                        cutX -= num / doubleByteFontImageColCount * pImageFont[1].getWidth();
                    }

                    g.drawRegion(pImageFont[j],
                        cutX,
                        cutY,
                        fontLetterWidth[j][num],
                        tt,
                        0,
                        inc_x,
                        y,
                        0);

                    // The advance is the glyph width plus `tracing`, the same sum `stringWidth`
                    // adds up.
                    inc_x += fontLetterWidth[j][num];
                    inc_x += tracing;

                    break;
                }
            }
        }

    }
      public int getHeight() {
         // Unless `defaultFont` is set, this reads `pImageFont[0]`, so slot 0 must have loaded.
         return defaultFont ? Font.getDefaultFont().getHeight() : isRotate ? pImageFont[0].getWidth() : pImageFont[0].getHeight();
      }
    /**
     * Mirrors the advance in `drawString`, including the `tracing` added after the last glyph.
     * HCENTER and RIGHT anchoring therefore include that trailing gap.
     */
    public int stringWidth(String textString) {
        if (defaultFont)
            return Font.getDefaultFont().stringWidth(textString);
        if (!Game.IMAGE_FONT) {
            return 0;
        }
        int inc_x = 0;

        for (int i = 0; i < textString.length(); i++) {
            if (textString.charAt(i) == ' ' || textString.charAt(i) == '|') {
                inc_x += spaceWidth;    //space letter
                continue;
            }
            for (int j = 0; j < fontArrayLength; j++) {

                int num = sFont[j].indexOf(textString.charAt(i));

                //出现在当前字符集中
                if (num != -1) {
                    inc_x += fontLetterWidth[j] [num];
                    inc_x += tracing;
                    break;
                }
            }
        }

        return inc_x;
    }

    public static final int hVerifyMEPlatform(MIDlet ME, Hashtable items, String Vendor, int VND_DEFENCE_PARAM)
    {
        // The starting value is capped at `Game.DEFENCE_PLUS_TIME >> 2`.
        int iRet = Math.min( Math.abs(Z_base_ZuMa_Heroes.getRandomDelay()), Game.DEFENCE_PLUS_TIME >> 2);

        try {
            String sMIDMEP = null;
            String sMEPName = null;
            String tStr_b2NoUse1 = new String(Z_base_ZuMa_Heroes.str_b4Platform);

            // Reads the system property named by `str_b4Platform`, and falls back to the
            // application property named by `str_b5Version` when it is absent.
            sMIDMEP = System.getProperty(new String(Z_base_ZuMa_Heroes.str_b4Platform));
            sMEPName = ME.getAppProperty(new String(Z_base_ZuMa_Heroes.str_b5Version));
            if(sMIDMEP == null)
                sMIDMEP = sMEPName;
            String lic = (String)UI_StringManager.items.get(Vendor);

            // When the shared string table has no entry for `Vendor`, the negated value is stored
            // in `items` under the platform property name.
            if (lic == null)
            {
                iRet = -iRet;
                //标记不正确的乱数
                items.put(new String(Z_base_ZuMa_Heroes.str_b4Platform), "" + iRet);
            }
            else
            {
                if(lic == null)
                {
                    int nMEPVND_DEFENCE_PARAM = VND_DEFENCE_PARAM;
                    lic = new String(Utils.hexToBytes(lic, nMEPVND_DEFENCE_PARAM, false));
                    String[] sMEP = UI_StringManager.SplitValue(lic, '@');

                    boolean haveAvailableATSC = false;

                    for(int i = 0; i < sMEP.length - 1; i++)
                    {
                        if (sMIDMEP.startsWith(sMEP[i]))
                        {
                            haveAvailableATSC = true;
                            break;
                        }
                    }
                    if (!haveAvailableATSC)
                    {
                        //用匹配查找的方法确认是否可以使用
                        for(int i = 0; i < sMEP.length; i++)
                        {
                            if (sMEP[i].equals(sMIDMEP))
                            {
                                haveAvailableATSC = true;
                                break;
                            }
                        }
                    }
                    if (haveAvailableATSC)
                    {
                        iRet = -iRet;
                        items.put(tStr_b2NoUse1, "" + iRet);  // 返回负值暗指匹配正确
                    }

                    tStr_b2NoUse1 = new String(Z_base_ZuMa_Heroes.str_b2NoUse1);

                    if (sMIDMEP.equals(ME.getAppProperty(tStr_b2NoUse1)))
                    {
                        iRet = Z_base_ZuMa_Heroes.getRandomDelay();
                        return iRet;
                    }

                    items.put(sMEPName, "" + iRet);
                    return iRet;
                }

            }
        }
        catch (Exception e)
        {
            // Any exception is printed and the current `iRet` is returned.
            e.printStackTrace();
        }
        return iRet;
    }

}
