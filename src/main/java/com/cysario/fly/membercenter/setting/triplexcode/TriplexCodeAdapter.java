/*
 * Shows a list of triplex codes, one row each, with a five-line info view and one action button.
 * getView either inflates a row and stores a new holder in its tag, or takes the holder from a
 * recycled row's tag. The adapter type sets the button's colour and label once, when the holder is
 * built. Click listeners are attached again on every getView so they report the row's current
 * position. Both taps go to the single listener field, which clearListener sets to null. setItems
 * and the constructor replace a null list with an empty one, so getCount always has a list.
 */
package com.cysario.fly.membercenter.setting.triplexcode;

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

public class TriplexCodeAdapter extends BaseAdapter {

    /**
     * The constructor replaces this default. It is read only when a row is inflated, so a later
     * change does not restyle recycled rows.
     */
    AdapterType adapterType = AdapterType.Choose;
    Activity activity;
    TriplexCodeItemListener listener;
    /**
     * Shared by reference with the caller; edits to it appear after notifyDataSetChanged.
     */
    List<MemberCenterSettingDTO.TriplexCodeDTO> items;

    public void setItems(List<MemberCenterSettingDTO.TriplexCodeDTO> items) {
        // Null becomes an empty list; the caller must call notifyDataSetChanged afterwards.
        this.items = items == null ? new ArrayList<MemberCenterSettingDTO.TriplexCodeDTO>() : items;
    }

    /**
     * Once cleared, the row click handlers check for null and do nothing.
     */
    public void clearListener() {

        this.listener = null;
    }

    /**
     * The row body goes to onInfoClick and the button to onActionClick; position is the adapter
     * index.
     */
    public interface TriplexCodeItemListener {

        public void onInfoClick(int position, MemberCenterSettingDTO.TriplexCodeDTO dto);

        public void onActionClick(int position, MemberCenterSettingDTO.TriplexCodeDTO dto);
    }

    public TriplexCodeAdapter(Activity activity, AdapterType type, TriplexCodeItemListener listener, List<MemberCenterSettingDTO.TriplexCodeDTO> items) {

        this.activity = activity;
        this.adapterType = type;
        this.listener = listener;

        if (items == null) {

            this.items = new ArrayList<>();
        } else {

            this.items = items;
        }
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0, so row identity must come from the position.
        return 0L;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = activity.getLayoutInflater();
        TriplexCodeViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.member_center_setting_multiple_choose_item, parent, false);
            holder = new TriplexCodeViewHolder(convertView, adapterType);
            convertView.setTag(holder);
        } else {

            // The holder comes back from the tag set at inflation, so the button keeps that
            // moment's mode styling.
            holder = (TriplexCodeViewHolder) convertView.getTag();
        }

        // Attached on every call because a recycled view must report its new position, not the one
        // it was first built for.
        holder.infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The item is looked up again at tap time from the current list.
                    listener.onInfoClick(position, (MemberCenterSettingDTO.TriplexCodeDTO) getItem(position));
                }
            }
        });

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActionClick(position, (MemberCenterSettingDTO.TriplexCodeDTO) getItem(position));
                }
            }
        });

        holder.bind(this.items.get(position));

        return convertView;
    }

    private static class TriplexCodeViewHolder {

        PayPersonalInfoView infoView;
        Button button;

        TriplexCodeViewHolder(View convertView, AdapterType type) {

            this.infoView = ((PayPersonalInfoView) convertView.findViewById(R.id.infoview_member_center_choose));
            // Five data lines, matching the five setDataText calls in bind.
            this.infoView.setInfoCount(5);
            this.button = ((Button) convertView.findViewById(R.id.btn_member_center_choose));
            this.infoView.setClickable(true);

            // Management shows a delete button, Choose a select button
            switch (type) {

                case Management:
                    this.button.setBackgroundResource(R.drawable.btn_common_red);
                    this.button.setText("刪除");
                    break;
                case Choose:
                    this.button.setBackgroundResource(R.drawable.btn_common_green);
                    this.button.setText("選擇");
                    break;
            }
        }

        public void bind(MemberCenterSettingDTO.TriplexCodeDTO dto) {
            this.infoView.setDataText(dto.getTitle(), 1);
            this.infoView.setDataText(dto.getSerial(), 2);
            this.infoView.setDataText(dto.getName(), 3);
            this.infoView.setDataText(dto.getAddress().getCityName() + dto.getAddress().getTownshipName(), 4);
            this.infoView.setDataText(dto.getAddress().getAddressDesc(), 5);
        }
    }
}
