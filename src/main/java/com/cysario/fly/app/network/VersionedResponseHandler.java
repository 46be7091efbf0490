/*
 * Adds access to the envelope's version info; getDataVersion needs a decoded response, because
 * getResponse is null before one arrives.
 */
package com.cysario.fly.app.network;

import com.cysario.fly.common.model.ResponseInfo;
import com.google.gson.reflect.TypeToken;

public class VersionedResponseHandler<T> extends TypedResponseHandler {

    public VersionedResponseHandler(TypeToken typeToken) {
        super(typeToken);
    }


    public ResponseInfo getDataVersion() {
        return getResponse().dataVersion;
    }
}
