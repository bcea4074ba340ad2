/*
 * Home screen that shows the puzzles in a two-column grid with a banner ad. Picking an item stores
 * its position in the static Constants.CATEGORY_POSITION and opens DrawActivity, which reads that
 * field to load its picture. The options menu offers a privacy dialog that can open the policy
 * page in a browser. Back asks for confirmation before the activity finishes.
 */
package com.valdevia.dinosaurdots.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdevia.dinosaurdots.R;
import com.valdevia.dinosaurdots.adapter.CategoryAdapter;
import com.valdevia.dinosaurdots.listener.OnItemSelectListener;
import com.valdevia.dinosaurdots.utils.Constants;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class CategoryActivity extends AppCompatActivity implements OnItemSelectListener<Integer> {

    private final String TAG = getClass().getSimpleName();
    private Activity activity = CategoryActivity.this;
    private CategoryAdapter adapter;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        initToolbar();
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Only the privacy item is handled here; every item still goes on to the superclass, whose
        // result is returned.
        if (id == R.id.action_privacy) {
            showPrivacy();
        }

        return super.onOptionsItemSelected(item);
    }

    private void init() {
        adView = findViewById(R.id.banner_ad);

        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new GridLayoutManager(activity, 2));
        // The adapter receives this activity as its OnItemSelectListener, so selections come back
        // through onItemSelect.
        adapter = new CategoryAdapter(this);
        rv.setAdapter(adapter);
        // The SDK is initialized with the app id from string resources before the banner request
        // is built and loaded.
        MobileAds.initialize(this, getString(R.string.APPLICATION_ID));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onItemSelect(Integer pos) {
        // The position must be written before the start, because DrawActivity reads this static
        // field in its own setup instead of receiving it in the Intent.
        Constants.CATEGORY_POSITION = pos;
        startActivity(new Intent(activity, DrawActivity.class));
    }


    public void showPrivacy() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Privacy Policy");
        builder.setMessage("Reading our Privacy Policy is important, so we hope you will give it time and attention.");
        builder.setPositiveButton("Read Privacy", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The policy address comes from a string resource and is handed to whichever app
                // handles ACTION_VIEW, normally a browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_page_privacy)));
                startActivity(browserIntent);

            }
        });

        // A null listener makes Later simply close the dialog.
        builder.setNegativeButton("Later", null);
        builder.show();
    }

    /**
     * Back opens a YES/NO dialog instead of leaving; only YES calls finish, and NO just closes the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("INFO");
        builder.setMessage("Do you want to exit?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        builder.setNegativeButton("NO", null);
        builder.show();
    }

}
