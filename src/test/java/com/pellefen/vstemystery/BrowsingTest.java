/*
 * Drives the main activity under Robolectric through its browsing flows: opening a featured card
 * and backing out, paging and reloading the My Realities list, searching, the Options and About
 * menu entries, the update notice, the rating prompts, the Wi-Fi warning, analytics flushing and
 * the bitmap cache. Each test starts the activity through TestApp, which clears the app's
 * singletons and points it at the test game server. Tests act through touch and key events and
 * read results back as shown text, dialogs, started intents or the server's request log. Delayed
 * work on the main looper runs only as far as a test advances the clock with idleFor or waitFor.
 */
package com.pellefen.vstemystery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.pellefen.vstemystery.cache.Analytics;
import com.pellefen.vstemystery.cache.CacheListener;
import com.pellefen.vstemystery.cache.EventBus;
import com.pellefen.vstemystery.cache.MediaHandler;
import com.pellefen.vstemystery.controllers.GameListController;
import com.pellefen.vstemystery.controllers.carousel.HeaderCarousel;
import com.pellefen.vstemystery.controllers.carousel.RealitiesMenuView;
import com.pellefen.vstemystery.controllers.carousel.SearchView;
import com.pellefen.vstemystery.controllers.detail.FrontendView;
import com.pellefen.vstemystery.controllers.tabs.TabBar;
import com.pellefen.vstemystery.controllers.util.AppRater;
import com.pellefen.vstemystery.model.EventType;
import com.pellefen.vstemystery.support.AsyncImageView;
import com.pellefen.vstemystery.support.BitmapCache;
import com.pellefen.vstemystery.support.CacheEntry;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import widget.refresh.RefreshListView;
import org.robolectric.shadows.ShadowDialog;
import com.pellefen.vstemystery.controllers.detail.RealityInfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
	@Test
	public void featuredCardOpensDetailsAndBackReturnsToTheGrid() {
		// launch waits until the list is loaded and then idles 6 s past the splash, so the grid of
		// featured cards is up.
		FreshAiR activity = TestApp.launch();
		View root = activity.getWindow().getDecorView();
		// tap finds the shown text view with this title and climbs to its nearest clickable
		// ancestor, so the card itself receives the touch.
		TestApp.tap(root, "Backyard Bug Hunt");
		String text = TestApp.screenText(root);
		assertTrue(text, text.contains("Location: Play Anywhere"));
		assertTrue(text, text.contains("Play"));
		// find counts only views whose isShown is true, so exactly one detail view must be
		// visible.
		assertEquals(1, TestApp.find(root, RealityInfoView.class).size());

		// Back goes straight to the activity's onKeyDown, and the 1000 ms idle lets the posted
		// closing steps run before the detail views are counted again.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestApp.idleFor(1000);
		assertEquals(0, TestApp.find(root, RealityInfoView.class).size());
		assertTrue(TestApp.screenText(root).contains("Backyard Bug Hunt"));
	}

	@Test
	public void myRealitiesPagesSwitchByArrowAndSwipeAndPullReloadsTheList() {
		FreshAiR activity = TestApp.launch();
		View root = activity.getWindow().getDecorView();
		String featured = TestApp.screenText(root);
		// The second tab shows the realities menu, which starts on a page with the login prompt.
		TestApp.tap(TabBar.tabs.get(1));
		RealitiesMenuView realities = TestApp.find(root, RealitiesMenuView.class).get(0);
		HeaderCarousel header = TestApp.find(realities, HeaderCarousel.class).get(0);
		assertTrue(TestApp.screenText(root).contains("Click Here to Log In"));
		// The first header title is kept so that the swipe back can be checked against it.
		String first = header.getCurrentHeaderTitle();

		// A lone ACTION_DOWN at the centre of the header's right touch region, fed to
		// onInterceptTouchEvent, pages forward; no up event follows.
		MotionEvent arrow = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, header.rightTouchRect.centerX(), header.rightTouchRect.centerY(), 0);
		realities.onInterceptTouchEvent(arrow);
		TestApp.idleFor(1000);
		assertEquals("Recently Played", header.getCurrentHeaderTitle());
		// Recently Played is empty in a fresh sandbox, so its list shows the no-reality text.
		assertTrue(TestApp.screenText(root).contains("No Reality Saved."));

		// The fling runs from x 100 to x 400, a 300 px move to the right with x velocity 1000,
		// which pages back to the first header.
		MotionEvent from = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0);
		MotionEvent to = MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 400, 300, 0);
		realities.onFling(from, to, 1000, 0);
		TestApp.idleFor(1000);
		assertEquals(first, header.getCurrentHeaderTitle());

		// Counts the list requests already sent, so the pull can be shown to send a new one.
		int lists = count(TestApp.server().requests(), "gamelist.php");
		RefreshListView list = TestApp.find(realities, RefreshListView.class).get(0);
		// Down at y 5, a move to y 400 and an up there drag the list 395 px down from its top,
		// which is a pull to refresh.
		TestApp.touch(list, MotionEvent.ACTION_DOWN, 5);
		TestApp.touch(list, MotionEvent.ACTION_MOVE, 400);
		TestApp.touch(list, MotionEvent.ACTION_UP, 400);
		// Waits for both a new gamelist.php request and the end of the reload, because listLoaded
		// stays false while a load is under way.
		TestApp.waitFor(() -> count(TestApp.server().requests(), "gamelist.php") > lists && TestApp.listLoaded());
		TestApp.idleFor(1000);
		assertFalse(list.isRefreshing());
		TestApp.tap(TabBar.tabs.get(0));
		// Going back to the first tab must restore the featured screen text exactly as it was
		// before the tab switch.
		assertEquals(featured, TestApp.screenText(root));
	}

	/**
	 * Counts the requests that contain path anywhere in their text, so a query string or a prefix
	 * still matches; an empty list gives 0.
	 */
	private static int count(List<String> requests, String path) {
		int n = 0;
		for (String request : requests)
			if (request.contains(path))
				n++;
		return n;
	}

	@Test
	public void searchFieldFiltersAllGamesAndARowOpensDetails() {
		FreshAiR activity = TestApp.launch();
		View root = activity.getWindow().getDecorView();
		// The third tab holds the search page, and the idle lets it settle before its field is
		// reached through the FrontendView singleton.
		TestApp.tap(TabBar.tabs.get(2));
		TestApp.idleFor(1000);
		// waitFor polls here because the filtered list can update after setText returns.
		FrontendView.getInstance().searchField.setText("no such game");
		TestApp.waitFor(() -> TestApp.screenText(root).contains("No realities found."));
		FrontendView.getInstance().searchField.setText("tower");
		// tower matches Cathedral Tower Quiz but not The Old Town Mystery, so the wait ends once
		// the latter drops out.
		TestApp.waitFor(() -> !TestApp.screenText(root).contains("The Old Town Mystery"));
		assertTrue(TestApp.screenText(root).contains("Cathedral Tower Quiz"));
		SearchView search = TestApp.find(root, SearchView.class).get(0);
		// Clicking row 0 opens that row's details, which show an author line beginning with "by ".
		search.performItemClick(search.getChildAt(0), 0, 0);
		TestApp.idleFor(1000);
		assertTrue(TestApp.screenText(root).contains("by "));
	}

	@Test
	public void menuOptionsSavePreloadOnlyOnOkAndDeleteEmptiesTheCache() throws Exception {
		// start is used instead of launch so that the first Menu press arrives while the splash is
		// showing.
		FreshAiR activity = TestApp.start();
		View root = activity.getWindow().getDecorView();
		// The Menu key does nothing during the splash.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		TestApp.waitFor(TestApp::listLoaded);
		TestApp.idleFor(6000);
		// Once the list has loaded and 6 s have passed, the early Menu press must have opened
		// nothing, and no update notice may appear.
		assertFalse(TestApp.screenText(root).contains("Options"));
		assertFalse(TestApp.screenText(root).contains("Update Available"));
		// A file in a per-game folder of the external cache gives the delete button something to
		// remove.
		File cached = new File(activity.getExternalCacheDir(), "1001/asset.png");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		SharedPreferences prefs = activity.getSharedPreferences("FreshAiR_Prefs", 0);

		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		TestApp.tap(root, "Options");
		// The first shown checkbox is the preload option, and Cancel after ticking it must leave
		// the stored flag false.
		TestApp.find(root, CheckBox.class).get(0).performClick();
		TestApp.tap(root, "Cancel");
		assertFalse(prefs.getBoolean("preload_assets", false));

		TestApp.tap(root, "Options");
		TestApp.find(root, CheckBox.class).get(0).performClick();
		// Deleting removes the cached file at once and disables the delete button, which is found
		// as the first button whose text starts with Delete.
		TestApp.tap(root, "Delete all Preloaded Assets Now");
		assertFalse(cached.exists());
		assertFalse(TestApp.find(root, Button.class).stream().filter(b -> b.getText().toString().startsWith("Delete")).findFirst().get().isEnabled());
		// OK stores the checkbox, still ticked from the second opening, so the flag now reads
		// true.
		TestApp.tap(root, "OK");
		assertTrue(prefs.getBoolean("preload_assets", false));
	}

	@Test
	public void aboutShowsTheLicenceText() {
		FreshAiR activity = TestApp.launch();
		View root = activity.getWindow().getDecorView();
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		TestApp.tap(root, "About FreshAiR");
		// The About dialog loads its HTML with loadDataWithBaseURL, and the shadow returns that
		// last data string.
		String html = shadowOf(TestApp.find(root, WebView.class).get(0)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("Disclaimer"));
		assertTrue(html.contains("Apache HttpComponents"));
		// The trailing < checks that the version text ends where its element ends.
		assertTrue(html.contains("FreshAiR version #1.0<"));
	}

	@Test
	public void aListInAnotherFormatShowsTheUpdateNotice() {
		// The server serves another list version for this test only, and the finally restores the
		// usual one and waits for a settled list so that later tests start from it.
		TestApp.server().listVersion = 20130101;
		try {
			FreshAiR activity = TestApp.start();
			TestApp.idleFor(6000);
			View root = activity.getWindow().getDecorView();
			TestApp.waitFor(() -> TestApp.screenText(root).contains("There is an imporant update"));
			// The notice lies over the tab bar too: a tap on the Featured tab opens the store.
			int[] at = new int[2];
			TabBar.tabs.get(0).getLocationInWindow(at);
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
				root.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
			TestApp.idleFor(100);
			// The store page must be the next intent the activity starts.
			assertEquals("https://play.google.com/store/apps/details?id=com.pellefen.vstemystery", shadowOf(activity).getNextStartedActivity().getDataString());
		} finally {
			TestApp.server().listVersion = 20120625;
			TestApp.waitFor(() -> TestApp.listLoaded());
		}
	}

	@Test
	public void ratingPromptLeadsToTheMarketOrToFeedbackAndNoThanksIsStored() {
		FreshAiR activity = TestApp.launch();
		// After launch the latest dialog is the first rating prompt, and Yes on it opens the rate
		// prompt.
		Dialog first = ShadowDialog.getLatestDialog();
		TestApp.tap(first.getWindow().getDecorView(), "Yes");
		View rate = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		TestApp.tap(rate, "Rate FreshAiR");
		// Rate FreshAiR must start a view intent on the market scheme for this package.
		assertEquals("market://details?id=com.pellefen.vstemystery", shadowOf(activity).getNextStartedActivity().getDataString());

		// The prompts can also be opened directly with an editor and a completion callback; No on
		// the first prompt starts a chooser.
		AppRater.showFirstPrompt(activity, activity.getSharedPreferences("apprater", 0).edit(), () -> { });
		TestApp.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No");
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

		AppRater.showRatePrompt(activity, activity.getSharedPreferences("apprater", 0).edit(), () -> { });
		// No, thanks must be stored so that shouldPrompt turns false.
		TestApp.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "No, thanks");
		assertFalse(AppRater.shouldPrompt());

		// With no app store to open, Rate FreshAiR still closes the prompt and ends the flow.
		shadowOf(activity.getApplication()).checkActivities(true);
		boolean[] finished = { false };
		// The completion callback sets the flag, so the test can see that the flow ended.
		AppRater.showRatePrompt(activity, null, () -> finished[0] = true);
		TestApp.idleFor(100);
		Dialog prompt = ShadowDialog.getLatestDialog();
		TestApp.tap(prompt.getWindow().getDecorView(), "Rate FreshAiR");
		assertFalse(prompt.isShowing());
		assertTrue(finished[0]);
	}

	@Test
	public void connectivityChangePostsTheWiFiWarning() {
		FreshAiR activity = TestApp.launch();
		List<String> posted = new ArrayList<String>();
		// The listener records the name of each event it receives for showWiFiWarning.
		CacheListener listener = event -> posted.add(event.getName());
		EventBus.getInstance().addObserver(listener, "showWiFiWarning", null);
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both the Wi-Fi and the mobile network info leaves no network, and the broadcast
		// must then post exactly one warning.
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestApp.idleFor(100);
		assertEquals(List.of("showWiFiWarning"), posted);
	}

	@Test
	public void analyticsGetsASessionAndFlushesTheLoggedEventsToTheServerWhileInTheForeground() {
		TestApp.launch();
		// A session id on the server shows that Analytics has obtained its session before any
		// event is logged.
		TestApp.waitFor(() -> !TestApp.server().sessionIds().isEmpty());
		int sent = TestApp.server().metrics().size();
		// While the activity is paused, 61 s pass and the background work drains, yet the server's
		// metric count must stay the same.
		Analytics.logEvent(EventType.LOGIN, "alice");
		TestApp.controller.pause();
		TestApp.idleFor(61000);
		TestApp.drain();
		assertEquals(sent, TestApp.server().metrics().size());
		// After resume, another 61 s lets the flush run, and the first new metric must carry the
		// logged note.
		TestApp.controller.resume();
		TestApp.idleFor(61000);
		TestApp.waitFor(() -> TestApp.server().metrics().size() > sent);
		assertTrue(TestApp.server().metrics().get(sent).contains("alice"));
	}

	@Test
	public void imagesAreCachedByTheirDecodedSizeEachUnderItsOwnUri() throws Exception {
		TestApp.launch();
		BitmapCache cache = BitmapCache.getInstance();
		String featured = TestApp.server().cdnUrl() + "/featured/oldtown.png";
		TestApp.waitFor(() -> cache.get(featured) != null);
		int decoded = 0;
		// size must equal the sum of the entries' decoded byte counts; for example, two 100x100
		// ARGB_8888 bitmaps give 2 × 40000 = 80000.
		for (CacheEntry entry : cache.entries.values())
			decoded += entry.bitmap == null ? 0 : entry.bitmap.getByteCount();
		assertEquals(decoded, cache.size);

		// A row's image gets another URI while its first image is still decoding.
		String thumb = TestApp.server().cdnUrl() + "/1002/w/thumb.png";
		Bitmap featuredImage = cache.get(featured);
		// other is the same path under game 1003, and both URIs are removed so that each load
		// below goes to the server.
		String other = thumb.replace("1002", "1003");
		for (String url : new String[] { thumb, other })
			if (cache.contains(url))
				cache.remove(url);
		AsyncImageView view = new AsyncImageView(TestApp.controller.get());
		CountDownLatch decoding = new CountDownLatch(1);
		// A task parked on AsyncTask's serial executor holds back any work queued behind it until
		// the latch opens, which keeps the thumb's decoding unfinished.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				decoding.await();
			} catch (InterruptedException e) {
			}
		});
		int thumbs = count(TestApp.server().requests(), "/1002/w/thumb.png");
		try {
			view.setImageUri(URI.create(thumb));
			// The loader pool is private to MediaHandler, and reflection reads it so the wait can
			// check that the download ran and nothing more is queued.
			Field field = MediaHandler.class.getDeclaredField("loaderExecutor");
			field.setAccessible(true);
			ThreadPoolExecutor loader = (ThreadPoolExecutor) field.get(null);
			TestApp.waitFor(() -> count(TestApp.server().requests(), "/1002/w/thumb.png") > thumbs && loader.getActiveCount() == 0
					&& loader.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
			// The view is switched to the featured URI while the thumb is still held back.
			view.setImageUri(URI.create(featured));
		} finally {
			// The latch opens in finally so that the serial executor is not left blocked for later
			// tests when an assertion fails.
			decoding.countDown();
		}
		TestApp.drain();
		// The late thumb must replace neither the featured entry nor the view's image, yet it is
		// still cached under its own URI.
		assertEquals(featuredImage, cache.get(featured));
		assertEquals(featuredImage, ((BitmapDrawable) ((ImageView) view.getChildAt(0)).getDrawable()).getBitmap());
		assertTrue(cache.contains(thumb));

		// An image larger than the whole cache is kept on its own.
		int maxSize = cache.maxSize;
		// maxSize is set to half of one thumb's byte count, so the next image alone exceeds the
		// whole cache; the finally restores the limit.
		cache.maxSize = cache.get(thumb).getByteCount() / 2;
		try {
			view.setImageUri(URI.create(other));
			TestApp.drain();
		} finally {
			cache.maxSize = maxSize;
		}
		// Loading other evicts every older entry but keeps other itself, which leaves it as the
		// only key.
		assertEquals(List.of(other), new ArrayList<String>(cache.entries.keySet()));
	}
}
