package com.tornerex.u00817.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 서버 날짜는 "yyyy-MM-dd HH:mm:ss". 시각 없이 "yyyy-MM-dd" 만 오면 시작은 그날 0시, 끝은 그날 끝까지.
 */
public class TimeUtils {

    /**
     * Each pattern must read the whole string, so "yyyy-MM-dd" never takes a string with a time.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HHmm", "yyyy-MM-dd"};
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * 읽을 수 없는 날짜는 null (그쪽 끝은 제한 없음)
     */
    private static Date parse(String date, boolean isEnd) {
        if (date == null) return null;
        for (String pattern : PATTERNS) {
            ParsePosition pos = new ParsePosition(0);
            Date d = new SimpleDateFormat(pattern, Locale.US).parse(date, pos);
            // A partial read is rejected, so a shorter pattern never matches a longer string.
            if (d != null && pos.getIndex() == date.length()) {
                // Length 10 singles out the date-only pattern; it must stay the only pattern that
                // long.
                if (isEnd && pattern.length() == 10) {
                    // Example: end "2017-03-05" becomes 2017-03-05 23:59:59.999 local time.
                    return new Date(d.getTime() + DAY - 1);
                }
                return d;
            }
        }
        return null;
    }

    /**
     * 기간이 끝났으면 -1, 아직 시작 전이면 1, 기간 안이면 0
     */
    public static int checkRangeDate(String startDate, String endDate) {
        Date now = new Date();
        Date start = parse(startDate, false);
        Date end = parse(endDate, true);
        // End is tested first, so a period that has passed reads -1 even if its end precedes its
        // start.
        if (end != null && now.after(end)) return -1;
        if (start != null && now.before(start)) return 1;
        // A null or unreadable bound leaves that side open; both unreadable gives 0.
        return 0;
    }

    public static boolean isInDate(String startDate, String endDate) {
        return checkRangeDate(startDate, endDate) == 0;
    }

    /**
     * "2017-03-05 10:00:00" -> "2017.03.05"
     */
    public static String changeDateFormat(String date) {
        // Needs at least 10 characters, or substring throws.
        return date.substring(0, 10).replace("-", ".");
    }

    /**
     * type 3 은 "yyyy-MM-dd", 그 밖은 "yyyy-MM-dd HH:mm:ss"
     */
    public static String getLogTime(long millis, int type) {
        // Formatted in the device's default time zone.
        String pattern = type == 3 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * "09:30" 또는 "0930" -> "오전 9시 30분"
     */
    public static String getTimeMent03(String time) {
        // Needs a two-digit hour and minute once colons are removed; "9:30" throws.
        String hm = time.replace(":", "");
        int hour = Integer.parseInt(hm.substring(0, 2));
        int min = Integer.parseInt(hm.substring(2, 4));
        // Hour 0 -> 오전 12시, 12 -> 오후 12시; "13:05" -> "오후 1시 5분", and a zero minute is left out.
        String ment = (hour < 12 ? "오전 " : "오후 ") + (hour % 12 == 0 ? 12 : hour % 12) + "시";
        return min > 0 ? ment + " " + min + "분" : ment;
    }

    /**
     * "21:00" 또는 "2100" -> "9:00 PM"
     */
    public static String getTimeMent03En(String time) {
        String hm = time.replace(":", "");
        int hour = Integer.parseInt(hm.substring(0, 2));
        int min = Integer.parseInt(hm.substring(2, 4));
        // "00:05" -> "12:05 AM".
        return String.format(Locale.US, "%d:%02d %s", hour % 12 == 0 ? 12 : hour % 12, min, hour < 12 ? "AM" : "PM");
    }
}
