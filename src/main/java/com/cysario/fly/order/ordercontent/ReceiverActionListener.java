/*
 * Actions the receiver screen forwards: showing a store on a map, and querying a shipment.
 */
package com.cysario.fly.order.ordercontent;

import com.cysario.fly.order.model.OrderShipDTO;

public interface ReceiverActionListener {
    void openMap(String storeAddr);
    void queryShip(String orderGuid, OrderShipDTO shipDto);
}
