package com.jalvero.rentparking;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalvero.rentparking.helper.RentApi;
import com.jalvero.rentparking.helper.ResultCallback;
import com.jalvero.rentparking.helper.TaskExecutor;
import com.jalvero.rentparking.helper.UserManager;
import com.jalvero.rentparking.model.LoginRequestBean;
import com.jalvero.rentparking.model.UserInfoBean;
import com.lzy.okgo.OkGo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in (stubs/server) fresh from its seed, and waits on async work. */
public final class TestServer {
    private static Process process;

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(TestServer::stop));
    }

    /** A new server process on the port the app's server_url names, with fresh seed state. */
    public static synchronized void restart() throws Exception {
        stop();
        process = new ProcessBuilder("python3", new File("stubs/server/server.py").getAbsolutePath(), "8765")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = out.readLine();
        if (line == null || !line.contains("ready")) throw new IllegalStateException("server: " + line);
    }

    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                process.waitFor();
            } catch (InterruptedException ignored) {
            }
            process = null;
        }
    }

    /** Runs the main looper until the condition holds (network and TaskExecutor work are async). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in as a seed QQ user as the app does after a login: RentApi.login, then UserManager saves the answer. */
    public static UserInfoBean login(String openid) {
        LoginRequestBean request = new LoginRequestBean();
        request.type = 1;
        request.openid = openid;
        UserInfoBean[] user = {null};
        RentApi.login(null, request, new ResultCallback<UserInfoBean>(UserInfoBean.class) {
            @Override
            public void onResult(UserInfoBean result) {
                UserManager.getInstance().saveUserInfo(result);
                user[0] = result;
            }
        });
        await(() -> user[0] != null);
        return user[0];
    }

    /** The server's JSON answer to a GET (body null) or a POST of body, asked past the app. */
    public static JSONObject call(String path, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/" + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Idles until TaskExecutor's queue, the HTTP calls and the main looper are all quiet. */
    public static void settle() {
        for (int i = 0; i < 3; i++) {
            AtomicBoolean ran = new AtomicBoolean();
            TaskExecutor.execute(() -> ran.set(true));
            await(() -> ran.get() && OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
