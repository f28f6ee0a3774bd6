/*
 * Converts date strings between SimpleDateFormat patterns, falling back to the input or to the
 * current time when parsing fails.
 */
package com.selsaza.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class _Dates {

    /**
     * 日期格式转换, 例如 ("2024-01-02 10:00:00", "yyyy-MM-dd HH:mm:ss", "yyyy.MM") -> "2024.01"
     * 空返回 "", 无法解析时原样返回
     */
    public static String formatDateToDate(String date, String fromPattern, String toPattern) {
        if (date == null || date.isEmpty()) return "";
        try {
            // parse(String) need not consume the whole text, so characters trailing a successful
            // match are ignored.
            Date d = new SimpleDateFormat(fromPattern, Locale.CHINESE).parse(date);
            return new SimpleDateFormat(toPattern, Locale.CHINESE).format(d);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * 字符串转日期, 无法解析时返回当前时间
     */
    public static Date toDate(String date, String pattern) {
        if (date != null && !date.isEmpty()) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINESE).parse(date);
            } catch (ParseException e) {
                // 返回当前时间
            }
        }
        // Null, empty and unparseable input all end here and yield the current time.
        return new Date();
    }
}
