package com.daltedex.module_pixelpaint.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * The unlimited subscriptions: 01 weekly, 02 monthly, 03 yearly. There is no in-app product.
 */
public enum Sku {
    UNLIMITED_01("pixel_unlimited_week", "subs"),
    UNLIMITED_02("pixel_unlimited_month", "subs"),
    UNLIMITED_03("pixel_unlimited_year", "subs");

    private final String mSku;
    private final String mType;

    Sku(String sku, String type) {
        mSku = sku;
        mType = type;
    }

    public String getSku() {
        return mSku;
    }

    /**
     * The SKU ids of one type ("inapp" or "subs"); an empty list when none has it.
     */
    public static List<String> getSkuList(String type) {
        List<String> list = new ArrayList<>();
        for (Sku sku : values()) {
            if (sku.mType.equals(type)) {
                list.add(sku.mSku);
            }
        }
        return list;
    }
}
