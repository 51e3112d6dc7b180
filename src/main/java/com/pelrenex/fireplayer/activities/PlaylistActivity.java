/*
 * Lists the tracks of one MediaStore playlist and drives playback of them through a bound
 * MusicService, with a sliding panel that holds a mini player and the full now-playing controls.
 * onCreate builds the track list from the playlist's members query on a fresh start, or from saved
 * state on recreation, then binds the service and may start playback once it connects, according
 * to the launch Intent's action. The service reports back through the client interfaces
 * (updatePlaylistActivity, updateProgressBar, setAlbumImage). A SecondProgressFragment, found
 * again by tag after recreation, runs the playlist thread and bulk additions. Broadcasts bring
 * delete and remove confirmations and play-state changes back into the activity.
 */
package com.pelrenex.fireplayer.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.pelrenex.fireplayer.dialogs.SortMusicDialog;
import com.pelrenex.fireplayer.dialogs.TagsDialogBox;
import com.pelrenex.fireplayer.extras.Constants;
import com.pelrenex.fireplayer.extras.HandleClicks;
import com.pelrenex.fireplayer.extras.Methods;
import com.pelrenex.fireplayer.extras.PAlbums;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.PGenres;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;
import com.pelrenex.fireplayer.extras.SortListener;
import com.pelrenex.fireplayer.extras.Sorters;
import com.pelrenex.fireplayer.extras.ToasterMessage;
import com.pelrenex.fireplayer.extras.Utilities;
import com.pelrenex.fireplayer.fragments.BottomMusicControl;
import com.pelrenex.fireplayer.fragments.SecondProgressFragment;
import com.pelrenex.fireplayer.services.MusicService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.INameableAdapter;
import com.turingtechnologies.materialscrollbar.MaterialScrollBar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PlaylistActivity extends AppCompatActivity implements SortListener.SortMusic,
		PopupMenu.OnMenuItemClickListener, HandleClicks.PlaylistActivityClient,
		BottomMusicControl.BottomController, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
		MaterialCab.Callback
{

	/**
	 * Read from the launch extras and written back in onSaveInstanceState; nothing else here reads
	 * it.
	 */
	private String playlistName = null;
	/**
	 * MediaStore id of the playlist, used for the members query and for deleting rows from it; 0
	 * if the extra is absent.
	 */
	private long playlistId;
	/**
	 * Launch action, kept only on a fresh start (null after recreation), so that the service
	 * connection starts play or shuffle once per launch and not again on rotation.
	 */
	private String action = null;

	/**
	 * Tracks in play_order, or in sorted order after a sort. The same instance is handed to the
	 * adapter, so sorting it in place and notifying the adapter reorders the rows.
	 */
	private ArrayList<PSongs> songs;
	/**
	 * List the service is currently playing, which may be the same instance as songs or a separate
	 * list loaded from the database. The transport buttons do nothing while it is null or empty.
	 */
	private ArrayList<PSongs> playedSongs;
	private PlaylistsSongsAdapter adapter;
	private ImageButton backwardBtn;
	private ImageButton forwardBtn;
	private ImageButton repeatBtn;
	private ImageButton shuffleBtn;
	private RecyclerView songsRecyclerView;
	private MaterialScrollBar materialScrollBar;
	private PlayPauseView bottomPlayBtn;
	/**
	 * Adapter position of the row whose popup menu was last opened, or -1 when none has been. The
	 * popup handlers and the broadcast receiver act on this row.
	 */
	private int selectedItemPosition;
	private TextView bottomSongTitle;
	private TextView bottomSongArtist;
	private ImageView bottomAlbumImg;
	private PlayPauseView playBtn;
	private ImageView albumImg;
	private RelativeLayout songDetails;
	private LinearLayout songControls;
	private MusicService musicService;
	private Intent musicServiceIntent;
	/**
	 * Set on connect and cleared on disconnect. Seeking and the unbind in onDestroy check it; the
	 * other calls only check that musicService is non-null.
	 */
	private boolean musicServiceConnected;
	private LinearLayout bottomControls;
	private SharedPreferences mPrefs;
	private SharedPreferences settingsPrefs;
	/**
	 * 40dp in pixels, the size Glide is asked to load row thumbnails at.
	 */
	private int px;
	private boolean showDivider;
	private SharedPreferences.Editor settingsPrefsEditor;
	private SharedPreferences.Editor mPrefsEditor;
	private MediaMetadataRetriever mDataRetriever;
	private PSQLiteAdapter psqLiteAdapter;
	private TextView playbackPosition;
	private TextView playbackTotal;
	/**
	 * Length of the current song in milliseconds. It is the max of both progress bars and the
	 * length passed to the playlist thread.
	 */
	private int mSongLength;
	private ProgressBar progressBar;
	private TextView songTitle;
	private TextView songArtist;
	private SeekBar seekbar;
	private SlidingUpPanelLayout mLayout;
	private LinearLayout playingNow;
	private DeleteDialog deleteDialog;
	private Utilities utilities;
	private TextView songPosition;
	private MaterialCab mCab;
	private SharedPreferences playbackPrefs;
	private SharedPreferences.Editor playbackPrefsEditor;
	private int theme;
	private Sorters.SongsSorter sorter;
	private SecondProgressFragment progressFragment;
	/**
	 * Index of the current song in playedSongs. On a fresh start it comes from the "position"
	 * preference, and later from the service.
	 */
	private int mPosition;
	private String title;
	private String artist;
	/**
	 * Row style read once in onCreate; onCreateViewHolder uses it to choose the square or the
	 * round layout for every row.
	 */
	private int songRow;
	/**
	 * Handles the four actions registered in onCreate. The two playlist actions are the same
	 * strings handed to DeleteDialog as RemoveAction in onMenuItemClick.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("CustomPlaylistDeleteOneSong")) {
				// true also deletes the file and the database rows; the remove action below only
				// takes the song out of the playlist.
				adapter.removeItem(getSelectedItemPosition(), true);
			} else if (action.equals("CustomPlaylistRemoveOneSong")) {
				adapter.removeItem(getSelectedItemPosition(), false);
			} else if (action.equals("PlayButtonStatePause")) {
				// The mini-bar button and the panel button are always switched together, so the
				// two never disagree.
				bottomPlayBtn.setPlayState(false);
				playBtn.setPlayState(false);
			} else if (action.equals("PlayButtonStatePlay")) {
				bottomPlayBtn.setPlayState(true);
				playBtn.setPlayState(true);
			}
		}
	};
	/**
	 * Once bound, stores the service and registers this activity as its client, then acts on the
	 * launch action if there is one.
	 */
	private ServiceConnection musicServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MusicService.MusicServiceBinder binder =
					(MusicService.MusicServiceBinder) service;
			musicService = binder.getService();
			musicServiceConnected = true;
			// Makes the service call back into this activity with song changes; onDestroy clears
			// this before unbinding.
			musicService.setPlaylistActivityClient(PlaylistActivity.this);
			if (action != null) {
				if (action.equals("com.pelrenex.musicservice.action.play")) {
					// A play launch starts from the first track of the playlist, and mPosition is
					// set to match.
					mPosition = 0;
					musicService.playSong(songs, mPosition);
				} else if (action.equals("com.pelrenex.musicservice.action.shuffle")) {
					// The service picks the starting index for a shuffle, so mPosition is read
					// back from it afterwards.
					musicService.playShuffle(songs);
					mPosition = musicService.getmPosition();
				}
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// musicService keeps its reference here; only the flag changes.
			musicServiceConnected = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme has to be applied before super.onCreate and setContentView so that the layout
		// inflates with it.
		Utilities.onActivityCreateSetTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playlist_activity);

		//IntentFilter for registering the broadcast receiver
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CustomPlaylistDeleteOneSong");
		intentFilter.addAction("CustomPlaylistRemoveOneSong");
		intentFilter.addAction("PlayButtonStatePause");
		intentFilter.addAction("PlayButtonStatePlay");
		// From API 33 the receiver is registered not exported, so only broadcasts from this app
		// reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intentFilter);
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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

		bottomPlayBtn.setOnClickListener(this);
		playBtn.setOnClickListener(this);
		repeatBtn.setOnClickListener(this);
		backwardBtn.setOnClickListener(this);
		forwardBtn.setOnClickListener(this);
		shuffleBtn.setOnClickListener(this);

		mLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		// Size used by Glide's override for the row album images.
		px = Utilities.convertDpToPx(40, this);
		mDataRetriever = new MediaMetadataRetriever();

		//initialize the preferences
		mPrefs = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
		mPrefsEditor = mPrefs.edit();

		settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		settingsPrefsEditor = settingsPrefs.edit();

		playbackPrefs = getSharedPreferences("playbackPreferences", MODE_PRIVATE);
		playbackPrefsEditor = playbackPrefs.edit();

		// Row style, divider and theme are read only here, so a change to them takes effect only
		// when the activity is created again.
		songRow = settingsPrefs.getInt("SongRowStyle", Constants.SQUARE_ALBUM_IMAGE);
		showDivider = settingsPrefs.getBoolean("SHOW_DIVIDER", true);
		theme = settingsPrefs.getInt("appliedTheme", Constants.LIGHT_THEME);

		// No row selected yet; the remove action and the receiver rely on this sentinel.
		selectedItemPosition = -1;

		psqLiteAdapter = new PSQLiteAdapter(this);
		utilities = new Utilities();
		sorter = new Sorters.SongsSorter(this);

		Bundle bundle = getIntent().getExtras();
		// The launching Intent must carry extras; the playlist name and id come from them.
		playlistName = bundle.getString("PlaylistName");
		playlistId = bundle.getLong("PlaylistId", 0L);
		// A recreation keeps the playback that the launch action started.
		action = savedInstanceState == null ? getIntent().getAction() : null;

		// Fresh start: query the playlist members and load the played list from the database. If
		// the stored position is past the end of that list, the catch leaves nothing shown and the
		// length at 0. For example, a position of 5 with 3 played songs makes get(5) throw.
		if (savedInstanceState == null) {
			songs = getTrackListFromPlaylist(this, playlistId);
			playedSongs = psqLiteAdapter.getPlayedSongs();
			if (playedSongs != null && playedSongs.size() > 0) {
				mPosition = mPrefs.getInt("position", 0);

				try {
					mSongLength = playedSongs.get(mPosition).getDuration();
					setUpSongInfo(playedSongs.get(mPosition));
				} catch (IndexOutOfBoundsException e) {
					mSongLength = 0;
				}
			}

			// With nothing played, the max is 0 and both bars stay empty.
			setProgressBarMax(mSongLength);
			progressFragment = new SecondProgressFragment();
			// Added with a tag and no container, so that after recreation the else branch finds
			// the same fragment with findFragmentByTag.
			getSupportFragmentManager().beginTransaction()
					.add(progressFragment, "SecondProgressFragment")
					.commit();
			progressFragment.startPlaylistThread(this, mSongLength);
			// The contextual bar is created only here; after recreation it is rebuilt from saved
			// state with restoreState.
			mCab = new MaterialCab(this, R.id.cab_stub);
			mCab.setPopupMenuTheme(R.style.ThemeOverlay_AppCompat_Light);
			mCab.setCloseDrawableRes(R.drawable.ic_close_white_24dp);
		} else {
			// Recreation: every list and number comes from the Bundle written in
			// onSaveInstanceState.
			playlistId = savedInstanceState.getLong("PlaylistId");
			songs = savedInstanceState.getParcelableArrayList("Songs");
			playedSongs = savedInstanceState.getParcelableArrayList("RecentlyPlayed");
			title = savedInstanceState.getString("title");
			artist = savedInstanceState.getString("Artist");
			mPosition = savedInstanceState.getInt("position");
			mSongLength = savedInstanceState.getInt("totalLength");
			setProgressBarMax(mSongLength);
			progressFragment = (SecondProgressFragment) getSupportFragmentManager()
					.findFragmentByTag("SecondProgressFragment");

			// An empty saved played list falls back to the database copy, and the same
			// out-of-range guard as above applies to mPosition.
			if (playedSongs == null || playedSongs.size() == 0) {
				playedSongs = psqLiteAdapter.getPlayedSongs();
			}

			try {
				setUpSongInfo(playedSongs.get(mPosition));
			} catch (IndexOutOfBoundsException e) {
				mSongLength = 0;
			}
			mCab = MaterialCab.restoreState(savedInstanceState, this, this);
			mCab.setPopupMenuTheme(R.style.ThemeOverlay_AppCompat_Light);
		}

		// The mini controls fade as the panel opens. For example, slideOffset 0.25 gives alpha
		// 0.75, and fully open gives alpha 0.
		mLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				bottomControls.setAlpha(1 - slideOffset);
			}

			@Override
			public void onPanelExpanded(View panel) {
				if (bottomControls != null) {
					bottomControls.setAlpha(0);
				}

				if (bottomPlayBtn != null) {
					// While the panel is open the mini play button is invisible, so it is also
					// made unclickable to stop taps reaching it; the contextual bar then serves as
					// the toolbar over the open panel.
					bottomPlayBtn.setClickable(false);
				}

				if (mCab != null) {
					mCab.start(PlaylistActivity.this);
				}
			}

			@Override
			public void onPanelCollapsed(View panel) {
				// Collapsing undoes the expanded state: the mini controls are visible and
				// clickable again and the contextual bar closes.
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
				// A hidden panel closes the contextual bar as well.
				if (mCab != null) {
					mCab.finish();
				}
			}
		});

		//bind to the music service
		musicServiceIntent = new Intent(this, MusicService.class);
		// Flags 0 (no BIND_AUTO_CREATE) means this bind does not create the service;
		// onServiceConnected runs only while the service exists.
		bindService(musicServiceIntent.setAction("doNothing"), musicServiceConnection, 0);

		songsRecyclerView = (RecyclerView) findViewById(R.id.playlist_songs_recyclerview);

		// The adapter receives the same list instance as the songs field, so both refer to the
		// same tracks.
		adapter = new PlaylistsSongsAdapter(this, songs);
		songsRecyclerView.setAdapter(adapter);
		songsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		// The alphabet indicator asks the adapter's getCharacterForElement for the letter to show
		// beside the handle.
		materialScrollBar = new MaterialScrollBar(this, songsRecyclerView, true);
		materialScrollBar.addIndicator(new AlphabetIndicator(this));
		materialScrollBar.setHandleColour(Utilities.accentColor);

		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Utilities.primaryColor));

		// Status and navigation bar colors can only be set from API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Utilities.primaryDarkColor);
			window.setNavigationBarColor(Utilities.primaryColor);
		}
		// In the light theme an inactive button shows the black icon, and an active one shows the
		// white icon tinted with the accent color. Repeat counts as active for RepeatAll or
		// RepeatOne, and shuffle counts as active only for shuffleOption.
		if (theme == Constants.LIGHT_THEME) {
			songControls.setBackgroundColor(Color.WHITE);
			bottomControls.setBackgroundColor(Color.WHITE);
			backwardBtn.setImageResource(R.drawable.ic_skip_backward_black_24dp);
			forwardBtn.setImageResource(R.drawable.ic_skip_forward_black_24dp);
			bottomPlayBtn.setmPaintColor(ContextCompat.getColor(this, android.R.color.black));
			Drawable drawable = null;
			if (playbackPrefs.getString("RepeatMode", "NoRepeat")
					.equals("RepeatAll") ||
					playbackPrefs.getString("RepeatMode", "NoRepeat")
							.equals("RepeatOne")) {
				drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
				drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor,
						PorterDuff.Mode.MULTIPLY));
			} else {
				drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_black_24dp);
			}
			repeatBtn.setImageDrawable(drawable);
			if (playbackPrefs.getString("playbackOption", "nextOption")
					.equals("shuffleOption")) {
				drawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
				drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor,
						PorterDuff.Mode.MULTIPLY));
			} else {
				drawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_black_24dp);
			}
			shuffleBtn.setImageDrawable(drawable);

		} else {
			// In the dark theme both buttons always use the white icon, tinted with the accent
			// color only while their mode is on.
			songControls.setBackgroundColor(Color.DKGRAY);
			bottomControls.setBackgroundColor(Color.DKGRAY);
			playingNow.setBackgroundColor(ContextCompat.getColor(this, R.color.darkTheme));
			bottomPlayBtn.setmPaintColor(ContextCompat.getColor(this, android.R.color.white));
			Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
			if (playbackPrefs.getString("RepeatMode", "NoRepeat")
					.equals("RepeatAll") ||
					playbackPrefs.getString("RepeatMode", "NoRepeat")
							.equals("RepeatOne")) {
				drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor,
						PorterDuff.Mode.MULTIPLY));
			}
			repeatBtn.setImageDrawable(drawable);
			drawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
			if (playbackPrefs.getString("playbackOption", "nextOption")
					.equals("shuffleOption")) {
				drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor,
						PorterDuff.Mode.MULTIPLY));
			}
			shuffleBtn.setImageDrawable(drawable);
		}

		songDetails.setBackgroundColor(Utilities.primaryColor);
		// In landscape the contextual bar gets the primary color; otherwise it is transparent. The
		// orientation is computed from the display size by getScreenOrientation.
		if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			mCab.setBackgroundColor(Utilities.primaryColor);
		} else {
			mCab.setBackgroundColor(Color.TRANSPARENT);
		}
		playBtn.setCustomColor(Utilities.accentColor);

		//If music is already playing, display the pause button
		if (mPrefs.getBoolean("MusicPlaying", false)) {
			playBtn.setPlayState(true);
			bottomPlayBtn.setPlayState(true);
		} else {
			playBtn.setPlayState(false);
			bottomPlayBtn.setPlayState(false);
		}

		// The progress fill is an accent rectangle wrapped in a ClipDrawable that reveals it from
		// the left in proportion to the bar's progress.
		ShapeDrawable pgDrawable = new ShapeDrawable(new RectShape());
		pgDrawable.getPaint().setColor(Utilities.accentColor);
		ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT,
				ClipDrawable.HORIZONTAL);
		progressBar.setProgressDrawable(progress);

		int thumbWidth = Utilities.convertDpToPx(5, this);
		int thumbHeight = Utilities.convertDpToPx(18, this);

		// The seekbar's own track is transparent, so only its 5x18dp accent thumb is drawn; the
		// fill comes from progressBar, which gets the same max and progress.
		ShapeDrawable seekDrawable = new ShapeDrawable(new RectShape());
		seekDrawable.getPaint().setColor(Color.TRANSPARENT);
		ClipDrawable seekProgress = new ClipDrawable(seekDrawable, Gravity.LEFT,
				ClipDrawable.HORIZONTAL);

		ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
		shapeDrawable.getPaint().setColor(Utilities.accentColor);
		shapeDrawable.setIntrinsicHeight(thumbHeight);
		shapeDrawable.setIntrinsicWidth(thumbWidth);

		seekbar.setThumb(shapeDrawable);
		seekbar.setProgressDrawable(seekProgress);
		// User drags reach onProgressChanged, which seeks the service.
		seekbar.setOnSeekBarChangeListener(this);

	}

	/**
	 * Each of these four methods passes a bulk addition to progressFragment along with this
	 * activity. If the fragment does not exist, the call does nothing.
	 */
	public void addSongsToPlaylist(ArrayList<PSongs> songs, long id) {
		if (progressFragment != null) {
			progressFragment.addSongsToPlaylist(this, songs, id);
		}
	}

	public void addAlbumsToPlaylist(ArrayList<PAlbums> albums, long id) {
		if (progressFragment != null) {
			progressFragment.addAlbumsToPlaylist(this, albums, id);
		}
	}

	public void addArtistsToPlaylist(ArrayList<PArtists> artists, long id) {
		if (progressFragment != null) {
			progressFragment.addArtistsToPlaylist(this, artists, id);
		}
	}

	public void addGenresToPlaylist(ArrayList<PGenres> genres, long id) {
		if (progressFragment != null) {
			progressFragment.addGenresToPlaylist(this, genres, id);
		}
	}

	//Get the list of songs from the playlist
	public ArrayList<PSongs> getTrackListFromPlaylist(Context context, long plid) {
		// Builds one PSongs per member row of the playlist, in play_order. A null cursor gives an
		// empty list.
		ArrayList<PSongs> songs = new ArrayList<>();
		PSongs song;
		// The members query has no genre column, so each existing file is opened with this
		// retriever to read its genre tag.
		MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
		// Columns are looked up by name below, so the order of this projection does not matter.
		String[] MEDIA_COLUMNS = new String[]{
				//0
				"artist",
				//1
				"title",
				//2
				"audio_id",
				//3
				"duration",
				//4
				"_data",
				//5
				"year",
				//6
				"album",
				//7
				"_id"

		};

		ContentResolver cr = getContentResolver();
		// Queries the members table of the playlist on the "external" volume.
		Cursor cursor = cr.query(MediaStore.Audio.Playlists.Members
				.getContentUri("external", plid), MEDIA_COLUMNS, null, null,
				"play_order");
		if (null != cursor) {
			while (cursor.moveToNext()) {
				song = new PSongs();

				int idSongIndex = cursor
						.getColumnIndex("audio_id");
				int titleIndex = cursor
						.getColumnIndex("title");
				int pathIndex = cursor
						.getColumnIndex("_data");
				int artistIndex = cursor
						.getColumnIndex("artist");
				int albumIndex = cursor
						.getColumnIndex("album");
				int durationIndex = cursor
						.getColumnIndex("duration");
				int yearIndex = cursor
						.getColumnIndex("year");

				// audio_id and duration are read as strings and parsed; a null or non-numeric
				// value makes the parse throw, and nothing here catches it.
				long songId = Long.parseLong(cursor.getString(idSongIndex));
				String title = cursor.getString(titleIndex);
				String path = cursor.getString(pathIndex);
				String artist = cursor.getString(artistIndex);
				String album = cursor.getString(albumIndex);
				String year = cursor.getString(yearIndex);
				int duration = Integer.parseInt(cursor.getString(durationIndex));
				// The display string for the duration is formatted once here and stored on the
				// song, and setUpSongInfo shows it later.
				String rawDuration = Utilities.milliSecondsToTimer(duration);

				song.setId(songId);
				song.setTitle(title);
				song.setPath(path);
				song.setArtist(artist);
				song.setAlbum(album);
				song.setReleaseYear(year);
				song.setDuration(duration);
				song.setRawDuration(rawDuration);

				// Genre is read only for files that are still on disk; songs whose file is missing
				// keep no genre.
				File file = new File(path);
				if (file.exists()) {
					mRetriever.setDataSource(path);
					String genre = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
					song.setGenre(genre);
				}

				songs.add(song);
			}
			// The cursor is closed only after the last row has been read, which frees it.
			cursor.close();
		}

		return songs;
	}

	/**
	 * Derives the orientation from the current display size instead of from the configuration. For
	 * example, 1080x1920 gives PORTRAIT, 1920x1080 gives LANDSCAPE, and a square display gives
	 * UNDEFINED.
	 */
	public int getScreenOrientation() {
		int orientation;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int width = displaymetrics.widthPixels;
		int height = displaymetrics.heightPixels;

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
	 * Restarts the playlist thread that onTrimMemory stops when the UI is hidden, using the length
	 * currently stored.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (progressFragment != null) {
			progressFragment.startPlaylistThread(this, mSongLength);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_playlist_songs, menu);

		// Matches the mini-controls alpha to the panel state when the menu is built, which covers
		// a panel that was restored open; an anchored or hidden panel leaves the alpha as it is.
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

	/**
	 * Home finishes the activity and equalizer opens AudioFxDemo. Sort shows SortMusicDialog with
	 * useActivity set and this activity attached, which lets it call back into the sortBy methods.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.action_equalizer) {
			startActivity(new Intent(this, AudioFxDemo.class));
		} else if (id == R.id.sort) {
			SortMusicDialog sortOptions = new SortMusicDialog();
			Bundle args = new Bundle();
			args.putBoolean("useActivity", true);
			sortOptions.setArguments(args);
			sortOptions.setActivity(this);
			sortOptions.show(getSupportFragmentManager(), "sortMusicDialog");
		} else
			return super.onOptionsItemSelected(item);
		return true;
	}


	/*Reads the lines of the playlist file and returns the paths of the files that exist*/
	private ArrayList<String> readPaths(String playlistPath) {
		// Lines naming files that do not exist are skipped. A missing playlist file or a read
		// error returns whatever paths were collected before it, possibly none.
		ArrayList<String> paths = new ArrayList<String>();
		String newLine = null;
		try {
			FileInputStream fis = new FileInputStream(playlistPath);
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader reader = new BufferedReader(isr);
			while ((newLine = reader.readLine()) != null) {
				File file = new File(newLine);
				if (file.exists()) {
					paths.add(newLine);
				}
			}
		} catch (FileNotFoundException fnf) {

		} catch (IOException ioe) {

		}

		return paths;
	}

	private ArrayList<String> getSongsPaths(ArrayList<PSongs> songs) {
		// Null entries are skipped; otherwise the paths keep the songs' order.
		ArrayList<String> sPaths = new ArrayList<String>();
		for (PSongs song : songs) {
			if (song != null) {
				sPaths.add(song.getPath());
			}
		}

		return sPaths;
	}

	/*Writes the paths of all existing files to the playlist file */
	private void setPlaylistSongsPaths(ArrayList<String> paths,
									   String playlistPath) {

		// FileOutputStream without append truncates the file first, so the file ends up holding
		// only the given paths whose files exist now, one per line. Open or write errors are
		// swallowed.
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(playlistPath);
			for (String path : paths) {
				File file = new File(path);
				if (file.exists()) {
					fos.write((path + "\n").getBytes());
				}
			}

		} catch (FileNotFoundException e) {

		} catch (IOException ioe) {

		}
	}

	/*Play song at position in a playlist*/
	public void playSong(int position, ArrayList<PSongs> songs) {
		// Outside AI mode the service plays the list directly. In AI mode the service plays the
		// prepared AI list only if one is marked as set and the app-wide played list is this very
		// list; otherwise the fragment is asked to prepare AI songs first.
		if (!playbackPrefs.getString("playbackOption", "nextOption")
				.equals("AI_PLAYBACK")) {
			if (musicService != null) {
				// The position is pushed to the service before playSong.
				musicService.setmPosition(position);
				musicService.playSong(songs, position);
			}
		} else {
			//check if previous ai songs were prepared
			if (mPrefs.getBoolean("AI_PLAYLIST_SETTED", false)) {
				// != compares references, not contents, so an equal list held in another instance
				// still counts as different and triggers new preparation.
				if (((CustomApplicationClass) getApplication()).getPlayedSongs() != songs) {
					if (progressFragment != null) {
						progressFragment.startPrepareAISongs(songs, this);
					}
				} else {
					if (musicService != null)
						musicService.playSongAI(songs, position);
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
	 * Returns -1 until a row's popup menu has been opened.
	 */
	public int getSelectedItemPosition() {
		return selectedItemPosition;
	}

	public void setSelectedItemPosition(int selectedItemPosition) {
		this.selectedItemPosition = selectedItemPosition;
	}

	/**
	 * Does nothing while the service is unbound. Otherwise playedSongs and mPosition are updated
	 * locally first, and the once flag is set after playback starts.
	 */
	public void playSongOnce(int position, ArrayList<PSongs> songs) {
		if (musicService != null) {
			playedSongs = songs;
			mPosition = position;
			musicService.playSong(songs, position);
			musicService.setPlaySongOnce(true);
		}
	}

	public void playShuffle(ArrayList<PSongs> songs) {
		// Same three-way choice as playSong. After a direct shuffle the new position is read back
		// from the service, and the thread is stopped and started again so it is not left running
		// twice.
		if (!playbackPrefs.getString("playbackOption", "nextOption")
				.equals("AI_PLAYBACK")) {
			if (musicService != null) {
				musicService.playShuffle(songs);
				mPosition = musicService.getmPosition();
				setProgressBarMax(mSongLength);

				if (progressFragment != null) {
					progressFragment.stopPlaylistThread();
					progressFragment.startPlaylistThread(this, mSongLength);
				}
			}
		} else {
			//check if previous ai songs were prepared
			if (mPrefs.getBoolean("AI_PLAYLIST_SETTED", false)) {
				if (((CustomApplicationClass) getApplication()).getPlayedSongs() != songs) {
					if (progressFragment != null) {
						progressFragment.startPrepareAISongs(songs, this);
					}
				} else {
					if (musicService != null) {
						// In the reuse branch the shuffle is over playedSongs, the list already
						// prepared for AI, not over the songs argument.
						musicService.playShuffle(playedSongs);
						mPosition = musicService.getmPosition();
						setProgressBarMax(mSongLength);

						if (progressFragment != null) {
							progressFragment.stopPlaylistThread();
							progressFragment.startPlaylistThread(this, mSongLength);
						}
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
	 * Starts the given list from its first track; it does nothing while the service is unbound.
	 */
	public void setAISongs(ArrayList<PSongs> songs) {
		if (musicService != null) {
			musicService.playSong(songs, 0);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			case R.id.playOnce:
				playSongOnce(getSelectedItemPosition(), songs);
				return true;

			case R.id.deleteSong:
				// The dialog gets the broadcast action that the receiver listens for, and the
				// receiver then deletes the file as well as the playlist entry.
				Bundle bundle = new Bundle();
				bundle.putString("RemoveAction", "CustomPlaylistDeleteOneSong");
				bundle.putInt("DeleteWhat", Constants.DELETE_SONG);
				deleteDialog = (DeleteDialog) DeleteDialog.newInstance();
				deleteDialog.setArguments(bundle);
				deleteDialog.show(getSupportFragmentManager(), "DeleteDialog");
				return true;

			case R.id.removeSong:
				// Remove only opens its dialog when a row has actually been selected.
				if (getSelectedItemPosition() != -1) {
					Bundle removeBundle = new Bundle();
					removeBundle.putString("RemoveAction", "CustomPlaylistRemoveOneSong");
					removeBundle.putInt("DeleteWhat", Constants.REMOVE_SONG);
					deleteDialog = (DeleteDialog) DeleteDialog.newInstance();
					deleteDialog.setArguments(removeBundle);
					deleteDialog.show(getSupportFragmentManager(), "DeleteDialog");
				}
				return true;

			case R.id.setRingtone:
				// A stale or -1 position is ignored instead of crashing.
				try {
					Methods.setRingtone(songs.get(getSelectedItemPosition()).getPath(), this);
				} catch (IndexOutOfBoundsException e) {

				}
				return true;
			case R.id.shuffle:
				playShuffle(songs);
				return true;
			case R.id.songInfo:
				Bundle args = new Bundle();
				// The tags dialog is given the selected song's file path and its MediaStore id.
				args.putString("Path", songs.get(getSelectedItemPosition()).getPath());
				args.putLong("SongId", songs.get(getSelectedItemPosition()).getId());
				TagsDialogBox tagsDialogBox = new TagsDialogBox();
				tagsDialogBox.setArguments(args);
				tagsDialogBox.show(getSupportFragmentManager(), "tagsDialog");
				return true;
			default:
				break;
		}
		// Returns false for items this listener does not handle.
		return false;
	}

	/**
	 * Each sort reorders songs in place; the adapter holds the same list, so notifyDataSetChanged
	 * shows the new order.
	 */
	@Override
	public void sortByTitle() {
		sorter.sortByTitle(songs);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void sortByGenre() {
		sorter.sortByGenre(songs);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void sortByArtist() {
		sorter.sortByArtist(songs);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void sortByAlbum() {
		sorter.sortByAlbum(songs);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void sortByReleaseDate() {
		sorter.sortByReleaseDate(songs);
		adapter.notifyDataSetChanged();
	}


	/**
	 * Deletes tracks from a playlist.
	 *
	 * @param context    context
	 * @param playlistId playlist id
	 */
	public int deletePlaylistTracks(Context context, long playlistId, long audioId) {
		// Deletes every member row of the playlist whose audio_id matches, and returns how many
		// rows went. A track added twice therefore returns 2. Any exception is printed and gives
		// 0.
		final ContentResolver resolver = context.getContentResolver();
		int countDel = 0;

		try {
			final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
					playlistId);
			final String where = "audio_id=?";
			final String audioIdStr = Long.toString(audioId);
			final String[] whereVal = {audioIdStr};

			countDel = resolver.delete(uri, where, whereVal);
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return countDel;
	}

	private void setUpSongInfo(PSongs song) {
		// Fills the mini bar and the full panel from the same song, so the two always show the
		// same track.
		String title = song.getTitle();
		String artist = song.getArtist();
		String length = song.getRawDuration();

		bottomSongTitle.setText(title);
		bottomSongArtist.setText(artist);

		songTitle.setText(title);
		songArtist.setText(artist);

		playbackTotal.setText(length);

		setAlbumImage(song.getAlbumArt());
	}

	@Override
	public int getMPlayerProgress() {
		// Reports 0 while the service is not bound.
		if (musicService != null) {
			return musicService.getMProgress();
		}
		return 0;
	}

	@Override
	public void updatePlaylistActivity(ArrayList<PSongs> songs, int position, PSongs song) {
		// The service's report becomes the activity's state. The position label is one-based:
		// index 2 of 10 songs shows "3/10". The thread restarts with the new length.
		playedSongs = songs;
		mSongLength = song.getDuration();
		mPosition = position;
		setUpSongInfo(song);
		songPosition.setText(position + 1 + "/" + songs.size());

		if (progressFragment != null) {
			progressFragment.stopPlaylistThread();
			progressFragment.startPlaylistThread(this, mSongLength);
			setProgressBarMax(mSongLength);
		}
	}

	@Override
	public void pauseOrPlay() {
		// After toggling, the thread restarts so that it follows the new pause or play state.
		if (musicService != null) {
			musicService.pauseResumeSong();
			if (progressFragment != null) {
				progressFragment.stopPlaylistThread();
				progressFragment.startPlaylistThread(this, mSongLength);
			}
		}
	}

	/**
	 * Title and artist are shown by setUpSongInfo, so these two callbacks leave the views
	 * unchanged.
	 */
	@Override
	public void setSongTitle(String title) {

	}

	@Override
	public void setArtistName(String artist) {

	}

	@Override
	public void setProgressBarMax(int max) {
		// Both bars share one max, the song length in milliseconds, which lets one progress value
		// drive both.
		if (progressBar != null) {
			progressBar.setMax(max);
		}
		if (seekbar != null) {
			seekbar.setMax(max);
		}
	}

	@Override
	public void updateProgressBar(final int progress) {
		// seekbar.setProgress reaches onProgressChanged with fromUser false, so these updates
		// never seek the service.
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}
		if (seekbar != null) {
			seekbar.setProgress(progress);
		}
		// The time label is updated on the UI thread. A progress of 0 leaves the previous text in
		// place.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progress > 0)
					playbackPosition.setText(Utilities.milliSecondsToTimer(progress));
			}
		});
	}

	@Override
	public void setAlbumImage(final String url) {
		// Both the panel image and the mini-bar image load the same art. A null url shows the
		// empty artwork in both.
		if (url != null) {
			Glide.with(PlaylistActivity.this)
					.load(url)
					.centerCrop()
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.placeholder(R.drawable.empty_artwork)
					.into(albumImg);

			Glide.with(PlaylistActivity.this)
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

	@Override
	public void onClick(View v) {
		// Each transport button needs a non-empty played list and a bound service; if either is
		// missing the tap does nothing.
		switch (v.getId()) {
			case R.id.albumsFloatingButton:
				if (musicService != null) {
					playShuffle(songs);
				}
				break;

			case R.id.bottomPlayButton:
				if (playedSongs != null && playedSongs.size() > 0 && musicService != null) {
					musicService.pauseResumeSong();
				}
				break;

			case R.id.repeatButton:
				// The repeat mode cycles NoRepeat to RepeatAll to RepeatOne and back to NoRepeat.
				// An unset mode moves to RepeatAll, and any other stored string is left unchanged.
				String repeatMode = playbackPrefs.getString("RepeatMode", null);
				if (repeatMode != null) {
					if (repeatMode.equals("NoRepeat")) {
						playbackPrefsEditor.putString("RepeatMode", "RepeatAll");
						playbackPrefsEditor.apply();
						Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
						if (drawable != null) {
							drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
						}
						repeatBtn.setImageDrawable(drawable);
						ToasterMessage.message("Repeat all songs.", this);
					} else if (repeatMode.equals("RepeatAll")) {
						playbackPrefsEditor.putString("RepeatMode", "RepeatOne");
						playbackPrefsEditor.apply();
						Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
						if (drawable != null) {
							drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
						}
						repeatBtn.setImageDrawable(drawable);
						ToasterMessage.message("Repeat this song.", this);
					} else if (repeatMode.equals("RepeatOne")) {
						playbackPrefsEditor.putString("RepeatMode", "NoRepeat");
						playbackPrefsEditor.apply();
						// The off icon depends on the theme, and its tint is cleared so it matches
						// the inactive look set in onCreate.
						Drawable drawable = null;
						if (theme == Constants.LIGHT_THEME) {
							drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_black_24dp);
						} else {
							drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
						}

						if (drawable != null) {
							drawable.setColorFilter(null);
						}
						repeatBtn.setImageDrawable(drawable);
						ToasterMessage.message("Don't repeat.", this);
					}
				} else {
					playbackPrefsEditor.putString("RepeatMode", "RepeatAll");
					playbackPrefsEditor.apply();
					Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_replay_white_24dp);
					if (drawable != null) {
						drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
					}
					repeatBtn.setImageDrawable(drawable);
					ToasterMessage.message("Repeat all songs.", this);
				}
				break;

			case R.id.backwardButton:
				if (playedSongs != null && playedSongs.size() > 0 && musicService != null) {
					musicService.playPrev();
				}
				break;

			case R.id.playButton:
				if (playedSongs != null && playedSongs.size() > 0 && musicService != null) {
					musicService.pauseResumeSong();
				}
				break;

			case R.id.forwardButton:
				if (playedSongs != null && playedSongs.size() > 0 && musicService != null) {
					musicService.playNext();
				}
				break;

			case R.id.shuffleButton:
				// shuffleOption switches to nextOption. Any other value, AI_PLAYBACK included, or
				// an unset one switches to shuffleOption.
				String playbackOption = playbackPrefs.getString("playbackOption", null);
				if (playbackOption != null) {
					if (playbackOption.equals("shuffleOption")) {
						playbackPrefsEditor.putString("playbackOption", "nextOption");
						playbackPrefsEditor.apply();
						Drawable drawable = null;
						if (theme == Constants.LIGHT_THEME) {
							drawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_black_24dp);
						} else {
							drawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
						}
						if (drawable != null) {
							drawable.setColorFilter(null);
						}
						shuffleBtn.setImageDrawable(drawable);
						ToasterMessage.message("Shuffle all songs disabled.", this);
					} else {
						playbackPrefsEditor.putString("playbackOption", "shuffleOption");
						playbackPrefsEditor.apply();
						Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
						if (drawable != null) {
							drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
						}
						shuffleBtn.setImageDrawable(drawable);
						ToasterMessage.message("Shuffle all songs enabled.", this);
					}
				} else {
					playbackPrefsEditor.putString("playbackOption", "shuffleOption");
					playbackPrefsEditor.apply();
					Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
					if (drawable != null) {
						drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
					}
					shuffleBtn.setImageDrawable(drawable);
					ToasterMessage.message("Shuffle all songs enabled.", this);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * The popup icon stores this row as the selection and opens the song menu. A tap on the row
	 * plays it only if its file still exists; otherwise the song is removed from the playlist
	 * without deleting anything.
	 */
	private class SquareSongsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView songNameView;
		TextView songArtistView;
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

			itemView.setOnClickListener(this);
			popupMenuImage.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.popupMenuImage) {
				setSelectedItemPosition(getAdapterPosition());
				PopupMenu popupMenu = new PopupMenu(getApplicationContext(), v);
				popupMenu.setOnMenuItemClickListener(PlaylistActivity.this);
				MenuInflater menuInflater = popupMenu.getMenuInflater();
				menuInflater.inflate(R.menu.playlist_song_popup_menu, popupMenu.getMenu());
				popupMenu.show();
			} else {
				// Checking for the file first keeps tracks whose file has gone out of the service
				// and drops them from the playlist instead.
				if (new File(songs.get(getAdapterPosition()).getPath()).exists()) {
					playSong(getAdapterPosition(), songs);
				} else {
					adapter.removeItem(getAdapterPosition(), false);
				}
			}
		}
	}

	/**
	 * Same behavior as SquareSongsHolder, for the round-image row layout.
	 */
	private class RoundSongsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView songNameView;
		TextView songArtistView;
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

			itemView.setOnClickListener(this);
			popupMenuImage.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.popupMenuImage) {
				setSelectedItemPosition(getAdapterPosition());
				PopupMenu popupMenu = new PopupMenu(getApplicationContext(), v);
				popupMenu.setOnMenuItemClickListener(PlaylistActivity.this);
				MenuInflater menuInflater = popupMenu.getMenuInflater();
				menuInflater.inflate(R.menu.playlist_song_popup_menu, popupMenu.getMenu());
				popupMenu.show();
			} else {
				if (new File(songs.get(getAdapterPosition()).getPath()).exists()) {
					playSong(getAdapterPosition(), songs);
				} else {
					adapter.removeItem(getAdapterPosition(), false);
				}
			}
		}
	}


	/**
	 * Counts rows from adapterSongs but binds from the outer songs field; in onCreate both are the
	 * same list.
	 */
	private class PlaylistsSongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
			implements INameableAdapter {

		LayoutInflater inflater;
		Context context;
		ArrayList<PSongs> adapterSongs;

		public PlaylistsSongsAdapter(Context context, ArrayList<PSongs> songs) {
			this.context = context;
			this.adapterSongs = songs;
			inflater = LayoutInflater.from(context);

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder viewHolder = null;
			View view = null;

			// viewType is ignored; songRow alone picks the layout, so every row has the same
			// style.
			if (songRow == Constants.SQUARE_ALBUM_IMAGE) {
				view = inflater.inflate(R.layout.square_song_row,
						parent, false);
				viewHolder = new SquareSongsHolder(view);
			} else {
				view = inflater.inflate(R.layout.round_song_row,
						parent, false);
				viewHolder = new RoundSongsHolder(view);
			}

			return viewHolder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			if (holder instanceof RoundSongsHolder) {
				((RoundSongsHolder) holder).songNameView.setText(songs.get(position).getTitle());
				((RoundSongsHolder) holder).songArtistView.setText(songs.get(position).getArtist());

				// Row thumbnails are loaded at px by px; songs without album art get the empty
				// artwork.
				String url = songs.get(position).getAlbumArt();
				if (url != null) {

					Glide.with(PlaylistActivity.this)
							.load(url)
							.diskCacheStrategy(DiskCacheStrategy.SOURCE)
							.override(px, px)
							.placeholder(R.drawable.empty_artwork)
							.into(((RoundSongsHolder) holder).albumImageView);
				} else {
					((RoundSongsHolder) holder).albumImageView
							.setImageResource(R.drawable.empty_artwork);
				}

				// Only the dark theme restyles rows. The theme is fixed for the activity's
				// lifetime, so recycled holders never need to switch back to light colors.
				if (theme == Constants.DARK_THEME) {
					((RoundSongsHolder) holder).songNameView.setTextColor(Color.WHITE);
					// The themed getDrawable overload is used only above API 21.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
						((RoundSongsHolder) holder).popupMenuImage
								.setBackground(getResources().
										getDrawable(R.drawable.ic_action_overflow_dark, getTheme()));
					} else {
						((RoundSongsHolder) holder).popupMenuImage
								.setBackground(getResources().
										getDrawable(R.drawable.ic_action_overflow_dark));
					}
				}

				// With dividers on, the light theme keeps the layout's own divider and the dark
				// theme replaces its background; with dividers off the divider is GONE.
				if (showDivider) {
					if (theme == Constants.DARK_THEME) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
							((RoundSongsHolder) holder).divider.setBackground(getResources()
									.getDrawable(R.drawable.dark_theme_divider, getTheme()));
						} else {
							((RoundSongsHolder) holder).divider.setBackground(getResources()
									.getDrawable(R.drawable.dark_theme_divider));
						}
					}
				} else {
					((RoundSongsHolder) holder).divider.setVisibility(View.GONE);
				}

			} else if (holder instanceof SquareSongsHolder) {
				((SquareSongsHolder) holder).songNameView.setText(songs.get(position).getTitle());
				((SquareSongsHolder) holder).songArtistView.setText(songs.get(position).getArtist());

				// Same binding as the round branch, applied to the square layout's views.
				String url = songs.get(position).getAlbumArt();
				if (url != null) {

					Glide.with(PlaylistActivity.this)
							.load(url)
							.diskCacheStrategy(DiskCacheStrategy.SOURCE)
							.override(px, px)
							.placeholder(R.drawable.empty_artwork)
							.into(((SquareSongsHolder) holder).albumImageView);
				} else {
					((SquareSongsHolder) holder).albumImageView
							.setImageResource(R.drawable.empty_artwork);
				}

				if (theme == Constants.DARK_THEME) {
					((SquareSongsHolder) holder).songNameView.setTextColor(Color.WHITE);
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
						((SquareSongsHolder) holder).popupMenuImage
								.setBackground(getResources().
										getDrawable(R.drawable.ic_action_overflow_dark, getTheme()));
					} else {
						((SquareSongsHolder) holder).popupMenuImage
								.setBackground(getResources().
										getDrawable(R.drawable.ic_action_overflow_dark));
					}
				}

				if (showDivider) {
					if (theme == Constants.DARK_THEME) {
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
							((SquareSongsHolder) holder).divider.setBackground(getResources()
									.getDrawable(R.drawable.dark_theme_divider, getTheme()));
						} else {
							((SquareSongsHolder) holder).divider.setBackground(getResources()
									.getDrawable(R.drawable.dark_theme_divider));
						}
					}
				} else {
					((SquareSongsHolder) holder).divider.setVisibility(View.GONE);
				}

			}
		}

		/**
		 * true removes the track from the playlist, deletes the song from the internal database
		 * and deletes its file. false only removes the playlist row and the list entries. A bad
		 * position is caught and ignored.
		 */
		public void removeItem(int position, boolean deleteSong) {
			try {
				if (deleteSong) {
					// The song is taken by index before anything is removed, because the lists
					// below are then updated by object.
					PSongs song = songs.get(position);
					String path = song.getPath();
					//remove the song from the playlist
					deletePlaylistTracks(PlaylistActivity.this, playlistId, song.getId());

					//delete the song from internal database
					psqLiteAdapter.deleteSong(song);
					psqLiteAdapter.deletePlayedSong(song);

					songs.remove(song);
					adapterSongs.remove(song);
					if (deleteSong) {
						File file = new File(path);
						if (file.exists()) {
							// The toast appears only when the file existed and was actually
							// deleted.
							if (file.delete()) {
								ToasterMessage.message("1 song was deleted", PlaylistActivity.this);
							}
						}
					}

					// Methods.deleteSongs takes a list, so the single song is wrapped in one.
					ArrayList<PSongs> oneItemArray = new ArrayList<PSongs>();
					oneItemArray.add(song);
					Methods.deleteSongs(PlaylistActivity.this, oneItemArray);
					notifyItemRemoved(position);


				} else {
					// The playlist row is deleted in MediaStore first, then the row removal is
					// announced and the lists are trimmed.
					deletePlaylistTracks(PlaylistActivity.this, playlistId, songs.get(position).getId());
					notifyItemRemoved(position);
					// the played list loses the entry too only when it is a copy of this playlist
					boolean playedCopy = playedSongs != songs && songs.equals(playedSongs);
					songs.remove(position);
					// the lists may be the same instance; remove the entry only once from each list
					if (adapterSongs != songs) {
						adapterSongs.remove(position);
					}
					if (playedCopy) {
						playedSongs.remove(position);
					}
				}
			} catch (IndexOutOfBoundsException e) {

			}
		}


		@Override
		public int getItemCount() {
			// The row count comes from adapterSongs, the list that removeItem trims.
			return adapterSongs.size();
		}

		@Override
		public Character getCharacterForElement(int element) {
			// Gives the first character of the title, with digits shown as '#'. A null or empty
			// title, or a bad index, also gives '#'. For example, "abc" gives 'a' (case is kept)
			// and "3am" gives '#'.
			Character c = null;
			try {
				c = songs.get(element).getTitle().charAt(0);
				if (Character.isDigit(c.charValue())) {
					c = '#';
				}
			} catch (Exception e) {
				c = '#';
			}

			return c;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek. Programmatic updates from updateProgressBar arrive with fromUser
		// false and are ignored.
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

	@Override
	public boolean onCabCreated(MaterialCab materialCab, Menu menu) {
		// Returning true lets the contextual bar show.
		return true;
	}

	@Override
	public boolean onCabItemClicked(MenuItem menuItem) {
		// No contextual bar item is handled here.
		return false;
	}

	@Override
	public boolean onCabFinished(MaterialCab materialCab) {
		// Closing the contextual bar also collapses the now-playing panel.
		if (mLayout != null) {
			mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
		}

		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones onCreate reads on recreation, and the contextual bar saves its
		// own state for restoreState.
		outState.putParcelableArrayList("Songs", songs);
		outState.putParcelableArrayList("RecentlyPlayed", playedSongs);
		outState.putInt("totalLength", mSongLength);
		outState.putInt("position", mPosition);
		outState.putLong("PlaylistId", playlistId);
		outState.putString("PlaylistName", playlistName);
		if (mCab != null) {
			mCab.saveState(outState);
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// The thread stops when the UI is hidden, and onRestart starts it again.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			if (progressFragment != null) {
				progressFragment.stopPlaylistThread();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver registered in onCreate is unregistered here. The service's client is
		// cleared before unbinding so the service stops calling into this activity.
		if (deleteDialog != null) {
			deleteDialog.dismiss();
		}
		unregisterReceiver(broadcastReceiver);
		if (musicServiceConnected) {
			musicService.setPlaylistActivityClient(null);
			unbindService(musicServiceConnection);
		}
	}

	@Override
	public void finish() {
		// The playlist thread is stopped when the activity finishes.
		super.finish();
		if (progressFragment != null) {
			progressFragment.stopPlaylistThread();
		}
	}

}
