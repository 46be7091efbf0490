/*
 * Callbacks a channel presenter uses to drive its view: loading and end-of-list footers, failure
 * notices, the accumulated deal list, and opening a product.
 */
package com.cysario.fly.deal.channel;

import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.callback.ResultListener;

import java.util.List;
import java.util.UUID;

public interface ChannelView3 extends ResultListener
{
	void onNoMoreData();

	void hideLoading();

	void openProductDetailOrSoldOut(UUID uuid, boolean isSoldOut);

	void onLoadFailed();

	void showLoading();

	void onDataLoaded(List<ProductDTO> deals);

	void openProductDetail (UUID uuid);

}
