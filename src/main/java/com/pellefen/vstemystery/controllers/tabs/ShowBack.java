/*
 * Second half of a flip to the back image: shows it, notifies the listener, then turns the layout
 * from -90 to 0 degrees over half the flip duration.
 */
package com.pellefen.vstemystery.controllers.tabs;

import android.view.animation.DecelerateInterpolator;

import com.pellefen.vstemystery.support.Rotate3dAnimation;

/* package */class ShowBack implements Runnable
{
	final FlipLayout layout;

	ShowBack(FlipLayout layout)
	{
		this.layout = layout;
	}

	public void run()
	{
		layout.showBack();
		
		// Same arguments as ShowLogo except the final flag, true here.
		Rotate3dAnimation rotation = new Rotate3dAnimation(-90f, 0f, layout.getWidth() / 2, layout.getHeight() / 2, 0.0f, true);

		rotation.setDuration(layout.flipDuration / 2);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());
		
		layout.startAnimation(rotation);
	}
}
