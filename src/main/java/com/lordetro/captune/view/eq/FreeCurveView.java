package com.lordetro.captune.view.eq;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lordetro.captune.R;
import com.lordetro.captune.model.EQCurveModel;
import com.lordetro.captune.utilities.AppThemeUtils;

import java.util.ArrayList;

/**
 * Draws curve 0 of the model list as cubic Bezier segments and, when the list holds exactly two
 * models, curve 1 as a second curve with its own paint.
 */
public class FreeCurveView extends View{
	
	private ArrayList<PointF> mPointsList= new ArrayList<PointF>();
	private ArrayList<PointF> mFirstControlPoints= new ArrayList<PointF>();
	private ArrayList<PointF> mSecondControlPoints= new ArrayList<PointF>();
	private ArrayList<PointF> mrefPointsList= new ArrayList<PointF>();
	private ArrayList<PointF> mrefFirstControlPoints= new ArrayList<PointF>();
	private ArrayList<PointF> mrefSecondControlPoints= new ArrayList<PointF>();
	
	private ArrayList<EQCurveModel> mEqData;
	private Canvas mCanvas;
	private RectF mBoundRect;
	private Path mPath;
	private Paint mPaint,mCirclePaint,mCirclePaintFill,secondCurvePaint;
	private float mCanvasX, mCanvasY, mCanvasWidth, mCanvasHeight, mRadius;
	private int mSquareSide,mNoOfCurves,mCurveType;
	
	//Constructors
	public FreeCurveView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public FreeCurveView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}
	
	public FreeCurveView(Context context,int curveType){
		super(context);
		mCurveType = curveType;
	}
	
	//Methods
	protected void setCanvasCoOrdinates(float x, float y, float width, float height){
		this.mCanvasX = x;
		this.mCanvasY = y;
		this.mCanvasWidth = width;
		this.mCanvasHeight = height;
	}
	
	/**
	 * Method to obtain Preset Data(mPointsList,mFirstControlPoints,mSecondControlPoints)
	 * @param eqdata- Preset data to be applied
	 */
	protected void create(ArrayList<EQCurveModel> eqdata){
		
		// A null list leaves the view unset, so onDraw draws nothing. An empty list throws at
		// get(0).
		if (eqdata == null){
			return;
		}
		//Copy the Presets Data
		mEqData = eqdata;
		mPointsList= mEqData.get(0).getNodes();
		mFirstControlPoints= mEqData.get(0).getFirstControlPoints();
		mSecondControlPoints= mEqData.get(0).getSecondControlPoints();
		
		initializeView();
	}
	
	/**
	 *  initializeView and prepare the object.
	 */
	private void initializeView(){
		
		// This only queues a redraw, so the paints and bounds set below are ready before onDraw
		// runs.
		postInvalidate();
		mNoOfCurves=mEqData.size();
		mPath = new Path();
		mPaint = new Paint();
		
		mPaint.setStyle( Paint.Style.STROKE );
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.parseColor(AppThemeUtils.smHighlightColor));
		if(mCurveType==1)
			mPaint.setStrokeWidth( getResources().getDimension(R.dimen.equalizer_tile_curve_width));
		else
			mPaint.setStrokeWidth( getResources().getDimension(R.dimen.equalizer_curve_width));
		// Until this rectangle exists, onDraw returns without drawing.
		mBoundRect = new RectF( mCanvasX, mCanvasY, mCanvasWidth, mCanvasY+ mCanvasHeight);
		
		//To draw circles on points
		mRadius = getResources().getDimension(R.dimen.equalizer_curve_circle_radius);
		mCirclePaintFill = new Paint();
		mCirclePaintFill.setStyle( Paint.Style.FILL );
		mCirclePaintFill.setColor(Color.parseColor(AppThemeUtils.smContractColor));
		mCirclePaintFill.setAntiAlias(true);
		
		mCirclePaint = new Paint();
		mCirclePaint.setStyle( Paint.Style.STROKE );
		mCirclePaint.setColor(Color.parseColor(AppThemeUtils.smHighlightColor));
		mCirclePaint.setStrokeWidth( getResources().getDimension(R.dimen.equalizer_curve_width));
		mCirclePaint.setAntiAlias(true);
		mSquareSide = (int)getResources().getDimension(R.dimen.equalizer_curve_square_side);
		
	}

	/**
	 *  Set First curve fill color
	 * @param fillcolor first curve fill color
	 * @param isNotSettingsCurve true - not updating curve type
	 */
	void setFirstCurveColor(int fillcolor,boolean isNotSettingsCurve){
		// Needs create() first, because mPaint is built in initializeView.
		mPaint.setColor(fillcolor);
		// False sets curve type 1, which turns off the node markers in DrawCurve. The stroke width
		// already set is kept.
		if(!isNotSettingsCurve)
			mCurveType=1;
	}
	/**
	 *  Set Second curve fill color
	 * @param fillcolor -second curve fill color
	 */
	void setSecondCurveColor(int fillcolor){
		// Must run before any draw with two curves, because DrawSecondCurve draws with this paint.
		secondCurvePaint = new Paint();
		secondCurvePaint.setStyle( Paint.Style.STROKE );
		secondCurvePaint.setColor(fillcolor);
		secondCurvePaint.setStrokeWidth( getResources().getDimension(R.dimen.equalizer_curve_width));
		secondCurvePaint.setAntiAlias(true);
	}
	/**
	 * Sets the canvas to allow drawing only within canvas and draw
	 * the BezierCurve, square on node points, hollow / filled circles on other
	 * points another bezier curve on the canvas.
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		mCanvas = canvas;
		if(mBoundRect == null){
			return;
		}else{
			canvas.clipRect( mBoundRect);
			canvas.drawColor( Color.TRANSPARENT);
			DrawCurve();
			// Models beyond the second are ignored.
			if(mNoOfCurves == 2){
				setRefCurvePoints();
				DrawSecondCurve();
			}
		}
		
	}
	
	/**
	 * Method to update the preset curve.This will be called
	 * once user updates the curve by user interaction.
	 * @param eqdata -update new curve points
	 */
	protected void updateCurve(ArrayList<EQCurveModel> eqdata){
		mEqData = eqdata;
		mNoOfCurves=mEqData.size();
		mPointsList= mEqData.get(0).getNodes();
		mFirstControlPoints= mEqData.get(0).getFirstControlPoints();
		mSecondControlPoints= mEqData.get(0).getSecondControlPoints();
		// The old segments are dropped here before the redraw.
		mPath.reset();
		postInvalidate();
	}
	
	/**
	 *  Draw Main curve
	 */
	void DrawCurve(){
		mPath.reset();
		int i=0;
		// Segment i runs from node i to node i+1 using control points i, so each control list
		// needs at least nodes-1 entries. Fewer than two nodes draws nothing. Each moveTo starts
		// its own subpath.
		for(; i<mPointsList.size()-1; i++){
			mPath.moveTo( mPointsList.get(i).x, mPointsList.get(i).y);
			mPath.cubicTo( mFirstControlPoints.get(i).x, mFirstControlPoints.get(i).y,
					mSecondControlPoints.get(i).x, mSecondControlPoints.get(i).y,
					mPointsList.get(i+1).x, mPointsList.get(i+1).y);
			
		}
		mCanvas.drawPath( mPath, mPaint);
	
		// Type 2 adds markers and needs at least two nodes, because the last square reads index 1
		// even when the circle loop does not run.
		if(mCurveType==2){
			//Draw squares for first and last curve Points
			float left =mPointsList.get(0).x - mSquareSide/2;
			float top= mPointsList.get(0).y- mSquareSide/2;
			float right= left + mSquareSide;
			float bottom = top + mSquareSide;
			mCanvas.drawRect(left, top, right, bottom, mCirclePaintFill);
			// Fill first and outline second, so the border stays visible.
			mCanvas.drawRect(left, top, right, bottom, mCirclePaint);
			int index;
			for(index=1;index<mPointsList.size()-1;index++){
				//Draw circles between first and last curve points
				mCanvas.drawCircle(mPointsList.get(index).x, mPointsList.get(index).y, mRadius, mCirclePaint);
				// The fill is drawn after the outline, so it covers the outline's inner half.
				mCanvas.drawCircle(mPointsList.get(index).x, mPointsList.get(index).y, mRadius, mCirclePaintFill);
			}
			//Draw square for last curve point
			float left1,top1,right1,bottom1;
			// After the loop, index equals size-1, which is the last node.
			left1 =mPointsList.get(index).x - mSquareSide/2;
			top1= mPointsList.get(index).y- mSquareSide/2;
			right1= left1 + mSquareSide;
			bottom1 = top1 +mSquareSide ;
			mCanvas.drawRect(left1, top1, right1, bottom1, mCirclePaintFill);
			mCanvas.drawRect(left1, top1, right1, bottom1, mCirclePaint);
		}
	}

	/**
	 *  Draw second (reference) curve
	 */
	void DrawSecondCurve(){
		// Drops the first curve's segments so they are not drawn again with the second paint.
		mPath.reset();
		int j=0;
		for(; j<mrefPointsList.size()-1; j++){
			mPath.moveTo( mrefPointsList.get(j).x, mrefPointsList.get(j).y);
			mPath.cubicTo( mrefFirstControlPoints.get(j).x, mrefFirstControlPoints.get(j).y,
					mrefSecondControlPoints.get(j).x, mrefSecondControlPoints.get(j).y,
					mrefPointsList.get(j+1).x, mrefPointsList.get(j+1).y);
		}
		mCanvas.drawPath( mPath, secondCurvePaint);
	}
	
	/**
	 * Set reference preset data from the second curve model
	 */
	private void setRefCurvePoints(){
		mrefPointsList= mEqData.get(1).getNodes();
		mrefFirstControlPoints= mEqData.get(1).getFirstControlPoints();
		mrefSecondControlPoints= mEqData.get(1).getSecondControlPoints();
	}
}
