/*
 * List adapter that renders each DuplexCodeDTO as a three-row info view with one action button,
 * and forwards taps on either to an OnDuplexCodeActionListener with the row's position and item.
 * The AdapterType given at construction decides the button's background and label for every row: a
 * management style or a choose style. Rows are recycled through a ViewHolder stored in the view
 * tag, while click listeners are attached again on every getView call so they carry the current
 * position. The owner replaces data with setDtos and must then call notifyDataSetChanged itself;
 * clearListener makes later taps do nothing.
 */
package com.cysario.fly.membercenter.setting.duplexcode;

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

public class DuplexCodeAdapter extends BaseAdapter {
    /**
     * Read only when a row view is first inflated, so changing it later does not restyle rows that
     * are recycled.
     */
    AdapterType type = AdapterType.Choose;
    Activity activity;
    OnDuplexCodeActionListener listener;
    List<MemberCenterSettingDTO.DuplexCodeDTO> dtos;

    public DuplexCodeAdapter(Activity activity, AdapterType type, OnDuplexCodeActionListener listener, List<MemberCenterSettingDTO.DuplexCodeDTO> dtos) {
        this.activity = activity;
        this.type = type;
        this.listener = listener;
        // A null list becomes an empty one so getCount can always call size().
        if (dtos == null) {
            this.dtos = new ArrayList<>();
        } else {
            this.dtos = dtos;
        }
    }

    public void setDtos(List<MemberCenterSettingDTO.DuplexCodeDTO> dtos) {
        // Same null-to-empty rule as the constructor; the list is held by reference, not copied.
        this.dtos = dtos == null ? new ArrayList<>() : dtos;
    }

    public void clearListener() {
        listener = null;
    }

    @Override
    public int getCount() {
        return dtos.size();
    }

    @Override
    public Object getItem(int position) {
        return dtos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0, so nothing may rely on item ids.
        return 0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // A row is inflated and given its holder only when there is no recycled view to reuse; the
        // holder's button style is fixed at this point.
        if (v == null) {
            v = inflater.inflate(R.layout.member_center_setting_multiple_choose_item, parent, false);
            ViewHolder h = new ViewHolder(v, this.type);
            v.setTag(h);
        }

        ViewHolder holder = (ViewHolder) v.getTag();
        // Listeners are replaced on every call because a recycled view may now stand for another
        // position; they test listener at tap time, so clearListener also silences rows already on
        // screen.
        holder.infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInfoClick(position, (MemberCenterSettingDTO.DuplexCodeDTO) getItem(position));
                }
            }
        });
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActionClick(position, (MemberCenterSettingDTO.DuplexCodeDTO) getItem(position));
                }
            }
        });

        holder.bind(this.dtos.get(position));

        return v;
    }

    public interface OnDuplexCodeActionListener {
        void onInfoClick(int position, MemberCenterSettingDTO.DuplexCodeDTO dto);

        void onActionClick(int position, MemberCenterSettingDTO.DuplexCodeDTO dto);
    }

    private static class ViewHolder {
        PayPersonalInfoView infoView;
        Button actionButton;

        ViewHolder(View view, AdapterType type) {
            infoView = (PayPersonalInfoView) view.findViewById(R.id.infoview_member_center_choose);
            // Three rows to match the three setDataText calls in bind, whose row indices start at
            // 1.
            infoView.setInfoCount(3);
            actionButton = (Button) view.findViewById(R.id.btn_member_center_choose);
            infoView.setClickable(true);
            // Management rows get the button_style background with a delete label, Choose rows a
            // green button with a choose label; any other AdapterType value keeps the layout's
            // defaults.
            switch (type) {
                case Management:
                    actionButton.setBackgroundResource(R.drawable.button_style);
                    actionButton.setText("刪除");
                    break;
                case Choose:
                    actionButton.setBackgroundResource(R.drawable.btn_green);
                    actionButton.setText("選擇");
                    break;
            }
        }

        public void bind(MemberCenterSettingDTO.DuplexCodeDTO dto) {
            infoView.setDataText(dto.getName(), 1);
            // Row 2 joins the city name and township name directly, with no separator between
            // them.
            infoView.setDataText(dto.getAddress().getCityName() + dto.getAddress().getTownshipName(), 2);
            infoView.setDataText(dto.getAddress().getAddressDesc(), 3);
        }
    }
}
