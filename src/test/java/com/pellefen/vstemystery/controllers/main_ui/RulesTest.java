package com.pellefen.vstemystery.controllers.main_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.pellefen.vstemystery.TestApp;
import com.pellefen.vstemystery.cache.Event;
import com.pellefen.vstemystery.cache.EventBus;
import com.pellefen.vstemystery.controllers.GameController;
import com.pellefen.vstemystery.model.Catalog;
import com.pellefen.vstemystery.model.state.StateTable;
import com.pellefen.vstemystery.views.MarkerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the sample game: roles, the start tree, hotspots, content, items, history, triggers, its end. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/** Plays the sample game as the detective up to the end of the briefing, which gives the magnifying glass. */
	private static GameController detective() {
		GameController game = Game.play(1001);
		Game.chooseRole(0);
		Game.done();
		Game.done();
		return game;
	}

	private static List<Integer> liveViewIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (MarkerView marker : TestApp.find(Game.root(), HotspotOverlay.class).get(0).visiblePoints)
			ids.add(marker.item.id);
		return ids;
	}

	private static void post(GameController game, int objectId) {
		Hashtable<String, Object> info = new Hashtable<String, Object>();
		info.put("conditionalObject", game.reality.findConditionalObject(objectId));
		EventBus.getInstance().post(new Event("evaluateConditionalEvent", null, info));
	}

	@Test
	public void choosingARoleRunsTheStartTreeOfThatRole() {
		GameController game = Game.play(1001);
		// set by the hotspot while the game loaded
		assertEquals(false, game.reality.stateTable.getValue(201, "visible"));
		Game.chooseRole(1);
		assertEquals(2, game.reality.stateTable.getValue(-4, "chosenRole"));
		assertEquals("Welcome", Game.modal());
		Game.done();
		// the detective's branch fails its role condition, so nextIfFalse runs
		assertEquals("Journalist briefing", Game.modal());
		Game.done();
		assertEquals(1, Game.count(502));
		assertEquals(0, Game.count(501));
		assertEquals("[203, 204]", liveViewIds().toString());
		// Before any fix the player stands at the map's centre, by the museum archive, which does not run.
		assertNull(Game.modal());
	}

	@Test
	public void contentIsShownOneAfterAnother() {
		GameController game = detective();
		// The cathedral steps need the great square visited first: nextIfFalse shows a text, then nothing.
		post(game, 201);
		assertEquals("Missing tool", Game.modal());
		Game.done();
		assertNull(Game.modal());
		// A phone call plays its audio.
		post(game, 202);
		assertEquals("The Iron Boy", Game.modal());
		assertTrue(game.dialogManager.audioUrl, game.dialogManager.audioUrl.endsWith("/1001/w/call.wav"));
	}

	@Test
	public void aHotspotRunsWhenItsMarkerIsTappedOrThePlayerWalksIntoIt() {
		GameController game = detective();
		// 28 m south of the great square: in click range, outside its proximity radius
		Game.fix(59.32480, 18.07063);
		Game.heading(0);
		assertNull(Game.modal());
		MarkerView marker = TestApp.find(Game.root(), HotspotOverlay.class).get(0).closestPoint;
		assertTrue(marker.highlighted);
		// The tap near the marker's lower edge comes as on a device, where the game lies below a
		// 24 px status bar: its screen coordinates are 24 px lower than the game's.
		long now = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent tap = MotionEvent.obtain(now, now, action, marker.getLeft() + marker.getWidth() / 2, marker.getBottom() - 5 + 24, 0);
			tap.offsetLocation(0, -24);
			game.dispatchTouchEvent(tap);
		}
		TestApp.idleFor(100);
		assertEquals("The great square", Game.modal());
		Game.done();
		assertEquals(true, game.reality.stateTable.getValue(200, "visited"));
		// its effect shows the cathedral steps, which run when the player walks up to them
		assertTrue(liveViewIds().contains(201));
		Game.fix(59.32570, 18.07058);
		assertEquals("Cathedral steps", Game.modal());
	}

	@Test
	public void aHotspotRunsWhenItsMapPinIsTappedBeforeAnyHeading() {
		detective();
		Game.fix(59.32480, 18.07063);
		Game.menu("Map");
		MarkerOverlay pin = (MarkerOverlay) MapContainer.getInstance().mapView.getOverlays().get(1);
		assertEquals(200, pin.hotspotId);
		Point at = MapContainer.getInstance().mapView.getProjection().toPixels(pin.point, null);
		Game.touch(MapContainer.getInstance(), at.x, at.y);
		assertEquals("The great square", Game.modal());
	}

	@Test
	public void theItemsViewListsWhatThePlayerCarriesAndShowsItsImage() {
		GameController game = detective();
		Game.menu("Items");
		assertEquals("Items", Game.modal());
		ItemListView items = TestApp.find(Game.root(), ItemListView.class).get(0);
		assertEquals("1 Magnifying glass\n", TestApp.screenText(items));
		items.performItemClick(items.getChildAt(0), 0, 0);
		assertEquals("Magnifying glass", Game.modal());
		WebView page = (WebView) game.dialogManager.contentView;
		String image = game.reality.items.get(0).media.localUri.toString();
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://media.example/arengine/#loadImage?img=" + image);
		assertTrue(game.imageDetailView.isShown());
	}

	@Test
	public void theHistoryListsSeenContentAndShowsItAgain() {
		GameController game = detective();
		Game.menu("History");
		HistoryListView history = TestApp.find(Game.root(), HistoryListView.class).get(0);
		assertEquals("Welcome\nDetective briefing\n", TestApp.screenText(history));
		history.performItemClick(history.getChildAt(1), 1, 1);
		assertEquals("Detective briefing", Game.modal());
		assertEquals(2, game.reality.contentHistory.size());
	}

	@Test
	public void theHistoryListsContentShownAgainAfterAResumeOnce() {
		Game.play(1001);
		Game.chooseRole(0);
		Game.back();
		Game.menu("Leave");
		Game.resume();
		assertEquals("Detective briefing", Game.modal());
		Game.menu("History");
		assertEquals("Welcome\nDetective briefing\n", TestApp.screenText(TestApp.find(Game.root(), HistoryListView.class).get(0)));
	}

	@Test
	public void aTriggerRunsAtItsTimeOfDay() {
		detective();
		Calendar six = Calendar.getInstance();
		six.set(Calendar.HOUR_OF_DAY, 18);
		six.set(Calendar.MINUTE, 0);
		six.set(Calendar.SECOND, 0);
		if (six.before(Calendar.getInstance()))
			six.add(Calendar.DAY_OF_MONTH, 1);
		long wait = six.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
		TestApp.idleFor(Math.max(0, wait - 60000));
		assertNull(Game.modal());
		TestApp.idleFor(120000);
		assertEquals("Evening bells", Game.modal());
	}

	@Test
	public void theEndOfTheGameRunsOnceItsConditionsAreMetAndEndsTheGame() {
		GameController game = detective();
		Catalog catalog = game.reality;
		// at the Iron Boy: a phone call, then a question left unanswered, then the old key
		Game.fix(59.32655, 18.07246);
		assertEquals("The Iron Boy", Game.modal());
		Game.done();
		Game.back();
		assertEquals("Case closed", Game.modal());
		Game.done();
		assertEquals(true, catalog.stateTable.getValue(400, "endGameTriggered"));
		assertFalse(Game.activity.transitioning);
		assertFalse(Game.activity.hasSavedState);
	}

	@Test
	public void endingAResumedGameDropsItsSave() {
		detective();
		Game.menu("Leave");
		Game.resume();
		// at the Iron Boy: a phone call, a question left unanswered, then the end of the game
		Game.fix(59.32655, 18.07246);
		Game.done();
		Game.back();
		assertEquals("Case closed", Game.modal());
		Game.done();
		assertFalse(Game.activity.hasSavedState);
	}

	@Test
	public void conditionsAndEffectsOfTheStateTable() throws Exception {
		StateTable state = new StateTable();
		StateTable atLeastTwo = StateTable.fromJson(new JSONArray("[{objectID: 501, property: 'hasAtLeast', value: 2}]"));
		assertFalse(state.matches(atLeastTwo));
		state.applyEffects(StateTable.fromJson(new JSONArray("[{objectID: 501, property: 'give', value: 3}]")));
		assertTrue(state.matches(atLeastTwo));
		state.applyEffects(StateTable.fromJson(new JSONArray("[{objectID: 501, property: 'take', value: 5}]")));
		assertEquals(0, state.getValue(-3, "501"));
		state.setValue(true, 200, "visited");
		assertTrue(state.matches(StateTable.fromJson(new JSONArray("[{objectID: 200, property: 'visited', value: true}]"))));
		assertFalse(state.matches(StateTable.fromJson(new JSONArray("[{objectID: 201, property: 'visited', value: false}]"))));
		// "1:30" is an hour and a half
		state.setValue(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis() - 45 * 60000)), 200, "visitedWithin");
		assertTrue(state.matches(StateTable.fromJson(new JSONArray("[{objectID: 200, property: 'visitedWithin', value: '1:30'}]"))));
		// a body of blank lines is no game
		assertFalse(new Catalog().parseJson(" \n"));
	}
}
