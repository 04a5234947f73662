/*
 * Receives show and dismiss events for an error dialog, keyed by its fragment tag.
 */
package com.renvozo.meipaimv.api.error;

public interface ErrorDialogListener {

    void onDialogShow(String tag);

    void onDialogDismiss(String tag);
}
