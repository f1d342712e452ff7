/*
 * Renders one help page from a HelperPositionBean passed in the fragment arguments. The bean's
 * boxed Float[] lists are copied into primitive float[] lists and given to HelpView together with
 * the alignment and arrow flags. After that, one TextView per layout point is placed inside
 * HelpView at that point's margins. Keeping the bean in the arguments through newInstance lets the
 * fragment rebuild the same page when it is recreated.
 */
package com.lordetro.captune.view.help;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.view.SupportedBaseFragment;

import java.util.ArrayList;

public class HelperFragment extends SupportedBaseFragment {
	
	/**
	 * Boxed coordinate rows copied from the bean; each getter below unboxes them before HelpView
	 * receives them.
	 */
	private ArrayList<Float[]> mshowcaseXYR = new ArrayList<Float[]>();
	private ArrayList<Float[]> mshowcaseXY = new ArrayList<Float[]>();
	private ArrayList<Float[]> mshowcaselineXY = new ArrayList<Float[]>();
	private ArrayList<Float[]> mCurveBend = new ArrayList<Float[]>();
	private int mAlignment[];
	private boolean mLeftArrowFlags[];
	private HelpView showCaseView;
	private HelperPositionBean mHelperBean;
	/**
	 * Stores the bean under "helperbean", the key onCreate reads it back from.
	 */
	public static HelperFragment newInstance(HelperPositionBean helperPositionBean) {

		HelperFragment myFragment = new HelperFragment();

		Bundle args = new Bundle(1);
		args.putParcelable("helperbean", helperPositionBean);

		myFragment.setArguments(args);
		return myFragment;
	}

	public HelperFragment() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle!=null)
		{
			mHelperBean = bundle.getParcelable("helperbean");
			if(mHelperBean != null)
			{
				mshowcaseXYR = mHelperBean.getShowcaseXYR();
				mshowcaseXY = mHelperBean.getLayoutXY();
				mshowcaselineXY = mHelperBean.getLineXY();
				mCurveBend = mHelperBean.getCurveBend();
				mAlignment = mHelperBean.getAlign();
				mLeftArrowFlags = mHelperBean.getLeftArrow();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		  View view = inflater.inflate(R.layout.fragment_helper, container, false);
		  // Without a bean the inflated layout is returned with no showcase or text.
		  if(mHelperBean!=null){
			 showCaseView = (HelpView)view.findViewById(R.id.showcase);
			  
			 // Shapes are set on HelpView before the text views are added as its children.
			 initShowcaseView();
			 initTextLayout();
		  }
		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
	}
	
	private void initTextLayout() {

		// One TextView per layout point; the bean needs a title at every index i.
		ArrayList<float[]> fmshowcaseXY = getshowCaseflaotXY();

		 
		 Display display = mActivityContext.getWindowManager().getDefaultDisplay();
		 Point size = new Point();
		 display.getSize(size);
		 int width = size.x;
			 // Text blocks are 60% of the display width, for example 648 px on a 1080 px wide
			 // display.
			 int widthTextContainer = (int) ((width) * 0.6);

		for (int i = 0; i < fmshowcaseXY.size(); i++) {
			TextView textView = new TextView(mActivityContext);
			textView.setText(Html.fromHtml(mHelperBean.getTitle(i)));

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					widthTextContainer, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = (int) fmshowcaseXY.get(i)[0];
			params.topMargin = (int) fmshowcaseXY.get(i)[1];
			textView.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));

			// A title containing a newline is centred horizontally, keeps its margins, wraps its
			// own width and uses the highlight colour instead of the contrast colour.
			if (mHelperBean.getTitle(i).contains("\n")) {
				textView.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				textView.setTextColor(Color.parseColor(AppThemeUtils.smHighlightColor));

			}
			textView.setLayoutParams(params);
			textView.setVerticalScrollBarEnabled(true);
			// The scrolling movement method, with the scrollbar enabled, lets long text scroll
			// inside its block.
			textView.setMovementMethod(new ScrollingMovementMethod());
			showCaseView.addView(textView);
		}

	}

	private void initShowcaseView() {
		
		showCaseView.setCirclePos(getshowCaseflaotXYR(), getshowCaseLineXY(), getcurveBend(), getAlignment(), getLeftArrowFlag());
		
	}
	
	/**
	 * Copies each row element by element; a null element would fail when unboxed.
	 */
	private ArrayList<float[]> getshowCaseflaotXYR() {
		ArrayList<float[]> mshowcaseXY = new ArrayList<float[]>();
		for (int i = 0; i < mshowcaseXYR.size(); i++) {
			Float[] f = mshowcaseXYR.get(i);
			float[] farr = new float[f.length];
			for (int k = 0; k < farr.length; k++) {
				farr[k] = f[k];
			}
			mshowcaseXY.add(farr);
		}
		return mshowcaseXY;
	}
	
	private ArrayList<float[]> getshowCaseflaotXY() {
		ArrayList<float[]> mshowcaseXY = new ArrayList<float[]>();
		for (int i = 0; i < this.mshowcaseXY.size(); i++) {
			Float[] f = this.mshowcaseXY.get(i);
			float[] farr = new float[f.length];
			for (int k = 0; k < farr.length; k++) {
				farr[k] = f[k];
			}
			mshowcaseXY.add(farr);
		}
		return mshowcaseXY;
	}
	
	private ArrayList<float[]> getshowCaseLineXY() {
		ArrayList<float[]> mshowcaseXY = new ArrayList<float[]>();
		for (int i = 0; i < mshowcaselineXY.size(); i++) {
			Float[] f = mshowcaselineXY.get(i);
			float[] farr = new float[f.length];
			for (int k = 0; k < farr.length; k++) {
				farr[k] = f[k];
			}
			mshowcaseXY.add(farr);
		}
		return mshowcaseXY;
	}
	/**
	 * Unlike the other getters, a null list gives an empty result. If copying fails, the error is
	 * printed and the rows copied so far are returned.
	 */
	private ArrayList<float[]> getcurveBend() {
		ArrayList<float[]> mshowcaseXY = new ArrayList<float[]>();
		 try {
			for (int i = 0; i < (mCurveBend!=null?mCurveBend.size():0); i++) {
			 
					 Float[] f = mCurveBend.get(i);
					 float[] farr = new float[f.length];
					 for (int k = 0; k < farr.length; k++) {
						 farr[k] = f[k];
					 }
					 mshowcaseXY.add(farr);
				 
			}
		} catch(Exception e){
			e.printStackTrace();
		}
		return mshowcaseXY;
	}
	
	/**
	 * Returns the bean's array itself, which may be null.
	 */
	private int[] getAlignment(){
		return mAlignment;
	}

	private boolean[] getLeftArrowFlag(){
		return mLeftArrowFlags;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the bean, the lists and the view reference once the fragment is destroyed.
		mHelperBean = null;
		mshowcaseXYR = null;
		mshowcaseXY = null;
		mshowcaselineXY = null;
		mCurveBend = null;
		mAlignment = null;
		mLeftArrowFlags = null;
		showCaseView = null;
	}
}
