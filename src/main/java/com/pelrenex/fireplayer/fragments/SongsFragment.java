/*
 * Shows a song list in a RecyclerView whose row 0 is a shuffle entry, so the song at index i sits
 * at adapter row i+1 throughout the adapter and holders. The list arrives through setSongs,
 * through saved instance state, or from the database through psqLiteAdapter when the "UpdateSongs"
 * flag is set. Every sort rebinds the adapter and passes the new order to the database. A row tap
 * plays a song, a long press opens a multi-select action mode, and the overflow icon opens a
 * per-song popup whose actions read selectedItemPosition. Deletions go through DeleteDialog and
 * are carried out when a matching broadcast action reaches the receiver that is registered in
 * onCreate and released in onDestroy.
 */
package com.pelrenex.fireplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.customviews.CustomImageView;
import com.pelrenex.fireplayer.dialogs.DeleteDialog;
import com.pelrenex.fireplayer.dialogs.PlaylistsMenu;
import com.pelrenex.fireplayer.dialogs.TagsDialogBox;
import com.pelrenex.fireplayer.extras.Constants;
import com.pelrenex.fireplayer.extras.CustomShuffleRow;
import com.pelrenex.fireplayer.extras.HandleClicks;
import com.pelrenex.fireplayer.extras.Methods;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PSongs;
import com.pelrenex.fireplayer.extras.SelectableAdapter;
import com.pelrenex.fireplayer.extras.SortListener;
import com.pelrenex.fireplayer.extras.Sorters;
import com.pelrenex.fireplayer.extras.ToasterMessage;
import com.pelrenex.fireplayer.extras.Utilities;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.INameableAdapter;
import com.turingtechnologies.materialscrollbar.MaterialScrollBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves as its own MusicListFragmentListener, since onCreate sets mListener to this, so holder
 * clicks route back into onItemClick and onItemLongClicked here. It also handles popup menu items
 * and sort requests.
 */
public class SongsFragment extends Fragment implements SortListener.SortMusic, HandleClicks.MusicListFragmentListener,
        PopupMenu.OnMenuItemClickListener{

    private RecyclerView recyclerView;
    private SongsAdapter adapter;
    /**
     * The fragment's ordered song list. The adapter is usually handed this same list, and indexes
     * into it are song indexes, one less than adapter row positions.
     */
    private ArrayList<PSongs> songs;
    private Sorters.SongsSorter sorter;
    private HandleClicks.UpdateFragments fragmentUpdater;
    private PSQLiteAdapter psqLiteAdapter;
    /**
     * Row layout style read from settings. onCreateViewHolder compares it with
     * Constants.SQUARE_ALBUM_IMAGE, and any other value gives the round layout.
     */
    private int songRow;
    private boolean showDivider;
    private HandleClicks.CustomClickItem customClickItem;
    private DeleteDialog deleteDialog;
    private Utilities utilities;
    private SharedPreferences sortPrefs, mPrefs, settingsPrefs;
    private SharedPreferences.Editor mEditor, sortPrefsEditor, settingsPrefsEditor;
    /**
     * px is 40dp converted to pixels and sets the Glide image size. selectedItemPosition is the
     * song index of the row whose popup was last opened, or -1 before any.
     */
    private int px, theme, selectedItemPosition;
    private String sortMusicMode;
    private MaterialScrollBar materialScrollBar;
    /**
     * Shuffle row followed by the songs. It is rebuilt alongside songs, but the adapter keeps its
     * own list in listObjects.
     */
    private ArrayList<Object> listItems;
    private ActionMode actionMode;
    /**
     * Mirrors the "actionMode" preference. While it is true, a row tap skips playback and only
     * toggles selection.
     */
    private boolean actionModeSelected;
    private ActionModeCallback actionModeCallback = new ActionModeCallback();
    /**
     * Set to this fragment in onCreate. Holders call onItemClick and onItemLongClicked through it
     * and skip the call while it is null.
     */
    private HandleClicks.MusicListFragmentListener mListener;

    /**
     * Handles the two delete actions. "MainRemoveOneSongs" removes the song at
     * selectedItemPosition and deletes its file. "MainRemoveAllSongs" removes every song the
     * adapter collected for removal during action mode.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("MainRemoveOneSongs")){
                adapter.removeItem(getSelectedItemPosition(), true);
            } else if (action.equals("MainRemoveAllSongs")){
                adapter.removeItems(adapter.getSongsToRemove());
            }
        }
    };

    /**
     * Takes no arguments; all setup happens in onCreate.
     */
    public static Fragment newInstance() {
        return new SongsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These two action strings are the same values that the delete flows below put under
        // "RemoveAction" for DeleteDialog.
        IntentFilter filter = new IntentFilter();
        filter.addAction("MainRemoveOneSongs");
        filter.addAction("MainRemoveAllSongs");
        // From API 33 the receiver is registered not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(broadcastReceiver, filter);
        }
        mListener = this;
        // 40dp in pixels, used as the fixed width and height that Glide loads album art at.
        px = Utilities.convertDpToPx(40, getContext());
        // The hosting activity must implement HandleClicks.UpdateFragments and, for later casts,
        // be a MainActivity; otherwise these casts throw ClassCastException.
        fragmentUpdater = (HandleClicks.UpdateFragments) getActivity();
        fragmentUpdater.setMusicFragment(this);
        sorter = new Sorters.SongsSorter(getActivity());
        psqLiteAdapter = new PSQLiteAdapter(getActivity());
        utilities = new Utilities();

        // -1 means no popup row has been chosen yet. The deleteSong popup item checks for this
        // value before opening the dialog.
        selectedItemPosition = -1;
        sortPrefs = getContext().getSharedPreferences("SortPreferences",  Context.MODE_PRIVATE);
        mPrefs = getContext().getSharedPreferences("sharedPreferences",  Context.MODE_PRIVATE);
        sortPrefsEditor = sortPrefs.edit();
        mEditor = mPrefs.edit();

        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        settingsPrefsEditor = settingsPrefs.edit();
        // 0 square, 1 round
        songRow = settingsPrefs.getInt("SongRowStyle", Constants.SQUARE_ALBUM_IMAGE);
        showDivider = settingsPrefs.getBoolean("SHOW_DIVIDER", true);
        // theme 1 is the dark theme
        theme = settingsPrefs.getInt("appliedTheme", Constants.LIGHT_THEME);

        // This is read as a String from the sort preferences, while refreshList reads an int under
        // the same key from mPrefs.
        sortMusicMode = sortPrefs.getString("sortMusicMode", null);

        // Restores action-mode state from preferences, so after recreation row taps keep acting as
        // selection. onDestroy resets the value to false.
        actionModeSelected = mPrefs.getBoolean("actionMode", false);

        // On first creation the list starts empty apart from the shuffle row, and MainActivity is
        // asked to scan for songs.
        if (savedInstanceState == null) {
            songs = new ArrayList<PSongs>();

            listItems = new ArrayList<>();
            CustomShuffleRow customShuffleRow = new CustomShuffleRow();
            customShuffleRow.setRowName(getString(R.string.shuffle));
            listItems.add(customShuffleRow);
            listItems.addAll(songs);

            adapter = new SongsAdapter(getActivity(), listItems, songs);
            ((MainActivity)getActivity()).scanSongs();
        } else {
            // After recreation the list saved in onSaveInstanceState is restored. A rescan happens
            // only if that list comes back empty.
            songs = savedInstanceState.getParcelableArrayList("Songs");

            listItems = new ArrayList<>();
            CustomShuffleRow customShuffleRow = new CustomShuffleRow();
            customShuffleRow.setRowName(getString(R.string.shuffle));
            listItems.add(customShuffleRow);
            listItems.addAll(songs);

            adapter = new SongsAdapter(getActivity(), listItems, songs);
            if (songs.size() == 0) {
                ((MainActivity)getActivity()).scanSongs();
            }
        }

        // When the "UpdateSongs" flag is set, the restored or empty list is replaced by the songs
        // stored in the database. setSongs clears the flag again.
        if (mPrefs.getBoolean("UpdateSongs", false)){
            songs = psqLiteAdapter.getSongs();
            adapter.setItems(songs);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_list_fragment_layout, container, false);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        // The adapter is built in onCreate, not here, so its data outlives view recreation.
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Scrollbar with an alphabet indicator; its letters come from the adapter's
        // getCharacterForElement.
        materialScrollBar = new MaterialScrollBar(
                getActivity(), recyclerView, true);
        materialScrollBar.addIndicator(
                new AlphabetIndicator(getActivity()));
        // To change the colour of the handle
        materialScrollBar.setHandleColour(Utilities.accentColor);

        return view;
    }

    /**
     * Recolours the scrollbar handle and rebinds row 0, so the shuffle row picks up
     * Utilities.accentColor again. Either target can still be null before onCreate or onCreateView
     * has run.
     */
    public void setHandleColor(int color){
        if (materialScrollBar != null)
            materialScrollBar.setHandleColour(color);
        if (adapter != null)
            adapter.notifyItemChanged(0);
    }

    /**
     * Replaces the song list. The adapter update is posted to the UI thread so callers on other
     * threads can use this method. If the fragment is detached, getActivity is null and only the
     * fields change.
     */
    public void setSongs(final ArrayList<PSongs> songs) {
        this.songs = songs;
        listItems = new ArrayList<>();
        CustomShuffleRow customShuffleRow = new CustomShuffleRow();
        customShuffleRow.setRowName(getString(R.string.shuffle));
        listItems.add(customShuffleRow);
        listItems.addAll(songs);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setItems(songs);
                }
            });
        }
        // mEditor is null after onDestroy, so the NullPointerException catch turns a late call
        // into a no-op for the flag.
        try{
            mEditor.putBoolean("UpdateSongs", false);
            mEditor.apply();
        } catch (NullPointerException e){}

    }

    /**
     * Re-applies the sort stored in mPrefs under "sortMusicMode": 0 is title, 1 album, 2 artist, 3
     * genre and 4 release date. When the key is absent it sorts by title, and any other number
     * leaves the order unchanged.
     */
    public void refreshList(ArrayList<String> paths) {

        if (sortPrefs != null){
            // Uses Integer rather than int so that a missing key can be told apart from a stored
            // 0.
            Integer sortMode = mPrefs.contains("sortMusicMode") ? mPrefs.getInt("sortMusicMode", 0) : null;
            if (sortMode != null){
                if (sortMode.equals(0)) sortByTitle();
                else if (sortMode.equals(2)) sortByArtist();
                else if (sortMode.equals(1)) sortByAlbum();
                else if (sortMode.equals(3)) sortByGenre();
                else if (sortMode.equals(4)) sortByReleaseDate();
            } else {
                sortByTitle();
            }
        }
    }



    /**
     * Collects each song's path in list order and skips null entries. An empty input gives an
     * empty list.
     */
    public ArrayList<String> setSongsPaths(ArrayList<PSongs> songs) {
        ArrayList<String> sPaths = new ArrayList<String>();
        for (PSongs song : songs) {
            if (song != null)
                sPaths.add(song.getPath());
        }
        return sPaths;
    }

    /**
     * Song index (adapter row minus one) last set by a row's overflow icon, or -1.
     */
    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    /**
     * Each sort passes songs to the sorter, rebinds the adapter to that same list, then hands the
     * list to psqLiteAdapter.putSongs.
     */
    @Override
    public void sortByTitle() {
        sorter.sortByTitle(songs);
        if (adapter != null)
            adapter.setItems(songs);
        psqLiteAdapter.putSongs(songs);
    }

    @Override
    public void sortByGenre() {
        sorter.sortByGenre(songs);
        if (adapter != null)
            adapter.setItems(songs);
        psqLiteAdapter.putSongs(songs);
    }

    @Override
    public void sortByArtist() {
        sorter.sortByArtist(songs);
        if (adapter != null) {
            adapter.setItems(songs);
            adapter.notifyDataSetChanged();
        }
        psqLiteAdapter.putSongs(songs);
    }

    @Override
    public void sortByAlbum() {
        sorter.sortByAlbum(songs);
        if (adapter != null) {
            adapter.setItems(songs);
            adapter.notifyDataSetChanged();
        }
        psqLiteAdapter.putSongs(songs);
    }

    @Override
    public void sortByReleaseDate() {
        sorter.sortByReleaseDate(songs);
        if (adapter != null) {
            adapter.setItems(songs);
            adapter.notifyDataSetChanged();
        }
        psqLiteAdapter.putSongs(songs);
    }

    /**
     * A long press starts the action mode only if none is open, then toggles the pressed song.
     * Returning true consumes the press.
     */
    @Override
    public boolean onItemLongClicked(int position, List<PSongs> musicObjects) {
        if (actionMode == null) {
            // The action mode is started on the activity. ActionModeCallback inflates its menu and
            // sets the "actionMode" flag.
            actionMode = getActivity().startActionMode(actionModeCallback);
        }
        toggleSelection(position, musicObjects);
        return true;
    }

    /**
     * Reloads songs from the database and rebinds. It does nothing until both the adapter and
     * psqLiteAdapter exist.
     */
    public void notifyAdapter() {
        if (adapter != null && psqLiteAdapter != null) {
            songs = psqLiteAdapter.getSongs();
            adapter.setItems(songs);
        }
    }

    /**
     * A plain tap changes selection only while an action mode is open; playback is decided
     * separately in the holders.
     */
    @Override
    public void onItemClick(int position, List<PSongs> musicObjects) {
        if (actionMode != null) {
            toggleSelection(position, musicObjects);
        }
    }

    /**
     * Hands the toggle to the adapter, then reads the new count. Deselecting the last song ends
     * the action mode; otherwise the title shows the count, so three selected songs show "3".
     */
    private void toggleSelection(int position, List<PSongs> musicObjects) {
        adapter.musicToggleSelection(position, musicObjects, getActivity());

        int count = adapter.getSelectedItemCount();

        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            // invalidate leads to onPrepareActionMode, which returns false, so the menu stays as
            // inflated.
            actionMode.invalidate();
        }
    }

    /**
     * Drives the contextual bar for multi-select. It flags the mode in preferences on create,
     * offers add-to-playlist and delete actions, and resets selection state and flags on destroy.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        private final String TAG = ActionModeCallback.class.getSimpleName();

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_mode_menu, menu);
            // mEditor is nulled in onDestroy, so the flag is written only while the fragment is
            // alive.
            if (mEditor != null){
                mEditor.putBoolean("actionMode", true);
                mEditor.apply();
                actionModeSelected = true;
            }
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False tells the framework that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.add_playlist:
                    // Passes the adapter's playlist selection to a PlaylistsMenu dialog opened in
                    // "ADD_SONGS" mode.
                    PlaylistsMenu mPlaylistMenu = (PlaylistsMenu) PlaylistsMenu.newInstance("ADD_SONGS", getActivity());
                    ArrayList<PSongs> playlistSongs = adapter.getSongsForPlaylist();
                    mPlaylistMenu.addSongs(playlistSongs);
                    mPlaylistMenu.show(getFragmentManager(), "playlistsOptionsDialog");
                    return true;
                case R.id.delete_songs:

                    // The dialog gets "MainRemoveAllSongs" as its remove action, which matches the
                    // receiver branch that calls removeItems. Nothing is deleted at this point.
                    Bundle args = new Bundle();
                    args.putString("RemoveAction", "MainRemoveAllSongs");
                    deleteDialog = (DeleteDialog) DeleteDialog.newInstance();
                    deleteDialog.setArguments(args);
                    deleteDialog.show(getFragmentManager(), "DeleteDialog");
                    return true;

                default:
                    return false;
            }
        }

        /**
         * Runs on finish() from toggleSelection or the removal methods, or when the user closes
         * the bar. It clears the selection and both adapter lists so the next mode starts empty.
         * Setting actionMode to null makes onItemClick stop toggling.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.clearSelection();
            adapter.setSongsToRemove(new ArrayList<PSongs>());
            adapter.setSongsForPlaylist(new ArrayList<PSongs>());
            actionMode = null;
            if (mEditor != null){
                mEditor.putBoolean("actionMode", false);
                mEditor.apply();
                actionModeSelected = false;
            }
            // Also clears the "playlistSongs" preference on exit.
            if (mEditor != null){
                mEditor.putString("playlistSongs", null);
                mEditor.apply();
            }
        }
    }


    /**
     * Handles the per-song popup. Each branch works on selectedItemPosition, which the holder sets
     * just before showing the popup. The method returns true for the six listed items and false
     * for any other.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item){

        boolean state = false;
        switch (item.getItemId()){
            case R.id.addToPlaylistMenuItem:

                PlaylistsMenu mPlaylistMenu = (PlaylistsMenu)PlaylistsMenu.newInstance("ADD_SONGS", getActivity());
                ArrayList<PSongs> oneItemArray = new ArrayList<>();
                // If the index is out of range the exception is swallowed and the dialog still
                // opens, with an empty list.
                try {
                    oneItemArray.add(songs.get(getSelectedItemPosition()));
                } catch (IndexOutOfBoundsException e){}
                mPlaylistMenu.addSongs(oneItemArray);
                mPlaylistMenu.show(getFragmentManager(), "playlistsOptionsDialog");
                state = true;
                break;

            // Passes the chosen index and the whole list to MainActivity.
            case R.id.playOnce:
                ((MainActivity) getActivity()).playSongOnce(getSelectedItemPosition(), songs);
                state = true;
                break;

            // Shuffles the whole list, not just the chosen song.
            case R.id.shuffle:
                ((MainActivity) getActivity()).playShuffle(songs);
                state = true;
                break;

            case R.id.deleteSong:
                // Only a row chosen through the popup can be deleted. The "MainRemoveOneSongs"
                // action leads the receiver to call removeItem at this same position, with the
                // file deleted.
                if (getSelectedItemPosition() != -1) {
                    Bundle args = new Bundle();
                    args.putString("RemoveAction", "MainRemoveOneSongs");
                    args.putInt("DeleteWhat", Constants.DELETE_SONG);
                    deleteDialog = (DeleteDialog) DeleteDialog.newInstance();
                    deleteDialog.setArguments(args);
                    deleteDialog.show(getFragmentManager(), "DeleteDialog");
                }
                state = true;
                break;

            case R.id.setRingtone:
                // An out-of-range index is swallowed and no ringtone is set.
                try {
                    Methods.setRingtone(songs.get(getSelectedItemPosition()).getPath(), getActivity());
                } catch (IndexOutOfBoundsException e){}
                state = true;
                break;

            // Opens the tag dialog with the song's path and id as its arguments.
            case R.id.songInfo:
                Bundle args = new Bundle();
                args.putString("Path", songs.get(getSelectedItemPosition()).getPath());
                args.putLong("SongId", songs.get(getSelectedItemPosition()).getId());

                final TagsDialogBox tagsDialogBox = new TagsDialogBox();
                tagsDialogBox.setArguments(args);

                tagsDialogBox.show(getFragmentManager(), "tagsDialog");
                state = true;
                break;
        }
        return state;
    }


    /**
     * Saves songs so that onCreate can restore them instead of scanning again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("Songs", songs);
    }

    /**
     * Dismisses any open delete dialog and unregisters the receiver on the same activity that
     * onCreate registered it with. It also resets the "actionMode" preference.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (deleteDialog != null)
            deleteDialog.dismiss();
        getActivity().unregisterReceiver(broadcastReceiver);
        if (mEditor != null){
            mEditor.putBoolean("actionMode", false);
            mEditor.apply();
            actionModeSelected = false;
        }
        // With the preferences and editor nulled, a later setSongs or action-mode callback skips
        // its preference writes.
        mPrefs = null;
        mEditor = null;
    }

    /**
     * Keeps listObjects (the shuffle row plus songs) for counting and mSongs for binding, where
     * the mSongs index is the row minus one. Selection tracking comes from SelectableAdapter, and
     * the section letters for the scrollbar come from getCharacterForElement.
     */
    private class SongsAdapter extends SelectableAdapter<RecyclerView.ViewHolder> implements INameableAdapter {
        /**
         * Empty until the constructor or setItems assigns the real lists.
         */
        List<PSongs> mSongs = Collections.emptyList();
        List<Object> listObjects = Collections.emptyList();
        Context context;
        LayoutInflater inflater;

        /**
         * View-type values; getItemViewType returns CUSTOM_SHUFFLE_ROW only for row 0.
         */
        private static final int CUSTOM_SHUFFLE_ROW = 0;
        private static final int SONG_ROW = 1;

        private SongsAdapter(Context context, List<Object> listObjects, List<PSongs> mSongs) {
            this.context = context;
            // Stores the activity's CustomClickItem in the fragment field that holders use to
            // start playback, so the context must implement that interface.
            customClickItem = (HandleClicks.CustomClickItem) context;
            inflater = LayoutInflater.from(context);
            this.listObjects = listObjects;
            this.mSongs = mSongs;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            View songView, shuffleView;

            // viewHolder would stay null for any other view type, but getItemViewType only returns
            // these two.
            switch (viewType) {
                case CUSTOM_SHUFFLE_ROW:
                    shuffleView = inflater.inflate(R.layout.shuffle_row, viewGroup, false);
                    viewHolder = new ShuffleHolder(shuffleView);
                    break;
                case SONG_ROW:
                    // songRow is only set in onCreate, so a changed style takes effect once
                    // onCreate runs again.
                    if (songRow == Constants.SQUARE_ALBUM_IMAGE) {
                        songView = inflater.inflate(R.layout.square_song_row, viewGroup, false);
                        viewHolder = new SquareSongHolder(songView);
                    } else {
                        songView = inflater.inflate(R.layout.round_song_row, viewGroup, false);
                        viewHolder = new RoundSongHolder(songView);
                    }


                    break;
            }
            return viewHolder;
        }

        /**
         * Binds by holder type. Song rows read mSongs at position - 1 because row 0 is the shuffle
         * entry, so row 5 shows the song at index 4.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof RoundSongHolder) {
                ((RoundSongHolder) viewHolder).songNameView.setText(mSongs.get(position - 1).getTitle());
                ((RoundSongHolder) viewHolder).songArtistView.setText(mSongs.get(position - 1).getArtist() + " (" + mSongs.get(position - 1).getRawDuration() + ")");

                // Art with a path is loaded by Glide at px by px, with the empty artwork as
                // placeholder. Without a path the placeholder is set directly.
                String url = mSongs.get(position - 1).getAlbumArt();

                if (url != null) {
                    Glide.with(getContext())
                            .load(url)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(R.drawable.empty_artwork)
                            .override(px, px)
                            .into(((RoundSongHolder) viewHolder).albumImageView);

                } else {
                    ((RoundSongHolder) viewHolder).albumImageView.setImageResource(R.drawable.empty_artwork);
                }


                // The dark theme recolours the title and the overflow icon. Under the light theme
                // the layout's defaults stay.
                if (theme == Constants.DARK_THEME) {
                    ((RoundSongHolder)viewHolder).songNameView.setTextColor(Color.WHITE);
                    // Above API 21 the two-argument getDrawable with the activity theme is used.
                    // API 21 and below use the single-argument form.
                    if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        ((RoundSongHolder)viewHolder).popupMenuImage.setBackground(getResources()
                                .getDrawable(R.drawable.ic_action_overflow_dark, getActivity().getTheme()));
                    } else {
                        ((RoundSongHolder)viewHolder).popupMenuImage.setBackground(getResources()
                                .getDrawable(R.drawable.ic_action_overflow_dark));
                    }

                }

                // With dividers on, only the dark theme swaps the divider drawable. With dividers
                // off, the divider is hidden.
                if (showDivider) {
                    if (theme == Constants.DARK_THEME)
                        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
                            ((RoundSongHolder) viewHolder).divider.setBackground(getResources()
                                    .getDrawable(R.drawable.dark_theme_divider, getActivity().getTheme()));
                        }
                        else {
                            ((RoundSongHolder) viewHolder).divider.setBackground(getResources()
                                    .getDrawable(R.drawable.dark_theme_divider));
                        }
                } else {
                    ((RoundSongHolder) viewHolder).divider.setVisibility(View.GONE);
                }

            } else if (viewHolder instanceof SquareSongHolder) {
                ((SquareSongHolder) viewHolder).songNameView.setText(mSongs.get(position - 1).getTitle());
                ((SquareSongHolder) viewHolder).songArtistView.setText(mSongs.get(position - 1).getArtist() + " (" + mSongs.get(position - 1).getRawDuration() + ")");

                String url = mSongs.get(position - 1).getAlbumArt();
                if (url != null) {
                    Glide.with(getContext())
                            .load(url)
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(R.drawable.empty_artwork)
                            .override(px, px)
                            .into(((SquareSongHolder) viewHolder).albumImageView);

                } else {
                    ((SquareSongHolder) viewHolder).albumImageView.setImageResource(R.drawable.empty_artwork);
                }

                // Same theme and divider handling as the round row, applied to the square layout's
                // views.
                if (theme == Constants.DARK_THEME) {
                    ((SquareSongHolder)viewHolder).songNameView.setTextColor(Color.WHITE);
                    if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        ((SquareSongHolder)viewHolder).popupMenuImage.setBackground(getResources()
                                .getDrawable(R.drawable.ic_action_overflow_dark, getActivity().getTheme()));
                    } else {
                        ((SquareSongHolder)viewHolder).popupMenuImage.setBackground(getResources()
                                .getDrawable(R.drawable.ic_action_overflow_dark));
                    }

                }

                if (showDivider) {
                    if (theme == Constants.DARK_THEME)
                        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
                            ((SquareSongHolder) viewHolder).divider.setBackground(getResources()
                                    .getDrawable(R.drawable.dark_theme_divider, getActivity().getTheme()));
                        }
                        else {
                            ((SquareSongHolder) viewHolder).divider.setBackground(getResources()
                                    .getDrawable(R.drawable.dark_theme_divider));
                        }
                } else {
                    ((SquareSongHolder) viewHolder).divider.setVisibility(View.GONE);
                }

            } else if (viewHolder instanceof ShuffleHolder) {
                // The shuffle icon is tinted by multiplying with the accent colour, and the label
                // uses the same colour, so setHandleColor's rebind of row 0 refreshes both.
                Drawable drawable = getResources().getDrawable(R.drawable.ic_shuffle_white_24dp);
                if (drawable != null) {
                    drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                }
                ((ShuffleHolder) viewHolder).vectorShuffleImage.setBackground(drawable);
                ((ShuffleHolder) viewHolder).shuffleText.setTextColor(Utilities.accentColor);

                if (theme == Constants.DARK_THEME) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        ((ShuffleHolder) viewHolder).divider.setBackground(getResources()
                                .getDrawable(R.drawable.dark_theme_divider, getActivity().getTheme()));
                    } else {
                        ((ShuffleHolder) viewHolder).divider.setBackground(getResources()
                                .getDrawable(R.drawable.dark_theme_divider));
                    }
                }
            }
        }

        /**
         * Row 0 is always the shuffle row, and every later row is a song.
         */
        @Override
        public int getItemViewType(int position) {
            int viewType = -1;
            if (position == 0) {
                viewType = CUSTOM_SHUFFLE_ROW;
            } else {
                viewType = SONG_ROW;
            }
            return viewType;
        }

        /**
         * Rebuilds listObjects with the shuffle row first, then the given songs, and redraws
         * everything. getString throws IllegalStateException while the fragment is detached; that
         * exception is swallowed, which leaves listObjects empty and the list with no rows.
         */
        public void setItems(List<PSongs> mSongs) {
            this.mSongs = mSongs;
            listObjects = new ArrayList<>();
            try {
                CustomShuffleRow customShuffleRow = new CustomShuffleRow();
                customShuffleRow.setRowName(getString(R.string.shuffle));
                listObjects.add(customShuffleRow);
                listObjects.addAll(mSongs);
            } catch(IllegalStateException e){}
            notifyDataSetChanged();
        }

        /**
         * One more than the number of songs, counting the shuffle row. It is zero only after
         * setItems hit the detached case.
         */
        @Override
        public int getItemCount() {
            return listObjects.size();
        }

        /**
         * Removes each song from both database tables, from songs, mSongs and listObjects, and
         * deletes its file if the file exists. removed counts every song in the input, so three
         * songs give "3 songs were deleted" whether or not each file existed.
         */
        public void removeItems(ArrayList<PSongs> songsToRemove) {
            int removed = 0;
            for (PSongs song : songsToRemove) {
                File file = new File(song.getPath());
                psqLiteAdapter.deleteSong(song);
                psqLiteAdapter.deletePlayedSong(song);
                songs.remove(song);
                mSongs.remove(song);
                listObjects.remove(song);

                removed++;

                if (file.exists()) {
                    file.delete();
                }
            }
            // Closes the action mode if one is open, which runs onDestroyActionMode and clears the
            // selection state.
            if (actionMode != null)
                actionMode.finish();

            Methods.deleteSongs(getContext(), songsToRemove);
            notifyDataSetChanged();
            ToasterMessage.message(removed + " songs were deleted", getActivity());

        }

        /**
         * position is a song index, not an adapter row. The song leaves the database and all three
         * lists. With deleteItem true its file is deleted as well, and the toast appears only if
         * that delete succeeds. With deleteItem false, as used for a missing file, only the
         * entries are dropped.
         */
        public void removeItem(int position, boolean deleteItem) {
            PSongs song = mSongs.get(position);
            String path = song.getPath();
            psqLiteAdapter.deleteSong(song);
            psqLiteAdapter.deletePlayedSong(song);
            songs.remove(song);
            mSongs.remove(song);
            listObjects.remove(song);

            if (deleteItem) {
                File file = new File(path);
                if (file.exists()) {
                    if (file.delete()) {
                        ToasterMessage.message("1 song was deleted", getActivity());
                    }
                }
            }

            if (actionMode != null)
                actionMode.finish();

            ArrayList<PSongs> oneItemArray = new ArrayList<>();
            oneItemArray.add(song);
            Methods.deleteSongs(getContext(), oneItemArray);
            // Converts back to the adapter row, so removing song index 4 animates away row 5.
            notifyItemRemoved(position + 1);
        }

        /**
         * element is an adapter row, so row 0 (the shuffle row) reads index -1 and falls into the
         * catch. Titles starting with a digit map to '#', and so do empty or null titles, through
         * the exception.
         */
        @Override
        public Character getCharacterForElement(int element) {
            Character character;
            try {
                character = mSongs.get(element - 1).getTitle().charAt(0); //Change this to get a different section name
                if(Character.isDigit(character)) character = '#';
            } catch(Exception e) {
                character = '#';
            }
            return character;
        }

    }

    /**
     * Holder for row 0; a tap shuffles the whole list through MainActivity.
     */
    private class ShuffleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView shuffleText;
        ImageView vectorShuffleImage;
        View divider;

        public ShuffleHolder(View itemView) {
            super(itemView);
            shuffleText = (TextView) itemView.findViewById(R.id.shuffle_text);
            vectorShuffleImage = (ImageView) itemView.findViewById(R.id.vector_shuffle_image);
            divider = itemView.findViewById(R.id.divider);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ((MainActivity) getActivity()).playShuffle(songs);
        }
    }

    /**
     * Song row holder for the square layout. The overflow icon opens the popup, a tap plays or
     * toggles the song, and a long press starts selection.
     */
    private class SquareSongHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView songNameView, songArtistView;
        ImageView albumImageView, popupMenuImage;
        View divider;

        public SquareSongHolder(View itemView) {
            super(itemView);
            songNameView = (TextView) itemView.findViewById(R.id.song_name);
            songArtistView = (TextView) itemView.findViewById(R.id.artist_name);
            albumImageView = (ImageView) itemView.findViewById(R.id.album_image);
            popupMenuImage = (ImageView) itemView.findViewById(R.id.popupMenuImage);
            divider = itemView.findViewById(R.id.divider);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            popupMenuImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // selectedItemPosition must be set before the popup shows, because onMenuItemClick
            // reads it.
            if (v.getId() == R.id.popupMenuImage) {
                setSelectedItemPosition(getAdapterPosition() - 1);

                PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                popupMenu.setOnMenuItemClickListener(SongsFragment.this);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.song_popup_menu, popupMenu.getMenu());
                popupMenu.show();
            } else {
                // Playback happens only outside action mode. A song whose file is missing is
                // dropped from the list without a delete attempt and is reported instead of
                // played.
                if (customClickItem != null && !actionModeSelected) {
                    PSongs selectedSong;
                    // The catch covers an out-of-range index, for example when getAdapterPosition
                    // returns NO_POSITION (-1) during a layout change, which gives -2.
                    try {
                        selectedSong = songs.get(getAdapterPosition() - 1);
                        if (new File(selectedSong.getPath()).exists())
                            customClickItem.songSelected(getAdapterPosition() - 1, songs);
                        else {
                            adapter.removeItem(getAdapterPosition() - 1, false);
                            ToasterMessage.message("File does not exist", getActivity());
                        }
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
                // The tap is always forwarded, but onItemClick ignores it unless an action mode is
                // open.
                if (mListener != null) {
                    mListener.onItemClick(getAdapterPosition() - 1, songs);
                }
            }
        }

        /**
         * Returning true stops the long press from also firing onClick.
         */
        @Override
        public boolean onLongClick(View v) {
            if (mListener != null) {
                mListener.onItemLongClicked(getAdapterPosition() - 1, songs);
            }

            return true;
        }

    }

    /**
     * Behaves like SquareSongHolder, but the album art view is the CustomImageView from the round
     * layout.
     */
    private class RoundSongHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView songNameView, songArtistView;
        CustomImageView albumImageView;
        ImageView popupMenuImage;
        View divider;

        public RoundSongHolder(View itemView) {
            super(itemView);
            songNameView = (TextView) itemView.findViewById(R.id.song_name);
            songArtistView = (TextView) itemView.findViewById(R.id.artist_name);
            albumImageView = (CustomImageView) itemView.findViewById(R.id.album_image);
            popupMenuImage = (ImageView) itemView.findViewById(R.id.popupMenuImage);
            divider = itemView.findViewById(R.id.divider);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            popupMenuImage.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The overflow icon sets selectedItemPosition first, so the popup's actions act on
            // this row.
            if (v.getId() == R.id.popupMenuImage) {
                setSelectedItemPosition(getAdapterPosition() - 1);

                PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                popupMenu.setOnMenuItemClickListener(SongsFragment.this);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.song_popup_menu, popupMenu.getMenu());
                popupMenu.show();
            } else {
                // Outside action mode, an existing file is played and a missing one is removed
                // from the list and reported.
                if (customClickItem != null && !actionModeSelected) {
                    PSongs selectedSong;
                    try {
                        selectedSong = songs.get(getAdapterPosition() - 1);
                        if (new File(selectedSong.getPath()).exists())
                            customClickItem.songSelected(getAdapterPosition() - 1, songs);
                        else {
                            adapter.removeItem(getAdapterPosition() - 1, false);
                            ToasterMessage.message("File does not exist", getActivity());
                        }
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
                // Forwarded in every case; it only toggles selection while an action mode is open.
                if (mListener != null) {
                    mListener.onItemClick(getAdapterPosition() - 1, songs);
                }
            }
        }

        /**
         * Starts or extends the multi-select action mode for this row and consumes the press.
         */
        @Override
        public boolean onLongClick(View v) {
            if (mListener != null) {
                mListener.onItemLongClicked(getAdapterPosition() - 1, songs);
            }

            return true;
        }
    }

}
