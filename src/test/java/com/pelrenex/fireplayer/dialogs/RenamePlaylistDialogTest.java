package com.pelrenex.fireplayer.dialogs;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.extras.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RenamePlaylistDialogTest {

    @Test
    public void renamingChangesTheMediaStoreNameAndAsksForARefresh() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, "Morning");
        long id = ContentUris.parseId(resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        values.put(MediaStore.Audio.Playlists.NAME, "Evening");
        resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);

        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        Playlist playlist = new Playlist();
        playlist.setId(id);
        playlist.setName("Morning");
        RenamePlaylistDialog dialog = new RenamePlaylistDialog();
        Bundle args = new Bundle();
        args.putParcelable("Playlist", playlist);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "renamePlaylistDialog");
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ((EditText) alert.findViewById(R.id.renameView)).setText("Sunrise");
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Cursor c = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists.NAME}, null, null, MediaStore.Audio.Playlists._ID);
        List<String> names = new ArrayList<>();
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        assertEquals("[Sunrise, Evening]", names.toString());

        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        assertTrue(actions.contains("RefreshPlaylist"));
        assertTrue(activity.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE)
                .getBoolean("RefreshPlaylist", false));
    }
}
