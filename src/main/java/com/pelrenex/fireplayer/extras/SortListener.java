/*
 * Groups the callback contracts for sort actions, with one nested interface per list kind. Nested
 * interfaces are implicitly public and static, so implementers name them as SortListener.SortMusic
 * and so on.
 */
package com.pelrenex.fireplayer.extras;

import java.util.ArrayList;

public interface SortListener {


    interface SortMusic{

        void sortByTitle();
        void sortByArtist();
        void sortByAlbum();
        void sortByReleaseDate();
        void sortByGenre();
    }

    interface SortArtists{

        void sortZA();
        void sortAZ();

    }

    interface SortAlbums{

        void sortByTitle();
        void sortByArtist();
        void sortByYear();

    }

    interface SortGenres{

        void sortAZ();
        void sortZA();

    }

    interface SortPlaylists{

        void sortByDateAdded();
        void sortByTitle();

    }

    interface AISorter{

        /**
         * Unlike the other callbacks, this one receives the collection it should reorder.
         */
        void sortByTimesPlayed(ArrayList<PSongs> collection);

    }
}
