/*
 * Stand-in for the library SpinKit (com.github.ybq.android.spinkit), which no registry here
 * serves. It replaces the library's Sprite: the common base of the loading drawables, holding the
 * colour set with setColor(int). The shapes are drawn still (no animation).
 */
package com.github.ybq.android.spinkit.sprite;

import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public abstract class Sprite extends Drawable {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = 0xFFFFFFFF;
    private int alpha = 255;

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    public int getColor() {
        return color;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    /** The colour set with setColor, with its alpha scaled by the drawable's alpha and by factor (0..1). */
    protected void usePaintColor(float factor) {
        paint.setColor(color);
        paint.setAlpha((int) ((color >>> 24) * alpha / 255f * factor));
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
