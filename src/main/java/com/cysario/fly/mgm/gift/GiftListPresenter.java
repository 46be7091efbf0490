/*
 * Defines what the gift list screen can ask of its presenter: filtering by status, refreshing, and
 * actions on a gift chosen by position.
 */
package com.cysario.fly.mgm.gift;

import com.cysario.fly.callback.Runnable2;
import com.cysario.fly.mgm.receive.model.GiftStatusEnum;

public interface GiftListPresenter extends Runnable2 {
	void loadByStatus(GiftStatusEnum status);
	void refreshList();
	void shareGift(int position);
	void returnGift(int position);
	void openGiftDetail(int position);
	void giveGift(int position);
	void useGift(int position);
	void onLoadFailed();
}
