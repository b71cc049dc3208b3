/*
 * Main activity: sets up the shared display units, preferences and location tracking and starts an
 * analytics session, shows a splash view, then puts in the browsing screen once the splash time
 * has passed and the game list no longer holds it back. Starting or resuming a game makes the game
 * screen the content and sets transitioning. The game screen calls endGame, which stores or drops
 * the saved game in shared preferences, reloads it into the public fields and puts the browsing
 * screen back. The back and menu keys are routed by transitioning and frontendShown.
 */
package com.pellefen.vstemystery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.pellefen.vstemystery.billing.BillingClient;
import com.pellefen.vstemystery.billing.PurchaseManager;
import com.pellefen.vstemystery.cache.Analytics;
import com.pellefen.vstemystery.cache.Event;
import com.pellefen.vstemystery.cache.EventBus;
import com.pellefen.vstemystery.controllers.GameController;
import com.pellefen.vstemystery.controllers.GameListController;
import com.pellefen.vstemystery.controllers.GameListListener;
import com.pellefen.vstemystery.controllers.SplashView;
import com.pellefen.vstemystery.controllers.detail.FrontendView;
import com.pellefen.vstemystery.controllers.location.LocationTracker;
import com.pellefen.vstemystery.controllers.detail.RealityInfoView;
import com.pellefen.vstemystery.controllers.main_ui.ModalMenu;
import com.pellefen.vstemystery.controllers.util.AppRater;
import com.pellefen.vstemystery.controllers.util.RatingCallback;
import com.pellefen.vstemystery.model.RecentGameInfo;
import com.pellefen.vstemystery.model.Reality;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.LocationUtils;
import com.pellefen.vstemystery.support.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main activity: shows the splash screen while the game list loads, then the browsing
 * screen (FrontendView), and the game screen (GameController) while a Reality is played.
 */
public class FreshAiR extends Activity implements GameListListener {
	/**
	 * The last created activity, returned by both getCurrent and getInstance; set in onCreate.
	 */
	private static FreshAiR current = null;

	/**
	 * True only when the saved game JSON parsed and a saved state string exists.
	 */
	public boolean hasSavedState = false;
	public RecentGameInfo savedGameInfo = null;
	public String savedGameState = null;
	/**
	 * When set, the next onResume clears it and opens the reality info view if location is
	 * enabled.
	 */
	public boolean resumePending = false;
	/**
	 * True from showGame until endGame, while the game screen is the content view.
	 */
	public boolean transitioning = false;
	/**
	 * Set once the splash wait ends; before that, list refreshes and the back and menu keys skip
	 * the browsing screen.
	 */
	private boolean frontendShown = false;

	public static FreshAiR getCurrent() {
		return current;
	}

	public static FreshAiR getInstance() {
		return current;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first: GameController.getInstance builds its view with getCurrent.
		current = this;
		AppUtils.displayMetrics = getResources().getDisplayMetrics();
		AppUtils.initUnits();
		Preferences.init(this);
		loadSavedGame();
		// The listener is set before loadGames, so a finished load calls onGameListLoaded.
		GameListController.getInstance().setListener(this);
		LocationTracker.getInstance().start(this);
		Analytics.requestSession();

		SplashView splash = new SplashView(this);
		setContentView(splash);
		GameListController.getInstance().loadGames();
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				// The browsing screen reads the list's state once: wait while the first list is on its way.
				if (GameListController.getInstance().isLoading() && GameListController.getInstance().isLegacyFormat()) {
					handler.postDelayed(this, 500);
					return;
				}
				frontendShown = true;
				// A game started during the splash keeps its screen; only the flag is set.
				if (!transitioning)
					setContentView(FrontendView.getInstance());
				PurchaseManager.getInstance().fetchProductList();
				PurchaseManager.getInstance().queryInventory();
				AppRater.recordLaunch(FreshAiR.this, new RatingCallback() {
					public void onFinished() {
					}
				});
			}
		}, splash.duration);
	}

	/**
	 * Refreshes on the UI thread, and only once the browsing screen is shown and this is still the
	 * current activity.
	 */
	public void onGameListLoaded() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (frontendShown && current == FreshAiR.this)
					FrontendView.getInstance().refreshViews();
			}
		});
	}

	public GameController getLevelView() {
		return GameController.getInstance();
	}

	/** Starts a new game of this Reality. */
	public void startGame(Reality reality) {
		showGame(reality, null);
	}

	/** Continues the saved game. */
	public void resumeGame(Reality reality) {
		showGame(reality, savedGameState);
	}

	/**
	 * transitioning is set before the view changes, so the back key already goes to the game
	 * screen; a null state loads the game anew, otherwise from that saved JSON.
	 */
	private void showGame(Reality reality, String state) {
		transitioning = true;
		setContentView(getLevelView());
		getLevelView().loadGame(reality, state);
	}

	/**
	 * Called by the game screen when the player leaves: keeps the game to resume it later. A game
	 * left without a state, as one that ended is, drops the save of that reality.
	 */
	public void endGame(Reality reality, String state) {
		// The reality's JSON and its state are committed under saved_game and saved_state, then
		// read back so the fields match.
		if (state != null) {
			getSharedPreferences("FreshAiR_Prefs", Context.MODE_PRIVATE).edit().putString("saved_game", reality.toJson().toString())
					.putString("saved_state", state).commit();
			loadSavedGame();
		} else if (hasSavedState && savedGameInfo.id == reality.id) {
			getSharedPreferences("FreshAiR_Prefs", Context.MODE_PRIVATE).edit().remove("saved_game").remove("saved_state").commit();
			loadSavedGame();
		}
		transitioning = false;
		setContentView(FrontendView.getInstance());
		FrontendView.getInstance().refreshViews();
	}

	private void loadSavedGame() {
		SharedPreferences prefs = getSharedPreferences("FreshAiR_Prefs", Context.MODE_PRIVATE);
		savedGameState = prefs.getString("saved_state", null);
		try {
			// With no saved game the "{}" default makes getInt throw, so hasSavedState becomes
			// false.
			JSONObject g = new JSONObject(prefs.getString("saved_game", "{}"));
			savedGameInfo = new RecentGameInfo(g.getInt("gameID"), g.getString("gameVersion"), g.getString("playDate"),
					g.getString("title"), g.getString("desc"), g.getString("author"), g.getString("location"),
					g.getString("modDate"), g.getString("iconType"), g.getBoolean("dynamic"), g.getBoolean("isValid"),
					(float) g.getDouble("price"));
			hasSavedState = savedGameState != null;
		} catch (JSONException e) {
			hasSavedState = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// During a game the game screen handles back, and it reports it as handled.
			if (transitioning)
				return getLevelView().onBackPressed();
			// Then an open modal menu closes, then the browsing screen may take it; otherwise the
			// default back handling runs.
			if (!ModalMenu.modalStack.isEmpty()) {
				ModalMenu.dismiss();
				return true;
			}
			if (frontendShown && FrontendView.getInstance().onBackPressed())
				return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU && !transitioning && frontendShown) {
			FrontendView.getInstance().showMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing client gets the result first; only when it does not claim it does the
		// default run.
		if (!BillingClient.getInstance().handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.cancelFlush();
		// Observers on the event bus hear of the move to the background after analytics flushing
		// is cancelled.
		EventBus.getInstance().post(new Event("prepareApplicationEnteringBackground", null, null));
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.restartFlushTimer();
		// The foreground event mirrors the background one posted in onPause.
		EventBus.getInstance().post(new Event("prepareApplicationEnteringForeground", null, null));
		if (resumePending) {
			resumePending = false;
			if (LocationUtils.isLocationEnabled(this))
				RealityInfoView.getInstance().open();
		}
	}
}
