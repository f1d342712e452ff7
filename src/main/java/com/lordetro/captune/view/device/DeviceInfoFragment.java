/*
 * Shows one supported device's name, icon and scrollable description, with a button that opens the
 * device's info link in a browser and, when the device has a video id, an embedded YouTube player.
 * onCreateView takes the device, and on recreation the last YouTube playback state, from the saved
 * bundle or from the arguments. It then either starts player initialization and watches
 * connectivity, or reweights the layout so the description fills the space. After initialization
 * the playback listener keeps YouTube and the app's own audio service from playing together. The
 * host activity must implement IYouTubeListener to hear of fullscreen changes, and handleBackPress
 * leaves fullscreen before finishing the activity.
 */
package com.lordetro.captune.view.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.model.SupportedDevice;
import com.lordetro.captune.model.SupportedDeviceModel;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.BaseActivity;
import com.lordetro.captune.view.BaseFragment;

public class DeviceInfoFragment extends BaseFragment implements View.OnClickListener, YouTubePlayer.OnInitializedListener {
	private static final String TAG = "DeviceInfoFragment";
	private static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
	
	public static final String EXTRA_SUPPORTED_DEVICE = "extra.supported_device";
	/**
	 * Key under which the last YouTube playback state is saved, so a restored player can be
	 * resumed or paused to match it.
	 */
	public static final String EXTRA_YOUTUBE_PLAYER_STATE = "extra.youtube_player_state";
	/**
	 * The host activity, cast in onAttach; told whenever the player enters or leaves fullscreen.
	 */
	private IYouTubeListener mYouTubeListener;
	private LinearLayout mYoutubeLayout;
	private SupportedDeviceModel mDevice;
	private ConnectivityManager mConnectionMgr;
    private YouTubePlayer mYouTubePlayer;
    private YoutubePlaybackEventListener mYoutubePlaybackEventListener;
	private YouTubePlayer.PlayerStateChangeListener mYoutubePlayerStateListener;
	private YouTubePlayer.OnFullscreenListener mFullScreenListener;
    /**
     * Set by YouTubeFullScreen; handleBackPress reads it to choose between leaving fullscreen and
     * finishing the activity.
     */
    private boolean mIsFullScreen;
     /**
      * The wasRestored flag from the last successful initialization, read later in onLoaded.
      */
     private boolean mWasRestored;
    /**
     * Last state reported by YoutubePlaybackEventListener; saved and restored across recreation,
     * and null until the first playback event or when nothing was saved.
     */
    private PlayerControllerService.State mYouTubePlayerState;
    /**
     * Public so the owner can record the local player's state; onPaused compares it to decide
     * whether to call playPause on the audio service again.
     */
    public PlayerControllerService.State mLocalPlayerState = PlayerControllerService.State.STOPPED;
    
    
	
	private YouTubePlayerFragment youTubePlayerFragment;

	/**
	 * Created and registered only when the device has a video link, so it stays null otherwise and
	 * onDestroy checks for that.
	 */
	BroadcastReceiver mNetworkReceiver;
	private TextView mTxtNetworkMsg;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time with a message naming the activity, rather than later when a
			// fullscreen change is forwarded.
			mYouTubeListener = (IYouTubeListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement IYouTubeListener");
		}
	}
	
	@Override
	@SuppressLint("NewApi")
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Defines the xml file for the fragment
		final View view = inflater.inflate(R.layout.fragment_device_info, container, false);

		final TextView desc = (TextView) view.findViewById(R.id.txt_view_device_discription);
		// Lets the description scroll by touch while the scrollbar stays hidden.
		desc.setMovementMethod(new ScrollingMovementMethod());
		desc.setVerticalScrollBarEnabled(false);
		ImageView img = (ImageView) view.findViewById(R.id.img_device_icon);
		Button btnInfo = (Button) view.findViewById(R.id.btn_get_device_info);
		btnInfo.setOnClickListener(this);
		
		TextView entryText = (TextView) view.findViewById(R.id.txt_entrytext);
		mYoutubeLayout = (LinearLayout) view.findViewById(R.id.llyt_youtube);
		mTxtNetworkMsg = (TextView) view.findViewById(R.id.txt_network_msg);
		
		// On recreation the bundle written by onSaveInstanceState supplies both values; on first
		// creation only the device comes from the arguments and the YouTube state stays null.
		if(savedInstanceState != null) {
			mDevice = savedInstanceState.getParcelable( EXTRA_SUPPORTED_DEVICE);
			mYouTubePlayerState = (com.lordetro.captune.controller.audioplayer.PlayerControllerService.State) savedInstanceState.getSerializable(EXTRA_YOUTUBE_PLAYER_STATE);
		} else {
			mDevice = getArguments().getParcelable(EXTRA_SUPPORTED_DEVICE);
		}
		
		// With no device, the views keep their layout defaults and no player or receiver is set
		// up.
		if(null != mDevice){
			entryText.setText(mDevice.getDeviceName());
			
			img.setImageResource(SupportedDevice.createDeviceById(mDevice.getId()).getIconResId(getActivity()));
			desc.setText(mDevice.getDeviceDescription(getActivity()));
			AppUtils.setActiveFilter(img);
			// The web view link holds the video id later passed to cueVideo; it must be non-null
			// here because isEmpty is called on it.
			if(!mDevice.getDeviceWebViewLink().isEmpty()) { /*if we have youtube view show that otherwise show only the description*/
				// From API 21 the player fragment is looked up in the child fragment manager;
				// below that, in this fragment's own fragment manager.
				if (Build.VERSION.SDK_INT >= 21) {
					youTubePlayerFragment = (YouTubePlayerFragment) getChildFragmentManager()
							.findFragmentById(R.id.youtube_fragment);
				} else {
					youTubePlayerFragment = (YouTubePlayerFragment) getFragmentManager()
							.findFragmentById(R.id.youtube_fragment);
				}
				// Initialization reports back through onInitializationSuccess, which attaches the
				// three listeners created next, so they must exist by then.
				youTubePlayerFragment.initialize(YOUTUBE_API_KEY, this);
				mYoutubePlaybackEventListener = new YoutubePlaybackEventListener();
				mFullScreenListener = new YouTubeFullScreen();
				mYoutubePlayerStateListener = new YouTubeStateListener();
				mConnectionMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
				// With no active network the player is hidden and the network message shown; the
				// receiver below repeats this check on every change.
				if(mConnectionMgr.getActiveNetworkInfo() == null){
					mYoutubeLayout.setVisibility(View.GONE);
					mTxtNetworkMsg.setVisibility(View.VISIBLE);
				}
				final IntentFilter filter = new IntentFilter();

				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				// Each connectivity broadcast toggles between the player and the message, so the
				// video reappears once a network comes back.
				mNetworkReceiver = new BroadcastReceiver() {

					@Override
					public void onReceive(final Context context, final Intent intent) {
						if(mConnectionMgr.getActiveNetworkInfo() == null){
							mYoutubeLayout.setVisibility(View.GONE);
							mTxtNetworkMsg.setVisibility(View.VISIBLE);
						} else{
							mYoutubeLayout.setVisibility(View.VISIBLE);
							mTxtNetworkMsg.setVisibility(View.GONE);
						}
					}
				};
				// Registered on the activity and unregistered in onDestroy.
				getActivity().registerReceiver(mNetworkReceiver, filter);		
			} else {
				// Without a video the space is redistributed: the description container gets
				// weight 0.9, the button 0.1 and the description text 0.8, and both the player and
				// the network message are hidden.
				final LinearLayout layoutDescription = (LinearLayout) view.findViewById(R.id.layout_description);
				LinearLayout.LayoutParams paramsForlayoutDesc = (LinearLayout.LayoutParams) layoutDescription.getLayoutParams();
				paramsForlayoutDesc.weight = (float) 0.9;
				layoutDescription.setLayoutParams(paramsForlayoutDesc);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btnInfo.getLayoutParams();
				params.weight = (float) 0.1;
				btnInfo.setLayoutParams(params);
				LinearLayout.LayoutParams paramsdesc = (LinearLayout.LayoutParams) desc.getLayoutParams();
				paramsdesc.weight = (float) 0.8;
				desc.setLayoutParams(paramsdesc);
				mYoutubeLayout.setVisibility(View.GONE);
				mTxtNetworkMsg.setVisibility(View.GONE);
			}
		}
		
		return view;
	}

	
	@Override
	public void onClick(final View view) {
		// The info button is the only view registered with this listener.
		if(view.getId() == R.id.btn_get_device_info){
			if(null != mDevice){
				String deviceInfoLink = mDevice.getDeviceInfoLink(mActivityContext);

				// A null link leaves the click without effect.
				if (deviceInfoLink != null){
					final Intent browserIntent = new Intent(Intent.ACTION_VIEW);
					browserIntent.setData(Uri.parse(deviceInfoLink));
					startActivity(browserIntent);
				}
			}
		}
	}
	
	/**
	 * Records fullscreen state for handleBackPress and forwards it to the host activity.
	 */
	private class YouTubeFullScreen implements YouTubePlayer.OnFullscreenListener {
		@Override
		public void onFullscreen(final boolean fullScreen) {
			mIsFullScreen = fullScreen;
			mYouTubeListener.onScreenChanged(fullScreen);
		}

	}
	
	@Override
	public void onDestroy() {
		// The receiver exists only for devices with a video, hence the null check.
		if (mNetworkReceiver != null)
			getActivity().unregisterReceiver(mNetworkReceiver);
		if (mYouTubePlayer != null) {
			// Releases the player; clearing the field stops handleBackPress from calling
			// setFullscreen on a released player.
			mYouTubePlayer.release();
			mYouTubePlayer = null;
		}
		
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(EXTRA_SUPPORTED_DEVICE, mDevice);
		// The state is null if no playback event occurred before saving.
		outState.putSerializable(EXTRA_YOUTUBE_PLAYER_STATE, mYouTubePlayerState);
	}
	
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		// Stored for onLoaded, which decides play or pause once the video has loaded.
		mWasRestored = wasRestored;
		Logger.e(TAG, "YouTube-onInitializationSuccess()" + player.isPlaying());
		if (null != mDevice) {
			String videoId = mDevice.getDeviceWebViewLink();	
			mYouTubePlayer = player;
			// The player leaves audio focus alone; the playback listener instead pauses and
			// resumes the app's audio service directly.
			mYouTubePlayer.setManageAudioFocus(false);
			mYouTubePlayer.setPlaybackEventListener(mYoutubePlaybackEventListener);
			mYouTubePlayer.setOnFullscreenListener(mFullScreenListener);
			mYouTubePlayer.setPlayerStateChangeListener(mYoutubePlayerStateListener);
			// A fresh player cues the video without starting it; a restored player keeps its video
			// and is not cued again.
			if (!wasRestored) {
				mYouTubePlayer.cueVideo(videoId);
			} else {
				Logger.d(TAG, "YouTube-onInitializationSuccess()******* Restored from saved state");
			}
		}
	}
	
	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
		// YouTube error
		Logger.e(TAG, "YouTube-onInitializationFailure()" + result);
	}
	
	/**
	 * Keeps the app's audio service and YouTube from playing at once and records the YouTube state
	 * for saving.
	 */
	private final class YoutubePlaybackEventListener implements YouTubePlayer.PlaybackEventListener {
		@Override
		public final void onPaused() {
			// Called when playback is paused, either due to user action or programmatically.
			final PlayerControllerService service = ((BaseActivity) mActivityContext).getPlayerService();
			// Example: local state PLAYING, and the service paused earlier by onPlaying, so its
			// state is no longer PLAYING; playPause is called to hand playback back to the
			// service.
			if (mLocalPlayerState == PlayerControllerService.State.PLAYING && service.getPlayerState() != PlayerControllerService.State.PLAYING) {
				service.playPause();
			}
			Logger.d(TAG, "YouTube- onPaused()()");
			mYouTubePlayerState = PlayerControllerService.State.PAUSED;
		}
		@Override
		public final void onPlaying() {
			// Called when playback starts, either due to user action or programmatically.
			final PlayerControllerService service = ((BaseActivity) mActivityContext).getPlayerService();
			// YouTube starting pauses a playing audio service; if the service is not playing,
			// nothing changes.
			if (service.getPlayerState() == PlayerControllerService.State.PLAYING) {
				service.playPause();
			}
			
			Logger.d(TAG, "YouTube- onPlaying()()");
			mYouTubePlayerState = PlayerControllerService.State.PLAYING;
		}
		@Override
		public final void onSeekTo(final int newPositionMillis) {
			// Called when a jump in playback position occurs, either due to user scrubbing or programmatic seeking.
		}
		@Override
		public final void onStopped() {
			// Called when playback stops for a reason other than being paused.
			Logger.d(TAG, "YouTube- onStopped()()");
			mYouTubePlayerState = PlayerControllerService.State.STOPPED;
		}
		@Override
		public final void onBuffering(final boolean isBuffering) {
		}
	}
	
	/**
	 * Only onLoaded changes playback; the other callbacks just log.
	 */
	private class YouTubeStateListener implements YouTubePlayer.PlayerStateChangeListener {
		@Override
		public void onAdStarted() {
			Logger.d(TAG, "YouTube-onAdStarted()");
		}
		@Override
		public void onError(final YouTubePlayer.ErrorReason reason) {
			Logger.d(TAG, "YouTube-onError()"+reason.name());
		}
		@Override
		public void onLoaded(final String videoId) {
			Logger.e(TAG, "YouTube-onLoaded() wasRestored:"+ mWasRestored);
			// A restored player plays only when the saved state was PLAYING and it is not already
			// playing; any other restored case, and every fresh load, ends paused so the video
			// waits for the user.
			if (mWasRestored) {
				if(mYouTubePlayerState == PlayerControllerService.State.PLAYING && !mYouTubePlayer.isPlaying()){
					mYouTubePlayer.play();
				}
				else{
					mYouTubePlayer.pause();
				}
			}else{
				mYouTubePlayer.pause();
			}
		}
		@Override
		public void onLoading() {
		}
		@Override
		public void onVideoEnded() {
		}
		@Override
		public void onVideoStarted() {
			Logger.e(TAG, "YouTube-onVideoStarted() wasRestored:"+ mWasRestored);
		}
	}
	
	/**
	 * Called by the host on back press and ignored when the fragment is not attached; the first
	 * press leaves fullscreen, a later one finishes the activity.
	 */
	public void handleBackPress() {
		if(isAdded()) {
			if (mIsFullScreen && mYouTubePlayer != null) {
				mYouTubePlayer.setFullscreen(false);
			} else {
				mActivityContext.finish();
			}
		}
	}
	
	/**
	 * The host activity must implement this; onAttach enforces it.
	 */
	public interface IYouTubeListener {
		public void onScreenChanged(final boolean isFullScreen);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}
}
