/*
 * Shows the addressee list through AddresseeAdapter in Choose or Management mode and serves as the
 * adapter's listener. It turns row events into calls on AddresseeFragmentListener: choose in
 * Choose mode, delete in Management mode, info selection in both, and add requests from the menu.
 * The host configures it with the chained setters before the view is created, since onCreateView
 * reads the listener, action type and delivery type once to build the adapter. Later data arrives
 * through refreshAddressees, which switches between the list and the empty message.
 */
package com.cysario.fly.membercenter.setting.address;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.membercenter.model.user.UserMemberDeliveryDTO;
import com.cysario.fly.membercenter.setting.AdapterType;
import com.teldebex.e7plife.R;

import java.util.List;

public class AddresseeFragment extends BaseFragment implements AddresseeAdapter.OnAddresseeActionListener {

    /**
     * getAddressees supplies the initial list when the view is created; later lists come through
     * refreshAddressees.
     */
    public interface AddresseeFragmentListener {
        void onChooseAddressee(int position, UserMemberDeliveryDTO dto);
        void onAddRequested();
        void onDeleteAddressee(int position);
        void onInfoSelected(int position, UserMemberDeliveryDTO dto);
        List<UserMemberDeliveryDTO> getAddressees();
    }

    private ListView listView;
    private TextView emptyView;
    private AddresseeAdapter adapter;

    private AddresseeFragmentListener listener;
    private AdapterType actionType = AdapterType.Choose;
    private int deliveryType;

    /**
     * Takes no arguments; the setters keep configuration only in fields, not in fragment
     * arguments.
     */
    public static AddresseeFragment newInstance() {
        return new AddresseeFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.member_center_setting_action, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.setHasOptionsMenu(true);

        List<UserMemberDeliveryDTO> addressees = null;
        if (this.listener != null) {
            addressees = this.listener.getAddressees();
        }

        View view = inflater.inflate(R.layout.member_center_setting_multiple_choose_listview, container, false);
        this.listView = view.findViewById(R.id.lv_member_center_multiple_choose);
        // The adapter captures the action type and delivery type here, so calling setActionType or
        // setDeliveryType later does not reach it.
        this.adapter = new AddresseeAdapter(this.getActivity(), actionType, this, addressees, deliveryType);
        this.listView.setAdapter(this.adapter);
        this.listView.setDivider(null);

        this.emptyView = view.findViewById(R.id.txt_member_center_multiple_choose_msg);
        this.emptyView.setText("您沒有任何收件人資訊");

        // The empty message replaces the list when the host has no addressees or no listener is
        // set.
        if (addressees == null || addressees.size() <= 0) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        }

        AnalyticsTracker.sendAppView(this.actionType == AdapterType.Choose ? "選擇收件人" : "收件人管理");

        return view;
    }

    @Override
    public void onDestroyView() {

        // The adapter's listener is cleared first so leftover row clicks no longer call into this
        // fragment. After this, refreshAddressees must not be called, since it uses the fields
        // nulled here.
        this.adapter.clearListener();
        this.emptyView = null;
        this.listView = null;
        this.adapter = null;

        super.onDestroyView();
    }

    @Override
    public void onAlert(String message) {
        showAlert(message);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the add action is handled here; it returns true even when no listener is set.
        if (id != R.id.action_Increase) {
            return super.onOptionsItemSelected(item);
        }

        if (this.listener != null) {
            this.listener.onAddRequested();
        }

        return true;
    }

    @Override
    public void onInfoClick(int itemSerial, UserMemberDeliveryDTO dto) {

        LogUtils.logObject("AddresseeFragment onInfoClick dto:" + dto);

        if (this.listener != null) {
            this.listener.onInfoSelected(itemSerial, dto);
        }
    }

    @Override
    public void onActionClick(int itemSerial, UserMemberDeliveryDTO dto) {

        LogUtils.logObject("AddresseeFragment onBtnActionClick dto:" + dto);

        // Management mode deletes by position only; Choose mode passes both the position and the
        // item.
        if (this.listener != null) {
            switch (this.actionType) {
                case Management:
                    this.listener.onDeleteAddressee(itemSerial);
                    break;
                case Choose:
                    Log.e("TAG", "Choose position = " + itemSerial);
                    Log.e("TAG", "Choose contactName = " + dto.getContactName());
                    this.listener.onChooseAddressee(itemSerial, dto);
                    break;
            }
        }
    }

    /**
     * Example: in Choose mode an empty or null list shows the empty message and also calls
     * onAddRequested, so the host can open the add screen; in Management mode only the message is
     * shown.
     */
    public void refreshAddressees(List<UserMemberDeliveryDTO> addressees) {

        LogUtils.logObject("AddresseeFragment refreshAddressee addressee:" + addressees);

        if (addressees != null && addressees.size() > 0) {
            this.emptyView.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);

            //如果為空 且為選擇階段
            if (addressees == null || addressees.size() <= 0) {
                this.emptyView.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
                if (this.actionType == AdapterType.Choose) {
                    if (this.listener != null) {
                        this.listener.onAddRequested();
                    }
                }
            }
        }
        // setAddressees does not refresh the view itself, so notifyDataSetChanged must follow.
        this.adapter.setAddressees(addressees);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * The setters return this so the host can chain them after newInstance.
     */
    public AddresseeFragment setListener(AddresseeFragmentListener listener) {
        this.listener = listener;
        return this;
    }

    public AddresseeFragment setActionType(AdapterType actionType) {
        this.actionType = actionType;
        return this;
    }

    public AddresseeFragment setDeliveryType(int deliveryType) {
        Log.e("TAG", "AddresseeFragment deliveryType = " + deliveryType);
        this.deliveryType = deliveryType;
        return this;
    }
}
