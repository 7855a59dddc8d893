// Stand-in for the media picker library (com.doris.media.picker, not served): full-screen preview of one image whose
// path comes in the MediaPickerPreviewParameter extra "MediaPickerPreviewOptions"; a tap closes it.
package com.doris.media.picker.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.doris.media.picker.model.MediaPickerPreviewParameter;

public class PreviewImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaPickerPreviewParameter parameter = getIntent().getParcelableExtra("MediaPickerPreviewOptions");
        if (parameter == null) {
            finish();
            return;
        }
        boolean light = "Light".equals(parameter.getStatusTheme());
        ImageView imageView = new ImageView(this);
        imageView.setTransitionName("sharedView");
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setBackgroundColor(light ? Color.WHITE : Color.BLACK);
        imageView.setOnClickListener(v -> finishAfterTransition());
        setContentView(imageView);
        getWindow().setStatusBarColor(light ? Color.WHITE : Color.BLACK);
        if (light && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        Glide.with(this).load(parameter.getPath()).into(imageView);
    }
}
