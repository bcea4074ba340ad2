package com.valdevia.dinosaurdots.utils;

import android.app.ProgressDialog;

/**
 * Holds the progress dialog of the screen that is loading.
 */
public class DialogUtil {

    private static ProgressDialog progressDialog;

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
