// Stand-in for the 7moor customer-service SDK (not served): the image loader the chat screens would use.
package com.m7.imkfsdk;

import android.content.Context;
import android.widget.ImageView;

public interface IImageLoader {
    void loadImage(Context context, String url, ImageView imageView);
}
