/*
 * Hook with a veto, run before a permission request.
 */
package com.renvozo.mtpermission.listener;

/**
 * Asked before the system dialog is shown; returning false cancels the request.
 */
public interface PreRequesListener {

    boolean onPreRequest(int requestCode);
}
