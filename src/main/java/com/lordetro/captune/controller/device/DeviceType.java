/*
 * Fixed set of device categories, declared as plain constants.
 */
package com.lordetro.captune.controller.device;

public enum DeviceType {
    INTERNAL_SPEAKER,
    GENERIC_WIRED,
    GENERIC_WIRED_DEFAULT,
    GENERIC_BT,
    SUPPORTED_DEVICE,
    DLNA_RENDERER;
}
