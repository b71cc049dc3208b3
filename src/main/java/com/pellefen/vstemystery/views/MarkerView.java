/*
 * Draws a hotspot marker: one of four bitmaps, scaled by scale and centred in the view, with the
 * item's title and subtitle as centred text. The marker size comes from the first bitmap and is
 * kept in static fields, so every MarkerView uses the size of the most recently constructed one.
 * getPreferredWidth sets the paint's text size from scale, and getPreferredHeight and onDraw then
 * use that size.
 */
package com.pellefen.vstemystery.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import com.pellefen.vstemystery.model.HotspotObject;
import com.pellefen.vstemystery.support.AppUtils;

public class MarkerView extends View {
	PointF screenPosition;
	public HotspotObject item;
	/**
	 * The distance to the item.
	 */
	public double distance;
	/**
	 * If the marker is highlighted
	 */
	public boolean highlighted;
	/**
	 * If the marker is selected
	 */
	public boolean selected;
	/**
	 * The other text to be displayed on the marker besides the title
	 */
	public String subtitle;
	
	/**
	 * Not set by the constructor, so it stays 0 and the bitmap is drawn with zero size until a
	 * caller assigns it.
	 */
	public double scale;
	
	private final Paint paint;
	private Bitmap[] bitmaps;
	private static int markerWidth, markerHeight;
	private final Rect srcRect;
	private final Rect dstRect;

	public MarkerView(Context context, PointF screenPosition, HotspotObject item, Bitmap[] bitmaps) {
		super(context);
		
		this.screenPosition = screenPosition;
		this.distance = 0;
		this.highlighted = false;
		this.selected = false;
		this.item = item;
		this.subtitle = "";
		this.bitmaps = bitmaps;
		MarkerView.markerWidth = bitmaps[0].getWidth();
		MarkerView.markerHeight = bitmaps[0].getHeight();
		
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(AppUtils.dpToPx(2), AppUtils.dpToPx(2), AppUtils.dpToPx(2), Color.BLACK);
		paint.setTypeface(Typeface.create("Sans", Typeface.BOLD));
		paint.setTextSize(AppUtils.dpToPx(16));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		srcRect = new Rect(0, 0, markerWidth, markerHeight);
		dstRect = new Rect();
	}
	
	public void updateHighlighted() {
		highlighted = false;
		
		// Check if the item has been visited or the user is inside its radius
		if (item.visited || (item.clickRadius != 0 && distance <= item.clickRadius)) {
			highlighted = true;
		}
	}
	
	public void setScreenPosition(PointF point) {
		// Writes into the PointF passed to the constructor instead of replacing it, so the
		// caller's object changes too.
		screenPosition.x = point.x;
		screenPosition.y = point.y;
	}
	
	public void setScaleRatio(double scaleRatio) {
	}
	
	public int getPreferredWidth() {
		// Text size is 16 dp times scale but never below 10 dp; for example, scale 0.5 gives 8,
		// which is raised to 10.
		int textSize = (int)(16 * scale);
		if (textSize <= 10) {
			textSize = 10;
		}
		
		paint.setTextSize(AppUtils.dpToPx(textSize));
		
		int titleWidth = (int)paint.measureText(item.title);
		int subtitleWidth = (int)paint.measureText(subtitle);
		int longestWidth = (titleWidth > subtitleWidth) ? titleWidth : subtitleWidth;
		if (longestWidth < markerWidth * scale) {
			longestWidth = (int)(markerWidth * scale);
		}

		return longestWidth + 5;
	}
	
	public int getPreferredHeight() {
		// ascent is negative, so the -2.3 factor adds room for the title and subtitle lines below
		// the scaled bitmap.
		return (int)((markerHeight * scale) + ((paint.ascent() * -2.3)));
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Scale the marker size to the scale defined for the view
		int centerX = this.getWidth() / 2;
		int centerY = this.getHeight() / 2;
		
		int halfWidth = (int)((markerWidth * scale / 2.0));
		int halfHeight = (int)((markerHeight * scale / 2.0));
		dstRect.left = centerX - halfWidth;
		dstRect.top = centerY - halfHeight;
		dstRect.right = centerX + halfWidth;
		dstRect.bottom = centerY + halfHeight;
		
		// For example, markerHeight 100, scale 1 and a view height of 200 put centerY at 100 and
		// the title baseline at 140, inside the lower half of the bitmap.
		int titleY = (int)(centerY + ((markerHeight * scale) / 2.5));
		
		// Determine which image to display
		int imageToDraw = 0;
		if (highlighted) {
			if (selected) {
				imageToDraw = 2;
			}
		}
		else if (selected) {
			imageToDraw = 3;
		}
		else {
			imageToDraw = 1;
		}
		
		canvas.drawBitmap(bitmaps[imageToDraw], srcRect, dstRect, null);
		
		
		// Draw the title and subtitle
		canvas.drawText(item.title, centerX, titleY, paint);
		canvas.drawText(subtitle, centerX, (float)(titleY + (paint.ascent() * -1.2)), paint);
	}
}
