/*
 * Renders a white, vertical grid of channel shortcuts. setChannelData stores the list, and
 * renderChannels rebuilds every row from scratch, filling TableRows left to right with views from
 * createChannelItemView. Each item shows the channel name and icon, an optional top tag in one of
 * two slots, and an optional bottom tag. Each item also carries its channel type as the view tag,
 * so one shared click listener can tell items apart.
 */
package com.cysario.fly.home.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.channel.ChannelConfig;
import com.cysario.fly.common.channel.ChannelConfigManager;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class ChannelView extends LinearLayout {
    private Context context;
    private View.OnClickListener clickListener;
    private List<ChannelConfig> channels = new ArrayList<ChannelConfig>();

    /**
     * Returns null for a null config. In renderChannels that null makes setLayoutParams throw; the
     * catch logs it, so later channels are not added.
     */
    private View createChannelItemView(ChannelConfig config) {
        if (config == null) return null;
        LogUtils.logAndRecordError("getChannelItemView[" + config.getChannelType().getName() + "]");

        View v = inflate(context, R.layout.home_header_channel_item, null);
        ((TextView) v.findViewById(R.id.tv)).setText(config.getShowName());
        ((ImageView) v.findViewById(R.id.iv_home_channel)).setImageResource(ChannelConfigManager.getInstance().getIconResId(config.getChannelType()));
        v.setTag(config.getChannelType());
        // Uses whichever listener is set when the item is built, so setChannelClickListener must
        // run before setChannelData to affect these items.
        v.setOnClickListener(clickListener);

        int tagIconRes = ChannelConfigManager.getInstance().getAcquisitionIconRes(config.getTagIconStatus());

        ImageView iv = (ImageView) v.findViewById(R.id.iv_home_tag);

        ImageView iv2 = (ImageView) v.findViewById(R.id.iv_home_tag2);
        // A resource id of 0 means there is no top tag; both slots are then INVISIBLE, which keeps
        // their space in the item layout.
        if (tagIconRes != 0) {
            // These two tag drawables are shown in the second tag slot
            if(tagIconRes == R.drawable.ic_channel_tag_status4 || tagIconRes == R.drawable.ic_channel_tag_status5){
                iv2.setImageResource(tagIconRes);
                iv2.setVisibility(VISIBLE);
                // At most one of the two tag slots is visible; the other stays INVISIBLE so the
                // layout does not shift.
                iv.setVisibility(INVISIBLE);
            }else {
                iv.setImageResource(tagIconRes);
                iv.setVisibility(VISIBLE);
                iv2.setVisibility(INVISIBLE);
            }
        } else {
            iv.setVisibility(INVISIBLE);
            iv2.setVisibility(INVISIBLE);
        }

        iv = (ImageView) v.findViewById(R.id.iv_home_tag_bottom);
        tagIconRes = ChannelConfigManager.getInstance().getSpecialIconRes(config.getTagIconStatus());
        // Unlike the top tags, a missing bottom tag is GONE and takes no space.
        if (tagIconRes != 0) {
            iv.setImageResource(tagIconRes);
            iv.setVisibility(VISIBLE);
        } else {
            iv.setVisibility(GONE);
        }

        return v;
    }

    public ChannelView(Context c) {
        this(c, null);
    }

    public ChannelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        try {
            setOrientation(VERTICAL);
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setPadding(0,0,0,getResources().getDimensionPixelSize(R.dimen.space8));
            setBackgroundColor(Color.WHITE);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private void renderChannels() {
        LogUtils.logObject("showChannelData()");

        try {

            removeAllViews();
            // Uses four columns, or five once there are more than eight channels, and rounds the
            // row count up. For example, 10 channels give 5 columns and 2 rows; 7 give 4 columns
            // and 7 / 4 + 1 = 2 rows.
            int columns = 4;
            if (channels.size() > 8) {
                columns++;
            }
            int rows = channels.size() / columns + (channels.size() % columns > 0 ? 1 : 0);
            TableRow row;
            View view;
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // All rows are added first so the next loop can fetch row i / columns by child index;
            // this relies on removeAllViews having left no other children.
            for (int i = 0; i < rows; i++) {
                row = new TableRow(context);
                row.setLayoutParams(params);
                addView(row, params);
            }

            // Width 0 with weight 1 splits a row's width evenly among the items in that row, so
            // items in a shorter last row come out wider.
            TableRow.LayoutParams rowParam = new TableRow.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            rowParam.weight = 1;

            for (int i = 0; i < channels.size(); i++) {
                row = (TableRow) getChildAt(i / columns);
                view = createChannelItemView(channels.get(i));
                view.setLayoutParams(rowParam);
                row.addView(view, rowParam);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void setChannelClickListener(OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    /**
     * A null list is stored but skips rendering, so the previous rows stay on screen.
     */
    public void setChannelData(List<ChannelConfig> channels) {
        this.channels = channels;
        if (channels != null) {
            renderChannels();
        }
    }

}
