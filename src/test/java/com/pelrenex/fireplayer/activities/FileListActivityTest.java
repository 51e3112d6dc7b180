/*
 * Checks the folder browser and the new-playlist dialog against the host's media store. Before
 * each test the media store's songs are read in path order and saved to the app database with one
 * extra song in another folder, so the browser finds two folders. The first test opens the media
 * folder, expects its song titles in that order, taps the third song and checks the player intent,
 * then goes back to the folders. The second creates a playlist from two songs through the dialog
 * and reads its members back from the media store.
 */
package com.pelrenex.fireplayer.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.dialogs.CreatePlaylistDialog;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import start.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {

    /**
     * The host's music folder; the test expects its path among the folder rows.
     */
    private File mediaFolder;
    /**
     * Media store songs sorted by file path, the order in which the folder's rows and the player
     * intent's paths are expected.
     */
    private ArrayList<PSongs> mediaSongs;

    @Before
    public void scanTheLibrary() throws Exception {
        // The host as the app sees it, with MusicService bound, which plays the songs tapped here.
        mediaFolder = Start.prepare().musicFolder;
        Context context = RuntimeEnvironment.getApplication();
        mediaSongs = new ArrayList<>();
        // Only id, path and title are read, by column index 0, 1 and 2 in the projection's order.
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE},
                null, null, MediaStore.Audio.Media.DATA);
        while (c.moveToNext()) {
            PSongs song = new PSongs();
            song.setId(c.getLong(0));
            song.setPath(c.getString(1));
            song.setTitle(c.getString(2));
            mediaSongs.add(song);
        }
        c.close();
        ArrayList<PSongs> library = new ArrayList<>(mediaSongs);
        // This song is added to the saved library but not to mediaSongs, so it makes a second
        // folder while the song list compared later stays the media folder's own.
        PSongs elsewhere = new PSongs();
        elsewhere.setId(99);
        elsewhere.setTitle("Elsewhere");
        elsewhere.setPath("/sdcard/Other/elsewhere.mp3");
        library.add(elsewhere);
        // Stores the media songs plus the extra one in the app database.
        new PSQLiteAdapter(context).putSongs(library);
    }

    @After
    public void stopTheHost() {
        Start.host.stop();
    }

    @Test
    public void aFolderListsItsSongsAndASongOpensThePlayer() {
        FileListActivity activity = Robolectric.setupActivity(FileListActivity.class);
        // Idling runs work the activity posted while starting, before the list is read.
        Start.idle();
        ListView list = findListView(activity.findViewById(android.R.id.content));

        List<String> folders = items(list);
        // Two folders: the media folder and the one holding the extra song.
        assertEquals(2, folders.size());
        assertEquals("Folders", activity.getSupportActionBar().getTitle().toString());

        // The tap goes to whichever row shows the media folder's path, so the test does not depend
        // on folder order.
        click(list, folders.indexOf(mediaFolder.getPath()));
        assertEquals("Music", activity.getSupportActionBar().getTitle().toString());
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        for (PSongs song : mediaSongs) {
            titles.add(song.getTitle());
            paths.add(song.getPath());
        }
        assertEquals(titles, items(list));

        // Tapping index 2 needs at least three songs in the folder; the intent must carry every
        // path of the folder in list order and the tapped position 2.
        click(list, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicControlActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(paths, started.getStringArrayListExtra("paths"));
        assertEquals(2, started.getIntExtra("position", -1));

        // Back inside a folder returns to the folder rows instead of finishing the activity.
        activity.onBackPressed();
        assertEquals(folders, items(list));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aNewPlaylistMadeHereGetsTheSongs() {
        FileListActivity activity = Robolectric.setupActivity(FileListActivity.class);
        // subList(1, 3) takes the songs at indices 1 and 2, which again needs at least three.
        ArrayList<PSongs> chosen = new ArrayList<>(mediaSongs.subList(1, 3));

        CreatePlaylistDialog dialog = (CreatePlaylistDialog) CreatePlaylistDialog.newInstance("ADD_SONGS", activity);
        dialog.addSongs(chosen);
        dialog.show(activity.getSupportFragmentManager(), "createPlaylistDialog");
        // Idling commits the dialog fragment so that its AlertDialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ((EditText) alert.findViewById(R.id.playlistNameView)).setText("Road trip");
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ContentResolver resolver = activity.getContentResolver();
        // The new playlist's id is looked up by the typed name, then its members are read ordered
        // by PLAY_ORDER, so they must come out in the order chosen.
        Cursor playlist = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + " = ?",
                new String[]{"Road trip"}, null);
        playlist.moveToFirst();
        long playlistId = playlist.getLong(0);
        playlist.close();
        Cursor members = resolver.query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        List<Long> memberIds = new ArrayList<>();
        while (members.moveToNext()) {
            memberIds.add(members.getLong(0));
        }
        members.close();
        // List.toString gives "[a, b]", so with chosen ids 4 and 7 the expected text is "[4, 7]".
        assertEquals("[" + chosen.get(0).getId() + ", " + chosen.get(1).getId() + "]", memberIds.toString());
    }

    /**
     * Depth-first search that returns the first ListView under view, or null when there is none.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Each row is the String.valueOf text of the adapter item, which is how folder paths and song
     * titles are compared.
     */
    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    private static void click(ListView list, int position) {
        // A fresh row view is built for the position and passed with the position as both position
        // and id, so the list's click listener runs as for a tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}
