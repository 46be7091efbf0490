/*
 * Hosts the issue list screen for one issue type, read from the "type" argument, and serves as the
 * IssueListView for IssueListPresenterImpl. onCreateView inflates the layout and wires the views;
 * onViewCreated then builds the presenter, which starts the first load, and refresh either reloads
 * or builds the presenter. Results come back through the view callbacks, which fill the adapter
 * chosen by type: IssueListAdapter for type 1 and IssueListAdapter2 for type 2. Selections, news
 * flags and member details are then passed on to the host's IssueListListener. The new-issue
 * button either asks the presenter for member details or asks the host directly, depending on the
 * type.
 */
package com.cysario.fly.crm.issue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.crm.model.CRMIssueType;
import com.cysario.fly.crm.model.IssueListItemDTO;
import com.cysario.fly.crm.model.NtfyValueCancelImpl;
import com.cysario.fly.membercenter.model.user.UserMemberDetailDTO;
import com.cysario.fly.membershipcard.PaddingItemDecoration;
import com.teldebex.e7plife.R;

import java.util.List;

public class IssueListFragment
        extends ProgressFragment
        implements IssueListView {

    private IssueListPresenter presenter;

    private Button newIssueButton;

    private RecyclerView issueListView;
    private IssueListAdapter issueAdapter;
    /**
     * Only the adapter matching the type is ever created. It is built lazily on the first
     * showIssues call and reused after that.
     */
    private IssueListAdapter2 orderAdapter;

    /**
     * Supplied through setListener, for example by newInstance, and kept only in this field, not
     * in the arguments bundle.
     */
    private IssueListListener listener;

    /**
     * Runs from onCreateView after setRootView. It reads the "type" argument through
     * setupNewIssueButton, so the arguments must already be set.
     */
    private void bindViews(ViewGroup container) {
        newIssueButton = (Button) findCachedView(R.id.btnNewIssue);
        setupNewIssueButton();

        issueListView = (RecyclerView) findCachedView(R.id.rvIssueList);
        issueListView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        issueListView.setItemAnimator(new DefaultItemAnimator());
        issueListView.addItemDecoration(new PaddingItemDecoration(container.getContext(), R.drawable.shape_divider_dc));
    }

    /**
     * The type goes into the arguments bundle, while the listener and theme are set directly on
     * the instance.
     */
    public static IssueListFragment newInstance(int type, int pageTheme, IssueListListener listener) {
        IssueListFragment fragment;

        Bundle args = new Bundle();
        args.putInt("type", type);

        fragment = new IssueListFragment();
        fragment.setListener(listener);
        fragment.setArguments(args);
        fragment.setPageTheme(pageTheme);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        rootView = inflater.inflate(R.layout.crm_issue_list_fragment, container, false);
        setRootView(rootView);

        bindViews(container);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initialize presenter
        initPresenter();
    }

    private int getIssueType() {
        // Needs arguments to be set. A missing "type" key yields 0, which matches no case in the
        // switches that use this value.
        return getArguments().getInt("type");
    }

    private void initPresenter() {
        // Created only once the view exists, because its callbacks write to issueListView.
        // loadIssues sends the first request right away.
        presenter = new IssueListPresenterImpl(CRMIssueType.getType(getIssueType()), new NtfyValueCancelImpl(), this);
        presenter.loadIssues();
    }

    private void setupNewIssueButton() {
        // Any type other than 1 or 2 leaves the button without a click handler.
        switch (getIssueType()) {
            case 1:     // Issue
                newIssueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Type 1 needs member details first. The presenter answers with
                        // onMemberDetailLoaded or onMemberIncomplete, which forward the record to
                        // the host.
                        presenter.loadMemberInfo();
                    }
                });
                break;

            case 2:     // Order
                newIssueButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onNewOrderIssueRequested();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void showIssues(List<IssueListItemDTO> data) {

        // On every call the items are replaced and the adapter is set on the list again, even when
        // it is the same instance.
        switch (getIssueType()) {
            case 1:     // Issue
                if (issueAdapter == null) issueAdapter = new IssueListAdapter();
                issueAdapter.setItems(data);
                issueAdapter.setOnIssueClickListener(generalIssueClickListener);
                issueAdapter.notifyDataSetChanged();
                issueListView.setAdapter(issueAdapter);
                break;

            case 2:     // Order
                if (orderAdapter == null) orderAdapter = new IssueListAdapter2();
                orderAdapter.setItems(data);
                orderAdapter.setOnItemClickListener(orderIssueClickListener);
                orderAdapter.notifyDataSetChanged();

                issueListView.setAdapter(orderAdapter);
                break;
            default:
        }
    }

    @Override
    public void showNewsIndicator(boolean indicated) {
        try {
            if (listener != null) {
                // The type is sent with the flag so the host can tell which list has news.
                // Exceptions thrown by the host are logged here and not passed on.
                listener.onNewsUpdate(getIssueType(), indicated);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showIssueError(int httpCode, int code, String message) {
    }

    @Override
    public void onMemberDetailLoaded(UserMemberDetailDTO memberDetailDTO) {
        if (listener != null) {
            // The boolean tells the host whether required member fields are missing: false here,
            // true in onMemberIncomplete, as decided by IssueListPresenterImpl.isMemberComplete.
            listener.onMemberResult(memberDetailDTO, false);
        }
    }

    @Override
    public void onMemberIncomplete(UserMemberDetailDTO memberDetailDTO) {
        if (listener != null) {
            listener.onMemberResult(memberDetailDTO, true);
        }
    }

    @Override
    public void showError(String message) {
        // Built on getActivity(), so it needs the fragment to still be attached when the presenter
        // reports the error.
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    public void refresh() {
        // Reuses the existing presenter when there is one. Before onViewCreated has run, it builds
        // one instead, and building also starts a load.
        if (presenter != null) {
            presenter.loadIssues();
        } else {
            initPresenter();
        }
    }

    /**
     * Field initializers run at construction time, when presenter is still null. The presenter is
     * read only at click time, after initPresenter has set it.
     */
    private IssueListAdapter.OnIssueClickListener generalIssueClickListener = new IssueListAdapter.OnIssueClickListener() {
        @Override
        public void onIssueClick(int position, IssueListItemDTO item) {
            // The type sent comes from the listener, not from the fragment's argument, so each
            // adapter reports a fixed type.
            presenter.forwardIssueClick(CRMIssueType.GeneralIssue.getTypeValue(), item);
        }
    };

    private IssueListAdapter2.OnItemClickListener orderIssueClickListener = new IssueListAdapter2.OnItemClickListener() {
        @Override
        public void onItemClick(int position, IssueListItemDTO item) {
            presenter.forwardIssueClick(CRMIssueType.OrderIssue.getTypeValue(), item);
        }
    };

    @Override
    public void onIssueClicked(int type, IssueListItemDTO item) {
        if (listener != null) {
            listener.onIssueSelected(type, item);
        }
    }

    public void setListener(IssueListListener listener) {
        this.listener = listener;
    }

    /**
     * Host callbacks. Every call site checks for a null listener first.
     */
    interface IssueListListener {
        void onIssueSelected(int type, IssueListItemDTO item);

        void onNewOrderIssueRequested();

        void onMemberResult(UserMemberDetailDTO memberDetailDTO, boolean hasMissing);

        void onNewsUpdate(int type, boolean news);
    }
}
