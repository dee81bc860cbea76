package cn.rongcloud.guoliao.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** The date the text gives in this pattern, or null when it is empty or does not match. */
    public static Date stringToDate(String text, String pattern) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Whole minutes from start to end (negative when end is earlier). */
    public static long compareMin(Date start, Date end) {
        return (end.getTime() - start.getTime()) / 60000;
    }
}
