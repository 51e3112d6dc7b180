/*
 * Groups the LastFm key strings; fields of an interface are implicitly public, static and final.
 */
package com.pelrenex.fireplayer.extras;

public interface Keys {

    interface LastFm {

        String KEY_TEXT = "#text";
        String KEY_IMAGE = "image";
        String KEY_ARTIST = "artist";
    }
}
