/*
 * Draws a row of text headers between a left and a right arrow, and turns them like a wheel around
 * a current index. addHeader appends TextView children. layoutHeaders then counts on from
 * currHeaderIndex with wrap-around and places six consecutive headers into fixed rectangles:
 * centre, right, far right past the screen edge, far above the view, far left, and left. onLayout
 * does nothing, so headers move only when layoutHeaders runs. animateForward and animateBackward
 * start slide animations and shift currHeaderIndex by one when the animation starts. When it ends
 * they lay the headers out again, clear the animating flag and notify the FlingListener, which
 * must be set first.
 */
package com.pellefen.vstemystery.controllers.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.R;
import com.pellefen.vstemystery.UiLayout;
import com.pellefen.vstemystery.support.AppUtils;

import java.util.ArrayList;

public class HeaderCarousel extends ViewGroup {

    //static rects and variable declarations
    private final static int headerWidth = (int)(UiLayout.screenWidth * 0.20f);
    /**
     * These statics read UiLayout.screenWidth and screenHeight once, when the class is
     * initialised, so those values must be set before the class is first used. headerWidth is a
     * fifth of the screen width and headerHeight a tenth of its height, e.g. 216 by 192 px on a
     * 1080 by 1920 screen.
     */
    private final static int headerHeight = (int)(UiLayout.screenHeight * 0.10);
    private final static int edgeInset = AppUtils.dpToPx(3);
    private final static int spacingLarge = AppUtils.dpToPx(12);
    private final static int spacingMedium = AppUtils.dpToPx(12);
    private final static int verticalGap = AppUtils.dpToPx(10);

    //arrows
    private final static float leftArrowLeft = HeaderCarousel.edgeInset;
    /**
     * Both arrows sit 12dp from the top; the left one starts 3dp from the left edge and the right
     * one ends 3dp from the right edge.
     */
    private final static float leftArrowTop = HeaderCarousel.spacingLarge;
    private final static float rightArrowRight = UiLayout.screenWidth - HeaderCarousel.edgeInset;
    private final static float rightArrowTop = HeaderCarousel.spacingLarge;

    //headers
    private final static int centreLeft = ((UiLayout.screenWidth / 2) - (HeaderCarousel.headerWidth / 2));
    /**
     * The centre slot is headerWidth wide and centred horizontally, e.g. x 432 to 648 on a 1080 px
     * screen with 216 px headers.
     */
    private final static int centreTop = HeaderCarousel.spacingMedium;
    private final static int centreRight = (UiLayout.screenWidth / 2) + (HeaderCarousel.headerWidth / 2);
    private final static int centreBottom = HeaderCarousel.headerHeight;

    /**
     * Every slot runs from 12dp down to headerHeight, so each slot is headerHeight minus 12dp
     * tall, while the TextViews request the full headerHeight.
     */
    private final static int leftHeaderTop = HeaderCarousel.spacingMedium;
    private final static int leftHeaderBottom = HeaderCarousel.headerHeight;
    private final static int rightHeaderTop = HeaderCarousel.spacingMedium;
    private final static int rightHeaderBottom = HeaderCarousel.headerHeight;

    private final static int farLeftTop = HeaderCarousel.spacingMedium;
    /**
     * The far-left slot spans -25% to -5% of the screen width, wholly off the left edge (-270 to
     * -54 on 1080 px), so a header placed here stays hidden until the wheel shifts.
     */
    private final static int farLeftLeft = -(int)(UiLayout.screenWidth * 0.25);
    private final static int farLeftRight = -(int)(UiLayout.screenWidth * (double) 0.05f);
    private final static int farLeftBottom = HeaderCarousel.headerHeight;

    /**
     * Mirrors the far-left slot past the right edge, e.g. 1134 to 1350 on a 1080 px screen.
     */
    private final static int farRightLeft = UiLayout.screenWidth + (int)(UiLayout.screenWidth * (double) 0.05f);
    private final static int farRightTop = HeaderCarousel.spacingMedium;
    private final static int farRightRight = UiLayout.screenWidth  + (int)(UiLayout.screenWidth * 0.25);
    private final static int farRightBottom = HeaderCarousel.headerHeight;


    //instance variables
    private final int arrowWidth = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_right).getWidth();
    /**
     * Field initialisers run after the super constructor, so getResources is usable here. Both
     * sizes are taken from the right-arrow image and are used for the left arrow too.
     */
    private final int arrowHeight = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_right).getHeight();
    private TranslateAnimation shiftLeftAnimation;
    private TranslateAnimation shiftRightAnimation;
    /**
     * Must stay within 0 to headers.size() - 1, because layoutHeaders and the animations call
     * headers.get with it directly.
     */
    int currHeaderIndex = 0;
    private int headerTextSize = 15;
    /**
     * True from the start of animateForward or animateBackward until that animation's end
     * callback.
     */
    public boolean animating = false;

    //instance rects
    private final float leftArrowRight = leftArrowLeft + arrowWidth;
    /**
     * The arrow rects match the right-arrow bitmap's pixel size; onDraw scales each bitmap into
     * its rect.
     */
    private final float leftArrowBottom = leftArrowTop + arrowHeight;
    private final float rightArrowLeft = rightArrowRight - arrowWidth;
    private final float rightArrowBottom = rightArrowTop + arrowHeight;
    //arrows
    private final RectF leftArrowRect = new RectF(HeaderCarousel.leftArrowLeft, HeaderCarousel.leftArrowTop, leftArrowRight, leftArrowBottom);
    private final RectF rightArrowRect = new RectF(rightArrowLeft, HeaderCarousel.rightArrowTop, HeaderCarousel.rightArrowRight, rightArrowBottom);
    //headers
    private RectF centreRect = new RectF(HeaderCarousel.centreLeft, HeaderCarousel.centreTop, HeaderCarousel.centreRight, HeaderCarousel.centreBottom);
    /**
     * This slot starts at the left arrow's right edge, so it sits on the left side;
     * rightHeaderRect mirrors it beside the right arrow.
     */
    private final int leftHeaderLeft = (int)leftArrowRect.right;
    private final int leftHeaderRight = leftHeaderLeft + HeaderCarousel.headerWidth;
    private RectF leftHeaderRect = new RectF(leftHeaderLeft, HeaderCarousel.leftHeaderTop, leftHeaderRight, HeaderCarousel.leftHeaderBottom);
    private final int rightHeaderRight = (int)rightArrowRect.left;
    private final int rightHeaderLeft = rightHeaderRight - HeaderCarousel.headerWidth;
    private RectF rightHeaderRect = new RectF(rightHeaderLeft, HeaderCarousel.rightHeaderTop, rightHeaderRight, HeaderCarousel.rightHeaderBottom);
    private RectF farLeftRect = new RectF(HeaderCarousel.farLeftLeft, HeaderCarousel.farLeftTop, HeaderCarousel.farLeftRight, HeaderCarousel.farLeftBottom);
    private RectF farRightRect = new RectF(HeaderCarousel.farRightLeft, HeaderCarousel.farRightTop, HeaderCarousel.farRightRight, HeaderCarousel.farRightBottom);
    /**
     * This slot is centred horizontally but three screen heights above the top, which parks a
     * header out of view instead of placing it in a side slot.
     */
    private RectF offscreenRect = new RectF(HeaderCarousel.centreLeft, UiLayout.screenHeight * -3, HeaderCarousel.centreRight, (UiLayout.screenHeight * -3) + HeaderCarousel.headerHeight);
    /**
     * Runs horizontally from the left arrow to the right edge of the left header slot, and
     * vertically from 0 to 10dp below the arrow's bottom; rightTouchRect mirrors it on the right.
     */
    public RectF leftTouchRect = new RectF(HeaderCarousel.leftArrowLeft, 0, leftHeaderRight, leftArrowBottom + verticalGap);
    public RectF rightTouchRect = new RectF(rightHeaderLeft, 0, HeaderCarousel.rightArrowRight, rightArrowBottom + verticalGap);

    /**
     * List order is the wheel order; layoutHeaders reads neighbours by index with wrap-around.
     */
    private ArrayList<TextView> headers = new ArrayList<>();
    private Bitmap arrowLeftBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_left);
    private Bitmap arrowRightBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_right);

    FlingListener flingListener;

    public HeaderCarousel(Context context){
        //init super
        super(context);
        // ViewGroup skips onDraw by default; without this call the arrows would never be drawn.
        this.setWillNotDraw(false);
    }//end constructor
    /**
     * Drawing a recycled bitmap throws in Android, so call this only once the carousel will not
     * draw again.
     */
    public void recycleBitmaps(){
        this.arrowLeftBitmap.recycle();
        this.arrowRightBitmap.recycle();
    }

    public String getCurrentHeaderTitle(){
        // Throws IndexOutOfBoundsException when headers is empty or currHeaderIndex is out of
        // range.
        return headers.get(this.currHeaderIndex).getText().toString();
    }

    public void refresh(){
        this.rebuildHeaders();
        this.layoutHeaders();
    }

    //method to add a copy of each existing header
    private void rebuildHeaders(){
        // max is read before the loop, so the loop walks only the original headers while appending
        // a copy of each. Three headers become six, with the copy of i at i + 3. The original
        // views remain children.
        int max = headers.size();
        for(int i = 0; i < max; i++){
            // Views are created with FreshAiR.getCurrent() as context rather than this view's own
            // context.
            TextView header = new TextView(FreshAiR.getCurrent());
            header.setText(headers.get(i).getText());
            header.setTextSize(headerTextSize);

            header.setTextColor(Color.WHITE);
            header.setGravity(Gravity.CENTER);
            header.setWidth(HeaderCarousel.headerWidth);
            header.setHeight(HeaderCarousel.headerHeight);
            headers.add(header);
            this.addView(header);
        }
    }//end rebuildHeaders method

    //method to add a specific header
    public void addHeader(String title){
        // Appended at the end of the list, so the new header comes last in wheel order. It is not
        // positioned until layoutHeaders or refresh runs.
        TextView header = new TextView(FreshAiR.getCurrent());
        header.setText(title);
        header.setTextSize(headerTextSize);
        header.setTextColor(Color.WHITE);
        header.setGravity(Gravity.CENTER);
        header.setWidth(HeaderCarousel.headerWidth);
        header.setHeight(HeaderCarousel.headerHeight);
        headers.add(header);
        this.addView(header);
    }

    //children are positioned by layoutHeaders
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }//end onLayout method

    /**
     * For current index c this places headers c to c+5, wrapped by size. With six headers and c =
     * 4: centre 4, right 5, far right 0, offscreen 1, far left 2, left 3. With fewer than six
     * headers, one view is laid out more than once and keeps its last position. With none,
     * headers.get throws.
     */
    final void layoutHeaders(){
        //some local vars
        int currIndex = currHeaderIndex;
        //get the headers around the current one
        TextView centre = headers.get(currIndex);
        TextView nextRight = headers.get(this.nextIndex(currIndex));
        currIndex++;
        TextView nextNextRight = headers.get(this.nextIndex(currIndex));
        currIndex++;
        TextView offscreenRight = headers.get(this.nextIndex(currIndex));
        currIndex++;
        TextView offscreenLeft = headers.get(this.nextIndex(currIndex));
        // currIndex + 1 is passed without incrementing, giving the slot after offscreenLeft.
        TextView nextLeft = headers.get(this.nextIndex(currIndex + 1));
        //arrange centre header
        layoutViewIn(centre, centreRect);

        layoutViewIn(nextRight, rightHeaderRect);
        layoutViewIn(nextNextRight, farRightRect);


        layoutViewIn(offscreenRight, offscreenRect);
        layoutViewIn(offscreenLeft, farLeftRect);

        layoutViewIn(nextLeft, leftHeaderRect);

    }//end layoutHeaders method

    private void layoutViewIn(View view,RectF rect){
        // Float edges are truncated to int pixel bounds.
        view.layout((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom);
    }//end layoutViewIn method

    /**
     * Callers pass values up to c+4, and the modulo wraps them, e.g. with six headers 5 gives 0
     * and 7 gives 2. An empty list causes division by zero.
     */
    private int nextIndex(int n){
        return (n + 1) % headers.size();
    }//end nextIndex method

    /**
     * Wraps only at -1, so n must be between 0 and size; 0 gives size - 1.
     */
    final int previousIndex(int n){
        int ret = n - 1;
        if(ret < 0) ret = headers.size() - 1;
        return ret;
    }//end previousIndex method

    //draw the header arrows
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A null source rect draws the whole bitmap scaled into the destination rect.
        canvas.drawBitmap(this.arrowLeftBitmap, null, leftArrowRect, null);
        canvas.drawBitmap(this.arrowRightBitmap, null, rightArrowRect, null);
    }//end onDraw method

    /**
     * Only shiftLeftAnimation carries the listener. When it starts, the index steps back one (0
     * becomes 5 with six headers) and the headers are laid out again, so the old left header takes
     * the centre and the old centre moves right.
     */
    public void animateForward(){
        animating = true;
        int currIndex = currHeaderIndex;
        final TextView centre = headers.get(currIndex);
        final TextView right = headers.get(this.nextIndex(currIndex));
        currIndex++;
        final TextView rightRight = headers.get(this.nextIndex(currIndex));
        currIndex++;
        final TextView offscreenRight = headers.get(this.nextIndex(currIndex));
        currIndex++;
        final TextView offscreenLeft = headers.get(this.nextIndex(currIndex));
        final TextView left = headers.get(this.nextIndex(currIndex + 1));
        shiftLeftAnimation = SlideAnimations.slideInFromBottom();
        shiftRightAnimation = SlideAnimations.slideInFromBottom();
        // setFillAfter keeps each view's end transform after the animation finishes;
        // setFillEnabled makes the fill settings take effect.
        shiftLeftAnimation.setFillEnabled(true);
        shiftRightAnimation.setFillEnabled(true);
        shiftLeftAnimation.setFillAfter(true);
        shiftRightAnimation.setFillAfter(true);

        shiftLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                currHeaderIndex = previousIndex(currHeaderIndex);
                layoutHeaders();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutHeaders();
                animating = false;
                // flingListener is dereferenced without a check, so setOnFlingListener must be
                // called before any animation ends.
                flingListener.onFlingComplete();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Each animation instance runs on three views: the centre, offscreen-left and left headers
        // get shiftRightAnimation, the other three get shiftLeftAnimation.
        centre.startAnimation(shiftRightAnimation);
        right.startAnimation(shiftLeftAnimation);
        rightRight.startAnimation(shiftLeftAnimation);

        offscreenRight.startAnimation(shiftLeftAnimation);
        offscreenLeft.startAnimation(shiftRightAnimation);

        left.startAnimation(shiftRightAnimation);
    }


    /**
     * Mirror of animateForward: at animation start the index steps forward (5 becomes 0 with six
     * headers), so the old right header takes the centre. Here shiftRightAnimation runs on the
     * centre and both right-hand headers.
     */
    public void animateBackward(){
        animating = true;
        int currIndex = currHeaderIndex;
        final TextView centre = headers.get(currIndex);
        final TextView right = headers.get(this.nextIndex(currIndex));
        currIndex++;
        final TextView rightRight = headers.get(this.nextIndex(currIndex));
        currIndex++;
        final TextView offscreenRight = headers.get(this.nextIndex(currIndex));
        currIndex++;
        final TextView offscreenLeft = headers.get(this.nextIndex(currIndex));
        final TextView left = headers.get(this.nextIndex(currIndex + 1));
        shiftLeftAnimation = SlideAnimations.slideInFromBottom();
        shiftRightAnimation = SlideAnimations.slideInFromBottom();
        shiftLeftAnimation.setFillEnabled(true);
        shiftRightAnimation.setFillEnabled(true);
        shiftLeftAnimation.setFillAfter(true);
        shiftRightAnimation.setFillAfter(true);

        shiftLeftAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                currHeaderIndex = nextIndex(currHeaderIndex);
                layoutHeaders();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutHeaders();
                animating = false;
                flingListener.onFlingComplete();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        centre.startAnimation(shiftRightAnimation);
        right.startAnimation(shiftRightAnimation);
        rightRight.startAnimation(shiftRightAnimation);

        offscreenRight.startAnimation(shiftLeftAnimation);
        offscreenLeft.startAnimation(shiftLeftAnimation);

        left.startAnimation(shiftLeftAnimation);
    }

    public int getCurrHeaderIndex() {
        return currHeaderIndex;
    }

    /**
     * No range check; the new index takes effect at the next layoutHeaders call, which requires it
     * to be a valid list position.
     */
    public void setCurrHeaderIndex(int currHeaderIndex) {
        this.currHeaderIndex = currHeaderIndex;
    }

    /**
     * Required before the first animation ends, since both end callbacks call it.
     */
    public void setOnFlingListener(FlingListener flingListener){
        this.flingListener = flingListener;
    }
}
