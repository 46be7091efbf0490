/*
 * Backs a ListView of cities: each row shows one city's name in a recycled item view, and the
 * selected row is marked as activated. The owner sets the list and the selected index separately
 * and must call notifyDataSetChanged after either change, because neither setter redraws the rows.
 */
package com.cysario.fly.location.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.location.CityDTO;
import com.teldebex.e7plife.R;

import java.util.List;

public class CityAdapter extends BaseAdapter {
    private Context context;
    private List<CityDTO> cities;
    /**
     * -1 means nothing is selected. Other values are stored without a range check.
     */
    private int selectedIndex = -1;

    public CityAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return cities == null ? 0 : cities.size();
    }

    @Override
    public CityDTO getItem(int position) {
        return cities == null ? null : cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public CityDTO getSelectedCity() {

        CityDTO ct = null;

        // Returns null when nothing is selected, no list is set, or the index is past the end. For
        // example, index 5 gives null after the list is replaced by three cities.
        if (selectedIndex != -1 && cities != null && selectedIndex < cities.size()) {
            ct = cities.get(selectedIndex);
        }

        return ct;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        View v = convertView;
        if (v == null) {
            v = View.inflate(context, R.layout.login_sign_up_city_item, null);
        }
        CityDTO city = getItem(position);
        TextView textView = ViewUtils.findViewCached(v, R.id.tv_city);
        textView.setText(city == null ? "" : city.getName());
        // The activated state is set on every row, so a recycled view loses the highlight it had
        // for another position.
        textView.setActivated(position == selectedIndex);
        return v;
    }

    public void setCities(List<CityDTO> cities) {
        this.cities = cities;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
