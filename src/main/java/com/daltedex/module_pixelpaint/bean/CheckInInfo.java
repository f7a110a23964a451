package com.daltedex.module_pixelpaint.bean;

import java.util.List;

/**
 * The check-in record stored as JSON in the pref "checkin_info": one entry per day checked in.
 */
public class CheckInInfo {

    private List<DailyCheckInInfo> checkin_info;

    public List<DailyCheckInInfo> getcheckin_info() {
        return checkin_info;
    }

    public void setcheckin_info(List<DailyCheckInInfo> checkin_info) {
        this.checkin_info = checkin_info;
    }

    /**
     * One day's check-in: the date as yyyyMMdd and its position in the run.
     */
    public static class DailyCheckInInfo {
        private String today;
        private int index;

        public DailyCheckInInfo() {
        }

        public DailyCheckInInfo(String today, int index) {
            this.today = today;
            this.index = index;
        }

        public String getToday() {
            return today;
        }
    }
}
