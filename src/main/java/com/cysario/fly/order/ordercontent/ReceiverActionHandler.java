/*
 * Passes receiver-screen actions back to a ReceiverView, choosing between copying tracking info
 * and opening an order issue.
 */
package com.cysario.fly.order.ordercontent;

import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.order.model.OrderShipDTO;

public class ReceiverActionHandler implements ReceiverActionListener {
    private ReceiverView view;

    ReceiverActionHandler(ReceiverView view) {
        this.view = view;
    }

    @Override
    public void openMap(String storeAddr) {
        view.openMap(storeAddr);
    }

    @Override
    public void queryShip(String orderGuid, OrderShipDTO shipDto) {
        // With a ship website, the number is copied and the site is offered; without one, the
        // order issue flow gets the order GUID.
        if (!FlyTextUtils.isNullOrEmpty(shipDto.getShipWebsite())) {
            view.copyShipInfo(shipDto);
        } else {
            view.openOrderIssue(orderGuid);
        }
    }
}
