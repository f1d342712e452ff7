/*
 * Adapts the tile for Everest devices: the FX button switches the device's sound preset over SPP
 * instead of the "Effects" status. Pressing it stores the current preset in
 * EverestResponseObserver as the previous one and sets 0; pressing again restores it. The fragment
 * also observes EverestResponseObserver between onResume and onPause, showing the preset name on
 * "sound_preset_changed" and the FX icon state on SPP connection changes. Other events and the EQ
 * button go through the base class.
 */
package com.lordetro.captune.view.eq;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.device.EverestStack;
import com.lordetro.captune.controller.protocol.everest.EverestResponseObserver;
import com.lordetro.captune.model.SupportedDeviceModel;
import com.lordetro.captune.persistence.SoundProfilesHelper;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.device.DeviceObserver;

import java.util.Observable;

public class EverestEqTileFragment extends EQTileFragment {

    private static final String TAG = "EverestEqTileFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        Logger.d(TAG, "onClick()");
        // Only the FX button is handled here; the EQ button keeps the base behaviour, including
        // the DLNA check.
        if (v.getId() == R.id.img_view_eq_fx_button) {
            SoundProfilesHelper.checkForActiveProfile(mActivityContext);
            EverestStack mTrinity=AppUtils.getConnectedEverestDevice(mActivityContext);
            if (mTrinity != null && mTrinity.isSPPConnected()) {

                // The previous preset is stored before the current one is set to 0; in the reverse
                // order it would save 0 and the value would be lost. For example, with preset 3
                // one press sets 0 and previous 3, and the next press restores 3.
                if (EverestResponseObserver.getInstance().getPreset() != 0) {
                    mTrinity.setPreset((short) 0);
                    EverestResponseObserver.getInstance().setPreviousPreset(
                            EverestResponseObserver.getInstance().getPreset());
                    EverestResponseObserver.getInstance().setPreset((short) 0);
                    analyticsWrapper.sendEventFxPlayerIconClick(false);
                    analyticsWrapper.sendEventFxUnlock(false);
                } else if (EverestResponseObserver.getInstance().getPreviousPreset() == 0) {
                    Toast.makeText(
                            mActivityContext,
                            getResources().getString(
                                    R.string.sound_effect_toggle_msg),
                            Toast.LENGTH_LONG).show();
                } else {
                    // The previous preset is not cleared on restore, so later presses keep
                    // toggling between 0 and that value.
                    mTrinity.setPreset(EverestResponseObserver.getInstance()
                            .getPreviousPreset());
                    EverestResponseObserver.getInstance().setPreset(
                            EverestResponseObserver.getInstance().getPreviousPreset());
                    analyticsWrapper.sendEventFxPlayerIconClick(true);
                }
            } else {
                showSppNotConnectedToast();
            }
        } else {
            super.onClick(v);
        }
    }

    /**
     * show toast when spp is not connected state.
     */
    private void showSppNotConnectedToast() {
        // Falls back to the generic wired-device name when the supported device has no model.
        String deviceName = getString(R.string.device_wired_audioDevice);
        SupportedDeviceModel supportedDeviceModel = DeviceObserver.getInstance()
                .getSupportedDevice().getModel();
        if (supportedDeviceModel != null) {
            deviceName = supportedDeviceModel.getDeviceName();
        }
        cancelToastMessage();
        String toastText = String.format(
                getString(R.string.device_settings_everest_spp_not_connected_alert), deviceName);
        mToastMessage = Toast.makeText(mActivityContext, toastText, Toast.LENGTH_LONG);
        mToastMessage.show();
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        // The Everest observer is added and the SPP state applied before super.onResume refreshes
        // the tile and adds the device and FFT observers.
        EverestResponseObserver.getInstance().addObserver(this);
        updateEQTileOnSPPConnectionState();
        super.onResume();
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        EverestResponseObserver.getInstance().deleteObserver(this);
        super.onPause();
    }

    /**
     * update eq on sppConnectionState change.
     */
    private void updateEQTileOnSPPConnectionState() {

        // The icon reflects only whether an SPP connection is up; the label colour is set
        // separately from the preset.
        if (AppUtils.getConnectedEverestDevice(mActivityContext)!=null
                && AppUtils.getConnectedEverestDevice(mActivityContext).isSPPConnected()) {
            AppUtils.setActiveDrawable(mFxImageView);
        } else {
            AppUtils.setInactiveDrawable(mFxImageView);
        }
        
        // Preset 4 combined with director-mode parameters being off shows the label in the
        // inactive colour; every other case uses the active colour.
        if (EverestResponseObserver.getInstance().getPreset() == 4
                && AppUtils.isEverestDirectorModeParametersOff()) {
            AppUtils.setInactiveColor(mFxTextView);
        } else {
            AppUtils.setActiveColor(mFxTextView);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onPlayerServiceReady() {
        super.onPlayerServiceReady();
    }

    /** {@inheritDoc} */
    @Override
    public void updateEqTile(Activity context) {
        // Replaces the base version so the FX label, divider and icon are not reset from the
        // "Effects" status; they follow the device preset instead.
        if (isAdded()) {
            updateEqDisplay(context);
            float[] mFFTData = new float[70]; 
            mVisualizerView.updateVisualizerFftData(mFFTData);
        }

    }

    /**
     * Preset 0 hides the label and divider; any other preset shows its name from mSoundPresets at
     * that index.
     */
    private void updateEverestSoundPreset() {
        if (EverestResponseObserver.getInstance().getPreset() == 0) {
            mFxTextView.setVisibility(View.INVISIBLE);
            AppUtils.setInactiveFilter(mFxImageView);
            mFXVerticalDivider.setVisibility(View.INVISIBLE);
        } else {
            mFxTextView.setVisibility(View.VISIBLE);
            mFxTextView.setText(mSoundPresets[EverestResponseObserver.getInstance().getPreset()]);

            if (EverestResponseObserver.getInstance().getPreset() == 4
                    && AppUtils.isEverestDirectorModeParametersOff()) {
                AppUtils.setInactiveColor(mFxTextView);
            } else {
                AppUtils.setActiveColor(mFxTextView);
            }
            AppUtils.setActiveFilter(mFxImageView);
            mFXVerticalDivider.setVisibility(View.VISIBLE);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void update(Observable observable, Object data) {
        if (isAdded()) {
            if ("sound_preset_changed".equals(data)) {
                // This update changes several views, so it is posted to the UI thread; the SPP
                // branch below runs on the calling thread.
                mActivityContext.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateEverestSoundPreset();
                    }
                });

            } else if ("everest_spp_connection_state_changed".equals(data)) {
                updateEQTileOnSPPConnectionState();
            } else {
                // Device and FFT events, and anything else, fall through to the base handler.
                super.update(observable, data);
            }
        }
    }
}
