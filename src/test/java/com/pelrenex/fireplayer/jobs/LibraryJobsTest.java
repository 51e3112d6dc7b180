/*
 * Checks the main screen's library jobs under Robolectric with native graphics. It covers the
 * first scan from MediaStore into the app database, later starts that read that database, and
 * rescans. It also covers the Songs tab's tap, shuffle and selection bar, sorting on each tab and
 * its persistence, artist images fetched from a local host, the song row menu, and a tapped song
 * whose file is gone. Each test launches the main screen through a controller so it can be
 * destroyed, relaunched or recreated. Results are checked in three places: the visible rows, the
 * app database read through a separate PSQLiteAdapter, and MediaStore or the music folder on disk.
 */
package com.pelrenex.fireplayer.jobs;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;
import com.pelrenex.fireplayer.extras.Sorters;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import start.Start;

import static com.pelrenex.fireplayer.jobs.User.dialog;
import static com.pelrenex.fireplayer.jobs.User.longPress;
import static com.pelrenex.fireplayer.jobs.User.mediaStoreTitles;
import static com.pelrenex.fireplayer.jobs.User.names;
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
import static org.robolectric.Shadows.shadowOf;

/** The music library on the main screen: the scan, the Songs tab, sorting, artist images, the song row menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryJobsTest {

    /**
     * The five song titles in the order the database returns them, which is title order.
     */
    private static final List<String> TITLES =
            Arrays.asList("Copper Road", "Harbor Lights", "Morning Light", "Neon Pulse", "Quiet Hours");

    private Context context;
    /**
     * A second adapter on the app's database, used to read what the app stored while its screen
     * runs.
     */
    private PSQLiteAdapter db;
    /**
     * Kept so a test can destroy the screen and relaunch it, or recreate it as a rotation does.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void firstStart() throws Exception {
        Start.prepare();
        context = RuntimeEnvironment.getApplication();
        db = new PSQLiteAdapter(context);
        controller = Start.launch();
        activity = controller.get();
    }

    @After
    public void stopHost() {
        Start.host.stop();
    }

    @Test
    public void theFirstStartScansIntoTheDatabaseALaterStartReadsItAndRescanReadsMediaStoreAgain() {
        // Each row shows title, artist and duration. Row 0 is the Shuffle all row, so five songs
        // make six rows.
        assertEquals(Arrays.asList("Shuffle all", "Copper Road | The Lowland Drifters (0:02)",
                "Harbor Lights | Aster Vale (0:02)", "Morning Light | Aster Vale (0:02)",
                "Neon Pulse | Kira Sol (0:02)", "Quiet Hours | Milo Brandt (0:02)"),
                Start.rows(tab(activity, 0, R.id.recyclerView, 6)));
        // The artist and genre counts in the database are awaited rather than read at once, since
        // they reach four only some time after the tabs load.
        tab(activity, 1, R.id.albumsRecyclerView, 4);
        tab(activity, 2, R.id.artistsRecyclerView, 4);
        tab(activity, 4, R.id.genresRecyclerView, 4);
        assertTrue(Start.waitFor(() -> db.getArtists().size() == 4 && db.getGenres().size() == 4, 10000));
        assertEquals(TITLES, titles(db.getSongs()));
        // After a first scan, all five songs count as recently added.
        assertEquals(5, db.getRecentlyAddedSongs().size());
        assertEquals(4, db.getAlbums().size());

        // MediaStore loses a song while the app is closed; the next start shows the stored library.
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.TITLE + "=?", new String[]{"Quiet Hours"});
        // Destroying and relaunching reads the stored library, so Quiet Hours is still the sixth
        // row although MediaStore lost it.
        controller.pause().stop().destroy();
        MainActivity later = Start.launch().get();
        RecyclerView songs = tab(later, 0, R.id.recyclerView, 6);
        assertEquals("Quiet Hours | Milo Brandt (0:02)", Start.rows(songs).get(5));

        // Rescan reads MediaStore again. Quiet Hours leaves the list and the database, and its
        // album and artist go with it, leaving three of each.
        shadowOf(later).clickMenuItem(R.id.rescanDevice);
        assertTrue(Start.waitFor(() -> songs.getAdapter().getItemCount() == 5, 10000));
        assertEquals(TITLES.subList(0, 4), titles(db.getSongs()));
        assertTrue(Start.waitFor(() -> db.getAlbums().size() == 3 && db.getArtists().size() == 3, 10000));

        // A new artist's song comes while the user has swiped two tabs on from the Artists tab, which
        // the pager then lets go: the next rescan shows the artist there.
        tab(later, 2, R.id.artistsRecyclerView, 3);
        // Moving from page 2 to 3 and then to 4 puts the Artists tab two pages away.
        ViewPager pager = (ViewPager) later.findViewById(R.id.viewPager);
        pager.setCurrentItem(3);
        pager.setCurrentItem(4);
        Start.idle();
        ContentValues values = new ContentValues();
        // The new MediaStore row points at an existing song file but carries a new title, artist
        // and album, so the rescan adds Ada Lune as a fourth artist.
        values.put(MediaStore.Audio.Media.DATA, new File(Start.host.musicFolder, "03_copper_road.mp3").getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, "Copper Road (Live)");
        values.put(MediaStore.Audio.Media.ARTIST, "Ada Lune");
        values.put(MediaStore.Audio.Media.ALBUM, "Live at Dusk");
        values.put(MediaStore.Audio.Media.DURATION, 2500);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        shadowOf(later).clickMenuItem(R.id.rescanDevice);
        assertTrue(Start.waitFor(() -> db.getArtists().size() == 4, 10000));
        // Returning to the Artists tab, its list must show Ada Lune.
        assertTrue(names(tab(later, 2, R.id.artistsRecyclerView, 4)).contains("Ada Lune"));
    }

    @Test
    public void theSongsTabPlaysATappedSongOrShufflesAndItsSelectionBarAddsToAPlaylistOrDeletes() {
        // Row 0 is Shuffle all, so row 2 is Harbor Lights.
        RecyclerView songs = tab(activity, 0, R.id.recyclerView, 6);
        assertEquals("Shuffle all", Start.rows(songs).get(0));
        tap(songs, 2);
        assertEquals("Harbor Lights", playing());
        assertTrue(Start.service.isPlaying());
        // Tapping the Shuffle all row loads all five songs into the service, in title order, and
        // plays.
        tap(songs, 0);
        assertEquals(TITLES, titles(Start.service.getSongs()));
        assertTrue(Start.service.isPlaying());

        // A long press on Copper Road starts a selection, and tapping Morning Light adds it, so
        // the selection bar appears.
        longPress(row(songs, 1));
        tap(songs, 3);
        // The bar is looked up in the window's decor view rather than in the activity's content.
        View addToPlaylist = activity.getWindow().getDecorView().findViewById(R.id.add_playlist);
        addToPlaylist.performClick();
        AlertDialog addTo = dialog(activity, "playlistsOptionsDialog");
        assertTrue(addTo.isShowing());
        addTo.dismiss();
        // Delete is in the selection bar's overflow.
        ((ActionMenuView) addToPlaylist.getParent()).getMenu().performIdentifierAction(R.id.delete_songs, 0);
        dialog(activity, "DeleteDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.idle();

        // Copper Road and Morning Light must be gone everywhere: the list drops to Shuffle all
        // plus three rows, and both files are removed. The file numbering does not follow title
        // order.
        List<String> left = Arrays.asList("Harbor Lights", "Neon Pulse", "Quiet Hours");
        assertEquals(4, songs.getAdapter().getItemCount());
        assertEquals(left, titles(db.getSongs()));
        assertEquals(left, mediaStoreTitles());
        assertFalse(new File(Start.host.musicFolder, "03_copper_road.mp3").exists());
        assertFalse(new File(Start.host.musicFolder, "01_morning_light.mp3").exists());
    }

    @Test
    public void sortOnEachTabOrdersItsListAndTheOrderIsKeptAtTheNextStart() {
        // The artist count is awaited before sorting, so the Artists tab sorts its full list.
        tab(activity, 2, R.id.artistsRecyclerView, 4);
        assertTrue(Start.waitFor(() -> db.getArtists().size() == 4, 10000));
        // Each call picks one option on one tab: year for songs, artist for albums, and Z to A for
        // artists and genres.
        List<List<String>> sorted = Arrays.asList(
                sort(0, R.id.recyclerView, 6, "sortMusicDialog", R.id.sortByYear),
                sort(1, R.id.albumsRecyclerView, 4, "sortAlbumsDialog", R.id.sortByArtist),
                sort(2, R.id.artistsRecyclerView, 4, "sortArtistsDialog", R.id.sortZA),
                sort(4, R.id.genresRecyclerView, 4, "sortGenresDialog", R.id.sortZA));
        // Sorted by year, Quiet Hours comes first. The Shuffle all row stays above the sorted
        // songs.
        assertEquals(Arrays.asList(
                Arrays.asList("Shuffle all", "Quiet Hours", "Copper Road", "Harbor Lights", "Morning Light", "Neon Pulse"),
                Arrays.asList("First Light", "Night Circuit", "Late Sessions", "Dust and Rails"),
                Arrays.asList("The Lowland Drifters", "Milo Brandt", "Kira Sol", "Aster Vale"),
                Arrays.asList("Jazz", "Electronic", "Country", "Ambient")), sorted);

        // After a destroy and relaunch, every tab must show the same order, so each choice
        // outlives the screen.
        controller.pause().stop().destroy();
        MainActivity later = Start.launch().get();
        assertEquals(sorted, Arrays.asList(
                names(tab(later, 0, R.id.recyclerView, 6)),
                names(tab(later, 1, R.id.albumsRecyclerView, 4)),
                names(tab(later, 2, R.id.artistsRecyclerView, 4)),
                names(tab(later, 4, R.id.genresRecyclerView, 4))));
    }

    // A sort dialog rebuilt by a rotation has no tab to call back, but keeps the choice.
    @Test
    public void aSortDialogRebuiltByARotationKeepsTheChoice() {
        tab(activity, 2, R.id.artistsRecyclerView, 4);
        shadowOf(activity).clickMenuItem(R.id.sort);
        Start.idle();
        // recreate rebuilds the activity while the dialog is open, and the dialog is found again
        // under its tag. The choice made in the rebuilt dialog must still be saved.
        dialog(controller.recreate().get(), "sortArtistsDialog").findViewById(R.id.sortZA).performClick();
        tab(controller.get(), 4, R.id.genresRecyclerView, 4);
        shadowOf(controller.get()).clickMenuItem(R.id.sort);
        Start.idle();
        dialog(controller.recreate().get(), "sortGenresDialog").findViewById(R.id.sortZA).performClick();
        // The two modes are read back from the "sharedPreferences" file, each under its own key.
        SharedPreferences prefs = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        assertEquals("sortArtistsZA", prefs.getString("sortArtistsMode", null));
        assertEquals("sortGenresZA", prefs.getString("sortGenresMode", null));
    }

    @Test
    public void songsThatLackTheSortedFieldGoAfterTheOthers() {
        ArrayList<PSongs> songs = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        // Builds 32 songs. Every third one (i = 0, 3, ..., 30, eleven in all) has null in every
        // field, and the rest get a year string.
        for (int i = 0; i < 32; i++) {
            // i * 5 % 32 is computed before the addition. Because 5 and 32 share no factor, it
            // maps 0..31 one-to-one, so each non-null value is a distinct four-digit string from
            // "2000" to "2031". For example, i = 7 gives 35 % 32 = 3, so "2003". With four digits,
            // string order equals numeric order.
            String value = i % 3 == 0 ? null : String.valueOf(2000 + i * 5 % 32);
            PSongs song = new PSongs();
            song.setTitle(value);
            song.setArtist(value);
            song.setAlbum(value);
            song.setGenre(value);
            song.setReleaseYear(value);
            songs.add(song);
            expected.add(value);
        }
        // The expected order is the values ascending, followed by the eleven nulls.
        expected.sort(Comparator.nullsLast(Comparator.naturalOrder()));
        Sorters.SongsSorter sorter = new Sorters.SongsSorter(context);
        // Every field holds the same value, so each sort by its own field must give the same
        // release-year order.
        List<Consumer<ArrayList<PSongs>>> sorts = Arrays.asList(sorter::sortByTitle, sorter::sortByArtist,
                sorter::sortByAlbum, sorter::sortByGenre, sorter::sortByReleaseDate);
        for (Consumer<ArrayList<PSongs>> sort : sorts) {
            // Each sort runs on a fresh copy, so one sort's output never feeds the next.
            ArrayList<PSongs> sorted = new ArrayList<>(songs);
            sort.accept(sorted);
            List<String> years = new ArrayList<>();
            for (PSongs song : sorted) years.add(song.getReleaseYear());
            assertEquals(expected, years);
        }
    }

    @Test
    public void theArtistsTabShowsEachArtistsImageFromLastFm() {
        RecyclerView artists = tab(activity, 2, R.id.artistsRecyclerView, 4);
        assertTrue(Start.waitFor(() -> db.getArtists().size() == 4, 10000));
        List<String> images = new ArrayList<>();
        for (PArtists artist : db.getArtists()) {
            // The port in each URL is replaced with "port", so the expected strings do not depend
            // on the host's port.
            images.add(artist.getName() + " " + artist.getUrlThumbnail().replaceAll(":\\d+/", ":port/"));
        }
        assertEquals(Arrays.asList("Aster Vale http://127.0.0.1:port/art/0.png",
                "Kira Sol http://127.0.0.1:port/art/1.png", "Milo Brandt ", "The Lowland Drifters "), images);

        // Rows 0 and 1 must come to show their images, while rows 2 and 3 show the empty artwork.
        assertTrue(Start.waitFor(() -> showsArt(image(artists, 0)) && showsArt(image(artists, 1)), 10000));
        assertTrue(showsEmptyArtwork(image(artists, 2)));
        assertTrue(showsEmptyArtwork(image(artists, 3)));
    }

    @Test
    public void theSongRowMenuPlaysOnceShowsInfoSetsTheRingtoneAndDeletes() {
        RecyclerView songs = tab(activity, 0, R.id.recyclerView, 6);
        // Row 3 is Morning Light. Play once plays it and sets the service's play-once flag.
        rowMenu(songs, 3, R.id.popupMenuImage, R.id.playOnce);
        assertEquals("Morning Light", playing());
        assertTrue(Start.service.isPlaySongOnce());

        rowMenu(songs, 3, R.id.popupMenuImage, R.id.songInfo);
        AlertDialog info = dialog(activity, "tagsDialog");
        assertEquals(Arrays.asList("Morning Light", "Aster Vale", "First Light", "Ambient", "2014"),
                texts(info, R.id.songTitle, R.id.songArtistViewValue, R.id.songAlbumViewValue,
                        R.id.songGenreValue, R.id.songReleaseYearValue));
        info.dismiss();

        // Row 4 is Neon Pulse, which is index 3 in the database list because that list has no
        // Shuffle all row. The ringtone URI is the MediaStore audio URI plus the song's id.
        rowMenu(songs, 4, R.id.popupMenuImage, R.id.setRingtone);
        PSongs neonPulse = db.getSongs().get(3);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + neonPulse.getId(),
                RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE).toString());

        // Deleting row 1, Copper Road, leaves five rows and removes the song from the database,
        // MediaStore and disk.
        rowMenu(songs, 1, R.id.popupMenuImage, R.id.deleteSong);
        dialog(activity, "DeleteDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.idle();
        List<String> left = TITLES.subList(1, 5);
        assertEquals(5, songs.getAdapter().getItemCount());
        assertEquals(left, titles(db.getSongs()));
        assertEquals(left, mediaStoreTitles());
        assertFalse(new File(Start.host.musicFolder, "03_copper_road.mp3").exists());
    }

    @Test
    public void aSongWhoseFileHasGoneIsRemovedWhenTapped() {
        RecyclerView songs = tab(activity, 0, R.id.recyclerView, 6);
        // Removes Quiet Hours' file before the tap. The tap must then show a toast, not play, and
        // drop the song from the list and the database.
        assertTrue(new File(Start.host.musicFolder, "05_quiet_hours.mp3").delete());
        tap(songs, 5);
        assertEquals("File does not exist", ShadowToast.getTextOfLatestToast());
        assertFalse(Start.service.isPlaying());
        assertEquals(5, songs.getAdapter().getItemCount());
        assertEquals(TITLES.subList(0, 4), titles(db.getSongs()));
    }

    /** Picks an option of the toolbar's Sort dialog on a tab; gives the names the list then shows. */
    private List<String> sort(int page, int listId, int rows, String dialogTag, int option) {
        // The tab is shown first so that the toolbar's Sort opens that tab's dialog. Idling lets
        // the list redraw before its names are read.
        RecyclerView list = tab(activity, page, listId, rows);
        shadowOf(activity).clickMenuItem(R.id.sort);
        dialog(activity, dialogTag).findViewById(option).performClick();
        Start.idle();
        return names(list);
    }

    private static ImageView image(RecyclerView artists, int position) {
        // The image view in the artist row at the given position.
        return row(artists, position).findViewById(R.id.artistImage);
    }

    private static List<String> texts(AlertDialog dialog, int... ids) {
        List<String> texts = new ArrayList<>();
        // Texts are read in the order the ids are given, so the list lines up with the expected
        // values.
        for (int id : ids) texts.add(((TextView) dialog.findViewById(id)).getText().toString());
        return texts;
    }
}
