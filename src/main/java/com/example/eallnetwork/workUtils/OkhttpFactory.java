/*
 * Wraps OkHttp so that every request goes through one client, held by a singleton that is created
 * on first use. start, postjson and downloadFile only build a Request and hand it to enqueue.
 * enqueue runs the call in the background, turns any non-2xx answer into a failure and posts the
 * outcome to the main looper. executeFile and execute_files instead block the calling thread in
 * upload and return the body text directly.
 */
package com.example.eallnetwork.workUtils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.example.eallnetwork.framework.FailCallback;
import com.example.eallnetwork.framework.NetworkFactory;
import com.example.eallnetwork.framework.SuccessfulCallback;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * NetworkFactory on one shared OkHttpClient: async form/JSON posts and downloads whose callbacks run
 * on the main looper, and synchronous multipart uploads.
 */
public class OkhttpFactory implements NetworkFactory {

    /**
     * Created on the first getInstance call and kept in this static field afterwards.
     */
    private static OkhttpFactory instance;
    /**
     * One client serves all calls, so they share OkHttp's connection pool and dispatcher threads.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Synchronized so that two threads racing on the first call cannot each build an instance.
     */
    public static synchronized OkhttpFactory getInstance() {
        if (instance == null) {
            instance = new OkhttpFactory();
        }
        return instance;
    }

    @Override
    public void start(int type, String url, HashMap<String, String> params, SuccessfulCallback success, FailCallback fail) {
        FormBody.Builder builder = new FormBody.Builder();
        // Each map entry becomes one url-encoded field; an empty map still sends a POST with an
        // empty form body.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        enqueue(new Request.Builder().url(url).post(builder.build()).build(), success, fail, false);
    }

    public void postjson(String url, String json, SuccessfulCallback success, FailCallback fail) throws IOException {
        // Sends the string as the raw body with a JSON content type; it is not parsed or checked
        // here.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        enqueue(new Request.Builder().url(url).post(body).build(), success, fail, false);
    }

    public void downloadFile(String url, SuccessfulCallback success, FailCallback fail) {
        // No method is set on the builder, so this is a GET; stream=true makes enqueue hand over
        // the body unread.
        enqueue(new Request.Builder().url(url).build(), success, fail, true);
    }

    public String executeFile(String url, String path, Context context) {
        List<String> paths = new ArrayList<>();
        paths.add(path);
        // A single-file upload always uses "file" as the part name.
        return upload(url, paths, "file");
    }

    public String execute_files(Context context, String url, List<String> paths, String key) {
        return upload(url, paths, key);
    }

    private String upload(String url, List<String> paths, String key) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Every path becomes its own part under the same key, e.g. two paths with key "file" give
        // two "file" parts, each named after its file's last path segment.
        for (String path : paths) {
            File file = new File(path);
            builder.addFormDataPart(key, file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
        }
        Request request = new Request.Builder().url(url).post(builder.build()).build();
        // execute() blocks until the answer arrives, so this must run off the main thread;
        // try-with-resources closes the response on every path.
        try (Response response = client.newCall(request).execute()) {
            // Returns the body text for a 2xx answer and an empty string for any other status or
            // any exception.
            return response.isSuccessful() ? response.body().string() : "";
        } catch (Exception e) {
            return "";
        }
    }

    private void enqueue(Request request, final SuccessfulCallback success, final FailCallback fail, final boolean stream) {
        // OkHttp runs these callbacks on its own worker thread, so every outcome is re-posted to
        // the main looper before user code sees it.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread; the text comes from e.toString(), so it
                        // includes the exception class name.
                        fail.fail(e.toString());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status takes the same failure path: the response is closed, and
                    // the thrown IOException is caught below and passed to onFailure. For example,
                    // a 404 ends as fail("java.io.IOException: HTTP 404").
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code());
                    }
                    final ResponseBody body = response.body();
                    // Text bodies are read fully here on the worker thread, because string() does
                    // network I/O that Android refuses on the main thread; an IOException from it
                    // also goes to onFailure.
                    final String text = stream ? null : body.string();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (stream) {
                                // The stream is handed over unread together with contentLength,
                                // which OkHttp reports as -1 when the length is unknown; the
                                // receiver owns reading and closing it.
                                success.success(body.byteStream(), body.contentLength());
                                return;
                            }
                            try {
                                success.success(text);
                            } catch (JSONException e) {
                                // A JSONException thrown by the success handler is only printed;
                                // fail is not called for it.
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    private void post(Runnable runnable) {
        // A new Handler per post is enough, because each one only forwards the Runnable to the
        // main looper's queue.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
