/*
 * Stand-in for the library SpinKit (com.github.ybq.android.spinkit), which no registry here
 * serves. It replaces the library's DoubleBounce loading drawable: two overlapping circles (a
 * large faint one and a smaller solid one) in the colour set with setColor(int), fitted to the
 * bounds.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class DoubleBounce extends Sprite {

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float radius = Math.min(b.width(), b.height()) / 2f;
        if (radius <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        usePaintColor(0.5f);
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, paint);
        usePaintColor(1f);
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius * 0.6f, paint);
    }
}
