/*
 * Screen operations the presenter calls. Each open method takes the group id of the membership
 * card page to open.
 */
package com.cysario.fly.myqrcode;

import com.cysario.fly.deal.product.productcontent.model.RelatedCurationDTO;
import com.cysario.fly.callback.ResultListener;

import java.util.ArrayList;

public interface QrcodeSuccessView extends ResultListener {
    void showDescription(String description);
    void showCuration(ArrayList<RelatedCurationDTO> aCurationlist);
    void goHome();
    void openDepositPage(int groupId);
    void openOfferPage(int groupId);
    void openPointPage(int groupId);
    void showGroupIdError(int groupId);
}
