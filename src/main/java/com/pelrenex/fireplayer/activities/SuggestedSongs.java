/*
 * Lists suggested songs and plays them through a bound MusicService. onCreate reads the theme, row
 * style and divider settings and binds to the service. On a fresh start a headless
 * SecondProgressFragment loads songs from the "LoadedSongs" intent extra, and they arrive through
 * setSongs. After recreation the list comes from saved state instead. The service reference is set
 * only when the connection reports in, so playSong does nothing until then, and onDestroy releases
 * the binding.
 */
package com.pelrenex.fireplayer.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.adapters.SuggestedSongsAdapter;
import com.pelrenex.fireplayer.extras.Constants;
import com.pelrenex.fireplayer.extras.LinearLayoutManager;
import com.pelrenex.fireplayer.extras.PSongs;
import com.pelrenex.fireplayer.extras.Utilities;
import com.pelrenex.fireplayer.fragments.SecondProgressFragment;
import com.pelrenex.fireplayer.services.MusicService;

import java.util.ArrayList;

public class SuggestedSongs extends AppCompatActivity {

    private SharedPreferences settingsPrefs;
    private Toolbar toolbar;
    private RecyclerView songsRecycler;
    private ArrayList<PSongs> songs;
    private SuggestedSongsAdapter adapter;
    private SecondProgressFragment progressFragment;
    // Service
    private MusicService musicService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utilities.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggested_songs);

        Toolbar toolbar =(Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Set custom color to toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(
                    new ColorDrawable(Utilities.primaryColor));
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Check if sdk version is L or higher to apply the custom color for status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // Let the window draw the system bar backgrounds
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Utilities.primaryDarkColor);
            window.setNavigationBarColor(Utilities.primaryColor);
        }

        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // These three values are passed into the adapter once at creation, so later preference
        // changes show only after the activity is recreated. The SHOW_DIVIDER default of true
        // matches the settings screen.
        int theme = settingsPrefs.getInt("appliedTheme", Constants.LIGHT_THEME);
        int rowStyle = settingsPrefs.getInt("SongRowStyle", Constants.SQUARE_ALBUM_IMAGE);
        boolean showDivider = settingsPrefs.getBoolean("SHOW_DIVIDER", true);

        // Service
        Intent musicServiceIntent = new Intent(this, MusicService.class);
        // BIND_AUTO_CREATE creates the service if it isn't running. The connection is answered
        // asynchronously, and the binding is released in onDestroy.
        bindService(musicServiceIntent, musicServiceConnection, Context.BIND_AUTO_CREATE);

        songsRecycler = (RecyclerView) findViewById(R.id.songsRecycler);

        if (savedInstanceState == null) {
            // A fresh launch requires the starting intent to carry extras, since getExtras returns
            // null when it has none.
            String loadedSongs = getIntent().getExtras().getString("LoadedSongs");
            progressFragment = new SecondProgressFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(progressFragment, "SecondProgressFragment")
                    .commit();
            // Loading starts before the adapter below exists; setSongs keeps the list either way
            // and forwards it only when the adapter is non-null.
            progressFragment.loadSuggestedSongs(this, loadedSongs);
            songs = new ArrayList<>();
            adapter = new SuggestedSongsAdapter(
                    this,
                    songs,
                    theme,
                    rowStyle,
                    showDivider
            );
            // This LinearLayoutManager is the app's own extras class, imported in place of the
            // support library one.
            songsRecycler.setLayoutManager(new LinearLayoutManager(this));
            songsRecycler.setAdapter(adapter);

        } else {
            progressFragment = (SecondProgressFragment)
                    getSupportFragmentManager().findFragmentByTag("SecondProgressFragment");
            // Restored from the "Songs" key written in onSaveInstanceState; no new load starts on
            // recreation.
            songs = savedInstanceState.getParcelableArrayList("Songs");
            adapter = new SuggestedSongsAdapter(
                    this,
                    songs,
                    theme,
                    rowStyle,
                    showDivider
            );
            songsRecycler.setLayoutManager(new LinearLayoutManager(this));
            songsRecycler.setAdapter(adapter);
        }
    }

    /**
     * Receives loaded results, replaces the stored list and hands it to the adapter.
     */
    public void setSongs(ArrayList<PSongs> songs) {
        this.songs = songs;
        if (adapter != null) {
            adapter.setSongs(songs);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.simple_menu, menu);
        return true;
    }

    /**
     * Forwards to the service only once it is connected; calls made earlier are dropped without
     * notice.
     */
    public void playSong(ArrayList<PSongs> songs, int position) {
        if (musicService != null) {
            musicService.playSong(songs, position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else
        if (id == R.id.action_equalizer) {
            // Launch equalizer activity
            Intent eqIntent = new Intent(this, AudioFxDemo.class);
            startActivity(eqIntent);
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    private ServiceConnection musicServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to MusicServiceBinder, and getService returns the service object
            // that playSong then calls.
            MusicService.MusicServiceBinder binder = (MusicService.MusicServiceBinder) service;
            musicService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the list so a recreated activity can skip reloading.
        outState.putParcelableArrayList("Songs", songs);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService call in onCreate.
        unbindService(musicServiceConnection);
    }
}
