/*
 * Handles wired headset plug, Bluetooth A2DP connection and Bluetooth adapter broadcasts by
 * updating the DeviceObserver singleton and re-choosing the active device through DeviceHelper.
 * Two static fields hold the current and previous Bluetooth connection states. They stay at -1
 * until init or the first connect, disconnect or adapter-off event, and init seeds them when A2DP
 * is already on. A plug or A2DP event while a DLNA renderer is current first stops playback. Every
 * intent that has an action ends by asking the player service to check volume actions.
 */
package com.lordetro.captune.view.device;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.lordetro.captune.controller.audioplayer.PlayerControllerService;
import com.lordetro.captune.controller.device.DeviceController;
import com.lordetro.captune.controller.device.DeviceType;
import com.lordetro.captune.persistence.DeviceHelper;
import com.lordetro.captune.persistence.SoundProfilesHelper;

public class AudioDeviceReceiver extends BroadcastReceiver {
	/**
	 * Values of the headset intent's "state" extra; -1 doubles as the default when that extra is
	 * missing and as the not-yet-set marker for the Bluetooth fields.
	 */
	private static final int STATE_NOT_INITIALIZED = -1;
	private static final int HEADSET_STATE_UNPLUGGED = 0;
	private static final int HEADSET_STATE_PLUGGED = +1;

	/**
	 * Static, so values carry over between broadcasts for the life of the process.
	 */
	private static int sBluetoothCurrentState = STATE_NOT_INITIALIZED;
	private static int sBluetoothPreviousState = STATE_NOT_INITIALIZED;

	public static boolean wasDisconnectedPreviously(){
		return sBluetoothPreviousState == BluetoothAdapter.STATE_DISCONNECTED;
	}

	/**
	 * The previous state is forced to disconnected only if still unset, so a later init keeps an
	 * existing history. The active device is chosen whether or not A2DP is on.
	 */
	public static void init(Context ctx){
		AudioManager am = ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE));
		if (am.isBluetoothA2dpOn()) {
			if (sBluetoothPreviousState == STATE_NOT_INITIALIZED) {
				sBluetoothPreviousState = BluetoothAdapter.STATE_DISCONNECTED;
			}
			sBluetoothCurrentState = BluetoothAdapter.STATE_CONNECTED;
			DeviceObserver.getInstance().setBtHeadsetState(BluetoothAdapter.STATE_CONNECTED, "");
		}
		DeviceHelper.setActiveDevice(ctx, false);
	}

	@Override
	public void onReceive(Context pCtx, Intent pIntent) {

		if(pIntent == null || pIntent.getAction() == null){
			return;
		}
		String intentAction = pIntent.getAction();
		if(intentAction.equals(Intent.ACTION_HEADSET_PLUG) || intentAction.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)){
			if(DeviceObserver.getInstance().getSupportedDevice().getType() == DeviceType.DLNA_RENDERER){
				PlayerControllerService.startPlayerService(pCtx, "com.lordetro.captune.action.STOP");
			}
		}
		AudioManager am = ((AudioManager) pCtx.getSystemService(Context.AUDIO_SERVICE));
		actions:
		switch (intentAction){
			case Intent.ACTION_HEADSET_PLUG:
				// A missing extra yields -1 and falls to the default branch.
				switch (pIntent.getIntExtra("state", STATE_NOT_INITIALIZED)){
					case HEADSET_STATE_UNPLUGGED:
						DeviceObserver.getInstance().setHeadsetPluggedState(false);
						DeviceHelper.setActiveDevice(pCtx);
						break;
					case HEADSET_STATE_PLUGGED:
						DeviceObserver.getInstance().setHeadsetPluggedState(true);
						// Plugging in while Bluetooth audio is active disconnects Bluetooth rather
						// than choosing an active device here; the break leaves only the inner
						// switch, so the profile check below still runs.
						if(am.isBluetoothA2dpOn() || DeviceObserver.getInstance().getBtHeadsetState() == BluetoothAdapter.STATE_CONNECTED){
							DeviceHelper.disconnectBTdevice();
							break;
						}
						DeviceHelper.setActiveDevice(pCtx);
						break;
					default:
						// unknown plug state: skip the profile check but still run the volume check below
						break actions;
				}
				SoundProfilesHelper.checkForActiveProfile(pCtx);
						  break;
			case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
						  // A missing state extra is treated as disconnected.
						  int connectionState = pIntent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);	
						  BluetoothDevice device = pIntent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						  switch (connectionState)
						  {
						  case BluetoothProfile.STATE_CONNECTED:
                              // Example: after init with A2DP on, previous is disconnected and
                              // current is connected; a disconnect event then makes previous
                              // connected, so the active device is re-chosen.
                              sBluetoothPreviousState = sBluetoothCurrentState;
                              sBluetoothCurrentState = BluetoothAdapter.STATE_CONNECTED;
                              if (device != null) {
                                  DeviceObserver.getInstance().setBtHeadsetState(BluetoothAdapter.STATE_CONNECTED, device.getAddress());
                                  DeviceHelper.setActiveDevice(pCtx);
                              }
                              DeviceObserver.getInstance().setPreviousBtAddress("");
							  break;
						  // Connecting only updates the observer; the tracked states shift only on
						  // connect, disconnect and adapter off.
						  case BluetoothProfile.STATE_CONNECTING:
							  if (device != null) {
								  DeviceObserver.getInstance().setBtHeadsetState(BluetoothAdapter.STATE_CONNECTING, device.getAddress());
							  }
							  break;
						  case BluetoothProfile.STATE_DISCONNECTED:
							  sBluetoothPreviousState = sBluetoothCurrentState;
							  sBluetoothCurrentState = BluetoothAdapter.STATE_DISCONNECTED;
							  if (device != null) {
								  DeviceController.getInstance(pCtx).disconnectDevice(device);
								  DeviceObserver.getInstance().setBtHeadsetState(BluetoothAdapter.STATE_DISCONNECTED, device.getAddress());
							  	if (sBluetoothPreviousState == BluetoothAdapter.STATE_CONNECTED) {
									DeviceHelper.setActiveDevice(pCtx);
								}
							  }
							  break;
						  }

						  break;
			case BluetoothAdapter.ACTION_STATE_CHANGED:
						  int bluetoothState = pIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
						  switch (bluetoothState) {
						  // Turning the adapter off disconnects every device, but the observer and
						  // active device change only if a connection was tracked just before.
						  case BluetoothAdapter.STATE_OFF:
							  sBluetoothPreviousState = sBluetoothCurrentState;
							  sBluetoothCurrentState = BluetoothAdapter.STATE_DISCONNECTED;
							  DeviceController.getInstance(pCtx).disconnectAllDevices();
							  if (sBluetoothPreviousState == BluetoothAdapter.STATE_CONNECTED) {
								  DeviceObserver.getInstance().setBtHeadsetState(BluetoothAdapter.STATE_DISCONNECTED, "");
								  DeviceHelper.setActiveDevice(pCtx);
							  }
							  break;
						  case BluetoothAdapter.STATE_TURNING_OFF:
							  break;

						  default:
							  break;
						  }

						  break;

			default:
						  break;
		}
		// Runs for any intent that has an action, including unrecognised ones and plug events with
		// an unknown state.
		PlayerControllerService.startPlayerService(pCtx, "com.lordetro.captune.action.CHECK_VOLUME_ACTIONS");
	}

}
