/*
 * Lists one kind of customer-service issue, general or order, chosen by the integer "type"
 * argument (1 or 2), in a RecyclerView fed by an IssuePresenter. The presenter loads issues when
 * the view is created and calls back through IssuePageView to fill the list, report new-message
 * status, deliver member details and report issue clicks. Most of these callbacks are forwarded to
 * the IssuePageListener that the parent tab screen passes in at construction. The new-issue button
 * and item clicks route differently per type, and refresh lets the parent reload the list.
 */
package com.cysario.fly.crm.issuerecord;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.crm.model.CRMIssueType;
import com.cysario.fly.crm.model.IssueDataSource;
import com.cysario.fly.crm.model.IssueListItemDTO;
import com.cysario.fly.membercenter.model.user.UserMemberDetailDTO;
import com.cysario.fly.membershipcard.CardDividerDecoration;
import com.teldebex.e7plife.R;

import java.util.List;

public class IssuePageFragment extends BaseVuFragment implements IssuePageView {

    private Button newIssueButton;
    private RecyclerView issueList;
    private IssueListPresenter presenter;
    private IssueListAdapter generalAdapter;
    private OrderIssueListAdapter orderAdapter;
    private IssuePageListener listener;

    /**
     * Owner-side callbacks; the issue type and the isFcmUpdate flag are passed through so the
     * owner can decide what to open.
     */
    interface IssuePageListener {
        void onIssueSelected(int issueType, IssueListItemDTO item);
        void onMemberDetailLoaded(UserMemberDetailDTO dto, boolean isFcmUpdate);
        void onNewMessageStatusChanged(int issueType, boolean status);
        void onNewIssueRequested();
    }


    /**
     * type goes into the arguments and decides the adapter and button behaviour, while pageType is
     * only the visual theme; the listener is kept as a plain field rather than in the bundle.
     */
    public static IssuePageFragment newInstance(int type, int pageType, IssuePageListener listener) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        IssuePageFragment fragment = new IssuePageFragment();
        fragment.setListener(listener);
        fragment.setArguments(bundle);
        fragment.setPageTheme(pageType);
        return fragment;
    }

    public void setListener(IssuePageListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.crm_issue_list_fragment, container, false);
        setRootView(root);
        // Views are wired while the root is being inflated; the container supplies the Context for
        // the layout manager and the divider.
        initViews(container);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter is created only here, after initViews, so issueList and the button are in
        // place before any results arrive through showIssues.
        loadPresenter();
    }

    private void initViews(ViewGroup parent) {
        newIssueButton = (Button) findView(R.id.btnNewIssue);
        setupNewIssueButton();

        issueList = (RecyclerView) findView(R.id.rvIssueList);
        issueList.setLayoutManager(new LinearLayoutManager(parent.getContext()));
        issueList.setItemAnimator(new DefaultItemAnimator());
        issueList.addItemDecoration(new CardDividerDecoration(parent.getContext(), R.drawable.shape_divider_dc));
    }

    private void loadPresenter() {
        // The stored integer type is mapped to a CRMIssueType, and each call builds a new
        // IssueDataSource.
        presenter = new IssuePresenter(CRMIssueType.getType(getIssueType()), new IssueDataSource(), this);
        presenter.loadIssues();
    }

    private void setupNewIssueButton() {
        int issueType = getIssueType();

        // Type 1 (general) asks the presenter to start a new issue, and type 2 (order) leaves the
        // decision to the owner; any other type leaves the button without a click listener. The
        // presenter is created later in onViewCreated, but before any click can arrive.
        if (issueType == 1) {
            newIssueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.requestNewIssue();
                }
            });

        } else if (issueType == 2) {
            newIssueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNewIssueRequested();

                }
            });
        }
    }

    private int getIssueType() {
        // getInt returns 0 when the key is absent, which matches neither branch used in this
        // class.
        return getArguments().getInt("type");
    }



    @Override
    public void showIssues(List<IssueListItemDTO> dataList) {
        int issueType = getIssueType();
        // Each page type keeps a single adapter across reloads: it is created on first use, given
        // the new list and click listener, notified and reattached. Types other than 1 and 2 leave
        // the list untouched.
        if (issueType == 1) {
            if (generalAdapter == null) generalAdapter = new IssueListAdapter();
            generalAdapter.setData(dataList);
            generalAdapter.setOnItemClickListener(generalItemListener);
            generalAdapter.notifyDataSetChanged();
            issueList.setAdapter(generalAdapter);
        } else if (issueType == 2) {
            if (orderAdapter == null) orderAdapter = new OrderIssueListAdapter();
            orderAdapter.setData(dataList);
            orderAdapter.setOnItemClickListener(orderItemListener);
            orderAdapter.notifyDataSetChanged();
            issueList.setAdapter(orderAdapter);
        }

    }

    @Override
    public void onLoadError(int i, int i1, String s) {
    }

    /**
     * Clicks go to the presenter tagged with the general issue type value rather than straight to
     * the listener.
     */
    private IssueListAdapter.ItemClickListener generalItemListener = new IssueListAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int i, IssueListItemDTO issueListItemDTO) {
            presenter.openIssue(CRMIssueType.GeneralIssue.getTypeValue(), issueListItemDTO);
        }
    };

    /**
     * Same as the general listener, but tagged with the order issue type value.
     */
    private OrderIssueListAdapter.OrderItemClickListener orderItemListener = new OrderIssueListAdapter.OrderItemClickListener() {
        @Override
        public void onItemClick(int i, IssueListItemDTO issueListItemDTO) {
            presenter.openIssue(CRMIssueType.OrderIssue.getTypeValue(), issueListItemDTO);
        }
    };


    @Override
    public void setNewMessageStatus(boolean status) {
        // Exceptions from reading the arguments or from the owner's handler are logged instead of
        // reaching the presenter.
        try {
            if (listener != null) {
                int type = getIssueType();
                listener.onNewMessageStatusChanged(type, status);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void onMemberInfoRequested(UserMemberDetailDTO response) {
        // Plain member-info load, so isFcmUpdate is false; the push variant below passes true.
        if (listener != null) listener.onMemberDetailLoaded(response, false);
    }

    @Override
    public void onMemberInfoRequestedWithPush(UserMemberDetailDTO response) {
        if (listener != null) listener.onMemberDetailLoaded(response, true);
    }

    @Override
    public void onIssueClicked(int type, IssueListItemDTO item) {
        if (listener != null) listener.onIssueSelected(type, item);
    }

    @Override
    public void showMessage(String message) {
        // Cancelable dialog with a single confirm button that only dismisses it.
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Called by the owner to reload: an existing presenter is reused, otherwise one is built, and
     * building one also starts a load.
     */
    public void refresh() {
        if (presenter != null) {
            presenter.loadIssues();
        } else {
            loadPresenter();
        }
    }
}
