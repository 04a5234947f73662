/*
 * Static entry points for permission work built on ImplPermission. bind and the request overloads
 * assemble an ImplPermission chain. hasPermission and hasAppOpsPermission answer synchronously and
 * read app-ops through a shared checker that init must create first. onRequestPermissionsResult
 * turns a result array into one of three outcomes and delivers it either to a
 * PermissionResultListener or, by reflection, to methods on the given objects whose annotation
 * carries a matching request code.
 */
package com.renvozo.mtpermission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.renvozo.mtpermission.impl.Permission;
import com.renvozo.mtpermission.listener.PermissionDined;
import com.renvozo.mtpermission.listener.PermissionGranded;
import com.renvozo.mtpermission.listener.PermissionNoShowRationable;
import com.renvozo.mtpermission.listener.PermissionResultListener;
import com.renvozo.mtpermission.listener.PreRequesListener;
import com.renvozo.mtpermission.utils.AppOpsChecker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MTPermission {

    private static final String TAG = "MTPermission";
    /**
     * Shared by hasAppOpsPermission and the forceAppOps path of hasPermission; it stays null until
     * init() runs, and those paths throw RuntimeException while it is null.
     */
    private static AppOpsChecker sAppOpsChecker;

    /**
     * Holds only static members, so it is never instantiated.
     */
    private MTPermission() { }

    public static Permission bind(Activity activity) {
        return new ImplPermission(activity);
    }

    /**
     * Only the support Fragment is offered here; an android.app.Fragment reaches ImplPermission
     * only through its constructor.
     */
    public static Permission bind(Fragment fragment) {
        return new ImplPermission(fragment);
    }

    /**
     * Returns the permissions for which shouldShowRequestPermissionRationale is false. For
     * example, denied {CAMERA, SMS} with a rationale due only for CAMERA returns [SMS]. Any object
     * other than an Activity or a support Fragment throws, so an android.app.Fragment fails here.
     */
    @TargetApi(Build.VERSION_CODES.M)
    static List<String> getShouldShowRationalePermissions(Object object, String... permissions) {
        List<String> retList = new ArrayList<String>();
        if (object instanceof Activity) {
            for (String perm : permissions) {
                boolean noShowRationale = !((Activity) object).shouldShowRequestPermissionRationale(perm);
                if (noShowRationale) {
                    retList.add(perm);
                }
            }
        } else if (object instanceof Fragment) {
            for (String perm : permissions) {
                boolean noShowRationale = !((Fragment) object).shouldShowRequestPermissionRationale(perm);
                if (noShowRationale) {
                    retList.add(perm);
                }
            }
        } else {
            throw new IllegalArgumentException("The " + object.getClass().getName() + " is not support.");
        }
        return retList;
    }

    /**
     * Throws unless init() has run. Below API 23 it answers true without checking. From API 23
     * only MODE_ALLOWED counts, so MODE_DEFAULT reads as false here, unlike the default-list
     * handling in hasPermission.
     */
    public static boolean hasAppOpsPermission(Context context, String permission) {
        if (sAppOpsChecker == null) {
            throw new RuntimeException("You should init MTPermission in Application first");
        }
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasPermission = sAppOpsChecker.checkOpNoThrow(permission, context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        }
        return hasPermission;
    }

    /**
     * The result depends on API level. Below 18 (JELLY_BEAN_MR2) it is always true. From 18
     * through 22 it is true without forceAppOps; with forceAppOps it is true only when no
     * permission is denied by the app-ops rules. On 23 and above it is false at the first
     * permission that ContextCompat.checkSelfPermission does not grant, otherwise true. An empty
     * list gives true on every level.
     */
    public static boolean hasPermission(Context context, boolean forceAppOps, String... permissions) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (forceAppOps) {
                    //检测单独权限状态，
                    if (sAppOpsChecker == null) {
                        // The init check sits only on this path, so hasPermission without
                        // forceAppOps works without init().
                        throw new RuntimeException("You should init MTPermission in Application first");
                    }
                    List<String> deniedPermissons = new ArrayList<String>();
                    for (String perm : permissions) {
                        // Applies the same rule as ImplPermission.request: MODE_ALLOWED passes,
                        // MODE_DEFAULT passes only for entries of
                        // AppOpsChecker.sDefaultAllowedAppOps, and any other mode denies.
                        int result = sAppOpsChecker.checkOpNoThrow(perm, context.getPackageName());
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
                                }
                            } else {
                                deniedPermissons.add(perm);
                            }
                        }
                    }
                    // The collected names are used only for this emptiness test.
                    hasPermission = deniedPermissons.isEmpty();
                } else {
                    hasPermission = true;
                }

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (String perm : permissions) {
                    // Stops at the first permission that is not granted; later entries are not
                    // checked.
                    if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }
        return hasPermission;
    }

    public static boolean hasPermission(Context context, String... permissions) {
        // Equivalent to forceAppOps false, so on API 18 through 22 this always returns true.
        return hasPermission(context, false, permissions);
    }

    public static void init(Context context) {
        // Must run before hasAppOpsPermission or a forceAppOps hasPermission; calling it again
        // replaces the shared checker.
        sAppOpsChecker = new AppOpsChecker(context);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static void onRequestPermissionsResult(Object object, int requestCode, String[] permissions,
                                                  int[] grantResults, PermissionResultListener listener) {
        // With an empty find-object array and a null listener, no annotated method is run.
        onRequestPermissionsResult(object, requestCode, permissions, 
                                   grantResults, listener, new Object[0]);
    }

    /**
     * Outcomes are tried in priority order. If any denied permission needs no rationale and there
     * is somewhere to deliver it, only the no-rationale callback fires; otherwise denied or
     * granted is reported. Reflection is never used when a listener is present. For example,
     * results {GRANTED, DENIED} for {CAMERA, SMS}, where SMS needs no rationale, call
     * onNoShowRationable(code, [SMS]) and skip onDined.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void onRequestPermissionsResult(Object object, int requestCode, String[] permissions,
                                                  int[] grantResults, PermissionResultListener listener, 
                                                  Object... annotedFindObject) {
        // Whether is there permissions denied ?
        List<String> deniedPermissions = new ArrayList<String>();
        // Walks grantResults by index, so permissions must be at least as long as grantResults;
        // extra entries in permissions are ignored.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permissions[i]);
            }
        }

        // Confirm whether there is no show rationale permissions
        List<String> noShowRationalePermissions = new ArrayList<String>();
        // Below API 23 this list stays empty, so only the denied or granted outcome can occur.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            noShowRationalePermissions = getShouldShowRationalePermissions(object, deniedPermissions.toArray(new String[deniedPermissions.size()]));
        }
        // When neither a listener nor any find object exists, the else branch is taken even if
        // no-rationale permissions were found.
        if (noShowRationalePermissions.size() > 0
                && (listener != null || (annotedFindObject != null && annotedFindObject.length > 0))) {
            if (listener != null) {
                listener.onNoShowRationable(requestCode, noShowRationalePermissions.toArray(new String[noShowRationalePermissions.size()]));
            } else {
                for (Object findObject : annotedFindObject) {
                    runNoShowRationableMethos(findObject, requestCode, noShowRationalePermissions.toArray(new String[noShowRationalePermissions.size()]));
                }
            }
        } else {
            if (listener != null) {
                if (deniedPermissions.size() > 0) {
                    listener.onDined(requestCode, deniedPermissions.toArray(new String[deniedPermissions.size()]));
                } else {
                    // An all-granted result, including an empty result array, reaches onGrand.
                    listener.onGrand(requestCode);
                }
            } else {
                if (deniedPermissions.size() > 0) {
                    // Each find object has its matching annotated methods called, in array order.
                    for (Object findObject : annotedFindObject) {
                        runDinedAnnotatedMethods(findObject, requestCode, deniedPermissions.toArray(new String[deniedPermissions.size()]));
                    }
                } else {
                    for (Object findObject : annotedFindObject) {
                        runGrandedAnnotatedMethods(findObject, requestCode);
                    }
                }
            }
        }
    }
    public static void onRequestPermissionsResult(Object object, int requestCode, String[] permissions,
                                                  int[] grantResults, Object... annotedFindObject) {
        onRequestPermissionsResult(object, requestCode, permissions, 
                                   grantResults, null , annotedFindObject);
    }

    public static void request(Context context, Activity activity, int requestCode,PreRequesListener preRequestListener
            , boolean forceAppOps, String... permissions) {
        // The request overloads only assemble the ImplPermission chain. forceAppOps matters only
        // on KitKat through API 22, and permissions must be non-null or permissions() throws.
        bind(activity).requestCode(requestCode).permissions(permissions).preRequest(preRequestListener).request(context, forceAppOps);
    }
    public static void request(Context context, Activity activity, int requestCode, PreRequesListener preRequestListener, String... permissions) {
        bind(activity).requestCode(requestCode).permissions(permissions).preRequest(preRequestListener).request(context);
    }

    public static void request(Context context, Fragment fragment, int requestCode, PreRequesListener preRequestListener
            , boolean forceAppps , String... permissions) {
        bind(fragment).requestCode(requestCode).permissions(permissions).preRequest(preRequestListener).request(context, forceAppps);
    }

    public static void request(Context context, Fragment fragment, int requestCode, PreRequesListener preRequestListener, String... permissions) {
        // Fragment variants behave like the Activity ones but bind a support Fragment.
        bind(fragment).requestCode(requestCode).permissions(permissions).preRequest(preRequestListener).request(context);
    }

    /**
     * Scans only methods declared on the object's own class, not inherited ones. It calls each
     * method whose PermissionDined value equals requestCode, with the denied array as its single
     * argument. Several matching methods all run, in the order that getDeclaredMethods returns,
     * which is unspecified.
     */
    private static void runDinedAnnotatedMethods(@NonNull Object object, int requestCode, String[] deniedPermissions) {
        Method[] methods = object.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(PermissionDined.class)) {
                PermissionDined justDined = method.getAnnotation(PermissionDined.class);
                if (justDined.value() == requestCode) {
                    try {
                        if (!method.isAccessible()) {
                            // Allows private annotated methods to be called.
                            method.setAccessible(true);
                        }
                        // Wrapping the array in Object[] passes the String[] as one argument
                        // instead of spreading it as varargs.
                        method.invoke(object, new Object[]{deniedPermissions});
                    } catch (IllegalAccessException e) {
                        // A method that cannot be accessed or that throws is logged, and the scan
                        // continues with the remaining methods.
                        Log.e(TAG, "runDefaultMethod:IllegalAccessException", e);
                    } catch (InvocationTargetException e) {
                        Log.e(TAG, "runDefaultMethod:InvocationTargetException", e);
                    }
                }
            }
        }
    }

    /**
     * Same scan as runDinedAnnotatedMethods but for PermissionGranded; matching methods are
     * invoked with no arguments.
     */
    private static void runGrandedAnnotatedMethods(@NonNull Object object, int requestCode) {
        Method[] methods = object.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(PermissionGranded.class)) {
                PermissionGranded justDined = method.getAnnotation(PermissionGranded.class);
                if (justDined.value() == requestCode) {
                    try {
                        if (!method.isAccessible()) {
                            method.setAccessible(true);
                        }
                        method.invoke(object);
                    } catch (IllegalAccessException e) {
                        Log.e(TAG, "runDefaultMethod:IllegalAccessException", e);
                    } catch (InvocationTargetException e) {
                        Log.e(TAG, "runDefaultMethod:InvocationTargetException", e);
                    }
                }
            }
        }

    }

    /**
     * Same scan for PermissionNoShowRationable; matching methods receive the no-rationale
     * permissions array as their one argument.
     */
    private static void runNoShowRationableMethos(@NonNull Object object, int requestCode, String[] permissions) {
        Method[] methods = object.getClass().getDeclaredMethods();
        for (Method method : methods) {
            if (method.isAnnotationPresent(PermissionNoShowRationable.class)) {
                PermissionNoShowRationable justDined = method.getAnnotation(PermissionNoShowRationable.class);
                if (justDined.value() == requestCode) {
                    try {
                        if (!method.isAccessible()) {
                            method.setAccessible(true);
                        }
                        method.invoke(object, new Object[]{permissions});
                    } catch (IllegalAccessException e) {
                        Log.e(TAG, "runDefaultMethod:IllegalAccessException", e);
                    } catch (InvocationTargetException e) {
                        Log.e(TAG, "runDefaultMethod:InvocationTargetException", e);
                    }
                }
            }
        }
    }

}
