/*
 * Drives the app end to end under Robolectric. The Folders screen lists the music folder and then
 * its songs. A tapped song plays and opens the player screen, whose buttons, seek bar, repeat and
 * shuffle toggles and tags dialog are checked against the playback service and the saved
 * preferences. A long press in a folder saves the folder's songs as a MediaStore playlist. A last
 * test sends the unlock broadcast and checks the activation flag, the toast and the thank-you
 * dialog. Each test starts from a main screen whose Songs tab has loaded, and the host is stopped
 * after each test.
 */
package com.pelrenex.fireplayer.jobs;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.FileListActivity;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.activities.MusicControlActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import start.Start;

import static com.pelrenex.fireplayer.jobs.User.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FoldersAndUnlockTest {

    /**
     * The main screen launched in setup. The Folders screen is opened from its drawer, and its
     * shuffle button is checked after the player screen toggles shuffle.
     */
    private MainActivity main;
    /**
     * The "sharedPreferences" file of the main screen, where the unlock test reads the activation
     * flag.
     */
    private SharedPreferences prefs;

    @Before
    public void openTheLibrary() throws Exception {
        Start.prepare();
        main = Start.launch().get();
        prefs = main.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        final RecyclerView songs = Start.tabList(main, 0, R.id.recyclerView);
        // The Songs tab counts six rows: a Shuffle all row above the five songs. Waiting on that
        // count makes each test begin after the library has loaded.
        assertTrue(Start.waitFor(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 6, 20000));
    }

    @After
    public void stopTheHost() {
        // JUnit runs this after every test, whether it passed or failed.
        Start.host.stop();
    }

    @Test
    public void aSongOfAFolderPlaysInThePlayerScreenWhoseControlsWork() {
        FileListActivity folders = Robolectric.buildActivity(FileListActivity.class,
                TagsAndSettingsTest.fromDrawer(main, R.id.folders, FileListActivity.class)).setup().get();
        ListView list = all(folders.findViewById(android.R.id.content), ListView.class).get(0);
        // The Folders list first shows a single row, the music folder's path. Clicking that row
        // replaces the rows with the folder's five songs in title order.
        assertEquals(Arrays.asList(Start.host.musicFolder.getPath()), items(list));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Arrays.asList("Copper Road", "Harbor Lights", "Morning Light", "Neon Pulse", "Quiet Hours"), items(list));
        // Position 1 of the song list is Harbor Lights, so that song must play.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Start.idle();
        assertTrue(Start.service.isPlaying());
        assertEquals("Harbor Lights", playing());

        // Tapping the song also started the player screen. Its intent is reused later to build a
        // second player screen.
        Intent playerScreen = shadowOf(folders).getNextStartedActivity();
        MusicControlActivity player = Robolectric.buildActivity(MusicControlActivity.class, playerScreen).setup().get();
        Start.idle();
        // "2/5" is Harbor Lights' place in the five-song folder queue. The other texts are its
        // tags and its "0:02" duration.
        assertTrue(texts(player.findViewById(android.R.id.content)).containsAll(Arrays.asList("2/5",
                "Harbor Lights", "Aster Vale", "First Light", "Ambient", "0:02")));

        // The play button toggles: the first click pauses and the second resumes.
        player.findViewById(R.id.window_play_button).performClick();
        Start.idle();
        assertFalse(Start.service.isPlaying());
        player.findViewById(R.id.window_play_button).performClick();
        Start.idle();
        assertTrue(Start.service.isPlaying());
        // Forward moves to Morning Light, position 3 of 5, and the screen's counter follows.
        // Backward then returns to Harbor Lights.
        player.findViewById(R.id.window_forward_button).performClick();
        Start.idle();
        assertEquals("Morning Light", playing());
        assertTrue(texts(player.findViewById(android.R.id.content)).containsAll(Arrays.asList("3/5", "Morning Light")));
        player.findViewById(R.id.window_backward_button).performClick();
        Start.idle();
        assertEquals("Harbor Lights", playing());

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.window_song_seekbar);
        // Tapping halfway along the seek bar must move the service's playback position to exactly
        // the bar's new progress.
        tap(seekBar, 0.5f);
        assertTrue(seekBar.getProgress() > 0);
        assertEquals(seekBar.getProgress(), Start.service.getCurrentPlayerPosition());

        SharedPreferences playback = main.getSharedPreferences("playbackPreferences", Context.MODE_PRIVATE);
        List<String> repeatModes = new ArrayList<>();
        // Three clicks on repeat go through the three modes. Each round records the saved mode
        // together with the latest toast, so both the preference and the message are checked in
        // order.
        for (int i = 0; i < 3; i++) {
            player.findViewById(R.id.window_repeat_button).performClick();
            repeatModes.add(playback.getString("RepeatMode", null) + ": " + ShadowToast.getTextOfLatestToast());
        }
        assertEquals(Arrays.asList("RepeatAll: Repeat all songs.", "RepeatOne: Repeat this song.",
                "NoRepeat: Don't repeat."), repeatModes);
        // Shuffle toggles the saved playback option to shuffleOption and back to nextOption. After
        // idling, the main screen's shuffle button shows the shuffle icon resource.
        player.findViewById(R.id.window_shuffle_button).performClick();
        assertEquals("shuffleOption", playback.getString("playbackOption", null));
        player.findViewById(R.id.window_shuffle_button).performClick();
        assertEquals("nextOption", playback.getString("playbackOption", null));
        Start.idle();
        assertEquals(R.drawable.ic_shuffle_black_24dp,
                shadowOf(((ImageView) main.findViewById(R.id.shuffleButton)).getDrawable()).getCreatedFromResId());

        // The tags dialog from the player menu shows the playing song's title, artist, album,
        // genre and year.
        shadowOf(player).clickMenuItem(R.id.tagsDialog);
        Start.idle();
        Dialog info = ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("tagsDialog")).getDialog();
        assertTrue(texts(info.getWindow().getDecorView()).containsAll(Arrays.asList("Harbor Lights",
                "Aster Vale", "First Light", "Ambient", "2014")));
        info.dismiss();

        // The song changes while a player screen opens, before it has its menu.
        MusicControlActivity opening = Robolectric.buildActivity(MusicControlActivity.class, playerScreen).create().get();
        // Only create has run on the second screen, yet a forward click on the first screen must
        // still show the new title there.
        player.findViewById(R.id.window_forward_button).performClick();
        Start.idle();
        assertTrue(texts(opening.findViewById(android.R.id.content)).contains("Morning Light"));
        opening.finish();
    }

    @Test
    public void aLongPressOnASongOfAFolderMakesAPlaylistOfTheFolderSongs() {
        FileListActivity folders = Robolectric.buildActivity(FileListActivity.class,
                TagsAndSettingsTest.fromDrawer(main, R.id.folders, FileListActivity.class)).setup().get();
        ListView list = all(folders.findViewById(android.R.id.content), ListView.class).get(0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The long press is fired through the listener at position 2, Morning Light, yet the
        // playlist must get all five folder songs.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(2, null, list), 2, 2);
        AlertDialog create = dialog(folders, "createPlaylistDialog");
        ((EditText) create.findViewById(R.id.playlistNameView)).setText("Music");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.idle();

        ContentResolver resolver = main.getContentResolver();
        // Looks up the playlist by name, then reads its members' titles in play order. That order
        // must match the folder's title order.
        Cursor playlist = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + "=?", new String[]{"Music"}, null);
        assertTrue(playlist.moveToFirst());
        Cursor members = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.getLong(0)),
                new String[]{MediaStore.Audio.Media.TITLE}, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        List<String> titles = new ArrayList<>();
        while (members.moveToNext()) titles.add(members.getString(0));
        members.close();
        playlist.close();
        assertEquals(Arrays.asList("Copper Road", "Harbor Lights", "Morning Light", "Neon Pulse", "Quiet Hours"), titles);
        // Page 5 of the main pager is the playlists tab, which must list the new playlist.
        assertTrue(Start.rows(Start.tabList(main, 5, R.id.playlists_recyclerview_second)).contains("Music"));
    }

    @Test
    public void theAppStartsLockedAndTheUnlockBroadcastShowsTheThankYouOnce() {
        // A locked start shows no dialog and leaves the activation flag false.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(prefs.getBoolean("com.pelrenex.fireplayer.ACTIVATED", false));

        // The unlock broadcast sets the flag, shows a toast and starts the main screen with an
        // intent, which the test then launches.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.pelrenex.fireplayer.UNCLOK_PLAYER_START"));
        Start.idle();
        assertTrue(prefs.getBoolean("com.pelrenex.fireplayer.ACTIVATED", false));
        assertEquals("Fire Player is Unlocked!", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());

        Start.launch(started);
        // Launching with that intent shows the thank-you dialog.
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks.isShowing());
        assertTrue(texts(thanks.getWindow().getDecorView()).contains(
                "Thank you for purchasing the premium version of Fire Music Player! Enjoy your music!"));
        // A further plain launch must show nothing more. One dialog shown in the whole test means
        // the thanks appears once.
        Start.launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
