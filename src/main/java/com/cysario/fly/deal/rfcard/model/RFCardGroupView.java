package com.cysario.fly.deal.rfcard.model;

import java.util.List;

/** A page that shows the card groups an RFCardPresenter loads (the list page, the store map). */
public interface RFCardGroupView {
    void onGroupsLoaded(List<RFCardGroupDTO> groups);

    void onLoadFailed();
}
