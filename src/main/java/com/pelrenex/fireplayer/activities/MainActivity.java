/*
 * Runs the main library screen: a tabbed pager of song, album, artist, suggestion, genre and
 * playlist fragments, a navigation drawer, and a sliding-up now-playing panel whose buttons drive
 * a bound MusicService. onCreate builds and tints the views, starts and binds the service, and
 * registers a broadcast receiver. It then either restores the queue, position and song length from
 * the saved Bundle or loads them from the played-songs table and shared preferences. A headless
 * NonUIProgressFragment runs the library scans and a progress thread started with the current song
 * length, and the service gets this activity as its client through setMainActivityClient. Fragment
 * references are filled by the pager adapter and by the set*Fragment callbacks, and stay null
 * until those run, so each push of data to a tab is null-checked.
 */
package com.pelrenex.fireplayer.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.pelrenex.fireplayer.customviews.PlayPauseView;
import com.pelrenex.fireplayer.dialogs.PlaybackSettingsDialog;
import com.pelrenex.fireplayer.dialogs.SleeperDialog;
import com.pelrenex.fireplayer.dialogs.SortAlbumsDialog;
import com.pelrenex.fireplayer.dialogs.SortArtistsDialog;
import com.pelrenex.fireplayer.dialogs.SortGenresDialog;
import com.pelrenex.fireplayer.dialogs.SortMusicDialog;
import com.pelrenex.fireplayer.dialogs.SortPlaylistsDialog;
import com.pelrenex.fireplayer.extras.Constants;
import com.pelrenex.fireplayer.extras.HandleClicks;
import com.pelrenex.fireplayer.extras.PAlbums;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.PGenres;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;
import com.pelrenex.fireplayer.extras.Playlist;
import com.pelrenex.fireplayer.extras.ToasterMessage;
import com.pelrenex.fireplayer.extras.Utilities;
import com.pelrenex.fireplayer.fragments.AlbumsFragment;
import com.pelrenex.fireplayer.fragments.ArtistsFragment;
import com.pelrenex.fireplayer.fragments.GenresFragment;
import com.pelrenex.fireplayer.fragments.NavigationDrawer;
import com.pelrenex.fireplayer.fragments.NonUIProgressFragment;
import com.pelrenex.fireplayer.fragments.PlaylistsFragment;
import com.pelrenex.fireplayer.fragments.SongsFragment;
import com.pelrenex.fireplayer.fragments.Suggestions;
import com.pelrenex.fireplayer.services.MusicService;
import com.pelrenex.fireplayer.tabs.SlidingTabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Implements the callback interfaces that the list fragments, the service client, the drawer, the
 * suggestions tab and the contextual action bar use to reach this screen, plus the click and seek
 * listeners for the panel controls.
 */
public class MainActivity extends AppCompatActivity implements HandleClicks.CustomClickItem,
        HandleClicks.ActivityCallback, HandleClicks.MainActivityClient, HandleClicks.UpdateFragments, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, NavigationDrawer.DrawerInterface,
        Suggestions.SuggestionsListener, MaterialCab.Callback {
    private DrawerLayout mDrawerLayout;
    private ViewPager mPager;
    private SlidingTabLayout mTabs;
    private CustomPagerAdapter mPagerAdapter;
    /**
     * orientation is read from the configuration once in onCreate. mSongLength is the current
     * song's duration: it is the max of both progress bars and is passed to the progress thread.
     * theme is the applied theme id, which chooses black or white control icons.
     */
    private int orientation, mSongLength, theme;
    /**
     * Only written to and read from the instance-state Bundle in this class.
     */
    private ArrayList<String> songsPaths;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mPrefsEditor;
    /**
     * Holds RepeatMode (NoRepeat, RepeatAll, RepeatOne) and playbackOption (nextOption,
     * shuffleOption, AI_PLAYBACK). The repeat and shuffle buttons cycle these values, and their
     * icons are derived from them at startup, on click and on broadcast.
     */
    private SharedPreferences playbackPrefs;
    private SharedPreferences.Editor playbackPrefsEditor;
    /**
     * playedSongs is the queue that the panel shows and that mPosition indexes. songs is the list
     * last passed to songSelected or setMainActivitySongs, or the one reloaded from the database
     * on the refresh broadcast.
     */
    private ArrayList<PSongs> playedSongs, songs;
    private ImageView albumImage, bottomAlbumImage;
    private LinearLayout playingNow;
    private PlayPauseView playBtn, bottomPlayBtn;
    private ImageButton repeatBtn, shuffleBtn, backwardBtn, forwardBtn;
    private SeekBar seekbar;
    private ProgressBar progressBar;
    private TextView songTitle, songArtist, bottomSongTitle, playbackPosition,
            bottomSongArtist, playbackTotal, songPosition;
    private NavigationView navigationView;
    private Toolbar toolbar;
    private Utilities utilities;
    private NonUIProgressFragment progressFragment;
    private PSQLiteAdapter psqLiteAdapter;
    /**
     * musicServiceConnected is set in onServiceConnected and cleared in onServiceDisconnected.
     * loadingLayoutVisible follows each change that showLoadingLayout and hideLoadingLayout make,
     * and is written to the saved state.
     */
    private boolean musicServiceConnected = false, loadingLayoutVisible = false;
    private RelativeLayout loadingLayout, songDetails;
    /**
     * Null until the binding's onServiceConnected runs, so every call made through it in this
     * class is guarded by a null check.
     */
    private MusicService musicService;
    private LinearLayout bottomControls, songControls;
    /**
     * mPosition is the index of the current song in playedSongs and is passed as the position
     * extra to the album, artist and genre screens. selectedPage is the visible tab index that
     * onPrepareOptionsMenu reads.
     */
    private int mPosition, selectedPage;
    private SharedPreferences settingsPrefs;
    /**
     * Contextual action bar shown while the panel is expanded. It is created on a fresh start, or
     * rebuilt from the Bundle after recreation.
     */
    private MaterialCab mCab;
    private PlaybackSettingsDialog playbackSettingsDialog;
    /**
     * Each field is set by the pager adapter's getItem and by the set*Fragment callbacks. Each
     * stays null until its tab's fragment exists; suggestionsFragment and playlistsFragment are
     * set only by getItem.
     */
    private Fragment songsFragment, albumsFragment, artistsFragment, genresFragment, playlistsFragment, suggestionsFragment;
    private SlidingUpPanelLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView, so that the
        // inflated views pick it up.
        Utilities.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Makes the hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Called before Utilities.primaryColor, primaryDarkColor and accentColor are read below.
        // It is called again when the color-change broadcast arrives.
        Utilities.getAppColors();
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.drawable.ic_menu);
        ab.setDisplayHomeAsUpEnabled(true);
        // On Android 6.0 and later, storage access needs a runtime grant. The answer comes back to
        // onRequestPermissionsResult under REQUEST_RESCAN, which on approval forces a full rescan
        // of the library.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Constants.PermissionsRequestCodes.REQUEST_RESCAN);
            }
        }
        playingNow = (LinearLayout) findViewById(R.id.playingNowLayout);
        albumImage = (ImageView) findViewById(R.id.albumImage);
        bottomAlbumImage = (ImageView) findViewById(R.id.bottomAlbumImage);
        bottomControls = (LinearLayout) findViewById(R.id.bottomControls);
        songControls = (LinearLayout) findViewById(R.id.songControls);
        songDetails = (RelativeLayout) findViewById(R.id.songDetails);
        repeatBtn = (ImageButton) findViewById(R.id.repeatButton);
        shuffleBtn = (ImageButton) findViewById(R.id.shuffleButton);
        backwardBtn = (ImageButton) findViewById(R.id.backwardButton);
        forwardBtn = (ImageButton) findViewById(R.id.forwardButton);
        playBtn = (PlayPauseView) findViewById(R.id.playButton);
        bottomPlayBtn = (PlayPauseView) findViewById(R.id.bottomPlayButton);
        songTitle = (TextView) findViewById(R.id.songTitle);
        songArtist = (TextView) findViewById(R.id.songArtist);
        bottomSongTitle = (TextView) findViewById(R.id.bottomSongTitle);
        bottomSongArtist = (TextView) findViewById(R.id.bottomSongArtist);
        playbackPosition = (TextView) findViewById(R.id.playbackPosition);
        playbackTotal = (TextView) findViewById(R.id.playbackTotal);
        songPosition = (TextView) findViewById(R.id.songPosition);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // All six panel buttons route to this activity's onClick, which switches on the view id;
        // the play and mini play buttons both pause or resume.
        shuffleBtn.setOnClickListener(this);
        bottomPlayBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        forwardBtn.setOnClickListener(this);
        backwardBtn.setOnClickListener(this);
        repeatBtn.setOnClickListener(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        playBtn.setCustomColor(Utilities.accentColor);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        if (navigationView != null) {
            setupDrawerContent(navigationView);
        }
        mPagerAdapter = new CustomPagerAdapter(getSupportFragmentManager());
        // Two private preference files: one for app state (MusicPlaying, position, SongSelected,
        // the Update flags, the AI playlist flag), one for playback modes. settingsPrefs is the
        // default file, which holds the theme and the starting tab.
        mPrefs = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
        mPrefsEditor = mPrefs.edit();
        playbackPrefs = getSharedPreferences("playbackPreferences", MODE_PRIVATE);
        playbackPrefsEditor = playbackPrefs.edit();
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        theme = settingsPrefs.getInt("appliedTheme", Constants.LIGHT_THEME);
        // Shows the unlock dialog at most once. It needs the activated flag set and the shown flag
        // unset, and it stores the shown flag right after showing, so later launches skip the
        // dialog.
        if (!mPrefs.getBoolean("com.pelrenex.fireplayer.ACTIVATED_SHOWN", false)) {
            if (mPrefs.getBoolean("com.pelrenex.fireplayer.ACTIVATED", false)) {
                new AlertDialog.Builder(this)
                        .setTitle("Fire Music Player unlocked")
                        .setMessage("Thank you for purchasing the premium version of Fire Music Player! Enjoy your music!")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                mPrefsEditor.putBoolean("com.pelrenex.fireplayer.ACTIVATED_SHOWN", true);
                mPrefsEditor.apply();
            }
        }
        mPager = (ViewPager) findViewById(R.id.viewPager);
        mTabs = (SlidingTabLayout) findViewById(R.id.tabs);
        mPager.setAdapter(mPagerAdapter);
        // Tab changes are forwarded to the activity's own onPageSelected, which records the page
        // and rebuilds the options menu.
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                MainActivity.this.onPageSelected(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTabs.setViewPager(mPager);
        mTabs.setBackgroundColor(Utilities.primaryColor);
        // The tab indicator uses the accent color for every position.
        mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Utilities.accentColor;
            }
        });
        orientation = getResources().getConfiguration().orientation;
        utilities = new Utilities();
        // Lets the service, the scan code and the settings screens update this screen by
        // broadcast. Each action is handled in broadcastReceiver at the end of the class, and the
        // receiver is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelrenex.action.showscanlayout");
        intentFilter.addAction("com.pelrenex.action.hidescanlayout");
        intentFilter.addAction("EditRepeatButton");
        intentFilter.addAction("EditShuffleButton");
        intentFilter.addAction("com.pelrenex.action.refreshfragments");
        intentFilter.addAction("PlayButtonStatePause");
        intentFilter.addAction("PlayButtonStatePlay");
        intentFilter.addAction("com.pelrenex.scandeviceservice.action.scandevice");
        intentFilter.addAction("com.pelrenex.fireplayer.CHANGE_COLORS");
        intentFilter.addAction("com.pelrenex.fireplayer.REFRESH_MUSIC_ADAPTERS");
        registerReceiver(broadcastReceiver, intentFilter);
        psqLiteAdapter = new PSQLiteAdapter(this);
        // Lollipop and later: sets the shared-element exit transition that applies when
        // albumClicked and artistClicked launch their screens with scene transitions. The
        // navigation bar also gets the primary color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionInflater transitionInflater = TransitionInflater.from(this);
            Transition transition = transitionInflater
                    .inflateTransition(R.transition.shared_elements_trans_set);
            Window window = getWindow();
            if (window != null) {
                window.setSharedElementExitTransition(transition);
            }
            window.setNavigationBarColor(Utilities.primaryColor);
        }
        playbackSettingsDialog = new PlaybackSettingsDialog();
        // The service is started before it is bound, so it keeps running after onDestroy releases
        // the binding. The bind intent carries the action doNothing and binds with
        // BIND_AUTO_CREATE.
        Intent musicServiceIntent = new Intent(this, MusicService.class);
        startService(musicServiceIntent);
        try {
            bindService(musicServiceIntent.setAction("doNothing"), musicServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
        }
        // Recreation path: the queue, position and length come from the keys written in
        // onSaveInstanceState. The headless fragment and the action bar are found again or
        // restored, not created anew.
        if (savedInstanceState != null) {
            selectedPage = savedInstanceState.getInt("SelectedPage", 0);
            // In both branches the play buttons follow the persisted MusicPlaying flag, not the
            // service, which may not be bound yet.
            if (mPrefs.getBoolean("MusicPlaying", false)) {
                playBtn.setPlayState(true);
                bottomPlayBtn.setPlayState(true);
            } else {
                playBtn.setPlayState(false);
                bottomPlayBtn.setPlayState(false);
            }
            mSongLength = savedInstanceState.getInt("totalLength");
            playedSongs = savedInstanceState.getParcelableArrayList("PreviousPlayedSongs");
            songs = savedInstanceState.getParcelableArrayList("Songs");
            songsPaths = savedInstanceState.getStringArrayList("paths");
            mPosition = savedInstanceState.getInt("position");
            // A restored queue that is empty is reloaded from the played-songs table; a null queue
            // stays null and leads to the panel being hidden below.
            if (playedSongs != null) {
                if (playedSongs.size() == 0)
                    playedSongs = psqLiteAdapter.getPlayedSongs();
            }
            // The headless fragment is found by the tag it was added under on first launch. Its
            // progress thread is not restarted here; onRestart or the next updateMainActivity does
            // that.
            progressFragment = (NonUIProgressFragment) getSupportFragmentManager().findFragmentByTag("progressFragment");
            // The action bar is rebuilt from the saved state and then given the same menu and
            // popup theme as on a fresh start.
            mCab = MaterialCab.restoreState(savedInstanceState, this, this);
            mCab.setMenu(R.menu.playing_now_menu);
            mCab.setPopupMenuTheme(R.style.ThemeOverlay_AppCompat_Light);
        } else {
            // First launch opens the user's starting tab, defaulting to the songs tab, while
            // selectedPage itself starts at 0.
            mPager.setCurrentItem(settingsPrefs.getInt("StartingTab", Constants.SONGS_TAB));
            selectedPage = 0;
            if (mPrefs.getBoolean("MusicPlaying", false)) {
                playBtn.setPlayState(true);
                bottomPlayBtn.setPlayState(true);
            } else {
                playBtn.setPlayState(false);
                bottomPlayBtn.setPlayState(false);
            }
            // The queue comes from the database and the position from preferences. The length is
            // that entry's duration, or 0 when the saved position is past the end: a saved
            // position 5 with 3 stored songs gives length 0.
            playedSongs = psqLiteAdapter.getPlayedSongs();
            mPosition = mPrefs.getInt("position", 0);
            try {
                mSongLength = playedSongs.get(mPosition).getDuration();
            } catch (IndexOutOfBoundsException e) {
                mSongLength = 0;
            }
            // The headless fragment is added under a tag so that the restore branch can find it
            // after recreation, and its thread starts with the length just computed.
            progressFragment = new NonUIProgressFragment();
            getSupportFragmentManager().beginTransaction().add(progressFragment, "progressFragment").commit();
            progressFragment.startThread(this, mSongLength);
            // A fresh action bar is inflated into the cab_stub view, with a close icon set only on
            // this path.
            mCab = new MaterialCab(this, R.id.cab_stub);
            mCab.setMenu(R.menu.playing_now_menu);
            mCab.setPopupMenuTheme(R.style.ThemeOverlay_AppCompat_Light);
            mCab.setCloseDrawableRes(R.drawable.ic_close_white_24dp);
        }
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Fades the mini controls as the panel opens: a slide offset of 0.25 gives alpha
                // 0.75, and a fully open panel gives 0.
                bottomControls.setAlpha(1.0f - slideOffset);
            }

            @Override
            public void onPanelExpanded(View panel) {
                if (bottomControls != null)
                    bottomControls.setAlpha(0.0f);
                if (bottomPlayBtn != null)
                    bottomPlayBtn.setClickable(false);
                if (mCab != null) {
                    mCab.start(MainActivity.this);
                }
            }

            @Override
            public void onPanelCollapsed(View panel) {
                if (bottomControls != null)
                    bottomControls.setAlpha(1.0f);
                if (bottomPlayBtn != null)
                    bottomPlayBtn.setClickable(true);
                if (mCab != null) {
                    mCab.finish();
                }
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {
                if (mCab != null) {
                    mCab.finish();
                }
            }
        });
        seekbar.setOnSeekBarChangeListener(this);
        // The panel shows the saved song only when the queue is non-empty and SongSelected is set;
        // in every other case, including a null queue, it is hidden.
        if (playedSongs != null) {
            if (playedSongs.size() != 0) {
                if (mPrefs.getBoolean("SongSelected", false)) {
                    showBottomLayout();
                    setUpSongInfo(playedSongs, mPosition);
                    setProgressBarsMaxValue(mSongLength);
                } else {
                    hideBottomLayout();
                }
            } else {
                hideBottomLayout();
            }
        } else {
            hideBottomLayout();
        }
        ab.setBackgroundDrawable(new ColorDrawable(Utilities.primaryColor));
        mDrawerLayout.setStatusBarBackgroundColor(Utilities.primaryDarkColor);
        // The progress bar is drawn as an accent-colored rectangle clipped from the left, so its
        // clip level follows the progress value.
        ShapeDrawable pgDrawable = new ShapeDrawable(new RectShape());
        pgDrawable.getPaint().setColor(Utilities.accentColor);
        ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(progress);
        // The seek bar has a transparent track and only shows a 5 by 18 dp accent rectangle thumb;
        // the dp values are turned into pixels for this device.
        int thumbWidth = Utilities.convertDpToPx(5, this),
                thumbHeight = Utilities.convertDpToPx(18, this);
        ShapeDrawable seekDrawable = new ShapeDrawable(new RectShape());
        seekDrawable.getPaint().setColor(Color.TRANSPARENT);
        ClipDrawable seekProgress = new ClipDrawable(seekDrawable, Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        ShapeDrawable thumb = new ShapeDrawable(new RectShape());
        thumb.getPaint().setColor(Utilities.accentColor);
        thumb.setIntrinsicHeight(thumbHeight);
        thumb.setIntrinsicWidth(thumbWidth);
        seekbar.setThumb(thumb);
        seekbar.setProgressDrawable(seekProgress);
        bottomControls.setBackgroundColor(Utilities.primaryColor);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mDrawerLayout.setFitsSystemWindows(false);
        }
        // Light theme: black icons when a mode is off, and accent-tinted white icons when on. Dark
        // theme: always the white icons, tinted only when on. Repeat counts as on for both
        // RepeatAll and RepeatOne; shuffle counts as on only for shuffleOption.
        if (theme == Constants.LIGHT_THEME) {
            songControls.setBackgroundColor(Color.WHITE);
            backwardBtn.setImageResource(R.drawable.ic_skip_backward_black_24dp);
            forwardBtn.setImageResource(R.drawable.ic_skip_forward_black_24dp);
            Drawable drawable;
            if (playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatAll")
                    || playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatOne")) {
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                drawable.setColorFilter(new PorterDuffColorFilter(
                        Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
            } else {
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_black_24dp);
            }
            repeatBtn.setImageDrawable(drawable);
            if (playbackPrefs.getString("playbackOption", "nextOption").equals("shuffleOption")) {
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
                drawable.setColorFilter(new PorterDuffColorFilter
                        (Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
            } else {
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_black_24dp);
            }
            shuffleBtn.setImageDrawable(drawable);
        } else {
            songControls.setBackgroundColor(Color.DKGRAY);
            playingNow.setBackgroundColor(ContextCompat.getColor(this, R.color.darkTheme));
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
            if (playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatAll")
                    || playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatOne")) {
                drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor,
                        PorterDuff.Mode.MULTIPLY));
            }
            repeatBtn.setImageDrawable(drawable);
            drawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
            if (playbackPrefs.getString("playbackOption", "nextOption").equals("shuffleOption")) {
                drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor,
                        PorterDuff.Mode.MULTIPLY));
            }
            shuffleBtn.setImageDrawable(drawable);
        }
        songDetails.setBackgroundColor(Utilities.primaryColor);
        // The cab background is the primary color in landscape and transparent otherwise, with
        // landscape judged by getScreenOrientation from the display size.
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            mCab.setBackgroundColor(Utilities.primaryColor);
        } else {
            mCab.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Works out orientation from the display's pixel size, not the configuration: 1080 by 1920
     * gives portrait, 1920 by 1080 gives landscape, and a square display gives undefined.
     */
    public int getScreenOrientation() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;
        int screenOrientation;
        if (screenWidth == screenHeight) {
            screenOrientation = Configuration.ORIENTATION_UNDEFINED;
        } else if (screenWidth < screenHeight) {
            screenOrientation = Configuration.ORIENTATION_PORTRAIT;
        } else {
            screenOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        return screenOrientation;
    }

    /**
     * The folders, settings and about items open their screens; any other item opens nothing.
     * Every selection closes the drawer and is reported as handled.
     */
    private void setupDrawerContent(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        int id = menuItem.getItemId();
                        if (id == R.id.folders) {
                            startActivity(new Intent(MainActivity.this, FileListActivity.class));
                        } else if (id == R.id.settings) {
                            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                        } else if (id == R.id.about) {
                            startActivity(new Intent(MainActivity.this, AboutPlayer.class));
                        }
                        mDrawerLayout.closeDrawers();
                        return true;
                    }
                });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (progressFragment != null) {
            progressFragment.startThread(this, mSongLength);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (selectedPage == Constants.PLAYLISTS_TAB || selectedPage == Constants.SUGGESTIONS_TAB) {
            menu.findItem(R.id.sort).setVisible(false);
        }
        return true;
    }

    public void onPageSelected(int pageNum) {
        selectedPage = pageNum;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        if (mLayout != null) {
            if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                if (bottomControls != null)
                    bottomControls.setAlpha(0.0f);
            } else if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                if (bottomControls != null)
                    bottomControls.setAlpha(1.0f);
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case Constants.PermissionsRequestCodes.REQUEST_RESCAN:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (progressFragment == null) return;
                    progressFragment.scanForSongs(this, true);
                    progressFragment.scanForAlbums(this, true);
                    progressFragment.scanForArtists(this, true);
                    progressFragment.scanForGenres(this, true);
                    mPrefsEditor.putBoolean("UpdateSongs", true);
                    mPrefsEditor.putBoolean("UpdateAlbums", true);
                    mPrefsEditor.putBoolean("UpdateArtists", true);
                    mPrefsEditor.putBoolean("UpdateGenres", true);
                    mPrefsEditor.apply();
                }
                break;
            case Constants.PermissionsRequestCodes.REQUEST_SONGS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (progressFragment == null) return;
                    progressFragment.scanForSongs(this, false);
                }
                break;
            case Constants.PermissionsRequestCodes.REQUEST_ALBUMS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (progressFragment == null) return;
                    progressFragment.scanForAlbums(this, false);
                }
                break;
            case Constants.PermissionsRequestCodes.REQUEST_ARTISTS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (progressFragment == null) return;
                    progressFragment.scanForArtists(this, false);
                }
                break;
            case Constants.PermissionsRequestCodes.REQUEST_GENRE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (progressFragment == null) return;
                    progressFragment.scanForGenres(this, false);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
            case R.id.action_equalizer:
                startActivity(new Intent(MainActivity.this, AudioFxDemo.class));
                return true;
            case R.id.search_action_button:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            case R.id.playback_settings:
                playbackSettingsDialog.show(getSupportFragmentManager(), "PlaybackSettingsDialog");
                return true;
            case R.id.sort:
                // instantiateItem returns the fragment the adapter already holds for the current
                // page, so the sort dialog acts on the live tab. Each instanceof check opens the
                // matching dialog; the suggestions tab matches none.
                Fragment fragment = (Fragment) mPagerAdapter.instantiateItem(mPager, mPager.getCurrentItem());
                if (fragment instanceof SongsFragment) {
                    SortMusicDialog sortOptions = new SortMusicDialog();
                    Bundle args = new Bundle();
                    args.putBoolean("useActivity", false);
                    sortOptions.setArguments(args);
                    sortOptions.show(getSupportFragmentManager(), "sortMusicDialog");
                    sortOptions.setFragment(fragment);
                }
                if (fragment instanceof ArtistsFragment) {
                    SortArtistsDialog sortOptions = new SortArtistsDialog();
                    sortOptions.show(getSupportFragmentManager(), "sortArtistsDialog");
                    sortOptions.setFragment(fragment);
                }
                if (fragment instanceof GenresFragment) {
                    SortGenresDialog sortOptions = new SortGenresDialog();
                    sortOptions.show(getSupportFragmentManager(), "sortGenresDialog");
                    sortOptions.setFragment(fragment);
                }
                if (fragment instanceof AlbumsFragment) {
                    SortAlbumsDialog sortOptions = new SortAlbumsDialog();
                    sortOptions.show(getSupportFragmentManager(), "sortAlbumsDialog");
                    sortOptions.setFragment(fragment);
                }
                if (fragment instanceof PlaylistsFragment) {
                    SortPlaylistsDialog sortOptions = new SortPlaylistsDialog();
                    sortOptions.show(getSupportFragmentManager(), "sortPlaylistsDialog");
                    sortOptions.setFragment(fragment);
                }
                return true;
            case R.id.search:
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
                return true;
            case R.id.rescanDevice:
                rescanDevice();
                return true;
            case R.id.action_sleeptimer:
                // Opens the sleep timer dialog, which reports back through setTimer or stopTimer.
                SleeperDialog sleeperDialog = (SleeperDialog) SleeperDialog.newInstance();
                sleeperDialog.show(getSupportFragmentManager(), "com.pelrenex.fireplayer.SLEEP_TIMER_DIALOG");
                return super.onOptionsItemSelected(item);
            case R.id.action_settings:
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The id must be in the menu, since findItem returns null for an unknown id; hideMenuItem has
     * the same requirement.
     */
    public void showMenuItem(int id, Menu menu) {
        menu.findItem(id).setVisible(true);
    }

    public void hideMenuItem(int id, Menu menu) {
        menu.findItem(id).setVisible(false);
    }

    /**
     * Does nothing when the cab, its menu or the item is missing, so callers can use it before the
     * action bar has a menu. The icon is loaded fresh from resources each time.
     */
    public void setMenuItemIconCab(int itemId, MaterialCab mCab, int iconId) {
        if (mCab == null) return;
        Menu menu = mCab.getMenu();
        if (menu == null) return;
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            item.setIcon(ContextCompat.getDrawable(this, iconId));
        }
    }

    /**
     * Acts only when the layout is GONE, so an INVISIBLE layout stays as it is; the flag is
     * updated only when the visibility changes. hideLoadingLayout works the same way from VISIBLE.
     */
    public void showLoadingLayout() {
        if (loadingLayout != null) {
            if (loadingLayout.getVisibility() == View.GONE) {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingLayoutVisible = true;
            }
        }
    }

    public void hideLoadingLayout() {
        if (loadingLayout != null) {
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                loadingLayout.setVisibility(View.GONE);
                loadingLayoutVisible = false;
            }
        }
    }

    /**
     * time is passed to the service and minutes is used only in the toast. The toast is shown even
     * when the service is not bound.
     */
    public void setTimer(int time, int minutes) {
        if (musicService != null) {
            musicService.setTimer(time);
        }
        ToasterMessage.message("Sleep timer set for " + minutes + " minute(s) from now", this);
    }

    public void stopTimer() {
        if (musicService != null) {
            musicService.stopTimer();
        }
    }

    @Override
    public void songSelected(int position, ArrayList<PSongs> songs) {
        if (!playbackPrefs.getString("playbackOption", "nextOption").equals("AI_PLAYBACK")) {
            this.mPosition = position;
            this.songs = songs;
            try {
                PSongs song = songs.get(position);
                if (song.getPath().endsWith(".mp3")) {
                    String url = song.getAlbumArt();
                    setAlbumImage(url);
                } else {
                    bottomAlbumImage.setImageResource(R.drawable.empty_artwork);
                    albumImage.setImageResource(R.drawable.empty_artwork);
                }
            } catch (IndexOutOfBoundsException e) {
                bottomAlbumImage.setImageResource(R.drawable.empty_artwork);
                albumImage.setImageResource(R.drawable.empty_artwork);
            }
            if (musicService != null) {
                // The service is given this activity as its client again before playing, so its
                // song-change callbacks reach this screen.
                musicService.setMainActivityClient(this);
                musicService.setmPosition(position);
                musicService.playSong(songs, position);
            }
            setProgressBarsMaxValue(mSongLength);
        } else {
            try {
                PSongs song = songs.get(position);
                if (song.getPath().endsWith(".mp3")) {
                    if (mPrefs.getBoolean("AI_PLAYLIST_SETTED", false)) {
                        // Compares references, not contents: a new list holding the same songs
                        // takes the prepare path instead of playing right away. An index or null
                        // failure ends in a toast.
                        if (((CustomApplicationClass) getApplication()).getPlayedSongs() == songs) {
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
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                ToasterMessage.message("Sorry but the music player failed to play this song", this);
            }
        }
        ((CustomApplicationClass) getApplication()).setPlayedSongs(songs);
    }
    /**
     * Loads one URL into the mini panel, the full panel and the drawer header images. Each is
     * center-cropped, has the empty artwork as placeholder, and has its source cached on disk. A
     * null URL sets the empty artwork on all three directly.
     */
    public void setAlbumImage(String url) {
        if (url != null) {
            Glide.with(this)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .placeholder(R.drawable.empty_artwork)
                    .into(bottomAlbumImage);
            Glide.with(this)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .placeholder(R.drawable.empty_artwork)
                    .into(albumImage);
            ImageView headerImage = ((ImageView) navigationView.getHeaderView(0)
                    .findViewById(R.id.drawerAlbumImage));
            Glide.with(this)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .placeholder(R.drawable.empty_artwork)
                    .into(headerImage);
        } else {
            bottomAlbumImage.setImageResource(R.drawable.empty_artwork);
            albumImage.setImageResource(R.drawable.empty_artwork);
            ((ImageView) navigationView.getHeaderView(0)
                    .findViewById(R.id.drawerAlbumImage)).setImageResource(R.drawable.empty_artwork);
        }
    }

    @Override
    public void albumClicked(View view, PAlbums album) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(
                            this, view, view.getTransitionName());
            startActivity(new Intent(MainActivity.this, AlbumActivity.class)
                            .putExtra("ArtPath", album.getArtPath())
                            .putExtra("albumName", album.getAlbumName())
                            .putExtra("position", mPosition)
                            .putExtra("VibrantColor", album.getColor())
                            .setAction("startNormal"),
                    activityOptionsCompat.toBundle());
        } else {
            startActivity(new Intent(MainActivity.this, AlbumActivity.class)
                    .putExtra("ArtPath", album.getArtPath())
                    .putExtra("albumName", album.getAlbumName())
                    .putExtra("position", mPosition)
                    .putExtra("VibrantColor", album.getColor())
                    .setAction("startNormal"));
        }
    }

    @Override
    public void artistClicked(PArtists artist, View view) {
        // filename stays null only when getBitmap throws. A failure after it is assigned, while
        // opening, compressing or closing the file, still passes the name on, and the exception is
        // only printed.
        String filename = null;
        try {
            Bitmap bmp = artist.getBitmap();
            filename = "fire-artist-bitmap.png";
            FileOutputStream stream = this.openFileOutput(filename, Context.MODE_PRIVATE);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
                    view,
                    view.getTransitionName());
            startActivity(new Intent(MainActivity.this, ArtistActivity.class)
                            .putExtra("Artist", artist.getName())
                            .putExtra("position", mPosition)
                            .putExtra("VibrantColor", artist.getColor())
                            .putExtra("Image", filename)
                            .setAction("startNormal"),
                    activityOptionsCompat.toBundle());
        } else {
            startActivity(new Intent(MainActivity.this, ArtistActivity.class)
                    .putExtra("Artist", artist.getName())
                    .putExtra("position", mPosition)
                    .putExtra("VibrantColor", artist.getColor())
                    .putExtra("Image", filename)
                    .setAction("startNormal"));
        }
    }

    @Override
    public void genreClicked(PGenres genre) {
        startActivity(new Intent(MainActivity.this, GenreActivity.class)
                        .putExtra("Genre", genre.getGenre())
                        .putExtra("position", mPosition)
                        .setAction("startNormal")
        );
    }

    @Override
    public void playlistClicked(Playlist playlist) {
        startActivity(new Intent(this, PlaylistActivity.class)
                .putExtra("PlaylistName", playlist.getName())
                .putExtra("PlaylistId", playlist.getId())
                .setAction("startNormal")
        );
    }

    @Override
    public void updateMainActivity(ArrayList<PSongs> previousPlayedSongs, int position, PSongs song) {
        mPosition = position;
        playedSongs = previousPlayedSongs;
        mSongLength = song.getDuration();
        setProgressBarsMaxValue(mSongLength);
        try {
            if (psqLiteAdapter.checkIfSongIsLiked(previousPlayedSongs.get(position).getPath())) {
                setMenuItemIconCab(R.id.heart_action, mCab, R.drawable.ic_heart_white_24dp);
            } else {
                setMenuItemIconCab(R.id.heart_action, mCab, R.drawable.ic_heart_outline_white_24dp);
            }
        } catch (Exception e) {
            setMenuItemIconCab(R.id.heart_action, mCab, R.drawable.ic_heart_outline_white_24dp);
        }
        setUpSongInfo(previousPlayedSongs, position);
        showBottomLayout();
        if (progressFragment != null) {
            progressFragment.stopMusicThread();
            progressFragment.startThread(MainActivity.this, mSongLength);
        }
    }

    @Override
    public void playSongOnce(int position, ArrayList<PSongs> songs) {
        if (musicService != null) {
            this.playedSongs = songs;
            this.mPosition = position;
            musicService.playSong(songs, position);
            musicService.setPlaySongOnce(true);
        }
    }

    /**
     * Fills every label from songs[position]. The counter is one-based: position 2 in a list of 10
     * shows 3/10. Any failure, such as a null list or a bad index, hides the panel instead.
     */
    public void setUpSongInfo(ArrayList<PSongs> songs, int position) {
        try {
            PSongs song = songs.get(position);
            String artist = song.getArtist();
            String title = song.getTitle();
            String url = song.getAlbumArt();
            String rawDuration = song.getRawDuration();
            setAlbumImage(url);
            bottomSongTitle.setText(title);
            bottomSongArtist.setText(artist);
            songTitle.setText(title);
            songPosition.setText(position + 1 + "/" + songs.size());
            playbackTotal.setText(rawDuration);
            songArtist.setText(artist);
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.drawerSongTitle)).setText(title);
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.drawerSongArtist)).setText(artist);
        } catch (Exception e) {
            hideBottomLayout();
        }
    }

    @Override
    public void playShuffle(ArrayList<PSongs> songs) {
        if (!playbackPrefs.getString("playbackOption", "nextOption").equals("AI_PLAYBACK")) {
            if (musicService != null) {
                musicService.playShuffle(songs);
                mPosition = musicService.getmPosition();
                setProgressBarsMaxValue(mSongLength);
            }
        } else {
            if (mPrefs.getBoolean("AI_PLAYLIST_SETTED", false)) {
                if (((CustomApplicationClass) getApplication()).getPlayedSongs() == songs) {
                    if (musicService != null) {
                        musicService.playShuffle(playedSongs);
                        mPosition = musicService.getmPosition();
                        setProgressBarsMaxValue(mSongLength);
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
        ((CustomApplicationClass) getApplication()).setPlayedSongs(songs);
    }

    /**
     * Plays the given list from its first song when the service is bound.
     */
    public void setAISongs(ArrayList<PSongs> songs) {
        if (musicService != null) {
            musicService.playSong(songs, 0);
        }
    }

    /**
     * Runs a song scan that is not forced. On 6.0 and later it runs only when storage is granted
     * and otherwise skips quietly without asking. scanForAlbums, scanForArtists and scanForGenres
     * follow the same pattern.
     */
    public void scanSongs() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission
                    .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (progressFragment == null) return;
                progressFragment.scanForSongs(this, false);
            }
        } else {
            if (progressFragment == null) return;
            progressFragment.scanForSongs(this, false);
        }
    }

    public void scanForAlbums() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission
                    .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (progressFragment == null) return;
                progressFragment.scanForAlbums(this, false);
            }
        } else {
            if (progressFragment == null) return;
            progressFragment.scanForAlbums(this, false);
        }
    }

    public void scanForArtists() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission
                    .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (progressFragment == null) return;
                progressFragment.scanForArtists(this, false);
            }
        } else {
            if (progressFragment == null) return;
            progressFragment.scanForArtists(this, false);
        }
    }

    public void scanForGenres() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission
                    .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (progressFragment == null) return;
                progressFragment.scanForGenres(this, false);
            }
        } else {
            if (progressFragment == null) return;
            progressFragment.scanForGenres(this, false);
        }
    }

    /**
     * Unlike the other scans, it has no permission check; it needs only the headless fragment.
     */
    public void scanForPlaylists() {
        if (progressFragment == null) return;
        progressFragment.scanForPlaylists(this);
    }

    /**
     * Forces a rescan of all four libraries and sets each tab's Update flag. On 6.0 and later
     * without the grant it asks for it instead, and onRequestPermissionsResult repeats this work
     * once the grant is given.
     */
    public void rescanDevice() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission
                    .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        Constants.PermissionsRequestCodes.REQUEST_RESCAN);
            } else {
                if (progressFragment == null) return;
                progressFragment.scanForSongs(this, true);
                progressFragment.scanForAlbums(this, true);
                progressFragment.scanForArtists(this, true);
                progressFragment.scanForGenres(this, true);
                mPrefsEditor.putBoolean("UpdateSongs", true);
                mPrefsEditor.putBoolean("UpdateAlbums", true);
                mPrefsEditor.putBoolean("UpdateArtists", true);
                mPrefsEditor.putBoolean("UpdateGenres", true);
                mPrefsEditor.apply();
            }
        } else {
            if (progressFragment == null) return;
            progressFragment.scanForSongs(this, true);
            progressFragment.scanForAlbums(this, true);
            progressFragment.scanForArtists(this, true);
            progressFragment.scanForGenres(this, true);
            mPrefsEditor.putBoolean("UpdateSongs", true);
            mPrefsEditor.putBoolean("UpdateAlbums", true);
            mPrefsEditor.putBoolean("UpdateArtists", true);
            mPrefsEditor.putBoolean("UpdateGenres", true);
            mPrefsEditor.apply();
        }
    }

    @Override
    public void setProgressBarsMaxValue(int valueMax) {
        if (progressBar != null) {
            progressBar.setMax(valueMax);
        }
        if (seekbar != null) {
            seekbar.setMax(valueMax);
        }
    }

    @Override
    public int getMPlayerProgress() {
        return musicService != null ? musicService.getMProgress() : 0;
    }

    @Override
    public void refreshMusicFragment(ArrayList<String> paths) {
        if (songsFragment != null) {
            try {
                ((SongsFragment) songsFragment).refreshList(paths);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void refreshAlbumsFragment(ArrayList<String> paths) {
        if (albumsFragment != null) {
            try {
                ((AlbumsFragment) albumsFragment).refreshList(paths);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void refreshArtistsFragment(ArrayList<String> paths) {
        if (artistsFragment != null) {
            try {
                ((ArtistsFragment) artistsFragment).refreshList(paths);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void refreshGenresFragment(ArrayList<String> paths) {
        if (genresFragment != null) {
            try {
                ((GenresFragment) genresFragment).refreshList(paths);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void setMusicFragment(Fragment fragment) {
        this.songsFragment = fragment;
    }

    @Override
    public void setAlbumsFragment(Fragment fragment) {
        this.albumsFragment = fragment;
    }

    @Override
    public void setArtistsFragment(Fragment fragment) {
        this.artistsFragment = fragment;
    }

    @Override
    public void setGenresFragment(Fragment fragment) {
        this.genresFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottomPlayButton:
                // The transport buttons act only when the queue holds at least one song and the
                // service is bound.
                if (playedSongs != null && musicService != null) {
                    if (playedSongs.size() > 0) {
                        musicService.pauseResumeSong();
                    }
                }
                break;
            case R.id.repeatButton:
                // Repeat cycles NoRepeat, RepeatAll, RepeatOne, then back to NoRepeat, and a
                // missing value counts as NoRepeat. RepeatAll and RepeatOne share the same tinted
                // icon, so only the toast tells them apart.
                String repeatMode = playbackPrefs.getString("RepeatMode", null);
                if (repeatMode != null) {
                    Drawable drawable;
                    if (repeatMode.equals("NoRepeat")) {
                        playbackPrefsEditor.putString("RepeatMode", "RepeatAll");
                        playbackPrefsEditor.apply();
                        drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                        if (drawable != null)
                            drawable.setColorFilter(new PorterDuffColorFilter(
                                    Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                        repeatBtn.setImageDrawable(drawable);
                        ToasterMessage.message("Repeat all songs.", this);
                    } else if (repeatMode.equals("RepeatAll")) {
                        playbackPrefsEditor.putString("RepeatMode", "RepeatOne");
                        playbackPrefsEditor.apply();
                        drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                        if (drawable != null)
                            drawable.setColorFilter(new PorterDuffColorFilter(
                                    Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                        repeatBtn.setImageDrawable(drawable);
                        ToasterMessage.message("Repeat this song.", this);
                    } else if (repeatMode.equals("RepeatOne")) {
                        playbackPrefsEditor.putString("RepeatMode", "NoRepeat");
                        playbackPrefsEditor.apply();
                        if (theme == Constants.LIGHT_THEME) {
                            drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_black_24dp);
                        } else {
                            drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                        }
                        // Clears the tint because drawables loaded from the same resource can
                        // share state, so a tint set earlier could still show on the plain icon.
                        if (drawable != null)
                            drawable.setColorFilter(null);
                        repeatBtn.setImageDrawable(drawable);
                        ToasterMessage.message("Don't repeat.", this);
                    }
                } else {
                    playbackPrefsEditor.putString("RepeatMode", "RepeatAll");
                    playbackPrefsEditor.apply();
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                    if (drawable != null)
                        drawable.setColorFilter(new PorterDuffColorFilter(
                                Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                    repeatBtn.setImageDrawable(drawable);
                    ToasterMessage.message("Repeat all songs.", this);
                }
                break;
            case R.id.backwardButton:
                if (playedSongs != null && musicService != null) {
                    if (playedSongs.size() > 0) {
                        musicService.playPrev();
                    }
                }
                break;
            case R.id.playButton:
                if (playedSongs != null && musicService != null) {
                    if (playedSongs.size() > 0) {
                        musicService.pauseResumeSong();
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
            case R.id.shuffleButton:
                // Shuffle toggles between shuffleOption and nextOption. Any other stored value,
                // including AI_PLAYBACK or no value at all, switches to shuffleOption.
                String playbackOption = playbackPrefs.getString("playbackOption", null);
                if (playbackOption != null) {
                    Drawable drawable;
                    if (playbackOption.equals("shuffleOption")) {
                        playbackPrefsEditor.putString("playbackOption", "nextOption");
                        playbackPrefsEditor.apply();
                        if (theme == Constants.LIGHT_THEME) {
                            drawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_black_24dp);
                        } else {
                            drawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
                        }
                        if (drawable != null)
                            drawable.setColorFilter(null);
                        shuffleBtn.setImageDrawable(drawable);
                        ToasterMessage.message("Shuffle all songs disabled.", this);
                    } else {
                        playbackPrefsEditor.putString("playbackOption", "shuffleOption");
                        playbackPrefsEditor.apply();
                        drawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
                        if (drawable != null)
                            drawable.setColorFilter(new PorterDuffColorFilter(
                                    Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                        shuffleBtn.setImageDrawable(drawable);
                        ToasterMessage.message("Shuffle all songs enabled.", this);
                    }
                } else {
                    playbackPrefsEditor.putString("playbackOption", "shuffleOption");
                    playbackPrefsEditor.apply();
                    Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
                    if (drawable != null)
                        drawable.setColorFilter(new PorterDuffColorFilter(
                                Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                    shuffleBtn.setImageDrawable(drawable);
                    ToasterMessage.message("Shuffle all songs enabled.", this);
                }
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (musicService != null && musicServiceConnected) {
            if (fromUser) {
                musicService.seekTo(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Points both fields at the same list instance, so a change made through either reference
     * shows in both.
     */
    public void setMainActivitySongs(ArrayList<PSongs> songs) {
        this.songs = songs;
        this.playedSongs = songs;
    }

    /**
     * Adds the songs to the playlist with this id through the headless fragment; nothing happens
     * without it. The album, artist and genre versions below work the same way.
     */
    public void addSongsToPlaylist(ArrayList<PSongs> songs, long id) {
        if (progressFragment != null)
            progressFragment.addSongsToPlaylist(this, songs, id);
    }

    public void addAlbumsToPlaylist(ArrayList<PAlbums> albums, long id) {
        if (progressFragment != null)
            progressFragment.addAlbumsToPlaylist(this, albums, id);
    }

    public void addArtistsToPlaylist(ArrayList<PArtists> artists, long id) {
        if (progressFragment != null)
            progressFragment.addArtistsToPlaylist(this, artists, id);
    }

    public void addGenresToPlaylist(ArrayList<PGenres> genres, long id) {
        if (progressFragment != null)
            progressFragment.addGenresToPlaylist(this, genres, id);
    }

    public void setSongs(ArrayList<PSongs> songs) {
        if (songsFragment != null) {
            // Songs are pushed only to an attached fragment, which the scan that its onCreate starts
            // can reach before the fragment counts as added. setArtists checks the same; the other
            // set* methods check only for null.
            if (songsFragment.getActivity() != null)
                ((SongsFragment) songsFragment).setSongs(songs);
        }
    }

    public void setAlbums(ArrayList<PAlbums> albums) {
        if (albumsFragment != null) {
            ((AlbumsFragment) albumsFragment).setAlbums(albums);
        }
    }

    public void setArtists(ArrayList<PArtists> artists) {
        if (artistsFragment != null && artistsFragment.getActivity() != null) {
            ((ArtistsFragment) artistsFragment).setArtists(artists);
        }
    }

    public void setGenres(ArrayList<PGenres> genres) {
        if (genresFragment != null) {
            ((GenresFragment) genresFragment).setGenres(genres);
        }
    }

    /**
     * Only a null check; getItem is the only place that sets playlistsFragment.
     */
    public void setPlaylists(ArrayList<Playlist> playlists) {
        if (playlistsFragment != null) {
            ((PlaylistsFragment) playlistsFragment).setPlaylists(playlists);
        }
    }

    @Override
    public void setFragment(int position) {
        mPager.setCurrentItem(position);
    }

    @Override
    public void loadSuggestions() {
        if (progressFragment != null) {
            progressFragment.loadSuggestions(this);
        }
    }

    @Override
    public void setItems(@NonNull ArrayList<PSongs> recentlyAdded,
                         @NonNull ArrayList<PSongs> suggestedSongs, @NonNull ArrayList<PArtists> suggestedArtists) {
        if (suggestionsFragment != null) {
            ((Suggestions) suggestionsFragment).setItems(recentlyAdded, suggestedSongs, suggestedArtists);
        }
    }

    @Override
    public boolean onCabCreated(MaterialCab materialCab, Menu menu) {
        try {
            if (psqLiteAdapter.checkIfSongIsLiked(playedSongs.get(mPosition).getPath())) {
                setMenuItemIconCab(R.id.heart_action, mCab, R.drawable.ic_heart_white_24dp);
            } else {
                setMenuItemIconCab(R.id.heart_action, mCab, R.drawable.ic_heart_outline_white_24dp);
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public boolean onCabItemClicked(MenuItem menuItem) {
        // Repeats the options menu actions for the items the bar shares with it, and adds the
        // heart toggle.
        switch (menuItem.getItemId()) {
            case R.id.action_equalizer:
                startActivity(new Intent(MainActivity.this, AudioFxDemo.class));
                break;
            case R.id.playback_settings:
                playbackSettingsDialog.show(getSupportFragmentManager(), "PlaybackSettingsDialog");
                break;
            case R.id.sort:
                Fragment fragment = (Fragment) mPagerAdapter.instantiateItem(mPager, mPager.getCurrentItem());
                if (fragment instanceof SongsFragment) {
                    SortMusicDialog sortOptions = new SortMusicDialog();
                    Bundle args = new Bundle();
                    args.putBoolean("useActivity", false);
                    sortOptions.setArguments(args);
                    sortOptions.show(getSupportFragmentManager(), "sortMusicDialog");
                    sortOptions.setFragment(fragment);
                }
                if (fragment instanceof ArtistsFragment) {
                    SortArtistsDialog sortOptions = new SortArtistsDialog();
                    sortOptions.show(getSupportFragmentManager(), "sortArtistsDialog");
                    sortOptions.setFragment(fragment);
                }
                if (fragment instanceof GenresFragment) {
                    SortGenresDialog sortOptions = new SortGenresDialog();
                    sortOptions.show(getSupportFragmentManager(), "sortGenresDialog");
                    sortOptions.setFragment(fragment);
                }
                if (fragment instanceof AlbumsFragment) {
                    SortAlbumsDialog sortOptions = new SortAlbumsDialog();
                    sortOptions.show(getSupportFragmentManager(), "sortAlbumsDialog");
                    sortOptions.setFragment(fragment);
                }
                if (fragment instanceof PlaylistsFragment) {
                    SortPlaylistsDialog sortOptions = new SortPlaylistsDialog();
                    sortOptions.show(getSupportFragmentManager(), "sortPlaylistsDialog");
                    sortOptions.setFragment(fragment);
                }
                break;
            case R.id.search:
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
                break;
            case R.id.rescanDevice:
                rescanDevice();
                break;
            case R.id.heart_action:
                try {
                    // Toggle: a liked song is passed true and gets the outline icon, an unliked
                    // one is passed false and gets the filled icon, so the boolean carries the
                    // current state. Any error shows the outline.
                    if (psqLiteAdapter.checkIfSongIsLiked(playedSongs.get(mPosition).getPath())) {
                        psqLiteAdapter.changeSongLikeStatus(playedSongs.get(mPosition), true);
                        setMenuItemIconCab(menuItem.getItemId(), mCab, R.drawable.ic_heart_outline_white_24dp);
                    } else {
                        psqLiteAdapter.changeSongLikeStatus(playedSongs.get(mPosition), false);
                        setMenuItemIconCab(menuItem.getItemId(), mCab, R.drawable.ic_heart_white_24dp);
                    }
                } catch (Exception e) {
                    setMenuItemIconCab(menuItem.getItemId(), mCab, R.drawable.ic_heart_outline_white_24dp);
                }

                break;
        }
        return true;
    }

    @Override
    public boolean onCabFinished(MaterialCab materialCab) {
        if (mLayout != null) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        return true;
    }

    /**
     * Casts to int, which holds up to 2147483647, about 24.8 days in milliseconds. The bars are
     * set on the calling thread and only the time label is posted to the UI thread; a value of 0
     * leaves the label unchanged.
     */
    public void updateProgressBars(final long value) {
        if (progressBar != null) {
            progressBar.setProgress((int) value);
        }
        if (seekbar != null) {
            seekbar.setProgress((int) value);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (value > 0) {
                    playbackPosition.setText(Utilities.milliSecondsToTimer(value));
                }
            }
        });
    }

    /**
     * Changes state only when needed: hideBottomLayout hides from any non-hidden state, and
     * showBottomLayout moves only from HIDDEN to COLLAPSED, so an expanded panel stays expanded.
     */
    public void hideBottomLayout() {
        if (mLayout != null) {
            if (mLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
            }
        }
    }

    public void showBottomLayout() {
        if (mLayout != null) {
            if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    }

    /**
     * Converts 68 dp to pixels for the bottom margin, which is 204 px at density 3.0.
     * removeMarginToViewPager sets it back to 0.
     */
    public void addMarginToViewPager() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mPager.getLayoutParams();
        params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                68, getResources().getDisplayMetrics());
        mPager.setLayoutParams(params);
    }

    public void removeMarginToViewPager() {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mPager.getLayoutParams();
        params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                0, getResources().getDisplayMetrics());
        mPager.setLayoutParams(params);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("totalLength", mSongLength);
        outState.putParcelableArrayList("PreviousPlayedSongs", playedSongs);
        outState.putParcelableArrayList("Songs", songs);
        outState.putStringArrayList("paths", songsPaths);
        outState.putInt("position", mPosition);
        outState.putBoolean("LoadingLayoutVisibility", loadingLayoutVisible);
        outState.putInt("SelectedPage", selectedPage);
        if (mCab != null) mCab.saveState(outState);
    }

    /**
     * Titles come from the tabs string array, indexed by page position, so the array needs at
     * least PAGES_NUMBER entries.
     */
    private class CustomPagerAdapter extends FragmentStatePagerAdapter {
        String[] tabs = getResources().getStringArray(R.array.tabs);

        public CustomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == Constants.SONGS_TAB) {
                fragment = new SongsFragment();
                songsFragment = fragment;
            } else if (position == Constants.ALBUMS_TAB) {
                fragment = new AlbumsFragment();
                albumsFragment = fragment;
            } else if (position == Constants.ARTISTS_TAB) {
                fragment = new ArtistsFragment();
                artistsFragment = fragment;
            } else if (position == Constants.SUGGESTIONS_TAB) {
                fragment = new Suggestions();
                suggestionsFragment = fragment;
            } else if (position == Constants.GENRES_TAB) {
                fragment = new GenresFragment();
                genresFragment = fragment;
            } else if (position == Constants.PLAYLISTS_TAB) {
                fragment = new PlaylistsFragment();
                playlistsFragment = fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs[position];
        }

        @Override
        public int getCount() {
            return Constants.PAGES_NUMBER;
        }
    }

    @Override
    public void onBackPressed() {
        if (mLayout != null && (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                || mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED)) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (progressFragment != null) {
            progressFragment.stopMusicThread();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_UI_HIDDEN && progressFragment != null) {
            progressFragment.stopMusicThread();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (musicServiceConnected) {
            unbindService(musicServiceConnection);
        }
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (IllegalArgumentException e) {
        }
    }

    private ServiceConnection musicServiceConnection = new ServiceConnection() {
        // On connect, gives the service this activity as its client, plus the current queue and
        // position, so it picks up where this screen left off. If this screen was opened to view
        // an audio/mpeg file, that URI plays right away.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicService.MusicServiceBinder musicServiceBinder = (MusicService.MusicServiceBinder) service;
            musicService = musicServiceBinder.getService();
            musicServiceConnected = true;
            if (musicService != null) {
                musicService.setMainActivityClient(MainActivity.this);
                musicService.setSongs(playedSongs);
                musicService.setmPosition(mPosition);
                Intent intent = getIntent();
                Uri uri = intent.getData();
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(Intent.ACTION_VIEW)) {
                        String contentType = intent.getType();
                        if (contentType != null) {
                            if (contentType.equals("audio/mpeg")) {
                                musicService.playSong(uri);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicServiceConnected = false;
        }
    };

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction.equals("com.pelrenex.action.showscanlayout")) {
                showLoadingLayout();
            } else if (intentAction.equals("com.pelrenex.action.hidescanlayout")) {
                hideLoadingLayout();
            } else if (intentAction.equals("com.pelrenex.action.refreshfragments")) {
                // Only reloads the songs list from the database; no fragment is refreshed by this
                // action.
                songs = psqLiteAdapter.getSongs();
            } else if (intentAction.equals("EditShuffleButton")) {
                // The shuffle extra defaults to nextOption; any other value, such as AI_PLAYBACK,
                // leaves the icon unchanged. The repeat branch below does the same with a NoRepeat
                // default.
                Bundle extras = intent.getExtras();
                String playbackMode = extras.getString("playbackOption", "nextOption");
                Drawable drawable;
                if (playbackMode.equals("shuffleOption")) {
                    drawable = ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_shuffle_white_24dp);
                    if (drawable != null) {
                        drawable.setColorFilter(new PorterDuffColorFilter
                                (Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                    }
                    shuffleBtn.setImageDrawable(drawable);
                } else if (playbackMode.equals("nextOption")) {
                    drawable = ContextCompat.getDrawable(MainActivity.this,
                            theme == Constants.LIGHT_THEME ? R.drawable.ic_shuffle_black_24dp : R.drawable.ic_shuffle_white_24dp);
                    shuffleBtn.setImageDrawable(drawable);
                }
            } else if (intentAction.equals("EditRepeatButton")) {
                Bundle extras = intent.getExtras();
                String repeatMode = extras.getString("RepeatMode", "NoRepeat");
                Drawable drawable;
                if (repeatMode.equals("RepeatAll")) {
                    drawable = ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_replay_white_24dp);
                    if (drawable != null) {
                        drawable.setColorFilter(new PorterDuffColorFilter
                                (Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                    }
                    repeatBtn.setImageDrawable(drawable);
                } else if (repeatMode.equals("RepeatOne")) {
                    drawable = ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_replay_white_24dp);
                    if (drawable != null) {
                        drawable.setColorFilter(new PorterDuffColorFilter
                                (Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                    }
                    repeatBtn.setImageDrawable(drawable);
                } else if (repeatMode.equals("NoRepeat")) {
                    // The plain icon is loaded through Resources with the theme above Lollipop,
                    // and without it on Lollipop and earlier.
                    int plainIcon = theme == Constants.LIGHT_THEME ? R.drawable.ic_replay_black_24dp : R.drawable.ic_replay_white_24dp;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        drawable = getResources().getDrawable(plainIcon, getTheme());
                    } else {
                        drawable = getResources().getDrawable(plainIcon);
                    }
                    repeatBtn.setImageDrawable(drawable);
                }
            } else if (intentAction.equals("PlayButtonStatePause")) {
                bottomPlayBtn.setPlayState(false);
                playBtn.setPlayState(false);
            } else if (intentAction.equals("PlayButtonStatePlay")) {
                bottomPlayBtn.setPlayState(true);
                playBtn.setPlayState(true);
            } else if (intentAction.equals("com.pelrenex.scandeviceservice.action.scandevice")) {
                rescanDevice();
            } else if (intentAction.equals("com.pelrenex.fireplayer.CHANGE_COLORS")) {
                // Reloads the app colors, repaints the views that were tinted at startup, and
                // passes the accent to setHandleColor on every tab fragment that exists. The
                // suggestions tab is not touched.
                Utilities.getAppColors();
                ActionBar ab = getSupportActionBar();
                ab.setBackgroundDrawable(new ColorDrawable(Utilities.primaryColor));
                mTabs.setBackgroundColor(Utilities.primaryColor);
                mDrawerLayout.setStatusBarBackgroundColor(Utilities.primaryDarkColor);
                songDetails.setBackgroundColor(Utilities.primaryColor);
                playBtn.setCustomColor(Utilities.accentColor);
                bottomControls.setBackgroundColor(Utilities.primaryColor);
                if (songsFragment != null)
                    ((SongsFragment) songsFragment).setHandleColor(Utilities.accentColor);
                if (albumsFragment != null)
                    ((AlbumsFragment) albumsFragment).setHandleColor(Utilities.accentColor);
                if (artistsFragment != null)
                    ((ArtistsFragment) artistsFragment).setHandleColor(Utilities.accentColor);
                if (genresFragment != null)
                    ((GenresFragment) genresFragment).setHandleColor(Utilities.accentColor);
                if (playlistsFragment != null)
                    ((PlaylistsFragment) playlistsFragment).setHandleColor(Utilities.accentColor);
            } else if (intentAction.equals("com.pelrenex.fireplayer.REFRESH_MUSIC_ADAPTERS")) {
                // Only the songs tab's adapter is notified; the other tabs are left as they are.
                if (songsFragment != null) {
                    ((SongsFragment) songsFragment).notifyAdapter();
                }
            }
        }
    };
}
