/*
 * Shows albums as a grid of cover cards and lets the user sort, play, shuffle, open, add to
 * playlists and delete them. The info strip on each card takes a colour from its cover art. The
 * fragment and its inner adapter share one album list, which comes from saved state, the database
 * or setAlbums; it is sorted in place and written back to the database. Plain taps go to the host
 * activity, while a long press starts an action mode in which taps toggle a selection. Deletes go
 * through DeleteDialog, which gets an action string that the receiver held between onCreate and
 * onDestroy listens for.
 */
package com.pelrenex.fireplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.AlbumActivity;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.dialogs.DeleteDialog;
import com.pelrenex.fireplayer.dialogs.PlaylistsMenu;
import com.pelrenex.fireplayer.extras.Constants;
import com.pelrenex.fireplayer.extras.HandleClicks;
import com.pelrenex.fireplayer.extras.Methods;
import com.pelrenex.fireplayer.extras.PAlbums;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PaletteBitmap;
import com.pelrenex.fireplayer.extras.PaletteBitmapTranscoder;
import com.pelrenex.fireplayer.extras.SelectableAdapter;
import com.pelrenex.fireplayer.extras.SortListener;
import com.pelrenex.fireplayer.extras.Sorters;
import com.pelrenex.fireplayer.extras.ToasterMessage;
import com.pelrenex.fireplayer.extras.Utilities;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.INameableAdapter;
import com.turingtechnologies.materialscrollbar.MaterialScrollBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the sort and click listener interfaces itself, so mListener points back to this
 * fragment and each row's popup menu reports to onMenuItemClick.
 */
public class AlbumsFragment extends Fragment implements SortListener.SortAlbums,
                                                HandleClicks.AlbumsListFragmentListener,
                                                PopupMenu.OnMenuItemClickListener{

    private RelativeLayout loadingLayout;
    private RecyclerView recyclerView;
    /**
     * The list the adapter shows; the sort methods reorder it in place and onSaveInstanceState
     * saves it.
     */
    private ArrayList<PAlbums> albums;

    private PSQLiteAdapter psqLiteAdapter;
    /**
     * Adapter position of the row whose popup menu was last opened, or -1 before any; the popup
     * actions and the single-album delete broadcast both read it.
     */
    private int selectedItemPosition;
    private Utilities utilities;
    private AlbumsAdapter adapter;
    private HandleClicks.AlbumsListFragmentListener mListener;
    private Sorters.AlbumsSorter sorter;
    private SharedPreferences sortPrefs, mPrefs;
    private SharedPreferences.Editor sortPrefsEditor, mEditor;
    private DeleteDialog deleteDialog;
    private String screenSize, sortAlbumsMode;
    private HandleClicks.UpdateFragments fragmentUpdater;
    private MaterialScrollBar materialScrollBar;
    /**
     * Host callback for plain taps, set in the AlbumsAdapter constructor by casting the adapter's
     * context.
     */
    private HandleClicks.ActivityCallback albumClick;
    private ActionMode actionMode;
    private ActionModeCallback actionModeCallback = new ActionModeCallback();
    /**
     * True while an action mode is open; it switches row taps from opening an album to toggling
     * selection, and it is kept across recreation.
     */
    private boolean actionModeSelected = false;

    /**
     * Acts on the two action strings passed to DeleteDialog as RemoveAction: the one-album action
     * removes the row at selectedItemPosition, and the all-albums action removes the adapter's
     * albums-to-remove list.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("MainRemoveOneAlbum")) {
                adapter.removeItem(getSelectedItemPosition());
            } else if (action.equals("MainRemoveAllAlbums")){
                adapter.removeItems(adapter.getAlbumsToRemove());
            }
        }
    };

    public static Fragment newInstance() {
        return new AlbumsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter();
        filter.addAction("MainRemoveOneAlbum");
        filter.addAction("MainRemoveAllAlbums");
        // From API 33 the receiver is registered not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(broadcastReceiver, filter);
        }

        // The host activity must implement UpdateFragments or this cast throws ClassCastException;
        // the host is then given this fragment.
        fragmentUpdater = (HandleClicks.UpdateFragments) getActivity();
        fragmentUpdater.setAlbumsFragment(this);

        psqLiteAdapter = new PSQLiteAdapter(getActivity());

        // -1 marks that no popup menu row has been chosen yet.
        selectedItemPosition = -1;

        utilities = new Utilities();

        mListener = this;

        sorter = new Sorters.AlbumsSorter();

        sortPrefs = getActivity().getSharedPreferences("SortPreferences", Context.MODE_PRIVATE);
        mPrefs = getActivity().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        sortPrefsEditor = sortPrefs.edit();
        mEditor = mPrefs.edit();

        // A null mode means no sort was ever chosen; refreshList then falls back to title order.
        sortAlbumsMode = sortPrefs.getString("sortAlbumsMode", null);
        // ScreenSize sets the grid column count in onCreateView; "undefined" matches none of its
        // cases, which gives 2 columns.
        screenSize = mPrefs.getString("ScreenSize", "undefined");

        // A fresh start builds an empty list and asks MainActivity to scan. A restore reuses the
        // saved list and scans again only if that list is empty.
        if (savedInstanceState == null){
            albums = new ArrayList<>();
            adapter = new AlbumsAdapter(albums, Glide.with(this), getContext());
            ((MainActivity) getActivity()).scanForAlbums();
        } else {
            actionModeSelected = savedInstanceState.getBoolean("actionMode", false);
            albums = savedInstanceState.getParcelableArrayList("albumsList");
            adapter = new AlbumsAdapter(albums, Glide.with(this), getContext());
            if (albums.size() == 0){
                ((MainActivity) getActivity()).scanForAlbums();
            }
        }

        // A set UpdateAlbums flag reloads the list from the database right away; the flag is
        // cleared first, so one set flag causes one reload.
        if (mPrefs.getBoolean("UpdateAlbums", false)){
            mEditor.putBoolean("UpdateAlbums", false);
            mEditor.apply();
            albums = psqLiteAdapter.getAlbums();
            adapter.setAlbums(albums);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.albums_list_fragment_layout, container, false);

        int orientation = getActivity().getResources().getConfiguration().orientation;
        // The default of 2 is kept for an unknown screen size or an orientation that is neither
        // portrait nor landscape; for example, large in landscape gives 6 columns and xlarge in
        // landscape gives 8.
        int numberOfColumns = 2;

        if (screenSize.equals("normal")) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                numberOfColumns = 2;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                numberOfColumns = 4;
            }
        } else if (screenSize.equals("large")) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                numberOfColumns = 4;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                numberOfColumns = 6;
            }
        } else if (screenSize.equals("xlarge")) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                numberOfColumns = 4;
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                numberOfColumns = 8;
            }
        }

        loadingLayout = (RelativeLayout) view.findViewById(R.id.loadingLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.albumsRecyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), numberOfColumns));

        // The adapter implements INameableAdapter, which gives the AlphabetIndicator its letters;
        // the handle uses the accent colour until setHandleColor changes it.
        materialScrollBar = new MaterialScrollBar(getActivity(), recyclerView, true);
        materialScrollBar.addIndicator(new AlphabetIndicator(getActivity()));
        materialScrollBar.setHandleColour(Utilities.accentColor);

        return view;
    }

    public void setHandleColor(int color){
        // The scroll bar is null before onCreateView has run, and the colour is then ignored.
        if (materialScrollBar != null){
            materialScrollBar.setHandleColour(color);
        }
    }

    /**
     * Replaces the list with one passed in and clears the UpdateAlbums flag. The swap and refresh
     * are posted to the UI thread, so the adapter only changes there; if no activity is attached,
     * nothing is swapped.
     */
    public void setAlbums(final ArrayList<PAlbums> albums){

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlbumsFragment.this.albums = albums;
                    adapter.setAlbums(albums);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        // mEditor is null if this runs before onCreate; the NullPointerException is swallowed so
        // the call still returns.
        try {
            mEditor.putBoolean("UpdateAlbums", false);
            mEditor.apply();
        } catch (NullPointerException e){

        }
    }

    public int getSelectedItemPosition(){
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    /**
     * Re-sorts by the stored mode, which also rewrites the albums in the database and refreshes
     * the grid. With no stored mode, title order is used, and nothing runs before onCreate has set
     * sortPrefs.
     */
    public void refreshList(ArrayList<String> paths){
        if (sortPrefs != null) {
            String sortMode = sortPrefs.getString("sortAlbumsMode", null);

            if (sortMode != null) {
                if (sortMode.equals("sortAlbumsByTitle")) {
                    sortByTitle();
                } else if (sortMode.equals("sortAlbumsByArtist")){
                    sortByArtist();
                } else if (sortMode.equals("sortAlbumsByYear")){
                    sortByYear();
                }
            } else {
                sortByTitle();
            }
        }
    }

    @Override
    public void sortByTitle() {
        // Sorts the shared list in place, so the fragment and the adapter see the same order;
        // insertAlbums then stores that order and the mode is saved for refreshList.
        sorter.sortByTitle(albums);
        if (adapter != null) {
            adapter.setAlbums(albums);
            adapter.notifyDataSetChanged();
        }
        psqLiteAdapter.insertAlbums(albums);
        sortPrefsEditor.putString("sortAlbumsMode", "sortAlbumsByTitle");
        sortPrefsEditor.apply();
    }

    @Override
    public void sortByArtist() {
        // Same steps as sortByTitle but in artist order; adapter.setAlbums calls
        // notifyDataSetChanged itself.
        sorter.sortByArtist(albums);
        if (adapter != null) adapter.setAlbums(albums);
        psqLiteAdapter.insertAlbums(albums);
        sortPrefsEditor.putString("sortAlbumsMode", "sortAlbumsByArtist");
        sortPrefsEditor.apply();
    }

    @Override
    public void sortByYear() {
        // Same steps as sortByTitle but in year order, saving the year mode.
        sorter.sortByYear(albums);
        if (adapter != null) adapter.setAlbums(albums);
        psqLiteAdapter.insertAlbums(albums);
        sortPrefsEditor.putString("sortAlbumsMode", "sortAlbumsByYear");
        sortPrefsEditor.apply();
    }

    /**
     * Grid adapter over the album list. It loads covers through Glide and transcodes each into a
     * PaletteBitmap so a colour can be taken from the art; the selection calls used elsewhere come
     * from SelectableAdapter.
     */
    private class AlbumsAdapter extends SelectableAdapter<AlbumsViewHolder> implements INameableAdapter {

        private List<PAlbums> albums = Collections.emptyList();
        private Context context;
        private LayoutInflater layoutInflater;
        /**
         * Info strip colour used when an album has no art or its palette has no vibrant swatch.
         */
        private @ColorInt final int defaultColor;
        private final BitmapRequestBuilder<String, PaletteBitmap> glideRequest;

        public AlbumsAdapter(List<PAlbums> albums, RequestManager glide, final Context context) {
            this.albums = albums;
            this.context = context;
            layoutInflater = (LayoutInflater) this.context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            albumClick = (HandleClicks.ActivityCallback) this.context;
            defaultColor = ContextCompat.getColor(context, R.color.darkGrey);
            // One shared request chain: it loads from a path string, decodes to a bitmap, wraps
            // the bitmap with a palette, fits it to the view and caches the source data on disk.
            glideRequest = glide
                    .fromString()
                    .asBitmap()
                    .transcode(new PaletteBitmapTranscoder(context), PaletteBitmap.class)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE);
        }

        @Override
        public AlbumsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = layoutInflater
                    .inflate(R.layout.album_row, parent, false);

            return new AlbumsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final AlbumsViewHolder holder, final int position) {

            Utilities.convertDpToPx(176, context);
            final String url = albums.get(position).getArtPath();
            holder.albumCoverName.setText(albums.get(position).getAlbumName());
            holder.albumArtistView.setText(albums.get(position).getAlbumArtist());
            // Set to the default first, so a recycled row does not show the previous album's
            // colour while the new art loads.
            holder.albumInfoLayout.setBackgroundColor(defaultColor);

            if (url != null) {
                holder.albumCover.setVisibility(View.VISIBLE);
                glideRequest
                        .load(url)
                        .placeholder(R.drawable.empty_artwork)
                        .into(new ImageViewTarget<PaletteBitmap>(holder.albumCover) {
                            @Override
                            protected void setResource(PaletteBitmap resource) {
                                view.setImageBitmap(resource.bitmap);
                                // Vibrant swatch of the cover, or defaultColor when the palette
                                // has none; the colour is also stored on the album object.
                                int color = resource.palette.getVibrantColor(defaultColor);
                                holder.albumInfoLayout.setBackgroundColor(color);
                                albums.get(position).setColor(color);
                            }
                        });
            } else {
                // Albums with no art path show the placeholder image and keep the default strip
                // colour.
                holder.albumCover.setImageResource(R.drawable.empty_artwork);
            }
        }

        /**
         * For each album, deletes its songs and played-song records by album name and drops it
         * from the list, then deletes the album rows in one call. Finishing the action mode clears
         * the selection lists through onDestroyActionMode. The toast counts the albums passed in,
         * so three albums give "3 album(s) removed".
         */
        public void removeItems(ArrayList<PAlbums> albumsToRemove) {
            int removed = 0;
            for (PAlbums album : albumsToRemove) {
                String albumName = album.getAlbumName();
                psqLiteAdapter.deleteSongsByAlbum(albumName);
                psqLiteAdapter.deletePlayedSongsByAlbum(albumName);
                albums.remove(album);
                albums.remove(album);
                removed++;
            }
            psqLiteAdapter.deleteAlbums(albumsToRemove);
            if (actionMode != null) {
                actionMode.finish();
            }
            notifyDataSetChanged();
            ToasterMessage.message(removed + " album(s) removed", getActivity());
            Methods.deleteSongsByAlbum(getContext(), albumsToRemove);
        }

        public void removeItem(int position) {
            // Wraps the one album in a mutable list so it goes through the batch path; position
            // must be a valid index, or get throws IndexOutOfBoundsException.
            removeItems(new ArrayList<>(Collections.singletonList(albums.get(position))));
        }

        @Override
        public void onViewRecycled(AlbumsViewHolder holder) {
            super.onViewRecycled(holder);
            // Cancels any pending Glide load for the cover, so an old request that finishes late
            // cannot draw into the reused view.
            Glide.clear(holder.albumCover);
        }

        public void setAlbums(List<PAlbums> albums) {
            this.albums = albums;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }

        /**
         * Letter for the scroll bar indicator: the first character of the album name, with digits
         * mapped to '#', so "1989" gives '#'. An empty or null name throws inside the try and also
         * gives '#'.
         */
        @Override
        public Character getCharacterForElement(int element) {
            Character c;
            try {
                c = albums.get(element).getAlbumName().charAt(0);
                if (Character.isDigit(c)) {
                    c = '#';
                }
            } catch (Exception e) {
                c = '#';
            }
            return c;
        }
    }

    /**
     * Holds one grid card. The whole card and its popup icon share one click handler, and a long
     * click starts or extends the selection.
     */
    private class AlbumsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                                                            View.OnLongClickListener {

        ImageView albumCover, popupmenuAlbumImage;
        TextView albumCoverName, albumArtistView;
        RelativeLayout albumInfoLayout;

        public AlbumsViewHolder(View itemView) {
            super(itemView);

            albumCover = (ImageView) itemView.findViewById(R.id.album_cover);
            popupmenuAlbumImage = (ImageView) itemView.findViewById(R.id.popupmenuAlbumImage);
            albumCoverName = (TextView) itemView.findViewById(R.id.album_covername);
            albumArtistView = (TextView) itemView.findViewById(R.id.albumArtistView);
            albumInfoLayout = (RelativeLayout) itemView.findViewById(R.id.album_info_layout);
            popupmenuAlbumImage.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.popupmenuAlbumImage) {
                // Stores which row the popup belongs to, because onMenuItemClick only receives the
                // menu item.
                setSelectedItemPosition(getAdapterPosition());
                PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                popupMenu.setOnMenuItemClickListener(AlbumsFragment.this);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.list_popup_menu, popupMenu.getMenu());
                popupMenu.show();
            } else {
                // Outside action mode, a tap opens the album through the host and passes the cover
                // view. Inside action mode, the tap toggles that row's selection.
                if (!actionModeSelected) {
                    if (albumClick != null) {
                        albumClick.albumClicked(albumCover, albums.get(getAdapterPosition()));
                    }
                } else {
                    if (mListener != null) {
                        mListener.onItemClick(getAdapterPosition(), albums);
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mListener != null) {
                mListener.onItemLongClicked(getAdapterPosition(), albums);
            }
            // Returns true to consume the long click, so no plain click follows it.
            return true;
        }
    }

    @Override
    public boolean onItemLongClicked(int position, List<PAlbums> albumsObjects) {
        // Starts the action mode only once; later long presses just toggle rows in the open mode.
        if (actionMode == null) {
            actionMode = getActivity().startActionMode(actionModeCallback);
        }
        toggleSelection(position, albumsObjects);
        return true;
    }

    @Override
    public void onItemClick(int position, List<PAlbums> albumsObjects) {
        // Plain item clicks change the selection only while an action mode exists.
        if (actionMode != null) {
            toggleSelection(position, albumsObjects);
        }
    }

    private void toggleSelection(int position, List<PAlbums> albumsObjects) {
        adapter.albumsToggleSelection(position, albumsObjects, getActivity());
        // Expects an open action mode. The mode ends when the last selected row is cleared;
        // otherwise its title shows the count, so two selected rows read "2".
        int count = adapter.getSelectedItemCount();

        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Handles the per-row popup, and each action reads the row stored in selectedItemPosition.
        // Delete opens DeleteDialog with the one-album action the receiver listens for. Play,
        // shuffle and view all open AlbumActivity with the album's art path and name, and differ
        // only in the intent action.
        switch (item.getItemId()) {
            case R.id.deleteList:
                if (getSelectedItemPosition() != -1) {
                    Bundle dialogArgs = new Bundle();
                    dialogArgs.putString("RemoveAction", "MainRemoveOneAlbum");
                    dialogArgs.putInt("DeleteWhat", Constants.DELETE_ALBUM);
                    deleteDialog = (DeleteDialog) DeleteDialog.newInstance();
                    deleteDialog.setArguments(dialogArgs);
                    deleteDialog.show(getFragmentManager(), "DeleteDialog");
                }
                return true;
            case R.id.addListToPlaylist:
                PlaylistsMenu mPlaylistMenu = (PlaylistsMenu) PlaylistsMenu.newInstance("ADD_ALBUMS", getActivity());
                ArrayList<PAlbums> albumsForPlaylist = new ArrayList<>();
                albumsForPlaylist.add(albums.get(getSelectedItemPosition()));
                mPlaylistMenu.setAlbums(albumsForPlaylist);
                mPlaylistMenu.show(getFragmentManager(), "playlistsOptionsDialog");
                return true;
            case R.id.playList:
                if (getSelectedItemPosition() != -1) {
                    startActivity(new Intent(getActivity(), AlbumActivity.class)
                            .putExtra("ArtPath",
                                    albums.get(getSelectedItemPosition()).getArtPath())
                            .putExtra("albumName",
                                    albums.get(getSelectedItemPosition()).getAlbumName())
                            .setAction("com.pelrenex.musicservice.action.play"));
                }
                return true;
            case R.id.shuffleList:
                if (getSelectedItemPosition() != -1) {
                    startActivity(new Intent(getActivity(), AlbumActivity.class)
                            .putExtra("ArtPath",
                                    albums.get(getSelectedItemPosition()).getArtPath())
                            .putExtra("albumName",
                                    albums.get(getSelectedItemPosition()).getAlbumName())
                            .setAction("com.pelrenex.musicservice.action.shuffle"));
                }
                return true;
            case R.id.viewList:
                if (getSelectedItemPosition() != -1) {
                    startActivity(new Intent(getActivity(), AlbumActivity.class)
                            .putExtra("ArtPath",
                                    albums.get(getSelectedItemPosition()).getArtPath())
                            .putExtra("albumName",
                                    albums.get(getSelectedItemPosition()).getAlbumName())
                            .setAction("startNormal"));
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Drives the multi-select action mode: its menu adds the selected albums to a playlist or
     * deletes them, and ending the mode resets all selection state.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        private final String TAG = ActionModeCallback.class.getSimpleName();

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_mode_menu, menu);
            // Turns row taps into selection toggles for as long as the mode lives.
            actionModeSelected = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed when the mode is invalidated.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {

                case R.id.add_playlist:
                    PlaylistsMenu mPlaylistMenu = (PlaylistsMenu) PlaylistsMenu
                            .newInstance("ADD_ALBUMS", getActivity());
                    // The adapter's getAlbumsForPlaylist supplies the albums handed to the
                    // playlist dialog.
                    ArrayList<PAlbums> playlistAlbums = adapter.getAlbumsForPlaylist();
                    mPlaylistMenu.setAlbums(playlistAlbums);
                    mPlaylistMenu.show(getFragmentManager(), "playlistsOptionsDialog");
                    return true;

                case R.id.delete_songs:
                    Bundle dialogArgs = new Bundle();
                    // This all-albums action string matches the receiver branch that removes the
                    // adapter's albums-to-remove list rather than one row.
                    dialogArgs.putString("RemoveAction", "MainRemoveAllAlbums");
                    dialogArgs.putInt("DeleteWhat", Constants.DELETE_ALBUM);
                    deleteDialog = (DeleteDialog) DeleteDialog.newInstance();
                    deleteDialog.setArguments(dialogArgs);
                    deleteDialog.show(getFragmentManager(), "DeleteDialog");
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears the selection and both album lists, and nulls actionMode so the next long
            // press starts a new mode.
            adapter.clearSelection();
            adapter.setAlbumsToRemove(new ArrayList<PAlbums>());
            adapter.setAlbumsForPlaylist(new ArrayList<PAlbums>());
            actionMode = null;
            actionModeSelected = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the list and the mode flag; onCreate reads them back under the same keys.
        outState.putParcelableArrayList("albumsList", albums);
        outState.putBoolean("actionMode", actionModeSelected);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismisses an open delete dialog, then unregisters the receiver that onCreate registered
        // so it does not outlive the fragment.
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }

        getActivity().unregisterReceiver(broadcastReceiver);
    }
}
