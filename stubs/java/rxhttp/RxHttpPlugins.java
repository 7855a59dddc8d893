// Stand-in for rxhttp (not served): global cache settings; stores response bodies as files keyed by request.
package rxhttp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import rxhttp.wrapper.cahce.CacheMode;

public final class RxHttpPlugins {
    private static File sCacheDir;
    private static long sCacheMaxSize;
    private static CacheMode sCacheMode;
    private static Set<String> sExcludeCacheKeys = Collections.emptySet();

    private RxHttpPlugins() {
    }

    public static void setCache(File directory, long maxSize, CacheMode cacheMode) {
        sCacheDir = directory;
        sCacheMaxSize = maxSize;
        sCacheMode = cacheMode;
    }

    public static void setExcludeCacheKeys(String... keys) {
        sExcludeCacheKeys = new HashSet<>(Arrays.asList(keys));
    }

    /** Cache key of a request: method, url and the parameters that are not excluded. */
    public static String cacheKey(String method, String url, Map<String, ?> params) {
        StringBuilder sb = new StringBuilder(method).append(' ').append(url);
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (!sExcludeCacheKeys.contains(e.getKey())) {
                sb.append('&').append(e.getKey()).append('=').append(e.getValue());
            }
        }
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The cached body of a request, or null when the cache is off or holds nothing for it. */
    public static synchronized String readCache(String key) {
        // The cache is read and written only in this mode; rxhttp also serves its other CacheMode
        // values.
        if (sCacheMode != CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE || sCacheDir == null) {
            return null;
        }
        File file = new File(sCacheDir, key);
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Stores a body; the oldest files go once the folder is over its size limit. */
    public static synchronized void writeCache(String key, String body) {
        if (sCacheMode != CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE || sCacheDir == null) {
            return;
        }
        try {
            sCacheDir.mkdirs();
            Files.write(new File(sCacheDir, key).toPath(), body.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return;
        }
        File[] files = sCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (int i = 0; i < files.length && total > sCacheMaxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
