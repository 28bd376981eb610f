// Stand-in for the maker's common library (not available): alert, link, error and message dialogs (android.app.AlertDialog).
package com.garlavo.android.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class DialogHelper {

    /** Builds (does not show) a dialog; buttonRes[0] is the positive button, buttonRes[1] the negative one. */
    public static Dialog showAlertDialog(Context context, int titleRes, int msgRes, boolean cancelable,
            int[] buttonRes, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(titleRes).setMessage(msgRes)
                .setCancelable(cancelable).setPositiveButton(buttonRes[0], listener);
        if (buttonRes.length > 1) {
            builder.setNegativeButton(buttonRes[1], listener);
        }
        return builder.create();
    }

    /** Positive opens the link; with finishOnClose either button also finishes the activity. */
    public static void showLinkDialog(final Activity activity, String title, String message, String positive,
            String negative, final String link, final boolean finishOnClose) {
        builder(activity, title, message)
                .setPositiveButton(positive, (dialog, which) -> {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    if (finishOnClose) {
                        activity.finish();
                    }
                })
                .setNegativeButton(negative, (dialog, which) -> {
                    if (finishOnClose) {
                        activity.finish();
                    }
                }).show();
    }

    /** The button finishes the activity. */
    public static void showErrorDialog(final Activity activity, String title, String message, String button) {
        builder(activity, title, message).setPositiveButton(button, (dialog, which) -> activity.finish()).show();
    }

    /** The button dismisses the dialog and runs onDismiss. */
    public static void showMessageDialog(Activity activity, String title, String message, String button,
            final Runnable onDismiss) {
        builder(activity, title, message).setPositiveButton(button, (dialog, which) -> onDismiss.run()).show();
    }

    private static AlertDialog.Builder builder(Activity activity, String title, String message) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false);
    }
}
