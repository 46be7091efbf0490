/*
 * Gson-mapped level of the channel category tree: a node type number and the ProductChannel nodes
 * at that level, each of which can hold further CategoryDTO levels of its own.
 */
package com.cysario.fly.deal.channel.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CategoryDTO implements Serializable {
    @SerializedName("CategoryNodes")
    private List<ProductChannel> categoryNodes;

    @SerializedName("NodeType")
    private int nodeType;

    public List<ProductChannel> getCategoryNodes() {
        return categoryNodes;
    }

    public int getNodeType() {
        return nodeType;
    }

    public void setCategoryNodes(List<ProductChannel> categoryNodes) {
        this.categoryNodes = categoryNodes;
    }

    public void setNodeType(int nodeType) {
        this.nodeType = nodeType;
    }
}
