/*
 * Fetches an upload token from the server, then posts the local files one at a time and collects
 * the stored paths the server returns, in input order. Each post starts only from the previous
 * reply. The single shared instance keeps only the latest callback, and answer checks against it,
 * so a superseded or cancelled run stays silent. Any failed step ends the run with onFailure.
 * Every request is tagged with the instance so cancel can drop those still in flight.
 */
package com.jalvero.rentparking.helper;

import android.content.Context;

import com.jalvero.rentparking.model.BaseRequest;
import com.jalvero.rentparking.model.BaseResult;
import com.jalvero.rentparking.model.UploadTokenResultBean;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads pictures one after another with an upload token and answers the server's stored paths
 * in the same order. One upload runs at a time; a new one or cancel silences the previous one.
 */
public class ImageUploader {
    private static final ImageUploader instance = new ImageUploader();
    private UploadCallback callback;

    public static ImageUploader getInstance() {
        return instance;
    }

    public void upload(Context context, final List<String> paths, final UploadCallback callback) {
        // Cancelling first drops the old run's requests and clears its callback, so any late reply
        // from that run reaches answer with a stale callback and is ignored.
        cancel();
        this.callback = callback;
        RentApi.post(this, "upload/token", new BaseRequest(), false,
                new ResultCallback<UploadTokenResultBean>(UploadTokenResultBean.class) {
                    @Override
                    public void onResult(UploadTokenResultBean result) {
                        if (result.isSuccess()) {
                            // stored starts empty; its size doubles as the index of the next file
                            // to send.
                            uploadNext(result.uploadToken, paths, new ArrayList<String>(), callback);
                        } else {
                            answer(callback, null);
                        }
                    }

                    @Override
                    public void onError(Response response) {
                        super.onError(response);
                        answer(callback, null);
                    }
                });
    }

    private void uploadNext(final String token, final List<String> paths, final List<String> stored,
                            final UploadCallback callback) {
        // Done once every path has a stored answer. An empty paths list therefore succeeds with an
        // empty list right after the token arrives.
        if (stored.size() == paths.size()) {
            answer(callback, stored);
            return;
        }
        AbsCallback step = new ResultCallback<UploadResult>(UploadResult.class) {
            @Override
            public void onResult(UploadResult result) {
                if (result.isSuccess()) {
                    stored.add(result.path);
                    uploadNext(token, paths, stored, callback);
                } else {
                    answer(callback, null);
                }
            }

            @Override
            public void onError(Response response) {
                super.onError(response);
                answer(callback, null);
            }
        };
        // For example, with three paths and one stored, paths.get(1) is sent next. The tag lets
        // cancel stop this request too.
        OkGo.<Object>post(RentApi.url("upload")).tag(this)
                .params("token", token)
                .params("file", new File(paths.get(stored.size())))
                .execute(step);
    }

    /** Only the upload still running answers, and only once; null paths mean failure. */
    private void answer(UploadCallback callback, List<String> paths) {
        if (callback == null || callback != this.callback) {
            return;
        }
        // Cleared before calling out, so a second answer for the same run is dropped, and an
        // upload started from inside the callback keeps its own callback.
        this.callback = null;
        if (paths == null) {
            callback.onFailure();
        } else {
            callback.onSuccess(paths);
        }
    }

    public void cancel() {
        callback = null;
        OkGo.getInstance().cancelTag(this);
    }

    public static class UploadResult extends BaseResult {
        public String path;
    }

    public interface UploadCallback {
        void onSuccess(List<String> paths);

        void onFailure();
    }
}
