/*
 * Holds a genre name with its id and song count, and it can be passed between components as a
 * Parcel or a serialized object.
 */
package com.pelrenex.fireplayer.extras;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PGenres implements Parcelable, Serializable {

    private String genre;
    private long id;
    private int songsNumber;


    public PGenres(){

    }

    /**
     * Field order here must match writeToParcel: a string, a long, then an int.
     */
    public PGenres(Parcel in){
        this.genre = in.readString();
        this.id = in.readLong();
        this.songsNumber = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(genre);
        parcel.writeLong(id);
        parcel.writeInt(songsNumber);
    }

    /**
     * Android uses this to recreate PGenres objects and sized arrays from a Parcel.
     */
    public static final Parcelable.Creator<PGenres> CREATOR = new Parcelable.Creator<PGenres>() {
        @Override
        public PGenres createFromParcel(Parcel parcel) {
            return new PGenres(parcel);
        }

        @Override
        public PGenres[] newArray(int i) {
            return new PGenres[i];
        }
    };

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

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }
}
