/*
 * Maps the five card-list sort orders to int codes 0 to 4; getState finds a code by value and
 * returns Hot for any unmatched code.
 */
package com.cysario.fly.myrfcard.model;

public enum MyRFCardSequenceEnum {
	Hot(0), Distance(1), Latest(2), MyOrder(3), Discounts(4);
	private int mValue;

	private MyRFCardSequenceEnum(int value) {
		mValue = value;
	}

	public int getValue() {
		return mValue;
	}

	public static MyRFCardSequenceEnum getState(int id) {
		for (MyRFCardSequenceEnum q : MyRFCardSequenceEnum.values()) {
			if (id == q.getValue()) {
				return q;
			}
		}
		return Hot;
	}
}
