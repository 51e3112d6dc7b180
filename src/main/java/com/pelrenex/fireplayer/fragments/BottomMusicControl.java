/*
 * Shows a compact now-playing bar with the song title, artist, album art, a progress bar and a
 * play/pause button. The host activity implements BottomController. A button click is passed to
 * the host's pauseOrPlay, and the host pushes track details and playback progress back through the
 * public setters. The button's state starts from a stored "MusicPlaying" flag and is then updated
 * by "PlayButtonStatePlay" and "PlayButtonStatePause" broadcasts. The receiver for these is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.pelrenex.fireplayer.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.customviews.PlayPauseView;
import com.pelrenex.fireplayer.extras.Constants;
import com.pelrenex.fireplayer.extras.Utilities;

public class BottomMusicControl extends Fragment implements View.OnClickListener{

    private PlayPauseView pausePlayButton;
    private BottomController bottomController;
    private ProgressBar progressBar;
    private TextView songTitle, artistName;
    private ImageView albumImage;
    /**
     * Side length of the album image in pixels, converted once from 40dp in onCreate and passed to
     * Glide as the target size.
     */
    private int px;
    private SharedPreferences prefs, settingsPrefs;
    private SharedPreferences.Editor prefsEditor;
    private LinearLayout controlsLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // The cast throws ClassCastException if the activity does not implement
            // BottomController; for a non-Activity context the field stays null.
            bottomController = (BottomController) context;
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // These action strings must match the ones added to the IntentFilter in onCreate, or
            // the broadcasts never arrive here.
            if (action.equals("PlayButtonStatePlay")) {
                pausePlayButton.setPlayState(true);
            } else if (action.equals("PlayButtonStatePause")) {
                pausePlayButton.setPlayState(false);
            }

        }
    };



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        prefs = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        IntentFilter filter = new IntentFilter();
        filter.addAction("PlayButtonStatePlay");
        filter.addAction("PlayButtonStatePause");
        // Registered on the activity in onCreate rather than with the view, so it stays active for
        // the fragment's whole lifetime until onDestroy.
        getActivity().registerReceiver(broadcastReceiver, filter);

        //album image size in pixels
        px = Utilities.convertDpToPx(40, getContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view =  inflater.inflate(R.layout.fragment_bottom_music_control, container, false);
        controlsLayout = (LinearLayout) view.findViewById(R.id.controlsLayout);
        pausePlayButton = (PlayPauseView) view.findViewById(R.id.bottomPlayButton);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        songTitle = (TextView) view.findViewById(R.id.bottomSongTitle);
        artistName = (TextView) view.findViewById(R.id.bottomSongArtist);
        albumImage = (ImageView) view.findViewById(R.id.bottomAlbumImage);


        pausePlayButton.setOnClickListener(this);

        // Any stored value other than LIGHT_THEME, including unknown ones, gives the dark gray
        // background.
        int theme = settingsPrefs.getInt("appliedTheme", Constants.LIGHT_THEME);

        if(theme == Constants.LIGHT_THEME){
            controlsLayout.setBackgroundColor(Color.WHITE);
        } else {
            controlsLayout.setBackgroundColor(Color.DKGRAY);
        }

        //color progress bar
        ShapeDrawable pgDrawable = new ShapeDrawable(new RectShape());
        pgDrawable.getPaint().setColor(Utilities.accentColor);
        // Clipping horizontally from the left shows only the progress/max fraction of the accent
        // rectangle; for example, progress 30 with max 120 fills the left quarter.
        ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(progress);

        // Sets only the initial state; later changes arrive through the broadcast receiver.
        if(prefs.getBoolean("MusicPlaying", false)){
            pausePlayButton.setPlayState(true);
        } else {
            pausePlayButton.setPlayState(false);
        }
        // The icon is painted black regardless of the theme chosen above.
        pausePlayButton.setmPaintColor(ContextCompat.getColor(getContext(), android.R.color.black));

        return view;
    }


    //controlled pausing or resuming of player if from BottomMusicControl
    @Override
    public void onClick(View v) {
        // The listener is null when the fragment is attached to a non-Activity context, so clicks
        // are ignored then.
        if(bottomController != null){
            bottomController.pauseOrPlay();
        }
    }

    /**
     * The host implements this contract, and only pauseOrPlay is called from this fragment. The
     * other methods mirror this fragment's public setters, so the host can forward its updates to
     * them.
     */
    public interface BottomController{
        void pauseOrPlay();
        void setAlbumImage(String url);
        void setSongTitle(String title);
        void setArtistName(String artist);
        void setProgressBarMax(int duration);
        void updateProgressBar(int progress);
    }



    public void setAlbumImage(String albumUrl){
        // A null URL shows the placeholder directly. Otherwise Glide caches the source image on
        // disk, shows the placeholder while loading and resizes the result to px by px.
        if(albumUrl != null){
            Glide.with(getContext())
                    .load(albumUrl)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.empty_artwork)
                    .override(px, px)
                    .into(albumImage);
        } else {
            albumImage.setImageResource(R.drawable.empty_artwork);
        }
    }


    public void setSongTitle(String title){
        songTitle.setText(title);
    }

    public void setArtistName(String artist){
        artistName.setText(artist);
    }

    /**
     * The max and the progress must use the same unit, because the bar fills progress/max of its
     * width.
     */
    public void setProgressBarMax(int duration){
        progressBar.setMax(duration);
    }

    public void updateProgressBar(int progress){
        progressBar.setProgress(progress);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Errors are swallowed, such as the IllegalArgumentException Android throws when the
            // receiver is not registered.
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e){}

    }
}
