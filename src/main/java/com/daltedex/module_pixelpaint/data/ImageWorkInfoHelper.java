package com.daltedex.module_pixelpaint.data;

/**
 * Progress of a picture as stored with its work; 1.0 means completed.
 */
public class ImageWorkInfoHelper {

    public static float getImageProgress(String imageId) {
        return DbHelper.queryImageProgress(imageId);
    }
}
