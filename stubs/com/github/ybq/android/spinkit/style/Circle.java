/*
 * Stand-in for the library SpinKit (com.github.ybq.android.spinkit), which no registry here
 * serves. It replaces the library's Circle loading drawable: a ring in the colour set with
 * setColor(int), fitted to the bounds.
 */
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Circle extends Sprite {

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        if (size <= 0) {
            return;
        }
        float stroke = size / 10f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        usePaintColor(1f);
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), (size - stroke) / 2f, paint);
    }
}
