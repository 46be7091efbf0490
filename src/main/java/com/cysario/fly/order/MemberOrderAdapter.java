/*
 * Binds a list of member orders into a ListView, one coupon-group tile per order, showing the
 * order's remaining coupon count against its total, its name, its use-end date and its main image.
 * The order list, an animation flag and a random amount are all set from outside. While the flag
 * is on, every tile shows the shared random amount instead of its real count. Each row view
 * carries its order as a tag, which the shared click listener reads back to notify the registered
 * ItemClickListener.
 */
package com.cysario.fly.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.order.model.MemberOrderListItemDTO;
import com.cysario.fly.order.widget.GFImageView;
import com.teldebex.e7plife.R;

import java.util.List;

public class MemberOrderAdapter extends BaseAdapter  {

    private List<MemberOrderListItemDTO> orders;

    private Context context;
    private ItemClickListener listener;

    /**
     * Every tile shows this value in place of its real coupon count while isAnimating is true.
     */
    private int randomAmount = 0;
    private boolean isAnimating = false;

    public MemberOrderAdapter(Context context) {
        this.context = context;
        this.isAnimating = false;
    }

    @Override
    public MemberOrderListItemDTO getItem(int i) {
        // Returns null when no list has been set; getCount reports 0 in that case, so the ListView
        // asks for no rows.
        return this.orders == null ? null : this.orders.get(i);
    }

    public void setAnimating(boolean isAnimating) {
        this.isAnimating = isAnimating;
    }

    public void setRandomAmount(int randomNumber) {
        this.randomAmount = randomNumber;
    }


    public void setOrders(List<MemberOrderListItemDTO> orders) {
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return this.orders == null ? 0 : this.orders.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(this.context, R.layout.order_list_coupon_group_item, null);
        }
        MemberOrderListItemDTO price = getItem(i);
        view.setOnClickListener(clickListener);
        // clickListener finds this row's order through the tag, so the tag must be set again each
        // time a recycled view is bound.
        view.setTag(price);
        GFImageView cgImage = (GFImageView) ViewUtils.findViewCached(view, R.id.GFImage_list_item);
        int bgResId = R.color.cgmask_loading;
        // The channel color replaces the loading color only when coupons remain and the use-end
        // date is not already past; for example, a count of 0 keeps the loading color whatever the
        // date.
        if(price.getPponCouponCount() > 0 && !DateUtility.isBeforeNow(price.getPponUseEndDate())){
            bgResId = ChannelEnum.getCouponGroupChannelColorResId(price.getPponGroupCouponAppChannel());
        }
        cgImage.setBackgroundColor(context.getResources().getColor(bgResId));

        cgImage.setDescriptionType(1);
        if (isAnimating) {
            cgImage.setAmount(randomAmount);
        }
        else {
            cgImage.setAmount(price.getPponCouponCount());
        }
        cgImage.setMaxAmount(price.getPponTotalCouponCount());
        cgImage.setDescriptionStr(price.getItemName());
        cgImage.setDescriptionDate(price.getFormattedUseEndDate());

        //image
        ImageLoader imageloader = new ImageLoader();
        imageloader.loadUrlSimple(this.context, price.getMainImagePath(), cgImage.productImage, R.drawable.full_img_loading, false);
        cgImage.renderIfReady();
        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The type check guards the cast, so a view without an order tag is ignored.
            if(listener != null && view.getTag()!=null && view.getTag() instanceof MemberOrderListItemDTO)
                listener.onItemClick((MemberOrderListItemDTO)view.getTag());
        }
    };

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public static interface ItemClickListener {
        void onItemClick(MemberOrderListItemDTO orderItemDTO);
    }



}
