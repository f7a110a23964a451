/*
 * Stores daily check-ins as JSON under the preference key "checkin_info". The JSON is a
 * CheckInInfo holding a list of DailyCheckInInfo entries, each with a yyyyMMdd date and an index.
 * Every method re-reads and re-parses the preference; nothing is cached. checkIn returns false if
 * today's date is already listed. Otherwise it appends an entry, or starts a fresh one-entry list,
 * writes the JSON back and returns true.
 */
package com.daltedex.module_pixelpaint.checkin;

import android.text.TextUtils;

import com.daltedex.dialer.base.pref.PrefUtil;
import com.daltedex.module_pixelpaint.bean.CheckInInfo;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CheckInUtil {
    /**
     * Returns false when nothing is stored or the date is empty. Null entries are skipped, and
     * dates match by exact string equality.
     */
    public static boolean hasCheckedIn(String todayDate) {
        String json = PrefUtil.getKeyString("checkin_info", null);
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(todayDate)) {
            return false;
        }
        final Gson gson = new Gson();
        CheckInInfo checkInInfo = gson.fromJson(json, CheckInInfo.class);
        if (checkInInfo == null) {
            return false;
        }
        List<CheckInInfo.DailyCheckInInfo> dailyInfos = checkInInfo.getcheckin_info();
        for (CheckInInfo.DailyCheckInInfo info : dailyInfos) {
            if (info == null) {
                continue;
            }
            if (TextUtils.equals(todayDate, info.getToday())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when nothing is stored.
     */
    public static CheckInInfo getCheckInInfo() {
        String json = PrefUtil.getKeyString("checkin_info", null);
        if (!TextUtils.isEmpty(json)) {
            final Gson gson = new Gson();
            return gson.fromJson(json, CheckInInfo.class);
        }
        return null;
    }

    /**
     * After this, hasCheckedIn returns false and the next checkIn starts over at index 0.
     */
    public static void clearCheckInfo() {
        PrefUtil.setKey("checkin_info", null);
    }

    public static String getTodayDateString() {
        // SimpleDateFormat uses the device's default time zone, so that zone decides where "today"
        // begins and ends.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis());
        return formatter.format(curDate);
    }

    public static boolean checkIn() {
        String todayDate = getTodayDateString();
        if (hasCheckedIn(todayDate)) {
            return false;
        }

        final Gson gson = new Gson();

        String json = PrefUtil.getKeyString("checkin_info", null);
        if (TextUtils.isEmpty(json)) {
            addDailyCheckinInfo(gson);
            return true;
        }

        CheckInInfo checkInInfo = gson.fromJson(json, CheckInInfo.class);
        if (checkInInfo == null) {
            addDailyCheckinInfo(gson);
            return true;
        }

        List<CheckInInfo.DailyCheckInInfo> dailyInfos = checkInInfo.getcheckin_info();
        if (dailyInfos == null) {
            addDailyCheckinInfo(gson);
            return true;
        }

        // The index is the list size before adding: with two stored entries, the new one gets
        // index 2.
        dailyInfos.add(new CheckInInfo.DailyCheckInInfo(getTodayDateString(), dailyInfos.size()));
        checkInInfo.setcheckin_info(dailyInfos);
        PrefUtil.setKey("checkin_info", gson.toJson(checkInInfo));
        return true;
    }

    /**
     * Overwrites whatever was stored with a single entry of index 0. This is used when the stored
     * data is absent, parses to null or has no list.
     */
    private static void addDailyCheckinInfo(Gson gson) {
        CheckInInfo checkInInfo = new CheckInInfo();
        List<CheckInInfo.DailyCheckInInfo> dailyInfos = new ArrayList<>();
        dailyInfos.add(new CheckInInfo.DailyCheckInInfo(getTodayDateString(), 0));
        checkInInfo.setcheckin_info(dailyInfos);
        PrefUtil.setKey("checkin_info", gson.toJson(checkInInfo));
    }
}
