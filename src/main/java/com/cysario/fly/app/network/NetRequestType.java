/*
 * Default's -1000 matches neither success code and is what DataErrorResponseHandler.getCode
 * reports for a missing Code.
 */
package com.cysario.fly.app.network;

/**
 * 請求類型，WebService與WebApi的值為該類型回應成功時的Code
 */
public enum NetRequestType {
    WebService(0),
    WebApi(1000),
    Default(-1000);

    int mValue;

    NetRequestType(int aValue) {
        mValue = aValue;
    }

    public int getValue() {
        return mValue;
    }
}
