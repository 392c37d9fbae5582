/*
 * Formats the current local date as display strings, reading a fresh Calendar on each call. The
 * strings cover month and day, weekday name, year, full date, year-month, and year-month with a
 * dash. Calendar months are 0-based, hence each +1. No value is zero-padded.
 */
package app.util;

import android.util.Log;

import java.util.Calendar;

public class TimeUtils {

    public static String getMonthDay(){
        Calendar calendar = Calendar.getInstance();
        String month = (calendar.get(Calendar.MONTH) + 1) + "月";
        int day = calendar.get(Calendar.DATE);
        // E.g. the fifth of March gives "3月5日".
        return month + day + "日";
    }

    public static String getWeekDay(){
        Calendar calendar = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 to 6 with
        // Sunday as 0, matching the cases below.
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if(week < 0){
            week = 0;
        }

        Log.d("TimeUtils", "getCurrentWeek: week=" + week );
        String weekDay = "";
        switch (week){
            case 0:
                weekDay = "周日";
                break;
            case 1:
                weekDay = "周一";
                break;
            case 2:
                weekDay = "周二";
                break;
            case 3:
                weekDay = "周三";
                break;
            case 4:
                weekDay = "周四";
                break;
            case 5:
                weekDay = "周五";
                break;
            case 6:
                weekDay = "周六";
                break;
        }
        return weekDay;
    }

    public static String getYear() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        return String.valueOf(year);
    }

    public static String getFullDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // InvestProverbsUtil stores this string as its same-day key, so changing the format makes
        // every stored date differ from today on the next check.
        return new StringBuilder().append(year).append("年")
                .append(month).append("月").append(day).append("日").toString();
    }

    public static String getYearMonth() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;
        return new StringBuilder().append(year).append("年")
                .append(month).append("月").toString();
    }

    public static String getYearMonthDash() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;
        // The month is not zero-padded, so March ends in "-3" rather than "-03".
        return new StringBuilder().append(year).append("-")
                .append(month).toString();
    }
}
