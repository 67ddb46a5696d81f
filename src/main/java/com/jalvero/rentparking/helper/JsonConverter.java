/*
 * Turns an OkHttp response body into an object of the given class with fastjson. It returns null
 * when there is no body or the JSON cannot be parsed, and logs the raw body on a parse failure.
 */
package com.jalvero.rentparking.helper;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.convert.Converter;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class JsonConverter<T> implements Converter<T> {

    Class<T> type;

    public JsonConverter(Class<T> clazz) {
        type = clazz;
    }

    @Override
    public T convertResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }

        // The body can be read only once, so the text is kept here for the error log.
        String string = body.string();

        try {
            return JSON.parseObject(string, type);
        } catch (Exception e) {
            Log.e("net", "convert error. body="+string);
            e.printStackTrace();
        }

        return null;
    }
}
