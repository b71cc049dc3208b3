/*
 * Reports a TextView's measured text width and its font size to a listener.
 */
package com.pellefen.vstemystery.support;

import android.widget.TextView;

public interface TextLayoutListener {

	public void onTextMeasured(TextView view, float textWidth, float fontSize);
	
}
