package com.pellefen.vstemystery;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellefen.vstemystery.cache.Analytics;
import com.pellefen.vstemystery.cache.MediaHandler;
import com.pellefen.vstemystery.controllers.GameListController;
import com.pellefen.vstemystery.controllers.main_ui.ModalMenu;
import com.pellefen.vstemystery.support.AppUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.GameServer;

/**
 * Starts the game-server stand-in once, points the app at it, and starts the main activity as
 * the program does; waits for the app's background loads.
 */
public final class TestApp {
	private static GameServer server;
	/** The lifecycle of the activity started last. */
	public static ActivityController<FreshAiR> controller;

	public static synchronized GameServer server() {
		if (server == null) {
			server = GameServer.start();
			System.setProperty("vstemystery.server", server.baseUrl());
		}
		return server;
	}

	/** Starts the main activity, which shows its splash screen. */
	public static FreshAiR start() {
		server();
		drain();
		AppUtils.displayMetrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		resetSingletons();
		controller = Robolectric.buildActivity(FreshAiR.class).setup();
		return controller.get();
	}

	/** Starts the main activity and waits until the browsing screen shows the loaded list. */
	public static FreshAiR launch() {
		FreshAiR activity = start();
		waitFor(TestApp::listLoaded);
		idleFor(6000);
		return activity;
	}

	/** The game list is loaded and no reload is under way. */
	public static boolean listLoaded() {
		return GameListController.getInstance().isLoaded() && !GameListController.getInstance().isLoading();
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds, while background threads do their work. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			idleFor(20);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the loads an earlier test left running finish on its own objects, before they are
	 * dropped: until no load is active and nothing new reaches the main looper for 300 ms.
	 */
	static void drain() {
		try {
			Field loader = MediaHandler.class.getDeclaredField("loaderExecutor");
			loader.setAccessible(true);
			ThreadPoolExecutor[] pools = { (ThreadPoolExecutor) loader.get(null), (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR };
			long end = System.currentTimeMillis() + 10000;
			long quiet = System.currentTimeMillis();
			while (System.currentTimeMillis() - quiet < 300 && System.currentTimeMillis() < end) {
				boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
				for (ThreadPoolExecutor pool : pools)
					busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
				if (busy)
					quiet = System.currentTimeMillis();
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			if (System.currentTimeMillis() >= end)
				System.out.println("DRAIN timeout " + pools[0] + " " + pools[1] + " idle=" + shadowOf(Looper.getMainLooper()).isIdle());
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** The app's singletons outlive a test inside one Robolectric sandbox: drop them. */
	static void resetSingletons() {
		ModalMenu.modalStack.clear();
		String[] names = { "cache.EventBus", "controllers.GameListController", "controllers.GameController",
				"controllers.detail.FrontendView", "controllers.detail.RealityInfoView", "model.UserAccount",
				"model.GroupManager", "billing.PurchaseManager", "billing.BillingClient",
				"controllers.location.LocationTracker", "controllers.util.MusicPlayer", "vr.VRView", "controllers.main_ui.MapContainer" };
		try {
			for (String name : new String[] { "sessionId", "flushing", "requestingSession" }) {
				Field field = Analytics.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, field.getType() == boolean.class ? false : null);
			}
			for (String name : names) {
				Class<?> type = Class.forName("com.pellefen.vstemystery." + name);
				for (Field field : type.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == type) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root) && root.isShown())
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	/** Taps the shown view that holds this text, as a user would: its nearest clickable view. */
	public static void tap(View root, String text) {
		for (TextView view : find(root, TextView.class)) {
			if (view.getText().toString().equals(text)) {
				View target = view;
				while (!target.isClickable() && target.getParent() instanceof View)
					target = (View) target.getParent();
				tap(target);
				return;
			}
		}
		throw new AssertionError("no view shows " + text);
	}

	/** A finger down and up on the middle of the view. */
	public static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, view.getHeight() / 2f);
		touch(view, MotionEvent.ACTION_UP, view.getHeight() / 2f);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void touch(View view, int action, float y) {
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, view.getWidth() / 2f, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The texts of the shown text views under root, one a line. */
	public static String screenText(View root) {
		StringBuilder text = new StringBuilder();
		for (TextView view : find(root, TextView.class))
			if (view.getText().length() > 0)
				text.append(view.getText()).append('\n');
		return text.toString();
	}
}
