package com.pellefen.vstemystery.controllers.main_ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.TestApp;
import com.pellefen.vstemystery.controllers.GameController;
import com.pellefen.vstemystery.controllers.GameListController;
import com.pellefen.vstemystery.controllers.carousel.RealitiesMenuView;
import com.pellefen.vstemystery.controllers.detail.FrontendView;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** Plays a game of the server stand-in as a player does: taps, Back, location fixes and heading. */
final class Game {
	static FreshAiR activity;
	private static long fixTime = System.currentTimeMillis();

	/** Launches the app with location on and an orientation sensor; Play comes later. */
	static void launch() {
		// Any audio or video plays for a second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		activity = TestApp.launch();
		LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
	}

	/** Launches the app and taps Play on the game's details, then waits until the game is loaded. */
	static GameController play(int gameId) {
		launch();
		FrontendView.getInstance().showGameInfo(GameListController.getInstance().findGame(gameId), false);
		return tapPlay();
	}

	static GameController tapPlay() {
		TestApp.idleFor(500);
		for (LinearLayout button : TestApp.find(root(), LinearLayout.class))
			if (button.hasOnClickListeners() && TestApp.screenText(button).matches("(Play|Resume)\n"))
				button.performClick();
		TestApp.waitFor(() -> GameController.getInstance().reality != null && !GameController.getInstance().loadingDialog.isShowing());
		return GameController.getInstance();
	}

	/**
	 * From the details of the game left, The Old Town Mystery: back to My Realities, its Recently
	 * Played page, Resume Saved Reality.
	 */
	static GameController resume() {
		back();
		FrontendView.getInstance().selectContent(1);
		TestApp.idleFor(1000);
		TestApp.find(root(), RealitiesMenuView.class).get(0).showNextPage();
		TestApp.idleFor(1000);
		assertTrue(TestApp.screenText(root()).contains("Resume Saved Reality: The Old Town Mystery"));
		for (ListView list : TestApp.find(root(), ListView.class))
			if (TestApp.screenText(list).contains("Resume Saved"))
				list.performItemClick(list.getChildAt(1), 1, 1);
		return tapPlay();
	}

	static View root() {
		return activity.getWindow().getDecorView();
	}

	static void chooseRole(int row) {
		RoleListView roles = TestApp.find(root(), RoleListView.class).get(0);
		roles.performItemClick(roles.getChildAt(row), row, row);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.idleFor(100);
	}

	/** The title of the modal shown, null when none is. */
	static String modal() {
		ModalView modal = GameController.getInstance().dialogManager;
		return modal.getParent() != null ? modal.title : null;
	}

	static void done() {
		GameController.getInstance().dialogManager.doneButton.performClick();
		TestApp.idleFor(100);
	}

	static void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestApp.idleFor(100);
	}

	static void fix(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setAccuracy(5);
		fix.setTime(fixTime += 60000);
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The tracker asks for a fix a second at most.
		TestApp.idleFor(1000);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		TestApp.idleFor(100);
	}

	static void heading(float degrees) {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] { degrees, 0, 0 }).build());
		TestApp.idleFor(100);
	}

	static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		TestApp.idleFor(100);
	}

	/** Opens the navigation bar and taps its item with this label. */
	static void menu(String label) {
		NavigationBar bar = TestApp.find(root(), NavigationBar.class).get(0);
		bar.handle.performClick();
		TestApp.idleFor(300);
		for (MenuItem item : bar.content.items)
			if (item.active && item.label.equals(label))
				touch(bar, bar.content.getLeft() + item.itemBounds.centerX(), bar.content.getTop() + item.itemBounds.centerY());
	}

	/** How many of the item the player carries. */
	static int count(int itemId) {
		Integer count = (Integer) GameController.getInstance().reality.stateTable.getValue(-3, String.valueOf(itemId));
		return count == null ? 0 : count;
	}
}
