/*
 * Shows a logo image while a stack of Dismissible entries is empty, and a back image while it
 * holds any entry. Pushing the first entry flips to the back image, and popping the last entry or
 * resetting flips to the logo. Each flip runs in two halves. The first half-turn runs here, from 0
 * to 90 degrees. When it ends, a posted ShowBack or ShowLogo runnable swaps which image is
 * visible, calls the listener and runs the second half.
 */
package com.pellefen.vstemystery.controllers.tabs;

import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pellefen.vstemystery.R;
import com.pellefen.vstemystery.controllers.detail.FrontendView;
import com.pellefen.vstemystery.support.Rotate3dAnimation;

import java.util.Stack;

public class FlipLayout extends FrameLayout
{
	/**
	 * Top is the newest entry; the stack size decides which image shows.
	 */
	Stack<Dismissible> history = new Stack<Dismissible>();

	ImageView logo;
	ImageView back;

	/**
	 * Total flip time in milliseconds; each half-turn uses half of it, 250.
	 */
	int flipDuration = 500;
	
	boolean busy = false;

	HELayoutListener flipListener;

	/**
	 * Fires when the images swap, at the midpoint of the flip, before the second half animates.
	 */
	public interface HELayoutListener
	{
		void onFlipComplete();
	}

	public void setFlipListener(HELayoutListener listener)
	{
		flipListener = listener;
	}

	public FlipLayout(Context context)
	{
		super(context);

		logo = new ImageView(context);
		logo.setBackgroundResource(R.drawable.title_logo);
		logo.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		logo.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				FrontendView.getInstance().showMenu();
			}
		});

		back = new ImageView(context);
		back.setBackgroundResource(R.drawable.title_back);
		back.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Starts hidden to match the empty history.
		back.setVisibility(View.GONE);
		back.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				if(!busy)
					pop();
			}
		});

		addView(logo);
		addView(back);
	}

	public void reset()
	{
		clearStack();
	}

	private void clearStack()
	{
		// A reset on an empty stack does nothing and starts no flip; clearing does not call
		// dismiss on the removed entries.
		if(history.size() > 0)
		{
			history.clear();
			flipToLogo();
		}
	}

	public void push(Dismissible entry)
	{
		history.push(entry);

		// Only the transition from 0 to 1 entries flips; later pushes just stack.
		if(history.size() == 1)
			flipToBack();
	}

	public boolean pop()
	{
		if(!history.empty())
		{
			// The entry is dismissed before the size check, so dismiss runs even when a flip
			// follows. An empty stack returns false with no flip.
			history.pop().dismiss();

			if(history.size() == 0)
				flipToLogo();
			return true;
		}
		return false;
	}

	private void flipToBack()
	{
		Rotate3dAnimation rotation = new Rotate3dAnimation(0f, 90f, getWidth() / 2, getHeight() / 2, 0.0f, false);
		
		rotation.setDuration(flipDuration / 2);
		// fillAfter holds the view at 90 degrees until the posted runnable starts the second half.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation)
			{
			}
			public void onAnimationRepeat(Animation animation)
			{
			}
			public void onAnimationEnd(Animation arg0)
			{
				// Queues the swap on the view's message queue, so it runs after this callback
				// returns rather than inside it.
				FlipLayout.this.post(new ShowBack(FlipLayout.this));
			}
		});
		this.startAnimation(rotation);
	}

	private void flipToLogo()
	{
		// Identical to flipToBack except for the runnable posted at the end.
		Rotate3dAnimation rotation = new Rotate3dAnimation(0f, 90f, getWidth() / 2, getHeight() / 2, 0.0f, false);
		
		rotation.setDuration(flipDuration / 2);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationStart(Animation animation)
			{
			}
			public void onAnimationRepeat(Animation animation)
			{
			}
			public void onAnimationEnd(Animation arg0)
			{
				FlipLayout.this.post(new ShowLogo(FlipLayout.this));
			}
		});
		this.startAnimation(rotation);
	}

	
	/* package */final void showLogo()
	{
		logo.setVisibility(View.VISIBLE);
		back.setVisibility(View.GONE);
		if(flipListener != null)
			flipListener.onFlipComplete();
	}

	/* package */final void showBack()
	{
		logo.setVisibility(View.GONE);
		back.setVisibility(View.VISIBLE);
		if(flipListener != null)
			flipListener.onFlipComplete();
	}
}
