// Stand-in for rxhttp (not served): builds a GET or form POST, runs it through okhttp on Schedulers.io() and parses the body with Gson.
package rxhttp.wrapper.param;

import android.util.Log;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.parse.Parser;
import rxhttp.wrapper.parse.SimpleParser;

public class RxHttp {
    private static final String TAG = "RxHttp";
    private static OkHttpClient sClient;
    private static boolean sDebug;
    private static String sDefaultDomain;

    private final boolean post;
    private final String url;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private final Headers.Builder headers = new Headers.Builder();

    private RxHttp(boolean post, String url) {
        this.post = post;
        this.url = url;
    }

    public static RxHttp get(String url) {
        return new RxHttp(false, url);
    }

    public static RxHttp postForm(String url) {
        return new RxHttp(true, url);
    }

    public static void init(OkHttpClient client) {
        sClient = client;
    }

    /**
     * segmentPrint is ignored in this stub; in rxhttp it makes long log messages print in several
     * parts instead of one.
     */
    public static void setDebug(boolean debug, boolean segmentPrint) {
        sDebug = debug;
    }

    /** Base address that relative urls ("api/...") are resolved against. */
    public static void setDefaultDomain(String domain) {
        sDefaultDomain = domain;
    }

    public static String getDefaultDomain() {
        return sDefaultDomain;
    }

    public RxHttp add(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public RxHttp addAll(Map<String, ?> map) {
        params.putAll(map);
        return this;
    }

    public RxHttp addHeader(String key, String value) {
        headers.add(key, value);
        return this;
    }

    public <T> Observable<T> asClass(Class<T> type) {
        return asParser(new SimpleParser<T>(type) {
        });
    }

    public <T> Observable<T> asParser(Parser<T> parser) {
        return Observable.fromCallable(() -> execute(parser)).subscribeOn(Schedulers.io());
    }

    private <T> T execute(Parser<T> parser) throws IOException {
        String fullUrl = resolve(url);
        Request.Builder builder = new Request.Builder().headers(headers.build());
        if (post) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() != null) {
                    form.add(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            builder.url(fullUrl).post(form.build());
        } else {
            HttpUrl.Builder httpUrl = HttpUrl.get(fullUrl).newBuilder();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (e.getValue() != null) {
                    httpUrl.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            builder.url(httpUrl.build());
        }
        Request request = builder.build();
        String cacheKey = RxHttpPlugins.cacheKey(request.method(), fullUrl, params);
        String body;
        try (Response response = client().newCall(request).execute()) {
            ResponseBody responseBody = response.body();
            body = responseBody == null ? "" : responseBody.string();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + request.url());
            }
            RxHttpPlugins.writeCache(cacheKey, body);
        } catch (IOException e) {
            body = RxHttpPlugins.readCache(cacheKey);
            if (body == null) {
                if (sDebug) {
                    Log.d(TAG, request.method() + " " + request.url() + " failed: " + e);
                }
                throw e;
            }
        }
        if (sDebug) {
            Log.d(TAG, request.method() + " " + request.url() + " -> " + body);
        }
        // After a network success, rxhttp hands the parser the server's own response; here the
        // parser always gets a built 200 response with only the body and a JSON content type, also
        // when the body came from the cache.
        Response parsed = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(body, MediaType.get("application/json; charset=utf-8"))).build();
        return parser.onParse(parsed);
    }

    private static String resolve(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        if (sDefaultDomain == null) {
            throw new IllegalStateException("RxHttp: no default domain for " + url);
        }
        String domain = sDefaultDomain.endsWith("/") ? sDefaultDomain : sDefaultDomain + "/";
        return domain + (url.startsWith("/") ? url.substring(1) : url);
    }

    private static OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }
}
