package com.lordetro.captune.view.audiosource.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lordetro.captune.R;
import com.lordetro.captune.utilities.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads album art of remote tracks (DLNA, Tidal) from an http url. Downloads run off the main
 * thread; results are cached by url and size and handed over on the main thread. Until a cover
 * arrives, or when it can not be loaded, the themed default cover is shown.
 */
public class ImageHttpLoader {

    /**
     * Receives a loaded cover on the main thread; never null.
     */
    public interface ImageHttpBitmapCallback {
        void getBitmap(Bitmap bitmap);
    }

    private static final int TIMEOUT_MS = 10 * 1000;

    // Shared by all loaders: one eighth of the heap, counted in kB.
    private static final LruCache<String, Bitmap> sBitmapCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount() / 1024;
                }
            };

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    // The url each view waits for; a recycled row that moved on to another url is not set.
    private final Map<ImageView, String> mPendingViews = new WeakHashMap<>();

    private final Context mContext;
    private Bitmap mDefaultSmall;
    private Bitmap mDefaultLarge;

    public ImageHttpLoader(Context context) {
        mContext = context;
    }

    /**
     * Shows the default cover in the view, then the image of the url when it is loaded.
     *
     * @param large true for the full player, popups and the lock screen, false for list rows
     */
    public void displayImage(final String url, final ImageView imageView, boolean large) {
        mPendingViews.put(imageView, url);
        final String key = getKey(url, large);
        Bitmap cached = url == null ? null : sBitmapCache.get(key);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageBitmap(getDefaultCover(large));
        if (url == null) {
            return;
        }
        load(url, large, new ImageHttpBitmapCallback() {
            @Override
            public void getBitmap(Bitmap bitmap) {
                if (bitmap != null && url.equals(mPendingViews.get(imageView))) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * Forgets the url the view waits for, so that a load still running does not replace the cover
     * that the view shows now.
     */
    public void cancelDisplay(ImageView imageView) {
        mPendingViews.remove(imageView);
    }

    /**
     * Hands the image of the url to the callback on the main thread, or the default cover when it
     * can not be loaded.
     */
    public void displayImageCallback(String url, final ImageHttpBitmapCallback callback, final boolean large) {
        Bitmap cached = url == null ? null : sBitmapCache.get(getKey(url, large));
        if (cached != null) {
            callback.getBitmap(cached);
            return;
        }
        if (url == null) {
            callback.getBitmap(getDefaultCover(large));
            return;
        }
        load(url, large, new ImageHttpBitmapCallback() {
            @Override
            public void getBitmap(Bitmap bitmap) {
                callback.getBitmap(bitmap != null ? bitmap : getDefaultCover(large));
            }
        });
    }

    /**
     * Drops the default covers and the loaded images, so the next display uses the new theme.
     */
    public void updateDrawableOnThemeChange() {
        mDefaultSmall = null;
        mDefaultLarge = null;
        sBitmapCache.evictAll();
    }

    /**
     * Downloads on a worker thread and calls back on the main thread with the bitmap, or null
     * when the download failed.
     */
    private void load(final String url, final boolean large, final ImageHttpBitmapCallback callback) {
        final int size = getSize(large);
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url, size);
                if (bitmap != null) {
                    sBitmapCache.put(getKey(url, large), bitmap);
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.getBitmap(bitmap);
                    }
                });
            }
        });
    }

    /**
     * Fetches the url and decodes it, scaled down by a power of two towards the requested size.
     */
    private static Bitmap download(String url, int size) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            byte[] data = out.toByteArray();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sampleSize = 1;
            while (size > 0 && options.outWidth / (sampleSize * 2) >= size
                    && options.outHeight / (sampleSize * 2) >= size) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private Bitmap getDefaultCover(boolean large) {
        if (large) {
            if (mDefaultLarge == null || mDefaultLarge.isRecycled()) {
                mDefaultLarge = AppUtils.decodeAlbumBitmapNew(mContext, 0, getSize(true), getSize(true));
            }
            return mDefaultLarge;
        }
        if (mDefaultSmall == null || mDefaultSmall.isRecycled()) {
            mDefaultSmall = AppUtils.decodeAlbumBitmapNew(mContext, 0, getSize(false), getSize(false));
        }
        return mDefaultSmall;
    }

    /**
     * Large covers fill the screen width; small ones the width of a list row cover.
     */
    private int getSize(boolean large) {
        if (large) {
            return mContext.getResources().getDisplayMetrics().widthPixels;
        }
        return (int) mContext.getResources().getDimension(R.dimen.audiosource_row_album_cover_width);
    }

    private static String getKey(String url, boolean large) {
        return (large ? "L:" : "S:") + url;
    }
}
