package com.neopixl.pixlui.components.textview;

import android.content.Context;
import android.util.AttributeSet;

import com.neopixl.pixlui.FontFactory;

/**
 * A framework TextView drawn in the font named by its "typeface" attribute.
 */
public class TextView extends android.widget.TextView {

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after super, so this font replaces the typeface the framework already set from
        // attrs.
        FontFactory.apply(this, attrs);
    }
}
