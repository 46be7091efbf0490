/*
 * Runs the customer-service conversation screen for one issue, either a general issue keyed by
 * service number or an order issue keyed by order GUID. The arguments bundle is the only source of
 * issue type, reference numbers and the new-issue flag. Startup runs in lifecycle order.
 * onViewCreated builds the list and reply button. onActivityCreated creates the presenter and asks
 * it for user info, and the presenter then calls showProgress, which loads the conversation. A
 * reply either asks for a category first or goes straight to submitIssue, which opens a
 * message-composing fragment built from the presenter's request.
 */
package com.cysario.fly.crm.communicate;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.crm.CrmActivity;
import com.cysario.fly.crm.model.CRMIssueType;
import com.cysario.fly.crm.model.CategoryListItemDTO;
import com.cysario.fly.crm.model.CommunicateItemDTO;
import com.cysario.fly.crm.model.CreateIssueRequest;
import com.cysario.fly.crm.model.CreateOrderIssueRequest;
import com.cysario.fly.crm.model.IssueListItemDTO;
import com.cysario.fly.widget.ObjectListAdapter;
import com.cysario.fly.widget.PopDialog;
import com.teldebex.e7plife.R;

import java.util.List;

/**
 * Implements CrmIssueView so the presenter can drive list, banner, error and category callbacks
 * back into this fragment.
 */
public class CommunicateFragment extends ProgressFragment implements
        CrmIssueView {
    /**
     * Keys into getArguments(); each factory writes them and the private getters read them back
     * with defaults.
     */
    private static String KEY_IS_NEW_ISSUE = "isNewIssue";
    private static String KEY_TYPE = "type";
    private static String KEY_ORDER_GUID = "orderGuid";
    private static String KEY_SERVICE_NO = "serviceNo";

    /**
     * Banner values stored by showTicketDetails and forwarded by submitIssue for order issues;
     * they stay null until a load returns a banner.
     */
    private String orderId;
    private String orderName;
    private String orderImage;

    /**
     * Created on the first showCommunicateList call and reused afterwards, so it outlives any
     * recreated RecyclerView.
     */
    private CommunicateAdapter communicateAdapter;
    /**
     * Null until onActivityCreated runs initPresenter, so no presenter call may happen before that
     * point.
     */
    private CommunicatePresenter presenter;
    private RecyclerView communicateList;

    /**
     * Both are built lazily on the first showCategories call and then reused for every later
     * category prompt.
     */
    private ObjectListAdapter categoryAdapter;
    private PopDialog categoryDialog;

    /**
     * A missing key reads as false, so fragments from createWithReference count as existing
     * issues.
     */
    private boolean isNewIssue() {
        return getArguments().getBoolean(KEY_IS_NEW_ISSUE, false);
    }

    /**
     * True once a loaded conversation has a status equal to 4, through clearInput. It is reset to
     * false in initViews, and while true every reply asks for a category again.
     */
    private boolean reachedEnd = false;

    /**
     * These factories write straight into getArguments(), so that Bundle must already exist on a
     * freshly constructed fragment.
     */
    public static CommunicateFragment createNewIssue(int issueType,
                                                     int pageTheme) {

        CommunicateFragment result = new CommunicateFragment();
        result.setPageTheme(pageTheme);
        result.getArguments().putBoolean(KEY_IS_NEW_ISSUE, true);
        result.getArguments().putInt(KEY_TYPE, issueType);

        return result;
    }

    /**
     * Both references are copied from the list item whatever the type; loading later uses only the
     * one that matches issueType.
     */
    public static CommunicateFragment createFromIssueItem(int issueType,
                                                          IssueListItemDTO issueItem, int pageTheme) {

        CommunicateFragment result = new CommunicateFragment();
        result.setPageTheme(pageTheme);
        result.getArguments().putBoolean(KEY_IS_NEW_ISSUE, false);
        result.getArguments().putInt(KEY_TYPE, issueType);
        result.getArguments().putString(KEY_SERVICE_NO, issueItem.getServiceNo());
        result.getArguments().putString(KEY_ORDER_GUID, issueItem.getOrderGuid());

        return result;
    }

    /**
     * The reference is stored under the key that matches the type: order GUID for order issues,
     * service number for general issues. Any other type stores neither, and KEY_IS_NEW_ISSUE is
     * left unset.
     */
    public static CommunicateFragment createWithReference(int issueType,
                                                          String referenceNo, int pageTheme) {
        CommunicateFragment result = new CommunicateFragment();
        result.setPageTheme(pageTheme);
        result.getArguments().putInt(KEY_TYPE, issueType);

        if (issueType == CRMIssueType.OrderIssue.getTypeValue()) {
            result.getArguments().putString(KEY_ORDER_GUID, referenceNo);
        } else if (issueType == CRMIssueType.GeneralIssue.getTypeValue()) {
            result.getArguments().putString(KEY_SERVICE_NO, referenceNo);
        }
        return result;
    }

    /**
     * Send-button handler: decides whether the user must pick a category before the message screen
     * opens.
     */
    View.OnClickListener replyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            LogUtils.logAndRecordMessage("crm communication item count="
                    + communicateAdapter.getItemCount());
            // Any value other than the order type is treated as a general issue when asking for
            // categories.
            int issueTypeValue = getIssueType();
            CRMIssueType issueType = CRMIssueType.OrderIssue;
            if (issueTypeValue != issueType.getTypeValue()) {
                issueType = CRMIssueType.GeneralIssue;
            }
            if (communicateAdapter.getCommunicateCount() == 0 || reachedEnd) {
                /**
                 * 若交談歷史訊息為0 或是reachedEnd 則需要先詢問category
                 */
                presenter.requestCategories(issueType);
            } else {
                submitIssue();
            }
        }
    };

    /**
     * Called from showProgress once user info has loaded. A new general issue has no service
     * number yet, so nothing is fetched and the list stays empty. Order issues always load by
     * GUID, and any other type loads nothing.
     */
    private void loadCommunicateList() {
        int issueType = getIssueType();
        boolean isNewIssue = isNewIssue();
        if(issueType == CRMIssueType.GeneralIssue.getTypeValue()){
            if(!isNewIssue){
                presenter.loadByServiceNo(getServiceNo());
            }
        }else if(issueType == CRMIssueType.OrderIssue.getTypeValue()){
            presenter.loadByOrderGuid(getOrderGuid());
        }
    }

    private int getIssueType() {
        return getArguments().getInt(KEY_TYPE);
    }

    private String getOrderGuid() {
        // Defaults to an empty string rather than null when the key was never written.
        return getArguments().getString(KEY_ORDER_GUID, "");
    }

    private String getServiceNo() {
        return getArguments().getString(KEY_SERVICE_NO, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // setRootView must run before onViewCreated, because initViews finds its views through
        // findCachedView.
        View v = inflater.inflate(R.layout.crm_communicate_fragment, container,
                false);
        setRootView(v);
        return v;
    }

    /**
     * The cast requires getActivity() to return a CrmActivity.
     */
    private void setupToolbar() {
        setActionBarTitleRes(R.string.crm_communicate_title);
        ((CrmActivity) getActivity()).setToolbarMode(1);
    }

    /**
     * Only the general and order types create a presenter. The reference number is handed over
     * before loadUserInfo, because the asynchronous chain it starts ends in a list load and in 401
     * retries that read those fields.
     */
    private void initPresenter() {
        int issueType = getIssueType();
        if (issueType == CRMIssueType.GeneralIssue.getTypeValue()) {
            presenter = new CommunicatePresenterImpl(this,
                    CRMIssueType.GeneralIssue);
            presenter.setServiceNo(getServiceNo());
        } else if (issueType == CRMIssueType.OrderIssue.getTypeValue()) {
            presenter = new CommunicatePresenterImpl(this,
                    CRMIssueType.OrderIssue);
            presenter.setOrderGuid(getOrderGuid());
        }
        presenter.loadUserInfo();
    }

    /**
     * The header and status views are looked up but not configured here.
     */
    private void initViews() {

        View includeOrderHeader = findCachedView(R.id.includeOrderHeader);

        // --Header--
        ImageView ivProductImg = (ImageView) findCachedView(R.id.ivProductImg);
        TextView tvIssueName = (TextView) findCachedView(R.id.tvIssueName);
        TextView tvOrderNumber = (TextView) findCachedView(R.id.tvOrderNumber);

        TextView tvIssueMsg = (TextView) findCachedView(R.id.tvIssueMsg);

        // --Communicate RecyclerView
        communicateList = (RecyclerView) findCachedView(R.id.rvCommunicate);
        communicateList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Argument order is (vertical, horizontal), so space10 becomes the row gap and space24 the
        // side inset.
        communicateList.addItemDecoration(new SpacingDecoration((int) getResources()
                .getDimension(R.dimen.space10), (int) getResources().getDimension(
                R.dimen.space24)));
        communicateList.setItemAnimator(new DefaultItemAnimator());
        // Passing null creates and attaches the adapter with no items, so the reply handler can
        // query communicateAdapter before any data arrives.
        showCommunicateList(null);

        reachedEnd = false;

        // reply
        Button btnReplySend = (Button) findCachedView(R.id.btnReplySend);
        btnReplySend.setOnClickListener(replyClickListener);

        // issueComplete
        TextView tvIssueComplete = (TextView) findCachedView(R.id.tvIssueComplete);

        setSubmitEnabled(false);
    }

    /**
     * The presenter calls this only after user info passes validation, so the conversation load
     * waits for name and email.
     */
    @Override
    public void showProgress() {
        loadCommunicateList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Toolbar setup needs the host to be a CrmActivity, and initViews must finish before the
        // presenter exists in onActivityCreated.
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        initViews();
    }

    @Override
    public void setSubmitEnabled(boolean on) {

    }

    @Override
    public void showError(String errorMessage) {
        // Every error ends the page: confirming dismisses the dialog and triggers the activity's
        // back navigation.
        PopDialog errDialog = new PopDialog(getActivity());
        errDialog.setMessageText(errorMessage);
        errDialog.setConfirmButton(getString(R.string.confirm),
                new PopDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(PopDialog dialog) {
                        try {
                            // The dialog may fire after the host is gone; in that case nothing
                            // touches getActivity().
                            if (isPageUnavailable())
                                return;
                            dialog.dismiss();
                            getActivity().onBackPressed();
                        } catch (Exception e) {
                            // Any exception from dismiss or back navigation is only logged, so the
                            // dialog callback never crashes the app.
                            LogUtils.logException(e);
                        }
                    }
                });
        // Non-cancelable, so the confirm button is the only way out of the dialog.
        errDialog.setCancelable(false);
        errDialog.show();
    }

    @Override
    public void hideProgress() {

    }

    @Override
    public Context getHostContext() {
        return getContext();
    }

    /**
     * Called by the presenter after the category list loads successfully.
     */
    @Override
    public void showCategories(List<CategoryListItemDTO> categories) {

        if (categoryDialog == null) {
            categoryDialog = new PopDialog(getActivity());
            categoryDialog.setCancelable(false);
            categoryDialog
                    .setTitleText(getString(R.string.crm_msg_please_choice_category));
        }
        if (categoryAdapter == null) {
            // Each row is labelled with the category's parent name.
            categoryAdapter = new ObjectListAdapter<CategoryListItemDTO>(getActivity(),
                    categories, -1) {
                @Override
                public String getLabel(CategoryListItemDTO item) {
                    return item.getParentName();
                }
            };
        } else {
            categoryAdapter.setItems(categories);
        }

        // The click listener is set again on every call, so it always refers to the current
        // adapter contents.
        categoryDialog.setAdapter(categoryAdapter,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int which,
                            long id) {
                        try {
                            CategoryListItemDTO item = (CategoryListItemDTO) categoryAdapter
                                    .getItem(which);
                            if (item != null) {
                                // The analytics pair records the issue kind and the chosen parent
                                // category name.
                                AnalyticsTracker
                                        .sendEventWithPairs(
                                                "客服中心_問題類別",
                                                ((getIssueType() == CRMIssueType.GeneralIssue
                                                        .getTypeValue()) ? "一般問題"
                                                        : "訂單問題"),
                                                item.getParentName());
                                presenter.selectCategory(item);
                            }
                        } catch (Exception exp) {
                            LogUtils.logException(exp);
                        }
                        // Dismiss and submit sit outside the try, so they run even when no item
                        // exists at that position or tracking throws. In that case the presenter
                        // keeps whatever category id it already had.
                        categoryDialog.dismiss();
                        submitIssue();
                    }
                });

        // Cancel only records the event and closes the dialog; no issue is submitted.
        categoryDialog.setCancelButton(getString(R.string.button_custom_dialog_cancel),
                new PopDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(PopDialog dialog) {
                        try {
                            AnalyticsTracker
                                    .sendEventWithPairs(
                                            "客服中心_問題類別",
                                            ((getIssueType() == CRMIssueType.GeneralIssue
                                                    .getTypeValue()) ? "一般問題"
                                                    : "訂單問題"),
                                            getString(R.string.button_custom_dialog_cancel));
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }

                        categoryDialog.dismiss();
                    }
                });
        // Guards against stacking a second show when categories arrive while the dialog is still
        // open.
        if (categoryDialog != null && !categoryDialog.isShowing()) {
            categoryDialog.show();
        }
    }

    @Override
    public void clearInput() {
        // Sets reachedEnd instead of touching any input field, so the next send asks for a
        // category again.
        reachedEnd = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is built here, after onViewCreated, so its first callbacks can rely on
        // views that already exist.
        initPresenter();
    }

    /**
     * Takes the request for the current type from the presenter, with whatever category, contact
     * data and reference it holds at that moment. Any other type leaves both requests null and
     * passes Unknown.
     */
    void submitIssue() {
        CRMIssueType type = CRMIssueType.Unknown;
        CreateIssueRequest request = null;
        CreateOrderIssueRequest orderRequest = null;
        if (getIssueType() == CRMIssueType.GeneralIssue.getTypeValue()) {
            request = presenter.buildIssueRequest();
            type = CRMIssueType.GeneralIssue;
        } else if (getIssueType() == CRMIssueType.OrderIssue.getTypeValue()) {
            orderRequest = presenter.buildOrderIssueRequest();
            type = CRMIssueType.OrderIssue;
        }
        CrmMessageFragment op = CrmMessageFragment.newInstance(type, request,
                orderRequest,
                getPageTheme());

        // Banner fields come from showTicketDetails and are added to the fragment's arguments only
        // when non-empty.
        if (type == CRMIssueType.OrderIssue) {
            // Extra banner keys are merged into the new fragment's own arguments bundle.
            Bundle bundle = op.getArguments();

            // Example: orderId "A1" with orderName null adds only order_id, so the message screen
            // can tell which banner fields are present.
            if (orderId != null && !orderId.isEmpty()) {
                bundle.putString("order_id", orderId);
            }
            if (orderName != null && !orderName.isEmpty()) {
                bundle.putString("order_name", orderName);
            }
            if (orderImage != null && !orderImage.isEmpty()) {
                bundle.putString("order_image", orderImage);
            }

            op.setArguments(bundle);
        }

        // The same pending count is given to the new fragment and used when it is added on top of
        // this one.
        op.setPendingCount(getPendingCount());
        FragmentUtils.addFragment(getActivity(), getPendingCount(),
                op, getActionBarTitle());
    }

    @Override
    public void showCommunicateList(List<CommunicateItemDTO> items) {
        // The adapter is built once, and later calls only swap the items and attach it to a
        // recreated list. items may be null, as on the first call from initViews.
        if (communicateAdapter == null) {
            communicateAdapter = new CommunicateAdapter(
                    new CommunicateAdapter.OnItemActionListener() {

                        @Override
                        public void onTextCopy(String content) {
                            if (!FlyTextUtils.isNullOrEmpty(content)) {
                                // COPY TO CLIPBOARD
                                ClipboardManager clipboard = (ClipboardManager) getContext()
                                        .getSystemService(
                                                Context.CLIPBOARD_SERVICE);
                                ClipData clip = ClipData.newPlainText(null,
                                        content);
                                clipboard.setPrimaryClip(clip);

                                // VIBRATE (100 ms)
                                Vibrator v = (Vibrator) getContext()
                                        .getSystemService(
                                                Context.VIBRATOR_SERVICE);
                                v.vibrate(100);

                                Toast.makeText(getActivity(), "已複製", Toast.LENGTH_SHORT)
                                        .show();
                            }

                        }

                        @Override
                        public void onImageClick(String imagePath) {
                            if (!FlyTextUtils.isNullOrEmpty(imagePath)) {
                                CrmShowImageFragment op = CrmShowImageFragment
                                        .newInstance(imagePath, getPageTheme());
                                FragmentUtils.addFragment(
                                        getActivity(),
                                        getPendingCount(), op, getActionBarTitle());
                            }
                        }
                    });
        }
        // The adapter is attached again only when the list holds a different one, such as a list
        // built by a new view.
        if (communicateList.getAdapter() != communicateAdapter) {
            communicateList.setAdapter(communicateAdapter);
        }

        // Items are replaced, not appended, so every load redraws the whole conversation.
        communicateAdapter.setItems(items);
        communicateAdapter.notifyDataSetChanged();
        // Example: with 5 items the list jumps to position getItemCount() - 1 so the newest
        // message shows. With 0 or 1 item, or null, no scroll happens.
        if (items != null && items.size() > 1) {
            communicateList
                    .scrollToPosition(communicateAdapter.getItemCount() - 1);
        }

    }

    /**
     * Only stores the values; they reach the screen when submitIssue forwards them as order_image,
     * order_name and order_id.
     */
    @Override
    public void showTicketDetails(String imageUrl, String orderName,
                                  String orderId) {
        /**
         * 藉由CommunicateFragment顯示的問題 Banner
         */
        this.orderId = orderId;
        this.orderImage = imageUrl;
        this.orderName = orderName;
    }

    /**
     * Every item gets side insets and a bottom gap. Only the view for which parent.getChildAdapterPosition(view) is 0
     * also gets a top gap, so neighbouring items are separated by one vertical gap, not two.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int horizontalSpacing;
        private int verticalSpacing;

        /**
         * Parameter order is vertical first, opposite to the field order.
         */
        public SpacingDecoration(int verticalSpacing, int horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect,
                                   View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = horizontalSpacing;
            outRect.right = horizontalSpacing;
            outRect.bottom = verticalSpacing;
            // Example with verticalSpacing 10: row 0 gets top 10 and bottom 10, and row 1 gets top
            // 0 and bottom 10, so a 10-pixel gap sits between them.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = verticalSpacing;
            }
        }
    }
}
