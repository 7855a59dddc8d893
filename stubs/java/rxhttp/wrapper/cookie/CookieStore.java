// Stand-in for rxhttp (not served): a cookie jar that keeps cookies per host in memory and persistent ones as files.
package rxhttp.wrapper.cookie;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CookieStore implements CookieJar {
    private final File directory;
    private final Map<String, List<Cookie>> memory = new HashMap<>();

    public CookieStore(File directory) {
        this.directory = directory;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> list = load(url);
        for (Cookie cookie : cookies) {
            Iterator<Cookie> it = list.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            if (cookie.expiresAt() > System.currentTimeMillis()) {
                list.add(cookie);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Cookie cookie : list) {
            if (cookie.persistent()) {
                sb.append(cookie).append('\n');
            }
        }
        try {
            directory.mkdirs();
            Files.write(file(url).toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // the cookies stay in memory for this run
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        for (Cookie cookie : load(url)) {
            if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    /** The live cookies of the url's host, read from its file on first use. */
    private List<Cookie> load(HttpUrl url) {
        List<Cookie> list = memory.get(url.host());
        if (list == null) {
            list = new ArrayList<>();
            File file = file(url);
            if (file.isFile()) {
                try {
                    for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                        Cookie cookie = line.isEmpty() ? null : Cookie.parse(url, line);
                        if (cookie != null) {
                            list.add(cookie);
                        }
                    }
                } catch (IOException ignored) {
                    // an unreadable file counts as no cookies
                }
            }
            memory.put(url.host(), list);
        }
        long now = System.currentTimeMillis();
        list.removeIf(cookie -> cookie.expiresAt() <= now);
        return list;
    }

    private File file(HttpUrl url) {
        return new File(directory, url.host().replaceAll("[^A-Za-z0-9.-]", "_"));
    }
}
