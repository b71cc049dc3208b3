/*
 * Per-row cache of a history row's TextView and its entry index.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import android.widget.TextView;

class HistoryViewHolder {
	TextView textView;
	int position;
}
