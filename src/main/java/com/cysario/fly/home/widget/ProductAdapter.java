/*
 * Lists products in a RecyclerView built on BaseListAdapter, with one header row that stacks
 * externally supplied views and a footer row that shows text or an empty view. Once setEvents
 * supplies a non-empty event list, curation tiles are interleaved after each product group. Group
 * sizes repeat from groupSizes: {10} in Small mode, {2, 3, 4, 5} otherwise. setProducts turns
 * those sizes into cumulative boundaries in groupEnds. getItemCount, getItemViewType, onBindItem
 * and the click handlers use those boundaries through toAdjustedPosition, toDataPosition and
 * isCurationPosition to convert between adapter positions and product indexes. Each curation tile
 * picks an event by cycling through eventList, starting from curationOffset.
 */
package com.cysario.fly.home.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.Config;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.view.ProductLargeView;
import com.cysario.fly.deal.product.view.ProductSmallView;
import com.cysario.fly.deal.product.view.ProductView;
import com.cysario.fly.event.model.EventInfoDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ProductAdapter，含有 Header / Footer 的 baseAdapter.<br/><br/>
 * 繼承 Header / Footer 佔用 position 的使用範例，目前需要計算實際的位移數.<br/>
 * 1. {@link #toDataPosition(int position)}, view index 轉成 data list index<br/>
 * 2. {@link #toAdjustedPosition(int position)}, data list index 轉成 view index.<br/>
 * 3. {@link #isCurationPosition(int position)}, 主題館是否位於 view index 位置
 */
public class ProductAdapter extends BaseListAdapter<ProductDTO, ProductAdapter.ProductViewHolder, ProductAdapter.HeaderViewHolder, ProductAdapter.FooterViewHolder> {

    /**
     * Receives the whole event list plus the event index that bindCuration computed for the tapped
     * tile.
     */
    public interface OnCurationClickListener {
        void onCurationClick(List<EventInfoDTO> list, int index);
    }

    /**
     * The index is a product index while events are on; otherwise it is the raw adapter position.
     */
    public interface OnItemClickListener {
        void onItemClick(View v, int index);
    }

    // Header 中的各個 view
    private View headerTopView = null;
    private View headerSecondView = null;
    private View headerThirdView = null;
    private View headerSpareView = null;
    private View showMoreSideView = null;
    private View showMoreExtraView = null;
    private View showMoreTopView = null;
    private View showMoreBottomView = null;
    private View headerExtraView = null;
    /**
     * Read only when the footer binds. Neither this setter nor setFooterEmpty notifies, so changes
     * appear on the next footer bind.
     */
    private String footerText = "";
    private boolean footerEmpty = false;
    private int themeResId = R.style.AppTheme;
    /**
     * Holds the cumulative adapter positions of the curation slots in one cycle, each group size
     * plus one. For example, {2, 3, 4, 5} gives 3, 7, 12, 18, and the last entry is the cycle
     * length.
     */
    private List<Integer> groupEnds = new ArrayList<>();
    private List<EventInfoDTO> eventList;
    /**
     * Built once by the first curation holder and then shared by every curation count label.
     */
    private RelativeLayout.LayoutParams curationLayoutParams;
    /**
     * Acts as a master switch: while false, counting, view types and binding skip all curation
     * mapping.
     */
    private boolean hasEvents = false;
    private int curationOffset = 0; // 主題館起始偏移值
    private Context context;
    private Config.ListDisplayMode displayMode;
    /**
     * Each entry is the number of products in a group before a curation slot; the pattern restarts
     * after the last entry.
     */
    private int[] groupSizes;
    private OnCurationClickListener curationClickListener;
    private OnItemClickListener itemClickListener;

    public ProductAdapter(Context context, Config.ListDisplayMode displayMode, List<ProductDTO> products) {
        this.context = context;
        this.displayMode = displayMode;
        if (displayMode == Config.ListDisplayMode.Small)
            groupSizes = new int[]{10};
        else
            groupSizes = new int[]{2, 3, 4, 5};
        // setProducts also fills groupEnds, so curation positions are mapped from the start.
        setProducts(products);
        setHasFooter(true);
    }

    public ProductAdapter(Context context, Config.ListDisplayMode displayMode, List<ProductDTO> products, int themeResId) {
        this(context, displayMode, products);
        // themeResId is assigned after the delegated constructor. RecyclerView creates item
        // holders later, so onCreateItem already sees the new value.
        this.themeResId = themeResId;
    }

    private LayoutInflater createInflater(ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext());
    }

    @Override
    protected FooterViewHolder onCreateFooter(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = createInflater(viewGroup);
        View footerView = inflater.inflate(R.layout.home_footer_group, viewGroup, false);
        return new FooterViewHolder(footerView);
    }

    @Override
    protected HeaderViewHolder onCreateHeader(ViewGroup viewGroup, int i) {
        LayoutInflater inflater = createInflater(viewGroup);
        View headerView = inflater.inflate(R.layout.home_header_group, viewGroup, false);
        return new HeaderViewHolder(headerView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The parameter is the view type. The curation type -4 goes straight to onCreateItem, and
        // every other type goes to the base class dispatch.
        if (position == -4)
            return onCreateItem(viewGroup, position);
        return super.onCreateViewHolder(viewGroup, position);
    }

    /**
     * Counts the curation slots needed before a given number of products. Each full cycle adds one
     * slot per group, and in the partial cycle a slot is added for each boundary the remaining
     * count passes. With {2, 3, 4, 5} (14 per cycle), 20 becomes 20 + 4 + 2 = 26, while 5 becomes
     * only 6, because a slot counts only once a product follows it. With {10}, neither branch
     * below runs, so 25 becomes 27.
     */
    private int toAdjustedPosition(int dataIndex) {
        int totalSize = 0;
        int offset = 0;

        for (int groupSize : groupSizes) {
            totalSize += groupSize;
        }

        if (totalSize != 0) {
            int remain = dataIndex;

            if (dataIndex / totalSize > 0) {
                offset = (dataIndex / totalSize) * groupSizes.length;
                remain = dataIndex % totalSize;
            }

            if (groupSizes.length > 2) {

                // Walks back from the last group: totalSize drops to 9, then 5, then 2. The first
                // threshold that the remainder exceeds adds index + 1 slots.
                for (int index = groupSizes.length - 2; index >= 0; index--) {

                    totalSize -= groupSizes[index + 1];

                    if (remain > totalSize) {
                        offset += index + 1;
                        break;
                    }
                }
            } else if (groupSizes.length == 2) {
                if (remain > (totalSize - groupSizes[1]))
                    offset += 1;
            }
        }

        return dataIndex + offset;
    }

    /**
     * Inverse of toAdjustedPosition for one adapter position. It subtracts the curation slots
     * before the position, or returns -1 when the position is itself a curation slot. With ends
     * {3, 7, 12, 18}, position 5 gives 4 and 20 gives 20 - 4 = 16, while 7, 18 and 21 all give -1.
     * An empty groupEnds returns the position unchanged.
     */
    private int toDataPosition(int realIndex) {
        int groupTotal = 0;
        int offset = 0;

        if (groupEnds != null && !groupEnds.isEmpty()) {
            groupTotal = groupEnds.get(groupEnds.size() - 1);
            int remain = realIndex;

            if (realIndex / groupTotal > 0) {
                offset = (realIndex / groupTotal) * groupEnds.size();
                remain = realIndex % groupTotal;

                // A zero remainder is the last boundary of the previous cycle. The loop below
                // cannot catch it because it stops before the last entry.
                if (remain == 0)
                    return -1;
            }

            if (groupEnds.size() > 2) {

                // Scans from the second-to-last boundary downward. The first boundary below remain
                // adds index + 1 slots, and an exact match marks a curation slot.
                for (int index = groupEnds.size() - 2; index >= 0; index--) {

                    if (remain > groupEnds.get(index)) {
                        offset += index + 1;
                        break;
                    } else if (remain == groupEnds.get(index)) {
                        return -1;
                    }
                }
            } else if (groupEnds.size() == 2) {
                if (remain >= groupEnds.get(0)) {
                    offset += 1;
                } else if (remain == groupEnds.get(0)) {
                    return -1;
                }
            }
        }

        return realIndex - offset;
    }

    /**
     * Returns true when the position falls on a boundary of its cycle. The last boundary equals
     * the cycle length, so its modulo is 0; that case is tested separately and position 0 is
     * excluded. With {3, 7, 12, 18}, curation sits at 3, 7, 12, 18, 21, 25 and so on.
     */
    private boolean isCurationPosition(int realIndex) {
        int groupTotal = 0;
        boolean result = false;

        if (groupEnds != null && !groupEnds.isEmpty()) {
            groupTotal = groupEnds.get(groupEnds.size() - 1);
            result = groupEnds.contains((realIndex % groupTotal));

            if (!result && realIndex > 0)
                result = (realIndex % groupTotal == 0);
        }

        return result;
    }

    public void setCurationOffset(int count) {
        // Keeps the offset within the event count, so 7 with three events gives 1. A missing or
        // empty list yields 0, which avoids a modulo by zero.
        curationOffset = eventList != null && !eventList.isEmpty() ? count % eventList.size() : 0;
    }

    public void setFooterEmpty(boolean empty) {
        if (footerEmpty != empty)
            footerEmpty = empty;
    }

    public void setEvents(List<EventInfoDTO> list) {
        eventList = list;
        hasEvents = eventList != null && !eventList.isEmpty();
        // Changing hasEvents alters the item count and view types everywhere, hence the full
        // refresh.
        notifyDataSetChanged();
    }

    public void setCurationClickListener(OnCurationClickListener listener) {
        curationClickListener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * showMoreBottomView is set only through setShowMoreBottomView, which takes a ShowMoreView, so
     * this cast holds.
     */
    public void showMoreLoading() {
        if (showMoreBottomView != null)
            ((ShowMoreView) showMoreBottomView).startCountDown(true);
    }

    public void hideMoreLoading() {
        if (showMoreBottomView != null)
            ((ShowMoreView) showMoreBottomView).startCountDown(false);
    }

    @Override
    public int getItemCount() {
        // Header and footer rows are taken off before the rest is mapped through
        // toAdjustedPosition, then added back. For example, 5 remaining rows with sizes {2, 3, 4,
        // 5} map to 6.
        int result = super.getItemCount();

        if (hasEvents) {

            if (hasFooter())
                result--;

            if (hasHeader())
                result--;

            result = toAdjustedPosition(result);

            if (hasFooter())
                result++;

            if (hasHeader())
                result++;
        }

        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check keeps the footer row on its own type even when its position lands on a
        // curation boundary.
        return hasEvents && isCurationPosition(position) && !isFooterPosition(position) ? -4 : super.getItemViewType(position);
    }

    /**
     * Every header setter turns the header on and refreshes, since onBindHeader rebuilds the whole
     * header from these fields.
     */
    public void setShowMoreTopView(ShowMoreView view) {
        setHasHeader(true);
        showMoreTopView = view;
        notifyDataSetChanged();
    }

    public void setHeaderTopView(View view) {
        setHasHeader(true);
        headerTopView = view;
        notifyDataSetChanged();
    }

    public void setHeaderSecondView(View view) {
        setHasHeader(true);
        headerSecondView = view;
        notifyDataSetChanged();
    }

    public void setHeaderExtraView(View view) {
        setHasHeader(true);
        headerExtraView = view;
        notifyDataSetChanged();
    }

    public void setHeaderThirdView(View view) {
        setHasHeader(true);
        headerThirdView = view;
        notifyDataSetChanged();
    }

    public void setShowMoreSideView(ShowMoreView view) {
        setHasHeader(true);
        showMoreSideView = view;
        notifyDataSetChanged();
    }

    public void setShowMoreExtraView(ShowMoreView view) {
        setHasHeader(true);
        showMoreExtraView = view;
        notifyDataSetChanged();
    }

    public void setShowMoreBottomView(ShowMoreView view) {
        setHasHeader(true);
        showMoreBottomView = view;
        notifyDataSetChanged();
    }

    @Override
    protected void onBindFooter(FooterViewHolder footerViewHolder, int position) {
        footerViewHolder.bind(footerText, footerEmpty);
    }

    @Override
    protected void onBindHeader(HeaderViewHolder headerViewHolder, int position) {
        headerViewHolder.bind(headerTopView,
                headerSecondView,
                headerThirdView,
                headerSpareView,
                showMoreTopView,
                showMoreBottomView,
                showMoreSideView,
                showMoreExtraView,
                headerExtraView);
    }

    @Override
    protected void onBindItem(ProductViewHolder viewHolder, int position) {
        if (position >= 0) {
            Object model;

            if (hasEvents) {

                if (isCurationPosition(position)) {
                    viewHolder.bindCuration(position);
                    return;
                }
                // With events on, the adapter position is converted to a product index before
                // getItem, so curation slots are skipped.
                model = getItem(toDataPosition(position));
            } else {
                model = getItem(position);
            }

            viewHolder.bindProduct(position, (ProductDTO) model);
        }
    }

    @Override
    protected ProductViewHolder onCreateItem(ViewGroup viewGroup, int type) {
        ProductView productView;

        try {
            // Curation tiles get their own inflated layout. ProductViewHolder takes its curation
            // branch because this view is not a ProductView.
            if (type == -4) {
                LayoutInflater inflater = createInflater(viewGroup);
                View curationView = inflater.inflate(R.layout.curation_inster_layout, viewGroup, false);

                return new ProductViewHolder(curationView);
            }

            // Large mode builds ProductLargeView and every other mode builds ProductSmallView,
            // both with themeResId.
            if (displayMode.equals(Config.ListDisplayMode.Large))
                productView = new ProductLargeView(context, themeResId);
            else
                productView = new ProductSmallView(context, themeResId);
        } catch (Exception e) {
            productView = null;
            LogUtils.logException(e);
        }

        return new ProductViewHolder(productView.getView());
    }

    public void setProducts(List<ProductDTO> products) {
        setItems(products);
        // Cleared first so repeated calls do not keep appending boundaries; with {10}, the list
        // becomes {11}.
        groupEnds.clear();
        int length = 0;

        for (int size : groupSizes) {
            length += size + 1;
            groupEnds.add(length);
        }

        notifyDataSetChanged();
    }

    public void setFooterText(CharSequence text) {
        // text must be non-null; the String copy is what the footer later binds.
        footerText = text.toString();
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView footerLabel;
        View emptyView;

        public FooterViewHolder(View itemView) {
            super(itemView);

            footerLabel = (TextView) itemView.findViewById(R.id.list_footer_text);
            emptyView = itemView.findViewById(R.id.empty_view);
        }

        public void bind(String footer, boolean empty) {

            // In the empty state the empty view shows and the label is blanked. Otherwise the
            // empty view is hidden and the stored text is shown.
            if (empty) {
                emptyView.setVisibility(View.VISIBLE);
                footerLabel.setText("");
            } else {
                emptyView.setVisibility(View.GONE);
                footerLabel.setText(footer);
            }
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        LinearLayout groupContainer;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            groupContainer = (LinearLayout) itemView.findViewById(R.id.channel_group);
        }

        public void bind(View top,
                         View second,
                         View third,
                         View spare,
                         View moreTop,
                         View moreBottom,
                         View moreSide,
                         View moreExtra,
                         View tail) {

            if (groupContainer == null) return;

            // Cleared first so rebinding does not stack the same views twice. Null views are
            // skipped, and the order below is the display order, with tail (headerExtraView) and
            // then spare at the end.
            groupContainer.removeAllViews();

            if (top != null)
                groupContainer.addView(top);

            if (second != null)
                groupContainer.addView(second);

            if (third != null)
                groupContainer.addView(third);

            if (moreTop != null)
                groupContainer.addView(moreTop);

            if (moreBottom != null)
                groupContainer.addView(moreBottom);

            if (moreSide != null)
                groupContainer.addView(moreSide);

            if (moreExtra != null)
                groupContainer.addView(moreExtra);

            if (tail != null)
                groupContainer.addView(tail);

            if (spare != null)
                groupContainer.addView(spare);
        }
    }

    class ProductViewHolder extends RecyclerView.ViewHolder {

        ProductView productView;
        ImageView imageView;
        int position;
        TextView countText;
        boolean isCuration;

        public ProductViewHolder(View itemView) {
            super(itemView);

            // Product rows and curation tiles share this holder. The view's type decides which
            // fields get filled and which tap listener is installed.
            if (itemView instanceof ProductView) {

                productView = (ProductView) itemView;
                // A tap reports a product index while events are on; otherwise it reports the raw
                // position stored by bindProduct.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null)
                            itemClickListener.onItemClick(v, hasEvents ? toDataPosition(position) : position);
                    }
                });
            } else {
                isCuration = true;
                // Here position holds the event index set by bindCuration, not an adapter
                // position.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (curationClickListener != null)
                            curationClickListener.onCurationClick(eventList, position);
                    }
                });
                countText = (TextView) itemView.findViewById(R.id.txt_curation_inster_count);
                imageView = (ImageView) itemView.findViewById(R.id.img_curation_inster_img);
                RelativeLayout.LayoutParams newLayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                int width = context.getResources().getDisplayMetrics().widthPixels;
                // The image height is half the screen width (640:320), for example 540 px on a
                // 1080 px screen.
                newLayoutParams.height = (int) (width / 640.0f * 320.0f);
                imageView.setLayoutParams(newLayoutParams);

                // Created once, from the first curation holder: the label is right-aligned with a
                // top margin of 65% of the image height, for example 351 px for a 540 px image.
                if (curationLayoutParams == null) {
                    imageView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    LogUtils.logAndRecordError(imageView.getMeasuredHeight() + "");
                    curationLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    curationLayoutParams.setMargins(0, (int) (imageView.getLayoutParams().height * 0.65), 0, 0);
                    curationLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }

                countText.setLayoutParams(curationLayoutParams);
            }
        }

        /**
         * Turns a curation adapter position into an event index. It takes the slot's rank within
         * its cycle, adds groupEnds.size() for each earlier cycle, shifts by curationOffset and
         * wraps by the event count. With ends {3, 7, 12, 18} and three events: 7 has rank 1 and
         * gives 1; 18, the last slot of cycle 0 at rank 3, gives 0; 21, rank 0 of cycle 1, gives 4
         * % 3 = 1.
         */
        private int toProductIndex(int index) {
            int groupTotal = groupEnds.get(groupEnds.size() - 1);
            int remain = index % groupTotal;
            int offset = index / groupTotal;

            // A zero remainder is the final slot of the previous cycle, so the code sets the rank
            // to the last slot and steps back one cycle.
            if (remain == 0) {
                remain = groupEnds.size() - 1;
                offset -= 1;
            } else {
                for (int i = 0; i < groupEnds.size(); i++) {
                    if (remain == groupEnds.get(i))
                        remain = i;
                }
            }

            // eventList must be non-empty here; onBindItem reaches bindCuration only while
            // hasEvents is true.
            return (remain + offset * groupEnds.size() + curationOffset) % eventList.size();
        }

        public void bindCuration(int pos) {
            // position now holds the event index, which the curation tap handler passes on.
            position = toProductIndex(pos);

            if (isCuration)
                countText.setText(String.format(Locale.getDefault(), context.getString(R.string.product_theme_count), eventList.get(position).getTotalCount()));

            ImageLoader imageLoader = new ImageLoader();
            imageLoader.loadUrlSimple(context, eventList.get(position).getContentImageUrl(), imageView, R.drawable.full_img_loading, false);
        }

        public void bindProduct(int pos, ProductDTO product) {
            // A null product leaves the view showing its previous content and position.
            if (product != null) {
                position = pos;
                productView.setProduct(product);
            }
        }
    }
}
