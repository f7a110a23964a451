/*
 * Loads a picture's cell data when the id is set or update is called, then draws it fitted and
 * centred. Loading, including file reads and JSON parsing, runs on the calling thread. Any
 * exception leaves the card empty.
 */
package com.daltedex.module_pixelpaint.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.daltedex.module_pixelpaint.bean.ImageData;
import com.daltedex.module_pixelpaint.bean.Pixel;
import com.daltedex.module_pixelpaint.bean.RoundData;
import com.daltedex.module_pixelpaint.data.ImageFileHelper;
import com.google.gson.Gson;

/**
 * The thumbnail of an image id: the work's cache when it has progress, else the user upload or the catalogue
 * picture; unpainted cells in gray with their numbers, painted cells in their colours.
 */
public class ImageCardView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mImageId;
    private RoundData mRoundData;

    public ImageCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setId(String imageId) {
        mImageId = imageId;
        update();
    }

    public void update() {
        // Cleared first so that a failed load draws nothing instead of the previous picture.
        mRoundData = null;
        if (mImageId != null) {
            try {
                mRoundData = load(getContext(), mImageId);
            } catch (Exception ignored) {
                // an unreadable picture shows an empty card
            }
        }
        invalidate();
    }

    private static RoundData load(Context context, String id) {
        Gson gson = new Gson();
        // Saved progress is preferred over the source picture, and initColors is run on it before
        // use.
        if (ImageFileHelper.hasCacheFile(context, id)) {
            RoundData cached = gson.fromJson(ImageFileHelper.getCacheFileJson(context, id), RoundData.class);
            if (cached != null) {
                cached.initColors();
                return cached;
            }
        }
        // The "up_" prefix chooses the user upload file over the catalogue file.
        String json = id.startsWith("up_") ? ImageFileHelper.getUserUploadFileJson(context, id)
                : ImageFileHelper.getExternalFileJson(context, id);
        ImageData imageData = gson.fromJson(json, ImageData.class);
        // Gson returns null for null or empty JSON, which gives a null result and an empty card.
        return imageData == null ? null : new RoundData(imageData);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A zero column or row count would divide by zero in the cell size.
        if (mRoundData == null || mRoundData.col == 0 || mRoundData.row == 0) {
            return;
        }
        // For example, a 300x200 view and a 30x10 grid give min(10, 20) = 10 px, with left 0 and
        // top 50.
        float cell = Math.min((float) getWidth() / mRoundData.col, (float) getHeight() / mRoundData.row);
        float left = (getWidth() - cell * mRoundData.col) / 2;
        float top = (getHeight() - cell * mRoundData.row) / 2;
        mPaint.setTextSize(cell * 0.5f);
        for (int r = 0; r < mRoundData.row; r++) {
            for (int c = 0; c < mRoundData.col; c++) {
                Pixel pixel = mRoundData.map.get(r).get(c);
                // A painted cell uses the paint colour (slot 0) of the colour it carries; an
                // unpainted cell uses the gray colour (slot 1) of its own number.
                String[] color = mRoundData.colors.get(pixel.selected ? pixel.curId : pixel.id);
                mPaint.setColor(Color.parseColor(pixel.selected ? color[0] : color[1]));
                float x = left + c * cell;
                float y = top + r * cell;
                canvas.drawRect(x, y, x + cell, y + cell, mPaint);
                Integer number = mRoundData.colorMap.get(pixel.id);
                // Numbers are drawn only on unpainted cells at least 12 px wide.
                if (!pixel.selected && number != null && cell >= 12) {
                    mPaint.setColor(Color.DKGRAY);
                    // With text at half the cell size, a baseline at 0.68 of the cell centres the
                    // digits.
                    canvas.drawText(String.valueOf(number), x + cell / 2, y + cell * 0.68f, mPaint);
                }
            }
        }
    }
}
