/*
 * Shows the device's audio playlists from MediaStore in a RecyclerView, with three fixed entries
 * (recently added, recently played, liked) always at positions 0 to 2 and the user's playlists
 * after them. The fragment and its adapter each hold their own list, and both setPlaylists methods
 * rebuild theirs by prepending the three presets to a list of custom playlists. Sorting cuts the
 * custom part (index 3 onward) out of the fragment's list, reorders it and feeds it back through
 * setPlaylists. Taps open playlists or popup menus, and long presses start an action mode for
 * multi-selection. Deletes go through a DeleteDialog that is handed a broadcast action name; the
 * receiver registered in onCreate handles those actions with MediaStore deletes followed by a
 * rescan through MainActivity.
 */
package com.pelrenex.fireplayer.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.activities.PlaylistActivity;
import com.pelrenex.fireplayer.activities.PresetPlaylistActivity;
import com.pelrenex.fireplayer.dialogs.DeleteDialog;
import com.pelrenex.fireplayer.dialogs.RenamePlaylistDialog;
import com.pelrenex.fireplayer.extras.Constants;
import com.pelrenex.fireplayer.extras.HandleClicks;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.Playlist;
import com.pelrenex.fireplayer.extras.SelectableAdapter;
import com.pelrenex.fireplayer.extras.SortListener;
import com.pelrenex.fireplayer.extras.Sorters;
import com.pelrenex.fireplayer.extras.Utilities;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.INameableAdapter;
import com.turingtechnologies.materialscrollbar.MaterialScrollBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Serves as its own PlaylistFragmentListener: mListener is set to this in onCreate, so row clicks
 * from the holders come back into onItemClick and onItemLongClicked here.
 */
public class PlaylistsFragment extends Fragment implements SortListener.SortPlaylists,
        HandleClicks.PlaylistFragmentListener {

    /**
     * After setPlaylists this holds the three presets at indices 0 to 2 followed by the custom
     * playlists. Holders index it with adapter positions, so it must stay the same length and
     * order as the adapter's own list.
     */
    private ArrayList<Playlist> playlists;
    private PlaylistsAdapter mPlaylistsAdapter;
    /**
     * Points at this fragment once onCreate runs. Holders check it for null before forwarding
     * clicks.
     */
    private HandleClicks.PlaylistFragmentListener mListener;
    private Sorters.PlaylistsSorters sorter;
    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;
    private PSQLiteAdapter psqLiteAdapter;
    private ActionMode actionMode;
    private ActionModeCallback actionModeCallback = new ActionModeCallback();
    /**
     * actionModeSelected is true from onCreateActionMode until onDestroyActionMode. While it is
     * set, a plain tap on a row toggles that row's selection instead of opening the playlist.
     */
    private boolean showDivider, actionModeSelected = false;
    private int theme;
    private DeleteDialog dialog;
    /**
     * Stays -1 until a row's overflow button is tapped. The popup menu handlers and removePlaylist
     * then read the stored position, because the menu reports its click later, after the tap has
     * ended.
     */
    private int selectedItemPosition;
    private RecyclerView mPlaylistsRecyclerview;
    private MaterialScrollBar materialScrollBar;
    /**
     * View types returned by getItemViewType. Positions 0 to 2 always get the preset type,
     * whatever playlist object is stored there.
     */
    private final int TYPE_PRESET_PLAYLIST = 0, TYPE_CUSTOM_PLAYLIST = 1;
    /**
     * Set in onAttach only when the host is an Activity. Custom-row taps check it for null before
     * use.
     */
    private HandleClicks.ActivityCallback activityCallback;

    public PlaylistsFragment() {
    }

    public static Fragment newInstance() {
        return new PlaylistsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The cast assumes the hosting activity implements ActivityCallback. If it does not,
        // attaching throws ClassCastException.
        if (context instanceof Activity) {
            activityCallback = (HandleClicks.ActivityCallback) context;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only these three actions reach broadcastReceiver. It is unregistered in onDestroy, so
        // the registration lasts for the fragment's whole lifetime and not just while its view
        // exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction("MainRemoveOnePlaylist");
        filter.addAction("MainRemoveAllPlaylists");
        filter.addAction("RefreshPlaylist");
        // From API 33 the receiver is registered not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(broadcastReceiver, filter);
        }
        // -1 means no row has had its popup menu opened yet. The delete menu item checks for
        // values above -1.
        selectedItemPosition = -1;
        mListener = this;
        psqLiteAdapter = new PSQLiteAdapter(getActivity());
        SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Two preference stores are read here. The default settings file supplies the divider and
        // theme flags, and the private "sharedPreferences" file carries the one-shot
        // RefreshPlaylist flag.
        mPrefs = getContext().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
        showDivider = settingsPrefs.getBoolean("SHOW_DIVIDER", true);
        theme = settingsPrefs.getInt("appliedTheme", Constants.LIGHT_THEME);
        playlists = new ArrayList<>();
        sorter = new Sorters.PlaylistsSorters();

        // On a fresh start the list is empty and MainActivity is asked to scan for playlists. On a
        // restore, the saved list, which still includes the presets, is reused as it is.
        if (savedInstanceState == null) {
            mPlaylistsAdapter = new PlaylistsAdapter(getActivity(), playlists);
            ((MainActivity) getActivity()).scanForPlaylists();
        } else {
            actionModeSelected = savedInstanceState.getBoolean("actionMode", false);
            playlists = savedInstanceState.getParcelableArrayList("FirePlaylists");
            mPlaylistsAdapter = new PlaylistsAdapter(getActivity(), playlists);

            // getParcelableArrayList returns null when the key is missing, so the size() check
            // throws NullPointerException. The catch then gives the fragment an empty list.
            try {
                // A rescan runs when the restored list is empty or the flag is set. The flag is
                // cleared before the scan, so a single set causes a single rescan.
                if (playlists.size() == 0 || mPrefs.getBoolean("RefreshPlaylist", false)) {
                    mEditor.putBoolean("RefreshPlaylist", false);
                    mEditor.apply();
                    ((MainActivity) getActivity()).scanForPlaylists();
                }
            } catch (NullPointerException e) {
                playlists = new ArrayList<>();
            }

        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.playlists_fragment, container, false);
        // The RecyclerView uses the adapter built in onCreate, so onCreate must have run before
        // the view is inflated.
        mPlaylistsRecyclerview = (RecyclerView) v.findViewById(R.id.playlists_recyclerview_second);
        mPlaylistsRecyclerview.setAdapter(mPlaylistsAdapter);
        mPlaylistsRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The scroll bar's AlphabetIndicator asks the adapter, through INameableAdapter, for each
        // row's letter via getCharacterForElement.
        materialScrollBar = new MaterialScrollBar(getActivity(), mPlaylistsRecyclerview, true);
        materialScrollBar.addIndicator(new AlphabetIndicator(getActivity()));
        materialScrollBar.setHandleColour(Utilities.accentColor);


        return v;
    }

    /**
     * The null check matters because materialScrollBar exists only after onCreateView has run. A
     * call before then is ignored.
     */
    public void setHandleColor(int handleColor) {
        if (materialScrollBar != null) {
            materialScrollBar.setHandleColour(handleColor);
        }
    }

    /**
     * Runs when the receiver gets "MainRemoveOnePlaylist". It deletes the playlist at the position
     * saved when its popup menu opened, counted in the fragment's list, presets included.
     */
    public void removePlaylist() {
        ArrayList<Playlist> playlistsToDelete = new ArrayList<>();
        playlistsToDelete.add(playlists.get(getSelectedItemPosition()));
        mPlaylistsAdapter.deletePlaylists(playlistsToDelete, getContext());
    }

    /**
     * Hands the fragment's list to the adapter, then sortByTitle rebuilds both lists from the
     * entries after index 3, sorted by title.
     */
    public void refreshPlaylists() {
        mPlaylistsAdapter.setPlaylists(playlists);
        sortByTitle();

    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    public void setSelectedItemPosition(int selectedItemPosition) {
        this.selectedItemPosition = selectedItemPosition;
    }

    /**
     * Expects custom playlists only and builds a fresh list rather than changing the old one.
     * Example: an input of [B, A] gives [Recently added, Recently played, Liked, B, A]. The
     * presets are new Playlist objects with only a name set from string resources.
     */
    public void setPlaylists(ArrayList<Playlist> playlists) {
        this.playlists = new ArrayList<>();
        Playlist playlistRecentlyAdded = new Playlist();
        playlistRecentlyAdded.setName(getActivity().getString(R.string.recentlyAdded));
        Playlist playlistRecentlyPlayed = new Playlist();
        playlistRecentlyPlayed.setName(getContext().getString(R.string.recentlyPlayed));
        Playlist playlistLiked = new Playlist();
        playlistLiked.setName(getContext().getString(R.string.liked));
        this.playlists.add(playlistRecentlyAdded);
        this.playlists.add(playlistRecentlyPlayed);
        this.playlists.add(playlistLiked);
        this.playlists.addAll(playlists);
        // The adapter gets the same custom-only list and adds its own three presets, so both lists
        // end up the same length with the same order.
        mPlaylistsAdapter.setPlaylists(playlists);

    }

    @Override
    public void sortByTitle() {
        // Math.min keeps subList in range for short lists. A list of 2 gives subList(2, 2), which
        // is empty, and a list of 5 gives elements 3 and 4. The copy is needed because subList is
        // a view of the list that setPlaylists is about to replace.
        ArrayList<Playlist> customPlaylists = new ArrayList<>(playlists.subList(Math.min(3, playlists.size()), playlists.size()));
        sorter.sortByTitle(customPlaylists);
        setPlaylists(customPlaylists);
    }

    @Override
    public void sortByDateAdded() {
        // MediaStore gives playlists rising ids as they are added, so id order is date added order.
        ArrayList<Playlist> customPlaylists = new ArrayList<>(playlists.subList(Math.min(3, playlists.size()), playlists.size()));
        // Long.compare sorts ascending, so the oldest playlist comes first. It also avoids the
        // overflow that subtracting two longs could cause.
        Collections.sort(customPlaylists, new Comparator<Playlist>() {
            @Override
            public int compare(Playlist lhs, Playlist rhs) {
                return Long.compare(lhs.getId(), rhs.getId());
            }
        });
        setPlaylists(customPlaylists);
    }

    /**
     * Selection tracking (toggle, count, clear and the to-remove list) comes from
     * SelectableAdapter. The adapter's playlists field starts as the same list object the fragment
     * passes in, and setPlaylists later swaps it for a new one.
     */
    private class PlaylistsAdapter extends SelectableAdapter<RecyclerView.ViewHolder> implements INameableAdapter {
        ArrayList<Playlist> playlists;
        Context context;
        LayoutInflater inflater;

        public PlaylistsAdapter(Context context, ArrayList<Playlist> specificPlaylists) {
            this.context = context;
            this.playlists = specificPlaylists;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            // The preset or custom choice depends only on position. Example: position 2 gets a
            // preset row and position 3 gets a custom row.
            if (position < 3) {
                return TYPE_PRESET_PLAYLIST;
            } else {
                return TYPE_CUSTOM_PLAYLIST;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The holder can only stay null for a view type other than the two that
            // getItemViewType returns.
            RecyclerView.ViewHolder holder = null;

            if (viewType == TYPE_PRESET_PLAYLIST) {
                View v = inflater.inflate(R.layout.preset_playlist_row, parent, false);
                holder = new PresetPlaylistHolder(v);
            } else if (viewType == TYPE_CUSTOM_PLAYLIST) {
                View v = inflater.inflate(R.layout.custom_playlist_row, parent, false);
                holder = new CustomPlaylistHolder(v);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Custom rows show the name and a theme-specific icon. Only the dark theme also
            // recolours the text and the overflow button.
            if (holder instanceof CustomPlaylistHolder) {
                ((CustomPlaylistHolder) holder).playlistName.setText(playlists.get(position).getName());

                if (theme == Constants.DARK_THEME) {
                    ((CustomPlaylistHolder) holder).playlistImage.setImageResource(R.drawable.ic_playlist_play_white_24dp);
                    ((CustomPlaylistHolder) holder).playlistName.setTextColor(Color.WHITE);
                    // The two-argument getDrawable needs API 21. Because the test is strictly
                    // greater than LOLLIPOP, API 21 itself takes the one-argument branch.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        ((CustomPlaylistHolder) holder).popupMenuImage.setBackground(getResources().getDrawable(R.drawable.ic_action_overflow_dark, getActivity().getTheme()));
                    } else {
                        ((CustomPlaylistHolder) holder).popupMenuImage.setBackground(getResources().getDrawable(R.drawable.ic_action_overflow_dark));
                    }
                } else if (theme == Constants.LIGHT_THEME) {
                    ((CustomPlaylistHolder) holder).playlistImage.setImageResource(R.drawable.ic_playlist_play_grey600_24dp);
                }

                if (theme == Constants.DARK_THEME) {
                    ((CustomPlaylistHolder) holder).playlistName.setTextColor(Color.WHITE);
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        ((CustomPlaylistHolder) holder).popupMenuImage.setBackground(getResources().getDrawable(R.drawable.ic_action_overflow_dark, getActivity().getTheme()));
                    } else {
                        ((CustomPlaylistHolder) holder).popupMenuImage.setBackground(getResources().getDrawable(R.drawable.ic_action_overflow_dark));
                    }
                }

            } else if (holder instanceof PresetPlaylistHolder) {

                ((PresetPlaylistHolder) holder).playlistName.setText(playlists.get(position).getName());

                // Preset icons are chosen by position: 0 is the library-plus icon, 1 the clock and
                // 2 the heart. They match the order in which setPlaylists adds the presets.
                if (theme == Constants.DARK_THEME) {
                    if (position == 0) {
                        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_library_plus_white_24dp);
                        int filterColor = ContextCompat.getColor(context, R.color.seventywhite);

                        if (drawable != null) {
                            // MULTIPLY on a white icon yields the filter colour itself. That lets
                            // the same white drawables appear as seventywhite on the dark theme
                            // and fiftyfourblack on the light theme.
                            drawable.setColorFilter(new PorterDuffColorFilter(filterColor, PorterDuff.Mode.MULTIPLY));
                        }

                        ((PresetPlaylistHolder) holder).playlistImage.setImageDrawable(drawable);
                    } else if (position == 1) {
                        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_clock_white_24dp);
                        int filterColor = ContextCompat.getColor(context, R.color.seventywhite);

                        if (drawable != null) {
                            drawable.setColorFilter(new PorterDuffColorFilter(filterColor,
                                    PorterDuff.Mode.MULTIPLY));
                        }


                        ((PresetPlaylistHolder) holder).playlistImage.setImageDrawable(drawable);
                    } else if (position == 2) {
                        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_heart_white_24dp);
                        int filterColor = ContextCompat.getColor(context, R.color.seventywhite);

                        if (drawable != null) {
                            drawable.setColorFilter(new PorterDuffColorFilter(filterColor, PorterDuff.Mode.MULTIPLY));
                        }

                        ((PresetPlaylistHolder) holder).playlistImage.setImageDrawable(drawable);
                    }

                    ((PresetPlaylistHolder) holder).playlistName.setTextColor(Color.WHITE);
                    // On API 22 and up the overflow icon is set as the view background. Below that
                    // it is set as the image instead.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        ((PresetPlaylistHolder) holder).playlistMenu.setBackground(getResources().getDrawable(R.drawable.ic_action_overflow_dark, getActivity().getTheme()));
                    } else {
                        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_action_overflow_dark);
                        ((PresetPlaylistHolder) holder).playlistMenu.setImageDrawable(drawable);
                    }
                } else {

                    if (position == 0) {
                        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_library_plus_white_24dp);
                        int filterColor = ContextCompat.getColor(context, R.color.fiftyfourblack);

                        if (drawable != null) {
                            drawable.setColorFilter(new PorterDuffColorFilter(filterColor, PorterDuff.Mode.MULTIPLY));
                        }

                        ((PresetPlaylistHolder) holder).playlistImage.setImageDrawable(drawable);
                    } else if (position == 1) {
                        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_clock_white_24dp);
                        int filterColor = ContextCompat.getColor(context, R.color.fiftyfourblack);

                        if (drawable != null) {
                            drawable.setColorFilter(new PorterDuffColorFilter(filterColor, PorterDuff.Mode.MULTIPLY));
                        }

                        ((PresetPlaylistHolder) holder).playlistImage.setImageDrawable(drawable);
                    } else if (position == 2) {
                        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_heart_white_24dp);
                        int filterColor = ContextCompat.getColor(context, R.color.fiftyfourblack);

                        if (drawable != null) {
                            drawable.setColorFilter(new PorterDuffColorFilter(filterColor, PorterDuff.Mode.MULTIPLY));
                        }

                        ((PresetPlaylistHolder) holder).playlistImage.setImageDrawable(drawable);
                    }
                }

            }
        }

        @Override
        public int getItemCount() {
            // Includes the three presets, so a device with no custom playlists still shows three
            // rows.
            return playlists.size();
        }

        /**
         * Each playlist to delete is matched against MediaStore by name, ignoring case, and not by
         * its stored id. The first matching row's _ID is then deleted. After all are processed,
         * MainActivity is asked to rescan.
         */
        public void deletePlaylists(ArrayList<Playlist> playlistsToRemoveList, Context context) {

            for (Playlist p : playlistsToRemoveList) {
                String pName = p.getName();
                long playlistId = 0;
                ContentResolver resolver = context.getContentResolver();
                Uri playlistsUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
                // A full query is run for every playlist to delete, so deleting n playlists costs
                // n queries of the whole playlists table.
                Cursor c = resolver.query(playlistsUri, new String[]{"*"}, null, null, null);

                if (c != null) {
                    c.moveToFirst();

                    do {
                        // The comparison ignores case. Example: a list entry "Rock" matches a
                        // MediaStore row named "rock".
                        String plname = c.getString(c.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                        if (plname.equalsIgnoreCase(pName)) {
                            playlistId = c.getLong(c.getColumnIndex(MediaStore.Audio.Playlists._ID));
                            break;
                        }
                    } while (c.moveToNext());

                    c.close();
                }

                // delete the playlist
                if (playlistId != 0) {
                    Uri deleteUri = ContentUris.withAppendedId(playlistsUri, playlistId);
                    resolver.delete(deleteUri, null, null);
                    // This removes the entry from the adapter's list by equals(). The fragment's
                    // list is left unchanged until the next scan refreshes it.
                    playlists.remove(p);
                    playlists.remove(p);
                }

            }

            ((MainActivity) getActivity()).scanForPlaylists();

        }

        public ArrayList<Playlist> getPlaylists() {
            return playlists;
        }

        /**
         * Same layout as the fragment's setPlaylists: three fresh presets followed by the given
         * custom playlists. The list object is replaced, so the fragment's list and the adapter's
         * list are never the same object afterwards.
         */
        public void setPlaylists(ArrayList<Playlist> playlists) {
            this.playlists = new ArrayList<>();
            Playlist playlistRecentlyAdded = new Playlist();
            playlistRecentlyAdded.setName(getContext().getString(R.string.recentlyAdded));
            Playlist playlistRecentlyPlayed = new Playlist();
            playlistRecentlyPlayed.setName(getContext().getString(R.string.recentlyPlayed));
            Playlist playlistLiked = new Playlist();
            playlistLiked.setName(getContext().getString(R.string.liked));
            this.playlists.add(playlistRecentlyAdded);
            this.playlists.add(playlistRecentlyPlayed);
            this.playlists.add(playlistLiked);
            this.playlists.addAll(playlists);

            // runOnUiThread runs notifyDataSetChanged at once when called on the main thread and
            // posts it otherwise. When getActivity() returns null, the NullPointerException is
            // swallowed and the new list is shown at the next bind.
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            } catch (NullPointerException e) {
            }

        }

        /**
         * Returns the first character of the playlist name, case kept, with digits folded to '#'.
         * Examples: "rock" gives 'r' and "90s Hits" gives '#'. Any exception, such as an empty or
         * null name or a bad index, also yields '#'.
         */
        @Override
        public Character getCharacterForElement(int element) {
            try {
                Character c = playlists.get(element).getName().charAt(0);
                if (Character.isDigit(c)) {
                    c = '#';
                }
                return c;
            } catch (Exception e) {
            }

            return '#';
        }

        /**
         * Row for one of the three presets. Opening, playing and shuffling all launch
         * PresetPlaylistActivity with an OpenPlaylist key chosen by position.
         */
        class PresetPlaylistHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView playlistName;
            ImageView playlistImage;
            ImageView playlistMenu;
            LinearLayout presetPlaylistLayout;

            public PresetPlaylistHolder(View itemView) {
                super(itemView);
                playlistName = (TextView) itemView.findViewById(R.id.playlistName);
                playlistImage = (ImageView) itemView.findViewById(R.id.playlistImage);
                playlistMenu = (ImageView) itemView.findViewById(R.id.playlistMenu);
                presetPlaylistLayout = (LinearLayout) itemView.findViewById(R.id.presetPlaylistLayout);

                // The cast requires preset_playlist_row's root to be a CardView. Below API 23 the
                // theme-less getColor is used.
                if (theme == Constants.DARK_THEME) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        ((CardView) itemView).setCardBackgroundColor(getResources().getColor(R.color.bright_foreground_light_disabled));
                    } else {
                        ((CardView) itemView).setCardBackgroundColor(getResources().getColor(R.color.bright_foreground_light_disabled, getActivity().getTheme()));
                    }

                }

                playlistMenu.setOnClickListener(this);
                presetPlaylistLayout.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                if (v.getId() == R.id.playlistMenu) {
                    // Stores the position before showing the popup, because PresetPlaylistMenu
                    // reads it only when a menu item is picked.
                    setSelectedItemPosition(getAdapterPosition());
                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                    popupMenu.setOnMenuItemClickListener(new PresetPlaylistMenu());
                    MenuInflater menuInflater = popupMenu.getMenuInflater();
                    menuInflater.inflate(R.menu.preset_playlist_popup_menu, popupMenu.getMenu());
                    popupMenu.show();
                } else if (v.getId() == R.id.presetPlaylistLayout) {
                    // Outside action mode, a tap opens the preset with action "startNormal".
                    // During action mode it goes to onItemClick, which toggles selection only
                    // while an ActionMode object exists.
                    if (!actionModeSelected) {
                        if (getAdapterPosition() == 0) {
                            startActivity(new Intent(getActivity(), PresetPlaylistActivity.class)
                                    .putExtra("OpenPlaylist", "RecentlyAdded")
                                    .setAction("startNormal"));
                        } else if (getAdapterPosition() == 1) {
                            startActivity(new Intent(getActivity(), PresetPlaylistActivity.class)
                                    .putExtra("OpenPlaylist", "RecentlyPlayed")
                                    .setAction("startNormal"));
                        } else if (getAdapterPosition() == 2) {
                            startActivity(new Intent(getActivity(), PresetPlaylistActivity.class)
                                    .putExtra("OpenPlaylist", "Liked")
                                    .setAction("startNormal"));
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onItemClick(getAdapterPosition(), PlaylistsFragment.this.playlists);
                        }
                    }
                }
            }

            /**
             * Maps the stored position (0, 1 or 2) to the OpenPlaylist key, and the menu item to
             * the intent action: play, shuffle or "startNormal". Returns false only for items it
             * does not know.
             */
            private class PresetPlaylistMenu implements PopupMenu.OnMenuItemClickListener {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.playPlaylist:
                            if (getSelectedItemPosition() == 0) {
                                startActivity(new Intent(getActivity(), PresetPlaylistActivity.class)
                                        .putExtra("OpenPlaylist", "RecentlyAdded")
                                        .setAction("com.pelrenex.musicservice.action.play"));
                            } else if (getSelectedItemPosition() == 1) {
                                startActivity(new Intent(getActivity(), PresetPlaylistActivity.class)
                                        .putExtra("OpenPlaylist", "RecentlyPlayed")
                                        .setAction("com.pelrenex.musicservice.action.play"));
                            } else if (getSelectedItemPosition() == 2) {
                                startActivity(new Intent(getActivity(), PresetPlaylistActivity.class)
                                        .putExtra("OpenPlaylist", "Liked")
                                        .setAction("com.pelrenex.musicservice.action.play"));
                            }
                            break;
                        case R.id.shufflePlaylist:
                            if (getSelectedItemPosition() == 0) {
                                startActivity(new Intent(getActivity(), PresetPlaylistActivity.class)
                                        .putExtra("OpenPlaylist", "RecentlyAdded")
                                        .setAction("com.pelrenex.musicservice.action.shuffle"));
                            } else if (getSelectedItemPosition() == 1) {
                                startActivity(new Intent(getActivity(), PresetPlaylistActivity.class)
                                        .putExtra("OpenPlaylist", "RecentlyPlayed")
                                        .setAction("com.pelrenex.musicservice.action.shuffle"));
                            } else if (getSelectedItemPosition() == 2) {
                                startActivity(new Intent(getActivity(), PresetPlaylistActivity.class)
                                        .putExtra("OpenPlaylist", "Liked")
                                        .setAction("com.pelrenex.musicservice.action.shuffle"));
                            }
                            break;
                        case R.id.viewPlaylist:
                            if (getSelectedItemPosition() == 0) {
                                startActivity(new Intent(getActivity(), PresetPlaylistActivity.class)
                                        .putExtra("OpenPlaylist", "RecentlyAdded")
                                        .setAction("startNormal"));
                            } else if (getSelectedItemPosition() == 1) {
                                startActivity(new Intent(getActivity(), PresetPlaylistActivity.class)
                                        .putExtra("OpenPlaylist", "RecentlyPlayed")
                                        .setAction("startNormal"));
                            } else if (getSelectedItemPosition() == 2) {
                                startActivity(new Intent(getActivity(), PresetPlaylistActivity.class)
                                        .putExtra("OpenPlaylist", "Liked")
                                        .setAction("startNormal"));
                            }
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            }

        }

        /**
         * Row for a user playlist. The whole row handles taps and long presses, and the overflow
         * image opens the edit menu.
         */
        class CustomPlaylistHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            TextView playlistName;
            ImageView playlistImage;
            ImageView popupMenuImage;

            public CustomPlaylistHolder(View itemView) {
                super(itemView);
                playlistName = (TextView) itemView.findViewById(R.id.playlistName);
                playlistImage = (ImageView) itemView.findViewById(R.id.playlistImage);
                popupMenuImage = (ImageView) itemView.findViewById(R.id.popupMenuImagePlaylist);
                popupMenuImage.setOnClickListener(this);
                itemView.setOnClickListener(this);
                itemView.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.popupMenuImagePlaylist) {
                    setSelectedItemPosition(getAdapterPosition());
                    PopupMenu popupMenu = new PopupMenu(getActivity(), v);
                    popupMenu.setOnMenuItemClickListener(new CustomPlaylistMenu());
                    MenuInflater menuInflater = popupMenu.getMenuInflater();
                    menuInflater.inflate(R.menu.custom_playlist_popup_menu, popupMenu.getMenu());
                    popupMenu.show();
                } else {
                    if (!actionModeSelected) {
                        if (activityCallback != null) {
                            // Indexing the fragment's list with the adapter position works because
                            // both lists have the presets at the same three leading slots.
                            activityCallback.playlistClicked(PlaylistsFragment.this.playlists.get(getAdapterPosition()));
                        }
                    } else {
                        if (mListener != null) {
                            mListener.onItemClick(getAdapterPosition(), PlaylistsFragment.this.playlists);
                        }
                    }
                }
            }

            @Override
            public boolean onLongClick(View v) {
                // Always returns true, so the long press is consumed even when mListener is null.
                if (mListener != null) {
                    mListener.onItemLongClicked(getAdapterPosition(), PlaylistsFragment.this.playlists);
                }
                return true;
            }

            /**
             * Each launch passes the playlist's name and MediaStore id to PlaylistActivity. The
             * IndexOutOfBoundsException catch makes a menu click do nothing when the stored
             * position no longer fits the list.
             */
            private class CustomPlaylistMenu implements PopupMenu.OnMenuItemClickListener {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.playPlaylist:
                            try {
                                startActivity(new Intent(getActivity(), PlaylistActivity.class)
                                        .putExtra("PlaylistName", PlaylistsFragment.this.playlists.get(getSelectedItemPosition()).getName())
                                        .putExtra("PlaylistId", PlaylistsFragment.this.playlists.get(getSelectedItemPosition()).getId())
                                        .setAction("com.pelrenex.musicservice.action.play"));
                            } catch (IndexOutOfBoundsException e) {
                            }
                            break;
                        case R.id.shufflePlaylist:
                            try {
                                startActivity(new Intent(getActivity(), PlaylistActivity.class)
                                        .putExtra("PlaylistName", PlaylistsFragment.this.playlists.get(getSelectedItemPosition()).getName())
                                        .putExtra("PlaylistId", PlaylistsFragment.this.playlists.get(getSelectedItemPosition()).getId())
                                        .setAction("com.pelrenex.musicservice.action.shuffle"));
                            } catch (IndexOutOfBoundsException e) {
                            }
                            break;
                        case R.id.viewPlaylist:
                            try {
                                startActivity(new Intent(getActivity(), PlaylistActivity.class)
                                        .putExtra("PlaylistName", PlaylistsFragment.this.playlists.get(getSelectedItemPosition()).getName())
                                        .putExtra("PlaylistId", PlaylistsFragment.this.playlists.get(getSelectedItemPosition()).getId())
                                        .setAction("startNormal"));
                            } catch (IndexOutOfBoundsException e) {
                            }
                            break;
                        case R.id.renamePlaylist:
                            RenamePlaylistDialog renameDialog = new RenamePlaylistDialog();
                            Bundle args = new Bundle();
                            // The whole Playlist is handed to the rename dialog as a Parcelable
                            // under "Playlist".
                            args.putParcelable("Playlist", PlaylistsFragment.this.playlists.get(getSelectedItemPosition()));
                            renameDialog.setArguments(args);
                            renameDialog.show(getFragmentManager(), "renamePlaylistDialog");
                            break;
                        case R.id.deletePlaylist:
                            // Only opens the confirmation dialog. The delete itself happens in
                            // removePlaylist, once the "MainRemoveOnePlaylist" broadcast arrives,
                            // using the position stored when this menu opened.
                            if (getSelectedItemPosition() > -1) {
                                Bundle dialogArgs = new Bundle();
                                dialogArgs.putString("RemoveAction", "MainRemoveOnePlaylist");
                                dialogArgs.putInt("DeleteWhat", Constants.DELETE_PLAYLIST);

                                // Kept in a field so onDestroy can dismiss it if it is still
                                // showing.
                                dialog = (DeleteDialog) DeleteDialog.newInstance();
                                dialog.setArguments(dialogArgs);
                                dialog.show(getFragmentManager(), "DeleteDialog");
                            }
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            }
        }
    }

    /**
     * Must only be called while actionMode is non-null. When the count drops to 0 the mode is
     * finished, which runs onDestroyActionMode. Otherwise the title shows the count, for example
     * "2".
     */
    private void toggleSelection(int position, List<Playlist> playlists) {
        mPlaylistsAdapter.playlistsToggleSelection(position, playlists, getActivity());

        int count = mPlaylistsAdapter.getSelectedItemCount();

        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    @Override
    public boolean onItemLongClicked(int position, List<Playlist> playlists) {
        // The first long press starts the action mode, and each long press, including that first
        // one, toggles the pressed row.
        if (actionMode == null) {
            actionMode = getActivity().startActionMode(actionModeCallback);
        }

        toggleSelection(position, playlists);
        return true;
    }

    @Override
    public void onItemClick(int position, List<Playlist> playlists) {
        // A plain tap changes the selection only while an action mode is active. Otherwise it does
        // nothing here.
        if (actionMode != null) {
            toggleSelection(position, playlists);
        }
    }

    /**
     * Drives the contextual bar for multi-selection. Its create and destroy callbacks set and
     * clear actionModeSelected, which controls how row taps behave.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @SuppressWarnings("unused")
        private final String TAG = ActionModeCallback.class.getSimpleName();

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.playlists_action_mode_menu, menu);
            actionModeSelected = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed on this pass.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                // Opens the same DeleteDialog with "MainRemoveAllPlaylists". When that broadcast
                // arrives, the receiver deletes the adapter's to-remove list built up by the
                // selection toggles.
                case R.id.deletePlaylists:
                    Bundle args = new Bundle();
                    args.putString("RemoveAction", "MainRemoveAllPlaylists");
                    args.putInt("DeleteWhat", Constants.DELETE_PLAYLIST);

                    dialog = (DeleteDialog) DeleteDialog.newInstance();
                    dialog.setArguments(args);
                    dialog.show(getFragmentManager(), "DeleteDialog");
                    return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears both the highlighted selection and the pending to-remove list. Nulling
            // actionMode makes the next long press start a fresh mode.
            mPlaylistsAdapter.clearSelection();
            mPlaylistsAdapter.setPlaylistsToRemove(new ArrayList<Playlist>());
            actionMode = null;
            actionModeSelected = false;
        }
    }


    /**
     * Saves the full list, presets included. onCreate reuses it as it is, so the presets stay at
     * indices 0 to 2 after a restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("actionMode", actionModeSelected);
        outState.putParcelableArrayList("FirePlaylists", playlists);
    }

    /**
     * Deletes any playlist whose name matches pName ignoring case, then inserts a new one.
     * Example: adding "Rock" while "rock" exists removes the old entry and creates a new row.
     */
    public void addPlaylist(String pName, Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri playlistsUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        Cursor c = resolver.query(playlistsUri, new String[]{"*"}, null, null, null);
        long playlistId = 0;

        if (c != null) {
            // an empty cursor means no playlist exists yet
            if (c.moveToFirst()) {
                do {
                    String plname = c.getString(c.getColumnIndex(MediaStore.Audio.Playlists.NAME));
                    if (plname.equalsIgnoreCase(pName)) {
                        playlistId = c.getLong(c.getColumnIndex(MediaStore.Audio.Playlists._ID));
                        break;
                    }
                } while (c.moveToNext());
            }

            c.close();
        }

        if (playlistId != 0) {
            Uri deleteUri = ContentUris.withAppendedId(playlistsUri, playlistId);
            resolver.delete(deleteUri, null, null);
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, pName);
        // The same System.currentTimeMillis() reading, in milliseconds, is requested twice, so the
        // two values can differ by a few milliseconds.
        values.put(MediaStore.Audio.Playlists.DATE_MODIFIED, System.currentTimeMillis());
        values.put(MediaStore.Audio.Playlists.DATE_ADDED, System.currentTimeMillis());
        // No rescan is triggered here, so the new playlist shows up only after a later scan.
        resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Dismissing the dialog keeps it from outliving the fragment. Unregistering matches the
     * registration made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }

        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Handles the three actions registered in onCreate. "RefreshPlaylist" triggers a rescan,
     * "MainRemoveOnePlaylist" deletes the playlist whose popup menu was opened, and
     * "MainRemoveAllPlaylists" deletes the action-mode selection.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The filter admits only the three registered actions, so the action string is always
            // one of them.
            if (action.equals("RefreshPlaylist")) {
                ((MainActivity) getActivity()).scanForPlaylists();
            } else if (action.equals("MainRemoveOnePlaylist")) {
                removePlaylist();
            } else if (action.equals("MainRemoveAllPlaylists")) {
                mPlaylistsAdapter.deletePlaylists(mPlaylistsAdapter.getPlaylistsToRemove(), getContext());
            }

        }
    };

}
