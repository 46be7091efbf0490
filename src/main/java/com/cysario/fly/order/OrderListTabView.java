/*
 * Screen callbacks the presenter drives; onResult and onCancel, inherited from ResultListener,
 * mark a load starting and finishing, as the tab fragment implements them.
 */
package com.cysario.fly.order;

import androidx.fragment.app.DialogFragment;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.order.model.MemberOrderListItemDTO;

import java.util.List;

public interface OrderListTabView extends ResultListener{
    void showAlertDialog(DialogFragment dialog);

    void openOrderDetail(MemberOrderListItemDTO order);

    void showOrders(List<MemberOrderListItemDTO> data);

    void showError(int httpCode, int errorCode, String errorMessage);

    void showReload();

    void hideReload();
}
