/*
 * Shows a list of natural evidence entries, one row each, with the entry's code and one action
 * button. getView inflates a new row or reuses a recycled one. The holder is cached in the row's
 * tag and built once per inflated row, and the adapter type sets the button's colour and label at
 * that point. Both tap targets call the single listener field, which clearListener sets to null,
 * after which taps do nothing. items is never null after construction or setItems, because a null
 * list is replaced by an empty one.
 */
package com.cysario.fly.membercenter.setting.naturalevidence;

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

public class NaturalEvidenceAdapter extends BaseAdapter {

    /**
     * Overwritten by the constructor argument and read only when a new row is inflated, so
     * changing it later leaves recycled rows styled as before.
     */
    AdapterType adapterType = AdapterType.Choose;
    Activity activity;
    NaturalEvidenceItemListener listener;
    /**
     * Kept by reference, not copied, so changes the caller makes to this list show up on the next
     * notifyDataSetChanged.
     */
    List<MemberCenterSettingDTO.NaturalEvidenceDTO> items;

    /**
     * Null becomes an empty list, so getCount returns 0 instead of throwing; the caller still has
     * to call notifyDataSetChanged for the list to redraw.
     */
    public void setItems(List<MemberCenterSettingDTO.NaturalEvidenceDTO> items) {
        this.items = items == null ? new ArrayList<MemberCenterSettingDTO.NaturalEvidenceDTO>() : items;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Tap callbacks for a row: the row body goes to onInfoClick and the button to onActionClick,
     * each with the adapter index and the item at it.
     */
    public interface NaturalEvidenceItemListener {

        public void onActionClick(int position, MemberCenterSettingDTO.NaturalEvidenceDTO dto);

        public void onInfoClick(int position, MemberCenterSettingDTO.NaturalEvidenceDTO dto);
    }

    public NaturalEvidenceAdapter(Activity activity , AdapterType type,NaturalEvidenceItemListener listener ,List<MemberCenterSettingDTO.NaturalEvidenceDTO> items) {

        this.activity = activity;
        this.adapterType = type;
        this.listener = listener;

        // Replacing null here keeps getCount and getItem from ever dereferencing a null list.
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
        // Every row reports id 0, so ids cannot tell rows apart; use position or the DTO instead.
        return 0L;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        NaturalEvidenceViewHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.member_center_setting_multiple_choose_item, parent, false);
            holder = new NaturalEvidenceViewHolder(convertView, adapterType);
            convertView.setTag(holder);
        }else {

            // Recycled row: the tag holds the holder created when this view was first inflated, so
            // its button keeps the style from that time.
            holder = (NaturalEvidenceViewHolder) convertView.getTag();
        }

        // Listeners are set again on every call, not only at inflation, because a recycled row
        // must report its new position; a view first used for position 0 and reused for position 7
        // then reports 7.
        holder.infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getItem runs at tap time, so the DTO passed on is whatever the list holds at
                    // that index then.
                    listener.onInfoClick(position, (MemberCenterSettingDTO.NaturalEvidenceDTO) getItem(position));
                }
            }
        });

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActionClick(position, (MemberCenterSettingDTO.NaturalEvidenceDTO) getItem(position));
                }
            }
        });

        // Binding comes after the listeners but is independent of them; it only fills the info
        // view text.
        holder.bind(this.items.get(position));

        return convertView;
    }

    private static class NaturalEvidenceViewHolder {

        PayPersonalInfoView infoView;
        Button button;

        NaturalEvidenceViewHolder(View convertView, AdapterType type) {

            this.infoView = ((PayPersonalInfoView) convertView.findViewById(R.id.infoview_member_center_choose));
            this.infoView.setInfoCount(1);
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

        public void bind(MemberCenterSettingDTO.NaturalEvidenceDTO dto) {

            this.infoView.setDataText(dto.getCode(), 1);
        }
    }
}
