/*
 * Shows one album's songs under a collapsing header, with a sliding panel that holds the
 * now-playing details and transport controls. The activity binds to MusicService and registers
 * itself as the service's album client, so callbacks such as updateAlbumActivity,
 * setProgressBarMax and updateProgressBar keep the panel in step with playback. A broadcast
 * receiver flips the play buttons and removes a deleted song row. songs (the album list) and
 * playedSongs (the queue being played) are separate lists, with mPosition and mSongLength
 * describing the current queue entry, and all four survive recreation through the saved-instance
 * bundle. A headless SecondProgressFragment runs the progress thread, AI song preparation and
 * playlist additions on the activity's behalf.
 */
package com.pelrenex.fireplayer.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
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
import com.pelrenex.fireplayer.dialogs.DeleteDialog;
import com.pelrenex.fireplayer.dialogs.PlaylistsMenu;
import com.pelrenex.fireplayer.dialogs.TagsDialogBox;
import com.pelrenex.fireplayer.extras.Constants;
import com.pelrenex.fireplayer.extras.HandleClicks;
import com.pelrenex.fireplayer.extras.Header;
import com.pelrenex.fireplayer.extras.Methods;
import com.pelrenex.fireplayer.extras.PAlbums;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.PGenres;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;
import com.pelrenex.fireplayer.extras.ToasterMessage;
import com.pelrenex.fireplayer.extras.Utilities;
import com.pelrenex.fireplayer.fragments.BottomMusicControl;
import com.pelrenex.fireplayer.fragments.SecondProgressFragment;
import com.pelrenex.fireplayer.services.MusicService;
import com.pelrenex.fireplayer.tasks.LoadAlbumSongs;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * One instance serves as popup-menu, click, bottom-controller, service-client, contextual-bar and
 * seek-bar listener, so every callback reads and writes the same fields below.
 */
public class AlbumActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener,
        View.OnClickListener, BottomMusicControl.BottomController, HandleClicks.AlbumActivityClient,
        MaterialCab.Callback, SeekBar.OnSeekBarChangeListener {

    //Sliding Panel Layout
    private SlidingUpPanelLayout mLayout;
    //Header
    private String albumName;
    /**
     * mSongLength is the current song's duration, in the same unit as the progress values that
     * milliSecondsToTimer formats. vibrantColor tints the list header, and theme holds the applied
     * theme constant that picks icon and background colors.
     */
    private int mSongLength, vibrantColor, theme;
    //Dimen
    private int px;
    //Main music service
    private MusicService musicService;
    /**
     * True between onServiceConnected and onServiceDisconnected; onDestroy only unbinds and
     * onProgressChanged only seeks while it is set.
     */
    private boolean musicServiceConnected = false;
    //Recycler view.
    private SongsAdapter adapter;
    /**
     * songs mirrors the list rows (row index minus one), while playedSongs is the queue the
     * service plays and mPosition indexes into it; the two can hold different contents.
     */
    private ArrayList<PSongs> songs, playedSongs;
    //Action for playing or shuffling.
    private String action = null;
    //Song Play info fragment.
    private RelativeLayout songDetails;
    private ImageButton repeatBtn, backwardBtn, forwardBtn, shuffleBtn;
    private ImageView bottomAlbumImg, albumImg;
    private TextView playbackPosition, playbackTotal, songTitle, songPosition, songArtist;
    private PlayPauseView bottomPlayBtn;
    private TextView bottomSongTitle, bottomSongArtist;
    private LinearLayout bottomControls;
    private CoordinatorLayout mCoordinator;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private DeleteDialog deleteDialog;
    /**
     * Index into songs of the row whose popup menu was opened last; -1 means none, and the delete
     * menu item checks for a non-negative value.
     */
    private int selectedItemPosition;
    private LoadAlbumSongs loadSongs;
    private RecyclerView recyclerView;
    private LinearLayout songControls, playingNow;
    private PlayPauseView playBtn;
    private boolean showDivider;
    private SharedPreferences playbackPrefs, mPrefs, settingsPrefs;
    private SharedPreferences.Editor playbackPrefsEditor, mPrefsEditor, settingsPrefsEditor;
    private PSQLiteAdapter psqLiteAdapter;
    /**
     * songRow selects square or round row layouts in onCreateViewHolder; mPosition is the current
     * index in playedSongs and is saved across recreation.
     */
    private int songRow, mPosition;
    private ProgressBar progressBar;
    /**
     * Headless fragment added under the tag "SecondProgressFragment" on first creation and looked
     * up by that tag after recreation; every use is null-checked.
     */
    private SecondProgressFragment progressFragment;
    private MaterialCab mCab;
    private SeekBar seekbar;

    /**
     * Registered in onCreate for three action names and unregistered in onDestroy.
     * AlbumRemoveOneSong removes the selected row and also deletes its file (deleteFile true); the
     * other two only sync both play buttons.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This local shadows the activity's action field; here it holds a broadcast name, not
            // a play request.
            String action = intent.getAction();
            if (action.equals("AlbumRemoveOneSong")) {
                adapter.removeItem(getSelectedItemPosition(), true);
            } else if (action.equals("PlayButtonStatePause")) {
                bottomPlayBtn.setPlayState(false);
                playBtn.setPlayState(false);
            } else if (action.equals("PlayButtonStatePlay")) {
                bottomPlayBtn.setPlayState(true);
                playBtn.setPlayState(true);
            }
        }
    };
    /**
     * The binding is asynchronous, so musicService stays null until this callback runs, which is
     * why click handlers and playback helpers check it first.
     */
    private ServiceConnection musicServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //Bound to the music service, keep its instance
            MusicService.MusicServiceBinder binder = (MusicService.MusicServiceBinder) service;
            musicService = binder.getService();
            musicServiceConnected = true;
            // Registering as client lets the service push song changes and progress into this
            // activity; onDestroy clears it again before unbinding.
            musicService.setAlbumActivityClient(AlbumActivity.this);
            // Runs the play or shuffle request from the launching intent once the service is
            // available.
            if (action != null) {
                // The songs may still be loading; the action then reads them from the database.
                if (songs.isEmpty()) songs = psqLiteAdapter.getSongsByAlbum(albumName);
                if (action.equals("com.pelrenex.musicservice.action.play")) {
                    // The play action always starts at the first song of the album.
                    mPosition = 0;
                    musicService.playSong(songs, mPosition);
                } else if (action.equals("com.pelrenex.musicservice.action.shuffle")) {
                    // The service picks the starting song when shuffling, so its position is read
                    // back to keep mPosition aligned with the queue.
                    musicService.playShuffle(songs);
                    mPosition = musicService.getmPosition();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicServiceConnected = false;
        }
    };

    /**
     * Builds the whole screen: registers the receiver, finds views, reads preferences and intent
     * extras, restores or creates the songs state, then binds the service and colors the controls.
     * The binding is requested after songs is set, so onServiceConnected never sees a null list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate and setContentView so the inflated
        // views use it.
        Utilities.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_activity);

        IntentFilter filter = new IntentFilter();
        filter.addAction("AlbumRemoveOneSong");
        filter.addAction("PlayButtonStatePause");
        filter.addAction("PlayButtonStatePlay");
        // From Android 13 registerReceiver accepts an export flag; RECEIVER_NOT_EXPORTED keeps
        // these app-internal action names from being delivered by other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ImageView albumImage = findViewById(R.id.backdrop);

        // On Lollipop and later the album art animates in as a shared element and the navigation
        // bar takes the theme's primary color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionInflater inflater = TransitionInflater.from(this);
            Transition transition = inflater.inflateTransition(R.transition.shared_elements_trans_set);
            Window window = getWindow();
            window.setSharedElementEnterTransition(transition);

            window.setNavigationBarColor(Utilities.primaryColor);
        }
        // A translucent status bar lets the collapsing backdrop image draw behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        playingNow = findViewById(R.id.playingNowLayout);
        playBtn = findViewById(R.id.playButton);
        repeatBtn = findViewById(R.id.repeatButton);
        backwardBtn = findViewById(R.id.backwardButton);
        forwardBtn = findViewById(R.id.forwardButton);
        shuffleBtn = findViewById(R.id.shuffleButton);
        songDetails = findViewById(R.id.songDetails);
        songControls = findViewById(R.id.songControls);
        albumImg = findViewById(R.id.albumImage);
        bottomAlbumImg = findViewById(R.id.bottomAlbumImage);
        playbackPosition = findViewById(R.id.playbackPosition);
        playbackTotal = findViewById(R.id.playbackTotal);
        songTitle = findViewById(R.id.songTitle);
        songArtist = findViewById(R.id.songArtist);
        songPosition = findViewById(R.id.songPosition);
        bottomPlayBtn = findViewById(R.id.bottomPlayButton);
        bottomSongTitle = findViewById(R.id.bottomSongTitle);
        bottomSongArtist = findViewById(R.id.bottomSongArtist);
        bottomControls = findViewById(R.id.bottomControls);
        progressBar = findViewById(R.id.progressBar);
        seekbar = findViewById(R.id.seekbar);

        FloatingActionButton mFloatingButton = findViewById(R.id.albumsFloatingButton);

        // All seven buttons share this activity as their listener; onClick tells them apart by
        // view id.
        mFloatingButton.setOnClickListener(this);
        bottomPlayBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        repeatBtn.setOnClickListener(this);
        backwardBtn.setOnClickListener(this);
        forwardBtn.setOnClickListener(this);
        shuffleBtn.setOnClickListener(this);

        //Sliding panel
        mLayout = findViewById(R.id.sliding_layout);

        //Initialize dimen
        px = Utilities.convertDpToPx(40, this);

        psqLiteAdapter = new PSQLiteAdapter(this);

        // Nothing is selected until a row's popup menu is opened.
        selectedItemPosition = -1;
        mPrefs = getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        mPrefsEditor = mPrefs.edit();
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        settingsPrefsEditor = settingsPrefs.edit();
        playbackPrefs = getSharedPreferences("playbackPreferences", Context.MODE_PRIVATE);
        playbackPrefsEditor = playbackPrefs.edit();
        // Defaults when a setting was never saved: square thumbnails, dividers shown, light theme.
        songRow = settingsPrefs.getInt("SongRowStyle", Constants.SQUARE_ALBUM_IMAGE);
        showDivider = settingsPrefs.getBoolean("SHOW_DIVIDER", true);
        theme = settingsPrefs.getInt("appliedTheme", Constants.LIGHT_THEME);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mCoordinator = findViewById(R.id.coordinator_layout);
        mCollapsingToolbarLayout = findViewById(R.id.collapsing_toolbar_layout);

        //Initialize intents.
        Intent intent = getIntent();
        // The launching intent must carry extras: VibrantColor, ArtPath, albumName and position
        // are all read from this bundle.
        Bundle bundle = intent.getExtras();

        //Header color
        vibrantColor = bundle.getInt("VibrantColor", ContextCompat.getColor(this, R.color.darkGrey));

        //Initialize action
        if (savedInstanceState == null) action = intent.getAction();

        //Set Image
        String artPath = bundle.getString("ArtPath");
        // Falls back to "<Unknown>" when the caller passed no album name; the list header shows
        // this value.
        albumName = bundle.getString("albumName", "<Unknown>");

        // The backdrop shows the empty artwork both when no path was passed and when the file at
        // that path is gone.
        if (artPath != null) {
            File imgFile = new File(artPath);
            if (imgFile.exists()) {
                Drawable artWork = Drawable.createFromPath(artPath);
                albumImage.setImageDrawable(artWork);
            } else {
                //Set empty bitmap to image view.
                albumImage.setImageResource(R.drawable.empty_artwork);
            }
        } else {
            albumImage.setImageResource(R.drawable.empty_artwork);
        }

        // First creation reads from the intent and database; recreation reads the values
        // onSaveInstanceState stored.
        if (savedInstanceState == null) {
            //Playing position
            mPosition = bundle.getInt("position");

            //Contains songs
            songs = new ArrayList<>();

            //Loads played songs from psqlite.
            playedSongs = psqLiteAdapter.getPlayedSongs();

            //Set duration.
            try {
                // If the played-songs table is empty or the passed position is beyond it, the
                // lookup throws; for example an empty list with position 0 lands in the catch,
                // leaving length 0 and the panel texts unset.
                mSongLength = playedSongs.get(mPosition).getDuration();
                //Set up song info and album art.
                setUpSongInfo(playedSongs.get(mPosition));
            } catch (IndexOutOfBoundsException e) {
                mSongLength = 0;
            }

            //Set Max Progress
            setProgressBarMax(mSongLength);

            //Start second progress bar thread
            progressFragment = new SecondProgressFragment();
            // Adding the fragment under a tag is what lets the recreation branch find the same
            // instance later with findFragmentByTag.
            getSupportFragmentManager().beginTransaction().add(progressFragment, "SecondProgressFragment").commit();
            progressFragment.startAlbumsThread(AlbumActivity.this, mSongLength);

            //MaterialCab
            mCab = new MaterialCab(this, R.id.cab_stub);
            mCab.setPopupMenuTheme(R.style.ThemeOverlay_AppCompat_Light);
            mCab.setCloseDrawableRes(R.drawable.ic_close_white_24dp);

            //Create new load songs asynck task class.
            loadSongs = new LoadAlbumSongs(this, albumName);
            // Songs load in the background, so the list starts with only the header row until
            // setSongs delivers the album.
            loadSongs.execute();

        } else {

            // Keys match those written in onSaveInstanceState; the contextual bar is restored from
            // the same bundle.
            songs = savedInstanceState.getParcelableArrayList("Songs");
            playedSongs = savedInstanceState.getParcelableArrayList("RecentlyPlayed");
            mSongLength = savedInstanceState.getInt("totalLength");
            mPosition = savedInstanceState.getInt("position");
            // Bounds check so a stale position does not throw when the queue is shorter than
            // before.
            if (mPosition < playedSongs.size()) setUpSongInfo(playedSongs.get(mPosition));
            setProgressBarMax(mSongLength);
            progressFragment = (SecondProgressFragment) getSupportFragmentManager().
                    findFragmentByTag("SecondProgressFragment");

            // restoreState brings back the contextual bar with this activity as its callback.
            mCab = MaterialCab.restoreState(savedInstanceState, this, this);
            mCab.setPopupMenuTheme(R.style.ThemeOverlay_AppCompat_Light);
        }

        // set the panel slide listener for monitoring similar to drawer
        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // Fades the mini controls as the panel opens: offset 0 (collapsed) gives alpha 1,
                // 0.5 gives 0.5, and 1 (expanded) gives 0.
                bottomControls.setAlpha(1 - slideOffset);
            }

            @Override
            public void onPanelExpanded(View panel) {
                // When fully expanded, the mini bar is hidden and its play button made unclickable
                // so it cannot catch taps meant for the panel, and the contextual bar is shown as
                // the panel's toolbar.
                if (bottomControls != null) {
                    bottomControls.setAlpha(0);
                }
                if (bottomPlayBtn != null) {
                    bottomPlayBtn.setClickable(false);
                }
                if (mCab != null) {
                    mCab.start(AlbumActivity.this);
                }
            }

            @Override
            public void onPanelCollapsed(View panel) {
                // Collapsing reverses the expanded state and closes the contextual bar.
                if (bottomControls != null) {
                    bottomControls.setAlpha(1);
                }
                if (bottomPlayBtn != null) {
                    bottomPlayBtn.setClickable(true);
                }
                if (mCab != null) {
                    mCab.finish();
                }
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {
                // A hidden panel also closes the contextual bar.
                if (mCab != null) {
                    mCab.finish();
                }
            }
        });

        //Bind to music service.
        Intent musicServiceIntent = new Intent(this, MusicService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running; until
        // onServiceConnected runs, musicService stays null.
        bindService(musicServiceIntent, musicServiceConnection, Context.BIND_AUTO_CREATE);

        //Set adapter
        recyclerView = findViewById(R.id.albumsViewRecyclerView);
        // The adapter copies the current list into its own items with a header in front, so on a
        // fresh launch it starts with just the header.
        adapter = new SongsAdapter(this, songs, albumName);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        AppBarLayout appBar = findViewById(R.id.appbar);

        // Before Lollipop the layout is told not to fit system windows.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            appBar.setFitsSystemWindows(false);
            mCoordinator.setFitsSystemWindows(false);
            mCollapsingToolbarLayout.setFitsSystemWindows(false);
            albumImage.setFitsSystemWindows(false);
        }

        // Scrim colors come from the current theme colors; a single-space title keeps the
        // collapsing toolbar blank, and the album name is shown in the list header instead.
        mCollapsingToolbarLayout.setStatusBarScrimColor(Utilities.primaryDarkColor);
        mCollapsingToolbarLayout.setContentScrimColor(Utilities.primaryColor);
        mCollapsingToolbarLayout.setTitle(" ");

        mFloatingButton.setBackgroundTintList(ColorStateList.valueOf(Utilities.accentColor));
        // With the yellow or lime accent the floating button uses the grey shuffle icon instead of
        // its default.
        if (Utilities.accentColor == ContextCompat.getColor(this, R.color.accent_yellow) ||
                Utilities.accentColor == ContextCompat.getColor(this, R.color.accent_lime))
            mFloatingButton.setImageResource(R.drawable.ic_shuffle_grey600_18dp);

        // Light theme uses black icons for inactive states; an active repeat or shuffle mode
        // switches to the white icon tinted with the accent.
        if (theme == Constants.LIGHT_THEME) {
            songControls.setBackgroundColor(Color.WHITE);
            bottomControls.setBackgroundColor(Color.WHITE);
            backwardBtn.setImageResource(R.drawable.ic_skip_backward_black_24dp);
            forwardBtn.setImageResource(R.drawable.ic_skip_forward_black_24dp);
            bottomPlayBtn.setmPaintColor(ContextCompat.getColor(this, android.R.color.black));

            Drawable drawable;
            // Both RepeatAll and RepeatOne show the same tinted icon; only NoRepeat (or an unset
            // value) shows the plain black one.
            if (playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatAll") ||
                    playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatOne")) {
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                // MULTIPLY on a white icon yields the accent color itself, since white times any
                // color is that color.
                drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
            } else {
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_black_24dp);
            }
            repeatBtn.setImageDrawable(drawable);

            if (playbackPrefs.getString("playbackOption", "nextOption").equals("shuffleOption")) {
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
                drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
            } else {
                drawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_black_24dp);
            }
            shuffleBtn.setImageDrawable(drawable);

        } else {
            // Dark theme always uses white icons and only adds the accent tint when the mode is
            // active.
            songControls.setBackgroundColor(Color.DKGRAY);
            bottomControls.setBackgroundColor(Color.DKGRAY);
            playingNow.setBackgroundColor(ContextCompat.getColor(this, R.color.darkTheme));
            bottomPlayBtn.setmPaintColor(ContextCompat.getColor(this, android.R.color.white));
            Drawable drawable;
            drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);

            if (playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatAll") ||
                    playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatOne")) {
                drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
            }
            repeatBtn.setImageDrawable(drawable);

            drawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);

            if (playbackPrefs.getString("playbackOption", "nextOption").equals("shuffleOption")) {
                drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
            }
            shuffleBtn.setImageDrawable(drawable);
        }

        //Set play information background.
        songDetails.setBackgroundColor(Utilities.primaryColor);

        // The contextual bar gets the primary color in landscape and stays transparent in
        // portrait.
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            mCab.setBackgroundColor(Utilities.primaryColor);
        } else {
            mCab.setBackgroundColor(Color.TRANSPARENT);
        }

        //Set custom color.
        playBtn.setCustomColor(Utilities.accentColor);

        //Set play button state.
        if (mPrefs.getBoolean("MusicPlaying", false)) {
            // The initial play state comes from the stored MusicPlaying flag; later changes arrive
            // through the PlayButtonState broadcasts.
            playBtn.setPlayState(true);
            bottomPlayBtn.setPlayState(true);
        } else {
            playBtn.setPlayState(false);
            bottomPlayBtn.setPlayState(false);
        }

        //Set custom color to progress bar.
        ShapeDrawable pgDrawable = new ShapeDrawable(new RectShape());
        // A ClipDrawable clipped from the left shows the progress as a solid accent bar whose
        // width follows the progress level.
        pgDrawable.getPaint().setColor(Utilities.accentColor);
        ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(progress);

        //Set custom color for seekbar.
        int width = Utilities.convertDpToPx(5, this);
        // Thumb size is 5dp wide and 18dp tall.
        int height = Utilities.convertDpToPx(18, this);

        ShapeDrawable seekDrawable = new ShapeDrawable(new RectShape());
        // The seek bar's track is transparent so only its thumb is visible; setProgressBarMax and
        // updateProgressBar keep it on the same scale and value as the progress bar.
        seekDrawable.getPaint().setColor(Color.TRANSPARENT);
        ClipDrawable seekProgress = new ClipDrawable(seekDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        ShapeDrawable thumb = new ShapeDrawable(new RectShape());
        thumb.getPaint().setColor(Utilities.accentColor);
        thumb.setIntrinsicHeight(height);
        thumb.setIntrinsicWidth(width);
        seekbar.setThumb(thumb);
        seekbar.setProgressDrawable(seekProgress);
        // Seek changes go to onProgressChanged, which only forwards user drags to the service.
        seekbar.setOnSeekBarChangeListener(this);
    }

    /**
     * Replaces the album list and rebuilds the adapter's rows. onCreate starts the loading task
     * before it creates the adapter, hence the null check.
     */
    public void setSongs(ArrayList<PSongs> songs) {
        this.songs = songs;
        if (adapter != null) adapter.setSongs(songs);
    }

    /**
     * Derives orientation from pixel dimensions: 1080x1920 is portrait, 1920x1080 landscape, and a
     * square display is undefined.
     */
    public int getScreenOrientation() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        int orientation;

        if ((width == height)) {
            orientation = Configuration.ORIENTATION_UNDEFINED;
        } else {
            if (width < height)
                orientation = Configuration.ORIENTATION_PORTRAIT;
            else
                orientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        return (orientation);
    }

    /**
     * Restarts the progress thread, which onTrimMemory stops when the UI is hidden and finish
     * stops on exit.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (progressFragment != null) progressFragment.startAlbumsThread(AlbumActivity.this, mSongLength);
    }

    /**
     * The selected index is set by the row popup buttons and read by the menu handlers and the
     * removal broadcast.
     */
    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    /**
     * Brings the mini controls' alpha in line with the panel's current state, since the slide
     * listener only reacts to changes.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_album_view, menu);

        if (mLayout != null) {
            if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                if (bottomControls != null) {
                    bottomControls.setAlpha(0);
                }
            } else if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                if (bottomControls != null) {
                    bottomControls.setAlpha(1);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // Up navigation closes the activity, the equalizer item opens the effects screen, and
        // anything else falls through to the superclass.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_equalizer) {
            startActivity(new Intent(AlbumActivity.this, AudioFxDemo.class));
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Outside AI mode the service plays the list from the given index. In AI mode the service
     * plays directly only when an AI playlist is set and the application's stored list is this
     * same object; otherwise the fragment prepares AI songs. In every case the list is then stored
     * on the application, so the next call with the same list takes the direct path.
     */
    public void playSong(int position, ArrayList<PSongs> songs) {
        if (!playbackPrefs.getString("playbackOption", "nextOption").equals("AI_PLAYBACK")) {
            if (musicService != null) {
                musicService.setmPosition(position);
                musicService.playSong(songs, position);
            }
        } else {
            if (mPrefs.getBoolean("AI_PLAYLIST_SETTED", false)) {
                // This is a reference comparison, not a content comparison: an equal but separate
                // list still goes to preparation.
                if (((CustomApplicationClass) getApplication()).getPlayedSongs() == songs) {
                    if (musicService != null) {
                        musicService.playSongAI(songs, position);
                    }
                } else {
                    //Start new Async Task
                    if (progressFragment != null) progressFragment.startPrepareAISongs(songs, AlbumActivity.this);
                }
            } else {
                //Start new Async Task
                if (progressFragment != null) progressFragment.startPrepareAISongs(songs, AlbumActivity.this);
            }
        }

        ((CustomApplicationClass) getApplication()).setPlayedSongs(songs);
    }

    /**
     * Popup items act on the row stored in selectedItemPosition; unknown ids return false so the
     * menu can handle them elsewhere.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.playOnce:
                // Plays the chosen row through playSongOnce, which also marks it as a single play
                // on the service.
                playSongOnce(getSelectedItemPosition(), songs);
                handled = true;
                break;
            case R.id.deleteSong:
                // Deletion waits for the dialog; the action name passed as RemoveAction is the
                // same one the receiver registered in onCreate listens for.
                if (getSelectedItemPosition() >= 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("RemoveAction", "AlbumRemoveOneSong");
                    bundle.putInt("DeleteWhat", Constants.DELETE_SONG);
                    deleteDialog = (DeleteDialog) DeleteDialog.newInstance();
                    deleteDialog.setArguments(bundle);
                    deleteDialog.show(getSupportFragmentManager(), "DeleteDialog");
                }
                handled = true;
                break;
            case R.id.setRingtone:
                // Uses the selected song's file path.
                if (songs != null) Methods.setRingtone(songs.get(getSelectedItemPosition()).getPath(), this);
                handled = true;
                break;
            case R.id.shuffle:
                playShuffle(songs);
                handled = true;
                break;
            case R.id.songInfo:
                Bundle arguments = new Bundle();
                arguments.putString("Path", songs.get(getSelectedItemPosition()).getPath());
                arguments.putLong("SongId", songs.get(getSelectedItemPosition()).getId());
                TagsDialogBox tagsDialogBox = new TagsDialogBox();
                tagsDialogBox.setArguments(arguments);
                tagsDialogBox.show(getSupportFragmentManager(), "tagsDialog");
                handled = true;
                break;
            case R.id.addToPlaylistMenuItem:
                // The playlist dialog gets a one-song list; if the selected index is out of range
                // the list is left empty.
                PlaylistsMenu mPlaylistMenu = (PlaylistsMenu) PlaylistsMenu.newInstance("ADD_SONGS", this);
                ArrayList<PSongs> tempSongs = new ArrayList<>();
                try {
                    tempSongs.add(songs.get(getSelectedItemPosition()));
                } catch (IndexOutOfBoundsException ignored) {

                }
                mPlaylistMenu.addSongs(tempSongs);
                mPlaylistMenu.show(getSupportFragmentManager(), "playlistsOptionsDialog");
                handled = true;
                break;
        }
        return handled;
    }

    /**
     * Routes each button by id; transport buttons need a bound service and a non-empty played
     * queue.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id){
            case R.id.albumsFloatingButton:
                if (musicService != null) {
                    playShuffle(songs);
                }
                break;
            case R.id.bottomPlayButton:
                // Toggles pause and resume only when something has been played, so a tap with an
                // empty queue does nothing.
                if (musicService != null && playedSongs != null && playedSongs.size() > 0) {
                    musicService.pauseResumeSong();
                }
                break;
            case R.id.repeatButton:
                // Cycles the stored RepeatMode: unset or NoRepeat becomes RepeatAll, RepeatAll
                // becomes RepeatOne, RepeatOne becomes NoRepeat; any other stored string leaves it
                // unchanged.
                String repeatMode = playbackPrefs.getString("RepeatMode", null);

                Drawable drawable;
                if (repeatMode != null) {
                    if (repeatMode.equals("NoRepeat")) {
                        //Set to repeat all songs
                        playbackPrefsEditor.putString("RepeatMode", "RepeatAll");
                        playbackPrefsEditor.apply();

                        drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                        if (drawable != null) {
                            drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                        }

                        repeatBtn.setImageDrawable(drawable);
                        ToasterMessage.message("Repeat all songs.", AlbumActivity.this);
                    } else if (repeatMode.equals("RepeatAll")) {
                        //Set to repeat one song
                        playbackPrefsEditor.putString("RepeatMode", "RepeatOne");
                        playbackPrefsEditor.apply();

                        drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                        if (drawable != null) {
                            drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                        }
                        repeatBtn.setImageDrawable(drawable);

                        ToasterMessage.message("Repeat this song.", AlbumActivity.this);
                    } else if (repeatMode.equals("RepeatOne")) {
                        //Don't repeat
                        playbackPrefsEditor.putString("RepeatMode", "NoRepeat");
                        playbackPrefsEditor.apply();

                        // Back to the theme's inactive icon; clearing the filter removes the
                        // accent tint.
                        if (theme == Constants.LIGHT_THEME) {
                            drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_black_24dp);
                        } else {
                            drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                        }
                        if (drawable != null) {
                            drawable.setColorFilter(null);
                        }
                        repeatBtn.setImageDrawable(drawable);
                        ToasterMessage.message("Don't repeat.", AlbumActivity.this);
                    }
                } else {
                    //Set to repeat all songs
                    playbackPrefsEditor.putString("RepeatMode", "RepeatAll");
                    playbackPrefsEditor.apply();

                    drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                    if (drawable != null) {
                        drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                    }
                    repeatBtn.setImageDrawable(drawable);
                    ToasterMessage.message("Repeat all songs.", AlbumActivity.this);
                }
                break;
            case R.id.backwardButton:
                if (musicService != null && playedSongs != null && playedSongs.size() > 0) {
                    musicService.playPrev();
                }
                break;
            case R.id.playButton:
                if (musicService != null && playedSongs != null && playedSongs.size() > 0) {
                    musicService.pauseResumeSong();
                }
                break;
            case R.id.forwardButton:
                if (musicService != null && playedSongs != null && playedSongs.size() > 0) {
                    musicService.playNext();
                }
                break;
            case R.id.shuffleButton:
                // Toggles playbackOption between shuffleOption and nextOption. Any value other
                // than shuffleOption, including unset or AI_PLAYBACK, switches to shuffleOption.
                String playBackValue = playbackPrefs.getString("playbackOption", null);
                Drawable shuffleDrawable;
                if (playBackValue != null) {
                    if (playBackValue.equals("shuffleOption")) {
                        //Set to disable shuffle all songs.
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
                        ToasterMessage.message("Shuffle all songs disabled.", AlbumActivity.this);
                    } else {
                        //Set shuffle to enabled.
                        playbackPrefsEditor.putString("playbackOption", "shuffleOption");
                        playbackPrefsEditor.apply();

                        shuffleDrawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
                        if (shuffleDrawable != null) {
                            shuffleDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                        }
                        shuffleBtn.setImageDrawable(shuffleDrawable);
                        ToasterMessage.message("Shuffle all songs enabled.", AlbumActivity.this);
                    }
                } else {
                    //Set shuffle to enabled.
                    playbackPrefsEditor.putString("playbackOption", "shuffleOption");
                    playbackPrefsEditor.apply();

                    shuffleDrawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
                    if (shuffleDrawable != null) {
                        shuffleDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                    }
                    shuffleBtn.setImageDrawable(shuffleDrawable);
                    ToasterMessage.message("Shuffle all songs enabled.", AlbumActivity.this);
                }
                break;
        }
    }

    /**
     * Called from the bottom controller; after pausing or resuming, the progress thread is
     * restarted so it follows the new state.
     */
    @Override
    public void pauseOrPlay() {
        if (musicService != null) {
            musicService.pauseResumeSong();
            if (progressFragment != null) {
                progressFragment.stopAlbumsThread();
                progressFragment.startAlbumsThread(AlbumActivity.this, mSongLength);
            }
        }
    }

    /**
     * Left empty; titles and artists are set through setUpSongInfo.
     */
    @Override
    public void setSongTitle(String title) {

    }

    @Override
    public void setArtistName(String artistName) {

    }

    /**
     * Both bars share one scale, so a song of length L makes progress L fill each completely.
     */
    @Override
    public void setProgressBarMax(int mSongLength) {
        if (progressBar != null) {
            progressBar.setMax(mSongLength);
        }
        if (seekbar != null) {
            seekbar.setMax(mSongLength);
        }
    }

    /**
     * Bars are set on the calling thread, while the time text is posted to the UI thread. A
     * progress of 0 leaves the text unchanged. Setting the seek bar here reaches onProgressChanged
     * with fromUser false, so it does not seek.
     */
    @Override
    public void updateProgressBar(final int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (seekbar != null) {
            seekbar.setProgress(progress);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress > 0) playbackPosition.setText(Utilities.milliSecondsToTimer(progress));
            }
        });
    }

    /**
     * Loads the same art into the panel and mini-bar images, with empty artwork as placeholder or
     * when there is no art.
     */
    @Override
    public void setAlbumImage(String albumArt) {
        if (albumArt != null) {
            Glide.with(this).load(albumArt).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.empty_artwork).into(albumImg);

            Glide.with(this).load(albumArt).centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.empty_artwork).into(bottomAlbumImg);
        } else {
            albumImg.setImageResource(R.drawable.empty_artwork);
            bottomAlbumImg.setImageResource(R.drawable.empty_artwork);
        }
    }

    /**
     * Reports 0 while the service is not bound.
     */
    @Override
    public int getMPlayerProgress() {
        return musicService != null ? musicService.getMProgress() : 0;
    }

    /**
     * Service callback on a song change: the queue, length and index are replaced and the panel is
     * refreshed. For position 2 in a 10-song queue the counter shows "3/10". The max is only reset
     * together with the thread restart, which needs the fragment.
     */
    @Override
    public void updateAlbumActivity(ArrayList<PSongs> songs, int position, PSongs song) {
        playedSongs = songs;
        mSongLength = song.getDuration();
        mPosition = position;
        setUpSongInfo(song);
        songPosition.setText(position + 1 + "/" + songs.size());
        if (progressFragment != null) {
            progressFragment.stopAlbumsThread();
            progressFragment.startAlbumsThread(AlbumActivity.this, mSongLength);
            setProgressBarMax(mSongLength);
        }
    }

    /**
     * Records the queue locally, starts the song, then sets the once flag on the service after
     * playSong is called.
     */
    public void playSongOnce(int position, ArrayList<PSongs> songs) {
        if (musicService != null) {
            playedSongs = songs;
            mPosition = position;
            musicService.playSong(songs, position);
            musicService.setPlaySongOnce(true);
        }
    }

    /**
     * Same branching as playSong. In the direct AI branch it shuffles the activity's playedSongs
     * field rather than the argument. mSongLength is not changed here, so the bars keep the
     * current length until updateAlbumActivity supplies a new one.
     */
    public void playShuffle(ArrayList<PSongs> songs) {
        if (!playbackPrefs.getString("playbackOption", "nextOption").equals("AI_PLAYBACK")) {
            if (musicService != null) {
                musicService.playShuffle(songs);
                // The service chooses the first shuffled song, so its index is read back.
                mPosition = musicService.getmPosition();
                setProgressBarMax(mSongLength);
                if (progressFragment != null) {
                    progressFragment.stopAlbumsThread();
                    progressFragment.startAlbumsThread(AlbumActivity.this, mSongLength);
                }
            }
        } else {
            if (mPrefs.getBoolean("AI_PLAYLIST_SETTED", false)) {
                if (((CustomApplicationClass) getApplication()).getPlayedSongs() == songs) {
                    if (musicService != null) {
                        musicService.playShuffle(playedSongs);
                        mPosition = musicService.getmPosition();
                        setProgressBarMax(mSongLength);
                        if (progressFragment != null) {
                            progressFragment.stopAlbumsThread();
                            progressFragment.startAlbumsThread(AlbumActivity.this, mSongLength);
                        }
                    }
                } else {
                    //Start new Async Task
                    if (progressFragment != null) progressFragment.startPrepareAISongs(songs, AlbumActivity.this);
                }
            } else {
                //Start new Async Task
                if (progressFragment != null) progressFragment.startPrepareAISongs(songs, AlbumActivity.this);
            }
        }
        ((CustomApplicationClass) getApplication()).setPlayedSongs(songs);
    }

    /**
     * Fills both the mini bar and the expanded panel from one song and loads its album art.
     */
    private void setUpSongInfo(PSongs song) {
        String songTitle = song.getTitle();
        String artistName = song.getArtist();
        String duration = song.getRawDuration();

        //Set bottom title and artist
        bottomSongTitle.setText(songTitle);
        bottomSongArtist.setText(artistName);

        //Set song title, duration and other information
        this.songTitle.setText(songTitle);
        songArtist.setText(artistName);
        playbackTotal.setText(duration);

        //Set Album art
        setAlbumImage(song.getAlbumArt());

    }

    /**
     * AI-prepared songs always play from their first entry.
     */
    public void setAISongs(ArrayList<PSongs> songs) {
        if (musicService != null) musicService.playSong(songs, 0);
    }

    /**
     * The playlist helpers hand the work to the fragment and do nothing when it is absent.
     */
    public void addSongsToPlaylist(ArrayList<PSongs> songs, long playlistId) {
        if (progressFragment != null) progressFragment.addSongsToPlaylist(this, songs, playlistId);
    }

    public void addAlbumsToPlaylist(ArrayList<PAlbums> albums, long playlistId) {
        if (progressFragment != null) progressFragment.addAlbumsToPlaylist(this, albums, playlistId);
    }

    public void addArtistsToPlaylist(ArrayList<PArtists> artists, long playlistId) {
        if (progressFragment != null) progressFragment.addArtistsToPlaylist(this, artists, playlistId);
    }

    public void addGenresToPlaylist(ArrayList<PGenres> genres, long playlistId) {
        if (progressFragment != null) progressFragment.addGenresToPlaylist(this, genres, playlistId);
    }

    /**
     * Creating the bar succeeds with no extra setup, and its items are not handled here.
     */
    @Override
    public boolean onCabCreated(MaterialCab materialCab, Menu menu) {
        return true;
    }

    @Override
    public boolean onCabItemClicked(MenuItem menuItem) {
        return false;
    }

    /**
     * Closing the contextual bar also collapses the panel, keeping the bar and panel states tied
     * together.
     */
    @Override
    public boolean onCabFinished(MaterialCab materialCab) {
        if (mLayout != null) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        return true;
    }

    /**
     * Only user drags seek; programmatic updates from updateProgressBar arrive with fromUser
     * false.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (musicService != null && musicServiceConnected) {
            if (fromUser) musicService.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Keys written here are the ones onCreate reads back when restoring.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("Songs", songs);
        outState.putParcelableArrayList("RecentlyPlayed", playedSongs);
        outState.putInt("totalLength", mSongLength);
        outState.putInt("position", mPosition);
        if (mCab != null) mCab.saveState(outState);
    }

    /**
     * When the UI is hidden the progress thread stops; onRestart starts it again.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            if (progressFragment != null) progressFragment.stopAlbumsThread();
        }
    }

    /**
     * The client is cleared before unbinding so the service stops calling into this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }

        unregisterReceiver(broadcastReceiver);

        if (musicServiceConnected) {
            musicService.setAlbumActivityClient(null);
            //Unbind this service
            unbindService(musicServiceConnection);
        }
    }

    /**
     * Stops the progress thread as the activity finishes.
     */
    @Override
    public void finish() {
        super.finish();
        if (progressFragment != null) progressFragment.stopAlbumsThread();
    }

    /**
     * Holder for row 0, which shows the album name on the header color.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {

        TextView infoText;
        RelativeLayout infoLayout;

        public HeaderHolder(View itemView) {
            super(itemView);
            infoText = itemView.findViewById(R.id.info_text);
            infoLayout = itemView.findViewById(R.id.infoLayout);
        }
    }

    /**
     * Adapter positions are offset by the header, so adapter position 3 maps to songs index 2.
     */
    private class SquareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView songNameView, songArtistView;
        ImageView albumImageView, popupMenuImage;
        View divider;

        public SquareViewHolder(View itemView) {
            super(itemView);
            songNameView = itemView.findViewById(R.id.song_name);
            songArtistView = itemView.findViewById(R.id.artist_name);
            albumImageView = itemView.findViewById(R.id.album_image);
            popupMenuImage = itemView.findViewById(R.id.popupMenuImage);
            divider = itemView.findViewById(R.id.divider);

            //set on click listener
            itemView.setOnClickListener(this);
            popupMenuImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.popupMenuImage) {
                // Stores the song index for the popup menu handlers before showing the menu.
                setSelectedItemPosition(getAdapterPosition() - 1);
                PopupMenu popupMenu = new PopupMenu(getApplicationContext(), v);
                popupMenu.setOnMenuItemClickListener(AlbumActivity.this);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.song_popup_menu, popupMenu.getMenu());
                popupMenu.show();
            } else {
                // If the song's file no longer exists, the row and its database entries are
                // removed without deleting any file.
                File file = new File(songs.get(getAdapterPosition() - 1).getPath());
                if (file.exists()) {
                    playSong(getAdapterPosition() - 1, songs);
                } else {
                    //Remove Entry From Adapter
                    adapter.removeItem(getAdapterPosition() - 1, false);
                }
            }
        }
    }

    /**
     * Same behavior as the square holder, with a CustomImageView thumbnail.
     */
    private class RoundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView songNameView, songArtistView;
        CustomImageView albumImageView;
        ImageView popupMenuImage;
        View divider;

        public RoundViewHolder(View itemView) {
            super(itemView);
            songNameView = itemView.findViewById(R.id.song_name);
            songArtistView = itemView.findViewById(R.id.artist_name);
            albumImageView = itemView.findViewById(R.id.album_image);
            popupMenuImage = itemView.findViewById(R.id.popupMenuImage);
            divider = itemView.findViewById(R.id.divider);

            //set on click listener
            itemView.setOnClickListener(this);
            popupMenuImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.popupMenuImage) {
                setSelectedItemPosition(getAdapterPosition() - 1);
                PopupMenu popupMenu = new PopupMenu(getApplicationContext(), v);
                popupMenu.setOnMenuItemClickListener(AlbumActivity.this);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.song_popup_menu, popupMenu.getMenu());
                popupMenu.show();
            } else {
                File file = new File(songs.get(getAdapterPosition() - 1).getPath());
                if (file.exists()) {
                    playSong(getAdapterPosition() - 1, songs);
                } else {
                    //Remove Entry From Adapter
                    adapter.removeItem(getAdapterPosition() - 1, false);
                }
            }
        }
    }

    /**
     * Keeps its own items list, with a Header at index 0 followed by songs. It is separate from
     * the activity's songs list, so removals must update both.
     */
    private class SongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int SONG_VIEW = 0, HEADER_VIEW = 1;
        private ArrayList<Object> items;
        private Context context;
        private LayoutInflater layoutInflater;

        public SongsAdapter(Context context, ArrayList<PSongs> playlistSongs, String mTitle) {
            this.context = context;
            this.items = new ArrayList<>();
            this.items.add(new Header(mTitle));
            this.items.addAll(playlistSongs);
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * Rebuilds items from the activity's albumName field rather than a passed title, then
         * refreshes every row.
         */
        public void setSongs(ArrayList<PSongs> playlistSongs){
            items = new ArrayList<>();
            items.add(new Header(albumName));
            items.addAll(playlistSongs);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header; every other position is a song.
            return position == 0 ? HEADER_VIEW : SONG_VIEW;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == SONG_VIEW) {
                // Any row style other than square uses the round layout.
                if (songRow == Constants.SQUARE_ALBUM_IMAGE) {
                    View view = layoutInflater.inflate(R.layout.square_song_row, parent, false);
                    holder = new SquareViewHolder(view);
                } else {
                    View view = layoutInflater.inflate(R.layout.round_song_row, parent, false);
                    holder = new RoundViewHolder(view);
                }
            } else {
                View view = layoutInflater.inflate(R.layout.info_header, parent, false);
                holder = new HeaderHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            // Both song holders bind the same way; dark theme sets white text, a dark overflow
            // icon and, when dividers are shown, a dark divider. The header gets vibrantColor and
            // the album name.
            if (viewHolder instanceof RoundViewHolder) {

                PSongs song = (PSongs) items.get(position);

                ((RoundViewHolder) viewHolder).songNameView.setText(song.getTitle());
                ((RoundViewHolder) viewHolder).songArtistView.setText(song.getArtist());

                //Display Images
                String url = song.getAlbumArt();
                // Thumbnails are requested at the fixed px size.
                if (url != null) {
                    Glide.with(AlbumActivity.this).load(url)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .override(px, px)
                            .placeholder(R.drawable.empty_artwork).into(((RoundViewHolder) viewHolder).albumImageView);
                } else {
                    ((RoundViewHolder) viewHolder).albumImageView.setImageResource(R.drawable.empty_artwork);
                }

                if (theme == Constants.DARK_THEME) {
                    ((RoundViewHolder) viewHolder).songNameView.setTextColor(Color.WHITE);
                    // getDrawable with a Theme needs API 21; the check uses greater-than, so
                    // Lollipop itself takes the older call.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        ((RoundViewHolder) viewHolder).popupMenuImage.setBackground(getResources().
                                getDrawable(R.drawable.ic_action_overflow_dark, getTheme()));
                    } else {
                        ((RoundViewHolder) viewHolder).popupMenuImage.setBackground(getResources().
                                getDrawable(R.drawable.ic_action_overflow_dark));
                    }
                }

                // With dividers turned off the divider view is removed from layout.
                if (showDivider) {
                    if (theme == Constants.DARK_THEME) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                            ((RoundViewHolder) viewHolder).divider.setBackground(getResources()
                                    .getDrawable(R.drawable.dark_theme_divider, getTheme()));
                        } else {
                            ((RoundViewHolder) viewHolder).divider.setBackground(getResources()
                                    .getDrawable(R.drawable.dark_theme_divider));
                        }
                    }
                } else {
                    ((RoundViewHolder) viewHolder).divider.setVisibility(View.GONE);
                }
            } else if (viewHolder instanceof SquareViewHolder) {

                PSongs song = (PSongs) items.get(position);

                ((SquareViewHolder) viewHolder).songNameView.setText(song.getTitle());
                ((SquareViewHolder) viewHolder).songArtistView.setText(song.getArtist());

                //Display images
                String url = song.getAlbumArt();
                if (url != null) {
                    Glide.with(AlbumActivity.this).load(url)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .override(px, px)
                            .placeholder(R.drawable.empty_artwork).into(((SquareViewHolder) viewHolder).albumImageView);
                } else {
                    ((SquareViewHolder) viewHolder).albumImageView.setImageResource(R.drawable.empty_artwork);
                }

                if (theme == Constants.DARK_THEME) {
                    ((SquareViewHolder) viewHolder).songNameView.setTextColor(Color.WHITE);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        ((SquareViewHolder) viewHolder).popupMenuImage.setBackground(getResources().
                                getDrawable(R.drawable.ic_action_overflow_dark, getTheme()));
                    } else {
                        ((SquareViewHolder) viewHolder).popupMenuImage.setBackground(getResources().
                                getDrawable(R.drawable.ic_action_overflow_dark));
                    }
                }

                if (showDivider) {
                    if (theme == Constants.DARK_THEME) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                            ((SquareViewHolder) viewHolder).divider.setBackground(getResources()
                                    .getDrawable(R.drawable.dark_theme_divider, getTheme()));
                        } else {
                            ((SquareViewHolder) viewHolder).divider.setBackground(getResources()
                                    .getDrawable(R.drawable.dark_theme_divider));
                        }
                    }
                } else {
                    ((SquareViewHolder) viewHolder).divider.setVisibility(View.GONE);
                }
            } else if (viewHolder instanceof HeaderHolder) {
                ((HeaderHolder) viewHolder).infoLayout.setBackgroundColor(vibrantColor);
                ((HeaderHolder) viewHolder).infoText.setText(AlbumActivity.this.albumName);
            }
        }

        /**
         * Takes a songs index and removes items index position + 1, e.g. 0 removes the first song
         * row. The song leaves the database, the played-songs table and all three lists before the
         * file is deleted if requested, then Methods.deleteSongs runs and the row removal is
         * animated.
         */
        public void removeItem(int position, boolean deleteFile) {
            final PSongs song = (PSongs) items.get(position + 1);
            String path = song.getPath();

            //Delete song from data base
            psqLiteAdapter.deleteSong(song);

            //Delete playedSongs from data base.
            psqLiteAdapter.deletePlayedSong(song);

            //Remove song from adapter
            AlbumActivity.this.songs.remove(song);
            AlbumActivity.this.playedSongs.remove(song);
            items.remove(song);

            if (deleteFile) {
                File file = new File(path);
                if (file.exists()) {
                    // The toast only appears when the file really existed and was deleted.
                    if (file.delete()) {
                        ToasterMessage.message("1 song was deleted", AlbumActivity.this);
                    }
                }
            }

            ArrayList<PSongs> tempPly = new ArrayList<>();
            tempPly.add(song);
            Methods.deleteSongs(AlbumActivity.this, tempPly);
            notifyItemRemoved(position + 1);
        }

        @Override
        public int getItemCount() {
            // Includes the header, so 12 songs give 13 rows.
            return items.size();
        }
    }
}
