/*
 * Returns a new bitmap rotated by the camera's mounting orientation from CameraInfo. For a front
 * camera, it is also mirrored horizontally after the rotation. Filtering smooths the resampling.
 */
package com.velvivan.signature.fast.view.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;

/**
 * 拍照图片处理
 */
public class BitmapUtils {

    /**
     * 按相机的安装方向旋转照片，前置摄像头再做镜像
     */
    public static Bitmap setTakePicktrueOrientation(int cameraId, Bitmap bitmap) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        Matrix matrix = new Matrix();
        matrix.postRotate(info.orientation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            matrix.postScale(-1, 1);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
