/*
 * Derives screen-relative sizes, positions, thresholds and theme colors once, when the class is
 * first loaded, from the display metrics and dp conversion in AppUtils. Most values are final, so
 * AppUtils.displayMetrics must already hold the real screen size before any code touches this
 * class, and a later rotation or resize is not reflected. A few fields stay mutable as shared
 * settings and counters, such as the enabled and metric flags, animation speed and frame counter.
 */
package com.pellefen.vstemystery;

import android.graphics.Color;

import com.pellefen.vstemystery.model.RecentGameInfo;
import com.pellefen.vstemystery.support.AppUtils;

/**
 * Centralized UI layout configuration and shared constants
 */
public class UiLayout {
	/**
	 * Private constructor: only the static fields are used.
	 */
	private UiLayout() {}
	
    /**
     * Taken from the runtime package of this class, so it follows any package rename.
     */
    public static final String packageName = UiLayout.class.getPackage().getName();


	public static boolean enabled = true;
	public static boolean useMetric = true;

	
	// Screen dimensions
	public static final int screenWidth = AppUtils.displayMetrics.widthPixels;
	/**
	 * Same value as midWidth; for a 1080-pixel-wide screen both are 540, and odd widths round
	 * down.
	 */
	public static final int halfScreenWidth = screenWidth / 2;
	public static final int screenHeight = AppUtils.displayMetrics.heightPixels;
	public static final int midWidth = screenWidth / 2;
	public static final int halfScreenHeight = screenHeight / 2;
	
	// UI element sizes
	public static final int buttonWidth = AppUtils.dpToPx(64);
	public static final int buttonHeight = AppUtils.dpToPx(64);
	public static float baseSpacing = 10;
	public static float baseLarge = 49.5f;
	public static float baseMedium = 24.75f;
	public static float baseSmall = 16.2f;

	/**
	 * Fractions of the height are cast to int, which truncates: a 1920-pixel height gives 316 here
	 * and 1536 for contentHeight.
	 */
	public static final int topPanelHeight = (int) (AppUtils.displayMetrics.heightPixels * 0.165);
	public static final int contentHeight = (int) (AppUtils.displayMetrics.heightPixels * 0.8);
	
	public static int textSize = 25;
	/**
	 * Computed from baseMedium once at class load, giving 29.75; changing baseMedium afterwards
	 * does not change it.
	 */
	public static final float labelSize = baseMedium+5;
	// Layout-specific dimensions
	public static final int wideWidth = (int) (screenWidth * 1.5);
	public static final int margin = AppUtils.dpToPx(10);
	public static final int rowHeight = AppUtils.dpToPx(46);
	public static final int panelWidth = AppUtils.dpToPx(450);
	
	/**
	 * Shared placeholder entry with id -500 and empty strings; every reference to it gets this
	 * same instance.
	 */
	public static final RecentGameInfo placeholderGame = new RecentGameInfo(-500,"","","","","","","","",false,false,0.0f);
	public static double animationSpeed = 0.5;
    public static double frameRate = 30;
    public static int frameCounter = 0;

	public static final int tileWidth = AppUtils.dpToPx(64);
	public static final int tileHeight = AppUtils.dpToPx(64);
	public static final int tilePadding = AppUtils.dpToPx(10);
	/**
	 * These three thresholds reach past the screen edge: on a 1920-pixel height they are 1536,
	 * 2073.6 and 2208.
	 */
	public static final double lowerThreshold = screenHeight*0.8;
	public static final double middleThreshold = screenHeight*1.08;
	public static final double upperThreshold = screenHeight*1.15;
	public static final int smallGap = (int) (screenWidth*0.04);
	public static final double bannerHeight = AppUtils.dpToPx(15);
	public static final float sliderHeight = (float) (screenHeight * 0.15);
	// Setup positions: horizontal
	public static final int leftColumnX = (int) (screenWidth*0.4);
	public static final int bottomEdge = (int) (screenHeight*0.92);
	public static final int fullHeight = screenHeight;
	public static final int rightColumnX = (int) (screenWidth*0.6);
	public static final int screenBottom = screenHeight;
	/**
	 * Truncated copy of middleThreshold, so 2073.6 becomes 2073.
	 */
	public static final int middleBoundary = (int) middleThreshold;
	public static final int leftGap = (int) (screenWidth*0.2);
	public static final int lowerBarY = (int) (screenHeight*0.85);
	public static final int screenEnd = screenHeight;
	public static final int innerRightX = (int) (screenWidth*0.8);
	public static final int screenLimit = screenHeight;
	// Setup positions: vertical
	public static final int upperBoundary = (int) upperThreshold;
	public static final int edgeGap = (int) (screenWidth*0.1);
	public static final int lowerBarBottom = (int) (screenHeight*0.85);
	public static final int bottomLimit = screenHeight;
	public static final int rightGap = (int) (screenWidth*0.9);
	public static final int viewBottom = screenHeight;
	public static final int lowerLimit = (int) upperThreshold;
	// Tile control boundaries
	public static final int leftEdge = (int) (screenWidth*0.1);
	// Controls area boundaries
	public static final int contentBottom = (int) (screenHeight-bannerHeight);
	/**
	 * Sits one tile height above contentBottom, which is the screen height minus the banner
	 * height.
	 */
	public static final int controlTop = contentBottom - tileHeight;
	public static final int viewHeight = screenHeight;
	public static final int rightSideX = (int) (screenWidth*0.9);
	public static final int upperLimit = (int) upperThreshold;
	/**
	 * Height from controlTop down to lowerBarBottom, which is 85% of the screen height.
	 */
	public static final int controlHeight = lowerBarBottom - controlTop;
		
	// Position text helpers
	public static final int tileLeftX = tileWidth;
	/**
	 * Like tileLeftX, this is just the tile size reused as an offset.
	 */
	public static final int tileTopY = tileHeight;
	
	// Theme colors
	public static final int highlightColor = Color.argb(255, 191, 230, 255); // Light sky blue
	public static final int mediumGrayColor = Color.argb(255, 102, 102, 102); // #666666
	public static final int darkGrayColor = Color.argb(255, 60, 60, 60);      // #3C3C3C
	
	// Common drawing dimensions
	public static final int strokeWidth = AppUtils.dpToPx(2);
}
