/*
 * Stand-in for libAudioWeaver.so: a small replacement written for this project, implementing
 * the native methods of com.lordetro.captune.awe.AudioWeaverLibrary. It keeps the module flags,
 * the 14 EQ band gains, the virtualizer state and strength and the pre-gain headroom it is given.
 * nativeProcessBuffer converts the input PCM to 16-bit stereo at the requested rate ratio (a copy,
 * no EQ is applied) and keeps the level of its output. nativeGetFFTdata reports a spectrum
 * derived from that state: a music-like slope at the last output level (or a nominal level when
 * nothing was processed), shaped by the EQ gains when the EQ is on, gently moving from frame to
 * frame. Each value is the level in dB above a floor of -65 dBFS, 0..65, so 0 means silence, the
 * scale VisualizerView draws.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>

#define NUM_BANDS 14
#define FFT_FLOOR_DB (-65.0f)
#define FFT_RANGE_DB 65.0f
#define NOMINAL_LEVEL_DB (-18.0f)

static int sProcessingEnabled;
static int sEqEnabled;
static int sVirtualizerEnabled;
static int sBytesPerSample = 2;
static float sGains[NUM_BANDS];
static float sVirtualizerStrength;
static float sPreGainHeadroomDb;
/* RMS level of the last processed output in dBFS; NOMINAL_LEVEL_DB until audio is processed. */
static float sLevelDb = NOMINAL_LEVEL_DB;
static unsigned int sFrame;

JNIEXPORT jint JNICALL Java_com_lordetro_captune_awe_AudioWeaverLibrary_nativeInit
        (JNIEnv *env, jclass cls, jboolean processingEnabled, jboolean eqEnabled, jboolean virtualizerEnabled,
         jint bytesPerSamplePerCh) {
    int i;
    sProcessingEnabled = processingEnabled;
    sEqEnabled = eqEnabled;
    sVirtualizerEnabled = virtualizerEnabled;
    sBytesPerSample = bytesPerSamplePerCh;
    for (i = 0; i < NUM_BANDS; i++) {
        sGains[i] = 0.0f;
    }
    sLevelDb = NOMINAL_LEVEL_DB;
    sFrame = 0;
    return 0;
}

/* One input sample as -1..1: 8-bit unsigned, 16/24/32-bit signed little endian. */
static float readSample(const uint8_t *p, int bits) {
    switch (bits) {
        case 8:
            return ((int) p[0] - 128) / 128.0f;
        case 16:
            return (int16_t) (p[0] | (p[1] << 8)) / 32768.0f;
        case 24:
            return (int32_t) (((uint32_t) p[0] << 8) | ((uint32_t) p[1] << 16) | ((uint32_t) p[2] << 24))
                   / 2147483648.0f;
        default:
            return (int32_t) ((uint32_t) p[0] | ((uint32_t) p[1] << 8) | ((uint32_t) p[2] << 16)
                              | ((uint32_t) p[3] << 24)) / 2147483648.0f;
    }
}

/*
 * Reads bytesSrc bytes from src at startOffset and writes 16-bit stereo into dst from its start,
 * resampled by sampleRateRatio (output rate / input rate) with linear interpolation. Mono is
 * doubled, more than two channels keep the first two. Returns the bytes written, or -1 for bad
 * arguments (a buffer that is not direct, a range outside src, an unknown sample size).
 */
JNIEXPORT jint JNICALL Java_com_lordetro_captune_awe_AudioWeaverLibrary_nativeProcessBuffer
        (JNIEnv *env, jclass cls, jobject src, jobject dst, jint startOffset, jint bytesSrc,
         jdouble sampleRateRatio, jint bitsPerSample, jint numChannels, jboolean dynamicRate) {
    const uint8_t *in = (*env)->GetDirectBufferAddress(env, src);
    int16_t *out = (*env)->GetDirectBufferAddress(env, dst);
    jlong inCapacity = (*env)->GetDirectBufferCapacity(env, src);
    jlong outCapacity = (*env)->GetDirectBufferCapacity(env, dst);
    int bytesPerSample = bitsPerSample / 8;
    long inFrames, outFrames, j;
    double sumSquares = 0.0;

    if (in == NULL || out == NULL || startOffset < 0 || bytesSrc < 0
        || (jlong) startOffset + bytesSrc > inCapacity || sampleRateRatio <= 0.0 || numChannels < 1
        || (bitsPerSample != 8 && bitsPerSample != 16 && bitsPerSample != 24 && bitsPerSample != 32)) {
        return -1;
    }
    in += startOffset;
    inFrames = bytesSrc / (bytesPerSample * numChannels);
    outFrames = (long) (inFrames * sampleRateRatio);
    if (outFrames > outCapacity / 4) {
        outFrames = (long) (outCapacity / 4);
    }
    for (j = 0; j < outFrames; j++) {
        double pos = j / sampleRateRatio;
        long i0 = (long) pos;
        long i1 = i0 + 1 < inFrames ? i0 + 1 : inFrames - 1;
        float frac = (float) (pos - i0);
        int c;
        for (c = 0; c < 2; c++) {
            int ch = numChannels == 1 ? 0 : c;
            float s0 = readSample(in + (i0 * numChannels + ch) * bytesPerSample, bitsPerSample);
            float s1 = readSample(in + (i1 * numChannels + ch) * bytesPerSample, bitsPerSample);
            float s = s0 + (s1 - s0) * frac;
            long v = lrintf(s * 32767.0f);
            if (v > 32767) v = 32767;
            if (v < -32768) v = -32768;
            out[j * 2 + c] = (int16_t) v;
            sumSquares += (double) s * s;
        }
    }
    if (outFrames > 0) {
        double meanSquare = sumSquares / (outFrames * 2.0);
        sLevelDb = meanSquare > 0.0 ? (float) (10.0 * log10(meanSquare)) : FFT_FLOOR_DB;
    }
    return (jint) (outFrames * 4);
}

/* Band 1..14, gain in dB (the Java side clamps it to -12..12). */
JNIEXPORT void JNICALL Java_com_lordetro_captune_awe_AudioWeaverLibrary_nativeSetEqValue
        (JNIEnv *env, jclass cls, jint numBand, jfloat valueDb) {
    if (numBand >= 1 && numBand <= NUM_BANDS) {
        sGains[numBand - 1] = valueDb;
    }
}

/* 0..1. */
JNIEXPORT void JNICALL Java_com_lordetro_captune_awe_AudioWeaverLibrary_nativeSetVirtualizerStrength
        (JNIEnv *env, jclass cls, jfloat wetRatio) {
    sVirtualizerStrength = wetRatio;
}

JNIEXPORT void JNICALL Java_com_lordetro_captune_awe_AudioWeaverLibrary_nativeSetPreGainHeadroom
        (JNIEnv *env, jclass cls, jfloat headroomDb) {
    sPreGainHeadroomDb = headroomDb;
}

JNIEXPORT void JNICALL Java_com_lordetro_captune_awe_AudioWeaverLibrary_nativeSetVirtualizerEnabled
        (JNIEnv *env, jclass cls, jboolean enabled) {
    sVirtualizerEnabled = enabled;
}

JNIEXPORT void JNICALL Java_com_lordetro_captune_awe_AudioWeaverLibrary_nativeSetProcessingEnabled
        (JNIEnv *env, jclass cls, jboolean enabled) {
    sProcessingEnabled = enabled;
}

JNIEXPORT void JNICALL Java_com_lordetro_captune_awe_AudioWeaverLibrary_nativeSetEqEnabled
        (JNIEnv *env, jclass cls, jboolean enabled) {
    sEqEnabled = enabled;
}

/* The EQ gain at position x in 0..1 across the spectrum, interpolated between the bands. */
static float gainAt(float x) {
    float b = x * (NUM_BANDS - 1);
    int i0 = (int) b;
    int i1 = i0 + 1 < NUM_BANDS ? i0 + 1 : NUM_BANDS - 1;
    return sGains[i0] + (sGains[i1] - sGains[i0]) * (b - i0);
}

/*
 * Fills every entry of fftData (70 on the callers' side), lowest frequency first, with dB above
 * the -65 dBFS floor, 0..65.
 */
JNIEXPORT void JNICALL Java_com_lordetro_captune_awe_AudioWeaverLibrary_nativeGetFFTdata
        (JNIEnv *env, jclass cls, jfloatArray fftData) {
    jsize n = (*env)->GetArrayLength(env, fftData);
    jfloat *data = (*env)->GetFloatArrayElements(env, fftData, NULL);
    jsize i;
    if (data == NULL) {
        return;
    }
    for (i = 0; i < n; i++) {
        float x = n > 1 ? (float) i / (n - 1) : 0.0f;
        /* Music falls off towards the high frequencies: about 20 dB from the lowest to the highest bar. */
        float db = sLevelDb + 6.0f - 20.0f * x - sPreGainHeadroomDb;
        if (sProcessingEnabled && sEqEnabled) {
            db += gainAt(x);
        }
        if (sProcessingEnabled && sVirtualizerEnabled) {
            /* The virtualizer's added room lifts the upper half a little. */
            db += 3.0f * sVirtualizerStrength * x;
        }
        /* Slow movement, different for each bar, so the display lives while playing. */
        db += 4.0f * sinf(0.7f * sFrame + 0.37f * i) * sinf(0.23f * sFrame + 1.3f * i);
        db -= FFT_FLOOR_DB;
        data[i] = db < 0.0f ? 0.0f : (db > FFT_RANGE_DB ? FFT_RANGE_DB : db);
    }
    sFrame++;
    (*env)->ReleaseFloatArrayElements(env, fftData, data, 0);
}

/* Forgets the audio seen so far: the level goes back to nominal. */
JNIEXPORT void JNICALL Java_com_lordetro_captune_awe_AudioWeaverLibrary_nativeClearAudioPath
        (JNIEnv *env, jclass cls) {
    sLevelDb = NOMINAL_LEVEL_DB;
    sFrame = 0;
}

/*
 * Read-out of the state kept above, for tests only: the native methods of
 * com.lordetro.captune.awe.AudioWeaverState (stubs/hosts). The app never calls them.
 */
JNIEXPORT jfloat JNICALL Java_com_lordetro_captune_awe_AudioWeaverState_eqValue
        (JNIEnv *env, jclass cls, jint numBand) {
    return numBand >= 1 && numBand <= NUM_BANDS ? sGains[numBand - 1] : 0.0f;
}

JNIEXPORT jboolean JNICALL Java_com_lordetro_captune_awe_AudioWeaverState_eqEnabled
        (JNIEnv *env, jclass cls) {
    return sEqEnabled ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_lordetro_captune_awe_AudioWeaverState_virtualizerEnabled
        (JNIEnv *env, jclass cls) {
    return sVirtualizerEnabled ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jfloat JNICALL Java_com_lordetro_captune_awe_AudioWeaverState_virtualizerStrength
        (JNIEnv *env, jclass cls) {
    return sVirtualizerStrength;
}
