/*
 * Draws one map marker: either the player (named Player, hotspotId -99, field-of-view icon) or a
 * hotspot whose pin is blue, or green when in range, with its distance and name written beneath.
 * draw projects point to map pixels, skips points off the map, anchors and rotates the icon with
 * one matrix, and reuses that matrix for the text paths. MapContainer writes point, distance and
 * distanceText and calls updateVisibility.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.pellefen.vstemystery.R;
import com.pellefen.vstemystery.model.HotspotObject;
import com.pellefen.vstemystery.support.AppUtils;

class MarkerOverlay extends Overlay {
	public GeoPoint point;
	public double distance;
	public String distanceText;
	boolean inRange;
	boolean hasHotspot;
	HotspotObject hotspot;
	Bitmap icon;
	int hotspotId;
	String name;
	final MapContainer container;
	
	private Point screenPoint;
	private Matrix drawMatrix;
	private Path textPath;
	private Paint paint;
	private int iconWidth;
	private int iconHeight;
	private Bitmap greenPin;
	private Bitmap bluePin;

	
	public MarkerOverlay(MapContainer container, GeoPoint point) {
		this(container, point, "Player", -99, null);
	}
	
	public MarkerOverlay(MapContainer container, HotspotObject hotspot) {
		this(container, container.locationToGeoPoint(hotspot.location),  hotspot.title, hotspot.id, hotspot);		
	}
	
	public MarkerOverlay(MapContainer container, GeoPoint point, String name, int hotspotId, HotspotObject hotspot) {
		super();
		this.container = container;
		this.point = point;
		this.name = name;
		this.hotspotId = hotspotId;
		distance = 0;
		distanceText = "";
		inRange = false;
		if (hotspot != null) {
			hasHotspot = true;
			this.hotspot = hotspot;
		}
		else {
			hasHotspot = false;
			this.hotspot = null;
		}
		
		// handle the point images
		if(hasHotspot) {
			// Each hotspot marker decodes its own pair of pins; icon just points at one of them.
			greenPin = BitmapFactory.decodeResource(container.getResources(), R.drawable.map_view_pin_green);
			bluePin = BitmapFactory.decodeResource(container.getResources(), R.drawable.map_view_pin_blue);
			icon = bluePin;
		}else {
			icon = BitmapFactory.decodeResource(container.getResources(), R.drawable.map_view_player_fov_marker);
		}
		iconWidth = icon.getWidth();
		iconHeight = icon.getHeight();
		
		
		// Set up properties to be reused when drawing.
		screenPoint = new Point();
		drawMatrix = new Matrix();
		paint = new Paint();
		textPath = new Path();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setShadowLayer(AppUtils.dpToPx(2), AppUtils.dpToPx(2), AppUtils.dpToPx(2), Color.BLACK);
		paint.setTextSize(AppUtils.dpToPx(10));
		paint.setTypeface(Typeface.create("Sans", Typeface.BOLD));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		if (android.os.Build.VERSION.SDK_INT >= 11)
			container.setLayerType(View.LAYER_TYPE_SOFTWARE, paint);
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		mapView.getProjection().toPixels(point, screenPoint);
		// Allows 25 px past the left and top edges but none past the right or bottom.
		if (screenPoint.x >= -25 && screenPoint.x <= mapView.getWidth() && screenPoint.y >= -25 && screenPoint.y <= mapView.getHeight()) {
			drawMatrix.reset();
			
			if(hasHotspot) {
				if(inRange)
					icon = greenPin;
				else
					icon = bluePin;
				// A pin's bottom centre sits on the point; the player icon is anchored 86% of the
				// way down, for example 86 px into a 100 px icon.
				drawMatrix.postTranslate(screenPoint.x-(iconWidth/2), screenPoint.y-iconHeight);
			}
			else
				drawMatrix.postTranslate(screenPoint.x-(iconWidth/2), screenPoint.y-(iconHeight*0.86f));
					
			// MapContainer rotates the whole map by -heading, so rotating the icon by +heading
			// about its point keeps it upright on screen.
			drawMatrix.postRotate(container.heading, screenPoint.x, screenPoint.y);	
			canvas.drawBitmap(icon, drawMatrix, null);
			
			if(hasHotspot) {
				float textWidth = paint.measureText(distanceText);
				
				textPath.reset();
				// The text path is a horizontal line along the icon's bottom edge, centred under
				// the icon in icon coordinates, and drawMatrix carries it to the icon's screen
				// position and angle.
				textPath.moveTo(-(textWidth/2) + (float)(iconWidth / 2), (float)iconHeight);
				textPath.lineTo((textWidth/2) + (float)(iconWidth / 2) , (float)iconHeight);
				textPath.transform(drawMatrix);
				
				canvas.drawTextOnPath(distanceText, textPath, 0f, 0f, paint);
				
				textWidth = paint.measureText(name);
				textPath.reset();
				// The name sits 10 dp below the distance line.
				textPath.moveTo(-(textWidth/2) + (float)(iconWidth / 2), (float)(iconHeight + AppUtils.dpToPx(10)));
				textPath.lineTo((textWidth/2) + (float)(iconWidth / 2) , (float)(iconHeight + AppUtils.dpToPx(10)));
				textPath.transform(drawMatrix);
				
				canvas.drawTextOnPath(name, textPath, 0f, 0f, paint);
			}
			super.draw(canvas, mapView, hasHotspot);
		}
	}
	
	public void updateVisibility() {
		// A clickRadius of 0 means only a visit brings the hotspot into range; for example,
		// distance 12.5 with clickRadius 20 is in range. It reads hotspot, so call it only on
		// hotspot markers.
		if (hotspot.visited || (hotspot.clickRadius != 0 && distance <= hotspot.clickRadius) ) {
			inRange = true;
		}
		else {
			inRange = false;
		}
	}
}
