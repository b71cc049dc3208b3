package com.pellefen.vstemystery.controllers.carousel;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.R;
import com.pellefen.vstemystery.UiLayout;
import com.pellefen.vstemystery.controllers.GameListController;
import com.pellefen.vstemystery.model.ContentRecord;
import com.pellefen.vstemystery.model.Reality;
import com.pellefen.vstemystery.support.AppUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Hosts a FeaturedScroller wrapping a TableLayout whose rows are filled left to right with
 * FeaturedCards, packed by width percentage.
 */
public class FeaturedGrid extends ViewGroup {
	/**
	 * Each card width gives up a share of this gap, so a full row plus the row padding (gridGap /
	 * 2 on each side) spans the screen. With a 1080 px screen and a 60 px gap: small 340, medium
	 * 510, two-third 680, full 1020, and 30 + 1020 + 30 = 1080.
	 */
	static final private int gridGap = AppUtils.dpToPx(20);

	/** The padding around each card in the grid. */
	static final int cardInset = AppUtils.dpToPx(5);

	/** The width of a small card in the grid. */
	static final int smallCardWidth = UiLayout.screenWidth / 3 - gridGap / 3;

	/** The width of a medium card in the grid. */
	static final int mediumCardWidth = UiLayout.screenWidth / 2 - gridGap / 2;

	/** The width of a two-third card in the grid. */
	static final int twoThirdCardWidth = smallCardWidth * 2;

	/** The width of a full card in the grid. */
	static final int fullCardWidth = UiLayout.screenWidth - gridGap;

	/** The height of a card in the grid. */
	static final int cardHeight = smallCardWidth;

	private float dimAlpha = 0.8f;

	private boolean nearby = false;
	boolean loaded = false;
	private boolean pending = false;
	private ArrayList<FeaturedCard> cards;
	private FeaturedScroller scroller;
	private TableLayout table;
	private ArrayList<TableRow> rows;

	public FeaturedGrid(Context context, boolean nearby) {
		super(context);

		// paint the background
		BitmapDrawable featuredBackground = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
				R.drawable.featured_background));
		featuredBackground.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		setBackgroundDrawable(featuredBackground);

		// prepare the structures to hold the items
		cards = new ArrayList<FeaturedCard>();
		scroller = new FeaturedScroller(this, context);
		table = new TableLayout(context);
		table.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		table.setPadding(0, gridGap / 2, 0, gridGap / 2);
		rows = new ArrayList<TableRow>();
		scroller.addView(table);
		this.addView(scroller);

		// kick off fetching the items
		this.nearby = nearby;
		// Only nearby grids start loading here. A plain grid stays empty until reload() or
		// loadItems() is called.
		if (nearby) {
			// bestLocation may return null when neither provider has a last fix.
			GameListController.getInstance().loadGamesNear(bestLocation(context));
			reload();
		}
	}

	public FeaturedGrid(Context context) {
		this(context, false);
	}

	private TableRow createRow() {
		TableRow row = new TableRow(getContext());
		row.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		row.setPadding(gridGap / 2, 0, gridGap / 2, 0);
		return row;
	}

	// Returns the most recent of the last known GPS and network locations
	private Location bestLocation(Context context) {
		// get GPS location and network location
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		// calculate timings
		long gpsLocationTime = gpsLocation == null ? 0 : gpsLocation.getTime();
		long networkLocationTime = networkLocation == null ? 0 : networkLocation.getTime();
		// Equal times, including both fixes missing (0 - 0), choose the network fix. A missing GPS
		// fix never wins, and null is returned when both are missing.
		long timeDelta = gpsLocationTime - networkLocationTime;

		// compare network and GPS locations and choose the more recent
		return timeDelta > 0 ? gpsLocation : networkLocation;
	}

	/**
	 * Assumes the background is still the BitmapDrawable set in the constructor. After this call
	 * the bitmap cannot be drawn, so call it only once the view is no longer shown.
	 */
	public void recycleBackground() {
		((BitmapDrawable) this.getBackground()).getBitmap().recycle();
	}

	/**
	 * Get the table row that is currently the last row in the grid.
	 * 
	 * @return The table row that is currently at the bottom of the scrollable
	 *         viewing area.
	 */
	private TableRow getLastTableRow() {
		// An empty grid yields null, which usedPercent counts as a full row, so the first card
		// always opens a new row.
		return rows.size() > 0 ? rows.get(rows.size() - 1) : null;
	}

	/**
	 * Get the width percentage for the a particular card size.
	 * 
	 * @param size
	 *            The size of the card in question.
	 * @return The width percentage for that card size.
	 */
	private int widthPercent(CardSize size) {
		int percent = 0;
		switch (size) {
		case SMALL:
			percent = 33;
			break;
		case MEDIUM:
			percent = 50;
			break;
		case TWO_THIRD:
			percent = 67;
			break;
		case LARGE:
			percent = 100;
			break;
		}
		return percent;
	}

	/**
	 * Check to see if another cell will fit within the last row.
	 * 
	 * @param size
	 *            The size of the card that wants to be added.
	 * @return true if the card will fit within the row as is, false otherwise.
	 *         For example, if there are two small cells in the row, and a large
	 *         cell want to fit, will return to false.
	 */
	private boolean fitsInLastRow(CardSize size) {
		int currentPercent = usedPercent(getLastTableRow()) + widthPercent(size);
		// A row accepts a total of at most 67, or exactly 99 or 100. So 33+33+33 = 99 fits, as do
		// 50+50 and 33+67, but 50+33 = 83 starts a new row.
		return currentPercent <= 67 || (currentPercent >= 99 && currentPercent <= 100);
	}

	/**
	 * Get the width percentage currently taken up in the row.
	 * 
	 * @param row
	 *            The table row to check.
	 * @return The percentage of the row that is currently occupied. For
	 *         example, if an empty row is provided, it will return 0, or if the
	 *         row has a single small card, it will return 33, etc. Without a
	 *         row it returns 100.
	 */
	private int usedPercent(TableRow row) {
		if (row != null) {
			int percent = 0;
			for (int i = 0; i < row.getChildCount(); i++) {
				View view = row.getChildAt(i);
				// Exact class match: subclasses or other views in the row add no width.
				if (view.getClass().equals(FeaturedCard.class)) {
					percent += widthPercent(((FeaturedCard) view).size);
				}
			}
			return percent;
		} else {
			return 100;
		}
	}

	/**
	 * Force a reloading of the items.
	 */
	public void reload() {
		table.removeAllViews();
		rows.clear();
		loadItems();
	}

	/**
	 * Add a new game to the featured content grid.
	 * 
	 * @param item
	 *            The game to be added to the featured content grid.
	 * @param uri
	 *            The URL to the image the card should contain.
	 * @param size
	 *            The size the card should take up within the grid.
	 */
	public void addCard(Reality item, final URI uri, final CardSize size, final int backgroundColor, final int textColor) {
		FeaturedCard card = new FeaturedCard(this, FreshAiR.getCurrent(), item, uri, size, backgroundColor, textColor);

		cards.add(card);

		// Because of the null-row rule above, a row always exists when getLastTableRow is read
		// below.
		if (!fitsInLastRow(card.size)) {
			// create new row
			TableRow row = createRow();
			rows.add(row);
			table.addView(row);
		}
		getLastTableRow().addView(card);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

		scroller.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(),
				MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		scroller.layout(0, 0, scroller.getMeasuredWidth(), scroller.getMeasuredHeight());
	}

	public void loadItems() {
		// Only the card list is cleared here. Unless this is reached through reload(), which also
		// empties the table, new cards are appended to the existing rows.
		cards.clear();

		if (GameListController.getInstance().isLoaded()) {
			// A ReentrantLock is owned by the last thread to successfully lock,
			// but
			// not yet unlock it. A thread invoking lock will return, success-
			// fully
			// acquiring the lock, when the lock is not owned by another thread.
			// The method will return immediately if the current thread already
			// owns
			// the lock.
			Lock lock = new ReentrantLock();
			lock.lock();
			ArrayList<ContentRecord> content = nearby ? GameListController.getInstance().getFeaturedNearGames() : GameListController.getInstance()
					.getFeaturedGames();
			try {
				for (ContentRecord record : content) {
					Reality item = GameListController.getInstance().findGame(record.gameId);
					// Nearby mode keeps records with no matching game, producing cards with a null
					// item. Otherwise such records are skipped.
					if (nearby || item != null) {
						if (nearby && item != null && item.title != null) {
							// The card's position comes from the record's coordinates, and only
							// for named games.
							item.location = new Location("");
							item.location.setLatitude(record.latitude);
							item.location.setLongitude(record.longitude);
						}
						this.addCard(item, record.uri, record.size, record.titleBannerColor, record.titleColor);
					}
				}
			} catch (ConcurrentModificationException e) {
				e.printStackTrace();
			}
			scroller.scrollTo(0, 0);
			this.requestLayout();
			loaded = true;
			pending = false;
			lock.unlock();
		} else if (!pending) {
			// game list not loaded yet, try again shortly; one retry at a time, dropped once the
			// items are in
			pending = true;
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (pending) {
						pending = false;
						loadItems();
					}
				};
			}, 200);
		}
	}
}
