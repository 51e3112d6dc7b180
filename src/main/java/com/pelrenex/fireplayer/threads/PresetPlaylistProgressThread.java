/*
 * Polls the player position once a second and passes it to
 * PresetPlaylistActivity.updateProgressBar until the position reaches songLength or stop is
 * called. A detached activity does not end the loop: the thread keeps waking every second and
 * doing nothing until stop is called or an activity is attached again. The attached activity must
 * be a PresetPlaylistActivity, since run casts it.
 */
package com.pelrenex.fireplayer.threads;

import android.app.Activity;

import com.pelrenex.fireplayer.activities.PresetPlaylistActivity;

public class PresetPlaylistProgressThread implements Runnable {

    private int songLength;
    private volatile boolean threadCanRun = true;
    private Activity activity;

    public PresetPlaylistProgressThread(Activity activity) {
        this.onAttach(activity);
        this.songLength = 0;
    }

    public boolean isThreadRunning(){
        return threadCanRun;
    }

    public void onAttach(Activity activity){
        this.activity = activity;
    }

    public void onDetach() {
        this.activity = null;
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
        while(this.threadCanRun) {
            // Read once per pass: onDetach on the main thread may clear the field.
            Activity activity = this.activity;
            if(activity != null) {
                if(((PresetPlaylistActivity)activity).getMPlayerProgress() >= songLength) {
                    this.threadCanRun = false;
                }
                else {
                    if(activity != null) {
                        ((PresetPlaylistActivity) activity).updateProgressBar(((PresetPlaylistActivity) activity).getMPlayerProgress());
                    }
                }
            }
            try {
                // An interrupt only ends the current sleep early; the loop goes on until
                // threadCanRun is false.
                Thread.sleep(1000);
            }
            catch (InterruptedException exc) {
            }
        }
    }

}
