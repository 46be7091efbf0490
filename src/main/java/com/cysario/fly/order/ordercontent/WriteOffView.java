/*
 * Screen callbacks for a write-off request, reporting either an error message or its result, on
 * top of ResultListener.
 */
package com.cysario.fly.order.ordercontent;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.order.ordercontent.model.WriteOffResultDTO;

public interface WriteOffView extends ResultListener{
    void writeOffError(String errorMessage);
    void showWriteOffResult(WriteOffResultDTO result);
}
