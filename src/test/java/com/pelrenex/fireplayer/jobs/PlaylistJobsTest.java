/*
 * Robolectric tests drive the playlist features through the app's own screens, as a user would,
 * and then check the outcome in the content resolver's playlist tables, in the music service's
 * queue and in the rows on screen. Before each test, setUp launches the main activity and waits
 * until the songs tab has loaded. A test seeds playlists straight through the resolver with
 * newPlaylist, then acts through helpers that find a row by its text, tap popup-menu items and
 * press buttons of dialogs looked up by fragment tag. Every UI helper calls Start.idle after
 * acting, so queued main-thread work finishes before the next lookup or assertion.
 */
package com.pelrenex.fireplayer.jobs;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.activities.PlaylistActivity;
import com.pelrenex.fireplayer.activities.PresetPlaylistActivity;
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
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import start.Start;

import static com.pelrenex.fireplayer.jobs.User.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The playlist jobs, tried as a user does them from the start. Playlists live in the MediaStore
 * stand-in; the tests read its playlist rows and members, and what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistJobsTest {

    /**
     * The preset rows that head the Playlists tab. Row counts passed to playlistsTab include them,
     * so two user playlists give 5 rows.
     */
    private static final List<String> PRESETS = Arrays.asList("Recently added", "Recently played", "Liked");

    /**
     * Set again by setUp for every test; resolver is the main activity's resolver, which the
     * MediaStore helpers below use to seed and read rows.
     */
    private MainActivity activity;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        Start.prepare();
        activity = Start.launch().get();
        resolver = activity.getContentResolver();
        // The songs list is on tab page 0. The test asserts that waitFor sees six adapter items
        // within its limit, so every test starts with the library loaded.
        RecyclerView songs = Start.tabList(activity, 0, R.id.recyclerView);
        assertTrue(Start.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 6, 20000));
    }

    @After
    public void tearDown() {
        // Stops Start.host after every test; setUp prepares and launches again before the next
        // one.
        Start.host.stop();
    }

    @Test
    public void addingFromASongsMenuAppendsItToThePickedPlaylist() {
        // Morning has no members, and Road Trip already holds two songs at play orders 1 and 2.
        newPlaylist("Morning");
        long roadTrip = newPlaylist("Road Trip", "Neon Pulse", "Harbor Lights");

        menu(row(Start.tabList(activity, 0, R.id.recyclerView), "Copper Road").findViewById(R.id.popupMenuImage),
                "Add to playlist");
        RecyclerView picker = openPicker(activity);
        // The picker lists the user playlists in the order they were created, without the presets.
        assertEquals(Arrays.asList("Morning", "Road Trip"), Start.rows(picker));
        click(row(picker, "Road Trip"));

        // The add can land after the click returns, so the test waits for the third member before
        // checking the order.
        assertTrue(Start.waitFor(() -> members(roadTrip).size() == 3, 5000));
        // The picked song goes after the existing members, so members, read by play order, shows
        // it last.
        assertEquals(Arrays.asList("Neon Pulse", "Harbor Lights", "Copper Road"), members(roadTrip));
    }

    // The album and artist row menus used to pass no "ADD_WHAT", and PlaylistsMenu threw.
    @Test
    public void addingFromTheAlbumAndArtistMenusAddsTheirSongs() {
        long mix = newPlaylist("Mix");

        // The albums list is on page 1 and must reach 4 rows before a row is looked up.
        RecyclerView albums = tabList(1, R.id.albumsRecyclerView, 4);
        menu(row(albums, "First Light").findViewById(R.id.popupmenuAlbumImage), "Add to playlist");
        click(row(openPicker(activity), "Mix"));
        // The album First Light brings two songs, so Mix grows from 0 to 2 members.
        assertTrue(Start.waitFor(() -> members(mix).size() == 2, 5000));

        RecyclerView artists = tabList(2, R.id.artistsRecyclerView, 4);
        menu(row(artists, "Kira Sol").findViewById(R.id.popupmenuArtistImage), "Add to playlist");
        click(row(openPicker(activity), "Mix"));
        // Kira Sol brings one more song, giving 3 members.
        assertTrue(Start.waitFor(() -> members(mix).size() == 3, 5000));

        // Members come back by play order: the album's two songs, then the artist's one.
        assertEquals(Arrays.asList("Harbor Lights", "Morning Light", "Neon Pulse"), members(mix));
    }

    @Test
    public void creatingAPlaylistWithAnExistingNameInAnyCaseReplacesIt() {
        // The playlist whose name only differs in case from the one typed later.
        newPlaylist("Road Trip", "Neon Pulse");

        // Create with no name typed makes no playlist (checked at the end).
        menu(row(Start.tabList(activity, 0, R.id.recyclerView), "Copper Road").findViewById(R.id.popupMenuImage),
                "Add to playlist");
        click(dialog(activity, "playlistsOptionsDialog").findViewById(R.id.createNewPlaylist));
        // The positive button is pressed with the name field still empty.
        click(dialog(activity, "createPlaylistDialog").getButton(DialogInterface.BUTTON_POSITIVE));

        menu(row(Start.tabList(activity, 0, R.id.recyclerView), "Quiet Hours").findViewById(R.id.popupMenuImage),
                "Add to playlist");
        click(dialog(activity, "playlistsOptionsDialog").findViewById(R.id.createNewPlaylist));
        AlertDialog create = dialog(activity, "createPlaylistDialog");
        ((EditText) create.findViewById(R.id.playlistNameView)).setText("road trip");
        click(create.getButton(DialogInterface.BUTTON_POSITIVE));

        // playlistId matches the name exactly, so this finds the playlist created under the
        // lower-case name.
        assertTrue(Start.waitFor(() -> members(playlistId("road trip")).size() == 1, 5000));
        // A single row remains: Road Trip is gone, and the empty-name attempt left no playlist
        // behind.
        assertEquals(Arrays.asList("road trip"), playlists());
        assertEquals(Arrays.asList("Quiet Hours"), members(playlistId("road trip")));
        // No member rows exist under playlist id 0.
        assertTrue(members(0).isEmpty());
    }

    @Test
    public void playlistsTabShowsThePresetsThenThePlaylistsAndOpensOne() {
        newPlaylist("Road Trip", "Copper Road", "Harbor Lights");
        newPlaylist("Evening");

        // 3 presets plus 2 user playlists make 5 rows.
        RecyclerView tab = playlistsTab(5);
        List<String> expected = new ArrayList<>(PRESETS);
        expected.addAll(Arrays.asList("Road Trip", "Evening"));
        assertEquals(expected, Start.rows(tab));

        click(row(tab, "Road Trip"));
        // open takes the intent that the row tap started, so the screen gets that row's extras.
        PlaylistActivity screen = open(PlaylistActivity.class);
        // Song rows read "title | artist" and follow the members' play order.
        assertEquals(Arrays.asList("Copper Road | The Lowland Drifters", "Harbor Lights | Aster Vale"),
                Start.rows(songList(screen)));
    }

    @Test
    public void playlistScreenPlaysItsSongsInOrderAndSortsThem() {
        // The play order is deliberately not alphabetical, so the sorts below visibly change it.
        long mix = newPlaylist("Mix", "Quiet Hours", "Copper Road", "Harbor Lights");
        // The action string chooses how the screen starts; the play action used further down
        // starts the first member, while this test opens it with "startNormal".
        PlaylistActivity screen = openPlaylist(mix, "startNormal");
        RecyclerView list = songList(screen);
        assertEquals(Arrays.asList("Quiet Hours | Milo Brandt", "Copper Road | The Lowland Drifters",
                "Harbor Lights | Aster Vale"), Start.rows(list));

        // Tapping a row plays that song, and the screen's title view follows it.
        click(row(list, "Copper Road"));
        assertEquals("Copper Road", playing());
        assertTrue(Start.service.isPlaying());
        assertEquals("Copper Road", ((TextView) screen.findViewById(R.id.songTitle)).getText().toString());

        menu(row(list, "Harbor Lights").findViewById(R.id.popupMenuImage), "Play once");
        assertEquals("Harbor Lights", playing());
        assertTrue(Start.service.isPlaySongOnce());

        // After Shuffle, the service queue still holds the three members in play order and the
        // current song is one of them; play-once is cleared.
        menu(row(list, "Harbor Lights").findViewById(R.id.popupMenuImage), "Shuffle");
        assertEquals(Arrays.asList("Quiet Hours", "Copper Road", "Harbor Lights"), titles(Start.service.getSongs()));
        assertTrue(titles(Start.service.getSongs()).contains(playing()));
        assertFalse(Start.service.isPlaySongOnce());

        shadowOf(screen).clickMenuItem(R.id.sort);
        click(dialog(screen, "sortMusicDialog").findViewById(R.id.sortByTitle));
        // Sorting by title, for example: Copper, Harbor, Quiet.
        assertEquals(Arrays.asList("Copper Road | The Lowland Drifters", "Harbor Lights | Aster Vale",
                "Quiet Hours | Milo Brandt"), Start.rows(list));
        shadowOf(screen).clickMenuItem(R.id.sort);
        click(dialog(screen, "sortMusicDialog").findViewById(R.id.sortByArtist));
        // Sorting by artist name, for example: Aster Vale, Milo Brandt, The Lowland Drifters.
        assertEquals(Arrays.asList("Harbor Lights | Aster Vale", "Quiet Hours | Milo Brandt",
                "Copper Road | The Lowland Drifters"), Start.rows(list));
    }

    // The screen took the member row _id for the song id: Delete then removed another song from
    // MediaStore, and Remove relied on the same mix-up.
    @Test
    public void playlistScreenSongMenuRemovesDeletesShowsInfoAndSetsTheRingtone() {
        long mix = newPlaylist("Mix", "Quiet Hours", "Copper Road", "Harbor Lights", "Neon Pulse");
        PlaylistActivity screen = openPlaylist(mix, "startNormal");
        RecyclerView list = songList(screen);

        menu(row(list, "Harbor Lights").findViewById(R.id.popupMenuImage), "Song info");
        AlertDialog info = dialog(screen, "tagsDialog");
        // The tags dialog shows the title of the row whose menu opened it; it is dismissed before
        // the next menu.
        assertEquals("Harbor Lights", ((TextView) info.findViewById(R.id.songTitle)).getText().toString());
        info.dismiss();

        menu(row(list, "Harbor Lights").findViewById(R.id.popupMenuImage), "Set as ringtone");
        // The ringtone URI must carry the song's audio id from the media table, as looked up by
        // audioId.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId("Harbor Lights")),
                RingtoneManager.getActualDefaultRingtoneUri(screen, RingtoneManager.TYPE_RINGTONE));

        // Quiet Hours is at play order 1, so removing it changes the first row.
        menu(row(list, "Quiet Hours").findViewById(R.id.popupMenuImage), "Remove from playlist");
        confirmDelete(screen);
        assertEquals(Arrays.asList("Copper Road", "Harbor Lights", "Neon Pulse"), members(mix));
        // Removing from the playlist leaves the library at five songs.
        assertEquals(5, library().size());

        // Delete removes the song from the playlist, from the list on screen, from the library and
        // from disk.
        menu(row(list, "Copper Road").findViewById(R.id.popupMenuImage), "Delete");
        confirmDelete(screen);
        assertEquals(Arrays.asList("Harbor Lights", "Neon Pulse"), members(mix));
        assertEquals(Arrays.asList("Harbor Lights | Aster Vale", "Neon Pulse | Kira Sol"), Start.rows(list));
        // The library is read by _ID, so the remaining four songs keep their original order.
        assertEquals(Arrays.asList("Morning Light", "Harbor Lights", "Neon Pulse", "Quiet Hours"), library());
        assertFalse(new File(Start.host.musicFolder, "03_copper_road.mp3").exists());
    }

    // A rotation neither starts the list of the play action again nor loses the panel's song
    // after a removal from the playlist.
    @Test
    public void aRotationKeepsThePlayingSongAndThePanel() {
        click(row(Start.tabList(activity, 0, R.id.recyclerView), "Copper Road"));
        // The second tap leaves Harbor Lights as the current song, which the bottom bar is
        // expected to show after the rotation.
        click(row(Start.tabList(activity, 0, R.id.recyclerView), "Harbor Lights"));
        long mix = newPlaylist("Mix", "Quiet Hours", "Neon Pulse");
        // The screen is built straight from an intent, not from a started intent, so the test
        // keeps its controller and can recreate it.
        ActivityController<PlaylistActivity> user = Robolectric.buildActivity(PlaylistActivity.class,
                new Intent(activity, PlaylistActivity.class).putExtra("PlaylistName", "Mix")
                        .putExtra("PlaylistId", mix).setAction("startNormal")).setup();
        Start.idle();
        // The removed song is not the one playing.
        menu(row(songList(user.get()), "Quiet Hours").findViewById(R.id.popupMenuImage), "Remove from playlist");
        confirmDelete(user.get());
        // recreate rebuilds the activity with the same intent, as a rotation does.
        user.recreate();
        Start.idle();
        assertEquals("Harbor Lights", ((TextView) user.get().findViewById(R.id.bottomSongTitle)).getText().toString());

        // Opening Recently added with the play action starts its first song, Copper Road.
        ActivityController<PresetPlaylistActivity> preset = Robolectric.buildActivity(PresetPlaylistActivity.class,
                new Intent(activity, PresetPlaylistActivity.class).putExtra("OpenPlaylist", "RecentlyAdded")
                        .setAction("com.pelrenex.musicservice.action.play")).setup();
        Start.idle();
        assertEquals("Copper Road", playing());
        // Forward moves the queue on to Harbor Lights.
        click(preset.get().findViewById(R.id.forwardButton));
        preset.recreate();
        Start.idle();
        // Had the recreated screen run the play action again, Copper Road would be playing here
        // instead.
        assertEquals("Harbor Lights", playing());
    }

    // Bound with flags 0, the playlist screens have no service until it runs: taps do nothing.
    @Test
    public void withTheServiceNotRunningThePlaylistScreensTapsDoNothing() {
        // Neon Pulse is the song that must still be playing once all the taps below are done.
        click(row(Start.tabList(activity, 0, R.id.recyclerView), "Neon Pulse"));
        long mix = newPlaylist("Mix", "Quiet Hours", "Copper Road");
        // Robolectric then fails any bind to MusicService.
        shadowOf(activity.getApplication()).declareComponentUnbindable(new ComponentName(activity, MusicService.class));
        List<AppCompatActivity> screens = Arrays.asList(openPlaylist(mix, "startNormal"), Robolectric.buildActivity(
                PresetPlaylistActivity.class, new Intent(activity, PresetPlaylistActivity.class)
                        .putExtra("OpenPlaylist", "RecentlyAdded").setAction("startNormal")).setup().get());
        for (AppCompatActivity screen : screens) {
            // Both screens use the same song-list id, so one loop covers both of them.
            click(row((RecyclerView) screen.findViewById(R.id.playlist_songs_recyclerview), "Copper Road"));
            for (int button : new int[]{R.id.bottomPlayButton, R.id.backwardButton, R.id.playButton, R.id.forwardButton}) {
                click(screen.findViewById(button));
            }
        }
        // None of the row or button taps reached the service, so Neon Pulse still plays.
        assertEquals("Neon Pulse", playing());
        assertTrue(Start.service.isPlaying());
    }

    @Test
    public void playlistRowMenuPlaysShufflesAndViews() {
        newPlaylist("Road Trip", "Neon Pulse", "Copper Road");
        // 3 presets plus Road Trip make 4 rows.
        RecyclerView tab = playlistsTab(4);

        menu(row(tab, "Road Trip").findViewById(R.id.popupMenuImagePlaylist), "Play");
        // Play starts PlaylistActivity, which must be built here for playback of the first member
        // to begin.
        open(PlaylistActivity.class);
        assertEquals("Neon Pulse", playing());
        assertTrue(Start.service.isPlaying());

        menu(row(tab, "Road Trip").findViewById(R.id.popupMenuImagePlaylist), "Shuffle");
        open(PlaylistActivity.class);
        ArrayList<PSongs> queue = Start.service.getSongs();
        // The shuffled queue holds the members in play order.
        assertEquals(Arrays.asList("Neon Pulse", "Copper Road"), titles(queue));

        menu(row(tab, "Road Trip").findViewById(R.id.popupMenuImagePlaylist), "View");
        PlaylistActivity screen = open(PlaylistActivity.class);
        assertEquals(2, Start.rows(songList(screen)).size());
        // View opens the screen without replacing the queue: the service returns the same list
        // instance as before.
        assertSame(queue, Start.service.getSongs());
    }

    @Test
    public void playlistRowMenuRenamesAndDeletesAndTheSelectionBarDeletesSeveral() {
        newPlaylist("Road Trip");
        newPlaylist("Evening");
        newPlaylist("Gym");
        newPlaylist("Focus");
        // 3 presets plus 4 user playlists make 7 rows.
        RecyclerView tab = playlistsTab(7);

        menu(row(tab, "Road Trip").findViewById(R.id.popupMenuImagePlaylist), "Rename");
        AlertDialog rename = dialog(activity, "renamePlaylistDialog");
        ((EditText) rename.findViewById(R.id.renameView)).setText("Coast");
        click(rename.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(Start.waitFor(() -> Start.rows(tab).contains("Coast"), 5000));
        // Renaming keeps the playlist's place, since playlists reads rows by _ID.
        assertEquals(Arrays.asList("Coast", "Evening", "Gym", "Focus"), playlists());

        menu(row(tab, "Evening").findViewById(R.id.popupMenuImagePlaylist), "Delete");
        confirmDelete(activity);
        assertTrue(Start.waitFor(() -> !Start.rows(tab).contains("Evening"), 5000));
        assertEquals(Arrays.asList("Coast", "Gym", "Focus"), playlists());

        // The long press starts a selection holding Coast, and the tap that follows adds Focus.
        longPress(row(tab, "Coast"));
        click(row(tab, "Focus"));
        // The selection bar's Delete is found by its visible text anywhere in the window.
        assertTrue(clickText(activity.getWindow().getDecorView(), "Delete"));
        confirmDelete(activity);
        // Only the 3 presets and Gym remain, so 4 rows.
        assertTrue(Start.waitFor(() -> Start.rows(tab).size() == 4, 5000));
        assertEquals(Arrays.asList("Gym"), playlists());
        assertEquals(Arrays.asList("Recently added", "Recently played", "Liked", "Gym"), Start.rows(tab));
    }

    @Test
    public void sortingPlaylistsFromTheNowPlayingBar() {
        // Created out of alphabetical order, so sorting by title and leaving the creation order
        // give different results.
        newPlaylist("Charlie");
        newPlaylist("Alpha");
        newPlaylist("Bravo");
        // A song is started before the panel is expanded; expandPanel asserts the now-playing bar
        // is shown.
        click(row(Start.tabList(activity, 0, R.id.recyclerView), "Neon Pulse"));
        RecyclerView tab = playlistsTab(6);
        expandPanel();

        ListView choices = sortChoices();
        assertEquals("Title", choices.getAdapter().getItem(0).toString());
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        Start.idle();
        // Rows 3 to 5 are the user playlists, after the 3 presets; choice 0 sorts them by title.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), Start.rows(tab).subList(3, 6));

        choices = sortChoices();
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        Start.idle();
        // Choice 1 gives back the creation order: Charlie, Alpha, Bravo.
        assertEquals(Arrays.asList("Charlie", "Alpha", "Bravo"), Start.rows(tab).subList(3, 6));
        assertEquals(PRESETS, Start.rows(tab).subList(0, 3));
        // Reopening the dialog shows the last choice checked.
        assertEquals(1, sortChoices().getCheckedItemPosition());
    }

    @Test
    public void presetPlaylistsListTheNewLikedAndPlayedSongs() {
        long mix = newPlaylist("Mix", "Quiet Hours", "Copper Road");
        click(row(Start.tabList(activity, 0, R.id.recyclerView), "Neon Pulse"));
        expandPanel();
        // The heart marks the current song, Neon Pulse, as liked.
        cab().getMenu().performIdentifierAction(R.id.heart_action, 0);
        Start.idle();
        // The play action starts the first member of Mix, Quiet Hours.
        openPlaylist(mix, "com.pelrenex.musicservice.action.play");
        assertEquals("Quiet Hours", playing());

        RecyclerView tab = playlistsTab(4);
        // With no rescan, Recently added holds all five library songs, listed here by title.
        assertEquals(Arrays.asList("Copper Road | The Lowland Drifters", "Harbor Lights | Aster Vale",
                "Morning Light | Aster Vale", "Neon Pulse | Kira Sol", "Quiet Hours | Milo Brandt"), preset(tab, "Recently added"));
        assertEquals(Arrays.asList("Neon Pulse | Kira Sol"), preset(tab, "Liked"));
        assertEquals(Arrays.asList("Quiet Hours | Milo Brandt", "Copper Road | The Lowland Drifters"),
                preset(tab, "Recently played"));
    }

    // A song is new when the stored library has no song equal to it (PSongs.equals).
    @Test
    public void afterARescanRecentlyAddedListsOnlyTheNewSong() throws Exception {
        // A new file and a media row with the same artist and album as Harbor Lights, but a
        // different title.
        File copy = new File(Start.host.musicFolder, "06_harbor_lights_live.mp3");
        Files.copy(new File(Start.host.musicFolder, "02_harbor_lights.mp3").toPath(), copy.toPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, copy.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, "Harbor Lights (Live)");
        values.put(MediaStore.Audio.Media.ARTIST, "Aster Vale");
        values.put(MediaStore.Audio.Media.ALBUM, "First Light");
        values.put(MediaStore.Audio.Media.DURATION, 2500);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        shadowOf(activity).clickMenuItem(R.id.rescanDevice);
        RecyclerView songs = Start.tabList(activity, 0, R.id.recyclerView);
        // The rescan grows the songs list from 6 to 7 items.
        assertTrue(Start.waitFor(() -> songs.getAdapter().getItemCount() == 7, 10000));

        // Only the 3 presets exist, and Recently added holds just the song that was not in the
        // stored library.
        assertEquals(Arrays.asList("Harbor Lights (Live) | Aster Vale"), preset(playlistsTab(3), "Recently added"));
    }

    // --- the MediaStore stand-in ---

    private long newPlaylist(String name, String... songs) {
        // Inserts the playlist row and takes its id from the returned URI. Then it adds one member
        // row per title, with play orders 1..n in argument order, so members reads them back in
        // that order. Every title must exist in the library, or audioId fails the test. Returns
        // the new playlist id.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        long id = ContentUris.parseId(resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        for (int i = 0; i < songs.length; i++) {
            ContentValues member = new ContentValues();
            member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId(songs[i]));
            member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i + 1);
            resolver.insert(MediaStore.Audio.Playlists.Members.getContentUri("external", id), member);
        }
        return id;
    }

    private long audioId(String title) {
        // An exact title match; the test fails if no song has that title, and the first row is
        // used if several do.
        Cursor c = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.TITLE + "=?", new String[]{title}, null);
        assertTrue(c.moveToFirst());
        long id = c.getLong(0);
        c.close();
        return id;
    }

    private List<String> members(long playlistId) {
        // Reads the TITLE column through the playlist's members URI, ordered by PLAY_ORDER; a
        // playlist with no members gives an empty list.
        return column(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }

    private List<String> playlists() {
        // Names ordered by _ID, which is creation order, so a rename keeps its place.
        return column(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists._ID);
    }

    private List<String> library() {
        // Library titles ordered by _ID.
        return column(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media._ID);
    }

    private List<String> column(android.net.Uri uri, String column, String order) {
        List<String> values = new ArrayList<>();
        // Reads a single column in the given sort order; no rows give an empty list, and the
        // cursor is closed before returning.
        Cursor c = resolver.query(uri, new String[]{column}, null, null, order);
        while (c.moveToNext()) {
            values.add(c.getString(0));
        }
        c.close();
        return values;
    }

    private long playlistId(String name) {
        Cursor c = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Playlists._ID},
                MediaStore.Audio.Playlists.NAME + "=?", new String[]{name}, null);
        // Gives -1 when no playlist has exactly this name.
        long id = c.moveToFirst() ? c.getLong(0) : -1;
        c.close();
        return id;
    }

    // --- the screens ---

    private RecyclerView tabList(int page, int listId, int rows) {
        RecyclerView list = Start.tabList(activity, page, listId);
        // Fails the test unless the adapter exists and has exactly rows items within the limit; a
        // count passed by mistake only fails after the wait.
        assertTrue(Start.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows, 10000));
        return list;
    }

    private RecyclerView playlistsTab(int rows) {
        // The Playlists tab is page 5; rows counts the presets too.
        return tabList(5, R.id.playlists_recyclerview_second, rows);
    }

    /** The texts of the rows of the preset playlist opened from its row on the Playlists tab. */
    private List<String> preset(RecyclerView tab, String name) {
        // The tap starts PresetPlaylistActivity, which open builds from that intent; the rows are
        // read from the first RecyclerView found in its window.
        click(row(tab, name).findViewById(R.id.presetPlaylistLayout));
        PresetPlaylistActivity screen = open(PresetPlaylistActivity.class);
        return Start.rows((RecyclerView) find(screen.getWindow().getDecorView(), RecyclerView.class));
    }

    private PlaylistActivity openPlaylist(long id, String action) {
        // The name extra is always "Mix", whatever id is passed; every caller opens a playlist
        // named Mix.
        Intent intent = new Intent(activity, PlaylistActivity.class).putExtra("PlaylistName", "Mix")
                .putExtra("PlaylistId", id).setAction(action);
        PlaylistActivity screen = Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
        Start.idle();
        return screen;
    }

    /** Starts the activity that the main screen asked for last. */
    private <T extends AppCompatActivity> T open(Class<T> type) {
        // Robolectric's getNextStartedActivity hands back the next intent the main activity
        // started and drops it, so each call consumes one intent. The screen is built from that
        // intent to keep its extras and action.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        Start.idle();
        return screen;
    }

    private static RecyclerView songList(PlaylistActivity screen) {
        return (RecyclerView) screen.findViewById(R.id.playlist_songs_recyclerview);
    }

    /** The song picker reached from the add-to-playlist menu's "Add to playlist". */
    private static RecyclerView openPicker(AppCompatActivity screen) {
        // The options dialog's add button opens the fragment tagged PlaylistsDialogFragment, whose
        // list is returned.
        click(dialog(screen, "playlistsOptionsDialog").findViewById(R.id.addToPlaylist));
        return (RecyclerView) dialog(screen, "PlaylistsDialogFragment").findViewById(R.id.playlistsRecyclerView);
    }

    private static void confirmDelete(AppCompatActivity screen) {
        click(dialog(screen, "DeleteDialog").getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static AlertDialog dialog(AppCompatActivity screen, String tag) {
        // Idles first, so a dialog fragment shown by the last action has been added and can be
        // found by its tag.
        Start.idle();
        return (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Expands the now-playing panel, running its slide frame by frame; the panel opens the cab. */
    private void expandPanel() {
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        // Setting the state only starts the slide. 60 frames of 16 ms, each followed by
        // computeScroll, move it to its end before the check that the bar is shown.
        panel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.MILLISECONDS);
            panel.computeScroll();
        }
        Start.idle();
        assertTrue(cab().isShown());
    }

    /** The now-playing bar (the cab's toolbar, with the heart). */
    private Toolbar cab() {
        // Searches every Toolbar in the window and returns the first whose menu holds the heart
        // item; it fails the test if none does.
        List<View> toolbars = new ArrayList<>();
        all(activity.getWindow().getDecorView(), Toolbar.class, toolbars);
        for (View toolbar : toolbars) {
            if (((Toolbar) toolbar).getMenu().findItem(R.id.heart_action) != null) return (Toolbar) toolbar;
        }
        throw new AssertionError("No now-playing bar");
    }

    /** Opens Sort from the now-playing bar's menu and gives the sort dialog's choices. */
    private ListView sortChoices() {
        // Each call opens the sort dialog again, so a test can read the choice that stays checked
        // after a pick.
        cab().getMenu().performIdentifierAction(R.id.sort, 0);
        return dialog(activity, "sortPlaylistsDialog").getListView();
    }

    /** The row of the list whose texts start with text, scrolled into view. */
    private static View row(RecyclerView list, String text) {
        // Matching is by prefix, so a title also finds rows that add " | artist" after it. The
        // first match in list order wins. The row is scrolled to and the test idles so that its
        // view holder is bound before it is looked up.
        List<String> rows = Start.rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).startsWith(text)) {
                list.scrollToPosition(i);
                Start.idle();
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("No row " + text + " in " + rows);
    }

    private static void click(View view) {
        // performClick returns true only when a click listener ran, so a view that handles no taps
        // fails here.
        assertTrue(view.performClick());
        Start.idle();
    }

    /** Taps the anchor, then the item with this title in the popup menu it shows. */
    private static void menu(View anchor, String title) {
        // Comparing the latest popup before and after the tap proves that the tap opened a new
        // popup. Items are matched on the exact text of their first TextView, and the first match
        // is clicked.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(anchor);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotSame(before, popup);
        ListView items = (ListView) find(popup.getContentView(), ListView.class);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View item = items.getAdapter().getView(i, null, items);
            if (title.equals(((TextView) find(item, TextView.class)).getText().toString())) {
                items.performItemClick(item, i, items.getAdapter().getItemId(i));
                Start.idle();
                return;
            }
        }
        throw new AssertionError("No menu item " + title);
    }

    private static boolean clickText(View view, String text) {
        List<View> texts = new ArrayList<>();
        all(view, TextView.class, texts);
        for (View candidate : texts) {
            // Only a shown TextView whose text equals text exactly is tapped, the first found in
            // depth-first order; without one the method returns false.
            if (candidate.isShown() && text.contentEquals(((TextView) candidate).getText())) {
                click(candidate);
                return true;
            }
        }
        return false;
    }

    private static View find(View view, Class<?> type) {
        List<View> found = new ArrayList<>();
        all(view, type, found);
        // The first match in depth-first order, which can be view itself; null when nothing
        // matches.
        return found.isEmpty() ? null : found.get(0);
    }

    private static void all(View view, Class<?> type, List<View> found) {
        // Pre-order: a parent is added before its children, and children are visited in index
        // order.
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }
}
