/*
 * Polls the player position once a second and passes it to GenreActivity.updateProgressBar. It
 * stops when the position reaches songLength, when stop is called, or when onDetach clears the
 * activity, because the loop condition re-reads the field. The attached activity must be a
 * GenreActivity, since run casts it.
 */
package com.pelrenex.fireplayer.threads;

import android.app.Activity;

import com.pelrenex.fireplayer.activities.GenreActivity;

public class GenresProgressThread implements Runnable {

    private int songLength;
    private volatile boolean threadCanRun = true;
    private Activity activity;

    public GenresProgressThread(Activity activity) {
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
        while(this.threadCanRun && activity != null) {
            // Read once per pass: onDetach on the main thread may clear the field.
            Activity activity = this.activity;
            if(activity != null) {
                if(((GenreActivity)activity).getMPlayerProgress() >= songLength) {
                    this.threadCanRun = false;
                }
                else {
                    if(activity != null) {
                        ((GenreActivity) activity).updateProgressBar(((GenreActivity) activity).getMPlayerProgress());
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
