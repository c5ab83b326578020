/*
 * Downloads a URL into the app's files folder on a new thread per call. The file is named name
 * plus suffix and replaces any earlier file of that name. On success the absolute path is stored
 * in item.path. The callback is always called, on that worker thread rather than the UI thread,
 * with false after any exception, such as an HTTP error.
 */
package com.netease.ntunisdk;

import android.content.Context;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

// Fetches an http/ftp file off the UI thread into the app's own files.
public class DownLoadTask {
    private static final String TAG = "DownLoadTask";

    public enum Type { Image, Video }

    public interface callback {
        void onFinish(boolean success, DownloadItem item);
    }

    public static class DownloadItem {
        public final String url;
        public final String name;
        public final String suffix;
        /**
         * Stays null unless the download succeeds.
         */
        public String path;

        public DownloadItem(String url, Type type, String name, String suffix) {
            this.url = url;
            this.name = name;
            this.suffix = suffix;
        }
    }

    public static void download(final Context ctx, final DownloadItem item, final callback cb) {
        new Thread(() -> {
            boolean success = false;
            // For example, name "a" and suffix ".jpg" give files/a.jpg.
            File file = new File(ctx.getFilesDir(), item.name + item.suffix);
            try (InputStream in = new URL(item.url).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                item.path = file.getAbsolutePath();
                success = true;
            } catch (Exception e) {
                UniSdkUtils.e(TAG, "download " + item.url + " failed: " + e);
            }
            cb.onFinish(success, item);
        }).start();
    }
}
