/*
 * Names four voucher event modes, starting with None.
 */
package com.cysario.fly.deal.coupondetail.model;

public enum VoucherEventMode
{
	None,
	NoEventLimitQuantyOnlyOneTime,
	EventLimitQuantityOnlyOneTime,
	EventLimitQuantityNoUsingTimes,
}
