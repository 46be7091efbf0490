/*
 * Response wrapper whose isResponseOK() is true only when the inherited code equals 0.
 */
package com.cysario.fly.app.network.retrofit;

public class WebServiceCmdResponse<T> extends BaseCmdResponse<T> {

    private final int RESPONSE_OK_CODE = 0;

    public WebServiceCmdResponse() {

    }

    public boolean isResponseOK() {
        return getCode() == RESPONSE_OK_CODE;
    }


}
