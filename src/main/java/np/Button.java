/*
 * Subclasses the pixlui Button under package np, adding no behavior.
 */
package np;

import android.content.Context;
import android.util.AttributeSet;

public class Button extends com.neopixl.pixlui.components.button.Button {

	/**
	 * Only the layout-inflation constructor is declared.
	 */
	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
}
