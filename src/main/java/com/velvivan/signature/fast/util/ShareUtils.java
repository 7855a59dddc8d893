/*
 * Opens the system share chooser for files or text. Single-path sharing wraps one existing file in
 * a Uri: a FileProvider content Uri on API 24 and up, or a raw file Uri below that. List sharing
 * builds a Uri list through loadShareUri and sends it with ACTION_SEND_MULTIPLE. When no file can
 * be resolved, a toast naming the share title appears instead. Each typed helper passes a fixed
 * MIME type and title, and a list holding exactly one path is routed to the single-path overload.
 */
package com.velvivan.signature.fast.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.doris.media.picker.utils.MediaUtils;
import com.velvivan.signature.fast.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtils {

	public static void share(Context context, String filePath, String mimiType, String shareTitle) {
		File file = new File(filePath);
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// The authority string must match the FileProvider declared for the app, or
				// getUriForFile throws.
				intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.velvivan.signature.fast.fileprovider", file));
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			}
			intent.setType(mimiType);
			// setFlags overwrites every flag set so far, including the read grant added above,
			// which is why the next line adds it again.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(Intent.createChooser(intent, shareTitle));
		} else {
			Toast.makeText(context, shareTitle + "不存在", Toast.LENGTH_SHORT).show();
		}
	}

	public static void share(Context context, List<String> filePath, String mimiType, String shareTitle) {
		ArrayList<Uri> list = loadShareUri(context, filePath, mimiType);
		if (list.isEmpty()) {
			Toast.makeText(context, shareTitle + "不存在", Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.setType(mimiType);
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
			context.startActivity(Intent.createChooser(intent, shareTitle));
		}
	}

	/**
	 * Types containing "application" resolve each path only as a file Uri. Image and video types
	 * first look up a media-store Uri through MediaUtils, and every other type uses the audio
	 * lookup. If that lookup returns null, the file Uri is used instead. Paths that resolve to
	 * nothing are dropped, so the result may be shorter than the input or empty.
	 */
	private static ArrayList<Uri> loadShareUri(Context context, List<String> filePath, String mimiType) {
		ArrayList<Uri> list = new ArrayList<>();
		if (mimiType.contains("application")) {
			for (String path : filePath) {
				Uri uri = loadShareUri(context, path);
				if (uri != null) {
					list.add(uri);
				}
			}
		} else {
			for (String path : filePath) {
				Uri uri;
				if (mimiType.contains("image")) {
					uri = MediaUtils.findImageUriByPath(context, path);
				} else if (mimiType.contains("video")) {
					uri = MediaUtils.findVideoUriByPath(context, path);
				} else {
					uri = MediaUtils.findAudioUriByPath(context, path);
				}
				if (uri != null) {
					list.add(uri);
				} else {
					uri = loadShareUri(context, path);
					if (uri != null) {
						list.add(uri);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Returns null when the file does not exist, and callers skip null results.
	 */
	private static Uri loadShareUri(Context context, String path) {
		Uri uri = null;
		File file = new File(path);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (file.exists()) {
				uri = FileProvider.getUriForFile(context, "com.velvivan.signature.fast.fileprovider", file);
			}
		} else {
			if (file.exists()) {
				uri = Uri.fromFile(file);
			}
		}
		return uri;
	}

	public static void sharePicture(Context context, String filePath) {
		share(context, filePath, "image/*", "分享图片");
	}

	public static void sharePicture(Context context, List<String> filePath) {
		// An empty list has size 0, so it takes the multi-share path, resolves no Uris and ends in
		// the "does not exist" toast.
		if (filePath.size() == 1) {
			sharePicture(context, filePath.get(0));
		} else {
			share(context, filePath, "image/*", "分享图片");
		}
	}

	public static void shareVideo(Context context, String filePath) {
		share(context, filePath, "video/*", "分享视频");
	}

	public static void shareVideo(Context context, List<String> filePath) {
		if (filePath.size() == 1) {
			shareVideo(context, filePath.get(0));
		} else {
			share(context, filePath, "video/*", "分享视频");
		}
	}

	public static void shareAudio(Context context, String filePath) {
		share(context, filePath, "audio/*", "分享音频");
	}

	public static void shareAudio(Context context, List<String> filePath) {
		if (filePath.size() == 1) {
			shareAudio(context, filePath.get(0));
		} else {
			share(context, filePath, "audio/*", "分享音频");
		}
	}

	public static void shareFile(Context context, String filePath) {
		shareFile(context, filePath, "分享文件");
	}

	public static void shareFile(Context context, String filePath, String title) {
		share(context, filePath, "application/*", title);
	}

	public static void shareFile(Context context, List<String> filePath) {
		shareFile(context, filePath, "分享文件");
	}

	public static void shareFile(Context context, List<String> filePath, String title) {
		if (filePath.size() == 1) {
			shareFile(context, filePath.get(0), title);
		} else {
			share(context, filePath, "application/*", title);
		}
	}

	//分享文本
	public static void shareString(Context context, String content) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, content);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
	}

}
