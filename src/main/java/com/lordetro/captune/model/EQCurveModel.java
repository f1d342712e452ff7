/*
 * Holds an equalizer curve as three lists of PointF: nodes, first control points and second
 * control points. The setters keep the caller's lists by reference, so the caller's later edits
 * show through the getters. Each list stays null until it is set.
 */
package com.lordetro.captune.model;

import android.graphics.PointF;

import java.util.ArrayList;

public class EQCurveModel {

    private ArrayList<PointF> mNodes;
    private ArrayList<PointF> mFirstControlPoints;
    private ArrayList<PointF> mSecondControlPoints;

    public ArrayList<PointF> getNodes() {
        return mNodes;
    }

    public void setNodes(ArrayList<PointF> mNodes) {
        this.mNodes = mNodes;
    }

    public ArrayList<PointF> getFirstControlPoints() {
        return mFirstControlPoints;
    }

    public void setFirstControlPoints(ArrayList<PointF> mFirstControlPoints) {
        this.mFirstControlPoints = mFirstControlPoints;
    }

    public ArrayList<PointF> getSecondControlPoints() {
        return mSecondControlPoints;
    }

    public void setSecondControlPoints(ArrayList<PointF> mSecondControlPoints) {
        this.mSecondControlPoints = mSecondControlPoints;
    }
}
