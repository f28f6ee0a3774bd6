/*
 * Parses trimmed text to int, giving 0 for null, non-numeric or out-of-range input such as "4.2"
 * or "3000000000".
 */
package com.selsaza.core.utils;

public class _Integers {

    /**
     * 转 int, 空或格式错误时返回 0
     */
    public static int parseInt(String s) {
        if (s == null) return 0;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
