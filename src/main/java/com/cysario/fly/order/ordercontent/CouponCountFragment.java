/*
 * Lets the user choose how many units of a coupon to redeem, then sends that choice down a path
 * chosen by coupon type. The chosen count lives in the fragment arguments under "selectCunt":
 * getSelectCount reads it, and updateSelectCount writes it and refreshes the +/- buttons through
 * updateButtons. The coupon itself is read from the arguments by getCoupon and cached in
 * couponData. On OK, URL coupons open CouponUrlFragment, and the coffee-barcode types start one of
 * four RxJava requests (the gift variants when the coupon is MGM); success opens
 * FMCoffeeUseCodeActivity with the returned codes, and failure shows a dialog whose OK goes back.
 * Every other type goes through useCoupon to a single or multi QR fragment. Build instances with
 * newInstance, so the coupon and the starting count are in the arguments before onCreateView runs.
 */
package com.cysario.fly.order.ordercontent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ColorUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.order.model.OrderEnums;
import com.cysario.fly.order.ordercontent.couponcode.CouponMultiQrFragment;
import com.cysario.fly.order.ordercontent.couponcode.CouponSingleQrFragment;
import com.cysario.fly.order.ordercontent.fmcoffee.FMCoffeeUseCodeActivity;
import com.cysario.fly.order.ordercontent.fmcoffee.model.FamiCodeDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.HiLifeCodeDTO;
import com.cysario.fly.order.ordercontent.model.CouponDataDTO;
import com.cysario.fly.widget.PopDialog;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class CouponCountFragment extends ProgressFragment {

    private TextView orderLabelView;
    private TextView orderNameView;
    private TextView selectCountView;
    private Button addCountButton;
    private Button reduceCountButton;
    private TextView holdCountView;
    private View okButton;
    /**
     * Colour resolved in onCreateView and used only to highlight the number in the holding-count
     * text.
     */
    private int highlightColor;
    /**
     * Cache filled by getCoupon on first use. The request callbacks read this field directly and
     * rely on getCoupon having already run during the OK click.
     */
    private CouponDataDTO couponData;

    /**
     * Handles OK and picks exactly one path per tap from the coupon type. The network paths only
     * start a request here; the screen changes later, in that request's callback.
     */
    View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            try {
                // The type is checked in order URL, HiLifeCoffee, the two FamilyMart coffee types,
                // then everything else. A type missing from the first three checks always falls
                // through to useCoupon.
                if (getCoupon().getCouponType() == OrderEnums.CouponType.UrlCoupon) {
                    ProgressFragment fragment = CouponUrlFragment.newInstance(getCoupon(), getSelectCount());
                    fragment.setPendingCount(getPendingCount());
                    openFragment(fragment, R.string.order_detail_use);
                }else if(getCoupon().getCouponType() == OrderEnums.CouponType.HiLifeCoffee){
                    // Runs before the barcode request is sent. Every request callback, success or
                    // error, begins by calling onCancel().
                    onResult("", false);

                    if(getCoupon().isMgm()) {
                        requestHiLifeMgmBarcode(getCoupon().getOrderGuid(), getSelectCount(), getCoupon().getAccessCode());
                    }else{
                        requestHiLifeBarcode(getCoupon().getOrderGuid(), getSelectCount());
                    }
                }else if (getCoupon().getCouponType() == OrderEnums.CouponType.FamilyMartCoffee
                        || getCoupon().getCouponType() == OrderEnums.CouponType.FamilyMartCoffeeOne) {
                    onResult("", false);

                    if(getCoupon().isMgm()){
                        // The coffee type is sent as the enum's ordinal, so reordering the
                        // constants of OrderEnums.CouponType changes the value the server
                        // receives.
                        requestFamiCodeBarcode(getCoupon().getOrderGuid(), getCoupon().getCouponType().ordinal(), getSelectCount(), getCoupon().getAccessCode());
                    }else{
                        requestFamiBarcode(getCoupon().getOrderGuid(), getCoupon().getCouponType().ordinal(), getSelectCount());
                    }
                } else {
                    useCoupon();
                }
                // This has its own try, so an analytics failure is logged without touching the
                // redemption path. It runs after any branch, even while a request is still in
                // flight.
                try {
                    AnalyticsTracker.sendEventWithPairs("全家寄杯數量選擇", "點擊確認", "label", String.valueOf(getSelectCount()));
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }

            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Opens the count picker when the selection text is tapped. No picker appears when the coupon
     * has neither available nor bonus units.
     */
    View.OnClickListener selectCountClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            try {
                // Available and bonus counts are added only to decide whether any picker is
                // possible; the picker's size uses just one of them.
                int availableCount = getCoupon().getAvailableCouponCount();
                int giftCount = getCoupon().getBonusCouponCount();
                if (availableCount + giftCount > 0) {

                    try {
                        AnalyticsTracker.sendEventNoParams("全家寄杯數量選擇", "點擊選擇兌換數量");
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }



                    // Available units take priority. For example, available 0 and bonus 2 gives a
                    // picker of two choices, while available 3 and bonus 2 gives three.
                    if (availableCount > 0) {
                        showSelectCountDialog(availableCount);
                    } else {
                        showSelectCountDialog(giftCount);
                    }
                } else {
                    // Both counts are zero or less here, so no dialog opens; the values are logged
                    // for diagnosis.
                    LogUtils.logAndRecordError("error!!! available=[%d], gift=[%d]", availableCount, giftCount);

                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }

        }
    };

    /**
     * Adds one to the stored count. No bound is checked here; updateButtons disables this button
     * once the count reaches the available count, and that keeps the count in range.
     */
    View.OnClickListener addClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int selectCount = getSelectCount();
            updateSelectCount(selectCount + 1);
        }
    };

    /**
     * Subtracts one from the stored count. updateButtons disables this button at a count of 1, so
     * taps cannot take it lower.
     */
    View.OnClickListener reduceClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int selectCount = getSelectCount();
            updateSelectCount(selectCount - 1);
        }
    };

    /**
     * Argument key for the serialized coupon. The count uses the literal key "selectCunt" in three
     * methods, and all three must spell it the same way.
     */
    private static final String ARG_COUPON = "couponData";

    /**
     * Holds only the subscription from requestFamiCodeBarcode, so that onDestroy can dispose it.
     */
    private io.reactivex.disposables.Disposable famiCodeDisposable;

    /**
     * Gift (MGM) version of the family barcode request; the coupon's access code is sent with it.
     * The type ordinal and the quantity go to the service as decimal strings.
     */
    private void requestFamiCodeBarcode(String orderGuid, int coffeeType, int quantity, String accessToken) {
        // The network call runs on the io scheduler, and the result is delivered on the Android
        // main thread because both callbacks build dialogs and start activities.
        famiCodeDisposable = ServiceRegistry.getInstance().orderService.getFamiGroupBarcodeByGift(orderGuid, Integer.toString(coffeeType), Integer.toString(quantity), accessToken)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<FamiCodeDTO>>>>() {
            @Override
            public void onError(Throwable throwable) {
                try {
                    // onCancel runs before the message is built, so it happens even if building
                    // the dialog later throws.
                    onCancel();
                    String msg;
                    // If the throwable has no message, the generic network-error string is used
                    // instead. Both branches append the same fixed codes through withNetworkCode.
                    if (FlyTextUtils.isNullOrEmpty(throwable.getMessage())) {
                        msg = getString(R.string.error_network_connect);
                        msg = FlyTextUtils.withNetworkCode(msg, -1, -1000);
                    } else {
                        msg = throwable.getMessage();
                        msg = FlyTextUtils.withNetworkCode(msg, -1, -1000);
                    }
                    AlertDialogHelper dialogHelper = new AlertDialogHelper(getActivity());
                    dialogHelper.setMessage(msg);
                    dialogHelper.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Dismissing the error leaves this screen through the activity's back
                            // handling, so the user never stays on a failed count page.
                            getActivity().onBackPressed();
                        }
                    });
                    dialogHelper.getBuilder().create().show();
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }

            @Override
            public void onSuccess(Response<WebApiCmdResponse<List<FamiCodeDTO>>> response) {
                // onCancel is called outside the try, before any response check, so it runs on
                // every successful delivery whatever the body holds.
                onCancel();

                try {
                    AlertDialog dialog = null;
                    // Three outcomes follow. An HTTP failure or missing body shows
                    // response.message with the HTTP code. A body that is not OK or has invalid
                    // data shows its own message with both the HTTP and body codes. Otherwise the
                    // code screen opens.
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().isResponseOK() && response.body().isDataValid()) {
                            Intent intent = new Intent(getActivity(), FMCoffeeUseCodeActivity.class);
                            intent.putExtra("OrderUseCodeFMCoffeeActivity.cachedData", couponData);
                            // putExtra needs a Serializable, so the result list is passed as an
                            // ArrayList; this needs getData to return an ArrayList at runtime.
                            intent.putExtra("OrderUseCodeFMCoffeeActivity.barcodeData", (ArrayList) response.body().getData());
                            startActivity(intent);
                            // Returning here skips dialog.show, which is the only path that leaves
                            // dialog null.
                            return;
                        } else {
                            // Server-side rejection: the body's message and code are shown, along
                            // with the HTTP status code.
                            String errMsg = response.body().getMessage();
                            AlertDialogHelper helper = new AlertDialogHelper(getActivity());
                            helper.setMessage(FlyTextUtils.withNetworkCode(errMsg, response.code(), response.body().getCode()));
                            helper.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    getActivity().onBackPressed();
                                }
                            });
                            dialog = helper.getBuilder().create();
                        }
                    } else {
                        // Transport-level failure: no body code exists, so the same fixed code
                        // used in onError is passed with the HTTP status.
                        String errMsg = response.message();
                        AlertDialogHelper helper = new AlertDialogHelper(getActivity());
                        helper.setMessage(FlyTextUtils.withNetworkCode(errMsg, response.code(), -1000));
                        helper.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                getActivity().onBackPressed();
                            }
                        });
                        dialog = helper.getBuilder().create();
                    }
                    // Reached only from the two error branches, and both of them assign dialog.
                    dialog.show();
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
        });
    }

    /**
     * Non-gift HiLife pin-code request. Its results go under a different extra key from the family
     * requests, so the two kinds of codes stay apart in the Intent.
     */
    private void requestHiLifeBarcode(String orderGuid, int quantity) {
        ServiceRegistry.getInstance().orderService.getHiLifePincode(orderGuid, Integer.toString(quantity))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<HiLifeCodeDTO>>>>() {
            @Override
            public void onError(Throwable throwable) {
                try {
                    onCancel();
                    String msg;
                    if (FlyTextUtils.isNullOrEmpty(throwable.getMessage())) {
                        msg = getString(R.string.error_network_connect);
                        msg = FlyTextUtils.withNetworkCode(msg, -1, -1000);
                    } else {
                        msg = throwable.getMessage();
                        msg = FlyTextUtils.withNetworkCode(msg, -1, -1000);
                    }
                    AlertDialogHelper dialogHelper = new AlertDialogHelper(getActivity());
                    dialogHelper.setMessage(msg);
                    dialogHelper.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            getActivity().onBackPressed();
                        }
                    });
                    dialogHelper.getBuilder().create().show();
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }

            @Override
            public void onSuccess(Response<WebApiCmdResponse<List<HiLifeCodeDTO>>> response) {
                onCancel();
                try {
                    AlertDialog dialog = null;
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().isResponseOK() && response.body().isDataValid()) {
                            Intent intent = new Intent(getActivity(), FMCoffeeUseCodeActivity.class);
                            intent.putExtra("OrderUseCodeFMCoffeeActivity.cachedData", couponData);
                            // The same cached coupon is sent along with the codes, under the
                            // shared cachedData key.
                            intent.putExtra("OrderUseCodeFMCoffeeActivity.hilife.barcodeData", (ArrayList) response.body().getData());
                            startActivity(intent);
                            return;
                        } else {
                            String errMsg = response.body().getMessage();
                            AlertDialogHelper helper = new AlertDialogHelper(getActivity());
                            helper.setMessage(FlyTextUtils.withNetworkCode(errMsg, response.code(), response.body().getCode()));
                            helper.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    getActivity().onBackPressed();
                                }
                            });
                            dialog = helper.getBuilder().create();
                        }
                    } else {
                        String errMsg = response.message();
                        AlertDialogHelper helper = new AlertDialogHelper(getActivity());
                        helper.setMessage(FlyTextUtils.withNetworkCode(errMsg, response.code(), -1000));
                        helper.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                getActivity().onBackPressed();
                            }
                        });
                        dialog = helper.getBuilder().create();
                    }
                    dialog.show();
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
        });
    }

    /**
     * Gift (MGM) version of requestHiLifeBarcode, which also sends the access code. Response
     * handling matches the other three requests.
     */
    private void requestHiLifeMgmBarcode(String orderGuid, int quantity, String accessToken) {
        ServiceRegistry.getInstance().orderService.getHiLifePincodeByGift(orderGuid, Integer.toString(quantity), accessToken)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<HiLifeCodeDTO>>>>() {
            @Override
            public void onError(Throwable throwable) {
                try {
                    onCancel();
                    String msg;
                    if (FlyTextUtils.isNullOrEmpty(throwable.getMessage())) {
                        msg = getString(R.string.error_network_connect);
                        msg = FlyTextUtils.withNetworkCode(msg, -1, -1000);
                    } else {
                        msg = throwable.getMessage();
                        msg = FlyTextUtils.withNetworkCode(msg, -1, -1000);
                    }
                    AlertDialogHelper dialogHelper = new AlertDialogHelper(getActivity());
                    dialogHelper.setMessage(msg);
                    dialogHelper.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            getActivity().onBackPressed();
                        }
                    });
                    dialogHelper.getBuilder().create().show();
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }

            @Override
            public void onSuccess(Response<WebApiCmdResponse<List<HiLifeCodeDTO>>> response) {
                onCancel();
                try {
                    AlertDialog dialog = null;
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().isResponseOK() && response.body().isDataValid()) {
                            Intent intent = new Intent(getActivity(), FMCoffeeUseCodeActivity.class);
                            intent.putExtra("OrderUseCodeFMCoffeeActivity.cachedData", couponData);
                            intent.putExtra("OrderUseCodeFMCoffeeActivity.hilife.barcodeData", (ArrayList) response.body().getData());
                            startActivity(intent);
                            return;
                        } else {
                            String errMsg = response.body().getMessage();
                            AlertDialogHelper helper = new AlertDialogHelper(getActivity());
                            helper.setMessage(FlyTextUtils.withNetworkCode(errMsg, response.code(), response.body().getCode()));
                            helper.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    getActivity().onBackPressed();
                                }
                            });
                            dialog = helper.getBuilder().create();
                        }
                    } else {
                        String errMsg = response.message();
                        AlertDialogHelper helper = new AlertDialogHelper(getActivity());
                        helper.setMessage(FlyTextUtils.withNetworkCode(errMsg, response.code(), -1000));
                        helper.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                getActivity().onBackPressed();
                            }
                        });
                        dialog = helper.getBuilder().create();
                    }
                    dialog.show();
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
        });
    }



    /**
     * Falls back to 0 when the key is absent; newInstance always writes a starting value.
     */
    private int getSelectCount() {
        return getArguments().getInt("selectCunt", 0);
    }

    /**
     * The page theme is stored on the fragment and later passed on to the QR fragments in
     * useCoupon.
     */
    public static CouponCountFragment newInstance(CouponDataDTO couponData, int pageTheme) {
        CouponCountFragment fragment = new CouponCountFragment();
        fragment.setPageTheme(pageTheme);
        fragment.getArguments().putSerializable(ARG_COUPON, couponData);
        fragment.getArguments().putInt("selectCunt", 1);// 預設值為1
        return fragment;
    }

    /**
     * Keeps the visible text, the stored argument and the button states in step. It uses
     * selectCountView and the buttons, so it must run only after onCreateView has set them.
     */
    private void updateSelectCount(int selectCount) {
        selectCountView.setText(String.valueOf(selectCount));
        // Storing the count in the arguments bundle, which the framework keeps when the fragment
        // is re-created, lets the selection outlive view rebuilds.
        this.getArguments().putInt("selectCunt", selectCount);
        updateButtons();
    }

    /**
     * The next screen takes the current pending count, and the current action bar title goes to
     * replaceFragment before the title switches to actionBarTitleId.
     */
    private void openFragment(Fragment fragment, int actionBarTitleId) {
        try {
            FragmentUtils.replaceFragment(getActivity(), getPendingCount(), fragment, getActionBarTitle());
            setActionBarTitleRes(actionBarTitleId);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Kept in a field so the item listener can dismiss the dialog that owns it.
     */
    private PopDialog selectCountDialog;

    /**
     * Called only with a positive count from selectCountClickListener; a count of 0 would build an
     * empty list.
     */
    private void showSelectCountDialog(int itemCount) {
        try {
            selectCountDialog = new PopDialog(getActivity());
            // Tapping outside closes the picker and leaves the stored count as it was.
            selectCountDialog.setCanceledOnTouchOutside(true);
            selectCountDialog.setTitle(R.string.coupongroup_fmcoffee_selecount_dialog_title);
            // choices are "1" .. itemCount
            String[] items = new String[itemCount];
            for (int index = 0; index < items.length; ++index) {
                items[index] = (index + 1) + "";
            }
            selectCountDialog.setItems(items, 0, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int selectedIndex, long id) {
                    // The list index is zero-based, so tapping the third entry (index 2) stores a
                    // count of 3.
                    int selectCount = selectedIndex + 1;
                    try {
                        updateSelectCount(selectCount);
                        selectCountDialog.dismiss();
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });
            if (selectCountDialog != null) {
                if (!selectCountDialog.isShowing()) {
                    selectCountDialog.show();
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Only the available count bounds the buttons; bonus units are not counted here.
     */
    private void updateButtons() {
        int availableCount = getCoupon().getAvailableCouponCount();
        // Example: with 3 available, a count of 1 enables + and disables −, a count of 3 does the
        // reverse, and a count of 2 enables both. With 1 or fewer available, both stay disabled.
        if (availableCount > 1) {
            int selectCount = getSelectCount();
            if (selectCount > 1) {
                reduceCountButton.setEnabled(true);
            } else {
                reduceCountButton.setEnabled(false);
            }
            if (selectCount < availableCount) {
                addCountButton.setEnabled(true);
            } else {
                addCountButton.setEnabled(false);
            }
        } else {
            addCountButton.setEnabled(false);
            reduceCountButton.setEnabled(false);
        }
    }

    /**
     * The coupon is deserialized from the arguments only once; later calls return the cached
     * instance.
     */
    private CouponDataDTO getCoupon() {
        if (couponData == null) {
            couponData = (CouponDataDTO) this.getArguments().getSerializable(ARG_COUPON);
        }
        return couponData;
    }

    /**
     * Non-gift family barcode request, with no access code. Its results use the same extra keys
     * and the same three-outcome handling as requestFamiCodeBarcode.
     */
    private void requestFamiBarcode(String orderGuid, int coffeeType, int quantity) {
        ServiceRegistry.getInstance().orderService.getFamiGroupBarcode(orderGuid, Integer.toString(coffeeType), Integer.toString(quantity))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<List<FamiCodeDTO>>>>() {
            @Override
            public void onError(Throwable throwable) {
                try {
                    onCancel();
                    String msg;
                    if (FlyTextUtils.isNullOrEmpty(throwable.getMessage())) {
                        msg = getString(R.string.error_network_connect);
                        msg = FlyTextUtils.withNetworkCode(msg, -1, -1000);
                    } else {
                        msg = throwable.getMessage();
                        msg = FlyTextUtils.withNetworkCode(msg, -1, -1000);
                    }
                    AlertDialogHelper dialogHelper = new AlertDialogHelper(getActivity());
                    dialogHelper.setMessage(msg);
                    dialogHelper.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            getActivity().onBackPressed();
                        }
                    });
                    dialogHelper.getBuilder().create().show();
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }

            @Override
            public void onSuccess(Response<WebApiCmdResponse<List<FamiCodeDTO>>> response) {
                onCancel();
                try {
                    AlertDialog dialog = null;

                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().isResponseOK() && response.body().isDataValid()) {
                            Intent intent = new Intent(getActivity(), FMCoffeeUseCodeActivity.class);
                            intent.putExtra("OrderUseCodeFMCoffeeActivity.cachedData", couponData);
                            intent.putExtra("OrderUseCodeFMCoffeeActivity.barcodeData", (ArrayList) response.body().getData());
                            startActivity(intent);
                            return;
                        } else {
                            String errMsg = response.body().getMessage();
                            AlertDialogHelper helper = new AlertDialogHelper(getActivity());
                            helper.setMessage(FlyTextUtils.withNetworkCode(errMsg, response.code(), response.body().getCode()));
                            helper.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    getActivity().onBackPressed();
                                }
                            });
                            dialog = helper.getBuilder().create();
                        }
                    } else {
                        String errMsg = response.message();
                        AlertDialogHelper helper = new AlertDialogHelper(getActivity());
                        helper.setMessage(FlyTextUtils.withNetworkCode(errMsg, response.code(), -1000));
                        helper.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                getActivity().onBackPressed();
                            }
                        });
                        dialog = helper.getBuilder().create();
                    }
                    dialog.show();
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Resolved before inflating, so the colour is ready when the holding-count text is
        // highlighted below.
        highlightColor = ColorUtils.getColor3(R.color.red_mgm_btn);

        View view = inflater.inflate(R.layout.order_select_code_quantity_fragment, container, false);
        setRootView(view);

        try {
            orderLabelView = (TextView) view.findViewById(R.id.tvOrderLabel);
            orderNameView = (TextView) view.findViewById(R.id.tvOrderName);
            selectCountView = (TextView) view.findViewById(R.id.btnSelectCount);
            addCountButton = (Button) view.findViewById(R.id.btnAddCount);
            reduceCountButton = (Button) view.findViewById(R.id.btnReduceCount);
            holdCountView = (TextView) view.findViewById(R.id.tvCurrentlyHoldCount);
            okButton = view.findViewById(R.id.btn_codeselectcount_ok);
            okButton.setOnClickListener(okClickListener);
            selectCountView.setOnClickListener(selectCountClickListener);
            addCountButton.setOnClickListener(addClickListener);
            reduceCountButton.setOnClickListener(reduceClickListener);

            orderNameView.setText(getCoupon().getCouponName());
            // Shows the count already stored in the arguments, so a rebuilt view shows the earlier
            // choice rather than resetting it.
            selectCountView.setText(String.valueOf(getSelectCount()));

            int availableCouponCount = getCoupon().getAvailableCouponCount();
            // Only the available count goes into this text, with no bonus units. The same
            // String.valueOf result is passed to highlightText as the part to colour; for example,
            // 3 available units colour "3".
            String holdCountString = String.format("(目前持有:%s張)", String.valueOf(availableCouponCount));
            holdCountView.setText(FlyTextUtils.highlightText(holdCountString, String.valueOf(availableCouponCount), highlightColor));

            // Runs after the count text is set, so the buttons start out matching the stored
            // count.
            updateButtons();

          // MGM coupons get a different label string above the coupon name.
          if(!getCoupon().isMgm()) {
              orderLabelView.setText(R.string.order_name);
          }else {
              orderLabelView.setText(R.string.order_name_mgm);
          }
        } catch (Exception ex) {
            // Any failure while wiring the views is logged, and the partly set-up view is still
            // returned.
            LogUtils.logException(ex);
        }

        return view;
    }

    /**
     * Default redemption path, taken from OK for every type that is not URL or coffee-barcode.
     */
    public void useCoupon() {
        try {
            // The chosen count is copied onto the coupon first; the QR screen opens only if the
            // coupon then reports a non-empty selected list, and otherwise nothing visible
            // happens.
            getCoupon().setSelectCount(getSelectCount());
            if (getCoupon().getSelectedCouponList().size() > 0) {
                // track the coupon use event
                AnalyticsTracker.trackTicketCheck(getCoupon().getCouponName(), getCoupon().getOrderGuid(), getSelectCount());
                ProgressFragment fragment;
                // DepositCoffee and B2BCoupon go to the multi-code screen, and every other type
                // reaching here goes to the single-code screen. Both receive this fragment's
                // pending count.
                if (getCoupon().getCouponType() != OrderEnums.CouponType.DepositCoffee && getCoupon().getCouponType() != OrderEnums.CouponType.B2BCoupon) {
                    fragment = CouponSingleQrFragment.newInstance(getCoupon(), getPageTheme());
                    fragment.setPendingCount(getPendingCount());
                } else {
                    fragment = CouponMultiQrFragment.newInstance(getCoupon(), getPageTheme());
                    fragment.setPendingCount(getPendingCount());
                }
                openFragment(fragment, R.string.order_detail_use);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Reported once per fragment creation, not per view rebuild.
            AnalyticsTracker.sendAppView("全家寄杯數量選擇");
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }


    }

    @Override
    public void onDestroy() {
        // The field stays null unless the gift family request was started, so the check covers the
        // other paths.
        if (famiCodeDisposable != null) {
            famiCodeDisposable.dispose();
        }
        super.onDestroy();
    }
}
