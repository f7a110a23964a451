/*
 * Turns a numbered cell grid into a zoomable, paintable picture. init must run first: it parses
 * the colour table into int arrays, finds the hosting DrawActivity, and fits the grid; until then
 * every entry point returns early on null data. View changes (doScale, doScroll, doAnimate,
 * shrink, goNextPosition) only move cellSize and offsetX/offsetY, and are clamped through
 * clampSize and clampOff. Each painting entry point changes cells one at a time through apply,
 * which queues steps. It then calls commit, which records the batch, redraws and notifies the
 * host. onDraw draws only the visible cells with drawCells, which drawMagnifier reuses at double
 * size inside a circular clip.
 */
package com.daltedex.module_pixelpaint.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.daltedex.module_pixelpaint.activity.DrawActivity;
import com.daltedex.module_pixelpaint.bean.Pixel;
import com.daltedex.module_pixelpaint.bean.Point;
import com.daltedex.module_pixelpaint.bean.RoundData;
import com.daltedex.module_pixelpaint.util.DensityUtil;
import com.daltedex.module_pixelpaint.util.OpStreamManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * The picture canvas. Cells are drawn cellSize px wide from (offsetX, offsetY): unpainted cells in
 * their gray colour with their number, the current colour's unpainted cells darker, painted cells
 * in the colour painted, wrongly painted ones crossed. Blank ("#ffffff") cells are never painted.
 * Every change of the cells is recorded through OpStreamManager and reported to the DrawActivity
 * host (progress, colour status and, for a right colour, paintCorrectRect).
 */
public class DrawView extends View {
    /**
     * isBlank compares this, ignoring case, with the gray colour (slot 1) of a colour entry, not
     * with the paint colour.
     */
    private static final String BLANK = "#ffffff";
    /** The colour id recorded for a cleared cell. */
    private static final int ERASE = -1;

    /**
     * Read by onDraw to show the magnifier in LONG_PRESS_MAGNIFIER mode; shrink sets it back to
     * false.
     */
    public boolean isDrawing;
    /** Magic pen: every touched cell gets its own right colour. */
    public boolean isSBML;
    /** Eraser: touched cells that carry a wrong colour are cleared. */
    public boolean isEraser;
    /**
     * With LONG_PRESS_MAGNIFIER, and isSBML off, a drag moves the magnifier instead of painting.
     */
    public int longPressMode = DrawActivity.LONG_PRESS_PEN;
    /**
     * Overwritten with the op passed to each doUserPaint call, even when painting is not allowed.
     */
    public int drawOperation = DrawActivity.OP_TAP;
    /** Below this cell size taps zoom instead of painting, and no numbers are drawn. */
    public float minCellSize;
    /** The cell size a zooming tap goes to. */
    public float middleCellSize;
    /**
     * Upper bound for clampSize, unless fitSize is larger.
     */
    private float maxCellSize;

    /**
     * Holds row, col, the pixel map, colour entries of the form [paint hex, gray hex, optional "y"
     * protection flag], and colorMap from colour id to shown number.
     */
    private RoundData data;
    /**
     * Index into data.colors used by the pen, by the darker highlight and by goNextPosition.
     */
    private int curId;
    /**
     * When true, isProtected also treats curId as protected even if its entry has no "y".
     */
    private boolean shouldProtect;
    /**
     * Null when the view is not inside a DrawActivity; commit then skips every callback, and
     * canPaint does not gate on allowOperation.
     */
    private DrawActivity host;
    /**
     * Null when there is no host or the host has no materialId; steps are then not recorded
     * anywhere.
     */
    private OpStreamManager opStream;
    /**
     * paintColors, grayColors and hintColors are all indexed by colour id, the same index as
     * data.colors.
     */
    private int[] paintColors;
    private int[] grayColors;
    private int[] hintColors;

    /**
     * Side of one cell in pixels; offsetX/offsetY is the screen position of the grid's top-left
     * corner.
     */
    private float cellSize;
    /**
     * Cell size at which the whole grid fits the view; it is the lower bound of clampSize and the
     * size shrink returns to.
     */
    private float fitSize;
    private float offsetX;
    private float offsetY;
    /**
     * True only once fit ran with a real view size; until then render and onSizeChanged refit.
     */
    private boolean fitted;
    /**
     * At most one zoom animation runs at a time; animateTo and onDetachedFromWindow cancel it.
     */
    private ValueAnimator animator;
    private float magnifierX;
    private float magnifierY;
    /**
     * Cell outlined by goNextPosition; -1 means no outline.
     */
    private int hintRow = -1;
    private int hintCol = -1;
    /**
     * Pending changes, each {row, col, colour id or ERASE}, added by apply and emptied by commit.
     */
    private final List<int[]> steps = new ArrayList<>();

    private final Paint fillPaint = new Paint();
    private final Paint linePaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();

    public DrawView(Context context) {
        this(context, null);
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        minCellSize = DensityUtil.dp2px(14);
        middleCellSize = DensityUtil.dp2px(36);
        maxCellSize = DensityUtil.dp2px(96);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(0xFFD6D6D6);
        textPaint.setColor(0xFF333333);
        textPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(DensityUtil.dp2px(2));
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a malformed hex string, so a bad colour
     * entry makes init fail part-way.
     */
    public void init(RoundData roundData, int curColorId, boolean curColorProtected) {
        data = roundData;
        curId = curColorId;
        shouldProtect = curColorProtected;
        int n = data.colors.size();
        paintColors = new int[n];
        grayColors = new int[n];
        hintColors = new int[n];
        for (int i = 0; i < n; i++) {
            paintColors[i] = Color.parseColor(data.colors.get(i)[0]);
            grayColors[i] = Color.parseColor(data.colors.get(i)[1]);
            int g = grayColors[i];
            // Hint colour is the gray darkened to three quarters per channel, e.g. gray 0xCCCCCC
            // (204) becomes 153, i.e. 0x999999.
            hintColors[i] = Color.rgb(Color.red(g) * 3 / 4, Color.green(g) * 3 / 4, Color.blue(g) * 3 / 4);
        }
        host = findHost(getContext());
        opStream = host != null && host.materialId != null ? new OpStreamManager(getContext(), host.materialId) : null;
        // Reset so that a fit done before layout, which uses display metrics, is redone once the
        // view has a size.
        fitted = false;
        fit();
    }

    public void render() {
        // Refits once, the first time a real width is available, so a grid fitted to display
        // metrics is corrected.
        if (!fitted && getWidth() > 0) {
            fit();
        }
        invalidate();
    }

    public int getCurId() {
        return curId;
    }

    public float getCurSize() {
        return cellSize;
    }

    public void setUserPaintColorId(int id) {
        curId = id;
        // The outline belongs to the previous colour, so it is dropped.
        hintRow = hintCol = -1;
        invalidate();
    }

    /** Protects the current colour: its right cells can no longer be painted over with another colour. */
    public void setShouldProtect(boolean protect) {
        shouldProtect = protect;
        if (protect && data != null) {
            // Writes the flag into slot 2 of the colour entry, where isProtected reads it, so
            // protection stays with that colour after curId changes; passing false only clears
            // shouldProtect and leaves a stored "y".
            data.colors.get(curId)[2] = "y";
        }
    }

    // ---------------------------------------------------------------- view transform

    public void doScale(float factor, float cx, float cy) {
        if (data == null || cellSize <= 0) {
            return;
        }
        // The offsets are rescaled so the grid point under (cx, cy) stays put. For example, with
        // offsetX 0, cx 100 and size 20 going to 40, offsetX becomes 100 - 100 * 2 = -100, and
        // cell 5 still starts at x 100 before clampOffset.
        float size = clampSize(cellSize * factor);
        offsetX = cx - (cx - offsetX) * size / cellSize;
        offsetY = cy - (cy - offsetY) * size / cellSize;
        cellSize = size;
        clampOffset();
        invalidate();
    }

    public void doScroll(float dx, float dy) {
        if (data == null) {
            return;
        }
        // Subtracted, so a positive dx moves the grid left.
        offsetX -= dx;
        offsetY -= dy;
        clampOffset();
        invalidate();
    }

    /** Zooms by factor around (x, y) over ms milliseconds. */
    public void doAnimate(float factor, float x, float y, int ms) {
        if (data == null || cellSize <= 0) {
            return;
        }
        float size = clampSize(cellSize * factor);
        // Same focus-point arithmetic as doScale; animateTo clamps the resulting offsets.
        animateTo(size, x - (x - offsetX) * size / cellSize, y - (y - offsetY) * size / cellSize, ms);
    }

    /** Zooms out until the whole picture fits, centred. */
    public void shrink(boolean animate) {
        if (data == null) {
            return;
        }
        isDrawing = false;
        hintRow = hintCol = -1;
        float x = (width() - data.col * fitSize) / 2;
        float y = (height() - data.row * fitSize) / 2;
        if (animate) {
            animateTo(fitSize, x, y, 600);
        } else {
            // A duration of 0 makes animateTo jump without an animator.
            animateTo(fitSize, x, y, 0);
        }
    }

    /** Brings the next cell of the current colour that is not rightly painted into the middle of the view. */
    public void goNextPosition() {
        if (data == null) {
            return;
        }
        // The row-major scan restarts at the top-left each time, so the same cell comes back until
        // it is painted right.
        for (int r = 0; r < data.row; r++) {
            for (int c = 0; c < data.col; c++) {
                Pixel p = pixel(r, c);
                // Blank cells and cells already painted with their right colour are skipped; a
                // cell of this colour painted wrong still counts.
                if (p.id == curId && !isBlank(p.id) && !(p.selected && p.curId == p.id)) {
                    hintRow = r;
                    hintCol = c;
                    // Zooms in to at least middleCellSize but never zooms out.
                    float size = clampSize(Math.max(cellSize, middleCellSize));
                    // Centres the cell. For example, with view width 1080, column 3 and size 100,
                    // offsetX = 540 - 3.5 * 100 = 190.
                    animateTo(size, width() / 2f - (c + 0.5f) * size, height() / 2f - (r + 0.5f) * size, 400);
                    return;
                }
            }
        }
    }

    private void animateTo(final float size, float x, float y, int ms) {
        // The target is clamped before animating, so the animation ends on a valid position and
        // needs no clamping per frame.
        final float toX = clampOff(x, data.col * size, width());
        final float toY = clampOff(y, data.row * size, height());
        // A running animation is cancelled so that two animators do not write the offsets at once.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (ms <= 0) {
            cellSize = size;
            offsetX = toX;
            offsetY = toY;
            invalidate();
            return;
        }
        // Start values are captured once; each frame blends from them towards the target by the
        // animator's fraction f, which runs from 0 to 1.
        final float fromSize = cellSize;
        final float fromX = offsetX;
        final float fromY = offsetY;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ms);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                cellSize = fromSize + (size - fromSize) * f;
                offsetX = fromX + (toX - fromX) * f;
                offsetY = fromY + (toY - fromY) * f;
                invalidate();
            }
        });
        animator.start();
    }

    private void fit() {
        if (data == null) {
            return;
        }
        // With no size yet, width() and height() fall back to the display, and fitted stays false
        // so the fit is redone later.
        fitted = getWidth() > 0 && getHeight() > 0;
        // The smaller ratio wins so both axes fit. For example, a 1080x1920 view and a 30x40 grid
        // give min(36, 48) = 36.
        fitSize = Math.min(width() / data.col, height() / data.row);
        cellSize = fitSize;
        offsetX = (width() - data.col * cellSize) / 2;
        offsetY = (height() - data.row * cellSize) / 2;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (data == null || w <= 0 || h <= 0) {
            return;
        }
        // refit while the user has not zoomed, as when the first layout was not the final one
        if (!fitted || cellSize == fitSize) {
            fit();
        } else {
            // The user has zoomed, so the zoom is kept: only the fit size is rebased to the new
            // view size, then the size and offsets are clamped to it.
            fitSize = Math.min((float) w / data.col, (float) h / data.row);
            cellSize = clampSize(cellSize);
            clampOffset();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    /**
     * Before layout, the display width is used so that the transform arithmetic never divides by a
     * zero width.
     */
    private float width() {
        if (getWidth() > 0) {
            return getWidth();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    private float height() {
        if (getHeight() > 0) {
            return getHeight();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    private float clampSize(float size) {
        // The upper bound is at least fitSize, so a small grid whose fit exceeds maxCellSize stays
        // at its fit size instead of being forced smaller.
        return Math.min(Math.max(size, fitSize), Math.max(maxCellSize, fitSize));
    }

    /** Keeps at least half of the view covered by the picture along each axis. */
    private static float clampOff(float off, float extent, float view) {
        // For example, a 1000 px view and a 3000 px grid allow offsets from 500 - 3000 = -2500 up
        // to 500.
        return Math.max(view / 2 - extent, Math.min(off, view / 2));
    }

    private void clampOffset() {
        offsetX = clampOff(offsetX, data.col * cellSize, width());
        offsetY = clampOff(offsetY, data.row * cellSize, height());
    }

    // ---------------------------------------------------------------- painting

    /** A tap (op OP_TAP) paints, erases or magic-paints the cell under (x, y). */
    public void doUserPaint(float x, float y, int op) {
        drawOperation = op;
        if (!canPaint()) {
            return;
        }
        // A touch outside the grid gives null; commit then returns at once on the empty step list.
        int[] cell = cellAt(x, y);
        if (cell != null) {
            userPaint(cell[0], cell[1]);
        }
        // Only taps may vibrate on a wrong colour; the other modes pass false.
        commit(op == DrawActivity.OP_TAP);
    }

    /** A drag (op OP_SCROLL after a long press) paints every cell under the points; in magnifier mode it moves the magnifier. */
    public void doUserPaint(ArrayList<Point> points, int op) {
        drawOperation = op;
        if (!canPaint() || points == null || points.isEmpty()) {
            return;
        }
        // The magic pen overrides the magnifier, so a drag still paints while isSBML is on.
        if (longPressMode == DrawActivity.LONG_PRESS_MAGNIFIER && !isSBML) {
            Point last = points.get(points.size() - 1);
            setMagnifierDirect(last.x, last.y);
            return;
        }
        // Points landing on the same cell add no extra step, because apply ignores a colour the
        // cell already has.
        for (Point point : points) {
            int[] cell = cellAt(point.x, point.y);
            if (cell != null) {
                userPaint(cell[0], cell[1]);
            }
        }
        commit(false);
    }

    /** Moves the magnifier; it shows while isDrawing in LONG_PRESS_MAGNIFIER mode. */
    public void setMagnifierDirect(float x, float y) {
        magnifierX = x;
        magnifierY = y;
        invalidate();
    }

    /** Paints the cells within two cells of (x, y) with their own right colour. */
    public void boomAt(float x, float y) {
        int[] cell = cellAt(x, y);
        if (cell == null) {
            return;
        }
        for (int dr = -2; dr <= 2; dr++) {
            for (int dc = -2; dc <= 2; dc++) {
                int r = cell[0] + dr;
                int c = cell[1] + dc;
                // dr² + dc² <= 5 drops only the four corners of the 5x5 square, so up to 21 cells
                // change; apply skips blank cells.
                if (dr * dr + dc * dc <= 5 && r >= 0 && r < data.row && c >= 0 && c < data.col) {
                    apply(r, c, pixel(r, c).id);
                }
            }
        }
        commit(false);
    }

    /** Fills the cells connected (4-way) to the cell at (x, y) that have its number, with the right colour. */
    public void doPaintBucket(float x, float y) {
        int[] cell = cellAt(x, y);
        if (cell == null) {
            return;
        }
        // The fill follows the start cell's number, not the paint already on the cells; cells
        // already painted right add no step.
        int id = pixel(cell[0], cell[1]).id;
        if (isBlank(id)) {
            return;
        }
        // Cells are marked when they are queued, so each cell is queued and applied at most once.
        boolean[][] seen = new boolean[data.row][data.col];
        ArrayDeque<int[]> queue = new ArrayDeque<>();
        queue.add(cell);
        seen[cell[0]][cell[1]] = true;
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        while (!queue.isEmpty()) {
            int[] cur = queue.poll();
            apply(cur[0], cur[1], id);
            for (int[] d : dirs) {
                int r = cur[0] + d[0];
                int c = cur[1] + d[1];
                if (r >= 0 && r < data.row && c >= 0 && c < data.col && !seen[r][c] && pixel(r, c).id == id) {
                    seen[r][c] = true;
                    queue.add(new int[]{r, c});
                }
            }
        }
        commit(false);
    }

    /** Clears every wrongly painted cell. */
    public void doMagicEraser() {
        if (data == null) {
            return;
        }
        for (int r = 0; r < data.row; r++) {
            for (int c = 0; c < data.col; c++) {
                Pixel p = pixel(r, c);
                // A wrong cell is one that is painted and whose painted colour differs from its
                // number.
                if (p.selected && p.curId != p.id) {
                    apply(r, c, ERASE);
                }
            }
        }
        commit(false);
    }

    private boolean canPaint() {
        // With a host, painting waits on its allowOperation flag.
        return data != null && (host == null || host.allowOperation);
    }

    private void userPaint(int r, int c) {
        Pixel p = pixel(r, c);
        // The magic pen takes priority over the eraser, and the eraser over the plain pen.
        if (isSBML) {
            apply(r, c, p.id);
        } else if (isEraser) {
            if (p.selected && p.curId != p.id) {
                apply(r, c, ERASE);
            }
        } else {
            apply(r, c, curId);
        }
    }

    /**
     * Puts colorId (or ERASE) on one cell and queues the step. Blank cells are never painted, and a
     * rightly painted cell of a protected colour keeps its colour.
     */
    private void apply(int r, int c, int colorId) {
        Pixel p = pixel(r, c);
        // Erasing resets curId to the cell's own id; a cell that is not painted adds no step.
        if (colorId == ERASE) {
            if (!p.selected) {
                return;
            }
            p.selected = false;
            p.curId = p.id;
        } else {
            // The same colour twice adds no step, which keeps repeated drag points out of the
            // record.
            if (isBlank(p.id) || (p.selected && p.curId == colorId)) {
                return;
            }
            // Only a rightly painted cell is locked; wrongly painted cells of a protected colour
            // can still be repainted.
            if (p.selected && p.curId == p.id && colorId != p.id && isProtected(p.id)) {
                return;
            }
            p.selected = true;
            p.curId = colorId;
        }
        // The outline is dropped as soon as its cell changes.
        if (r == hintRow && c == hintCol) {
            hintRow = hintCol = -1;
        }
        steps.add(new int[]{r, c, colorId});
    }

    /** Records the queued steps, redraws and tells the host. */
    private void commit(boolean tap) {
        if (steps.isEmpty()) {
            return;
        }
        // right and wrong summarise the whole batch; erase steps count as neither.
        boolean right = false;
        boolean wrong = false;
        for (int[] step : steps) {
            if (step[2] == ERASE) {
                continue;
            }
            // The step's colour is compared with the cell's number; a step of the cell's own id is
            // right.
            if (step[2] == pixel(step[0], step[1]).id) {
                right = true;
            } else {
                wrong = true;
            }
        }
        if (opStream != null) {
            // Recorded before the list is cleared for the next batch.
            opStream.record(steps);
        }
        steps.clear();
        invalidate();
        if (host == null) {
            return;
        }
        // Progress and colour status are refreshed for every non-empty batch, including erase-only
        // ones.
        host.updateProgress(DrawActivity.UPDATE_FROM_PROGRESS_CHANGED);
        host.updateColorStatus(DrawActivity.UPDATE_FROM_PROGRESS_CHANGED);
        if (right) {
            host.paintCorrectRect();
        }
        if (wrong && tap && host.vibrator != null) {
            host.vibrator.vibrate(50);
        }
    }

    private int[] cellAt(float x, float y) {
        if (data == null || cellSize <= 0) {
            return null;
        }
        // floor keeps points just left of or above the grid negative: -0.5 floors to -1, whereas
        // an int cast would give 0, cell 0.
        int c = (int) Math.floor((x - offsetX) / cellSize);
        int r = (int) Math.floor((y - offsetY) / cellSize);
        return r >= 0 && r < data.row && c >= 0 && c < data.col ? new int[]{r, c} : null;
    }

    private Pixel pixel(int r, int c) {
        return data.map.get(r).get(c);
    }

    private boolean isBlank(int id) {
        return BLANK.equalsIgnoreCase(data.colors.get(id)[1]);
    }

    private boolean isProtected(int id) {
        String[] color = data.colors.get(id);
        // A colour is protected either by its stored "y" or, while shouldProtect is set, by being
        // the current colour.
        return (color.length > 2 && "y".equals(color[2])) || (shouldProtect && id == curId);
    }

    private static DrawActivity findHost(Context context) {
        // Unwraps ContextWrapper layers, such as theme wrappers, until the activity is found.
        while (context instanceof ContextWrapper) {
            if (context instanceof DrawActivity) {
                return (DrawActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || cellSize <= 0) {
            return;
        }
        canvas.drawColor(0xFFF0F0F0);
        fillPaint.setColor(Color.WHITE);
        // White backing under the grid; blank cells are skipped in drawCells, so they show this
        // white.
        canvas.drawRect(offsetX, offsetY, offsetX + data.col * cellSize, offsetY + data.row * cellSize, fillPaint);
        // Passing the view bounds limits the loop to visible cells.
        drawCells(canvas, cellSize, offsetX, offsetY, 0, 0, getWidth(), getHeight());
        if (hintRow >= 0) {
            ringPaint.setColor(0xFFFF5722);
            float x = offsetX + hintCol * cellSize;
            float y = offsetY + hintRow * cellSize;
            canvas.drawRect(x, y, x + cellSize, y + cellSize, ringPaint);
        }
        if (isDrawing && longPressMode == DrawActivity.LONG_PRESS_MAGNIFIER) {
            drawMagnifier(canvas);
        }
    }

    /** Draws the cells of a grid at (ox, oy) with cells of size px that fall inside (l, t, r, b). */
    private void drawCells(Canvas canvas, float size, float ox, float oy, float l, float t, float r, float b) {
        // Visible index ranges. For example, with ox -250, size 50 and l 0, c0 = floor(250 / 50) =
        // 5, so columns 0 to 4 are skipped.
        int c0 = Math.max(0, (int) Math.floor((l - ox) / size));
        int c1 = Math.min(data.col - 1, (int) Math.floor((r - ox) / size));
        int r0 = Math.max(0, (int) Math.floor((t - oy) / size));
        int r1 = Math.min(data.row - 1, (int) Math.floor((b - oy) / size));
        // Below minCellSize, unpainted cells get no grid line and no number.
        boolean detail = size >= minCellSize;
        textPaint.setTextSize(size * 0.45f);
        // ascent is negative, so this shift puts the text's vertical middle on the cell centre.
        float textDy = -(textPaint.descent() + textPaint.ascent()) / 2;
        float inset = size * 0.25f;
        markPaint.setStrokeWidth(Math.max(1f, size / 12));
        for (int row = r0; row <= r1; row++) {
            for (int col = c0; col <= c1; col++) {
                Pixel p = pixel(row, col);
                if (isBlank(p.id)) {
                    continue;
                }
                float x = ox + col * size;
                float y = oy + row * size;
                if (p.selected) {
                    int color = paintColors[p.curId];
                    fillPaint.setColor(color);
                    canvas.drawRect(x, y, x + size, y + size, fillPaint);
                    if (p.curId != p.id) {
                        // a wrong colour: a cross in black or white, whichever shows on it
                        boolean light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 128000;
                        // For example, yellow (255, 255, 0) gives 255 * 886 = 225930 > 128000, so
                        // its cross is black.
                        markPaint.setColor(light ? 0xCC000000 : 0xCCFFFFFF);
                        canvas.drawLine(x + inset, y + inset, x + size - inset, y + size - inset, markPaint);
                        canvas.drawLine(x + size - inset, y + inset, x + inset, y + size - inset, markPaint);
                    }
                } else {
                    // Unpainted cells of the current colour are darker, except while erasing.
                    boolean current = p.id == curId && !isEraser;
                    fillPaint.setColor(current ? hintColors[p.id] : grayColors[p.id]);
                    canvas.drawRect(x, y, x + size, y + size, fillPaint);
                    if (detail) {
                        canvas.drawRect(x, y, x + size, y + size, linePaint);
                        // No colorMap, or no entry for the id, means no number is drawn.
                        Integer number = data.colorMap == null ? null : data.colorMap.get(p.id);
                        if (number != null) {
                            textPaint.setColor(current ? 0xFF111111 : 0xFF555555);
                            canvas.drawText(String.valueOf(number), x + size / 2, y + size / 2 + textDy, textPaint);
                        }
                    }
                }
            }
        }
    }

    /** A round lens above the finger showing the cells around it at twice the size. */
    private void drawMagnifier(Canvas canvas) {
        float radius = DensityUtil.dp2px(56);
        float gap = DensityUtil.dp2px(24);
        float cx = magnifierX;
        // The lens sits above the finger, or below it when it would pass the top edge.
        float cy = magnifierY - radius - gap;
        if (cy < radius) {
            cy = magnifierY + radius + gap;
        }
        float size = cellSize * 2;
        canvas.save();
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        // The circular clip keeps the enlarged cells inside the lens; restore removes the clip
        // before the outline ring is drawn.
        canvas.clipPath(clipPath);
        canvas.drawColor(Color.WHITE);
        // The origin is chosen so the grid point under the finger lands on the lens centre: its
        // distance from the grid origin is doubled, then placed at cx, cy.
        drawCells(canvas, size, cx - (magnifierX - offsetX) * 2, cy - (magnifierY - offsetY) * 2,
                cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.restore();
        ringPaint.setColor(0xFF888888);
        canvas.drawCircle(cx, cy, radius, ringPaint);
    }
}
