/*
 * Shows a set of tickets from one order, lets the user choose how many to redeem, and renders a QR
 * code for that quantity. onCreateView reads the order list, GUID and gift flag from the
 * arguments. showOrders then keeps only the usable entries that match the gift flag and stores
 * their count in availableCount. The quantity picker offers 1 to availableCount, and each choice
 * goes through updateQuantity. That rebuilds the QR code and switches between showing the first
 * ticket's codes directly (quantity 1) and a tappable entry that opens OrderCodeListFragment for
 * the first quantity tickets.
 */
package com.cysario.fly.order.ordercontent.ordercode;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.BarcodeBitmaps;
import com.cysario.fly.app.utility.BeaconHelper;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.member.MemberManager;
import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.model.OrderEnums;
import com.cysario.fly.order.ordercontent.model.GiftCertificateQRDTO;
import com.cysario.fly.widget.AlertDialogBuilder;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

@Deprecated
public class OrderCodeCouponGroupFragment extends BaseVuFragment implements CouponCodeHost {
    private ArrayList<OrderDTO> orders;
    /**
     * List of the tickets passed to the code list screen; it is created once, then cleared and
     * refilled on each exchange tap.
     */
    private ArrayList<OrderDTO> selectedOrders;

    private TextView nameLabelView;
    private TextView giftNameView;
    private TextView nowCountView;
    private TextView qrCountView;
    private ImageView qrImageView;
    private View quantityButton;
    private TextView quantityNumberView;
    private TextView multiPincodeView;
    private TextView pincodeView;
    private TextView confirmCodeView;
    private ImageView lineImageView;
    private AlertDialogBuilder quantityDialog;
    private String guid;
    /**
     * Number of tickets chosen; it starts at 1 and is changed only by the picker, as position + 1.
     */
    private int quantity = 1;
    /**
     * Number of usable tickets left after showOrders filters; it bounds the picker's choices.
     */
    int availableCount = 0;
    private View.OnClickListener quantityClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                AnalyticsTracker.sendEventNoParams("成套票券立即使用", "點擊兌換數量");
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
            try {
                showQuantityPicker(availableCount);
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }

        }
    };
    /**
     * Copies the first min(orders.size(), quantity) filtered tickets into selectedOrders, for
     * example 2 of 5. It then replaces this screen with OrderCodeListFragment showing them and
     * changes the action bar title to the code title.
     */
    private View.OnClickListener exchangeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                AnalyticsTracker.sendEventNoParams("成套票券立即使用", "點擊兌換序號&確認碼");
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
            try {
                if (selectedOrders == null) {
                    selectedOrders = new ArrayList<OrderDTO>();
                } else {
                    selectedOrders.clear();
                }
                for (int i = 0; i < orders.size() && i < quantity; i++) {
                    selectedOrders.add(orders.get(i));
                }
                OrderCodeListFragment fragment = OrderCodeListFragment.newInstance(selectedOrders, getPageTheme());
                FragmentNavigator.replaceFragment(getActivity(), getLoadingState(), fragment, getActionBarTitle());
                setActionBarTitleRes(R.string.order_detail_code_title);
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            try {
                AnalyticsTracker.sendAppView("立即使用成套票券");
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_code_coupon_group_fragment, container, false);
        setRootView(rootView);
        try {
            // initViews must run before the listener and text calls below, because it assigns the
            // views they use.
            initViews();
            nameLabelView = (TextView) findView(R.id.tv_name_label);
            quantityButton.setOnClickListener(quantityClickListener);
            orders = (ArrayList<OrderDTO>) getArguments().getSerializable("data");
            guid = getArguments().getString("guid");
            // isGift must be read before showOrders, which uses it to decide which tickets to
            // keep.
            isGift = getArguments().getBoolean("isGift");
            // The name is taken from the first entry of the list as received, before showOrders
            // removes any entries; an empty list throws here, and the exception is logged with the
            // rest of the setup skipped.
            giftNameView.setText(orders.get(0).getItemName());
            nowCountView.setText(String.valueOf(quantity));
            quantityNumberView.setText(String.valueOf(quantity));
            qrCountView.setText(String.valueOf(quantity));
            // showOrders runs before updateQuantity so availableCount and the code text are in
            // place before the QR code and code mode are set for the starting quantity of 1.
            showOrders(orders);
            updateQuantity(quantity);
            if (getArguments().getBoolean("isMgm")) {
                nameLabelView.setText(R.string.order_name_mgm);
            } else {
                nameLabelView.setText(R.string.order_name);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Read from the "isGift" argument; when true, only giveaway tickets are kept, otherwise only
     * non-giveaway ones.
     */
    boolean isGift = false;

    private void initViews() {
        giftNameView = (TextView) findView(R.id.txt_gift_certificate_name_desc);
        nowCountView = (TextView) findView(R.id.txt_now_count_number);
        qrCountView = (TextView) findView(R.id.txt_order_QRcode_Count);
        qrImageView = (ImageView) findView(R.id.img_order_QRcode_image);
        quantityButton = findView(R.id.rlv_change_Count);
        quantityNumberView = (TextView) findView(R.id.rlv_change_Count_number);
        multiPincodeView = (TextView) findView(R.id.txt_pincode_number_multi);
        // The multi-code entry is the only view that opens the code list, and updateQuantity makes
        // it visible only when quantity is above 1.
        multiPincodeView.setOnClickListener(exchangeClickListener);
        pincodeView = (TextView) findView(R.id.txt_pincode_number);
        lineImageView = (ImageView) findView(R.id.iv_line_number);
        confirmCodeView = (TextView) findView(R.id.txt_comfirm_code_number);
    }

    @SuppressLint("SetTextI18n")
    private void showOrders(ArrayList<OrderDTO> orders) {
        try {
            if (isGift) {
                for (int i = 0; i < orders.size(); ) {
                    OrderDTO deal = orders.get(i);
                    if (deal.getIsGiveaway() && deal.getCouponUsedType().equals(OrderEnums.CouponUsedType.CanUsed)) {
                        i++;
                    } else {
                        orders.remove(i);
                    }
                }
            } else {
                for (int i = 0; i < orders.size(); ) {
                    OrderDTO deal = orders.get(i);
                    if (!deal.getIsGiveaway() && deal.getCouponUsedType().equals(OrderEnums.CouponUsedType.CanUsed)) {
                        i++;
                    } else {
                        orders.remove(i);
                    }
                }
            }
            // availableCount comes from the filtered size and is what limits the picker.
            availableCount = orders.size();
            nowCountView.setText(availableCount + "");
            pincodeView.setText(getString(R.string.order_detail_code_formated, orders.get(0).getSequenceNumber()));
            confirmCodeView.setText(getString(R.string.order_detail_checkcode_formated, orders.get(0).getCouponCode()));

        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Builds the QR payload from the order GUID, the member id, the chosen quantity and the
     * current time in milliseconds. It encodes the payload with BeaconHelper, passes it through
     * xorWithKey and prefixes "GC=".
     */
    private void loadQrCode(int quantity) {
        try {
            GiftCertificateQRDTO dto = new GiftCertificateQRDTO();
            dto.setOrderGuid(guid);
            dto.setUserID(MemberManager.getInstance().getId().toString());
            dto.setQuantity(String.valueOf(quantity));
            dto.setSystemTime(String.valueOf(System.currentTimeMillis()));
            String codeString = BeaconHelper.getInstance().encode(dto);
            codeString = xorWithKey(codeString);
            codeString = "GC=" + codeString;

            // Uses the same 320:196 width-to-height rule as the coupon pager; a 1080 px wide
            // screen gives 1080 / 320 * 196 = 661 px after truncation.
            int couponHeight = (int) (getResources().getDisplayMetrics().widthPixels / 320f * 196f);
            qrImageView.setImageBitmap(null);
            qrImageView.setImageBitmap(BarcodeBitmaps.createBarcode(codeString, couponHeight));
            qrImageView.setBackgroundColor(Color.WHITE);
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * For each input character, applies every key character in turn with XOR and appends the
     * result to a new string; an exception makes it return an empty string.
     */
    private String xorWithKey(String codeString) {
        String xord = "";
        try {
            String key = "XOR_KEY_PLACEHOLDER";
            for (int i = 0; i < codeString.length(); i++) {
                int v = codeString.charAt(i);
                for (int k = 0; k < key.length(); k++) {
                    v = v ^ key.charAt(k);
                }
                xord = xord + (char) v;
            }
        }catch (Exception ex){
            ErrorLogger.logException(ex);
            return "";
        }
        return xord;
    }

    /**
     * true shows the first ticket's sequence number, divider and check code; false hides them and
     * shows the multi-code entry instead.
     */
    private void toggleCodeMode(boolean isSingle) {
        try {
            if (isSingle) {
                multiPincodeView.setVisibility(View.GONE);
                pincodeView.setVisibility(View.VISIBLE);
                lineImageView.setVisibility(View.VISIBLE);
                confirmCodeView.setVisibility(View.VISIBLE);
            } else {
                multiPincodeView.setVisibility(View.VISIBLE);
                pincodeView.setVisibility(View.GONE);
                lineImageView.setVisibility(View.GONE);
                confirmCodeView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Called on creation with 1 and after each picker choice; it rebuilds the QR code first, then
     * picks single mode for 1 or less and multi mode above 1.
     */
    private void updateQuantity(int quantity) {
        try {
            loadQrCode(quantity);
            if (quantity > 1) {
                toggleCodeMode(false);
            } else {
                toggleCodeMode(true);
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    /**
     * Lists the choices "1" to count, so count 3 gives "1", "2" and "3", and a tap at position p
     * sets quantity to p + 1; with count 0 the dialog has no choices. A new dialog is built on
     * every call and replaces the previous reference.
     */
    private void showQuantityPicker(int count) {
        try {
            quantityDialog = new AlertDialogBuilder(getActivity());
            quantityDialog.setCanceledOnTouchOutside(true);
            quantityDialog.setTitle(R.string.giftcertificate_dialog_title);
            String[] s = new String[count];
            for (int i = 0; i < s.length; i++) {
                s[i] = i + 1 + "";
            }
            quantityDialog.setItems(s, 0, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long item) {
                    try {
                        // quantity is updated before the text and QR code so they all show the
                        // same number, and the dialog closes only after that update.
                        quantity = position + 1;
                        String q = String.valueOf(quantity);
                        quantityNumberView.setText(q);
                        qrCountView.setText(q);
                        updateQuantity(quantity);
                        quantityDialog.dismiss();
                    } catch (Exception ex) {
                        ErrorLogger.logException(ex);
                    }
                    try {
                        AnalyticsTracker.sendEventWithPairs("成套票券立即使用", "選擇數量", "label", String.valueOf(quantity));
                    } catch (Exception ex) {
                        ErrorLogger.logException(ex);
                    }

                }

            });
            if (quantityDialog != null && !quantityDialog.isShowing()) {
                quantityDialog.show();
            }
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }
}
