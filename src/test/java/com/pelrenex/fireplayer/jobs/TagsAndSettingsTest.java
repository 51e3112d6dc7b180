/*
 * Checks song info, the tag editor and the settings screens of the running app under Robolectric.
 * Before each test the main screen is launched and its songs tab must reach 6 rows, and after each
 * test the host is stopped. The tag test opens song info from a row's menu and edits the tags
 * through a second dialog. It then reads the result back from the MP3 file with mp3agic and from
 * the library database. The settings tests tap preferences and rows, check the stored preferences,
 * started intents and dialogs, and relaunch the main screen to see the changes take effect.
 */
package com.pelrenex.fireplayer.jobs;

import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;
import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.AudioFxDemo;
import com.pelrenex.fireplayer.activities.DemoSettingsActivity;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.activities.SettingsActivity;
import com.pelrenex.fireplayer.customviews.CustomImageView;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.Start;

import static com.pelrenex.fireplayer.jobs.User.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TagsAndSettingsTest {

    private MainActivity main;

    @Before
    public void openTheLibrary() throws Exception {
        Start.prepare();
        main = Start.launch().get();
        final RecyclerView songs = Start.tabList(main, 0, R.id.recyclerView);
        assertTrue(Start.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 6, 20000));
    }

    @After
    public void stopTheHost() {
        Start.host.stop();
    }

    @Test
    public void songInfoShowsTheTagsAndEditTagsSavesThemInTheFileAndTheLibrary() throws Exception {
        RecyclerView songs = Start.tabList(main, 0, R.id.recyclerView);
        // Library song 0 is the song shown at songs-tab position 1, which songInfo opens. Its path
        // is used to read the file back.
        PSongs copperRoad = new PSQLiteAdapter(main).getSongs().get(0);
        assertEquals("Copper Road", copperRoad.getTitle());

        AlertDialog info = songInfo(songs);
        // The info dialog must show the title, artist, album, genre, year and file path.
        // User.texts is used here, so hidden text counts too.
        assertTrue(texts(info.getWindow().getDecorView()).containsAll(Arrays.asList("Copper Road",
                "The Lowland Drifters", "Dust and Rails", "Country", "2009", copperRoad.getPath())));
        // Five new values, which the checks below read back in this same order from the file's tag
        // and from the library.
        edit(info, "Copper Roads", "Lowland Drifters", "Rails", "Folk", "2010");
        assertEquals("Tags saved", ShadowToast.getTextOfLatestToast());
        // The tag is read from disk with mp3agic, so this shows it was written into the file and
        // not only displayed.
        ID3v2 tag = new Mp3File(copperRoad.getPath()).getId3v2Tag();
        assertEquals(Arrays.asList("Copper Roads", "Lowland Drifters", "Rails", "Folk", "2010"),
                Arrays.asList(tag.getTitle(), tag.getArtist(), tag.getAlbum(), tag.getGenreDescription(), tag.getYear()));
        PSongs stored = new PSQLiteAdapter(main).getSongs().get(0);
        assertEquals(Arrays.asList("Copper Roads", "Lowland Drifters", "Rails", "Folk", "2010"),
                Arrays.asList(stored.getTitle(), stored.getArtist(), stored.getAlbum(), stored.getGenre(), stored.getReleaseYear()));
        // The list row changes too, showing the new title and artist.
        assertEquals("Copper Roads | Lowland Drifters (0:02)", Start.rows(songs).get(1));

        // A year that is not a number saves nothing; an empty one saves the rest in both.
        int toasts = ShadowToast.shownToastCount();
        edit(songInfo(songs), "Copper Road", "Lowland Drifters", "Rails", "Folk", "199x");
        // Exactly one more toast, the error, appears, and the title in the file stays Copper
        // Roads.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("Couldn't edit tags, data is not inputted properly", ShadowToast.getTextOfLatestToast());
        assertEquals("Copper Roads", new Mp3File(copperRoad.getPath()).getId3v2Tag().getTitle());
        // The empty-year edit also sets the title back to Copper Road, which is checked in the
        // file and in the library.
        edit(songInfo(songs), "Copper Road", "Lowland Drifters", "Rails", "Folk", "");
        assertEquals("Tags saved", ShadowToast.getTextOfLatestToast());
        assertEquals("Copper Road", new Mp3File(copperRoad.getPath()).getId3v2Tag().getTitle());
        assertEquals("Copper Road", new PSQLiteAdapter(main).getSongs().get(0).getTitle());
    }

    @Test
    public void settingsChangeTheThemeTheStartingTabAndTheSongRows() {
        // Opened from the navigation drawer's Settings item, and fromDrawer checks the class that
        // was started.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                fromDrawer(main, R.id.settings, SettingsActivity.class)).setup().get();

        // Picking Genres in the starting tab dialog stores 4, the genres page, under StartingTab.
        preference(settings, "startingTab").findViewById(R.id.genresTab).performClick();
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(main).getInt("StartingTab", 0));

        // Choosing the round album row style restarts the main screen with FLAG_ACTIVITY_CLEAR_TOP
        // set, which is tested by masking the flags.
        preference(settings, "musicRowStyle").findViewById(R.id.roundAlbum).performClick();
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Picking the dark theme restarts the main screen the same way.
        preference(settings, "chooseTheme").findViewById(R.id.darkTheme).performClick();
        restart = shadowOf(settings).getNextStartedActivity();
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The relaunched screen shows all three settings: isLightTheme resolves to 0, the pager
        // opens on page 4, and the song row's album image is a CustomImageView.
        MainActivity restarted = Start.launch(restart).get();
        TypedValue light = new TypedValue();
        restarted.getTheme().resolveAttribute(R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
        assertEquals(4, ((ViewPager) restarted.findViewById(R.id.viewPager)).getCurrentItem());
        final RecyclerView songs = Start.tabList(restarted, 0, R.id.recyclerView);
        // Position 1 is the first song row. It may not be laid out at once, so the test waits for
        // its holder.
        assertTrue(Start.waitFor(() -> songs.findViewHolderForAdapterPosition(1) != null, 10000));
        assertTrue(songs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.album_image)
                instanceof CustomImageView);
    }

    @Test
    public void eachRowOfTheSettingsListOpensWhatItsCodeOpensAndShowDividerChangesTheSongLists() {
        DemoSettingsActivity settings = Robolectric.buildActivity(DemoSettingsActivity.class,
                new Intent(main, DemoSettingsActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) settings.findViewById(R.id.settingsRecycler);
        // Start.rows gives one string per row. Row 5, Show divider, has two texts joined by " | ".
        assertEquals(Arrays.asList("General", "Starting tab", "Appearance", "Album grid", "Song row style",
                "Show divider | Some info", "Colors", "Theme", "Primary color", "Accent color", "Music",
                "Playback settings", "Equalizer", "About", "Version 1.0"), Start.rows(list));

        // Holds, by row position, the tag of the dialog each row must open, or null when it opens
        // none. Rows 8 and 9, the two color rows, both expect ColorPickerDialog.
        String[] opens = {null, null, null, null, "RowStyleChooser", null, null, "DemoChooseThemeDialog",
                "ColorPickerDialog", "ColorPickerDialog", null, "PlaybackSettingsDialog", null, null, null};
        for (int position = 0; position < opens.length; position++) {
            row(list, position).performClick();
            Start.idle();
            List<String> shown = new ArrayList<>();
            // Every support fragment is treated as a dialog, recorded by its tag and dismissed, so
            // nothing carries over into the next row's check. A support fragment that is not a
            // DialogFragment would throw here.
            for (android.support.v4.app.Fragment fragment : settings.getSupportFragmentManager().getFragments()) {
                shown.add(fragment.getTag());
                ((DialogFragment) fragment).dismiss();
            }
            // ColorPickerDialog lives in the platform fragment manager, not the support one, so it
            // is looked up there on its own.
            Fragment colors = settings.getFragmentManager().findFragmentByTag("ColorPickerDialog");
            if (colors != null) {
                shown.add(colors.getTag());
                ((android.app.DialogFragment) colors).dismiss();
            }
            Start.idle();
            assertEquals("row " + position, opens[position] == null ? Arrays.asList() : Arrays.asList(opens[position]), shown);
            // Only row 12, Equalizer, may start a screen, namely AudioFxDemo. For every other row
            // getNextStartedActivity must return null.
            Intent started = shadowOf(settings).getNextStartedActivity();
            assertEquals("row " + position, position == 12 ? AudioFxDemo.class.getName() : null,
                    started == null ? null : started.getComponent().getClassName());
        }

        // The checkbox starts checked, and one click stores false under SHOW_DIVIDER.
        CheckBox showDivider = (CheckBox) row(list, 5).findViewById(R.id.checkBox);
        assertTrue(showDivider.isChecked());
        showDivider.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("SHOW_DIVIDER", true));
        // A newly launched main screen hides the divider in its song rows. The first screen,
        // launched before the change, still shows it.
        MainActivity restarted = Start.launch().get();
        final RecyclerView songs = Start.tabList(restarted, 0, R.id.recyclerView);
        assertTrue(Start.waitFor(() -> songs.findViewHolderForAdapterPosition(1) != null, 10000));
        assertEquals(View.GONE, songs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.divider).getVisibility());
        assertEquals(View.VISIBLE, Start.tabList(main, 0, R.id.recyclerView).findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.divider).getVisibility());
    }

    private AlertDialog songInfo(RecyclerView songs) {
        // Always opens the overflow image of songs-tab position 1, then calls the popup's listener
        // with the songInfo item.
        songs.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.popupMenuImage).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.songInfo));
        Start.idle();
        // The result is the dialog of the fragment tagged tagsDialog in the main screen's support
        // fragment manager. The idle above lets that fragment be added first.
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tagsDialog")).getDialog();
    }

    private void edit(AlertDialog info, String title, String artist, String album, String genre, String year) {
        // The info dialog's positive button opens the edit dialog tagged editTagsDialog, which is
        // looked up after idling.
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.idle();
        AlertDialog edit = (AlertDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("editTagsDialog")).getDialog();
        ((EditText) edit.findViewById(R.id.edit_title_box)).setText(title);
        ((EditText) edit.findViewById(R.id.artist_box)).setText(artist);
        ((EditText) edit.findViewById(R.id.album_box)).setText(album);
        ((EditText) edit.findViewById(R.id.genre_box)).setText(genre);
        ((EditText) edit.findViewById(R.id.release_year_box)).setText(year);
        // Confirming runs the save, and idling lets what it starts finish before the caller checks
        // the toast, the file and the list.
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.idle();
    }

    /**
     * Fires the drawer menu item's handler directly, without opening the drawer, then checks and
     * returns the intent it started.
     */
    static Intent fromDrawer(MainActivity main, int item, Class<?> screen) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the preference with the key and returns the dialog it opens. */
    private static Dialog preference(SettingsActivity settings, String key) {
        // The settings fragment is found in the platform fragment manager under R.id.settings, and
        // its preferences sit in the standard list.
        ListView list = (ListView) settings.getFragmentManager().findFragmentById(R.id.settings).getView()
                .findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // Clicks through the ListView, using a fresh row view from the adapter. The item
                // is taken to be a DialogPreference, so after idling its dialog is returned.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                Start.idle();
                return ((DialogPreference) item).getDialog();
            }
        }
        // Reached only when no item carries the key, so a missing key fails with its name.
        throw new AssertionError("No preference " + key);
    }
}
