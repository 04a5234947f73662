/*
 * Holds one permission request bound to an Activity or Fragment and routes it by API level. The
 * builder setters permissions, requestCode and preRequest fill the instance fields, and then
 * request picks a path. Below KitKat it reports every permission as granted. From KitKat up to API
 * 22 it reports all as granted or, with forceAppOps, derives each result from the app-ops mode. On
 * API 23 and above it asks the pre-request listener, collects the permissions still denied and
 * asks the system only for those. Every path that skips the system calls the bound object's
 * onRequestPermissionsResult directly, so callers handle a single callback shape.
 */
package com.renvozo.mtpermission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.renvozo.mtpermission.impl.Permission;
import com.renvozo.mtpermission.listener.PreRequesListener;
import com.renvozo.mtpermission.utils.AppOpsChecker;

import java.util.ArrayList;
import java.util.List;

public class ImplPermission implements Permission {

    /**
     * Set by permissions(); request() reads its length with no null check, so permissions() must
     * be called before request().
     */
    private String[] mPermissions;
    /**
     * Filled only on the API 23 path of request(); holds the entries of mPermissions that are not
     * yet granted.
     */
    private String[] mDeniedPermissions;
    private PreRequesListener mPreRequestListener;
    /**
     * Stays -1 unless requestCode() is called; it is passed unchanged to the pre-request listener,
     * the system request and the direct callback.
     */
    private int mRequestCode = -1;
    /**
     * The Activity or Fragment that receives system requests and result callbacks; it is fixed at
     * construction.
     */
    private Object mRequstObject;

    /**
     * Only null is rejected here; the object's type is checked later, at each check, request or
     * callback, by checkCallingObjectSuitability.
     */
    public ImplPermission (Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException("You should bind Activity or Fragment");
        }
        this.mRequstObject = obj;
    }

    /**
     * Runs before every check, request and callback. It accepts an Activity, a support Fragment,
     * or an android.app.Fragment only on API 23 and above; an app Fragment below API 23 fails with
     * its own message.
     */
    private static void checkCallingObjectSuitability(@Nullable Object object) {
        if (object == null) {
            throw new NullPointerException("Activity or Fragment should not be null");
        }

        boolean isActivity = object instanceof Activity;
        boolean isSupportFragment = object instanceof Fragment;
        boolean isAppFragment = object instanceof android.app.Fragment;
        boolean isMinSdkM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        if (!(isSupportFragment || isActivity || (isAppFragment && isMinSdkM))) {
            if (isAppFragment) {
                throw new IllegalArgumentException(
                        "Target SDK needs to be greater than 23 if caller is android.app.Fragment");
            } else {
                throw new IllegalArgumentException("Caller must be an Activity or a Fragment.");
            }
        }
    }

    /**
     * Returns the raw PackageManager result for one permission. An Activity is queried directly,
     * which needs API 23, hence the annotation. Both kinds of Fragment go through ContextCompat
     * with their host Activity.
     */
    @TargetApi(Build.VERSION_CODES.M)
    static int checkPermission(Object object , String permission) {
        checkCallingObjectSuitability(object);
        int result = 0;
        if (object instanceof Activity) {
            result = ((Activity) object).checkSelfPermission(permission);
        } else if (object instanceof Fragment) {
            result = ContextCompat.checkSelfPermission(((Fragment) object).getActivity(), permission);
        } else if (object instanceof android.app.Fragment){
            result = ContextCompat.checkSelfPermission(((android.app.Fragment) object).getActivity(), permission);
        } else {
            throw new RuntimeException("please request permission bind activity or fragment");
        }
        return result;
    }


    /**
     * Keeps input order. For example, {CAMERA, SMS} with only CAMERA granted yields {SMS}. An
     * empty input gives an empty array, which request() treats as everything granted.
     */
    static String[] getDeniedPermissions(Object obj, String... permissions) {
        List<String> deniedPermissionList = new ArrayList<String>();
        for (String permission : permissions) {
            if (checkPermission(obj, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(permission);
            }
        }
        return deniedPermissionList.toArray(new String[deniedPermissionList.size()]);
    }

    /**
     * An android.app.Fragment passes the suitability check only on API 23 and above, where it is
     * called back directly.
     */
    private static void invokeOnRequestPermissionsResult(Object object, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        checkCallingObjectSuitability(object);
        if (object instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((Activity) object).onRequestPermissionsResult(requestCode, permissions, grantResults);
            } else {
                // Below API 23 an Activity is called back only if it implements
                // ActivityCompat.OnRequestPermissionsResultCallback; otherwise no callback is
                // made.
                if (object instanceof ActivityCompat.OnRequestPermissionsResultCallback) {
                    ((ActivityCompat.OnRequestPermissionsResultCallback) object).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        } else if (object instanceof Fragment) {
            ((Fragment) object).onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (object instanceof android.app.Fragment && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((android.app.Fragment) object).onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Hands only the denied subset to the system; the system later delivers its answer to the
     * bound object's own onRequestPermissionsResult with the same request code.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void invokeRequestPermissions(Object object, int requestCode, String... permission) {
        checkCallingObjectSuitability(object);
        if (object instanceof Activity) {
            ((Activity) object).requestPermissions(permission, requestCode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).requestPermissions(permission, requestCode);
        } else if (object instanceof android.app.Fragment) {
            ((android.app.Fragment) object).requestPermissions(permission, requestCode);
        }
    }

    @Override
    public Permission permissions(String... permissions) {
        // A null array is rejected, but an empty array is accepted and leads to an empty grant
        // array on every path.
        if (permissions == null) {
            throw new IllegalArgumentException("The permissions can not be null.");
        }
        this.mPermissions = permissions;
        return this;
    }

    @Override
    public Permission preRequest(PreRequesListener listener) {
        // A null listener is allowed and means the API 23 path always goes ahead.
        this.mPreRequestListener = listener;
        return this;
    }

    @Override
    public void request(Context context) {
        // Same as request(context, false): on KitKat through API 22 every permission is reported
        // granted without consulting app-ops.
        request(context, false);
    }

    @Override
    public void request(Context context , boolean forceAppOps) {
        // Below KitKat no check is made; every slot gets PERMISSION_GRANTED and the result goes
        // straight back to the bound object.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            int[] grantResults = new int[mPermissions.length];
            for (int i = 0; i < grantResults.length; i++) {
                grantResults[i] = PackageManager.PERMISSION_GRANTED;
            }
            invokeOnRequestPermissionsResult(mRequstObject, mRequestCode, mPermissions, grantResults);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (forceAppOps) {//通过 AppOps 检测每个权限是否被允许。
                // A fresh checker is built from the passed context for each request, separate from
                // the shared one that MTPermission.init creates.
                AppOpsChecker appOpsChecker = new AppOpsChecker(context);
                List<String> deniedPermissons = new ArrayList<String>();
                int[] grantResults = new int[mPermissions.length];
                for (int index = 0; index < mPermissions.length; index++) {
                    String perm = mPermissions[index];
                    // The mode decides the slot at the same index. MODE_ALLOWED grants;
                    // MODE_DEFAULT grants only if perm is listed in
                    // AppOpsChecker.sDefaultAllowedAppOps; any other mode denies. For example, {A,
                    // B} with A allowed and B default but unlisted gives {GRANTED, DENIED}.
                    int result = appOpsChecker.checkOpNoThrow(perm, context.getPackageName());
                    boolean hasPermissionByOps = result == AppOpsManager.MODE_ALLOWED;
                    if (!hasPermissionByOps) {
                        //检查是否默认开启 Default.
                        if (result == AppOpsManager.MODE_DEFAULT) {
                            boolean isDefaultOps = false;
                            for (String defaultPerm : AppOpsChecker.sDefaultAllowedAppOps) {
                                if (perm.equals(defaultPerm)) {
                                    isDefaultOps = true;
                                    break;
                                }
                            }
                            if (!isDefaultOps) {
                                deniedPermissons.add(perm);
                                grantResults[index] = PackageManager.PERMISSION_DENIED;
                            } else {
                                grantResults[index] = PackageManager.PERMISSION_GRANTED;
                            }
                        } else {
                            deniedPermissons.add(perm);
                            grantResults[index] = PackageManager.PERMISSION_DENIED;
                        }
                    } else {
                        grantResults[index] = PackageManager.PERMISSION_GRANTED;
                    }
                }
                // The full original list is reported, with grantResults aligned to mPermissions by
                // index.
                invokeOnRequestPermissionsResult(mRequstObject, mRequestCode, mPermissions, grantResults);
            } else {
                //直接构造PermissionGranted,直行注解方法，回调通知。
                int[] grantResults = new int[mPermissions.length];
                for (int i = 0; i < grantResults.length; i++) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                }
                invokeOnRequestPermissionsResult(mRequstObject, mRequestCode, mPermissions, grantResults);
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The listener sees the request code before anything else and can cancel by returning
            // false; no callback of any kind is then made.
            boolean preRequestInvoked = mPreRequestListener != null ? mPreRequestListener.onPreRequest(mRequestCode) : true;
            if (!preRequestInvoked) {
                return;
            }
            mDeniedPermissions = getDeniedPermissions(mRequstObject, mPermissions);
            // The system is involved only when something is denied; if everything is already
            // granted, the bound object is called back at once with all-granted results.
            if (mDeniedPermissions.length > 0) {
                invokeRequestPermissions(mRequstObject, mRequestCode, mDeniedPermissions);
            } else {
                int[] grantResults = new int[mPermissions.length];
                for (int i = 0; i < grantResults.length; i++) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                }
                invokeOnRequestPermissionsResult(mRequstObject, mRequestCode, mPermissions, grantResults);
            }
        }
    }

    @Override
    public Permission requestCode(int requestCode) {
        // Can be called at any point before request(); the last value wins.
        this.mRequestCode = requestCode;
        return this;
    }
}
