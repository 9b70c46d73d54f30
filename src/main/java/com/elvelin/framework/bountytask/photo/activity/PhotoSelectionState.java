/*
 * Holds the photo selection used while submitting proof as static fields shared across screens.
 * PhotoActivity reads selectedPaths directly. decodeBitmap loads a file at a reduced size: it
 * first reads only the dimensions, then chooses a power-of-two sample size, then decodes again.
 */
package com.elvelin.framework.bountytask.photo.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 提交凭证时的已选照片（全局共享）：selectedPaths 为选中的文件路径，bitmaps 为已解码的缩略图，
 * loadedCount 为 selectedPaths 中已解码的个数。
 */
public class PhotoSelectionState {

    public static ArrayList<String> selectedPaths = new ArrayList<String>();
    public static ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    /**
     * This counts how many entries at the front of selectedPaths already have a bitmap in bitmaps.
     * Keep it in step with both lists.
     */
    public static int loadedCount = 0;

    /** 按 2 的幂缩小解码，直到宽高都不超过 1000 像素 */
    public static Bitmap decodeBitmap(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // In this first pass only the width and height are read, and no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        InputStream in = new FileInputStream(path);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int scale = 1;
        // For example, a 3000x2000 image gives scale 1 (3000 > 1000), then 2 (1500 > 1000), then 4
        // (750 and 500), so it decodes at roughly 750x500.
        while ((options.outWidth / scale) > 1000 || (options.outHeight / scale) > 1000) {
            scale *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
