// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): tells, as an Observable, whether the
// app holds every one of the asked permissions (as ContextCompat.checkSelfPermission reports).
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;

public class RxPermissions {

    private final Activity mActivity;
    private final Fragment mFragment;

    public RxPermissions(Activity activity) {
        mActivity = activity;
        mFragment = null;
    }

    public RxPermissions(Fragment fragment) {
        mActivity = null;
        mFragment = fragment;
    }

    /** Emits true if all the permissions are granted, false otherwise; checked on subscribe. */
    public Observable<Boolean> request(final String... permissions) {
        // Only checks current grants; unlike RxPermissions, this never asks the user for missing
        // ones.
        return Observable.fromCallable(() -> {
            Context context = mActivity != null ? mActivity : mFragment.requireContext();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        });
    }
}
