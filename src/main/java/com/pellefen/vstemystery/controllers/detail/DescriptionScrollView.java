/*
 * Scroll view for the description that draws a stronger top fading edge and has that fade blend
 * toward solid black.
 */
package com.pellefen.vstemystery.controllers.detail;

import android.content.Context;
import android.graphics.Color;
import android.widget.ScrollView;

class DescriptionScrollView extends ScrollView {

	public DescriptionScrollView(Context context) {
		super(context);
	}

    @Override
    protected float getTopFadingEdgeStrength() {
        return 0.75f;
    }
    @Override
	public int getSolidColor() {
		return Color.BLACK;
	}
}
