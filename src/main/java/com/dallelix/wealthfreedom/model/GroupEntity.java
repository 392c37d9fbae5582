/*
 * Pairs a header string with a list of ChildEntity wrappers, forming one group of a two-level
 * structure. The list is stored by reference, so later changes to it show through getChildren.
 */
package com.dallelix.wealthfreedom.model;

import java.util.List;

public class GroupEntity<T> {

    private String header;
    private List<ChildEntity<T>> children;

    public GroupEntity() {

    }

    public List<ChildEntity<T>> getChildren() {
        return children;
    }

    public String getHeader() {
        return header;
    }

    public void setChildren(List<ChildEntity<T>> children) {
        this.children = children;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public GroupEntity(String header, List<ChildEntity<T>> children) {
        this.header = header;
        this.children = children;
    }
}
