/*
 * Feeds a list view of recently played realities: position 0 offers resuming a saved reality when
 * the app reports saved state, position 1 becomes a message when no recent games exist, and other
 * positions read "Played" with the title and how long ago. The day count is measured from the
 * moment the adapter was created. As in the other list adapters, a handler polls the game list
 * controller until loading ends and then refreshes, and cells are built with RealityListAdapter's
 * static helpers.
 */
package com.pellefen.vstemystery.controllers.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.controllers.GameListController;
import com.pellefen.vstemystery.model.RecentGameInfo;
import com.pellefen.vstemystery.support.AsyncImageView;

import java.util.ArrayList;
import java.util.Date;

public class RecentListAdapter extends ArrayAdapter<RecentGameInfo> {
	
	/**
	 * Captured once in the constructor; every row's age is measured against this instant, not the
	 * time the row is drawn.
	 */
	private Date now;
	
	RecentListAdapter adapterRef;
	Handler handler;
	
	public void startPolling() {
		handler = new Handler();
		handler.postDelayed(pollTask, 2000);
	} // startPolling()
	
	public RecentListAdapter(Context context, int textViewResourceId, ArrayList<RecentGameInfo> list) {
		super(context, textViewResourceId, list);
		
		now = new Date();
		adapterRef = this;
		if (!GameListController.getInstance().isLoaded()) {
			startPolling();
		} // end if
	} // RecentListAdapter()
	
	Runnable pollTask = new Runnable() {
		public void run() {
			// Keeps polling at 100 ms only while loading is in progress; otherwise a single
			// refresh ends it.
			if (!GameListController.getInstance().isLoaded() && GameListController.getInstance().isLoading()) {
				handler.removeCallbacks(pollTask);
				handler.postDelayed(pollTask, 100);
			} else {
				// async data has returned, update adapter
				adapterRef.notifyDataSetChanged();
			} // end else
		} // run()
	}; // pollTask
	
	@Override
	public int getCount() {
        // Reports one row for an empty list, so position 0 can still show a status or the
        // no-saved-reality text.
        if (super.getCount() == 0)
            return 1;
        else
            return super.getCount();
    }
	
	public boolean hasItems() {
		return (super.getCount() > 0);
	} // hasItems()

	public int daysSince(Date date) {
		// A missing date counts as zero days, which getView shows as "today".
		if (now == null || date == null) {
		    return 0;
		} // end if
		// Whole days come from integer division of the millisecond gap by 86,400,000, truncated
		// toward zero: a play 36 hours before now gives 1, and one 20 hours before gives 0.
		return (int) ((now.getTime() - date.getTime()) / (1000 * 60 * 60 * 24));
	} // daysSince()
	
	// Custom row view
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		RelativeLayout cellLayout = (RelativeLayout) convertView;
		FreshAiR freshAiR = FreshAiR.getCurrent();
		RecentGameInfo current = null;
		
		if (GameListController.getInstance().isLoaded() && hasItems()) {
			current = getItem(position);
		} // end if
		
		if (cellLayout == null) {
			holder = new ViewHolder();
			cellLayout = new RelativeLayout(freshAiR);
			
			RealityListAdapter.applyCellStyle(cellLayout);
			cellLayout.setTag(holder);
			
			holder.icon = new AsyncImageView(freshAiR, true);
			holder.titleText = new TextView(freshAiR);
			holder.chevron = new ImageView(freshAiR);
			
			RealityListAdapter.setupHolder(holder);
			
			cellLayout.addView(holder.icon);
			cellLayout.addView(holder.titleText);
			cellLayout.addView(holder.chevron);
		} else {
    		holder = (ViewHolder) cellLayout.getTag();
    	} // end else
		
		// Reset before the branches because the saved-state row can hide the icon and make the
		// chevron GONE on a cell that is later reused.
		holder.icon.setVisibility(View.VISIBLE);
		holder.chevron.setVisibility(View.VISIBLE);
		
	    if (current != null) {
	    	if (position == 0) {
		    	RealityListAdapter.showSpecialRow(holder, cellLayout);
		    	if (FreshAiR.getInstance().hasSavedState) {
		    		holder.titleText.setText("Resume Saved Reality: " + current.title);
		    		holder.icon.setImageUri(current.getThumbnailUri());
		    		holder.icon.setVisibility(View.VISIBLE);
		    	} else {
		    		holder.titleText.setText("No Reality Saved.");
		    		holder.icon.setVisibility(View.INVISIBLE);
		    		holder.chevron.setVisibility(View.GONE);
		    	} // end else
	    	} else if (position == 1 && GameListController.getInstance().getRecentGames().isEmpty()) {
	        	RealityListAdapter.showMessageRow(holder, cellLayout, "No recently played realities.");
			} else {
		    	RealityListAdapter.showNormalRow(holder, cellLayout);
		    	holder.icon.setImageUri(current.getThumbnailUri());
	    		String daysSince = "";
	    		int days = daysSince(current.getPlayDate());
	    		// 0 becomes " today", 1 becomes " 1 day ago" and, for example, 3 becomes " 3 days
	    		// ago".
	    		switch (days) {
	    			case 0: {
	    				daysSince = " today";
	    				break;
	    			} // end case
	    			case 1: {
	    				daysSince = " 1 day ago";
	    				break;
	    			} // end case
	    			default: {
	    				daysSince = " " + days + " days ago";
	    				break;
	    			} // end case
	    		} // end switch
	    		holder.titleText.setText("Played " + current.title + daysSince);
    		} // end else
        } else {
	    	if (GameListController.getInstance().isLoading()) {
	    		holder.titleText.setText("Loading, please wait...");
	    	} else if (GameListController.getInstance().isLoaded()) {
	    		// With an empty list getCount yields only position 0, so a finished load with no
	    		// items shows the no-saved-reality row.
	    		if (position == 0) {
		    		holder.titleText.setText("No Reality Saved.");
		    		holder.icon.setVisibility(View.INVISIBLE);
		    		holder.chevron.setVisibility(View.GONE);
	    		} else {
		    		holder.titleText.setText("No realities found.");
	    		} // end else
	    	} else {
		    	holder.titleText.setText("Loading realities failed. Please try again.");
	    	} // end else
	    } // end else
	    
	    return cellLayout;
	 
	} // getView()
	
} // class RecentListAdapter
