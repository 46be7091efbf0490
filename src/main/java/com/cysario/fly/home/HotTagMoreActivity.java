/*
 * Lists hot search tags taken from the intent extras "Show_Hot_Tag" (keywords) and "Show_Hot_Pic"
 * (picture URLs) in a vertical ShowMoreView. Tapping a tag opens SearchActivity with its keyword.
 * initContent builds the tag list and then sets up a custom action bar with up-navigation. Without
 * the "Show_Hot_Tag" extra, only the action bar is set up and no tags appear.
 */
package com.cysario.fly.home;

import android.content.Intent;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.home.model.HotTagsDTO;
import com.cysario.fly.home.widget.ShowMoreView;
import com.cysario.fly.search.SearchActivity;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class HotTagMoreActivity extends FlyBaseToolbarActivity {
    /**
     * Reused across calls and cleared before each refill in initContent.
     */
    List<HotTagsDTO> hotTags = new ArrayList<>();

    public void showHotTags(List<HotTagsDTO> value) {
        try {


            // Each call creates a new ShowMoreView and adds it to the container, so calling this
            // twice stacks two views.
            ShowMoreView container = new ShowMoreView(this, true);
            FrameLayout rl = (FrameLayout) findViewById(R.id.container);
            rl.addView(container);
            container.setTagDataVertical(value);
            container.setActionClickListener(new ShowMoreView.ActionClickListener<HotTagsDTO>() {
                @Override
                public void onShowMoreClick() {
                }

                @Override
                public void onItemClick(int position, HotTagsDTO dto) {
                    // A null tag does nothing.
                    if (dto != null) {
                        Intent intent = new Intent();
                        intent.setClass(HotTagMoreActivity.this, SearchActivity.class);
                        intent.putExtra("searchText", dto.getKeyword());
                        // Tells SearchActivity not to show its cancel option.
                        intent.putExtra("showCancel", false);
                        // The position is reported one-based, so the first tag is sent as 1.
                        AnalyticsTracker.noopTrack(position + 1);
                        startActivity(intent);
                    }
                }
            });


        } catch (Exception ex) {
            // Any failure is only logged, and the screen shows no tags.
            LogUtils.logException(ex);
        }
    }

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
        FrameLayout container = (FrameLayout) findViewById(R.id.container);
        View roverView = View.inflate(this, R.layout.home_hot_tag_more_activity, null);
        container.addView(roverView);
        if (getIntent().getExtras() != null && getIntent().hasExtra("Show_Hot_Tag")) {
            // Build the tags from the keywords and pictures passed in the intent
            String[] ShowHotTag = getIntent().getStringArrayExtra("Show_Hot_Tag");
            // Keywords and pictures are paired by index, so ShowHotPic must be at least as long as
            // ShowHotTag. This loop has no per-item catch.
            String[] ShowHotPic = getIntent().getStringArrayExtra("Show_Hot_Pic");
            hotTags.clear();
            for (int i = 0; i < ShowHotTag.length; i++) {
                HotTagsDTO item = new HotTagsDTO();
                item.setKeyword(ShowHotTag[i]);
                item.setPicUrl(ShowHotPic[i]);
                hotTags.add(item);
            }
            // Logs the whole list through HotTagsDTO.toString().
            LogUtils.logAndRecordMessage("HotTagMoreActivity " + hotTags.toString());
            showHotTags(hotTags);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayShowCustomEnabled(true);
            bar.setCustomView(R.layout.description_webview_actionbar_layout);
            bar.setDisplayHomeAsUpEnabled(true);
            View customView = bar.getCustomView();
            TextView tvTitle = (TextView) customView.findViewById(R.id.tv_title);
            tvTitle.setText(R.string.hot_tag_list);
            tvTitle.setGravity(Gravity.LEFT);
            ImageView btnClose = (ImageView) customView.findViewById(R.id.btn_close);
            btnClose.setVisibility(View.GONE);
            // The built-in title gets nav_menu_home, while the custom view's tv_title shows
            // hot_tag_list.
            bar.setTitle(R.string.nav_menu_home);

        }
    }
}
