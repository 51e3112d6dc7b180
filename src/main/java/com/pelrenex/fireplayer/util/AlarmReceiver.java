package com.pelrenex.fireplayer.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrenex.fireplayer.services.MusicService;

/**
 * The sleep timer's alarm: stops playback through the service's stop action.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, MusicService.class)
                .setAction("com.pelrenex.musicservice.action.stop"));
    }
}
