// Stand-in for the Google Maps v1 add-on's Overlay: something drawn on top of a MapView. The base
// draw does nothing.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public Overlay() {
	}

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
