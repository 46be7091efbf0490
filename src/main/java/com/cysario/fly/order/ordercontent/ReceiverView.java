/*
 * Screen operations a receiver action handler calls back into: issue form, map, shipment copy.
 */
package com.cysario.fly.order.ordercontent;

import com.cysario.fly.order.model.OrderShipDTO;

public interface ReceiverView {
    void openOrderIssue(String orderGuid);

    void openMap(String storeAddr);

    void copyShipInfo(OrderShipDTO shipInfo);
}
