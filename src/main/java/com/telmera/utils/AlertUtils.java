/*
 * Shows a two-button alert built from string resources and sends the user's single answer to one
 * callback method, called on the thread that handles the dialog's events.
 */
package com.telmera.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Two-button alert built from string resources. The answer goes to the callback: OK gives
 * (false, true), Cancel gives (false, false), and back or a tap outside gives (true, false).
 */
public class AlertUtils {

    public interface IAlertCallback {
        void response(boolean cancelled, boolean confirmed);
    }

    /**
     * The callback must not be null, because both buttons and the cancel listener call it without
     * a check. With cancelable false, back and outside taps do not dismiss the dialog, so only OK
     * or Cancel can answer.
     */
    public static void showAlert(Context context, int titleRes, int messageRes, boolean cancelable,
                                 final IAlertCallback callback) {
        // The support AlertDialog needs a context themed with an AppCompat theme, so a plain
        // application context fails here; show() displays the dialog at once.
        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.response(false, true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.response(false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A button press dismisses the dialog rather than cancelling it, so this
                        // listener does not fire after OK or Cancel and the callback runs once per
                        // dialog.
                        callback.response(true, false);
                    }
                })
                .show();
    }
}
