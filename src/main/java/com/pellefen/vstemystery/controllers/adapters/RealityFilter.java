/*
 * Narrows a RealityListAdapter to realities whose title contains the typed text, ignoring case.
 * Matching runs against the adapter's full copy in items, not its current contents, so each new
 * query starts from every reality; the result then replaces the adapter's displayed entries.
 */
package com.pellefen.vstemystery.controllers.adapters;

import android.widget.Filter;

import com.pellefen.vstemystery.model.Reality;

import java.util.ArrayList;
import java.util.Locale;

public class RealityFilter extends Filter {
	final RealityListAdapter adapter;
 
	public RealityFilter(RealityListAdapter adapter) {
		super();
		this.adapter = adapter;
	}
 
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		
		FilterResults results = new FilterResults();
		
		// always reset results back to full list of items
		results.values = adapter.items;
		results.count = adapter.items.size();
 
		// A null or empty query returns the full list unchanged.
		if (constraint == null || constraint.toString().length() <= 0) {
			return results;
		}
		
		// perform case-insensitive substring search
		String filterText = constraint.toString().toLowerCase(Locale.getDefault());
		ArrayList<Reality> filterList = new ArrayList<Reality>();
		int count = adapter.items.size();
		for (int i=0; i < count; i++) {
			Reality real = adapter.items.get(i);
			// Titles and query are lowercased with the same default locale, so the query "mys"
			// matches a title "Mystery House".
			String name = real.title.toLowerCase(Locale.getDefault());
			if (name.contains(filterText)) {
				filterList.add(real);
			} // end if
		} // end for
 
		results.count = filterList.size();
		results.values = filterList;
 
		return results;
	} // performFiltering()
 
	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		ArrayList<Reality> filterList = (ArrayList<Reality> )results.values;
		
		// update array adapter with filter list
		adapter.clear();
		// Clear then add rebuilds the displayed list from the filtered results; items itself is
		// left untouched.
		for (int i = 0; i < filterList.size(); i++) {
			adapter.add(filterList.get(i));
		} // end for
 
		if (results.count > 0) {
			adapter.notifyDataSetChanged();
		} else {
			adapter.notifyDataSetInvalidated();
		} // end else
	} // publishResults()
} // class RealityFilter
