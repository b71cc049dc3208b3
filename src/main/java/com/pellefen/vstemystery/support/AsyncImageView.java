/*
 * Shows an image fetched by URI, with an optional centered spinner while it loads. Setting a URI
 * records it as currentUrl and calls loadImage. loadImage shows a shared BitmapCache hit directly;
 * otherwise it cancels this view's previous MediaHandler request, shows the placeholder and starts
 * a new load tagged with loadingUrl. The stream is decoded on a background task, and the bitmap is
 * cached under the URL it was requested for. It fades in only if that URL is still current. Each
 * draw rechecks the cache and the screen position, reloading an evicted image or starting a
 * deferred load once the view is on screen.
 */
package com.pellefen.vstemystery.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pellefen.vstemystery.UiLayout;
import com.pellefen.vstemystery.cache.MediaCallback;
import com.pellefen.vstemystery.cache.MediaHandler;

import java.io.InputStream;
import java.net.URI;

public class AsyncImageView extends RelativeLayout {
	
	/**
	 * Shared by every instance and fetched from BitmapCache.getInstance() on the first load.
	 */
	static BitmapCache cache = null;
	
	private static final int spinnerWidth = AppUtils.dpToPx(50);
	private static final int spinnerHeight = AppUtils.dpToPx(50);
	
	private URI uri = null;
	
	/**
	 * The URL this view should display. A decoded bitmap is shown only if its URL still equals
	 * this one.
	 */
	String currentUrl = null;
	/**
	 * The URL of the last load started; a new load cancels the one before, so a stream that
	 * arrives belongs to it.
	 */
	String loadingUrl = null;
	
	private ImageView imageView = null;
	private ProgressBar progressBar = null;
	private MediaCallback loadListener = null;
	private AlphaAnimation fadeIn = null;
	
	private int[] location = new int[2];
	
	/**
	 * True from the start of a network load until the bitmap for loadingUrl is decoded. While it
	 * is set, visibility-driven loads are skipped.
	 */
	boolean loading = false;
	
	private boolean imageShown = false;
	private boolean visibleOnScreen = false;
	private boolean showProgress = true;
	
	private int maxWidth = 0;
	private int maxHeight = 0;
	
	public AsyncImageView(Context context) {
		this(context, true);
	}
	
	public AsyncImageView(Context context, boolean showProgress) {
		super(context);
		
		this.showProgress = showProgress;
		
		imageView = new ImageView(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageView.setLayoutParams(params);
		addView(imageView);
		
		fadeIn = new AlphaAnimation(0, 1);
		// Applies the zero alpha before the fade begins, so the new bitmap starts fully
		// transparent.
		fadeIn.setFillBefore(true);
		fadeIn.setFillEnabled(true);
		fadeIn.setDuration(500);
		
		loadListener = new MediaCallback() {
			public void onStreamReady(InputStream result) {
				// Captures the URL for this stream before decoding, because loadingUrl may change
				// while the decode runs.
				final String url = loadingUrl;
				// Decode bitmap on background thread
				AppUtils.decodeBitmapAsync(result, new BitmapCallback() {
					public void onBitmapLoaded(Bitmap result, int byteCount) {
						// Clears the loading flag only if no newer load has started since.
						if (url.equals(loadingUrl)) {
							loading = false;
						}
						// Stored under the URL it was loaded for, and shown only while the view
						// still has that URL.
						cache.put(result, byteCount, url);
						if (url.equals(currentUrl)) {
							showBitmap(result, true);
						}
					}
				});
			}
		};
		
		if (this.showProgress) {
			progressBar = new ProgressBar(getContext());
			RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			spinnerParams.addRule(CENTER_IN_PARENT);
			progressBar.setLayoutParams(spinnerParams);
			progressBar.setMinimumWidth(spinnerWidth);
			progressBar.setMinimumHeight(spinnerHeight);
			progressBar.getIndeterminateDrawable().setColorFilter(Color.argb(0xFF, 0xC0, 0xC0, 0xC0), PorterDuff.Mode.MULTIPLY);
		}
	}
	
	public void setScaleType(ImageView.ScaleType type) {
		imageView.setScaleType(type);
	}
	
	public void setMinimumWidth(int minWidth) {
		super.setMinimumWidth(minWidth);
		imageView.setMinimumWidth(minWidth);
	}
	
	public void setMinimumHeight(int minHeight) {
		super.setMinimumHeight(minHeight);
		imageView.setMinimumHeight(minHeight);
	}
	
	public void setMaximumWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}
	
	public void setMaximumHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
	
	@Override
	protected void onMeasure(int wSpec, int hSpec) {
		super.onMeasure(wSpec, hSpec);
		
		int w = getMeasuredWidth(), h = getMeasuredHeight();
		
		// A nonzero maximum replaces the measured size outright rather than capping it. For
		// example, with maxWidth 300, a measured width of 400 gives 300, and a measured width of
		// 200 also gives 300.
		if(maxWidth != 0) {
			w = maxWidth;
		}
		if(maxHeight != 0) {
			h = maxHeight;
		}
		
		// The inner ImageView always gets exactly the final size.
		imageView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		
		setMeasuredDimension(w, h);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		imageView.layout(0, 0, getWidth(), getHeight());
		
		if (progressBar != null) {
			int progressWidth = spinnerWidth;
			int progressHeight = spinnerHeight;
			
			// Centers the spinner. For example, a width of 300 with a spinner width of 50 gives
			// left 125 and right 175.
			int progressLeft = (getWidth() / 2) - (progressWidth / 2);
			int progressTop = (getHeight() / 2) - (progressHeight / 2);
			
			int progressRight = (getWidth() / 2) + (progressWidth / 2);
			int progressBottom = (getHeight() / 2) + (progressHeight / 2);
			
			progressBar.layout(progressLeft, progressTop, progressRight, progressBottom);
		}
	}
	
	public void showPlaceholder() {
		// The ImageView is the only child unless the spinner is attached, so this check keeps the
		// spinner from being added twice.
		if(showProgress && getChildCount() <= 1) {
			addView(progressBar);
		}
		imageView.setImageBitmap(null);
	}
	
	public void updateVisibility() {
		getLocationOnScreen(location);
		
		// Only the view's top-left corner is tested, so a view that is partly on screen with that
		// corner above or left of the screen counts as hidden.
		if (location[0] < 0 ||
				location[0] > UiLayout.screenWidth ||
				location[1] < 0 ||
				location[1] > UiLayout.screenHeight) {
			visibleOnScreen = false;
		} else {
			visibleOnScreen = true;
			loadIfVisible();
		}
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// If the cache has evicted the shown image, it is reloaded regardless of visibility.
		// Otherwise visibility is refreshed, which may start a pending load.
		if (imageShown && !BitmapCache.getInstance().contains(currentUrl)) {
			imageShown = false;
			loadImage(true);
		} else {
			updateVisibility();
		}
		
		super.dispatchDraw(canvas);
	}
	
	public void setImageUri(URI uri) {
		applyImageUri(uri, true);
	}
	
	public void setImageUriNoFade(URI uri) {
		applyImageUri(uri, false);
	}
	
	/**
	 * A null uri is ignored and leaves the current image in place. overrideVisible forces a load
	 * even when the view is off screen or already loading.
	 */
	private void applyImageUri(URI uri, boolean overrideVisible) {
		if(uri != null) {
			String newUrl = uri.toString();
			
			// Return immediately if the image is already set to this URI
			if(newUrl.equals(this.currentUrl)) {
				return;
			}
			
			currentUrl = newUrl;
			imageShown = false;
			this.uri = uri;
			loadImage(overrideVisible);
		}
	}
	
	private void loadIfVisible() {
		loadImage(false);
	}
	
	private void loadImage(boolean overrideVisible) {
		// Without the override, a load runs only when nothing is shown, the view is on screen and
		// no load is pending.
		if(!overrideVisible && (imageShown || !visibleOnScreen || loading)) {
			return;
		}
		
		if(loadListener != null) {
			MediaHandler.cancelLoad(loadListener);
		}
		
		if(cache == null) {
			cache = BitmapCache.getInstance();
		}
		// Try loading from the cache
		Bitmap cached = cache.get(currentUrl);
		if(cached != null) {
			// Cache hits appear at once, without the fade.
			showBitmap(cached, false);
		}
		else {
            showPlaceholder();
            
            // Set before loadAsync so that onStreamReady reads this URL.
            loadingUrl = currentUrl;
            MediaHandler.loadAsync(uri, loadListener);
            loading = true;
		}
	}
	
	private void showBitmap(Bitmap bmp, boolean fade) {
		imageView.setImageBitmap(bmp);
		imageShown = true;
		
		if(fade) {
			imageView.startAnimation(fadeIn);
		}
		
		if(progressBar != null) {
			// Removing the spinner leaves the ImageView as the only child again, so a later
			// showPlaceholder can re-add it.
			removeView(progressBar);
		}
	}

	/**
	 * Only the image takes this alpha; the spinner keeps its own.
	 */
	public void setAlpha(int alpha) {
		imageView.setAlpha(alpha);
	}
}
