package com.dallelix.wealthfreedom.model;

import java.io.Serializable;

/**
 * One investment proverb: its id, text and the person it is attributed to. AppApiWrapper fills it
 * from the "data" object of the proverb response, and InvestProverbsDialog shows it.
 */
public class InvestProverbsInfo implements Serializable {

    // 主键
    private int id;
    // 名言内容
    private String content;
    // 出处
    private String owner;

    public String getContent() {
        return content;
    }

    public int getId() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    @Override
    public String toString() {
        return "InvestProverbsInfo{" +
                "id=" + id +
                ", content='" + content + '\'' +
                ", owner='" + owner + '\'' +
                '}';
    }
}
