/*
 * Creates data-binding objects for this app's layouts. The static block fills sLookUp, which maps
 * each layout resource id to a small local number. getDataBinder looks up that number, checks that
 * the root view's tag names the same layout, and builds the matching binding class. A layout that
 * is not in sLookUp gets null, which tells the caller this mapper does not handle it.
 * collectDependencies adds the library's base-adapters mapper, so its adapters are registered
 * along with this one.
 */
package com.teldebex.e7plife;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.teldebex.e7plife.binding.BaseToolbarActivityBinding;
import com.teldebex.e7plife.binding.DialogShipHistoryBinding;
import com.teldebex.e7plife.binding.LoginButtonBinding;
import com.teldebex.e7plife.binding.LoginFragmentBinding;
import com.teldebex.e7plife.binding.LoginForgotPasswordLayoutBinding;
import com.teldebex.e7plife.binding.LoginForgotPasswordSelectLayoutBinding;
import com.teldebex.e7plife.binding.LoginInputFragmentBinding;
import com.teldebex.e7plife.binding.LoginLogoBinding;
import com.teldebex.e7plife.binding.OrderWriteOffResultBinding;
import com.teldebex.e7plife.binding.OrderWriteOffSelectQuantityBinding;
import com.teldebex.e7plife.binding.QrScannerBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {


    /**
     * The local ids run from 1 to 11 and must stay above zero, because SparseIntArray.get returns
     * 0 for a missing key and getDataBinder reads 0 as "not handled".
     */
    private static final int LAYOUT_BASETOOLBARACTIVITY = 1;

    private static final int LAYOUT_DIALOGSHIPHISTORY = 2;

    private static final int LAYOUT_LOGINFORGOTPASSWORDLAYOUT = 3;

    private static final int LAYOUT_LOGINFORGOTPASSWORDSELECTLAYOUT = 4;

    private static final int LAYOUT_LOGININPUTFRAGMENT = 5;

    private static final int LAYOUT_LOGINMAINFRAGMENT = 6;

    private static final int LAYOUT_LOGINOPTIONFRAGMENT = 7;

    private static final int LAYOUT_LOGINPAYEZFRAGMENT = 8;

    private static final int LAYOUT_MYQRCODESCANNERFRAGMENT = 9;

    private static final int LAYOUT_ORDERWRITEOFFRESULTFRAGMENT = 10;

    private static final int LAYOUT_ORDERWRITEOFFSELECTQUANTITYFRAGMENT = 11;

    /**
     * Keys are R.layout resource ids and values are the local ids above. The initial capacity of
     * 11 matches the eleven puts below.
     */
    private static final SparseIntArray sLookUp = new SparseIntArray(11);

    static {
        // Each put pairs a layout with a switch case in getDataBinder. A layout added here with no
        // matching case falls through the switch and gets null.
        sLookUp.put(R.layout.base_toolbar_activity, LAYOUT_BASETOOLBARACTIVITY);
        sLookUp.put(R.layout.dialog_ship_history, LAYOUT_DIALOGSHIPHISTORY);
        sLookUp.put(R.layout.login_forgot_password_layout, LAYOUT_LOGINFORGOTPASSWORDLAYOUT);
        sLookUp.put(R.layout.login_forgot_password_select_layout, LAYOUT_LOGINFORGOTPASSWORDSELECTLAYOUT);
        sLookUp.put(R.layout.login_input_fragment, LAYOUT_LOGININPUTFRAGMENT);
        sLookUp.put(R.layout.login_main_fragment, LAYOUT_LOGINMAINFRAGMENT);
        sLookUp.put(R.layout.login_option_fragment, LAYOUT_LOGINOPTIONFRAGMENT);
        sLookUp.put(R.layout.login_payez_fragment, LAYOUT_LOGINPAYEZFRAGMENT);
        sLookUp.put(R.layout.myqrcode_scanner_fragment, LAYOUT_MYQRCODESCANNERFRAGMENT);
        sLookUp.put(R.layout.order_write_off_result_fragment, LAYOUT_ORDERWRITEOFFRESULTFRAGMENT);
        sLookUp.put(R.layout.order_write_off_select_quantity_fragment, LAYOUT_ORDERWRITEOFFSELECTQUANTITYFRAGMENT);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // For example, R.layout.login_main_fragment maps to 6. The tag must then be
        // "layout/login_main_fragment_0", and the result is a LoginFragmentBinding.
        int localizedLayoutId = sLookUp.get(layoutId);
        if(localizedLayoutId > 0) {
            // The tag is checked only for known layouts; an unknown layout id skips this and
            // returns null. A known layout whose root has no tag is an error, not a miss.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_BASETOOLBARACTIVITY: {
                    // The tag must match exactly. Any other tag on a known layout throws
                    // IllegalArgumentException and includes the tag it received.
                    if("layout/base_toolbar_activity_0".equals(tag)) {
                        return new BaseToolbarActivityBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for base_toolbar_activity is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGSHIPHISTORY: {
                    if("layout/dialog_ship_history_0".equals(tag)) {
                        return new DialogShipHistoryBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_ship_history is invalid. Received: " + tag);
                }
                case  LAYOUT_LOGINFORGOTPASSWORDLAYOUT: {
                    if("layout/login_forgot_password_layout_0".equals(tag)) {
                        return new LoginForgotPasswordLayoutBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for login_forgot_password_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_LOGINFORGOTPASSWORDSELECTLAYOUT: {
                    if("layout/login_forgot_password_select_layout_0".equals(tag)) {
                        return new LoginForgotPasswordSelectLayoutBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for login_forgot_password_select_layout is invalid. Received: " + tag);
                }
                case  LAYOUT_LOGININPUTFRAGMENT: {
                    if("layout/login_input_fragment_0".equals(tag)) {
                        return new LoginInputFragmentBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for login_input_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_LOGINMAINFRAGMENT: {
                    if("layout/login_main_fragment_0".equals(tag)) {
                        // For login_main_fragment, the binding built is LoginFragmentBinding, so
                        // the class name here does not follow the layout name.
                        return new LoginFragmentBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for login_main_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_LOGINOPTIONFRAGMENT: {
                    if("layout/login_option_fragment_0".equals(tag)) {
                        // For login_option_fragment, the binding built is LoginLogoBinding.
                        return new LoginLogoBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for login_option_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_LOGINPAYEZFRAGMENT: {
                    if("layout/login_payez_fragment_0".equals(tag)) {
                        // For login_payez_fragment, the binding built is LoginButtonBinding.
                        return new LoginButtonBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for login_payez_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_MYQRCODESCANNERFRAGMENT: {
                    if("layout/myqrcode_scanner_fragment_0".equals(tag)) {
                        return new QrScannerBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for myqrcode_scanner_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_ORDERWRITEOFFRESULTFRAGMENT: {
                    if("layout/order_write_off_result_fragment_0".equals(tag)) {
                        return new OrderWriteOffResultBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for order_write_off_result_fragment is invalid. Received: " + tag);
                }
                case  LAYOUT_ORDERWRITEOFFSELECTQUANTITYFRAGMENT: {
                    if("layout/order_write_off_select_quantity_fragment_0".equals(tag)) {
                        return new OrderWriteOffSelectQuantityBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for order_write_off_select_quantity_fragment is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when sLookUp has no entry for layoutId, because every known case either
        // returns a binding or throws.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = sLookUp.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
