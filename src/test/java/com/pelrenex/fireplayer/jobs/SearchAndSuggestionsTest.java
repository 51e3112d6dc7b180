/*
 * Drives the search screen and the suggestions tab of the running app under Robolectric, as a user
 * would, and checks what they show, play and open. Each test starts from a main screen whose songs
 * tab has 6 rows. It then shows the tabs whose scans fill the artist and genre tables before it
 * searches or reads suggestions. Robolectric never launches a started screen by itself, so each
 * intent is taken off the activity's queue with started and checked for its class. Any screen
 * under test is then built from that intent by hand. Rows are compared as text, with each row's
 * visible, non-empty texts joined by " | ".
 */
package com.pelrenex.fireplayer.jobs;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.AlbumActivity;
import com.pelrenex.fireplayer.activities.ArtistActivity;
import com.pelrenex.fireplayer.activities.GenreActivity;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.activities.SearchActivity;
import com.pelrenex.fireplayer.activities.SuggestedArtists;
import com.pelrenex.fireplayer.activities.SuggestedSongs;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.Start;

import static com.pelrenex.fireplayer.jobs.User.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchAndSuggestionsTest {

    /**
     * The main screen launched before each test; the tests start every other screen from it.
     */
    private MainActivity main;

    @Before
    public void openTheLibrary() throws Exception {
        Start.prepare();
        main = Start.launch().get();
        final RecyclerView songs = Start.tabList(main, 0, R.id.recyclerView);
        // Six adapter rows means the songs tab has loaded. Position 1 is Copper Road and position
        // 5 is Quiet Hours, so position 0 is not a song. A false result from waitFor fails the
        // test before its body runs.
        assertTrue(Start.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 6, 20000));
    }

    /** Shows the tab, which scans its part of the library when it is first shown, as a user browsing it. */
    private RecyclerView browse(int page, int listId) {
        final RecyclerView list = Start.tabList(main, page, listId);
        assertTrue(Start.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1, 20000));
        return list;
    }

    /** Waits for the scans of the tabs shown, which store the artists once Last.fm has answered. */
    private void waitForTheScans(int artists, int genres) {
        final PSQLiteAdapter library = new PSQLiteAdapter(main);
        assertTrue(Start.waitFor(() -> library.getArtists().size() == artists
                && library.getGenres().size() == genres, 20000));
    }

    @After
    public void stopTheHost() {
        // As an @After method this runs even when a test fails, so the host is stopped after every
        // test.
        Start.host.stop();
    }

    @Test
    public void typingFiltersAndTappingOrTheRowMenusPlayOrOpen() {
        browse(2, R.id.artistsRecyclerView);
        browse(4, R.id.genresRecyclerView);
        // Both tabs have been shown, so both tables must reach 4 rows before the search screen
        // opens.
        waitForTheScans(4, 4);
        shadowOf(main).clickMenuItem(R.id.search_action_button);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The loading layout going GONE is the sign the search screen is ready, so the list and
        // the field are read only after that.
        assertTrue(Start.waitFor(() -> search.findViewById(R.id.loadingLayout).getVisibility() == View.GONE, 10000));
        RecyclerView list = (RecyclerView) search.findViewById(R.id.search_recyclerview);
        EditText field = (EditText) search.findViewById(R.id.search_field);

        // With "light" the list holds the Albums header at 0, First Light at 1, the Songs header
        // at 2, Harbor Lights at 3 and Morning Light at 4. The taps and menus below use those
        // positions.
        type(field, "light");
        assertEquals(Arrays.asList("Albums", "First Light", "Songs", "Harbor Lights | Aster Vale(0:02)",
                "Morning Light | Aster Vale(0:02)"), shown(list));
        type(field, "");
        // An empty query brings the full list back. Only its first three rows are checked, because
        // shown reads the laid-out children only and later rows may be off screen.
        assertEquals(Arrays.asList("Artists", "Aster Vale", "Kira Sol"), shown(list).subList(0, 3));

        // Typed again because the empty query changed the rows that the positions refer to.
        type(field, "light");
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Lets the tap's play request run before the player state is read.
        Start.idle();
        assertTrue(Start.service.isPlaying());
        assertEquals("Harbor Lights", playing());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Each started call removes the intent it reads from the activity's queue. The tap's
        // intent must therefore be taken here, before the menu's intent is read at the next check.
        assertEquals("First Light", started(search, AlbumActivity.class).getStringExtra("albumName"));
        // The Play item on the First Light album row starts the album screen with the play action
        // and the album name, instead of only opening it.
        menu(list, 1, R.id.popupmenuSearchAlbumImage, R.id.playList);
        Intent playAlbum = started(search, AlbumActivity.class);
        assertEquals("com.pelrenex.musicservice.action.play", playAlbum.getAction());
        assertEquals("First Light", playAlbum.getStringExtra("albumName"));
        // Position 4 is Morning Light. Its songInfoS item opens the dialog tagged tagsDialog in
        // the search screen's fragment manager.
        menu(list, 4, R.id.popupMenuImage, R.id.songInfoS);
        DialogFragment info = (DialogFragment) search.getSupportFragmentManager().findFragmentByTag("tagsDialog");
        assertTrue(texts(info.getDialog().getWindow().getDecorView()).contains("Morning Light"));
        info.dismiss();

        // With "kira", and with "jazz" below, the match that the asserts name sits at position 1.
        type(field, "kira");
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Kira Sol", started(search, ArtistActivity.class).getStringExtra("Artist"));
        menu(list, 1, R.id.popupmenuArtistImage, R.id.shuffleList);
        // The Shuffle item starts the artist screen with the shuffle action.
        assertEquals("com.pelrenex.musicservice.action.shuffle", started(search, ArtistActivity.class).getAction());

        type(field, "jazz");
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("Jazz", started(search, GenreActivity.class).getStringExtra("Genre"));
        menu(list, 1, R.id.popupmenuGenreImage, R.id.viewList);
        // The View item starts the genre screen with startNormal as its action, unlike Play or
        // Shuffle.
        assertEquals("startNormal", started(search, GenreActivity.class).getAction());
    }

    @Test
    public void theSuggestionsTabShowsMostPlayedArtistsAndSongsAndOpensOrPlaysThem() throws Exception {
        // Only this list is shown, and the genres tab never is, so the genre table is expected to
        // stay empty.
        browse(1, R.id.artistsRecyclerView);
        waitForTheScans(4, 0);
        // Position 5 of the songs tab is Quiet Hours. It is played before the suggestions tab is
        // shown, and the checks below expect Milo Brandt to lead the artists row and Quiet Hours
        // to lead Listen now.
        row(browse(0, R.id.recyclerView), 5).performClick();
        Start.idle();
        assertEquals("Quiet Hours", playing());
        RecyclerView list = browse(3, R.id.primary_recycler_view);

        // Row 0 is the artists header and row 1 is a nested list of artists. row scrolls each row
        // in before it is read.
        assertEquals("More | Artists", shown(row(list, 0)));
        RecyclerView artists = (RecyclerView) row(list, 1);
        assertEquals("Milo Brandt | 1 albums |1 songs", shown(artists).get(0));
        artists.getChildAt(0).performClick();
        assertEquals("Milo Brandt", started(main, ArtistActivity.class).getStringExtra("Artist"));
        // Tapping the header starts SuggestedArtists, whose grid must hold 4 children, one for
        // each stored artist.
        row(list, 0).performClick();
        SuggestedArtists suggestedArtists = Robolectric.buildActivity(SuggestedArtists.class,
                started(main, SuggestedArtists.class)).setup().get();
        RecyclerView grid = (RecyclerView) suggestedArtists.findViewById(R.id.recyclerView);
        assertTrue(Start.waitFor(() -> grid.getChildCount() == 4, 10000));
        assertEquals("Milo Brandt | 1 albums | 1 songs", shown(grid).get(0));

        // Row 2 heads Recently added with Copper Road at row 3, and row 8 heads Listen now with
        // Quiet Hours at row 9.
        assertEquals("More | Recently added", shown(row(list, 2)));
        assertEquals("Copper Road | The Lowland Drifters", shown(row(list, 3)));
        assertEquals("More | Listen now", shown(row(list, 8)));
        assertEquals("Quiet Hours | Milo Brandt", shown(row(list, 9)));
        row(list, 8).performClick();
        Intent listenNow = started(main, SuggestedSongs.class);
        assertEquals("ListenNowSongs", listenNow.getStringExtra("LoadedSongs"));
        // The count of bound service connections before SuggestedSongs opens. After that screen is
        // destroyed the count must match, so the screen has to unbind whatever it bound.
        int bound = shadowOf(main.getApplication()).getBoundServiceConnections().size();
        ActivityController<SuggestedSongs> screen = Robolectric.buildActivity(SuggestedSongs.class, listenNow).setup();
        SuggestedSongs suggestedSongs = screen.get();
        RecyclerView songs = (RecyclerView) suggestedSongs.findViewById(R.id.songsRecycler);
        // Five songs appear, in the order asserted below, so child 3 is Morning Light.
        assertTrue(Start.waitFor(() -> songs.getChildCount() == 5, 10000));
        assertEquals(Arrays.asList("Quiet Hours | Milo Brandt", "Copper Road | The Lowland Drifters",
                "Harbor Lights | Aster Vale", "Morning Light | Aster Vale", "Neon Pulse | Kira Sol"), shown(songs));
        songs.getChildAt(3).performClick();
        Start.idle();
        assertEquals("Morning Light", playing());
        screen.destroy();
        assertEquals(bound, shadowOf(main.getApplication()).getBoundServiceConnections().size());

        // Row 3 of the suggestions list is Copper Road, so tapping it plays that song.
        row(list, 3).performClick();
        Start.idle();
        assertEquals("Copper Road", playing());

        // The suggestions loader hands its lists over from its own thread; the list shown changes on the main thread.
        int rows = list.getAdapter().getItemCount();
        // join makes sure setItems has returned before the count is read. An unchanged count
        // therefore shows the change was posted, not applied on the calling thread. After idling,
        // the three empty lists leave 0 rows.
        Thread loader = new Thread(() -> main.setItems(new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
        loader.start();
        loader.join();
        assertEquals(rows, list.getAdapter().getItemCount());
        Start.idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /**
     * Idles after setting the text so the filtering that the change starts has finished before the
     * list is read.
     */
    private static void type(EditText field, String text) {
        field.setText(text);
        Start.idle();
    }

    /**
     * Reaches the row without scrolling, so the row must already be laid out. It calls the
     * listener that the row's code set on the latest popup, passing the item found by id, and then
     * idles so whatever the item starts has run.
     */
    private static void menu(RecyclerView list, int position, int menuButton, int item) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(menuButton).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        Start.idle();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so calls must follow the order in
     * which screens were started. When nothing was started the intent is null and the class check
     * throws.
     */
    private static Intent started(android.app.Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The rows the list shows, each as the texts a user sees in it. */
    private static List<String> shown(RecyclerView list) {
        // Loops over getChildCount, the rows laid out now, not over the adapter's item count.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(shown(list.getChildAt(i)));
        }
        return rows;
    }

    private static String shown(View view) {
        List<String> texts = new ArrayList<>();
        for (String text : texts(view)) {
            if (!text.isEmpty()) texts.add(text);
        }
        // For example, a row whose texts are "Quiet Hours", "" and "Milo Brandt" gives "Quiet
        // Hours | Milo Brandt".
        return String.join(" | ", texts);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is INVISIBLE or GONE adds nothing, and none of its children are read. This
        // method hides the statically imported User.texts, which keeps hidden text.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) {
            // EditText and Button are TextViews too, so their text counts as well.
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
