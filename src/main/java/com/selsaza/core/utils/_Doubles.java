package com.selsaza.core.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class _Doubles {

    /**
     * 四舍五入保留 scale 位小数
     *
     * @param fixed true: 固定 scale 位小数, 例如 1 -> "1.00"; false: 去掉末尾的 0, 例如 1.50 -> "1.5"
     */
    public static String format(double value, int scale, boolean fixed) {
        if (Double.isNaN(value) || Double.isInfinite(value)) value = 0;
        BigDecimal decimal = BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP);
        if (fixed) return decimal.toPlainString();
        return decimal.stripTrailingZeros().toPlainString();
    }

    public static String format(float value, int scale, boolean fixed) {
        // 经过字符串转换, 避免 0.1f 变成 0.10000000149
        return format(Double.parseDouble(Float.toString(value)), scale, fixed);
    }

    /**
     * 转 double, 空或格式错误时返回 0
     */
    public static double toDouble(String s) {
        if (s == null) return 0;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
