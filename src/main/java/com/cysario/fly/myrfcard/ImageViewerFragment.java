/*
 * Shows a list of image URLs as swipeable, zoomable pages. Callers chain setImageUrls and
 * setInitialPosition before the view is created. onCreateView then hands the URL list to a
 * ScaleImagePagerAdapter and jumps to the initial page. It also tracks the selected page so the
 * adapter can reset that page's zoom whenever the scroll state changes.
 */
package com.cysario.fly.myrfcard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.BaseFragment;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class ImageViewerFragment extends BaseFragment {
	private ViewPager viewPager;
	private ScaleImagePagerAdapter adapter;
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private int initialPosition;
	private int currentPosition = 0;

	public static ImageViewerFragment newInstance(int index) {
		ImageViewerFragment fragment = new ImageViewerFragment();
		fragment.setPageTheme(index);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rfcards_image_viewer_fragment, container, false);

		this.viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		this.adapter = new ScaleImagePagerAdapter(getActivity(), imageUrls, viewPager);
		this.viewPager.setAdapter(adapter);

		// Seeded here so the listener below has the right page before any onPageSelected call
		// arrives.
		currentPosition = initialPosition;
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				adapter.resetZoomAt(currentPosition);
			}
		});

		adapter.notifyDataSetChanged();
		viewPager.setCurrentItem(initialPosition);

		return view;
	}

	/**
	 * The list is kept by reference and handed to the adapter in onCreateView, so it must be set
	 * before the view is created.
	 */
	public ImageViewerFragment setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
		return this;
	}

	public ImageViewerFragment setInitialPosition(int position) {
		initialPosition = position;
		return this;
	}
}
