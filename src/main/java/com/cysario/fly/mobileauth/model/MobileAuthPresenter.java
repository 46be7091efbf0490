package com.cysario.fly.mobileauth.model;

import com.cysario.fly.callback.Releasable;
import com.cysario.fly.callback.RequestCallback;

/**
 * 手機認證資料處理介面
 */
public interface MobileAuthPresenter  extends Releasable{
    /**
     * 手機認證回呼介面
     * */
    interface Listener extends RequestCallback<SmsSendStatus,Void>
    {
    }
}
