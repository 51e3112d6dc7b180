/*
 * Follows the same flow as the card adapter, but for artist_row rows. Each bind loads the
 * thumbnail through a shared Glide request that also yields a Palette. The extracted vibrant
 * colour paints the row's info panel and is stored on the artist. A tap opens ArtistActivity with
 * the artist's name, thumbnail URL, colour and a stored position. setArtists swaps the backing
 * list and posts notifyDataSetChanged to the UI thread, so the context has to be an Activity for
 * that path to work.
 */
package com.pelrenex.fireplayer.adapters;

import android.app.Activity;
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
import android.widget.RelativeLayout;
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

public class SuggestedArtistsAdapterActivity extends RecyclerView.Adapter<SuggestedArtistsAdapterActivity.ArtistsHolder> {

    private ArrayList<PArtists> artists;
    private Context context;
    private LayoutInflater inflater;
    private SharedPreferences mPrefs;
    /**
     * Template built once: string model, bitmap decode, PaletteBitmap transcode so the palette
     * comes with the image, fit-centre, and disk caching of both source and result.
     */
    private final BitmapRequestBuilder<String, PaletteBitmap> glideRequest;
    /**
     * Fallback when the palette has no vibrant swatch; it then colours both the panel and the
     * stored artist colour.
     */
    @ColorInt
    private final int defaultColor;
    /**
     * Side of the square override for the placeholder, computed from 176 dp, larger than the card
     * adapter's 124.
     */
    int px;

    public SuggestedArtistsAdapterActivity(Context context, RequestManager glide, ArrayList<PArtists> artists) {
        this.context = context;
        this.artists = artists;
        inflater = LayoutInflater.from(context);
        mPrefs = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        px = Utilities.convertDpToPx(176, context);
        defaultColor = ContextCompat.getColor(context, R.color.darkGrey);
        glideRequest = glide.fromString()
                .asBitmap()
                .transcode(new PaletteBitmapTranscoder(context), PaletteBitmap.class)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    @Override
    public ArtistsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.artist_row, parent, false);
        return new ArtistsHolder(view);
    }

    @Override
    public void onBindViewHolder(final ArtistsHolder holder, int position) {
        final PArtists artist = artists.get(position);

        String url = artist.getUrlThumbnail();
        if (url != null) {
            glideRequest.load(url)
                    .placeholder(R.drawable.empty_artwork)
                    .into(new ImageViewTarget<PaletteBitmap>(holder.artistImage) {
                        // Applies the loaded bitmap to the target's view, then uses one colour for
                        // both the info panel background and the artist. ArtistActivity therefore
                        // receives the same colour the row showed.
                        @Override
                        protected void setResource(PaletteBitmap resource) {
                            view.setImageBitmap(resource.bitmap);
                            int color = resource.palette.getVibrantColor(defaultColor);
                            holder.infoLayout.setBackgroundColor(color);
                            artist.setColor(color);
                        }
                    });
        }else{
            // Rows without a URL leave infoLayout's background as it was and only load the
            // placeholder at px square.
            Glide.with(context)
                    .load(R.drawable.empty_artwork)
                    .override(px, px)
                    .into(holder.artistImage);
        }
        holder.artistName.setText(artist.getName());
        // Produces text such as "3 albums | 12 songs".
        holder.songsNumber.setText(artist.getAlbumsNumber() + " albums | " + artist.getTracksNumber() + " songs");
    }

    @Override
    public int getItemCount() {
        return artists.size();
    }

    public class ArtistsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView artistImage;
        TextView artistName;
        TextView songsNumber;
        /**
         * Panel behind the name and counts, recoloured per artist when its thumbnail loads.
         */
        RelativeLayout infoLayout;

        public ArtistsHolder(View itemView) {
            super(itemView);
            artistImage = (ImageView) itemView.findViewById(R.id.artistImage);
            artistName = (TextView) itemView.findViewById(R.id.artistName);
            // In artist_row the count text lives under the subItemsNumberView id, not songsNumber.
            songsNumber = (TextView) itemView.findViewById(R.id.subItemsNumberView);
            infoLayout = (RelativeLayout) itemView.findViewById(R.id.artistInfoLayout);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // If the holder has no valid position, getAdapterPosition returns -1 and artists.get
            // throws. The empty catch then drops the tap without starting anything.
            try {
                PArtists artist = artists.get(getAdapterPosition());
                // Start the artist activity
                context.startActivity(new Intent(context, ArtistActivity.class)
                        .putExtra("Artist", artist.getName())
                        .putExtra("position", mPrefs.getInt("position", 0))
                        .putExtra("VibrantColor", artist.getColor())
                        .putExtra("UrlThumbnail", artist.getUrlThumbnail())
                        .setAction("startNormal"));
            }catch (IndexOutOfBoundsException e){}
        }
    }

    /**
     * Replaces the list reference at once on the calling thread. The refresh is posted through
     * runOnUiThread, and casting a non-Activity context throws ClassCastException.
     */
    public void setArtists(ArrayList<PArtists> artists) {
        this.artists = artists;
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }
}
