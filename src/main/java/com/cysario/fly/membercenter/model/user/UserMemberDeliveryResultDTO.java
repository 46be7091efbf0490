/*
 * Carries only a public integer delivery id, defaulting to 0.
 */
package com.cysario.fly.membercenter.model.user;

import java.io.Serializable;

public class UserMemberDeliveryResultDTO implements Serializable {

    public int DeliveryId;
}
