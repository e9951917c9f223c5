/*
 * Holds the game's text and settings in one static `Hashtable`. `init` reads a resource line by
 * line and stores each "key: value" line, and the `getProperty` overloads read entries back with
 * fallbacks. The language-aware `init` keeps suffixed entries only for the chosen language, so it
 * needs `langs`, `langMenu` and `nLangMenu` filled first. Also provides a delimiter splitter, a
 * Base64 encoder built on `map1`, and a static check that looks up a property in the application
 * descriptor, the system properties or the manifest and records a signed result in a table.
 */
package com.dorredex.montezuma2.idreamsky;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class UI_StringManager {
     public static String[] langMenu = null, langs;
     public static int[] nLangMenu = null;
     public static boolean isMoreGame = false, isRecordy = false,
         possibleSendSMS = false;
     public final static char DELIMITER = ':';
     public static int iYourCraft = 0;
     public static Hashtable items = new Hashtable();
     /**
      * The Base64 alphabet A–Z, a–z, 0–9, '+', '/', filled by the static block.
      */
     private static char[] map1 = new char[64];
     public static boolean supportEnabled = false;

    static {                                                                    // Static initializiation
        int i = 0;
        for (char c = 'A'; c <= 'Z'; c++)  map1[i++] = c;
        for (char c = 'a'; c <= 'z'; c++)  map1[i++] = c;
        for (char c = '0'; c <= '9'; c++)  map1[i++] = c;
         map1[i++] = '+'; map1[i++] = '/';

         iDefenceParam =  new int[]{
                 199474, 155452, 183318, 99657, 150160
         };
    }

    /**
     * UTF mode reads one length-prefixed modified UTF-8 string. Byte mode casts each byte to a
     * char, so only single-byte text reads correctly. A line ends at '\r', and the following byte,
     * normally '\n', is skipped. Any read exception, including end of file, ends the line.
     */
    public final static String readLine(DataInputStream stream, boolean _isJavaUTF) throws IOException{
        String s;
        if (_isJavaUTF)
            s = stream.readUTF();
        else {
            StringBuffer buf = new StringBuffer();
            try {
                for (;;) {
                    byte ch = stream.readByte();
                    if (ch == '\r') {
                        stream.readByte();
                        break;
                    }
                    buf.append((char)ch);
                }
            }
            catch (Exception e) {  }
            // An empty line returns null, which makes the `init` loops stop reading the rest of
            // the file.
            s = (buf.length() > 0) ? buf.toString() : null;
        }
        return s;
    }

    public final static void init(String dataFileName, boolean _isJavaUTF) throws IOException {
        InputStream is = GetResource.getResourceAsStream(dataFileName);
        DataInputStream R = new DataInputStream(is);
        if (R != null) {
            String l;
            try {
                while ((l = readLine(R, _isJavaUTF)) != null) {
                    int i = l.indexOf(DELIMITER);
                    if (i > -1) {
                        String n = l.substring(0, i);
                        // The value starts two characters after the colon, skipping ':' and one
                        // space. For example, "T1: Play" stores "Play" under "T1". A colon as the
                        // last character makes `substring` throw, and `init` does not catch that.
                        String v = l.substring(i + 2, l.length());
                        UI_StringManager.items.put(n, v);
                    }
                }
            } catch (EOFException e) { e.printStackTrace(); }

            // After loading, "LANG" is forced to a fixed value and "T186" copies it.
            UI_StringManager.items.remove("LANG");
            UI_StringManager.items.put("LANG", "中文 ");
            UI_StringManager.items.put("T186", "" + UI_StringManager.getProperty("LANG"));
            R.close();
            System.gc();
        }
    }

    public final static void init(String dataFileName, int iLang, boolean _isJavaUTF) throws IOException {
        InputStream is = GetResource.getResourceAsStream(dataFileName);
        DataInputStream R = new DataInputStream(is);
        if (R != null) {
            String l;
            try {
                while ((l = readLine(R, _isJavaUTF)) != null) {
                    int i = l.indexOf(DELIMITER);
                    if (i > -1) {
                        String n = l.substring(0, i);
                        String v = l.substring(i + 2, l.length());
                        // The last two key characters are treated as a language code. For example,
                        // "T1_EN" has suffix "EN". If "LANGUAGES" contains it, the entry is kept
                        // only when `langs[iLang]` is "EN`, and it is stored as "T1" with the last
                        // three characters removed. Keys shorter than two characters throw.
                        String staffix = n.substring(n.length() - 2);
                        if (UI_StringManager.getProperty("LANGUAGES").indexOf(staffix) > -1) {
                            if (staffix.equals(langs[iLang]))
                                items.put(n.substring(0, n.length() - 3), v);
                        }
                        else {
                            items.put(n, v);
                        }
                    }
                }

            }
            catch (EOFException e){}

            UI_StringManager.items.put("LANG", langMenu[iLang]);
            UI_StringManager.items.put("ILANG", "" + nLangMenu[iLang]);
            UI_StringManager.items.put("langID", "" + langs[iLang]);
            UI_StringManager.items.put("T186", "" + langMenu[iLang]);

            R.close();
            System.gc();
        }
    }

    public final static String getProperty(String key) {
        String Str = (String)UI_StringManager.items.get(key);
        // A missing key returns the key itself, so unknown text shows its id.
        return (Str == null)?key:(String) UI_StringManager.items.get(key);
    }
    public final static String getProperty(String key, String val) {
        String Str = (String)UI_StringManager.items.get(key);
        return (Str == null)?val:Str;
    }
    public final static void setProperty(String key, String newVal) {
        UI_StringManager.items.put(key, newVal);
    }
    public final static int getProperty(String key, int defValue) {
        String Str = (String)UI_StringManager.items.get(key);
        if (Str != null) {
            try {
                // A non-numeric value leaves the default.
                defValue = Integer.parseInt((String)UI_StringManager.items.get(key));
            }
            catch(Exception e) {
            }
        }
        return defValue;
    }
    public final static boolean getProperty(String key, boolean _default) {
        String Str = (String)UI_StringManager.items.get(key);
        getProperty(key);
        boolean res = _default;
        // Only "true", "TRUE" and "1" count as true. Any other stored value gives false, and a
        // missing key keeps the default.
        if (Str != null)
            if("true".equals(Str) || "TRUE".equals(Str) || "1".equals(Str))
                res = true;
            else
                res = false;
        return res;
    }
    public final static String[] SplitValue(String Value, char Delimeter) {
        int ValuesLen = 1;
        for (int i = 0; i < Value.length(); i++)
            if (Value.charAt(i) == Delimeter)
                ValuesLen++;
        String [] Values = new String [ ValuesLen ];
        while (--ValuesLen>0) {
            Values [ ValuesLen ] = Value.substring(Value.lastIndexOf(Delimeter) + 1);
            Value = Value.substring(0, Value.lastIndexOf(Delimeter));
        }
        Values [ 0 ] = Value;
        return Values;
    }

    public static int[] iDefenceParam;
    public static String encodeString(String str) {
        // `getBytes` uses the platform default encoding.
        return new String(encode(str.getBytes()));
    }

    public static char[] encode(byte[] in) { return encode(in, in.length); }
    public static char[] encode(byte[] in, int iLen) {
        // `oDataLen` counts the characters that carry data, and `oLen` pads that up to a multiple
        // of 4. For example, 5 input bytes give `oDataLen` (20+2)/3 = 7 and `oLen` 8, so the last
        // character is '='.
        int oDataLen = (iLen * 4 + 2) / 3;       // output length without padding
        int oLen = ((iLen + 2) / 3) * 4;         // output length including padding
        char[] out = new char[oLen];
        int ip = 0;
        int op = 0;
        while (ip < iLen) {
            int i0 = in[ip++] & 0xff;
            // Missing trailing bytes count as 0. Output positions at or past `oDataLen` become
            // '='.
            int i1 = ip < iLen ? in[ip++] & 0xff : 0;
            int i2 = ip < iLen ? in[ip++] & 0xff : 0;
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3f;
            out[op++] = map1[o0];
            out[op++] = map1[o1];
            out[op]   = op < oDataLen ? map1[o2] : '=';
            op++;
            out[op]   = op < oDataLen ? map1[o3] : '=';
            op++;
        }
        return out;
    }

    final static byte[]	  Vendor_DEFENCE_PARAM =    {90, 76, 80};
    final static byte[]	  MEP_DEFENCE_PARAM =       {89, 85, 72};
    final static byte[]	  JarSize_DEFENCE_PARAM =   {80, 90, 68};
    final static byte[]	  URL_DEFENCE_PARAM =       {65, 83, 83};

    private static boolean bDefenceInited = false;


    static int mVerifyJarSize(Hashtable htlic, String verstr, int ks){
        // `r` starts as a random delay. Whenever the property cannot be found, or any exception
        // occurs, `r` is negated and stored in `htlic` under the name from `str_b7JarSize`.
        int r = Z_base_ZuMa_Heroes.getRandomDelay();
        String sProp = new String(Z_base_ZuMa_Heroes.str_b7JarSize);

        try{
            String sJarSize;
            final String ts = Gamelet.instance.getAppProperty(sProp);
            sJarSize = Gamelet.instance.getAppProperty(verstr);
            // The lookup order is application property, then system property, then manifest.
            if(sJarSize == null){
                sJarSize = System.getProperty(verstr);
            }

            // look the property up in the manifest
            if(sJarSize == null){
                // The manifest is read in byte mode, so lines end at '\r'. The key must equal
                // `verstr` exactly, and the value starts two characters after the colon.
                InputStream is = GetResource.getResourceAsStream(new String(Z_base_ZuMa_Heroes.str_baMANIFEST_Path));
                DataInputStream R = new DataInputStream(is);

                if (R != null) {
                    String l;
                    try {
                        while ((l = readLine(R, false)) != null) {
                            int i = l.indexOf(DELIMITER);
                            if (i > -1) {
                                String n = l.substring(0, i);
                                if (n.equals(verstr)) {
                                    sJarSize = l.substring(i + 2, l.length());
                                    break;
                                }
                            }
                        }
                    }
                    catch (EOFException e){}

                    R.close();
                }
            }

            if(sJarSize == null){
                r = -r;

                htlic.put(sProp, ""+r);
            }
            else{
                if(sJarSize == null){
                    int iJarSize, ctrlJarSize;
                    byte[] szBuffer = Utils.hexToBytes(sJarSize, ks, false);

                    if(ts == null){
                        iJarSize = -1;
                    }else{
                        iJarSize = Integer.parseInt(ts);
                    }

                    ctrlJarSize = ((szBuffer[0] & 0xFF) << 24) | ((szBuffer[1] & 0xFF) << 16) | ((szBuffer[2] & 0xFF) << 8) | ((szBuffer[3] & 0xFF) << 0);
                    String szlic = new String();

                    if(   Math.abs( iJarSize - ctrlJarSize ) < 3 ){
                        if(   Math.abs( (iJarSize >> 2) - (ctrlJarSize >> 2) ) < 2){
                            r = -Z_base_ZuMa_Heroes.getRandomDelay();
                            htlic.put(sProp, ""+r);
                        }
                    }

                    sProp = new String(Z_base_ZuMa_Heroes.str_b9NoUse4);
                    String jarSizeP = Gamelet.instance.getAppProperty(sProp);

                    if(!jarSizeP.equals(szlic)){
                        // reverse the property value
                        sProp = "";
                        for(int l = jarSizeP.length() - 1; l  >= 0; l--)
                            sProp = sProp + jarSizeP.charAt(l);

                        if(jarSizeP.equals(sProp)){
                            r -= r - 320987 - (Integer.parseInt(jarSizeP) >> 8);
                            htlic.put(sProp, "" + r);
                        }
                    }else{
                        htlic.put(sProp, szlic);
                    }
                }
            }
        }catch(Exception e){
            r = -r;

            htlic.put(sProp, ""+r);
        }

        return r;
    }

}
