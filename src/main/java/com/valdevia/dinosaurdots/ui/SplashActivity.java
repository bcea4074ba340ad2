/*
 * Shows the splash image, stores the screen size in the shared Constants fields, and after 500 ms
 * opens CategoryActivity as the start of a new task.
 */
package com.valdevia.dinosaurdots.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.valdevia.dinosaurdots.R;
import com.valdevia.dinosaurdots.utils.Constants;
import com.valdevia.dinosaurdots.utils.GlideApp;
import com.valdevia.dinosaurdots.utils.GlideOptions;

public class SplashActivity extends AppCompatActivity {

    private final String TAG = getClass().getSimpleName();
    private Activity activity = SplashActivity.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getScreenWH();

        ImageView iv=findViewById(R.id.ivSplash);
        // fitCenterTransform scales the image to fit inside the view without changing its aspect
        // ratio.
        GlideApp.with(activity).load(R.drawable.splash).apply(GlideOptions.fitCenterTransform()).into(iv);
        new Handler().postDelayed(() -> {
            Intent i = new Intent(activity, CategoryActivity.class);
            // NEW_TASK with CLEAR_TASK removes the splash from the back stack, so back from the
            // category screen does not return here.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Back during the delay finishes the splash, and the app is not opened again.
            if (!isFinishing())
                startActivity(i);
        }, 500);
    }

    /**
     * Fills Constants.SCREEN_WIDTH and SCREEN_HEIGHT in pixels from the default display; it runs
     * in onCreate, before the delayed start of the category screen.
     */
    public void getScreenWH() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Constants.SCREEN_WIDTH = size.x;
        Constants.SCREEN_HEIGHT = size.y;
    }
}
