/*
 * Static helpers that format epoch milliseconds with a pattern or a DateFormat, and parse strings
 * into Dates. They return null for a null pattern, a null format or a failed parse.
 */
package com.skt.aidev.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    private static Locale locale = Locale.KOREA;

    public static String formatDate(long timestamp, String pattern) {
        if (pattern == null) {
            return null;
        }
        else {
            // Uses the default locale, unlike the fixed US locale in formatIsoTimestamp.
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            return formatDate(timestamp, sdf);
        }
    }

    public static String formatDate(long time, DateFormat df) {
        if (df == null) {
            return null;
        }
        else {
            return df.format(new Date(time));
        }
    }

    public static String formatIsoTimestamp(long timestamp, boolean isMillisecond) {
        // Zero stands for the current time, so an epoch-zero timestamp cannot be formatted here.
        if(timestamp == 0){
            timestamp = System.currentTimeMillis();
        }
        // The Z letter appends the numeric zone offset, such as +0900, and the millisecond form
        // adds three fraction digits after the seconds.
        String timeStampPattern = isMillisecond ? "yyyy-MM-dd'T'HH:mm:ss.SSSZ" : "yyyy-MM-dd'T'HH:mm:ssZ";
        // The US locale keeps the digits ASCII whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat(timeStampPattern, Locale.US);
        return formatDate(timestamp, sdf);
    }

    public static Date parseDate(String pattern, String source) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Date parsedDate = null;
        try {
            parsedDate = sdf.parse(source);
        } catch (ParseException e) {
            // 파싱 실패 시 null 반환
        }
        return parsedDate;
    }
}
