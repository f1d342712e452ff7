package com.lordetro.captune.utilities.dslv;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of a DragSortListView: starts a drag on a long press over a row when sorting is
 * enabled, moves and drops it, and hands other flings to the list's FlingListener.
 */
public class DragSortController implements View.OnTouchListener {

    /**
     * Drag starts when a row is long pressed.
     */
    public static final int ON_LONG_PRESS = 2;

    private final DragSortListView mDslv;
    private final GestureDetector mDetector;
    private boolean mRemoveEnabled;
    private boolean mSortEnabled = true;
    private int mDragInitMode = ON_LONG_PRESS;
    private int mRemoveMode;

    public DragSortController(DragSortListView dslv) {
        mDslv = dslv;
        mDetector = new GestureDetector(dslv.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mSortEnabled && mDragInitMode == ON_LONG_PRESS) {
                    int x = (int) e.getX();
                    int y = (int) e.getY();
                    mDslv.startDrag(mDslv.pointToPosition(x, y), y);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 != null && e2 != null) {
                    mDslv.fling(e1, e2, velocityX, velocityY);
                }
                return false;
            }
        });
    }

    /**
     * Removing rows by a swipe is not offered; the flag is kept for the callers.
     */
    public void setRemoveEnabled(boolean enabled) {
        mRemoveEnabled = enabled;
    }

    public void setSortEnabled(boolean enabled) {
        mSortEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        mDragInitMode = mode;
    }

    public void setRemoveMode(int mode) {
        mRemoveMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        mDetector.onTouchEvent(ev);
        if (!mDslv.isDragging()) {
            // The list scrolls and clicks as usual.
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                mDslv.continueDrag((int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                mDslv.stopDrag((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                mDslv.cancelDrag();
                break;
            default:
                break;
        }
        return true;
    }
}
