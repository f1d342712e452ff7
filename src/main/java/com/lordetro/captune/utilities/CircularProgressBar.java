/*
 * Draws a circle in the inactive theme colour with a highlight-coloured arc on top of it.
 * setProgress stores the value and redraws only when it changed. onDraw fits the largest circle
 * that the padded area allows and centres it.
 */
package com.lordetro.captune.utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lordetro.captune.R;

/**
 * Ring around the sticky player cover that shows the song progress. Progress runs from 0 to
 * song_progress_bar_upper_range, the scale the player reports its progress in; the arc starts at
 * the top and grows clockwise.
 */
public class CircularProgressBar extends View {

    private static final float STROKE_WIDTH_DP = 3f;

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private final int mMax;
    private int mProgress;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Read once. A zero or negative value means no arc is ever drawn, because of the check in
        // onDraw.
        mMax = context.getResources().getInteger(R.integer.song_progress_bar_upper_range);
        // Converts dp to pixels, e.g. 3dp at density 2 gives a 6px stroke shared by both paints.
        float strokeWidth = STROKE_WIDTH_DP * context.getResources().getDisplayMetrics().density;
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeWidth(strokeWidth);
        mBgPaint.setColor(Color.parseColor(AppThemeUtils.smThemeImgInactiveColor));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(strokeWidth);
        mProgressPaint.setColor(Color.parseColor(AppThemeUtils.smHighlightColor));
    }

    /**
     * @param progress 0 to song_progress_bar_upper_range
     */
    public void setProgress(int progress) {
        if (progress != mProgress) {
            mProgress = progress;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on the oval's edge, so half of it is inset to keep it from being
        // clipped.
        float inset = mBgPaint.getStrokeWidth() / 2;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a 100x80 content area with a 6px stroke has inset 3, so the diameter is 80 - 6
        // = 74.
        float diameter = Math.min(width, height) - 2 * inset;
        if (diameter <= 0) {
            return;
        }
        // Centres the square horizontally, e.g. (100 - 74) / 2 = 13px right of the left padding.
        float left = getPaddingLeft() + (width - diameter) / 2;
        float top = getPaddingTop() + (height - diameter) / 2;
        mArcBounds.set(left, top, left + diameter, top + diameter);
        canvas.drawOval(mArcBounds, mBgPaint);
        if (mMax > 0 && mProgress > 0) {
            // 360f makes the product a float, so no integer truncation happens. Example: max 1000
            // and progress 250 give a 90 degree sweep.
            canvas.drawArc(mArcBounds, -90f, 360f * mProgress / mMax, false, mProgressPaint);
        }
    }
}
