/*
 * Draws tab bitmap 0 of the shared NavigationBar, stretched over a fixed strip, as the backdrop
 * behind the MenuPanel slots.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.pellefen.vstemystery.UiLayout;

class BackgroundView extends View {

    final NavigationBar controller;
    RectF bounds;
    Paint paint;

    public BackgroundView(final NavigationBar controller, final Context context, final Paint bitmapPaint) {
        super(context);
        this.controller = controller;
        // Layout runs first so that getWidth and getHeight below return the strip size. The bounds
        // start at 0,0 because onDraw works in view-local coordinates.
        this.layout(UiLayout.leftColumnX, UiLayout.bottomEdge, UiLayout.rightColumnX, UiLayout.screenBottom);
        this.bounds = new RectF(0.0f, 0.0f, this.getWidth(), this.getHeight());
        this.paint = bitmapPaint;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Slot 0 of tabBitmaps. Slots 1 to 3 are drawn by MenuPanel.
        canvas.drawBitmap(this.controller.tabBitmaps[0], null, this.bounds, this.paint);
    }
    
}
