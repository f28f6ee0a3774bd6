/*
 * Supplies placeholder drawables in a random opaque color from one shared Random.
 */
package com.selsaza.core.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.util.Random;

public class _Colors {

    private static final Random random = new Random();

    /**
     * 随机颜色, 用作占位图
     */
    public static Drawable randomColorDrawable() {
        // nextInt(256) yields 0..255 per channel, and Color.rgb sets full alpha.
        return new ColorDrawable(Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
    }
}
