// Stand-in for OkGo 3.x (not served): the converted body with the OkHttp call and response.
package com.lzy.okgo.model;

import okhttp3.Call;

public class Response<T> {
    private final T body;
    private final Call rawCall;
    private final okhttp3.Response rawResponse;
    private final Throwable exception;

    public Response(T body, Call rawCall, okhttp3.Response rawResponse, Throwable exception) {
        this.body = body;
        this.rawCall = rawCall;
        this.rawResponse = rawResponse;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    public Call getRawCall() {
        return rawCall;
    }

    public okhttp3.Response getRawResponse() {
        return rawResponse;
    }

    /** HTTP status code, or -1 when no response came back. */
    public int code() {
        return rawResponse == null ? -1 : rawResponse.code();
    }

    public Throwable getException() {
        return exception;
    }
}
