// Stands in for the tag reading of Android's media scanner: reads an MP3 file's ID3 tags, length and
// bit rate with mp3agic, for the media store, media player and Last.fm stand-ins.
package standin;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class SongTags {

    final File file;
    // The tags as the file holds them: null where the file has none.
    String title;
    String artist;
    String album;
    String genre;
    String year;
    String track;
    long durationMs;
    int bitrateKbps;
    byte[] picture;
    String pictureMimeType;

    private SongTags(File file) {
        this.file = file;
    }

    static SongTags read(File file) throws IOException {
        Mp3File mp3;
        try {
            mp3 = new Mp3File(file);
        } catch (UnsupportedTagException | InvalidDataException e) {
            throw new IOException(file + ": " + e.getMessage(), e);
        }
        SongTags song = new SongTags(file);
        song.durationMs = mp3.getLengthInMilliseconds();
        song.bitrateKbps = mp3.getBitrate();
        if (mp3.hasId3v2Tag()) {
            ID3v2 tag = mp3.getId3v2Tag();
            song.title = tag.getTitle();
            song.artist = tag.getArtist();
            song.album = tag.getAlbum();
            song.genre = tag.getGenreDescription();
            song.year = tag.getYear();
            song.track = tag.getTrack();
            song.picture = tag.getAlbumImage();
            song.pictureMimeType = tag.getAlbumImageMimeType();
        } else if (mp3.hasId3v1Tag()) {
            ID3v1 tag = mp3.getId3v1Tag();
            song.title = tag.getTitle();
            song.artist = tag.getArtist();
            song.album = tag.getAlbum();
            song.genre = tag.getGenreDescription();
            song.year = tag.getYear();
            song.track = tag.getTrack();
        }
        return song;
    }

    // The folder's .mp3 files in name order.
    static List<SongTags> readFolder(File folder) throws IOException {
        File[] files = folder.listFiles();
        if (files == null) {
            throw new IOException("Not a folder: " + folder);
        }
        Arrays.sort(files);
        List<SongTags> songs = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && file.getName().toLowerCase().endsWith(".mp3")) {
                songs.add(read(file));
            }
        }
        return songs;
    }
}
