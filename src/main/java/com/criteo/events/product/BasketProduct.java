package com.criteo.events.product;

import android.util.Log;

/**
 * Holds a Product built from the item and price, plus the quantity as passed in.
 */
public class BasketProduct {

	private final Product b;
	private final int a;

	public BasketProduct(String item, double price, int quantity) {
		this.b = new Product(item, price);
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
		return this.b.getPrice();
	}

	public String b() {
		return this.b.getId();
	}

	public int c() {
		return a;
	}

}
