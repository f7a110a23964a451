package jni.util;

import com.daltedex.module_pixelpaint.bean.ImageData;

import java.util.ArrayList;
import java.util.List;

/**
 * A reduced picture as the native code builds it: col x row cells, the palette as opaque ARGB
 * ints and each cell's palette index, row-major.
 */
public class ImageResultData {
    public int col;
    public int row;
    public int[] colors;
    public int[] map;

    public ImageData toImageData() {
        ImageData data = new ImageData();
        data.col = col;
        data.row = row;
        List<String> list = new ArrayList<>();
        for (int color : colors) {
            list.add(String.format("#%06x", color & 0xffffff));
        }
        data.colors = list;
        data.map = map.clone();
        return data;
    }
}
