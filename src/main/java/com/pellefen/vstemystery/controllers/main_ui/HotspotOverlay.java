/*
 * Draws hotspot markers over a live camera view, placing each one across the screen by its angle
 * from the device bearing and up or down by its distance. Named events from the shared EventBus
 * reach onResult, which adds markers, moves them between the visible and hidden lists, toggles
 * diagnostic mode, or pauses and resumes the camera. setData must be called before any handler or
 * update that reads scene or geoState. updateHotspots refreshes distances and then positions
 * markers, and a tap on the highlighted closest marker posts evaluateConditionalEvent for the
 * matching conditional objects.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.flurry.android.FlurryAgent;
import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.R;
import com.pellefen.vstemystery.UiLayout;
import com.pellefen.vstemystery.cache.Analytics;
import com.pellefen.vstemystery.cache.CacheListener;
import com.pellefen.vstemystery.cache.Event;
import com.pellefen.vstemystery.cache.EventBus;
import com.pellefen.vstemystery.model.Catalog;
import com.pellefen.vstemystery.model.ConditionalObject;
import com.pellefen.vstemystery.model.EventType;
import com.pellefen.vstemystery.model.HotspotObject;
import com.pellefen.vstemystery.model.LocationHolder;
import com.pellefen.vstemystery.model.map.AngleDifference;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.views.LiveViewCamera;
import com.pellefen.vstemystery.views.MarkerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Implements CacheListener so the EventBus can deliver events through onResult; the camera is the
 * first child, and markers added later draw above it.
 */
public class HotspotOverlay extends ViewGroup implements CacheListener {

	// pin bitmaps
	private Bitmap[] pinBitmaps = {
			BitmapFactory.decodeResource(getResources(),
					R.drawable.live_view_normal_green),
			BitmapFactory.decodeResource(getResources(),
					R.drawable.live_view_normal_blue),
			BitmapFactory.decodeResource(getResources(),
					R.drawable.live_view_selected_green),
			BitmapFactory.decodeResource(getResources(),
					R.drawable.live_view_selected_blue), };

	// observable properties
	private Catalog scene; // developed scene data
	/**
	 * Its location is the origin for every bearing and distance computed here.
	 */
	private LocationHolder geoState; // real-time location data

	// reusable objects and primitives
	MarkerView closestPoint;
	public boolean touchesEnabled;
	boolean hasPendingLayout;
	/**
	 * When true, updateDistances keeps each distance above 1 as it is instead of recomputing it
	 * from the location.
	 */
	boolean diagnosticMode;
	public LiveViewCamera cameraView;
	PointF screenPoint;
	/**
	 * One shared instance: computeAngleTo overwrites and returns it on every call, so a caller
	 * must read the result before the next call.
	 */
	AngleDifference angleResult;
	Rect hitRect;

	// container structures
	ArrayList<MarkerView> visiblePoints;
	/**
	 * Markers that are not children of this overlay, either because they were never shown or
	 * because hidePoint removed them.
	 */
	ArrayList<MarkerView> hiddenPoints;
	View homeView;

	// constructor
	public HotspotOverlay(Context context) {
		super(context);
		registerObservers();

		// reusable objects
		closestPoint = null;
		touchesEnabled = false;
		hasPendingLayout = false;
		diagnosticMode = false;
		cameraView = new LiveViewCamera(context);
		screenPoint = new PointF();
		angleResult = new AngleDifference();
		hitRect = new Rect();

		// data containers
		visiblePoints = new ArrayList<MarkerView>();
		hiddenPoints = new ArrayList<MarkerView>();

		// Being added first puts the camera beneath every marker in drawing order.
		this.addView(cameraView);
	}

	// the camera fills the whole overlay
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only the camera is placed here; markers get their frames from layoutHotspots.
		cameraView.layout(l, t, r, b);
	}

	// observer pattern
	@Override
	public void onResult(Event event) {
		// Each name here matches one registered in registerObservers; removeAllObservers drops all
		// eight subscriptions.
		if (event.getName().equals("addViewToOverlay")) {
			addViewToOverlay(event);
		} else if (event.getName().equals("addHotspotsToViews")) {
			addHotspotViews(event);
		} else if (event.getName().equals("turnPointVisible")) {
			showPoint(event);
		} else if (event.getName().equals("turnPointInvisible")) {
			hidePoint(event);
		} else if (event.getName().equals("toggleDiagnosticMode")) {
			toggleDiagnostic(event);
		} else if (event.getName().equals("hideLiveView")) {
			hideOtherViews(event);
		} else if (event.getName().equals("showLiveView")) {
			showAllViews(event);
		} else if (event.getName().equals("removeAllObservers")) {
			unregisterObservers();
		}
	}

	// register & unregister observers
	public void registerObservers() {
		EventBus.getInstance().addObserver(this, "addViewToOverlay", null);
		EventBus.getInstance().addObserver(this, "addHotspotsToViews", null);
		EventBus.getInstance().addObserver(this, "turnPointVisible", null);
		EventBus.getInstance().addObserver(this, "turnPointInvisible", null);
		EventBus.getInstance().addObserver(this, "toggleDiagnosticMode", null);
		EventBus.getInstance().addObserver(this, "hideLiveView", null);
		EventBus.getInstance().addObserver(this, "showLiveView", null);
		EventBus.getInstance().addObserver(this, "removeAllObservers", null);
	}

	public void unregisterObservers() {
		EventBus.getInstance().removeObserver(this, "addViewToOverlay", null);
		EventBus.getInstance().removeObserver(this, "addHotspotsToViews", null);
		EventBus.getInstance().removeObserver(this, "turnPointVisible", null);
		EventBus.getInstance().removeObserver(this, "turnPointInvisible", null);
		EventBus.getInstance().removeObserver(this, "toggleDiagnosticMode", null);
		EventBus.getInstance().removeObserver(this, "hideLiveView", null);
		EventBus.getInstance().removeObserver(this, "showLiveView", null);
		EventBus.getInstance().removeObserver(this, "removeAllObservers", null);
	}

	public void setData(Catalog scene, LocationHolder geoState) {
		this.scene = scene;
		this.geoState = geoState;
	}

	// ************************************* Hotspot Computations
	// *********************************************************//

	// calculate the angle difference between the current bearing and the result
	public AngleDifference computeAngleTo(float bearing, MarkerView point) {
		// Reset first because angleResult is shared with earlier calls.
		angleResult.angle = 0;
		angleResult.toLeft = true;

		double b = bearing;
		double lat1 = AppUtils.degreesToRadiansDouble(geoState.location.getLatitude());
		double lat2 = AppUtils.degreesToRadiansDouble(point.item.location.getLatitude());
		double dLong = AppUtils.degreesToRadiansDouble(point.item.location.getLongitude()
				- geoState.location.getLongitude());

		// Initial great-circle bearing from the device to the marker; 90° minus atan2(x, y) is the
		// same angle as atan2(y, x) modulo 360, and it can come out negative, hence the shift into
		// 0..360.
		double y = Math.sin(dLong) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)
				* Math.cos(lat2) * Math.cos(dLong);
		double brg = AppUtils.degreesToRadians(90)
				- Math.atan2(x, y);

		brg = AppUtils.radiansToDegrees(brg);

		if (brg < 0)
			brg = 360 + brg;

		// first case - bearing > target brg
		if (b > brg) {
			if (b > 180 && brg < 180) {
				// adjust from 360
				angleResult.angle = brg + (360 - b);
				angleResult.toLeft = false;
			} else {
				// don't adjust frm 360
				angleResult.angle = b - brg;
				angleResult.toLeft = true;
			}
		} else {
			// second case - bearing target > bearing
			// adjust from 360
			if ((b < 180 && brg > 180)) {
				angleResult.angle = (360 - brg + b);
				angleResult.toLeft = true;
			} else {
				// don't adjust from 360
				angleResult.angle = brg - b;
				angleResult.toLeft = false;
			}
		}

		// The branches above can produce the long way round. Example: b=190 and brg=170 give
		// 170+170=340 to the right, which becomes |340−360|=20 to the left.
		if (angleResult.angle > 180) {
			angleResult.angle = Math.abs(angleResult.angle - 360);
			angleResult.toLeft = !angleResult.toLeft;
		}

		return angleResult;
	}

	public void updateHotspots(float bearing) {
		updateDistances();
		layoutHotspots(bearing);
	}

	public void layoutHotspots(float bearing) {
		// with the new bearing value, compute the new location of each view that
		// has been added to the overlay
		double closestAngle = 1000.0;
		PointF currentPoint = screenPoint;
		closestPoint = null;
		int closeIndex = 0;
		int xOffset = 0;
		int yOffset = 0;
		MarkerView point;

		for (int i = 0; i < visiblePoints.size(); i++) {
			point = visiblePoints.get(i);
			angleResult = computeAngleTo(bearing, point);

			// The horizontal position starts at baseMedium and moves left or right by the angle,
			// scaled by baseSmall.
			if (angleResult.toLeft)
				currentPoint.x = (float) ((UiLayout.baseMedium - angleResult.angle) * UiLayout.baseSmall);
			else
				currentPoint.x = (float) ((UiLayout.baseMedium + angleResult.angle) * UiLayout.baseSmall);

			// store the hotspot that is closest to the zero degree axis
			if (angleResult.angle < closestAngle) {
				closestPoint = point;
				closestAngle = angleResult.angle;
				closeIndex = i;
			}
			point.selected = false;

			// check if we can move the view to the offscreen target point
			xOffset = point.getPreferredWidth() / 2;
			// A marker is hidden only when its centre is more than half its width past an edge,
			// that is, when it is fully off screen. A GONE state set by hideOtherViews is never
			// overridden.
			if (currentPoint.x < -xOffset
					|| currentPoint.x > UiLayout.screenWidth + xOffset) {
				if (point.getVisibility() != View.GONE)
					point.setVisibility(View.INVISIBLE);
			} else {
				// farther points sit higher on the screen
				if (point.distance >= 91) {
					currentPoint.y = UiLayout.topPanelHeight;
				} else if (point.distance <= 10) {
					currentPoint.y = UiLayout.contentHeight;
				} else {
					currentPoint.y = (float) (UiLayout.topPanelHeight + ((UiLayout.contentHeight - UiLayout.topPanelHeight) / 81)
							* (91 - point.distance));
				}
				yOffset = point.getPreferredHeight() / 2;
				point.layout((int) currentPoint.x - xOffset,
						(int) currentPoint.y - yOffset,
						(int) currentPoint.x + xOffset,
						(int) currentPoint.y + yOffset);
				if (point.getVisibility() != View.GONE)
					point.setVisibility(View.VISIBLE);
			}
		}

		// if the point closest to the bearing is within the sensor threshhold
		if (closestAngle < UiLayout.textSize) {
			Hashtable<String, Object> userInfo = new Hashtable<String, Object>();
			userInfo.put("point", closestPoint);
			EventBus.getInstance().post(
					new Event("pointClosestToCenter", null, userInfo));
			visiblePoints.get(closeIndex).selected = true;
		} else {
			closestPoint = null;
			EventBus.getInstance().post(new Event("hideHUDInfo", null, null));
		}
	}

	public void updateDistances() {
		// refresh each point's distance, subtitle and scale; in diagnostic
		// mode only points without a usable distance are refreshed
		MarkerView point;
		double distance, percentage;

		for (int i = 0; i < visiblePoints.size(); ++i) {
			point = visiblePoints.get(i);
			// A NaN distance fails the <= 1 test, so in diagnostic mode it is not recomputed.
			if (!diagnosticMode || point.distance <= 1) {
				distance = geoState.location.distanceTo(point.item.location);
				point.distance = distance;
				if (!Double.isNaN(distance))
					point.subtitle = AppUtils.formatDistance(distance);
				else
					point.subtitle = "";
			}
			point.updateHighlighted();
			// The scale is frameRate divided by distance, clamped to 0.15..1.25. A distance of 0
			// gives Infinity, which clamps to 1.25.
			percentage = (1 / point.distance) * UiLayout.frameRate;
			if (percentage > 1.25)
				percentage = 1.25;
			else if (percentage < 0.15f)
				percentage = 0.15f;
			point.scale = percentage;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int touchedPoint;

		// Only ACTION_UP acts. Returning true for every event is what lets this view keep
		// receiving the gesture after ACTION_DOWN.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Only the current closest marker can be tapped, and only while highlighted. Its hit
			// rect is in this overlay's coordinates, the same space as event.getX and event.getY.
			if (closestPoint != null && closestPoint.highlighted) {
				closestPoint.getHitRect(hitRect);
				if (hitRect.contains((int) event.getX(),
						(int) event.getY()))
					touchedPoint = closestPoint.item.id;
				else
					touchedPoint = -1;

				if (touchedPoint != -1) {
					// The loop does not stop at a match, so each conditional object sharing the id
					// is logged and posted.
					for (int i = 0; i < scene.conditionalObjects.size(); i++) {
						if (scene.conditionalObjects.get(i).id == touchedPoint) {
							Analytics.logEvent(
									EventType.TRIGGER_HOTSPOT,
									scene.conditionalObjects.get(i).title);
							HashMap<String, String> flurryParams = new HashMap<String, String>();
							flurryParams.put("TriggerMethod", "Click");

							FlurryAgent.logEvent("PointTriggered", flurryParams);
							Hashtable<String, Object> userInfo = new Hashtable<String, Object>();
							userInfo.put("conditionalObject",
									scene.conditionalObjects.get(i));
							EventBus.getInstance().post(
									new Event("evaluateConditionalEvent", null,
											userInfo));
						}
					}
				}
			}
		}
		return true;
	}

	// methods for dynamic update of the view
	public void addHotspotViews(Event event) {
		PointF startPoint;

		for (ConditionalObject object : scene.conditionalObjects) {
			// The class comparison is exact, so subclasses of HotspotObject are skipped.
			if (object.getClass() == HotspotObject.class) {
				HotspotObject aPoint = (HotspotObject) object;

				// start off screen
				startPoint = new PointF();
				// New markers start 200 pixels left of the screen until layoutHotspots moves them.
				startPoint.x = -200;
				startPoint.y = UiLayout.screenHeight / 2;

				MarkerView newPoint = new MarkerView(FreshAiR.getCurrent(),
						startPoint, aPoint, pinBitmaps);
				newPoint.layout(0, 0, UiLayout.screenWidth,
						UiLayout.screenHeight);
				boolean objectVisible = (Boolean) scene.stateTable.getValue(aPoint.id,
						"visible");
				// A marker is shown only when the state table marks it visible and its roleId
				// equals the chosenRole value stored under id -4.
				if ((objectVisible)
						&& (aPoint.roleId == ((Integer) scene.stateTable.getValue(-4,
								"chosenRole")).intValue())) {
					// The view itself is attached through the addViewToOverlay event, which this
					// overlay handles itself, rather than through a direct addView.
					visiblePoints.add(newPoint);
					Hashtable<String, Object> userInfo = new Hashtable<String, Object>();
					userInfo.put("pointKey", newPoint);
					EventBus.getInstance().post(
							new Event("addViewToOverlay", null, userInfo));
				} else {
					hiddenPoints.add(newPoint);
				}
			}
		}
	}

	public void toggleDiagnostic(Event event) {
		diagnosticMode = !diagnosticMode;
	}

	public void hideOtherViews(Event event) {
		// Every child except the camera is set GONE, so layoutHotspots leaves them GONE until
		// showAllViews runs.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i).getClass() != LiveViewCamera.class)
				getChildAt(i).setVisibility(View.GONE);
		}
		// The camera stays in place but stops until showLiveView.
		cameraView.onPause();
	}

	public void showAllViews(Event event) {
		for (int i = 0; i < getChildCount(); i++) {
			// This also makes markers visible that layoutHotspots had hidden as off screen; the
			// next layout pass hides them again.
			getChildAt(i).setVisibility(View.VISIBLE);
		}
		cameraView.onResume();
	}

	public void showPoint(Event event) {
		MarkerView point;
		// The id of the marker to show is read from the "visible" key, the same key hidePoint
		// uses. Only the first match moves.
		int visiblePoint = (Integer) event.getUserInfo().get("visible");
		for (int i = 0; i < hiddenPoints.size(); i++) {
			if (hiddenPoints.get(i).item.id == visiblePoint) {
				point = hiddenPoints.get(i);
				Hashtable<String, Object> userInfo = new Hashtable<String, Object>();
				userInfo.put("pointKey", point);
				EventBus.getInstance().post(new Event("addViewToOverlay", null, userInfo));
				visiblePoints.add(point);
				hiddenPoints.remove(i);
				break;
			}
		}
	}

	public void hidePoint(Event event) {
		MarkerView pointToHide;
		int invisiblePoint = (Integer) event.getUserInfo().get("visible");
		for (int i = 0; i < visiblePoints.size(); i++) {
			if (visiblePoints.get(i).item.id == invisiblePoint) {
				pointToHide = visiblePoints.get(i);
				hiddenPoints.add(pointToHide);
				visiblePoints.remove(i);
				// Removed as a child as well as moved, so showPoint must add the view again
				// through addViewToOverlay.
				removeView(pointToHide);
				break;
			}
		}
	}

	public void addViewToOverlay(Event event) {
		MarkerView markerView = (MarkerView) event.getUserInfo().get("pointKey");
		addView(markerView);
	}

	public void addOverlayView(View view) {
		this.addView(view);
		homeView = view;
	}

	public void setTouchesEnabled(boolean enabled) {
		touchesEnabled = enabled;
	}

	public void hideCamera() {
		// Unlike hideOtherViews, this only hides the camera; it does not pause it.
		cameraView.setVisibility(View.GONE);
	}

	public void showCamera() {
		cameraView.setVisibility(View.VISIBLE);
	}
}
