package com.pelrenex.fireplayer.fragments;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.extras.PAlbums;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import start.Start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Deleting one album or one artist from its row menu, as a user does: the row's menu, Delete, OK.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoveItemTest {

    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        Start.prepare();
        activity = Start.launch().get();
    }

    @After
    public void stopHost() {
        Start.host.stop();
    }

    private RecyclerView openTab(int page, int listId) {
        final RecyclerView list = Start.tabList(activity, page, listId);
        Start.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1, 20000);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private void deleteFromRowMenu(RecyclerView list, int menuImageId) {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(menuImageId).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.deleteList));
        Start.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DeleteDialog");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Start.idle();
    }

    @Test
    public void deletingOneAlbumRemovesItAndItsSongs() {
        RecyclerView list = openTab(1, R.id.albumsRecyclerView);
        int before = list.getAdapter().getItemCount();
        String album = Start.rows(list).get(0).split(" \\| ")[0];

        deleteFromRowMenu(list, R.id.popupmenuAlbumImage);

        assertEquals(before - 1, list.getAdapter().getItemCount());
        assertFalse(Start.rows(list).get(0).startsWith(album + " |"));
        PSQLiteAdapter db = new PSQLiteAdapter(activity);
        assertTrue(db.getSongsByAlbum(album).isEmpty());
        List<String> albums = new ArrayList<>();
        for (PAlbums a : db.getAlbums()) {
            albums.add(a.getAlbumName());
        }
        assertFalse(albums.contains(album));
    }

    @Test
    public void deletingOneArtistRemovesItAndItsSongs() {
        RecyclerView list = openTab(2, R.id.artistsRecyclerView);
        int before = list.getAdapter().getItemCount();
        String artist = Start.rows(list).get(0).split(" \\| ")[0];

        deleteFromRowMenu(list, R.id.popupmenuArtistImage);

        assertEquals(before - 1, list.getAdapter().getItemCount());
        PSQLiteAdapter db = new PSQLiteAdapter(activity);
        assertTrue(db.getSongsByArtist(artist).isEmpty());
        List<String> artists = new ArrayList<>();
        for (PArtists a : db.getArtists()) {
            artists.add(a.getName());
        }
        assertFalse(artists.contains(artist));
    }
}
