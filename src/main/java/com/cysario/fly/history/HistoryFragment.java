/*
 * Shows the saved product history in a list and lets the user remove entries in three ways:
 * swiping a row through the undo wrapper, checking rows in edit mode and pressing delete in the
 * footer, or the separate overdue button. Each removal hands a request to the repository and
 * replaces items with the list it returns. The adapter then redraws, and the empty layout appears
 * once nothing is left. onResume loads the history and builds the adapter and its undo wrapper,
 * and onPause saves it. The edit action in the options menu switches the adapter's edit mode and
 * turns the wrapper's touch listener off or on.
 */
package com.cysario.fly.history;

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

import com.cysario.fly.BaseFragment;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.history.product.ProductHistoryItem;
import com.cysario.fly.history.product.ProductHistoryManager;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.UndoRowAdapter;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the product browsing history. In edit mode, checked rows are deleted through the footer,
 * and rows can also be removed through the UndoRowAdapter wrapper.
 */
public class HistoryFragment extends BaseFragment implements HistoryActionListener {
    private Menu menu;
    private ListView listView;
    /**
     * Starts as an empty list, so the isEmpty checks in onCreateOptionsMenu work before any
     * history has been loaded.
     */
    private List<ProductHistoryItem> items = new ArrayList<ProductHistoryItem>();
    private TableRow deleteFooter;
    private Button deleteOverdueButton;
    private ProductHistoryAdapter adapter;
    /**
     * Wraps adapter and is the list view's real adapter; its touch listener is disabled while edit
     * mode is on and enabled again when edit mode ends.
     */
    private UndoRowAdapter undoManager;
    /**
     * Created in onCreateView, recreated in onResume if null, and set to null in onDestroyView;
     * every handler returns early while it is null.
     */
    private ProductHistoryManager repository;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.history_fragment, container, false);
        setRootView(view);
        deleteFooter = (TableRow) findCachedView(R.id.history_tr_delete_footer);
        listView = (ListView) findCachedView(R.id.lv_history);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parent's adapter is undoManager, so the item is fetched through the wrapper.
                // Its bid is passed as a string extra named "bid".
                ProductHistoryItem item = (ProductHistoryItem) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), ProductContentNewActivity.class);
                intent.putExtra("bid", item.getBid().toString());
                startActivity(intent);
            }
        });
        deleteOverdueButton = (Button) findCachedView(R.id.history_btn_delete_overdue);
        deleteOverdueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (repository == null) {
                    return;
                }
                // The list that clearHistory returns replaces items, and the empty layout is shown
                // if nothing remains.
                items = repository.clearHistory();
                adapter.notifyDataSetChanged();
                if (items.isEmpty()) {
                    setEmptyViewVisible(true);
                }
            }
        });
        Button cancelButton = (Button) findCachedView(R.id.history_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel unchecks every row and hides the footer but leaves edit mode on.
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
                setDeleteFooterVisible(false);
            }

        });
        Button deleteButton = (Button) findCachedView(R.id.history_btn_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (repository == null) {
                    return;
                }
                // The adapter returns its own selection list sorted in descending order, so
                // clearSelection has to come after this call or the repository would receive an
                // empty list.
                items = repository.removeHistoryIndexes(adapter.getSelectedPositions());
                adapter.setEditMode(false);
                adapter.notifyDataSetChanged();
                if (items.isEmpty()) {
                    setEmptyViewVisible(true);
                }
                // Leaving edit mode after a delete does the same as the Done branch of
                // onOptionsItemSelected: the edit title returns and the touch listener is enabled
                // again.
                menu.findItem(R.id.action_edit).setTitle(R.string.actionbar_edit);
                undoManager.getTouchListener().setEnabled(true);
                adapter.clearSelection();
                setDeleteFooterVisible(false);
            }
        });
        // repository
        repository = new ProductHistoryManager();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        repository = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Entering edit mode clears the old selection and disables the touch listener; leaving it
        // does the reverse. The footer is hidden in both directions until a box is checked.
        if (item.getItemId() == R.id.action_edit) {
            if (adapter.isEditMode()) {
                adapter.setEditMode(false);
                undoManager.getTouchListener().setEnabled(true);
                item.setTitle(R.string.actionbar_edit);
            } else {
                adapter.setEditMode(true);
                undoManager.getTouchListener().setEnabled(false);
                item.setTitle(R.string.actionbar_done);
                adapter.clearSelection();
            }
            setDeleteFooterVisible(false);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // History is saved only while a repository exists, so nothing is saved after onDestroyView
        // until onResume recreates it.
        if (repository != null) {
            repository.saveHistory();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (repository == null) {
            repository = new ProductHistoryManager();
        }
        // Every resume reloads the history and builds a new adapter and undo wrapper.
        items = repository.loadHistory();
        if (!items.isEmpty()) {
            adapter = new ProductHistoryAdapter(getActivity(), items, this);
            // The adapter reads rows from items; addAll also fills the superclass list, and the
            // adapter's remove keeps the two in step.
            adapter.addAll(items);
            setupUndo();
            // menu can still be null on the first resume; onCreateOptionsMenu then sets the edit
            // action once the menu exists.
            if (menu != null) {
                menu.findItem(R.id.action_edit).setTitle(R.string.actionbar_edit);
                adapter.setEditMode(false);
                undoManager.getTouchListener().setEnabled(true);
            }
            setDeleteFooterVisible(false);
            setEmptyViewVisible(false);
        } else {
            setEmptyViewVisible(true);
        }
    }

    /**
     * Must run after adapter is created. The list view is given the wrapper, not the adapter
     * itself.
     */
    private void setupUndo() {
        undoManager = new UndoRowAdapter(adapter, R.layout.message_undo_row, R.id.undo_row_cancelbutton, R.id.undo_row_deletebutton,
                new ContextualUndoAdapter.DeleteItemCallback() {

                    @Override
                    public void deleteItem(int position) {
                        if (repository == null) {
                            return;
                        }
                        // A row removed through the undo row is deleted by its position in the
                        // repository, and the returned list replaces items.
                        items = repository.removeHistoryAt(position);
                        adapter.notifyDataSetChanged();
                        if (items.isEmpty()) {
                            setEmptyViewVisible(true);
                        }
                    }
                }
        );
        undoManager.setAbsListView(listView);
        undoManager.setUndoViewListener(new UndoRowAdapter.UndoViewListener() {
            @Override
            public void onUndoShown(int position) {
                // The edit action is hidden while an undo row is showing and restored when it
                // disappears.
                menu.findItem(R.id.action_edit).setVisible(false);
            }

            @Override
            public void onUndoHidden(int position) {
                menu.findItem(R.id.action_edit).setVisible(true);
            }

        });
        listView.setAdapter(undoManager);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setFooterVisible(boolean visible) {
        setDeleteFooterVisible(visible);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.favorite_action, menu);
        this.menu = menu;
        menu.findItem(R.id.action_edit).setVisible(true);
        if (!items.isEmpty()) {
            setEmptyViewVisible(false);
        } else {
            setEmptyViewVisible(true);
        }
    }

    /**
     * The footer and the overdue button never show together: true makes the footer VISIBLE and the
     * overdue button GONE, and false does the opposite.
     */
    private void setDeleteFooterVisible(boolean visible) {
        deleteFooter.setVisibility(visible ? View.VISIBLE : View.GONE);
        deleteOverdueButton.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void setEmptyViewVisible(boolean visible) {
        View emptyView = findCachedView(R.id.history_no_history_layout);
        View contentView = findCachedView(R.id.lv_history);
        // Returns without changes if either view is missing from the cached root view.
        if (emptyView == null || contentView == null) {
            return;
        }
        // The empty layout and the list swap places, and the edit action is hidden whenever the
        // empty layout shows.
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
            if (menu != null) {
                menu.findItem(R.id.action_edit).setVisible(false);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            if (menu != null) {
                menu.findItem(R.id.action_edit).setVisible(true);
            }
        }
    }
}
