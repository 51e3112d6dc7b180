// A stand-in for the library class org.cmc.music.metadata.MusicMetadata (MyID3), written for this
// project from its caller (EditTagsDialogBox): the new values that MyID3.update writes into a
// file's tags. A value left null or empty keeps what the file has.
package org.cmc.music.metadata;

public class MusicMetadata {

    private final String mName;
    private String mSongTitle;
    private String mYear;
    private String mGenre;
    private String mArtist;
    private String mAlbum;

    public MusicMetadata(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public String getSongTitle() {
        return mSongTitle;
    }

    public void setSongTitle(String songTitle) {
        mSongTitle = songTitle;
    }

    public String getYear() {
        return mYear;
    }

    public void setYear(String year) {
        mYear = year;
    }

    public String getGenre() {
        return mGenre;
    }

    public void setGenre(String genre) {
        mGenre = genre;
    }

    public String getArtist() {
        return mArtist;
    }

    public void setArtist(String artist) {
        mArtist = artist;
    }

    public String getAlbum() {
        return mAlbum;
    }

    public void setAlbum(String album) {
        mAlbum = album;
    }
}
