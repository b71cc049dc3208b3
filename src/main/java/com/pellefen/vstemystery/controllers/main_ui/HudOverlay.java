/*
 * Draws a heads-up layer: a centered line of text naming the marker nearest the screen center with
 * its distance, an arrow icon placed at that marker's horizontal center, and GPS and Wi-Fi warning
 * icons at the top right. It registers itself on the shared EventBus when constructed. onResult
 * either passes an event to updatePoint, which recomputes the arrow position, color and text, or
 * sets a flag. All drawing state lives in fields that event handling writes and only onDraw reads.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.view.View;

import com.pellefen.vstemystery.R;
import com.pellefen.vstemystery.UiLayout;
import com.pellefen.vstemystery.cache.CacheListener;
import com.pellefen.vstemystery.cache.Event;
import com.pellefen.vstemystery.cache.EventBus;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.views.MarkerView;

/**
 * Class that handles the main GPS UI overlay.
 * 
 */
public class HudOverlay extends View implements CacheListener {
	/**
	 * Arrow x position used when no marker is in range; -300 places the arrow left of the visible
	 * canvas.
	 */
	final int offscreenX = -300;
	int arrowX = offscreenX;
	/**
	 * Marker the text size was last fitted for; a change of marker makes updatePoint refit the
	 * text.
	 */
	MarkerView lastPoint;
	String infoText = "";
	boolean showInfo = true;
	/**
	 * While true, updatePoint drops every event.
	 */
	boolean ignoreUpdates = false;
	boolean showGpsWarning = true;
	boolean showWifiWarning = false;
	Paint textPaint;
	private final Bitmap gpsIcon;
	private final Bitmap wifiIcon;
	private final Bitmap[] arrowIcons;
	private int arrowIndex; // icon currently used for arrow image
	/**
	 * Positions in arrowIcons: green for a highlighted marker, blue otherwise.
	 */
	private final int greenIndex = 0, blueIndex = 1;

	public HudOverlay(Context c) {
		super(c);

		this.gpsIcon = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.hud_warning_button_gps);
		this.wifiIcon = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.hud_warning_button_wifi);

		// arrow icons, indexed by greenIndex / blueIndex
		this.arrowIcons = new Bitmap[] {
				BitmapFactory.decodeResource(this.getResources(),
						R.drawable.hud_down_arrow_green),
				BitmapFactory.decodeResource(this.getResources(),
						R.drawable.hud_down_arrow_blue) };
		this.arrowIndex = this.blueIndex; // not in range
		this.registerObservers();

		this.textPaint = new Paint();
		this.textPaint.setColor(Color.WHITE);
		// A black drop shadow with 2dp blur and 2dp offset sets the white text apart from what
		// lies behind it.
		this.textPaint.setShadowLayer(AppUtils.dpToPx(2),
				AppUtils.dpToPx(2), AppUtils.dpToPx(2),
				Color.BLACK);
		this.textPaint.setTypeface(Typeface.create("Sans", Typeface.BOLD));
		this.textPaint.setTextSize(AppUtils.dpToPx(20));
		this.textPaint.setTextAlign(Align.CENTER);
		this.textPaint.setAntiAlias(true);
	}

	/**
	 * Register the listeners on the event queue.
	 */
	public void registerObservers() {
		// Every name here has a matching removeObserver in unregisterObservers and a branch in
		// onResult, so the three lists must stay in step.
		EventBus.getInstance().addObserver(this, "pointClosestToCenter", null);
		EventBus.getInstance().addObserver(this, "hideHUDInfo", null);
		EventBus.getInstance().addObserver(this, "showGPSWarning", null);
		EventBus.getInstance().addObserver(this, "hideGPSWarning", null);
		EventBus.getInstance().addObserver(this, "showWiFiWarning", null);
		EventBus.getInstance().addObserver(this, "hideWiFiWarning", null);
		EventBus.getInstance().addObserver(this, "removeAllObservers", null);
	}

	/**
	 * Unregister the listeners on the event queue.
	 */
	public void unregisterObservers() {
		EventBus.getInstance().removeObserver(this, "pointClosestToCenter",
				null);
		EventBus.getInstance().removeObserver(this, "hideHUDInfo", null);
		EventBus.getInstance().removeObserver(this, "showGPSWarning", null);
		EventBus.getInstance().removeObserver(this, "hideGPSWarning", null);
		EventBus.getInstance().removeObserver(this, "showWiFiWarning", null);
		EventBus.getInstance().removeObserver(this, "hideWiFiWarning", null);
		EventBus.getInstance().removeObserver(this, "removeAllObservers", null);
	}

	/**
	 * Handler for the events we listen for.
	 */
	@Override
	public void onResult(Event e) {
		// Events are matched by name only, and names not listed are ignored; hideHUDInfo hides the
		// text and arrow until the next in-range point update sets showInfo again.
		if (e.getName().equals("pointClosestToCenter"))
			this.updatePoint(e);
		else if (e.getName().equals("hideHUDInfo"))
			this.showInfo = false;
		else if (e.getName().equals("showGPSWarning"))
			this.showGpsWarning = true;
		else if (e.getName().equals("hideGPSWarning"))
			this.showGpsWarning = false;
		else if (e.getName().equals("showWiFiWarning"))
			this.showWifiWarning = true;
		else if (e.getName().equals("hideWiFiWarning"))
			this.showWifiWarning = false;
		else if (e.getName().equals("removeAllObservers"))
			this.unregisterObservers();
	}

	/**
	 * Draw the GPS UI.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Text and arrow share the showInfo flag; the text is centered on half the screen width
		// because textPaint aligns to center.
		if (this.showInfo) {
			canvas.drawText(this.infoText, UiLayout.screenWidth / 2, AppUtils.dpToPx(20),
					this.textPaint);
			
			canvas.drawBitmap(this.arrowIcons[this.arrowIndex], (float)this.arrowX, AppUtils.dpToPx(30), null);
		}

		if (this.showGpsWarning)
			canvas.drawBitmap(this.gpsIcon, UiLayout.screenWidth * 0.85f, 5, null);

		if (this.showWifiWarning)
			canvas.drawBitmap(this.wifiIcon, UiLayout.screenWidth * 0.92f, 5, null);
	}

	/**
	 * Update the points and move the UI objects when objects move.
	 * 
	 * @param e event carrying the point closest to the center
	 */
	public void updatePoint(Event e) {
		// Only a point whose class is exactly MarkerView is used; subclasses and other objects
		// leave the overlay unchanged.
		if (!this.ignoreUpdates
				&& e.getUserInfo().get("point").getClass() == MarkerView.class) {

			final MarkerView mv = (MarkerView)e.getUserInfo().get("point");
			// The arrow starts at the marker's horizontal center, e.g. left 400 and width 80 give
			// 440.
			this.arrowX = mv.getLeft() + mv.getWidth() / 2;

			// The center counts as in range when it lies within half a screen width either side of
			// UiLayout.textSize * UiLayout.baseSmall; otherwise the arrow is parked off screen and
			// the text keeps its last value.
			if (this.arrowX < UiLayout.textSize * UiLayout.baseSmall + UiLayout.screenWidth / 2
					&& this.arrowX > UiLayout.textSize * UiLayout.baseSmall - UiLayout.screenWidth / 2) {

				if (mv.highlighted) {
					this.textPaint.setColor(Color.GREEN);
					this.arrowIndex = this.greenIndex;
				} else {
					this.textPaint.setColor(Color.WHITE);
					this.arrowIndex = this.blueIndex;
				}

				this.infoText = mv.item.title + " - " + mv.subtitle + " away";
				// Shifting left by half the icon width centers the icon on the marker: with a 64px
				// icon, 440 becomes 408.
				this.arrowX -= arrowIcons[this.arrowIndex].getWidth()/2;

				this.showInfo = true;

				// the text size is only recomputed when the point changes
				if (!mv.equals(this.lastPoint)) {
					// Refitting starts from 20dp and shrinks by 1px until the text is no wider
					// than the screen; for the same marker the fitted size is reused even when the
					// distance text changes.
					this.textPaint.setTextSize(AppUtils.dpToPx(20));
					while (this.textPaint.measureText(this.infoText) > UiLayout.screenWidth) {
						// adjust the text size to fit the screen width
						this.textPaint.setTextSize(this.textPaint.getTextSize() - 1);
					}

					this.lastPoint = mv;
				}
			} else {
				this.arrowX = this.offscreenX;
			}
		}
	}
}
