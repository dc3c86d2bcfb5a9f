/*
 * Converts between millisecond timestamps and text in three fixed patterns, and splits a formatted
 * time into calendar fields. Each call builds a new SimpleDateFormat, which uses the default
 * locale and time zone. The parsing methods print a ParseException and fall back to the current
 * time instead of failing, so a bad string quietly yields the present moment. getCurrentTimeEntity
 * parses a FORMAT_TIME string and fills an EntityConversionTime with its date and time fields,
 * plus a weekday, the length of the month and the quarter, calling isLeapYear for February.
 */
package com.velleno.vantech.util;

import com.velleno.vantech.model.EntityConversionTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    private static final String FORMAT_TIME_P6S = "yyyyMMdd HH:mm:ss";
    public static final String FORMAT_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String FORMAT_TIME_1 = "yyyy_MM_dd_HH_mm_ss";

    /**
     * String 转时间戳
     * p6s
     */
    public static long formatP6SToMills(String time) {
        // Calendar.getInstance starts at the current time and is replaced only when parsing
        // succeeds, so unparseable input returns now.
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(FORMAT_TIME_P6S).parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar.getTimeInMillis();
    }

    /**
     * 时间戳转String
     * p6s
     *
     * @return 格式为 FORMAT_TIME_P6S
     */
    public static String formatP6SToString(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT_TIME_P6S);
        // format(Object) treats a Number as epoch milliseconds, so the long is boxed and formatted
        // directly.
        return simpleDateFormat.format(time);
    }

    /**
     * 当前时间转String
     *
     * @return 格式为 FORMAT_TIME_1
     */
    public static String getFormatTime1() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT_TIME_1);
        // The underscore-only pattern has no spaces or colons and gives six fields, the shape
        // formatP6SToMillsByString splits back apart.
        return simpleDateFormat.format(new Date());
    }

    /**
     * 时间戳转String
     */
    public static String long2String(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(FORMAT_TIME);
        return simpleDateFormat.format(time);
    }

    /**
     * String 转时间戳
     */
    public static long string2long(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Same fallback as formatP6SToMills: a parse failure returns the current time.
            calendar.setTime(new SimpleDateFormat(FORMAT_TIME).parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar.getTimeInMillis();
    }

    public static EntityConversionTime getCurrentTimeEntity(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            // On a parse failure every field set below comes from the current time.
            calendar.setTime(new SimpleDateFormat(FORMAT_TIME).parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        EntityConversionTime entityConversionTime = new EntityConversionTime();
        // 年
        calendar.get(Calendar.YEAR);
        // The year is set before the month logic because the February case passes this entity to
        // isLeapYear; the month is stored as Calendar.MONTH + 1 because Calendar counts months
        // from 0.
        entityConversionTime.setYear(calendar.get(Calendar.YEAR));
        // 月
        entityConversionTime.setMonth(calendar.get(Calendar.MONTH) + 1);
        // 日
        entityConversionTime.setDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));


        // 小时
        entityConversionTime.setHourOfDay(calendar.get(Calendar.HOUR_OF_DAY));
        // 分
        entityConversionTime.setMinute(calendar.get(Calendar.MINUTE));
        // 秒
        entityConversionTime.setSecond(calendar.get(Calendar.SECOND));
        // 星期：Calendar 以星期日为 1，这里转换为星期一为 1、星期日为 7
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        switch (week) {
            case Calendar.SUNDAY:
                week = 7;
                break;
            case Calendar.MONDAY:
                week = 1;
                break;
            case Calendar.TUESDAY:
                week = 2;
                break;
            case Calendar.WEDNESDAY:
                week = 3;
                break;
            case Calendar.THURSDAY:
                week = 4;
                break;
            case Calendar.FRIDAY:
                week = 5;
                break;
            case Calendar.SATURDAY:
                week = 6;
                break;
        }
        entityConversionTime.setWeek(week);

        //一个月中的天数
        int allMonth = entityConversionTime.getMonth();
        // Calendar months give 1 to 12 here, so a case replaces the month number with that month's
        // length, e.g. 4 becomes 30.
        switch (allMonth) {
            case 1://"一月";
                allMonth = 31;
                break;
            case 2://"二月";
                // For example, year 1900 is divisible by 100 but not by 400, so February gets 28.
                if (isLeapYear(entityConversionTime)) {//是闰年
                    allMonth = 29;
                } else {
                    allMonth = 28;
                }
                break;
            case 3://"三月";
                allMonth = 31;
                break;
            case 4://"四月";
                allMonth = 30;
                break;
            case 5://"五月";
                allMonth = 31;
                break;
            case 6://"六月";
                allMonth = 30;
                break;
            case 7://"七月";
                allMonth = 31;
                break;
            case 8://"八月";
                allMonth = 31;
                break;
            case 9://"九月";
                allMonth = 30;
                break;
            case 10://"十月";
                allMonth = 31;
                break;
            case 11://"十一月";
                allMonth = 30;
                break;
            case 12://"十二月";
                allMonth = 31;
                break;
        }
        entityConversionTime.setMonthAllDay(allMonth);

        //季节
        if (entityConversionTime.getMonth() <= 3) {//第一季度
            entityConversionTime.setFest(1);
        } else if (entityConversionTime.getMonth() <= 6) {//第二季度
            entityConversionTime.setFest(2);
        } else if (entityConversionTime.getMonth() <= 9) {//第三季度
            entityConversionTime.setFest(3);
        } else if (entityConversionTime.getMonth() <= 12) {//第四季度
            entityConversionTime.setFest(4);
        }

        return entityConversionTime;
    }


    /**
     * 判断是否为闰年
     *
     * @return true : 是闰年
     * false : 不是闰年
     */
    public static boolean isLeapYear(EntityConversionTime entityConversionTime) {
        // Tests run in this order: 2000 passes the 400 test and returns true; 1900 fails it, then
        // fails the second test because it is divisible by 100, and returns false.
        if (entityConversionTime.getYear() % 400 == 0) {//能被四百整除
            return true;
        } else if (entityConversionTime.getYear() % 4 == 0 && entityConversionTime.getYear() % 100 != 0) {//能被四整除，但不能被一百整除
            return true;
        } else {
            return false;
        }
    }

    public static String formatP6SToMillsByString(String time) {
        if (time == null) {
            return "";
        }
        // Expects the FORMAT_TIME_1 shape: "a_b_c_d_e_f" becomes "a_b_c d:e:f", keeping
        // underscores in the date part; any number of parts other than six returns an empty
        // string, as null input does.
        String[] times = time.split("_");
        if (times != null && times.length == 6) {
            return times[0] + "_" + times[1] + "_" + times[2] + " " + times[3] + ":" + times[4] + ":" + times[5];
        } else {
            return "";
        }
    }
}
