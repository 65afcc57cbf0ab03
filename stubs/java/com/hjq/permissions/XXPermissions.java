// Stand-in for the com.hjq.permissions library (not served by any registry here): runtime permission
// checks and requests through a headless fragment.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限请求：XXPermissions.with(activity).permission(..).request(callback)
 */
public final class XXPermissions {

    private static final int REQUEST_CODE = 0x5050;
    private static boolean sDebugMode;

    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    /** 调试模式下打印请求的权限 */
    public static void setDebugMode(boolean debug) {
        // Debug mode here only logs the denied permissions before a request; in the library it
        // also turns on checks, such as whether each requested permission is declared in the
        // manifest, which throw on a mistake.
        sDebugMode = debug;
    }

    public static boolean isGrantedPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** activity 须是 FragmentActivity */
    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        mPermissions.add(permission);
        return this;
    }

    /** 已全部授予时直接回调 onGranted；否则向用户申请。回调都在主线程 */
    public void request(OnPermissionCallback callback) {
        Runnable runnable = () -> {
            List<String> denied = new ArrayList<>();
            for (String permission : mPermissions) {
                if (!isGrantedPermission(mActivity, permission)) {
                    denied.add(permission);
                }
            }
            if (denied.isEmpty()) {
                callback.onGranted(new ArrayList<>(mPermissions), true);
                return;
            }
            if (mActivity.isFinishing() || mActivity.isDestroyed()) {
                return;
            }
            if (sDebugMode) {
                Log.d("XXPermissions", "request " + denied);
            }
            PermissionFragment fragment = new PermissionFragment();
            fragment.mPermissions = new ArrayList<>(mPermissions);
            fragment.mCallback = callback;
            ((FragmentActivity) mActivity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, PermissionFragment.class.getName()).commitNowAllowingStateLoss();
            fragment.requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /** 打开本应用的详情设置页，让用户手动授予权限 */
    public static void startPermissionActivity(Activity activity, String... permissions) {
        // The permissions argument is ignored here and the app details settings page always opens;
        // the library picks the settings page from the permissions it is given, such as a
        // dedicated page for a special permission.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * 无界面的 Fragment，接收权限申请结果后移除自身
     */
    public static final class PermissionFragment extends Fragment {

        private List<String> mPermissions;
        private OnPermissionCallback mCallback;

        @SuppressWarnings("deprecation")
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (mCallback == null || getActivity() == null) {
                // 界面重建后回调已丢失
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (String permission : mPermissions) {
                if (isGrantedPermission(getActivity(), permission)) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                    never |= !shouldShowRequestPermissionRationale(permission);
                }
            }
            if (!granted.isEmpty()) {
                mCallback.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                mCallback.onDenied(denied, never);
            }
        }
    }
}
