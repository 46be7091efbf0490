/*
 * Builds ViewPager pages from a list of promo groups. instantiateItem inflates the page for a
 * position, fills it from the group at that position and adds it to the container. destroyItem
 * removes that same view later. Each page view is also the key object the pager keeps, so
 * isViewFromObject compares by identity. All receive buttons share the one listener that is passed
 * in, and the tag tells it which group was tapped.
 */
package com.cysario.fly.myrfcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cysario.fly.myrfcard.model.MemberShipCardlistDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

/**
 * One page per promo card group: its store name, its offer and a receive button whose tag is the
 * group's index in the list (read back by the receive listener).
 */
public class PromoCardPagerAdapter extends PagerAdapter {
    private final Context context;
    private final ArrayList<MemberShipCardlistDTO.PromoGroupList> promoGroups;
    private final View.OnClickListener receiveListener;

    public PromoCardPagerAdapter(Context context, ViewPager viewPager,
                                 ArrayList<MemberShipCardlistDTO.PromoGroupList> promoGroups,
                                 View.OnClickListener receiveListener) {
        this.context = context;
        // A null list becomes an empty one, so getCount gives 0 and the pager shows no pages
        // instead of failing.
        this.promoGroups = promoGroups == null ? new ArrayList<MemberShipCardlistDTO.PromoGroupList>() : promoGroups;
        this.receiveListener = receiveListener;
    }

    @Override
    public int getCount() {
        return promoGroups.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself, so a page matches only its own key object.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        MemberShipCardlistDTO.PromoGroupList group = promoGroups.get(position);
        View page = LayoutInflater.from(context).inflate(R.layout.rfcards_promo_card_item, container, false);
        ((TextView) page.findViewById(R.id.txt_store_name)).setText(group.getSellerName());
        ((TextView) page.findViewById(R.id.txt_discount)).setText(group.getOfferDescription());
        View receive = page.findViewById(R.id.btn_receive_card);
        // The tag holds the position as a String, not an Integer: the third group gets "2".
        receive.setTag(String.valueOf(position));
        receive.setOnClickListener(receiveListener);
        // The inflate above passed false for attaching, so the page is added to the container only
        // once, here, as the pager expects.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the page view that instantiateItem returned for this position.
        container.removeView((View) object);
    }
}
