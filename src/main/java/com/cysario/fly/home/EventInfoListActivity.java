/*
 * Shows a vertical list of curation banners through CurationAdapter inside the container of
 * FlyBaseToolbarActivity. Intent extras pick the data. With "Show_Event_Type", parallel arrays of
 * event links and images are parsed into items. Otherwise "ShowFromChannel" selects the stored
 * curationData filtered to entries with a banner image, and the fallback is the stored homeBanner
 * list. The "Show_Event_Type" extra also selects the list-mode adapter, a left-aligned title and
 * up-navigation in place of the close button. Tapping a row opens EventTabActivity for that event
 * and sends an analytics event.
 */
package com.cysario.fly.home;

import android.content.Intent;
import android.net.UrlQuerySanitizer;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.TempDataStore;
import com.cysario.fly.event.EventTabActivity;
import com.cysario.fly.event.model.EventInfoDTO;
import com.cysario.fly.membershipcard.PaddingItemDecoration;
import com.google.gson.reflect.TypeToken;
import com.teldebex.e7plife.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EventInfoListActivity extends FlyBaseToolbarActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void initContent(ViewGroup contentLayout) {
        // Content goes into R.id.container; the contentLayout argument is not used.
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        View roverView = View.inflate(this, R.layout.home_curation_list_activity, null);
        container.addView(roverView);

        RecyclerView rv = (RecyclerView) findView(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);
        rv.addItemDecoration(new PaddingItemDecoration(this, R.drawable.shape_divider_ef_large));

        final CurationAdapter adapter;
        // The intent-supplied mode gets list-mode geometry; both banner sources use the default
        // geometry.
        if (getIntent().getExtras() != null && getIntent().hasExtra("Show_Event_Type")) {
            adapter = new CurationAdapter(this, true);
        } else {
            adapter = new CurationAdapter(this);
        }
        adapter.setItemClickListener(new CurationAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, EventInfoDTO dto) {
                Intent eventIntent = new Intent(EventInfoListActivity.this, EventTabActivity.class);
                // EventTabActivity receives the event id and type under these extra keys.
                eventIntent.putExtra("Event_eventId_arg", dto.getEventId());
                eventIntent.putExtra("Event_event_type", dto.getType());
                startActivity(eventIntent);
                // The analytics label carries the event id as text.
                AnalyticsTracker.sendEventWithParam("首頁全部Banner", "點擊策展", "label", String.valueOf(dto.getEventId()));
            }
        });

        if (getIntent().getExtras() != null && getIntent().hasExtra("Show_Event_Type")) {
            // Build the items from the event links and pictures passed in the intent
            String[] ShowEventType = getIntent().getStringArrayExtra("Show_Event_Type");
            // Links and pictures are paired by index. A missing or shorter picture array makes the
            // affected entries throw inside the try below, so they are skipped.
            String[] ShowEventPic = getIntent().getStringArrayExtra("Show_Event_Pic");
            List<EventInfoDTO> value = new ArrayList<>();
            for (int i = 0; i < ShowEventType.length; i++) {
                try {
                    EventInfoDTO item = new EventInfoDTO();
                    String url = ShowEventType[i];
                    // A new sanitizer per link accepts parameters that are not registered, with a
                    // value sanitizer that allows everything except NUL, so the type and eventid
                    // values come through.
                    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
                    sanitizer.setAllowUnregisteredParamaters(true);
                    sanitizer.setUnregisteredParameterValueSanitizer(UrlQuerySanitizer.getAllButNulLegal());
                    sanitizer.parseUrl(url);
                    // A missing or non-numeric parameter throws NumberFormatException here. For
                    // example, a link ending "?type=2&eventid=105" gives type 2 and eventid 105.
                    int type = Integer.valueOf(sanitizer.getValue("type"));
                    int eventid = Integer.valueOf(sanitizer.getValue("eventid"));
                    item.setEventId(eventid);
                    item.setType(type);
                    item.setBannerImageUrl(ShowEventPic[i]);
                    // -1 tells CurationAdapter to hide the count label for these items.
                    item.setTotalCount(-1);
                    value.add(item);
                } catch (Exception ex) {
                    // A bad entry is skipped, and the other entries still appear.
                    ex.printStackTrace();
                }
            }
            adapter.setItems(value);
        } else {
            // "ShowFromChannel" chooses the filtered curation data; with neither extra, the home
            // banners are used.
            adapter.setItems(getIntent().getExtras() != null && getIntent().hasExtra("ShowFromChannel") ? loadCurationBanners() : loadHomeBanners());
        }

        rv.setAdapter(adapter);

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowCustomEnabled(true);
            bar.setCustomView(R.layout.description_webview_actionbar_layout);
            View customView = bar.getCustomView();
            TextView tvTitle = (TextView) customView.findViewById(R.id.tv_title);
            if (getIntent().getExtras() != null && getIntent().hasExtra("Show_Event_Type")) {
                tvTitle.setGravity(Gravity.LEFT);
            }
            ImageView btnClose = (ImageView) customView.findViewById(R.id.btn_close);

            // True in exactly the same case as the intent-supplied mode above.
            boolean showAllBanners = getIntent().getExtras() != null && getIntent().hasExtra("Show_Event_Type");
            if (showAllBanners) {
                tvTitle.setText(R.string.topic_list);
                btnClose.setVisibility(View.GONE);
                bar.setDisplayHomeAsUpEnabled(true);
            } else {
                tvTitle.setText(R.string.banner_all);

                // In the banner modes the close button, not the up arrow, returns to the previous
                // screen.
                btnClose.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

                bar.setDisplayHomeAsUpEnabled(false);
            }
            // The built-in title is blanked; the custom view's tv_title shows the text.
            bar.setTitle("");
        }
    }


    public List<EventInfoDTO> loadHomeBanners() {
        List<EventInfoDTO> value = new ArrayList<>();
        try {
            // A TypeToken keeps the generic element type, so TempDataStore can decode a List of
            // EventInfoDTO.
            Type type = new com.google.gson.reflect.TypeToken<List<EventInfoDTO>>() {
            }.getType();
            value = (List<EventInfoDTO>) TempDataStore.getTempData("homeBanner", type);
            // Nothing stored under "homeBanner" gives an empty list, so the screen shows no rows.
            if (value == null) {
                value = new ArrayList<>();
            }
        } catch (Exception ex) {
            // Any failure, including a stored value that does not cast, gives an empty list rather
            // than an exception.
            LogUtils.logException(ex);
            value = new ArrayList<>();
        }

        return value;
    }

    public List<EventInfoDTO> loadCurationBanners() {
        List<EventInfoDTO> value = new ArrayList<>();
        try {
            Type type = new com.google.gson.reflect.TypeToken<List<EventInfoDTO>>() {
            }.getType();
            List<EventInfoDTO> list = (List<EventInfoDTO>) TempDataStore.getTempData("curationData", type);
            if (list == null) {
                value = new ArrayList<>();
            } else {
                for (EventInfoDTO dto : list) {
                    // Entries without a banner URL are dropped, even though the adapter could fall
                    // back to their content or relay images.
                    if (!FlyTextUtils.isNullOrEmpty(dto.getBannerImageUrl())) {
                        value.add(dto);
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
            value = new ArrayList<>();
        }

        return value;
    }
}
