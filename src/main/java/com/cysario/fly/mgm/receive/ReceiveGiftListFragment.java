/*
 * Shows the user's received gifts in a pull-to-refresh RecyclerView and acts as the view side of a
 * GiftListPresenter. Row actions, sort choices and refresh requests are forwarded to the
 * presenter, which calls back into the GiftListView methods here to fill the list, report errors,
 * or open the detail, card preview and card editor screens. The layout is built in onCreateView
 * and the presenter in onActivityCreated, so the adapter and refresh layout already exist when the
 * presenter starts. The current status filter is kept in the fragment's arguments under "gtype"
 * and read when the presenter is made. Most entry points catch any exception and pass it to
 * ErrorLogger rather than letting it propagate.
 */
package com.cysario.fly.mgm.receive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.FlyBaseNavigationActivity;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.mgm.OptionDialogBuilder;
import com.cysario.fly.mgm.card.CardEditFragment;
import com.cysario.fly.mgm.card.CardPreviewActivity;
import com.cysario.fly.mgm.card.model.CardShowDTO;
import com.cysario.fly.mgm.receive.model.GiftStatusEnum;
import com.cysario.fly.mgm.receive.model.ReceiveGiftDTO;
import com.cysario.fly.order.ordercontent.OrderContentActivity;
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class ReceiveGiftListFragment extends com.cysario.fly.BaseVuFragment implements GiftListView {

    /**
     * Created in onActivityCreated with this fragment as its view; the receiver, listeners and
     * option dialog below all forward to it.
     */
    GiftListPresenter presenter;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private GiftListAdapter adapter;
    private TextView emptyView;

    /**
     * Built on the first showOrderTypeDialog call and kept, so later calls reuse the same dialog
     * and option listener.
     */
    private AlertDialog optionDialog;

    /**
     * Registered only between onResume and onPause. It skips the reload once the activity is
     * finishing, so no new request starts while the screen is going away.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (getActivity().isFinishing())
                    return;

                presenter.refreshGifts();
            } catch (Exception ae) {
                ErrorLogger.log(ae);
            }
        }
    };

    /**
     * The filter starts at None, so getGiftType has a value when onActivityCreated builds the
     * presenter.
     */
    public static ReceiveGiftListFragment newInstance(int pageTheme){
        ReceiveGiftListFragment fragment = new ReceiveGiftListFragment();
        fragment.setPageTheme(pageTheme);
        fragment.setGiftType(GiftStatusEnum.None);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflater is wrapped with the page theme, so the inflated layout takes that theme's
        // attributes.
        View view = createThemedInflater(getActivity(), getPageTheme())
                .inflate(R.layout.mgm_giftlist_fragment, container, false);
        setRootView(view);

        try {
            refreshLayout = (SwipeRefreshLayout) findView(R.id.srl_giftlist);
            // The spinner colours come from a resource array rather than being fixed here.
            refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_loading_colors));
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try{
                        reloadGifts();
                    } catch (Exception ae) {
                        ErrorLogger.log(ae);
                    }
                }
            });

            emptyView = (TextView)findView(R.id.tv_empty);

            recyclerView = (RecyclerView) findView(R.id.recyclerView);
            layoutManager = new LinearLayoutManager(getActivity());

            // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
            // relayout of the container.
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Row events from the adapter go to itemActionListener, which is defined near the end
            // of this class.
            adapter = new GiftListAdapter(itemActionListener, true);
            recyclerView.setAdapter(adapter);

            // Starts visible and stays so until appendGifts or refreshGiftList gets a non-empty list.
            emptyView.setVisibility(View.VISIBLE);

        } catch (Exception ae) {
            ErrorLogger.log(ae);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Built here rather than in onCreateView, because the view fields must already be set
            // before the presenter starts calling back. The filter is read from the arguments
            // through getGiftType.
            presenter = new GiftListPresenterImpl(this,
                    ServiceLocator.getGiftService(),
                    ServiceLocator.getCardService(),
                    getGiftType(),
                    GiftListAdapter.DEFAULT_MODE);
            presenter.start();
        } catch (Exception ae) {
            ErrorLogger.log(ae);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Paired with the unregister in onPause, so refresh broadcasts reach this list only
            // while it is resumed and the receiver is never left registered after a pause.
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_refreshpage");
            getActivity().registerReceiver(refreshReceiver, filter);
        } catch (Exception ae) {
            ErrorLogger.log(ae);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            getActivity().unregisterReceiver(refreshReceiver);
        } catch (Exception ae) {
            ErrorLogger.log(ae);
        }
    }

    @Override
    public void showStatusCounts(HashMap<GiftStatusEnum, Integer> statusHashMap) {
        try {
            // The map is passed to the adapter unchanged and is not read here.
            adapter.setStatusCounts(statusHashMap);
        } catch (Exception ae) {
            ErrorLogger.log(ae);
        }
    }

    @Override
    public void showGiftList(List<ReceiveGiftDTO> list, GiftStatusEnum type) {
        try {
            // The type is stored in both the arguments and the adapter before the list is applied,
            // so a later getGiftType returns the filter now on screen.
            setGiftType(type);
            adapter.setGiftType(type);
            appendGifts(list);
            // The text is chosen only for a non-null, empty list. For example, an empty list with
            // type Used shows the used-empty text, while None or any unlisted type falls to the
            // general empty message. A non-empty list keeps the old text, but appendGifts has
            // already hidden the view.
            if (list != null && list.size() == 0) {
                // set empty view messages
                switch (type) {
                    case New:
                        emptyView.setText(R.string.mgm_receive_new_empty);
                        break;
                    case Unused:
                        emptyView.setText(R.string.mgm_receive_unused_empty);
                        break;
                    case Used:
                        emptyView.setText(R.string.mgm_receive_used_empty);
                        break;
                    case Returned:
                        emptyView.setText(R.string.mgm_receive_returned_empty);
                        break;
                    case Overdue_Receive:
                        emptyView.setText(R.string.mgm_receive_expired_empty);
                        break;
                    case Overdue_Use:
                        emptyView.setText(R.string.mgm_receive_use_expired_empty);
                        break;
                    default:
                        emptyView.setText(R.string.mgm_giftlist_empty);
                        break;
                }
            }
        } catch (Exception ae) {
            ErrorLogger.log(ae);
        }
    }

    @Override
    public void appendGifts(List<ReceiveGiftDTO> list) {
        // Stops the spinner, clears any RpcFailed notice left by showLoadFailed, and then hands
        // the list to the adapter. The empty view shows for zero items and hides otherwise: 0
        // items gives VISIBLE, 3 items gives GONE.
        try {
            // update adapter
            refreshLayout.setRefreshing(false);
            dismissInformation(FlyBaseActivity.InformationType.RpcFailed);
            adapter.setGifts(list);
            adapter.refresh();
            if (list.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }

        } catch (Exception ae) {
            ErrorLogger.log(ae);
        }

    }

    @Override
    public void refreshGiftList(List<ReceiveGiftDTO> list, GiftStatusEnum type) {
        // Does the same adapter and empty-view update as appendGifts, but leaves any RpcFailed
        // notice in place and does not use the type argument.
        try {
            // update adapter
            refreshLayout.setRefreshing(false);
            adapter.setGifts(list);
            adapter.refresh();
            emptyView.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
        } catch (Exception ae) {
            ErrorLogger.log(ae);
        }
    }

    @Override
    public void openGiftDetail(ReceiveGiftDTO item) {
        try {
            // Opens the order content screen, passing the gift under
            // "OrderContentActivity.giftdto" and the coupon-detail string as its title.
            Intent intent = new Intent(getActivity(), OrderContentActivity.class);
            intent.putExtra("OrderContentActivity.giftdto", item);
            intent.putExtra("OrderContentActivity.title", getString(R.string.mgm_coupondetail));
            startActivity(intent);
        } catch (Exception ae) {
            ErrorLogger.log(ae);
        }
    }

    @Override
    public void openCardPreview(CardShowDTO cardDTO) {
        try {
            // The sender name becomes the page title and the preview flag is cleared before
            // launch. The result returns to onActivityResult under request code 123.
            cardDTO.setPageTitle(cardDTO.getSenderName());
            cardDTO.setPreview(false);

            Intent intent = new Intent(getActivity(), CardPreviewActivity.class);
            intent.putExtra("data", cardDTO);
            startActivityForResult(intent, 123);
        } catch (Exception ae) {
            ErrorLogger.log(ae);
        }
    }

    @Override
    public void openCardPreviewForReply(CardShowDTO dto) {
        try {
            // Set up the same way as openCardPreview, but launched with request code 456, so the
            // 123 branch of onActivityResult does not run for it.
            dto.setPageTitle(dto.getSenderName());
            dto.setPreview(false);

            Intent intent = new Intent(getActivity(), CardPreviewActivity.class);
            intent.putExtra("data", dto);
            startActivityForResult(intent, 456);
        } catch (Exception ae) {
            ErrorLogger.log(ae);
        }
    }

    @Override
    public void openNewCardEditor(String msg_id, String targetName) {
        // Differs from openReplyCardEditor only in passing true as the third newInstance argument.
        CardEditFragment fragment =
                CardEditFragment.newInstance(msg_id, targetName, true, getPageTheme());
        showCardEditor(fragment);
    }

    @Override
    public void openReplyCardEditor(String msg_id, String targetName) {
        CardEditFragment fragment =
                CardEditFragment.newInstance(msg_id, targetName, false, getPageTheme());
        showCardEditor(fragment);
    }

    /**
     * The editor shares this fragment's loading state, and its results go to the parent fragment
     * under request code 457, not to this fragment. replaceFragment receives the action bar title
     * as it was before the title is changed below.
     */
    public void showCardEditor(CardEditFragment cardEditFragment) {
        try {
            cardEditFragment.setLoadingState(getLoadingState());
            cardEditFragment.setTargetFragment(getParentFragment(), 457);
            FragmentNavigator.replaceFragment(getActivity(), getLoadingState(),
                    cardEditFragment, getActionBarTitle());

            setActionBarTitleRes(R.string.mgm_title_select_card);
            if (getActivity() instanceof FlyBaseNavigationActivity) {
                ActionBarDrawerToggle actionbar = ((FlyBaseNavigationActivity) getActivity()).getDrawerToggle();
                if (actionbar != null) {
                    actionbar.a(false);
                    // Toolbar navigation clicks are routed to the activity's back press while the
                    // editor is shown.
                    actionbar.setToolbarNavigationClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                getActivity().onBackPressed();
                            } catch(Exception ae) {
                                ErrorLogger.log(ae);
                            }
                        }
                    });
                }
                getActionBar().b(true);
            }
        } catch(Exception ae) {
            ErrorLogger.log(ae);
        }
    }

    @Override
    public void showLoadFailed() {
        try {
            refreshLayout.setRefreshing(false);
            showInformation(FlyBaseActivity.InformationType.RpcFailed);
            Toast.makeText(getActivity(), R.string.fail_internet_try_later, Toast.LENGTH_SHORT).show();
        } catch (Exception ae) {
            ErrorLogger.log(ae);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // for card preview
        if(requestCode == 123 && resultCode == Activity.RESULT_OK) {
            try {
                if(data != null) {
                    CardShowDTO cardShowDTO = (CardShowDTO) data.getSerializableExtra("data");
                    int isNewCard = data.getIntExtra("reply_type", 0);
                    if(isNewCard != 1) {
                        openNewCardEditor(cardShowDTO.getId(), cardShowDTO.getSenderName());
                    } else {
                        openReplyCardEditor(cardShowDTO.getId(), cardShowDTO.getSenderName());
                    }
                } else {
                    // no card data returned, reload the list
                    presenter.refreshGifts();
                }

            } catch (Exception ae) {
                ErrorLogger.log(ae);
            }
        }
    }

    @Override
    public void showOrderTypeDialog() {
        try {
            if (optionDialog == null)
                optionDialog = new OptionDialogBuilder(getActivity())
                    .createOptionDialog(getString(R.string.mgm_option_title), getString(R.string.mgm_option_ordertype), getResources().getStringArray(R.array.mgm_receivegiftlist_order), getString(R.string.dialog_ok_confirm), new OptionDialogBuilder.OptionSelectListener() {
                        @Override
                        public void onOptionSelected(int index) {
                            // Selected indexes 0 to 3 map to date descending, date ascending,
                            // amount and expire date. Any other index does nothing, and each sort
                            // has its own catch.
                            switch (index) {
                                case 0:
                                    try{
                                        presenter.sortByDateDesc();
                                    } catch (Exception ae) {
                                        ErrorLogger.log(ae);
                                    }
                                    break;
                                case 1:
                                    try{
                                        presenter.sortByDateAsc();
                                    } catch (Exception ae) {
                                        ErrorLogger.log(ae);
                                    }
                                    break;
                                case 2:
                                    try{
                                        presenter.sortByAmount();
                                    } catch (Exception ae) {
                                        ErrorLogger.log(ae);
                                    }
                                    break;
                                case 3:
                                    try{
                                        presenter.sortByExpireDate();
                                    } catch (Exception ae) {
                                        ErrorLogger.log(ae);
                                    }
                                    break;
                            }
                        }
                    });

            // A dialog that is already open is dismissed and shown again rather than a second one
            // being stacked.
            if (optionDialog.isShowing())
                optionDialog.dismiss();
            optionDialog.show();
        } catch (Exception ae) {
            ErrorLogger.log(ae);
        }
    }

    @Override
    public void showNewGiftAlert(int count) {
        try {
            new AlertDialog.Builder(getActivity())
                    .a(getString(R.string.mgm_alert_newgift_title, count))
                    .b(R.string.mgm_alert_newgift_content)
                    .c(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ask the receive list to switch pages
                            try {
                                // Sends "action_toreceivelist" with extra topage=1; whichever
                                // receiver handles that action acts on the page value.
                                Intent intent = new Intent();
                                intent.setAction("action_toreceivelist");
                                intent.putExtra("topage", 1);
                                getActivity().sendBroadcast(intent);
                            } catch (Exception ae) {
                                ErrorLogger.log(ae);
                            }

                            try {
                                AnalyticsTracker.sendEventNoParams("新禮物提醒", "確認");
                            } catch (Exception ae) {
                                ErrorLogger.log(ae);
                            }
                        }
                    })
                    .b().show();

            try {
                // Logs the shown event with the count as its label, after the dialog has been
                // shown.
                AnalyticsTracker.sendEventWithPairs("新禮物提醒", "顯示", "label", String.valueOf(count));
            } catch (Exception ae) {
                ErrorLogger.log(ae);
            }

        } catch (Exception ae) {
            ErrorLogger.log(ae);
        }
    }

    @Override
    public void showErrorMessage(String message) {
        try {
            // A null or empty message falls back to the generic try-later text.
            if (StringUtils.isNullOrEmpty(message)) {
                Toast.makeText(getActivity(), R.string.fail_internet_try_later, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ae) {
            ErrorLogger.log(ae);
        }
    }

    /**
     * Adapter positions are one higher than the presenter's indexes, so every row callback here
     * except onFilterChanged subtracts 1. For example, adapter position 3 becomes presenter index
     * 2, and position 0 would give -1.
     */
    GiftListAdapter.ItemActionListener itemActionListener = new GiftListAdapter.ItemActionListener() {

        @Override
        public void onOpenItem(int position) {
            try {
                presenter.openGift(position - 1);
            } catch (Exception ae) {
                ErrorLogger.log(ae);
            }
        }

        @Override
        public void onFilterChanged(GiftStatusEnum type) {
            try {
                // The status is passed through as is, with no offset.
                presenter.filterByStatus(type);
            } catch(Exception ae) {
                ErrorLogger.log(ae);
            }

        }

        @Override
        public void onUseItem(int position) {
            try {
                presenter.useGift(position - 1);
            } catch(Exception ae) {
                ErrorLogger.log(ae);
            }
        }

        @Override
        public void onReturnItem(int position) {
            try {
                presenter.returnGift(position - 1);
            } catch(Exception ae) {
                ErrorLogger.log(ae);
            }
        }

        @Override
        public void onOpenItemDetail(int position) {
            try {
                // Makes the same presenter call as onOpenItem.
                presenter.openGift(position - 1);
            } catch(Exception ae) {
                ErrorLogger.log(ae);
            }
        }

        @Override
        public void onReceiveItem(int position) {
            try {
                presenter.receiveGift(position - 1);
            } catch(Exception ae) {
                ErrorLogger.log(ae);
            }
        }

        @Override
        public void onDeleteItem(int position) {
            try {
                presenter.deleteGift(position - 1);
            } catch(Exception ae) {
                ErrorLogger.log(ae);
            }
        }
    };

    /**
     * Forwards any click to presenter.loadMore; the clicked view is not read.
     */
    View.OnClickListener bottomClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                presenter.loadMore();
            } catch(Exception ae) {
                ErrorLogger.log(ae);
            }
        }
    };

    /**
     * Used by pull-to-refresh. Unlike most entry points, it has no catch of its own, so its
     * callers handle failures, as the refresh listener does.
     */
    public void reloadGifts() {
        presenter.refreshGifts();
    }

    public void setGiftType(GiftStatusEnum type) {

        // A null type is stored as None, so the "gtype" key only ever holds a GiftStatusEnum from
        // this setter.
        if (type == null)
            getArguments().putSerializable("gtype", GiftStatusEnum.None);
        else
            getArguments().putSerializable("gtype", type);
    }

    public GiftStatusEnum getGiftType() {
        Serializable obj = getArguments().getSerializable("gtype");
        // Returns None when nothing is stored. The cast relies on "gtype" holding a
        // GiftStatusEnum, which setGiftType keeps true.
        return (obj == null) ? GiftStatusEnum.None : (GiftStatusEnum) obj;
    }

}
