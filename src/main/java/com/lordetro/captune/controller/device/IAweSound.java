/*
 * DSP-side sound controls: the virtualizer, a two-band EQ edit and a full preset.
 */
package com.lordetro.captune.controller.device;

public interface IAweSound {

    void setVirtualizer(boolean state, int value);

    void setEQ(boolean state, int[] value, float preGain, int bass, int treable);

    void setEQPreset(boolean state, float[] value, int bass, int treable);
}
