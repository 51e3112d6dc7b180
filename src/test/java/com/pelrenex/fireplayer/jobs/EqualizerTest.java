/*
 * Drives the equalizer screen opened from the main screen's menu and checks that its switch, band
 * bars, bass bar and preset spinner change the service's Equalizer and bass strength and are kept
 * in preferences, the app database and preset files. The fields hold the main screen, the open
 * equalizer screen, the service's Equalizer and the app's preferences, all set before each test
 * after Start.prepare and launch, and the host is stopped after each test. Saved presets are
 * checked as text files in the external storage's Presets folder with their paths in the database,
 * and through the edit dialog's rename and delete rows. The last test checks that five other
 * screens open the same equalizer from their toolbar menu.
 */
package com.pelrenex.fireplayer.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.audiofx.Equalizer;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.AlbumActivity;
import com.pelrenex.fireplayer.activities.ArtistActivity;
import com.pelrenex.fireplayer.activities.AudioFxDemo;
import com.pelrenex.fireplayer.activities.GenreActivity;
import com.pelrenex.fireplayer.activities.SuggestedArtists;
import com.pelrenex.fireplayer.activities.SuggestedSongs;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.services.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import start.Start;

import static com.pelrenex.fireplayer.jobs.User.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    private MainActivity main;
    private AudioFxDemo equalizer;
    /**
     * The Equalizer that Start.service held when the test began.
     */
    private Equalizer effect;
    private SharedPreferences prefs;

    @Before
    public void openTheEqualizer() throws Exception {
        Start.prepare();
        main = Start.launch().get();
        // The preferences file named "sharedPreferences", where the switch state, the chosen
        // preset and the CUSTOMFQ flag are asserted.
        prefs = main.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        effect = Start.service.getmEqualizer();
        equalizer = open();
    }

    @After
    public void stopTheHost() {
        Start.host.stop();
    }

    private AudioFxDemo open() {
        // The menu click only queues the start intent, so the screen is built from that intent to
        // receive what the main screen sent, and idling then runs its posted work.
        shadowOf(main).clickMenuItem(R.id.action_equalizer);
        AudioFxDemo screen = Robolectric.buildActivity(AudioFxDemo.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Start.idle();
        return screen;
    }

    @Test
    public void theBarsThePresetsAndTheSwitchChangeTheEffectsAndAreKept() throws Exception {
        SwitchCompat onOff = onOff(equalizer);
        // The view with id 2 is the bar for band 2: its progress is compared with
        // getBandLevel((short) 2).
        SeekBar band = (SeekBar) equalizer.findViewById(2);
        // The switch starts off with the bars disabled; turning it on enables them, stores
        // EQStatus true and enables the effect, turning it off disables both, and the third click
        // leaves it on for the rest of the test.
        assertFalse(onOff.isChecked());
        assertFalse(band.isEnabled());
        onOff.performClick();
        assertTrue(band.isEnabled());
        assertTrue(prefs.getBoolean("EQStatus", false));
        assertTrue(effect.getEnabled());
        onOff.performClick();
        assertFalse(band.isEnabled());
        assertFalse(effect.getEnabled());
        onOff.performClick();

        tap(band, 0.75f);
        assertNotEquals(1500, band.getProgress());
        // The band level is the bar progress minus 1500: a progress of 2250 would give a level of
        // 750, and 1500 gives 0.
        assertEquals(band.getProgress() - 1500, effect.getBandLevel((short) 2));
        tap(bass(equalizer), 0.5f);
        // Bass strength takes the bass bar's progress with no offset.
        assertEquals(bass(equalizer).getProgress(), Start.service.getBassStrength());
        assertNotEquals(0, Start.service.getBassStrength());

        Spinner presets = only(equalizer, Spinner.class);
        // Position 9 of the spinner is the Rock entry; selecting it sets both the effect's preset
        // and the Preset preference to 9.
        assertEquals("Rock", presets.getItemAtPosition(9));
        presets.setSelection(9);
        Start.idle();
        assertEquals(9, effect.getCurrentPreset());
        assertEquals(9, prefs.getInt("Preset", 0));

        tap(band, 0.25f);
        // The level tuned after the preset is what the restarted service, the replayed service and
        // the reopened screen must show.
        int level = effect.getBandLevel((short) 2);
        // Pressing home is the point where the bars are saved; getFreqs index 2 holds the bar's
        // progress, not the offset level.
        shadowOf(equalizer).clickMenuItem(android.R.id.home);
        assertEquals(band.getProgress(), (int) new PSQLiteAdapter(main).getFreqs().get(2));

        // Kept: a new start of the service plays with them, and the screen opens switched on.
        MusicService restarted = Robolectric.buildService(MusicService.class).create().startCommand(0, 1).get();
        // This second instance is created and started with flags 0 and startId 1 outside Start, so
        // it is not the bound one; it plays the first stored song before its Equalizer and bass
        // strength are read.
        restarted.playSong(new PSQLiteAdapter(main).getSongs(), 0);
        Start.idle();
        assertEquals(level, restarted.getmEqualizer().getBandLevel((short) 2));
        assertEquals(bass(equalizer).getProgress(), restarted.getBassStrength());
        // And this service once its music is stopped and played again, on a new player.
        Start.service.playSong(new PSQLiteAdapter(main).getSongs(), 0);
        Start.idle();
        // stopMusic sits between two playSong calls, so the second play starts from stopped music;
        // the asserts then read getmEqualizer afresh instead of the effect field.
        Start.service.stopMusic();
        Start.service.playSong(new PSQLiteAdapter(main).getSongs(), 0);
        Start.idle();
        assertEquals(level, Start.service.getmEqualizer().getBandLevel((short) 2));
        assertEquals(bass(equalizer).getProgress(), Start.service.getBassStrength());
        // open() starts a new equalizer screen from the main menu, and its switch must read on
        // from the stored state.
        assertTrue(onOff(open()).isChecked());
        // Reopened, the screen keeps the bars the user tuned after the preset.
        assertEquals(level, effect.getBandLevel((short) 2));
        assertTrue(prefs.getBoolean("CUSTOMFQ", false));
    }

    @Test
    public void plusSavesTheBarsAsAPresetThatTheEditMenuRenamesAndDeletes() throws Exception {
        onOff(equalizer).performClick();
        SeekBar band = (SeekBar) equalizer.findViewById(2);
        tap(band, 0.75f);
        tap(bass(equalizer), 0.5f);
        // The band-2 progress at save time, which the preset file and the later reselection must
        // reproduce.
        int saved = band.getProgress();

        only(equalizer, FloatingActionButton.class).performClick();
        Start.idle();
        // The plus button shows its dialog as a fragment tagged CREATE_PRESET_DIALOG, and dialog()
        // reads its AlertDialog.
        AlertDialog create = dialog(equalizer, "CREATE_PRESET_DIALOG");
        ((EditText) create.findViewById(R.id.presetNameEdit)).setText("Warm");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.idle();
        File presets = new File(Environment.getExternalStorageDirectory(), "Presets");
        File warm = new File(presets, "Warm.txt");
        // The file holds six lines: the five bars' progress, with untouched bars at 1500 and band
        // 2 at saved, then the bass bar's progress.
        assertEquals(Arrays.asList("1500", "1500", String.valueOf(saved), "1500", "1500",
                String.valueOf(bass(equalizer).getProgress())), Files.readAllLines(warm.toPath()));
        // The database keeps the preset as the file's absolute path.
        assertEquals(Collections.singletonList(warm.getAbsolutePath()), new PSQLiteAdapter(main).getPresets());
        Spinner spinner = only(equalizer, Spinner.class);
        // Saved presets follow the ten entries at positions 0 to 9, so the first one goes to
        // position 10.
        assertEquals("Warm", spinner.getItemAtPosition(10));

        // The bar is moved away first, so reselecting Warm must restore both the effect level,
        // saved minus 1500, and the bar's progress.
        tap(band, 0.25f);
        spinner.setSelection(10);
        Start.idle();
        assertEquals(saved - 1500, effect.getBandLevel((short) 2));
        assertEquals(saved, band.getProgress());

        shadowOf(equalizer).clickMenuItem(R.id.edit_presets);
        Start.idle();
        // The edit menu opens a dialog fragment tagged CustomPresetsDialog whose list has one row
        // per preset, read by name through Start.rows.
        DialogFragment edit = (DialogFragment) equalizer.getSupportFragmentManager().findFragmentByTag("CustomPresetsDialog");
        RecyclerView rows = (RecyclerView) edit.getDialog().findViewById(R.id.customPresetsRecyclerView);
        assertEquals(Collections.singletonList("Warm"), Start.rows(rows));
        // The rename button of the first laid-out row opens a dialog tagged RenamePresetDialog.
        rows.getChildAt(0).findViewById(R.id.renamePresetView).performClick();
        Start.idle();
        AlertDialog rename = dialog(equalizer, "RenamePresetDialog");
        ((EditText) rename.findViewById(R.id.renameView)).setText("Bright");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.idle();
        // A rename moves the file to the new name, replaces the stored path and updates both the
        // row and spinner position 10.
        File bright = new File(presets, "Bright.txt");
        assertTrue(bright.exists());
        assertFalse(warm.exists());
        assertEquals(Collections.singletonList(bright.getAbsolutePath()), new PSQLiteAdapter(main).getPresets());
        assertEquals(Collections.singletonList("Bright"), Start.rows(rows));
        assertEquals("Bright", spinner.getItemAtPosition(10));

        // Delete removes the file, the stored path and the row, and the spinner drops back to its
        // ten entries.
        rows.getChildAt(0).findViewById(R.id.deletePresetView).performClick();
        Start.idle();
        assertFalse(bright.exists());
        assertEquals(Collections.emptyList(), new PSQLiteAdapter(main).getPresets());
        assertEquals(Collections.emptyList(), Start.rows(rows));
        assertEquals(10, spinner.getCount());

        // A name typed and erased saves nothing, and the spinner gets no entry.
        only(equalizer, FloatingActionButton.class).performClick();
        Start.idle();
        AlertDialog unnamed = dialog(equalizer, "CREATE_PRESET_DIALOG");
        ((EditText) unnamed.findViewById(R.id.presetNameEdit)).setText("Cool");
        ((EditText) unnamed.findViewById(R.id.presetNameEdit)).setText("");
        // The text was set and then cleared, so the name is empty when the positive button is
        // pressed.
        unnamed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.idle();
        assertEquals(10, spinner.getCount());

        // A name in a folder that does not exist cannot be written, and the user is told so.
        only(equalizer, FloatingActionButton.class).performClick();
        Start.idle();
        AlertDialog inFolder = dialog(equalizer, "CREATE_PRESET_DIALOG");
        ((EditText) inFolder.findViewById(R.id.presetNameEdit)).setText("Old/Cool");
        // The slash puts the file in a Presets subfolder named Old that is not made here, so the
        // write fails and a toast tells the user.
        inFolder.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.idle();
        assertEquals("Couldn't save the preset", ShadowToast.getTextOfLatestToast());
        assertEquals(10, spinner.getCount());
    }

    // A stored preset whose file is gone is not listed, and the row after it deletes its own preset.
    @Test
    public void theEditMenuSkipsAPresetWhoseFileIsGone() throws Exception {
        File presets = new File(Environment.getExternalStorageDirectory(), "Presets");
        // Two presets are saved through the plus dialog, Warm first, then Cool.
        for (String name : Arrays.asList("Warm", "Cool")) {
            only(equalizer, FloatingActionButton.class).performClick();
            Start.idle();
            AlertDialog create = dialog(equalizer, "CREATE_PRESET_DIALOG");
            ((EditText) create.findViewById(R.id.presetNameEdit)).setText(name);
            create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Start.idle();
        }
        // Warm's file is deleted directly, outside the app; the assertion makes sure that deletion
        // actually happened.
        assertTrue(new File(presets, "Warm.txt").delete());

        shadowOf(equalizer).clickMenuItem(R.id.edit_presets);
        Start.idle();
        DialogFragment edit = (DialogFragment) equalizer.getSupportFragmentManager().findFragmentByTag("CustomPresetsDialog");
        RecyclerView rows = (RecyclerView) edit.getDialog().findViewById(R.id.customPresetsRecyclerView);
        // With Warm skipped, Cool is row 0, so the delete at index 0 must remove Cool.txt and not
        // act on Warm's stored entry.
        assertEquals(Collections.singletonList("Cool"), Start.rows(rows));
        rows.getChildAt(0).findViewById(R.id.deletePresetView).performClick();
        Start.idle();
        assertFalse(new File(presets, "Cool.txt").exists());
        assertEquals(Collections.emptyList(), Start.rows(rows));
    }

    @Test
    public void theToolbarEqualizerOfTheOtherScreensOpensIt() {
        // Each screen is built with the extras and action given here: a list name, an album, an
        // artist or a genre, and for two of them the startNormal action.
        List<Activity> screens = Arrays.asList(
                Robolectric.buildActivity(SuggestedSongs.class, new Intent(main, SuggestedSongs.class)
                        .putExtra("LoadedSongs", "RecentlyAdded")).setup().get(),
                Robolectric.buildActivity(SuggestedArtists.class, new Intent(main, SuggestedArtists.class)).setup().get(),
                Robolectric.buildActivity(AlbumActivity.class, new Intent(main, AlbumActivity.class)
                        .putExtra("albumName", "First Light")).setup().get(),
                Robolectric.buildActivity(ArtistActivity.class, new Intent(main, ArtistActivity.class)
                        .putExtra("Artist", "Aster Vale").setAction("startNormal")).setup().get(),
                Robolectric.buildActivity(GenreActivity.class, new Intent(main, GenreActivity.class)
                        .putExtra("Genre", "Jazz").setAction("startNormal")).setup().get());
        Start.idle();
        for (Activity screen : screens) {
            shadowOf(screen).clickMenuItem(R.id.action_equalizer);
            // The screen's simple class name is the failure message, so a failing screen is named
            // in the report.
            assertEquals(screen.getClass().getSimpleName(), AudioFxDemo.class.getName(),
                    shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static SwitchCompat onOff(AudioFxDemo screen) {
        // The on/off switch is the action view of the EQController item in the screen's options
        // menu, not a view in the layout.
        return (SwitchCompat) shadowOf(screen).getOptionsMenu().findItem(R.id.EQController).getActionView();
    }

    private static AlertDialog dialog(AudioFxDemo screen, String tag) {
        // Finds the dialog fragment by its tag and returns the AlertDialog it shows; callers idle
        // first so that the fragment has been added.
        return (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The bass bar: the one bar that goes to 1000. */
    private static SeekBar bass(AudioFxDemo screen) {
        // Returns null when no bar has a maximum of 1000.
        for (SeekBar bar : all(screen.getWindow().getDecorView(), SeekBar.class)) {
            if (bar.getMax() == 1000) return bar;
        }
        return null;
    }

    private static <T extends View> T only(AudioFxDemo screen, Class<T> type) {
        List<T> views = all(screen.getWindow().getDecorView(), type);
        // Asserts that exactly one view of the type is in the window, so a second spinner or plus
        // button fails the test here.
        assertEquals(1, views.size());
        return views.get(0);
    }
}
