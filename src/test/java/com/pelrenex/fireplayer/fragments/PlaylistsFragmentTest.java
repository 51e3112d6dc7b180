package com.pelrenex.fireplayer.fragments;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.dialogs.RenamePlaylistDialog;
import com.pelrenex.fireplayer.dialogs.SortPlaylistsDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import start.Start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistsFragmentTest {

    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void openThePlaylistsTab() throws Exception {
        Start.prepare();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String name : new String[]{"Zulu", "Alpha", "Mike"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.NAME, name);
            resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        }
        activity = Start.launch().get();
        list = Start.tabList(activity, 5, R.id.playlists_recyclerview_second);
        Start.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6, 10000);
    }

    @After
    public void stopHost() {
        Start.host.stop();
    }

    private List<String> customPlaylists() {
        List<String> rows = Start.rows(list);
        return rows.subList(3, rows.size());
    }

    private void sortBy(int row) {
        shadowOf(activity).clickMenuItem(R.id.sort);
        Start.idle();
        SortPlaylistsDialog dialog = (SortPlaylistsDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("sortPlaylistsDialog");
        ListView rows = ((AlertDialog) dialog.getDialog()).getListView();
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        Start.idle();
    }

    @Test
    public void sortsByTitleAndByDateAdded() {
        assertEquals(Arrays.asList("Zulu", "Alpha", "Mike"), customPlaylists());
        sortBy(0);
        assertEquals(Arrays.asList("Alpha", "Mike", "Zulu"), customPlaylists());
        sortBy(1);
        assertEquals(Arrays.asList("Zulu", "Alpha", "Mike"), customPlaylists());
    }

    @Test
    public void renameFromTheRowMenu() {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.popupMenuImagePlaylist).performClick();
        Start.idle();

        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = findListView(popup.getContentView());
        ListAdapter adapter = items.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals("Rename")) {
                items.performItemClick(adapter.getView(i, null, items), i, adapter.getItemId(i));
            }
        }
        Start.idle();

        RenamePlaylistDialog dialog = (RenamePlaylistDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("renamePlaylistDialog");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ((EditText) alert.findViewById(R.id.renameView)).setText("Aurora");
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Start.waitFor(() -> customPlaylists().contains("Aurora"), 10000);
        assertEquals(Arrays.asList("Zulu", "Aurora", "Mike"), customPlaylists());
    }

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
}
