/*
 * Draws one palette chip from five fields; each setter calls invalidate so the next onDraw shows
 * the change. onDraw sizes everything from the smaller half-side of the view. It draws the filled
 * circle, the active ring if any, then either the check path or the centred number, and last the
 * badge path. The ink for the number and check is dark or white depending on the fill's
 * brightness. setFinished plays a short scale animation only when the chip turns finished because
 * of painting progress.
 */
package com.daltedex.module_pixelpaint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.daltedex.module_pixelpaint.activity.DrawActivity;
import com.daltedex.module_pixelpaint.util.DensityUtil;

/**
 * A palette chip: a circle in its colour with its number. The active chip has a ring, a finished
 * one shows a check mark instead of the number, a protected one a small shield badge.
 */
public class ColorItemView extends View {
    private String text = "";
    private int color = Color.GRAY;
    private boolean active;
    private boolean protect;
    private boolean finished;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by the check and the badge and reset before each use.
     */
    private final Path path = new Path();

    public ColorItemView(Context context) {
        this(context, null);
    }

    public ColorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, e.g. "#12",
     * and accepts forms such as "#RRGGBB".
     */
    public void setColor(String color) {
        this.color = Color.parseColor(color);
        invalidate();
    }

    /**
     * Flips rather than sets, so the caller has to track which chip is active to avoid toggling
     * the same chip twice.
     */
    public void toggleActive() {
        active = !active;
        invalidate();
    }

    public boolean getActive() {
        return active;
    }

    public void setProtected(boolean protect) {
        this.protect = protect;
        invalidate();
    }

    public boolean getProtected() {
        return protect;
    }

    /** from is DrawActivity.UPDATE_FROM_INIT or UPDATE_FROM_PROGRESS_CHANGED; a chip finished by painting pops once. */
    public void setFinished(boolean finished, int from) {
        // Pops only on a change from not finished to finished caused by painting. Finishing during
        // init, or setting true again, just draws the check.
        if (finished && !this.finished && from == DrawActivity.UPDATE_FROM_PROGRESS_CHANGED) {
            // Jumps to 120% and animates back to normal size over 300 ms.
            setScaleX(1.2f);
            setScaleY(1.2f);
            animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        }
        this.finished = finished;
        invalidate();
    }

    public boolean getFinished() {
        return finished;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 48 dp; resolveSize gives way to an exact size, or to a smaller at-most size,
        // from the parent.
        int size = DensityUtil.dp2px(48);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 48x48 px chip gives outer 24, ring max(2, 2.4) = 2.4 and radius 24 - 4.8 =
        // 19.2, which leaves room for the active ring between the fill and the edge.
        float outer = Math.min(cx, cy);
        float ring = Math.max(2f, outer * 0.1f);
        float radius = outer - ring * 2;
        // A weighted brightness sum compared with a threshold. White scores 255000 and counts as
        // light, black scores 0 and does not, so light fills get dark ink plus a thin grey
        // outline.
        boolean light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 160000;
        int ink = light ? 0xFF333333 : Color.WHITE;

        fillPaint.setColor(color);
        canvas.drawCircle(cx, cy, radius, fillPaint);
        if (light) {
            strokePaint.setStrokeWidth(1f);
            strokePaint.setColor(0xFFCCCCCC);
            canvas.drawCircle(cx, cy, radius, strokePaint);
        }
        if (active) {
            strokePaint.setStrokeWidth(ring);
            strokePaint.setColor(0xFF333333);
            // A stroke of width ring centred at outer - ring / 2 spans from outer - ring to outer,
            // so the ring stays inside the view.
            canvas.drawCircle(cx, cy, outer - ring / 2, strokePaint);
        }
        if (finished) {
            // The stroke width and all three points scale with radius, so the check fits any chip
            // size.
            strokePaint.setStrokeWidth(radius * 0.16f);
            strokePaint.setColor(ink);
            path.reset();
            path.moveTo(cx - radius * 0.45f, cy);
            path.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
            path.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
            canvas.drawPath(path, strokePaint);
        } else {
            textPaint.setColor(ink);
            textPaint.setTextSize(radius * 0.8f);
            // Shifting by half of descent plus ascent (ascent is negative) centres the glyphs
            // vertically on cy.
            canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
        if (protect) {
            // a small shield at the top right
            float s = radius * 0.4f;
            // The badge centre sits up and to the right of the circle's centre, and s is its
            // half-width, so the badge grows with the chip.
            float bx = cx + radius * 0.7f;
            float by = cy - radius * 0.75f;
            path.reset();
            path.moveTo(bx - s, by - s * 0.7f);
            path.lineTo(bx, by - s);
            path.lineTo(bx + s, by - s * 0.7f);
            path.quadTo(bx + s, by + s * 0.6f, bx, by + s);
            path.quadTo(bx - s, by + s * 0.6f, bx - s, by - s * 0.7f);
            path.close();
            fillPaint.setColor(0xFF3F7CF4);
            canvas.drawPath(path, fillPaint);
            // A white outline of at least 1 px sets the badge apart from the fill beneath it.
            strokePaint.setStrokeWidth(Math.max(1f, s * 0.2f));
            strokePaint.setColor(Color.WHITE);
            canvas.drawPath(path, strokePaint);
        }
    }
}
