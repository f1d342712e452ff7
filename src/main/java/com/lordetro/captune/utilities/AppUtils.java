/*
 * Static helpers shared across the app: screen and tile-size arithmetic, bitmap decoding with
 * power-of-two downsampling, time and file-extension formatting, network and Bluetooth checks, a
 * private SharedPreferences store, and toast, progress and alert dialog handling. The same class
 * also runs the save, restore and factory-reset flows, calling the playlist, profile, preset and
 * device persistence helpers and pushing defaults to a connected EverestStack device. Process-wide
 * static state is shared by all callers: the product info and the installation UUID are filled
 * lazily on first use and then reused. Alerts shown through showAlert collect in sOpenDialogs
 * until dismissOpenAlertDialogs closes them and empties the list. Tile heights all derive from
 * getAllTilesHight, and both bitmap decoders depend on calculateInSampleSize.
 */
package com.lordetro.captune.utilities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Audio.AudioColumns;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordetro.captune.AppConstants;
import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioeffect.SoundSettingsController;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;
import com.lordetro.captune.controller.device.DeviceController;
import com.lordetro.captune.controller.device.EverestStack;
import com.lordetro.captune.controller.device.IDevice;
import com.lordetro.captune.controller.protocol.everest.EverestResponseObserver;
import com.lordetro.captune.model.PlaylistMode;
import com.lordetro.captune.model.ProductInfo;
import com.lordetro.captune.model.SoundProfileModel;
import com.lordetro.captune.model.SupportedDevice;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.persistence.DeviceHelper;
import com.lordetro.captune.persistence.PlaylistHelper;
import com.lordetro.captune.persistence.PresetHelper;
import com.lordetro.captune.persistence.SoundProfilesHelper;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.audiosource.ContextMenuHelper;
import com.lordetro.captune.view.audiosource.tidal.TidalUserPreference;
import com.lordetro.captune.view.device.DeviceObserver;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Every member is static, so the caches and the open-dialog list live as long as the process and
 * are shared by every screen.
 */
public class AppUtils {

    /**
     * Name of the one private preferences file that every put/get*Pref helper reads and writes,
     * including the installation UUID and the analytics user choice.
     */
    private static final String CAPTUNE_STATE = "com.lordetro.captune.captunestate";

    private static final String TAG = "AppUtils";

    public static final String FILE_PRODUCT_INFO = "productinfo.xml";

    /**
     * Filled by getProductInfo on its first successful parse; it stays null after a failed parse,
     * so the next call parses the asset again.
     */
    private static ProductInfo sCachedProductInfo = null;

    /**
     * In-memory copy of the installation id, so the preferences file is read at most until the
     * first call succeeds.
     */
    private static String sCachedUuid = null;

    //Toast handling
    public static Toast sToastMessage;

    //Custom Alert Dialog tracking
    private static ArrayList<CustomAlertDialog> sOpenDialogs = new ArrayList<>();

    /**
     * check for tablet device
     */
    public static boolean isTabletDevice(Context context) {
        // Returns true only when the layout size is XLARGE and the density is one of the four
        // listed buckets; any other density on an xlarge screen gives false. The context is cast
        // to Activity only inside the xlarge branch, so callers must pass an Activity whenever the
        // screen may be xlarge.
        boolean _returnValue = false;
        // The mask keeps only the size bits of screenLayout before comparing them with XLARGE.
        if (((context.getResources().getConfiguration().screenLayout) & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);

            int densityDpi = metrics.densityDpi;
            if (densityDpi == DisplayMetrics.DENSITY_HIGH
                    || densityDpi == DisplayMetrics.DENSITY_DEFAULT
                    || densityDpi == DisplayMetrics.DENSITY_TV
                    || densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                _returnValue = true;
            }
        }
        return _returnValue;
    }

    /**
     * calculate screen width
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        return displaymetrics.widthPixels;
    }

    /**
     * calculate screen height
     */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    /**
     * calculate actionBar hight
     */
    public static int getActionBarHight(Activity activity){
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        // When the theme defines no actionBarSize attribute the method returns 0.
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts the theme's complex dimension to pixels with the current display metrics,
            // for example 56dp at density 3.0 becomes 168 px.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
            return actionBarHeight;
        }
        return actionBarHeight;
    }

    /**
     * calculate status bar height
     */
    public static float getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's own dimen by name; an id of 0 means it was not found, and the
        // height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * calculate all tile hight
     */
    public static int getAllTilesHight(Activity activity){
        int divider = (int) activity.getResources().getDimension(R.dimen.hori_divider_height);
        // Height left for the tiles after removing action bar, status bar and two dividers: with
        // 1920 px screen, 168 px action bar, 72 px status bar and 3 px dividers the result is 1920
        // - 168 - 72 - 6 = 1674.
        return  getScreenHeight(activity) - getActionBarHight(activity) - (int)getStatusBarHeight(activity) - ( 2 * divider) ;
    }

    /**
     * calculate player tile hight
     * Screen is equally divided into nine parts and Player tile has 5 parts
     */
    public static int getPlayerTileHeight(Activity activity) {
        // Divides before multiplying, so integer truncation happens first: 1675 / 9 = 186, giving
        // 930 px; the 5 + 2 + 2 parts never exceed the total and up to 8 px remain unassigned.
        return getAllTilesHight(activity)/9 * 5;
    }

    /**
     * calculate Equalizer tile hight
     * Screen is equally divided into nine parts and Equalizer tile has 2 parts
     */
    public static int getEQTileHight(Activity activity) {
        // Same nine-part split as the player tile, taking two parts: 1675 gives 186 * 2 = 372 px.
        return getAllTilesHight(activity)/9 * 2;
    }

    /**
     * calculate device tile hight
     * Screen is equally divided into nine parts and device has 2 parts
     */
    public static int getDeviceTileHight(Activity activity) {
        // Identical to the equalizer tile height, so the two tiles always match.
        return getAllTilesHight(activity)/9 * 2;
    }

    /**
     * read data from text file
     */
    public static String readFromAsset(Context context, String assetsFileName) {
        // Stays null when opening or reading the asset throws IOException; the exception is only
        // printed.
        String text = null;
        try {
            InputStream is = context.getAssets().open(assetsFileName);
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            text = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return text;
    }

    /**
     * get application version
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionCode = String.valueOf(pinfo.versionCode);
            String versionName = pinfo.versionName;
            // Produces "name#code", for example "2.1.0#42"; on a failed lookup the fallback
            // "0.0.0" carries no build number.
            return versionName + "#" + versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "0.0.0";
        }
    }

    /**
     * Retrieve the version code of this app
     * @return versionCode, -1 if not found.
     */
    public static int getVersionCode(@NonNull Context context) {
        // Stays -1 when the package lookup throws, which callers can treat as unknown.
        int versionCode = -1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            //no need to throw
        }
        return versionCode;
    }

    /**
     * Set inactive animation for drawables
     */
    public static void setInactiveDrawable(View view){
        // 30% opacity marks a control as inactive; setActiveDrawable restores full opacity.
        view.setAlpha(0.3f);
    }

    /**
     * Set active animation for drawables
     */
    public static void setActiveDrawable(View view){
        view.setAlpha(1.0f);
    }

    /**
     * Set active image color change
    */
    public static void setActiveFilter(ImageView imageView) {
        // MULTIPLY tints the image with the theme colour string from AppThemeUtils;
        // Color.parseColor throws IllegalArgumentException if that string is malformed.
        imageView.setColorFilter(Color.parseColor(AppThemeUtils.smThemeImgColor),
                android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Set inactive image color change
     */
    public static void setInactiveFilter(ImageView imageView) {
        imageView.setColorFilter(Color.parseColor(AppThemeUtils.smThemeImgInactiveColor),
                android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    /**
     * calculate track time
     */
    public static String convertTimeToString(long milliSeconds) {
        // Formats a duration as mm:ss below one hour and h:mm:ss above it; negative values are
        // formatted by magnitude and prefixed with a minus sign.
        String timerString;
        boolean isNegative = false;
        if (milliSeconds < 0){
            isNegative = true;
        }
        // The sign is recorded first so the field arithmetic below works on a positive value, e.g.
        // -65000 ms ends as "-01:05".
        milliSeconds = Math.abs(milliSeconds);
        // Hours wrapped modulo 24 are used only to choose a format; the printed hour comes from
        // the unwrapped toHours value. A duration of exactly 24 hours gives 0 here and is printed
        // by the minutes branch as "1440:00".
        int hours = (int) ((milliSeconds / (1000*60*60)) % 24);
        // Minutes and seconds are remainders within the hour and minute: 3,725,000 ms gives 62 -
        // 60 = 2 minutes and 3725 - 3720 = 5 seconds.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds));
        long seconds = TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds));

        if (minutes < 0) {
            minutes = 0;
        }
        if (seconds < 0) {
            seconds = 0;
        }

        if(hours > 0){
            // Under ten hours the hour uses %2d, which pads with a space, so 3,725,000 ms becomes
            // " 1:02:05".
            if(hours < 10){
                timerString = String.format(Locale.US, "%2d:%02d:%02d",TimeUnit.MILLISECONDS.toHours(milliSeconds),minutes,seconds);
            }else{
                timerString = String.format(Locale.US, "%02d:%02d:%02d",TimeUnit.MILLISECONDS.toHours(milliSeconds),minutes,seconds);
            }
        } else {
            // Below one hour total minutes are printed, e.g. 125,000 ms becomes "02:05".
            timerString = String.format(Locale.US, "%02d:%02d",TimeUnit.MILLISECONDS.toMinutes(milliSeconds),seconds);
        }
        if (isNegative){
            timerString = "-" + timerString;
        }
        return timerString;
    }

    /**
     * decode bitmap for notification player
     */
    public static Bitmap decodeAlbumBitmapNotification(Context context, long albumId, int width, int height) {
        Bitmap bitmap = null;
        if (albumId != 0) {
            bitmap = decodeAlbumBitmap(context, albumId, width, height);
        }
        if(bitmap == null){
            bitmap = decodeSampledBitmapFromResource(context.getResources(),R.drawable.general_cover,width, height);
        }
        return bitmap;
    }

    /**
     * decode bitmap for views player
     */
    public static Bitmap decodeAlbumBitmapNew(Context context, long albumId, int width, int height) {
        Bitmap bitmap = null;
        if (albumId != 0) {
            bitmap = decodeAlbumBitmap(context, albumId, width, height);
        }

        if(bitmap == null){
            // The tinted default cover is cached by width only; on a miss it is decoded, tinted
            // and stored, and the returned tinted bitmap replaces the plain one.
            bitmap = AppThemeUtils.getCachedDefaultAlbumCover( width );
            if ( bitmap == null ) {
                bitmap = decodeSampledBitmapFromResource( context.getResources(), R.drawable.general_cover, width, height );
                bitmap = AppThemeUtils.tintAndCacheDefaultAlbumCover( bitmap, context, width, height );
            }
        }
        return bitmap;
    }

    /**
     * get the bitmap for album art
     */
    private static Bitmap decodeAlbumBitmap(Context context, long album_id, int width, int height) {
        Bitmap decodedBitmap = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileDescriptor fileDescriptor;
        // Builds the media store album-art URI by appending the album id to the albumart base
        // path.
        Uri albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), album_id);
        if (albumArtUri != null) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // No bounds decode runs between these assignments, so outWidth and outHeight are still
            // 0 and calculateInSampleSize returns 1; the art is decoded at its stored size.
            options.inJustDecodeBounds = true;
            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            try {
                // Any failure here, such as no art for the album, is caught and leaves the result
                // null so callers fall back to the default cover.
                parcelFileDescriptor = context.getContentResolver().openFileDescriptor(albumArtUri, "r");
                if (parcelFileDescriptor != null) {
                    fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    decodedBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
                }
            } catch (Exception error) {
                // no album art available, fall back to null
            } finally {
                // Close the parcel descriptor
                if (parcelFileDescriptor != null) {
                    // The descriptor is closed in finally whether or not decoding succeeded; a
                    // close failure is ignored.
                    try {
                        parcelFileDescriptor.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return decodedBitmap;
    }

    /**
     * get sampled bitmap from resource
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        // Two passes: the first decode only fills outWidth and outHeight without allocating
        // pixels, the second decodes with the computed sample size.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * calculate insample size of bitmap
     */
    private static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Doubles the sample size while both halved dimensions divided by it still exceed the
        // request, so the result is a power of two that keeps each side at least the requested
        // size. Example: 2000x1500 with 300x300 requested gives halves 1000x750, then sizes 2 and
        // 4 pass and 8 fails (125 < 300), returning 4 and a 500x375 bitmap.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the requested size in both directions keeps sample size 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Get product info from XML file in Assets.
     * @param context anything
     * @return productinfo.xml loaded from Assets or null if error
     */
    public static ProductInfo getProductInfo(Context context) {
        // Parses the asset only while the cache is empty; afterwards the same ProductInfo instance
        // is returned.
        if (sCachedProductInfo == null) {
            ProductInfo productInfo = null;
            AssetManager assetManager = context.getAssets();
            InputStream inputStream = null;

            try {
                inputStream = assetManager.open(FILE_PRODUCT_INFO);
                // A SAX reader streams productinfo.xml into ProductInfoXMLHandler, which builds
                // the ProductInfo as elements arrive.
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();

                ProductInfoXMLHandler productInfoXMLHandler = new ProductInfoXMLHandler();
                xr.setContentHandler(productInfoXMLHandler);
                xr.parse(new InputSource(inputStream));

                productInfo = productInfoXMLHandler.getProductInfo();

            } catch (Exception e) {
                // Any parse or I/O failure leaves productInfo null, which is cached as null and
                // therefore retried on the next call.
                e.printStackTrace();

            } finally {

                // The asset stream is closed in finally on both success and failure.
                if (inputStream != null) {
                    try {
                        inputStream.close();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            sCachedProductInfo = productInfo;
        }

        return sCachedProductInfo;
    }

    /**
     * checks if the date is already in the past.
     * @param deadline timeframe to check
     * @return true if the date is in the past
     * @throws NullPointerException if deadline is null
     */
    public static boolean isDateExpired(@NonNull Date deadline) {
        Calendar now = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        end.setTime(deadline);

        // Compares to the millisecond; a deadline equal to now is not expired.
        return (now.compareTo(end) > 0);
    }

    /**
     * increase the hitrect of button for better user experience
     * @param view
     */
    public static void increaseHitArea(final View view) {
        // The parent must be a View because the touch delegate is installed on it; posting to the
        // parent defers the work until after layout, when getHitRect returns the real bounds.
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            public void run() {
                final Rect rect = new Rect();
                view.getHitRect(rect);
                // The 100 offsets are raw pixels, so the enlarged area is physically smaller on
                // denser screens.
                rect.top -= 100;    // increase top hit area
                rect.left -= 100;   // increase left hit area
                rect.bottom += 100; // increase bottom hit area
                rect.right += 100;  // increase right hit area
                // A view holds a single TouchDelegate, so enlarging a second child of the same
                // parent replaces the first one's delegate.
                parent.setTouchDelegate( new TouchDelegate(rect , view));
            }
        });
    }

    /**
     * increase the hitrect of button for better user experience
     * @param view
     */
    public static void increaseHitAreaForContextMenu(final View view, final Context context) {
        final View parent = (View) view.getParent();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The hitarea dimension in pixels is converted to dp and halved, and that number is then
        // used as a pixel offset: 48dp at density 3.0 is 144 px, becomes 48, then 24, so each side
        // grows by 24 px.
        final int areaInDp = (int) (context.getResources().getDimension(R.dimen.hitarea) / metrics.density) / 2;
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The right margin is read now, outside the runnable, and added to the right edge so the
        // area also covers the margin; the view's layout params must be MarginLayoutParams or the
        // cast throws.
        final int removeRightMargin = layoutParams.rightMargin;
        parent.post(new Runnable() {
            public void run() {
                final Rect rect = new Rect();
                view.getHitRect(rect);
                rect.top -= areaInDp;    // increase top hit area
                rect.left -= areaInDp;   // increase left hit area
                rect.bottom += areaInDp; // increase bottom hit area
                rect.right += (areaInDp + removeRightMargin);  // increase right hit area
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    /**
     * Returns null when no network is active; every caller checks for null before reading it.
     */
    private static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    public static boolean IsWifiEnabled(Context context) {
        NetworkInfo netInfo = getNetworkInfo(context);
        // A network that is still connecting already counts as Wi-Fi here.
        return netInfo != null && netInfo.isConnectedOrConnecting()
                && netInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo netInfo = getNetworkInfo(context);
        return netInfo != null && netInfo.isConnectedOrConnecting()
                && netInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isSamsungPhone() {
        return Build.MANUFACTURER.equalsIgnoreCase("samsung");
    }

    /**
     * Launch progressDialog
     *
     * @param progressDialog as parameter
     * @param title          as parameter
     */
    public static void showProgressDialog(ProgressDialog progressDialog, final String title) {
        // A null dialog is ignored; the dialog cannot be cancelled by back or an outside touch, so
        // code must close it, for example through dismissProgressDialog.
        if (progressDialog != null) {
            progressDialog.setMessage(title);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }

    }

    public static void showProgressForPlay(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // The custom layout is set after show() because AlertDialog installs its own content
            // when first shown and would replace a layout set earlier; no message text is used.
            progressDialog.setContentView(R.layout.layout_progress_dialog);
        }

    }

    /**
     * Dismiss progressDialog if it is showing
     *
     * @param progressDialog as parameter to requested for handling progressDialog
     */
    public static void dismissProgressDialog(ProgressDialog progressDialog) {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                // Exceptions from dismiss, such as a window already detached, are printed rather
                // than propagated.
                try {
                    progressDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }


    /**
     * Change the highlight color when click on any list of item
     * @param context
     * @return
     */
    public static Drawable highlightColorChange(Context context){
        Drawable highlightColor = ContextCompat.getDrawable(context, R.drawable.general_entry_textlist_320_2x);
        // SRC_ATOP replaces the drawable's colours with the theme highlight colour while keeping
        // its shape.
        highlightColor.setColorFilter(Color.parseColor(AppThemeUtils.smHighlightColor), PorterDuff.Mode.SRC_ATOP);
        return highlightColor;
    }

    /**
     * Saves the current sound settings and device context
     * @param context
     */
    public static void saveCurrentState(Context context) {
        Logger.d(TAG, "saveCurrentState");
        // -1 means no saved profile is active, so the current settings are first written to the
        // temporary profile to survive a restart.
        if(SoundProfilesHelper.getActiveSoundProfile(context) == -1) {
            SoundProfilesHelper.saveCurrentSettingsToTemporaryProfile(context);
        }

        // The device context is saved after the sound settings.
        DeviceHelper.saveCurrentDeviceContext(context, false);
    }

    /**
     * Restores user’s last settings and also the last played playlist.
     * The last played playlist content is restored
     * The current play list will be restored and the last played playlist item is selected
     * @param context
     */
    public static void restoreLastState(Context context) {
        Logger.d(TAG, "restoreLastState()");
        // Restoration runs only when the in-memory queue is empty, so a queue already playing is
        // not overwritten.
        if (CurrentPlayList.getInstance().getCurrentPlayListSize() <= 0) {
            String playlistName = ContextMenuHelper.getCurrentPlaylist(context);
            int lastPlayingTrackIndex = ContextMenuHelper.getLastPlayingTrack(context);
            Logger.e(TAG, "lastPlayingTrackIndex111:"+lastPlayingTrackIndex);
            List<Track> currentTracks = PlaylistHelper.getTracksFromPlaylist(context, playlistName, true, null);
            if (currentTracks != null && currentTracks.size() > 0) {
                // A stored index beyond the restored list falls back to the first track, e.g.
                // index 12 with 10 tracks becomes 0.
                if (lastPlayingTrackIndex >= currentTracks.size())
                    lastPlayingTrackIndex = 0;
                Logger.e(TAG, "lastPlayingTrackIndex222 :"+lastPlayingTrackIndex);
                // The restored tracks become the current queue with the stored track selected.
                CurrentPlayList.getInstance().addTracksToCurrentPlaylist(currentTracks, lastPlayingTrackIndex);
            } else {
                //Reset playlist, in case it no longer exists or error reading it.
                ContextMenuHelper.setPlaylistMode(context, PlaylistMode.NONE, null);
            }
        }

        SupportedDevice supportedDevice =  DeviceObserver.getInstance().getSupportedDevice();

        SoundProfileModel currentSoundProfile =
                SoundProfilesHelper.getSoundProfileByID(context,
                        SoundProfilesHelper.getActiveSoundProfile(context));

        // The active profile is applied only when it was made for the device type the observer
        // reports now; otherwise current settings are left as they are.
        if (currentSoundProfile != null && currentSoundProfile.getDeviceType() == supportedDevice) {
            int profileId = currentSoundProfile.getId();
            String profileIconId = currentSoundProfile.getProfileIconName();
            SoundSettingsController.changeSoundSettings(context,
                    currentSoundProfile.getGainValues(),
                    currentSoundProfile.getSoundSettings(), false);
            // Re-marks the same profile and icon as active after its gains and settings were
            // pushed.
            SoundProfilesHelper.setProfileActive(context, profileId, profileIconId);
        }

    }

    /**
     * reset all captune settings
     * @param context
     */
    public static void doFactoryReset(Context context) {
        ((BaseActivity)context).getPlayerService().clearCurrentPlaylist();
        // The context must be a BaseActivity, because the preceding step fetches the player
        // service through that cast; the cache is deleted before the stored data is cleared.
        deleteCache(context);
        PlaylistHelper.clearAllPlaylist(context, null);
        PlaylistHelper.clearGeneratedPlaylists(context, null);
        PlaylistHelper.clearFavoritePlaylist(context, null);
        PresetHelper.clearMyPresets(context);
        SoundSettingsController.initialize();
        // The active profile is set to -1 with the default icon name before the profiles are
        // cleared and the default profile is recreated.
        SoundProfilesHelper.setProfileActive(context, -1, getResName(context, R.drawable.profile_default));
        SoundProfilesHelper.clearAllProfiles(context);
        SoundProfilesHelper.createDefaultSoundProfile(context);
        SoundProfilesHelper.setUndoProfileActive(context, false);
        DeviceHelper.clearAllDevices(context);
        TidalUserPreference.clear(context);
        // The connected device is reset last, after the app-side state has been cleared.
        resetEverestDevice(context);
    }

    /**
     * delete the cache
     */
    private static void deleteCache(Context context) {
        // Any exception from the recursive delete is swallowed, so a reset continues even if the
        // cache cannot be removed.
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first delete that stops at the first failure and returns false, leaving the remaining
     * entries in place; the directory passed in is itself deleted when all children succeed.
     */
    private static boolean deleteDir(@NonNull File dir) {
        if (dir.isDirectory()) {
            for (String child : dir.list()) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Set inactive color
     */
    public static void setInactiveColor(TextView textView){
        // Text colour for inactive labels, taken from the theme's anthracite string in
        // AppThemeUtils.
        textView.setTextColor(Color.parseColor(AppThemeUtils.smAnthracite70Color));
    }

    /**
     * Set active color
     */
    public static void setActiveColor(TextView textView){
        textView.setTextColor(Color.parseColor(AppThemeUtils.smThemeImgColor));
    }

    /**
     * get drawable resource ID
     */
    public static int getResId(Context context, String pVariableName) {
        // getIdentifier returns 0 when no drawable has that name; this is mapped to -1 for
        // callers.
        int id = context.getResources().getIdentifier(pVariableName, "drawable", context.getPackageName());
        if ( id == 0 ) {
            return -1;
        } else {
            return id;
        }
    }

    /**
     * get image file name by image id
     */
    public static String getResName(Context context, int pVariableID) {
        String imageName;

        Resources res = context.getResources();
        try {
            // Returns the fully qualified resource name, such as "package:drawable/name"; an
            // unknown id falls back to the name of profile_default.
            imageName = res.getResourceName(pVariableID);
        }
        catch (Resources.NotFoundException e) {
            imageName = res.getResourceName(R.drawable.profile_default);
        }
        return imageName;
    }

    /**
     * show the toast message
     */
    public static Toast showToastMessage(Context context, int msg) {
        // The toast is shown through a handler on the main looper, so callers may be on any
        // thread; the returned Toast lets the caller cancel it.
        Handler handler = new Handler(context.getMainLooper());

        final Toast toast = Toast.makeText(context, context.getResources().getString(msg), Toast.LENGTH_SHORT);
        handler.post(new Runnable() {
            @Override
            public void run() {
                toast.show();
            }
        });
        return toast;
    }

    public static void clearToastMessage() {
        // Cancels only a toast that callers stored in sToastMessage; showToastMessage does not
        // store its toast there.
        if (sToastMessage != null) {
            sToastMessage.cancel();
            sToastMessage = null;
        }
    }

    /**
     * store any boolean data in sharedpreferences
     */
    public static void putBooleanToPref(Context context, String key, boolean value) {
        // apply() writes to disk asynchronously, but the new value is visible to the getters in
        // this process at once.
        SharedPreferences pref = context.getSharedPreferences(CAPTUNE_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putBoolean(key, value);
        prefEditor.apply();
    }

    /**
     * get boolean value from shredpreferences
     */
    public static boolean getBooleanFromPref(Context context, String key, boolean defaultvalue) {
        SharedPreferences pref = context.getSharedPreferences(CAPTUNE_STATE, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defaultvalue);
    }

    /**
     * store any string data in sharedpreferences
     */
    public static void putStringToPref(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(CAPTUNE_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putString(key, value);
        prefEditor.apply();
    }

    /**
     * get string value from shredpreferences
     */
    public static String getStringFromPref(Context context, String key, String defaultvalue) {
        SharedPreferences pref = context.getSharedPreferences(CAPTUNE_STATE, Context.MODE_PRIVATE);
        return pref.getString(key, defaultvalue);
    }

    /**
     * store any int data in sharedpreferences
     */
    public static void putIntToPref(Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(CAPTUNE_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putInt(key, value);
        prefEditor.apply();
    }

    /**
     * get int value from shredpreferences
     */
    public static int getIntFromPref(Context context, String key, int defaultvalue) {
        SharedPreferences pref = context.getSharedPreferences(CAPTUNE_STATE, Context.MODE_PRIVATE);
        return pref.getInt(key, defaultvalue);
    }

    /**
     * get long value from shredpreferences
     */
    public static long getLongFromPref(Context context, String key, long defaultvalue) {
        SharedPreferences pref = context.getSharedPreferences(CAPTUNE_STATE, Context.MODE_PRIVATE);
        return pref.getLong(key, defaultvalue);
    }

    /**
     * store any long data in sharedpreferences
     */
    public static void putLongToPref(Context context, String key, long value) {
        SharedPreferences pref = context.getSharedPreferences(CAPTUNE_STATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = pref.edit();
        prefEditor.putLong(key, value);
        prefEditor.apply();
    }

    /**
     * get active network type it can be no internet, wifi data only,
     * mobile data only and wifi + mobile data
     *
     * @param context as parameter;
     * @return ActiveNetworkType
     */
    public static AppConstants.ActiveNetworkType getActiveNetwork(Context context) {
        boolean isMobileDataOn = isConnectedMobile(context);
        boolean isWifiDataOn = IsWifiEnabled(context);
        AppConstants.ActiveNetworkType currentActiveNetwork = AppConstants.ActiveNetworkType.NO_INTERNET;

        // The Wi-Fi and mobile flags are checked in this order, so the combined case wins, then
        // Wi-Fi alone, then mobile; with neither the result stays NO_INTERNET.
        if (isWifiDataOn && isMobileDataOn) {
            currentActiveNetwork = AppConstants.ActiveNetworkType.WIFI_MOBILE_DATA_ACTIVE;
        } else if (isWifiDataOn) {
            currentActiveNetwork = AppConstants.ActiveNetworkType.WIFI_DATA_ACTIVE;
        } else if (isMobileDataOn) {
            currentActiveNetwork = AppConstants.ActiveNetworkType.MOBILE_DATA_ACTIVE;
        }

        return currentActiveNetwork;
    }

    /**
     * Background check that the track's path answers with HTTP 200, reporting the outcome to the
     * Callback on the UI thread after the task finishes.
     */
    public static class TrackReachable extends AsyncTask<Void, Boolean, Boolean> {

        private Track mTrack;

        private Callback mCallback;

        public interface Callback {
            void onReachabilityTestPassed();

            void onReachabilityTestFailed();
        }

        public TrackReachable(Track track, Callback callback) {
            mTrack = track;
            mCallback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean isOnline = false;
            HttpURLConnection urlConn = null;
            try {
                // The track path must be an absolute URL; a malformed one throws
                // MalformedURLException, an IOException, which is reported as unreachable.
                URL url = new URL(mTrack.getPath());
                urlConn = (HttpURLConnection) url.openConnection();
                //set timeout for connection and read
                urlConn.setConnectTimeout(5000);
                // 5 s to connect plus 3 s to read, so a dead host fails after roughly 8 s at most.
                urlConn.setReadTimeout(3000);
                //only 200 = OK counts as reachable
                int statusCode = urlConn.getResponseCode();

                // Only 200 passes; HttpURLConnection follows same-protocol redirects by default,
                // so a redirect that ends in 200 also passes.
                isOnline = (statusCode == HttpURLConnection.HTTP_OK);

            } catch (IOException e) {
                //no need to handle exception
            } finally {
                if (urlConn != null) {
                    // The connection is released whether the probe succeeded or threw.
                    urlConn.disconnect();
                }
            }

            return isOnline;
        }

        @Override
        protected void onPostExecute(Boolean isOnline) {
            super.onPostExecute(isOnline);
            // A cancelled task calls neither callback method.
            if(isCancelled()){
                return;
            }

            // A null callback is allowed and simply receives nothing.
            if (mCallback != null) {
                if (isOnline) {
                    mCallback.onReachabilityTestPassed();
                } else {
                    mCallback.onReachabilityTestFailed();
                }
            }
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo netInfo = getNetworkInfo(context);
        // Any active network that is connected or connecting counts, regardless of its type.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    //Clearing and tracking alert dialogs
    public static void showAlert(int title, int msg, int positiveBtnText, Context context) {
        // Builds a single-button alert, passing 0 where a negative button label would go; the
        // positive handler only returns true.
        CustomAlertDialog alert = new CustomAlertDialog(title, msg, context, positiveBtnText, 0, false, null, null) {
            @Override
            public boolean alertPositiveBtnClickListener() {
                return true;
            }

            @Override
            public void alertNegativeBtnClickListener() {
            }
        };
        // Tracked so dismissOpenAlertDialogs can close it later; the list keeps the reference
        // until that method clears it.
        sOpenDialogs.add(alert);
        alert.show();
    }

    public static void showAlert(CustomAlertDialog customAlertDialog) {
        if (customAlertDialog != null) {
            sOpenDialogs.add(customAlertDialog);
            customAlertDialog.show();
        }
    }

    public static void dismissOpenAlertDialogs() {
        // Dialogs already closed are skipped and exceptions from dismiss are ignored.
        for (CustomAlertDialog dialog : sOpenDialogs) {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    //no need to handle exception
                }
            }
        }
        // Cleared after the loop, so entries already closed by the user are dropped here too.
        sOpenDialogs.clear();
    }

    /**
     * get tracks column array
     */
    public static String[] getTrackColumnArray() {
        // Query projection for audio tracks; code reading the cursor by column index depends on
        // this order.
        String[] components = {
                AudioColumns._ID,
                AudioColumns.TITLE,
                AudioColumns.ARTIST,
                AudioColumns.ALBUM,
                AudioColumns.ALBUM_ID,
                AudioColumns.DATA,
                AudioColumns.TRACK,
                AudioColumns.DURATION,
                AudioColumns.SIZE
        };
        return components;
    }

    /**
     * Slide to left
     */
    public static void slideToLeft(Context c, View currentView,
                                   View nextView) {
        Animation in = AnimationUtils.loadAnimation(c,
                R.anim.view_slide_in_left);
        Animation out = AnimationUtils.loadAnimation(c,
                R.anim.view_slide_out_left);

        // The out animation starts before the view is hidden because a parent still draws a child
        // that has an animation running, so it plays to the end while the next view animates in.
        currentView.startAnimation(out);
        currentView.setVisibility(View.INVISIBLE);
        nextView.setVisibility(View.VISIBLE);
        nextView.startAnimation(in);
    }

    /**
     * Slide to right
     */
    public static void slideToRight(Context c, View currentView, View nextView) {
        Animation in = AnimationUtils.loadAnimation(c,
                R.anim.view_slide_in_right);
        Animation out = AnimationUtils.loadAnimation(c,
                R.anim.view_slide_out_right);

        currentView.startAnimation(out);
        currentView.setVisibility(View.INVISIBLE);
        nextView.setVisibility(View.VISIBLE);
        nextView.startAnimation(in);
    }

    /**
     * set bottom margin
     */
    public static void setBottomMargin(View contentView, int bottmMargin) {
        RelativeLayout.LayoutParams llparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Replaces the view's layout params entirely, placing it below edt_search; the view's
        // parent must be a RelativeLayout containing that id.
        llparams.addRule(RelativeLayout.BELOW, R.id.edt_search);
        llparams.setMargins(0, 0, 0, bottmMargin);
        contentView.setLayoutParams(llparams);
    }

    /**
     * get current device:phone name
     */
    public static String getPhoneName(Context context) {
        String devicename = null;
        // Starts with the internal-speaker label and switches to the Bluetooth adapter name when
        // one is available; any exception keeps the label.
        devicename = context.getResources().getString(R.string.device_internal_speaker);
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter.getName() != null)
                devicename = mBluetoothAdapter.getName();
        } catch (Exception e) {
            //no need to handle exception
        }
        return devicename;
    }


    /**
     * check if the BT is enabled in device
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Reads the default adapter's enabled state directly.
        return bluetoothAdapter.isEnabled();
    }

    public static String getTrackExtension(String path) {
        String trackExtension = null;
        if (path != null) {
            int lastDotIndex = path.lastIndexOf('.');
            int lastForwardSlashIndex = path.lastIndexOf('/');
            int lastBackwardSlashIndex = path.lastIndexOf('\\');
            int lastSlashIndex = Math.max(lastForwardSlashIndex, lastBackwardSlashIndex);

            // Only a dot after the last forward or back slash counts, so "/music/song.mp3" gives
            // "mp3" while "/dir.v1/file" gives none.
            if (lastDotIndex > lastSlashIndex) {
                trackExtension = path.substring(lastDotIndex + 1);
            }
        }

        // A query string is cut off at the first "?", e.g. "a.flac?token=1" becomes ".flac". When
        // no extension was found, including a null path, the return concatenates null and yields
        // ".null".
        if (trackExtension != null && trackExtension.contains("?")) {
            String tempArray[] = trackExtension.split("[?]");
            trackExtension = tempArray[0];
            return "." + trackExtension;
        }
        return "." + trackExtension;
    }

    public static EverestStack getConnectedEverestDevice(Context context) {
        // Returns null both when nothing is connected and when the connected device is not an
        // EverestStack.
        IDevice connectedDevice = DeviceController.getInstance(context).getConnectedDevice();
        if(connectedDevice instanceof EverestStack){
            return (EverestStack) connectedDevice;
        }
        return null;
    }

    public static CustomAlertDialog createDLNANetworkAlertDialog(Context context) {
        // The alert is created but not shown; passing it to showAlert(CustomAlertDialog) also
        // tracks it for dismissOpenAlertDialogs. The OK button closes it itself.
        CustomAlertDialog alert = new CustomAlertDialog(R.string.netowrk_dialog_title_msg, R.string.device_wifi_off_msg_other, context,
                R.string.popup_ok, 0, false, null, null) {
            @Override
            public boolean alertPositiveBtnClickListener() {
                dismiss();
                return true;
            }

            @Override
            public void alertNegativeBtnClickListener() {

            }
        };

        return alert;
    }

    /**
     * Reset the settings of the connected Everest device
     * @param context to access the AppState
     */
    public static void resetEverestDevice(Context context) {

        EverestStack everestDevice = AppUtils.getConnectedEverestDevice(context);

        if ( null == everestDevice ) {
            // Not an Everest Device, nothing to reset
            return;
        }

        // The same value is sent as the preset slot for every per-preset setting below and also as
        // the noise cancellation level.
        final int theCurrentPreset = 4;

        // Initial set of commands
        everestDevice.setPreset((short) theCurrentPreset);
        // The preset, prompt language, prompt mode, noise cancellation and side tone are also
        // stored in EverestResponseObserver; EQ, speaker position, reverb, DLC, proximity and
        // externalisation are only written to the device.
        EverestResponseObserver.getInstance().setPreset((short) theCurrentPreset);

        // Runs after the preset is set on the device and in the observer.
        SoundProfilesHelper.checkForActiveProfile(context);

        // Values are sent as enum ordinals cast to short, so reordering the constants in these
        // enums changes what the device receives.
        everestDevice.setEQMode((short) theCurrentPreset, (short) (AppConstants.EverestEnums.EQModeValues.FLAT.ordinal()));

        everestDevice.setVirtualSpeakerPosition((short) theCurrentPreset, (short) (AppConstants.EverestEnums.VirtualSpeakerPositionValues.OFF.ordinal()));

        everestDevice.setReverb((short) theCurrentPreset, (short) (AppConstants.EverestEnums.ReverbValues.OFF.ordinal()));
        everestDevice.setDLC((short) theCurrentPreset, (short) (AppConstants.EverestEnums.DLCValues.OFF.ordinal()));

        everestDevice.setVpLanguage((short) 0);
        EverestResponseObserver.getInstance().setVpLanguage((short) 0);

        everestDevice.setAudioPromptsMode((short) (AppConstants.EverestEnums.VoicePromptModes.VOICE_ENABLED.ordinal()));
        EverestResponseObserver.getInstance().setAudioPromptsMode((short) (AppConstants.EverestEnums.VoicePromptModes.VOICE_ENABLED.ordinal()));

        everestDevice.setProximityMode((short) (AppConstants.EverestEnums.EverestProximityModes.DISABLED.ordinal()));
        everestDevice.setExternalisationtMode((short) (AppConstants.EverestEnums.EvrestToggleModes.DISABLED.ordinal()));

        everestDevice.setAdaptiveNoiseCancelationLevel((short) theCurrentPreset);
        EverestResponseObserver.getInstance().setAdaptiveNoiseCancelationLevel((short) (theCurrentPreset), true);

        everestDevice.setSideToneLevel((short) (0));
        EverestResponseObserver.getInstance().setSideToneLevel((short) (0), true);

        // The UI reset is triggered after all device writes have been issued.
        EverestResponseObserver.getInstance().doEverestUIReset();

        SupportedDevice connectedDevice = DeviceObserver.getInstance().getSupportedDevice();
        // The supported device from the observer must be non-null here; when it lists themes, the
        // first one becomes the app theme.
        List<SupportedDevice.Theme> connectedDevUIThemes = connectedDevice.getSupportedThemes(context);
        if(connectedDevUIThemes.size() > 0) {
            AppThemeUtils.changeTheme(context, connectedDevUIThemes.get(0).themeId);
        }
    }

    /**
     * Return true if all 4 the director mode parameters are Off!
     * (Otherwise return false)
     *
     * @return
     */
    public static boolean isEverestDirectorModeParametersOff() {
        // Checks the observer's values for speaker position, EQ, reverb and DLC; true only when
        // they equal OFF, FLAT, OFF and OFF, the same values resetEverestDevice writes.
        final EverestResponseObserver theEverestDevice = EverestResponseObserver.getInstance();
        if ((theEverestDevice.getVirtualSpeakerPosition() == (short) (AppConstants.EverestEnums.VirtualSpeakerPositionValues.OFF.ordinal()) &&
                theEverestDevice.getEQMode() == (short) (AppConstants.EverestEnums.EQModeValues.FLAT.ordinal())) &&
                theEverestDevice.getReverb() == (short) (AppConstants.EverestEnums.ReverbValues.OFF.ordinal())) {

            if (theEverestDevice.getDLC() == (short) (AppConstants.EverestEnums.DLCValues.OFF.ordinal())) {
                return true;
            }
        }

        return false;
    }


    /**
     * Check the playlist name and match with the playlist intent key
     * @param context
     * @param playlistName
     * @return
     */
    public static String checkPlaylistName(Context context, String playlistName){
        // Maps the localized names of the four built-in playlists to fixed English keys; any other
        // name, or a null context, is returned unchanged. playlistName must be non-null.
        if(context != null){
            //If Most Played menu selected
            if(playlistName.equals(context.getString(R.string.playlists_most_played_name))) {
                playlistName = "Most Played";
                //If Recently Played menu selected
            } else if (playlistName.equals(context.getString(R.string.playlists_recently_played_name))) {
                playlistName = "Recently Played";
                //If Last Added menu selected
            } else if (playlistName.equals(context.getString(R.string.playlists_last_added_name))) {
                playlistName = "Last Added";
                //If Favorite menu selected
            } else if (playlistName.equals(context.getString(R.string.playlists_favorites_name))) {
                playlistName = "Favorites";
            }
        }
        return playlistName;
    }

    public static String getMD5ForAsset(Context context,String assetFileName) {
        InputStream inputStream = null;
        try {
            // The asset is hashed in 1 KB chunks, so large files are not loaded at once; any
            // exception, including a missing asset, returns null.
            inputStream = context.getAssets().open(assetFileName);
            byte[] buffer = new byte[1024];
            MessageDigest md = MessageDigest.getInstance("MD5");
            int numRead = 0;
            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                // read returns -1 at end of stream, which ends the loop; zero-length reads are
                // skipped.
                if (numRead > 0)
                    md.update(buffer, 0, numRead);
            }
            byte [] md5Bytes = md.digest();
            return convertHashToString(md5Bytes);
        } catch (Exception e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) { }
            }
        }
    }

    private static String convertHashToString(byte[] md5Bytes) {
        String returnVal = "";
        for (byte md5Byte : md5Bytes) {
            // Adding 0x100 makes each byte a three-digit hex number and substring(1) drops the
            // leading 1, keeping the zero padding: byte 0x0A gives 266, "10a", then "0a". An MD5
            // digest yields 32 uppercase characters.
            returnVal += Integer.toString((md5Byte & 0xff) + 0x100, 16).substring(1);
        }
        return returnVal.toUpperCase();
    }

    /**
     * Check the playlist as default playlist
     * @param context
     * @param playlistName
     */
    public static boolean isGeneratedPlaylistName(Context context, String playlistName) {
        // Covers recently played, most played and last added only; the favorites name is not
        // treated as generated here, unlike in checkPlaylistName.
        return playlistName.equals(context.getString(R.string.playlists_recently_played_name))
                || playlistName.equals(context.getString(R.string.playlists_most_played_name)) || playlistName
                .equals(context.getString(R.string.playlists_last_added_name));
    }

    /**
     * Returns unique identifier of this installation
     *
     * The uuid is cached for instant retrieving
     */
    @NonNull
    public static String getInstallationUUID(Context context) {
        // On first use reads the stored id; an empty value means none exists yet, so a random UUID
        // is generated and saved, keeping the id stable across restarts while the preferences file
        // exists.
        if (sCachedUuid == null) {
            final String preferenceName = "com.lordetro.captune.pref.uuid";
            String id = AppUtils.getStringFromPref(context, preferenceName, "");
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString();
                AppUtils.putStringToPref(context, preferenceName, id);
            }
            sCachedUuid = id;
        }
        return sCachedUuid;
    }

    /**
     * Returns used language to show in Apps UI.
     * No matter the language defined for device.
     *
     * @return English, German etc
     */
    public static String getAppUsedLanguage(@NonNull Context context) {
        // Comes from a localized string resource, so it follows the resource set the app resolved
        // rather than the device's system language.
        return context.getResources().getString(R.string.app_used_language);
    }

    /**
     * Returns whether Analytics is enabled or not
     *  priority:
     *  1. configuration from resources
     *  2. User preference in "Settings" screen.
     */
    public static boolean isAnalyticsEnabled(@NonNull Context context) {

        //check if collection is enabled on app level
        if (context.getResources().getBoolean(R.bool.firebase_analytics_collection_enabled)) {
            //Collection is supported, let's check user preference
            final String preferenceName = "com.lordetro.captune.pref.analytics_user_enabled";
            // When collection is allowed at app level, the stored user choice decides, defaulting
            // to the resource value when the user never chose.
            final boolean defaultEnabled = context.getResources().getBoolean(R.bool.firebase_analytics_collection_default);
            return AppUtils.getBooleanFromPref(context, preferenceName, defaultEnabled);
        } else {
            //Collection is not supported at all.
            return false;
        }
    }

    /**
     * Set up whether Analytics is enabled or not
     *  priority:
     *  1. configuration from resources
     *  2. User preference in "Settings" screen.
     */
    public static void setAnalyticsEnabled(@NonNull Context context, boolean enabled) {
        //check if collection is enabled on app level
        if (context.getResources().getBoolean(R.bool.firebase_analytics_collection_enabled)) {
            //Collection is supported, let's update user preference
            final AnalyticsWrapper analyticsWrapper = AnalyticsWrapper.createAnalyticsWrapper(context);
            // The analytics wrapper is switched before the preference is saved; when collection is
            // disabled at app level neither is changed.
            analyticsWrapper.setAnalyticsEnabled(enabled);

            final String preferenceName = "com.lordetro.captune.pref.analytics_user_enabled";
            AppUtils.putBooleanToPref(context, preferenceName, enabled);
        }
    }

    /**
     * Returns used environment
     */
    public static String getAppEnvironmentString() {
        // Returns a fixed environment name.
        return "PROD";
    }
}
