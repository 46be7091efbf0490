/*
 * Backs the credit card list by binding each UserCreditCardDTO to a recycled row and, in the
 * choose modes, passing card taps to an OnCardClickListener. The adapter keeps its own cards list,
 * which getCount, getItem and getView read. It also keeps the store of the listviewanimations
 * ArrayAdapter it extends, and the constructor, updateCards and remove write to both. In
 * E7PayChoose mode, only cards whose name contains a fixed text are kept. The owning fragment
 * calls releaseListener when its view is destroyed.
 */
package com.cysario.fly.membercenter.setting.creditcard;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cysario.fly.membercenter.model.user.creditcard.UserCreditCardDTO;
import com.cysario.fly.membercenter.setting.AdapterType;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class CreditCardAdapter extends com.nhaarman.listviewanimations.ArrayAdapter<UserCreditCardDTO> {
    private Activity activity;
    private AdapterType adapterType = AdapterType.Choose;
    /**
     * What the list actually shows. In modes without filtering, this is the caller's own list
     * object, so remove also changes that list.
     */
    private List<UserCreditCardDTO> cards;
    private OnCardClickListener listener;

    public CreditCardAdapter(Activity activity, AdapterType adapterType, OnCardClickListener listener, List<UserCreditCardDTO> creditCards) {
        this.activity = activity;
        this.adapterType = adapterType;
        this.listener = listener;
        this.cards = creditCards;
        // A null list gives an empty cards list and leaves the superclass store as it was.
        if (this.cards == null) {
            this.cards = new ArrayList();
        } else if (this.adapterType == AdapterType.E7PayChoose) {
            keepTaishinCards(creditCards);
        } else {
            this.cards = creditCards;
            super.addAll(this.cards);
        }
    }

    /**
     * Builds a new list of the cards whose name contains the fixed text. The superclass store is
     * cleared and refilled after each match, so it ends up equal to the filtered list, or stays
     * unchanged if no card matches.
     */
    private void keepTaishinCards(List<UserCreditCardDTO> creditCards) {
        this.cards = new ArrayList();
        int i = 0;
        while (i < creditCards.size()) {
            if (creditCards.get(i).getCardName().contains("台新")) {
                this.cards.add(creditCards.get(i));
                super.clear();
                super.addAll(this.cards);
            }
            i++;
        }
    }

    public int getCount() {
        return this.cards != null ? this.cards.size() : 0;
    }

    /**
     * The id comes from the card's hashCode, so two equal cards get the same id.
     */
    public long getItemId(int position) {
        return (long) getItem(position).hashCode();
    }

    public View getView(final int position, View view, ViewGroup parent) {
        LayoutInflater inflater = this.activity.getLayoutInflater();
        CreditCardViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.member_center_setting_credit_card_item, parent, false);
            holder = new CreditCardViewHolder();
            holder.cardView = (CreditCardView) view.findViewById(R.id.infoview_creditcard);
            holder.button = (Button) view.findViewById(R.id.btn_member_center_choose);
            view.setTag(holder);
        } else {
            holder = (CreditCardViewHolder) view.getTag();
        }
        // Rows are reused through the holder kept in the view tag, so every field that depends on
        // the card must be set again here on each bind.
        holder.cardView.setCreditCardInfo(this.cards.get(position));
        switch (this.adapterType) {
            case Management:
                holder.button.setVisibility(View.GONE);
                break;
            case Choose:
            case E7PayChoose:
                holder.button.setVisibility(View.GONE);
                // The position is captured when the row is bound, and each bind installs a fresh
                // listener. The listener field is read at click time, so taps after
                // releaseListener do nothing.
                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (CreditCardAdapter.this.listener != null) {
                            CreditCardAdapter.this.listener.onCardClick(position, CreditCardAdapter.this.getItem(position));
                        }
                    }
                });
                break;
        }
        return view;
    }

    public UserCreditCardDTO getItem(int position) {
        if (this.cards != null) {
            return this.cards.get(position);
        }
        return null;
    }

    /**
     * Follows the same rules as the constructor, except that the superclass store is cleared
     * before refilling in the unfiltered case. A null list leaves the superclass store untouched.
     */
    public void updateCards(List<UserCreditCardDTO> creditCards) {
        if (creditCards == null) {
            this.cards = new ArrayList();
        } else if (this.adapterType == AdapterType.E7PayChoose) {
            keepTaishinCards(creditCards);
        } else {
            this.cards = creditCards;
            super.clear();
            super.addAll(this.cards);
        }
    }

    /**
     * Removes the card from both stores so that positions in cards and in the superclass store
     * stay aligned.
     */
    public UserCreditCardDTO remove(int position) {
        if (this.cards != null) {
            this.cards.remove(position);
        }
        return super.remove(position);
    }

    public void releaseListener() {
        this.listener = null;
    }

    private static class CreditCardViewHolder {
        CreditCardView cardView;
        Button button;
    }

    public interface OnCardClickListener {
        void onCardClick(int position, UserCreditCardDTO creditCard);
    }
}
