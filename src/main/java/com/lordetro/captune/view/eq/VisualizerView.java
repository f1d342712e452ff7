package com.lordetro.captune.view.eq;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.lordetro.captune.AppConstants;
import com.lordetro.captune.utilities.AppThemeUtils;

/**
 * Draws the FFT data of the playing audio as 70 bars across the given width, rising from the
 * bottom of the area that starts at startY and is height tall. Each value is the level of its
 * band in dB above the floor of -65 dB, so 0 (the all-zero frames sent on pause and stop) draws
 * nothing and 65 a full bar. A full view (the EQ screen, the sound check) draws solid bars; the
 * EQ tile draws them at half opacity behind its curve.
 */
public class VisualizerView extends View {

    private final int mStartY;
    private final int mWidth;
    private final int mHeight;
    private final boolean mFull;
    private final Paint mBarPaint = new Paint();
    /**
     * A copy of the last frame, replaced whole, since frames arrive on the FFT timer thread. Null
     * until the first frame.
     */
    private volatile float[] mFftData;

    public VisualizerView(Context context, int startY, int width, int height, boolean full) {
        super(context);
        mStartY = startY;
        mWidth = width;
        mHeight = height;
        mFull = full;
        mBarPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Keeps a copy of the frame and redraws. Callable from any thread; null is ignored.
     */
    public void updateVisualizerFftData(float[] fftData) {
        if (fftData == null) {
            return;
        }
        mFftData = fftData.clone();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] data = mFftData;
        if (data == null) {
            return;
        }
        int bars = Math.min(AppConstants.Equalizer.TOTAL_VISUAL_BARS, data.length);
        float slot = (float) mWidth / AppConstants.Equalizer.TOTAL_VISUAL_BARS;
        float gap = slot / 4;
        float bottom = mStartY + mHeight;
        int color = Color.parseColor(AppThemeUtils.smVisualizerColor);
        if (!mFull) {
            color = (color & 0x00FFFFFF) | ((Color.alpha(color) / 2) << 24);
        }
        mBarPaint.setColor(color);
        for (int i = 0; i < bars; i++) {
            float level = Math.max(0, Math.min(AppConstants.Equalizer.FFT_RANGE, data[i]));
            if (level > 0) {
                float top = bottom - level / AppConstants.Equalizer.FFT_RANGE * mHeight;
                canvas.drawRect(i * slot + gap / 2, top, (i + 1) * slot - gap / 2, bottom, mBarPaint);
            }
        }
    }
}
