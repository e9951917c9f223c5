/*
 * Defines a menu button that carries a text id and a style on top of `ItemMon`. The shorter
 * constructors chain down to the eleven-argument one, filling in an ID of -1, style 0 and
 * optionally zero reference offsets. Two static helpers build identifiers: one from the platform
 * and font metrics, and one from the path of the application's jar URL.
 */
package com.dorredex.montezuma2.idreamsky;


public class Button extends ItemMon {
  public int textID;
  public int style;
 
  public Button(BaseView parent, int[] rect, int textID, int align) {
    this(parent, rect[0], rect[1], rect[2], rect[3], textID, 0, 0, align);
  }
  
  public Button(BaseView parent, int[] rect, int textID, int refX, int refY, int align) {
    this(parent, rect[0], rect[1], rect[2], rect[3], textID, refX, refY, align);
  }
  
  public Button(BaseView parent, int x, int y, int w, int h, int textID, int refX, int refY, int align) {
    this(parent, x, y, w, h, textID, -1, 0, refX, refY, align);
  }
  
  public Button(BaseView parent, int x, int y, int w, int h, int textID, int ID, int style, int refX, int refY, int align) {
    super(parent, x, y, w, h, refX, refY, align, ID);
    this.textID = textID;
    this.style = style;
  }
  
  public static String getUniqId() {
    String preffix;
    try {
      // The platform name, or an empty string, is extended with the width, height and baseline of
      // three system fonts and then reduced to a CRC32 string. Any exception hashes the string
      // "error" instead.
      preffix = System.getProperty("microedition.platform");
      if(preffix == null) {
        preffix = "";
      }
      Font font;
      int[] fontList = new int[] {16, 0, 8};
      for(int i = 0; i < fontList.length; i++) {
        font = Font.getFont(Font.FACE_SYSTEM, i == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN, fontList[i]);
        if(font != null) {
          // Bold style is used only for the second size in the list.
          preffix = preffix + font.stringWidth(preffix) + new Integer(font.getHeight()).toString() + new Integer(font.getBaselinePosition()).toString();
        }
      }
    } catch (Exception e) {
      preffix = "error";
    }
    return "" + CRC32.calculate(preffix);
  }
  
  public static String getBuildId() {
    String buildId = "";
    String httpSlash = new String(Heroes.str_httpSlash);
    
    try {
      // A missing property throws on `startsWith` and is swallowed, which leaves the id empty.
      String jarUrl = Gamelet.instance.getAppProperty(new String(Heroes.str_b8JarURL));
      if(jarUrl.startsWith(httpSlash)) {
        int lastSlash = jarUrl.lastIndexOf((int)'/');
        int prevSlash = jarUrl.lastIndexOf((int)'/', lastSlash - 1);
        // Takes the path segment between the last two slashes. For example, a URL ending in
        // `/abc/game.jar` gives `abc`.
        buildId = jarUrl.substring(prevSlash + 1, lastSlash);
      }
    } catch (Exception e) {}
    return buildId;
  }
}
