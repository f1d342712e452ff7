/*
 * Drives a sound-effects panel that takes one of two layouts, chosen by whether the supported
 * device is an Everest device. The general layout has bass boost, treble boost and virtualizer
 * buttons that share one level seek bar and one switch. The Everest layout has club (1), movie
 * (2), speech (3) and director (4) preset buttons and an expandable grid of EQ, spatial, reverb
 * and DLC buttons. onResume builds the chosen layout and registers with DeviceObserver (and, for
 * Everest devices, EverestResponseObserver); update() rebuilds or refreshes on their
 * notifications, and onPause unregisters. General effect state is kept in SoundSettingsController,
 * while Everest preset, FX state and director parameters are read from and written to the
 * EverestResponseObserver singleton and sent to the connected EverestStack.
 */
package com.lordetro.captune.view.device;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetro.captune.AppConstants;
import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioeffect.IDeviceContextChanged;
import com.lordetro.captune.controller.audioeffect.SoundSettingsController;
import com.lordetro.captune.controller.device.DeviceController;
import com.lordetro.captune.controller.device.DeviceType;
import com.lordetro.captune.controller.device.EverestStack;
import com.lordetro.captune.controller.device.IDevice;
import com.lordetro.captune.controller.protocol.everest.EverestResponseObserver;
import com.lordetro.captune.model.SupportedDevice;
import com.lordetro.captune.model.SupportedDeviceModel;
import com.lordetro.captune.persistence.SoundProfilesHelper;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.CustomAlertDialog;
import com.lordetro.captune.utilities.ExpandCollapseAnimation;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.BaseFragment;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Every button, switch, seek bar and touch target in both layouts reports to this one instance, so
 * the click, touch and seek callbacks dispatch on view id, and the Observer side receives device
 * and preset notifications as string keys.
 */
public class EQSoundModesFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener,
CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
IDeviceContextChanged, Observer {

    private static final String TAG = "EQSoundModesFragment";
    /**
     * Period in milliseconds of the gain write timer while the seek bar is dragged, about ten
     * writes per second.
     */
    private static final int TIMER_INTERVAL = 100;
    /**
     * Seek bar being dragged, set in onStartTrackingTouch and read on every
     * GainValuesUpdateTimerTask tick.
     */
    private SeekBar mCurrentSeekBar;
    private TableLayout mEffectsBar;
    private SeekBar mSeekbarEffects;
    private Button mBtnBassBoost, mBtnTrebleBoost, mBtnVirtualizer,
            mBtnBoostOff, mBtnBoostThumb, mBtnBoostRumble, mBtnBoostVoice,
            mBtnSpatialOff, mBtnSpatialNear, mBtnSpatialMedium, mBtnSpatialFar,
            mBtnReverbOff, mBtnReverbLow, mBtnReverbMedium, mBtnReverbHigh,
            mBtnDlcOff, mBtnDlcOn, mBtnMovie, mBtnClub, mBtnSpeech, mBtnDirector;
    private Switch mSwitchEffects;
    private TextView mTxtEffects, mTxtEffectsLevel;
    private Fragment mEqDetailFragment;
    private View mSoundChkLyt;
    private Button mBtnSoundCheck;
    /**
     * Key of the general effect the shared seek bar and switch currently edit; "Effects" is the
     * master on/off key, and handleEffectsChange replaces it with a button's label string, which
     * is why it is later compared against string resources.
     */
    private String mActiveEffectsSetting = "Effects";
    /**
     * A cancelled java.util.Timer cannot schedule again, so the start methods cancel and replace
     * these timers rather than reuse them.
     */
    private Timer mEffectWindowTimer = new Timer();
    private Timer mGainValuesUpdateTimer = new Timer();
    private LinearLayout mEverestEffectsDetail, mLLytEverestEQEffects;
    private ImageView mImgEffects;
    /**
     * One tinted drawable shared as the background of every selected Everest detail button;
     * setting a background to null is how a button is shown as unselected.
     */
    private Drawable mDrawableActive;
    private View mFragmentView;
    private LayoutInflater mInflator;
    private View mEqSoundModeRootView;
    /**
     * Height the Everest detail grid expands to, measured in getEverestEffectsDetailsHeight.
     */
    private int mEverestEffectsDetailHeight;
    /**
     * Height the general effects bar expands to; 0 means it has not been measured yet, which
     * getEffectBarHeight checks.
     */
    private int mEffectsBarHeight;

    public EQSoundModesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mFragmentView = inflater.inflate(R.layout.fragment_eq_effects_mode, container, false);
        // Root view whose clickable flag is set while an Everest panel is expanded and cleared
        // when a panel collapses.
        mEqSoundModeRootView = mFragmentView.findViewById(R.id.rlyt_fragment_eq_sound_mode);
        mInflator = inflater;
        return mFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up again on every resume because the effects container is emptied and
        // refilled with the layout for the current device.
        inititializeSoundEffects();
        if (DeviceObserver.getInstance().getSupportedDevice()
                .isEverestDevice()) {
            // The Everest observer is only registered for Everest devices; onPause deletes it
            // either way, which java.util.Observable allows for an observer that was never added.
            EverestResponseObserver.getInstance().addObserver(this);
            updateUIOnSPPConnectionState();
        }
        // Measurement is scheduled after the layout has been built, since the bar has no measured
        // height before a layout pass.
        getEffectBarHeight();
        DeviceObserver.getInstance().addObserver(this);

        // Look up the sound check views of the EQ detail fragment.
        mEqDetailFragment = mActivityContext.getFragmentManager().findFragmentByTag("EqDetailFragment");
        if (mEqDetailFragment != null && mEqDetailFragment.getView() != null) {
            mSoundChkLyt = mEqDetailFragment.getView().findViewById(
                    R.id.rlyt_sound_check_detail);
            mBtnSoundCheck = (Button) mEqDetailFragment.getView().findViewById(
                    R.id.btn_sond_chk);
        }
    }

    /**
     * Marks the Everest container active or inactive by SPP connection, measures the detail grid
     * only when connected, and then repaints the preset buttons from the stored preset.
     */
    private void updateUIOnSPPConnectionState() {
        if (getConnectedEverestDevice() != null && getConnectedEverestDevice().isSPPConnected()) {
            if (null != mLLytEverestEQEffects) {
                AppUtils.setActiveDrawable(mLLytEverestEQEffects);
            }
            getEverestEffectsDetailsHeight();
        } else {
            if (null != mLLytEverestEQEffects) {
                AppUtils.setInactiveDrawable(mLLytEverestEQEffects);
            }
        }
        updateEverestSoundModesDisplay(EverestResponseObserver.getInstance()
                .getPreset());
    }

    /**
     * Posting to the bar defers the read until after the next layout pass, so getMeasuredHeight
     * returns the real height; once a non-zero height is cached later calls do nothing.
     */
    private void getEffectBarHeight() {
        if (mEffectsBarHeight == 0) {
            mEffectsBar.post(new Runnable() {
                @Override
                public void run() {
                    mEffectsBarHeight = mEffectsBar.getMeasuredHeight();
                    Logger.e(TAG, "getEffectBarHeight()->mEffectsBar" + mEffectsBarHeight);
                }
            });
        }
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so the grid reports its full wanted height even
     * while it is invisible and not yet laid out.
     */
    private void getEverestEffectsDetailsHeight() {
        if (mEverestEffectsDetail != null) {
            mEverestEffectsDetail.measure(0, 0);
            mEverestEffectsDetailHeight = mEverestEffectsDetail
                    .getMeasuredHeight();
        }
    }

    /**
     * Rebuilds the effects container for the current device type and leaves the expandable bar
     * hidden until a button opens it.
     */
    private void inititializeSoundEffects() {
        mEffectsBar = (TableLayout) mFragmentView.findViewById(R.id.rl_effects_bar);
        mEffectsBar.setVisibility(View.INVISIBLE);
        mTxtEffects = (TextView) mFragmentView.findViewById(R.id.txt_effects);
        mImgEffects = (ImageView) mFragmentView.findViewById(R.id.img_effects);

        // The effects icon starts greyed; the branches below recolor it from the actual state.
        AppUtils.setInactiveFilter(mImgEffects);

        RelativeLayout effectsLyt = (RelativeLayout) mFragmentView
                .findViewById(R.id.llyt_effects_bar);

        if (DeviceObserver.getInstance().getSupportedDevice().isEverestDevice()) {
            // Clearing the container first lets update() switch layouts on a device change instead
            // of stacking a second layout beside the first.
            effectsLyt.removeAllViewsInLayout();
            mLLytEverestEQEffects = (LinearLayout) mInflator.inflate(R.layout.everest_eq_effects, effectsLyt, false);
            // The inflated layout takes the container's own width and height parameters.
            effectsLyt.addView(mLLytEverestEQEffects, new RelativeLayout.LayoutParams(
                    effectsLyt.getLayoutParams().width, effectsLyt.getLayoutParams().height));

            // Looked up from the whole fragment view after addView, so the detail grid is found
            // wherever it sits in the view tree.
            mEverestEffectsDetail = (LinearLayout) mFragmentView.findViewById(R.id.llyt_everest_effects_detail);
            // INVISIBLE is the collapsed state that showEffectsDetail and handleSoundModeButtons
            // test for before expanding.
            mEverestEffectsDetail.setVisibility(View.INVISIBLE);
            // Must run after mEverestEffectsDetail is assigned, since the detail buttons are
            // looked up inside it.
            initializeEverestEffect();

            String deviceName;
            TextView txtSoundPreset = (TextView) mFragmentView.findViewById(R.id.textview_sound_preset_title);
            SupportedDevice device = DeviceObserver.getInstance().getSupportedDevice();
            // The preset title is only formatted for a supported device with a model; otherwise
            // the layout's own text stays.
            if (device.getType() == DeviceType.SUPPORTED_DEVICE &&
                    device.getModel() != null) {
                deviceName = device.getModel().getDeviceName();
                txtSoundPreset.setText(String.format(getString(R.string.everest_sound_preset_title), deviceName));
            }

            // For Everest devices the icon reflects the SPP link rather than an effect status.
            if ((getConnectedEverestDevice() != null && getConnectedEverestDevice().isSPPConnected())) {
                AppUtils.setActiveDrawable(mImgEffects);
            } else {
                AppUtils.setInactiveDrawable(mImgEffects);
            }
        } else {
            effectsLyt.removeAllViewsInLayout();
            RelativeLayout mGeneralEffectsLyt = (RelativeLayout) mInflator.inflate(
                    R.layout.general_eq_effects, effectsLyt, false);
            effectsLyt.addView(mGeneralEffectsLyt, new RelativeLayout.LayoutParams(effectsLyt
                    .getLayoutParams().width, effectsLyt.getLayoutParams().height));

            mBtnBassBoost = (Button) mFragmentView
                    .findViewById(R.id.btn_bassboost);
            mBtnTrebleBoost = (Button) mFragmentView
                    .findViewById(R.id.btn_trebleboost);
            mSeekbarEffects = (SeekBar) mFragmentView
                    .findViewById(R.id.seekbar_effects);
            mSwitchEffects = (Switch) mFragmentView
                    .findViewById(R.id.switch_effects);

            mTxtEffectsLevel = (TextView) mFragmentView
                    .findViewById(R.id.txt_effects_level);

            // The switch carries two listeners: checked changes drive enableEffects, and clicks
            // only send analytics.
            mSwitchEffects.setOnCheckedChangeListener(this);
            mSwitchEffects.setOnClickListener(this);
            mBtnBassBoost.setOnClickListener(this);
            mBtnTrebleBoost.setOnClickListener(this);

            mBtnVirtualizer = (Button) mFragmentView
                    .findViewById(R.id.btn_virtualizer);
            // Decides whether the virtualizer button is shown and wired, based on device support.
            showVirtualizer();

            mSeekbarEffects.setOnSeekBarChangeListener(this);
            // With this touch listener attached, onTouch consumes every touch on the bar;
            // enableEffects detaches it once the active effect is turned on.
            mSeekbarEffects.setOnTouchListener(this);

            mImgEffects.setOnClickListener(this);
            // Initial icon and button colors follow the master "Effects" status.
            updateEffectsDisplay(SoundSettingsController.getStatus(
                    "Effects", mActivityContext));
        }
    }

    /**
     * Wires the four preset buttons and the fourteen detail buttons of the Everest layout and
     * prepares the highlight drawable.
     */
    private void initializeEverestEffect() {
        mBtnMovie = (Button)mFragmentView.findViewById(R.id.btn_movie);
        mBtnMovie.setOnClickListener(this);

        mBtnClub = (Button)mFragmentView.findViewById(R.id.btn_club);
        mBtnClub.setOnClickListener(this);

        mBtnSpeech = (Button)mFragmentView.findViewById(R.id.btn_speech);
        mBtnSpeech.setOnClickListener(this);

        mBtnDirector = (Button)mFragmentView.findViewById(R.id.btn_director);
        mBtnDirector.setOnClickListener(this);

        // The icon is looked up again here because this method also serves as the place its click
        // listener is attached for Everest devices.
        mImgEffects = (ImageView)mFragmentView.findViewById(R.id.img_effects);
        mImgEffects.setOnClickListener(this);

        mDrawableActive = ContextCompat.getDrawable(mActivityContext,
                R.drawable.background_with_blue_border);
        // SRC_ATOP tints the bordered drawable's pixels with the theme highlight color.
        mDrawableActive.setColorFilter(
                Color.parseColor(AppThemeUtils.smHighlightColor),
                PorterDuff.Mode.SRC_ATOP);

        mBtnBoostOff = (Button)mEverestEffectsDetail.findViewById(R.id.btn_boost_off);
        mBtnBoostThumb = (Button)mEverestEffectsDetail.findViewById(R.id.btn_boost_thumb);
        mBtnBoostRumble = (Button)mEverestEffectsDetail.findViewById(R.id.btn_boost_rumble);
        mBtnBoostVoice = (Button)mEverestEffectsDetail.findViewById(R.id.btn_boost_voice);

        mBtnSpatialOff = (Button)mEverestEffectsDetail.findViewById(R.id.btn_spatial_off);
        mBtnSpatialNear = (Button)mEverestEffectsDetail.findViewById(R.id.btn_spatial_near);
        mBtnSpatialMedium = (Button)mEverestEffectsDetail.findViewById(R.id.btn_spatial_medium);
        mBtnSpatialFar = (Button)mEverestEffectsDetail.findViewById(R.id.btn_spatial_far);

        mBtnReverbOff = (Button)mEverestEffectsDetail.findViewById(R.id.btn_reverb_off);
        mBtnReverbLow = (Button)mEverestEffectsDetail.findViewById(R.id.btn_reverb_low);
        mBtnReverbMedium = (Button)mEverestEffectsDetail.findViewById(R.id.btn_reverb_medium);
        mBtnReverbHigh = (Button)mEverestEffectsDetail.findViewById(R.id.btn_reverb_high);

        mBtnDlcOff = (Button)mEverestEffectsDetail.findViewById(R.id.btn_dlc_off);
        mBtnDlcOn = (Button)mEverestEffectsDetail.findViewById(R.id.btn_dlc_on);

        setButtonClickListenersForEverestSoundModes();
    }

    /**
     * All detail buttons report to onClick, where each one is applied only while the director
     * preset (4) is active.
     */
    private void setButtonClickListenersForEverestSoundModes() {
        mBtnBoostOff.setOnClickListener(this);
        mBtnBoostThumb.setOnClickListener(this);
        mBtnBoostRumble.setOnClickListener(this);
        mBtnBoostVoice.setOnClickListener(this);

        mBtnSpatialOff.setOnClickListener(this);
        mBtnSpatialNear.setOnClickListener(this);
        mBtnSpatialMedium.setOnClickListener(this);
        mBtnSpatialFar.setOnClickListener(this);

        mBtnReverbOff.setOnClickListener(this);
        mBtnReverbLow.setOnClickListener(this);
        mBtnReverbMedium.setOnClickListener(this);
        mBtnReverbHigh.setOnClickListener(this);

        mBtnDlcOff.setOnClickListener(this);
        mBtnDlcOn.setOnClickListener(this);
    }

    /**
     * Held in a field so the positive-button callback can dismiss the dialog and drop the
     * reference.
     */
    private static CustomAlertDialog mCustomEverestAlertDialog;
    /**
     * Shown when a detail button is tapped while the director preset is not active; its only
     * action is dismissal.
     */
    private void showDirectorModePresetAlertDialog(){
        int title = R.string.device_settings_everest_sound_mode;
        int message = R.string.everest_sound_preset_director_mode_alert_msg;
        mCustomEverestAlertDialog = new CustomAlertDialog(title, message, mActivityContext, R.string.popup_ok, 0, false, null, null) {
            @Override
            public boolean alertPositiveBtnClickListener() {
                //Dismiss alert dialog.
                mCustomEverestAlertDialog.dismiss();
                mCustomEverestAlertDialog = null;
                return true;
            }

            @Override
            public void alertNegativeBtnClickListener() {
            }
        };
        AppUtils.showAlert(mCustomEverestAlertDialog);
    }

    /**
     * Colors the preset buttons for a preset value. Preset 0 greys all four and sets the icon by
     * FX state. For 1 to 4 with FX on, the matching button is highlighted, the others greyed and
     * the icon made active; with FX off only the matching button is greyed and the icon is left
     * unchanged. For example mode 2 with FX on highlights movie and greys club, speech and
     * director. Values above 4 change nothing.
     */
    private void updateEverestSoundModesDisplay(short mode) {
        // FX state is read once here and decides the branch in every case below.
        boolean isFXON = EverestResponseObserver.getInstance().isFxState();
        switch (mode) {
        case 0:
            if(isFXON) {
                AppUtils.setActiveFilter(mImgEffects);
            } else {
                AppUtils.setInactiveFilter(mImgEffects);
            }
            changeEffectsColor(mBtnMovie, false);
            changeEffectsColor(mBtnSpeech, false);
            changeEffectsColor(mBtnClub, false);
            changeEffectsColor(mBtnDirector, false);
            break;
        case 1:
            if(isFXON) {
                AppUtils.setActiveFilter(mImgEffects);
                changeEffectsColor(mBtnClub, true);
                changeEffectsColor(mBtnMovie, false);
                changeEffectsColor(mBtnSpeech, false);
                changeEffectsColor(mBtnDirector, false);
            } else {
                changeEffectsColor(mBtnClub, false);
            }
            break;
        case 2:
            if(isFXON) {
                AppUtils.setActiveFilter(mImgEffects);
                changeEffectsColor(mBtnMovie, true);
                changeEffectsColor(mBtnClub, false);
                changeEffectsColor(mBtnSpeech, false);
                changeEffectsColor(mBtnDirector, false);
            } else {
                changeEffectsColor(mBtnMovie, false);
            }
            break;
        case 3:
            if(isFXON) {
                AppUtils.setActiveFilter(mImgEffects);
                changeEffectsColor(mBtnSpeech, true);
                changeEffectsColor(mBtnMovie, false);
                changeEffectsColor(mBtnClub, false);
                changeEffectsColor(mBtnDirector, false);
            } else {
                changeEffectsColor(mBtnSpeech, false);
            }
            break;
        case 4:
            if(isFXON) {
                AppUtils.setActiveFilter(mImgEffects);
                // Director is highlighted only when updateDirectorModeUI finds at least one
                // director parameter not off, so director with all parameters off shows no
                // highlighted preset.
                updateDirectorModeUI();
                changeEffectsColor(mBtnMovie, false);
                changeEffectsColor(mBtnSpeech, false);
                changeEffectsColor(mBtnClub, false);
            } else {
                changeEffectsColor(mBtnDirector, false);
            }
            break;
        }
    }

    /**
     * Sends the EQ choice for preset 4 to the device and mirrors it in EverestResponseObserver so
     * later reads for the UI match; with no Everest device connected neither happens.
     */
    private void setDirectorModeEqValues(short index){
        if (getConnectedEverestDevice() != null) {
            getConnectedEverestDevice().setEQMode((short) 4, index);
            EverestResponseObserver.getInstance().setEQMode(index);
        }
    }

    /**
     * Same pattern as setDirectorModeEqValues, for the virtual speaker position.
     */
    private void setDirectorModeVirtSpeakPosValues(short index){
        if (getConnectedEverestDevice() != null) {
            getConnectedEverestDevice().setVirtualSpeakerPosition((short) 4, index);
            EverestResponseObserver.getInstance().setVirtualSpeakerPosition(index);
        }
    }

    /**
     * Same pattern as setDirectorModeEqValues, for reverb.
     */
    private void setDirectorModeReverbValues(short index){
        if (getConnectedEverestDevice() != null) {
            getConnectedEverestDevice().setReverb((short) 4, index);
            EverestResponseObserver.getInstance().setReverb(index);
        }
    }

    /**
     * Same pattern as setDirectorModeEqValues, for DLC.
     */
    private void setDirectorModeDLCValues(short index){
        if (getConnectedEverestDevice() != null) {
            getConnectedEverestDevice().setDLC((short) 4, index);
            EverestResponseObserver.getInstance().setDLC(index);
        }
    }

    /**
     * Sets the text color to the theme active or inactive color; null views are skipped, which
     * covers buttons of the layout not currently built, such as bass boost on an Everest device.
     */
    private void changeEffectsColor(View btnEffect, boolean status) {
        Button eqDetailsButton = (Button) btnEffect;
        if (null != eqDetailsButton) {
            if (status) {
                eqDetailsButton.setTextColor(Color
                        .parseColor(AppThemeUtils.smThemeImgColor));
            } else {
                eqDetailsButton.setTextColor(Color
                        .parseColor(AppThemeUtils.smThemeImgInactiveColor));
            }
        }
    }

    /**
     * Queries DeviceController on each call and returns the connected device only when it is an
     * EverestStack, else null; callers check for null before each use.
     */
    private EverestStack getConnectedEverestDevice() {
        IDevice device = DeviceController.getInstance(getActivity())
                .getConnectedDevice();
        if (device instanceof EverestStack) {
            return (EverestStack) device;
        }
        return null;
    }

    /**
     * Fires for user taps and also for setChecked calls in handleEffectsChange and onTouch.
     */
    @Override
    public void onCheckedChanged(final CompoundButton buttonView,
            boolean isChecked) {
        enableEffects(isChecked);
    }

    /**
     * Stores the switch state for the active effect, switches the seek bar between draggable and
     * tap-to-enable, and recolors the active effect's button and the icon.
     */
    private void enableEffects(boolean isChecked) {
        // While the bar is hidden, checked changes are not stored, so a setChecked made while the
        // bar is closed leaves the stored status alone.
        if (mEffectsBar.getVisibility() != View.VISIBLE) {
            return;
        }

        SoundSettingsController.changeStatus(mActivityContext,
                mActiveEffectsSetting, isChecked);
        if (isChecked) {
            // Active
            mSeekbarEffects.setOnSeekBarChangeListener(this);
            mSeekbarEffects.setOnTouchListener(null);
            AppUtils.setActiveDrawable(mSeekbarEffects);
        } else {
            // Inactive
            mSeekbarEffects.setOnSeekBarChangeListener(null);
            mSeekbarEffects.setOnTouchListener(this);
            AppUtils.setInactiveDrawable(mSeekbarEffects);
        }

        // Only the button whose label matches the active effect is recolored; the other two keep
        // their colors.
        if (mActiveEffectsSetting.equals(mActivityContext.getResources()
                .getString(R.string.sound_bass_boost))) {
            changeEffectsColor(mBtnBassBoost, isChecked);
        } else if (mActiveEffectsSetting.equals(mActivityContext
                .getResources().getString(R.string.sound_treble_boost))) {
            changeEffectsColor(mBtnTrebleBoost, isChecked);
        } else if (mActiveEffectsSetting.equals(mActivityContext
                .getResources().getString(R.string.sound_virtualizer))) {
            changeEffectsColor(mBtnVirtualizer, isChecked);
        }
        // The icon and all three buttons are then recolored from whether any effect is on.
        updateEffectsDisplay(getEffectStatus());
    }

    /**
     * True when any of bass boost, treble boost or virtualizer is on; the non-short-circuit |
     * calls getStatus for all three. For example treble on alone gives false | true | false =
     * true.
     */
    private boolean getEffectStatus() {
        boolean status = false;
        status =
                SoundSettingsController.getStatus(mActivityContext
                        .getResources().getString(R.string.sound_bass_boost),
                        mActivityContext)
                        | SoundSettingsController
                        .getStatus(mActivityContext.getResources()
                                .getString(
                                        R.string.sound_treble_boost),
                                        mActivityContext)
                                        | SoundSettingsController
                                        .getStatus(
                                                mActivityContext
                                                        .getResources()
                                                        .getString(
                                                                R.string.sound_virtualizer),
                                                                mActivityContext);
        return status;
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications are ignored while the fragment is not attached, since the handlers need
        // resources and the activity.
        if(isAdded()){
            if (data != null) {
                // A device type or name change may switch between the Everest and general layouts,
                // so the whole panel is rebuilt.
                if (data.equals("deviceType")
                        || data.equals("deviceName")) {
                    inititializeSoundEffects();
                    if (DeviceObserver.getInstance().getSupportedDevice().isEverestDevice()) {
                        getEverestEffectsDetailsHeight();
                        updateEverestSoundPreset();
                    } else {
                        if (null != mEverestEffectsDetail && mEverestEffectsDetail.getVisibility() == View.VISIBLE) {
                            // A detail grid left open from an Everest device is hidden when the
                            // general layout takes over.
                            mEverestEffectsDetail.setVisibility(View.GONE);
                        }
                        enableEffects(getEffectStatus());
                        // Measures the general bar if its height is still 0.
                        getEffectBarHeight();
                    }
                    showVirtualizer();
                } else if ("sound_preset_changed".equals(data)) {
                    updateEverestSoundPreset();
                } else if ("everest_spp_connection_state_changed".equals(data)) {
                    updateUIOnSPPConnectionState();
                }
            }
        }
    }

    /**
     * Repaints the Everest panel from the stored preset; the open detail grid is refreshed without
     * animation, and the preset buttons are always recolored.
     */
    private void updateEverestSoundPreset() {
        if (null != mEverestEffectsDetail) {
            if (mEverestEffectsDetail.getVisibility() == View.VISIBLE) {
                showEffectsDetail(EverestResponseObserver.getInstance()
                        .getPreset(), false);
            }
            updateEverestSoundModesDisplay(EverestResponseObserver
                    .getInstance().getPreset());
        } else {
            showEffectsDetail(EverestResponseObserver.getInstance()
                    .getPreset(), false);
            updateEverestSoundModesDisplay(EverestResponseObserver
                    .getInstance().getPreset());
        }
    }

    /**
     * Handles a tap on a preset button. Tapping the current preset with the grid open closes it;
     * tapping it with the grid closed opens it and paints the selection; tapping another preset
     * sends it to the device. For example with preset 2 stored, tapping club sends 1, stores 2 as
     * previous and 1 as current, without repainting here.
     */
    private void handleSoundModeButtons(short selectedPreset) {
        if (EverestResponseObserver.getInstance().getPreset() == selectedPreset
                && mEverestEffectsDetail.getVisibility() == View.VISIBLE) {
            resetEverestEffectsButtonBackground();
            collapseView(mEverestEffectsDetail, mEverestEffectsDetailHeight);
        } else if (EverestResponseObserver.getInstance().getPreset() == selectedPreset
                && mEverestEffectsDetail.getVisibility() == View.INVISIBLE) {
            showEffectsDetail(selectedPreset, true);
            updateEverestSoundModesDisplay(selectedPreset);
        } else {
            if (getConnectedEverestDevice() != null) {
                getConnectedEverestDevice().setPreset(selectedPreset);
                // Called with the context after the new preset is sent, as also after the effects
                // toggle in onClick.
                SoundProfilesHelper.checkForActiveProfile(mActivityContext);
                // The old preset is saved before overwriting so toggleEverestEffects can restore
                // it when effects are turned back on.
                EverestResponseObserver.getInstance().setPreviousPreset(
                        EverestResponseObserver.getInstance().getPreset());
                EverestResponseObserver.getInstance().setPreset(selectedPreset);
            }
        }
    }

    /**
     * Optionally expands the grid, then marks the fixed parameter set of the preset: club is
     * thumb, medium, low reverb and DLC on; movie is rumble, far, medium reverb and DLC on; speech
     * is voice, near, low reverb and DLC off; director shows its stored values.
     */
    private void showEffectsDetail(short selectedPreset, boolean isAnimationEnabled) {
        Logger.i(TAG, "showEffectsDetail()-" + mEverestEffectsDetail.getMeasuredHeight());
        // Expansion only happens from the collapsed INVISIBLE state and only when animation is
        // requested, so repaints from notifications never open the grid.
        if (mEverestEffectsDetail.getVisibility() == View.INVISIBLE && isAnimationEnabled) {
            expandView(mEverestEffectsDetail, mEverestEffectsDetailHeight);
        }
        switch (selectedPreset) {
        case 0:
            // Preset 0 with FX off closes the grid since no mode is applied.
            if (!EverestResponseObserver.getInstance().isFxState())
                collapseView(mEverestEffectsDetail, mEverestEffectsDetailHeight);
            break;
        case 1:
            resetEverestEffectsButtonBackground();
            mBtnBoostThumb.setBackground(mDrawableActive);
            mBtnSpatialMedium.setBackground(mDrawableActive);
            mBtnReverbLow.setBackground(mDrawableActive);
            mBtnDlcOn.setBackground(mDrawableActive);
            break;
        case 2:
            resetEverestEffectsButtonBackground();
            mBtnBoostRumble.setBackground(mDrawableActive);
            mBtnSpatialFar.setBackground(mDrawableActive);
            mBtnReverbMedium.setBackground(mDrawableActive);
            mBtnDlcOn.setBackground(mDrawableActive);
            break;
        case 3:
            resetEverestEffectsButtonBackground();
            mBtnBoostVoice.setBackground(mDrawableActive);
            mBtnSpatialNear.setBackground(mDrawableActive);
            mBtnReverbLow.setBackground(mDrawableActive);
            mBtnDlcOff.setBackground(mDrawableActive);
            break;
        case 4:
            resetEverestEffectsButtonBackground();
            // Director values are stored, not fixed, so they are read back from
            // EverestResponseObserver.
            updateDirectorSettingsUI();
            break;
        }
    }

    /**
     * Only sets active backgrounds, so callers reset all buttons first; a stored value outside a
     * group's range leaves that group with nothing selected, and nothing is drawn with no Everest
     * device connected.
     */
    private void updateDirectorSettingsUI(){
        if (getConnectedEverestDevice() != null) {
            short equalizer = EverestResponseObserver.getInstance().getEQMode();
            short virtualSpeaker = EverestResponseObserver.getInstance().getVirtualSpeakerPosition();
            short reverb = EverestResponseObserver.getInstance().getReverb();
            short dlc = EverestResponseObserver.getInstance().getDLC();
            switch(equalizer){
            case 0:
                mBtnBoostOff.setBackground(mDrawableActive);
                break;
            case 1:
                mBtnBoostThumb.setBackground(mDrawableActive);
                break;
            case 2:
                mBtnBoostRumble.setBackground(mDrawableActive);
                break;
            case 3:
                mBtnBoostVoice.setBackground(mDrawableActive);
                break;
            }

            switch(virtualSpeaker){
            case 0:
                mBtnSpatialOff.setBackground(mDrawableActive);
                break;
            case 1:
                mBtnSpatialNear.setBackground(mDrawableActive);
                break;
            case 2:
                mBtnSpatialMedium.setBackground(mDrawableActive);
                break;
            case 3:
                mBtnSpatialFar.setBackground(mDrawableActive);
                break;
            }

            switch(reverb){
            case 0:
                mBtnReverbOff.setBackground(mDrawableActive);
                break;
            case 1:
                mBtnReverbLow.setBackground(mDrawableActive);
                break;
            case 2:
                mBtnReverbMedium.setBackground(mDrawableActive);
                break;
            case 3:
                mBtnReverbHigh.setBackground(mDrawableActive);
                break;
            }

            switch(dlc){
            case 0:
                mBtnDlcOff.setBackground(mDrawableActive);
                break;
            case 1:
                mBtnDlcOn.setBackground(mDrawableActive);
                break;
            }
        }
    }

    /**
     * Clears all fourteen detail buttons to the unselected state.
     */
    private void resetEverestEffectsButtonBackground(){
        mBtnBoostOff.setBackground(null);
        mBtnBoostThumb.setBackground(null);
        mBtnBoostRumble.setBackground(null);
        mBtnBoostVoice.setBackground(null);
        mBtnSpatialOff.setBackground(null);
        mBtnSpatialNear.setBackground(null);
        mBtnSpatialMedium.setBackground(null);
        mBtnSpatialFar.setBackground(null);
        mBtnReverbOff.setBackground(null);
        mBtnReverbLow.setBackground(null);
        mBtnReverbMedium.setBackground(null);
        mBtnReverbHigh.setBackground(null);
        mBtnDlcOff.setBackground(null);
        mBtnDlcOn.setBackground(null);
    }

    /**
     * Flips the Everest FX state. Turning off stores the current preset as previous and sends
     * preset 0, so with preset 3 active previous becomes 3 and current 0. Turning on resends the
     * previous preset, so previous 3 sends 3; if previous is 0 or no device is connected, only FX
     * state changes and a toast is shown.
     */
    private void toggleEverestEffects() {
        if (EverestResponseObserver.getInstance().isFxState()) {
            EverestResponseObserver.getInstance().setFxState(false);
            AppUtils.setInactiveFilter(mImgEffects);
            EverestResponseObserver.getInstance().setPreviousPreset(
                    EverestResponseObserver.getInstance().getPreset());
            if (getConnectedEverestDevice() != null) {
                getConnectedEverestDevice().setPreset((short) 0);
                EverestResponseObserver.getInstance().setPreviousPreset(
                        EverestResponseObserver.getInstance().getPreset());
                EverestResponseObserver.getInstance().setPreset((short) 0);
            }
            // An open detail grid is closed once effects go off.
            if (mEverestEffectsDetail.getVisibility() == View.VISIBLE) {
                resetEverestEffectsButtonBackground();
                collapseView(mEverestEffectsDetail, mEverestEffectsDetailHeight);
            }
        } else {
            // FX state is set to on before the restore attempt, so it stays on even when the toast
            // branch is taken.
            EverestResponseObserver.getInstance().setFxState(true);
            short previousPreset = EverestResponseObserver.getInstance()
                    .getPreviousPreset();
            if (getConnectedEverestDevice() != null && previousPreset != 0) {
                getConnectedEverestDevice().setPreset(previousPreset);
                EverestResponseObserver.getInstance().setPreset(previousPreset);
            } else {
                Toast.makeText(
                        mActivityContext,
                        getResources().getString(
                                R.string.sound_effect_toggle_msg_eq_detail),
                                Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * When active, the icon is colored and each button follows its own stored status; when
     * inactive, the icon and all three buttons are greyed.
     */
    private void updateEffectsDisplay(boolean isActive) {
        if (isActive) {
            AppUtils.setActiveFilter(mImgEffects);
            boolean isBassBoostActive = SoundSettingsController
                    .getStatus(mActivityContext.getResources().getString(
                            R.string.sound_bass_boost), mActivityContext);
            boolean isTrebleBoostActive = SoundSettingsController
                    .getStatus(mActivityContext.getResources().getString(
                            R.string.sound_treble_boost), mActivityContext);
            boolean isVirtualizerActive = SoundSettingsController
                    .getStatus(mActivityContext.getResources().getString(
                            R.string.sound_virtualizer), mActivityContext);

            changeEffectsColor(mBtnBassBoost, isBassBoostActive);
            changeEffectsColor(mBtnTrebleBoost, isTrebleBoostActive);
            changeEffectsColor(mBtnVirtualizer, isVirtualizerActive);
        } else {
            AppUtils.setInactiveFilter(mImgEffects);
            changeEffectsColor(mBtnBassBoost, false);
            changeEffectsColor(mBtnTrebleBoost, false);
            changeEffectsColor(mBtnVirtualizer, false);
        }
    }

    /**
     * Handles the icon ("Effects") and the three effect buttons. The icon flips the master status
     * when effects are enabled, closing the bar and showing the sound check layout, or otherwise
     * shows a toast. An effect button opens, closes or switches the level bar and loads that
     * effect's level and status into it.
     */
    private void handleEffectsChange(String soundType) {
        if (soundType.equals("Effects")) {
            if (SoundSettingsController.isEffectsEnabled()) {
                boolean status = SoundSettingsController.getStatus("Effects",
                        mActivityContext);
                SoundSettingsController.changeStatus(mActivityContext,
                        "Effects", !status);
                analyticsWrapper.sendEventEqFxActive(!status);
                if (mEffectsBar.getVisibility() == View.VISIBLE) {
                    mEffectsBar.setVisibility(View.INVISIBLE);
                    // The sound check button is handed to the detail fragment's click handler, so
                    // that fragment must implement View.OnClickListener for the cast to succeed.
                    mSoundChkLyt.setVisibility(View.VISIBLE);
                    mBtnSoundCheck
                    .setOnClickListener((View.OnClickListener) mEqDetailFragment);
                }
                updateEffectsDisplay(!status);
            } else {
                // Any previous toast is cancelled so repeated taps do not queue messages.
                cancelToastMessage();
                mToastMessage = Toast
                        .makeText(
                                mActivityContext,
                                getResources()
                                .getString(
                                        R.string.sound_effect_toggle_msg_eq_detail),
                                        Toast.LENGTH_LONG);
                mToastMessage.show();
            }
        } else {
            // Tapping the effect already shown with the bar open closes it; with the bar closed it
            // opens; tapping another effect while open keeps the bar open and only swaps its
            // contents.
            if (mEffectsBar.getVisibility() == View.VISIBLE
                    && mActiveEffectsSetting.equals(soundType)) {
                collapseView(mEffectsBar, mEffectsBarHeight);
            } else if (mEffectsBar.getVisibility() != View.VISIBLE) {
                expandView(mEffectsBar, mEffectsBarHeight);
            }

            mActiveEffectsSetting = soundType;
            int gain = SoundSettingsController.getEffectsLevel(soundType,
                    mActivityContext);
            // Progress set from code reaches onProgressChanged with fromUser false, so the level
            // label is written below instead.
            mSeekbarEffects.setProgress(gain);
            // setChecked here fires onCheckedChanged, which stores the status again only if the
            // bar is already visible.
            mSwitchEffects.setChecked(SoundSettingsController.getStatus(
                    soundType, mActivityContext));
            mTxtEffects.setText(mActiveEffectsSetting);

            // Moves the effect label's left edge to the thumb's left bound so the label sits over
            // the thumb.
            mTxtEffects.setLeft(mSeekbarEffects.getThumb().getBounds().left);
            // The level label shows the stored gain through the percent_level format, for example
            // a gain of 40 formatted with 40.
            mTxtEffectsLevel.setText(String.format(
                    getString(R.string.percent_level), gain));

            // An effect that is on also forces the master "Effects" status on, so the icon and
            // buttons light up with it.
            if (SoundSettingsController.getStatus(soundType, mActivityContext)) {
                // Active
                SoundSettingsController.changeStatus(mActivityContext,
                        "Effects", true);
                updateEffectsDisplay(true);
                AppUtils.setActiveDrawable(mSeekbarEffects);
            } else {
                // Inactive
                AppUtils.setInactiveDrawable(mSeekbarEffects);
            }
        }
    }

    /**
     * Restarts the ten-second (10000 ms) auto-collapse; a cancelled Timer cannot schedule again,
     * hence the new instance.
     */
    private void startEffectsTimer() {
        if (null != mEffectWindowTimer) {
            mEffectWindowTimer.cancel();
            mEffectWindowTimer = new Timer();
        }
        EffectTimerTask timerTask = new EffectTimerTask();
        mEffectWindowTimer.schedule(timerTask, 10000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops a pending auto-collapse so it does not fire into a paused fragment.
        if (null != mEffectWindowTimer) {
            mEffectWindowTimer.cancel();
        }
        DeviceObserver.getInstance().deleteObserver(
                this);
        EverestResponseObserver.getInstance().deleteObserver(this);
        // An open panel is hidden at once without animation; the general bar is checked first, so
        // at most one is hidden per pause.
        if (mEffectsBar != null
                && mEffectsBar.getVisibility() == View.VISIBLE) {
            mEffectsBar.setVisibility(View.INVISIBLE);
        } else if (mEverestEffectsDetail != null && mEverestEffectsDetail.getVisibility() == View.VISIBLE) {
            mEverestEffectsDetail.setVisibility(View.INVISIBLE);
            mEqSoundModeRootView.setClickable(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the effect timer reference is dropped; the gain timer is cancelled instead.
        mEffectWindowTimer = null;
        if (null != mGainValuesUpdateTimer) {
            mGainValuesUpdateTimer.cancel();
        }
        // Drops references to views that belong to the destroyed layout.
        mBtnBassBoost = mBtnTrebleBoost = mBtnVirtualizer = null;
        mSwitchEffects = null;
        mSeekbarEffects = null;
        mTxtEffects = null;
        mTxtEffectsLevel = null;
    }

    /**
     * After the device's sound settings change, closes the level bar, shows the sound check layout
     * and repaints from the master status and virtualizer support.
     */
    @Override
    public void onDeviceSoundSettingsChanged() {
        if (mEffectsBar.getVisibility() == View.VISIBLE) {
            mEffectsBar.setVisibility(View.INVISIBLE);
            mSoundChkLyt.setVisibility(View.VISIBLE);
        }
        boolean status = SoundSettingsController.getStatus("Effects",
                mActivityContext);
        updateEffectsDisplay(status);
        showVirtualizer();
    }

    /**
     * Only attached while the active effect is off. A touch on the seek bar turns the effect on
     * and checks the switch, and returning true consumes it so the bar does not move on that
     * touch; enableEffects(true) removes this listener, so the next touch drags normally. Other
     * views return false and keep their default handling.
     */
    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        final int viewId = view.getId();
        if (viewId == R.id.seekbar_effects) {
            boolean mStatus = false;
            mStatus = SoundSettingsController.getStatus(mActiveEffectsSetting,
                    mActivityContext);
            if (!mStatus) {
                enableEffects(true);
                mSwitchEffects.setChecked(true);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, final int progress,
            final boolean fromUser) {
        // Only user drags update the label; progress set from code is written by
        // handleEffectsChange.
        if (fromUser) {
            switch (seekBar.getId()) {
            case R.id.seekbar_effects:
                mTxtEffects.setText(mActiveEffectsSetting);
                mTxtEffectsLevel.setText(String.format(
                        getString(R.string.percent_level), progress));
                break;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Remembered so the timer task knows which bar to read while the finger is down.
        mCurrentSeekBar = seekBar;
        startGainValuesUpdateTimer();
    }

    /**
     * On release, writes the final level, restarts the auto-collapse timer, sends the analytics
     * event for the active effect and stops the periodic writes.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
        case R.id.seekbar_effects:
            SoundSettingsController.changeEffectLevel(mActivityContext,
                    mActiveEffectsSetting, seekBar.getProgress());
            startEffectsTimer();
            if (mActiveEffectsSetting.equals(mActivityContext.getResources()
                    .getString(R.string.sound_bass_boost))){
                analyticsWrapper.sendEventBassBoostAdjusted(seekBar
                        .getProgress());
            } else if (mActiveEffectsSetting.equals(mActivityContext.getResources()
                    .getString(R.string.sound_treble_boost))) {
                analyticsWrapper.sendEventTrebleBoostAdjusted(seekBar
                        .getProgress());
            } else if (mActiveEffectsSetting.equals(mActivityContext.getResources()
                    .getString(R.string.sound_virtualizer))) {
                analyticsWrapper.sendEventSpatialBoostAdjusted(seekBar
                        .getProgress());
            }
            break;
        }
        // The gain timer is only cancelled here; startGainValuesUpdateTimer replaces it with a new
        // Timer on the next drag.
        if (null != mGainValuesUpdateTimer) {
            mGainValuesUpdateTimer.cancel();
        }
    }

    /**
     * Runs on the Timer's background thread and posts the collapse to the UI thread, since views
     * may only be changed there; the general bar takes precedence over the Everest grid.
     */
    private class EffectTimerTask extends TimerTask {
        @Override
        public void run() {
            mActivityContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mEffectsBar != null &&
                            mEffectsBar.getVisibility() == View.VISIBLE) {
                        collapseView(mEffectsBar, mEffectsBarHeight);
                    }
                    else if (null != mEverestEffectsDetail && mEverestEffectsDetail.getVisibility() == View.VISIBLE)
                        collapseView(mEverestEffectsDetail, mEverestEffectsDetailHeight);
                }
            });
        }
    }

    /**
     * Names the device in the message: the wired-audio string by default, replaced by the model's
     * name when a model is known.
     */
    private void showSppNotConnectedToast() {
        String deviceName = getString(R.string.device_wired_audioDevice);
        SupportedDeviceModel supportedDeviceModel = DeviceObserver.getInstance().getSupportedDevice().getModel();
        if (supportedDeviceModel != null) {
            deviceName = supportedDeviceModel.getDeviceName();
        }
        cancelToastMessage();
        String message = String.format(getString(R.string.device_settings_everest_spp_not_connected_alert), deviceName);
        mToastMessage = Toast.makeText(mActivityContext, message, Toast.LENGTH_LONG);
        mToastMessage.show();
    }

    /**
     * Dispatches every click by view id for both layouts.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // CompoundButton toggles and fires onCheckedChanged before click listeners run, so the
        // status read for analytics is the one just stored.
        case R.id.switch_effects:
            if (mActiveEffectsSetting.equals(mActivityContext.getResources()
                    .getString(R.string.sound_bass_boost))) {
                analyticsWrapper.sendEventBassBoostActive(SoundSettingsController
                        .getStatus(mActivityContext.getResources()
                                .getString(R.string.sound_bass_boost),
                                mActivityContext));
            } else if (mActiveEffectsSetting.equals(mActivityContext.getResources()
                    .getString(R.string.sound_treble_boost))) {
                analyticsWrapper.sendEventTrebleBoostActive(SoundSettingsController.getStatus(
                        mActivityContext.getResources()
                        .getString(R.string.sound_treble_boost),
                        mActivityContext));
            } else if (mActiveEffectsSetting.equals(mActivityContext.getResources()
                    .getString(R.string.sound_virtualizer))) {
                analyticsWrapper.sendEventSpatialBoostActive(SoundSettingsController.getStatus(
                        mActivityContext.getResources()
                        .getString(R.string.sound_virtualizer),
                        mActivityContext));
            }
            break;
        case R.id.btn_bassboost:
            handleEffectsChange(mActivityContext.getResources().getString(
                    R.string.sound_bass_boost));
            break;
        case R.id.btn_trebleboost:
            handleEffectsChange(mActivityContext.getResources().getString(
                    R.string.sound_treble_boost));
            break;
        case R.id.btn_virtualizer:
            handleEffectsChange(mActivityContext.getResources().getString(
                    R.string.sound_virtualizer));
            break;
        // For Everest devices the icon toggles FX only over an SPP link; for other devices it
        // flips the master "Effects" status.
        case R.id.img_effects:
            if (DeviceObserver.getInstance().getSupportedDevice()
                    .isEverestDevice()) {
                if (getConnectedEverestDevice() != null && getConnectedEverestDevice().isSPPConnected()) {
                    toggleEverestEffects();
                    SoundProfilesHelper.checkForActiveProfile(mActivityContext);
                } else {
                    showSppNotConnectedToast();
                }
            } else {
                handleEffectsChange("Effects");
            }
            break;
        // Preset values used by the mode buttons: movie 2, club 1, speech 3, director 4; each
        // needs an SPP connection.
        case R.id.btn_movie:
            if (getConnectedEverestDevice() == null || !getConnectedEverestDevice().isSPPConnected()) {
                showSppNotConnectedToast();
            } else {
                handleSoundModeButtons((short) 2);
            }
            break;
        case R.id.btn_club:
            if (getConnectedEverestDevice() == null || !getConnectedEverestDevice().isSPPConnected()) {
                showSppNotConnectedToast();
            } else {
                handleSoundModeButtons((short) 1);
            }
            break;
        case R.id.btn_speech:
            if (getConnectedEverestDevice() == null || !getConnectedEverestDevice().isSPPConnected()) {
                showSppNotConnectedToast();
            } else {
                handleSoundModeButtons((short) 3);
            }
            break;
        case R.id.btn_director:
            if (getConnectedEverestDevice() == null || !getConnectedEverestDevice().isSPPConnected()) {
                showSppNotConnectedToast();
            } else {
                handleSoundModeButtons((short) 4);
            }
            break;
        // Each detail button applies only while the director preset (4) is stored: it highlights
        // itself, sends its enum ordinal for preset 4, recolors the director button and clears the
        // other buttons of its own group; otherwise the director dialog is shown.
        case R.id.btn_boost_off:
            if(EverestResponseObserver.getInstance().getPreset() == 4){
                mBtnBoostOff.setBackground(mDrawableActive);
                setDirectorModeEqValues((short) AppConstants.EverestEnums.EQModeValues.FLAT.ordinal());
                updateDirectorModeUI();
                mBtnBoostThumb.setBackground(null);
                mBtnBoostRumble.setBackground(null);
                mBtnBoostVoice.setBackground(null);
            } else {
                showDirectorModePresetAlertDialog();
            }
            break;
        case R.id.btn_boost_thumb:
            if(EverestResponseObserver.getInstance().getPreset() == 4){
                mBtnBoostThumb.setBackground(mDrawableActive);
                setDirectorModeEqValues((short) AppConstants.EverestEnums.EQModeValues.HIFI.ordinal());
                updateDirectorModeUI();
                mBtnBoostOff.setBackground(null);
                mBtnBoostRumble.setBackground(null);
                mBtnBoostVoice.setBackground(null);
            } else {
                showDirectorModePresetAlertDialog();
            }
            break;
        case R.id.btn_boost_rumble:
            if(EverestResponseObserver.getInstance().getPreset() == 4){
                mBtnBoostRumble.setBackground(mDrawableActive);
                setDirectorModeEqValues((short) AppConstants.EverestEnums.EQModeValues.DEEP_PUNCH.ordinal());
                updateDirectorModeUI();
                mBtnBoostThumb.setBackground(null);
                mBtnBoostOff.setBackground(null);
                mBtnBoostVoice.setBackground(null);
            } else {
                showDirectorModePresetAlertDialog();
            }
            break;
        case R.id.btn_boost_voice:
            if(EverestResponseObserver.getInstance().getPreset() == 4){
                mBtnBoostVoice.setBackground(mDrawableActive);
                setDirectorModeEqValues((short) AppConstants.EverestEnums.EQModeValues.SPEECH_ENHANCED.ordinal());
                updateDirectorModeUI();
                mBtnBoostOff.setBackground(null);
                mBtnBoostThumb.setBackground(null);
                mBtnBoostRumble.setBackground(null);
            } else {
                showDirectorModePresetAlertDialog();
            }
            break;
        // Spatial group: off, near, medium and far buttons map to the OFF, NARROW, NORMAL and WIDE
        // speaker position ordinals.
        case R.id.btn_spatial_near:
            if(EverestResponseObserver.getInstance().getPreset() == 4){
                mBtnSpatialNear.setBackground(mDrawableActive);
                setDirectorModeVirtSpeakPosValues((short) AppConstants.EverestEnums.VirtualSpeakerPositionValues.NARROW.ordinal());
                updateDirectorModeUI();
                mBtnSpatialOff.setBackground(null);
                mBtnSpatialMedium.setBackground(null);
                mBtnSpatialFar.setBackground(null);
            } else {
                showDirectorModePresetAlertDialog();
            }
            break;
        case R.id.btn_spatial_medium:
            if(EverestResponseObserver.getInstance().getPreset() == 4){
                mBtnSpatialMedium.setBackground(mDrawableActive);
                setDirectorModeVirtSpeakPosValues((short) AppConstants.EverestEnums.VirtualSpeakerPositionValues.NORMAL.ordinal());
                updateDirectorModeUI();
                mBtnSpatialOff.setBackground(null);
                mBtnSpatialNear.setBackground(null);
                mBtnSpatialFar.setBackground(null);
            } else {
                showDirectorModePresetAlertDialog();
            }
            break;
        case R.id.btn_spatial_far:
            if(EverestResponseObserver.getInstance().getPreset() == 4){
                mBtnSpatialFar.setBackground(mDrawableActive);
                setDirectorModeVirtSpeakPosValues((short) AppConstants.EverestEnums.VirtualSpeakerPositionValues.WIDE.ordinal());
                updateDirectorModeUI();
                mBtnSpatialNear.setBackground(null);
                mBtnSpatialMedium.setBackground(null);
                mBtnSpatialOff.setBackground(null);
            } else {
                showDirectorModePresetAlertDialog();
            }
            break;
        case R.id.btn_spatial_off:
            if(EverestResponseObserver.getInstance().getPreset() == 4){
                mBtnSpatialOff.setBackground(mDrawableActive);
                setDirectorModeVirtSpeakPosValues((short) AppConstants.EverestEnums.VirtualSpeakerPositionValues.OFF.ordinal());
                updateDirectorModeUI();
                mBtnSpatialNear.setBackground(null);
                mBtnSpatialMedium.setBackground(null);
                mBtnSpatialFar.setBackground(null);
            } else {
                showDirectorModePresetAlertDialog();
            }
            break;
        // Reverb group: off, low, medium and high buttons map to the OFF, LOW, MID and HIGH reverb
        // ordinals.
        case R.id.btn_reverb_low:
            if(EverestResponseObserver.getInstance().getPreset() == 4){
                mBtnReverbLow.setBackground(mDrawableActive);
                setDirectorModeReverbValues((short) AppConstants.EverestEnums.ReverbValues.LOW.ordinal());
                updateDirectorModeUI();
                mBtnReverbOff.setBackground(null);
                mBtnReverbMedium.setBackground(null);
                mBtnReverbHigh.setBackground(null);
            } else {
                showDirectorModePresetAlertDialog();
            }
            break;
        case R.id.btn_reverb_medium:
            if(EverestResponseObserver.getInstance().getPreset() == 4){
                mBtnReverbMedium.setBackground(mDrawableActive);
                setDirectorModeReverbValues((short) AppConstants.EverestEnums.ReverbValues.MID.ordinal());
                updateDirectorModeUI();
                mBtnReverbLow.setBackground(null);
                mBtnReverbOff.setBackground(null);
                mBtnReverbHigh.setBackground(null);
            } else {
                showDirectorModePresetAlertDialog();
            }
            break;
        case R.id.btn_reverb_high:
            if(EverestResponseObserver.getInstance().getPreset() == 4){
                mBtnReverbHigh.setBackground(mDrawableActive);
                setDirectorModeReverbValues((short) AppConstants.EverestEnums.ReverbValues.HIGH.ordinal());
                updateDirectorModeUI();
                mBtnReverbLow.setBackground(null);
                mBtnReverbMedium.setBackground(null);
                mBtnReverbOff.setBackground(null);
            } else {
                showDirectorModePresetAlertDialog();
            }
            break;
        case R.id.btn_reverb_off:
            if(EverestResponseObserver.getInstance().getPreset() == 4){
                mBtnReverbOff.setBackground(mDrawableActive);
                setDirectorModeReverbValues((short) AppConstants.EverestEnums.ReverbValues.OFF.ordinal());
                updateDirectorModeUI();
                mBtnReverbLow.setBackground(null);
                mBtnReverbMedium.setBackground(null);
                mBtnReverbHigh.setBackground(null);
            } else {
                showDirectorModePresetAlertDialog();
            }
            break;
        // DLC group has two buttons, so each clears only the other.
        case R.id.btn_dlc_on:
            if(EverestResponseObserver.getInstance().getPreset() == 4){
                mBtnDlcOn.setBackground(mDrawableActive);
                setDirectorModeDLCValues((short) AppConstants.EverestEnums.DLCValues.ON.ordinal());
                updateDirectorModeUI();
                mBtnDlcOff.setBackground(null);
            } else {
                showDirectorModePresetAlertDialog();
            }
            break;
        case R.id.btn_dlc_off:
            if(EverestResponseObserver.getInstance().getPreset() == 4){
                mBtnDlcOff.setBackground(mDrawableActive);
                setDirectorModeDLCValues((short) AppConstants.EverestEnums.DLCValues.OFF.ordinal());
                updateDirectorModeUI();
                mBtnDlcOn.setBackground(null);
            } else {
                showDirectorModePresetAlertDialog();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Director is colored active unless AppUtils reports all director parameters off.
     */
    private void updateDirectorModeUI(){
        if(AppUtils.isEverestDirectorModeParametersOff()){
            changeEffectsColor(mBtnDirector, false);
        } else {
            changeEffectsColor(mBtnDirector, true);
        }
    }

    /**
     * The button is shown and wired only when the virtualizer is supported; otherwise it is
     * removed from layout and its listener detached so it cannot be clicked.
     */
    private void showVirtualizer() {
        if (mBtnVirtualizer != null && DeviceObserver.getInstance().isVirtualizerSupported()) {
            mBtnVirtualizer.setVisibility(View.VISIBLE);
            mBtnVirtualizer.setOnClickListener(this);
        } else if (mBtnVirtualizer != null) {
            mBtnVirtualizer.setVisibility(View.GONE);
            mBtnVirtualizer.setOnClickListener(null);
        }
    }

    /**
     * Writes the dragged bar's progress for the active effect each tick, on the UI thread, so the
     * level changes while the finger is still down.
     */
    private class GainValuesUpdateTimerTask extends TimerTask {
        @Override
        public void run() {
            mActivityContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SoundSettingsController.changeEffectLevel(mActivityContext,
                            mActiveEffectsSetting, mCurrentSeekBar.getProgress());
                }
            });
        }
    }

    /**
     * Starts immediately (delay 0) and repeats every TIMER_INTERVAL ms until onStopTrackingTouch
     * cancels it.
     */
    private void startGainValuesUpdateTimer() {
        if (null != mGainValuesUpdateTimer) {
            mGainValuesUpdateTimer.cancel();
            mGainValuesUpdateTimer = new Timer();
        }
        GainValuesUpdateTimerTask gainValuesUpdateTimerTask = new GainValuesUpdateTimerTask();
        mGainValuesUpdateTimer.scheduleAtFixedRate(gainValuesUpdateTimerTask, 0, TIMER_INTERVAL);
    }

    /**
     * Runs a 200 ms linear ExpandCollapseAnimation with mode 1 to the given height and clears the
     * root's clickable flag.
     */
    private void collapseView(View view, int height) {
        Animation collapseAnimation = new ExpandCollapseAnimation(view, 1, height);
        collapseAnimation.setDuration(200);
        collapseAnimation.setInterpolator(new LinearInterpolator());
        view.startAnimation(collapseAnimation);
        mEqSoundModeRootView.setClickable(false);
    }

    /**
     * Each expansion restarts the ten-second auto-collapse, then animates with mode 0 for 200 ms;
     * the root is made clickable only for Everest devices.
     */
    private void expandView(View view, int height) {
        startEffectsTimer();
        Animation expandAnimation = new ExpandCollapseAnimation(view, 0, height);
        expandAnimation.setDuration(200);
        expandAnimation.setInterpolator(new LinearInterpolator());
        view.startAnimation(expandAnimation);
        if (DeviceObserver.getInstance().getSupportedDevice().isEverestDevice()) {
            mEqSoundModeRootView.setClickable(true);
        }
    }

    /**
     * Returns true when the back key was used to collapse an open panel, checking the general bar
     * before the Everest grid, and false when nothing was open.
     */
    public boolean handleBackKey() {
        if (mEffectsBar != null && mEffectsBar.getVisibility() == View.VISIBLE) {
            collapseView(mEffectsBar, mEffectsBarHeight);
            return true;
        } else if (mEverestEffectsDetail != null && mEverestEffectsDetail.getVisibility() == View.VISIBLE) {
            collapseView(mEverestEffectsDetail, mEverestEffectsDetailHeight);
            return true;
        } else {
            return false;
        }
    }
}
