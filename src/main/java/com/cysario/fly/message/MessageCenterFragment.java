/*
 * Shows the user's messages in a list with pull-to-refresh, swipe-to-delete with an undo row, and
 * a multi-select delete mode. The hosting activity supplies the data through setMessages and
 * receives each user action through the Listener interface, bound in onAttach. onCreateView binds
 * the views first and then calls setupListeners, which creates the MessageListAdapter and wraps it
 * in an UndoRowAdapter; setMessages, setDeleteMode and isChoiceMode all rely on that adapter
 * already existing. After each change, refreshBottomRow rebuilds the bottom row from the adapter's
 * selection state and read count, showing either the delete-selected and cancel pair or the
 * delete-read button.
 */
package com.cysario.fly.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.DeepLinkUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.message.model.MessageLoadDTO;
import com.cysario.fly.message.model.MessageRemoveResultDTO;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.pokeball.PokeballUtility;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.UndoRowAdapter;
import com.teldebex.e7plife.R;

import java.util.List;

public class MessageCenterFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static MessageCenterFragment newInstance(int pageTheme) {
        MessageCenterFragment fragment = new MessageCenterFragment();
        fragment.setPageTheme(pageTheme);
        return fragment;
    }

    /**
     * Set from the hosting activity in onAttach. Every call site null-checks it and records an
     * error instead of crashing.
     */
    private Listener listener;

    /**
     * Holds the message items and the selection state. It is passed as a List of MessageLoadDTO to
     * countReadMessages, so it must be one.
     */
    private MessageListAdapter adapter;
    /**
     * Wraps adapter to give each row swipe-to-dismiss with an undo row. Both adapters are built
     * only when null, so they and their data survive a recreated view.
     */
    private UndoRowAdapter undoAdapter;

    /**
     * The one confirmation dialog. A showing dialog is dismissed before a new one replaces it, so
     * at most one is visible.
     */
    private Dialog dialog;



    // Views
    private ListView listView;
    private TextView noMessageText;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created in bindViews. It stays null until onCreateView has run.
     */
    private ProgressDialog progressDialog;

    // Bottom
    private View bottomRow;

    // Bottom Choose
    private LinearLayout chooseLayout;
    private Button deleteChooseButton;
    private Button cancelButton;

    // Bottom Message
    private Button deleteAllButton;


    /**
     * Selection mode with at least one row checked shows the choose layout and hides delete-all.
     * Any other state, including selection mode with nothing checked, falls through to the
     * read-count branch. For example, with 5 messages of which 2 are read and no selection, the
     * button shows "2" and the row is visible; with 0 read, the whole row is hidden. Exceptions
     * are logged, not thrown.
     */
    private void refreshBottomRow() {
        try {
            if (adapter.isSelectionMode()) {
                if (adapter.getSelectedCount() > 0) {
                    bottomRow.setVisibility(View.VISIBLE);
                    chooseLayout.setVisibility(View.VISIBLE);

                    deleteAllButton.setVisibility(View.GONE);
                    return;
                }
            }

            chooseLayout.setVisibility(View.GONE);


            final int readCount = countReadMessages(adapter);
            if (readCount == 0) {
                deleteAllButton.setVisibility(View.GONE);
                bottomRow.setVisibility(View.GONE);
            } else {
                bottomRow.setVisibility(View.VISIBLE);
                deleteAllButton.setText(getString(R.string.msg_deleteread, String.valueOf(readCount)));
                // Re-enabled here because disableDeleteAllButton may have turned it off.
                deleteAllButton.setEnabled(true);
                deleteAllButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    /**
     * Confirms the removal of all read messages. The positive button only asks the listener to
     * act, and the list is not changed here.
     */
    private void showDeleteAllDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.alert_deletereaded)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.delete_button), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onDeleteAllRead();
                            } else {
                                LogUtils.logAndRecordError("[MessageCenterFragment] trying to remove read message but listener is null");
                            }
                        }
                    }).create();
            dialog.show();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Confirms the removal of the checked rows. The selected ids are read from the adapter before
     * setDeleteMode(false) leaves selection mode.
     */
    private void showDeleteCheckedDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.alert_deletechecked)
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(getString(R.string.delete_button), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onMessagesRemoved(adapter.getSelectedIds());
                            } else {
                                LogUtils.logAndRecordError("[MessageCenterFragment] trying to remove read message but listener is null");
                            }

                            // Runs even when the listener is null, so the UI always leaves
                            // selection mode after confirming.
                            setDeleteMode(false);
                        }
                    }).create();
            dialog.show();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }



    // Bind Views
    private void bindViews() {
        // findCachedView depends on the root view that onCreateView sets just before this method
        // is called.
        listView = (ListView) findCachedView(R.id.message_list);
        chooseLayout = (LinearLayout) findCachedView(R.id.choose_layout);
        bottomRow = findCachedView(R.id.bottomRow);
        deleteAllButton = (Button) findCachedView(R.id.delete_all);
        deleteChooseButton = (Button) findCachedView(R.id.delete_choose);
        cancelButton = (Button) findCachedView(R.id.cancel);
        noMessageText = (TextView) findCachedView(R.id.no_mgs);
        refreshLayout = (SwipeRefreshLayout) findCachedView(R.id.message_refresh);
        progressDialog = AlertDialogHelper.createProgressDialog(getActivity());
    }

    // Utility function
    private int countReadMessages(List<MessageLoadDTO> messages) {
        // A null list counts as zero read messages.
        if (messages == null) {
            return 0;
        }

        int count = 0;
        for (MessageLoadDTO msg : messages) {
            if (msg.getIsRead()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Estimates the list's pixel offset by assuming every row has the first visible row's height.
     * For example, first visible position 3, row height 100 and top -40 give 40 + 300 = 340. An
     * empty list gives 0.
     */
    private int getScrollY(AbsListView listView) {
        View firstRow = listView.getChildAt(0); //this is the first visible row
        if (firstRow == null) {
            return 0;
        }

        int scrollY = -firstRow.getTop();
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        scrollY += firstVisiblePosition * firstRow.getHeight();
        return scrollY;
    }


    /**
     * Used while an undo row is shown. It hides both bottom options but leaves bottomRow's own
     * visibility unchanged.
     */
    private void hideChooseViews() {
        chooseLayout.setVisibility(View.GONE);
        deleteAllButton.setVisibility(View.GONE);
    }

    private void setupListeners() {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // In selection mode a tap only toggles the row and refreshes the bottom row.
                // Otherwise it opens the message.
                if (adapter.isSelectionMode()) {
                    adapter.toggleSelection(view, position);
                    refreshBottomRow();
                } else {
                    MessageLoadDTO message = adapter.get(position);
                    if (message != null) {
                        // Marks the in-memory item read before the listener is told, so later read
                        // counts include it.
                        message.setIsRead(true);

                        // mark read
                        if (listener != null) {
                            listener.onMessageRead(message.getId());
                        } else {
                            LogUtils.logAndRecordError("[MessageCenterFragment] trying to update message[" + message.getId() + "] state but listener is null");
                        }

                        // track
                        DeepLinkUtils.recordRsrcFromUrl(getContext(), "17_AppPush");

                        // handle intent
                        final Intent intent = PokeballUtility.executeActionPacakageList(getActivity(), message.getPokeballList());
                        // The action list may yield no intent, and then nothing is started.
                        if (intent != null) {
                            getActivity().startActivity(intent);
                        }
                    }
                }
            }
        });

        // Adapter
        if (adapter == null) {
            adapter = new MessageListAdapter(getActivity());
        }
        if (undoAdapter == null) {
            undoAdapter = new UndoRowAdapter(adapter, R.layout.message_undo_row, R.id.undo_row_cancelbutton, R.id.undo_row_deletebutton, new ContextualUndoAdapter.DeleteItemCallback() {

                @Override
                public void deleteItem(int position) {
                    // The id is read before remove, because afterwards the position no longer
                    // refers to this item.
                    String removedMessageId = String.valueOf(adapter.get(position).getId());
                    adapter.remove(position);

                    if (listener != null) {
                        listener.onMessageRemoved(removedMessageId);
                    } else {
                        LogUtils.logAndRecordError("[MessageCenterFragment] trying to remove message[" + removedMessageId + "] but listener is null");
                    }
                }
            }).setUndoViewListener(new UndoRowAdapter.UndoViewListener() {
                // While an undo row is visible, the listener is told that delete mode is on and
                // the bottom options are hidden. onUndoHidden reverses both through
                // refreshBottomRow.
                @Override
                public void onUndoShown(int position) {
                    if (listener != null) {
                        listener.onDeleteModeChanged(true);
                    } else {
                        LogUtils.logAndRecordError("[MessageCenterFragment] onDeleteViewShow() but listener is null");
                    }

                    hideChooseViews();
                }

                @Override
                public void onUndoHidden(int position) {
                    if (listener != null) {
                        listener.onDeleteModeChanged(false);
                    } else {
                        LogUtils.logAndRecordError("[MessageCenterFragment] onDeleteViewShow() but listener is null");
                    }

                    refreshBottomRow();
                }
            });
        }
        // The list is registered with the undo adapter and then given it as its adapter.
        // setDeleteMode(false) repeats the registration.
        undoAdapter.setAbsListView(listView);
        listView.setAdapter(undoAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                         @Override
                                         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                             // Pull-to-refresh is enabled only when the list is
                                             // scrolled to its very top, so a downward swipe
                                             // mid-list scrolls instead of refreshing.
                                             refreshLayout.setEnabled(getScrollY(view) <= 0);
                                         }

                                         @Override
                                         public void onScrollStateChanged(AbsListView view, int scrollState) {
                                         }
                                     }
        );

        deleteAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteAllDialog();
            }
        });
        deleteChooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteCheckedDialog();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel goes through the activity's back handling rather than calling
                // setDeleteMode directly.
                getActivity().onBackPressed();
            }
        });

        refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_loading_colors));
        refreshLayout.setOnRefreshListener(this);


        // Sets the initial bottom row from whatever the adapter already holds, such as data kept
        // from an earlier view.
        refreshBottomRow();
    }

    // Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.message_fragment, container, false);
        setRootView(rootView);
        bindViews();
        setupListeners();
        return rootView;
    }

    /* The following methods represent the Business Logic. */

    public void onReadFailed() {
        // The read result callbacks only log. They do not change the list or the bottom row.
        LogUtils.logAndRecordError("[MessageCenterFragment] onReadFailed");
    }

    public void onReadSuccess(boolean result) {
        LogUtils.logObject("[MessageCenterFragment] onReadSuccess[" + result + "]");
    }

    public void onDeleteFailed() {
        // The delete result callbacks only show a toast. Updating the list is left to a later
        // setMessages call.
        Toast.makeText(getActivity(), R.string.msg_deletefalied, Toast.LENGTH_SHORT).show();
    }

    public void onDeleteCheckedFailed() {
        Toast.makeText(getActivity(), R.string.msg_deletefalied, Toast.LENGTH_SHORT).show();
    }

    public void onDeleteSucceeded(MessageRemoveResultDTO dto) {
        Toast.makeText(getActivity(), R.string.msg_deletesuccess, Toast.LENGTH_SHORT).show();
    }

    /**
     * Entering selection mode clears the list's hierarchy and touch listeners so swipe gestures
     * don't act while rows are being checked. Leaving it re-registers the list with undoAdapter
     * and installs a scroll listener that enables refresh whenever the first row is at least
     * partly visible (firstVisibleItem == 0), rather than using getScrollY.
     */
    public void setDeleteMode(boolean planToRemove) {
        adapter.setSelectionMode(planToRemove);
        adapter.notifyDataSetChanged();
        if (planToRemove) {
            // don't do anything in selection mode
            listView.setOnHierarchyChangeListener(null);
            listView.setOnTouchListener(null);
        } else {
            // reattach everything
            undoAdapter.setAbsListView(listView);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                }

                @Override
                public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                    refreshLayout.setEnabled(firstVisibleItem == 0);
                }
            });
        }

        refreshBottomRow();
    }

    /**
     * Replaces the whole list: it clears first, then adds. A null or empty list shows the
     * no-message text. Exceptions are logged.
     */
    public void setMessages(List<MessageLoadDTO> messages) {
        try {
            adapter.clear();

            if (messages != null && messages.size() > 0) {
                adapter.addAll(messages);
                noMessageText.setVisibility(View.GONE);
            } else {
                noMessageText.setVisibility(View.VISIBLE);
            }

            refreshBottomRow();
        } catch(Exception e) {
            LogUtils.logException(e);
        }
    }

    public void showLoading(boolean show) {
        // refreshLayout and progressDialog are both set in bindViews, so a null check on
        // refreshLayout skips calls made before the view exists.
        if (refreshLayout == null) {
            return;
        }

        if (show) {
            progressDialog.show();
        } else {
            progressDialog.cancel();
        }
    }

    // Swipe to refresh

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once and the progress dialog is shown in its place. The
        // cast means the host must be a MessageCenterActivity, or a ClassCastException is thrown.
        refreshLayout.setRefreshing(false);
        progressDialog.show();
        ((MessageCenterActivity) getActivity()).reloadMessages();
    }

    /**
     * Implemented by the hosting activity. A single removal passes a String id, a read passes an
     * int id, and a checked removal passes the list of selected ids.
     */
    public interface Listener {
        void onMessageRemoved(String removedMessageId);

        void onMessageRead(int messageId);

        void onMessagesRemoved(List<String> removedIds);

        void onDeleteModeChanged(boolean isDeleteMode);

        void onDeleteAllRead();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement Listener gets an IllegalStateException. The message
            // names IListener and this fragment's simple class name.
            listener = (Listener) activity;
        } catch (final ClassCastException e) {
            throw new IllegalStateException(getClass().getSimpleName() + " must implement MessageCenterFragment.IListener");
        }
    }

    public void disableDeleteAllButton() {
        // Safe to call before the views are bound. The next refreshBottomRow with a read count
        // above zero enables the button again.
        if (deleteAllButton != null) {
            deleteAllButton.setEnabled(false);
        }
    }

    public boolean isChoiceMode() {
        // Needs the adapter that setupListeners creates, so it must not be called before
        // onCreateView.
        return adapter.isSelectionMode();
    }
}
