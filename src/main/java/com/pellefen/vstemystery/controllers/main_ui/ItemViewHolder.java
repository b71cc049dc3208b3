/*
 * Keeps a row's thumbnail and label, stored as the row's tag by ItemAdapter.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import android.widget.TextView;

import com.pellefen.vstemystery.support.AsyncImageView;

class ItemViewHolder
{
	AsyncImageView thumbnail;
	TextView label;
}
