package com.pelrenex.fireplayer.dialogs;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.pelrenex.fireplayer.extras.SortListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SortPlaylistsDialogTest {

    public static class PlaylistsPage extends Fragment implements SortListener.SortPlaylists {
        final List<String> calls = new ArrayList<>();

        @Override
        public void sortByDateAdded() {
            calls.add("sortByDateAdded");
        }

        @Override
        public void sortByTitle() {
            calls.add("sortByTitle");
        }
    }

    @Test
    public void pickingDateAddedSortsThePageAndRemembersTheChoice() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        PlaylistsPage page = new PlaylistsPage();
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();

        // As MainActivity does: show, then setFragment.
        SortPlaylistsDialog dialog = new SortPlaylistsDialog();
        dialog.show(activity.getSupportFragmentManager(), "sortPlaylistsDialog");
        dialog.setFragment(page);
        shadowOf(Looper.getMainLooper()).idle();

        ListView rows = ((AlertDialog) dialog.getDialog()).getListView();
        assertEquals("Title", rows.getAdapter().getItem(0).toString());
        assertEquals(0, rows.getCheckedItemPosition());
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[sortByDateAdded]", page.calls.toString());
        assertEquals("sortPlaylistsByDateAdded", activity.getSharedPreferences("sharedPreferences",
                Context.MODE_PRIVATE).getString("sortPlaylistsMode", null));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("sortPlaylistsDialog"));
    }
}
