/*
 * Feeds a RecyclerView with paragraph banners that load a picture and send taps to one
 * OnParagraphClickListener. The constructor appends a sentinel paragraph whose picUrl and
 * navigatorUrl are "SHOW_MORE". getItemViewType recognises it in the last slot, so
 * onCreateViewHolder inflates the end layout for it. Normal rows are wide tiles and the end row is
 * a square, both sized from screen width and the space6 dimension. Click handlers read the
 * position stored by the latest bind.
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
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.home.model.ParagraphDTO;
import com.teldebex.e7plife.R;

import java.util.List;

public class ParagraphAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Point screenSize;
    private Context context;
    private List<ParagraphDTO> paragraphs;
    private OnParagraphClickListener paragraphClickListener;
    private int spacing;

    public ParagraphAdapter(Context context, List<ParagraphDTO> paragraphs) {
        this.context = context;
        this.paragraphs = paragraphs;
        ParagraphDTO lastParagraph = new ParagraphDTO();
        lastParagraph.setNavigatorUrl("SHOW_MORE");
        lastParagraph.setPicUrl("SHOW_MORE");
        // The sentinel is appended to the caller's list itself, which therefore must support add;
        // getItemCount counts it.
        this.paragraphs.add(lastParagraph);
        screenSize = new Point();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenSize.x = metrics.widthPixels;
        screenSize.y = metrics.heightPixels;
        spacing = (int) context.getResources().getDimension(R.dimen.space6);
    }

    /**
     * Cloning the inflater into a ContextThemeWrapper makes inflated views take style attributes
     * from the given theme rather than from the host context's theme.
     */
    private LayoutInflater createInflater(Context context, int themeResId) {
        Context themedContext = new ContextThemeWrapper(context, themeResId);
        return LayoutInflater.from(context).cloneInContext(themedContext);
    }

    @Override
    public ParagraphViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = createInflater(context, R.style.AppBaseTheme);
        View newView = inflater.inflate(viewType == 0 ? R.layout.home_show_more_paragraph_item_layout : R.layout.home_show_more_tag_item_end_layout, viewGroup, false);
        // The cast holds because the view is inflated with the RecyclerView as parent, which gives
        // it RecyclerView layout params.
        ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) newView.getLayoutParams();
        // This is the base length: a 1080 px width and 12 px spacing give 1080 * 5 / 16 - 48 =
        // 289.
        int len = screenSize.x * 5 / 16 - (spacing * 4);

        if (viewType == 0) {
            // Normal rows get a 31:11 shape in integer math: 289 * 31 / 11 = 814 px wide by 289 px
            // high, while the end row stays a 289 px square.
            params.width = len * 31 / 11;
        } else {
            params.width = len;
        }

        params.height = len;
        newView.setLayoutParams(params);

        return new ParagraphViewHolder(newView);
    }

    public void setOnParagraphClickListener(OnParagraphClickListener listener) {
        paragraphClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return paragraphs == null ? 0 : paragraphs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 applies only when the last item carries the "SHOW_MORE" picUrl, and that picUrl
        // must be non-null for equals to run.
        return position == getItemCount() - 1 && paragraphs.get(position).getPicUrl().equals("SHOW_MORE") ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ParagraphViewHolder paragraphViewHolder = (ParagraphViewHolder) viewHolder;

        paragraphViewHolder.bind(position, paragraphs.get(position));
    }

    public interface OnParagraphClickListener {

        void onParagraphClick(int position, ParagraphDTO paragraph);
    }

    class ParagraphViewHolder extends RecyclerView.ViewHolder {

        ImageView paragraphImage;
        /**
         * Updated on each bind, because the click handlers read it at click time and must follow
         * the holder after it is recycled.
         */
        int position;
        Button moreButton;

        public ParagraphViewHolder(View itemView) {
            super(itemView);

            // Either view may be absent depending on the layout inflated, so bind null-checks
            // both.
            paragraphImage = (ImageView) ViewUtils.findViewCached(itemView, R.id.ivContentImg);
            moreButton = (Button) ViewUtils.findViewCached(itemView, R.id.btnShowMore);
        }

        public void bind(int pos, ParagraphDTO paragraph) {
            position = pos;
            // A new listener is set on each bind. It fetches the paragraph from the list again
            // using the stored position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (paragraphClickListener != null)
                        paragraphClickListener.onParagraphClick(position, paragraphs.get(ParagraphViewHolder.this.position));
                }
            });

            if (paragraphImage != null) {
                ImageLoader imageLoader = new ImageLoader();
                imageLoader.loadUrlSimple(context, paragraph.getPicUrl(), paragraphImage, R.drawable.full_img_loading, false);
            }

            // Only layouts that contain the more button get this listener. It reports the same
            // position and paragraph as a tap on the row.
            if (moreButton != null) {
                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (paragraphClickListener != null)
                            paragraphClickListener.onParagraphClick(position, paragraphs.get(ParagraphViewHolder.this.position));
                    }
                });
            }
        }
    }
}
