/*
 * Banner image loader that hands each image path to Glide for display in the given ImageView.
 */
package com.telrovan.zndwypt.widget;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // Uses the application context, so the Glide request is bound to the application's
        // lifecycle rather than to the context passed in.
        Glide.with(context.getApplicationContext())
                .load(path)
                .into(imageView);
    }
}
