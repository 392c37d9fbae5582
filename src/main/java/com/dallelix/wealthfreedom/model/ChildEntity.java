/*
 * Wraps a single value of any type so it can sit as a child under a GroupEntity header.
 */
package com.dallelix.wealthfreedom.model;

public class ChildEntity<T> {

    private T childData;

    public ChildEntity() {

    }

    public T getChildData() {
        return childData;
    }

    public void setChildData(T data) {
        childData = data;
    }

    public ChildEntity(T childData) {

        this.childData = childData;
    }
}
