package com.teldebex.e7plife.common.account;

/** Hears that AccountLoginHelper's login went through. */
public interface AccountHelperListener {
    void onHelperDone();
}
