/*
 * Shows one region's and category's membership card groups in a refreshable list, acting as the
 * view that MembershipCardPresenterImpl drives. The region and category ids travel through the
 * fragment arguments into onCreate, where the presenter is made. onActivityCreated then hands
 * those ids and the default sort id to the presenter and starts the first load. The presenter
 * answers through onResult, onCancel, showGroups, showFilterDialog and openMap, while the floating
 * button, the map menu item and pull-to-refresh call back into it. Tapping a card opens its detail
 * page for a result, and a matching result reloads the list.
 */
package com.cysario.fly.membershipcard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.deal.channel.model.RFCardFilterData;
import com.cysario.fly.membershipcard.detail.MembershipCardDetailActivity;
import com.cysario.fly.membershipcard.map.MapActivity;
import com.cysario.fly.membershipcard.model.MembershipCardGroupDTO;
import com.cysario.fly.membershipcard.model.MembershipCardInfoDTO;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class MembershipCardGroupListFragment extends BaseFragment implements MembershipCardView {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private FloatingActionButton floatingButton;
    private MembershipCardPresenter presenter;
    private ProgressDialog progressDialog;
    private int regionId;//地區
    private int categoryId;
    /**
     * Built on the first showFilterDialog call and kept for the fragment's lifetime.
     */
    private CategoryFilterDialog filterDialog;

    /**
     * Sort id handed to the presenter at start; it matches the id of the first option in the
     * presenter's built-in sort list.
     */
    private int defaultSortId = 5;

    private MembershipCardCallback callback = new MembershipCardCallback() {
    };

    private View.OnClickListener floatingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.membershipcard_group_floating_btn) {
                presenter.showSortDialog();
            }
        }
    };

    /**
     * secondCategoryId only picks the page theme and is not stored. regionId and categoryId go
     * into the arguments and are read back in onCreate.
     */
    public static MembershipCardGroupListFragment newInstance(int regionId, int categoryId, int secondCategoryId) {

        MembershipCardGroupListFragment fragment = new MembershipCardGroupListFragment();
        // Must be set before onCreateView runs, since onCreateView inflates with getPageTheme().
        fragment.setPageTheme(secondCategoryId);
        // The ints are boxed as Integer values; Bundle.getInt in onCreate reads them back, and a
        // missing key reads as 0.
        fragment.getArguments().putSerializable("arg_region_id", regionId);
        fragment.getArguments().putSerializable("arg_category_id", categoryId);
        return fragment;
    }

    private void onRefresh() {
        presenter.loadGroupList();
    }

    SwipeRefreshLayout.OnRefreshListener refreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    MembershipCardGroupListFragment.this.onRefresh();
                    // The swipe indicator is turned off right away; the progress dialog opened
                    // through onResult covers the load instead.
                    refreshLayout.setRefreshing(false);
                }
            };


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates with the theme chosen by setPageTheme in newInstance.
        LayoutInflater inflate = createThemedInflater(getActivity(), getPageTheme());
        View view =
                inflate.inflate(R.layout.membershipcard_group_list_fragment, container, false);

        setRootView(view);
        initViews();
        refreshLayout = (SwipeRefreshLayout) findCachedView(R.id.pullToRefreshLayout);
        refreshLayout.setOnRefreshListener(refreshListener);
        // Lets onCreateOptionsMenu add the map action.
        setHasOptionsMenu(true);
        return view;
    }

    private void initViews() {

        recyclerView =
                (RecyclerView) findCachedView(R.id.rv_membershipcard_group_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Separates rows with the given divider drawable.
        recyclerView.addItemDecoration(
                new PaddingItemDecoration(getContext(), R.drawable.shape_divider_dc));
        floatingButton = (FloatingActionButton) findCachedView(R.id.membershipcard_group_floating_btn);
        floatingButton.setOnClickListener(floatingClickListener);
    }

    @Override
    public void onResult(String errorMessage, boolean success) {
        // The presenter calls onResult with false when a load starts, so false means a load is in
        // progress; each such call opens a new progress dialog.
        if (!success) {
            progressDialog = AlertDialogHelper.createProgressDialog(getActivity());
            progressDialog.show();
        } else {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    @Override
    public void onCancel() {
        // Called after each load ends, on both success and error, to close the latest progress
        // dialog.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the pending list request and releases the presenter's repositories.
        if (presenter != null) presenter.onComplete();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used when opening a card's detail page in showGroups; only a
        // result_type of 6 reloads the list.
        if (
                requestCode == 1 &&
                        resultCode == Activity.RESULT_OK
        ) {
            if (data != null && data.getIntExtra("result_type", 0) == 6) {
                presenter.refreshAfterResult();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        regionId = getArguments().getInt("arg_region_id");
        categoryId = getArguments().getInt("arg_category_id");
        // Keeps an existing presenter instead of replacing it if onCreate runs again on the same
        // instance.
        if (presenter == null) {
            presenter = new MembershipCardPresenterImpl(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate, so the presenter exists and the fields are already read from the
        // arguments.
        presenter.setArguments(regionId, categoryId, defaultSortId);
        // Each load begins by opening the progress dialog through onResult.
        presenter.loadGroupList();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.rfcards_action, menu);
        if (menu != null) {
            // Looks up the map action in the inflated menu and routes its click to the presenter.
            MenuItem mapItem = menu.findItem(R.id.action_rfcards_map);
            mapItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    presenter.switchToMap();
                    return true;
                }
            });
            MenuItem catItem = menu.findItem(R.id.action_rfcards_cat);
            // Hides the category action, so only the map action from this menu stays visible.
            catItem.setVisible(false);
        }
    }

    @Override
    public void openMap(int categoryId, double lat, double lon) {
        Intent mapIntent = new Intent(getActivity(), MapActivity.class);
        // lat and lon are 0.0 when the presenter found no store with valid coordinates.
        mapIntent.putExtra("Key_map_category_id", categoryId);
        mapIntent.putExtra("default_map_lat", lat);
        mapIntent.putExtra("default_map_lon", lon);
        getActivity().startActivity(mapIntent);
    }

    /**
     * 排序畫面
     */
    @Override
    public void showFilterDialog(List<RFCardFilterData.RFCardSorting> sortOptions, int defaultSortId) {
        // The dialog and its options are set up only on first use, so later calls reuse the first
        // sortOptions and ignore a changed defaultSortId.
        if (filterDialog == null) {
            filterDialog = new CategoryFilterDialog(getActivity());
            filterDialog.setCategoryListener(new CategoryFilterDialog.OnSortSelectedListener() {
                @Override
                public void onSortSelected(int selectedId) {
                }
            });
            filterDialog.showSortOptions(sortOptions, defaultSortId);
        }
        //是否有在畫面
        if (!filterDialog.isShowing()) {
            filterDialog.show();
        }
    }

    @Override
    public void showGroups(List<MembershipCardGroupDTO> groups) {
        // Copies each group's display fields into a MembershipCardInfoDTO so the recommend adapter
        // can show them; store lists are not copied.
        List<MembershipCardInfoDTO> cards = new ArrayList<>();
        for (MembershipCardGroupDTO group : groups) {
            MembershipCardInfoDTO card = new MembershipCardInfoDTO();
            card.setGroupId(group.getGroupId());
            card.setSellerName(group.getSellerName());
            card.setOfferDescription(group.getOfferDescription());
            card.setAvailiableService(group.getAvailableService());
            card.setBackgroundColor(group.getBackgroundColor());
            card.setIconImagePath(group.getIconImagePath());
            card.setBackgroundImagePath(group.getBackgroundImagePath());
            card.setSellerFullCardThumbnailPath(group.getSellerFullCardThumbnailPath());
            cards.add(card);
        }
        // A new adapter replaces the old one on every load.
        MembershipCardRecommendAdapter adapter = new MembershipCardRecommendAdapter();
        adapter.setItems(cards);
        adapter.setItemClickListener(new MembershipCardRecommendAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, MembershipCardInfoDTO item) {
                Intent intent = new Intent(getActivity(), MembershipCardDetailActivity.class);
                intent.putExtra("groupId", item.getGroupId());
                intent.putExtra("pageTitle", item.getSellerName());
                // Request code 1 lets onActivityResult pick out results that come from the detail
                // page.
                startActivityForResult(intent, 1);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void reload() {
        // Does nothing if called before onCreate has made the presenter.
        if (presenter != null)
            presenter.loadGroupList();
    }

}
