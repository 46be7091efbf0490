/*
 * Builds the first widget page of the style showcase: newInstance passes the theme id to
 * setPageTheme, and onCreateView inflates the widget layout and hands it to setRootView before
 * returning it.
 */
package com.cysario.fly.styleshow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysario.fly.BaseFragment;
import com.teldebex.e7plife.R;

public class Widget1Fragment extends BaseFragment {
    public static Widget1Fragment newInstance(int styleShowId) {
        Widget1Fragment pageFragment = new Widget1Fragment();
        pageFragment.setPageTheme(styleShowId);

        return pageFragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.styleshow_widget_fragment, container, false);
        setRootView(root);
        return root;
    }
}
