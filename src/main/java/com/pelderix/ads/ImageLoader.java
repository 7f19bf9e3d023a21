/*
 * Fetches image bytes for a URL, answering from a local cache file when CacheValidator accepts it
 * and otherwise downloading on a LoadExecutor task. loadImage checks the cache synchronously, so a
 * cache hit calls onLoaded on the caller's thread, while a miss delivers onLoaded or onError later
 * from the executor's task. The download stores the file under the MD5 of the URL in FileUtil's
 * root directory, while readCache looks the cache up by passing the URL itself as the key.
 */
package com.pelderix.ads;

import android.content.Context;

import com.norlanex.mdt.sdk.shell.LoadExecutor;
import com.norlanex.mdt.sdk.util.FileUtil;
import com.norlanex.mdt.sdk.util.IOUtil;

import java.io.File;

public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    private ImageLoader() {
    }

    /**
     * The callback may be null, and every delivery point checks it before calling onLoaded or
     * onError.
     */
    public void loadImage(final Context ctx, final String url, ImageCallback callback) {
        final byte[] readCache = readCache(ctx, url);
        if (readCache == null) {
            try {
                downloadImage(ctx, url, callback);
            } catch (Throwable th) {
                if (callback != null) {
                    callback.onError(th.getMessage());
                }
                AdLogger.logThrowable("load Bitmap error", th);
            }
        } else {
            if (callback != null) {
                callback.onLoaded(readCache);
            }
        }
    }

    private void downloadImage(final Context context, final String url, final ImageCallback callback) {
        Runnable task = new Runnable() {

            @Override
            public void run() {
                try {
                    File file = HttpFileCache.getInstance().downloadFile(url, FileUtil.getRootFile(context), CacheKeyUtil.md5(url));
                    // A null callback only skips delivery, so the file has still been fetched and
                    // stored by this point.
                    if (callback == null) {
                        return;
                    }
                    if (file == null) {
                        callback.onError("download img response error");
                    } else {
                        callback.onLoaded(IOUtil.toBytes(file));
                    }
                } catch (Exception ex) {
                    AdLogger.logMessage("cl " + ex.toString());
                    if (callback != null) {
                        callback.onError(String.format("response error %s", ex.toString()));
                    }
                }
            }
        };
        try {
            // If the executor throws while accepting the task, onError receives "execute error"
            // and nothing is downloaded.
            LoadExecutor.execute(task);
        } catch (Exception ex2) {
            AdLogger.logMessage("load execute error " + ex2.toString());
            if (callback != null) {
                callback.onError("execute error");
            }
        }
    }

    /**
     * Returns null when the validator rejects the key, which makes loadImage fall through to
     * downloadImage.
     */
    private byte[] readCache(Context ctx, String key) {
        byte[] bytes;
        File f;
        if (CacheValidator.isCacheValid(ctx, key)) {
            f = FileUtil.getCacheFile(ctx, key);
            bytes = IOUtil.toBytes(f);
        } else {
            bytes = null;
        }
        return bytes;
    }

    public interface ImageCallback {
        void onLoaded(byte[] bArr);

        void onError(String str);
    }
}
