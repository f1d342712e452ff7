/*
 * Runs as an Android service that owns playback of the shared current playlist, driven by bound UI
 * clients, start intents, notification buttons, media-session key events and audio-focus changes.
 * Most requests are debounced through one static Handler: an entry point clears all pending
 * callbacks and posts a Runnable 150 ms later, so only the latest request runs. Playback picks a
 * player per track from PlayerFactory. DLNA and Tidal tracks pass an asynchronous check
 * (reachability or stream URL) before playing, and a failure skips forward or backward. Local
 * tracks play directly, or are served through MediaServerCtrl when output goes to a DLNA renderer.
 * The shared fields mState, mAudioFocus and mTrackLaunchState decide whether playback starts,
 * pauses or stays stopped, and each change goes to DeviceObserver in the foreground or to a
 * foreground notification in the background; playtime is summed in preferences between play and
 * stop and reported to analytics at most once per 24 hours.
 */
package com.lordetro.captune.controller.audioplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList.RepeatMode;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList.TrackAction;
import com.lordetro.captune.controller.device.DeviceController;
import com.lordetro.captune.controller.device.DeviceType;
import com.lordetro.captune.controller.dlna.proxy.AllShareProxy;
import com.lordetro.captune.controller.dlna.server.MediaServerCtrl;
import com.lordetro.captune.controller.tidal.TidalRequestType;
import com.lordetro.captune.controller.tidal.TidalResponse;
import com.lordetro.captune.controller.tidal.TidalUtils;
import com.lordetro.captune.controller.tidal.TidalsAsyncTask;
import com.lordetro.captune.model.PlaylistMode;
import com.lordetro.captune.persistence.PlaylistHelper;
import com.lordetro.captune.utilities.AnalyticsWrapper;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.LifecycleHandler;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.utilities.TrackGenreHelper;
import com.lordetro.captune.view.HomeActivity;
import com.lordetro.captune.view.audiosource.ContextMenuHelper;
import com.lordetro.captune.view.audiosource.imageutils.ImageHttpLoader;
import com.lordetro.captune.view.audiosource.tidal.TidalUserPreference;
import com.lordetro.captune.view.device.AudioDeviceReceiver;
import com.lordetro.captune.view.device.DeviceObserver;
import com.lordetro.captune.view.device.TrackProgressObserver;
import com.lordetro.captune.view.player.MediaControlReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

//This works as controller which controls the playing the track
//and also work as Controller between UI and Player

public class PlayerControllerService extends Service implements
        IOnFftDataReceivedListener, IOnPlayerErrorListener,
        IOnTrackCompletionListener, IOnTrackProgressListener,
        LifecycleHandler.IActivityLifecycleListener {

    private static final String TAG = "PlayerControllerService";
    /**
     * Actions accepted by onStartCommand; startPlayerService builds the intents that carry them.
     */
    public static final String ACTION_NEXT = "com.lordetro.captune.action.NEXT";
    public static final String ACTION_PREV = "com.lordetro.captune.action.PREV";
    public static final String ACTION_PAUSE = "com.lordetro.captune.action.PAUSE";
    public static final String ACTION_STOP = "com.lordetro.captune.action.STOP";
    public static final String ACTION_TOGGLE_PLAY = "com.lordetro.captune.action.TOGGLE_PLAY_PAUSE";
    /**
     * Change kinds passed to notifyChanges and notifyUI, which map each one to a DeviceObserver
     * update; in this class they are only compared as strings, never sent as system broadcasts.
     */
    private static final String BROADCAST_PLAYER_STATE_CHANGED = "com.lordetro.captune.action.BROADCAST_PLAYER_STATE_CHANGED";
    private static final String BROADCAST_TRACK_CHANGED = "com.lordetro.captune.action.BROADCAST_TRACK_CHANGED";
    private static final String BROADCAST_SHUFFLE_STATE_CHANGED = "com.lordetro.captune.action.BROADCAST_SHUFFLED_STATE_CHANGED";
    private static final String BROADCAST_REPEAT_STATE_CHANGED = "com.lordetro.captune.action.BROADCAST_REPEAT_STATE_CHANGED";
    public static final String BROADCAST_CONNECTIVITY_CHANGED = "com.lordetro.captune.action.CONNECTIVITY_CHANGED";
    public static final String ACTION_HEADSETHOOK = "com.lordetro.captune.action.HEADSETHOOK";
    public static final String ACTION_CHECK_VOLUME_ACTIONS = "com.lordetro.captune.action.CHECK_VOLUME_ACTIONS";
    /**
     * Extras read in onStartCommand: the key event time feeds the headset-hook click detection,
     * and the user flag chooses between the user and the automatic next and previous runnables.
     */
    public static final String EXTRA_KEY_EVENT_TIME = "com.lordetro.captune.extra.KEY_EVENT_TIME";
    public static final String EXTRA_IS_FROM_USER = "com.lordetro.captune.extra.IS_FROM_USER";

    /**
     * Preference keys for playtime reporting: the timestamp of the last analytics send, and the
     * running sum that stopTrackingPlaytime adds to and sendPlaytime reports and resets.
     */
    public static final String PREF_LAST_SEND_PLAYTIME_TS = "com.lordetro.captune.pref.last_send_playtime_ts";
    public static final String PREF_PLAYTIME_SUM_SECONDS = "com.lordetro.captune.pref.playtime_sum_seconds";
    /**
     * Minimum gap between playtime reports; it is also the window that sendPlaytime scales the
     * stored sum to.
     */
    private static final int SEND_INTERVAL_IN_MILLIS = 1000 * 60 * 60 * 24; //86400000 milliseconds = 24 hours

    /**
     * Codes passed as the what argument of onPlayerError: PAUSE_TRACK_FAILED makes it restore the
     * PLAYING state, and any other code is handled as a playback failure.
     */
    public static final int PLAY_TRACK_FAILED = 0x0;
    public static final int PAUSE_TRACK_FAILED = 0x1;

    /**
     * Direction of the play request handed to playDLNATracks and playTidalTracks, so that
     * onDlnaTidalTrackFail knows whether to skip forward (0 or 1) or backward (-1).
     */
    private static final int PLAY_AUDIO = 0;
    private static final int PLAY_PREV_AUDIO = -1;
    private static final int PLAY_NEXT_AUDIO = 1;
    /**
     * Audiobooks resume this many milliseconds before their saved position, see getTimeStart.
     */
    private static final int TIME_GO_BACK = 5000; //5s
    private final IBinder mLocalBinder = new LocalBinder();
    /**
     * Shared by every request path. removePendingCallback clears all of its callbacks, so posting
     * a new runnable right after it keeps only the latest request. It is created without a looper
     * argument, so it binds to the looper of the thread that initializes the class.
     */
    private final static Handler sHandler = new Handler();
    /**
     * Partial wake lock held while a track is started and released on pause, stop and release. It
     * is not reference counted, so one release frees it however often it was acquired.
     */
    private PowerManager.WakeLock mWakeLock;
    private CurrentPlayList mCurrentPlayList;
    /**
     * Replaced on every track start by PlayerFactory.getPlayerInstance. It is null until the first
     * start, which is why the time and progress getters fall back to 0.
     */
    private IPlayer mPlayer; // this can be any type of IPlayer
    /**
     * Title and artist written into the media session metadata; updateLockScreenControls
     * overwrites them from the playing track.
     */
    private String mSongTitle, mArtistName;
    private AllShareProxy mDLANAllShareProxy;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private DeviceController mDeviceController;
    private ImageHttpLoader mImageLoader;
    /**
     * Playback state shared by all paths. stopTrack leaves PAUSED untouched, so skipping while
     * paused keeps the player paused and only moves the playlist position.
     */
    private State mState = State.STOPPED;
    /**
     * Whether the latest play request came from the user: onPlayerError stops on a failing user
     * request and skips to the next track on an automatic one.
     */
    private boolean mIsPlayRequestFromUser;
    private AudioManager mAudioManager;
    private NotificationListener mNotificationListener;
    private MediaSessionCompat mediaSession;
    private ComponentName mMediaControlReceiverComponent;
    /**
     * Set when fast-forward would pass the end of the track. The next playTrack or
     * playNextTrackWithLocalEngine call clears it and only refreshes the UI instead of starting
     * playback.
     */
    private boolean mFastForward;
    // We don't have the current audio focus
    private AudioFocus mAudioFocus = AudioFocus.NO_FOCUS_DUCK;
    /**
     * In PLAYER mode, the notification is suppressed while the app is in the foreground,
     * completion advances through the playlist, and a missing track shows the empty-queue toast.
     * In SDCARD mode, completion stops and keeps the same position.
     */
    private TrackLaunchState mTrackLaunchState = TrackLaunchState.PLAYER;
    /**
     * Maximum of the music stream, read once in onCreate; getVolumeMaxRange uses it as the local
     * volume range.
     */
    private int mStreamMusicMaxVolume;
    /**
     * Reused for every metadata update, so keys set for one track stay in place for the next until
     * they are overwritten.
     */
    private MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
    // AsyncTask to check whether the track is reachable
    private AppUtils.TrackReachable mTrackReachableTask;
    /**
     * Pending Tidal stream-URL request. A running one is cancelled before a new one starts, and in
     * stopTrack and relaseResources.
     */
    private TidalsAsyncTask mTidalAsyncTask;
    // Boolean to check the lock screen status
    public boolean mLockScreenStatus;
    /**
     * One toast reference shared by the Wi-Fi, DLNA, Tidal and player-error messages. Each path
     * cancels the previous toast before showing its own, so messages do not pile up.
     */
    private Toast mToastWiFiOff;
    /**
     * Event time of the last single headset click, reset to 0 after a double click;
     * handleHeadsetHook measures the next click against it.
     */
    private long mHeadsetHookLastEventTime;

    /**
     * Created without a context at construction, then replaced with a context-backed wrapper in
     * onCreate.
     */
    protected AnalyticsWrapper analyticsWrapper = AnalyticsWrapper.createAnalyticsWrapper(null);
    /**
     * Receives headset plug and Bluetooth state changes; registered in onCreate and unregistered
     * in onDestroy.
     */
    private AudioDeviceReceiver mAudioDeviceReceiver;

    /**
     * Called by the fast-forward key handler when the jump would reach the end of the track.
     */
    public void setFastForward(boolean fastForward) {
        mFastForward = fastForward;
        Logger.e(TAG, "setFastForward ->" + mFastForward);
    }

    /**
     * Where playback was launched from; see mTrackLaunchState for how each value changes
     * completion and notification handling.
     */
    public enum TrackLaunchState {
        SDCARD, PLAYER
    }

    /**
     * NO_FOCUS_DUCK is also the state after focus is abandoned. NO_FOCUS_CANDUCK marks a transient
     * loss, and isUserOnCall treats it as a call.
     */
    enum AudioFocus {
        NO_FOCUS_DUCK, NO_FOCUS_CANDUCK, FOCUSED
    }

    /**
     * Service-level player state; initiateMediaSession maps it to PlaybackStateCompat values.
     */
    public enum State {
        STOPPED, PLAYING, PAUSED;
    }

    /**
     * Returns the local binder for clients binding to this service.
     *
     * @param intent
     * @return the binder
     */
    @Override
    public IBinder onBind(Intent intent) {
        Logger.d(TAG, "onBind()");
        // Bound clients reach the service through LocalBinder.getService and call its public
        // methods directly.
        return mLocalBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.d(TAG, "onCreate()");

        // Replaces the context-less wrapper created at field initialization.
        analyticsWrapper = AnalyticsWrapper.createAnalyticsWrapper(this);

        // The playlist and the DLNA proxy are shared singletons, so this service reads and changes
        // the same playlist as the UI.
        mCurrentPlayList = CurrentPlayList.getInstance();
        mDLANAllShareProxy = AllShareProxy.getInstance(this);
        // Placeholder title and artist until a track is playing.
        mSongTitle = getString(R.string.player_artist_name);
        mArtistName = getString(R.string.player_album_name);
        mDeviceController = DeviceController.getInstance(this);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Read once; getVolume and setVolume scale the local volume percentages against this
        // value.
        mStreamMusicMaxVolume = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Specify what the service needs to listen for
        final IntentFilter mLockScreenIntentFilter = new IntentFilter(
                Intent.ACTION_SCREEN_ON);
        // Screen-off and user-present events drive mLockScreenStatus and the lock-screen control
        // refresh in mLockScreenReceiver.
        mLockScreenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mLockScreenIntentFilter.addAction(Intent.ACTION_USER_PRESENT);

        registerReceiver(mLockScreenReceiver, mLockScreenIntentFilter);

        final IntentFilter headsetPlugFilter = new IntentFilter();
        headsetPlugFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        // Headset and Bluetooth events go to AudioDeviceReceiver, which is also initialized with
        // this service.
        headsetPlugFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        headsetPlugFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        mAudioDeviceReceiver = new AudioDeviceReceiver();
        registerReceiver(mAudioDeviceReceiver, headsetPlugFilter);
        AudioDeviceReceiver.init(this);

        // Retrieving the Partial Wake Lock
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A partial lock keeps the CPU running for playback while the screen is off.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass()
                .getName());
        // Not reference counted, so the single release calls in pause, stop and release free it
        // even after several acquire calls.
        mWakeLock.setReferenceCounted(false);

        // mPlayerVolumeReceiver forwards the volume change broadcast to DeviceObserver, so the UI
        // volume follows the hardware keys.
        registerReceiver(mPlayerVolumeReceiver, new IntentFilter(
                "android.media.VOLUME_CHANGED_ACTION"));
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotificationListener = new NotificationListener();
        // Receives the clicks of the notification buttons, which broadcast the plain action
        // "notification"; the permission keeps other apps' broadcasts out.
        registerReceiver(mNotificationListener, new IntentFilter(
                "notification"), "com.lordetro.captune.permission.NOTIFICATION_BUTTON", null);

        // From API 26 a notification needs a channel; low importance keeps the player notification
        // silent. The Notification object is built once here and filled in later by
        // showNotification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "default";
            CharSequence ChannelName = "Music Player Control";
            int importance = NotificationManager.IMPORTANCE_LOW;

            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId, ChannelName, importance);

            mNotificationManager.createNotificationChannel(notificationChannel);


            mNotification = new NotificationCompat.Builder(this, channelId).build();
        } else {
            mNotification = new Notification();
        }

        // Component passed to the media session as its media-button receiver.
        mMediaControlReceiverComponent = new ComponentName(getPackageName(), MediaControlReceiver.class.getName());

        // The session is created and activated now, so media keys reach mMediaSessionCallback
        // before any track plays.
        initiateMediaSession();
        // Registers for onApplicationForeground and onApplicationBackground, which switch between
        // UI updates and the notification.
        LifecycleHandler.getInstance().addListener(this);
        // Sends any playtime backlog older than 24 hours at start-up.
        sendPlaytime();
    }


    /**
     * Also called after seeks, on lock-screen updates and on return to the foreground, to refresh
     * the reported state and position.
     */
    public void initiateMediaSession() {
        Logger.d(TAG, "initiateMediaSession()");

        // Maps mState to the session state; STATE_NONE would remain only if mState were none of
        // the three values.
        int state = PlaybackStateCompat.STATE_NONE;
        if (mState == State.PLAYING) {
            state = PlaybackStateCompat.STATE_PLAYING;
        } else if (mState == State.PAUSED) {
            state = PlaybackStateCompat.STATE_PAUSED;
        } else if (mState == State.STOPPED) {
            state = PlaybackStateCompat.STATE_STOPPED;
        }
        if (mediaSession == null) {
            // Created once and reused; later calls only update the flags, state and callback.
            mediaSession = new MediaSessionCompat(this, "PlayerService",
                    mMediaControlReceiverComponent, null);
        }
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        // The position is the player's current time at speed 1.0, so controllers extrapolate
        // progress from this snapshot until the next refresh.
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(state, getTrackCurrentTime(), 1.0f)
                .setActions(PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_REWIND
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_FAST_FORWARD
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID).build());


        // The callback and the active flag are set on every refresh; an active session is eligible
        // to receive media buttons.
        mediaSession.setCallback(mMediaSessionCallback);
        mediaSession.setActive(true);
    }

    public static void startPlayerService(@NonNull Context context, @NonNull String playerServiceAction) {
        // Shorthand for non-user requests that carry no key event time.
        startPlayerService(context, playerServiceAction, false, 0L);
    }

    /**
     * Sends a start intent whose user flag and key event time become extras that onStartCommand
     * reads.
     */
    public static void startPlayerService(@NonNull Context context, @NonNull String playerServiceAction, boolean isFromUser,
                                          long headsetHookEventTime) {
        Intent intent = new Intent(context, PlayerControllerService.class);
        intent.setPackage(PlayerControllerService.class.getPackage().getName());
        intent.setAction(playerServiceAction);
        intent.putExtra(EXTRA_IS_FROM_USER, isFromUser);
        intent.putExtra(EXTRA_KEY_EVENT_TIME, headsetHookEventTime);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(TAG, "onStartCommand()");

        // Sticky restarts deliver a null intent; those, and intents without an action, are
        // ignored, but the service stays sticky.
        if (intent == null || intent.getAction() == null) {
            return START_STICKY;
        }

        String action = intent.getAction();
        // While DeviceObserver reports a loading dialog, playback actions are dropped; the volume
        // check below still runs.
        if (!DeviceObserver.getInstance().isLoadingDialogRequired()) {
            Boolean isFromUser = intent.getBooleanExtra(EXTRA_IS_FROM_USER, false);

            // Headset hook intents are handled only when they carry the event time needed for
            // click timing.
            if (action.equals(ACTION_HEADSETHOOK)
                    && intent.hasExtra(EXTRA_KEY_EVENT_TIME)) {
                long eventtime = intent.getLongExtra(EXTRA_KEY_EVENT_TIME, 0);
                handleHeadsetHook(eventtime);

            } else if (action.equals(ACTION_TOGGLE_PLAY)) {
                // Debounce: pending requests are cleared and the toggle runs after 150 ms, so
                // several taps inside that window collapse to the last one.
                removePendingCallback();
                sHandler.postDelayed(mPlayPauseRunnable, 150);
            } else if (action.equals(ACTION_NEXT)) {
                removePendingCallback();
                // User skips and automatic skips use separate runnables; only the automatic one
                // clears the double-click flag.
                if (isFromUser) {
                    sHandler.postDelayed(mPlayNextUserRunnable, 150);
                } else {
                    sHandler.postDelayed(mPlayNextRunnable, 150);
                }
            } else if (action.equals(ACTION_PREV)) {
                // Previous goes through playPrevious, which may only restart the current track.
                playPrevious(isFromUser);
            } else if (action.equals(ACTION_PAUSE)) {
                // Pause acts only on a playing track; a paused or stopped player ignores it.
                if (mState == State.PLAYING) {
                    pauseTrack();
                }
            } else if (action.equals(ACTION_STOP)) {
                // Stop keeps audio focus.
                stopTrack(false);
            }
        }

        // Runs even while the loading dialog blocks the other actions.
        if (action.equals(ACTION_CHECK_VOLUME_ACTIONS)) {
            checkIfVolActionsSupported();

        }
        // Every start command is a chance to send the daily playtime report.
        sendPlaytime();

        return START_STICKY;
    }


    /**
     * Set by a double click and cleared by the click after it, or by the play/pause and automatic
     * next runnables.
     */
    private boolean mWasDoubleClickDetected = false;

    /**
     * Example with event times in milliseconds: clicks at 1000 and 1200 differ by 200 < 300, so
     * the second click cancels the pending toggle and schedules next 500 ms later. A third click
     * before that runs cancels it and goes to the previous track instead. A click 400 ms after the
     * last single click counts as a new single click.
     */
    private void handleHeadsetHook(long eventtime) {
        // One click toggles play/pause, a double click plays the next track
        // and a third click right after a double click plays the previous one
        long DOUBLE_CLICK_MAX_LATENCY_IN_MS = 300;

        // The flag stays set until mPlayNextRunnable runs, so any click within those 500 ms counts
        // as the third click whatever its timing.
        if (mWasDoubleClickDetected) {
            mWasDoubleClickDetected = false;
            // third click after a double click
            removePendingCallback();
            playPrevious(false);
            return;
        }
        // The first click after start is measured against 0, so it counts as single unless its
        // event time is under 300.
        if ((eventtime - mHeadsetHookLastEventTime) < DOUBLE_CLICK_MAX_LATENCY_IN_MS) {
            mWasDoubleClickDetected = true;
            // Reset so that the click after this pair is measured against 0 and starts a fresh
            // single click.
            mHeadsetHookLastEventTime = 0; // resetting the last event

            removePendingCallback();
            // double tap gesture observed, we would wait for third click
            sHandler.postDelayed(mPlayNextRunnable, 500);

        } else {
            mWasDoubleClickDetected = false;
            removePendingCallback();
            // A single click waits 300 ms, the double-click window, before toggling, so that a
            // second click can replace it.
            sHandler.postDelayed(mPlayPauseRunnable, 300);
            mHeadsetHookLastEventTime = eventtime;
        }
    }


    public void playPrevious(boolean isFromUser) {
        // Estimates elapsed time as progress × duration / the progress bar's upper range. Above
        // 4000 ms the current track restarts; otherwise the previous track is scheduled. Example:
        // progress at one tenth of the range on a 200000 ms track gives 20000 ms, so this only
        // seeks to 0.
        if (((getTrackProgress() * getTrackDuration()) / getResources().getInteger(R.integer.song_progress_bar_upper_range))
                - 4000 > 0) {
            //played in player
            seekTo(0L);
        } else {
            //only works in the List and not the player
            removePendingCallback();
            // The flag travels to playPrevTrack and from there to the playlist, the DLNA and Tidal
            // loaders and onPlayerError.
            if (isFromUser) {
                sHandler.postDelayed(mPlayPrevUserRunnable, 150);
            } else {
                sHandler.postDelayed(mPlayPrevRunnable, 150);
            }


        }
    }


    /**
     * Stops playback and the service when the task is removed and the
     * application is no longer alive.
     *
     * @param rootIntent
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        new StringBuilder("onTaskRemoved ").append(rootIntent.getAction());
        // Sets the context panel teaser preference to true; clearNotification sets it back to
        // false.
        AppUtils.putBooleanToPref(this, "contextPanelTeaser", true);
        // Swiping the task away stops playback, releases focus and ends the service only when
        // LifecycleHandler reports the app is no longer alive; otherwise playback continues.
        if (!LifecycleHandler.getInstance().isApplicationAlive()) {
            stopTrack(true);
            Logger.d(TAG, "Service is going to stop.Call stopSelf() method");
            stopSelf();
        }
    }

    public void setTrackLaunchState(TrackLaunchState state) {
        // Switched back to PLAYER by setPreviewTrackPrevPos.
        mTrackLaunchState = state;
    }

    private void configPlayer() {
        // Reacts to focus changes. Example: a transient loss while PLAYING pauses and then marks
        // the state STOPPED instead of PAUSED, so the later AUDIOFOCUS_GAIN finds STOPPED with a
        // current track and resumes through playTrack(false).
        Logger.d(TAG, "configPlayer()");

        // Renderer output does not depend on local audio focus, so playback on a DLNA renderer is
        // left as it is.
        if (DeviceObserver.getInstance().getSupportedDevice().getType() == DeviceType.DLNA_RENDERER) {
            return;
        }

        // Updating the player with the new configuration
        if (mState == State.PLAYING) {
            // If we don't have audio focus and can't duck, we have to pause,
            if (mAudioFocus == AudioFocus.NO_FOCUS_DUCK
                    || mAudioFocus == AudioFocus.NO_FOCUS_CANDUCK) {
                pauseTrack();
                // Overrides the PAUSED state set by pauseTrack; STOPPED is what lets the next
                // focus gain restart playback.
                mState = State.STOPPED;
                showNotification();
            } else if (mAudioFocus == AudioFocus.FOCUSED) {
                // We have the focus, so resume playback
                playTrack(false);
            }
        } else if (mState == State.STOPPED && getPlayingTrack() != null) {
            // Any stopped state with a current track resumes here, including stops that a focus
            // loss did not cause.
            playTrack(false);
        }
    }

    private void requstAudioFocus() {
        // Requests permanent music focus unless focus is already held. A denied request leaves
        // mAudioFocus unchanged, and playTrack then sets PLAYING without starting the player.
        if (mAudioFocus == AudioFocus.FOCUSED || mAudioFocusListener == null)
            return;

        Logger.d(TAG, "requstAudioFocus()");
        // Request audio focus for playback
        int result = mAudioManager.requestAudioFocus(mAudioFocusListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            mAudioFocus = AudioFocus.FOCUSED;
    }

    private void abandonAudioFocus() {
        // Focus is only abandoned when it is held. On success the state returns to NO_FOCUS_DUCK,
        // so the next play requests focus again.
        if (mAudioFocus != AudioFocus.FOCUSED || mAudioFocusListener == null)
            return;

        Logger.d(TAG, "abandonAudioFocus()");
        // Abandon audio focus
        int result = mAudioManager.abandonAudioFocus(mAudioFocusListener);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            mAudioFocus = AudioFocus.NO_FOCUS_DUCK;
    }

    /**
     * Each focus change records the new focus kind and lets configPlayer pause or resume.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        /**
         * Called by the system with the appropriate focus change type
         *
         * @param focusChange The type of focus change
         */
        public void onAudioFocusChange(int focusChange) {
            Logger.d(TAG, "focusChange:" + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    mAudioFocus = AudioFocus.FOCUSED;
                    configPlayer();
                    break;

                // Both transient losses are handled alike, including ducking ones; isUserOnCall
                // then blocks new play requests until focus returns.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    mAudioFocus = AudioFocus.NO_FOCUS_CANDUCK;
                    configPlayer();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    mAudioFocus = AudioFocus.NO_FOCUS_DUCK;
                    configPlayer();
            }
        }
    };

    public com.lordetro.captune.model.bo.track.Track getPlayingTrack() {
        Logger.d(TAG, "getPlayingTrack()");
        // Reads TRACK_NOW from the shared playlist with the user flag false; callers check the
        // result for null.
        com.lordetro.captune.model.bo.track.Track track = mCurrentPlayList
                .getTrack(TrackAction.TRACK_NOW, false);
        return track;
    }

    public void changePlayingTrack(int trackPosition) {
        // Jumps to a playlist position the user chose. The old track counts as played in the stats
        // when fewer than 10 s remain. A new position, or position 0 in a one-track list, stops
        // the current track, turns REPEAT_ONE off and starts the chosen track 150 ms later as a
        // user request. Choosing the current track again in a longer list does nothing.
        Logger.d(TAG, "changePlayingTrack()");
        com.lordetro.captune.model.bo.track.Track playingTrack = mCurrentPlayList
                .getTrack(TrackAction.TRACK_NOW, false);
        long currentTime = getTrackCurrentTime();

        if (trackIsNearlyOver(playingTrack.getSongDuration(), currentTime)) {
            PlaylistHelper.updateStatsTable(getBaseContext(), playingTrack, null);
        }

        int playingTrackPosition = mCurrentPlayList.getCurrentTrackPosition();
        if ((getCurrentPlaylistSize() == 1 && playingTrackPosition == 0 && trackPosition == 0) ||
                playingTrackPosition != trackPosition) {
            mCurrentPlayList.setCurrentTrackPosition(trackPosition);

            if (getRepeatMode() == RepeatMode.REPEAT_ONE) {
                setRepeatMode(RepeatMode.REPEAT_OFF);
            }

            removePendingCallback();
            stopTrack(false);
            sHandler.postDelayed(mPlayRunnableFromUser, 150);
        }
    }


    public void addTracksToCurrentPlaylist(
            List<com.lordetro.captune.model.bo.track.Track> tracks, int trackNumber, boolean startPlayingImmediately) {
        // The current track is stopped before the playlist changes, so its position is saved for
        // that track; the new current track then starts 150 ms later as a user request.
        if (startPlayingImmediately) {
            stopTrack(false);
        }

        mCurrentPlayList.addTracksToCurrentPlaylist(tracks, trackNumber);

        if (startPlayingImmediately) {
            // REPEAT_ONE is turned off whenever playback starts immediately from added tracks.
            if (getRepeatMode() == RepeatMode.REPEAT_ONE) {
                setRepeatMode(RepeatMode.REPEAT_OFF);
            }

            removePendingCallback();
            sHandler.postDelayed(mPlayRunnableFromUser, 150);
        }
    }


    private void removePendingCallback() {
        // Removes every pending runnable and message on the shared handler, not just one kind.
        // Each request path calls it before posting, so only the newest request remains.
        sHandler.removeCallbacksAndMessages(null);
    }

    public void appendTracksToCurrentPlaylist(
            List<com.lordetro.captune.model.bo.track.Track> tracks) {
        Logger.d(TAG, "appendTracksToCurrentPlaylist()");
        mCurrentPlayList.appendTracksToCurrentPlaylist(tracks);
    }

    /**
     * Inserts the tracks into the current playlist right after the current track
     *
     * @param tracks
     */
    public void insertTracksToCurrentPlaylist(ArrayList<com.lordetro.captune.model.bo.track.Track> tracks) {
        Logger.d(TAG, "insertTracksToCurrentPlaylist()");
        // Example: with the current track at position 3, the new tracks go in from position 4.
        int trackNumber = mCurrentPlayList.getCurrentTrackPosition() + 1;
        mCurrentPlayList.appendTracksToCurrentPlaylist(tracks, trackNumber);
    }

    public void appendTrackToCurrentPlaylist(
            com.lordetro.captune.model.bo.track.Track track) {
        mCurrentPlayList.appendTrackToCurrentPlaylist(track);
    }

    public void clearCurrentPlaylist() {
        // Stops and releases focus first, then clears the list and sends a track-change update.
        Logger.d(TAG, "clearCurrentPlaylist()");
        stopTrack(true);
        mCurrentPlayList.clearCurrentPlaylist();
        notifyUI(PlayerControllerService.BROADCAST_TRACK_CHANGED);
    }

    public boolean isShuffled() {
        Logger.d(TAG, "isShuffled()");
        return mCurrentPlayList.isShuffled();
    }

    public void toggleShuffleMode() {
        Logger.d(TAG, "toggleShuffleMode()");
        // Changes the playlist order mode and then tells DeviceObserver.
        mCurrentPlayList.toggleShuffleMode();
        notifyUI(BROADCAST_SHUFFLE_STATE_CHANGED);
    }

    public RepeatMode getRepeatMode() {
        Logger.d(TAG, "getRepeatMode()");
        return mCurrentPlayList.getRepeatMode();
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        Logger.d(TAG, "setRepeatMode()");
        // Every change, including the automatic REPEAT_OFF on manual jumps, goes to
        // DeviceObserver.
        mCurrentPlayList.setRepeatMode(repeatMode);
        notifyUI(BROADCAST_REPEAT_STATE_CHANGED);
    }

    public long getTrackDuration() {
        // Prefers the player's reported duration. A value of 0 or less, or no player yet, falls
        // back to the duration stored on the track, and to 0 when there is no track either.
        Logger.d(TAG, "getTrackDuration()");
        long duration = 0L;
        if (mPlayer != null)
            duration = mPlayer.getTrackDuration();
        if (duration <= 0 && getPlayingTrack() != null)
            duration = getPlayingTrack().getSongDuration();
        return duration;
    }

    public long getTrackCurrentTime() {
        // 0 before any player exists.
        long currentTime = 0L;
        if (mPlayer != null) {
            currentTime = mPlayer.getTrackCurrentTime();
        }
        return currentTime;
    }

    public int getTrackProgress() {
        int progress = 0;
        if (mPlayer != null) {
            progress = mPlayer.getProgress();
        }
        return progress;
    }

    public void seekTo(long msec) {
        // Seeks only in PLAYING or PAUSED; a stopped player ignores the request. The media session
        // is refreshed so that lock-screen progress jumps to the new position.
        if (mPlayer != null) {
            if (mState == State.PLAYING || mState == State.PAUSED) {
                mPlayer.seekTo(msec);
                initiateMediaSession(); // to update the media controls
            }
        }
    }

    public int getVolume() {
        // Returns 0 to 100. On a renderer the value comes from DeviceObserver; locally it is 100 /
        // max × stream volume, so max 15 and volume 6 give 40.
        int volProgress;

        if (DeviceObserver.getInstance().getSupportedDevice().getType() == DeviceType.DLNA_RENDERER) {
            volProgress = DeviceObserver.getInstance().getVolume();
        } else {
            volProgress = (int) ((100.0f / getVolumeMaxRange() * mAudioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC)));
        }
        return volProgress;
    }

    /**
     * Sets the volume of the current output device.
     *
     * @param volProgress 0-100
     */
    public void setVolume(int volProgress) {
        Logger.d(TAG, "setVolume() volProgress:" + volProgress);
        // Converts the percentage to the device range with integer division: max 15 and 50 give
        // 750 / 100 = 7, so the result rounds down.
        int side = getVolumeMaxRange() * volProgress / 100;

        if (DeviceObserver.getInstance().getSupportedDevice().getType() == DeviceType.DLNA_RENDERER) {
            // Only a RemotePlayer can set renderer volume; with any other player the request is
            // dropped.
            if (mPlayer != null && mPlayer instanceof RemotePlayer) {
                ((RemotePlayer) mPlayer).setVolume(side);
            }
        } else {
            // Flag 0 changes the stream without showing the system volume UI.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, side, 0);
        }

    }

    public State getPlayerState() {
        return mState;
    }

    public void playPause() {
        // Toggle used by the UI, the notification, media keys and the headset. Pausing first
        // detaches the progress listener. Starting is refused while isUserOnCall; otherwise it
        // attaches the listener, starts the current track as a user request and asks for focus.
        Logger.d(TAG, "playPause()");
        if (DeviceObserver.getInstance().isLoadingDialogRequired()) {
            DeviceObserver.getInstance().setLoadingDialogRequired(false);
        }

        // Marks the request as the user's, so onPlayerError stops rather than skips on failure.
        mIsPlayRequestFromUser = true; // Since this event comes from User.

        if (mState == State.PLAYING) {
            // Pause the playing frame
            removeOnProgressListener();
            pauseTrack();
        } else {
            if (isUserOnCall())
                return;
            setOnProgressListener();

            // Launch the track
            playTrack(true);

            // Request the audio focus for the current playback
            requstAudioFocus();
        }
    }

    /**
     * Pauses the playing track
     */
    private void pauseTrack() {
        Logger.d(TAG, "pauseTrack()");
        // State and observers change before the player is told to pause; if the player then
        // reports PAUSE_TRACK_FAILED, onPlayerError sets PLAYING back.
        mState = State.PAUSED;
        if (mWakeLock != null && mWakeLock.isHeld()) {
            // The wake lock is released on pause so the CPU may sleep while nothing plays.
            mWakeLock.release();
        }

        notifyChanges(PlayerControllerService.BROADCAST_PLAYER_STATE_CHANGED);
        mPlayer.pauseTrack();
        // Ends the current playtime span so paused time is not counted.
        stopTrackingPlaytime();
    }

    private void playTrack(boolean fromUser) {
        // Starts the playlist's current track on the output chosen by DeviceObserver. A transient
        // focus loss only refreshes the UI. A pending fast-forward flag is cleared without
        // playing. With no track in PLAYER mode, a toast explains the empty queue. Otherwise the
        // wake lock is taken and the track goes to the DLNA, Tidal or direct path below.
        Logger.d(TAG, "playTrack()");
        if (DeviceObserver.getInstance().isLoadingDialogRequired()) {
            DeviceObserver.getInstance().setLoadingDialogRequired(false);
        }
        mIsPlayRequestFromUser = fromUser;

        if (isUserOnCall()) {
            notifyChanges(BROADCAST_TRACK_CHANGED);
            return;
        }

        Logger.d(TAG, "Local-playTrack()");

        com.lordetro.captune.model.bo.track.Track track = mCurrentPlayList
                .getTrack(TrackAction.TRACK_NOW, fromUser);
        // A player is picked for the track before any check, so mPlayer changes even when playback
        // then does not start.
        mPlayer = PlayerFactory.getPlayerInstance(this, track);


        if (mFastForward) {
            mFastForward = false;
            notifyUI(PlayerControllerService.BROADCAST_TRACK_CHANGED);
            return;
        }

        if (track == null) {
            if (mTrackLaunchState == TrackLaunchState.PLAYER) {
                Toast.makeText(this,
                        getString(R.string.player_empty_queue_msg),
                        Toast.LENGTH_SHORT).show();
                notifyChanges(BROADCAST_TRACK_CHANGED);
                return;
            }

        }
        if (!mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
        // Renderer output: DLNA tracks are sent as they are, local music and local folder tracks
        // are served by the local media server first, and any other source cannot be played there.
        if (DeviceObserver.getInstance().getSupportedDevice().getType() == DeviceType.DLNA_RENDERER) {
            if (track != null && track.getAudioSourceType() == AudioSourceType.DLNA) {
                // The local media server is needed only for local files, so it is stopped for DLNA
                // tracks.
                MediaServerCtrl.getInstance().stopServer();
                playDLNATracks(track, mPlayer, PLAY_AUDIO, fromUser);
            }
            else if (track != null &&
                    (track.getAudioSourceType() == AudioSourceType.LOCAL_MUSIC
                            || track.getAudioSourceType() == AudioSourceType.LOCAL_FOLDER)) {
                MediaServerCtrl.getInstance().startServer(this);
                // prepareTrack returns the track to hand to the renderer, served through the
                // server started above.
                com.lordetro.captune.model.bo.track.Track modifiedTrack = MediaServerCtrl.getInstance().prepareTrack(track);
                playDLNATracks(modifiedTrack, mPlayer, PLAY_AUDIO, fromUser);
            } else {
                Toast.makeText(this, getString(R.string.dlna_renderer_play_unsuccess_msg), Toast.LENGTH_SHORT).show();
                MediaServerCtrl.getInstance().stopServer();
                // A user request stops and shows the state; an automatic one skips ahead to the
                // next track after 150 ms.
                if (fromUser) {
                    stopTrack(false);
                    notifyChanges(BROADCAST_TRACK_CHANGED);
                } else {
                    removePendingCallback();
                    sHandler.postDelayed(mPlayNextRunnable, 150);
                }
            }
        } else {
            // Local output never needs the media server.
            MediaServerCtrl.getInstance().stopServer();
            if (track != null
                    && track.getAudioSourceType() == AudioSourceType.DLNA) {
                playDLNATracks(track, mPlayer, PLAY_AUDIO, fromUser);
            } else if (track != null
                    && track.getAudioSourceType() == AudioSourceType.TIDAL) {
                playTidalTracks(track, mPlayer, PLAY_AUDIO, fromUser);
            } else {
                // Local files play at once, without an asynchronous check.
                playTrack(mPlayer, track);
                notifyChanges(BROADCAST_TRACK_CHANGED);
            }

        }
    }

    public void playTrack(@NonNull final IPlayer player, com.lordetro.captune.model.bo.track.Track track) {
        // Final start step shared by every path. Sets the data source, asks for focus and sets
        // PLAYING; the player starts only when focus is held. If focus is denied, PLAYING stays
        // set with the player not started, and a later AUDIOFOCUS_GAIN makes configPlayer call
        // playTrack(false). Audiobooks start from getTimeStart, playtime tracking begins, and the
        // genre event goes to analytics.
        player.setMusicDataSource(track);
        requstAudioFocus();
        mState = State.PLAYING;
        if (mAudioFocus == AudioFocus.FOCUSED) {
            player.playTrack(getTimeStart(track));
        }
        startTrackingPlaytime();
        analyticsWrapper.sendEventJoinGroupGenre(track);
    }

    private boolean trackIsNearlyOver(long trackDuration, long currentTime) {
        // Example: duration 180000 and current time 172000 leave 8000 < 10000, so the track counts
        // as played; a negative remainder counts too.
        long timeLimit = 10000L;
        if ((trackDuration - currentTime) < timeLimit) {
            return true;
        }

        return false;
    }


    /**
     * Spans shorter than 2 s between start and stop are not added to the playtime sum.
     */
    private static final int THRESHOLD_PLAYBACK_MILLIS = 2000;
    /**
     * Start time of the current playtime span, 0 when none is open; it is static, so all instances
     * of the service share it.
     */
    private static long lastPlaybackStaredInMillis;

    /**
     * Called when the user presses the next button or the track gets finished
     *
     * @param fromUser
     */
    public void playNextTrack(boolean fromUser) {
        // Reads the current track only to detect an empty queue and, for user skips, to count a
        // track with under 10 s left as played; playNextTrackWithLocalEngine does the actual
        // advance. A transient focus loss refuses the skip. A null current track shows the toast
        // in PLAYER mode and removes the notification.
        Logger.d(TAG, "playNextTrack()");
        if (DeviceObserver.getInstance().isLoadingDialogRequired()) {
            DeviceObserver.getInstance().setLoadingDialogRequired(false);
        }
        mIsPlayRequestFromUser = fromUser;
        if (isUserOnCall()) {
            return;
        }

        com.lordetro.captune.model.bo.track.Track track = mCurrentPlayList.getTrack(TrackAction.TRACK_NOW, fromUser);
        long currentTime = getTrackCurrentTime();

        if (track == null) {
            if (mTrackLaunchState == TrackLaunchState.PLAYER) {
                Toast.makeText(this, getString(R.string.player_empty_queue_msg),
                        Toast.LENGTH_SHORT).show();
            }
            clearNotification();
            return;
        }
        if (fromUser && trackIsNearlyOver(track.getSongDuration(), currentTime)) {
            PlaylistHelper.updateStatsTable(getBaseContext(), track, null);
        }
        playNextTrackWithLocalEngine(fromUser);
    }

    private void playNextTrackWithLocalEngine(boolean isFromUser) {
        // Stops the current track, then asks getNextPlayableTrack for the next entry this output
        // can play. A pending fast-forward is cleared here without playback. While PAUSED
        // (stopTrack keeps that state), only the position moves and the UI is told. Otherwise the
        // source routing follows playTrack, with PLAY_NEXT_AUDIO so that a failed DLNA or Tidal
        // track keeps skipping forward.
        Logger.d(TAG, "playNextTrackWithLocalEngine()");
        stopTrack(false);
        if (mCurrentPlayList.getCurrentPlayListSize() <= 0) {
            Toast.makeText(this, getString(R.string.player_empty_queue_msg),
                    Toast.LENGTH_SHORT).show();
        } else {
            com.lordetro.captune.model.bo.track.Track track = getNextPlayableTrack(
                    isFromUser, TrackAction.TRACK_NEXT);

            if (mFastForward) {
                mFastForward = false;
                notifyUI(PlayerControllerService.BROADCAST_TRACK_CHANGED);
                return;
            }


            if (track != null) {
                if (mWakeLock == null) {
                    return;
                }
                if (mState == State.PAUSED) {
                    notifyChanges(BROADCAST_TRACK_CHANGED);
                    return;
                }
                if (!mWakeLock.isHeld()) {
                    mWakeLock.acquire();
                }
                mPlayer = PlayerFactory.getPlayerInstance(this, track);
                // DLNA and Tidal are checked before the renderer case here. getNextPlayableTrack
                // never returns Tidal tracks for a renderer, so a Tidal track does not reach this
                // branch with renderer output.
                if (track.getAudioSourceType() == AudioSourceType.DLNA) {
                    MediaServerCtrl.getInstance().stopServer();
                    playDLNATracks(track, mPlayer, PLAY_NEXT_AUDIO, isFromUser);
                } else if (track.getAudioSourceType() == AudioSourceType.TIDAL) {
                    MediaServerCtrl.getInstance().stopServer();
                    playTidalTracks(track, mPlayer, PLAY_NEXT_AUDIO, isFromUser);
                } else if (DeviceObserver.getInstance().getSupportedDevice().getType() == DeviceType.DLNA_RENDERER &&
                        (track.getAudioSourceType() == AudioSourceType.LOCAL_MUSIC
                                || track.getAudioSourceType() == AudioSourceType.LOCAL_FOLDER)) {

                    MediaServerCtrl.getInstance().startServer(this);
                    com.lordetro.captune.model.bo.track.Track modifiedTrack = MediaServerCtrl.getInstance().prepareTrack(track);
                    playDLNATracks(modifiedTrack, mPlayer, PLAY_NEXT_AUDIO, isFromUser);
                } else {
                    MediaServerCtrl.getInstance().stopServer();
                    playTrack(mPlayer, track);
                }

            }
        }
        // Sent on every path that did not return early, including the empty-queue toast.
        notifyChanges(BROADCAST_TRACK_CHANGED);
    }

    /**
     * Called when the user presses the previous button
     *
     * @param mIsPlayRequestFromUser
     */

    public void playPrevTrack(boolean mIsPlayRequestFromUser) {
        // Mirrors the next path for the previous entry, but the stop comes before the on-call
        // check, so a refused request still stops playback. A null track or a missing wake lock
        // returns without a track-change update, and a paused player only moves its position.
        Logger.d(TAG, "playPrevTrack()");
        if (DeviceObserver.getInstance().isLoadingDialogRequired()) {
            DeviceObserver.getInstance().setLoadingDialogRequired(false);
        }
        stopTrack(false);
        this.mIsPlayRequestFromUser = mIsPlayRequestFromUser;
        if (isUserOnCall())
            return;
        Logger.d(TAG, "Local-playPrevTrack()");
        if (mCurrentPlayList.getCurrentPlayListSize() <= 0) {
            Toast.makeText(this, getString(R.string.player_empty_queue_msg),
                    Toast.LENGTH_SHORT).show();
        } else {
            com.lordetro.captune.model.bo.track.Track track = getNextPlayableTrack(
                    mIsPlayRequestFromUser, TrackAction.TRACK_PREV);
            if (track == null || mWakeLock == null) {
                return;
            }
            if (mState == State.PAUSED) {
                notifyChanges(BROADCAST_TRACK_CHANGED);
                return;
            }
            if (!mWakeLock.isHeld()) {
                mWakeLock.acquire();
            }
            mPlayer = PlayerFactory.getPlayerInstance(this, track);
            if (track.getAudioSourceType() == AudioSourceType.DLNA) {
                MediaServerCtrl.getInstance().stopServer();
                playDLNATracks(track, mPlayer, PLAY_PREV_AUDIO,
                        mIsPlayRequestFromUser);
            } else if (track.getAudioSourceType() == AudioSourceType.TIDAL) {
                MediaServerCtrl.getInstance().stopServer();
                playTidalTracks(track, mPlayer, PLAY_PREV_AUDIO,
                        mIsPlayRequestFromUser);
            } else if (DeviceObserver.getInstance().getSupportedDevice().getType() == DeviceType.DLNA_RENDERER &&
                    (track.getAudioSourceType() == AudioSourceType.LOCAL_MUSIC
                            || track.getAudioSourceType() == AudioSourceType.LOCAL_FOLDER)) {

                MediaServerCtrl.getInstance().startServer(this);
                com.lordetro.captune.model.bo.track.Track modifiedTrack = MediaServerCtrl.getInstance().prepareTrack(track);
                playDLNATracks(modifiedTrack, mPlayer, PLAY_PREV_AUDIO, mIsPlayRequestFromUser);
            } else {
                MediaServerCtrl.getInstance().stopServer();
                playTrack(mPlayer, track);
            }

        }
        notifyChanges(BROADCAST_TRACK_CHANGED);
    }


    public void playDLNATracks(com.lordetro.captune.model.bo.track.Track track,
                               final IPlayer player, final int playValue, final boolean isFromUser) {
        // Checks that a DLNA track is reachable before playing it. A user request on local output
        // sets the loading dialog flag. With Wi-Fi on, any earlier check is cancelled and a new
        // one runs; success plays the track and reports the state, and failure shows a not-found
        // toast and skips in the direction given by playValue. With Wi-Fi off the skip happens at
        // once, with a toast only for user requests.
        Logger.d(TAG, "playDLNATracks()");
        if (isFromUser && DeviceObserver.getInstance().getSupportedDevice().getType()
                != DeviceType.DLNA_RENDERER) {
            DeviceObserver.getInstance().setLoadingDialogRequired(true);
        }
        if (AppUtils.IsWifiEnabled(this)) {

            if (mTrackReachableTask != null && !mTrackReachableTask.isCancelled()) {
                mTrackReachableTask.cancel(true);
            }

            // The UI shows the new track while the reachability check runs.
            notifyChanges(BROADCAST_TRACK_CHANGED);
            mTrackReachableTask = new AppUtils.TrackReachable(track, new AppUtils.TrackReachable.Callback() {

                @Override
                public void onReachabilityTestPassed() {
                    playTrack(player, track);
                    notifyChanges(BROADCAST_PLAYER_STATE_CHANGED);
                }

                @Override
                public void onReachabilityTestFailed() {
                    if (mToastWiFiOff != null) {
                        mToastWiFiOff.cancel();
                    }
                    mToastWiFiOff = Toast.makeText(PlayerControllerService.this, getString(R.string.player_DLNA_song_not_found),
                            Toast.LENGTH_SHORT);
                    mToastWiFiOff.show();
                    onDlnaTidalTrackFail(playValue);
                }
            });

            // The serial executor runs checks one after another rather than in parallel.
            mTrackReachableTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        } else {
            if (isFromUser) {
                if (mToastWiFiOff != null) {
                    mToastWiFiOff.cancel();
                }
                mToastWiFiOff = Toast.makeText(PlayerControllerService.this,
                        getString(R.string.player_wifi_off_msg),
                        Toast.LENGTH_SHORT);
                mToastWiFiOff.show();
            }
            onDlnaTidalTrackFail(playValue);
        }
    }


    /**
     * This starts playing tidal streams
     *
     * @param track
     * @param player
     */
    public void playTidalTracks(com.lordetro.captune.model.bo.track.Track track,
                                final IPlayer player, final int playValue,
                                final boolean isFullTrackPLay) {
        // Fetches a stream URL before playing a Tidal track. Streaming must be allowed and the
        // track must be streamable; a stored session ID equal to "NA" leads to the login toast
        // instead. The last parameter only decides whether the loading dialog and the explaining
        // toasts are shown. Every failure except sub-status 4006 skips in the direction of
        // playValue; 4006 pauses instead.
        Logger.d(TAG, "playTidalTracks()");

        if (TidalUtils.isTidalStreamingAllowed(this) && track.isStreamable()) {

            notifyChanges(BROADCAST_TRACK_CHANGED);
            // Only one stream request at a time: an unfinished earlier request is cancelled.
            if (mTidalAsyncTask != null && !mTidalAsyncTask.isCancelled())
                mTidalAsyncTask.cancel(true);

            if (!"NA".equalsIgnoreCase(TidalUserPreference.getTidalSessionID(this))) {
                mTidalAsyncTask = new TidalsAsyncTask(
                        new TidalsAsyncTask.IOnTidalAsyncComplete() {
                            @Override
                            public void onTaskCompletion(TidalResponse response) {

                                if (response.isSuccess()) {
                                    // The stream URL becomes the track's path, so the player reads
                                    // from the URL Tidal returned.
                                    track.setPath(response.getStreamUrl());
                                    playTrack(player, track);
                                    notifyChanges(BROADCAST_PLAYER_STATE_CHANGED);
                                } else {
                                    String message = "";
                                    int subStatus = response.getSubStatus();
                                    // TidalUtils maps the sub-status to a string resource for the
                                    // toast.
                                    message = PlayerControllerService.this.getString(TidalUtils.getErrorMesssage(subStatus));

                                    Toast.makeText(PlayerControllerService.this,
                                            message, Toast.LENGTH_SHORT).show();

                                    if (subStatus == 4006) {
                                        pauseTrack();
                                    } else {
                                        onDlnaTidalTrackFail(playValue);
                                    }
                                }
                                // The loading dialog is hidden after every answer, success or
                                // failure.
                                if (DeviceObserver.getInstance().isLoadingDialogRequired()) {
                                    DeviceObserver.getInstance().setLoadingDialogRequired(false);
                                }
                            }
                        }, this);
                // The task shows no progress bar; for full-track requests the loading dialog flag
                // is used instead.
                mTidalAsyncTask.setProgressBarVisibilty(false);
                if (isFullTrackPLay) {
                    DeviceObserver.getInstance().setLoadingDialogRequired(true);
                }
                mTidalAsyncTask.getStreamUrl(TidalRequestType.REQUEST_STREAM_URL,
                        String.valueOf(track.getId()));
            } else {

                if (mToastWiFiOff != null) {
                    mToastWiFiOff.cancel();
                }
                mToastWiFiOff = Toast.makeText(PlayerControllerService.this,
                        getResources().getString(R.string.tidal_settings_no_login_no_play),
                        Toast.LENGTH_SHORT);
                mToastWiFiOff.show();
                onDlnaTidalTrackFail(playValue);
            }
        } else {
            if (isFullTrackPLay) {
                if (mToastWiFiOff != null) {
                    mToastWiFiOff.cancel();
                }

                // The toast names the first failing condition: missing streaming permission first,
                // then a non-streamable track.
                if (!TidalUtils.isTidalStreamingAllowed(this)) {
                    mToastWiFiOff = Toast.makeText(PlayerControllerService.this,
                            getString(R.string.tidal_no_internet_no_streaming_msg),
                            Toast.LENGTH_LONG);
                    mToastWiFiOff.show();
                } else if (!track.isStreamable()) {
                    mToastWiFiOff = Toast.makeText(PlayerControllerService.this,
                            getString(R.string.tidal_error_non_streamable),
                            Toast.LENGTH_LONG);
                    mToastWiFiOff.show();
                }
            }
            onDlnaTidalTrackFail(playValue);
        }
    }

    /**
     * Recovers after a DLNA or Tidal failure: hides the loading dialog and keeps moving in the
     * direction of the request. Example: pressing previous onto an unreachable DLNA track posts
     * mPlayPrevRunnable, which calls playPrevTrack(false) and tries the entry before it. A failed
     * start of the current track counts as a forward move.
     */
    private void onDlnaTidalTrackFail(int playValue) {
        if (DeviceObserver.getInstance().isLoadingDialogRequired()) {
            DeviceObserver.getInstance().setLoadingDialogRequired(false);
        }

        switch (playValue) {
            case PLAY_AUDIO:
                Logger.d(TAG, "onDlnaTidalTrackFail().PLAY_AUDIO");
                removePendingCallback();
                sHandler.postDelayed(mPlayNextRunnable, 150);
                break;

            case PLAY_NEXT_AUDIO:
                Logger.d(TAG, "onDlnaTidalTrackFail().PLAY_NEXT_AUDIO");
                removePendingCallback();
                sHandler.postDelayed(mPlayNextRunnable, 150);
                break;

            case PLAY_PREV_AUDIO:
                Logger.d(TAG, "onDlnaTidalTrackFail().PLAY_PREV_AUDIO");
                removePendingCallback();
                sHandler.postDelayed(mPlayPrevRunnable, 150);
                break;

            default:
                break;
        }
        // The UI is updated directly only while the app is in the foreground.
        if (LifecycleHandler.getInstance().isApplicationForeground()) {
            notifyUI(BROADCAST_TRACK_CHANGED);
        }
    }

    /**
     * Stops the current playing track Sets the state to stopped
     *
     * @param releaseAudioFocus
     */
    public void stopTrack(boolean releaseAudioFocus) {
        // Stops the player but keeps a PAUSED state, so skips while paused stay paused. With a
        // player present, the position is first saved for its track, pending DLNA and Tidal checks
        // are cancelled, and playtime tracking ends. The wake lock is then released. Audio focus
        // is released only when the caller asks for it.
        Logger.d(TAG, "stopTrack()");
        if (mState != State.PAUSED) {
            mState = State.STOPPED;
        }
        if (releaseAudioFocus) {
            abandonAudioFocus();
        }
        if (mPlayer != null) {
            if (mPlayer.getTrack() != null) {
                long currentTime = getCurrentTrackSaveTime(mPlayer.getTrack());
                saveCurrentTime(mPlayer.getTrack(), currentTime);
            }

            if (mTidalAsyncTask != null && !mTidalAsyncTask.isCancelled()) {
                mTidalAsyncTask.cancel(true);
            }
            if (mTrackReachableTask != null && !mTrackReachableTask.isCancelled()) {
                mTrackReachableTask.cancel(true);
            }
            mPlayer.stopTrack();
            stopTrackingPlaytime();
        }
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        notifyUI(BROADCAST_PLAYER_STATE_CHANGED);
    }

    /**
     * Returns the position to save for the track, or 0 if less than 1 second is left
     *
     * @param track
     * @return
     */
    private long getCurrentTrackSaveTime(com.lordetro.captune.model.bo.track.Track track) {
        // Example: duration 200000 and current time 199500 leave 500 < 1000, so 0 is saved and the
        // track starts from the beginning next time.
        long currentTime = getTrackCurrentTime();
        if ((track.getSongDuration() - currentTime) < 1000)
            currentTime = 0L;
        return currentTime;
    }

    /**
     * Notify about a change: updates the lock screen controls and then
     * notifies the UI if the application is in foreground, otherwise shows
     * the notification
     *
     * @param what
     */
    private void notifyChanges(String what) {
        Logger.i(TAG, "notifyChanges()");
        // The lock-screen metadata and session state are refreshed on every change, before the
        // foreground or background update.
        updateLockScreenControls();
        if (LifecycleHandler.getInstance().isApplicationForeground()) {
            notifyUI(what);
        } else {
            showNotification();
        }
    }

    private void sendPlaytime() {
        // Reports the stored playtime sum at most once per 24 hours and never while a span is
        // open. The sum is scaled to a 24-hour window as sum × 86400000 / (delta × 1000); example:
        // a sum of 7200000 over a delta of 172800000 gives 3600. A zero sum leaves the timestamp
        // alone, so the check repeats. A delta of 0 or less, as after the clock moves back, resets
        // the timestamp to now.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        long lastSendTime = 0l;
        long deltaMillis = 0l;

        // A missing timestamp reads as 0, so the first check after install finds a delta far above
        // the interval.
        lastSendTime = AppUtils.getLongFromPref(this, PREF_LAST_SEND_PLAYTIME_TS, 0);
        deltaMillis = currentTime - lastSendTime;

        // Avoid sending events while playing a track OR sending them too often
        if (deltaMillis > SEND_INTERVAL_IN_MILLIS && lastPlaybackStaredInMillis <= 0) {
            long playtimeSumSeconds = 0l;
            long averageSeconds = 0l;

            playtimeSumSeconds = AppUtils.getLongFromPref(this, PREF_PLAYTIME_SUM_SECONDS, 0);
            // Sent only if some playtime was tracked
            if (playtimeSumSeconds > 0) {
                averageSeconds = Math.round(playtimeSumSeconds * (double) SEND_INTERVAL_IN_MILLIS
                        / (deltaMillis * 1000L));
                analyticsWrapper.sendEventSongsSecondsPlayed(averageSeconds);
                AppUtils.putLongToPref(this, PREF_PLAYTIME_SUM_SECONDS, 0L);
                AppUtils.putLongToPref(this, PREF_LAST_SEND_PLAYTIME_TS, currentTime);
            }
        } else if (deltaMillis <= 0) {
            // Otherwise we will never send audio Playtime events when...
            // e-g. on device clock drift back to past
            AppUtils.putLongToPref(this, PREF_LAST_SEND_PLAYTIME_TS, currentTime);
        }
    }


    private void stopTrackingPlaytime() {
        // Closes the open span, adds its length in milliseconds to the stored sum if it exceeds
        // 2000 ms, and then tries to send the report. Example: a span from 10000 to 70000 adds
        // 60000, while a 1500 ms span adds nothing but still closes.
        if (lastPlaybackStaredInMillis > 0) {
            long deltaMillis = 0l;
            long trackedPlaytimeSumSeconds = 0l;

            deltaMillis = Calendar.getInstance().getTimeInMillis() - lastPlaybackStaredInMillis;

            // Threshold to avoid counting something like 200ms, which could happen
            // if playback stop was called on player error e-g.
            if (deltaMillis > THRESHOLD_PLAYBACK_MILLIS) {
                trackedPlaytimeSumSeconds = AppUtils.getLongFromPref(this, PREF_PLAYTIME_SUM_SECONDS, 0);
                trackedPlaytimeSumSeconds += deltaMillis;
                AppUtils.putLongToPref(this, PREF_PLAYTIME_SUM_SECONDS, trackedPlaytimeSumSeconds);
            }
            lastPlaybackStaredInMillis = 0;
        }
        sendPlaytime();
    }

    private void startTrackingPlaytime() {
        // Keeps the first start time when play is called again without a stop, so one span covers
        // back-to-back starts.
        if (lastPlaybackStaredInMillis <= 0) {
            lastPlaybackStaredInMillis = Calendar.getInstance().getTimeInMillis();
        }
    }

    /**
     * Notify the UI about the player's current status
     *
     * @param what
     */
    private void notifyUI(String what) {
        Logger.i(TAG, "notifyUI()");
        // Maps each change kind to the matching DeviceObserver setter; a track change also pushes
        // the current state, and unknown strings are ignored.
        if (BROADCAST_TRACK_CHANGED.equalsIgnoreCase(what)) {
            DeviceObserver.getInstance().setPlayingMediaInfo();
            DeviceObserver.getInstance().setPlayerState(mState);
        } else if (BROADCAST_PLAYER_STATE_CHANGED.equalsIgnoreCase(what)) {
            DeviceObserver.getInstance().setPlayerState(mState);
        } else if (BROADCAST_SHUFFLE_STATE_CHANGED.equalsIgnoreCase(what)) {
            DeviceObserver.getInstance().setIsShuffled();
        } else if (BROADCAST_REPEAT_STATE_CHANGED.equalsIgnoreCase(what)) {
            DeviceObserver.getInstance().setRepeatMode();
        }
    }

    @Override
    public void onTrackCompletion(IPlayer player) {
        // Called by the player at track end. The finished track is counted in the stats and its
        // saved position is reset to 0. In PLAYER mode, any repeat mode schedules the next track,
        // and the temporary queue removes the finished entry and plays what takes its place.
        // Otherwise the last entry stops and resets the position, and any other entry schedules
        // the next one. Outside PLAYER mode it stops and keeps the position.
        Logger.i(TAG, "onTrackCompletion()");
        if (mPlayer != null &&
                mPlayer.getTrack() != null) {
            PlaylistHelper.updateStatsTable(getBaseContext(), mPlayer.getTrack(), null);
            saveCurrentTime(mPlayer.getTrack(), 0L);
        }
        if (mTrackLaunchState == TrackLaunchState.PLAYER) {
            removePendingCallback();
            if (mCurrentPlayList.getRepeatMode() != RepeatMode.REPEAT_OFF) {
                sHandler.postDelayed(mPlayNextRunnable, 150);
            } else if (ContextMenuHelper
                    .getPlaylistMode(PlayerControllerService.this) == PlaylistMode.TEMP_QUEUE) {
                // Example: with three entries, index 2 finishes; after removal the size is 2 and 2
                // >= 2, so the position wraps to 0. An emptied queue skips the wrap.
                int playingTrackPos = mCurrentPlayList
                        .getCurrentTrackPosition();
                mCurrentPlayList.removeCurrentTrack();
                int currentPlayListSize = mCurrentPlayList
                        .getCurrentPlayListSize();
                if (currentPlayListSize > 0
                        && playingTrackPos >= currentPlayListSize) {
                    mCurrentPlayList.setCurrentTrackPosition(0);
                }
                // Focus is released here and requested again by the playTrack that runs 150 ms
                // later.
                stopTrack(true);
                sHandler.postDelayed(mPlayRunnable, 150);
            } else {
                int curTrackPos = mCurrentPlayList
                        .getCurrentTrackPosition();
                // In shuffle mode the end is judged by the shuffle index instead of the list
                // position.
                if (isShuffled()) {
                    curTrackPos = mCurrentPlayList
                            .getCurrentShuffleIndex();
                }
                // Example: five entries with index 4 give 4 >= 4, so playback stops at the end of
                // the list.
                if (curTrackPos >= mCurrentPlayList.getCurrentPlayListSize() - 1) {
                    stopTrack(true);
                    mCurrentPlayList.resetCurrentTrackPosition();
                    notifyChanges(BROADCAST_TRACK_CHANGED);
                } else {
                    sHandler.postDelayed(mPlayNextRunnable, 150);
                }
            }
        } else {
            // The position is read first and restored after the stop, so the same entry stays
            // current.
            int playingTrackPos = mCurrentPlayList.getCurrentTrackPosition();
            stopTrack(false);
            removePendingCallback();
            seekTo(0L);
            mCurrentPlayList.setCurrentTrackPosition(playingTrackPos);
            notifyUI(BROADCAST_PLAYER_STATE_CHANGED);
        }
    }

    private void updateLockScreenControls() {
        // Refreshes the session state and writes title, artist, duration and artwork into the
        // session metadata. Local music gets decoded album art at once. DLNA and Tidal tracks get
        // the generic cover first, then their preview image from ImageHttpLoader, which overwrites
        // the art when it arrives. Other sources only refresh the state.
        Logger.i(TAG, "updateLockScreenControls()");
        initiateMediaSession();
        com.lordetro.captune.model.bo.track.Track playingTrack = getPlayingTrack();
        if (playingTrack != null) {

            mSongTitle = playingTrack.getTitle();
            mArtistName = playingTrack.getArtist();
            DisplayMetrics metrics = getResources().getDisplayMetrics();

            int lockScreenWidth = 0;
            int lockScreenHeight = 0;

            // The larger screen side is always passed as the width, so both orientations ask for
            // the same bitmap size.
            if (metrics.widthPixels > metrics.heightPixels) {
                // landscape
                lockScreenWidth = metrics.widthPixels;
                lockScreenHeight = metrics.heightPixels;
            } else {
                // portrait
                lockScreenWidth = metrics.heightPixels;
                lockScreenHeight = metrics.widthPixels;
            }

            Bitmap decodedBitmap = null;
            AudioSourceType audioSourceType = playingTrack.getAudioSourceType();
            if (audioSourceType != null)
                if (audioSourceType.equals(AudioSourceType.LOCAL_MUSIC)) {

                    decodedBitmap = AppUtils.decodeAlbumBitmapNotification(
                            this, playingTrack.getAlbumID(), lockScreenWidth,
                            lockScreenHeight);

                    builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST,
                            mArtistName);
                    builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE,
                            mSongTitle);
                    builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, playingTrack.getSongDuration());
                    builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                            decodedBitmap);
                    mediaSession.setMetadata(builder.build());

                } else if (audioSourceType.equals(AudioSourceType.DLNA) || audioSourceType.equals(AudioSourceType.TIDAL)) {

                    Bitmap bitmap = AppUtils
                            .decodeSampledBitmapFromResource(getResources(),
                                    R.drawable.general_cover,
                                    lockScreenWidth, lockScreenHeight);
                    bitmap = bitmap.copy(bitmap.getConfig(), true);
                    builder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, mArtistName);
                    builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, mSongTitle);
                    builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, playingTrack.getSongDuration());
                    builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                    mediaSession.setMetadata(builder.build());
                    if (mImageLoader == null) {
                        mImageLoader = new ImageHttpLoader(this);
                    }
                    mImageLoader.displayImageCallback(
                            playingTrack.getPreviewPath(),
                            new ImageHttpLoader.ImageHttpBitmapCallback() {
                                @Override
                                public void getBitmap(Bitmap bitmap) {
                                    // A recycled bitmap cannot be copied, so such answers are
                                    // dropped.
                                    if (!bitmap.isRecycled()) {
                                        bitmap = bitmap.copy(bitmap.getConfig(),
                                                true);
                                        builder.putString(
                                                MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST,
                                                mArtistName);
                                        builder.putString(
                                                MediaMetadataCompat.METADATA_KEY_TITLE,
                                                mSongTitle);
                                        builder.putLong(
                                                MediaMetadataCompat.METADATA_KEY_DURATION,
                                                playingTrack.getSongDuration());
                                        builder.putBitmap(
                                                MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                                                bitmap);
                                        mediaSession.setMetadata(builder
                                                .build());
                                    }
                                }
                            }, true);
                }
        }
    }

    private void showNotification() {

        // Builds the custom player notification and puts the service in the foreground with id 1,
        // the id that clearNotification and onDestroy cancel and updateNotificationAlbumArt
        // reposts. It is skipped while the player screen is in the foreground and when there is no
        // current track. The three buttons broadcast the action "notification" with their view id
        // as an extra, which NotificationListener reads.
        Logger.i(TAG, "showNotification()");

        // No notification while the player is shown in foreground
        if (mTrackLaunchState == TrackLaunchState.PLAYER && LifecycleHandler.getInstance().isApplicationForeground()) {
            return;
        }
        // Ongoing and no-clear flags keep the notification from being swiped away.
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mNotification.visibility = Notification.VISIBILITY_PUBLIC;
        }

        mNotification.icon = R.drawable.general_logo;
        RemoteViews contentViewPlayer = new RemoteViews(getPackageName(),
                R.layout.layout_player_notification);

        com.lordetro.captune.model.bo.track.Track track = getPlayingTrack();
        if (track == null)
            return;
        String songName = track.getTitle();
        String artistName = track.getArtist();

        contentViewPlayer.setTextViewText(
                R.id.txt_view_notification_songname, songName);
        contentViewPlayer.setTextViewText(R.id.txt_view_notification_artist,
                artistName);

        // Play and Pause button functionality
        if (getPlayerState() == State.PLAYING) {
            // The button shows pause while playing and play otherwise, each with a matching
            // content description.
            contentViewPlayer.setImageViewResource(
                    R.id.img_view_notification_play, R.drawable.player_pause);
            contentViewPlayer.setContentDescription(R.id.img_view_notification_play, getResources().getString(R.string.img_pause));
        } else {
            contentViewPlayer.setImageViewResource(
                    R.id.img_view_notification_play, R.drawable.player_play);
            contentViewPlayer.setContentDescription(R.id.img_view_notification_play, getResources().getString(R.string.img_play));
        }

        contentViewPlayer.setImageViewResource(R.id.img_view_notification_forward, R.drawable.player_forward);
        contentViewPlayer.setImageViewResource(R.id.img_view_notification_close, R.drawable.general_close);

        mNotification.contentView = contentViewPlayer;
        // Tapping the body of the notification opens the home activity as a launcher start.
        Intent notificationIntent = new Intent(this, HomeActivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mNotification.contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        mNotification.flags |= Notification.FLAG_NO_CLEAR;

        // pending Intent for close btn
        Intent closeIntent = new Intent("notification");
        // Each button has its own request code (0, 1, 2). PendingIntent matching ignores extras,
        // so with one code the three intents would share one PendingIntent, and
        // FLAG_UPDATE_CURRENT would give every button the last extra.
        Bundle closeBundle = new Bundle();
        closeBundle.putInt("userInput", R.id.img_view_notification_close);
        closeIntent.putExtras(closeBundle); // package the data and add it to
        // a bundle
        contentViewPlayer.setOnClickPendingIntent(
                R.id.img_view_notification_close, PendingIntent.getBroadcast(
                        this, 0, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // pending Intent for forward button
        Intent forwardIntent = new Intent("notification");
        Bundle forwardBundle = new Bundle();
        forwardBundle.putInt("userInput", R.id.img_view_notification_forward);
        forwardIntent.putExtras(forwardBundle); // package the data and add it
        // to a bundle
        contentViewPlayer.setOnClickPendingIntent(
                R.id.img_view_notification_forward,
                PendingIntent.getBroadcast(this, 1, forwardIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

        // pending Intent for play/pause button
        Intent playIntent = new Intent("notification");
        Bundle playBundle = new Bundle();
        playBundle.putInt("userInput", R.id.img_view_notification_play);
        playIntent.putExtras(playBundle); // package the data and add it to
        // a bundle
        contentViewPlayer.setOnClickPendingIntent(
                R.id.img_view_notification_play,
                PendingIntent.getBroadcast(this, 2, playIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT));

        int notfnWidth = (int) getResources().getDimension(
                R.dimen.notification_album_cover_width);
        int notfnHeight = (int) getResources().getDimension(
                R.dimen.notification_album_cover_height);
        // Local music shows decoded album art; every other source starts with the generic cover.
        AudioSourceType audioSourceType = track.getAudioSourceType();
        if (audioSourceType != null)
            if (audioSourceType.equals(AudioSourceType.LOCAL_MUSIC)) {
                Bitmap decodedBitmap;
                decodedBitmap = AppUtils.decodeAlbumBitmapNotification(this,
                        track.getAlbumID(), notfnWidth, notfnHeight);
                contentViewPlayer.setImageViewBitmap(
                        R.id.img_view_notifcation_albumcover, decodedBitmap);

            } else {
                Bitmap bitmap = AppUtils.decodeSampledBitmapFromResource(
                        getResources(), R.drawable.general_cover, notfnWidth,
                        notfnHeight);
                contentViewPlayer.setImageViewBitmap(
                        R.id.img_view_notifcation_albumcover, bitmap);
            }
        // Foreground mode keeps the service running in the background during playback.
        startForeground(1, mNotification);

        // Stores the playing position each time the notification is rebuilt.
        ContextMenuHelper.setLastPlayingTrack(getApplicationContext(), CurrentPlayList.getInstance().getPlayingTrackPosition());

        updateNotificationAlbumArt(track, contentViewPlayer);
    }

    private void updateNotificationAlbumArt(
            com.lordetro.captune.model.bo.track.Track track,
            final RemoteViews notifictncontentVwPlyr) {
        // For DLNA and Tidal tracks, loads the preview image. When it arrives it is set on the
        // RemoteViews already attached to mNotification, and id 1 is reposted so the cover
        // replaces the placeholder.
        AudioSourceType audioSourceType = track.getAudioSourceType();
        if (audioSourceType != null
                && (audioSourceType.equals(AudioSourceType.DLNA) || audioSourceType.equals(AudioSourceType.TIDAL))) {
            if (mImageLoader == null) {
                mImageLoader = new ImageHttpLoader(this);
            }

            mImageLoader.displayImageCallback(track.getPreviewPath(),
                    new ImageHttpLoader.ImageHttpBitmapCallback() {

                        @Override
                        public void getBitmap(Bitmap bitmap) {

                            if (!bitmap.isRecycled()) {
                                bitmap = bitmap.copy(bitmap.getConfig(), true);
                                notifictncontentVwPlyr.setImageViewBitmap(
                                        R.id.img_view_notifcation_albumcover,
                                        bitmap);
                                mNotificationManager.notify(1, mNotification);
                            }
                        }

                    }, true);
        }
    }

    private class NotificationListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Notification button clicks are ignored while the loading dialog is shown; forward
            // and play/pause use the same 150 ms debounce as other requests.
            if (!DeviceObserver.getInstance().isLoadingDialogRequired()) {
                int listenerId = intent.getIntExtra("userInput", 0);
                // Close removes the notification, stops playback with focus release, and ends the
                // service only when the app is no longer alive.
                if (listenerId == R.id.img_view_notification_close) {
                    Logger.d(TAG, "Close btn is presseed in Notification");
                    clearNotification();

                    Logger.d(TAG, "Application is no longer alive");
                    stopTrack(true);
                    if (!LifecycleHandler.getInstance()
                            .isApplicationAlive()) {
                        Logger.d(TAG,
                                "Service is going to stop.Call stopSelf() method");
                        stopSelf();
                    }

                } else if (listenerId == R.id.img_view_notification_forward) {
                    Logger.d(TAG, "Forward btn is presseed in Notification");
                    removePendingCallback();
                    sHandler.postDelayed(mPlayNextFromNotifiRunnable, 150);
                } else if (listenerId == R.id.img_view_notification_play) {
                    Logger.d(TAG, "Play/Pause btn is presseed in Notification");
                    removePendingCallback();
                    sHandler.postDelayed(mPlayPauseRunnable, 150);

                }
            }
        }
    }

    private void clearNotification() {
        // Leaves foreground mode, which removes the notification, and also cancels id 1; sets the
        // context panel teaser preference to false.
        Logger.d(TAG, "clearNotification()");
        AppUtils.putBooleanToPref(this, "contextPanelTeaser", false);
        stopForeground(true);
        mNotificationManager.cancel(1);
    }

    public void relaseResources() {
        // Stops all activity: marks the state STOPPED, cancels pending DLNA and Tidal checks,
        // releases the player, and gives up focus and the wake lock. It is also the last playback
        // step of onDestroy.
        Logger.d(TAG, "relaseResources()");
        mState = State.STOPPED;

        if (mTidalAsyncTask != null && !mTidalAsyncTask.isCancelled())
            mTidalAsyncTask.cancel(true);
        if (mTrackReachableTask != null && !mTrackReachableTask.isCancelled()) {
            mTrackReachableTask.cancel(true);
        }
        if (mPlayer != null) {
            mPlayer.relaseResources(true);
        }
        abandonAudioFocus();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @Override
    public boolean onPlayerError(IPlayer player, int what, int extra) {
        // PAUSE_TRACK_FAILED undoes the PAUSED state that pauseTrack set before asking the player.
        // Any other error hides the loading dialog and shows extra as a string resource when it is
        // not 0. It then stops on a user request or skips to the next track on an automatic one.
        // Playtime tracking ends in both cases.
        if (what == PAUSE_TRACK_FAILED) {
            mState = State.PLAYING;
            notifyChanges(BROADCAST_PLAYER_STATE_CHANGED);
        } else {
            if (DeviceObserver.getInstance().isLoadingDialogRequired()) {
                DeviceObserver.getInstance().setLoadingDialogRequired(false);
            }
            if (mToastWiFiOff != null) {
                mToastWiFiOff.cancel();
            }

            if (extra != 0) {
                mToastWiFiOff = Toast.makeText(PlayerControllerService.this,
                        getString(extra), Toast.LENGTH_LONG);
                mToastWiFiOff.show();
            }
            if (mIsPlayRequestFromUser) {
                stopTrack(false);
                notifyChanges(BROADCAST_TRACK_CHANGED);
            } else {
                removePendingCallback();
                sHandler.postDelayed(mPlayNextRunnable, 150);
            }

        }
        stopTrackingPlaytime();
        return true;
    }

    @Override
    public void onApplicationForeground() {
        Logger.d(TAG, "onApplicationForeground()");
        // The UI takes over, so the notification is removed and the session state refreshed.
        clearNotification();
        initiateMediaSession();
    }

    @Override
    public void onApplicationBackground() {
        Logger.d(TAG, "onApplicationBackground()");
        // In the background the notification takes the place of UI updates; without active
        // playback, focus is given up so other apps can take it.
        showNotification();

        // if player is not playing we discard resources
        if (mState != State.PLAYING) {
            abandonAudioFocus();
        }
    }

    public boolean removeTracksbyId(List<com.lordetro.captune.model.bo.track.Track> tracks) {
        // Removes the given tracks from the playlist. When the playing track is among them,
        // playback stops and, in PLAYER mode, whatever is current afterwards starts 150 ms later.
        // In the background an emptied playlist also removes the notification. Returns false only
        // for a null or empty list.
        boolean isRemoved = false;

        if (tracks != null && tracks.size() > 0) {
            // Read before removal so it can be compared with the removed tracks; contains relies
            // on Track.equals.
            com.lordetro.captune.model.bo.track.Track track = getPlayingTrack();
            CurrentPlayList.getInstance().removeTracksByID(tracks);

            if (tracks.contains(track)) {
                stopTrack(false);
                removePendingCallback();
                if (mTrackLaunchState == TrackLaunchState.PLAYER) {
                    sHandler.postDelayed(mPlayRunnable, 150);
                }
            }

            if (!LifecycleHandler.getInstance().isApplicationForeground() &&
                    mCurrentPlayList.getCurrentPlayListSize() <= 0) {
                clearNotification();
            }

            isRemoved = true;
        }

        return isRemoved;
    }

    public void removeCurrentlyPlaylingTrack() {
        // Removes the entry at the current position, which then restarts playback through
        // removeTrackByPos.
        removeTrackByPos(getCurrentTrackPosition());
    }

    public void removeTrackByPos(int trackPostion) {
        new StringBuilder("removeTrackByPos:").append(trackPostion);
        // Compared with the position from before removal, to tell whether the playing entry went
        // away. If so, REPEAT_ONE is turned off and the new current entry starts as a user
        // request.
        int currentTrackPositon = getCurrentTrackPosition();
        mCurrentPlayList.removeTrackByPosition(trackPostion);
        if (currentTrackPositon == trackPostion) {
            if (getRepeatMode() == RepeatMode.REPEAT_ONE) {
                setRepeatMode(RepeatMode.REPEAT_OFF);
            }
            stopTrack(false);
            removePendingCallback();
            sHandler.postDelayed(mPlayRunnableFromUser, 150);
        }
    }

    public int getCurrentTrackPosition() {
        Logger.d(TAG, "getCurrentTrackPosition()");
        return mCurrentPlayList.getCurrentTrackPosition();
    }

    public void sortTrack(int target, int source) {
        Logger.d(TAG, "sortTrack()");
        // The arguments reach the playlist in reverse order: source first, then target.
        mCurrentPlayList.sortTrack(source, target);
    }

    public void saveCurrentTime(@NonNull com.lordetro.captune.model.bo.track.Track track, long currentTime) {
        new StringBuilder("saveCurrentTime: ").append(currentTime);
        // Stores the position on the track and in the stats table; getTimeStart reads it back for
        // audiobooks.
        track.setCurrentPlayTime(currentTime);
        PlaylistHelper.updateStatsTablePlayTime(this, track, null);
    }

    public int getCurrentPlaylistSize() {
        return mCurrentPlayList.getCurrentPlayListSize();
    }

    public void setPreviewTrackPrevPos(int trackPosition) {
        stopTrack(false);
        mCurrentPlayList.setCurrentTrackPosition(trackPosition);
        // showNotification runs before the mode switch, so it still sees the previous launch state
        // when deciding whether to skip.
        showNotification();
        setTrackLaunchState(TrackLaunchState.PLAYER);
    }

    public int getVolumeMaxRange() {
        // The renderer range comes from DeviceObserver; the local range is the music stream
        // maximum read in onCreate.
        if (DeviceObserver.getInstance().getSupportedDevice().getType() == DeviceType.DLNA_RENDERER) {
            return DeviceObserver.getInstance().getVolumeMaxRange();
        }

        return mStreamMusicMaxVolume;
    }

    public void checkIfVolActionsSupported() {
        // On a renderer, the selected device is set on the remote player and asked for volume
        // support. Locally, renderer volume polling stops, volume actions are marked supported,
        // and a volume event is sent so the UI updates.
        if (DeviceObserver.getInstance().getSupportedDevice().getType() == DeviceType.DLNA_RENDERER) {
            RemotePlayer.getRemotePlayerInstace(this).setSelectedDMRDevice();
            RemotePlayer.getRemotePlayerInstace(this).isVolumeActionsSupported();
        } else {
            RemotePlayer.getRemotePlayerInstace(this).stopPoolingRendererVolume();
            DeviceObserver.getInstance().setVolActionSupported(true);
            DeviceObserver.getInstance().triggerVolumeChangeEvent();
        }
    }

    private long getTimeStart(com.lordetro.captune.model.bo.track.Track tracks) {
        // Only audiobooks resume: the saved position is read from the stats table, after looking
        // up the database ID if the track has none. Example: a saved 65000 gives a start of 60000,
        // while a saved 4000 is not above 5000 and stays 4000. Other genres start at 0.
        long startTime = 0;
        if (TrackGenreHelper.isTrackAudiobook(tracks, this)) {
            if (tracks.getDbID() <= 0) {
                tracks.setDbID(PlaylistHelper.checkTrackInDBReturnsID(tracks, null));
            }
            startTime = PlaylistHelper.getCurrentPlayTimeByTrackID(this, tracks.getDbID(), null);
            if (startTime > TIME_GO_BACK) {
                startTime -= TIME_GO_BACK;
            }
        }
        return startTime;
    }

    public class LocalBinder extends Binder {
        /**
         * Binder for clients in the same process; getService hands out the service itself.
         */
        public PlayerControllerService getService() {
            return PlayerControllerService.this;
        }
    }

    @Override
    public void onFftDataReceived(float[] fftdata) {
        FFTDataObserver.getInstance().setFFTData(fftdata);
    }

    /*
     * Get the current track progress and notified user about the progress
     */
    @Override
    public void onTrackProgress(int trackProgress) {
        // The first positive progress shows that audio is playing, so the loading dialog is
        // hidden; every value goes to TrackProgressObserver.
        if (trackProgress > 0
                && DeviceObserver.getInstance().isLoadingDialogRequired()) {
            DeviceObserver.getInstance().setLoadingDialogRequired(false);
        }
        TrackProgressObserver.getInstance().setTrackProgress(trackProgress);
    }

    public void setOnProgressListener() {
        // Progress is taken from the LocalPlayer singleton whichever player is current.
        LocalPlayer.getLocalPlayerInstance(this).setOnProgressListener(this);
    }

    public void removeOnProgressListener() {
        LocalPlayer.getLocalPlayerInstance(this).removeOnProgressListener();
    }

    /**
     * Runnables for media key events
     */
    Runnable mPlayPauseRunnable = new Runnable() {
        @Override
        public void run() {
            playPause();
            // Clears the double-click flag after the delayed toggle, so the next headset click
            // starts fresh.
            mWasDoubleClickDetected = false;
        }
    };

    /**
     * Automatic next, also the target of double clicks, completion and failure skips; it ends a
     * headset double-click sequence.
     */
    Runnable mPlayNextRunnable = new Runnable() {
        public void run() {
            playNextTrack(false);
            mWasDoubleClickDetected = false;
        }
    };

    /**
     * User next from intents and media keys; unlike the automatic runnable, it leaves the
     * double-click flag alone.
     */
    Runnable mPlayNextUserRunnable = new Runnable() {
        public void run() {
            playNextTrack(true);
        }
    };
    /**
     * Next from the notification button, run as a user request.
     */
    Runnable mPlayNextFromNotifiRunnable = new Runnable() {
        public void run() {
            playNextTrack(true);
        }
    };
    /**
     * The two previous runnables differ only in the user flag.
     */
    Runnable mPlayPrevRunnable = new Runnable() {
        public void run() {
            playPrevTrack(false);
        }
    };
    Runnable mPlayPrevUserRunnable = new Runnable() {
        public void run() {
            playPrevTrack(true);
        }
    };

    /**
     * Plays whatever is current, as an automatic or a user request.
     */
    Runnable mPlayRunnable = new Runnable() {
        public void run() {
            playTrack(false);
        }
    };

    Runnable mPlayRunnableFromUser = new Runnable() {
        public void run() {
            playTrack(true);
        }
    };

    @Override
    public void onDestroy() {
        // Tears down in order: DLNA search, the media server, state saving in the background, the
        // notification, the media session, the receivers and the device connections, then playback
        // resources and the lifecycle listener.
        super.onDestroy();

        Logger.e(TAG, "onDestroy()");

        if (mDLANAllShareProxy != null) {
            mDLANAllShareProxy.exitSearch(true);
            mDLANAllShareProxy.exitSearch(false);
        }
        MediaServerCtrl.getInstance().stopServer();
        // The current state is saved on a pool thread, so onDestroy does not wait for it.
        new SaveCurrentStateAsyncTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR);

        if (mNotificationManager != null) {
            mNotificationManager.cancel(1);
        }
        if (mediaSession != null) {
            mediaSession.release();
        }

        if (mNotificationListener != null) {
            unregisterReceiver(mNotificationListener);
        }
        if (mPlayerVolumeReceiver != null) {
            unregisterReceiver(mPlayerVolumeReceiver);
            mPlayerVolumeReceiver = null;
        }
        if (mAudioDeviceReceiver != null) {
            unregisterReceiver(mAudioDeviceReceiver);
            mAudioDeviceReceiver = null;
        }
        if (mLockScreenReceiver != null) {
            unregisterReceiver(mLockScreenReceiver);
        }
        if (mDeviceController != null) {
            mDeviceController.disconnectAllDevices();
        }

        relaseResources();
        //Removing LifecycleListener from the lifecyclehandler
        LifecycleHandler.getInstance().removeListener(this);
    }

    /**
     * Saves the app state through AppUtils off the main thread.
     */
    private class SaveCurrentStateAsyncTask extends
            AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            AppUtils.saveCurrentState(getApplicationContext());
            return null;
        }
    }

    /*
     * Checks whether the user is on a call, i.e. the audio focus is lost transiently.
     */
    private boolean isUserOnCall() {
        // A transient focus loss counts as a call: the toast explains why, and callers drop their
        // play request. A permanent loss or missing focus does not block.
        Logger.i(TAG, "isUserOnCall()");

        if (mAudioFocus == AudioFocus.NO_FOCUS_CANDUCK) {
            String callProgressMsg = getResources().getString(
                    R.string.player_call_progress_msg);
            Toast.makeText(this, callProgressMsg, Toast.LENGTH_LONG).show();
            return true;
        }

        return false;
    }

    /**
     * To get the next iterated track that can be played on the current device.
     *
     * @param isUserRequest if request originated from User.
     */
    private com.lordetro.captune.model.bo.track.Track getNextPlayableTrack(
            boolean isUserRequest, TrackAction trackAction) {
        // Calls getTrack with the given action up to once per playlist entry and returns the first
        // track the current output can play, or null when none qualifies or the list is empty. On
        // a renderer, only DLNA, local music and local folder tracks qualify, and only with Wi-Fi
        // on. Locally, Tidal tracks need streaming permission and a streamable track, and DLNA
        // tracks need Wi-Fi. A null result uses up an attempt.
        Logger.i(TAG, "getNextPlayableTrack()");
        // Try at most once per playlist entry
        for (int attempt = 0; attempt < mCurrentPlayList.getCurrentPlayListSize(); attempt++) {
            com.lordetro.captune.model.bo.track.Track track = mCurrentPlayList.getTrack(trackAction,
                    isUserRequest);
            if (track == null) {
                continue;
            }

            boolean isUnplayable;
            if (DeviceObserver.getInstance().getSupportedDevice().getType() == DeviceType.DLNA_RENDERER) {
                isUnplayable = !(track.getAudioSourceType() == AudioSourceType.DLNA
                        || track.getAudioSourceType() == AudioSourceType.LOCAL_MUSIC
                        || track.getAudioSourceType() == AudioSourceType.LOCAL_FOLDER)
                        || !AppUtils.IsWifiEnabled(this);
            } else {
                isUnplayable = (track.getAudioSourceType() == AudioSourceType.TIDAL
                        && !(TidalUtils.isTidalStreamingAllowed(this) && track.isStreamable()))
                        || (track.getAudioSourceType() == AudioSourceType.DLNA
                        && !AppUtils.IsWifiEnabled(this));
            }
            if (!isUnplayable) {
                return track;
            }
        }

        return null;
    }

    /**
     * This receiver will get called when volume bttns are pressed
     */
    private BroadcastReceiver mPlayerVolumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hardware volume changes are forwarded only for local output, and only when volume
            // actions are supported.
            Logger.d(TAG, "PlayerVolumeReceiver.onReceive()");
            if (DeviceObserver.getInstance().isVolActionSupported() && DeviceObserver
                    .getInstance().getSupportedDevice().getType() != DeviceType.DLNA_RENDERER) {
                DeviceObserver.getInstance().triggerVolumeChangeEvent();

            }
        }
    };

    private BroadcastReceiver mLockScreenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            new StringBuilder("mLockScreenReceiver")
                    .append(intent.getAction());

            // Screen off sets mLockScreenStatus and, while playing in PLAYER mode, asks for focus
            // again and refreshes the lock-screen metadata; user present clears the status.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                mLockScreenStatus = true;
                if (mTrackLaunchState == TrackLaunchState.PLAYER
                        && mState == State.PLAYING) {
                    requstAudioFocus();
                    updateLockScreenControls();
                }
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                mLockScreenStatus = false;
            }
        }
    };


    /**
     * Receives media buttons and transport controls from the session. Each key acts on ACTION_DOWN
     * only. Next and play/pause use the 150 ms debounce, the headset hook goes to click detection,
     * previous goes through playPrevious, and stop is only logged.
     */
    private final MediaSessionCompat.Callback mMediaSessionCallback =
            new MediaSessionCompat.Callback() {

                /**
                 * Handles the media button events from headsets, remotes and
                 * the lock screen.
                 * @param mediaButtonEvent
                 * @return
                 */
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                    // A becoming-noisy intent, as when headphones are unplugged, pauses a playing
                    // track.
                    if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(mediaButtonEvent.getAction())) {
                        if (mState == State.PLAYING) {
                            pauseTrack();
                        }
                    } else if (mediaButtonEvent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
                        KeyEvent event = (KeyEvent) mediaButtonEvent.getExtras().get(Intent.EXTRA_KEY_EVENT);
                        if (event != null) {
                            new StringBuilder("onMediaButtonEvent(), KeyCode: ").append(event.getKeyCode());
                            new StringBuilder(", KeyAction: ").append(event.getAction());
                            int keyCode = event.getKeyCode();
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_MEDIA_NEXT:
                                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                                        return false;
                                    }
                                    // this catches next button events coming from e.g. bluetooth media buttons
                                    removePendingCallback();
                                    sHandler.postDelayed(mPlayNextUserRunnable, 150);
                                    break;
                                case KeyEvent.KEYCODE_HEADSETHOOK:
                                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                        // headset hook events are only handled on ACTION_DOWN
                                        handleHeadsetHook(event.getEventTime());
                                    }
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PLAY:
                                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                                        return false;
                                    }
                                    removePendingCallback();
                                    sHandler.postDelayed(mPlayPauseRunnable, 150);
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                                        return false;
                                    }
                                    playPrevious(true);
                                    // this catches previous button events coming from e.g. bluetooth media buttons
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_STOP:
                                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                                        return false;
                                    }
                                    Logger.e(TAG, "onMediaButtonEvent():-KEYCODE_MEDIA_STOP");
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                                        return false;
                                    }
                                    // Fast-forward jumps 3000 ms. Example: at 178000 of a 180000
                                    // track the target 181000 passes the end, so no seek happens;
                                    // the fast-forward flag is set and the next track start
                                    // returns without playing.
                                    long currentTime = getTrackCurrentTime();
                                    long newTime = currentTime + 3000;
                                    if (newTime >= getTrackDuration()) {
                                        setFastForward(true);
                                    } else {
                                        seekTo(newTime);
                                    }
                                    break;
                                case KeyEvent.KEYCODE_MEDIA_REWIND:
                                    // Rewind jumps back 3000 ms on key down. Within the first 3 s
                                    // it seeks to 0 and stops, and the matching key up starts the
                                    // track again as a user request when the target computed then
                                    // is still 0 or less. Example: at 2000 the target is -1000.
                                    long currentTime1 = getTrackCurrentTime();
                                    long newTime1 = currentTime1 - 3000;
                                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                        if (newTime1 <= 0) {
                                            seekTo(0);
                                            stopTrack(false);
                                        } else {
                                            seekTo(newTime1);
                                        }
                                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                                        if (newTime1 <= 0) {
                                            // Play from beginning
                                            playTrack(true);
                                        }
                                    }
                                    break;
                                default:
                            }
                        }
                    }
                    // The intent then also goes to the default session handling.
                    return super.onMediaButtonEvent(mediaButtonEvent);
                }

                @Override
                public void onSeekTo(long pos) {
                    // Seek requests from session controllers follow the same PLAYING or PAUSED
                    // rule as seekTo.
                    seekTo(pos);
                }


            };

}
