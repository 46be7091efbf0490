/*
 * Binds issue list items into rows of a RecyclerView built on BaseListAdapter. onCreateItem
 * inflates one row layout per holder, and onBindItem hands the item at that position, fetched with
 * the inherited getItem, to IssueViewHolder.bind. bind fills the unread dot, the name, the content
 * and the last-modified label, then attaches a tap handler. The tap handler reads the adapter's
 * listener only when the tap happens, so setOnIssueClickListener can run before or after rows are
 * bound. The header and footer hooks bind nothing.
 */
package com.cysario.fly.crm.issue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.crm.model.IssueListItemDTO;
import com.cysario.fly.home.widget.BaseListAdapter;
import com.teldebex.e7plife.R;

public class IssueListAdapter
        extends BaseListAdapter<IssueListItemDTO, IssueListAdapter.IssueViewHolder, IssueListAdapter.LoadMoreViewHolder, IssueListAdapter.EmptyViewHolder> {

    @Override
    protected void onBindItem(IssueListAdapter.IssueViewHolder holder, int position) {
        // A null item is tolerated here because bind returns before touching any view.
        holder.bind(position, this.getItem(position));
    }

    /**
     * Read inside each row's tap handler at click time, so replacing it also affects rows already
     * bound; while null, taps do nothing.
     */
    private OnIssueClickListener listener;

    @Override
    protected void onBindFooter(EmptyViewHolder holder, int position) {

    }

    @Override
    protected void onBindHeader(LoadMoreViewHolder holder, int position) {

    }

    @Override
    protected IssueViewHolder onCreateItem(ViewGroup parent, int viewType) {
        Context context;
        View itemView;

        context = parent.getContext();
        // Inflated with no parent, so layout parameters on the row's root element are not applied
        // from the RecyclerView.
        itemView = View.inflate(context, R.layout.crm_general_issue_list_item, null);

        return new IssueViewHolder(itemView);
    }

    public void setOnIssueClickListener(OnIssueClickListener listener) {
        this.listener = listener;
    }

    /**
     * An inner class rather than a static one, so the tap handler can reach the adapter's listener
     * field and getItem.
     */
    public class IssueViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout groupLayout;
        private ImageView newDotView;
        private TextView nameView;
        private TextView modifyTimeView;
        private TextView contentView;

        public IssueViewHolder(View itemView) {
            super(itemView);

            groupLayout = (RelativeLayout) itemView.findViewById(R.id.rlIssueItemGroup);
            newDotView = (ImageView) itemView.findViewById(R.id.ivNtfyDot);
            nameView = (TextView) itemView.findViewById(R.id.tvIssueName);
            modifyTimeView = (TextView) itemView.findViewById(R.id.tvIssueModifyTime);
            contentView = (TextView) itemView.findViewById(R.id.tvIssueContent);
        }

        /**
         * Every view is set on each call, including the empty-text and hidden-dot cases, because
         * holders are recycled and would otherwise keep the previous row's values. An exception
         * thrown while binding is logged and leaves the row partly bound.
         */
        public void bind(final int position, IssueListItemDTO item) {
            String timeString;

            if (item == null) return;

            try {
                if (item.isNewMessage()) {
                    newDotView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the dot's space, so row layout does not
                    // shift between read and unread items.
                    newDotView.setVisibility(View.INVISIBLE);
                }

                // An empty name or content clears the view's text.
                if (!FlyTextUtils.isNullOrEmpty(item.getName())) {
                    nameView.setText(item.getName());
                } else {
                    nameView.setText("");
                }

                if (!FlyTextUtils.isNullOrEmpty(item.getContent())) {
                    contentView.setText(item.getContent());
                } else {
                    contentView.setText("");
                }

                if (FlyTextUtils.isNullOrEmpty(item.getModifyTime())) {
                    // With no time, the format string still receives an empty argument, so the
                    // label keeps its wording and shows no date.
                    timeString = String.format(nameView.getResources().getString(R.string.crm_last_modify_time), "");
                } else {
                    timeString = String.format(nameView.getResources().getString(R.string.crm_last_modify_time), DateUtility.formatDateString(item.getModifyTime(), DateUtility.Delimiter.HyphenAndColon));
                }
                modifyTimeView.setText(timeString);

                // Each bind installs a new handler that replaces the previous one. The handler
                // captures the position passed to bind and looks the item up again through getItem
                // when tapped.
                groupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (listener != null) {
                            listener.onIssueClick(position, getItem(position));
                        }
                    }
                });
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        protected LoadMoreViewHolder() {
            super(null);
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        protected EmptyViewHolder() {
            super(null);
        }
    }

    interface OnIssueClickListener {
        void onIssueClick(int position, IssueListItemDTO item);
    }
}
