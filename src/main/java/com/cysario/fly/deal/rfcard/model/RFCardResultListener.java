package com.cysario.fly.deal.rfcard.model;

import java.util.List;

/** Told of each card group load for the list page's header pager, or of its error message. */
public interface RFCardResultListener {
    void onGroupsReceived(List<RFCardGroupDTO> groups);

    void onError(String errorMessage);
}
