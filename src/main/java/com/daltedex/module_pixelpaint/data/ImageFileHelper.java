package com.daltedex.module_pixelpaint.data;

import android.content.Context;

import com.daltedex.module_pixelpaint.util.FileUtil;
import com.daltedex.module_pixelpaint.util.Util;

import java.io.File;

/**
 * Where a picture's files live:
 * - the work: <app root><id>/ with cache.json (Util.cacheRoundData) and the op stream;
 * - a user upload: <app root>user_upload/<id>/image.json;
 * - a catalogue picture: <external files>/materials/data/images/<id>.json (Constants.BASE_PATH,
 *   where the bundled and downloaded zips unpack).
 * The readers return null when the file is missing.
 */
public class ImageFileHelper {

    private static String getWorkDir(Context context, String id) {
        return Util.getAppRoot(context) + id + "/";
    }

    public static boolean hasCacheFile(Context context, String id) {
        return new File(getWorkDir(context, id) + "cache.json").isFile();
    }

    public static String getCacheFileJson(Context context, String id) {
        return Util.readSdCardFile(getWorkDir(context, id) + "cache.json");
    }

    public static String getUserUploadFileJson(Context context, String id) {
        return Util.readSdCardFile(Util.getAppRoot(context) + "user_upload/" + id + "/image.json");
    }

    public static String getExternalFileJson(Context context, String id) {
        return Util.readSdCardFile(context.getExternalFilesDir(null) + File.separator + "materials"
                + File.separator + "data/images/" + id + ".json");
    }

    /** Removes the work: its cache and op stream, an imported picture's files, and its row. */
    public static void deleteMyworkImage(Context context, String id) {
        FileUtil.deleteDir(new File(getWorkDir(context, id)));
        if (id.startsWith("up_")) {
            FileUtil.deleteDir(new File(Util.getAppRoot(context) + "user_upload/" + id));
        }
        DbHelper.deleteImageWorkInfo(id);
    }

    /** Starts the work over: drops its cache and op stream and sets its progress to 0. */
    public static void refreshMyworkImage(Context context, String id) {
        FileUtil.deleteDir(new File(getWorkDir(context, id)));
        DbHelper.saveOrUpdateImageProgress(id, 0f);
    }
}
