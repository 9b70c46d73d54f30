/*
 * Saves and clears the selected photos as JPEG files in a "photo" folder under the application's
 * cache directory. Both methods resolve that folder through cacheDir(), so changing that method
 * moves saving and clearing together.
 */
package com.elvelin.framework.bountytask.photo.activity;

import android.graphics.Bitmap;

import com.elvelin.framework.util.BitmapUtils2;
import com.u3c4u.b2bapp.MaisidiApplication;

import java.io.File;
import java.io.IOException;

/** 已选照片的本地缓存：应用缓存目录下的 photo 目录，文件名为 name + ".JPEG" */
public class PhotoCacheUtils {

    private static File cacheDir() {
        return new File(MaisidiApplication.getInstance().getCacheDir(), "photo");
    }

    public static void saveBitmap(Bitmap bm, String name) throws IOException {
        // The file is named name + ".JPEG". Saving twice with the same name targets the same path.
        BitmapUtils2.saveBitmap(bm, new File(cacheDir(), name + ".JPEG").getPath());
    }

    /** 删除缓存目录中的全部照片 */
    public static void clearCache() {
        File[] files = cacheDir().listFiles();
        // listFiles returns null when the folder does not exist or cannot be read, and that case
        // is treated as nothing to delete.
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
