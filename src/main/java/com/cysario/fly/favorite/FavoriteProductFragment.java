/*
 * Shows the signed-in member's favorite products in a pull-to-refresh list and lets the member
 * open, delete, or set reminders on them. Loading runs as a chain: refreshMemberInfo either opens
 * the login screen or registers memberCallback, whose success calls loadFavoriteList, whose
 * callback rebuilds the adapters and the empty, edit and footer UI. Each delete, overdue purge,
 * edit-mode exit and pull-down ends by calling refreshMemberInfo again, so the list is always
 * reloaded from the server rather than patched locally. Several helpers read optionsMenu,
 * favoriteAdapter and deleteOverdueButton without null checks, so callers wrap them in try blocks
 * that log failures.
 */
package com.cysario.fly.favorite;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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

import com.cysario.fly.BaseFragment;
import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.common.model.ApiErrorInfo;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.favorite.data.DeleteManager;
import com.cysario.fly.favorite.data.FavoriteController;
import com.cysario.fly.favorite.data.FavoriteItem;
import com.cysario.fly.favorite.data.OverdueManager;
import com.cysario.fly.favorite.data.ReminderManager;
import com.cysario.fly.member.MemberManager;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.member.login.model.LoginInfo;
import com.cysario.fly.oldprojectcode.AlertDialogBuilder;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.a_2;
import com.teldebex.e7plife.R;

import java.util.List;
import java.util.UUID;

public class FavoriteProductFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, FavoriteAdapter.FavoriteItemListener {

    private ListView listView;

    private FavoriteAdapter favoriteAdapter;
    /**
     * Wrapper around favoriteAdapter that becomes the list view's adapter once a non-empty list
     * arrives; stays null until then, which setEditMode checks.
     */
    private a_2 undoAdapter;
    private ReminderManager reminderManager;
    private OverdueManager overdueManager;
    private DeleteManager deleteManager;
    /**
     * Created lazily by showProgress and reused, so at most one loading dialog exists per
     * fragment.
     */
    private ProgressDialog progressDialog;

    /**
     * Captured in onCreateOptionsMenu; list, empty-state and edit-mode code all toggle its edit
     * item, and throws if it runs before the menu exists.
     */
    private Menu optionsMenu;
    private Button deleteOverdueButton;
    private TableRow footerRow;

    private SwipeRefreshLayout refreshLayout;

    private FavoriteController favoriteController;
    /**
     * Same list handed to the adapter; onReminderChanged indexes it by row position to find the
     * item's id.
     */
    private List<FavoriteItem> favoriteList;

    /**
     * Receives the result of refreshMemberInfo's registration; a member change or successful login
     * both lead into loadFavoriteList.
     */
    private MemberManager.MemberCallback memberCallback = new MemberManager.MemberCallback() {
        @Override
        public void onMemberChanged() {
            loadFavoriteList();
        }

        @Override
        public void onLoginSuccess(int statusCode, LoginInfo loginInfo) {
            loadFavoriteList();
        }

        @Override
        public void onFailure(int resultCode, int statusCode,
                              String message) {
            try {
                dismissProgress();

                // A result code other than 200 is treated as a request failure; a 200 result that
                // still failed means the member must sign in again, so the login screen opens with
                // request code 10.
                if (resultCode != 200) {
                    showRpcError();
                } else {
                    openLoginScreen();
                }
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }
    };

    /**
     * Handles the fetch started by loadFavoriteList and rebuilds the whole list UI from the
     * returned items.
     */
    private FavoriteController.FavoriteListCallback favoriteListCallback = new FavoriteController.FavoriteListCallback() {
        @Override
        public void onSuccess(final int statusCode,
                              final List<FavoriteItem> favoriteItems,
                              final String message,
                              final ApiErrorInfo errorChecker) {
            try {
                // Dismissed first so the dialog closes even when the early returns below skip the
                // UI update.
                dismissProgress();

                if (favoriteItems == null) {
                    return;
                }
                // A response arriving after the fragment is hidden is dropped without touching
                // views.
                if (isVisible() == false) {
                    return;
                }

                setEmptyState(favoriteItems.size() == 0);

                FavoriteProductFragment.this.favoriteList = favoriteItems;

                // A fresh adapter is built on every load, so earlier selections and edit state are
                // discarded.
                favoriteAdapter = new FavoriteAdapter(
                        getActivity(), favoriteItems,
                        FavoriteProductFragment.this,
                        getPageTheme());
                favoriteAdapter.addAll(favoriteList);

                // The list view only gets a new adapter when there is at least one item; with zero
                // items the old adapter stays but the list is hidden by setEmptyState.
                if (favoriteItems.size() > 0 && listView != null) {
                    undoAdapter = new a_2(
                            favoriteAdapter, R.layout.message_undo_row,
                            R.id.undo_row_cancelbutton, R.id.undo_row_deletebutton,
                            new a_2.c() {
                                // Row-delete callback: sends a server delete for that row's id,
                                // then removes the row locally; when the last row goes the empty
                                // layout is shown. The server result arrives in deleteCallback,
                                // which reloads the list.
                                @Override
                                public void a(int position) {
                                    try {
                                        UUID bid = favoriteAdapter.get(position).getId();
                                        deleteManager.deleteFavorite(bid, deleteCallback);

                                        favoriteAdapter.removeItem(position);
                                        if (favoriteAdapter.size() == 0) {
                                            setEmptyState(true);
                                        }
                                    } catch (Exception ex) {
                                        ErrorLogger.logException(ex);
                                    }
                                }
                            });

                    undoAdapter.a(listView);
                    // Hides the edit menu item through method a and shows it again through method
                    // b, each given a row position.
                    undoAdapter.a(new a_2.e() {
                        @Override
                        public void a(int position) {
                            try {
                                optionsMenu.findItem(R.id.action_edit).setVisible(false);
                            } catch (Exception ex) {
                                ErrorLogger.logException(ex);
                            }
                        }

                        @Override
                        public void b(int position) {
                            try {
                                optionsMenu.findItem(R.id.action_edit).setVisible(true);
                            } catch (Exception ex) {
                                ErrorLogger.logException(ex);
                            }
                        }
                    });
                    undoAdapter.notifyDataSetChanged();

                    listView.setAdapter(undoAdapter);
                    favoriteAdapter.notifyDataSetChanged();
                }

                // Order matters here: setEditMode(false) ends in setFooterVisible(false), which
                // makes the overdue button visible, so for an empty list the button has to be
                // hidden again afterwards.
                if (favoriteItems.size() != 0) {
                    deleteOverdueButton.setVisibility(View.VISIBLE);
                    optionsMenu.findItem(R.id.action_edit).setVisible(true);
                }
                setEditMode(false);
                if (favoriteItems.size() == 0) {
                    deleteOverdueButton.setVisibility(View.GONE);
                }

                hideInformation(FlyBaseActivity.InformationType.RpcFailed);

            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }

        // On a failed fetch the list layout stays visible (not the no-favorites layout) with the
        // RpcFailed notice shown over it.
        @Override
        public void onFailure(final int resultCode,
                              final int statusCode,
                              final Void args,
                              final String message) {
            try {
                dismissProgress();
                showInformation(FlyBaseActivity.InformationType.RpcFailed);
                setEmptyState(false);
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }
    };

    /**
     * Both results are ignored; onReminderChanged shows its toast without waiting for the server.
     */
    private ReminderManager.ReminderCallback reminderCallback = new ReminderManager.ReminderCallback() {
        @Override
        public void onSuccess(final int statusCode,
                              final Void args,
                              final String message,
                              final ApiErrorInfo errorChecker) {

        }

        @Override
        public void onFailure(final int resultCode,
                              final int statusCode,
                              final Void args,
                              final String message) {

        }
    };

    /**
     * After the overdue purge the member info is refreshed, which reloads the list; showProgress
     * keeps the dialog opened by the click showing without a second show.
     */
    private OverdueManager.OverdueCallback overdueCallback = new OverdueManager.OverdueCallback() {
        @Override
        public void onSuccess(final int statusCode,
                              final Void arg,
                              final String message,
                              final ApiErrorInfo errorChecker) {
            try {
                refreshMemberInfo();
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }

        @Override
        public void onFailure(final int resultCode,
                              final int statusCode,
                              final Void arg,
                              final String message) {
            try {
                dismissProgress();
                showRpcError();

                // A 200 result code on failure still triggers a reload so the list matches the
                // server.
                if (resultCode == 200) {
                    refreshMemberInfo();
                }
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }
    };

    /**
     * Shared by the batch delete button and the single-row delete in the list wrapper; either way
     * a success reloads the list and leaves edit mode.
     */
    private DeleteManager.DeleteCallback deleteCallback = new DeleteManager.DeleteCallback() {
        @Override
        public void onSuccess(final int statusCode,
                              final Void arg,
                              final String message,
                              final ApiErrorInfo errorChecker) {
            try {
                refreshMemberInfo();
                setEditMode(false);
                setFooterVisible(false);
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }

        @Override
        public void onFailure(final int resultCode,
                              final int statusCode,
                              final Void arg,
                              final String message) {
            try {
                dismissProgress();
                showRpcError();

                // Only when the code is 200 is the edit state reset; otherwise selections and the
                // footer stay so the member can retry.
                if (resultCode == 200) {
                    refreshMemberInfo();

                    favoriteAdapter.clearSelections();
                    setFooterVisible(false);
                }
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            try {
                // Taps are ignored in edit mode so that row taps there do not open the product
                // page.
                if (favoriteAdapter.isEditMode()) {
                    return;
                }

                // Item is read through the view's current adapter, which after a load is the
                // wrapper, not favoriteAdapter directly.
                FavoriteItem item = (FavoriteItem) adapterView.getAdapter().getItem(position);

                Intent intent = new Intent(getActivity(), ProductContentNewActivity.class);
                intent.putExtra("bid", item.getId().toString());
                // Request code 11 makes onActivityResult reload the list when the product page
                // closes, so changes made there show up.
                startActivityForResult(intent, 11);

                AnalyticsTracker.sendEventWithPairs(item.getCategory(), item.getId().toString(), item.getSource());

            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }
    };

    private View.OnClickListener deleteOverdueListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                showProgress();

                // setEditMode throws a NullPointerException when no menu or adapter exists yet;
                // catching it here lets the overdue delete still be sent.
                try {
                    setEditMode(false);
                } catch (NullPointerException ex) {
                    ErrorLogger.logException(ex);
                }

                overdueManager.deleteOverdue(overdueCallback);
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }
    };

    /**
     * Cancel clears selections and hides the delete footer, but leaves the adapter in edit mode.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                favoriteAdapter.clearSelections();
                favoriteAdapter.notifyDataSetChanged();
                setFooterVisible(false);
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }
    };

    /**
     * Deletes every selected id in one request; the progress dialog stays up until the resulting
     * reload finishes.
     */
    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                showProgress();

                deleteManager.deleteFavorite(
                        favoriteAdapter.getSelectedIds(),
                        deleteCallback);

            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }
    };

    /**
     * The page theme chosen here is used later both for the inflater in onCreateView and for each
     * FavoriteAdapter.
     */
    public static FavoriteProductFragment newInstance(int pageTheme) {
        FavoriteProductFragment fragment = new FavoriteProductFragment();
        fragment.setPageTheme(pageTheme);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ErrorLogger.logDebug(FavoriteProductFragment.class.getName() + " onCreateView");

        // Needed so onCreateOptionsMenu runs and optionsMenu gets set.
        setHasOptionsMenu(true);

        View rootView = createThemedInflater(getActivity(), getPageTheme())
                .inflate(R.layout.favorite_fragment, container, false);

        // A failure while wiring views is logged and the inflated view is still returned, so the
        // fragment shows even with some listeners missing.
        try {
            setRootView(rootView);
            listView = (ListView) findView(R.id.lv_favorite);
            listView.setOnItemClickListener(itemClickListener);

            deleteOverdueButton = (Button) findView(R.id.favorite_btn_delete_overdue);
            deleteOverdueButton.setOnClickListener(deleteOverdueListener);

            Button cancelButton = (Button) findView(R.id.favorite_btn_cancel);
            cancelButton.setOnClickListener(cancelListener);

            Button deleteButton = (Button) findView(R.id.favorite_btn_delete);
            deleteButton.setOnClickListener(deleteListener);

            // 宣告 SwipeRefreshLayout
            refreshLayout = (SwipeRefreshLayout) findView(R.id.refresh);

            // 設定進度條顏色
            refreshLayout.setColorSchemeColors(getResources().
                    getIntArray(R.array.refresh_loading_colors));

            // 設定監聽事件
            refreshLayout.setOnRefreshListener(this);

        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Managers are fetched here, before the first refreshMemberInfo, because every callback
        // path below depends on them.
        super.onActivityCreated(savedInstanceState);
        try {
            overdueManager = ServiceLocator.getOverdueManager();
            deleteManager = ServiceLocator.getDeleteManager();
            reminderManager = ServiceLocator.getReminderManager();
            favoriteController = ServiceLocator.getFavoriteController();

            refreshMemberInfo();

        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 11 comes from the product page and 10 from the login screen; both reload if the member
        // is now signed in with member info.
        if (requestCode == 11 ||
                requestCode == 10) {
            try {
                if (MemberManager.getInstance().hasMemberTicket() == true) {
                    if (MemberManager.getInstance().hasMemberInfo() == true) {
                        loadFavoriteList();
                    } else {
                        showRpcError();
                    }
                } else {
                    showRpcError();
                }
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }
    }

    /**
     * Called by the adapter when it changes edit mode; the footer follows the flag and the overdue
     * button takes the opposite visibility.
     */
    @Override
    public void onEditModeChanged(boolean editMode) {
        try {
            setFooterVisible(editMode);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public void onReminderChanged(int position, boolean isChecked) {
        try {
            if (favoriteList == null) {
                return;
            }

            // The analytics label and the toast both pick their text from isChecked, e.g. true
            // gives the set-reminder text.
            AnalyticsTracker.sendEventNoParams("收藏-編輯", (isChecked ? "設定提醒" : "取消提醒"));

            UUID id = favoriteList.get(position).getId();
            reminderManager.setReminder(id, isChecked, reminderCallback);

            Toast.makeText(getActivity(), (isChecked ? "已設定提醒" : "已取消提醒"), Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            ErrorLogger.logDebug(FavoriteProductFragment.class.getName() + " onCreateOptionsMenu");

            // The edit item starts hidden and is only shown once a load returns items.
            inflater.inflate(R.menu.favorite_action, menu);
            optionsMenu = menu;
            optionsMenu.findItem(R.id.action_edit).setVisible(false);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Has no try block; a null menu or adapter throws to the caller, and every caller catches and
     * logs it.
     */
    private void setEditMode(boolean editMode) {
        if (editMode == true) {
            optionsMenu.findItem(R.id.action_edit).setTitle(R.string.actionbar_done);
            favoriteAdapter.setEditMode(true);
            // The wrapper only exists after a non-empty load, so the d() call is skipped before
            // that; it gets false in edit mode and true otherwise.
            if (undoAdapter != null) {
                undoAdapter.d().a(false);
            }

        } else {
            optionsMenu.findItem(R.id.action_edit).setTitle(R.string.actionbar_edit);
            favoriteAdapter.setEditMode(false);
            if (undoAdapter != null) {
                undoAdapter.d().a(true);
            }
        }

        // Both branches end with no selections and the footer hidden, which also makes the overdue
        // button visible again.
        favoriteAdapter.clearSelections();
        setFooterVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The edit item toggles: leaving edit mode reloads from the server, entering it sends
            // an analytics event.
            if (item.getItemId() == R.id.action_edit) {
                if (favoriteAdapter.isEditMode() == true) {
                    setEditMode(false);
                    refreshMemberInfo();
                } else {
                    setEditMode(true);
                    AnalyticsTracker.sendEventNoParams("收藏-編輯", "編輯收藏");
                }
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        try {
            // The swipe spinner is stopped at once; the progress dialog from refreshMemberInfo
            // shows the reload instead.
            refreshLayout.setRefreshing(false);
            refreshMemberInfo();
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Footer row and overdue button are mutually exclusive: true shows the footer and hides the
     * button, false does the reverse.
     */
    private void setFooterVisible(boolean isVisible) {
        try {
            footerRow = (TableRow) findView(R.id.favorite_tr_delete_footer);
            footerRow.setVisibility((isVisible ? View.VISIBLE : View.GONE));
            deleteOverdueButton.setVisibility((isVisible ? View.GONE : View.VISIBLE));
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Example: isEmpty true shows the no-favorites layout and hides the list, overdue button and
     * edit item; false reverses all four.
     */
    private void setEmptyState(boolean isEmpty) {
        try {
            View noFavoriteLayout = findView(R.id.favorite_no_favorite_layout);
            View listViewLayout = findView(R.id.lv_favorite);

            // Returns quietly when either view is missing from the root view.
            if (noFavoriteLayout == null || listViewLayout == null) {
                return;
            }

            if (isEmpty == true) {
                noFavoriteLayout.setVisibility(View.VISIBLE);
                listViewLayout.setVisibility(View.GONE);
                deleteOverdueButton.setVisibility(View.GONE);
                optionsMenu.findItem(R.id.action_edit).setVisible(false);
            } else {
                noFavoriteLayout.setVisibility(View.GONE);
                listViewLayout.setVisibility(View.VISIBLE);
                deleteOverdueButton.setVisibility(View.VISIBLE);
                optionsMenu.findItem(R.id.action_edit).setVisible(true);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    private void openLoginScreen() {
        try {
            Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
            // Request code 10 is handled in onActivityResult, which loads the list if the login
            // gave the member a ticket and member info.
            startActivityForResult(loginIntent, 10);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    private void showRpcError() {
        try {
            showInformation(FlyBaseActivity.InformationType.RpcFailed);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Starts every reload; without a ticket the login screen opens, otherwise the progress dialog
     * shows until memberCallback leads to a load or a failure.
     */
    private void refreshMemberInfo() {
        try {
            if (MemberManager.getInstance().hasMemberTicket() == false) {
                openLoginScreen();
            } else {
                showProgress();
                MemberManager.getInstance().registerCallback(memberCallback);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Pending controller requests are cancelled before the new fetch, whose result goes to
     * favoriteListCallback.
     */
    private void loadFavoriteList() {
        try {
            favoriteController.cancelRequests();
            showProgress();
            favoriteController.fetchFavorites(favoriteListCallback);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    private void showProgress() {
        try {
            if (progressDialog == null) {
                progressDialog = AlertDialogBuilder.createLoadingDialog(getActivity());
            }

            // The isShowing check lets several steps in one chain call this, e.g. a click followed
            // by refreshMemberInfo, without showing twice.
            if (progressDialog.isShowing() == false) {
                progressDialog.show();
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    private void dismissProgress() {
        try {
            // Does nothing when the dialog was never created or is already hidden, so every
            // callback path can call it.
            if (progressDialog != null && progressDialog.isShowing() == true) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }
}
