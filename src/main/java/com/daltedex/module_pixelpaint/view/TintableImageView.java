/*
 * Clears its colour filter while selected and otherwise washes the image with half-transparent
 * white. This is re-evaluated whenever the drawable state changes, which includes a selection
 * change.
 */
package com.daltedex.module_pixelpaint.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose tint follows its selected state.
 */
public class TintableImageView extends ImageView {

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isSelected()) {
            clearColorFilter();
        } else {
            setColorFilter(Color.parseColor("#80ffffff"));
        }
    }
}
