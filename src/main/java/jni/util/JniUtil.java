package jni.util;

import android.graphics.Bitmap;

/**
 * The colour reduction of an imported photo, done in libImgPixel-lib (src/main/cpp/ImgPixel.c).
 * The library must be loaded first (UserUploadActivity does it).
 */
public class JniUtil {

    /** The bitmap's pixels row by row, 4 bytes each in the order R, G, B, A. */
    public byte[] Bitmap2Bytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bytes = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            bytes[i * 4] = (byte) (p >> 16);
            bytes[i * 4 + 1] = (byte) (p >> 8);
            bytes[i * 4 + 2] = (byte) p;
            bytes[i * 4 + 3] = (byte) (p >>> 24);
        }
        return bytes;
    }

    public native void initImgStitcher();

    /**
     * Reduces width x height RGBA pixels to at most colorNum colours, one cell per pixel.
     * Transparent pixels count as white.
     */
    public native ImageResultData CrossStitchedImg(byte[] pixels, int width, int height, int colorNum);
}
