package com.daltedex.module_pixelpaint.bean;

import java.util.List;

/**
 * A downloaded material_data_source.json; the same shape as ImagesInfo.
 */
public class InitJsonData {
    public List<ImagesInfo.TabBean> tabs;
}
