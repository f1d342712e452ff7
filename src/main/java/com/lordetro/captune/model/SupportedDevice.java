/*
 * Describes an audio output device as a DeviceType plus, for SUPPORTED_DEVICE, an optional
 * SupportedDeviceModel taken from SupportedDeviceHelper. Static factories build instances from a
 * bare type, a model id, or a Bluetooth friendly name. The predicates classify a device by its
 * type and by whether its model's friendly name is empty, which marks it as wired. The image
 * methods first look up the model's drawable by name and otherwise fall back to a default chosen
 * by type. Parceling writes the type name and then the model, and reads them back in the same
 * order.
 */
package com.lordetro.captune.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.device.DeviceType;
import com.lordetro.captune.persistence.SupportedDeviceHelper;

import java.util.ArrayList;
import java.util.List;

public class SupportedDevice implements Parcelable {

    /**
     * The CREATOR field that Parcelable requires. It rebuilds instances through the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<SupportedDevice> CREATOR = new Parcelable.Creator<SupportedDevice>() {
        @Override
        public SupportedDevice createFromParcel(Parcel in) {
            return new SupportedDevice(in);
        }

        @Override
        public SupportedDevice[] newArray(int size) {
            return new SupportedDevice[size];
        }
    };

    private DeviceType type;
    /**
     * Null for every type except a SUPPORTED_DEVICE that has a model, and every method checks it
     * for null before use.
     */
    private SupportedDeviceModel model;

    public SupportedDevice(@NonNull DeviceType deviceType) {
        this.type = deviceType;
    }

    /**
     * Used by the factories that attach a model looked up by the helper.
     */
    private SupportedDevice(@NonNull DeviceType deviceType, @Nullable SupportedDeviceModel deviceModel) {
        this.type = deviceType;
        this.model = deviceModel;
    }

    /**
     * Must read in the same order writeToParcel writes, string then parcelable. valueOf throws
     * IllegalArgumentException if the stored name is not a DeviceType constant.
     */
    protected SupportedDevice(Parcel in) {
        type = DeviceType.valueOf(in.readString());
        model = in.readParcelable(SupportedDeviceModel.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the enum's name rather than its ordinal, so reading back depends on constant
        // names, not on their order.
        dest.writeString(type.name());
        dest.writeParcelable(model, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @NonNull
    public DeviceType getType() {
        return type;
    }

    @Nullable
    public SupportedDeviceModel getModel() {
        return model;
    }

    /**
     * True only for SUPPORTED_DEVICE with a model whose family is EVEREST. Generic types are never
     * Everest.
     */
    public boolean isEverestDevice() {
        return type == DeviceType.SUPPORTED_DEVICE && model != null && model.getFamilyType() == SupportedDeviceModel.FamilyType.EVEREST;
    }

    public boolean isMomentumDevice() {
        return type == DeviceType.SUPPORTED_DEVICE && model != null && model.getFamilyType() == SupportedDeviceModel.FamilyType.MOMENTUM;
    }

    /**
     * && binds tighter than ||, so the model test applies only to SUPPORTED_DEVICE. GENERIC_WIRED
     * and GENERIC_WIRED_DEFAULT count as wired on type alone.
     */
    public boolean isWiredDevice() {
        return type == DeviceType.GENERIC_WIRED || type == DeviceType.GENERIC_WIRED_DEFAULT || type == DeviceType.SUPPORTED_DEVICE && model != null && model.getBtFriendlyName().isEmpty();
    }

    /**
     * Same test as isWiredDevice but with INTERNAL_SPEAKER in place of GENERIC_WIRED, so
     * GENERIC_WIRED is wired but not unique-wired.
     */
    public boolean isUnqiueWired() {
        return type == DeviceType.INTERNAL_SPEAKER || type == DeviceType.GENERIC_WIRED_DEFAULT || type == DeviceType.SUPPORTED_DEVICE && model != null && model.getBtFriendlyName().isEmpty();
    }

    /**
     * A SUPPORTED_DEVICE with a null model fails both this test and the wired test.
     */
    public boolean isBluetoothtDevice() {
        return type == DeviceType.GENERIC_BT || type == DeviceType.SUPPORTED_DEVICE && model != null && !model.getBtFriendlyName().isEmpty();
    }

    /**
     * Returns 0 whenever there is no model, for every generic type.
     */
    public int getSupportedDeviceId() {
        return model != null ? model.getId() : 0;
    }

    @Override
    public String toString() {
        // Produces text such as "SupportedDevice{GENERIC_BT, null}".
        return "SupportedDevice{" +
                "" + type +
                ", " + model +
                '}';
    }

    /**
     * Check for equality of a SupportedDevice with this SupportedDevice.
     *
     * @param other other instance of SupportedDevice
     * @return true if the type matches and Model is of the same reference
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof SupportedDevice) {
            SupportedDevice otherDevice = (SupportedDevice) other;
            // Because the models are compared with ==, two devices built from separate lookups are
            // equal only if they hold the very same model object, or both hold null.
            return type == otherDevice.getType() &&
                    getModel() == otherDevice.getModel();
        }
        return false;
    }

    /**
     * Uses the model's own category name when there is one. Otherwise it returns a localized
     * string by type, and any type not listed, including SUPPORTED_DEVICE with a null model, gets
     * "".
     */
    public String getCategoryName(@NonNull Context context) {
        if (type == DeviceType.SUPPORTED_DEVICE && model != null) {
            return model.getCategoryName();
        }
        switch (type) {
            case INTERNAL_SPEAKER:
                return context.getResources().getString(R.string.device_internal_speaker);
            case GENERIC_BT:
                return context.getResources().getString(R.string.profiles_device_generic_bt);
            case GENERIC_WIRED:
            case GENERIC_WIRED_DEFAULT:
                return context.getResources().getString(R.string.profiles_device_generic_wired);
            case DLNA_RENDERER:
                return context.getResources().getString(R.string.profiles_device_dlna_renderer);
            default:
                return "";
        }
    }

    public int getIconResId(Context context) {
        if (type == DeviceType.SUPPORTED_DEVICE && model != null) {
            // getIdentifier finds the drawable by its name at runtime and returns 0 when there is
            // none, in which case the type-based switch below is used.
            int resourceId = context.getResources().getIdentifier(model.getIconId(), "drawable", context.getPackageName());
            if (resourceId != 0) {
                return resourceId;
            }
        }

        // Selected by the position of the device type in DeviceType
        switch (type.ordinal()) {
            // The cases are positions in DeviceType, not names, so reordering that enum's
            // constants changes which icon each type gets.
            case 0:
                return R.drawable.devices_speaker_internal;
            case 5:
                return R.drawable.devices_dlna_render;
            case 3:
                return R.drawable.devices_headphone_bt;
            default:
                return R.drawable.devices_headphone;
        }
    }

    public int getProductImage(Context context) {
        if (type == DeviceType.SUPPORTED_DEVICE && model != null) {
            // Same lookup-then-fallback pattern as getIconResId, but this switch matches on the
            // enum constants rather than on positions.
            int resourceId = context.getResources().getIdentifier(model.getProductImageId(), "drawable", context.getPackageName());
            if (resourceId != 0) {
                return resourceId;
            }
        }

        switch (type) {
            case INTERNAL_SPEAKER:
                return R.drawable.product_image_internal_speaker;
            case DLNA_RENDERER:
                return R.drawable.silhouette_dlna_render;
            default:
                return R.drawable.product_image_generic_headphone;
        }
    }

    public int getSilhouetteImage(Context context) {
        if (type == DeviceType.SUPPORTED_DEVICE && model != null) {
            // A missing silhouette drawable for a supported model falls back to the headphones
            // silhouette, because SUPPORTED_DEVICE is not a listed case.
            int resourceId = context.getResources().getIdentifier(model.getSilhouetteImageId(), "drawable", context.getPackageName());
            if (resourceId != 0) {
                return resourceId;
            }
        }

        switch (type) {
            case INTERNAL_SPEAKER:
                return R.drawable.silhouette_speaker;
            case DLNA_RENDERER:
                return R.drawable.silhouette_dlna_render;
            default:
                return R.drawable.silhouette_headphones;
        }
    }

    /**
     * Returns null when the helper has no model with this id, and createDeviceByTypeAndId passes
     * that null on.
     */
    public static SupportedDevice createDeviceById(int id) {
        if (SupportedDeviceHelper.doesSupportedDeviceIdExists(id)) {
            return new SupportedDevice(DeviceType.SUPPORTED_DEVICE, SupportedDeviceHelper.getSupportedDeviceById(id));
        }
        return null;
    }

    /**
     * Optionally adds the two generic wired entries first, then one entry for each helper model
     * whose friendly name is empty, in the SparseArray's ascending key order.
     */
    public static List<SupportedDevice> createWiredSupportedDevices(boolean enableGenric) {
        ArrayList<SupportedDevice> supportedDevices = new ArrayList<>();
        if (enableGenric) {
            supportedDevices.add(createDeviceType(DeviceType.GENERIC_WIRED));
            supportedDevices.add(createDeviceType(DeviceType.GENERIC_WIRED_DEFAULT));
        }
        SparseArray<SupportedDeviceModel> modelMap = SupportedDeviceHelper.getSupportedDevices();
        for (int i = 0; i < modelMap.size(); i++) {
            SupportedDeviceModel deviceModel = modelMap.valueAt(i);
            if (deviceModel.getBtFriendlyName().isEmpty()) {
                supportedDevices.add(new SupportedDevice(DeviceType.SUPPORTED_DEVICE, deviceModel));
            }
        }

        return supportedDevices;
    }

    public static SupportedDevice createDeviceType(DeviceType deviceType) {
        return new SupportedDevice(deviceType);
    }

    /**
     * For example (SUPPORTED_DEVICE, 7) looks up model 7 and may return null, while (GENERIC_BT,
     * 7) ignores the id and returns a bare GENERIC_BT device.
     */
    public static SupportedDevice createDeviceByTypeAndId(DeviceType type, int deviceModelId) {
        if (type == DeviceType.SUPPORTED_DEVICE) {
            return createDeviceById(deviceModelId);
        } else {
            return createDeviceType(type);
        }
    }

    /**
     * Returns the first model, in ascending key order, whose non-empty friendly name equals the
     * argument exactly (case-sensitive). An empty or null name never matches, and the method then
     * returns null.
     */
    public static SupportedDevice findByBluetoothFriendlyName(String bluetoothFriendlyName) {
        SparseArray<SupportedDeviceModel> modelMap = SupportedDeviceHelper.getSupportedDevices();
        for (int i = 0; i < modelMap.size(); i++) {
            SupportedDeviceModel deviceModel = modelMap.valueAt(i);
            if (!deviceModel.getBtFriendlyName().isEmpty() && deviceModel.getBtFriendlyName().equals(bluetoothFriendlyName)) {
                return new SupportedDevice(DeviceType.SUPPORTED_DEVICE, deviceModel);
            }
        }
        return null;
    }

    /**
     * A non-static inner class, so each Theme holds a reference to the SupportedDevice that
     * created it.
     */
    public class Theme {
        public final int themeId;
        public final String themeName;
        public final int themeIconColor;

        Theme(int themeId, String themeName, int themeIconColor) {
            this.themeId = themeId;
            this.themeName = themeName;
            this.themeIconColor = themeIconColor;
        }
    }

    /**
     * For a supported model, each theme id is used as an index into the themeNames and themeColors
     * resource arrays, so ids {0, 2} give the themes at entries 0 and 2. An id past the end of
     * either array throws ArrayIndexOutOfBoundsException. Every other device gets a fixed list of
     * three themes, with ids 0, 8 and 9.
     */
    public List<Theme> getSupportedThemes(Context context) {
        if (type == DeviceType.SUPPORTED_DEVICE && model != null) {
            final String[] themeNames = context.getResources().getStringArray(R.array.themeNames);
            final int[] themeColors = context.getResources().getIntArray(R.array.themeColorNames);

            List<Theme> themes = new ArrayList<>(model.getSupportedThemes().length);
            for (int themeId : model.getSupportedThemes()) {
                themes.add(new Theme(themeId, themeNames[themeId], themeColors[themeId]));
            }
            return themes;
        } else {
            List<Theme> themes = new ArrayList<>(3);
            themes.add(new Theme(0, context.getResources().getString(R.string.device_detail_theme_default),
                    ContextCompat.getColor(context, R.color.anthracite_70)));
            themes.add(new Theme(8, context.getResources().getString((R.string.device_detail_theme_free)),
                    ContextCompat.getColor(context, R.color.momentum_FRT_shell_bright)));
            themes.add(new Theme(9, context.getResources().getString((R.string.device_detail_theme_white)),
                    ContextCompat.getColor(context, R.color.momentum_WHT_shell_dark)));
            return themes;
        }

    }
}
