/*
 * Carries a playlist's id and name between components as a Parcel or through Java serialization.
 * The Parcel constructor reads the id and then the name, the same order writeToParcel writes them,
 * and CREATOR rebuilds instances for the framework.
 */
package com.pelrenex.fireplayer.extras;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Playlist implements Parcelable, Serializable {

    // The MediaStore playlist _ID.
    private long id;
    private String name;

    public Playlist(){

    }

    /**
     * Must read in writeToParcel's order, the long before the string, or the values come back
     * misplaced.
     */
    public Playlist(Parcel in){
        this.id = in.readLong();
        this.name = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(name);
    }

    public static final Creator<Playlist> CREATOR = new Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel parcel) {
            return new Playlist(parcel);
        }

        @Override
        public Playlist[] newArray(int i) {
            return new Playlist[i];
        }
    };

}
