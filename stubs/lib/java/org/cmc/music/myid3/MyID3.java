// A stand-in for the library class org.cmc.music.myid3.MyID3, written for this project from its
// caller (EditTagsDialogBox): reads an MP3 file's ID3 tags and writes a new title, artist, album,
// genre and year over them, handing the tag work to mp3agic. The file is written to a temporary
// file beside it, which then replaces it.
package org.cmc.music.myid3;

import com.mpatric.mp3agic.AbstractID3v2Tag;
import com.mpatric.mp3agic.EncodedText;
import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v1Genres;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.ID3v2Frame;
import com.mpatric.mp3agic.ID3v2FrameSet;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import org.cmc.music.common.ID3WriteException;
import org.cmc.music.metadata.MusicMetadata;
import org.cmc.music.metadata.MusicMetadataSet;

import java.io.File;
import java.io.IOException;

public class MyID3 {

    public MusicMetadataSet read(File file) throws IOException {
        try {
            return new MusicMetadataSet(new Mp3File(file));
        } catch (UnsupportedTagException | InvalidDataException e) {
            throw new IOException("Cannot read the tags of " + file + ": " + e, e);
        }
    }

    /**
     * Writes the non-empty values of metadata over the tags read into srcSet, and saves them in
     * file. A file without an ID3v2 tag gets a new ID3v2.4 tag.
     */
    public void update(File file, MusicMetadataSet srcSet, MusicMetadata metadata)
            throws ID3WriteException, IOException {
        Mp3File mp3File = srcSet.getMp3File();
        ID3v2 tag = mp3File.hasId3v2Tag() ? mp3File.getId3v2Tag() : new ID3v24Tag();
        String genre = metadata.getGenre();
        if (!isEmpty(genre)) {
            if (tag instanceof ID3v24Tag || ID3v1Genres.matchGenreDescription(genre) >= 0) {
                tag.setGenreDescription(genre);
            } else {
                // mp3agic writes a genre outside the ID3v1 list only into v2.4 tags; an older
                // tag gets its genre frame as plain text, which ID3v2.3 allows.
                putTextFrame((AbstractID3v2Tag) tag, AbstractID3v2Tag.ID_GENRE, genre);
            }
        }
        if (!isEmpty(metadata.getSongTitle())) tag.setTitle(metadata.getSongTitle());
        if (!isEmpty(metadata.getArtist())) tag.setArtist(metadata.getArtist());
        if (!isEmpty(metadata.getAlbum())) tag.setAlbum(metadata.getAlbum());
        if (!isEmpty(metadata.getYear())) tag.setYear(metadata.getYear());
        mp3File.setId3v2Tag(tag);

        if (mp3File.hasId3v1Tag()) {
            ID3v1 oldTag = mp3File.getId3v1Tag();
            if (!isEmpty(metadata.getSongTitle())) oldTag.setTitle(metadata.getSongTitle());
            if (!isEmpty(metadata.getArtist())) oldTag.setArtist(metadata.getArtist());
            if (!isEmpty(metadata.getAlbum())) oldTag.setAlbum(metadata.getAlbum());
            if (!isEmpty(metadata.getYear())) oldTag.setYear(metadata.getYear());
            if (!isEmpty(genre) && ID3v1Genres.matchGenreDescription(genre) >= 0) {
                oldTag.setGenre(ID3v1Genres.matchGenreDescription(genre));
            }
        }

        File temp = new File(file.getPath() + ".tmp");
        try {
            mp3File.save(temp.getPath());
        } catch (NotSupportedException e) {
            temp.delete();
            throw new ID3WriteException("Cannot write the tags of " + file + ": " + e, e);
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IOException("Cannot replace " + file);
        }
    }

    private static void putTextFrame(AbstractID3v2Tag tag, String id, String value) {
        EncodedText text = new EncodedText(value);
        byte[] bytes = text.toBytes(true, false);
        byte[] data = new byte[bytes.length + 1];
        data[0] = text.getTextEncoding();
        System.arraycopy(bytes, 0, data, 1, bytes.length);
        ID3v2FrameSet frameSet = new ID3v2FrameSet(id);
        frameSet.addFrame(new ID3v2Frame(id, data));
        tag.getFrameSets().put(id, frameSet);
        // The tag counts its length again only after a change through a setter; turning the
        // padding over and back makes it do so and leaves the padding as it was.
        tag.setPadding(!tag.getPadding());
        tag.setPadding(!tag.getPadding());
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
