/*
 * Callback through which a card-preview load or send reports its outcome: separate methods carry
 * each loaded piece of data and each error message, and one signals that loading has finished.
 */
package com.cysario.fly.mgm.card;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.mgm.card.model.CardShowDTO;
import com.cysario.fly.mgm.card.model.CardStyleDTO;
import com.cysario.fly.mgm.model.SendGiftPostDTO;

import java.util.List;

public interface CardPreviewCallback extends ResultListener {
	void onCardLoaded(CardShowDTO data);

	void onSendError(String message);

	void onCardStylesLoaded(List<CardStyleDTO> data);

	void onFbOrLineLoaded(boolean data);

	void onSendDataLoaded(SendGiftPostDTO data, CardShowDTO cardData);

	void onLoadError(String message);

	void onLoadComplete();
}
