/*
 * A single tab view that draws either a centered label or a bitmap, chosen by whether the
 * constructor gets a bitmap. The constructor measures a content width and adds padding to get
 * bounds, a row-high rectangle that the tab bar uses to size and place each tab. select and
 * deselect swap a cached tiled background on and off. release recycles the bitmaps, so the tab
 * must not draw after it.
 */
package com.pellefen.vstemystery.controllers.tabs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.pellefen.vstemystery.R;
import com.pellefen.vstemystery.UiLayout;
import com.pellefen.vstemystery.support.AppUtils;

public class Tab extends View
{
	public String label;
	public boolean selected;

	public int tabId;
	TabType type;

	RectF bounds;
	RectF imageBounds;
	float contentWidth;

	private BitmapDrawable selectedBackground;
	private Bitmap image;

	private int textSize;
	private float baselineOffset;
	private Paint mainPaint;
	private Paint shadowPaint;

	private static final int minWidth = AppUtils.dpToPx(40);

	public Tab(Context context, String label, Bitmap bitmap)
	{
		super(context);

		// Placeholder kept when the given label has no text; contentWidth then stays 0, so the tab
		// width is padding alone, minWidth.
		this.label = "<none set>";
		this.textSize = AppUtils.dpToPx(20);
		this.contentWidth = 0f;
		this.baselineOffset = 0f;
		this.image = null;

		this.selected = false;
		this.mainPaint = new Paint();
		this.shadowPaint = new Paint();

		applyTextStyle(mainPaint);
		applyTextStyle(shadowPaint);

		mainPaint.setShadowLayer(UiLayout.strokeWidth, 0f, AppUtils.dpToPx(1), UiLayout.darkGrayColor);
		shadowPaint.setColor(UiLayout.highlightColor);
		shadowPaint.setShadowLayer(AppUtils.dpToPx(1), 0f, 0f, Color.BLACK);

		// Compute minimum bounds
		this.contentWidth = 0;
		
		if(bitmap != null)
		{
			this.type = TabType.IMAGE;
			this.image = bitmap;
			
			// Image width and height come from the magnify_selected drawable, not the supplied
			// bitmap, which onDraw scales into imageBounds.
			BitmapDrawable magnify = (BitmapDrawable)getResources().getDrawable(R.drawable.magnify_selected);
			
			this.contentWidth = magnify.getBitmap().getWidth();
			// computePadding reads type and contentWidth, so both must be set first. Example: a
			// 100 px drawable gives padding 20, imageWidth 120, inset 10, imageBounds 10 to 110.
			float imageWidth = this.contentWidth + computePadding();
			float imageHeight = magnify.getBitmap().getHeight();
			
			float centerInset = (imageWidth - this.contentWidth) / 2f;
			this.imageBounds = new RectF(centerInset, 0f, this.contentWidth + centerInset, imageHeight); 
		}
		else
		{
			this.type = TabType.TEXT;
			
			if(AppUtils.hasText(label))
			{
				this.label = label;
				this.contentWidth = mainPaint.measureText(this.label);
			}
		}
		
		// Add padding
		this.bounds = new RectF(0f, 0f, this.contentWidth + computePadding(), UiLayout.rowHeight);

		// Compute baseline offset
		this.baselineOffset = (mainPaint.descent() + mainPaint.ascent()) / 2f;

		// Cache selected-tab background
		selectedBackground = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),R.drawable.tab_selected_background));
		// The null second argument leaves the vertical tile mode unset.
		selectedBackground.setTileModeXY(Shader.TileMode.REPEAT, null);
	}
	
	public void release()
	{
		selectedBackground.getBitmap().recycle();
		
		if(image != null)
			image.recycle();
	}

	/**
	 * Recomputes and re-pads text bounds after changing label.
	 */
	public void remeasure()
	{
		// Non-text tabs, or labels without text, keep their previous bounds.
		if(type == TabType.TEXT && AppUtils.hasText(label))
		{
			contentWidth = mainPaint.measureText(label);
			bounds = new RectF(0f, 0f, this.contentWidth + computePadding(), UiLayout.rowHeight);
		}
	}

	private float computePadding()
	{
		int imagePadding = 0;
		if(type == TabType.IMAGE)
		{
			// Image tabs pad by 20% of content width. Text tabs also use 20%, but at least
			// minWidth (40 dp in pixels): a 300 px label pads by 60 if that exceeds minWidth, and
			// a 100 px label pads by minWidth.
			imagePadding = (int)(contentWidth * 0.2f);
		}
		else
		{
			// Accommodate small tabs.
			int padding = (int)(contentWidth * 0.2f);
			imagePadding = padding < minWidth? minWidth:padding;
		}
		return imagePadding;
	}

	private void applyTextStyle(Paint paint)
	{
		paint.setTypeface(Typeface.create("Sans", Typeface.BOLD));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		paint.setTextSize(textSize);
	}

	public void select()
	{
		this.selected = true;

		this.setBackgroundDrawable(selectedBackground);
		this.shadowPaint.setColor(UiLayout.highlightColor);
	}

	public void deselect()
	{
		this.selected = false;

		this.setBackgroundDrawable(null);
		// Both select and deselect set the same shadow color, so only the background differs.
		this.shadowPaint.setColor(UiLayout.highlightColor);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if(type == TabType.TEXT)
		{
			// baselineOffset is (descent + ascent) / 2, which is negative since ascent is
			// negative. Subtracting it lowers the baseline so the glyphs sit vertically centered.
			// The shadow paint draws second, over the main pass.
			canvas.drawText(label, bounds.centerX(), bounds.centerY() - baselineOffset, mainPaint);
			canvas.drawText(label, bounds.centerX(), bounds.centerY() - baselineOffset, shadowPaint);
		}
		else
		{
			// A null source rectangle draws the whole bitmap, stretched into imageBounds.
			canvas.drawBitmap(image, null, imageBounds, null);
		}
	}
}
