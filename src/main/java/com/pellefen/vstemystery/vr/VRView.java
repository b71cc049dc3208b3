package com.pellefen.vstemystery.vr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.R;
import com.pellefen.vstemystery.UiLayout;
import com.pellefen.vstemystery.cache.CacheListener;
import com.pellefen.vstemystery.cache.Event;
import com.pellefen.vstemystery.cache.EventBus;
import com.pellefen.vstemystery.controllers.GameController;
import com.pellefen.vstemystery.model.vr.VR3dModelSet;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.Logger;
import com.qualcomm.QCAR.QCAR;

import java.io.IOException;

/**
 * Drives the AR view through the numbered states 0 to 7, and follows the app's background and
 * foreground events through the EventBus.
 */
public class VRView implements CacheListener {

	/*********************
	 * Variable Fields. *
	 ********************/
	public int state;

	private static VRView instance = null;

	private TrackerInitTask initTask;
	private TrackerLoadTask trackerLoadTask;

	/**
	 * Built on first use, which must be on the UI thread because the gesture detector needs its
	 * looper.
	 */
	public static synchronized VRView getInstance() {
		if (instance == null)
			instance = new VRView(FreshAiR.getCurrent());
		return instance;
	}

	/**
	 * Construction leaves the view in state 0 (Created) and starts initializing at once.
	 */
	private VRView(Activity activity) {
		this.activity = activity;
		assetManager = activity.getAssets();
		// The native code reads the assets straight from the APK, at the offsets reported by
		// getAssetStartOffset.
		assetPath = activity.getPackageResourcePath();
		displayWidth = UiLayout.screenWidth;
		displayHeight = UiLayout.screenHeight;
		lock = new Object();
		fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
		gestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				tapEvent(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				doubleTapEvent(e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A swipe to the right goes back to the last model, a swipe to the left on to the next.
				if (velocityX > 0)
					flingLastModel();
				else
					flingNextModel();
				return true;
			}
		});
		registerObservers();
		setState(1);
	}

	public void registerObservers() {
		EventBus.getInstance().addObserver(this, "prepareApplicationEnteringBackground", null);
		EventBus.getInstance().addObserver(this, "prepareApplicationEnteringForeground", null);
		EventBus.getInstance().addObserver(this, "removeAllObservers", null);
	}

	public void unregisterObservers() {
		EventBus.getInstance().removeObserver(this, "prepareApplicationEnteringBackground", null);
		EventBus.getInstance().removeObserver(this, "prepareApplicationEnteringForeground", null);
		EventBus.getInstance().removeObserver(this, "removeAllObservers", null);
	}

	public void addBackButton() {
		GameController.getInstance().addView(backButton);
	}

	public void removeBackButton() {

		// The button is removed only when GameController is its direct parent.
		if (backButton.getParent() == GameController.getInstance())
			GameController.getInstance().removeView(backButton);
	}

	/**********
	 * Natives
	 **********/

	public native int initTracker();

	public native void deinitTracker();

	private native void doubleTapEvent(float x, float y);

	private native void flingLastModel();

	private native void flingNextModel();

	private native void tapEvent(float x, float y);

	public native int loadTrackerData();

	public native int destroyTrackerData();

	public native void startCamera();

	public native void stopCamera();

	public native void onQCARInitializedNative();

	private native void initApplicationNative(int width, int height);

	private native void deinitApplicationNative();

	final native void setTargets(String[] names);

	final native void setModelSet(VR3dModelSet modelSet);

	final native void lastModelSet();

	private native void cleanup();

	// Load the native libraries:
	static {
		// Loaded in this order when the class is first initialized. Failures are only logged, so a
		// later native call throws UnsatisfiedLinkError.
		VRView.loadNativeLibrary("QCAR");
		VRView.loadNativeLibrary("FairVR");
	}

	// Private members:
	private VRGLSurfaceView surfaceView;
	private VRRenderer renderer;
	private int displayWidth, displayHeight;

	Activity activity;
	ProgressDialog loadingDialog;

	// Fade animation settings:
	static int animationDuration = 2000;
	static int animationRepeatCount = 1;

	// UI Components
	ImageView exitButton;
	ImageView backButton;
	ImageView swipeView;
	ImageView proximityView;

	GestureDetector gestureDetector;
	AlphaAnimation fadeAnimation;
	String assetPath;

	// Flashes requested before the overlay views exist
	boolean pendingSwipeFlash;
	boolean pendingProximityFlash;

	// Set once the textures are loaded
	boolean modelsLoaded = false;

	// Asset manager for reading files:
	private AssetManager assetManager;

	private String getAssetPath() {
		return assetPath;
	}

	/**
	 * Any IOException yields 0, which looks the same as a real offset of 0.
	 */
	private long getAssetStartOffset(String fileName) {

		long startOffset = 0;

		// Open a file descriptor for the asset with the given name:
		AssetFileDescriptor assetFileDescriptor = null;

		try {
			assetFileDescriptor = assetManager.openFd(fileName);
			if (assetFileDescriptor != null) {
				startOffset = assetFileDescriptor.getStartOffset();
				assetFileDescriptor.close();
			}
		} catch (IOException e) {
			Logger.info("VR: IOException when getting asset start offset (for file: " + fileName + "): " + e.getMessage());
		}
		return startOffset;

	}// end - method (getAssetStartOffset)

	/**
	 * Any IOException yields a length of 0.
	 */
	private long getAssetLength(String fileName) {

		long length = 0;

		// Open a file descriptor for the asset with the given name:
		AssetFileDescriptor assetFileDescriptor = null;

		try {
			assetFileDescriptor = assetManager.openFd(fileName);
			if (assetFileDescriptor != null) {
				length = assetFileDescriptor.getLength();
				assetFileDescriptor.close();
			}
		} catch (IOException e) {
			Logger.info("VR: IOException when getting asset length (for file: " + fileName + "): " + e.getMessage());
		}
		return length;

	}// end - method (getAssetLength)

	/**
	 * A call with the current state does nothing. States 0, 2 and 3 step forward by recursive
	 * calls in the same invocation, which the reentrant monitor allows. States 1 and 4 start tasks
	 * whose completion sets 2 and 5.
	 */
	synchronized void setState(int state) {
		if (this.state == state)
			return;

		this.state = state;

		// Preset the next state depending on the current state and start
		// background tasks
		switch (this.state) {

		case 0: // Created
			setState(1);
			break;

		case 1: // Initing
			try {
				initTask = new TrackerInitTask(this);
				initTask.execute();
			} catch (Exception e) {
				Logger.info("Initializing VR failed: " + e.getMessage());
			}
			break;

		case 2: // Inited
			// If initTracker returns 0 or less, the state stays at 2 and nothing here advances it.
			if (initTracker() > 0) {
				setState(3);
			}

			break;

		case 3: // Init Application
			initApplication();
			setState(4);
			break;

		case 4: // Loading
			try {
				trackerLoadTask = new TrackerLoadTask(this);
				trackerLoadTask.execute();
			} catch (Exception e) {
				Logger.info("VR loading of tracking data failed: " + e.getMessage());
			}
			break;

		case 5: // Loaded
			System.gc();

			onQCARInitializedNative();
			// QCAR stays paused after loading until setupRendering resumes it.
			QCAR.onPause();
			break;

		case 6: // Paused
			stopCamera();
			break;

		case 7: // Started
			startCamera();
			break;

		default:
			// this.state already holds the out-of-range value when this throws.
			throw new RuntimeException("Invalid application state");
		}
	}

	/**
	 * Resets modelsLoaded so that the polling in setupRendering waits for doneLoadingTextures. The
	 * dialog opened here is retitled and dismissed there.
	 */
	public void loadModels(String[] targetObjects, VR3dModelSet modelSet) {

		modelsLoaded = false;

		// Show loading dialog
		loadingDialog = new ProgressDialog(activity) {
			@Override
			public boolean onSearchRequested() {
				// Returning false keeps the search key from acting while loading.
				return false;
			}
		};

		loadingDialog.setMessage("Loading 3d model(s)...");
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(false);
		loadingDialog.show();

		new ModelLoadTask(this).execute(targetObjects, modelSet);
	}

	/**
	 * setState(5) runs the Loaded branch again unless the state is already 5. The surface and
	 * renderer are nulled so the next setupRendering creates new ones. The swipe and proximity
	 * views are kept.
	 */
	public void release() {

		// Prep
		setState(5);

		stopCamera();
		QCAR.onPause();

		surfaceView.onPause();
		GameController.getInstance().removeView(surfaceView);
		GameController.getInstance().removeView(exitButton);
		removeBackButton();
		hideSwipeView();
		hideProximityView();

		cleanup();

		surfaceView = null;
		renderer = null;
		exitButton = null;
		backButton = null;

		System.gc();
	}

	private void initApplication() {

		initApplicationNative(displayWidth, displayHeight);

	}

	/**
	 * The surface is created once with a 16-bit depth buffer and no stencil. GLSurfaceView accepts
	 * setRenderer only once, so a renderer is set only on a new surface.
	 */
	final void setupRendering() {

		boolean translucent = QCAR.requiresAlpha();

		if (surfaceView == null) {
			surfaceView = new VRGLSurfaceView(activity);
			surfaceView.init(translucent, 16, 0);
			surfaceView.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					// Returning true consumes every touch, so only the gesture detector sees it.
					gestureDetector.onTouchEvent(event);
					return true;
				}
			});
		}

		if (renderer == null) {
			renderer = new VRRenderer();
			surfaceView.setRenderer(renderer);
		}

		// Resume Vuforia:
		QCAR.onResume();

		// The camera starts only after QCAR has been resumed.
		setState(7);

		// Set up GLSurfaceView:
		GameController.getInstance().addView(surfaceView);
		surfaceView.layout(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
		surfaceView.onResume();

		loadingDialog.setMessage("Loading Texture(s)...");

		// Poll until the textures are loaded, then add the overlay views:
		final Handler handler = new Handler();
		// Polls every 50 ms on this thread until doneLoadingTextures sets modelsLoaded, with no
		// timeout.
		handler.postDelayed(new Runnable() {

			public void run() {

				if (modelsLoaded) {

					if (exitButton == null) {
						exitButton = new ImageView(activity);
						exitButton.setImageResource(R.drawable.vr_exit);
						exitButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}
					if (backButton == null) {
						backButton = new ImageView(activity);
						backButton.setImageResource(R.drawable.vr_back);
						backButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}

					// Square 65 dp buttons go top-right (exit) and top-left (back). The back
					// button is added only by addBackButton.
					int buttonWidth = AppUtils.dpToPx(65);
					int buttonHeight = buttonWidth;
					exitButton.layout(UiLayout.screenWidth - buttonWidth, 0, UiLayout.screenWidth, buttonWidth);
					backButton.layout(0, 0, buttonWidth, buttonHeight);
					int aspectRatio = 0;
					int centerX = UiLayout.screenWidth / 2;
					View.OnClickListener listener = new View.OnClickListener() {

						public void onClick(View v) {

							if (v == exitButton) {
								GameController.getInstance().stopVrView();
							} else if (v == backButton) {
								lastModelSet();
							}
						}
					};
					exitButton.setOnClickListener(listener);
					backButton.setOnClickListener(listener);

					GameController.getInstance().addView(exitButton);

					if (swipeView == null) {
						swipeView = new ImageView(activity);
						swipeView.setImageResource(R.drawable.vr_swipe);
						swipeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}
					// Integer aspect ratio. For an 800x200 drawable it gives 4, so the height is
					// swipeWidth / 4. The drawable must be at least as wide as it is tall, or the
					// ratio is 0 and the division below throws ArithmeticException.
					aspectRatio = swipeView.getDrawable().getIntrinsicWidth() / swipeView.getDrawable().getIntrinsicHeight();
					int swipeWidth = AppUtils.dpToPx(400);
					int swipeHeight = swipeWidth / aspectRatio;
					// The view is 400 dp wide, centered horizontally and aligned to the bottom
					// edge.
					swipeView.layout(centerX - swipeWidth / 2, UiLayout.screenHeight - swipeHeight, (swipeWidth / 2 + centerX),
							UiLayout.screenHeight);

					if (proximityView == null) {
						proximityView = new ImageView(activity);
						proximityView.setImageResource(R.drawable.vr_proximity);
						proximityView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}
					aspectRatio = proximityView.getDrawable().getIntrinsicWidth() / proximityView.getDrawable().getIntrinsicHeight();
					int proximityWidth = AppUtils.dpToPx(400);
					int proximityHeight = proximityWidth / aspectRatio;
					proximityView.layout(centerX - proximityWidth / 2, UiLayout.screenHeight - proximityHeight, centerX + proximityWidth / 2, UiLayout.screenHeight);

					loadingDialog.dismiss();
					loadingDialog = null;

					// If a flash was requested before the views existed, handle it now...
					if (pendingSwipeFlash) {
						flashSwipeView();
						pendingSwipeFlash = false;
					}

					if (pendingProximityFlash) {
						flashProximityView();
						pendingProximityFlash = false;
					}
				} else {
					handler.postDelayed(this, 50);
				}
			}
		}, 50);
	}// end - method (setupRendering)

	/**
	 * All flashes share one fadeAnimation. REVERSE with a repeat count of 1 plays forward and then
	 * back: 2 x 2000 ms = 4 s. When it ends, both overlays are hidden whichever view was flashed.
	 */
	private void fadeInView(final View view) {

		activity.runOnUiThread(new Runnable() {

			public void run() {

				// The activity must be a FreshAiR, or this cast throws.
				GameController levelView = ((FreshAiR) activity).getLevelView();
				if (levelView != null && view != null) {

					if (view.getParent() != null) {
						((ViewGroup) view.getParent()).removeView(view);
					}
					levelView.addView(view);

					fadeAnimation.reset();
					fadeAnimation.setDuration(animationDuration);
					fadeAnimation.setFillEnabled(true);
					fadeAnimation.setRepeatMode(Animation.REVERSE);
					fadeAnimation.setRepeatCount(animationRepeatCount);
					fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

						public void onAnimationStart(Animation animation) {}

						public void onAnimationRepeat(Animation animation) {}

						public void onAnimationEnd(Animation animation) {

							if (swipeView.getAnimation() != null) {
								swipeView.clearAnimation();
							}
							if (proximityView.getAnimation() != null) {
								proximityView.clearAnimation();
							}
							swipeView.setVisibility(View.GONE);
							proximityView.setVisibility(View.GONE);
						}
					});
					view.setAnimation(fadeAnimation);
					fadeAnimation.start();
				}
			}
		});
	}

	private void removeViewFromOverlay(View view) {

		GameController mainOverlayView = GameController.getInstance();
		for (int i = 0; i < mainOverlayView.getChildCount(); i++) {
			if (mainOverlayView.getChildAt(i) == view) {
				mainOverlayView.removeView(view);
			}
		}
	}

	/**
	 * With cancel set and an animation running, only the animation is cancelled and the view stays
	 * attached. Otherwise the view is removed. A view not attached to GameController is left
	 * alone.
	 */
	private void clearViewAnimation(View view, boolean cancel) {

		GameController mainOverlayView = GameController.getInstance();
		for (int i = 0; i < mainOverlayView.getChildCount(); i++) {
			if (mainOverlayView.getChildAt(i) == view) {
				Animation anim = view.getAnimation();
				if (anim != null && cancel) {
					anim.cancel();
				} else {
					removeViewFromOverlay(view);
				}
			}
		}
	}

	public void hideSwipeView() {
		clearViewAnimation(swipeView, true /*
											 * cancel
											 */);
	}

	/**
	 * Before setupRendering creates swipeView, the request is only recorded.
	 */
	public void flashSwipeView() {

		if (swipeView == null) {
			// VR not yet initialized,
			// so set flag and call again when VR init done.
			pendingSwipeFlash = true;
		} else {
			// Reset as needed
			swipeView.setVisibility(View.VISIBLE);
			fadeInView(swipeView);
		}
	}

	public void hideProximityView() {
		clearViewAnimation(proximityView, true /*
												 * cancel
												 */);
	}

	public void flashProximityView() {

		if (proximityView == null) {
			// VR not yet initialized,
			// so set flag and call again when VR init done.
			pendingProximityFlash = true;
		} else {
			// Reset as needed
			proximityView.setVisibility(View.VISIBLE);
			fadeInView(proximityView);
		}
	}

	public void doneLoadingTextures() {
		modelsLoaded = true;
	}

	/****************************************
	 * loadNativeLibrary *
	 ****************************************/
	/* Inputs: [name] Name of the library to be loaded. */
	/* Outputs: TRUE if library was loaded; else FALSE. */
	public static boolean loadNativeLibrary(String name) {

		boolean result = false;

		try {
			System.loadLibrary(name);
			result = true;
		} catch (UnsatisfiedLinkError ulex) {
			Logger.info("The library lib" + name + ".so could not be loaded");
		} catch (SecurityException sex) {
			Logger.info("The library lib" + name + ".so was not allowed to be loaded");
		}

		return result;

	}// end - method (loadNativeLibrary)

	@Override
	public void onResult(Event e) {

		if (e.getName().equals("prepareApplicationEnteringBackground")) {
			pauseForBackground();
		} else if (e.getName().equals("prepareApplicationEnteringForeground")) {
			resumeFromForeground();
		} else if (e.getName().equals("removeAllObservers")) {
			unregisterObservers();
		}

	}

	/**
	 * The surface pauses first. Only the Started state moves to Paused, and QCAR is paused in
	 * every case.
	 */
	protected void pauseForBackground() {

		if (surfaceView != null) {
			surfaceView.setVisibility(View.INVISIBLE);
			// Pause the renderer:
			surfaceView.onPause();
		}// end - if (surfaceView has been initialized)
		if (state == 7) {
			setState(6);
			stopCamera();
		}// end - if (state is currently started)
		QCAR.onPause();

	}// end - method (pauseForBackground)

	/**
	 * The reverse of pauseForBackground: QCAR resumes first, then the camera, then the surface.
	 */
	protected void resumeFromForeground() {

		QCAR.onResume();
		if (state == 6) {
			// Entering the Started state starts the camera.
			setState(7);
		}// end - if (state is currently stopped)
		if (surfaceView != null) {
			surfaceView.setVisibility(View.VISIBLE);
			surfaceView.onResume();
		}// end - if (surfaceView not nil)

	}// end - method (resumeFromForeground)

	/**
	 * Unfinished tasks are cancelled first. The native teardown then waits on lock until any init
	 * or load task leaves its synchronized block, and it runs in this order: application, data
	 * set, tracker, QCAR.
	 */
	public void shutdown() {

		unregisterObservers();

		// Cancel pending background tasks.
		if (initTask != null && initTask.getStatus() != AsyncTask.Status.FINISHED) {
			initTask.cancel(true);
			initTask = null;
		}

		if (trackerLoadTask != null && trackerLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
			trackerLoadTask.cancel(true);
			trackerLoadTask = null;
		}

		// Ensure we're not trying to use any of these while shutting down
		synchronized (lock) {
			this.deinitApplicationNative();

			// Destroy the tracking data set:
			this.destroyTrackerData();

			// Deinitialize the trackers:
			this.deinitTracker();

			// Deinitialize QCAR SDK:
			QCAR.deinit();
		}

		System.gc();
	}

	// Lock guarding native initialization, loading and shutdown
	Object lock;
}
