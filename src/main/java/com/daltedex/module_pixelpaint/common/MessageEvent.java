/*
 * Pairs an event name, drawn from the string constants, with a free-form message string; the
 * constants mix lowercase and uppercase values, so comparisons must use the exact value.
 */
package com.daltedex.module_pixelpaint.common;

public class MessageEvent {

    public static final String CLOSE_DRAWACTIVITY = "close_drawActivity";
    public static final String CLICK_SUBS_IMAGE = "CLICK_SUBS_IMAGE";
    public static final String CLICK_AD_IMAGE = "CLICK_AD_IMAGE";
    public static final String CLICK_NORMAL_IMAGE = "click_normal_image";
    public static final String IMAGE_MAKING_ADD = "IMAGE_MAKING_ADD";
    public static final String IMAGE_CACHE_CHANGED = "IMAGE_CACHE_CHANGED";
    public final static String REFRESH_IMAGE = "refresh_image";
    public final static String UNLOCK_AD_IMAGE = "unlock_ad_image";
    public final static String UPDATE_REMOVE_AD_STATE = "update_remove_ad_state";
    public final static String UPDATE_UNLIMITED_STATE = "update_unlimited_state";
    public final static String TOKEN_UPDATE = "token_update";
    public static final String HOME_GUIDE_HAS_SHOWED = "home_guide_has_showed";
    public static final String HOME_ITEM_FIRST_CLICK = "HOME_ITEM_FIRST_CLICK";
    public static final String HOME_ITEMS_LOADED = "HOME_ITEMS_LOADED";
    /**
     * Both fields are public and non-final, so any holder of an instance can change them after
     * construction.
     */
    public String msg;
    public String event;

    /**
     * Takes the event name first and the message second; swapping them still compiles because both
     * are String.
     */
    public MessageEvent (String event , String msg) {
        this.event = event;
        this.msg = msg;
    }



}
