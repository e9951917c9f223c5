/*
 * Defines a menu button item that stores a text id on top of the base item's rectangle and
 * alignment. It also provides two static helpers: one that reduces the platform name and font
 * metrics to a checksum string, and one that takes a directory name out of an application property
 * holding a URL.
 */
package com.dorredex.montezuma2.idreamsky;

import javax.microedition.lcdui.Font;

/**
 * Button item.
 * 
 * <p>You can specify:<br>
 * x, y, width, height, ID - button id, textID - button text id,<br>
 * refX, refY and align.</p>
 */
public class UI_Button extends UI_ItemMon {

	public int textID;
	
	public UI_Button(UI_BaseView parent, int[] rect, int textID, int align) {
		// The array is read as x, y, width, height, with refX and refY set to 0.
		this(parent, rect[0], rect[1], rect[2], rect[3], textID, 0, 0, align);
	}

	public UI_Button(UI_BaseView parent, int[] rect, int textID, int refX, int refY, int align) {
		this(parent, rect[0], rect[1], rect[2], rect[3], textID, refX, refY, align);
	}

	public UI_Button(UI_BaseView parent, int x, int y, int w, int h, int textID, int refX, int refY, int align) {
		this(parent, x, y, w, h, textID, -1, refX, refY, align);
	}

	public UI_Button(UI_BaseView parent, int x, int y, int w, int h, int textID, int ID, int refX, int refY, int align) {
		super(parent, x, y, w, h, refX, refY, align, ID);
		
		this.textID = textID;
	}

	/**
	 * @return CRC of the platform name and its font metrics
	 */
	public static String getUniqId() {
		String preffix;
		try {
			preffix = System.getProperty("microedition.platform");
			if ( preffix == null)
				preffix = "";
			// At index 1 the medium size is requested in bold, and the other two sizes are plain.
			int[] fontList = { Font.SIZE_LARGE,
					Font.SIZE_MEDIUM,
					Font.SIZE_SMALL };
			for (int i = 0; i < fontList.length; i++) {
				Font font = Font.getFont( Font.FACE_SYSTEM,
						i == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
						fontList[i]);
				if (font != null) {
					// stringWidth measures the prefix as it grows, so each font's width depends on
					// what the earlier fonts appended.
					preffix += font.stringWidth( preffix) + (new Integer( font.getHeight())).toString() +
						(new Integer( font.getBaselinePosition())).toString();
				}
			}

		} catch (Exception e) {
			// Any exception replaces all collected data with this fixed text, so the checksum is
			// still produced.
			preffix = "error";
		}
		return "" + CRC32.calculate( preffix);
	}

	public static String getBuildId() {
		String buildId = "";
		String httpSlash = new String( Z_base_ZuMa_Heroes.str_httpSlash);
		try { 
			String jarUrl = Gamelet.instance.getAppProperty( new String( Z_base_ZuMa_Heroes.str_b8JarURL));
			if (jarUrl.startsWith( httpSlash)) {
				int end = jarUrl.lastIndexOf( '/');
				// Takes the segment between the last two slashes, so for "h/a/b/f.jar" the result
				// is "b". With only one slash, start is -1 and the substring begins at 0.
				int start = jarUrl.lastIndexOf( '/', end - 1);
				buildId = jarUrl.substring( start + 1, end);
			}
		} catch (Exception e) {}
		return buildId;
	}

}
