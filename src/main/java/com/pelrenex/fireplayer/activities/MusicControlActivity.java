/*
 * Full-screen playback screen for the current track. It shows the track's tags, embedded artwork,
 * position in the playlist and a seek bar, and its buttons for play/pause, previous/next, shuffle
 * and repeat drive a bound MusicService. On creation it registers itself through the static
 * MusicService.setMusicManagerActivityAccess, which lets the service call
 * updateMusicManagerActivity when the track changes and read progress back through
 * getMPlayerProgress. A headless SecondProgressFragment is started with the track length, and
 * updateProgressBar turns a millisecond position into seek bar progress and timer text. Shuffle
 * and repeat modes live in the "playbackPreferences" file, and each change is also broadcast. The
 * broadcasts "PlayButtonStatePlay" and "PlayButtonStatePause" are the only thing here that flips
 * the play button after creation.
 */
package com.pelrenex.fireplayer.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.customviews.PlayPauseView;
import com.pelrenex.fireplayer.dialogs.TagsDialogBox;
import com.pelrenex.fireplayer.extras.HandleClicks;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.ToasterMessage;
import com.pelrenex.fireplayer.extras.Utilities;
import com.pelrenex.fireplayer.fragments.SecondProgressFragment;
import com.pelrenex.fireplayer.services.MusicService;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements three interfaces: click handling for the control buttons, the
 * HandleClicks.MusicManagerActivityAccess callbacks that MusicService uses, and seek bar change
 * events.
 */
public class MusicControlActivity extends AppCompatActivity implements View.OnClickListener, HandleClicks.MusicManagerActivityAccess, SeekBar.OnSeekBarChangeListener {

    /**
     * Stays null until onServiceConnected runs, so every call into the service first checks it for
     * null.
     */
    private MusicService musicService;
    private PlayPauseView pausePlayButton;
    private RelativeLayout songDetails;
    private ViewGroup songControls;
    private LinearLayout windowLayout;
    private LinearLayout landSongInfo;
    /**
     * mSongLength is the track duration in milliseconds and is also used as the seek bar maximum.
     * mPosition indexes mPreviousPaths. orientation is read once in onCreate.
     */
    private int mSongLength, mPosition, orientation;
    private Menu mainMenu;
    /**
     * Because this field is static, it is shared by every instance of the activity, and the most
     * recent onCreate sets it.
     */
    private static SeekBar seekBar;
    private TextView trackLength, songProgress, songTitle, songArtist, songAlbum, songGenre, songPosition;
    private SecondProgressFragment secondProgressFragment;
    /**
     * The playlist of file paths, taken from the "paths" extra on a fresh start or from the saved
     * state on recreation.
     */
    private ArrayList<String> mPreviousPaths;
    private ImageView musicManagerAlbumImage;
    private MediaMetadataRetriever metadataRetriever;
    private Utilities utilities;
    /**
     * Cached tag strings, already replaced with fallbacks, which onSaveInstanceState saves so that
     * a recreated activity does not have to read them from the file again.
     */
    private String title, album, artist, genre;
    private ImageButton seekForward, seekBackward, shuffleButton, repeatButton;
    private PSQLiteAdapter psqLiteAdapter;
    /**
     * prefs holds the "MusicPlaying" flag. playbackPrefs holds "RepeatMode" and "playbackOption",
     * which the shuffle and repeat buttons read and write.
     */
    private SharedPreferences prefs, playbackPrefs;
    private SharedPreferences.Editor prefsEditor, playbackPrefsEditor;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_file_manager);

        Toolbar toolbar = (Toolbar) findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);

        // Read only once here. updateProgressBar uses it to decide whether the position text gets
        // a trailing slash.
        orientation = getResources().getConfiguration().orientation;

        prefs = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        playbackPrefs = getSharedPreferences("playbackPreferences", MODE_PRIVATE);
        playbackPrefsEditor = playbackPrefs.edit();

        utilities = new Utilities();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Registered early so that play/pause state changes reach the button for the whole life of
        // the activity. onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("PlayButtonStatePause");
        filter.addAction("PlayButtonStatePlay");
        registerReceiver(broadcastReceiver, filter);

        // Shared-element window transitions exist only from API 21, so older devices skip this
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            TransitionInflater transitionInflater = TransitionInflater.from(this);
            Transition transition = transitionInflater.
                    inflateTransition(R.transition.shared_elements_trans_set);
            getWindow().setSharedElementEnterTransition(transition);
        }

        // Static registration so the service can push track changes into this activity. finish()
        // clears it again.
        MusicService.setMusicManagerActivityAccess(this);

        psqLiteAdapter = new PSQLiteAdapter(this);

        metadataRetriever = new MediaMetadataRetriever();

        utilities = new Utilities();

        Intent musicServiceIntent = new Intent(this, MusicService.class);
        // Binding with flags 0, without BIND_AUTO_CREATE, connects only to a service that is
        // already running. musicService can therefore stay null, and every control guards against
        // that.
        bindService(musicServiceIntent.setAction("doNothing"), musicServiceConnection, 0);

        //Get passed extras
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        landSongInfo = (LinearLayout) findViewById(R.id.window_land_song_info);
        windowLayout = (LinearLayout) findViewById(R.id.window_layout);
        songDetails = (RelativeLayout) findViewById(R.id.window_song_details);
        songControls = (ViewGroup) findViewById(R.id.window_song_controls);
        pausePlayButton = (PlayPauseView) findViewById(R.id.window_play_button);
        seekBackward = (ImageButton) findViewById(R.id.window_backward_button);
        seekForward = (ImageButton) findViewById(R.id.window_forward_button);
        seekBar = (SeekBar) findViewById(R.id.window_song_seekbar);
        musicManagerAlbumImage = (ImageView) findViewById(R.id.window_album_image);
        trackLength = (TextView) findViewById(R.id.window_playback_total);
        songProgress = (TextView) findViewById(R.id.window_playback_position);
        songTitle = (TextView) findViewById(R.id.window_song_title);
        songArtist = (TextView) findViewById(R.id.window_song_artist);
        songAlbum = (TextView) findViewById(R.id.window_song_album);
        songGenre = (TextView) findViewById(R.id.window_song_genre);
        songPosition = (TextView) findViewById(R.id.window_song_position);
        shuffleButton = (ImageButton) findViewById(R.id.window_shuffle_button);
        repeatButton = (ImageButton) findViewById(R.id.window_repeat_button);

        //Initialize onClickListeners
        pausePlayButton.setOnClickListener(this);
        seekBackward.setOnClickListener(this);
        seekForward.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        shuffleButton.setOnClickListener(this);
        repeatButton.setOnClickListener(this);

        //Set repeat button
        Drawable repeatImage = null;
        // Three icon states. NoRepeat gives a plain repeat icon, RepeatAll gives the repeat icon
        // tinted with the accent colour, and RepeatOne gives the repeat-one icon tinted. Any other
        // stored value leaves repeatImage null, so the button gets no image.
        if (playbackPrefs.getString("RepeatMode", "NoRepeat").equals("NoRepeat")) {
            repeatImage = ContextCompat.getDrawable(this, R.drawable.ic_repeat_white_24dp);
        } else if (playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatAll")) {
            repeatImage = ContextCompat.getDrawable(this, R.drawable.ic_repeat_white_24dp);
            // MULTIPLY applied over a white icon produces the accent colour itself, which is how
            // an active mode is shown.
            repeatImage.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
        } else if (playbackPrefs.getString("RepeatMode", "NoRepeat").equals("RepeatOne")) {
            repeatImage = ContextCompat.getDrawable(this, R.drawable.ic_repeat_one_white_24dp);
            repeatImage.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
        }
        repeatButton.setImageDrawable(repeatImage);

        //Set shuffle button
        Drawable shuffleImage;
        shuffleImage = ContextCompat.getDrawable(this, R.drawable.ic_shuffle_white_24dp);
        // Shuffle is tinted only when playbackOption is exactly "shuffleOption". The default
        // "nextOption" leaves the icon plain.
        if (playbackPrefs.getString("playbackOption", "nextOption").equals("shuffleOption")) {
            shuffleImage.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
        }
        shuffleButton.setImageDrawable(shuffleImage);

        // A null bundle means a fresh start, so everything is read from the intent and the file.
        // Otherwise the values come from what onSaveInstanceState stored.
        if (savedInstanceState == null) {
            //Set play button accordingly
            if (prefs.getBoolean("MusicPlaying", false)) {
                pausePlayButton.setPlayState(true);
            } else {
                pausePlayButton.setPlayState(false);
            }

            // Precondition: the launching intent must carry a "paths" list and a "position" that
            // is a valid index into it.
            mPreviousPaths = extras.getStringArrayList("paths");
            mPosition = extras.getInt("position");
            mSongLength = 0;
            String path = mPreviousPaths.get(mPosition);
            // If the file is missing, no tags are read, mSongLength stays 0 (so the seek bar max
            // becomes 0), and the text views keep their layout text.
            if (new File(path).exists()) {
                metadataRetriever.setDataSource(path);
                // METADATA_KEY_DURATION is a string of milliseconds. For example, "215000" becomes
                // 215000, which is 3:35.
                mSongLength = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                title = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                artist = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                album = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                genre = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                //If don't exist, get from file name and set accordingly other unknown
                if (title != null) {
                    if (title.equals("") || title.equals(" ")) {
                        title = new File(path).getName().replace(".mp3", "").replace(".mpeg", "");
                    }
                } else
                    title = new File(path).getName().replace(".mp3", "").replace(".mpeg", "");
                // Missing or blank artist, album and genre tags are shown as "<Unknown>".
                if (artist != null) {
                    if (artist.equals("") || artist.equals(" ")) {
                        artist = "<Unknown>";
                    }
                } else
                    artist = "<Unknown>";
                if (album != null) {
                    if (album.equals("") || album.equals(" ")) {
                        album = "<Unknown>";
                    }
                } else
                    album = "<Unknown>";
                if (genre != null) {
                    if (genre.equals("") || genre.equals(" ")) {
                        genre = "<Unknown>";
                    }
                } else
                    genre = "<Unknown>";
                songTitle.setText(title);
                songArtist.setText(artist);
                // songAlbum and songGenre are null-checked because findViewById returns null when
                // the inflated layout lacks those views.
                if (songAlbum != null) {
                    songAlbum.setText(album);
                }
                if (songGenre != null) {
                    songGenre.setText(genre);
                }
                // Converts the zero-based index to one-based. Index 2 in a list of 10 shows
                // "3/10".
                songPosition.setText((mPosition + 1) + "/" + mPreviousPaths.size());
                // getEmbeddedPicture returns null when the file has no picture. imageData.length
                // then throws, and the catch loads the default artwork. If decoding yields null,
                // the image view keeps its current image.
                byte[] imageData = metadataRetriever.getEmbeddedPicture();
                Bitmap bmp;
                try {
                    bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                } catch (Exception e) {
                    bmp = BitmapFactory.decodeResource(getResources(), R.drawable.empty_artwork);
                }
                if (bmp != null) {
                    musicManagerAlbumImage.setImageBitmap(bmp);
                }
            }
            seekBar.setMax(mSongLength);
            trackLength.setText(utilities.milliSecondsToTimer(mSongLength));
            // The fragment is added without a view, under a tag, so that a recreated activity can
            // look it up again in the else branch. Its thread is then started with the track
            // length.
            secondProgressFragment = new SecondProgressFragment();
            getSupportFragmentManager().beginTransaction().add(secondProgressFragment, "SecondProgressFragment").commit();
            secondProgressFragment.startManagerThread(this, mSongLength);
        } else {
            //Set play button accordingly
            if (prefs.getBoolean("MusicPlaying", false)) {
                pausePlayButton.setPlayState(true);
            } else {
                pausePlayButton.setPlayState(false);
            }

            // The fragment is found by tag and may be null. In that case the null checks elsewhere
            // make the progress thread calls no-ops.
            secondProgressFragment = (SecondProgressFragment) getSupportFragmentManager().findFragmentByTag("SecondProgressFragment");
            mSongLength = savedInstanceState.getInt("totalLength");
            mPosition = savedInstanceState.getInt("position");
            mPreviousPaths = savedInstanceState.getStringArrayList("paths");
            title = savedInstanceState.getString("title");
            album = savedInstanceState.getString("Album");
            artist = savedInstanceState.getString("Artist");
            genre = savedInstanceState.getString("Genre");
            // The tags come from the bundle. The file is opened again only to read its artwork,
            // and only if the list is non-empty and the file still exists.
            if (mPreviousPaths != null && mPreviousPaths.size() != 0) {
                String path = mPreviousPaths.get(mPosition);
                if (new File(path).exists()) {
                    metadataRetriever.setDataSource(path);
                    songTitle.setText(title);
                    songArtist.setText(artist);
                    if (songAlbum != null) {
                        songAlbum.setText(album);
                    }
                    if (songGenre != null) {
                        songGenre.setText(genre);
                    }
                    songPosition.setText((mPosition + 1) + "/" + mPreviousPaths.size());
                    seekBar.setMax(mSongLength);
                    trackLength.setText(utilities.milliSecondsToTimer(mSongLength));
                    byte[] imageData = metadataRetriever.getEmbeddedPicture();
                    Bitmap bmp;
                    try {
                        bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                    } catch (Exception e) {
                        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.empty_artwork);
                    }
                    if (bmp != null) {
                        musicManagerAlbumImage.setImageBitmap(bmp);
                    }
                }
            }
        }

        // Theme colours are taken from static fields on Utilities and applied after the views
        // exist.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Utilities.primaryColor));
        windowLayout.setBackgroundColor(Utilities.primaryColor);
        songControls.setBackgroundColor(Utilities.primaryColor);
        // setStatusBarColor takes effect only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, and
        // both are API 21+.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Utilities.primaryDarkColor);
        }
        if (songDetails != null) {
            songDetails.setBackgroundColor(Utilities.primaryDarkColor);
        }
        if (landSongInfo != null) {
            landSongInfo.setBackgroundColor(Utilities.primaryDarkColor);
        }

        //Create the progress drawable
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.getPaint().setColor(Utilities.accentColor);
        ClipDrawable clipDrawable = new ClipDrawable(shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        //Set the progress drawable
        seekBar.setProgressDrawable(clipDrawable);

        //Create the thumb drawable
        int color = Utilities.accentColor;
        // A ShapeDrawable has no intrinsic size of its own, so the 12dp circle is converted to
        // pixels and set as both width and height, giving the SeekBar a size for the thumb.
        int thumbImageToPx = Utilities.convertDpToPx(12, this);
        ShapeDrawable thumb = new ShapeDrawable(new OvalShape());
        thumb.getPaint().setColor(color);
        thumb.setIntrinsicHeight(thumbImageToPx);
        thumb.setIntrinsicWidth(thumbImageToPx);

        //Set the thumb drawable
        seekBar.setThumb(thumb);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Restarts the progress thread that finish() or onTrimMemory may have stopped, using the
        // last known track length.
        if (secondProgressFragment != null) {
            secondProgressFragment.startManagerThread(this, mSongLength);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_music_control, menu);
        // The menu is kept so that updateMusicManagerActivity can change the heart icon later. The
        // size check ensures mPosition is a valid index before the database is queried.
        mainMenu = menu;
        if (mPreviousPaths != null && mPreviousPaths.size() > mPosition) {
            if (psqLiteAdapter.checkIfSongIsLiked(mPreviousPaths.get(mPosition))) {
                setMenuItemIcon(R.id.heart_action, menu, R.drawable.ic_heart_white_24dp);
            } else {
                setMenuItemIcon(R.id.heart_action, menu, R.drawable.ic_heart_outline_white_24dp);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The tags dialog receives the current file path, with fromSearch set to false.
            case R.id.tagsDialog:
                Bundle bundle = new Bundle();
                bundle.putString("Path", mPreviousPaths.get(mPosition));
                bundle.putBoolean("fromSearch", false);
                TagsDialogBox tagsDialogBox = new TagsDialogBox();
                tagsDialogBox.setArguments(bundle);
                tagsDialogBox.show(getSupportFragmentManager(), "tagsDialog");
                break;
            // Settings is consumed by returning true, but no action is taken.
            case R.id.action_settings:
                break;
            // The up button calls the overridden finish(), which also clears the service callback
            // and stops the progress thread.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.window_play_button:
                // Requires a bound service and a non-empty playlist. The button icon is not
                // changed here; it changes when the service's play-state broadcast arrives. The
                // progress thread is stopped and restarted after the toggle.
                if (musicService != null && mPreviousPaths != null && mPreviousPaths.size() > 0) {
                    musicService.pauseResumeSong();
                    if (secondProgressFragment != null) {
                        secondProgressFragment.stopManagerThread();
                        secondProgressFragment.startManagerThread(this, mSongLength);
                    }
                }
                break;
            case R.id.window_shuffle_button:
                // Two states. A stored "shuffleOption" turns shuffle off. Any other value,
                // including no stored value, turns it on. Each branch saves the new value, updates
                // the icon tint, shows a toast and broadcasts "EditShuffleButton" with the new
                // option.
                String keyName = playbackPrefs.getString("playbackOption", null);
                Intent shuffleButtonIn = new Intent("EditShuffleButton");
                Drawable shuffleImg;

                if (keyName != null) {
                    if (keyName.equals("shuffleOption")) {
                        playbackPrefsEditor.putString("playbackOption", "nextOption");
                        playbackPrefsEditor.apply();

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            // getDrawable(int, Theme) exists from API 21; older versions use the
                            // single-argument form.
                            shuffleImg = getResources().getDrawable(R.drawable.ic_shuffle_white_24dp, this.getTheme());
                        } else {
                            shuffleImg = getResources().getDrawable(R.drawable.ic_shuffle_white_24dp);
                        }
                        if (shuffleImg != null) {
                            // Removes the accent tint so that the plain white icon shows shuffle
                            // is off.
                            shuffleImg.setColorFilter(null);
                        }
                        shuffleButton.setImageDrawable(shuffleImg);
                        ToasterMessage.message("Shuffle all songs disabled.", this);
                        sendBroadcast(shuffleButtonIn.putExtra("playbackOption", "nextOption"));
                    } else {
                        playbackPrefsEditor.putString("playbackOption", "shuffleOption");
                        playbackPrefsEditor.apply();

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            shuffleImg = getResources().getDrawable(R.drawable.ic_shuffle_white_24dp, this.getTheme());
                        } else {
                            shuffleImg = getResources().getDrawable(R.drawable.ic_shuffle_white_24dp);
                        }
                        if (shuffleImg != null) {
                            shuffleImg.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                        }
                        shuffleButton.setImageDrawable(shuffleImg);
                        ToasterMessage.message("Shuffle all songs enabled.", this);
                        sendBroadcast(shuffleButtonIn.putExtra("playbackOption", "shuffleOption"));
                    }
                } else {
                    playbackPrefsEditor.putString("playbackOption", "shuffleOption");
                    playbackPrefsEditor.apply();

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        shuffleImg = getResources().getDrawable(R.drawable.ic_shuffle_white_24dp, this.getTheme());
                    } else {
                        shuffleImg = getResources().getDrawable(R.drawable.ic_shuffle_white_24dp);
                    }
                    if (shuffleImg != null) {
                        shuffleImg.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                    }
                    shuffleButton.setImageDrawable(shuffleImg);
                    ToasterMessage.message("Shuffle all songs enabled.", this);
                    sendBroadcast(shuffleButtonIn.putExtra("playbackOption", "shuffleOption"));
                }
                break;
            case R.id.window_backward_button:
                playPrevSong();
                break;
            case R.id.window_forward_button:
                playNextSong();
                break;
            case R.id.window_repeat_button:
                // Cycles NoRepeat to RepeatAll, RepeatAll to RepeatOne, and RepeatOne back to
                // NoRepeat. No stored value is treated like NoRepeat and moves to RepeatAll. An
                // unrecognised value does nothing. Each change is saved, drawn, toasted and
                // broadcast as "EditRepeatButton".
                String keyRepeatName = playbackPrefs.getString("RepeatMode", null);
                Intent repeatButtonIn = new Intent("EditRepeatButton");
                Drawable repeatImg;

                if (keyRepeatName != null) {
                    if (keyRepeatName.equals("NoRepeat")) {
                        playbackPrefsEditor.putString("RepeatMode", "RepeatAll");
                        playbackPrefsEditor.apply();

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            repeatImg = getResources().getDrawable(R.drawable.ic_repeat_white_24dp, this.getTheme());
                        } else {
                            repeatImg = getResources().getDrawable(R.drawable.ic_repeat_white_24dp);
                        }
                        if (repeatImg != null) {
                            repeatImg.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                        }
                        repeatButton.setImageDrawable(repeatImg);
                        ToasterMessage.message("Repeat all songs.", this);
                        sendBroadcast(repeatButtonIn.putExtra("RepeatMode", "RepeatAll"));
                    } else if (keyRepeatName.equals("RepeatAll")) {
                        playbackPrefsEditor.putString("RepeatMode", "RepeatOne");
                        playbackPrefsEditor.apply();

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            repeatImg = getResources().getDrawable(R.drawable.ic_repeat_one_white_24dp, this.getTheme());
                        } else {
                            repeatImg = getResources().getDrawable(R.drawable.ic_repeat_one_white_24dp);
                        }
                        if (repeatImg != null) {
                            repeatImg.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                        }
                        repeatButton.setImageDrawable(repeatImg);
                        ToasterMessage.message("Repeat this song.", this);
                        sendBroadcast(repeatButtonIn.putExtra("RepeatMode", "RepeatOne"));
                    } else if (keyRepeatName.equals("RepeatOne")) {
                        playbackPrefsEditor.putString("RepeatMode", "NoRepeat");
                        playbackPrefsEditor.apply();

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            repeatImg = getResources().getDrawable(R.drawable.ic_repeat_white_24dp, this.getTheme());
                        } else {
                            repeatImg = getResources().getDrawable(R.drawable.ic_repeat_white_24dp);
                        }
                        if (repeatImg != null) {
                            repeatImg.setColorFilter(null);
                        }
                        repeatButton.setImageDrawable(repeatImg);
                        ToasterMessage.message("Don't repeat.", this);
                        sendBroadcast(repeatButtonIn.putExtra("RepeatMode", "NoRepeat"));
                    }
                } else {
                    playbackPrefsEditor.putString("RepeatMode", "RepeatAll");
                    playbackPrefsEditor.apply();

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        repeatImg = getResources().getDrawable(R.drawable.ic_repeat_white_24dp, this.getTheme());
                    } else {
                        repeatImg = getResources().getDrawable(R.drawable.ic_repeat_white_24dp);
                    }
                    if (repeatImg != null) {
                        repeatImg.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                    }
                    repeatButton.setImageDrawable(repeatImg);
                    ToasterMessage.message("Repeat all songs.", this);
                    sendBroadcast(repeatButtonIn.putExtra("RepeatMode", "RepeatAll"));
                }
                break;
        }
    }

    /**
     * Same guards as the play button. mSongLength passed to the thread is whatever was last set.
     * Only updateMusicManagerActivity changes it when the track changes.
     */
    public void playNextSong() {
        if (musicService != null && mPreviousPaths != null && mPreviousPaths.size() > 0) {
            musicService.playNext();
            if (secondProgressFragment != null) {
                secondProgressFragment.stopManagerThread();
                secondProgressFragment.startManagerThread(this, mSongLength);
            }
        }
    }

    /**
     * Mirror of playNextSong, asking the service for the previous track instead.
     */
    public void playPrevSong() {
        if (musicService != null && mPreviousPaths != null && mPreviousPaths.size() > 0) {
            musicService.playPrev();
            if (secondProgressFragment != null) {
                secondProgressFragment.stopManagerThread();
                secondProgressFragment.startManagerThread(this, mSongLength);
            }
        }
    }

    /**
     * progress is a playback position in milliseconds, on the same scale as the seek bar maximum.
     * The seek bar is updated on the calling thread, while the text update is posted to the UI
     * thread.
     */
    public void updateProgressBar(final int progress) {
        if (seekBar != null) {
            seekBar.setProgress(progress);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // An undefined orientation is treated as portrait. Landscape appends "/" after the
                // time. Any other orientation value leaves the text unchanged.
                if (orientation == Configuration.ORIENTATION_PORTRAIT || orientation == Configuration.ORIENTATION_UNDEFINED) {
                    songProgress.setText(utilities.milliSecondsToTimer(progress));
                } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    songProgress.setText(utilities.milliSecondsToTimer(progress) + "/");
                }
            }
        });
    }

    /**
     * Set when the binding connects. It decides whether onDestroy unbinds and whether
     * onProgressChanged may seek.
     */
    private boolean musicServiceConnected = false;

    private ServiceConnection musicServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            // The binder is cast to the service's own binder class to reach the service instance
            // directly.
            MusicService.MusicServiceBinder musicBinder = (MusicService.MusicServiceBinder) iBinder;

            //get service
            musicService = musicBinder.getService();

            musicServiceConnected = true;

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared. onProgressChanged checks it before seeking.
            MusicControlActivity.this.musicServiceConnected = false;
        }
    };

    /**
     * Keeps the play button in step with the service. "PlayButtonStatePause" shows the paused
     * state and "PlayButtonStatePlay" shows the playing state.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("PlayButtonStatePause")) {
                pausePlayButton.setPlayState(false);
            } else if (action.equals("PlayButtonStatePlay")) {
                pausePlayButton.setPlayState(true);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only after a connection was reported, matching the flag set in
        // onServiceConnected.
        if (musicServiceConnected) {
            unbindService(musicServiceConnection);
        }
        // Any exception from unregistering, for example when the receiver is not registered, is
        // swallowed so that destruction continues.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Looks up the item by id in the given menu and replaces its icon with the drawable resource.
     */
    public void setMenuItemIcon(int actionId, Menu menu, int iconId) {
        MenuItem item = menu.findItem(actionId);
        item.setIcon(iconId);
    }

    /**
     * Clearing the static access stops the service from calling back into a finishing activity.
     * The progress thread is stopped as well.
     */
    @Override
    public void finish() {
        super.finish();
        MusicService.setMusicManagerActivityAccess(null);
        if (secondProgressFragment != null) {
            secondProgressFragment.stopManagerThread();
        }
    }

    /**
     * The keys must match those read in onCreate's restore branch, including the capitalised
     * "Album", "Artist" and "Genre".
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("totalLength", mSongLength);
        outState.putInt("position", mPosition);
        outState.putStringArrayList("paths", mPreviousPaths);
        outState.putString("Album", album);
        outState.putString("Artist", artist);
        outState.putString("title", title);
        outState.putString("Genre", genre);
    }

    /**
     * TRIM_MEMORY_UI_HIDDEN arrives when the UI is no longer visible. The progress thread is
     * stopped then and restarted in onRestart.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            if (secondProgressFragment != null) {
                secondProgressFragment.stopManagerThread();
            }
        }
    }

    /**
     * Returns the service's current progress, or 0 while no service is bound.
     */
    @Override
    public int getMPlayerProgress() {
        if (musicService != null) {
            return musicService.getMProgress();
        }
        return 0;
    }

    /**
     * Called when the service reports a new track. If the file at paths[position] is missing,
     * nothing changes, not even mPosition.
     */
    @Override
    public void updateMusicManagerActivity(ArrayList<String> paths, int position) {
        String path = paths.get(position);
        if (new File(path).exists()) {
            metadataRetriever.setDataSource(paths.get(position));
            // The new duration becomes both the seek bar maximum and the length shown in
            // trackLength.
            mSongLength = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            seekBar.setMax(mSongLength);
            title = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artist = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            album = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            genre = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);

            // Before onCreateOptionsMenu has run mainMenu is null; the menu then sets the heart
            // itself from mPosition.
            if (mainMenu != null && psqLiteAdapter.checkIfSongIsLiked(paths.get(position))) {
                setMenuItemIcon(R.id.heart_action, mainMenu, R.drawable.ic_heart_white_24dp);
            } else if (mainMenu != null) {
                setMenuItemIcon(R.id.heart_action, mainMenu, R.drawable.ic_heart_outline_white_24dp);
            }
            //If don't exist, get from file name and set accordingly other unknown
            if (title != null) {
                if (title.equals("") || title.equals(" ")) {
                    title = new File(path).getName().replace(".mp3", "").replace(".mpeg", "");
                }
            } else
                title = new File(path).getName().replace(".mp3", "").replace(".mpeg", "");
            if (artist != null) {
                if (artist.equals("") || artist.equals(" ")) {
                    artist = "<Unknown>";
                }
            } else
                artist = "<Unknown>";
            if (album != null) {
                if (album.equals("") || album.equals(" ")) {
                    album = "<Unknown>";
                }
            } else
                album = "<Unknown>";
            if (genre != null) {
                if (genre.equals("") || genre.equals(" ")) {
                    genre = "<Unknown>";
                }
            } else
                genre = "<Unknown>";
            // mPosition is updated only here. The position text uses the size of mPreviousPaths,
            // which this method does not replace with paths.
            mPosition = position;
            songTitle.setText(title);
            songArtist.setText(artist);
            trackLength.setText(utilities.milliSecondsToTimer(mSongLength));
            if (songAlbum != null) {
                songAlbum.setText(album);
            }
            if (songGenre != null) {
                songGenre.setText(genre);
            }
            songPosition.setText((mPosition + 1) + "/" + mPreviousPaths.size());
            // Same artwork handling as in onCreate: no picture leads to the default artwork, and
            // an undecodable picture keeps the previous image.
            byte[] imageData = metadataRetriever.getEmbeddedPicture();
            Bitmap bmp;
            try {
                bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            } catch (Exception e) {
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.empty_artwork);
            }
            if (bmp != null) {
                musicManagerAlbumImage.setImageBitmap(bmp);
            }
        }
    }

    /**
     * Only user drags seek the player. Progress set by updateProgressBar arrives with fromUser
     * false, so it never feeds back into seekTo.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (musicService != null && musicServiceConnected) {
            if (fromUser) {
                musicService.seekTo(progress);
            }
        }
    }

    /**
     * Nothing happens at the start of a drag. Seeking is handled continuously in
     * onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Nothing happens at the end of a drag either, because each progress change has already been
     * sent to the service.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
