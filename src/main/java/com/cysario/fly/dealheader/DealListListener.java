package com.cysario.fly.dealheader;

import com.cysario.fly.data.model.DealErrorInfo;

/** Listener of a DealListHeader: its loads and the error events it forwards to the page. */
public interface DealListListener {
    void onLoadFinished();

    void onDataChanged();

    void forwardEvent(DealErrorInfo errorInfo);
}
