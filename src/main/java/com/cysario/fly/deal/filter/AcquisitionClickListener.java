/*
 * On each click, builds a multiple-choice list of the acquisition names for the fragment's
 * channel, taken from the app-wide channel cache, and hands it to the fragment to open. The
 * selection list is shared with whoever created this listener. Its positions are checked when the
 * list opens, and each tap toggles one of them. Every tap then marks the row text selected if any
 * position is chosen, and tells the fragment that the acquisition filter changed. Nothing opens
 * when the channel has no data or no acquisitions.
 */
package com.cysario.fly.deal.filter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysario.fly.Acquisition;
import com.cysario.fly.FilterEnum;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.deal.filter.model.FilterChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * The acquisition row of the filter bar: opens the channel's acquisition list (several choices) in
 * the host's filter drawer; each tap adds or removes its position in the shared selection list and
 * applies the filters.
 */
public class AcquisitionClickListener implements View.OnClickListener {
    private final FilterFragment fragment;
    private final ArrayList<Integer> selection;
    private final TextView text;

    public AcquisitionClickListener(FilterFragment fragment, ArrayList<Integer> selection, TextView text) {
        this.fragment = fragment;
        this.selection = selection;
        this.text = text;
    }

    @Override
    public void onClick(View v) {
        FilterChannel data = FlyApp.getChannelCache().getChannel(fragment.channel);
        List<? extends Acquisition> options = data == null ? null : data.getAcquisitions();
        if (options == null || options.isEmpty()) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (Acquisition option : options) {
            names.add(option.getName());
        }
        ListView list = new ListView(v.getContext());
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(v.getContext(), android.R.layout.simple_list_item_multiple_choice, names));
        // The selection stores list positions, not ids. They refer to the order of the
        // acquisitions at the moment the list is built.
        for (Integer position : selection) {
            list.setItemChecked(position, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (selection.contains(position)) {
                    // Removes by value through Integer.valueOf. remove(int) would remove by index
                    // instead; for example, removing position 3 from the list [3] would throw.
                    selection.remove(Integer.valueOf(position));
                } else {
                    selection.add(position);
                }
                // The row text shows as selected exactly while at least one acquisition is chosen.
                text.setSelected(!selection.isEmpty());
                fragment.onFilterSelected(FilterEnum.Acquisition);
            }
        });
        fragment.openFilter(list);
    }
}
