/*
 * Gson model of a news item as loaded for editing: text fields, a category id and four attachment
 * lists.
 */
package com.ixtarex.bknews.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EditNews {

    /**
     * NewsId, Content and CategoryId read as "" when their keys are absent; Title and Slug are
     * null then.
     */
    @SerializedName("NewsId")
    private String newsId = "";
    @SerializedName("Title")
    private String title;
    @SerializedName("Slug")
    private String slug;
    @SerializedName("Content")
    private String content = "";
    @SerializedName("CategoryId")
    private String categoryId = "";
    @SerializedName("Images")
    private List<NewsAttachment> images;
    @SerializedName("Videos")
    private List<NewsAttachment> videos;
    @SerializedName("Audios")
    private List<NewsAttachment> audios;
    @SerializedName("Docs")
    private List<NewsAttachment> docs;

    public String getNewsId() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public String getSlug() {
        return slug;
    }

    public String getContent() {
        return content;
    }

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Each attachment getter returns a new empty list when its key is absent. Callers can iterate
     * without null checks, but anything added to that list is lost.
     */
    public List<NewsAttachment> getImages() {
        return images == null ? new ArrayList<>() : images;
    }

    public List<NewsAttachment> getVideos() {
        return videos == null ? new ArrayList<>() : videos;
    }

    public List<NewsAttachment> getAudios() {
        return audios == null ? new ArrayList<>() : audios;
    }

    public List<NewsAttachment> getDocs() {
        return docs == null ? new ArrayList<>() : docs;
    }
}
