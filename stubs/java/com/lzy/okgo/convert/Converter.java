// Stand-in for OkGo 3.x (not served): turns a raw OkHttp response into the callback's body.
package com.lzy.okgo.convert;

import okhttp3.Response;

public interface Converter<T> {
    T convertResponse(Response response) throws Throwable;
}
