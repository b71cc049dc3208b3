/*
 * Draws the expandable menu bar. When expanded, three tab-bitmap slices form its background and
 * each active MenuItem is drawn as an icon tile with a shaded, centred label. layoutItems sizes
 * the panel from the count of active items, lays it out collapsed, fits the slot rectangles to the
 * new width and places the tiles left to right. fitTextSizes relies on the label bounds that
 * layoutItems sets. setExpanded switches between a tall and a short vertical band, keeping the
 * panel centred on the screen.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.pellefen.vstemystery.UiLayout;
import com.pellefen.vstemystery.support.AppUtils;

import java.util.ArrayList;

class MenuPanel extends View {

    final NavigationBar controller;
    RectF[] slotRects;
    Paint bitmapPaint;
    int firstSlot;
    int lastSlot;
    Paint backgroundPaint;
    ArrayList<MenuItem> items;
    int panelWidth;
    Paint textPaint;
    boolean expanded;

    public MenuPanel(final NavigationBar controller, final Context context, final Paint bitmapPaint) {
        super(context);
        // Slots 1 to 3 index controller.tabBitmaps and use slotRects[slot - 1]. Bitmap 0 belongs
        // to BackgroundView.
        this.firstSlot = 1;
        this.lastSlot = 3;
        this.slotRects = new RectF[this.lastSlot];
        this.panelWidth = 0;
        this.expanded = false;
        this.controller = controller;
        // Provisional frame; layoutItems replaces it through setExpanded.
        this.layout(0, (int)(UiLayout.screenHeight - UiLayout.lowerThreshold), UiLayout.screenWidth, UiLayout.screenHeight);
        this.bitmapPaint = bitmapPaint;
       
        this.textPaint = new Paint();
        this.textPaint.setColor(Color.WHITE);
        this.textPaint.setShadowLayer(AppUtils.dpToPx(2), AppUtils.dpToPx(2),
                AppUtils.dpToPx(2), Color.BLACK);
        this.textPaint.setTypeface(Typeface.create("Sans", Typeface.BOLD));
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setAntiAlias(true);
        this.backgroundPaint = new Paint();
        // Half-transparent black behind each label.
        this.backgroundPaint.setARGB(127, 0, 0, 0);
        this.items = new ArrayList<MenuItem>();
        this.initSlotRects();
    }

    public void initSlotRects() {
        this.slotRects[0] = new RectF();
        this.slotRects[1] = new RectF();
        this.slotRects[2] = new RectF();
    }

    /**
     * The left and right slices are smallGap wide and the middle one stretches between them. All
     * three share one band, from controlHeight down by sliderHeight. getWidth must already reflect
     * the current layout.
     */
    public void layoutSlots() {
        this.slotRects[0].set(0.0f, UiLayout.controlHeight, UiLayout.smallGap,
                UiLayout.sliderHeight + UiLayout.controlHeight);
        this.slotRects[1].set(UiLayout.smallGap, UiLayout.controlHeight, this.getWidth() - UiLayout.smallGap,
                UiLayout.sliderHeight + UiLayout.controlHeight);
        this.slotRects[2].set(this.getWidth() - UiLayout.smallGap, UiLayout.controlHeight, this.getWidth(),
                UiLayout.sliderHeight + UiLayout.controlHeight);
    }

    public void setExpanded(final boolean value) {
        final int startX = UiLayout.halfScreenWidth - this.panelWidth / 2;
        // Expanded spans controlTop to screenHeight; collapsed spans bottomLimit to lowerLimit.
        final int startY = value ? UiLayout.controlTop : UiLayout.bottomLimit;
        final int endX = UiLayout.halfScreenWidth + this.panelWidth / 2;
        final int endY = value ? UiLayout.screenHeight : UiLayout.lowerLimit;
        this.layout(startX, startY, endX, endY);
        this.expanded = value;
    }

    public int countActive() {
        int count = 0;
        for (final MenuItem item : this.items) {
            if (item.active) {
                ++count;
            }
        }
        return count;
    }

    public void layoutItems() {
        // Width of n active tiles with gaps between them, plus a margin on each side. For example,
        // 3 tiles with tileWidth 100, tilePadding 10 and smallGap 20 give 3*110 - 10 + 40 = 360.
        this.panelWidth = this.countActive() * (UiLayout.tileWidth + UiLayout.tilePadding) - UiLayout.tilePadding + UiLayout.smallGap * 2;
        int nextX = UiLayout.smallGap;
        // Must come before layoutSlots, which reads getWidth from this layout.
        this.setExpanded(false);
        this.layoutSlots();
        for (final MenuItem item : this.items) {
            item.itemBounds.set(nextX, 0.0f, UiLayout.tileWidth + nextX, UiLayout.tileHeight);
            item.labelBounds.set(nextX, (float)(UiLayout.tileHeight * 0.8), UiLayout.tileWidth + nextX,
                    UiLayout.tileHeight + AppUtils.dpToPx(8));
            // Inactive items still get bounds but do not advance nextX, so the next active tile
            // takes their place; onDraw skips them.
            if (item.active) {
                nextX += UiLayout.tileWidth + UiLayout.tilePadding;
            }
        }
    }

    // Shrinks each label's text size until it fits its bounds, then stores it in pixels.
    public void fitTextSizes() {
        for (final MenuItem item : this.items) {
            this.textPaint.setTextSize(AppUtils.dpToPx(15));
            // Tries 15 dp, then one dp less on each pass until the label fits. The size check lets
            // it go down to 7 dp before stopping.
            while (this.textPaint.measureText(item.label) > item.labelBounds.width() && item.textSize >= 8) {
                this.textPaint.setTextSize(AppUtils.dpToPx(--item.textSize));
            }
            item.textSize = AppUtils.dpToPx(item.textSize);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (this.expanded) {
            for (int i = this.firstSlot; i <= this.lastSlot; ++i) {
                canvas.drawBitmap(this.controller.tabBitmaps[i], null, this.slotRects[i - 1],
                        this.bitmapPaint);
            }
            for (final MenuItem item : this.items) {
                if (item.active) {
                    canvas.drawBitmap(item.icon, null, item.itemBounds, null);
                    canvas.drawRect(item.labelBounds, this.backgroundPaint);
                    this.textPaint.setTextSize(item.textSize);
                    canvas.drawText(item.label, item.itemBounds.centerX(),
                            (int)(item.labelBounds.bottom + this.textPaint.ascent() / 2.5), this.textPaint);
                }
            }
        }
    }

}
