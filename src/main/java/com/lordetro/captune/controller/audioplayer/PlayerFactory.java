/*
 * Chooses an IPlayer for the current output device and track, then registers the caller's context
 * as that player's listener.
 */
package com.lordetro.captune.controller.audioplayer;

import android.content.Context;

import com.lordetro.captune.controller.device.DeviceType;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.view.device.DeviceObserver;

class PlayerFactory {

	/**
	 * The context must implement every listener interface that gets cast below, or a
	 * ClassCastException is thrown. The method returns null when the device is not a DLNA renderer
	 * and the track is null or comes from an unlisted source type.
	 */
	static IPlayer getPlayerInstance(Context context, Track track) {

		IPlayer player = null;

		DeviceObserver deviceObserver = DeviceObserver.getInstance();

		// The DLNA renderer check comes first, so it wins even for a null track; that branch
		// registers no spectrum listener.
		if (deviceObserver.getSupportedDevice().getType() == DeviceType.DLNA_RENDERER) {
			player = RemotePlayer.getRemotePlayerInstace(context);
			player.setOnProgressListener((IOnTrackProgressListener) context);
			player.setOnTrackCompletionListener((IOnTrackCompletionListener) context);
			player.setOnErrorListener((IOnPlayerErrorListener) context);
		} else if (track != null
				&& (track.getAudioSourceType() == AudioSourceType.LOCAL_MUSIC
				|| track.getAudioSourceType() == AudioSourceType.DLNA
				|| track.getAudioSourceType() == AudioSourceType.TIDAL)) {

			player = LocalPlayer.getLocalPlayerInstance(context);
			player.setOnProgressListener((IOnTrackProgressListener) context);
			player.setOnTrackCompletionListener((IOnTrackCompletionListener) context);
			player.setOnErrorListener((IOnPlayerErrorListener) context);
			player.setOnFftDataReceivedListener((IOnFftDataReceivedListener) context);

		}
		return player;
	}
}
