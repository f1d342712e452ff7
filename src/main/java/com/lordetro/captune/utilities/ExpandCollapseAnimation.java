/*
 * Animates a view's layout height frame by frame. EXPAND grows it from almost nothing to a given
 * height; any other type shrinks it from that height to zero. For EXPAND, the constructor already
 * changes the view, so create the animation just before starting it. Each frame sets the height in
 * proportion to the interpolated time and requests a new layout.
 */
package com.lordetro.captune.utilities;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandCollapseAnimation extends Animation {
    public static final int COLLAPSE = 1;
    public static final int EXPAND = 0;
    private View mTargetView;
    private int mTargetViewHeight;
    private int mType;

    public ExpandCollapseAnimation(View aAnimViewTgt, int aType, int aHeight) {
        mTargetView = aAnimViewTgt;
        mTargetViewHeight = aHeight;
        mType = aType;

        // Expanding starts from a height of 1 and makes the view visible at once.
        if (mType == ExpandCollapseAnimation.EXPAND) {
            aAnimViewTgt.getLayoutParams().height = 1;
            aAnimViewTgt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float aInterpolatedTime, Transformation
            aTransformation) {
        super.applyTransformation(aInterpolatedTime, aTransformation);
        if (mType == ExpandCollapseAnimation.EXPAND) {
            // At time 1 the exact target is used, avoiding truncation. E.g. a height of 200 at
            // time 0.25 gives 50 here, while collapse at the same time gives 200 - 50 = 150.
            mTargetView.getLayoutParams().height = aInterpolatedTime == 1 ?
                    mTargetViewHeight : (int) (mTargetViewHeight * aInterpolatedTime);
        } else {
            // Collapse ends by making the view INVISIBLE. The height is also set to 0 so the
            // view no longer takes up layout space.
            if (aInterpolatedTime == 1) {
                mTargetView.getLayoutParams().height = 0;
                mTargetView.setVisibility(View.INVISIBLE);
            } else {
                mTargetView.getLayoutParams().height = mTargetViewHeight -
                        (int) (mTargetViewHeight * aInterpolatedTime);
                mTargetView.requestLayout();
            }
        }
        mTargetView.requestLayout();
    }

    @Override
    public void initialize(int aWidth, int aHeight, int aParentWidth, int aParentHeight) {
        super.initialize(aWidth, aHeight, aParentWidth, aParentHeight);
    }

    /**
     * Tells the animation framework that the view's bounds change on each frame.
     */
    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
