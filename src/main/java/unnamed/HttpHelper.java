/*
 * Turns a request object into one HTTP exchange and hands the result back. Gson reads the
 * request's fields on the caller's thread. call then does a blocking exchange on a shared thread
 * pool, and the body is parsed into the callback's result type. Either that value or the exception
 * is posted to the main thread. init must run first, since every URL is baseUrl plus the request's
 * path. request and post send the fields as a JSON body, while get sends the primitive ones as a
 * query string.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valbevel.base.http.HttpData;
import com.valbevel.base.http.HttpException;
import com.valbevel.base.http.IRequestApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends an {@link IRequestApi} to the server (its fields as JSON, or as the query of a GET) and
 * hands the parsed response to the callback on the main thread, unless the owner is destroyed.
 */
public class HttpHelper {
    /**
     * A cached pool, so each request gets its own worker thread and a slow one does not hold up
     * the others.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Every result is posted here, so onSucceed and onFail always run on the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();
    /**
     * Empty until init runs; call puts it in front of every path.
     */
    private static String baseUrl = "";

    public static void init(String serverUrl) {
        // Ensures exactly one trailing separator: "x" and "x/" both become "x/", so request paths
        // should not start with a slash.
        baseUrl = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
    }

    public static <T> void request(LifecycleOwner owner, Object api, HttpCallback<T> callback) {
        post(owner, api, callback);
    }

    public static <T> void post(LifecycleOwner owner, Object api, HttpCallback<T> callback) {
        execute(owner, api, false, callback);
    }

    public static <T> void get(LifecycleOwner owner, Object api, HttpCallback<T> callback) {
        execute(owner, api, true, callback);
    }

    private static <T> void execute(LifecycleOwner owner, Object api, boolean isGet, HttpCallback<T> callback) {
        // A request object that is not an IRequestApi throws here, on the caller's thread, and
        // never reaches onFail.
        String path = ((IRequestApi) api).getApi();
        // Fields that are null are left out under Gson's default settings.
        JsonObject params = GSON.toJsonTree(api).getAsJsonObject();
        EXECUTOR.execute(() -> {
            Object result;
            try {
                // A GET puts the fields in the URL and sends no body; any other call posts them as
                // JSON.
                String body = isGet ? call("GET", path + "?" + toQuery(params), null) : call("POST", path, params.toString());
                T data = GSON.fromJson(body, callback.getResultType());
                // An HttpData body whose code is not CODE_SUCCESS is failed with that code and
                // message, even though the HTTP exchange itself worked.
                if (data instanceof HttpData && ((HttpData<?>) data).getCode() != HttpData.CODE_SUCCESS) {
                    throw new HttpException(((HttpData<?>) data).getCode(), ((HttpData<?>) data).getMsg());
                }
                result = data;
            } catch (Exception e) {
                result = e;
            }
            // Assigned once, because result is set in two branches and the lambda can only capture
            // an effectively final variable.
            Object delivered = result;
            MAIN.post(() -> {
                // Results for a destroyed owner are dropped, so neither callback runs; a null
                // owner always gets its result.
                if (owner != null && owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                if (delivered instanceof Exception) {
                    callback.onFail((Exception) delivered);
                } else {
                    @SuppressWarnings("unchecked") T data = (T) delivered;
                    callback.onSucceed(data);
                }
            });
        });
    }

    /**
     * Only primitive fields are written, as key=value pairs joined by &, with the values
     * URL-encoded. For example, page 1 and name "a b" give "page=1&name=a+b". Nested objects and
     * arrays are dropped, and keys are not encoded.
     */
    private static String toQuery(JsonObject params) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, JsonElement> entry : params.entrySet()) {
            if (entry.getValue().isJsonPrimitive()) {
                query.append(query.length() == 0 ? "" : "&").append(entry.getKey()).append('=')
                        .append(URLEncoder.encode(entry.getValue().getAsString(), "UTF-8"));
            }
        }
        return query.toString();
    }

    /** One blocking exchange with the server; the signed-in user travels in the X-Uid header. */
    static String call(String method, String path, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setRequestMethod(method);
        // Connecting may take 10 s and each read 40 s before an IOException ends the request.
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(40_000);
        String uid = UserSettings.getInstance().getUid();
        if (uid != null) {
            connection.setRequestProperty("X-Uid", uid);
        }
        // Only a POST passes json; a null json sends no body and no Content-Type.
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For an error status HttpURLConnection throws here, so the request fails with an
        // IOException and the error body is never read.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until the stream ends, then decodes all the bytes as UTF-8 at once, so a
            // multi-byte character split across two reads stays whole.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
