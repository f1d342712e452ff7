/*
 * Holds the fixed attributes of one supported device (names, image and link identifiers, Bluetooth
 * name, family, themes, visibility), set once in the public constructor with no setters, and
 * carries them between Android components as a Parcelable. The private Parcel constructor, reached
 * through CREATOR, reads fields in exactly the order writeToParcel writes them, so the two must
 * always change together. Localized text is resolved on demand: getDeviceDescription and
 * getDeviceSubtitle build string resource names from localizationResIdSuffix, and
 * getDeviceInfoLink treats deviceInfoLink as a resource name with a literal fallback. Equality
 * depends on id alone.
 */
package com.lordetro.captune.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class SupportedDeviceModel implements Parcelable {
    /**
     * Android's Parcelable contract: the framework calls createFromParcel to rebuild an instance
     * through the private Parcel constructor, and newArray to allocate a typed array of empty
     * slots.
     */
    public static final Creator<SupportedDeviceModel> CREATOR = new Creator<SupportedDeviceModel>() {
        @Override
        public final SupportedDeviceModel createFromParcel(Parcel source) {
            return new SupportedDeviceModel(source);
        }

        @Override
        public final SupportedDeviceModel[] newArray(int size) {
            return new SupportedDeviceModel[size];
        }
    };
    // Device Info
    private int id;
    private String deviceName;
    /**
     * iconId, productImageId and silhouetteImageId are kept as strings and only handed out through
     * getters; this class never resolves them to resources itself.
     */
    private String iconId;
    private String productImageId;
    private String silhouetteImageId;
    /**
     * Holds either the name of a string resource or the link text itself; getDeviceInfoLink tries
     * the resource first and falls back to this raw value.
     */
    private String deviceInfoLink;
    private String deviceWebViewLink;
    private String idStr;
    /**
     * An empty value means the device has no Bluetooth name, and isBluetoothDevice relies on
     * exactly that.
     */
    private String btFriendlyName;
    /**
     * Appended to the prefixes device_description_ and device_subtitle_ to form string resource
     * names at lookup time.
     */
    private String localizationResIdSuffix;
    private String title;
    private String categoryName;
    private int order;
    private FamilyType familyType;
    private boolean supportsVirtualizer;
    private boolean isVisibleInDeviceList;
    private int[] supportedThemes;

    public SupportedDeviceModel(int idIn, int orderIn, @NonNull FamilyType familyTypeIn, @NonNull String deviceNameIn, @NonNull String titleIn, @NonNull String categoryNameIn, @NonNull String localizationResSuffixIn, @NonNull String iconIdIn,
                                @NonNull String productImageIdIn, @NonNull String silhouetteImageIdIn, @NonNull String deviceInfoLinkIn, @NonNull String deviceWebViewLinkIn, @NonNull String btNameIn, @NonNull String idStrIn, boolean supportsVirtualizerIn,
                                @NonNull int[] supportedApplicableThemesIn, boolean isVisibleIn) {
        this.id = idIn;
        this.deviceName = deviceNameIn;
        this.iconId = iconIdIn;
        this.productImageId = productImageIdIn;
        this.silhouetteImageId = silhouetteImageIdIn;
        this.familyType = familyTypeIn;
        this.deviceInfoLink = deviceInfoLinkIn;
        this.deviceWebViewLink = deviceWebViewLinkIn;
        this.btFriendlyName = btNameIn;
        this.localizationResIdSuffix = localizationResSuffixIn;
        this.order = orderIn;
        this.categoryName = categoryNameIn;
        this.title = titleIn;
        this.idStr = idStrIn;
        this.supportsVirtualizer = supportsVirtualizerIn;
        this.supportedThemes = supportedApplicableThemesIn;
        this.isVisibleInDeviceList = isVisibleIn;
    }

    /**
     * Reads fields in the same order writeToParcel wrote them. idStr occupies two slots on both
     * sides and the second read overwrites the first with the same value, so dropping either slot
     * on only one side would shift every later field.
     */
    private SupportedDeviceModel(Parcel in) {
        this.id = in.readInt();
        this.deviceName = in.readString();
        this.iconId = in.readString();
        this.productImageId = in.readString();
        this.silhouetteImageId = in.readString();
        this.deviceInfoLink = in.readString();
        this.deviceWebViewLink = in.readString();
        this.btFriendlyName = in.readString();
        this.localizationResIdSuffix = in.readString();
        this.idStr = in.readString();
        // valueOf throws IllegalArgumentException unless the stored string is the exact name of a
        // FamilyType constant, such as EVEREST.
        this.familyType = FamilyType.valueOf(in.readString());
        this.order = in.readInt();
        this.categoryName = in.readString();
        this.title = in.readString();
        this.idStr = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false; any nonzero byte reads back as
        // true.
        this.supportsVirtualizer = in.readByte() != 0;
        // The explicit length written by writeToParcel sizes the array first; readIntArray then
        // reads its own length prefix and fills the array, and the two lengths have to agree.
        this.supportedThemes = new int[in.readInt()];
        in.readIntArray(this.supportedThemes);
        this.isVisibleInDeviceList = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.deviceName);
        dest.writeString(this.iconId);
        dest.writeString(this.productImageId);
        dest.writeString(this.silhouetteImageId);
        dest.writeString(this.deviceInfoLink);
        dest.writeString(this.deviceWebViewLink);
        dest.writeString(this.btFriendlyName);
        dest.writeString(this.localizationResIdSuffix);
        dest.writeString(this.idStr);
        // The enum is written by name so the reader can map it back with valueOf; this call
        // requires familyType to be non-null.
        dest.writeString(this.familyType.name());
        dest.writeInt(this.order);
        dest.writeString(this.categoryName);
        dest.writeString(this.title);
        dest.writeString(this.idStr);
        dest.writeByte((byte) (this.supportsVirtualizer ? 1 : 0));
        // Writing the length ahead of writeIntArray lets the private constructor allocate the
        // array before reading the elements.
        dest.writeInt(this.supportedThemes.length);
        dest.writeIntArray(this.supportedThemes);
        dest.writeByte((byte) (this.isVisibleInDeviceList ? 1 : 0));
    }

    String getBtFriendlyName() {
        return this.btFriendlyName;
    }

    private String getLocalizationResIdSuffix() {
        return this.localizationResIdSuffix;
    }

    public String getIdStr() {
        return idStr;
    }

    @NonNull
    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceWebViewLink() {
        return deviceWebViewLink;
    }

    FamilyType getFamilyType() {
        return this.familyType;
    }

    @Override
    public boolean equals(Object obj) {
        // Two models are equal when their ids match, whatever their other fields hold; the
        // instanceof test also makes a null argument return false.
        if (!(obj instanceof SupportedDeviceModel)) {
            return false;
        } else {
            return this.id == ((SupportedDeviceModel) obj).id;
        }
    }

    @Override
    public String toString() {
        // Debug text listing the fields; only the number of themes is shown, not their values, and
        // a null familyType prints as "null" instead of throwing.
        return getClass().getName() + "{" + ", " + "Id: " + this.id + ", " + "Name: " + this.deviceName + ", " + "IconRes: " + this.iconId + ", " + "InfoLink: " + this.deviceInfoLink + ", "
                + "VideoId: " + this.deviceWebViewLink + ", " + "BtName: " + this.btFriendlyName + ", " + "L10nRes: " + this.localizationResIdSuffix + ", " + "Category: " + this.categoryName + ", " + "Title: " + this.title + ", " + "order: " + this.order
                + ", " + "productImage: " + this.productImageId + ", " + "silhouetteImage: " + this.silhouetteImageId + ", " + "IdStr: " + this.idStr + ", " + "Virtu: " + this.supportsVirtualizer + ", " + "Visible: " + this.isVisibleInDeviceList + ", "
                + "ThemesNum: " + this.supportedThemes.length + ", " + "IdStr: " + this.idStr + ", " + "FamType: " + (this.familyType != null ? this.familyType.name() : "null") + "}";
    }

    public int getId() {
        return this.id;
    }

    public int getOrder() {
        return order;
    }

    String getIconId() {
        return this.iconId;
    }

    String getSilhouetteImageId() {
        return this.silhouetteImageId;
    }

    String getProductImageId() {
        return this.productImageId;
    }

    public String getDeviceDescription(Context context) {
        // getIdentifier returns 0 when the app package has no string resource of that name, and
        // the method then returns an empty string; for example, suffix abc looks up
        // device_description_abc.
        int deviceDescriptionResId = context.getResources().getIdentifier("device_description_" + this.getLocalizationResIdSuffix(), "string", context.getPackageName());
        return deviceDescriptionResId != 0 ? context.getResources().getString(deviceDescriptionResId) : "";
    }

    public String getDeviceInfoLink(Context context) {

        // Here the field itself is the resource name: a match returns that resource's text,
        // otherwise the stored value comes back unchanged, so the field can also hold a literal
        // link.
        int deviceInfoLinkResId = context.getResources().getIdentifier(this.deviceInfoLink, "string", context.getPackageName());
        return deviceInfoLinkResId != 0 ? context.getResources().getString(deviceInfoLinkResId) : this.deviceInfoLink;
    }

    public String getTitle() {
        return title;
    }

    String getCategoryName() {
        return this.categoryName;
    }

    public String getDeviceSubtitle(Context context) {
        // Same lookup as getDeviceDescription but with the device_subtitle_ prefix, giving an
        // empty string when no such resource exists.
        int deviceSubtitleResId = context.getResources().getIdentifier("device_subtitle_" + this.getLocalizationResIdSuffix(), "string", context.getPackageName());
        return deviceSubtitleResId != 0 ? context.getResources().getString(deviceSubtitleResId) : "";
    }

    public boolean isBluetoothDevice() {
        // Bluetooth support is inferred only from a non-empty btFriendlyName; there is no separate
        // flag for it.
        return !this.btFriendlyName.isEmpty();
    }

    public boolean supportsVirtualizer() {
        return this.supportsVirtualizer;
    }

    public boolean isVisibleInDeviceList() {
        return this.isVisibleInDeviceList;
    }

    public int[] getSupportedThemes() {
        // Returns the internal array itself, so a caller's changes to it are seen by this model
        // and by any later parceling.
        return this.supportedThemes;
    }

    /**
     * Device family types
     */
    public enum FamilyType {MOMENTUM, EVEREST, OTHER}
}
