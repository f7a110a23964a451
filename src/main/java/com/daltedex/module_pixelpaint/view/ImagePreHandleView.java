/*
 * Holds one bitmap, draws it fitted and centred with a white frame around its centred square, and
 * crops that same square in getResultBitmap. rotate replaces the held bitmap with a turned copy,
 * so the frame and crop follow the turn.
 */
package com.daltedex.module_pixelpaint.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the picked bitmap with the square that will be used framed; rotate() turns it a quarter.
 */
public class ImagePreHandleView extends View {
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBitmap;

    public ImagePreHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(4);
        mFramePaint.setColor(Color.WHITE);
    }

    public void init(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    public void rotate() {
        if (mBitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        // A 90-degree turn swaps the width and height, so the framed square moves to the new
        // centre.
        mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        invalidate();
    }

    /** The square part shown, from the centre of the image; null with no image. */
    public Bitmap getResultBitmap() {
        if (mBitmap == null) {
            return null;
        }
        int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        // Centre crop. For example, 4000x3000 gives side 3000 from x 500, y 0.
        return Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2, (mBitmap.getHeight() - side) / 2, side, side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        // Scales to fit inside the view while keeping the aspect ratio.
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        float w = mBitmap.getWidth() * scale;
        float h = mBitmap.getHeight() * scale;
        RectF dst = new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        // A null source rectangle draws the whole bitmap into dst.
        canvas.drawBitmap(mBitmap, null, dst, null);
        // The framed square matches the crop that getResultBitmap returns, in view coordinates.
        float side = Math.min(w, h);
        canvas.drawRect(dst.centerX() - side / 2, dst.centerY() - side / 2,
                dst.centerX() + side / 2, dst.centerY() + side / 2, mFramePaint);
    }
}
