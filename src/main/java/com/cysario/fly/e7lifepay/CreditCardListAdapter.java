/*
 * Binds saved cards to list rows, each showing the card, a check icon and a spacer, and switches
 * between a management layout and a choose layout by AdapterType. The card list, the default card
 * key and the mode are held here. setCards, setDefaultCard, setAdapterType and remove change them
 * and call notifyDataSetChanged, so getView redraws rows from the current state. Rows are recycled
 * through a ViewHolder kept in the row's tag. For the default enabled card, getView asks
 * isExpiringSoon, which compares the card's month-and-year expiry with the current month.
 */
package com.cysario.fly.e7lifepay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.e7lifepay.model.CreditCardStatusEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayCreditSaveDTO;
import com.cysario.fly.membercenter.setting.AdapterType;
import com.cysario.fly.membercenter.setting.creditcard.CreditCardView;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CreditCardListAdapter extends com.nhaarman.listviewanimations.ArrayAdapter<CysaRioPayCreditSaveDTO> {

    private Context context;
    private List<CysaRioPayCreditSaveDTO> cards;
    private AdapterType adapterType;
    /**
     * Compared with each card's key in getView. A null or empty value marks no row as default.
     */
    private String defaultCardKey = "";

    public CreditCardListAdapter(Context context, AdapterType adapterType, List<CysaRioPayCreditSaveDTO> cards, String defaultCardKey) {
        this.context = context;
        this.adapterType = adapterType;
        this.cards = cards;
        this.defaultCardKey = defaultCardKey;

        // A null list becomes an empty one, so getCount and getView never see null after
        // construction.
        if (cards == null) {
            this.cards = new ArrayList<CysaRioPayCreditSaveDTO>();
        } else {
            this.cards = cards;
        }
    }

    public void setAdapterType(AdapterType adapterType) {
        this.adapterType = adapterType;
        notifyDataSetChanged();
    }

    public int getCount() {
        return cards != null ? cards.size() : 0;
    }

    public long getItemId(int position) {
        // Row ids come from the card object's hashCode rather than from its position.
        return getItem(position).hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is nothing to recycle. The holder keeps the child
        // views, so later bindings skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.cysario_pay_credit_card_list_item, null);
            holder = new ViewHolder(
                    (CreditCardView) convertView.findViewById(R.id.infoview_creditcard),
                    (ImageView) convertView.findViewById(R.id.iv_choose),
                    convertView.findViewById(R.id.view_right_space));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CysaRioPayCreditSaveDTO card = cards.get(position);
        // Recycled rows carry state from the card they showed last, so the mode and the check icon
        // are set again on every bind.
        holder.updateMode(adapterType);
        holder.cardView.setCreditCardInfo(card);

        //如果是無效卡
        if (card.getStatus() == CreditCardStatusEnum.Disable) {
            holder.cardView.setCannotUsed();

            //確保無法商取為預設卡
            holder.setDefaultSelected(false);
            
        } else {
            // The empty check comes first, so an empty default key never matches a card key.
            if (!FlyTextUtils.isNullOrEmpty(defaultCardKey) && defaultCardKey.equals(card.getCardKey())) {
                holder.setDefaultSelected(true);
                holder.cardView.setIsDefaultCard(true);

                if (this.isExpiringSoon(card)) {
                    holder.cardView.setExpiringSoon(true);
                } else {
                    holder.cardView.setExpiringSoon(false);
                }

            } else {
                holder.setDefaultSelected(false);
                holder.cardView.setExpiringSoon(false);
            }
        }
        return convertView;
    }

    public CysaRioPayCreditSaveDTO getItem(int position) {
        return cards != null ? cards.get(position) : null;
    }

    public void setCards(List<CysaRioPayCreditSaveDTO> cards) {
        this.cards = cards == null ? new ArrayList<CysaRioPayCreditSaveDTO>() : cards;
        notifyDataSetChanged();
    }

    /**
     * Removes by position and redraws. An out-of-range location throws from List.remove before the
     * notify.
     */
    public CysaRioPayCreditSaveDTO remove(int location) {
        CysaRioPayCreditSaveDTO removed = null;
        if (cards != null) {
            removed = cards.remove(location);
        }
        notifyDataSetChanged();
        return removed;
    }

    public void setDefaultCard(String key, AdapterType type) {
        defaultCardKey = key;
        this.adapterType = type;
        notifyDataSetChanged();
    }

    /**
     * The expiry string is read as two-digit month then two-digit year. For current month 11, an
     * expiry with month 02 of the next year gives (1*12)+2-11 = 3, so true, and month 03 gives 4,
     * so false. An expiry already past gives a negative count and also returns true. A string too
     * short or not numeric is caught and gives false.
     */
    public boolean isExpiringSoon(CysaRioPayCreditSaveDTO paymentTool) {
        try {

            if (paymentTool == null)
                return false;

            if (FlyTextUtils.isNullOrEmpty(paymentTool.getExpiredDate()))
                return false;

            Calendar calendar = Calendar.getInstance();
            int Y = calendar.get(Calendar.YEAR);
            int century = Y / 100;
            // Year modulo 100, so it compares with the two-digit year in the expiry string.
            int twoDigitsY = Y - (100 * century);

            // Calendar.MONTH is zero-based, January being 0, so one is added to match expMonth as
            // written in the date.
            int M = calendar.get(Calendar.MONTH) + 1;

            int expMonth = Integer.parseInt(paymentTool.getExpiredDate().substring(0, 2));
            int expTwoDigitsY = Integer.parseInt(paymentTool.getExpiredDate().substring(2, 4));


            //還有多少月
            int leftMonths = (expTwoDigitsY - twoDigitsY) * 12 + expMonth - M;

            return leftMonths <= 3;
        } catch (Exception e) {
        }
        return false;

    }

    /**
     * Holds one row's views. icon and rightSpace may be null, and both methods then skip the work
     * that needs them.
     */
    private class ViewHolder {
        CreditCardView cardView;
        ImageView icon;
        View rightSpace;

        ViewHolder(CreditCardView cardView, ImageView icon, View rightSpace) {
            this.cardView = cardView;
            this.icon = icon;
            this.rightSpace = rightSpace;
        }

        /**
         * Management hides the check icon and shows the spacer. Choose does the reverse. Any other
         * type leaves visibility as it was.
         */
        public void updateMode(AdapterType type) {

            if (icon != null && rightSpace != null) {
                if (type == AdapterType.Management) {
                    icon.setVisibility(View.GONE);
                    rightSpace.setVisibility(View.VISIBLE);
                } else if (type == AdapterType.Choose) {
                    icon.setVisibility(View.VISIBLE);
                    rightSpace.setVisibility(View.GONE);
                }
            }
        }

        public void setDefaultSelected(boolean isDefault) {
            if (icon == null) return;

            icon.setImageResource(isDefault ?
                    R.drawable.icon_checked_black : R.drawable.icon_checked_nor);
        }
    }
}
