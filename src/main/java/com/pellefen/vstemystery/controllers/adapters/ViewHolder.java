/*
 * Groups a row cell's icon, title and chevron views, stored as the cell's tag so recycled cells
 * reuse them.
 */
package com.pellefen.vstemystery.controllers.adapters;

import android.widget.ImageView;
import android.widget.TextView;

import com.pellefen.vstemystery.support.AsyncImageView;

public class ViewHolder {
    public int position;
    public AsyncImageView icon;
    public TextView titleText;
    public ImageView chevron;
} // class ViewHolder
