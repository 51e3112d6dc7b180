/*
 * Decodes cover art off the main thread, either from the file at the album's art path or from a
 * byte array supplied by the caller, downsampled to a square target size. On the main thread it
 * then does one of two things. If no bitmap came back, it loads a placeholder drawable through
 * Glide. If a bitmap came back, it can tint an info layout with the bitmap's vibrant palette
 * colour, and it shows the bitmap with a fade animation only if this task is still the one bound
 * to the image view. The artist constructor skips decoding, so those tasks end on the placeholder
 * path.
 */
package com.pelrenex.fireplayer.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.graphics.Palette;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.github.florent37.materialimageloading.MaterialImageLoading;
import com.pelrenex.fireplayer.R;
import com.pelrenex.fireplayer.extras.PAlbums;
import com.pelrenex.fireplayer.extras.PArtists;
import com.pelrenex.fireplayer.extras.Utilities;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.commons.io.FileUtils;

public class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap>
{
    /**
     * Held weakly so a pending task does not keep a finished screen's views in memory; the view
     * can be gone by the time onPostExecute runs.
     */
    private final WeakReference<ImageView> imageViewReference;
    /**
     * Stays null for byte-array tasks, which turns off palette tinting entirely.
     */
    private final WeakReference<RelativeLayout> albumInfoLayout;
    private PAlbums album;
    private PArtists artist;
    /**
     * Only read back through getId.
     */
    private int id = 0;
    private Context context;
    private String artPath;
    private byte[] img;
    /**
     * Picks the byte-array source and also the sizes: 96dp for decoding and 40dp for the
     * placeholder, instead of 40dp and 148dp for file-based art.
     */
    private boolean useByte;
    /**
     * When true, doInBackground returns null without reading anything, so onPostExecute shows the
     * placeholder.
     */
    private boolean loadDefault;
    private Utilities utilities;

    public BitmapWorkerTask(int id, Context context, RelativeLayout relativeLayout, ImageView imageView, PAlbums album)
    {
        this.context = context;
        albumInfoLayout = new WeakReference<>(relativeLayout);
        imageViewReference = new WeakReference<>(imageView);
        useByte = false;
        loadDefault = false;
        this.album = album;
        this.id = id;
        // A null album leaves artPath null; new File(null) then throws NullPointerException in
        // doInBackground, which is caught and leads to the placeholder.
        if (album != null)
        {
            artPath = album.getArtPath();
        }
    }

    public BitmapWorkerTask(int id, Context context, RelativeLayout relativeLayout, ImageView imageView, PArtists artist)
    {
        this.context = context;
        albumInfoLayout = new WeakReference<>(relativeLayout);
        imageViewReference = new WeakReference<>(imageView);
        useByte = false;
        // Artist tasks never decode art, so only the 148dp placeholder is ever loaded for them.
        loadDefault = true;
        this.id = id;
        this.artist = artist;
    }

    public BitmapWorkerTask(Context context, int id, ImageView imageView, byte[] img)
    {
        this.context = context;
        this.id = id;
        this.useByte = true;
        loadDefault = false;
        utilities = new Utilities();
        this.img = img;
        this.albumInfoLayout = null;
        imageViewReference = new WeakReference<>(imageView);
    }

    public int getId()
    {
        return id;
    }

    @Override
    protected Bitmap doInBackground(Void... params)
    {
        Bitmap bmp = null;
        if (!loadDefault)
        {
            byte[] img = null;
            if (!useByte)
            {
                try
                {
                    // IOException covers a missing or unreadable file, and NullPointerException
                    // covers a null artPath; both return null so the placeholder path runs.
                    File imagePath = new File(artPath);
                    img = FileUtils.readFileToByteArray(imagePath);
                }
                catch (IOException e)
                {
                    return bmp;
                }
                catch (NullPointerException e)
                {
                    return bmp;
                }
            }
            else
            {
                img = this.img;
            }
            int size;
            // In byte mode img is exactly what the caller passed, so a null array also ends in the
            // placeholder.
            if (img != null)
            {
                if (useByte)
                {
                    size = Utilities.convertDpToPx(96, context);
                }
                else
                {
                    size = Utilities.convertDpToPx(40, context);
                }
                // Width and height are the same value, so the bitmap is sampled for a square
                // target.
                bmp = Utilities.decodeSampledBitmapFromByteArray(img, size, size);
            }
        }
        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        if (isCancelled())
        {
            bitmap = null;
        }
        if (bitmap == null)
        {
            ImageView imageView = imageViewReference.get();
            // The view was collected with its screen; there is nothing left to show the placeholder in.
            if (imageView == null)
            {
                return;
            }
            // The placeholder is loaded at a fixed override size: 40dp in byte mode and 148dp
            // otherwise.
            int size;
            if (useByte)
            {
                size = Utilities.convertDpToPx(40, context);
                Glide.with(context)
                        .load(R.drawable.empty_artwork)
                        .override(size, size)
                        .into(imageView);
            }
            else
            {
                size = Utilities.convertDpToPx(148, context);
                Glide.with(context)
                        .load(R.drawable.empty_artwork)
                        .override(size, size)
                        .into(imageView);
            }
        }
        else
        {
            if (imageViewReference != null && bitmap != null)
            {
                final ImageView imageView = imageViewReference.get();
                if (albumInfoLayout != null)
                {
                    final RelativeLayout layout = albumInfoLayout.get();
                    if (layout != null)
                    {
                        // Up to 16 colours are extracted asynchronously, so the listener can run
                        // after the bitmap is shown. The tint is applied whether or not the
                        // binding check below passes.
                        Palette.from(bitmap)
                                .maximumColorCount(16)
                                .generate(new Palette.PaletteAsyncListener()
                                {
                                    @Override
                                    public void onGenerated(Palette p)
                                    {
                                        int color;
                                        // API 23 and later use the theme-aware getColor overload;
                                        // darkGrey is the fallback when the palette has no vibrant
                                        // swatch.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            color = p.getVibrantColor(context.getResources().getColor(R.color.darkGrey, context.getTheme()));
                                        }
                                        else {
                                            color = p.getVibrantColor(context.getResources().getColor(R.color.darkGrey));
                                        }
                                        // The same colour goes to the layout and to setColor on
                                        // whichever of album or artist is set.
                                        layout.setBackgroundColor(color);
                                        if (album != null)
                                        {
                                            album.setColor(color);
                                        }
                                        if (artist != null) {
                                            artist.setColor(color);
                                        }
                                    }
                                });
                    }
                }
                BitmapWorkerTask bitmapWorkerTask = Utilities.getBitmapWorkerTask(imageView);
                //Only show the bitmap if this task is still the one bound to the image view
                if (this == bitmapWorkerTask && imageView != null)
                {
                    imageView.setImageBitmap(bitmap);
                    // Fades the newly set bitmap in over 500 ms.
                    MaterialImageLoading.animate(imageView)
                            .setDuration(500)
                            .start();
                }
            }
        }
    }
}
