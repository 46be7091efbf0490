/*
 * Defines how gift-recipient contacts are loaded for a given filter string.
 */
package com.cysario.fly.mgm.model;

import android.content.Context;

import java.util.List;

public interface ContactSource {
	List<SendGiftFriendDTO> loadContacts(Context ctx, String filter);
}
