package com.lordetro.captune.view.eq;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * Converts between gain values from -12 to 12 and coordinates inside the drawing rectangle given
 * by start, width and height.
 */
public class BezierControls {

  private float mStartX;
  private float mStartY;

  private float mWidth;
  private float mHeight;

  public BezierControls(final float x, final float y, final float width, final float height) {
    mStartX= x;
    mStartY= y;
    mWidth= width;
    mHeight= height;
  }

  /**
   * Evaluates the cubic Hermite segment between two points at the given x.
   *
   * @param origin start point of the segment
   * @param endPt end point of the segment
   * @param endSlopes slopes at the start and end point
   * @param x x value, clamped to the segment
   * @return y value on the curve
   */
  static float getYOnCurve(final PointF origin, final PointF endPt,
          final float[] endSlopes, float x) {
    final float x0 = origin.x;
    final float x1 = endPt.x;
    final float y0 = origin.y;
    final float y1 = endPt.y;

    // Requires x1 > x0. An x outside the segment evaluates at the nearer end point.
    if(x < x0) {
      x= x0;
    }

    if(x > x1) {
      x= x1;
    }
    // t runs from 0 to 1, so the result is y0 at t=0 and y1 at t=1. At t=0.5 it is 0.5*y0 + 0.5*y1
    // + 0.125*(x1-x0)*(slope0 - slope1).
    final float t = (x-x0)/(x1-x0);
    return (2*t*t*t - 3*t*t + 1)*y0 +
            ((t*t*t - 2*t*t + t)*(x1-x0))*endSlopes[0] +
            (-2*t*t*t + 3*t*t)*y1 +
            ((t*t*t - t*t)*(x1-x0))*endSlopes[1];
  }

  /**
   * Interpolates the curve through the given points at the given x values.
   *
   * @param uiPoints points the curve passes through
   * @param curveCoordinates receives the interpolated curve points
   * @param curveValues x values to evaluate
   * @param gainValues receives the gain for each evaluated point
   * @param precision unused
   * @return 0 on success, 1 if there are fewer than two points
   */
  public int interpolate(final ArrayList<PointF> uiPoints, final ArrayList<PointF> curveCoordinates,
          final float [] curveValues, final ArrayList<Float> gainValues, final float precision) {
    // A null list or one with fewer than two points returns 1 and leaves the output lists
    // untouched.
    if(uiPoints == null)
    {
      return 1;
    }

    if(uiPoints.size() < 2)
    {
      return 1;
    }

    final ArrayList<PointF> C1 = new ArrayList<PointF>();
    final ArrayList<PointF> C2 = new ArrayList<PointF>();

    int index = 0;
    int index1 = 0;


    final int n = uiPoints.size();
    final float[] endSlopes = getMonotoneSlopes(uiPoints, C1, C2);
    final float [] endPtSlopes = new float[2];

    // curveValues must be ascending and inside the x range of uiPoints. A value outside the range
    // moves the segment index forward until the loop ends, so that value and all later ones are
    // not evaluated.
    while((index < curveValues.length) && (index1 < n-1))
    {
      // advance to the segment that contains the current x value
      if (curveValues[index] < uiPoints.get(index1).x || curveValues[index] > uiPoints.get(index1+1).x) {
        index1++;
        continue;
      }

      endPtSlopes[0] = endSlopes[index1];
      endPtSlopes[1] = endSlopes[index1+1];

      float y= getYOnCurve(uiPoints.get(index1), uiPoints.get(index1+1), endPtSlopes, curveValues[index]);

      curveCoordinates.add(new PointF(curveValues[index] , y));

      // The gain is clamped to between -12 and 12.
      final float value = convertYvalueToGain(y);
      gainValues.add(value);

      index++;
    }

    return 0;
  }

  /**
   * Calculates monotone tangent slopes (Fritsch-Carlson) for the given points
   * and fills the bezier control point lists.
   *
   * @param points curve points
   * @param C1 receives the first control point of each segment
   * @param C2 receives the second control point of each segment
   * @return slope at each point
   */
  public float[] getMonotoneSlopes(final ArrayList<PointF> points, final ArrayList<PointF> C1,
          final ArrayList<PointF> C2) {

    // Needs at least two points. delta holds the secant slope of each segment. Inner slopes start
    // as the mean of the two neighbouring secants, and the end points take their single secant.
    final int size = points.size();
    final float[] delta = new float[size];
    final float[] t = new float[size];
    final float[] alpha = new float[size];
    final float[] beta = new float[size];
    final float[] tau = new float[size];
    final float[] s1 = new float[size];
    final float[] s2 = new  float[size];

    final ArrayList<Integer> pointsTobeProcessed= new ArrayList<Integer>();

    delta[0] = (float) ((points.get(1).y - points.get(0).y) / (points.get(1).x - points.get(0).x) + 1.0e-30);

    t[0] = delta[0];

    if(delta[0] == 0) {
      pointsTobeProcessed.add(0);
    }

    int i=1;

    while (i <= size-2) {
      delta[i] = (float) ((points.get(i+1).y - points.get(i).y) / (points.get(i+1).x - points.get(i).x + 1.0e-30));
      t[i] = (float) ((delta[i - 1] + delta[i]) / 2.0);

      if(delta[i] == 0) {
        pointsTobeProcessed.add(i);
      }

      i++;
    }

    t[size-1] = delta[size-2];

    // flat segments get zero slopes at both ends
    for(int j=0; j<pointsTobeProcessed.size(); j++) {
      // A flat segment gets zero slopes at both ends, so the curve does not overshoot across the
      // flat run.
      t[pointsTobeProcessed.get(j)]=0f;
      t[pointsTobeProcessed.get(j)+1]=0f;

      s1[pointsTobeProcessed.get(j)]=0f;
      s2[pointsTobeProcessed.get(j)]=0f;
      s1[pointsTobeProcessed.get(j)+1]=0f;
      s2[pointsTobeProcessed.get(j)+1]=0f;
    }

    pointsTobeProcessed.clear();
    for(int j=0; j<size-1; j++) {
      alpha[j] = (float)t[j]/delta[j];
      beta[j] = (float)t[j+1]/delta[j];

      final double r = alpha[j]*alpha[j] + beta[j]*beta[j];

      tau[j] = (float) (3/Math.sqrt(r));

      // If alpha² + beta² is above 9, both tangents are scaled by tau = 3/sqrt(r) onto the circle
      // of radius 3. Example: alpha = beta = 3 gives r = 18 and tau ≈ 0.707, so each ratio becomes
      // ≈ 2.12.
      if (r>9) {
        pointsTobeProcessed.add(j);
      }
    }

    // rescale slopes that would break monotonicity
    for(int j=0; j<pointsTobeProcessed.size(); j++) {
      t[pointsTobeProcessed.get(j)]=tau[pointsTobeProcessed.get(j)]*alpha[pointsTobeProcessed.get(j)]*delta[pointsTobeProcessed.get(j)];

      t[pointsTobeProcessed.get(j)+1]=tau[pointsTobeProcessed.get(j)]*beta[pointsTobeProcessed.get(j)]*delta[pointsTobeProcessed.get(j)];

      s1[pointsTobeProcessed.get(j)]=tau[pointsTobeProcessed.get(j)]*alpha[pointsTobeProcessed.get(j)]*delta[pointsTobeProcessed.get(j)];
      s2[pointsTobeProcessed.get(j)]=tau[pointsTobeProcessed.get(j)]*alpha[pointsTobeProcessed.get(j)]*delta[pointsTobeProcessed.get(j)];

      s1[pointsTobeProcessed.get(j)+1]=tau[pointsTobeProcessed.get(j)]*beta[pointsTobeProcessed.get(j)]*delta[pointsTobeProcessed.get(j)];
      s2[pointsTobeProcessed.get(j)+1]=tau[pointsTobeProcessed.get(j)]*beta[pointsTobeProcessed.get(j)]*delta[pointsTobeProcessed.get(j)];
    }


    // The control points are built from the final slopes.
    GetCurveControlPoints(points, C1, C2, t);
    return t;
  }

  /**
   * Calculates the two bezier control points of each segment, clamped to the
   * drawing area.
   *
   * @param pointList curve points
   * @param c1List receives the first control point of each segment
   * @param c2List receives the second control point of each segment
   * @param t slope at each point
   * @return always 0
   */
  private int GetCurveControlPoints(final ArrayList<PointF> pointList, final ArrayList<PointF> c1List,
          final ArrayList<PointF> c2List, final float[] t) {

    final int n = pointList.size()-1;

    PointF C1P1, C2P1, C1P2, C2P2;

    C1P1 = new PointF();
    C2P1 = new PointF();
    C1P2 = new PointF();
    C2P2 = new PointF();

    // Each control point lies one third of a half-chord away from its end point, and the
    // half-chord is averaged over the neighbouring segments. Wrapped neighbour indices are read
    // but only used for inner segments. The first and last segments use the one-sided half-chord.
    for (int i = 0; i < n; i++) {

      final PointF P1 = pointList.get(i);

      final int nP2 = (i+1) % pointList.size();
      final int ppP1 = (i-1) < 0 ? pointList.size()-1: i-1;

      final PointF P1minus = pointList.get(ppP1);
      final PointF P2 = pointList.get(nP2);
      final PointF P2plus = pointList.get((nP2+1) % pointList.size());

      final float dx1, dy1, dx2, dy2;

      if (i > 0) {
        dx1 = (float) ((P2.x-P1.x)*0.5 + (P1.x - P1minus.x)*0.5);
        dy1 = (float) ((P2.y-P1.y)*0.5 + (P1.y - P1minus.y)*0.5);
      } else {
        dx1 = (float) ((P2.x-P1.x)*0.5);
        dy1 = (float) ((P2.y-P1.y)*0.5);
      }


      C1P1 = new PointF();

      // A zero slope, or a height change under 5 px, puts the control point on the end point, so
      // that segment end is flat.
      if(t[i] == 0 || Math.abs(P1.y - P2.y) < 5) {
        C1P1.x=P1.x;
        C1P1.y=P1.y;
      } else {
        C1P1.x=P1.x + (dx1/3f);
        C1P1.y=P1.y + (dy1/3f);
      }

      if (i < n-1) {
        dx2 = (float) ((P2plus.x-P2.x)*0.5 + (P2.x - P1.x)*0.5);
        dy2 = (float) ((P2plus.y-P2.y)*0.5+ (P2.y - P1.y)*0.5);
      } else {
        dx2 =   (float) ((P2.x-P1.x)*0.5);
        dy2 =  (float) ((P2.y-P1.y)*0.5);
      }

      C2P1 = new PointF();

      if(t[i+1]==0 || Math.abs(P1.y - P2.y) < 5) {
        C2P1.x= P2.x;
        C2P1.y= P2.y;
      } else {
        C2P1.x= P2.x - (dx2/3f);
        C2P1.y= P2.y - (dy2/3f);
      }

      // Control points are clamped into the drawing rectangle.
      if(C1P1.y < mStartY) {
        C1P1.y=mStartY;
      } else if(C1P1.y > (mStartY+mHeight)) {
        C1P1.y=mStartY+mHeight;
      }

      if(C1P1.x < mStartX) {
        C1P1.x=mStartX;
      } else if(C1P1.x > (mStartX+mWidth)) {
        C1P1.x=mStartX+mWidth;
      }

      if(C2P1.y < mStartY) {
        C2P1.y=mStartY;
      } else if(C2P1.y > (mStartY+mHeight)) {
        C2P1.y=mStartY+mHeight;
      }

      if(C2P1.x < mStartX) {
        C2P1.x=mStartX;
      } else if(C2P1.x > (mStartX+mWidth)) {
        C2P1.x=mStartX+mWidth;
      }

      c1List.add(C1P1);
      c2List.add(C2P1);
    }

    return 0;
  }



  /**
   * Function which takes the gain values and calculate the points to be drawn
   * on screen
   *
   * @param gainValues
   * @param points
   */
  public void GetPointsFromGainValues(final float[] gainValues, final ArrayList<PointF> points) {
    final ArrayList<PointF> newPoints = new ArrayList<PointF>();

    // The width is split into 14 columns. Example: width 280 gives 20 px columns, so the first
    // point is at mStartX+10 and the second at x=30.
    final float deltaWidth = mWidth / 14f;

    float x = mStartX;

    int i = 0;

    float value = 0;

    while (i < gainValues.length) {
      value = convertGainToYvalue(gainValues[i]);
      newPoints.add(new PointF(x + deltaWidth/2, value));
      x = (++i) * deltaWidth;
    }


    // pairs of nearly equal gains are merged into a single point
    for (i = 0; i < gainValues.length-1;) {
      if ((Math.abs(gainValues[i] - gainValues[i + 1])) < 1) {
        points.add(new PointF(newPoints.get(i).x + deltaWidth/2, newPoints.get(i).y));
      }else {
        points.add(newPoints.get(i));
        points.add(newPoints.get(i + 1));
      }
      i = i+2;
    }
    // points must not be empty here, or get(0) throws. The added end points stretch the curve flat
    // to both edges.
    points.add(0, new PointF( mStartX , points.get(0).y));
    points.add(new PointF( mStartX + mWidth , points.get(points.size()-1).y));

    // drop points lying between two neighbours of the same height
    i=1;
    while( i < points.size()-1) {
      if((points.get(i).y == points.get(i-1).y) && (points.get(i).y == points.get(i+1).y)) {
        points.remove(i);
      } else {
        i++;
      }
    }
  }

  /**
   * Converts a y coordinate into a gain value between -12 and 12.
   *
   * @param g y coordinate
   * @return gain value
   */
  private float convertYvalueToGain(final float g) {
    // step is one gain unit. Example: mStartY 0 and height 240 give step 10 and mid 120. Then y=90
    // gives gain 3, and any y within 1 px of mid gives 0.
    final float step = (float)mHeight/24;
    final float mid = mStartY + 12*(step);
    final float diff = mid - g;

    float gain = 0;

    final float absDiff = Math.abs(diff);

    if(g < (mid) && (absDiff > 1f)) {
      gain = diff/step;
    }
    else if (g > (mid) && absDiff > 1f){
      gain = (g-mid)/step;
      gain *= -1;
    }
    if (gain > 12) {
      gain = 12;
    }
    if (gain < -12) {
      gain = -12;
    }
    return  gain;
  }

  /**
   * Converts a gain value into a y coordinate.
   *
   * @param gain gain value
   * @return y coordinate
   */
  private float convertGainToYvalue(final float gain) {
    final float step = (float)mHeight/24;
    // Gain 0 maps to mStartY + 12 steps, and positive gains move up. Example: mStartY 0 and height
    // 240 give gain 3 → 90 and gain -12 → 240.
    float g = (float)(mStartY+12*(step));
    if(gain < 0) {
      g += -gain*(step);
    }else if (gain > 0){
      g -= gain*(step);
    }

    return  g;
  }

  /**
   * Fills the array with evenly spaced values from startX to endX.
   *
   * @param startX first value
   * @param endX last value
   * @param x array to fill
   */
  public void interpolateX(final float startX, final float endX, final float [] x) {

    // Needs at least two elements. The last value is set to endX exactly, so no rounding builds up
    // there. Example: 0 to 10 over 5 elements gives 0, 2.5, 5, 7.5, 10.
    final float deltaX = (float)(endX-startX)/(float) (x.length-1);

    x[0] = startX;

    int i = 1;
    while(i < x.length-1) {
      x[i] = x[i-1] + deltaX;
      i++;
    }
    x[i] = endX;
  }
}
