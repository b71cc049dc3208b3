/*
 * Drives a semi-transparent slide-out navigation menu made of a handle view and a menu panel, both
 * moved by paired 250 ms slide animations. Tapping the handle calls expand(). When the panel's
 * slide-up ends, expandEndListener marks the panel expanded and calls animateHandle(true), which
 * queues the collapse slides after a 4000 ms delay. When the panel's slide-down ends,
 * collapseEndListener puts the handle back at the bottom edge and clears the expanded state.
 * Touches on the bar are hit-tested against the panel's active items.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.pellefen.vstemystery.R;
import com.pellefen.vstemystery.UiLayout;

public class NavigationBar extends ViewGroup {

	public BackgroundView handle;
	public MenuPanel content;
	
	boolean animating = false;
	
	/**
	 * Field initializers run after super(context), so getResources() is already usable when these
	 * bitmaps are decoded.
	 */
	final Bitmap[] tabBitmaps = new Bitmap[] {
			BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar_tab),
			BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar_left),
			BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar_background),
			BitmapFactory.decodeResource(getResources(), R.drawable.nav_bar_right)
	};
	
	Paint paint;
	
	TranslateAnimation handleSlideUp, handleSlideDown, contentSlideUp, contentSlideDown;
	Animation.AnimationListener expandEndListener, collapseEndListener;
	
	/**
	 * Lays the panel's items out first, then fits their text sizes to that layout.
	 */
	public void resetContent() {
		content.layoutItems();
		content.fitTextSizes();
	}
	
	public void recycleIcons() {
		for(MenuItem item : content.items) {
			item.recycleIcon();
		}
	}
	
	public NavigationBar(Context context) {
		super(context);
		// The bar sets its own bounds to full width and twice the screen height, because onLayout
		// below positions nothing.
		this.layout(0, 0, UiLayout.screenWidth, UiLayout.screenHeight * 2);
		
		paint = new Paint();
		// An alpha of 192 out of 255. This one Paint object is shared by the handle and the panel.
		paint.setAlpha(192);
		
		handle = new BackgroundView(this, context, paint);
		addView(handle);
		handle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				expand();
			}
		});
		
		content = new MenuPanel(this, context, paint);
		addView(content);
		
		initAnimations();
	}
	
	public void addItem(MenuItem item) {
		content.items.add(item);
	}
	
	public void initAnimations() {
		// Every slide moves only vertically, by the view's own height: the up slides end at -1
		// (one height up) and the down slides end at +1. FillAfter holds the end position after a
		// slide finishes.
		contentSlideUp = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
		contentSlideUp.setDuration(250);
		contentSlideUp.setFillEnabled(true);
		contentSlideUp.setFillAfter(true);
		
		contentSlideDown = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		contentSlideDown.setDuration(250);
		contentSlideDown.setFillEnabled(true);
		contentSlideDown.setFillAfter(true);
		// By default the collapse waits 4 seconds, but animateHandle rewrites this offset on every
		// call.
		contentSlideDown.setStartOffset(4000);
		
		handleSlideUp = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
		handleSlideUp.setDuration(250);
		handleSlideUp.setFillEnabled(true);
		handleSlideUp.setStartOffset(4000);
		
		handleSlideDown = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
		handleSlideDown.setDuration(250);
		handleSlideDown.setFillEnabled(true);
		handleSlideDown.setFillAfter(true);
		
		
		expandEndListener = new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				// Expansion has finished: the handle moves to its expanded bounds, the panel is
				// marked open and redrawn, and the delayed collapse is queued straight away.
				handle.layout(UiLayout.leftColumnX, UiLayout.fullHeight, UiLayout.rightColumnX, UiLayout.middleBoundary);
				content.setExpanded(true);
				content.invalidate();
				animateHandle(true);
				animating = false;
			}
		};
		
		collapseEndListener = new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				animating = false;
				// Puts the handle back at its bottom-edge bounds. Once the panel reads as closed,
				// expand() accepts the next tap.
				handle.layout(UiLayout.leftColumnX, UiLayout.bottomEdge, UiLayout.rightColumnX, UiLayout.screenBottom);
				content.setExpanded(false);
			}
			
		};
		
		contentSlideUp.setAnimationListener(expandEndListener);
		contentSlideDown.setAnimationListener(collapseEndListener);
	}
	
	public void expand() {
		// Ignores taps while a slide is running or the menu is open, so the animations cannot be
		// restarted midway.
		if(!animating && !content.expanded) {
			animating = true;
			content.startAnimation(contentSlideUp);
			handle.startAnimation(handleSlideDown);
		}
	}
	
	/**
	 * With delay false, both collapse slides start at once; with delay true, each waits 4000 ms.
	 * The offsets are set before startAnimation so that this run uses them.
	 */
	public void animateHandle(boolean delay) {
		if(!delay) {
			handleSlideUp.setStartOffset(0);
			contentSlideDown.setStartOffset(0);
		}
		else {
			handleSlideUp.setStartOffset(4000);
			contentSlideDown.setStartOffset(4000);
		}
		handle.startAnimation(handleSlideUp);
		content.startAnimation(contentSlideDown);
		// Reattaches collapseEndListener so the panel's slide-down still ends by restoring the
		// collapsed layout.
		contentSlideDown.setAnimationListener(collapseEndListener);
	}
	
	public void showContent() {
		content.layoutItems();
	}
	
	/**
	 * Children are placed only by explicit layout() calls in the animation listeners, so this pass
	 * moves nothing.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Maps the touch into the panel's coordinates. For example, a touch at x 50, with the
		// bar's left at 0 and the panel's left at 20, is tested as x 30.
		int adjustedX = (int)(e.getX() - getLeft() - content.getLeft());
		int adjustedY = (int)(e.getY() - getTop() - content.getTop());
		
		for(MenuItem item : content.items) {
			if(item.active && item.itemBounds.contains(adjustedX, adjustedY)) {
				// Every event over an active item is consumed, but only ACTION_UP fires the item's
				// click listener, which receives the panel as its view.
				if(e.getAction() == MotionEvent.ACTION_UP) {
					item.clickListener.onClick(content);
					return true;
				}
				return true;
			}
		}
		// A touch outside every active item is left unconsumed.
		return false;
	}
}
