/*
 * Base OkGo callback for API calls whose JSON maps to a BaseResult subclass. The network layer
 * calls convertResponse, which parses the body through JsonConverter and closes the response.
 * onSuccess then inspects the parsed result, reports failures, and hands every non-null result to
 * the subclass's onResult.
 */
package com.jalvero.rentparking.helper;

import android.util.Log;
import android.widget.Toast;

import com.jalvero.rentparking.app.App;
import com.jalvero.rentparking.model.BaseResult;
import com.jalvero.rentparking.model.LogoutEvent;
import com.lzy.okgo.callback.AbsCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public abstract class ResultCallback<T extends BaseResult> extends AbsCallback<T>{

    private JsonConverter<T> converter;

    public abstract void onResult(T response);

    public ResultCallback(Class<T> clazz) {
        converter = new JsonConverter<T>(clazz);
    }

    /**
     * The response is closed after parsing. A null result comes from an empty body or a failed
     * parse.
     */
    public T parseResponse(Response response) throws IOException {
        T result = converter.convertResponse(response);
        response.close();

        return result;
    }

    @Override
    public T convertResponse(Response response) throws IOException {
        return parseResponse(response);
    }

    @Override
    public final void onSuccess(com.lzy.okgo.model.Response response) {
        T body = (T) response.body();

        // When parsing produced nothing, onResult is not called at all.
        if (body != null) {
            if (!body.isSuccess()) {
                try {
                    Log.i("net",""+response.getRawCall().request().url());
                    Log.i("net","errorCode="+body.errorCode+" errorMsg="+body.errorMsg+" response="+body.toString());
                    // Failures that mark the user as not logged in show no toast, but every
                    // failure is still logged and sent as an analytics event with its error code.
                    if (!body.isUnLogin()) {
                        Toast.makeText(App.getInstance(), String.valueOf(body.errorMsg), Toast.LENGTH_SHORT).show();
                    }

                    Map<String,String> param = new HashMap<>();
                    String errCode = String.valueOf(body.errorCode);
                    param.put("errorCode", errCode);
                    MobclickAgent.onEvent(App.getInstance(), "um_event_net_failed", param );
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An expired result posts a LogoutEvent on the default EventBus. This sits outside
                // the try block, so an error while logging cannot skip it.
                if (body.isExpire()) {
                    EventBus.getDefault().post(new LogoutEvent());
                }
            }

            // Failed results reach onResult too, so implementations must check isSuccess
            // themselves.
            onResult(body);
        }
    }
}
