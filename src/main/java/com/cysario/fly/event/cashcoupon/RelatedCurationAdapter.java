/*
 * Supplies related-curation cards, each showing an image URL and a deal count, to
 * RelatedCurationListView, which the activity fills by calling populateViews. getItemId returns
 * the curation's event id. With no data, the item and id lookups return a blank DTO and -1 instead
 * of failing.
 */
package com.cysario.fly.event.cashcoupon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cysario.fly.deal.product.productcontent.model.RelatedCurationDTO;
import com.cysario.fly.event.curation.CurationInsterView;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class RelatedCurationAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<RelatedCurationDTO> curations;

    public RelatedCurationAdapter(Context context, ArrayList<RelatedCurationDTO> curations) {
        this.context = context;
        this.curations = curations;
    }

    @Override
    public int getCount() {
        return (curations == null || curations.isEmpty()) ? 0 : curations.size();
    }

    @Override
    public RelatedCurationDTO getItem(int position) {
        return (curations == null || curations.isEmpty()) ? new RelatedCurationDTO() : curations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (curations == null || curations.isEmpty()) ? -1 : curations.get(position).getEventId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        CurationInsterView curationView;

        // A new card stores itself as its own tag. Because the card is what getView returns, a
        // recycled view's tag gives back the same card to rebind.
        if (view == null) {
            view = View.inflate(context, R.layout.curation_inster_layout, null);
            curationView = new CurationInsterView(context);
            curationView.setTag(curationView);
        } else {
            curationView = (CurationInsterView) view.getTag();
        }

        curationView.setImgUrl(curations.get(position).getRelatedCurationImageUrl());
        curationView.setCount(curations.get(position).getRelatedDealCount());

        return curationView;
    }
}
