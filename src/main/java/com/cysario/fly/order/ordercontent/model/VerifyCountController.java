/*
 * Presenter contract whose bound listener receives a CountResultDTO via LoadCallback.
 */
package com.cysario.fly.order.ordercontent.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

public interface VerifyCountController extends Presenter<VerifyCountController.VerifyCountListener> {

    interface VerifyCountListener extends LoadCallback<CountResultDTO> { }

}
