/*
 * Callbacks the issue list presenter makes to its screen: list results and errors, the news flag,
 * forwarded row selections, and member details split into complete and incomplete. All of them are
 * called on the main thread.
 */
package com.cysario.fly.crm.issue;

import com.cysario.fly.crm.model.IssueListItemDTO;
import com.cysario.fly.membercenter.model.user.UserMemberDetailDTO;
import com.cysario.fly.callback.ResultListener;

import java.util.List;

public interface IssueListView extends ResultListener {

    void showIssues(List<IssueListItemDTO> data);

    void showNewsIndicator(boolean indicated);

    void showIssueError(int httpCode, int code, String message);

    void showError(String message);

    void onIssueClicked(int type, IssueListItemDTO item);

    void onMemberDetailLoaded(UserMemberDetailDTO memberDetailDTO);

    void onMemberIncomplete(UserMemberDetailDTO memberDetailDTO);
}
