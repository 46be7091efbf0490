/*
 * Base handler that decodes raw response text into a NetCodeDataMessageResponse and passes its
 * Data text to the subclass's parseData. Success needs both a success code and a parseData result
 * of true. Any failure, including a malformed body, leaves success false and logs the raw text.
 */
package com.cysario.fly.app.network;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.google.gson.Gson;

public abstract class BaseResponseHandler implements ResponseCallback {

    private Integer code = -1;
    private NetCodeDataMessageResponse response;

    private boolean success;

    @Override
    public void onResponse(String response) {
        final Gson gson = SystemUtility.getGson();
        try {
            this.response = gson.fromJson(response, NetCodeDataMessageResponse.class);
            if (this.response != null) {
                // A null Code becomes null here, and the comparison below then throws while
                // unboxing it, so it ends in the catch with success false.
                this.code = this.response.code;
                String message = this.response.message;

                // 0 and 1000 are the success codes of WebService and WebApi; any other code leaves
                // success at its previous value, false on a fresh handler.
                if (this.code == 0 || 1000 == this.code) {
                    this.success = this.parseData(this.response.data);
                }
            }
        } catch (Exception e) {
            this.success = false;
            LogUtils.logAndRecordMessage("response=[" + response + "]");
            LogUtils.logException(e);
        }
    }

    @Override
    public void onResponseWithType(String response, NetRequestType type) {
        final Gson gson = SystemUtility.getGson();
        try {
            this.response = gson.fromJson(response, NetCodeDataMessageResponse.class);
            if (this.response != null) {
                this.code = this.response.code;
                String message = this.response.message;

                // Only WebService and WebApi have a success branch, so a Default request never
                // reaches parseData.
                if ((type == NetRequestType.WebService && this.code == NetRequestType.WebService.getValue())
                        || (type == NetRequestType.WebApi && this.code == NetRequestType.WebApi.getValue())) {
                    this.success = this.parseData(this.response.data);
                }
            }
        } catch (Exception e) {
            this.success = false;
            LogUtils.logAndRecordMessage("response=[" + response + "]");
            LogUtils.logException(e);
        }
    }

    public Integer getCode() {
        return code == null ? -1 : code;
    }

    public NetCodeDataMessageResponse getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return success;
    }
    abstract boolean parseData(String response);
}
