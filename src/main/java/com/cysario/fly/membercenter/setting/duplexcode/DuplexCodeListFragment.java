/*
 * Fragment that lists duplex-code entries supplied by a DuplexCodeListHost and turns row taps and
 * the menu's add action into host calls. setHost and setMode are chained after newInstance and
 * must be called before the view is created, because onCreateView reads the host's list and passes
 * the mode to the adapter. On creation it also selects the first entry on the host, or asks the
 * host to add one when there is none. Later the host pushes new data through refreshDuplexCodes,
 * which switches between the list and the empty message.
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
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.membercenter.setting.AdapterType;
import com.cysario.fly.membercenter.setting.MemberCenterSettingDTO;
import com.teldebex.e7plife.R;

import java.util.List;

public class DuplexCodeListFragment extends BaseFragment implements DuplexCodeAdapter.OnDuplexCodeActionListener {
    private DuplexCodeAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private DuplexCodeListHost host;
    /**
     * Decides both the adapter's button style and whether the action button chooses or deletes;
     * defaults to Choose.
     */
    private AdapterType mode = AdapterType.Choose;

    public static DuplexCodeListFragment newInstance() {
        return new DuplexCodeListFragment();
    }

    // Selects the first entry, or asks the host to add one when there is none
    private void updateHost(List<MemberCenterSettingDTO.DuplexCodeDTO> dtos) {
        if (host != null) {
            // A list whose first element is null is treated like an empty one.
            if ((dtos == null) || (dtos.size() <= 0) || (dtos.get(0) == null)) {
                host.addNew();
            } else {
                host.onInfoSelected(0, dtos.get(0));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called and the add action appears.
        setHasOptionsMenu(true);

        // Without a host the list starts empty and updateHost does nothing.
        List<MemberCenterSettingDTO.DuplexCodeDTO> dtos = null;
        if (host != null) {
            dtos = host.getDuplexCodes();
        }
        View rootView = inflater.inflate(R.layout.member_center_setting_multiple_choose_listview, container, false);
        listView = (ListView) rootView.findViewById(R.id.lv_member_center_multiple_choose);
        adapter = new DuplexCodeAdapter(getActivity(), mode, this, dtos);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        emptyView = (TextView) rootView.findViewById(R.id.txt_member_center_multiple_choose_msg);
        emptyView.setText("您沒有任何二聯式發票資訊");
        // Only the empty case changes visibility here; otherwise the layout's own visibility is
        // kept.
        if ((dtos == null) || (dtos.size() <= 0)) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        // Runs on every view creation, so the host gets a selection or an add request each time
        // the view is rebuilt.
        updateHost(dtos);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.member_center_setting_action, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add action is consumed even when no host is set.
        if (item.getItemId() == R.id.action_Increase) {
            if (host != null) {
                host.addNew();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // Clearing the adapter's listener stops taps on rows still on screen from reaching this
        // fragment; the view fields are nulled afterwards, so refreshDuplexCodes must not be
        // called once the view is destroyed.
        adapter.clearListener();
        listView = null;
        emptyView = null;
        adapter = null;
        super.onDestroyView();
    }

    public void refreshDuplexCodes(List<MemberCenterSettingDTO.DuplexCodeDTO> lists) {
        LogUtils.logDebug("TriplexCodeFragment refreshDuplexCodes duplexCodes:" + lists);
        // Null or empty lists show the empty message; the adapter turns null into an empty list
        // itself.
        if ((lists == null) || (lists.size() <= 0)) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        adapter.setDtos(lists);
        adapter.notifyDataSetChanged();
    }

    public DuplexCodeListFragment setHost(DuplexCodeListHost host) {
        this.host = host;

        return this;
    }

    public DuplexCodeListFragment setMode(AdapterType mode) {
        this.mode = mode;
        return this;
    }

    @Override
    public void onInfoClick(int position, MemberCenterSettingDTO.DuplexCodeDTO dto) {
        LogUtils.logDebug("TriplexCodeFragment onInfoClick dto:" + dto);
        if (host != null) {
            host.onInfoSelected(position, dto);
        }
    }

    @Override
    public void onActionClick(int position, MemberCenterSettingDTO.DuplexCodeDTO dto) {
        LogUtils.logDebug("TriplexCodeFragment onBtnActionClick dto:" + dto);
        if (host != null) {
            // Choose passes the tapped entry to the host; Management deletes it by position only.
            switch (mode) {
                case Choose:
                    host.chooseAt(position, dto);
                    break;
                case Management:
                    host.deleteAt(position);
                    break;
            }
        }
    }

    /**
     * Implemented by the owning screen, which supplies the data and carries out adding, selecting,
     * choosing and deleting.
     */
    public interface DuplexCodeListHost {
        List<MemberCenterSettingDTO.DuplexCodeDTO> getDuplexCodes();

        void addNew();

        void onInfoSelected(int position, MemberCenterSettingDTO.DuplexCodeDTO dto);

        void deleteAt(int position);

        void chooseAt(int position, MemberCenterSettingDTO.DuplexCodeDTO dto);
    }
}
