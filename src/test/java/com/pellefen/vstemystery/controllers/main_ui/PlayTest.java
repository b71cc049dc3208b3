/*
 * Plays realities end to end through the Game helper: loading with and without preloaded media,
 * the game screen and its navigation bar, location fixes and heading, leaving and resuming.
 * Game.play or Game.launch plus tapPlay must come first; after that, chooseRole and done clear the
 * opening modals before the live view is free. Fixes and headings go through the LocationManager
 * and SensorManager shadows, and results are read from MapContainer, the HUD, the modal title and
 * the game's state table. One test runs its own HTTP server to cut a media download short.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pellefen.vstemystery.TestApp;
import com.pellefen.vstemystery.cache.Analytics;
import com.pellefen.vstemystery.cache.Event;
import com.pellefen.vstemystery.cache.EventBus;
import com.pellefen.vstemystery.cache.MediaHandler;
import com.pellefen.vstemystery.controllers.GameController;
import com.pellefen.vstemystery.controllers.GameListController;
import com.pellefen.vstemystery.controllers.detail.FrontendView;
import com.pellefen.vstemystery.controllers.detail.RealityInfoView;
import com.pellefen.vstemystery.model.EventType;
import com.pellefen.vstemystery.model.HotspotObject;
import com.pellefen.vstemystery.views.MarkerView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Playing a reality: loading, the game screen, location and heading, leaving and resuming. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/**
	 * Collects the messages of every ProgressDialog shown during the test, closed ones included,
	 * so loading text can be checked afterwards.
	 */
	private static List<String> progressMessages() {
		List<String> messages = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressDialog)
				messages.add(String.valueOf(shadowOf((ProgressDialog) dialog).getMessage()));
		return messages;
	}

	@Test
	public void playShowsTheLoadingProgressThenTheGameScreen() {
		Game.play(1001);
		assertTrue(progressMessages().contains("Loading reality..."));
		assertTrue(Game.activity.transitioning);
		assertEquals("Choose Your Role", Game.modal());
		// Choosing a role and dismissing two modals leaves the live view free.
		Game.chooseRole(0);
		Game.done();
		Game.done();

		HotspotOverlay liveView = TestApp.find(Game.root(), HotspotOverlay.class).get(0);
		// Two hotspots are in view at the start.
		assertEquals(2, liveView.visiblePoints.size());
		assertEquals(1, TestApp.find(Game.root(), HudOverlay.class).size());
		assertEquals(1, TestApp.find(Game.root(), CompassView.class).size());
		List<String> labels = new ArrayList<String>();
		for (MenuItem item : TestApp.find(Game.root(), NavigationBar.class).get(0).content.items)
			if (item.active)
				labels.add(item.label);
		// Only active items count, in the bar's own order.
		assertEquals("[Items, History, Map, Leave]", labels.toString());

		Game.menu("Map");
		// The map replaces the live view; the bar then offers Live View to switch back.
		assertTrue(MapContainer.getInstance().isShown());
		assertFalse(liveView.isShown());
		// the player's marker and the pins of the two hotspots shown
		assertEquals(3, MapContainer.getInstance().mapView.getOverlays().size());
		Game.menu("Live View");
		assertTrue(liveView.isShown());

		// The events of play carry the game's id; after it, none.
		int sent = TestApp.server().metrics().size();
		Game.menu("Leave");
		// Logged after leaving, so it must carry gameID 0.
		Analytics.logEvent(EventType.LOGIN, "after play");
		// 61 seconds of idle time let the analytics upload run, so the next batch holds both
		// events.
		TestApp.idleFor(61000);
		TestApp.waitFor(() -> TestApp.server().metrics().size() > sent);
		String posted = TestApp.server().metrics().get(sent);
		assertTrue(posted, posted.contains("\"event\":\"Detective\",\"details\":\"\",\"results\":\"\",\"gameID\":1001"));
		assertTrue(posted, posted.contains("\"event\":\"after play\",\"details\":\"\",\"results\":\"\",\"gameID\":0"));
	}

	@Test
	public void aMessageMenuWithoutButtonsShowsItsText() {
		Game.launch();
		TextView text = new TextView(Game.activity);
		text.setText("Your progress is saved.");
		// A MESSAGE screen with null buttons still shows the given view.
		ModalMenu.showMenuWithTitle(FrontendView.getInstance(), "Saved", ScreenType.MESSAGE, null, text);
		TestApp.idleFor(100);
		assertTrue(TestApp.screenText(Game.root()).contains("Your progress is saved."));
	}

	@Test
	public void preloadingDownloadsTheMediaWithItsProgress() {
		Game.launch();
		// Set before Play so loading downloads every media file first.
		Game.activity.getSharedPreferences("FreshAiR_Prefs", 0).edit().putBoolean("preload_assets", true).commit();
		FrontendView.getInstance().showGameInfo(GameListController.getInstance().findGame(1001), false);
		GameController game = Game.tapPlay();

		// The final progress message counts 10 of 10 files.
		assertTrue(progressMessages().toString(), progressMessages().contains("Loading assets... 10 of 10"));
		File cache = new File(Game.activity.getExternalCacheDir(), "1001");
		// Both the _m and _t image variants are cached, and media references now use file URIs.
		assertTrue(new File(cache, "briefing_m.png").exists() && new File(cache, "briefing_t.png").exists());
		assertTrue(new File(cache, "fanfare.wav").exists());
		assertEquals("file", game.reality.findMedia(901).localUri.getScheme());
		assertEquals("Choose Your Role", Game.modal());
	}

	@Test
	public void cancellingThePreloadKeepsNoCutShortFile() throws Exception {
		Game.launch();
		Game.activity.getSharedPreferences("FreshAiR_Prefs", 0).edit().putBoolean("preload_assets", true).commit();
		// A media server that sends half of the first file asked for, and the rest once the player has cancelled.
		CountDownLatch cancelled = new CountDownLatch(1);
		List<String> asked = new CopyOnWriteArrayList<String>();
		// Port 0 picks a free port; the cached thread pool keeps the blocked handler from stalling
		// later requests, which get 404.
		HttpServer media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		media.setExecutor(Executors.newCachedThreadPool());
		media.createContext("/", exchange -> {
			asked.add(exchange.getRequestURI().getPath());
			if (asked.size() > 1) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				// Declares 2000 bytes but sends and flushes only 1000, so the client holds part of
				// the body.
				exchange.sendResponseHeaders(200, 2000);
				exchange.getResponseBody().write(new byte[1000]);
				exchange.getResponseBody().flush();
				try {
					cancelled.await();
				} catch (InterruptedException e) {
				}
				exchange.getResponseBody().write(new byte[1000]);
			}
			exchange.close();
		});
		media.start();
		// Points media downloads at this server; finally restores the usual prefix.
		MediaHandler.setServerPrefix("http://127.0.0.1:" + media.getAddress().getPort() + "/cdn");
		try {
			Game.activity.startGame(GameListController.getInstance().findGame(1001));
			// Cancels only once the first file is being fetched.
			TestApp.waitFor(() -> asked.size() == 1);
			((ProgressDialog) GameController.getInstance().loadingDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			TestApp.idleFor(100);
			// After the cancel the server completes the body and the game still reaches role
			// choice.
			cancelled.countDown();
			TestApp.waitFor(() -> "Choose Your Role".equals(Game.modal()));
		} finally {
			// Counted down again so a failed wait never leaves the handler thread blocked.
			cancelled.countDown();
			MediaHandler.setServerPrefix(TestApp.server().cdnUrl());
			media.stop(0);
		}
		// The cache file is named after the last segment of the requested path.
		String name = asked.get(0).substring(asked.get(0).lastIndexOf('/') + 1);
		assertFalse(name, new File(new File(Game.activity.getExternalCacheDir(), "1001"), name).exists());
	}

	@Test
	public void fixesMoveThePlayerAndTheHudAndTheHeadingTurnsTheViews() {
		GameController game = Game.play(1001);
		Game.chooseRole(0);
		Game.done();
		Game.done();
		HudOverlay hud = TestApp.find(Game.root(), HudOverlay.class).get(0);

		// The first fix sets the map's location; the second, 0.0001 degrees further north (about
		// 11 m), brings the HUD's info on the great square.
		Game.fix(59.32480, 18.07063);
		assertEquals(59.32480, MapContainer.getInstance().region.location.getLatitude(), 1e-9);
		String far = hud.infoText;
		Game.fix(59.32490, 18.07063);
		assertTrue(hud.showInfo);
		assertTrue(hud.infoText, hud.infoText.startsWith("The great square - "));
		assertFalse(far.equals(hud.infoText));
		MarkerView square = TestApp.find(Game.root(), HotspotOverlay.class).get(0).closestPoint;

		// The great square is due north: turned to 300 degrees it leaves the centre.
		Game.heading(300);
		// A heading of 300 gives the compass -60 (300 - 360), which puts the hotspot due north 60
		// degrees off centre, so the HUD hides its info.
		assertEquals(300, MapContainer.getInstance().heading, 0);
		assertEquals(-60, TestApp.find(Game.root(), CompassView.class).get(0).heading, 0);
		assertFalse(hud.showInfo);

		// While the live view is hidden, its marker stays hidden as it turns off the screen and back.
		EventBus.getInstance().post(new Event("hideLiveView", null, null));
		Game.heading(180);
		Game.heading(0);
		assertEquals(View.GONE, square.getVisibility());
	}

	@Test
	public void thePlayerStartsAtTheTrackersFix() {
		Game.launch();
		// 53 m from the map's centre and the museum archive by it
		Game.fix(59.32480, 18.07063);
		FrontendView.getInstance().showGameInfo(GameListController.getInstance().findGame(1001), false);
		Game.tapPlay();
		Game.chooseRole(1);
		Game.done();
		Game.done();
		// The map starts at the fix taken before Play, and no modal remains after the two done
		// calls.
		assertEquals(59.32480, MapContainer.getInstance().region.location.getLatitude(), 1e-9);
		assertNull(Game.modal());
	}

	@Test
	public void aPlayAnywhereGameStartedBeforeAFixMovesOntoThePlayerAtTheFirst() {
		// Play starts before any fix, so the first fix moves the reality onto the player, keeping
		// the hotspot about 22 m away.
		GameController game = Game.play(1003);
		Game.chooseRole(0);
		Game.fix(48.2, 16.37);
		HotspotObject hotspot = (HotspotObject) game.reality.findConditionalObject(100301);
		assertEquals(22, MapContainer.getInstance().region.location.distanceTo(hotspot.location), 2);
		// and its pin with it
		MarkerOverlay pin = (MarkerOverlay) MapContainer.getInstance().mapView.getOverlays().get(1);
		assertEquals(100301, pin.hotspotId);
		assertEquals(hotspot.location.getLatitude() * 1e6, pin.point.getLatitudeE6(), 1);
	}

	@Test
	public void aPlayAnywhereGameMovesOntoThePlayer() {
		Game.launch();
		// The fix comes before Play, so the reality's centre takes it at load.
		Game.fix(48.2, 16.37);
		FrontendView.getInstance().showGameInfo(GameListController.getInstance().findGame(1003), false);
		GameController game = Game.tapPlay();

		Location center = game.reality.locationSet.center.center;
		assertEquals(48.2, center.getLatitude(), 1e-9);
		HotspotObject hotspot = (HotspotObject) game.reality.findConditionalObject(100301);
		assertEquals(22, center.distanceTo(hotspot.location), 2);
	}

	@Test
	public void theOwnerPlaysTheWorkingVersionOfAnUndatedRealityAndLeavingSavesIt() {
		// The username is stored before launch so the app starts with that user.
		RuntimeEnvironment.getApplication().getSharedPreferences("FreshAiR_Prefs", 0).edit().putString("username", "carol").commit();
		Game.launch();
		FrontendView.getInstance().showGameInfo(GameListController.getInstance().findGame(1003), false);
		TestApp.idleFor(500);
		TestApp.find(Game.root(), RealityInfoView.class).get(0).open();
		// The negative button of the dialog that open() shows loads version w, as checked below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestApp.waitFor(() -> GameController.getInstance().reality != null && !GameController.getInstance().loadingDialog.isShowing());
		assertEquals("w", GameController.getInstance().reality.reality.version);
		Game.menu("Leave");
		// Leaving keeps the saved state and the game's title on the activity.
		assertTrue(Game.activity.hasSavedState);
		assertEquals("Backyard Bug Hunt", Game.activity.savedGameInfo.title);
	}

	@Test
	public void leavingSavesTheGameAndResumingRestoresIt() {
		GameController game = Game.play(1001);
		Game.chooseRole(0);
		// Back with a modal open keeps the game going and leaves the briefing showing.
		Game.back();
		assertEquals("Detective briefing", Game.modal());
		Game.menu("Leave");
		// Leaving ends play: the activity stops transitioning and the controller drops its
		// reality.
		assertFalse(Game.activity.transitioning);
		assertNull(game.reality);

		game = Game.resume();
		// The briefing left open shows again, and gives its item once done.
		assertEquals(1, game.reality.stateTable.getValue(-4, "chosenRole"));
		assertEquals("Detective briefing", Game.modal());
		// The item is given only once the restored briefing is done.
		assertEquals(0, Game.count(501));
		Game.done();
		assertEquals(1, Game.count(501));
		// Back with no modal open leaves the game.
		Game.back();
		assertFalse(Game.activity.transitioning);
	}

	@Test
	public void anObjectLeftOpenShowsOnceAfterAResumeWithinItsRadius() {
		Game.play(1001);
		Game.chooseRole(0);
		Game.done();
		Game.done();
		// the Iron Boy's phone call left open
		Game.fix(59.32655, 18.07246);
		Game.menu("Leave");
		Game.resume();
		// The object shows once on resume; after it closes, Back shows the game's end.
		assertEquals("The Iron Boy", Game.modal());
		Game.done();
		Game.back();
		assertEquals("Case closed", Game.modal());
	}

	@Test
	public void aResumedGameTakesTheRightNumericAnswerAndItsEndClosesWithItsAudio() {
		Game.play(1001);
		Game.chooseRole(1);
		Game.done();
		Game.done();
		Game.menu("Leave");
		GameController game = Game.resume();
		// at the museum archive: its question, then the end of the game, which ends the game as its audio ends
		Game.fix(59.32520, 18.07115);
		TestApp.find(game.dialogManager, EditText.class).get(0).setText("1901");
		TestApp.find(game.dialogManager, Button.class).get(0).performClick();
		Game.done();
		assertEquals("Case closed", Game.modal());
		// Two seconds outlast the end's audio, after which the game has ended.
		TestApp.idleFor(2000);
		assertFalse(Game.activity.transitioning);
	}
}
