package com.brivovia.payment.lib.ui.style;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

/**
 * 代码绘制的背景
 */
public class DrawableFactory {

    /** A filled rectangle with all corners rounded. */
    public static Drawable createRoundedBackground(int color, int radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(radius);
        return d;
    }

    /** A filled rectangle with only the bottom corners rounded. */
    public static Drawable createBottomRoundedBackground(int color, int radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadii(new float[]{0, 0, 0, 0, radius, radius, radius, radius});
        return d;
    }

    /** A rounded rectangle with a stroke. */
    public static Drawable createStrokedBackground(int fillColor, int strokeColor, int strokeWidth, int radius) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(fillColor);
        d.setStroke(strokeWidth, strokeColor);
        d.setCornerRadius(radius);
        return d;
    }

    /** The page content background: white with rounded corners. */
    public static Drawable createBackgroundDrawable() {
        return createRoundedBackground(ColorPalette.CARD_BACKGROUND, 8);
    }

    /** The pressed drawable while pressed, the normal one otherwise. */
    public static Drawable createStateDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[]{android.R.attr.state_pressed}, pressed);
        d.addState(new int[]{}, normal);
        return d;
    }

    /** The background with the arrow image at its end, vertically centred. */
    public static Drawable createArrowBackground(Drawable background, Bitmap arrow, int width, int height) {
        if (arrow == null) {
            return background;
        }
        BitmapDrawable arrowDrawable = new BitmapDrawable(arrow);
        arrowDrawable.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        return new LayerDrawable(new Drawable[]{background, arrowDrawable});
    }
}
