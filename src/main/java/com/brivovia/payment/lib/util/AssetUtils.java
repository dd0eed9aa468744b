/*
 * Decodes an image from the app's assets, returning null instead of throwing.
 */
package com.brivovia.payment.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * 读取 assets 中的资源
 */
public class AssetUtils {

    /** The asset image, or null when it can't be read. */
    public static Bitmap loadImage(Context context, String name) {
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            // A missing asset or a failed read lands here and gives null.
            return null;
        } finally {
            // Once opened, the stream is closed on every path, and errors from closing it are
            // ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
