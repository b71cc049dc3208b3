/*
 * Second half of a flip to the logo: shows the logo, notifies the listener, then turns the layout
 * from -90 to 0 degrees over half the flip duration.
 */
package com.pellefen.vstemystery.controllers.tabs;

import android.view.animation.DecelerateInterpolator;

import com.pellefen.vstemystery.support.Rotate3dAnimation;

/* package */class ShowLogo implements Runnable
{
	final FlipLayout layout;

	ShowLogo(FlipLayout layout)
	{
		this.layout = layout;
	}

	public void run()
	{
		layout.showLogo();
		
		// Same arguments as ShowBack except the final flag, false here.
		Rotate3dAnimation rotation = new Rotate3dAnimation(-90f, 0f, layout.getWidth() / 2, layout.getHeight() / 2, 0.0f, false);

		rotation.setDuration(layout.flipDuration / 2);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());
		
		layout.startAnimation(rotation);
	}
}
