/*
 * Decodes a response envelope and, depending on its Code, parses the Data text either into a
 * success value of type T or into an error object of type F, decrypting it with AES first when
 * enabled. The constructor fixes both target types, setExpectedErrorCode and withDecrypt must be
 * called before the response arrives, and callers such as StatusCodeTask read the flags and
 * getters afterwards. The flags tell apart a parsed success, a success code whose data failed to
 * parse, and a parsed expected error.
 */
package com.cysario.fly.app.network;

import com.cysario.fly.app.utility.AesUtility;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.common.model.ResponseInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Response 物件組合器 - data為 String format 組合時不用轉Json.<br/>
 * 為了區分正確與錯誤資料而包裝的類別。
 * <pre>
 * {
 * 	"Code" : 0,
 * 	"Data" : { ... ...},
 * 	"Message" : ""
 * }
 * </pre>
 */
public class DataErrorResponseHandler<T, F> implements ResponseCallback {

    private Integer code = -1;
    private String message;
    private NetCodeDataMessageResponse response;
    private ResponseInfo dataVersion;

    /**
     * True only when parseData returned true for a success code.
     */
    private boolean success;
    private boolean errorParsed;
    /**
     * ended is set once any envelope is decoded; complete is set when its Code was a success code,
     * even if parsing Data then failed.
     */
    private boolean ended = false;
    private boolean complete;

    private T data;
    private F error;

    private Type dataType;  //將要解碼正確訊息的型態
    private Type errorType; //將要解碼錯誤訊息的型態
    private int expectedErrorCode = -1; //回應為此種Code時要轉換成errorType型別的錯誤物件
    private boolean decrypt = false;
    private String decryptKey;
    private String decryptIv;

    /**
     * Pass Void to skip parsing a side, JsonObject to get a raw tree, String to get a JSON-decoded
     * string; Gson decodes any other type.
     */
    public DataErrorResponseHandler(TypeToken<T> dataTypeToken, TypeToken<F> errorTypeToken) {
        this.dataType = dataTypeToken.getType();
        this.errorType = errorTypeToken.getType();
    }

    @Override
    @Deprecated
    public void onResponse(String response) {
        final Gson gson = SystemUtility.getGson();
        try {
            this.response = gson.fromJson(response, NetCodeDataMessageResponse.class);
            if (this.response != null) {
                this.code = this.response.code;
                this.message = this.response.message;
                this.dataVersion = this.response.dataVersion;

                // Here 0 and 1000 both count as success whatever the request type;
                // onResponseWithType accepts only the success code of the given type.
                if (this.code == 0 || 1000 == this.code) {
                    // With decryption on, Data is decrypted with the stored key and IV before
                    // parsing, so withDecrypt has to come before the response.
                    this.success = decrypt ? this.parseData(AesUtility.decryptAes(this.response.data, decryptKey, decryptIv)) : this.parseData(this.response.data);
                    this.complete = true;
                } else if (expectedErrorCode != -1 && expectedErrorCode == this.code) {
                    this.errorParsed = decrypt ? this.parseError(AesUtility.decryptAes(this.response.data, decryptKey, decryptIv)) : this.parseError(this.response.data);
                }
                // Also set for a code that matches neither branch, which records only code,
                // message and version.
                this.ended = true;
            }

        } catch (JsonSyntaxException jse) {
            // JsonSyntaxException must be caught before Exception, of which it is a subclass; this
            // path does not touch success, so it stays false on a fresh handler.
            LogUtils.setCrashlyticsKeyByName("JsonSyntaxException");
            LogUtils.logAndRecordMessage("response=[" + response + "]");
            LogUtils.logException(jse);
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
                this.message = this.response.message;
                this.dataVersion = this.response.dataVersion;

                // WebService needs Code 0 and WebApi needs 1000; a Default request never takes
                // this branch and can only reach the error branch.
                if ((type == NetRequestType.WebService && this.code == NetRequestType.WebService.getValue())
                        || (type == NetRequestType.WebApi && this.code == NetRequestType.WebApi.getValue())) {
                    this.success = decrypt ? this.parseData(AesUtility.decryptAes(this.response.data, decryptKey, decryptIv)) : this.parseData(this.response.data);
                    this.complete = true;
                } else if (expectedErrorCode != -1 && expectedErrorCode == this.code) {
                    this.errorParsed = decrypt ? this.parseError(AesUtility.decryptAes(this.response.data, decryptKey, decryptIv)) : this.parseError(this.response.data);
                }
                this.ended = true;
            }
        } catch (JsonSyntaxException jse) {
            LogUtils.setCrashlyticsKeyByName("JsonSyntaxException");
            LogUtils.logAndRecordMessage("response=[" + response + "]");
            LogUtils.logException(jse);
        } catch (Exception e) {
            this.success = false;
            LogUtils.logAndRecordMessage("response=[" + response + "]");
            LogUtils.logException(e);
        }
    }

    public Integer getCode() {
        // code becomes null only when the envelope had no Code, which reports Default's -1000; -1
        // means no envelope was decoded.
        return code == null ? NetRequestType.Default.getValue() : code;
    }

    public T getData() {
        return data;
    }

    public F getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public ResponseInfo getDataVersion() {
        return dataVersion;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isErrorParsed() {
        return errorParsed;
    }

    /**
     * Returns whether a value was produced; when parsing fails, data keeps its earlier value, null
     * on a fresh handler.
     */
    boolean parseData(String response) {
        // Void asks for no data, so this succeeds at once and data stays null.
        if (dataType == Void.class) {
            return true;

        } else if (dataType == JsonObject.class) {
            try {
                data = (T) new JsonParser().parse(response);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            return data != null;

        } else if (dataType == String.class) {
            try {
                final Gson gson = SystemUtility.getGson();
                // Decoding the JSON text drops the quotes the envelope kept around a string, so
                // the text "ok" yields ok; a null result returns false at once.
                data = gson.fromJson(response, dataType);
                return data != null;
            } catch (Exception e) {
                LogUtils.logAndRecordMessage("parseData cdmData=[" + response + "]");
                LogUtils.logException(e);
            }
        }

        // 字串解析失敗時再以一般方式解析
        final Gson gson = SystemUtility.getGson();
        // Reached by every type other than Void, JsonObject and String, and by a String decode
        // that threw, which is retried the same way; null Data text gives false.
        if (response != null) {
            try {
                data = gson.fromJson(response, dataType);
            } catch (Exception e) {
                LogUtils.logAndRecordMessage("parseData cdmData=[" + response + "]");
                LogUtils.logException(e);
            }
            return data != null;
        }
        return false;
    }

    /**
     * Mirrors parseData for the error side, filling error according to errorType.
     */
    boolean parseError(String response) {
        if (errorType == Void.class) {
            return true;

        } else if (errorType == JsonObject.class) {
            try {
                error = (F) new JsonParser().parse(response);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            return error != null;

        } else if (errorType == String.class) {
            try {
                final Gson gson = SystemUtility.getGson();
                error = gson.fromJson(response, errorType);
                return error != null;
            } catch (Exception e) {
                LogUtils.logAndRecordMessage("parseData cdmData=[" + response + "]");
                LogUtils.logException(e);
            }
        }

        // 字串解析失敗時再以一般方式解析
        final Gson gson = SystemUtility.getGson();
        if (response != null) {
            try {
                error = gson.fromJson(response, errorType);
            } catch (Exception e) {
                LogUtils.logAndRecordMessage("parseErrorData cdmData=[" + response + "]");
                LogUtils.logException(e);
            }
            return error != null;
        }
        return false;
    }

    /**
     * The default -1 turns the error branch off, so error data is parsed only after the server's
     * error code is set here.
     */
    public void setExpectedErrorCode(int expectedErrorCode) {
        this.expectedErrorCode = expectedErrorCode;
    }

    /**
     * True when a success code arrived even though its data failed to parse; StatusCodeTask then
     * reports success with null data.
     */
    public boolean isFinished() {
        return ended && complete;
    }

    /**
     * Turns on AES decryption of Data for both branches and returns this, as a raw type, for
     * chaining.
     */
    public DataErrorResponseHandler withDecrypt(String key, String iv) {
        this.decrypt = true;
        this.decryptKey = key;
        this.decryptIv = iv;
        return this;
    }
}
