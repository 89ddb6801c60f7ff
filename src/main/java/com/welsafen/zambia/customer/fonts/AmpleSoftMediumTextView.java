/*
 * A TextView that, when inflated from a layout with attributes, loads the AmpleSoft_Medium.otf
 * font from the app's assets and uses it as its typeface.
 */
package com.welsafen.zambia.customer.fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class AmpleSoftMediumTextView extends TextView {

	public AmpleSoftMediumTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Typeface tf = Typeface.createFromAsset(context.getAssets(), "AmpleSoft_Medium.otf");
		setTypeface(tf);
	}

}
