package com.cysario.fly.order.csmail.model;

import java.io.Serializable;

/**
 * Answer of the customer-service mail calls of OrderService; no caller reads its fields yet.
 */
public class CSMessageCategoryDTO implements Serializable {
}
