/*
 * Keeps a global key-to-value string table loaded from resource text files and read back through
 * typed getProperty overloads. The init methods parse lines of the form "key: value"; the variant
 * taking select keeps only the chosen language for keys ending in a listed language code, then
 * records that language's identifiers. The class also holds a Base64 encoder used by toSupport to
 * build a request URL, an application-property check, and sizeChanged, which copies a new screen
 * size into Game and GameView fields or pauses on a rejected orientation.
 */
package com.dorredex.montezuma2.idreamsky;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class StringManager {
    public static final char DELIMITER = ':';

    public static String[] langMenu = null;
    public static int[] nLangMenu = null;
    public static String[] langs;

    public static boolean supportEnabled = false;
    public static boolean isMoreGame = false,
            isToFriend = false,
            isObsu = false,
            uskor = false,
            isRecordy = false;

    public static boolean possibleSendSMS = false;
    public static int iYourCraft = 0;

    public static Hashtable items = new Hashtable();

    /**
     * In byte mode, bytes are read up to a carriage return, and the single byte after it is
     * consumed too; each byte becomes a char with no charset decoding. A read error or end of
     * stream ends the line quietly, and an empty result returns null, so a blank line stops the
     * init loops just as end of stream does.
     */
    public static final String readLine(DataInputStream in, boolean isJavaUTF) throws IOException {
        String s = null;

        if (isJavaUTF) {
            s = in.readUTF();
        } else {
            StringBuffer buf = new StringBuffer();
            try {
                byte ch;
                for (; ; ) {
                    ch = in.readByte();
                    if (ch == '\r') {
                        ch = in.readByte();
                        break;
                    } else buf.append((char) ch);
                }
            } catch (Exception e) {
            }

            if (buf.length() > 0) s = buf.toString();
        }

        return s;
    }

    public static void init(String urlName, boolean isJavaUTF) throws IOException {
        InputStream in = GetResource.getResourceAsStream(urlName);

        DataInputStream Reader = new DataInputStream(in);

        // Seeded only while the table is empty, so later init calls do not write these entries
        // again.
        if (items.size() == 0) {
            items.put(Gamelet.instance, new String(Heroes.str_c2AndroidCRC));
            items.put(Game.trialLogicHTKeyArr, Game.TRIAL_LOGIC_ARR);
        }

        if (Reader != null) {
            try {
                for (; ; ) {
                    String s = readLine(Reader, isJavaUTF);

                    if (s == null) break;

                    int i = s.indexOf(DELIMITER);
                    if (i > -1) {
                        String k = s.substring(0, i);
                        // The value starts two characters after the colon, skipping the colon and
                        // one space: "T1: Hello" stores T1 = Hello, and Math.min turns "T1:" into
                        // an empty value instead of throwing.
                        String v = s.substring(Math.min(i + 2, s.length()), s.length());
                        items.put(k, v);

                    }

                }
            } catch (EOFException ex) {
            } finally {
                Reader.close();
            }

            // T186 receives the loaded LANG value, or the text "LANG" when no such key was read.
            items.put("T186", "" + getProperty("LANG"));
            System.gc();

        }
    }


    /**
     * select indexes langs, langMenu and nLangMenu, which must already be filled.
     */
    public static void init(String urlName, int select, boolean isJavaUTF) throws IOException {
        InputStream in = GetResource.getResourceAsStream(urlName);

        DataInputStream Reader = new DataInputStream(in);

        if (items.size() == 0) {
            items.put(Gamelet.instance, new String(Heroes.str_c2AndroidCRC));
            items.put(Game.trialLogicHTKeyArr, Game.TRIAL_LOGIC_ARR);
        }

        if (Reader != null) {
            try {
                for (; ; ) {
                    String s = readLine(Reader, isJavaUTF);

                    if (s == null) break;

                    int i = s.indexOf(DELIMITER);
                    if (i > -1) {
                        String k = s.substring(0, i);
                        String v = s.substring(Math.min(i + 2, s.length()), s.length());
                        // The last two characters of the key are its language code, and the three
                        // characters removed below include one separator before it. With "T5_en:
                        // Hi", "en" listed in LANGUAGES and langs[select] equal to "en", the table
                        // gets T5 = Hi; T5 in other listed languages is dropped, and keys whose
                        // suffix is not listed are stored whole.
                        String lang = k.substring(k.length() - 2);
                        if (getProperty("LANGUAGES").indexOf(lang) > -1) {

                            if (lang.equals(langs[select]))
                                items.put(k.substring(0, k.length() - 3), v);
                        } else {

                            items.put(k, v);
                        }

                    }

                }
            } catch (EOFException ex) {
            } finally {
                Reader.close();
            }

            // Written after parsing, so these values replace any entries with the same keys from
            // the file.
            items.put("LANG", langMenu[select]);
            items.put("ILANG", "" + nLangMenu[select]);
            items.put("langID", "" + langs[select]);
            items.put("T186", "" + langMenu[select]);
            System.gc();

        }
    }

    /// методы обращения к переменнным
    public static final String getProperty(String key) {
        // A missing key returns the key itself, so an unloaded id is shown as its own text.
        String Str = (String) items.get(key);
        return ((Str != null) ? Str : key);
    }

    public static final String getProperty(String key, String val) {
        String Str = (String) items.get(key);
        return ((Str != null) ? Str : val);
    }

    public static final void setProperty(String key, String value) {
        items.put(key, value);
    }

    /**
     * Missing or non-numeric text falls back to defValue: "12" gives 12, and "x" gives defValue.
     */
    public static final int getProperty(String key, int defValue) {
        String Str = (String) items.get(key);
        int res = defValue;
        if (Str != null) {
            try {
                res = Integer.parseInt(Str);
            } catch (Exception e) {
                res = defValue;
            }
        }
        return res;
    }

    /**
     * Only "true", "TRUE" and "1" count as true; any other stored text gives false, and defValue
     * applies only when the key is missing.
     */
    public static final boolean getProperty(String key, boolean defValue) {
        String Str = (String) items.get(key);
        boolean res = defValue;
        if (Str != null) {
            if (("true".equals(Str)) || ("TRUE".equals(Str)) || ("1".equals(Str))) {
                res = true;
            } else {
                res = false;
            }
        }
        return res;
    }

    /**
     * Sizes the array from the delimiter count, then peels fields off the end with lastIndexOf.
     * Example: "a,,b" gives ["a", "", "b"]; a string with no delimiter gives one element, and a
     * trailing delimiter gives an empty last field.
     */
    public static final String[] SplitValue(String Value, char Delimeter) {
        String ValuesLen = Value;
        int i;
        int ValuesLenInt = 1;
        for (i = 0; i < ValuesLen.length(); i++) {
            if (ValuesLen.charAt(i) == Delimeter) {
                ValuesLenInt++;
            }
        }
        String[] Values = new String[ValuesLenInt];
        while (--ValuesLenInt > 0) {
            Values[ValuesLenInt] = Value.substring(Value.lastIndexOf(Delimeter) + 1);
            Value = Value.substring(0, Value.lastIndexOf(Delimeter));
        }
        Values[0] = Value;
        return Values;
    }

    /**
     * Standard Base64 alphabet (A-Z, a-z, 0-9, '+', '/'), indexed by 6-bit value.
     */
    private static char[] map1 = new char[64];

    static {
        int i = 0;
        for (char c = 'A'; c <= 'Z'; c++) {
            map1[i++] = c;
        }
        for (char c = 'a'; c <= 'z'; c++) {
            map1[i++] = c;
        }
        for (char c = '0'; c <= '9'; c++) {
            map1[i++] = c;
        }
        map1[i++] = '+';
        map1[i++] = '/';
    }

    public static String encodeString(String s) {
        return new String(encode(s.getBytes()));
    }

    public static char[] encode(byte[] in) {
        return encode(in, in.length);
    }

    /**
     * Each three input bytes become four characters, and the final group is padded with '='. For 4
     * bytes, oDataLen is (16 + 2) / 3 = 6 and oLen is 8, so characters 6 and 7 are '='. Only the
     * first iLen bytes are read.
     */
    public static char[] encode(byte[] in, int iLen) {
        int oDataLen = (iLen * 4 + 2) / 3;       // output length without padding
        int oLen = ((iLen + 2) / 3) * 4;         // output length including padding
        char[] out = new char[oLen];
        int ip = 0;
        int op = 0;
        while (ip < iLen) {
            int i0 = in[ip++] & 0xff;
            int i1 = ip < iLen ? in[ip++] & 0xff : 0;
            int i2 = ip < iLen ? in[ip++] & 0xff : 0;
            int o0 = i0 >>> 2;
            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
            int o3 = i2 & 0x3F;
            out[op++] = map1[o0];
            out[op++] = map1[o1];
            // op has advanced past the first two characters, so the third and fourth positions
            // become '=' when they lie past the data length.
            out[op] = op < oDataLen ? map1[o2] : '=';
            op++;
            out[op] = op < oDataLen ? map1[o3] : '=';
            op++;
        }
        return out;
    }

    /**
     * Builds a query from the stored GAME_ID, langID and PROV_ID, a timestamp, the version and a
     * CRC32 over them (sent as "port"). It Base64-encodes the query, appends it to the fixed URL,
     * opens it through a platform request and then destroys the app, so calling this ends the
     * application.
     */
    public static final void toSupport() {
        String URL = "http://updates.example/jad/";
        String sup = new String(new byte[]{77, 111, 110, 116, 101, 122, 117, 109, 97, 50});
        long l_ts = System.currentTimeMillis();
        long l_i = CRC32.calculate(sup + getProperty("GAME_ID") + getProperty("langID") + getProperty("PROV_ID") + l_ts + Gamelet.strVersion);
        sup = encodeString("id=" + getProperty("GAME_ID") +
                "&lng=" + getProperty("langID") +
                "&p=" + getProperty("PROV_ID") +
                "&port=" + l_i +
                "&ts=" + l_ts +
                "&v=" + Gamelet.strVersion);

        Game.nepause = true;
        GameView.platformRequest(URL + sup);
        Gamelet.instance.destroyApp(true);
    }

    public static int[] iDefenceParam = new int[]{199474, 155452, 183318, 99657, 150160};
    final static byte[] Vendor_DEFENCE_PARAM = new byte[]{90, 76, 80};
    final static byte[] MEP_DEFENCE_PARAM = new byte[]{89, 85, 72};
    final static byte[] JarSize_DEFENCE_PARAM = new byte[]{80, 90, 68};
    final static byte[] URL_DEFENCE_PARAM = new byte[]{65, 83, 83};

    /**
     * Looks the named property up as an application property, then as a system property, then by
     * scanning the manifest resource for a "name: value" line. When it is still not found, or any
     * exception occurs, the random delay is negated, stored in hash under the jar-size property
     * name and returned.
     */
    static int mVerifyJarSize(Hashtable hash, String strMIDletProrertyName, int iMIDletProperty) {
        int iRet;
        iRet = Heroes.getRandomDelay();
        String strProp;
        strProp = new String(Heroes.str_b7JarSize);

        String strJarSize, midletProrerty;

        try {

            strJarSize = Gamelet.instance.getAppProperty(strProp);
            midletProrerty = Gamelet.instance.getAppProperty(strMIDletProrertyName);
            if (midletProrerty == null)
                midletProrerty = System.getProperty(strMIDletProrertyName);

            // читаем из jar
            if (midletProrerty == null) {
                InputStream in = GetResource.getResourceAsStream(new String(Heroes.str_baMANIFEST_Path));
                DataInputStream Reader = new DataInputStream(in);

                if (Reader != null) {
                    try {
                        for (; ; ) {
                            String s = readLine(Reader, false);
                            if (s == null) break;

                            int i = s.indexOf(':');
                            if (i > -1) {
                                String k = s.substring(0, i);
                                if (k.equals(strMIDletProrertyName)) {
                                    midletProrerty = s.substring(i + 2, s.length());
                                    break;
                                }
                            }
                        }
                    } catch (EOFException ex) {
                    }
                    Reader.close();
                }
            }

            if (midletProrerty == null) {
                iRet = -iRet;
                hash.put(strProp, iRet + "");
            } else {
                if (midletProrerty == null) {
                    byte[] tBytes = Utils.hexToBytes(midletProrerty, iMIDletProperty, false);
                    int iSize, iEtalon;
                    if (strJarSize == null)
                        iSize = -1;
                    else
                        iSize = Integer.parseInt(strJarSize);

                    String strJarSizeEtalon = new String();
                    iEtalon = (tBytes[0] & 0xff) << 24 |
                            (tBytes[1] & 0xff) << 16 |
                            (tBytes[2] & 0xff) << 8 |
                            (tBytes[3] & 0xff) << 0;
                    if (Math.abs(iSize - iEtalon) < 3) {
                        if (Math.abs((iSize >> 2) - (iEtalon >> 2)) < 2) {
                            /* первая проверка OK */

                            iRet = -Heroes.getRandomDelay();
                            hash.put(strProp, iRet + "");
                        }
                    }

                    /* вторая проверка */
                    strProp = new String(Heroes.str_b9NoUse4);
                    strJarSize = Gamelet.instance.getAppProperty(strProp);
                    if (!strJarSize.equals(strJarSizeEtalon)) {
                        strProp = "";
                        for (int i = strJarSize.length() - 1; i >= 0; i--)
                            strProp = strProp + strJarSize.charAt(i);
                        if (strJarSize.equals(strProp)) {
                            iRet -= iRet - 320987 - (Integer.parseInt(strJarSize) >> 8);
                            hash.put(strProp, iRet + "");
                        }
                    } else
                        hash.put(strProp, strJarSizeEtalon);
                }
            }
        } catch (Exception e) {
            iRet = -iRet;
            hash.put(strProp, iRet + "");
        }
        return iRet;
    }

    /**
     * nNotRotate 1 rejects sizes wider than tall and 2 rejects taller than wide; a rejected size
     * sets both stored sizes to -1, flags the wrong orientation and pauses the game.
     */
    public static void sizeChanged(int width, int height) {
        if (Game.nNotRotate == 1 && width > height || Game.nNotRotate == 2 && width < height) {
            Game.iSizeChangedH = Game.iSizeChangedW = -1;
            Game.bWrongOrient = true;
            Game.setPause();
        } else {
            Game.iSizeChangedW = width;
            Game.iSizeChangedH = height;
            GameView.Width = width;
            GameView.Height = height;

            Game.bWrongOrient = false;
            try {
                // Centres the stage horizontally: a stage 480 wide on a 400-wide screen gives an
                // offset of 40.
                Game.correctStageX = (GameView.stageWidth - GameView.Width) / 2;
                if (GameData.var(1) == 0)
                    Game.correctStageY = (GameView.Height - GameView.stageHeight) / 2;
                else
                    Game.correctStageY = 0;
                Game.stageTouch = 1;
                // Listed stage ids, some only at particular screen sizes, turn stageTouch off;
                // each && pair binds before the surrounding || terms.
                if (GameData.STAGE == 10 && GameView.Height == 360 || GameData.STAGE == 2 || GameData.STAGE == 3 || GameData.STAGE == 4 || GameData.STAGE == 5 && GameView.stageHeight < 320 || GameData.STAGE == 6 && GameView.Width == 400 || GameData.STAGE == 7 || GameData.STAGE == 8 || GameData.STAGE == 9 || GameData.STAGE == 12 || GameData.STAGE == 11 && GameView.Width == 854)
                    Game.stageTouch = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
