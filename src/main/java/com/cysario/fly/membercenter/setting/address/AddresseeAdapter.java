/*
 * Backs a list of delivery addressees, building one row per entry through a view holder that shows
 * the contact name and mobile, plus city, township and address description when the delivery type
 * is 0. Each row's info area and action button forward clicks to OnAddresseeActionListener with
 * the row position and the item looked up at click time. In Choose mode, a row missing required
 * data gets a button that raises an alert message instead of an action. setAddressees swaps the
 * backing list, and the caller must then call notifyDataSetChanged, which AddresseeFragment does.
 */
package com.cysario.fly.membercenter.setting.address;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.membercenter.model.user.UserMemberDeliveryDTO;
import com.cysario.fly.membercenter.setting.AdapterType;
import com.cysario.fly.pay.view.PayPersonalInfoView;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class AddresseeAdapter extends BaseAdapter {

    /**
     * Set to null by clearListener; every click handler checks it at click time, so rows already
     * on screen simply stop reporting once it is cleared.
     */
    OnAddresseeActionListener listener;
    Activity activity;
    /**
     * Always overwritten by the constructor; Choose versus Management decides the button label and
     * colour, and whether every row is actionable.
     */
    AdapterType actionType = AdapterType.Choose;
    List<UserMemberDeliveryDTO> addressees;
    /**
     * The code handles 0 and positive values differently: 0 needs a mobile and a complete address,
     * while a positive value needs only a well-formed mobile number.
     */
    int deliveryType;
    /**
     * Resolved once in the constructor: the phone-empty text for type 0, the mobile-empty text for
     * any other type.
     */
    String mobileEmptyMessage;
    String addressEmptyMessage;

    public interface OnAddresseeActionListener {
        void onInfoClick(int itemSerial, UserMemberDeliveryDTO dto);
        void onActionClick(int itemSerial, UserMemberDeliveryDTO dto);
        void onAlert(String message);
    }

    /**
     * A null list becomes an empty list, so getCount and getItem never run against null.
     */
    public AddresseeAdapter(Activity activity,
                            AdapterType actionType,
                            OnAddresseeActionListener listener,
                            List<UserMemberDeliveryDTO> addressees,
                            int deliveryType) {
        this.activity = activity;
        this.actionType = actionType;
        this.listener = listener;
        if (addressees == null) {
            this.addressees = new ArrayList<UserMemberDeliveryDTO>();
        } else {
            this.addressees = addressees;
        }
        this.deliveryType = deliveryType;
        addressEmptyMessage = FlyTextUtils.getResourceString(R.string.alert_receiver_address_empty);
        mobileEmptyMessage = FlyTextUtils.getResourceString(deliveryType == 0 ? R.string.alert_receiver_phone_empty : R.string.alert_receiver_mobile_empty);
    }

    /**
     * Only replaces the reference; the list view is not refreshed until notifyDataSetChanged is
     * called.
     */
    public void setAddressees(List<UserMemberDeliveryDTO> addressees) {
        this.addressees = addressees == null ? new ArrayList<UserMemberDeliveryDTO>() : addressees;
    }

    public void clearListener() {
        this.listener = null;
    }

    @Override
    public int getCount() {
        return this.addressees.size();
    }

    @Override
    public Object getItem(int position) {
        return this.addressees.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        AddresseeViewHolder viewHolder;
        LayoutInflater inflater = activity.getLayoutInflater();

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.member_center_setting_multiple_choose_item, parent, false);
            viewHolder = new AddresseeViewHolder(convertView, this.actionType, this.deliveryType);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AddresseeViewHolder) convertView.getTag();
        }

        viewHolder.infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onInfoClick(position, (UserMemberDeliveryDTO) getItem(position));
                }
            }
        });

        // Read from the list directly; the same object feeds the clickability check below and
        // bind, so the button colour and its behaviour agree.
        UserMemberDeliveryDTO addressee = this.addressees.get(position);

        // In Management mode every row is usable; otherwise a row is usable when either the type is
        // positive and the mobile is well formed, or the type is 0 and both the mobile and the
        // complete address are non-empty. bind colours the button green or grey by the same rule.
        if (actionType == AdapterType.Management ||
                (deliveryType > 0 && FlyTextUtils.isMobileNumber(addressee.getMobile())) ||
                (deliveryType == 0 && !FlyTextUtils.isNullOrEmpty(addressee.getMobile()) && !FlyTextUtils.isNullOrEmpty(addressee.getAddressObj().getCompleteAddress()))
        )
            viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (listener != null) {
                        // The item is fetched again at click time from whatever list the adapter
                        // holds then.
                        listener.onActionClick(position, (UserMemberDeliveryDTO) getItem(position));
                    }
                }
            });
        else
            viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserMemberDeliveryDTO addressee = (UserMemberDeliveryDTO) getItem(position);

                    // For type 0 the address is checked first, then the mobile, and the first alert
                    // found is shown. If the address object is null there, nothing happens.
                    if (listener != null && addressee != null && (deliveryType > 0 || addressee.getAddressObj() != null)) {
                        // Example for type 0 with an empty address and an empty mobile: only the
                        // address alert shows; after the address is filled, the next tap shows the
                        // mobile alert.
                        if (deliveryType == 0 && FlyTextUtils.isNullOrEmpty(addressee.getAddressObj().getCompleteAddress())) {
                            listener.onAlert(addressEmptyMessage);
                            return;
                        }
                        // For positive types, the mobile must pass isMobileNumber, not just be
                        // non-empty, so a malformed number also gets the mobile-empty text.
                        if (deliveryType > 0 && !FlyTextUtils.isMobileNumber(addressee.getMobile())) {
                            listener.onAlert(mobileEmptyMessage);
                            return;
                        }
                        if (deliveryType == 0 && FlyTextUtils.isNullOrEmpty(addressee.getMobile())) {
                            listener.onAlert(mobileEmptyMessage);
                            return;
                        }
                    }
                }
            });
        // bind sets only texts and the background; the click listeners were already chosen above.
        viewHolder.bind(addressee, this.actionType);

        return convertView;
    }

    /**
     * Created once per inflated row and kept as the view's tag; its delivery type is fixed at
     * creation.
     */
    private static class AddresseeViewHolder {

        int deliveryType;
        PayPersonalInfoView infoView;
        Button actionButton;

        AddresseeViewHolder(View view, AdapterType type, int deliveryType) {
            this.infoView = view.findViewById(R.id.infoview_member_center_choose);
            this.deliveryType = deliveryType;
            // Two info slots (name, mobile) for positive types and four for type 0, matching the
            // slots 1 to 4 that bind fills.
            if (deliveryType > 0)
                this.infoView.setInfoCount(2);
            else
                this.infoView.setInfoCount(4);

            this.actionButton = view.findViewById(R.id.btn_member_center_choose);
            this.infoView.setClickable(true);

            // The label and, for Management, the red background are set only once here; bind
            // recolours only in Choose mode, so Management buttons stay red after recycling.
            switch (type) {
                case Choose:
                    this.actionButton.setText("選擇");
                    break;
                case Management:
                    this.actionButton.setBackgroundResource(R.drawable.btn_common_red);
                    this.actionButton.setText("刪除");
                    break;
            }
        }

        /**
         * For type 0, slot 3 is the city name and township name joined with no separator, and slot
         * 4 is the address description. In Choose mode the button is green or grey by the same
         * rule that decides whether it acts or alerts.
         */
        public void bind(UserMemberDeliveryDTO dto, AdapterType type) {
            this.infoView.setDataText(dto.getContactName(), 1);
            this.infoView.setDataText(dto.getMobile(), 2);
            if (deliveryType == 0)
            {
                this.infoView.setDataText(dto.getAddressObj().getCityName() + dto.getAddressObj().getTownshipName(), 3);
                this.infoView.setDataText(dto.getAddressObj().getAddressDesc(), 4);
                if (type == AdapterType.Choose)
                {
                    if (!FlyTextUtils.isNullOrEmpty(dto.getAddressObj().getCompleteAddress()) && !FlyTextUtils.isNullOrEmpty(dto.getMobile()))
                        this.actionButton.setBackgroundResource(R.drawable.btn_common_green);
                    else
                        this.actionButton.setBackgroundResource(R.drawable.btn_common_grey);
                }
            }
            else
            {
                if (type == AdapterType.Choose){
                    if (FlyTextUtils.isMobileNumber(dto.getMobile()))
                        this.actionButton.setBackgroundResource(R.drawable.btn_common_green);
                    else
                        this.actionButton.setBackgroundResource(R.drawable.btn_common_grey);
                }
            }
        }
    }
}
