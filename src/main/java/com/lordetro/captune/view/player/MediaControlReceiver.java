package com.lordetro.captune.view.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.lordetro.captune.controller.audioplayer.PlayerControllerService;

/**
 * Media button receiver of the player's media session (declared in the manifest). Turns media
 * keys and audio becoming noisy into player service actions. Only key down events act; the
 * headset hook passes its event time, from which the service tells single, double and triple
 * clicks apart.
 */
public class MediaControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            // Headphones unplugged: pause rather than play through the speaker.
            PlayerControllerService.startPlayerService(context, PlayerControllerService.ACTION_PAUSE);
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    PlayerControllerService.startPlayerService(context, PlayerControllerService.ACTION_HEADSETHOOK,
                            true, event.getEventTime());
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    PlayerControllerService.startPlayerService(context, PlayerControllerService.ACTION_TOGGLE_PLAY);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    PlayerControllerService.startPlayerService(context, PlayerControllerService.ACTION_PAUSE);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    PlayerControllerService.startPlayerService(context, PlayerControllerService.ACTION_NEXT, true, 0L);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    PlayerControllerService.startPlayerService(context, PlayerControllerService.ACTION_PREV, true, 0L);
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    PlayerControllerService.startPlayerService(context, PlayerControllerService.ACTION_STOP);
                    break;
                default:
                    break;
            }
        }
    }
}
