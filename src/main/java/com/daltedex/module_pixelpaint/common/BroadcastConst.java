/*
 * Holds six distinct int codes, 1 through 6, named for two alarm sources and for clicking or
 * cancelling two notification kinds.
 */
package com.daltedex.module_pixelpaint.common;

public class BroadcastConst {
    public static final int FROM_ID_ALARM_NOT_FINISHED = 2;
    public static final int FROM_ID_ALARM_PLAY_ME = 1;
    public static final int NOTIFICATION_CANCEL_7_CLOCK = 4;
    public static final int NOTIFICATION_CANCEL_NOT_FINISHED = 6;
    public static final int NOTIFICATION_CLICK_7_CLOCK = 3;
    public static final int NOTIFICATION_CLICK_NOT_FINISHED = 5;
}
