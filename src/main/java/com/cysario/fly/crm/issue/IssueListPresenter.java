/*
 * The operations the issue list screen asks of its presenter: loading the list, forwarding a row
 * selection, and loading member details.
 */
package com.cysario.fly.crm.issue;

import com.cysario.fly.crm.model.IssueListItemDTO;
import com.cysario.fly.mvp.BasePresenter;

public interface IssueListPresenter extends BasePresenter {

    void loadIssues();

    void forwardIssueClick(int type, IssueListItemDTO item);

    void loadMemberInfo();
}
