/*
 * Holds a result code and message. A code of exactly "00" counts as success, and a null code
 * counts as failure. The fields carry no @SerializedName, so Gson maps them by their exact field
 * names.
 */
package com.cysario.fly.e7lifepay.model;

import com.cysario.fly.app.utility.FlyTextUtils;

import java.io.Serializable;

public class VerifyResultDTO implements Serializable {

    private String Resultcode;
    private String Message;

    public boolean isVerifySuccess() {
        return Resultcode != null && Resultcode.equals("00");
    }

    /**
     * Builds text only for non-success codes. For example, code "05" with message "x" gives
     * "rc=05\nx", and a null code with an empty message gives "".
     */
    public String getErrorMessage() {
        if ("00".equals(Resultcode))
            return "";

        StringBuilder sb = new StringBuilder();

        if (!FlyTextUtils.isNullOrEmpty(Resultcode)) {
            sb.append("rc=" + Resultcode + "\n");
        }

        if (!FlyTextUtils.isNullOrEmpty(Message)) {
            sb.append(Message);
        }

        return sb.toString();
    }

    /**
     * Ignores the stored Message field and returns one of two fixed texts, chosen only by whether
     * the code is "00".
     */
    public String getMessage() {
        return buildVerifyMessage();
    }


    public String getResultcode() {
        return Resultcode == null ? "" : Resultcode;
    }

    private String buildVerifyMessage() {
        String verifyMessage;
        if ("00".equals(Resultcode)) {
            verifyMessage = "您已通過3D驗證!接下來\n請設定支付密碼，保障您的交易安全";
        } else {
            verifyMessage = "為了保障您的交易安全\n請重新確認您的驗證資料輸入無誤";
        }

        return verifyMessage;

    }

    public void setMessage(String message) {
        Message = message;
    }

    public void setResultcode(String resultcode) {
        Resultcode = resultcode;
    }
}
