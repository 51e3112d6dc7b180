/*
 * Adds tracks to one playlist on a background thread, choosing where the tracks come from by the
 * addByWhat string given at construction. A caller builds the runnable, fills the list that
 * matches the mode through one of the setters, then runs it. run either passes the song list
 * straight to Methods.addTracksToPlaylist, or first turns each album, artist or genre into its
 * songs with PSQLiteAdapter lookups. Any other mode string, or a null context, makes run do
 * nothing.
 */
package com.pelrenex.fireplayer.threads;

import android.content.Context;

import com.pelrenex.fireplayer.extras.Methods;
import com.pelrenex.fireplayer.extras.PAlbums;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.PGenres;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;

import java.util.ArrayList;

public class AddToPlaylistThread implements Runnable {

    private Context context;

    private PSQLiteAdapter psqLiteAdapter;
    private String addByWhat;
    private long playlistId;
    /**
     * Starts empty and is also the accumulator for the album, artist and genre modes. Songs set
     * through setSongs before such a run are therefore sent along with the looked-up ones.
     */
    private ArrayList<PSongs> songs = new ArrayList<PSongs>();
    private ArrayList<PAlbums> albums = new ArrayList<PAlbums>();
    private ArrayList<PArtists> artists = new ArrayList<>();
    private ArrayList<PGenres> genres = new ArrayList<>();

    public AddToPlaylistThread(Context context, String addByWhat, long playlistId) { //Constructor, we receive context, the choice made and the playlist id
        this.context = context;
        this.addByWhat = addByWhat;
        this.playlistId = playlistId;
        psqLiteAdapter = new PSQLiteAdapter(this.context);
    }

    public void setSongs(ArrayList<PSongs> songs) {
        this.songs = songs;
    }

    public void setAlbums(ArrayList<PAlbums> albums) {
        this.albums = albums;
    }

    public void setArtists(ArrayList<PArtists> artists) {
        this.artists = artists;
    }

    public void setGenres(ArrayList<PGenres> genres) {
        this.genres = genres;
    }

    public void run() {
            // Each mode is matched by exact, case-sensitive equals called on addByWhat, so
            // addByWhat must not be null.
            if(addByWhat.equals("ADD_SONGS") && context != null) {
                Methods.addTracksToPlaylist(playlistId, songs, context);
            }
            else {
                if(addByWhat.equals("ADD_ALBUMS") && context != null) { //Check if the addByWhat field is "ADD_ALBUMS"
                    for(PAlbums album: albums) {
                        String albumName = album.getAlbumName();
                        // Lookups go by name one at a time, so two entries with the same album
                        // name add that name's songs twice.
                        this.songs.addAll(psqLiteAdapter.getSongsByAlbum(albumName)); //And add all of the songs from the album to the playlist
                    }
                    Methods.addTracksToPlaylist(playlistId, songs, context);
                }
                else {
                    if(addByWhat.equals("ADD_ARTISTS") && context != null) {
                        for(PArtists artist: artists) {
                            String artistName = artist.getName();
                            this.songs.addAll(psqLiteAdapter.getSongsByArtist(artistName));
                        }
                        Methods.addTracksToPlaylist(playlistId, songs, context);
                    }
                    else {
                        if(addByWhat.equals("ADD_GENRES") && context != null) {
                            for(PGenres genre: genres) {
                                String genreName = genre.getGenre();
                                this.songs.addAll(psqLiteAdapter.getSongsByGenre(genreName));
                            }
                            Methods.addTracksToPlaylist(playlistId, songs, context);
                        }
                    }
                }
            }
        }
    }
