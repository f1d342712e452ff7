package com.lordetro.captune.view.eq;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.lordetro.captune.controller.audioeffect.SoundSettingsController;
import com.lordetro.captune.model.EQCurveModel;
import com.lordetro.captune.model.EqualizerModel;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A double tap adds or removes a node on curve 0 and rebuilds that curve's control points.
 */
public class GestureListener extends  GestureDetector.SimpleOnGestureListener {
	
	private EqualizerModel mEqData;

	private float mStartX;
	private float mStartY;
	private float mWidth;
	private float mHeight;
	private float mSquareSide;
	private ArrayList<PointF> mNodesOnCurve;
	private ArrayList<RectF> mRectForPoints = new ArrayList<RectF>();
	
	public GestureListener(Context context, EqualizerModel eqdata,float x, float y,float w,float h){
		// On null data or null curve nodes, the fields stay at their defaults.
		if(eqdata == null){
			return;
		}
		this.mEqData = eqdata;
		this.mStartX = x;
		this.mStartY = y;
		this.mWidth = w;
		this.mHeight = h;
		
		if(mEqData.getCurveNodes() ==null)
			return;
		/*Half side of the touch square around a node: the width is
		* divided into 14 units (the maximum number of nodes)*/
		mSquareSide = (float) ((w/14.0F)*0.5);
		
		//Only one set of data will be available in Equalizer fragment
		ArrayList<EQCurveModel> curve = mEqData.getCurveNodes();
		
		mNodesOnCurve=curve.get(0).getNodes();
		int i;
		for(i=0;i<mNodesOnCurve.size()-1;i++){
			mRectForPoints.add(createRectangleForNode(mNodesOnCurve.get(i)));
			
		}
	}
	/**
	 * Only the vertical bounds of the tap are checked. Node spacing uses mSquareSide, half of one
	 * fourteenth of the width: w=700 gives 25, so a new node must be at least 50 in x from every
	 * node.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {

		//Check the tap is inside canvas
		if(e.getY() < mStartY || e.getY() > mStartY + mHeight)
			return false;
		
		//obtain 3 sets of data
		ArrayList<EQCurveModel> curveNodes = new ArrayList<EQCurveModel>();
		PointF curveNodesOnCurrentTouch =new PointF();
		curveNodesOnCurrentTouch.x = e.getX();
		curveNodesOnCurrentTouch.y = e.getY();
		
		ArrayList<PointF> nodesOnCurve = mEqData.getCurveNodes().get(0).getNodes();
		ArrayList<PointF> cp1OnCurve = mEqData.getCurveNodes().get(0).getFirstControlPoints();
		ArrayList<PointF> cp2OnCurve = mEqData.getCurveNodes().get(0).getSecondControlPoints();
		
		/*Validation for adding extra points- avoid addition if two points
		are too close or more than 13 nodes are added*/
		int index = validatePoints(curveNodesOnCurrentTouch);
				
		// End nodes are never removed. A hit on them goes to the add branch, where the spacing
		// check rejects it. The add branch caps the curve at 14 nodes.
		if (index == -1 || index == 0 || index == nodesOnCurve.size()-1){

			//if the tap is not localized add one node at current tap position
			if((nodesOnCurve.size()) >= 14)
				return false;
			else{
				for(int i=0; i<mNodesOnCurve.size(); i++){
					if(Math.abs(mNodesOnCurve.get(i).x - curveNodesOnCurrentTouch.x) < mSquareSide*2)
						return false;
				}
				nodesOnCurve.add(curveNodesOnCurrentTouch);
			}
			
		}else{
			//delete the selected node from the Node points List
			nodesOnCurve.remove(index);
		}			
		// A new node is appended at the end, so the list is sorted before control points are
		// computed.
		Collections.sort(nodesOnCurve, new CoordiantesComparator());
		
		//To draw new curve get the control points
		cp1OnCurve.clear();
		cp2OnCurve.clear();
		SoundSettingsController.getControlPoints(nodesOnCurve,cp1OnCurve,cp2OnCurve, mStartX, mStartY, mWidth, mHeight);
		
		//Set the updated data
		EQCurveModel curvedata = new EQCurveModel();
		curvedata.setNodes(nodesOnCurve);
		curvedata.setFirstControlPoints(cp1OnCurve);
		curvedata.setSecondControlPoints(cp2OnCurve);
		
		// The new list holds only curve 0, so any other curve models are replaced.
		curveNodes.add(0, curvedata);
		mEqData.setCurveNodes(curveNodes);
		return true;
	}

	
	/**
	 * Returns the index of the first node whose square overlaps the tap's square. Returns -1 when
	 * no square overlaps, or when a node is within 2*mSquareSide in x but not in y. The scan stops
	 * at that node.
	 */
	protected int validatePoints(PointF currentTap){
		//create rectangles for the tapped points rectangles. 
		RectF currentTapRect = createRectangleForNode(currentTap);
		ArrayList<EQCurveModel> curve = mEqData.getCurveNodes();
		mNodesOnCurve=curve.get(0).getNodes();
		mRectForPoints.clear();
		for(int index=0; index<mNodesOnCurve.size(); index++){
			RectF rect = createRectangleForNode(mNodesOnCurve.get(index));
			// RectF.intersect shrinks rect to the overlap. rect is not used afterwards.
			if(rect.intersect(currentTapRect))
				return index;
			else if(Math.abs(mNodesOnCurve.get(index).x - currentTap.x) < mSquareSide*2)
				return -1;
			else
				mRectForPoints.add(rect);
		}
		return -1;
	}

	protected RectF createRectangleForNode(PointF node){
		//getting the square
		float left = (float) (node.x - mSquareSide);
		float top = (float) (node.y - mSquareSide);
		float rvght = (float) (left + mSquareSide*2);
		float rvbtm = (float) (top + mSquareSide*2);
		//creating a new rectangle with opposite corner point of square.
		RectF r = new RectF(left, top, rvght, rvbtm);
		return r;
	}

	//to check for drag action, if the movement is only 1 unit then no drag is active
	protected boolean checkForMovement(PointF pointA, PointF pointB){
		// True only when pointA lies more than 2*mSquareSide to the right of pointB. With 25,
		// A.x=160 and B.x=100 give 135 > 125.
		float rightTouchPointCoordinate = (float) (pointA.x - mSquareSide);
		float leftTouchPointCoordinate =  (float) (pointB.x + mSquareSide);
		if(rightTouchPointCoordinate <= leftTouchPointCoordinate)
			return false;
		else return true;
	}
	
	/**
	 * The squares overlap when both |dx| and |dy| are below 2*mSquareSide. Only the local tap
	 * rectangle is shrunk.
	 */
	protected boolean checkForIntersection(PointF currentTap, PointF nodes){
		//create rectangles for the tapped points rectangles. 
		RectF currentTapRect = createRectangleForNode(currentTap);
		RectF nodeRect = createRectangleForNode(nodes);
		if(currentTapRect.intersect(nodeRect))
			return true;
		else
			return false;
	}
	
}
