/*
 * Shares one app-wide loading dialog through a static field and builds the Back-key exit question.
 * prepare always replaces the dialog with one bound to the given context, while showProgress
 * creates one only if none exists, so later calls reuse the dialog of the first context. The tests
 * read progressDialog directly to tell whether loading is showing.
 */
package com.peldafen.livecricscore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {
    /**
     * Null until prepare runs; public so that callers can dismiss it and tests can check
     * isShowing.
     */
    public static ProgressDialog progressDialog;

    public static void prepare(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        // Back and outside touches don't close it, so the code that shows it must dismiss it.
        progressDialog.setCancelable(false);
    }

    public static void showProgress(Context context) {
        if (progressDialog == null) {
            prepare(context);
        }
        progressDialog.show();
    }

    /**
     * The Yes handler casts context to Activity, so a non-Activity context throws
     * ClassCastException only when Yes is pressed.
     */
    public static void showExitDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) context).finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No only closes the dialog; the activity keeps running, as
                        // backAsksBeforeExiting checks.
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
