package com.pelrenex.fireplayer.extras;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.pelrenex.fireplayer.services.MusicService;

/**
 * Pauses playback when the audio is about to become noisy (headphones pulled out). The pause goes
 * to MusicService as a media button, which its session turns into pauseMusic.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            context.startService(new Intent(context, MusicService.class)
                    .setAction(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        }
    }
}
