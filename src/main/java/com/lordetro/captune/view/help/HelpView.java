package com.lordetro.captune.view.help;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lordetro.captune.R;
import com.lordetro.captune.utilities.AppThemeUtils;

import java.util.ArrayList;

/**
 * Help overlay of one HelperFragment page. It dims the screen except inside the highlight ovals,
 * outlines each oval and draws a curved line with an arrow from each text to its oval. The text
 * views are added as children by HelperFragment, so they are drawn on top.
 */
public class HelpView extends RelativeLayout {

    // Point on an oval at 45 degrees: cos(45) = sin(45).
    private static final float DIAGONAL = 0.7071f;

    private final Paint mDimPaint = new Paint();
    private final Paint mLinePaint = new Paint();
    private final Path mPath = new Path();
    private final RectF mOval = new RectF();
    private final int mStrokeWidth;

    // Values from HelperViewUtil.sendPointsToActivity, index-aligned: oval {x1,y1,x2,y2} (all 0
    // when there is nothing to circle), line start {x,y} near the text, curve bend {divX,divY},
    // alignment (CURVE_START_*) and arrow side.
    private ArrayList<float[]> mOvals = new ArrayList<float[]>();
    private ArrayList<float[]> mLineStarts = new ArrayList<float[]>();
    private ArrayList<float[]> mCurveBends = new ArrayList<float[]>();
    private int[] mAlignment;
    private boolean[] mLeftArrowFlags;

    public HelpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw unless told otherwise.
        setWillNotDraw(false);
        mStrokeWidth = (int) context.getResources().getDimension(R.dimen.helpscreen_stroke_width);
        mDimPaint.setStyle(Paint.Style.FILL);
        mLinePaint.setAntiAlias(true);
    }

    /**
     * Sets what to draw. The lists may differ in length: a curve is drawn for each index that has
     * an oval, a line start and a bend. align and leftArrow may be null.
     */
    public void setCirclePos(ArrayList<float[]> ovals, ArrayList<float[]> lineStarts, ArrayList<float[]> curveBends,
                             int[] align, boolean[] leftArrow) {
        mOvals = ovals != null ? ovals : new ArrayList<float[]>();
        mLineStarts = lineStarts != null ? lineStarts : new ArrayList<float[]>();
        mCurveBends = curveBends != null ? curveBends : new ArrayList<float[]>();
        mAlignment = align;
        mLeftArrowFlags = leftArrow;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Dimmed screen with the ovals left clear.
        mPath.reset();
        mPath.setFillType(Path.FillType.EVEN_ODD);
        mPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        for (float[] oval : mOvals) {
            if (!isEmptyOval(oval)) {
                mOval.set(oval[0], oval[1], oval[2], oval[3]);
                mPath.addOval(mOval, Path.Direction.CW);
            }
        }
        mDimPaint.setColor(Color.parseColor(AppThemeUtils.smDarkTrans80Color));
        canvas.drawPath(mPath, mDimPaint);

        mLinePaint.setColor(Color.parseColor(AppThemeUtils.smHighlightColor));
        mLinePaint.setStrokeWidth(mStrokeWidth);
        mLinePaint.setStyle(Paint.Style.STROKE);
        for (float[] oval : mOvals) {
            if (!isEmptyOval(oval)) {
                mOval.set(oval[0], oval[1], oval[2], oval[3]);
                canvas.drawOval(mOval, mLinePaint);
            }
        }

        int count = Math.min(mOvals.size(), Math.min(mLineStarts.size(), mCurveBends.size()));
        for (int i = 0; i < count; i++) {
            float[] oval = mOvals.get(i);
            float[] start = mLineStarts.get(i);
            if (isEmptyOval(oval) || start == null || (start[0] == 0 && start[1] == 0)) {
                continue;
            }
            float[] bend = mCurveBends.get(i);
            int align = (mAlignment != null && i < mAlignment.length) ? mAlignment[i]
                    : HelperViewUtil.CURVE_START_TOP_CENTER;
            boolean leftArrow = mLeftArrowFlags != null && i < mLeftArrowFlags.length && mLeftArrowFlags[i];

            float[] end = getAnchor(oval, align);
            float xs = start[0];
            float ys = start[1];
            // Control point as in HelperActionBarActivity: the coordinate sums divided by the bend.
            float xc = (xs + end[0]) / bend[0];
            float yc = (ys + end[1]) / bend[1];

            mLinePaint.setStyle(Paint.Style.STROKE);
            Path curve = new Path();
            curve.moveTo(xs, ys);
            curve.quadTo(xc, yc, end[0], end[1]);
            canvas.drawPath(curve, mLinePaint);

            // Small filled dot at the text end, arrow head at the oval.
            mLinePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle(xs, ys, mStrokeWidth * 2, mLinePaint);
            HelperViewUtil.drawArrow(getContext(), xc, yc, end[0], end[1], leftArrow, canvas, mStrokeWidth);
        }
    }

    private static boolean isEmptyOval(float[] oval) {
        return oval == null || oval.length < 4
                || (oval[0] == 0 && oval[1] == 0 && oval[2] == 0 && oval[3] == 0);
    }

    /**
     * The point of the oval where the curve ends, named by a HelperViewUtil.CURVE_START_* code.
     */
    private static float[] getAnchor(float[] oval, int align) {
        float cx = (oval[0] + oval[2]) / 2;
        float cy = (oval[1] + oval[3]) / 2;
        float rx = Math.abs(oval[2] - oval[0]) / 2;
        float ry = Math.abs(oval[3] - oval[1]) / 2;
        switch (align) {
            case HelperViewUtil.CURVE_START_BOTTOM_CENTER:
                return new float[]{cx, cy + ry};
            case HelperViewUtil.CURVE_START_TOP_LEFT:
                return new float[]{cx - rx * DIAGONAL, cy - ry * DIAGONAL};
            case HelperViewUtil.CURVE_START_BOTTOM_LEFT:
                return new float[]{cx - rx * DIAGONAL, cy + ry * DIAGONAL};
            case HelperViewUtil.CURVE_START_TOP_RIGHT:
                return new float[]{cx + rx * DIAGONAL, cy - ry * DIAGONAL};
            case HelperViewUtil.CURVE_START_BOTTOM_RIGHT:
                return new float[]{cx + rx * DIAGONAL, cy + ry * DIAGONAL};
            case HelperViewUtil.CURVE_START_RIGHT_CENTER:
                return new float[]{cx + rx, cy};
            case HelperViewUtil.CURVE_START_LEFT_CENTER:
                return new float[]{cx - rx, cy};
            case HelperViewUtil.CURVE_START_TOP_CENTER:
            default:
                return new float[]{cx, cy - ry};
        }
    }
}
