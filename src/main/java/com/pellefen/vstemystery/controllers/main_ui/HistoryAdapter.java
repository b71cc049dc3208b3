/*
 * Adapts a list of AnswerEvent entries to list rows, each a white vertical LinearLayout holding
 * one bold black 22sp TextView with the entry's title. New rows are built in code and tagged with
 * a HistoryViewHolder. Recycled rows reuse that holder, which also records the entry's index in
 * the backing list for HistoryListView's click handler.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.model.AnswerEvent;

import java.util.ArrayList;

public class HistoryAdapter extends ArrayAdapter<AnswerEvent> {
	private HistoryAdapter self;
	private ArrayList<AnswerEvent> items;
	
	public HistoryAdapter(Context context, int textViewResourceId, ArrayList<AnswerEvent> objects) {
		super(context, textViewResourceId, objects);
		items = objects;
		self = this;
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout view = (LinearLayout) convertView;
		AnswerEvent item = getItem(position);
		// Rows are built with the current FreshAiR context rather than the context passed to the
		// constructor.
		FreshAiR context = FreshAiR.getCurrent();
		HistoryViewHolder holder;
		
		if (view == null) {
			holder = new HistoryViewHolder();
			view = new LinearLayout(context);
			view.setBackgroundColor(Color.WHITE);
			view.setOrientation(LinearLayout.VERTICAL);
			
			TextView tv = new TextView(context);
			tv.setTextColor(Color.BLACK);
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			
			view.addView(tv);
			holder.textView = tv;
			view.setTag(holder);
		}else {
			holder = (HistoryViewHolder) view.getTag();
		}
		
		if (item != null) {
			holder.textView.setText(item.title);
			// indexOf matches by equals and returns the first hit, so duplicate entries all record
			// the earliest index.
			holder.position = items.indexOf(item);
		}else {
			holder.textView.setText("Loading History...");
		}
		return view;
	}
}
