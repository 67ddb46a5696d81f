package com.jalvero.rentparking;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/** Starts the server stand-in (stubs/server) fresh from its seed, and waits on async work. */
public final class TestServer {
    private static Process process;

    /** A new server process on the port the app's server_url names, with fresh seed state. */
    public static synchronized void restart() throws Exception {
        stop();
        process = new ProcessBuilder("python3", new File("stubs/server/server.py").getAbsolutePath(), "8765")
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line = out.readLine();
        if (line == null || !line.contains("ready")) throw new IllegalStateException("server: " + line);
        Runtime.getRuntime().addShutdownHook(new Thread(TestServer::stop));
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
}
