// Stand-in written for this project: a headset of the Everest family answering the app's frames over Robolectric's Bluetooth socket.
package com.lordetro.captune.stubs.headset;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.lordetro.captune.controller.protocol.everest.CRC8;

import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * The headset's side of the RFCOMM link. Robolectric hands every createRfcommSocketToServiceRecord
 * of a test the same socket, so the headset takes it the same way as the app; it reads the app's
 * frames from the socket's output sink by their length (12 header bytes, the payload, the 0x2A end)
 * and writes each reply with one write to the socket's input feeder, which the app reads.
 * <p>
 * Frame: preamble 0x00EB, version, master, status, slave, payload length, CRC8(payload, 255), all
 * little-endian, then the payload and 0x2A. Payload: [parent] module command [arguments], shorts.
 * Requests are answered with the value the headset keeps; sets change it and are acknowledged with
 * module and command (a set of call enhancement answers 0A 03, on which the app asks again).
 */
public class EverestHeadset {

    /** The app's Everest service record. */
    public static final UUID SERVICE = UUID.fromString("1ddce62a-ecb1-4455-8153-0743c87aec9f");

    private static final int HEADER = 12;
    private static final int END = 0x2A;
    private static final int NONE = -1;

    // What the headset keeps: firmware 1.0.52 (side tone), serial 1 2 3 4.
    public volatile int battery = 4;          // 0..5
    public volatile int charging = 0;         // 0..8
    public volatile int batteryEvents = 0;
    public volatile int ancState = 2;         // 0 off, 1 on, 2 adaptive
    public volatile int ancLevel = 4;         // 0..8
    public volatile int preset = 1;
    public volatile int callEnhancement = 0;
    public volatile int sideTone = 128;
    public volatile int promptsMode = 2;
    public volatile int promptsLanguage = 0;
    public volatile int proximity = 0;
    // The director settings of the row 0A FF 10: position, reverb, (skipped), EQ mode, DLC.
    public volatile int speakerPosition = 0;
    public volatile int reverb = 0;
    public volatile int eqMode = 0;
    public volatile int dlc = 0;

    private final List<String> mHeard = Collections.synchronizedList(new ArrayList<String>());
    private BluetoothSocket mSocket;
    private Thread mThread;

    /** Takes the test's socket of that device and answers on it until stop(). */
    public synchronized void start(BluetoothDevice device) throws IOException {
        mSocket = device.createRfcommSocketToServiceRecord(SERVICE);
        final ShadowBluetoothSocket link = shadowOf(mSocket);
        mThread = new Thread("EverestHeadset") {
            @Override
            public void run() {
                DataInputStream in = new DataInputStream(link.getOutputStreamSink());
                OutputStream out = link.getInputStreamFeeder();
                try {
                    while (!isInterrupted()) {
                        byte[] header = new byte[HEADER];
                        in.readFully(header);
                        ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                        int length = h.getChar(8);
                        int crc = h.getChar(10);
                        byte[] payload = new byte[length];
                        in.readFully(payload);
                        int end = in.read();
                        if ((header[0] & 0xFF) != 0xEB || end != END || crc != CRC8.computeCrc8(payload, (short) 255)) {
                            continue;
                        }
                        byte[] reply = answer(payload);
                        if (reply != null) {
                            out.write(frame(reply));
                            out.flush();
                        }
                    }
                } catch (IOException e) {
                    // The app closed its side.
                }
            }
        };
        mThread.setDaemon(true);
        mThread.start();
    }

    /** Drops the link: the app's read ends, as when the headset is switched off. */
    public synchronized void stop() {
        if (mSocket != null) {
            try {
                shadowOf(mSocket).getInputStreamFeeder().close();
            } catch (IOException e) {
                // A pipe's close does not fail.
            }
            mThread.interrupt();
        }
    }

    /** The requests heard so far, each its payload's shorts in hex, e.g. "17 05 08" (set noise guard level 8). */
    public List<String> heard() {
        synchronized (mHeard) {
            return new ArrayList<>(mHeard);
        }
    }

    /** The reply payload to one request payload. */
    private byte[] answer(byte[] payload) {
        ByteBuffer p = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
        short[] v = new short[payload.length / 2];
        for (int i = 0; i < v.length; i++) {
            v[i] = p.getShort();
        }
        if (v.length < 2) {
            return null;
        }
        // Modules with children: 0A FF (sound director), 12 0F (battery events), 08 EF (proximity).
        boolean parent = v.length >= 3 && ((v[0] == 0x0A && v[1] == 0xFF) || (v[0] == 0x12 && v[1] == 0x0F)
                || (v[0] == 0x08 && v[1] == 0xEF));
        int module = parent ? v[1] : v[0];
        int cmd = parent ? v[2] : v[1];
        int arg0 = v.length > (parent ? 3 : 2) ? v[parent ? 3 : 2] : NONE;
        int arg1 = v.length > (parent ? 4 : 3) ? v[parent ? 4 : 3] : NONE;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < v.length; i++) {
            line.append(i == 0 ? "" : " ").append(String.format("%02X", v[i] & 0xFFFF));
        }
        mHeard.add(line.toString());

        if (parent) {
            if (v[0] == 0x12) {                             // battery events: 12 0F 01 mode
                batteryEvents = arg0;
                return shorts(0x12, 0x0F, 0x01, batteryEvents);
            }
            if (v[0] == 0x08) {                             // proximity: 08 EF 01 mode|2=status
                if (arg0 != 2) {
                    proximity = arg0;
                }
                // The app reads this mode as one byte.
                return ByteBuffer.allocate(7).order(ByteOrder.LITTLE_ENDIAN)
                        .putShort((short) 0x08).putShort((short) 0xEF).putShort((short) 0x01).put((byte) proximity).array();
            }
            switch (cmd) {                                  // 0A FF cmd {band type, value}
                case 0x10:
                    return shorts(0x0A, 0xFF, 0x10, speakerPosition, reverb, 0,
                            eqMode, dlc);
                case 0x01: speakerPosition = arg1; break;
                case 0x03: reverb = arg1; break;
                case 0x07: eqMode = arg1; break;
                case 0x09: dlc = arg1; break;
                default: break;
            }
            return shorts(0x0A, 0xFF, cmd);
        }
        switch (module << 8 | cmd) {
            case 0x0103: return shorts(0x01, 0x03, 1, 0, 52);
            case 0x0105: return shorts(0x01, 0x05, 1, 2, 3, 4);
            case 0x1201: return shorts(0x12, 0x01, 0, battery);
            case 0x1202: return shorts(0x12, 0x02, charging);
            case 0x1704: return shorts(0x17, 0x04, ancState);
            case 0x1705: ancLevel = arg0; break;
            case 0x1706: return shorts(0x17, 0x06, ancLevel);
            case 0x0A07: preset = arg0; break;
            case 0x0A08: return shorts(0x0A, 0x08, preset);
            case 0x0A03: callEnhancement = arg0; break;
            case 0x0A04: return shorts(0x0A, 0x04, callEnhancement);
            case 0x0A0B: sideTone = arg0; break;
            case 0x0A0C: return shorts(0x0A, 0x0C, sideTone);
            case 0x0701: promptsMode = arg0; break;
            case 0x0705: return shorts(0x07, 0x05, promptsMode);
            case 0x0702: promptsLanguage = arg0; break;
            case 0x0703: return shorts(0x07, 0x03, promptsLanguage);
            default: break;
        }
        return shorts(module, cmd);
    }

    private static byte[] shorts(int... values) {
        ByteBuffer data = ByteBuffer.allocate(values.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : values) {
            data.putShort((short) value);
        }
        return data.array();
    }

    /** The whole frame around a reply payload. */
    private static byte[] frame(byte[] payload) {
        ByteBuffer frame = ByteBuffer.allocate(HEADER + payload.length + 1).order(ByteOrder.LITTLE_ENDIAN);
        frame.putChar((char) 0xEB).putChar((char) 1).put((byte) 0).put((byte) 0).putChar((char) 0)
                .putChar((char) payload.length).putChar((char) CRC8.computeCrc8(payload, (short) 255))
                .put(payload).put((byte) END);
        return frame.array();
    }
}
