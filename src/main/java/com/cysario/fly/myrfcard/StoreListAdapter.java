/*
 * Adapts a list of StoreInfoDTO objects to list rows showing name, address, phone and distance
 * text. getView inflates a row only when the list offers no recycled view. It keeps the row's four
 * TextViews in a ViewHolder stored as the row's tag, so recycled rows skip the view lookups.
 */
package com.cysario.fly.myrfcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysario.fly.myrfcard.model.StoreInfoDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class StoreListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Held by reference, and the caller's list must be non-null because getCount calls size on it.
     */
    private ArrayList<StoreInfoDTO> stores;

    public StoreListAdapter(Context c, ArrayList<StoreInfoDTO> stores) {
        context = c;
        inflater = LayoutInflater.from(context);
        this.stores = stores;
    }

    @Override
    public int getCount() {
        return stores.size();
    }

    @Override
    public Object getItem(int position) {
        return stores.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs stay stable only while the list order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.rfcards_store_item, parent, false);
            viewHolder = new ViewHolder((TextView) convertView.findViewById(R.id.txt_store_name),
                    (TextView) convertView.findViewById(R.id.txt_address),
                    (TextView) convertView.findViewById(R.id.txt_phone),
                    (TextView) convertView.findViewById(R.id.txt_distance));
            convertView.setTag(viewHolder);
        }else{
            // Recycled rows were inflated by the branch above, so their tag holds the ViewHolder
            // set there.
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Every field is rewritten because a recycled row still shows the previous store's text.
        StoreInfoDTO store = stores.get(position);
        viewHolder.nameView.setText(store.getStoreName());
        viewHolder.addressView.setText(store.getAddress());
        viewHolder.phoneView.setText(store.getPhone());
        viewHolder.distanceView.setText(store.getDistanceDesc());

        return convertView;
    }

    /**
     * Caches the row's four views so each bind avoids repeated findViewById calls.
     */
    class ViewHolder{
        private TextView nameView;
        private TextView addressView;
        private TextView phoneView;
        private TextView distanceView;

        public ViewHolder(	TextView nameView,
                          TextView addressView,
                          TextView phoneView,
                          TextView distanceView
        ) {
            this.nameView = nameView;
            this.addressView = addressView;
            this.phoneView = phoneView;
            this.distanceView = distanceView;
        }
    }

}
