package com.lordetro.captune.view.eq;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioeffect.IDeviceContextChanged;
import com.lordetro.captune.controller.audioeffect.SoundSettingsController;
import com.lordetro.captune.controller.audioplayer.FFTDataObserver;
import com.lordetro.captune.model.EQCurveModel;
import com.lordetro.captune.persistence.PresetHelper;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.CustomAlertDialog;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.BaseFragment;
import com.lordetro.captune.view.device.DeviceObserver;
import com.lordetro.captune.view.device.EQSoundModesFragment;
import com.lordetro.captune.view.help.HelperPositionBean;
import com.lordetro.captune.view.help.HelperViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class EQDetailFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener, IDeviceContextChanged, Observer {
    private static final String TAG = "EqContentPanel";
    private TextView mPresetText;
    private ListView mPresetList;
    private LinearLayout mEqLayout;
    /**
     * The seven bars built by showEQBands, in band order; bar at index i has view id i + 1.
     * updateEQBands indexes 0..6, so the list must have been filled in bar mode before it runs.
     */
    private ArrayList<VerticalSeekBar> mEqBar = new ArrayList<VerticalSeekBar>();
    private FreeCurveView mCurveFull;
    private ImageView mImgEqToggle, mEqImageView, mPresetDropDown, mImgEffects;
    private PresetAdapter mPresetsAdapter;
    private RelativeLayout mVisualizerRelativeLayout, mEffectsDetail, mEffectsBarLlyt;
    private TableLayout mEffectsBar;
    private Button mBtnSoundCheck;
    private SeekBar mCurrentSeekBar;
      /**
       * Static, so it is shared by every instance of the fragment; startGainValuesUpdateTimer
       * cancels the previous timer before creating a new one, so at most one created here is
       * running.
       */
      private static Timer sGainValuesUpdateTimer;
    private View mSoundChkLyt, myFragmentView;
    private VisualizerView mVisualizerView;
    private ImageView mImgAddPreset;
    /**
     * Period in milliseconds for scheduleAtFixedRate, giving about five gain pushes per second
     * while a bar or node is being dragged.
     */
    private final static int TIMER_INTERVAL = 200;
    private float mEqHeight;
    private float mEqWidth;
    /**
     * Top of the drawable band inside the panel: mStartY plus one twenty-sixth of mEqHeight. For
     * mEqHeight 520 the slice is 20, so this is 20 and mActualEQCanvasHeight is 480, spanning y 20
     * to 500.
     */
    private float mActualStartEQCanvasY;
    private float mActualEQCanvasHeight;
    private GestureDetector mGestureDetector;
    /**
     * Horizontal distance below which an interior curve node counts as crowded by a neighbour; set
     * in onCreateView to one band slot plus a dimension gap and read only in updateEQValues.
     */
    private float mMinGapYMove;
    /**
     * Records which panel was showing when the preset list opened, true for the sound-check layout
     * and false for the effects bar, so closeEqPresets can show the same one again.
     */
    private boolean isSounCheckVisible = false;
    private GestureListener mGestureListener;
    private EqStateChangeListener mEqStateListener;
    /**
     * Canvas origin passed to every coordinate conversion; nothing in this class changes it from
     * 0.
     */
    private float mStartX = 0;
    private float mStartY = 0;
    /**
     * True once bars, curve or preset were changed in the current editor. Switching from bars to
     * curve regenerates the curve from band gains only when this is set; displayEqualizer, the
     * switch to bars and onDeviceSoundSettingsChanged reset it.
     */
    private boolean mEQTweaked = false;
    /**
     * Index into the curve node list of the node being dragged, or -1 when no node is held; the
     * first move after a reset selects the node and later moves change it.
     */
    private int mIndex = -1;
    /**
     * Screen rectangle of each measured view, filled asynchronously by getViewsPosition and handed
     * with the help pages to HelperViewUtil.sendPointsToActivity.
     */
    private Map<View,Rect> view_to_rect = new HashMap<View,Rect>();
    private ArrayList<View> viewsList =  new ArrayList<View>();
    private ArrayList<HelperPositionBean> mHelperBeanArray = new ArrayList<HelperPositionBean>();
    private ArrayList<HelperViewUtil> mHelperViewUtilArray = new ArrayList<HelperViewUtil>();
    private EQSoundModesFragment mEQSOundModesFragment;
    private LinearLayout mLayoutEqDropDown;
    /**
     * Count of layout callbacks received since the last getViewsPosition call; the points are sent
     * when it reaches that call's list size.
     */
    private int pos = 0;
    // This flag is used to make the preset addition icon visible only after eq
    // has been turned on and discrete eq bands are shown.
    private boolean smImgAddPresetFlag = false;
    private CustomAlertDialog mAlertDialog = null;
    private CustomAlertDialog mPresetAlertDialog = null;
    
    /**
     * The hosting activity must implement this; onAttach casts the activity to it and
     * showHelpScreen uses it to deliver cached help positions.
     */
    public interface EqStateChangeListener {
        void onViewPointsGlobalListener(ArrayList<HelperPositionBean> helperBeanArray);
    }
        
    /**
     * Builds the view tree once per orientation. Portrait inflates the layout with the sound-check
     * area and adds an EQSoundModesFragment into its container; landscape inflates a layout
     * without them, so mSoundChkLyt, mBtnSoundCheck and mEQSOundModesFragment stay null there and
     * every use of them below sits behind a portrait check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {

        Logger.d(TAG, "onCreateView()");
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            myFragmentView = inflater.inflate(R.layout.fragment_eq_detail, container, false);
            mEQSOundModesFragment = new EQSoundModesFragment();
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragTransaction = fragmentManager
                    .beginTransaction();
            fragTransaction.add(R.id.fragment_eq_sound_modes,
                    mEQSOundModesFragment);
            fragTransaction.commit();
            mSoundChkLyt=(View)myFragmentView.findViewById(R.id.rlyt_sound_check_detail);
            mSoundChkLyt.setVisibility(View.VISIBLE);
        } else {
            myFragmentView = inflater.inflate(R.layout.eq_fragment_landscape, container, false);
        }

        mPresetDropDown = (ImageView) myFragmentView.findViewById(R.id.img_view_eq_drop_down);
        AppUtils.setActiveFilter(mPresetDropDown);
        mPresetList =(ListView)myFragmentView.findViewById(R.id.lst_preset);
        mPresetList.setDividerHeight(0);
        mEqLayout = (LinearLayout) myFragmentView.findViewById(R.id.ll_graphiceq);
        mPresetText = (TextView) myFragmentView.findViewById(R.id.txt_view_custom);
        // Caps the preset label to a quarter of the screen width, e.g. 270 px on a 1080 px wide
        // screen.
        int barWidth = AppUtils.getScreenWidth(mActivityContext) / 4;
        mPresetText.setMaxWidth(barWidth);

        mLayoutEqDropDown = (LinearLayout) myFragmentView.findViewById(R.id.eq_dropdown_layout);
        mLayoutEqDropDown.setOnClickListener(this);
        mImgAddPreset = (ImageView) myFragmentView.findViewById(R.id.img_view_eq_add);
        mImgEqToggle = (ImageView) myFragmentView.findViewById(R.id.img_view_eq_bar_icon);
        mEqImageView = (ImageView) myFragmentView.findViewById(R.id.img_actionbar_eq);
        mVisualizerRelativeLayout = (RelativeLayout) myFragmentView.findViewById(R.id.rlyt_visualisation_layout);
        // Must run before the visualizer setup and the divider placement below, because it
        // computes mActualStartEQCanvasY and mActualEQCanvasHeight that both read.
        displayEqualizer();
        setupVisualizerFxAndUI();
        mPresetText.setText(PresetHelper.getStringForGivenPresetResourcID(mActivityContext,SoundSettingsController.getCurrentPreset()));
        ((View)myFragmentView.findViewById(R.id.Horizontal_divider)).setY((int)(mActualStartEQCanvasY+mActualEQCanvasHeight/2));
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mBtnSoundCheck=(Button)myFragmentView.findViewById(R.id.btn_sond_chk);
            mBtnSoundCheck.setOnClickListener(this);
            mSoundChkLyt.setVisibility(View.VISIBLE);
        }
        mLayoutEqDropDown.setOnClickListener(this);
        mImgEqToggle.setOnClickListener(this);
        mPresetText.setOnClickListener(this);
        mPresetDropDown.setOnClickListener(this);
        mImgAddPreset.setOnClickListener(this);
        mEqImageView.setOnClickListener(this);
        mPresetList.setOnItemClickListener(this);
        AppUtils.setActiveFilter(mImgEqToggle);
        AppUtils.setActiveFilter(mImgAddPreset);
        AppUtils.setActiveFilter(mPresetDropDown);
        // One band slot plus a gap dimension; on a 1080 px wide panel the slot is 1080 / 14, about
        // 77 px. mEqWidth is set by displayEqualizer above, so this line must stay after it.
        mMinGapYMove =  mEqWidth/14 + getResources().getDimension(R.dimen.equalizer_curve_add_gap);
        return myFragmentView;

    }
    
    /**
     * Rebuilds every help page and then measures the views the pages point at. Each HelperViewUtil
     * page receives parallel lists indexed by callout: views to circle, text positions, line end
     * points, curve bends, alignments, arrow sides and title strings. Positions are fractions of
     * the display size; on a 1080 x 1920 display the first text of page one sits at 0.3 * 1080 =
     * 324 and 0.19 * 1920 = 364.8. The two device-specific pages are inserted before page four
     * only when DeviceObserver reports an Everest device, which shifts the page order.
     */
    private void initHelpScreen(){
        Logger.d(TAG, "initHelpScreen()");
        View helpRootView = getView();
        ViewGroup mRootLayout = (ViewGroup) helpRootView.findViewById(R.id.rlyt_eq_fragment);
        // All cached positions and pages are cleared first, so repeated calls from onResume do not
        // append duplicate pages.
        viewsList.clear();
        mHelperViewUtilArray.clear();
        mHelperBeanArray.clear();
        view_to_rect.clear();
        // Replaces the list with the six views handed to getViewsPosition at the end of this
        // method.
        viewsList = getAllChildren();
        Display display = mActivityContext.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;

        double eqWidth = width;  
        double eqHeight =height;
        
        // Configuring helper screen
        HelperViewUtil helperViewUtil = new HelperViewUtil();
        ArrayList<View> mCircleViewsList = new ArrayList<View>();
        // The first callout of page one circles no view; the line list for this page also starts
        // with null at the same index.
        mCircleViewsList.add(null);
        mCircleViewsList.add(mRootLayout.findViewById(R.id.txt_view_custom));
        mCircleViewsList.add(mRootLayout.findViewById(R.id.btn_sond_chk));
        mCircleViewsList.add((View)mRootLayout.findViewById(R.id.img_effects));
        helperViewUtil.setCircleViewsList(mCircleViewsList);
        ArrayList<Float[]> mTextLayoutXY =  new ArrayList<Float[]>();
        Float[] textLayoutXY = new Float[2];
        // Each pair is x then y as fractions of the display, e.g. 0.24 of the width places the
        // text a quarter of the way across.
        textLayoutXY[0] = (float) (eqWidth*.3); textLayoutXY[1] = (float) (eqHeight*.19); 
        mTextLayoutXY.add(textLayoutXY);
        textLayoutXY = new Float[2];
        textLayoutXY[0] = (float) (eqWidth*.24); textLayoutXY[1] = (float) (eqHeight*.32); 
        mTextLayoutXY.add(textLayoutXY);
        textLayoutXY = new Float[2];
        textLayoutXY[0] = (float) (eqWidth*.24); textLayoutXY[1] = (float) (eqHeight*.44); 
        mTextLayoutXY.add(textLayoutXY);
        textLayoutXY = new Float[2];
        textLayoutXY[0] = (float) (eqWidth*.24); textLayoutXY[1] = (float) (eqHeight*.6); 
        mTextLayoutXY.add(textLayoutXY);
        helperViewUtil.setTextLayoutXY(mTextLayoutXY);
        
        ArrayList<Float[]> mLineXY =  new ArrayList<Float[]>();
        mLineXY.add(null);
        Float[] lineXY = new Float[2];
        lineXY[0] = (float) (eqWidth*.19); lineXY[1] = (float) (eqHeight*.33); 
        mLineXY.add(lineXY);
        lineXY = new Float[2];
        lineXY[0] = (float) (eqWidth*.19); lineXY[1] = (float) (eqHeight*.48); 
        mLineXY.add(lineXY);
        lineXY = new Float[2];
        lineXY[0] = (float) (eqWidth*.84); lineXY[1] = (float) (eqHeight*.62); 
        mLineXY.add(lineXY);
        
        helperViewUtil.setLineXY(mLineXY);
        
        ArrayList<Float[]> mCurveBend =  new ArrayList<Float[]>();
        Float[] curveXY = new Float[2];
        curveXY[0] = 0f; curveXY[1] = 0f; 
        mCurveBend.add(curveXY);
        curveXY = new Float[2];
        curveXY[0] = 4.5f; curveXY[1] = 2f; 
        mCurveBend.add(curveXY);
        curveXY = new Float[2];
        curveXY[0] = 5.5f; curveXY[1] = 2.4f; 
        mCurveBend.add(curveXY);
        curveXY = new Float[2];
        curveXY[0] = 1.7f; curveXY[1] = 2f; 
        mCurveBend.add(curveXY);
        
        helperViewUtil.setCurveBend(mCurveBend);

        // One alignment and one arrow flag per callout, four entries matching the four titles
        // positions above.
        helperViewUtil.setAlignment(new int[]{5, 1, 2, 0});
        helperViewUtil.setLeftArrow(new boolean[]{false, true, true, false});
        helperViewUtil.setTitle(mActivityContext.getResources().getStringArray(R.array.help_EQ_page1_textArray));
        mHelperViewUtilArray.add(helperViewUtil);

        // 2nd Page
        HelperViewUtil helperViewUtil2 = new HelperViewUtil();
        ArrayList<View> mCircleViewsList2 = new ArrayList<View>();
        mCircleViewsList2.add(mRootLayout.findViewById(R.id.img_view_eq_add));
        mCircleViewsList2.add(mRootLayout.findViewById(R.id.txt_view_custom));
        helperViewUtil2.setCircleViewsList(mCircleViewsList2);
        ArrayList<Float[]> mTextLayoutXY2 =  new ArrayList<Float[]>();
        Float[] textLayoutXY2 = new Float[2];
        textLayoutXY2[0] = (float) (eqWidth*.24); textLayoutXY2[1] = (float) (eqHeight*.26); 
        mTextLayoutXY2.add(textLayoutXY2);
        textLayoutXY2 = new Float[2];
        textLayoutXY2[0] = (float) (eqWidth*.24); textLayoutXY2[1] = (float) (eqHeight*.42); 
        mTextLayoutXY2.add(textLayoutXY2);
        helperViewUtil2.setTextLayoutXY(mTextLayoutXY2);
        
        ArrayList<Float[]> mLineXY2 =  new ArrayList<Float[]>();
        Float[] lineXY2 = new Float[2];
        lineXY2[0] = (float) (eqWidth*.85); lineXY2[1] = (float) (eqHeight*.46); 
        mLineXY2.add(lineXY2);
        lineXY2 = new Float[2];
        lineXY2[0] = (float) (eqWidth*.2); lineXY2[1] = (float) (eqHeight*.3); 
        mLineXY2.add(lineXY2);
        helperViewUtil2.setLineXY(mLineXY2);
        ArrayList<Float[]> mCurveBend2 = new ArrayList<Float[]>();
        Float[] curveBend2 = new Float[2];
        curveBend2[0] = 1.3f; curveBend2[1] = 4.5f; 
        mCurveBend2.add(curveBend2);
        curveBend2 = new Float[2];
        curveBend2[0] = 4.5f; curveBend2[1] = 2f; 
        mCurveBend2.add(curveBend2);

        helperViewUtil2.setCurveBend(mCurveBend2);
        helperViewUtil2.setAlignment(new int[] { 6, 1 });
        helperViewUtil2.setLeftArrow(new boolean[] { false, true});
        helperViewUtil2
                .setTitle(mActivityContext.getResources().getStringArray(
                        R.array.help_EQ_page2_textArray));
        mHelperViewUtilArray.add(helperViewUtil2);
        
     // 3rd Page
        HelperViewUtil helperViewUtil3 = new HelperViewUtil();
        ArrayList<View> mCircleViewsList3 = new ArrayList<View>();
        mCircleViewsList3.add(mRootLayout.findViewById(R.id.img_view_eq_bar_icon));
        mCircleViewsList3.add(mRootLayout.findViewById(R.id.llyt_effects_bar));
        mCircleViewsList3.add(mRootLayout.findViewById(R.id.img_effects));
        helperViewUtil3.setCircleViewsList(mCircleViewsList3);
        ArrayList<Float[]> mTextLayoutXY3 =  new ArrayList<Float[]>();
        Float[] textLayoutXY3 = new Float[2];
        textLayoutXY3[0] = (float) (eqWidth*.24); textLayoutXY3[1] = (float) (eqHeight*.25); 
        mTextLayoutXY3.add(textLayoutXY3);
        textLayoutXY3 = new Float[2];
        textLayoutXY3[0] = (float) (eqWidth*.24); textLayoutXY3[1] = (float) (eqHeight*.4); 
        mTextLayoutXY3.add(textLayoutXY3);
        textLayoutXY3 = new Float[2];
        textLayoutXY3[0] = (float) (eqWidth*.24); textLayoutXY3[1] = (float) (eqHeight*.54); 
        mTextLayoutXY3.add(textLayoutXY3);
        helperViewUtil3.setTextLayoutXY(mTextLayoutXY3);
        
        ArrayList<Float[]> mLineXY3 =  new ArrayList<Float[]>();
        Float[] lineXY3 = new Float[2];
        lineXY3[0] = (float) (eqWidth*.2); lineXY3[1] = (float) (eqHeight*.28); 
        mLineXY3.add(lineXY3);
        lineXY3 = new Float[2];
        lineXY3[0] = (float) (eqWidth*.2); lineXY3[1] = (float) (eqHeight*.43); 
        mLineXY3.add(lineXY3);
        lineXY3 = new Float[2];
        lineXY3[0] = (float) (eqWidth*.86); lineXY3[1] = (float) (eqHeight*.6); 
        mLineXY3.add(lineXY3);
        helperViewUtil3.setLineXY(mLineXY3);
        
        ArrayList<Float[]> mCurveBend3 =  new ArrayList<Float[]>();
        Float[] curveXY3 = new Float[2];
        curveXY3[0] = 6.5f; curveXY3[1] = 2.4f; 
        mCurveBend3.add(curveXY3);
        curveXY3 = new Float[2];
        curveXY3[0] = 5.5f; curveXY3[1] = 2f; 
        mCurveBend3.add(curveXY3);
        curveXY3 = new Float[2];
        curveXY3[0] = 1.8f; curveXY3[1] = 2f; 
        mCurveBend3.add(curveXY3);
        
        helperViewUtil3.setCurveBend(mCurveBend3);
        helperViewUtil3.setAlignment(new int[] {7, 2, 0});
        helperViewUtil3.setLeftArrow(new boolean[] {true, true, false});
        helperViewUtil3.setTitle(mActivityContext.getResources().getStringArray(R.array.help_EQ_page3_textArray));
        mHelperViewUtilArray.add(helperViewUtil3);
        if (DeviceObserver.getInstance().getSupportedDevice()
	                .isEverestDevice()) {
	            HelperViewUtil helperViewUtilForEverestSound = new HelperViewUtil();
	            ArrayList<View> mCircleViewsListForEverestSound = new ArrayList<View>();
	            helperViewUtilForEverestSound
	                    .setCircleViewsList(mCircleViewsListForEverestSound);
	            ArrayList<Float[]> mTextLayoutXYForEverestSound = new ArrayList<Float[]>();
	            Float[] mTextLayoutXYForEverestSoundXY = new Float[2];
	            mTextLayoutXYForEverestSoundXY[0] = (float) (eqWidth * .24);
	            mTextLayoutXYForEverestSoundXY[1] = (float) (eqHeight * .22);
	            mTextLayoutXYForEverestSound.add(mTextLayoutXYForEverestSoundXY);
	            mTextLayoutXYForEverestSoundXY = new Float[2];
	            mTextLayoutXYForEverestSoundXY[0] = (float) (eqWidth * .24);
	            mTextLayoutXYForEverestSoundXY[1] = (float) (eqHeight * .32);
	            mTextLayoutXYForEverestSound.add(mTextLayoutXYForEverestSoundXY);
	            
	            helperViewUtilForEverestSound
	                    .setTextLayoutXY(mTextLayoutXYForEverestSound);
	
	            // Plain assignment, so the line and bend lists are the very same list object as
	            // the text positions, not copies.
	            ArrayList<Float[]> mLineXYForEverestSound = mTextLayoutXYForEverestSound;
	            helperViewUtilForEverestSound.setLineXY(mLineXYForEverestSound);
	            ArrayList<Float[]> mCurveBendForEverestSound = mTextLayoutXYForEverestSound;
	            helperViewUtilForEverestSound
	                    .setCurveBend(mCurveBendForEverestSound);
	
	            helperViewUtilForEverestSound.setAlignment(new int[] {
	                    1, 1, 1, 1 });
	            helperViewUtilForEverestSound.setLeftArrow(new boolean[] { true,
	                    true, true, true });
	            helperViewUtilForEverestSound
	                    .setTitle(mActivityContext
	                            .getResources()
	                            .getStringArray(
	                                    R.array.everest_eq_help_sound_effects_textArray));
	            mHelperViewUtilArray.add(helperViewUtilForEverestSound);
	    
	         // Everest Device
	            HelperViewUtil helperViewUtilForDirector = new HelperViewUtil();
	            ArrayList<View> mCircleViewsListForDirector = new ArrayList<View>();
	            helperViewUtilForDirector
	                    .setCircleViewsList(mCircleViewsListForDirector);
	            ArrayList<Float[]> mTextLayoutXYForDirector = new ArrayList<Float[]>();
	            Float[] mTextLayoutXYForDirectorXY = new Float[2];
	            mTextLayoutXYForDirectorXY[0] = (float) (eqWidth * .24);
	            mTextLayoutXYForDirectorXY[1] = (float) (eqHeight * .22);
	            mTextLayoutXYForDirector.add(mTextLayoutXYForDirectorXY);
	            mTextLayoutXYForDirectorXY = new Float[2];
	            mTextLayoutXYForDirectorXY[0] = (float) (eqWidth * .24);
	            mTextLayoutXYForDirectorXY[1] = (float) (eqHeight * .32);
	            mTextLayoutXYForDirector.add(mTextLayoutXYForDirectorXY);
	            
	            helperViewUtilForDirector
	                    .setTextLayoutXY(mTextLayoutXYForDirector);
	
	            // Same sharing as on the previous page: line, bend and text positions are one list
	            // object.
	            ArrayList<Float[]> mLineXYForDirector = mTextLayoutXYForDirector;
	            helperViewUtilForDirector.setLineXY(mLineXYForDirector);
	            ArrayList<Float[]> mCurveBendForDirector = mTextLayoutXYForDirector;
	            helperViewUtilForDirector
	                    .setCurveBend(mCurveBendForDirector);
	
	            helperViewUtilForDirector.setAlignment(new int[] {
	                    1 });
	            helperViewUtilForDirector.setLeftArrow(new boolean[] { true,
	                    true, true, true });
	            helperViewUtilForDirector
	                    .setTitle(mActivityContext
	                            .getResources()
	                            .getStringArray(
	                                    R.array.everest_eq_help_director_textArray));
	            mHelperViewUtilArray.add(helperViewUtilForDirector);
	        }
        
        // 4th Page
        HelperViewUtil helperViewUtil4 = new HelperViewUtil();
        ArrayList<View> mCircleViewsList4 = new ArrayList<View>();
        helperViewUtil4.setCircleViewsList(mCircleViewsList4);
        ArrayList<Float[]> mTextLayoutXY4 =  new ArrayList<Float[]>();
        Float[] textLayoutXY4 = new Float[2];
        textLayoutXY4[0] = (float) (eqWidth*.24); textLayoutXY4[1] = (float) (eqHeight*.22); 
        mTextLayoutXY4.add(textLayoutXY4);
        textLayoutXY4 = new Float[2];
        textLayoutXY4[0] = (float) (eqWidth*.24); textLayoutXY4[1] = (float) (eqHeight*.32); 
        mTextLayoutXY4.add(textLayoutXY4);
        textLayoutXY4 = new Float[2];
        textLayoutXY4[0] = (float) (eqWidth*.24); textLayoutXY4[1] = (float) (eqHeight*.42); 
        mTextLayoutXY4.add(textLayoutXY4);
        textLayoutXY4 = new Float[2];
        textLayoutXY4[0] = (float) (eqWidth*.24); textLayoutXY4[1] = (float) (eqHeight*.52); 
        mTextLayoutXY4.add(textLayoutXY4);
        textLayoutXY4 = new Float[2];
        textLayoutXY4[0] = (float) (eqWidth*.24); textLayoutXY4[1] = (float) (eqHeight*.62); 
        mTextLayoutXY4.add(textLayoutXY4);
        helperViewUtil4.setTextLayoutXY(mTextLayoutXY4);
        
        // Page four also reuses its five text positions as line and bend lists, and circles no
        // views.
        ArrayList<Float[]> mLineXY4 = mTextLayoutXY4;
        helperViewUtil4.setLineXY(mLineXY4);
        ArrayList<Float[]> mCurveBend4 = mTextLayoutXY4;
        helperViewUtil4.setCurveBend(mCurveBend4);

        helperViewUtil4.setAlignment(new int[]{1, 1, 1, 1});
        helperViewUtil4.setLeftArrow(new boolean[]{true, true, true, true});
        helperViewUtil4.setTitle(mActivityContext.getResources().getStringArray(R.array.help_EQ_page4_textArray));
        mHelperViewUtilArray.add(helperViewUtil4);
        // Runs last because the final layout callback in getViewsPosition passes
        // mHelperViewUtilArray, which must already hold every page.
        getViewsPosition(viewsList);
    }
    
    /**
     * Views measured for the help overlay. mImgEffects and mEffectsBarLlyt are only assigned in
     * onResume from the child fragment, and mBtnSoundCheck only in portrait, so this is used after
     * onResume in portrait.
     */
    private ArrayList<View> getAllChildren(){ 
        ArrayList<View> child = new ArrayList<View>();
        child.add(mPresetText);
        child.add(mBtnSoundCheck);
        child.add(mImgEffects);
        child.add(mImgAddPreset);
        child.add(mImgEqToggle);
        child.add(mEffectsBarLlyt);
        return child;
    }
    /**
     * Registers a one-shot global layout listener on each view. Each callback records the view's
     * on-screen rectangle, removes itself, and bumps pos; when pos reaches the list size the
     * collected rectangles and help pages go to the activity. For six views the sixth callback
     * sends them, whatever order the callbacks arrive in.
     */
    public void getViewsPosition( ArrayList<View> viewlist){
      final  int size = viewlist.size();
        Logger.d(TAG, "getViewsPosition():-" + size);
        // pos is a field, so it is reset here and counts only toward this call's list size.
        pos = 0;
        for(final View v : viewlist){
            ViewTreeObserver vto = v.getViewTreeObserver(); 
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                
                @Override
                public void onGlobalLayout() {
                int location[] = new int[2];
                v.getLocationOnScreen(location);
                Rect mRect = new Rect(location[0], location[1],
                        location[0] + v.getWidth(), location[1]
                                + v.getHeight());
                // Replaces any rectangle stored for the view by an earlier measurement.
                view_to_rect.remove(v);
                view_to_rect.put(v, mRect);
                // Removing the listener inside its own callback makes each registration report
                // exactly once.
                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                pos++;
                if(pos >= size )
                HelperViewUtil.sendPointsToActivity(mHelperViewUtilArray,
                        mHelperBeanArray, view_to_rect, false,false);
            }

        });
        
        }
        
        
    }
    /**
     * Fails fast with ClassCastException when the host activity does not implement
     * EqStateChangeListener, since mEqStateListener is used without a null check.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mEqStateListener = (EqStateChangeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    "EQDetailFragment must implement PlayerDetailListener");
        }
    }

    /**
     * Sizes the panel and builds the active editor. The screen width is split into 14 equal slots
     * whose 15 edges go to the controller; for a 1080 px width the step is about 77.14, giving 0,
     * 77.1, 154.3 ... 1002.9 and a last edge forced to exactly 1080. The drawable band then loses
     * one twenty-sixth of the height at top and bottom. View value 256 builds the bars, any other
     * value the free curve.
     */
    private void displayEqualizer() {

        mEqWidth = AppUtils.getScreenWidth(mActivityContext);
        mEqHeight  = getEQPanelHeight(mActivityContext);
        float[] bandspos = new float[15];
        float w1bands = mEqWidth / 14f;
        for (int i = 0; i < 14; i++)
            bandspos[i] = mStartX + (i * w1bands);

        // Setting the last edge directly avoids a float sum falling short of the panel width.
        bandspos[14] = mEqWidth;
        SoundSettingsController.setBandsPosition(bandspos);

        float canvasheightEq14th = mEqHeight / 26f;
        mActualStartEQCanvasY = mStartY + canvasheightEq14th;
        mActualEQCanvasHeight = mEqHeight - (canvasheightEq14th * 2);

        mEQTweaked = false;
        if (SoundSettingsController.getCurretnEQView() == 256) {
            mImgEqToggle.setImageResource(R.drawable.eq_curve);
            mImgEqToggle.setContentDescription(getResources().getString(
                    R.string.img_curve));
            AppUtils.setActiveFilter(mImgEqToggle);
            showEQBands();
        } else {
            mImgEqToggle.setImageResource(R.drawable.eq_bars);
            mImgEqToggle.setContentDescription(getResources().getString(
                    R.string.img_bar));
            AppUtils.setActiveFilter(mImgEqToggle);
            showFreeCurve();
        }
    }

    /**
     * Subtracts the fixed heights laid out around the panel from the screen height; the set of
     * subtracted dimensions differs per orientation.
     */
    private float getEQPanelHeight(Activity activity) {
        // eq panel height = screen height minus the bars, margins and gaps
        // laid out around the eq panel
        float lEqPanelHeight =0; 
        // in landscape mode
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			lEqPanelHeight = (float) AppUtils.getScreenHeight(activity) 
											- getResources().getDimension(R.dimen.sub_navigation_bar_height) 												
											- getResources().getDimension(R.dimen.eq_indicators_height)
											- getResources().getDimension(R.dimen.eq_indicators_bottom_margin)
											- getResources().getDimension(R.dimen.eq_landscape_gap) * 2;
		}
		else
		{
	        lEqPanelHeight =   (float) ((float) AppUtils.getScreenHeight(activity) 
	        											- AppUtils.getActionBarHight(activity) 
	        											- getResources().getDimension(R.dimen.sub_navigation_bar_height) 
	        											- getResources().getDimension(R.dimen.eq_sound_check_height) 
	        											- getResources().getDimension(R.dimen.eq_effects_bar_height)								
	        											- getResources().getDimension(R.dimen.eq_sliders_top_margin) 
	        											-( getResources().getDimension(R.dimen.eq_indicators_top_margin)
											        		+ getResources().getDimension(R.dimen.eq_indicators_bottom_margin))
											        	- getResources().getDimension(R.dimen.eq_indicators_height) 
											        	- getResources().getDimension(R.dimen.divider_width_half) * 2);
	    
	        // Looks up the platform's status bar height by resource name; if the lookup returns 0
	        // nothing is subtracted for it.
	        int resourceId = this.getResources().getIdentifier(
	                "status_bar_height", "dimen", "android");
	        if (resourceId > 0) {
	            lEqPanelHeight -= this.getResources().getDimensionPixelSize(resourceId);
	        }
	        // One further pixel is removed in portrait only.
	        lEqPanelHeight -=1.0f;
		}
        return lEqPanelHeight;
    }

    /**
     * Creates the seven bars from the current preset's 14 gains. Each bar shows the average of a
     * gain pair converted to progress: gains 3 and 5 give 4 dB, and (4 + 12) / 24 * 100 = 66.67,
     * truncated to 66. Bar i is positioned from band edge 2i + 1, e.g. about 77 px for the first
     * bar on a 1080 px wide screen.
     */
    private void showEQBands() {
        float[] dbValues = new float[7];
        float gainvalues[] = SoundSettingsController.getGainValuesForCurrentPreset(mActivityContext);
        for (int i = 0; i < 7; i++)
            dbValues[i] = getProgressValueOfDb(((gainvalues[i * 2] + gainvalues[i * 2 + 1]) / 2), 100);

        mEqBar.clear();

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        int increment = 0;

        for (int i = 0; i < 7; i++) {
            VerticalSeekBar bar = new VerticalSeekBar(mActivityContext,mActualStartEQCanvasY,
                    mActualEQCanvasHeight);
            // The id, 1 to 7, is what onStopTrackingTouch and the timer task pass to
            // changeBandGainValue as the band number.
            bar.setId(i + 1);
            increment = (int) SoundSettingsController.getBandsPosition()[i * 2 + 1];
            bar.setLeft(increment);
            bar.setOnSeekBarChangeListener(this);
            bar.setProgress((int) dbValues[i]);
            mEqBar.add(bar);
            mEqLayout.addView(bar, lp);
        }
    }

    /**
     * Loads the curve for the current preset and adds a FreeCurveView with its gesture handling.
     * Stored node points are converted into canvas coordinates by the controller; without them the
     * nodes are cleared and rebuilt from the band gains. If the controller then has no equalizer
     * data, the method returns before creating any view, leaving the panel empty.
     */
    private void showFreeCurve() {

        ArrayList<PointF> newNodes = PresetHelper.getNodePointsForPreset(mActivityContext,SoundSettingsController.getCurrentPreset());
        if (newNodes != null) {
            SoundSettingsController.getNewNodes(newNodes, mStartX,mActualStartEQCanvasY, mEqWidth, mActualEQCanvasHeight);
        } else {
             SoundSettingsController.setCurveNodes(null);
             SoundSettingsController.translateBandsToCurve(mActivityContext,
                     mStartX, mActualStartEQCanvasY, mEqWidth,mActualEQCanvasHeight);
        }

        if (SoundSettingsController.getEqualizerData() == null)
            return;

        mCurveFull = new FreeCurveView(mActivityContext, 2);
        mCurveFull.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The curve view gets the full panel height, while the gesture listener below works inside
        // the narrower drawable band.
        mCurveFull.setCanvasCoOrdinates(mStartX, mStartY, mEqWidth, mEqHeight);
        mCurveFull.create(SoundSettingsController.getCurveNodes());

        mCurveFull.setOnTouchListener(this);

        mGestureListener = new GestureListener(mActivityContext,
                SoundSettingsController.getEqualizerData(), mStartX,
                mActualStartEQCanvasY, mEqWidth, mActualEQCanvasHeight);
        mGestureDetector = new GestureDetector(mActivityContext, mGestureListener);
        mGestureDetector.setOnDoubleTapListener(mGestureListener);
        mEqLayout.addView(mCurveFull);

    }

 
    /**
     * Handles every click registered in onCreateView, dispatching on the clicked view's id.
     */
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.btn_sond_chk:

        	// The sound check needs the equalizer on, so it is switched on before launching the
        	// sound check activity with request code 101.
        	if (!SoundSettingsController.getStatus("Equalizer",mActivityContext)) 
        		 ChangeEQStatus(true);
            
            Intent soundPlay;
            soundPlay = new Intent();
            soundPlay.setClass(mActivityContext, PhorAuderActivity.class);
            mActivityContext.startActivityForResult(soundPlay, 101);
            //This is used for translation animation
            mActivityContext.overridePendingTransition(R.anim.slide_in_up ,R.anim.alpha_fadeout);

            break;

        case R.id.eq_dropdown_layout:
        case R.id.img_view_eq_drop_down:
        case R.id.txt_view_custom:
            // The drop-down's tag, "down" or "up", records whether the list is closed or open;
            // showEqPresets and closeEqPresets flip it.
            if (mPresetDropDown.getTag().equals("down"))
                showEqPresets();
            else if (mPresetDropDown.getTag().equals("up"))
                closeEqPresets();
            break;

        case R.id.img_actionbar_eq:
        	 if (SoundSettingsController.getStatus("Equalizer",mActivityContext)) {
                 ChangeEQStatus(false);
                 analyticsWrapper.sendEventEqActive(false);
             } else {
                 ChangeEQStatus(true);
                 analyticsWrapper.sendEventEqActive(true);
             }
        
            break;

        case R.id.img_view_eq_add:
            // The add dialog is refused only when exactly 10 user presets exist, showing a toast
            // instead.
            if (PresetHelper.getNumOfUserPresets(mActivityContext) == 10) {
                cancelToastMessage();
                mToastMessage = Toast.makeText(
                        mActivityContext,
                        getResources().getString(
                                R.string.preset_max_limit_reached_message),
                        Toast.LENGTH_LONG);
                mToastMessage.show();
            } else
                showAddPreset();
            break;

        case R.id.img_view_eq_bar_icon:
            // Bars to curve: if the bars were edited, the curve is regenerated from band gains and
            // saved as the manual preset's nodes before showFreeCurve reads them. Curve to bars:
            // the current nodes are saved first, then the bars are built from the preset's gains
            // and the edit flag resets.
            if (SoundSettingsController.getCurretnEQView() == 256) {
                SoundSettingsController
                        .setCurretnEQView(512);
                mImgEqToggle.setImageResource(R.drawable.eq_bars);
                mImgEqToggle.setContentDescription(getResources().getString(
                        R.string.img_bar));
                AppUtils.setActiveFilter(mImgEqToggle);
                mEqLayout.removeAllViews();
                if (mEQTweaked) {
                    SoundSettingsController.translateBandsToCurve(
                            mActivityContext, mStartX, mActualStartEQCanvasY,
                            mEqWidth, mActualEQCanvasHeight);
                    SoundSettingsController.updateNodesForManualPreset(mActivityContext);
                }
                showFreeCurve();
                analyticsWrapper.sendEventEqViewSelected("dots");
            } else {
                SoundSettingsController.updateNodesForManualPreset(mActivityContext);
                SoundSettingsController
                        .setCurretnEQView(256);
                mImgEqToggle.setImageResource(R.drawable.eq_curve);
                mImgEqToggle.setContentDescription(getResources().getString(
                        R.string.img_curve));
                AppUtils.setActiveFilter(mImgEqToggle);
                mEqLayout.removeAllViews();
                mEQTweaked = false;
                showEQBands();
                analyticsWrapper.sendEventEqViewSelected("line");
            }
            break;
        }
    }
    
    /**
     * Portrait only. Cached help positions are delivered straight to the activity; otherwise the
     * pages are built and measured. The add button is forced visible for the overlay, and the flag
     * makes the next onResume recompute its real visibility once.
     */
    public void showHelpScreen(){
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            EQDetailActivity lEqActivity = (EQDetailActivity) getActivity();
            lEqActivity.setHelpSceenStatus(true);
            if(mHelperBeanArray != null && mHelperBeanArray.size()>0)
            	mEqStateListener.onViewPointsGlobalListener(mHelperBeanArray);
            else 
                initHelpScreen();
            smImgAddPresetFlag = true;
            if (mImgAddPreset.getVisibility() != View.VISIBLE) {
                mImgAddPreset.setVisibility(View.VISIBLE);
            }
       }
    }

    /**
     * Applies the tapped preset. The label and add button are re-measured for the help overlay and
     * the current nodes saved before the switch; updateEqualizer then makes the preset current and
     * redraws. The analytics name maps "Custom" to "manual", "Neutral" to "flat", a genre such as
     * "Hip Hop" to "genre_hip-hop", and every user preset to "my_presets".
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

        readNewDimensions();
        SoundSettingsController.updateNodesForManualPreset(mActivityContext);
        String temp = PresetHelper.getStringForGivenPresetResourcID(
                mActivityContext, mPresetsAdapter.getItem(index).toString());
        mEQTweaked = true;
        updateEqualizer(mPresetsAdapter.getItem(index).toString(), true);
        updatePresetAddButton();
        mPresetsAdapter.setSelectedItem(temp);
        mPresetsAdapter.notifyDataSetChanged();
        mPresetText.setText(temp);
        String preset = null;

        switch (PresetHelper.getPresetCategoryForName(mActivityContext, mPresetsAdapter.getItem(index).toString())) {
        case DEFAULT:
            preset = mPresetsAdapter.getItem(index).toString();
            if (preset.equals("Custom"))
                preset = "manual";
            else if (preset.equals("Neutral"))
                preset = "flat";
            break;
        case GENRE:
            preset = mPresetsAdapter.getItem(index).toString();
            preset = "genre_"
                    + preset.toLowerCase().replaceAll("\\s+", "-");
            break;
        case USER:
            preset = "my_presets";
            break;
        }

        // preset stays null when the category matches none of the three cases, and then no event
        // is sent.
        if (preset != null)
            analyticsWrapper.sendEventEqPresetSelected(preset);
    }
    
    /**
     * Asks before overwriting an existing preset named in the add dialog. Yes stores the current
     * settings under that name, makes it current and refreshes the editor; the add button is
     * hidden because the current preset is no longer the unsaved custom one. No does nothing.
     */
    private void updatePreset(final String name){
    	final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    	    @Override
    	    public void onClick(DialogInterface dialog, int which) {
    	        switch (which){
    	        case DialogInterface.BUTTON_POSITIVE:
    	        	readNewDimensions();
    	            SoundSettingsController.updateGivenPreset(mActivityContext,name);
    	            SoundSettingsController.setCurrentPreset(mActivityContext,name);
    	            mPresetText.setText(PresetHelper.getStringForGivenPresetResourcID(mActivityContext, name));
    	            updateEqualizer(name, false);
    	            mImgAddPreset.setVisibility(View.INVISIBLE);
    	            break;
    	        case DialogInterface.BUTTON_NEGATIVE:
    	            break;
    	        }
    	    }
    	};
    	
    	 AlertDialog.Builder builder = new AlertDialog.Builder(mActivityContext);
    	 builder.setMessage(getResources().getString(R.string.preset_exist_message) + " " + getResources().getString(R.string.preset_overwrite_message))
    	 .setPositiveButton("Yes", dialogClickListener)
    	 .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * This method shows the dialog used to take the new preset name from the
     * user and handles OK & Cancel button events.
     */
    void showAddPreset() {

        mPresetAlertDialog = new CustomAlertDialog(R.string.preset_add_title,
                R.string.preset_add_msg, mActivityContext,
                R.string.popup_save, R.string.popup_cancel, true, null, null) {

            @Override
            public void alertNegativeBtnClickListener() {
            }

            @Override
            public boolean alertPositiveBtnClickListener() {

                // Surrounding whitespace is trimmed before the name is checked against default and
                // existing presets.
                String lPreset = getDialogEdtTxt().getText().toString().trim();
                
                // Names of built-in presets are rejected with a toast and false is returned, so
                // nothing is saved.
                if (PresetHelper.isDefaultPreset(mActivityContext, lPreset)) {
                    cancelToastMessage();
                    mToastMessage = Toast.makeText(
                            mActivityContext,
                            getResources().getString(
                                    R.string.preset_default_message),
                            Toast.LENGTH_SHORT);
                    mToastMessage.show();
                    return false;
                    
                }
                
                
                // Both events fire for every accepted name, including names that go on to the
                // overwrite prompt.
                analyticsWrapper.sendEventPresetSaved(lPreset);
                analyticsWrapper.sendEventPresetSavedUnlocked();
                // A new name is saved from the current settings, made current, and the list
                // rebuilt if it is open; an existing name goes through the confirmation in
                // updatePreset instead.
                if (!PresetHelper.isPresetExists(mActivityContext, lPreset)) {

                    readNewDimensions();
                    mPresetText.setText(PresetHelper
                            .getStringForGivenPresetResourcID(mActivityContext, lPreset));
                    SoundSettingsController.addNewPresetToDB(mActivityContext,lPreset);
                    SoundSettingsController.setCurrentPreset(mActivityContext,lPreset);
                    if (mPresetList.getVisibility() == View.VISIBLE)
                        showEqPresets();
                    if(mImgAddPreset.getVisibility() == View.VISIBLE)
                        mImgAddPreset.setVisibility(View.INVISIBLE);
                }
                else
                    updatePreset(lPreset);
                return true;
            }

        };
        mPresetAlertDialog.show();
    }

    /**
     * Opens the preset list with a fresh adapter whose selected item is the label text, filled by
     * PresetHelper.getPresets. In portrait it hides the sound-check layout, effects bar and
     * effects detail, first remembering which of the first two was visible; when neither is,
     * isSounCheckVisible keeps its old value. mEffectsBar and mEffectsDetail come from onResume,
     * so this depends on onResume having run.
     */
    private void showEqPresets() {

        Logger.d(TAG, "showEqPresets()");
        mPresetsAdapter = null;
        mPresetList.setAdapter(null);
        mPresetDropDown.setImageResource(R.drawable.general_up);
        mPresetDropDown.setTag("up");
        mPresetsAdapter = new PresetAdapter(this, mPresetText.getText().toString());
        PresetHelper.getPresets(mActivityContext, mPresetsAdapter);
        mPresetList.setAdapter(mPresetsAdapter);
        mPresetList.setVisibility(View.VISIBLE);
        
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //if an info dialog is visible, then make it invisible
            if (mSoundChkLyt.getVisibility()== android.view.View.VISIBLE)
                isSounCheckVisible = true;
            else if(mEffectsBar.getVisibility() == android.view.View.VISIBLE)
                isSounCheckVisible = false;
           
            mSoundChkLyt.setVisibility(View.INVISIBLE);
            mEffectsBar.setVisibility(View.INVISIBLE);
            if (DeviceObserver.getInstance().getSupportedDevice()
                    .isEverestDevice()) {
                LinearLayout mEffectsDetailsLLayout = (LinearLayout) mEQSOundModesFragment
                        .getView().findViewById(R.id.llyt_everest_effects_detail);
                mEffectsDetail.setVisibility(View.INVISIBLE);
                mEffectsDetailsLLayout.setVisibility(View.INVISIBLE);
            } else {
                mEffectsDetail.setVisibility(View.INVISIBLE);
            }
        }    
    }

    // called after Equalizer setting is changed
    private void updateEqualizer(String selectedPreset, boolean updateController) {

        if (updateController) {
            SoundSettingsController.setCurrentPreset(mActivityContext,selectedPreset);
        }
        ArrayList<PointF> newNodes = PresetHelper.getNodePointsForPreset(mActivityContext,
                selectedPreset);

        if (newNodes == null)
            SoundSettingsController.translateBandsToCurve(mActivityContext,
                    mStartX, mActualStartEQCanvasY, mEqWidth,
                    mActualEQCanvasHeight);
        else
            SoundSettingsController.getNewNodes(newNodes, mStartX,
                    mActualStartEQCanvasY, mEqWidth, mActualEQCanvasHeight);

        if (SoundSettingsController.getCurretnEQView() == 256)
            updateEQBands(SoundSettingsController.getGainValuesForCurrentPreset(mActivityContext));
        else
            mCurveFull.updateCurve(SoundSettingsController.getCurveNodes());
    }

    /**
     * Same pair averaging as showEQBands; vals must hold at least 14 values, e.g. -2 and -4 give
     * -3 dB and progress 37.
     */
    private void updateEQBands(float[] vals) {
        int[] progress = new int[7];
        for (int i = 0; i < 7; i++) {
            progress[i] = getProgressValueOfDb(((vals[i * 2] + vals[i * 2 + 1]) / 2), 100);
            mEqBar.get(i).setProgress(progress[i]);
        }
    }

    /**
     * Closes the list and, in portrait, shows again the panel remembered by showEqPresets plus the
     * effects detail. The static sIsPresetsOpen flag is cleared here; onResume reopens the list
     * whenever that flag is true.
     */
    private void closeEqPresets() {

        mPresetDropDown.setImageResource(R.drawable.general_down);
        mPresetDropDown.setTag("down");
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
              
            if (isSounCheckVisible)
                mSoundChkLyt.setVisibility(View.VISIBLE);
            else
                mEffectsBar.setVisibility(View.VISIBLE);
            mEffectsDetail.setVisibility(View.VISIBLE);
        }
        mPresetList.setVisibility(View.INVISIBLE);
        EQDetailActivity.sIsPresetsOpen = false;    
        
    }

    /**
     * The visualizer spans the screen width and the drawable band, with top and height truncated
     * to int.
     */
    private void setupVisualizerFxAndUI() {
        mVisualizerView = new VisualizerView(mActivityContext,
                (int) mActualStartEQCanvasY,
                AppUtils.getScreenWidth(mActivityContext),
                (int) mActualEQCanvasHeight, true);
        mVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mVisualizerRelativeLayout.addView(mVisualizerView);
    }

    /**
     * Timer.cancel may be called more than once; the field keeps the cancelled timer until the
     * next start replaces it.
     */
    private void cancelGainValueUpdateTimer() {
        if (sGainValuesUpdateTimer != null)
            sGainValuesUpdateTimer.cancel();
    }

    /**
     * Handles touches on the curve only while the view value is 512, and always returns true so
     * the curve view keeps receiving the gesture. Down starts the gain timer only when it lands on
     * a node. Up applies the last position, pushes final gains and resets the drag. A move that
     * updateEQValues rejects or uses to pick a node returns early and skips the gesture detector.
     * Any other event also goes to the gesture detector, and a handled gesture redraws and pushes
     * gains.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        new StringBuilder("event.getAction():").append(event.getAction());
        if (SoundSettingsController.getCurretnEQView() == 512) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PointF startPosition = new PointF(event.getX(), event.getY());
                if (mGestureListener.validatePoints(startPosition) != -1) {
                    startGainValuesUpdateTimer();
                }
                break;
            case MotionEvent.ACTION_UP:
                updateEQValues(event);
                // Changes to AWE
                sendGainValuesToAWE();

                // Clearing the index makes the next drag start by choosing a node again.
                mIndex = -1;
                cancelGainValueUpdateTimer();
                break;
            case MotionEvent.ACTION_CANCEL:
                mIndex = -1;
                cancelGainValueUpdateTimer();
                break;
            case MotionEvent.ACTION_MOVE:
                boolean isValid = updateEQValues(event);
                if (isValid)
                    return true;
                break;
            }
            if (mGestureDetector.onTouchEvent(event)) {
                updateFreeCurve();
                // Changes to AWE
                sendGainValuesToAWE();

            }
        }
        return true;
    }

    /**
     * 
     * @param event
     *            handles the move event of the curve
     * @return when return true means the event is not captured
     */
    public boolean updateEQValues(MotionEvent event) {

        if (mIndex == -1) {
            PointF nodePosition = new PointF();
            nodePosition.x = event.getX();
            nodePosition.y = event.getY();
            mIndex = mGestureListener.validatePoints(nodePosition);
            return true;
        }
        ArrayList<EQCurveModel> newnodeSet = new ArrayList<EQCurveModel>();
        PointF currPoint = new PointF();
        currPoint.x = event.getX();
        currPoint.y = event.getY();
        ArrayList<PointF> nodes = ((EQCurveModel) SoundSettingsController.getCurveNodes().get(0)).getNodes();
        ArrayList<PointF> firstControlPoints = ((EQCurveModel) SoundSettingsController.getCurveNodes().get(0)).getFirstControlPoints();
        ArrayList<PointF> secondControlPoints = ((EQCurveModel) SoundSettingsController.getCurveNodes().get(0)).getSecondControlPoints();
        
		// Checks for whether out of bounds.In this case only y-coordinate matters.
		if (currPoint.y <= mActualStartEQCanvasY)
		{
			if (mIndex == 0 || mIndex == nodes.size() - 1)
			{
				// do nothing for first and last point.
			}
			else if (mGestureListener.checkForIntersection(currPoint,nodes.get(mIndex - 1))) 
			{
               	nodes.remove(mIndex);
				mIndex = mIndex - 1;
       		
       		} 
			else if (mGestureListener.checkForIntersection(currPoint,nodes.get(mIndex + 1))) 
			{
				nodes.remove(mIndex);
			}
				
			else 
			{
				if (!mGestureListener.checkForMovement(currPoint, nodes.get(mIndex - 1))
						|| !mGestureListener.checkForMovement(nodes.get(mIndex + 1), currPoint))
					return true;
				// Keeps the node's own y so it cannot leave the band, while x follows the finger.
				currPoint.y = nodes.get(mIndex).y;
				nodes.remove(mIndex);
				nodes.add(currPoint);
			}

		}

		else if (currPoint.y >= mActualStartEQCanvasY + mActualEQCanvasHeight) 
		{
			if (mIndex == 0 || mIndex == nodes.size() - 1) 
			{
				// do nothing for first and last point.
			} 
			else if (mGestureListener.checkForIntersection(currPoint,nodes.get(mIndex - 1))) 
			{
			
				nodes.remove(mIndex);
				mIndex = mIndex - 1;
			

			} 
			else if (mGestureListener.checkForIntersection(currPoint, nodes.get(mIndex + 1))) 
			{
				nodes.remove(mIndex);
			} 
			else 
			{
				if (!mGestureListener.checkForMovement(currPoint, nodes.get(mIndex - 1))
						|| !mGestureListener.checkForMovement(nodes.get(mIndex + 1), currPoint))
					return true;
				currPoint.y = nodes.get(mIndex).y;
				nodes.remove(mIndex);
				nodes.add(currPoint);

			}
		}

		else 
		{
			// Checks for whether the node is the first or last node and
			// validates for only y-coordinate.
			if (mIndex == 0 || mIndex == nodes.size() - 1) 
			{
				currPoint.x = nodes.get(mIndex).x;
				nodes.remove(mIndex);
				nodes.add(currPoint);
			} 
			else 
			{
				// An interior node hemmed in on both sides moves only vertically. With a minimum
				// gap of 90, a left neighbour at x 100, the node at 170 and a right neighbour at
				// 240, both gaps are 70, so a change in y keeps x at 170.
				float YDifference = Math.abs(nodes.get(mIndex).y - currPoint.y);
				float leftX = nodes.get(mIndex - 1).x;
   				float rightX = nodes.get(mIndex + 1).x;
   				float currentX = nodes.get(mIndex).x;
   				boolean changeInYCordiante = false;
   				boolean forLeftGapWithCurrentPoint = false;
   				boolean forRightGapWithCurrentPoint = false;
   				
   				if(currentX - leftX < mMinGapYMove)
   					forLeftGapWithCurrentPoint = true;
   				if(rightX - currentX < mMinGapYMove)
   					forRightGapWithCurrentPoint = true;
   				if(YDifference >0)
   					changeInYCordiante = true;
   				
   				if(forLeftGapWithCurrentPoint && forRightGapWithCurrentPoint && changeInYCordiante)
   				{
   					currPoint.x = nodes.get(mIndex).x;
   	   				nodes.remove(mIndex);
   	   				nodes.add(currPoint);
   				}
   				else if (mGestureListener.checkForIntersection(currPoint, nodes.get(mIndex - 1)))
   				{
   					nodes.remove(mIndex);
   					mIndex = mIndex - 1;
   				}
   				else if (mGestureListener.checkForIntersection(currPoint, nodes.get(mIndex + 1)))
   				{
   					nodes.remove(mIndex);
   				}
   				else if (!mGestureListener.checkForMovement(currPoint,nodes.get(mIndex - 1))
    					|| !mGestureListener.checkForMovement(nodes.get(mIndex + 1),currPoint)) 
           				 {
           				// The node may not move sideways, so only its y-coordinate changes.
   					currPoint.x = nodes.get(mIndex).x;
   	   				nodes.remove(mIndex);
   	   				nodes.add(currPoint);
           		} 
           		else {
           			// Free move: the node takes the finger's x and y.
           			nodes.remove(mIndex);
           			nodes.add(currPoint);
           		}	 

			}

		}

		// Removing and re-appending the node breaks the x order, so the nodes are sorted before
		// the control points are recomputed from them.
		Collections.sort(nodes, new CoordiantesComparator());
		firstControlPoints.clear();
		secondControlPoints.clear();
		SoundSettingsController.getControlPoints(nodes, firstControlPoints,
				secondControlPoints, mStartX, mActualStartEQCanvasY, mEqWidth,
				mActualEQCanvasHeight);
		EQCurveModel newNodes = new EQCurveModel();
		newNodes.setNodes(nodes);
		newNodes.setFirstControlPoints(firstControlPoints);
		newNodes.setSecondControlPoints(secondControlPoints);
		newnodeSet.add(0, newNodes);
		SoundSettingsController.setCurveNodes(newnodeSet);
		updateFreeCurve();
		// false tells onTouch the move was applied, so the event also reaches the gesture
		// detector.
		return false;
	}

    /**
     * Common tail for every curve edit. A named preset turns into the manual preset with its label
     * updated, the label and add button being re-measured first for the help overlay. The curve is
     * redrawn from the controller's nodes, and the equalizer is switched on if it was off.
     */
    private void updateFreeCurve() {

        Logger.d(TAG, "updateFreeCurve()");

        mEQTweaked = true;

        if (!SoundSettingsController.getCurrentPreset().equalsIgnoreCase("Custom")) {
            readNewDimensions();
            SoundSettingsController.changePresetToManual();
            mPresetText.setText(PresetHelper.getStringForGivenPresetResourcID(mActivityContext,SoundSettingsController.getCurrentPreset()));
        }
        updatePresetAddButton();

          mCurveFull.updateCurve(SoundSettingsController.getCurveNodes());
        if (!SoundSettingsController.getStatus("Equalizer",mActivityContext)) {
            SoundSettingsController.changeStatus(mActivityContext,
                    "Equalizer", true);
        }
    }

    /**
     * Implement the OnSeekBarChangeListener callbacks
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {

    }

    /**
     * Remembers the bar being dragged so the timer task can read its progress and push it every
     * 200 ms until release.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mCurrentSeekBar = seekBar;
        startGainValuesUpdateTimer();

    }

    /**
     * Applies the released bar. Its progress maps to dB, e.g. 75 of 100 gives 0.75 * 24 - 12 = 6
     * dB. The current gains are read before the preset turns manual and stored as the manual
     * preset; the timer then stops, the band gets its final value, and the curve is rebuilt from
     * the bands and saved so the curve editor matches the bars.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        if (!SoundSettingsController.getCurrentPreset().equalsIgnoreCase("Custom")) {
            readNewDimensions();
        }
        
        float db=getDbValueOfProgress(seekBar.getProgress(), seekBar.getMax());
        mEQTweaked = true;
        float currentGains[] = SoundSettingsController.getGainValuesForCurrentPreset(mActivityContext);
        SoundSettingsController.changePresetToManual();
        mPresetText.setText(PresetHelper.getStringForGivenPresetResourcID(mActivityContext,SoundSettingsController.getCurrentPreset()));
        PresetHelper.updateManualPreset(mActivityContext,currentGains, null);
        if (!SoundSettingsController.getStatus("Equalizer",mActivityContext)) {
            SoundSettingsController.changeStatus(mActivityContext,"Equalizer", true);
        }

        
        cancelGainValueUpdateTimer();
        // The bar's id, 1 to 7, set in showEQBands, selects the band.
        SoundSettingsController.changeBandGainValue(mActivityContext, seekBar.getId(),db);
        SoundSettingsController.translateBandsToCurve(mActivityContext, mStartX,mActualStartEQCanvasY, mEqWidth, mActualEQCanvasHeight);
        SoundSettingsController.updateNodesForManualPreset(mActivityContext);
        updatePresetAddButton();
    }

    public void onPlayerServiceReady() {
        Logger.d(TAG, "onPlayerServiceReady()");
    }

    /**
     * Reconnects to live data and resynchronizes the screen. The enable check treats an active
     * help overlay like an enabled equalizer. The child fragment's effects views are looked up
     * only in portrait once it is added; showEqPresets and initHelpScreen read them, which is why
     * both run after that lookup.
     */
    @Override
    public void onResume() {
        super.onResume();
        
        // Change for Audio visualiser.
        FFTDataObserver.getInstance().addObserver(this);
        
        SoundSettingsController.setSoundSettingsChangeListener(this);
        EQDetailActivity activty = (EQDetailActivity) getActivity();
        
        if (activty.isHelpScreenOn())
            enableEQUIElements();
        else if (SoundSettingsController.getStatus(
                "Equalizer", mActivityContext))
            enableEQUIElements();
        else
            disableEQUIElements();

        // Set by showHelpScreen, so the add button's forced visibility is recomputed once after
        // returning.
        if (smImgAddPresetFlag) {
            updatePresetAddButton();
            smImgAddPresetFlag = false;
        }
        
        // Feeds a zero-filled array of 70 values to the visualizer before live FFT updates arrive
        // through update.
        float[] fftData = new float[70];
        mVisualizerView.updateVisualizerFftData(fftData);
      
        onDeviceSoundSettingsChanged();
        
       	if (mEQSOundModesFragment != null && mEQSOundModesFragment.isAdded()
    				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
    			mEffectsBar = (TableLayout) mEQSOundModesFragment.getView()
    					.findViewById(R.id.rl_effects_bar);
    			mEffectsDetail = (RelativeLayout) mEQSOundModesFragment.getView()
    					.findViewById(R.id.rlyt_effects_detail);
    			mEffectsBarLlyt = (RelativeLayout) mEQSOundModesFragment.getView()
    					.findViewById(R.id.llyt_effects_bar);
    			mImgEffects = (ImageView) mEQSOundModesFragment.getView()
    					.findViewById(R.id.img_effects);
    		}
       	
       	if (EQDetailActivity.sIsPresetsOpen) {	
       		showEqPresets();
       	}
       	
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        	initHelpScreen();
    }

    /**
     * Stops live FFT updates and the gain timer, and saves the current nodes as the manual preset
     * before the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        // Change for Audio visualiser.
        FFTDataObserver.getInstance().deleteObserver(this);
        
        cancelGainValueUpdateTimer();
        SoundSettingsController.updateNodesForManualPreset(mActivityContext);
        super.onPause();
        // Cleared after super.onPause, so controller callbacks stop reaching this fragment.
        SoundSettingsController.setSoundSettingsChangeListener(null);
    }

    /**
     * Rebuilds the curve from the controller's current band gains, saves it, then refreshes the
     * active editor, the label and the add button.
     */
    protected void updateEQ() {
        SoundSettingsController.translateBandsToCurve(mActivityContext,
                mStartX, mActualStartEQCanvasY, mEqWidth, mActualEQCanvasHeight);
        SoundSettingsController.updateNodesForManualPreset(mActivityContext); 
        if (SoundSettingsController.getCurretnEQView() == 256) {
            float[] vals=SoundSettingsController.getGainValuesForCurrentPreset(mActivityContext);

            mEQTweaked = true;
            updateEQBands(vals);

        } else {
            mCurveFull.updateCurve(SoundSettingsController.getCurveNodes());
        }

        mPresetText.setText(PresetHelper.getStringForGivenPresetResourcID(
                mActivityContext, SoundSettingsController.getCurrentPreset()));
        updatePresetAddButton();
    }

    /**
     * Handles notification to change the eq status based on the current eq
     * status
     */
    protected void ChangeEQStatus(boolean statusValue) {
        if (statusValue) {
            SoundSettingsController.changeStatus(mActivityContext, // controller
                                                                    // controls
                                                                    // status
                                                                    // change
                    "Equalizer", true);
            enableEQUIElements();
        } else {
            SoundSettingsController.changeStatus(mActivityContext,
                    "Equalizer", false);
            disableEQUIElements();
        }
    }

    /**
     * During the help overlay the add button is always shown; otherwise it is shown only when the
     * equalizer is on and the current preset is "Custom", compared ignoring case.
     */
    private void updatePresetAddButton() {
        final EQDetailActivity activty = (EQDetailActivity) getActivity();
        if (activty.isHelpScreenOn())
            mImgAddPreset.setVisibility(View.VISIBLE);
        else {
            if ((SoundSettingsController.getStatus(
                    "Equalizer", mActivityContext))
                    && (SoundSettingsController.getCurrentPreset()
                            .equalsIgnoreCase("Custom")))
                mImgAddPreset.setVisibility(View.VISIBLE);
            else
                mImgAddPreset.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns false and changes nothing when PresetHelper refuses the deletion. Otherwise the list
     * is rebuilt with a new adapter. If the deleted preset was current, "Custom" becomes current
     * and is applied to the editor first, so the new adapter selects it.
     */
    protected boolean deletePreset(int selectedposition) {

        String selectedPreset = (String) mPresetsAdapter
                .getItem(selectedposition);
        if (!PresetHelper.deletePreset(mActivityContext,selectedPreset))
            return false;

        mPresetList.setAdapter(null);

        String temp = SoundSettingsController.getCurrentPreset();
        mPresetsAdapter = null;
        if (temp.equalsIgnoreCase(selectedPreset)) {
            SoundSettingsController.setCurrentPreset(mActivityContext, // default
                                                                        // preset
                    "Custom");
            mPresetText.setText(PresetHelper
                    .getStringForGivenPresetResourcID(mActivityContext,
                            SoundSettingsController.getCurrentPreset()));
            updateEqualizer(SoundSettingsController.getCurrentPreset(), false);
            mPresetsAdapter = new PresetAdapter(this,
                    SoundSettingsController.getCurrentPreset());
        } else
            mPresetsAdapter = new PresetAdapter(this, temp);

        PresetHelper.getPresets(mActivityContext, mPresetsAdapter);
        mPresetList.setAdapter(mPresetsAdapter);
        mPresetsAdapter.notifyDataSetChanged();

        return true;
    }

    /**
     * Returns true as soon as the dialog is shown; the rename itself happens in the positive
     * button handler. A built-in or already used name is rejected with a toast; otherwise the
     * stored preset is renamed, the current preset follows if it was the renamed one, and the
     * adapter entry is changed in place.
     */
    protected boolean renamePreset(final int position) {
        
        final String presetToBeRenamed = (String) mPresetsAdapter.getItem(position);
        
        mAlertDialog = new CustomAlertDialog(R.string.preset_rename_title, 0,
                mActivityContext, R.string.popup_ok, R.string.popup_cancel,
                true, presetToBeRenamed, null) {

            @Override
            public void alertNegativeBtnClickListener() {
                return;
            }

            @Override
            public boolean alertPositiveBtnClickListener() {
                String temp = getDialogEdtTxt().getText().toString().trim();
                if (PresetHelper.isDefaultPreset(mActivityContext, temp)) {
                    cancelToastMessage();
                    mToastMessage = Toast.makeText(mActivityContext,
                            getResources().getString(R.string.preset_default_message),Toast.LENGTH_SHORT);
                    mToastMessage.show();
                    return false;
                } else if (PresetHelper.isPresetExists(mActivityContext, temp)) {
                    cancelToastMessage();
                    mToastMessage = Toast.makeText(mActivityContext,
                            getResources().getString(R.string.preset_exist_message),Toast.LENGTH_SHORT);
                    mToastMessage.show();
                    return false;
                }
                
                PresetHelper.renamePreset(mActivityContext, presetToBeRenamed, temp);
 
                if (SoundSettingsController.getCurrentPreset().equalsIgnoreCase(presetToBeRenamed)) {
                    SoundSettingsController.setCurrentPreset(mActivityContext,temp);
                    mPresetText.setText(PresetHelper.getStringForGivenPresetResourcID(mActivityContext,SoundSettingsController.getCurrentPreset()));
                }
             
                mPresetsAdapter.changePresetName(position, temp);
                mPresetsAdapter.setSelectedItem(SoundSettingsController.getCurrentPreset());               
                return true;
            }
        };
        mAlertDialog.show();
        return true;
    }

    /**
     * Returns true once the confirmation is shown. Yes stores the current settings under the
     * selected preset, makes it current, selects it in the list and hides the add button.
     */
    protected boolean overWritePreset(final int position) {
        
    	final String presetToBeOverridden = (String) mPresetsAdapter.getItem(position);

        mAlertDialog = new CustomAlertDialog(R.string.context_overwrite_preset, R.string.preset_overwrite_message,
                mActivityContext, R.string.popup_yes, R.string.popup_no,
                false,null,null) {

            @Override
            public void alertNegativeBtnClickListener() {
                return;
            }

            @Override
            public boolean alertPositiveBtnClickListener() {
                
                SoundSettingsController.updateGivenPreset(mActivityContext,presetToBeOverridden);
                SoundSettingsController.setCurrentPreset(mActivityContext,presetToBeOverridden);
                mPresetText.setText(PresetHelper.getStringForGivenPresetResourcID(mActivityContext,SoundSettingsController.getCurrentPreset()));
                mPresetsAdapter.setSelectedItem(SoundSettingsController.getCurrentPreset());
                
                mImgAddPreset.setVisibility(View.INVISIBLE);
                mPresetsAdapter.notifyDataSetChanged();
                return true;
            }
        };
        mAlertDialog.show();

        return true;
    }

    /**
     * Reports to the caller whether the preset list is open, as the string "true" or "false" under
     * "IsPresetsOpen".
     */
    public HashMap<String, String> getFragmentData() {

        HashMap<String, String> data = new HashMap<String, String>();
        if (mPresetList != null
                && mPresetList.getVisibility() == View.VISIBLE) {
            data.put("IsPresetsOpen", "true");
        } else
            data.put("IsPresetsOpen", "false");

        return data;
    }

    /**
     * Controller callback after settings changed elsewhere, also run from onResume. It refreshes
     * the label, the list selection and the enabled state. In bar mode it first loads any stored
     * node points for the current preset, then updateEqualizer redraws without changing the
     * controller's preset.
     */
    @Override
    public void onDeviceSoundSettingsChanged() {
        mEQTweaked = false;
        mPresetText
                .setText(PresetHelper.getStringForGivenPresetResourcID(
                        mActivityContext,
                        SoundSettingsController.getCurrentPreset()));
        if (mPresetList.getVisibility() == View.VISIBLE) {
            mPresetsAdapter.setSelectedItem(SoundSettingsController
                    .getCurrentPreset());
            mPresetsAdapter.notifyDataSetChanged();
        }
        
        final EQDetailActivity activty = (EQDetailActivity) getActivity();
        if (activty.isHelpScreenOn()) {
            enableEQUIElements();
        } else if (SoundSettingsController.getStatus(
                "Equalizer", mActivityContext)) {
            enableEQUIElements();
        } else {
            disableEQUIElements();
        }
        if (SoundSettingsController.getCurretnEQView() == 256) {
            ArrayList<PointF> newNodes = PresetHelper.getNodePointsForPreset(
                    mActivityContext,
                    SoundSettingsController.getCurrentPreset());
            if (newNodes != null)
                SoundSettingsController.getNewNodes(newNodes, mStartX,
                        mActualStartEQCanvasY, mEqWidth, mActualEQCanvasHeight);
        }
        updateEqualizer(SoundSettingsController.getCurrentPreset(), false);
    }

    /**
     * Called from the parent activity when the user clicks on the back key
     * 
     */
    public boolean handleBackKey() {
        if (mPresetList.getVisibility() == View.VISIBLE) {
            closeEqPresets();
            return true;
        }
        return mEQSOundModesFragment != null ? mEQSOundModesFragment
                .handleBackKey() : false;
    }

    /**
     * Dismisses the adapter's dialog and either custom dialog that is still showing before the
     * fragment stops.
     */
    @Override
    public void onStop() {
        if (mPresetsAdapter != null)
            mPresetsAdapter.dismissDialog();
        
        if( mAlertDialog!=null && mAlertDialog.isShowing() ){
            mAlertDialog.dismiss();
            mAlertDialog =null;
        }
        
        if(mPresetAlertDialog!=null && mPresetAlertDialog.isShowing()){
            mPresetAlertDialog.dismiss();
            mPresetAlertDialog=null;
        }

        super.onStop();
    }

    /**
     * Shows the EQ controls when the equalizer is enabled or the help screen
     * is on
     */
    public void enableEQUIElements() {
        if (isAdded()) {
            final View firstDivider = myFragmentView.findViewById(R.id.vertical_divider);
            final View secondDivider = myFragmentView.findViewById(R.id.vertical_divider1);
            firstDivider.setVisibility(View.VISIBLE);
            secondDivider.setVisibility(View.VISIBLE);
            mEqLayout.setVisibility(View.VISIBLE);
            mLayoutEqDropDown.setVisibility(View.VISIBLE);

            mImgEqToggle.setVisibility(View.VISIBLE);

            updatePresetAddButton();
            AppUtils.setActiveFilter(mEqImageView);
        }
    }

    /**
     * disable the eq ui when the user turns off the eq
     */
    private void disableEQUIElements() {
        // Hides the editor and closes an open preset list so no list is left over the disabled
        // panel.
        final View firstDivider = myFragmentView.findViewById(R.id.vertical_divider);
        final View secondDivider = myFragmentView.findViewById(R.id.vertical_divider1);
        firstDivider.setVisibility(View.INVISIBLE);
        secondDivider.setVisibility(View.INVISIBLE);
        mEqLayout.setVisibility(View.INVISIBLE);
        mLayoutEqDropDown.setVisibility(View.INVISIBLE);

        mImgEqToggle.setVisibility(View.INVISIBLE);
        mImgAddPreset.setVisibility(View.INVISIBLE);
        AppUtils.setInactiveFilter(mEqImageView);
        if (mPresetList.getVisibility() == View.VISIBLE)
        	closeEqPresets();
    }

    /**
     * Drops view, listener and list references. Because mEqBar and the help lists become null,
     * methods that use them must not run after this point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        myFragmentView = null;
        mVisualizerView = null;
        mVisualizerRelativeLayout = null;
        mEqLayout = null;
        mImgEqToggle = null;
        mEqImageView = null;
        mPresetDropDown = null;
        mImgEffects = null;
        mImgAddPreset = null;
        mPresetsAdapter = null;
        mPresetList = null;
        mPresetText = null;
        mEffectsBar = null;
        mEffectsDetail = null;
        mSoundChkLyt = null;
        mEffectsBarLlyt = null;
        mBtnSoundCheck = null;
        mEqBar = null;
        isSounCheckVisible = false;
        mGestureDetector = null;
        mCurveFull = null;
        mEQTweaked = false;
        mGestureListener = null;
        mEqStateListener = null;
        view_to_rect = null;
        viewsList = null;
        mHelperBeanArray = null;
        mHelperViewUtilArray = null;
        mLayoutEqDropDown = null;
        smImgAddPresetFlag = false;
        mAlertDialog = null;
        mPresetAlertDialog = null;

    }
    
    /**
     * Clears the cached help positions, so showHelpScreen rebuilds the pages, and queues a fresh
     * measurement of the label and the add button, whose sizes change with the preset name.
     */
    private void  readNewDimensions(){
        mHelperBeanArray.clear();
        ArrayList<View> viewsList =  new ArrayList<View>();
        viewsList.add(mPresetText);
        viewsList.add(mImgAddPreset);
        getViewsPosition(viewsList);
    }

    /**
     * Starts immediately with delay 0, then repeats every TIMER_INTERVAL ms until cancelled by
     * release, cancel or onPause.
     */
    private void startGainValuesUpdateTimer() {
        cancelGainValueUpdateTimer();
        sGainValuesUpdateTimer = new Timer();
        GainValuesUpdateTimerTask gainValuesUpdateTimerTask = new GainValuesUpdateTimerTask();
        sGainValuesUpdateTimer.scheduleAtFixedRate(gainValuesUpdateTimerTask,
                0, TIMER_INTERVAL);
    }

    /**
     * Runs on the timer thread and moves its work to the UI thread, where the seek bar and the
     * controller's curve are read. In bar mode it sends the held bar's dB value; in curve mode it
     * converts the whole curve to gains and sends them.
     */
    class GainValuesUpdateTimerTask extends TimerTask {
        @Override
        public void run() {
            mActivityContext.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    if (SoundSettingsController.getCurretnEQView() == 256) {
                        if (mCurrentSeekBar != null) {
                             float db=getDbValueOfProgress(mCurrentSeekBar.getProgress(),
                                    mCurrentSeekBar.getMax());
                             SoundSettingsController.changeBandGainValue(mActivityContext,
                                     mCurrentSeekBar.getId(),db);
                        }
                    } else {
                        sendGainValuesToAWE();
                    }
                }
            });
        }
    }

    /**
     * Samples the current curve at the band positions into gain values, stores them as the manual
     * preset and hands them to the controller's audio engine call. It reads the first curve model,
     * so curve nodes must already exist.
     */
    private void sendGainValuesToAWE() {
        float gainValues[] = SoundSettingsController.translateCurveToBands(
                SoundSettingsController.getBandsPosition(),
                ((EQCurveModel) SoundSettingsController.getCurveNodes().get(0)).getNodes(),
                mStartX, mEqWidth, mActualStartEQCanvasY, mActualEQCanvasHeight);
        PresetHelper.updateManualPreset(mActivityContext,gainValues, null);
        SoundSettingsController.changeAudioEngineGainValues(mActivityContext, gainValues);
    }
    
    /**
     * Observer callback from FFTDataObserver. Only the payload string "fft_data_changed" triggers
     * a redraw, and nothing happens while the fragment is not attached.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (isAdded()) {
            if ("fft_data_changed".equals(data))
                mVisualizerView.updateVisualizerFftData(FFTDataObserver.getInstance().getFFTData());
        }
    }
    
    /**
     * Linear map of progress 0..length onto -12..+12 dB; 25 of 100 gives 0.25 * 24 - 12 = -6 dB.
     * The division is in float, so a length of 0 yields an infinite or NaN result instead of an
     * exception.
     */
    private float getDbValueOfProgress(int position, int length) {
        float positiveRange, negativeRange, totalRange;
        
        positiveRange=12.0f;
        totalRange=positiveRange*2;
        negativeRange=-positiveRange;
        return (((float)position / length) * totalRange + negativeRange);
    }
    
    /**
     * Inverse of getDbValueOfProgress, truncated toward zero: -6 dB gives 25 and 4 dB gives 66.
     * Values outside ±12 dB fall outside 0..length, e.g. 15 dB gives 112.
     */
    private int getProgressValueOfDb(float dbValue, int length) {
        float positiveRange, negativeRange, totalRange;
        positiveRange=12.0f;
        totalRange=positiveRange*2;
        negativeRange=-positiveRange;
        return (int)(((dbValue-negativeRange)/totalRange)*length);
    }
}
