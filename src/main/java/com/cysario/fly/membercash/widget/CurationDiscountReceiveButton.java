/*
 * Draws a single discount claim button: a price line, an optional minimum spend line, a receive
 * label and a sold-out overlay on a background layout. Construction inflates the layout, binds the
 * child views and scales the two price texts to the screen. Callers then set the status, which
 * picks the background, label, icon and overlay, and set the amount and minimum values, which fill
 * the texts.
 */
package com.cysario.fly.membercash.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.teldebex.e7plife.R;

import java.util.Locale;

public class CurationDiscountReceiveButton extends RelativeLayout {

    Context context;
    /**
     * Starts as NotReceived, but the views keep their layout defaults until setButtonStatus runs,
     * because the constructor does not call updateView.
     */
    CurationDiscountReceiveButtonstatus status;
    private TextView priceView;
    private TextView minimumAmountView;
    private TextView receiveTextView;
    private TextView soldOutView;
    private LinearLayout backgroundLayout;

    enum CurationDiscountReceiveButtonstatus {
        NotReceived(0),
        Soldout(1),
        Received(2);

        private int value;
        CurationDiscountReceiveButtonstatus(int val){
            value = val;
        }

        /**
         * Maps 0, 1 and 2 to the three states and any other value, such as 3 or -1, to null.
         */
        public static CurationDiscountReceiveButtonstatus getStateWithValue(int value){
            switch (value){
                case 0:
                    return NotReceived;
                case 1:
                    return Soldout;
                case 2:
                    return Received;
                default:
                    return null;
            }
        }
    }


    public CurationDiscountReceiveButton(Context context) {
        this(context, null);
    }

    /**
     * Layout inflation calls this two-argument form; both shorter constructors end in the
     * three-argument one.
     */
    public CurationDiscountReceiveButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurationDiscountReceiveButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // context must be stored before bindViews, because adjustTextSize reads this field to
        // reach the window service.
        this.context = context;

        bindViews(context);

        status = CurationDiscountReceiveButtonstatus.NotReceived;
    }

    private void updateView() {
        switch (status) {
            // Every case sets the overlay visibility, label text and top icon; Soldout leaves the
            // background as it was and only adds the overlay.
            case NotReceived:
                backgroundLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_curation_receive));
                soldOutView.setVisibility(GONE);
                receiveTextView.setText(context.getString(R.string.member_cash_not_received));
                receiveTextView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.ico_curation_receive), null, null);
                break;
            case Soldout:
                receiveTextView.setText(context.getString(R.string.member_cash_not_received));
                receiveTextView.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(context, R.drawable.ico_curation_receive), null, null);
                soldOutView.setVisibility(VISIBLE);
                break;
            case Received:
                backgroundLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_curation_received));
                soldOutView.setVisibility(GONE);
                receiveTextView.setText(context.getString(R.string.member_cash_received));
                receiveTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
        }

        requestLayout();
    }

    private void bindViews(Context context) {
        // Passing this as the root attaches the inflated layout directly under this
        // RelativeLayout, so the findViewById calls that follow search it.
        View view = inflate(context, R.layout.curation_discount_receive_button, this);
        backgroundLayout = (LinearLayout) view.findViewById(R.id.curation_discount_receive_button_background);
        soldOutView = (TextView) view.findViewById(R.id.curation_discount_receive_button_soldout);
        priceView = (TextView) view.findViewById(R.id.curation_discount_receive_button_price);
        minimumAmountView = (TextView) view.findViewById(R.id.curation_discount_receive_button_minimumAmount);
        receiveTextView = (TextView) view.findViewById(R.id.curation_discount_receive_button_receive_text);

        // Runs after the TextViews are assigned, because it sets their text sizes.
        adjustTextSize();
    }

    private void adjustTextSize(){
        //螢幕密度
        DisplayMetrics matrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(matrics);
        float density = matrics.density;
        //baseView寬度
        View baseView = findViewById(R.id.curation_discount_white_background);
        // A zero spec is UNSPECIFIED, so the background view measures at its natural width before
        // any parent layout.
        baseView.measure(0, 0);
        //縮放比例
        float viewScale = ((density * 88) / baseView.getMeasuredWidth());
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30 * density * viewScale * 0.9f);
        minimumAmountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 12 * density * viewScale * 0.9f);
    }

    public void setAmountPrice(int price) {
        priceView.setText(String.format(Locale.getDefault(), context.getString(R.string.deal_price), price));
    }

    public void setButtonStatus(int Status) {
        status = CurationDiscountReceiveButtonstatus.getStateWithValue(Status);
        updateView();
    }

    public void setButtonStatus(CurationDiscountReceiveButtonstatus status) {
        this.status = status;
        updateView();
    }

    public void setMinimumAmountPrice(int minimumAmountPrice) {
        // A minimum of 0 hides the line and, with GONE, also removes its space.
        if (minimumAmountPrice == 0) {
            minimumAmountView.setVisibility(GONE);
        } else {
            minimumAmountView.setVisibility(VISIBLE);
            minimumAmountView.setText(String.format(Locale.getDefault(), context.getString(R.string.minimum), minimumAmountPrice));
        }
    }
}
