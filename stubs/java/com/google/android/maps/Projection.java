// Stand-in for the Google Maps v1 add-on's Projection: turns GeoPoints into view pixels with
// Web-Mercator math (256 px tiles, the MapView's zoom level, centre and size).
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	static final int TILE_SIZE = 256;
	static final double MAX_LATITUDE = 85.05112878;

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Fills out (or a new Point when out is null) with the view pixel of the given point.
	 */
	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		double worldSize = worldSize(mapView.zoomLevel());
		GeoPoint center = mapView.mapCenter();
		double x = worldX(in, worldSize) - worldX(center, worldSize) + mapView.getWidth() / 2.0;
		double y = worldY(in, worldSize) - worldY(center, worldSize) + mapView.getHeight() / 2.0;
		out.set((int) Math.round(x), (int) Math.round(y));
		return out;
	}

	static double worldSize(int zoom) {
		return TILE_SIZE * Math.pow(2, zoom);
	}

	static double worldX(GeoPoint p, double worldSize) {
		double lng = p.getLongitudeE6() / 1E6;
		return (lng + 180.0) / 360.0 * worldSize;
	}

	static double worldY(GeoPoint p, double worldSize) {
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, p.getLatitudeE6() / 1E6));
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
	}

	/**
	 * The reverse of worldX/worldY: a world pixel back to a GeoPoint.
	 */
	static GeoPoint fromWorld(double x, double y, double worldSize) {
		double lng = x / worldSize * 360.0 - 180.0;
		double n = Math.PI - 2 * Math.PI * y / worldSize;
		double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
		lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat));
		// Longitude wraps round the globe.
		lng = ((lng + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
	}
}
