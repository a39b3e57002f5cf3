/*
 * Gson model of one node in the category tree; each node holds its children as the same type, to
 * any depth.
 */
package com.ixtarex.bknews.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Category {

    @SerializedName("Id")
    private int id;
    @SerializedName("CategoryName")
    private String categoryName;
    @SerializedName("Child")
    private List<Category> child;

    public int getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<Category> getChild() {
        // A leaf gets a new empty list on each call, so adding to the result does not change the
        // node.
        return child == null ? new ArrayList<>() : child;
    }
}
