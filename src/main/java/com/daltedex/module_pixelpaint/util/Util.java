package com.daltedex.module_pixelpaint.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.daltedex.module_pixelpaint.bean.RoundData;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * File, bitmap and size helpers. The app root is <external files>/pixel/ (the internal files dir
 * when there is no external storage); every work keeps its files in <app root><id>/.
 */
public class Util {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The price of one week of a plan of the given days, with the price's currency text kept:
     * ("$4.99", 30) gives "$1.16".
     */
    public static String getWeekPriceFromDays(String price, int days) {
        if (price == null || days <= 0) {
            return price;
        }
        int start = 0;
        while (start < price.length() && !Character.isDigit(price.charAt(start))) {
            start++;
        }
        int end = start;
        while (end < price.length() && (Character.isDigit(price.charAt(end)) || price.charAt(end) == '.'
                || price.charAt(end) == ',')) {
            end++;
        }
        String number = price.substring(start, end);
        // "4,99" is a decimal comma; "1,299.00" has a thousands separator
        number = number.contains(".") ? number.replace(",", "") : number.replace(',', '.');
        try {
            double week = Double.parseDouble(number) * 7 / days;
            return price.substring(0, start) + String.format(Locale.US, "%.2f", week) + price.substring(end);
        } catch (NumberFormatException e) {
            return price;
        }
    }

    public static String readFromExternalFile(String absPath, Context context) {
        return FileUtil.readFromFile(absPath, true);
    }

    public static String readSdCardFile(String absPath) {
        return FileUtil.readFromFile(absPath, true);
    }

    public static String getAppRoot(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File root = new File(base, "pixel");
        root.mkdirs();
        return root.getAbsolutePath() + File.separator;
    }

    /** The text of an asset, or null when it cannot be read. */
    public static String readAssetsFile(String assetPath, Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetPath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        } finally {
            FileUtil.closeQuietly(in);
        }
    }

    public static Bitmap getBitmapFromExternalFilesDir(String absPath) {
        return decodeFile(absPath, null);
    }

    /** BitmapFactory.decodeFile over a stream of our own; null when the file is missing or no image. */
    private static Bitmap decodeFile(String path, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            FileUtil.closeQuietly(in);
        }
    }

    public static boolean activityIsAlive(Context context) {
        return ContextUtil.activityIsAlive(context);
    }

    /** Decodes an image file, subsampled so that its longer side stays near the screen's. */
    public static Bitmap getScaleBitmap(Context context, String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decodeFile(path, options);
        options.inSampleSize = sampleSize(context, options);
        options.inJustDecodeBounds = false;
        return decodeFile(path, options);
    }

    /** Decodes the image behind a content or file uri like getScaleBitmap; null when unreadable. */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            FileUtil.closeQuietly(in);
            options.inSampleSize = sampleSize(context, options);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            FileUtil.closeQuietly(in);
        }
    }

    private static int sampleSize(Context context, BitmapFactory.Options bounds) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int max = Math.max(Math.max(metrics.widthPixels, metrics.heightPixels), 1024);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= max) {
            sample *= 2;
        }
        return sample;
    }

    /** Makes the directory and an empty file in it, unless it exists. */
    public static void createFile(String dir, String fileName) throws IOException {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        new File(folder, fileName).createNewFile();
    }

    public static double getDistance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    /** Writes the picture's state to <app root><id>/cache.json. */
    public static void cacheRoundData(Context context, RoundData roundData, String imageId) {
        if (roundData == null || imageId == null) {
            return;
        }
        FileUtil.writeStringToFile(getAppRoot(context) + imageId + "/cache.json", new Gson().toJson(roundData));
    }
}
