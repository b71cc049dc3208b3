// Stand-in for the Google Maps v1 add-on's MapView: no tiles are fetched; it draws a plain
// background colour and then its overlays, placed by a Web-Mercator Projection.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	private final String apiKey;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller;
	private final Projection projection;
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = MIN_ZOOM;
	private boolean satellite = false;

	public MapView(Context context, String apiKey) {
		super(context);
		this.apiKey = apiKey;
		controller = new MapController(this);
		projection = new Projection(this);
		setWillNotDraw(false);
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public Projection getProjection() {
		return projection;
	}

	GeoPoint mapCenter() {
		return center;
	}

	void setMapCenter(GeoPoint point) {
		if (point != null) {
			center = point;
			invalidate();
		}
	}

	int zoomLevel() {
		return zoom;
	}

	int setZoomLevel(int level) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		invalidate();
		return zoom;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Dark green-grey stands in for satellite imagery, pale beige for the street map.
		canvas.drawColor(satellite ? Color.rgb(46, 58, 44) : Color.rgb(236, 232, 220));
		// A copy, so an overlay may change the list while it is drawn.
		List<Overlay> current = new ArrayList<Overlay>(overlays);
		for (Overlay o : current) {
			o.draw(canvas, this, false);
		}
	}
}
