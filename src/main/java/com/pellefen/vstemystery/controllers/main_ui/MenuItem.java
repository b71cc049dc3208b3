/*
 * Holds the state of one menu tile that MenuPanel lays out and draws: label, icon, tile and label
 * bounds, whether it is shown, and its click listener.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

public class MenuItem {
    final NavigationBar controller;
    RectF itemBounds;
    Bitmap icon;
    RectF labelBounds;
    int defaultTextSize;
    boolean active;
    String label;
    /**
     * Starts in dp; MenuPanel.fitTextSizes shrinks it and stores the result in pixels for drawing.
     */
    int textSize;
    View.OnClickListener clickListener;

    public MenuItem(final NavigationBar controller, final String label, final Bitmap icon, final View.OnClickListener clickAction) {
        this.controller = controller;
        this.defaultTextSize = 15;
        this.active = true;
        this.label = label;
        this.icon = icon;
        this.textSize = this.defaultTextSize;
        this.itemBounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        this.labelBounds = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        this.clickListener = clickAction;
    }

    /**
     * A recycled bitmap can no longer be drawn, so call this only once the panel stops drawing the
     * item.
     */
    public void recycleIcon() {
        this.icon.recycle();
    }

    public void deactivate() {
        this.active = false;
    }

    public void activate() {
        this.active = true;
    }
}
