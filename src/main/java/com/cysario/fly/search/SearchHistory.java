/*
 * Stores recent search keywords, newest first and at most nine, as one '&'-joined string under
 * "SEARCH_HISTORY" in the default SharedPreferences; getInstance reuses the object built from the
 * first Context passed.
 */
package com.cysario.fly.search;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchHistory {
	private static SearchHistory instance;

	private SharedPreferences preferences;

	public SearchHistory(Context cxt) {
		preferences = PreferenceManager.getDefaultSharedPreferences(cxt);
	}

	public static SearchHistory getInstance(Context cxt) {
		if (instance == null) {
			instance = new SearchHistory(cxt);
		}
		return instance;
	}

	public void addKeyword(String keyword) {
		// '&' is the separator, so such a keyword would split apart on reading; it is not stored.
		if (keyword.contains("&")) {
			return;
		}
		ArrayList<String> keywords = getKeywords();
		// Only a new keyword on a full list drops the oldest entry; a repeated keyword just moves
		// to the front, so the count stays at most nine.
		if (keywords.size() >= 9 && !keywords.contains(keyword)) {
			keywords.remove(keywords.size() - 1);
		}

		String result = keyword;
		// Rebuilds the string newest first, skipping the added keyword's old copy: stored "b&a"
		// plus "a" gives "a&b".
		for (int i = 0; i < keywords.size(); i++) {
			if (keyword.equals(keywords.get(i)) == false) {
				result = result + "&" + keywords.get(i);
			}
		}
		preferences.edit().putString("SEARCH_HISTORY", result).apply();
	}

	public ArrayList<String> getKeywords() {
		String raw = preferences.getString("SEARCH_HISTORY", "");
		if (raw.isEmpty()) {
			return new ArrayList<String>();
		} else {
			String[] terms;
			try {
				terms = raw.split("&");
			} catch (Exception exception) {
				return new ArrayList<String>();
			}
			return new ArrayList<String>(Arrays.asList(terms));
		}
	}

	public void clearKeywords() {
		preferences.edit().remove("SEARCH_HISTORY").apply();
	}
}
