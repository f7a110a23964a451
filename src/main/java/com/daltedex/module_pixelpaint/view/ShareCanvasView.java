/*
 * Rebuilds a painted pixel picture from its recorded steps into a bitmap with one pixel per cell,
 * then draws it scaled and centred. setData applies every step at once. restart resets the cells
 * and lets a main-thread Runnable apply the steps in batches, one batch every 20 ms, then calls
 * onFinish. Both paths change each Pixel's selected and curId in the shared RoundData, and a
 * cell's bitmap colour always comes from those two fields.
 */
package com.daltedex.module_pixelpaint.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.daltedex.module_pixelpaint.bean.Pixel;
import com.daltedex.module_pixelpaint.bean.RoundData;
import com.daltedex.module_pixelpaint.util.OpStreamManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The finished work and its replay. setData takes a picture whose cells the caller has reset and
 * shows it with every recorded step applied; restart() clears it to the gray picture and replays
 * the steps in order over about four seconds, telling the CallBack when it starts and ends.
 * Unpainted cells show their gray colour faded, as on the saved picture.
 */
public class ShareCanvasView extends View {
    /**
     * This is the target length of a replay; with few steps it ends sooner, since each frame
     * applies at least one step.
     */
    private static final long DURATION_MS = 4000;
    private static final long FRAME_MS = 20;

    public interface CallBack {
        void onStart();

        void onFinish();
    }

    private RoundData data;
    private List<int[]> steps = new ArrayList<>();
    private CallBack callBack;
    private Bitmap bitmap;
    private int[] paintColors;
    private int[] grayColors;
    private int index;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint();
    private final RectF dst = new RectF();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Steps per frame is ceil(steps * 20 / 4000), at least 1: 1000 steps give 5 per frame
            // over 200 frames, about 4 s, while 50 steps give 1 per frame, about 1 s.
            int perFrame = (int) Math.max(1, Math.ceil(steps.size() * (double) FRAME_MS / DURATION_MS));
            for (int i = 0; i < perFrame && index < steps.size(); i++) {
                apply(steps.get(index++));
            }
            invalidate();
            // The Runnable reschedules itself until every step is applied, and onFinish comes on
            // the frame that applies the last one; an empty step list finishes on the first frame.
            if (index < steps.size()) {
                handler.postDelayed(this, FRAME_MS);
            } else if (callBack != null) {
                callBack.onFinish();
            }
        }
    };

    public ShareCanvasView(Context context) {
        this(context, null);
    }

    public ShareCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filtering off keeps each cell a hard-edged square when the small bitmap is scaled up.
        paint.setFilterBitmap(false);
    }

    public void setData(RoundData roundData, OpStreamManager opStreamManager, CallBack callBack) {
        // Stops a running replay so its ticks don't apply old steps to the new picture.
        handler.removeCallbacks(tick);
        this.data = roundData;
        this.callBack = callBack;
        steps = opStreamManager == null ? new ArrayList<int[]>() : opStreamManager.read();
        int n = data.colors.size();
        paintColors = new int[n];
        grayColors = new int[n];
        for (int i = 0; i < n; i++) {
            paintColors[i] = Color.parseColor(data.colors.get(i)[0]);
            int gray = Color.parseColor(data.colors.get(i)[1]);
            // Each colour entry holds the paint colour first and the gray second; the gray is
            // stored at alpha 100 of 255 so that unpainted cells look faded.
            grayColors[i] = Color.argb(100, Color.red(gray), Color.green(gray), Color.blue(gray));
        }
        // The bitmap is col pixels wide and row pixels high, so setPixel takes (col, row).
        bitmap = Bitmap.createBitmap(data.col, data.row, Bitmap.Config.ARGB_8888);
        // Draws the cells as they stand, then applies every step to reach the final state; index
        // is set to the end because the picture is complete.
        redraw();
        for (int[] step : steps) {
            apply(step);
        }
        index = steps.size();
        invalidate();
    }

    /** Replays the recorded steps from the gray picture. */
    public void restart() {
        if (data == null) {
            return;
        }
        handler.removeCallbacks(tick);
        // Every cell goes back to unpainted with its own id before the replay repaints them in
        // order.
        for (List<Pixel> line : data.map) {
            for (Pixel pixel : line) {
                pixel.selected = false;
                pixel.curId = pixel.id;
            }
        }
        redraw();
        index = 0;
        invalidate();
        // onStart comes before any step is applied; the first batch runs one frame later.
        if (callBack != null) {
            callBack.onStart();
        }
        handler.postDelayed(tick, FRAME_MS);
    }

    private void redraw() {
        for (int r = 0; r < data.row; r++) {
            for (int c = 0; c < data.col; c++) {
                bitmap.setPixel(c, r, colorOf(data.map.get(r).get(c)));
            }
        }
    }

    /** One step {row, col, colorId}; colorId -1 clears the cell. */
    private void apply(int[] step) {
        int r = step[0];
        int c = step[1];
        // Steps outside the grid, or naming a colour beyond the palette, are skipped; any negative
        // colour id clears the cell.
        if (r < 0 || r >= data.row || c < 0 || c >= data.col || step[2] >= paintColors.length) {
            return;
        }
        Pixel pixel = data.map.get(r).get(c);
        pixel.selected = step[2] >= 0;
        pixel.curId = step[2] >= 0 ? step[2] : pixel.id;
        bitmap.setPixel(c, r, colorOf(pixel));
    }

    private int colorOf(Pixel pixel) {
        // Painted cells index paintColors by curId, while unpainted cells index grayColors by
        // their own id.
        return pixel.selected ? paintColors[pixel.curId] : grayColors[pixel.id];
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // No ticks run after detaching, so a replay cut off this way never calls onFinish.
        handler.removeCallbacks(tick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        // The scale fits the whole grid: a 40 x 20 picture in a 600 x 400 view gets min(15, 20) =
        // 15 and is drawn 600 x 300 with top 50.
        float scale = Math.min((float) getWidth() / data.col, (float) getHeight() / data.row);
        float left = (getWidth() - data.col * scale) / 2;
        float top = (getHeight() - data.row * scale) / 2;
        dst.set(left, top, left + data.col * scale, top + data.row * scale);
        // Painting white under the bitmap makes the translucent grays blend with white rather than
        // with whatever is behind the view.
        paint.setColor(Color.WHITE);
        canvas.drawRect(dst, paint);
        canvas.drawBitmap(bitmap, null, dst, paint);
    }
}
