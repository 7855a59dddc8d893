/*
 * Static helpers for local file work on Android: creating, deleting, renaming and copying files
 * and folders, measuring and formatting sizes, building date-plus-random file names, and reading
 * files as bytes or UTF-8 text. Most methods report failure with a boolean, a null or an empty
 * result after printing the stack trace, rather than throwing. deleteFolder recurses through
 * itself and deleteFile. The two-argument createFile builds on the one-argument one, and
 * getFileSizeToS chains getFileSize into convertFileSize. Debug output goes through logD under the
 * class tag.
 */
package com.velvivan.signature.fast.util;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * 文件工具类
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Returns a Chinese status message rather than a flag, so callers that need to branch must
     * compare against these literal strings. An existing directory is reported as already present
     * and left untouched.
     */
    public static String createFolder(String path) {
        File filePath = new File(path);
        if (!filePath.exists()) {
            return filePath.mkdirs() ? "创建文件夹成功" : "创建文件夹失败";
        } else if (filePath.isFile()) {
            return filePath.mkdirs() ? "创建文件夹成功" : "创建文件夹失败";
        } else {
            return "文件夹已存在，无需创建";
        }
    }

    /**
     * 创建文件
     *
     * @param path
     * @return
     */
    public static File createFile(String path) {
        File file = new File(path);
        // An existing file is deleted first so that it is recreated empty. The delete result is
        // only logged.
        if (file.exists()) {
            boolean flag = file.delete();
            logD("createFile(): ", "exists-delete=" + flag);
        }

        // Creation errors are only printed and the File object is returned either way, so the
        // result does not show whether the file now exists.
        try {
            boolean flag = file.createNewFile();
            logD("createFile(): ", "create=" + flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }


    /**
     * 创建文件
     *
     * @param path
     * @param content
     * @return
     */
    public static boolean createFile(String path, String content) {
        try {
            File file = createFile(path);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // getBytes() with no argument uses the platform default charset, which is UTF-8 on
                // Android.
                out.write(content.getBytes());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除文件夹（递归删除其中的文件和子文件夹）
     *
     * @param folderPath
     */
    public static boolean deleteFolder(String folderPath) {
        boolean flag = true;
        // A trailing separator is appended before building the File. File normalizes it away, so
        // "a/b" and "a/b/" name the same folder.
        if (!folderPath.endsWith(File.separator)) {
            folderPath = folderPath + File.separator;
        }
        File folder = new File(folderPath);
        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            // listFiles returns null on an I/O error or denied access. In that case no children
            // are visited and the folder delete below is tried directly.
            if (files != null && files.length > 0) {
                // 删除文件夹下所有的文件
                for (File file : files) {
                    // Children are handled in listing order. The first failed delete stops the
                    // walk, leaving later siblings in place.
                    if (file.isFile()) {
                        // 删除文件
                        flag = deleteFile(file.getAbsolutePath());
                        // 如果删除失败，结束循环
                        if (!flag) {
                            break;
                        }
                    } else if (file.isDirectory()) {
                        // 递归删除文件夹
                        flag = deleteFolder(file.getAbsolutePath());
                        // 如果删除文件夹失败，结束循环
                        if (!flag) {
                            break;
                        }
                    }
                }
            }
            // The folder itself is removed only when every child went away, because File.delete
            // fails on a non-empty directory.
            if (!flag) {
                return false;
            }
            // 删除文件夹
            return folder.delete();
        } else {
            // Both a missing path and a path that is a plain file end here and return false. A
            // plain file is not deleted by this method.
            logD("deleteFolder(): ", "删除目录失败, ", folderPath, "不存在！");
        }
        return false;
    }

    /**
     * 删除文件
     *
     * @param filePath
     */
    public static boolean deleteFile(String filePath) {
        // Null or empty paths and paths that no longer exist count as success, so callers can
        // delete unconditionally. Only a failed delete of an existing file returns false.
        if (TextUtils.isEmpty(filePath)) {
            return true;
        }
        File file = new File(filePath);
        if (file.exists()) {
            return file.delete();
        }
        return true;
    }

    /**
     * 文件重命名
     *
     * @param oldName
     * @param newName
     * @return
     */
    public static File renameFile(String oldName, String newName) {
        if (TextUtils.isEmpty(oldName)) {
            return null;
        }
        if (TextUtils.isEmpty(newName)) {
            return null;
        }

        File oldFile = new File(oldName);
        File renamedFile = new File(newName);
        // Any failure of renameTo, such as a move across filesystems, yields null. Success returns
        // the File for the new name.
        return oldFile.renameTo(renamedFile) ? renamedFile : null;
    }

    /**
     * 复制文件
     *
     * @param srcFile  源文件File
     * @param destFile 目标文件File
     * @return boolean 成功true；失败false
     */
    public static boolean copyFile(File srcFile, File destFile) {
        // 相同
        if (srcFile.getAbsolutePath().equals(destFile.getAbsolutePath())) {
            // Equal absolute paths mean there is nothing to copy. Opening the output stream on the
            // same file would truncate the source before it is read.
            return true;
        }
        // The output stream creates or truncates destFile. Both streams close automatically even
        // when an error occurs, and a failure part-way can leave a partial destination.
        try (InputStream in = new FileInputStream(srcFile);
             FileOutputStream out = new FileOutputStream(destFile)) {

            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((len = in.read(buf)) >= 0) {
                out.write(buf, 0, len);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 复制文件
     *
     * @param source 源文件
     * @param target 复制到的新文件
     */
    public static boolean copyFile(String source, final String target) {
        try {
            File sourceFile = new File(source);
            // Only an existing, readable regular file is copied. Otherwise the method returns
            // false without creating target.
            if (sourceFile.exists() && sourceFile.isFile() && sourceFile.canRead()) {
                try (FileInputStream fis = new FileInputStream(source);
                     FileOutputStream fos = new FileOutputStream(target)) {
                    byte[] bytes = new byte[1024];
                    int i;
                    while ((i = fis.read(bytes)) != -1) {
                        fos.write(bytes, 0, i);
                    }
                    fos.flush();
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取文件的大小，单位：byte
     *
     * @param file
     * @return
     */
    public static long getFileSize(File file) {
        long size = 0;
        try {
            if (file.exists()) {
                try (FileInputStream fis = new FileInputStream(file)) {
                    // available() gives the bytes readable without blocking, which for a local
                    // file is its remaining length. A missing file or any error leaves 0.
                    size = fis.available();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 转换文件大小
     *
     * @param size
     * @return
     */
    public static String convertFileSize(long size) {
        // The pattern "#.00" always prints two decimals and drops a zero integer part. For
        // example, 512 gives "512.00B" and 1536 gives 1536/1024 = 1.5, shown as "1.50KB".
        // Thresholds are 1024, 1024² and 1024³, and anything from 1 GB up stays in GB.
        DecimalFormat df = new DecimalFormat("#.00");
        // Zero is special-cased because "#.00" would render it as ".00".
        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            return df.format((double) size) + "B";
        } else if (size < 1048576) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            return df.format((double) size / 1048576) + "MB";
        } else {
            return df.format((double) size / 1073741824) + "GB";
        }
    }

    /**
     * A 2,097,152-byte file gives "2.00MB", and a missing file gives "0B".
     */
    public static String getFileSizeToS(File file) {
        return convertFileSize(getFileSize(file));
    }

    /**
     * 获取文件类型
     *
     * @param path
     * @return
     */
    public static String getMimeType(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String mime = "*/*";
        if (path != null) {
            try {
                retriever.setDataSource(path);
                mime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (Exception e) {
            }
        }
        try {
            retriever.release();
        } catch (Exception e) {
        }

        return mime;
    }

    /**
     * 获取随机文件名
     *
     * @param formatter 日期格式，如 yyyyMMdd_HHmmss / yyyyMMdd，为空时使用 yyyyMMdd
     * @return 返回随机文件名
     */
    public static String getRandomFileName(String formatter) {
        if (TextUtils.isEmpty(formatter)) {
            formatter = "yyyyMMdd";
        }
        // The random part is (int)(nextDouble()*90000)+10000, which always lies in 10000..99999
        // and so has five digits. For example, 0.5 gives 55000. Two calls in the same period of
        // the date pattern differ only by these digits.
        return new SimpleDateFormat(formatter, Locale.CHINA).format(Calendar.getInstance().getTime())
                + "_" + ((int) (new Random().nextDouble() * 90000) + 10000);
    }

    /**
     * The default pattern adds the time to the second, giving date_time_random, for example
     * yyyyMMdd_HHmmss_NNNNN.
     */
    public static String getRandomFileName() {
        return getRandomFileName("yyyyMMdd_HHmmss");
    }

    /**
     * 将文件读取为字节数组
     * 缺点将占用大量内存
     */
    public static byte[] readFileByBytes(String path) {
        try {
            File file = new File(path);
            long fileSize = file.length();
            // The file length pre-sizes the output buffer to avoid regrowth. A missing file has
            // length 0, and opening it then throws, so the method returns null.
            ByteArrayOutputStream output = new ByteArrayOutputStream((int) fileSize);
            try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {
                byte[] buffer = new byte[1024];
                int size;
                // Reads in 1 KB chunks until -1 marks end of stream.
                while (-1 != (size = inputStream.read(buffer, 0, 1024))) {
                    output.write(buffer, 0, size);
                }
            }
            return output.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * A file that can't be opened reads as an empty string. The file is closed after reading.
     */
    public static String getString(String path) {
        File file = new File(path);
        try (FileInputStream inputStream = new FileInputStream(file)) {
            return getString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 根据文件流，得到字符串类型的文件数据
     * 按UTF-8编码读取
     */

    public static String getString(InputStream inputStream) {
        // readLine strips line terminators and they are not re-added, so "a\nb\n" becomes "ab".
        // The stream is not closed here; closing is left to the caller, as getString(String) does.
        // A read error returns whatever was read so far.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 读取文件数据 输出byte[]
     *
     * @param filePath
     * @return 错误时返回null
     */
    public static byte[] readFile2BytesByStream(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File mFile = new File(filePath);
        if (!mFile.exists()) {
            return null;
        }
        try {
            // Uses a 512 KB buffered stream and a 512 KB chunk array. An empty path or missing
            // file has already returned null before any stream is opened.
            InputStream inSream = new BufferedInputStream(new FileInputStream(mFile), 1024 * 512);
            ByteArrayOutputStream outStream = null;
            try {
                outStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[512 * 1024];
                int len = 0;
                while ((len = inSream.read(buffer, 0, buffer.length)) != -1) {
                    outStream.write(buffer, 0, len);
                }
                return outStream.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // The streams are closed by hand in finally because no try-with-resources is used
                // here. Close errors are printed and do not change the returned value.
                try {
                    inSream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when opening the file throws FileNotFoundException, for example when the path is
        // a directory or cannot be read.
        return null;
    }

    /**
     * Joins the parts with no separator, so callers supply their own spacing. A null or empty
     * array logs an empty message.
     */
    private static void logD(String... message) {
        StringBuilder sb = new StringBuilder();
        if (message != null && message.length > 0) {
            for (String str : message) {
                sb.append(str);
            }
        }
        Log.d(TAG, sb.toString());
    }

}
