package com.pellefen.vstemystery.controllers.carousel;

import android.content.Context;
import android.widget.ScrollView;

/**
 * The vertical scroller that FeaturedGrid wraps its table of cards in.
 */
public class FeaturedScroller extends ScrollView {
	public FeaturedScroller(FeaturedGrid grid, Context context) {
		super(context);
	}
}
