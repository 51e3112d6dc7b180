/*
 * Shows a dialog that lets the user edit a song file's title, year, genre, artist and album tags.
 * onCreateDialog reads the current tags from the file named by the "Path" argument with
 * MediaMetadataRetriever, fills five edit boxes with them and wires up the Save and Cancel
 * buttons. Save reads the file's existing ID3 data with MyID3 and writes the edited values back
 * into the file. It then updates the database row for the "SongId" argument through PSQLiteAdapter
 * and broadcasts a refresh action. The canSave field carries the outcome of each step of that Save
 * handler through to the final check.
 */
package com.pelrenex.fireplayer.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.ToasterMessage;
import com.pelrenex.fireplayer.extras.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;
import org.cmc.music.myid3.MyID3;

public class EditTagsDialogBox extends DialogFragment {
    private EditText editTitleBox, releaseYearBox, genreBox, artistBox, albumBox;
    private TextView songLocation;
    /**
     * These defaults are shown when the file does not exist; when it does, each is replaced by the
     * extracted value, which is null if the tag is absent.
     */
    private String songPath, oldArtist = "<Unknown>", oldAlbum = "<Unknown>", oldGenre = "<Unknown>", oldYear = "0", oldTitle = "<Unknown>";
    /**
     * Set and read only within one Save click; false sends that click to the failure toast instead
     * of the database update.
     */
    private boolean canSave;
    private MediaMetadataRetriever mediaMetadataRetriever;
    private PSQLiteAdapter psqLiteAdapter;


    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        psqLiteAdapter = new PSQLiteAdapter(getActivity());

        View view = layoutInflater.inflate(R.layout.edit_tags_dialog_layout, null);

        Bundle extra = getArguments();
        songPath = extra.getString("Path", null);
        // A missing "SongId" gives 0, and that 0 is the id later passed to updateSong().
        final long id = extra.getLong("SongId", 0);

        mediaMetadataRetriever = new MediaMetadataRetriever();
        final File checkMyFile = new File(songPath);

        // Only an existing file is read; otherwise the boxes show the field defaults above.
        if (checkMyFile.exists()) {
            mediaMetadataRetriever.setDataSource(songPath);
            if (songPath != null) {
                oldTitle = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                oldArtist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                oldAlbum = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                oldGenre = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
                oldYear = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);


                // Blank tags, either empty or exactly one space, are shown as "<Unknown>", the
                // same text used when the file is missing; a tag of two spaces is kept as it is,
                // and null tags stay null.
                if (oldTitle != null) {
                    if (oldTitle.equals("") || oldTitle.equals(" ")) {
                        oldTitle = "<Unknown>";
                    }
                }
                if (oldArtist != null) {
                    if (oldArtist.equals("") || oldArtist.equals(" ")) {
                        oldArtist = "<Unknown>";
                    }
                }
                if (oldAlbum != null) {
                    if (oldAlbum.equals("") || oldAlbum.equals(" ")) {
                        oldAlbum = "<Unknown>";
                    }
                }
                if (oldGenre != null) {
                    if (oldGenre.equals("") || oldGenre.equals(" ")) {
                        oldGenre = "<Unknown>";
                    }
                }
                // A blank year becomes "0", which on Save parses to release year 0.
                if (oldYear != null) {
                    if (oldYear.equals("") || oldYear.equals(" ")) {
                        oldYear = "0";
                    }
                }
            }
        }
        try {
            // The retriever is only needed for the read above, so it is freed before the views are
            // built.
            mediaMetadataRetriever.release();
        } catch (IOException ignored) {
        }

        songLocation = (TextView) view.findViewById(R.id.song_location);
        editTitleBox = (EditText) view.findViewById(R.id.edit_title_box);
        releaseYearBox = (EditText) view.findViewById(R.id.release_year_box);
        genreBox = (EditText) view.findViewById(R.id.genre_box);
        artistBox = (EditText) view.findViewById(R.id.artist_box);
        albumBox = (EditText) view.findViewById(R.id.album_box);


        //----------------- Changing the EditText cursor color to match accent color---------------------
        Utilities.setCursorDrawableColor(editTitleBox, Utilities.accentColor);
        // SRC_IN paints the accent colour over the box's underline background while keeping that
        // background's shape and transparency.
        editTitleBox.getBackground().setColorFilter(Utilities.accentColor, PorterDuff.Mode.SRC_IN);

        Utilities.setCursorDrawableColor(releaseYearBox, Utilities.accentColor);
        releaseYearBox.getBackground().setColorFilter(Utilities.accentColor, PorterDuff.Mode.SRC_IN);

        Utilities.setCursorDrawableColor(genreBox, Utilities.accentColor);
        genreBox.getBackground().setColorFilter(Utilities.accentColor, PorterDuff.Mode.SRC_IN);

        Utilities.setCursorDrawableColor(artistBox, Utilities.accentColor);
        artistBox.getBackground().setColorFilter(Utilities.accentColor, PorterDuff.Mode.SRC_IN);

        Utilities.setCursorDrawableColor(albumBox, Utilities.accentColor);
        albumBox.getBackground().setColorFilter(Utilities.accentColor, PorterDuff.Mode.SRC_IN);
        //---------------------------------------------------------------------------------------


        songLocation.setText(songPath);
        // Whatever is shown here is written back unchanged if the user leaves it alone, so a
        // "<Unknown>" placeholder ends up stored as the literal tag text.
        editTitleBox.setText(oldTitle);
        releaseYearBox.setText(oldYear);
        genreBox.setText(oldGenre);
        artistBox.setText(oldArtist);
        albumBox.setText(oldAlbum);


        builder.setView(view).setTitle("EDIT TAGS").setCancelable(true)
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // If the file no longer exists, the click just closes the dialog with no
                        // message and no change to the file or database.
                        File checkMyFile = new File(songPath);
                        if (checkMyFile.exists()) {

                            MyID3 myID3Worker;
                            // This is reset to true on every Save click, and only a year that
                            // is not a number or a failing read() or update() sets it to false.
                            canSave = true;

                            // The values are taken exactly as typed, with no trimming, and go both
                            // into the file tags and the database.
                            final String title = String.valueOf(editTitleBox.getText());
                            String year = String.valueOf(releaseYearBox.getText());
                            String genre = String.valueOf(genreBox.getText());
                            String artist = String.valueOf(artistBox.getText());
                            String album = String.valueOf(albumBox.getText());

                            File myOld = new File(songPath);
                            MusicMetadataSet srcSet = null;

                            try {
                                myID3Worker = new MyID3();
                                // The existing metadata set is passed to update() below together
                                // with the new values.
                                srcSet = myID3Worker.read(myOld);
                            } catch (IOException e) {
                                Log.d("RivalsFirePlayer", e.getMessage());
                                canSave = false;
                            }

                            // The year is checked before anything is written. An empty box, as
                            // for a song without a year tag, is stored as 0.
                            int releaseYear = 0;
                            try {
                                // For example "2019" gives 2019, while "19a" throws and makes the
                                // whole save fail before the file is touched.
                                if (!year.isEmpty()) releaseYear = Integer.parseInt(year);
                            } catch (NumberFormatException e) {
                                canSave = false;
                            }

                            // The file tags are written only if the existing data was read and the
                            // year parsed; otherwise the file stays unchanged.
                            if (srcSet != null && canSave) {
                                MusicMetadata updateSet = new MusicMetadata("name");
                                updateSet.setSongTitle(title);
                                // The tag gets the year text as typed, while the database gets the
                                // parsed int, so "007" is written to the file but stored as 7.
                                updateSet.setYear(year);
                                updateSet.setGenre(genre);
                                updateSet.setArtist(artist);
                                updateSet.setAlbum(album);
                                try {
                                    new MyID3().update(myOld, srcSet, updateSet);// writes changed meta data to file
                                } catch (UnsupportedEncodingException e) {
                                    Log.d("RivalsFirePlayer", e.getMessage());
                                    canSave = false;
                                } catch (ID3WriteException e) {
                                    Log.d("RivalsFirePlayer", e.getMessage());
                                    canSave = false;
                                } catch (IOException e) {
                                    Log.d("RivalsFirePlayer", e.getMessage());
                                    canSave = false;
                                }
                            }

                            if (canSave) {
                                // The success toast comes before the database update; if
                                // updateSong() throws, a second toast follows, and the tags
                                // already written to the file stay in place.
                                ToasterMessage.message("Tags saved", getActivity());

                                try {
                                    psqLiteAdapter.updateSong(id, title, releaseYear, genre, artist, album);
                                } catch (Exception e) {
                                    ToasterMessage.message("Couldn't update tags", getActivity());
                                }


                                // The broadcast is sent whether or not the database update
                                // succeeded.
                                getActivity().sendBroadcast(new Intent("com.pelrenex.fireplayer.REFRESH_MUSIC_ADAPTERS"));


                            } else {
                                ToasterMessage.message("Couldn't edit tags, data is not inputted properly", getActivity());
                            }

                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel() closes the dialog without touching the file or the database.
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

}
