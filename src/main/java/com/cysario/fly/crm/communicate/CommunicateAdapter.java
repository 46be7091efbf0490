/*
 * Binds a thread's CommunicateItemDTO list to crm_communicate_item rows and passes copy and
 * picture actions to an optional OnItemActionListener. setItems only replaces the backing list and
 * calls no notify method, so the rows change when the RecyclerView is next refreshed. getItemCount
 * and getCommunicateCount both read that same list.
 */
package com.cysario.fly.crm.communicate;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.crm.model.CommunicateItemDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of one customer-service thread, oldest first: the member's own messages
 * (Method 1) on the right, customer service's on the left, each with its text, its time and its
 * picture if it has one. A long press copies the text; a tap on the picture opens it.
 */
public class CommunicateAdapter extends RecyclerView.Adapter<CommunicateAdapter.MessageHolder> {

    /** Method value of a message the member wrote. */
    private static final int METHOD_MEMBER = 1;

    /**
     * Callbacks for row actions. A null listener is allowed and is checked at every tap.
     */
    public interface OnItemActionListener {
        void onTextCopy(String content);

        void onImageClick(String imagePath);
    }

    private final OnItemActionListener listener;
    /**
     * The adapter's own list. setItems copies the elements into it, so later changes to the
     * caller's list do not show up here.
     */
    private final List<CommunicateItemDTO> items = new ArrayList<>();

    public CommunicateAdapter(OnItemActionListener listener) {
        this.listener = listener;
    }

    /** A null list empties the thread. */
    public void setItems(List<CommunicateItemDTO> newItems) {
        // Cleared first so that no message from the previous thread remains.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
    }

    /**
     * Returns the same size as getItemCount.
     */
    public int getCommunicateCount() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.crm_communicate_item, parent, false);
        return new MessageHolder(view);
    }

    @Override
    public void onBindViewHolder(MessageHolder holder, int position) {
        final CommunicateItemDTO item = items.get(position);
        // Only Method 1 aligns to the end. Every other value, including customer service replies,
        // aligns to the start.
        boolean mine = item.getMethod() == METHOD_MEMBER;
        holder.bubble.setGravity(mine ? Gravity.END : Gravity.START);
        holder.content.setText(item.getContent());
        // Empty or null text hides the text view, so a picture-only message shows no blank line.
        holder.content.setVisibility(FlyTextUtils.isNullOrEmpty(item.getContent()) ? View.GONE : View.VISIBLE);
        holder.time.setText(DateUtility.formatDateString(item.getCreateTime(), DateUtility.Delimiter.HyphenAndColon));
        // Returning true consumes the long press, so no click follows it. The listener receives
        // the raw content.
        holder.content.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onTextCopy(item.getContent());
            }
            return true;
        });
        // Prefers the thumbnail and falls back to the full URL. For example, a small URL of ""
        // with a full URL of "a.jpg" loads "a.jpg". If both are empty, the picture is hidden.
        String image = FlyTextUtils.isNullOrEmpty(item.getSmallImageUrl()) ? item.getImageUrl() : item.getSmallImageUrl();
        if (FlyTextUtils.isNullOrEmpty(image)) {
            holder.image.setVisibility(View.GONE);
            // Rows are recycled, so the click is cleared here; otherwise a row without a picture
            // would keep the previous row's handler.
            holder.image.setOnClickListener(null);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            new ImageLoader().loadUrlSimple(holder.image.getContext(), image, holder.image, R.drawable.full_img_loading, false);
            holder.image.setOnClickListener(v -> {
                if (listener != null) {
                    // The tap passes the full-size URL, not the thumbnail that was loaded.
                    listener.onImageClick(item.getImageUrl());
                }
            });
        }
    }

    /**
     * Looks up the row's views once per inflated row, so binding does no further findViewById
     * calls.
     */
    static class MessageHolder extends RecyclerView.ViewHolder {
        final LinearLayout bubble;
        final TextView content;
        final TextView time;
        final ImageView image;

        MessageHolder(View itemView) {
            super(itemView);
            bubble = (LinearLayout) itemView.findViewById(R.id.llCommunicateBubble);
            content = (TextView) itemView.findViewById(R.id.tvCommunicateContent);
            time = (TextView) itemView.findViewById(R.id.tvCommunicateTime);
            image = (ImageView) itemView.findViewById(R.id.ivCommunicateImage);
        }
    }
}
