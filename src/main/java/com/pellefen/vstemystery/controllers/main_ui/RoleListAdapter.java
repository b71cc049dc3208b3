/*
 * Adapts a list of Role objects to rows built in code: a thumbnail on the left, then a bold title
 * with the role's description below it. getCount reports at least one row, so an empty list shows
 * a single Loading Roles... row. getView loads a thumbnail whose URI is the role media's local URI
 * with _t inserted before the extension.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.model.Role;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.AsyncImageView;

import java.net.URI;
import java.util.ArrayList;

class RoleListAdapter extends ArrayAdapter<Role> {
	private RoleListAdapter self;
	private ArrayList<Role> roles;
	/**
	 * These ids let the RelativeLayout rules place views relative to the image and title; they
	 * need only be distinct within one row.
	 */
	private final int imageViewId = 1;
	private final int titleViewId = 2;
	
	public RoleListAdapter(Context context, int textViewResourceId, ArrayList<Role> objects) {
		super(context, textViewResourceId, objects);
		roles = objects;
		self = this;
	}
	
	@Override
	public int getCount() {
		int super_count = super.getCount();
		// An empty list reports 1, so 0 roles yield one placeholder row and 3 roles yield 3.
		return (super_count == 0 ? 1 : super_count);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RelativeLayout view = (RelativeLayout)convertView;
		RoleViewHolder holder;
		// The placeholder row shown for an empty list has no item behind it.
		Role r = position < super.getCount() ? getItem(position) : null;
		
		// This is a new row so populate it with all the correct views. 
		if(view == null) {
			FreshAiR context = FreshAiR.getCurrent();
			holder = new RoleViewHolder();
			view = new RelativeLayout(context);
			view.setBackgroundColor(Color.WHITE);
				
			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			AsyncImageView iv = new AsyncImageView(context);
			iv.showPlaceholder();
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Padding is in raw pixels while the maximum width is 100 dp.
			iv.setPadding(5, 5, 15, 5);
			iv.setId(imageViewId);
			iv.setMaximumWidth(AppUtils.dpToPx(100));
			iv.setLayoutParams(imageParams);
			
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleParams.addRule(RelativeLayout.RIGHT_OF, imageViewId);
			TextView tv = new TextView(context);
			tv.setTextColor(Color.BLACK);
			tv.setTypeface(Typeface.DEFAULT_BOLD);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
			tv.setLayoutParams(titleParams);
			tv.setId(titleViewId);

			RelativeLayout.LayoutParams subTitleParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			subTitleParams.addRule(RelativeLayout.RIGHT_OF, imageViewId);
			subTitleParams.addRule(RelativeLayout.BELOW, titleViewId);
			TextView st = new TextView(context);
			st.setTextColor(Color.BLACK);
			st.setTypeface(Typeface.DEFAULT_BOLD);
			st.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			st.setLayoutParams(subTitleParams);
						
			view.addView(iv);
			view.addView(tv);
			view.addView(st);
			
			holder.imageView = iv;
			holder.titleView = tv;
			holder.subtitleView = st;
			view.setTag(holder);
		}else {
			holder = (RoleViewHolder)view.getTag();
		}
		
		if (r != null){
			// Needs r.media and its localUri to be non-null.
			String image_sourceURL = r.media.localUri.toString();
			holder.titleView.setText(r.title);
			holder.subtitleView.setText(r.description);
			
			int extensionAt = image_sourceURL.length() - 4;
			String extensionLessURL = image_sourceURL.substring(0, extensionAt);
			String extension = image_sourceURL.substring(extensionAt);
			String thumbURL = extensionLessURL + "_t" + extension;
			
			holder.imageView.setImageUriNoFade(URI.create(thumbURL));
			// The holder keeps the role id so code holding the row can tell which role it shows.
			holder.roleId= r.roleId;
		}else {
			holder.titleView.setText("Loading Roles...");
		}
				
		return view;
	}
}
