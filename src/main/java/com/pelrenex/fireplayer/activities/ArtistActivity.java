/*
 * Shows one artist's songs under a collapsing header image, with a sliding "playing now" panel
 * that controls playback through a bound MusicService. onCreate reads the artist name, header
 * color and image source from the launching intent, then either rebuilds the song lists or
 * restores them. It starts SecondProgressFragment's progress thread, and LoadArtistSongs later
 * fills the list through setSongs. Once onServiceConnected registers this activity as the
 * service's client, the service calls back through updateArtistActivity, updateProgressBar and
 * getMPlayerProgress, and local broadcasts flip the play icons or remove the selected song. The
 * list, popup menu and controls share the `songs` and `playedSongs` lists, while the adapter keeps
 * its own rows with a header first, so a row's adapter position is one more than its song index.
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
import com.pelrenex.fireplayer.tasks.LoadArtistSongs;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Serves as its own listener for the row popup menus, button clicks, the bottom controller
 * callbacks, the HandleClicks client calls, the contextual action bar and the seek bar, so most of
 * its public methods are callbacks that other objects drive.
 */
public class ArtistActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener,
        View.OnClickListener, BottomMusicControl.BottomController, HandleClicks.ArtistActivityClient,
        MaterialCab.Callback, SeekBar.OnSeekBarChangeListener{

    private CoordinatorLayout mCoordinator;
    private RecyclerView recyclerView;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    /**
     * The artist's songs shown in the list. It is empty on first creation until setSongs delivers
     * the loaded list, and song index i appears at adapter position i + 1.
     */
    private ArrayList<PSongs> songs;
    /**
     * The playback queue, first read from the database's played songs and later replaced by the
     * list the service reports. The play, previous and next buttons act only while it is
     * non-empty.
     */
    private ArrayList<PSongs> playedSongs;
    /**
     * Song index of the row whose overflow menu was opened last, or -1 before any. The popup menu
     * actions and the "ArtistRemoveOneSong" broadcast both act on this index.
     */
    private int selectedItemPosition;
    private SongsAdapter adapter;
    private PSQLiteAdapter psqLiteAdapter;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mPrefsEditor;
    private SharedPreferences settingsPrefs;
    private SharedPreferences.Editor settingsPrefsEditor;
    private SharedPreferences playbackPrefs;
    private SharedPreferences.Editor playbackPrefsEditor;
    private PlayPauseView playBtn;
    private ImageButton repeatBtn;
    private ImageButton backwardBtn;
    private ImageButton forwardBtn;
    private ImageButton shuffleBtn;
    private ImageView albumImg;
    private ProgressBar progressBar;
    private SeekBar seekbar;
    private TextView playbackPosition;
    private TextView playbackTotal;
    private TextView songTitle;
    private TextView songArtist;
    private TextView songPosition;
    /**
     * Index of the current song inside playedSongs; it is saved and restored with the instance
     * state.
     */
    private int mPosition;
    /**
     * Duration of the current song, used as the max of both progress bars and passed to the
     * progress thread. It is 0 when the queue has no song at mPosition.
     */
    private int mSongLength;
    /**
     * Theme id read once in onCreate, so every row binding and icon choice during the activity's
     * life uses the same value.
     */
    private int theme;
    private boolean showDivider;
    /**
     * Row style setting; SQUARE_ALBUM_IMAGE selects the square row layout, and any other value
     * selects the round one.
     */
    private int songRow;
    private RelativeLayout songDetails;
    private LinearLayout songControls;
    private LinearLayout bottomControls;
    private PlayPauseView bottomPlayBtn;
    private TextView bottomSongTitle;
    private TextView bottomSongArtist;
    private ImageView bottomAlbumImg;
    private SecondProgressFragment progressFragment;
    private LoadArtistSongs loadSongs;
    private SlidingUpPanelLayout mLayout;
    private LinearLayout playingNow;
    private HandleClicks handleClicks;
    private MaterialCab mCab;
    private DeleteDialog deleteDialog;
    private int vibrantColor;
    private String artistName;
    private String urlThumbnail;
    private MediaMetadataRetriever mDataRetriever;
    /**
     * 40 dp converted to pixels; Glide decodes every row thumbnail to this width and height.
     */
    private int px;
    /**
     * Action of the launching intent, kept only on first creation so that recreating the activity
     * does not repeat the play or shuffle request when the service reconnects.
     */
    private String action = null;
    /**
     * Header bitmap decoded from a file in app-private storage; onDestroy recycles it when it was
     * set.
     */
    private Bitmap bmp;
    // Music service
    private MusicService musicService;
    private Intent musicServiceIntent;
    /**
     * True between onServiceConnected and onServiceDisconnected; onDestroy unbinds only when it is
     * set, and seeking requires it.
     */
    private boolean musicServiceConnected;
    /**
     * Handles the three actions registered in onCreate, which drive the list and the play icons
     * from outside this class.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Removes the song whose menu was opened last; passing true makes removeItem delete
            // the file from storage as well as the database rows.
            if (action.equals("ArtistRemoveOneSong")) {
                adapter.removeItem(getSelectedItemPosition(), true);
            } else if (action.equals("PlayButtonStatePause")) {
                // The panel button and the mini-bar button always show the same state, so both
                // change together.
                bottomPlayBtn.setPlayState(false);
                playBtn.setPlayState(false);
            } else if (action.equals("PlayButtonStatePlay")) {
                bottomPlayBtn.setPlayState(true);
                playBtn.setPlayState(true);
            }
        }
    };
    /**
     * Builds the screen: it applies the theme, registers the receiver and wires the views, reads
     * the intent extras and preferences, and then follows one of two paths. First creation loads
     * everything fresh and starts the loader; recreation restores the lists, the position and the
     * CAB from the saved bundle. It ends by binding to the service, if it is running, and by
     * styling the controls and progress bars from the stored modes and colors.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the inflated views take
        // its attributes.
        Utilities.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.artist_activity);
        // Broadcast receiver
        IntentFilter intentFilter = new IntentFilter();
        // Each of these actions has a matching branch in onReceive; an action added here without a
        // branch is ignored.
        intentFilter.addAction("ArtistRemoveOneSong");
        intentFilter.addAction("PlayButtonStatePause");
        intentFilter.addAction("PlayButtonStatePlay");
        // From API 33 the receiver is registered not exported, so only broadcasts from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        else registerReceiver(broadcastReceiver, intentFilter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Transitions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionInflater transitionInflater = TransitionInflater.from(this);
            Transition transition = transitionInflater.inflateTransition(R.transition.shared_elements_trans_set);
            Window window = getWindow();
            window.setSharedElementEnterTransition(transition);
            window.setNavigationBarColor(Utilities.primaryColor);
        }
        // A translucent status bar lets the header image draw beneath it on API 19 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Views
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
        // Listeners
        FloatingActionButton mFloatingButton = (FloatingActionButton) findViewById(R.id.artistsFloatingButton);
        mFloatingButton.setOnClickListener(this);
        bottomPlayBtn.setOnClickListener(this);
        playBtn.setOnClickListener(this);
        repeatBtn.setOnClickListener(this);
        backwardBtn.setOnClickListener(this);
        forwardBtn.setOnClickListener(this);
        shuffleBtn.setOnClickListener(this);
        mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // Computed once here, so every bound row reuses the same thumbnail size.
        px = Utilities.convertDpToPx(40, this);
        mDataRetriever = new MediaMetadataRetriever();
        ImageView artistImage = (ImageView) findViewById(R.id.backdrop);

        // Shared Preferences
        mPrefs = getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        mPrefsEditor = mPrefs.edit();
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        settingsPrefsEditor = settingsPrefs.edit();
        playbackPrefs = getSharedPreferences("playbackPreferences", Context.MODE_PRIVATE);
        playbackPrefsEditor = playbackPrefs.edit();

        songRow = settingsPrefs.getInt("SongRowStyle", Constants.SQUARE_ALBUM_IMAGE);
        showDivider = settingsPrefs.getBoolean("SHOW_DIVIDER", true);
        theme = settingsPrefs.getInt("appliedTheme", Constants.LIGHT_THEME);
        // Database adapter
        psqLiteAdapter = new PSQLiteAdapter(this);

        // -1 means no row is selected, which the delete action checks before opening its dialog.
        selectedItemPosition = -1;

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // On recreation the action stays null, so onServiceConnected does not start playback a
        // second time.
        if (savedInstanceState == null) action = intent.getAction();

        // A non-null UrlThumbnail selects a remote header image; otherwise the "Image" extra names
        // a file in app-private storage. A missing VibrantColor falls back to dark grey.
        urlThumbnail = bundle.getString("UrlThumbnail", null);
        vibrantColor = bundle.getInt("VibrantColor", ContextCompat.getColor(this, R.color.darkGrey));
        artistName = bundle.getString("Artist", "<Unknown>");

        // Any exception while opening or decoding the file is only logged, so a missing or
        // unreadable file ends with the empty-artwork drawable.
        if (urlThumbnail == null) {
            bmp = null;
            String filename = bundle.getString("Image");
            try{
                FileInputStream is = ArtistActivity.this.openFileInput(filename);
                bmp = BitmapFactory.decodeStream(is);
                is.close();
            } catch(Exception e){
                e.printStackTrace();
            }
            if (bmp != null){
                artistImage.setImageBitmap(bmp);
            } else {
                artistImage.setImageResource(R.drawable.empty_artwork);
            }
        } else {
            // Glide caches the source image on disk and shows the empty artwork until the load
            // finishes.
            Glide.with(this)
                    .load(urlThumbnail)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.empty_artwork)
                    .into(artistImage);
        }

        // First creation: the queue comes from the database and the list starts empty until the
        // loader finishes.
        if (savedInstanceState == null) {
            mPosition = bundle.getInt("position", 0);
            songs = new ArrayList<>();
            playedSongs = psqLiteAdapter.getPlayedSongs();

            // With a queue of 3 songs and a position of 5, get throws, mSongLength stays 0, the
            // progress max becomes 0 and the song texts keep their layout defaults.
            try { //If empty mSongLength = 0
                mSongLength = playedSongs.get(mPosition).getDuration();
                setUpSongInfo(playedSongs.get(mPosition));
            }catch (IndexOutOfBoundsException e){
                mSongLength = 0;
            }
            setProgressBarMax(mSongLength);
            // The fragment has no view and is added under a tag, so after recreation the fragment
            // manager restores it and the else branch finds it by that tag. Its thread starts at
            // once with the current song length.
            progressFragment = new SecondProgressFragment();
            getSupportFragmentManager().beginTransaction().add(progressFragment, "SecondProgressFragment").commit();
            progressFragment.startArtistsThread(this, mSongLength);

            // The CAB is inflated into the stub and only shown while the panel is expanded; see
            // the panel listener below.
            mCab = new MaterialCab(ArtistActivity.this, R.id.cab_stub);
            mCab.setPopupMenuTheme(R.style.ThemeOverlay_AppCompat_Light);
            mCab.setCloseDrawableRes(R.drawable.ic_close_white_24dp);

            // Load songs
            loadSongs = new LoadArtistSongs(this, artistName);
            // Runs in the background; its result arrives through setSongs, and until then the
            // adapter shows only the header.
            loadSongs.execute();

        } else {
            // Recreation: the lists, length and position come from onSaveInstanceState. Song info
            // is set only when the position is inside the queue, and the CAB is restored with this
            // activity as its callback.
            songs = savedInstanceState.getParcelableArrayList("Songs");
            playedSongs = savedInstanceState.getParcelableArrayList("RecentlyPlayed");
            mSongLength = savedInstanceState.getInt("totalLength");
            mPosition = savedInstanceState.getInt("position");
            if (mPosition < playedSongs.size()) setUpSongInfo(playedSongs.get(mPosition));
            setProgressBarMax(mSongLength);
            progressFragment = (SecondProgressFragment) getSupportFragmentManager().findFragmentByTag("SecondProgressFragment");
            //Restore CAB and its state
            mCab = MaterialCab.restoreState(savedInstanceState, ArtistActivity.this, this);
            mCab.setPopupMenuTheme(R.style.ThemeOverlay_AppCompat_Light);
        }

        // Set listeners
        mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                bottomControls.setAlpha(1 - slideOffset);
            }
            @Override
            public void onPanelCollapsed(View panel) {
                if (bottomControls != null) bottomControls.setAlpha(1);
                if (bottomPlayBtn != null) bottomPlayBtn.setClickable(true);
                if (mCab != null) mCab.finish();
            }
            @Override
            public void onPanelExpanded(View panel) {
                if (bottomControls != null) bottomControls.setAlpha(0);
                if (bottomPlayBtn != null) bottomPlayBtn.setClickable(false);
                if (mCab != null) mCab.start(ArtistActivity.this);
            }
            @Override
            public void onPanelAnchored(View panel) {}
            @Override
            public void onPanelHidden(View panel) {
                if (mCab != null) mCab.finish();
            }
        });

        mCoordinator = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);

        musicServiceIntent = new Intent(ArtistActivity.this, MusicService.class);
        // Flag 0 omits BIND_AUTO_CREATE, so this only connects when the service has already been
        // started elsewhere; until then musicService stays null and the controls do nothing.
        bindService(musicServiceIntent.setAction("doNothing"), musicServiceConnection, 0);

        // Setup CollapsingToolbarLayout
        mCollapsingToolbarLayout.setTitle(" ");

        recyclerView = (RecyclerView) findViewById(R.id.artistsViewRecyclerView);
        // The adapter copies the current list into its own rows, so later changes must go through
        // setSongs or removeItem to show up.
        adapter = new SongsAdapter(ArtistActivity.this, songs);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        AppBarLayout appBar = (AppBarLayout) findViewById(R.id.appbar);
        //Android version < 21
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            appBar.setFitsSystemWindows(false);
            mCoordinator.setFitsSystemWindows(false);
            mCollapsingToolbarLayout.setFitsSystemWindows(false);
            artistImage.setFitsSystemWindows(false);
        }

        //Set scrims of collapsingToolbar
        mCollapsingToolbarLayout.setStatusBarScrimColor(Utilities.primaryDarkColor);
        mCollapsingToolbarLayout.setContentScrimColor(Utilities.primaryColor);
        mFloatingButton.setBackgroundTintList(ColorStateList.valueOf(Utilities.accentColor));
        // With a yellow or lime accent, the floating button shows the grey shuffle icon instead of
        // its default one.
        if (Utilities.accentColor == getResources().getColor(R.color.accent_yellow) || Utilities.accentColor == getResources().getColor(R.color.accent_lime)) {
            mFloatingButton.setImageResource(R.drawable.ic_shuffle_grey600_18dp);
        }

        //Seteando colores blancos al tema blanco
        if (theme == Constants.LIGHT_THEME) {
            // An active repeat or shuffle mode uses the white icon under a MULTIPLY filter with
            // the accent color; white multiplied by the accent gives exactly the accent. An
            // inactive mode uses the black icon in the light theme.
            songControls.setBackgroundColor(Color.WHITE);
            bottomControls.setBackgroundColor(Color.WHITE);
            backwardBtn.setImageResource(R.drawable.ic_skip_backward_black_24dp);
            forwardBtn.setImageResource(R.drawable.ic_skip_forward_black_24dp);
            bottomPlayBtn.setmPaintColor(ContextCompat.getColor(this, android.R.color.black));
            Drawable mDrawable;
            // A missing RepeatMode counts as NoRepeat, so only RepeatAll or RepeatOne produces the
            // tinted icon.
            if (!playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatAll") && !playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatOne")) {
                mDrawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_black_24dp);
            } else {
                mDrawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                mDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
            }
            repeatBtn.setImageDrawable(mDrawable);
            if (playbackPrefs.getString("playbackOption", "nextOption").equals("shuffleOption")) {
                mDrawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
                mDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
            } else {
                mDrawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_black_24dp);
            }
            shuffleBtn.setImageDrawable(mDrawable);
        } else {
            // In the dark theme the icons stay white and are tinted only when their mode is
            // active.
            songControls.setBackgroundColor(Color.DKGRAY);
            bottomControls.setBackgroundColor(Color.DKGRAY);
            playingNow.setBackgroundColor(ContextCompat.getColor(this, R.color.darkTheme));
            bottomPlayBtn.setmPaintColor(ContextCompat.getColor(this, android.R.color.white));
            Drawable mDrawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
            if (playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatAll") || playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatOne"))
                mDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
            repeatBtn.setImageDrawable(mDrawable);
            mDrawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
            if (playbackPrefs.getString("playbackOption", "nextOption").equals("shuffleOption"))
                mDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
            shuffleBtn.setImageDrawable(mDrawable);
        }

        // The song details strip always uses the theme's primary color, whatever the light or dark
        // choice.
        songDetails.setBackgroundColor(Utilities.primaryColor);

        // CAB background is only colored in landscape
        if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            mCab.setBackgroundColor(Utilities.primaryColor);
        } else {
            mCab.setBackgroundColor(Color.TRANSPARENT);
        }

        //Play button color
        playBtn.setCustomColor(Utilities.accentColor);

        //Set play button action
        if (mPrefs.getBoolean("MusicPlaying", false)) {
            // If is playing, set play button pause.
            playBtn.setPlayState(true);
            bottomPlayBtn.setPlayState(true);
        } else {
            playBtn.setPlayState(false);
            bottomPlayBtn.setPlayState(false);
        }

        //Setting up progress bar
        ShapeDrawable pgDrawable = new ShapeDrawable(new RectShape());
        pgDrawable.getPaint().setColor(Utilities.accentColor);  // This is the progress color
        ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(progress);
        // Setting up seekbar
        int thumbWidth = Utilities.convertDpToPx(5, this);
        int thumbHeight = Utilities.convertDpToPx(18, this);
        ShapeDrawable seekDrawable = new ShapeDrawable(new RectShape());
        seekDrawable.getPaint().setColor(Color.TRANSPARENT);
        ClipDrawable seekProgress = new ClipDrawable(seekDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        ShapeDrawable thumb = new ShapeDrawable(new RectShape());
        thumb.getPaint().setColor(Utilities.accentColor);
        thumb.setIntrinsicHeight(thumbHeight);
        thumb.setIntrinsicWidth(thumbWidth);
        seekbar.setThumb(thumb);
        seekbar.setProgressDrawable(seekProgress);
        // The listener seeks only on user drags; see onProgressChanged.
        seekbar.setOnSeekBarChangeListener(this);
    }

    /**
     * Replaces the artist list and rebuilds the adapter's rows. The null check covers a call that
     * arrives before onCreate has created the adapter.
     */
    public void setSongs(ArrayList<PSongs> songs) {
        this.songs = songs;
        if (adapter != null) {
            adapter.setSongs(songs);
        }
    }

    /**
     * Compares the default display's width and height in pixels: 1080 × 1920 gives portrait, 1920
     * × 1080 gives landscape, and a square display gives ORIENTATION_UNDEFINED.
     */
    public int getScreenOrientation() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;
        int orientation;
        if (screenWidth == screenHeight) {
            orientation = Configuration.ORIENTATION_UNDEFINED;
        } else {
            if (screenWidth < screenHeight) {
                orientation = Configuration.ORIENTATION_PORTRAIT;
            } else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    /**
     * Restarts the progress thread that onTrimMemory stops when the UI is hidden.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (progressFragment != null)
            progressFragment.startArtistsThread(this, mSongLength);
    }

    /**
     * Reads the picture embedded in the file at path. With no embedded picture, getEmbeddedPicture
     * returns null, the length access throws, and the catch returns the empty-artwork bitmap.
     * setDataSource sits outside the try, so its exceptions reach the caller.
     */
    private Bitmap getAlbumImage(String path) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        metadataRetriever.setDataSource(path);
        byte[] albumImageBytes = metadataRetriever.getEmbeddedPicture();
        Bitmap bitmapAlbum;
        try {
            bitmapAlbum = BitmapFactory.decodeByteArray(albumImageBytes, 0, albumImageBytes.length);
        } catch (Exception e) {
            bitmapAlbum = BitmapFactory.decodeResource(getResources(), R.drawable.empty_artwork);
        }
        return bitmapAlbum;
    }

    /**
     * Besides inflating the menu, it matches the mini bar's alpha to the panel state; anchored or
     * hidden panels leave the alpha unchanged.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_artist_view, menu);
        if (mLayout != null) {
            if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                if (bottomControls != null) bottomControls.setAlpha(0);
            } else if (mLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                if (bottomControls != null) bottomControls.setAlpha(1);
            }
        }
        return true;
    }

    /**
     * Home closes the screen through the overridden finish, which also stops the progress thread;
     * the equalizer item opens AudioFxDemo.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_equalizer) {
            Intent intent = new Intent(this, AudioFxDemo.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Plays the list from position. Outside AI_PLAYBACK the service plays it directly. In AI mode
     * the list is played as is only when an AI playlist is set and the application's played list
     * is this same object (a reference check, so an equal copy counts as different). Otherwise the
     * fragment prepares the AI selection and hands it back through setAISongs. Every path ends by
     * recording the list as the application's played songs.
     */
    public void playSong(int position, ArrayList<PSongs> songs) {
        if (!playbackPrefs.getString("playbackOption", "nextOption").equals("AI_PLAYBACK")) {
            if (musicService != null) {
                musicService.setmPosition(position);
                musicService.playSong(songs, position);
            }
        } else {
            //Trabajando con IA, revisar si hay una playlist.
            if (mPrefs.getBoolean("AI_PLAYLIST_SETTED", false)) {
                //Hay playlist, revisar si es la misma con la que se estan reproduciendo las canciones:
                if (((CustomApplicationClass) getApplication()).getPlayedSongs() == songs) {
                    // Es la misma entonces reproducir tranquilo la cancion:
                    if (musicService != null) musicService.playSongAI(songs, position);
                } else {
                    //No es la misma, ejecutar IA para elegir las canciones de la nueva lista antes de reproducir:
                    if (progressFragment != null) progressFragment.startPrepareAISongs(songs, this);
                }
            } else {
                //No hay playlist, ejecutar IA para elegir las canciones antes de reproducir:
                if (progressFragment != null) progressFragment.startPrepareAISongs(songs, this);
            }
        }
        ((CustomApplicationClass) getApplication()).setPlayedSongs(songs);
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    /**
     * Set by a row's overflow click to its adapter position minus one for the header.
     */
    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    /**
     * Each action works on the row recorded in selectedItemPosition and reports the item as
     * handled. Ids not listed here return false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Bundle bundle;
        boolean handle = false;
        switch (item.getItemId()) {
            case R.id.deleteSong:
                // Deletion happens in the dialog, which receives the action name that onReceive
                // handles as a removal.
                if (getSelectedItemPosition() >= 0) {
                    bundle = new Bundle();
                    bundle.putString("RemoveAction", "ArtistRemoveOneSong");
                    bundle.putInt("DeleteWhat", Constants.DELETE_SONG);
                    deleteDialog = (DeleteDialog) DeleteDialog.newInstance();
                    deleteDialog.setArguments(bundle);
                    deleteDialog.show(getSupportFragmentManager(), "DeleteDialog");
                }
                handle = true;
                break;
            case R.id.addToPlaylistMenuItem:
                ArrayList<PSongs> oneItemArray;
                PlaylistsMenu mPlaylistMenu = (PlaylistsMenu) PlaylistsMenu.newInstance("ADD_SONGS", this);
                oneItemArray = new ArrayList<>();
                // An out-of-range selection is caught and leaves the list empty, so the playlist
                // menu opens with no songs.
                try {
                    oneItemArray.add(songs.get(getSelectedItemPosition()));
                } catch (IndexOutOfBoundsException e) {

                }
                mPlaylistMenu.addSongs(oneItemArray);
                mPlaylistMenu.show(getSupportFragmentManager(), "playlistsOptionsDialog");
                handle = true;
                break;
            // Passes the selected song's path and id to the tags dialog.
            case R.id.songInfo:
                bundle = new Bundle();
                bundle.putString("Path", songs.get(getSelectedItemPosition()).getPath());
                bundle.putLong("SongId", songs.get(getSelectedItemPosition()).getId());
                TagsDialogBox tagsDialogBox = new TagsDialogBox();
                tagsDialogBox.setArguments(bundle);
                tagsDialogBox.show(getSupportFragmentManager(), "tagsDialog");
                handle = true;
                break;
            // Hands the selected song's file path to Methods.setRingtone.
            case R.id.setRingtone:
                if (songs != null) {
                    Methods.setRingtone(songs.get(getSelectedItemPosition()).getPath(), ArtistActivity.this);
                }
                handle = true;
                break;
            // Play once hands the selected index to playSongOnce; shuffle hands the whole artist
            // list to playShuffle.
            case R.id.playOnce:
                playSongOnce(getSelectedItemPosition(), songs);
                handle = true;
                break;
            case R.id.shuffle:
                playShuffle(songs);
                handle = true;
                break;
        }
        return handle;
    }

    /**
     * The transport buttons act only while the service is bound and the queue is non-empty. Repeat
     * and shuffle change only the stored modes and their icons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.playButton:
            case R.id.bottomPlayButton:
                if (musicService != null && playedSongs != null && playedSongs.size() > 0) {
                    musicService.pauseResumeSong();
                }
                break;
            // The repeat mode cycles NoRepeat → RepeatAll → RepeatOne → NoRepeat, and a missing
            // value starts at RepeatAll. A stored value outside these three matches no branch, so
            // the click changes nothing.
            case R.id.repeatButton:
                Drawable mDrawable;
                String repeatMode = playbackPrefs.getString("RepeatMode", null);
                if (repeatMode != null) {
                    if (repeatMode.equals("NoRepeat")) {
                        playbackPrefsEditor.putString("RepeatMode", "RepeatAll");
                        playbackPrefsEditor.apply();
                        mDrawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                        if (mDrawable != null)
                            mDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                        repeatBtn.setImageDrawable(mDrawable);
                        ToasterMessage.message("Repeat all songs.", this);
                    } else if (repeatMode.equals("RepeatAll")) {
                        playbackPrefsEditor.putString("RepeatMode", "RepeatOne");
                        playbackPrefsEditor.apply();
                        mDrawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                        if (mDrawable != null)
                            mDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                        repeatBtn.setImageDrawable(mDrawable);
                        ToasterMessage.message("Repeat this song.", this);
                    } else if (repeatMode.equals("RepeatOne")) {
                        playbackPrefsEditor.putString("RepeatMode", "NoRepeat");
                        playbackPrefsEditor.apply();
                        // Turning repeat off restores the theme's untinted icon: black in the
                        // light theme, white otherwise.
                        if (theme == Constants.LIGHT_THEME) {
                            mDrawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_black_24dp);
                        } else {
                            mDrawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                        }
                        if (mDrawable != null) mDrawable.setColorFilter(null);
                        repeatBtn.setImageDrawable(mDrawable);
                        ToasterMessage.message("Don't repeat.", this);
                    }
                } else {
                    playbackPrefsEditor.putString("RepeatMode", "RepeatAll");
                    playbackPrefsEditor.apply();
                    mDrawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
                    if (mDrawable != null)
                        mDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                    repeatBtn.setImageDrawable(mDrawable);
                    ToasterMessage.message("Repeat all songs.", this);
                }
                break;
            case R.id.backwardButton:
            if (musicService != null && playedSongs != null && playedSongs.size() > 0) {
                musicService.playPrev();
            }
                break;
            case R.id.forwardButton:
                if (musicService != null && playedSongs != null && playedSongs.size() > 0) {
                    musicService.playNext();
                }
                break;
            // Shuffle toggles between shuffleOption and nextOption. Any other stored value,
            // AI_PLAYBACK included, becomes shuffleOption on the first click.
            case R.id.shuffleButton:
                String playbackOption = playbackPrefs.getString("playbackOption", null);
                if (playbackOption != null) {
                    if (playbackOption.equals("shuffleOption")) {
                        playbackPrefsEditor.putString("playbackOption", "nextOption");
                        playbackPrefsEditor.apply();
                        if (theme == Constants.LIGHT_THEME) {
                            mDrawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_black_24dp);
                        } else {
                            mDrawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
                        }
                        if (mDrawable != null) mDrawable.setColorFilter(null);
                        shuffleBtn.setImageDrawable(mDrawable);
                        ToasterMessage.message("Shuffle all songs disabled.", this);
                    } else {
                        playbackPrefsEditor.putString("playbackOption", "shuffleOption");
                        playbackPrefsEditor.apply();
                        mDrawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
                        if (mDrawable != null)
                            mDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                        shuffleBtn.setImageDrawable(mDrawable);
                        ToasterMessage.message("Shuffle all songs enabled.", this);
                    }
                } else {
                    playbackPrefsEditor.putString("playbackOption", "shuffleOption");
                    playbackPrefsEditor.apply();
                    mDrawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
                    if (mDrawable != null)
                        mDrawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                    shuffleBtn.setImageDrawable(mDrawable);
                    ToasterMessage.message("Shuffle all songs enabled.", this);
                }
                break;
            // The floating button shuffles the artist's whole list, not the current queue.
            case R.id.artistsFloatingButton:
                if (musicService != null) playShuffle(songs);
                break;
        }
    }

    /**
     * Toggles playback and restarts the progress thread with the current length, so the bars
     * follow the new state.
     */
    @Override
    public void pauseOrPlay() {
        if (musicService != null) {
            musicService.pauseResumeSong();
            if (progressFragment != null) {
                progressFragment.stopArtistsThread();
                progressFragment.startArtistsThread(this, mSongLength);
            }
        }
    }

    /**
     * Left empty: the panel's title and artist texts are set by setUpSongInfo instead.
     */
    @Override
    public void setSongTitle(String title) {
    }

    @Override
    public void setArtistName(String artist) {
    }

    /**
     * Both bars get the same max, so one progress value places the fill and the thumb at the same
     * point.
     */
    @Override
    public void setProgressBarMax(int max) {
        if (progressBar != null) progressBar.setMax(max);
        if (seekbar != null) seekbar.setMax(max);
    }

    /**
     * ProgressBar.setProgress may be called off the UI thread, while the TextView change is posted
     * to it, so the progress thread can call this directly. A progress of 0 leaves the position
     * text as it was.
     */
    @Override
    public void updateProgressBar(final int progress) {
        if (progressBar != null) progressBar.setProgress(progress);
        if (seekbar != null) seekbar.setProgress(progress);
        //Updating mini duration time text
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progress > 0)
                    playbackPosition.setText(Utilities.milliSecondsToTimer(progress));
            }
        });
    }

    /**
     * Loads the same artwork into the panel image and the mini-bar image; a null url shows the
     * empty artwork in both.
     */
    @Override
    public void setAlbumImage(String url) {
        if (url != null) {
            Glide.with(this)
                    .load(url).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.empty_artwork)
                    .into(albumImg);
            Glide.with(this)
                    .load(url).centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.empty_artwork)
                    .into(bottomAlbumImg);
        } else {
            albumImg.setImageResource(R.drawable.empty_artwork);
            bottomAlbumImg.setImageResource(R.drawable.empty_artwork);
        }
    }

    /**
     * Returns 0 while the service is not bound.
     */
    @Override
    public int getMPlayerProgress() {
        return musicService != null ? musicService.getMProgress() : 0;
    }

    /**
     * Called by the service when the current song changes. It replaces the queue, length and
     * position, then refreshes the texts. The counter is 1-based: position 2 in a 10-song queue
     * shows "3/10". The thread and the bar max are reset only when the fragment exists.
     */
    @Override
    public void updateArtistActivity(ArrayList<PSongs> songs, int position, PSongs song) {
        playedSongs = songs;
        mSongLength = song.getDuration();
        mPosition = position;
        //Setup bottom controls
        setUpSongInfo(song);
        songPosition.setText(position + 1 + "/" + songs.size());
        if (progressFragment != null) {
            progressFragment.stopArtistsThread();
            progressFragment.startArtistsThread(this, mSongLength);
            setProgressBarMax(mSongLength);
        }
    }

    /**
     * Unlike playSong, this ignores the AI mode and does not record the list as the application's
     * played songs. It flags the service right after starting the song.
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
     * Starts shuffled playback and reads the chosen position back from the service. The bar max
     * uses mSongLength as it stands, and updateArtistActivity corrects it when the service reports
     * the new song. In AI mode with the same list, the current queue playedSongs is shuffled
     * rather than the passed list. Other AI cases defer to the fragment's preparation, as in
     * playSong.
     */
    public void playShuffle(ArrayList<PSongs> songs) {
        if (!playbackPrefs.getString("playbackOption", "nextOption").equals("AI_PLAYBACK")) {
            if (musicService != null) {
                musicService.playShuffle(songs);
                mPosition = musicService.getmPosition();
                setProgressBarMax(mSongLength);
                if (progressFragment != null) {
                    progressFragment.stopArtistsThread();
                    progressFragment.startArtistsThread(this, mSongLength);
                }
            }
        } else {
            //Trabajando con IA, revisar si hay una playlist.
            if (mPrefs.getBoolean("AI_PLAYLIST_SETTED", false)) {
                //Hay playlist, revisar si es la misma con la que se estan reproduciendo las canciones:
                if (((CustomApplicationClass) getApplication()).getPlayedSongs() == songs) {
                    // Es la misma entonces reproducir tranquilo la cancion:
                    if (musicService != null) {
                        musicService.playShuffle(playedSongs);
                        mPosition = musicService.getmPosition();
                        setProgressBarMax(mSongLength);
                        if (progressFragment != null) {
                            progressFragment.stopArtistsThread();
                            progressFragment.startArtistsThread(this, mSongLength);
                        }
                    }
                } else {
                    //No es la misma, ejecutar IA para elegir las canciones de la nueva lista antes de reproducir:
                    if (progressFragment != null) progressFragment.startPrepareAISongs(songs, this);
                }
            } else {
                //No hay playlist, ejecutar IA para elegir las canciones antes de reproducir:
                if (progressFragment != null) progressFragment.startPrepareAISongs(songs, this);
            }
        }
        ((CustomApplicationClass) getApplication()).setPlayedSongs(songs);
    }

    /**
     * Receives the songs the AI preparation chose and plays them from the first one.
     */
    public void setAISongs(ArrayList<PSongs> songs) {
        if (musicService != null)
            musicService.playSong(songs, 0);
    }

    /**
     * Fills the panel and the mini bar from one song. The local artistName is the song's artist
     * and shadows the field that holds the page's artist.
     */
    private void setUpSongInfo(PSongs song) {
        String songName = song.getTitle();
        String artistName = song.getArtist();
        String totalLength = song.getRawDuration();
        //Setting "Playing Now" information
        bottomSongTitle.setText(songName);
        bottomSongArtist.setText(artistName);
        songTitle.setText(songName);
        songArtist.setText(artistName);
        playbackTotal.setText(totalLength);
        //Album Image
        setAlbumImage(song.getAlbumArt());
    }

    /**
     * This and the three methods below hand songs, albums, artists or genres to the progress
     * fragment to add to the playlist with the given id; they do nothing while the fragment is
     * missing.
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

    /**
     * Returning true lets the CAB show.
     */
    @Override
    public boolean onCabCreated(MaterialCab cab, Menu menu) {
        return true;
    }

    /**
     * Returns false, so no CAB item is handled here.
     */
    @Override
    public boolean onCabItemClicked(MenuItem item) {
        return false;
    }

    /**
     * Closing the CAB collapses the panel; together with the panel listener, this keeps an open
     * CAB tied to an expanded panel.
     */
    @Override
    public boolean onCabFinished(MaterialCab cab) {
        if (mLayout != null) {
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        return true;
    }

    /**
     * Only user drags seek. updateProgressBar sets progress with fromUser false, so playback
     * updates never loop back into seekTo.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (musicService != null && musicServiceConnected && fromUser) {
            musicService.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The keys match the ones onCreate reads on recreation; the CAB stores its own state in the
     * same bundle.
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
     * TRIM_MEMORY_UI_HIDDEN arrives when the UI leaves the screen, so the thread stops while
     * nothing shows; onRestart starts it again.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // Kill the thread
            if (progressFragment != null) progressFragment.stopArtistsThread();
        }
    }

    /**
     * Unregisters the receiver registered in onCreate, and detaches this activity as the service's
     * client before unbinding so the service stops calling into it. The header bitmap is recycled
     * only if it is not recycled already.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismiss the dialog if exists
        if (deleteDialog != null) deleteDialog.dismiss();
        //unregister the receiver
        unregisterReceiver(broadcastReceiver);
        if (musicServiceConnected) {
            musicService.setArtistActivityClient(null);
            unbindService(musicServiceConnection);
        }
        if (bmp != null) {
            if (!bmp.isRecycled()) {
                bmp.recycle();
                bmp = null;
            }
        }
    }

    /**
     * Any path through finish, including the home button, stops the progress thread.
     */
    @Override
    public void finish() {
        super.finish();
        if (progressFragment != null) progressFragment.stopArtistsThread();
    }

    /**
     * Holds the header row at adapter position 0, which shows the artist name on the header color.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        TextView infoText;
        RelativeLayout infoLayout;

        public HeaderHolder(View itemView) {
            super(itemView);
            infoText = (TextView) itemView.findViewById(R.id.info_text);
            infoLayout = (RelativeLayout) itemView.findViewById(R.id.infoLayout);
        }
    }

    /**
     * A song row with a round image. Its adapter position minus one is the song index, so row 3
     * plays songs index 2.
     */
    private class RoundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView songNameView;
        TextView songArtistView;
        CustomImageView albumImageView;
        ImageView popupMenuImage;
        View divider;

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
            // The overflow icon records the row and opens the song menu, whose clicks go to
            // onMenuItemClick.
            if (v.getId() == R.id.popupMenuImage) {
                setSelectedItemPosition(getAdapterPosition() - 1);
                PopupMenu popupMenu = new PopupMenu(getApplicationContext(), v);
                popupMenu.setOnMenuItemClickListener(ArtistActivity.this);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.song_popup_menu, popupMenu.getMenu());
                popupMenu.show();
            } else {
                // First check that the file exists
                if (new File(songs.get(getAdapterPosition() - 1).getPath()).exists()) {
                    playSong(getAdapterPosition() - 1, songs);
                } else {
                    // If the file doesn't exist remove the song.
                    adapter.removeItem(getAdapterPosition() - 1, false);
                }
            }
        }
    }

    /**
     * Same click handling as RoundViewHolder, for the square row layout with a plain ImageView.
     */
    private class SquareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView songNameView;
        TextView songArtistView;
        ImageView albumImageView;
        ImageView popupMenuImage;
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
            if (v.getId() == R.id.popupMenuImage) {
                setSelectedItemPosition(getAdapterPosition() - 1);
                PopupMenu popupMenu = new PopupMenu(getApplicationContext(), v);
                popupMenu.setOnMenuItemClickListener(ArtistActivity.this);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.song_popup_menu, popupMenu.getMenu());
                popupMenu.show();
            } else {
                // First check that the file exists
                if (new File(songs.get(getAdapterPosition() - 1).getPath()).exists()) {
                    playSong(getAdapterPosition() - 1, songs);
                } else {
                    // If the file doesn't exist remove the song.
                    adapter.removeItem(getAdapterPosition() - 1, false);
                }
            }
        }
    }

    /**
     * Keeps its own items list: a Header first, then the songs. removeItem updates this list,
     * songs and playedSongs together so they stay consistent.
     */
    private class SongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type ids returned by getItemViewType and checked in onCreateViewHolder.
         */
        private final int SONG_VIEW = 0;
        private final int HEADER_VIEW = 1;
        private ArrayList<Object> items = new ArrayList<>();
        private LayoutInflater layoutInflater;

        public SongsAdapter(Context context, ArrayList<PSongs> songs) {
            // The constructor copies the list's current contents; adding to songs afterwards does
            // not reach items.
            items.add(new Header(artistName));
            items.addAll(songs);
            layoutInflater = LayoutInflater.from(context);
        }

        public void setSongs(ArrayList<PSongs> songs) {
            items = new ArrayList<>();
            items.add(new Header(artistName));
            items.addAll(songs);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0 is the header; every other position is a song.
            if (position == 0) return HEADER_VIEW;
            return SONG_VIEW;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            if (viewType == SONG_VIEW) {
                // The row style read in onCreate picks the layout, so the setting applies to every
                // song row.
                if (songRow == Constants.SQUARE_ALBUM_IMAGE) {
                    View view = layoutInflater.inflate(R.layout.square_song_row, parent, false);
                    viewHolder = new SquareViewHolder(view);
                } else {
                    View view = layoutInflater.inflate(R.layout.round_song_row, parent, false);
                    viewHolder = new RoundViewHolder(view);
                }
            } else {
                View view = layoutInflater.inflate(R.layout.info_header, parent, false);
                viewHolder = new HeaderHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // items already includes the header, so position indexes it directly without the minus
            // one used by the holders.
            if (holder instanceof RoundViewHolder) {
                PSongs song = (PSongs) items.get(position);
                ((RoundViewHolder) holder).songNameView.setText(song.getTitle());
                ((RoundViewHolder) holder).songArtistView.setText(song.getArtist());
                String mUrlThumbnail = song.getAlbumArt();
                if (mUrlThumbnail != null) {
                    Glide.with(ArtistActivity.this)
                            .load(mUrlThumbnail)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .override(px, px)
                            .placeholder(R.drawable.empty_artwork)
                            .into(((RoundViewHolder) holder).albumImageView);
                } else {
                    ((RoundViewHolder) holder).albumImageView.setImageResource(R.drawable.empty_artwork);
                }
                // Only the dark theme changes the row's text color and overflow icon; the light
                // theme keeps the layout defaults.
                if(theme == Constants.DARK_THEME) {
                    ((RoundViewHolder) holder).songNameView.setTextColor(Color.WHITE);
                    // API 22 and above use the theme-aware getDrawable; older versions use the
                    // overload without a theme.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        ((RoundViewHolder) holder).popupMenuImage.setBackground(getResources().getDrawable(R.drawable.ic_action_overflow_dark, getTheme()));
                    } else {
                        ((RoundViewHolder) holder).popupMenuImage.setBackground(getResources().getDrawable(R.drawable.ic_action_overflow_dark));
                    }
                }
                // With dividers on, only the dark theme swaps the divider drawable; with them off,
                // the divider is hidden.
                if (showDivider) {
                    if(theme == Constants.DARK_THEME) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                            ((RoundViewHolder) holder).divider.setBackground(getResources().getDrawable(R.drawable.dark_theme_divider, getTheme()));
                        } else {
                            ((RoundViewHolder) holder).divider.setBackground(getResources().getDrawable(R.drawable.dark_theme_divider));
                        }
                    }
                } else {
                    ((RoundViewHolder) holder).divider.setVisibility(View.GONE);
                }
            } else if(holder instanceof SquareViewHolder) {
                PSongs song = (PSongs) items.get(position);
                ((SquareViewHolder) holder).songNameView.setText(song.getTitle());
                ((SquareViewHolder) holder).songArtistView.setText(song.getArtist());
                String mUrlThumbnail = song.getAlbumArt();
                if (mUrlThumbnail != null) {
                    Glide.with(ArtistActivity.this)
                            .load(mUrlThumbnail)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .override(px, px)
                            .placeholder(R.drawable.empty_artwork)
                            .into(((SquareViewHolder) holder).albumImageView);
                } else {
                    ((SquareViewHolder) holder).albumImageView.setImageResource(R.drawable.empty_artwork);
                }
                // Same theme handling as the round rows.
                if(theme == Constants.DARK_THEME) {
                    ((SquareViewHolder) holder).songNameView.setTextColor(Color.WHITE);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        ((SquareViewHolder) holder).popupMenuImage.setBackground(getResources().getDrawable(R.drawable.ic_action_overflow_dark, getTheme()));
                    } else {
                        ((SquareViewHolder) holder).popupMenuImage.setBackground(getResources().getDrawable(R.drawable.ic_action_overflow_dark));
                    }
                }
                if (showDivider) {
                    if(theme == Constants.DARK_THEME) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                            ((SquareViewHolder) holder).divider.setBackground(getResources().getDrawable(R.drawable.dark_theme_divider, getTheme()));
                        } else {
                            ((SquareViewHolder) holder).divider.setBackground(getResources().getDrawable(R.drawable.dark_theme_divider));
                        }
                    }
                } else {
                    ((SquareViewHolder) holder).divider.setVisibility(View.GONE);
                }
            } else if (holder instanceof HeaderHolder) {
                // A header color of 0 falls back to dark grey; any other value is used as given.
                if (vibrantColor == 0) {
                    ((HeaderHolder) holder).infoLayout.setBackgroundColor(ContextCompat.getColor(ArtistActivity.this, R.color.darkGrey));
                } else {
                    ((HeaderHolder) holder).infoLayout.setBackgroundColor(vibrantColor);
                }
                ((HeaderHolder) holder).infoText.setText(artistName);
            }
        }

        /**
         * Takes a song index and shifts it by one for the header, so song index 2 is items index
         * 3. The song is removed by object from both database tables, songs, playedSongs and
         * items. The file is deleted only when deleteSong is true, and the toast appears only if
         * that delete succeeds. Methods.deleteSongs runs in both cases, and the row is then
         * removed from the list with animation.
         */
        public void removeItem(int position, boolean deleteSong) {
            position = position + 1;
            PSongs song = (PSongs) items.get(position);
            String songLocation = song.getPath();
            psqLiteAdapter.deleteSong(song);
            psqLiteAdapter.deletePlayedSong(song);
            songs.remove(song);
            playedSongs.remove(song);
            items.remove(song);
            if (deleteSong) {
                // Delete from storage
                File file = new File(songLocation);
                if (file.exists()) {
                    if (file.delete()) {
                        ToasterMessage.message("1 song was deleted", ArtistActivity.this);
                    }
                }
            }
            ArrayList<PSongs> oneItemArray = new ArrayList<>();
            oneItemArray.add(song);
            Methods.deleteSongs(ArtistActivity.this, oneItemArray);
            notifyItemRemoved(position);
        }

        /**
         * One more than the song count because of the header; an artist with 5 songs gives 6.
         */
        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Links the activity and the service, and runs the play or shuffle request carried by the
     * launching intent.
     */
    private ServiceConnection musicServiceConnection = new ServiceConnection() {
        // Stores the service, marks the connection and registers this activity as its client,
        // which enables the callbacks and the seek bar. It then acts on a pending launch action.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MusicService.MusicServiceBinder binder = (MusicService.MusicServiceBinder) service;
            musicService = binder.getService();
            musicServiceConnected = true;
            musicService.setArtistActivityClient(ArtistActivity.this);
            if (action != null) {
                // The songs may still be loading; the action then reads them from the database.
                if (songs.isEmpty()) songs = psqLiteAdapter.getSongsByArtist(artistName);
                // Play starts at the first song; shuffle lets the service choose and reads the
                // position back.
                if (action.equals("com.pelrenex.musicservice.action.play")) {
                    mPosition = 0;
                    musicService.playSong(songs, mPosition);
                } else if (action.equals("com.pelrenex.musicservice.action.shuffle")) {
                    musicService.playShuffle(songs);
                    mPosition = musicService.getmPosition();
                }
            }
        }

        // Only the flag is cleared and musicService keeps its reference, so onProgressChanged
        // depends on this flag to stop seeking.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicServiceConnected = false;
        }
    };
}
