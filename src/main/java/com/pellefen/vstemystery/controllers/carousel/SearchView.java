/*
 * Shows every game from GameListController in a list, narrowed by the adapter's filter to the
 * search text, and opens a tapped game's details in FrontendView. refresh builds a new adapter
 * from a copy of the full game list and applies the current search text again. The search field's
 * watcher and the click handler both read the adapter field, so after a refresh they act on the
 * new adapter.
 */
package com.pellefen.vstemystery.controllers.carousel;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pellefen.vstemystery.controllers.GameListController;
import com.pellefen.vstemystery.controllers.adapters.RealityListAdapter;
import com.pellefen.vstemystery.controllers.detail.FrontendView;
import com.pellefen.vstemystery.model.Reality;

import java.util.ArrayList;

/**
 * The search tab: every game, filtered by the text typed in the search field.
 */
public class SearchView extends ListView {
	private RealityListAdapter adapter;

	private final TextWatcher searchFilter = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each change filters by the whole field text, not only the typed characters.
			adapter.getFilter().filter(s);
		}
		public void afterTextChanged(Editable s) { }
	};

	public SearchView(Context context) {
		super(context);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter.hasItems())
					FrontendView.getInstance().showGameInfo(adapter.getItem(position), false);
			}
		});
		refresh();
	}

	public TextWatcher getSearchFilter() {
		return searchFilter;
	}

	public void refresh() {
		// refresh keeps the visible filter, because the new adapter is filtered with
		// FrontendView's current search text at once.
		adapter = new RealityListAdapter(getContext(), android.R.layout.simple_list_item_1,
				new ArrayList<Reality>(GameListController.getInstance().getAllGames()));
		setAdapter(adapter);
		adapter.getFilter().filter(FrontendView.getInstance().getSearchText());
	}

	public void releaseResources() {
		setAdapter(null);
	}
}
