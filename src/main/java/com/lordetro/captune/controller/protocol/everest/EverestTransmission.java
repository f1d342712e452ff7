package com.lordetro.captune.controller.protocol.everest;

import com.lordetro.captune.controller.device.EverestStack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;

/**
 * Builds Everest frames and sends them one at a time: the next queued frame goes out only after
 * EverestReception has reported a reply (setResponeReceived).
 *
 * Frame, little-endian: preamble 0x00EB (char), version (char), master (byte), status (byte),
 * slave (char), payload length (char), CRC8 of the payload (char), the payload, then 0x2A. The
 * payload is a list of shorts: the parent opcode (only when not 0), the module opcode, the command
 * opcode, then the arguments. The frame has no escaping, so no byte other than the last may be 0x2A.
 */
public class EverestTransmission {

    private static final char PACKET_PREFIX = 0xEB;
    private static final byte PACKET_SUFFIX = 42;
    private static final char PROTOCOL_VERSION = 0x01;
    private static final byte MASTER = 0x00;
    private static final byte STATUS = 0x00;
    private static final char SLAVE = 0x00;
    // Header size in bytes, the same 12 bytes EverestReception reads back.
    private static final int HEADER_SIZE = 12;

    private final EverestStack mStack;
    private final LinkedList<byte[]> mQueue = new LinkedList<byte[]>();
    // true from sending a frame until its reply (or any other valid frame) arrives.
    private boolean mWaitingForResponse = false;

    public EverestTransmission(EverestStack stack) {
        this.mStack = stack;
    }

    /**
     * Builds the frame of one command and queues it. It is sent at once when no reply is pending.
     */
    public synchronized void preapareCMD(short parent, char module, char cmd, short[] payload) {
        int shortCount = (parent != 0 ? 1 : 0) + 2 + payload.length;
        ByteBuffer data = ByteBuffer.allocate(shortCount * 2).order(ByteOrder.LITTLE_ENDIAN);
        if (parent != 0) {
            data.putShort(parent);
        }
        data.putChar(module);
        data.putChar(cmd);
        for (short value : payload) {
            data.putShort(value);
        }
        byte[] payloadBytes = data.array();

        ByteBuffer frame = ByteBuffer.allocate(HEADER_SIZE + payloadBytes.length + 1)
                .order(ByteOrder.LITTLE_ENDIAN);
        frame.putChar(PACKET_PREFIX);
        frame.putChar(PROTOCOL_VERSION);
        frame.put(MASTER);
        frame.put(STATUS);
        frame.putChar(SLAVE);
        frame.putChar((char) payloadBytes.length);
        frame.putChar((char) CRC8.computeCrc8(payloadBytes, (short) 255));
        frame.put(payloadBytes);
        frame.put(PACKET_SUFFIX);

        mQueue.add(frame.array());
        if (!mWaitingForResponse) {
            sendNext();
        }
    }

    /**
     * Called by EverestReception for every frame that passed the CRC. A received reply releases
     * the next queued frame.
     */
    public synchronized void setResponeReceived(boolean received) {
        mWaitingForResponse = !received;
        if (received) {
            sendNext();
        }
    }

    /**
     * Drops the queued frames and the pending reply, e.g. after the connection was lost.
     */
    public synchronized void reset() {
        mQueue.clear();
        mWaitingForResponse = false;
    }

    /**
     * Frames taken while the link is down are dropped, as EverestStack.send would drop them, so
     * the queue does not wait for a reply that cannot come.
     */
    private void sendNext() {
        while (!mQueue.isEmpty()) {
            byte[] frame = mQueue.poll();
            if (mStack.isSPPConnected()) {
                mWaitingForResponse = true;
                mStack.send(frame);
                return;
            }
        }
    }
}
