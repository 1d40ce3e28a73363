/*
 * Holds app-wide state in public static fields, so screens can share selected bitmaps, positions,
 * fonts, colours and touch values without passing them through intents.
 */
package com.renmevan.tajmahalphotoeditor;

import android.graphics.Bitmap;

public class RB_Utils {

    public static int position;
    public static int creation_pos;
    public static String selectFont = "ParryHotter.ttf";
    public static String selectFont1 = "ParryHotter.ttf";
    /**
     * RB_StickerSelectActivity sets this to the tapped sticker before it finishes.
     */
    public static Bitmap selected_sticker;
    public static Bitmap SelectedBitmap;
    public static Bitmap bmp;
    public static Bitmap final_bitmap;
    public static Bitmap crop_bitmap;
    public static int select_stickerId;
    public static int pos;
    public static int currentColor ;
    public static float last_x;
    public static float last_y;
    public static float scale_x;
    public static float scale_y;
    public static boolean check;
    public static int w;
    public static int h;

}
