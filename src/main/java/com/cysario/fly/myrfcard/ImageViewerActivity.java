/*
 * Hosts a full-screen image viewer fragment inside the toolbar base activity. When the base class
 * calls initContent, the intent extras supply a list of image URLs, a title and a start index.
 * These go to a new ImageViewerFragment, which replaces the container, and the action bar gets the
 * title plus an up arrow. If there is no intent or no extras, the activity finishes instead. The
 * up button routes to onBackPressed, and each resume applies a fade transition.
 */
package com.cysario.fly.myrfcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class ImageViewerActivity extends FlyBaseToolbarActivity {

    private ImageViewerFragment imageFragment;
    private String            title        = "";
    private Bundle            extras;
    private ArrayList<String> images;
    private int               index;

    private void setActionBarTitle(String titleText) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(titleText);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so every menu selection counts as consumed here, not only
        // home.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initContent(ViewGroup container) {
        Intent intent = getIntent();
        if (intent != null) {
            extras = intent.getExtras();
            if (extras != null) {
                // The keys must match what the sender puts in. images is a serializable ArrayList
                // of URL strings, and a missing index reads as 0, so the viewer then opens at the
                // first image.
                images = (ArrayList<String>) extras.getSerializable("images");
                title = extras.getString("title");
                index = extras.getInt("index");
                FragmentManager fragmentManager = getSupportFragmentManager();
                imageFragment = ImageViewerFragment.newInstance(getThemeResId());
                imageFragment.setImageUrls(images);
                imageFragment.setInitialPosition(index);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.container, imageFragment);
                transaction.commit();
                setActionBarTitle(title);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }
}
