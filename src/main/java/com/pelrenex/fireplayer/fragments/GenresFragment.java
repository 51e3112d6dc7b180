/*
 * Shows the device's music genres in a RecyclerView with an alphabet scrollbar, and lets the user
 * play, shuffle, view, add to a playlist or delete genres, either from a per-row popup menu or
 * from a multi-select contextual action mode. The list comes from MainActivity's genre scan,
 * delivered later through setGenres, or from the database when the "UpdateGenres" preference flag
 * is set, and it is kept in the saved-state bundle across recreation. Deletion goes through
 * DeleteDialog, which is given an action string as "RemoveAction"; the fragment's broadcast
 * receiver listens for the same two strings and removes either the popup-selected row or the
 * action-mode selection. The fields genres, selectedItemPosition, actionMode and
 * actionModeSelected are shared between the fragment and its holder, adapter and action-mode inner
 * classes, so each of them reads state the others set.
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
import android.support.v4.app.Fragment;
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

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.GenreActivity;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.dialogs.DeleteDialog;
import com.pelrenex.fireplayer.dialogs.PlaylistsMenu;
import com.pelrenex.fireplayer.extras.Constants;
import com.pelrenex.fireplayer.extras.HandleClicks;
import com.pelrenex.fireplayer.extras.Methods;
import com.pelrenex.fireplayer.extras.PGenres;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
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
 * Serves as its own sort, list-click and popup-menu listener. The hosting activity must be a
 * MainActivity that implements HandleClicks.UpdateFragments and HandleClicks.ActivityCallback,
 * because onCreate and the adapter constructor cast it to each of these.
 */
public class GenresFragment extends Fragment implements SortListener.SortGenres,
       HandleClicks.GenresListFragmentListener, PopupMenu.OnMenuItemClickListener {

    private static final String GENRES_KEY = "genresNames";
    /**
     * Backing list for the adapter; setGenres and the sort methods hand the same instance to the
     * adapter so fragment indices and adapter positions refer to the same genre.
     */
    private ArrayList<PGenres> genres;
    private GenresAdapter adapter;
    private Sorters.GenresSorter sorter;
    private ActionMode actionMode;
    private ActionModeCallback actionModeCallback = new ActionModeCallback();
    /**
     * True while the contextual action mode is showing; it switches a plain row tap from opening
     * the genre to toggling its selection, and it is saved in the bundle.
     */
    private boolean actionModeSelected = false;
    /**
     * Set to this in onCreate; the view holder routes clicks through it, so holder clicks do
     * nothing before onCreate runs.
     */
    private HandleClicks.GenresListFragmentListener mListener;
    private SharedPreferences sortPrefs;
    private SharedPreferences.Editor sortPrefsEditor;
    private String sortGenresMode;
    private PSQLiteAdapter psqLiteAdapter;
    private SharedPreferences.Editor mEditor;
    private SharedPreferences mPrefs;
    private DeleteDialog deleteDialog;
    private HandleClicks.ActivityCallback genreClick;
    private HandleClicks.UpdateFragments fragmentUpdater;
    /**
     * Adapter position of the row whose overflow popup was opened last, or -1 when none; read by
     * the popup actions and by the single-genre delete broadcast.
     */
    private int selectedItemPosition;
    private RecyclerView recyclerView;
    private MaterialScrollBar materialScrollBar;
    private SharedPreferences settingsPrefs;
    /**
     * Read once in onCreate; onBindViewHolder styles rows only for DARK_THEME and LIGHT_THEME.
     */
    private int theme;

    public static Fragment newInstance() {
        return new GenresFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The two actions match the "RemoveAction" values this fragment passes to DeleteDialog for
        // single and multiple deletes.
        IntentFilter filter = new IntentFilter();
        filter.addAction("MainRemoveOneGenre");
        filter.addAction("MainRemoveAllGenres");
        // From API 33 the receiver is registered not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(broadcastReceiver, filter);
        }
        // Throws ClassCastException if the activity does not implement UpdateFragments;
        // registering this instance lets the activity push scan results to it.
        fragmentUpdater = (HandleClicks.UpdateFragments) getActivity();
        fragmentUpdater.setGenresFragment(this);
        sorter = new Sorters.GenresSorter();
        psqLiteAdapter = new PSQLiteAdapter(getActivity());
        selectedItemPosition = -1;
        if (savedInstanceState != null) {
            actionModeSelected = savedInstanceState.getBoolean("actionMode", false);
        }
        mListener = this;
        sortPrefs = getActivity().getSharedPreferences("SortPreferences", Context.MODE_PRIVATE);
        mPrefs = getActivity().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        sortPrefsEditor = sortPrefs.edit();
        mEditor = mPrefs.edit();
        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        theme = settingsPrefs.getInt("appliedTheme", Constants.LIGHT_THEME);

        sortGenresMode = sortPrefs.getString("sortGenresMode", null);

        // On a fresh start the adapter is bound to an empty list and the scan is started; its
        // results arrive later through setGenres.
        if (savedInstanceState == null) {
            genres = new ArrayList<>();
            adapter = new GenresAdapter(getActivity(), genres);
            ((MainActivity) getActivity()).scanForGenres();

        } else {
            actionModeSelected = savedInstanceState.getBoolean("actionMode");
            // The restored list replaces the scan, and a new adapter wraps it because the old one
            // is not kept across recreation.
            genres = savedInstanceState.getParcelableArrayList("Genres");
            adapter = new GenresAdapter(getActivity(), genres);
            // if the list wasn't saved for some reason re-scan the genres
            if (genres.size() == 0) {
                ((MainActivity) getActivity()).scanForGenres();
            }
        }
        // When the flag is set the database list replaces whatever was loaded above, and the flag
        // is cleared first so the next creation does not reload again.
        if (mPrefs.getBoolean("UpdateGenres", false)) {
            mEditor.putBoolean("UpdateGenres", false);
            mEditor.apply();
            genres = psqLiteAdapter.getGenres();
            adapter.setGenres(genres);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.genres_list_fragment_layout, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.genresRecyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The AlphabetIndicator shows the letter returned by the adapter's getCharacterForElement
        // for the row at the scroll position.
        materialScrollBar = new MaterialScrollBar(getActivity(), recyclerView, true);
        materialScrollBar.addIndicator(new AlphabetIndicator(getActivity()));
        materialScrollBar.setHandleColour(Utilities.accentColor);

        return view;
    }

    /**
     * Can be called before onCreateView has built the scrollbar, hence the null check.
     */
    public void setHandleColor(int color) {
        if (materialScrollBar != null) {
            materialScrollBar.setHandleColour(color);
        }
    }

    /**
     * Posts the list swap to the UI thread so callers on other threads can use it; if the fragment
     * is not attached, the list is dropped but the flag is still cleared.
     */
    public void setGenres(final ArrayList<PGenres> genres) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GenresFragment.this.genres = genres;
                    adapter.setGenres(genres);
                    adapter.notifyDataSetChanged();
                }
            });
        }
        // mEditor is only assigned in onCreate, so a call that arrives earlier throws here and the
        // exception is swallowed.
        try {
            mEditor.putBoolean("UpdateGenres", false);
            mEditor.apply();
        } catch (NullPointerException e) {
            // ignore
        }
    }

    /**
     * Re-applies the saved sort order, falling back to A to Z when none is saved; any other saved
     * mode leaves the order as it is.
     */
    public void refreshList(ArrayList<String> paths) {
        if (sortPrefs != null) {
            String sortMode = sortPrefs.getString("sortGenresMode", null);
            if (sortMode != null) {
                if (sortMode.equals("sortGenresAZ")) {
                    sortAZ();
                } else if (sortMode.equals("sortGenresZA")) {
                    sortZA();
                }
            } else {
                sortAZ();
        }
        }
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    /**
     * Maps "MainRemoveOneGenre" to removing the row at selectedItemPosition and
     * "MainRemoveAllGenres" to removing every genre gathered in the action-mode selection.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals("MainRemoveOneGenre")) {
                adapter.removeItem(getSelectedItemPosition());
            } else if (action.equals("MainRemoveAllGenres")) {
                adapter.removeItems(adapter.getGenresForPlaylist());
            }
        }
    };

    /**
     * Parcels the whole list so recreation does not need a rescan; onCreate rescans only when the
     * restored list is empty.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("Genres", genres);
        outState.putBoolean("actionMode", actionModeSelected);
    }

    /**
     * Sorts the list in place, refreshes the adapter, writes the ordered list to the database and
     * stores "sortGenresAZ" so refreshList reuses this order.
     */
    @Override
    public void sortAZ() {
        sorter.sortAZ(genres);
        if (adapter != null) {
            adapter.setGenres(genres);
        }
        psqLiteAdapter.insertGenres(genres);
        sortPrefsEditor.putString("sortGenresMode", "sortGenresAZ");
        sortPrefsEditor.apply();
    }

    /**
     * Mirrors sortAZ with reverse order and stores "sortGenresZA".
     */
    @Override
    public void sortZA() {
        sorter.sortZA(genres);
        if (adapter != null) {
            adapter.setGenres(genres);
        }
        psqLiteAdapter.insertGenres(genres);
        sortPrefsEditor.putString("sortGenresMode", "sortGenresZA");
        sortPrefsEditor.apply();
    }

    /**
     * The first long press starts the action mode, and each later one only toggles the pressed
     * row; returning true consumes the event.
     */
    @Override
    public boolean onItemLongClicked(int position, List<PGenres> genresObjects) {
        if (actionMode == null) {
            actionMode = getActivity().startActionMode(actionModeCallback);
        }
        toggleSelection(position, genresObjects);
        return true;
    }

    /**
     * A plain tap only toggles selection while the action mode is active; outside it the holder
     * opens the genre itself.
     */
    @Override
    public void onItemClick(int position, List<PGenres> genresObjects) {
        if (actionMode != null) {
            toggleSelection(position, genresObjects);
        }
    }

    /**
     * The adapter toggles the row and reports the new count; for example, selecting three rows and
     * deselecting one sets the title to "2", while deselecting the last row finishes the mode,
     * which clears state through onDestroyActionMode.
     */
    private void toggleSelection(int position, List<PGenres> genresObjects) {

        adapter.genresToggleSelection(position, genresObjects, getActivity());
        int count = adapter.getSelectedItemCount();

        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    /**
     * Popup actions act on selectedItemPosition, which the holder sets just before showing the
     * popup; the method returns true for the five handled ids and false for any other.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean applyChanges = false;

        switch (item.getItemId()) {

            // Play, shuffle and view all open GenreActivity with the genre name under "Genre" and
            // differ only in the intent action.
            case R.id.playList:
                if (getSelectedItemPosition() != -1) {
                    startActivity(new Intent(getActivity(), GenreActivity.class)
                            .putExtra("Genre", genres.get(getSelectedItemPosition()).getGenre()).setAction("com.pelrenex.musicservice.action.play"));
                }
                applyChanges = true;
                break;

            case R.id.shuffleList:
                if (getSelectedItemPosition() != -1) {
                    startActivity(new Intent(getActivity(), GenreActivity.class)
                            .putExtra("Genre", genres.get(getSelectedItemPosition()).getGenre()).setAction("com.pelrenex.musicservice.action.shuffle"));
                }
                applyChanges = true;
                break;

            case R.id.viewList:
                if (getSelectedItemPosition() != -1) {
                    startActivity(new Intent(getActivity(), GenreActivity.class)
                            .putExtra("Genre", genres.get(getSelectedItemPosition()).getGenre()).setAction("startNormal"));
                }
                applyChanges = true;
                break;

            // With no selected row, get(-1) throws IndexOutOfBoundsException, which is caught, so
            // the playlist dialog opens with an empty list.
            case R.id.addListToPlaylist:
                PlaylistsMenu mPlaylistMenu = (PlaylistsMenu)
                        PlaylistsMenu.newInstance("ADD_GENRES", getActivity());
                ArrayList<PGenres> oneItemArray = new ArrayList<>();
                try {
                    oneItemArray.add(genres.get(getSelectedItemPosition()));
                } catch (IndexOutOfBoundsException e) {
                    // ignore
                }
                mPlaylistMenu.setGenres(oneItemArray);
                mPlaylistMenu.show(getFragmentManager(), "playlistsOptionsDialog");
                applyChanges = true;
                break;

            // Hands the dialog "MainRemoveOneGenre", which the receiver turns into
            // removeItem(selectedItemPosition).
            case R.id.deleteList:
                if (getSelectedItemPosition() != -1) {
                    Bundle dialogArgs = new Bundle();
                    dialogArgs.putString("RemoveAction", "MainRemoveOneGenre");
                    dialogArgs.putInt("DeleteWhat", Constants.DELETE_GENRE);
                    deleteDialog = (DeleteDialog) DeleteDialog.newInstance();
                    deleteDialog.setArguments(dialogArgs);
                    deleteDialog.show(getFragmentManager(), "DeleteDialog");
                }
                applyChanges = true;
                break;
        }
        return applyChanges;
    }

    /**
     * The overflow icon and the row itself share one onClick, told apart by view id; the row also
     * takes long presses.
     */
    private class GenresViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView genreImage;
        ImageView popupmenuGenreImage;
        TextView genreName;

        public GenresViewHolder(View itemView) {
            super(itemView);
            genreImage = (ImageView) itemView.findViewById(R.id.genreImage);
            genreName = (TextView) itemView.findViewById(R.id.genreName);
            popupmenuGenreImage = (ImageView) itemView.findViewById(R.id.popupmenuGenreImage);
            popupmenuGenreImage.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.popupmenuGenreImage) {
                // Recording the position before showing the popup lets onMenuItemClick and the
                // delete broadcast find the genre later.
                setSelectedItemPosition(getAdapterPosition());
                PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                popupMenu.setOnMenuItemClickListener(GenresFragment.this);

                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.list_popup_menu, popupMenu.getMenu());
                popupMenu.show();
            } else if (!actionModeSelected){
                if (genreClick != null) {
                    genreClick.genreClicked(genres.get(getAdapterPosition()));
                }
            } else {
                if (mListener != null) {
                    mListener.onItemClick(getAdapterPosition(), genres);
                }
            }
        }

        /**
         * Always returns true so a long press does not also fire onClick.
         */
        @Override
        public boolean onLongClick(View v) {
            if (mListener != null) {
                mListener.onItemLongClicked(getAdapterPosition(), genres);
            }
            return true;
        }
    }

    /**
     * Selection tracking comes from the SelectableAdapter methods it inherits; INameableAdapter
     * supplies the scrollbar letters.
     */
    private class GenresAdapter extends SelectableAdapter<GenresViewHolder> implements INameableAdapter {

        /**
         * Shadows the fragment's genres field; both are kept pointing at the same list by the
         * fragment's setGenres and the sort methods.
         */
        private List<PGenres> genres = Collections.emptyList();
        private LayoutInflater inflater;
        private Context context;

        public GenresAdapter(Context context, List<PGenres> genres) {
            this.context = context;
            this.genres = genres;
            inflater = LayoutInflater.from(context);
            // Stores the activity as the fragment's genreClick, so the context given here must
            // implement ActivityCallback.
            genreClick = (HandleClicks.ActivityCallback) context;
        }

        @Override
        public GenresViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.genre_row, parent, false);
            return new GenresViewHolder(view);
        }

        /**
         * Dark theme tints the headphone icon with the accent colour, makes the text white and
         * uses the dark overflow icon; light theme only tints the icon. The theme-aware
         * getDrawable overload is used on API levels above LOLLIPOP.
         */
        @Override
        public void onBindViewHolder(GenresViewHolder holder, int position) {
            holder.genreName.setText(genres.get(position).getGenre());
            if (theme == Constants.DARK_THEME) {
                Drawable drawable;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
                    drawable =
                            getResources().getDrawable(R.drawable.ic_headphones_white_second_24dp, getContext().getTheme());
                } else {
                    drawable =
                            getResources().getDrawable(R.drawable.ic_headphones_white_second_24dp);
                }
                if (drawable != null){
                    // MULTIPLY scales the icon's colour channels by the accent colour, so the icon
                    // takes on the accent tint.
                    drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                }
                holder.genreImage.setImageDrawable(drawable);
                holder.genreName.setTextColor(Color.WHITE);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    holder.popupmenuGenreImage.setBackground(getResources()
                            .getDrawable(R.drawable.ic_action_overflow_dark, getActivity().getTheme()));
                } else {
                    holder.popupmenuGenreImage.setBackground(getResources()
                            .getDrawable(R.drawable.ic_action_overflow_dark));
                }
            } else if (theme == Constants.LIGHT_THEME) {
                Drawable drawable;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    drawable = getResources().getDrawable(R.drawable.ic_headphones_white_second_24dp, getContext().getTheme());
                } else {
                    drawable = getResources().getDrawable(R.drawable.ic_headphones_white_second_24dp);
                }
                if (drawable != null) {
                    drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                }
                holder.genreImage.setImageDrawable(drawable);

            }
        }

        /**
         * For each genre it deletes that genre's songs from the database, collecting the returned
         * song ids, drops their played-song records and removes the genre from the list. It then
         * deletes the genre rows, ends the action mode, refreshes the list, shows a toast such as
         * "2 genre(s) removed" for two genres, and passes the ids to Methods.
         */
        public void removeItems(ArrayList<PGenres> genres) {
            int removed = 0;
            ArrayList<Long> ids = new ArrayList<>();
            for (PGenres genre : genres) {
                String name = genre.getGenre();
                ids.addAll(psqLiteAdapter.deleteSongsByGenre(name));
                psqLiteAdapter.deletePlayedSongsByGenre(name);
                this.genres.remove(genre);
                this.genres.remove(genre);
                removed += 1;
            }
            psqLiteAdapter.deleteGenres(genres);
            Methods.deleteGenres(getContext(), genres);
            if (actionMode != null) {
                actionMode.finish();
            }
            notifyDataSetChanged();
            ToasterMessage.message(removed + " genre(s) removed", getActivity());
            Methods.deleteSongsByGenre(getContext(), ids);
            Methods.deleteGenres(getContext(), genres);
        }

        /**
         * Runs the same sequence as removeItems for the genre at one position, then shows the
         * fixed toast "1 genre removed".
         */
        public void removeItem(int position) {
            PGenres genre = genres.get(position);
            String name = genre.getGenre();
            ArrayList<Long> ids = psqLiteAdapter.deleteSongsByGenre(name);
            psqLiteAdapter.deletePlayedSongsByGenre(name);
            this.genres.remove(genre);
            this.genres.remove(genre);
            psqLiteAdapter.deleteGenre(genre.getGenre());
            if (actionMode != null) {
                actionMode.finish();
            }
            notifyDataSetChanged();
            ArrayList<PGenres> oneItemArray = new ArrayList<>();
            oneItemArray.add(genre);
            Methods.deleteSongsByGenre(getContext(), ids);
            Methods.deleteGenres(getContext(), oneItemArray);
            ToasterMessage.message("1 genre removed", getActivity());
        }

        /**
         * Replaces the whole list and redraws every row, so per-item animations do not run.
         */
        public void setGenres(ArrayList<PGenres> genres) {
            this.genres = genres;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return genres.size();
        }

        /**
         * Returns a name's first character, with digits grouped under '#'; for example "Rock"
         * gives 'R' and "80s" gives '#'. An empty or null name or an out-of-range index lands in
         * the catch and also gives '#'.
         */
        @Override
        public Character getCharacterForElement(int element) {
            Character c;
            try {
                c = genres.get(element).getGenre().charAt(0);
                if (Character.isDigit(c)) {
                    c = '#';
                }
            } catch (Exception e) {
                c = '#';
            }
            return c;
        }
    }

    private class ActionModeCallback implements ActionMode.Callback {

        private final String TAG = ActionModeCallback.class.getSimpleName();

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Setting the flag here makes the holder's plain taps toggle selection from the moment
            // the mode appears.
            mode.getMenuInflater().inflate(R.menu.action_mode_menu, menu);
            actionModeSelected = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false to report that the menu needs no update.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean result = false;
            switch (item.getItemId()) {
                // Hands the whole current selection to the playlist dialog under "ADD_GENRES".
                case R.id.add_playlist:
                    PlaylistsMenu mPlaylistMenu = (PlaylistsMenu)
                                                PlaylistsMenu.newInstance("ADD_GENRES", getActivity());
                    ArrayList<PGenres> playlistGenres = adapter.getGenresForPlaylist();
                    mPlaylistMenu.setGenres(playlistGenres);
                    mPlaylistMenu.show(getFragmentManager(), "playlistsOptionsDialog");
                    result = true;
                    break;

                // Hands the dialog "MainRemoveAllGenres", which the receiver turns into
                // removeItems on the selection.
                case R.id.delete_songs:
                    Bundle dialogArgs = new Bundle();
                    dialogArgs.putString("RemoveAction", "MainRemoveAllGenres");
                    dialogArgs.putInt("DeleteWhat", Constants.DELETE_GENRE);
                    deleteDialog = (DeleteDialog) DeleteDialog.newInstance();
                    deleteDialog.setArguments(dialogArgs);
                    deleteDialog.show(getFragmentManager(), "DeleteDialog");
                    result = true;
                    break;

            }
            return result;
        }

        /**
         * Runs whenever the mode ends, whether through finish() or dismissal by the user; it
         * clears the selection and flags so the next long press starts a new mode.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.clearSelection();
            adapter.setGenresForPlaylist(new ArrayList<PGenres>());
            actionMode = null;
            actionModeSelected = false;
        }
    }

    /**
     * Dismisses any open delete dialog and unregisters the receiver registered in onCreate; the
     * two calls must stay paired, since unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        getActivity().unregisterReceiver(broadcastReceiver);
        actionModeSelected = false;
    }
}
