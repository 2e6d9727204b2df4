/*
 * Opens the image picker activity after asking for camera and storage permission. Each public
 * method requests both permissions through RxPermissions and shows a toast if they are refused.
 * Otherwise it starts ImageFolderActivity for a result, passing the caller's flag. The
 * single-image path sets choose_type 1; the multi-image path sets choose_type 2 plus a limit and a
 * size.
 */
package com.seldarel.nabel.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.seldarel.imagefolder.Image.ImageFolderActivity;
import com.seldarel.nabel.config.Constants;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

/**
 * 图片选择工具类
 */
public class RequestSelectImageUtil {

    /**
     * 从相册或拍照选择单张图片requestCode
     * onActivityResult 的时候用
     */
    public static final int IMAGE_CHOOSER_REQUEST_CODE = 1001;

    /**
     * 打开图片选择器
     *
     * @param flag 该flag会返回到onActivityResult中
     */
    public static void requestSelectImage(final Activity activity, final String flag) {
        RxPermissions permissions = new RxPermissions(activity);
        // RxPermissions emits one Boolean, true only when every requested permission is granted.
        permissions.request(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean permission) throws Exception {
                if (!permission) {
                    Toast.makeText(activity, "请您先允许相机权限！", Toast.LENGTH_SHORT).show();
                } else {
                    startTakePhoto(activity, flag);
                }
            }
        });
    }

    /**
     * 拉起相机拍照.
     *
     * @param activity the activity
     */
    protected static void startTakePhoto(Activity activity, String flag) {
        Intent intent = new Intent(activity, ImageFolderActivity.class);
        intent.putExtra("choose_type", 1);
        // The picker receives the app's image directory from Constants.DIR_IMAGE under the
        // save_dir key.
        intent.putExtra("save_dir", Constants.DIR_IMAGE);
        intent.putExtra("flag", flag);
        // Both pickers use this same request code, so the flag extra is what tells callers'
        // requests apart in onActivityResult.
        activity.startActivityForResult(intent, IMAGE_CHOOSER_REQUEST_CODE);
    }


    /**
     * 打开图片选择器
     *
     * @param flag 该flag会返回到onActivityResult中
     */
    public static void requestSelectImage9(final Activity activity, final String flag, final int size) {
        RxPermissions permissions = new RxPermissions(activity);
        permissions.request(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean permission) throws Exception {
                if (!permission) {
                    Toast.makeText(activity, "请您先允许相机权限！", Toast.LENGTH_SHORT).show();
                } else {
                    startTakePhoto9(activity, flag, size);
                }
            }
        });
    }

    /**
     * 拉起相机拍照.
     *
     * @param activity the activity
     */
    protected static void startTakePhoto9(Activity activity, String flag, int size) {
        Intent intent = new Intent(activity, ImageFolderActivity.class);
        intent.putExtra("choose_type", 2);
        intent.putExtra("save_dir", Constants.DIR_IMAGE);
        intent.putExtra("flag", flag);
        // max is always 9, whatever the caller asks for; size is passed through unchanged.
        intent.putExtra("max", 9);
        intent.putExtra("size", size);
        activity.startActivityForResult(intent, IMAGE_CHOOSER_REQUEST_CODE);
    }


}
