package com.lordetro.captune.controller.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lordetro.captune.utilities.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * RFCOMM (SPP) client for one headset. A connect thread opens the socket, then a connected thread
 * reads from it. Everything is reported to the Handler given to the constructor:
 * what 1 = state change (arg1 the new state), 2 = bytes read (arg1 the count, obj an exact-length
 * byte[]), 4 = device name (data key "device_name"), sent before the connected state.
 */
public class BluetoothService {
    private static final String TAG = BluetoothService.class.getSimpleName();

    // Message types sent to the Handler
    private static final int MESSAGE_STATE_CHANGE = 1;
    private static final int MESSAGE_READ = 2;
    private static final int MESSAGE_DEVICE_NAME = 4;
    private static final String DEVICE_NAME = "device_name";

    // Connection states
    private static final int STATE_NONE = 0;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;
    private static final int STATE_LOST = 4;
    private static final int STATE_FAILED = 5;

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private final int mMaxAttempts;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState;

    /**
     * @param handler     receives the state, read and device name messages
     * @param maxAttempts how many times a connect is tried before it counts as failed
     */
    public BluetoothService(Handler handler, int maxAttempts) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
        mMaxAttempts = maxAttempts;
        mState = STATE_NONE;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Drops any current connection and starts connecting to the device's service record uuid.
     */
    public synchronized void connect(BluetoothDevice device, String uuid) {
        cancelThreads();
        setState(STATE_CONNECTING);
        mConnectThread = new ConnectThread(device, UUID.fromString(uuid));
        mConnectThread.start();
    }

    /**
     * The state is set to connected before the name and state messages go out, so a Handler that
     * starts talking to the device on the state message finds the link usable.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) throws IOException {
        if (mConnectThread != Thread.currentThread()) {
            socket.close();
            return;
        }
        mConnectedThread = new ConnectedThread(socket);
        mConnectThread = null;
        mState = STATE_CONNECTED;

        Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_NAME, device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_CONNECTED, -1).sendToTarget();

        mConnectedThread.start();
    }

    /**
     * Closes the socket and returns to the idle state.
     */
    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Writes to the connected socket; does nothing when not connected.
     */
    public void write(byte[] out) {
        ConnectedThread thread;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            thread = mConnectedThread;
        }
        thread.write(out);
    }

    private void cancelThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /**
     * Reported only while still connecting: a connect cancelled by stop() is not a failure.
     */
    private synchronized void connectionFailed(ConnectThread thread) {
        if (mConnectThread == thread && mState == STATE_CONNECTING) {
            mConnectThread = null;
            setState(STATE_FAILED);
        }
    }

    /**
     * Reported only while connected. The Handler calls stop() on a lost connection, and that
     * close must not report a second loss.
     */
    private synchronized void connectionLost(ConnectedThread thread) {
        if (mConnectedThread == thread && mState == STATE_CONNECTED) {
            setState(STATE_LOST);
        }
    }

    /**
     * Opens the RFCOMM socket, trying up to mMaxAttempts times.
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private final UUID mmUuid;
        private volatile BluetoothSocket mmSocket;

        ConnectThread(BluetoothDevice device, UUID uuid) {
            mmDevice = device;
            mmUuid = uuid;
        }

        @Override
        public void run() {
            setName("ConnectThread");
            // Discovery slows a connection down a lot.
            if (mAdapter != null) {
                mAdapter.cancelDiscovery();
            }
            for (int attempt = 0; attempt < mMaxAttempts; attempt++) {
                try {
                    mmSocket = mmDevice.createRfcommSocketToServiceRecord(mmUuid);
                    mmSocket.connect();
                    connected(mmSocket, mmDevice);
                    return;
                } catch (IOException e) {
                    Logger.e(TAG, "connect attempt " + (attempt + 1) + " failed", e);
                    cancel();
                    synchronized (BluetoothService.this) {
                        if (mConnectThread != this) {
                            return;
                        }
                    }
                }
            }
            connectionFailed(this);
        }

        void cancel() {
            try {
                if (mmSocket != null) {
                    mmSocket.close();
                }
            } catch (IOException e) {
                Logger.e(TAG, "close of connect socket failed", e);
            }
        }
    }

    /**
     * Reads from the connected socket and hands each read to the Handler.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        /**
         * A socket without streams throws here, which the connect thread counts as a failed attempt.
         */
        ConnectedThread(BluetoothSocket socket) throws IOException {
            mmSocket = socket;
            mmInStream = socket.getInputStream();
            mmOutStream = socket.getOutputStream();
        }

        @Override
        public void run() {
            setName("ConnectedThread");
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    int bytes = mmInStream.read(buffer);
                    if (bytes < 0) {
                        connectionLost(this);
                        break;
                    }
                    mHandler.obtainMessage(MESSAGE_READ, bytes, -1, Arrays.copyOf(buffer, bytes)).sendToTarget();
                } catch (IOException e) {
                    connectionLost(this);
                    break;
                }
            }
        }

        void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                mmOutStream.flush();
            } catch (IOException e) {
                Logger.e(TAG, "write failed", e);
            }
        }

        void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                Logger.e(TAG, "close of connected socket failed", e);
            }
        }
    }
}
