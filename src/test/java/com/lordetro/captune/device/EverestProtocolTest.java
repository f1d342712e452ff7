/*
 * Runs the headset protocol stack against a fake link that records each written frame, feeds
 * frames back through parse and reads the results from the response observer. Replies are built by
 * the stack's own transmission code. The tests check that framing round-trips, that a frame waits
 * in line until a reply arrives, that a reply split over two reads is joined, and that a frame
 * whose CRC does not match is dropped.
 */
package com.lordetro.captune.device;

import android.os.Looper;

import com.lordetro.captune.controller.device.EverestStack;
import com.lordetro.captune.controller.device.IDevice;
import com.lordetro.captune.controller.protocol.everest.EverestResponseObserver;
import com.lordetro.captune.controller.protocol.everest.EverestTransmission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** Frames of the headset protocol: built, sent one at a time, parsed back, checked by their CRC. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EverestProtocolTest {

    /** A stack whose link records what it writes. */
    private static EverestStack stack(final List<byte[]> sent) {
        EverestStack stack = new EverestStack();
        stack.setBTConnection(new IDevice.IDeviceConnection() {
            @Override
            public void write(byte[] out) {
                // Each frame is kept as the array passed in, in write order, so tests can index
                // it.
                sent.add(out);
            }

            @Override
            public boolean isConnected() {
                return true;
            }
        });
        return stack;
    }

    /** A firmware reply 1.0.revision, built by the transmission as the headset would frame it. */
    private static byte[] firmwareReply(int revision) {
        List<byte[]> out = new ArrayList<>();
        // Only the revision changes between replies. The frame is taken from a throwaway stack,
        // and its first written array is the whole frame.
        new EverestTransmission(stack(out)).preapareCMD((short) 0, (char) 0x01, (char) 0x03, new short[] {1, 0, (short) revision});
        return out.get(0);
    }

    /** Lets the reception thread and the main looper take the bytes in (two seconds, for a loaded machine). */
    private static void receive(EverestStack stack, byte[] frame) throws InterruptedException {
        stack.parse(frame);
        // 100 rounds of a 20 ms sleep followed by a main-looper idle give the reception thread
        // about two seconds in all.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void framesGoOutOneAtATimeAndAReplyParsesBack() throws Exception {
        List<byte[]> sent = new ArrayList<>();
        EverestStack stack = stack(sent);
        stack.init();
        stack.setSideToneLevel((short) 3);
        // Only init's frame has gone out: the side tone frame stays queued until a reply comes
        // back.
        assertEquals(1, sent.size());

        receive(stack, firmwareReply(52));
        assertEquals(52, EverestResponseObserver.getInstance().getFirmwareRevisionVersion());
        // The reply released the queued side tone frame: payload 00 0A 0B {3}.
        assertEquals(2, sent.size());
        byte[] next = sent.get(1);
        assertEquals(0x0A, next[12]);
        assertEquals(0x0B, next[14]);
        assertEquals(3, next[16]);
    }

    @Test
    public void aReplyThatArrivesInTwoReadsParses() throws Exception {
        EverestStack stack = stack(new ArrayList<byte[]>());
        stack.init();
        byte[] reply = firmwareReply(47);
        // The first read carries bytes 0 to 12 and the second carries the rest, so the parser must
        // hold the partial frame between reads.
        receive(stack, Arrays.copyOfRange(reply, 0, 13));
        receive(stack, Arrays.copyOfRange(reply, 13, reply.length));
        assertEquals(47, EverestResponseObserver.getInstance().getFirmwareRevisionVersion());
    }

    @Test
    public void aReplyWhosePayloadHoldsTheFrameBytesParses() throws Exception {
        EverestStack stack = stack(new ArrayList<byte[]>());
        stack.init();
        receive(stack, firmwareReply(42));
        assertEquals(42, EverestResponseObserver.getInstance().getFirmwareRevisionVersion());
        receive(stack, firmwareReply(0xEB));
        assertEquals(0xEB, EverestResponseObserver.getInstance().getFirmwareRevisionVersion());
    }

    @Test
    public void frameWithABadCrcIsDropped() throws Exception {
        List<byte[]> sent = new ArrayList<>();
        EverestStack stack = stack(sent);
        stack.init();
        stack.setSideToneLevel((short) 3);
        byte[] reply = firmwareReply(60);
        // Flipping the lowest bit of byte 10 makes the frame disagree with its CRC. The dropped
        // reply neither sets revision 60 nor releases the queued side tone frame.
        reply[10] ^= 0x01;

        receive(stack, reply);
        assertNotEquals(60, EverestResponseObserver.getInstance().getFirmwareRevisionVersion());
        assertEquals(1, sent.size());
    }
}
