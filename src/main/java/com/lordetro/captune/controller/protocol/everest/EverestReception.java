/*
 * Rebuilds framed packets from a byte stream and turns their payloads into typed callbacks.
 * Callers push raw bytes with addToReceptioQueue, which wakes a background ProcessThread; that
 * thread cuts finished packets out of the shared queue under this object's lock. Each packet is
 * posted to the Handler of the thread that built this object, where parseResponse checks length
 * and checksum and parsePayload dispatches on two opcodes to EverestReceptionHandler. Because the
 * constructor creates a Handler and starts the thread, it must run on a thread with a Looper;
 * reset stops the thread.
 */
package com.lordetro.captune.controller.protocol.everest;

import android.os.Handler;
import android.os.Process;

import com.lordetro.captune.AppConstants;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class EverestReception {

    private static final String TAG = "EverestReception";

    private static final byte PACKET_PREFIX = (byte) 0xEB;

    private static final short PACKET_SUFFIX = 42;

    /**
     * The header fields read in parseResponse take 2+2+1+1+2+2+2 = 12 bytes; this is also the
     * smallest queue size the thread will scan.
     */
    private static final short NAUTILUS_PACKET_MIN_SIZE = 12;

    private Handler mHandler;

    private EverestTransmission mTLTransmission;

    /**
     * Shared by caller threads and ProcessThread; after construction every access is made while
     * holding this object's lock.
     */
    private ArrayList<Byte> mReceptionQueue;

    private ProcessThread mProcessThread;

    private EverestReceptionHandler handler;

    public EverestReception(EverestTransmission mTLTransmission,
            EverestReceptionHandler handler) {
        mReceptionQueue = new ArrayList<Byte>();
        // Bound to the constructing thread's Looper, so parsing and all handler callbacks run
        // there and not on ProcessThread.
        mHandler = new Handler();
        this.handler = handler;
        this.mTLTransmission = mTLTransmission;
        // start process thread for nautilus data
        mProcessThread = new ProcessThread();
        mProcessThread.start();
    }

    /**
     * this method is to stop the process thread.
     */
    private void stopProcessThred() {
        if (mProcessThread != null) {
            mProcessThread.cancel();
            mProcessThread = null;
        }
    }

    /**
     * add data to reception queue
     * 
     * @param buffer
     */
    public void addToReceptioQueue(byte[] buffer) {
        // Appending and notifying under the same lock the thread waits on means bytes added
        // between its size check and its wait cannot be missed.
        synchronized (this) {
            for (byte entry : buffer) {
                mReceptionQueue.add(entry);
            }
            notify();
        }
    }

    /**
     * Parses nautilus packet
     * 
     * @param packet
     */
    private void parseNautilusPacket(final Byte[] packet) {

        // packet is a fresh array from readValidPacketsFromRecQueue, so it is unboxed later on the
        // Handler thread without the queue lock.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                byte[] packetBytes = new byte[packet.length];
                int i = 0;
                for (Byte byteVal : packet)
                    packetBytes[i++] = byteVal.byteValue();
                parseResponse(packetBytes);
            }
        });

    }

    /**
     * process the queued data
     */
    private void processData() {
        // Runs on ProcessThread while it holds this object's lock, which the synchronized read
        // re-enters; parsing is only posted, so callbacks never run under the lock.
        List<Byte[]> nautilusPackets = readValidPacketsFromRecQueue();
        for (int index = 0; index < nautilusPackets.size(); index++) {
            parseNautilusPacket(nautilusPackets.get(index));
        }
    }

    /**
     * reads valid nautilus packets from queued data
     * 
     * @return nautilus packet list
     */
    private synchronized List<Byte[]> readValidPacketsFromRecQueue() {
        // Scans the whole queue once and then empties it, except for an unfinished packet. Frame
        // rule: 0xEB starts a packet only from idle or after a finished packet. Byte 42 ends a
        // packet only while one is open and holds its header and payload (the length at bytes 8
        // and 9); before that, 0xEB and 42 are data like any other byte.
        // Other bytes are kept only inside an open packet. Bytes outside packets are dropped.
        short recQueueLength = (short) mReceptionQueue.size();
        List<Byte[]> listPackets = new ArrayList<Byte[]>();
        List<Byte> packet = new ArrayList<Byte>();
        ReceptionState currState = ReceptionState.PROT_IDLE;
        for (int pos = 0; pos < recQueueLength; pos++) {
            byte lByte = mReceptionQueue.get(pos);
            if (PACKET_PREFIX == lByte && currState != ReceptionState.PROT_ENUM) {
                if (currState == ReceptionState.PROT_IDLE
                        || currState == ReceptionState.PROT_RECEIVED) {
                    packet.add(lByte);
                    currState = ReceptionState.PROT_ENUM;
                }
            } else if ((PACKET_SUFFIX & 0xFF) == lByte && (currState != ReceptionState.PROT_ENUM
                    || packet.size() >= NAUTILUS_PACKET_MIN_SIZE && packet.size()
                    >= NAUTILUS_PACKET_MIN_SIZE + ((packet.get(8) & 0xFF) | (packet.get(9) & 0xFF) << 8))) {
                // The size test comes before packet.get(8) and get(9), so a short packet is never
                // indexed past its end. Example: bytes 8 and 9 equal to 0x04 and 0x00 give a
                // payload length of 4, so 42 closes the packet only once 16 bytes are held; it
                // then becomes the 17th byte.
                if (currState == ReceptionState.PROT_ENUM) {
                    packet.add(lByte);
                    listPackets.add(packet.toArray(new Byte[packet.size()]));
                    packet.clear();
                    currState = ReceptionState.PROT_RECEIVED;
                }
            } else {
                if (currState == ReceptionState.PROT_ENUM) {
                    packet.add(lByte);
                    currState = ReceptionState.PROT_ENUM;
                }
            }
        }
        // Bytes of a packet without its suffix yet are kept for the next scan.
        mReceptionQueue.clear();
        // Only the open packet is put back, starting with its 0xEB, so the next scan restarts it
        // from idle.
        if (currState == ReceptionState.PROT_ENUM) {
            mReceptionQueue.addAll(packet);
        }
        return listPackets;
    }

    /**
     * parse the nautilus response for which data that has packet length check
     */
    private void parseResponse(byte[] packet) {
        // Anything shorter than the header is dropped without a callback.
        if (packet.length < NAUTILUS_PACKET_MIN_SIZE) {
            return;
        }
        final ByteBuffer buf = ByteBuffer.wrap(packet).order(
                ByteOrder.LITTLE_ENDIAN);
        // Reads the 12-byte header little-endian, which leaves the buffer at the first payload
        // byte.
        char i_preambleField = buf.getChar();
        char i_versionField = buf.getChar();
        byte i_masterField = buf.get();
        byte i_statusField = (byte) (buf.get() >> 4);
        char i_slaveField = buf.getChar();
        char i_payloadLength = buf.getChar();
        char i_crc = buf.getChar();
        // char is unsigned, so the length is 0 to 65535 and the array size is never negative.
        byte[] data = new byte[i_payloadLength];
        // A header that claims more payload than the packet holds is dropped; the trailing suffix
        // byte is never read.
        if (buf.remaining() >= i_payloadLength) {
            buf.get(data);
            // Only a payload whose CRC field equals CRC8.computeCrc8 over it, with 255 as the
            // second argument, reaches parsePayload; otherwise no callback fires and the
            // transmission is not told a response arrived.
            if (i_crc == CRC8.computeCrc8(data, (short) 255)) {
                parsePayload(data);
            }
            buf.clear();
        } else {
            buf.clear();
        }
    }

    /**
     * Parse the payload
     * 
     * @param payload
     */
    private void parsePayload(byte[] payload) {

        // A payload starts with a 16-bit group opcode and then a 16-bit command opcode; a pair
        // that matches no branch fires no callback.
        final ByteBuffer buf = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);

        try {
            char opCode = buf.getChar();
            char commandOpcode = buf.getChar();

            if (opCode == 0x0001) {
                if (commandOpcode == 0x0003) {
                    handler.onFirmwareVersionReceived(buf.getShort(),
                            buf.getShort(), buf.getShort());

                } else if (commandOpcode == 0x0005) {
                    // The serial is four signed 16-bit values, each followed by a space; values 1,
                    // 2, 3 and 4 give "1 2 3 4 ".
                    String serial = "";
                    for (int i = 0; i < 4; i++) {
                        serial += buf.getShort() + " ";
                    }
                    handler.onSerialNumberReceived(serial);
                }

            } else if (opCode == 0x0012) {
                if (commandOpcode == 0x0001) {
                    buf.getShort(); // reserved for state value
                    handler.onBatteryVoltageLevelReceived(buf.getShort());
                } else if (commandOpcode == 0x0002) {
                    handler.onChargingStatusReceived(buf.getShort());
                } else if (commandOpcode == 0x000F) {
                    // A sub-command picks which of three callbacks gets the next 16-bit value;
                    // other sub-commands are ignored.
                    int childCommandOpde = buf.getShort();
                    switch (childCommandOpde) {
                    case 1:
                        handler.onBatterModeReceived(buf.getShort());
                        break;
                    case 2:
                        handler.onBatteryVoltageLevelReceived(buf.getShort());
                        break;
                    case 3:
                        handler.onChargingStatusReceived(buf.getShort());
                        break;
                    default:
                        break;
                    }
                }

            } else if (opCode == 0x0017) {
                if (commandOpcode == 0x0004) {
                    handler.onAncStateReceived(buf.getShort());
                } else if (commandOpcode == 0x0006) {
                    handler.onAncLevelReceived(buf.getShort());
                } else if (commandOpcode == 0x0007) {
                    handler.onAncStateReceived(buf.getShort());
                }
            } else if (opCode == 0x000A) {
                if (commandOpcode == 0x0008 || commandOpcode == 0x0009) {
                    handler.onPresetReceived(buf.getShort());
                } else if (commandOpcode == 0x0004 || commandOpcode == 0x000A) {
                    short mode = buf.getShort();
                    handler.onCallEnhancementReceived(mode == AppConstants.EverestEnums.EvrestToggleModes.ENABLED
                            .ordinal());
                } else if (commandOpcode == 0x0003) {
                    handler.onCallEnhancementReceived();
                } else if (commandOpcode == 0x000C) {
                    handler.onSideToneLevelReceived(buf.getShort());
                } else if (commandOpcode == 0x00FF) {
                    // all virtual speaker settings
                    if (buf.getShort() == 0x0010) {
                        // After the 0x0010 marker the fields come in a fixed order: position,
                        // reverb, one skipped 16-bit value, EQ mode, DLC.
                        handler.onVirtualSpeakerPositionReceived(buf.getShort());
                        handler.onReverbReceived(buf.getShort());
                        buf.getShort();
                        handler.onEqModeReceived(buf.getShort());
                        handler.onDlcReceived(buf.getShort());
                    }
                }
            } else if (opCode == 0x0007) {

                if (commandOpcode == 0x0005) {
                    handler.onAudioPropmtModeReceived(buf.getShort());
                } else if (commandOpcode == 0x0003) {
                    handler.onVpLanguageReceived(buf.getShort());
                }
            } else if (opCode == 0x0008) {

                if (commandOpcode == 0x00EF) {
                    if (buf.getShort() == 0x0001) {
                        // Here the mode is a single byte, not 16 bits, and is compared with the
                        // ENABLED ordinal.
                        short mode = (short) buf.get();
                        boolean isEnabled = mode == AppConstants.EverestEnums.EvrestToggleModes.ENABLED
                                .ordinal();
                        handler.onSmartPauseReceived(isEnabled);
                    }
                }
            }

        } catch (final BufferUnderflowException e) {
            // A payload shorter than its opcodes require ends dispatch early; callbacks already
            // fired are not undone, and the flag below is still set.
            buf.rewind();
        }
        buf.clear();

        // Set after every payload that passed the CRC, whether or not an opcode matched.
        mTLTransmission.setResponeReceived(true);
    }

    /**
     * Stops the process thread and wakes it up so that it can finish.
     */
    public void reset() {
        // The flag is cleared first, and then the empty add's notify wakes a waiting thread, which
        // sees the flag and leaves its loop.
        stopProcessThred();
        addToReceptioQueue(new byte[0]);
    }

    /**
     * 
     * LOCAL CLASS TO HANDLE RECEPTION QUEUE
     * 
     */
    private class ProcessThread extends Thread {

        /**
         * Tested at the top of the loop and again before waiting; cancel clears it so the loop
         * ends.
         */
        private boolean mFlag = true;

        /**
         * process the reception queue data for every there is some data in list
         */
        @Override
        public void run() {
            setName("ProcessThread");
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // Blocks until addToReceptioQueue notifies, unless new bytes are already queued. Fewer
            // than 12 queued bytes are left in place until more data arrives.
            int lastSize = 0;
            while (mFlag) {
                synchronized (EverestReception.this) {
                    try {
                        // Checking mFlag again under the lock keeps a thread cancelled before its
                        // wait from blocking after the reset notify has already passed.
                        if (mFlag && mReceptionQueue.size() == lastSize) {
                            EverestReception.this.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    int queueSize = mReceptionQueue.size();
                    // The whole queue is scanned once it holds 12 bytes; what stays is an open
                    // packet, and its size becomes lastSize so the next pass waits rather than
                    // rescanning it.
                    if (queueSize >= NAUTILUS_PACKET_MIN_SIZE) {
                        processData();
                        EverestReception.this.notify();
                    }
                    lastSize = mReceptionQueue.size();
                }
            }
        }

        /**
         * 
         * this method is to stop the receiption thread
         */
        public void cancel() {
            mFlag = false;
        }
    }

    /**
     * Nautilus packet reception state
     * 
     * 
     */
    private enum ReceptionState {
        /**
         * IDLE before any prefix, ENUM while a packet is open, RECEIVED after the last packet
         * closed.
         */
        PROT_IDLE, PROT_ENUM, PROT_RECEIVED
    }

    /**
     * CALLBACK INTERFACE FROM the parser to application layer
     * 
     * 
     */
    public interface EverestReceptionHandler {

        void onSerialNumberReceived(String serialNumber);

        /**
         * Gets three consecutive 16-bit payload values in the order they are read.
         */
        void onFirmwareVersionReceived(short shortAt, short shortAt2,
                short shortAt3);

        void onEqModeReceived(short shortAt);

        void onVirtualSpeakerPositionReceived(short shortAt);

        void onReverbReceived(short shortAt);

        void onDlcReceived(short shortAt);

        void onSmartPauseReceived(boolean enabled);

        void onCallEnhancementReceived(boolean enabled);

        void onSideToneLevelReceived(short shortAt);

        void onVpLanguageReceived(short shortAt);

        void onAudioPropmtModeReceived(short shortAt);

        void onBatterModeReceived(short shortAt);

        void onBatteryVoltageLevelReceived(short shortAt);

        void onChargingStatusReceived(short shortAt);

        void onPresetReceived(short shortAt);

        void onAncStateReceived(short shortAt);

        void onAncLevelReceived(short shortAt);

        /**
         * Fired for command 0x0003 of group 0x000A, which reads no value from the payload.
         */
        void onCallEnhancementReceived();

    }
}
