/*
 * Gson model of a titled group of news items.
 */
package com.ixtarex.bknews.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Attribute {

    @SerializedName("Id")
    private String id;
    @SerializedName("Title")
    private String title;
    @SerializedName("News")
    private List<News> news;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Unlike the list getters in News, this returns null when the News key is absent.
     */
    public List<News> getNews() {
        return news;
    }
}
