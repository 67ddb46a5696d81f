// Stand-in for OkGo 3.x (not served): the common part of a request: tag, cache and execution on
// OkHttp's threads with callbacks posted to the main thread.
package com.lzy.okgo.request.base;

import android.content.Context;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;

@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request<T, R>> {
    /** Calls from execute until their onFinish is delivered; cancelTag looks here. */
    private static final List<Call> CALLS = new ArrayList<>();

    private final String url;
    private Object tag;
    private String cacheKey;
    private CacheMode cacheMode = CacheMode.NO_CACHE;

    protected Request(String url) {
        this.url = url;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** Key the response body is cached under; the URL when not set. */
    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    protected abstract okhttp3.Request generateRequest(okhttp3.Request.Builder builder);

    /**
     * With FIRST_CACHE_THEN_REQUEST a stored body is first answered through onCacheSuccess. Then
     * the network reply, converted on OkHttp's thread, goes to onSuccess (a 2xx reply converted
     * without error, whose body is then stored) or onError, and onFinish follows.
     */
    public void execute(final AbsCallback<T> callback) {
        // Unlike OkGo, this stub never calls callback.onStart and adds no common headers or params
        // from the OkGo instance to the request.
        final okhttp3.Request request = generateRequest(new okhttp3.Request.Builder().url(url).tag(tag));
        final Call call = OkGo.getInstance().getOkHttpClient().newCall(request);
        synchronized (CALLS) {
            CALLS.add(call);
        }
        // Unlike OkGo, which keeps bodies in a database with a cache time, only
        // FIRST_CACHE_THEN_REQUEST caches here, the other modes act as NO_CACHE, and bodies sit in
        // plain files with no expiry.
        final File cacheFile = cacheMode == CacheMode.FIRST_CACHE_THEN_REQUEST
                ? cacheFile(cacheKey != null ? cacheKey : url) : null;
        if (cacheFile != null && cacheFile.exists()) {
            try (BufferedSource source = Okio.buffer(Okio.source(cacheFile))) {
                okhttp3.Response cached = new okhttp3.Response.Builder().request(request)
                        .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"), source.readUtf8()))
                        .build();
                final T body = callback.convertResponse(cached);
                deliver(call, new Runnable() {
                    @Override
                    public void run() {
                        callback.onCacheSuccess(new Response<>(body, call, null, null));
                    }
                });
            } catch (Throwable e) {
                Log.w("OkGo", "cache read failed: " + e);
            }
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliverError(e, null);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                final okhttp3.Response rawResponse = raw;
                try {
                    if (!raw.isSuccessful()) throw new IOException("HTTP " + raw.code());
                    String text = raw.body().string();
                    final T body = callback.convertResponse(raw.newBuilder()
                            .body(ResponseBody.create(raw.body().contentType(), text)).build());
                    deliver(call, new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(new Response<>(body, call, rawResponse, null));
                        }
                    });
                    if (cacheFile != null) {
                        try (BufferedSink sink = Okio.buffer(Okio.sink(cacheFile))) {
                            sink.writeUtf8(text);
                        } catch (IOException e) {
                            Log.w("OkGo", "cache write failed: " + e);
                        }
                    }
                    deliverFinish();
                } catch (Throwable e) {
                    deliverError(e, raw);
                } finally {
                    raw.close();
                }
            }

            void deliverError(final Throwable e, final okhttp3.Response raw) {
                Log.w("OkGo", request.url() + " failed: " + e);
                deliver(call, new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(new Response<T>(null, call, raw, e));
                    }
                });
                deliverFinish();
            }

            void deliverFinish() {
                OkGo.getInstance().getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (CALLS) {
                            CALLS.remove(call);
                        }
                        if (!call.isCanceled()) callback.onFinish();
                    }
                });
            }
        });
    }

    private static void deliver(final Call call, final Runnable task) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) task.run();
            }
        });
    }

    /** Null when OkGo was not given the application, so nothing is cached. */
    private static File cacheFile(String key) {
        Context context = OkGo.getInstance().getContext();
        if (context == null) return null;
        File dir = new File(context.getCacheDir(), "okgo");
        dir.mkdirs();
        return new File(dir, ByteString.encodeUtf8(key).md5().hex());
    }

    /** Cancels the unfinished calls made with this tag (OkGo.cancelTag). */
    public static void cancelTag(Object tag) {
        synchronized (CALLS) {
            for (Call call : CALLS) {
                if (call.request().tag() == tag) call.cancel();
            }
        }
    }
}
