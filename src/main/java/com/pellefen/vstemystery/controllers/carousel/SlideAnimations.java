package com.pellefen.vstemystery.controllers.carousel;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Each factory returns a new 500 ms decelerating horizontal slide, measured in multiples of the
 * view's own width.
 */
public class SlideAnimations {
	/**
	 * Returns An Animation object that makes a view slide left in
	 */
	public static TranslateAnimation slideInFromLeft() {
		TranslateAnimation animate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animate.setDuration(500);
		animate.setInterpolator(new DecelerateInterpolator());

		return animate;
	}

	/**
	 * Returns An Animation object that makes a view slide right out
	 */
	public static TranslateAnimation slideOutToRight() {
		// fillAfter is not set, so an out-slide view jumps back to its place when the animation
		// ends unless the caller hides it.
		TranslateAnimation animate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animate.setDuration(500);
		animate.setInterpolator(new DecelerateInterpolator());

		return animate;
	}

	/**
	 * Returns An Animation object that makes a view slide right in
	 */
	public static TranslateAnimation slideInFromRight() {
		TranslateAnimation animate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animate.setDuration(500);
		animate.setInterpolator(new DecelerateInterpolator());

		return animate;
	}

	/**
	 * Returns An Animation object that makes a view slide left out
	 */
	public static TranslateAnimation slideOutToLeft() {
		TranslateAnimation animate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animate.setDuration(500);
		animate.setInterpolator(new DecelerateInterpolator());

		return animate;
	}

	/**
	 * Returns An Animation object whose start and end offsets are all zero
	 */
	public static TranslateAnimation slideInFromBottom() {
		TranslateAnimation animate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.ABSOLUTE, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		animate.setDuration(500);
		animate.setInterpolator(new DecelerateInterpolator());

		return animate;
	}
}
