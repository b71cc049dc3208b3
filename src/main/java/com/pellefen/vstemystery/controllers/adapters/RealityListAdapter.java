/*
 * Supplies reality rows for a list view and provides the cell-building helpers that the account,
 * group and recent adapters also call. setupHolder lays out an icon, bold title and chevron in a
 * RelativeLayout, and the three show*Row methods switch a cell between normal, special and message
 * looks, each setting the same set of properties, so switching a recycled cell between them leaves
 * nothing from the previous look. A copy of the initial list is kept for RealityFilter, and a
 * handler polls the game list controller until loading ends, then refreshes the view.
 */
package com.pellefen.vstemystery.controllers.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.R;
import com.pellefen.vstemystery.controllers.GameListController;
import com.pellefen.vstemystery.controllers.carousel.RealitiesMenuView;
import com.pellefen.vstemystery.model.Reality;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.AsyncImageView;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RealityListAdapter extends ArrayAdapter<Reality> {
    /**
     * Ten density-independent pixels, converted to pixels when the class loads.
     */
    public static final int spacing = AppUtils.dpToPx(10);
	
	private Filter	filter;
	RealityListAdapter adapterRef;
	/**
	 * Filled once in the constructor with the initial entries; RealityFilter searches this copy
	 * because filtering clears and refills the adapter's own list.
	 */
	ArrayList<Reality> items = new ArrayList<Reality>();
	Handler handler;
	
	public void startPolling() {
		handler = new Handler();
		handler.postDelayed(pollTask, 2000);
	} // startPolling()
	
	public RealityListAdapter(Context context, int textViewResourceId, ArrayList<Reality> list) {
		super(context, textViewResourceId, list);
		
		// Keep a copy of the full list for filtering
		for (Reality item : list) {
			items.add(item);
		} // end for
		
		adapterRef = this;
		if (!GameListController.getInstance().isLoaded()) {
			startPolling();
		} // end if
	} // RealityListAdapter()
	
	Runnable pollTask = new Runnable() {
		public void run() {
			// Clears any queued copy before either branch, so a rescheduled check never stacks on
			// an earlier one.
			handler.removeCallbacks(pollTask);
			
			// Polls every 100 ms while loading; a finished or failed load ends polling with a
			// single refresh.
			if (!GameListController.getInstance().isLoaded() && GameListController.getInstance().isLoading()) {
				handler.postDelayed(pollTask, 100);
			} else {
				// async data has returned, update adapter
				adapterRef.notifyDataSetChanged();
			} // end else
		} // run()
	}; // pollTask
	
	@Override
	public Filter getFilter() {
		// Created on first request and then reused, so the filter always refers to this adapter
		// and its full items copy.
		if (filter == null) {
			filter = new RealityFilter(this);
		} // end if
		return filter;
	} // getFilter()
	
	@Override
	public int getCount() {
        // An empty list is reported as one row so getView has a position at which to show status
        // text.
        if (super.getCount() == 0)
            return 1;
        else
            return super.getCount();
    }
	
	public static void setupHolder(ViewHolder holder) {
		// The fixed id lets the title's RIGHT_OF rule refer to the icon; it must be set before
		// getId is read below.
		holder.icon.setId(1);
		holder.icon.setMinimumWidth(AppUtils.dpToPx(110));
		holder.icon.setMinimumHeight(AppUtils.dpToPx(50));
		// The icon is 110 dp wide and as tall as the cell, pinned to the left edge.
		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(110), ViewGroup.LayoutParams.FILL_PARENT);
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		holder.icon.setLayoutParams(iconParams);
		holder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

		holder.titleText.setTextColor(Color.BLACK);
		holder.titleText.setTypeface(Typeface.DEFAULT_BOLD);
	    holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		// The title fills the space to the right of the icon and is centred vertically.
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        titleParams.addRule(RelativeLayout.RIGHT_OF, holder.icon.getId());
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		holder.titleText.setLayoutParams(titleParams);

		holder.chevron.setImageResource(R.drawable.chevron);
		// Right padding keeps the chevron 15 dp from the cell's right edge.
		holder.chevron.setPadding(0, 0, AppUtils.dpToPx(15), 0);
		RelativeLayout.LayoutParams chevronParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
        chevronParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		chevronParams.addRule(RelativeLayout.CENTER_VERTICAL);
		holder.chevron.setLayoutParams(chevronParams);
	} // setupHolder()
	
	/**
	 * Padding is 5 dp top and bottom; the background is the same one that showNormalRow restores.
	 */
	public static void applyCellStyle(RelativeLayout cellLayout) {
		cellLayout.setPadding(0, AppUtils.dpToPx(5), 0, AppUtils.dpToPx(5));
		cellLayout.setBackgroundResource(R.drawable.cell_background);
	} // applyCellStyle()

	public static void showNormalRow(ViewHolder holder, RelativeLayout cellLayout) {
		holder.titleText.setTextColor(Color.BLACK);
		// A zero shadow radius removes any shadow that a special or message row left on a reused
		// cell.
		holder.titleText.setShadowLayer(0, 0, 0, Color.BLACK);
		holder.icon.setVisibility(View.VISIBLE);
		holder.chevron.setVisibility(View.VISIBLE);
		cellLayout.setBackgroundResource(R.drawable.cell_background);
	} // showNormalRow()
	
	public static void showSpecialRow(ViewHolder holder, RelativeLayout cellLayout) {
		holder.titleText.setTextColor(Color.BLACK);
		holder.titleText.setShadowLayer(RealitiesMenuView.ZERO_DP, 0, 0, Color.BLACK);
		// INVISIBLE rather than GONE keeps the icon's space in the layout, so the title keeps its
		// place beside it.
		holder.icon.setVisibility(View.INVISIBLE);
		holder.chevron.setVisibility(View.VISIBLE);
		cellLayout.setBackgroundResource(R.drawable.cell_background_special);
	} // showSpecialRow()
	
	public static void showMessageRow(ViewHolder holder, RelativeLayout cellLayout, String message) {
		holder.titleText.setTextColor(Color.GRAY);
		holder.titleText.setShadowLayer(RealitiesMenuView.CONTENT_OFFSET, 0, 0, Color.BLACK);
		holder.icon.setVisibility(View.INVISIBLE);
		holder.chevron.setVisibility(View.INVISIBLE);
		holder.titleText.setText(message);
		cellLayout.setBackgroundResource(R.drawable.cell_background);
	} // showMessageRow()
	
	// Custom row view
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Lock lock = new ReentrantLock();
    	lock.lock();
		
		ViewHolder holder;
		RelativeLayout cellLayout = (RelativeLayout) convertView;
		FreshAiR freshAiR = FreshAiR.getCurrent();
		
		if (cellLayout == null) {
			holder = new ViewHolder();
			cellLayout = new RelativeLayout(freshAiR);
			
			RealityListAdapter.applyCellStyle(cellLayout);
			
			holder.icon = new AsyncImageView(freshAiR, true);
			holder.titleText = new TextView(freshAiR);
			holder.chevron = new ImageView(freshAiR);
			holder.position = position;
			cellLayout.setTag(holder);
			
			RealityListAdapter.setupHolder(holder);
			
			cellLayout.addView(holder.icon);
			cellLayout.addView(holder.titleText);
			cellLayout.addView(holder.chevron);
		} else {
    		holder = (ViewHolder) cellLayout.getTag();
    	} // end else
		
	    // Bind the data with the holder
		Reality current = null;
		// Items are read only once loading has finished and the list is non-empty; otherwise the
		// single placeholder row from getCount shows status text.
		if (GameListController.getInstance().isLoaded() && hasItems()) {
			current = getItem(position);
		} // end if
	    if (current != null) {
	    	RealityListAdapter.showNormalRow(holder, cellLayout);
	    	holder.icon.setImageUri(current.getThumbnailUri());
			holder.titleText.setText(current.title);
        } else {
	    	if (GameListController.getInstance().isLoading()) {
		    	// The loading message uses the normal row look, while the empty and failure cases
		    	// use the grey message row.
		    	RealityListAdapter.showNormalRow(holder, cellLayout);
	    		holder.titleText.setText("Loading, please wait...");
	    	} else if (GameListController.getInstance().isLoaded()) {
	        	RealityListAdapter.showMessageRow(holder, cellLayout, "No realities found.");
	    	} else {
	        	RealityListAdapter.showMessageRow(holder, cellLayout, "Loading realities failed. Please try again.");
	    	} // end else
	    } // end else
	    
    	lock.unlock();
	 
	    return cellLayout;
	 
	} // getView()
	
	public boolean hasItems() {
		return (super.getCount() > 0);
	} // hasItems()
	
} // class RealityListAdapter
