// Stand-in for OkGo 3.x (not served): builds requests, hands them to OkHttp and delivers the
// callbacks on the main thread; requests can be cancelled by tag.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();

    private final OkHttpClient client = new OkHttpClient();
    private final Handler delivery = new Handler(Looper.getMainLooper());
    private Application context;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    /** The application's cache dir holds the response cache. */
    public OkGo init(Application app) {
        context = app;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    /** Handler of the main thread, where every callback runs. */
    public Handler getDelivery() {
        return delivery;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    /** Cancels every unfinished request made with this tag; their callbacks do not run any more. */
    public void cancelTag(Object tag) {
        Request.cancelTag(tag);
    }
}
