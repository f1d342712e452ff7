package com.lordetro.captune.view.eq;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar drawn upright, one per pair of EQ bands. Its track spans the EQ canvas, from
 * canvasStartY (max) down to canvasStartY + canvasHeight (0), so a bar's progress lines up with
 * the curve drawn over the same canvas. A touch reports start, the progress while dragging and
 * stop to the listener.
 */
public class VerticalSeekBar extends SeekBar {

    private final float mCanvasStartY;
    private final float mCanvasHeight;
    private OnSeekBarChangeListener mListener;

    public VerticalSeekBar(Context context, float canvasStartY, float canvasHeight) {
        super(context);
        mCanvasStartY = canvasStartY;
        mCanvasHeight = canvasHeight;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    /**
     * The bar is laid out as a horizontal seek bar of swapped size, then rotated when drawn. The
     * horizontal padding keeps the track within the canvas: left becomes the bottom gap and right
     * the top gap.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int bottomGap = Math.max(0, (int) (h - mCanvasStartY - mCanvasHeight));
        int topGap = Math.max(0, (int) mCanvasStartY);
        if (getPaddingLeft() != bottomGap || getPaddingRight() != topGap) {
            setPadding(bottomGap, 0, topGap, 0);
        }
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        c.rotate(-90);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }

    /**
     * The thumb is placed for the swapped size again, as the base class places it for the real
     * one.
     */
    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                setProgressFromY(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                setProgressFromY(event.getY());
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The top of the canvas is max, its bottom 0; touches beyond it are clamped.
     */
    private void setProgressFromY(float y) {
        int progress = Math.round(getMax() * (mCanvasStartY + mCanvasHeight - y) / mCanvasHeight);
        setProgress(Math.max(0, Math.min(getMax(), progress)));
    }
}
