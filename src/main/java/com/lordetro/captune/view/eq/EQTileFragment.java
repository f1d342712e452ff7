/*
 * Shows the equalizer and effects tile that sits over a spectrum visualizer, and lets the user
 * switch the equalizer and effects on or off from it. onCreateView inflates the layout, wires the
 * swipe and click listeners, adds a VisualizerView and computes the curve dimensions once. These
 * dimensions must exist before showFreeCurve runs from onResume or a click. The EQ button flips
 * the "Equalizer" status in SoundSettingsController and draws or removes a FreeCurveView for the
 * current preset, and the FX button flips the "Effects" status. Between onResume and onPause the
 * fragment observes DeviceObserver and FFTDataObserver: device events refresh the whole tile, and
 * FFT events feed the visualizer.
 */
package com.lordetro.captune.view.eq;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioeffect.SoundSettingsController;
import com.lordetro.captune.controller.audioplayer.FFTDataObserver;
import com.lordetro.captune.controller.device.DeviceType;
import com.lordetro.captune.persistence.PresetHelper;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.BaseFragment;
import com.lordetro.captune.view.audiosource.OnSwipeTouchListener;
import com.lordetro.captune.view.device.DeviceObserver;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class EQTileFragment extends BaseFragment implements View.OnClickListener, Observer {
    private static final String TAG = "EQTileFragment";
    private ImageView mEqImageView;
    protected ImageView mFxImageView;
    /**
     * The curve origin stays at (0, 0), the tile's top-left corner; only the vertical band derived
     * from it is inset.
     */
    private int mCurveStartX = 0;
    private int mCurveStartY = 0;
    private int mEQTileWidth;
    private int mEQTileHeight;
    /**
     * Vertical band inside the tile, inset top and bottom by getDimensionsForCurve, into which
     * preset nodes or bands are mapped before drawing.
     */
    private float mActualStartEQCanvasY;
    private float mActualEQCanvasHeight;
    private EQTileListener mEQTileListener;
    private RelativeLayout mFreeCurveLayout;
    private TextView mPresetTextView;
    private RelativeLayout mEqFxTileLlyt;
    private View mVisualisationView;
    private RelativeLayout mVisualizerRelativeLayout;
    protected VisualizerView mVisualizerView;
    protected LinearLayout mFXVerticalDivider;
    protected LinearLayout mEQVerticalDivider;
    protected TextView mFxTextView;
    /**
     * Loaded in onCreateView; subclasses index it directly by a preset number, so that number must
     * be below the array length.
     */
    protected String[] mSoundPresets;

    /**
     * Container Activity must implement this interface
     */
    public interface EQTileListener {
        /**
         * This class passes 0 when the tile itself is tapped or swiped left, and 1 after the EQ or
         * FX state has been toggled.
         */
        void onEQFxClick(int actionType);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A failed cast is rethrown with a readable message, so a host without the interface
            // fails as soon as the fragment is attached, not at the first click.
            mEQTileListener = (EQTileListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("EQTileFragment must implement EQTileListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.d(TAG, "onCreateView()");
        mVisualisationView = inflater.inflate(R.layout.fragment_visualistion_eq, container, false);
        mSoundPresets = getResources().getStringArray(R.array.everest_sound_presets);
        mPresetTextView = (TextView) mVisualisationView
                .findViewById(R.id.txt_preset_name);
        mFxTextView = (TextView) mVisualisationView
                .findViewById(R.id.txt_fx_name);
        mEqFxTileLlyt = (RelativeLayout) mVisualisationView
                .findViewById(R.id.rlyt_visualisation_layout);
        // Only a left swipe and a plain tap notify the host; top and right swipes are deliberately
        // empty and do nothing.
        mEqFxTileLlyt
                .setOnTouchListener(new OnSwipeTouchListener(mActivityContext) {
                    public void onSwipeTop() {
                    }

                    public void onSwipeRight() {
                    }

                    public void onSwipeLeft() {
                        mEQTileListener.onEQFxClick(0);
                    }

                    public void onClick() {
                        mEQTileListener.onEQFxClick(0);
                    }
                });

        mFreeCurveLayout = (RelativeLayout) mVisualisationView
                .findViewById(R.id.rlyt_freecurve_layout);
        mEqImageView = (ImageView) mVisualisationView
                .findViewById(R.id.img_view_eq_button);
        mEqImageView.setOnClickListener(this);
        mFxImageView = (ImageView) mVisualisationView
                .findViewById(R.id.img_view_eq_fx_button);
        mFxImageView.setOnClickListener(this);
        mEQVerticalDivider = (LinearLayout) mVisualisationView
                .findViewById(R.id.eq_vertical_divider);
        mFXVerticalDivider = (LinearLayout) mVisualisationView
                .findViewById(R.id.fx_vertical_divider);
        setupVisualizerFxAndUI();

        // Get the screen dimensions for the FreeCurve
        getDimensionsForCurve();
        return mVisualisationView;
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        Logger.d(TAG, "onClick()");
        switch (v.getId()) {
        case R.id.img_view_eq_button:
            // On a DLNA renderer the equalizer is not toggled and the host is not notified; only a
            // toast is shown.
            if(DeviceObserver.getInstance().getSupportedDevice().getType() != DeviceType.DLNA_RENDERER)
            {
                onEqButtonClick();
                mEQTileListener.onEQFxClick(1);
            }
            else
            {
                Toast.makeText(mActivityContext,mActivityContext.getString(
                        R.string.profiles_eq_for_dlna_renderer_msg),Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.img_view_eq_fx_button:
            // Stays false unless effects go from off to on, so the analytics call below reports
            // false for the DLNA case and for switching effects off.
            boolean eventStatus = false;
            if(DeviceObserver.getInstance().getSupportedDevice().getType() != DeviceType.DLNA_RENDERER)
            {
                // When effects are not available the method returns early after the toast, so no
                // analytics event is sent on that path.
                if (SoundSettingsController.isEffectsEnabled()) {
                    boolean mEFXStatusBeforeChange = SoundSettingsController.getStatus(
                            "Effects", mActivityContext);
                    if (mEFXStatusBeforeChange) {
                        AppUtils.setInactiveFilter(mFxImageView);
                        analyticsWrapper.sendEventFxUnlock(false);
                    } else {
                        eventStatus = true;
                        AppUtils.setActiveFilter(mFxImageView);
                    }
                    // The icon filter is set from the old status before the status is flipped, so
                    // the icon always shows the new state.
                    SoundSettingsController.changeStatus(mActivityContext,
                            "Effects", !mEFXStatusBeforeChange);
                    mEQTileListener.onEQFxClick(1);
                } else {
                    // Any earlier toast held in mToastMessage is dealt with before the field is
                    // replaced by the new one.
                    cancelToastMessage();
                    mToastMessage = Toast.makeText(mActivityContext,              
                            getResources()
                                    .getString(R.string.sound_effect_toggle_msg),
                            Toast.LENGTH_LONG);
                    mToastMessage.show();
                    return;
                }
            }
            else
            {
                Toast.makeText(mActivityContext,mActivityContext.getString(
                        R.string.profiles_eq_for_dlna_renderer_msg),Toast.LENGTH_LONG).show();
            }
            analyticsWrapper.sendEventFxPlayerIconClick(eventStatus);
            break;
        }
    }

    /**
     * Flips the stored "Equalizer" status and brings the UI in line with the new value. Enabling
     * rebuilds the curve through showFreeCurve, while disabling removes it. The preset label and
     * divider use INVISIBLE rather than GONE, so the layout keeps its space.
     */
    public void onEqButtonClick() {
        Logger.d(TAG, "onEqButtonClick()");
        boolean eventStatus;
        boolean equalizerStatusBeforeChange = SoundSettingsController.getStatus(
                "Equalizer", mActivityContext);
        if (equalizerStatusBeforeChange) {

            AppUtils.setInactiveFilter(mEqImageView);
            SoundSettingsController
                    .changeStatus(mActivityContext, "Equalizer", false);

            if (mFreeCurveLayout.getChildCount() > 0) {
                mFreeCurveLayout.removeAllViews();
            }

            mPresetTextView.setVisibility(View.INVISIBLE);
            mEQVerticalDivider.setVisibility(View.INVISIBLE);
            eventStatus = false;

        } else {

            AppUtils.setActiveFilter(mEqImageView);
            SoundSettingsController
                    .changeStatus(mActivityContext, "Equalizer", true);
            showFreeCurve(mActivityContext);
            mPresetTextView.setVisibility(View.VISIBLE);
            mEQVerticalDivider.setVisibility(View.VISIBLE);
            eventStatus = true;
        }
        analyticsWrapper.sendEventEqPlayerIconClick(eventStatus);
    }

    /**
     * setup Visualizer, Fx and UI
     */
    private void setupVisualizerFxAndUI() {
        Logger.d(TAG, "setupVisualizerFxAndUI()");
        mVisualizerRelativeLayout = (RelativeLayout) mVisualisationView
                .findViewById(R.id.rlyt_visualisation_layout);
        // The visualizer is sized to the screen width and the EQ tile height, matching the
        // dimensions used for the curve. It is added to the same container that received the swipe
        // listener.
        mVisualizerView = new VisualizerView(mActivityContext, 0, AppUtils.getScreenWidth(mActivityContext), 
        		   AppUtils.getEQTileHight(mActivityContext), false);
        		
        mVisualizerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mVisualizerRelativeLayout.addView(mVisualizerView);
        mVisualisationView.setOnClickListener(this);
    }

    /**
     * FreeCurve updates and add on Eq tile
     */
    private void showFreeCurve(Activity context) {
        Logger.d(TAG, "ShowFreeCurve()");     
        // The label and the node lookup both use the current preset from SoundSettingsController.
        mPresetTextView.setText(PresetHelper.getStringForGivenPresetResourcID(mActivityContext,
                 SoundSettingsController.getCurrentPreset()));
        // Clearing first keeps repeated calls, for example on each resume, from stacking several
        // curve views.
        if (mFreeCurveLayout.getChildCount() > 0) {
            mFreeCurveLayout.removeAllViews();
        }
        ArrayList<PointF> newNodelist = PresetHelper.getNodePointsForPreset(mActivityContext,
                SoundSettingsController.getCurrentPreset());

        // Stored node points for the preset are mapped into the inset band by getNewNodes. Without
        // them, the curve nodes are reset to null and rebuilt from the current bands by
        // translateBandsToCurve. Either way the result is read back through getCurveNodes below.
        if (newNodelist != null) {
            SoundSettingsController.getNewNodes(newNodelist, mCurveStartX,
                    mActualStartEQCanvasY, mEQTileWidth, mActualEQCanvasHeight);
        } else {
            SoundSettingsController.setCurveNodes(null);
            SoundSettingsController.translateBandsToCurve(context,
                    mCurveStartX, mActualStartEQCanvasY, mEQTileWidth, mActualEQCanvasHeight);
        }

        FreeCurveView mFreeCurve = new FreeCurveView(context, 1);
        mFreeCurve.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The view gets the full tile rectangle, while the nodes were placed inside the inset
        // band, which leaves the top and bottom margins free.
        mFreeCurve.setCanvasCoOrdinates(mCurveStartX, mCurveStartY, mEQTileWidth, mEQTileHeight);
        mFreeCurve.create(SoundSettingsController.getCurveNodes());
        mFreeCurveLayout.addView(mFreeCurve);
    }

    public void onPlayerServiceReady() {
        Logger.d(TAG, "onPlayerServiceReady()");

    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.d(TAG, "onPause()");
        // These removals pair with the additions in onResume, so a paused fragment gets no device
        // or FFT updates.
        DeviceObserver.getInstance().deleteObserver(this);
        FFTDataObserver.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume()");
        // The tile is refreshed from stored state before observers are added, so it is current
        // even if no notification arrives.
        updateEqTile(mActivityContext);
        DeviceObserver.getInstance().addObserver(this);
        FFTDataObserver.getInstance().addObserver(this);
    }

    /**
     * update Eq fx UI
     * 
     * @param context
     *            current activity
     */
    public void updateEqTile(Activity context) {

        Logger.d(TAG, "updateEqTile()");
        // Views are only touched while the fragment is attached; observer callbacks can still
        // arrive around lifecycle changes.
        if (isAdded()) {
            
            updateEqDisplay(context);
            /*
             * this will hide the divide and the font size for the FX is set
             * to minimum. On using the setAutoSize text for the textview, the
             * textview width keeps on increasing according to the
             * setAutoSize.Here assume only EQ setting will be working and
             * make the FX text invisible.
             */
            mFXVerticalDivider.setVisibility(View.INVISIBLE);
            mFxTextView.setVisibility(View.INVISIBLE);
            if (SoundSettingsController.getStatus("Effects"
                    , mActivityContext)) {
                AppUtils.setActiveFilter(mFxImageView);
            } else {
                AppUtils.setInactiveFilter(mFxImageView);
            }
            // Java zero-fills the array, so the visualizer is reset with 70 zero values until real
            // FFT data arrives through update.
            float[] mfftdata = new float[70];
            mVisualizerView.updateVisualizerFftData(mfftdata);
        }
    }
    
    /**
     * Applies the stored "Equalizer" status without changing it, unlike onEqButtonClick, which
     * flips it first; removeAllViews is safe to call on an empty layout.
     */
    protected void updateEqDisplay(Activity context){

        if (SoundSettingsController.getStatus("Equalizer"
                , mActivityContext)) {
            AppUtils.setActiveFilter(mEqImageView);
            showFreeCurve(context);
            mPresetTextView.setVisibility(View.VISIBLE);
            mEQVerticalDivider.setVisibility(View.VISIBLE);
        } else {
            AppUtils.setInactiveFilter(mEqImageView);
            mFreeCurveLayout.removeAllViews();
            mPresetTextView.setVisibility(View.INVISIBLE);
            mEQVerticalDivider.setVisibility(View.INVISIBLE);
        }
    }
    /** {@inheritDoc} */
    @Override
    public void update(Observable observable, Object data) {
        // Null data and unknown strings are ignored. The device-related strings refresh the whole
        // tile, while "fft_data_changed" pulls the latest array from FFTDataObserver rather than
        // reading it from data.
        if (isAdded()) {
            if (data != null) {
                if (data.equals("deviceType")
                        || data.equals("deviceName")
                        || data.equals("headsetplgged")) {
                    Logger.d(TAG, "update() " + data);
                    updateEqTile(mActivityContext);
                } else if ("fft_data_changed".equals(data)) {
                    mVisualizerView.updateVisualizerFftData(FFTDataObserver.getInstance()
                            .getFFTData());
                }
            }
        }
    }

    /**
     * get Screen dimension for creating FreeCurve view
     */
    private void getDimensionsForCurve() {

        mEQTileWidth = AppUtils.getScreenWidth(mActivityContext);
        mEQTileHeight = AppUtils.getEQTileHight(mActivityContext); 
        // The inset is one twenty-sixth of the tile height, cut off at each edge; for a height of
        // 520, the offset is 20, the band starts at y 20 and is 480 high (a height of 530 gives
        // the same offset through integer division).
        int pixelOffset = mEQTileHeight / 26;
        mActualStartEQCanvasY = (mCurveStartY + pixelOffset);
        mActualEQCanvasHeight = mEQTileHeight - (pixelOffset * 2);

    }
}
