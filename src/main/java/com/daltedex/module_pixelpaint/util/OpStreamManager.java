/*
 * Appends paint steps as text lines to a per-picture file under Util.getAppRoot and reads them
 * back as int triples. record opens the file in append mode on every call, so steps accumulate
 * across sessions until clear deletes the file. read parses each line and skips any that does not
 * split into three integers. I/O errors are printed to the stack trace and not passed on to the
 * caller.
 */
package com.daltedex.module_pixelpaint.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The paint steps of one picture, in order, kept as <app root><id>/op_stream.txt with one
 * "row,col,colorId" line a step. A colorId of -1 means the cell was cleared.
 */
public class OpStreamManager {
    private final File file;

    public OpStreamManager(Context context, String imageId) {
        // Only builds the path. getAppRoot creates the root folder, and the picture's own folder
        // is made on the first record.
        file = new File(Util.getAppRoot(context) + imageId, "op_stream.txt");
    }

    public void record(int row, int col, int colorId) {
        record(Collections.singletonList(new int[]{row, col, colorId}));
    }

    /** Appends several steps at once. */
    public void record(List<int[]> steps) {
        // An empty list writes nothing and does not create the folder.
        if (steps.isEmpty()) {
            return;
        }
        file.getParentFile().mkdirs();
        StringBuilder sb = new StringBuilder();
        for (int[] step : steps) {
            sb.append(step[0]).append(',').append(step[1]).append(',').append(step[2]).append('\n');
        }
        FileWriter writer = null;
        try {
            // true opens the file in append mode. The whole batch goes out in one write, so the
            // lines of one call stay together.
            writer = new FileWriter(file, true);
            writer.write(sb.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** The recorded steps in order, each {row, col, colorId}; empty when there are none. */
    public List<int[]> read() {
        List<int[]> steps = new ArrayList<>();
        if (!file.exists()) {
            return steps;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(",");
                // Blank lines and lines such as 3,5 are skipped, while " 3, 5, 12" still parses
                // because each part is trimmed.
                if (parts.length != 3) {
                    continue;
                }
                try {
                    steps.add(new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                            Integer.parseInt(parts[2].trim())});
                } catch (NumberFormatException ignored) {
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // After a read error, the steps parsed before it are still returned.
        return steps;
    }

    public void clear() {
        file.delete();
    }
}
