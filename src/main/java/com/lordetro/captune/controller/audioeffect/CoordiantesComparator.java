/*
 * Orders PointF objects by x truncated to int, so points differing only in fractional x compare
 * equal, e.g. x 3.2 and 3.9 both become 3 and return 0; non-PointF arguments throw
 * ClassCastException.
 */
package com.lordetro.captune.controller.audioeffect;

import android.graphics.PointF;

import java.util.Comparator;

/**
 * Compares points by their integer x coordinate.
 */

class CoordiantesComparator implements Comparator {
    @Override
    public int compare(Object coordinatesA, Object coordinatesB) {
        PointF loopVar1 = (PointF) coordinatesA;
        PointF loopVar2 = (PointF) coordinatesB;
        if ((int) loopVar1.x == (int) loopVar2.x) {
            return 0;
        } else if ((int) loopVar1.x > (int) loopVar2.x) {
            return 1;
        } else {
            return -1;
        }
    }
}
