package com.daltedex.module_pixelpaint.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The whole state of one picture, cached as cache.json. colors holds for each colour id
 * [display colour, gray colour ("#ffffff" for blank), "y" when protected else "n"].
 */
public class RoundData {
    public int row;
    public int col;
    public List<List<Pixel>> map;
    public List<String[]> colors;
    // the number shown for each colour id; rebuilt by initColors, never cached
    public transient Map<Integer, Integer> colorMap;

    public RoundData() {
    }

    public RoundData(ImageData imageData) {
        row = imageData.row;
        col = imageData.col;
        colors = new ArrayList<>();
        for (String color : imageData.colors) {
            String c = color.toLowerCase();
            colors.add(new String[]{c, c.equals("#ffffff") ? c : ImageData.toGray(c), "n"});
        }
        map = new ArrayList<>();
        for (int r = 0; r < row; r++) {
            List<Pixel> line = new ArrayList<>();
            for (int c = 0; c < col; c++) {
                line.add(new Pixel(imageData.map[r * col + c]));
            }
            map.add(line);
        }
        initColors();
    }

    public void initColors() {
        colorMap = new HashMap<>();
        int number = 1;
        for (int i = 0; i < colors.size(); i++) {
            if (!colors.get(i)[0].equals("#ffffff")) {
                colorMap.put(i, number++);
            }
        }
    }
}
