/*
 * Works out the geometry the help overlay draws. drawArrow strokes a two-barb arrowhead at the end
 * of a line. sendPointsToActivity turns each configured HelperViewUtil into a HelperPositionBean.
 * The caller fills one instance per page through the setters. sendPointsToActivity then looks up
 * each target view's Rect in a supplied map, derives a showcase rectangle from it, fills a zero
 * anchor coordinate from that rectangle and appends a bean to the output list. Anchor and line
 * arrays are edited in place, so the instance's own lists change as well.
 */
package com.lordetro.captune.view.help;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

import com.lordetro.captune.R;
import com.lordetro.captune.utilities.AppThemeUtils;

import java.util.ArrayList;
import java.util.Map;

public class HelperViewUtil
{
    public static  final int    CURVE_START_TOP_CENTER          = 0 ;
    public static  final int    CURVE_START_BOTTOM_CENTER       = 1 ;
    static    final int    CURVE_START_TOP_LEFT            = 2 ;
    static    final int    CURVE_START_BOTTOM_LEFT         = 3 ;
    static    final int    CURVE_START_TOP_RIGHT           = 4 ;
    public static  final int    CURVE_START_BOTTOM_RIGHT        = 5 ;
    public static  final int    CURVE_START_RIGHT_CENTER        = 6 ;
    public static  final int    CURVE_START_LEFT_CENTER         = 7 ;
    
    private String[] title;
    private int[] alignment;
    private boolean[] leftArrow;
    private ArrayList<View> circleViewsList = new ArrayList<View>();
    /**
     * textLayoutXY and lineXY must have at least as many entries as circleViewsList, because
     * sendPointsToActivity reads them at the same index as each view.
     */
    private ArrayList<Float[]> textLayoutXY = new ArrayList<Float[]>();
    private ArrayList<Float[]> lineXY = new ArrayList<Float[]>();
    private ArrayList<Float[]> curveBend = new ArrayList<Float[]>();
    
    /**
     * Draws only the two barbs at the tip (x2, y2), not the shaft; (x1, y1) only supplies the
     * direction. pointleft places the barb base behind the tip along that direction, otherwise in
     * front of it. The stroke uses the theme highlight colour and strokeSize in pixels.
     */
    static void drawArrow(Context context, float x1,float y1,float x2,float y2,Boolean pointleft,Canvas canvas,int strokeSize)
    {
        //unit direction of the line, oriented towards increasing x as the slope form was
        float dx = x2 - x1;
        float dy = y2 - y1;
        // If both points coincide, len is zero and every derived coordinate becomes NaN.
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // Example: from (10, 0) to (0, 0), dx = -10 gives ux = 1 and uy = 0, so with pointleft the
        // base lands at x = -l, to the left of the tip.
        float ux = (dx < 0 ? -dx : dx) / len;
        float uy = (dx < 0 ? -dy : dy) / len;

        //fixed arrow length
        int l = (int) context.getResources().getDimension(R.dimen.helpscreen_arrow_length);

        //finding positions
        float y3 = 0;
        float x3= 0;
        float x6 = 0;
        float y6 = 0;
        if(pointleft)
        {
            // Step back a length l along the line from the tip, using the unit direction above.
            // Example: slope 1, l=10 puts the base 7.07 lower in both x and y when pointleft.
            y3= y2 - l * uy;
            x3 = x2 - l * ux;
            x6 = x3;
            y6 = y3;
        }
        else
        {
            y3= y2 + l * uy;
            x3 = x2 + l * ux;
            x6 = x3;
            y6 = y3;
        }
        // The barb ends lie a distance l either side of the base point, along the perpendicular
        // direction (uy, -ux).
        float x4 = x6 + l * uy;
        float y4l = y6 - l * ux;
        float x5 = x6 - l * uy;
        float y5l = y6 + l * ux;

        Paint mPaint = new Paint();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor(AppThemeUtils.smHighlightColor));
        mPaint.setStrokeWidth(strokeSize);
        mPaint.setAntiAlias(true);

        // Each barb is its own subpath starting at the tip. close() only joins the last subpath
        // back to the tip. With a STROKE paint the fill type has no visible effect.
        Path wallpath = new Path();
        wallpath.setFillType(Path.FillType.EVEN_ODD);
        wallpath.moveTo(x2, y2);
        wallpath.lineTo(x4,y4l);

        wallpath.moveTo(x2, y2);
        wallpath.lineTo(x5,y5l);
        wallpath.close();

        canvas.drawPath(wallpath, mPaint);
    }

    /**
     * Appends one bean per entry of vUtilsList to helperBeanList, in the same order, and keeps
     * anything already in the list. isNarrowCurve picks a smaller top margin and a lower reference
     * point. isDeviceRTL widens the rectangle leftwards by one radius.
     */
    public static void sendPointsToActivity(ArrayList<HelperViewUtil> vUtilsList,ArrayList<HelperPositionBean> helperBeanList,Map<View,Rect> eleMap,boolean isNarrowCurve,boolean isDeviceRTL)
    {
        for (int txtCount = 0; txtCount < vUtilsList.size(); txtCount++)
        {
            ArrayList<View> ckList = vUtilsList.get(txtCount).getCircleViewsList();
            ArrayList<Float[]> showcaseXYR = new ArrayList<Float[]>();
            ArrayList<Float[]> layoutXY = vUtilsList.get(txtCount).getTextLayoutXY();
            ArrayList<Float[]> lineXY = vUtilsList.get(txtCount).getLineXY();
            ArrayList<Float[]> curveBend = vUtilsList.get(txtCount).getCurveBend();
            int[] align = vUtilsList.get(txtCount).getAlignment();
            boolean[] leftArrow =  vUtilsList.get(txtCount).getLeftArrow();
            String[] title = vUtilsList.get(txtCount).getTitle();

            // A null view list gives a bean with an empty showcase list, and the caller's anchors
            // and lines stay untouched.
            if (ckList != null)
            {
                for (int count = 0; count < ckList.size(); count++)
                {
                    int mDia;
                    float x1, y1, x2, y2;
                    int b,t,l,r;

                    // A null view gets an all-zero rectangle and a {0, 0} line point, which keeps
                    // the indexes aligned with the other lists. Its text anchor is left as given.
                    if(null != ckList.get(count))
                    {
                        //create Rect from selected view
                        Rect rectCheckMarkFilter = eleMap.get(ckList.get(count));

                        b = rectCheckMarkFilter.bottom;
                        t = rectCheckMarkFilter.top;
                        l = rectCheckMarkFilter.left;
                        r = rectCheckMarkFilter.right;

                        //get the diameter of view
                        mDia = b - t;

                        //radius of circle
                        mDia = mDia/2;

                        //vertical reference point and how far the top edge is shifted up
                        float refY;
                        float topShift;
                        // Example: top 100 and bottom 140 give a radius of 20 and centerY 120. The
                        // narrow case gives refY 110 and a top edge of 100 - 24 = 76. The wide
                        // case gives refY 100 and a top edge of 100 - 30 = 70. Both give a bottom
                        // edge of 120.
                        if(isNarrowCurve)
                        {
                            refY = rectCheckMarkFilter.centerY() - mDia / 2.0f;
                            topShift = 1.2f;
                        }
                        else
                        {
                            refY = rectCheckMarkFilter.centerY() - mDia;
                            topShift = 1.5f;
                        }

                        //top left and bottom right co-ordinates
                        x1 = isDeviceRTL ? l - mDia : l;
                        y1 = t - topShift * mDia;
                        x2 = r;
                        y2 = b - mDia;

                        Float[] tmp = {x1, y1, x2, y2};

                        showcaseXYR.add(tmp);

                        // A zero x counts as unset and takes the view's horizontal centre. y is
                        // filled only when x is already set and y is zero, one radius above refY;
                        // for example refY 110 and radius 20 give 90. The two coordinates are
                        // never both filled in one call.
                        Float[] tmpLayout = layoutXY.get(count);
                        boolean changed = false;
                        if(tmpLayout[0] == 0)
                        {
                            tmpLayout[0] = (float)rectCheckMarkFilter.centerX();
                            changed = true;
                        }
                        else
                        {
                            if(tmpLayout[1] == 0)
                            {
                                tmpLayout[1] = refY - mDia;
                                changed = true;
                            }
                        }

                        if(changed)
                        {
                            // The array was edited in place, so this stores the same object back
                            // at its index.
                            layoutXY.set(count, tmpLayout);
                        }

                        //line points

                        Float[] tmpLine = lineXY.get(count);
                        boolean lineChanged = false;
                        if(tmpLine[0] == 0)
                        {
                            tmpLine[0] = (float)rectCheckMarkFilter.centerX();
                            lineChanged = true;
                        }
                        else
                        {
                            if(tmpLine[1] == 0)
                            {
                                tmpLine[1] = refY - mDia / 2.0f;
                                lineChanged = true;
                            }
                        }

                        if(lineChanged)
                        {
                            lineXY.set(count, tmpLine);
                        }
                    }
                    else
                    {
                        x1 = 0;
                        y1 = 0;
                        x2 = 0;
                        y2 = 0;

                        Float[] tmp = {x1, y1, x2, y2};

                        showcaseXYR.add(tmp);

                        Float[] tmpLine = {0f, 0f};

                        lineXY.set(count, tmpLine);
                    }
                }
            }

            // The bean receives the caller's own lists and arrays, so the in-place edits above
            // show through both.
            helperBeanList.add(new HelperPositionBean(showcaseXYR,layoutXY,lineXY,curveBend,align,leftArrow,title));
        }
    }

    /**
     * These getters are private and are read only by sendPointsToActivity; outside callers see the
     * setters and getTitle.
     */
    private int[] getAlignment() {
        return alignment;
    }

    public void setAlignment(int[] alignment) {
        this.alignment = alignment;
    }

    private boolean[] getLeftArrow() {
        return leftArrow;
    }

    public void setLeftArrow(boolean[] leftArrow) {
        this.leftArrow = leftArrow;
    }

    private ArrayList<Float[]> getCurveBend() {
        return curveBend;
    }

    public void setCurveBend(ArrayList<Float[]> curveBend) {
        this.curveBend = curveBend;
    }

    private ArrayList<Float[]> getLineXY() {
        return lineXY;
    }

    public void setLineXY(ArrayList<Float[]> lineXY) {
        this.lineXY = lineXY;
    }

    public String[] getTitle() {
        return title;
    }

    public void setTitle(String[] title) {
        this.title = title;
    }

    private ArrayList<Float[]> getTextLayoutXY() {
        return textLayoutXY;
    }

    public void setTextLayoutXY(ArrayList<Float[]> textLayoutXY) {
        this.textLayoutXY = textLayoutXY;
    }

    private ArrayList<View> getCircleViewsList() {
        return circleViewsList;
    }

    public void setCircleViewsList(ArrayList<View> circleViewsList) {
        this.circleViewsList = circleViewsList;
    }
}
