package com.cysario.fly;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldebex.e7plife.R;

/**
 * The older drawer's list (NavigationActivity). Rows are, in this order, Home, RfCard, Message,
 * MemberCenter and Other; a row's id is its position, which NavigationActivity maps back to the
 * page. The row of the current page shows activated.
 */
public class NavigationAdapter extends BaseAdapter {
    private static final NavigationEnum[] PAGES = {NavigationEnum.Home, NavigationEnum.RfCard,
            NavigationEnum.Message, NavigationEnum.MemberCenter, NavigationEnum.Other};
    private static final int[] TITLES = {R.string.nav_home, R.string.nav_rfcard,
            R.string.nav_message, R.string.nav_member_center, R.string.nav_other};

    private Context context;
    private NavigationEnum current;

    public NavigationAdapter(Context context, NavigationEnum current) {
        this.context = context;
        this.current = current;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public NavigationEnum getItem(int position) {
        return PAGES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_activated_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(TITLES[position]);
        convertView.setActivated(PAGES[position] == current);
        return convertView;
    }
}
