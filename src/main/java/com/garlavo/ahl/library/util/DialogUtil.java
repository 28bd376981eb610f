/*
 * Shows start-up alerts with a single OK button through DialogHelper. showGeoAlert and showError
 * differ only in the title resource. Both hand off to show, which posts the building and showing
 * of the dialog to the activity's UI thread, so either can be called from a background thread.
 */
package com.garlavo.ahl.library.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.garlavo.ahl.R;
import com.garlavo.android.common.util.DialogHelper;

/**
 * Start-up alerts. Callable from any thread: the dialog is shown on the UI thread.
 */
public class DialogUtil {

    public static void showGeoAlert(Activity activity, int msgRes, DialogInterface.OnClickListener listener) {
        show(activity, R.string.COMMON_DIALOG_TITLE_ALERT, msgRes, listener);
    }

    public static void showError(Activity activity, int msgRes, DialogInterface.OnClickListener listener) {
        show(activity, R.string.COMMON_DIALOG_TITLE_ERROR, msgRes, listener);
    }

    private static void show(final Activity activity, final int titleRes, final int msgRes,
                             final DialogInterface.OnClickListener listener) {
        // runOnUiThread runs the task at once when already on the UI thread, and queues it
        // otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.showAlertDialog(activity, titleRes, msgRes, false,
                        new int[]{R.string.COMMON_DIALOG_BUTTON_OK}, listener).show();
            }
        });
    }
}
