package com.pellefen.vstemystery.controllers;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.R;
import com.pellefen.vstemystery.cache.Analytics;
import com.pellefen.vstemystery.cache.CacheListener;
import com.pellefen.vstemystery.cache.ConnectivityChecker;
import com.pellefen.vstemystery.cache.Event;
import com.pellefen.vstemystery.cache.EventBus;
import com.pellefen.vstemystery.controllers.assessment.AssessmentPresenter;
import com.pellefen.vstemystery.controllers.location.LocationTracker;
import com.pellefen.vstemystery.controllers.main_ui.CompassView;
import com.pellefen.vstemystery.controllers.main_ui.HistoryListView;
import com.pellefen.vstemystery.controllers.main_ui.HotspotOverlay;
import com.pellefen.vstemystery.controllers.main_ui.HudOverlay;
import com.pellefen.vstemystery.controllers.main_ui.ItemListView;
import com.pellefen.vstemystery.controllers.main_ui.MapContainer;
import com.pellefen.vstemystery.controllers.main_ui.MenuItem;
import com.pellefen.vstemystery.controllers.main_ui.ModalDismissListener;
import com.pellefen.vstemystery.controllers.main_ui.ModalMenu;
import com.pellefen.vstemystery.controllers.main_ui.ModalView;
import com.pellefen.vstemystery.controllers.main_ui.NavigationBar;
import com.pellefen.vstemystery.controllers.main_ui.RoleListView;
import com.pellefen.vstemystery.model.AnswerEvent;
import com.pellefen.vstemystery.model.Catalog;
import com.pellefen.vstemystery.model.ConditionalObject;
import com.pellefen.vstemystery.model.HotspotObject;
import com.pellefen.vstemystery.model.LocationHolder;
import com.pellefen.vstemystery.model.Reality;
import com.pellefen.vstemystery.model.Trigger;
import com.pellefen.vstemystery.model.assessment.Assessment;
import com.pellefen.vstemystery.model.content.Content;
import com.pellefen.vstemystery.model.content.ContentType;
import com.pellefen.vstemystery.model.content.ImageContent;
import com.pellefen.vstemystery.model.content.Media;
import com.pellefen.vstemystery.model.content.PhoneCallContent;
import com.pellefen.vstemystery.model.content.SmsContent;
import com.pellefen.vstemystery.model.content.TextAndImageContent;
import com.pellefen.vstemystery.model.content.TextContent;
import com.pellefen.vstemystery.model.content.VideoContent;
import com.pellefen.vstemystery.model.vr.VR3dModelSet;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.Logger;
import com.pellefen.vstemystery.vr.VRView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game screen: the live camera view with the hotspot markers, the map, the HUD, the compass and
 * the navigation bar, with content shown over them in the modal. Built on first use for one game;
 * leaving the game drops it, so the next game gets a new one.
 */
public class GameController extends ViewGroup {

	/**
	 * Content links point here, a page other than the content's own, so that the WebView hands
	 * them to UrlInterceptClient.
	 */
	static final String LINK_BASE = "http://media.example/arengine/";

	private static GameController instance = null;

	/** The events this screen handles; all are dropped on removeAllObservers. */
	private static final String[] observedEvents = { "displayContent", "audioCompleted", "evaluateConditionalEvent",
			"displayStartTree", "startHandlingTimeOfDayTriggers", "turnOnHotspotCollisions", "removeAllObservers" };

	/** The loaded game; null until loading is done. */
	public Catalog reality;
	public ProgressDialog loadingDialog;
	/** The content shown last. */
	public Content currentContent;
	/** The object whose actions are being shown, null when none is. */
	public ConditionalObject currentHotspot;
	/** Shows content as a stack of modals. */
	public ModalView dialogManager;
	public ItemListView.ImageDetailView imageDetailView;

	// The event bus holds its listeners weakly, so the views are held here.
	MapContainer mapContainer;
	HotspotOverlay hotspotOverlay;
	HudOverlay hudOverlay;
	CompassView compassView;
	NavigationBar navigationBar;
	AssessmentPresenter assessmentPresenter;
	// These list a game's data, so each game gets new ones.
	ItemListView itemListView;
	RoleListView roleListView;
	HistoryListView historyListView;

	final UrlInterceptClient urlClient = new UrlInterceptClient(this);
	/** The player's position, shared by the map and the live view. */
	LocationHolder position;
	/** The game being played, known before its catalog is loaded. */
	Reality game;
	/** True when the game continues a saved state. */
	boolean resumed;
	/** The saved game a resumed game was loaded from. */
	private String savedState;
	boolean vrActive = false;
	/** The heading of the orientation sensor, in degrees from north. */
	float heading = 0;
	/** Set by turnOnHotspotCollisions: walking into a hotspot's proximityRadius runs it. */
	boolean collisionsOn = false;
	/** The hotspots the player stands within proximityRadius of; each runs once on entering. */
	private final ArrayList<HotspotObject> nearHotspots = new ArrayList<HotspotObject>();
	/** Objects to run once the one being shown is done. */
	private final ArrayList<ConditionalObject> pendingObjects = new ArrayList<ConditionalObject>();
	private final Handler triggerHandler = new Handler();
	MenuItem mapItem;
	MenuItem liveViewItem;

	// Where advanceOrDismissHotspot stands in the actions of advancingHotspot
	private ConditionalObject advancingHotspot;
	private int nextAction;

	private final CacheListener busListener = new CacheListener() {
		@Override
		public void onResult(Event event) {
			if (event.getName().equals("displayContent")) {
				Hashtable<?, ?> info = event.getUserInfo();
				showContent((Content) info.get("content"), (String) info.get("title"), (Integer) info.get("cID"),
						(Boolean) info.get("doHistory"), null);
			} else if (event.getName().equals("audioCompleted")) {
				if (currentContent != null && currentContent.audioAutoDismiss && dialogManager.getParent() != null)
					dialogManager.dismiss();
			} else if (event.getName().equals("evaluateConditionalEvent")) {
				evaluate((ConditionalObject) event.getUserInfo().get("conditionalObject"));
			} else if (event.getName().equals("displayStartTree")) {
				for (ConditionalObject object : reality.conditionalObjects) {
					if (object.isStartOfGame()) {
						evaluate(object);
						break;
					}
				}
			} else if (event.getName().equals("startHandlingTimeOfDayTriggers")) {
				scheduleTriggers();
			} else if (event.getName().equals("turnOnHotspotCollisions")) {
				collisionsOn = true;
				// Proximity runs from a real fix only, not from the map's centre.
				if (position.location.getTime() > 0)
					checkProximity();
			} else if (event.getName().equals("removeAllObservers")) {
				for (String name : observedEvents)
					EventBus.getInstance().removeObserver(busListener, name, null);
			}
		}
	};

	private final LocationListener fixListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// A play-anywhere game started before the first fix moves onto the player at it.
			if (reality.reality.dynamic && position.location.getTime() == 0)
				reality.updateDistances(location);
			position.location = location;
			mapContainer.updateLocation(location);
			hotspotOverlay.updateHotspots(heading);
			hudOverlay.invalidate();
			if (collisionsOn)
				checkProximity();
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private final SensorEventListener headingListener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			heading = event.values[0];
			hotspotOverlay.updateHotspots(heading);
			hudOverlay.invalidate();
			// CompassView takes headings in (-90, 270].
			compassView.setCurrentHeading(heading > 270 ? heading - 360 : heading);
			mapContainer.setCurrentHeading(heading);
			mapContainer.invalidate();
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public static synchronized GameController getInstance() {
		if (instance == null) {
			instance = new GameController(FreshAiR.getCurrent());
		}
		return instance;
	}

	private GameController(Context context) {
		super(context);

		mapContainer = MapContainer.getInstance();
		hotspotOverlay = new HotspotOverlay(context);
		hudOverlay = new HudOverlay(context);
		compassView = new CompassView(context);
		navigationBar = new NavigationBar(context);
		dialogManager = new ModalView();
		imageDetailView = new ItemListView.ImageDetailView(context);
		assessmentPresenter = new AssessmentPresenter(this);

		// The map is a singleton and may still sit in an earlier screen.
		if (mapContainer.getParent() != null)
			((ViewGroup) mapContainer.getParent()).removeView(mapContainer);
		// Added bottom to top. The modal adds itself when it shows content.
		addView(mapContainer);
		addView(hotspotOverlay);
		addView(hudOverlay);
		addView(compassView);
		addView(navigationBar);
		addView(imageDetailView);
		addMenuItems();

		for (String name : observedEvents)
			EventBus.getInstance().addObserver(busListener, name, null);
		// VRView starts QCAR and loads the tracker data now, so that it is loaded when a VR content
		// opens.
		VRView.getInstance();
	}

	/**
	 * One item for each in-game view: the items, the history, the map or the live view (whichever
	 * is not shown), and leaving the game.
	 */
	private void addMenuItems() {
		navigationBar.addItem(new MenuItem(navigationBar, "Items", BitmapFactory.decodeResource(getResources(), R.drawable.nav_items), new OnClickListener() {
			public void onClick(View v) {
				itemListView.refreshItems();
				dialogManager.presentView(itemListView, "Items", Integer.MIN_VALUE, true, null, null, false);
			}
		}));
		navigationBar.addItem(new MenuItem(navigationBar, "History", BitmapFactory.decodeResource(getResources(), R.drawable.nav_history), new OnClickListener() {
			public void onClick(View v) {
				dialogManager.presentView(historyListView, "History", Integer.MIN_VALUE, true, null, null, false);
			}
		}));
		mapItem = new MenuItem(navigationBar, "Map", BitmapFactory.decodeResource(getResources(), R.drawable.nav_map), new OnClickListener() {
			public void onClick(View v) {
				showMap(true);
			}
		});
		navigationBar.addItem(mapItem);
		liveViewItem = new MenuItem(navigationBar, "Live View", BitmapFactory.decodeResource(getResources(), R.drawable.nav_live_view), new OnClickListener() {
			public void onClick(View v) {
				showMap(false);
			}
		});
		liveViewItem.deactivate();
		navigationBar.addItem(liveViewItem);
		navigationBar.addItem(new MenuItem(navigationBar, "Leave", BitmapFactory.decodeResource(getResources(), R.drawable.nav_leave), new OnClickListener() {
			public void onClick(View v) {
				leaveGame(true);
			}
		}));
		navigationBar.resetContent();
	}

	/**
	 * Shows the map in place of the live view, or the live view again.
	 */
	void showMap(boolean map) {
		mapContainer.setVisibility(map ? View.VISIBLE : View.GONE);
		hotspotOverlay.setVisibility(map ? View.GONE : View.VISIBLE);
		if (map) {
			mapItem.deactivate();
			liveViewItem.activate();
		} else {
			liveViewItem.deactivate();
			mapItem.activate();
		}
		navigationBar.showContent();
	}

	/**
	 * The views that fill the screen. The navigation bar, the modal, the VR views and menus place
	 * themselves.
	 */
	private View[] fullScreenViews() {
		return new View[] { mapContainer, hotspotOverlay, hudOverlay, compassView, imageDetailView };
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (View view : fullScreenViews()) {
			view.measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (View view : fullScreenViews()) {
			view.layout(0, 0, r - l, b - t);
		}
	}

	public void bringNavBarToFront() {
		navigationBar.bringToFront();
	}

	// ------------------------------------------------------------ Loading

	/**
	 * Loads the game off the UI thread: from the server when savedState is null, otherwise from
	 * that saved JSON. The assets follow (AssetLoader) when they are to be preloaded, and
	 * checkForUpdates comes last.
	 */
	public void loadGame(final Reality game, final String savedState) {
		this.game = game;
		this.savedState = savedState;
		resumed = savedState != null;
		reality = null;
		currentContent = null;
		currentHotspot = null;

		loadingDialog = ProgressDialog.show(FreshAiR.getCurrent(), null, "Loading reality...", true, false);
		new AsyncTask<Void, Void, Catalog>() {
			@Override
			protected Catalog doInBackground(Void... params) {
				Catalog catalog = new Catalog();
				if (savedState == null) {
					catalog.load(game);
				} else {
					catalog.parseJson(savedState);
				}
				return catalog;
			}

			@Override
			protected void onPostExecute(Catalog catalog) {
				onCatalogLoaded(catalog);
			}
		}.execute();
	}

	void onCatalogLoaded(Catalog catalog) {
		// parseJson fills contentHistory last, so without it the game did not load.
		if (catalog.contentHistory == null) {
			loadingDialog.dismiss();
			AppUtils.showMessage(FreshAiR.getCurrent(), "Reality Not Loaded", "This reality could not be loaded. Please try again later.");
			leaveGame(false);
			return;
		}
		reality = catalog;
		Analytics.setGameId(catalog.reality.id);

		ArrayList<String> urls = new ArrayList<String>();
		boolean preload = FreshAiR.getInstance().getSharedPreferences("FreshAiR_Prefs", Context.MODE_PRIVATE).getBoolean("preload_assets", false);
		if (preload) {
			for (Media media : catalog.media) {
				// YouTube videos are streamed, not downloaded.
				if (media.remoteUri != null && !media.remoteUri.toString().contains("youtube.com"))
					urls.add(media.remoteUri.toString());
			}
		}
		if (urls.isEmpty()) {
			checkForUpdates(null);
		} else {
			new AssetLoader(this, urls.size()).execute(urls.toArray(new String[urls.size()]));
		}
	}

	/**
	 * The last loading step. A resumed game that is older than its listing (listed, or when null
	 * the game list's entry for it) may be started over with the new version; otherwise play
	 * starts.
	 */
	void checkForUpdates(Reality listed) {
		if (listed == null)
			listed = GameListController.getInstance().findGame(reality.reality.id);
		final Reality update = listed;
		if (resumed && update != null && update.modDate != null && reality.reality.modDate != null
				&& update.modDate.after(reality.reality.modDate)) {
			loadingDialog.dismiss();
			AppUtils.showConfirmDialog(FreshAiR.getCurrent(), "Update Available",
					"A newer version of this reality is available. Start over with the new version? The saved progress will be lost.",
					"Start Over", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							loadGame(update, null);
						}
					}, "Continue", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							startPlay();
						}
					});
		} else {
			startPlay();
		}
	}

	/**
	 * Points the views at the loaded game. A new game with roles starts with the player choosing
	 * one, and the role list then starts the game; otherwise it starts here.
	 */
	void startPlay() {
		loadingDialog.dismiss();

		// A play-anywhere game moves onto the player here when a fix is known, else at the first fix.
		Location fix = LocationTracker.getInstance().currentLocation;
		if (reality.reality.dynamic && fix.getTime() > 0)
			reality.updateDistances(fix);
		// The markers show visited hotspots as in range.
		for (ConditionalObject object : reality.conditionalObjects) {
			if (object instanceof HotspotObject)
				((HotspotObject) object).visited = Boolean.TRUE.equals(reality.stateTable.getValue(object.id, "visited"));
		}
		// The player stands at the tracker's fix, or until one arrives at the map's centre.
		position = new LocationHolder(fix.getTime() > 0 ? new Location(fix)
				: reality.locationSet.center != null ? new Location(reality.locationSet.center.center) : new Location(""));
		mapContainer.loadLevel(reality, position);
		hotspotOverlay.setData(reality, position);
		itemListView = new ItemListView(getContext(), reality);
		itemListView.setImgDetailView(imageDetailView);
		roleListView = new RoleListView(getContext(), reality);
		historyListView = new HistoryListView(getContext(), reality);
		hotspotOverlay.cameraView.onResume();

		LocationTracker.getInstance().listener = fixListener;
		// Starting the tracker again and checking the network bring the HUD's warnings in line.
		LocationTracker.getInstance().start(getContext());
		ConnectivityChecker.refreshConnectivity();
		SensorManager sensors = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		sensors.registerListener(headingListener, sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME);

		if (!resumed && !reality.roles.isEmpty()) {
			dialogManager.presentView(roleListView, "Choose Your Role", Integer.MIN_VALUE, false, null, null, false);
			return;
		}
		// With no role chosen, the player plays role 0, the role of objects that name none.
		if (reality.stateTable.getValue(-4, "chosenRole") == null)
			reality.stateTable.setValue(0, -4, "chosenRole");
		// The same events RoleListView posts once a role is chosen; a resumed game skips the start tree.
		EventBus.getInstance().post(new Event("startHandlingTimeOfDayTriggers", null, null));
		if (!resumed)
			EventBus.getInstance().post(new Event("displayStartTree", null, null));
		EventBus.getInstance().post(new Event("addHotspotsToViews", null, null));
		EventBus.getInstance().post(new Event("turnOnHotspotCollisions", null, null));
		// A resumed game runs again the objects that were open when it was left, each once: one
		// that proximity has just run, or one already waiting, is not run again.
		if (resumed) {
			try {
				JSONArray open = new JSONObject(savedState).getJSONArray("modalHistory");
				for (int i = 0; i < open.length(); i++) {
					ConditionalObject object = reality.findConditionalObject(open.getInt(i));
					if (object != currentHotspot && !pendingObjects.contains(object))
						evaluate(object);
				}
			} catch (JSONException e) {
				Logger.info("No open objects in the saved game: " + e.getMessage());
			}
		}
	}

	/**
	 * Back closes the VR view, a menu, the full-screen image or the top modal, in that order.
	 * With none of them open it leaves the game, keeping its state to resume it later.
	 */
	public boolean onBackPressed() {
		if (vrActive) {
			stopVrView();
		} else if (!ModalMenu.modalStack.isEmpty()) {
			ModalMenu.dismiss();
		} else if (imageDetailView.getVisibility() == View.VISIBLE) {
			imageDetailView.close();
		} else if (dialogManager.getParent() != null) {
			dialogManager.dismiss();
		} else {
			leaveGame(true);
		}
		return true;
	}

	/**
	 * Ends play and returns to the browsing screen. When save is set the game is kept, with the ids
	 * of the objects open in the modal, to be resumed later.
	 */
	void leaveGame(boolean save) {
		Reality left = reality != null ? reality.reality : game;
		String state = null;
		if (save && reality != null) {
			JSONObject json = reality.toJson();
			try {
				json.put("modalHistory", dialogManager.getHistoryIds());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			state = json.toString();
		}
		hotspotOverlay.cameraView.onPause();
		LocationTracker.getInstance().listener = null;
		((SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE)).unregisterListener(headingListener);
		triggerHandler.removeCallbacksAndMessages(null);
		Analytics.clearGameId();
		reality = null;
		currentContent = null;
		currentHotspot = null;
		EventBus.getInstance().post(new Event("removeAllObservers", null, null));
		synchronized (GameController.class) {
			instance = null;
		}
		FreshAiR.getInstance().endGame(left, state);
	}

	// ------------------------------------------------------------ Rules

	/**
	 * Runs a conditional object: when the state table meets its conditions, its actions are shown
	 * one after another and, once they are done, its effects are applied and nextIfTrue runs;
	 * otherwise nextIfFalse runs. An object that comes while another is shown waits for it. Where a
	 * branch ends (null), the next waiting object runs.
	 */
	void evaluate(ConditionalObject object) {
		if (object == null) {
			if (currentHotspot == null)
				runNext();
		} else if (currentHotspot != null) {
			pendingObjects.add(object);
		} else if (reality.stateTable.matches(object.stateConditions)) {
			reality.stateTable.setValue(true, object.id, "visited");
			reality.stateTable.incrementCount(object.id, "visitedCount");
			if (object instanceof HotspotObject)
				((HotspotObject) object).visited = true;
			currentHotspot = object;
			advanceOrDismissHotspot();
		} else {
			evaluate(object.nextIfFalse);
		}
	}

	/**
	 * After an object's actions: its effects, then what follows it. An end-of-game object ends the
	 * game once its endGameTriggered is set.
	 */
	private void finishObject(ConditionalObject done) {
		reality.stateTable.applyEffects(done.stateActions);
		itemListView.refreshItems();
		if (done.isEndOfGame()) {
			reality.stateTable.setValue(true, done.id, "endGameTriggered");
			leaveGame(false);
		} else {
			evaluate(done.nextIfTrue);
		}
	}

	/**
	 * Runs the next waiting object, or else the end of game whose conditions are now met.
	 */
	private void runNext() {
		if (!pendingObjects.isEmpty()) {
			evaluate(pendingObjects.remove(0));
		} else {
			for (ConditionalObject object : reality.conditionalObjects) {
				if (object.isEndOfGame() && !Boolean.TRUE.equals(reality.stateTable.getValue(object.id, "endGameTriggered"))
						&& reality.stateTable.matches(object.stateConditions)) {
					evaluate(object);
					break;
				}
			}
		}
	}

	/**
	 * Runs each visible hotspot of the chosen role that the player has just walked into.
	 */
	private void checkProximity() {
		for (ConditionalObject object : reality.conditionalObjects) {
			if (object.getClass() != HotspotObject.class)
				continue;
			HotspotObject hotspot = (HotspotObject) object;
			boolean near = Boolean.TRUE.equals(reality.stateTable.getValue(hotspot.id, "visible"))
					&& hotspot.roleId == (Integer) reality.stateTable.getValue(-4, "chosenRole")
					&& position.location.distanceTo(hotspot.location) <= hotspot.proximityRadius;
			if (!near) {
				nearHotspots.remove(hotspot);
			} else if (!nearHotspots.contains(hotspot)) {
				nearHotspots.add(hotspot);
				evaluate(hotspot);
			}
		}
	}

	/**
	 * Runs each trigger once, at the next time of day its triggeredTime ("HH:mm:ss") names.
	 */
	private void scheduleTriggers() {
		Calendar now = Calendar.getInstance();
		for (final Trigger trigger : reality.triggers) {
			String[] time = trigger.triggeredTime.split(":");
			Calendar at = (Calendar) now.clone();
			at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time[0]));
			at.set(Calendar.MINUTE, Integer.parseInt(time[1]));
			at.set(Calendar.SECOND, Integer.parseInt(time[2]));
			at.set(Calendar.MILLISECOND, 0);
			if (at.before(now))
				at.add(Calendar.DAY_OF_MONTH, 1);
			triggerHandler.postDelayed(new Runnable() {
				public void run() {
					evaluate(trigger);
				}
			}, at.getTimeInMillis() - now.getTimeInMillis());
		}
	}

	// ------------------------------------------------------------ Content

	/**
	 * Shows content in the modal. Questions go to the assessment presenter, which reports them to
	 * the history once answered (when doHistory is set) and moves on to the hotspot's next action
	 * when closed; the listener is not used for them. Other content is shown as a page, and is
	 * added to the history at once when doHistory is set. Content that shows nothing (null or of
	 * type NONE) counts as dismissed at once.
	 */
	public void showContent(Content content, String title, int cID, boolean doHistory, ModalDismissListener listener) {
		if (content == null || content.type == ContentType.NONE) {
			if (listener != null)
				listener.onDismissed();
			return;
		}
		currentContent = content;

		if (content.isQuestion()) {
			assessmentPresenter.start((Assessment) content, cID, title, doHistory);
			return;
		}
		if (doHistory)
			onResult(new AnswerEvent(content, title));

		WebView webView = new WebView(FreshAiR.getCurrent());
		webView.setWebViewClient(urlClient);
		webView.getSettings().setJavaScriptEnabled(true);
		// Preloaded images are local files.
		webView.getSettings().setAllowFileAccess(true);
		webView.loadDataWithBaseURL("file:///android_asset/", contentHtml(content), "text/html", "utf-8", null);

		String audioUrl = content.media != null && content.media.localUri != null ? content.media.localUri.toString() : null;
		if ((audioUrl == null || audioUrl.equals("empty")) && content instanceof PhoneCallContent
				&& AppUtils.hasText(((PhoneCallContent) content).audioUrl)) {
			audioUrl = ((PhoneCallContent) content).audioUrl;
		}
		dialogManager.presentView(webView, title, cID, true, audioUrl, listener, content.audioAutoPlay);

		// Content that opens by itself goes through the same links the page offers.
		if (content.type == ContentType.IMAGE && ((ImageContent) content).autoFullScreen && ((ImageContent) content).imageMedia != null) {
			urlClient.shouldOverrideUrlLoading(webView, LINK_BASE + "#loadImage?img=" + ((ImageContent) content).imageMedia.localUri);
		} else if (content.type == ContentType.VIDEO && ((VideoContent) content).autoPlay && ((VideoContent) content).videoMedia != null) {
			urlClient.shouldOverrideUrlLoading(webView, LINK_BASE + "#loadVideo?vid=" + ((VideoContent) content).videoMedia.localUri);
		}
	}

	private String contentHtml(Content content) {
		String body = "";
		switch (content.type) {
		case TEXT:
			body = "<p>" + AppUtils.toHtmlLineBreaks(((TextContent) content).text) + "</p>";
			break;
		case PHONE_CALL:
		case PHONE_SMS:
			body = "<p>" + AppUtils.toHtmlLineBreaks(((SmsContent) content).text) + "</p>";
			break;
		case IMAGE:
			body = "<p>" + imageLink(((ImageContent) content).imageMedia, "_m", "width=\"100%\"") + "</p>";
			break;
		case TEXT_WITH_IMAGE:
			TextAndImageContent textAndImage = (TextAndImageContent) content;
			body = "<p>" + imageLink(textAndImage.imageMedia, "_t", "align=\"left\" width=\"192\" height=\"127\" style=\"padding-right:10px\"")
					+ AppUtils.toHtmlLineBreaks(textAndImage.text) + "</p>";
			break;
		case VIDEO:
			Media video = ((VideoContent) content).videoMedia;
			if (video != null)
				body = "<p><a href=\"" + LINK_BASE + "#loadVideo?vid=" + video.localUri + "\">Play the video</a></p>";
			break;
		case VR:
			body = "<p><a href=\"" + LINK_BASE + "#loadVR\">Start the 3D view</a></p>";
			break;
		default:
			break;
		}
		return "<html><head>"
				+ "<meta name = \"viewport\" content = \"initial-scale = 1.0, user-scalable = no\"/>"
				+ "<style type=\"text/css\">body { font-family: Arial; font-size: 14pt; line-height: 1.2; }</style>"
				+ "</head><body>" + body + "</body></html>";
	}

	/**
	 * The image's variant ("_m" or "_t", put before the extension) linked to its full-screen view.
	 */
	private static String imageLink(Media image, String variant, String attributes) {
		if (image == null || image.localUri == null)
			return "";
		String url = image.localUri.toString();
		String src = url.length() > 4 ? url.substring(0, url.length() - 4) + variant + url.substring(url.length() - 4) : url;
		return "<a href=\"" + LINK_BASE + "#loadImage?img=" + url + "\"><img src=\"" + src + "\" " + attributes + " /></a>";
	}

	/**
	 * Shows the next action of currentHotspot, and when it has none left, lets the hotspot go and
	 * finishes it (finishObject). The first call after currentHotspot changes shows its first action.
	 */
	public void advanceOrDismissHotspot() {
		if (currentHotspot != advancingHotspot) {
			advancingHotspot = currentHotspot;
			nextAction = 0;
		}
		if (currentHotspot != null && currentHotspot.actions != null && nextAction < currentHotspot.actions.size()) {
			Content action = currentHotspot.actions.get(nextAction++);
			showContent(action, currentHotspot.title, currentHotspot.id, true, new ModalDismissListener() {
				public void onDismissed() {
					advanceOrDismissHotspot();
				}
			});
		} else {
			ConditionalObject done = currentHotspot;
			currentHotspot = null;
			advancingHotspot = null;
			if (done != null)
				finishObject(done);
		}
	}

	/**
	 * Adds seen or answered content to the game's history, once.
	 */
	public void onResult(AnswerEvent answer) {
		if (reality == null)
			return;
		for (AnswerEvent seen : reality.contentHistory) {
			if (seen.isSameAs(answer))
				return;
		}
		reality.contentHistory.add(answer);
		if (historyListView != null)
			((ArrayAdapter<?>) historyListView.getAdapter()).notifyDataSetChanged();
	}

	public void playYouTubeVideo(String videoId) {
		try {
			FreshAiR.getCurrent().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + videoId)));
		} catch (ActivityNotFoundException e) {
			// Without the YouTube app the browser plays it.
			FreshAiR.getCurrent().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
		}
	}

	// ------------------------------------------------------------ VR

	/**
	 * The VR view takes over the camera and the screen until stopVrView.
	 */
	public void startVrView(String[] targets, VR3dModelSet modelSet) {
		vrActive = true;
		hotspotOverlay.hideCamera();
		dialogManager.setVisibility(View.GONE);
		VRView.getInstance().loadModels(targets, modelSet);
	}

	public void stopVrView() {
		if (!vrActive)
			return;
		vrActive = false;
		VRView.getInstance().release();
		dialogManager.setVisibility(View.VISIBLE);
		hotspotOverlay.showCamera();
	}
}
