/*
 * Builds one child view per adapter item straight into this LinearLayout, with no recycling. Each
 * view is tagged with its position, and a tap looks up the item and passes its type and event id
 * to the listener. Views are built only when populateViews is called after setAdapter.
 */
package com.cysario.fly.event.curation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cysario.fly.deal.product.productcontent.model.RelatedCurationDTO;
import com.cysario.fly.event.cashcoupon.RelatedCurationAdapter;

public class RelatedCurationListView extends LinearLayout{
    public interface ItemClickListener {
        void onItemClick(View view, int position ,int eventType, int eventId);
    }

    private RelatedCurationAdapter adapter;
    private ItemClickListener itemClickListener;

    public RelatedCurationListView(Context context) {
        super(context);
    }

    public RelatedCurationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelatedCurationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void populateViews() {
        // With no adapter or an empty one, it returns early and leaves any existing children in
        // place.
        if(adapter == null || adapter.getCount() <= 0) {
            return;
        }

        int count = adapter.getCount();
        removeAllViews();
        for (int i= 0; i < count;i++) {
            // No convertView is passed, so each call gets a fresh view from the adapter.
            View view = adapter.getView(i, null, this);
            view.setTag(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The tag was set to the loop index just above, so it is the item's
                        // adapter position.
                        int position = (int) v.getTag();
                        RelatedCurationDTO curation = adapter.getItem(position);
                        itemClickListener.onItemClick(v, position, curation.getType(), curation.getEventId());
                    }
                }
            });
            addView(view);
        }
    }

    public void setAdapter(RelatedCurationAdapter adapter) {
        this.adapter = adapter;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }
}
