/*
 * Binds a list of PArtists into artist_cardview cards and opens ArtistActivity when a card is
 * tapped. The constructor builds one Glide request template that returns each thumbnail together
 * with its Palette. onBindViewHolder fills the card and writes the extracted vibrant colour back
 * onto the artist object. The holder's click handler later reads that colour and the other artist
 * fields into the Intent. The list is kept by reference, so getItemCount and clicks see whatever
 * the caller's list currently holds.
 */
package com.pelrenex.fireplayer.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.activities.ArtistActivity;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.PaletteBitmap;
import com.pelrenex.fireplayer.extras.PaletteBitmapTranscoder;
import com.pelrenex.fireplayer.extras.Utilities;

import java.util.ArrayList;

public class SuggestedArtistsAdapter extends RecyclerView.Adapter<SuggestedArtistsAdapter.SuggestedArtistsHolder> {

    private LayoutInflater inflater;
    private ArrayList<PArtists> artists;
    private Context context;
    private SharedPreferences mPrefs;
    /**
     * Built once in the constructor: a string model is decoded as a bitmap and transcoded into a
     * PaletteBitmap, so the image and its palette arrive together. The result is fitted to centre
     * and cached on disk as both source and result.
     */
    private final BitmapRequestBuilder<String, PaletteBitmap> glideRequest;
    /**
     * Square size passed to override for the fallback artwork, computed from 124 dp in the
     * constructor.
     */
    int px;
    /**
     * Returned by getVibrantColor when the palette has no vibrant swatch.
     */
    @ColorInt private final int defaultColor;

    public SuggestedArtistsAdapter(Context context, RequestManager glide, ArrayList<PArtists> artists) {
        this.context = context;
        this.artists = artists;
        inflater = LayoutInflater.from(context);
        mPrefs = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        px = Utilities.convertDpToPx(124, context);
        defaultColor = ContextCompat.getColor(context, R.color.darkGrey);
        glideRequest = glide.fromString()
                .asBitmap()
                .transcode(new PaletteBitmapTranscoder(context), PaletteBitmap.class)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @Override
    public SuggestedArtistsHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.artist_cardview, parent, false);
        return new SuggestedArtistsHolder(view);
    }

    @Override
    public void onBindViewHolder(final SuggestedArtistsHolder holder, int position) {
        final PArtists artist = artists.get(position);
        String url = artist.getUrlThumbnail();
        // Without a thumbnail URL the placeholder is loaded through Glide at px by px rather than
        // set directly. Loading into the view also replaces any request a recycled holder still
        // had on it.
        if(url != null){
            glideRequest.load(url)
                    .placeholder(R.drawable.empty_artwork)
                    .into(new ImageViewTarget<PaletteBitmap>(holder.artistImage) {
                        @Override
                        protected void setResource(PaletteBitmap resource) {
                            view.setImageBitmap(resource.bitmap);
                            int color = resource.palette.getVibrantColor(defaultColor);
                             artist.setColor(color);
                        }
                    });
        }else{
            Glide.with(context).load(R.drawable.empty_artwork)
            .override(px, px)
            .into(holder.artistImage);
        }
        holder.artistName.setText(artist.getName());
        // Produces text such as "3 albums |12 songs".
        holder.songsNumber.setText(artist.getAlbumsNumber() + " albums |" + artist.getTracksNumber() + " songs");
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    public class SuggestedArtistsHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView artistImage;
        private TextView artistName;
        private TextView songsNumber;

        public SuggestedArtistsHolder(View itemView) {
            super(itemView);
            artistImage = (ImageView) itemView.findViewById(R.id.artistImage);
            artistName = (TextView) itemView.findViewById(R.id.artistName);
            songsNumber = (TextView) itemView.findViewById(R.id.songsNumber);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the holder's current place in the list, which can differ
            // from the position it was bound at. The "position" preference is forwarded as stored,
            // defaulting to 0.
            PArtists artist = artists.get(getAdapterPosition());
            // Start the artist activity
            context.startActivity(new Intent(context, ArtistActivity.class)
            .putExtra("Artist", artist.getName())
                    .putExtra("position", mPrefs.getInt("position", 0))
                    .putExtra("UrlThumbnail", artist.getUrlThumbnail())
                    .putExtra("VibrantColor", artist.getColor())
                    .setAction("startNormal"));
        }
    }
}
