/*
 * Shows the stored product history in a list that opens a product screen on tap, and lets the user
 * delete entries by swipe, by a selection made in edit mode, or all overdue ones at once.
 * HistoryStore holds the entries: onResume loads them, each delete path replaces the items field
 * with the list the store returns, and onPause saves. The list, the empty view, the footer row and
 * the edit menu item are kept in step through setEmptyViewVisible and setFooterVisible. The
 * adapter and its wrapper are built only in onResume, and only when the loaded list is non-empty.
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
import com.cysario.fly.history.data.HistoryProductItem;
import com.cysario.fly.history.data.HistoryStore;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class HistoryProductFragment extends BaseFragment implements EditModeListener {

    private ListView historyList;
    private Menu optionsMenu;
    /**
     * Wraps adapter and is the adapter actually set on the list; it is created in
     * setupUndoAdapter.
     */
    private com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.a_2 undoAdapter;
    private HistoryProductAdapter adapter;
    /**
     * Replaced, not changed in place, by every store call; it starts empty so onCreateOptionsMenu
     * can test it before the first load.
     */
    private List<HistoryProductItem> items = new ArrayList<>();
    /**
     * Nulled in onDestroyView and recreated in onCreateView or onResume; the button and swipe
     * callbacks return early while it is null.
     */
    private HistoryStore historyStore;
    private TableRow footerRow;
    private Button deleteOverdueButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu runs and optionsMenu gets set.
        this.setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.history_fragment, container, false);
        setRootView(view);

        footerRow = (TableRow) findView(R.id.history_tr_delete_footer);
        historyList = (ListView) findView(R.id.lv_history);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Asks the list's current adapter, the wrapper once set up, for the row rather
                // than indexing items directly; the product id travels to the next screen as a
                // string extra.
                HistoryProductItem item = (HistoryProductItem) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), ProductContentNewActivity.class);
                intent.putExtra("bid", item.getBid().toString());
                startActivity(intent);
            }
        });

        deleteOverdueButton = (Button) findView(R.id.history_btn_delete_overdue);
        deleteOverdueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (historyStore == null) return;
                // The store returns what remains; an empty result switches to the empty view.
                items = historyStore.deleteOverdue();
                adapter.notifyDataSetChanged();
                if (items.isEmpty()) setEmptyViewVisible(true);
            }
        });

        Button cancelBtn = (Button) findView(R.id.history_btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves edit mode as it is and only drops the selection and hides the footer.
                adapter.clearSelection();
                adapter.notifyDataSetChanged();
                setFooterVisible(false);
            }
        });

        Button deleteBtn = (Button) findView(R.id.history_btn_delete);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (historyStore == null) return;
                // Deletes the checked entries, then leaves edit mode and resets the menu title to
                // edit, the same steps as the leaving branch of onOptionsItemSelected.
                items = historyStore.deleteSelected(adapter.getSelectedItems());

                adapter.setEditMode(false);
                adapter.notifyDataSetChanged();
                if (items.isEmpty()) {
                    setEmptyViewVisible(true);
                }
                optionsMenu.findItem(R.id.action_edit).setTitle(R.string.actionbar_edit);
                undoAdapter.d().a(true);
                adapter.clearSelection();
                setFooterVisible(false);
            }
        });

        // Created here and again in onResume if onDestroyView has nulled it.
        historyStore = new HistoryStore();

        return view;
    }

    /**
     * Must run after adapter and historyList are set, since the wrapper takes adapter at
     * construction. Its first callback removes an entry from the store by position; the listener
     * added afterwards hides the edit menu item in one method and shows it again in the other.
     */
    private void setupUndoAdapter() {
        undoAdapter = new com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.a_2(adapter, R.layout.message_undo_row, R.id.undo_row_cancelbutton, R.id.undo_row_deletebutton,
                new com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.a_2.c() {
                    @Override
                    public void a(int position) {
                        if (historyStore == null) return;
                        items = historyStore.deleteAt(position);
                        adapter.notifyDataSetChanged();
                        if (items.isEmpty()) {
                            setEmptyViewVisible(true);
                        }
                    }
                });
        undoAdapter.a(historyList);
        undoAdapter.a(new com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.a_2.e() {
            @Override
            public void a(int position) {
                optionsMenu.findItem(R.id.action_edit).setVisible(false);
            }

            @Override
            public void b(int position) {
                optionsMenu.findItem(R.id.action_edit).setVisible(true);
            }
        });
        // The wrapper, not adapter, becomes the list's adapter.
        historyList.setAdapter(undoAdapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (historyStore == null) historyStore = new HistoryStore();
        // Reloads on every resume, and a fresh adapter and wrapper are built each time.
        items = historyStore.load();

        if (!items.isEmpty()) {
            adapter = new HistoryProductAdapter(getActivity(), items, this);
            adapter.addAll(items);
            setupUndoAdapter();
            // On the first resume the menu may not exist yet, and onCreateOptionsMenu then sets
            // the empty view itself; when it does exist, the screen is put back to normal mode
            // with the edit title.
            if (optionsMenu != null) {
                optionsMenu.findItem(R.id.action_edit).setTitle(R.string.actionbar_edit);
                adapter.setEditMode(false);
                undoAdapter.d().a(true);
            }
            setFooterVisible(false);
            setEmptyViewVisible(false);
        } else {
            setEmptyViewVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists the store each time the fragment leaves the foreground.
        if (historyStore != null) historyStore.save();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The store is dropped with the view, so callbacks that fire afterwards see null and
        // return.
        historyStore = null;
    }


    /**
     * Looks the views up on each call and does nothing if the root view lacks them. Showing the
     * empty view also hides the edit item, as there is nothing to edit.
     */
    private void setEmptyViewVisible(boolean isShowEmptyView) {
        final View emptyView = findView(R.id.history_no_history_layout);
        final View listView = findView(R.id.lv_history);

        if (emptyView == null || listView == null) return;

        if (isShowEmptyView) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            if (optionsMenu != null) optionsMenu.findItem(R.id.action_edit).setVisible(false);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (optionsMenu != null) optionsMenu.findItem(R.id.action_edit).setVisible(true);
        }
    }


    /**
     * The footer and the overdue button are exclusive: showing one hides the other.
     */
    private void setFooterVisible(boolean isShow) {
        footerRow.setVisibility(isShow ? View.VISIBLE : View.GONE);
        deleteOverdueButton.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }


    @Override
    public void onEditModeChanged(boolean isEditMode) {
        setFooterVisible(isEditMode);
    }

    // Functions related to the Options Menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.favorite_action, menu);
        // Kept so the other methods can change the edit item; some of them check it for null
        // because the menu may not exist yet.
        optionsMenu = menu;
        menu.findItem(R.id.action_edit).setVisible(true);

        // items may already have been loaded by onResume, so the empty view is set here once the
        // menu exists.
        if (!items.isEmpty()) {
            setEmptyViewVisible(false);
        } else {
            setEmptyViewVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_edit) {
            // Toggles the mode: leaving hides the footer, and entering clears any earlier
            // selection while still keeping the footer hidden.
            if (adapter.isEditMode()) {
                adapter.setEditMode(false);
                undoAdapter.d().a(true);
                item.setTitle(R.string.actionbar_edit);
                setFooterVisible(false);
            } else {
                adapter.setEditMode(true);
                undoAdapter.d().a(false);
                item.setTitle(R.string.actionbar_done);
                adapter.clearSelection();
                setFooterVisible(false);
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
