/*
 * Robolectric tests that start game 1001 with a faked back camera, then check the live camera
 * preview and the VR view as the app shows and hides them and goes to the background and back. The
 * tests read the live view's private camera field by reflection. They drive pause and resume
 * through Instrumentation.
 */
package com.pellefen.vstemystery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.hardware.Camera;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.pellefen.vstemystery.cache.Event;
import com.pellefen.vstemystery.cache.EventBus;
import com.pellefen.vstemystery.controllers.GameController;
import com.pellefen.vstemystery.controllers.GameListController;
import com.pellefen.vstemystery.views.LiveViewCamera;
import com.pellefen.vstemystery.vr.VRGLSurfaceView;
import com.pellefen.vstemystery.vr.VRView;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class ArTest {
	private FreshAiR activity;
	/** Moves the app to the background and back, as Android does. */
	private final Instrumentation host = new Instrumentation();

	/** Starts game 1001 on a device with a back camera, as the app does, and waits for its catalog. */
	private GameController startGame() {
		activity = TestApp.launch();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// A back-facing camera is registered as id 0 before the game starts, so LiveViewCamera's
		// search for a back camera finds one.
		ShadowCamera.addCameraInfo(0, back);
		FreshAiR.getInstance().startGame(GameListController.getInstance().findGame(1001));
		GameController game = GameController.getInstance();
		// Waits for the game's reality to load, because the VR test looks up content in it.
		TestApp.waitFor(() -> game.reality != null);
		return game;
	}

	/** The camera the live view holds, or null. */
	private Camera liveCamera() throws Exception {
		// The field is looked up by name, so renaming LiveViewCamera.camera breaks these tests.
		Field field = LiveViewCamera.class.getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(TestApp.find(activity.getWindow().getDecorView(), LiveViewCamera.class).get(0));
	}

	private static void post(String name) {
		EventBus.getInstance().post(new Event(name, null, null));
	}

	@Test
	public void liveViewPreviewsTheCameraAndStopsAndStartsOnItsEventsAndInTheBackground() throws Exception {
		startGame();
		Camera camera = liveCamera();
		assertTrue(shadowOf(camera).isPreviewing());

		post("hideLiveView");
		// Hiding the live view releases the camera and clears the field, and showing it again
		// opens a new camera, so camera is read again.
		assertTrue(shadowOf(camera).isReleased());
		assertNull(liveCamera());
		post("showLiveView");
		camera = liveCamera();
		assertTrue(shadowOf(camera).isPreviewing());

		host.callActivityOnPause(activity);
		// Pausing releases the held camera, and after resume a fresh one previews, which is why
		// liveCamera is called again.
		assertTrue(shadowOf(camera).isReleased());
		host.callActivityOnResume(activity);
		assertTrue(shadowOf(liveCamera()).isPreviewing());
	}

	@Test
	public void vrLinkWalksVrViewToRenderingPausesInTheBackgroundAndExitReturnsToTheGame() throws Exception {
		GameController game = startGame();
		VRView vr = VRView.getInstance();
		TestApp.waitFor(() -> vr.state == 5);
		Camera live = liveCamera();

		Hashtable<String, Object> info = new Hashtable<String, Object>();
		info.put("content", game.reality.findContentById(13));
		info.put("title", "The hidden chest");
		info.put("cID", 204);
		info.put("doHistory", false);
		EventBus.getInstance().post(new Event("displayContent", null, info));
		WebView page = TestApp.find(activity.getWindow().getDecorView(), WebView.class).get(0);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
		// Takes the href ending in #loadVR from the page HTML and passes it to the WebViewClient
		// as if it had been tapped.
		String link = html.replaceAll("(?s).*href=\"([^\"]*#loadVR)\".*", "$1");
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);

		TestApp.waitFor(() -> vr.state == 7);
		TestApp.idleFor(100);
		View root = activity.getWindow().getDecorView();
		assertEquals(1, TestApp.find(root, VRGLSurfaceView.class).size());
		assertTrue(shadowOf(live).isReleased());
		assertFalse(page.isShown());

		host.callActivityOnPause(activity);
		// The state goes from 7 to 6 on pause and back to 7 on resume.
		assertEquals(6, vr.state);
		host.callActivityOnResume(activity);
		assertEquals(7, vr.state);
		// Once the game's observers are removed, VRView no longer follows the app's events.
		post("removeAllObservers");
		host.callActivityOnPause(activity);
		assertEquals(7, vr.state);
		host.callActivityOnResume(activity);

		ImageView exit = null;
		// The exit button is found among the game's children by the drawable resource it was
		// created from; if none matches, exit stays null and performClick throws.
		for (int i = 0; i < game.getChildCount(); i++)
			if (game.getChildAt(i) instanceof ImageView && shadowOf(((ImageView) game.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.vr_exit)
				exit = (ImageView) game.getChildAt(i);
		exit.performClick();
		assertEquals(5, vr.state);
		assertTrue(TestApp.find(root, VRGLSurfaceView.class).isEmpty());
		assertTrue(page.isShown());
		// liveCamera is read again because the earlier camera was released when VR opened.
		assertTrue(shadowOf(liveCamera()).isPreviewing());
	}
}
