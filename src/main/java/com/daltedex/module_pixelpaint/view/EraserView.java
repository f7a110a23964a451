/*
 * Draws a round eraser button whose look follows one boolean; toggleActive flips it and requests a
 * redraw, and getActive reads it.
 */
package com.daltedex.module_pixelpaint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.daltedex.module_pixelpaint.util.DensityUtil;

/**
 * The eraser button: a tilted two-tone eraser, on a highlighted ring while active.
 */
public class EraserView extends View {
    private boolean active;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public EraserView(Context context) {
        this(context, null);
    }

    public EraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getActive() {
        return active;
    }

    public void toggleActive() {
        active = !active;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 48dp on each side; resolveSize lets an exact or smaller parent constraint
        // override it.
        int size = DensityUtil.dp2px(48);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        // Ring width is a tenth of the radius but at least 2 px; the fill is inset by it so the
        // ring fits.
        float ring = Math.max(2f, r * 0.1f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(active ? 0xFFFFF1D6 : 0xFFF2F2F2);
        canvas.drawCircle(cx, cy, r - ring, paint);
        if (active) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ring);
            paint.setColor(0xFF333333);
            // The stroke is centred on r - ring / 2, so its outer edge touches the view edge.
            canvas.drawCircle(cx, cy, r - ring / 2, paint);
        }

        canvas.save();
        // The eraser is drawn level, then tilted 40 degrees about the centre.
        canvas.rotate(-40, cx, cy);
        float w = r * 1.1f;
        float h = r * 0.55f;
        float corner = h * 0.2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFF8A80);
        // Left half red, right half gray-blue; the outline drawn after them joins the halves into
        // one shape.
        rect.set(cx - w / 2, cy - h / 2, cx, cy + h / 2);
        canvas.drawRoundRect(rect, corner, corner, paint);
        paint.setColor(0xFF90A4AE);
        rect.set(cx, cy - h / 2, cx + w / 2, cy + h / 2);
        canvas.drawRoundRect(rect, corner, corner, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1f, r * 0.05f));
        paint.setColor(0xFF455A64);
        rect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        canvas.drawRoundRect(rect, corner, corner, paint);
        canvas.restore();
    }
}
