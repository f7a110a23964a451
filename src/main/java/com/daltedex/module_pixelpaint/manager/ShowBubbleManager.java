package com.daltedex.module_pixelpaint.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.daltedex.module_pixelpaint.bean.Pixel;
import com.daltedex.module_pixelpaint.bean.RoundData;
import com.daltedex.module_pixelpaint.data.GameProps;
import com.daltedex.module_pixelpaint.view.ToolView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the hint bubble beside a prop for 3 s when its condition holds: the magic eraser when
 * the mistakes reach WRONG_COUNT, the bomb at each further BOMB_STEP painted cells, protect when
 * the chosen number still has PROTECT_CELLS cells to paint, each keyed by its GameProps type.
 * The first progress report of a picture only sets the baseline.
 */
public class ShowBubbleManager {
    static final int WRONG_COUNT = 3;
    static final int BOMB_STEP = 100;
    static final int PROTECT_CELLS = 20;
    private static final long SHOW_MS = 3000;

    private static ShowBubbleManager sInstance;

    private final Map<Integer, ToolView> propsViewMap = new HashMap<>();
    private final Map<Integer, View> bubbleViewMap = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int lastWrongCount = -1;
    private int lastBombLevel = -1;

    public static synchronized ShowBubbleManager getShowBubbleManager() {
        if (sInstance == null) {
            sInstance = new ShowBubbleManager();
        }
        return sInstance;
    }

    public static synchronized void destroy() {
        if (sInstance != null) {
            sInstance.handler.removeCallbacksAndMessages(null);
            for (View bubble : sInstance.bubbleViewMap.values()) {
                if (bubble != null) {
                    bubble.setVisibility(View.GONE);
                }
            }
            sInstance = null;
        }
    }

    public void setPropsViewMap(int propType, ToolView toolView) {
        propsViewMap.put(propType, toolView);
    }

    public void setBubbleViewMap(int propType, View bubble) {
        bubbleViewMap.put(propType, bubble);
    }

    /** Called with every progress report; shows the magic eraser bubble when the mistakes reach WRONG_COUNT. */
    public void triggerMagicEraser(int wrongCount, float progress) {
        boolean first = lastWrongCount < 0;
        boolean reached = wrongCount >= WRONG_COUNT && lastWrongCount < WRONG_COUNT;
        lastWrongCount = wrongCount;
        if (!first && reached && progress < 1f) {
            show(GameProps.MAGIC_ERASER);
        }
    }

    /** Called with every progress report; shows the bomb bubble each time another BOMB_STEP cells are painted. */
    public void triggerBomb(int paintedCount) {
        int level = paintedCount / BOMB_STEP;
        boolean first = lastBombLevel < 0;
        boolean reached = level > lastBombLevel;
        lastBombLevel = level;
        if (!first && reached && level > 0) {
            show(GameProps.BOMB);
        }
    }

    /** Shows the protect bubble when colorId still has PROTECT_CELLS or more cells not rightly painted. */
    public void calcNeedProtectBubble(RoundData roundData, int colorId) {
        if (roundData == null || roundData.map == null) {
            return;
        }
        int left = 0;
        for (List<Pixel> line : roundData.map) {
            for (Pixel pixel : line) {
                if (pixel.id == colorId && !(pixel.selected && pixel.curId == pixel.id)) {
                    left++;
                }
            }
        }
        if (left >= PROTECT_CELLS) {
            show(GameProps.PROTECT);
        }
    }

    private void show(int propType) {
        final View bubble = bubbleViewMap.get(propType);
        ToolView tool = propsViewMap.get(propType);
        if (bubble == null || (tool != null && tool.getVisibility() != View.VISIBLE)) {
            return;
        }
        bubble.setVisibility(View.VISIBLE);
        handler.removeCallbacksAndMessages(bubble);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                bubble.setVisibility(View.GONE);
            }
        }, bubble, SystemClock.uptimeMillis() + SHOW_MS);
    }
}
