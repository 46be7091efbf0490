/*
 * Shows a tab row above a ViewPager whose pages come from an adapter built with the fragment's
 * page theme. Tapping a tab moves the pager to that tab's index, and page changes mark the
 * matching tab as selected, which keeps the tabs and pages in step.
 */
package com.cysario.fly.styleshow;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class StyleShowFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
{
	private View tabRow;
	private ViewPager pager = null;
	/**
	 * Tabs in the order they were bound; a tab's index here is also the pager position it opens.
	 */
	private ArrayList<View> tabViews = new ArrayList<View>();

	public static StyleShowFragment newInstance(int pageTheme)
	{
		StyleShowFragment fragment = new StyleShowFragment();
		fragment.setPageTheme(pageTheme);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.styleshow_fragment, container, false);
		this.setRootView(view);

		SwipeRefreshLayout sripRefreshLayout = (SwipeRefreshLayout)findView(R.id.styleshow_content_progress);
		sripRefreshLayout.setOnRefreshListener(this);

		tabRow = findView(R.id.tab_row);
		pager = (ViewPager) findView(R.id.pager);

		setHasOptionsMenu(true);

		setupTabs();

		return view;
	}

	@Override
	public void onRefresh() {

	}

	private void setupTabs()
	{
		// Clearing first matters because bindTab derives each tag from the list size; without it,
		// a rebuilt view would get tags 4 to 7.
		tabViews.clear();

		bindTab(R.id.tv_color, true);
		bindTab(R.id.tv_font, true);
		bindTab(R.id.tv_widget1, true);
		bindTab(R.id.tv_widget2, true);

		// The first tab starts selected to match the pager's initial page 0.
		tabViews.get(0).setSelected(true);

		pager.setAdapter(new StyleShowContentPagerAdapter(getChildFragmentManager(), getPageTheme()));
		pager.setOnPageChangeListener(new ViewPager.h()
		{
			@Override
			public void b(int position)
			{
				selectTab(position);
			}
		});

		View productPay = findView(R.id.product_pay);

		TextView purchaseStatusView = ((TextView) findView(R.id.tv_purchase_status));

		tabRow.setVisibility(View.VISIBLE);
	}

	private void selectTab(int position)
	{
		// Exactly one tab is selected when the position is in range; a position outside the range
		// deselects all of them.
		for (int index = 0; index < tabViews.size(); index++) {
			if (index == position)
				tabViews.get(index).setSelected(true);
			else
				tabViews.get(index).setSelected(false);
		}
	}

	private void bindTab(int viewId, boolean visiable)
	{
		View view = findView(viewId);
		// Hidden tabs are neither added nor tagged, so the indices count only visible tabs.
		if (visiable)
		{
			tabViews.add(view);
			// the tab's index is kept as its tag for the click handler
			view.setTag(tabViews.size()-1);
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The tag parses back to the stored index, for example 2 for the third visible
					// tab.
					pager.setCurrentItem(Integer.parseInt(v.getTag().toString()));
				}
			});
		}
		else
			view.setVisibility(View.GONE);
	}
}
