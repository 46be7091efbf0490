package com.cysario.fly.myrfcard.model;

import org.json.JSONArray;

/** Hears whether the server removed the member's cards of the given user card ids. */
public interface DeleteResultListener {
    void onDeleteSuccess(JSONArray deletedUserCardIds);

    void onDeleteFailure();
}
