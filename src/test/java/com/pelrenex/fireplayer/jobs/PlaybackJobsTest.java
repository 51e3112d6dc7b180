/*
 * Robolectric tests that play songs by tapping rows on the main screen's tabs and on the album,
 * artist, genre and playlist screens those rows open, then check the panel and the music service.
 * Playback time is simulated: finishSong advances the main looper past the rest of the song, and
 * the service then picks what follows from the repeat mode and playback option. The tests read
 * that mode and option back from the "playbackPreferences" shared preferences. Play counts and
 * likes are read through PSQLiteAdapter, and an ACTION_VIEW intent for mp3 files is resolved and
 * launched against MainActivity. setUp waits for the Songs list to fill and tearDown stops
 * Start.host after each test.
 */
package com.pelrenex.fireplayer.jobs;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.activities.SettingsActivity;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;
import com.pelrenex.fireplayer.services.MusicService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import start.Start;

import static com.pelrenex.fireplayer.jobs.User.playing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playback from the screens: the now-playing panel, repeat, shuffle and the playback settings,
 * AI order, play once, the heart, and opening a file from another app.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    // The Songs tab, sorted by title, under its "Shuffle all" row.
    private static final String[] TITLES = {"Copper Road", "Harbor Lights", "Morning Light", "Neon Pulse", "Quiet Hours"};

    private MainActivity activity;
    /**
     * The Songs tab list, held from setUp and used by tapSong and the play-once test.
     */
    private RecyclerView songs;

    @Before
    public void setUp() throws Exception {
        Start.prepare();
        activity = Start.launch().get();
        songs = Start.tabList(activity, 0, R.id.recyclerView);
        // Waits up to 60000 ms for the row above the songs plus the five songs of TITLES.
        assertTrue(Start.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() > 5, 60000));
    }

    @After
    public void tearDown() {
        Start.host.stop();
    }

    @Test
    public void theMainScreenPanelShowsAndControlsTheSong() {
        // Index 1 is Harbor Lights in TITLES.
        tapSong(1);
        // The panel has to finish sliding to COLLAPSED before its mini bar is read.
        settle(activity, SlidingUpPanelLayout.PanelState.COLLAPSED);
        assertTrue(Start.service.isPlaying());
        assertEquals("Harbor Lights", text(activity, R.id.bottomSongTitle));
        assertEquals("Aster Vale", text(activity, R.id.bottomSongArtist));

        click(activity, R.id.bottomPlayButton);
        assertFalse(Start.service.isPlaying());
        assertFalse(showsPause(activity, R.id.bottomPlayButton));
        // The latest wake lock is released on pause.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());     // paused: the CPU may sleep
        click(activity, R.id.bottomPlayButton);
        assertTrue(Start.service.isPlaying());
        assertTrue(showsPause(activity, R.id.bottomPlayButton));

        expandPanel(activity);
        assertEquals("Harbor Lights", text(activity, R.id.songTitle));
        // The n/N is the song's place in the playing list over the list's length.
        assertEquals("2/5", text(activity, R.id.songPosition));
        // The song's total time in minutes and seconds.
        assertEquals("0:02", text(activity, R.id.playbackTotal));
        // From Harbor Lights at 2/5, next plays Morning Light at 3/5 and back returns to 2/5.
        checkExpandedControls(activity, "Morning Light", "3/5", "Harbor Lights", "2/5");

        // A main screen opened before its service is bound: the panel's buttons do nothing yet.
        shadowOf(activity.getApplication()).declareComponentUnbindable(new ComponentName(activity, MusicService.class));
        // Launched after binding to MusicService was made to fail, so this screen never gets the
        // service.
        MainActivity unbound = Start.launch().get();
        for (int button : new int[]{R.id.bottomPlayButton, R.id.backwardButton, R.id.playButton, R.id.forwardButton}) {
            click(unbound, button);
        }
        // Nothing the four clicks did reached the service: the same song still plays.
        assertTrue(Start.service.isPlaying());
        assertEquals("Harbor Lights", playing());
    }

    @Test
    public void thePanelWorksOnTheAlbumArtistGenrePlaylistAndPresetScreens() {
        // Inserted before any screen is opened; the screen later opened from row 3 of the
        // Playlists tab is checked as a three-song list.
        newPlaylist("Road trip", 1, 2, 3);

        // Arguments are tab page, list, row and a view in the row, where 0 means the row itself.
        Activity album = open(1, R.id.albumsRecyclerView, 1, 0);          // First Light
        checkScreen(album, R.id.albumsViewRecyclerView, 1, "Harbor Lights", "1/2", "Morning Light", "2/2");

        Activity artist = open(2, R.id.artistsRecyclerView, 0, 0);        // Aster Vale
        checkScreen(artist, R.id.artistsViewRecyclerView, 1, "Harbor Lights", "1/2", "Morning Light", "2/2");

        Activity genre = open(4, R.id.genresRecyclerView, 0, 0);          // Ambient
        // The tapped row differs by screen: 1 on the album and artist screens, 0 on the genre and
        // user playlist screens, 3 on the preset.
        checkScreen(genre, R.id.genresViewRecyclerView, 0, "Harbor Lights", "1/2", "Morning Light", "2/2");

        Activity user = open(5, R.id.playlists_recyclerview_second, 3, 0);
        checkScreen(user, R.id.playlist_songs_recyclerview, 0, "Morning Light", "1/3", "Harbor Lights", "2/3");

        // The click goes to the row's presetPlaylistLayout view rather than to the row.
        Activity preset = open(5, R.id.playlists_recyclerview_second, 0, R.id.presetPlaylistLayout);   // Recently added
        checkScreen(preset, R.id.playlist_songs_recyclerview, 3, "Neon Pulse", "4/5", "Quiet Hours", "5/5");
    }

    @Test
    public void repeatShuffleAndPlaybackSettingsDecideWhatPlaysNext() {
        // Index 4 is Quiet Hours, the last of the five songs.
        tapSong(4);
        assertEquals("5/5", text(activity, R.id.songPosition));

        // Each click moves the repeat mode on; the stored values show the order RepeatAll,
        // RepeatOne, NoRepeat over the three clicks here.
        click(activity, R.id.repeatButton);                       // repeat all: the last song wraps
        assertEquals("RepeatAll", playbackPrefs("RepeatMode"));
        finishSong();
        assertEquals("Copper Road", text(activity, R.id.songTitle));
        assertEquals("1/5", text(activity, R.id.songPosition));

        shadowOf(activity).clickMenuItem(R.id.playback_settings);    // previous song next: wraps backwards
        Start.idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PlaybackSettingsDialog"))
                .getDialog().findViewById(R.id.prevPlayback).performClick();
        Start.idle();
        assertEquals("prevOption", playbackPrefs("playbackOption"));
        // With prevOption and RepeatAll, the song at 1/5 ends and 5/5 plays, then 4/5.
        finishSong();
        assertEquals("Quiet Hours", text(activity, R.id.songTitle));
        assertEquals("5/5", text(activity, R.id.songPosition));
        finishSong();
        assertEquals("Neon Pulse", text(activity, R.id.songTitle));
        assertEquals("4/5", text(activity, R.id.songPosition));

        click(activity, R.id.repeatButton);                       // repeat one
        assertEquals("RepeatOne", playbackPrefs("RepeatMode"));
        // Repeat one keeps the same song playing at 4/5 after it ends.
        finishSong();
        assertTrue(Start.service.isPlaying());
        assertEquals("4/5", text(activity, R.id.songPosition));

        click(activity, R.id.repeatButton);                       // no repeat, shuffle: some song of the list
        assertEquals("NoRepeat", playbackPrefs("RepeatMode"));
        click(activity, R.id.shuffleButton);
        assertEquals("shuffleOption", playbackPrefs("playbackOption"));
        finishSong();
        assertTrue(Start.service.isPlaying());
        // Shuffle may pick any song, so only the list length is checked.
        assertTrue(text(activity, R.id.songPosition).endsWith("/5"));

        click(activity, R.id.shuffleButton);                      // next, and no repeat: the last song ends it
        assertEquals("nextOption", playbackPrefs("playbackOption"));
        // Quiet Hours again, at 5/5, so its end meets NoRepeat and the next option.
        tapSong(4);
        finishSong();
        assertFalse(Start.service.isPlaying());
        assertEquals("5/5", text(activity, R.id.songPosition));
    }

    @Test
    public void aiOrderPlaysLikedThenMostPlayedAndResetClearsTheCounts() {
        // Reads the same database the app writes play counts and likes to.
        PSQLiteAdapter db = new PSQLiteAdapter(activity);
        tapSong(3);
        tapSong(3);
        tapSong(2);
        // Each tap counts one play: two taps on Neon Pulse, one on Morning Light.
        assertEquals(2, timesPlayed(db, "Neon Pulse"));
        assertEquals(1, timesPlayed(db, "Morning Light"));
        // Sets the like status of Quiet Hours, which the AI order below plays first.
        db.changeSongLikeStatus(song(db, "Quiet Hours"), false);

        shadowOf(activity).clickMenuItem(R.id.playback_settings);
        Start.idle();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PlaybackSettingsDialog"))
                .getDialog().findViewById(R.id.aiPlayback).performClick();
        // No idle is run after the option click, but tapSong idles after the tap.
        tapSong(0);
        // Tapping Copper Road starts Quiet Hours at 1/5, then Neon Pulse with 2 plays, then
        // Morning Light with 1.
        assertTrue(Start.waitFor(() -> "Quiet Hours".equals(text(activity, R.id.songTitle)), 30000));
        assertEquals("1/5", text(activity, R.id.songPosition));
        finishSong();
        assertEquals("Neon Pulse", text(activity, R.id.songTitle));
        finishSong();
        assertEquals("Morning Light", text(activity, R.id.songTitle));

        tapSong(2);                                               // a song of the same list: the AI order stays
        assertEquals("Morning Light", text(activity, R.id.songTitle));
        finishSong();
        assertEquals("Copper Road", text(activity, R.id.songTitle));
        // Copper Road follows at 4/5 because the list keeps its AI order.
        assertEquals("4/5", text(activity, R.id.songPosition));
        // Neon Pulse is 2 taps plus 1 play in the AI order; Morning Light is 1 tap plus 1 play
        // plus the re-tap.
        assertEquals(3, timesPlayed(db, "Neon Pulse"));
        assertEquals(3, timesPlayed(db, "Morning Light"));

        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ListView list = (ListView) settings.getFragmentManager().findFragmentById(R.id.settings).getView()
                .findViewById(android.R.id.list);
        String key = settings.getString(R.string.resetAi);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // The reset preference is found by its key among the list's items and clicked as the
            // user would.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
            }
        }
        // After the reset every title's count is 0.
        for (String title : TITLES) {
            assertEquals(title, 0, timesPlayed(db, title));
        }
    }

    @Test
    public void playOncePlaysTheSongAndStopsAtItsEnd() {
        // Adapter position 3 is the song at index 2, Morning Light; its menu image opens the
        // popup.
        songs.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.popupMenuImage).performClick();
        Start.idle();
        clickPopup("Play once");
        assertTrue(Start.service.isPlaying());
        assertEquals("Morning Light", text(activity, R.id.bottomSongTitle));
        finishSong();
        assertFalse(Start.service.isPlaying());
        assertEquals("Morning Light", text(activity, R.id.bottomSongTitle));
        // The service keeps the song's place, index 2, after it ends.
        assertEquals(2, Start.service.getmPosition());
    }

    @Test
    public void theHeartLikesAndUnlikesThePlayingSong() {
        tapSong(2);
        expandPanel(activity);
        click(activity, R.id.heart_action);
        assertEquals(R.drawable.ic_heart_white_24dp, heartIcon());
        // Rows of the Liked list read as title, " | ", artist.
        assertEquals(listOf("Morning Light | Aster Vale"), liked());

        click(activity, R.id.heart_action);
        assertEquals(R.drawable.ic_heart_outline_white_24dp, heartIcon());
        assertEquals(new ArrayList<String>(), liked());
    }

    @Test
    public void anMp3OpenedFromAnotherAppPlays() throws Exception {
        // A song already plays, so the opened file has to replace it.
        tapSong(1);
        File song = new File(Start.host.musicFolder, "04_neon_pulse.mp3");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "audio/mpeg")
                .setPackage(activity.getPackageName());
        // Checks that the manifest lets MainActivity handle an mp3 view intent for this package.
        assertEquals(MainActivity.class.getName(),
                activity.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        MainActivity opened = Start.launch(view).get();
        assertTrue(Start.service.isPlaying());
        assertEquals(DataSource.toDataSource(song.getPath()), shadowOf(Start.service.getmPlayer()).getDataSource());
        assertEquals("Neon Pulse", text(opened, R.id.bottomSongTitle));
        // The opened file forms a list of its own, so it shows as 1/1.
        assertEquals("1/1", text(opened, R.id.songPosition));

        // A file that is gone: nothing new plays, and the app goes on.
        Start.launch(new Intent(view).setDataAndType(Uri.fromFile(new File(Start.host.musicFolder, "gone.mp3")),
                "audio/mpeg"));
        // The data source is still the earlier file, so a missing file replaced nothing.
        assertEquals(DataSource.toDataSource(song.getPath()), shadowOf(Start.service.getmPlayer()).getDataSource());

        // A file whose tags read but that the player cannot open (its player in a wrong state throws,
        // as on a device): nothing plays, and the app goes on.
        File damaged = new File(Start.host.musicFolder, "damaged.mp3");
        // An empty file, so the player has nothing to read.
        Files.write(damaged.toPath(), new byte[0]);
        DataSource source = DataSource.toDataSource(damaged.getPath());
        // Gives the metadata reader a 2000 ms duration, so the tags read.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // Opening this source makes the player throw an IOException.
        ShadowMediaPlayer.addException(source, new IOException("damaged"));
        // EMULATE makes the shadow player throw on calls made in a wrong state.
        shadowOf(Start.service.getmPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        Start.launch(new Intent(view).setDataAndType(Uri.fromFile(damaged), "audio/mpeg"));
        assertFalse(Start.service.isPlaying());
    }

    // ---- helpers ----

    /** Taps the song at this index of the Songs tab. */
    private void tapSong(int index) {
        // Called for its effect on tab 0; the list it returns is not used.
        Start.tabList(activity, 0, R.id.recyclerView);
        // Position index + 1 because the row above the songs takes position 0.
        songs.scrollToPosition(index + 1);
        // The view holder exists only after the next layout pass.
        nextFrame();
        songs.findViewHolderForAdapterPosition(index + 1).itemView.performClick();
        Start.idle();
    }

    /** Lets the clock run to the next frame, when the screen lays out what changed. */
    private static void nextFrame() {
        // 20 ms, a little more than one 16 ms frame.
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
        Start.idle();
    }

    /** Lets the clock run to the end of the playing song. */
    private static void finishSong() {
        MediaPlayer player = Start.service.getmPlayer();
        // Runs the clock the remaining time plus 10 ms; a 2000 ms song at 1500 ms runs 510 ms,
        // just past its end, so completion fires.
        shadowOf(Looper.getMainLooper()).idleFor(player.getDuration() - player.getCurrentPosition() + 10,
                TimeUnit.MILLISECONDS);
        Start.idle();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        Start.idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Whether the play/pause button shows the pause bars (music playing). */
    private static boolean showsPause(Activity screen, int id) {
        // Reads the button's private "playing" field by reflection.
        return (Boolean) ReflectionHelpers.getField(screen.findViewById(id), "playing");
    }

    private static void expandPanel(Activity screen) {
        ((SlidingUpPanelLayout) screen.findViewById(R.id.sliding_layout))
                .setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        settle(screen, SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /** Runs the panel's slide to the state, frame by frame, as the screen would draw it. */
    private static void settle(Activity screen, SlidingUpPanelLayout.PanelState state) {
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) screen.findViewById(R.id.sliding_layout);
        // Up to 60 frames of 16 ms, about 960 ms, stopping once the state is reached;
        // computeScroll moves the slide on one step.
        for (int frame = 0; frame < 60 && panel.getPanelState() != state; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            panel.computeScroll();
        }
        Start.idle();
        // Fails if 60 frames did not bring the panel to the state.
        assertEquals(state, panel.getPanelState());
    }

    /**
     * On an expanded panel: pause and resume, next and previous with their titles and n/N, and a
     * drag of the seek bar to 1.5 s, which the position then shows.
     */
    private static void checkExpandedControls(Activity screen, String next, String nextPosition,
                                              String back, String backPosition) {
        click(screen, R.id.playButton);
        assertFalse(Start.service.isPlaying());
        assertFalse(showsPause(screen, R.id.playButton));
        click(screen, R.id.playButton);
        assertTrue(Start.service.isPlaying());
        assertTrue(showsPause(screen, R.id.playButton));

        click(screen, R.id.forwardButton);
        assertEquals(next, text(screen, R.id.songTitle));
        assertEquals(nextPosition, text(screen, R.id.songPosition));
        click(screen, R.id.backwardButton);
        assertEquals(back, text(screen, R.id.songTitle));
        assertEquals(backPosition, text(screen, R.id.songPosition));

        SeekBar seekbar = (SeekBar) screen.findViewById(R.id.seekbar);
        // Calls the listener directly with fromUser true, as a drag would.
        shadowOf(seekbar).getOnSeekBarChangeListener().onProgressChanged(seekbar, 1500, true);
        Start.idle();
        assertTrue(Start.service.getMProgress() >= 1500);
        // 1500 ms is shown as 0:01, whole seconds only.
        assertTrue(Start.waitFor(() -> "0:01".equals(text(screen, R.id.playbackPosition)), 30000));
    }

    /**
     * Taps a song row of the screen, then checks the mini bar, its play button, and the expanded
     * panel's controls (next and previous from the tapped song).
     */
    private static void checkScreen(Activity screen, int listId, int row, String title, String position,
                                    String next, String nextPosition) {
        RecyclerView list = (RecyclerView) screen.findViewById(listId);
        // Waits until the row is laid out, not just until the adapter is filled.
        assertTrue(Start.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > row
                && list.findViewHolderForAdapterPosition(row) != null, 30000));
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        Start.idle();
        assertTrue(Start.service.isPlaying());
        assertEquals(title, text(screen, R.id.bottomSongTitle));

        click(screen, R.id.bottomPlayButton);
        assertFalse(Start.service.isPlaying());
        assertFalse(showsPause(screen, R.id.bottomPlayButton));
        click(screen, R.id.bottomPlayButton);
        assertTrue(Start.service.isPlaying());
        assertTrue(showsPause(screen, R.id.bottomPlayButton));

        expandPanel(screen);
        assertEquals(title, text(screen, R.id.songTitle));
        assertEquals(position, text(screen, R.id.songPosition));
        // Going back from the next song has to return to the tapped song and its place.
        checkExpandedControls(screen, next, nextPosition, title, position);
    }

    /** Taps a row of a main-screen tab (or a view in it) and starts the screen it opens. */
    private Activity open(int page, int listId, int row, int viewId) {
        // Selects the tab page and returns its list.
        RecyclerView list = Start.tabList(activity, page, listId);
        assertTrue(Start.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > row, 30000));
        list.scrollToPosition(row);
        nextFrame();
        View item = list.findViewHolderForAdapterPosition(row).itemView;
        (viewId == 0 ? item : item.findViewById(viewId)).performClick();
        Start.idle();
        // The shadow records the started intent instead of starting the screen, so the screen is
        // built from it here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity screen;
        try {
            // Builds the named activity class with the intent and runs it through setup.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class name that does not load fails the test.
            throw new AssertionError(e);
        }
        // Album and artist rows start a scene transition that holds the main screen's layout until
        // the opened screen reports back, which the host does not do; on a device it ends then.
        ((ViewGroup) activity.getWindow().getDecorView()).suppressLayout(false);
        Start.idle();
        return screen;
    }

    /** A playlist made in the media store, as another app would, of these songs. */
    private void newPlaylist(String name, long... audioIds) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // The id of the new playlist is parsed from the inserted row's URI.
        long id = ContentUris.parseId(activity.getContentResolver()
                .insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        for (int i = 0; i < audioIds.length; i++) {
            ContentValues member = new ContentValues();
            member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioIds[i]);
            // PLAY_ORDER counts from 1 in the order the ids are given.
            member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i + 1);
            activity.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", id), member);
        }
    }

    private String playbackPrefs(String key) {
        // Mode 0 is private; null when the key was never stored.
        return activity.getSharedPreferences("playbackPreferences", 0).getString(key, null);
    }

    private static PSongs song(PSQLiteAdapter db, String title) {
        for (PSongs song : db.getSongs()) {
            // The first song with this title is returned.
            if (title.equals(song.getTitle())) return song;
        }
        // A missing title fails the test.
        throw new AssertionError("No song " + title);
    }

    private static long timesPlayed(PSQLiteAdapter db, String title) {
        return song(db, title).getTimesPlayed();
    }

    /** The drawable the cab's heart shows. */
    private int heartIcon() {
        ActionMenuItemView heart = (ActionMenuItemView) activity.findViewById(R.id.heart_action);
        // The resource id the heart's icon drawable was created from.
        return shadowOf(heart.getItemData().getIcon()).getCreatedFromResId();
    }

    /** The rows of the Liked preset playlist, opened from the Playlists tab. */
    private List<String> liked() {
        // Row 2 of the Playlists tab, clicked on its preset view.
        Activity screen = open(5, R.id.playlists_recyclerview_second, 2, R.id.presetPlaylistLayout);
        List<String> rows = Start.rows((RecyclerView) screen.findViewById(R.id.playlist_songs_recyclerview));
        // The screen is finished so it does not stay open after its rows are read.
        screen.finish();
        return rows;
    }

    private static List<String> listOf(String... items) {
        List<String> list = new ArrayList<>();
        // The returned list can be changed, unlike Arrays.asList.
        for (String item : items) list.add(item);
        return list;
    }

    /** Taps the item with this title in the popup menu shown last. */
    private static void clickPopup(String title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's list is found by searching its content view.
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // A row is either the TextView itself or a layout holding one as android.R.id.title.
            if (row instanceof TextView ? title.equals(((TextView) row).getText().toString())
                    : title.equals(((TextView) row.findViewById(android.R.id.title)).getText().toString())) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                Start.idle();
                return;
            }
        }
        // No row with this title fails the test.
        throw new AssertionError("No menu item " + title);
    }

    private static ListView findList(View view) {
        // Depth first: the first ListView found is returned, or null when none is.
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
