package com.pellefen.vstemystery.controllers.tabs;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.R;
import com.pellefen.vstemystery.UiLayout;
import com.pellefen.vstemystery.model.GroupManager;
import com.pellefen.vstemystery.model.UserAccount;
import com.pellefen.vstemystery.support.AppUtils;

import java.util.ArrayList;

public class TabBar extends ViewGroup
{
	/**
	 * Static: each new TabBar replaces both lists.
	 */
	public static ArrayList<Tab> tabs;
	public static ArrayList<ImageView> dividers;

	private static final int dividerWidth = AppUtils.dpToPx(1);
	/**
	 * Right edge for the next tab to place. onLayout resets it to screenWidth after every pass.
	 */
	private static int cursor = UiLayout.screenWidth;

	public TabBar(Context context)
	{
		super(context);

		tabs = new ArrayList<Tab>();
		dividers = new ArrayList<ImageView>();

		// Dividers always holds one more entry than tabs, so dividers.get(i) in onLayout stays
		// in range.
		addDivider();

		setBackgroundResource(R.drawable.tab_view_background);
	}
	
	public void releaseAll()
	{
		for(Tab tab:tabs)
			tab.release();
	}

	public void addTab(Tab tab)
	{
		tabs.add(tab);
		addView(tab);
		addDivider();
	}

	public void refreshTab(int id)
	{
		Tab old = findTab(id);
		
		// findTab falls back to the first tab, so an unknown id relabels that tab.
		old.label = getLoginLabel();
		old.remeasure();
		
		// Runs layout directly so the new width shifts the neighbouring tabs.
		this.layout(0, 0, UiLayout.screenWidth, UiLayout.screenWidth);
	}
	
	public String getLoginLabel()
	{
		return (!UserAccount.getInstance().isLoggedIn() && !GroupManager.getInstance().isInGroup())? "Log In":"My Realities";
	}

	public Tab findTab(int id)
	{
		Tab tab = null;
		
		for(Tab other:tabs)
			if(other.tabId == id)
			{
				tab = other;
				break;
			}

		// In a major edge case, the tab that is looked for will not exist.
		// Instead of throwing an exception, let's return the
		// first available tab.
		if(tab == null)
		{
			if(!tabs.isEmpty())
				tab = tabs.get(0);
		}

		return tab;
	}

	private void addDivider()
	{
		ImageView imageView = new ImageView(FreshAiR.getCurrent());
		imageView.setBackgroundResource(R.drawable.divider_line);
		imageView.setAlpha(127);

		dividers.add(imageView);
		addView(imageView);

	}

	public void setCorrectTabHighlight(int tabId)
	{
		for(Tab tab:tabs)
		{
			if(tab.tabId == tabId)
				tab.select();
			else
				tab.deselect();
		}
	}

	@Override protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		for(int i = tabs.size() - 1; i >= 0; i--)
		{
			Tab tab = tabs.get(i);
			// Tabs are placed right to left, with the last tab rightmost. For example, with
			// screenWidth 480 and a 100 px tab, the tab spans 380–480, its divider spans 379–380,
			// and cursor ends at 379.
			int newLeft = (int)(cursor - tab.bounds.width());

			tab.layout(newLeft, 0, cursor, UiLayout.rowHeight);
			cursor = newLeft;

			// Following the cursor convention, we layout divider to the left
			// every iteration.
			newLeft = cursor - dividerWidth;
			dividers.get(i).layout(newLeft, 0, cursor, UiLayout.screenHeight);
			cursor = newLeft;
		}

		cursor = UiLayout.screenWidth;
	}

}
