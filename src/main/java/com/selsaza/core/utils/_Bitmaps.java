/*
 * Bitmap helpers: base64 decoding, a box-blur approximation of Gaussian blur, JPEG saving into the
 * shared Pictures collection, rounded corners, view snapshots and scaling. doBlur copies the
 * source and runs boxBlur twice per axis, alternating between two pixel arrays so each pass reads
 * the previous one's output. The View overload of saveBitmapToGallery feeds screenCapture into the
 * MediaStore save, which removes its inserted row when writing fails.
 */
package com.selsaza.core.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import java.io.IOException;
import java.io.OutputStream;

public class _Bitmaps {

    /**
     * base64 转图片, 可以带 "data:image/png;base64," 前缀; 空或无效时返回 null
     */
    public static Bitmap base64ToBitmap(String base64) {
        if (base64 == null || base64.isEmpty()) return null;
        int index = base64.indexOf("base64,");
        // Skips everything through "base64," (7 characters), so a data URI keeps only its payload;
        // plain base64 passes unchanged.
        if (index >= 0) base64 = base64.substring(index + 7);
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 模糊 (水平与垂直方向各做两次均值模糊, 近似高斯模糊), 返回新的图片
     *
     * @param radius 模糊半径 px
     */
    public static Bitmap doBlur(Context context, int radius, Bitmap source) {
        // Works on a mutable ARGB_8888 copy, so the source is never modified and a radius under 1
        // returns an unblurred copy.
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        // Each round blurs pixels into temp horizontally, then temp back into pixels vertically,
        // so after both rounds the result is in pixels.
        for (int i = 0; i < 2; i++) {
            boxBlur(pixels, temp, w, h, radius, true);
            boxBlur(temp, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    // 一个方向上的滑动窗口均值
    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, g = 0, b = 0;
            int count = 0;
            // Seeds the window for position 0 with indices -r..r, keeping only those inside the
            // line; count records how many were taken.
            for (int i = -r; i <= r; i++) {
                if (i < 0 || i >= length) continue;
                int c = in[index(line, i, w, horizontal)];
                a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                count++;
            }
            // After writing each pixel the window slides one step, dropping index i-r and adding
            // i+r+1, so edge pixels average fewer neighbours. For r=1 and length 4 the windows are
            // {0,1}, {0,1,2}, {1,2,3}, {2,3}.
            for (int i = 0; i < length; i++) {
                out[index(line, i, w, horizontal)] = (int) (a / count) << 24 | (int) (red / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
                int remove = i - r;
                int add = i + r + 1;
                if (remove >= 0) {
                    int c = in[index(line, remove, w, horizontal)];
                    a -= c >>> 24; red -= (c >> 16) & 0xff; g -= (c >> 8) & 0xff; b -= c & 0xff;
                    count--;
                }
                if (add < length) {
                    int c = in[index(line, add, w, horizontal)];
                    a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                    count++;
                }
            }
        }
    }

    /**
     * Row-major offset: a horizontal pass treats line as the row, a vertical pass treats line as
     * the column and i as the row.
     */
    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }

    /**
     * 保存到相册 (Pictures 目录)
     *
     * @return 是否成功
     */
    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap) {
        if (bitmap == null) return false;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH exists from API 29; older versions use the collection's default location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        }
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return false;
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            // Succeeds only when a stream opened and JPEG compression at quality 100 reported
            // success; try-with-resources closes the stream before returning.
            if (out != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) return true;
        } catch (IOException e) {
            // 失败时删除空记录
        }
        // Reached on every failure path, removing the row inserted above so no empty gallery entry
        // remains.
        context.getContentResolver().delete(uri, null, null);
        return false;
    }

    /**
     * 截取 View 后保存到相册
     */
    public static boolean saveBitmapToGallery(View view) {
        return saveBitmapToGallery(view.getContext(), screenCapture(view));
    }

    /**
     * 圆角图片
     */
    public static Bitmap toRoundedCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source's pixels, and the rounded rect covering the full size
        // leaves the cut corners transparent in the new bitmap.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * View 截图, 还没有布局时按内容大小布局
     */
    public static Bitmap screenCapture(View view) {
        // A view never laid out has zero size; measuring with UNSPECIFIED lets it take its content
        // size before drawing.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // At least 1x1, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 缩放到指定大小
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
