/*
 * Pairs a required title with a fixed int key, plus a bitmap that can be attached or replaced
 * later.
 */
package com.velvivan.signature.fast.entity;

import android.graphics.Bitmap;

import java.util.Objects;

public final class HomeModel {
    private final String title;
    private final int key;
    private Bitmap bitmapt;

    public HomeModel(String title, int key) {
        // A null title fails here with a NullPointerException whose message is title.
        Objects.requireNonNull(title, "title");
        this.title = title;
        this.key = key;
    }

    public Bitmap getBitmapt() {
        return this.bitmapt;
    }

    public int getKey() {
        return this.key;
    }

    public String getTitle() {
        return this.title;
    }

    public void setBitmapt(Bitmap bitmap) {
        this.bitmapt = bitmap;
    }
}
