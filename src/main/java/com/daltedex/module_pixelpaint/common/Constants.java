/*
 * Gathers module-wide constants: ad slot ids offset from a prefix read from the manifest, material
 * file paths, preference keys, image unlock type codes and one shared map. Several fields are
 * computed in the static initializer through BaseUtil.getAppContext(), so the first access to any
 * field of this class must come after that context is available.
 */
package com.daltedex.module_pixelpaint.common;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.module_pixelpaint.commercial.ManifestMetaInfoUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Constants {
    public static final String GUIDE_DETAILS = "GUIDE_DETAILS_190816";
    public static final String GUIDE_HOME = "GUIDE_HOME";

    /**
     * Read once when the class loads; each ad slot id below adds a fixed offset to it, so a prefix
     * of 1000 gives 1001 for the filter reward video slot and 1811 for the home list slot.
     */
    public static final int MATRIX_TU_PREFIX = ManifestMetaInfoUtil.getTuPrefix(BaseUtil.getAppContext());

    public static final int AD_FILTER_REWARD_VIDEO_TU = MATRIX_TU_PREFIX + 1;
    public static final int AD_REWARD_PROPERTY_TU = MATRIX_TU_PREFIX + 2;
    public static final int AD_SBML = MATRIX_TU_PREFIX + 23;
    public static final int AD_DRAW_FINISH_TU = MATRIX_TU_PREFIX + 5;
    public static final int AD_TIME_LIMIT_REWARD = MATRIX_TU_PREFIX + 20;
    public static final int AD_DOUBLE_AWARD_TU = MATRIX_TU_PREFIX + 21;
    public static final int AD_HOMELIST_3_TIME_CLICK = MATRIX_TU_PREFIX + 27;
    public static final int AD_BACKUP_INTERACTION_AD= MATRIX_TU_PREFIX + 28;
    public static final int AD_INFOFLOW_TU= MATRIX_TU_PREFIX + 29;
    public static final int AD_LOTTERY_EXCHANGE_TU= MATRIX_TU_PREFIX + 30;
    public static final int AD_HOME_LIST_TU= MATRIX_TU_PREFIX + 811;
    public static final int AD_IN_DRAW_TU_2= MATRIX_TU_PREFIX + 22;


    public static final String VERSION_PATH = "materials/material_version.json";
    public static final String TABIMAGE_SDCARDPATH = "materials/data/tab_icons/";
    public static final String CHECKIN_INFO = "checkin_info";
    /**
     * Seven days in milliseconds: 7 * 24 * 3600 * 1000 = 604,800,000, computed in int arithmetic,
     * which stays below the int maximum before widening to long.
     */
    public static final long SHOW_RATE_INTERVAL = 7 * 24 * 3600 * 1000;
    public static final String MATERIALS_DIR = "materials";
    public static final String DATA_PATH = "materials/data.zip";
    /**
     * Absolute materials directory under the app's external files dir, ending in a separator so a
     * file name can be appended directly.
     */
    public static final String BASE_PATH = BaseUtil.getAppContext().getExternalFilesDir(null) + File.separator + MATERIALS_DIR + File.separator;
    /**
     * ConcurrentHashMap allows concurrent access but rejects null keys and null values.
     */
    public static final Map<String, Object> mInfoFlowAdMap = new ConcurrentHashMap<>();

    public static final int IMAGE_UNLOCK_TYPE_NORMAL = 0; //普通图片
    public static final int IMAGE_UNLOCK_TYPE_AD = 1;     //广告解锁图片
    public static final int IMAGE_UNLOCK_TYPE_SUBSCRIBE = 2;     //订阅支持图片
    public static final int IMAGE_TYPE_AD = 3;     //广告图片


    public static final String INIT_JSON_PATH = "materials/material_data_source.json";
    public static final String KEY_TODAY_COMPLATE_PAINT = "KEY_TODAY_COMPLATE_PAINT";

    public static final String SERVER_HOST = "http://api.example/";

}
