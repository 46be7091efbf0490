/*
 * Shows a customer-service conversation for either a general issue, looked up by service number,
 * or an order issue, looked up by order GUID. The issue type and key are read from the fragment
 * arguments. Once the activity exists, it builds a CrmIssuePresenter, which calls back through the
 * CrmCommunicateView methods to fill the message list, store order details, offer categories or
 * report errors. The send button either opens CrmQuestionContentFragment directly or first asks
 * the presenter for categories; choosing one in the dialog then opens that fragment. The question
 * fragment receives the presenter's request objects and, for order issues, the order id, name and
 * image in its arguments.
 */
package com.cysario.fly.crm.communicate;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.crm.CrmActivity;
import com.cysario.fly.crm.model.CRMIssueType;
import com.cysario.fly.crm.model.CategoryListItemDTO;
import com.cysario.fly.crm.model.CommunicateItemDTO;
import com.cysario.fly.crm.model.CreateIssueRequest;
import com.cysario.fly.crm.model.CreateOrderIssueRequest;
import com.cysario.fly.crm.model.IssueListItemDTO;
import com.cysario.fly.widget.AlertDialogBuilder;
import com.cysario.fly.widget.LabelListAdapter;
import com.teldebex.e7plife.R;

import java.util.List;

public class CrmCommunicateFragment extends BaseVuFragment implements CrmCommunicateView {

    /**
     * These argument keys are written by the factory methods and read by the private getters, so
     * both sides depend on these exact names.
     */
    private static String KEY_IS_NEW_ISSUE = "isNewIssue";
    private static String KEY_TYPE = "type";
    private static String KEY_ORDER_GUID = "orderGuid";
    private static String KEY_SERVICE_NO = "serviceNo";

    /**
     * Set by markSubmitting and cleared again in initViews. While it is true, a send click always
     * goes through category loading, even when messages exist.
     */
    private boolean submitting = false;
    private AlertDialogBuilder categoryDialog;
    private LabelListAdapter categoryAdapter;
    /**
     * Filled by the presenter through setOrderInfo. openQuestionFragment later copies any
     * non-empty values into the question fragment's arguments.
     */
    private String orderId;
    private String orderImageUrl;
    private String orderName;
    private CommunicateAdapter communicateAdapter;
    private CrmPresenter crmPresenter;

    private View orderHeaderView;
    private ImageView productImageView;
    private TextView issueNameView;
    private TextView orderNumberView;
    private TextView issueMessageView;

    private RecyclerView communicateRecycler;
    private TextView issueCompleteView;

    /**
     * Marks the issue as new and stores no key. As a result, loadIssueData skips loading for a
     * general issue, and the key getters return "".
     */
    public static CrmCommunicateFragment newIssueFragment(int type, int pageTheme) {
        CrmCommunicateFragment fragment = new CrmCommunicateFragment();
        fragment.setPageTheme(pageTheme);
        fragment.getArguments().putBoolean(KEY_IS_NEW_ISSUE, true);
        fragment.getArguments().putInt(KEY_TYPE, type);
        return fragment;
    }

    /**
     * Stores the key under the order GUID key for order issues, or under the service number key
     * for general issues. Any other type stores no key. The new-issue flag is not written, so
     * isNewIssue reads false.
     */
    public static CrmCommunicateFragment newFragmentForType(int type, String key, int pageTheme) {
        CrmCommunicateFragment fragment = new CrmCommunicateFragment();
        fragment.setPageTheme(pageTheme);
        fragment.getArguments().putInt(KEY_TYPE, type);
        if (type == CRMIssueType.OrderIssue.getTypeValue()) {
            fragment.getArguments().putString(KEY_ORDER_GUID, key);
        } else if (type == CRMIssueType.GeneralIssue.getTypeValue()) {
            fragment.getArguments().putString(KEY_SERVICE_NO, key);
        }
        return fragment;
    }

    /**
     * Stores both the service number and the order GUID whatever the type. initPresenter later
     * uses only the one that matches the type.
     */
    public static CrmCommunicateFragment newFragmentForIssue(int type, IssueListItemDTO issue, int pageTheme) {
        CrmCommunicateFragment fragment = new CrmCommunicateFragment();
        fragment.setPageTheme(pageTheme);
        fragment.getArguments().putBoolean(KEY_IS_NEW_ISSUE, false);
        fragment.getArguments().putInt(KEY_TYPE, type);
        fragment.getArguments().putString(KEY_SERVICE_NO, issue.getServiceNo());
        fragment.getArguments().putString(KEY_ORDER_GUID, issue.getOrderGuid());
        return fragment;
    }

    /**
     * onViewCreated runs before onActivityCreated, so the views and the adapter exist before the
     * presenter starts and calls back into them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        initViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.crm_communicate_fragment, container, false);
        setRootView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is built here rather than in onViewCreated, after the views from initViews
        // are in place.
        initPresenter();
    }

    private void setupToolbar() {
        this.setActionBarTitleRes(R.string.crm_communicate_title);
        ((CrmActivity) getActivity()).setToolbarMode(1);
    }

    private void initViews() {
        orderHeaderView = findView(R.id.includeOrderHeader);
        productImageView = (ImageView) findView(R.id.ivProductImg);
        issueNameView = (TextView) findView(R.id.tvIssueName);
        orderNumberView = (TextView) findView(R.id.tvOrderNumber);
        issueMessageView = (TextView) findView(R.id.tvIssueMsg);

        communicateRecycler = (RecyclerView) findView(R.id.rvCommunicate);
        communicateRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        communicateRecycler.addItemDecoration(
            new SpaceItemDecoration(
                (int) getResources().getDimension(R.dimen.space10),
                (int) getResources().getDimension(R.dimen.space24)
            )
        );
        communicateRecycler.setItemAnimator(new DefaultItemAnimator());
        // Calling this with null creates the adapter now, so the send listener can read its counts
        // before the presenter delivers any items.
        showCommunicateItems(null);

        submitting = false;
        Button replySendButton = (Button) findView(R.id.btnReplySend);
        replySendButton.setOnClickListener(sendClickListener);

        issueCompleteView = (TextView) findView(R.id.tvIssueComplete);
        showIssueComplete(false);
    }

    /**
     * Only the general and order types create a presenter. The start() call below needs one of
     * those two types to have been stored.
     */
    private void initPresenter() {
        int type = getIssueType();
        if (type == CRMIssueType.GeneralIssue.getTypeValue()) {
            crmPresenter = new CrmIssuePresenter(this, CRMIssueType.GeneralIssue);
            crmPresenter.setServiceNo(getServiceNo());
        } else if (type == CRMIssueType.OrderIssue.getTypeValue()) {
            crmPresenter = new CrmIssuePresenter(this, CRMIssueType.OrderIssue);
            crmPresenter.setOrderGuid(getOrderGuid());
        }

        crmPresenter.start();
    }

    /**
     * A new general issue has nothing to load, while an order issue is loaded by its GUID whether
     * or not it is new. The presenter also reaches this through reloadIssue.
     */
    private void loadIssueData() {
        int type = getIssueType();
        boolean isNewIssue = isNewIssue();

        if (type == CRMIssueType.GeneralIssue.getTypeValue()) {
            if (!isNewIssue) {
                crmPresenter.loadGeneralIssue(getServiceNo());
            }
        } else if (type == CRMIssueType.OrderIssue.getTypeValue()) {
            crmPresenter.loadOrderIssue(getOrderGuid());
        }
    }

    View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            ErrorLogger.logAndRecordMessage("crm communication item count=" + communicateAdapter.getItemCount());
            int type = getIssueType();
            // Any type other than the order type is treated as general for category loading.
            CRMIssueType issueType = CRMIssueType.GeneralIssue;
            if (type == CRMIssueType.OrderIssue.getTypeValue()) {
                issueType = CRMIssueType.OrderIssue;
            }
            // When messages already exist and nothing has been submitted, the category step is
            // skipped. Otherwise categories are requested from the presenter, and
            // showCategoryDialog is the view method that displays them.
            if (communicateAdapter.getMessageCount() != 0 && !submitting) {
                openQuestionFragment();
            } else {
                crmPresenter.loadCategories(issueType);
            }
        }
    };

    /**
     * Falls back to false when the flag was never stored, as happens with newFragmentForType.
     */
    private boolean isNewIssue() {
        return getArguments().getBoolean(KEY_IS_NEW_ISSUE, false);
    }

    private int getIssueType() {
        return getArguments().getInt(KEY_TYPE);
    }

    /**
     * A missing key yields "" rather than null, here and in getServiceNo.
     */
    private String getOrderGuid() {
        return getArguments().getString(KEY_ORDER_GUID, "");
    }

    private String getServiceNo() {
        return getArguments().getString(KEY_SERVICE_NO, "");
    }

    @Override
    public Context getViewContext() {
        return this.getContext();
    }

    @Override
    public void setOrderInfo(String imageUrl, String orderName, String orderId) {
        this.orderId = orderId;
        this.orderImageUrl = imageUrl;
        this.orderName = orderName;
    }

    /**
     * The dialog and its adapter are created once and then reused. Later calls only swap in the
     * new items and bind fresh listeners.
     */
    @Override
    public void showCategoryDialog(List<CategoryListItemDTO> categories) {
        if (categoryDialog == null) {
            categoryDialog = new AlertDialogBuilder(getActivity());
            categoryDialog.setCancelable(false);
            categoryDialog.setTitleText(getString(R.string.crm_msg_please_choice_category));
        }
        if (categoryAdapter == null) {
            categoryAdapter = new LabelListAdapter<CategoryListItemDTO>(getActivity(), categories, -1) {
                @Override
                public String getLabel(CategoryListItemDTO menuItem) {
                    // Each row is labelled with the category's parent name.
                    return menuItem.getParentName();
                }
            };
        } else {
            categoryAdapter.setItems(categories);
        }

        categoryDialog.setListAdapter(
            categoryAdapter,
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The analytics event and the selection sit inside the try, so a failure in
                    // either is logged and the dialog still closes and moves on.
                    try {
                        CategoryListItemDTO item = (CategoryListItemDTO) categoryAdapter.getItem(position);
                        if (item != null) {
                            AnalyticsTracker.sendEventWithPairs("客服中心_問題類別",
                                getIssueType() == CRMIssueType.GeneralIssue.getTypeValue()?"一般問題":"訂單問題",
                                new String[]{item.getParentName()});
                            crmPresenter.selectCategory(item);
                        }
                    } catch (Exception ex) {
                        ErrorLogger.logException(ex);
                    }
                    // These two calls run even when the item was null or an exception was thrown,
                    // so the question fragment can open without a category having been selected.
                    categoryDialog.dismiss();
                    openQuestionFragment();
                }
            }
        );
        categoryDialog.setNegativeButton(getString(R.string.button_custom_dialog_cancel), new AlertDialogBuilder.DialogButtonListener() {
            @Override
            public void onClick(AlertDialogBuilder dialog) {
                try {
                    AnalyticsTracker.sendEventWithPairs("客服中心_問題類別",
                        getIssueType() == CRMIssueType.GeneralIssue.getTypeValue()?"一般問題":"訂單問題",
                        new String[]{getString(R.string.button_custom_dialog_cancel)});
                } catch (Exception ex) {
                    ErrorLogger.logException(ex);
                }
                categoryDialog.dismiss();
            }
        });
        // categoryDialog is never null at this point. The isShowing check keeps a repeated call
        // from showing a dialog that is already visible.
        if (categoryDialog != null && !categoryDialog.isShowing()) {
            categoryDialog.show();
        }
    }

    /**
     * Takes from the presenter only the request that matches the type, and the other request stays
     * null. A type that is neither general nor order passes Unknown with both requests null.
     */
    void openQuestionFragment() {
        CrmQuestionContentFragment fragment;
        CRMIssueType issueType = CRMIssueType.Unknown;
        CreateIssueRequest issueRequest = null;
        CreateOrderIssueRequest orderIssueRequest = null;
        if (getIssueType() == CRMIssueType.GeneralIssue.getTypeValue()) {
            issueType = CRMIssueType.GeneralIssue;
            issueRequest = crmPresenter.getIssueRequest();
        } else if (getIssueType() == CRMIssueType.OrderIssue.getTypeValue()) {
            issueType = CRMIssueType.OrderIssue;
            orderIssueRequest = crmPresenter.getOrderIssueRequest();
        }

        fragment = CrmQuestionContentFragment.newInstance(
            issueType, issueRequest, orderIssueRequest, this.getPageTheme());
        //有訂單資訊者 注入訂單資訊
        if (issueType == CRMIssueType.OrderIssue) {
            // A fresh bundle replaces any arguments the new fragment had. Only non-empty order
            // fields are put into it, so the question fragment reads null for the missing ones.
            // These keys must match the ones read in CrmQuestionContentFragment.onViewCreated.
            Bundle args = new Bundle();
            if (orderId != null && !orderId.isEmpty()) {
                args.putString("order_id", orderId);
            }
            if (orderName != null && !orderName.isEmpty()) {
                args.putString("order_name", orderName);
            }
            if (orderImageUrl != null && !orderImageUrl.isEmpty()) {
                args.putString("order_image", orderImageUrl);
            }
            fragment.setArguments(args);
        }

        // Passes this fragment's loading state on, so the next screen uses the same state object.
        fragment.setLoadingState(this.getLoadingState());
        FragmentNavigator.replaceFragment(getActivity(), getLoadingState(), fragment, getActionBarTitle());
    }

    @Override
    public void showCommunicateItems(List<CommunicateItemDTO> items) {
        // The adapter is created on the first call, which comes from initViews with null items.
        // Every later call reuses it and only replaces the items.
        if (communicateAdapter == null) {
            communicateAdapter = new CommunicateAdapter(new CommunicateAdapter.CommunicateListener() {
                @Override
                public void onImageClick(String uri) {
                    if (!StringUtils.isNullOrEmpty(uri)) {
                        CrmShowImageFragment fragment = CrmShowImageFragment.newInstance(uri, CrmCommunicateFragment.this.getPageTheme());
                        FragmentNavigator.replaceFragment(getActivity(), getLoadingState(), fragment, CrmCommunicateFragment.this.getActionBarTitle());
                    }
                }

                @Override
                public void onCopyText(String message) {
                    if (!StringUtils.isNullOrEmpty(message)) {
                        // The text is copied into the clipboard with a null label. The device then
                        // vibrates for 100 ms and a short toast confirms the copy.
                        ClipboardManager cbm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        // 剪貼簿資料不帶標籤
                        ClipData clip = ClipData.newPlainText(null, message);
                        cbm.setPrimaryClip(clip);
                        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(100);
                        Toast.makeText(getActivity(), "已複製", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            communicateRecycler.setAdapter(communicateAdapter);
        }
        communicateAdapter.setItems(items);
        communicateAdapter.notifyDataSetChanged();
        // Runs only when more than one item arrived, passing the last adapter position. For
        // example, an adapter count of 5 passes 4.
        if (items != null && items.size() > 1) {
            communicateRecycler.b(communicateAdapter.getItemCount() - 1);
        }
    }

    @Override public void showIssueComplete(boolean isShow) {
    }

    /**
     * After this, the next send click goes to category loading even if messages exist.
     */
    @Override public void markSubmitting() {
        submitting = true;
    }

    /**
     * A reload requested by the presenter reuses the same argument-based choice as the first load.
     */
    @Override public void reloadIssue() {
        loadIssueData();
    }

    @Override public void refreshView() {
    }

    /**
     * 設定列表項目的左右與上下間距
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int horizontalSpace;
        private int verticalSpace;

        /**
         * The vertical space comes first in the parameters. initViews passes space10 as the
         * vertical space and space24 as the horizontal space.
         */
        public SpaceItemDecoration(int verticalSpace, int horizontalSpace) {
            this.horizontalSpace = horizontalSpace;
            this.verticalSpace = verticalSpace;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every item gets the horizontal space on both sides and the vertical space below it.
            // Only when parent.f(view) returns 0 does the item also get the vertical space on top.
            outRect.left = horizontalSpace;
            outRect.right = horizontalSpace;
            outRect.bottom = verticalSpace;
            if (parent.f(view) == 0) {
                outRect.top = verticalSpace;
            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled. Confirming it dismisses the dialog and goes back.
     */
    @Override public void showErrorDialog(String errorMessage) {
        AlertDialogBuilder ab = new AlertDialogBuilder(getActivity())
            .setMessageText(errorMessage)
            .setPositiveButton(
                getString(R.string.confirm),
                new AlertDialogBuilder.DialogButtonListener() {
                    @Override public void onClick(AlertDialogBuilder dialog) {
                        try {
                            // When isUnavailable() is true, the click does nothing and the dialog
                            // stays open.
                            if (isUnavailable()) {
                                return;
                            }
                            dialog.dismiss();
                            getActivity().onBackPressed();
                        } catch (Exception ex) {
                            ErrorLogger.logException(ex);
                        }
                    }
                }
            );
        ab.setCancelable(false);
        ab.show();
    }
}
