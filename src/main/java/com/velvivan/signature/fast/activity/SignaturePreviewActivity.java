/*
 * Shows a saved signature image full-screen in a zoomable PhotoView, with a back button and ads.
 * The image path arrives as the PATH intent extra.
 */
package com.velvivan.signature.fast.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.velvivan.signature.fast.R;
import com.velvivan.signature.fast.ad.AdActivity;
import com.github.chrisbanes.photoview.PhotoView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.File;
import java.util.HashMap;

public final class SignaturePreviewActivity extends AdActivity {
    private HashMap<Integer, View> viewCache;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_signature_preview;
    }

    @Override
    protected void init() {
        String path = getIntent().getStringExtra("PATH");
        // A missing or empty path shows an error toast and closes the screen at once. The return
        // keeps the rest of init from running on a finishing activity.
        if (path == null || path.length() == 0) {
            Toast.makeText(this, "签名错误或已删除！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Only a path naming an existing file gets the image loaded through Glide and the ads
        // shown. A path whose file is gone falls through to the same toast and finish below.
        if (new File(path).exists()) {
            ((QMUITopBarLayout) findCachedView(R.id.top_bar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            Glide.with(this).load(path).into((PhotoView) findCachedView(R.id.photo_view));
            showVipAd();
            showSecondPageAd((FrameLayout) findCachedView(R.id.banner_container));
            return;
        }
        Toast.makeText(this, "签名错误或已删除！", Toast.LENGTH_SHORT).show();
        finish();
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view != null) {
            return view;
        }
        View foundView = findViewById(id);
        this.viewCache.put(id, foundView);
        return foundView;
    }
}
