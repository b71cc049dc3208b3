/*
 * Builds a vertical menu with a header carousel of section titles above a ViewFlipper whose pages
 * are three pull-to-refresh lists: user realities, recently played and groups. Each section adds
 * its title and its page together, so header order and page order match. Each list is filled from
 * GameListController with placeholder entries in fixed slots, and item clicks map list positions
 * back onto those slots. Taps on the header's left or right touch areas, or horizontal swipes,
 * change the page; both are caught in onInterceptTouchEvent before the lists see them. Refreshes
 * wait until the game list reports itself loaded.
 */
package com.pellefen.vstemystery.controllers.carousel;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.R;
import com.pellefen.vstemystery.UiLayout;
import com.pellefen.vstemystery.controllers.GameListController;
import com.pellefen.vstemystery.controllers.detail.FrontendView;
import com.pellefen.vstemystery.controllers.adapters.AccountListAdapter;
import com.pellefen.vstemystery.controllers.adapters.GroupListAdapter;
import com.pellefen.vstemystery.controllers.adapters.RecentListAdapter;
import com.pellefen.vstemystery.controllers.main_ui.VisibilityListener;
import com.pellefen.vstemystery.model.GroupManager;
import com.pellefen.vstemystery.model.RecentGameInfo;
import com.pellefen.vstemystery.model.Reality;
import com.pellefen.vstemystery.model.UserAccount;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.Logger;

import widget.refresh.RefreshListView;
import widget.refresh.RefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the gesture listener and as the touch listener for the header and the flipper.
 */
public class RealitiesMenuView extends LinearLayout implements GestureDetector.OnGestureListener, View.OnTouchListener,
        VisibilityListener {

    public static final float ZERO_DP = AppUtils.dpToPx(0);
    public static final float CONTENT_OFFSET = ZERO_DP;

    /**
     * Every flipper child is one of these lists, since only addSection adds pages; the
     * RefreshListView casts below rely on that.
     */
    RefreshListView realitiesList;
    RefreshListView groupsList;
    RefreshListView recentList;

    AccountListAdapter realitiesAdapter;
    GroupListAdapter groupsAdapter;
    RecentListAdapter recentAdapter;

    /**
     * Each load replaces these lists rather than clearing them, and builds a fresh adapter around
     * the new list.
     */
    ArrayList<Reality> realitiesData;
    ArrayList<Reality> groupsData;
    /**
     * The recent-list click handler indexes this list directly; it matches what recentAdapter
     * shows because loadRecent assigns both together.
     */
    public ArrayList<RecentGameInfo> recentData;

    private GestureDetector gestureDetector;
    HeaderCarousel header;
    private ViewFlipper pageFlipper;

    /**
     * Order matters: the header must exist before createSections, because addSection registers
     * each title with it and createSections calls header.refresh. refreshAll then fills the lists,
     * possibly later if games are not loaded yet.
     */
    public RealitiesMenuView(Context c) {
        super(c);

        setOrientation(LinearLayout.VERTICAL);

        createHeader();
        addView(header);

        createFlipper();
        addView(pageFlipper);

        createGestureDetector();
        applyBackground();
        createSections();
        refreshAll();
    }

    /**
     * Recycles the tiled background bitmap decoded in applyBackground and the header's bitmaps.
     * Call it only when the view will no longer be drawn, since a recycled bitmap cannot be drawn.
     * The cast assumes the background is still the BitmapDrawable set by applyBackground.
     */
    public void releaseResources() {
        ((BitmapDrawable) getBackground()).getBitmap().recycle();
        header.recycleBitmaps();
    }

    private void createHeader() {
        header = new HeaderCarousel(FreshAiR.getCurrent());
        header.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        // onTouch does not consume the header's touches. Being long-clickable makes the header
        // take the down event, so the rest of that gesture still passes through this layout's
        // onInterceptTouchEvent.
        header.setOnTouchListener(this);
        header.setLongClickable(true);

        header.setBackgroundResource(R.drawable.submenu_background);
        // After the header finishes a fling, every list is pinned at its current scroll position
        // through restoreScroll(true).
        header.setOnFlingListener(new FlingListener() {
            public void onFlingComplete() {
                restoreScroll(true);
            }
        });
    }

    private void createFlipper() {
        pageFlipper = new ViewFlipper(FreshAiR.getCurrent());
        pageFlipper.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        pageFlipper.setOnTouchListener(this);
        pageFlipper.setLongClickable(true);
    }

    private void createGestureDetector() {
        gestureDetector = new GestureDetector(FreshAiR.getCurrent(), this);
        gestureDetector.setIsLongpressEnabled(true);
    }

    private void applyBackground() {
        // This view owns the decoded bitmap; releaseResources recycles it.
        BitmapDrawable background = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),
                R.drawable.listview_background));

        background.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        setBackgroundDrawable(background);
    }

    private void createSections() {
        realitiesList = new RefreshListView(FreshAiR.getCurrent());
        realitiesList.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        styleList(realitiesList);
        bindRealitiesListeners();
        addSection(realitiesList, "User Realities");
        realitiesData = new ArrayList<Reality>();

        recentList = new RefreshListView(FreshAiR.getCurrent());
        recentList.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        styleList(recentList);
        bindRecentListeners();
        addSection(recentList, "Recently Played");
        recentData = new ArrayList<RecentGameInfo>();

        groupsList = new RefreshListView(FreshAiR.getCurrent());
        groupsList.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        styleList(groupsList);
        bindGroupsListeners();
        addSection(groupsList, "Groups");
        groupsData = new ArrayList<Reality>();

        // Pages run realities, recent, groups, and showPrevious from the first page wraps to the
        // last. A logged-out user who is in a group therefore starts on the Groups page.
        if (!UserAccount.getInstance().isLoggedIn() && GroupManager.getInstance().isInGroup()) {
            showPreviousPage();
        }

        header.refresh();
    }

    /**
     * Loads the requested sections only once GameListController reports the game list loaded.
     * Otherwise it reposts itself with the same flags after FrontendView's transitionDuration and
     * keeps retrying until then. The no-argument Handler needs the calling thread to have a
     * Looper, such as the UI thread. The flags are final so the Runnable can capture them.
     */
    final void refreshSections(final boolean loadRealities, final boolean loadGroups, final boolean loadRecent) {
        if (GameListController.getInstance().isLoaded()) {
            FrontendView.getInstance().hideProgress();

            if (loadRealities) {
                loadRealities();
            }
            if (loadGroups) {
                loadGroups();
            }
            if (loadRecent) {
                loadRecent();
            }
            try {
                FrontendView.getInstance().getSearchView().refresh();
            } catch (NullPointerException e) {

            }
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    refreshSections(loadRealities, loadGroups, loadRecent);
                }
            }, FrontendView.getInstance().transitionDuration);
        }
    }

    public void refreshAll() {
        refreshSections(true, true, true);
    }

    public void refreshRealitiesAndRecent() {
        refreshSections(true, false, true);
    }

    /**
     * Slot 0 is always a placeholder, which the click handler treats as the login/logout row. A
     * logged-in user with no games gets a second placeholder; otherwise the user and purchased
     * games follow. A logged-out user with no games therefore sees only one placeholder, and two
     * games give [placeholder, g0, g1].
     */
    private void loadRealities() {
        realitiesData = new ArrayList<Reality>();
        realitiesData.add(UiLayout.placeholderGame);
        if (UserAccount.getInstance().isLoggedIn() && GameListController.getInstance().getUserAndPurchasedGames().isEmpty()) {
            realitiesData.add(UiLayout.placeholderGame);
        } else {
            realitiesData.addAll(GameListController.getInstance().getUserAndPurchasedGames());
        }
        realitiesAdapter = new AccountListAdapter(FreshAiR.getCurrent(), android.R.layout.simple_list_item_1, realitiesData);
        realitiesList.setAdapter(realitiesAdapter);

        realitiesList.refresh();
        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    public void refreshGroups() {
        refreshSections(false, true, false);
    }

    /**
     * Same shape as the realities list. Slot 0 is a placeholder that acts as the join-group row. A
     * user in a group with no group games gets a second placeholder; otherwise the group games
     * follow.
     */
    private void loadGroups() {
        groupsData = new ArrayList<Reality>();
        groupsData.add(UiLayout.placeholderGame);
        if (GroupManager.getInstance().isInGroup() && GameListController.getInstance().getGroupGames().isEmpty()) {
            groupsData.add(UiLayout.placeholderGame);
        } else {
            groupsData.addAll(GameListController.getInstance().getGroupGames());
        }

        groupsAdapter = new GroupListAdapter(FreshAiR.getCurrent(), android.R.layout.simple_list_item_1, groupsData);
        groupsList.setAdapter(groupsAdapter);

        groupsList.refresh();
        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    public void refreshRecent() {
        refreshSections(false, false, true);
    }

    /**
     * Slot 0 is the saved game when FreshAiR has saved state, else a placeholder. The recent games
     * follow, or a single placeholder if there are none. For example, saved state plus two recent
     * games gives [saved, r0, r1], and the click handler reads these slots by position.
     */
    private void loadRecent() {
        recentData = new ArrayList<RecentGameInfo>();
        if (FreshAiR.getInstance().hasSavedState) {
            recentData.add(FreshAiR.getInstance().savedGameInfo);
        } else {
            recentData.add(UiLayout.placeholderGame);
        }

        if (GameListController.getInstance().getRecentGames().isEmpty()) {
            recentData.add(UiLayout.placeholderGame);
        } else {
            recentData.addAll(GameListController.getInstance().getRecentGames());
        }

        recentAdapter = new RecentListAdapter(FreshAiR.getCurrent(), android.R.layout.simple_list_item_1, recentData);
        recentList.setAdapter(recentAdapter);

        recentList.refresh();
        layout(getLeft(), getTop(), getRight(), getBottom());
    }

    /**
     * Adds the title and the page in one step, so the header's title order stays aligned with the
     * flipper's page order.
     */
    private void addSection(View view, String title) {
        header.addHeader(title);
        pageFlipper.addView(view);
    }

    /**
     * Takes the full size the parent offers and gives the header the exact width with an unbounded
     * height. The flipper and every page then get the exact width and the height left below the
     * header. The header height used is its laid-out getHeight, not its measured height. Example:
     * w=480, h=800 and a 120 px header give each page 480 x 680. Subtracting from the packed
     * EXACTLY spec lowers only its size part as long as h is at least the header height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(w, h);

        header.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h,
                MeasureSpec.UNSPECIFIED));

        pageFlipper.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h,
                MeasureSpec.EXACTLY)
                - header.getHeight());
        final int N = pageFlipper.getChildCount();
        for (int i = 0; i < N; i++) {
            pageFlipper.getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY) - header.getHeight());
        }
    }

    /**
     * A transparent cache color hint lets the tiled background show through while the list
     * scrolls.
     */
    private void styleList(RefreshListView list) {
        list.setVerticalFadingEdgeEnabled(true);
        list.setCacheColorHint(Color.TRANSPARENT);
    }

    private void bindGroupsListeners() {
        groupsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored while the header animates a page change. After the decrement,
                // position 0 is the join-group placeholder, and position p > 0 opens group game
                // p-1. For example, row 3 becomes position 2, which opens getGroupGames().get(1).
                // Position 1 with no group games is the second placeholder and does nothing.
                if (!header.animating) {
                    position -= 1;
                    if (position == 0) {
                        FrontendView.getInstance().showJoinGroupForm();
                    } else if (position != 1 || !GameListController.getInstance().getGroupGames().isEmpty()) {
                        FrontendView.getInstance().showGameInfo(GameListController.getInstance().getGroupGames().get(position - 1),
                                false);
                    }
                }
            }
        });
        groupsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        // Pull-to-refresh reloads the games, refreshes only this section once loading is done, and
        // reloads the featured view.
        groupsList.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                GameListController.getInstance().loadGames();
                refreshGroups();
                FrontendView.getInstance().getFeaturedView().reload();
            }
        });
    }

    private void bindRealitiesListeners() {
        realitiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After the same decrement, position 0 logs the user out if logged in, otherwise
                // shows the login form, and selects the My Realities tab either way. Higher
                // positions open user-or-purchased game position-1, skipped when position 1 is the
                // empty-list placeholder. Any exception from the lookup or from showGameInfo is
                // printed and the click ends.
                if (!header.animating) {
                    position -= 1;

                    if (position == 0) {
                        if (UserAccount.getInstance().isLoggedIn()) {
                            UserAccount.getInstance().logOut();
                        } else {
                            FrontendView.getInstance().showLoginForm();
                        }
                        FrontendView.getInstance().selectMyRealitiesTab();
                    } else if (position != 1 || !GameListController.getInstance().getUserAndPurchasedGames().isEmpty()) {
                        try {
                            FrontendView.getInstance().showGameInfo(
                                    GameListController.getInstance().getUserAndPurchasedGames().get(position - 1), false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

        realitiesList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        realitiesList.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                GameListController.getInstance().loadGames();
                // A pull on the realities list also refreshes the recent list.
                refreshRealitiesAndRecent();
                FrontendView.getInstance().getFeaturedView().reload();
            }
        });
    }

    private void bindRecentListeners() {
        recentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the saved game with the flag true, only when there is saved
                // state. Other positions index recentData directly because it keeps the saved-game
                // slot at 0: row 3 becomes position 2, which is recentData.get(2), the second
                // recent game. With no recent games, nothing opens.
                if (!header.animating) {
                    position -= 1;
                    if (position == 0) {
                        if (FreshAiR.getInstance().hasSavedState) {
                            FrontendView.getInstance().showGameInfo(recentData.get(0), true);
                        }
                    } else if (GameListController.getInstance().getRecentGames().size() > 0) {
                        FrontendView.getInstance().showGameInfo(recentData.get(position), false);
                    }
                }
            }
        });

        recentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
        });
        recentList.setOnRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh() {
                GameListController.getInstance().loadGames();
                refreshRecent();
                FrontendView.getInstance().getFeaturedView().reload();
            }
        });
    }

    /**
     * Returns false so the header and flipper keep their normal touch handling; paging is driven
     * from onInterceptTouchEvent instead.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Slides the previous page in from the left; ViewFlipper wraps from the first page to the
     * last.
     */
    public void showPreviousPage() {
        pageFlipper.setInAnimation(SlideAnimations.slideInFromLeft());
        pageFlipper.setOutAnimation(SlideAnimations.slideOutToRight());
        pageFlipper.showPrevious();
        header.animateForward();
    }

    /**
     * Slides the next page in from the right, wrapping from the last page to the first.
     */
    public void showNextPage() {
        pageFlipper.setInAnimation(SlideAnimations.slideInFromRight());
        pageFlipper.setOutAnimation(SlideAnimations.slideOutToLeft());
        pageFlipper.showNext();
        header.animateBackward();
    }

    /**
     * Logs an analytics event whose parameter is the header's current title, that is, the section
     * now on screen.
     */
    public void trackPageView() {
        HashMap<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("currentMyRealitiesPage", header.getCurrentHeaderTitle());

        FlurryAgent.logEvent("DisplayMyRealitiesPage", eventParams);
    }

    /**
     * Runs before the pages see each event. A touch inside the header's left or right touch
     * rectangle changes the page and returns true, which takes the rest of the gesture from the
     * children. Any other touch is fed to the gesture detector and passed on by returning false,
     * so lists still scroll and click. The rectangles are tested in this layout's coordinates.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (header.leftTouchRect.contains(event.getX(), event.getY())) {
            showPreviousPage();
            return true;
        } else if (header.rightTouchRect.contains(event.getX(), event.getY())) {
            showNextPage();
            return true;
        } else {
            gestureDetector.onTouchEvent(event);
        }
        return false;
    }

    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    /**
     * Ends any running list fling first, since a zero-distance smoothScrollBy stops it. A page
     * change needs more than 100 px of horizontal travel and a speed above 100. For example,
     * e1.x=300 and e2.x=150 give dx=150, so the next page shows; the reverse drag shows the
     * previous page. While the header animates or any list is refreshing, no page changes and
     * false is returned.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        smoothScrollCurrent(true);
        if (!header.animating && !isAnyRefreshing()) {
            int dx = (int) (e1.getX() - e2.getX());
            if ((int) (e2.getX() - e1.getX()) > 100 && Math.abs(velocityX) > 100) {
                showPreviousPage();
            } else if (dx > 100 && Math.abs(velocityX) > 100) {
                showNextPage();
            }
            return true;
        } else {
            if (header.animating) {
                Logger.info("view is already flinging?");
            }
            if (isAnyRefreshing()) {
                Logger.info("some views were refreshing??");
            }
            return false;
        }
    }

    public void onLongPress(MotionEvent e) {
    }

    /**
     * A scroll step that is more horizontal than vertical is handled as a fling. The step
     * distances go in the velocity slots, so the speed test compares the step distance with 100.
     */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (Math.abs(distanceX) > Math.abs(distanceY)) {
            onFling(e1, e2, distanceX, distanceY);
            return true;
        }

        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    /**
     * onInterceptTouchEvent ignores the detector's result, so returning true here does not consume
     * the tap.
     */
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    /**
     * With all true, stops every page's list; otherwise only the visible one.
     */
    private void smoothScrollCurrent(boolean all) {
        if (!all) {
            getCurrentView().smoothScrollBy(0, 0);
        } else {
            for (int i = 0; i < pageFlipper.getChildCount(); i++) {
                ((RefreshListView) pageFlipper.getChildAt(i)).smoothScrollBy(0, 0);
            }
        }
    }

    /**
     * Re-applies the first visible row and its top offset, which keeps the list where it is; an
     * empty list uses offset 0.
     */
    private void restoreListScroll(RefreshListView list) {
        int index = list.getFirstVisiblePosition();
        View v = list.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        list.setSelectionFromTop(index, top);
    }

    final void restoreScroll(boolean all) {
        if (!all) {
            restoreListScroll(getCurrentView());
        } else {
            for (int i = 0; i < pageFlipper.getChildCount(); i++) {
                restoreListScroll((RefreshListView) pageFlipper.getChildAt(i));
            }
        }
    }

    /**
     * True as soon as any page reports a refresh in progress.
     */
    private boolean isAnyRefreshing() {
        boolean is = false;

        for (int i = 0; i < pageFlipper.getChildCount(); i++) {
            if (((RefreshListView) pageFlipper.getChildAt(i)).isRefreshing()) {
                is = true;
                break;
            }
        }
        return is;
    }

    /**
     * The cast holds because only RefreshListViews are added to the flipper.
     */
    private RefreshListView getCurrentView() {
        return (RefreshListView) pageFlipper.getCurrentView();
    }

    /**
     * VisibilityListener callbacks are accepted and ignored here.
     */
    @Override
    public void setDoneButtonVisible(boolean visible) {
    }

    @Override
    public void setAudioControlsVisible(boolean visible) {
    }

}
