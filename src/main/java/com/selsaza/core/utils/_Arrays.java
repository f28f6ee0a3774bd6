/*
 * Builds a resizable ArrayList from varargs; a null array yields an empty list.
 */
package com.selsaza.core.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class _Arrays {

    /**
     * 可修改的 List (Arrays.asList 返回的不能增删)
     */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        if (items == null) return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(items));
    }
}
