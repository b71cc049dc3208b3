/*
 * Shows one content view at a time under a title bar that can carry a done button and audio play
 * and restart buttons. Presenting while content is showing pushes the current content onto
 * savedStates as a ModalState. dismiss pops the newest state back, or detaches the whole view once
 * the stack is empty, then notifies the dismissed content's listener. EventBus notifications,
 * routed by name in onResult, drive it from elsewhere. All audio goes through the shared
 * MusicPlayer, whose prepared and completion listeners are replaced on each load. Children are
 * placed with explicit layout calls in the constructor and layoutContent.
 */
package com.pellefen.vstemystery.controllers.main_ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.R;
import com.pellefen.vstemystery.UiLayout;
import com.pellefen.vstemystery.cache.Analytics;
import com.pellefen.vstemystery.cache.CacheListener;
import com.pellefen.vstemystery.cache.Event;
import com.pellefen.vstemystery.cache.EventBus;
import com.pellefen.vstemystery.controllers.GameController;
import com.pellefen.vstemystery.controllers.util.MusicPlayer;
import com.pellefen.vstemystery.model.EventType;
import com.pellefen.vstemystery.support.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class ModalView extends ViewGroup implements CacheListener {

	/**
	 * Listener of the content now shown; a state push or pop swaps it along with the content.
	 */
	ModalDismissListener dismissListener;

	/**
	 * contentId is set to Integer.MIN_VALUE if the content has no id.
	 */
	int contentId = Integer.MIN_VALUE;
	View contentView;

	/**
	 * These equal this view's width and height, so the border traces its edges. For example, with
	 * a 1080 px screen and 3 px per dp, the view spans 27 to 1053, its width is 1026, and
	 * boundRight is 1026.
	 */
	int boundRight = 0;
	int boundBottom = 0;

	/**
	 * Set by layoutContent; until then they are 0, so the frame lines in dispatchDraw have no
	 * extent.
	 */
	int contentRight = 0;
	int contentBottom = 0;

	ImageView backgroundView;
	ImageView titleBackgroundView;
	ImageView titleShadowView;
	ImageButton doneButton;

	/**
	 * hasAudio means the current content has a source loaded. audioPlaying follows the play/pause
	 * toggle and chooses the play button icon.
	 */
	boolean hasAudio;
	boolean audioPlaying;
	String audioUrl;
	MusicPlayer musicPlayer;

	ImageButton playButton;
	ImageButton restartButton;

	/**
	 * frameRect is the title bar, inset 7dp and 40dp tall, and content starts at its bottom.
	 * textRect is the gap between the restart button and the done button, where the title is
	 * centred.
	 */
	RectF frameRect;
	RectF textRect;
	String title;

	Paint borderPaint;
	Paint frameLinePaint;
	Paint bottomLinePaint;

	private Paint textPaint;
	private Paint grayTextPaint;
	private float textCenterOffset = 0;

	boolean active;

	/**
	 * Used as a stack: the last element is the most recently covered modal.
	 */
	ArrayList<ModalState> savedStates;

	public ModalView() {
		super(FreshAiR.getCurrent());

		FreshAiR app = FreshAiR.getCurrent();

		active = false;
		savedStates = new ArrayList<ModalState>();
		title = "";

		backgroundView = new ImageView(app);
		backgroundView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		backgroundView.setBackgroundResource(R.drawable.modal_background);

		titleBackgroundView = new ImageView(app);
		titleBackgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
		titleBackgroundView.setBackgroundResource(R.drawable.modal_title_background);

		titleShadowView = new ImageView(app);
		titleShadowView.setScaleType(ImageView.ScaleType.FIT_XY);
		titleShadowView.setImageResource(R.drawable.modal_title_shadow);

		doneButton = new ImageButton(app);
		doneButton.setBackgroundResource(R.drawable.done_button);
		doneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		hasAudio = false;
		audioPlaying = false;
		audioUrl = null;
		musicPlayer = MusicPlayer.getInstance();

		playButton = new ImageButton(app);
		playButton.setBackgroundResource(R.drawable.modal_audio_play);

		restartButton = new ImageButton(app);
		restartButton.setBackgroundResource(R.drawable.modal_audio_restart);

		// Adding order sets stacking, so the shadow starts behind the background;
		// bringShadowToFront later lifts it above the content.
		addView(titleShadowView);
		addView(backgroundView);
		addView(titleBackgroundView);
		addView(doneButton);
		addView(playButton);
		addView(restartButton);

		int left = AppUtils.dpToPx(9);
		int top = AppUtils.dpToPx(9);
		int right = UiLayout.screenWidth - AppUtils.dpToPx(9);
		boundRight = right - AppUtils.dpToPx(9);
		int bottom = UiLayout.screenHeight - AppUtils.dpToPx(9);
		boundBottom = bottom - AppUtils.dpToPx(9);
		setBackgroundResource(R.drawable.modal_background);
		layout(left, top, right, bottom);

		left = AppUtils.dpToPx(7);
		top = AppUtils.dpToPx(47);
		right = getWidth() - AppUtils.dpToPx(7);
		// The shadow sits at 47dp, the title bar's bottom (7dp plus 40dp), and is as tall as its
		// drawable. getDrawable is non-null because the image was set just above.
		bottom = top + titleShadowView.getDrawable().getIntrinsicHeight();
		titleShadowView.layout(left, top, right, bottom);

		// The done button spans from 85% to 97% of the screen width, shifted 7dp left. With 1080
		// px and 3 px per dp, that is 897 to 1026.
		left = (int)(UiLayout.screenWidth * .85) - AppUtils.dpToPx(7);
		top = AppUtils.dpToPx(7) + 2;
		right = (int)(UiLayout.screenWidth * .97) - AppUtils.dpToPx(7);
		bottom = top + AppUtils.dpToPx(40) + 2;
		doneButton.layout(left, top, right, bottom);

		left = AppUtils.dpToPx(15);
		top = AppUtils.dpToPx(12);
		right = left + AppUtils.dpToPx(32);
		bottom = top + AppUtils.dpToPx(32);
		playButton.layout(left, top, right, bottom);

		// The restart button is another 32dp square, 2dp to the right of the play button.
		left = right + AppUtils.dpToPx(2);
		top = AppUtils.dpToPx(12);
		right = left + AppUtils.dpToPx(32);
		bottom = top + AppUtils.dpToPx(32);
		restartButton.layout(left, top, right, bottom);

		frameRect = new RectF(AppUtils.dpToPx(7), AppUtils.dpToPx(7), getWidth() - AppUtils.dpToPx(7), AppUtils.dpToPx(7) + AppUtils.dpToPx(40));
		// At this point right holds the restart button's right edge. The title area therefore
		// starts 3dp past it and stops 2dp before the done button's left edge.
		textRect = new RectF(AppUtils.dpToPx(3) + right, frameRect.top, (int)(UiLayout.screenWidth * .85) - AppUtils.dpToPx(7) - AppUtils.dpToPx(2), frameRect.bottom);
		titleBackgroundView.layout((int)frameRect.left, (int)frameRect.top, (int)frameRect.right, (int)frameRect.bottom);

		registerObservers();

		borderPaint = new Paint();
		borderPaint.setColor(Color.BLACK);
		borderPaint.setStrokeWidth(2);

		frameLinePaint = new Paint();
		frameLinePaint.setColor(Color.DKGRAY);
		frameLinePaint.setStrokeWidth(1);

		bottomLinePaint = new Paint();
		bottomLinePaint.setColor(Color.BLACK);
		bottomLinePaint.setStrokeWidth(1);

		// Both paints are drawn at the same spot in dispatchDraw, and the gray one is drawn last.
		textPaint = new Paint();
		grayTextPaint = new Paint();
		grayTextPaint.setColor(UiLayout.mediumGrayColor);
	}

	/**
	 * Resets the size to 25dp each time, so the title shrinking in layoutContent starts over at
	 * full size for each new title.
	 */
	private void configureTextPaint(Paint paint) {
		paint.setTypeface(Typeface.create("Sans", Typeface.BOLD));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		paint.setTextSize(AppUtils.dpToPx(25));
	}

	/**
	 * Each name here must match a branch in onResult for the notification to have an effect.
	 */
	public void registerObservers() {
		EventBus.getInstance().addObserver(this, "addShadowOnTop", null);
		EventBus.getInstance().addObserver(this, "dismissModal", null);
		EventBus.getInstance().addObserver(this, "hideModal", null);
		EventBus.getInstance().addObserver(this, "showModal", null);
		EventBus.getInstance().addObserver(this, "displayModalView", null);
		EventBus.getInstance().addObserver(this, "removeAllObservers", null);
	}

	public void unregisterObservers() {
		EventBus.getInstance().removeObserver(this, "addShadowOnTop", null);
		EventBus.getInstance().removeObserver(this, "dismissModal", null);
		EventBus.getInstance().removeObserver(this, "hideModal", null);
		EventBus.getInstance().removeObserver(this, "showModal", null);
		EventBus.getInstance().removeObserver(this, "displayModalView", null);
		EventBus.getInstance().removeObserver(this, "removeAllObservers", null);
	}

	/**
	 * Left empty so that layout passes from the parent never move children placed by hand.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	/**
	 * Consumes any touch that reaches the modal itself, so it does not fall through to views
	 * beneath.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the border, the frame lines and the title end up on top of
		// them.
		super.dispatchDraw(canvas);

		canvas.drawLine(0, 0, boundRight, 0, borderPaint);
		canvas.drawLine(0, boundBottom, boundRight, boundBottom, borderPaint);
		canvas.drawLine(boundRight, 0, boundRight, boundBottom, borderPaint);
		canvas.drawLine(0, 0, 0, boundBottom, borderPaint);

		canvas.drawLine(frameRect.left, frameRect.top, contentRight, frameRect.top, frameLinePaint);
		canvas.drawLine(frameRect.left, contentBottom, contentRight, contentBottom, frameLinePaint);
		canvas.drawLine(contentRight, frameRect.top, contentRight, contentBottom, frameLinePaint);
		canvas.drawLine(frameRect.left, frameRect.top, frameRect.left, contentBottom, frameLinePaint);

		canvas.drawLine(frameRect.left, frameRect.bottom, contentRight, frameRect.bottom, bottomLinePaint);

		// textCenterOffset is usually negative, which moves the baseline down. For example, ascent
		// -20 and descent 6 give an offset of -7, so the baseline sits 7 px below the centre.
		canvas.drawText(title, textRect.centerX(), textRect.centerY() - textCenterOffset, textPaint);
		canvas.drawText(title, textRect.centerX(), textRect.centerY() - textCenterOffset, grayTextPaint);
	}

	/**
	 * Never autoplays; audio waits for the play button.
	 */
	public void displayView(View contentView, String title, int contentId, boolean showCloseButton, String audioUrl, ModalDismissListener dismissListener) {
		presentView(contentView, title, contentId, showCloseButton, audioUrl, dismissListener, false);
	}

	public void presentView(View contentView, String title, int contentId, boolean showCloseButton, String audioUrl, ModalDismissListener dismissListener, boolean playImmediately) {
		// A modal is already being displayed and a new one needs to be placed on top of it.
		if (this.contentView != null) {
			// Keeps the covered modal's done-button state so dismiss can restore it.
			boolean showClose = doneButton.getVisibility() == View.GONE ? false : true;
			ModalState state = new ModalState(this.contentView, this.title, this.contentId, showClose, this.audioUrl, this.dismissListener);

			savedStates.add(state);
			((ViewGroup)this.contentView.getParent()).removeView(this.contentView);
			// The covered content leaves this view, and its audio is reset before the new source
			// loads.
			stopAudio();
		}

		// Load the audio if an audio URL was given.
		if (audioUrl != null && audioUrl.compareTo("empty") != 0) {
			this.audioUrl = audioUrl;
			hasAudio = true;

			try {
				musicPlayer.loadSource(this.audioUrl);

				if (playImmediately) {
					// The player is shared, so listeners left from an earlier load are cleared
					// first. Autoplay then starts playback through toggleAudio, which also sets
					// the pause icon, once the source is prepared.
					musicPlayer.clearPreparedListener();
					musicPlayer.clearCompletionListener();

					musicPlayer.setPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer arg0) {
							toggleAudio();
							wireAudioButtons();
						}
					});

					musicPlayer.setCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
							onAudioCompleted();
						}
					});
				} else {
					musicPlayer.clearPreparedListener();
					musicPlayer.clearCompletionListener();

					musicPlayer.setPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer arg0) {
							wireAudioButtons();
						}
					});

					musicPlayer.setCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
							onAudioCompleted();
						}
					});
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
				stopAudio();
			}
		} else {
			hasAudio = false;
			this.audioUrl = null;
		}

		// These must be set before layoutContent, which reads contentView and title.
		this.contentId = contentId;
		this.contentView = contentView;
		this.title = title;
		this.dismissListener = dismissListener;

		setDoneButtonVisible(showCloseButton);

		layoutContent();

		GameController controller = GameController.getInstance();

		// Stacked presentations reuse the view already attached. On first attachment the nav bar
		// is raised above the modal.
		if (controller.indexOfChild(this) == -1) {
			controller.addView(this);
			controller.bringNavBarToFront();
		}
	}

	/**
	 * Only switches between VISIBLE and GONE; any other visibility is left as it is.
	 */
	public void setDoneButtonVisible(boolean visible) {
		if (visible) {
			if (doneButton.getVisibility() == View.GONE) {
				doneButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (doneButton.getVisibility() == View.VISIBLE) {
				doneButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Content fills the frame width from under the title bar to 7dp above this view's bottom, and
	 * is measured EXACTLY to that size. contentView must have no parent here, or addView throws.
	 */
	public void layoutContent() {
		int left = (int)frameRect.left;
		int top = (int)frameRect.bottom;
		int right = (int)frameRect.right;
		int bottom = getHeight() - AppUtils.dpToPx(7);

		contentRight = right;
		contentBottom = bottom;

		addView(contentView);

		contentView.setEnabled(true);
		contentView.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		contentView.layout(left, top, right, bottom);

		configureTextPaint(textPaint);
		configureTextPaint(grayTextPaint);

		// Shrink the title until it fits beside the buttons.
		while (textPaint.measureText(title) >= textRect.width()) {
			textPaint.setTextSize(textPaint.getTextSize() - 1);
		}
		grayTextPaint.setTextSize(textPaint.getTextSize());

		// Offset that centers the text vertically around the baseline.
		textCenterOffset = (textPaint.descent() + textPaint.ascent()) / 2.0f;

		// INVISIBLE rather than GONE, so the title area keeps the same position either way.
		if (hasAudio) {
			playButton.setVisibility(View.VISIBLE);
			restartButton.setVisibility(View.VISIBLE);
		} else {
			playButton.setVisibility(View.INVISIBLE);
			restartButton.setVisibility(View.INVISIBLE);
		}

		// Newly added content would otherwise cover the shadow.
		bringShadowToFront();
	}

	public void bringShadowToFront() {
		titleShadowView.getParent().bringChildToFront(titleShadowView);
	}

	public void onAddShadowOnTop(Event event) {
		bringShadowToFront();
	}

	public void dismiss() {
		if (hasAudio)
			stopAudio();

		Analytics.logEvent(EventType.DISMISS_VIEW, title);

		// Captured now because the restore below replaces dismissListener with the uncovered
		// modal's listener.
		ModalDismissListener listener = dismissListener;

		// With nothing stacked, the modal detaches and clears its state. If it is already
		// detached, nothing is cleared, but the listener still runs.
		if (savedStates.size() == 0) {
			if (getParent() != null) {
				((ViewGroup)getParent()).removeView(this);

				removeView(contentView);
				contentId = Integer.MIN_VALUE;
				contentView = null;
				title = "";
				dismissListener = null;
			}
		} else {
			removeView(contentView);
			ModalState state = savedStates.get(savedStates.size() - 1);

			this.contentId = state.contentId;
			this.contentView = state.contentView;
			this.title = state.title;
			this.dismissListener = state.dismissListener;

			// Restored audio is reloaded but not played; the user has to tap play.
			if (state.audioUrl != null) {
				this.hasAudio = true;
				this.audioPlaying = false;
				this.audioUrl = state.audioUrl;

				try {
					musicPlayer.setPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer arg0) {
							wireAudioButtons();
						}
					});
					musicPlayer.loadSource(audioUrl);
				} catch (RuntimeException e) {
					e.printStackTrace();
					stopAudio();
				}
			} else {
				this.hasAudio = false;
				stopAudio();
			}

			setDoneButtonVisible(state.showClose);
			layoutContent();

			// The state is popped only after its content has been laid out again.
			savedStates.remove(savedStates.size() - 1);
		}

		if (listener != null)
			listener.onDismissed();
	}

	public void onDismissModal(Event event) {
		dismiss();
	}

	public void onHideModal(Event event) {
		setVisibility(View.GONE);
	}

	public void onShowModal(Event event) {
		setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the play button to its play icon and announces completion on the EventBus.
	 */
	public void onAudioCompleted() {
		audioPlaying = false;
		playButton.setBackgroundResource(R.drawable.modal_audio_play);
		EventBus.getInstance().post(new Event("audioCompleted", null, null));
	}

	/**
	 * Lists the current id first, then the saved ids from oldest to newest, skipping any without
	 * an id. For example, current 12 with saved ids [5, none, 8] gives [12, 5, 8].
	 */
	public JSONArray getHistoryIds() {
		JSONArray ids = new JSONArray();

		if (contentId != Integer.MIN_VALUE)
			ids.put(contentId);

		for (ModalState state : savedStates) {
			if (state.contentId != Integer.MIN_VALUE)
				ids.put(state.contentId);
		}

		return ids;
	}

	/**
	 * The player is reset only when audio was loaded, but the fields and the icon are cleared
	 * every time.
	 */
	private void stopAudio() {
		if (hasAudio) {
			musicPlayer.reset();
		}

		hasAudio = false;
		audioPlaying = false;
		audioUrl = null;
		playButton.setBackgroundResource(R.drawable.modal_audio_play);
	}

	/**
	 * Called from the prepared callbacks, so click handlers are attached once a source has
	 * prepared.
	 */
	private void wireAudioButtons() {
		playButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				toggleAudio();
			}
		});

		restartButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				restartAudio();
			}
		});
	}

	/**
	 * The icon shows the next action: pause while playing, play while paused.
	 */
	final void toggleAudio() {
		if (audioPlaying) {
			playButton.setBackgroundResource(R.drawable.modal_audio_play);
			musicPlayer.pause();
		} else {
			playButton.setBackgroundResource(R.drawable.modal_audio_pause);
			musicPlayer.play();
		}

		audioPlaying = !audioPlaying;
	}

	final void restartAudio() {
		musicPlayer.replay();
	}

	@Override
	public void onResult(Event event) {
		if (event.getName().equals("addShadowOnTop")) {
			onAddShadowOnTop(event);
		} else if (event.getName().equals("dismissModal")) {
			onDismissModal(event);
		} else if (event.getName().equals("hideModal")) {
			onHideModal(event);
		} else if (event.getName().equals("showModal")) {
			onShowModal(event);
		} else if (event.getName().equals("displayModalView")) {
			// cID and showClose are unboxed into primitives, so the userInfo must carry both, or a
			// NullPointerException is thrown. No dismiss listener is attached on this path.
			displayView((View)event.getUserInfo().get("view"), (String)event.getUserInfo().get("title"), (Integer)event.getUserInfo().get("cID"), (Boolean)event.getUserInfo().get("showClose"),
					(String)event.getUserInfo().get("audioURL"), null);
		} else if (event.getName().equals("removeAllObservers")) {
			unregisterObservers();
		}
	}

	/**
	 * A modal covered by a newer one, kept in savedStates until dismiss restores it.
	 */
	static class ModalState {
		final View contentView;
		final String title;
		final int contentId;
		final boolean showClose;
		final String audioUrl;
		final ModalDismissListener dismissListener;

		ModalState(View contentView, String title, int contentId, boolean showClose, String audioUrl, ModalDismissListener dismissListener) {
			this.contentView = contentView;
			this.title = title;
			this.contentId = contentId;
			this.showClose = showClose;
			this.audioUrl = audioUrl;
			this.dismissListener = dismissListener;
		}
	}
}
