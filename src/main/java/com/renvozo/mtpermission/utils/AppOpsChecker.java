/*
 * Wraps the system AppOpsManager for this app's uid. The public API is used from Android M on, and
 * reflection on the hidden int-code methods before M. Every path that can't find or read an
 * operation answers MODE_ALLOWED, so checkOpNoThrow returns a mode and never throws.
 */
package com.renvozo.mtpermission.utils;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Reads the AppOps mode of the operation behind a permission for this app.
 */
public class AppOpsChecker {

    /**
     * Permissions that count as granted when their operation is still in its default mode.
     */
    public static final String[] sDefaultAllowedAppOps = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Null when the system offers no AppOps service; checkOpNoThrow then answers MODE_ALLOWED.
     */
    private final AppOpsManager mAppOpsManager;
    /**
     * This app's uid, looked up once; the op check is made for it and the given package.
     */
    private final int mUid;

    public AppOpsChecker(Context context) {
        mAppOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        mUid = context.getApplicationInfo().uid;
    }

    /**
     * MODE_ALLOWED when no operation stands behind the permission or it can't be read.
     */
    public int checkOpNoThrow(String permission, String packageName) {
        if (mAppOpsManager == null) {
            return AppOpsManager.MODE_ALLOWED;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String op = AppOpsManager.permissionToOp(permission);
            // permissionToOp returns null for a permission with no operation.
            return op == null ? AppOpsManager.MODE_ALLOWED : mAppOpsManager.checkOpNoThrow(op, mUid, packageName);
        }
        // Before M the operation codes are only reachable through the hidden int forms.
        try {
            Method toOpCode = AppOpsManager.class.getMethod("permissionToOpCode", String.class);
            // The call is static, so the receiver is null. A negative code means there is no
            // operation for the permission.
            int code = (Integer) toOpCode.invoke(null, permission);
            if (code < 0) {
                return AppOpsManager.MODE_ALLOWED;
            }
            Method check = AppOpsManager.class.getMethod("checkOpNoThrow", int.class, int.class, String.class);
            return (Integer) check.invoke(mAppOpsManager, code, mUid, packageName);
        } catch (Exception e) {
            return AppOpsManager.MODE_ALLOWED;
        }
    }
}
