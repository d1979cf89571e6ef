package com.neopixl.pixlui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies the font named by a widget's "typeface" attribute (a file under assets/fonts/) with its
 * android:textStyle. Each font file is read once and its Typeface kept by file name.
 */
public final class FontFactory {
    /**
     * Shared by every widget in the process, and read or written only inside the synchronized
     * getTypeface, so two threads cannot load and store the same font at once.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    private FontFactory() {
    }

    public static void apply(TextView view, AttributeSet attrs) {
        TypedArray array = view.getContext().obtainStyledAttributes(attrs, R$styleable.Fonts);
        String fontName = array.getString(R$styleable.Fonts_typeface);
        int textStyle = array.getInt(R$styleable.Fonts_android_textStyle, Typeface.NORMAL);
        // Both values are already read, so the array goes back to the pool before the typeface is
        // applied.
        array.recycle();
        // Without the attribute, the widget keeps the font and style the framework gave it.
        if (fontName != null) {
            view.setTypeface(getTypeface(view.getContext(), fontName), textStyle);
        }
    }

    private static synchronized Typeface getTypeface(Context context, String fontName) {
        Typeface typeface = typefaces.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            typefaces.put(fontName, typeface);
        }
        return typeface;
    }
}
