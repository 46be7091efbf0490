/*
 * Binds customer-service issue rows into a RecyclerView on top of BaseListAdapter, which supplies
 * getItem and routes item binding to onBindItem; header and footer binding do nothing here. Each
 * row holder shows a new-message dot, the issue name, a formatted order id, a formatted
 * last-modified time and a product image. It forwards taps to the listener set through
 * setOnItemClickListener.
 */
package com.cysario.fly.crm.issue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.crm.model.IssueListItemDTO;
import com.cysario.fly.home.widget.BaseListAdapter;
import com.teldebex.e7plife.R;

public class IssueListAdapter2 extends BaseListAdapter<IssueListItemDTO, IssueListAdapter2.IssueViewHolder, IssueListAdapter2.HeaderViewHolder, IssueListAdapter2.FooterViewHolder> {
    /**
     * Null until setOnItemClickListener is called; while it is null, row taps are ignored.
     */
    private OnItemClickListener listener;

    @Override
    protected void onBindHeader(IssueListAdapter2.HeaderViewHolder holder, int position) {

    }

    @Override
    protected void onBindFooter(IssueListAdapter2.FooterViewHolder holder, int position) {

    }


    @Override
    protected void onBindItem(IssueViewHolder holder, int position) {
        // The holder gets both the position and the item, so its click handler can look the item
        // up again later.
        holder.bind(position, getItem(position));
    }


    @Override
    protected IssueViewHolder onCreateItem(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        // Each item view is inflated from crm_order_issue_list_item without a parent passed to
        // inflate.
        return new IssueViewHolder(View.inflate(context, R.layout.crm_order_issue_list_item, null));
    }


    public class IssueViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout itemGroup;
        public ImageView notifyDot;
        public ImageView productImage;
        public TextView issueNameText;
        public TextView orderIdText;
        public TextView modifyTimeText;

        public IssueViewHolder(View itemView) {
            super(itemView);
            itemGroup = (RelativeLayout) itemView.findViewById(R.id.rlIssueItemGroup);
            notifyDot = (ImageView) itemView.findViewById(R.id.ivNtfyDot);
            productImage = (ImageView) itemView.findViewById(R.id.ivProductImg);
            issueNameText = (TextView) itemView.findViewById(R.id.tvIssueName);
            orderIdText = (TextView) itemView.findViewById(R.id.tvOrderId);
            modifyTimeText = (TextView) itemView.findViewById(R.id.tvIssueModifyTime);
        }

        /**
         * A null rowItem leaves the holder untouched, so a recycled view keeps the previous row's
         * content. Otherwise every field is set again on each bind, because holders are reused
         * across rows.
         */
        public void bind(final int position, final IssueListItemDTO rowItem) {
            if (rowItem != null) {
                try {
                    if (rowItem.isNewMessage()) {
                        notifyDot.setVisibility(View.VISIBLE);
                    } else {
                        notifyDot.setVisibility(View.INVISIBLE);
                    }

                    // An empty name clears whatever text the recycled view already showed.
                    if (!FlyTextUtils.isNullOrEmpty(rowItem.getName())) {
                        issueNameText.setText(rowItem.getName());
                    } else {
                        issueNameText.setText("");
                    }

                    String tempOrderId = "";

                    // An empty order id still fills the crm_order_id format with an empty string,
                    // so the label text stays while the value is blank.
                    if (FlyTextUtils.isNullOrEmpty(rowItem.getOrderId())) {
                        tempOrderId = String.format(orderIdText.getResources().getString(R.string.crm_order_id), "");
                    } else {
                        tempOrderId = String.format(orderIdText.getResources().getString(R.string.crm_order_id), rowItem.getOrderId());
                    }
                    orderIdText.setText(tempOrderId);

                    String tempModifyTime = "";
                    // The same rule applies here; a present time is reformatted by DateUtility
                    // with hyphen and colon delimiters before it goes into the label.
                    if (FlyTextUtils.isNullOrEmpty(rowItem.getModifyTime())) {
                        tempModifyTime = String.format(modifyTimeText.getResources().getString(R.string.crm_last_modify_time), "");
                    } else {
                        tempModifyTime = String.format(issueNameText.getResources().getString(R.string.crm_last_modify_time), DateUtility.formatDateString(
                                rowItem.getModifyTime(), DateUtility.Delimiter.HyphenAndColon));
                    }


                    modifyTimeText.setText(tempModifyTime);


                    // The listener is replaced on every bind. At click time it reads
                    // getItem(position) with the position captured here rather than reusing
                    // rowItem.
                    itemGroup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onItemClick(position, getItem(position));
                            }
                        }
                    });

                    // Load image
                    ImageLoader loader = new ImageLoader();
                    // Loaded again on every bind, with full_img_loading as the placeholder.
                    loader.loadUrlSimple(productImage.getContext(), rowItem.getMainImagePath(), productImage, R.drawable.full_img_loading, false);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }


    }



    public void setOnItemClickListener (OnItemClickListener listener) {
        this.listener = listener;
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        protected HeaderViewHolder() {
            super(null);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        protected FooterViewHolder() {
            super(null);
        }
    }


    /**
     * Receives the bound position and the item found at that position when a row is tapped.
     */
    interface OnItemClickListener {
        void onItemClick (int position, IssueListItemDTO rowItem);
    }
}
