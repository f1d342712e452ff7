/*
 * Lists the supported device models flagged as visible, sorted by their order value, and lets the
 * user add one. Bluetooth rows and the find button open the system Bluetooth settings. Known wired
 * rows and the generic wired button write the device to the database, make it current and finish
 * the host activity with RESULT_OK. Headset plug state comes from the DeviceObserver singleton,
 * which the fragment joins in onCreateView and leaves in onDestroy; each plug event re-evaluates
 * the wired button and closes any open naming dialog.
 */
package com.lordetro.captune.view.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.device.DeviceType;
import com.lordetro.captune.model.DeviceSelectionModel;
import com.lordetro.captune.model.SupportedDevice;
import com.lordetro.captune.model.SupportedDeviceModel;
import com.lordetro.captune.persistence.DeviceHelper;
import com.lordetro.captune.persistence.SupportedDeviceHelper;
import com.lordetro.captune.utilities.AppThemeUtils;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.utilities.CustomAlertDialog;
import com.lordetro.captune.view.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Observable;
import java.util.Observer;

public class AddDeviceFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, Observer {

	private static final String TAG = AddDeviceFragment.class.getSimpleName();

    /**
     * Naming dialog for a generic wired headset, held so plug events and onStop can dismiss it;
     * onStop sets it back to null after dismissing it.
     */
    private CustomAlertDialog mRenamedialog = null;
    /**
     * Enabled only while DeviceObserver reports a plugged headset; see setWiredDevice.
     */
    private Button mAddWiredDevice;
    private AddDeviceListAdapter mAdapter;



    public View onCreateView(LayoutInflater pLayoutInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        
		View v = pLayoutInflater.inflate(R.layout.fragment_add_device, pContainer, false);
		ListView listview = (ListView) v.findViewById(R.id.list_add_device);
        mAddWiredDevice = (Button) v.findViewById(R.id.btn_add_wired_hp);
        mAddWiredDevice.setOnClickListener(this);
        // Must run after mAddWiredDevice is assigned, since it calls setEnabled on that button.
        setWiredDevice();
        SparseArray<SupportedDeviceModel> devices = SupportedDeviceHelper.getSupportedDevices();
		ArrayList<SupportedDeviceModel> listAdapater = new ArrayList<>(devices.size());
		for(int i=0;i<devices.size();i++){
			SupportedDeviceModel supportedDevice = devices.valueAt(i);
			// Models not flagged visible are left out, so adapter positions index only the
			// filtered list.
			if(supportedDevice.isVisibleInDeviceList()) {
                listAdapater.add(supportedDevice);
            }
		}
		// Sorts ascending by order; with orders 3 and 1 the compare returns 2, so the order-1
		// model comes first.
		Collections.sort(listAdapater, new Comparator<SupportedDeviceModel>() {
			@Override
			public int compare(SupportedDeviceModel deviceOne, SupportedDeviceModel deviceTwo) {
				return deviceOne.getOrder() - deviceTwo.getOrder();
			}

		});


		mAdapter = new AddDeviceListAdapter(mActivityContext, R.layout.list_row_add_device, listAdapater);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
		Button btnAddBTDevice = (Button)v.findViewById(R.id.btn_find_bt_devices);
        btnAddBTDevice.setOnClickListener(this);
        // Paired with deleteObserver in onDestroy; without that removal the singleton would keep
        // calling a destroyed fragment.
        DeviceObserver.getInstance().addObserver(this);
		return v;
	}

	/**
	 * A null model ends the click with no effect. Bluetooth models open the settings screen, and
	 * any other model is added as a known wired headset. Only a successful add finishes the
	 * activity, passing an empty SELECTED_DEVICE extra; on failure a toast explains why and the
	 * list stays open.
	 */
	public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
		SupportedDeviceModel device = mAdapter.getItem(pPosition);
		if (null == device) {
			return;
		} else if (device.isBluetoothDevice()) {
            analyticsWrapper.sendEventAddDevice(device.getIdStr());
			launchBTSettingsWizard();
		} else if (addMomentumWiredDevice(device)) {
		    Intent data = new Intent();
		    data.putExtra("SELECTED_DEVICE","");
		    mActivityContext.setResult(Activity.RESULT_OK, data);
		    ((Activity) mActivityContext).finish();
        }
	}

	@Override
	public void onClick(View pView) {
		if (pView.getId() == R.id.btn_find_bt_devices) {
            analyticsWrapper.sendEventAddDevice("bluetooth-device");
			launchBTSettingsWizard();
		} else if (pView.getId() == R.id.btn_add_wired_hp) {
            analyticsWrapper.sendEventAddDevice("wired-device");
            addOtherWiredDevice();
        }
	}

    private void launchBTSettingsWizard() {
        Intent settingsIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(settingsIntent);
    }

    private void addOtherWiredDevice() {
        // The positive handler returns true only after the device is saved and the activity is
        // finishing. It returns false when checkForpredefinedName rejects the trimmed name or a
        // generic wired device with that name already exists.
        mRenamedialog = new CustomAlertDialog(R.string.device_add_title,
                R.string.device_add_device, mActivityContext, R.string.popup_ok, R.string.popup_cancel, true,
                null, null) {

            @Override
            public boolean alertPositiveBtnClickListener() {
                String deviceName = mRenamedialog.getDialogEdtTxt().getText().toString().trim();
                SupportedDevice device = SupportedDevice.createDeviceType(DeviceType.GENERIC_WIRED);
                boolean isSelectable = DeviceHelper.checkForpredefinedName(deviceName, mActivityContext);
                if (isSelectable) {
                    boolean exists = DeviceHelper.isDeviceExistInDB(mActivityContext, deviceName, device, null);
                    if (exists) {
                        cancelToastMessage();
                        mToastMessage = AppUtils.showToastMessage(mActivityContext,
                                R.string.device_exists_msg);
                    } else {
                        // Order matters here: the default wired entry is removed before insert,
                        // and the lookup by name, type and empty address relies on the row just
                        // inserted. The selection order and theme are then taken from that
                        // looked-up record.
                        DeviceHelper.saveCurrentDeviceContext(mActivityContext,true);
                        DeviceHelper.removeDefaultWiredDevice(mActivityContext);
                        DeviceHelper.addGenericWiredHeadsetToDB(mActivityContext, deviceName, false);
                        DeviceSelectionModel selectedDevice = DeviceHelper.getDeviceByNameTypeAndAddress(mActivityContext, deviceName, device, "");
                        DeviceHelper.applySelectedDeviceContext(selectedDevice, mActivityContext);
                        DeviceHelper.updateDeviceSelectionOrderInDB(mActivityContext, deviceName, device,
                                    DeviceHelper.getCurrentCount(mActivityContext, device));
                        AppThemeUtils.changeTheme(mActivityContext, selectedDevice.getThemeID());
                        mRenamedialog.dismiss();
                        Intent data = new Intent();
                        data.putExtra("SELECTED_DEVICE","");
                        mActivityContext.setResult(Activity.RESULT_OK, data);
                        ((Activity)mActivityContext).finish();
                        return true;
                    }
                }
                return false;
            }
            @Override
            public void alertNegativeBtnClickListener() {
            }
        };
        mRenamedialog.show();
    }

    /**
     * Returns false, with no database change, when the id maps to no device or model. It also
     * returns false, with a toast, when no headset is plugged in or the model's name already
     * exists. Otherwise it stores the headset, updates the selection order, records it as current,
     * makes it active and returns true.
     */
    private boolean addMomentumWiredDevice(@NonNull SupportedDeviceModel pSupportedDevice) {
	    SupportedDevice device = SupportedDevice.createDeviceById(pSupportedDevice.getId());
	    if (device != null && device.getModel() != null) {
	        String name = device.getModel().getDeviceName();
            if (!DeviceObserver.getInstance().getHeadsetPluggedState()) {
                cancelToastMessage();
                mToastMessage = AppUtils.showToastMessage(mActivityContext, R.string.device_plugin_wired_headset_msg);
                return false;
            } else if (DeviceHelper.isDeviceExistInDB(mActivityContext, name, device, null)) {
                cancelToastMessage();
                mToastMessage = AppUtils.showToastMessage(mActivityContext, R.string.device_exists_msg);
                return false;
            } else {
                analyticsWrapper.sendEventAddDevice(device.getModel().getIdStr());
                DeviceHelper.saveCurrentDeviceContext(mActivityContext,true);
                DeviceHelper.removeDefaultWiredDevice(mActivityContext);
                DeviceHelper.addMomentumWiredHeadsetToDB(mActivityContext, name,device, device.getIconResId(mActivityContext));
                DeviceHelper.updateDeviceSelectionOrderInDB(mActivityContext, name, device, DeviceHelper.getCurrentCount(mActivityContext,device));
                DeviceHelper.setCurrentDeviceNameToPreference(mActivityContext, name, device);
                DeviceHelper.setActiveDevice(mActivityContext);
                return true;
            }
        }
        return false;
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		DeviceObserver.getInstance().deleteObserver(this);
	}

	@Override
	public void update(Observable pO, Object pArg) {
		// Reacts only while attached to an activity, and only to the exact "headsetplgged"
		// argument; other notifications are ignored.
		if (isAdded() && pArg.equals("headsetplgged")) {
            setWiredDevice();
            if(mRenamedialog!=null && mRenamedialog.isShowing()){
                mRenamedialog.dismiss();
            }
		}

	}

    @Override
    public void onStop() {
        // Closes the adapter's row menu and the naming dialog when the screen stops, so neither
        // stays open after the screen is no longer visible.
        if(mAdapter!=null){
            mAdapter.dismissDialog();
        }
        if (null != mRenamedialog && mRenamedialog.isShowing()) {
            mRenamedialog.dismiss();
            mRenamedialog = null;
        }
        super.onStop();
    }
    private void setWiredDevice(){
        mAddWiredDevice.setEnabled(DeviceObserver.getInstance().getHeadsetPluggedState());
    }
}
