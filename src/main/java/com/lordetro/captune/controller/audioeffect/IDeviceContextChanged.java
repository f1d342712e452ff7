/*
 * Callback contract for being told that device sound settings changed.
 */
package com.lordetro.captune.controller.audioeffect;

public interface IDeviceContextChanged {
    void onDeviceSoundSettingsChanged();
}
