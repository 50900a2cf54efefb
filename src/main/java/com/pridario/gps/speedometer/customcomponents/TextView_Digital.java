/*
 * TextView that draws its text with a bundled digital font. Every constructor applies the font
 * after super, so inflated and code-created views look the same.
 */
package com.pridario.gps.speedometer.customcomponents;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class TextView_Digital extends TextView {
	public TextView_Digital(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setType(context);
	}

	public TextView_Digital(Context context, AttributeSet attrs) {
		super(context, attrs);
		setType(context);
	}

	public TextView_Digital(Context context) {
		super(context);
		setType(context);
	}

	/**
	 * Loads the asset through getContext(), not the context parameter. If the font cannot be
	 * loaded, the error is logged and the default typeface is kept.
	 */
	private void setType(Context context) {
		try {
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
					"font/digital_regular.ttf");
			setTypeface(tf);

		} catch (Exception e) {
			Log.e("Error setting Typeface", "Error setting Typeface to digital_regular.otf");
		}
	}

}
