/*
 * Robolectric tests that launch the splash and grid screens and drive them through their menus,
 * dialogs and intents. The helpers are static so DrawActivityTest can reuse waitFor and goOffline.
 * waitFor polls a condition while draining the main looper, because Glide decodes off the main
 * thread and posts the result back. Each test builds its own activity, and the checks also read
 * the global values in Constants and DataBind that the screens write.
 */
package com.valdevia.dinosaurdots;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdevia.dinosaurdots.ui.CategoryActivity;
import com.valdevia.dinosaurdots.ui.DrawActivity;
import com.valdevia.dinosaurdots.ui.SplashActivity;
import com.valdevia.dinosaurdots.utils.Constants;
import com.valdevia.dinosaurdots.utils.DataBind;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The splash and the puzzle grid, and the connection check.
 */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    /** Glide decodes on its own threads: lets the main looper run until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second cap: when the condition never holds, the loop fails the test through
        // assertTrue instead of hanging.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Sleeping gives Glide's worker threads time to finish; idling then runs whatever they
            // posted to the main thread, such as setting the drawable.
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    static int centrePixel(ImageView view) {
        // Assumes Glide set a BitmapDrawable; any other drawable type fails the cast with
        // ClassCastException.
        BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
        // Samples the middle pixel, for example (50, 50) in a 100×100 bitmap, where a solid fill
        // shows its colour away from any edge.
        return drawable.getBitmap().getPixel(drawable.getBitmap().getWidth() / 2, drawable.getBitmap().getHeight() / 2);
    }

    static void goOffline(Context context) {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Removes the network info for both the mobile and the Wi-Fi type;
        // connectionCheckWarnsOnlyWhenOffline shows that DataBind then reports no connection.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    }

    private CategoryActivity openGrid() {
        CategoryActivity grid = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        // Drains the main looper after setup so that work posted during start-up has run before a
        // test inspects the grid.
        ShadowLooper.idleMainLooper();
        return grid;
    }

    @Test
    public void launchShowsTheSplashThenReachesTheGrid() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView ivSplash = splash.findViewById(R.id.ivSplash);
        waitFor(() -> ivSplash.getDrawable() != null);
        // By the time the splash image is shown, the display's pixel size has been copied into
        // Constants.
        assertEquals(splash.getResources().getDisplayMetrics().widthPixels, Constants.SCREEN_WIDTH);
        assertEquals(splash.getResources().getDisplayMetrics().heightPixels, Constants.SCREEN_HEIGHT);
        // No activity has been started yet, because the move to the grid is delayed.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Advancing the clock by 500 ms releases the delayed start; this proves the start comes
        // within that time, not its exact delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), next.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        // The mask keeps only these two flags, so extra flags on the intent cannot fail the check;
        // both must be set for the splash to be cleared from the task.
        assertEquals(flags, next.getFlags() & flags);

        // The grid is built from the splash's own intent, which shows that the intent opens a grid
        // of 12 puzzles.
        CategoryActivity grid = Robolectric.buildActivity(CategoryActivity.class, next).setup().get();
        assertEquals(12, ((RecyclerView) grid.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    @Test
    public void gridShowsEachThumbnailInSquareCellsOfTwoColumns() throws Exception {
        CategoryActivity grid = openGrid();
        assertNotNull(grid.getSupportActionBar());
        RecyclerView rv = grid.findViewById(R.id.rv);
        // A span count of 2 gives two cells per row; the first cell being square shows that its
        // height follows its width.
        assertEquals(2, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        View cell = rv.getChildAt(0);
        assertEquals(cell.getWidth(), cell.getHeight());
        ImageView first = rv.getChildAt(0).findViewById(R.id.ivCategory);
        ImageView second = rv.getChildAt(1).findViewById(R.id.ivCategory);
        waitFor(() -> first.getDrawable() != null && second.getDrawable() != null);
        // c1 and c2 are each filled with their own colour.
        assertEquals(0xFFE53935, centrePixel(first));
        assertEquals(0xFF8E24AA, centrePixel(second));
    }

    @Test
    public void tappingACellOpensThatPuzzle() {
        CategoryActivity grid = openGrid();
        RecyclerView rv = grid.findViewById(R.id.rv);
        // The tap should store 3 in Constants.CATEGORY_POSITION, the value DrawActivityTest sets
        // before building DrawActivity, and then start DrawActivity.
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(3, Constants.CATEGORY_POSITION);
        assertEquals(DrawActivity.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyMenuOffersToReadThePolicyOrLater() {
        CategoryActivity grid = openGrid();
        Toolbar toolbar = grid.findViewById(R.id.toolbar);
        // performIdentifierAction runs the menu item as if it were chosen, without opening the
        // overflow menu.
        toolbar.getMenu().performIdentifierAction(R.id.action_privacy, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Privacy Policy", shadowOf(dialog).getTitle().toString());
        // The negative button only dismisses the dialog and starts nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(grid).getNextStartedActivity());

        toolbar.getMenu().performIdentifierAction(R.id.action_privacy, 0);
        // Each menu action shows a new dialog, so the latest one is fetched again; its positive
        // button starts an ACTION_VIEW intent for the policy URL string.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent browser = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(grid.getString(R.string.url_page_privacy), browser.getDataString());
    }

    @Test
    public void backAsksBeforeLeaving() {
        CategoryActivity grid = openGrid();
        grid.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit?", shadowOf(dialog).getMessage().toString());
        // Declining leaves the activity running; the second dialog's positive button finishes it.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(grid.isFinishing());

        grid.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(grid.isFinishing());
    }

    @Test
    public void connectionCheckWarnsOnlyWhenOffline() {
        CategoryActivity grid = openGrid();
        // Clears any dialog shown earlier, so the null check below sees only what the online call
        // shows.
        ShadowAlertDialog.reset();
        // The connection is online by default, so the check returns true and shows no dialog.
        assertTrue(DataBind.isNetworkAvailableWithDialog(grid));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        goOffline(grid);
        // Offline, the check returns false and shows the warning dialog itself.
        assertFalse(DataBind.isNetworkAvailableWithDialog(grid));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Please check your internet connection and try again.", shadowOf(dialog).getMessage().toString());
    }
}
