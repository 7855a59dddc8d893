package com.velvivan.signature.fast.view.doodle;

import android.graphics.Bitmap;

import com.velvivan.signature.fast.view.doodle.core.IDoodle;

/**
 * 涂鸦板回调
 */
public interface IDoodleListener {

    /** 涂鸦板尺寸确定后调用（只调用一次） */
    void onReady(IDoodle doodle);

    /** save() 的结果：原图分辨率的合成图 */
    void onSaved(IDoodle doodle, Bitmap doodleBitmap, Runnable callback);
}
