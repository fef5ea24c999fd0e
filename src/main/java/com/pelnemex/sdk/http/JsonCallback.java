package com.pelnemex.sdk.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * okhttp callback that parses the JSON reply into the given class and reports on the main thread.
 * A failed transport, a non-2xx HTTP status or an empty or unreadable body all go to onFailure.
 */
public abstract class JsonCallback<T> implements Callback {

    /**
     * okhttp calls onFailure and onResponse on its own threads. Posting here lets subclasses touch
     * views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();

    private final Class<T> type;

    public JsonCallback(Class<T> type) {
        this.type = type;
    }

    public abstract void onSuccess(T data, Response response, Call call);

    public abstract void onFailure(Exception e, Call call);

    @Override
    public void onFailure(final Call call, final IOException e) {
        // Transport failures such as a timeout or no network.
        MAIN.post(() -> onFailure((Exception) e, call));
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        final T data;
        // try-with-resources closes the body on every path, which frees the connection.
        try (ResponseBody body = response.body()) {
            // Checked before parsing, so an error page is never read as a reply.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // A null body is parsed as "". Gson turns that into null, which fails below as an
            // empty reply.
            data = GSON.fromJson(body == null ? "" : body.string(), type);
            if (data == null) {
                throw new IOException("empty reply");
            }
        } catch (Exception e) {
            MAIN.post(() -> onFailure(e, call));
            return;
        }
        // The body is closed by now, so onSuccess can read only the status and headers of the
        // response.
        MAIN.post(() -> onSuccess(data, response, call));
    }
}
