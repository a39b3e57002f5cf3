/*
 * Gson model of a category name with a list of news strings; getNews returns null when the key is
 * absent.
 */
package com.ixtarex.bknews.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StripNews {

    @SerializedName("Category")
    private String category;
    @SerializedName("News")
    private List<String> news;

    public String getCategory() {
        return category;
    }

    public List<String> getNews() {
        return news;
    }
}
