/*
 * Declares a presenter-style model whose bound callback is a LoadCallback receiving a
 * TypedResponseHandler that wraps a MemberCashListDTO.
 */
package com.cysario.fly.membercash.model;

import com.cysario.fly.app.network.TypedResponseHandler;
import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

public interface MemberCashModel extends Presenter<MemberCashModel.MemberCashCallback> {
    interface MemberCashCallback extends LoadCallback<TypedResponseHandler<MemberCashListDTO>> {

    }
}
