/*
 * Sets the activated preference and shows a toast for every broadcast that reaches it, before the
 * action is checked. Only the start action also opens MainActivity.
 */
package com.pelrenex.fireplayer.extras;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelrenex.fireplayer.activities.MainActivity;

public class RivalsBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        String intentAction = intent.getAction();

        SharedPreferences mPrefs = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background, so later reads in this process already see true.
        mEditor.putBoolean("com.pelrenex.fireplayer.ACTIVATED", true);
        mEditor.apply();
        ToasterMessage.message("Fire Player is Unlocked!", context);

        if(intentAction.equals("com.pelrenex.fireplayer.UNCLOK_PLAYER_START")){
            Intent i = new Intent(context, MainActivity.class);
            // A receiver's context is not an Activity, so starting an activity from here needs
            // FLAG_ACTIVITY_NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
