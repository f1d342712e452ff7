package com.lordetro.captune.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.lordetro.captune.R;
import com.lordetro.captune.utilities.AppThemeUtils;

/**
 * This class defines the custom view to display the dots progress bar.
 */
public class DotsProgressBar extends View {

	private Paint mPaintUpcomingStep = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mPaintCurrentStep = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mIndex = 0;
	private boolean mIsFilling = false;
	private int mDotCount;
	private float mDotsWidth;
	private float mRadius;
	private float mMargin;

	public DotsProgressBar(Context context) {
		super(context);
		init(context);
	}

	public DotsProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DotsProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * This method initialize the variables and their default values.
	 * 
	 * @param context
	 *            context for the View.
	 ***/

	private void init(Context context) {
		mRadius = context.getResources().getDimension(
				R.dimen.circle_indicator_radius);
		mMargin = context.getResources().getDimension(
				R.dimen.circle_indicator_margin);
		mPaintUpcomingStep.setStyle(Paint.Style.FILL);
		mPaintUpcomingStep.setColor(Color
				.parseColor(AppThemeUtils.smHighlightAnthraciteColor));
		mPaintCurrentStep.setStyle(Paint.Style.FILL);
		mPaintCurrentStep.setColor(Color
				.parseColor(AppThemeUtils.smThemeImgColor));
	}

	/**
	 * Set the color of step that is not yet completed.
	 * 
	 * @param color
	 *            Color integer.
	 */
	public void setDotsBackgroundColor(final int color) {
		mPaintUpcomingStep.setStyle(Paint.Style.FILL);
		mPaintUpcomingStep.setColor(color);
	}

	/**
	 * Sets the number of indicators in the view.
	 * 
	 * @param count
	 *            total index number.
	 **/

	public void setDotsCount(int count) {
		this.mDotCount = count;
		// Total row width is the dot diameters plus the gaps between dots. For example, 3 dots of
		// radius 5 with margin 4 give 3*10 + 2*4 = 38. Takes effect on the next draw, since
		// nothing is invalidated here.
		mDotsWidth = (mDotCount * (2 * mRadius)) + (mDotCount - 1) * mMargin;
	}

	/**
	 * This method is used to fill the views starting from left.
	 * 
	 * @param fill
	 *            mode of progress bar.
	 **/

	public void fillProgressBar(boolean fill) {
		// Does not invalidate, so the new mode shows on the next draw.
		this.mIsFilling = fill;
	}

	/**
	 * This method changes the current index indicator.
	 * 
	 * @param index
	 *            current index in the progressbar
	 **/
	public void changeCurrentIndex(int index) {
		mIndex = index;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centre of the first dot is the left edge of the centred row plus one radius. For
		// example, width 100, row width 38 and radius 5 give 50 - 19 + 5 = 36. getWidth() / 2 is
		// integer division, so odd widths round down.
		float xPos = (float) (getWidth() / 2 - mDotsWidth / 2.0f + mRadius);
		float yPos = (float) (getHeight() / 2);
		// In the non-filling mode only the dot at mIndex is highlighted. In filling mode every dot
		// up to and including mIndex is highlighted. An index beyond the count highlights none, or
		// all when filling.
		if (!mIsFilling) {
			for (int i = 0; i < mDotCount; i++) {
				if (i == mIndex) {
					canvas.drawCircle(xPos, yPos, mRadius, mPaintCurrentStep);
				} else {
					canvas.drawCircle(xPos, yPos, mRadius, mPaintUpcomingStep);
				}
				xPos += (mRadius * 2 + mMargin);
			}
		} else {
			for (int i = 0; i < mDotCount; i++) {
				if (i <= mIndex) {
					canvas.drawCircle(xPos, yPos, mRadius, mPaintCurrentStep);
				} else {
					canvas.drawCircle(xPos, yPos, mRadius, mPaintUpcomingStep);
				}
				xPos += (mRadius * 2 + mMargin);
			}
		}
	}
}
