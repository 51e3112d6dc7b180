/*
 * Lists the songs of one genre, plays them through a bound MusicService, and shows the current
 * song in a sliding now-playing panel. onCreate registers a broadcast receiver, reads three
 * preference stores, and either builds fresh state from the intent and the database or restores it
 * from the saved bundle. It then starts LoadGenreSongs and binds to the service, and
 * onServiceConnected carries out the launch intent's play or shuffle action. Afterwards the
 * service reports song changes through updateGenreActivity, and a SecondProgressFragment thread is
 * restarted with each new song length to drive updateProgressBar. Row taps, popup menu items and
 * buttons go through playSong, playShuffle, playSongOnce or removeItem, which share the songs,
 * playedSongs and mPosition fields with the service callbacks.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.media.MediaMetadataRetriever;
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
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelrenex.fireplayer.tasks.LoadGenreSongs;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity is its own listener for popup menu items, view clicks, service callbacks,
 * bottom-control callbacks, the contextual action bar and seekbar changes, so all of these arrive
 * as methods on this one object and share its fields.
 */
public class GenreActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener, View.OnClickListener,
        HandleClicks.GenreActivityClient, BottomMusicControl.BottomController, MaterialCab.Callback, SeekBar.OnSeekBarChangeListener{

    //USED TO DETERMINE DECISIONS
    private String action = null;

    //WIDGETS
    private PlayPauseView playBtn, bottomPlayBtn;
    /**
     * Transport buttons of the expanded panel; their icons are picked per theme in onCreate, and
     * the repeat and shuffle icons are swapped again in onClick when the mode changes.
     */
    private ImageButton backwardBtn, forwardBtn, repeatBtn, shuffleBtn;
    private TextView songTitle, songArtist, songPosition;
    private TextView playbackPosition, playbackTotal;
    private RelativeLayout songDetails;
    private LinearLayout songControls;
    private SlidingUpPanelLayout mLayout;
    /**
     * The single adapter built in onCreate; setSongs hands it each new list so the rows follow the
     * songs field.
     */
    private SongsAdapter adapter;
    /**
     * progressBar and seekbar always receive the same max and progress; only the seekbar turns
     * user drags into seeks on the service.
     */
    private ProgressBar progressBar;
    private SeekBar seekbar;

    //CAB
    private MaterialCab mCab;
    /**
     * Adapter position of the row whose overflow menu was opened last, or -1 before any was
     * opened; onMenuItemClick and the delete broadcast both act on this index.
     */
    private int selectedItemPosition;
    /**
     * Kept so onDestroy can dismiss a dialog that is still showing.
     */
    private DeleteDialog deleteDialog;
    /**
     * Read once in onCreate; selects light or dark icons, backgrounds and row colors for the life
     * of the activity.
     */
    private int theme;

    //LISTS
    private ArrayList<PSongs> playedSongs;
    /**
     * songs is the genre list shown in the rows: empty on a fresh start until setSongs replaces
     * it, or restored from the bundle. playedSongs, declared just above, is the queue the service
     * plays, first read from the database and then replaced by updateGenreActivity or
     * playSongOnce; mPosition indexes into it.
     */
    private ArrayList<PSongs> songs;

    //SHAREDPREFERENCES
    private SharedPreferences mPrefs, settingsPrefs, playbackPrefs;
    /**
     * Editors are taken once in onCreate and reused; every write in onClick is committed with
     * apply(), which saves in the background.
     */
    private SharedPreferences.Editor mPrefsEditor, playbackPrefsEditor, settingsPrefsEditor;
    /**
     * Row style read once from settings; onCreateViewHolder compares it with
     * Constants.SQUARE_ALBUM_IMAGE to pick the square or the round row layout.
     */
    private int songRow;
    /**
     * When false, onBindViewHolder hides each row's divider view.
     */
    private boolean showDivider;

    //SERVICES
    private MusicService musicService;
    /**
     * True only between onServiceConnected and onServiceDisconnected; onDestroy unbinds only when
     * it is set, and onProgressChanged checks it along with the reference.
     */
    private boolean musicServiceConnected;

    //CLASSES
    private PSQLiteAdapter psqLiteAdapter;
    /**
     * Added without a view under the tag "SecondProgressFragment" on a fresh start and looked up
     * by that tag after recreation, so there is one instance; every use checks it for null.
     */
    private SecondProgressFragment progressFragment;
    /**
     * Background loader for the genre's songs, started only on a fresh start.
     */
    private LoadGenreSongs loadSongs;

    private TextView bottomSongTitle, bottomSongArtist;
    private ImageView albumImg, bottomAlbumImg;
    private LinearLayout bottomControls, playingNow;
    /**
     * mPosition is the index of the current song in playedSongs, mSongLength its duration used as
     * the progress maximum, and pxSong 40dp in pixels, the size row artwork is loaded at.
     */
    private int mPosition, mSongLength, pxSong;
    /**
     * url holds the first genre song's album art, shown as the toolbar backdrop and saved across
     * recreation; genreName comes from the intent's "Genre" extra.
     */
    private String url, genreName;
    private MediaMetadataRetriever mDataRetriever;
    private RecyclerView recyclerView;
    private CoordinatorLayout mCoordinator;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private Toolbar toolbar;

    //MUSICSERVICE CONNECTION
    private ServiceConnection musicServiceConnection = new ServiceConnection() {
        // Runs once the bind from onCreate succeeds. The reference is stored before the launch
        // action runs, because playSong and playShuffle below need it. Since action is read from
        // the intent only when there was no saved state, a recreated activity does not start
        // playback again.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because MusicService hands out its own MusicServiceBinder in the same
            // process, which gives direct access to the service object.
            MusicService.MusicServiceBinder binder = (MusicService.MusicServiceBinder) service;
            musicService = binder.getService();
            musicServiceConnected = true;
            musicService.setGenreActivityClient(GenreActivity.this); //lets the service call back into this activity

            // Any other non-null action string is ignored here.
            if(action!=null) {
                // The songs may still be loading; the action then reads them from the database.
                if (songs.isEmpty()) songs = psqLiteAdapter.getSongsByGenre(genreName);
                // Play starts the genre from its first song, so the index is reset to 0 before the
                // call.
                if(action.equals("com.pelrenex.musicservice.action.play")) {
                    mPosition=0;
                    musicService.playSong(songs, mPosition);
                } else if(action.equals("com.pelrenex.musicservice.action.shuffle")) {
                    musicService.playShuffle(songs);
                    mPosition = musicService.getmPosition();
                }
            }
        }

        // Only the flag is cleared here; the musicService reference stays assigned.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicServiceConnected = false;
        }
    };

    /**
     * Sets everything up in one pass, and later steps depend on fields set by earlier ones: views
     * and preferences first, then fresh or restored state, then the panel listener, the service
     * bind, the list, and finally colors and progress drawables. For example, the theme branch
     * needs theme and playbackPrefs, and mCab must exist before the orientation check colors it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Utilities.onActivityCreateSetTheme is called before super.onCreate and setContentView,
        // the point at which a theme must be applied for the inflated layout to use it.
        Utilities.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.genre_activity);

        // Broadcasts are delivered on the main thread, so none reaches the receiver before
        // onCreate has finished assigning the views and adapter it touches.
        IntentFilter intentFilter = new IntentFilter();
        // These three action strings are the only ones the receiver reacts to;
        // "GenreRemoveOneSong" is also the RemoveAction handed to the delete dialog in
        // onMenuItemClick.
        intentFilter.addAction("GenreRemoveOneSong");
        intentFilter.addAction("PlayButtonStatePause");
        intentFilter.addAction("PlayButtonStatePlay");
        // From API 33 the receiver is registered not exported, so only broadcasts from this app reach it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(broadcastReceiver, intentFilter);

        //DECLARATIONS
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // From KitKat the status bar is made translucent so the collapsing toolbar's backdrop can
        // draw under it.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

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
        // The floating button shuffles the whole genre through onClick.
        FloatingActionButton mFloatingButton = (FloatingActionButton) findViewById(R.id.genresFloatingButton);
        mFloatingButton.setOnClickListener(this);

        ///CLICKLISTENERS
        bottomPlayBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        repeatBtn.setOnClickListener(this);
        backwardBtn.setOnClickListener(this);
        forwardBtn.setOnClickListener(this);
        shuffleBtn.setOnClickListener(this);

        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mDataRetriever = new MediaMetadataRetriever();

        final ImageView albumImageView = (ImageView) findViewById(R.id.backdrop);

        // -1 means no row is selected; the delete menu item checks for a value of at least 0
        // before opening its dialog.
        selectedItemPosition = -1;

        //DECLARE SHARED PREFERENCES AND EDITOR FOR GENERAL PREFS
        mPrefs = getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        mPrefsEditor = mPrefs.edit();

        //DECLARE SHARED PREFERENCES AND EDITOR FOR APP SETTINGS
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        settingsPrefsEditor = settingsPrefs.edit();

        //DECLARE SHARED PREFERENCES AND EDITOR FOR PLAYBACK OPTIONS AND SETTTINGS
        playbackPrefs = getSharedPreferences("playbackPreferences", Context.MODE_PRIVATE);
        playbackPrefsEditor = playbackPrefs.edit();

        // Defaults apply when settings were never saved: square artwork rows, dividers shown,
        // light theme.
        songRow = settingsPrefs.getInt("SongRowStyle", Constants.SQUARE_ALBUM_IMAGE);
        showDivider = settingsPrefs.getBoolean("SHOW_DIVIDER", true);
        theme = settingsPrefs.getInt("appliedTheme", Constants.LIGHT_THEME);

        psqLiteAdapter = new PSQLiteAdapter(this);

        // The launching intent must carry extras with a "Genre" string; its "position" extra is
        // read only on a fresh start.
        final Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // A null savedInstanceState means a fresh launch, the only case in which the intent's play
        // or shuffle action is kept for onServiceConnected.
        if (savedInstanceState == null) action = intent.getAction();
        genreName = extras.getString("Genre");
        // 40dp turned into pixels for the current density, e.g. 80 pixels at a density factor of
        // 2.
        pxSong = Utilities.convertDpToPx(40, this);

        // Fresh start: state comes from the intent and the database, and the fragment, CAB and
        // loader are created here rather than restored.
        if (savedInstanceState == null) {
            mPosition = extras.getInt("position");

            songs = new ArrayList<>();

            // The recently played list read from the database becomes the queue that mPosition
            // indexes.
            playedSongs = psqLiteAdapter.getPlayedSongs();
            // If the stored list is shorter than the requested position the lookup throws and the
            // catch falls back: with an empty list and position 0, get(0) throws, mSongLength
            // becomes 0, no song info is shown and both bars get a max of 0.
            try {
                mSongLength = playedSongs.get(mPosition).getDuration();
                setUpSongInfo(playedSongs.get(mPosition));
            } catch (IndexOutOfBoundsException ex) {
                mSongLength = 0;
            }

            setProgressBarMax(mSongLength);
            // Added without a container, so it has no UI; the tag lets the restore branch find it
            // again.
            progressFragment = new SecondProgressFragment();
            getSupportFragmentManager().beginTransaction().add(progressFragment, "SecondProgressFragment").commit();
            progressFragment.startGenresThread(this, mSongLength);

            // The action bar inflates into the cab_stub view; it is started and finished by the
            // panel listener below.
            mCab = new MaterialCab(this, R.id.cab_stub);
            mCab.setPopupMenuTheme(R.style.ThemeOverlay_AppCompat_Light);
            mCab.setCloseDrawableRes(R.drawable.ic_close_white_24dp);

            // Loads the genre's songs in the background; until they are replaced, songs stays the
            // empty list made above.
            loadSongs = new LoadGenreSongs(this, genreName);
            loadSongs.execute();
        } else {
            // Restore branch: every key here must match the one written in onSaveInstanceState.
            songs = savedInstanceState.getParcelableArrayList("Songs");
            playedSongs = savedInstanceState.getParcelableArrayList("RecentlyPlayed");
            mSongLength = savedInstanceState.getInt("totalLength");
            mPosition = savedInstanceState.getInt("position");
            url = savedInstanceState.getString("UrlThumbnail");

            // A null url means the first song had no artwork or the list was empty, so the
            // placeholder is shown.
            if (url != null) {
                Glide.with(getApplicationContext())
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .placeholder(R.drawable.empty_artwork)
                        .into(albumImageView);
            } else {
                albumImageView.setImageResource(R.drawable.empty_artwork);
            }

            // The saved position is checked against the restored list before it is used, so an
            // out-of-range index only leaves the song info blank.
            if (mPosition < playedSongs.size()) setUpSongInfo(playedSongs.get(mPosition));
            setProgressBarMax(mSongLength);

            // The fragment manager brings the tagged fragment back itself; if none is found this
            // stays null and the null checks skip all thread calls.
            progressFragment = (SecondProgressFragment) getSupportFragmentManager().findFragmentByTag("SecondProgressFragment");

            // Restores the CAB with this activity as its callback, so onCabCreated and
            // onCabFinished keep working after recreation.
            mCab = MaterialCab.restoreState(savedInstanceState, this, this);
            mCab.setPopupMenuTheme(R.style.ThemeOverlay_AppCompat_Light);
        }

        // slideOffset runs from 0 when collapsed to 1 when expanded, so the bottom bar fades out
        // as the panel opens: at 0.25 its alpha is 0.75, at 1 it is invisible.
        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                bottomControls.setAlpha(1-slideOffset);
            }

            // With the panel open the bottom bar is invisible, so its play button is made
            // unclickable, and the CAB is shown over the expanded panel.
            @Override
            public void onPanelExpanded(View panel) {
                if(bottomControls!=null) bottomControls.setAlpha(0);
                if(bottomPlayBtn!=null) bottomPlayBtn.setClickable(false);
                if(mCab!=null) mCab.start(GenreActivity.this);
            }

            // The reverse of onPanelExpanded: bottom bar visible and clickable again, CAB closed.
            @Override
            public void onPanelCollapsed(View panel) {
                if(bottomControls!=null) bottomControls.setAlpha(1);
                if(bottomPlayBtn!=null) bottomPlayBtn.setClickable(true);
                if(mCab!=null) mCab.finish();
            }

            @Override
            public void onPanelAnchored(View panel) {

            }

            // A hidden panel closes the CAB the same way a collapsed one does.
            @Override
            public void onPanelHidden(View panel) {
                if(mCab!=null) mCab.finish();
            }
        });

        //DECLARE COORDINATORLAYOUT
        mCoordinator = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        // These two layouts get scrim colors and fitsSystemWindows settings further down.
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);

        //BIND TO MUSIC SERVICE
        Intent musicServiceIntent = new Intent(this, MusicService.class);
        // Flags of 0 leave out BIND_AUTO_CREATE, so this bind does not create the service;
        // onServiceConnected runs only once the service exists.
        bindService(musicServiceIntent.setAction("doNothing"), musicServiceConnection, 0);

        //SETUP RECYCLERVIEW
        recyclerView = (RecyclerView) findViewById(R.id.genresViewRecyclerView);
        // The adapter starts with the same list object as songs, so changes made through either
        // reference show in both until setSongs swaps the list.
        adapter = new SongsAdapter(this, songs);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appbar);

        // Before Lollipop the translucent-status layout is not laid out behind the system bars, so
        // fitsSystemWindows is turned off on all four layers.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            appBar.setFitsSystemWindows(false);
            mCoordinator.setFitsSystemWindows(false);
            mCollapsingToolbarLayout.setFitsSystemWindows(false);
            albumImageView.setFitsSystemWindows(false);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // From Lollipop the navigation bar takes the app's primary color.
            getWindow().setNavigationBarColor(Utilities.primaryColor);
        }

        mCollapsingToolbarLayout.setStatusBarScrimColor(Utilities.primaryDarkColor);
        mCollapsingToolbarLayout.setContentScrimColor(Utilities.primaryColor);
        // A single space keeps the collapsing toolbar from showing a title over the backdrop.
        mCollapsingToolbarLayout.setTitle(" ");
        mFloatingButton.setBackgroundTintList(ColorStateList.valueOf(Utilities.accentColor));

        // With a yellow or lime accent behind it, the floating button uses the grey shuffle icon
        // instead of its default one.
        if(Utilities.accentColor == getResources().getColor(R.color.accent_yellow) ||
                Utilities.accentColor == getResources().getColor(R.color.accent_lime))
            mFloatingButton.setImageResource(R.drawable.ic_shuffle_grey600_18dp);

        // Light theme: black icons for inactive modes, and for active ones a white icon tinted
        // with MULTIPLY, which turns each white pixel into the accent color, e.g. white times
        // accent gives accent.
        if(theme == Constants.LIGHT_THEME){
            songControls.setBackgroundColor(Color.WHITE);
            bottomControls.setBackgroundColor(Color.WHITE);
            backwardBtn.setImageResource(R.drawable.ic_skip_backward_black_24dp);
            forwardBtn.setImageResource(R.drawable.ic_skip_forward_black_24dp);
            bottomPlayBtn.setmPaintColor(ContextCompat.getColor(this, android.R.color.black));

            Drawable repeat;
            // Repeat counts as active for "RepeatAll" or "RepeatOne"; any other stored value, or
            // none, gets the plain black icon.
            if(!playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatAll") &&
                    !playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatOne")) {
                repeat = ContextCompat.getDrawable(this, R.drawable.ic_replay_black_24dp);
            } else {
                repeat = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                repeat.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
            }

            repeatBtn.setImageDrawable(repeat);

            Drawable shuffle;
            // Only "shuffleOption" counts as active; the default "nextOption" and other values get
            // the black icon.
            if(playbackPrefs.getString("playbackOption", "nextOption").equals("shuffleOption")) {
                shuffle = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
                shuffle.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
            } else {
                shuffle = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_black_24dp);
            }

            shuffleBtn.setImageDrawable(shuffle);
        } else {
            songControls.setBackgroundColor(Color.DKGRAY);
            bottomControls.setBackgroundColor(Color.DKGRAY);
            playingNow.setBackgroundColor(ContextCompat.getColor(this, R.color.darkTheme));
            bottomPlayBtn.setmPaintColor(ContextCompat.getColor(this, android.R.color.white));

            Drawable repeat = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);

            if(playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatAll") ||
                    playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatOne")) {
                repeat.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
            }

            repeatBtn.setImageDrawable(repeat);

            Drawable shuffle = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
            if(playbackPrefs.getString("playbackOption", "nextOption").equals("shuffleOption")) {
                shuffle.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
            }

            shuffleBtn.setImageDrawable(shuffle);
        }

        // The song details strip takes the primary color in both themes.
        songDetails.setBackgroundColor(Utilities.primaryColor);

        // The CAB gets the primary color in landscape and stays transparent otherwise, including
        // when getScreenOrientation reports undefined for a square display.
        if(getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            mCab.setBackgroundColor(Utilities.primaryColor);
        } else
            mCab.setBackgroundColor(Color.TRANSPARENT);

        playBtn.setCustomColor(Utilities.accentColor);
        // The stored playing flag sets the first state of both play buttons; later changes come
        // from the PlayButtonState broadcasts.
        if(mPrefs.getBoolean("MusicPlaying",false)) {
            playBtn.setPlayState(true);
            bottomPlayBtn.setPlayState(true);
        } else {
            playBtn.setPlayState(false);
            bottomPlayBtn.setPlayState(false);
        }

        //FIRST PROGRESSBAR
        ShapeDrawable pgDrawable = new ShapeDrawable(new RectShape());
        // The ProgressBar sets the ClipDrawable's level from progress over max, so only that share
        // of the accent rectangle is drawn from the left: 30000 of 120000 shows a quarter.
        pgDrawable.getPaint().setColor(Utilities.accentColor);
        ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(progress);

        //SECOND PROGRESSBAR

        int thumbWidth = Utilities.convertDpToPx(5, this);
        // The seekbar thumb is a thin accent bar 5dp wide and 18dp tall.
        int thumbHeight = Utilities.convertDpToPx(18, this);

        ShapeDrawable seekbarDrawable = new ShapeDrawable(new RectShape());
        // The seekbar's own progress track is transparent, so it draws only its thumb.
        seekbarDrawable.getPaint().setColor(Color.TRANSPARENT);
        ClipDrawable seekbarProgress = new ClipDrawable(seekbarDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        ShapeDrawable seekBarThumb = new ShapeDrawable(new RectShape());
        seekBarThumb.getPaint().setColor(Utilities.accentColor);
        seekBarThumb.setIntrinsicHeight(thumbHeight);
        seekBarThumb.setIntrinsicWidth(thumbWidth);
        seekbar.setThumb(seekBarThumb);
        seekbar.setProgressDrawable(seekbarProgress);
        // The activity's onProgressChanged turns user drags into seeks.
        seekbar.setOnSeekBarChangeListener(this);
    }

    /**
     * Replaces the shown list and refreshes the rows, then uses the first song's album art as the
     * backdrop. An empty list makes get(0) throw, which sets url to null and shows the
     * placeholder; url is also what onSaveInstanceState stores.
     */
    public void setSongs(ArrayList<PSongs> songs) {
        this.songs = songs;
        if(adapter!=null)
            adapter.setSongs(songs);

        ImageView albumImageView = (ImageView) findViewById(R.id.backdrop);
        try {
            url = songs.get(0).getAlbumArt();
        } catch (IndexOutOfBoundsException ex) {
            url = null;
        }

        if (url != null) {
            Glide.with(getApplicationContext())
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.empty_artwork)
                    .into(albumImageView);
        } else {
            albumImageView.setImageResource(R.drawable.empty_artwork);
        }
    }

    /**
     * Derives orientation from the default display's pixel size rather than from the
     * configuration: 1080 by 1920 gives portrait, 1920 by 1080 landscape, and equal sides
     * undefined.
     */
    public int getScreenOrientation() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        int orientation;
        if (width == height) {
            orientation = Configuration.ORIENTATION_UNDEFINED;
        } else {
            if (width < height) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }

        return orientation;
    }

    /**
     * Restarts the progress thread with the current length; onTrimMemory stops it when the UI is
     * hidden.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(progressFragment!=null)
            progressFragment.startGenresThread(this, mSongLength);
    }

    //CALLBACK METHODS
    @Override
    public void setSongTitle(String title) {

    }

    @Override
    public void setArtistName(String artist) {

    }

    /**
     * Both bars share one maximum, so a single progress value places them at the same point;
     * either may be null if this runs before its view is found.
     */
    @Override
    public void setProgressBarMax(int max) {
        if(progressBar!=null)
            progressBar.setMax(max);
        if(seekbar!=null)
            seekbar.setMax(max);
    }

    /**
     * The two bars are set directly; the time text goes through runOnUiThread because a TextView
     * may only be changed on the main thread. A progress of 0 leaves the last shown time in place.
     */
    @Override
    public void updateProgressBar(final int progress) {
        if(progressBar!=null)
            progressBar.setProgress(progress);
        if(seekbar!=null)
            seekbar.setProgress(progress);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progress > 0)
                    playbackPosition.setText(Utilities.milliSecondsToTimer(progress));
            }
        });
    }

    /**
     * Loads the same artwork, center-cropped, into both the large image and the bottom bar's
     * thumbnail; a null url shows the placeholder in both.
     */
    @Override
    public void setAlbumImage(String url) {
        if(url != null) {
            Glide.with(this)
                    .load(url)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.empty_artwork)
                    .into(albumImg);

            Glide.with(this)
                    .load(url)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.empty_artwork)
                    .into(bottomAlbumImg);
        } else {
            albumImg.setImageResource(R.drawable.empty_artwork);
            bottomAlbumImg.setImageResource(R.drawable.empty_artwork);
        }
    }

    /**
     * Decodes a file's embedded picture into a Bitmap. A file without one gives a null array,
     * whose length access throws; the catch then returns the bundled empty_artwork image instead.
     */
    private Bitmap getAlbumImage(String path) {
        Bitmap bitmapAlbum;
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(path);

        //GET ALBUM ART AS A BYTE[]
        byte[] albumImageBytes = metadataRetriever.getEmbeddedPicture();

        try {
            bitmapAlbum = BitmapFactory.decodeByteArray(albumImageBytes, 0,
                    albumImageBytes.length);
        } catch (Exception e) {
            bitmapAlbum = BitmapFactory.decodeResource(getResources(), R.drawable.empty_artwork);
        }

        return bitmapAlbum;
    }

    //SETUP TOOLBAR
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Besides inflating the menu, this resets the bottom bar's alpha from the panel state, so
        // a panel restored as expanded keeps the bar hidden and a collapsed one shows it.
        getMenuInflater().inflate(R.menu.menu_artist_view, menu);
        if(mLayout!=null)
            if(mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                if(bottomControls!=null)
                    bottomControls.setAlpha(0);
            }

            else if(mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                if(bottomControls!=null)
                    bottomControls.setAlpha(1);
            }
        return true;
    }

    /**
     * Home closes the activity; the equalizer item opens AudioFxDemo; anything else goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home) {
            finish();
            return true;
        } else if(id == R.id.action_equalizer) {
            startActivity(new Intent(this, AudioFxDemo.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    /**
     * Set by the view holders when a row's overflow menu opens, before the menu is shown.
     */
    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    //POPUPMENU METHODS
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every item acts on the row stored in selectedItemPosition when its popup was opened.
        switch (item.getItemId()) {
            // Plays the tapped song once through playSongOnce, with the genre list as its queue.
            case R.id.playOnce:
                playSongOnce(getSelectedItemPosition(), songs);
                return true;
            case R.id.deleteSong:
                // The dialog is given "GenreRemoveOneSong", the action the receiver listens for,
                // and its handler calls removeItem for the selected row with file deletion on.
                if(getSelectedItemPosition() >= 0) {
                    Bundle args = new Bundle();
                    args.putString("RemoveAction", "GenreRemoveOneSong");
                    args.putInt("DeleteWhat", Constants.DELETE_SONG);
                    deleteDialog = (DeleteDialog) DeleteDialog.newInstance();
                    deleteDialog.setArguments(args);
                    deleteDialog.show(getSupportFragmentManager(), "DeleteDialog");
                }
                return true;
            case R.id.setRingtone:
                // Hands the selected song's file path to Methods.setRingtone.
                if(songs!=null)
                    Methods.setRingtone(songs.get(getSelectedItemPosition()).getPath(), this);
                return true;
            // Same path as the floating button: shuffles the genre list through playShuffle.
            case R.id.shuffle:
                playShuffle(songs);
                return true;
            // The tags dialog gets the selected song's path and database id.
            case R.id.songInfo:
                Bundle args = new Bundle();
                args.putString("Path", songs.get(getSelectedItemPosition()).getPath());
                args.putLong("SongId", songs.get(getSelectedItemPosition()).getId());

                TagsDialogBox tagsDialogBox = new TagsDialogBox();
                tagsDialogBox.setArguments(args);
                tagsDialogBox.show(getSupportFragmentManager(), "tagsDialog");
                return true;
            // Wraps the selected song in a one-item list for the playlist dialog; if the index is
            // out of range the list stays empty and the dialog still opens.
            case R.id.addToPlaylistMenuItem:
                PlaylistsMenu mPlaylistMenu = (PlaylistsMenu) PlaylistsMenu.newInstance("ADD_SONGS", this);
                ArrayList<PSongs> oneItemArray = new ArrayList<>();

                try {
                    oneItemArray.add(songs.get(getSelectedItemPosition()));
                } catch (IndexOutOfBoundsException ex) {
                }

                mPlaylistMenu.addSongs(oneItemArray);
                mPlaylistMenu.show(getSupportFragmentManager(), "playlistsOptionsDialog");
                return true;
            default:
                return false;
        }
    }

    //CUSTOM CLICKLISTENER METHODS
    @Override
    public void onClick(View v) {
        // Play, previous and next act only when the played queue is non-empty and the service
        // reference is set; repeat and shuffle only rewrite preferences and icons.
        switch (v.getId()) {
            case R.id.bottomPlayButton:
                if(playedSongs!=null) {
                    if(playedSongs.size() > 0 && musicService!=null)
                        musicService.pauseResumeSong();
                }
                break;
            // Shuffle from the floating button is skipped while the service reference is unset.
            case R.id.genresFloatingButton:
                if(musicService!=null)
                    playShuffle(songs);
                break;
            // Repeat cycles NoRepeat, RepeatAll, RepeatOne and back to NoRepeat, each step saved
            // and announced in a toast. A missing preference counts as a start and goes to
            // RepeatAll; any other unknown value changes nothing.
            case R.id.repeatButton:
                final String repeatPref = playbackPrefs.getString("RepeatMode",null);
                Drawable repeat;

                if(repeatPref!=null) {
                    if(repeatPref.equals("NoRepeat")) {
                        playbackPrefsEditor.putString("RepeatMode", "RepeatAll");
                        playbackPrefsEditor.apply();

                        repeat = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                        if(repeat!=null) {
                            repeat.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                        }
                        repeatBtn.setImageDrawable(repeat);
                        ToasterMessage.message("Repeat all songs.", this);
                    } else if(repeatPref.equals("RepeatAll")){
                        playbackPrefsEditor.putString("RepeatMode", "RepeatOne");
                        playbackPrefsEditor.apply();

                        repeat = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                        if(repeat!=null) {
                            repeat.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                        }
                        repeatBtn.setImageDrawable(repeat);
                        ToasterMessage.message("Repeat this song.", this);
                    } else if(repeatPref.equals("RepeatOne")){
                        playbackPrefsEditor.putString("RepeatMode", "NoRepeat");
                        playbackPrefsEditor.apply();

                        // Back to NoRepeat: the icon returns to the theme's plain one and any
                        // earlier tint is cleared.
                        if(theme == Constants.LIGHT_THEME)
                            repeat = ContextCompat.getDrawable(this, R.drawable.ic_replay_black_24dp);
                        else
                            repeat = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                        if(repeat!=null) {
                            repeat.setColorFilter(null);
                        }
                        repeatBtn.setImageDrawable(repeat);
                        ToasterMessage.message("Don't repeat.", this);
                    }
                } else {
                    playbackPrefsEditor.putString("RepeatMode", "RepeatAll");
                    playbackPrefsEditor.apply();
                    repeat = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                    if(repeat!=null) {
                        repeat.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                    }
                    repeatBtn.setImageDrawable(repeat);
                    ToasterMessage.message("Repeat all songs.", this);
                }
                break;
            case R.id.backwardButton:
                if(playedSongs!=null) {
                    if(playedSongs.size() > 0 && musicService!=null)
                        musicService.playPrev();
                }
                break;
            case R.id.playButton:
                if(playedSongs!=null) {
                    if(playedSongs.size() > 0 && musicService!=null)
                        musicService.pauseResumeSong();
                }
                break;
            case R.id.forwardButton:
                if(playedSongs!=null) {
                    if(playedSongs.size() > 0 && musicService!=null)
                        musicService.playNext();
                }
                break;
            // Shuffle toggles between "shuffleOption" and "nextOption". Any stored value other
            // than "shuffleOption", including "AI_PLAYBACK", falls into the else branch and
            // switches shuffle on, and a missing value does the same.
            case R.id.shuffleButton:
                final String shufflePref = playbackPrefs.getString("playbackOption", null);
                Drawable shuffle;

                if(shufflePref!=null) {
                    if(shufflePref.equals("shuffleOption")) {
                        playbackPrefsEditor.putString("playbackOption", "nextOption");
                        playbackPrefsEditor.apply();

                        if(theme == Constants.LIGHT_THEME)
                            shuffle = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_black_24dp);
                        else
                            shuffle = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
                        if(shuffle!=null) {
                            shuffle.setColorFilter(null);
                        }
                        shuffleBtn.setImageDrawable(shuffle);
                        ToasterMessage.message("Shuffle all songs disabled.", this);
                    } else {
                        playbackPrefsEditor.putString("playbackOption", "shuffleOption");
                        playbackPrefsEditor.apply();

                        shuffle = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
                        if(shuffle!=null) {
                            shuffle.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                        }
                        shuffleBtn.setImageDrawable(shuffle);
                        ToasterMessage.message("Shuffle all songs enabled.", this);
                    }
                } else {
                    playbackPrefsEditor.putString("playbackOption", "shuffleOption");
                    playbackPrefsEditor.apply();

                    shuffle = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
                    if(shuffle!=null) {
                        shuffle.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                    }
                    shuffleBtn.setImageDrawable(shuffle);
                    ToasterMessage.message("Shuffle all songs enabled.", this);
                }
                break;
        }
    }

    /**
     * Reads the playback position from the service, or 0 while it is unbound.
     */
    @Override
    public int getMPlayerProgress() {
        int progress = 0;

        if(musicService!=null)
            progress = musicService.getMProgress();

        return progress;
    }

    /**
     * Callback with the queue, index and song now playing; it replaces the local copies, refreshes
     * the song views and restarts the progress thread with the new length.
     */
    @Override
    public void updateGenreActivity(ArrayList<PSongs> songs, int position, PSongs song) {
        playedSongs = songs;
        mSongLength = song.getDuration();
        mPosition = position;
        setUpSongInfo(song);
        // position + 1 is added as integers before the text is joined, so index 2 of a 10-song
        // queue reads "3/10".
        songPosition.setText(position + 1 + "/" + songs.size());

        // The bar maximum is updated only here inside the check, so without a fragment the bars
        // keep the previous maximum.
        if(progressFragment!=null) {
            progressFragment.stopGenresThread();
            progressFragment.startGenresThread(this, mSongLength);
            setProgressBarMax(mSongLength);
        }
    }

    /**
     * Records the genre list as the played queue, starts the chosen song and sets the service's
     * play-once flag; without a bound service nothing changes.
     */
    public void playSongOnce(int position, ArrayList<PSongs> songs) {
        if(musicService!=null) {
            playedSongs = songs;
            mPosition = position;
            musicService.playSong(songs,position);
            musicService.setPlaySongOnce(true);
        }
    }

    /**
     * Three cases. With AI playback, a stored AI playlist and an application list that is this
     * very list object, the current queue is shuffled. With AI playback in any other state the
     * fragment prepares AI songs from the list. Without AI playback the service shuffles the list
     * directly. The list is then stored in the application in every case, so the next AI call with
     * the same list object takes the first case.
     */
    public void playShuffle(ArrayList<PSongs> songs) {
        final String playOption = playbackPrefs.getString("playbackOption", "nextOption");

        if(playOption.equals("AI_PLAYBACK")) {
            if(mPrefs.getBoolean("AI_PLAYLIST_SETTED",false)) {
                // == compares object identity, not contents: an equal but separate list still goes
                // to the preparing branch.
                if((((CustomApplicationClass) getApplication()).getPlayedSongs() == songs)) {
                    if(musicService!=null) {
                        musicService.playShuffle(playedSongs);
                        mPosition = musicService.getmPosition();
                        setProgressBarMax(mSongLength);
                        if(progressFragment!=null) {
                            progressFragment.stopGenresThread();
                            progressFragment.startGenresThread(this, mSongLength);
                        }
                    }
                } else {
                    if(progressFragment!=null)
                        progressFragment.startPrepareAISongs(songs, this);
                }
            } else {
                if(progressFragment!=null)
                    progressFragment.startPrepareAISongs(songs, this);
            }
        } else {
            if(musicService!=null) {
                musicService.playShuffle(songs);
                // The service chose the first shuffled song, so its index is read back before the
                // thread is restarted.
                mPosition = musicService.getmPosition();
                setProgressBarMax(mSongLength);
                if(progressFragment!=null) {
                    progressFragment.stopGenresThread();
                    progressFragment.startGenresThread(this, mSongLength);
                }
            }
        }

        ((CustomApplicationClass) getApplication()).setPlayedSongs(songs);
    }

    /**
     * Plays the given list from its first song when the service is bound.
     */
    public void setAISongs(ArrayList<PSongs> songs) {
        if(musicService!=null) {
            musicService.playSong(songs, 0);
        }
    }

    /**
     * Fills both the panel and the bottom bar with the song's title and artist, shows its raw
     * duration as the total time and loads its artwork.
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
        setAlbumImage(song.getAlbumArt());
    }

    /**
     * This and the three methods below pass playlist additions to the fragment and do nothing when
     * it is missing.
     */
    public void addSongsToPlaylist(ArrayList<PSongs> songs, long playlistId) {
        if(progressFragment!=null)
            progressFragment.addSongsToPlaylist(this, songs, playlistId);
    }

    public void addAlbumsToPlaylist(ArrayList<PAlbums> albums, long playlistId) {
        if(progressFragment!=null)
            progressFragment.addAlbumsToPlaylist(this, albums, playlistId);
    }

    public void addArtistsToPlaylist(ArrayList<PArtists> artists, long playlistId) {
        if(progressFragment!=null)
            progressFragment.addArtistsToPlaylist(this, artists, playlistId);
    }

    public void addGenresToPlaylist(ArrayList<PGenres> genres, long playlistId) {
        if(progressFragment!=null)
            progressFragment.addGenresToPlaylist(this, genres, playlistId);
    }

    //BOTTOMCONTROL METHODS
    @Override
    public void pauseOrPlay() {
        // Toggles playback and restarts the progress thread with the current song length; nothing
        // happens without a bound service.
        if(musicService!=null) {
            musicService.pauseResumeSong();
            if(progressFragment!=null) {
                progressFragment.stopGenresThread();
                progressFragment.startGenresThread(this, mSongLength);
            }
        }
    }

    /**
     * Without AI playback the service's index is set before the song is started. With AI playback,
     * the same identity check as in playShuffle decides between playSongAI on the stored list and
     * preparing AI songs in the fragment. The list is then stored in the application in every
     * case.
     */
    public void playSong(int position, ArrayList<PSongs> songs) {
        final String playOption = playbackPrefs.getString("playbackOption", "nextOption");

        if(!playOption.equals("AI_PLAYBACK")) {
            if(musicService!=null) {
                musicService.setmPosition(position);
                musicService.playSong(songs, position);
            }
        } else {
            if(mPrefs.getBoolean("AI_PLAYLIST_SETTED",false)) {
                if((((CustomApplicationClass) getApplication()).getPlayedSongs() == songs)) {
                    if(musicService!=null)
                        musicService.playSongAI(songs, position);
                } else {
                    if(progressFragment!=null)
                        progressFragment.startPrepareAISongs(songs, this);
                }
            } else {
                if(progressFragment!=null)
                    progressFragment.startPrepareAISongs(songs, this);
            }
        }

        ((CustomApplicationClass) getApplication()).setPlayedSongs(songs);
    }

    //CAB METHODS
    @Override
    public boolean onCabCreated(MaterialCab materialCab, Menu menu) {
        // Returning true lets the CAB show.
        return true;
    }

    @Override
    public boolean onCabItemClicked(MenuItem menuItem) {
        // False reports that no CAB item was handled here.
        return false;
    }

    @Override
    public boolean onCabFinished(MaterialCab materialCab) {
        // Closing the CAB collapses the panel, the counterpart of onPanelExpanded starting it.
        if(mLayout!=null)
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        return true;
    }

    //SEEKBAR
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek; the setProgress calls from updateProgressBar arrive with
        // fromUser false, so the bar following playback never seeks the service.
        if(musicService!=null && musicServiceConnected) {
            if(fromUser)
                musicService.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    //RECYCLERVIEW VIEW HOLDER CLASSES
    private class RoundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Row views for the round artwork layout; album_image is a CustomImageView here.
         */
        TextView songNameView;
        TextView songArtistView;
        CustomImageView albumImageView;
        ImageView popupMenuImage;
        View divider;

        /**
         * Both the whole row and its overflow icon report to this holder's onClick, which tells
         * them apart by view id.
         */
        public RoundViewHolder(View itemView) {
            super(itemView);
            songNameView = (TextView) itemView.findViewById(R.id.song_name);
            songArtistView = (TextView) itemView.findViewById(R.id.artist_name);
            albumImageView = (CustomImageView) itemView.findViewById(R.id.album_image);
            popupMenuImage = (ImageView) itemView.findViewById(R.id.popupMenuImage);
            divider = itemView.findViewById(R.id.divider);

            itemView.setOnClickListener(this);
            popupMenuImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The overflow icon stores the row's adapter position and opens the song popup menu,
            // whose items go to the activity's onMenuItemClick.
            if(v.getId() == R.id.popupMenuImage) {
                setSelectedItemPosition(getAdapterPosition());
                // The popup is built with the application context and anchored to the tapped icon.
                android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(getApplicationContext(), v);
                popupMenu.setOnMenuItemClickListener(GenreActivity.this);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.song_popup_menu, popupMenu.getMenu());
                popupMenu.show();
            } else {
                // A row tap plays from this position in the genre list if the file is still on
                // disk; otherwise the row is removed with file deletion off, which also drops the
                // song from the database lists.
                if((new File(songs.get(getAdapterPosition()).getPath())).exists())
                    playSong(getAdapterPosition(), songs);
                else {
                    adapter.removeItem(getAdapterPosition(), false);
                }
            }
        }
    }

    /**
     * Square-artwork twin of RoundViewHolder, with a plain ImageView and the same click handling.
     */
    private class SquareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView songNameView;
        TextView songArtistView;
        ImageView albumImageView, popupMenuImage;
        View divider;

        public SquareViewHolder(View itemView) {
            super(itemView);
            songNameView = (TextView) itemView.findViewById(R.id.song_name);
            songArtistView = (TextView) itemView.findViewById(R.id.artist_name);
            albumImageView = (ImageView) itemView.findViewById(R.id.album_image);
            popupMenuImage = (ImageView) itemView.findViewById(R.id.popupMenuImage);
            divider = itemView.findViewById(R.id.divider);

            itemView.setOnClickListener(this);
            popupMenuImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Same split as in the round holder: overflow icon opens the menu, any other tap plays
            // or removes the row.
            if(v.getId() == R.id.popupMenuImage) {
                setSelectedItemPosition(getAdapterPosition());
                android.widget.PopupMenu popupMenu = new android.widget.PopupMenu(getApplicationContext(), v);
                popupMenu.setOnMenuItemClickListener(GenreActivity.this);
                MenuInflater inflater = popupMenu.getMenuInflater();
                inflater.inflate(R.menu.song_popup_menu, popupMenu.getMenu());
                popupMenu.show();
            } else {
                if((new File(songs.get(getAdapterPosition()).getPath())).exists())
                    playSong(getAdapterPosition(), songs);
                else {
                    adapter.removeItem(getAdapterPosition(), false);
                }
            }
        }
    }

    //RECYCLERVIEW ADAPTER
    private class SongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Same list object as the activity's songs until setSongs replaces it; removeItem edits it
         * in place.
         */
        private ArrayList<PSongs> songs;
        private LayoutInflater layoutInflater;

        public SongsAdapter(Context context, ArrayList<PSongs> songs) {
            this.songs = songs;
            layoutInflater = LayoutInflater.from(context);
        }

        /**
         * notifyDataSetChanged redraws every row, since the new list may share nothing with the
         * old one.
         */
        public void setSongs(ArrayList<PSongs> songs) {
            this.songs = songs;
            notifyDataSetChanged();
        }

        /**
         * viewType is not used: every row gets the one layout chosen by songRow, read once in
         * onCreate.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final RecyclerView.ViewHolder holder;

            if(songRow == Constants.SQUARE_ALBUM_IMAGE) {
                View squareView = layoutInflater.inflate(R.layout.square_song_row, parent, false);
                holder = new SquareViewHolder(squareView);
            } else {
                View roundView = layoutInflater.inflate(R.layout.round_song_row, parent, false);
                holder = new RoundViewHolder(roundView);
            }

            return holder;
        }

        /**
         * Binds title, artist and artwork, then theme colors and the divider, in the same way for
         * either holder type.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PSongs currentSong = songs.get(position);

            if(holder instanceof RoundViewHolder) {
                ((RoundViewHolder) holder).songNameView.setText(currentSong.getTitle());
                ((RoundViewHolder) holder).songArtistView.setText(currentSong.getArtist());

                String url = currentSong.getAlbumArt();

                // Artwork is loaded at pxSong by pxSong pixels, the row's 40dp size; songs without
                // art get the placeholder.
                if(url!=null) {
                    Glide.with(GenreActivity.this)
                            .load(url)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .override(pxSong, pxSong)
                            .placeholder(R.drawable.empty_artwork)
                            .into(((RoundViewHolder) holder).albumImageView);
                } else {
                    ((RoundViewHolder) holder).albumImageView.setImageResource(R.drawable.empty_artwork);
                }

                // Only the dark theme changes the row, to white titles and a dark overflow icon.
                // API 22 and up use the themed getDrawable overload, older ones the
                // single-argument one.
                if(theme == Constants.DARK_THEME) {
                    ((RoundViewHolder) holder).songNameView.setTextColor(Color.WHITE);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
                        ((RoundViewHolder) holder).popupMenuImage.setBackground(getResources().getDrawable(R.drawable.ic_action_overflow_dark, getTheme()));
                    else
                        ((RoundViewHolder) holder).popupMenuImage.setBackground(getResources().getDrawable(R.drawable.ic_action_overflow_dark));
                }

                // With dividers on, the dark theme swaps in its own divider drawable and the light
                // theme keeps the layout's; with dividers off, the view is removed from layout.
                if(showDivider) {
                    if (theme == Constants.DARK_THEME) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
                            ((RoundViewHolder) holder).divider.setBackground(getResources().getDrawable(R.drawable.dark_theme_divider, getTheme()));
                        else
                            ((RoundViewHolder) holder).divider.setBackground(getResources().getDrawable(R.drawable.dark_theme_divider));
                    }
                } else ((RoundViewHolder) holder).divider.setVisibility(View.GONE);
            } else if(holder instanceof SquareViewHolder) {
                ((SquareViewHolder) holder).songNameView.setText(currentSong.getTitle());
                ((SquareViewHolder) holder).songArtistView.setText(currentSong.getArtist());

                String url = currentSong.getAlbumArt();

                if(url!=null) {
                    Glide.with(GenreActivity.this)
                            .load(url)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .override(pxSong, pxSong)
                            .placeholder(R.drawable.empty_artwork)
                            .into(((SquareViewHolder) holder).albumImageView);
                } else {
                    ((SquareViewHolder) holder).albumImageView.setImageResource(R.drawable.empty_artwork);
                }

                // Dark theme styling matching the round branch above.
                if(theme == Constants.DARK_THEME) {
                    ((SquareViewHolder) holder).songNameView.setTextColor(Color.WHITE);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
                        ((SquareViewHolder) holder).popupMenuImage.setBackground(getResources().getDrawable(R.drawable.ic_action_overflow_dark, getTheme()));
                    else
                        ((SquareViewHolder) holder).popupMenuImage.setBackground(getResources().getDrawable(R.drawable.ic_action_overflow_dark));
                }

                // Divider handling matching the round branch above.
                if(showDivider) {
                    if (theme == Constants.DARK_THEME) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
                            ((SquareViewHolder) holder).divider.setBackground(getResources().getDrawable(R.drawable.dark_theme_divider, getTheme()));
                        else
                            ((SquareViewHolder) holder).divider.setBackground(getResources().getDrawable(R.drawable.dark_theme_divider));
                    }
                } else ((SquareViewHolder) holder).divider.setVisibility(View.GONE);
            }
        }

        /**
         * Removes the song at a position from the database, from both in-memory lists and from the
         * rows. When deleteSong is true the file is deleted too, and the toast appears only if the
         * delete succeeds.
         */
        public void removeItem(int position, boolean deleteSong) {
            PSongs currentSong = songs.get(position);
            String path = currentSong.getPath();

            // The song is dropped from both the song table and the played table, so it neither
            // shows up on reload nor stays in the played history.
            psqLiteAdapter.deleteSong(currentSong);
            psqLiteAdapter.deletePlayedSong(currentSong);
            songs.remove(currentSong);
            playedSongs.remove(currentSong);
            songs.remove(currentSong);

            // Row taps on a missing file pass false here; only the delete dialog's broadcast
            // passes true.
            if(deleteSong) {
                File fileToDelete = new File(path);
                if (fileToDelete.exists()) {
                    if(fileToDelete.delete()) {
                        ToasterMessage.message("1 song was deleted", GenreActivity.this);
                    }
                }
            }

            // The song goes to Methods.deleteSongs as a one-item list whether or not the file was
            // deleted.
            ArrayList<PSongs> oneItemArray = new ArrayList<>();
            oneItemArray.add(currentSong);
            Methods.deleteSongs(GenreActivity.this, oneItemArray);

            // Only the removed row animates out; the rows below shift up by one position.
            notifyItemRemoved(position);
        }

        @Override
        public int getItemCount() {
            // Rows come from the adapter's own list reference.
            return songs.size();
        }
    }

    /**
     * Saves the lists, song length, index and backdrop url under the keys the restore branch of
     * onCreate reads, plus the CAB state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList("Songs", songs);
        outState.putParcelableArrayList("RecentlyPlayed", playedSongs);
        outState.putInt("totalLength", mSongLength);
        outState.putInt("position", mPosition);
        outState.putString("UrlThumbnail", url);

        if (mCab != null) mCab.saveState(outState);
    }

    //WHEN THE UI IS HIDDEN STOP THE THREAD
    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_UI_HIDDEN arrives when the app's UI is no longer visible, so the progress
        // thread is stopped then and restarted in onRestart.
        super.onTrimMemory(level);
        if(level == TRIM_MEMORY_UI_HIDDEN && progressFragment!=null)
            progressFragment.stopGenresThread();
    }

    @Override
    protected void onDestroy() {
        // The receiver registered in onCreate is unregistered here. The service's client is
        // cleared before unbinding so it stops calling back into this activity.
        super.onDestroy();
        if(deleteDialog!=null)
            deleteDialog.dismiss();
        unregisterReceiver(broadcastReceiver);
        if(musicServiceConnected) {
            musicService.setGenreActivityClient(null);
            unbindService(musicServiceConnection);
        }
    }

    @Override
    public void finish() {
        // Stops the progress thread as soon as the activity is closing, without waiting for
        // onDestroy.
        super.finish();
        if(progressFragment!=null)
            progressFragment.stopGenresThread();
    }

    /**
     * Created with the activity object, before onCreate registers it; it handles the three actions
     * from onCreate's filter.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Deletes the row selected when the popup opened, removing its file as well.
            if(action.equals("GenreRemoveOneSong"))
                adapter.removeItem(getSelectedItemPosition(), true);
            else if(action.equals("PlayButtonStatePause")) {
                // Pause and play broadcasts keep both play buttons in step with the service.
                bottomPlayBtn.setPlayState(false);
                playBtn.setPlayState(false);
            } else if(action.equals("PlayButtonStatePlay")) {
                bottomPlayBtn.setPlayState(true);
                playBtn.setPlayState(true);
            }
        }
    };
}
