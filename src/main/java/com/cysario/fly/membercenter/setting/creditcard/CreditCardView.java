/*
 * Binds one stored card to a vertical row inflated from credit_card_view. Either setCreditCardInfo
 * overload fills the name, number and expiry and clears any mark, and the marking calls that
 * follow fill the single state label. The label holds one text, so when several marks apply, the
 * last call decides what shows.
 */
package com.cysario.fly.membercenter.setting.creditcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.e7lifepay.model.CreditCardResponseDTO;
import com.cysario.fly.membercenter.model.user.creditcard.UserCreditCardDTO;
import com.teldebex.e7plife.R;

/**
 * One stored card in the card lists: its name, masked number and expiry. The wallet list marks
 * the default card, a card that expires soon, and a card that can no longer be used.
 */
public class CreditCardView extends LinearLayout {
    private TextView nameText;
    private TextView numberText;
    private TextView validText;
    private TextView stateText;

    public CreditCardView(Context context) {
        this(context, null);
    }

    public CreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.credit_card_view, this);
        nameText = (TextView) findViewById(R.id.tv_creditcard_name);
        numberText = (TextView) findViewById(R.id.tv_creditcard_number);
        validText = (TextView) findViewById(R.id.tv_creditcard_valid);
        stateText = (TextView) findViewById(R.id.tv_creditcard_state);
    }

    /**
     * Re-enables the row and hides the state label first, so a reused row keeps no mark or
     * disabled look from a card shown before; call the marking methods after this.
     */
    public void setCreditCardInfo(UserCreditCardDTO card) {
        setEnabled(true);
        stateText.setVisibility(View.GONE);
        nameText.setText(card.getCardName());
        numberText.setText(card.getMaskedNumber());
        // Expiry is the month, a slash, then the year, joined as the DTO returns them.
        validText.setText(card.getValidMonth() + "/" + card.getValidYear());
    }

    /** A card of the in-app wallet (e7lifepay CreditCardListAdapter). */
    public void setCreditCardInfo(CreditCardResponseDTO card) {
        setEnabled(true);
        stateText.setVisibility(View.GONE);
        nameText.setText(card.getCardName());
        numberText.setText(card.getCardNumberShelterForShow());
        validText.setText(card.getExpiredDateForShow());
    }

    /**
     * The disabled row gets the "cannot use" text, which replaces any mark set earlier.
     */
    public void setCannotUsed() {
        setEnabled(false);
        showState(R.string.creditcard_cannot_use);
    }

    /**
     * False leaves the label as it is; only setCreditCardInfo hides it, so a row must be rebound
     * to lose an old default mark.
     */
    public void setIsDefaultCard(boolean isDefault) {
        if (isDefault) {
            showState(R.string.creditcard_default);
        }
    }

    public void setExpiringSoon(boolean expiringSoon) {
        if (expiringSoon) {
            showState(R.string.creditcard_expiring_soon);
        }
    }

    /**
     * Sets the text and makes the label visible in one step, so every mark shows even after
     * setCreditCardInfo hid the label.
     */
    private void showState(int textId) {
        stateText.setText(textId);
        stateText.setVisibility(View.VISIBLE);
    }
}
