/*
 * Holds the picture catalogue parsed from a JSON file in the app's external files directory,
 * together with the set of image ids that the database records as unlocked, behind one lazily
 * created shared instance. The constructor loads both, and the refresh methods can reload them
 * together or one at a time. Lookups hand out the catalogue's own bean objects and set their
 * unlock type to 0 when the image is free. Those changes therefore stay visible to every caller
 * until the JSON is parsed again.
 */
package com.daltedex.module_pixelpaint.data;

import android.graphics.Bitmap;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.module_pixelpaint.bean.ImagesInfo;
import com.daltedex.module_pixelpaint.common.Settings;
import com.daltedex.module_pixelpaint.data.dbmodel.UnLockImageInfo;
import com.daltedex.module_pixelpaint.util.Util;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageDataHelper {

    public ImagesInfo mImageListInfo;
    /**
     * Used as a set: each unlocked image id is stored as both key and value, so only containsKey
     * matters, and duplicate database rows collapse into one entry.
     */
    private HashMap<String, String> mUnlockImageIds;

    /**
     * Double-checked creation: the outer check avoids locking once the instance exists, and the
     * inner check inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static ImageDataHelper get() {
        if(sInstance == null) {
            synchronized (ImageDataHelper.class) {
                if(sInstance == null) {
                    sInstance = new ImageDataHelper();
                }
            }
        }
        return sInstance;
    }

    private ImageDataHelper() {
        initData();
    }

    public void updateData() {
        initData();
    }

    private void initData() {
        initJsonData();
        initUnlockImageData();
    }

    private void initJsonData() {
        String imageListJson = Util.readFromExternalFile(BaseUtil.getAppContext().
                        getExternalFilesDir(null) + File.separator + "materials/material_data_source.json",
                        BaseUtil.getAppContext());
        Gson gson = new Gson();
        // Replaces the whole catalogue with freshly parsed bean objects, which discards any unlock
        // types that earlier lookups set to 0.
        mImageListInfo = gson.fromJson(imageListJson, ImagesInfo.class);
    }

    private void initUnlockImageData() {
        ArrayList<UnLockImageInfo> unLockImageInfoArrayLists = DbHelper.queryAllUnlockImageInfo();
        mUnlockImageIds = new HashMap<>();
        for(UnLockImageInfo unLockImageInfo : unLockImageInfoArrayLists) {
            mUnlockImageIds.put(unLockImageInfo.getImage_id(), unLockImageInfo.getImage_id());
        }
    }

    public void refreshDataIfPurchaseUnlimited() {
        // Only the catalogue is reparsed; the unlimited-user rule is applied again by getImageById
        // as each bean is looked up.
        initJsonData();
    }

    public void refreshDataIfUnlockImageFromAd() {
        // Rebuilds the unlocked-id set from the database; beans already handed out keep their
        // current unlock type, and newly unlocked ids take effect on the next lookup.
        initUnlockImageData();
    }

    /**
     * Scans the tabs in order, skipping null tabs and tabs without a data source, and returns the
     * first image whose id equals id; it returns null if nothing matches or no catalogue is
     * loaded.
     */
    public ImagesInfo.ImagesBean getImageById(int position, String id) {
        ImagesInfo.ImagesBean target = null;
        if (mImageListInfo != null) {
            List<ImagesInfo.TabBean> tabBeanList = mImageListInfo.getTabs();
            if (tabBeanList != null && tabBeanList.size() > 0) {
                for (int i = 0; i < tabBeanList.size(); i++) {
                    ImagesInfo.TabBean imagesOfTheme = tabBeanList.get(i);
                    if (imagesOfTheme == null) {
                        continue;
                    }
                    List<ImagesInfo.ImagesBean> imagesBeanList = imagesOfTheme.getData_source();
                    if (imagesBeanList == null) {
                        continue;
                    }
                    for (ImagesInfo.ImagesBean image : imagesBeanList) {
                        if (image.getId().equals(id)) {
                            target = image;
                            // Either an unlocked id or an unlimited user makes the image free by
                            // setting unlock type 0 on the shared bean itself.
                            if (mUnlockImageIds.containsKey(image.getId())) {
                                target.setUnlock_type(0);
                            }
                            if (Settings.isUnlimitedUser()) {
                                target.setUnlock_type(0);
                            }
                            return target;
                        }
                    }
                }
            }
        }
        return target;
    }

    public List<ImagesInfo.TabBean> getTabs() {
        List<ImagesInfo.TabBean> tabBeanList = null;
        if (mImageListInfo != null) {
            tabBeanList = mImageListInfo.getTabs();
        }
        return tabBeanList;
    }

    public List<ImagesInfo.ImagesBean> getImagesByTabIndex(int position) {
        List<ImagesInfo.TabBean> tabBeanList = getTabs();
        if (tabBeanList == null) {
            return null;
        }

        // Valid positions run from 0 to size-1; with three tabs, both 3 and -1 return null.
        if (position < 0 || position > tabBeanList.size() - 1) {
            return null;
        }

        ImagesInfo.TabBean theme = tabBeanList.get(position);
        List<ImagesInfo.ImagesBean> imagesBeanList = theme.getData_source();
        // Images that are in the user's work list or in the unlocked set are marked free (unlock
        // type 0); this method does not consult the unlimited-user setting.
        for(ImagesInfo.ImagesBean image : imagesBeanList) {
            if (DbHelper.isInMyWork(image.getId())) {
                image.setUnlock_type(0);
            }

            if(mUnlockImageIds.containsKey(image.getId())) {
                image.setUnlock_type(0);
            }
        }
        return imagesBeanList;
    }

    public Bitmap getTabImagePath(String tabId){
        return null;
    }

    public String getImagePath(String id){
        return null;
    }

    private static ImageDataHelper sInstance;
}
