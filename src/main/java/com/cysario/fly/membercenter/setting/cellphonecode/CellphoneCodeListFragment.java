/*
 * List screen for the member's cellphone codes that gets its data from a CodeListHost and reports
 * each user action back to it. setHost and setChoiceType are chained on a new instance and must
 * run before the view is created. onCreateView reads the host's codes and builds the adapter with
 * the choice type. Creating the view immediately asks the host to edit the first code, or to add
 * one when there is none. After onDestroyView the views and adapter are gone, so
 * refreshCellphoneCodes may only be called while the view exists.
 */
package com.cysario.fly.membercenter.setting.cellphonecode;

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

public class CellphoneCodeListFragment extends BaseFragment
        implements CellphoneCodeAdapter.OnCodeActionListener {

    private ListView listView;
    private CellphoneCodeAdapter adapter;
    private AdapterType choiceType = AdapterType.Choose;
    private CodeListHost host;

    private TextView emptyText;

    public static CellphoneCodeListFragment newInstance() {
        return new CellphoneCodeListFragment();
    }

    /**
     * With codes A and B the host gets onEdit(0, A); with a null or empty list, or a null first
     * entry, it gets onAdd.
     */
    private void dispatchFirstCode(List<MemberCenterSettingDTO.CellphoneCodeDTO> items) {
        if (host != null) {
            if (items != null && items.size() > 0 && items.get(0) != null) {
                host.onEdit(0, items.get(0));
            } else {
                host.onAdd();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called and adds the add action to the menu.
        setHasOptionsMenu(true);
        List<MemberCenterSettingDTO.CellphoneCodeDTO> items = host != null ?
                host.getCodes() :
                null;
        View view = inflater.inflate(
                R.layout.member_center_setting_multiple_choose_listview,
                container,
                false);
        listView = (ListView) view.findViewById(R.id.lv_member_center_multiple_choose);
        adapter = new CellphoneCodeAdapter(getActivity(), choiceType, this, items);
        listView.setAdapter(adapter);
        listView.setDivider(null);

        emptyText = (TextView) view.findViewById(R.id.txt_member_center_multiple_choose_msg);
        emptyText.setText("您沒有任何手機條碼資訊");

        // Only the empty case is set here; otherwise both views keep the visibility given by the
        // layout.
        if (items == null || items.size() <= 0) {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        dispatchFirstCode(items);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the fragment from the adapter, so row taps after this no longer call back into
        // it.
        adapter.clearListener();
        emptyText = null;
        listView = null;
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onInfoClick(int position, MemberCenterSettingDTO.CellphoneCodeDTO dto) {
        LogUtils.logObject("TriplexCodeFragment onInfoClick dto:" + dto);
        if (host != null) {
            // Tapping a row's info area asks the host to edit that code, whatever the choice type.
            host.onEdit(position, dto);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The add menu item asks the host to start a new code and consumes the event.
            case R.id.action_Increase:
                if (host != null) {
                    host.onAdd();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void refreshCellphoneCodes(List<MemberCenterSettingDTO.CellphoneCodeDTO> cellphoneCodes) {
        LogUtils.logObject("TriplexCodeFragment refreshCellphoneCodes cellphoneCodes:" + cellphoneCodes);
        // Shows the list for a non-empty list and the empty message otherwise; the adapter turns
        // null into an empty list.
        if (cellphoneCodes != null && cellphoneCodes.size() > 0) {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        adapter.setItems(cellphoneCodes);
        adapter.notifyDataSetChanged();
    }

    /**
     * 設置要作為此 list fragment 的 host
     */
    public CellphoneCodeListFragment setHost(CodeListHost host) {
        this.host = host;
        return this;
    }

    /**
     * 設置 CellphoneCodeListFragment 為可選或可刪除
     */
    public CellphoneCodeListFragment setChoiceType(AdapterType choiceType) {
        this.choiceType = choiceType;
        return this;
    }

    @Override
    public void onActionClick(int position, MemberCenterSettingDTO.CellphoneCodeDTO dto) {
        LogUtils.logObject("TriplexCodeFragment onBtnActionClick dto:" + dto);
        if (host != null) {
            // The row button means choose in Choose mode and delete in Management mode; the delete
            // call passes only the position.
            switch (choiceType) {
                case Choose:
                    host.onChoose(position, dto);
                    break;
                case Management:
                    host.onDelete(position);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.member_center_setting_action, menu);
    }

    public interface CodeListHost {
        /**
         * 當user按下了修改
         *
         * @param position 原始列表中的位置
         * @param dto 指定的手機條碼資料
         */
        public void onEdit(int position, MemberCenterSettingDTO.CellphoneCodeDTO dto);

        /**
         * 當user按下了刪除
         *
         * @param position 原始列表中的位置
         */
        public void onDelete(int position);

        /**
         * 當user選擇了欄位
         *
         * @param position 原始列表中的位置
         * @param dto 指定的手機條碼資料
         */
        public void onChoose(int position, MemberCenterSettingDTO.CellphoneCodeDTO dto);

        /**
         * 當user點擊了新增手機條碼
         */
        public void onAdd();

        /**
         * 取得所有手機條碼的列表作為初始資料
         *
         * @return 所有手機條碼的列表
         */
        public List<MemberCenterSettingDTO.CellphoneCodeDTO> getCodes();
    }
}
