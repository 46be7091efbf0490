/*
 * Shows member cash items in a list with an empty-state text, in one of two modes. In browse mode,
 * a floating button opens a filter and sort dialog. In selectable mode, picking an item finishes
 * the activity with that item as the result. showItems stores the item data, selectable flag and
 * amount in the fragment arguments through saveArguments, and onActivityCreated reads them back to
 * show the list again. The dialog turns spinner positions into the adapter's filter and sort
 * modes, then refreshes the adapter.
 */
package com.cysario.fly.membercash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.membercash.model.MemberCashDTO;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class MemberCashFragment extends BaseFragment {

    private TextView emptyView;

    private ListView listView;

    private MemberCashAdapter adapter;

    private FloatingActionButton fab;

    /**
     * Labels for the dialog spinners; their positions are what the confirm handler turns into
     * adapter modes.
     */
    private String[] filterOptions;

    private String[] sortOptions;

    /**
     * Spinner positions confirmed in the dialog, kept so reopening the dialog restores them.
     */
    private int filterIndex = 0;

    private int sortIndex = 0;

    /**
     * Builds a fragment with only a page theme and no arguments bundle.
     */
    public static MemberCashFragment newInstance(int theme) {
        MemberCashFragment instance = new MemberCashFragment();
        instance.setPageTheme(theme);
        return instance;
    }

    /**
     * Builds a fragment with an empty arguments bundle and fills it, so onActivityCreated shows
     * the given items once the view exists.
     */
    public static MemberCashFragment newInstanceWithData(int theme,
                                                         ArrayList<MemberCashDTO> cashData, boolean selectable, double amount) {

        MemberCashFragment instance = newInstance(theme);
        instance.setArguments(new Bundle());
        // saveArguments writes only when getArguments() is non-null.
        instance.saveArguments(cashData, selectable, amount);
        return instance;
    }

    private void setFabVisible(boolean visible) {

        // The fab exists only after onCreateView, so earlier calls do nothing.
        if (fab == null) {
            return;
        }

        if (visible) {
            fab.show();
        } else {
            fab.hide();
        }
    }

    private void showFilterDialog() {

        // Builds a title-less dialog whose root receives three inflated rows: the filter spinner,
        // the sort spinner and the confirm row.
        final Dialog dialog = new Dialog(getContext());
        // The temporary LinearLayout only supplies layout parameters for inflation, since
        // attachToRoot is false.
        View layout = dialog.getLayoutInflater().inflate(R.layout.filter_dialog, new LinearLayout(getActivity()), false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);

        final ViewGroup dialogRoot = (ViewGroup) layout.findViewById(R.id.channel_dialog_root);

        // 篩選列
        View filterMode = dialog.getLayoutInflater().inflate(R.layout.filter_category_draw_spinner_mode_item, dialogRoot, false);
        final Spinner filterSpinner = (Spinner) filterMode.findViewById(R.id.dialog_spinner);
        TextView filterText = (TextView) filterMode.findViewById(R.id.dialog_text);
        filterText.setText("分類");
        // Both rendering methods use the drop-down row layout and center the text, so the closed
        // spinner looks like its list entries.
        ArrayAdapter<String> filterAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, filterOptions) {
            @NonNull
            @Override
            public View getDropDownView(int position, @Nullable View confertView, @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, confertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setGravity(Gravity.CENTER);
                return v;
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, view, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setGravity(Gravity.CENTER);
                return v;
            }
        };

        filterSpinner.setAdapter(filterAdapter);
        // Preselects the last confirmed filter position.
        filterSpinner.setSelection(filterIndex);
        dialogRoot.addView(filterMode);

        // 排序列
        View sortMode = dialog.getLayoutInflater().inflate(R.layout.filter_category_draw_spinner_mode_item, dialogRoot, false);
        final Spinner sortSpinner = (Spinner) sortMode.findViewById(R.id.dialog_spinner);
        TextView sortText = (TextView) sortMode.findViewById(R.id.dialog_text);
        sortText.setText("排序方式");
        ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, sortOptions) {
            @NonNull
            @Override
            public View getDropDownView(int position, @Nullable View confertView, @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, confertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setGravity(Gravity.CENTER);
                return v;
            }

            @NonNull
            @Override
            public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
                View v = super.getDropDownView(position, view, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setGravity(Gravity.CENTER);
                return v;
            }
        };

        sortSpinner.setAdapter(sortAdapter);
        sortSpinner.setSelection(sortIndex);
        dialogRoot.addView(sortMode);

        // 取消或確定
        View multipleMode = dialog.getLayoutInflater().inflate(R.layout.filter_category_drawer_multiple_mode, dialogRoot, false);
        View clearText = multipleMode.findViewById(R.id.filter_drawer_multi_clear_text);
        View completeText = multipleMode.findViewById(R.id.filter_drawer_multi_complete);
        // Only the confirm action is offered; the clear text is hidden.
        clearText.setVisibility(View.GONE);

        completeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any exception in the handler is logged, so a failed refresh does not escape the
                // click.
                try {
                    // The chosen positions are stored before the adapter check, so the dialog
                    // reopens on them even when no list has been shown yet.
                    dialog.dismiss();
                    filterIndex = filterSpinner.getSelectedItemPosition();
                    sortIndex = sortSpinner.getSelectedItemPosition();

                    if (adapter == null) {
                        return;
                    }

                    // Filter position 2 maps to adapter mode 3, matching the adapter's mode
                    // numbering; an unknown position falls back to mode 0.
                    switch (filterIndex) {
                        case 1:
                            adapter.setFilterMode(1);
                            break;
                        case 2:
                            adapter.setFilterMode(3);
                            break;
                        case 0:
                        default:
                            adapter.setFilterMode(0);
                            break;
                    }

                    // Sort positions 0 and 1 map directly; position 2 and any other value use mode
                    // 2, since default falls through into case 2.
                    switch (sortIndex) {
                        case 0:
                            adapter.setSortMode(0);
                            break;
                        case 1:
                            adapter.setSortMode(1);
                            break;
                        default:
                        case 2:
                            adapter.setSortMode(2);
                            break;
                    }

                    // Refresh rebuilds the filtered list before notifyDataSetChanged redraws the
                    // rows.
                    adapter.refresh();
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        dialogRoot.addView(multipleMode);
        dialog.show();
    }

    private View.OnClickListener fabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showFilterDialog();
        }
    };

    /**
     * In selectable mode, the picked item goes back to the caller as an extra with RESULT_OK, and
     * the activity finishes.
     */
    private MemberCashAdapter.OnItemSelectListener itemSelectListener = new MemberCashAdapter.OnItemSelectListener() {
        @Override
        public void onItemClick(MemberCashDTO item) {
            Intent data = new Intent();
            data.putExtra("com.cysario.fly.membercash.data", item);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates with a clone of the inflater bound to the page theme, so the layout picks up
        // that theme.
        ContextThemeWrapper cwt = new ContextThemeWrapper(getActivity(), getPageTheme());
        final LayoutInflater infl = LayoutInflater.from(getActivity());
        LayoutInflater lllInflater = infl.cloneInContext(cwt);
        View root = lllInflater.inflate(R.layout.member_cash_fragment, container, false);
        setRootView(root);

        // The option arrays are loaded here because the dialog's spinner adapters read them.
        filterOptions = getResources().getStringArray(R.array.membercash_filter);
        sortOptions = getResources().getStringArray(R.array.membercash_sort);
        fab = (FloatingActionButton) findCachedView(R.id.member_cash_list_floating_btn);
        emptyView = (TextView) findCachedView(R.id.tv_empty);
        listView = (ListView) findCachedView(R.id.list);

        // Scroll handling and the filter dialog are wired only when getArguments() is non-null and
        // isSelectable is false.
        if (getArguments() != null) {
            // Selectable mode gets neither the scroll behavior nor the dialog, so the picker list
            // has no filter controls.
            if (!getArguments().getBoolean("isSelectable")) {
                listView.setOnScrollListener(new ListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                        // The fab hides while the list scrolls or flings and comes back when it
                        // stops.
                        if (scrollState != SCROLL_STATE_IDLE) {
                            fab.hide();
                        } else {
                            fab.show();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                    }
                });
                fab.setOnClickListener(fabClickListener);
            }
        }

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        // Restores a list only when cashData was saved; the fab is hidden in selectable mode.
        if (arguments != null && arguments.containsKey("cashData")) {
            ArrayList<MemberCashDTO> data = (ArrayList<MemberCashDTO>) arguments.getSerializable("cashData");
            boolean selectable = arguments.getBoolean("isSelectable");
            double amount = arguments.getDouble("amount");
            setFabVisible(!selectable);
            showItems(data, selectable, amount);
        }
    }

    /**
     * Writes into the existing bundle rather than replacing it, so with no arguments nothing is
     * saved.
     */
    public void saveArguments(ArrayList<MemberCashDTO> data, boolean selectable, double amount) {

        if (getArguments() != null) {
            Bundle bundle = getArguments();
            bundle.putSerializable("cashData", data);
            bundle.putBoolean("isSelectable", selectable);
            bundle.putDouble("amount", amount);
        }
    }

    public void showItems(ArrayList<MemberCashDTO> data, boolean selectable, double amount) {

        // Exceptions from view work are logged, not thrown.
        try {
            // Does nothing when getActivity() is null, since the adapter is built with it.
            if (getActivity() == null) {
                return;
            }

            // Saved even for empty data, so onActivityCreated, which reads these arguments, shows the latest
            // list.
            saveArguments(data, selectable, amount);

            // Null or empty data swaps the list for the empty text and leaves the adapter
            // untouched.
            if (data == null || data.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                return;
            }

            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // The adapter is created once, with the item listener, and reused on later calls.
            if (adapter == null) {
                adapter = new MemberCashAdapter(getActivity());
                adapter.setListener(itemSelectListener);
                listView.setAdapter(adapter);
            }

            // The amount is only set in selectable mode, where it decides which select buttons are
            // enabled.
            if (selectable) {
                adapter.setAmount(amount);
            }

            adapter.setSelectable(selectable);
            // setItems runs the current filter and sort before the list redraws.
            adapter.setItems(data);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
