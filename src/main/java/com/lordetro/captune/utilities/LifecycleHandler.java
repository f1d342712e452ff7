/*
 * Tracks whether the app as a whole is in the foreground by watching activity resume and pause
 * events, and notifies registered listeners on each change. A resume marks the app foreground at
 * once and cancels any pending check. A pause schedules a delayed check that reports background
 * only if no activity has resumed in the meantime, so moving between the app's own activities
 * raises no background event. init registers the instance held by getInstance.
 */
package com.lordetro.captune.utilities;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleHandler implements Application.ActivityLifecycleCallbacks {
	private final static String TAG = "LifecycleHandler";
	
    // Delay between an Activity pausing and the application being treated as background.
    private static final long CHECK_DELAY = 500;

    public static interface IActivityLifecycleListener {
        void onApplicationForeground();
        void onApplicationBackground();
    }

    private boolean mIsApplicationDestroyed;
    private static LifecycleHandler sInstance;
    private static final Handler sHandler = new Handler();

    private boolean mForeground = false, mPaused = true;

    private Runnable mCheckRunnable;

    /**
     * The copy-on-write list lets a listener add or remove itself from inside a callback without
     * disturbing the loop that is notifying it.
     */
    private List<IActivityLifecycleListener> mListeners = new CopyOnWriteArrayList<>();

    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(sInstance);
    }

    public static LifecycleHandler getInstance() {
        if (sInstance == null)
            sInstance = new LifecycleHandler();

        return sInstance;
    }

    public void addListener(IActivityLifecycleListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(IActivityLifecycleListener listener) {
        mListeners.remove(listener);
    }

    public boolean isApplicationForeground() {
        return mForeground;
    }

    /**
     * Cancelling the pending check keeps a pause followed by a quick resume from flipping the
     * state. Foreground listeners fire only on a change from background to foreground. An
     * exception from one listener is logged and does not stop the others.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        mPaused = false;
        boolean wasBackground = !mForeground;
        mForeground = true;

        if (mCheckRunnable != null)
            sHandler.removeCallbacks(mCheckRunnable);

        if (wasBackground) {
            for (IActivityLifecycleListener l : mListeners) {
                try {
                    l.onApplicationForeground();
                } catch (Exception e) {
                    Logger.e(TAG, "Listener threw exception!", e);
                }
            }
        } else {
            Logger.i(TAG, "Application still foreground");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mPaused = true;

        if (mCheckRunnable != null)
            sHandler.removeCallbacks(mCheckRunnable);

        // Worked case: activity A pauses at 0 ms and activity B resumes at 200 ms, so the runnable
        // is removed before its 500 ms run and no background event fires. If nothing resumes, the
        // run at 500 ms sees mPaused still true and notifies the background listeners.
        sHandler.postDelayed(mCheckRunnable = new Runnable(){
            @Override
            public void run() {
                if (mForeground && mPaused) {
                    mForeground = false;
                    for (IActivityLifecycleListener l : mListeners) {
                        try {
                            l.onApplicationBackground();
                        } catch (Exception e) {
                            Logger.e(TAG, "Listener threw exception!", e);
                        }
                    }
                } else {
                    Logger.i(TAG, "Application still foreground");
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

       @Override
    public void onActivityStarted(Activity activity) {
    }

       @Override
    public void onActivityStopped(Activity activity) {
        // Runs on every activity stop, not only when the whole app goes to background.
        AppUtils.dismissOpenAlertDialogs();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public boolean isApplicationAlive() {
        return mIsApplicationDestroyed;
    }

    public void setApplicationAlive(boolean mIsApplicationDestroyed) {
        this.mIsApplicationDestroyed = mIsApplicationDestroyed;
    }
}
