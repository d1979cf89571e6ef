/*
 * Subclasses the pixlui EditText under package np, adding no behavior.
 */
package np;

import android.content.Context;
import android.util.AttributeSet;

public class EditText extends com.neopixl.pixlui.components.edittext.EditText {

	/**
	 * Only the layout-inflation constructor is declared.
	 */
	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
