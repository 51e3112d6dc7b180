/*
 * Builds one vertical list for a suggestions screen from three inputs: artists, recently added
 * songs and listen now songs. Each section gets a header only when its list is non-empty. The flat
 * items list holds Header objects and PSongs in display order, and getItemViewType,
 * onCreateViewHolder and onBindViewHolder all read it by adapter position. When artists exist,
 * index 1 is shown as a nested horizontal RecyclerView of artists instead of a row. Song taps go
 * to the supplied click callback, header taps open a detail activity, and setItems rebuilds the
 * list and swaps it in on the UI thread.
 */
package com.pelrenex.fireplayer.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.MainActivity;
import com.pelrenex.fireplayer.activities.SuggestedArtists;
import com.pelrenex.fireplayer.activities.SuggestedSongs;
import com.pelrenex.fireplayer.extras.Constants;
import com.pelrenex.fireplayer.extras.HandleClicks;
import com.pelrenex.fireplayer.extras.Header;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.PSongs;
import com.pelrenex.fireplayer.extras.Utilities;

import java.util.ArrayList;

public class SuggestionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; they are
     * assigned 0, 1 and 2 in the constructor.
     */
    private final int VIEW_SONG, VIEW_RECYCLER, VIEW_HEADER;
    /**
     * Target edge in pixels for album art, 40dp converted for this device, passed to Glide's
     * override so images are decoded at row size.
     */
    private int px;
    /**
     * Mixed Header and PSongs entries in display order; every cast in binding and click handling
     * assumes the type that getItemViewType chose for that index.
     */
    private ArrayList<Object> items;
    private HandleClicks.CustomClickItem customClickItem;
    private Context context;
    /**
     * Kept alongside items because getItemViewType checks its size for the index 1 case and the
     * nested artist adapter is built from it.
     */
    private ArrayList<PArtists> artists;
    private LayoutInflater inflater;
    /**
     * Theme, row style and divider flag are read by the holder constructors, so they only affect
     * rows created after they are set.
     */
    private int theme;
    private int rowStyle;
    private boolean showDivider;

    public SuggestionsAdapter(Context context, HandleClicks.CustomClickItem clicks, ArrayList<PSongs> recentlyAdded, ArrayList<PSongs> listenNow, ArrayList<PArtists> artists, int theme, int rowStyle, boolean showDivider){
        VIEW_SONG = 0;
        VIEW_RECYCLER = 1;
        VIEW_HEADER = 2;
        px = Utilities.convertDpToPx(40, context);
        customClickItem = clicks;
        this.theme = theme;
        this.rowStyle = rowStyle;
        this.showDivider = showDivider;
        this.context = context;
        this.artists = artists;
        items = new ArrayList<>();

        // With artists present the list starts as artists header (id 0), then an extra entry at
        // index 1. That index is mapped to VIEW_RECYCLER, so this empty Header's text is never
        // shown. Example: 3 artists, 2 recent, 1 listen now gives 7 items: [artists, "", recent
        // header, s1, s2, listen header, l1].
        if (artists.size() > 0) {
            Header artistsHeader = new Header(context.getString(R.string.artists));
            artistsHeader.setId(0);
            items.add(artistsHeader);
            items.add(new Header(""));
        }

        if(recentlyAdded.size() > 0) {
            Header songs = new Header(context.getString(R.string.recentlyAdded));
            songs.setId(1);
            items.add(songs);
        }

        // Adding an empty list is harmless, so the songs are appended without a check even when no
        // header was added.
        items.addAll(recentlyAdded);

        if(listenNow.size() > 0) {
            Header suggestedSongs = new Header(context.getString(R.string.listenNow));
            suggestedSongs.setId(2);
            items.add(suggestedSongs);
        }

        items.addAll(listenNow);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {

        //if position is 1 that means the second recyclerview for the artists will be displayed
        if(position == 1 && artists.size() > 0){
            return VIEW_RECYCLER;
        }

        else if(items.get(position) instanceof Header){
            return VIEW_HEADER;
        }

        return VIEW_SONG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // A song row's layout depends on rowStyle; any value other than SQUARE_ALBUM_IMAGE gets
        // the round layout.
        if(viewType == VIEW_SONG) {
            if (rowStyle == Constants.SQUARE_ALBUM_IMAGE) {
                View square_row = inflater.inflate(R.layout.square_song_row, parent, false);
                holder = new SquareSongsHolder(square_row);
            } else{
                View round_row = inflater.inflate(R.layout.round_song_row, parent, false);
                holder = new RoundSongsHolder(round_row);
            }
        } else if(viewType == VIEW_RECYCLER){
            View artist_recycler = inflater.inflate(R.layout.secondary_recycler_view, parent, false);
            holder = new SecondaryRecyclerHolder(artist_recycler);
        } else if(viewType == VIEW_HEADER){
            View headerView = inflater.inflate(R.layout.header_layout, parent, false);
            holder = new HeaderHolder(headerView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if(holder instanceof SquareSongsHolder) {
            PSongs song = (PSongs) items.get(position);
            //Display title of the track - e.g The Hills
            ((SquareSongsHolder) holder).songName.setText(song.getTitle());
            ((SquareSongsHolder) holder).artistName.setText(song.getArtist());
            String imgPath = song.getAlbumArt();

            // Rows are recycled, so the null branch clears any pending Glide request on this
            // ImageView first; otherwise an earlier row's load could finish later and overwrite
            // the empty artwork.
            if(imgPath != null){
                Glide.with(context)
                        .load(imgPath)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .override(px, px)
                        .placeholder(R.drawable.empty_artwork)
                        .into(((SquareSongsHolder) holder).songImage);

            } else{
                Glide.clear(((SquareSongsHolder) holder).songImage);
                ((SquareSongsHolder) holder).songImage.setImageResource(R.drawable.empty_artwork);
            }

        } else if(holder instanceof RoundSongsHolder){
            PSongs song = (PSongs) items.get(position);
            //Display title of the track - e.g The Hills
            ((RoundSongsHolder) holder).songName.setText(song.getTitle());
            ((RoundSongsHolder) holder).artistName.setText(song.getArtist());
            String imgPath = song.getAlbumArt();

            if(imgPath != null){
                Glide.with(context)
                        .load(imgPath)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .override(px, px)
                        .placeholder(R.drawable.empty_artwork)
                        .into(((RoundSongsHolder) holder).songImage);

            } else{
                Glide.clear(((RoundSongsHolder) holder).songImage);
                ((RoundSongsHolder) holder).songImage.setImageResource(R.drawable.empty_artwork);
            }

        } else if(holder instanceof SecondaryRecyclerHolder){
            // A new artist adapter and horizontal layout manager are built on every bind, so the
            // nested row always reflects the artists field at bind time, including after setItems.
            SuggestedArtistsAdapter mAdapter = new SuggestedArtistsAdapter(context, Glide.with(context), artists);
            ((SecondaryRecyclerHolder) holder).recyclerViewSecond.setAdapter(mAdapter);
            ((SecondaryRecyclerHolder) holder).recyclerViewSecond.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            ((SecondaryRecyclerHolder) holder).recyclerViewSecond.setLayoutManager(layoutManager);

        } else if(holder instanceof HeaderHolder){
            // Only real headers reach here, because index 1 with artists present is bound by the
            // SecondaryRecyclerHolder branch.
            Header header = (Header) items.get(position);
            ((HeaderHolder) holder).header.setText(header.getName());
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Square-art song row. It hides the popup menu icon and applies the divider and theme settings
     * once, when the view is created.
     */
    public class SquareSongsHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView songImage;
        TextView songName, artistName;
        View divider;
        ImageView popupMenuImage;

        public SquareSongsHolder(View itemView) {
            super(itemView);

            songImage = (ImageView) itemView.findViewById(R.id.album_image);
            songName = (TextView) itemView.findViewById(R.id.song_name);
            artistName = (TextView) itemView.findViewById(R.id.artist_name);
            divider = itemView.findViewById(R.id.divider);
            popupMenuImage = (ImageView) itemView.findViewById(R.id.popupMenuImage);
            popupMenuImage.setVisibility(View.GONE);

            // The divider shows by default from the layout and is hidden only when showDivider is
            // false.
            if(!showDivider){
                divider.setVisibility(View.GONE);
            }

            // A theme value other than the two constants leaves the layout's own text colour.
            if(theme == Constants.LIGHT_THEME){
                songName.setTextColor(Color.BLACK);
            } else if(theme == Constants.DARK_THEME){
                songName.setTextColor(Color.WHITE);
            }

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the row is being removed or not yet laid out; the lookup below
            // would fail on it.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            ArrayList<PSongs> oneItemArray = new ArrayList<>();
            oneItemArray.add((PSongs) items.get(getAdapterPosition()));
            // Only the tapped song is passed, as a one-element list with index 0, not the whole
            // section.
            customClickItem.songSelected(0, oneItemArray);
        }
    }

    /**
     * Same behaviour as SquareSongsHolder but bound to the round song layout.
     */
    public class RoundSongsHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView songImage;
        TextView songName, artistName;
        View divider;
        ImageView popupMenuImage;

        public RoundSongsHolder(View itemView) {
            super(itemView);

            songImage = (ImageView) itemView.findViewById(R.id.album_image);
            songName = (TextView) itemView.findViewById(R.id.song_name);
            artistName = (TextView) itemView.findViewById(R.id.artist_name);
            divider = itemView.findViewById(R.id.divider);
            popupMenuImage = (ImageView) itemView.findViewById(R.id.popupMenuImage);
            popupMenuImage.setVisibility(View.GONE);

            if(!showDivider){
                divider.setVisibility(View.GONE);
            }

            if(theme == Constants.LIGHT_THEME){
                songName.setTextColor(Color.BLACK);
            } else if(theme == Constants.DARK_THEME){
                songName.setTextColor(Color.WHITE);
            }

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            ArrayList<PSongs> oneItemArray = new ArrayList<>();
            oneItemArray.add((PSongs) items.get(getAdapterPosition()));
            customClickItem.songSelected(0, oneItemArray);
        }
    }

    public class SecondaryRecyclerHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerViewSecond;

        public SecondaryRecyclerHolder(View itemView) {
            super(itemView);
            // The inflated root itself is cast to RecyclerView, so secondary_recycler_view must
            // have a RecyclerView as its root or this throws ClassCastException.
            recyclerViewSecond = (RecyclerView) itemView;
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView header, more;
        public HeaderHolder(View itemView) {
            super(itemView);
            this.header = (TextView) itemView.findViewById(R.id.header);
            this.more = (TextView) itemView.findViewById(R.id.more);
            // The more label always uses the shared accent colour, whatever the theme.
            this.more.setTextColor(Utilities.accentColor);

            if(theme == Constants.LIGHT_THEME){
                header.setTextColor(Color.BLACK);
            } else if(theme == Constants.DARK_THEME){
                header.setTextColor(Color.WHITE);
            }

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try{
                // A position of NO_POSITION makes this get throw IndexOutOfBoundsException, which
                // the catch below absorbs.
                Header header = (Header) items.get(getAdapterPosition());
                //if id is 0 ... then its the header for the artist so open the artistPage
                if(header.getId() == 0){
                    context.startActivity(new Intent(context, SuggestedArtists.class));

                //if id is 1 ... then its the header for all recently added songs
                } else if(header.getId() == 1){
                    // Both song headers open the same activity; only the LoadedSongs string extra
                    // tells them apart.
                    context.startActivity(new Intent(context, SuggestedSongs.class)
                            .putExtra("LoadedSongs", "RecentlyAdded"));

                //if id is 2 ... then its the header for suggested songs
                } else if(header.getId() == 2){
                    context.startActivity(new Intent(context, SuggestedSongs.class)
                            .putExtra("LoadedSongs", "ListenNowSongs"));
                }

            //ignore clicks on positions that are no longer in the list
            } catch(IndexOutOfBoundsException e){
            }
        }

    }

    /**
     * Builds the same layout as the constructor, so the position rules in getItemViewType still
     * apply after the swap.
     */
    public void setItems(ArrayList<PSongs> recentlyAdded, ArrayList<PSongs> listenNow, ArrayList<PArtists> artists){
        // Built apart and swapped in on the main thread, so the list the rows read is not changed under them.
        ArrayList<Object> items = new ArrayList<>();

        if (artists.size() > 0) {
            Header artistsHeader = new Header(context.getString(R.string.artists));
            artistsHeader.setId(0);
            items.add(artistsHeader);
            items.add(new Header(""));
        }

        if(recentlyAdded.size() > 0) {
            Header songs = new Header(context.getString(R.string.recentlyAdded));
            songs.setId(1);
            items.add(songs);
        }

        items.addAll(recentlyAdded);

        if(listenNow.size() > 0) {
            Header suggestSongs = new Header(context.getString(R.string.listenNow));
            suggestSongs.setId(2);
            items.add(suggestSongs);
        }

        items.addAll(listenNow);

        ((MainActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // artists and items are assigned together before notifyDataSetChanged, so
                // getItemViewType never sees a new artists list with old items, or the reverse.
                SuggestionsAdapter.this.artists = artists;
                SuggestionsAdapter.this.items = items;
                notifyDataSetChanged();
            }
        });

    }
}
