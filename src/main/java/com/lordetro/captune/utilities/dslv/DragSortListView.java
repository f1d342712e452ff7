package com.lordetro.captune.utilities.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered by dragging. A DragSortController starts the drag (on a
 * long press); while dragging, a snapshot of the row follows the finger, and on release the
 * DropListener gets the row's old and new position. Flings that are not drags go to the
 * FlingListener.
 */
public class DragSortListView extends ListView {

    /**
     * Told where a dragged row was dropped; the adapter data is moved by the listener.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * Told about flings on the list that are not drags.
     */
    public interface FlingListener {
        void fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    // Part of the list height at each edge where a drag scrolls the list.
    private static final int SCROLL_EDGE_DIVIDER = 6;

    private DropListener mDropListener;
    private FlingListener mFlingListener;
    private DragSortController mController;
    private boolean mDragEnabled = true;

    private boolean mDragging;
    private int mDragFrom;
    private Bitmap mFloatBitmap;
    private int mFloatY;
    // Distance from the finger to the top of the dragged row.
    private int mTouchOffset;
    private final Paint mFloatPaint = new Paint();

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFloatPaint.setAlpha(180);
    }

    public void setFloatViewManager(DragSortController controller) {
        mController = controller;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
        if (!enabled) {
            cancelDrag();
        }
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setFlingListener(FlingListener listener) {
        mFlingListener = listener;
    }

    boolean isDragging() {
        return mDragging;
    }

    /**
     * Starts dragging the row at the position, touched at y.
     *
     * @return false when there is no such row or dragging is off
     */
    boolean startDrag(int position, int y) {
        if (!mDragEnabled || mDropListener == null || position == INVALID_POSITION) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return false;
        }
        mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mFloatBitmap));
        mTouchOffset = y - row.getTop();
        mDragFrom = position;
        mFloatY = y;
        mDragging = true;
        // The list stops treating the gesture as a press or scroll.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, y, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
        return true;
    }

    /**
     * Moves the dragged row to y and scrolls when it is near the top or bottom edge.
     */
    void continueDrag(int y) {
        mFloatY = y;
        int edge = getHeight() / SCROLL_EDGE_DIVIDER;
        if (y < edge) {
            smoothScrollBy(-edge / 2, 50);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(edge / 2, 50);
        }
        invalidate();
    }

    /**
     * Ends the drag at (x, y) and reports the drop; a drop outside the rows goes to the first or
     * last row.
     */
    void stopDrag(int x, int y) {
        if (!mDragging) {
            return;
        }
        int to = pointToPosition(x, y);
        if (to == INVALID_POSITION) {
            View first = getChildAt(0);
            if (first != null && y < first.getTop()) {
                to = getFirstVisiblePosition();
            } else {
                to = getLastVisiblePosition();
            }
        }
        int last = getCount() - 1;
        to = Math.max(0, Math.min(to, last));
        int from = mDragFrom;
        cancelDrag();
        if (mDropListener != null) {
            mDropListener.drop(from, to);
        }
    }

    void cancelDrag() {
        mDragging = false;
        if (mFloatBitmap != null) {
            mFloatBitmap.recycle();
            mFloatBitmap = null;
        }
        invalidate();
    }

    /**
     * Passes a fling that is not a drag to the FlingListener.
     */
    void fling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mFlingListener != null && !mDragging) {
            mFlingListener.fling(e1, e2, velocityX, velocityY);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragging && mFloatBitmap != null) {
            canvas.drawBitmap(mFloatBitmap, 0, mFloatY - mTouchOffset, mFloatPaint);
        }
    }
}
