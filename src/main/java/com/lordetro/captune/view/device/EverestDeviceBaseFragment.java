/*
 * Keeps the noise-control, sidetone and battery widgets of an Everest headset screen in step with
 * the values cached in the EverestResponseObserver singleton, and sends user changes back to the
 * device. The fragment registers as an observer in onResume and unregisters in onPause; each
 * change notice is a string key that update routes to one of the refresh methods. SeekBar releases
 * write the new value to the observer cache first, then to the connected EverestStack only when
 * its SPP link is up, otherwise a toast explains that the device is not connected.
 */
package com.lordetro.captune.view.device;

import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetro.captune.AppConstants.EverestEnums.BatteryChagingStatus;
import com.lordetro.captune.AppConstants.EverestEnums.NoiseGuardStatus;
import com.lordetro.captune.R;
import com.lordetro.captune.controller.device.DeviceController;
import com.lordetro.captune.controller.device.EverestStack;
import com.lordetro.captune.controller.device.IDevice;
import com.lordetro.captune.controller.protocol.everest.EverestResponseObserver;
import com.lordetro.captune.model.SupportedDeviceModel;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.BaseFragment;

import java.util.Observable;
import java.util.Observer;

public class EverestDeviceBaseFragment extends BaseFragment implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener, Observer {

    protected static final String TAG = "EverestDeviceBaseFrag";

    protected SeekBar mSeekBarNoiseGard; //NoiseGard SeekBar
    protected TextView mTxtNoiseGardState, mTxtSideToneValue; //NoiseGard, Sidetone state values
    protected String[] mNoiseGardStates; //NoiseGard states
    protected SeekBar mSeekBarSideTone;
    protected ImageView mImgBattery; //Battery icon
    protected TextView mTxtBatteryLevel; //Battery level text
    /**
     * Starts as an empty, non-running drawable so isRunning can be checked before any charging
     * state has been seen; it is later replaced by the charging background taken from the battery
     * icon.
     */
    protected AnimationDrawable mBatteryChargingAnimation = new AnimationDrawable();

    protected void updateNoiseGardStates() {
        mNoiseGardStates = getResources().getStringArray(R.array.everest_noisegard_states);

        short noiseGardState = EverestResponseObserver.getInstance().getAdaptiveNoiseCancelationState();

        // OFF and ON have no adjustable level, so the bar is drawn as inactive and the state
        // itself is used as the index into the states array, which assumes the array is ordered
        // like the enum.
        if ((noiseGardState == NoiseGuardStatus.OFF.ordinal() || noiseGardState == NoiseGuardStatus.ON.ordinal())) {
            AppUtils.setInactiveDrawable(mSeekBarNoiseGard);
            mTxtNoiseGardState.setText(mNoiseGardStates[noiseGardState]);
        } else if (noiseGardState == NoiseGuardStatus.ADNC.ordinal()) {
            AppUtils.setActiveDrawable(mSeekBarNoiseGard);
        }

        // Run in every case so the bar position matches the new state, e.g. 0 for OFF and 8 for
        // ON.
        updateNoiseGardLevel();
    }

    protected void updateNoiseGardLevel() {
        if (EverestResponseObserver.getInstance().getAdaptiveNoiseCancelationState() == NoiseGuardStatus.ADNC.ordinal()) {
            // The device level is on a 0 to 8 scale and 12.5 per step maps it to percent, e.g.
            // level 4 gives 50 and level 8 gives 100.
            int noiseGardLevel = Integer.valueOf((int) Math.round(EverestResponseObserver.getInstance().getAdaptiveNoiseCancelationLevel() * 12.5));
            mTxtNoiseGardState.setText(String.format(getString(R.string.percent_level), noiseGardLevel));

            mSeekBarNoiseGard.setProgress(EverestResponseObserver.getInstance().getAdaptiveNoiseCancelationLevel());
        } else if (EverestResponseObserver.getInstance().getAdaptiveNoiseCancelationState() == NoiseGuardStatus.ON.ordinal()) {
            // ON is shown as the top of the 0 to 8 scale, i.e. 100 percent.
            mSeekBarNoiseGard.setProgress(8);
        } else if (EverestResponseObserver.getInstance().getAdaptiveNoiseCancelationState() == NoiseGuardStatus.OFF.ordinal()) {
            mSeekBarNoiseGard.setProgress(0);
        }
    }

    protected void updateSideToneLevel() {
        // Returns early when either sidetone view is absent, so a layout without sidetone controls
        // can still receive sidetone notices.
        if (mTxtSideToneValue == null || mSeekBarSideTone == null) {
            return;
        }

        Short sidetoneValue = EverestResponseObserver.getInstance().getSideToneLevel();
        // The stored value is on a 0 to 255 scale, and dividing by 2.55 gives percent, e.g. 128 /
        // 2.55 = 50.2, which rounds to 50. The bar itself is given the raw value.
        int convertedSideToneValue = Integer.valueOf((int) Math.round(sidetoneValue / 2.55));

        mTxtSideToneValue.setText(String.format(getString(R.string.percent_level), convertedSideToneValue));
        mSeekBarSideTone.setProgress(sidetoneValue);
    }

    protected void updateBatteryLevel() {
        short chargingStatus = EverestResponseObserver.getInstance().getChargingStatus();

        if (chargingStatus == BatteryChagingStatus.TRICKLE_CHARGING.ordinal()
            || chargingStatus == BatteryChagingStatus.SECOM_NORMAL_CHARGING.ordinal()
            || chargingStatus == BatteryChagingStatus.SECOM_FAST_CHARGING.ordinal()) {
            // charging

            if (!mBatteryChargingAnimation.isRunning()) {
                // Clears the foreground image so the animated background shows through.
                mImgBattery.setImageResource(0);
                mImgBattery.setBackground(ContextCompat.getDrawable(mActivityContext, R.drawable.background_battery_charging));
                // Keeps the drawable that is actually attached to the view so the same instance
                // can be stopped later.
                mBatteryChargingAnimation = (AnimationDrawable) mImgBattery.getBackground();
                mBatteryChargingAnimation.start();

                if (mTxtBatteryLevel != null) {
                    mTxtBatteryLevel.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            // Any non-charging status ends the animation before the static level icon is drawn.
            if (mBatteryChargingAnimation.isRunning()) {
                mBatteryChargingAnimation.stop();
            }

            // show battery level
            short batteryLevel = EverestResponseObserver.getInstance().getBatteryVoltageLevel();
            // The level indexes both resource arrays, so anything outside 0 to 5 falls back to
            // index 0 instead of reading past the arrays.
            if (batteryLevel < 0 || batteryLevel > 5) {
                batteryLevel = 0;
            }

            if (mImgBattery != null) {
                mImgBattery.setBackground(null);

                TypedArray arrayBatteryIcons = getResources().obtainTypedArray(R.array.battery_level_icons);
                // A missing entry yields -1, which skips setting the icon.
                int iconResId = arrayBatteryIcons.getResourceId(batteryLevel, -1);
                if (iconResId >= 0) {
                    mImgBattery.setImageResource(iconResId);
                }
                // TypedArrays must be recycled after use; the text array below is read the same
                // way.
                arrayBatteryIcons.recycle();

                TypedArray arrayBatteryLevelTexts = getResources().obtainTypedArray(R.array.battery_level_texts);
                int textResId = arrayBatteryLevelTexts.getResourceId(batteryLevel, -1);
                if (mTxtBatteryLevel != null && textResId >= 0) {
                    mTxtBatteryLevel.setVisibility(View.VISIBLE);
                    mTxtBatteryLevel.setText(textResId);
                }
                arrayBatteryLevelTexts.recycle();
            }
        }

        // Applied in both branches, so the filter covers the animation as well as the static icon.
        AppUtils.setActiveFilter(mImgBattery);
    }

    protected EverestStack getConnectedDevice() {
        // Any connected device that is not an EverestStack yields null, so every caller must
        // null-check before sending commands.
        IDevice connectedDevice = DeviceController.getInstance(getActivity()).getConnectedDevice();
        if (connectedDevice instanceof EverestStack) {
            return (EverestStack) connectedDevice;
        }

        return null;
    }

    /**
     * Blocks touches on the NoiseGard SeekBar while NoiseGard is OFF or ON (not adaptive)
     * and shows a toast explaining why
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        short noiseGardState = EverestResponseObserver.getInstance().getAdaptiveNoiseCancelationState();
        if ((noiseGardState == NoiseGuardStatus.OFF.ordinal() || noiseGardState == NoiseGuardStatus.ON.ordinal())) {
            // The toast is shown only on ACTION_DOWN, once per gesture, while every event of the
            // gesture is still consumed by returning true.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                //Show toast message
                if (getConnectedDevice() != null && getConnectedDevice().isSPPConnected()) {
                    cancelToastMessage();
                    mToastMessage = Toast.makeText(getActivity(), R.string.device_setting_everest_noisegard_not_enabled_msg, Toast.LENGTH_SHORT);
                    mToastMessage.show();
                } else {
                    showSppNotConnectedToast();
                }
            }

            return true;
        }

        // Adaptive NoiseGard active, let the SeekBar handle the touch
        return false;
    }

    protected void showSppNotConnectedToast() {
        // Falls back to the wired audio device label when the supported device has no model.
        String deviceName = getString(R.string.device_wired_audioDevice);
        SupportedDeviceModel supportedDevice = DeviceObserver.getInstance().getSupportedDevice().getModel();
        if (supportedDevice != null) {
            deviceName = supportedDevice.getDeviceName();
        }
        // Cancels any toast still showing so repeated failures do not queue up messages.
        cancelToastMessage();
        String messageSPPNotConnected = String.format(getString(R.string.device_settings_everest_spp_not_connected_alert), deviceName);
        mToastMessage = Toast.makeText(mActivityContext, messageSPPNotConnected, Toast.LENGTH_LONG);
        mToastMessage.show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the release of a bar is acted on, so dragging sends a single command rather than
        // one per progress step.
        if (seekBar.getId() == R.id.seekbar_noise_guard) {

            // In OFF or ON the touch listener already blocks drags, and this check also ignores
            // any release outside the adaptive state.
            if (EverestResponseObserver.getInstance().getAdaptiveNoiseCancelationState() == NoiseGuardStatus.ADNC.ordinal()) {
                mTxtNoiseGardState.setText(String.format(getString(R.string.percent_level), (int) Math.round(seekBar.getProgress() * 12.5)));
                mSeekBarNoiseGard.setProgress(seekBar.getProgress());

                // The cache is updated before the device is written to, so the screen keeps the
                // chosen value even when the SPP link is down and only the toast is shown.
                EverestResponseObserver.getInstance().setAdaptiveNoiseCancelationLevel((short) seekBar.getProgress(), true);

                if (getConnectedDevice() != null && getConnectedDevice().isSPPConnected()) {
                    //SPP Mode connected
                    getConnectedDevice().setAdaptiveNoiseCancelationLevel((short) seekBar.getProgress());
                } else {
                    showSppNotConnectedToast();
                }
            }
        } else if (seekBar.getId() == R.id.seekbar_sidetone) {
            //Store sidetone level
            EverestResponseObserver.getInstance().setSideToneLevel((short) seekBar.getProgress(), true);

            if (getConnectedDevice() != null && getConnectedDevice().isSPPConnected()) {
                //SPP Mode connected
                getConnectedDevice().setSideToneLevel((short) seekBar.getProgress());
            } else {
                showSppNotConnectedToast();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        //Delete observers
        EverestResponseObserver.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        //Add observers
        EverestResponseObserver.getInstance().addObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notices can arrive while the fragment is detached, and the refresh methods need
        // getResources and getString, which require an attached fragment.
        if (!isAdded()) {
            return;
        }

        // Keys that match none of these strings are ignored.
        if ("noise_cancelation_state_changed".equals(data)) {
            updateNoiseGardStates();
        } else if ("noise_cancelation_level_changed".equals(data)) {
            updateNoiseGardLevel();
        } else if ("sidetone_level_changed".equals(data)) {
            updateSideToneLevel();
        } else if ("battery_level_changed".equals(data)) {
            updateBatteryLevel();
        }
    }
}
