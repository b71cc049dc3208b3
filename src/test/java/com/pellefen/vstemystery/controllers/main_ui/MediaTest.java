/*
 * Checks how game 1001's content behaves once shown in the game's modal: the audio buttons driving
 * the MusicPlayer's MediaPlayer, video intents, the full-screen image view and mailto links. play
 * starts the game through the activity and waits for the reality, show puts one content item into
 * the dialog manager, and tap finds a link in the HTML last loaded into the WebView and hands it
 * to the WebView's client as a navigation would. State is read through Robolectric shadows and,
 * for fields that are not public, through reflection.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.TestApp;
import com.pellefen.vstemystery.controllers.GameController;
import com.pellefen.vstemystery.controllers.GameListController;
import com.pellefen.vstemystery.controllers.util.MusicPlayer;
import com.pellefen.vstemystery.model.content.Content;
import com.pellefen.vstemystery.support.AsyncImageView;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

/** Content of game 1001 shown as the game shows it; its links followed, its audio buttons tapped. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/**
	 * Set by play; every test calls play first.
	 */
	FreshAiR activity;
	GameController game;

	/** Starts game 1001, its assets preloaded when asked (the settings' option), and waits until it is loaded. */
	void play(boolean preload) {
		activity = TestApp.launch();
		// Written before startGame so loading sees the option; commit writes it synchronously.
		activity.getSharedPreferences("FreshAiR_Prefs", 0).edit().putBoolean("preload_assets", preload).commit();
		activity.startGame(GameListController.getInstance().findGame(1001));
		game = GameController.getInstance();
		// Loading finishes asynchronously, so the test polls until the reality exists and the
		// loading dialog has closed.
		TestApp.waitFor(() -> game.reality != null && !game.loadingDialog.isShowing());
	}

	WebView show(int id) {
		Content content = game.reality.findContentById(id);
		// Each call replaces the modal's content; the cast below suits only content shown as HTML.
		game.showContent(content, content.title, id, true, null);
		TestApp.idleFor(100);
		return (WebView) game.dialogManager.contentView;
	}

	/** Follows the page's first link holding marker, as the WebView hands it to its client. */
	static void tap(WebView page, String marker) {
		// The marker is quoted so characters such as ? and # match literally, and the pattern
		// captures the whole href value around it.
		Matcher link = Pattern.compile("href=\"([^\"]*" + Pattern.quote(marker) + "[^\"]*)\"").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
		assertTrue(marker, link.find());
		// True means the client handled the link itself rather than letting the WebView load it.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1)));
	}

	/**
	 * The field must be declared by the given class itself; getDeclaredField does not search
	 * superclasses.
	 */
	static Object field(Object owner, Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void audioButtonsDriveThePlayerAndAutoDismissClosesWhenItEnds() throws Exception {
		play(false);
		String chime = game.reality.findContentById(1).media.localUri.toString();
		String fanfare = game.reality.findContentById(15).media.localUri.toString();
		// The call's audio is streamed from the CDN path rather than a cached file.
		String call = TestApp.server().cdnUrl() + "/1001/w/call.wav";
		// Each source is registered with a 2000 ms duration so the shadow player can prepare and
		// time it.
		for (String url : new String[] { chime, fanfare, call })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 10));
		// The player field is not public; its shadow exposes state, source and position.
		ShadowMediaPlayer player = shadowOf((MediaPlayer) field(MusicPlayer.getInstance(), MusicPlayer.class, "player"));
		ModalView modal = game.dialogManager;

		// Opened first so its audio has to come back once the next content closes.
		show(8); // a phone call, its audio not played at once
		show(1); // audioAutoPlay
		assertEquals(DataSource.toDataSource(chime), player.getDataSource());
		assertEquals(State.STARTED, player.getState());
		assertEquals(View.VISIBLE, modal.playButton.getVisibility());
		TestApp.idleFor(500);
		// Restart seeks to 0; idleFor(0) runs the queued work before the position is read.
		modal.restartButton.performClick();
		TestApp.idleFor(0);
		assertEquals(0, player.getCurrentPositionRaw());
		// The play button toggles between paused and started.
		modal.playButton.performClick();
		assertEquals(State.PAUSED, player.getState());
		modal.playButton.performClick();
		assertEquals(State.STARTED, player.getState());
		modal.doneButton.performClick();
		// The call's audio is back, and waits for its play button.
		TestApp.idleFor(100);
		// Closing the auto-played content restores the call's audio, prepared but not started.
		assertEquals(DataSource.toDataSource(call), player.getDataSource());
		assertEquals(State.PREPARED, player.getState());
		modal.doneButton.performClick();

		WebView page = show(15); // audioAutoPlay, audioAutoDismiss
		assertEquals(DataSource.toDataSource(fanfare), player.getDataSource());
		assertEquals(State.STARTED, player.getState());
		// 2500 ms outlasts the fanfare's 2000 ms, by which point auto-dismiss has removed the page
		// from its parent.
		TestApp.idleFor(2500);
		assertNull(page.getParent());
	}

	@Test
	public void videoContentAndLinksOpenTheVideoActivityOrYouTube() {
		play(false);
		String footage = TestApp.server().cdnUrl() + "/1001/w/footage.mp4";
		// Auto-played video starts VideoActivity at once, with the CDN URL as videoPath.
		show(5); // videoAutoPlay
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(footage, intent.getStringExtra("videoPath"));
		// Building the activity from the captured intent checks that its VideoView starts on that
		// same path.
		ViewGroup screen = Robolectric.buildActivity(VideoActivity.class, intent).setup().get().findViewById(android.R.id.content);
		ShadowVideoView video = shadowOf((VideoView) screen.getChildAt(0));
		assertEquals(footage, video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		WebView page = show(2);
		// A #loadVideo link opens the same activity; a youtube.com link becomes a vnd.youtube
		// intent carrying the video id.
		tap(page, "#loadVideo?vid=" + footage);
		assertEquals(footage, shadowOf(activity).getNextStartedActivity().getStringExtra("videoPath"));
		tap(page, "youtube.com");
		assertEquals("vnd.youtube:oT0wnB3ELl8", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void imageLinksAutoFullAndItemImagesShowTheFetchedMediumImageFullScreen() throws Exception {
		// Preloading is on so images come from the external cache dir, which assertShown expects.
		play(true);
		show(4); // imgAutoFull
		assertShown("square_m.png");
		// A tap on the full-screen view hides it.
		game.imageDetailView.performClick();
		assertEquals(View.GONE, game.imageDetailView.getVisibility());

		tap(show(2), "#loadImage?img=");
		assertShown("briefing_m.png");
		game.imageDetailView.performClick();

		// Gives the player one of item 501 in state group -3, the group Game.count reads, so the
		// item list has a row to tap.
		game.reality.stateTable.setValue(1, -3, "501");
		ItemListView items = (ItemListView) field(game, GameController.class, "itemListView");
		items.refreshItems();
		// Row 0 opens the item's content, whose image link shows its medium image.
		items.performItemClick(null, 0, 0);
		tap((WebView) game.dialogManager.contentView, "#loadImage?img=");
		assertShown("glass_m.png");
	}

	/** The full-screen view shows the preloaded file (the _m variants are 120x80). */
	void assertShown(String file) throws Exception {
		AsyncImageView full = game.imageDetailView;
		assertEquals(View.VISIBLE, full.getVisibility());
		// The view must point at the file in the game's cache folder, not at a server URL.
		assertEquals(Uri.fromFile(activity.getExternalCacheDir()) + "/1001/" + file, field(full, AsyncImageView.class, "currentUrl"));
		ImageView image = (ImageView) full.getChildAt(0);
		// The bitmap loads asynchronously, so the test waits for a drawable that holds one.
		TestApp.waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null);
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Comparing areas, 120 x 80 = 9600 pixels, accepts the image in either orientation.
		assertEquals(120 * 80, bitmap.getWidth() * bitmap.getHeight());
	}

	@Test
	public void mailtoLinkOpensAnEmailWithItsAddressSubjectAndCc() {
		play(false);
		// A mailto link becomes an ACTION_SEND intent whose address, subject and cc come from the
		// link.
		tap(show(2), "mailto:");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "sexton@storkyrkan.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Midnight figure", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] { "police@oldtown.example" }, mail.getStringArrayExtra(Intent.EXTRA_CC));
	}
}
