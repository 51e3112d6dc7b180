/*
 * Polls the player position once a second and shows it on a MusicControlActivity's progress bar.
 * It stops when the position reaches songLength, when stop is called, or when onDetach clears the
 * activity. Position is read through the HandleClicks.MusicManagerActivityAccess view of the same
 * activity, and the bar update goes through a MusicControlActivity cast.
 */
package com.pelrenex.fireplayer.threads;

import android.app.Activity;

import com.pelrenex.fireplayer.activities.MusicControlActivity;
import com.pelrenex.fireplayer.extras.HandleClicks;

public class MusicManagerProgressThread implements Runnable {

    private int songLength;
    private volatile boolean threadCanRun = true;
    private Activity activity;
    private HandleClicks.MusicManagerActivityAccess activityAccess;

    public MusicManagerProgressThread(Activity activity) {
        this.onAttach(activity);
        this.songLength = 0;
    }

    public boolean isThreadRunning(){
        return threadCanRun;
    }

    public void onAttach(Activity activity){
        this.activity = activity;
        // The cast throws ClassCastException unless the activity implements
        // MusicManagerActivityAccess, so onAttach and the constructor reject other activities
        // immediately.
        activityAccess = ((HandleClicks.MusicManagerActivityAccess)activity);
    }

    public void onDetach() {
        this.activity = null;
        this.activityAccess = null;
    }

    public void stop() {
        this.threadCanRun = false;
    }

    /**
     * While songLength is 0, any non-negative position ends the loop on its first pass, so set it
     * before starting.
     */
    public void setSongLength(int length) {
        this.songLength = length;
    }

    public void run() {
        while(this.threadCanRun && activity != null) {
            // Read once per pass: onDetach on the main thread may clear the field.
            Activity activity = this.activity;
            // Both references are copied together so the null check below covers the pair used in
            // this pass.
            HandleClicks.MusicManagerActivityAccess activityAccess = this.activityAccess;
            if(activityAccess != null && activity != null) {
                if(activityAccess.getMPlayerProgress() >= songLength) {
                    this.threadCanRun = false;
                }
                else {
                    if(activity != null && activityAccess != null) {
                        ((MusicControlActivity) activity).updateProgressBar(activityAccess.getMPlayerProgress());
                    }
                }
            }
            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException exc) {
            }
        }
    }


}
