/*
 * Android fragment that serves as the view for a presenter managing the user's membership card
 * groups: listing, removal in edit mode, drag reordering in sort mode, a sorting dialog and a map
 * mode. Initial data arrives as a serialized list DTO in the arguments; if present, its user card
 * list goes to the presenter, otherwise the presenter refreshes. User input (swipe refresh, card
 * taps, footer buttons, menu items, sorting picks) is forwarded to the presenter, which calls back
 * through the view methods to show cards, switch modes, open dialogs and start activities. Menu
 * item visibility is changed both by the menu listeners and by setEditMode, setSortMode and
 * restoreMenu, so those must stay in step. The adapter and drag callback are created together on
 * the first showCards call.
 */
package com.cysario.fly.membershipcard.usermembershipcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.ChannelEnum;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LocationUtility;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.deal.channel.model.RFCardFilterData;
import com.cysario.fly.membershipcard.CardDividerDecoration;
import com.cysario.fly.membershipcard.CardFilterDialog;
import com.cysario.fly.membershipcard.MembershipCardHomeActivity;
import com.cysario.fly.membershipcard.detail.MembershipCardDetailActivity;
import com.cysario.fly.membershipcard.map.MapActivity;
import com.cysario.fly.membershipcard.model.MembershipCardGroupDTO;
import com.cysario.fly.membershipcard.model.UserMembershipCardListDTO;
import com.cysario.fly.oldprojectcode.AlertDialogBuilder;
import com.teldebex.e7plife.R;

import java.util.List;

public class UserMembershipCardListFragment extends BaseFragment implements UserMembershipCardView {

    /**
     * The DTO goes into the arguments bundle under the key that onCreateView reads back; the page
     * theme is set on the instance through setPageTheme rather than stored in the bundle.
     */
    public static UserMembershipCardListFragment newInstance(UserMembershipCardListDTO dto, int pageTheme) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("MemberShipCardList", dto);
        UserMembershipCardListFragment fragment = new UserMembershipCardListFragment();
        fragment.setArguments(bundle);
        fragment.setPageTheme(pageTheme);

        return fragment;
    }

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView cardList;

    private TableRow deleteFooter;
    private Button deleteButton;
    private Button cancelButton;
    private FloatingActionButton addButton;

    /**
     * Created in onCreate; the listeners below that null-check it tolerate events arriving before
     * then, while the menu, filter and dialog listeners assume it exists.
     */
    private UserMembershipCardPresenter presenter = null;

    /**
     * Read from the arguments in onCreateView; null makes onActivityCreated ask the presenter to
     * refresh instead of loading these cards.
     */
    private UserMembershipCardListDTO userCardData;

    //*********  Adapter  *************
    private UserCardAdapter cardAdapter;

    //***********   Menu   *************
    private MenuItem editItem;
    private MenuItem finishItem;
    private MenuItem sequenceItem;
    private MenuItem mapItem;
    private MenuItem moreItem;

    //******** Filter *****************
    private CardFilterDialog filterDialog;

    /**
     * Null until the first showCards call, which creates it together with cardAdapter; finishing
     * sort mode asks it whether any card was moved.
     */
    private CardSortCallback dragCallback;

    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (presenter != null) {
                presenter.refresh();
            }
        }
    };

    /**
     * Positions come from the adapter and are passed on unchanged; a long click is deliberately
     * ignored.
     */
    private UserCardAdapter.CardActionListener cardActionListener = new UserCardAdapter.CardActionListener() {
        @Override
        public void onCardClick(int position) {
            if (presenter != null) {
                presenter.onCardClick(position);
            }
        }

        @Override
        public void onCardLongClick(int position) {

        }

        @Override
        public void onCardActionClick(int position) {
            if (presenter != null) {
                presenter.onCardActionClick(position);
            }
        }

        @Override
        public void onCardSelected(int from, int to, boolean selected) {
            if (presenter != null) {
                presenter.onCardSelected(from, to, selected);
            }
        }
    };

    /**
     * One listener serves the cancel, delete and add buttons, dispatching on the clicked view's
     * id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.usermembershipcard_btn_cancel:
                    if (presenter != null) {
                        presenter.onCancelClick();
                    }
                    break;
                case R.id.usermembershipcard_btn_delete:
                    if (presenter != null) {
                        presenter.onDeleteClick();
                    }
                    break;
                case R.id.usermembershipcard_list_floating_btn:
                    if (presenter != null) {
                        presenter.onAddClick();
                    }
                    break;
            }
        }
    };

    private CardFilterDialog.FilterSelectListener filterSelectListener = new CardFilterDialog.FilterSelectListener() {
        @Override
        public void onFilterSelected(int position) {
            // No null check here: the dialog only exists after the presenter has asked for it
            // through showFilter.
            presenter.onSortingSelected(position);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only built when absent, so an instance that already has a presenter keeps it; its three
        // repositories come from ServiceLocator.
        if (presenter == null) {
            presenter = new UserMembershipCardPresenterImpl(this, ServiceLocator.provideUserCardRepository(),
                    ServiceLocator.provideUserCardSortRepository(), ServiceLocator.provideUserCardRemoveRepository());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called and none of the menu fields get set.
        setHasOptionsMenu(true);

        final View view = inflater.inflate(R.layout.usermembershipcardlist_fragment, container, false);
        // The root view is set before initViews, which looks up every widget with findView.
        setRootView(view);
        initViews();

        // Requires the arguments bundle that newInstance sets; the DTO inside it may still be
        // null.
        userCardData = (UserMembershipCardListDTO) getArguments().getSerializable("MemberShipCardList");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so userCardData is already read and the views exist when the
        // presenter calls showCards.
        if (userCardData != null) {
            presenter.loadCards(userCardData.getUserCardList());
        } else {
            presenter.refresh();
        }

    }

    @Override
    public void onDestroy() {
        // The presenter is told first, before the fragment's own teardown in super.onDestroy.
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    private void initViews() {

        refreshLayout = (SwipeRefreshLayout) findView(R.id.usermembershipcard_refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);

        cardList = (RecyclerView) findView(R.id.rv_usermembershipcard_list);
        cardList.setLayoutManager(new LinearLayoutManager(getActivity()));
        cardList.setItemAnimator(new DefaultItemAnimator());
        cardList.addItemDecoration(new CardDividerDecoration(getContext(), R.drawable.shape_divider_dc));

        deleteButton = (Button) findView(R.id.usermembershipcard_btn_delete);
        cancelButton = (Button) findView(R.id.usermembershipcard_btn_cancel);
        deleteFooter = (TableRow) findView(R.id.usermembershipcard_tr_delete_footer);

        addButton = (FloatingActionButton) findView(R.id.usermembershipcard_list_floating_btn);

        // Cancel, delete and add share clickListener; the refresh layout has its own listener.
        cancelButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);

        addButton.setOnClickListener(clickListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The listeners below refer to each other's items, which is fine because clicks only
        // arrive after this method has assigned all five fields.
        inflater.inflate(R.menu.rfcard_action, menu);

        if (menu != null) {
            editItem = menu.findItem(R.id.action_edit);
            editItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Entering edit mode hides every other action and shows only finish, which
                    // leads back out.
                    item.setVisible(false);
                    mapItem.setVisible(false);
                    moreItem.setVisible(false);
                    sequenceItem.setVisible(false);
                    finishItem.setVisible(true);
                    presenter.startEdit();

                    AnalyticsTracker.sendEventNoParams("我的熟客卡", "點擊移除");
                    return true;
                }
            });

            mapItem = menu.findItem(R.id.action_rfcards_map);
            mapItem.setVisible(true);
            mapItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    presenter.onMapClick();

                    AnalyticsTracker.sendEventNoParams("我的熟客卡", "切換地圖模式");
                    return true;
                }
            });

            moreItem = menu.findItem(R.id.action_more);
            moreItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    presenter.onMoreClick();

                    AnalyticsTracker.sendEventNoParams("我的熟客卡", "點擊更多(熟客卡)");
                    return true;
                }
            });

            finishItem = menu.findItem(R.id.action_finish);
            finishItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    // Finish ends either edit or sort mode, so it restores all four normal
                    // actions.
                    item.setVisible(false);
                    editItem.setVisible(true);
                    sequenceItem.setVisible(true);
                    mapItem.setVisible(true);
                    moreItem.setVisible(true);

                    // Save the new order only when cards were actually moved
                    if (dragCallback != null && dragCallback.isOrderChanged() && cardAdapter != null) {
                        presenter.saveSortOrder(cardAdapter.getCards());

                        AnalyticsTracker.sendEventNoParams("我的熟客卡", "完成切換排序");
                    }
                    // Called whether or not an order was saved, so the presenter can leave both
                    // edit and sort mode.
                    presenter.finishEdit();
                    return true;
                }
            });

            sequenceItem = menu.findItem(R.id.action_Sequence);
            sequenceItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Entering sort mode hides the other actions the same way edit mode does.
                    item.setVisible(false);
                    mapItem.setVisible(false);
                    moreItem.setVisible(false);
                    editItem.setVisible(false);
                    finishItem.setVisible(true);
                    presenter.startSort();

                    AnalyticsTracker.sendEventNoParams("我的熟客卡", "點擊排序");
                    return true;
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 17888 is the request code showGpsAlert uses when opening the location settings; on
        // return, a location is requested only if location is now enabled, otherwise nothing
        // happens.
        if (requestCode == 17888) {
            if (LocationUtility.isLocationEnabled(getActivity())) {
                LocationUtility.requestLocation(getActivity(), LocationUtility.LocationPolicy.Immediate, new LocationUtility.LocationCallback() {
                    @Override
                    public void onLocationResult(Location location) {
                        // The fix's latitude and longitude are handed to the presenter, which can
                        // then open the map.
                        presenter.onLocationUpdated(location.getLatitude(), location.getLongitude());
                    }
                });
            }
        }
    }

    @Override
    public Activity hostActivity() {
        return getActivity();
    }

    @Override
    public void showCards(List<MembershipCardGroupDTO> cardList) {
        // The first call builds the adapter, wires its listener and attaches an ItemTouchHelper
        // driven by CardSortCallback; later calls only swap the cards, so the callback stays bound
        // to the same adapter.
        if (cardAdapter == null) {
            cardAdapter = new UserCardAdapter(getContext(), cardList);
            cardAdapter.setCardActionListener(cardActionListener);
            this.cardList.setAdapter(cardAdapter);

            dragCallback = new CardSortCallback(cardAdapter);
            ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
            touchHelper.attachToRecyclerView(this.cardList);
        } else {
            cardAdapter.setCards(cardList);
        }
    }

    @Override
    public void openCardDetail(String title, int groupId) {
        Intent intent = new Intent(getActivity(), MembershipCardDetailActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("pageTitle", title);
        // Started from the host activity, so the result with request code 52017 goes to the
        // activity's onActivityResult, not to this fragment's.
        getActivity().startActivityForResult(intent, 52017);
    }

    @Override
    public void openCardHome() {
        Intent intent = new Intent(getActivity(), MembershipCardHomeActivity.class);
        // Opens the membership card home screen on the RFCard channel.
        intent.putExtra("ChannelActivity.Channel", ChannelEnum.RFCard);
        getActivity().startActivity(intent);
    }

    @Override
    public void setEditMode(boolean editMode) {
        // Does nothing before the first showCards, since both the adapter and the edit-mode
        // display depend on it.
        if (cardAdapter != null) {

            cardAdapter.setEditMode(editMode);

            editItem.setVisible(!editMode);
            finishItem.setVisible(editMode);

            // INVISIBLE keeps the add button's space in the layout while it is hidden.
            addButton.setVisibility(editMode ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void setSortMode(boolean sortMode) {
        if (cardAdapter != null) {

            // dragCallback is never null here, because showCards sets it in the same step as
            // cardAdapter.
            dragCallback.setSortEnabled(sortMode);

            cardAdapter.setSortMode(sortMode);

            sequenceItem.setVisible(!sortMode);
            finishItem.setVisible(sortMode);

            addButton.setVisibility(sortMode ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void setDeleteFooterVisible(boolean visible) {
        // GONE removes the footer from the layout, so the list takes its space when not deleting.
        deleteFooter.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void confirmRemove() {
        // The dialog cannot be dismissed by tapping outside, so only the two buttons close it and
        // only confirm removes the selected cards.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("您確定要移除已選擇的熟客卡?");
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                AnalyticsTracker.sendEventNoParams("我的熟客卡", "取消");
            }
        });

        builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                presenter.removeSelectedCards();

                AnalyticsTracker.sendEventNoParams("我的熟客卡", "確認移除");
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void resetUserCardData() {
        // Clears the card data cached in the host activity, but only when the host is
        // UserMembershipCardActivity; any other host is left alone.
        if (getActivity() instanceof UserMembershipCardActivity) {
            ((UserMembershipCardActivity) getActivity()).setUserCardData((UserMembershipCardListDTO) null);
        }
    }

    @Override
    public void openMap(double latitude, double longitude) {
        Intent intent = new Intent(getActivity(), MapActivity.class);
        // Extras tell MapActivity to show the user's own cards, centred on the given coordinates.
        intent.putExtra("key_map_title", "我的熟客卡");
        intent.putExtra("key_is_user_membershipcard_map", true);
        intent.putExtra("default_map_lat", latitude);
        intent.putExtra("default_map_lon", longitude);
        getActivity().startActivity(intent);
    }

    @Override
    public void showFilter(List<RFCardFilterData.RFCardSorting> sortingES, int position) {
        // One dialog is reused; its listener and sortings are reset on every call, and it is shown
        // only if not already visible, so repeated calls update it in place.
        if (filterDialog == null) {
            filterDialog = new CardFilterDialog(getActivity());
        }

        filterDialog.setFilterSelectListener(filterSelectListener);

        filterDialog.setSortings(sortingES, position);

        if (!filterDialog.isShowing()) {
            filterDialog.show();
        }
    }

    @Override
    public void showGpsAlert() {
        // Offers to open the system location settings; the next line's code 17888 brings the
        // result back to this fragment's onActivityResult.
        new AlertDialogBuilder(getActivity())
                .setTitle(getString(R.string.map_mode_gps_alert_title))
                .setMessage(getString(R.string.map_mode_gps_alert_message))
                .setButtons(getString(R.string.map_mode_gps_alert_go_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        Intent goGpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Started through the fragment rather than the activity so that this
                        // fragment receives the result.
                        startActivityForResult(goGpsIntent, 17888);
                    }
                }, getString(R.string.button_custom_dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void restoreMenu() {
        if (moreItem != null) {
            moreItem.setVisible(true);
        }

        if (mapItem != null) {
            mapItem.setVisible(true);
        }

        if (sequenceItem != null) {
            sequenceItem.setVisible(true);
        }

        if (editItem != null) {
            editItem.setVisible(true);
        }

        if (finishItem != null) {
            finishItem.setVisible(false);
        }
    }

    @Override
    public void showLoading(String message, boolean showLoading) {
        // Both arguments are ignored: it always shows the refresh spinner and disables the footer
        // buttons until hideLoading.
        refreshLayout.setRefreshing(true);
        setButtonsEnabled(false);
    }

    /**
     * Only the delete and cancel buttons are toggled; the add button stays as it is.
     */
    private void setButtonsEnabled(boolean enabled) {
        deleteButton.setEnabled(enabled);
        cancelButton.setEnabled(enabled);
    }

    @Override
    public void hideLoading() {
        refreshLayout.setRefreshing(false);
        setButtonsEnabled(true);
    }

    @Override
    public void showError(int type, int code, String message) {
        // The displayed text is built by StringUtils from the message, type and code, then shown
        // under the error title.
        String errorMessage = StringUtils.getErrorMessage(getActivity(), message, type, code);
        showDialog(getString(R.string.alert_title_error), errorMessage);
    }
}
