package com.daltedex.module_pixelpaint.bean;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.List;

/**
 * A picture as the catalogue and the import write it: a palette and the palette index of every cell.
 * A palette entry "#ffffff" is blank and is never painted. The bitmaps are computed, one pixel a cell.
 */
public class ImageData {
    public int col;
    public int row;
    public List<String> colors;
    public int[] map; // palette index of each cell, row-major, length col * row

    public Bitmap getColorBitmap() {
        return render(false);
    }

    public Bitmap getGrayBitmap() {
        return render(true);
    }

    private Bitmap render(boolean gray) {
        Bitmap bitmap = Bitmap.createBitmap(col, row, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < map.length; i++) {
            String color = colors.get(map[i]);
            bitmap.setPixel(i % col, i / col, Color.parseColor(gray ? toGray(color) : color));
        }
        return bitmap;
    }

    /** The light gray an unpainted cell of this colour shows; white stays white. */
    public static String toGray(String color) {
        int c = Color.parseColor(color);
        int l = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
        int g = 170 + l * 85 / 255;
        return String.format("#%02x%02x%02x", g, g, g);
    }
}
