/*
 * Runs an Android media service that plays local audio files through one MediaPlayer and keeps the
 * current song list and index, which activities reach through the local binder and drive with
 * play, pause, next, previous and shuffle calls. Each play request resets the player, prepares it
 * asynchronously, tells any attached activity clients, and saves state flags and the index to
 * shared preferences. onPrepared then applies the saved equalizer and bass settings and starts
 * playback. When a track ends, onCompletion picks the next one from the stored playback option and
 * repeat mode. Service intents, media button events and session callbacks all lead into the same
 * play and pause methods, and the foreground media notification is built on a background task
 * after the album art lookup and rebuilt on pause and resume.
 */
package com.pelrenex.fireplayer.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.extras.Constants;
import com.pelrenex.fireplayer.extras.HandleClicks;
import com.pelrenex.fireplayer.extras.MusicIntentReceiver;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;
import com.pelrenex.fireplayer.extras.PaletteBitmap;
import com.pelrenex.fireplayer.extras.PaletteBitmapTranscoder;
import com.pelrenex.fireplayer.extras.Utilities;
import com.pelrenex.fireplayer.mediasessioncompat.MediaStyleHelper;
import com.pelrenex.fireplayer.util.AlarmReceiver;
import com.pelrenex.fireplayer.util.AlbumArtCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicService extends MediaBrowserServiceCompat implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener{

    //activity/service interaction
    private final IBinder binder = new MusicServiceBinder();

    /**
     * Broadcast after playback pauses or stops, so listeners can switch their button to the paused
     * look; playButtonPlay below is sent when a track starts or resumes.
     */
    private final Intent playButtonPause = new Intent("PlayButtonStatePause");
    private final Intent playButtonPlay = new Intent("PlayButtonStatePlay");

    /**
     * Kept so a later setTimer, stopTimer or onDestroy can cancel the alarm set earlier; both stay
     * null until setTimer runs.
     */
    private PendingIntent alarmIntent;
    private AlarmManager alarmMgr;

    /**
     * When true, onCompletion does not advance and only gives up audio focus; every play path
     * resets it to false before it starts a track.
     */
    private boolean playSongOnce = false;

    /**
     * Can be null after stopMusic releases it; each play path and a focus gain build a new one
     * through createMediaPlayer.
     */
    private MediaPlayer mPlayer;
    /**
     * Both effects are bound to the current player's audio session by createMediaPlayer, so a new
     * player also gets new effect objects.
     */
    private Equalizer mEqualizer;
    private BassBoost bassBoost;
    private BassBoost.Settings bassBoostSetting, bassBoostSettingTemp;

    /**
     * Current play queue; null until a list is played or set, and restored from the database by
     * playNext, playPrev or playSong when it is needed.
     */
    private ArrayList<PSongs> songs;

    /**
     * Index into songs of the current track, saved under "position" in mPrefs and read back in
     * onCreate and on focus gain.
     */
    private int mPosition;

    /**
     * mPrefs holds player flags, the saved index and equalizer settings; mPlaybackPrefs holds
     * playbackOption and RepeatMode; widgetPrefs holds the title, artist and art path written for
     * the widget update.
     */
    private SharedPreferences mPrefs, mPlaybackPrefs, widgetPrefs;
    private SharedPreferences.Editor mPrefsEditor, mPlaybackPrefsEditor, widgetPrefsEditor;

    /**
     * Created in onStartCommand, not onCreate, so list playback and queue restore need the service
     * to have been started at least once before they run.
     */
    private PSQLiteAdapter psqLiteAdapter;

    /**
     * Set on every focus request and null until the first one, which is why stopMusic and
     * onDestroy check it.
     */
    private AudioManager audioManager;

    /**
     * Registered for ACTION_AUDIO_BECOMING_NOISY each time a track starts and unregistered in
     * stopMusic and onDestroy.
     */
    private MusicIntentReceiver musicIntentReceiver = new MusicIntentReceiver();

    // current frequencies applied
    private boolean fqApplied = false;

    /**
     * String label of the player's last lifecycle step: MPLAYER_CREATED after setup, ON_FORCE_STOP
     * just before a playing track is stopped for another.
     */
    private String MPLAYER_MODE = null;

    //activities clients
    private static HandleClicks.MusicManagerActivityAccess musicManagerActivityAccess;
    /**
     * Activity callbacks, each null while that screen is not attached; the play paths update every
     * non-null one with the list, index and song.
     */
    private HandleClicks.MainActivityClient mainActivityClient;
    private HandleClicks.PlaylistActivityClient playlistActivityClient;
    private HandleClicks.AlbumActivityClient albumActivityClient;
    private HandleClicks.ArtistActivityClient artistActivityClient;
    private HandleClicks.GenreActivityClient genreActivityClient;

    //media session
    private MediaSessionCompat mMediaSession;

    //notification action intents
    private Intent nextIntent, prevIntent, playIntent;
    /**
     * Each wraps one of the service intents built in onStartCommand; their actions differ, so they
     * remain three separate PendingIntents even though all use request code 0.
     */
    private PendingIntent pnextIntent, pprevIntent, pplayIntent;

    //notification
    private Bitmap bitmap, icon;
    /**
     * Last values passed to CreateNotif, kept so pause and resume can rebuild the notification for
     * the same song and art with a different button.
     */
    private PSongs song;
    private boolean useBitmap;
    /**
     * Most recent notification task; it is cancelled before a new one is started.
     */
    private CreateNotif createNotif;
    /**
     * "Play" while a track plays, which makes generateAction show the pause icon; pauseMusic sets
     * "Pause" to show the play icon. It is read when a task runs, not when the task is created.
     */
    private String actionTitle;
    /**
     * Builder of the last posted notification; pauseResumeSong treats null as nothing posted yet
     * and plays the track from the start instead of resuming.
     */
    private NotificationCompat.Builder builder;

    //album art glide request
    private BitmapRequestBuilder<String, PaletteBitmap> glideRequest;


    /**
     * Android creates services through a public no-argument constructor; all setup happens in
     * onCreate.
     */
    public MusicService() {
        // Required empty public constructor
    }

    /**
     * Loads the preferences, restores the saved index, then prepares the player, its effects and
     * the media session before any command arrives.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mPrefs = getSharedPreferences("sharedPreferences", MODE_PRIVATE);
        mPlaybackPrefs = getSharedPreferences("playbackPreferences", MODE_PRIVATE);
        widgetPrefs = getSharedPreferences("com.pelrenex.fireplayer.WIDGET_PREFS", MODE_PRIVATE);

        mPrefsEditor = mPrefs.edit();
        mPlaybackPrefsEditor = mPlaybackPrefs.edit();
        widgetPrefsEditor = widgetPrefs.edit();

        // Falls back to index 0 when nothing was saved.
        mPosition = mPrefs.getInt("position", 0);
        // createMediaPlayer configures whatever mPlayer holds, so the player must be assigned
        // first.
        mPlayer = new MediaPlayer();
        createMediaPlayer();
        initMediaSession();

        //initializing glide request
        glideRequest = Glide.with(this)
                .fromString()
                .asBitmap()
                .transcode(new PaletteBitmapTranscoder(this), PaletteBitmap.class)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE);
    }

    /**
     * Runs for each startService call, including the restart the system makes with a null intent
     * for a sticky service. It rebuilds the adapter and the action intents each time, then runs
     * the method named by the intent's action; other actions, such as "doNothing", only reach the
     * media button handling below.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        psqLiteAdapter = new PSQLiteAdapter(this);

        //notification action intents
        prevIntent = new Intent(this, MusicService.class);
        playIntent = new Intent(this, MusicService.class);
        nextIntent = new Intent(this, MusicService.class);

        //setting intents actions
        prevIntent.setAction("com.pelrenex.musicservice.action.prev");
        playIntent.setAction("com.pelrenex.musicservice.action.play");
        nextIntent.setAction("com.pelrenex.musicservice.action.next");

        //pending intents
        pprevIntent = PendingIntent.getService(this, 0, prevIntent, 0);
        pplayIntent = PendingIntent.getService(this, 0, playIntent, 0);
        pnextIntent = PendingIntent.getService(this, 0, nextIntent, 0);


        //service intents
        if(intent != null && intent.getAction() != null){
            // Matched by exact string; each branch calls the same method a bound activity would
            // call.
            final String action = intent.getAction();

            if(action.equals("com.pelrenex.musicservice.action.stop")){
                stopMusic();
            }else if(action.equals("com.pelrenex.musicservice.action.prev")){
                playPrev();
            }else if(action.equals("com.pelrenex.musicservice.action.play")){
                pauseResumeSong();
            }else if(action.equals("com.pelrenex.musicservice.action.next")){
                playNext();
            }
        }

        // Intents that carry a media button key event are passed to the session, whose callback at
        // the end of the class maps them to the play methods.
        MediaButtonReceiver.handleIntent(mMediaSession, intent);
        // Asks the system to recreate the service after it is killed; the recreated call gets a
        // null intent, which the check above allows.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // A null root refuses every media browser connection, so no browsing is offered.
        return null;
    }

    /**
     * Not reached, since onGetRoot refuses every browser connection.
     */
    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {

    }

    @Override
    public void onLoadItem(String itemId, Result<MediaBrowserCompat.MediaItem> result) {
        super.onLoadItem(itemId, result);
    }

    /**
     * Schedules one alarm that fires time milliseconds from now, waking the device if needed, and
     * broadcasts to AlarmReceiver; for example, time 1800000 fires thirty minutes later. A
     * previous alarm is cancelled first, and request code 1 with FLAG_UPDATE_CURRENT reuses one
     * PendingIntent, so stopTimer and onDestroy can cancel it.
     */
    public void setTimer(int time){
        if(alarmMgr != null && alarmIntent != null){
            alarmMgr.cancel(alarmIntent);
        }

        alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction("com.rivalspps.fireplayer.SLEEP_TIMER_PLAY");
        alarmIntent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time, alarmIntent);
    }

    /**
     * Does nothing if setTimer never ran; otherwise it cancels the alarm that setTimer set.
     */
    public void stopTimer(){
        if(alarmMgr != null){
            alarmMgr.cancel(alarmIntent);
        }
    }

    /**
     * Every bind gets the same binder instance, and getService returns the live service itself, so
     * bound callers in this process call its public methods directly.
     */
    public class MusicServiceBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    //getters and setters
    public MediaPlayer getmPlayer() {
        return mPlayer;
    }

    /**
     * Configures the current mPlayer and attaches fresh equalizer and bass effects to its audio
     * session; the caller must create mPlayer first. Clearing fqApplied makes onPrepared apply the
     * saved sound settings to these new effects.
     */
    private void createMediaPlayer() {
        // The player holds a partial wake lock only while it plays, so the CPU keeps running with
        // the screen off during playback and may sleep while nothing plays.
        mPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        // Routes output to the music stream, the same stream named in every focus request.
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // This service receives the prepare, error and completion events, which drive starting and
        // advancing.
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.setOnCompletionListener(this);

        MPLAYER_MODE = "MPLAYER_CREATED";

        //setting equalizer and bass boost
        fqApplied = false;
        // Priority 0 on the player's session id; enabled at once so saved levels take effect as
        // soon as they are applied.
        mEqualizer = new Equalizer(0, mPlayer.getAudioSessionId());
        mEqualizer.setEnabled(true);

        bassBoost = new BassBoost(0, mPlayer.getAudioSessionId());
        bassBoost.setEnabled(true);
    }

    /**
     * Creates the session that receives transport controls and media buttons, advertises play,
     * pause, skip and stop, and hands its token to the browser service base class.
     */
    private void initMediaSession() {
        PlaybackStateCompat playbackStateCompat = new PlaybackStateCompat.Builder()
                .setActions(
                        PlaybackStateCompat.ACTION_PLAY
                                | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                                | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                                | PlaybackStateCompat.ACTION_PAUSE
                                | PlaybackStateCompat.ACTION_STOP).build();
        mMediaSession = new MediaSessionCompat(getApplicationContext(), "RivalsFirePlayer");
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS
                | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
        mMediaSession.setPlaybackState(playbackStateCompat);
        // Session commands go to mMediaSessionCallback; it is declared at the end of the class
        // but, as a field initialiser, is set before onCreate runs.
        mMediaSession.setCallback(mMediaSessionCallback);

        setSessionToken(mMediaSession.getSessionToken());
    }

    //notification
    private NotificationCompat.Action generateAction(String title) {

        NotificationCompat.Action action;
        // "Play" means a track is playing, so the button shows the pause icon; both variants send
        // the same play-pause key event, so the toggle is decided where that event is handled.
        if(title.equals("Play")){
            action = new NotificationCompat.Action(R.drawable.ic_pause_black_36dp, title,
                    MediaStyleHelper.getActionIntent(this, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        }else {
            action = new NotificationCompat.Action(R.drawable.ic_play_black_36dp, title,
                    MediaStyleHelper.getActionIntent(this, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        }
        return action;
    }

    /**
     * Sets the session metadata and posts the foreground media notification with previous,
     * play-pause and next buttons. With useBitmap false it uses the default artwork; with
     * useBitmap true it needs both bitmaps, and if either is null nothing is posted and the
     * earlier notification stays.
     */
    private void buildNotification(MediaSessionCompat mMediaSession,NotificationCompat.Action action,
                                   PSongs song, Bitmap bitmap, Bitmap icon, boolean useBitmap){

        if(!useBitmap){
            MediaMetadataCompat.Builder mMetadataBuilder = new MediaMetadataCompat.Builder();
            // Title and artist shown by the session and the notification come from the song; the
            // default artwork resource is decoded on each build.
            mMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, song.getTitle())
                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, song.getArtist())
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, BitmapFactory.decodeResource(getResources(), R.drawable.empty_artwork));
            mMediaSession.setMetadata(mMetadataBuilder.build());

            builder = MediaStyleHelper.from(this, mMediaSession);

            builder.setSmallIcon(R.drawable.ic_stat_fire_player_notify)
                    .setColor(Utilities.primaryDarkColor);


            // Added in this order, so the compact view indices 0, 1 and 2 below mean previous,
            // play-pause and next.
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_skip_previous_black_36dp, "Previous",
                    MediaStyleHelper.getActionIntent(this, KeyEvent.KEYCODE_MEDIA_PREVIOUS)))
                    .addAction(action)
                    .addAction(new NotificationCompat.Action(R.drawable.ic_skip_next_black_36dp, "Next",
                            MediaStyleHelper.getActionIntent(this, KeyEvent.KEYCODE_MEDIA_NEXT)));

            // The cancel button sends a stop key event through the same helper as the other
            // buttons.
            builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                    .setShowActionsInCompactView(0, 1, 2)
                    .setMediaSession(mMediaSession.getSessionToken())
                    .setShowCancelButton(true)
                    .setCancelButtonIntent(MediaStyleHelper.getActionIntent(this, KeyEvent.KEYCODE_MEDIA_STOP)));

            // The same id each time, so a new build replaces the shown notification and keeps the
            // service in the foreground.
            startForeground(Constants.NOTIFICATION_ID, builder.build());
        }else {
            // The large icon uses the icon bitmap from the art cache, while the full image goes
            // into the session metadata.
            if (useBitmap && bitmap != null && icon != null) {
                MediaMetadataCompat.Builder mMetadataBuilder = new MediaMetadataCompat.Builder();
                mMetadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, song.getTitle())
                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, song.getArtist())
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap);
                mMediaSession.setMetadata(mMetadataBuilder.build());

                builder = MediaStyleHelper.from(this, mMediaSession);

                builder.setSmallIcon(R.drawable.ic_stat_fire_player_notify).setLargeIcon(icon)
                        .setColor(Utilities.primaryDarkColor);


                builder.addAction(new NotificationCompat.Action(R.drawable.ic_skip_previous_black_36dp, "Previous",
                        MediaStyleHelper.getActionIntent(this, KeyEvent.KEYCODE_MEDIA_PREVIOUS)))
                        .addAction(action)
                        .addAction(new NotificationCompat.Action(R.drawable.ic_skip_next_black_36dp, "Next",
                                MediaStyleHelper.getActionIntent(this, KeyEvent.KEYCODE_MEDIA_NEXT)));

                builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(0, 1, 2)
                        .setMediaSession(mMediaSession.getSessionToken())
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(MediaStyleHelper.getActionIntent(this, KeyEvent.KEYCODE_MEDIA_STOP)));

                startForeground(Constants.NOTIFICATION_ID, builder.build());
            }
        }
    }

    /**
     * Builds and posts the notification off the main thread. Its constructor also copies the song
     * and art into the service fields, so later pause and resume rebuilds reuse them. Cancelling a
     * task before it starts keeps doInBackground from running at all.
     */
    private class CreateNotif extends AsyncTask<Void, Void, Void>{
        private PSongs song;
        private boolean useBitmap;
        private Bitmap bitmap;
        private Bitmap icon;

        public CreateNotif(PSongs song, Bitmap bitmap, Bitmap icon, boolean useBitmap) {
            this.song = song;
            this.useBitmap = useBitmap;
            this.bitmap = bitmap;
            this.icon = icon;

            MusicService.this.song = song;
            MusicService.this.useBitmap = useBitmap;
            MusicService.this.bitmap = bitmap;
            MusicService.this.icon = icon;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // actionTitle is read here, when the task runs, so the button matches the play state
            // at that moment.
            buildNotification(mMediaSession,generateAction(actionTitle), song, bitmap, icon, useBitmap);

            return null;
        }
    }

    /**
     * Asks the art cache for the song's album art; on success the notification shows it, and on
     * error it falls back to the default artwork. In both cases a pending earlier build is
     * cancelled first.
     */
    private void fetchBitmapFromURLAsync(final PSongs song){
        AlbumArtCache.getInstance().fetch(song.getAlbumArt(), new AlbumArtCache.FetchListener() {
            @Override
            public void onFetched(String artUrl, Bitmap bigImage, Bitmap iconImage) {

                if(createNotif != null && !createNotif.isCancelled()){
                    createNotif.cancel(true);
                }

                // Both bitmaps come from the cache; useBitmap true selects the art branch of
                // buildNotification.
                createNotif = new CreateNotif(song, bigImage, iconImage, true);
                createNotif.execute();

            }

            @Override
            public void onError(String artUrl, Exception e) {
                super.onError(artUrl, e);

                if(createNotif != null && !createNotif.isCancelled()){
                    createNotif.cancel(true);
                }

                // Null bitmaps with useBitmap false select the default-artwork branch.
                createNotif = new CreateNotif(song, null, null, false);
                createNotif.execute();
            }
        });

    }


    //equalizer setup
    public void enableOrDisableEqualizer(boolean status){
        // Does nothing if no effect exists yet.
        if (mEqualizer != null) {
            mEqualizer.setEnabled(status);
        }
    }

    public BassBoost getBassBoost(){
        return bassBoost;
    }

    public Equalizer getmEqualizer() {
        return mEqualizer;
    }

    /**
     * Read by onCompletion to choose between advancing and handing back focus.
     */
    public boolean isPlaySongOnce() {
        return playSongOnce;
    }
     public void setPlaySongOnce(boolean playSongOnce){
        this.playSongOnce = playSongOnce;
    }

    //client setters
    public HandleClicks.MainActivityClient getMainActivityClient() {
        return mainActivityClient;
    }

    /**
     * Passing null detaches that screen, and the play paths then skip it; the other client setters
     * below work the same way.
     */
    public void setMainActivityClient(HandleClicks.MainActivityClient mainActivityClient) {
        this.mainActivityClient = mainActivityClient;
    }

    public HandleClicks.PlaylistActivityClient getPlaylistActivityClient() {
        return playlistActivityClient;
    }

    public void setPlaylistActivityClient(HandleClicks.PlaylistActivityClient playlistActivityClient) {
        this.playlistActivityClient = playlistActivityClient;
    }

    public HandleClicks.AlbumActivityClient getAlbumActivityClient() {
        return albumActivityClient;
    }

    public void setAlbumActivityClient(HandleClicks.AlbumActivityClient albumActivityClient) {
        this.albumActivityClient = albumActivityClient;
    }

    public HandleClicks.ArtistActivityClient getArtistActivityClient() {
        return artistActivityClient;
    }

    public void setArtistActivityClient(HandleClicks.ArtistActivityClient artistActivityClient) {
        this.artistActivityClient = artistActivityClient;
    }

    public HandleClicks.GenreActivityClient getGenreActivityClient() {
        return genreActivityClient;
    }

    public void setGenreActivityClient(HandleClicks.GenreActivityClient genreActivityClient) {
        this.genreActivityClient = genreActivityClient;
    }

    /**
     * Static, so it is shared across service instances and survives this one being destroyed and
     * recreated.
     */
    public static HandleClicks.MusicManagerActivityAccess getMusicManagerActivityAccess() {
        return musicManagerActivityAccess;
    }

    public static void setMusicManagerActivityAccess(HandleClicks.MusicManagerActivityAccess musicManagerActivityAccess) {
        MusicService.musicManagerActivityAccess = musicManagerActivityAccess;
    }

    //song position getters and setters
    public int getmPosition() {
        return mPosition;
    }

    public void setmPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    //songs array getters and setters
    public ArrayList<PSongs> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<PSongs> songs) {
        this.songs = songs;
    }

    /**
     * Moves one track forward and plays it, stopping at the end without wrapping; for a five-song
     * list at index 4 the check 5 <= 4 fails and nothing happens. With no list in memory it
     * restores the last played list from the database and keeps it as the current list.
     */
    public void playNext() {

        //if a played list is loaded
        if(songs != null){
            if(mPosition + 1 <= songs.size() - 1){
                ++mPosition;
                playSong(songs, mPosition);
            }
        }else {
            //otherwise restore the last played list
            songs = psqLiteAdapter.getPlayedSongs();
            if(songs != null){
                if(mPosition + 1 <= songs.size() - 1){
                    ++mPosition;
                    playSong(songs, mPosition);
                }
            }
        }
    }

    /**
     * Moves one track back and plays it; at index 0 nothing happens. With no list in memory it
     * first restores the last played list, which stays current even when no step is taken.
     */
    public void playPrev() {

        //if a played list is loaded
        if(songs != null){
            if(mPosition - 1 >= 0){
                --mPosition;
                playSong(songs, mPosition);
            }
        }else {
            //otherwise restore the last played list
            songs = psqLiteAdapter.getPlayedSongs();

            if(mPosition - 1 >= 0){
                if(songs != null){
                    --mPosition;
                    playSong(songs, mPosition);
                }
            }
        }
    }

    /**
     * Plays a random index from 0 to size minus 1, so the current track can be picked again. An
     * empty list makes nextInt throw IllegalArgumentException, which is caught, so nothing plays.
     * The passed list also becomes the current list through playSong.
     */
    public void playShuffle(ArrayList<PSongs> songs){

        if(songs != null){
            try {
                Random rand = new Random();
                mPosition = rand.nextInt(songs.size());
                playSong(songs, mPosition);

            }catch (IndexOutOfBoundsException | IllegalArgumentException e){
            }
        }
    }

    /**
     * Forwards to the attached main activity client and does nothing when none is attached.
     */
    public void playShuffleFromMainActivity(ArrayList<PSongs> songs){
        if(mainActivityClient != null){
            mainActivityClient.playShuffle(songs);
        }
    }

    /**
     * Forwards to the main activity client in the same way; without one attached, the call has no
     * effect.
     */
    public void playSongOnceSetupFromMainActivity(int position, ArrayList<PSongs> songs){
        if(mainActivityClient != null){
            mainActivityClient.playSongOnce(position, songs);
        }
    }


    /**
     * BassBoost strengths run from 0 to 1000; the call is ignored if the effect is missing.
     */
    public void setBassStrength(short level){
        if(bassBoost != null){
            bassBoost.setStrength(level);
        }
    }

    public short getBassStrength(){
        // Returns 0 when no effect exists, the same value as no boost.
        return (bassBoost != null) ? bassBoost.getRoundedStrength() : 0;
    }


    /**
     * Plays a single file outside any list. songs and mPosition are left as they are; clients
     * receive a list that holds only this song.
     */
    public void playSong(Uri songPath) {
        // Marks playback as active for the next notification rebuild; this path does not build a
        // notification itself.
        actionTitle = "Play";

        // Built only for client updates. It has no id, so play counts are not recorded for it.
        PSongs song = new PSongs();
        ArrayList<PSongs> openedSongs = new ArrayList<>();
        openedSongs.add(song);

        MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();

        // These defaults are kept when the file is not an existing .mp3.
        String titleStr = "<Unknown>";
        String artistStr = "<Unknown>";
        String albumStr = "<Unknown>";
        String genreStr = "<Unknown>";
        String durationString;

        int duration = 0;

        // Metadata is read only for .mp3 files that exist. Other files play with "<Unknown>" fields
        // and a duration of 0.
        if(songPath.getPath().endsWith(".mp3") && new File(songPath.getPath()).exists()){

            mRetriever.setDataSource(songPath.getPath());//we set the data source for metadata receiver
            titleStr = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            artistStr = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            durationString = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration comes back as milliseconds in text form.
            duration = Integer.parseInt(durationString);
            albumStr = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            genreStr = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            mRetriever.getEmbeddedPicture();

            //applying correct titles
            if(titleStr == null || titleStr.equals("") || titleStr.equals(" ")){
                titleStr = "<Unknown>";
            }

            // As with the title, only empty and single-space values become "<Unknown>"; album and
            // genre get no fallback, so they keep whatever the retriever returned, possibly null.
            if(artistStr == null || artistStr.equals("") || artistStr.equals(" ")){
                artistStr = "<Unknown>";
            }
        }

        //initializing song values
        song.setTitle(titleStr);
        song.setArtist(artistStr);
        song.setAlbum(albumStr);
        song.setGenre(genreStr);
        song.setDuration(duration);
        song.setPath(songPath.getPath());

        // Registered on each play so that the audio becoming noisy reaches musicIntentReceiver
        // while a track is playing.
        IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(musicIntentReceiver,intentFilter);

        // stopMusic releases and clears the player, so the next play builds a new one with new
        // effects.
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            createMediaPlayer();
        }

        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // Nothing plays, and no client or preference changes, unless focus is granted at once.
        if (result == AudioManager.AUDIOFOCUS_GAIN) {
            File newSongFile = new File(songPath.getPath());
            // A missing file also ends the call quietly, after focus has already been taken.
            if(newSongFile.exists()){
                setPlaySongOnce(false);

                // Start playback.

                mMediaSession.setActive(true);

                /*--------------------------------------Playing----------------------------------------------------*/
                if (mPlayer.isPlaying()) {
                    // Recorded just before the playing track is stopped for the new one.
                    MPLAYER_MODE = "ON_FORCE_STOP";
                    mPlayer.stop();
                }

                // reset returns the player to its idle state, the only state where setDataSource
                // is allowed; without it, a second song would make setDataSource throw
                // IllegalStateException.
                mPlayer.reset();
                try {
                    mPlayer.setDataSource(newSongFile.getPath());
                } catch (IOException e) {
                    // The player stays idle and no client is told, so the screens keep their
                    // previous state.
                    return;
                }

                // Returns at once; onPrepared starts playback when the file is ready.
                mPlayer.prepareAsync();

                // Clients get a one-item list with index 0 that describes the opened file.
                if (mainActivityClient != null) {
                    mainActivityClient.updateMainActivity(openedSongs, 0, song);
                }

                if (albumActivityClient != null) {
                    albumActivityClient.updateAlbumActivity(openedSongs, 0, song);
                }

                if (artistActivityClient != null) {
                    artistActivityClient.updateArtistActivity(openedSongs, 0, song);
                }

                if (genreActivityClient != null) {
                    genreActivityClient.updateGenreActivity(openedSongs, 0, song);
                }

                if (playlistActivityClient != null) {
                    playlistActivityClient.updatePlaylistActivity(openedSongs, 0, song);
                }

                // The index saved here is the unchanged list index, since the opened file has no
                // place in any list.
                mPrefsEditor.putBoolean("playerState", true);
                mPrefsEditor.putBoolean("SongSelected", true);
                mPrefsEditor.putInt("position", mPosition);
                mPrefsEditor.apply();

                mPrefsEditor.putBoolean("MusicPlaying", true);
                mPrefsEditor.apply();

                // This path writes no widget values and builds no notification.
                sendBroadcast(playButtonPlay);

            }
        }

    }

    /**
     * Main play path. It makes the given list and index current, counts the play, then starts the
     * track at mPosition through asynchronous prepare and tells every attached client and the
     * widget before it rebuilds the notification. mPosition must lie between 0 and size minus 1.
     */
    public void playSong(ArrayList<PSongs> songs, int mPosition){
        actionTitle = "Play";
        // Compared by reference: the list is saved as the played list only when a different list
        // object arrives, so replaying the stored list or stepping through it writes nothing.
        if(this.songs != songs){
            psqLiteAdapter.putPlayedSongs(songs);
        }

        // A null argument means replaying the list saved in the database.
        if(songs == null){
            songs = psqLiteAdapter.getPlayedSongs();

        }

        // Stored before any check, so the index moves even if focus is refused or the file is
        // missing.
        this.songs = songs;
        this.mPosition = mPosition;

        if(songs != null){
            PSongs song = songs.get(mPosition);
            // The counts are raised as soon as a track is chosen, before the focus and file checks
            // below.
            psqLiteAdapter.incrementTimesPlayed(song.getId());
            psqLiteAdapter.incrementArtistTimesPlayed(song.getArtistId());

            IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            registerReceiver(musicIntentReceiver,intentFilter);

            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
                createMediaPlayer();
            }

            audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            if (result == AudioManager.AUDIOFOCUS_GAIN) {
                if(new File(song.getPath()).exists()){
                    setPlaySongOnce(false);

                    // Start playback.
                    
                    mMediaSession.setActive(true);

                    /*--------------------------------------Playing----------------------------------------------------*/
                    if (mPlayer.isPlaying()) {
                        MPLAYER_MODE = "ON_FORCE_STOP";
                        mPlayer.stop();
                    }

                    mPlayer.reset();
                    try {
                        mPlayer.setDataSource(song.getPath());
                    } catch (IOException e) {
                        return;
                    }

                    mPlayer.prepareAsync();

                    if (mainActivityClient != null) {
                        mainActivityClient.updateMainActivity(songs, mPosition, song);
                    }

                    if (albumActivityClient != null) {
                        albumActivityClient.updateAlbumActivity(songs, mPosition, song);
                    }

                    if (artistActivityClient != null) {
                        artistActivityClient.updateArtistActivity(songs, mPosition, song);
                    }

                    if (genreActivityClient != null) {
                        genreActivityClient.updateGenreActivity(songs, mPosition, song);
                    }

                    if (playlistActivityClient != null) {
                        playlistActivityClient.updatePlaylistActivity(songs, mPosition, song);
                    }

                    if (musicManagerActivityAccess != null) {
                        ArrayList<String> paths = new ArrayList<>();
                        // The music manager screen receives only paths, in list order, with the
                        // same index.
                        for (PSongs pSong : songs) paths.add(pSong.getPath());
                        musicManagerActivityAccess.updateMusicManagerActivity(paths, mPosition);
                    }

                    mPrefsEditor.putBoolean("playerState", true);
                    mPrefsEditor.putBoolean("SongSelected", true);
                    mPrefsEditor.putInt("position", mPosition);
                    mPrefsEditor.apply();

                    mPrefsEditor.putBoolean("MusicPlaying", true);
                    mPrefsEditor.apply();

                    widgetPrefsEditor.putString("title", song.getTitle());
                    widgetPrefsEditor.putString("Artist", song.getArtist());
                    widgetPrefsEditor.putString("ArtPath", song.getAlbumArt());
                    // commit writes synchronously, so the values are stored before the widget
                    // update broadcast below goes out.
                    widgetPrefsEditor.commit();

                    sendBroadcast(new Intent("com.pelrenex.fireplayer.UPDATE_WIDGET_FROM_SERVICE"));

                    sendBroadcast(playButtonPlay);

                    // Art is looked up asynchronously; a song without art gets the default
                    // notification straight away.
                    if (song.getAlbumArt() != null) {
                        fetchBitmapFromURLAsync(song);
                    } else {
                        if(createNotif != null){
                            createNotif.cancel(true);
                        }
                        createNotif = new CreateNotif(song, null, null, false);
                        createNotif.execute();
                    }

                }
            }
        }
    }

    /**
     * Plays a track chosen from another list by finding the same song in the current list with
     * indexOf, so matching depends on PSongs equality; for current list [A, B, C], list [C, A] and
     * position 0, mPosition becomes 2. If the song is absent, indexOf gives -1 and get throws;
     * with no current list a NullPointerException is thrown. Both are caught and nothing plays.
     * The current list is neither changed nor saved.
     */
    public void playSongAI(ArrayList<PSongs> songs, int position) {
        actionTitle = "Play";

        try {
            mPosition = this.songs.indexOf(songs.get(position));
            PSongs song = this.songs.get(mPosition);
            psqLiteAdapter.incrementTimesPlayed(song.getId());
            psqLiteAdapter.incrementArtistTimesPlayed(song.getArtistId());

            IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            registerReceiver(musicIntentReceiver,intentFilter);

            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
                createMediaPlayer();
            }

            audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);

            if (result == AudioManager.AUDIOFOCUS_GAIN) {
                if(new File(song.getPath()).exists()){
                    setPlaySongOnce(false);

                    // Start playback.

                    mMediaSession.setActive(true);

                    /*--------------------------------------Playing----------------------------------------------------*/
                    if (mPlayer.isPlaying()) {
                        MPLAYER_MODE = "ON_FORCE_STOP";
                        mPlayer.stop();
                    }

                    mPlayer.reset();
                    try {
                        mPlayer.setDataSource(song.getPath());
                    } catch (IOException e) {
                        return;
                    }

                    mPlayer.prepareAsync();

                    // Clients get the other list and its position, while the saved index refers to
                    // the current list.
                    if (mainActivityClient != null) {
                        mainActivityClient.updateMainActivity(songs, position, song);
                    }

                    if (albumActivityClient != null) {
                        albumActivityClient.updateAlbumActivity(songs, position, song);
                    }

                    if (artistActivityClient != null) {
                        artistActivityClient.updateArtistActivity(songs, position, song);
                    }

                    if (genreActivityClient != null) {
                        genreActivityClient.updateGenreActivity(songs, position, song);
                    }

                    if (playlistActivityClient != null) {
                        playlistActivityClient.updatePlaylistActivity(songs, position, song);
                    }

                    mPrefsEditor.putBoolean("playerState", true);
                    mPrefsEditor.putBoolean("SongSelected", true);
                    mPrefsEditor.putInt("position", mPosition);
                    mPrefsEditor.apply();

                    mPrefsEditor.putBoolean("MusicPlaying", true);
                    mPrefsEditor.apply();

                    sendBroadcast(playButtonPlay);

                    if (song.getAlbumArt() != null) {
                        fetchBitmapFromURLAsync(song);
                    } else {
                        if(createNotif != null && !createNotif.isCancelled()){
                            createNotif.cancel(true);
                        }
                        createNotif = new CreateNotif(song, null, null, false);
                        createNotif.execute();
                    }

                }
            }
        }catch (NullPointerException | IndexOutOfBoundsException e){

        }
    }


    /**
     * Toggles playback. With playerState false, as after stopMusic or a fresh start, it plays the
     * saved list at mPosition. Otherwise a playing track is paused, and a paused one resumes once
     * focus is granted.
     */
    public void pauseResumeSong() {

        if(mPrefs.getBoolean("playerState", false)){
            if(mPlayer != null){
                if(mPlayer.isPlaying()){
                    pauseMusic();
                }else {
                    audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                    int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);

                    if (result == AudioManager.AUDIOFOCUS_GAIN) {
                        // Starts the service so it stays alive after clients unbind; "doNothing"
                        // matches no branch in onStartCommand.
                        startService(new Intent(this, MusicService.class).setAction("doNothing"));

                        // No notification has been built yet, so the track is loaded and played
                        // from its start instead of resumed.
                        if(builder == null){
                            playSong(songs, mPosition);
                        }else {
                            actionTitle = "Play";

                            // The notification is rebuilt with the pause button only if a
                            // notification task was made before.
                            if(createNotif != null){
                                createNotif.cancel(true);
                                createNotif = new CreateNotif(song, bitmap, icon, useBitmap);
                                createNotif.execute();
                            }

                            // Resumes from where the pause left off, without preparing again.
                            mPlayer.start();

                            mPrefsEditor.putBoolean("MusicPlaying", true);
                            mPrefsEditor.apply();

                            sendBroadcast(playButtonPlay);
                        }
                    }
                }
            }
        }else {
            playSong(songs, mPosition);
        }
    }

    /**
     * The position is in milliseconds; the call is ignored while the player is released.
     */
    public void seekTo(int mProgress) {
        if(mPlayer != null){
            mPlayer.seekTo(mProgress);
        }
    }

    public int getCurrentPlayerPosition(){
        // Returns 0 while the player is released.
        return getmPlayer() != null ? getmPlayer().getCurrentPosition() : 0;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        // Returning true tells MediaPlayer the error is handled, so onCompletion is not called
        // after an error and the queue does not advance.
        return true;

    }

    /**
     * Chooses what plays after a track ends. RepeatOne replays mPosition and RepeatAll wraps
     * around the list; otherwise the option decides: nextOption steps forward, prevOption steps
     * back, shuffleOption picks at random, and AI_PLAYBACK always steps forward. Nothing follows a
     * single play or a stopped player.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if(!playSongOnce){
            String playbackMode = mPlaybackPrefs.getString("playbackOption", null);
            String repeatMode = mPlaybackPrefs.getString("RepeatMode", null);

            // playerState false means the player was stopped, so nothing should follow.
            if(mPrefs.getBoolean("playerState", false)){

                if(playbackMode != null){
                    if(playbackMode.equals("nextOption")){
                        if(repeatMode != null && !repeatMode.equals("NoRepeat")){
                            if(repeatMode.equals("RepeatOne")){
                                playSong(songs, mPosition);
                            }else if(repeatMode.equals("RepeatAll")){
                                // For three songs at index 2, 2 + 1 >= 3, so the index wraps to 0
                                // and the first track plays.
                                if(getmPosition() + 1 >= songs.size()){
                                    setmPosition(0);
                                    playSong(songs, mPosition);
                                }else {
                                    playNext();
                                }
                            }

                        }else {
                            playNext();
                        }
                    }else if(playbackMode.equals("prevOption")){
                        if(repeatMode != null && !repeatMode.equals("NoRepeat")){
                            if(repeatMode.equals("RepeatOne")){
                                playSong(songs, mPosition);
                            }else if(repeatMode.equals("RepeatAll")){
                                // Going backwards, RepeatAll wraps from the first track to the
                                // last and otherwise steps back.
                                if(getmPosition() - 1 < 0){
                                    setmPosition(songs.size() - 1);
                                    playSong(songs, mPosition);
                                }else {
                                    playPrev();
                                }
                            }

                        }else {
                            playPrev();
                        }
                    }else if(playbackMode.equals("shuffleOption")){
                        // In shuffle, RepeatAll walks the list in order and wraps; only NoRepeat
                        // or a missing mode picks a random track.
                        if(repeatMode != null && !repeatMode.equals("NoRepeat")){
                            if(repeatMode.equals("RepeatOne")){
                                playSong(songs, mPosition);
                            }else if(repeatMode.equals("RepeatAll")){
                                if(getmPosition() + 1 >= songs.size()){
                                    setmPosition(0);
                                    playSong(songs, mPosition);
                                }else {
                                    playNext();
                                }
                            }

                        }else {
                            playShuffle(songs);
                        }
                    }else if(playbackMode.equals("AI_PLAYBACK")){
                        // The repeat mode is ignored here, so playback stops after the last track.
                        playNext();
                    }else {
                        // Any other stored option behaves like nextOption.
                        if(repeatMode != null && !repeatMode.equals("NoRepeat")){
                            if(repeatMode.equals("RepeatOne")){
                                playSong(songs, mPosition);
                            }else if(repeatMode.equals("RepeatAll")){
                                if(getmPosition() + 1 >= songs.size()){
                                    setmPosition(0);
                                    playSong(songs, mPosition);
                                }else {
                                    playNext();
                                }
                            }

                        }else {
                            playNext();
                        }
                    }

                }else {
                    // With no stored option, the repeat modes act as they do for nextOption; with
                    // no repeat, nextOption is stored so later completions take the branch above.
                    if(repeatMode != null && !repeatMode.equals("NoRepeat")){
                        if(repeatMode.equals("RepeatOne")){
                            playSong(songs, mPosition);
                        }else if(repeatMode.equals("RepeatAll")){
                            if(getmPosition() + 1 >= songs.size()){
                                setmPosition(0);
                                playSong(songs, mPosition);
                            }else {
                                playNext();
                            }
                        }

                    }else {
                        mPlaybackPrefsEditor.putString("playbackOption", "nextOption");
                        mPlaybackPrefsEditor.apply();

                        playNext();
                    }
                }
            }
        }else {
            // A single play ends here and focus is handed back; audioManager was set when the
            // track started.
            audioManager.abandonAudioFocus(this);
        }

    }

    /**
     * Applies the saved sound settings when the equalizer is enabled in preferences, then starts
     * playback in every case.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        final boolean EQEnabled = mPrefs.getBoolean("EQStatus", false);

        if(EQEnabled){
            // fqApplied is set true after the first successful application and cleared when
            // createMediaPlayer makes new effects, so equalizer and bass settings are applied on the
            // first prepare of each player.
            if(!fqApplied){
                final boolean customFqEnabled = mPrefs.getBoolean("CUSTOMFQ", false);

                if(customFqEnabled){
                    // Stored values are offsets from the lowest band level, in millibels; with a
                    // minimum of -1500, a stored 1500 sets the band to 0. The loop stops at the
                    // shorter of the stored list and the device's bands.
                    final ArrayList<Integer> freqs = psqLiteAdapter.getFreqs();
                    final short minEqLevel = getmEqualizer().getBandLevelRange()[0];
                    final short numberOfBands = getmEqualizer().getNumberOfBands();
                    for (short i = 0; i < freqs.size() && i < numberOfBands; i++) {
                        int value = freqs.get(i) + minEqLevel;
                        mEqualizer.setBandLevel(i, (short) value);
                    }
                }else {
                    final short numberOfPresets = mEqualizer.getNumberOfPresets();
                    // Indices at or past the built-in preset count select custom presets stored in
                    // the database.
                    final short presetPosition = (short) mPrefs.getInt("Preset", 0);

                    usePreset(presetPosition, numberOfPresets, null);
                }

                // Applied after the preset, so BassLevel overrides the bass value that a custom
                // preset file sets.
                setBassStrength((short) mPrefs.getInt("BassLevel", 0));

                fqApplied = true;
            }
        }

        mPlayer.start();
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        // A short loss pauses without touching MusicPlaying, so the gain branch can resume the
        // track.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            //待机
            mPlayer.pause();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            //获得焦点
            mPosition = mPrefs.getInt("position", 0);

            // A new player is only set up here; it is not loaded or started.
            if (mPlayer == null) {
                mPlayer = new MediaPlayer();
                createMediaPlayer();
            }else if (!mPlayer.isPlaying() && mPrefs.getBoolean("MusicPlaying", false)){
                // The song a transient loss paused goes on from where it stopped.
                mPlayer.start();
            }

            // Undoes the ducking below.
            mPlayer.setVolume(1.0f, 1.0f);

        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // A lasting loss hands back focus and pauses through pauseMusic, which clears
            // MusicPlaying so a later gain does not resume.
            audioManager.abandonAudioFocus(this);
            pauseMusic();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            //焦点短暂失去
            if (mPlayer.isPlaying()) {
                // Ducks to 10% while another app holds focus briefly and allows ducking.
                mPlayer.setVolume(0.1f, 0.1f);
            }
        }
    }

    /**
     * Stops and releases the player, hands back focus, clears the playing and sleep timer flags,
     * and leaves the foreground, which removes the notification. The play paths build a new player
     * afterwards.
     */
    public void stopMusic() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()){
                mPlayer.stop();
            }

            mPlayer.release();
            mPlayer = null;
            // Inside the null check, so a second call does not unregister the receiver again.
            unregisterReceiver(musicIntentReceiver);
        }

        if(audioManager != null){
            audioManager.abandonAudioFocus(this);
        }

        mPrefsEditor.putBoolean("SleepTimerEnabled", false);
        mPrefsEditor.putBoolean("MusicPlaying", false);
        mPrefsEditor.putBoolean("playerState", false);
        mPrefsEditor.putBoolean("AI_PLAYLIST_SETTED", false);
        mPrefsEditor.apply();

        sendBroadcast(playButtonPause);

        // stopSelf ends the started state; the service stays alive while clients remain bound.
        stopSelf();

        stopForeground(true);
    }

    /**
     * Pauses, records the state and, if a notification task exists, rebuilds the notification with
     * the play button. The paused player is kept, and stopSelf lets the service end once no client
     * is bound.
     */
    public void pauseMusic() {
        actionTitle = "Pause";

        if(mPlayer != null){
            if(mPlayer.isPlaying()){
                mPlayer.pause();
            }
        }

        mPrefsEditor.putBoolean("MusicPlaying", false);
        mPrefsEditor.apply();
        sendBroadcast(playButtonPause);

        stopSelf();

        if(createNotif != null){
            createNotif.cancel(true);
            createNotif = new CreateNotif(song, bitmap, icon, useBitmap);
            createNotif.execute();
        }
    }

    /**
     * getCurrentPosition throws IllegalStateException in some player states; those states and a
     * released player both give 0.
     */
    public int getMProgress() {
        try {
            if(mPlayer != null){
                return mPlayer.getCurrentPosition();
            }
        }catch (IllegalStateException e){
            return 0;
        }

        return 0;
    }

    /**
     * Applies a preset by index. Indices below number are built-in presets; when presetName is
     * given, a stored index applies only if the device's preset at that index has the same name.
     * Higher indices select custom preset files: with 5 built-in presets, index 6 reads the second
     * custom file.
     */
    public void usePreset(short presetPosition, short number, String presetName){
        if(presetPosition >= number){
            //custom presets
            ArrayList<String> customPresets = psqLiteAdapter.getPresets();
            presetPosition = (short) (presetPosition - number);
            FileInputStream fis;
            try {
                File filePath = new File(customPresets.get(presetPosition));
                if(filePath.exists()){
                    ArrayList<Integer> presets = new ArrayList<>();
                    fis = new FileInputStream(filePath);
                    InputStreamReader isr = new InputStreamReader(fis);
                    BufferedReader bf = new BufferedReader(isr);
                    String str;
                    // One integer per line: the first values are band offsets from the lowest
                    // level, and the last is the bass strength.
                    while ((str = bf.readLine()) != null) {
                        presets.add(Integer.valueOf(str));
                    }

                    final short minEqLevel = getmEqualizer().getBandLevelRange()[0];
                    final short nbands = getmEqualizer().getNumberOfBands();
                    // The file must hold at least as many values as the device has bands.
                    for (short i = 0; i < nbands; i++) {
                        int value = presets.get(i) + minEqLevel;
                        mEqualizer.setBandLevel(i, (short) value);
                    }

                    //the last value of a custom preset is the bass strength
                    if(bassBoost != null){
                        bassBoost.setStrength(presets.get(presets.size() - 1).shortValue());
                    }
                }

            } catch (IOException e) {
            }
        }else {
            //inbuilt presets
            if(presetName != null){
                String presetNameFromEQ = mEqualizer.getPresetName(presetPosition);

                if(presetNameFromEQ.equals(presetName)){
                    mEqualizer.usePreset(presetPosition);
                }
            }else {
                mEqualizer.usePreset(presetPosition);
            }
        }
    }


    /**
     * Returns false while the player is released.
     */
    public boolean isPlaying(){
        return mPlayer != null ? mPlayer.isPlaying() : false;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Releases the player, equalizer, alarm, session, focus and receiver, then clears the playing
     * flags and tells listeners that playback stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }

            mEqualizer.release();
            mPlayer.release();
            mPlayer = null;

        }

        if(alarmMgr != null){
            alarmMgr.cancel(alarmIntent);
        }

        //releasing media session
        if(mMediaSession != null){
            mMediaSession.setActive(false);
            mMediaSession.release();
        }

        if(audioManager != null){
            audioManager.abandonAudioFocus(this);
        }

        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which happens when no track started or when stopMusic already unregistered it.
            unregisterReceiver(musicIntentReceiver);

        }catch (IllegalArgumentException e){
        }

        mPrefsEditor.putBoolean("playerState", false);
        mPrefsEditor.putBoolean("MusicPlaying", false);
        mPrefsEditor.putBoolean("AI_PLAYLIST_SETTED", false);
        mPrefsEditor.putBoolean("SleepTimerEnabled", false);
        mPrefsEditor.apply();

        sendBroadcast(playButtonPause);

        stopForeground(true);

    }

    //media session callback
    private final MediaSessionCompat.Callback mMediaSessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {

            // The base class turns media key events into the calls below.
            return super.onMediaButtonEvent(mediaButtonEvent);
        }

        @Override
        public void onPlay() {
            super.onPlay();

            // Goes through pauseResumeSong, so a play request while a track plays pauses it.
            pauseResumeSong();
        }

        @Override
        public void onPause() {
            super.onPause();

            pauseMusic();
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();

            playNext();
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();

            playPrev();
        }

        @Override
        public void onSeekTo(long pos) {
            // Only the base call runs, so the player position does not change.
            super.onSeekTo(pos);
        }

        @Override
        public void onStop() {
            super.onStop();

            // The same full stop as the stop service action.
            stopMusic();
        }
    };
}
