/*
 * Plain data holders for a catalogue of tabs. Each tab has a name, an en_name, two image URLs and
 * a list of image entries. Each image entry has an id, an unlock_type and ad fields. Besides
 * getters, setters and toString, the only logic is ImagesBean's three checks on unlock_type.
 */
package com.daltedex.module_pixelpaint.bean;

import com.daltedex.ads.platform.AD;

import java.util.List;

public class ImagesInfo {

    private List<TabBean> tabs;

    public List<TabBean> getTabs() {
        return tabs;
    }

    public void setTabs(List<TabBean> tabs) {
        this.tabs = tabs;
    }

    @Override
    public String toString() {
        // Prints the whole tree: each TabBean's toString prints every ImagesBean in its list.
        return "ImagesInfo{" +
                "tabs=" + tabs +
                '}';
    }

    /**
     * One tab: its names, its two image URLs and its images in data_source.
     */
    public static class TabBean {
        private String name;
        private String en_name;
        private String image_url_normal;
        private String image_url_select;
        private List<ImagesBean> data_source; // image list

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEn_name() {
            return en_name;
        }

        public void setEn_name(String en_name) {
            this.en_name = en_name;
        }

        public String getImage_url_normal() {
            return image_url_normal;
        }

        public void setImage_url_normal(String image_url_normal) {
            this.image_url_normal = image_url_normal;
        }

        public String getImage_url_select() {
            return image_url_select;
        }

        public void setImage_url_select(String image_url_select) {
            this.image_url_select = image_url_select;
        }

        public List<ImagesBean> getData_source() {
            return data_source;
        }

        public void setData_source(List<ImagesBean> data_source) {
            this.data_source = data_source;
        }

        @Override
        public String toString() {
            return "TabBean{" +
                    "name='" + name + '\'' +
                    ", en_name='" + en_name + '\'' +
                    ", image_url_normal='" + image_url_normal + '\'' +
                    ", image_url_select='" + image_url_select + '\'' +
                    ", data_source=" + data_source +
                    '}';
        }
    }

    /**
     * One image entry. The ad fields are public and set directly rather than through accessors.
     */
    public static class ImagesBean {
        private String id;
        /**
         * An int field starts at 0, so an entry whose unlock_type is never set reads as normal.
         */
        private int unlock_type; // default unlock_type = 0
        public String adImgUrl;
        public String adTitle;
        public String adDesc;

        /**
         * Only read here by toString, which prints it with the AD class's own toString.
         */
        public AD mAd;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getUnlock_type() {
            return unlock_type;
        }

        public void setUnlock_type(int unlock_type) {
            this.unlock_type = unlock_type;
        }

        /**
         * unlock_type maps 0 to normal, 1 to ad and 2 to subscribe. Any other value, such as 3,
         * makes all three checks false.
         */
        public boolean isNormal() {
            return unlock_type == 0;
        }
        public boolean isSubscribe() {
            return unlock_type == 2;
        }
        public boolean isAd() {
            return unlock_type == 1;
        }

        @Override
        public String toString() {
            return "ImagesBean{" +
                    "id='" + id + '\'' +
                    ", unlock_type=" + unlock_type +
                    ", adImgUrl='" + adImgUrl + '\'' +
                    ", adTitle='" + adTitle + '\'' +
                    ", adDesc='" + adDesc + '\'' +
                    ", mAd=" + mAd +
                    '}';
        }
    }
}
