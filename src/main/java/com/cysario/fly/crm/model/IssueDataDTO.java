/*
 * Gson holder for an issue list response: the IssueListItemDTO entries under "IssueList" and a
 * "News" flag, both stored and returned without checks.
 */
package com.cysario.fly.crm.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class IssueDataDTO implements Serializable {
    @SerializedName("IssueList")
    private List<IssueListItemDTO> issueList;

    /**
     * Primitive boolean, so a missing "News" key reads as false.
     */
    @SerializedName("News")
    private boolean news;

    public List<IssueListItemDTO> getIssueList() {
        return issueList;
    }

    public boolean isNews() {
        return news;
    }

    public void setIssueList(List<IssueListItemDTO> issueList) {
        this.issueList = issueList;
    }

    public void setNews(boolean news) {
        this.news = news;
    }

}
