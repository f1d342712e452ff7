/*
 * Runs a multi-step A/B listening test that shapes an equaliser preset. PhorauderLibrary supplies
 * the data: at each step two 14-band gain sets, A and B, are fetched, drawn as curves on a
 * FreeCurveView and sent to the audio engine. The user picks A, B or neither, then advances with
 * the forward arrow or a leftward swipe, which reports the choice and fetches the next pair. Once
 * the library reports no active session, a final band set is shown alone, and the user either
 * starts another round or finishes, which saves it as the manual preset. The step index, current
 * selection and band arrays are the shared state, kept across recreation through the saved Bundle;
 * while resumed, FFT updates also feed a visualizer.
 */
package com.lordetro.captune.view.eq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioeffect.SoundSettingsController;
import com.lordetro.captune.controller.audioplayer.FFTDataObserver;
import com.lordetro.captune.controller.audioplayer.PhorauderLibrary;
import com.lordetro.captune.model.EQCurveModel;
import com.lordetro.captune.persistence.PresetHelper;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.DotsProgressBar;
import com.lordetro.captune.view.help.HelperActivity;
import com.lordetro.captune.view.help.HelperPositionBean;
import com.lordetro.captune.view.help.HelperViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves as the click listener for every button it wires up, and as an Observer of FFTDataObserver
 * so FFT frames reach the visualizer.
 */
public class PhorAuderActivity extends BaseActivity implements View.OnClickListener, Observer {
	/**
	 * One dot per step; moveToNextStage stops advancing once mIndex reaches 7, the eighth dot.
	 */
	private static final int					MAX_DOTS						= 8;
	private static final String					TAG								= "Phorauder";
	// State variables.
	private static final String					SOUNDCHECK_CURRENT_STEP			= "CurrentIndex";
	/**
	 * Holds mCurrentCurve, whose codes are 0 for neither, 1 for A, 2 for B and 3 for the final
	 * curve.
	 */
	private static final String					SOUNDCHECK_CURRENT_SELECTION	= "SelectedCurve";
	/**
	 * In the final state (selection 3) this key stores mBandFinal instead of the A bands, and the
	 * B key is not written.
	 */
	private static final String					SOUNDCHECK_BANDA				= "BandA";
	private static final String					SOUNDCHECK_BANDB				= "BandB";

	// View Variables
	private DotsProgressBar						mProgressBar					= null;
	private RelativeLayout						mRLSoundCheck;
	private RelativeLayout						mVisualizerRelativeLayout;
	private LinearLayout						mLLSoundCheckOptions;
	private LinearLayout						mLLSoundCheckNextRound;

	private Button								mBtnA;
	private Button								mBtnB;
	private Button								mBtnNone;
	private Button								mBtnSoundCheckNextRound;
	private Button								mBtnSoundCheckDone;
	private FreeCurveView						mCurveSoundCheck;
	private ImageView							mImgSoundCheckInfo;
	private ImageView							mImgActionBarClose;
	private ImageView							mImgForward;
	private VisualizerView						mVisualizerView;

	// Sound check related states.
	private float								mStartX;
	private float								mStartY;
	private float								mSoundCheckWidth;
	private float								mSoundCheckEqHeight;
	/**
	 * Starts at -1 because soundCheckProcess increments before use, so the first step is 0.
	 */
	private int									mIndex							= -1;
	/**
	 * Stays -1 through the first soundCheckProcess call in onCreate, so its
	 * changeCurveAndApplyGainValues matches no branch; displayCurves(1) then selects A.
	 */
	private int									mCurrentCurve					= -1;
	/**
	 * Each array is filled in place by the PhorauderLibrary getters and then converted to a curve.
	 */
	private float[]								mBandA							= new float[14];
	private float[]								mBandB							= new float[14];
	private float[]								mBandFinal						= new float[14];
	private EQCurveModel						mCurveA;
	private EQCurveModel						mCurveB;
	/**
	 * Order matters to changeCurveAndApplyGainValues: the first curve gets the inactive colour and
	 * the second the highlight, except in the final state, where the list holds the single final
	 * curve.
	 */
	private ArrayList<EQCurveModel>				mSoundCheckcurves;

	// Frameworks specific references.
	private Drawable							mDrawableActive;
	private Drawable							mDrawableInactive;

	/* Helper related state and variables. */
	private float								x1								= 0, x2 = 0, y1 = 0, y2 = 0;
	/**
	 * Filled by getViewsPosition with each target view's on-screen rectangle, for the help
	 * overlay.
	 */
	private Map<View, Rect>						view_to_rect					= new HashMap<View, Rect>();
	private ArrayList<View>						viewsList						= new ArrayList<View>();
	private ArrayList<HelperPositionBean>		mHelperBeanArray				= new ArrayList<HelperPositionBean>();
	private ArrayList<HelperViewUtil>			mHelperViewUtilArray			= new ArrayList<HelperViewUtil>();
	/**
	 * pos counts views measured in getViewsPosition; width and height hold the display size used
	 * to place help text and lines.
	 */
	private int									pos								= 0, width = 0, height = 0;

	// ////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////
	// Life Cycle Methods Begin ///////////////// Life Cycle Methods Begin //////////
	// ////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this precedes
		// super.onCreate and setContentView.
		this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		RelativeLayout customActionBar = setActionBar(R.layout.actionbar_soundcheck);
		mImgActionBarClose = (ImageView) customActionBar.findViewById(R.id.img_actionbar_close);
		mImgActionBarClose.setOnClickListener(this);
		AppUtils.setActiveFilter(mImgActionBarClose);
		TextView txt_actionbar_title = (TextView) customActionBar.findViewById(R.id.txt_actionbar_title);
		txt_actionbar_title.setTextColor(Color.parseColor(AppThemeUtils.smThemeImgColor));
		mImgSoundCheckInfo = (ImageView) customActionBar.findViewById(R.id.img_actionbar_help);
		// Must run before initializeView, which looks up views in this layout.
		setContentView(R.layout.activity_soundcheck);
		initializeView();
		// Created before both branches below, because restorePreviousState and soundCheckProcess
		// both fill it.
		mSoundCheckcurves = new ArrayList<EQCurveModel>(2);

		// On recreation the library process and session are not started again; the step, selection
		// and bands come from the Bundle.
		if (savedInstanceState != null) {
			restorePreviousState(savedInstanceState);
		} else {
			// A nonzero return is treated as failure and closes the screen; if the session fails,
			// the process started just before is stopped first.
			if (0 != PhorauderLibrary.start_process()) {
				finish();
				return;
			}
			if (0 != PhorauderLibrary.start_session()) {
				PhorauderLibrary.stop_process();
				finish();
				return;
			}
			soundCheckProcess();
			// Creates the curve view and selects A, which also pushes A's gains to the audio
			// engine.
			displayCurves(1);
		}

		// Setup Visualizer view and Fx.
		setupVisualizerFxAndUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed; onPause removes it, so hidden screens receive no FFT
		// updates.
		FFTDataObserver.getInstance().addObserver(this);
		// Step 7 shows the next-round panel again after resuming.
		if (mIndex == 7) {
			showNextRoundUI();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(SOUNDCHECK_CURRENT_STEP, mIndex);
		outState.putInt(SOUNDCHECK_CURRENT_SELECTION, mCurrentCurve);
		if (mCurrentCurve == 3) {
			// In last case we only restore FinalBand.
			outState.putFloatArray(SOUNDCHECK_BANDA, mBandFinal);
		} else {
			outState.putFloatArray(SOUNDCHECK_BANDA, mBandA);
			outState.putFloatArray(SOUNDCHECK_BANDB, mBandB);
		}
		super.onSaveInstanceState(outState);
	}

	// Restore saved sound check states.
	private void restorePreviousState(Bundle savedInstanceState) {
		// initializeView has already run, so mStartX, mStartY and the panel size used for curve
		// conversion are set.
		mIndex = savedInstanceState.getInt(SOUNDCHECK_CURRENT_STEP);
		mCurrentCurve = savedInstanceState.getInt(SOUNDCHECK_CURRENT_SELECTION);
		if (mCurrentCurve == 3) {
			mBandFinal = savedInstanceState.getFloatArray(SOUNDCHECK_BANDA);
			mCurveA = SoundSettingsController.convertBandsToCurve(mBandFinal, this.getApplicationContext(), mStartX,
					this.mStartY, mSoundCheckWidth, mSoundCheckEqHeight);
		} else {
			mBandA = savedInstanceState.getFloatArray(SOUNDCHECK_BANDA);
			mBandB = savedInstanceState.getFloatArray(SOUNDCHECK_BANDB);
			mCurveA = SoundSettingsController.convertBandsToCurve(mBandA, this.getApplicationContext(), mStartX,
					this.mStartY, mSoundCheckWidth, mSoundCheckEqHeight);
			mCurveB = SoundSettingsController.convertBandsToCurve(mBandB, this.getApplicationContext(), mStartX,
					this.mStartY, mSoundCheckWidth, mSoundCheckEqHeight);
		}
		// Rebuilds the same curve order that changeCurveAndApplyGainValues uses; neither (0)
		// shares B's order.
		if (mCurrentCurve == 1) {
			mSoundCheckcurves.clear();
			mSoundCheckcurves.add(mCurveB); // First curve will be inactive.
			mSoundCheckcurves.add(mCurveA); // Second curve will be active.
		} else if (mCurrentCurve == 2 || mCurrentCurve == 0) {
			mSoundCheckcurves.clear();
			mSoundCheckcurves.add(mCurveA); // First curve will be inactive.
			mSoundCheckcurves.add(mCurveB); // Second curve will be active.
		} else if (mCurrentCurve == 3) {
			// The list is still empty here, so the final curve becomes its only element.
			mSoundCheckcurves.add(mCurveA);
			showNextRoundUI();
		}
		// Recreates the curve view and reapplies the restored selection's gains before moving the
		// dots to the saved step.
		displayCurves(mCurrentCurve);
		mProgressBar.changeCurrentIndex(mIndex);
	}

	// Help Screen
	private void soundCheckHelpScreenDisplay() {
		// The help overlay is shown once: the flag defaults to true and is written as false right
		// after the first display.
		SharedPreferences helperSP = getSharedPreferences("HelperScreenSP", Context.MODE_PRIVATE);
		if (helperSP.getBoolean("SoundCheck SharedPreference", true)) {
			displaySoundCheckHelp();
			// save to shared preference
			SharedPreferences.Editor helpSPToStoreValues = helperSP.edit();
			helpSPToStoreValues.putBoolean("SoundCheck SharedPreference", false);
			helpSPToStoreValues.commit();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Fires on both focus gain and loss, but the preference flag limits display to the first
		// time.
		soundCheckHelpScreenDisplay();
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Rebuilds the whole screen: the content view, all view fields, the curve view and the
	 * visualizer. It then reapplies the current selection and step, and restores the next-round
	 * panel at step 7.
	 */
	void updateSoundCheckUI() {
		mImgActionBarClose.setVisibility(View.VISIBLE);
		setContentView(R.layout.activity_soundcheck);
		initializeView();
		displayCurves(mCurrentCurve);
		setupVisualizerFxAndUI();
		mProgressBar.changeCurrentIndex(mIndex);
		changeCurveAndApplyGainValues(mCurrentCurve);
		if (mIndex == 7) {
			showNextRoundUI();
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////
	// Util Methods Begin ///////////////// Util Methods Begin //////////
	// //////////////////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////////

	private void initializeView() {
		mProgressBar = (DotsProgressBar) findViewById(R.id.dotsProgressBar);
		// Eight dots, one per step.
		mProgressBar.setDotsCount(MAX_DOTS);
		mProgressBar.fillProgressBar(true);

		mBtnA = (Button) findViewById(R.id.btn_soundcheck_A);
		mBtnA.setOnClickListener(this);
		mBtnA.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
		mBtnB = (Button) findViewById(R.id.btn_soundcheck_B);
		mBtnB.setOnClickListener(this);
		mBtnB.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
		mBtnNone = (Button) findViewById(R.id.btn_soundcheck_none);
		mBtnNone.setOnClickListener(this);
		mBtnNone.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));

		mRLSoundCheck = (RelativeLayout) findViewById(R.id.rl_soundcheck_panel);
		mVisualizerRelativeLayout = (RelativeLayout) findViewById(R.id.rl_visualisation_layout);

		// Options Layout
		mLLSoundCheckOptions = (LinearLayout) findViewById(R.id.ll_soundcheck_options);

		// Next Round Layout.
		mLLSoundCheckNextRound = (LinearLayout) findViewById(R.id.ll_soundcheck_next_round);
		mBtnSoundCheckDone = (Button) findViewById(R.id.btn_soundcheck_done);
		mBtnSoundCheckNextRound = (Button) findViewById(R.id.btn_soundcheck_next_round);
		mBtnSoundCheckDone.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));
		mBtnSoundCheckNextRound.setTextColor(Color.parseColor(AppThemeUtils.smContractColor));

		// The curve canvas, the visualizer and convertBandsToCurve all use these same origin and
		// size values, so curves and canvas share one scale.
		mStartX = 0;
		mStartY = 0;
		mSoundCheckWidth = AppUtils.getScreenWidth(this);
		mSoundCheckEqHeight = getSoundCheckPanelHeight(this);

		// mImgSoundCheckInfo comes from the action bar set up in onCreate, so that lookup must
		// happen before this method.
		mImgSoundCheckInfo.setOnClickListener(this);
		AppUtils.setInactiveFilter(mImgSoundCheckInfo);
		mImgForward = (ImageView) findViewById(R.id.img_forward);
		AppUtils.setInactiveFilter(mImgForward);
		mImgForward.setOnClickListener(this);

		mDrawableActive = ContextCompat.getDrawable(this, R.drawable.background_with_blue_border);
		mDrawableActive.setColorFilter(Color.parseColor(AppThemeUtils.smHighlightColor), PorterDuff.Mode.SRC_ATOP);
		mDrawableInactive = ContextCompat.getDrawable(this, R.drawable.background_with_grey_border);
		mDrawableInactive.setColorFilter(Color.parseColor(AppThemeUtils.smAnthracite70Color), PorterDuff.Mode.SRC_ATOP);
		// Both buttons start with the inactive style; their click listeners are attached only in
		// showNextRoundUI.
		mBtnSoundCheckNextRound.setBackground(mDrawableInactive);
		mBtnSoundCheckDone.setBackground(mDrawableInactive);
	}

	// Displays Curves on FreeCurve canvas.
	private void displayCurves(int curveToShow) {
		// Each call creates a new curve view and adds it to the panel.
		mCurveSoundCheck = new FreeCurveView(getApplicationContext(), 2);
		mCurveSoundCheck.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mCurveSoundCheck.setCanvasCoOrdinates(mStartX, mStartY, mSoundCheckWidth, mSoundCheckEqHeight);
		mCurveSoundCheck.create(mSoundCheckcurves);
		// Reorders the shared curve list, colours it and applies that selection's gains, before
		// the view is attached.
		changeCurveAndApplyGainValues(curveToShow);
		mRLSoundCheck.addView(mCurveSoundCheck);
	}

	// Setup visualizer view for UI and Fft data.
	private void setupVisualizerFxAndUI() {
		// Sized to the same panel height and screen width as the curve canvas.
		mVisualizerView = new VisualizerView(getApplicationContext(), (int) mStartY, (int) mSoundCheckWidth,
				(int) mSoundCheckEqHeight, true);
		mVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mVisualizerRelativeLayout.addView(mVisualizerView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FFTDataObserver.getInstance().deleteObserver(this);
	}

	/**
	 * Records the selection and applies it. For 1 or 2, the chosen curve goes last in the list
	 * with the highlight colour, its button gets the active border, and its bands go to the audio
	 * engine. For 0, both curves are drawn inactive and the "Neutral" preset gains are applied.
	 * For 3, the single final curve is highlighted and mBandFinal is applied. Any other value only
	 * updates mCurrentCurve. Example: tapping B passes 2, the list becomes [A, B] with B
	 * highlighted, and mBandB is sent.
	 */
	void changeCurveAndApplyGainValues(int curveIndex) {
		mCurrentCurve = curveIndex;
		if (mCurrentCurve == 1) {
			// Highlight curve A and apply gain values of curve A to Audio
			// engine.
			mSoundCheckcurves.clear();
			mSoundCheckcurves.add(mCurveB); // First curve will be inactive.
			mSoundCheckcurves.add(mCurveA); // Second curve will be
											// active.
			mCurveSoundCheck.setFirstCurveColor(Color.parseColor(AppThemeUtils.smThemeImgInactiveColor), false);
			mCurveSoundCheck.setSecondCurveColor(Color.parseColor(AppThemeUtils.smHighlightColor));
			mBtnA.setBackground(mDrawableActive);
			mBtnB.setBackgroundColor(Color.TRANSPARENT);
			mBtnB.setBackground(mDrawableInactive);
			mBtnNone.setBackgroundColor(Color.TRANSPARENT);
			SoundSettingsController.changeAudioEngineGainValues(this, mBandA);
		} else if (mCurrentCurve == 2) {
			// Highlight curve B and apply gain value of
			// curve B to Audio engine
			mSoundCheckcurves.clear();
			mSoundCheckcurves.add(mCurveA); // First Curve will be inactive.
			mSoundCheckcurves.add(mCurveB); // Second curve will be active.
			mCurveSoundCheck.setFirstCurveColor(Color.parseColor(AppThemeUtils.smThemeImgInactiveColor), false);
			mCurveSoundCheck.setSecondCurveColor(Color.parseColor(AppThemeUtils.smHighlightColor));
			mBtnB.setBackground(mDrawableActive);
			mBtnA.setBackgroundColor(Color.TRANSPARENT);
			mBtnA.setBackground(mDrawableInactive);
			mBtnNone.setBackgroundColor(Color.TRANSPARENT);
			SoundSettingsController.changeAudioEngineGainValues(this, mBandB);
		} else if (mCurrentCurve == 0) {
			mSoundCheckcurves.clear();
			mSoundCheckcurves.add(mCurveA);
			mSoundCheckcurves.add(mCurveB);
			mCurveSoundCheck.setFirstCurveColor(Color.parseColor(AppThemeUtils.smThemeImgInactiveColor), false);
			mCurveSoundCheck.setSecondCurveColor(Color.parseColor(AppThemeUtils.smThemeImgInactiveColor));
			mBtnNone.setBackground(mDrawableActive);
			mBtnA.setBackgroundColor(Color.TRANSPARENT);
			mBtnA.setBackground(mDrawableInactive);
			mBtnB.setBackgroundColor(Color.TRANSPARENT);
			mBtnB.setBackground(mDrawableInactive);
			// Update audio effect with gain values of neutral preset.
			SoundSettingsController.changeAudioEngineGainValues(this,
					SoundSettingsController.getGainValuesForPreset(this, "Neutral"));

		} else if (mCurrentCurve == 3) {
			mCurveSoundCheck.setFirstCurveColor(Color.parseColor(AppThemeUtils.smHighlightColor), false);
			SoundSettingsController.changeAudioEngineGainValues(this, mBandFinal);
		}
	}

	// Button Click Handling
	@Override
	public void onClick(View view) {
		// After the switch, every click, including close and done, ends with a redraw from the
		// current curve list.
		switch (view.getId()) {
		case R.id.img_forward:
			moveToNextStage();
			break;
		case R.id.img_actionbar_close:
			// Closing stops the library process and reports cancellation to the caller.
			PhorauderLibrary.stop_process();
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(0, R.anim.slide_out_down);
			break;
		case R.id.btn_soundcheck_A:
			changeCurveAndApplyGainValues(1);
			break;
		case R.id.btn_soundcheck_B:
			changeCurveAndApplyGainValues(2);
			break;
		case R.id.btn_soundcheck_none:
			changeCurveAndApplyGainValues(0);
			break;
		case R.id.btn_soundcheck_next_round:
			// A 0 return means success. mIndex returns to -1 so soundCheckProcess restarts at step
			// 0 with A selected, the options panel replaces the next-round panel, and the done and
			// next-round listeners are detached until showNextRoundUI runs again.
			if (0 == PhorauderLibrary.prepareNextRound()) {
				mIndex = -1;
				mCurrentCurve = 1;
				soundCheckProcess();
				// Show Options Layout
				mLLSoundCheckOptions.setVisibility(View.VISIBLE);
				mLLSoundCheckNextRound.setVisibility(View.INVISIBLE);
				mImgForward.setVisibility(View.VISIBLE);
				mBtnSoundCheckDone.setOnClickListener(null);
				mBtnSoundCheckNextRound.setOnClickListener(null);
			}
			break;
		case R.id.btn_soundcheck_done:
			// Finishing stops the process, switches to the manual preset, saves the final bands as
			// that preset, applies them and returns RESULT_OK.
			PhorauderLibrary.stop_process();
			SoundSettingsController.changePresetToManual();
			PresetHelper.updateManualPreset(this, mBandFinal, null);
			SoundSettingsController.changeAudioEngineGainValues(this, mBandFinal);
			analyticsWrapper.sendEventSoundCheckDone(mBandFinal);
			setResult(Activity.RESULT_OK);
			finish();
			overridePendingTransition(0, R.anim.slide_out_down);
			break;
		default:
			break;
		}
		mCurveSoundCheck.updateCurve(mSoundCheckcurves);
		// The help icon is not a switch case, so it falls to default and is handled after the
		// redraw.
		if (view.getId() == R.id.img_actionbar_help) {
			displaySoundCheckHelp();
		}
	}

	@Override
	public void onBackPressed() {
		// Stops the library process like the close button, then reports cancellation.
		PhorauderLibrary.stop_process();
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(0, R.anim.slide_out_down);
	}

	@Override
	public boolean onTouchEvent(MotionEvent touchevent) {
		switch (touchevent.getAction()) {
		// when user first touches the screen we get x and y coordinate
		case MotionEvent.ACTION_DOWN: {
			x1 = touchevent.getX();
			y1 = touchevent.getY();
			break;
		}
		case MotionEvent.ACTION_UP: {
			x2 = touchevent.getX();
			y2 = touchevent.getY();
			// if right to left swipe event on screen
			if (x1 > x2 && Math.abs(y1 - y2) < (mSoundCheckEqHeight / 10)) {
				moveToNextStage();
			}
			break;
		}
		default:
			break;
		}

		// The event is still passed to the superclass whether or not a swipe was detected.
		return super.onTouchEvent(touchevent);

	}

	/**
	 * Advances one step, moves the dots, then fetches either a new A/B pair or, when the session
	 * has ended, the final bands.
	 */
	private void soundCheckProcess() {
		int error;
		mIndex++;
		mProgressBar.changeCurrentIndex(mIndex);
		// Analytics receives a 1-based step number, so step 0 is sent as 1.
		analyticsWrapper.sendEventSoundCheckStep(mIndex + 1);

		mSoundCheckcurves.clear();
		if (PhorauderLibrary.isSessionActive()) {
			// We are in the ABNeither case so get A and B bands and
			// convert them to curve.
			error = PhorauderLibrary.getBandsA(mBandA);
			// On a nonzero error the curve field keeps the object built from an earlier step.
			if (error == 0) {
				mCurveA = SoundSettingsController.convertBandsToCurve(mBandA, this.getApplicationContext(), mStartX,
						mStartY, mSoundCheckWidth, mSoundCheckEqHeight);

			}
			error = PhorauderLibrary.getBandsB(mBandB);
			if (error == 0) {
				mCurveB = SoundSettingsController.convertBandsToCurve(mBandB, this.getApplicationContext(), mStartX,
						mStartY, mSoundCheckWidth, mSoundCheckEqHeight);
			}
			// Added as [B, A]; changeCurveAndApplyGainValues then reorders the list for the
			// current selection.
			mSoundCheckcurves.add(mCurveB); // First curve will be inactive.
			mSoundCheckcurves.add(mCurveA); // Second curve will be active.
			changeCurveAndApplyGainValues(mCurrentCurve);
		} else {
			// This is the finalcase, so draw final curve that we found. For
			// this
			// we need to get
			// final bands and convert them to curve.
			error = PhorauderLibrary.getBandsFinal(mBandFinal);
			// If this fails the curve list stays empty and the next-round panel is not shown.
			if (error == 0) {
				EQCurveModel finalCurve = SoundSettingsController.convertBandsToCurve(mBandFinal,
						this.getApplicationContext(), mStartX, mStartY, mSoundCheckWidth, mSoundCheckEqHeight);
				mSoundCheckcurves.add(finalCurve);

				showNextRoundUI();
				// Also change the gain values to final bands
				changeCurveAndApplyGainValues(3);
			}
		}
	}

	/**
	 * Reports the current choice to the library before fetching the next pair: 1 calls a(), 2
	 * calls b(), and any other value, including 0, calls neither(). Example: at step 6 with B
	 * chosen, b() is called and soundCheckProcess moves to step 7, after which forward and swipe
	 * do nothing.
	 */
	private void moveToNextStage() {
		// Check current State so tell that to PhorauderLibrary.
		// and call soundCheckProcess.
		if (mIndex < 7) {
			if (mCurrentCurve == 1) {
				PhorauderLibrary.a();
			} else if (mCurrentCurve == 2) {
				PhorauderLibrary.b();
			} else {
				PhorauderLibrary.neither();
			}

			soundCheckProcess();
			// Remove previous curve and add newly generated curve.
			mCurveSoundCheck.updateCurve(mSoundCheckcurves);
		}
	}

	/**
	 * Builds three help pages. Each lists the views to circle (null means no view), text
	 * positions, line points, line bends, text alignment, arrow flags and title strings, with
	 * positions given as fractions of the display size. On a 1080 x 1920 display, width * 0.24 is
	 * 259.2 and height * 0.3 is 576. It then measures the target views, which launches the help
	 * screen.
	 */
	private void helperViewSetup() {
		viewsList.clear();
		viewsList = getAllChildren();
		// Get Screen Width and Height
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		width = size.x;
		height = size.y;
		mHelperViewUtilArray.clear();

		// For page one of helper screen
		HelperViewUtil mPage1 = new HelperViewUtil();
		// This local list shadows the int field pos that getViewsPosition counts with.
		ArrayList<View> pos = new ArrayList<View>();
		pos.add(null);
		pos.add(null);
		pos.add(mProgressBar);

		mPage1.setCircleViewsList(pos);
		// Set Position of the textview for each child.
		// it must same as the view-list for each.
		ArrayList<Float[]> points = new ArrayList<Float[]>();
		points.add(new Float[] { (float) (width * 0.24), (float) (height * 0.24) });
		points.add(new Float[] { (float) (width * 0.24), (float) (height * 0.3) });
		points.add(new Float[] { (float) (width * 0.24), (float) (height * 0.46) });
		points.add(new Float[] { (float) (width * 0.24), (float) (height * 0.56) });
		points.add(new Float[] { (float) (width * 0.24), (float) (height * 0.7) });

		mPage1.setTextLayoutXY(points);

		// set Line start point on clicking the view
		ArrayList<Float[]> point = new ArrayList<Float[]>();
		point.add(new Float[] { (float) 0, (float) (height * 0.8) });
		point.add(new Float[] { (float) (width * 0.24), (float) (height * 0.3) });
		point.add(new Float[] { (float) (width * 0.21), (float) (height * 0.48) });
		point.add(new Float[] { (float) (width * 0.24), (float) (height * 0.56) });
		point.add(new Float[] { (float) (width * 0.24), (float) (height * 0.7) });

		mPage1.setLineXY(point);

		// set seperated line diverted or not.
		ArrayList<Float[]> bend = new ArrayList<Float[]>();
		bend.add(new Float[] { (float) 0.0, (float) 0.0 });
		bend.add(new Float[] { (float) 0.0, (float) 0.0 });
		bend.add(new Float[] { (float) 35.0, (float) 3.5 });
		bend.add(new Float[] { (float) 0.0, (float) 0.0 });
		bend.add(new Float[] { (float) 0.0, (float) 0.0 });

		mPage1.setCurveBend(bend);

		// set Alignment of the text
		int aligment[] = { 1, 1, 7, 1, 1 };

		mPage1.setAlignment(aligment);

		// display left arrow or right arrow.
		boolean isLeftArrowDisply[] = { true, true, true, true, true };
		mPage1.setLeftArrow(isLeftArrowDisply);
		mPage1.setTitle(this.getResources().getStringArray(R.array.soundcheck_help_page1_textArray));

		mHelperViewUtilArray.add(mPage1);

		// For page two of helper screen
		HelperViewUtil mPage2 = new HelperViewUtil();
		ArrayList<View> pos2 = new ArrayList<View>();
		pos2.add(mBtnA);
		pos2.add(mBtnNone);

		mPage2.setCircleViewsList(pos2);

		// it must same as the view-list for each.
		ArrayList<Float[]> points2 = new ArrayList<Float[]>();
		points2.add(new Float[] { (float) (width * 0.24), (float) (height * 0.25) });
		points2.add(new Float[] { (float) (width * 0.24), (float) (height * 0.5) });

		mPage2.setTextLayoutXY(points2);

		// set Line end point on clicking the view
		ArrayList<Float[]> point2 = new ArrayList<Float[]>();
		point2.add(new Float[] { (float) (width * 0.21), (float) (height * 0.3) });
		point2.add(new Float[] { (float) (width * 0.21), (float) (height * 0.54) });

		mPage2.setLineXY(point2);

		// set seperated line diverted or not.
		ArrayList<Float[]> bend2 = new ArrayList<Float[]>();
		bend2.add(new Float[] { (float) 35, (float) 3.5 });
		bend2.add(new Float[] { (float) 4.5, (float) 2.5 });

		mPage2.setCurveBend(bend2);

		int aligment2[] = { 0, 0 };
		mPage2.setAlignment(aligment2);

		// display left arrow or right arrow.
		boolean isLeftArrowDisply2[] = { true, true };
		mPage2.setLeftArrow(isLeftArrowDisply2);
		mPage2.setTitle(this.getResources().getStringArray(R.array.soundcheck_help_page2_textArray));
		mHelperViewUtilArray.add(mPage2);

		// /For page Three of helper screen.
		HelperViewUtil mPage3 = new HelperViewUtil();
		ArrayList<View> pos3 = new ArrayList<View>();
		pos3.add(null);

		mPage3.setCircleViewsList(pos3);

		// it must be the same as the view-list for each.
		ArrayList<Float[]> points3 = new ArrayList<Float[]>();
		points3.add(new Float[] { (float) (width * 0.24), (float) (height * 0.34) });
		points3.add(new Float[] { (float) (width * 0.24), (float) (height * 0.5) });

		mPage3.setTextLayoutXY(points3);

		// set Line start point on clicking the view
		ArrayList<Float[]> point3 = new ArrayList<Float[]>();
		point3.add(new Float[] { (float) 0, (float) (height * 0.5) });

		mPage3.setLineXY(point3);

		// set Curve bend or not.
		ArrayList<Float[]> bend3 = new ArrayList<Float[]>();
		bend3.add(new Float[] { (float) 0, (float) 0 });

		mPage3.setCurveBend(bend3);

		// page3 text alignment;
		int aligment3[] = { 2, 0 };
		mPage3.setAlignment(aligment3);

		// display left arrow or right arrow
		boolean isLeftArrowDisply3[] = { false };
		mPage3.setLeftArrow(isLeftArrowDisply3);
		mPage3.setTitle(this.getResources().getStringArray(R.array.soundcheck_help_page3_textArray));

		mHelperViewUtilArray.add(mPage3);

		getViewsPosition(viewsList);

	}

	/**
	 * At step 7, temporarily shows the options panel with A styled as active; this changes only
	 * the visuals, not mCurrentCurve. Once mHelperBeanArray has been filled, the help screen
	 * starts directly; otherwise helperViewSetup builds the pages and starts it.
	 */
	private void displaySoundCheckHelp() {
		if (mIndex == 7) {
			mLLSoundCheckNextRound.setVisibility(View.INVISIBLE); // hide
			// Show Options Layout
			mLLSoundCheckOptions.setVisibility(View.VISIBLE);
			mBtnA.setBackground(mDrawableActive);
			mBtnB.setBackgroundColor(Color.TRANSPARENT);
			mBtnB.setBackground(mDrawableInactive);
			mBtnNone.setBackgroundColor(Color.TRANSPARENT);
		}
		if (mHelperBeanArray != null && mHelperBeanArray.size() > 0) {
			Intent mIntent = new Intent();
			mIntent.setClass(PhorAuderActivity.this, HelperActivity.class);
			mIntent.putParcelableArrayListExtra("helper", mHelperBeanArray);
			mIntent.putExtra("category", "soundcheck");
			startActivity(mIntent);
		} else {
			helperViewSetup();
		}
	}

	// Views pointed out by the helper screen.
	private ArrayList<View> getAllChildren() {

		// These three views, in this order, are the ones measured for the help overlay.
		ArrayList<View> viewArrayList = new ArrayList<View>();
		viewArrayList.add(mBtnA);
		viewArrayList.add(mBtnNone);
		viewArrayList.add(mProgressBar);

		return viewArrayList;
	}

	/**
	 * Records each view's on-screen rectangle. When pos reaches the list size, it turns the pages
	 * and rectangles into helper beans, starts HelperActivity and resets pos to 0, so one call
	 * launches the screen once.
	 */
	public void getViewsPosition(ArrayList<View> views) {
		int size = views.size();
		view_to_rect.clear();
		for (View view : views) {
			// through location on screen
			int Loc[] = new int[2];
			view.getLocationOnScreen(Loc);
			// The rectangle spans from the view's screen position by its current width and height,
			// which are 0 until the view has been laid out.
			Rect rect = new Rect(Loc[0], Loc[1], Loc[0] + view.getWidth(), Loc[1] + view.getHeight());
			view_to_rect.put(view, rect);
			pos++;
			if (pos >= size) {
				mHelperBeanArray.clear();
				HelperViewUtil.sendPointsToActivity(mHelperViewUtilArray, mHelperBeanArray, view_to_rect, true, false);
				/*************** Display HelperActivity **************/
				Intent mIntent = new Intent();
				mIntent.setClass(PhorAuderActivity.this, HelperActivity.class);
				mIntent.putParcelableArrayListExtra("helper", mHelperBeanArray);
				mIntent.putExtra("category", "soundcheck");
				startActivity(mIntent);

				pos = 0;
			}

		}
	}

	/**
	 * Subtracts from the screen height the action bar, sub-navigation bar, panel margins, options
	 * block and slider margins.
	 */
	private float getSoundCheckPanelHeight(Activity activity) {
		float soundCheckEqHeight = AppUtils.getScreenHeight(activity) - AppUtils.getActionBarHight(activity)
				- getResources().getDimension(R.dimen.sub_navigation_bar_height)
				- getResources().getDimension(R.dimen.sound_check_eq_margin_bottom)
				- (getResources().getDimension(R.dimen.sound_check_options_height)
						+ getResources().getDimension(R.dimen.soundcheck_options_margin_bottom))
				- (getResources().getDimension(R.dimen.eq_sliders_top_margin)
						+ getResources().getDimension(R.dimen.eq_soundcheck_margin));
		int statusBarHeight = 0;
		// Looks up the platform's status bar height dimension; if it is not found, 0 is
		// subtracted.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}

		// Example: a 1920 px screen with 900 px of deductions and a 63 px status bar gives 1920 -
		// 900 - 63 - 1 = 956.
		soundCheckEqHeight = soundCheckEqHeight - statusBarHeight - 1;
		return soundCheckEqHeight;

	}

	/**
	 * Swaps the options panel and forward arrow for the next-round panel, and attaches the done
	 * and next-round listeners that the next-round click later removes.
	 */
	private void showNextRoundUI() {
		mLLSoundCheckOptions.setVisibility(View.INVISIBLE); // hide
		mLLSoundCheckNextRound.setVisibility(View.VISIBLE);
		mImgForward.setVisibility(View.INVISIBLE); // hide
		mBtnSoundCheckDone.setOnClickListener(this);
		mBtnSoundCheckNextRound.setOnClickListener(this);
		mBtnSoundCheckNextRound.setBackgroundColor(Color.TRANSPARENT);
		mBtnSoundCheckNextRound.setBackground(mDrawableInactive);
		mBtnSoundCheckDone.setBackgroundColor(Color.TRANSPARENT);
		mBtnSoundCheckDone.setBackground(mDrawableInactive);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Reacts only to "fft_data_changed" notifications and pulls the latest frame from the
		// shared FFTDataObserver instance.
		if ("fft_data_changed".equals(data)) {
			mVisualizerView.updateVisualizerFftData(FFTDataObserver.getInstance().getFFTData());
		}
	}

	/**
	 * Has no effect in this screen.
	 */
	@Override
	public void onPlayerServiceReady() {
	}

}
