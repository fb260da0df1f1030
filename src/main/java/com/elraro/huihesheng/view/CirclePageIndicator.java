/*
 * Draws a row of dots, one for each page of the bound ViewPager, centred in the view. The dot at
 * the recorded current page uses the fill paint and the others use the page paint; each dot also
 * gets a stroke ring when the stroke width is positive. The colour and width setters only change a
 * Paint and request a redraw. The current page changes only through setCurrentItem, and onDraw
 * reads that value together with the adapter's page count.
 */
package com.elraro.huihesheng.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点indicator：每页一个圆点，当前页用fill颜色
 */
public class CirclePageIndicator extends View {
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private int mCurrentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4 dp in pixels, so at density 2.0 the radius is 8 px.
		mRadius = 4 * getResources().getDisplayMetrics().density;
		// Only the stroke paint draws outlines; the page and fill paints keep the default filled
		// style.
		mPaintStroke.setStyle(Paint.Style.STROKE);
	}

	public void setFillColor(int fillColor) {
		mPaintFill.setColor(fillColor);
		invalidate();
	}

	public void setStrokeColor(int strokeColor) {
		mPaintStroke.setColor(strokeColor);
		invalidate();
	}

	public void setPageColor(int pageColor) {
		mPaintPage.setColor(pageColor);
		invalidate();
	}

	public void setStrokeWidth(float strokeWidth) {
		mPaintStroke.setStrokeWidth(strokeWidth);
		invalidate();
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		invalidate();
	}

	/**
	 * Moves the bound pager to item and redraws the dots.
	 */
	public void setCurrentItem(int item) {
		// setViewPager must be called first, because the pager is used here without a null check.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		float spacing = mRadius * 3;
		// Dot centres are three radii apart and the row is centred: with 3 pages, radius 8 and
		// width 300, spacing is 24, so the first centre is (300 - 48) / 2 = 126 and the next two
		// are 150 and 174.
		float x = (getWidth() - spacing * (count - 1)) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++, x += spacing) {
			canvas.drawCircle(x, y, mRadius, i == mCurrentPage ? mPaintFill : mPaintPage);
			// A stroke width of 0 draws no ring.
			if (mPaintStroke.getStrokeWidth() > 0) {
				canvas.drawCircle(x, y, mRadius, mPaintStroke);
			}
		}
	}
}
