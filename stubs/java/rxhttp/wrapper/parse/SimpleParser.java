// Stand-in for rxhttp (not served): parses a JSON body with Gson into the type given by the subclass's type argument.
package rxhttp.wrapper.parse;

import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class SimpleParser<T> implements Parser<T> {
    private static final Gson GSON = new Gson();
    protected final Type mType;

    /** The type is read from an anonymous subclass, e.g. {@code object : SimpleParser<PolicyInfoModel>() {}}. */
    protected SimpleParser() {
        mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    protected SimpleParser(Type type) {
        mType = type;
    }

    @Override
    public T onParse(Response response) throws IOException {
        ResponseBody body = response.body();
        // No status check here; rxhttp throws on non-2xx responses.
        String json = body == null ? "" : body.string();
        T result = GSON.fromJson(json, mType);
        if (result == null) {
            throw new IOException("empty response body: " + response.request().url());
        }
        return result;
    }
}
