/*
 * Writes a bitmap to a PNG file at a given path, creating missing parent directories first.
 */
package com.selsaza.core.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class _Files {

    /**
     * 保存为 PNG 文件
     *
     * @return 是否成功
     */
    public static boolean saveToFile(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so quality 100 has no effect; an IOException while opening or
            // writing returns false.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
