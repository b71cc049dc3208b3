/*
 * Feeds a list view of realities with group-specific rows: position 0 offers joining or switching
 * a group based on GroupManager, position 1 becomes a message when the current group lists no
 * games, and other positions show a reality thumbnail and title. While the game list controller is
 * still loading, a handler rechecks it and notifies the list once loading ends. Styling and cell
 * layout come from RealityListAdapter's static helpers, with child views kept in a ViewHolder
 * stored as the cell tag.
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
import com.pellefen.vstemystery.model.GroupManager;
import com.pellefen.vstemystery.model.Reality;
import com.pellefen.vstemystery.support.AsyncImageView;

import java.util.ArrayList;

public class GroupListAdapter extends ArrayAdapter<Reality> {
	
	GroupListAdapter adapterRef;
	Handler handler;
	
	public void startPolling() {
		handler = new Handler();
		// Delays the first check by 2000 ms; the handler binds to the looper of the thread that
		// calls this.
		handler.postDelayed(pollTask, 2000);
	} // startPolling()
	
	public GroupListAdapter(Context context, int textViewResourceId, ArrayList<Reality> list) {
		super(context, textViewResourceId, list);
		
		adapterRef = this;
		if (!GameListController.getInstance().isLoaded()) {
			startPolling();
		} // end if
	} // GroupListAdapter()
	
	Runnable pollTask = new Runnable() {
		public void run() {
			// Reschedules itself every 100 ms only while loading is under way and not yet done; a
			// failed load also falls to the else branch and triggers one refresh.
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
        // An empty list still yields one row, position 0, which getView fills with a loading,
        // empty or failure message.
        if (super.getCount() == 0)
            return 1;
        else
            return super.getCount();
    }

	// Custom row view
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		RelativeLayout cellLayout = (RelativeLayout) convertView;
		FreshAiR freshAiR = FreshAiR.getCurrent();
		Reality current = null;

		// Requiring both loaded and non-empty keeps getItem from being called for the placeholder
		// row that getCount adds to an empty list.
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
	    
	    if (current != null) {
	    	if (position == 0) {
		    	RealityListAdapter.showSpecialRow(holder, cellLayout);
		    	if (GroupManager.getInstance().isInGroup()) {
		    		holder.titleText.setText("Switch from Group \"" + GroupManager.getInstance().getGroupName() + "\"");
		    	} else {
		    		holder.titleText.setText("Click Here to Join a Group");
		    	} // end else
	    	} else if (position == 1 && GroupManager.getInstance().isInGroup() && GameListController.getInstance().getGroupGames().isEmpty()) {
	        	RealityListAdapter.showMessageRow(holder, cellLayout, "This group has no realities listed.");
    		} else {
		    	RealityListAdapter.showNormalRow(holder, cellLayout);
		    	holder.icon.setImageUri(current.getThumbnailUri());
	    		holder.titleText.setText(current.title);
    		} // end else
        } else {
	    	if (GameListController.getInstance().isLoading()) {
	    		holder.titleText.setText("Loading, please wait...");
	    	} else if (GameListController.getInstance().isLoaded()) {
	    		holder.titleText.setText("No realities found.");
	    	} else {
		    	holder.titleText.setText("Loading realities failed. Please try again.");
	    	} // end else
	    } // end else
	 
	    return cellLayout;
	 
	} // getView()
	
	public boolean hasItems() {
		return (super.getCount() > 0);
	} // hasItems()
	
} // class GroupListAdapter
