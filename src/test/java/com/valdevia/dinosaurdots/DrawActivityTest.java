/*
 * Robolectric tests of the draw screen, run with native graphics so that drawn frames hold real
 * pixels. open sets the global puzzle position before building DrawActivity and keeps its
 * controller, which every helper reads. dots reloads that puzzle's asset and scales its points to
 * the board, touch and dragTo send MotionEvents to the board, and frame renders the board to a
 * bitmap so the colours at the dots can be checked. Ad pacing is observed through the screen's
 * shared preferences, and the InterstitialAd on the classpath loads at once and closes as soon as
 * it is shown.
 */
package com.valdevia.dinosaurdots;

import static com.valdevia.dinosaurdots.AppFlowTest.goOffline;
import static com.valdevia.dinosaurdots.AppFlowTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.valdevia.dinosaurdots.ui.DrawActivity;
import com.valdevia.dinosaurdots.utils.Constants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.dionsegijn.konfetti.KonfettiView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The draw screen and the rules its jobs rest on. Native graphics, so that the board's
 * dots can be read back as pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawActivityTest {

    /**
     * The colour the board gives to the next dot to be reached: the first dot on opening, and the
     * following dot after a trace.
     */
    private static final int ORANGE = Color.rgb(255, 140, 0);
    /**
     * Corner pixel of the picture while the puzzle is unsolved; the finished picture has the other
     * background.
     */
    private static final int PUZZLE_BACKGROUND = 0xFFFFFDF5;
    private static final int DONE_BACKGROUND = 0xFFFFF3C4;

    /**
     * Replaced by every call to open, so the helpers act on the most recently opened screen.
     */
    private ActivityController<DrawActivity> controller;

    private DrawActivity open(int position) {
        // DrawActivity picks its puzzle from this global, so it is set before the build.
        Constants.CATEGORY_POSITION = position;
        controller = Robolectric.buildActivity(DrawActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private View board() {
        return controller.get().findViewById(R.id.drawing_board);
    }

    /** The current puzzle's dots in key order, scaled per axis to the board. */
    private List<PointF> dots() throws Exception {
        DrawActivity activity = controller.get();
        // Positions start at zero and asset names at one, so position 4 reads i5.json.
        String name = "i" + (Constants.CATEGORY_POSITION + 1) + ".json";
        JSONObject puzzle = new JSONObject(new String(activity.getAssets().open(name).readAllBytes(), StandardCharsets.UTF_8));
        JSONArray size = puzzle.getJSONArray("file_size");
        // Width and height scale separately: a 600×800 file on a 300×400 board gives sx = sy =
        // 0.5, so the dot (100, 200) lands at (50, 100).
        float sx = (float) board().getWidth() / size.getInt(0), sy = (float) board().getHeight() / size.getInt(1);
        JSONObject dots = puzzle.getJSONObject("dots");
        List<PointF> points = new ArrayList<>();
        // Android's org.json keeps the file's key order, and that is the order in which the dots
        // must be joined.
        for (Iterator<String> keys = dots.keys(); keys.hasNext(); ) {
            JSONArray dot = dots.getJSONArray(keys.next());
            points.add(new PointF(dot.getInt(0) * sx, dot.getInt(1) * sy));
        }
        return points;
    }

    private void touch(int action, float x, float y) {
        // Each event is a new MotionEvent with time 0, dispatched straight to the board rather
        // than through the window.
        board().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Moves the finger onto the point and on by one pixel, as a drag sends one event after another. */
    private void dragTo(float x, float y) {
        touch(MotionEvent.ACTION_MOVE, x, y);
        touch(MotionEvent.ACTION_MOVE, x + 1, y);
    }

    /** Draws a frame of the board, as the screen would, and returns it. */
    private Bitmap frame() {
        // ARGB_8888 keeps the full colour so exact equality with Color constants works; a pixel
        // nothing was drawn on reads 0, which is fully transparent.
        Bitmap bitmap = Bitmap.createBitmap(board().getWidth(), board().getHeight(), Bitmap.Config.ARGB_8888);
        board().draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int pixel(Bitmap frame, PointF point) {
        // Truncates the float position, so (50.7, 99.2) reads the pixel at (50, 99).
        return frame.getPixel((int) point.x, (int) point.y);
    }

    private int colourOf(PointF dot) {
        return pixel(frame(), dot);
    }

    /** Touches the first dot and drags through the others, in their order. */
    private void trace(List<PointF> dots) {
        // The list needs at least one dot (an empty one throws here); the first dot is pressed
        // rather than dragged to, so the trace starts on it.
        touch(MotionEvent.ACTION_DOWN, dots.get(0).x, dots.get(0).y);
        for (PointF dot : dots.subList(1, dots.size())) {
            dragTo(dot.x, dot.y);
        }
    }

    private void traceAll() throws Exception {
        trace(dots());
        // Renders once more after the last drag, as
        // lastDotShowsTheAdThenConfettiThenTheFinishedPicture does before checking the ad count
        // and the confetti.
        frame();
    }

    private SharedPreferences adCap() {
        // The screen's preference file; the tests seed and read my_cnt, the number of ads shown,
        // and my_time, the time in seconds.
        return controller.get().getSharedPreferences("MY_CONSTANTS_APP", Context.MODE_PRIVATE);
    }

    private boolean confettiPlays() {
        // True while any confetti system is still active on the KonfettiView.
        return !((KonfettiView) controller.get().findViewById(R.id.viewKonfetti)).getActiveSystems().isEmpty();
    }

    private ImageView picture() {
        return controller.get().findViewById(R.id.ivDraw);
    }

    private static int cornerPixel(ImageView view) {
        // Pixel (0, 0) of the picture, which tells the puzzle image from the finished one by their
        // backgrounds.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private static PointF between(PointF a, PointF b) {
        // Midpoint of two points: (0, 0) and (100, 60) give (50, 30).
        return new PointF((a.x + b.x) / 2, (a.y + b.y) / 2);
    }

    private void click(int id) {
        // Idles after the click so that any work it posts, such as starting another screen, has
        // run before the checks.
        controller.get().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawScreenShowsThePuzzlePictureAndItsDots() throws Exception {
        DrawActivity activity = open(4);
        assertNotNull(activity.getSupportActionBar());
        waitFor(() -> picture().getDrawable() != null);
        assertEquals(PUZZLE_BACKGROUND, cornerPixel(picture()));
        List<PointF> dots = dots();
        // Before any touch, the first dot is orange and the second is blue.
        assertEquals(ORANGE, colourOf(dots.get(0)));
        assertEquals(Color.BLUE, colourOf(dots.get(1)));
    }

    @Test
    public void tracingColoursTheDotsAndDrawsTheLine() throws Exception {
        open(0);
        List<PointF> dots = dots();
        trace(dots.subList(0, 2));
        // After dots 0 and 1 are traced, the finger moves 60 px below dot 1, reaching no dot.
        PointF finger = new PointF(dots.get(1).x, dots.get(1).y + 60);
        PointF band = between(dots.get(1), finger);
        touch(MotionEvent.ACTION_MOVE, finger.x, finger.y);
        // The rubber band runs to the finger while it is down, and goes when it is lifted.
        assertEquals(Color.GREEN, pixel(frame(), band));
        touch(MotionEvent.ACTION_UP, finger.x, finger.y);
        Bitmap frame = frame();
        // 0 is transparent: the rubber band's pixel is blank once the finger is lifted.
        assertEquals(0, pixel(frame, band));
        assertEquals(Color.GREEN, pixel(frame, between(dots.get(0), dots.get(1))));
        // Beside the line, off the dot's centre.
        assertEquals(Color.RED, frame.getPixel((int) dots.get(0).x, (int) dots.get(0).y - 14));
        // The orange and blue pair has moved on to dots 2 and 3.
        assertEquals(ORANGE, pixel(frame, dots.get(2)));
        assertEquals(Color.BLUE, pixel(frame, dots.get(3)));
    }

    @Test
    public void aDotCountsOnlyWithin50PxAndInKeyOrder() throws Exception {
        open(0);
        List<PointF> dots = dots();
        PointF second = dots.get(1);
        trace(dots.subList(0, 1));
        // Dragging from dot 0 straight to dot 2 skips dot 1, so dot 1 stays orange: dots count
        // only in key order.
        dragTo(dots.get(2).x, dots.get(2).y);
        assertEquals(ORANGE, colourOf(second));
        // 55 px below dot 1 is beyond the 50 px reach, so dot 1 still does not count.
        dragTo(second.x, second.y + 55);
        assertEquals(ORANGE, colourOf(second));
        // The second event lands at (x+1, y+45), about 45.01 px away and within reach, so dot 1
        // counts and orange moves on to dot 2.
        dragTo(second.x, second.y + 45);
        assertEquals(ORANGE, colourOf(dots.get(2)));
    }

    @Test
    public void lastDotShowsTheAdThenConfettiThenTheFinishedPicture() throws Exception {
        open(6);
        List<PointF> dots = dots();
        // Every dot but the last is traced, so no ad has been shown and no confetti plays yet.
        trace(dots.subList(0, dots.size() - 1));
        frame();
        assertFalse(adCap().contains("my_cnt"));
        assertFalse(confettiPlays());

        PointF last = dots.get(dots.size() - 1);
        // Reaching the last dot shows the interstitial, which counts one ad in my_cnt, and starts
        // the confetti.
        dragTo(last.x, last.y);
        frame();
        assertEquals(1, adCap().getInt("my_cnt", 0));
        assertTrue(confettiPlays());
        waitFor(() -> picture().getDrawable() != null);
        assertEquals(PUZZLE_BACKGROUND, cornerPixel(picture()));
        // Within 4 s of looper time the finished picture, with its own background, replaces the
        // puzzle picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> picture().getDrawable() != null && cornerPixel(picture()) == DONE_BACKGROUND);
    }

    @Test
    public void offlineTheLastDotPlaysConfettiWithoutAnAd() throws Exception {
        // Offline, completion still plays the confetti but records no ad.
        goOffline(open(2));
        traceAll();
        assertTrue(confettiPlays());
        assertFalse(adCap().contains("my_cnt"));
    }

    @Test
    public void interstitialIsCappedByTimeAdAndCountAndResetAfter400s() throws Exception {
        long now = System.currentTimeMillis() / 1000L;
        // Each case opens a new screen; the preferences persist between cases and are seeded again
        // after each open.
        open(0);
        // The last ad was 40 s ago, which is too soon, so no ad is shown and my_time stays as it
        // was; the confetti still plays.
        adCap().edit().putInt("my_cnt", 1).putLong("my_time", now - 40).commit();
        traceAll();
        assertTrue(confettiPlays());
        assertEquals(now - 40, adCap().getLong("my_time", 0));

        open(0);
        // 60 s since the last ad is long enough, so an ad is shown and the count goes from 2 to 3.
        adCap().edit().putInt("my_cnt", 2).putLong("my_time", now - 60).commit();
        traceAll();
        assertEquals(3, adCap().getInt("my_cnt", 0));

        open(0);
        // Five ads are already counted in the window, so none is shown even 200 s after the last
        // one.
        adCap().edit().putInt("my_cnt", 5).putLong("my_time", now - 200).commit();
        traceAll();
        assertEquals(5, adCap().getInt("my_cnt", 0));

        open(0);
        // After 401 s the window has passed: although my_cnt is still 5, the count restarts and
        // this ad makes it 1.
        adCap().edit().putLong("my_time", now - 401).commit();
        traceAll();
        assertEquals(1, adCap().getInt("my_cnt", 0));
        assertTrue(confettiPlays());
    }

    @Test
    public void nextAndPrevStepOnePuzzleAfterTheAd() {
        DrawActivity first = open(0);
        // Next goes through the ad (count 1) and then replaces this screen with the following
        // puzzle.
        click(R.id.ivNext);
        assertEquals(1, Constants.CATEGORY_POSITION);
        assertEquals(1, adCap().getInt("my_cnt", 0));
        assertTrue(first.isDestroyed());
        View ll = controller.get().findViewById(R.id.ll_draw);
        assertEquals(600 * ll.getWidth() / 800, controller.get().findViewById(R.id.rv).getHeight());

        click(R.id.ivPrev);
        assertEquals(0, Constants.CATEGORY_POSITION);
    }

    @Test
    public void nextAndPrevWrapWithoutAnAd() {
        DrawActivity last = open(11);
        // Next from the last puzzle (11) wraps to 0 and prev from 0 wraps to 11, with no ad
        // counted either way.
        click(R.id.ivNext);
        assertEquals(0, Constants.CATEGORY_POSITION);
        assertTrue(last.isDestroyed());
        click(R.id.ivPrev);
        assertEquals(11, Constants.CATEGORY_POSITION);
        assertFalse(adCap().contains("my_cnt"));
    }

    @Test
    public void homeShowsTheAdThenLeaves() {
        DrawActivity activity = open(3);
        // Home shows the ad (count 1) and then finishes the screen.
        click(R.id.ivHome);
        assertEquals(1, adCap().getInt("my_cnt", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedAdLoadBeforeTheLastDotRevealsNothing() throws Exception {
        DrawActivity activity = open(0);
        // Reflection reaches the screen's InterstitialAd and the listener the screen set on it, so
        // that a load failure with code 3 can be reported directly.
        Field ad = DrawActivity.class.getDeclaredField("mInterstitialAd");
        ad.setAccessible(true);
        Field listener = InterstitialAd.class.getDeclaredField("adListener");
        listener.setAccessible(true);
        ((AdListener) listener.get(ad.get(activity))).onAdFailedToLoad(3);
        // A failed load before the puzzle is solved must not count as completion, so no confetti
        // plays.
        assertFalse(confettiPlays());
    }

    /** Checks that rv keeps the picture's shape and fills ll_draw's width or height. */
    private void assertBoardFits(int position, int w, int h) {
        open(position);
        View ll = controller.get().findViewById(R.id.ll_draw), rv = controller.get().findViewById(R.id.rv);
        // If the picture scaled to ll_draw's full width still fits its height, the width is the
        // bound; otherwise the height is. For example, an 800×600 picture in a 400×500 ll_draw
        // gives 600·400/800 = 300 < 500, so rv is 400×300; integer division truncates.
        if (h * ll.getWidth() / w < ll.getHeight()) {
            assertEquals(ll.getWidth(), rv.getWidth());
            assertEquals(h * ll.getWidth() / w, rv.getHeight());
        } else {
            assertEquals(ll.getHeight(), rv.getHeight());
            assertEquals(w * ll.getHeight() / h, rv.getWidth());
        }
    }

    @Test
    public void boardIsSizedFromFileSizeForTallAndWidePuzzles() {
        // Each puzzle is narrower and wider than ll_draw's shape on one of the two screens.
        assertBoardFits(1, 800, 600);
        assertBoardFits(0, 600, 800);
        // setQualifiers applies to activities built afterwards, so the next open sizes the board
        // against the 700×1000 dp screen.
        RuntimeEnvironment.setQualifiers("w700dp-h1000dp");
        assertBoardFits(0, 600, 800);
        assertBoardFits(1, 800, 600);
    }
}
