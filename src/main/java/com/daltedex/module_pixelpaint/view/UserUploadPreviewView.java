/*
 * Holds one bitmap and draws it at the largest size that fits the view, centred, leaving the rest
 * blank. setImage stores the reference and redraws.
 */
package com.daltedex.module_pixelpaint.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a bitmap scaled to fit, without smoothing so that pattern cells stay sharp; null clears it.
 */
public class UserUploadPreviewView extends View {
    private Bitmap mBitmap;

    public UserUploadPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImage(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap == null) {
            return;
        }
        // The fit scale is the smaller ratio: a 100 x 50 bitmap in a 300 x 300 view scales by 3 to
        // 300 x 150, with 75 px left above and below.
        float scale = Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        float w = mBitmap.getWidth() * scale;
        float h = mBitmap.getHeight() * scale;
        canvas.drawBitmap(mBitmap, null, new RectF((getWidth() - w) / 2, (getHeight() - h) / 2,
                (getWidth() + w) / 2, (getHeight() + h) / 2), null);
    }
}
