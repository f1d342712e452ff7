/*
 * Handles a system connectivity broadcast by sending a local CONNECTIVITY_CHANGED broadcast and
 * marking the network change in DeviceObserver, with its loading dialog turned off. If playback is
 * running and Wi-Fi is off, a current DLNA or TIDAL track is skipped by starting the player
 * service with the NEXT action.
 */
package com.lordetro.captune.view.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lordetro.captune.controller.audioplayer.AudioSourceType;
import com.lordetro.captune.controller.audioplayer.CurrentPlayList;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.model.bo.track.Track;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.Logger;
import com.lordetro.captune.view.audiosource.tidal.TidalUserPreference;
import com.lordetro.captune.view.device.DeviceObserver;

public class WifiReceiver extends BroadcastReceiver {

	private static final String TAG = "WifiReceiver";

	@Override
	public void onReceive(final Context context, Intent intent) {
		Logger.v(TAG, "onReceive :" + intent);

        Intent iCONNECTIVITY_CHANGED = new Intent(new Intent("com.lordetro.captune.action.CONNECTIVITY_CHANGED"));
        LocalBroadcastManager.getInstance(context).sendBroadcast(iCONNECTIVITY_CHANGED);
        DeviceObserver.getInstance().setNeworkStateChanged();
        DeviceObserver.getInstance().setLoadingDialogRequired(false);
		if (DeviceObserver.getInstance().getPlayerState() == PlayerControllerService.State.PLAYING) {
			Track playTrack = CurrentPlayList.getInstance().getTrack(CurrentPlayList.TrackAction.TRACK_NOW, false);
			if (playTrack != null) {
				// True only when the TIDAL use-cellular-data preference is on and the device is on
				// a mobile connection.
				boolean isTidalCellularStop = TidalUserPreference.getTidalUseCellularData(context)
						&& AppUtils.isConnectedMobile(context);
				boolean isTidalPlay = (playTrack.getAudioSourceType() == AudioSourceType.TIDAL);
				boolean isDlnaPlay = (playTrack.getAudioSourceType() == AudioSourceType.DLNA);

				// Without Wi-Fi, skip DLNA tracks and TIDAL tracks that may not stream over cellular
				if (!AppUtils.IsWifiEnabled(context)) {
					// DLNA tracks are always skipped without Wi-Fi; TIDAL tracks are skipped
					// unless the flag above is true; local tracks keep playing.
					if (isDlnaPlay ||
							(isTidalPlay && !isTidalCellularStop)) {
						PlayerControllerService.startPlayerService(context,
								"com.lordetro.captune.action.NEXT");
					}
				}

			}
		}
	}
}
