/*
 * Keeps one shared set of sound settings and equalizer data in static fields, pushes band gains,
 * boost levels and the virtualizer to the connected device, and converts between 14 band gains and
 * the Bezier curve nodes the equalizer view draws. initialize() must run first, because almost
 * every method dereferences mSoundSettings or mEqualizer. Gain changes flow through changeEffects,
 * which zeroes gains when the equalizer is off, sends them to DeviceController and then checks the
 * active sound profile. changeSoundSettings reconciles settings reported by the engine or a device
 * with the presets stored through PresetHelper. The left, width and height recorded by
 * translateBandsToCurve and getNewNodes are reused by prepareNodesStringForCurrentPreset to
 * normalise node coordinates.
 */
package com.lordetro.captune.controller.audioeffect;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;

import com.lordetro.captune.R;
import com.lordetro.captune.awe.AudioWeaverLibrary;
import com.lordetro.captune.controller.device.DeviceController;
import com.lordetro.captune.model.EQCurveModel;
import com.lordetro.captune.model.EqualizerModel;
import com.lordetro.captune.model.SoundSettings;
import com.lordetro.captune.persistence.PresetHelper;
import com.lordetro.captune.persistence.SoundProfilesHelper;
import com.lordetro.captune.utilities.AnalyticsWrapper;
import com.lordetro.captune.view.device.DeviceObserver;
import com.lordetro.captune.view.eq.BezierControls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class SoundSettingsController {

    /**
     * Number of x samples across the whole graph width in convertBandsToCurve; the deviation loop
     * there reads exactly this many values from both interpolated curves.
     */
    public static final int MAX_INTERPOLATED_POINTS_ON_CURVE = 100;

    /**
     * Null until initialize() runs, and replaced by the caller's object in changeSoundSettings, so
     * callers of getSoundSettings may hold an object that is later swapped out.
     */
    private static SoundSettings mSoundSettings;

    private static EqualizerModel mEqualizer;
    /**
     * Notified from changeSoundSettings after settings are applied; may stay null, and every use
     * checks for that.
     */
    private static IDeviceContextChanged mOnSoundSettingsChanged;

    /**
     * Graph geometry recorded by translateBandsToCurve and getNewNodes;
     * prepareNodesStringForCurrentPreset divides by mWidth and mHeight, so they need to be set
     * before node strings are built.
     */
    private static float mWidth;
    private static float mHeight;
    private static float mLeft;

    /**
     * The 1-based band index becomes a pair of consecutive device slots, for example index 3 gives
     * bandIndex 2 and slots {4, 5}. The gain is saved to the manual preset first, and then sent
     * with the boost levels; each boost is non-zero only when effects and that boost are both on.
     * The method always returns 0.
     */
    public static int changeBandGainValue(Context context, int index, float dBlevel) {
        int bandIndex = index - 1;
        PresetHelper.updateManualPreset(context, index, dBlevel);
        int bassBoost = 0, trebleBoost = 0;
        if (mSoundSettings.isEffects()) {
            if (mSoundSettings.isBassBoostState()) {
                bassBoost = mSoundSettings.getBassBoostLevel();
            }

            trebleBoost = mSoundSettings.isTrebleBoostState() ? mSoundSettings
                    .getTrebleBoostLevel() : 0;
        }
            DeviceController.getInstance(context).setEQ(mSoundSettings.isEqualizer(),
                    new int[]{bandIndex * 2, bandIndex * 2 + 1}, dBlevel, bassBoost,
                    trebleBoost);
        // Run after every gain change so the active sound profile is re-evaluated against the new
        // values.
        SoundProfilesHelper.checkForActiveProfile(context);
        return 0;
    }

    /**
     * Same as changeEffects with the current effects flag; note that changeEffects zeroes the
     * caller's array in place when the equalizer is off.
     */
    public static void changeAudioEngineGainValues(Context context, float[] gainValues){
        if (mSoundSettings.isEffects()) {
            changeEffects(context, true,
                    gainValues);
        } else {
            changeEffects(context, false,
                    gainValues);
        }
    }

    /**
     * Reduces band gains to a few curve nodes. It samples a dense reference curve through all band
     * points, starts from the two end points plus any interior peak and trough, and then
     * repeatedly adds the sample of largest deviation until the simplified curve stays within 1.75
     * everywhere or six points have been added. A flat result is padded to four nodes before
     * monotone control points are computed.
     */
    public static EQCurveModel convertBandsToCurve(float[] gainValues, Context context,
                                                   float left, float top, float width, float height) {

        ArrayList<PointF> controlPoint1 = new ArrayList<PointF>();
        ArrayList<PointF> controlPoint2 = new ArrayList<PointF>();

        BezierControls bezierControl = new BezierControls(left, top, width, height);

        ArrayList<PointF> points = new ArrayList<PointF>(14);
        bezierControl.GetPointsFromGainValues(gainValues, points);

        float[] xInterpolatevalues = new float[MAX_INTERPOLATED_POINTS_ON_CURVE];
        // The 100 x positions run from left to left + width and are reused for every interpolation
        // below, so the dense and simplified curves are compared sample by sample.
        bezierControl.interpolateX(left, left + width, xInterpolatevalues);

        ArrayList<PointF> iterPoints = new ArrayList<PointF>(
                MAX_INTERPOLATED_POINTS_ON_CURVE);
        ArrayList<Float> iterValues = new ArrayList<Float>(
                MAX_INTERPOLATED_POINTS_ON_CURVE);
        bezierControl.interpolate(points, iterPoints, xInterpolatevalues, iterValues, height);

        ArrayList<PointF> calPoints = new ArrayList<PointF>(14);
        // The first and last band points are always nodes, which is why a peak or trough at index
        // 0 or at the last index is not added again below.
        calPoints.add(points.get(0));
        calPoints.add(points.get(points.size() - 1));

        // indexOf returns the first sample holding the maximum, so on a plateau the leftmost peak
        // sample is used.
        int maxIndex = iterValues.indexOf(Collections.max(iterValues));
        if (maxIndex != 0 && maxIndex != iterValues.size() - 1) {
            calPoints.add(iterPoints.get(maxIndex));
        }

        int minIndex = iterValues.indexOf(Collections.min(iterValues));
        if (minIndex != 0 && minIndex != iterValues.size() - 1) {
            calPoints.add(iterPoints.get(minIndex));
        }

        // Nodes are re-sorted with CoordiantesComparator after every insertion, before the
        // simplified curve is interpolated again.
        Collections.sort(calPoints, new CoordiantesComparator());
        ArrayList<PointF> newIterPoints = new ArrayList<PointF>(
                MAX_INTERPOLATED_POINTS_ON_CURVE);
        ArrayList<Float> newIterValues = new ArrayList<Float>(
                MAX_INTERPOLATED_POINTS_ON_CURVE);
        bezierControl.interpolate(calPoints, newIterPoints, xInterpolatevalues, newIterValues,
                height);

        ArrayList<Float> diff = new ArrayList<Float>(MAX_INTERPOLATED_POINTS_ON_CURVE);

        // Add the point of largest deviation until the simplified curve is close enough
        for (int i = 1; i < 7; i++) {
            diff.clear();
            for (int j = 0; j < MAX_INTERPOLATED_POINTS_ON_CURVE; j++) {
                diff.add(Math.abs(iterValues.get(j) - newIterValues.get(j)));
            }
            // The deviation is measured in the units of the interpolated values. For example, if
            // the largest gap is 2.0 at sample 40, iterPoints.get(40) becomes a new node; a
            // largest gap of 1.5 ends the loop. At most 6 nodes are added, so the result has at
            // most 10 nodes.
            Float maxDiff = Collections.max(diff);
            if (maxDiff < 1.75) {
                break;
            } else {
                calPoints.add(iterPoints.get(diff.indexOf(maxDiff)));
                Collections.sort(calPoints,
                        new CoordiantesComparator());
                // The output lists are emptied so the next interpolate call starts from empty
                // lists and stays index-aligned with iterValues.
                newIterPoints.clear();
                newIterValues.clear();
                bezierControl.interpolate(calPoints, newIterPoints, xInterpolatevalues,
                        newIterValues, height);
            }
        }

        // Only two nodes remain when no interior peak, trough or deviation was added. Two points
        // are then placed at one and two thirds of the width at the first node's y; for example
        // left 0 and width 300 give x values 100 and 200.
        if (calPoints.size() == 2) {
            float xInterval = width / 3.f;
            PointF p = calPoints.get(0);
            calPoints.add(1, new PointF(left + xInterval, p.y));
            calPoints.add(2, new PointF(left + 2 * xInterval, p.y));
        }

        EQCurveModel curveData = new EQCurveModel();

        // Control points are derived from the final, sorted node list, so they match the nodes
        // stored in the model.
        bezierControl.getMonotoneSlopes(calPoints, controlPoint1, controlPoint2);

        curveData.setNodes(calPoints);
        curveData.setFirstControlPoints(controlPoint1);
        curveData.setSecondControlPoints(controlPoint2);
        return curveData;
    }

    /**
     * Rebuilds the displayed curve from the stored gains of the current preset, replacing all
     * curve data with this single curve. It also records x, width and height so
     * prepareNodesStringForCurrentPreset can later normalise these nodes.
     */
    public static void translateBandsToCurve(Context context, float x, float y, float width,
                                             float height) {
        String prefereces = getCurrentPreset();

        float[] gains = PresetHelper.getGainValuesForPreset(context, prefereces);
        ArrayList<EQCurveModel> curveData = new ArrayList<EQCurveModel>();
        curveData.add(convertBandsToCurve(gains, context, x, y, width, height));
        mLeft = x;
        mEqualizer.setCurveNodes(curveData);
        mWidth = width;
        mHeight = height;

    }

    /**
     * Reads 14 band gains off a node curve, where frequencies holds band edges; indices up to 14
     * are read, so it needs at least 15 entries. Each band is sampled 20 times between its two
     * edges. The first band takes the value at its left edge and the last band the value at its
     * right edge. Middle bands use the extreme value if it occurs only at the final sample,
     * otherwise the average.
     */
    public static float[] translateCurveToBands(float[] frequencies, ArrayList<PointF> nodePoints,
                                                float left, float top, float right, float bottom) {

        float[] gainValues = new float[14];

        // 10 * 2 gives 20 samples per band segment.
        int noOfPoints = 10;

        float[] xInterpolatevalues = new float[noOfPoints * 2];

        ArrayList<PointF> iterPoints = new ArrayList<PointF>();

        ArrayList<Float> ySegmentVals = new ArrayList<Float>();

        BezierControls bezierControl = new BezierControls(left, right, top, bottom);

        bezierControl.interpolateX(frequencies[0], frequencies[1], xInterpolatevalues);
        bezierControl.interpolate(nodePoints, iterPoints, xInterpolatevalues, ySegmentVals, bottom);

        gainValues[0] = ySegmentVals.get(0);

        // With 15 edges this loop covers bands 1 to 12; band 13 is handled after the loop, and
        // band 0 before it.
        for (int i = 1; i < frequencies.length - 2; i++) {

            ySegmentVals.clear();
            iterPoints.clear();
            bezierControl.interpolateX(frequencies[i], frequencies[i + 1], xInterpolatevalues);

            bezierControl
                    .interpolate(nodePoints, iterPoints, xInterpolatevalues, ySegmentVals, bottom);

            Float yMaxVal = Collections.max(ySegmentVals);

            int j;
            // The scan stops at the first sample, excluding the last, that reaches the maximum; j
            // reaches size - 1 only when the maximum occurs solely at the last sample, as in a
            // segment rising steadily across the band.
            for (j = 0; j < ySegmentVals.size() - 1; j++) {
                if (yMaxVal <= ySegmentVals.get(j)) {
                    break;
                }
            }

            if (j == ySegmentVals.size() - 1) {
                gainValues[i] = yMaxVal;
                continue;
            }

            Float yMinVal = Collections.min(ySegmentVals);

            // The same test for the minimum: a segment falling steadily to its right edge takes
            // its last, lowest value.
            for (j = 0; j < ySegmentVals.size() - 1; j++) {
                if (yMinVal >= ySegmentVals.get(j)) {
                    break;
                }
            }
            if (j == ySegmentVals.size() - 1) {
                gainValues[i] = yMinVal;
                continue;
            }

            // Segments whose peak and trough both appear before the right edge, such as a bump in
            // the middle, get the mean of all 20 samples.
            double yAVg = calculateAverage(ySegmentVals);
            gainValues[i] = (float) yAVg;
        }

        ySegmentVals.clear();
        iterPoints.clear();
        bezierControl.interpolateX(frequencies[13], frequencies[14], xInterpolatevalues);
        bezierControl.interpolate(nodePoints, iterPoints, xInterpolatevalues, ySegmentVals, bottom);
        gainValues[13] = ySegmentVals.get(ySegmentVals.size() - 1);
        return gainValues;
    }

    /**
     * Creates fresh models with defaults: the Neutral preset, equalizer on, every effect off and
     * all three levels at 50. Nothing is sent to the device here.
     */
    public static void initialize() {
        mEqualizer = new EqualizerModel();
        mSoundSettings = new SoundSettings();
        mEqualizer.setCurretnEQView(512);
        mSoundSettings.setCurrentPreset("Neutral");
        mSoundSettings.setEffectsState(false);
        mSoundSettings.setEqualizerState(true);
        mSoundSettings.setAutogainState(false);
        mSoundSettings.setLimiterState(false);
        mSoundSettings.setBassBoostState(false);
        mSoundSettings.setTrebleBoostState(false);
        mSoundSettings.setVirtualizerState(false);
        mSoundSettings.setBassBoostLevel(50);
        mSoundSettings.setTrebleBoostLevel(50);
        mSoundSettings.setVirtualizerSpeakerDistance(50);
    }

    public static float[] getGainValuesForCurrentPreset(Context context) {

        float[] gainValues = PresetHelper.getGainValuesForPreset(context, getCurrentPreset());
        return gainValues;
    }

    public static float[] getGainValuesForPreset(Context context, String preset) {

        float[] gainValues = PresetHelper.getGainValuesForPreset(context, preset);
        return gainValues;
    }

    /**
     * Copies the gains of the currently selected preset into a new named preset together with the
     * normalised node string, then resets the manual preset. It always returns 0.
     */
    public static int addNewPresetToDB(Context context, String newPreset) {
        float[] gainValues = PresetHelper.getGainValuesForPreset(context, getCurrentPreset());
        String nodes = prepareNodesStringForCurrentPreset();
        PresetHelper.addNewPresetToDB(context, newPreset, gainValues, nodes);
        PresetHelper.resetManualPreset(context);
        return 0;
    }

    /**
     * Only renames the current selection; no gains are sent to the device.
     */
    public static void changePresetToManual() {
        mSoundSettings.setCurrentPreset("Custom");
    }

    /**
     * Overwrites selectedPreset with the gains and nodes of the current preset, then resets the
     * manual preset.
     */
    public static void updateGivenPreset(Context context, String selectedPreset) {
        float[] gainValues = PresetHelper.getGainValuesForPreset(context, getCurrentPreset());
        String nodes = prepareNodesStringForCurrentPreset();
        PresetHelper.updatePreset(context, gainValues, selectedPreset, nodes);
        PresetHelper.resetManualPreset(context);
    }

    public static String getCurrentPreset() {
        return mSoundSettings.getCurrentPreset();
    }

    /**
     * Switching presets immediately reapplies that preset's gains with the current effects state
     * through changeEffects.
     */
    public static void setCurrentPreset(Context context, String currentPreset) {
        mSoundSettings.setCurrentPreset(currentPreset);
        changeEffects(context, mSoundSettings.isEffects(), PresetHelper
                .getGainValuesForPreset(context, getCurrentPreset()));
    }

    public static EqualizerModel getEqualizerData() {
        return mEqualizer;
    }

    /**
     * An empty list gives 0; otherwise the sum is divided by the element count, so [1, 2, 6] gives
     * 3.0.
     */
    private static double calculateAverage(ArrayList<Float> segmentValues) {
        Float sum = 0.f;
        if (!segmentValues.isEmpty()) {
            for (Float value : segmentValues) {
                sum += value;
            }
            return sum.doubleValue() / segmentValues.size();
        }
        return sum;
    }

    /**
     * Does nothing when the feature is already in the requested state. Equalizer and Effects are
     * matched by fixed names, the others by localised strings. An unrecognised name reads as off,
     * so a request to turn it on skips every individual toggle but still recomputes and pushes the
     * effects state.
     */
    public static void changeStatus(Context context, String feature, boolean changeTo) {
        Resources resource = context.getResources();
        if (getStatus(feature, context) == changeTo) {
            return;
        } else if (feature.equals("Equalizer")) {
            mSoundSettings.setEqualizerState(changeTo);

            changeEffects(context, mSoundSettings.isEffects(), PresetHelper
                    .getGainValuesForPreset(context, getCurrentPreset()));

        } else if (feature.equals("Effects")) {
            if (changeTo != mSoundSettings.isEffects()) {
                mSoundSettings.setEffectsState(changeTo);
                changeEffects(context, changeTo, PresetHelper.getGainValuesForPreset(context,
                        getCurrentPreset()));
            }
        } else {
            // For the boost and virtualizer features, the effects flag below is recomputed as the
            // OR of all three, so turning on any one of them also turns effects on.
            if (feature.equals(resource.getString(R.string.sound_bass_boost))) {
                mSoundSettings.setBassBoostState(changeTo);

            } else if (feature.equals(resource.getString(R.string.sound_treble_boost))) {
                mSoundSettings.setTrebleBoostState(changeTo);

            } else if (feature.equals(resource.getString(R.string.sound_virtualizer))) {
                mSoundSettings.setVirtualizerState(changeTo);
                if (changeTo) {
                    AnalyticsWrapper.createAnalyticsWrapper(context).sendEventSpatialBoostUnlocked();
                }
                // The virtualizer is toggled directly in the audio engine as well as through
                // changeEffects below.
                AudioWeaverLibrary.setVirtualizerEnabled(changeTo);
            }

            boolean changeState = mSoundSettings.isBassBoostState() |
                    mSoundSettings.isTrebleBoostState() |
                    mSoundSettings.isVirtualizerState();
            mSoundSettings.setEffectsState(changeState);
            changeEffects(context, changeState, PresetHelper.getGainValuesForPreset(context,
                    getCurrentPreset()));
            // The unlock event is sent on every change that leaves at least one effect on,
            // including turning one effect off while another stays on.
            if (changeState) {
                //Google Analytics
                AnalyticsWrapper.createAnalyticsWrapper(context).sendEventFxUnlock(true);
            }

        }
    }

    /**
     * Unrecognised names return false.
     */
    public static boolean getStatus(String state, Context context) {
        Resources resource = context.getResources();

        if (state.equals("Equalizer")) {
            return mSoundSettings.isEqualizer();
        } else if (state.equals("Effects")) {
            return mSoundSettings.isEffects();
        } else if (state.equals(resource.getString(R.string.sound_bass_boost))) {
            return mSoundSettings.isBassBoostState();
        } else if (state.equals(resource.getString(R.string.sound_treble_boost))) {
            return mSoundSettings.isTrebleBoostState();
        } else if (state.equals(resource.getString(R.string.sound_virtualizer))) {
            return mSoundSettings.isVirtualizerState();
        } else {
            return false;
        }
    }

    /**
     * Any name other than bass or treble boost returns the virtualizer speaker distance.
     */
    public static int getEffectsLevel(String effect, Context context) {
        Resources resource = context.getResources();
        if (effect.equals(resource.getString(R.string.sound_bass_boost))) {
            return mSoundSettings.getBassBoostLevel();
        } else if (effect.equals(resource.getString(R.string.sound_treble_boost))) {
            return mSoundSettings.getTrebleBoostLevel();
        } else {
            return mSoundSettings.getVirtualizerSpeakerDistance();
        }
    }

    /**
     * An unrecognised effect name stores nothing, but the preset is still pushed again when
     * effects are on. When effects are off, the new level is only stored and takes effect once
     * effects are turned on.
     */
    public static void changeEffectLevel(Context context, String effect, int progress) {
        Resources resource = context.getResources();
        if (effect.equals(resource.getString(R.string.sound_bass_boost))) {
            mSoundSettings.setBassBoostLevel(progress);
        } else if (effect.equals(resource.getString(R.string.sound_treble_boost))) {
            mSoundSettings.setTrebleBoostLevel(progress);
        } else if (effect.equals(resource.getString(R.string.sound_virtualizer))) {
            mSoundSettings.setVirtualizerSpeakerDistance(progress);
        }

        if (mSoundSettings.isEffects()) {
            changeEffects(context, true, PresetHelper.getGainValuesForPreset(context,
                    getCurrentPreset()));
        }
    }

    /**
     * The common path to the device. When the equalizer is off, the passed gains are zeroed in
     * place. Boost levels are sent only when changeTo is true and the boost's own state is on,
     * otherwise 0. The virtualizer is enabled only if the device supports it, changeTo is true and
     * its state is on; in every other case it is disabled with distance 0. Without a controller
     * nothing is sent, but the profile check still runs.
     */
    private static void changeEffects(Context context, boolean changeTo, float[] gainValues) {
        int bassBoost = 0, trebleBoost = 0;
        if (!mSoundSettings.isEqualizer()) {
            Arrays.fill(gainValues, 0);
        }
        if (changeTo) {
            if (mSoundSettings.isBassBoostState()) {
                bassBoost = mSoundSettings.getBassBoostLevel();
            }
            if (mSoundSettings.isTrebleBoostState()) {
                trebleBoost = mSoundSettings.getTrebleBoostLevel();
            }
        }
        DeviceController controller = DeviceController.getInstance(context);
        if (controller != null) {
            controller.setPreset(mSoundSettings.isEqualizer(), gainValues, bassBoost, trebleBoost);
            if (DeviceObserver.getInstance().isVirtualizerSupported()
                    && changeTo && mSoundSettings.isVirtualizerState()) {
                controller
                        .setVirtualizer(true, mSoundSettings.getVirtualizerSpeakerDistance());
            } else {
                controller.setVirtualizer(false, 0);
            }
        }
        SoundProfilesHelper.checkForActiveProfile(context);
    }



    public static ArrayList<EQCurveModel> getCurveNodes() {
        return mEqualizer.getCurveNodes();
    }

    public static void setCurveNodes(ArrayList<EQCurveModel> curveNodes) {
        mEqualizer.setCurveNodes(curveNodes);
    }

    /**
     * Computes monotone Bezier control points for the given nodes into the two output lists,
     * without touching the stored curve.
     */
    public static void getControlPoints(ArrayList<PointF> nodes,
                                        ArrayList<PointF> controlPoint1, ArrayList<PointF> controlPoint2, float X, float Y, float Width, float Height) {
        BezierControls bezierControls = new BezierControls(X, Y, Width, Height);
        bezierControls.getMonotoneSlopes(nodes, controlPoint1, controlPoint2);
    }

    public static float[] getBandsPosition() {
        return mEqualizer.getBandsPosition();
    }

    public static void setBandsPosition(float[] bandsPosition) {
        mEqualizer.setBandsPosition(bandsPosition);
    }

    public static int getCurretnEQView() {
        return mEqualizer.getCurretnEQView();
    }

    public static void setCurretnEQView(int curretnEQView) {
        mEqualizer.setCurretnEQView(curretnEQView);
    }

    public static SoundSettings getSoundSettings() {
        return mSoundSettings;
    }

    /**
     * Adopts soundSettings as the shared settings and configures the audio engine from it. It
     * returns -1 in most cases, and 4 when a preset could not be saved because 10 user presets
     * already exist; in that case the preset reported by DeviceObserver becomes current. With the
     * equalizer off, the Neutral preset is applied. With a device connected, the device's nodes
     * are applied. Otherwise the engine gains are compared with the stored preset.
     */
    public static int changeSoundSettings(Context context,
                                           float[] gainValuesFromEngine,
                                           SoundSettings soundSettings,
                                           boolean isDeviceConnected) {
        int freeSlots = -1;
        String prevPreset = soundSettings.getCurrentPreset();
        mSoundSettings = soundSettings;
        // The equalizer stage stays enabled in the engine whenever either boost is on, even with
        // the equalizer itself off, since the boosts go through it.
        AudioWeaverLibrary.setEqEnabled(mSoundSettings.isEqualizer() ||
                mSoundSettings.isBassBoostState() ||
                mSoundSettings.isTrebleBoostState());
        AudioWeaverLibrary.setVirtualizerEnabled(mSoundSettings.isVirtualizerState());
        AudioWeaverLibrary.setVirtualizerStrength(mSoundSettings.getVirtualizerSpeakerDistance());

        // This branch and the next do the same thing, so an equalizer that is off always leads to
        // Neutral and an early return, whatever the effects flag.
        if (!(mSoundSettings.isEqualizer()) && mSoundSettings.isEffects() ) {
            setCurrentPreset(context, "Neutral");
            if (isDeviceConnected && mOnSoundSettingsChanged != null) {
                mOnSoundSettingsChanged.onDeviceSoundSettingsChanged();
            }
            return freeSlots;
        } else if (!(mSoundSettings.isEqualizer()) && !(mSoundSettings.isEffects())) {
            setCurrentPreset(context, "Neutral");
            if (isDeviceConnected && mOnSoundSettingsChanged != null) {
                mOnSoundSettingsChanged.onDeviceSoundSettingsChanged();
            }
            return freeSlots;
        }

            if (isDeviceConnected) {
                applySoundSettingsOnDeviceChange(context, prevPreset, gainValuesFromEngine);
                if (mOnSoundSettingsChanged != null) {

                mOnSoundSettingsChanged.onDeviceSoundSettingsChanged();
                }
                return freeSlots;
            }

        // For Custom, matching gains refresh the manual preset, while differing gains are kept
        // under a restored alternate name. Gains count as matching when they agree after
        // truncation to whole numbers.
        if (prevPreset.equals("Custom")) {
            if (isGainValuesSame(gainValuesFromEngine,
                    PresetHelper.getGainValuesForPreset(context, prevPreset))) {
                PresetHelper.updateManualPreset(context, gainValuesFromEngine, null);
                setCurrentPreset(context, mSoundSettings.getCurrentPreset());
            } else {
                freeSlots = updateAlternateName(context, gainValuesFromEngine, prevPreset);

            }

        } else if (!PresetHelper.isPresetExists(context, prevPreset)) {
            // An unknown preset name is only created while fewer than 10 user presets exist.
            if (PresetHelper.getNumOfUserPresets(context) == 10) {
                freeSlots = 4;
                prevPreset = DeviceObserver.getInstance().getDeviceAndSoundSettings().getCurrentPreset();
                setCurrentPreset(context, prevPreset);
                return freeSlots;
            }

            PresetHelper.addNewPresetToDB(context, prevPreset, gainValuesFromEngine, null);
            setCurrentPreset(context, mSoundSettings.getCurrentPreset());
        } else {
            if (!isGainValuesSame(gainValuesFromEngine,
                    PresetHelper.getGainValuesForPreset(context, prevPreset))) {
                freeSlots = updateAlternateName(context, gainValuesFromEngine, prevPreset);

            } else {
                setCurrentPreset(context, mSoundSettings.getCurrentPreset());

            }
        }
        return freeSlots;
             }

    /**
     * Stores differing engine gains under prevPreset plus a localised suffix, updating that preset
     * if it already exists. When it doesn't and 10 user presets exist, nothing is saved, 4 is
     * returned and the device's current preset name is activated instead.
     */
    private static int updateAlternateName(Context context,
                                           float[] gainValuesFromEngine, String prevPreset) {
        int freeSlots = -1;
        Resources resource = context.getResources();
        String alternatePresetName = prevPreset + resource.getString(R.string.preset_restored);
        if (PresetHelper.isPresetExists(context, alternatePresetName)) {
            PresetHelper.updatePreset(context, gainValuesFromEngine, alternatePresetName, null);
        } else if (PresetHelper.getNumOfUserPresets(context) == 10) {
            freeSlots = 4;
            alternatePresetName = DeviceObserver.getInstance().getDeviceAndSoundSettings().getCurrentPreset();

        } else {
            PresetHelper.addNewPresetToDB(context, alternatePresetName, gainValuesFromEngine, null);
        }
        setCurrentPreset(context, alternatePresetName);
        return freeSlots;
    }

    /**
     * Custom is refreshed with the engine gains and the device's node string. A stored preset is
     * simply reselected. An unknown name has its gains saved as the manual preset and the
     * selection switches to Custom.
     */
    private static void applySoundSettingsOnDeviceChange(Context context, String prevPreset,
                                                         float[] gainValuesFromEngine) {
        String points = DeviceObserver.getInstance().getNodesForDevicePreset();
        if (prevPreset.equals("Custom")) {
            isGainValuesSame(gainValuesFromEngine,
                    PresetHelper.getGainValuesForPreset(context, prevPreset));
            PresetHelper.updateManualPreset(context, gainValuesFromEngine, points);
            setCurrentPreset(context, prevPreset);
        } else if (PresetHelper.isPresetExists(context, prevPreset)) {

            setCurrentPreset(context, prevPreset);
        } else {
            PresetHelper.updateManualPreset(context, gainValuesFromEngine, points);
            setCurrentPreset(context, "Custom");
        }
    }

    /**
     * Compares the first 14 entries after an int cast, which truncates toward zero, so 2.9 and 2.1
     * match, as do -0.5 and 0.4; both arrays need at least 14 entries.
     */
    private static boolean isGainValuesSame(
            float[] gainValuesFromAudioEngine, float[] gainValuesFromPreference) {
        int i, user, preset;
        for (i = 0; i < 14; i++) {
            user = (int) gainValuesFromAudioEngine[i];
            preset = (int) gainValuesFromPreference[i];
            if (user != preset) {
                break;
            }
        }
        if (i == 14) {
            return true;
        } else {
            return false;
        }
    }

    public static void setSoundSettingsChangeListener(IDeviceContextChanged soundSettingsChangeListener) {
        SoundSettingsController.mOnSoundSettingsChanged = soundSettingsChangeListener;

    }

    /**
     * Derived from the three individual effect states rather than the stored effects flag, so the
     * two can differ, for example after setEverestFXState.
     */
    public static boolean isEffectsEnabled() {
        return mSoundSettings.isBassBoostState() | mSoundSettings.isTrebleBoostState() | mSoundSettings.isVirtualizerState();
    }

    /**
     * Takes nodes normalised to 0..1 and scales them to the graph, for example x 0.5 with width
     * 400 and left 20 gives 220. Only y is scaled; top is not added. It replaces the curve data
     * with this single curve and records the geometry that prepareNodesStringForCurrentPreset
     * divides by, making the two inverses.
     */
    public static void getNewNodes(ArrayList<PointF> nodePoints, float left, float top,
                                   float width, float height) {
        ArrayList<EQCurveModel> curveData = new ArrayList<EQCurveModel>();
        ArrayList<PointF> nodes = new ArrayList<PointF>();
        for (PointF point : nodePoints) {
            float x = point.x;
            float y = point.y;

            PointF node = new PointF();
            node.x = (x * width) + left;
            node.y = (y * height);

            nodes.add(node);
        }

        ArrayList<PointF> controlPoint1 = new ArrayList<PointF>();
        ArrayList<PointF> controlPoint2 = new ArrayList<PointF>();

        BezierControls controls = new BezierControls(left, top, width, height);
        EQCurveModel curveModel = new EQCurveModel();

        controls.getMonotoneSlopes(nodes, controlPoint1, controlPoint2);

        curveModel.setNodes(nodes);
        curveModel.setFirstControlPoints(controlPoint1);
        curveModel.setSecondControlPoints(controlPoint2);
        curveData.add(curveModel);
        mEqualizer.setCurveNodes(curveData);
        mLeft = left;
        mWidth = width;
        mHeight = height;
    }

    /**
     * Always returns 0.
     */
    public static int initializeAWEEngine(Context context) {
        return 0;
    }

    /**
     * Only for the Custom preset: its stored gains are saved again together with the current node
     * string, so the drawn curve is persisted.
     */
    public static void updateNodesForManualPreset(Context context) {
        if (getCurrentPreset().equals("Custom")) {
            PresetHelper.updateManualPreset(context,
                    PresetHelper.getGainValuesForPreset(context, getCurrentPreset()),
                    prepareNodesStringForCurrentPreset());

        }
    }

    /**
     * Produces "x,y," pairs with a trailing comma, taken only from the first curve. Coordinates
     * are divided by the width and height stored by translateBandsToCurve or getNewNodes, after x
     * is shifted back by the stored left. With no curve nodes, the result is the empty string.
     */
    public static String prepareNodesStringForCurrentPreset() {
        String nodes = "";
        // A non-null curve list is expected to hold at least one curve, since get(0) is read
        // without a size check.
        if (mEqualizer.getCurveNodes() != null) {
            ArrayList<PointF> list = mEqualizer
                    .getCurveNodes().get(0).getNodes();
            if (list != null) {
                for (PointF point : list) {
                    nodes = nodes + ((point.x - mLeft) / mWidth) + "," + (point.y / mHeight) + ",";
                }
            }
        }
        return nodes;
    }

    /**
     * Only sets the flag; nothing is pushed to the device until changeEffects runs again.
     */
    public static void setEverestFXState(boolean enableState){
        mSoundSettings.setEffectsState(enableState);

    }

    /**
     * Only stored in the settings; no device call is made here.
     */
    public static void setEverestCurrentSoundMode(short value) {
        mSoundSettings.setEverestCurrentSoundMode(value);
    }
}
