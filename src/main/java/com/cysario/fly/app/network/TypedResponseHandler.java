/*
 * Parses the Data text of a decoded envelope into the type given by the TypeToken and keeps it for
 * getData; BaseResponseHandler supplies the envelope decoding and the success rules.
 */
package com.cysario.fly.app.network;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Response 物件組合器 - data為Json format
 * <pre>
 * {
 * 	"Code" : 0,
 * 	"Data" : {
 * 		... ..
 *  },
 * 	"Message" : ""
 * }
 * </pre>
 */
public class TypedResponseHandler<T> extends BaseResponseHandler implements ResponseCallback {

    private T data;
    final Type type;

    public TypedResponseHandler(TypeToken<T> typeToken) {
        type = typeToken.getType();
    }

    @Override
    public boolean parseData(String response) {
        // Void needs no data and JsonObject is parsed as a tree; String is returned as the raw
        // text, so a quoted JSON string keeps its quotes, unlike in DataErrorResponseHandler,
        // which decodes it.
        if (type == Void.class) {
            return true;
        } else if (type == JsonObject.class) {
            try {
                data = (T) new JsonParser().parse(response);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            return data != null;
        } else if (type == String.class) {
            data = (T) response;

            return response != null;
        } else {
            // Other types go through Gson; on any failure data keeps its earlier value, null on a
            // fresh handler, and the result follows from that.
            final Gson gson = SystemUtility.getGson();
            if (response != null) {
                try {
                    data = gson.fromJson(response, type);
                } catch (JsonSyntaxException jse) {
                    LogUtils.setCrashlyticsKeyByName("JsonSyntaxException");
                    LogUtils.logAndRecordMessage("response=[" + response + "]");
                    LogUtils.logException(jse);
                } catch (Exception e) {
                    LogUtils.logAndRecordMessage("cdmData=[" + response + "]");
                    LogUtils.logException(e);
                }
                return data != null;
            }
            return false;
        }
    }

    /**
     * Null until a parse succeeds, and always null for Void.
     */
    public T getData() {
        return data;
    }

}
