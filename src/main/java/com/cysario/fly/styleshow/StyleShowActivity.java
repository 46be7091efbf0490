/*
 * Toolbar activity that hosts the style showcase: when the base class calls initContent, it puts a
 * StyleShowTabFragment built with the activity's theme id into R.id.container and titles the
 * toolbar.
 */
package com.cysario.fly.styleshow;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.teldebex.e7plife.R;

public class StyleShowActivity extends FlyBaseToolbarActivity {
    private void setToolbarTitle() {
        getSupportActionBar().setTitle("StyleShow");
    }

    private void addContentFragment() {
        getIntent();
        FragmentManager fm = this.getSupportFragmentManager();
        // Skipped when the container already holds a fragment, as after recreation the
        // FragmentManager restores it and adding again would stack a second copy.
        if (fm.findFragmentById(R.id.container) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.container, StyleShowTabFragment.newInstance(getThemeResId()));
            ft.commit();
        }
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void initContent(ViewGroup contentView) {
        addContentFragment();
        setToolbarTitle();
    }

}
