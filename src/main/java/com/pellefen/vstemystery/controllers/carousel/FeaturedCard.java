/*
 * A featured grid tile that draws a shadowed white rounded rectangle and shows an image with a
 * title banner across its bottom. The card fixes its own size from its CardSize and the static
 * widths and height in FeaturedGrid, ignoring what its parent asks for. dispatchDraw paints the
 * background before the children, so the image and label sit on top of it. Tapping the card hands
 * its item to the shared FrontendView.
 */
package com.pellefen.vstemystery.controllers.carousel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pellefen.vstemystery.controllers.detail.FrontendView;
import com.pellefen.vstemystery.model.Reality;
import com.pellefen.vstemystery.support.AppUtils;
import com.pellefen.vstemystery.support.AsyncImageView;
import com.pellefen.vstemystery.support.LabelView;

import java.net.URI;

class FeaturedCard extends ViewGroup {
	CardSize size;
	/**
	 * Extra gap on each side between the padded card edge and the image and label.
	 */
	final private int innerPadding = AppUtils.dpToPx(5);
	final private int labelHeight = AppUtils.dpToPx(30);

	final FeaturedGrid grid;

	private Paint backgroundPaint;
	private RectF bounds;

	AsyncImageView image;
	LabelView label;

	private int backgroundColor;

	private int textColor;

	Reality item;

	public FeaturedCard(FeaturedGrid grid, Context context, Reality item, final URI uri, CardSize size, int backgroundColor, int textColor) {
		super(context);
		this.grid = grid;

		// The inset keeps the rounded rectangle off the view edges; dispatchDraw, onMeasure and
		// onLayout all measure inward from these paddings.
		this.setPadding(FeaturedGrid.cardInset, FeaturedGrid.cardInset, FeaturedGrid.cardInset, FeaturedGrid.cardInset);

		this.item = item;
		this.size = size;
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;

		// for the card
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.WHITE);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setDither(true);
		// A 5dp blur with zero offset gives an even black glow on every side.
		backgroundPaint.setShadowLayer(AppUtils.dpToPx(5), AppUtils.dpToPx(0), AppUtils.dpToPx(0), Color.BLACK);
		bounds = new RectF(0, 0, 0, 0);

		// for the card image
		image = new AsyncImageView(context, true);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageUri(uri);

		// add the label for the card
		label = new LabelView(context);
		// A null item or title leaves the label empty, but the card is still built and clickable.
		if (this.item != null && this.item.title != null) {
			label.setText(this.item.title);
		}
		label.setSingleLine(true);
		label.setTextColor(this.textColor);
		label.setTextSize(AppUtils.dpToPx(16));
		label.setTypeface(null, Typeface.BOLD);
		label.setPadding(AppUtils.dpToPx(2), 0, AppUtils.dpToPx(2), 0);
		label.setBackgroundColor(this.backgroundColor);
		label.setShadowLayer(AppUtils.dpToPx(2), AppUtils.dpToPx(2), AppUtils.dpToPx(2), Color.BLACK);
		label.setGravity(Gravity.CENTER_VERTICAL);
		// The view has not been laid out yet, so getWidth() is 0 here; the label's real bounds
		// come from onLayout.
		label.setWidth(this.getWidth() - this.getPaddingRight() - innerPadding - (this.getPaddingLeft() + innerPadding));
		label.setHeight(labelHeight);

		// allow the card to handle click events
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				FrontendView.getInstance().showGameInfo(item, false);
			}
		});

		this.addView(image);
		this.addView(label);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// draw the background for the card
		float left = this.getPaddingLeft();
		float top = this.getPaddingTop();
		float right = this.getWidth() - this.getPaddingRight();
		float bottom = this.getHeight() - this.getPaddingBottom();
		bounds.set(left, top, right, bottom);
		// The corner radius is 7dp, and this is drawn before super.dispatchDraw so the children
		// paint over it.
		canvas.drawRoundRect(bounds, AppUtils.dpToPx(7), AppUtils.dpToPx(7), backgroundPaint);

		super.dispatchDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each of the four sizes sets the width from FeaturedGrid, and the height is always
		// cardHeight.
		switch (size) {
			case SMALL:
				setMeasuredDimension(FeaturedGrid.smallCardWidth, FeaturedGrid.cardHeight);
				break;
			case MEDIUM:
				setMeasuredDimension(FeaturedGrid.mediumCardWidth, FeaturedGrid.cardHeight);
				break;
			case TWO_THIRD:
				setMeasuredDimension(FeaturedGrid.twoThirdCardWidth, FeaturedGrid.cardHeight);
				break;
			case LARGE:
				setMeasuredDimension(FeaturedGrid.fullCardWidth, FeaturedGrid.cardHeight);
				break;
		}

		// With density 1 and a 300px card, innerW = 300 - 5 - 5 - 10 = 280. Only the image is
		// measured here, because the label's size comes from setWidth and setHeight.
		int innerW = this.getMeasuredWidth() - this.getPaddingLeft() - this.getPaddingRight() - innerPadding * 2;
		int innerH = this.getMeasuredHeight() - this.getPaddingTop() - this.getPaddingBottom() - innerPadding * 2;
		image.measure(MeasureSpec.makeMeasureSpec(innerW, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(innerH, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int l0 = this.getPaddingLeft() + innerPadding;
		int t0 = this.getPaddingTop() + innerPadding;
		int r0 = this.getWidth() - this.getPaddingRight() - innerPadding;
		// The bottom edge uses cardHeight, the same value onMeasure set as the measured height.
		int b0 = FeaturedGrid.cardHeight - this.getPaddingBottom() - innerPadding;
		image.layout(l0, t0, r0, b0);
		// The label covers the bottom labelHeight strip of the image.
		label.layout(l0, b0 - labelHeight, r0, b0);
		// Text is fitted only after layout, once the label has its real width and height.
		label.fitText(label.getWidth(), label.getHeight());
	}

}
