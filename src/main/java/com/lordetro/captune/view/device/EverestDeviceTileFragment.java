/*
 * Shows the compact tile for the connected headset: its name, a silhouette image sized to the
 * screen, the battery level and a noise control seek bar, with the state filled in by base class
 * helpers. A left swipe or a tap on the tile reports button 0 to the hosting activity, which must
 * implement IDeviceTileListener. onResume and SPP connection changes refresh the tile, and
 * onDestroy tells the device to stop battery events.
 */
package com.lordetro.captune.view.device;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lordetro.captune.AppConstants;
import com.lordetro.captune.R;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.audiosource.OnSwipeTouchListener;

import java.util.Observable;

/**
 * Everest Device Tile fragment.
 *
 */
public class EverestDeviceTileFragment extends EverestDeviceBaseFragment {

	/**
	 * Implemented by the hosting activity. This fragment only ever passes 0.
	 */
	public interface IDeviceTileListener {
		void onDeviceTileButtonClick(int adaptButton);
	}

	private View deviceTileFragment;
	private IDeviceTileListener mDeviceTileListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mDeviceTileListener = (IDeviceTileListener) activity;
		} catch (ClassCastException cce) {
			// Rethrown with a message so that a host without the interface fails at attach time.
			throw new ClassCastException("DeviceTileFragment must implement DeviceTileListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		deviceTileFragment = inflater.inflate(R.layout.fragment_device_tile,container, false);
		// Assigned to the base class field before the seek bar is bound, so the base helpers can
		// label the noise states.
		mNoiseGardStates = getResources().getStringArray(R.array.everest_noisegard_states);
		RelativeLayout rlytDeviceTile = (RelativeLayout) deviceTileFragment.findViewById(R.id.rlyt_devicetitle);
		OnSwipeTouchListener top = new OnSwipeTouchListener(mActivityContext) {

			// Top and right swipes do nothing. Only a left swipe or a click reports to the
			// listener.
			public void onSwipeTop() {
			}

			public void onSwipeRight() {
			}

			public void onSwipeLeft() {
				mDeviceTileListener.onDeviceTileButtonClick(0);
			}

			public void onClick() {
				// Device Detail screen selection
				mDeviceTileListener.onDeviceTileButtonClick(0);
			}
		};
		rlytDeviceTile.setOnTouchListener(top);

		mImgBattery = (ImageView) deviceTileFragment.findViewById(R.id.img_view_device_battery);
		
		mSeekBarNoiseGard = (SeekBar) deviceTileFragment.findViewById(R.id.seekbar_noise_guard);
		mSeekBarNoiseGard.setOnSeekBarChangeListener(this);
		mSeekBarNoiseGard.setOnTouchListener(this);
		mTxtNoiseGardState = (TextView )deviceTileFragment.findViewById(R.id.txt_noise_guard_progress);
		
		TextView txtViewDeviceName = (TextView) deviceTileFragment.findViewById(R.id.txt_view_device_name);
		ImageView imgViewDevice = (ImageView) deviceTileFragment.findViewById(R.id.img_view_product_short);
		imgViewDevice
				.setImageResource(R.drawable.silhouette_everest_android);

		ViewGroup.LayoutParams layoutParams = imgViewDevice.getLayoutParams();
		// The layout params are changed in place before the first layout, so the new size takes
		// effect when the view is laid out.
		layoutParams.height = AppUtils.getDeviceTileHight(mActivityContext);
		// The width is two fifths of the screen width, computed with integer division. For
		// example, 1080 gives 432 and 1079 gives 2158 / 5 = 431.
		layoutParams.width = (AppUtils.getScreenWidth(mActivityContext) * 2) / 5;
		txtViewDeviceName.setText(DeviceObserver.getInstance().getDeviceName());

		ImageView imgViewNoiseGard = (ImageView) deviceTileFragment.findViewById(R.id.img_view_noise_guard);
		ImageView imgViewBGLight = (ImageView) deviceTileFragment.findViewById(R.id.img_view_device_bt);

		AppUtils.setActiveFilter(imgViewDevice);
		AppUtils.setActiveFilter(imgViewNoiseGard);
		AppUtils.setActiveFilter(imgViewBGLight);

		return deviceTileFragment;
	}

	@Override
	public void update(Observable observable, Object data) {
		if (isAdded()) {
			// There is no return here: after the tile is refreshed, the same key still goes on to
			// super.update.
			if("everest_spp_connection_state_changed".equals(data))
			{
				initializeConnectedDeviceSettings();
			}
			super.update(observable, data);
		}
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		initializeConnectedDeviceSettings();
	}
	
	private void initializeConnectedDeviceSettings() {
		if (null != getConnectedDevice() && getConnectedDevice().isSPPConnected()) {
			// The active or inactive drawable is applied to the whole tile root, not to single
			// rows.
			AppUtils.setActiveDrawable(deviceTileFragment);
			updateNoiseGardStates();
			updateNoiseGardLevel();
			updateBatteryLevel();
			
		} else {
			AppUtils.setInactiveDrawable(deviceTileFragment);
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Battery events are disabled by sending the DISABLED ordinal whenever a device object
		// exists, without checking the SPP link.
		if (null != getConnectedDevice()) {
			getConnectedDevice().setBatteryEventsMode(
					(short) (AppConstants.EverestEnums.BatteryControlModes.DISABLED.ordinal())); 
		}
	}
}
