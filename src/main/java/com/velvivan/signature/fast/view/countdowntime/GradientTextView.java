/*
 * Builds countdown digit labels. The setters store a style and chain, and build turns it into a
 * new TextView each time it is called, so one builder can produce several matching labels. Unset
 * colors and text size stay 0. Padding comes from the constructor: vertical first, then
 * horizontal.
 */
package com.velvivan.signature.fast.view.countdowntime;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Builds one countdown digit label: a TextView on a rounded, stroked background.
 */
public class GradientTextView {

    private final Context mContext;
    private final int mStrokePaddingV;
    private final int mStrokePaddingH;
    private int mTextColor;
    private int mStrokeColor;
    private int mBackgroundColor;
    private float mTextSize;
    private int mStrokeRadius;

    public GradientTextView(Context context, int labelType, int strokePaddingV, int strokePaddingH) {
        mContext = context;
        mStrokePaddingV = strokePaddingV;
        mStrokePaddingH = strokePaddingH;
    }

    public GradientTextView setTextColor(int color) {
        mTextColor = color;
        return this;
    }

    public GradientTextView setStrokeColor(int color) {
        mStrokeColor = color;
        return this;
    }

    public GradientTextView setBackgroundColor(int color) {
        mBackgroundColor = color;
        return this;
    }

    /** Size in px, like the separators. */
    public GradientTextView setTextSize(float size) {
        mTextSize = size;
        return this;
    }

    public GradientTextView setStrokeRadius(int radius) {
        mStrokeRadius = radius;
        return this;
    }

    public TextView build() {
        TextView textView = new TextView(mContext);
        textView.setTextColor(mTextColor);
        // PX means the size is raw pixels, not sp; e.g. 36 gives 36 px at any density.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(mStrokePaddingH, mStrokePaddingV, mStrokePaddingH, mStrokePaddingV);
        // Each label gets its own drawable, so changing one does not affect another.
        GradientDrawable background = new GradientDrawable();
        background.setColor(mBackgroundColor);
        // The stroke is 1 px wide at every density.
        background.setStroke(1, mStrokeColor);
        background.setCornerRadius(mStrokeRadius);
        textView.setBackground(background);
        // The label reads "00" until the caller sets other text.
        textView.setText("00");
        return textView;
    }
}
