package com.lordetro.captune.controller.device;

import com.lordetro.captune.AppConstants;
import com.lordetro.captune.awe.AudioWeaverLibrary;

/**
 * Sound effects applied locally through AudioWeaverLibrary. The remote-device methods are no-ops,
 * so this type never has a Bluetooth link.
 */
class GenericDevice implements IDevice {
    @SuppressWarnings("unused")
    private static final String TAG = GenericDevice.class.getSimpleName();



    /**
     * Change Virtualizer Level in DSP
     *
     * @param state         virtualizer state(On/Off)
     * @param strenghtValue in percentage
     */
    public void setVirtualizer(boolean state, int strenghtValue) {
        // Strength is sent only when enabling; disabling leaves the last strength in the library.
        if (state) {
            AudioWeaverLibrary.setVirtualizerEnabled(true);
            AudioWeaverLibrary.setVirtualizerStrength(strenghtValue);
        } else {
            AudioWeaverLibrary.setVirtualizerEnabled(false);
        }
    }

    /**
     * Change Preset in DSP
     *
     * @param state         state(On/Off)
     * @param eqValues      array containing preset values
     * @param bassBooster   required BassBooster offset
     * @param trebleBuester required trble booster offset
     */

    public void setEQPreset(boolean state, float[] eqValues, int bassBooster, int trebleBuester) {
        // EQ is switched off only when it is off and both boosts are zero. A non-zero boost keeps
        // the EQ enabled even with state false.
        if (!state && bassBooster == 0 && trebleBuester == 0) {
            AudioWeaverLibrary.setEqEnabled(false);
            return;
        }

        AudioWeaverLibrary.setEqEnabled(true);

        float bassGain;
        float trebleGain;

        float[] bassBoostOffsets = AppConstants.Effects.BassBoostOffsets;
        float[] trebleBoostOffsets = AppConstants.Effects.TrebleBoostOffsets;
        // eqValues and both offset tables must hold at least 14 entries. Band i is sent to the
        // library as i + 1.
        int count = 14;
        for (int i = 0; i < count; i++) {
            float gain = eqValues[i];
            // Boosts are percentages of the offset table. Example: eq 3.0, bass offset 6.0 and
            // bassBooster 50 give 3.0 + 3.0 = 6.0.
            bassGain = bassBoostOffsets[i] * (bassBooster / 100F);
            trebleGain = trebleBoostOffsets[i] * (trebleBuester / 100F);
            gain += bassGain + trebleGain;

            // Limits each band to ±12. Example: 10.0 + 4.0 is sent as 12.0.
            if (gain > +12) {
                gain = +12;
            } else if (gain < -12) {
                gain = -12;
            }
            AudioWeaverLibrary.setEqValue(i + 1, gain);
        }
    }

    /**
     * Change Custom EQ Level in DSP
     *
     * @param state         EQ state(On/Off)
     * @param eqValues      array containing the indices of the bands to change
     * @param value         gain of the first band
     * @param bassBooster   required BassBooster offset
     * @param trebleBuester required trble booster offset
     */
    public void setEQ(boolean state, int[] eqValues, float value, int bassBooster, int trebleBuester) {
        if (!state && bassBooster == 0 && trebleBuester == 0) {
            AudioWeaverLibrary.setEqEnabled(false);
            return;
        }

        AudioWeaverLibrary.setEqEnabled(true);

        float bassGain;
        float trebleGain;

        // eqValues holds two band indices, not gains. Each index is used directly into the offset
        // tables and sent as index + 1.
        int band = eqValues[0];
        float[] bassBoostOffsets = AppConstants.Effects.BassBoostOffsets;
        float[] trebleBoostOffsets = AppConstants.Effects.TrebleBoostOffsets;


        float gain = value;
        bassGain = bassBoostOffsets[band] * (bassBooster / 100F);
        trebleGain = trebleBoostOffsets[band] * (trebleBuester / 100F);
        gain += bassGain + trebleGain;

        AudioWeaverLibrary.setEqValue(band + 1, gain);


        band = eqValues[1];

        bassGain = bassBoostOffsets[band] * (bassBooster / 100F);
        trebleGain = trebleBoostOffsets[band] * (trebleBuester / 100F);
        // Each band gets the slider's value plus its own offsets. Neither band is limited to ±12 here.
        gain = value + bassGain + trebleGain;

        AudioWeaverLibrary.setEqValue(band + 1, gain);
    }

    @Override
    public void setBTConnection(IRemoteDevice.IDeviceConnection btConnection) {

    }

    @Override
    public void send(byte[] message) {

    }

    @Override
    public void parse(byte[] data) {

    }

    @Override
    public void resetConnection() {

    }

    @Override
    public boolean isSPPConnected() {
        // Always false: this type has no SPP link.
        return false;
    }
}
