/*
 * Recursively copies a tree from the app's assets into the file system. copyAssets treats a path
 * that lists children as a directory: it creates the matching destination directory and recurses
 * for each child, extending both paths with the child name. A path with no listed children is
 * streamed to a file in 1 KB chunks. Any failure is caught and logged, so callers get no signal
 * that the copy is incomplete.
 */
package com.jalvero.rentparking.helper;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetCopier {
    public static void copyAssets(Context context, String filePath, String desPath) {
        try {
            String[] list = context.getAssets().list(filePath);
            if (list.length > 0) {
                File file = new File(desPath);
                file.mkdirs();

                for (String subPath : list) {
                    copyAssets(context, filePath + "/" + subPath, desPath + "/" + subPath);
                }
            } else {
                File file = new File(desPath);
                // Parent directories are created so a single file can be copied to a destination
                // whose folders do not exist yet.
                file.getParentFile().mkdirs();

                try (InputStream in = context.getAssets().open(filePath);
                     FileOutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int len = in.read(buffer);
                        if (len == -1)
                            break;
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                } catch (IOException e) {
                    // A partial copy is removed, so the next launch copies again.
                    file.delete();
                    // Rethrown so the outer handler logs the failure after the cleanup.
                    throw e;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("App", "Copy file failed. e=" + e);
        }
    }
}
