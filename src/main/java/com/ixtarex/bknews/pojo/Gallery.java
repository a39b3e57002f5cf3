/*
 * Gson model of a gallery entry with title, photograph, video and EPaper values. Only title and
 * video can be changed after parsing.
 */
package com.ixtarex.bknews.pojo;

import com.google.gson.annotations.SerializedName;

public class Gallery {

    @SerializedName("Title")
    private String title;
    @SerializedName("Photograph")
    private String photograph;
    /**
     * Video reads as "" when its key is absent; the other fields are null then.
     */
    @SerializedName("Video")
    private String video = "";
    @SerializedName("EPaper")
    private String ePaper;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhotograph() {
        return photograph;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getePaper() {
        return ePaper;
    }
}
