/*
 * Shows a read-only dialog with the tags of one audio file, whose path and id arrive in the
 * fragment arguments under "Path" and "SongId". If the file exists, onCreateDialog reads album,
 * artist, genre, year, title and bit rate with MediaMetadataRetriever and replaces missing or
 * blank values with placeholders. It then fills the views, partly through setTagsInfo. The
 * positive button passes the same path and id to EditTagsDialogBox, which is shown through this
 * fragment's FragmentManager.
 */
package com.pelrenex.fireplayer.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrenex.fireplayer.R;

import java.io.File;
import java.io.IOException;

public class TagsDialogBox extends DialogFragment {
    private static final String POSITION_KEY = "position";
    private TextView albumView, artistView, genreView, yearView, songTitle, songInfo, songLocation;
    private String songPath;
    /**
     * These defaults are shown when the file is missing: text fields read "<Unknown>", the year
     * "0" and the bit rate "<Unknown>". Once a file is read, a missing bit rate becomes "0"
     * instead.
     */
    private String album = "<Unknown>", artist = "<Unknown>", genre = "<Unknown>", year = "0", title = "<Unknown>", bitRate = "<Unknown>";
    private EditTagsDialogBox editTagsDialogBox;
    private SharedPreferences mPrefs;
    private MediaMetadataRetriever mediaMetadataRetriever;

    /**
     * The framework needs an empty constructor to re-create the fragment, so all inputs come
     * through setArguments.
     */
    public TagsDialogBox(){
    }
    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        LayoutInflater inflater=getActivity().getLayoutInflater();
        mPrefs = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        View tagsDialogView=inflater.inflate(R.layout.tags_dialogbox_layout,null);
        final Bundle bundle=getArguments();
        // The arguments must contain "Path", because its value goes to new File below. The id
        // falls back to 0 when "SongId" is absent.
        songPath=bundle.getString("Path",null);
        // Final so the anonymous click listener can capture it.
        final long id = bundle.getLong("SongId", 0);


        builder.setView(tagsDialogView).setTitle(R.string.tagsDialog).setCancelable(true).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setPositiveButton("Edit tags", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

             editTagsDialogBox = new EditTagsDialogBox();
                // A fresh Bundle, shadowing the outer one, carries the same path and id keys that
                // this dialog itself expects.
                Bundle bundle = new Bundle();
                bundle.putString("Path", songPath);
                bundle.putLong("SongId", id);
                editTagsDialogBox.setArguments(bundle);

                editTagsDialogBox.show(TagsDialogBox.this.getFragmentManager(), "editTagsDialog");
            }
        });

        // Only read metadata when the file still exists
        File song = new File(songPath);
        if (song.exists()) {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(songPath);

            editTagsDialogBox = new EditTagsDialogBox();
            // extractMetadata returns null when the file lacks a key, and the checks below handle
            // that.
            album = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            genre = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            year = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            title = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            bitRate = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            // Release comes only after all six reads, since the retriever cannot be used once
            // freed.
            try {
                mediaMetadataRetriever.release();
            } catch (IOException ignored) {
            }
            // Every value is normalized the same way: null, an empty string or a single space
            // becomes the placeholder. For example, an album tag of " " shows "<Unknown>", while a
            // missing year or bit rate becomes "0".
            if (album != null) {
                if (album.equals("") || album.equals(" ")) {
                    album = "<Unknown>";
                }
            } else {
                album = "<Unknown>";
            }
            if (artist != null) {
                if (artist.equals("") || artist.equals(" ")) {
                    artist = "<Unknown>";
                }
            } else {
                artist = "<Unknown>";
            }
            if (genre != null) {
                if (genre.equals("") || genre.equals(" ")) {
                    genre = "<Unknown>";
                }
            } else {
                genre = "<Unknown>";
            }
            if (year != null) {
                if (year.equals("") || year.equals(" ")) {
                    year = "0";
                }
            } else {
                year = "0";
            }
            if (title != null) {
                if (title.equals("") || title.equals(" ")) {
                    title = "<Unknown>";
                }
            } else {
                title = "<Unknown>";
            }
            if (bitRate != null) {
                if (bitRate.equals("") || bitRate.equals(" ")) {
                    bitRate = "0";
                }
            } else {
                bitRate = "0";
            }
        }

        albumView = tagsDialogView.findViewById(R.id.songAlbumViewValue);
        artistView = tagsDialogView.findViewById(R.id.songArtistViewValue);
        genreView = tagsDialogView.findViewById(R.id.songGenreValue);
        yearView = tagsDialogView.findViewById(R.id.songReleaseYearValue);
        songTitle = tagsDialogView.findViewById(R.id.songTitle);
        songInfo = tagsDialogView.findViewById(R.id.songInfoView);
        songLocation = tagsDialogView.findViewById(R.id.songLocationView);
        // The bit rate is shown as the retriever's raw string, with no units or formatting.
        songInfo.setText(bitRate);
        songLocation.setText(songPath);
        songTitle.setText(title);

        // This runs only after the four view fields are assigned above, since setTagsInfo writes
        // straight into them.
        setTagsInfo(album, artist, genre, year);
        return builder.create();
    }

    /**
     * Null arguments are skipped, leaving that view's current text in place. The views stay null
     * until onCreateDialog looks them up, so calls must come after that.
     */
    public void setTagsInfo(String album, String artist, String genre, String year) {
        if (album != null) {
            albumView.setText(album);
        }
        if (artist != null) {
            artistView.setText(artist);
        }
        if (genre != null) {
            genreView.setText(genre);
        }
        if (year != null) {
            yearView.setText(year);
        }


    }
}
