/*
 * Builds the side navigation list and the now-playing header of a drawer. onCreate reads theme and
 * preference state and turns two string arrays plus a fixed icon list into a flat list of rows
 * with one divider between the groups. onCreateView hands that list to an inner adapter, which
 * picks a row layout for each entry type, tints icons and text by theme, and marks the first row
 * as the current one. Row taps open other activities by position and then close the drawer, which
 * setUp wires to the host's DrawerLayout and Toolbar.
 */
package com.pelrenex.fireplayer.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.AboutPlayer;
import com.pelrenex.fireplayer.activities.FileListActivity;
import com.pelrenex.fireplayer.activities.SettingsActivity;
import com.pelrenex.fireplayer.extras.Constants;
import com.pelrenex.fireplayer.extras.Divider;
import com.pelrenex.fireplayer.extras.ItemDrawer;
import com.pelrenex.fireplayer.extras.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NavigationDrawer extends Fragment {

    /**
     * Flat list in display order: navigation entries, one Divider, then utility entries. It is
     * built once in onCreate and shared with the adapter and with the click handler, which uses
     * its size to find the settings row.
     */
    private ArrayList<Object> drawerItems;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int TYPE_ITEM = 0;
    private final int TYPE_DIVIDER = 1;
    private RecyclerView navigationRecycler;
    private RecyclerAdapter adapter;
    private String[] navItems;
    private String[] utilsItems;
    private DrawerInterface drawerListener;
    private TextView drawerSongTitle;
    private TextView drawerSongArtist;
    private ImageView drawerAlbumImage;
    private SharedPreferences mPrefs;
    private SharedPreferences settingsPrefs;
    private boolean activated;
    /**
     * Theme id from the default preferences, compared with Constants.LIGHT_THEME and DARK_THEME
     * when rows are bound; it defaults to light.
     */
    private int theme;
    /**
     * The theme's android:colorBackground as a packed colour int, painted behind every item row.
     */
    private int colorBackground;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity does not implement
        // DrawerInterface.
        if (context instanceof Activity)
            drawerListener = (DrawerInterface) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navItems = getResources().getStringArray(R.array.navItems);
        utilsItems = getResources().getStringArray(R.array.utilsItems);

        TypedValue typedValueColorBackground = new TypedValue();
        // Passing true follows theme references through to the final value, so data holds the
        // colour itself rather than a resource id.
        getActivity().getTheme().resolveAttribute(android.R.attr.colorBackground, typedValueColorBackground, true);
        colorBackground = typedValueColorBackground.data;

        settingsPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Mode 0 is MODE_PRIVATE. The same file and ACTIVATED key are read again on every bind, so
        // a change shows once rows are rebound.
        mPrefs = getContext().getSharedPreferences("sharedPreferences", 0);

        activated = mPrefs.getBoolean("com.pelrenex.fireplayer.ACTIVATED", false);
        theme = settingsPrefs.getInt("appliedTheme", Constants.LIGHT_THEME);

        // Items are built here, before onCreateView, so the adapter created there always finds a
        // populated list.
        drawerItems = (ArrayList<Object>) setItems(navItems, utilsItems, getDrawables());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.drawer, container, false);
        navigationRecycler = (RecyclerView) layout.findViewById(R.id.navigationRecyclerView);

        drawerSongTitle = (TextView) layout.findViewById(R.id.drawerSongTitle);
        drawerSongArtist = (TextView) layout.findViewById(R.id.drawerSongArtist);
        drawerAlbumImage = (ImageView) layout.findViewById(R.id.drawerAlbumImage);

        adapter = new RecyclerAdapter(getActivity(), drawerItems);
        navigationRecycler.setAdapter(adapter);
        navigationRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        return layout;
    }

    /**
     * setItems takes these icons in order across both groups, so entry i of the combined title
     * list gets entry i here. navItems and utilsItems together must not hold more than four
     * titles, or the indexing in setItems throws.
     */
    public int[] getDrawables() {
        return new int[]{R.drawable.ic_music_note_white_24dp, R.drawable.ic_folder_white_24dp,
                R.drawable.ic_settings_white_24dp, R.drawable.ic_help_circle_white_24dp};
    }

    /**
     * setTitle, setArtist and setAlbumImage touch views found in onCreateView, so calling them
     * before the view exists throws NullPointerException.
     */
    public void setTitle(String title) {
        drawerSongTitle.setText(title);
    }

    public void setArtist(String artist) {
        drawerSongArtist.setText(artist);
    }

    /**
     * A null url shows the empty-artwork image directly. Otherwise Glide loads the url with that
     * image as placeholder, caches the fetched source data on disk and crops it to fill the view.
     */
    public void setAlbumImage(String url) {
        if (url != null)
            Glide.with(getContext())
                    .load(url)
                    .placeholder(R.drawable.empty_artwork)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .centerCrop()
                    .into(drawerAlbumImage);
        else
            drawerAlbumImage.setImageResource(R.drawable.empty_artwork);
    }

    public void setUp(DrawerLayout drawerLayout, Toolbar toolBar) {
        mDrawerLayout = drawerLayout;
        // Opening or closing the drawer invalidates the options menu, so the activity rebuilds it
        // for the new state.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolBar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted so it runs after the layout pass, when the drawer's open or closed
        // state is known, which keeps the toolbar indicator in step with it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

    }

    /**
     * Example with two titles in each array: positions 0 and 1 are navigation rows with icons 0
     * and 1, position 2 is the divider, and positions 3 and 4 are utility rows with icons 2 and 3.
     * The icon index keeps counting across the divider, which takes no icon.
     */
    public List<Object> setItems(String[] fragmentsItems, String[] utilsItems, int[] drawables) {

        List<Object> items = new ArrayList<>();
        int drawablePos = 0;
        Divider divider = new Divider();
        divider.setDividerName("DrawerDivider");

        for (int i = 0; i < fragmentsItems.length; i++) {

            ItemDrawer itemDrawer = new ItemDrawer();
            itemDrawer.setTitle(fragmentsItems[i]);
            itemDrawer.setIcon(drawables[drawablePos]);

            items.add(itemDrawer);
            drawablePos++;
        }

        items.add(divider);

        for (int i = 0; i < utilsItems.length; i++) {
            ItemDrawer itemDrawer = new ItemDrawer();
            itemDrawer.setTitle(utilsItems[i]);
            itemDrawer.setIcon(drawables[drawablePos]);

            items.add(itemDrawer);
            drawablePos++;
        }

        return items;
    }

    /**
     * Implemented by the host activity and captured in onAttach.
     */
    public interface DrawerInterface {
        void setFragment(int id);
    }

    private class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        LayoutInflater inflater;
        /**
         * Empty placeholder, replaced by the constructor's argument.
         */
        List<Object> items = Collections.emptyList();
        Context context;

        public RecyclerAdapter(Context context, List<Object> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            // Entries that are neither ItemDrawer nor Divider fall back to the item type.
            if (items.get(position) instanceof ItemDrawer)
                return TYPE_ITEM;
            else if (items.get(position) instanceof Divider)
                return TYPE_DIVIDER;
            return TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder = null;

            if (viewType == TYPE_ITEM) {
                View view = inflater.inflate(R.layout.item_drawer, parent, false);
                holder = new ItemViewHolder(view);
            } else if (viewType == TYPE_DIVIDER) {
                View view = inflater.inflate(R.layout.divider_item, parent, false);
                holder = new DividerViewHolder(view);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Position 0 is treated as the current destination: it is selected and gets the
            // theme's selector background, an accent-tinted icon and accent-coloured text.
            if (holder instanceof ItemViewHolder) {

                if (position == 0) {
                    ((ItemViewHolder) holder).itemLayout.setSelected(true);
                    if (theme == Constants.DARK_THEME)
                        ((ItemViewHolder) holder).itemLayout.setBackgroundResource(R.drawable.selector_row_dark);
                    else
                        ((ItemViewHolder) holder).itemLayout.setBackgroundResource(R.drawable.selector_row_light);
                }

                Drawable drawable;
                // The theme-aware getDrawable overload is used on API 22 and up; older releases
                // use the single-argument form.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    drawable = getResources().getDrawable(((ItemDrawer)items.get(position)).getIcon(), getContext().getTheme());
                } else {
                    drawable = getResources().getDrawable(((ItemDrawer)items.get(position)).getIcon());
                }

                if (drawable != null) {
                    // MULTIPLY multiplies each icon pixel by the filter colour, so a white pixel
                    // takes that colour. Themes other than light and dark leave the icon
                    // unfiltered.
                    if (theme == Constants.LIGHT_THEME) {
                        final int color;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            color = getResources().getColor(R.color.fiftyfourblack, getContext().getTheme());
                        } else {
                            color = getResources().getColor(R.color.fiftyfourblack);
                        }

                        if (position == 0)
                            drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                        else
                            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
                    } else if (theme == Constants.DARK_THEME) {
                        final int color;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            color = getResources().getColor(R.color.seventywhite, getContext().getTheme());
                        } else {
                            color = getResources().getColor(R.color.seventywhite);
                        }

                        if (position == 0)
                            drawable.setColorFilter(new PorterDuffColorFilter(Utilities.accentColor, PorterDuff.Mode.MULTIPLY));
                        else
                            drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
                    }
                }

                // Position 1 is locked while the ACTIVATED preference is false. The row is
                // disabled, so taps on it do not reach onClick, and its title gets an unlock
                // suffix.
                if (position == 1 && !(mPrefs.getBoolean("com.pelrenex.fireplayer.ACTIVATED", false))) {
                    ((ItemViewHolder) holder).itemLayout.setEnabled(false);
                    ((ItemViewHolder) holder).listText.setText(((ItemDrawer) items.get(position)).getTitle() + " (Unlock Fire Player)");
                } else {
                    ((ItemViewHolder) holder).listText.setText(((ItemDrawer) items.get(position)).getTitle());
                }
                ((ItemViewHolder) holder).listIcon.setImageDrawable(drawable);


                // Text colour: position 0 uses the accent colour. Position 1 gets white or black
                // only when activated and otherwise keeps the layout's default colour. Every other
                // row gets white on the dark theme and black otherwise.
                if (position != 0) {
                    if (position == 1) {
                        if (mPrefs.getBoolean("com.pelrenex.fireplayer.ACTIVATED", false)) {
                            if (theme == Constants.DARK_THEME)
                                ((ItemViewHolder) holder).listText.setTextColor(Color.WHITE);
                            else
                                ((ItemViewHolder) holder).listText.setTextColor(Color.BLACK);
                        }
                    } else {
                        if (theme == Constants.DARK_THEME)
                            ((ItemViewHolder) holder).listText.setTextColor(Color.WHITE);
                        else
                            ((ItemViewHolder) holder).listText.setTextColor(Color.BLACK);
                    }
                } else
                    ((ItemViewHolder) holder).listText.setTextColor(Utilities.accentColor);
            } else if (holder instanceof DividerViewHolder) {
                // Only the dark theme swaps the divider background; otherwise the layout's own
                // background stays.
                if (theme == Constants.DARK_THEME)
                    ((DividerViewHolder) holder).divider.setBackgroundResource(R.drawable.dark_theme_divider);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView listIcon;
            TextView listText;
            RelativeLayout itemLayout;

            public ItemViewHolder(View itemView) {
                super(itemView);

                listIcon = (ImageView) itemView.findViewById(R.id.listIcon);
                listText = (TextView) itemView.findViewById(R.id.listText);
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.itemDrawerLayout);
                // Every row gets the opaque theme background, and any selector set in
                // onBindViewHolder sits on itemLayout inside it.
                itemView.setBackgroundColor(colorBackground);
                itemLayout.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {

                // Routing by adapter position. Within the navigation group only position 1 opens
                // an activity, so tapping position 0 just closes the drawer. Past that group, the
                // second-last entry opens settings and position 4 opens the about screen; with two
                // titles per array these are positions 3 and 4.
                if (getAdapterPosition() < navItems.length) {
                    if (getAdapterPosition() == 1)
                        startActivity(new Intent(getContext(), FileListActivity.class));
                } else {
                    if (getAdapterPosition() == drawerItems.size() - 2)
                        startActivity(new Intent(getContext(), SettingsActivity.class));
                    else if (getAdapterPosition() == 4)
                        startActivity(new Intent(getContext(), AboutPlayer.class));
                }

                // mDrawerToggle is set only by setUp, so without that call the drawer is not
                // closed here.
                if (mDrawerToggle != null) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                }
            }
        }

        private class DividerViewHolder extends RecyclerView.ViewHolder {

            View divider;

            public DividerViewHolder(View itemView) {
                super(itemView);
                divider = itemView.findViewById(R.id.divider);
            }
        }
    }
}
