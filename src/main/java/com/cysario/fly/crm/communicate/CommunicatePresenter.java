/*
 * Contract the conversation screen uses to load user info, categories and conversation history,
 * and to build issue requests from the state it collects. Reference setters must run before loads
 * that may retry.
 */
package com.cysario.fly.crm.communicate;

import com.cysario.fly.callback.Runnable2;
import com.cysario.fly.crm.model.CRMIssueType;
import com.cysario.fly.crm.model.CategoryListItemDTO;
import com.cysario.fly.crm.model.CreateIssueRequest;
import com.cysario.fly.crm.model.CreateOrderIssueRequest;

public interface CommunicatePresenter extends Runnable2 {
    void selectCategory(CategoryListItemDTO selectedCategory);

    void loadUserInfo();

    void loadByServiceNo(String serviceNo);

    void loadByOrderGuid(String orderGuid);

    void requestCategories(CRMIssueType type);

    CreateIssueRequest buildIssueRequest();

    CreateOrderIssueRequest buildOrderIssueRequest();

    void setServiceNo(String serviceNo);

    void setOrderGuid(String getOrderGuid);
}
