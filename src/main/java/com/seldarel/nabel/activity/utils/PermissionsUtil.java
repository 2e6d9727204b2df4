/*
 * Helpers for Android runtime permissions. checkPermissions narrows the given permissions to those
 * that still need asking and requests them under PERMISSON_REQUESTCODE. The caller's
 * onRequestPermissionsResult can then pass grantResults to verifyPermissions. If a permission was
 * refused, the caller can call showMissingPermissionDialog, which leads the user to this app's
 * system settings page. needPermissions holds four permissions: camera, storage read, storage
 * write and coarse location.
 */
package com.seldarel.nabel.activity.utils;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:权限管理工具
 */
public class PermissionsUtil {
    /**
     * 需要进行检测的权限数组
     */
    public static final String[] needPermissions = {
            Manifest.permission.CAMERA,//相机
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//写存储
            Manifest.permission.READ_EXTERNAL_STORAGE,//读存储
            Manifest.permission.ACCESS_COARSE_LOCATION,//定位
            };
    /**
     * The request code checkPermissions passes to requestPermissions, so
     * onRequestPermissionsResult can match on this constant.
     */
    public static final int PERMISSON_REQUESTCODE = 0;

    /**
     * 检测是否有需要的权限
     */
    public static boolean checkPermissions(Activity activity, String... permissions) {
        // Below API 23 (M), permissions are granted at install time, so nothing is requested and
        // the call reports success.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {//6.0才用动态权限
            return true;
        }
        // A false return means a request was started, not that permission was refused; the outcome
        // arrives later in the activity's onRequestPermissionsResult. With empty input, the list
        // is empty and the method returns true.
        List<String> needpermissions = findDeniedPermissions(activity, permissions);
        if (null != needpermissions && !needpermissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity, needpermissions.toArray(new String[needpermissions.size()]), PERMISSON_REQUESTCODE);
            return false;
        }
        return true;
    }

    /**
     * 获取权限集中需要申请权限的列表：未授权或需要显示申请理由的权限
     *
     * @param activity
     * @param permissions
     * @return
     */
    private static List<String> findDeniedPermissions(Activity activity, String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String perm : permissions) {
            // A permission is requested again when it is not granted, or when the system says a
            // rationale should be shown for it.
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED || ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                needRequestPermissionList.add(perm);
            }
        }
        return needRequestPermissionList;
    }

    /**
     * 检测权限是否全部授权
     *
     * @param grantResults
     * @return
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty array passes as all granted; Android delivers an empty array when the request
        // is interrupted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 显示提示信息
     *
     * @param activity
     */
    public static void showMissingPermissionDialog(final Activity activity) {
        // Not cancelable, so only the buttons close the dialog. "取消" just dismisses it, and "设置"
        // opens the settings page.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("当前应用缺少必要权限。请点击\"设置\"-\"权限\"-打开所需权限。");
        //拒绝按钮
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings(activity);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private static void startAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI points the details screen at this app rather than the general app
        // list.
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivity(intent);
    }
}
