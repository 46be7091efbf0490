/*
 * Turns MessageLoadDTO items into message rows and tracks which rows are checked in selection
 * mode. The selection is kept by message id rather than by position, so getView can redraw each
 * row's check box from it, and getSelectedIds reports the ids in the order they were checked.
 */
package com.cysario.fly.message;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cysario.fly.message.model.MessageLoadDTO;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.teldebex.e7plife.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Rows of the message centre: subject (bold while unread), content and send time. In selection
 * mode each row shows a check box and a tap toggles the row; getSelectedIds gives the ids of the
 * checked rows.
 */
public class MessageListAdapter extends ArrayAdapter<MessageLoadDTO> {
    private final LayoutInflater inflater;
    /**
     * One formatter serves every row, showing times as year/month/day hour:minute.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
    /**
     * Holds ids, not positions; LinkedHashSet keeps the order of checking and drops duplicates.
     */
    private final Set<Integer> selectedIds = new LinkedHashSet<>();
    private boolean selectionMode;

    public MessageListAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Leaving selection mode clears the selection.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        if (!selectionMode) {
            selectedIds.clear();
        }
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    public void toggleSelection(View row, int position) {
        int id = get(position).getId();
        // remove returns false when the id was not checked, and then it is added; toggling id 9
        // twice leaves the set as it was.
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
        // With a row at hand only its box is updated; with none, the whole list is redrawn.
        CheckBox check = row == null ? null : (CheckBox) row.findViewById(R.id.message_check);
        if (check != null) {
            check.setChecked(selectedIds.contains(id));
        } else {
            notifyDataSetChanged();
        }
    }

    public List<String> getSelectedIds() {
        List<String> ids = new ArrayList<>();
        for (Integer id : selectedIds) {
            ids.add(String.valueOf(id));
        }
        return ids;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused, and every field below is set each time so that nothing of the
        // earlier message stays.
        if (row == null) {
            row = inflater.inflate(R.layout.message_list_item, parent, false);
        }
        MessageLoadDTO message = get(position);
        TextView subject = (TextView) row.findViewById(R.id.message_subject);
        subject.setText(message.getSubject());
        // A null read flag counts as unread and is shown bold.
        boolean unread = !Boolean.TRUE.equals(message.getIsRead());
        subject.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        ((TextView) row.findViewById(R.id.message_content)).setText(message.getContent());
        ((TextView) row.findViewById(R.id.message_time)).setText(
                message.getSendTime() == null ? "" : timeFormat.format(message.getSendTime()));
        CheckBox check = (CheckBox) row.findViewById(R.id.message_check);
        check.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        check.setChecked(selectedIds.contains(message.getId()));
        return row;
    }
}
