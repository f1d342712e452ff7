/*
 * Keeps a fixed in-memory table of supported device models keyed by integer id, filled once in a
 * static initializer and only read afterwards through static lookups. Callers can check an id with
 * doesSupportedDeviceIdExists, fetch one model with getSupportedDeviceById, take a copy of the
 * whole table with getSupportedDevices, or test a name with doesDeviceNameExist. Nothing after
 * class initialization writes to the table, so every method sees the same 21 entries.
 */
package com.lordetro.captune.persistence;

import android.util.SparseArray;

import com.lordetro.captune.model.SupportedDeviceModel;

public class SupportedDeviceHelper {

    /**
     * Theme id lists given to the model constructor. The same array instance is passed to every
     * entry that names it, rather than a separate array per entry.
     */
    private static int[] defaultThemes = new int[]{0, 8, 9};
    private static int[] momentumThemes = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
    private static int[] diorThemes = new int[]{10};

    /**
     * Keyed by supported device id, and each key equals the first constructor argument of its
     * model. The keys run from 1 through 21 with no gaps, and doesSupportedDeviceIdExists relies
     * on that.
     */
    private static final SparseArray<SupportedDeviceModel> SUPPORTED_DEVICES = new SparseArray<>();

    static {
        // Entries are put out of key order, but SparseArray keeps its keys sorted, so iteration by
        // index runs in ascending key order, not in the order written here. The second constructor
        // argument counts 1 to 21 in the written order instead.
        SUPPORTED_DEVICES.put(1, new SupportedDeviceModel(1, 1, SupportedDeviceModel.FamilyType.MOMENTUM, "MOMENTUM", "MOMENTUM In-Ear", "MOMENTUM Wired", "mom_wired_in_ear", "devices_earbuds",
                "product_image_momentum_inear", "silhouette_momentum_inear", "device_url_mom_wired_in_ear", "1b-hYUtwUVg", "", "momentum_in-ear", true, momentumThemes, true));
        SUPPORTED_DEVICES.put(9, new SupportedDeviceModel(9, 2, SupportedDeviceModel.FamilyType.MOMENTUM, "MOMENTUM", "MOMENTUM In-Ear", "MOMENTUM Wireless", "mom_bt_in_ear", "devices_headphone_bt",
                "product_image_momentum_inear", "silhouette_momentum_inear", "device_url_mom_bt_in_ear", "1b-hYUtwUVg", "MOMENTUM M2 IEBT", "momentum_wireless_in-ear", true, momentumThemes, true));
        SUPPORTED_DEVICES.put(19, new SupportedDeviceModel(19, 3, SupportedDeviceModel.FamilyType.MOMENTUM, "MOMENTUM Free", "MOMENTUM Free", "MOMENTUM Free", "mom_bt_in_ear_sw", "devices_headphone_bt",
                "product_image_momentum_inear", "silhouette_momentum_inear", "http://www.vendor.example/momentum-free", "", "M2 IEBT SW", "momentum_wireless_in-ear-sw", true, momentumThemes, true));
        SUPPORTED_DEVICES.put(2, new SupportedDeviceModel(2, 4, SupportedDeviceModel.FamilyType.MOMENTUM, "MOMENTUM", "MOMENTUM On-Ear", "MOMENTUM Wired", "mom_wired_on_ear", "devices_headphone",
                "product_image_momentum", "silhouette_momentum", "device_url_mom_wired_on_ear", "QiCwkrqZSSU", "", "momentum_on-ear", true, momentumThemes, true));
        SUPPORTED_DEVICES.put(3, new SupportedDeviceModel(3, 5, SupportedDeviceModel.FamilyType.MOMENTUM, "MOMENTUM", "MOMENTUM On-Ear", "MOMENTUM Wireless", "mom_bt_on_ear", "devices_headphone_bt",
                "product_image_momentum", "silhouette_momentum", "device_url_mom_bt_on_ear", "QiCwkrqZSSU", "MOMENTUM M2 OEBT", "momentum_wireless_on-ear", true, momentumThemes, true));
        SUPPORTED_DEVICES.put(4, new SupportedDeviceModel(4, 6, SupportedDeviceModel.FamilyType.MOMENTUM, "MOMENTUM", "MOMENTUM", "MOMENTUM Wired", "mom_wired_general", "devices_headphone",
                "product_image_momentum", "silhouette_momentum", "device_url_mom_wired_general", "QiCwkrqZSSU", "", "momentum", true, momentumThemes, true));
        SUPPORTED_DEVICES.put(5, new SupportedDeviceModel(5, 7, SupportedDeviceModel.FamilyType.MOMENTUM, "MOMENTUM", "MOMENTUM", "MOMENTUM Wireless", "mom_bt_general", "devices_headphone_bt",
                "product_image_momentum", "silhouette_momentum", "device_url_mom_bt_general", "QiCwkrqZSSU", "MOMENTUM M2 AEBT", "momentum_wireless", true, momentumThemes, true));
        SUPPORTED_DEVICES.put(6, new SupportedDeviceModel(6, 8, SupportedDeviceModel.FamilyType.EVEREST, "PXC 550", "PXC 550", "PXC 550 Wireless", "pxc_550", "devices_everest",
                "product_image_pxc_550", "silhouette_everest_android", "http://www.vendor.example/PXC550Wireless", "GtkPRFZdhdE", "PXC 550", "pxc_550", true, defaultThemes, true));
        SUPPORTED_DEVICES.put(7, new SupportedDeviceModel(7, 9, SupportedDeviceModel.FamilyType.EVEREST, "MB 660", "MB 660", "MB 660 Wireless", "mb_660", "devices_everest",
                "product_image_mb_660", "silhouette_everest_android", "http://www.vendor.example/mobile-business-660-uc", "", "MB 660", "mb_660", true, defaultThemes, true));
        SUPPORTED_DEVICES.put(8, new SupportedDeviceModel(8, 10, SupportedDeviceModel.FamilyType.EVEREST, "MB 660 MS", "MB 660 MS", "MB 660 MS Wireless", "mb_660_ms", "devices_everest",
                "product_image_mb_660_ms", "silhouette_everest_android", "http://www.vendor.example/mobile-business-660-uc-ms", "", "MB 660 MS", "mb_660-ms", true, defaultThemes, true));
        SUPPORTED_DEVICES.put(16, new SupportedDeviceModel(16, 11, SupportedDeviceModel.FamilyType.OTHER, "HD 4.40BT", "HD 4.40BT", "HD 4.40BT", "hd_4_40_bt", "devices_headphone_bt",
                "product_image_generic_headphone", "silhouette_headphones", "device_url_hd_4_40_bt", "xlpPMn6Nojw", "HD 4.40BT", "hd_4_40_bt", true, defaultThemes, true));
        SUPPORTED_DEVICES.put(17, new SupportedDeviceModel(17, 12, SupportedDeviceModel.FamilyType.OTHER, "HD 4.50BTNC", "HD 4.50BTNC", "HD 4.50BTNC", "hd_4_50_bt_nc", "devices_headphone_bt",
                "product_image_generic_headphone", "silhouette_headphones", "device_url_hd_4_50_bt_nc", "xlpPMn6Nojw", "HD 4.50BTNC", "hd_4_50_bt_nc", true, defaultThemes, true));
        SUPPORTED_DEVICES.put(21, new SupportedDeviceModel(21, 13, SupportedDeviceModel.FamilyType.OTHER, "CX 7.00BT", "CX 7.00BT", "CX 7.00BT", "cx_700_bt", "devices_headphone_bt",
                "product_image_cx_700_bt", "silhouette_cx_700_bt", "http://www.vendor.example/cx7", "BfkX_m9MuHM", "CX 7.00BT", "cx_700_bt", true, defaultThemes, true));
        SUPPORTED_DEVICES.put(10, new SupportedDeviceModel(10, 14, SupportedDeviceModel.FamilyType.MOMENTUM, "HD1", "HD1 In-Ear", "HD1 Wired", "hd1_wired_in_ear", "devices_earbuds",
                "product_image_momentum_inear", "silhouette_momentum_inear", "http://en-us.vendor.example/hd1-headphones-in-ear-with-mic", "RnAf3LbzdGw", "", "hd1_in-ear", true, defaultThemes, true));
        SUPPORTED_DEVICES.put(15, new SupportedDeviceModel(15, 15, SupportedDeviceModel.FamilyType.MOMENTUM, "HD1", "HD1 In-Ear", "HD1 Wireless", "hd1_bt_in_ear", "devices_headphone_bt",
                "product_image_momentum_inear", "silhouette_momentum_inear", "http://en-us.vendor.example/hd-1-in-ear-wireless", "c9Lz9Jl2K-A", "HD1 M2 IEBT", "hd1_wireless_in-ear", true, defaultThemes, true));
        SUPPORTED_DEVICES.put(20, new SupportedDeviceModel(20, 16, SupportedDeviceModel.FamilyType.MOMENTUM, "HD1 Free", "HD1 Free", "HD1 Free", "hd1_bt_in_ear_sw", "devices_headphone_bt",
                "product_image_momentum_inear", "silhouette_momentum_inear", "http://www.vendor.example/hd1-free", "", "HD1 IEBT SW", "hd1_wireless_in-ear-sw", true, momentumThemes, true));
        SUPPORTED_DEVICES.put(11, new SupportedDeviceModel(11, 17, SupportedDeviceModel.FamilyType.MOMENTUM, "HD1", "HD1 On-Ear", "HD1 Wired", "hd1_wired_on_ear", "devices_headphone",
                "product_image_momentum", "silhouette_momentum", "http://en-us.vendor.example/hd1-on-ear-headphones-with-mic", "RnAf3LbzdGw", "", "hd1_on-ear", true, defaultThemes, true));
        SUPPORTED_DEVICES.put(12, new SupportedDeviceModel(12, 18, SupportedDeviceModel.FamilyType.MOMENTUM, "HD1", "HD1 On-Ear", "HD1 Wireless", "hd1_bt_on_ear", "devices_headphone_bt",
                "product_image_momentum", "silhouette_momentum", "http://en-us.vendor.example/hd1-on-ear-wireless-headphones-with-mic", "RnAf3LbzdGw", "HD1 M2 OEBT", "hd1_wireless_on-ear", true, defaultThemes, true));
        SUPPORTED_DEVICES.put(13, new SupportedDeviceModel(13, 19, SupportedDeviceModel.FamilyType.MOMENTUM, "HD1", "HD1", "HD1 Wired", "hd1_wired_general", "devices_headphone",
                "product_image_momentum", "silhouette_momentum", "http://en-us.vendor.example/hd1-over-ear-headphones-with-mic", "RnAf3LbzdGw", "", "hd1", true, defaultThemes, true));
        SUPPORTED_DEVICES.put(14, new SupportedDeviceModel(14, 20, SupportedDeviceModel.FamilyType.MOMENTUM, "HD1", "HD1", "HD1 Wireless", "hd1_bt_general", "devices_headphone_bt",
                "product_image_momentum", "silhouette_momentum", "http://en-us.vendor.example/hd1-wireless-headphones-with-mic", "RnAf3LbzdGw", "HD1 M2 AEBT", "hd1_wireless", true, defaultThemes, true));
        // This is the only entry that passes false as the last argument, and the only one that
        // uses diorThemes.
        SUPPORTED_DEVICES.put(18, new SupportedDeviceModel(18, 21, SupportedDeviceModel.FamilyType.EVEREST, "Dior 550", "Dior 550", "Dior 550 Wireless", "dior_550", "devices_everest",
                "product_image_dior_550", "silhouette_everest_android", "http://en-de.vendor.example/headphones-earphones-dior-edition", "", "Dior 550", "dior_550", true, diorThemes, false));
    }

    /**
     * Check if the supported device id exists.
     *
     * @return True, if supported device id exists; false otherwise.
     */
    public static boolean doesSupportedDeviceIdExists(int supportedDeviceId) {
        // Checks the id against a range instead of looking it up in the table. With keys 1 to 21
        // the size is 21, so 21 passes while 0 and 22 fail. This matches real lookups only while
        // the keys stay contiguous from 1 up to the size; adding a key outside that range or
        // leaving a gap would make the two disagree.
        return supportedDeviceId > 0 && supportedDeviceId <= SUPPORTED_DEVICES.size();
    }

    /**
     * Get the supported device for a particular supported device id.
     *
     * @return The supported device for a particular device id.
     */
    public static SupportedDeviceModel getSupportedDeviceById(int supportedDeviceId) {
        // SparseArray.get returns null for an id with no entry, such as 0 or 22. Callers that do
        // not check doesSupportedDeviceIdExists first must handle a null result.
        return SUPPORTED_DEVICES.get(supportedDeviceId);
    }

    /**
     * Get all the supported devices.
     *
     * @return Array of all supported devices.
     */
    public static SparseArray<SupportedDeviceModel> getSupportedDevices() {
        // Returns a shallow copy, so callers can add or remove entries in the returned array
        // without changing SUPPORTED_DEVICES. The model objects inside are the same instances the
        // table holds.
        return SUPPORTED_DEVICES.clone();
    }

    /**
     * Check if the supported device name exists.
     *
     * @return True, if supported device name exists; false otherwise.
     */
    static boolean doesDeviceNameExist(String deviceName) {
        // Scans every entry by index, in ascending key order, and stops at the first match. The
        // comparison ignores letter case, so a name that differs only in case still matches. A
        // null deviceName never matches, because equalsIgnoreCase returns false for null.
        for (int i = 0; i < SUPPORTED_DEVICES.size(); i++) {
            if (SUPPORTED_DEVICES.valueAt(i).getDeviceName().equalsIgnoreCase(deviceName)) {
                return true;
            }
        }
        // Reached only after all entries have been compared without a match.
        return false;
    }
}
