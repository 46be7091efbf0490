/*
 * Displays one store's name, address, phone numbers and optional info rows, and turns taps into
 * map or dialer intents. layoutStyle 0 picks the "_new" layouts for the root, phones and rows; it
 * can only be changed through the int constructor. setStore can be called again on the same view:
 * it removes the phone views and info rows from the earlier store before adding new ones, tracking
 * the phones in phoneViews. The click listeners read the store field that setStore saves.
 */
package com.cysario.fly.deal.product.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LocationUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.oldprojectcode.PponStore;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProductStoreView extends RelativeLayout {

    private LinearLayout storeLayout;
    private TextView storeNameView;
    private TextView addressView;
    private LinearLayout infoRowsLayout;
    private int layoutStyle = 0;
    private boolean hasInfoRows = false;
    private final List<View> phoneViews = new ArrayList<>();

    private PponStore store;

    /**
     * With valid coordinates, it queries "lat,long(name)". Uri.encode leaves parentheses as they
     * are, so they are escaped by hand to keep a name like "A (B)" from closing the label early.
     * Without valid coordinates, it queries the encoded address.
     */
    private OnClickListener addressClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            if (store == null) {
                return;
            }

            String uriString;

            if (!LocationUtils.isValidCoordinateString(store.getLatitude(), store.getLongitude())) {
                uriString = "geo:0,0?q=" + Uri.encode(store.getAddress());
            } else {
                String latLong = store.getLatitude() + "," + store.getLongitude();
                uriString = "geo:0,0?q=" + latLong + "(" + Uri.encode(store.getStoreName()).replace("(", "%28").replace(")", "%29") + ")";
            }

            Uri uri = Uri.parse(uriString);

            // Analytics failure is only logged, so the map intent is still sent.
            try {
                AnalyticsTracker.sendEventWithParam("店家資訊", "點擊地址", "content", store.getAddress());
            } catch (Exception e) {
                LogUtils.logException(e);
            }


            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the start succeed even when the view's context is not an Activity. A
            // failure to start, such as when no app handles the URI, is ignored.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                getContext().startActivity(intent);
            } catch (Exception e) {
            }
        }
    };

    private OnClickListener phoneClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The number comes from the tag addPhoneView set, so the text shown and the number
            // dialed stay the same.
            String phone = (String) v.getTag();

            // Empty segments from splitting, such as between "//", reach here and are dropped
            // without a dial.
            if (FlyTextUtils.isNullOrEmpty(phone)) return;

            AnalyticsTracker.sendEventWithParam("店家資訊", "點擊電話", "content", phone);
            Uri uri = Uri.parse("tel:" + phone);
            Intent i = new Intent(Intent.ACTION_DIAL, uri);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            try {
                getContext().startActivity(i);
            } catch (Exception e) {
            }
        }
    };

    public ProductStoreView(Context context, int layoutStyle) {
        super(context);
        // The style is set before initViews, so the root layout and rows added later follow it.
        this.layoutStyle = layoutStyle;
        initViews(context);
    }

    public ProductStoreView(Context context) {
        this(context, null);
    }

    public ProductStoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductStoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void addInfoRow(String title, String info) {
        if (FlyTextUtils.isNullOrEmpty(info)) return;

        // A row is added, and the flag set, only for non-empty info, so setStore can hide the row
        // container when nothing was added.
        hasInfoRows = true;

        View v = layoutStyle == 0 ? inflate(getContext(), R.layout.product_store_view_item2_new, null) : inflate(getContext(), R.layout.product_store_view_item2, null);
        TextView tvTitle = (TextView) v.findViewById(R.id.row_title);
        TextView tvInfo = (TextView) v.findViewById(R.id.row_info);

        tvTitle.setText(title);
        // The mask only takes effect for text set after it
        tvInfo.setAutoLinkMask(Linkify.WEB_URLS);
        tvInfo.setText(info);
        // Needed so the links created by the auto-link mask respond to taps.
        tvInfo.setMovementMethod(LinkMovementMethod.getInstance());

        infoRowsLayout.addView(v);
    }

    private void addPhoneView(String phone) {
        TextView v = (TextView) (layoutStyle == 0 ? inflate(getContext(), R.layout.product_store_view_item_new, null) : inflate(getContext(), R.layout.product_store_view_item, null));
        v.setText(phone);
        v.setTag(phone);
        v.setOnClickListener(phoneClickListener);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Inserted just before storeLayout's last child, so the phones stack in order above
        // whatever that child is.
        storeLayout.addView(v, storeLayout.getChildCount() - 1);
        // Tracked so the next setStore can remove exactly these views and leave the rest of
        // storeLayout intact.
        phoneViews.add(v);
    }

    private void initViews(Context context) {
        inflate(context, layoutStyle == 0 ? R.layout.product_store_view_new : R.layout.product_store_view, this);
        storeLayout = (LinearLayout) findViewById(R.id.ll_store);
        storeNameView = (TextView) findViewById(R.id.txt_store_name);
        addressView = (TextView) findViewById(R.id.txt_address);
        infoRowsLayout = (LinearLayout) findViewById(R.id.ll_add);
        addressView.setOnClickListener(addressClickListener);
    }

    public void setStore(PponStore store) {
        this.store = store;
        storeNameView.setText(store.getStoreName());

        if (FlyTextUtils.isNullOrEmpty(store.getAddress())) {
            addressView.setVisibility(View.GONE);
        } else {
            addressView.setVisibility(View.VISIBLE);
            addressView.setText(store.getAddress());
            // The tag holds "lat,long" as text. The address click listener reads the store field,
            // not this tag.
            addressView.setTag(String.format(Locale.getDefault(), "%s,%s", store.getLatitude(), store.getLongitude()));
        }

        // Clears everything from a previous bind first. Without this, rebinding would stack the
        // old store's rows and phones under the new ones.
        infoRowsLayout.removeAllViews();
        hasInfoRows = false;
        for (View phoneView : phoneViews) {
            storeLayout.removeView(phoneView);
        }
        phoneViews.clear();

        if (!FlyTextUtils.isNullOrEmpty(store.getPhone())) {
            // Splits on "/" or ";". For example, "02-1/02-2;03" gives three phone views, one per
            // number.
            String[] phones = store.getPhone().split("[/;]");
            for (String phone : phones) {
                addPhoneView(phone);
            }
        }

        Resources r = getResources();
        addInfoRow(r.getString(R.string.rfcards_business_time), store.getOpenTime());
        addInfoRow(r.getString(R.string.rfcards_no_business_time), store.getCloseDate());
        addInfoRow(r.getString(R.string.rfcards_title_mrt), store.getMrt());
        addInfoRow(r.getString(R.string.rfcards_title_car), store.getCar());
        addInfoRow(r.getString(R.string.rfcards_title_bus), store.getBus());
        addInfoRow(r.getString(R.string.rfcards_title_other_vehicles), store.getOtherVehicles());

        addInfoRow(r.getString(R.string.rfcards_web_url), store.getWebUrl());
        addInfoRow(r.getString(R.string.rfcards_web_fb), store.getFbUrl());
        addInfoRow(r.getString(R.string.rfcards_web_plurk), store.getPlurkUrl());
        addInfoRow(r.getString(R.string.rfcards_web_blog), store.getBlogUrl());
        addInfoRow(r.getString(R.string.rfcards_web_other_url), store.getOtherUrl());

        addInfoRow(r.getString(R.string.store_note), store.getRemarks());

        // Hidden when none of the eleven info fields had text.
        infoRowsLayout.setVisibility(hasInfoRows ? VISIBLE : GONE);
    }
}
