/*
 * Full-screen zoomable view of one image, given by a path or URL in the fragment arguments.
 * newInstance stores the path. The view is inflated and registered as the root, the zoom view is
 * looked up in onViewCreated, and the image is loaded in onActivityCreated. That order means
 * imageView is set before loadImage uses it.
 */
package com.cysario.fly.crm.communicate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.crm.CrmActivity;
import com.cysario.fly.widget.ZoomImageView;
import com.teldebex.e7plife.R;

public class CrmShowImageFragment extends ProgressFragment {
    private ZoomImageView imageView;
    private static String IMAGE_PATH_KEY = "imagePath";

    private String getImagePath() {
        // Falls back to "" when the argument is missing, which is then passed to the loader as is.
        return getArguments().getString(IMAGE_PATH_KEY, "");
    }

    private void setupToolbar() {
        setActionBarTitleRes(R.string.crm_show_image_title);
        ((CrmActivity) getActivity()).setToolbarMode(1);
    }

    private void bindViews() {
        // Relies on setRootView having been called with the inflated layout in onCreateView.
        imageView = (ZoomImageView) findCachedView(R.id.zivShowImage);
    }

    public static CrmShowImageFragment newInstance(String imagePath, int pThemeId) {
        CrmShowImageFragment fragment = new CrmShowImageFragment();
        fragment.setPageTheme(pThemeId);
        fragment.getArguments().putString(IMAGE_PATH_KEY, imagePath);
        return fragment;
    }

    private void loadImage() {
        // Shows img_loading until the image arrives.
        new ImageLoader().loadUrlSimple(getContext(), getImagePath(), imageView, R.drawable.img_loading, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.crm_show_image_fragment, container, false);
        setRootView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupToolbar();
        bindViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadImage();
    }
}
