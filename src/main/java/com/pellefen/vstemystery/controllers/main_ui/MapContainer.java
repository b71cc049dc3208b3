/*
 * Holds a single satellite MapView in a ViewGroup that positions and draws it by hand, as a square
 * 1.12 times the screen width, centred on screen and rotated by the current heading. EventBus
 * events add, show and hide hotspot markers for the loaded level, and location updates move the
 * player MarkerOverlay and refresh each hotspot's distance. Short single-finger taps on in-range
 * markers become evaluateConditionalEvent posts. loadLevel must run before any hotspot event or
 * location update, since those read level and region.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.UiLayout;
import com.pellefen.vstemystery.cache.Analytics;
import com.pellefen.vstemystery.cache.CacheListener;
import com.pellefen.vstemystery.cache.Event;
import com.pellefen.vstemystery.cache.EventBus;
import com.pellefen.vstemystery.model.Catalog;
import com.pellefen.vstemystery.model.EventType;
import com.pellefen.vstemystery.model.HotspotObject;
import com.pellefen.vstemystery.model.LocationHolder;
import com.pellefen.vstemystery.support.AppUtils;

import java.util.HashMap;
import java.util.Hashtable;

public class MapContainer extends ViewGroup implements CacheListener {
	private static MapContainer instance = null;
	MapView mapView;
	MapController mapController;
	MarkerOverlay overlay;
	String apiKey;
	LocationHolder region;
	Catalog level;
	/**
	 * -1 means no heading, so dispatchDraw and hotspotAt skip rotation; a real heading of exactly
	 * -1 is treated the same way.
	 */
	float heading = -1;
	/**
	 * For a 1080 px wide screen, (int)(1080*1.12) = 1209, halved to 604, so the map is a 1208 px
	 * square.
	 */
	final int halfWidth = (int) (UiLayout.screenWidth*1.12) / 2;
	final int halfHeight = halfWidth;
	final int centerX = UiLayout.screenWidth / 2;
	final int centerY = UiLayout.screenHeight / 2;
	
	private long touchDownTime = 0;
	private float touchDownX = 0;
	private float touchDownY = 0;
	
	private MapContainer(Context context, String pApiKey) {
		super(context);
		mapView = new MapView(context, pApiKey);
		apiKey = pApiKey;
		
		// onLayout does nothing, so the map's bounds are set here; on a 1080x1920 screen they come
		// to (-64, 356, 1144, 1564).
		mapView.layout(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
		registerEvents();
		mapView.setSatellite(true);
		mapView.setClickable(true);
		if (android.os.Build.VERSION.SDK_INT >= 11) 
			mapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		mapController = mapView.getController();
		this.addView(mapView);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Do nothing. We will take care of the layout manually.
	}
	
	/**
	 * Created lazily with whatever FreshAiR.getCurrent returns at the first call; later calls
	 * return that same instance.
	 */
	public synchronized static MapContainer getInstance() {
		if (instance == null) {
			instance = new MapContainer(FreshAiR.getCurrent(), "YOUR_MAPS_API_KEY");
		}
		return instance;
	}
	
	public void registerEvents() {
		EventBus.getInstance().addObserver( this, "addHotspotsToViews", null );
		EventBus.getInstance().addObserver( this, "turnPointVisible", null );
		EventBus.getInstance().addObserver( this, "turnPointInvisible", null );
		EventBus.getInstance().addObserver( this, "removeAllObservers", null );
	}
	
	/**
	 * Recycles each MarkerOverlay's current icon bitmap before dropping the overlays, hides the
	 * container and reapplies the map settings; callers must make the container visible again
	 * themselves.
	 */
	public synchronized void reset() {
		for (Overlay o : mapView.getOverlays()) {
			if (o.getClass() == MarkerOverlay.class) {
				MarkerOverlay mo = (MarkerOverlay) o;
				mo.icon.recycle();
			}
		}
		
		this.setVisibility(GONE);
		mapView.getOverlays().clear();
		overlay = null;
		mapView.layout(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
		mapView.setSatellite(true);
		mapView.setClickable(true);
		mapController = mapView.getController();
		if (android.os.Build.VERSION.SDK_INT >= 11) 
			mapView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	/**
	 * The player marker goes at the region's location while the camera centres on the level's
	 * configured centre and zoom.
	 */
	public void loadLevel(Catalog pLevel, LocationHolder pRegion) {
		this.reset();
		level = pLevel;
		region = pRegion;
		overlay = new MarkerOverlay(this, locationToGeoPoint(region.location));
				
		this.mapController.setCenter(this.locationToGeoPoint(level.locationSet.center.center));
		this.zoomTo(level.locationSet.center.zoomLevel);
		
		mapView.getOverlays().add(overlay);
	}
	
	/**
	 * Handles the events this view has registered for.
	 * 
	 * @param e - The event holding the trigger info.
	 */
	@Override
	public void onResult(Event e){
		if (e.getName().equals("addHotspotsToViews")) {
			addHotspots(e);
		}
		else if (e.getName().equals("turnPointVisible")) {
			showHotspot(e);
		}
		else if (e.getName().equals("turnPointInvisible")) {
			hideHotspot(e);
		}
	}
	
	/**
	 * Adds a marker for every HotspotObject whose visible state is true and whose roleId equals
	 * the chosenRole value stored under id -4. It does not check for existing overlays, and new
	 * markers keep inRange false until updateLocation runs.
	 */
	private void addHotspots(Event e) {
		for (int i = 0; i < level.conditionalObjects.size(); i++) {
			if (level.conditionalObjects.get(i).getClass() == HotspotObject.class) {
				HotspotObject point = (HotspotObject) level.conditionalObjects.get(i);
				if ((Boolean) level.stateTable.getValue(point.id, "visible") && point.roleId == ((Integer) level.stateTable.getValue(-4, "chosenRole"))) {
					mapView.getOverlays().add(new MarkerOverlay(this, point));
				}
			}
		}
		mapView.invalidate();
	}
	
	private boolean hasHotspotOverlay(int hotspotId) {
		for (Overlay o : mapView.getOverlays()) {
			if (o.getClass() == MarkerOverlay.class) {
				MarkerOverlay mo = (MarkerOverlay) o;
				if (mo.hotspotId == hotspotId) return true;
			}
		}
		return false;
	}
	
	private void showHotspot(Event e) {
		// The hotspot id to show arrives under the userInfo key visible.
		int pointToShow = (Integer) e.getUserInfo().get("visible");
		for (int i = 0; i < level.conditionalObjects.size(); i++) {
			if (level.conditionalObjects.get(i).getClass() == HotspotObject.class) {
				HotspotObject point = (HotspotObject) level.conditionalObjects.get(i);
				if (point.id == pointToShow) {
					if (!hasHotspotOverlay(point.id)) {
						MarkerOverlay overlay = new MarkerOverlay(this, point);
						mapView.getOverlays().add(overlay);
						// A new marker has distance 0, so any hotspot with a positive clickRadius
						// counts as in range until the next updateLocation; for example,
						// clickRadius 30 gives 0 <= 30.
						overlay.updateVisibility();
					}
					break;
				}
			}
		}
		mapView.invalidate();
	}

	private synchronized void hideHotspot(Event e) {
		int pointToHide = (Integer) e.getUserInfo().get("visible");
		for (int i = 0; i < mapView.getOverlays().size(); i++) {
			if (((MarkerOverlay) mapView.getOverlays().get(i)).hotspotId == pointToHide) {
				// Stops after the first match, so the loop never reads on past indices shifted by
				// the removal.
				mapView.getOverlays().remove(i);
				break;
			}
		}
		mapView.invalidate();
	}
	
	public void setCurrentHeading(float h) {
		heading = h;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		if (heading != -1) {
			// View.draw does not apply the map's own bounds, so the canvas is moved to the map's
			// top-left and rotated about its centre (halfWidth, halfHeight), which lands on the
			// screen centre; heading 90 turns the map 90 degrees counterclockwise.
			canvas.translate(centerX - halfWidth, centerY - halfHeight);
			canvas.rotate(-heading, halfWidth, halfHeight);
		}
		mapView.draw(canvas);
		canvas.restore();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		
		// Single-finger moves are swallowed so one finger cannot pan the map; other single-finger
		// events and all multi-touch events still reach super.
		if (ev.getPointerCount() == 1) {
			if (ev.getAction() == MotionEvent.ACTION_MOVE)
				return false;
			else if(ev.getAction() == MotionEvent.ACTION_DOWN) {
				touchDownTime = ev.getEventTime();
				touchDownX = ev.getX();
				touchDownY = ev.getY();
			}
			else if (ev.getAction() == MotionEvent.ACTION_UP) {
				long upTime = ev.getEventTime();
				float upX = ev.getX();
				float upY = ev.getY();
				
				long timeDelta = Math.abs(upTime - touchDownTime);
				float xDelta = Math.abs(upX - touchDownX);
				float yDelta = Math.abs(upY - touchDownY);
				
				// A tap lasts at most 250 ms and moves at most 25 px on each axis: down at (100,
				// 200) at 1000 ms and up at (110, 215) at 1200 ms qualifies.
				if (timeDelta <= 250 && xDelta <= 25 && yDelta <= 25) {
					HotspotObject hotspot = hotspotAt(ev.getX(), ev.getY());
					if (hotspot != null) {
						Analytics.logEvent(EventType.TRIGGER_HOTSPOT, hotspot.title);
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("TriggerMethod", "MapClick");
						FlurryAgent.logEvent("PointTriggered", params);
						
						Hashtable<String, Object> conditionCheckParams = new Hashtable<String, Object>();
						conditionCheckParams.put("conditionalObject", hotspot);
						EventBus.getInstance().post(new Event("evaluateConditionalEvent", null, conditionCheckParams));
					}
				}
			}
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Returns the first in-range hotspot marker, in overlay order, whose hit box contains the
	 * touch, or null.
	 */
	private synchronized HotspotObject hotspotAt(float x, float y) {
		Point screenPoint = new Point();
		HotspotObject result = null;
		Matrix touchMatrix = new Matrix();
		RectF touchPoint = new RectF();
		
		for (Overlay o : mapView.getOverlays()) {
			if(!o.getClass().equals(MarkerOverlay.class))
				continue;
			MarkerOverlay marker = (MarkerOverlay) o;
			
			if(!marker.hasHotspot || !marker.inRange)
				continue;
			
			mapView.getProjection().toPixels(marker.point, screenPoint);
			
			
			float[] pixelPoint = new float[] {(float)screenPoint.x, (float)screenPoint.y};
			
			touchMatrix.reset();
			//Apply the same rotation and offset as the drawn map to the touch matrix
			if (heading != -1) {
				// postRotate then postTranslate gives the same transform as the canvas's translate
				// followed by rotate, so the projected pixel ends up where the marker is drawn on
				// screen.
				touchMatrix.postRotate(-(heading), halfWidth, halfHeight);
				touchMatrix.postTranslate(centerX - halfWidth, centerY - halfHeight);
			}
			
			
			touchMatrix.mapPoints(pixelPoint);
			// The hit box is 1.25 times the current icon, reaching three quarters above the point
			// and one quarter below; a 40x60 icon gives (-25, -56.25, 25, 18.75) around the point.
			float touchWidth = (1.25f) * (float)marker.icon.getWidth();
			float touchHeight = (1.25f) * (float)marker.icon.getHeight();
			
			touchPoint.set((-touchWidth / 2), (-3 * touchHeight / 4), (touchWidth / 2), touchHeight/4);
			touchMatrix.reset();
			touchMatrix.postTranslate(pixelPoint[0], pixelPoint[1]);
			touchMatrix.mapRect(touchPoint);
			
			if ( touchPoint.contains(x, y) ) {
				result = marker.hotspot;
				break;
			}
		}
		return result;
	}
	
	private GeoPoint pointToGeoPoint(PointF p) {
		// Treats x as latitude and y as longitude in degrees, scaled to microdegrees and
		// truncated: 45.5 becomes 45500000.
		int xE6 = (int) (p.x*1E6);
		int yE6 = (int) (p.y*1E6);
		return new GeoPoint(xE6, yE6);
	}
	
	GeoPoint locationToGeoPoint(Location loc){
		int latE6 = (int) (loc.getLatitude() * 1000000);
		int lngE6 = (int) (loc.getLongitude() * 1000000);
		return new GeoPoint(latE6, lngE6);
	}
	
	@Override
	public void scrollBy(int x, int y) {
		mapController.scrollBy(x, y);
	}
	
	public void setCenter(PointF center) {
		final GeoPoint geocenter = pointToGeoPoint(center);
		if (overlay != null)
			overlay.point = geocenter;
		mapController.setCenter(geocenter);
	}
	
	public synchronized void updateLocation(Location loc) {
		final GeoPoint point = locationToGeoPoint(loc);
		setCenter(new PointF((float)loc.getLatitude(), (float)loc.getLongitude()));
		for (Overlay o : mapView.getOverlays()) {
			if (o.getClass() == MarkerOverlay.class) {
				MarkerOverlay mo = (MarkerOverlay) o;
				if(mo.hasHotspot) {
					// A play-anywhere game's hotspots move onto the player at the first fix.
					mo.point = locationToGeoPoint(mo.hotspot.location);
					// Distance is measured from region.location, not from loc; a NaN result gives
					// empty distance text.
					mo.distance = region.location.distanceTo(mo.hotspot.location);
					if(!Double.isNaN(mo.distance))
						mo.distanceText = AppUtils.formatDistance(mo.distance);
					else 
						mo.distanceText = "";
					// Refreshes inRange from the new distance, which decides the pin colour and
					// whether the marker can be tapped.
					mo.updateVisibility();
				}
			}
		}
		if (overlay != null)
			overlay.point = point;
		mapController.animateTo(point);
	}
	
	public int zoomTo(int zoomLevel) {
		return mapController.setZoom(zoomLevel);
	}
}
