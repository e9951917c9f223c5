/*
 * Wraps an Android Paint so callers can ask for fonts by face, style and size bit flags and then
 * measure text with it. getFont checks the flags and ORs them into a cache key. It builds a Font
 * only on the first request for a combination, so later requests for that combination share one
 * instance and its Paint. The constructor turns the flags into a Typeface, an underline setting
 * and a pixel size. A static helper turns UTF byte arrays into Strings through
 * DataInputStream.readUTF.
 */
package com.dorredex.montezuma2.idreamsky;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class Font {
    /**
     * Face, size and style flags use separate bits (style 1, 2 and 4, size 8 and 16, face 32 and
     * 64), so OR-ing one of each gives a distinct value; for example monospace, bold and large
     * give 32 | 1 | 16 = 49.
     */
    public static final int FACE_SYSTEM      = 0x00000000;
    public static final int FACE_MONOSPACE   = 0x00000020;
    public static final int FACE_PROPORTIONAL= 0x00000040;
    public static final int FONT_INPUT_TEXT  = 0x00000001;
    public static final int FONT_STATIC_TEXT = 0x00000000;
    public static final int SIZE_LARGE       = 0x00000010;
    public static final int SIZE_MEDIUM      = 0x00000000;
    public static final int SIZE_SMALL       = 0x00000008;

    public static final int STYLE_BOLD       = 0x00000001;
    public static final int STYLE_ITALIC     = 0x00000002;
    public static final int STYLE_PLAIN      = 0x00000000;
    public static final int STYLE_UNDERLINED = 0x00000004;

    /**
     * Holds every built Font for reuse. The key is the String form of face | style | size, or
     * DEFAULT_FONT_KEY when that OR is zero.
     */
    private static final Hashtable htFonts = new Hashtable( );
    /**
     * Pixel sizes are computed once at class load from a fresh Paint's default text size plus 6,
     * truncated. Small and large sit 2 pixels either side, so a default of 12 gives 16, 18 and 20.
     */
    private static final int FONT_SIZE_MEDIUM = (int) ( new Paint( Paint.ANTI_ALIAS_FLAG ).getTextSize( ) + 6 );
    private static final int FONT_SIZE_SMALL = FONT_SIZE_MEDIUM - 2;
    private static final int FONT_SIZE_LARGE = FONT_SIZE_MEDIUM + 2;
    private static String key = null;
    private static String DEFAULT_FONT_KEY = "0";

    protected Paint paint = new Paint( Paint.ANTI_ALIAS_FLAG );
    private int iFace  = FACE_SYSTEM;
    private int iStyle = STYLE_PLAIN;
    private int iSize  = SIZE_MEDIUM;

    private Font( int face, int style, int size ) {
        iFace  = face;
        iStyle = style;
        iSize  = size;
        // Only FACE_MONOSPACE changes the family; FACE_SYSTEM and FACE_PROPORTIONAL both get
        // Typeface.DEFAULT.
        Typeface tfFontFamily = ( face == FACE_MONOSPACE ) ? Typeface.MONOSPACE : Typeface.DEFAULT;
        int iFontStyle = Typeface.NORMAL;
        if ( ( style & STYLE_BOLD ) != 0 && ( style & STYLE_ITALIC ) != 0 ) {
            iFontStyle = Typeface.BOLD_ITALIC;
        } else if ( ( style & STYLE_BOLD ) != 0 ) {
            iFontStyle = Typeface.BOLD;
        } else if ( ( style & STYLE_ITALIC ) != 0 ) {
            iFontStyle = Typeface.ITALIC;
        }
        paint.setTypeface( Typeface.create( tfFontFamily, iFontStyle ) );
        if ( ( style & STYLE_UNDERLINED ) != 0 ) {
            paint.setUnderlineText( true );
        }
        // Any size other than SIZE_SMALL or SIZE_LARGE, SIZE_MEDIUM included, gets the medium
        // pixel size.
        int fontsize = FONT_SIZE_MEDIUM;
        if ( size == SIZE_SMALL ) {
            fontsize = FONT_SIZE_SMALL;
        } else if ( size == SIZE_LARGE ) {
            fontsize = FONT_SIZE_LARGE;
        }
        paint.setTextSize( fontsize );
        paint.setStyle( Paint.Style.FILL );
    }

    // размер шрифта зависит от префикса ресурсов
    public static Font getFont( int fontSpecifier ) {
        // Both accepted specifiers return the same plain system font. A prefix starting with "s6"
        // gives SIZE_SMALL, one starting with "s10" gives SIZE_MEDIUM, and any other prefix gives
        // SIZE_LARGE.
        if ( fontSpecifier != FONT_STATIC_TEXT && fontSpecifier != FONT_INPUT_TEXT ) {
            throw new IllegalArgumentException( );
        }
        int size = SIZE_LARGE;
        final String down = AppCtrl.strGetResourceAsStreamPrefix;
        if( down.startsWith( "s6" )) {
            size = SIZE_SMALL;
        } else if( down.startsWith( "s10" )) {
            size = SIZE_MEDIUM;
        }
        return getFont(  FACE_SYSTEM, STYLE_PLAIN, size );
    }

    public static Font getDefaultFont( ) {
        return getFont( FONT_STATIC_TEXT );
    }

    public static Font getFont( int face, int style, int size ) {
        // Style may be any mix of the three style bits, hence the range 0 to 7; face and size must
        // each be exactly one of their constants.
        if ( ( face != FACE_SYSTEM && face != FACE_MONOSPACE && face != FACE_PROPORTIONAL ) || ( style < 0 || style > 7 ) || ( size != SIZE_SMALL && size != SIZE_MEDIUM && size != SIZE_LARGE ) ) {
            throw new IllegalArgumentException( );
        }
        Font font;
        int k = face | style | size;
        key = k == 0 ? DEFAULT_FONT_KEY : String.valueOf( k );
        if ( ( font = ( Font ) htFonts.get( key ) ) == null ) {
            htFonts.put( key, font = new Font( face, style, size ) );
        }
        return font;
    }

    public int getStyle( ) {
        return iStyle;
    }

    public int getSize( ) {
        return iSize;
    }

    public int getFace( ) {
        return iFace;
    }

    public boolean isPlain( ) {
        return ( iStyle == STYLE_PLAIN );
    }

    public boolean isBold( ) {
        return ( ( iStyle & STYLE_BOLD ) != 0 );
    }

    public boolean isItalic( ) {
        return ( ( iStyle & STYLE_ITALIC ) != 0 );
    }

    public boolean isUnderlined( ) {
        return ( ( iStyle & STYLE_UNDERLINED ) != 0 );
    }

    /**
     * Height is the Paint text size truncated to an int, not a measured ascent plus descent.
     */
    public int getHeight( ) {
        return ( int ) paint.getTextSize( );
    }

    /**
     * Paint.ascent is negative above the baseline, so negating it gives the baseline's distance
     * below the top of the text.
     */
    public int getBaselinePosition( ) {
        return -( int ) paint.ascent( );
    }

    public int charWidth( char ch ) {
        return stringWidth( new String( new char[]{ ch } ) );
    }

    /**
     * This and substringWidth copy the requested range into a new String before measuring, so an
     * out-of-range offset or length throws IndexOutOfBoundsException.
     */
    public int charsWidth( char[] ch, int offset, int length ) {
        return stringWidth( new String( ch, offset, length ) );
    }

    public int stringWidth( String str ) {
        return ( int ) paint.measureText( str );
    }

    public int substringWidth( String str, int offset, int len ) {
        return stringWidth( str.substring( offset, offset + len ) );
    }


    /**
     * readUTF expects a two-byte big-endian length before the modified UTF-8 bytes, so pass
     * pre_size true only when src already starts with that length. A null src gives an empty
     * string, while a failed read leaves s null and returns null.
     */
    public static final String UTFBytes2String( byte[] src, boolean pre_size ){
        if ( src == null ) {
            return "";
        }
        if ( !pre_size ) {
            int size = src.length;
            // Prepends the length, high byte first, so a 5-byte array becomes 0x00 0x05 followed
            // by the five bytes.
            byte [] tmpBytes = new byte[src.length + 2];
            tmpBytes[0] = ( byte ) ( ( size >> 8 ) & 0xff );
            tmpBytes[1] = ( byte ) ( size & 0xff );
            System.arraycopy( src, 0, tmpBytes, 2, src.length );
            src = tmpBytes;
        }
        String s = null;
        try {
            s = new DataInputStream( new ByteArrayInputStream( src ) ).readUTF( );
        } catch ( IOException e ) {

        }
        return s;
    }

}
