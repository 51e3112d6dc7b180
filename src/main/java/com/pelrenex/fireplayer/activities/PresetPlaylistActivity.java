/*
 * Shows a preset song list picked by the OpenPlaylist extra (recently added, recently played or
 * liked) from the local database, with a sliding now-playing panel whose buttons drive a bound
 * MusicService. Playback state reaches the screen in three ways: broadcasts flip both play/pause
 * buttons, the service calls back through the playlist client interface with the song now playing,
 * and a UI-less progress fragment runs a thread that is started with this activity and the current
 * song length. Row taps go to songClicked, which plays directly or hands the list to the
 * fragment's AI preparation, depending on the stored playback option. Repeat and shuffle modes
 * live in the playbackPreferences file, and the panel buttons cycle them and recolor their icons.
 * The receiver registration and service binding made in onCreate are undone in onDestroy.
 */
package com.pelrenex.fireplayer.activities;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialcab.MaterialCab;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.customviews.CustomImageView;
import com.pelrenex.fireplayer.customviews.PlayPauseView;
import com.pelrenex.fireplayer.extras.Constants;
import com.pelrenex.fireplayer.extras.HandleClicks;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;
import com.pelrenex.fireplayer.extras.ToasterMessage;
import com.pelrenex.fireplayer.extras.Utilities;
import com.pelrenex.fireplayer.fragments.BottomMusicControl;
import com.pelrenex.fireplayer.fragments.SecondProgressFragment;
import com.pelrenex.fireplayer.services.MusicService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

/**
 * Serves as the playlist client for HandleClicks and the bottom controller for BottomMusicControl,
 * and as the click, CAB and seekbar listener for its own views, so every UI event and service
 * callback lands in this one object.
 */
public class PresetPlaylistActivity extends AppCompatActivity implements
        HandleClicks.PlaylistActivityClient, BottomMusicControl.BottomController,
        View.OnClickListener, MaterialCab.Callback, SeekBar.OnSeekBarChangeListener{

    /**
     * Applied theme read from the default settings; each color and icon choice compares it with
     * Constants.LIGHT_THEME or DARK_THEME.
     */
    private int theme;
    /**
     * Built once in onCreate over the songs list; onCreateViewHolder reads songRow and
     * onBindViewHolder reads theme and showDivider, all of which are fixed for the life of the
     * activity.
     */
    private RecyclerAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Contextual action bar shown while the panel is expanded; created fresh on first launch and
     * restored from the bundle after recreation.
     */
    private MaterialCab mCab;
    /**
     * title and artist are written to and read from the instance state bundle; openedPlaylist
     * holds the OpenPlaylist extra that picks both the action bar title and which list is loaded.
     */
    private String title, artist, openedPlaylist;
    /**
     * songs is the list shown in the RecyclerView and passed to the service on row taps;
     * playedSongs is the list the now-playing panel reads, and it gates the transport buttons.
     */
    private ArrayList<PSongs> songs, playedSongs;
    private PSQLiteAdapter psqLiteAdapter;
    /**
     * Set only in onServiceConnected; every call into the service is guarded by a null check
     * because binding with flags 0 may never connect.
     */
    private MusicService musicService;
    private boolean musicServiceConnected;
    /**
     * Two private files plus the default settings: sharedPreferences holds the saved position and
     * the MusicPlaying and AI_PLAYLIST_SETTED flags, and playbackPreferences holds RepeatMode and
     * playbackOption.
     */
    private SharedPreferences prefs;
    private SharedPreferences playbackPrefs;
    private SharedPreferences settingsPrefs;
    private SharedPreferences.Editor settingsPrefsEditor;
    private SharedPreferences.Editor prefsEditor, playbackPrefsEditor;
    /**
     * mSongLength is the current song duration and the max of both bars; px is the 40dp thumbnail
     * edge in pixels; songRow picks the row layout; position is the index into playedSongs.
     */
    private int mSongLength, px, songRow, position;
    private boolean showDivider;
    private Utilities utilities;
    private TextView playbackPosition, playbackTotal, songPosition;
    /**
     * Intent action captured only on a fresh start; onServiceConnected uses it once the service is
     * bound to start plain or shuffled playback of songs.
     */
    private String action;

    // Sliding Panel Layout
    private LinearLayout playingNow, bottomControls, songControls;
    /**
     * albumImg is the large panel art and bottomAlbumImg the mini-player art; setAlbumImage always
     * fills both together.
     */
    private ImageView albumImg, bottomAlbumImg;
    private ImageButton backwardBtn, forwardBtn, repeatBtn, shuffleBtn;
    private SlidingUpPanelLayout mLayout;
    /**
     * Large panel button and mini-player button; each state change sets both so they never
     * disagree.
     */
    private PlayPauseView playBtn, bottomPlayBtn;
    private TextView songTitle, songArtist, bottomSongTitle, bottomSongArtist;
    /**
     * Seekbar is drawn with an invisible track and only an accent thumb; progressBar shows the
     * fill, and both always share the same max and progress.
     */
    private SeekBar seekbar;
    private Intent musicServiceIntent;
    private ProgressBar progressBar;
    /**
     * UI-less fragment added by tag on first launch and looked up by that tag after recreation, so
     * a recreated activity reuses the instance the FragmentManager restored instead of adding a
     * second one.
     */
    private SecondProgressFragment progressFragment;
    private RelativeLayout songDetails;

    /**
     * Keeps both play/pause buttons in step with playback paused or resumed elsewhere; an action
     * other than the two registered ones changes nothing.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("PlayButtonStatePause")) {
                bottomPlayBtn.setPlayState(false);
                playBtn.setPlayState(false);
            } else if (action.equals("PlayButtonStatePlay")) {
                bottomPlayBtn.setPlayState(true);
                playBtn.setPlayState(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // views pick it up.
        Utilities.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.playlist_activity);

        // Register the broadcast receiver
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("PlayButtonStatePause");
        intentFilter.addAction("PlayButtonStatePlay");
        // Paired with unregisterReceiver in onDestroy; without it the buttons would only reflect
        // the MusicPlaying flag read at creation.
        registerReceiver(broadcastReceiver, intentFilter);

        // Set up the toolbar as the action bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Sliding Panel Layout
        playingNow = (LinearLayout) findViewById(R.id.playingNowLayout);
        playBtn = (PlayPauseView) findViewById(R.id.playButton);
        repeatBtn = (ImageButton) findViewById(R.id.repeatButton);
        backwardBtn = (ImageButton) findViewById(R.id.backwardButton);
        forwardBtn = (ImageButton) findViewById(R.id.forwardButton);
        shuffleBtn = (ImageButton) findViewById(R.id.shuffleButton);

        songDetails = (RelativeLayout) findViewById(R.id.songDetails);
        songControls = (LinearLayout) findViewById(R.id.songControls);
        albumImg = (ImageView) findViewById(R.id.albumImage);
        bottomAlbumImg = (ImageView) findViewById(R.id.bottomAlbumImage);
        playbackPosition = (TextView) findViewById(R.id.playbackPosition);
        playbackTotal = (TextView) findViewById(R.id.playbackTotal);
        songTitle = (TextView) findViewById(R.id.songTitle);
        songArtist = (TextView) findViewById(R.id.songArtist);
        songPosition = (TextView) findViewById(R.id.songPosition);
        bottomPlayBtn = (PlayPauseView) findViewById(R.id.bottomPlayButton);
        bottomSongTitle = (TextView) findViewById(R.id.bottomSongTitle);
        bottomSongArtist = (TextView) findViewById(R.id.bottomSongArtist);
        bottomControls = (LinearLayout) findViewById(R.id.bottomControls);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        seekbar = (SeekBar) findViewById(R.id.seekbar);

        // All six panel buttons share one listener, and onClick tells them apart by view id.
        bottomPlayBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        repeatBtn.setOnClickListener(this);
        backwardBtn.setOnClickListener(this);
        forwardBtn.setOnClickListener(this);
        shuffleBtn.setOnClickListener(this);

        // Get the Sliding Panel Layout
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);

        // Convert dp to pixel value
        px = Utilities.convertDpToPx(40, this);

        // Get the shared preferences
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        settingsPrefsEditor = settingsPrefs.edit();
        // Both private files are opened with their editors here because onClick writes repeat and
        // shuffle changes through the stored playbackPrefsEditor.
        prefs = getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        playbackPrefs = getSharedPreferences("playbackPreferences", Context.MODE_PRIVATE);
        playbackPrefsEditor = playbackPrefs.edit();
        // Row style and divider choice are read once, so a change in settings shows only after the
        // activity is created again.
        songRow = settingsPrefs.getInt("SongRowStyle", Constants.SQUARE_ALBUM_IMAGE);
        showDivider = settingsPrefs.getBoolean("SHOW_DIVIDER", true);
        theme = settingsPrefs.getInt("appliedTheme", Constants.LIGHT_THEME); // 0 for Light Theme and 1 for Dark Theme

        // Instantiate the database adapter
        psqLiteAdapter = new PSQLiteAdapter(this);

        // Instantiate the utilities class
        utilities = new Utilities();

        // Get the intent data
        Bundle bundle = getIntent().getExtras();
        // A recreation keeps the playback that the launch action started.
        action = savedInstanceState == null ? getIntent().getAction() : null;
        // A missing extra falls back to RecentlyAdded; a value other than the three known names
        // leaves the title unchanged and loads no list.
        openedPlaylist = bundle.getString("OpenPlaylist", "RecentlyAdded");
        if (getSupportActionBar() != null) {
            if (openedPlaylist.equals("RecentlyAdded")) {
                getSupportActionBar().setTitle("Recently added");
            } else if (openedPlaylist.equals("RecentlyPlayed")) {
                getSupportActionBar().setTitle("Recently played");
            } else if (openedPlaylist.equals("Liked")) {
                getSupportActionBar().setTitle("Liked");
            }
        }

        // A fresh start loads lists from the database and creates the fragment and CAB; a
        // recreation takes them from the bundle and the FragmentManager instead.
        if (savedInstanceState == null) {

            // Load the songs of the opened playlist
            if (openedPlaylist.equals("RecentlyAdded")) {
                songs = psqLiteAdapter.getRecentlyAddedSongs();
            } else if (openedPlaylist.equals("RecentlyPlayed")) {
                songs = psqLiteAdapter.getPlayedSongs();
            } else if (openedPlaylist.equals("Liked")) {
                songs = psqLiteAdapter.getLikedSongs();
            }
            // The panel always follows the recently played list, whichever list is on screen,
            // because that is what the service last played.
            playedSongs = psqLiteAdapter.getPlayedSongs();

            // With no played songs, position and mSongLength stay 0, so the bars get max 0 and the
            // panel text stays as the layout defines it.
            if (playedSongs != null) {
                if (playedSongs.size() > 0) {
                    // get saved position
                    position = prefs.getInt("position", 0);
                    // A saved position past the end of the list, for example position 5 with 3
                    // played songs, throws here and leaves the length at 0 instead of crashing.
                    try {
                        mSongLength = playedSongs.get(position).getDuration();
                        setUpSongInfo(playedSongs.get(position));
                    } catch (IndexOutOfBoundsException e) {
                        mSongLength = 0;
                    }
                }
            }
            // The bar max is set before the thread starts so the first progress values are scaled
            // against the song length.
            setProgressBarMax(mSongLength);

            // Create a fragment that holds the progress info and add it
            progressFragment = new SecondProgressFragment();
            // add the fragment to the activity
            getSupportFragmentManager().beginTransaction().add(progressFragment,
                    "SecondProgressFragment").commit();
            // The thread is given the current length; onRestart, updatePlaylistActivity and
            // pauseOrPlay start it again, and onTrimMemory and finish stop it.
            progressFragment.startPresetPlaylistThread(this, mSongLength);

            // Create a MaterialCab and go
            mCab = new MaterialCab(this, R.id.cab_stub);
            // The popup theme is set on both paths; the close icon is set only on a fresh start.
            mCab.setPopupMenuTheme(R.style.ThemeOverlay_AppCompat_Light);
            mCab.setCloseDrawableRes(R.drawable.ic_close_white_24dp);

        } else {
            // Restored values feed the same setup as a fresh start, so the bar max is set from the
            // saved length before the panel text is rebuilt.
            songs = savedInstanceState.getParcelableArrayList("Songs");
            playedSongs = savedInstanceState.getParcelableArrayList("RecentlyPlayed");
            title = savedInstanceState.getString("title");
            artist = savedInstanceState.getString("Artist");
            position = savedInstanceState.getInt("position");
            mSongLength = savedInstanceState.getInt("totalLength");

            setProgressBarMax(mSongLength);

            // Reattach the fragment to our activity
            progressFragment = (SecondProgressFragment) getSupportFragmentManager().findFragmentByTag(
                    "SecondProgressFragment"
            );
            // When the bundle gives no played songs or an empty list, they are reloaded from the
            // database so the panel can still show the song at the saved position.
            if (playedSongs == null || playedSongs.size() == 0) {
                playedSongs = psqLiteAdapter.getPlayedSongs();
            }
            // Same guard as on a fresh start: an index beyond the list leaves length 0 and the
            // panel text unchanged.
            try {
                setUpSongInfo(playedSongs.get(position));
            } catch (IndexOutOfBoundsException e) {
                mSongLength = 0;
            }
            // Restore saved CAB state
            mCab = MaterialCab.restoreState(savedInstanceState, this, this);
            // restoreState rebuilds the CAB and this activity as its callback; the theme is
            // applied again on the rebuilt instance.
            mCab.setPopupMenuTheme(R.style.ThemeOverlay_AppCompat_Light);
        }

        // The panel and CAB are kept in step: expanding hides and disables the mini controls and
        // opens the CAB, collapsing or hiding closes it, and onCabFinished collapses the panel
        // when the CAB closes.
        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float slideOffset) {
                // slideOffset runs from 0 (collapsed) to 1 (expanded), so the mini controls fade
                // out as the panel opens; at slideOffset = 0.25 the alpha is 0.75.
                bottomControls.setAlpha(1 - slideOffset);
            }

            @Override
            public void onPanelCollapsed(View view) {
                // Collapse restores full opacity in case the last slide event stopped short of
                // offset 0, and makes the mini play button clickable again.
                if (bottomControls != null) {
                    bottomControls.setAlpha(1.0f);
                }
                if (bottomPlayBtn != null) {
                    bottomPlayBtn.setClickable(true);
                }
                if (mCab != null) {
                    mCab.finish();
                }
            }

            @Override
            public void onPanelExpanded(View view) {
                // Expanded mini controls stay in the layout but are fully transparent, so the
                // button is made unclickable to stop taps reaching it through the panel.
                if (bottomControls != null) {
                    bottomControls.setAlpha(0.0f);
                }
                if (bottomPlayBtn != null) {
                    bottomPlayBtn.setClickable(false);
                }
                if (mCab != null) {
                    mCab.start(PresetPlaylistActivity.this);
                }
            }

            @Override
            public void onPanelAnchored(View view) {

            }

            @Override
            public void onPanelHidden(View view) {
                if (mCab != null) {
                    mCab.finish();
                }
            }
        });

        // Bind to the service without creating it
        musicServiceIntent = new Intent(this, MusicService.class);
        // Flags 0 means the bind does not create the service; onServiceConnected fires only once
        // the service exists, started by some other component.
        bindService(musicServiceIntent.setAction("doNothing"), musicServiceConnection, 0);

        // The adapter keeps the same list reference as songs, so the rows and the lists passed by
        // row taps are the same object.
        adapter = new RecyclerAdapter(this, songs);
        recyclerView = (RecyclerView) findViewById(R.id.playlist_songs_recyclerview);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Apply the theme colors
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Utilities.primaryColor));
        // Status and navigation bar colors can only be set from API 21, and the window must draw
        // the system bar backgrounds for them to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Utilities.primaryDarkColor);
            window.setNavigationBarColor(Utilities.primaryColor);
        }

        // Light theme uses black icons for off states and a white icon multiplied by the accent
        // for on states; dark theme always uses white icons and tints them only when on.
        // Multiplying white by the accent yields the accent color itself.
        if (theme == Constants.LIGHT_THEME) {
            songControls.setBackgroundColor(Color.WHITE);
            bottomControls.setBackgroundColor(Color.WHITE);
            backwardBtn.setImageResource(R.drawable.ic_skip_backward_black_24dp);
            forwardBtn.setImageResource(R.drawable.ic_skip_forward_black_24dp);
            bottomPlayBtn.setmPaintColor(ContextCompat.getColor(this, android.R.color.black));

            Drawable drawable;
            // Either RepeatAll or RepeatOne counts as on; a missing key reads as NoRepeat and
            // shows the off icon.
            if (playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatAll") ||
                    playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatOne")) {
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor,
                        PorterDuff.Mode.MULTIPLY));
            } else {
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_black_24dp);
            }
            repeatBtn.setImageDrawable(drawable);
            Drawable shuffleDrawable;
            // A missing key reads as nextOption, so shuffle shows as off; any value other than
            // shuffleOption, AI_PLAYBACK included, also shows off.
            if (playbackPrefs.getString("playbackOption", "nextOption").equals("shuffleOption")) {
                shuffleDrawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
                shuffleDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor,
                        PorterDuff.Mode.MULTIPLY));
            } else {
                shuffleDrawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_black_24dp);
            }
            shuffleBtn.setImageDrawable(shuffleDrawable);
        } else {
            songControls.setBackgroundColor(Color.DKGRAY);
            bottomControls.setBackgroundColor(Color.DKGRAY);
            playingNow.setBackgroundColor(ContextCompat.getColor(this, R.color.darkTheme));
            bottomPlayBtn.setmPaintColor(ContextCompat.getColor(this, android.R.color.white));

            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
            if (playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatAll") ||
                    playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatOne")) {
                drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor,
                        PorterDuff.Mode.MULTIPLY));
            }
            repeatBtn.setImageDrawable(drawable);
            Drawable shuffleDrawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
            if (playbackPrefs.getString("playbackOption", "nextOption").equals("shuffleOption")) {
                shuffleDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor,
                        PorterDuff.Mode.MULTIPLY));
            }
            shuffleBtn.setImageDrawable(shuffleDrawable);
        }
        songDetails.setBackgroundColor(Utilities.primaryColor);
        // In landscape the CAB gets the primary color. Otherwise it stays transparent over the
        // songDetails header, which already has that color.
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            mCab.setBackgroundColor(Utilities.primaryColor);
        } else {
            mCab.setBackgroundColor(Color.TRANSPARENT);
        }

        playBtn.setCustomColor(Utilities.accentColor);

        // The MusicPlaying flag gives the initial button state; later changes arrive through the
        // broadcast receiver.
        if (prefs.getBoolean("MusicPlaying", false)) {
            playBtn.setPlayState(true);
            bottomPlayBtn.setPlayState(true);
        } else {
            playBtn.setPlayState(false);
            bottomPlayBtn.setPlayState(false);
        }

        // A ClipDrawable reveals its shape from the left in proportion to the level the
        // ProgressBar sets, giving a flat accent fill; at half of max, half the bar is colored.
        ShapeDrawable pgDrawable = new ShapeDrawable(new RectShape());
        pgDrawable.getPaint().setColor(Utilities.accentColor);
        ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(progress);
        int thumbWidth = Utilities.convertDpToPx(5, this);
        int thumbHeight = Utilities.convertDpToPx(18, this);
        // Create a thumb and Seekbar progress drawables
        ShapeDrawable seekDrawable = new ShapeDrawable(new RectShape());
        // The seekbar's own progress is transparent so only its 5dp by 18dp accent thumb is drawn;
        // the visible fill comes from progressBar.
        seekDrawable.getPaint().setColor(Color.TRANSPARENT);
        ClipDrawable seekProgress = new ClipDrawable(seekDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        ShapeDrawable thumb = new ShapeDrawable(new RectShape());
        thumb.getPaint().setColor(Utilities.accentColor);
        thumb.setIntrinsicHeight(thumbHeight);
        thumb.setIntrinsicWidth(thumbWidth);
        seekbar.setThumb(thumb);
        seekbar.setProgressDrawable(seekProgress);
        // Registering the listener last means the setProgress calls from updateProgressBar reach
        // onProgressChanged, which ignores them because fromUser is false.
        seekbar.setOnSeekBarChangeListener(this);
    }

    /**
     * get screen orientation
     * @return screen orientation
     */
    public int getScreenOrientation() {
        // Compares the display's pixel width and height: 1080 by 1920 gives portrait, 1920 by 1080
        // landscape, and a square display gives ORIENTATION_UNDEFINED, which onCreate treats like
        // portrait.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int orientation;
        if (dm.widthPixels == dm.heightPixels) {
            orientation = Configuration.ORIENTATION_UNDEFINED;
        } else {
            if (dm.widthPixels < dm.heightPixels) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    @Override
    protected void onRestart() {
        // Restarts the progress thread that onTrimMemory stops when the UI is hidden, using the
        // last known length.
        super.onRestart();
        if (progressFragment != null) {
            progressFragment.startPresetPlaylistThread(this, mSongLength);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preset_playlist, menu);
        // Menu creation also runs after recreation, when the panel may come back expanded without
        // a slide event, so the mini controls' alpha is set from the panel state here; an anchored
        // or hidden panel leaves it as is.
        if (mLayout != null) {
            if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                if (bottomControls != null) {
                    bottomControls.setAlpha(0.0f);
                }
            } else if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                if (bottomControls != null) {
                    bottomControls.setAlpha(1.0f);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // respond to menu item selection
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_equalizer) {
            startActivity(new Intent(this, AudioFxDemo.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Unless playbackOption is AI_PLAYBACK, the service jumps straight to the tapped index. In AI
     * mode it plays directly only when AI_PLAYLIST_SETTED is true and the tapped list is the same
     * object the application last recorded; otherwise the progress fragment prepares the list. The
     * list is recorded on every tap.
     */
    public void songClicked(int position, ArrayList<PSongs> songs) {
        // Get the playback option
        if (!playbackPrefs.getString("playbackOption", "nextOption").equals("AI_PLAYBACK")) {
            if (musicService != null) {
                musicService.setmPosition(position);
                musicService.playSong(songs, position);
            }
        } else {
            /* If an AI playlist was already set and the tapped list is the one songs were last
                played from, play the song with playSongAI(); otherwise let the progress fragment
                prepare the songs first.
             */
            if (this.prefs.getBoolean("AI_PLAYLIST_SETTED", false)) {
                // This is a reference comparison, not equals: a list reloaded from the database
                // counts as different even if it holds the same songs.
                if (((CustomApplicationClass) this.getApplication()).getPlayedSongs() == songs) {
                    if (musicService != null) {
                        musicService.playSongAI(songs, position);
                    }
                } else {
                    if (progressFragment != null) {
                        progressFragment.startPrepareAISongs(songs, this);
                    }
                }
            } else {
                if (progressFragment != null) {
                    progressFragment.startPrepareAISongs(songs, this);
                }
            }
        }
        ((CustomApplicationClass) this.getApplication()).setPlayedSongs(songs);
    }

    /**
     * Holder for the round album art row; the overflow menu icon is hidden for every row and a tap
     * on the whole row plays the song.
     */
    private class RoundSongsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView songNameView, songArtistView;
        CustomImageView albumImageView;
        ImageView popupMenuImage;
        View divider;

        public RoundSongsHolder(View itemView) {
            super(itemView);
            songNameView = (TextView) itemView.findViewById(R.id.song_name);
            songArtistView = (TextView) itemView.findViewById(R.id.artist_name);
            albumImageView = (CustomImageView) itemView.findViewById(R.id.album_image);
            popupMenuImage = (ImageView) itemView.findViewById(R.id.popupMenuImage);
            divider = itemView.findViewById(R.id.divider);

            popupMenuImage.setVisibility(View.GONE);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // songs here is the activity's field, the same reference the adapter holds, and
            // getAdapterPosition gives the row's index in it at tap time.
            songClicked(getAdapterPosition(), songs);
        }
    }

    /**
     * Holder for the square album art row; it behaves like the round holder but uses a plain
     * ImageView for the art.
     */
    private class SquareSongsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView songNameView, songArtistView;
        ImageView albumImageView;
        ImageView popupMenuImage;
        View divider;

        public SquareSongsHolder(View itemView) {
            super(itemView);
            songNameView = (TextView) itemView.findViewById(R.id.song_name);
            songArtistView = (TextView) itemView.findViewById(R.id.artist_name);
            albumImageView = (ImageView) itemView.findViewById(R.id.album_image);
            popupMenuImage = (ImageView) itemView.findViewById(R.id.popupMenuImage);
            divider = itemView.findViewById(R.id.divider);

            popupMenuImage.setVisibility(View.GONE);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            songClicked(getAdapterPosition(), songs);
        }
    }

    /**
     * Uses a single view type whose holder class depends only on songRow, so every row in one
     * activity has the same style.
     */
    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        ArrayList<PSongs> songs = new ArrayList<>();
        LayoutInflater inflater;

        public RecyclerAdapter(Context context, ArrayList<PSongs> songs) {
            this.context = context;
            // The list passed in replaces the empty initial list; the reference is kept, not
            // copied.
            this.songs = songs;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Any songRow value other than SQUARE_ALBUM_IMAGE gives the round layout.
            if (songRow == Constants.SQUARE_ALBUM_IMAGE) {
                View row = inflater.inflate(R.layout.square_song_row, parent, false);
                holder = new SquareSongsHolder(row);
            } else {
                View row = inflater.inflate(R.layout.round_song_row, parent, false);
                holder = new RoundSongsHolder(row);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The instanceof checks pick the holder type that onCreateViewHolder built; both
            // branches bind the same data.
            if (holder instanceof RoundSongsHolder) {
                // Bind data to the views
                ((RoundSongsHolder) holder).songNameView.setText(songs.get(position).getTitle());
                ((RoundSongsHolder) holder).songArtistView.setText(songs.get(position).getArtist());

                // A null art path shows the placeholder directly without calling Glide.
                String url = songs.get(position).getAlbumArt();
                if (url != null) {
                    // override(px, px) decodes the art at the 40dp thumbnail size; the SOURCE
                    // strategy caches the original image data on disk.
                    Glide.with(PresetPlaylistActivity.this)
                            .load(url)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .override(px, px)
                            .placeholder(R.drawable.empty_artwork)
                            .into(((RoundSongsHolder) holder).albumImageView);
                } else {
                    ((RoundSongsHolder) holder).albumImageView.setImageResource(R.drawable.empty_artwork);
                }
                // Only the dark theme changes colors; light theme rows keep their layout defaults.
                if (theme == Constants.DARK_THEME) {
                    ((RoundSongsHolder) holder).songNameView.setTextColor(Color.WHITE);
                    // The themed getDrawable overload is used on devices above API 21 and the
                    // single-argument form on older ones.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        ((RoundSongsHolder) holder).popupMenuImage.setBackground(getResources().getDrawable(R.drawable.ic_action_overflow_dark, getTheme()));
                    } else {
                        ((RoundSongsHolder) holder).popupMenuImage.setBackground(getResources().getDrawable(R.drawable.ic_action_overflow_dark));
                    }
                }
                // With dividers on, the light theme keeps the layout's divider and the dark theme
                // swaps in a dark drawable; with dividers off the view is removed from layout.
                if (showDivider) {
                    if (theme == Constants.DARK_THEME) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                            ((RoundSongsHolder) holder).divider.setBackground(getResources().getDrawable(R.drawable.dark_theme_divider, getTheme()));
                        } else {
                            ((RoundSongsHolder) holder).divider.setBackground(getResources().getDrawable(R.drawable.dark_theme_divider));
                        }
                    }
                } else {
                    ((RoundSongsHolder) holder).divider.setVisibility(View.GONE);
                }
            } else if (holder instanceof SquareSongsHolder) {
                ((SquareSongsHolder) holder).songNameView.setText(songs.get(position).getTitle());
                ((SquareSongsHolder) holder).songArtistView.setText(songs.get(position).getArtist());

                String url = songs.get(position).getAlbumArt();
                if (url != null) {
                    // The RESULT strategy caches the resized image rather than the source, unlike
                    // the round rows.
                    Glide.with(PresetPlaylistActivity.this)
                            .load(url)
                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
                            .override(px, px)
                            .placeholder(R.drawable.empty_artwork)
                            .into(((SquareSongsHolder) holder).albumImageView);
                } else {
                    ((SquareSongsHolder) holder).albumImageView.setImageResource(R.drawable.empty_artwork);
                }

                if (theme == Constants.DARK_THEME) {
                    ((SquareSongsHolder)holder).songNameView.setTextColor(Color.WHITE);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        ((SquareSongsHolder) holder).popupMenuImage.setBackground(getResources().getDrawable(R.drawable.ic_action_overflow_dark, getTheme()));
                    } else {
                        ((SquareSongsHolder) holder).popupMenuImage.setBackground(getResources().getDrawable(R.drawable.ic_action_overflow_dark));
                    }
                }
                if (showDivider) {
                    if (theme == Constants.DARK_THEME) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                            ((SquareSongsHolder) holder).divider.setBackground(getResources().getDrawable(R.drawable.dark_theme_divider, getTheme()));
                        } else {
                            ((SquareSongsHolder) holder).divider.setBackground(getResources().getDrawable(R.drawable.dark_theme_divider));
                        }
                    }
                } else {
                    ((SquareSongsHolder) holder).divider.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Reads the shared list's size each time, so it follows whatever that list holds.
            return songs.size();
        }
    }

    /**
     * Fills the large and mini art from the same path; a null path sets the placeholder on both
     * instead of calling Glide.
     */
    @Override
    public void setAlbumImage(String urlPath) {
        if (urlPath != null) {
            Glide.with(this).load(urlPath).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.empty_artwork).into(albumImg);
            Glide.with(this).load(urlPath).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.empty_artwork).into(bottomAlbumImg);
        } else {
            albumImg.setImageResource(R.drawable.empty_artwork);
            bottomAlbumImg.setImageResource(R.drawable.empty_artwork);
        }
    }

    /**
     * Leaves the views unchanged; titles reach the panel through setUpSongInfo.
     */
    @Override
    public void setSongTitle(String title) { }

    @Override
    public void setArtistName(String artistName) { }

    /**
     * Returns 0 while the service is not bound.
     */
    @Override
    public int getMPlayerProgress() {
        if (musicService != null) {
            return musicService.getMProgress();
        }
        return 0;
    }

    /**
     * Client callback with the list, index and song now playing. It updates the fields and panel
     * text, then stops and restarts the progress thread with the new duration and resets the bar
     * max, both only when the fragment exists.
     */
    @Override
    public void updatePlaylistActivity(ArrayList<PSongs> songs, int position, PSongs song) {
        this.playedSongs = songs;
        this.mSongLength = song.getDuration();
        this.position = position;
        setUpSongInfo(song);
        // position + 1 is added as a number before the string joins, so index 2 of 10 songs shows
        // 3/10.
        songPosition.setText(position + 1 + "/" + songs.size());
        if (progressFragment != null) {
            // Restart the progress thread with the new song length
            progressFragment.stopPresetPlaylistThread();
            progressFragment.startPresetPlaylistThread(this, mSongLength);
            setProgressBarMax(mSongLength);
        }
    }

    /**
     * Plays the prepared list from its first song.
     */
    public void setAISongs(ArrayList<PSongs> songs) {
        if (musicService != null) {
            musicService.playSong(songs, 0);
        }
    }

    /**
     * Writes the same title and artist to both the mini player and the large panel, and uses the
     * song's preformatted duration text as the total.
     */
    private void setUpSongInfo(PSongs song) {
        String title = song.getTitle();
        String artist = song.getArtist();
        String duration = song.getRawDuration();
        bottomSongTitle.setText(title);
        bottomSongArtist.setText(artist);
        songTitle.setText(title);
        songArtist.setText(artist);
        playbackTotal.setText(duration);
        this.setAlbumImage(song.getAlbumArt());
    }

    /**
     * Progress and max share the same units, the song duration, so a progress of 60000 with a
     * 240000 max fills a quarter of the bar.
     */
    @Override
    public void updateProgressBar(final int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        // setProgress from code reaches onProgressChanged with fromUser false, so these updates
        // never seek the service.
        if (seekbar != null) {
            seekbar.setProgress(progress);
        }
        // The time label is posted to the UI thread; a progress of 0 leaves the previous label.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress > 0) {
                    playbackPosition.setText(Utilities.milliSecondsToTimer(progress));
                }
            }
        });
    }

    /**
     * A length of 0, as when no played song is found, gives both bars a max of 0.
     */
    @Override
    public void setProgressBarMax(int length) {
        if (progressBar != null) {
            progressBar.setMax(length);
        }
        if (seekbar != null) {
            seekbar.setMax(length);
        }
    }

    /**
     * The connection registers this activity as the service's client and runs the launch action,
     * if any; onDestroy unregisters the client before unbinding.
     */
    private ServiceConnection musicServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicService.MusicServiceBinder binder = (MusicService.MusicServiceBinder) service;
            musicService = binder.getService();
            musicServiceConnected = true;

            // register the activity
            musicService.setPlaylistActivityClient(PresetPlaylistActivity.this);

            // action is null after recreation, so a launch action runs only once: play starts
            // songs at index 0, and shuffle lets the service pick and reads back its index.
            if (action != null) {
                if (action.equals("com.pelrenex.musicservice.action.play")) {
                    position = 0;
                    musicService.playSong(songs, position);
                } else if (action.equals("com.pelrenex.musicservice.action.shuffle")) {
                    musicService.playShuffle(songs);
                    position = musicService.getmPosition();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; onProgressChanged checks it, while other handlers check
            // musicService alone.
            musicServiceConnected = false;
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in onCreate's restore branch; Artist is capitalized while
        // title is not.
        outState.putString("Artist", artist);
        outState.putString("title", title);
        outState.putInt("totalLength", mSongLength);
        outState.putInt("position", position);
        outState.putParcelableArrayList("Songs", songs);
        // The CAB state is saved so MaterialCab.restoreState can rebuild it on recreation.
        if (mCab != null) {
            mCab.saveState(outState);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Determine which lifecycle or system event was raised.
        switch (level) {
            // TRIM_MEMORY_UI_HIDDEN is raised when the UI leaves the screen; the thread is stopped
            // here and onRestart starts it again.
            case Application.TRIM_MEMORY_UI_HIDDEN:
                /*
                   The user interface has moved to the background,
                   so stop the progress thread.
                */
                if (progressFragment != null) {
                    progressFragment.stopPresetPlaylistThread();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver call made in onCreate.
        unregisterReceiver(broadcastReceiver);
        // The client is cleared so the service no longer holds this activity, and the unbind runs
        // only after the connection has been made.
        if (musicServiceConnected) {
            if (musicService != null) {
                musicService.setPlaylistActivityClient(null);
            }
            unbindService(musicServiceConnection);
        }
    }

    @Override
    public void finish() {
        // Stops the progress thread whenever the activity finishes, whether from up navigation or
        // back.
        super.finish();
        if (progressFragment != null) {
            progressFragment.stopPresetPlaylistThread();
        }
    }

    /**
     * Mini-player callback: toggles playback and restarts the progress thread with the current
     * length, and does nothing while the service is not bound.
     */
    @Override
    public void pauseOrPlay() {
        if (musicService != null) {
            musicService.pauseResumeSong();
            if (progressFragment != null) {
                // Restart the progress thread
                progressFragment.stopPresetPlaylistThread();
                progressFragment.startPresetPlaylistThread(this, mSongLength);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both play buttons do the same thing: they act only when the played list is non-empty
            // and the service is bound, otherwise the tap is ignored.
            case R.id.bottomPlayButton:
                // Transport buttons act only when the played list is non-empty and the service is
                // bound; otherwise the tap does nothing.
                if (playedSongs != null && musicService != null) {
                    if (playedSongs.size() > 0) { musicService.pauseResumeSong(); }
                }
                break;
            case R.id.playButton:
                if (playedSongs != null && musicService != null) {
                    if (playedSongs.size() > 0) { musicService.pauseResumeSong(); }
                }
                break;
            // Cycles NoRepeat to RepeatAll to RepeatOne and back to NoRepeat, saving each step and
            // showing a toast; a missing key is treated as off and moves to RepeatAll, and any
            // other stored value leaves everything unchanged.
            case R.id.repeatButton:
                String repeatMode = playbackPrefs.getString("RepeatMode", null);
                Drawable repeatDrawable;
                if (repeatMode != null) {
                    if (repeatMode.equals("NoRepeat")) {
                        playbackPrefsEditor.putString("RepeatMode", "RepeatAll");
                        playbackPrefsEditor.apply();
                        repeatDrawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                        if (repeatDrawable != null) {
                            repeatDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor,
                                    PorterDuff.Mode.MULTIPLY));
                        }
                        repeatBtn.setImageDrawable(repeatDrawable);
                        ToasterMessage.message("Repeat all songs.", this);
                    } else if (repeatMode.equals("RepeatAll")) {
                        playbackPrefsEditor.putString("RepeatMode", "RepeatOne");
                        playbackPrefsEditor.apply();
                        repeatDrawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                        if (repeatDrawable != null) {
                            repeatDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor,
                                    PorterDuff.Mode.MULTIPLY));
                        }
                        repeatBtn.setImageDrawable(repeatDrawable);
                        ToasterMessage.message("Repeat this song.", this);
                    } else if (repeatMode.equals("RepeatOne")) {
                        playbackPrefsEditor.putString("RepeatMode", "NoRepeat");
                        playbackPrefsEditor.apply();
                        if (theme == Constants.LIGHT_THEME) {
                            repeatDrawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_black_24dp);
                        } else {
                            repeatDrawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                        }
                        if (repeatDrawable != null) {
                            // The filter is cleared so the off icon draws without the accent tint.
                            repeatDrawable.setColorFilter(null);
                        }
                        repeatBtn.setImageDrawable(repeatDrawable);
                        ToasterMessage.message("Don't repeat.", this);
                    }
                } else {
                    playbackPrefsEditor.putString("RepeatMode", "RepeatAll");
                    playbackPrefsEditor.apply();
                    repeatDrawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                    if (repeatDrawable != null) {
                        repeatDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor,
                                PorterDuff.Mode.MULTIPLY));
                    }
                    repeatBtn.setImageDrawable(repeatDrawable);
                    ToasterMessage.message("Repeat all songs.", this);
                }
                break;
            // Previous and next follow the same rule as the play buttons: a non-empty played list
            // and a bound service.
            case R.id.backwardButton:
                if (playedSongs != null && musicService != null) {
                    if (playedSongs.size() > 0) {
                        musicService.playPrev();
                    }
                }
                break;
            case R.id.forwardButton:
                if (playedSongs != null && musicService != null) {
                    if (playedSongs.size() > 0) {
                        musicService.playNext();
                    }
                }
                break;
            // Toggles between shuffleOption and nextOption; any other stored value, including
            // AI_PLAYBACK, becomes shuffleOption, and turning shuffle off then gives nextOption,
            // not the earlier value.
            case R.id.shuffleButton:
                String playbackOption = playbackPrefs.getString("playbackOption", null);
                Drawable shuffleDrawable;
                if (playbackOption != null) {
                    if (playbackOption.equals("shuffleOption")) {
                        playbackPrefsEditor.putString("playbackOption", "nextOption");
                        playbackPrefsEditor.apply();
                        if (theme == Constants.LIGHT_THEME) {
                            shuffleDrawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_black_24dp);
                        } else {
                            shuffleDrawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
                        }
                        if (shuffleDrawable != null) {
                            shuffleDrawable.setColorFilter(null);
                        }
                        shuffleBtn.setImageDrawable(shuffleDrawable);
                        ToasterMessage.message("Shuffle all songs disabled.", this);
                    } else {
                        playbackPrefsEditor.putString("playbackOption", "shuffleOption");
                        playbackPrefsEditor.apply();
                        shuffleDrawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
                        if (shuffleDrawable != null) {
                            shuffleDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor,
                                    PorterDuff.Mode.MULTIPLY));
                        }
                        shuffleBtn.setImageDrawable(shuffleDrawable);
                        ToasterMessage.message("Shuffle all songs enabled.", this);
                    }
                } else {
                    playbackPrefsEditor.putString("playbackOption", "shuffleOption");
                    playbackPrefsEditor.apply();
                    shuffleDrawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
                    if (shuffleDrawable != null) {
                        shuffleDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor,
                                PorterDuff.Mode.MULTIPLY));
                    }
                    shuffleBtn.setImageDrawable(shuffleDrawable);
                    ToasterMessage.message("Shuffle all songs enabled.", this);
                }
                break;
        }
    }

    @Override
    public boolean onCabCreated(MaterialCab cab, Menu menu) {
        // Returning true lets the CAB show; it has no actions of its own.
        return true;
    }

    @Override
    public boolean onCabItemClicked(MenuItem item) {
        // Do nothing
        return false;
    }

    /**
     * Collapses the panel when the CAB closes, so closing the CAB with its close icon also folds
     * the panel.
     */
    @Override
    public boolean onCabFinished(MaterialCab cab) {
        if (mLayout != null) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek the service, using the same duration units the bar max was
        // set with; updates from code are skipped.
        if (musicService != null && musicServiceConnected) {
            if (fromUser) {
                musicService.seekTo(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }
}
