/*
 * Gson model of one news item, the element type of the favourite, bookmark and detail lists that
 * AppConstant shares.
 */
package com.ixtarex.bknews.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class News {

    @SerializedName("Id")
    private String id;
    @SerializedName("Title")
    private String title;
    @SerializedName("Slug")
    private String slug;
    @SerializedName("Content")
    private String content;
    @SerializedName("ThumbImg")
    private String thumbImg;
    /**
     * The three media lists are null when absent. Their getters then return a new empty list, so
     * adding to the result does not change the item.
     */
    @SerializedName("NewsImg")
    private List<String> newsImg;
    @SerializedName("NewsVideo")
    private List<String> newsVideo;
    @SerializedName("NewsAudio")
    private List<String> newsAudio;
    /**
     * The "" default covers an absent key. An explicit JSON null overwrites it, which the getter's
     * own null check handles.
     */
    @SerializedName("YoutubeUrl")
    private String youtubeUrl = "";
    @SerializedName("EntBy")
    private String entBy;
    @SerializedName("EntDt")
    private String entDt;
    @SerializedName("ModDt")
    private String modDt;

    public String getId() {
        return id;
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

    public String getThumbImg() {
        return thumbImg;
    }

    public List<String> getNewsImg() {
        return newsImg == null ? new ArrayList<>() : newsImg;
    }

    public List<String> getNewsVideo() {
        return newsVideo == null ? new ArrayList<>() : newsVideo;
    }

    public List<String> getNewsAudio() {
        return newsAudio == null ? new ArrayList<>() : newsAudio;
    }

    public String getYoutubeUrl() {
        return youtubeUrl == null ? "" : youtubeUrl;
    }

    public String getEntBy() {
        return entBy;
    }

    public String getEntDt() {
        return entDt;
    }

    public String getModDt() {
        return modDt;
    }
}
