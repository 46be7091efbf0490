/*
 * Declares the screen a CRM issue presenter drives. It supplies a context and accepts category and
 * message lists, ticket details, errors, progress changes and input-state changes, on top of the
 * ResultListener callbacks.
 */
package com.cysario.fly.crm.communicate;

import android.content.Context;

import com.cysario.fly.crm.model.CategoryListItemDTO;
import com.cysario.fly.crm.model.CommunicateItemDTO;
import com.cysario.fly.callback.ResultListener;

import java.util.List;

public interface CrmIssueView extends ResultListener {
    Context getHostContext();

    void showCategories(List<CategoryListItemDTO> result);

    void showCommunicateList(List<CommunicateItemDTO> result);

    void showTicketDetails(String memo, String imageUrl, String url);

    void showError(String error);

    void hideProgress();

    void showProgress();

    void setSubmitEnabled(boolean enabled);

    void clearInput();
}
