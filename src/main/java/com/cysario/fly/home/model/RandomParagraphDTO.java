/*
 * A serializable, Gson-mapped holder for a list of paragraphs and two counts. The counts are kept
 * as the strings found under MatchDeepLinkCount and TotalCount, and each field has a plain getter
 * and setter.
 */
package com.cysario.fly.home.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RandomParagraphDTO implements Serializable {

    /**
     * The value is null when the JSON has no AppRandomParagraph key, so callers must check it
     * before iterating.
     */
    @SerializedName("AppRandomParagraph")
    private List<ParagraphDTO> appRandomParagraph;
    @SerializedName("MatchDeepLinkCount")
    private String matchDeepLinkCount;
    @SerializedName("TotalCount")
    private String totalCount;

    public List<ParagraphDTO> getAppRandomParagraph() {
        return appRandomParagraph;
    }

    public String getMatchDeepLinkCount() {
        return matchDeepLinkCount;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setAppRandomParagraph(List<ParagraphDTO> appRandomParagraph) {
        this.appRandomParagraph = appRandomParagraph;
    }

    public void setMatchDeepLinkCount(String matchDeepLinkCount) {
        this.matchDeepLinkCount = matchDeepLinkCount;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

}
