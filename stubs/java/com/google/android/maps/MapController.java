// Stand-in for the Google Maps v1 add-on's MapController: moves and zooms a MapView at once (no
// animation).
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.setMapCenter(point);
	}

	/**
	 * Jumps straight to the point.
	 */
	public void animateTo(GeoPoint point) {
		mapView.setMapCenter(point);
	}

	/**
	 * Returns the zoom level actually set, which is clamped to 1..21.
	 */
	public int setZoom(int zoomLevel) {
		return mapView.setZoomLevel(zoomLevel);
	}

	/**
	 * Pans the centre by the given number of pixels.
	 */
	public void scrollBy(int x, int y) {
		double worldSize = Projection.worldSize(mapView.zoomLevel());
		GeoPoint center = mapView.mapCenter();
		double cx = Projection.worldX(center, worldSize) + x;
		double cy = Projection.worldY(center, worldSize) + y;
		mapView.setMapCenter(Projection.fromWorld(cx, cy, worldSize));
	}
}
