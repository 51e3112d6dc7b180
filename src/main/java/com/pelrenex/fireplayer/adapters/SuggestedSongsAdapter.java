/*
 * Shows a list of PSongs as square or round rows, chosen once for the whole adapter by rowStyle,
 * and hands a tapped song to the hosting SuggestedSongs activity. Both holder types look up the
 * same view ids and apply the same setup in their constructors: the popup-menu icon is hidden, the
 * divider is hidden when showDivider is false, and the title colour follows theme.
 * onBindViewHolder dispatches on the holder's class to fill title, artist and album art. It loads
 * the art through Glide, or falls back to a placeholder when the song has no art URL. setSongs
 * swaps the list and refreshes immediately.
 */
package com.pelrenex.fireplayer.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.SuggestedSongs;
import com.pelrenex.fireplayer.extras.Constants;
import com.pelrenex.fireplayer.extras.PSongs;
import com.pelrenex.fireplayer.extras.Utilities;

import java.util.ArrayList;

// For this adapter we just need an array list of songs

public class SuggestedSongsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Decode size for album art in both row styles, computed from 40 dp.
     */
    private int px;
    private LayoutInflater inflater;
    private ArrayList<PSongs>songs;
    private Context context;
    /**
     * Compared with Constants.LIGHT_THEME and DARK_THEME. Any other value leaves the title colour
     * set by the layout.
     */
    private int theme;
    /**
     * Only Constants.SQUARE_ALBUM_IMAGE selects square rows; every other value gives round rows.
     */
    private int  rowStyle;
    /**
     * Read in each holder constructor, so it affects only holders created after construction.
     */
    private boolean showDivider;

    public SuggestedSongsAdapter(Context context, ArrayList<PSongs> songs, int theme, int rowStyle, boolean showDivider) {
        px = Utilities.convertDpToPx(40, context);
        this.context = context;
        this.songs = songs;
        inflater = LayoutInflater.from(context);
        this.theme = theme;
        this.rowStyle = rowStyle;
        this.showDivider = showDivider;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       // viewType is ignored, so all rows in one adapter share a layout. For example, rowStyle
       // SQUARE_ALBUM_IMAGE inflates square_song_row at every position.
       RecyclerView.ViewHolder holder;
        if(rowStyle == Constants.SQUARE_ALBUM_IMAGE) {
            View view = inflater.inflate(R.layout.square_song_row, parent, false);
            holder = new SquareSongsHolder(view);
        }else{
            View view = inflater.inflate(R.layout.round_song_row, parent, false);
            holder = new RoundSongsHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder's class. The two branches do the same work apart from the cast.
        if(holder instanceof SquareSongsHolder) {
            PSongs song = songs.get(position);
            ((SquareSongsHolder) holder).songName.setText(song.getTitle());
            ((SquareSongsHolder) holder).artistName.setText(song.getArtist());
            String url = song.getAlbumArt();
            if (url != null) {
                // SOURCE keeps the downloaded original on disk. override decodes it at px square
                // whatever the view's size.
                Glide.with(context).load(url)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .override(px, px)
                        .placeholder(R.drawable.empty_artwork)
                        .into(((SquareSongsHolder) holder).songImage);
            } else {
                // Clearing first cancels any load still pending for this recycled view. Otherwise
                // an earlier song's art could land on top of the placeholder after it is set.
                Glide.clear(((SquareSongsHolder) holder).songImage);
                ((SquareSongsHolder) holder).songImage.setImageResource(R.drawable.empty_artwork);
            }
        }else if(holder instanceof RoundSongsHolder){
            PSongs song = songs.get(position);
            ((RoundSongsHolder) holder).songName.setText(song.getTitle());
            ((RoundSongsHolder) holder).artistName.setText(song.getArtist());
            String url = song.getAlbumArt();
            if (url != null) {
                Glide.with(context).load(url)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .override(px, px)
                        .placeholder(R.drawable.empty_artwork)
                        .into(((RoundSongsHolder) holder).songImage);
            } else {
                // Same cancellation as the square branch, done before showing the placeholder.
                Glide.clear(((RoundSongsHolder) holder).songImage);
                ((RoundSongsHolder) holder).songImage.setImageResource(R.drawable.empty_artwork);
            }
        }

    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public class SquareSongsHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView songImage;
        TextView songName;
        TextView artistName;
        ImageView popupMenuImage;
        View divider;

        public SquareSongsHolder(View itemView) {
            super(itemView);
            songImage = (ImageView) itemView.findViewById(R.id.album_image);
            songName = (TextView) itemView.findViewById(R.id.song_name);
            artistName = (TextView) itemView.findViewById(R.id.artist_name);
            divider = itemView.findViewById(R.id.divider);
            popupMenuImage = (ImageView) itemView.findViewById(R.id.popupMenuImage);
            // The popup menu icon is always hidden in this list.
            popupMenuImage.setVisibility(View.GONE);
            if(!showDivider){
                divider.setVisibility(View.GONE);
            }
            // Only the title is recoloured; the artist name keeps the layout's colour.
            if(theme == Constants.LIGHT_THEME){
                songName.setTextColor(Color.BLACK);
            }else if(theme == Constants.DARK_THEME){
                songName.setTextColor(Color.WHITE);
            }
            itemView.setOnClickListener(this);
        }

        /**
         * Passes playSong the whole list plus the holder's current adapter position, so the tapped
         * song is identified by its index in that list.
         */
        @Override
        public void onClick(View v) {
            // Songs are only played when the context is an activity
            if(context instanceof  Activity){
                ((SuggestedSongs)context).playSong(songs, getAdapterPosition());
            }

        }
    }


    public class RoundSongsHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView songImage;
        TextView songName;
        TextView artistName;
        View divider;
        ImageView popupMenuImage;


        /**
         * Performs the same lookups and setup as SquareSongsHolder, so round_song_row must contain
         * the same ids, including divider and popupMenuImage.
         */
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
            }else if(theme == Constants.DARK_THEME){
                songName.setTextColor(Color.WHITE);
            }
            itemView.setOnClickListener(this);
        }

        /**
         * Same hand-off as the square holder: full list and current adapter position go to
         * SuggestedSongs.playSong.
         */
        @Override
        public void onClick(View v) {
            // When a song is clicked it is played from this list
            // Songs are only played when the context is an activity
            if(context instanceof Activity){

                ((SuggestedSongs)context).playSong(songs, getAdapterPosition());
            }

        }
    }


    /**
     * Swaps the list reference and calls notifyDataSetChanged directly, without posting to the UI
     * thread as setArtists does. Callers must already be on the UI thread.
     */
    public void setSongs(ArrayList<PSongs> songs) {
        this.songs = songs;
        notifyDataSetChanged();
    }
}
