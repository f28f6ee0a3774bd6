/*
 * Static string helpers. One masks the middle of a text, using valueOf so a null mask becomes
 * empty. One checks for an 11-digit number that starts with 1 and has 3–9 as its second digit. One
 * turns a byte count into a B/KB/MB/GB string with two decimals.
 */
package com.selsaza.core.utils;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class _Strings {

    private static final Pattern MOBILE_PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 隐藏中间的文字, 例如 ("13812345678", 3, "****", 4) -> "138****5678"
     * 长度不超过 keepStart + keepEnd 时原样返回
     */
    public static String hideMiddleText(String text, int keepStart, String mask, int keepEnd) {
        if (text == null) return "";
        // Negative keep counts are not guarded and would make substring throw. Example:
        // "13812345678" has length 11 > 3 + 4, so "138" and "5678" are kept around the mask.
        if (text.length() <= keepStart + keepEnd) return text;
        return text.substring(0, keepStart) + valueOf(mask) + text.substring(text.length() - keepEnd);
    }

    /**
     * 是否是手机号 (1 开头的 11 位数字)
     */
    public static boolean isMobilePhone(String phone) {
        // The text is trimmed first, so surrounding whitespace does not fail the match.
        return phone != null && MOBILE_PHONE.matcher(phone.trim()).matches();
    }

    /**
     * 文件大小, 例如 1536 -> "1.50KB"
     */
    public static String toFileSize(long bytes) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (bytes < 1024) return bytes + "B";
        // Example: 1536 / 1024.0 = 1.5, formatted as "1.50KB". There is no tier above GB, so very
        // large values stay in GB.
        if (bytes < 1024 * 1024) return format.format(bytes / 1024.0) + "KB";
        if (bytes < 1024 * 1024 * 1024) return format.format(bytes / 1024.0 / 1024) + "MB";
        return format.format(bytes / 1024.0 / 1024 / 1024) + "GB";
    }

    /**
     * null 返回 ""
     */
    public static String valueOf(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
