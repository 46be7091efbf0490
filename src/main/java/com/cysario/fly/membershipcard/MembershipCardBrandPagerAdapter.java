/*
 * Supplies the pages of a brand banner pager: each page is inflated from a layout and shows one
 * brand's image and store count, with the image sized to the screen width at a 3:2 ratio. The page
 * count is set apart from the brand list, so a caller can report far more pages than brands, and
 * every position is reduced modulo the list size to pick a brand. Each page's position is kept as
 * its image tag so the one shared click listener can map a tap back to a brand for the registered
 * OnBrandClickListener. With a null or empty list and a nonzero count, instantiateItem logs the
 * failure and returns null.
 */
package com.cysario.fly.membershipcard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.membershipcard.brand.model.MembershipCardBrandDTO;
import com.teldebex.e7plife.R;

import java.util.List;

public class MembershipCardBrandPagerAdapter extends PagerAdapter {
    private List<MembershipCardBrandDTO> brands;
    private View.OnClickListener cardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the raw pager position set in instantiateItem, so it is reduced modulo
            // the list size, e.g. position 1000 with 3 brands gives brand index 1.
            int position = Integer.valueOf(v.getTag().toString());
            if (brandClickListener != null) {
                MembershipCardBrandDTO brand = brands.get(position % brands.size());
                brandClickListener.onBrandClick(position % brands.size(), brand);
            }
        }
    };

    private OnBrandClickListener brandClickListener = null;
    /**
     * Reported to the pager as is; it does not follow brands.size() and is changed only through
     * setPageCount.
     */
    private int pageCount = 0;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view that instantiateItem returned and added to the container.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        try {
            LayoutInflater inflater = (LayoutInflater) FlyApp.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View bannerItem = inflater.inflate(R.layout.membershipcard_home_brand_card_item, container, false);
            ImageView cardImg = (ImageView) bannerItem.findViewById(R.id.iv_membershipcard_home_banner_card);
            TextView storeCountTxt = (TextView) bannerItem.findViewById(R.id.tv_membershipcard_home_banner_card_storecount);

            // Example: position 7 with 3 brands picks index 1; an empty list makes this throw, and
            // the outer catch logs it.
            int i = position % brands.size();
            MembershipCardBrandDTO brand = brands.get(i);
            String brandImagePath = brand.getBrandImagePath();

            storeCountTxt.setText(storeCountTxt.getResources().getString(R.string.rfcard_group_store_count, brand.getStoreCount()));
            try {
                ImageLoader imgLoader = new ImageLoader();
                // An image load failure is logged and the page is still built and returned.
                imgLoader.loadUrlSimple(FlyApp.getInstance(), brand.getBrandImagePath(), cardImg, R.drawable.full_img_loading, false);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cardImg.getLayoutParams();
            layoutParams.width = cardImg.getResources().getDisplayMetrics().widthPixels;
            // Height is width / 1.5, e.g. 1080 px wide gives 720 px.
            layoutParams.height = (int) (layoutParams.width / 1.5f);
            cardImg.setLayoutParams(layoutParams);
            // The tag must stay an integer position, because the click listener parses its string
            // form back into an int.
            cardImg.setTag(position);
            cardImg.setOnClickListener(cardClickListener);

            container.addView(bannerItem);
            return bannerItem;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        // Reached only after a caught exception; no view was added to the container.
        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, as instantiateItem returns the view itself.
        return view == object;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setBrands(List<MembershipCardBrandDTO> brands) {
        this.brands = brands;
    }

    public void setBrandClickListener(OnBrandClickListener brandClickListener) {
        this.brandClickListener = brandClickListener;
    }

    interface OnBrandClickListener {
        void onBrandClick(int position, MembershipCardBrandDTO brand);
    }
}
