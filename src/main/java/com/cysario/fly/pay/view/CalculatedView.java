/*
 * Shows the product, quantity, subtotal and shipping fee for a checkout and keeps the computed
 * totals for the caller. setCheckOut must come first, since setQuantity reads the CheckOutDTO.
 * Every later quantity change, direct or through setPaymentTemp, reruns the whole computation and
 * text update. For deals sold in sets of countPerPair items, it charges per started set and shows
 * how many items remain to fill the last one, and validateAmount refuses a partial set.
 */
package com.cysario.fly.pay.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.pay.model.CheckOutDTO;
import com.cysario.fly.pay.model.PaymentTempDTO;
import com.teldebex.e7plife.R;

public class CalculatedView extends RelativeLayout {
    private double price = 0;
    private int quantity = 0;
    private double shippingFee = 0;

    private CheckOutDTO checkOut;
    private int countPerPair;
    private int remainder;

    private ImageView productImage;
    private TextView productName;
    private TableRow priceCountRow;
    private TextView quantityText;
    private TextView priceText;
    private TextView shippingFeeText;
    private TextView shippingFeeNoticeText;
    private TextView notEnoughNoticeText;

    public CalculatedView(Context context) {
        super(context);
        initViews(context);
    }

    public CalculatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CalculatedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        RelativeLayout.inflate(context, R.layout.pay_calculated_view, this);

        productImage = (ImageView)this.findViewById(R.id.img_pay_product);
        productName = (TextView)this.findViewById(R.id.txt_pay_product_name);
        priceCountRow = (TableRow)this.findViewById(R.id.tr_price_count);
        quantityText = (TextView)this.findViewById(R.id.txt_pay_total_quantity);
        priceText = (TextView)this.findViewById(R.id.txt_pay_product_price);
        shippingFeeText = (TextView)this.findViewById(R.id.txt_pay_product_shipping_fee);
        shippingFeeNoticeText = (TextView)this.findViewById(R.id.txt_pay_product_shipping_fee_notice);
        notEnoughNoticeText = (TextView)this.findViewById(R.id.txt_pay_product_not_enough_notice);
    }

    /**
     * True when items are sold singly or the last set is full. Quantity 0 gives remainder 0 and so
     * passes; with countPerPair of 0 or less, the remainder from an earlier call decides.
     */
    public boolean validateAmount() {
        if (countPerPair == 1 || remainder == 0) {
            return true;
        }
        String message = this.getResources().getString(R.string.please_select_enouth_amount);
        FlyApp.showToast(message);
        return false;
    }

    public double getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getShippingFee() {
        return shippingFee;
    }

    public void setCheckOut(CheckOutDTO checkOut) {
        this.checkOut = checkOut;
        this.productName.setText(checkOut.getDealName());
        // Recomputes with the quantity already held, 0 before any setQuantity, so the labels match
        // the new checkout.
        this.setQuantity(this.quantity);
        this.setPriceCountVisibility(!checkOut.isGroupCoupon());
    }

    public void setPaymentTemp(PaymentTempDTO tempDTO) {
        int quantity = tempDTO.getResultQuantity();
        // A zero or negative result quantity leaves the current quantity and labels as they are.
        if (quantity > 0) {
            this.setQuantity(quantity);
        }
    }

    public void setPriceCountVisibility(boolean visible) {
        this.priceCountRow.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setProductImage(String imageUrl) {
        new ImageLoader().loadUrlSimple(getContext(), imageUrl, productImage, R.drawable.full_img_loading, false);
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
        countPerPair = checkOut.getCountPerPair();
        int count;
        double unitPrice;
        double subtotal;
        Resources resources = this.getResources();
        if (countPerPair > 1) {
            // Charges per started set: countPerPair 3 and quantity 7 give count ceil(7 / 3) = 3
            // and remainder 1.
            count = (int)Math.ceil(quantity / (double)countPerPair);
            remainder = quantity % countPerPair;

            unitPrice = checkOut.getPrice();
            String displayQuantity = resources.getString(R.string.price_multiply, (int)unitPrice, count);
            quantityText.setText(displayQuantity);

            // Continuing the example, remainder 1 asks for 3 - 1 = 2 more items; quantity 0 asks
            // for a full set of 3.
            if (remainder > 0 || quantity == 0) {
                notEnoughNoticeText.setVisibility(VISIBLE);
                int remainQuantity = countPerPair - remainder;
                String notice = resources.getString(R.string.remain_to_checkout, remainQuantity);
                notEnoughNoticeText.setText(notice);
            } else {
                notEnoughNoticeText.setVisibility(VISIBLE);
                notEnoughNoticeText.setText(R.string.you_reach_deal);
            }
        } else {
            count = quantity;
            unitPrice = checkOut.getPrice();
            String displayQuantity = resources.getString(R.string.price_multiply, (int)unitPrice, count);
            quantityText.setText(displayQuantity);
        }

        // unitPrice is the price of one set when countPerPair > 1, else of one item; for example,
        // 250 × 3 gives 750.
        subtotal = unitPrice * count;

        // shippingFee is only recomputed for home delivery; otherwise it keeps its last value,
        // which is 0 unless it was set before.
        if (checkOut.isHomeDelivery()) {
            shippingFee = checkOut.getShippingFee(subtotal);
            if (shippingFee > 0) {
                shippingFeeText.setText(resources.getString(R.string.include_ship, (int)shippingFee));
                shippingFeeText.setVisibility(View.VISIBLE);
                this.showRemainToFreeShipping(unitPrice, subtotal);
            } else {
                shippingFeeText.setText(R.string.shipfree);
                shippingFeeNoticeText.setText(R.string.you_reach_shipfree);
            }
        }
        // Total including shipping, for example 750 + 60 = 810; the display truncates it to an
        // int.
        price = subtotal + shippingFee;
        priceText.setText(resources.getString(R.string.money_flag_value, (int)price));
    }

    private void showRemainToFreeShipping(double unitPrice, double subtotal) {
        Double upperLimitForNoShippingFee = checkOut.getUpperLimitForNoShippingFee();
        if (upperLimitForNoShippingFee != null) {
            shippingFeeNoticeText.setVisibility(View.VISIBLE);
            // Counts the units of unitPrice still needed to reach the free-shipping limit: limit
            // 1000, subtotal 750 and unitPrice 100 give ceil(2.5) = 3.
            int remainQuantity = (int)Math.ceil((upperLimitForNoShippingFee - subtotal) / unitPrice);
            String format = this.getResources().getString(R.string.remain_to_ship_free, remainQuantity);
            shippingFeeNoticeText.setText(format);
        }
    }
}
