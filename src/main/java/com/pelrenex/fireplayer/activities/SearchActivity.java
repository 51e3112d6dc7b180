/*
 * Shows one scrolling list of artists, albums, genres and songs, with a header row before each
 * group, narrows it as text is typed, and offers play, playlist, tag, ringtone and delete actions
 * on the rows. On first creation a headless SecondProgressFragment is added and its search thread
 * started; results come back through searchTaskDone and the two loading-layout methods. On
 * recreation the four lists and the loading flag are read back from the saved Bundle instead.
 * ComplexSearchAdapter flattens the lists into one mixed list and publishes its filtered copy to
 * the activity as visibleItems, so click handlers, popup menus and removals all index that shared
 * list by adapter position. A delete from a popup menu stores a position and shows a DeleteDialog
 * carrying one of the four action strings the receiver listens for; when such a broadcast arrives,
 * the receiver calls the matching adapter remove method with the stored position.
 */
package com.pelrenex.fireplayer.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.fenjuly.mylibrary.SpinnerLoader;
import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.customviews.CustomImageView;
import com.pelrenex.fireplayer.dialogs.DeleteDialog;
import com.pelrenex.fireplayer.dialogs.PlaylistsMenu;
import com.pelrenex.fireplayer.dialogs.TagsDialogBox;
import com.pelrenex.fireplayer.extras.Constants;
import com.pelrenex.fireplayer.extras.HandleClicks;
import com.pelrenex.fireplayer.extras.Methods;
import com.pelrenex.fireplayer.extras.PAlbums;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.PGenres;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;
import com.pelrenex.fireplayer.extras.PaletteBitmap;
import com.pelrenex.fireplayer.extras.PaletteBitmapTranscoder;
import com.pelrenex.fireplayer.extras.Playlist;
import com.pelrenex.fireplayer.extras.ToasterMessage;
import com.pelrenex.fireplayer.extras.Utilities;
import com.pelrenex.fireplayer.fragments.SecondProgressFragment;
import com.pelrenex.fireplayer.services.MusicService;
import com.turingtechnologies.materialscrollbar.INameableAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements ActivityCallback so the row view holders can route album, artist and genre clicks
 * through activityCallback, which onCreate points back at this activity.
 */
public class SearchActivity extends AppCompatActivity implements HandleClicks.ActivityCallback
{
    // variable that are used to save and select the state if search layout.
    private Toolbar toolbar;
    /**
     * Database helper that the adapter's remove methods use to drop song, artist, album and genre
     * rows and their play history.
     */
    private PSQLiteAdapter psqLiteAdapter;
    /**
     * The four full result lists, before any filtering. They are replaced by setItems and
     * searchTaskDone, saved and restored with the instance state, and shrunk by the adapter's
     * remove methods. songs is also the queue handed to MusicService, so a song's index here
     * differs from its adapter position.
     */
    private ArrayList<PGenres> genres = new ArrayList<>();
    private ArrayList<PArtists> artists = new ArrayList<>();
    private ArrayList<PAlbums> albums = new ArrayList<>();
    private ArrayList<PSongs> songs = new ArrayList<>();
    
    /**
     * mPrefs is the private "sharedPreferences" file, read for the "position" extra sent to the
     * detail activities; settingsPrefs is the default preferences file that holds the theme and
     * the song row style.
     */
    private SharedPreferences mPrefs, settingsPrefs;
    private SharedPreferences.Editor mPrefsEditor, settingsPrefsEditor;
    private RecyclerView searchRecycler;
    private ComplexSearchAdapter complexSearchAdapter;
    /**
     * The list the adapter is currently showing, headers included. The adapter sets it every time
     * it builds a new visible list, and every menu handler indexes it with adapter positions, so
     * it must stay the very list the adapter counts.
     */
    private List<Object> visibleItems;
    /**
     * Fallback when an artwork palette has no vibrant colour. It is read from the darkGrey
     * resource on first creation and carried across recreation under the "color" key.
     */
    private int defaultColor;
    /**
     * Null until onServiceConnected stores the bound instance; musicServiceConnected decides
     * whether onDestroy calls unbindService.
     */
    private MusicService musicService;
    private Intent musicServiceIntent;
    private boolean musicServiceConnected = false;
    /**
     * Headless fragment added under the tag "SecondProgressFragment". It runs the search thread
     * and the playlist additions, and finish stops its thread.
     */
    private SecondProgressFragment nonUIFragmentTask;
    private HandleClicks.ActivityCallback activityCallback;
    private Utilities utilities;
    // A field to store the position at witch a menu item from a list was clicked;
    private int selectedItemPosition;
    // Adapter position of the song whose menu was opened
    private int songMenuPosition;
    /**
     * Read once in onCreate. LIGHT_THEME gives black row text and DARK_THEME white; any other
     * value leaves the colour from the layout.
     */
    private int theme;
    /**
     * The most recent delete confirmation shown from a popup menu, kept so onDestroy can dismiss
     * it.
     */
    private DeleteDialog deleteDialog;
    private RelativeLayout loadingLayout;
    /**
     * Mirrors whether loadingLayout is shown so onSaveInstanceState can store it. On recreation
     * the layout is hidden only when the saved flag is false.
     */
    private boolean loadingLayoutVisible = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme has to be set before setContentView so that the views inflated below pick it
        // up.
        Utilities.onActivityCreateSetTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // These four actions are the RemoveAction strings the popup menus give to DeleteDialog.
        // The receiver is registered here and unregistered in onDestroy, so it stays registered
        // for the whole life of the activity, including while paused.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SearchRemoveOneAlbum");
        intentFilter.addAction("SearchRemoveOneArtist");
        intentFilter.addAction("SearchRemoveOneGenre");
        intentFilter.addAction("SearchRemoveOneSong");
        // From API 33 the receiver is registered not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else
        {
            registerReceiver(broadcastReceiver, intentFilter);
        }
        
        // The toolbar becomes the action bar. With home-as-up enabled, its arrow arrives in
        // onOptionsItemSelected as android.R.id.home.
        toolbar = (Toolbar) findViewById(R.id.topSearchToolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        SpinnerLoader loader = (SpinnerLoader) findViewById(R.id.loader);
        
        // Both editors are taken from the same preference files that are read here.
        mPrefs = getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        mPrefsEditor = mPrefs.edit();
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        settingsPrefsEditor = settingsPrefs.edit();
        theme = settingsPrefs.getInt("appliedTheme", Constants.LIGHT_THEME);
        psqLiteAdapter = new PSQLiteAdapter(this);
        
        utilities = new Utilities();
        // -1 and RecyclerView.NO_POSITION (also -1) mean no row has been picked yet; the popup
        // handlers test for them before acting.
        selectedItemPosition = -1;
        songMenuPosition = RecyclerView.NO_POSITION;
        // The service is started first because bindService is called with flags 0, without
        // BIND_AUTO_CREATE. Such a binding does not create the service; it only connects once the
        // service exists, which startService ensures.
        musicServiceIntent = new Intent(this, MusicService.class);
        startService(musicServiceIntent.setAction("doNothing"));
        bindService(musicServiceIntent, musicServiceConnection, 0);
        activityCallback = this;
        // A null Bundle means first creation, so a fresh search is started. Otherwise the previous
        // results are restored and no new thread is started from this path.
        if (savedInstanceState == null)
        {
            // All four lists start empty, so setListOfItems yields an empty list and the adapter
            // shows no rows until searchTaskDone delivers results.
            defaultColor = ContextCompat.getColor(this, R.color.darkGrey);
            songs = new ArrayList<>();
            artists = new ArrayList<>();
            albums = new ArrayList<>();
            genres = new ArrayList<>();
            complexSearchAdapter = new ComplexSearchAdapter(setListOfItems(songs, artists, albums, genres), Glide.with(this));
            searchRecycler = (RecyclerView) findViewById(R.id.search_recyclerview);
            searchRecycler.setLayoutManager(new LinearLayoutManager(this));
            searchRecycler.setAdapter(complexSearchAdapter);
            nonUIFragmentTask = new SecondProgressFragment();
            // The tag must match the lookup in the restore branch. commit runs later, but the
            // thread is started on the instance directly, so it does not wait for the transaction.
            getSupportFragmentManager().beginTransaction().add(nonUIFragmentTask, "SecondProgressFragment").commit();
            nonUIFragmentTask.startSearchableThread(this);
        } else
        {
            // Each key read here must match a key written in onSaveInstanceState.
            defaultColor = savedInstanceState.getInt("color");
            // Can be null if no fragment with that tag was restored; the add...ToPlaylist methods
            // and finish check for null before using it.
            nonUIFragmentTask = (SecondProgressFragment) getSupportFragmentManager().findFragmentByTag("SecondProgressFragment");
            
            loadingLayoutVisible = savedInstanceState.getBoolean("LoadingLayoutVisibility");
            if (!loadingLayoutVisible)
            {
                loadingLayout.setVisibility(View.GONE);
            }
            // The restored lists rebuild the adapter right away through setListOfItems, so the
            // rows reappear without another search.
            songs = savedInstanceState.getParcelableArrayList("Songs");
            artists = savedInstanceState.getParcelableArrayList("Artists");
            albums = savedInstanceState.getParcelableArrayList("Albums");
            genres = savedInstanceState.getParcelableArrayList("Genres");
            
            complexSearchAdapter = new ComplexSearchAdapter(setListOfItems(songs, artists, albums, genres), Glide.with(this));
            searchRecycler = (RecyclerView) findViewById(R.id.search_recyclerview);
            searchRecycler.setLayoutManager(new LinearLayoutManager(this));
            searchRecycler.setAdapter(complexSearchAdapter);
        }
        // Toolbar and window colours come from the static colours in Utilities, not from the theme
        // attributes.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Utilities.primaryColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            // setStatusBarColor and setNavigationBarColor take effect only while the window draws
            // the system bar backgrounds, so this flag is added first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Utilities.primaryDarkColor);
            window.setNavigationBarColor(Utilities.primaryColor);
        }
        // The spinner inside loadingLayout is tinted with the accent colour.
        loader.setPointcolor(Utilities.accentColor);
    }
    
    /**
     * Replaces the four lists and refills the adapter through its setItems. Neither this method
     * nor the adapter calls notifyDataSetChanged, and nothing is posted to the UI thread. A caller
     * must be on the main thread and refresh the RecyclerView itself; searchTaskDone does both.
     */
    public void setItems(ArrayList<PSongs> songs, ArrayList<PArtists> artists, ArrayList<PAlbums> albums, ArrayList<PGenres> genres)
    {
        this.songs = songs;
        this.albums = albums;
        this.artists = artists;
        this.genres = genres;
        if (complexSearchAdapter != null)
        {
            complexSearchAdapter.setItems(songs, artists, albums, genres);
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // The search field is looked up through the activity's views, and the watcher is attached
        // each time the options menu is created.
        EditText searchField = (EditText) findViewById(R.id.search_field);
        searchField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // StringUtils.isEmpty is true for null or a zero-length query. Clearing the field
                // restores every row. flushFilter does not notify the RecyclerView, so the next
                // line does, while setFilter notifies on its own.
                if (StringUtils.isEmpty(s))
                {
                    complexSearchAdapter.flushFilter();
                    complexSearchAdapter.notifyDataSetChanged();
                } else
                {
                    complexSearchAdapter.setFilter(s.toString());
                }
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        int id = item.getItemId();
        // The up arrow ends the activity through the overridden finish, which also stops the
        // search thread.
        if (id == android.R.id.home)
        {
            finish();
            handled = true;
        } else
        {
            handled = super.onOptionsItemSelected(item);
        }
        
        return handled;
    }
    
    /**
     * The add...ToPlaylist methods forward to the headless fragment together with this activity,
     * and do nothing when the fragment is null.
     */
    public void addSongsToPlaylist(ArrayList<PSongs> songs, long playlistId)
    {
        if (nonUIFragmentTask != null)
        {
            nonUIFragmentTask.addSongsToPlaylist(this, songs, playlistId);
        }
    }
    
    public void addAlbumsToPlaylist(ArrayList<PAlbums> albums, long playlistId)
    {
        if (nonUIFragmentTask != null)
        {
            nonUIFragmentTask.addAlbumsToPlaylist(this, albums, playlistId);
        }
    }
    
    public void addArtistsToPlaylist(ArrayList<PArtists> artists, long playlistId)
    {
        if (nonUIFragmentTask != null)
        {
            nonUIFragmentTask.addArtistsToPlaylist(this, artists, playlistId);
        }
    }
    
    public void addGenresToPlaylist(ArrayList<PGenres> genres, long playlistId)
    {
        if (nonUIFragmentTask != null)
        {
            nonUIFragmentTask.addGenresToPlaylist(this, genres, playlistId);
        }
    }
    
    /**
     * Keeps the input order, one genre name per entry; an empty list gives an empty list.
     */
    public ArrayList<String> getGenresNames(ArrayList<PGenres> gs)
    {
        ArrayList<String> genres = new ArrayList<>();
        for (PGenres g : gs)
        {
            genres.add(g.getGenre());
        }
        return genres;
    }
    
    /**
     * Same mapping for artist names, in input order.
     */
    public ArrayList<String> getArtistsNames(ArrayList<PArtists> as)
    {
        ArrayList<String> artists = new ArrayList<>();
        for (PArtists a : as)
        {
            artists.add(a.getName());
        }
        return artists;
    }
    
    /**
     * Builds the initial flat list in the order artists, albums, genres, songs, putting a fixed
     * English header before each non-empty group. With no artists, two albums, no genres and one
     * song it returns ["Albums", a1, a2, "Songs", s1], five entries. Only onCreate uses it; the
     * adapter's own setItems orders and labels the groups differently.
     */
    public List<Object> setListOfItems(ArrayList<PSongs> songs, ArrayList<PArtists> artists, ArrayList<PAlbums> albums, ArrayList<PGenres> genres)
    {
        List<Object> listOfItems = new ArrayList<>();
        if (artists.size() > 0)
        {
            listOfItems.add("Artists");
        }
        listOfItems.addAll(artists);
        if (albums.size() > 0)
        {
            listOfItems.add("Albums");
        }
        listOfItems.addAll(albums);
        if (genres.size() > 0)
        {
            listOfItems.add("Genres");
        }
        listOfItems.addAll(genres);
        if (songs.size() > 0)
        {
            listOfItems.add("Songs");
        }
        listOfItems.addAll(songs);
        return listOfItems;
    }
    
    /**
     * Returns the adapter's current visible list; position lookups in the holders and menus depend
     * on it matching the adapter.
     */
    public List<Object> getVisibleItems()
    {
        return visibleItems;
    }
    
    /**
     * Called by the adapter each time it replaces its visible list, so the activity and the
     * adapter share one list object.
     */
    public void setVisibleItems(List<Object> visibleItems)
    {
        this.visibleItems = visibleItems;
    }
    
    /**
     * The meaning depends on the row type. Artist, album and genre holders store an adapter
     * position here. Song holders store the song's index in songs, which MenuSongListener passes
     * to the service and tests against -1.
     */
    public int getSelectedItemPosition()
    {
        return selectedItemPosition;
    }
    
    public void setSelectedItemPosition(int selectedItemPosition)
    {
        this.selectedItemPosition = selectedItemPosition;
    }
    
    @Override
    public void albumClicked(View view, PAlbums album)
    {
        startActivity(new Intent(this, AlbumActivity.class)
                .putExtra("ArtPath", album.getArtPath())
                .putExtra("albumName", album.getAlbumName())
                .putExtra("VibrantColor", album.getColor())
                .putExtra("position", mPrefs.getInt("position", 0)));
    }
    
    @Override
    public void artistClicked(final PArtists artist, View view)
    {
        startActivity(new Intent(this, ArtistActivity.class)
                .putExtra("Artist", artist.getName())
                .putExtra("position", mPrefs.getInt("position", 0))
                .putExtra("UrlThumbnail", artist.getUrlThumbnail())
                .putExtra("VibrantColor", artist.getColor())
                .setAction("startNormal"));
    }
    
    @Override
    public void genreClicked(PGenres genres)
    {
        startActivity(new Intent(this, GenreActivity.class)
                .putExtra("Genre", genres.getGenre())
                .putExtra("position", mPrefs.getInt("position", 0))
                .setAction("startNormal"));
    }
    
    @Override
    public void playlistClicked(Playlist playlist)
    {
        
    }
    
    /**
     * Maps an adapter position to the song's index in the full songs list before playing. With
     * songs [s0, s1, s2] and the visible list ["Songs", s2], position 1 gives s2 and then index 2.
     * The service receives the whole list and starts at that index.
     */
    public void playSong(int position, ArrayList<PSongs> songs, List<Object> items)
    {
        int indexOfSong = songs.indexOf((PSongs) items.get(position));
        // The position is set on the service before playSong is handed the same index.
        musicService.setmPosition(indexOfSong);
        musicService.playSong(songs, indexOfSong);
    }
    
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Inflates the same menu resource as the song popups, so both menus share item ids.
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.song_popup_menu_search, menu);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
            case R.id.addToPlaylistMenuItemS:
                // "ADD_SONGS" tells PlaylistsMenu that the list it gets through addSongs holds
                // songs.
                PlaylistsMenu mPlaylistMenu = (PlaylistsMenu) PlaylistsMenu.newInstance("ADD_SONGS", this);
                ArrayList<PSongs> selectedPlaylistSongs = new ArrayList<>();
                selectedPlaylistSongs.add((PSongs) visibleItems.get(getSongMenuPosition()));
                mPlaylistMenu.addSongs(selectedPlaylistSongs);
                mPlaylistMenu.show(getSupportFragmentManager(), "playlistsOptionsDialog");
                handled = true;
                break;
            case R.id.playS:
                // Only marks the next playback as play-once and opens MusicControlActivity; no
                // song is passed here.
                musicService.setPlaySongOnce(true);
                startActivity(new Intent(SearchActivity.this, MusicControlActivity.class));
                handled = true;
                break;
            case R.id.deleteSongS:
                // Unlike the popup path, this removes the song at once and deletes its file, with
                // no confirmation dialog.
                if (getSongMenuPosition() != RecyclerView.NO_POSITION)
                {
                    complexSearchAdapter.removeSong(getSongMenuPosition(), true);
                }
                handled = true;
                break;
            case R.id.songInfoS:
                // The tags dialog receives the file path and the song id through its arguments.
                Bundle songTagArgs = new Bundle();
                String songPath = ((PSongs) visibleItems.get(getSongMenuPosition())).getPath();
                long songId = (((PSongs) visibleItems.get(getSongMenuPosition())).getId());
                songTagArgs.putString("Path", songPath);
                songTagArgs.putLong("SongId", songId);
                TagsDialogBox tagsDialogBox = new TagsDialogBox();
                tagsDialogBox.setArguments(songTagArgs);
                tagsDialogBox.show(getSupportFragmentManager(), "tagsDialog");
                handled = true;
                break;
            case R.id.setRingtoneS:
                handled = true;
                break;
        }
        return handled;
    }
    
    public int getSongMenuPosition()
    {
        return songMenuPosition;
    }
    
    public void setSongMenuPosition(int songMenuPosition)
    {
        this.songMenuPosition = songMenuPosition;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // The keys must match those read in onCreate's restore branch. The lists are stored as
        // parcelable arrays, so PSongs, PArtists, PAlbums and PGenres must be Parcelable.
        super.onSaveInstanceState(outState);
        outState.putInt("color", defaultColor);
        outState.putParcelableArrayList("Songs", songs);
        outState.putParcelableArrayList("Artists", artists);
        outState.putParcelableArrayList("Albums", albums);
        outState.putParcelableArrayList("Genres", genres);
        outState.putBoolean("LoadingLayoutVisibility", loadingLayoutVisible);
    }
    
    @Override
    protected void onDestroy()
    {
        // Dismisses any open delete dialog, unbinds only while the connection flag is set, and
        // removes the receiver that onCreate registered.
        super.onDestroy();
        if (deleteDialog != null)
        {
            deleteDialog.dismiss();
        }
        if (musicServiceConnected)
        {
            unbindService(musicServiceConnection);
        }
        unregisterReceiver(broadcastReceiver);
    }
    
    @Override
    public void finish()
    {
        // Stops the search thread only when the activity is finishing, so a configuration change,
        // which does not call finish, leaves it running.
        super.finish();
        if (nonUIFragmentTask != null)
        {
            nonUIFragmentTask.stopSearchableThread();
        }
    }
    
    /**
     * Posted to the UI thread, so the search thread may call it directly. The flag is updated with
     * the view so the state saved on rotation matches the screen.
     */
    public void setLoadingLayoutVisible()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                loadingLayout.setVisibility(View.VISIBLE);
                loadingLayoutVisible = true;
            }
        });
    }
    
    /**
     * Same as setLoadingLayoutVisible but hides the layout and records false, which onCreate uses
     * to keep it hidden after recreation.
     */
    public void setLoadingLayoutInvisible()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                loadingLayout.setVisibility(View.GONE);
                loadingLayoutVisible = false;
            }
        });
    }
    
    /**
     * Stores the new lists on the calling thread, then posts the adapter refill and the full
     * refresh to the UI thread. This lets the search thread hand over results without touching
     * views.
     */
    public void searchTaskDone(final ArrayList<PSongs> songs, final ArrayList<PArtists> artists, final ArrayList<PAlbums> albums, final ArrayList<PGenres> genres)
    {
        this.songs = songs;
        this.artists = artists;
        this.albums = albums;
        this.genres = genres;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (complexSearchAdapter != null)
                {
                    complexSearchAdapter.setItems(songs, artists, albums, genres);
                    complexSearchAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    
    /**
     * Shows the mixed list of headers and items. items holds the full flattened content and
     * visibleObjects the part matching the current filter. It also serves the scrollbar's letter
     * indicator through INameableAdapter.
     */
    public class ComplexSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements INameableAdapter
    {
        /**
         * items is only rebuilt by setItems and trimmed by the remove methods. visibleObjects is
         * what the RecyclerView counts and binds, and it is also published as the activity's
         * visibleItems.
         */
        List<Object> items;
        List<Object> visibleObjects;
        /**
         * Built once in the constructor and reused for artist and album art. It loads a string
         * path as a bitmap, transcodes it into a PaletteBitmap so a colour can be picked from it,
         * and caches the source on disk.
         */
        private final BitmapRequestBuilder<String, PaletteBitmap> glideRequest;
        /**
         * View type codes returned by getItemViewType; anything that is none of the four models
         * and not a String gets RecyclerView.INVALID_TYPE and falls to the default holder.
         */
        private final int ARTIST = 0;
        private final int ALBUM = 1;
        private final int GENRE = 2;
        private final int SONG = 3;
        private final int HEADER_STRING = 4;
        /**
         * Read once in the constructor. It decides both which song layout is inflated and which
         * holder class the bind step casts to, so the two always agree.
         */
        private int songRowStyle;
        /**
         * 40dp in pixels, the size song artwork is decoded to.
         */
        private int px;
        
        public ComplexSearchAdapter(List<Object> items, RequestManager glide)
        {
            // At first both fields refer to the same list, and the activity's visibleItems does
            // too. flushFilter and setFilter later give visibleObjects its own copy.
            this.items = items;
            this.visibleObjects = items;
            this.px = Utilities.convertDpToPx(40, SearchActivity.this);
            setVisibleItems(visibleObjects);
            // settingsPrefs is assigned in onCreate before the adapter is built, so the preference
            // is read. Without it songRowStyle would stay 0.
            if (settingsPrefs != null)
            {
                songRowStyle = settingsPrefs.getInt("SongRowStyle", Constants.SQUARE_ALBUM_IMAGE);
            }
            this.glideRequest = glide
                    .fromString()
                    .asBitmap()
                    .transcode(new PaletteBitmapTranscoder(SearchActivity.this), PaletteBitmap.class)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE);
        }
        
        /**
         * Rebuilds items in the order artists, albums, songs, genres, with localized headers
         * before each non-empty group. With one artist, no albums, two songs and no genres, items
         * becomes [artists header, ar1, songs header, s1, s2]. It then resets the filter but does
         * not notify the RecyclerView.
         */
        public void setItems(ArrayList<PSongs> songs, ArrayList<PArtists> artists, ArrayList<PAlbums> albums, ArrayList<PGenres> genres)
        {
            if (items.size() > 0)
            {
                // Clears in place. While items is still the list passed to the constructor, this
                // also clears the list the caller supplied.
                items.clear();
            }
            if (artists.size() > 0)
            {
                items.add(getString(R.string.artists));
            }
            items.addAll(artists);
            if (albums.size() > 0)
            {
                items.add(getString(R.string.albums));
            }
            items.addAll(albums);
            if (songs.size() > 0)
            {
                items.add(getString(R.string.songs));
            }
            items.addAll(songs);
            if (genres.size() > 0)
            {
                items.add(getString(R.string.genres));
            }
            items.addAll(genres);
            
            // Publishes a fresh unfiltered copy, so any query typed earlier stops applying until
            // the text changes again.
            flushFilter();
        }
        
        /**
         * Copies items into a new list so filtering and display never edit items directly, and
         * hands it to the activity. The caller must notify the RecyclerView.
         */
        public void flushFilter()
        {
            visibleObjects = new ArrayList<>();
            visibleObjects.addAll(items);
            setVisibleItems(visibleObjects);
        }
        
        /**
         * Keeps items whose name or title contains the query, ignoring case, and inserts each
         * group's header once, just before that group's first match. With items [artists header,
         * "Abba", "Beatles", songs header, "Hey"] and the query "B", the result is [artists
         * header, "Abba", "Beatles"]. The songs header is left out because "hey" has no "b".
         */
        public void setFilter(String queryText)
        {
            boolean artistsHeaderAdded = false;
            boolean albumsHeaderAdded = false;
            boolean songsHeaderAdded = false;
            boolean genresHeaderAdded = false;
            visibleObjects = new ArrayList<>();
            // Both sides are lowercased with the default locale before the contains test.
            queryText = queryText.toLowerCase();
            // Header strings in items match none of the four types and are skipped; new headers
            // come only from the flags below.
            for (Object i : items)
            {
                if (i instanceof PArtists)
                {
                    if (((PArtists) i).getName().toLowerCase().contains(queryText))
                    {
                        if (!artistsHeaderAdded)
                        {
                            visibleObjects.add(getString(R.string.artists));
                            artistsHeaderAdded = true;
                        }
                        visibleObjects.add(i);
                    }
                } else if (i instanceof PAlbums)
                {
                    if (((PAlbums) i).getAlbumName().toLowerCase().contains(queryText))
                    {
                        if (!albumsHeaderAdded)
                        {
                            visibleObjects.add(getString(R.string.albums));
                            albumsHeaderAdded = true;
                        }
                        visibleObjects.add(i);
                    }
                } else if (i instanceof PGenres)
                {
                    if (((PGenres) i).getGenre().toLowerCase().contains(queryText))
                    {
                        if (!genresHeaderAdded)
                        {
                            visibleObjects.add(getString(R.string.genres));
                            genresHeaderAdded = true;
                        }
                        visibleObjects.add(i);
                    }
                } else if (i instanceof PSongs)
                {
                    if (((PSongs) i).getTitle().toLowerCase().contains(queryText))
                    {
                        if (!songsHeaderAdded)
                        {
                            visibleObjects.add(getString(R.string.songs));
                            songsHeaderAdded = true;
                        }
                        visibleObjects.add(i);
                    }
                }
            }
            // The new list is published before the refresh so menu lookups and the adapter count
            // the same rows.
            setVisibleItems(visibleObjects);
            notifyDataSetChanged();
        }
        
        /**
         * Deletes the song's database rows, drops it from songs, visibleObjects and items, and
         * optionally deletes its file. Removing it from songs shifts later song indexes, which
         * selectedItemPosition holds for songs. Only the song row goes; its group header stays
         * even when the last song is removed.
         */
        public void removeSong(int position, boolean deleteFileToo)
        {
            // position must be an index into the current visible list, where the entry must be a
            // PSongs, or the cast fails.
            PSongs song = (PSongs) visibleObjects.get(position);
            String songPath = song.getPath();
            // Clears the song from the song table, the played history and the recently added list,
            // and sets its like status through the adapter.
            psqLiteAdapter.deleteSong(song);
            psqLiteAdapter.deletePlayedSong(song);
            psqLiteAdapter.changeSongLikeStatus(song, true);
            psqLiteAdapter.removeRecentlyAddedSong(songPath);
            songs.remove(song);
            visibleObjects.remove(song);
            items.remove(song);
            // The toast appears only when the file existed and File.delete reported success; a
            // missing file is skipped without a message.
            if (deleteFileToo)
            {
                File file = new File(songPath);
                if (file.exists())
                {
                    if (file.delete())
                    {
                        ToasterMessage.message("1 song was deleted", SearchActivity.this);
                    }
                }
            }
            ArrayList<PSongs> songsToDelete = new ArrayList<>();
            songsToDelete.add(song);
            // Methods.deleteSongs is passed the activity and a one-song list.
            Methods.deleteSongs(SearchActivity.this, songsToDelete);
            // The position is where the song stood in visibleObjects before removal, so the
            // RecyclerView animates that row away without a full refresh.
            notifyItemRemoved(position);
        }
        
        /**
         * Deletes the artist's songs and played entries by name plus the artist row, removes it
         * from all three lists, shows a toast, animates the row out, and then passes a one-artist
         * list to Methods.deleteSongsByArtist.
         */
        public void removeArtist(int position)
        {
            PArtists artist = (PArtists) visibleObjects.get(position);
            String artistName = artist.getName();
            psqLiteAdapter.deleteSongsByArtist(artistName);
            psqLiteAdapter.deletePlayedSongsByArtist(artistName);
            psqLiteAdapter.deleteArtist(artist);
            artists.remove(artist);
            items.remove(artist);
            visibleObjects.remove(artist);
            ToasterMessage.message("1 artist was deleted", SearchActivity.this);
            ArrayList<PArtists> artistsToDelete = new ArrayList<>();
            artistsToDelete.add(artist);
            notifyItemRemoved(position);
            Methods.deleteSongsByArtist(SearchActivity.this, artistsToDelete);
        }
        
        /**
         * Album counterpart of removeArtist; the database rows are matched by album name.
         */
        public void removeAlbum(int position)
        {
            PAlbums album = (PAlbums) visibleObjects.get(position);
            String albumName = album.getAlbumName();
            psqLiteAdapter.deleteSongsByAlbum(albumName);
            psqLiteAdapter.deletePlayedSongsByAlbum(albumName);
            psqLiteAdapter.deleteAlbum(album);
            albums.remove(album);
            items.remove(album);
            visibleObjects.remove(album);
            ToasterMessage.message("1 album was deleted", SearchActivity.this);
            ArrayList<PAlbums> albumsToDelete = new ArrayList<>();
            albumsToDelete.add(album);
            notifyItemRemoved(position);
            Methods.deleteSongsByAlbum(SearchActivity.this, albumsToDelete);
        }
        
        /**
         * Genre counterpart. deleteSongsByGenre returns the ids of the songs it removed, and those
         * ids go to Methods.deleteSongsByGenre before the genre itself is passed to
         * Methods.deleteGenres.
         */
        public void removeGenre(int position)
        {
            PGenres genre = (PGenres) visibleObjects.get(position);
            String genreName = genre.getGenre();
            ArrayList<Long> ids = psqLiteAdapter.deleteSongsByGenre(genreName);
            psqLiteAdapter.deletePlayedSongsByGenre(genreName);
            psqLiteAdapter.deleteGenre(genre.getGenre());
            genres.remove(genre);
            items.remove(genre);
            visibleObjects.remove(genre);
            ToasterMessage.message("1 genre was deleted", SearchActivity.this);
            notifyItemRemoved(position);
            ArrayList<PGenres> genresToDelete = new ArrayList<>();
            genresToDelete.add(genre);
            Methods.deleteSongsByGenre(SearchActivity.this, ids);
            Methods.deleteGenres(SearchActivity.this, genresToDelete);
        }
        
        /**
         * Chooses the row type from the runtime class of the visible entry, so headers are simply
         * String entries in the same list.
         */
        @Override
        public int getItemViewType(int position)
        {
            if (visibleObjects.get(position) instanceof PArtists)
            {
                return ARTIST;
            } else if (visibleObjects.get(position) instanceof PAlbums)
            {
                return ALBUM;
            } else if (visibleObjects.get(position) instanceof PGenres)
            {
                return GENRE;
            } else if (visibleObjects.get(position) instanceof PSongs)
            {
                return SONG;
            } else if (visibleObjects.get(position) instanceof String)
            {
                return HEADER_STRING;
            } else
            {
                return RecyclerView.INVALID_TYPE;
            }
        }
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            RecyclerView.ViewHolder viewHolder;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            
            // The song layout depends on songRowStyle: square artwork for SQUARE_ALBUM_IMAGE and
            // round_song_row for anything else.
            switch (viewType)
            {
                case ARTIST:
                    viewHolder = new ArtistsViewHolder(inflater.inflate(R.layout.artist_row_search, parent, false));
                    break;
                case ALBUM:
                    viewHolder = new AlbumsViewHolder(inflater.inflate(R.layout.album_row_search, parent, false));
                    break;
                case GENRE:
                    viewHolder = new GenresViewHolder(inflater.inflate(R.layout.genre_row, parent, false));
                    break;
                case SONG:
                    if (songRowStyle == Constants.SQUARE_ALBUM_IMAGE)
                    {
                        viewHolder = new SongsViewHolder(inflater.inflate(R.layout.square_song_row_search, parent, false));
                    } else
                    {
                        viewHolder = new RoundSongsViewHolder(inflater.inflate(R.layout.round_song_row, parent, false));
                    }
                    break;
                
                case HEADER_STRING:
                    viewHolder = new HeadersViewHolder(inflater.inflate(R.layout.header_layout, parent, false));
                    break;
                default:
                    viewHolder = new RecyclerViewSimpleTextViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
            }
            return viewHolder;
        }
        
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // Switches on the holder's own view type and repeats the songRowStyle test, so the
            // cast matches the holder class that onCreateViewHolder created.
            switch (holder.getItemViewType())
            {
                case ARTIST:
                    configureArtistsViewHolder((ArtistsViewHolder) holder, position);
                    break;
                case ALBUM:
                    configureAlbumsViewHolder((AlbumsViewHolder) holder, position);
                    break;
                case GENRE:
                    configureGenresViewHolder((GenresViewHolder) holder, position);
                    break;
                case SONG:
                    if (songRowStyle == Constants.SQUARE_ALBUM_IMAGE)
                    {
                        configureSongsViewHolder((SongsViewHolder) holder, position);
                    } else
                    {
                        configureRoundSongsViewHolder((RoundSongsViewHolder) holder, position);
                    }
                    break;
                
                case HEADER_STRING:
                    configureHeadersViewHolder((HeadersViewHolder) holder, position);
                    break;
                default:
                    configureDefaultViewHolder((RecyclerViewSimpleTextViewHolder) holder, position);
                    break;
            }
            
        }
        
        @Override
        public int getItemCount()
        {
            // Counts the filtered list, headers included, so positions passed back by holders
            // always refer to visibleObjects.
            return visibleObjects.size();
        }
        
        private void configureDefaultViewHolder(RecyclerViewSimpleTextViewHolder holder, int position)
        {
            holder.getText1().setText((CharSequence) visibleObjects.get(position));
        }
        
        /**
         * Shows the artist name and loads the thumbnail through glideRequest, with a placeholder
         * while loading. A null URL shows the empty artwork directly.
         */
        private void configureArtistsViewHolder(final ArtistsViewHolder holder, int position)
        {
            final PArtists artist = (PArtists) visibleObjects.get(position);
            if (artist != null)
            {
                holder.getArtistName().setText(artist.getName());
                String url = artist.getUrlThumbnail();
                if (url != null)
                {
                    // DiskCacheStrategy.SOURCE: Cacheing the images.
                    glideRequest
                            .load(url)
                            .placeholder(R.drawable.empty_artwork)
                            .into(new ImageViewTarget<PaletteBitmap>(holder.artistImage)
                            {
                                @Override
                                protected void setResource(PaletteBitmap resource)
                                {
                                    // Besides showing the bitmap, stores the palette's vibrant
                                    // colour on the artist, falling back to defaultColor.
                                    // artistClicked later sends that colour as "VibrantColor", so
                                    // it is only set once the image has loaded.
                                    view.setImageBitmap(resource.bitmap);
                                    int color = resource.palette.getVibrantColor(defaultColor);
                                    artist.setColor(color);
                                }
                            });
                } else
                {
                    holder.artistImage.setImageResource(R.drawable.empty_artwork);
                }
                // Text colour follows the theme read in onCreate because rows are recycled with
                // whatever colour they last had.
                if (theme == Constants.LIGHT_THEME)
                {
                    holder.getArtistName().setTextColor(Color.BLACK);
                } else if (theme == Constants.DARK_THEME)
                {
                    holder.getArtistName().setTextColor(Color.WHITE);
                }
            }
        }
        
        private void configureAlbumsViewHolder(final AlbumsViewHolder holder, int position)
        {
            // Album counterpart of the artist binding: art path through glideRequest, vibrant
            // colour stored on the album for albumClicked, empty artwork when the path is null.
            final PAlbums album = (PAlbums) visibleObjects.get(position);
            if (album != null)
            {
                holder.getAlbumName().setText(album.getAlbumName());
                String url = album.getArtPath();
                if (url != null)
                {
                    // DiskCacheStrategy.SOURCE: Cacheing the images.
                    glideRequest
                            .load(url)
                            .placeholder(R.drawable.empty_artwork)
                            .into(new ImageViewTarget<PaletteBitmap>(holder.albumImage)
                            {
                                @Override
                                protected void setResource(PaletteBitmap resource)
                                {
                                    view.setImageBitmap(resource.bitmap);
                                    int color = resource.palette.getVibrantColor(defaultColor);
                                    album.setColor(color);
                                }
                            });
                } else
                {
                    holder.albumImage.setImageResource(R.drawable.empty_artwork);
                }
                if (theme == Constants.LIGHT_THEME)
                {
                    holder.getAlbumName().setTextColor(Color.BLACK);
                } else if (theme == Constants.DARK_THEME)
                {
                    holder.getAlbumName().setTextColor(Color.WHITE);
                }
            }
        }
        
        private void configureGenresViewHolder(GenresViewHolder holder, int position)
        {
            PGenres genre = (PGenres) visibleObjects.get(position);
            if (genre != null)
            {
                holder.getGenreName().setText(genre.getGenre());
                // Every genre row shows the same headphones icon, tinted with the accent colour by
                // a MULTIPLY colour filter.
                Drawable drawable = ContextCompat.getDrawable(SearchActivity.this, R.drawable.ic_headphones_white_second_24dp);
                if (drawable != null)
                {
                    drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                }
                holder.getGenreImage().setImageDrawable(drawable);
                if (theme == Constants.LIGHT_THEME)
                {
                    holder.getGenreName().setTextColor(Color.BLACK);
                } else if (theme == Constants.DARK_THEME)
                {
                    holder.getGenreName().setTextColor(Color.WHITE);
                }
            }
        }
        
        /**
         * Binds the square song layout. The second line is the artist directly followed by the
         * duration from milliSecondsToTimer in parentheses. Artwork is decoded at the 40dp size in
         * px and cached from the source.
         */
        private void configureSongsViewHolder(SongsViewHolder holder, int position)
        {
            PSongs song = (PSongs) visibleObjects.get(position);
            if (song != null)
            {
                holder.songNameView.setText(song.getTitle());
                holder.songArtistView.setText(song.getArtist() + "(" + utilities.milliSecondsToTimer(song.getDuration()) + ")");
                // The divider in the shared song layout is always hidden in search results.
                holder.divider.setVisibility(View.GONE);
                String url = song.getAlbumArt();
                if (url != null)
                {
                    Glide.with(SearchActivity.this)
                            .load(url)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .override(px, px)
                            .placeholder(R.drawable.empty_artwork)
                            .into(holder.albumImageView);
                } else
                {
                    holder.albumImageView.setImageResource(R.drawable.empty_artwork);
                }
            }
            // This theme colouring sits outside the null check, unlike the round variant, so it
            // also runs when the entry is null.
            if (theme == Constants.LIGHT_THEME)
            {
                holder.songNameView.setTextColor(Color.BLACK);
            } else if (theme == Constants.DARK_THEME)
            {
                holder.songNameView.setTextColor(Color.WHITE);
            }
        }
        
        /**
         * Round-artwork variant of the song binding; it recomputes the 40dp size locally instead
         * of using the field.
         */
        private void configureRoundSongsViewHolder(RoundSongsViewHolder holder, int position)
        {
            PSongs song = (PSongs) visibleObjects.get(position);
            if (song != null)
            {
                int px = Utilities.convertDpToPx(40, SearchActivity.this);
                holder.songNameView.setText(song.getTitle());
                holder.songArtistView.setText(song.getArtist() + "(" + utilities.milliSecondsToTimer(song.getDuration()) + ")");
                holder.divider.setVisibility(View.GONE);
                String url = song.getAlbumArt();
                if (url != null)
                {
                    Glide.with(SearchActivity.this)
                            .load(url)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .override(px, px)
                            .placeholder(R.drawable.empty_artwork)
                            .into(holder.albumImageView);
                } else
                {
                    holder.albumImageView.setImageResource(R.drawable.empty_artwork);
                }
                if (theme == Constants.LIGHT_THEME)
                {
                    holder.songNameView.setTextColor(Color.BLACK);
                } else if (theme == Constants.DARK_THEME)
                {
                    holder.songNameView.setTextColor(Color.WHITE);
                }
            }
        }
        
        /**
         * Header rows just show the stored String; the accent colour is set when the holder is
         * created.
         */
        private void configureHeadersViewHolder(HeadersViewHolder holder, int position)
        {
            String header = (String) visibleObjects.get(position);
            if (header != null)
            {
                holder.getHeader().setText(header);
            }
        }
        
        @Override
        public Character getCharacterForElement(int element)
        {
            Character c;
            try
            {
                if (visibleObjects.get(element) instanceof PSongs)
                {
                    c = ((PSongs) visibleObjects.get(element)).getTitle().charAt(0);
                } else if (visibleObjects.get(element) instanceof PAlbums)
                {
                    c = ((PAlbums) visibleObjects.get(element)).getAlbumName().charAt(0);
                } else if (visibleObjects.get(element) instanceof PArtists)
                {
                    c = ((PArtists) visibleObjects.get(element)).getName().charAt(0);
                } else if (visibleObjects.get(element) instanceof PGenres)
                {
                    c = ((PGenres) visibleObjects.get(element)).getGenre().charAt(0);
                } else
                {
                    // Header rows give null. Character.isDigit then unboxes null, which throws,
                    // and the catch returns '#'.
                    c = null;
                }
                
                if (Character.isDigit(c))
                {
                    c = '#';
                }
            } catch (Exception e)
            {
                c = '#';
            }
            return c;
        }
    }
    
    /**
     * Holder for rows of an unknown type; it binds the entry as plain text.
     */
    public class RecyclerViewSimpleTextViewHolder extends RecyclerView.ViewHolder
    {
        private TextView text1;
        
        public RecyclerViewSimpleTextViewHolder(View view)
        {
            super(view);
            text1 = (TextView) view.findViewById(R.id.text);
        }
        
        public TextView getText1()
        {
            return text1;
        }
        
        public void setText1(TextView text1)
        {
            this.text1 = text1;
        }
    }
    
    /**
     * Holder for the square song layout. A tap on the popup icon opens the song menu; a tap
     * anywhere else on the row plays the song.
     */
    public class SongsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView songNameView;
        TextView songArtistView;
        ImageView albumImageView;
        ImageView popupMenuImage;
        View divider;
        
        public SongsViewHolder(View itemView)
        {
            super(itemView);
            songNameView = (TextView) itemView.findViewById(R.id.song_name);
            songArtistView = (TextView) itemView.findViewById(R.id.artist_name);
            albumImageView = (ImageView) itemView.findViewById(R.id.album_image);
            popupMenuImage = (ImageView) itemView.findViewById(R.id.popupMenuImage);
            divider = itemView.findViewById(R.id.divider);
            itemView.setOnClickListener(this);
            popupMenuImage.setOnClickListener(this);
        }
        
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.popupMenuImage)
            {
                // Stores two positions for the menu: the song's index in songs, used by play and
                // the delete check, and the adapter position, used by info, playlist, ringtone and
                // the final removal.
                setSelectedItemPosition(songs.indexOf((PSongs) getVisibleItems().get(getAdapterPosition())));
                setSongMenuPosition(getAdapterPosition());
                // The popup is anchored to the icon and inflated from the same menu resource as
                // the context menu, with MenuSongListener handling the choice.
                PopupMenu popupMenu = new PopupMenu(getApplicationContext(), v);
                popupMenu.setOnMenuItemClickListener(new MenuSongListener());
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.song_popup_menu_search, popupMenu.getMenu());
                popupMenu.show();
            } else
            {
                // Before playing, the file is checked on disk. A missing file makes the row go
                // away through removeSong with deleteFileToo false, which still deletes the song's
                // database rows.
                String sPath = ((PSongs) getVisibleItems().get(getAdapterPosition())).getPath();
                File file = new File(sPath);
                if (file.exists())
                {
                    playSong(getAdapterPosition(), songs, getVisibleItems());
                } else
                {
                    complexSearchAdapter.removeSong(getAdapterPosition(), false);
                }
            }
        }
    }
    
    /**
     * Same click handling as SongsViewHolder, for the round-artwork layout whose image is a
     * CustomImageView.
     */
    public class RoundSongsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView songNameView;
        TextView songArtistView;
        CustomImageView albumImageView;
        ImageView popupMenuImage;
        View divider;
        
        public RoundSongsViewHolder(View itemView)
        {
            super(itemView);
            songNameView = (TextView) itemView.findViewById(R.id.song_name);
            songArtistView = (TextView) itemView.findViewById(R.id.artist_name);
            albumImageView = (CustomImageView) itemView.findViewById(R.id.album_image);
            popupMenuImage = (ImageView) itemView.findViewById(R.id.popupMenuImage);
            divider = itemView.findViewById(R.id.divider);
            itemView.setOnClickListener(this);
            popupMenuImage.setOnClickListener(this);
        }
        
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.popupMenuImage)
            {
                setSelectedItemPosition(songs.indexOf((PSongs) getVisibleItems().get(getAdapterPosition())));
                setSongMenuPosition(getAdapterPosition());
                PopupMenu popupMenu = new PopupMenu(getApplicationContext(), v);
                popupMenu.setOnMenuItemClickListener(new MenuSongListener());
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.song_popup_menu_search, popupMenu.getMenu());
                popupMenu.show();
            } else
            {
                String sPath = ((PSongs) getVisibleItems().get(getAdapterPosition())).getPath();
                File file = new File(sPath);
                if (file.exists())
                {
                    playSong(getAdapterPosition(), songs, getVisibleItems());
                } else
                {
                    complexSearchAdapter.removeSong(getAdapterPosition(), false);
                }
            }
        }
    }
    
    /**
     * Holder for genre rows. The popup icon opens the list menu handled by MenuGenreListener; any
     * other tap opens the genre screen through activityCallback.
     */
    public class GenresViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private ImageView genreImage;
        private TextView genreName;
        private ImageView popupmenuGenreImage;
        
        public GenresViewHolder(View itemView)
        {
            super(itemView);
            this.genreImage = (ImageView) itemView.findViewById(R.id.genreImage);
            this.genreName = (TextView) itemView.findViewById(R.id.genreName);
            this.popupmenuGenreImage = (ImageView) itemView.findViewById(R.id.popupmenuGenreImage);
            popupmenuGenreImage.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }
        
        public ImageView getGenreImage()
        {
            return genreImage;
        }
        
        public void setGenreImage(ImageView genreImage)
        {
            this.genreImage = genreImage;
        }
        
        public TextView getGenreName()
        {
            return genreName;
        }
        
        public void setGenreName(TextView genreName)
        {
            this.genreName = genreName;
        }
        
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.popupmenuGenreImage)
            {
                // For genres the stored value is the adapter position, which MenuGenreListener and
                // the removal broadcast use to index visibleItems.
                setSelectedItemPosition(getAdapterPosition());
                PopupMenu popupMenu = new PopupMenu(getApplicationContext(), v);
                popupMenu.setOnMenuItemClickListener(new MenuGenreListener());
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.list_popup_menu, popupMenu.getMenu());
                popupMenu.show();
            } else
            {
                if (activityCallback != null)
                {
                    activityCallback.genreClicked((PGenres) getVisibleItems().get(getAdapterPosition()));
                }
            }
        }
    }
    
    /**
     * Holder for album rows, wired like the genre holder but using MenuAlbumListener and
     * albumClicked, which receives a null view.
     */
    public class AlbumsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private ImageView albumImage;
        private TextView albumName;
        private ImageView popupmenuAlbumImage;
        
        public AlbumsViewHolder(View itemView)
        {
            super(itemView);
            this.albumImage = (ImageView) itemView.findViewById(R.id.album_image_search);
            this.albumName = (TextView) itemView.findViewById(R.id.album_name_search);
            this.popupmenuAlbumImage = (ImageView) itemView.findViewById(R.id.popupmenuSearchAlbumImage);
            popupmenuAlbumImage.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }
        
        public ImageView getAlbumImage()
        {
            return albumImage;
        }
        
        public void setAlbumImage(ImageView albumImage)
        {
            this.albumImage = albumImage;
        }
        
        public TextView getAlbumName()
        {
            return albumName;
        }
        
        public void setAlbumName(TextView albumName)
        {
            this.albumName = albumName;
        }
        
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.popupmenuSearchAlbumImage)
            {
                setSelectedItemPosition(getAdapterPosition());
                PopupMenu popupMenu = new PopupMenu(getApplicationContext(), v);
                popupMenu.setOnMenuItemClickListener(new MenuAlbumListener());
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.list_popup_menu, popupMenu.getMenu());
                popupMenu.show();
            } else
            {
                if (activityCallback != null)
                {
                    activityCallback.albumClicked(null, (PAlbums) getVisibleItems().get(getAdapterPosition()));
                }
            }
        }
    }
    
    /**
     * Holder for artist rows. Like the album holder, it also records the position on a long press.
     */
    public class ArtistsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        private ImageView artistImage;
        private TextView artistName;
        private ImageView popupmenuImageArtist;
        
        public ArtistsViewHolder(View itemView)
        {
            super(itemView);
            this.artistImage = (ImageView) itemView.findViewById(R.id.artistImage);
            this.artistName = (TextView) itemView.findViewById(R.id.artistName);
            this.popupmenuImageArtist = (ImageView) itemView.findViewById(R.id.popupmenuArtistImage);
            popupmenuImageArtist.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }
        
        public ImageView getArtistImage()
        {
            return artistImage;
        }
        
        public void setArtistImage(ImageView artistImage)
        {
            this.artistImage = artistImage;
        }
        
        public TextView getArtistName()
        {
            return artistName;
        }
        
        public void setArtistName(TextView artistName)
        {
            this.artistName = artistName;
        }
        
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.popupmenuArtistImage)
            {
                setSelectedItemPosition(getAdapterPosition());
                PopupMenu popupMenu = new PopupMenu(getApplicationContext(), v);
                popupMenu.setOnMenuItemClickListener(new MenuArtistListener());
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.list_popup_menu, popupMenu.getMenu());
                popupMenu.show();
            } else
            {
                if (activityCallback != null)
                {
                    activityCallback.artistClicked((PArtists) getVisibleItems().get(getAdapterPosition()), null);
                }
            }
        }
        
        @Override
        public boolean onLongClick(View v)
        {
            // Returning false leaves the long press unconsumed, so the framework goes on and may
            // show a context menu; the position is stored first.
            setSelectedItemPosition(getAdapterPosition());
            return false;
        }
    }
    
    /**
     * Holder for section headers. The title is tinted with the accent colour and the "more" view
     * is always hidden.
     */
    public class HeadersViewHolder extends RecyclerView.ViewHolder
    {
        private TextView header;
        private TextView more;
        
        public HeadersViewHolder(View itemView)
        {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.header);
            more = (TextView) itemView.findViewById(R.id.more);
            header.setTextColor(Utilities.accentColor);
            more.setVisibility(View.GONE);
        }
        
        public TextView getHeader()
        {
            return header;
        }
        
        public void setHeader(TextView header)
        {
            this.header = header;
        }
    }
    
    /**
     * Handles the song popup, which relies on songMenuPosition and selectedItemPosition as set by
     * the song holders just before the menu was shown.
     */
    private class MenuSongListener implements PopupMenu.OnMenuItemClickListener
    {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            boolean handled = false;
            switch (item.getItemId())
            {
                case R.id.songInfoS:
                    Bundle songTagArgs = new Bundle();
                    // songMenuPosition is an adapter position, so it indexes visibleItems, not
                    // songs.
                    String songPath = ((PSongs) visibleItems.get(getSongMenuPosition())).getPath();
                    long songId = (((PSongs) visibleItems.get(getSongMenuPosition())).getId());
                    songTagArgs.putString("Path", songPath);
                    songTagArgs.putLong("SongId", songId);
                    TagsDialogBox tagsDialogBox = new TagsDialogBox();
                    tagsDialogBox.setArguments(songTagArgs);
                    tagsDialogBox.show(getSupportFragmentManager(), "tagsDialog");
                    handled = true;
                    break;
                case R.id.playS:
                    if (musicService != null)
                    {
                        // Here selectedItemPosition is the song's index in songs, so the service
                        // gets the full list and starts at that song. Nothing happens while the
                        // service is not yet bound.
                        musicService.playSong(songs, getSelectedItemPosition());
                        musicService.setPlaySongOnce(true);
                    }
                    handled = true;
                    break;
                case R.id.addToPlaylistMenuItemS:
                    PlaylistsMenu mPlaylistMenu = (PlaylistsMenu) PlaylistsMenu.newInstance("ADD_SONGS", SearchActivity.this);
                    ArrayList<PSongs> songsToAdd = new ArrayList<>();
                    // A stale position is caught, and PlaylistsMenu is then shown with an empty
                    // song list.
                    try
                    {
                        songsToAdd.add((PSongs) visibleItems.get(getSongMenuPosition()));
                    } catch (IndexOutOfBoundsException e)
                    {
                    }
                    mPlaylistMenu.addSongs(songsToAdd);
                    mPlaylistMenu.show(getSupportFragmentManager(), "playlistsOptionsDialog");
                    handled = true;
                    break;
                case R.id.deleteSongS:
                    // -1 means indexOf did not find the song in songs. Otherwise the dialog is
                    // shown, and the removal itself waits for the "SearchRemoveOneSong" broadcast,
                    // which removes the row at songMenuPosition and deletes the file.
                    if (getSelectedItemPosition() != -1)
                    {
                        Bundle deleteDialogArgs = new Bundle();
                        deleteDialogArgs.putString("RemoveAction", "SearchRemoveOneSong");
                        deleteDialogArgs.putInt("DeleteWhat", Constants.DELETE_SONG);
                        deleteDialog = (DeleteDialog) DeleteDialog.newInstance();
                        deleteDialog.setArguments(deleteDialogArgs);
                        deleteDialog.show(getSupportFragmentManager(), "DeleteDialog");
                    }
                    handled = true;
                    break;
                case R.id.setRingtoneS:
                    // Passes the file path of the song at the stored adapter position to
                    // Methods.setRingtone.
                    Methods.setRingtone(((PSongs) visibleItems.get(getSongMenuPosition())).getPath(), SearchActivity.this);
                    handled = true;
                    break;
            }
            return handled;
        }
    }
    
    /**
     * Handles the artist popup. Play, shuffle and view all open ArtistActivity for the artist at
     * selectedItemPosition and differ only in the action string.
     */
    private class MenuArtistListener implements PopupMenu.OnMenuItemClickListener
    {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            boolean handled = false;
            int id = item.getItemId();
            switch (id)
            {
                
                case R.id.playList:
                    if (getSelectedItemPosition() != RecyclerView.NO_POSITION)
                    {
                        startActivity(new Intent(SearchActivity.this, ArtistActivity.class)
                                .putExtra("Artist", ((PArtists) visibleItems.get(getSelectedItemPosition())).getName())
                                .setAction("com.pelrenex.musicservice.action.play")
                        );
                    }
                    handled = true;
                    break;
                case R.id.shuffleList:
                    if (getSelectedItemPosition() != RecyclerView.NO_POSITION)
                    {
                        startActivity(new Intent(SearchActivity.this, ArtistActivity.class)
                                .putExtra("Artist", ((PArtists) visibleItems.get(getSelectedItemPosition())).getName())
                                .setAction("com.pelrenex.musicservice.action.shuffle")
                        );
                    }
                    handled = true;
                    break;
                case R.id.viewList:
                    if (getSelectedItemPosition() != RecyclerView.NO_POSITION)
                    {
                        startActivity(new Intent(SearchActivity.this, ArtistActivity.class)
                                .putExtra("Artist", ((PArtists) visibleItems.get(getSelectedItemPosition())).getName())
                                .setAction("startNormal")
                        );
                    }
                    handled = true;
                    break;
                case R.id.deleteList:
                    if (getSelectedItemPosition() != RecyclerView.NO_POSITION)
                    {
                        // The dialog gets the removal action and a DELETE_ARTIST code; the artist
                        // is removed only when the "SearchRemoveOneArtist" broadcast arrives.
                        Bundle deleteDialogArgs = new Bundle();
                        deleteDialogArgs.putString("RemoveAction", "SearchRemoveOneArtist");
                        deleteDialogArgs.putInt("DeleteWhat", Constants.DELETE_ARTIST);
                        deleteDialog = (DeleteDialog) DeleteDialog.newInstance();
                        deleteDialog.setArguments(deleteDialogArgs);
                        deleteDialog.show(getSupportFragmentManager(), "DeleteDialog");
                    }
                    handled = true;
                    break;
                // Unlike the other entries there is no NO_POSITION test here. A -1 or stale
                // position throws an index exception, which is caught, so an empty list is passed
                // on.
                case R.id.addListToPlaylist:
                    PlaylistsMenu mPlaylistMenu = (PlaylistsMenu) PlaylistsMenu.newInstance("ADD_ARTISTS", SearchActivity.this);
                    ArrayList<PArtists> oneItemArray = new ArrayList<>();
                    try
                    {
                        oneItemArray.add((PArtists) visibleItems.get(getSelectedItemPosition()));
                    } catch (IndexOutOfBoundsException e)
                    {
                    }
                    mPlaylistMenu.setArtists(oneItemArray);
                    mPlaylistMenu.show(getSupportFragmentManager(), "playlistsOptionsDialog");
                    handled = true;
                    break;
            }
            return handled;
        }
    }
    
    /**
     * Album counterpart of MenuArtistListener. Every launch carries the art path and album name of
     * the album at selectedItemPosition.
     */
    private class MenuAlbumListener implements PopupMenu.OnMenuItemClickListener
    {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            boolean handled = false;
            int id = item.getItemId();
            switch (id)
            {
                case R.id.playList:
                    if (getSelectedItemPosition() != RecyclerView.NO_POSITION)
                    {
                        startActivity(new Intent(SearchActivity.this, AlbumActivity.class)
                                .putExtra("ArtPath", ((PAlbums) visibleItems.get(getSelectedItemPosition())).getArtPath())
                                .putExtra("albumName", ((PAlbums) visibleItems.get(getSelectedItemPosition())).getAlbumName())
                                .setAction("com.pelrenex.musicservice.action.play")
                        );
                    }
                    handled = true;
                    break;
                case R.id.shuffleList:
                    if (getSelectedItemPosition() != RecyclerView.NO_POSITION)
                    {
                        startActivity(new Intent(SearchActivity.this, AlbumActivity.class)
                                .putExtra("ArtPath", ((PAlbums) visibleItems.get(getSelectedItemPosition())).getArtPath())
                                .putExtra("albumName", ((PAlbums) visibleItems.get(getSelectedItemPosition())).getAlbumName())
                                .setAction("com.pelrenex.musicservice.action.shuffle")
                        );
                    }
                    handled = true;
                    break;
                case R.id.viewList:
                    if (getSelectedItemPosition() != RecyclerView.NO_POSITION)
                    {
                        startActivity(new Intent(SearchActivity.this, AlbumActivity.class)
                                .putExtra("ArtPath", ((PAlbums) visibleItems.get(getSelectedItemPosition())).getArtPath())
                                .putExtra("albumName", ((PAlbums) visibleItems.get(getSelectedItemPosition())).getAlbumName())
                                .setAction("startNormal")
                        );
                    }
                    handled = true;
                    break;
                case R.id.deleteList:
                    if (getSelectedItemPosition() != RecyclerView.NO_POSITION)
                    {
                        Bundle deleteDialogArgs = new Bundle();
                        deleteDialogArgs.putString("RemoveAction", "SearchRemoveOneAlbum");
                        deleteDialogArgs.putInt("DeleteWhat", Constants.DELETE_ALBUM);
                        deleteDialog = (DeleteDialog) DeleteDialog.newInstance();
                        deleteDialog.setArguments(deleteDialogArgs);
                        deleteDialog.show(getSupportFragmentManager(), "DeleteDialog");
                    }
                    handled = true;
                    break;
                case R.id.addListToPlaylist:
                    PlaylistsMenu mPlaylistMenu = (PlaylistsMenu) PlaylistsMenu.newInstance("ADD_ALBUMS", SearchActivity.this);
                    ArrayList<PAlbums> oneItemArray = new ArrayList<>();
                    try
                    {
                        oneItemArray.add((PAlbums) visibleItems.get(getSelectedItemPosition()));
                    } catch (IndexOutOfBoundsException e)
                    {
                    }
                    mPlaylistMenu.setAlbums(oneItemArray);
                    mPlaylistMenu.show(getSupportFragmentManager(), "playlistsOptionsDialog");
                    handled = true;
                    break;
            }
            return handled;
        }
    }
    
    /**
     * Genre counterpart. GenreActivity gets only the genre name and an action, and the delete path
     * uses "SearchRemoveOneGenre" with DELETE_GENRE.
     */
    private class MenuGenreListener implements PopupMenu.OnMenuItemClickListener
    {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            boolean handled = false;
            int id = item.getItemId();
            switch (id)
            {
                case R.id.playList:
                    if (getSelectedItemPosition() != RecyclerView.NO_POSITION)
                    {
                        startActivity(new Intent(SearchActivity.this, GenreActivity.class)
                                .putExtra("Genre", ((PGenres) visibleItems.get(getSelectedItemPosition())).getGenre())
                                .setAction("com.pelrenex.musicservice.action.play")
                        );
                    }
                    handled = true;
                    break;
                case R.id.shuffleList:
                    if (getSelectedItemPosition() != RecyclerView.NO_POSITION)
                    {
                        startActivity(new Intent(SearchActivity.this, GenreActivity.class)
                                .putExtra("Genre", ((PGenres) visibleItems.get(getSelectedItemPosition())).getGenre())
                                .setAction("com.pelrenex.musicservice.action.shuffle")
                        );
                    }
                    handled = true;
                    break;
                case R.id.viewList:
                    if (getSelectedItemPosition() != RecyclerView.NO_POSITION)
                    {
                        startActivity(new Intent(SearchActivity.this, GenreActivity.class)
                                .putExtra("Genre", ((PGenres) visibleItems.get(getSelectedItemPosition())).getGenre())
                                .setAction("startNormal")
                        );
                    }
                    handled = true;
                    break;
                case R.id.deleteList:
                    if (getSelectedItemPosition() != RecyclerView.NO_POSITION)
                    {
                        Bundle deleteDialogArgs = new Bundle();
                        deleteDialogArgs.putString("RemoveAction", "SearchRemoveOneGenre");
                        deleteDialogArgs.putInt("DeleteWhat", Constants.DELETE_GENRE);
                        deleteDialog = (DeleteDialog) DeleteDialog.newInstance();
                        deleteDialog.setArguments(deleteDialogArgs);
                        deleteDialog.show(getSupportFragmentManager(), "DeleteDialog");
                    }
                    handled = true;
                    break;
                case R.id.addListToPlaylist:
                    PlaylistsMenu mPlaylistMenu = (PlaylistsMenu) PlaylistsMenu.newInstance("ADD_GENRES", SearchActivity.this);
                    ArrayList<PGenres> oneItemArray = new ArrayList<>();
                    try
                    {
                        oneItemArray.add((PGenres) visibleItems.get(getSelectedItemPosition()));
                    } catch (IndexOutOfBoundsException e)
                    {
                    }
                    mPlaylistMenu.setGenres(oneItemArray);
                    mPlaylistMenu.show(getSupportFragmentManager(), "playlistsOptionsDialog");
                    handled = true;
                    break;
            }
            return handled;
        }
    }
    
    /**
     * Stores the bound MusicService for playback. The flag tells onDestroy whether there is a
     * binding to release.
     */
    private ServiceConnection musicServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            MusicService.MusicServiceBinder musicServiceBinder = (MusicService.MusicServiceBinder) service;
            musicService = musicServiceBinder.getService();
            musicServiceConnected = true;
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is cleared; the musicService reference is kept.
            musicServiceConnected = false;
        }
    };
    
    /**
     * Turns the four removal actions into adapter removals. Album, artist and genre use
     * selectedItemPosition, an adapter position for those types; songs use songMenuPosition
     * because selectedItemPosition holds a songs index for them.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("SearchRemoveOneAlbum"))
            {
                complexSearchAdapter.removeAlbum(getSelectedItemPosition());
            } else if (action.equals("SearchRemoveOneArtist"))
            {
                complexSearchAdapter.removeArtist(getSelectedItemPosition());
            } else if (action.equals("SearchRemoveOneGenre"))
            {
                complexSearchAdapter.removeGenre(getSelectedItemPosition());
            } else if (action.equals("SearchRemoveOneSong"))
            {
                // Deletes the song's file as well as its rows, matching what the delete dialog was
                // shown for.
                complexSearchAdapter.removeSong(getSongMenuPosition(), true);
            }
        }
    };
}
