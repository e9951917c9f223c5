/*
 * Compile-time switches for the MIDP-on-Android layer: screen clearing and display, pointer input,
 * frame-rate output, how images and textures are created, and font size. Every member is a public
 * static final constant, so the values are fixed when the code is built. Changing a value here
 * changes behavior everywhere it is read.
 */
package javax.microedition.midlet;

import android.graphics.Bitmap;
import android.graphics.Color;

public final class MidletAppConfig {
	
	// screen settings
	public static final boolean CLEAR_SCREEN                        = false;
	/**
	 * Paired with CLEAR_SCREEN above, which is currently off.
	 */
	public static final int     CLEAR_SCREEN_COLOR                  = Color.RED;
	public static final boolean FULL_SCREEN                         = true;
	public static final boolean KEEP_SCREEN_ON                      = true;
	public static final boolean ENABLE_BITMAP_BACK_BUFFER           = false;
	public static final boolean ENABLE_OPENGL                       = false;

	// input
	public static final boolean IGNORE_POINTER_DRAGGED              = false;

	// frame rate
	public static final boolean PRINT_FPS                           = false;
	public static final boolean SHOW_FPS                            = false;
	
	// image settings
	public static final boolean CREATE_IMAGE_ALPHA_1                = true;
	public static final boolean CREATE_IMAGE_ALPHA_2                = true;
	public static final boolean CREATE_IMAGE_ALPHA_3                = true;
	public static final boolean CREATE_IMAGE_ALPHA_4                = true;
	public static final boolean CREATE_IMAGE_ALPHA_5                = false;
	public static final boolean CREATE_IMAGE_ALPHA_6                = true;
	public static final boolean KEEP_IMAGE_BITMAPS                  = true;
	public static final boolean PRECREATE_TEXTURES                  = false;
	/**
	 * Both filename lists are empty, so neither one names any image.
	 */
	public static final String[] NO_ALPHA_BITMAP_FILENAMES          = new String[0];
	public static final String[] ALPHA_BITMAP_FILENAMES             = new String[0];
	/**
	 * RGB_565 uses 16 bits per pixel and has no alpha channel.
	 */
	public static final Bitmap.Config  BACK_BUFFER_IMAGE_CONFIG     = Bitmap.Config.RGB_565;
	/**
	 * ARGB_4444 also uses 16 bits per pixel but keeps a 4-bit alpha channel, so textures can hold
	 * transparency that the back buffer's format cannot.
	 */
	public static final Bitmap.Config  TEXTURES_IMAGE_CONFIG        = Bitmap.Config.ARGB_4444;

	// font settings
	public static final int 	DEFAULT_FONT_SIZE_ADD	                = 2;

}
