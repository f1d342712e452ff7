package com.lordetro.captune.awe;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Library class to communicate with native Audio Weaver library
 */
public class AudioWeaverLibrary {

    private static final String TAG = "AWELibrary";
    public static final int DEFAULT_CHANNEL_COUNT = 2;
    /**
     * Value 2 selects the 16-bit branch in processBuffer.
     */
    public static final int DEFAULT_ENCODING = 2;
    public static final int DEFAULT_SAMPLE_RATE = 44100;


    static {
        // Runs once, on first use of the class. On failure the whole process exits with status 1
        // instead of throwing.
        try {
            System.loadLibrary("AudioWeaver");
        } catch (UnsatisfiedLinkError e) {
            System.err.println("AudioWeaver: Native code library failed to load.\n" + e);
            System.exit(1);
        }
    }

    /**
     * Initializes the Audio Weaver native libraries with required module flags
     *
     * @param processingEnabled   module flag for processing
     * @param eqEnabled           module flag for EQ
     * @param virtualizerEnabled  module flag for Virtualizer
     * @param bytesPerSamplePerCh bytes per sample per channel
     * @return error status
     */
    public static int init(boolean processingEnabled, boolean eqEnabled, boolean virtualizerEnabled, int bytesPerSamplePerCh) {

        return nativeInit(processingEnabled, eqEnabled, virtualizerEnabled, bytesPerSamplePerCh);
    }

    private static int processBuffer(ByteBuffer src, ByteBuffer dst, int start_offset, int bytes_src, double sample_rate_ratio, int bits_per_sample, int num_channels, boolean dynamic_rate) {
        return nativeProcessBuffer(src, dst, start_offset, bytes_src, sample_rate_ratio, bits_per_sample, num_channels, dynamic_rate);
    }

    /**
     * Invokes native processing buffer function
     *
     * @param src         input buffer to process
     * @param sampleRate  sample rate of input buffer
     * @param encoding    encoding of input buffer
     * @param numChannels number of channels in input buffer
     * @param out         output buffer
     * @return processed output buffer
     */
    public static ByteBuffer processBuffer(ByteBuffer src, final int sampleRate, final int encoding, final int numChannels, ByteBuffer out) {
        // Only the bytes between position and limit are treated as input.
        int offset = src.position();
        int bytes = src.limit() - offset;

        final double outputSampleRate = 44100;

        // Output is always resampled to 44100 Hz. For example, 48000 Hz input gives a ratio of
        // 0.91875 and 22050 Hz gives 2.0.
        double sampleRateRatio = (outputSampleRate / sampleRate);

        // Estimates output bytes per input byte as 2 channels of 2 bytes. For example, mono 16-bit
        // at 44100 Hz gives 2.0.
        double outFactor = 2.0 / numChannels * sampleRateRatio;
        int bps;
        switch (encoding) {
            case 3: // 8-bit PCM
                bps = 8;
                outFactor *= 2;
                break;
            case 2: // 16-bit PCM
                bps = 16;
                break;
            case Integer.MIN_VALUE: // 24-bit PCM
                bps = 24;
                outFactor /= 3;
                outFactor *= 2;
                break;
            case 0x40000000: // 32-bit PCM
                bps = 32;
                outFactor /= 2;
                break;
            default:
                // Any other encoding throws, so callers must pass one of the four values above.
                throw new IllegalStateException();
        }

        // at least reserve 8k
        int outputCapacity = (int) Math.ceil(bytes * outFactor) * 2;
        if (outputCapacity < 8192)
            outputCapacity = 8192;

        //native call compliant byte buffer

        int bytesProcessed = bytes;

        ((Buffer) src).position(offset);
        // The caller's buffer is reused only when it is big enough, so callers must keep the
        // returned buffer, not the one they passed in.
        if (out == null || out.capacity() < outputCapacity)
            out = ByteBuffer.allocateDirect(outputCapacity);

        // Native code is called only when there is input; otherwise an empty result is returned.
        if (bytesProcessed > 0)
            bytesProcessed = processBuffer(src, out, offset, bytesProcessed, sampleRateRatio, bps, numChannels, false);
        else
            bytesProcessed = 0;

        // A result of -1 from native code means it rejected the arguments.
        if (bytesProcessed == -1)
            throw new IllegalArgumentException("Illegal arguments for native code");

        ((Buffer) out).position(0);
        ((Buffer) out).limit(bytesProcessed);

        // Position is 0 and limit is the processed byte count, ready for reading.
        return out;
    }

    /**
     * @param frequencyBandNum index of the frequency band that is to be adjusted from 1 to 14, inclusive
     * @param dB               desired gain value for selected frequency band
     */
    public static void setEqValue(int frequencyBandNum, final float dB) {
        if (frequencyBandNum <= 0 || frequencyBandNum > 14)
            throw new IllegalArgumentException("frequency band number must be between 1 and 14");
        // NaN becomes 0 dB, then the value is clamped to -12..12; for example, 15 becomes 12.
        float value = Math.max(-12, Math.min(12, Float.isNaN(dB) ? 0 : dB));

        nativeSetEqValue(frequencyBandNum, value);
    }

    public static void setProcessingEnabled(boolean enabled) {
        nativeSetProcessingEnabled(enabled);
    }


    public static void setEqEnabled(boolean enabled) {
        nativeSetEqEnabled(enabled);
    }

    public static int setVirtualizerStrength(final float wetPercentage) {
        float strength = wetPercentage / 100.0f;

        // Accepts 0..100 percent; for example, 50 becomes 0.5. Out of range returns -2 and leaves
        // native state unchanged.
        if (strength > 1.0 || strength < 0) {
            return -2;
        }

        nativeSetVirtualizerStrength(strength);
        return 0;
    }

    public static void setVirtualizerEnabled(final boolean enabled) {
        nativeSetVirtualizerEnabled(enabled);
    }

    /**
     * Provides FFT data for real time frequency response calculation
     *
     * @param fftData fft data buffer
     */
    public static void getFFTdata(float[] fftData) {
        nativeGetFFTdata(fftData);
    }

    /**
     * Clears audio path data
     */
    public static void clearAudioPath() {
        nativeClearAudioPath();
    }


    public static void setPreGainHeadroom(final float headroomDb) {
        nativeSetPreGainHeadroom(headroomDb);
    }

    //Native helper methods

    private static native int nativeProcessBuffer(ByteBuffer src, ByteBuffer dst, int start_offset, int bytes_src, double sample_rate_ratio, int bits_per_sample, int num_channels, boolean dynamic_rate);

    private static native int nativeInit(boolean processingEnabled, boolean eqEnabled, boolean virtualizerEnabled, int bytesPerSamplePerCh);

    private static native void nativeSetEqValue(int numBand, float valueDb);

    private static native void nativeSetVirtualizerStrength(float wetRatio);

    private static native void nativeSetPreGainHeadroom(float headroomDb);

    private static native void nativeSetVirtualizerEnabled(boolean enabled);

    private static native void nativeSetProcessingEnabled(boolean enabled);

    private static native void nativeSetEqEnabled(boolean enabled);

    private static native void nativeGetFFTdata(float[] fftData);

    private static native void nativeClearAudioPath();
}
