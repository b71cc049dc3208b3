/*
 * Full-screen splash view with the splash background, a safety notice in a translucent band along
 * the bottom, and a small grey spinner in the top-right corner. onLayout places both children
 * against the screen size held in UiLayout, not against this view's own bounds. The first draw
 * records startTime, and duration is fixed at 5000 ms.
 */
package com.pellefen.vstemystery.controllers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pellefen.vstemystery.R;
import com.pellefen.vstemystery.UiLayout;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.LabelView;

public class SplashView extends ViewGroup {
    public final long duration = 5000;
    boolean started = false;
    public long startTime;
    LabelView message;
    ProgressBar spinner;

    /**
     * Both spinner sides are 25 dp, converted to pixels once when the class loads.
     */
    private static final int progressWidth = AppUtils.dpToPx(25);
    private static final int progressHeight = AppUtils.dpToPx(25);

    public SplashView(Context context) {
        super(context);

        this.setBackgroundResource(R.drawable.splash_screen);

        message = new LabelView(context);
        message.setTextColor(Color.WHITE);
        message.setShadowLayer(1, 1, 1, Color.BLACK);
        message.setTextSize(20);
        message.setText("When using FreshAiR, be aware of your surroundings and be careful of the people, vehicles and objects around you. Make sure to always look around you, use common sense and move safely at all times, especially when walking or crossing streets.");
        message.setGravity(Gravity.CENTER_HORIZONTAL);
        // Alpha 85 out of 255 gives a dark, see-through band behind the white text.
        message.setBackgroundColor(Color.argb(85, 0, 0, 0));
        message.refitText();
        this.addView(message);

        spinner = new ProgressBar(this.getContext());
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        parms.addRule(RelativeLayout.CENTER_IN_PARENT);
        spinner.setLayoutParams(parms);

        spinner.setMinimumWidth(progressWidth);
        spinner.setMinimumHeight(progressHeight);
        // MULTIPLY with light grey darkens the spinner's indeterminate drawable toward grey.
        spinner.getIndeterminateDrawable().setColorFilter(Color.argb(255, 192, 192, 192), PorterDuff.Mode.MULTIPLY);

        this.addView(spinner);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only the first draw sets startTime; later redraws leave it unchanged.
        if (!started) {
            started = true;
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The notice fills the screen width less 5 dp on each side, from 60 dp up to 5 dp above
        // the bottom edge of the screen.
        message.layout(AppUtils.dpToPx(5), UiLayout.screenHeight - AppUtils.dpToPx(60), UiLayout.screenWidth - AppUtils.dpToPx(5), UiLayout.screenHeight - AppUtils.dpToPx(5));
        // The spinner sits 5 dp in from the top and right edges of the screen.
        spinner.layout(
                UiLayout.screenWidth - progressWidth - AppUtils.dpToPx(5), AppUtils.dpToPx(5),
                UiLayout.screenWidth - AppUtils.dpToPx(5), progressHeight + AppUtils.dpToPx(5));
    }
}
