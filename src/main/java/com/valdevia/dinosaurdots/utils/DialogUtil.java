package com.valdevia.dinosaurdots.utils;

/**
 * Dialog helpers for the screens.
 */
public class DialogUtil {

    /**
     * No screen shows a progress dialog, so there is none to dismiss.
     */
    public static void dismissProgressDialog() {
    }
}
