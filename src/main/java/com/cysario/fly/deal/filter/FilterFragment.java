/*
 * Builds the filter rows (location, classification, sorting, acquisition) for the current channel
 * from the presenter's options, and tells the host activity to re-run its query through
 * applyFilters(true) whenever a selection, channel or option set changes. onAttach must run first
 * to set the host, and onCreateView must create the presenter before any row is set up, because
 * every setup method queries it. The fragment's state is the channel, the option views and
 * acquisitionSelection, and getSelections turns that state into a FilterSelections, reading only
 * rows that are shown. For the Coupon channel, picking a sort or a location can first ask the user
 * whether to align the other filter with the device's location.
 */
package com.cysario.fly.deal.filter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.Acquisition;
import com.cysario.fly.BaseFragment;
import com.cysario.fly.ChannelEnum;
import com.cysario.fly.FilterEnum;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LocationUtility;
import com.cysario.fly.app.utility.LocationUtility.LocationPolicy;
import com.cysario.fly.deal.filter.model.CouponChannel;
import com.cysario.fly.deal.filter.model.CouponChannel.CouponSortingEnum;
import com.cysario.fly.deal.filter.model.FilterChannel;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FilterFragment extends BaseFragment implements FilterCallback2{
	/**
	 * Set in onAttach by casting the activity, so the activity must implement FilterCallback or
	 * attaching throws ClassCastException.
	 */
	FilterCallback host;
	FilterOptionView<FilterOption> sortOption;
	FilterOptionView<FilterOption> locationOption;
	private FilterOptionView<FilterOption> classificationOption;
	ChannelEnum channel = ChannelEnum.None;
	private FilterPresenter presenter;
	private View rootView;
	/**
	 * Holds positions in the channel's acquisition list, not ids; collectAcquisitionIds maps them
	 * to ids. The same list instance is handed to each AcquisitionClickListener and is saved in
	 * onSaveInstanceState.
	 */
	private ArrayList<Integer> acquisitionSelection = new ArrayList<Integer>();
	/**
	 * Set by hideFilters; while true, setChannel rebuilds the rows even when the channel has not
	 * changed.
	 */
	private boolean filtersHidden;
	
	public FilterFragment() {
	}

	public static FilterFragment newInstance() {
		return new FilterFragment();
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		host = (FilterCallback)act;
	}

	public View getRootView(){
		return rootView;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.filter_fragment, container, false);
		setRootView(view);
		rootView = view;
		//set visibility as gone at first
		setFilterVisible(FilterEnum.Location, false);
		setFilterVisible(FilterEnum.Classification, false);
		setFilterVisible(FilterEnum.Acquisition, false);
		setFilterVisible(FilterEnum.Sorting, false);
		// Must come before restoreState, because the setup methods it calls read options from the
		// presenter.
		presenter = new FilterPresenterImpl(getActivity());
		presenter.register(this);
		restoreState(savedInstanceState);
		return view;
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("Channel")) {
				channel = (ChannelEnum) savedInstanceState.getSerializable("Channel");
			}
			// The channel data goes back into the cache before the rows are set up, since
			// acquisition options are read from that cache.
			if (savedInstanceState.containsKey("STATE_CHANNEL_DATA")) {
				HashMap channelData = (HashMap) savedInstanceState.getSerializable("STATE_CHANNEL_DATA");
				FlyApp.getChannelCache().setChannelData(channelData);
			}
			setupLocationFilter();
			setupClassificationFilter();
			setupSortFilter();
			if (savedInstanceState.getSerializable("Acquisition") != null) {
				acquisitionSelection.clear();
				acquisitionSelection.addAll((ArrayList<Integer>) savedInstanceState.getSerializable("Acquisition"));
				// Passing false keeps the positions just restored instead of clearing them.
				setupAcquisitionFilter(false);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("Channel", this.channel);
		outState.putSerializable("STATE_CHANNEL_DATA", FlyApp.getChannelCache().getChannelData());
		outState.putSerializable("Acquisition", acquisitionSelection);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With the presenter cleared, no row may be set up again until onCreateView creates a new
		// one.
		presenter.unregister(this);
		presenter = null;
	}

	public void setChannel(ChannelEnum channel) {
		// The same channel with its rows shown only reapplies the current filters. Example: after
		// hideFilters, setChannel with that same channel still takes the rebuild branch and shows
		// the rows again.
		boolean sameChannel = this.channel.equals(channel) && !filtersHidden;
		if (sameChannel) {
			this.host.applyFilters(true);
		}else{
			// Shown before setup so that a row stays visible unless its setup finds no options and
			// hides it.
			findView(R.id.rlv_filter_location).setVisibility(View.VISIBLE);
			findView(R.id.rlv_filter_sort).setVisibility(View.VISIBLE);
			this.channel = channel;
			filtersHidden = false;
            setupLocationFilter();
            setupClassificationFilter();
            setupSortFilter();
            // true clears the acquisition positions, which index the previous channel's list.
            setupAcquisitionFilter(true);

            if (channel.equals(ChannelEnum.Coupon)) {
            	// Uses the first selected location as the region, so for Coupon and RFCard the
            	// location option must have been built and hold at least one selection.
            	int regionId = locationOption.getSelectedIds().get(0);
				presenter.selectCouponRegion(regionId);
            } else if (channel.equals(ChannelEnum.RFCard)){
                int regionId = locationOption.getSelectedIds().get(0);
                presenter.selectRfCardRegion(regionId);
            } else {
				presenter.selectChannel(channel);
			}
		}
		
	}
	
	public void hideFilters() {
		filtersHidden = true;
		findView(R.id.rlv_filter_location).setVisibility(View.GONE);
		findView(R.id.rlv_filter_sort).setVisibility(View.GONE);
	}

	public void submit() {
		host.applyFilters(true);
	}

	public void openFilter(View view) {
		host.showFilter(view);
	}

	public void onFilterSelected(FilterEnum filter) {
		AnalyticsTracker.sendEventWithParam("好康檔次", "過濾", "label", channel.getName() + " - " + filter.getName());
		// Channels other than Coupon apply at once. For Coupon, a sort change may offer to move
		// the location to the nearest region, and a location change may offer to move the sort
		// back to Hottest.
		if (!channel.equals(ChannelEnum.Coupon)) {
			this.host.applyFilters(true);
		}else{
			switch (filter) {
			case Sorting:
				selectNearestRegion();
				break;
			case Location:
				resetToHottest();
				break;
			default:
				this.host.applyFilters(true);
				break;
			}
		}

	}

	/**
	 * Does something only when the Coupon sort is Nearest: it locates the device, maps its city to
	 * a coupon region and offers to select that region. Every path that stops early (no fix, no
	 * region, region already selected) still calls applyFilters.
	 */
	private void selectNearestRegion() {
		if( ! isSortingSelected(CouponSortingEnum.Nearest)) {
			this.host.applyFilters(true);
			return;
		}

		LocationUtility.requestLocation(getActivity(), LocationPolicy.Immediate, new LocationUtility.LocationCallback() {

			@Override
			public void onLocationResult(Location location) {
				if (location == null) {
					FilterFragment.this.host.applyFilters(true);
					return;
				}
				String currentCity = LocationUtility.getCity(location);
				final CouponChannel channel = (CouponChannel) FlyApp.getChannelCache().getChannel(ChannelEnum.Coupon);
				final CouponRegion region = channel.findBelongingRegion(currentCity);

				if (region == null) {
					FilterFragment.this.host.applyFilters(true);
					return;
				}

				// The device's region is already the selected location, so nothing is offered.
				if (locationOption.getSelectedIds().get(0) == region.getId()) {
					FilterFragment.this.host.applyFilters(true);
					return;
				}

				// Prompts only for a region the location option can select, and then filters are
				// applied only when the user confirms; otherwise they are applied at once.
				if (locationOption.canSelectRegion(region.getId())) {
					new AlertDialog.Builder(getActivity()).setTitle("")
					.setMessage(getString(R.string.changing_to_nearest)
							.replace("{city}", region.getName()))
					.setPositiveButton(getString(R.string.dialog_ok_confirm),
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							locationOption.select(region.getId());
							FilterFragment.this.host.applyFilters(true);
						}
					}).create().show();
				} else {
					FilterFragment.this.host.applyFilters(true);
				}

			}
		});
	}

	/**
	 * When the Coupon sort is Nearest and the newly chosen location is not the device's region,
	 * offers to switch the sort to Hottest; the message names the chosen region, not the device's.
	 */
	private void resetToHottest() {
		if( ! isSortingSelected(CouponSortingEnum.Nearest)) {
			this.host.applyFilters(true);
			return;
		}

		LocationUtility.requestLocation(getActivity(), LocationPolicy.Immediate, new LocationUtility.LocationCallback() {

			@Override
			public void onLocationResult(Location location) {
				if (location == null) {
					FilterFragment.this.host.applyFilters(true);
					return;
				}
				String currentCity = LocationUtility.getCity(location);
				final CouponChannel channel = (CouponChannel) FlyApp.getChannelCache().getChannel(ChannelEnum.Coupon);
				final CouponRegion region = channel.findBelongingRegion(currentCity);

				if (region == null) {
					FilterFragment.this.host.applyFilters(true);
					return;
				}

				// The location option's selected items must be Acquisition objects, or this cast
				// fails.
				final Acquisition selectedRegion = (Acquisition) locationOption.getSelectedItems().get(0);
				if (selectedRegion.getId() == region.getId()) {
					FilterFragment.this.host.applyFilters(true);
					return;
				}

				new AlertDialog.Builder(getActivity()).setTitle("")
				.setMessage(getString(R.string.changing_to_hottest)
						.replace("{city}", selectedRegion.getName()))
				.setPositiveButton(getString(R.string.dialog_ok_confirm),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sortOption.select(CouponSortingEnum.Hottest.getId());
						FilterFragment.this.host.applyFilters(true);
					}
				}).create().show();
			}
		});
	}

	/**
	 * Always false outside the Coupon channel; compares the first selected sort id, mapped through
	 * fromId, with the given value.
	 */
	private boolean isSortingSelected(CouponSortingEnum nearest) {
		if (channel.equals(ChannelEnum.Coupon)) {
			return CouponSortingEnum.fromId(sortOption.getSelectedIds().get(0)).equals(nearest);
		}
		return false;
	}

	// locationOption
	private void setupLocationFilter() {
		View container = findView(R.id.rlv_filter_location);
		List<?> options = presenter.getOptions(channel, FilterEnum.Location);
		// When there are no options, locationOption is not reassigned and may still belong to an
		// earlier channel; getSelections reads it only while this row is visible.
		if (options.size() == 0) {
			container.setVisibility(View.GONE);
		} else {
			container.setVisibility(View.VISIBLE);
			TextView textView = (TextView) container.findViewById(R.id.filter_location);
			locationOption = (FilterOptionView<FilterOption>) createOption(FilterEnum.Location, textView);
			container.setOnClickListener(locationOption);
		}
	}

	private void setupClassificationFilter() {
		View container = findView(R.id.rlv_filter_classification);
		List<?> options = presenter.getOptions(channel, FilterEnum.Classification);
		if (options.size() == 0) {
			container.setVisibility(View.GONE);
		} else {
			container.setVisibility(View.VISIBLE);
			TextView textView = (TextView) container.findViewById(R.id.filter_classification);
			classificationOption = (FilterOptionView<FilterOption>) createOption(FilterEnum.Classification, textView);
			container.setOnClickListener(classificationOption);
		}
	}



	/**
	 * The sort row is always shown and rebuilt, whatever its options; getSelections checks
	 * hasOptions instead of this row's visibility.
	 */
	private void setupSortFilter() {
		View container = findView(R.id.rlv_filter_sort);
		container.setVisibility(View.VISIBLE);

		TextView textView = (TextView) container.findViewById(R.id.filter_sort);

		sortOption = (FilterOptionView<FilterOption>) createOption(FilterEnum.Sorting, textView);

		container.setOnClickListener(sortOption);
	}


	/**
	 * Every channel branch builds the same FilterOptionView for Location, Sorting and
	 * Classification and returns null for any other filter, such as Acquisition.
	 */
	private FilterOptionView<?> createOption(FilterEnum filtration, TextView text){
		FilterOptionView<?> option = null;
		switch (channel) {
			case Coupon:
				option = createCouponOption(filtration, text);
				break;
			case RFCard:
				option = createRfCardOption(filtration, text);
				break;
			default:
				option = createDefaultOption(filtration, text);
				break;
		}

		return option;
	}
	
	private FilterOptionView<Object> createDefaultOption(FilterEnum filtration, TextView text) {
		FilterOptionView<Object> option = null;
		switch (filtration) {
			case Location:
			case Sorting:
			case Classification:
				option = new FilterOptionView<Object>(getActivity(), this.channel, filtration, this, presenter, text);
				break;
			default://default option = null (no options)
				break;
		}
		return option;
	}

	private FilterOptionView<?> createCouponOption(FilterEnum filtration, TextView text){
		FilterOptionView<?> option = null;
		switch (filtration) {
			case Sorting:
				option = new FilterOptionView<>(getActivity(), this.channel, filtration, this, presenter, text);
				break;
			case Location:
				option = new FilterOptionView<>(getActivity(), this.channel, filtration, this, presenter, text);
				break;
			case Classification:
				option = new FilterOptionView<>(getActivity(), this.channel, filtration, this, presenter, text);
				break;
			default://default option = null (no options)
				break;
		}
		return option;
	}

    private FilterOptionView<?> createRfCardOption(FilterEnum filtration, TextView text){
        FilterOptionView<?> option = null;
        switch (filtration) {
            case Sorting:
                option = new FilterOptionView<>(getActivity(), this.channel, filtration, this, presenter, text);
                break;
            case Location:
				option = new FilterOptionView<>(getActivity(), this.channel, filtration, this, presenter, text);
				break;
            case Classification:
                option = new FilterOptionView<>(getActivity(), this.channel, filtration, this, presenter, text);
                break;
            default://default option = null (no options)
                break;
        }
        return option;
    }

	/**
	 * Coupon and RFCard never show acquisitions and drop any positions. Other channels hide the
	 * row when the cache has no acquisitions. With isClean false, earlier positions are kept.
	 */
	private void setupAcquisitionFilter(boolean isClean) {
		View container = findView(R.id.rlv_filter_acquisition);
		if (this.channel.equals(ChannelEnum.Coupon) || this.channel.equals(ChannelEnum.RFCard)) {
			container.setVisibility(View.GONE);
			acquisitionSelection.clear();
			return;
		}
		List<?> options = getAcquisitionOptions(FilterEnum.Acquisition);
		if (options.size() == 0) {
			container.setVisibility(View.GONE);
			acquisitionSelection.clear();
		} else {
			if (isClean) {
				acquisitionSelection.clear();
			}
			container.setVisibility(View.VISIBLE);
			TextView textView = (TextView) container.findViewById(R.id.filter_acquisition);
			// A new listener is attached at each setup, bound to the shared selection list and
			// this row's label.
			container.setOnClickListener(new AcquisitionClickListener(this, acquisitionSelection, textView));
		}
	}
	
	
	@SuppressWarnings("unchecked")
	public FilterSelections getSelections() {
		List<Integer> locations = Collections.emptyList();
		List<Integer> tentacles = Collections.emptyList();
		Integer sortId = 0;//default 

		
		if(findView(R.id.rlv_filter_location).getVisibility() == View.VISIBLE){
			locations = locationOption.getSelectedIds();
		}
		if(findView(R.id.rlv_filter_classification).getVisibility() == View.VISIBLE){
			tentacles = classificationOption.getSelectedIds();
		}
		if (hasOptions(FilterEnum.Sorting)) {
			List<Integer> ids = sortOption.getSelectedIds();
			sortId = ids.size() > 0 ? ids.get(0) : null;
		}

		List<Integer> acquisitions = collectAcquisitionIds();

		FilterSelections selections = new FilterSelections(
			this.channel, locations, tentacles, sortId, acquisitions);
		return selections;
	}

	/**
	 * Re-reads the acquisition list from the cache on each call. Each saved position must still be
	 * in range of that list, or get throws. Example: positions [0, 2] over items with ids 5, 7 and
	 * 9 give [5, 9].
	 */
	private ArrayList<Integer> collectAcquisitionIds() {
		ArrayList<Integer> result = new ArrayList<>();
		if (acquisitionSelection.size() > 0) {
			List<? extends Acquisition> acqList = getAcquisitionOptions(FilterEnum.Acquisition);
			for (Integer pos : acquisitionSelection) {
				result.add(acqList.get(pos).getId());
			}
		}
		return result;
	}

	@Override
	public void refreshResults() {
		// Refreshes reach the host also while the filter is hidden (FamilyMart).
		if (this.isAdded()) {
			this.host.applyFilters(true);
		}
	}

	private List<? extends Acquisition> getAcquisitionOptions(FilterEnum filter) {
		FilterChannel city = FlyApp.getChannelCache().getChannel(this.channel);
		if (city == null)
			return new ArrayList<>();
		return city.getAcquisitions();
	}
	
	private boolean hasOptions(FilterEnum filter){
		// Queries the presenter on every call.
		return presenter.getOptions(channel, filter).size() > 0;
	}


	@Override
	public void onFilterChanged(FilterChangeEvent event) {
		// Changes made while the fragment is not visible do not reach the host.
		if (this.isVisible()) {
			this.host.applyFilters(true);
		}
	}

	@Override
	public void onViewReady() {
		// The channel's options are loaded: the rows are built anew, also while hidden (FamilyMart).
		if ( ! isAdded()) {
			return;
		}
		setupLocationFilter();
		setupClassificationFilter();
		setupSortFilter();
		// Acquisition positions are cleared, since the loaded list may differ.
		setupAcquisitionFilter(true);
	}

	private void setFilterVisible(FilterEnum t, boolean isClean) {
		// true shows the row and false hides it.
		int state = isClean ? View.VISIBLE : View.GONE;
		switch (t) {
		case Sorting: findView(R.id.rlv_filter_sort).setVisibility(state); break;
		case Location: findView(R.id.rlv_filter_location).setVisibility(state); break;
		case Classification: findView(R.id.rlv_filter_classification).setVisibility(state); break;
		case Acquisition: findView(R.id.rlv_filter_acquisition).setVisibility(state); break;
		default: break;
			
		}
	}

}
