/*
 * Shows a titleless dialog with a spinner of sort options and reports the chosen sort id when the
 * finish button is tapped. A caller sets the listener, then calls showSortOptions to fill the
 * spinner. Spinner choices update the shared selectedPosition and selectedSortId fields, and the
 * finish click dismisses the dialog before handing selectedSortId to the listener.
 */
package com.cysario.fly.membershipcard;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cysario.fly.deal.channel.model.RFCardFilterData;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 排序篩選對話框
 */
public class CategoryFilterDialog extends Dialog {
    private TextView finishButton;
    private RelativeLayout sortLayout;
    private Spinner sortSpinner;
    private ArrayAdapter<String> spinnerAdapter;
    private List<RFCardFilterData.RFCardSorting> sortList;
    /**
     * Index into sortList of the spinner's current choice; it stays 0 when no option matches the
     * default id.
     */
    private int selectedPosition = 0;
    /**
     * Stays 0 until the spinner reports a selection through spinnerSelectionListener.
     */
    private int selectedSortId;
    private OnSortSelectedListener categoryListener;

    public CategoryFilterDialog(Context context){
        super(context);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.filter_membershipcard_dialog);
        initViews();
    }
    private void initViews(){
        sortLayout = (RelativeLayout) findViewById(R.id.dialog_rl_sort);
        sortSpinner = (Spinner) findViewById(R.id.dialog_spinner);
        finishButton = (TextView) findViewById(R.id.dialog_tv_finish);
        // finishClickListener is a field initializer, so it already holds its listener when the
        // constructor body calls this.
        finishButton.setOnClickListener(finishClickListener);
    }
    public void setCategoryListener(OnSortSelectedListener categoryListener){
        this.categoryListener = categoryListener;
    }
    public void showSortOptions(List<RFCardFilterData.RFCardSorting> sortOptions, int defaultSortId){
        // With no options the sort row is hidden, and any earlier sortList and adapter stay as
        // they were.
        if(sortOptions == null || sortOptions.isEmpty()){
            sortLayout.setVisibility(View.GONE);
            return;
        }
        sortLayout.setVisibility(View.VISIBLE);
        sortList = sortOptions;
        List<String> dataModel = new ArrayList<>();
        for(int i = 0; i < sortOptions.size(); i++){
            RFCardFilterData.RFCardSorting sorting = sortOptions.get(i);
            dataModel.add(sorting.getName());
            // Example: options with ids 5, 0 and 1 and a defaultSortId of 0 give a
            // selectedPosition of 1.
            if(sorting.getId() == defaultSortId) selectedPosition = i;
        }
        spinnerAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_dropdown_item,
                dataModel) {
            // Both the closed spinner and its drop-down rows pass through this to center the
            // built-in text1 label.
            private View centerText (View view) {
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setGravity(Gravity.CENTER);
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                return centerText(super.getDropDownView(position, convertView, parent));
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return centerText(super.getDropDownView(position, convertView, parent));
            }
        };
        sortSpinner.setAdapter(spinnerAdapter);
        // The selection is set before the listener is attached; the listener then keeps
        // selectedSortId in step with later choices.
        sortSpinner.setSelection(selectedPosition);
        sortSpinner.setOnItemSelectedListener(spinnerSelectionListener);
    }
    private View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
            // The listener is optional; with none set, the tap only dismisses the dialog.
            if(categoryListener != null) categoryListener.onSortSelected(selectedSortId);
        }
    };
    private android.widget.AdapterView.OnItemSelectedListener spinnerSelectionListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Guards against a callback that arrives before showSortOptions has stored any
                    // options.
                    if(sortList == null || sortList.isEmpty()) return;
                    selectedSortId = sortList.get(position).getId();
                    selectedPosition = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            };
    public interface OnSortSelectedListener{
        void onSortSelected(int selectedId);
    }
}
