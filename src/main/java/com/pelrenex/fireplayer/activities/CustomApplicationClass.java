package com.pelrenex.fireplayer.activities;

import android.app.Application;
import android.content.Context;

import com.pelrenex.fireplayer.extras.PSongs;

import java.util.ArrayList;

/**
 * The application. Holds the list of songs last handed to the player, so that screens can tell
 * whether the player already plays their list, and gives code without a Context the app's one.
 */
public class CustomApplicationClass extends Application {

    private static CustomApplicationClass instance;

    private ArrayList<PSongs> playedSongs;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getAppContext() {
        return instance;
    }

    public ArrayList<PSongs> getPlayedSongs() {
        return playedSongs;
    }

    public void setPlayedSongs(ArrayList<PSongs> playedSongs) {
        this.playedSongs = playedSongs;
    }
}
