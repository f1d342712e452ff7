/*
 * Groups equalizer view state: a list of curve models, an int that selects the current view, and
 * an array of band positions. The list and array are stored and returned by reference, not copied,
 * and start out null.
 */
package com.lordetro.captune.model;

import java.util.ArrayList;

public class EqualizerModel {

    private ArrayList<EQCurveModel> mCurveNodes;
    private int mCurretnEQView;
    private float[] mBandsPosition;

    public int getCurretnEQView() {
        return mCurretnEQView;
    }

    public void setCurretnEQView(int mCurretnEQView) {
        this.mCurretnEQView = mCurretnEQView;
    }

    public ArrayList<EQCurveModel> getCurveNodes() {
        return mCurveNodes;
    }

    public void setCurveNodes(ArrayList<EQCurveModel> mCurveNodes) {
        this.mCurveNodes = mCurveNodes;
    }

    public float[] getBandsPosition() {
        return mBandsPosition;
    }

    public void setBandsPosition(float[] mBandsPosition) {
        this.mBandsPosition = mBandsPosition;
    }
}
