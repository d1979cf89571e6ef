package com.neopixl.pixlui.components.edittext;

import android.content.Context;
import android.util.AttributeSet;

import com.neopixl.pixlui.FontFactory;

/**
 * A framework EditText drawn in the font named by its "typeface" attribute.
 */
public class EditText extends android.widget.EditText {

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after super, so this font replaces the typeface the framework already set from
        // attrs.
        FontFactory.apply(this, attrs);
    }
}
