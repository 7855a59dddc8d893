package com.velvivan.signature.fast.entity;

import android.graphics.Bitmap;

import kotlin.jvm.internal.Intrinsics;

public final class HomeModel {
    private final String title;
    private final int key;
    private Bitmap bitmapt;

    public HomeModel(String title, int key) {
        Intrinsics.checkNotNullParameter(title, "title");
        this.title = title;
        this.key = key;
    }

    public final Bitmap getBitmapt() {
        return this.bitmapt;
    }

    public final int getKey() {
        return this.key;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setBitmapt(Bitmap bitmap) {
        this.bitmapt = bitmap;
    }
}
