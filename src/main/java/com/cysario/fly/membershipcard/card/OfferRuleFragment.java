/*
 * A page that shows an offer's rules. It shows a table of per-level discounts, then the discount,
 * other premiums, period end, remarks, date rule, combine-use flag and card validity, most of them
 * taken from the first card in the offer. The offer lives in the fragment arguments under
 * "rquestCode": newInstance and setOfferData write it, and refreshRules reads it. refreshRules
 * runs bindLevels and then bindOffer. It is called from onActivityCreated and again when the
 * activity pushes new data, using the view fields that onViewCreated binds. Empty values hide
 * their label and value through bindField, so only populated rules appear.
 */
package com.cysario.fly.membershipcard.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.image.FadingImageView;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.membershipcard.card.model.MembershipCardOfferDTO;
import com.cysario.fly.myrfcard.model.CardFormats;
import com.cysario.fly.myrfcard.model.UerMembershipCardsDTO;
import com.teldebex.e7plife.R;

import java.util.List;

public class OfferRuleFragment extends ProgressFragment {
    /**
     * Each level from 1 to 4 has a fixed table row and a text view. bindLevels shows a row only
     * when some card carries that level.
     */
    private TableLayout levelTable;
    private TableRow level1Row;
    private TextView level1Text;
    private TableRow level2Row;
    private TextView level2Text;
    private TableRow level3Row;
    private TextView level3Text;
    private TableRow level4Row;
    private TextView level4Text;

    private TextView discountLabel;
    private TextView discountValue;
    private TextView otherLabel;
    private TextView otherValue;
    private TextView periodEndLabel;
    private TextView periodEndValue;
    private TextView remarkLabel;
    private LinearLayout remarkContainer;
    private TextView ruleLabel;
    private TextView ruleValue;
    private TextView combineLabel;
    private TextView combineValue;
    private TextView validDateLabel;
    private TextView validDateValue;

    /**
     * Builds the discount text for one card from two pieces: the percent from CardFormats and the
     * other premiums. With no percent, the premiums text is returned alone, and it may itself be
     * empty. With no premiums, the percent goes into the one-line format. With both, they fill the
     * two-line format in the order percent, premiums.
     */
    private String getDiscountText(UerMembershipCardsDTO.CardInfoDTO data) {
        String percent = CardFormats.formatPaymentPercent(data.getPaymentPercent());
        String otherPremiums = data.getOtherPremiums();

        if (FlyTextUtils.isNullOrEmpty(percent)) {
            return otherPremiums;
        } else if (FlyTextUtils.isNullOrEmpty(otherPremiums)) {
            return getString(R.string.discount_off_table_1line, percent);
        } else {
            return getString(R.string.discount_off_table_2line, percent, otherPremiums);
        }
    }

    /**
     * The offer is stored under the same "rquestCode" key that setOfferData writes and
     * refreshRules reads.
     */
    public static OfferRuleFragment newInstance(MembershipCardOfferDTO data, int theme) {
        OfferRuleFragment frag = new OfferRuleFragment();
        frag.setPageTheme(theme);
        frag.getArguments().putSerializable("rquestCode", data);
        return frag;
    }

    /**
     * Empty text hides both the label and the value. A non-zero lbPrefix is a format resource
     * wrapped around value, and 0 shows value as is. For example, the discount percent goes through
     * R.string.discount_off.
     */
    private void bindField(String value, View row, TextView textView, int lbPrefix) {
        if (FlyTextUtils.isNullOrEmpty(value)) {
            row.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        } else {
            row.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            textView.setText((lbPrefix != 0) ? getString(lbPrefix, value) : value);
        }
    }

    private void bindLevels(List<UerMembershipCardsDTO.CardInfoDTO> cards) {
        // The table is hidden when there are no cards, or when the only card has level 0. In every
        // other case all four rows are hidden first, so rows left over from an earlier refresh do
        // not stay visible.
        if (cards.size() == 0 || (cards.size() == 1 && cards.get(0).getLevel() == 0)) {
            levelTable.setVisibility(View.GONE);
        } else {
            levelTable.setVisibility(View.VISIBLE);
            level1Row.setVisibility(View.GONE);
            level2Row.setVisibility(View.GONE);
            level3Row.setVisibility(View.GONE);
            level4Row.setVisibility(View.GONE);

            // Each card reveals the row for its level and fills in its discount text. Levels
            // outside 1 to 4 are skipped by continue before textView is used. If two cards share a
            // level, the later card's text overwrites the earlier one.
            for (UerMembershipCardsDTO.CardInfoDTO card : cards) {
                int level = card.getLevel();
                TextView textView = null;

                switch (level) {
                    case 1:
                        level1Row.setVisibility(View.VISIBLE);
                        textView = level1Text;
                        break;
                    case 2:
                        level2Row.setVisibility(View.VISIBLE);
                        textView = level2Text;
                        break;

                    case 3:
                        level3Row.setVisibility(View.VISIBLE);
                        textView = level3Text;
                        break;

                    case 4:
                        level4Row.setVisibility(View.VISIBLE);
                        textView = level4Text;
                        break;

                    default:
                        continue;
                }
                textView.setText(getDiscountText(card));
            }
        }
    }

    private void bindOffer(MembershipCardOfferDTO data) {
        // With no cards, only the remark label is hidden. The other fields keep whatever state
        // they had before.
        if (data.getCards().size() == 0) {
            remarkLabel.setVisibility(View.GONE);
        } else {
            // The discount, premiums, period end, date rule and combine-use fields all come from
            // the first card only. The remarks and the validity date come from the offer itself.
            UerMembershipCardsDTO.CardInfoDTO firstCard = data.getCards().get(0);
            bindField(CardFormats.formatPaymentPercent(firstCard.getPaymentPercent()), discountLabel, discountValue, R.string.discount_off);
            bindField(firstCard.getOtherPremiums(), otherLabel, otherValue, 0);
            bindField(CardFormats.formatDate(firstCard.getCloseTime()), periodEndLabel, periodEndValue, 0);

            // The remark list is cleared before it is rebuilt, so calling refreshRules again does
            // not duplicate the entries.
            remarkContainer.removeAllViews();
            for (String remark : data.getRemark()) {
                // Null or empty remarks are skipped, so they add no bullet line.
                if (FlyTextUtils.isNullOrEmpty(remark)) {
                    continue;
                }

                View template = View.inflate(getActivity(), R.layout.membershipcard_detail_item_description_view, null);
                TextView textView = (TextView) template.findViewById(R.id.tv_rfcards_card_item_description);
                // Each remark is wrapped in the membershipcard_bullet_point format. For example,
                // two non-empty remarks produce two bullet lines.
                textView.setText(getString(R.string.membershipcard_bullet_point, remark));
                remarkContainer.addView(textView);
            }

            // The label follows the number of remarks actually added, not the size of the remark
            // list. A list made up only of empty strings therefore hides the label.
            if (remarkContainer.getChildCount() == 0) {
                remarkLabel.setVisibility(View.GONE);
            } else {
                remarkLabel.setVisibility(View.VISIBLE);
            }

            // These fields go through bindField with prefix 0, so the CardFormats output is shown
            // unchanged, or hidden when it is empty.
            bindField(CardFormats.formatAvailableDateType(firstCard.getAvailableDateType()), ruleLabel, ruleValue, 0);
            bindField(CardFormats.formatCombineUse(firstCard.isCombineUse()), combineLabel, combineValue, 0);
            bindField(CardFormats.formatDate(data.getCardValidDate()), validDateLabel, validDateValue, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated through a themed inflater built from the page theme given to
        // newInstance, not through the inflater passed in.
        return createThemedInflater(getActivity(), getPageTheme()).inflate(R.layout.membershipcard_offer_rule_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FadingImageView header = (FadingImageView) view.findViewById(R.id.iv_membershipcard_detail_deposit_header);
        // The level table, its four rows and texts, and every label and value pair are kept in
        // fields. bindLevels and bindOffer then toggle and fill them without further lookups.
        levelTable = (TableLayout) view.findViewById(R.id.card_view_level);
        level1Row = (TableRow) view.findViewById(R.id.tr_membershipcard_offer_level1);
        level1Text = (TextView) view.findViewById(R.id.tv_membershipcard_offer_level1);

        level2Row = (TableRow) view.findViewById(R.id.tr_membershipcard_offer_level2);
        level2Text = (TextView) view.findViewById(R.id.tv_membershipcard_offer_level2);

        level3Row = (TableRow) view.findViewById(R.id.tr_membershipcard_offer_level3);
        level3Text = (TextView) view.findViewById(R.id.tv_membershipcard_offer_level3);

        level4Row = (TableRow) view.findViewById(R.id.tr_membershipcard_offer_level4);
        level4Text = (TextView) view.findViewById(R.id.tv_membershipcard_offer_level4);

        CardView cardView = (CardView) view.findViewById(R.id.card_view);

        discountLabel = (TextView) view.findViewById(R.id.tv_membershipcard_offer_descount_label);
        discountValue = (TextView) view.findViewById(R.id.tv_membershipcard_offer_descount_value);
        otherLabel = (TextView) view.findViewById(R.id.tv_membershipcard_offer_other_label);
        otherValue = (TextView) view.findViewById(R.id.tv_membershipcard_offer_other_value);
        periodEndLabel = (TextView) view.findViewById(R.id.tv_membershipcard_offer_period_end_label);
        periodEndValue = (TextView) view.findViewById(R.id.tv_membershipcard_offer_period_end_value);
        remarkLabel = (TextView) view.findViewById(R.id.tv_membershipcard_offer_remark_label);
        remarkContainer = (LinearLayout) view.findViewById(R.id.ll_membershipcard_offer_remark_value);
        ruleLabel = (TextView) view.findViewById(R.id.tv_membershipcard_offer_rule_label);
        ruleValue = (TextView) view.findViewById(R.id.tv_membershipcard_offer_rule_value);
        combineLabel = (TextView) view.findViewById(R.id.tv_membershipcard_offer_combine_label);
        combineValue = (TextView) view.findViewById(R.id.tv_membershipcard_offer_combine_value);
        validDateLabel = (TextView) view.findViewById(R.id.tv_membershipcard_offer_validdate_label);
        validDateValue = (TextView) view.findViewById(R.id.tv_membershipcard_offer_validdate_value);
    }

    /**
     * refreshRules uses the views found in onViewCreated directly, so it must run only after onViewCreated has bound
     * them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshRules();
    }

    /**
     * This only rewrites the arguments. The caller must call refreshRules afterwards for the views
     * to change.
     */
    public void setOfferData(MembershipCardOfferDTO data) {
        getArguments().putSerializable("rquestCode", data);
    }

    public void refreshRules() {
        MembershipCardOfferDTO data = (MembershipCardOfferDTO) getArguments().getSerializable("rquestCode");
        // The level table is bound before the offer details. Both read the cards from the same
        // offer taken from the arguments.
        bindLevels(data.getCards());
        bindOffer(data);
    }
}
