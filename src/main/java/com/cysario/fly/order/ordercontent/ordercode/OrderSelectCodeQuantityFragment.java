/*
 * Lets the user choose how many coupons to use, then opens the matching code screen. The chosen
 * count lives in the fragment's arguments under "selectCunt", starting at 1, rather than in a
 * field. The add, reduce and dialog handlers all write it through setQuantity, which also
 * refreshes the button states. The OK handler copies the count into the CouponDataDTO; if coupons
 * are selected, showCodeScreen opens the pager screen for DepositCoffee coupons and the single QR
 * screen for any other type. Both get the same coupon data object.
 */
package com.cysario.fly.order.ordercontent.ordercode;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ColorResolver;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.order.model.OrderEnums;
import com.cysario.fly.order.ordercontent.model.CouponDataDTO;
import com.cysario.fly.widget.AlertDialogBuilder;
import com.teldebex.e7plife.R;

public class OrderSelectCodeQuantityFragment extends BaseVuFragment {

    private CouponDataDTO couponData;

    private TextView nameText;
    private TextView holdCountText;
    private TextView countText;
    private TextView labelText;
    private View okButton;

    private Button addButton;
    private Button reduceButton;
    private AlertDialogBuilder dlg;

    /**
     * Resolved in onCreateView and used to highlight the held count.
     */
    private int redColor;

    public static OrderSelectCodeQuantityFragment newInstance(CouponDataDTO data, int pageTheme) {
        OrderSelectCodeQuantityFragment fragment = new OrderSelectCodeQuantityFragment();
        fragment.setPageTheme(pageTheme);
        Bundle args = fragment.getArguments();
        args.putSerializable("couponData", data);
        // Sets the starting count of 1. getSelectCount reads this key back with 0 as its default.
        args.putInt("selectCunt", 1);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        redColor = ColorResolver.getColor(R.color.red_mgm_btn);

        View view = inflater.inflate(R.layout.order_select_code_quantity_fragment,
                container, false);
        setRootView(view);
        try {
            // Views are looked up on the inflated view directly. Any failure in this block is only
            // logged, and the view is still returned.
            labelText = (TextView) view.findViewById(R.id.tvOrderLabel);

            nameText = (TextView) view.findViewById(R.id.tvOrderName);
            countText = (TextView) view.findViewById(R.id.btnSelectCount);
            addButton = (Button) view.findViewById(R.id.btnAddCount);
            reduceButton = (Button) view.findViewById(R.id.btnReduceCount);
            holdCountText = (TextView) view.findViewById(R.id.tvCurrentlyHoldCount);
            okButton = view.findViewById(R.id.btn_codeselectcount_ok);

            okButton.setOnClickListener(okClickListener);
            countText.setOnClickListener(countClickListener);
            addButton.setOnClickListener(addClickListener);
            reduceButton.setOnClickListener(reduceClickListener);

            nameText.setText(getCouponData().getCouponName());

            //init
            countText.setText(String.valueOf(getSelectCount()));
            // The held count is the number of coupons of the coupon's gift type. That number is
            // highlighted in redColor inside the text.
            int couponCount = getCouponCount();
            String holdText = String.format("(目前持有:%s張)", String.valueOf(couponCount));
            holdCountText.setText(StringUtils.highlightText(holdText, String.valueOf(couponCount), redColor));
            // Runs after the count is shown, so the enabled states match the starting count of 1.
            updateButtons();

            if (getCouponData().isMgm()) {
                labelText.setText(R.string.order_name_mgm);
            } else {
                labelText.setText(R.string.order_name);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return view;
    }

    /**
     * With 1 or fewer coupons, both buttons are disabled. With 3 coupons, a count of 1 enables
     * only add, 2 enables both, and 3 enables only reduce. These states are the only bound on add
     * and reduce, since setQuantity does not clamp.
     */
    private void updateButtons() {
        int couponCount = getCouponCount();
        if (couponCount <= 1) {
            addButton.setEnabled(false);
            reduceButton.setEnabled(false);
        } else {
            if (getSelectCount() > 1) {
                reduceButton.setEnabled(true);
            } else {
                reduceButton.setEnabled(false);
            }
            if (getSelectCount() < couponCount) {
                addButton.setEnabled(true);
            } else {
                addButton.setEnabled(false);
            }
        }
    }


    View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                // Stops with no action when the coupon data's gift-type coupon list is null or
                // empty.
                if (getCouponData() != null && StringUtils.isNullOrEmpty(getCouponData().getCouponListByGiftType())) {
                    return;
                }
                // Copies the chosen count into the coupon data, where the next screen's
                // select-count getter reads it.
                getCouponData().setSelectCount(getSelectCount());
                // The code screen opens only when the selected coupon list is non-empty.
                if (getCouponData().getSelectedCouponList().size() > 0) {
                    showCodeScreen();
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    /*選擇使用數量*/
    View.OnClickListener countClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                int couponCount = getCouponCount();
                // The dialog opens only when coupons exist. Otherwise the count is recorded with a
                // message.
                if (couponCount > 0) {
                    try {
                        AnalyticsTracker.sendEventNoParams("全家寄杯數量選擇", "點擊選擇兌換數量");
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                    showQuantityDialog(couponCount);
                } else {
                    ErrorLogger.logAndRecordMessage("error!!! choiceAmount=[%d]", couponCount);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int currentCount = getSelectCount();
            setQuantity(currentCount + 1);
        }
    };

    View.OnClickListener reduceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int currentCount = getSelectCount();
            setQuantity(currentCount - 1);
        }
    };

    private void showQuantityDialog(int choiceAmount) {
        try {
            dlg = new AlertDialogBuilder(getActivity());
            dlg.setCanceledOnTouchOutside(true);
            dlg.setTitle(R.string.coupongroup_fmcoffee_selecount_dialog_title);

            // Labels run from "1" to choiceAmount. With 3 coupons they are "1", "2" and "3", and
            // tapping position 1 sets quantity 2.
            String[] choiceAmounts = new String[choiceAmount];
            for (int i = 0; i < choiceAmount; ++i) {
                choiceAmounts[i] = "" + (i + 1);
            }
            // Index 0 ("1") is preselected whatever the current count is.
            dlg.setSingleChoiceItems(
                    choiceAmounts,
                    0,
                    new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            int quantity = position + 1;
                            try {
                                setQuantity(quantity);
                                dlg.dismiss();
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    });
            if (dlg != null && !dlg.isShowing()) {
                dlg.show();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void setQuantity(int quantity) {
        // Updates the label, stores the count in the arguments where getSelectCount reads it, then
        // refreshes the buttons.
        countText.setText(String.valueOf(quantity));
        getArguments().putInt("selectCunt", quantity);
        updateButtons();
    }

    private int getSelectCount() {
        // Returns 0 when the key is absent; newInstance stores 1 first.
        return getArguments().getInt("selectCunt", 0);
    }

    private CouponDataDTO getCouponData() {
        if (couponData == null) {
            couponData = (CouponDataDTO) getArguments().getSerializable("couponData");
        }
        return couponData;
    }

    private int getCouponCount() {
        return getCouponData().getCouponCountByGiftType();
    }

    public void showCodeScreen() {
        try {
            // Records the coupon name, order GUID and chosen count before navigating.
            AnalyticsTracker.trackCouponUse(
                    getCouponData().getCouponName(),
                    getCouponData().getOrderGuid(),
                    getSelectCount());

            // The coupon type picks the screen: DepositCoffee gets one page per coupon, any other
            // type one combined QR code.
            if (getCouponData().getCouponType() == OrderEnums.CouponType.DepositCoffee) {
                OrderCodeMultiQRCodeFragment fragment = OrderCodeMultiQRCodeFragment.newInstance(
                        getCouponData(), getPageTheme());
                // The new fragment takes over this fragment's loading state.
                fragment.setLoadingState(getLoadingState());
                pushFragment(fragment, R.string.order_detail_use);
            } else {
                OrderCodeSingleQRCodeFragment fragment = OrderCodeSingleQRCodeFragment.newInstance(
                        getCouponData(), getPageTheme());
                fragment.setLoadingState(getLoadingState());
                pushFragment(fragment, R.string.order_detail_use);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void pushFragment(Fragment fragment, int titleResId) {
        try {
            // Replaces this fragment through FragmentNavigator, passing the current title along,
            // then sets the new title resource.
            FragmentNavigator.replaceFragment(getActivity(), getLoadingState(), fragment, getActionBarTitle());
            setActionBarTitleRes(titleResId);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
