/*
 * Holds one artist's data (ids, play count, name, thumbnail address, album and track counts,
 * colour and a bitmap) so it can be passed between Android components in a Parcel or stored
 * through Java serialization. The Parcel constructor and writeToParcel must keep the same field
 * order, and CREATOR is what the framework calls to rebuild single instances and arrays. After
 * Java deserialization the bitmap field is null, so readers of a restored artist must handle a
 * missing image.
 */
package com.pelrenex.fireplayer.extras;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PArtists implements Parcelable, Serializable {

    private long id;
    private long timesPlayed;
    private String name;
    private String urlThumbnail;
    private int albumsNumber;
    private int tracksNumber;
    private int color;
    // A Bitmap is not Serializable, so it is left out of serialization; it still goes into the
    // Parcel.
    private transient Bitmap bitmap;

    public PArtists(){

    }

    /**
     * Reads in exactly the order writeToParcel writes: two longs, two strings, three ints, then
     * the bitmap. Adding, removing or reordering a field on one side only shifts every later read
     * onto the wrong value.
     */
    public PArtists(Parcel in){
        this.id = in.readLong();
        this.timesPlayed = in.readLong();
        this.name = in.readString();
        this.urlThumbnail = in.readString();
        this.albumsNumber = in.readInt();
        this.tracksNumber = in.readInt();
        this.color = in.readInt();
        // writeParcelable writes a null marker for a null bitmap, so this read gives back null
        // rather than failing.
        this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTimesPlayed() {
        return timesPlayed;
    }

    public void setTimesPlayed(long timesPlayed) {
        this.timesPlayed = timesPlayed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrlThumbnail() {
        return urlThumbnail;
    }

    public void setUrlThumbnail(String urlThumbnail) {
        this.urlThumbnail = urlThumbnail;
    }

    public int getAlbumsNumber() {
        return albumsNumber;
    }

    public void setAlbumsNumber(int albumsNumber) {
        this.albumsNumber = albumsNumber;
    }

    public int getTracksNumber() {
        return tracksNumber;
    }

    public void setTracksNumber(int tracksNumber) {
        this.tracksNumber = tracksNumber;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeLong(timesPlayed);
        parcel.writeString(name);
        parcel.writeString(urlThumbnail);
        parcel.writeInt(albumsNumber);
        parcel.writeInt(tracksNumber);
        parcel.writeInt(color);
        // The bitmap goes last so the constructor can read it after all the plain fields.
        parcel.writeParcelable(bitmap, i);
    }

    /**
     * The framework finds this field by its exact name CREATOR, so it must stay public, static and
     * named this way.
     */
    public static final Creator<PArtists> CREATOR = new Creator<PArtists>() {
        @Override
        public PArtists createFromParcel(Parcel parcel) {
            return new PArtists(parcel);
        }

        @Override
        public PArtists[] newArray(int i) {
            return new PArtists[i];
        }
    };

}
