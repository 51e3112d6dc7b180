/*
 * Collects in-place sorters for the library lists, with one nested static class per item kind.
 * Each method passes an anonymous Comparator to Collections.sort, which reorders the given
 * ArrayList itself. That sort is stable, so items with equal keys keep their earlier relative
 * order. String keys use String.compareTo, which is case-sensitive and compares UTF-16 code units,
 * so "Zebra" sorts before "apple". Among the string-key comparators, only the song ones check for
 * null.
 */
package com.pelrenex.fireplayer.extras;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Sorters {

    /**
     * Sorts PSongs lists by one field at a time. Each comparator orders non-null keys ascending
     * and puts null keys after them.
     */
    public static class SongsSorter {

        private Context context;

        public SongsSorter(Context context){
            this.context = context;
        }

        public void sortByTitle(ArrayList<PSongs> arrayToSort){
            Collections.sort(arrayToSort, new Comparator<PSongs>() {
                @Override
                public int compare(PSongs lhs, PSongs rhs) {
                    // When either title is null, Boolean.compare on the two null checks decides.
                    // For lhs "Blue" and rhs null it is compare(false, true), which is -1, so the
                    // song with a title comes first; two nulls give 0 and keep their order.
                    return (lhs.getTitle() != null && rhs.getTitle() != null) ? (lhs.getTitle().compareTo(rhs.getTitle())) : Boolean.compare(lhs.getTitle() == null, rhs.getTitle() == null);
                }
            });
        }

        public void sortByGenre(ArrayList<PSongs> arrayToSort){
            Collections.sort(arrayToSort, new Comparator<PSongs>() {
                @Override
                public int compare(PSongs lhs, PSongs rhs) {
                    return (lhs.getGenre() != null && rhs.getGenre() != null) ? (lhs.getGenre().compareTo(rhs.getGenre())) : Boolean.compare(lhs.getGenre() == null, rhs.getGenre() == null);
                }
            });
        }

        public void sortByArtist(ArrayList<PSongs> arrayToSort){
            Collections.sort(arrayToSort, new Comparator<PSongs>() {
                @Override
                public int compare(PSongs lhs, PSongs rhs) {
                    return (lhs.getArtist() != null && rhs.getArtist() != null) ? (lhs.getArtist().compareTo(rhs.getArtist())) : Boolean.compare(lhs.getArtist() == null, rhs.getArtist() == null);
                }
            });
        }

        public void sortByAlbum(ArrayList<PSongs> arrayToSort){
            Collections.sort(arrayToSort, new Comparator<PSongs>() {
                @Override
                public int compare(PSongs lhs, PSongs rhs) {
                    return (lhs.getAlbum() != null && rhs.getAlbum() != null) ? (lhs.getAlbum().compareTo(rhs.getAlbum())) : Boolean.compare(lhs.getAlbum() == null, rhs.getAlbum() == null);
                }
            });
        }

        public void sortByReleaseDate(ArrayList<PSongs> arrayToSort){
            Collections.sort(arrayToSort, new Comparator<PSongs>() {
                @Override
                public int compare(PSongs lhs, PSongs rhs) {
                    // Years are compared as text, so years of equal length order numerically, but
                    // "999" sorts after "1999" because '9' is greater than '1'.
                    return (lhs.getReleaseYear() != null && rhs.getReleaseYear() != null) ? (lhs.getReleaseYear().compareTo(rhs.getReleaseYear())) : Boolean.compare(lhs.getReleaseYear() == null, rhs.getReleaseYear() == null);
                }
            });
        }
    }

    /**
     * Orders artists by name. Names must be non-null because compareTo is called on them directly.
     */
    public static class ArtistsSorter {

        public void sortAZ(ArrayList<PArtists> arrayToSort){
            Collections.sort(arrayToSort, new Comparator<PArtists>() {
                @Override
                public int compare(PArtists lhs, PArtists rhs) {
                    return (lhs.getName().compareTo(rhs.getName()));
                }
            });
        }

        public void sortZA(ArrayList<PArtists> arrayToSort){
            Collections.sort(arrayToSort, new Comparator<PArtists>() {
                @Override
                public int compare(PArtists lhs, PArtists rhs) {
                    // Reverses the natural order by flipping the sign. For "Adele" against "Blur"
                    // compareTo is negative, so 1 is returned and Blur goes first; equal names
                    // return 0 and stay in place.
                    int res = lhs.getName().compareTo(rhs.getName());
                    if (res < 0)
                        return 1;
                    else if (res > 0)
                        return -1;
                    else
                        return 0;
                }
            });
        }

    }

    /**
     * Uses the same A-to-Z and Z-to-A scheme as ArtistsSorter, keyed on the genre string, which
     * must be non-null.
     */
    public static class GenresSorter {

        public void sortAZ(ArrayList<PGenres> arrayToSort){
            Collections.sort(arrayToSort, new Comparator<PGenres>() {
                @Override
                public int compare(PGenres lhs, PGenres rhs) {
                    return (lhs.getGenre().compareTo(rhs.getGenre()));
                }
            });
        }

        public void sortZA(ArrayList<PGenres> arrayToSort){
            Collections.sort(arrayToSort, new Comparator<PGenres>() {
                @Override
                public int compare(PGenres lhs, PGenres rhs) {
                    int res = lhs.getGenre().compareTo(rhs.getGenre());
                    if (res < 0)
                        return 1;
                    else if (res > 0)
                        return -1;
                    else
                        return 0;
                }
            });
        }

    }

    /**
     * Sorts albums ascending by album name or by album artist, and both keys must be non-null.
     */
    public static class AlbumsSorter {

        public void sortByTitle(ArrayList<PAlbums> arrayToSort){
            Collections.sort(arrayToSort, new Comparator<PAlbums>() {
                @Override
                public int compare(PAlbums lhs, PAlbums rhs) {
                    return (lhs.getAlbumName().compareTo(rhs.getAlbumName()));
                }
            });
        }

        public void sortByArtist(ArrayList<PAlbums> arrayToSort){
            Collections.sort(arrayToSort, new Comparator<PAlbums>() {
                @Override
                public int compare(PAlbums lhs, PAlbums rhs) {
                    return (lhs.getAlbumArtist().compareTo(rhs.getAlbumArtist()));
                }
            });
        }

        public void sortByYear(ArrayList<PAlbums> arrayToSort){

        }
    }

    public static class PlaylistsSorters {

        /**
         * Sorts ascending and case-sensitively by playlist name, which must be non-null.
         */
        public void sortByTitle(ArrayList<Playlist> arrayToSort){
            Collections.sort(arrayToSort, new Comparator<Playlist>() {
                @Override
                public int compare(Playlist lhs, Playlist rhs) {
                    return (lhs.getName().compareTo(rhs.getName()));
                }
            });

        }
    }

    /**
     * Orders songs or artists by play count, with the most played first.
     */
    public static class AISorter{


        public void sortByTimesPlayed(ArrayList<PSongs> arrayToSort){
            Collections.sort(arrayToSort, new Comparator<PSongs>() {
                @Override
                public int compare(PSongs lhs, PSongs rhs) {
                    // Explicit comparisons that return a fixed 1, -1 or 0 give a valid int for any
                    // two long counts, which casting a difference to int would not. For 5 plays
                    // against 12, lhs is smaller, so 1 is returned and the 12-play song comes
                    // first; ties return 0 and keep their order.
                    long lhsP = lhs.getTimesPlayed();
                    long rhsP = rhs.getTimesPlayed();
                    int res = 0;
                    if(lhsP < rhsP){
                        res = 1;
                    }else if(lhsP > rhsP){
                        res = -1;
                    }
                    return res;
                }
            });
        }

        /**
         * Applies the same descending play-count order to artists, reading each artist's times
         * played.
         */
        public void sortArtists(ArrayList<PArtists> arrayToSort){
            Collections.sort(arrayToSort, new Comparator<PArtists>() {
                @Override
                public int compare(PArtists lhs, PArtists rhs) {
                    long lhsP = lhs.getTimesPlayed();
                    long rhsP = rhs.getTimesPlayed();
                    int res = 0;
                    if(lhsP < rhsP){
                        res = 1;
                    }else if(lhsP > rhsP){
                        res = -1;
                    }
                    return res;
                }
            });
        }



    }
}
