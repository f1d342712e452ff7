/*
 * Passes the bound PlayerControllerService to a listener. On connect it unwraps the local binder,
 * hands over the service and then signals readiness; on disconnect it clears the service.
 */
package com.lordetro.captune.controller.audioplayer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class PlayerServiceConnection implements ServiceConnection {

	public interface PlayerServiceConnectionListener {
		void setPlayerService(PlayerControllerService mService);
		void onPlayerServiceReady();
		
	}

	private PlayerServiceConnectionListener mPlayerServiceConnectionListener;

	public PlayerServiceConnection(
			PlayerServiceConnectionListener playerServiceConnectionListener) {
		this.mPlayerServiceConnectionListener = playerServiceConnectionListener;

	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder returnbinder) {
		// The cast assumes the in-process LocalBinder; any other binder throws ClassCastException.
		PlayerControllerService.LocalBinder binder = (PlayerControllerService.LocalBinder) returnbinder;

		PlayerControllerService service = binder.getService();
		// The service is set before onPlayerServiceReady so the ready handler can already use it.
		mPlayerServiceConnectionListener.setPlayerService(service);
		mPlayerServiceConnectionListener.onPlayerServiceReady();
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		// Only the service reference is cleared; no readiness or other callback fires on
		// disconnect.
		mPlayerServiceConnectionListener.setPlayerService(null);

	}

}
