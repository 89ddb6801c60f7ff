/*
 * A TextView that, when inflated from a layout with attributes, loads the AmpleSoft_Bold.otf font
 * from the app's assets and uses it as its typeface.
 */
package com.welsafen.zambia.customer.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class AmpleSoftBoldTextView extends TextView {

	public AmpleSoftBoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "AmpleSoft_Bold.otf");
		setTypeface(tf);
	}

}
