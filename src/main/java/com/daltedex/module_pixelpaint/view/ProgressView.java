/*
 * Draws a bar as two rounded rectangles: a faint track across the whole view, then a green fill.
 * The fill covers the progress fraction of the width, with progress clamped to 0..1. setProgress
 * stores the value and requests a redraw. onDraw reuses one Paint and one RectF for both shapes.
 */
package com.daltedex.module_pixelpaint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A rounded progress bar for the picture's progress (0..1), shown during a magic pen session.
 */
public class ProgressView extends View {
    private float progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        // NaN (a picture without cells) counts as 0
        this.progress = progress > 0 ? Math.min(progress, 1f) : 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        // Using half the height as the corner radius makes both ends full semicircles.
        float radius = h / 2;
        paint.setColor(0x33000000);
        rect.set(0, 0, getWidth(), h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (progress > 0) {
            paint.setColor(0xFF4CAF50);
            // The fill is never narrower than the height, so a small value still shows as a round
            // dot: width 300, height 20 and progress 0.02 give 6 px, widened to 20.
            rect.set(0, 0, Math.max(h, getWidth() * progress), h);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
