/*
 * Holds one album's display data: name, artist, art path, id, song count and a color int. It can
 * be passed between components as a Parcel or through Java serialization. The no-argument
 * constructor plus the setters build a new record, while the Parcel constructor rebuilds one that
 * writeToParcel wrote.
 */
package com.pelrenex.fireplayer.extras;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PAlbums implements Parcelable, Serializable{

    private String albumName;
    private String albumArtist;
    private String artPath;
    private long id;
    private int songsNumber;
    private int color;

    public PAlbums(){

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: three strings, a long, then
     * two ints. Reordering either side shifts every later field and yields wrong values.
     */
    public PAlbums(Parcel in){

        this.albumName = in.readString();
        this.albumArtist = in.readString();
        this.artPath = in.readString();
        this.id = in.readLong();
        this.songsNumber = in.readInt();
        this.color = in.readInt();

    }


    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = albumArtist;
    }

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getArtPath() {
        return artPath;
    }

    public void setArtPath(String artPath) {
        this.artPath = artPath;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSongsNumber() {
        return songsNumber;
    }

    public void setSongsNumber(int songsNumber) {
        this.songsNumber = songsNumber;
    }

    /**
     * Zero means the parcel carries no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(albumName);
        parcel.writeString(albumArtist);
        parcel.writeString(artPath);
        parcel.writeLong(id);
        parcel.writeInt(songsNumber);
        parcel.writeInt(color);
    }

    /**
     * Android looks up CREATOR by name on a Parcelable class to rebuild instances and arrays, so
     * it must stay public, static and final.
     */
    public static final Creator<PAlbums> CREATOR = new Creator<PAlbums>() {
        @Override
        public PAlbums createFromParcel(Parcel parcel) {
            return new PAlbums(parcel);
        }

        @Override
        public PAlbums[] newArray(int i) {
            return new PAlbums[i];
        }
    };

}
