package com.daltedex.module_pixelpaint.data.dbmodel;

/**
 * One row of unlock_image_info: a picture unlocked by a reward video.
 */
public class UnLockImageInfo {
    private String image_id;

    public UnLockImageInfo(String image_id) {
        this.image_id = image_id;
    }

    public String getImage_id() {
        return image_id;
    }
}
