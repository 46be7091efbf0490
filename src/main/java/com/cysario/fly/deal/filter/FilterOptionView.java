/*
 * Keeps one chosen option id for one filter of a channel. The options themselves are read fresh
 * from the presenter every time, never stored. The constructor picks the first option if there is
 * one. select replaces the id and writes that option's name to the row text. A click builds a
 * single-choice list of option names, checks the chosen one and hands the list to the fragment's
 * drawer. A pick then selects that option and tells the fragment which filter changed.
 * getSelectedItems and canSelectRegion match ids against the current options, so an id that is no
 * longer offered matches nothing.
 */
package com.cysario.fly.deal.filter;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysario.fly.Acquisition;
import com.cysario.fly.ChannelEnum;
import com.cysario.fly.FilterEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * One single-choice row of the filter bar: starts on the first option, shows the chosen option's
 * name in its text, and on a click opens the option list in the host's filter drawer.
 */
public class FilterOptionView<T> implements View.OnClickListener {
    private final Context context;
    private final ChannelEnum channel;
    private final FilterEnum filter;
    private final FilterFragment fragment;
    private final FilterPresenter presenter;
    private final TextView text;
    /**
     * Only select fills this list, and it clears it first. So it holds zero or one id, unless a
     * caller edits the list that getSelectedIds returns.
     */
    private final List<Integer> selectedIds = new ArrayList<>();

    public FilterOptionView(Context context, ChannelEnum channel, FilterEnum filter, FilterFragment fragment,
                            FilterPresenter presenter, TextView text) {
        this.context = context;
        this.channel = channel;
        this.filter = filter;
        this.fragment = fragment;
        this.presenter = presenter;
        this.text = text;
        // With no options at construction, nothing is selected and the text keeps what it showed.
        // Options loaded later stay unselected until select is called.
        List<? extends Acquisition> options = getOptions();
        if (!options.isEmpty()) {
            select(options.get(0).getId());
        }
    }

    private List<? extends Acquisition> getOptions() {
        return presenter.getOptions(channel, filter);
    }

    public List<Integer> getSelectedIds() {
        return selectedIds;
    }

    /**
     * The cast is unchecked. T is whatever the caller declares, and a mismatch only surfaces when
     * an item is used as a T.
     */
    @SuppressWarnings("unchecked")
    public List<T> getSelectedItems() {
        List<T> items = new ArrayList<>();
        for (Acquisition option : getOptions()) {
            if (selectedIds.contains(option.getId())) {
                items.add((T) option);
            }
        }
        return items;
    }

    /**
     * Only checks that some current option has this id. It selects nothing.
     */
    public boolean canSelectRegion(int id) {
        for (Acquisition option : getOptions()) {
            if (option.getId() == id) {
                return true;
            }
        }
        return false;
    }

    /** Selects the option with this id; an id no option has changes nothing. */
    public void select(int id) {
        for (Acquisition option : getOptions()) {
            if (option.getId() == id) {
                selectedIds.clear();
                selectedIds.add(id);
                text.setText(option.getName());
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The options are read once here. The tapped position then indexes the same list the names
        // came from, even if the presenter's options change while the drawer is open.
        final List<? extends Acquisition> options = getOptions();
        List<String> names = new ArrayList<>();
        for (Acquisition option : options) {
            names.add(option.getName());
        }
        ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        for (int i = 0; i < options.size(); i++) {
            if (selectedIds.contains(options.get(i).getId())) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // select runs before the fragment is told, so the fragment already sees the new id
                // when it reacts.
                select(options.get(position).getId());
                fragment.onFilterSelected(filter);
            }
        });
        fragment.openFilter(list);
    }
}
