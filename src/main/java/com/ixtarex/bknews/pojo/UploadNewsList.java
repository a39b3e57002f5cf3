/*
 * Gson model of one uploaded news item's id, title and status.
 */
package com.ixtarex.bknews.pojo;

import com.google.gson.annotations.SerializedName;

public class UploadNewsList {

    @SerializedName("Id")
    private String id;
    @SerializedName("Title")
    private String title;
    /**
     * Status reads "" rather than null when the key is absent.
     */
    @SerializedName("Status")
    private String status = "";

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }
}
