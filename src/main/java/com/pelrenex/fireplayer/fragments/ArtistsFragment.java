/*
 * Shows the user's artists in a grid with an alphabet fast-scroll bar, and lets them open, play,
 * shuffle, add to a playlist or delete one artist from a per-item popup menu, or long-press to
 * select several artists for the same actions. The artist list is shared between the fragment and
 * its inner adapter. It comes from saved state, from the database when the "UpdateArtists" flag is
 * set, or later through setArtists. Deletions open a DeleteDialog whose "RemoveAction" names one
 * of the two broadcast actions the receiver listens for. onCreate must run first, because it
 * registers that receiver and builds the adapter and preferences that every other method uses;
 * onDestroy unregisters the receiver.
 */
package com.pelrenex.fireplayer.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import com.android.volley.RequestQueue;
import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.ArtistActivity;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.dialogs.DeleteDialog;
import com.pelrenex.fireplayer.dialogs.PlaylistsMenu;
import com.pelrenex.fireplayer.extras.Constants;
import com.pelrenex.fireplayer.extras.HandleClicks;
import com.pelrenex.fireplayer.extras.Methods;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.PSQLiteAdapter;
import com.pelrenex.fireplayer.extras.PaletteBitmap;
import com.pelrenex.fireplayer.extras.PaletteBitmapTranscoder;
import com.pelrenex.fireplayer.extras.SelectableAdapter;
import com.pelrenex.fireplayer.extras.SortListener;
import com.pelrenex.fireplayer.extras.Sorters;
import com.pelrenex.fireplayer.extras.ToasterMessage;
import com.pelrenex.fireplayer.extras.Utilities;
import com.pelrenex.fireplayer.network.VolleySingleton;
import com.turingtechnologies.materialscrollbar.AlphabetIndicator;
import com.turingtechnologies.materialscrollbar.INameableAdapter;
import com.turingtechnologies.materialscrollbar.MaterialScrollBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// 里面包括view的加载，scrollbar的初始化，视图之间的通信
// 视图的加载和刷新使用了recyclerview
public class ArtistsFragment extends Fragment implements SortListener.SortArtists, HandleClicks.ArtistsListFragmentListener, PopupMenu.OnMenuItemClickListener {

    private RecyclerView recyclerView;
    private MaterialScrollBar materialScrollBar;
    private ArtistsAdapter adapter;
    private ArrayList<PArtists> artists;
    private ActionMode actionMode;
    private ActionModeCallback actionModeCallback = new ActionModeCallback();
    private HandleClicks.ArtistsListFragmentListener mListener;
    /**
     * position is the adapter position of the item whose popup menu was last opened, with -1
     * meaning none. theme is the applied theme read from the settings and is used when binding
     * rows.
     */
    private int position, theme;
    private SharedPreferences settingsPrefs;
    private PSQLiteAdapter psqLiteAdapter;
    private SharedPreferences sortPrefs, prefs;
    private String sortArtistsMode, screenSize;
    private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;
    /**
     * True while the multi-select action mode is open. It decides whether a tap on an item opens
     * the artist or toggles its selection, and it is saved and restored with the instance state.
     */
    private boolean actionModeSelected = false;
    private Sorters.ArtistsSorter sorter;
    private DeleteDialog deleteDialog;
    private SharedPreferences.Editor sortPrefsEditor, mEditor;
    /**
     * Set by the ArtistsAdapter constructor from its context, so it is only non-null once an
     * adapter exists.
     */
    private HandleClicks.ActivityCallback artistClick;
    private HandleClicks.UpdateFragments fragmentUpdater;

    public static Fragment newInstance() {
        return new ArtistsFragment();
    }

    /**
     * Read by the popup menu handlers and by the "MainRemoveOneArtist" broadcast to find which
     * artist to act on.
     */
    public int getSelectedItemPosition() {
        return position;
    }

    public void setSelectedItemPosition(int position) {
        this.position = position;
    }

    //接收删除艺术家的广播，更新UI
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // "MainRemoveOneArtist" removes the artist at the stored popup position.
            // "MainRemoveAllArtists" removes every artist in the adapter's current
            // multi-selection. Both go through removeItems, so the database rows are deleted as
            // well as the list entries.
            String action = intent.getAction();

            if (action.equals("MainRemoveOneArtist"))
                adapter.removeItem(getSelectedItemPosition());
            else if (action.equals("MainRemoveAllArtists"))
                adapter.removeItems(adapter.getArtistsForPlaylist());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered here and unregistered in onDestroy, so it only reacts while
        // the fragment exists.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MainRemoveAllArtists");
        intentFilter.addAction("MainRemoveOneArtist");
        // From API 33 the receiver is registered not exported, so only broadcasts from this app
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(broadcastReceiver, intentFilter);
        }

        // The host activity must implement UpdateFragments, or this cast throws. The fragment
        // hands itself over so the activity can reach it, for example to call setArtists.
        fragmentUpdater = (HandleClicks.UpdateFragments) getActivity();
        fragmentUpdater.setArtistsFragment(this);

        sorter = new Sorters.ArtistsSorter();
        psqLiteAdapter = new PSQLiteAdapter(getActivity());

        // -1 marks that no popup item is selected yet, which the menu handlers check before
        // indexing the list.
        position = -1;

        if (savedInstanceState != null)
            actionModeSelected = savedInstanceState.getBoolean("actionMode", false);

        mListener = this;

        sortPrefs = getActivity().getSharedPreferences("SortPreferences", Context.MODE_PRIVATE); // 改sort 共享参数preference
        prefs = getActivity().getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        sortPrefsEditor = sortPrefs.edit();
        mEditor = prefs.edit();

        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        theme = settingsPrefs.getInt("appliedTheme", Constants.LIGHT_THEME);

        sortArtistsMode = sortPrefs.getString("sortArtistsMode", null); // 获取排序方式

        volleySingleton = VolleySingleton.getInstance();

        requestQueue = volleySingleton.getmRequestQueue();

        screenSize = prefs.getString("ScreenSize", "undefined");// 获取屏幕大小

        // On a first creation the list starts empty and the host activity is asked to scan for
        // artists. After a restore, the saved list is reused, and a scan is only requested when
        // that list is empty.
        if (savedInstanceState == null) {
            artists = new ArrayList<>();
            adapter = new ArtistsAdapter(getActivity(), Glide.with(this), artists);
            ((MainActivity) getActivity()).scanForArtists();
        } else {
            artists = savedInstanceState.getParcelableArrayList("Artists");
            actionModeSelected = savedInstanceState.getBoolean("actionMode");
            adapter = new ArtistsAdapter(getActivity(), Glide.with(this), artists);
            if (artists.size() == 0)
                ((MainActivity) getActivity()).scanForArtists();
        }

        // The flag is cleared before the reload, so the next creation does not read the database
        // again. The freshly read list replaces the list in both the fragment and the adapter, so
        // the two keep pointing at the same object.
        if (prefs.getBoolean("UpdateArtists", false)) {

            mEditor.putBoolean("UpdateArtists", false);
            mEditor.apply();

            artists = psqLiteAdapter.getArtists();
            adapter.setArtists(artists);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.artists_list_fragment_layout, container, false);

        int orientation = getActivity().getResources().getConfiguration().orientation;

        // The column count depends on the stored screen size and the orientation. For example,
        // "large" in landscape gives 6 columns and "xlarge" in landscape gives 8. An "undefined"
        // or unknown size, or any orientation other than portrait or landscape, keeps the default
        // of 2.
        int numberOfColumns = 2; // 根据屏幕大小和方向决定列数
        if (screenSize.equals("normal")) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                numberOfColumns = 2;
            else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                numberOfColumns = 4;
        } else if (screenSize.equals("large")) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                numberOfColumns = 4;
            else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                numberOfColumns = 6;
        } else if (screenSize.equals("xlarge")) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                numberOfColumns = 4;
            else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                numberOfColumns = 8;
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.artistsRecyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), numberOfColumns));
        //Creates scrollbar
        materialScrollBar = new MaterialScrollBar(getActivity(), recyclerView, true);
        materialScrollBar.addIndicator(new AlphabetIndicator(getActivity()));
        materialScrollBar.setHandleColour(Utilities.accentColor);

        return view; 
    }

    /**
     * Does nothing until onCreateView has built the scrollbar.
     */
    public void setHandleColor(int color) {
        if (materialScrollBar != null)
            materialScrollBar.setHandleColour(color);
    }

    /**
     * The swap runs on the UI thread, so the adapter's data is only changed there. If the fragment
     * has no activity, the new list is not applied at all.
     */
    public void setArtists(ArrayList<PArtists> artists) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArtistsFragment.this.artists = artists;
                    adapter.setArtists(artists);
                    adapter.notifyDataSetChanged();
                }
            });
        }

        // Clears the reload flag so the next onCreate does not re-read the database. The catch
        // covers a call made before onCreate has created the editor.
        try {
            mEditor.putBoolean("UpdateArtists", false);
            mEditor.apply();
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * The argument is not used. The list is re-sorted with the stored mode, and A to Z is used
     * when no mode has been stored yet. A stored value other than the two known modes leaves the
     * order unchanged.
     */
    public void refreshList(ArrayList<String> arrayList) {
        if (sortPrefs != null)
            if (sortPrefs.getString("sortArtistsMode", null) != null) {
                if (sortPrefs.getString("sortArtistsMode", null).equals("sortArtistsAZ"))
                    sortAZ();
                else if (sortPrefs.getString("sortArtistsMode", null).equals("sortArtistsZA"))
                    sortZA();
            } else
                sortAZ();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("Artists", artists);
        outState.putBoolean("actionMode", actionModeSelected);
    }

    /**
     * Sorts the shared list in place, pushes it to the adapter, writes the new order to the
     * database and stores the mode, so refreshList and later sessions reuse it.
     */
    @Override
    public void sortAZ() {
        sorter.sortAZ(artists);

        if (adapter != null)
            adapter.setArtists(artists);
        psqLiteAdapter.insertArtists(artists);
        sortPrefsEditor.putString("sortArtistsMode", "sortArtistsAZ");//添加新的排序设置，或者修改现有的排序设置
        sortPrefsEditor.apply();
    }

    /**
     * Same steps as sortAZ, but in reverse order, and it stores "sortArtistsZA".
     */
    @Override
    public void sortZA() {
        sorter.sortZA(artists);

        if (adapter != null)
            adapter.setArtists(artists);
        psqLiteAdapter.insertArtists(artists);
        sortPrefsEditor.putString("sortArtistsMode", "sortArtistsZA");
        sortPrefsEditor.apply();
    }

    /**
     * Dismissing the dialog here keeps it from outliving the fragment. Unregistering matches the
     * registration in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (deleteDialog != null)
            deleteDialog.dismiss();
        getActivity().unregisterReceiver(broadcastReceiver);
        actionModeSelected = false;
    }

    //这是action bar上面的按钮
    private class ActionModeCallback implements ActionMode.Callback {

        private final String TAG = "ActionModeCallback";

        /**
         * Marks selection mode as active, so taps on items toggle their selection instead of
         * opening the artist.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_mode_menu, menu);
            actionModeSelected = true;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework that the menu was not changed by this call.
            return false;
        }

        /**
         * Both items act on the adapter's current selection. Delete asks for
         * "MainRemoveAllArtists", which the receiver answers by removing every selected artist.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            Bundle bundle;
            boolean handled = true;

            switch (item.getItemId()) {
                case R.id.add_playlist:

                    PlaylistsMenu mPlaylistMenu = (PlaylistsMenu)
                            PlaylistsMenu.newInstance("ADD_ARTISTS", getActivity());
                    ArrayList<PArtists> playlistArtists = adapter.getArtistsForPlaylist();

                    mPlaylistMenu.setArtists(playlistArtists);
                    mPlaylistMenu.show(getFragmentManager(), "playlistsOptionsDialog");

                    break;

                case R.id.delete_songs:
                    bundle = new Bundle();
                    bundle.putString("RemoveAction", "MainRemoveAllArtists");
                    bundle.putInt("DeleteWhat", Constants.DELETE_ARTIST);

                    deleteDialog = (DeleteDialog) DeleteDialog.newInstance();
                    deleteDialog.setArguments(bundle);
                    deleteDialog.show(getFragmentManager(), "DeleteDialog");

                    break;

                default:
                    handled = false;
                    break;
            }

            return handled;
        }

        /**
         * Runs when the mode ends, whether by the user or by finish(). It empties the selection
         * and the selected-artist list and clears actionMode, so the next long press starts a new
         * mode.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            adapter.clearSelection();
            adapter.setArtistsForPlaylist(new ArrayList<PArtists>());
            actionMode = null;
            actionModeSelected = false;
        }
    }

    /**
     * Toggles the item and then checks how many are still selected. Deselecting the last one
     * finishes the mode, which runs onDestroyActionMode. Otherwise the title shows the count, for
     * example "3" after three selections.
     */
    private void toggleSelection(int position, List<PArtists> artists) {
        adapter.artistsToggleSelection(position, artists, getActivity());
        int count = adapter.getSelectedItemCount();

        if (count == 0)
            actionMode.finish();
        else {
            actionMode.setTitle(String.valueOf(count));
            actionMode.invalidate();
        }
    }

    /**
     * A long press starts the action mode if none is open, so the first long-pressed item becomes
     * the first selection.
     */
    @Override
    public boolean onItemLongClicked(int position, List<PArtists> artists) {
        if (actionMode == null)
            actionMode = getActivity().startActionMode(actionModeCallback); // 没有action mode时启动

        toggleSelection(position, artists);

        return true;
    }

    /**
     * A plain click only changes the selection while the action mode is open.
     */
    @Override
    public void onItemClick(int position, List<PArtists> artists) {
        if (actionMode != null)
            toggleSelection(position, artists);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = true;
        Bundle bundle;

        switch (item.getItemId()) {

            // View, play and shuffle each open ArtistActivity with the artist's name and differ
            // only in the intent action. They do nothing while no popup item has been chosen.
            case R.id.viewList:
                if (getSelectedItemPosition() != -1)
                    startActivity(new Intent(getActivity(), ArtistActivity.class)
                            .putExtra("Artist", artists.get(getSelectedItemPosition()).getName())
                            .setAction("startNormal"));
                break;

            case R.id.playList:
                if (getSelectedItemPosition() != -1)
                    startActivity(new Intent(getActivity(), ArtistActivity.class)
                            .putExtra("Artist", artists.get(getSelectedItemPosition()).getName())
                            .setAction("com.pelrenex.musicservice.action.play"));
                break;

            case R.id.shuffleList:
                if (getSelectedItemPosition() != -1)
                    startActivity(new Intent(getActivity(), ArtistActivity.class)
                            .putExtra("Artist", artists.get(getSelectedItemPosition()).getName())
                            .setAction("com.pelrenex.musicservice.action.shuffle"));
                break;

            case R.id.addListToPlaylist:

                // Wraps the single popup artist in a list, because PlaylistsMenu takes the same
                // list form as the multi-select path.
                PlaylistsMenu mPlaylistMenu = (PlaylistsMenu) PlaylistsMenu.newInstance("ADD_ARTISTS", getActivity());
                ArrayList<PArtists> artistsForPlaylist = new ArrayList<>();

                artistsForPlaylist.add(artists.get(getSelectedItemPosition()));

                mPlaylistMenu.setArtists(artistsForPlaylist);
                mPlaylistMenu.show(getFragmentManager(), "playlistsOptionsDialog");

                break;

            // Opens the delete dialog with "MainRemoveOneArtist". The receiver then removes the
            // artist at the stored popup position.
            case R.id.deleteList:
                if (getSelectedItemPosition() != -1) {
                    bundle = new Bundle();
                    bundle.putString("RemoveAction", "MainRemoveOneArtist");
                    bundle.putInt("DeleteWhat", Constants.DELETE_ARTIST);

                    deleteDialog = (DeleteDialog) DeleteDialog.newInstance();
                    deleteDialog.setArguments(bundle);
                    deleteDialog.show(getFragmentManager(), "DeleteDialog");
                }
                break;

            default:
                handled = false;
                break;
        }

        return handled;
    }

    // Provide a reference to the views for each data item ｜ 为每个数据项提供了视图的引用
    private class ArtistsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView artistImage, popupmenuArtistImage;
        TextView artistName, subItemsNumberView;
        RelativeLayout artistInfoLayout;

        /**
         * The item view and the overflow icon share this holder as their click listener, and
         * onClick tells them apart by view id.
         */
        public ArtistsViewHolder(View itemView) {
            super(itemView);
            artistImage = (ImageView) itemView.findViewById(R.id.artistImage);
            artistName = (TextView) itemView.findViewById(R.id.artistName);
            popupmenuArtistImage = (ImageView) itemView.findViewById(R.id.popupmenuArtistImage);
            artistInfoLayout = (RelativeLayout) itemView.findViewById(R.id.artistInfoLayout);
            subItemsNumberView = (TextView) itemView.findViewById(R.id.subItemsNumberView);

            popupmenuArtistImage.setOnClickListener(this);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is stored before the popup is shown, because the menu handlers read it
            // back through getSelectedItemPosition.
            if (view.getId() == R.id.popupmenuArtistImage) {
                setSelectedItemPosition(getAdapterPosition());
                PopupMenu popup = new PopupMenu(getActivity(), view);
                popup.setOnMenuItemClickListener(ArtistsFragment.this);

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.list_popup_menu, popup.getMenu());
                popup.show();
            } else {
                // Outside selection mode, the host activity receives the artist and its image
                // view. In selection mode, the tap toggles the item through the fragment listener.
                if (!actionModeSelected) {
                    if (artistClick != null)
                        artistClick.artistClicked(artists.get(getAdapterPosition()), artistImage);
                } else if (mListener != null) // if selecting multiple
                    mListener.onItemClick(getAdapterPosition(), artists);
            }

        }

        /**
         * Returning true consumes the long press, so no ordinary click follows it.
         */
        @Override
        public boolean onLongClick(View view) {
            if (mListener != null)
                mListener.onItemLongClicked(getAdapterPosition(), artists);

            return true;
        }
    }


    // 适配器
    private class ArtistsAdapter extends SelectableAdapter<ArtistsFragment.ArtistsViewHolder> implements INameableAdapter {

        private Context context;
        private LayoutInflater inflater;
        int px;
        @ColorInt private final int defaultColor;

        /**
         * Starts as an empty list so getItemCount works even before any artists are set.
         */
        private List<PArtists> artists = Collections.emptyList();

        /**
         * Built once and reused for every row. It loads a URL as a bitmap and transcodes it to a
         * PaletteBitmap, which pairs the bitmap with a colour palette. It fits the image to the
         * view and caches the downloaded source on disk.
         */
        private final BitmapRequestBuilder<String, PaletteBitmap> glideRequest;

        public ArtistsAdapter(Context context, RequestManager requestManager, List<PArtists> artists) {
            this.artists = artists;
            this.context = context;
            inflater = LayoutInflater.from(context);
            // The context passed in must implement ActivityCallback, or this cast throws.
            artistClick = (HandleClicks.ActivityCallback) context;

            // px is 176 dp converted to pixels for this device's density. defaultColor is the
            // fallback colour when the palette has no vibrant colour.
            px = Utilities.convertDpToPx(176, context);
            defaultColor = ContextCompat.getColor(context, R.color.darkGrey);
            glideRequest = requestManager.fromString()
                    .asBitmap()
                    .transcode(new PaletteBitmapTranscoder(context), PaletteBitmap.class)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE);
        }

        @Override 
        public ArtistsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.artist_row, parent, false);
            return new ArtistsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ArtistsViewHolder holder, final int position) {
            final String url = artists.get(position).getUrlThumbnail();
            holder.artistName.setText(artists.get(position).getName());
            // Shows counts such as "3 albums | 25 songs" from the artist's stored numbers.
            holder.subItemsNumberView.setText(artists.get(position).getAlbumsNumber() + " albums | " + artists.get(position).getTracksNumber() + " songs");

            // Artists without a thumbnail URL get the empty-artwork image instead of a request.
            if (url != null) {
                glideRequest.load(url)
                        .placeholder(R.drawable.empty_artwork) // 加载时出现的画面
                        .into(new ImageViewTarget<PaletteBitmap>(holder.artistImage) {

                            @Override
                            protected void setResource(PaletteBitmap resource) {
                                // The vibrant palette colour, or dark grey if there is none, fills
                                // the info bar. The colour and the bitmap are also stored on the
                                // artist object for later use.
                                view.setImageBitmap(resource.bitmap);
                                int color = resource.palette.getVibrantColor(defaultColor);
                                holder.artistInfoLayout.setBackgroundColor(color);
                                artists.get(position).setColor(color);
                                artists.get(position).setBitmap(resource.bitmap);
                            }
                        });
            } else {
                holder.artistImage.setImageResource(R.drawable.empty_artwork);
            }

            // Only the dark theme changes the row: the name turns white and the overflow icon uses
            // the dark-theme drawable.
            if (theme == Constants.DARK_THEME) {
                holder.artistName.setTextColor(Color.WHITE);
                // The theme-aware getDrawable overload is used only above API 21.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
                    holder.popupmenuArtistImage.setBackground(getResources().getDrawable(R.drawable.ic_action_overflow_dark, getActivity().getTheme()));
                else
                    holder.popupmenuArtistImage.setBackground(getResources().getDrawable(R.drawable.ic_action_overflow_dark));
            }
        }

        @Override
        public int getItemCount() {
            return artists.size();
        }

        public void setArtists(ArrayList<PArtists> artists) {
            this.artists = artists;
            notifyDataSetChanged();
        }

        /**
         * For each artist, its songs and played songs are deleted by name and the entry is removed
         * from the shown list. Then the artist rows are deleted and any open action mode is
         * finished, which clears the selection. The grid is refreshed and a toast reports the
         * count, for example "2 artist(s) removed" for two selected artists.
         */
        public void removeItems(ArrayList<PArtists> artists) {
            int counter = 0;

            for (PArtists pArtists : artists) {
                String name = pArtists.getName();
                psqLiteAdapter.deleteSongsByArtist(name);
                psqLiteAdapter.deletePlayedSongsByArtist(name);
                this.artists.remove(pArtists);
                this.artists.remove(pArtists);
                counter++;
            }

            psqLiteAdapter.deleteArtists(artists);

            if (actionMode != null)
                actionMode.finish();

            notifyDataSetChanged();
            ToasterMessage.message(counter + " artist(s) removed", getActivity());
            Methods.deleteSongsByArtist(getContext(), artists);
        }

        /**
         * Wraps the single artist in a mutable list so one removal follows exactly the same path
         * as a multi-artist removal.
         */
        public void removeItem(int position) {
            removeItems(new ArrayList<>(Collections.singletonList(artists.get(position))));
        }

        /**
         * Gives the scrollbar the first character of the artist's name. A leading digit becomes
         * '#', for example "9 Lives" gives '#', while "Zeta" gives 'Z'. An empty or null name, or
         * an out-of-range index, also gives '#' through the catch.
         */
        @Override
        public Character getCharacterForElement(int element) {
            Character c;

            try {
                c = artists.get(element).getName().charAt(0);

                if (Character.isDigit(c))
                    c = '#';
            } catch (Exception e) {
                c = '#';
            }

            return c;
        }
    }
}
