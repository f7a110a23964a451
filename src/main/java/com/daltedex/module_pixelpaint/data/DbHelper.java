package com.daltedex.module_pixelpaint.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.module_pixelpaint.data.dbmodel.ImageWorkInfo;
import com.daltedex.module_pixelpaint.data.dbmodel.UnLockImageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The works and the unlocked pictures, kept in SQLite (pixel_paint.db). A deleted work keeps its
 * row, flagged, so the time spent on it still counts; opening the picture again revives it.
 */
public class DbHelper {
    private static final String DB_NAME = "pixel_paint.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_WORK = "image_work_info";
    private static final String TABLE_UNLOCK = "unlock_image_info";

    private static OpenHelper sHelper;
    private static Context sContext;

    private static class OpenHelper extends SQLiteOpenHelper {
        OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_WORK + " (image_id TEXT PRIMARY KEY, progress REAL NOT NULL DEFAULT 0,"
                    + " spent_time INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE " + TABLE_UNLOCK + " (image_id TEXT PRIMARY KEY)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase db() {
        Context context = BaseUtil.getAppContext();
        if (sHelper == null || sContext != context) {
            if (sHelper != null) {
                sHelper.close();
            }
            sContext = context;
            sHelper = new OpenHelper(context);
        }
        return sHelper.getWritableDatabase();
    }

    public static synchronized ArrayList<UnLockImageInfo> queryAllUnlockImageInfo() {
        ArrayList<UnLockImageInfo> list = new ArrayList<>();
        Cursor cursor = db().query(TABLE_UNLOCK, new String[]{"image_id"}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(new UnLockImageInfo(cursor.getString(0)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static synchronized void saveUnlockImageInfo(String imageId) {
        ContentValues values = new ContentValues();
        values.put("image_id", imageId);
        db().insertWithOnConflict(TABLE_UNLOCK, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** True when the picture has a work that was not deleted. */
    public static synchronized boolean isInMyWork(String imageId) {
        Cursor cursor = db().query(TABLE_WORK, new String[]{"image_id"}, "image_id = ? AND deleted = 0",
                new String[]{imageId}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** Every work in the order first opened, deleted ones included. */
    public static synchronized List<ImageWorkInfo> queryAllImageProgress() {
        List<ImageWorkInfo> list = new ArrayList<>();
        Cursor cursor = db().query(TABLE_WORK, new String[]{"image_id", "progress", "spent_time", "deleted"},
                null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                list.add(new ImageWorkInfo(cursor.getString(0), cursor.getFloat(1), cursor.getLong(2), cursor.getInt(3)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /** The stored progress, 0 when there is no work or it was deleted. */
    public static synchronized float queryImageProgress(String imageId) {
        Cursor cursor = db().query(TABLE_WORK, new String[]{"progress"}, "image_id = ? AND deleted = 0",
                new String[]{imageId}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getFloat(0) : 0f;
        } finally {
            cursor.close();
        }
    }

    public static synchronized void saveOrUpdateImageProgress(String imageId, float progress) {
        ContentValues values = new ContentValues();
        values.put("progress", progress);
        if (db().update(TABLE_WORK, values, "image_id = ?", new String[]{imageId}) == 0) {
            insertWork(imageId, progress, 0L, 0);
        }
    }

    /**
     * Inserts the work when it is absent. A deleted work is revived with its progress reset; an
     * existing one is left as it is.
     */
    public static synchronized void saveImageWorkInfo(ImageWorkInfo info) {
        ContentValues values = new ContentValues();
        values.put("deleted", 0);
        values.put("progress", info.getProgress());
        if (db().update(TABLE_WORK, values, "image_id = ? AND deleted <> 0", new String[]{info.getImageId()}) == 0) {
            insertWork(info.getImageId(), info.getProgress(), info.getSpentTime(), info.isDeleted() ? 1 : 0);
        }
    }

    /** Adds millis to the time spent on the picture. */
    public static synchronized void saveOrUpdateImagePlayTime(String imageId, long millis) {
        SQLiteStatement statement = db().compileStatement(
                "UPDATE " + TABLE_WORK + " SET spent_time = spent_time + ? WHERE image_id = ?");
        try {
            statement.bindLong(1, millis);
            statement.bindString(2, imageId);
            if (statement.executeUpdateDelete() == 0) {
                insertWork(imageId, 0f, millis, 0);
            }
        } finally {
            statement.close();
        }
    }

    /** Removes the work from My Works: flagged deleted with no progress, its time spent kept. */
    public static synchronized void deleteImageWorkInfo(String imageId) {
        ContentValues values = new ContentValues();
        values.put("deleted", 1);
        values.put("progress", 0f);
        db().update(TABLE_WORK, values, "image_id = ?", new String[]{imageId});
    }

    private static void insertWork(String imageId, float progress, long spentTime, int deleted) {
        ContentValues values = new ContentValues();
        values.put("image_id", imageId);
        values.put("progress", progress);
        values.put("spent_time", spentTime);
        values.put("deleted", deleted);
        db().insertWithOnConflict(TABLE_WORK, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
