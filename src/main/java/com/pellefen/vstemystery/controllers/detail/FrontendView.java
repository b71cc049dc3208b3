/*
 * Builds and drives the app's front-end screen: a singleton LinearLayout holding a tab bar, one
 * content view per tab, a slide panel, an optional search bar and a reality-info view, plus the
 * modal forms for login, registration, group joining, options and about. createViews registers
 * three content views whose ids equal their positions in contentViews, so selectContent can fetch
 * a view by tab id, and layoutContent with the overridden onMeasure and onLayout puts the tab bar
 * in the top row and the content below it. Forms are shown through ModalMenu and checked locally,
 * then passed to UserAccount, MediaHandler or GroupManager, whose callbacks close the progress
 * dialog and refresh the views. Fields such as currentContent, searchVisible, progressDialog and
 * the form EditTexts carry state between these flows.
 */
package com.pellefen.vstemystery.controllers.detail;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.R;
import com.pellefen.vstemystery.UiLayout;
import com.pellefen.vstemystery.billing.PurchaseManager;
import com.pellefen.vstemystery.cache.MediaCallback;
import com.pellefen.vstemystery.cache.MediaHandler;
import com.pellefen.vstemystery.controllers.GameListController;
import com.pellefen.vstemystery.controllers.carousel.FeaturedGrid;
import com.pellefen.vstemystery.controllers.carousel.RealitiesMenuView;
import com.pellefen.vstemystery.controllers.carousel.SearchView;
import com.pellefen.vstemystery.controllers.tabs.Dismissible;
import com.pellefen.vstemystery.controllers.tabs.FlipLayout;
import com.pellefen.vstemystery.controllers.tabs.Tab;
import com.pellefen.vstemystery.controllers.tabs.TabBar;
import com.pellefen.vstemystery.controllers.main_ui.ModalMenu;
import com.pellefen.vstemystery.controllers.main_ui.MenuButton;
import com.pellefen.vstemystery.controllers.main_ui.ScreenType;
import com.pellefen.vstemystery.controllers.main_ui.VisibilityListener;
import com.pellefen.vstemystery.model.GroupCallback;
import com.pellefen.vstemystery.model.GroupManager;
import com.pellefen.vstemystery.model.LoginListener;
import com.pellefen.vstemystery.model.Reality;
import com.pellefen.vstemystery.model.UserAccount;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.Logger;
import com.pellefen.vstemystery.support.ResourceReader;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;
import org.json.JSONTokener;

public class FrontendView extends LinearLayout implements VisibilityListener
{
	/**
	 * Single shared instance, built lazily by getInstance and cleared by release so that the next
	 * getInstance call builds a fresh view tree.
	 */
	private static FrontendView sInstance = null;
	/**
	 * Rectangle for the slide panel in onLayout and layoutContent: left, top, right and bottom
	 * edges, each converted with AppUtils.dpToPx.
	 */
	private static final int panelLeft = AppUtils.dpToPx(5);
	private static final int panelTop = AppUtils.dpToPx(2);
	private static final int panelRight = AppUtils.dpToPx(85);
	private static final int panelBottom = AppUtils.dpToPx(48);
	/**
	 * Size of the search bar, which onLayout pins to the top-right corner; the width is also the
	 * distance the bar slides in showSearchBar and hideSearchBar.
	 */
	private static final int searchWidth = AppUtils.dpToPx(400);
	private static final int searchHeight = AppUtils.dpToPx(45);
	/**
	 * View shown below the tab bar. It is null until initialize calls selectContent, and onMeasure
	 * and onLayout dereference it, so initialize must run before the first layout pass.
	 */
	private View currentContent;
	RelativeLayout searchBar;
	SearchView searchView;
	TextView errorView;
	public String statusText;
	
	ProgressDialog progressDialog;
	
	EditText usernameField;
	EditText passwordField;
	TextView loginHelpText;
	
	EditText registerUsernameField;
	EditText emailField;
	TextView registerStepText;
	
	EditText newPasswordField;
	EditText confirmPasswordField;
	TextView passwordStepText;
	EditText groupNameField;
	
	public EditText searchField;
	
	CheckBox preloadCheckBox;
	Button deleteAssetsButton;
	boolean preloadAssets;
	
	/**
	 * Id of the content shown before the last tab switch; selectContent stores it.
	 */
	int lastContentId = 0;
	public int transitionDuration = 500;
	/**
	 * Set true only when the slide-in animation of the search bar ends, and false when the
	 * slide-out ends; selectContent and onBackPressed read it to decide whether the bar must be
	 * hidden.
	 */
	public boolean searchVisible = false;
	public boolean dirty = false;
	TextView loadingLabel;
	
	// components and controllers
	public TabBar tabBar;
	/**
	 * Content views in tab order. The index of each view must equal its id (0 featured, 1 my
	 * realities, 2 search), because selectContent uses contentViews.get(tabId).
	 */
	private ArrayList<View> contentViews;
	FlipLayout slidePanel;
	private RealityInfoView gameInfoView;
	
	/**
	 * Starts with only the "Loading" label as a child, hiding it at once when the game list is
	 * already loaded; the tab bar, slide panel and info view are created but added later by
	 * layoutContent.
	 */
	private FrontendView(final Context context) 
	{
		super(context);
		this.loadingLabel = new TextView(context);
		this.loadingLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		this.loadingLabel.setTextColor(Color.WHITE);
		this.loadingLabel.setShadowLayer(AppUtils.dpToPx(3), AppUtils.dpToPx(2), AppUtils.dpToPx(2), Color.BLACK);
		this.loadingLabel.setSingleLine(true);
		this.loadingLabel.setText("Loading");
		this.addView(this.loadingLabel);
		if(GameListController.getInstance().isLoaded())
			this.loadingLabel.setVisibility(View.GONE);
		
		this.tabBar = new TabBar(context);
		
		this.contentViews = new ArrayList<View>();
		this.slidePanel = new FlipLayout(context);					// create slide panel
		this.gameInfoView = RealityInfoView.getInstance();
	}
	
	/**
	 * Synchronized so that two callers cannot both see a null instance and build two views;
	 * initialize runs right after construction, so callers always get a view with its content
	 * selected.
	 */
	public synchronized static FrontendView getInstance()
	{
		if (FrontendView.sInstance == null)
		{
			FrontendView.sInstance = new FrontendView(FreshAiR.getCurrent());
			FrontendView.sInstance.initialize();
		}
		return FrontendView.sInstance;
	}
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
		// The content is measured with the tab bar's row height taken off, since the tab bar takes
		// the top UiLayout.rowHeight pixels and the content fills the rest.
		currentContent.measure(getMeasuredWidth(), getMeasuredHeight() - UiLayout.rowHeight);	
		if(this.searchBar != null)
			this.searchBar.measure(getMeasuredWidth(), getMeasuredHeight());
		if(this.errorView != null)
			this.errorView.measure(MeasureSpec.makeMeasureSpec(UiLayout.screenWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(UiLayout.screenHeight, MeasureSpec.EXACTLY));
		this.slidePanel.measure(getMeasuredWidth(), getMeasuredHeight());
	}
	
	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b)
	{
		if(slidePanel != null)
			this.slidePanel.layout(FrontendView.panelLeft, FrontendView.panelTop, FrontendView.panelRight, FrontendView.panelBottom);
		
		if(this.tabBar != null)
			this.tabBar.layout(l, t, r, UiLayout.rowHeight);
		
		if(this.errorView != null)
			this.errorView.layout(0, 0, UiLayout.screenWidth, UiLayout.screenHeight);
		
		// The label's box is off-centre, 75 px left and 100 px right of the middle; with a
		// screenWidth of 800 it spans x 325 to 500, and it is 100 px tall around the vertical
		// middle.
		this.loadingLabel.layout(UiLayout.screenWidth / 2 - 75, UiLayout.screenHeight / 2 - 50, UiLayout.screenWidth / 2 + 100, UiLayout.screenHeight / 2 + 50);
		
		// Content is laid out only once the game list is loaded; until then only the loading label
		// and any notice are positioned.
		if(GameListController.getInstance().isLoaded())
			this.currentContent.layout(0, UiLayout.rowHeight, UiLayout.screenWidth, UiLayout.screenHeight);

		if(this.searchBar != null)
			this.searchBar.layout(UiLayout.screenWidth - FrontendView.searchWidth, AppUtils.dpToPx(0), UiLayout.screenWidth, FrontendView.searchHeight);
	}
	
	// cleans up & unloads Frontend
	public void release()
	{
		// Frees the resources of the info view, my-realities view, featured grid, search view and
		// tabs, then drops the singleton. It expects createViews to have run, since each looked-up
		// view is dereferenced.
		RealitiesMenuView realitiesView = (RealitiesMenuView)findViewByTag("myRealitiesView");
		FeaturedGrid featuredView = getFeaturedView();

		RealityInfoView.getInstance().release();
		realitiesView.releaseResources();
		featuredView.recycleBackground();
		searchView.releaseResources();
		tabBar.releaseAll();
		
		FrontendView.sInstance = null;
	}
	
	/**
	 * Matches the exact class, so a subclass of FeaturedGrid would not be found; returns null when
	 * no such view is registered.
	 */
	public FeaturedGrid getFeaturedView() {
		for(View v : this.contentViews)
			if(v.getClass() == FeaturedGrid.class)
				return (FeaturedGrid)v;
		return null;
	}
	
	public void initialize()
	{	
		createViews();								// and add them to navigation
		syncPreloadSetting();
		// createViews must come first, since selectContent reads contentViews and TabBar.tabs and
		// the first tab is the featured one.
		selectContent(TabBar.tabs.get(0).tabId);	// featured view as initial content
		getFeaturedView().loadItems();
		showUpdateNotice();							// last, so its notice lies over the content
	}
	
	/**
	 * Reads the preload flag with a default of false and writes it back, so after this call the
	 * key is always present in the preferences file.
	 */
	public void syncPreloadSetting() {
		preloadAssets = FreshAiR.getInstance().getSharedPreferences("FreshAiR_Prefs", Context.MODE_PRIVATE).getBoolean("preload_assets", false);
		FreshAiR.getInstance().getSharedPreferences("FreshAiR_Prefs", Context.MODE_PRIVATE).edit().putBoolean("preload_assets", preloadAssets).commit();
	}
	
	public void showUpdateNotice()
	{
		// Three outcomes: a loaded game list just hides the loading label; a legacy-format list
		// shows a dismissible "Update Available" dialog after a 350 ms delay; anything else puts a
		// full-screen overlay on top that cannot be closed and opens the store listing when
		// tapped.
		if(GameListController.getInstance().isLoaded())
		{
			this.loadingLabel.setVisibility(View.GONE);
		}
		else if(GameListController.getInstance().isLegacyFormat()) 
		{
			// The no-argument Handler posts to the looper of the calling thread, so the dialog is
			// built on that thread 350 ms later.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() 
			{
				@Override
				public void run() 
				{
					final ArrayList<MenuButton> buttons = new ArrayList<MenuButton>(2);
					buttons.add(new MenuButton(FreshAiR.getCurrent(), "Cancel", null));
					buttons.add(new MenuButton(FreshAiR.getCurrent(), "Upgrade", new View.OnClickListener()
					{
						public void onClick(View v)
						{
							// Any exception from dismissing the dialog is printed and ignored so
							// the store page is still opened.
							try{ 
								ModalMenu.dismiss(); 
							} catch(Exception e) 
							{
								e.printStackTrace(); 
							}
							
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pellefen.vstemystery"));
							FreshAiR.getCurrent().startActivity(intent);
						}
					}));
					final TextView message = new TextView(FreshAiR.getCurrent());
					message.setText("A new update has been detected that improves connection speed and various other features. Please install the update now.");
					ModalMenu.showMenuWithTitle(FrontendView.this, "Update Available", ScreenType.MESSAGE, buttons, message);
				}
			}, 350);
		}
		else
		{
			// Added as the last child, so it draws above the other children; onMeasure and
			// onLayout size it to the whole screen.
			this.errorView  = new TextView(this.getContext());
			this.errorView.setPadding(AppUtils.dpToPx(10), AppUtils.dpToPx(10), AppUtils.dpToPx(10), AppUtils.dpToPx(10));
			this.errorView.setShadowLayer(AppUtils.dpToPx(3), AppUtils.dpToPx(2), AppUtils.dpToPx(2), Color.BLACK);
			this.errorView.setGravity(Gravity.CENTER);
			this.errorView.setBackgroundColor(Color.argb(178, 0, 0, 0));
			this.errorView.setTextSize(AppUtils.dpToPx(12));
			this.errorView.setTextColor(Color.WHITE);
			this.errorView.setSingleLine(false);
			this.errorView.setText("There is an imporant update for FreshAiR that is required before you may continue. Please click anywhere to upgrade through the Google Play Store.");
			this.errorView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View arg0) 
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pellefen.vstemystery"));
					FreshAiR.getCurrent().startActivity(intent);
				}
			});
			this.addView(errorView);
		}
	}
	
	/**
	 * Compares each view's tag as a string against the given tag. When none matches it falls back
	 * to the first content view instead of returning null.
	 */
	public View findViewByTag(final String tag)
	{
		for(View v : this.contentViews)
			if(v.getTag() != null && v.getTag().toString().compareTo(tag) == 0)
				return v;
		return this.contentViews.get(0);
	}
	
	public void selectMyRealitiesTab()
	{
		// Passes the id of the my-realities view, so the tab whose tabId equals that id is
		// refreshed.
		tabBar.refreshTab(findViewByTag("myRealitiesView").getId());
	}
	
	public void signOut()
	{
		// Selects the my-realities tab, reloads the game list and refreshes the views so they show
		// the signed-out state.
		selectMyRealitiesTab();
		GameListController.getInstance().loadGames();
		refreshViews();
	}
	
	public void refreshViews()
	{
		// findViewByTag returns the first content view when no tag matches, so the cast holds only
		// while a view tagged "myRealitiesView" is registered.
		RealitiesMenuView realitiesView = (RealitiesMenuView)findViewByTag("myRealitiesView");
		if(realitiesView != null)
			realitiesView.refreshAll();
		getFeaturedView().reload();
	}
	
	/**
	 * The ids tested here are the ones createViews gives to the featured, my-realities and search
	 * views; this name is sent with the analytics event in selectContent.
	 */
	public String getViewName(final int tabId)
	{
		if(tabId == 0)
			return "Featured View";
		if(tabId == 1)
			return "My Realities View";
		if(tabId == 2)
			return "Search View";
		return "Unidentified View";
	}
	
	/**
	 * Creates the content views for the navigation bar.
	 */
	public void createViews()
	{
		final FreshAiR context = FreshAiR.getCurrent();
		
		// featured games view
		final FeaturedGrid featuredView = new FeaturedGrid(context);
		// Ids 0, 1 and 2 are assigned in the same order as addContentView appends, keeping each id
		// equal to the view's index in contentViews.
		featuredView.setId(0);
		featuredView.setTag("Featured");
		final Tab featuredTab = new Tab(context, "Featured", null);
		featuredTab.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				tabBar.setCorrectTabHighlight(featuredTab.tabId);
				selectContent(featuredTab.tabId);
			}
		});
		addContentView(featuredTab, featuredView);
		
		// my games 
		final RealitiesMenuView realitiesView = new RealitiesMenuView(FreshAiR.getCurrent());
		realitiesView.setId(1);
		realitiesView.setTag("myRealitiesView");
		realitiesView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The label of this tab comes from the tab bar, so it can show the login state instead of
		// a fixed title.
		final Tab realitiesTab = new Tab(context, tabBar.getLoginLabel(), null);
		realitiesTab.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				tabBar.setCorrectTabHighlight(realitiesTab.tabId);
				selectContent(realitiesTab.tabId);
			}
		});
		addContentView(realitiesTab, realitiesView);
		
		// search view
		this.searchView = new SearchView(FreshAiR.getCurrent());
		searchView.setId(2);
		// This tag marks the search view: selectContent does not reset the slide panel for it and
		// layoutContent dims the background behind it.
		searchView.setTag("dimBackground");
		searchView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		final Tab searchTab = new Tab(context, "This Should Never Display", BitmapFactory.decodeResource(getResources(), R.drawable.magnify_selected));
		searchTab.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0) {
				tabBar.setCorrectTabHighlight(searchView.getId());
				selectContent(searchView.getId());
				// The bar is added only if it is not already attached, since showSearchBar adds it
				// to this layout on every call.
				if(searchBar == null || searchBar.getParent() == null)
					showSearchBar();
			}
		});
		addContentView(searchTab, this.searchView);
	}
	
	/**
	 * Returns the search view built in createViews; null before that runs.
	 */
	public SearchView getSearchView() {
		return this.searchView;
	}
	
	/**
	 * Returns an empty string until showSearchBar has built the search field.
	 */
	public String getSearchText() {
		if(this.searchField != null)
			return this.searchField.getText().toString();
		return "";
	}
	
	public void showSearchBar()
	{
		// The bar is built once and reused on later calls; typed text flows to the search view
		// through its filter, attached as a text watcher.
		if(this.searchBar == null)
		{
			this.searchField = new EditText(FreshAiR.getCurrent());
			this.searchField.setBackgroundColor(Color.WHITE);
			this.searchField.setBackgroundResource(R.drawable.search_bg);
			this.searchField.setTextColor(Color.BLACK);
			this.searchField.setHintTextColor(Color.LTGRAY);
			this.searchField.setCursorVisible(true);
			this.searchField.setSingleLine(true);
			this.searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			this.searchField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_WORDS); 
			// Done closes the keyboard and no full-screen editor is used, so the bar stays visible
			// while typing.
			this.searchField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			this.searchField.setHint("Type a keyword to search for...");
			this.searchField.setPadding(AppUtils.dpToPx(12), 0, AppUtils.dpToPx(50), 0);
			this.searchField.setGravity(Gravity.CENTER_VERTICAL);
			this.searchField.setEllipsize(TextUtils.TruncateAt.END);
			this.searchField.setLayoutParams( new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			this.searchField.addTextChangedListener(this.searchView.getSearchFilter());
			
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ImageView imgView = new ImageView(FreshAiR.getCurrent());
			imgView.setImageResource(R.drawable.search_inline);
			imgView.setPadding(0, 0, AppUtils.dpToPx(12), 0);
		
			this.searchBar = new RelativeLayout(FreshAiR.getCurrent());
			this.searchBar.addView(searchField);
			this.searchBar.addView(imgView);
			imgView.setLayoutParams(p);
		}
			
		// Starts the bar searchWidth to the right of its place and slides it left to 0; the
		// overshoot interpolator makes it pass its end point slightly before settling, and
		// fill-after keeps the final position.
		final TranslateAnimation slideIn = new TranslateAnimation(FrontendView.searchWidth, 0, 0, 0);
		slideIn.setDuration(500);
		slideIn.setFillAfter(true);
		slideIn.setInterpolator(new OvershootInterpolator()); 
		slideIn.setAnimationListener(new Animation.AnimationListener() 
		{
			public void onAnimationEnd(Animation animation) 
			{
				// Only after the slide finishes does the field get focus and the keyboard appear,
				// and only then does searchVisible become true.
				if(FrontendView.this.searchField != null)
					FrontendView.this.searchField.requestFocus();
				
				((InputMethodManager) FreshAiR.getCurrent().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				FrontendView.this.searchVisible = true;
			}

			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationStart(Animation animation) { }
		});
		
		this.addView(this.searchBar);
		this.searchBar.startAnimation(slideIn);
		
		// A completed flip of the slide panel hides the keyboard opened for the search field.
		this.slidePanel.setFlipListener(new FlipLayout.HELayoutListener() {
			@Override
			public void onFlipComplete() 
			{
				InputMethodManager imm = (InputMethodManager)FreshAiR.getCurrent().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(FrontendView.this.searchField.getWindowToken(), 0);
			}
		});
	}
	
	/**
	 * With keepPanel the slide-out takes 0 ms and the slide panel keeps its state, as
	 * selectContent uses when leaving the search tab; otherwise it takes 500 ms and the panel is
	 * reset when it ends.
	 */
	public void hideSearchBar(final boolean keepPanel)
	{
		final TranslateAnimation slideOut = new TranslateAnimation(0, FrontendView.searchWidth, 0, 0);
		
		if(!keepPanel)
			slideOut.setDuration(500);
		else
			slideOut.setDuration(0);
		
		slideOut.setFillAfter(true);
		slideOut.setInterpolator(new OvershootInterpolator()); 
		slideOut.setAnimationListener(new Animation.AnimationListener() 
		{
			public void onAnimationEnd(Animation animation) 
			{
				// The bar is detached only when the animation ends, so it stays drawn while
				// sliding out.
				FrontendView.this.removeView(searchBar);
				if(!keepPanel)
					FrontendView.this.slidePanel.reset();
				
				InputMethodManager imm = (InputMethodManager)FreshAiR.getCurrent().getSystemService(Context.INPUT_METHOD_SERVICE);
				// With the slide panel visible, the keyboard is hidden for the search field's
				// window; otherwise a toggle that closes only an implicitly opened keyboard is
				// sent.
				if(FrontendView.this.slidePanel.getVisibility() == View.VISIBLE)
					imm.hideSoftInputFromWindow(FrontendView.this.searchField.getWindowToken(), 0);
				else
					imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
				FrontendView.this.searchVisible = false;
			}

			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationStart(Animation animation) { }
		});
		this.searchBar.startAnimation(slideOut);
	}
	
	/**
	 * Switches the visible content to the view whose id equals tabId. The order matters: the old
	 * content and any info view are removed before the new one is added by layoutContent, and the
	 * slide panel is brought to the front last so it draws above the content.
	 */
	public void selectContent(final int tabId)
	{
		// remember current content ID
		if(currentContent != null)
			lastContentId = currentContent.getId();
		// Leaving the search tab while its bar is up hides the bar at once, keeping the slide
		// panel's state.
		if(searchVisible && tabId != searchView.getId())
			hideSearchBar(true);
		
		if(currentContent != null)
			removeView(currentContent);
		
		// update navigation bar
		tabBar.setCorrectTabHighlight(tabId);
		
		for(int i = 0; i < this.getChildCount(); i++)
		{
			// Removes the reality-info view if it is a child, so a previously opened info page
			// does not stay over the new content.
			if(this.getChildAt(i).equals(this.gameInfoView))
			{
				removeView(this.gameInfoView);
				break;
			}
		}
		
		// Logs the switch to Flurry with the readable view name from getViewName.
		final HashMap<String, String> flurry = new HashMap<String, String>();
		flurry.put("currentContentView", this.getViewName(tabId));
		FlurryAgent.logEvent("DisplayFrontendView", flurry);
		
	    // get proper content view from tag ID
		currentContent = contentViews.get(tabId);
		
		// reset the slide panel unless showing the search view
		if(currentContent.getTag().toString().compareTo("dimBackground") != 0)
		{
			slidePanel.reset();
			
			if(currentContent.getTag().toString().compareTo("myRealitiesView") == 0)
				((RealitiesMenuView)currentContent).trackPageView();
		}
		
		layoutContent();
		
		slidePanel.bringToFront();
	}
	
	// brings the proper content views to foreground & layouts accordingly
	public void layoutContent()
	{
		currentContent.setVisibility(View.VISIBLE);
		removeView(gameInfoView);
		
		if(indexOfChild(tabBar) == -1)
			addView(tabBar);
		
		if(indexOfChild(currentContent) == -1)	// selected content is not in the foreground
		{
			addView(currentContent);
			// These comparisons check reference equality with the same string literals createViews
			// sets as tags.
			if(currentContent.getTag() == "dimBackground")		// show dimmed background behind search view
				setBackgroundColor(Color.argb(76, 255, 255, 255));
			
			else if(currentContent.getTag() == "myRealitiesView")	// update correct info if you're viewing My Realities
					tabBar.refreshTab(currentContent.getId());
		}

		if(indexOfChild(slidePanel) == -1)						// show slide panel if not present
			addView(slidePanel);
		
		currentContent.layout(0, UiLayout.rowHeight, UiLayout.screenWidth, UiLayout.screenHeight);
		tabBar.layout(0, 0, UiLayout.screenWidth, UiLayout.rowHeight);
		slidePanel.layout(FrontendView.panelLeft, FrontendView.panelTop, FrontendView.panelRight, FrontendView.panelBottom);
	}
	
	/**
	 * Hides the current content (without removing it) and shows the info view for the game in its
	 * place below the tab bar. The info view is first detached from any parent, since a view can
	 * have only one parent.
	 */
	public void showGameInfo(final Reality game, final boolean resume)
	{
		currentContent.setVisibility(View.GONE);
		this.gameInfoView.bind(game, resume);
		
		if(this.gameInfoView.getParent() != null)
			((ViewGroup)this.gameInfoView.getParent()).removeView(this.gameInfoView);
		
		this.addView(this.gameInfoView);	
		this.gameInfoView.layout(0, UiLayout.rowHeight, UiLayout.screenWidth, UiLayout.screenHeight);
		this.slidePanel.bringToFront();
		// The slide panel gets a dismiss action that calls layoutContent, which removes the info
		// view and shows the content again.
		this.slidePanel.push(new Dismissible()
		{
			public void dismiss()
			{
				layoutContent();
			}
		});
		this.slidePanel.setFlipListener(new FlipLayout.HELayoutListener() 
		{
			@Override
			public void onFlipComplete() 
			{
				// Unlike the listener in showSearchBar, this one returns early when no search
				// field has been built yet.
				if(FrontendView.this.searchField == null)
					return;
				InputMethodManager imm = (InputMethodManager)FreshAiR.getCurrent().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(FrontendView.this.searchField.getWindowToken(), 0);
			}
		});
		
		final HashMap<String, String> flurry = new HashMap<String, String>();
		flurry.put("title", game.title);
		flurry.put("gameID", String.valueOf(game.id));
		FlurryAgent.logEvent("DisplayGameInfoView", flurry);
	}
	
	
	// add view to content set
	public void addContentView(final Tab tab, final View view)
	{
		contentViews.add(view);
		tab.tabId = view.getId();
		
		tabBar.addTab(tab);
	}
	
	/**
	 * New fields and a new help text are created on each call, and attemptLogin reads the fields
	 * saved here, so it must run after this form has been shown.
	 */
	public void showLoginForm()
	{
		final FreshAiR c = FreshAiR.getCurrent();
		final ArrayList<View> list = new ArrayList<View>();

		this.usernameField = new EditText(c);
		this.styleTextField(usernameField);
		usernameField.setHint("Username");
		usernameField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
		usernameField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); 
		
		this.passwordField = new EditText(c);
		this.styleTextField(passwordField);
		passwordField.setHint("Password");
		passwordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); 
		
		list.add(usernameField);
		list.add(passwordField);
		final ArrayList<MenuButton> buttons = new ArrayList<MenuButton>(3);
		buttons.add(new MenuButton(c, "Cancel", null));
		buttons.add(new MenuButton(c, "Log In", new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				FrontendView.this.attemptLogin();
			}
		}));
		buttons.add(new MenuButton(c, "Register", new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				FrontendView.this.showRegistrationStep1();
			}
		}));
		
		loginHelpText = new TextView(c);
		// The link has an empty target; a tap anywhere on the text view opens the join-group form
		// through the click listener below.
		loginHelpText.setText(Html.fromHtml("Type in your user name and password below to log in, or <a href=\"\">Click Here to Join a Group</a>."));
		loginHelpText.setLinkTextColor(Color.rgb(0, 153, 0));
		loginHelpText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FrontendView.this.showJoinGroupForm();
			}
		});
		
		ModalMenu.showMenuWithFields(this, "Log In To FreshAiR", ScreenType.FORM, buttons, loginHelpText, list);
	}
	
	/**
	 * Checks the username before the password: with both empty only the username hint turns red
	 * and gets focus. With both present the top menu is disabled and a non-cancelable progress
	 * dialog shown until the login callback runs.
	 */
	final void attemptLogin()
	{
		// validate required fields
		boolean hasUsername = AppUtils.hasText(usernameField.getText().toString());
		boolean hasPassword = AppUtils.hasText(passwordField.getText().toString());
		
		if(hasUsername)
		{
			if(hasPassword)
			{
				ModalMenu.disableTopMenu();
				
				progressDialog = new ProgressDialog(FreshAiR.getCurrent());
				progressDialog.setMessage("Checking credentials...");
				progressDialog.setIndeterminate(true);	
				progressDialog.setCancelable(false);
				progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
				progressDialog.show();
				
				UserAccount.getInstance().logIn(usernameField.getText().toString(), passwordField.getText().toString(), new LoginListener()
				{
					// On success the progress dialog and login form close, the game list and
					// purchase data are reloaded, and the my-realities tab is refreshed so the
					// signed-in content shows.
					public void onSuccess() 
					{
						hideLoginProgress();	
						ModalMenu.dismiss();
						GameListController.getInstance().loadGames();
						PurchaseManager.getInstance().fetchProductList();
						PurchaseManager.getInstance().queryInventory();
						selectMyRealitiesTab();
						refreshViews();
					}
					public void onError(String message) 
					{
						hideLoginProgress();	
						AppUtils.showMessage(FreshAiR.getCurrent(), "Log In Failed", message);
					}
				});
			}
			else {
				passwordField.setHintTextColor(Color.RED);
				passwordField.setHint("Please enter your password.");
				passwordField.requestFocus();
			}
		}	
		else {
			usernameField.setHintTextColor(Color.RED);
			usernameField.setHint("Please enter your username.");
			usernameField.requestFocus();
		}
	}
	
	final void hideLoginProgress() {
		// The dialog is dismissed, as every attempt creates a new one.
		this.progressDialog.dismiss();
		ModalMenu.enableTopMenu();
	}
	
	public void showRegistrationStep1()
	{
		final FreshAiR c = FreshAiR.getCurrent();
		final ArrayList<View> list = new ArrayList<View>();
		final HashMap<String, String> flurry = new HashMap<String, String>();
		flurry.put("Action", "onRegistrationPage1");
		FlurryAgent.logEvent("UserAttemptingRegistration", flurry);
		
		this.registerUsernameField = new EditText(c);
		this.styleTextField(this.registerUsernameField);
		this.registerUsernameField.setHint("Username");
		this.registerUsernameField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
		this.registerUsernameField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		
		this.emailField = new EditText(c);
		this.styleTextField(emailField);
		this.emailField.setHint("Email Address");
		this.emailField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		this.emailField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS); 
		
		list.add(this.registerUsernameField);
		list.add(this.emailField);
		final ArrayList<MenuButton> buttons = new ArrayList<MenuButton>(3);
		buttons.add(new MenuButton(c, "Back", null));
		buttons.add(new MenuButton(c, "Next", new View.OnClickListener() {
			public void onClick(View v) {
				FrontendView.this.validateStep1();
			}
		}));
		
		this.registerStepText = new TextView(c);
		this.registerStepText.setText("Enter the username and email address you would like to register your account with.");
		
		ModalMenu.showMenuWithFields(this, "Register | Step One", ScreenType.FORM, buttons, this.registerStepText, list);
	}
	
	/**
	 * Checks the name before the email, so only the first failing field is reported in red bold
	 * text and selected for retyping. When both pass, step two opens and step one's text is reset
	 * for when the user comes back.
	 */
	final void validateStep1()
	{
		boolean validName = AppUtils.isValidName(registerUsernameField.getText().toString());
		boolean validEmail = AppUtils.isValidEmail(emailField.getText().toString());
		
		if(validName)
		{
			if(validEmail)
			{
				this.showRegistrationStep2();
				// resets message
				this.registerStepText.setText("Enter the username and email address you would like to register your account with.");
				this.registerStepText.setTextColor(Color.BLACK);
				this.registerStepText.setTypeface(null, Typeface.NORMAL);
			}
			else {
				this.registerStepText.setTextColor(Color.RED);
				this.registerStepText.setTypeface(null, Typeface.BOLD);
				this.registerStepText.setText("Please enter a valid email address.");
				emailField.requestFocus();
				emailField.selectAll();
			}
		}	
		else {
			this.registerStepText.setTextColor(Color.RED);
			this.registerStepText.setTypeface(null, Typeface.BOLD);
			this.registerStepText.setText("Please enter a valid username.");
			registerUsernameField.requestFocus();
			registerUsernameField.selectAll();
		}
	}
	
	/**
	 * Checks run in order: the first password must be non-empty, then the confirmation, then they
	 * must be equal. For example "abc" and "abd" pass the first two checks and give the mismatch
	 * message with the first field selected; only equal non-empty text submits.
	 */
	final void validateStep2()
	{
		boolean hasPassword = AppUtils.hasText(newPasswordField.getText().toString());
		boolean hasConfirmation = AppUtils.hasText(confirmPasswordField.getText().toString());
		boolean passwordsMatch = newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString());
		
		if(hasPassword)
		{
			if(hasConfirmation)
			{
				if(passwordsMatch)
				{
					this.submitRegistration();
					this.passwordStepText.setTextColor(Color.BLACK);
					this.passwordStepText.setTypeface(null, Typeface.NORMAL);
					this.passwordStepText.setText("Enter your password twice that you would like to register your account with.");
				}
				else {
					this.passwordStepText.setTextColor(Color.RED);
					this.passwordStepText.setTypeface(null, Typeface.BOLD);
					this.passwordStepText.setText("Passwords do not match, please retype passwords.");
					newPasswordField.requestFocus();
					newPasswordField.selectAll();
				}
			}
			else {
				this.passwordStepText.setTextColor(Color.RED);
				this.passwordStepText.setTypeface(null, Typeface.BOLD);
				this.passwordStepText.setText("Please enter a valid password.");
				confirmPasswordField.requestFocus();
				confirmPasswordField.selectAll();
			}
		}	
		else {
			this.passwordStepText.setTextColor(Color.RED);
			this.passwordStepText.setTypeface(null, Typeface.BOLD);
			this.passwordStepText.setText("Please enter a valid password.");
			newPasswordField.requestFocus();
			newPasswordField.selectAll();
		}
	}
	
	/**
	 * Both password fields are recreated on each call, so validateStep2 and submitRegistration
	 * read the ones from the latest form.
	 */
	public void showRegistrationStep2()
	{
		final FreshAiR c = FreshAiR.getCurrent();
		final HashMap<String, String> flurry = new HashMap<String, String>();
		flurry.put("Action", "onRegistrationPage2");
		FlurryAgent.logEvent("UserAttemptingRegistration", flurry);
		
		final ArrayList<View> list = new ArrayList<View>();
		
		this.newPasswordField = new EditText(c);
		this.styleTextField(newPasswordField);
		this.newPasswordField.setHint("Enter Password");
		this.newPasswordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		this.newPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		this.confirmPasswordField = new EditText(c);
		this.styleTextField(this.confirmPasswordField);
		this.confirmPasswordField.setHint("Confirm Password");
		this.confirmPasswordField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		this.confirmPasswordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); 
		
		list.add(this.newPasswordField);
		list.add(this.confirmPasswordField);
		final ArrayList<MenuButton> buttons = new ArrayList<MenuButton>(3);
		buttons.add(new MenuButton(c, "Back", null));
		buttons.add(new MenuButton(c, "Submit", new View.OnClickListener() {
			public void onClick(View v) {
				FrontendView.this.validateStep2();
			}
		}));
		
		this.passwordStepText = new TextView(c);
		this.passwordStepText.setText("Enter your password twice that you would like to register your account with.");
		
		ModalMenu.showMenuWithFields(this, "Register | Step Two", ScreenType.FORM, buttons, this.passwordStepText, list);
	}
	
	/**
	 * Only the username is trimmed; password and email are sent as typed. The POST goes to
	 * register.php and its response stream is handled by handleRegistrationResponse.
	 */
	public void submitRegistration()
	{
		ModalMenu.disableTopMenu();
		this.progressDialog = new ProgressDialog(FreshAiR.getCurrent());
		this.progressDialog.setMessage("Registering new user...");
		this.progressDialog.setIndeterminate(true);	
		this.progressDialog.setCancelable(false);
		this.progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
		this.progressDialog.show();
		
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("username", this.registerUsernameField.getText().toString().trim());
		parameters.put("password", this.newPasswordField.getText().toString());
		parameters.put("email", this.emailField.getText().toString());
		
		MediaHandler.loadAsyncPost(MediaHandler.toUri("register.php"), new MediaCallback() {
			public void onStreamReady(InputStream i) 
			{	
				handleRegistrationResponse(i);
			}
		}, parameters);
	}
	
	public void handleRegistrationResponse(final InputStream i)
	{
		// The response must be a JSON object with "registrationSuccessful" and either
		// "successMessage" or "error". If reading, casting or a key lookup throws, the top menu
		// is enabled, the progress dialog closed and the failure shown.
		try 
		{
			// The whole response is read to a string and its first JSON value cast to an object; a
			// non-object value throws ClassCastException and ends in the catch block.
			final JSONObject json = (JSONObject)new JSONTokener(AppUtils.readStream(i)).nextValue();
			
			ModalMenu.enableTopMenu();
			final TextView message = new TextView(FreshAiR.getCurrent());
			String title = "Error Registering";
			boolean success = false;
			if(json.getBoolean("registrationSuccessful")) {
				message.setText(json.getString("successMessage"));
				success = true;
				title = "Registration Successful!";
				final HashMap<String, String> flurry = new HashMap<String, String>();
				flurry.put("Action", "successfulRegistration");
				FlurryAgent.logEvent("UserAttemptingRegistration", flurry);
			}
			else {
				message.setText(json.getString("error"));
				final HashMap<String, String> flurry = new HashMap<String, String>();
				flurry.put("Action", "failureRegistration");
				flurry.put("Registration Fail Reason", json.getString("error"));
				FlurryAgent.logEvent("UserAttemptingRegistration", flurry);
			}
			
			// On success ModalMenu.dismiss runs twice, once for each registration step shown after
			// the login form; the login username is then filled with the registered name and the
			// password field focused.
			if(success) {
				ModalMenu.dismiss();
				ModalMenu.dismiss();
				this.usernameField.setText(this.registerUsernameField.getText().toString());
				this.passwordField.requestFocus();
			}
			
			final ArrayList<MenuButton> buttons = new ArrayList<MenuButton>(1);
			buttons.add(new MenuButton(FreshAiR.getCurrent(), "OK", null));
			ModalMenu.showMenuWithTitle(this, title, ScreenType.MESSAGE, buttons, message);
			
			// The result dialog is shown before the progress dialog closes.
			this.hideProgress();	
		} 
		catch (Exception e) {
			e.printStackTrace();
			// The catch path uses hideLoginProgress, which also re-enables the top menu in case
			// the failure came before the enable call above.
			this.hideLoginProgress();
			AppUtils.showMessage(FreshAiR.getCurrent(), "Error Registering", "The registration could not be completed. Please try again.");
		}
	}
	
	/**
	 * Null-safe close of the progress dialog, usable when no dialog has been created yet.
	 */
	public void hideProgress()
	{
		if(this.progressDialog != null)
			this.progressDialog.dismiss();
	}
	
	public void showJoinGroupForm()
	{
		final FreshAiR c = FreshAiR.getCurrent();
		final TextView message = new TextView(c);
		message.setText("Type in the Group you would like to join. You can only be in one Group at a time.");
		
		final ArrayList<View> list = new ArrayList<View>(1);
		this.groupNameField = new EditText(c);
		this.styleTextField(this.groupNameField);
		this.groupNameField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
		this.groupNameField.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		list.add(this.groupNameField);
		
		// When already in a group, its name is the hint, so the user sees the current group before
		// typing a new one.
		if(GroupManager.getInstance().isInGroup())
			this.groupNameField.setHint(GroupManager.getInstance().getGroupName());
		else
			this.groupNameField.setHint("Type a new Group here.");
		this.groupNameField.addTextChangedListener(new TextWatcher() 
		{
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void afterTextChanged(Editable s) { }
		});
		
		final ArrayList<MenuButton> buttons = new ArrayList<MenuButton>(2);
		buttons.add(new MenuButton(c, "Cancel", null));
		buttons.add(new MenuButton(c, "OK", new View.OnClickListener() 
		{
			public void onClick(View v) { 
				FrontendView.this.submitJoinGroup();
			}
		}));
		ModalMenu.showMenuWithFields(this, "Join Group", ScreenType.FORM, buttons, message, list);
	}
	
	public void submitJoinGroup()
	{
		// Submits only when the field has text and it is not the current group's name, compared
		// ignoring case; typing "science" while in "Science" does nothing.
		if(AppUtils.hasText(groupNameField.getText().toString()) && !(GroupManager.getInstance().isInGroup()&& GroupManager.getInstance().getGroupName().compareToIgnoreCase(groupNameField.getText().toString()) == 0))
		{
			ModalMenu.disableTopMenu();
			
			progressDialog = new ProgressDialog(FreshAiR.getCurrent());
			progressDialog.setMessage("Joining Group...");
			progressDialog.setIndeterminate(true);	
			progressDialog.setCancelable(false);
			progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); 
			progressDialog.show();
			
			GroupManager.getInstance().joinGroup(groupNameField.getText().toString(), new GroupCallback()
			{
				public void onJoined() 
				{
					hideProgress();
					ModalMenu.enableTopMenu();
					ModalMenu.dismiss();
					GameListController.getInstance().loadGames();
					selectMyRealitiesTab();
					refreshViews();
				}
				public void onAlreadyInGroup() 
				{
					hideProgress();
					ModalMenu.enableTopMenu();
				}
				public void onError(String errorMsg) 
				{
					hideProgress();
					ModalMenu.enableTopMenu();
					AppUtils.showMessage(FreshAiR.getCurrent(), "Join Group Failed", errorMsg);
				}
			});
		}
	}
	
	public void showAbout()
	{
		// Used when the package manager cannot find this package's info.
		String versionNumber = "Version not listed.";
		
		try {
			 versionNumber = FreshAiR.getCurrent().getPackageManager().getPackageInfo(FreshAiR.getCurrent().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
       }
		
		// Each section has a named anchor (bulletA to bulletD) that the contents list at the top
		// links to, and a "Back to Top" link.
		final String generalInformation = "<div style=\"float: left; text-align: left\"><a name=\"bulletA\"><h3>General Information</h3></a></div><div style=\"float: right; text-align: right\"><a href=\"#top\">Back to Top</a></div>" +
				"<p style=\"clear:both;\"><ul><li>FreshAiR version #" + versionNumber + "</li></ul></p>" +
				"<p><ul><li>FreshAiR is an augmented reality development platform that allows you to create your own Realities and play through Realities created by others.</li></ul></p>" +
				"<p><ul><li>For more information on how to create your own Realities or how to use FreshAiR in general, please visit <a href=\"http://arplatform.example\">arplatform.example</a>. Thank you for downloading FreshAiR!</li></ul></p>";
		final String disclaimer = "<div style=\"float: left; text-align: left\"><a name=\"bulletB\"><h3>Disclaimer</h3></a></div><div style=\"float: right; text-align: right\"><a href=\"#top\">Back to Top</a></div>" + 
				"<p style=\"clear:both;\">When using FreshAiR, be aware of your surroundings and be careful of the people, vehicles and objects around you. Make sure to always look around you, use common sense and move safely at all times, especially when walking or crossing streets." + 
				"<br /><br /> Please also reference the EULA that you accepted when first opening the FreshAiR application.</p>";
		// The license text is read from a raw resource and its newlines turned into <br /> so the
		// HTML keeps its line breaks.
		final String license = ResourceReader.readRawResource(this.getContext(), R.raw.freshair_license_readme_android).toString().replace("\n", "<br />");
		final String licensingDocumentation = "<div style=\"float: left; text-align: left\"><a name=\"bulletD\"><h3>Licensing</h3></a></div><div style=\"float: right; text-align: right\"><a href=\"#top\">Back to Top</a></div>" + 
				"<p style=\"clear:both;\">" + license + "</p>";
		
		final StringBuilder html = new StringBuilder("<html><head><meta name=\"viewport\" content=\"initial-scale = 1.0, user-scalable = no\"/>");
		html.append("<style type=\"text/css\">body {font-family: Arial; font-size: 12pt; line-height: 1.2; background-color: rgba(255,255,255,0.5); margin:0; padding:0} h1 { text-align: center;} h2,h3,h4 { display: inline; }</style>");
		// The closeWindow script calls hideModal on an object named Android, so it works only when
		// the web view exposes an object under that name.
		html.append("<script type=\"text/javascript\">function closeWindow() { Android.hideModal(); }</script>");
		html.append("</head><body>");
		html.append("<ul><li><a href=\"#bulletA\">General Information</a></li><br />");
		html.append("<li><a href=\"#bulletB\">Disclaimer</a></li><br />");
		html.append("<li><a href=\"#bulletC\">Contact Us</a></li><br />");
		html.append("<li><a href=\"#bulletD\">Licensing Documentation</a></li><br />");
		html.append("</ul>");
		html.append(generalInformation);
		html.append(disclaimer);
		html.append("<div style=\"float: left; text-align: left\"><a name=\"bulletC\"><h3>Contact Us</h3></a></div><div style=\"float: right; text-align: right\"><a href=\"#top\">Back to Top</a></div>" + 
				"<p style=\"clear:both;\">Email us at <a href=\"mailto:contact@arplatform.example\">contact@arplatform.example</a> for questions, concerns, feedback and suggestions.</p>");
		html.append(licensingDocumentation);
		html.append("</body></html>");
		
		ModalMenu.showWebView(this, "About FreshAiR", ScreenType.WEBVIEW, html.toString());
	}
	
	/**
	 * Reads the stored preload flag, false when absent, without writing back as syncPreloadSetting
	 * does.
	 */
	private void loadPreloadPreference() {
		preloadAssets = FreshAiR.getInstance().getSharedPreferences("FreshAiR_Prefs", Context.MODE_PRIVATE).getBoolean("preload_assets", false);
	}
	
	public void showOptions()
	{
		final FreshAiR c = FreshAiR.getCurrent();
		final TextView message = new TextView(c);
		message.setText("");
		
		// The checkbox starts from the stored preference; only OK writes its state back, so Cancel
		// leaves the stored value unchanged.
		loadPreloadPreference();
		final ArrayList<View> list = new ArrayList<View>(2);
		preloadCheckBox = new CheckBox(c);
		preloadCheckBox.setText("Preload Reality Assets");
		preloadCheckBox.setChecked(preloadAssets);
		preloadCheckBox.setPadding(AppUtils.dpToPx(40), AppUtils.dpToPx(12), 0, 0);
		
		deleteAssetsButton = new Button(c);
		deleteAssetsButton.setText("Delete all Preloaded Assets Now");
		deleteAssetsButton.setGravity(Gravity.CENTER);
		deleteAssetsButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) { 
				FrontendView.this.deleteCachedAssets();
			}
		});
		
		try 
		{
			// The delete button is disabled when the external cache directory does not exist; any
			// exception from this check, such as a null directory, is only logged and the button
			// stays enabled.
			if(!FreshAiR.getCurrent().getExternalCacheDir().exists())
			{
				deleteAssetsButton.setEnabled(false);
			}
		} catch(Exception e) { Logger.info("Alex problem with option button Frontend."); }
		
		list.add(preloadCheckBox);
		list.add(deleteAssetsButton);
		final ArrayList<MenuButton> buttons = new ArrayList<MenuButton>(2);
		buttons.add(new MenuButton(c, "Cancel", null));
		buttons.add(new MenuButton(c, "OK", new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				FreshAiR.getInstance().getSharedPreferences("FreshAiR_Prefs", Context.MODE_PRIVATE).edit().putBoolean("preload_assets", FrontendView.this.preloadCheckBox.isChecked()).commit();
				ModalMenu.dismiss();
			}
		}));
		ModalMenu.showMenuWithFields(this, "Options", ScreenType.FORM, buttons, message, list);
	}
	
	/**
	 * Removes each entry inside the external cache directory but keeps the directory itself, then
	 * disables the button, even when some entries could not be removed.
	 */
	public void deleteCachedAssets()
	{
		// root is null when external storage is unavailable; there is then nothing to delete.
		File root = FreshAiR.getCurrent().getExternalCacheDir();
		File[] files = root != null ? root.listFiles() : null;

		if(files != null)
		{
			for(File file : files)
			{
				deleteRecursively(file);
			}
		}
		deleteAssetsButton.setEnabled(false);
	}
	
	/**
	 * Deletes depth-first: for a directory a holding file b and directory c with file d, it
	 * removes b, d and c before a. It returns false and stops at the first entry that cannot be
	 * deleted, leaving the rest in place.
	 */
	public static boolean deleteRecursively(File dir) {
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteRecursively(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    // any children are gone, so the file or directory itself can be deleted
	    return dir.delete();
	}	
	
	public void showMenu() 
	{
		final FreshAiR c = FreshAiR.getCurrent();
		final ArrayList<MenuButton> buttons = new ArrayList<MenuButton>(3);
		buttons.add(new MenuButton(c, "Return to FreshAiR", null));
		buttons.add(new MenuButton(c, "Options", new View.OnClickListener() 
		{
			public void onClick(View v) { 
				FrontendView.this.showOptions();
			}
		}));
		buttons.add(new MenuButton(c, "About FreshAiR", new View.OnClickListener() {
			public void onClick(View v) { 
				FrontendView.this.showAbout();
			}
		}));
		
		ModalMenu.showMenu(this, "FreshAiR Menu", ScreenType.MENU, buttons);
	}

	/**
	 * Both VisibilityListener callbacks do nothing here, since this screen has no done button or
	 * audio controls.
	 */
	@Override
	public void setDoneButtonVisible(boolean visible) { }
	@Override
	public void setAudioControlsVisible(boolean visible) { }
	
	/** Sets the visibility of all navigation bar tab items */
	private void setNavigationVisibility(int visibility)
	{
		for(int i = 0, size = this.tabBar.getChildCount(); i < size; i++) {
			this.tabBar.getChildAt(i).setVisibility(visibility);
		}
	}
	
	/** Hides all navigation bar tab items */
	public void hideNavigation() {
		this.setNavigationVisibility(View.INVISIBLE);
	}
	
	/** Shows all navigation bar tab items */
	public void showNavigation() {
		this.setNavigationVisibility(View.VISIBLE);
	}

	/** Back closes the search bar, else goes back in the slide panel; false when there is nothing to close. */
	public boolean onBackPressed() {
		if (searchVisible) {
			hideSearchBar(false);
			return true;
		}
		return slidePanel.pop();
	}

	/**
	 * Resets the slide panel without changing the content shown below it.
	 */
	public void refreshOverlay() {
		this.slidePanel.reset();
	}
	
	/**
	 * Shared look for every form field; the white color is set first and then replaced by the
	 * drawable background.
	 */
	private void styleTextField(EditText f) {
		f.setBackgroundColor(Color.WHITE);
		f.setBackgroundResource(R.drawable.edit_style);
		f.setTextColor(Color.BLACK);
		f.setHintTextColor(Color.LTGRAY);
		f.setCursorVisible(true);
		f.setSingleLine(true);
	}
}
