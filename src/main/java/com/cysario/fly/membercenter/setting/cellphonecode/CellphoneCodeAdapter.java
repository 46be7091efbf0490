/*
 * List adapter that renders each cellphone code as one row with an info view and an action button,
 * and forwards taps to an OnCodeActionListener. The choice type decides, once per row view,
 * whether the button is a red delete button or a green select button. bind only writes the code
 * text. Rows are recycled through a view holder stored in the view's tag, and clearListener lets
 * the owner detach so later taps do nothing.
 */
package com.cysario.fly.membercenter.setting.cellphonecode;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.cysario.fly.membercenter.setting.AdapterType;
import com.cysario.fly.membercenter.setting.MemberCenterSettingDTO;
import com.cysario.fly.pay.view.PayPersonalInfoView;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class CellphoneCodeAdapter extends BaseAdapter {
    AdapterType choiceType = AdapterType.Choose;
    Activity activity;
    OnCodeActionListener listener;
    List<MemberCenterSettingDTO.CellphoneCodeDTO> items;

    public CellphoneCodeAdapter(
            Activity activity,
            AdapterType choiceType,
            OnCodeActionListener listener,
            List<MemberCenterSettingDTO.CellphoneCodeDTO> items) {
        this.activity = activity;
        this.choiceType = choiceType;
        this.listener = listener;
        // A null list is swapped for an empty one, so getCount and getView never have to
        // null-check items.
        if (items == null) {
            this.items = new ArrayList<>();
        } else {
            this.items = items;
        }
    }

    public void setItems(List<MemberCenterSettingDTO.CellphoneCodeDTO> items) {
        // Follows the same null-to-empty rule as the constructor; the caller still has to call
        // notifyDataSetChanged for the list to redraw.
        this.items = items == null ? new ArrayList<MemberCenterSettingDTO.CellphoneCodeDTO>() : items;
    }

    public void clearListener() {
        listener = null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the list has no stable ids to track rows by.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CellphoneCodeViewHolder holder;
        LayoutInflater inflater = activity.getLayoutInflater();

        // A row view gets its holder only when it is first created, and with the holder its button
        // style for choiceType; recycled views reuse the holder stored in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.member_center_setting_multiple_choose_item, parent, false);
            holder = new CellphoneCodeViewHolder(convertView, choiceType);
            convertView.setTag(holder);
        } else {
            holder = (CellphoneCodeViewHolder) convertView.getTag();
        }

        // Click listeners are replaced on every bind because a recycled row may now stand for a
        // different position. The listener field is read at click time, so taps after
        // clearListener are ignored.
        holder.infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onInfoClick(position, (MemberCenterSettingDTO.CellphoneCodeDTO) getItem(position));
                }
            }
        });

        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onActionClick(position, (MemberCenterSettingDTO.CellphoneCodeDTO) getItem(position));
                }
            }
        });

        holder.bind(items.get(position));
        return convertView;
    }

    private static class CellphoneCodeViewHolder {
        PayPersonalInfoView infoView;
        Button actionButton;

        CellphoneCodeViewHolder(View view, AdapterType choiceType) {
            infoView = (PayPersonalInfoView) view.findViewById(R.id.infoview_member_center_choose);
            infoView.setInfoCount(1);
            actionButton = (Button) view.findViewById(R.id.btn_member_center_choose);
            infoView.setClickable(true);
            // Only Management and Choose style the button; any other AdapterType leaves the
            // layout's own button look and text.
            switch (choiceType) {
                case Management:
                    actionButton.setBackgroundResource(R.drawable.btn_common_red);
                    actionButton.setText("刪除");
                    break;

                case Choose:
                    actionButton.setBackgroundResource(R.drawable.btn_common_green);
                    actionButton.setText("選擇");
                    break;
            }
        }

        public void bind(final MemberCenterSettingDTO.CellphoneCodeDTO dto) {
            // The info view was set to hold one data field, so the code goes into field 1.
            infoView.setDataText(dto.getCode(), 1);
        }
    }

    /**
     * Cellphone code 的 interface
     */
    public interface OnCodeActionListener {
        public void onInfoClick(int position, MemberCenterSettingDTO.CellphoneCodeDTO dto);

        public void onActionClick(int position, MemberCenterSettingDTO.CellphoneCodeDTO dto);
    }
}
