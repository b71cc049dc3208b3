/*
 * Shrinks a TextView's text one pixel at a time, starting from the size last set, until a
 * StaticLayout of the text fits a given box. setTextSize records that size as the preferred one.
 * fitText sets its result through the superclass, so the preferred size stays the starting point
 * for the next fit.
 */
package com.pellefen.vstemystery.support;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text from the size last set until it fits the given bounds.
 */
public class LabelView extends TextView {
	private float preferredSize;

	public LabelView(Context context) {
		super(context);
		preferredSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		preferredSize = getTextSize();
	}

	public void fitText(int width, int height) {
		int w = width - getPaddingLeft() - getPaddingRight();
		int h = height - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0)
			return;
		TextPaint paint = new TextPaint(getPaint());
		float size = preferredSize;
		// If no size fits, the loop ends at the first size not above 1; a preferred size of 20
		// ends at 1.
		for (; size > 1; size--) {
			paint.setTextSize(size);
			StaticLayout layout = new StaticLayout(getText(), paint, w, Layout.Alignment.ALIGN_NORMAL,
					getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
			if (layout.getHeight() <= h && (getMaxLines() != 1 || layout.getLineCount() <= 1))
				break;
		}
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	public void refitText() {
		fitText(getWidth(), getHeight());
	}
}
