package com.pelrenex.fireplayer.extras;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * Turns a loaded bitmap into a PaletteBitmap: the bitmap with the palette of its colours, worked
 * out on Glide's background thread.
 */
public class PaletteBitmapTranscoder implements ResourceTranscoder<Bitmap, PaletteBitmap> {

    public PaletteBitmapTranscoder(Context context) {

    }

    @Override
    public Resource<PaletteBitmap> transcode(final Resource<Bitmap> toTranscode) {
        Bitmap bitmap = toTranscode.get();
        final PaletteBitmap result = new PaletteBitmap(bitmap, Palette.from(bitmap).generate());
        // The wrapped bitmap still belongs to the original resource, which is sized and recycled
        // as before.
        return new Resource<PaletteBitmap>() {
            @Override
            public PaletteBitmap get() {
                return result;
            }

            @Override
            public int getSize() {
                return toTranscode.getSize();
            }

            @Override
            public void recycle() {
                toTranscode.recycle();
            }
        };
    }

    @Override
    public String getId() {
        return PaletteBitmapTranscoder.class.getName();
    }
}
