/*
 * Showcase page demonstrating PopDialog lists. onCreateView inflates the layout and wires two
 * buttons; each click builds a fresh dialog, one filled with a string array through setItems and
 * one with a DoubleLineAdapter through setAdapter. Both show a toast for the tapped row and have a
 * close button that dismisses the dialog.
 */
package com.cysario.fly.styleshow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.widget.DoubleLineAdapter;
import com.cysario.fly.widget.PopDialog;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class Widget2Fragment extends BaseFragment {
    public static Widget2Fragment newInstance(int styleShowId) {
        Widget2Fragment pageFragment = new Widget2Fragment();
        pageFragment.setPageTheme(styleShowId);

        return pageFragment;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.styleshow_widget2_fragment, container, false);
        setRootView(root);

        // Each click creates and shows a new PopDialog; nothing keeps a reference to it after
        // show.
        Button btn = (Button) findCachedView(R.id.btn_ksingleline_pop);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declared final so the item listener can read it; the tapped position indexes
                // this array, so position 0 toasts the first entry.
                final String[] month = new String[]{
                        "一月",
                        "二月",
                        "三月",
                        "四月",
                        "五月",
                        "六月",
                        "七月",
                        "八月",
                        "九月",
                        "十月",
                        "十一月",
                        "十二月"
                };

                PopDialog dialog = new PopDialog(getActivity());
                dialog.setTitleText("展示單列型態");
                dialog.setItems(month, 0, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        FlyApp.showToast("你按的是 "+month[position]);

                    }
                });
                // The close button's listener receives the dialog itself and dismisses it.
                dialog.setCancelButton("關閉", new PopDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(PopDialog popDialog) {
                        popDialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

       // Same pattern as the single-line button, but the rows come from an adapter built on each
       // click.
       Button btnDouble = (Button) findCachedView(R.id.btn_kdoubleline_pop);
        btnDouble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            ArrayList<DoubleLineAdapter.DoubleLineItem> array =  new ArrayList<DoubleLineAdapter.DoubleLineItem>();
             // Builds ten rows, from MainString0 with SubString0 to MainString9 with SubString9.
             for(int i=0 ; i<10 ; i++){
                 array.add(new DoubleLineAdapter.DoubleLineItem("MainString" + i, "SubString"+ i));
             }
                DoubleLineAdapter adapter = new DoubleLineAdapter(getActivity(),array,0);
                PopDialog dialog = new PopDialog(getActivity());
                dialog.setTitleText("展示兩列型態");
                dialog.setAdapter(adapter, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position is zero-based, so the first row reports 0.
                        FlyApp.showToast("你按的是第"+ position + "個");
                    }
                });
                dialog.setCancelButton("關閉", new PopDialog.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(PopDialog popDialog) {
                        popDialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        return root;
    }
}
