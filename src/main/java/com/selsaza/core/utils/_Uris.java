/*
 * Builds Uris for app resources and files. On API 24 and above, files go through FileProvider with
 * an authority derived from the package name, and older versions use plain file Uris.
 */
package com.selsaza.core.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class _Uris {

    /**
     * FileProvider 的 authority, AndroidManifest 中声明的 provider 需要一致
     */
    private static String getFileProviderAuthority(Context context) {
        // The provider declared in the manifest must use exactly this authority, or
        // FileProvider.getUriForFile throws IllegalArgumentException.
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * 资源的 uri: android.resource://包名/资源id
     */
    public static Uri fromResource(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }

    /**
     * 文件的 uri, 7.0 以上使用 FileProvider
     */
    public static Uri fromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, getFileProviderAuthority(context), file);
        }
        return Uri.fromFile(file);
    }
}
