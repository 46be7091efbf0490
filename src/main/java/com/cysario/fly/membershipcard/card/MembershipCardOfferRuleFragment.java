/*
 * Shows the rules of a membership card offer: a benefit table with one row per card level, detail
 * rows taken from the offer's first card, and bullet-point remarks. newInstance or setOffer stores
 * the offer in the arguments Bundle under "rquestCode". bindData reads it back when
 * onActivityCreated runs, after onViewCreated has looked up every view. bindData fills the level
 * table first and then the detail rows, hiding any row whose text is empty so the layout collapses
 * around missing values.
 */
package com.cysario.fly.membershipcard.card;

import android.os.Bundle;
import androidx.cardview.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.app.image.FadingImageView;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.myrfcard.model.CardFormats;
import com.cysario.fly.membershipcard.card.model.MembershipCardOfferDTO;
import com.cysario.fly.myrfcard.model.UerMembershipCardsDTO;
import com.teldebex.e7plife.R;

import java.util.List;

public class MembershipCardOfferRuleFragment extends BaseVuFragment {

    private FadingImageView headerImage;

    private TableLayout levelTable;
    private TableRow level1Row;
    private TextView level1Text;
    private TableRow level2Row;
    private TextView level2Text;
    private TableRow level3Row;
    private TextView level3Text;
    private TableRow level4Row;
    private TextView level4Text;

    private CardView cardView;

    private TextView discountLabel;
    private TextView discountValue;
    private TextView otherLabel;
    private TextView otherValue;
    private TextView periodEndLabel;
    private TextView periodEndValue;

    private TextView remarkLabel;
    private LinearLayout remarkLayout;

    private TextView ruleLabel;
    private TextView ruleValue;

    private TextView combineLabel;
    private TextView combineValue;

    private TextView validDateLabel;
    private TextView validDateValue;


    /**
     * Writes into getArguments() without creating a Bundle, so one must already exist.
     */
    public static MembershipCardOfferRuleFragment newInstance(MembershipCardOfferDTO o, int pageTheme) {
        MembershipCardOfferRuleFragment fg = new MembershipCardOfferRuleFragment();
        fg.setPageTheme(pageTheme);
        fg.getArguments().putSerializable("rquestCode", o);
        return fg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater themedInflater = createThemedInflater(getActivity(), getPageTheme());
        return themedInflater.inflate(R.layout.membershipcard_offer_rule_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerImage = (FadingImageView) view.findViewById(R.id.iv_membershipcard_detail_deposit_header);


        levelTable = (TableLayout) view.findViewById(R.id.card_view_level);
        level1Row = (TableRow) view.findViewById(R.id.tr_membershipcard_offer_level1);
        level1Text = (TextView) view.findViewById(R.id.tv_membershipcard_offer_level1);
        level2Row = (TableRow) view.findViewById(R.id.tr_membershipcard_offer_level2);
        level2Text = (TextView) view.findViewById(R.id.tv_membershipcard_offer_level2);
        level3Row = (TableRow) view.findViewById(R.id.tr_membershipcard_offer_level3);
        level3Text = (TextView) view.findViewById(R.id.tv_membershipcard_offer_level3);
        level4Row = (TableRow) view.findViewById(R.id.tr_membershipcard_offer_level4);
        level4Text = (TextView) view.findViewById(R.id.tv_membershipcard_offer_level4);

        cardView = (CardView) view.findViewById(R.id.card_view);
        discountLabel = (TextView) view.findViewById(R.id.tv_membershipcard_offer_descount_label);
        discountValue = (TextView) view.findViewById(R.id.tv_membershipcard_offer_descount_value);

        otherLabel = (TextView) view.findViewById(R.id.tv_membershipcard_offer_other_label);
        otherValue = (TextView) view.findViewById(R.id.tv_membershipcard_offer_other_value);

        periodEndLabel = (TextView) view.findViewById(R.id.tv_membershipcard_offer_period_end_label);
        periodEndValue = (TextView) view.findViewById(R.id.tv_membershipcard_offer_period_end_value);

        remarkLabel = (TextView) view.findViewById(R.id.tv_membershipcard_offer_remark_label);
        remarkLayout = (LinearLayout) view.findViewById(R.id.ll_membershipcard_offer_remark_value);

        ruleLabel = (TextView) view.findViewById(R.id.tv_membershipcard_offer_rule_label);
        ruleValue = (TextView) view.findViewById(R.id.tv_membershipcard_offer_rule_value);

        combineLabel = (TextView) view.findViewById(R.id.tv_membershipcard_offer_combine_label);
        combineValue = (TextView) view.findViewById(R.id.tv_membershipcard_offer_combine_value);

        validDateLabel = (TextView) view.findViewById(R.id.tv_membershipcard_offer_validdate_label);
        validDateValue = (TextView) view.findViewById(R.id.tv_membershipcard_offer_validdate_value);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindData();

    }

    /**
     * Stores the new offer only; call bindData afterwards to refresh the screen.
     */
    public void setOffer(MembershipCardOfferDTO o) {

        getArguments().putSerializable("rquestCode", o);
    }

    public void bindData() {
        MembershipCardOfferDTO offer = (MembershipCardOfferDTO) getArguments().getSerializable("rquestCode");
        // Both steps read offer.getCards() without a null check, so the offer and its card list
        // must be present.
        bindLevels(offer.getCards());
        bindOfferDetail(offer);
    }

    private void bindOfferDetail(MembershipCardOfferDTO offer) {

        // With no cards, the remark label is hidden and the method returns before any other row is
        // set, so those rows keep whatever the layout or an earlier bind left in them.
        if (offer.getCards().size() == 0) {
            remarkLabel.setVisibility(View.GONE);
            return;
        }

        // Only the first card supplies the discount, other-premium, period-end, rule and combine
        // rows; further cards appear only in the level table.
        UerMembershipCardsDTO.CardInfoDTO card = offer.getCards().get(0);

        setRowText(CardFormats.formatPaymentPercent(card.getPaymentPercent()), discountLabel, discountValue, R.string.discount_off);
        setRowText(card.getOtherPremiums(), otherLabel, otherValue, 0);
        setRowText(CardFormats.formatDate(card.getCloseTime()), periodEndLabel, periodEndValue, 0);

        // Clearing first keeps repeated bindData calls from stacking duplicate remark lines.
        remarkLayout.removeAllViews();
        for(String remark : offer.getRemark()) {
            // Null or empty remarks are skipped, so they neither add a line nor count toward
            // showing the label.
            if (StringUtils.isNullOrEmpty(remark)) {
                continue;
            }


            // Each remaining remark is inflated from the description item layout and wrapped in
            // the bullet format, giving one line per remark.
            View view = View.inflate(getActivity(), R.layout.membershipcard_detail_item_description_view, null);
            TextView rowView = (TextView) view.findViewById(R.id.tv_rfcards_card_item_description);
            rowView.setText(getString(R.string.membershipcard_bullet_point, remark));

            remarkLayout.addView(rowView);
        }

        // The label follows the child count, so it shows only if at least one remark passed the
        // filter; e.g. remarks ["", "Free drink"] give one line and a visible label.
        if (remarkLayout.getChildCount() == 0) {
            remarkLabel.setVisibility(View.GONE);
        }
        else {
            remarkLabel.setVisibility(View.VISIBLE);
        }

        setRowText(CardFormats.formatAvailableDateType(card.getAvailableDateType()), ruleLabel, ruleValue, 0);
        setRowText(CardFormats.formatCombineUse(card.isCombineUse()), combineLabel, combineValue, 0);
        // The valid date comes from the offer itself, not from the first card.
        setRowText(CardFormats.formatDate(offer.getCardValidDate()), validDateLabel, validDateValue, 0);

    }

    private void bindLevels(List<UerMembershipCardsDTO.CardInfoDTO> cards) {

        // The table is hidden when there are no cards or a single level-0 card; any other list
        // shows it and rebuilds the rows below.
        if (cards.size() == 0 || (cards.size() == 1 && cards.get(0).getLevel() == 0)) {
            levelTable.setVisibility(View.GONE);
            return;
        }
        else {
            levelTable.setVisibility(View.VISIBLE);
        }

        // Every row is reset to hidden first, so rows for levels missing from this list do not
        // linger from an earlier bind.
        level1Row.setVisibility(View.GONE);
        level2Row.setVisibility(View.GONE);
        level3Row.setVisibility(View.GONE);
        level4Row.setVisibility(View.GONE);

        // Each card shows the row for its level, 1 to 4; level 0 or any other value is ignored,
        // and if two cards share a level, the later card's text wins.
        for(UerMembershipCardsDTO.CardInfoDTO card : cards) {
            switch (card.getLevel()){
                case 1: {
                    level1Row.setVisibility(View.VISIBLE);
                    level1Text.setText(levelText(card));
                    break;
                }
                case 2: {
                    level2Row.setVisibility(View.VISIBLE);
                    level2Text.setText(levelText(card));
                    break;
                }
                case 3: {
                    level3Row.setVisibility(View.VISIBLE);
                    level3Text.setText(levelText(card));
                    break;
                }
                case 4: {
                    level4Row.setVisibility(View.VISIBLE);
                    level4Text.setText(levelText(card));
                    break;
                }
                case 0:
                default: {
                    break;
                }
            }
        }

    }

    /**
     * Picks the table text by which parts are present: with no percent it returns otherPremiums as
     * is (possibly null or empty), with only the percent it uses the one-line format, and with
     * both it uses the two-line format, percent first.
     */
    private String levelText(UerMembershipCardsDTO.CardInfoDTO card){

        String paymentPercent = CardFormats.formatPaymentPercent(card.getPaymentPercent());
        String otherPremiums = card.getOtherPremiums();
        if (StringUtils.isNullOrEmpty(paymentPercent)) {
            return otherPremiums;
        }
        else if (StringUtils.isNullOrEmpty(otherPremiums)) {
            return getString(R.string.discount_off_table_1line, paymentPercent);
        }
        else {
            return getString(R.string.discount_off_table_2line, paymentPercent, otherPremiums);
        }

    }

    /**
     * Hides both the row and its value for null or empty text; otherwise it shows them and sets
     * the text directly when resId is 0, or passes it through getString(resId, setText), e.g.
     * discount_off wrapping the formatted percent.
     */
    private void setRowText(String setText, View row, TextView tv, int resId) {
        if (StringUtils.isNullOrEmpty(setText)) {
            row.setVisibility(View.GONE);
            tv.setVisibility(View.GONE);
        }
        else {
            row.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            if (resId == 0) {
                tv.setText(setText);
            }
            else {
                tv.setText(getString(resId, setText));
            }
        }
    }



}
