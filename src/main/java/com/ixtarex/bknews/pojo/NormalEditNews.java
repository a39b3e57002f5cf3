/*
 * Gson model with the same keys as EditNews, except that every value, attachments included, is a
 * plain String.
 */
package com.ixtarex.bknews.pojo;

import com.google.gson.annotations.SerializedName;

public class NormalEditNews {

    /**
     * Every field starts as "", so a key missing from the JSON reads as "" rather than null.
     */
    @SerializedName("Title")
    private String title = "";
    @SerializedName("Content")
    private String content = "";
    @SerializedName("CategoryId")
    private String categoryId = "";
    @SerializedName("Images")
    private String images = "";
    @SerializedName("Videos")
    private String videos = "";
    @SerializedName("Audios")
    private String audios = "";
    @SerializedName("Docs")
    private String docs = "";

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getImages() {
        return images;
    }

    public String getVideos() {
        return videos;
    }

    public String getAudios() {
        return audios;
    }

    public String getDocs() {
        return docs;
    }
}
