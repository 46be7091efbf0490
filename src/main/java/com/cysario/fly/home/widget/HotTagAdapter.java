/*
 * Feeds a RecyclerView with hot-tag tiles, each loading its picture and keyword and sending taps
 * to one OnTagClickListener. The two-argument constructor appends a sentinel tag whose keyword and
 * picUrl are "SHOW_MORE". getItemViewType spots that sentinel in the last slot, so
 * onCreateViewHolder inflates the end layout for it, and every tile in that mode gets a square
 * size derived from screen width. The three-argument constructor adds no sentinel. In label mode
 * it inflates one label layout for every row and prefixes keywords with "# ". Click handlers read
 * the position stored by the latest bind.
 */
package com.cysario.fly.home.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.image.SquareImageView;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.home.model.HotTagsDTO;
import com.teldebex.e7plife.R;

import java.util.List;

public class HotTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Point screenSize;
    private Context context;
    private List<HotTagsDTO> tags;
    private OnTagClickListener tagClickListener;
    /**
     * Only the two-argument constructor reads this from a dimension; otherwise it stays 0, and
     * only the square-tile sizing uses it.
     */
    private int spacing;
    private boolean isLabelMode = false;

    public HotTagAdapter(Context context, List<HotTagsDTO> tags) {
        this.context = context;
        this.tags = tags;
        HotTagsDTO lastTag = new HotTagsDTO();
        lastTag.setKeyword("SHOW_MORE");
        lastTag.setPicUrl("SHOW_MORE");
        // The sentinel goes into the caller's own list, so that list must support add and keeps
        // the extra entry, which getItemCount then counts.
        this.tags.add(lastTag);
        screenSize = new Point();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenSize.x = metrics.widthPixels;
        screenSize.y = metrics.heightPixels;
        spacing = (int) context.getResources().getDimension(R.dimen.space6);
    }

    /**
     * This constructor adds no sentinel and leaves spacing at 0, so every row gets type 0 unless
     * the caller's list already ends with a "SHOW_MORE" picUrl.
     */
    public HotTagAdapter(Context context, List<HotTagsDTO> tags, boolean isLabelShowMode) {
        this.context = context;
        this.tags = tags;
        screenSize = new Point();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenSize.x = metrics.widthPixels;
        screenSize.y = metrics.heightPixels;
        this.isLabelMode = isLabelShowMode; // 標籤模式：使用 hot tag 版面並在文字前加上 "# "
    }

    /**
     * Cloning the inflater into a ContextThemeWrapper makes inflated views resolve style
     * attributes from themeResId instead of from the host context's theme.
     */
    private LayoutInflater createInflater(Context context, int themeResId) {
        Context themedContext = new ContextThemeWrapper(context, themeResId);
        return LayoutInflater.from(context).cloneInContext(themedContext);
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = createInflater(context, R.style.AppBaseTheme);
        View newView;

        if (isLabelMode) {
            newView = inflater.inflate(R.layout.home_hot_tag_more_element, viewGroup, false);
        } else {
            newView = inflater.inflate(viewType == 0 ? R.layout.home_show_more_tag_item_layout : R.layout.home_show_more_tag_item_end_layout, viewGroup, false);
            // The cast relies on inflating with the RecyclerView as parent, which gives the new
            // view RecyclerView layout params.
            ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) newView.getLayoutParams();
            // Uses integer math: for a 1080 px screen and 12 px spacing, 1080 * 5 / 16 = 337,
            // minus 48 gives a 289 px square for both normal and end tiles.
            int len = screenSize.x * 5 / 16 - (spacing * 4);
            params.width = params.height = len;
            newView.setLayoutParams(params);
        }

        return new TagViewHolder(newView);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        tagClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 needs both conditions, so a "SHOW_MORE" item anywhere but the end still uses the
        // normal layout. The last item's picUrl must be non-null or equals throws.
        return position == getItemCount() - 1 && tags.get(position).getPicUrl().equals("SHOW_MORE") ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TagViewHolder tagViewHolder = (TagViewHolder) viewHolder;

        tagViewHolder.bind(position, tags.get(position));
    }

    public interface OnTagClickListener {

        void onTagClick(int position, HotTagsDTO tag);
    }

    class TagViewHolder extends RecyclerView.ViewHolder {

        SquareImageView tagImage;
        /**
         * Stored on each bind, because the click listeners read this field at click time and must
         * follow the holder after it is recycled.
         */
        int position;
        TextView tagText;
        Button moreButton;

        public TagViewHolder(View itemView) {
            super(itemView);

            // Depending on the inflated layout, each lookup may find nothing, which is why bind
            // null-checks all three views.
            tagImage = (SquareImageView) ViewUtils.findViewCached(itemView, R.id.sivContentImg);
            tagText = (TextView) ViewUtils.findViewCached(itemView, R.id.tvContentText);
            moreButton = (Button) ViewUtils.findViewCached(itemView, R.id.btnShowMore);
        }

        public void bind(int pos, HotTagsDTO tag) {
            position = pos;
            // A fresh listener is installed on every bind. It looks the tag up again in the list
            // rather than capturing the bound argument.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagClickListener != null)
                        tagClickListener.onTagClick(position, tags.get(TagViewHolder.this.position));
                }
            });

            if (tagImage != null) {
                ImageLoader imageLoader = new ImageLoader();
                imageLoader.loadUrlSimple(context, tag.getPicUrl(), tagImage, R.drawable.full_img_loading, false);
            }

            // In label mode the keyword is prefixed with "# "; otherwise it is shown unchanged.
            if (tagText != null)
                tagText.setText((isLabelMode ? "# " : "") + tag.getKeyword());

            // Only layouts that contain the more button get this listener. It reports the same
            // position and tag as a tap on the whole row.
            if (moreButton != null) {
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tagClickListener != null)
                            tagClickListener.onTagClick(position, tags.get(TagViewHolder.this.position));
                    }
                });
            }
        }
    }
}
