/*
 * Per-row cache of a role row's image, title and subtitle views, plus its role id.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import android.widget.TextView;

import com.pellefen.vstemystery.support.AsyncImageView;

class RoleViewHolder {
	AsyncImageView imageView;
	TextView titleView;
	TextView subtitleView;
	int roleId;
}
