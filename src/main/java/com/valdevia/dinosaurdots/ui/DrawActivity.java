/*
 * Runs one dot-to-dot puzzle: it shows the picture for Constants.CATEGORY_POSITION, sizes the
 * R.id.rv layout to that picture's aspect ratio from a per-picture JSON asset, and waits for the
 * DrawingBoard's onLastDot callback. Completion shows an interstitial ad, or plays confetti when
 * offline or when no ad is loaded, and after four seconds swaps in the finished picture. Next and
 * previous change the shared position with wrap-around and call recreate, so each puzzle starts in
 * a fresh instance with its flags reset. Interstitials are throttled by a count and a timestamp
 * kept in the MY_CONSTANTS_APP SharedPreferences file.
 */
package com.valdevia.dinosaurdots.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.valdevia.dinosaurdots.R;
import com.valdevia.dinosaurdots.utils.Constants;
import com.valdevia.dinosaurdots.utils.DataBind;
import com.valdevia.dinosaurdots.utils.DialogUtil;
import com.valdevia.dinosaurdots.utils.GlideApp;
import com.valdevia.dinosaurdots.view.DrawingBoard;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawActivity extends AppCompatActivity implements DrawingBoard.onLastPointListener {

    private final String TAG = getClass().getSimpleName();
    private Activity activity = DrawActivity.this;
    private DrawingBoard drawingBoard;
    private KonfettiView viewKonfetti;
    private ImageView ivHome, ivNext, ivPrev, ivDraw;
    /**
     * Set true by animate and checked before most animate calls, so confetti is not replayed after
     * an ad closes or fails; a recreated instance starts false again.
     */
    private boolean isLastDote = false;
    /**
     * onLastDot sets this. A failed ad load plays the confetti only once it is true.
     */
    private boolean isPuzzleDone = false;
    private InterstitialAd mInterstitialAd;
    private AdRequest adRequest;
    private AdView adView;
    /**
     * Both in seconds: the current Unix time and the time since the last stored ad, filled in by
     * showInterstitial.
     */
    long current_unix_time;
    long diff_time_ads;

    int time_to_show = 50, nr_of_items = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);
        // Both resources must parse as integers or parseInt throws; nr_of_items keeps the last
        // valid position, so a resource value of 12 gives 11.
        time_to_show = Integer.parseInt(getString(R.string.time_ad));
        nr_of_items = Integer.parseInt(getString(R.string.nr_of_items)) - 1;
        initToolbar();
        init();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void init() {
        adView = findViewById(R.id.banner_ad);
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_id_interstitial));
        drawingBoard = findViewById(R.id.drawing_board);
        ivHome = findViewById(R.id.ivHome);
        ivNext = findViewById(R.id.ivNext);
        ivPrev = findViewById(R.id.ivPrev);

        ivDraw = findViewById(R.id.ivDraw);
        drawingBoard.setListener(this);
        viewKonfetti = findViewById(R.id.viewKonfetti);
        // The picture and the JSON size both come from the position stored by CategoryActivity or
        // by the navigation buttons before this instance was created.
        GlideApp.with(activity).load(DataBind.getImage(Constants.CATEGORY_POSITION)).into(ivDraw);
        getDetailfromJson();
        initListener();
        MobileAds.initialize(this, getString(R.string.APPLICATION_ID));
        adRequest = new AdRequest.Builder().build();
        adView.setVisibility(View.VISIBLE);
        adView.loadAd(adRequest);
        // One request object serves the banner and the interstitial, and it is reused when the
        // interstitial is reloaded after closing.
        mInterstitialAd.loadAd(adRequest);

    }

    private void initListener() {
        // Home tries an interstitial first, then runs the back handling; without a loaded ad,
        // showFullPageAd plays the confetti instead.
        ivHome.setOnClickListener((view) -> {
            showFullPageAd();
            onBackPressed();
        });
        ivNext.setOnClickListener((view) -> {
            // At the last position Next wraps to 0 without trying an ad; otherwise an ad is tried
            // before moving one ahead. Example: with nr_of_items 11, position 11 becomes 0.
            if (Constants.CATEGORY_POSITION == nr_of_items) {
                Constants.CATEGORY_POSITION = 0;
                recreate();
            } else {
                showFullPageAd();
                Constants.CATEGORY_POSITION = Constants.CATEGORY_POSITION + 1;
                recreate();
            }
        });
        ivPrev.setOnClickListener((view) -> {
            // Mirror of Next: from 0 it wraps to nr_of_items without an ad, otherwise it tries an
            // ad and steps back one.
            if (Constants.CATEGORY_POSITION == 0) {
                Constants.CATEGORY_POSITION = nr_of_items;
                recreate();
            } else {
                showFullPageAd();
                Constants.CATEGORY_POSITION = Constants.CATEGORY_POSITION - 1;
                recreate();
            }
        });

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                // A new interstitial is requested right away so a later completion or navigation
                // has one ready; confetti follows the closed ad unless it already played.
                mInterstitialAd.loadAd(adRequest);
                if (!isLastDote)
                    animate();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Confetti follows a failed load only while online and once the last dot is
                // reached. Offline completion is handled directly in onLastDot.
                if (DataBind.isNetworkAvailable(activity))
                    if (isPuzzleDone && !isLastDote)
                        animate();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });

    }

    /**
     * Marks the puzzle as finished for the guards, streams confetti, and later swaps in the
     * finished picture.
     */
    private void animate() {

        isLastDote = true;
        // Particles start 50 px above the view, spread across its full width plus 50 px on each
        // side, and stream for two seconds at 300 per second, each living one second.
        viewKonfetti.build()
                .addColors(Color.RED, Color.YELLOW, Color.GREEN, Color.MAGENTA)
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(1000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(12, 5f))
                .setPosition(-50f, viewKonfetti.getWidth() + 50f, -50f, -50f)
                .streamFor(300, 2000L);


        // The finished picture loads four seconds later, after the two-second stream ends; any
        // exception from the load is only printed.
        new Handler().postDelayed(() -> {
            try {
                GlideApp.with(activity).load(DataBind.getImageDone(Constants.CATEGORY_POSITION)).into(ivDraw);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 4000L);
    }

    private void setScreen() {
        GlideApp.with(activity).load(DataBind.getImage(Constants.CATEGORY_POSITION)).into(ivDraw);
        getDetailfromJson();
        DialogUtil.dismissProgressDialog();
    }


    /**
     * Reads the picture's width and height from the "file_size" array and resizes R.id.rv to that
     * aspect ratio inside R.id.ll_draw; a JSONException is only printed and leaves the layout
     * unchanged.
     */
    private void getDetailfromJson() {
        try {
            JSONObject obj = new JSONObject(loadJSONFromAsset());
            JSONArray m_jArry = obj.getJSONArray("file_size");

            int w = m_jArry.getInt(0);
            int h = m_jArry.getInt(1);
            RelativeLayout llDraw = findViewById(R.id.ll_draw);
            RelativeLayout rl = findViewById(R.id.rv);


            // Posting waits until ll_draw has been laid out, since its width and height are 0
            // before that.
            llDraw.post(() -> {
                int lw = llDraw.getWidth();
                int lh = llDraw.getHeight();
                Log.d(TAG, "getJson::::::: " + lw + "___\n" + lh + "===\n" + w + "::::\n" + h);

                if (lh < h) {
                    // Integer division truncates, and w or h of 0 would throw ArithmeticException.
                    // Example: lw=1080, lh=900, w=1000, h=1200 gives 1296, which is not below 900,
                    // so the view becomes 750x900.
                    int leftHeight = h * lw / w;
                    if (leftHeight < lh) {
                        rl.setLayoutParams(new RelativeLayout.LayoutParams(lw, leftHeight));
                        Log.d(TAG, "getDetailfromJson: 1");

                    } else {
                        Log.d(TAG, "getDetailfromJson: 2");

                        rl.setLayoutParams(new RelativeLayout.LayoutParams(w * lh / h, lh));
                    }
                } else {
                    // Example: lw=1080, lh=1500, w=1000, h=1200 gives 1250, which is not below
                    // 1080, so the view becomes 1080x1296.
                    int rightWidth = w * lh / h;
                    if (rightWidth < lw) {
                        Log.d(TAG, "getDetailfromJson: 3");

                        rl.setLayoutParams(new RelativeLayout.LayoutParams(rightWidth, lh));
                    } else {
                        Log.d(TAG, "getDetailfromJson: 4");

                        rl.setLayoutParams(new RelativeLayout.LayoutParams(lw, h * lw / w));
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String loadJSONFromAsset() {
        String json = null;
        // Position 0 maps to i1.json, so the assets are numbered from 1.
        String name = "i" + (Constants.CATEGORY_POSITION + 1) + ".json";
        try {
            InputStream is = getAssets().open(name);

            // The asset is read into one buffer sized by available() and decoded as UTF-8; an
            // IOException returns null.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, StandardCharsets.UTF_8);

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    @Override
    public void onLastDot() {
        isPuzzleDone = true;
        if (!isLastDote) {
            if (DataBind.isNetworkAvailable(activity)) {
                showFullPageAd();

            } else {
                animate();
            }
        }
    }

    /**
     * Shows the interstitial through the throttle when one is loaded; otherwise it plays confetti
     * at once, without the isLastDote check used elsewhere.
     */
    private void showFullPageAd() {
        if (mInterstitialAd.isLoaded()) {
            showInterstitial();
        } else {
            animate();
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    /**
     * Decides from the stored count and time whether this ad may show. Example: with nothing
     * stored the count is 99 and the time 0, so the elapsed time exceeds 400, the count resets to
     * 0 and the ad shows, storing count 1. With time_to_show 50, a call 30 s later shows nothing
     * and plays confetti; after 60 s the ad shows and count 2 is stored. At a count of 5 no ad
     * shows until more than 400 s have passed.
     */
    private void showInterstitial() {
        int my_cnt = readMyCnt();
        long my_time = readMyTime();
        int show_ad = 0;
        if (my_cnt == 0) show_ad = 1;

        if (my_cnt > 0) {
            current_unix_time = System.currentTimeMillis() / 1000L;
            diff_time_ads = current_unix_time - my_time;

            // after more than 400 seconds the counter starts over
            if (diff_time_ads > 400) my_cnt = 0;

            // enough time since the last ad and fewer than 5 shown
            if (diff_time_ads > time_to_show && my_cnt < 5) show_ad = 1;

            // counter was reset
            if (my_cnt < 1) show_ad = 1;

        }

        if (show_ad != 0) {
            Log.i("DEBUG_APP_CUSTOM", "Show my ads! my_cnt:" + my_cnt + " diff_time:" + diff_time_ads);
        } else {
            Log.i("DEBUG_APP_CUSTOM", "DO NOT Show my ads! my_cnt:" + my_cnt + " diff_time:" + diff_time_ads);
        }

        // The new count and time are stored only when an ad is actually shown; a skipped ad falls
        // back to confetti unless it already played.
        if (mInterstitialAd.isLoaded() && show_ad!=0) {
            setGlobalConstants(my_cnt+1);
            mInterstitialAd.show();
        } else {
            Log.d(TAG, "showInterstitial: NOT_LOADED");
            if (!isLastDote)
                animate();
        }


    }


    /**
     * Stores the number of ads shown and the current time in seconds, the pair that
     * showInterstitial reads back through readMyCnt and readMyTime.
     */
    private void setGlobalConstants(int cnt){
        long current_unix_time = System.currentTimeMillis() / 1000L;

        // This is the same file that readMyCnt and readMyTime open.
        SharedPreferences settings = getApplicationContext().getSharedPreferences("MY_CONSTANTS_APP", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("my_cnt", cnt);
        editor.putLong("my_time", current_unix_time);
        editor.apply();
    }

    private int readMyCnt(){
        SharedPreferences shared = getSharedPreferences("MY_CONSTANTS_APP", MODE_PRIVATE);
        return shared.getInt("my_cnt",99);
    }

    private long readMyTime(){
        SharedPreferences shared = getSharedPreferences("MY_CONSTANTS_APP", MODE_PRIVATE);
        // 0 when no time has been stored, so the first elapsed time equals the full Unix time.
        return shared.getLong("my_time",0);
    }

}
