/*
 * Handles the ATM input tap by sending a fixed analytics event and then asking the view to open
 * the ATM input screen. The two steps sit in separate try blocks, so an exception from analytics
 * does not stop the navigation.
 */
package com.cysario.fly.order.refundatm;

import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;

public class AtmRefundPresenterImpl implements AtmRefundPresenter {
    private AtmRefundView view;

    public AtmRefundPresenterImpl(AtmRefundView view){
        this.view = view;
    }
    @Override
    public void onAtmInputClick() {
        try{
            AnalyticsTracker.sendEventNoParams("ATM退款申請","填寫退款帳戶資料");
        }catch(Exception ex){LogUtils.logException(ex);}
        try{
            view.openAtmInput();
        }catch(Exception ex){LogUtils.logException(ex);}
    }
}
