/*
 * Stand-in for libPhorauder.so: a small replacement written for this project, implementing the
 * native methods of com.lordetro.captune.controller.audioplayer.PhorauderLibraryLoader, the
 * engine of the A/B sound check. A session is 7 choices. Each step offers two curves of 14 band
 * gains (dB) around the current curve: A adds one smooth shape (a bump over part of the bands)
 * and B subtracts it. Choosing A or B moves the current curve there; neither keeps it. After the
 * seventh choice the session ends and the current curve is the result. A next round starts from
 * that result with smaller steps. All gains stay within -12..12 dB.
 */
#include <jni.h>
#include <math.h>

#define NUM_BANDS 14
#define NUM_TESTS 7
#define MAX_GAIN_DB 12.0f

/* Centre band (0..13) and width (bands) of the shape tried at each step. */
static const float STEP_CENTRE[NUM_TESTS] = {1.0f, 11.0f, 6.5f, 3.5f, 9.0f, 0.0f, 13.0f};
static const float STEP_WIDTH[NUM_TESTS] = {3.0f, 3.0f, 3.0f, 2.0f, 2.0f, 1.5f, 1.5f};
/* Size of each step's shape in dB in the first round; later rounds halve it each time. */
static const float STEP_SIZE[NUM_TESTS] = {6.0f, 6.0f, 5.0f, 4.0f, 4.0f, 3.0f, 3.0f};

static float sSampleRate;
static int sInitialized;
static int sSessionActive;
static int sTestsRemaining;
static int sRound;
static float sCurrent[NUM_BANDS];

static float clampGain(float g) {
    return g > MAX_GAIN_DB ? MAX_GAIN_DB : (g < -MAX_GAIN_DB ? -MAX_GAIN_DB : g);
}

/* The current curve plus (sign 1) or minus (sign -1) the shape of the current step. */
static void candidate(int sign, float *bands) {
    int step = NUM_TESTS - sTestsRemaining;
    float size = STEP_SIZE[step] / (float) (1 << (sRound < 3 ? sRound : 3));
    int b;
    for (b = 0; b < NUM_BANDS; b++) {
        float d = (b - STEP_CENTRE[step]) / STEP_WIDTH[step];
        bands[b] = clampGain(sCurrent[b] + sign * size * expf(-d * d));
    }
}

/* Fills bands with 14 gains; 0 when given an array of at least 14, else -1. */
static int fill(JNIEnv *env, jfloatArray array, int which) {
    float bands[NUM_BANDS];
    int b;
    if (array == NULL || (*env)->GetArrayLength(env, array) < NUM_BANDS) {
        return -1;
    }
    if (which == 0) {
        for (b = 0; b < NUM_BANDS; b++) {
            bands[b] = sCurrent[b];
        }
    } else {
        candidate(which, bands);
    }
    (*env)->SetFloatArrayRegion(env, array, 0, NUM_BANDS, bands);
    return 0;
}

/* Uses up one test; A (1) or B (-1) becomes the current curve, neither (0) keeps it. */
static int choose(int which) {
    int b;
    if (!sSessionActive) {
        return -1;
    }
    if (which != 0) {
        float bands[NUM_BANDS];
        candidate(which, bands);
        for (b = 0; b < NUM_BANDS; b++) {
            sCurrent[b] = bands[b];
        }
    }
    sTestsRemaining--;
    if (sTestsRemaining == 0) {
        sSessionActive = 0;
    }
    return 0;
}

/* Init with the sample rate: 0, or -1 for a rate that is not positive. */
JNIEXPORT jint JNICALL Java_com_lordetro_captune_controller_audioplayer_PhorauderLibraryLoader_a
        (JNIEnv *env, jclass cls, jfloat sampleRate) {
    if (sampleRate <= 0.0f) {
        return -1;
    }
    sSampleRate = sampleRate;
    sInitialized = 1;
    return 0;
}

/* Shutdown: ends any session. */
JNIEXPORT jint JNICALL Java_com_lordetro_captune_controller_audioplayer_PhorauderLibraryLoader_b
        (JNIEnv *env, jclass cls) {
    sInitialized = 0;
    sSessionActive = 0;
    sTestsRemaining = 0;
    return 0;
}

/* True while the session still has choices to make. */
JNIEXPORT jboolean JNICALL Java_com_lordetro_captune_controller_audioplayer_PhorauderLibraryLoader_c
        (JNIEnv *env, jclass cls) {
    return sSessionActive ? JNI_TRUE : JNI_FALSE;
}

/* New session (the name is not used) from a flat curve: 0, or -1 before init. */
JNIEXPORT jint JNICALL Java_com_lordetro_captune_controller_audioplayer_PhorauderLibraryLoader_d
        (JNIEnv *env, jclass cls, jstring sessionName) {
    int b;
    if (!sInitialized) {
        return -1;
    }
    for (b = 0; b < NUM_BANDS; b++) {
        sCurrent[b] = 0.0f;
    }
    sRound = 0;
    sTestsRemaining = NUM_TESTS;
    sSessionActive = 1;
    return 0;
}

/* Select A. */
JNIEXPORT jint JNICALL Java_com_lordetro_captune_controller_audioplayer_PhorauderLibraryLoader_e
        (JNIEnv *env, jclass cls) {
    return choose(1);
}

/* Select B. */
JNIEXPORT jint JNICALL Java_com_lordetro_captune_controller_audioplayer_PhorauderLibraryLoader_f
        (JNIEnv *env, jclass cls) {
    return choose(-1);
}

/* Select neither. */
JNIEXPORT jint JNICALL Java_com_lordetro_captune_controller_audioplayer_PhorauderLibraryLoader_g
        (JNIEnv *env, jclass cls) {
    return choose(0);
}

/* Choices left in this session. */
JNIEXPORT jint JNICALL Java_com_lordetro_captune_controller_audioplayer_PhorauderLibraryLoader_h
        (JNIEnv *env, jclass cls) {
    return sTestsRemaining;
}

/* Next round of 7 choices from the result so far, with smaller steps: 0, or -1 before init. */
JNIEXPORT jint JNICALL Java_com_lordetro_captune_controller_audioplayer_PhorauderLibraryLoader_i
        (JNIEnv *env, jclass cls) {
    if (!sInitialized) {
        return -1;
    }
    sRound++;
    sTestsRemaining = NUM_TESTS;
    sSessionActive = 1;
    return 0;
}

/* Bands of curve A: 0, or -1 when there is no step to offer or the array is too short. */
JNIEXPORT jint JNICALL Java_com_lordetro_captune_controller_audioplayer_PhorauderLibraryLoader_j
        (JNIEnv *env, jclass cls, jfloatArray bands) {
    return sSessionActive ? fill(env, bands, 1) : -1;
}

/* Bands of curve B: as for A. */
JNIEXPORT jint JNICALL Java_com_lordetro_captune_controller_audioplayer_PhorauderLibraryLoader_k
        (JNIEnv *env, jclass cls, jfloatArray bands) {
    return sSessionActive ? fill(env, bands, -1) : -1;
}

/* Bands of the session's result, the curve the choices led to: 0, or -1 for a short array. */
JNIEXPORT jint JNICALL Java_com_lordetro_captune_controller_audioplayer_PhorauderLibraryLoader_l
        (JNIEnv *env, jclass cls, jfloatArray bands) {
    return fill(env, bands, 0);
}
