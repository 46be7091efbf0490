/*
 * Base activity without a drawer. onCreate sets the layout from getLayoutId, initializes the
 * toolbar and passes the container from getContainerId to initContent, so subclasses only supply
 * the content and can change the layout or container ids.
 */
package com.cysario.fly;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.teldebex.e7plife.R;

public abstract class FlyBaseToolbarActivity extends FlyBaseActivity {

    public abstract void initContent(ViewGroup container);

    public int getContainerId(){
        return R.id.container;
    }

    protected int getLayoutId(){
        return R.layout.base_toolbar_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        super.setContentView(getLayoutId());

        ViewGroup groupContainer = (ViewGroup) findViewById(getContainerId());
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbar(toolbar);

        initContent(groupContainer);
    }
}
