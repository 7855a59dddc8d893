/*
 * Lists local media from MediaStore without blocking the caller: each of the three public loaders
 * calls load, which runs query on a new thread and posts the result to the main looper. The
 * callback therefore runs on the main thread. Images are queried without a duration column, while
 * videos and audio add one. Rows without a path, or whose file is gone, are skipped. A failed
 * query hands back whatever was collected so far instead of an error.
 */
package com.velvivan.signature.fast.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.velvivan.signature.fast.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;

/**
 * 从系统媒体库读取本地图片、视频、音频（子线程查询，主线程回调）
 */
public class MediaLoader {

    public interface MediaLoadCallback {
        void onLoaded(ArrayList<MediaModel> list);
    }

    public static void loadImages(Context context, MediaLoadCallback callback) {
        load(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, callback);
    }

    public static void loadVideos(Context context, MediaLoadCallback callback) {
        load(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, callback);
    }

    public static void loadAudio(Context context, MediaLoadCallback callback) {
        load(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, callback);
    }

    private static void load(Context context, Uri uri, boolean withDuration, MediaLoadCallback callback) {
        // The background thread keeps only the application context, not the caller's context.
        Context appContext = context.getApplicationContext();
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ArrayList<MediaModel> list = query(appContext, uri, withDuration);
            // The callback receives a list even when the query threw, possibly an empty one.
            handler.post(() -> callback.onLoaded(list));
        }).start();
    }

    private static ArrayList<MediaModel> query(Context context, Uri uri, boolean withDuration) {
        ArrayList<MediaModel> list = new ArrayList<>();
        // Column indexes below depend on this order: 0 is the path, 1 is the name, and 2 is the
        // duration, which exists only when withDuration is set.
        String[] projection = withDuration
                ? new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME, "duration"}
                : new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        // 最新修改的排在前面，空文件不列出
        try (Cursor cursor = context.getContentResolver().query(uri, projection,
                MediaStore.MediaColumns.SIZE + ">?", new String[]{"0"},
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            // A null cursor skips the loop and yields an empty list.
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // A MediaStore row can still point at a deleted file, so existence is checked on
                // disk.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                String name = cursor.getString(1);
                if (name == null) {
                    // A missing display name falls back to the file name, e.g. /sdcard/DCIM/a.jpg
                    // gives a.jpg.
                    name = new File(path).getName();
                }
                list.add(new MediaModel(path, name, withDuration ? cursor.getLong(2) : 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
