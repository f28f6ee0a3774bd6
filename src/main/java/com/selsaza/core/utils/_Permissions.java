/*
 * Runtime permission requests with a single callback. request checks every permission; when all
 * are granted it calls back at once with the full array, otherwise it adds a headless
 * PermissionFragment holding just the denied ones. The fragment asks the system in onCreate,
 * reports the outcome in onRequestPermissionsResult and then removes itself.
 */
package com.selsaza.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限申请: 已全部授权时直接回调, 否则通过一个不可见的 Fragment 申请
 */
public class _Permissions {

    /**
     * Called once per request, either synchronously from request or after the system dialog.
     */
    public interface PermissionRequest {
        /**
         * @param isSuccess   是否全部授权
         * @param permissions 成功时为申请的权限, 失败时为被拒绝的权限
         */
        void onCallPermission(boolean isSuccess, String... permissions);
    }

    private static final String TAG = "_Permissions";

    public static void _requestPermission(FragmentActivity activity, String permission, PermissionRequest request) {
        _requestPermission(activity, new String[]{permission}, request);
    }

    public static void _requestPermission(FragmentActivity activity, String[] permissions, PermissionRequest request) {
        // Uses the activity's fragment manager; the Fragment overload uses its child manager, so
        // the helper fragment lives under that fragment.
        request(activity, activity.getSupportFragmentManager(), permissions, request);
    }

    public static void _requestPermission(Fragment fragment, String[] permissions, PermissionRequest request) {
        request(fragment.requireContext(), fragment.getChildFragmentManager(), permissions, request);
    }

    private static void request(Context context, FragmentManager manager, String[] permissions, PermissionRequest request) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // When nothing is denied no fragment is added and the callback runs before this method
        // returns.
        if (denied.isEmpty()) {
            request.onCallPermission(true, permissions);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = denied.toArray(new String[0]);
        fragment.request = request;
        // The tag only labels the fragment; commitAllowingStateLoss lets the add go through even
        // after the host saved its state.
        manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    public static class PermissionFragment extends Fragment {
        private String[] permissions;
        private PermissionRequest request;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // 被系统重建时没有回调, 直接移除
            if (request == null || permissions == null) {
                remove();
                return;
            }
            // Asks for only the denied subset; request code 1 is not checked when the result
            // arrives.
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            List<String> denied = new ArrayList<>();
            // grantResults runs parallel to permissions, so index i gives the outcome of
            // permissions[i].
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(permissions[i]);
            }
            // 取消时 permissions 为空, 也算失败
            boolean isSuccess = permissions.length > 0 && denied.isEmpty();
            if (request != null) {
                // On success the callback gets the requested subset, not the caller's full array;
                // on cancellation, with no results, it falls back to the permissions this fragment
                // asked for.
                request.onCallPermission(isSuccess, isSuccess ? permissions : (denied.isEmpty() ? this.permissions : denied.toArray(new String[0])));
            }
            remove();
        }

        private void remove() {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
