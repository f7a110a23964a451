/*
 * Draws a round prop button from state set by init, updateStorage and setActive: an optional
 * highlight disc and ring, the icon, and a corner badge with the stock count. Each setter only
 * stores its value and invalidates, so the pieces combine in onDraw. getToolName maps the view's
 * property_type tag to a name, and onMeasure asks for 52 dp.
 */
package com.daltedex.module_pixelpaint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.util.DensityUtil;

/**
 * A prop button: its icon, a badge with the stock (a "+" when none is left, the reward video
 * then gives more), and a highlighted ring while its mode is on. The prop type is the
 * R.id.property_type tag: 0 bomb, 1 magic eraser, 2 prompt, 3 protect, 4 bucket.
 */
public class ToolView extends View {
    /**
     * Indexed by the property_type tag value.
     */
    private static final String[] NAMES = {"bomb", "magic_eraser", "prompt", "protect", "bucket"};

    private Drawable icon;
    private int storage;
    private boolean active;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ToolView(Context context) {
        this(context, null);
    }

    public ToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void init(int iconRes, int count, boolean active) {
        icon = ContextCompat.getDrawable(getContext(), iconRes);
        storage = count;
        this.active = active;
        invalidate();
    }

    public void updateStorage(int count) {
        storage = count;
        invalidate();
    }

    public int getStorage() {
        return storage;
    }

    public void setActive(boolean active) {
        this.active = active;
        invalidate();
    }

    public boolean getActive() {
        return active;
    }

    public void render() {
        invalidate();
    }

    /** The prop's name for the statistics, from its R.id.property_type tag. */
    public String getToolName() {
        Object type = getTag(R.id.property_type);
        // A missing, non-integer or out-of-range tag gives "unknown".
        if (type instanceof Integer && (Integer) type >= 0 && (Integer) type < NAMES.length) {
            return NAMES[(Integer) type];
        }
        return "unknown";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = DensityUtil.dp2px(52);
        // resolveSize keeps 52 dp unless the parent's spec is exact or smaller.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        if (active) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFF1D6);
            canvas.drawCircle(cx, cy, r * 0.85f, paint);
            // The same 0.85 r circle is drawn twice: filled, then outlined with a stroke at least
            // 2 px wide.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(2f, r * 0.08f));
            paint.setColor(0xFFFF9800);
            canvas.drawCircle(cx, cy, r * 0.85f, paint);
        }
        if (icon != null) {
            // The icon box is a centred square 1.1 r on a side.
            int half = (int) (r * 0.55f);
            icon.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            icon.draw(canvas);
        }
        // The badge radius is 0.3 r, and its centre sits br in from the top and right edges, so it
        // touches both; at r = 52 px the radius is 15.6 px.
        float br = r * 0.3f;
        float bx = getWidth() - br;
        float by = br;
        // The paint may still be in stroke style from the active ring, so fill is set again.
        paint.setStyle(Paint.Style.FILL);
        // Red while there is stock, green with the "+" at zero or below.
        paint.setColor(storage > 0 ? 0xFFFF5252 : 0xFF4CAF50);
        canvas.drawCircle(bx, by, br, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(br * 1.2f);
        // Stock above 99 shows as 99 so the text fits the badge.
        String badge = storage > 0 ? (storage > 99 ? "99" : String.valueOf(storage)) : "+";
        // Shifts the baseline by half of ascent plus descent so the text is centred vertically:
        // ascent -10 and descent 3 put the baseline 3.5 px below the centre.
        canvas.drawText(badge, bx, by - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
