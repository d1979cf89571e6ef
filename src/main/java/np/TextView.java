/*
 * Subclasses the pixlui TextView under package np, adding no behavior.
 */
package np;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends com.neopixl.pixlui.components.textview.TextView {

	/**
	 * Only the layout-inflation constructor is declared.
	 */
	public TextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
