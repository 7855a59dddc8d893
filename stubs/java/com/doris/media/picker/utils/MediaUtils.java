// Stand-in for the media picker library (com.doris.media.picker, not served): media store helpers - scan a new file,
// find the content uri of a file path, follow a rename, drop a deleted image.
package com.doris.media.picker.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaUtils {

    public static void refreshSystemMedia(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    public static Uri findImageUriByPath(Context context, String path) {
        return findUriByPath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
    }

    public static Uri findVideoUriByPath(Context context, String path) {
        return findUriByPath(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
    }

    public static Uri findAudioUriByPath(Context context, String path) {
        return findUriByPath(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path);
    }

    private static Uri findUriByPath(Context context, Uri collection, String path) {
        try (Cursor cursor = context.getContentResolver().query(collection,
                new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(collection, cursor.getLong(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void updateImageName(Context context, String oldPath, String newPath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, newPath);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(newPath).getName());
        try {
            context.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{oldPath});
        } catch (Exception e) {
            // Rows of other apps cannot be edited: the old row goes and the renamed file is scanned anew.
            deleteImage(context, oldPath);
        }
        refreshSystemMedia(context, newPath);
    }

    public static void deleteImage(Context context, String path) {
        try {
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
