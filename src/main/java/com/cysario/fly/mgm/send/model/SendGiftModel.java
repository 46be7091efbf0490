package com.cysario.fly.mgm.send.model;

import com.cysario.fly.callback.Releasable;

/**
 * 送禮模組
 */
public interface SendGiftModel extends Releasable {
}
