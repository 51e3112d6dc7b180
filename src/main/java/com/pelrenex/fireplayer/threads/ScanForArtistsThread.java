/*
 * Builds the artist list for MainActivity on a background thread, either from the local database
 * or from a MediaStore query, and then fetches a thumbnail URL for each artist over HTTP. run()
 * chooses the source. Without rescanDevice it reuses stored artists and queries MediaStore only
 * when the table is empty. With rescanDevice it queries whenever an activity is attached. Either
 * way the list goes to the activity at once, and again, with thumbnails, after every network
 * request has answered; at that point it is also written to the database. onAttach and onDetach
 * let the owner swap or clear the activity that receives results.
 */
package com.pelrenex.fireplayer.threads;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.network.VolleySingleton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanForArtistsThread implements Runnable {

    /**
     * Receives the results and is cleared by onDetach, so each use checks it for null. It must be
     * a MainActivity, because results are cast to that type.
     */
    private Activity activity;
    private PSQLiteAdapter psqLiteAdapter;
    private SharedPreferences mPrefs;
    /**
     * One editor is shared by every branch of run, where it sets the four update flags.
     */
    private SharedPreferences.Editor mEditor;
    private boolean rescanDevice;
    private VolleySingleton sInstance;
    /**
     * Comes from the shared Volley singleton; the requests built in setUpArtists run through this
     * queue and call back through it.
     */
    private RequestQueue requestQueue;

    /**
     * The activity must be non-null here, because its SharedPreferences are read at once; only
     * later uses tolerate a detached activity.
     */
    public ScanForArtistsThread(Activity activity, boolean rescanDevice) {
        onAttach(activity);
        this.psqLiteAdapter = new PSQLiteAdapter(activity);
        this.mPrefs = activity.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        this.mEditor = mPrefs.edit();
        this.rescanDevice = rescanDevice;
        this.sInstance = VolleySingleton.getInstance();
        this.requestQueue = sInstance.getmRequestQueue();
    }

    public void onAttach(Activity activity){
        this.activity = activity;
    }

    public void onDetach(){
        activity = null;
    }

    /**
     * Queries MediaStore's external artist table, sorted by artist name ascending, and maps each
     * row to a PArtists holding id, name, album count and track count. If no activity is attached
     * or the cursor is null, it returns an empty list.
     */
    public ArrayList<PArtists> getArtists(){
        ArrayList<PArtists> artistsList = new ArrayList<>();
        // A local copy, so a concurrent onDetach cannot null the activity between the check and
        // the call.
        Activity activity = this.activity;
        ContentResolver musicResolver = null;
        if (activity != null) {
            musicResolver = activity.getContentResolver();
        }
        String[] projection = new String[]{
                MediaStore.Audio.Artists._ID,
                MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
                MediaStore.Audio.Artists.NUMBER_OF_TRACKS,
                MediaStore.Audio.Artists.ARTIST
        };
        String selection = null;
        String[] selectionArgs = null;
        String sortOrder = MediaStore.Audio.Artists.ARTIST + " ASC";

        if (musicResolver != null) {
            Cursor cursor = musicResolver.query(
                    MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    sortOrder
            );

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int colIndexAlbumId = cursor.getColumnIndex(MediaStore.Audio.Artists._ID);
                    int colIndexArtistTitle = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
                    int colIndexAlbumsNumber = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
                    int colIndexTracksNumber = cursor.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
                    // The numeric columns are read as strings and parsed, so a null or non-numeric
                    // value in any of them throws NumberFormatException.
                    long id = Long.parseLong(cursor.getString(colIndexAlbumId));
                    int albumsNumber = Integer.parseInt(cursor.getString(colIndexAlbumsNumber));
                    int tracksNumber = Integer.parseInt(cursor.getString(colIndexTracksNumber));
                    String title = cursor.getString(colIndexArtistTitle);
                    PArtists artist = new PArtists();
                    artist.setId(id);
                    artist.setName(title);
                    artist.setAlbumsNumber(albumsNumber);
                    artist.setTracksNumber(tracksNumber);
                    artistsList.add(artist);
                }
                // The cursor is closed only after the loop has read every row.
                cursor.close();
            }
        }
        return artistsList;
    }

    /**
     * Sends one asynchronous GET per artist and fills in each artist's thumbnail URL as the
     * answers arrive. Successes and errors both count toward the total, so the list is stored and
     * republished once, on the last answer. With 3 artists, the third callback of either kind
     * triggers it. An empty list sends no requests, so nothing is stored or republished.
     */
    public void setUpArtists(final ArrayList<PArtists> artists){
        // One-element arrays let the anonymous listeners change these counters, since captured
        // locals must be effectively final. Volley delivers callbacks on the main thread, so the
        // increments do not interleave.
        final int[] array_size = new int[]{artists.size()};
        final int[] request_number = new int[]{0};
        for (final PArtists artist : artists) {
            String artist_name = artist.getName();
            // The artist name is URL-encoded so that spaces and symbols survive in the query
            // string; for example, AC/DC becomes AC%2FDC.
            String URL = "http://ws.audioscrobbler.com/2.0/?method=artist.getInfo&autocorrect=1&api_key=YOUR_LASTFM_API_KEY&artist=" + Uri.encode(artist_name) + "&format=json";
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, (JSONObject) null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            request_number[0]++;
                            String url_thumbnail = null;
                            try {
                                JSONArray images_array = response.getJSONObject("artist").getJSONArray("image");
                                // Takes the second-to-last entry of the image array; for an array
                                // of five sizes, that is index 3. A missing artist or image key,
                                // or fewer than two images, throws JSONException and leaves the
                                // artist's thumbnail as it was.
                                JSONObject medium_image = images_array.getJSONObject(images_array.length() - 2);
                                // If #text is absent or null, url_thumbnail stays null, and that
                                // null is still set on the artist.
                                if (medium_image.has("#text") && !medium_image.isNull("#text")) {
                                    url_thumbnail = medium_image.getString("#text");
                                }
                                artist.setUrlThumbnail(url_thumbnail);

                            } catch (JSONException e) {
                            }

                            // Store and publish the artists once every request has answered
                            if(request_number[0] == array_size[0]){
                                psqLiteAdapter.insertArtists(artists);
                                // This reads the field when the callback runs, so after onDetach
                                // the list is still saved but not published.
                                if(activity != null) {
                                    ((MainActivity) activity).setArtists(artists);
                                }
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request leaves that artist without a new thumbnail but
                            // still counts toward the total, so an error cannot stop the final
                            // store.
                            request_number[0]++;
                            if(request_number[0] == array_size[0]){
                                psqLiteAdapter.insertArtists(artists);
                                if(activity != null) {
                                    ((MainActivity) activity).setArtists(artists);
                                }
                            }
                        }
                    });

            requestQueue.add(request);
        }
    }

    @Override
    public void run() {
        // Read once: onDetach on the main thread may clear the field while this runs.
        Activity activity = this.activity;

        // Without a rescan, the stored artists are used if any exist, and MediaStore is queried
        // only when the table is empty.
        if(!rescanDevice){
            ArrayList<PArtists> artists = psqLiteAdapter.getArtists();
            if(artists.size() == 0){
                if(activity != null) {
                    artists = getArtists();
                    ((MainActivity) activity).setArtists(artists);
                    // setUpArtists runs after setArtists, so the activity first gets the list
                    // without thumbnails and later receives it again with them.
                    setUpArtists(artists);
                    // All four update flags are set here, and apply writes them to disk
                    // asynchronously.
                    mEditor.putBoolean("UpdateSongs", true);
                    mEditor.putBoolean("UpdateAlbums", true);
                    mEditor.putBoolean("UpdateArtists", true);
                    mEditor.putBoolean("UpdateGenres", true);
                    mEditor.apply();
                }
            }else {
                // Stored artists are shown at once but still pass through setUpArtists, so their
                // thumbnails are fetched again and the table is written again.
                if (activity != null) {
                    ((MainActivity) activity).setArtists(artists);
                    setUpArtists(artists);
                }
            }
        }else{
            // A rescan ignores the stored table and reads MediaStore, provided an activity is
            // attached.
            if (activity != null) {
                ArrayList<PArtists> artists = getArtists();
                ((MainActivity) activity).setArtists(artists);
                setUpArtists(artists);
                mEditor.putBoolean("UpdateSongs", true);
                mEditor.putBoolean("UpdateAlbums", true);
                mEditor.putBoolean("UpdateArtists", true);
                mEditor.putBoolean("UpdateGenres", true);
                mEditor.apply();
            }
        }
    }
}
