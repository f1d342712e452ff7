/*
 * Returns a new EverestStack for Everest types and a new GenericDevice for every other type.
 */
package com.lordetro.captune.controller.device;

import com.lordetro.captune.model.SupportedDevice;

class DeviceFactory {
    static IDevice getAudioSource(SupportedDevice deviceType) {
        if (deviceType.isEverestDevice()) {
            return new EverestStack();
        } else {
            return new GenericDevice();
        }
    }
}
