/*
 * Maps positions 0 to 11 onto drawable IDs for twelve categories, twelve images and their done
 * versions, and checks connectivity. Each getter clears and refills its static list in the same
 * order, so one index pairs a category, its image and its done image. getCategory reads
 * categoryList without refilling it, so getCategoryList must run first. One network check only
 * logs on failure; the other shows a dialog.
 */
package com.valdevia.dinosaurdots.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.valdevia.dinosaurdots.R;

import java.util.ArrayList;

public class DataBind {


    private static ArrayList<Integer> categoryList = new ArrayList<>();
    private static ArrayList<Integer> image = new ArrayList<>();
    private static ArrayList<Integer> imageDone = new ArrayList<>();

    /**
     * Returns the shared static list, not a copy, so a list a caller keeps is refilled by later
     * calls; clearing first keeps it at twelve entries.
     */
    public static ArrayList<Integer> getCategoryList() {
        categoryList.clear();

        categoryList.add(R.drawable.c1);
        categoryList.add(R.drawable.c2);
        categoryList.add(R.drawable.c3);
        categoryList.add(R.drawable.c4);
        categoryList.add(R.drawable.c5);
        categoryList.add(R.drawable.c6);
        categoryList.add(R.drawable.c7);
        categoryList.add(R.drawable.c8);
        categoryList.add(R.drawable.c9);
        categoryList.add(R.drawable.c10);
        categoryList.add(R.drawable.c11);
        categoryList.add(R.drawable.c12);

        return categoryList;
    }

    private static ArrayList<Integer> getImageList() {
        image.clear();

        image.add(R.drawable.i1);
        image.add(R.drawable.i2);
        image.add(R.drawable.i3);
        image.add(R.drawable.i4);
        image.add(R.drawable.i5);
        image.add(R.drawable.i6);
        image.add(R.drawable.i7);
        image.add(R.drawable.i8);
        image.add(R.drawable.i9);
        image.add(R.drawable.i10);
        image.add(R.drawable.i11);
        image.add(R.drawable.i12);

        return image;
    }

    private static ArrayList<Integer> getImageDoneList() {
        imageDone.clear();

        imageDone.add(R.drawable.i1done);
        imageDone.add(R.drawable.i2done);
        imageDone.add(R.drawable.i3done);
        imageDone.add(R.drawable.i4done);
        imageDone.add(R.drawable.i5done);
        imageDone.add(R.drawable.i6done);
        imageDone.add(R.drawable.i7done);
        imageDone.add(R.drawable.i8done);
        imageDone.add(R.drawable.i9done);
        imageDone.add(R.drawable.i10done);
        imageDone.add(R.drawable.i11done);
        imageDone.add(R.drawable.i12done);

        return imageDone;
    }

    /**
     * Before any getCategoryList call the list is empty and every pos throws
     * IndexOutOfBoundsException; afterwards pos must lie in 0 to 11.
     */
    public static Integer getCategory(int pos) {
        return categoryList.get(pos);
    }

    /**
     * Rebuilds the list on each call; e.g. pos 0 yields i1, while pos 12 throws
     * IndexOutOfBoundsException.
     */
    public static Integer getImage(int pos) {
        return getImageList().get(pos);
    }

    /**
     * The same pos as getImage gives that image's done version, e.g. pos 3 yields i4done.
     */
    public static Integer getImageDone(int pos) {
        return getImageDoneList().get(pos);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // && binds tighter than ||, so this reads as mobile connected or wifi connected; the null
        // checks skip network types the device lacks.
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }

        // Only logs; the caller must handle false itself.
        Log.d("INTERNET", "Please check network connection");

        return false;
    }


    public static boolean isNetworkAvailableWithDialog(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        // Non-cancelable, so only the listener-less OK button closes it; show does not block, so
        // false returns at once.
        new AlertDialog.Builder(context).setMessage("Please check your internet connection and try again.").setCancelable(false).setPositiveButton(android.R.string.ok, null).create().show();

        return false;
    }
}
