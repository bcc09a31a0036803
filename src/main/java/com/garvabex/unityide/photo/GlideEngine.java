/*
 * Supplies the picture selector with Glide-based loading from one shared engine instance. A plain
 * load puts a URL straight into a view. Folder covers load at 180×180 and grid cells at 200×200,
 * each center-cropped. A preview goes to one of two views: a tiling view when the picture is tall,
 * otherwise the plain view. Every request starts from Glide.with(context), so it is tied to that
 * context.
 */
package com.garvabex.unityide.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * 图片选择器的Glide加载引擎
 */
public class GlideEngine implements ImageEngine {
    private static GlideEngine instance;

    private GlideEngine() {
    }

    /**
     * Creates the shared instance on the first call and returns that same instance on every later
     * call.
     */
    public static GlideEngine createGlideEngine() {
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }

    @Override public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * Preview of one picture: a long picture goes to the tiling view, any other to the plain view.
     */
    @Override public void loadImage(Context context, String url, ImageView imageView,
            SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        if (callback != null) callback.onShowLoading();
        // Loads a Bitmap rather than a Drawable so its width and height can be compared and either
        // view can take it.
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (callback != null) callback.onHideLoading();
                // Tall means taller than three times the width: 1080×4000 goes to the tiling view
                // (4000 > 3240), while 1080×3000 goes to imageView; with no tiling view every
                // picture uses imageView.
                if (longImageView != null && resource.getHeight() > resource.getWidth() * 3) {
                    longImageView.setImage(ImageSource.cachedBitmap(resource));
                } else {
                    imageView.setImageBitmap(resource);
                }
            }

            // A failed load only hides the loading indicator and leaves both views as they were.
            @Override public void onLoadFailed(Drawable errorDrawable) {
                if (callback != null) callback.onHideLoading();
            }

            @Override public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    @Override public void loadFolderImage(Context context, String url, ImageView imageView) {
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView);
    }

    @Override public void loadGridImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView);
    }
}
