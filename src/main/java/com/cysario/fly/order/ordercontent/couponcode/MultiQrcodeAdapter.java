/*
 * Feeds a RecyclerView of coupon cards, one per OrderDTO. Each card shows a title, a "current of
 * total" counter, unit labels chosen by coupon type, a code text and a QR code made from that same
 * text. The base list adapter supplies the items and the count. onCreateItem sizes cards from the
 * screen width once per adapter and hands the sizes to QrCodeViewHolder, whose bind fills the
 * views. The previous and next buttons of every card share two click listeners; they read the
 * bound position from the button's tag and pass it to the OnCouponNavigateListener given to
 * setListener, which decides where to move.
 */
package com.cysario.fly.order.ordercontent.couponcode;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.utility.BarcodeGenerator;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.home.widget.BaseListAdapter;
import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.model.OrderEnums.CouponType;
import com.teldebex.e7plife.R;

public class MultiQrcodeAdapter extends BaseListAdapter<OrderDTO, MultiQrcodeAdapter.QrCodeViewHolder, MultiQrcodeAdapter.FooterViewHolder, MultiQrcodeAdapter.EmptyViewHolder> {

    /**
     * Computed lazily in onCreateItem and kept for the adapter's life; zero means not yet
     * computed.
     */
    private int cardWidth;
    private int cardHeight;
    private String couponTitle;
    private CouponType couponType;
    private OnCouponNavigateListener listener;
    /**
     * Shared by every card's next button. The tag is the Integer position set in bind, so parseInt
     * of its text gives back that position. A missing tag or an exception in the listener is
     * logged and swallowed.
     */
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (MultiQrcodeAdapter.this.listener != null) {
                    MultiQrcodeAdapter.this.listener.onNext(Integer.parseInt(view.getTag().toString()));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };
    /**
     * Mirrors nextClickListener for the previous button and calls onPrevious with the card's own
     * position.
     */
    private View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                if (MultiQrcodeAdapter.this.listener != null) {
                    MultiQrcodeAdapter.this.listener.onPrevious(Integer.parseInt(view.getTag().toString()));
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * The title and type apply to every card; bind reads them again for each position.
     */
    public MultiQrcodeAdapter(String couponTitle, CouponType couponType) {
        this.couponTitle = couponTitle;
        this.couponType = couponType;
    }

    @Override
    protected void onBindHeader(FooterViewHolder vh, int i) {
    }

    @Override
    protected void onBindFooter(EmptyViewHolder vh, int i) {
    }

    @Override
    protected void onBindItem(QrCodeViewHolder qrCodeViewHolder, int position) {
        // Both values come from the adapter, not from the item, so every card shows the same title
        // and unit labels.
        qrCodeViewHolder.bind(position, this.couponTitle, this.couponType);
    }

    @Override
    protected QrCodeViewHolder onCreateItem(ViewGroup viewGroup, int viewType) {
        View itemView = View.inflate(viewGroup.getContext(), R.layout.order_code_multi_qrcode_item, null);
        // The width leaves a pager_clip margin on each side. With a 1080 px screen and, say, a 40
        // px clip, the card is 1080 - 40 - 40 = 1000 px.
        if (this.cardWidth <= 0) {
            int dimensionPixelSize = viewGroup.getResources().getDimensionPixelSize(R.dimen.pager_clip);
            this.cardWidth = (viewGroup.getResources().getDisplayMetrics().widthPixels - dimensionPixelSize) - dimensionPixelSize;
        }
        if (this.cardHeight <= 0) {
            // The height keeps a 320:196 ratio to the screen width, e.g. 1080 / 320 * 196 = 661.5,
            // truncated to 661 px.
            this.cardHeight = (int) (viewGroup.getResources().getDisplayMetrics().widthPixels / 320.0f * 196.0f);
        }
        // The height is passed as the holder's qrSize, so it sets the size of the QR bitmap rather
        // than the height of the card.
        return new QrCodeViewHolder(itemView, this.cardWidth, this.cardHeight);
    }

    public void setListener(OnCouponNavigateListener onCouponNavigateListener) {
        this.listener = onCouponNavigateListener;
    }

    /**
     * Both callbacks receive the position of the card whose button was tapped, not the target
     * position.
     */
    public interface OnCouponNavigateListener {
        void onNext(int position);

        void onPrevious(int position);
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        protected EmptyViewHolder() {
            super(null);
        }
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        protected FooterViewHolder() {
            super(null);
        }
    }

    /**
     * A non-static inner class, so it can reach the adapter's items, its count and the shared
     * click listeners.
     */
    public class QrCodeViewHolder extends RecyclerView.ViewHolder {
        /**
         * Edge length in pixels handed to the QR generator for this holder's code.
         */
        int qrSize;
        private ImageButton nextButton;
        private ImageButton prevButton;
        private LinearLayout cardLayout;
        private ImageView qrImage;
        private TextView nowIndexText;
        private TextView numberText;
        private TextView titleText;
        private TextView totalText;
        private TextView unitPrefixText;
        private TextView unitText1;
        private TextView unitText2;

        public QrCodeViewHolder(View view, int cardWidth, int qrSize) {
            super(view);
            this.qrSize = qrSize;
            this.cardLayout = (LinearLayout) view.findViewById(R.id.llCard);
            this.titleText = (TextView) view.findViewById(R.id.tvTitle);
            this.totalText = (TextView) view.findViewById(R.id.tvTotal);
            this.unitPrefixText = (TextView) view.findViewById(R.id.tvUnitPrefix);
            this.unitText1 = (TextView) view.findViewById(R.id.tvUnit1);
            this.unitText2 = (TextView) view.findViewById(R.id.tvUnit2);
            this.nowIndexText = (TextView) view.findViewById(R.id.tvNowIndex);
            this.numberText = (TextView) view.findViewById(R.id.tvNumber);
            this.qrImage = (ImageView) view.findViewById(R.id.ivQRcodeImage);
            this.prevButton = (ImageButton) view.findViewById(R.id.btnPrevious);
            this.nextButton = (ImageButton) view.findViewById(R.id.btnNext);
            // The width is then overridden with the card width.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.width = cardWidth;
            this.cardLayout.setLayoutParams(layoutParams);
            // Listeners are attached once per holder; bind only updates the tags they read.
            this.prevButton.setOnClickListener(MultiQrcodeAdapter.this.prevClickListener);
            this.nextButton.setOnClickListener(MultiQrcodeAdapter.this.nextClickListener);
        }

        /**
         * Joins both parts with a dash when both are non-empty ("A1" and "B2" give "A1-B2").
         * Otherwise it returns whichever part is non-empty. When the sequence number is empty it
         * returns the coupon code, even if that is empty or null too.
         */
        private String buildCodeText(OrderDTO orderDTO) {
            String sequenceNumber = orderDTO.getSequenceNumber();
            String couponCode = orderDTO.getCouponCode();
            if (!FlyTextUtils.isNullOrEmpty(sequenceNumber) && !FlyTextUtils.isNullOrEmpty(couponCode)) {
                return sequenceNumber + "-" + couponCode;
            } else if (FlyTextUtils.isNullOrEmpty(sequenceNumber)) {
                return couponCode;
            } else {
                return sequenceNumber;
            }
        }

        private void showQrCode(String code) {
            try {
                // Clearing the image first means a recycled holder does not keep the previous
                // card's code if generation throws.
                this.qrImage.setImageBitmap(null);
                this.qrImage.setImageBitmap(BarcodeGenerator.createQrCode(code, this.qrSize));
                this.qrImage.setBackgroundColor(Color.WHITE);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        public void bind(int position, String title, CouponType couponType) {
            try {
                // Fetched first, so the code text built below uses this position's order.
                OrderDTO dto = MultiQrcodeAdapter.this.getItem(position);
                if (title != null) {
                    this.titleText.setText(title);
                } else {
                    this.titleText.setText("");
                }
                int itemCount = MultiQrcodeAdapter.this.getItemCount();
                // With 3 cards, position 0 has only next enabled, position 2 has only previous
                // enabled, and position 1 has both.
                this.prevButton.setEnabled(position > 0);
                this.prevButton.setTag(Integer.valueOf(position));
                this.nextButton.setEnabled(position < itemCount - 1);
                this.nextButton.setTag(Integer.valueOf(position));
                // With zero or one card, both buttons are hidden rather than just disabled.
                if (itemCount <= 1) {
                    this.nextButton.setVisibility(View.GONE);
                    this.prevButton.setVisibility(View.GONE);
                } else {
                    this.nextButton.setVisibility(View.VISIBLE);
                    this.prevButton.setVisibility(View.VISIBLE);
                }
                this.totalText.setText(String.valueOf(itemCount));
                this.nowIndexText.setText(String.valueOf(position + 1));
                // B2BCoupon gets one set of unit labels; every other type, null included, gets the
                // other set.
                if (couponType == CouponType.B2BCoupon) {
                    this.unitPrefixText.setText("可兌換");
                    this.unitText1.setText("張券");
                    this.unitText2.setText("張券");
                } else {
                    this.unitPrefixText.setText("我要兌換");
                    this.unitText1.setText("杯");
                    this.unitText2.setText("杯");
                }
                String buildCodeText = buildCodeText(dto);
                // The same joined text is shown through order_detail_code_formated and encoded
                // into the QR code below, so the printed code and the scanned code match.
                this.numberText.setText(this.itemView.getContext().getString(R.string.order_detail_code_formated, new Object[]{buildCodeText}));
                showQrCode(buildCodeText);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }
}
