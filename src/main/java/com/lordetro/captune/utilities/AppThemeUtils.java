/*
 * Keeps the active theme's colors as "#aarrggbb" strings in static fields and switches them when a
 * theme is applied. The theme choice itself is stored as an integer constant in the global
 * configuration. changeTheme writes it and getActivatedThemeId reads it back. applyThemeToActivity
 * turns a constant into its style resource through smThemeStyleToConst, reloads every color field
 * and the progress dialog style from that style, clears the tinted album-cover cache and then sets
 * the theme on the activity. The cache holds one tinted bitmap per width until the next theme
 * change.
 */
package com.lordetro.captune.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.lordetro.captune.R;
import com.lordetro.captune.configuration.ConfigurationManager;

public class AppThemeUtils {
    /**
     * These initial values hold only until updateThemeAttributes runs; after that each field holds
     * "#" plus Integer.toHexString of the theme's color.
     */
    public static String smHighlightAnthraciteColor = "#FF2D2F31";
    public static String smHighlightColor = "#FF0096D6";
    public static String smDarkColor = "#FF000000";
    public static String smDarkTrans80Color = "#A3000000";
    public static String smAnthracite70Color = "#FF2D2F31";
    public static String smBrightColor = "#D9D5C4";
    public static String smBrightColorActionbar = "#D9D5C4";
    public static String smBrightColorAlert = "#D9D5C4";
    public static String smContractColor = "#FFFFFF";
    public static String smThemeImgInactiveColor = "#6C6D6E";
    public static String smImgSrcLibColor = "#FFFFFF";
    public static String smImgSrcLibColorDisabled = "#6C6D6E";
    public static String smVisualizerColor = "#191919";
    public static String smThemeImgColor = "#ffffffff";
    /**
     * Replaced on each theme change by the style's own progress dialog resource, or by
     * progressdialog_bl when the style defines none.
     */
    private static int progressDialogStyle = R.style.progressbar_bl;

    /*
    Note: If new theme is added make sure to map
    the theme id as per flow order below:
    */
    public static final int THEME_BLACK = 0;
    /**
     * The values also serve as indexes into the themeNames string array in getCurrentActiveTheme,
     * so each constant must match its position there.
     */
    public static final int THEME_SHIRAZ = 1;
    public static final int THEME_ANTHRACITE = 2;
    public static final int THEME_IVORY_PEARL = 3;
    public static final int THEME_BROWN_COPPER = 4;
    public static final int THEME_MUSTARD_GOLD = 5;
    public static final int THEME_WARM_SILVER = 6;
    public static final int THEME_BLUE_VINTAGE = 7;
    public static final int THEME_FREE = 8;
    public static final int THEME_WHITE = 9;
    public static final int THEME_DIOR = 10;

    /**
     * Maps each theme style resource id (key) to its theme constant (value); applyThemeToActivity
     * searches it by value to go the other way. It is filled once in the static block below.
     */
    private static SparseIntArray smThemeStyleToConst = new SparseIntArray();

    static {
        smThemeStyleToConst.put(R.style.Theme_black, THEME_BLACK);
        smThemeStyleToConst.put(R.style.Theme_momentum_BlackShiraz, THEME_SHIRAZ);
        smThemeStyleToConst.put(R.style.Theme_momentum_BlackAnthracite, THEME_ANTHRACITE);
        smThemeStyleToConst.put(R.style.Theme_momentum_IvoryPearl, THEME_IVORY_PEARL);
        smThemeStyleToConst.put(R.style.Theme_momentum_BrownCopper, THEME_BROWN_COPPER);
        smThemeStyleToConst.put(R.style.Theme_momentum_MustardGold, THEME_MUSTARD_GOLD);
        smThemeStyleToConst.put(R.style.Theme_momentum_WarmSilver, THEME_WARM_SILVER);
        smThemeStyleToConst.put(R.style.Theme_momentum_BlueVintage, THEME_BLUE_VINTAGE);
        smThemeStyleToConst.put(R.style.Theme_momentum_Free, THEME_FREE);
        smThemeStyleToConst.put(R.style.Theme_momentum_White, THEME_WHITE);
        smThemeStyleToConst.put(R.style.Theme_dior, THEME_DIOR);
    }

    /**
     * Returns the style read by the last applyThemeToActivity, or progressbar_bl before any theme
     * has been applied.
     */
    public static int getStyleForProgressDialog() {
        return progressDialogStyle;
    }

    private static void updateThemeAttributes(Context aContext, int aNewThemeId) {
        // The numbers passed to getColor below are positions in the R.styleable.appTheme attribute
        // array, not attribute ids, so they must follow that array's order. Each second argument
        // is the color used when the style leaves that attribute unset.
        TypedArray lNewColors = aContext.obtainStyledAttributes(aNewThemeId, R.styleable.appTheme);
        smThemeImgColor = "#" + Integer.toHexString(lNewColors.getColor(24, Color.WHITE));
        smThemeImgInactiveColor = "#" + Integer.toHexString(lNewColors.getColor(25, ContextCompat.getColor(aContext, R.color.anthracite_70)));
        smHighlightColor = "#" + Integer.toHexString(lNewColors.getColor(22, ContextCompat.getColor(aContext, R.color.sennheiser_blue)));
        // smDarkColor is later parsed with Color.parseColor; e.g. a color of 0xFF000000 gives
        // "ff000000", so the field holds "#ff000000".
        smDarkColor = "#" + Integer.toHexString(lNewColors.getColor(10, ContextCompat.getColor(aContext, R.color.black)));
        smBrightColor = "#" + Integer.toHexString(lNewColors.getColor(3, ContextCompat.getColor(aContext, R.color.momentum_shell_bright)));
        smBrightColorActionbar = "#" + Integer.toHexString(lNewColors.getColor(4, ContextCompat.getColor(aContext, R.color.momentum_shell_bright)));
        smBrightColorAlert = "#" + Integer.toHexString(lNewColors.getColor(5, ContextCompat.getColor(aContext, R.color.momentum_shell_bright)));
        smContractColor = "#" + Integer.toHexString(lNewColors.getColor(9, ContextCompat.getColor(aContext, R.color.white)));
        smHighlightAnthraciteColor = "#" + Integer.toHexString(lNewColors.getColor(21, ContextCompat.getColor(aContext, R.color.dark_anthracite)));
        smAnthracite70Color = "#" + Integer.toHexString(lNewColors.getColor(1, ContextCompat.getColor(aContext, R.color.anthracite_70)));
        smVisualizerColor = "#" + Integer.toHexString(lNewColors.getColor(45, ContextCompat.getColor(aContext, R.color.light_black)));
        smImgSrcLibColor = "#" + Integer.toHexString(lNewColors.getColor(26, ContextCompat.getColor(aContext, R.color.white)));
        smImgSrcLibColorDisabled = "#" + Integer.toHexString(lNewColors.getColor(27, ContextCompat.getColor(aContext, R.color.anthracite_70)));
        smDarkTrans80Color = "#" + Integer.toHexString(lNewColors.getColor(13, ContextCompat.getColor(aContext, R.color.black_trans_85)));
        progressDialogStyle = lNewColors.getResourceId(30, R.style.progressdialog_bl);
        // Recycled after the last read, because a TypedArray's values must not be used once it is
        // returned to the pool.
        lNewColors.recycle();
        // Dropping the whole cache makes getCachedDefaultAlbumCover return null for every width
        // until tintAndCacheDefaultAlbumCover builds a new array with the new colors.
        sAlbumCoverBitmap = null;
    }

    /**
     * Tinted default album covers keyed by bitmap width; set to null on a theme change, so both
     * accessors check for null.
     */
    private static SparseArray<Bitmap> sAlbumCoverBitmap = new SparseArray<>();

    //Themes counted as the default themes
    private final static Integer[] DEFAULT_THEMES = {
            THEME_BLACK,
            THEME_FREE,
            THEME_WHITE
    };

    /**
     * True when the stored theme is THEME_BLACK, THEME_FREE or THEME_WHITE. The configuration is
     * read again on each loop pass, so one call can read it up to three times.
     */
    public static boolean isCurrentThemesFromDefaults(Context aContext) {
        for (Integer lDefineThemeId : DEFAULT_THEMES) {
            if (lDefineThemeId == getActivatedThemeId(aContext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Method to get the Cached default Album art image for the given width
     *
     * @param aWidth
     * @return the cached bitmap, or null if none is cached or it was recycled
     */
    static Bitmap getCachedDefaultAlbumCover(int aWidth) {
        // Returns null in three cases: a theme change dropped the cache, no bitmap was stored for
        // this width, or the stored bitmap has been recycled. Width alone is the key, so covers of
        // equal width but different height share one entry.
        Bitmap lTintedBitmap = null;
        if (sAlbumCoverBitmap != null) {
            lTintedBitmap = sAlbumCoverBitmap.get(aWidth);

            //Make sure we don't send recycled objects
            if (lTintedBitmap != null && lTintedBitmap.isRecycled()) {
                lTintedBitmap = null;
            }
        }
        return lTintedBitmap;
    }

    /**
     * Method to get the Tinted Default Album art image,
     *
     * @param aSourceBitmap
     * @param aContext
     * @param aWidth
     * @param aHeight
     * @return Bitmap
     */
    static Bitmap tintAndCacheDefaultAlbumCover(Bitmap aSourceBitmap, Context aContext, int aWidth, int
            aHeight) {
        Bitmap lTintedBitmap;

        // The cache is null after any theme change, so it is rebuilt here before storing.
        if (sAlbumCoverBitmap == null) {
            sAlbumCoverBitmap = new SparseArray<>();
        }

        Drawable lAlbumCoverImage = new BitmapDrawable(aContext.getResources(), aSourceBitmap);
        // With the ADD filter, each channel of a drawn pixel becomes the clamped sum of the tint
        // and the source pixel. The white theme tints with the anthracite_70 resource color. Every
        // other theme uses the current smDarkColor, which must hold a string Color.parseColor can
        // read.
        if (getActivatedThemeId(aContext) == THEME_WHITE) {
            lAlbumCoverImage.setColorFilter(ContextCompat.getColor(aContext, R.color.anthracite_70), PorterDuff.Mode.ADD);
        } else {
            lAlbumCoverImage.setColorFilter(Color.parseColor(smDarkColor), PorterDuff.Mode.ADD);
        }
        // The source is scaled into a new aWidth x aHeight ARGB_8888 bitmap through the drawable
        // bounds. The result replaces any earlier entry for the same width.
        lTintedBitmap = Bitmap.createBitmap(aWidth, aHeight, Bitmap.Config.ARGB_8888);
        Canvas lTintedCanvas = new Canvas(lTintedBitmap);
        lAlbumCoverImage.setBounds(0, 0, aWidth, aHeight);
        lAlbumCoverImage.draw(lTintedCanvas);
        sAlbumCoverBitmap.put(aWidth, lTintedBitmap);


        return lTintedBitmap;
    }


    /**
     * Returns the display name of the currently active theme
     *
     * @param aContext
     * @return theme name, or the default theme name if the id has no entry
     */
    public static String getCurrentActiveTheme(Context aContext) {

        String lThemeName;

        int lCurrentTheme = getActivatedThemeId(aContext);

        String[] lThemesList = aContext.getResources().getStringArray(R.array.themeNames);

        // Index 0 (THEME_BLACK) and any id outside the array fall back to the default theme name;
        // e.g. id 3 with a ten-entry array returns entry 3, while id 0 returns
        // device_detail_theme_default.
        if (lCurrentTheme > 0 && lCurrentTheme < lThemesList.length)
            lThemeName = lThemesList[lCurrentTheme];
        else
            lThemeName = aContext.getString(R.string.device_detail_theme_default);

        return lThemeName;
    }

    /**
     * Retrieve currently active them
     *
     * @param aContext
     * @return Theme id
     * @see #changeTheme(Context, int)
     */
    public static int getActivatedThemeId(Context aContext) {
        // Reads the stored id from the configuration on every call; nothing is cached here.
        int lThemeId = ConfigurationManager.getGlobalConfiguration(aContext).getThemeId();
        return lThemeId;
    }

    /**
     * Stores the new theme id in the global configuration if it differs from the active one
     *
     * @param aContext - Context
     * @param aNewId   - Theme Id
     */
    public static void changeTheme(final Context aContext, final int aNewId) {
        // Writes only when the id differs, so selecting the active theme again does not call
        // applyGlobalConfiguration. This only stores the id; the colors and the activity theme
        // change through applyThemeToActivity.
        if (getActivatedThemeId(aContext) != aNewId) {
            ConfigurationManager.applyGlobalConfiguration(aContext,
                    ConfigurationManager.getGlobalConfiguration(aContext).setThemeId(aNewId));
        }
    }

    /**
     * Applying themes globally
     *
     * @param aNewStyleId theme constant of the new theme
     */
    public static void applyThemeToActivity(Activity aContext, int aNewStyleId) {
        // Reverse lookup: aNewStyleId is a theme constant, found among the map's values, and keyAt
        // returns the style resource stored at that position; e.g. THEME_WHITE (9) yields
        // R.style.Theme_momentum_White. The constant must be one of the mapped values, because
        // indexOfValue returns -1 for any other.
        int lNewId = smThemeStyleToConst.keyAt(smThemeStyleToConst.indexOfValue(aNewStyleId));
        // Colors are read straight from the style resource, not from the activity's current theme,
        // so this step does not depend on setTheme having run. setTheme only affects views
        // inflated afterwards.
        updateThemeAttributes(aContext, lNewId);
        aContext.setTheme(lNewId);
    }
}
