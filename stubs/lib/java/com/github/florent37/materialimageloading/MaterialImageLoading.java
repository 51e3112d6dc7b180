// A stand-in for the library class
// com.github.florent37.materialimageloading.MaterialImageLoading, written for this project from
// its caller (BitmapWorkerTask): fades an ImageView's new picture in, from transparent to opaque.
package com.github.florent37.materialimageloading;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

public class MaterialImageLoading {

    private final ImageView mImageView;
    private int mDuration = 1000;

    private MaterialImageLoading(ImageView imageView) {
        mImageView = imageView;
    }

    public static MaterialImageLoading animate(ImageView imageView) {
        return new MaterialImageLoading(imageView);
    }

    public MaterialImageLoading setDuration(int duration) {
        mDuration = duration;
        return this;
    }

    public void start() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(mImageView, View.ALPHA, 0f, 1f);
        animator.setDuration(mDuration);
        animator.start();
    }
}
