/*
 * Shows a list of duplex code entries in a ListView and forwards every user action to a
 * host-supplied DuplexCodeListener. A message view replaces the list when it is null or empty.
 * Data comes from the listener's getDuplexCodes when the view is built, and from
 * refreshDuplexCodes afterward. The adapter calls back through onActionClick and onInfoClick. The
 * chained setters must run before onCreateView to affect the initial list and the auto-selection
 * that follows it.
 */
package com.cysario.fly.membercenter.setting.duplexcode;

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
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.membercenter.setting.AdapterType;
import com.cysario.fly.membercenter.setting.MemberCenterSettingDTO.DuplexCodeDTO;
import com.teldebex.e7plife.R;

import java.util.List;

public class DuplexCodeFragment extends BaseFragment implements DuplexCodeAdapter.OnDuplexCodeActionListener {

    /**
     * Null is tolerated: each callback checks it and then does nothing.
     */
    private DuplexCodeListener listener;
    private DuplexCodeAdapter adapter;
    private TextView emptyView;
    private ListView listView;
    /**
     * Defaults to Choose. It is read when the adapter is built and again on each action click, so
     * a later change alters click handling but not the adapter already built.
     */
    private AdapterType adapterType = AdapterType.Choose;

    public static DuplexCodeFragment newInstance() {
        return new DuplexCodeFragment();
    }

    public DuplexCodeFragment setListener(DuplexCodeListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Call this only while the view exists, because emptyView, listView and adapter are null
     * before onCreateView and after onDestroyView. A null list is passed to the adapter as it is.
     */
    public void refreshDuplexCodes(List<DuplexCodeDTO> duplexCodes) {
        ErrorLogger.log((Object) ("TriplexCodeFragment refreshDuplexCodes duplexCodes:"+duplexCodes));
        if (duplexCodes == null || duplexCodes.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        adapter.setDtos(duplexCodes);
        adapter.notifyDataSetChanged();
    }
    public DuplexCodeFragment setAdapterType(AdapterType adapterType) {
        this.adapterType = adapterType;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Read once here; later changes arrive only through refreshDuplexCodes.
        List<DuplexCodeDTO> duplexCodes = listener != null ? listener.getDuplexCodes() : null;
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.member_center_setting_multiple_choose_listview, container, false);
        listView = (ListView) view.findViewById(R.id.lv_member_center_multiple_choose);
        adapter = new DuplexCodeAdapter(getActivity(), adapterType, this, duplexCodes);
        listView.setAdapter(adapter);
        listView.setDivider(null);

        emptyView = (TextView) view.findViewById(R.id.txt_member_center_multiple_choose_msg);
        emptyView.setText("您沒有任何二聯式發票資訊");

        if (duplexCodes == null || duplexCodes.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        selectFirst(duplexCodes);
        return view;
    }

    /**
     * With entries [A, B], this reports onItemInfo(0, A). With null, an empty list or a null first
     * entry, it calls onAddClick instead so the host can start adding one.
     */
    private void selectFirst(List<DuplexCodeDTO> duplexCodes) {
        if (listener != null) {
            if (duplexCodes != null && duplexCodes.size() > 0 && duplexCodes.get(0) != null) {
                listener.onItemInfo(0, duplexCodes.get(0));
            } else {
                listener.onAddClick();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter's callback to this fragment before the references are dropped, so
        // the adapter cannot call into a fragment that has no view.
        adapter.clearListener();
        emptyView = null;
        listView = null;
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.member_center_setting_action, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Returns true even without a listener, so the click is consumed rather than passed to
        // super.
        if (id == R.id.action_Increase) {
            if (listener != null) {
                listener.onAddClick();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActionClick(int position, DuplexCodeDTO dto) {
        ErrorLogger.log((Object) ("TriplexCodeFragment onBtnActionClick dto:"+dto));
        if (listener == null) {
            return;
        }
        // Management mode deletes the row by position, and Choose mode passes the row on as
        // picked; any other type does nothing.
        switch (adapterType) {
            case Management:
                listener.onItemDelete(position);
                break;
            case Choose:
                listener.onItemAction(position, dto);
        }
    }

    @Override
    public void onInfoClick(int position, DuplexCodeDTO dto) {
        ErrorLogger.log((Object) ("TriplexCodeFragment onInfoClick dto:"+dto));
        if (listener != null) {
            listener.onItemInfo(position, dto);
        }
    }

    public static interface DuplexCodeListener {
        public void onItemAction(int position, DuplexCodeDTO dto);

        public void onItemInfo(int position, DuplexCodeDTO dto);

        public void onItemDelete(int position);

        public List<DuplexCodeDTO> getDuplexCodes();
        public void onAddClick();
    }

}
