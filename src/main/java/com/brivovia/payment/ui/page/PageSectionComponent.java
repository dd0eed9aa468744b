/*
 * Builds shared page pieces in code: getDrawable loads an image from the app's assets into a
 * Drawable, optionally rotated, and getContentHeaderWithIcon lays out a horizontal header row
 * holding an optional icon followed by a title TextView. Header sizes are design units scaled
 * through PageUtil.countIntByScreen against the screen's shorter side from getScreenWidth, so
 * proportions stay the same in portrait and landscape. Callers that must change the title later
 * find it inside the returned row by HEADER_TITLE_ID.
 */
package com.brivovia.payment.ui.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.payment.lib.logger.Logs;

import java.io.InputStream;

/**
 * 页面公共片段: assets 图片, 带图标的内容标题
 */
public class PageSectionComponent {
    private static final String TAG = "PageSectionComponent";

    /**
     * 标题TextView的id, 页面据此找到标题(如倒计时)
     */
    public static final int HEADER_TITLE_ID = 4095;

    /**
     * 读取 assets 中的图片, 可选旋转角度; 读取失败返回 null
     */
    public static Drawable getDrawable(Context context, String asset, float... rotation) {
        // Declared outside the try so the finally block can close the stream on every exit,
        // including the early null return and any exception.
        InputStream in = null;
        try {
            in = context.getAssets().open(asset);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream gives null rather than throwing when the data cannot be decoded, so
            // that case needs its own check.
            if (bitmap == null) {
                return null;
            }
            // Only the first vararg is used, as degrees, and extra values are ignored; a call with
            // no angle passes an empty array, which skips rotation.
            if (rotation != null && rotation.length > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation[0]);
                // The matrix makes a new bitmap sized to the rotated image, e.g. a 90-degree turn
                // of a 100x40 image gives 40x100; filter true smooths the resampling.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            // Any failure, such as a missing asset name, is logged and turned into null, so every
            // caller must accept a null Drawable.
            Logs.w(TAG, "load asset image fail: " + asset);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 内容区标题: 可选的左侧图标 + 标题文字(id 4095)
     */
    public static LinearLayout getContentHeaderWithIcon(Context context, String title, Drawable icon, boolean withIcon) {
        int screenWidth = getScreenWidth(context);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER);
        // 20 design units; with a 1080 px short side this is (int)(20 * 1080 / 720 + 0.5) = 30 px
        // on each edge.
        int padding = PageUtil.countIntByScreen(20, screenWidth);
        header.setPadding(padding, padding, padding, padding);
        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // The icon is added only when it was both requested and loaded, so a failed getDrawable
        // just gives a title-only header.
        if (withIcon && icon != null) {
            int size = PageUtil.countIntByScreen(50, screenWidth);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(size, size);
            iconParams.setMargins(0, 0, PageUtil.countIntByScreen(15, screenWidth), 0);
            ImageView iconView = new ImageView(context);
            iconView.setLayoutParams(iconParams);
            iconView.setImageDrawable(icon);
            header.addView(iconView);
        }
        TextView titleView = new TextView(context);
        // The fixed id lets PayResultPage fetch this TextView with findViewById and rewrite its
        // text as the order status changes.
        titleView.setId(HEADER_TITLE_ID);
        titleView.setText(title);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        header.addView(titleView);
        return header;
    }

    @SuppressWarnings("deprecation")
    static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // Taking the smaller side keeps the scale the same when the device rotates.
        return Math.min(width, height);
    }
}
