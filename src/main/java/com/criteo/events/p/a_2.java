package com.criteo.events.p;

import android.util.Log;

/**
 * Holds a b_2 built from the item and price, plus the quantity as passed in.
 */
public class a_2 {

	private final b_2 b;
	private final int a;

	public a_2(String item, double price, int quantity) {
		this.b = new b_2(item, price);
		// A quantity below 1 is only logged. It is still stored and returned by c().
		this.a = d(quantity);
	}

	// Only logs an invalid quantity, the value is kept as given
	private int d(int quantity) {
		if (quantity < 1) {
			Log.e("[Criteo]", "Argument quantity must be greater than zero");
		}
		return quantity;
	}

	public double a() {
		return this.b.a();
	}

	public String b() {
		return this.b.b();
	}

	public int c() {
		return a;
	}

}
