/*
 * Declares callback contracts grouped under one name: item clicks and long clicks on song, artist,
 * album, genre and playlist lists, hooks for starting playback and reading player progress, and
 * methods for registering and refreshing fragments by file paths. Interfaces nested in an
 * interface are implicitly public and static, so each one is implemented on its own, as
 * HandleClicks.MusicListFragmentListener and so on.
 */
package com.pelrenex.fireplayer.extras;

import android.support.v4.app.Fragment;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public interface HandleClicks {

    interface ActivityCallback {
        void artistClicked(PArtists artist, View sharedElement);
        void genreClicked(PGenres genre);
        /**
         * The album callback passes the view first, the reverse of the artist callback's order,
         * and the genre and playlist callbacks pass no view at all.
         */
        void albumClicked(View view, PAlbums album);
        void playlistClicked(Playlist playlist);

    }

    interface MainActivityClient {

        void playSongOnce(int position, ArrayList<PSongs> songs);
        void playShuffle(ArrayList<PSongs> songs);

        void setProgressBarsMaxValue(int duration);
        int getMPlayerProgress();

        void updateMainActivity(ArrayList<PSongs> songs, int position, PSongs song);
    }


    interface MusicListFragmentListener {

        /**
         * The list listeners take List rather than ArrayList, so implementers cannot rely on
         * ArrayList-only methods without a cast; onItemLongClicked returns a boolean, like
         * Android's own long-click callbacks.
         */
        void onItemClick(int position, List<PSongs> songs);

        boolean onItemLongClicked(int position, List<PSongs> songs);
    }

    interface ArtistsListFragmentListener {

        void onItemClick(int position, List<PArtists> artists);

        boolean onItemLongClicked(int position, List<PArtists> artists);
    }

    interface AlbumsListFragmentListener {

        void onItemClick(int position, List<PAlbums> albums);

        boolean onItemLongClicked(int position, List<PAlbums> albums);
    }

    interface GenresListFragmentListener {

        void onItemClick(int position, List<PGenres> genres);

        boolean onItemLongClicked(int position, List<PGenres> genres);
    }

    interface PlaylistFragmentListener {

        void onItemClick(int position, List<Playlist> playlists);

        boolean onItemLongClicked(int position, List<Playlist> playlists);
    }

    interface UpdateFragments {

        void setMusicFragment(Fragment frag);
        void setArtistsFragment(Fragment frag);
        void setAlbumsFragment(Fragment frag);
        void setGenresFragment(Fragment frag);

        /**
         * The only data each refresh call receives is a list of path strings, not song objects.
         */
        void refreshMusicFragment(ArrayList<String> paths);
        void refreshArtistsFragment(ArrayList<String> paths);
        void refreshAlbumsFragment(ArrayList<String> paths);
        void refreshGenresFragment(ArrayList<String> paths);
    }

    interface AlbumActivityClient {

        public void updateAlbumActivity(ArrayList<PSongs> songList, int position, PSongs song);
        /**
         * Every client interface declares getMPlayerProgress with the same signature, so a class
         * that implements several of them supplies one method that serves all of them.
         */
        public int getMPlayerProgress();
    }

    interface ArtistActivityClient {

        public void updateArtistActivity(ArrayList<PSongs> songList, int position, PSongs song);
        public int getMPlayerProgress();
    }

    interface GenreActivityClient {

        public void updateGenreActivity(ArrayList<PSongs> songList, int position, PSongs song);
        public int getMPlayerProgress();
    }

    interface PlaylistActivityClient {

        public void updatePlaylistActivity(ArrayList<PSongs> songList, int position, PSongs song);
        public int getMPlayerProgress();
    }

    interface MusicManagerActivityAccess {

        /**
         * Unlike the other activity clients, this one receives paths and a position but no song
         * objects.
         */
        public void updateMusicManagerActivity(ArrayList<String> paths, int position);
        public int getMPlayerProgress();
    }

    interface CustomClickItem {

        void songSelected(int position, ArrayList<PSongs> pSongsArray);
    }
}
