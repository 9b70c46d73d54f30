/*
 * Two-level image cache for Volley's ImageLoader. Bitmaps sit in an in-memory LRU keyed by the
 * request key and are also written as encoded files under the app cache directory. getBitmap tries
 * memory first and falls back to the file, while putBitmap stores in both. The file path comes
 * from the path of the URL found in the key, resolved under the cache directory; keys without
 * "http" skip the disk layer.
 */
package com.elvelin.framework.http;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.elvelin.framework.util.BitmapCodec;
import com.android.volley.toolbox.ImageLoader;
import com.u3c4u.b2bapp.MaisidiApplication;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class BitmapCache implements ImageLoader.ImageCache {

    private LruCache<String, Bitmap> memoryCache;

    public BitmapCache() {
        //最大内存数
        int maxMemory = (int) Math.round(Runtime.getRuntime().maxMemory() / 1024);
        memoryCache = new LruCache<String, Bitmap>(maxMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Weight is the bitmap's pixel buffer size in kilobytes, row bytes times height.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        final Bitmap bitmap = memoryCache.get(url);
        // A disk hit is returned but not put back into memoryCache, so every later memory miss
        // reads the file again.
        return bitmap == null ? readDiskBitmap(url, bitmap) : bitmap;
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        memoryCache.put(url, bitmap);
        writeDiskBitmap(url, bitmap);
    }

    private Bitmap readDiskBitmap(String url, Bitmap bitmap) {
        // The URL is taken from the first "http" onward, so a key with a prefix before the URL
        // still maps to a file; for example, a key whose URL path is /a/b.png reads
        // cacheDir/a/b.png.
        if (!TextUtils.isEmpty(url) && url.contains("http")) {
            try {
                String urlPath = url.substring(url.indexOf("http"));
                URL u = new URL(urlPath);
                File cacheDir = MaisidiApplication.getInstance().getCacheDir();
                cacheDir.mkdirs();
                File cacheFile = resolveCacheFile(cacheDir, u);
                if (cacheFile == null) {
                    return null;
                }
                // Creates the file's parent folders even on a read, so the directory tree exists
                // before a later write.
                new File(cacheFile.getParent()).mkdirs();
                if (cacheFile.exists()) {
                    // A missing file leaves bitmap as the null passed in; decode and I/O errors
                    // are printed and also yield null.
                    bitmap = BitmapCodec.decode(FileUtils.readFileToByteArray(cacheFile));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }

    private void writeDiskBitmap(String url, Bitmap bitmap) {
        // Null bitmaps and keys without "http" are not written. Write errors are printed and
        // dropped, leaving only the memory copy.
        if (!TextUtils.isEmpty(url) && url.contains("http") && null != bitmap) {
            try {
                String urlPath = url.substring(url.indexOf("http"));
                URL u = new URL(urlPath);
                File cacheDir = MaisidiApplication.getInstance().getCacheDir();
                cacheDir.mkdirs();
                File cacheFile = resolveCacheFile(cacheDir, u);
                if (cacheFile == null) {
                    return;
                }
                new File(cacheFile.getParent()).mkdirs();
                FileUtils.writeByteArrayToFile(cacheFile, BitmapCodec.encode(bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends the URL's path and query to the cache directory and returns null when the canonical
     * result does not fall inside that directory, as with ../ segments that climb out; callers
     * then skip the disk step.
     */
    private static File resolveCacheFile(File cacheDir, URL u) throws IOException {
        File cacheFile = new File(cacheDir.getPath() + u.getFile());
        String basePath = cacheDir.getCanonicalPath() + File.separator;
        if (!cacheFile.getCanonicalPath().startsWith(basePath)) {
            return null;
        }
        return cacheFile;
    }
}
