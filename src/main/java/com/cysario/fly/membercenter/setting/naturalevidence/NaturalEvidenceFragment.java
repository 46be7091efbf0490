/*
 * Hosts a list of natural evidence entries and translates row taps into calls on the owner's
 * NaturalEvidenceListener. The fragment registers itself as the adapter's item listener. In
 * onCreateView it asks the owner for the list, builds the adapter in the current mode and shows
 * the empty message when the list is null or empty. It then calls selectFirst, which opens the
 * first entry's detail or asks to add a new one. refreshEvidences later swaps in a new list, and
 * onDestroyView detaches the adapter's listener and drops the views.
 */
package com.cysario.fly.membercenter.setting.naturalevidence;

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

/**
 * Lists natural evidence entries in Choose or Management mode. The owner supplies the data and
 * receives every action through NaturalEvidenceListener, which must be set before onCreateView runs.
 */
public class NaturalEvidenceFragment extends BaseFragment implements NaturalEvidenceAdapter.NaturalEvidenceItemListener {

    /**
     * Owner callbacks. The fragment keeps no list of its own and calls getEvidences each time its
     * view is created.
     */
    public interface NaturalEvidenceListener {

        void onItemDetail(int position, MemberCenterSettingDTO.NaturalEvidenceDTO dto);
        void onDelete2(int position);
        void onChoose(int position, MemberCenterSettingDTO.NaturalEvidenceDTO dto);
        void onAddNew();
        List<MemberCenterSettingDTO.NaturalEvidenceDTO> getEvidences();
    }

    private NaturalEvidenceAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private NaturalEvidenceListener listener;
    private AdapterType adapterType;

    /**
     * Choose is the default. setAdapterType must come before onCreateView, because the adapter takes the
     * type when it is built there.
     */
    public NaturalEvidenceFragment() {
        this.adapterType = AdapterType.Choose;
    }

    public static NaturalEvidenceFragment newInstance() {
        return new NaturalEvidenceFragment();
    }

    /**
     * If the first element is not null, opens that entry's detail. A null list, an empty list or a
     * null first element instead triggers onAddNew. For example, a list of three entries gives
     * onItemDetail(0, first), and an empty list gives onAddNew. Without a listener nothing
     * happens.
     */
    private void selectFirst(List<MemberCenterSettingDTO.NaturalEvidenceDTO> naturalEvidences){

        if(this.listener != null){

            if(naturalEvidences != null
                    && naturalEvidences.size() > 0
                    && naturalEvidences.get(0) != null){

                this.listener.onItemDetail(0,naturalEvidences.get(0));
            }else {

                this.listener.onAddNew();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);

        // Without a listener the list is null, so the adapter starts empty and the empty message
        // shows.
        List<MemberCenterSettingDTO.NaturalEvidenceDTO> naturalEvidences = this.listener != null ? this.listener.getEvidences() : null;

        View rootView = inflater.inflate(R.layout.member_center_setting_multiple_choose_listview, container, false);

        this.listView = (ListView) rootView.findViewById(R.id.lv_member_center_multiple_choose);
        // Passing this as the item listener routes row taps to onActionClick and onInfoClick
        // below.
        this.adapter = new NaturalEvidenceAdapter(getActivity(), this.adapterType, this, naturalEvidences);
        this.listView.setAdapter(this.adapter);
        this.listView.setDivider(null);

        this.emptyView = (TextView) rootView.findViewById(R.id.txt_member_center_multiple_choose_msg);
        this.emptyView.setText("您沒有任何自然人憑證資訊");

        // Only the empty case changes visibility here; with data, both views keep the visibility
        // set in the layout.
        if (naturalEvidences == null || naturalEvidences.size() <= 0) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        }

        // Runs on every view creation, including when the view is recreated, so the owner gets a
        // detail or add-new call each time.
        selectFirst(naturalEvidences);

        return rootView;
    }

    @Override
    public void onDestroyView() {

        // After this, taps on rows that are still on screen no longer reach this fragment's
        // callbacks.
        this.adapter.clearListener();

        this.emptyView = null;
        this.listView = null;
        this.adapter = null;

        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The item comes from the menu inflated in onCreateOptionsMenu. It is consumed even when no listener is
            // set.
            case R.id.action_Increase:
                if (this.listener != null) {
                    this.listener.onAddNew();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The mode decides what the row button means: Management asks to delete by position only, and
     * Choose passes both the position and the entry.
     */
    @Override
    public void onActionClick(int position, MemberCenterSettingDTO.NaturalEvidenceDTO dto) {

        LogUtils.logObject("TriplexCodeFragment onBtnActionClick dto:" + dto);

        if (this.listener != null) {

            switch (this.adapterType) {

                case Management:
                    this.listener.onDelete2(position);
                    break;
                case Choose:
                    this.listener.onChoose(position, dto);
                    break;
            }
        }
    }

    /**
     * Valid only between onCreateView and onDestroyView; outside that window the views and adapter are null. The list
     * is kept by reference, and null or empty shows the empty message.
     */
    public void refreshEvidences(List<MemberCenterSettingDTO.NaturalEvidenceDTO> naturalEvidences) {

        LogUtils.logObject("TriplexCodeFragment refreshNaturalEvidences naturalEvidences:" + naturalEvidences);

        if (naturalEvidences != null && naturalEvidences.size() > 0) {
            this.emptyView.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        }

        // setItems turns null into an empty list, and notifyDataSetChanged makes the ListView call
        // getCount and getView again.
        this.adapter.setItems(naturalEvidences);
        this.adapter.notifyDataSetChanged();
    }

    public NaturalEvidenceFragment setListener(NaturalEvidenceListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Returns this, so it can be chained with setListener after newInstance.
     */
    public NaturalEvidenceFragment setAdapterType(AdapterType type) {
        this.adapterType = type;
        return this;
    }

    @Override
    public void onInfoClick(int position, MemberCenterSettingDTO.NaturalEvidenceDTO dto) {

        LogUtils.logObject("TriplexCodeFragment onInfoClick dto:" + dto);

        if (this.listener != null) {
            this.listener.onItemDetail(position, dto);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Supplies the action_Increase item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.member_center_setting_action, menu);
    }
}
