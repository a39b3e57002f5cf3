/*
 * Gson model of a category together with its news items.
 */
package com.ixtarex.bknews.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryNews {

    @SerializedName("Id")
    private String id;
    @SerializedName("CategoryName")
    private String categoryName;
    @SerializedName("News")
    private List<News> news;

    public String getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Returns null, not an empty list, when the News key is absent.
     */
    public List<News> getNews() {
        return news;
    }
}
