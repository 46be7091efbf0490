/*
 * Pages through card thumbnails three at a time. The page count and each page's slots come from
 * the urls list, and the ids list, matched by index, supplies the group each card opens. Each page
 * is a horizontal row of equal-width ImageViews. Slots with an empty url, or with no matching id,
 * stay blank and cannot be tapped. The row itself serves as the page's key: instantiateItem adds
 * it to the container, and destroyItem removes it again.
 */
package com.cysario.fly.deal.rfcard;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.deal.receive.ReceiveAvtivity;

import java.util.List;

/**
 * The card group list's header pager: the groups' card thumbnails, three to a page (the list
 * page pads the urls with "" to fill the last page). Tapping a card opens its group.
 */
public class RFCardPagerAdapter extends PagerAdapter {
    private static final int PER_PAGE = 3;
    private final Context context;
    private final List<String> urls;
    private final List<Integer> ids;

    public RFCardPagerAdapter(Context context, List<String> urls, List<Integer> ids) {
        this.context = context;
        this.urls = urls;
        this.ids = ids;
    }

    @Override
    public int getCount() {
        // Rounds up: 7 urls give (7 + 2) / 3 = 3 pages, and 6 urls give 2.
        return (urls.size() + PER_PAGE - 1) / PER_PAGE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int page) {
        LinearLayout row = new LinearLayout(context);
        // Covers this page's indexes, cut off at the end of the list: with 7 urls, page 2 holds
        // only index 6.
        for (int i = page * PER_PAGE; i < Math.min(urls.size(), (page + 1) * PER_PAGE); i++) {
            ImageView card = new ImageView(context);
            card.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Zero width with weight 1 splits the row equally among the cards it actually holds,
            // so a page with fewer cards gets wider ones.
            row.addView(card, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            // An empty url (padding) or an index with no id leaves the slot blank, with no image
            // and no click handler.
            if (urls.get(i).isEmpty() || i >= ids.size()) {
                continue;
            }
            new ImageLoader().loadUrl(context, urls.get(i), card, 0, false);
            // Copied into a final local so the click handler opens the group for this slot.
            final int groupId = ids.get(i);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The receive page is opened with the group id and an empty RefereeId.
                    Intent intent = new Intent(context, ReceiveAvtivity.class);
                    intent.putExtra("GroupId", groupId);
                    intent.putExtra("RefereeId", "");
                    context.startActivity(intent);
                }
            });
        }
        // The returned row is the key that isViewFromObject compares by identity, and destroyItem
        // removes it from the container.
        container.addView(row);
        return row;
    }

    @Override
    public void destroyItem(ViewGroup container, int page, Object object) {
        container.removeView((View) object);
    }
}
