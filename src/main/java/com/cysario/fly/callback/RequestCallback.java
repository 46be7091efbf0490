package com.cysario.fly.callback;

import com.cysario.fly.common.model.ResponseInfo;

/**
 * Hears how one request to the app's server ended (see StatusCodeTask).
 * onSuccess: the answer's Code, its Data (T), its Message and the data version it carried.
 * onFailure: the HTTP status, the answer's Code, its error data (F) and its Message.
 */
public interface RequestCallback<T, F> {
    void onSuccess(int code, T data, String message, ResponseInfo version);

    void onFailure(int httpStatus, int code, F error, String message);
}
