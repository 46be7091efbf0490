package com.cysario.fly.styleshow;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.j;
import androidx.fragment.app.q;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.teldebex.e7plife.R;

/**
 * Toolbar screen that hosts the style-show tab page and hands it this activity's page theme id.
 */
public class StyleShowActivity extends FlyBaseToolbarActivity {
    private void setToolbarTitle() {
        J8().H("StyleShow");
    }

    private void addContentFragment() {
        getIntent();
        j fm = this.y8();
        // The tab fragment is created only when this container check returns null, so repeated
        // calls don't stack a second one.
        if (fm.X(R.id.container) == null) {
            q ft = fm.i();
            ft.b(R.id.container, StyleShowTabFragment.newInstance(getPageTheme()));
            ft.i();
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
