/*
 * Hosts the triplex code list and translates row taps into calls on the owner's
 * TriplexCodeListener, with the fragment itself as the adapter's item listener. onCreateView asks
 * the owner for the list, builds the adapter in the current mode and sends an analytics screen
 * name chosen by mode. When the list is empty it shows the empty message, and in Choose mode it
 * also asks the owner to add a new code. refreshTriplexCodes swaps in a later list. onDestroyView
 * detaches the adapter's listener and releases the views, so the fragment can build a new view
 * later.
 */
package com.cysario.fly.membercenter.setting.triplexcode;

import android.os.Bundle;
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
import com.cysario.fly.membercenter.setting.AdapterType;
import com.cysario.fly.membercenter.setting.MemberCenterSettingDTO;
import com.teldebex.e7plife.R;

import java.util.List;

/**
 * Lists triplex codes in Choose or Management mode. Data and actions go through
 * TriplexCodeListener, which must be set before onCreateView runs.
 */
public class TriplexCodeFragment extends BaseFragment implements TriplexCodeAdapter.TriplexCodeItemListener {

    /**
     * The fragment keeps no list of its own; getTriplexCodes is asked for it each time the view is
     * created.
     */
    public interface TriplexCodeListener {

        void onChoose(int position, MemberCenterSettingDTO.TriplexCodeDTO dto);
        void onDelete3(int position);
        List<MemberCenterSettingDTO.TriplexCodeDTO> getTriplexCodes();
        void onItemDetail(int position, MemberCenterSettingDTO.TriplexCodeDTO dto);
        void onAddNew2();
    }

    private TriplexCodeAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private TriplexCodeFragment.TriplexCodeListener listener;
    private AdapterType adapterType;

    /**
     * Choose is the default. setAdapterType must come before onCreateView, because the adapter and the
     * analytics screen name both read the type there.
     */
    public TriplexCodeFragment() {
        this.adapterType = AdapterType.Choose;
    }

    public static TriplexCodeFragment newInstance() {

        return new TriplexCodeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this, the add item from onCreateOptionsMenu would not appear or reach
        // onOptionsItemSelected.
        setHasOptionsMenu(true);

        // With no listener the list is null, which gives an empty adapter and the empty message.
        List<MemberCenterSettingDTO.TriplexCodeDTO> triplexCodes = this.listener != null ? this.listener.getTriplexCodes() : null;

        View rootView = inflater.inflate(R.layout.member_center_setting_multiple_choose_listview, container, false);

        this.listView = (ListView) rootView.findViewById(R.id.lv_member_center_multiple_choose);
        // Passing this routes row taps to onInfoClick and onActionClick below.
        this.adapter = new TriplexCodeAdapter(getActivity(), this.adapterType, this, triplexCodes);
        this.listView.setAdapter(this.adapter);
        this.listView.setDivider(null);

        this.emptyView = (TextView) rootView.findViewById(R.id.txt_member_center_multiple_choose_msg);
        this.emptyView.setText("您沒有任何三聯式發票資訊");

        // Sent on every view creation, with the name chosen by the mode in effect at that moment.
        AnalyticsTracker.sendAppView(this.adapterType == AdapterType.Choose ? "選擇三聯式統一編號" : "三聯式統一編號管理");

        // Only the empty case changes visibility here; otherwise the layout's default visibility
        // stays.
        if (triplexCodes == null || triplexCodes.size() <= 0) {

            this.emptyView.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);

            // Only Choose mode jumps straight to adding when the list is empty; Management just
            // shows the empty message.
            if (this.adapterType == AdapterType.Choose) {
                if (listener != null) {
                    listener.onAddNew2();
                }
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {

        // Taps on rows that are still on screen no longer reach this fragment after this line.
        this.adapter.clearListener();

        this.emptyView = null;
        this.listView = null;
        this.adapter = null;

        super.onDestroyView();
    }

    @Override
    public void onInfoClick(int position, MemberCenterSettingDTO.TriplexCodeDTO dto) {

        LogUtils.logObject("TriplexCodeFragment onInfoClick dto:" + dto);

        if (this.listener != null) {

            // The row body means "show details" in both modes.
            this.listener.onItemDetail(position, dto);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The item comes from the menu inflated in onCreateOptionsMenu. It is consumed even without a listener.
            case R.id.action_Increase:
                if (this.listener != null) {
                    this.listener.onAddNew2();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActionClick(int position, MemberCenterSettingDTO.TriplexCodeDTO dto) {

        LogUtils.logObject("TriplexCodeFragment onBtnActionClick dto:" + dto);

        if (this.listener != null) {

            // Management asks to delete by position, and Choose hands back the chosen entry with
            // its position.
            switch (this.adapterType) {

                case Management:
                    this.listener.onDelete3(position);
                    break;
                case Choose:
                    this.listener.onChoose(position, dto);
                    break;
            }
        }
    }

    /**
     * Valid only between onCreateView and onDestroyView, while the views and adapter exist. The list is kept by
     * reference, and null or empty shows the empty message.
     */
    public void refreshTriplexCodes(List<MemberCenterSettingDTO.TriplexCodeDTO> triplexCodes) {

        LogUtils.logObject("TriplexCodeFragment refreshTriplexCodes triplexCodes:" + triplexCodes);

        if (triplexCodes != null && triplexCodes.size() > 0) {
            this.emptyView.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        }

        // setItems turns null into an empty list, and notifyDataSetChanged makes the ListView
        // redraw its rows.
        this.adapter.setItems(triplexCodes);
        this.adapter.notifyDataSetChanged();
    }

    public TriplexCodeFragment setListener(TriplexCodeFragment.TriplexCodeListener listener) {
        this.listener = listener;
        return this;
    }

    public TriplexCodeFragment setAdapterType(AdapterType type) {
        // Returns this for chaining with setListener after newInstance.
        this.adapterType = type;
        return this;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Supplies the action_Increase item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.member_center_setting_action, menu);
    }
}
