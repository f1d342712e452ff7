/*
 * Orders PointF objects by x truncated to int, so 3.2 and 3.9 compare equal and 2.9 sorts before
 * 3.0.
 */
package com.lordetro.captune.view.eq;

import android.graphics.PointF;

import java.util.Comparator;

class CoordiantesComparator implements Comparator {
  @Override
  public int compare(final Object a, final Object b) {
    if((int)((PointF) a).x == (int)((PointF) b).x) {
      return 0;
    } else if ((int)((PointF) a).x > (int)((PointF) b).x) {
      return 1;
    } else {
      return -1;
    }
  }
}
