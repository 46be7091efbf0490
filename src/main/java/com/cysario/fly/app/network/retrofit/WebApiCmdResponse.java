/*
 * Response wrapper whose isResponseOK() is true only when the inherited code equals 1000.
 */
package com.cysario.fly.app.network.retrofit;

public class WebApiCmdResponse<T> extends BaseCmdResponse<T> {
    private final int RESPONSE_OK_CODE = 1000;

    public WebApiCmdResponse(){

    }

    public boolean isResponseOK() {
        return getCode() == RESPONSE_OK_CODE;
    }
}
