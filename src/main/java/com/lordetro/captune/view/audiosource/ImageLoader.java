package com.lordetro.captune.view.audiosource;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import com.lordetro.captune.R;
import com.lordetro.captune.utilities.AppUtils;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Two-level album art cache keyed by album id: up to 50 bitmaps held strongly in access order,
 * with overflow moved to a soft-reference map that the garbage collector may empty. Both levels
 * are cleared 10 seconds after the last download call.
 */
public class ImageLoader {
    private static final int HARD_CACHE_CAPACITY = 50;
    /**
     * 10 * 1000 ms = 10 seconds.
     */
    private static final int DELAY_BEFORE_PURGE = 10 * 1000; // in milliseconds

    private static final ConcurrentHashMap<Long, SoftReference<Bitmap>> sSoftBitmapCache =
            new ConcurrentHashMap<Long, SoftReference<Bitmap>>(
                    HARD_CACHE_CAPACITY / 2);
    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class, so
     * the purge runs on that thread.
     */
    private static final Handler mPurgeHandler = new Handler();
    /**
     * With access order set to true, each get or put moves the entry to the tail, so the eldest
     * entry is the least recently used.
     */
    private final HashMap<Long, Bitmap> sHardBitmapCache = new LinkedHashMap<Long, Bitmap>(
            HARD_CACHE_CAPACITY / 2, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(
                Map.Entry<Long, Bitmap> eldest) {
            // The 51st put moves the eldest bitmap into the soft cache and drops it here, so the
            // size stays at 50.
            if (size() > HARD_CACHE_CAPACITY) {
                // Entries push-out of hard reference cache are transferred to
                // soft reference cache
                sSoftBitmapCache.put(eldest.getKey(),
                        new SoftReference<Bitmap>(eldest.getValue()));
                return true;
            } else
                return false;
        }
    };
    private final Runnable purger = new Runnable() {
        public void run() {
            clearCache();
        }
    };

    /**
     * Cancels a pending (or current) bitmap download.
     */
    private static boolean cancelPotentialDownload(Long albumID, ImageView imageView) {
        BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
        if (bitmapDownloaderTask != null) {
            Long bitmapid = bitmapDownloaderTask.albumId;
            if ((bitmapid == null) || (!bitmapid.equals(albumID))) {
                bitmapDownloaderTask.cancel(true);
            } else {
                // The same album is already being loaded.
                return false;
            }
        }
        return true;
    }

    /**
     * @param imageView Any imageView
     * @return Retrieve the currently active download task (if any) associated with this
     * imageView. null if there is no such task.
     */
    private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }

    /**
     * Loads the album art of the specified album and binds it to the
     * provided ImageView. The binding is immediate if the image is found in the
     * cache and will be done asynchronously otherwise.
     *
     * @param albumId   The album id associated to the album art we want to download
     * @param imageView The ImageView to bind the downloaded image to.
     */
    public void download(long albumId, ImageView imageView, Context context) {
        // Every call pushes the automatic purge back by the full delay.
        resetPurgeTimer();
        Bitmap bitmap = getBitmapFromCache(albumId);
        if (bitmap == null) {
            forceDownload(albumId, imageView, context);
        } else {
            // Stops any task still loading another album into this view, so this bitmap is not
            // replaced.
            cancelPotentialDownload(albumId, imageView);
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Same as download but the image is always downloaded and the cache is not used.
     *
     * @param albumId   The album id associated to the album art we want to download
     * @param imageView The ImageView to bind the downloaded image to.
     */
    private void forceDownload(Long albumId, ImageView imageView, Context context) {
        // State sanity: albumId is guaranteed to never be null in DownloadedDrawable and cache keys.
        if (albumId == null) {
            return;
        }
        // The placeholder is set before the task starts, so a later call for the same view finds
        // this task. The thread pool lets several rows load at once.
        if (cancelPotentialDownload(albumId, imageView)) {
            BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, context);
            DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
            imageView.setImageDrawable(downloadedDrawable);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, albumId);
        }
    }

    /**
     * Adds this bitmap to the cache.
     *
     * @param albumId The albumId used as a key for the cache
     * @param bitmap  The newly downloaded bitmap.
     */
    private void addBitmapToCache(Long albumId, Bitmap bitmap) {
        if (bitmap != null) {
            // A put can evict the eldest entry into the soft cache through removeEldestEntry.
            synchronized (sHardBitmapCache) {
                sHardBitmapCache.put(albumId, bitmap);
            }
        }
    }

    /**
     * @param albumId Hashed key for the bitmap.
     * @return The bitmap, if available.
     */
    private Bitmap getBitmapFromCache(Long albumId) {
        // First try the hard reference cache
        synchronized (sHardBitmapCache) {
            Bitmap bitmap = sHardBitmapCache.get(albumId);
            if (bitmap != null) {
                // Bitmap found in hard cache
                // Move element to the end, so that it is removed last
                sHardBitmapCache.remove(albumId);
                sHardBitmapCache.put(albumId, bitmap);
                return bitmap;
            }
        }

        // Then try the soft reference cache
        SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(albumId);
        if (bitmapReference != null) {
            Bitmap bitmap = bitmapReference.get();
            if (bitmap != null) {
                // Bitmap found in soft cache
                return bitmap;
            } else {
                // Soft reference has been Garbage Collected
                sSoftBitmapCache.remove(albumId);
            }
        }

        return null;
    }

    /**
     * Clears the image cache. Note that the cache will automatically be cleared after a
     * certain inactivity delay.
     */
    void clearCache() {
        sHardBitmapCache.clear();
        sSoftBitmapCache.clear();
    }

    /**
     * Allow a new delay before the automatic cache clear is done.
     */
    private void resetPurgeTimer() {
        // Removing before posting keeps at most one purge pending.
        mPurgeHandler.removeCallbacks(purger);
        mPurgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
    }

    private class BitmapDownloaderTask extends AsyncTask<Long, Void, Bitmap> {

        private final WeakReference<ImageView> imageViewReference;
        private Long albumId;
        private Context mContext;
        private Resources mResource;
        private int mAlbumThumbWidth, mAlbumThumbHeight;

        BitmapDownloaderTask(ImageView imageView, Context context) {
            mContext = context;
            mResource = mContext.getResources();
            mAlbumThumbWidth = (int) mResource
                    .getDimension(R.dimen.audiosource_row_album_cover_width);
            mAlbumThumbHeight = (int) mResource
                    .getDimension(R.dimen.audiosource_row_album_cover_width);
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Long... params) {
            // The id is known only from here, on the background thread.
            albumId = params[0];
            Bitmap bitmap = AppUtils.decodeAlbumBitmapNew(mContext, albumId, mAlbumThumbWidth,
                    mAlbumThumbHeight);
            return bitmap;
        }

        /**
         * Once the image is processed, associates it to the imageView
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled result is discarded, and addBitmapToCache ignores null.
            if (isCancelled()) {
                bitmap = null;
            }

            addBitmapToCache(albumId, bitmap);

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                // If the view has been collected, the lookup returns null and the identity check
                // fails. A result from a superseded task is still cached but never shown.
                BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
                // Change bitmap only if this process is still associated with it
                if (this == bitmapDownloaderTask) {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        }
    }

    /**
     * A fake Drawable that will be attached to the imageView while the download
     * is in progress.
     * <p/>
     * <p>
     * Contains a reference to the actual download task, so that a download task
     * can be stopped if a new binding is required, and makes sure that only the
     * last started download process can bind its result, independently of the
     * download finish order.
     * </p>
     */
    private static class DownloadedDrawable extends ColorDrawable {
        /**
         * Weak, so the placeholder does not keep a finished task alive.
         */
        private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

        DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
            bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(
                    bitmapDownloaderTask);
        }

        BitmapDownloaderTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }
}
