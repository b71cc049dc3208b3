// Stand-in for the pull-to-refresh widget library's RefreshListView: a ListView with one header
// row at position 0. Pulling down from the top past a threshold and letting go starts a refresh.
package widget.refresh;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

public class RefreshListView extends ListView {
	private static final String PULL_TEXT = "Pull to refresh";
	private static final String RELEASE_TEXT = "Release to refresh";
	private static final String LOADING_TEXT = "Loading...";

	private final TextView header;
	private final int headerPadding;
	private final int pullThreshold;
	private RefreshListener listener = null;
	private boolean refreshing = false;
	private boolean pulling = false;
	private float pullStartY = 0;

	public RefreshListView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		headerPadding = (int) (10 * density);
		pullThreshold = (int) (60 * density);

		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.GRAY);
		header.setText(PULL_TEXT);
		header.setPadding(headerPadding, headerPadding, headerPadding, headerPadding);
		// The header is added before any adapter is set, and it cannot be clicked.
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(RefreshListener listener) {
		this.listener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * Called once the list's data has been reloaded: ends any refresh in progress and puts the
	 * header back to its resting text.
	 */
	public void refresh() {
		refreshing = false;
		pulling = false;
		header.setText(PULL_TEXT);
		header.setPadding(headerPadding, headerPadding, headerPadding, headerPadding);
	}

	private void startRefresh() {
		refreshing = true;
		header.setText(LOADING_TEXT);
		header.setPadding(headerPadding, headerPadding, headerPadding, headerPadding);
		if (listener != null)
			listener.onRefresh();
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pulling = !refreshing && atTop();
			pullStartY = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			if (pulling) {
				float distance = ev.getY() - pullStartY;
				if (distance > 0) {
					// The header grows with half the pull distance.
					header.setPadding(headerPadding, headerPadding + (int) (distance / 2), headerPadding, headerPadding);
					header.setText(distance > pullThreshold ? RELEASE_TEXT : PULL_TEXT);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (pulling) {
				pulling = false;
				if (ev.getY() - pullStartY > pullThreshold)
					startRefresh();
				else
					refresh();
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			if (pulling)
				refresh();
			break;
		}
		return super.onTouchEvent(ev);
	}
}
