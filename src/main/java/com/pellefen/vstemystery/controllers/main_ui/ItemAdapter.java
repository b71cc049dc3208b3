/*
 * Turns the list of ListItem entries into rows for a ListView, each a white horizontal row with an
 * asynchronously loaded thumbnail and a bold black label. A row is built only when no recycled
 * view is passed in. Its child views are kept in an ItemViewHolder set as the row's tag, so a
 * recycled row is simply rebound.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.AsyncImageView;

import java.net.URI;
import java.util.ArrayList;

class ItemAdapter extends ArrayAdapter<ListItem>
{
	private ArrayList<ListItem> items;
	private ItemAdapter self;
	
	public ItemAdapter(Context context, int textViewResourceId, ArrayList<ListItem> items)
	{
		super(context, textViewResourceId, items);
		
		this.items = items;
		self = this;
	}
	
	@Override
	public int getCount()
	{
		return super.getCount();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LinearLayout row = (LinearLayout)convertView;
		ListItem item = getItem(position);
		ItemViewHolder holder;
		
		if (row == null)
    	{
			// New views are created with the context from FreshAiR.getCurrent(), not the context
			// given to the constructor.
			FreshAiR launcher = FreshAiR.getCurrent();
			
			holder = new ItemViewHolder();
    		row = new LinearLayout(launcher);
    		row.setBackgroundColor(Color.WHITE);
    		row.setOrientation(LinearLayout.HORIZONTAL);
    		
    		AsyncImageView thumbnail = new AsyncImageView(launcher);
    		thumbnail.showPlaceholder();
    		thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
    		thumbnail.setMaximumWidth(AppUtils.dpToPx(100));
    		thumbnail.setPadding(5, 5, 15, 5);
    		
    		TextView label = new TextView(launcher);
    		label.setTextColor(Color.BLACK);
    		label.setTypeface(Typeface.DEFAULT_BOLD);
    		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
    		label.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
    		
    		row.addView(thumbnail);
    		row.addView(label);
    		
    		holder.thumbnail = thumbnail;
    		holder.label = label;
    		
    		row.setTag(holder);
    	}
    	else
    	{
    		holder = (ItemViewHolder)row.getTag();
    	}
		
		if (item != null)
		{
			
			// The thumbnail URI inserts "_t" before the last four characters, e.g. ".../shell.jpg"
			// becomes ".../shell_t.jpg"; a URI shorter than four characters makes substring throw.
			String imgURL = item.entry.media.localUri.toString();
			holder.thumbnail.setImageUriNoFade(URI.create(imgURL.substring(0, imgURL.length()-4) + "_t" + imgURL.substring(imgURL.length()-4)));
			// The label shows the count before the title, e.g. "3 Shell".
			holder.label.setText(item.count + " " + item.entry.title);
		}
		else
		{
			// A null item keeps whatever thumbnail the recycled row last showed.
			holder.label.setText("Loading Items");
		}
		
		return row;
	}
}
