package com.cysario.fly.pay;

import com.cysario.fly.pay.model.SubProductDTO;

/**
 * The host of SubProductsFragment hears here which plan the user tapped.
 */
public interface SubProductSelectListener {
	void onSubProductSelected(SubProductDTO selected);
}
