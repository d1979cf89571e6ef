package com.neopixl.pixlui.components.button;

import android.content.Context;
import android.util.AttributeSet;

import com.neopixl.pixlui.FontFactory;

/**
 * A framework Button drawn in the font named by its "typeface" attribute.
 */
public class Button extends android.widget.Button {

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after super, so this font replaces the typeface the framework already set from
        // attrs.
        FontFactory.apply(this, attrs);
    }
}
