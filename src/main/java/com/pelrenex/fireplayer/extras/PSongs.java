/*
 * Holds one song's MediaStore data (song, album and artist ids, play count, text tags, file path,
 * art and duration) for passing in a Parcel or storing through Java serialization. Identity rests
 * on the id alone: equals and hashCode ignore every other field, so hash sets and list lookups
 * treat two copies with the same id as one song even when their tags differ. The Parcel
 * constructor reads fields back in the order writeToParcel writes them, and CREATOR is what the
 * framework uses to rebuild them.
 */
package com.pelrenex.fireplayer.extras;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PSongs implements Parcelable, Serializable {

    private long id;
    private long albumId;
    private long artistId;
    private long timesPlayed;
    private String title;
    private String path;
    private String artist;
    private String album;
    private String genre;
    private String releaseYear;
    private String rawDuration;
    private String albumArt;
    private int duration;

    public PSongs(){

    }

    /**
     * The read order must match writeToParcel exactly: four longs, eight strings, then one int.
     * Moving one field shifts every later value into the wrong member.
     */
    public PSongs(Parcel in){
        this.id = in.readLong();
        this.albumId = in.readLong();
        this.artistId = in.readLong();
        this.timesPlayed = in.readLong();
        this.title = in.readString();
        this.path = in.readString();
        this.artist = in.readString();
        this.album = in.readString();
        this.genre = in.readString();
        this.releaseYear = in.readString();
        this.rawDuration = in.readString();
        this.albumArt = in.readString();
        this.duration = in.readInt();
    }

    // A song is the same song when it has the same MediaStore id, whichever list or table it came
    // from, so a song already stored is not counted again as recently added.
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false without a separate check.
        if (!(o instanceof PSongs)) {
            return false;
        }
        // Only the ids are compared. A song with id 42 from one list equals a song with id 42 from
        // another, even if titles or paths differ.
        return id == ((PSongs) o).id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, the same result as
        // Long.hashCode. For example, id 5 gives 5, and id 4294967296 (two to the 32nd) gives 1.
        // Equal ids give equal hashes, which keeps this consistent with equals.
        return (int) (id ^ (id >>> 32));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public long getArtistId() {
        return artistId;
    }

    public void setArtistId(long artistId) {
        this.artistId = artistId;
    }

    public long getTimesPlayed() {
        return timesPlayed;
    }

    public void setTimesPlayed(long timesPlayed) {
        this.timesPlayed = timesPlayed;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getReleaseYear() {
        return releaseYear;
    }

    public void setReleaseYear(String releaseYear) {
        this.releaseYear = releaseYear;
    }

    public String getRawDuration() {
        return rawDuration;
    }

    public void setRawDuration(String rawDuration) {
        this.rawDuration = rawDuration;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeLong(albumId);
        parcel.writeLong(artistId);
        parcel.writeLong(timesPlayed);
        parcel.writeString(title);
        parcel.writeString(path);
        parcel.writeString(artist);
        parcel.writeString(album);
        parcel.writeString(genre);
        parcel.writeString(releaseYear);
        parcel.writeString(rawDuration);
        parcel.writeString(albumArt);
        // Written last, so the constructor reads it last.
        parcel.writeInt(duration);
    }

    public static final Creator<PSongs> CREATOR = new Creator<PSongs>() {
        @Override
        public PSongs createFromParcel(Parcel parcel) {
            return new PSongs(parcel);
        }

        @Override
        public PSongs[] newArray(int i) {
            return new PSongs[i];
        }
    };

}
