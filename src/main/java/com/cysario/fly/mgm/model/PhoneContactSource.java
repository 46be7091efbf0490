/*
 * Reads the device's contact provider and builds gift-recipient entries for a single account name.
 * The first query collects each contact's first valid phone number. The second query adds an email
 * address only for contacts that have no phone entry yet. Both passes share one list, and
 * findContactById keeps it to one entry per contact id.
 */
package com.cysario.fly.mgm.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;

import com.cysario.fly.app.utility.FlyTextUtils;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactSource implements ContactSource {
	/**
	 * Both queries use this projection, so the email pass reads its name column through the Phone
	 * constant.
	 */
	@SuppressLint("InlinedApi")
	private static final String[] CONTACT_PROJECTION = { Phone.CONTACT_ID,
			Phone.LABEL, Phone.DISPLAY_NAME, Phone.NUMBER,
			Phone.PHOTO_THUMBNAIL_URI, RawContacts.ACCOUNT_NAME };

	/**
	 * Linear scan, so each lookup costs time proportional to the number of contacts already
	 * collected.
	 */
	private SendGiftFriendDTO findContactById(List<SendGiftFriendDTO> contacts, int id) {
		for (SendGiftFriendDTO con : contacts) {
			if (con.getContactId() == id)
				return con;
		}

		return null;
	}

	@Override
	public List<SendGiftFriendDTO> loadContacts(Context ctx, String filter) {
		List<SendGiftFriendDTO> lst = new ArrayList<SendGiftFriendDTO>();
		SendGiftFriendDTO contact = null;
		Cursor cursor = null;
		int id;
		String name, number, picture;

		try {
			// Phone numbers of the account
			cursor = ctx.getContentResolver()
					.query(Phone.CONTENT_URI, CONTACT_PROJECTION, RawContacts.ACCOUNT_NAME + "=?",
							new String[] { filter }, null);

			while (cursor.moveToNext()) {
				id = cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID));
				name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
				number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
				picture = cursor.getString(cursor.getColumnIndex(Phone.PHOTO_THUMBNAIL_URI));

				// Only the first row for a contact id is kept. A contact with two numbers
				// contributes whichever row the provider returns first.
				if (findContactById(lst, id) != null)
					continue;

				// Rows whose number fails FlyTextUtils.isPhoneNumber are skipped without recording
				// the id, so a later row for the same contact can still qualify.
				if (FlyTextUtils.isPhoneNumber(number) == false) {
					continue;
				}

				contact = new SendGiftFriendDTO();
				contact.setName(name);
				contact.setValue(number);
				contact.setIconUrl(picture);
				contact.setContactId(id);
				lst.add(contact);
			}

			// Closed before the cursor variable is reused for the email query.
			cursor.close();

			// E-mail addresses of contacts not yet listed
			cursor = ctx.getContentResolver().query(Email.CONTENT_URI,
					CONTACT_PROJECTION, RawContacts.ACCOUNT_NAME + "=?",
					new String[] { filter }, null);

			while (cursor.moveToNext()) {
				id = cursor.getInt(cursor.getColumnIndex(Email.CONTACT_ID));
				// the query asks for CONTACT_PROJECTION, whose name column is the contact's display name
				name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
				number = cursor.getString(cursor.getColumnIndex(Email.ADDRESS));
				picture = cursor.getString(cursor.getColumnIndex(Email.PHOTO_THUMBNAIL_URI));
				String accountName = cursor.getString(cursor.getColumnIndex(RawContacts.ACCOUNT_NAME));

				// Rows are compared again with the filter. Comparing with equals makes the match
				// exact and case-sensitive.
				if (accountName.equals(filter) == false)
					continue;

				// Contacts already added with a phone number are skipped, so the email pass only
				// adds contacts that had no valid phone row.
				if (findContactById(lst, id) != null)
					continue;

				contact = new SendGiftFriendDTO();
				contact.setName(name);
				contact.setValue(number);
				contact.setIconUrl(picture);
				contact.setContactId(id);
				lst.add(contact);
			}

			cursor.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return lst;
	}
}
