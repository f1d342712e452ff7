/*
 * Builds the tile for a connected device: its title, a Bluetooth icon for Bluetooth products, and
 * a product silhouette sized to the screen. A left swipe and a tap on the tile both call the
 * hosting activity's IDeviceTileListener with button 0, while swipes up and right are ignored.
 * While resumed, the fragment observes DeviceObserver and redraws the tile on the UI thread when a
 * device type or name change is reported.
 */
package com.lordetro.captune.view.device;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordetro.captune.R;
import com.lordetro.captune.model.SupportedDevice;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.BaseFragment;
import com.lordetro.captune.view.audiosource.OnSwipeTouchListener;

import java.util.Observable;
import java.util.Observer;

/**
 * Common product class. This fragment class initializes the common product view.
 */
public class GenericDeviceTileFragment extends BaseFragment implements Observer {

	private EverestDeviceTileFragment.IDeviceTileListener mDeviceTileListener;
	private ImageView mImgViewProduct;
	private ImageView mImgBluetooth;
	private TextView mDeviceName;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement IDeviceTileListener; attaching to any other activity throws
			// here.
			mDeviceTileListener = (EverestDeviceTileFragment.IDeviceTileListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"DeviceTileFragment must implement DeviceTileListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_generic_device_tile, container, false);

		RelativeLayout mRelativeLayout1 = (RelativeLayout) view.findViewById(R.id.rlyt_devicetitle);
		mRelativeLayout1.setOnTouchListener(new OnSwipeTouchListener(mActivityContext) {
			public void onSwipeLeft() {
				mDeviceTileListener.onDeviceTileButtonClick(0);
			}
			public void onSwipeTop() {
			}

			public void onSwipeRight() {
			}

			public void onClick() {
				mDeviceTileListener.onDeviceTileButtonClick(0);
			}
		});
		
		mDeviceName = (TextView) view.findViewById(R.id.txt_view_device_name);
		mImgBluetooth = (ImageView) view.findViewById(R.id.img_view_device_bt);
		mImgViewProduct = (ImageView) view.findViewById(R.id.img_view_product_short);
		// The silhouette height comes from AppUtils and its width is two fifths of the screen
		// width; for a 1080 pixel wide screen, 1080 * 2 / 5 gives 432.
		mImgViewProduct.getLayoutParams().height = AppUtils.
				getDeviceTileHight(mActivityContext);
		mImgViewProduct.getLayoutParams().width = AppUtils
				.getScreenWidth(mActivityContext) * 2 / 5;
		return view;
	}
	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		DeviceObserver.getInstance().deleteObserver(this);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		DeviceObserver.getInstance().addObserver(this);
		// The tile is refreshed on every resume because updates sent while the fragment was paused
		// were not received.
		initializeConnectedDeviceSettings();
	}

	private void initializeConnectedDeviceSettings() {
		SupportedDevice connectedDevice = DeviceObserver.
				getInstance().getSupportedDevice();
		String deviceTitle = DeviceObserver.getInstance().getDeviceTitle(mActivityContext);
		mDeviceName.setText(deviceTitle);
		if(connectedDevice.isBluetoothtDevice()){
			mImgBluetooth.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift
			// between Bluetooth and other devices.
			mImgBluetooth.setVisibility(View.INVISIBLE);
		}
		mImgViewProduct.setImageResource(connectedDevice.getSilhouetteImage(mActivityContext));
		AppUtils.setActiveFilter(mImgViewProduct);
	 }

	@Override
	public void update(Observable observable, final Object data) {
		if (isAdded()) {
			// Observer callbacks may come from any thread, so the views are changed only inside
			// runOnUiThread; notifications other than deviceType and deviceName are ignored.
			mActivityContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (data != null
							&& (data
									.equals("deviceType") || data
									.equals("deviceName"))) {
						initializeConnectedDeviceSettings();
					}
				}
			});
		}
	}
}
