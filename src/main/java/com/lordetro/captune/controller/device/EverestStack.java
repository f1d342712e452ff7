/*
 * Adds the Everest command protocol for a Bluetooth-connected device on top of GenericDevice's
 * local sound controls. setBTConnection stores the connection wrapper and builds an
 * EverestTransmission, plus an EverestReception tied to it and to this object. Incoming bytes go
 * through parse into the reception, and this object, acting as the reception handler, receives on*
 * callbacks that forward each value to EverestResponseObserver. Each outgoing setting or request
 * is one preapareCMD call with a header of three values and a short[] payload. init asks for the
 * firmware version, and the firmware callback then issues the full set of status requests.
 */
package com.lordetro.captune.controller.device;

import com.lordetro.captune.AppConstants;
import com.lordetro.captune.controller.protocol.everest.EverestReception;
import com.lordetro.captune.controller.protocol.everest.EverestResponseObserver;
import com.lordetro.captune.controller.protocol.everest.EverestTransmission;

public class EverestStack extends GenericDevice implements EverestReception.EverestReceptionHandler {
    @SuppressWarnings("unused")
    private static final String TAG = EverestStack.class.getSimpleName();
    private IRemoteDevice.IDeviceConnection deviceConnection = null;
    /**
     * Both protocol objects exist only after setBTConnection; parse and every command method use
     * them without a null check, so setBTConnection must run before any of them.
     */
    private EverestTransmission mTLTransmission;
    private EverestReception mTLReception;


    public EverestStack() {

    }

    /**
     * Called by DeviceController once the link reports connected and the name is Everest; only the
     * firmware request is sent here, and the rest wait for onFirmwareVersionReceived.
     */
    public void init() {
        requestFirmwareVersion();
    }

    /**
     * SPP Implementation
     */
    @Override
    public void setBTConnection(IRemoteDevice.IDeviceConnection btConnection) {
        // Each call builds a fresh transmission and a reception bound to that new transmission, so
        // the two always belong together.
        deviceConnection = btConnection;
        mTLTransmission = new EverestTransmission(this);
        mTLReception = new EverestReception(mTLTransmission, this);
    }

    /**
     * Check if device is SPP connected
     *
     * @return connection state
     */
    public boolean isSPPConnected() {
        return (deviceConnection != null && deviceConnection.isConnected());
    }

    /**
     * Send data over Bluetooth
     *
     * @param out byte[]
     */
    public void send(byte[] out) {
        // Without a link, or while it is down, the bytes are dropped without any error.
        if (deviceConnection != null && deviceConnection.isConnected()) {
            deviceConnection.write(out);
        }
    }

    public void parse(byte[] data) {
        // Throws a NullPointerException if setBTConnection has not run, because mTLReception is
        // still null.
        mTLReception.addToReceptioQueue(data);
    }

    public void resetConnection() {
        // The null checks make this a no-op before setBTConnection has run.
        if(mTLTransmission != null){
            mTLTransmission.reset();
        }
        if(mTLReception != null){
            mTLReception.reset();
        }
    }

    /**
     * ********************************************************
     */
    /* Request commands */
    /**
     * ********************************************************
     */

    private void requestAdaptiveNoiseCancelationState() {
        // Request methods send an empty payload; this ANC group shares second value 0x17 and
        // differs only in the third, 0x04 to 0x06.
        short[] payld = {};
        this.mTLTransmission.preapareCMD((short) 0x00, (char) 0x17, (char) 0x04, payld);
    }

    public void setAdaptiveNoiseCancelationLevel(short transparenty) {
        // The level travels as the only payload element, under the same header as the two ANC
        // requests but with third value 0x05.
        short[] payld = {transparenty};
        this.mTLTransmission.preapareCMD((short) 0x00, (char) 0x17, (char) 0x05, payld);
    }

    private void requestAdaptiveNoiseCancelationLevel() {
        short[] payld = {};
        this.mTLTransmission.preapareCMD((short) 0x00, (char) 0x17, (char) 0x06, payld);
    }

    public void setSideToneLevel(short level) {
        // This setter has no firmware check; only the side-tone request is limited by version in
        // onFirmwareVersionReceived.
        short[] payld = {level};
        this.mTLTransmission.preapareCMD((short) 0x00, (char) 0x0A, (char) 0x0B, payld);
    }

    private void requestSideToneLevel() {
        short[] payld = {};
        this.mTLTransmission.preapareCMD((short) 0x00, (char) 0x0A, (char) 0x0C, payld);
    }

    public void setAudioPromptsMode(short mode) {
        short[] payld = {mode};
        this.mTLTransmission.preapareCMD((short) 0x00, (char) 0x07, (char) 0x01, payld);
    }

    private void requestAudioPromptsMode() {
        short[] payld = {};
        this.mTLTransmission.preapareCMD((short) 0x00, (char) 0x07, (char) 0x05, payld);
    }

    public void setVpLanguage(short language) {
        short[] payld = {language};
        this.mTLTransmission.preapareCMD((short) 0x00, (char) 0x07, (char) 0x02, payld);
    }

    private void requestVpLanguage() {
        short[] payld = {};
        this.mTLTransmission.preapareCMD((short) 0x00, (char) 0x07, (char) 0x03, payld);
    }


    private void requestBatteryVoltageLevel() {
        // Both battery requests use first value 0 and second 0x12, differing only in the third.
        short[] payload = {};
        this.mTLTransmission.preapareCMD((short) 0, (char) 0x12, (char) 0x01, payload);
    }

    private void requestChargingStatus() {
        short[] payload = {};
        mTLTransmission.preapareCMD((short) 0, (char) 0x12, (char) 0x02, payload);
    }

    /**
     * ********************************************************
     * EQ commands
     * ********************************************************
     */

    public void setPreset(short preset) {
        short[] payload = {(short) (preset)};
        mTLTransmission.preapareCMD((short) 0x00, (char) 0x0A, (char) 0x07, payload);
    }

    /**
     * Get preset payload.
     */
    private void requestPreset() {
        short[] payload = {};
        mTLTransmission.preapareCMD((short) 0x00, (char) 0x0A, (char) 0x08, payload);
    }

    public void setEQMode(short mode, short band) {
        // Band commands share the header 0x0A, 0xFF; setters put the band selector last in the
        // payload, and requests send it as the only element.
        short[] payload = {mode, band};
        mTLTransmission.preapareCMD((short) 0x0A, (char) 0xFF, (char) 0x07, payload);
    }

    /**
     * Get the EQ mode and band
     *
     * @param bandType
     */
    private void requestEQMode(short bandType) {
        short[] payload = {bandType};
        mTLTransmission.preapareCMD((short) 0x0A, (char) 0xFF, (char) 0x08, payload);
    }

    /**
     * Set virtual Speaker Position Payload array value.
     *
     * @param vsp, bandType
     */
    public void setVirtualSpeakerPosition(short vsp, short bandType) {
        short[] payload = {vsp, bandType};
        mTLTransmission.preapareCMD((short) 0x0A, (char) 0xFF, (char) 0x01, payload);
    }

    /**
     * Get the VSP for EQ type and band
     *
     * @param bandType
     */
    private void requestVirtualSpeakerPosition(short bandType) {
        short[] payload = {bandType};
        mTLTransmission.preapareCMD((short) 0x0A, (char) 0xFF, (char) 0x02, payload);
    }

    /**
     * Set the reverb value for eq type
     *
     * @param reverb
     * @param bandType
     */
    public void setReverb(short reverb, short bandType) {
        short[] payload = {reverb, bandType};
        mTLTransmission.preapareCMD((short) 0x0A, (char) 0xFF, (char) 0x03, payload);
    }

    /**
     * Get the Reverb and band
     *
     * @param bandType
     */
    private void requestReverb(short bandType) {
        short[] payload = {bandType};
        mTLTransmission.preapareCMD((short) 0x0A, (char) 0xFF, (char) 0x04, payload);
    }


    /**
     * Set DLC mode and Eq type
     * @param dlc
     * @param bandType
     */
    public void setDLC(short dlc, short bandType) {
        short[] payload = {dlc, bandType};
        mTLTransmission.preapareCMD((short) 0x0A, (char) 0xFF, (char) 0x09, payload);
    }

    private void requestDLC(short bandType) {
        short[] payload = {bandType};
        mTLTransmission.preapareCMD((short) 0x0A, (char) 0xFF, (char) 0x0A, payload);
    }


    public void setBatteryEventsMode(short mode_values) {
        // The 0x12 sits in the first position here, while the battery requests above carry it in
        // the second.
        short[] payload = {mode_values};
        mTLTransmission.preapareCMD((short) 0x12, (char) 0x0F, (char) 0x01, payload);
    }

    private void requestRow(short type) {
        // Same 0x0A, 0xFF header as the band commands, with third value 0x10 and the type as the
        // payload.
        short[] payload = {type};
        mTLTransmission.preapareCMD((short) 0x0A, (char) 0xFF, (char) 0x10, payload);
    }

    /**
     * Set the externalisation mode
     *
     * @param mode
     */
    public void setExternalisationtMode(short mode) {
        short[] payld = {mode};
        this.mTLTransmission.preapareCMD((short) 0x0, (char) 0x0A, (char) 0x03, payld);
    }

    private void requestExternalisationtMode() {
        short[] payld = {};
        this.mTLTransmission.preapareCMD((short) 0x0, (char) 0x0A, (char) 0x04, payld);
    }


    /**
     * Get the Firmware Version
     */
    private void requestFirmwareVersion() {
        short[] payload = {};
        mTLTransmission.preapareCMD((short) 0, (char) 0x01, (char) 0x03, payload);
    }

    private void requestSerialNumber() {
        short[] payload = {};
        mTLTransmission.preapareCMD((short) 0, (char) 0x01, (char) 0x05, payload);
    }


    public void setProximityMode(short mode_values) {
        short[] payload = {mode_values};
        this.mTLTransmission.preapareCMD((short) 0x08, (char) 0xEF, (char) 0x01, payload);
    }

    private void requestProximityMode() {
        // Uses exactly the header of setProximityMode; only the payload, the STATUS ordinal, makes
        // this a query.
        short[] payload = {(short) AppConstants.EverestEnums.EverestProximityModes.STATUS.ordinal()};
        this.mTLTransmission.preapareCMD((short) 0x08, (char) 0xEF, (char) 0x01, payload);
    }


    @Override
    public void onSmartPauseReceived(boolean pauseStatus) {
        EverestResponseObserver.getInstance().setSmartPauseEnabled(pauseStatus);
    }

    @Override
    public void onSerialNumberReceived(String serialNum) {
        EverestResponseObserver.getInstance().setSerialNumber(serialNum);
    }

    /**
     * Firmware handling
     */
    @Override
    public void onFirmwareVersionReceived(short major, short minor, short revision) {
        // Battery events are enabled first, then every status request follows; each band-specific
        // request uses selector 0x04.
        setBatteryEventsMode((short)AppConstants.EverestEnums.BatteryControlModes.ENABLED.ordinal());
        requestSerialNumber();
        requestRow((short) 0x04);
        requestPreset();
        requestBatteryVoltageLevel();
        requestChargingStatus();
        requestAdaptiveNoiseCancelationState();
        requestAdaptiveNoiseCancelationLevel();
        requestProximityMode();
        requestExternalisationtMode();
        requestAudioPromptsMode();
        requestVpLanguage();
        requestEQMode((short) 0x04);
        requestVirtualSpeakerPosition((short) 0x04);
        requestReverb((short) 0x04);
        requestDLC((short) 0x04);
        // side tone is only available from firmware 1.0.52 on
        boolean sideToneMode;
        // Example traces: 1.0.52 fails the first two tests but passes the third (52 >= 52, major 1
        // > 0), so side tone is on. 1.0.51 fails all three. 2.0.0 passes the first. Any 0.x.y
        // fails, since every test needs major > 0.
        if (major > 1 || (minor > 0 && major > 0) || (revision >= 52 && minor >= 0 && major >0)) {
            requestSideToneLevel();
            sideToneMode = true;
        }
        else {
            sideToneMode = false;
        }
        // The side-tone flag is published before the version, so observers reacting to the version
        // already see it.
        EverestResponseObserver.getInstance().setHasSideTone(sideToneMode);
        EverestResponseObserver.getInstance().setFirmwareVersion(major, minor, revision);
    }

    @Override
    public void onSideToneLevelReceived(short level) {
        // This setter and the ANC level setter get a second argument true; the other callbacks
        // pass only the value.
        EverestResponseObserver.getInstance().setSideToneLevel(level, true);
    }

    @Override
    public void onCallEnhancementReceived(boolean status) {
        EverestResponseObserver.getInstance().setCallEnhancementEnabled(status);
    }

    @Override
    public void onCallEnhancementReceived() {
        // This no-argument variant reports nothing itself and only sends the externalisation-mode
        // request again.
        requestExternalisationtMode();
    }

    @Override
    public void onPresetReceived(short mode) {
        // This and each following callback pass the received value unchanged to the matching
        // EverestResponseObserver setter.
        EverestResponseObserver.getInstance().setPreset(mode);
    }

    @Override
    public void onVirtualSpeakerPositionReceived(short position) {
        EverestResponseObserver.getInstance().setVirtualSpeakerPosition(position);
    }

    @Override
    public void onReverbReceived(short reverb) {
        EverestResponseObserver.getInstance().setReverb(reverb);
    }

    @Override
    public void onEqModeReceived(short mode) {
        EverestResponseObserver.getInstance().setEQMode(mode);
    }

    @Override
    public void onDlcReceived(short dlc) {
        EverestResponseObserver.getInstance().setDLC(dlc);
    }

    @Override
    public void onChargingStatusReceived(short status) {
        EverestResponseObserver.getInstance().setChargingStatus(status);
    }

    @Override
    public void onBatteryVoltageLevelReceived(short batteryLevel) {
        EverestResponseObserver.getInstance().setBatteryVoltageLevel(batteryLevel);
    }

    @Override
    public void onBatterModeReceived(short mode) {
        EverestResponseObserver.getInstance().setBatteryEventsMode(mode);
    }

    @Override
    public void onVpLanguageReceived(short language) {
        EverestResponseObserver.getInstance().setVpLanguage(language);
    }

    @Override
    public void onAudioPropmtModeReceived(short mode) {
        EverestResponseObserver.getInstance().setAudioPromptsMode(mode);

    }

    @Override
    public void onAncStateReceived(short state) {
        EverestResponseObserver.getInstance().setAdaptiveNoiseCancelationState(state);

    }

    @Override
    public void onAncLevelReceived(short level) {
        EverestResponseObserver.getInstance().setAdaptiveNoiseCancelationLevel(level, true);
    }
}
