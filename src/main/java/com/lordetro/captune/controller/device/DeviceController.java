/*
 * Keeps one Bluetooth link to an audio device and routes sound settings to whichever IDevice is
 * current. connectDevice creates the BluetoothService with mHandler as its callback, picks a
 * device object from DeviceFactory and gives it a connection wrapper. mHandler then turns state,
 * name and data messages into observer updates, toasts and calls to parse. A device-type change
 * reported by DeviceObserver is posted to the same handler, which swaps mDeviceInstance. Every
 * field is static, so all callers share one link and one current device.
 */
package com.lordetro.captune.controller.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.connectivity.BluetoothService;
import com.lordetro.captune.controller.protocol.everest.EverestResponseObserver;
import com.lordetro.captune.model.SupportedDevice;
import com.lordetro.captune.persistence.DeviceHelper;
import com.lordetro.captune.utilities.AppUtils;
import com.lordetro.captune.view.device.DeviceObserver;

import java.util.Observable;
import java.util.Observer;

public class DeviceController implements Observer {
    private static final String TAG = DeviceController.class.getSimpleName();

    /**
     * Service UUID given to BluetoothService.connect for every device, whatever its type.
     */
    private final static String UUID_EVEREST = "1ddce62a-ecb1-4455-8153-0743c87aec9f";

    // Bundle key of the connected device's name sent from the BluetoothService Handler
    private static final String DEVICE_NAME = "device_name";
    // Name of the connected device
    private static String mConnectedDeviceName;
    /**
     * Passed to the BluetoothService constructor and read nowhere else here.
     */
    private static final int MAX_CONNECTION_ATTEMPTS = 1;
    private static DeviceController deviceController = null;
    private static BluetoothService mBTService = null;
    /**
     * The device that setEQ, setPreset, setVirtualizer and received data go to; it is replaced on
     * connect and by onDeviceChanged, and neither disconnect method clears it.
     */
    private static IDevice mDeviceInstance = null;
    /**
     * Holds the object made at connect time so onDeviceChanged can hand it back to mDeviceInstance
     * after a non-Everest type replaced it; cleared on disconnect and on a lost connection.
     */
    private static IDevice connectedEverestDevice=null;
    @SuppressLint("StaticFieldLeak")
    private static Context mContext = null;

    private static BluetoothDevice mCurrentBluetoothDevice;

    /**
     * Creates the shared instance on first use and registers it with DeviceObserver; only the
     * context passed on that first call is kept, and later arguments are ignored.
     */
    public static DeviceController getInstance(Context context) {
        if (deviceController == null) {
            deviceController = new DeviceController();
            mContext = context;
            deviceController.init();
        }
        return deviceController;
    }

    private void init() {
        DeviceObserver.getInstance().addObserver(this);
    }

    /**
     * A repeat call for the address already in mCurrentBluetoothDevice returns at once without
     * reconnecting. That field is cleared by disconnect, a failed connection or a lost connection.
     */
    public void connectDevice(@NonNull BluetoothDevice bluetoothDevice, @NonNull SupportedDevice deviceType) {
        if (mCurrentBluetoothDevice != null && mCurrentBluetoothDevice.getAddress().equals(bluetoothDevice.getAddress())) {
            return;
        }
        // Stored before connecting, so a second call for the same address is already skipped while
        // the attempt is still running.
        mCurrentBluetoothDevice = bluetoothDevice;

        // The service is made once and reused for later devices; its callback handler is fixed at
        // creation.
        if (mBTService == null) {
            mBTService = new BluetoothService(mHandler, MAX_CONNECTION_ATTEMPTS);
        }   
        mDeviceInstance = DeviceFactory.getAudioSource(deviceType);
        if (mDeviceInstance != null) {
            // The wrapper reads the static mBTService on every call, so it always uses the service
            // held at that moment.
            mDeviceInstance.setBTConnection(new IDevice.IDeviceConnection() {
                @Override
                public boolean isConnected() {
                    // 3: connected
                    return (mBTService.getState() == 3);
                }

                @Override
                public void write(byte[] out) {
                    mBTService.write(out);
                }
            });
            connectedEverestDevice = mDeviceInstance;
        }
        mBTService.connect(bluetoothDevice, UUID_EVEREST);
    }

    /**
     * Can return a device left from an earlier connection, because disconnecting does not clear
     * mDeviceInstance.
     */
    public IDevice getConnectedDevice() {
        return mDeviceInstance;
    }

    /**
     * These three setters forward to the current device and do nothing when none has been created
     * yet.
     */
    public void setEQ(boolean enable, int[] eqOffsets, float preBoostGain, int bassGain, int trebleGain) {
        if (mDeviceInstance != null) {
            mDeviceInstance.setEQ(enable, eqOffsets, preBoostGain, bassGain, trebleGain);
        }
    }

    public void setPreset(boolean enable, float[] eqOffsets, int bassGain, int trebleGain) {
        if (mDeviceInstance != null) {
            mDeviceInstance.setEQPreset(enable, eqOffsets, bassGain, trebleGain);
        }
    }

    public void setVirtualizer(boolean flag, int strength) {
        if (mDeviceInstance != null) {
            mDeviceInstance.setVirtualizer(flag, strength);
        }
    }

    /**
     * Acts only when the argument has the address of the current device; any other device is
     * ignored.
     */
    public void disconnectDevice(BluetoothDevice device) {
        if (mCurrentBluetoothDevice != null && mCurrentBluetoothDevice.getAddress().equals(device.getAddress())) {
            if (mBTService != null) {
                mBTService.stop();
            }
            connectedEverestDevice=null;
            mCurrentBluetoothDevice = null;
        }
    }

    /**
     * Stops the service and clears the link state without checking addresses; mDeviceInstance
     * stays, so sound settings still reach it.
     */
    public void disconnectAllDevices() {
        if (mBTService != null) {
            mBTService.stop();
        }
        connectedEverestDevice=null;
        mCurrentBluetoothDevice = null;
    }

    /**
     * This Handler will be used to receive information back from the connected
     * device. Message types sent from the BluetoothService Handler
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what 1 carries the new state in arg1, what 4 the device name in the data bundle, and
            // what 2 the received bytes in obj.
            switch (msg.what) {
                case 1: // connection state changed
                    switch (msg.arg1) {
                        case 3: // connected
                            // Uses the name stored by the latest what 4 message; a non-Everest
                            // name returns before DeviceObserver is updated or init is called.
                            SupportedDevice deviceType = DeviceHelper.createSupportedDevice(mConnectedDeviceName);
                            if (!deviceType.isEverestDevice()) {
                                return;
                            }
                            DeviceObserver.getInstance().setBdAddress(mCurrentBluetoothDevice.getAddress());
                            DeviceObserver.getInstance().setDeviceName(mCurrentBluetoothDevice.getName());
                            DeviceObserver.getInstance().setSupportedDevice(deviceType);
                            // Only an EverestStack has init, which starts the exchange by
                            // requesting the firmware version.
                            if (mDeviceInstance instanceof EverestStack) {
                                ((EverestStack)mDeviceInstance).init();
                            }
                            break;
                        // These states only notify listeners; the current device and link are
                        // kept.
                        case 0:
                        case 1:
                        case 2:
                            EverestResponseObserver.getInstance().triggerSppConnectionStateChanged();
                            break;
                        // Clearing mCurrentBluetoothDevice lets the next connectDevice for the
                        // same address try again; unlike case 4, the service is not stopped here
                        // and connectedEverestDevice is kept.
                        case 5:  // Connection Failure State
                            if (mDeviceInstance != null) {
                                mDeviceInstance.resetConnection();
                            }
                            mCurrentBluetoothDevice = null;
                            // Cancels the toast held in the shared AppUtils field before a new one
                            // replaces it.
                            AppUtils.clearToastMessage();
                            AppUtils.sToastMessage = Toast.makeText(mContext, mContext.getString(R.string.device_unable_connect_msg),
                                    Toast.LENGTH_SHORT);
                            AppUtils.sToastMessage.show();
                            EverestResponseObserver.getInstance().triggerSppConnectionStateChanged();
                            break;
                        case 4: // Connection Lost State
                            if (mDeviceInstance != null) {
                                mDeviceInstance.resetConnection();
                            }
                            if (mBTService != null) {
                                mBTService.stop();
                            }
                            // This may be the same object as mDeviceInstance, in which case
                            // resetConnection runs on it twice.
                            if(connectedEverestDevice!=null)
                            {
                                connectedEverestDevice.resetConnection();
                                connectedEverestDevice = null;
                            }

                            mCurrentBluetoothDevice = null;
                            AppUtils.clearToastMessage();
                            AppUtils.sToastMessage = Toast.makeText(mContext, mContext.getString(R.string.device_connection_lost_msg),
                                    Toast.LENGTH_SHORT);
                            AppUtils.sToastMessage.show();

                            // Notify UI for connection state change
                            EverestResponseObserver.getInstance().triggerSppConnectionStateChanged();
                            break;
                    }
                    break;
                case 4: // device name received
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    AppUtils.clearToastMessage();
                    // The received name is appended to the localized connected message.
                    AppUtils.sToastMessage = Toast.makeText(mContext, mContext.getString(R.string.device_connected_toast_msg)
                            + mConnectedDeviceName, Toast.LENGTH_SHORT);
                    AppUtils.sToastMessage.show();
                    break;
                case 2: // data read
                    // For an EverestStack the bytes go to its reception queue; a GenericDevice
                    // ignores them.
                    mDeviceInstance.parse((byte[]) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void update(Observable observable, Object o) {
        // Only the "deviceType" notification is handled; posting it runs onDeviceChanged on the
        // handler's thread, in order with the Bluetooth messages.
        if (o.equals("deviceType")) {
            mHandler.post(onDeviceChanged);
        }
    }

    /**
     * For an Everest type with a live link, this stores the device in DeviceHelper unless a record
     * with the same name, type and address exists, then restores the connect-time object. Any
     * other type gets a fresh GenericDevice. An Everest type without a live link leaves
     * mDeviceInstance unchanged.
     */
    private Runnable onDeviceChanged = new Runnable() {
        @Override
        public void run() {
            SupportedDevice deviceType = DeviceObserver.getInstance().getSupportedDevice();
            if(deviceType.isEverestDevice()){
                if (mCurrentBluetoothDevice != null && connectedEverestDevice !=null) {
                    if (DeviceHelper.getDeviceByNameTypeAndAddress(mContext,
                            mCurrentBluetoothDevice.getName(), deviceType, mCurrentBluetoothDevice.getAddress()) == null) {
                        DeviceHelper.addBtDevice(mContext, mCurrentBluetoothDevice, deviceType);
                    }
                    mDeviceInstance = connectedEverestDevice;
                }
            }else{
                mDeviceInstance = DeviceFactory.getAudioSource(deviceType);
            }
        }

    };

}
