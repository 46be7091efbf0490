package com.cysario.fly.deal.rfcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysario.fly.deal.rfcard.model.RFCardGroupDTO;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Rows of the card group list: the seller's name over the group's offer. The thumbnail cache is
 * shared by the list page across adapters and let go by release().
 */
public class RFCardGroupAdapter extends BaseAdapter {
    private final Context context;
    private final List<RFCardGroupDTO> groups;
    private SparseArray<SoftReference<Bitmap>> bitmapCache;

    public RFCardGroupAdapter(Context context, List<RFCardGroupDTO> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setBitmapCache(SparseArray<SoftReference<Bitmap>> bitmapCache) {
        this.bitmapCache = bitmapCache;
    }

    /** Lets go of the shared cache when the list goes away. */
    public void release() {
        bitmapCache = null;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return groups.get(position).getGroupId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        RFCardGroupDTO group = groups.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(group.getSellerName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(group.getOfferDescription());
        return view;
    }
}
