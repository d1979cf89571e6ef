/*
 * Lists the four attribute ids of the Fonts styleable; the index constants below are positions in
 * that array.
 */
package com.neopixl.pixlui;

public final class R$styleable {
    public static final int[] Fonts = new int[]{
        16842903,
        2130968576,
        2130968577,
        2130969268
    };

    // indices into Fonts
    public static final int Fonts_android_textStyle = 0;
    public static final int c = 1;
    public static final int d = 2;
    public static final int Fonts_typeface = 3;

}
