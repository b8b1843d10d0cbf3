/*
 * Converts between date strings, java.util.Date and epoch-millisecond timestamps with
 * SimpleDateFormat in Locale.US, creating a fresh formatter on each call.
 */
package com.ralravel.bjfax.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static Date formatString2Date(String datePattern, String strDate) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(datePattern, Locale.US);
        // If parsing throws ParseException, the stack trace is printed and this stays null, so
        // callers must null-check the result.
        Date date = null;
        try {
            date = simpleDateFormat.parse(strDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Convert Timestamp to String
     * @param timestamp
     * @param template the template you want, ex: "yyyy/MM/dd HH:mm:ss"
     * @return
     */
    public static String convertTimestamp2String(long timestamp, String template) {
        // A null template falls back to "yyyy/MM/dd HH:mm:ss"; the output uses the device's
        // default time zone.
        if (template == null) {
            template = "yyyy/MM/dd HH:mm:ss";
        }

        SimpleDateFormat df = new SimpleDateFormat(template, Locale.US);
        // The long is boxed to a Number, which DateFormat.format(Object) reads as milliseconds
        // since the epoch.
        return df.format(timestamp);
    }
}
