package com.lordetro.captune.device;

import com.lordetro.captune.R;
import com.lordetro.captune.controller.audioplayer.PlayerControllerService.State;
import com.lordetro.captune.controller.device.DeviceController;
import com.lordetro.captune.controller.device.EverestStack;
import com.lordetro.captune.player.PlayerHost;
import com.lordetro.captune.stubs.headset.HeadsetHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The headset is switched off and its link ends: the stack is no longer connected, the user is told and playback pauses. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HeadsetLinkLossTest {

    @Test
    public void lostLinkLeavesTheHeadsetDisconnectedAndPausesPlayback() throws Exception {
        HeadsetHost.install();
        PlayerHost host = new PlayerHost();
        host.idle(3000);
        EverestStack stack = (EverestStack) DeviceController.getInstance(host.app).getConnectedDevice();
        assertTrue(stack.isSPPConnected());
        host.playAlbum(0);
        assertEquals(State.PLAYING, host.service.getPlayerState());

        HeadsetHost.switchOff();
        host.idle(3000);
        assertFalse(stack.isSPPConnected());
        assertEquals(host.app.getString(R.string.device_connection_lost_msg), ShadowToast.getTextOfLatestToast());
        // The sound would go on through the speaker: the phone's "audio becoming noisy" pauses it.
        assertEquals(State.PAUSED, host.service.getPlayerState());
        host.close();
    }
}
