package com.lordetro.captune.device;

import android.app.Application;
import android.os.Looper;

import com.lordetro.captune.R;
import com.lordetro.captune.StartApp;
import com.lordetro.captune.controller.device.DeviceController;
import com.lordetro.captune.controller.device.EverestStack;
import com.lordetro.captune.stubs.headset.HeadsetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The headset is switched off and its link ends: the stack is no longer connected and the user is told. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HeadsetLinkLossTest {

    @Test
    public void lostLinkLeavesTheHeadsetDisconnected() throws Exception {
        HeadsetHost.install();
        Application app = new StartApp().install();
        Thread.setDefaultUncaughtExceptionHandler(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        EverestStack stack = (EverestStack) DeviceController.getInstance(app).getConnectedDevice();
        assertTrue(stack.isSPPConnected());

        HeadsetHost.switchOff();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(stack.isSPPConnected());
        assertEquals(app.getString(R.string.device_connection_lost_msg), ShadowToast.getTextOfLatestToast());
    }
}
