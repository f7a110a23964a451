/*
 * Holds the string keys for tracking points across the pixel paint module: lottery, check-in,
 * drawing page, paint details, user photo import and finished-work screens. Apart from
 * MATRIX_PATH, every value is a string literal, so renaming a constant changes nothing recorded,
 * while editing a value changes the key itself. Values are lowercase snake_case, and most groups
 * share a common prefix in their values.
 */
package com.daltedex.module_pixelpaint.common;

import com.daltedex.dialer.base.baseutil.BaseUtil;
import com.daltedex.module_pixelpaint.commercial.ManifestMetaInfoUtil;

public class StatConst {
    /**
     * Resolved once, at class load, from the manifest meta-data through ManifestMetaInfoUtil; it
     * is the one value here not fixed at compile time, so the class cannot be loaded before
     * BaseUtil has an app context.
     */
    public static final String MATRIX_PATH = ManifestMetaInfoUtil.getStatPath(BaseUtil.getAppContext());

    public static final String HOME_USER_LOOKITEM = "home_user_lookitem";
//打点需求
    public static final String LOTTERY_DRAW_ACCESS = "lottery_draw_access";
    /**
     * Lottery entry-point keys: entrance from the drawing page and from home, then the access
     * dialog's show, click and close.
     */
    public static final String LOTTERY_HOME_ACCESS_CLICK = "lottery_home_access_click";
    public static final String LOTTERY_ACCESS_DIALOG_SHOW = "lottery_access_dialog_show";
    public static final String LOTTERY_ACCESS_DIALOG_CLICK = "lottery_access_dialog_click";
    public static final String LOTTERY_ACCESS_DIALOG_CLOSE = "lottery_access_dialog_close";

    /**
     * Keys for actions inside the lottery screen itself; the work and video keys come in acquire
     * and complete pairs.
     */
    public static final String LOTTERY_ACTIVITY_DRAW = "lottery_activity_draw";
    public static final String LOTTERY_ACTIVITY_CHECKIN = "lottery_activity_checkin";
    public static final String LOTTERY_ACTIVITY_EXCHANGE = "lottery_activity_exchange";
    public static final String LOTTERY_ACTIVITY_WORK_ACQUIRE = "lottery_activity_work_acquire";
    public static final String LOTTERY_ACTIVITY_WORK_COMPLETE = "lottery_activity_work_complete";
    public static final String LOTTERY_ACTIVITY_VIDEO_ACQUIRE = "lottery_activity_video_acquire";
    public static final String LOTTERY_ACTIVITY_VIDEO_COMPLETE = "lottery_activity_video_complete";
    public static final String LOTTERY_ACTIVITY_RULE = "lottery_activity_rule";
    public static final String LOTTERY_ACTIVITY_SHOW = "lottery_activity_show";
    public static final String CONFIRM_LOTTERY_PRIZE_IN_DRAW_CLICK = "confirm_lottery_prize_in_draw_click";

    /**
     * Check-in keys cover the entrance and its hide button, then the dialog's show, item, close,
     * prize and lottery actions.
     */
    public static final String CHECKIN_ENTRANCE_CLICK = "checkin_entrance_click";
    public static final String CHECKIN_ENTRANCE_HIDE_CLICK = "checkin_entrance_hide_click";
    public static final String CHECKIN_DIALOG_SHOW = "checkin_dialog_show";
    public static final String CHECKIN_DIALOG_ITEM_CLICK = "checkin_dialog_item_click";
    public static final String CHECKIN_DIALOG_CLOSE_CLICK = "checkin_dialog_close_click";
    public static final String CHECKIN_DIALOG_GET_PRIZE_CLICK = "checkin_dialog_get_prize_click";
    public static final String CHECKIN_DIALOG_NO_PRIZE_CLICK = "checkin_dialog_no_prize_click";
    public static final String CHECKIN_DIALOG_CLICK_LOTTERY_ITEM = "checkin_dialog_click_lottery_item";
    public static final String CHECKIN_DIALOG_CLICK_LOTTERY_BUTTON = "checkin_dialog_click_lottery_button";
    public static final String HOME_UNLOCK_ITEM_CLOSE_CLICK = "home_unlock_item_close_click";



    //在线打点 绘画页
    public static final String KEY_OPEN_DRAW_ACTIVITY = "key_open_draw_activity";
    /**
     * Unlike the other groups, every value from here to the treasure box dialog keys starts with
     * key_, matching its constant name.
     */
    public static final String KEY_CLICK_ITEM = "key_click_item";
    public static final String KEY_CLICK_UNLOCK_MATERIAL = "key_click_unlock_material";
    public static final String KEY_PAINT_ARRIVE_AT_MILESTONE = "key_paint_arrive_at_milestone";
    public static final String KEY_COMPLETE_PAINTING = "key_complete_painting";
    public static final String KEY_CLICK_GREETING_BUTTON = "key_click_greeting_button";
    public static final String KEY_CLICK_TO_SAVE_PAINTING = "key_click_to_save_painting";
    public static final String KEY_CLICK_CLAIM_PROPERTY = "key_click_claim_property";
    public static final String KEY_CLICK_DOUBLE_BUTTON = "key_click_double_button";
    public static final String KEY_CLICK_TO_CLOSE_REWARD_DIALOG = "key_click_to_close_reward_dialog";
    public static final String KEY_CLICK_PROPERTY = "key_click_property";
    public static final String KEY_CLICK_BALLOON = "key_click_balloon";
    public static final String KEY_CLICK_ADVANCED_MATERIAL = "key_click_advanced_material";
    public static final String KEY_CLICK_FREE_MATERIAL = "key_click_free_material";
    public static final String KEY_CLICK_GUIDE_MATERIAL = "key_click_guide_material";
    public static final String KEY_CONSUME_PROPERTY = "key_consume_property";
    public static final String KEY_OPEN_UNLOCK_DIALOG = "key_open_unlock_dialog";
    public static final String KEY_SELECT_CATEGORY_TAB = "key_select_category_tab";
    public static final String KEY_CLICK_MILESTONE = "key_click_milestone";
    public static final String KEY_CLICK_PUT_IN_POCKET = "key_click_put_in_pocket";
    public static final String KEY_CLICK_TO_ACTIVATE_ERASER = "key_click_to_activate_eraser";
    public static final String KEY_GUIDE_LINE_ARRIVE = "key_guide_line_arrive";
    /**
     * The treasure box keys split into the box itself (show, click) and its dialog (show, confirm,
     * close).
     */
    public static final String KEY_SHOW_TIME_EFFICIENT_TREASURE_BOX = "key_show_time_efficient_treasure_box";
    public static final String KEY_CLICK_TIME_EFFICIENT_TREASURE_BOX = "key_click_time_efficient_treasure_box";
    public static final String KEY_SBML_TOUCH_TIME = "key_sbml_touch_time";
    public static final String KEY_SBML_COLOR_PROPORTION = "key_sbml_color_proportion";
    public static final String KEY_SHOW_TIME_EFFICIENT_TREASURE_BOX_DIALOG = "key_show_time_efficient_treasure_box_dialog";
    public static final String KEY_CLICK_TIME_EFFICIENT_TREASURE_BOX_DIALOG_CONFIRM = "key_click_time_efficient_treasure_box_dialog_confirm";
    public static final String KEY_CLICK_TIME_EFFICIENT_TREASURE_BOX_DIALOG_CLOSE = "key_click_time_efficient_treasure_box_dialog_close";

    /**
     * Paint details page keys; every value starts with paint_details_, just like the constant
     * names.
     */
    public static final String PAINT_DETAILS_PEN_CLICK = "paint_details_pen_click";
    public static final String PAINT_DETAILS_DOUBLEBUFF_CLICK = "paint_details_doublebuff_click";
    public static final String PAINT_DETAILS_DOUBLEBUFF_180APPEND = "paint_details_doublebuff_180append";
    public static final String PAINT_DETAILS_DOUBLEBUFF_OPENCONFIRM = "paint_details_doublebuff_openconfirm";
    public static final String PAINT_DETAILS_LONGPRESS = "paint_details_longpress";
    public static final String PAINT_DETAILS_GUIDE_3_CLICK = "paint_details_guide_3_click";
    public static final String PAINT_DETAILS_BACK_CLICK = "paint_details_back_click";

    /*用户自定义上传图片打点埋点*/
    public static final String TAB_USER_IMPORT = "tab_user_import";
    /**
     * Tab keys for the import and my-work tabs; the six import keys below cross two sources, take
     * photo and select photo, with three steps: plain, setpixel and edit.
     */
    public static final String TAB_MY_WORK = "tab_my_work";
    public static final String  USER_IMPORT_TAKEPHOTO = "user_import_takephoto";
    public static final String  USER_IMPORT_SELECTPHOTO = "user_import_selectphoto";
    public static final String  USER_IMPORT_TAKEPHOTO_SETPIXEL = "user_import_takephoto_setpixel";
    public static final String  USER_IMPORT_SELECTPHOTO_SETPIXEL = "user_import_selectphoto_setpixel";
    public static final String  USER_IMPORT_TAKEPHOTO_EDIT = "user_import_takephoto_edit";
    public static final String  USER_IMPORT_SELECTPHOTO_EDIT = "user_import_selectphoto_edit";

    /**
     * TOTALTIME and TOTALCOUNT name totals rather than clicks.
     */
    public static final String  MY_WORK_TOTALTIME = "my_work_totaltime";
    public static final String MY_WORK_TOTALCOUNT = "my_work_totalcount";
    public static final String  MY_WORK_COMPLETE = "my_work_complete";
    public static final String  MY_WORK_COMPLETE_SAVEPHOTO = "my_work_complete_savephoto";
    /**
     * The constant names say PREVIEW but the values shorten it to pre, so a search for recorded
     * keys must use my_work_item_pre_, not the constant name.
     */
    public static final String MY_WORK_ITEM_PREVIEW_PLAY = "my_work_item_pre_play";
    public static final String MY_WORK_ITEM_PREVIEW_CONTINUE = "my_work_item_pre_continue";
    public static final String MY_WORK_ITEM_PREVIEW_ALERT = "my_work_item_pre_alert";
    public static final String MY_WORK_ITEM_PREVIEW_RESET = "my_work_item_pre_reset";
    public static final String MY_WORK_ITEM_PREVIEW_RESET_CONFIRM = "my_work_item_pre_reset_confirm";
    public static final String MY_WORK_ITEM_PREVIEW_DEL = "my_work_item_pre_del";
    /**
     * The lowercase del is part of the identifier and must be spelled exactly, while its value
     * follows the same my_work_item_pre_ pattern as its neighbours.
     */
    public static final String MY_WORK_ITEM_PREVIEW_del_CONFIRM = "my_work_item_pre_del_confirm";
    public static final String MY_WORK_ITEM_PREVIEW_SAVEPHOTO = "my_work_item_pre_savephoto";
    /**
     * Spells preview in full in its value, unlike the pre keys above.
     */
    public static final String MY_WORK_PREVIEW_CLOSE_CLICK = "my_work_preview_close_click";
}
