/*
 * RemotePlayer drives playback of a track on a DLNA renderer through one shared instance, and
 * getRemotePlayerInstace must run first because it sets the static controller, device, handler and
 * progress range. Each transport command goes to a DlnaRemoteTask that calls the controller off
 * the UI thread. Its onPostExecute then follows play, resume and pause with a state query, and the
 * reported transport state decides whether to start position polling, query again, mark the player
 * paused or report an error. While playing, an 800 ms timer starts a position fetch each tick that
 * updates current time and duration and posts completion near the end. Volume support runs as a
 * chain: check support, then fetch the max range, then poll the volume every 2 s; mVolumeCheckId
 * lets a newer check or a stop cut off an older chain.
 */
package com.lordetro.captune.controller.audioplayer;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.dlna.proxy.AllShareProxy;
import com.lordetro.captune.controller.dlna.upnp.RemoteDlnaController;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.device.DeviceObserver;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.cybergarage.upnp.Device;

/**
 * Player that plays tracks on a selected DLNA renderer
 */
class RemotePlayer implements IPlayer {
	private static final String TAG = "RemotePlayer";

	/**
	 * Command names go in as the first AsyncTask parameter, are compared case-insensitively in
	 * doInBackground, and come back as reqType so onPostExecute can tell which reply it has.
	 */
	private static final String SEEK_CMD = "seekto";
	private static final String PLAY_CMD = "play";
	private static final String PAUSE_CMD = "pause";
	private static final String STOP_CMD = "stop";
	private static final String RENDERER_STATE_CMD = "state";

	private static final String RESUME_CMD = "resume";
	/**
	 * A position reply equal to this string is ignored, like an empty one.
	 */
	private static final String NOT_IMPLEMENTED = "NOT_IMPLEMENTED";

	/**
	 * Caps how many extra state queries follow TRANSITIONING replies; the counter is reset by
	 * playTrack, pauseTrack, stopTrack and onPlayBackError.
	 */
	private static final int MAX_RETRY_COUNT = 50;
	private IOnTrackProgressListener mOnTrackProgressListener;
	private IOnTrackCompletionListener mOnTrackCompletionListener;
	private IOnPlayerErrorListener mOnPlayerErrorListener;

	/**
	 * Volatile because position threads, the timer thread and UI calls such as seekTo all read or
	 * write it.
	 */
	private volatile double mCurrentTimeMs = 0;
	private volatile double mDurationMs;
	/**
	 * Set when the renderer reports PAUSED_PLAYBACK; it makes playTrack send resume and makes
	 * setMusicDataSource keep the same track.
	 */
	private volatile boolean mDoPause;

	private static RemotePlayer sRemotePlayer;
	private Timer mProgressFetchTimer;
	/**
	 * Scale for getProgress, read from resources once, when the instance is created.
	 */
	private static int sProgressBarUpperRange;
	private TimerTask mFetchProgressTask;

	private Timer mVolumeFetchTimer;
	private TimerTask mFetchVolumeTask;
	private static final int VOLUME_REFRESH_INTERVAL = 2 * 1000;

	private Track currentTrack;

	private static RemoteDlnaController sDlnaController;
	private static Device device;
	private AllShareProxy allShareProxy;
	private static Handler sHandler;
	private int mRetryAttempts;
	/**
	 * Makes the completion listener fire only once per polling run; createProgressTimers resets
	 * it.
	 */
	private boolean mCompletionPosted;
	/**
	 * Generation counter: a volume chain started under an older value will not start polling.
	 */
	private volatile int mVolumeCheckId;
	/**
	 * The most recent command task; it is cancelled before each new one is launched.
	 */
	private AsyncTask<String, Void, DlnaTaskResponse> dlnaRemoteTask;

	private RemotePlayer() {
	}

	/**
	 * returns RemotePlayer's instance
	 * 
	 * @return RemotePlayer
	 */
	static RemotePlayer getRemotePlayerInstace(Context context) {
		// Lazy creation without locking; only the first caller's context is used, and the Handler
		// is bound to the looper of that caller's thread, which is where every later post runs.
		if (sRemotePlayer == null) {
			sRemotePlayer = new RemotePlayer();
			sProgressBarUpperRange = context.getResources().getInteger(R.integer.song_progress_bar_upper_range);
			sDlnaController = new RemoteDlnaController();
			sRemotePlayer.allShareProxy = AllShareProxy.getInstance(context);
			device =sRemotePlayer.allShareProxy.getDMRSelectedDevice();
			sHandler = new Handler();
		}

		return sRemotePlayer;

	}

	/**
	 * reqType stays null when doInBackground skips the call because there is no device or
	 * controller, so onPostExecute then does nothing.
	 */
	class DlnaTaskResponse {

		String response = "";

		public String getResponse() {
			return response;
		}

		public void setResponse(String response) {
			this.response = response;
		}

		boolean isReqScuccess;

		boolean isReqScuccess() {
			return isReqScuccess;
		}

		void setReqScuccess(boolean isReqScuccess) {
			this.isReqScuccess = isReqScuccess;
		}

		String reqType;

		String getReqType() {
			return reqType;
		}

		void setReqType(String type) {
			this.reqType = type;
		}
	}

	private class DlnaRemoteTask extends AsyncTask<String, Void, DlnaTaskResponse> {

		@Override
		protected DlnaTaskResponse doInBackground(String... params) {
			boolean success =false;
			DlnaTaskResponse response = new DlnaTaskResponse();
			Logger.i(TAG, "device :"+device);
			Logger.i(TAG, "sDlnaController :"+sDlnaController);
			// Without a device or controller, no command is sent and the response keeps a null
			// type and a false success.
			if(device != null && sDlnaController!=null){
			if (params[0].equalsIgnoreCase(PLAY_CMD)) {
				// params[1] is the start position from secToTime; currentTrack must already be set
				// by setMusicDataSource.
				success = sDlnaController.play(device,
						currentTrack.getPath(), params[1]);
				response.setReqType(PLAY_CMD);
			} else if (params[0].equalsIgnoreCase(PAUSE_CMD)) {
				success = sDlnaController.pause(device);
				response.setReqType(PAUSE_CMD);
			} else if (params[0].equalsIgnoreCase(RESUME_CMD)) {
				// Resume passes the last known position, converted from ms to whole seconds.
				success = sDlnaController.goon(device,
						secToTime((long) (mCurrentTimeMs / 1000)));
				response.setReqType(RESUME_CMD);
			} else if (params[0].equalsIgnoreCase(SEEK_CMD)) {
				String position = params[1];
				success = sDlnaController.seek(device, position);
				response.setReqType(SEEK_CMD);
			} else if (params[0].equalsIgnoreCase(STOP_CMD)) {
				success = sDlnaController.stop(device);
				response.setReqType(STOP_CMD);
			} else if (params[0].equalsIgnoreCase(RENDERER_STATE_CMD)) {
				String state = sDlnaController.getTransportState(device);
				response.setReqType(RENDERER_STATE_CMD);
				response.setResponse(state);
				success = true;
			}
			response.setReqScuccess(success);
			}
			return response;
		}

		@Override
		protected void onPostExecute(DlnaTaskResponse result) {
			super.onPostExecute(result);
			if(result != null) {
				if(result.getReqType() != null) {
					if(result.getReqType().equalsIgnoreCase(PLAY_CMD)) {
						Logger.i(TAG,"DLNA Renderer Play response :" + result.isReqScuccess());
						if(result.isReqScuccess()) {
							// A successful command is followed by a state query, so the next step
							// is based on the state the renderer reports.
							cancelTask();
							dlnaRemoteTask = new DlnaRemoteTask().execute(RENDERER_STATE_CMD);
						} else {
							onPlayBackError();
						}
					} else if(result.getReqType().equalsIgnoreCase(RESUME_CMD)) {
						Logger.i(TAG,"DLNA Renderer Resume response :" +  result.isReqScuccess());
						if(result.isReqScuccess()) {
							cancelTask();
							dlnaRemoteTask = new DlnaRemoteTask().execute(RENDERER_STATE_CMD);
						} else {
							onPlayBackError();
						}
					} else if(result.getReqType().equalsIgnoreCase(PAUSE_CMD)) {
						Logger.i(TAG,"DLNA Renderer Pause response :" +  result.isReqScuccess());
						if(result.isReqScuccess()) {
							cancelTask();
							dlnaRemoteTask = new DlnaRemoteTask().execute(RENDERER_STATE_CMD);
						} else {
							// A failed pause clears the pause flag and reports error code 1 with
							// extra 0, leaving the polling timer running.
							mDoPause = false;
							if (mOnPlayerErrorListener != null)
								mOnPlayerErrorListener.onPlayerError(RemotePlayer.this,
										1, 0);
						}
					} else if(result.getReqType().equalsIgnoreCase(STOP_CMD)) {
						Logger.i(TAG,"DLNA Renderer Stop response :" +  result.isReqScuccess());
						// Polling stops whether or not the stop succeeded.
						clearProgressTimers();
					} else if(result.getReqType().equalsIgnoreCase(SEEK_CMD)) {
						Logger.i(TAG,"DLNA Renderer Seek response :" + result.isReqScuccess());
						// Polling restarts whatever the seek result is; seekTo stopped it.
						createProgressTimers();
					} else if(result.getReqType().equalsIgnoreCase(RENDERER_STATE_CMD)) {
						Logger.i(TAG,"DLNA Renderer State response :" + result.getResponse());
						if ("PLAYING".equalsIgnoreCase(result.getResponse())) {
							createProgressTimers();
						} else if ("TRANSITIONING".equalsIgnoreCase(result.getResponse())) {
							// Queries again at once with no delay; after 50 retries the counter
							// reaches 50, so the next TRANSITIONING reply becomes an error.
							if (mRetryAttempts < MAX_RETRY_COUNT) {
								cancelTask();
								dlnaRemoteTask = new DlnaRemoteTask().execute(RENDERER_STATE_CMD);
								mRetryAttempts++;
							} else {
								onPlayBackError();
							}
						} else if ("NO_MEDIA_PRESENT".equalsIgnoreCase(result.getResponse())
								|| "STOPPED".equalsIgnoreCase(result.getResponse())) {
							onPlayBackError();
						} else if ("PAUSED_PLAYBACK".equalsIgnoreCase(result.getResponse())) {
							// The next playTrack will then send resume rather than play.
							mDoPause = true;
							clearProgressTimers();
						} else {
							// Any other state, including an empty or null reply, counts as a
							// playback failure.
							onPlayBackError();
						}
					}

				}

			}

		}
	}

	/**
	 * Formats seconds as HH:MM:SS, for example 125 gives 00:02:05 and 3725 gives minuteTemp 62,
	 * hourTemp 1, minutes 2, seconds 3725-3600-120=5, so 01:02:05; zero or negative gives 00:00:00
	 * and more than 99 hours gives 99:59:59.
	 */
	private static String secToTime(long time) {

		String timeStr = null;
		String hour = "0";
		String minute = "0";
		String second = "0";
		if (time <= 0)
			return "00:00:00";
		else {
			long minuteTemp = time / 60;
			if (minuteTemp < 60) {
				second = unitFormat(time % 60);
				minute = unitFormat(minuteTemp);
				timeStr = "00:" + minute + ":" + second;
			} else {
				long hourTemp = minuteTemp / 60;
				if (hourTemp > 99)
					return "99:59:59";
				minuteTemp = minuteTemp % 60;
				second = unitFormat(time - hourTemp * 3600 - minuteTemp * 60);
				minute = unitFormat(minuteTemp);
				hour = unitFormat(hourTemp);
				timeStr = hour + ":" + minute + ":" + second;
			}
		}
		return timeStr;
	}

	/**
	 * Pads 0 to 9 with a leading zero, writes 10 to 60 as they are, and turns any other value,
	 * negatives included, into 00.
	 */
	private static String unitFormat(long i) {
		String retStr = null;
		if (i >= 0 && i < 10)
			retStr = "0" + Long.toString(i);
		else if (i >= 10 && i <= 60)
			retStr = "" + i;
		else
			retStr = "00";
		return retStr;
	}

	/**
	 * Left empty: this player produces no FFT data.
	 */
	@Override
	public void setOnFftDataReceivedListener(
			IOnFftDataReceivedListener mOnFftDataReceivedListener) {

	}

	@Override
	public void removeFftDataReceivedListener() {

	}

	@Override
	public void setOnTrackCompletionListener(
			IOnTrackCompletionListener onTrackCompletionListener) {
		this.mOnTrackCompletionListener = onTrackCompletionListener;
	}

	@Override
	public void removeOnTrackCompletionListener() {
		mOnTrackCompletionListener = null;
	}

	@Override
	public void setOnErrorListener(
			IOnPlayerErrorListener onPlayerErrorListener) {
		this.mOnPlayerErrorListener = onPlayerErrorListener;

	}

	@Override
	public void removeOnErrorListener() {
		mOnPlayerErrorListener = null;

	}

	@Override
	public void setOnProgressListener(IOnTrackProgressListener onTrackProgress) {
		this.mOnTrackProgressListener = onTrackProgress;

	}

	@Override
	public void removeOnProgressListener() {
		mOnTrackProgressListener = null;

	}

	@Override
	public void setMusicDataSource(Track path) {
		Logger.d(TAG, "setMusicDataSource()");
		device =sRemotePlayer.allShareProxy.getDMRSelectedDevice();

		if (mDoPause && currentTrack != null && currentTrack.equals(path)) {
			Logger.d(TAG, "Will resume plaback");
			return;
		}
		stopTrack();
		currentTrack = path;
		mDurationMs = currentTrack.getSongDuration();
		Logger.d(TAG, "song duration: " + mDurationMs);
	}

	@Override
	public void playTrack(long position) {
		Logger.d(TAG, "playTrack() mDoPause:" + mDoPause);
		mRetryAttempts = 0;
		if (mDoPause) {
			cancelTask();
			dlnaRemoteTask = new DlnaRemoteTask().execute(RESUME_CMD);
			mDoPause = false;
		} else {
			cancelTask();
			dlnaRemoteTask = new DlnaRemoteTask().execute(PLAY_CMD,secToTime(position / 1000));
		}
	}

	/**
	 * Reports error code 0 with the message resource id as the extra after resetting playback
	 * state.
	 */
	private void onPlayBackError() {
		Logger.e(TAG, "onPlayBackError()");

		clearProgressTimers();
		// reset member variables
		mRetryAttempts = 0;
		mDurationMs = 0;
		mCurrentTimeMs = 0;
		mDoPause = false;

		if (mOnPlayerErrorListener != null)
			mOnPlayerErrorListener.onPlayerError(RemotePlayer.this, 0,
					R.string.dlna_renderer_play_unsuccess_msg);

	}

	/**
	 * Replaces any running timer; the first tick is immediate, then one every 800 ms. Each tick
	 * starts a position fetch thread and reports progress from values that an earlier fetch
	 * stored. The return value is always 0.
	 */
	private int createProgressTimers() {
		Logger.d(TAG, "createTimers()");
		clearProgressTimers();
		mDoPause = false;
		mCompletionPosted = false;

		mProgressFetchTimer = new Timer();
		mFetchProgressTask = new TimerTask() {
			@Override
			public void run() {
				getPositionInfo();
				if (mOnTrackProgressListener != null) {
					mOnTrackProgressListener.onTrackProgress(getProgress());
				}
			}

		};
		mProgressFetchTimer.scheduleAtFixedRate(mFetchProgressTask, 0, 800);
		return 0;
	}

	/**
	 * Post complete status
	 */
	private void postTrackCompleted() {
		// Delivered on the handler thread when called from getPositionInfo.
		if (mOnTrackCompletionListener != null) {
			mOnTrackCompletionListener.onTrackCompletion(RemotePlayer.this);
		}
	}

	@Override
	public void pauseTrack() {
		Logger.d(TAG, "pauseTrack()");
		cancelTask();
		dlnaRemoteTask = new DlnaRemoteTask().execute(PAUSE_CMD);
		mRetryAttempts = 0;
	}

	@Override
	public void stopTrack() {
		Logger.d(TAG, "stopTrack()");
		currentTrack = null;
		clearProgressTimers();
		// reset member variables
		mRetryAttempts = 0;
		mDurationMs = 0;
		mCurrentTimeMs = 0;
		mDoPause = false;
		cancelTask();
		dlnaRemoteTask = new DlnaRemoteTask().execute(STOP_CMD);
	}

	@Override
	public Track getTrack() {
		return currentTrack;
	}

	private void cancelTask() {
		// cancel(true) may interrupt doInBackground.
		if (dlnaRemoteTask != null) {
			if (!dlnaRemoteTask.isCancelled())
				dlnaRemoteTask.cancel(true);
		}

	}

	@Override
	public void seekTo(long position) {
		Logger.d(TAG, "seek to" + position);
		// The requested position is stored at once, so getTrackCurrentTime shows it before the
		// renderer confirms; polling is halted until the seek reply.
		mCurrentTimeMs = position;
		clearProgressTimers();
		cancelTask();
		dlnaRemoteTask = new DlnaRemoteTask().execute(SEEK_CMD,secToTime(position / 1000));
		
	}

	@Override
	public long getTrackDuration() {
		return (long) mDurationMs;
	}

	@Override
	public long getTrackCurrentTime() {
		return (long) mCurrentTimeMs;
	}

	@Override
	public int getProgress() {
		// With a range of 1000, 30000 ms of 120000 ms gives 250. With zero duration the double
		// division gives NaN when current time is also 0, which casts to 0, and Infinity
		// otherwise, which casts to Integer.MAX_VALUE.
		return (int) ((mCurrentTimeMs / mDurationMs) * sProgressBarUpperRange);
	}

	private void clearProgressTimers() {
		if (null != mFetchProgressTask) {
			mFetchProgressTask.cancel();
			mFetchProgressTask = null;
		}

		if (null != mProgressFetchTimer) {
			mProgressFetchTimer.cancel();
			mProgressFetchTimer = null;
		}

	}

	@Override
	public void relaseResources(boolean isServiceRunning) {
		Logger.d(TAG, "relaseResources()");
		stopTrack();
		stopPoolingRendererVolume();
	}

	/**
	 * Completion fires once the position is within this margin of the duration.
	 */
	private static final int POSITION_END_DEVIATION_MS = 2 * 1000;

	/**
	 * Fetches the position info from the renderer
	 */
	private synchronized void getPositionInfo() {
		Thread t = new Thread() {
			@Override
			public void run() {
				if(device!=null) {
					String positionInfo = sDlnaController.getPositionInfo(device);
					Logger.i(TAG,"getPositionInfo:" + positionInfo);

				// Zero means unknown, for example after setMusicDataSource with a track reporting
				// no duration, so it is read from the renderer in seconds.
				if (mDurationMs == 0) {
					String mediaDuration = sDlnaController
							.getMediaDuration(device);
					int temp = getIntLength(mediaDuration);
					mDurationMs = temp * 1000;
				}
				if (TextUtils.isEmpty(positionInfo)
						|| NOT_IMPLEMENTED.equals(positionInfo))
					return;
				
				// The parsed value is stored before the range check, so a zero or past-the-end
				// position still updates mCurrentTimeMs.
				int temp = getIntLength(positionInfo);
				mCurrentTimeMs = temp * 1000;
				if (temp <= 0 || mCurrentTimeMs > mDurationMs)
					return;
				// For example, with a 180000 ms duration, a position of 178 s gives 178000 >=
				// 178000, so completion is posted; the flag is checked on the handler thread so it
				// posts only once.
				if (mCurrentTimeMs >= (mDurationMs - POSITION_END_DEVIATION_MS)
						&& mDurationMs > 0) {
					sHandler.post(new Runnable() {
						@Override
						public void run() {
							if (!mCompletionPosted) {
								mCompletionPosted = true;
								postTrackCompleted();
							}
						}
					});
				}
			}}
		};
		t.start();
	}

	/**
	 * Converts a time string in the format 12:34:12.233 or 12:34:12 to an
	 * integer representing seconds
	 * 
	 * @param lengthString
	 *            a time string
	 * @return an integer representing seconds
	 */
	private int getIntLength(String lengthString) {
		if (TextUtils.isEmpty(lengthString))
			return 0;
		String[] split;
		// Anything after the first dot is dropped, so 00:03:25.500 becomes 00:03:25 and returns
		// 205. Only three or two colon parts are summed, any other count gives 0, and a
		// non-numeric part stops parsing with the sum so far returned.
		String[] temps = lengthString.split(Pattern.quote("."));
		if (temps.length > 0)
			split = temps[0].split(":");
		else {
			split = lengthString.split(":");
		}
		int length = 0;
		try {
			if (split.length == 3) {
				length = 0;
				length += Integer.parseInt(split[0]) * 60 * 60;
				length += Integer.parseInt(split[1]) * 60;
				length += Integer.parseInt(split[2]);
			} else if (split.length == 2) {
				length = 0;
				length += Integer.parseInt(split[0]) * 60;
				length += Integer.parseInt(split[1]);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return length;
	}

	/**
	 * Inform dlna renderer to set given volume
	 * 
	 * @param volume
	 */
	public void setVolume(final int volume) {
		// On failure the current volume is read back so the slider matches the renderer.
		Logger.i(TAG, "setVolume() volume:" + volume);

		if(device!=null) {
		Thread t = new Thread() {
			@Override
			public void run() {
				boolean retValue = sDlnaController.setVoice(device, volume);
				if (!retValue) {
					// Unsuccessful set volume command
					// fetch current volume to sync
					// with slider position
					getVolume();
				}
			}
		};
		t.start();
	}
	}

	/**
	 * Fetch current volume
	 */
	private void getVolume() {
		// A reading of -1 is skipped; otherwise it is scaled to 0–100 against the max range, for
		// example max 50 and reading 20 gives 40.
		if(device!=null) {
		Thread t = new Thread() {
			@Override
			public void run() {
				final int currentVoice = sDlnaController.getVoice(device);
				Logger.i(TAG,"currentVoice:" + currentVoice);
				if (currentVoice != -1) {
					sHandler.post(new Runnable() {
						@Override
						public void run() {
							// Normalize volume
							float volume = ((100.0f / DeviceObserver.getInstance()
									.getVolumeMaxRange()) * currentVoice);
							Logger.i(TAG,"volume:" + volume);
							DeviceObserver.getInstance().setVolume((int) volume);
						}
					});
				}
			}
		};
		t.start();
	}
	}

	/**
	 * Fetch max volume range
	 */
	private void getVolumeMaxRange() {
		if(device!=null) {
		// The generation is captured before the thread runs, so polling starts only if no newer
		// check or stop has happened by the time the reply is handled.
		final int checkId = mVolumeCheckId;
		Thread t = new Thread() {
			@Override
			public void run() {
				final int maxVolume = sDlnaController
						.getMaxVolumeValue(device);
				sHandler.post(new Runnable() {
					@Override
					public void run() {
						DeviceObserver.getInstance().setVolumeMaxRange(
								maxVolume);
						// Current volume is fetched by polling once the range is known.
						if (checkId == mVolumeCheckId)
							startPoolingRendererVolume();
					}
				});
			}
		};
		t.start();
	}
	}
	
	void setSelectedDMRDevice() {
		// Re-reads the selected renderer; commands sent afterwards go to it.
		device = sRemotePlayer.allShareProxy.getDMRSelectedDevice();
	}

	void isVolumeActionsSupported() {

		if(device!=null) {
			// Bumping the generation makes any older chain still in flight skip starting polling.
			final int checkId = ++mVolumeCheckId;
			Thread t = new Thread() {

				@Override
				public void run() {
					final boolean isVolActionSupported = sDlnaController
							.isVolumeActionsSupported(device);
					Logger.i(TAG,"isVolActionSupported:" + isVolActionSupported);
					// If Volume action is supported by selected
					// renderer
					// get max volume range
					// get current volume of renderer &
					// register volume change
					// events from renderer
					sHandler.post(new Runnable() {
						@Override
						public void run() {
							// Inform DeviceObserver, the change in
							// volume actions support
							DeviceObserver.getInstance().setVolActionSupported(
									isVolActionSupported);
							// Support is always reported to DeviceObserver, but the range is
							// fetched only when supported and this check is still the newest.
							if (isVolActionSupported && checkId == mVolumeCheckId) {
								getVolumeMaxRange();
							}
						}
					});
				}
			};
			t.start();
		}
	}

	/**
	 * Start pooling renderer volume
	 */
	private void startPoolingRendererVolume() {
		// Drops any earlier timer first; ticks start now and repeat every 2 s, each starting its
		// own getVolume thread.
		stopPoolingRendererVolume();
		mVolumeFetchTimer = new Timer();
		mFetchVolumeTask = new TimerTask() {
			@Override
			public void run() {
				getVolume();
			}

		};
		mVolumeFetchTimer.scheduleAtFixedRate(mFetchVolumeTask, 0,
				VOLUME_REFRESH_INTERVAL);
	}

	/**
	 * Stop pooling renderer volume
	 */
	void stopPoolingRendererVolume() {
		// A volume check still running no longer starts polling.
		mVolumeCheckId++;
		if (null != mFetchVolumeTask) {
			mFetchVolumeTask.cancel();
			mFetchVolumeTask = null;
		}

		if (null != mVolumeFetchTimer) {
			mVolumeFetchTimer.cancel();
			mVolumeFetchTimer = null;
		}

	}
}
