/*
 * Callback form of the three outcomes, each tagged with its request code.
 */
package com.renvozo.mtpermission.listener;

/**
 * Receives the outcome of a permission request instead of the annotated methods.
 */
public interface PermissionResultListener {

    void onGrand(int requestCode);

    void onDined(int requestCode, String[] deniedPermissions);

    /**
     * permissions: the denied ones that may no longer show a rationale.
     */
    void onNoShowRationable(int requestCode, String[] permissions);
}
