package com.daltedex.module_pixelpaint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltedex.module_pixelpaint.R;
import com.daltedex.module_pixelpaint.util.DensityUtil;

/**
 * The stored magic pens button: the pen icon and the number of pens. When the layout has an
 * R.id.sbml_number text (which DrawActivity hides at one pen) the number goes there; otherwise
 * a badge is drawn for more than one pen. A FrameLayout, so the layout may nest that text in it.
 */
public class SbmlView extends FrameLayout {
    private int number;
    private final Drawable icon;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SbmlView(Context context) {
        this(context, null);
    }

    public SbmlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setMinimumWidth(DensityUtil.dp2px(48));
        setMinimumHeight(DensityUtil.dp2px(48));
        icon = ContextCompat.getDrawable(context, R.drawable.checkin_sbml_icon);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setSbmlNumber(int number) {
        this.number = number;
        TextView text = numberText();
        if (text != null) {
            text.setText(String.valueOf(number));
        }
        invalidate();
    }

    private TextView numberText() {
        View view = getRootView().findViewById(R.id.sbml_number);
        return view instanceof TextView ? (TextView) view : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        if (icon != null) {
            int half = (int) (r * 0.8f);
            icon.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            icon.draw(canvas);
        }
        if (number > 1 && numberText() == null) {
            float br = r * 0.3f;
            float bx = getWidth() - br;
            paint.setColor(0xFFFF5252);
            canvas.drawCircle(bx, br, br, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(br * 1.2f);
            canvas.drawText(String.valueOf(number), bx, br - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
