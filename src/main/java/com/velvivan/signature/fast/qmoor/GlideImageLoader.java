package com.velvivan.signature.fast.qmoor;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.m7.imkfsdk.IImageLoader;

/**
 * Image loader handed to the customer-service SDK; loads with Glide.
 */
public class GlideImageLoader implements IImageLoader {

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        // Glide.with(context) binds the load to that context's lifecycle, and Glide throws for an
        // already destroyed activity.
        Glide.with(context).load(url).into(imageView);
    }
}
