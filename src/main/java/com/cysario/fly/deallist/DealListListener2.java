/*
 * Callbacks for the single listener of a DealListHeaderHelper; its applySelections calls
 * onLoadComplete.
 */
package com.cysario.fly.deallist;

import com.cysario.fly.data.model.DealErrorInfo;

/** Listener of a DealListHeaderHelper. */
public interface DealListListener2 {
    void onLoadComplete();

    void onError(DealErrorInfo errorInfo);

    void refreshList();
}
