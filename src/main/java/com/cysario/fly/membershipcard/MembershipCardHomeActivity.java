/*
 * Hosts the membership card home and passes its user actions to MembershipCardHomePresenterImpl,
 * which calls back through MembershipCardHomeView2 to fill the adapters, the location picker and
 * the title. The presenter is built last in initContent, after every view and listener exists, and
 * onViewShown starts the loading. Group lists are fragments added over the home on the back stack,
 * each named by its title, so back pops them and the back-stack listener restores the title. The
 * location picker and the category list are overlays that back closes first.
 */
package com.cysario.fly.membershipcard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.ChannelLocationPrefs;
import com.cysario.fly.deal.channel.model.RFCardLoaderImpl;
import com.cysario.fly.membershipcard.brand.model.MembershipCardBrandDTO;
import com.cysario.fly.membershipcard.detail.MembershipCardDetailActivity;
import com.cysario.fly.membershipcard.model.MembershipCardCategoryListDTO;
import com.cysario.fly.membershipcard.model.MembershipCardRecommendListDTO;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.widget.RubberView;
import com.teldebex.e7plife.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The membership card home (熟客卡): the brand banner, the recommended cards of each category, the
 * location picker and the category list. A category's card groups open in
 * MembershipCardGroupListFragment on top of the home; a card group opens its detail screen.
 * Extra "ChannelActivity.Channel" (the RFCard channel).
 */
public class MembershipCardHomeActivity extends FlyBaseToolbarActivity implements MembershipCardHomeView2,
        MembershipCardHomeAdapter.HomeListener {

    private MembershipCardHomePresenter presenter;
    private MembershipCardHomeAdapter homeAdapter;
    private MembershipCardCategoryAdapter categoryAdapter;
    private ProgressDialog progressDialog;
    private TextView locationText;
    private RubberView<RubberView.SimpleDataItem> locationPicker;
    private RecyclerView categoryList;
    /**
     * The location the shown category list was loaded for; a tap on a category opens its groups
     * for this location.
     */
    private int categoryLocationId;
    /**
     * The channel name from showLocation, which becomes the title again once the back stack is
     * empty.
     */
    private String channelTitle;

    @Override
    public void initContent(ViewGroup container) {
        FrameLayout layout = container.findViewById(R.id.container);
        layout.addView(View.inflate(this, R.layout.membershipcard_home_activity, null));

        locationText = findViewById(R.id.tv_membershipcard_home_location);
        locationPicker = findViewById(R.id.rubber_membershipcard_home_location);
        categoryList = findViewById(R.id.rv_membershipcard_home_category);
        ImageView categoryIcon = findViewById(R.id.iv_membershipcard_home_category);
        TextView regularStores = findViewById(R.id.tv_membershipcard_home_regular);
        RecyclerView homeList = findViewById(R.id.rv_membershipcard_home);

        homeAdapter = new MembershipCardHomeAdapter();
        homeAdapter.setListener(this);
        homeList.setLayoutManager(new LinearLayoutManager(this));
        homeList.setAdapter(homeAdapter);

        categoryAdapter = new MembershipCardCategoryAdapter();
        categoryAdapter.setCategoryClickListener(new MembershipCardCategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(int position, MembershipCardCategoryListDTO category) {
                // The list is hidden before the group list opens, so back from the groups returns
                // to the home and not to the list.
                categoryList.setVisibility(View.GONE);
                showGroupList(category.getName(), categoryLocationId, category.getId());
            }
        });
        categoryList.setLayoutManager(new LinearLayoutManager(this));
        categoryList.setAdapter(categoryAdapter);

        locationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter is told whether the picker is already open, so the same tap can
                // open or close it.
                presenter.onLocationIconClick(locationPicker.getVisibility() == View.VISIBLE);
            }
        });
        categoryIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open list is closed right here; otherwise the presenter loads the categories,
                // and showCategories makes the list visible.
                if (categoryList.getVisibility() == View.VISIBLE) {
                    categoryList.setVisibility(View.GONE);
                } else {
                    presenter.onCategoryIconClick();
                }
            }
        });
        regularStores.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onRegularStoreClick(0);
            }
        });
        locationPicker.setRubberOnClickListener(new RubberView.SelectionListener() {
            @Override
            public void onScrollIdle() {
            }

            @Override
            public void onSelectionChanged(List<? extends RubberView.DataItem> selectedItems) {
                // Every change of selection goes to the presenter; the finished selection goes to
                // onClassificationEnd.
                presenter.onLocationSelected(selectedItems);
            }

            @Override
            public void onSelectionComplete(List<? extends RubberView.DataItem> selectedItems) {
                presenter.onClassificationEnd(selectedItems);
            }

            @Override
            public void onReset() {
                hideLocationPicker();
            }
        });

        // back from a group list: the title of the list beneath, or the channel's name on the home
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            // Each entry's name is the title given in showGroupList. With two lists open, popping
            // one leaves a count of 1 and the title of entry 0; popping the last one brings back
            // the channel title.
            int count = getSupportFragmentManager().getBackStackEntryCount();
            setTitle(count == 0 ? channelTitle : getSupportFragmentManager().getBackStackEntryAt(count - 1).getName());
        });

        presenter = new MembershipCardHomePresenterImpl(this, new RFCardLoaderImpl(),
                ModelFactory.createCardBrandModel(), ModelFactory.createMembershipCardItemModel(),
                ChannelLocationPrefs.getFilterSelections(ChannelEnum.RFCard));
        presenter.onViewShown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover an activity destroyed before initContent created the adapter and
        // the presenter.
        if (homeAdapter != null) {
            homeAdapter.release();
        }
        // the presenter lets go of this view and its loader
        if (presenter != null) {
            presenter.onAttach();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost overlay first: the picker, then the category list, then the
        // default handling, which pops an open group list before it leaves the screen.
        if (locationPicker != null && locationPicker.getVisibility() == View.VISIBLE) {
            hideLocationPicker();
        } else if (categoryList != null && categoryList.getVisibility() == View.VISIBLE) {
            categoryList.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /** Shows one category's card groups over the home, on the back stack. */
    private void showGroupList(String title, int locationId, int categoryId) {
        try {
            // Add rather than replace keeps the home beneath, and the title passed to
            // addToBackStack becomes the entry name that the back-stack listener reads.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_membershipcard_home_group_list,
                            MembershipCardGroupListFragment.newInstance(locationId, categoryId, getThemeResId()))
                    .addToBackStack(title)
                    .commit();
            setTitle(title);
        } catch (Exception e) {
            // A commit that throws, for instance one made after the state is saved, is logged, and
            // the title stays as it was.
            LogUtils.logException(e);
        }
    }

    private void openDetail(int groupId, String title) {
        Intent intent = new Intent(this, MembershipCardDetailActivity.class);
        // The detail screen gets the group id and its page title under these keys.
        intent.putExtra("groupId", groupId);
        intent.putExtra("pageTitle", title);
        startActivity(intent);
    }

    /* ---------- MembershipCardHomeView2 ---------- */

    @Override
    public void onResult(String message, boolean cancelable) {
        // Only one dialog shows at a time: a call while it is showing does nothing, and a
        // dismissed dialog is replaced by a new one.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = AlertDialogHelper.createProgressDialog(this);
            progressDialog.show();
        }
    }

    @Override
    public void onCancel() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showRecommendations(List<MembershipCardBrandDTO> brands, MembershipCardRecommendListDTO recommendList, boolean recommendEmpty) {
        homeAdapter.setBrands(brands);
        // A null recommendation list gives the adapter null items. The placeholder follows
        // recommendEmpty alone, and one notify redraws the list after all three are set.
        homeAdapter.setItems(recommendList == null ? null : recommendList.getCategoryList());
        homeAdapter.setPlaceholderVisible(recommendEmpty);
        homeAdapter.notifyDataSetChanged();
    }

    @Override
    public void showBrand(MembershipCardBrandDTO brand) {
        openDetail(brand.getGroupId(), brand.getBrandName());
    }

    @Override
    public void showLocation(String channelName, String locationName) {
        channelTitle = channelName;
        setTitle(channelName);
        locationText.setText(locationName);
    }

    @Override
    public void showCategories(int locationId, ArrayList<MembershipCardCategoryListDTO> categories, String imgUrl) {
        // Kept for the category click listener, which opens groups for this location.
        categoryLocationId = locationId;
        categoryAdapter.setItems(categories);
        categoryAdapter.notifyDataSetChanged();
        categoryList.setVisibility(View.VISIBLE);
    }

    @Override
    public void showLocationPicker() {
        locationPicker.setVisibility(View.VISIBLE);
    }

    @Override
    public void selectLocationPath(ArrayDeque<Integer> path) {
        // The default path is set before selection starts, so the picker opens on that path.
        locationPicker.setDefaultSelect(path);
        locationPicker.startSelection();
    }

    @Override
    public void showAllBrands() {
        // All brands, like the regular stores, opens the group list for the channel's default
        // location with category 0.
        showGroupList(getString(R.string.membershipcard_all_brands), ChannelLocationPrefs.getDefaultLocationId(ChannelEnum.RFCard), 0);
    }

    @Override
    public void hideLocationPicker() {
        locationPicker.setVisibility(View.GONE);
    }

    @Override
    public void showLocationMap(HashMap<Integer, HashMap<String, List<RubberView.SimpleDataItem>>> locationMap) {
        // Levels are looked up by index from 0 to size - 1, so the map's keys must be those
        // numbers: keys 0, 1 and 2 fill three picker levels.
        for (int level = 0; level < locationMap.size(); level++) {
            locationPicker.setDataMap(level, locationMap.get(level));
        }
    }

    @Override
    public void showRegularStores(int position, String currentTitle) {
        showGroupList(currentTitle, ChannelLocationPrefs.getDefaultLocationId(ChannelEnum.RFCard), 0);
    }

    @Override
    public void showCategoryList(String currentTitle, int locationId, int categoryId) {
        showGroupList(currentTitle, locationId, categoryId);
    }

    /* ---------- MembershipCardHomeAdapter.HomeListener ---------- */

    @Override
    public void onReloadClick() {
        presenter.onRefresh();
    }

    @Override
    public void onViewAllClick() {
        presenter.showEmpty();
    }

    @Override
    public void onBrandClick(int position, MembershipCardBrandDTO brand) {
        presenter.showBrand(position, brand);
    }

    @Override
    public void onRecommendClick(String categoryName, int categoryId) {
        presenter.onCategoryShowAll(categoryName, categoryId);
    }

    @Override
    public void onGroupClick(int groupId) {
        // A group opened from the home gets an empty page title.
        openDetail(groupId, "");
    }
}
