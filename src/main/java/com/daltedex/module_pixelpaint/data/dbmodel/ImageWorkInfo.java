package com.daltedex.module_pixelpaint.data.dbmodel;

/**
 * One row of image_work_info: a picture the user has opened, its progress (1 = completed), the
 * time spent on it in ms and whether the work was deleted from My Works.
 */
public class ImageWorkInfo {
    private String imageId;
    private float progress;
    private long spentTime;
    private int deleted;

    public ImageWorkInfo(String imageId, float progress, long spentTime, int deleted) {
        this.imageId = imageId;
        this.progress = progress;
        this.spentTime = spentTime;
        this.deleted = deleted;
    }

    public String getImageId() {
        return imageId;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public boolean isCompleted() {
        return progress >= 1f;
    }

    public long getSpentTime() {
        return spentTime;
    }

    public boolean isDeleted() {
        return deleted != 0;
    }
}
