/*
 * Shows a Catalog's contentHistory as a white list through HistoryAdapter, with light grey 2 px
 * dividers between rows. Tapping a row posts a displayContent event on the EventBus carrying that
 * entry's first content item and its title.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pellefen.vstemystery.cache.Event;
import com.pellefen.vstemystery.cache.EventBus;
import com.pellefen.vstemystery.model.Catalog;

import java.util.Hashtable;

public class HistoryListView extends ListView {
	Catalog level;
	public HistoryListView(Context context, Catalog pLevel) {
		super(context);
		level = pLevel;
		
		this.setBackgroundColor(Color.WHITE);
		this.setCacheColorHint(Color.BLACK);
		// The adapter is given level.contentHistory itself, the same list the click handler
		// indexes into.
		setAdapter(new HistoryAdapter(context, android.R.layout.simple_list_item_1, level.contentHistory));
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The holder's position is the entry's index in level.contentHistory, not the row index.
				HistoryViewHolder holder = (HistoryViewHolder) view.getTag();
				Hashtable<String, Object> params = new Hashtable<String, Object>();
				// contents.get(0) needs at least one content item; an entry with an empty contents
				// list throws IndexOutOfBoundsException here.
				params.put("content", level.contentHistory.get(holder.position).contents.get(0));
				params.put("title", level.contentHistory.get(holder.position).title);
				params.put("cID", Integer.MIN_VALUE);
				params.put("doHistory", false);
				EventBus.getInstance().post(new Event("displayContent", null, params));
			}
		});
		// All three gradient stops are the same grey, so the divider draws as a solid line.
		int[] colors = {Color.parseColor("#D3D3D3"), Color.parseColor("#D3D3D3"), Color.parseColor("#D3D3D3")};
		this.setDivider(new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors));
		this.setDividerHeight(2);
	}
}
