/*
 * Holds fixed settings for the Android build: resource folder prefixes for screen sizes, bitmap
 * formats, full-screen and keep-screen-on switches, frame-rate display, input-thread sleep times
 * and which images get an alpha channel. Every member is a public static final constant, so values
 * are fixed at compile time and changing one means rebuilding.
 */
package com.dorredex.montezuma2.idreamsky;

import android.graphics.Bitmap;

public final class MidletAppConfig
        implements AndroidDefenceFlag {
   public static final int ACTION_MOVE_IGNORE_ZONE = 0;

   public static final String[] SCREEN_SIZE_RES_PREFS = { "s6/", "s10/", "s11/", "s14/", "s12/", "s16/" };
   public static final int[] SCREEN_SIZE_ORIENTATIONS = {};

   public static final boolean KEEP_IMAGE_BITMAPS = true;

   public static final boolean CLEAR_SCREEN = false;
   public static final int CLEAR_SCREEN_COLOR = 0xFFFF0000;

   public static final boolean FULL_SCREEN = true;
   public static final boolean KEEP_SCREEN_ON = true;

   public static final boolean PRINT_FPS = false;
   public static final boolean SHOW_FPS = false;

   public static final long ON_TOUCH_ACTION_UI_THREAD_SLEEP = 10;
   public static final long ON_TOUCH_ACTION_MOVE_UI_THREAD_SLEEP = 10;
   public static final long ON_KEY_ACTION_UI_THREAD_SLEEP = 20;
   public static final long ON_KEY_ACTION_UPDOWN_UI_THREAD_SLEEP = 10;

   public static final boolean PRECREATE_TEXTURES = false;
   public static final boolean ENABLE_OPENGL = false;
   public static final boolean ENABLE_BITMAP_BACK_BUFFER = false;

   public static final String[] NO_ALPHA_BITMAP_FILENAMES = { "/splash.png" };

   public static final String[] ALPHA_BITMAP_FILENAMES = {};

   public static final boolean CREATE_IMAGE_ALPHA_1 = true;
   public static final boolean CREATE_IMAGE_ALPHA_2 = true;
   public static final boolean CREATE_IMAGE_ALPHA_3 = true;
   public static final boolean CREATE_IMAGE_ALPHA_4 = true;
   public static final boolean CREATE_IMAGE_ALPHA_5 = false;
   public static final boolean CREATE_IMAGE_ALPHA_6 = true;

   /**
    * RGB_565 packs 16 bits per pixel with no alpha, while ARGB_4444 also uses 16 bits but keeps 4
    * bits of alpha for textures.
    */
   public static final Bitmap.Config BACK_BUFFER_IMAGE_CONFIG = Bitmap.Config.RGB_565;
   public static final Bitmap.Config TEXTURES_IMAGE_CONFIG = Bitmap.Config.ARGB_4444;

   public static final int DEFAULT_FONT_SIZE_ADD = 6;

   public static final boolean IGNORE_POINTER_DRAGGED = false;
}
