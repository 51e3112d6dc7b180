/*
 * Drives the Albums, Artists and Genres tabs and the screens they open, under Robolectric. It
 * checks each screen's header art and song list, its shuffle button and tapped songs, and the tab
 * row menus' View, Shuffle, Play and Delete. It also checks the long-press selection and the song
 * row menu on each screen. Setup loads the four library tabs and waits until the database holds
 * all four artists. The helpers follow one path: fetch the tab's list again, open a row's screen
 * with follow or opened, wait for its song rows, then check the service, the database and disk.
 * Deletes change the library, so later checks in a test depend on earlier ones.
 */
package com.pelrenex.fireplayer.jobs;

import android.content.Context;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.AlbumActivity;
import com.pelrenex.fireplayer.activities.ArtistActivity;
import com.pelrenex.fireplayer.activities.GenreActivity;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;
import com.pelrenex.fireplayer.extras.SelectableAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import start.Start;

import static com.pelrenex.fireplayer.jobs.User.dialog;
import static com.pelrenex.fireplayer.jobs.User.follow;
import static com.pelrenex.fireplayer.jobs.User.longPress;
import static com.pelrenex.fireplayer.jobs.User.mediaStoreTitles;
import static com.pelrenex.fireplayer.jobs.User.names;
import static com.pelrenex.fireplayer.jobs.User.opened;
import static com.pelrenex.fireplayer.jobs.User.playing;
import static com.pelrenex.fireplayer.jobs.User.row;
import static com.pelrenex.fireplayer.jobs.User.rowMenu;
import static com.pelrenex.fireplayer.jobs.User.showsArt;
import static com.pelrenex.fireplayer.jobs.User.showsEmptyArtwork;
import static com.pelrenex.fireplayer.jobs.User.tab;
import static com.pelrenex.fireplayer.jobs.User.tap;
import static com.pelrenex.fireplayer.jobs.User.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Albums, Artists and Genres tabs, their row menus and the album, artist and genre screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryScreensTest {

    /**
     * The songs of the album First Light, of Aster Vale and of the Ambient genre. They are the
     * only songs left after the delete test.
     */
    private static final List<String> FIRST_LIGHT = Arrays.asList("Harbor Lights", "Morning Light");

    private Context context;
    private PSQLiteAdapter db;
    private MainActivity activity;
    /**
     * The three tabs' lists taken in setup. Helpers fetch them again by id before use.
     */
    private RecyclerView albums, artists, genres;

    @Before
    public void openTheTabs() throws Exception {
        Start.prepare();
        context = RuntimeEnvironment.getApplication();
        db = new PSQLiteAdapter(context);
        activity = Start.launch().get();
        // The artist count in the database is awaited after the tabs load, since it reaches four
        // only later.
        tab(activity, 0, R.id.recyclerView, 6);
        albums = tab(activity, 1, R.id.albumsRecyclerView, 4);
        genres = tab(activity, 4, R.id.genresRecyclerView, 4);
        artists = tab(activity, 2, R.id.artistsRecyclerView, 4);
        assertTrue(Start.waitFor(() -> db.getArtists().size() == 4, 10000));
    }

    @After
    public void stopHost() {
        Start.host.stop();
    }

    @Test
    public void anAlbumOpensItsScreenWithItsCoverAndSongsThatPlay() {
        // Row 1 is First Light, whose screen shows a title row above its two songs.
        tap(Start.tabList(activity, 1, R.id.albumsRecyclerView), 1);
        AlbumActivity screen = follow(activity, AlbumActivity.class);
        assertTrue(showsArt(screen.findViewById(R.id.backdrop)));
        RecyclerView songs = songs(screen, R.id.albumsViewRecyclerView, 3);
        assertEquals(Arrays.asList("First Light", "Harbor Lights | Aster Vale", "Morning Light | Aster Vale"),
                Start.rows(songs));
        playsTheScreen(screen, R.id.albumsFloatingButton, songs, 2);
    }

    @Test
    public void anArtistOpensItsScreenWithItsImageAndSongsThatPlay() {
        // Waits for the Aster Vale row's own image to show before opening its screen, whose
        // backdrop must then show art.
        Start.tabList(activity, 2, R.id.artistsRecyclerView);
        assertTrue(Start.waitFor(() -> showsArt(row(artists, 0).findViewById(R.id.artistImage)), 10000));
        tap(artists, 0);
        ArtistActivity screen = follow(activity, ArtistActivity.class);
        assertTrue(showsArt(screen.findViewById(R.id.backdrop)));
        RecyclerView songs = songs(screen, R.id.artistsViewRecyclerView, 3);
        assertEquals(Arrays.asList("Aster Vale", "Harbor Lights | Aster Vale", "Morning Light | Aster Vale"),
                Start.rows(songs));
        playsTheScreen(screen, R.id.artistsFloatingButton, songs, 2);
    }

    @Test
    public void aGenreOpensItsScreenWithItsSongsThatPlay() {
        // Row 0 is Ambient. The genre screen has no title row, so its two rows are its two songs,
        // and its header is awaited until it shows more than the empty artwork.
        tap(Start.tabList(activity, 4, R.id.genresRecyclerView), 0);
        GenreActivity screen = follow(activity, GenreActivity.class);
        RecyclerView songs = songs(screen, R.id.genresViewRecyclerView, 2);
        ImageView header = screen.findViewById(R.id.backdrop);
        assertTrue(Start.waitFor(() -> header.getDrawable() != null && !showsEmptyArtwork(header), 10000));
        assertEquals(Arrays.asList("Harbor Lights | Aster Vale", "Morning Light | Aster Vale"), Start.rows(songs));
        playsTheScreen(screen, R.id.genresFloatingButton, songs, 1);
    }

    @Test
    public void theRowMenusViewShuffleAndPlayAnAlbumArtistOrGenre() {
        // Album row 1 is First Light with one title row. Artist row 1 holds Neon Pulse, and genre
        // row 3, with no title row, holds Quiet Hours.
        viewShuffleAndPlay(1, albums, 1, R.id.popupmenuAlbumImage, AlbumActivity.class,
                R.id.albumsViewRecyclerView, 1, FIRST_LIGHT);
        viewShuffleAndPlay(2, artists, 1, R.id.popupmenuArtistImage, ArtistActivity.class,
                R.id.artistsViewRecyclerView, 1, Arrays.asList("Neon Pulse"));
        viewShuffleAndPlay(4, genres, 3, R.id.popupmenuGenreImage, GenreActivity.class,
                R.id.genresViewRecyclerView, 0, Arrays.asList("Quiet Hours"));
    }

    @Test
    public void deleteOnARowMenuRemovesTheAlbumArtistOrGenreWithItsSongs() {
        // Deletes album row 3, artist row 2 and genre row 1, checking each confirmation message.
        rowMenu(Start.tabList(activity, 1, R.id.albumsRecyclerView), 3, R.id.popupmenuAlbumImage, R.id.deleteList);
        confirm("Delete all songs of this album from the device?");
        rowMenu(Start.tabList(activity, 2, R.id.artistsRecyclerView), 2, R.id.popupmenuArtistImage, R.id.deleteList);
        confirm("Delete all songs of this artist from the device?");
        rowMenu(Start.tabList(activity, 4, R.id.genresRecyclerView), 1, R.id.popupmenuGenreImage, R.id.deleteList);
        confirm("Delete all songs of this genre from the device?");

        // Each tab loses only the row its own menu deleted: Night Circuit, Milo Brandt and
        // Country. The songs of all three are gone from the database, MediaStore and disk, leaving
        // the First Light songs.
        assertEquals(Arrays.asList("Dust and Rails", "First Light", "Late Sessions"), names(albums));
        assertEquals(Arrays.asList("Aster Vale", "Kira Sol", "The Lowland Drifters"), names(artists));
        assertEquals(Arrays.asList("Ambient", "Electronic", "Jazz"), names(genres));
        assertEquals(3, db.getAlbums().size());
        assertEquals(3, db.getArtists().size());
        assertEquals(3, db.getGenres().size());
        assertEquals(FIRST_LIGHT, titles(db.getSongs()));
        assertEquals(FIRST_LIGHT, mediaStoreTitles());
        assertEquals(Arrays.asList("01_morning_light.mp3", "02_harbor_lights.mp3"), files());
    }

    @Test
    public void aLongPressOnAnAlbumArtistOrGenreStartsASelectionThatKeepsIt() {
        Start.tabList(activity, 1, R.id.albumsRecyclerView);
        longPress(row(albums, 1));
        // A long press selects exactly one row in that tab's adapter.
        assertEquals(1, ((SelectableAdapter) albums.getAdapter()).getSelectedItemCount());
        Start.tabList(activity, 2, R.id.artistsRecyclerView);
        longPress(row(artists, 1));
        assertEquals(1, ((SelectableAdapter) artists.getAdapter()).getSelectedItemCount());
        Start.tabList(activity, 4, R.id.genresRecyclerView);
        longPress(row(genres, 2));
        assertEquals(1, ((SelectableAdapter) genres.getAdapter()).getSelectedItemCount());
    }

    @Test
    public void theSongRowMenuWorksOnTheAlbumArtistAndGenreScreens() {
        // One list of remaining titles is shared by the three calls, and each call removes the
        // title it deletes.
        List<String> left = new ArrayList<>(titles(db.getSongs()));
        // Harbor Lights is row 1 of First Light's three rows, Neon Pulse is row 1 of its artist's
        // two, and Quiet Hours is row 0 of its genre's one.
        songRowMenu(1, albums, 1, AlbumActivity.class, R.id.albumsViewRecyclerView, 3, 1, "Harbor Lights", left);
        songRowMenu(2, artists, 1, ArtistActivity.class, R.id.artistsViewRecyclerView, 2, 1, "Neon Pulse", left);
        songRowMenu(4, genres, 3, GenreActivity.class, R.id.genresViewRecyclerView, 1, 0, "Quiet Hours", left);
        // The songs played are deleted, so the played list is empty; the screens still rotate.
        opensAndRotates(1, R.id.albumsRecyclerView, 1, AlbumActivity.class);
        opensAndRotates(2, R.id.artistsRecyclerView, 0, ArtistActivity.class);
        opensAndRotates(4, R.id.genresRecyclerView, 0, GenreActivity.class);
    }

    /**
     * On the tab's row at position, the menu's View opens the screen without playing, Shuffle plays one of
     * its songs and Play its first song.
     */
    private void viewShuffleAndPlay(int page, RecyclerView list, int position, int overflowId,
                                    Class<? extends AppCompatActivity> screen, int songsId, int headerRows,
                                    List<String> expected) {
        // The list is fetched again by id after its tab is shown.
        list = Start.tabList(activity, page, list.getId());
        // Records the playing title before View, or null when nothing plays, so that View can be
        // checked to leave playback as it was.
        String before = Start.service.isPlaying() ? playing() : null;
        rowMenu(list, position, overflowId, R.id.viewList);
        RecyclerView songs = songs(follow(activity, screen), songsId, headerRows + expected.size());
        // The first song row comes after the title rows and starts with the expected title
        // followed by " | ".
        assertTrue(Start.rows(songs).get(headerRows).startsWith(expected.get(0) + " | "));
        assertEquals(before, Start.service.isPlaying() ? playing() : null);

        rowMenu(list, position, overflowId, R.id.shuffleList);
        follow(activity, screen);
        // Shuffle queues exactly the screen's songs and plays one of them.
        assertEquals(expected, titles(Start.service.getSongs()));
        assertTrue(expected.contains(playing()));

        rowMenu(list, position, overflowId, R.id.playList);
        // opened gives the screen's controller, so the screen can be recreated below.
        ActivityController<? extends AppCompatActivity> played = opened(activity, screen);
        assertEquals(expected.get(0), playing());
        // Paused, then rotated: the screen does not play its songs again.
        played.get().findViewById(R.id.playButton).performClick();
        played.recreate();
        Start.idle();
        assertFalse(Start.service.isPlaying());
    }

    /**
     * Opens the screen of the tab's row at position; on its song row the menu plays once, shows the
     * song's info, sets it as the ringtone and deletes it.
     */
    private void songRowMenu(int page, RecyclerView list, int position, Class<? extends AppCompatActivity> type,
                             int songsId, int rows, int row, String title, List<String> left) {
        list = Start.tabList(activity, page, list.getId());
        tap(list, position);
        AppCompatActivity screen = follow(activity, type);
        RecyclerView songs = songs(screen, songsId, rows);
        // The song is found by its index among the remaining titles. This matches because the
        // database returns songs in the same title order.
        PSongs song = db.getSongs().get(left.indexOf(title));

        // Play once, info, ringtone and delete act on the same row in that order, since delete
        // removes the row.
        rowMenu(songs, row, R.id.popupMenuImage, R.id.playOnce);
        assertEquals(title, playing());
        assertTrue(Start.service.isPlaySongOnce());

        rowMenu(songs, row, R.id.popupMenuImage, R.id.songInfo);
        AlertDialog info = dialog(screen, "tagsDialog");
        assertEquals(title, ((TextView) info.findViewById(R.id.songTitle)).getText().toString());
        info.dismiss();

        rowMenu(songs, row, R.id.popupMenuImage, R.id.setRingtone);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + song.getId(),
                RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE).toString());

        rowMenu(songs, row, R.id.popupMenuImage, R.id.deleteSong);
        dialog(screen, "DeleteDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.idle();
        left.remove(title);
        // The screen's list shrinks by one row, and the file at the song's path is gone.
        assertEquals(rows - 1, songs.getAdapter().getItemCount());
        assertEquals(left, titles(db.getSongs()));
        assertEquals(left, mediaStoreTitles());
        assertFalse(new File(song.getPath()).exists());
    }

    /** Opens the screen of the tab's row at position and rotates it. */
    private void opensAndRotates(int page, int listId, int position, Class<? extends AppCompatActivity> screen) {
        tap(Start.tabList(activity, page, listId), position);
        // Rebuilds the opened screen as a rotation does, then idles so it can finish loading.
        opened(activity, screen).recreate();
        Start.idle();
    }

    /** The screen's song list once its songs have loaded. */
    private static RecyclerView songs(AppCompatActivity screen, int listId, int rows) {
        final RecyclerView list = screen.findViewById(listId);
        // Waits until the adapter holds the given number of rows, title rows included.
        assertTrue(Start.waitFor(() -> list.getAdapter().getItemCount() == rows, 10000));
        return list;
    }

    /** The shuffle button plays one of the screen's songs; a tapped song plays. */
    private static void playsTheScreen(AppCompatActivity screen, int shuffleButton, RecyclerView songs, int lastRow) {
        // Each screen checked here holds the two First Light songs, so shuffle must queue those
        // two and play. Tapping lastRow, Morning Light's row, plays it.
        screen.findViewById(shuffleButton).performClick();
        Start.idle();
        assertEquals(FIRST_LIGHT, titles(Start.service.getSongs()));
        assertTrue(Start.service.isPlaying());
        tap(songs, lastRow);
        assertEquals("Morning Light", playing());
    }

    private void confirm(String message) {
        AlertDialog confirm = dialog(activity, "DeleteDialog");
        // Checks that the message names the album, artist or genre before pressing the positive
        // button.
        assertEquals(message, ((TextView) confirm.findViewById(R.id.deleteText)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.idle();
    }

    private static List<String> files() {
        // File.list promises no order, so the names are sorted before they are compared.
        List<String> names = new ArrayList<>(Arrays.asList(Start.host.musicFolder.list()));
        Collections.sort(names);
        return names;
    }
}
