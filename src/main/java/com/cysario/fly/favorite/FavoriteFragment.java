/*
 * Fragment that lists the member's favorite deals, with swipe-to-delete and undo, an edit mode for
 * deleting several rows at once, a button that purges out-of-date deals, and a reminder toggle on
 * each row. Control starts in onActivityCreated, which calls checkLogin. That either opens
 * LoginActivity (request 10) or calls ensureLogin, whose loginListener calls reloadFavorites and
 * then loadFavorites. loadFavorites rebuilds the adapter and its undo wrapper from the server
 * data. A removal response that arrives with a body leads back to checkLogin, which fetches the
 * list again. menu and adapter are shared state set by onCreateOptionsMenu and loadFavorites, and
 * setEditMode dereferences both.
 */
package com.cysario.fly.favorite;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.network.retrofit.DefaultParams;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.favorite.deal.FavoriteDeal;
import com.cysario.fly.favorite.deal.FavoriteDealLoader;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.session.MemberManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.UndoRowAdapter;
import com.teldebex.e7plife.R;

import io.reactivex.observers.DisposableSingleObserver;

import java.util.List;
import java.util.UUID;

import retrofit2.Response;

public class FavoriteFragment extends BaseFragment implements FavoriteAdapter.FavoriteAdapterListener, SwipeRefreshLayout.OnRefreshListener {
    private ListView favoriteList;
    private FavoriteAdapter adapter;
    /**
     * Wraps adapter to add swipe-to-dismiss with an undo row. It stays null until a load returns
     * at least one item, which is why setEditMode null-checks it.
     */
    private UndoRowAdapter undoAdapter;
    private TableRow deleteFooter;
    private Button deleteOverdueButton;
    private ProgressDialog progressDialog;
    /**
     * Assigned in onCreateOptionsMenu. setEditMode, showEmptyState and the load callback call
     * findItem on it without a null check.
     */
    private Menu menu;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The same list instance that is handed to the adapter in loadFavorites. onNotifyChanged
     * indexes it by row position, and while it is null, reminder changes are ignored.
     */
    private List<FavoriteDeal> favorites;

    /**
     * Set in onActivityCreated. reloadFavorites calls release() on it, so a reload before that
     * point throws, and the exception is only logged.
     */
    private FavoriteDealLoader favoriteStore;

    /**
     * Receives the result of MemberManager.ensureLogin. Success or an existing login refetches the
     * list. An error with HTTP status 200 is handled as needing a new login and opens
     * LoginActivity; any other status shows the RPC-failed banner.
     */
    private MemberManager.LoginCallback loginListener = new MemberManager.LoginCallback() {
        @Override
        public void onSuccess3(int userId, LoginDTO loginDto) {
            reloadFavorites();
        }

        @Override
        public void onError2(int statusCode, int errorCode, String errorMessage) {
            try {
                dismissProgress();
                if (statusCode == 200) {
                    startLoginActivity();
                } else {
                    showRpcError();
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }

        @Override
        public void onLoggedIn() {
            reloadFavorites();
        }
    };

    /**
     * Opens the product page with the deal's bid as a string extra. Request code 11 makes
     * onActivityResult refresh the list on return. Does nothing while the adapter is in select
     * mode.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                if (adapter.isSelectMode()) {
                    return;
                }
                // The item is read through the adapter the list currently holds (the
                // UndoRowAdapter set in loadFavorites), not from favorites.
                FavoriteDeal favoriteDeal = (FavoriteDeal) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), ProductContentNewActivity.class);
                intent.putExtra("bid", favoriteDeal.getBid().toString());
                startActivityForResult(intent, 11);
                AnalyticsTracker.trackViewItem(favoriteDeal.getDealName(), favoriteDeal.getBid().toString(), favoriteDeal.getPrice());
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Leaves edit mode before calling the server. The inner catch stops a NullPointerException
     * from setEditMode (menu or adapter not yet set) from skipping deleteOutOfDate.
     */
    private View.OnClickListener deleteOverdueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                showProgress();
                try {
                    setEditMode(false);
                } catch (NullPointerException ex) {
                    LogUtils.logException(ex);
                }
                deleteOutOfDate();
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Clears the selection and hides the delete footer, but the adapter stays in select mode.
     */
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
                setDeleteFooterVisible(false);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Sends every selected id in one removeCollectDeal call. The progress dialog shown here is
     * dismissed by the reload that follows, or by the error path in removeFavorites.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                showProgress();
                removeFavorites(FlyTextUtils.toQuotedString(adapter.getSelectedIds()));
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * The theme is later used by createThemedInflater and passed to each new FavoriteAdapter.
     */
    public static FavoriteFragment newInstance(int theme) {
        FavoriteFragment favoriteFragment = new FavoriteFragment();
        favoriteFragment.setPageTheme(theme);
        return favoriteFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.logAndRecordMessage(FavoriteFragment.class.getName() + " onCreateView");
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        // Inflating through a themed inflater makes the layout's attributes resolve against the
        // page theme, not the activity theme.
        LayoutInflater themedInflater = createThemedInflater(getActivity(), getPageTheme());
        View rootView = themedInflater.inflate(R.layout.favorite_fragment, container, false);

        // View lookups sit inside the try, so a missing view is logged and rootView is still
        // returned, with the later fields left null.
        try {
            setRootView(rootView);
            favoriteList = (ListView) findCachedView(R.id.lv_favorite);
            favoriteList.setOnItemClickListener(itemClickListener);
            deleteOverdueButton = (Button) findCachedView(R.id.favorite_btn_delete_overdue);
            deleteOverdueButton.setOnClickListener(deleteOverdueClickListener);
            Button cancelButton = (Button) findCachedView(R.id.favorite_btn_cancel);
            cancelButton.setOnClickListener(cancelClickListener);
            Button deleteButton = (Button) findCachedView(R.id.favorite_btn_delete);
            deleteButton.setOnClickListener(deleteClickListener);

            refreshLayout = (SwipeRefreshLayout) findCachedView(R.id.refresh);
            refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_loading_colors));
            refreshLayout.setOnRefreshListener(this);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            //this method is called when any MenuItem get pressed
            if (item.getItemId() == R.id.action_edit) {
                if (adapter.isSelectMode()) {
                    setEditMode(false);
                    checkLogin();
                } else {
                    setEditMode(true);
                    AnalyticsTracker.sendEventNoParams("收藏-編輯", "編輯收藏");
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        try {
            // The swipe spinner is stopped at once; the progress dialog from checkLogin shows the
            // reload instead.
            refreshLayout.setRefreshing(false);
            checkLogin();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onSelectAllChanged(boolean haveItemSelected) {
        try {
            setDeleteFooterVisible(haveItemSelected);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onNotifyChanged(int position, boolean isChecked) {
        try {
            if (favorites != null) {
                AnalyticsTracker.sendEventNoParams("收藏-編輯", isChecked ? "設定提醒" : "取消提醒");
                setReminder(favorites.get(position).getBid(), isChecked);
                Toast.makeText(getActivity(), isChecked ? "已設定提醒" : "已取消提醒", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Only the query model's return value is kept; the first three factory calls are made
            // for their effect alone.
            ModelFactory.createFavoriteListModel();
            ModelFactory.createFavoriteModel();
            ModelFactory.createFavoriteItemModel();
            favoriteStore = ModelFactory.createFavoriteQueryModel();

            checkLogin();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10 comes back from LoginActivity and 11 from the product page; resultCode is not
        // checked. The list is fetched only when the member has a ticket and it is fresh;
        // otherwise the RPC-failed banner is shown.
        if (requestCode == 11 || requestCode == 10) {
            try {
                if (MemberManager.getInstance().hasMemberTicket() && MemberManager.getInstance().isTicketFresh()) {
                    reloadFavorites();
                } else {
                    showRpcError();
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            LogUtils.logAndRecordMessage(FavoriteFragment.class.getName() + " onCreateOptionsMenu");
            inflater.inflate(R.menu.favorite_action, menu);
            this.menu = menu;
            // Kept hidden until a load returns data; loadFavorites or showEmptyState(false) makes
            // it visible.
            this.menu.findItem(R.id.action_edit).setVisible(false);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    private void setReminder(UUID bid, boolean setReminder) {
        // collect is always "true", so the deal stays collected and only the notice flag follows
        // the toggle.
        ServiceRegistry.getInstance().favoriteService.setCollectDeal(bid.toString(), "true", setReminder ? "true" : "false")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse> webServiceCmdResponse) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Fetches the whole list and rebuilds the UI from it. Each call creates a new adapter and,
     * when there are rows, a new undo wrapper.
     */
    private void loadFavorites() {

        ServiceRegistry.getInstance().favoriteService.getCollectDealList(DefaultParams.create())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebApiCmdResponse<List<FavoriteDeal>>>>() {
                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<List<FavoriteDeal>>> response) {
                        // Dismissed first, so every response that reaches onSuccess closes the
                        // dialog, whether it succeeds or fails.
                        dismissProgress();
                        try {
                            // Needs an HTTP 2xx status, a body, and the server's OK flag. If any
                            // check fails, the banner is shown and the list stays visible
                            // (showEmptyState(false)), not the empty layout.
                            if (response.isSuccessful() && response.body() != null && response.body().isResponseOK()) {
                                // If the data is invalid or the fragment is not visible, nothing
                                // is updated: the old rows stay and only the dialog has been
                                // closed.
                                if (response.body().isDataValid() && isVisible()) {
                                    showEmptyState(response.body().getData().size() == 0);
                                    favorites = response.body().getData();
                                    adapter = new FavoriteAdapter(getActivity(), response.body().getData(), FavoriteFragment.this, getPageTheme());
                                    adapter.addAll(favorites);
                                    // With zero rows no wrapper is built. The ListView keeps its
                                    // old adapter but is hidden by showEmptyState(true).
                                    if (response.body().getData().size() > 0) {
                                        if (favoriteList != null) {
                                            undoAdapter = new UndoRowAdapter(adapter, R.layout.message_undo_row,
                                                    R.id.undo_row_cancelbutton, R.id.undo_row_deletebutton, new ContextualUndoAdapter.DeleteItemCallback() {
                                                @Override
                                                public void deleteItem(int position) {
                                                    try {

                                                        UUID bid = adapter.get(position).getBid();
                                                        removeFavorites("['" + bid.toString() + "']");

                                                        adapter.remove(position);
                                                        // The last row removed by swiping switches straight
                                                        // to the empty layout, before any reload arrives.
                                                        if (adapter.size() == 0) {
                                                            showEmptyState(true);
                                                        }

                                                    } catch (Exception ex) {
                                                        LogUtils.logException(ex);
                                                    }
                                                }
                                            });
                                            // The wrapper is bound to the list and becomes its
                                            // adapter, so row clicks and swipes go through it from
                                            // here on.
                                            undoAdapter.setAbsListView(favoriteList);
                                            // While an undo row is pending, the edit action is
                                            // hidden so select mode cannot start in the middle of
                                            // a swipe delete. It comes back when the undo row goes
                                            // away.
                                            undoAdapter.setUndoViewListener(new UndoRowAdapter.UndoViewListener()  {
                                                @Override
                                                public void onUndoShown(int itemCount) {
                                                    try {
                                                        menu.findItem(R.id.action_edit).setVisible(false);
                                                    } catch (Exception ex) {
                                                        LogUtils.logException(ex);
                                                    }
                                                }

                                                @Override
                                                public void onUndoHidden(int itemCount) {
                                                    try {
                                                        menu.findItem(R.id.action_edit).setVisible(true);
                                                    } catch (Exception ex) {
                                                        LogUtils.logException(ex);
                                                    }
                                                }
                                            });
                                            undoAdapter.notifyDataSetChanged();
                                            favoriteList.setAdapter(undoAdapter);
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                    // The order matters for the overdue button. For 0 items,
                                    // showEmptyState(true) hides it, then setEditMode(false) calls
                                    // setDeleteFooterVisible(false), which makes it visible again,
                                    // so the check below has to hide it once more.
                                    if (response.body().getData().size() != 0) {
                                        deleteOverdueButton.setVisibility(View.VISIBLE);
                                        menu.findItem(R.id.action_edit).setVisible(true);
                                    }
                                    setEditMode(false);
                                    if (response.body().getData().size() == 0) {
                                        deleteOverdueButton.setVisibility(View.GONE);
                                    }
                                    // Clears any RPC-failed banner left by an earlier failed
                                    // request.
                                    hideInformation(FlyBaseActivity.InformationType.RpcFailed);
                                }
                            } else {
                                // A second dismiss does nothing, because dismissProgress checks
                                // isShowing.
                                dismissProgress();
                                showInformation(FlyBaseActivity.InformationType.RpcFailed);
                                showEmptyState(false);
                                LogUtils.logAndRecordError(response.message());
                            }
                        } catch (Exception ex) {
                            LogUtils.logAndRecordError(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showInformation(FlyBaseActivity.InformationType.RpcFailed);
                        showEmptyState(false);
                        LogUtils.logAndRecordError(e.getMessage());
                    }
                });
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * The dialog is created lazily once and reused. show is skipped while it is up, so chained
     * calls (a delete click followed by checkLogin) do not stack dialogs.
     */
    private void showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = AlertDialogHelper.createProgressDialog(getActivity());
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    private void startLoginActivity() {
        try {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // Request code 10 sends the result to onActivityResult, which refreshes the list if
            // the login left a fresh ticket.
            startActivityForResult(intent, 10);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    private void reloadFavorites() {
        try {
            // A pending load is cancelled before the fetch. The progress dialog stays up until
            // the loadFavorites callback dismisses it.
            favoriteStore.release();
            showProgress();
            loadFavorites();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Without a ticket it opens LoginActivity and shows no dialog. With a ticket it shows the
     * dialog, and ensureLogin reports to loginListener, which reloads or handles the error.
     */
    private void checkLogin() {
        try {
            if (!MemberManager.getInstance().hasMemberTicket()) {
                startLoginActivity();
            } else {
                showProgress();
                MemberManager.getInstance().ensureLogin(loginListener);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * onSuccess does not dismiss the dialog itself. checkLogin runs even after the error banner,
     * and the reload that follows closes the dialog.
     */
    private void deleteOutOfDate() {

        ServiceRegistry.getInstance().favoriteService.removeOutOfDate("")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse> response) {
                        try {
                            if (!response.isSuccessful() || response.body() == null) {
                                showRpcError();
                            }
                            checkLogin();

                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showRpcError();
                        LogUtils.logAndRecordError(e.getMessage());
                    }
                });
    }

    /**
     * Used by the delete button (all selected ids) and by swipe-delete (one id). If the server
     * accepts, it reloads and leaves edit mode. If the server refuses, it still reloads but only
     * clears the selection, staying in edit mode. An HTTP failure or an empty body shows the
     * banner and does not reload.
     */
    private void removeFavorites(String idList) {

        ServiceRegistry.getInstance().favoriteService.removeCollectDeal(idList)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse> response) {

                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK()) {

                                checkLogin();
                                setEditMode(false);
                            } else {
                                checkLogin();
                                adapter.clearSelection();
                            }

                            // The footer is hidden after both server answers, because the
                            // selection it acted on has been cleared either way.
                            setDeleteFooterVisible(false);
                        } else {
                            dismissProgress();
                            showRpcError();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showRpcError();
                        LogUtils.logAndRecordError(e.getMessage());
                    }
                });
    }

    /**
     * Switches the menu title between Done and Edit, and turns swipe-dismiss off in select mode so
     * swipes do not interfere with row selection. It always clears the selection and hides the
     * footer. With menu or adapter null it throws a NullPointerException.
     */
    private void setEditMode(boolean flag) {
        if (flag) {
            menu.findItem(R.id.action_edit).setTitle(R.string.actionbar_done);
            adapter.setSelectMode(true);
            if (undoAdapter != null) {
                undoAdapter.getTouchListener().setEnabled(false);
            }
        } else {
            menu.findItem(R.id.action_edit).setTitle(R.string.actionbar_edit);
            adapter.setSelectMode(false);
            if (undoAdapter != null) {
                undoAdapter.getTouchListener().setEnabled(true);
            }
        }
        adapter.clearSelection();
        setDeleteFooterVisible(false);
    }

    private void showRpcError() {
        try {
            showInformation(FlyBaseActivity.InformationType.RpcFailed);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * The delete footer and the overdue button are shown one at a time: when one is visible the
     * other is gone. The footer is looked up again through findCachedView on each call.
     */
    private void setDeleteFooterVisible(boolean visible) {
        try {
            deleteFooter = (TableRow) findCachedView(R.id.favorite_tr_delete_footer);
            deleteFooter.setVisibility(visible ? View.VISIBLE : View.GONE);
            deleteOverdueButton.setVisibility(visible ? View.GONE : View.VISIBLE);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * If either view cannot be found, nothing changes. The edit item is null-checked, but menu is
     * not, so a call before onCreateOptionsMenu throws, and the exception is only logged.
     */
    private void showEmptyState(boolean showEmpty) {
        try {
            View emptyLayout = findCachedView(R.id.favorite_no_favorite_layout);
            View listView = findCachedView(R.id.lv_favorite);
            if (emptyLayout != null && listView != null) {
                if (showEmpty) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    deleteOverdueButton.setVisibility(View.GONE);
                    MenuItem editAction = menu.findItem(R.id.action_edit);
                    if (editAction != null) {
                        editAction.setVisible(false);
                    }
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    deleteOverdueButton.setVisibility(View.VISIBLE);
                    MenuItem editAction = menu.findItem(R.id.action_edit);
                    if (editAction != null) {
                        editAction.setVisible(true);
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
}
