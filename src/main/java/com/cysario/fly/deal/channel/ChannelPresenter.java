/*
 * Commands a channel list view sends to its presenter: deal clicks, clearing paging state, and
 * loading the first or next page for a filter.
 */
package com.cysario.fly.deal.channel;

import com.cysario.fly.common.FilterSelections;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.callback.Runnable2;

public interface ChannelPresenter extends Runnable2
{
	void onClickDeal(ProductDTO product);

	void reset();

	void loadMore(FilterSelections filter);

	void loadPage(FilterSelections filter, int itemCount);

}
